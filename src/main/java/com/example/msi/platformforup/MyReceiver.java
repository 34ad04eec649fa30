/*
 * Receives push broadcasts and logs each action with a readable dump of its extras. When the user
 * taps a notification, it opens MainActivity and hands over those extras. printBundle reads the
 * known keys with their proper types and expands the JSON extra field into one line per inner key.
 */
package com.example.msi.platformforup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * 自定义极光推送的消息处理
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The dump is built for every broadcast, before any check of the action.
        Log.e("cww", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        /**
         * 处理用户点击通知的代码
         */
        //自定义接收到Notifying用户点击通知后的处理代码
        if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

            Intent intentToMainActivity = new Intent(context,MainActivity.class);
            // A receiver's context is not an activity, and starting an activity from a
            // non-activity context requires a new task.
            intentToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // All push extras are passed on, so MainActivity can read the tapped notification's
            // data.
            intentToMainActivity.putExtras(bundle);
            context.startActivity(intentToMainActivity);
        }

    }

    // 打印所有的 intent extra 数据，用于拆分出里面的数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // These keys hold an int and a boolean, and reading them with getString would yield
            // null instead of their values.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // A missing or empty JSON extra is logged and skipped, adding nothing to the
                // output.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.e("cww", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Example: an extra of {"a":"1","b":"2"} appends two lines, "a - 1" and "b
                        // - 2", each labelled with the outer key.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // On malformed JSON, the bundle's remaining keys are still printed.
                    Log.e("cww", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
