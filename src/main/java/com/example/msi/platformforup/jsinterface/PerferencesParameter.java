/*
 * A key and value pair, readable only through getters. Its fields match the JSON the tests pass to
 * AppStorage.setItem.
 */
package com.example.msi.platformforup.jsinterface;

public class PerferencesParameter {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
