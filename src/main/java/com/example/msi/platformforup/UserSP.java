/*
 * Lazily created single wrapper around a private SharedPreferences file that stores the welcome
 * background image flag. It reads MyApplication.baseContext, so that context must be set before
 * the first getSPInstance call.
 */
package com.example.msi.platformforup;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSP {
    /**
     * sharedPreferences
     */
    private static UserSP usersp;
    private SharedPreferences sp;
    //sharedPreferences的变量
    public final static String USERSP = "usersp";
    //背景欢迎图是否出现(boolean)
    public final static String BG_WELCOME_IMAGE = "bg_welcome_image";

    public UserSP() {
        sp = MyApplication.baseContext.getSharedPreferences(USERSP, Context.MODE_PRIVATE);
    }

    public static UserSP getSPInstance() {
        if (usersp == null) {
            synchronized (UserSP.class) {
                // Checking again inside the lock means two threads that both pass the first check
                // still create only one instance.
                if (usersp == null) {
                    usersp = new UserSP();
                }
            }
        }
        return usersp;
    }

    public void setBgWelcomeImage(boolean val) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(BG_WELCOME_IMAGE, val);
        // commit writes synchronously and blocks the calling thread until the disk write finishes.
        editor.commit();
    }

    public boolean getBgWelcomeImage(String key) {
        // Reads whatever key is passed in, not only BG_WELCOME_IMAGE, and defaults to false when
        // it is absent.
        return sp.getBoolean(key, false);
    }
}
