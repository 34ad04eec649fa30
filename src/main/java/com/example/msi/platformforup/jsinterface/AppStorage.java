/*
 * Key-value storage for page scripts, kept in a private SharedPreferences file named APP_STORAGE.
 * setItem takes a JSON object with a key and a value, getItem returns null for a key that is
 * absent, and removeItem deletes an entry. A single editor is reused across calls. Every write
 * uses commit, so it finishes synchronously before the method returns.
 */
package com.example.msi.platformforup.jsinterface;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.google.gson.GsonBuilder;

public class AppStorage {

    private final static String PREF_KEY = "APP_STORAGE";

    private Activity activity;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public AppStorage(Activity activity) {
        this.activity = activity;
        pref = this.activity.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        editor = pref.edit();

    }

    @JavascriptInterface
    public void setItem(String parameterJsonString) {
        PerferencesParameter parameter = new GsonBuilder().create().fromJson(parameterJsonString, PerferencesParameter.class);
        editor.putString(parameter.getKey(), parameter.getValue());
        editor.commit();
    }

    @JavascriptInterface
    public String getItem(String key) {
        return pref.getString(key,null);
    }

    @JavascriptInterface
    public void removeItem(String key) {
        editor.remove(key);
        editor.commit();
    }


}
