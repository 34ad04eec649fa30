/*
 * One package entry: a package name and the URL that offerUpdate downloads its APK from.
 */
package com.example.msi.platformforup.updater.gson;

public class Package {
    private String packageName;
    private String url;

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }
}
