/*
 * Event that pairs an installer outcome type with an optional string payload; the payload stays
 * empty when the one-argument constructor is used.
 */
package com.example.msi.platformforup.eventbus.webview;

public class ApkInstallerEvent {

    private ApkInstallerEventTypes type;

    private String params = "";

    public ApkInstallerEvent(ApkInstallerEventTypes type) {
        setType(type);
    }

    public ApkInstallerEvent(ApkInstallerEventTypes type, String params) {
        setType(type);
        this.params = params;
    }

    public void setType(ApkInstallerEventTypes type) {
        this.type = type;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public ApkInstallerEventTypes getType() {
        return type;
    }

    public String getParams() {
        return params;
    }
}
