/*
 * Base activity that fetches remote update info, shows an agree/cancel dialog built from it, and
 * installs a downloaded APK when the download manager reports completion. fetchCloudAppInfo stores
 * the parsed info in cloudAppInfo, and showEulaDialog reads that field, so a successful fetch must
 * come before the dialog. The download-complete receiver is registered in onResume and removed in
 * onStop. When it fires, it starts an ApkInstaller on a worker thread, and onActivityResult
 * forwards install results to that same installer. restartAppAfter schedules a relaunch of the app
 * through an alarm.
 */
package com.example.msi.platformforup;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.example.msi.platformforup.tools.ThreadManager;
import com.example.msi.platformforup.updater.ApkDownloader;
import com.example.msi.platformforup.updater.ApkInstaller;
import com.example.msi.platformforup.updater.gson.CloudAppInfo;
import com.example.msi.platformforup.updater.gson.VersionInfo;

public class BaseActivity extends AppCompatActivity {

    private ApkInstaller apkInstaller;
    private BroadcastReceiver apkDownloaderBroadcastReceiver;
    private CloudAppInfo cloudAppInfo;
    public CloudAppInfo getCloudAppInfo(){ return cloudAppInfo; }

    /**
     * Returns -1 when the package manager cannot find this app's own package.
     */
    public Integer getVersionCode() {
        int versionCode = -1;
        try {
            versionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    // 如果有则获取更新信息
    public void fetchCloudAppInfo(String url, Runnable runnableIfSuccess, Runnable runnableIfFailure) {
        Requests requests = new Requests();
        // Requests.fetchCloudAppInfo runs its HTTP call synchronously on the calling thread, so
        // one of these callbacks runs before this method returns. The info is copied out of the
        // Requests instance only on success.
        requests.fetchCloudAppInfo(url,
            () -> {
                this.cloudAppInfo = requests.getCloudAppInfo();
                runnableIfSuccess.run();
            },
            () -> {
                runnableIfFailure.run();
            }
        );
    }

    // 同意后执行 runnable，取消则不做任何处理
    public void showEulaDialog(Runnable runnable) {
        String applicationIdPath = getString(R.string.MainApplicationIDPath);
        // Throws NullPointerException if no fetch has succeeded yet, because cloudAppInfo is still
        // null.
        VersionInfo versionInfo = getCloudAppInfo().getAndroid().getVersionInfo();
        versionInfo.selectPackageByName(applicationIdPath);
        // In force-update mode the dialog drops its cancel button, which only works because
        // setIsForceUpdate comes before setNegativeListener in this chain.
        new UpdateEulaDialog(this)
                .setIsForceUpdate(versionInfo.isForceUpdate())
                .setTitle(versionInfo.getAlertTitle())
                .setMessage(versionInfo.getReleaseNotesString())
                .setPositiveListener(versionInfo.getAgreeTitle(),
                (dialogInterface, i) -> {
                    runnable.run();
                }
                ).setNegativeListener(versionInfo.getCancelTitle(),
                (dialogInterface, i) -> {
                }
        ).show();
    }

    private void registerDownloadedBroadcastReceiver() {
        // Drops any earlier receiver first, so repeated onResume calls never leave two receivers
        // registered.
        if (apkDownloaderBroadcastReceiver != null) {
            unRegisterDownloadedBroadcastReceiver();
        }

        apkDownloaderBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    return;
                }
                try {
                    // The installer is kept in a field so that onActivityResult can route the
                    // install screen's result back to it. Any exception while building or starting
                    // it is caught and ignored.
                    apkInstaller = new ApkInstaller(getActivity(), ApkDownloader.getApkUri(context));
                    ThreadManager.getInstance().executeRunnable(apkInstaller, "InstallApkTask");
                } catch (Exception e) {
                }
            }
        };

        registerReceiver(apkDownloaderBroadcastReceiver,
            ApkDownloader.DOWNLOAD_COMPLETE_INTENT_FILTER);
    }


    protected Activity getActivity() {
        return this;
    }


    // 重启
    public void restartAppAfter(int seconds) {
        // Example: seconds = 5 fires the launch intent about 5000 ms from now. FLAG_ONE_SHOT lets
        // the pending intent be used only once, and below KitKat no alarm is set at all.
        Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), 0, mStartActivity, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds*1000), mPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (seconds*1000), mPendingIntent);
        }
    }


    /**
     * The Handler binds to the calling thread's looper, so this must be called from a thread that
     * has one, such as the main thread.
     */
    public void delayToDo(final Runnable runnable, final long delay) {
        new Handler().postDelayed(runnable, delay);
    }

    private void unRegisterDownloadedBroadcastReceiver() {
        if (apkDownloaderBroadcastReceiver != null) {
            unregisterReceiver(apkDownloaderBroadcastReceiver);
            apkDownloaderBroadcastReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 安装下载的apk
        registerDownloadedBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onResume, so download completions that arrive while the
        // activity is stopped are not handled here.
        unRegisterDownloadedBroadcastReceiver();
    }

    // 获取安装Apk的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null only after the download receiver has created an installer.
        if (apkInstaller != null) {
            apkInstaller.onActivityResult(requestCode, resultCode, data);
        }
    }
}
