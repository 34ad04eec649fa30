/*
 * Event that pairs a LoadingEventTypes value with a string payload, which stays empty unless the
 * two-argument constructor or setParams supplies one.
 */
package com.example.msi.platformforup.eventbus.webview;

public class LoadingEvent {
    private LoadingEventTypes type;
    private String params = "";

    public LoadingEvent(LoadingEventTypes type) {
        setType(type);
    }

    public LoadingEvent(LoadingEventTypes type, String params) {

        setType(type);
        this.params = params;
    }

    public void setType(LoadingEventTypes type) {
        this.type = type;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public LoadingEventTypes getType() {
        return type;
    }

    public String getParams() {
        return params;
    }
}
