/*
 * Exercises VideoAdControlSdk and its platform adapters against configs served by the local
 * AdServer. SDK tests call start with an app key, then use await to pump the main looper until
 * host events or server report types appear, checking show limits and cache readiness along the
 * way. Adapter tests skip the SDK: they drive each adapter's own listener, read by reflection
 * through field, and record ready and finish callbacks through adapterListener into the same
 * events list. tearDownHost destroys whatever sdk still holds, so tests that destroy it themselves
 * set it to null.
 */
package com.nordezo.videoAdControlDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.platform.AliyunVideo;
import com.nordezo.platform.ApplovinVideo;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.ChangxianVideo;
import com.nordezo.platform.DianviewVideo;
import com.nordezo.platform.InnotechVideo;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.PrefUtil;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;
import cn.sirius.nga.properties.NGAVideoListener;

public class VideoAdControlSdkTest extends VideoTestBase {

    /**
     * Shows vb1 from the demo-mediation config; one impression lands on both the block's limit key
     * and the videoApplovin key.
     */
    @Test
    public void initPreloadShowAndCloseWithReward() {
        start("demo-mediation");
        assertTrue(events.contains("initFinished"));
        await(() -> events.contains("request") && events.contains("ready"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));

        sdk.show(activity, "vb1");
        // The host's onAdClose writes close, the block id and the reward flag, so true here means
        // vb1 closed rewarded.
        await(() -> events.contains("close vb1 true"));
        assertEquals(1, ShowLimitHelper.getShowLimit("vb1").getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("videoApplovin").getImpression());
        // init, config request/ready, cache start/ready, ready check, SDK show, play, close, reward
        await(() -> reported("15", "01", "02", "03", "04", "1700", "14", "05", "07", "08"));
    }

    @Test
    public void lifecycleHooksReachTheAdaptersAndDestroyReleasesThem() {
        start("video-rules");
        // Changxian is awaited alone first; CentrixLink and Domob are awaited only after
        // getCacheReady has been called on vb1.
        await(() -> ready("Changxian"));
        sdk.getCacheReady(activity, "vb1");
        await(() -> ready("CentrixLink") && ready("Domob"));
        assertTrue(AdPlatformFactory.getInstance().getPlatform("Chartboost") != null);
        // The connectivity receiver is registered while the SDK lives; the same check after
        // onDestroy must find none.
        assertTrue(hasConnectivityReceiver());

        BasePlatform centrixLink = AdPlatformFactory.getInstance().getPlatform("CentrixLink");
        VideoAdControlSdk.onStart();
        VideoAdControlSdk.onResume();
        VideoAdControlSdk.onPause();
        VideoAdControlSdk.onStop();
        sdk.onDestroy();
        // Nulled so tearDownHost does not destroy the SDK a second time.
        sdk = null;

        assertFalse(hasConnectivityReceiver());
        // CentrixLink's listener left the SDK, so a play no longer moves the adapter on
        centrixLink.show(activity, "c1", "vb1");
        idle();
        assertEquals(2, centrixLink.getStatusCode());
    }

    @Test
    public void rateAndDailyLimitRefuseAndPriorityPlaysFirst() {
        start("video-rules");
        await(() -> ready("Changxian"));
        // In video-rules, vb2 is refused even with Changxian ready, while vb1 is accepted.
        assertFalse(sdk.getCacheReady(activity, "vb2"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));
        await(() -> ready("CentrixLink") && ready("Domob"));

        sdk.show(activity, "vb1");
        await(() -> events.contains("close vb1 true"));
        // Both Changxian and CentrixLink are ready for vb1, yet only the priority key
        // videoChangxianpriorit gains an impression.
        assertEquals(1, ShowLimitHelper.getShowLimit("videoChangxianpriorit").getImpression());
        assertEquals(0, ShowLimitHelper.getShowLimit("videoCentrixLink").getImpression());

        assertTrue(sdk.getCacheReady(activity, "vb3"));
        sdk.show(activity, "vb3");
        await(() -> events.contains("close vb3 true"));
        // vb3 was ready before its one show and is refused after it, so its limit allows a single
        // show here.
        assertFalse(sdk.getCacheReady(activity, "vb3"));
        // reported checks presence only, so 1705 and 1704 may arrive in either order.
        await(() -> reported("1705", "1704"));
    }

    @Test
    public void cachedConfigIsReplayedWhenTheServerFails() throws Exception {
        // The demo-mediation config is stored in preferences first, so with the no-such-app
        // request failing, ready can only come from this copy.
        PrefUtil.putString("video_data", new String(Files.readAllBytes(Paths.get("stubs/server-data/config/demo-mediation_1.json")), "UTF-8"));
        start("no-such-app");
        await(() -> events.contains("request") && events.contains("ready"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));
    }

    @Test
    public void bidConfigWithoutBidsFallsBackToItsBackup() {
        // In video-nobid the bid part has no bids, yet vb1 must still play and close rewarded.
        start("video-nobid");
        await(() -> events.contains("ready"));
        sdk.show(activity, "vb1");
        await(() -> events.contains("close vb1 true"));
    }

    @Test
    public void aConfigAnswerAfterDestroyIsDropped() throws InterruptedException {
        start("demo-mediation");
        // the answer waits on the main looper, undelivered, when the host destroys the SDK
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Sleeps in 20 ms steps, at most 500 times, without running the looper, until the
            // config answer is posted to it.
            Thread.sleep(20);
        }
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        sdk.onDestroy();
        sdk = null;
        // The waiting answer runs only after onDestroy; the host must then never hear request.
        idle();
        assertFalse(events.contains("request"));
    }

    @Test
    public void aVideoClosedEarlyAfterARewardedOneIsNotRewarded() throws Exception {
        // The adapters below are used without the SDK, so ReportHelper is initialized directly.
        ReportHelper.getInstance().init(activity, "demo-mediation");
        AliyunVideo aliyun = new AliyunVideo();
        aliyun.preload(activity, "aliyun-key", "p1", "", adapterListener("Aliyun"));
        idle();
        // The second preload passes a null listener; the Aliyun finishes in the final list are
        // still recorded under the name given to the first.
        aliyun.preload(activity, "aliyun-key", "p1", "", null);
        idle();
        aliyun.show(activity, "p1", "vb1");
        idle();
        // the next ad is shown and closed before it completes
        NGAVideoListener aliyunAd = (NGAVideoListener) field(aliyun, "mVideoListener");
        // mVideoListener is read through field so the test can fire the adapter's own show and
        // close callbacks for the next ad.
        aliyunAd.onShowAd();
        aliyunAd.onCloseAd();

        ChangxianVideo changxian = new ChangxianVideo();
        changxian.preload(activity, "changxian-key", "1001", "", adapterListener("Changxian"));
        idle();
        changxian.show(activity, "1001", "vb1");
        idle();
        // the next video is stopped after 5 s
        DYSdkListener changxianPlay = (DYSdkListener) field(changxian, "mListener");
        changxianPlay.onStart();
        changxianPlay.onPause(5000);
        changxianPlay.onStop();

        ApplovinVideo applovin = new ApplovinVideo();
        applovin.preload(activity, "applovin-key", "zone1", "", adapterListener("Applovin"));
        idle();
        // Dismissing the incentivized interstitial right after show closes it unplayed, giving the
        // one Applovin finish, without reward.
        applovin.show(activity, "zone1", "vb1");
        ((AppLovinIncentivizedInterstitial) field(applovin, "appLovinIncentivizedInterstitial")).dismiss();
        idle();

        // Ready entries are dropped so only finish entries remain, in the order the adapters sent
        // them.
        events.removeIf(e -> e.endsWith(" ready"));
        // In each Aliyun and Changxian pair the true finish comes first, then false for the ad
        // closed early, so the earlier reward does not carry over.
        assertEquals("[Aliyun finished true, Aliyun finished false, Changxian finished true, Changxian finished false,"
                + " Applovin finished false]", events.toString());
    }

    @Test
    public void failedLoadsAreNotReadyAndAShowWithoutALoadFails() throws Exception {
        ReportHelper.getInstance().init(activity, "demo-mediation");
        ChangxianVideo changxian = new ChangxianVideo();
        changxian.preload(activity, "changxian-key", "1001", "", adapterListener("Changxian"));
        ((OnCheckPlayableListener) field(changxian, "mPlayableListener")).onCheckPlayable(false);
        // Checked with no idle, so the false playable result must change the status and withhold
        // ready at once.
        assertEquals(4, changxian.getStatusCode());
        assertFalse(events.contains("Changxian ready"));

        // an init that answers with an empty response (no network) is tried again by the next preload
        DianviewVideo dianview = new DianviewVideo();
        // The first preload runs with the network off, the second with it on and a null listener,
        // which must bring Dianview to status 2.
        setNetwork(false);
        dianview.preload(activity, "dianview-key", "d1", "", adapterListener("Dianview"));
        idle();
        setNetwork(true);
        dianview.preload(activity, "dianview-key", "d1", "", null);
        idle();
        assertEquals(2, dianview.getStatusCode());

        // a show with no ad loaded fails without a crash
        InnotechVideo innotech = new InnotechVideo();
        innotech.show(activity, "i1", "vb1");
        idle();
        assertEquals(4, innotech.getStatusCode());
    }

    /** A platform adapter's listener that writes down readiness and each finish with its reward. */
    private VideoEventListener adapterListener(final String name) {
        // Only ready and finished are written to events, prefixed with the adapter name; the other
        // callbacks are ignored.
        return new VideoEventListener() {
            @Override
            public void onVideoStarted(Activity a, String ourBlockId, String platformName) { }
            @Override
            public void onVideoReward(Activity a, String ourBlockId) { }
            @Override
            public void onVideoReady(Activity a, String ourBlockId) {
                events.add(name + " ready");
            }
            @Override
            public void onVideoPreloadAgain(Activity a, String ourBlockId) { }
            @Override
            public void onVideoFinished(Activity a, String ourBlockId, boolean reward) {
                events.add(name + " finished " + reward);
            }
            @Override
            public void onVideoFailed(Activity a, String ourBlockId) { }
            @Override
            public void onVideoClick(Activity a, String ourBlockId) { }
            @Override
            public void onPlayFailed(Activity a, String ourBlockId) { }
        };
    }

    /**
     * Reads a field declared on the owner's own class; getDeclaredField does not look at
     * superclasses, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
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
