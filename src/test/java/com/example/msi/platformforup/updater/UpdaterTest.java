/*
 * Checks the APK digest check, picking a package by name from the cloud app info, and the failure
 * callback for an empty app info answer. fetchCloudAppInfo's results are read right after it
 * returns, so the test relies on its callbacks having already run.
 */
package com.example.msi.platformforup.updater;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.msi.platformforup.AppTestBase;
import com.example.msi.platformforup.Requests;
import com.example.msi.platformforup.updater.gson.VersionInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UpdaterTest extends AppTestBase {

    @Test
    public void isValidApkComparesTheDownloadedFilesMd5() throws Exception {
        // The downloader is built only for its side effects: isValidApk is static and is later
        // called without it.
        new ApkDownloader(RuntimeEnvironment.getApplication(), BASE_URL + "/Update.apk");
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Update.apk");
        // The three-byte file's MD5 matches the first digest below and not the second. Deleting
        // the file makes even the matching digest fail.
        Files.write(apk.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertTrue(ApkDownloader.isValidApk("900150983cd24fb0d6963f7d28e17f72"));
        assertFalse(ApkDownloader.isValidApk("00000000000000000000000000000000"));
        apk.delete();
        assertFalse(ApkDownloader.isValidApk("900150983cd24fb0d6963f7d28e17f72"));

        ApkDownloader downloader = new ApkDownloader(RuntimeEnvironment.getApplication(), BASE_URL + "/Other.apk")
                .setApkName("Other.apk");
        File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "Other.apk");
        Files.write(other.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        try {
            assertTrue(ApkDownloader.isValidApk("900150983cd24fb0d6963f7d28e17f72"));
        } finally {
            // Resetting the name in finally keeps later tests checking Update.apk, even if the
            // assertion fails.
            downloader.setApkName("Update.apk");
            other.delete();
        }
    }

    @Test
    public void versionInfoFindsNoPackageOfAnotherName() {
        Requests requests = new Requests();
        requests.fetchCloudAppInfo(BASE_URL + "/appinfo.json", () -> { }, () -> { });
        VersionInfo versionInfo = requests.getCloudAppInfo().getAndroid().getVersionInfo();
        // The app info holds no package of that name, so the lookup returns null instead of
        // throwing.
        assertNull(versionInfo.selectPackageByName("com.example.other"));
    }

    @Test
    public void anEmptyAppInfoAnswerCountsAsAFailure() {
        // An empty body from /appinfo.json must take the failure path, not the success path.
        server.setAppInfoJson("");
        AtomicBoolean failed = new AtomicBoolean();
        // The third argument is the failure callback. failed is read straight after the call.
        new Requests().fetchCloudAppInfo(BASE_URL + "/appinfo.json", () -> { }, () -> failed.set(true));
        assertTrue(failed.get());
    }
}
