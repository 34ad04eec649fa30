/*
 * Outcomes an APK installation can report through ApkInstallerEvent.
 */
package com.example.msi.platformforup.eventbus.webview;

public enum ApkInstallerEventTypes {
    INSTALLATION_SUCCEEDED,
    INSTALLATION_CANCLED,
    INSTALLATION_FAILED
}
