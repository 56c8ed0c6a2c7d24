/*
 * Checks that ApkSharer copies the installed APK into the app's external files under releases,
 * named by package and version, and then starts a multi-file send whose stream is a content URI
 * from the share provider. The test places a small file at the application's public source path
 * and registers one share target. It then polls, because the send arrives after shareApk returns.
 */
package com.gardatra.wificonnector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkSharerTest {
    @Test
    public void copiesTheApkAndSharesItThroughTheFileProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: an installed APK and an app that takes shared files
        File apk = File.createTempFile("base", ".apk");
        // Four bytes of content; only the length of the copy is checked.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        // Points the app's own source path at the temp file, so that file is the one copied.
        app.getApplicationInfo().publicSourceDir = apk.getPath();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "ShareActivity";
        // Without a resolvable target for this action and type, the send has nowhere to go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.SEND_MULTIPLE").setType("application/octet-stream"), target);

        ApkSharer.shareApk(app);
        Intent sent = null;
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper each time so posted
        // work can start the activity.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(sent);
        List<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The provider path maps the releases directory. The file name joins the package and the
        // version name.
        assertEquals("content://com.gardatra.wifi.shareprovider/releases/com.gardatra.wifi-v1.0.apk",
                streams.get(0).toString());
        File copy = new File(app.getExternalFilesDir(null), "releases/com.gardatra.wifi-v1.0.apk");
        // The copy has the same four-byte length as the source.
        assertTrue(Files.readAllBytes(copy.toPath()).length == 4);
    }
}
