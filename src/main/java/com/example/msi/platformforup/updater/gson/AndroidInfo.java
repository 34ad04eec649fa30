/*
 * Wraps the version info inside the android part of the cloud app info.
 */
package com.example.msi.platformforup.updater.gson;

public class AndroidInfo {
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
}
