/*
 * Exercises the SDK's business layer under Robolectric against a local AdServer: config fetches
 * with their parsing and caching, ADX reports and tracking calls, a ranged download, click jumps
 * by jump type, macro replacement and the re-download of a broken APK. Before each test, setUp
 * mounts the sdcard, starts a new server, points both SDK hosts at it, clears the cached
 * preferences, initialises ReportHelper with the app key and drops the cached ApkDownloadManager.
 * The SDK calls finish asynchronously and deliver success on the main thread, so tests poll with
 * await, which idles the main looper between short sleeps. The server records every request, so
 * tests check the paths, methods and bodies it received.
 */
package com.talvetro.ad.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetro.ad.adx.video.download.AdxApkDownloadTest;
import com.talvetro.ad.business.apk.ApkDownloadManager;
import com.talvetro.ad.business.network.AdRequestStateListener;
import com.talvetro.ad.business.network.DownloadListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.business.utils.MacroReplace;
import com.talvetro.ad.common.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import device.Sdcard;

@RunWith(RobolectricTestRunner.class)
public class BusinessLayerTest {

    /**
     * A new server for each test, stopped in tearDown; tests read its host to build URLs and its
     * received requests to check reports.
     */
    private AdServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Sdcard.mount();
        server = new AdServer(0, AdServer.DEFAULT_DATA);
        // Both the config host and the statistics host must point at this test's server, or
        // fetches and reports would go elsewhere and the received lists would stay empty.
        AdxConfig.HOST = server.getHost();
        AdxConfig.STAT_HOST = server.getHost();
        // Clearing the stored preferences keeps a config cached by an earlier test out of this
        // one; failuresReportTheirCode relies on "video_data" starting absent.
        PrefUtil.getInstance(context, "ValretixAds").edit().clear().commit();
        // The app key given here is the one the report bodies carry, which
        // adxReportIsPostedWithItsFields checks as "appKey".
        ReportHelper.getInstance().init(context, "demo-adx");
        // Resetting the static sInstance by reflection makes the next
        // ApkDownloadManager.getInstance build a fresh manager for this test's context instead of
        // reusing one left over from an earlier test.
        Field instance = ApkDownloadManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times, each round running pending main-looper tasks and sleeping 10 ms, so
     * about five seconds of waiting before the assertion fails; idling is what lets callbacks
     * posted to the main thread run and change the condition.
     */
    static void await(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", pCondition.getAsBoolean());
    }

    /** Runs getConfig and returns what reached the listener: Object[] on success, Integer code on failure. */
    private Object fetch(String pAppKey, int pAdType) throws InterruptedException {
        // Null means no answer yet, so the wait ends on the first callback that stores something;
        // the success results and the boxed failure code share this slot and the caller tells them
        // apart by type.
        AtomicReference<Object> answer = new AtomicReference<>();
        HttpHelper.getInstance().getConfig(context, pAdType, pAppKey, null, "", "Applovin", new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(Object results) {
                // Success must arrive on the main thread; an assertion failing here is thrown
                // inside the callback, so the answer stays unset and the wait fails.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answer.set(results);
            }

            @Override
            public void onRequestFailed(int code) {
                // The int code is boxed to Integer, which is how failuresReportTheirCode compares
                // it with 404 and with zero.
                answer.set(code);
            }

            @Override
            public void onConfigRequestFinished(int configType, String appKey) {
                throw new AssertionError("HttpHelper never finishes a config request");
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void mediationConfigIsFetchedParsedAndCached() throws Exception {
        // The mediation app key yields five results: config type 1, the app block list, the global
        // config, an unchecked fourth slot and the third-party block list; the fetched JSON is
        // also cached under "video_data" with its configType.
        Object[] results = (Object[]) fetch("demo-mediation", 1);
        assertEquals(5, results.length);
        assertEquals(1, results[0]);
        assertEquals("vb1", ((List<AppBlockInfo>) results[1]).get(0).getOurBlockId());
        assertEquals(1800000, ((GlobalConfig) results[2]).getLifeCycle());
        assertEquals("Applovin", ((List<ThirdPartyBlockInfo>) results[4]).get(0).getConfigs().get(0).getThirdPartyName());
        assertEquals(1, new JSONObject(PrefUtil.getString("video_data")).getInt("configType"));
    }

    @Test
    public void adxConfigIsFetchedParsedAndCached() throws Exception {
        // The ADX app key yields four results with config type 2; slot 2 is the bid array, whose
        // video URL the server builds from its own host, and slot 3 holds the object with
        // thirdBlockList.
        Object[] results = (Object[]) fetch("demo-adx", 1);
        assertEquals(4, results.length);
        assertEquals(2, results[0]);
        JSONArray bids = (JSONArray) results[2];
        assertEquals(server.getHost() + "files/ad.mp4", bids.getJSONObject(0).getString("videoUrl"));
        assertNotNull(((JSONObject) results[3]).getJSONArray("thirdBlockList"));
        assertEquals(2, new JSONObject(PrefUtil.getString("video_data")).getInt("configType"));
    }

    @Test
    public void failuresReportTheirCode() throws Exception {
        // An unknown app key answers 404 and nothing is cached; once the server is stopped the
        // request cannot connect at all and the code reported is below zero.
        assertEquals(404, fetch("no-such-app", 1));
        assertNull(PrefUtil.getString("video_data"));
        server.stop();
        assertTrue((Integer) fetch("demo-adx", 1) < 0);
    }

    @Test
    public void adxReportIsPostedWithItsFields() throws Exception {
        AdInfo adInfo = new AdInfo();
        adInfo.decode(new JSONObject("{\"adId\":\"ad1001\",\"adType\":1,\"bidId\":\"bid1\",\"dspId\":\"dsp1\",\"price\":1.5}"));
        // Two requests are expected: the JSON report posted to the ADX report path and a plain GET
        // to the tracking URL, so the wait counts both before either is inspected.
        ReportHelper.getInstance().reportAdx(adInfo, "vb1", "05");
        ReportHelper.getInstance().reportToDsp(server.getHost() + "track/show");
        await(() -> server.received().size() == 2);
        JSONObject report = new JSONObject(server.received("/adx/v1/reportAdx").get(0).body);
        assertEquals("05", report.getString("eventType"));
        assertEquals("ad1001", report.getString("adId"));
        assertEquals("vb1", report.getString("blockId"));
        assertEquals("demo-adx", report.getString("appKey"));
        // sspType 1 here matches the adType 1 decoded into the AdInfo above, and price 1.5 comes
        // through as a double.
        assertEquals(1, report.getInt("sspType"));
        assertEquals(1.5, report.getDouble("price"), 0.001);
        assertEquals("GET", server.received("/track/show").get(0).method);
    }

    @Test
    public void anAdWithoutAPriceIsPricedZeroEncodedWholeAndReported() throws Exception {
        AdInfo adInfo = new AdInfo();
        adInfo.decode(new JSONObject().put("adId", "ad1").put("targetUrl", server.getHost() + "landing")
                .put("reportDataShowUrl", new JSONArray().put(server.getHost() + "track/show")));
        // With no price in the decoded JSON, encode writes 0, while targetUrl and the one-element
        // show URL list are kept as decoded.
        JSONObject encoded = adInfo.encode(null);
        assertEquals(0, encoded.getDouble("price"), 0);
        assertEquals(server.getHost() + "landing", encoded.getString("targetUrl"));
        assertEquals(1, encoded.getJSONArray("reportDataShowUrl").length());
        ReportHelper.getInstance().reportAdx(adInfo, "vb1", "05");
        await(() -> server.received("/adx/v1/reportAdx").size() == 1);
        // The missing price also reaches the report body as 0.
        assertEquals(0, new JSONObject(server.received("/adx/v1/reportAdx").get(0).body).getDouble("price"), 0);
    }

    @Test
    public void rangedDownloadResumesAPartialFile() throws Exception {
        byte[] whole = Files.readAllBytes(new File(AdServer.DEFAULT_DATA, "files/ad.png").toPath());
        // The file sits two folders deep in the cache dir; the parent folders are made first so
        // the partial write below succeeds.
        File target = new File(context.getCacheDir(), "dl/sub/ad.png");
        target.getParentFile().mkdirs();
        // Writing the first 1000 bytes of the image leaves a partial file, so rangeDownload starts
        // from a file that already has content.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(whole, 0, 1000);
        }
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Double> lastPercent = new AtomicReference<>(0.0);
        HttpHelper.getInstance().rangeDownload(server.getHost() + "files/ad.png", target.getPath(), new DownloadListener() {
            @Override
            public void OnDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long length) {
                // The length passed to the listener is the size of the whole image, not of the
                // bytes still missing after the first 1000.
                assertEquals(whole.length, length);
                lastPercent.set(percent);
            }

            @Override
            public void OnDownloadCompleted() {
                done.set(true);
            }

            @Override
            public void onDownloadFailed(String reason) {
                throw new AssertionError(reason);
            }
        });
        await(done::get);
        // The finished file must equal the whole image byte for byte, and the last progress
        // reported must be 100 percent.
        assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
        assertEquals(100.0, lastPercent.get(), 0.001);
    }

    /**
     * Builds a minimal ad with the given jump type and target URL, a price of 1 and the package
     * name the jump and APK tests look up.
     */
    private static AdInfo ad(int pJumpType, String pTargetUrl) throws Exception {
        AdInfo adInfo = new AdInfo();
        adInfo.decode(new JSONObject().put("adId", "ad1").put("jumpType", pJumpType).put("price", 1)
                .put("targetUrl", pTargetUrl).put("packageName", "com.example.demo"));
        return adInfo;
    }

    @Test
    public void jumpOpensByJumpType() throws Exception {
        // A started activity is needed because the jumps start activities from it and its shadow
        // records each started intent.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean jumpChanged = new AtomicBoolean();
        // The receiver only flips a flag; the broadcast is awaited after the first three jumps, so
        // any of them may be the one that sent it.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                jumpChanged.set(true);
            }
        }, new IntentFilter(JumpHelper.ACTION_JUMP_CHANGE));

        // Jump type 1 opens the market details page built from the package name; the target URL
        // passed here is not what the intent carries.
        JumpHelper.getInstance().jump(activity, ad(1, "com.example.demo"), "vb1");
        assertEquals("market://details?id=com.example.demo", shadowOf(activity).getNextStartedActivity().getDataString());

        // Jump type 2 starts an ACTION_VIEW intent on the target URL.
        JumpHelper.getInstance().jump(activity, ad(2, server.getHost() + "landing"), "vb1");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getHost() + "landing", view.getDataString());

        // Jump type 3 also opens the target URL.
        JumpHelper.getInstance().jump(activity, ad(3, server.getHost() + "landing"), "vb1");
        assertEquals(server.getHost() + "landing", shadowOf(activity).getNextStartedActivity().getDataString());
        await(jumpChanged::get);

        // An APK already downloaded is installed at once (the download itself goes through the
        // system DownloadManager, whose external public folders Robolectric limits to the standard ones).
        File apk = new File(AdxConfig.APK_DIR, "com.example.demo.apk");
        // The APK is placed in APK_DIR under the package name plus ".apk" before the jump, which
        // is the file that jump type 0 finds already present.
        apk.getParentFile().mkdirs();
        Files.copy(new File(AdServer.DEFAULT_DATA, "files/demo.apk").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        AdInfo apkAd = ad(0, server.getHost() + "files/demo.apk");
        JumpHelper.getInstance().jump(activity, apkAd, "vb1");
        // The install intent is started from the application context, not the activity, so it is
        // read from the application's shadow; the ad is also kept so it can be found again by
        // package name.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkAd, JumpHelper.getInstance().getAdInfoByPackagename("com.example.demo"));

        // Five reports are expected across all the jumps; since their order is not fixed, the
        // event types are joined and checked with contains only.
        await(() -> server.received("/adx/v1/reportAdx").size() == 5);
        StringBuilder events = new StringBuilder();
        for (AdServer.Received received : server.received("/adx/v1/reportAdx")) {
            events.append(new JSONObject(received.body).getString("eventType")).append(' ');
        }
        String sent = events.toString();
        assertTrue(sent, sent.contains("12") && sent.contains("10") && sent.contains("11") && sent.contains("42") && sent.contains("43"));
    }

    @Test
    public void macroReplaceKeepsTheTargetUrlsParameters() throws Exception {
        // The target URL mixes a space, an already encoded value and a "?" inside a parameter, to
        // show what replaceMacro touches.
        AdInfo adInfo = ad(2, server.getHost() + "landing?a=1&b=x y&u=http%3A%2F%2Fh?c");
        MacroReplace.replaceMacro(context, adInfo);
        // Only the space changes, "x y" becoming "x+y"; the encoded "http%3A%2F%2Fh?c" stays as it
        // was.
        assertEquals(server.getHost() + "landing?a=1&b=x+y&u=http%3A%2F%2Fh?c", adInfo.getTargetUrl());
    }

    @Test
    @Config(shadows = AdxApkDownloadTest.LegacyStorageRequest.class)
    public void aBrokenApkIsDownloadedAgain() throws Exception {
        // A package of its own: the device keeps what it read of an APK by its path.
        File apk = new File(AdxConfig.APK_DIR, "com.example.broken.apk");
        apk.getParentFile().mkdirs();
        // Two bytes, "PK", stand for an APK file that exists but cannot be read as a package.
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        AdInfo adInfo = ad(0, server.getHost() + "files/demo.apk");
        adInfo.setPackageName("com.example.broken");
        // downloadApk deletes the unreadable file and enqueues exactly one new request with the
        // system DownloadManager, which the shadow counts.
        ApkDownloadManager.getInstance(context).downloadApk(adInfo);
        assertFalse(apk.exists());
        assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void parseRulesForMissingSections() throws Exception {
        // A null config gives an array of three nulls from the list parser and null from the other
        // two parsers.
        assertArrayEquals(new Object[3], HttpHelper.parseMediationConfigList(null));
        assertNull(HttpHelper.parseMediationConfig(null));
        assertNull(HttpHelper.parseAdxConfig(null));

        // With only globalConfig present, slot 0 holds the parsed global config and the other two
        // slots stay null.
        Object[] partial = HttpHelper.parseMediationConfigList(new JSONObject("{\"globalConfig\":{\"supportNetworkType\":0}}"));
        assertEquals(3, partial.length);
        assertEquals(0, ((GlobalConfig) partial[0]).getSupportNetworkType());
        assertNull(partial[1]);
        assertNull(partial[2]);

        // An ADX config with an empty bidInfo yields null in slots 0 and 2 and an empty array in
        // slot 1.
        Object[] adx = HttpHelper.parseAdxConfig(new JSONObject("{\"bidInfo\":[]}"));
        assertNull(adx[0]);
        assertEquals(0, ((JSONArray) adx[1]).length());
        assertNull(adx[2]);
    }
}
