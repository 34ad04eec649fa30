/*
 * Opens the system package installer for an APK Uri and reports the outcome to MainActivity as an
 * ApkInstallerEvent. run starts the installer with startActivityForResult under request code 12.
 * The hosting activity must be a MainActivity for the cast to work, and it has to pass its own
 * onActivityResult calls to this object for the result to be handled.
 */
package com.example.msi.platformforup.updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.example.msi.platformforup.MainActivity;
import com.example.msi.platformforup.eventbus.webview.ApkInstallerEvent;
import com.example.msi.platformforup.eventbus.webview.ApkInstallerEventTypes;

public class ApkInstaller implements Runnable{

    public static final String TAG = "ApkInstaller";
    public static final int REQUEST_INSTALL = 12;
    private Activity activity;
    private Uri apkUri;


    public ApkInstaller(Activity activity, Uri apkUri){
        this.activity = activity;
        this.apkUri = apkUri;
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes are ignored, and any result other than OK or CANCELED, such as
        // RESULT_FIRST_USER, is reported as a failure.
        switch (requestCode) {
            case REQUEST_INSTALL:
                if (resultCode == Activity.RESULT_OK) {
                    ((MainActivity) activity).onMessageEvent(new ApkInstallerEvent(ApkInstallerEventTypes.INSTALLATION_SUCCEEDED, ""));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ((MainActivity) activity).onMessageEvent(new ApkInstallerEvent(ApkInstallerEventTypes.INSTALLATION_CANCLED, ""));
                } else {
                    ((MainActivity) activity).onMessageEvent(new ApkInstallerEvent(ApkInstallerEventTypes.INSTALLATION_FAILED, ""));
                }
                break;
        }
    }

    @Override
    public void run() {
        try{
            updateStampaUsingUpdateApk();
        }catch(Exception e){
            System.out.println(TAG + ": run : exception : " + e.toString());
        }
    }

    private void updateStampaUsingUpdateApk() {
        Intent intent = generateOpenFileIntent(apkUri);
        activity.startActivityForResult(intent, REQUEST_INSTALL);
    }

    private Intent generateOpenFileIntent(Uri apkUri) {

        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Lets the installer read a content Uri from FileProvider, which it could not open
        // otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, activity.getApplicationInfo().packageName);
        // Asks the installer to return a result code, which onActivityResult then maps to an
        // event.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);

        return intent;
    }
}
