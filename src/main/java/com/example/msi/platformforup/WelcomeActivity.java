/*
 * Shows a splash screen, asks for external storage read and write permissions, then opens
 * MainActivity after a short countdown and finishes itself. When the permission request completes,
 * a Timer task decrements recLen once per second on a background thread and posts message 1 to the
 * handler. On the main thread the handler checks whether the countdown has run out, then cancels
 * the timer and navigates. The background image comes from a flag in UserSP, which updateIcon sets
 * when it switches the enabled launcher component through PackageManager.
 */
package com.example.msi.platformforup;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Countdown ticks left. The task first runs at once and then every second, so starting from 2
     * the handler navigates on the second tick, about one second after the timer starts.
     */
    private int recLen = 2;
    private ImageView iv;
    private RxPermissions rxPermissions;
    private PackageManager mPackageManager;

    private Timer timer;

    private TimerTask timerTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        iv = findViewById(R.id.iv);

        // The flag saved by updateIcon picks the alternate welcome drawable; otherwise the image
        // from the layout stays.
        if (UserSP.getSPInstance().getBgWelcomeImage(UserSP.BG_WELCOME_IMAGE)){
            iv.setImageDrawable(getResources().getDrawable(R.drawable.bg_welcome1));
        }

        rxPermissions = new RxPermissions(this);
        mPackageManager = this.getApplicationContext().getPackageManager();

        init();

    }

    private void init() {
        rxPermissions
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe((granted) -> {
                    if (granted) { // 申请权限成功
                        setTimer();
                    } else { // 申请权限失败
                        setTimer();
                    }
                });
    }

    private void setTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so only the counter changes here and the
                // message carries the tick to the handler, where navigation is allowed to happen.
                recLen--;
                Message message = new Message();
                message.what =1;
                handler.sendMessage(message);
            }
        };
        timer.schedule(timerTask,0,1000);
    }

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ticks with recLen still at 1 or more are ignored. With a start of 2, the
                    // first tick leaves 1 and does nothing, and the second leaves 0 and triggers
                    // navigation.
                    if (recLen < 1) {
                        if (timer != null){
                            timer.cancel();
                        }
                        if (timerTask != null){
                            timerTask.cancel();
                        }
                        Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        // Dropping queued tick messages keeps one that was already posted from starting
        // MainActivity after this activity is destroyed.
        handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     *  iconUpdate
     * */
    public void updateIcon(String updateValue) {

        // Acts only when updateValue is "y", the alias string resource is "1" or "2", and the
        // current component is not already the matching alias. It saves the background flag, shows
        // the alternate image, disables the running component and then enables the target alias.
        // Any other input leaves everything unchanged.
        ComponentName componentName = this.getComponentName();
        if ("y".equals(updateValue) && !componentName.getClassName().equals("com.example.msi.platformforup.tag_11") && "1".equals(getString(R.string.alias))) {
            UserSP.getSPInstance().setBgWelcomeImage(true);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.bg_welcome1));
            ComponentName cn = new ComponentName(getBaseContext(), "com.example.msi.platformforup.tag_11");
            disableComponent(componentName);
            enableComponent(cn);
        } else if ("y".equals(updateValue) && !componentName.getClassName().equals("com.example.msi.platformforup.tag_12") && "2".equals(getString(R.string.alias))) {
            UserSP.getSPInstance().setBgWelcomeImage(true);
            iv.setImageDrawable(getResources().getDrawable(R.drawable.bg_welcome1));
            ComponentName cn = new ComponentName(getBaseContext(), "com.example.msi.platformforup.tag_12");
            disableComponent(componentName);
            enableComponent(cn);
        }
    }


    /**
     * DONT_KILL_APP changes the component state without stopping the running app process.
     */
    public void enableComponent(ComponentName componentName) {
        // Activity Alias 启用
        mPackageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * DONT_KILL_APP keeps the process alive while the component is turned off.
     */
    public void disableComponent(ComponentName componentName) {
        // Activity Alias 停用
        mPackageManager.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
