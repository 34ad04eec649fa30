/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.example.msi.platformforup;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.dafa_190808_cloud.caishen03.permission.JPUSH_MESSAGE";
    }
}
