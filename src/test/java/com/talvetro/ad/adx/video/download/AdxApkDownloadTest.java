/*
 * Follows an ADX APK ad from click to install under Robolectric's DownloadManager. downloadApk or
 * a JumpHelper click must queue one request; downloadCompletesAndInstalls then does the system's
 * part by copying the APK to the expected path, marking the request successful and broadcasting
 * ACTION_DOWNLOAD_COMPLETE, after which an install intent must start. Reports posted to the local
 * AdServer are collected as sorted event types and compared to fixed lists. The
 * LegacyStorageRequest shadow lets a request point at any folder under external storage.
 */
package com.talvetro.ad.adx.video.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.JumpHelper;
import com.talvetro.ad.business.apk.ApkDownloadManager;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import device.Sdcard;

/** The ADX click-through for an APK ad: download, install and the installed report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdxApkDownloadTest.LegacyStorageRequest.class)
public class AdxApkDownloadTest {

    /**
     * The device's part: an app targeting SDK 28 keeps the legacy external storage, where any
     * public folder may take a download; Robolectric's request allows only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String pDirType, String pSubPath) {
            // The folder under the external storage root is created, so setDestinationFromBase
            // gets an existing directory.
            File dir = new File(Environment.getExternalStorageDirectory(), pDirType);
            dir.mkdirs();
            setDestinationFromBase(dir, pSubPath);
            return null;
        }
    }

    private AdServer server;
    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Sdcard.mount();
        server = new AdServer(0, AdServer.DEFAULT_DATA);
        // Only the stat host is pointed at the server; the APK URL is built from server.getHost()
        // in apkAd.
        AdxConfig.STAT_HOST = server.getHost();
        ReportHelper.getInstance().init(application, "demo-adx");
        // Both managers keep a static sInstance, cleared here between tests.
        for (Class<?> manager : new Class<?>[]{AdxAdDownloadManager.class, ApkDownloadManager.class}) {
            Field instance = manager.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The reports' event types, sorted: HttpHelper posts them from a pool, so they arrive in any order. */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (AdServer.Received received : server.received("/adx/v1/reportAdx")) {
            // A body without eventType throws JSONException and fails the test.
            events.add(new JSONObject(received.body).getString("eventType"));
        }
        Collections.sort(events);
        return events;
    }

    private void await(int pReports) throws Exception {
        // Polls up to 300 times with 10 ms sleeps, about 3 s; it does not fail on timeout, leaving
        // the exact comparison to the caller.
        for (int i = 0; i < 300 && events().size() < pReports; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private AdInfo apkAd() throws Exception {
        AdInfo adInfo = new AdInfo();
        // An APK ad: its targetUrl is the server's demo.apk and its packageName is the one the
        // tests pass to getApkPath.
        adInfo.decode(new JSONObject().put("adId", "ad1001").put("adType", 1).put("jumpType", 0).put("price", 1.5)
                .put("targetUrl", server.getHost() + "files/demo.apk").put("packageName", "com.example.demo"));
        return adInfo;
    }

    /** The system downloads the one requested file to that path, announces it, and the receiver installs it. */
    private void downloadCompletesAndInstalls(String pApkPath) throws Exception {
        DownloadManager downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(downloadManager);
        // Exactly one request may be queued; this also ensures the id scan below ends.
        assertEquals(1, shadowManager.getRequestCount());
        long id = 0;
        // The id is not assumed; the loop counts up from 0 to the first id that holds a request.
        while (shadowManager.getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowManager.getRequest(id);
        // The file is copied to the path the caller gives, so it must be the path the SDK chose
        // for the download.
        Files.copy(new File(AdServer.DEFAULT_DATA, "files/demo.apk").toPath(),
                new File(pApkPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Status is set before the broadcast so the receiver sees a successful download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a content URI from a provider, not a file path.
        assertTrue(install.getData().toString().startsWith("content://com.lib.ledouad.provider/"));
    }

    @Test
    public void apkIsDownloadedInstalledAndReported() throws Exception {
        // Deleted first so the test starts with no APK at that path.
        new File(AdxAdDownloadManager.getApkPath("com.example.demo")).delete();
        AdxAdDownloadManager.getInstance(application).downloadApk(apkAd());
        downloadCompletesAndInstalls(AdxAdDownloadManager.getApkPath("com.example.demo"));

        // The package-added broadcast for com.example.demo brings the fourth report.
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.demo")));
        await(4);
        assertEquals(List.of("41", "42", "43", "44"), events());
    }

    @Test
    public void partialApkOfAnInterruptedDownloadIsDownloadedAgain() throws Exception {
        File partial = new File(AdxAdDownloadManager.getApkPath("com.example.demo"));
        partial.getParentFile().mkdirs();
        // Keeps only the first 100 bytes of the APK at the target path, as an interrupted download
        // leaves it; one request must still be queued.
        Files.write(partial.toPath(), Arrays.copyOf(Files.readAllBytes(new File(AdServer.DEFAULT_DATA, "files/demo.apk").toPath()), 100));
        AdxAdDownloadManager.getInstance(application).downloadApk(apkAd());
        downloadCompletesAndInstalls(partial.getPath());
        await(3);
        assertEquals(List.of("41", "42", "43"), events());
    }

    @Test
    public void apkOfASplashOrInterstitialClickIsInstalledWhenDownloaded() throws Exception {
        // A JumpHelper click for block sb1 saves the APK into APK_DIR under its package name.
        new File(AdxConfig.APK_DIR, "com.example.demo.apk").delete();
        JumpHelper.getInstance().jump(Robolectric.buildActivity(Activity.class).setup().get(), apkAd(), "sb1");
        downloadCompletesAndInstalls(AdxConfig.APK_DIR + "com.example.demo.apk");
        // Without a package-added broadcast only three reports come.
        await(3);
        assertEquals(List.of("41", "42", "43"), events());
    }
}
