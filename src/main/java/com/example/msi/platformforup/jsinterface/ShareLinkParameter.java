/*
 * A title and URL pair, readable only through getters. Its fields match the JSON passed to
 * shareLink.
 */
package com.example.msi.platformforup.jsinterface;

public class ShareLinkParameter {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
