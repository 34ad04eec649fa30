/*
 * Root of the cloud app info; its android field holds the Android details.
 */
package com.example.msi.platformforup.updater.gson;

public class CloudAppInfo {
    private AndroidInfo android;

    public AndroidInfo getAndroid() {
        return android;
    }
}
