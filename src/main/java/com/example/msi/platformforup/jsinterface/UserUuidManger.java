/*
 * Supplies a random UUID per install, kept in a private SharedPreferences file so it survives
 * restarts, and exposes it to JavaScript through getUUID. getInstance lazily creates one shared
 * instance using double-checked locking. The constructor generates and saves a new UUID only when
 * none is stored yet.
 */
package com.example.msi.platformforup.jsinterface;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import java.util.UUID;

public class UserUuidManger {

    private static final String  USER_UUID_PREF_KEY = "USER_UUID_PREF";
    private static final String USER_UUID_KEY = "USER_UUID";

    private static UserUuidManger instance;

    private String uniqueID = null;

    private SharedPreferences pref;

    public UserUuidManger(Context context) {
        this.pref = context.getSharedPreferences(USER_UUID_PREF_KEY, Context.MODE_PRIVATE);
        generateUUIDIfNeeded();
    }

    public static UserUuidManger getInstance(Context context) {
        if (UserUuidManger.instance == null) {
            synchronized (UserUuidManger.class) {
                if (UserUuidManger.instance  == null) {
                    UserUuidManger.instance = new UserUuidManger(context);
                }
            }
        }
        return UserUuidManger.instance;
    }

    @JavascriptInterface
    public String getUUID() {
        // Only a UUID generated by this instance is cached in uniqueID. After the first launch
        // uniqueID stays null and each call reads the stored value instead.
        return uniqueID == null ? pref.getString(USER_UUID_KEY,null) : uniqueID;
    }

    private void generateUUIDIfNeeded() {
        String uuid = getUUID();
        if (uuid == null) {
            this.uniqueID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = this.pref.edit();
            editor.putString(USER_UUID_KEY,uniqueID);
            editor.commit();
        }
    }
}
