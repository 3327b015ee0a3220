/*
 * Each test fetches the splash config from the local server, may change the first bid, passes the
 * results to SplashAdxPolicy.parseData and then advances the main looper clock to run the
 * countdown and wait-time timers. The checks cover the listener calls recorded by the base class,
 * the views placed in the container and the reports and tracking requests the server received.
 */
package com.talvetro.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.network.AdRequestStateListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.common.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The ADX splash as a host shows it: the config fetch, parseData, the image download and SplashAdView. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdxPolicyTest extends SplashTestBase {

    /**
     * Built anew before each test on the base class's activity, container and recording listener,
     * for block id "sb1".
     */
    private SplashAdxPolicy policy;

    @Before
    public void newPolicy() {
        // decode unreadable image data as a device does (-1 sizes, no bitmap)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Deleting the cached splash image makes each test download it again instead of showing a
        // file left by an earlier test.
        new File(AdxConfig.SPLASH_IMG_DIR, "ad.png").delete();
        policy = new SplashAdxPolicy(activity, container, "demo-adx", "sb1", listener);
    }

    /** Fetches the splash config (adType 4) from the ad server, as the host does. */
    private Object[] fetchConfig() throws Exception {
        // Failures are ignored, so a fetch that fails ends in waitFor's assertion rather than an
        // exception here.
        final AtomicReference<Object[]> results = new AtomicReference<>();
        HttpHelper.getInstance().getConfig(activity, 4, "demo-adx", null, "c1", "", new AdRequestStateListener() {
            public void onRequestStart() {
            }

            public void onRequestSuccess(Object pResults) {
                results.set((Object[]) pResults);
            }

            public void onRequestFailed(int pCode) {
            }

            public void onConfigRequestFinished(int pConfigType, String pAppKey) {
            }
        });
        waitFor(() -> results.get() != null);
        return results.get();
    }

    /** The first bid of a fetched config, to change before parseData. */
    private static JSONObject bid(Object[] pResults) throws Exception {
        // Slot 2 of an ADX config result is the bid array; changing its first object changes the
        // ad that parseData picks.
        return ((JSONArray) pResults[2]).getJSONObject(0);
    }

    @Test
    public void bidIsShownThenClickJumpsAndSkipReportsUsedTime() throws Exception {
        policy.parseData(fetchConfig());
        waitFor(() -> calls.contains("present"));
        // Presenting the ad also stores its block id in the preferences.
        assertEquals("sb1", PrefUtil.getString("splash_app_block_id"));
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
        TextView skip = container.findViewById(android.R.id.progress);
        // The skip label ends with the seconds left: 5 when shown, 3 after the clock is advanced
        // two seconds.
        assertEquals("跳过广告 5", skip.getText().toString());

        ((View) container.getParent()).performClick();
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.getHost() + "landing", jump.getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("跳过广告 3", skip.getText().toString());
        // A real sleep is needed because the clock advanced by the looper does not count towards
        // usedTime; the 300 ms set the lower bound checked in report 16.
        Thread.sleep(300); // usedTime is wall-clock time
        skip.performClick();
        // the wait time (3 s) passes: a shown splash does not time out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for report 07 and for both tracking hits, the show and the click.
        waitFor(() -> hasReport("07") && server.received("/track/").size() == 2);
        assertEquals("[present, clicked, dismissed]", calls.toString());

        assertEquals("sb1", report("02").getString("blockId"));
        for (String event : new String[]{"03", "04", "05", "06", "10", "16"}) {
            assertTrue(event, hasReport(event));
        }
        assertEquals("sb1", report("05").getString("blockId"));
        assertEquals("bid3", report("05").getString("bidId"));
        int usedTime = report("16").getInt("usedTime");
        assertTrue(String.valueOf(usedTime), usedTime >= 300 && usedTime < 5000);
        // The two tracking paths are sorted before comparing because their order of arrival is not
        // fixed.
        assertEquals("[/track/click, /track/show]", server.received("/track/").stream()
                .map(r -> r.path).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void countdownEndDismissesOnceThoughTheHostResumesAgain() throws Exception {
        policy.parseData(fetchConfig());
        waitFor(() -> calls.contains("present"));
        // Six seconds covers the whole five-second countdown, which dismisses the ad; the later
        // pause and resume add no second dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[present, dismissed]", calls.toString());
        policy.onPause();
        policy.onResume();
        assertEquals("[present, dismissed]", calls.toString());
    }

    @Test
    public void destroyedHostGetsNoDismissalWhenTheCountdownWouldEnd() throws Exception {
        policy.parseData(fetchConfig());
        waitFor(() -> calls.contains("present"));
        // Destroying the policy before the countdown ends means the six seconds that follow bring
        // no dismissal.
        policy.onDestory();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[present]", calls.toString());
    }

    @Test
    public void alreadyInstalledApkAdIsRefused() throws Exception {
        Object[] results = fetchConfig();
        // Jump type 0 combined with the ad's package already installed makes parseData refuse the
        // ad with a failure, and nothing is added to the container.
        bid(results).put("jumpType", 0);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.splash";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(activity.getPackageManager()).installPackage(installed);

        policy.parseData(results);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[failure com.example.splash is installeds]", calls.toString());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void corruptImageIsDeletedAndRefused() throws Exception {
        Object[] results = fetchConfig();
        // The image URL now points at a zip, which cannot be decoded as an image, so the file is
        // deleted and the ad refused.
        bid(results).put("imgUrl", server.getHost() + "files/end.zip");

        policy.parseData(results);
        waitFor(() -> !calls.isEmpty());
        assertEquals("[failure img File corruption,delte!!!]", calls.toString());
        assertFalse(new File(AdxConfig.SPLASH_IMG_DIR, "end.zip").exists());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void adNotShownWithinWaitTimeFails() throws Exception {
        Object[] results = fetchConfig();
        // A missing image answers 404 and fails at once; the wait-time timer still fires later, at
        // 2999 ms nothing more, at 3000 ms a second failure.
        bid(results).put("imgUrl", server.getHost() + "files/missing.png");

        policy.parseData(results);
        waitFor(() -> !calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals("[failure img HTTP 404]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[failure img HTTP 404, failure SplashAd parseData getTimeOut]", calls.toString());
    }
}
