/*
 * Keeps the application's base context in a static field, set when the application is created.
 */
package com.example.msi.platformforup;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static Context baseContext;

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getBaseContext();
    }
}
