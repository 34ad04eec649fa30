/*
 * Downloads an update APK into the app's external files folder: run deletes the .apk files at the
 * top of that folder, then hands the URL to the system DownloadManager, which saves it under the
 * current file name and announces completion with a broadcast that DOWNLOAD_COMPLETE_INTENT_FILTER
 * matches. The folder, file name and path are static, so the constructor and setApkName set them
 * for every later call. isValidApk checks the saved file against an expected MD5, and getApkUri
 * turns it into a Uri for installing.
 */
package com.example.msi.platformforup.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

public class ApkDownloader implements Runnable{
    public static final String TAG = "ApkDownloader";
    private Uri apkHttpUri;
    private Context context;
    private static String apkName = "Update.apk";
    private static File apksFolder;
    private static String apksFolderPath;
    private static String apkPath;
    public static final IntentFilter DOWNLOAD_COMPLETE_INTENT_FILTER = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    public ApkDownloader(Context context, String httpUrl){
        this.context = context;
        initStorageLocationInfo(context);
        this.apkHttpUri = Uri.parse(httpUrl);
    }

    public ApkDownloader setApkName(String apkName) {
        ApkDownloader.apkName = apkName;
        // The path is rebuilt from the folder set in the constructor, and the new name stays in
        // force for downloaders created later.
        apkPath = apksFolderPath + "/" + apkName;
        return this;
    }

    @Override
    public void run() {
        try{
            /* clear apks before downloading the update */
            clearApks(this.context);
            // enqueue returns at once, so run finishes before the file exists; any exception here
            // is only printed.
            downloadFromHttpToLocal(apkHttpUri, apkName);
        }catch(Exception e){
            System.out.println(TAG + ": run: exception : " +e.toString());
        }
    }


    public static void clearApks(Context context) {
        deleteApkFromDir(apksFolder);
    }

    private static void deleteApkFromDir(File fileToDelete){



        File[] allContents = fileToDelete.listFiles();
        // listFiles returns null when the folder is missing, which throws NullPointerException
        // here and is caught by run. Only direct children whose names end in lowercase .apk are
        // removed.
        for (File file : allContents) {

            if(file.getName().endsWith(".apk")){
                System.out.println(TAG + ": deleteApkFromDir: File : " +file.getName() +" (deleted)");
                file.delete();
            }else{
                System.out.println(TAG + ": deleteApkFromDir: File : " +file.getName());
            }

        }
    }

    private void downloadFromHttpToLocal(Uri httpUri, String fileNameInLocal){

        DownloadManager mManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(httpUri);

        // An empty subfolder name puts the file straight into the external files root, the same
        // folder getFilesPath resolves, so apkPath points at the download.
        request.setDestinationInExternalFilesDir(
                context,
                "",
                fileNameInLocal);
        // Notification is shown while downloading and after completion
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        mManager.enqueue(request);
        System.out.println(TAG + ": downloadFromHttpToLocal : httpUri : " + httpUri.getPath());

    }

    public static Uri getApkUri(Context context) {
         File file = new File(apkPath);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",file);
        }else{
            return Uri.fromFile(file);
        }
    }

    private void initStorageLocationInfo(Context context) {
        try {
            apksFolderPath = getFilesPath(context);
            apksFolder = new File(apksFolderPath);
            apkPath = apksFolderPath + "/" + apkName;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(TAG + ": initStorageLocationInfo: Exception");
        }
    }

    public static boolean isValidApk(String expectedMd5Code) {
        try {
            System.out.println(TAG + ": buildApkDownloadedBroadcastReceiver : ApkDownloader.expectedMd5Code = " + expectedMd5Code
                    + ", downloadedMd5Code = " + Md5Verifier.convertFileToMd5(new File(apkPath)));
            // Hex output is lowercase, so the expected code must be lowercase 32-character hex; a
            // missing file gives an IOException and false, and a null expected code throws.
            return expectedMd5Code.equals(Md5Verifier.convertFileToMd5(new File(apkPath)));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFilesPath(Context context) throws Exception {
        String path = "";
        try {
            // getExternalFilesDir returns null when shared storage is unavailable; the resulting
            // exception is logged and rethrown, and initStorageLocationInfo then leaves the static
            // paths unchanged.
            path = context.getExternalFilesDir("").getAbsolutePath();
        } catch (Exception e) {
            System.out.println(TAG + ": getStampaFilesPath: getAppDir : Exception");
            System.out.println(TAG + ": getStampaFilesPath: " + e.toString());
            throw e;
        }
        return path;
    }
}
