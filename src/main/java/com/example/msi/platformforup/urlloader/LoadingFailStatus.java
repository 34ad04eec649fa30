/*
 * Keeps one boolean per LoadingEventTypes constant and reports the set flags as a fixed-layout
 * digit code.
 */
package com.example.msi.platformforup.urlloader;

import com.example.msi.platformforup.eventbus.webview.LoadingEventTypes;

public class LoadingFailStatus {

    private boolean[] failures;

    public LoadingFailStatus() {
        // Sized by the number of enum constants and indexed by ordinal, so every constant has a
        // slot.
        failures = new boolean[LoadingEventTypes.values().length];
    }

    public void setFailureWith(LoadingEventTypes eventType) {
        failures[getEnumIndex(eventType)] = true;
    }

    public String errorCoordinator() {
        // Polls in 100 ms steps, at most 20 times, until some flag is set. An interrupted sleep
        // still uses up one of the 20 steps.
        for (int i = 0; i < 20; i ++) {
            try {
                Thread.sleep(100);
                if (anyError())
                    break;
            } catch (InterruptedException e) {
                continue;
            }
        }
        // Example: with only LATEST_URL_REQUEST_FAIL set, the result is "000-01-00-0". The groups
        // are update, latest, default and SSL.
        return String.format("%d%d%d-%d%d-%d%d-%d",
                (failures[getEnumIndex(LoadingEventTypes.UPDATE_URL_DNS_RESOLVE_FAILED)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.UPDATE_URL_REQUEST_FAILED)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.LATEST_URL_DECODE_FAIL)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.LATEST_URL_DNS_RESOLVE_FAIL)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.LATEST_URL_REQUEST_FAIL)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.DEFAULT_URL_DNS_RESOLVE_FAIL)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.DEFAULT_URL_REQUEST_FAIL)] ?1:0),
                (failures[getEnumIndex(LoadingEventTypes.URL_SSL_FAIL)] ?1:0)
        );
    }

    public boolean anyError() {
        for (boolean failure : failures) {
            if (failure)
                return true;
        }
        return false;
    }

    private int getEnumIndex(LoadingEventTypes eventType) {
        // valueOf(name()) returns the same constant, so this equals eventType.ordinal().
        return LoadingEventTypes.valueOf(eventType.name()).ordinal();
    }

}
