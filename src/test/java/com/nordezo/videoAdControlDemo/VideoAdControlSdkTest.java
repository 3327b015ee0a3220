package com.nordezo.videoAdControlDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.nordezo.platform.BasePlatform;
import com.talvetro.ad.common.utils.PrefUtil;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.file.Files;
import java.nio.file.Paths;

public class VideoAdControlSdkTest extends VideoTestBase {

    @Test
    public void initPreloadShowAndCloseWithReward() {
        start("demo-mediation");
        assertTrue(events.contains("initFinished"));
        await(() -> events.contains("request") && events.contains("ready"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));

        sdk.show(activity, "vb1");
        await(() -> events.contains("close vb1 true"));
        assertEquals(1, ShowLimitHelper.getShowLimit("vb1").getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("videoApplovin").getImpression());
        // init, config request/ready, cache start/ready, ready check, SDK show, play, close, reward
        await(() -> reported("15", "01", "02", "03", "04", "1700", "14", "05", "07", "08"));
    }

    @Test
    public void lifecycleHooksReachTheAdaptersAndDestroyReleasesThem() {
        start("video-rules");
        await(() -> ready("Changxian"));
        sdk.getCacheReady(activity, "vb1");
        await(() -> ready("CentrixLink") && ready("Domob"));
        assertTrue(AdPlatformFactory.getInstance().getPlatform("Chartboost") != null);
        assertTrue(hasConnectivityReceiver());

        VideoAdControlSdk.onStart();
        VideoAdControlSdk.onResume();
        VideoAdControlSdk.onPause();
        VideoAdControlSdk.onStop();
        sdk.onDestroy();
        sdk = null;

        assertFalse(hasConnectivityReceiver());
        // CentrixLink's listener left the SDK, so a play no longer moves the adapter on
        BasePlatform centrixLink = AdPlatformFactory.getInstance().getPlatform("CentrixLink");
        centrixLink.show(activity, "c1", "vb1");
        idle();
        assertEquals(2, centrixLink.getStatusCode());
    }

    @Test
    public void rateAndDailyLimitRefuseAndPriorityPlaysFirst() {
        start("video-rules");
        await(() -> ready("Changxian"));
        assertFalse(sdk.getCacheReady(activity, "vb2"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));
        await(() -> ready("CentrixLink") && ready("Domob"));

        sdk.show(activity, "vb1");
        await(() -> events.contains("close vb1 true"));
        assertEquals(1, ShowLimitHelper.getShowLimit("videoChangxianpriorit").getImpression());
        assertEquals(0, ShowLimitHelper.getShowLimit("videoCentrixLink").getImpression());

        assertTrue(sdk.getCacheReady(activity, "vb3"));
        sdk.show(activity, "vb3");
        await(() -> events.contains("close vb3 true"));
        assertFalse(sdk.getCacheReady(activity, "vb3"));
        await(() -> reported("1705", "1704"));
    }

    @Test
    public void cachedConfigIsReplayedWhenTheServerFails() throws Exception {
        PrefUtil.putString("video_data", new String(Files.readAllBytes(Paths.get("stubs/server-data/config/demo-mediation_1.json")), "UTF-8"));
        start("no-such-app");
        await(() -> events.contains("request") && events.contains("ready"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));
    }

    @Test
    public void bidConfigWithoutBidsFallsBackToItsBackup() {
        start("video-nobid");
        await(() -> events.contains("ready"));
        sdk.show(activity, "vb1");
        await(() -> events.contains("close vb1 true"));
    }

    private static boolean hasConnectivityReceiver() {
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return true;
            }
        }
        return false;
    }
}
