/*
 * Drives each platform adapter class of this package through preload, show and onDestroy, and
 * checks what it reports: getStatusCode per block id, the listener events in mEvents with the
 * activity each passed, and the reports awaited through waitForReport. Queued main-looper work is
 * run with idle() or idleFor() before the assertions that depend on it; where no such call comes
 * first, the adapter answered synchronously. Some tests read an adapter's private SDK object and
 * its listener by reflection and call that listener directly. ReportHelper is initialised before
 * each test, and the aggregation SDK is shut down after each one.
 */
package com.valretix.interstitialaggregationad.platform;

import static com.valretix.interstitialaggregationad.AdTestSupport.waitForReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.inmobi.ads.InMobiNative;
import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.AdTestSupport;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebids.ads.PrebidsAdListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The interstitial and native platform adapters driven through their SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialPlatformTest {

    private Activity mActivity;
    /** "event blockId" of each listener call, and the activity it passed. */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * Kept in step with mEvents: entry i of both comes from the same listener call.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    /**
     * Every callback goes through record, so the order of mEvents is the order of the calls.
     */
    private final InterstitialNordeZoEventListener mListener = new InterstitialNordeZoEventListener() {
        public void onAdClick(Activity activity, String ourBlockId) {
            record(activity, "click " + ourBlockId);
        }

        public void onAdShow(Activity activity, String ourBlockId, String platform) {
            record(activity, "show " + ourBlockId);
        }

        public void onAdFailed(Activity activity, String ourBlockId) {
            record(activity, "failed " + ourBlockId);
        }

        public void onAdClose(Activity activity, String ourBlockId) {
            record(activity, "close " + ourBlockId);
        }

        public void onCacheReady(Activity activity, String ourBlockId) {
            record(activity, "ready " + ourBlockId);
        }
    };

    private void record(Activity pActivity, String pEvent) {
        mActivities.add(pActivity);
        mEvents.add(pEvent);
    }

    /**
     * Activity of the latest event; throws IndexOutOfBoundsException if nothing was recorded.
     */
    private Activity lastActivity() {
        return mActivities.get(mActivities.size() - 1);
    }

    private static void idle() {
        // Runs the tasks on the main looper that are due at its current time, without moving its
        // clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        mActivity = AdTestSupport.setUp();
        // Initialised with this activity under the name platform-test before any adapter runs.
        ReportHelper.getInstance().init(mActivity, "platform-test");
    }

    @After
    public void tearDown() {
        // Shuts down the aggregation SDK after each test.
        InterstitalAggregationSDK.getInstance().onDestory();
    }

    @Test
    public void coolPadReportsItsBlockAndShowsNothingAfterOnDestroy() throws Exception {
        CoolPadInterstitial coolPad = new CoolPadInterstitial();
        coolPad.preload(mActivity, "cp-app", "cp-pos", null, "cb1", mListener);
        idle();
        // After preload and idle, the code for cb1 is 2, and both CoolPad reports for cb1 follow.
        assertEquals(2, coolPad.getStatusCode("cb1"));
        waitForReport("03/CoolPad/cb1");
        waitForReport("04/CoolPad/cb1");

        // After onDestroy a show does nothing and the code falls to 0; a new preload brings it
        // back to 2, so the adapter is usable again.
        coolPad.onDestroy();
        coolPad.show(mActivity, "cp-pos", "cb1");
        idle();
        assertEquals(0, coolPad.getStatusCode("cb1"));
        coolPad.preload(mActivity, "cp-app", "cp-pos", null, "cb1", mListener);
        idle();
        assertEquals(2, coolPad.getStatusCode("cb1"));
    }

    @Test
    public void dianviewReportsTheReadyAdUnderItsBlock() throws Exception {
        DianviewInterstitial dianview = new DianviewInterstitial();
        dianview.preload(mActivity, "dj-app", "dj-pos", null, "db1", mListener);
        idle();
        // Same check for DianviewInterstitial: code 2 for db1 after idle, then both reports under
        // its name and block.
        assertEquals(2, dianview.getStatusCode("db1"));
        waitForReport("03/Dianview/db1");
        waitForReport("04/Dianview/db1");
    }

    @Test
    public void inmobiCallbacksCarryTheBlockOfTheLatestShow() throws Exception {
        InmobiInterstitial inmobi = new InmobiInterstitial();
        inmobi.preload(mActivity, "inmobi-acc", "1234", null, "ob1", mListener);
        idle();
        // Preloaded under ob1, shown under ob2: ready carries ob1, while show and close carry ob2,
        // the block of the latest show.
        inmobi.show(mActivity, "1234", "ob2");
        idle();
        assertEquals(List.of("ready ob1", "show ob2", "close ob2"), mEvents);
    }

    @Test
    public void inmobiNativeFailsAnAdWithoutATitle() throws Exception {
        InmobiNative inmobi = new InmobiNative();
        inmobi.preload(mActivity, "inmobi-acc", "1234", null, "nb1", mListener);
        // The adapter's private inMobiNative object and that object's listener, read by reflection
        // so the test can hand it a loaded ad.
        InMobiNative.NativeAdListener sdkListener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(inmobi, "inMobiNative"), "listener");
        // An ad whose content has a description and a landing URL but no title.
        sdkListener.onAdLoadSucceeded(new InMobiNative(mActivity, 1234, null) {
            @Override
            public Object getAdContent() {
                return "{\"description\":\"d\",\"landingURL\":\"http://127.0.0.1/landing\"}";
            }
        });
        // Rejected at once, with no looper run: code 4 and a single failed event.
        assertEquals(4, inmobi.getStatusCode("nb1"));
        assertEquals(List.of("failed nb1"), mEvents);
    }

    @Test
    public void innotechFailsOnTimeoutAndServesALaterActivity() throws Exception {
        InnotechInterstitial innotech = new InnotechInterstitial();
        innotech.preload(mActivity, "inno-key", "inno-block", null, "nb1", mListener);
        // The adapter's private mPrebidsInterstitialView and its listener, read by reflection.
        PrebidsAdListener sdkListener = ReflectionHelpers.getField(
                ReflectionHelpers.getField(innotech, "mPrebidsInterstitialView"), "listener");
        // A timeout from the SDK fails nb1 synchronously, giving code 4 alongside the failed
        // event.
        sdkListener.onAdTimeout();
        assertEquals(4, innotech.getStatusCode("nb1"));
        assertEquals(List.of("failed nb1"), mEvents);

        idle();
        waitForReport("04/Innotech/nb1");
        // A show after the failure; then the first activity finishes, and a preload with a new
        // activity must report ready with that activity, not the finished one.
        innotech.show(mActivity, "inno-block", "nb1");
        idle();
        mActivity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        innotech.preload(next, "inno-key", "inno-block", null, "nb1", mListener);
        idle();
        assertEquals("ready nb1", mEvents.get(mEvents.size() - 1));
        assertSame(next, lastActivity());
    }

    @Test
    public void oppoServesALaterActivity() throws Exception {
        OppoInterstitial oppo = new OppoInterstitial();
        oppo.preload(mActivity, "oppo-app", "oppo-pos", null, "ob1", mListener);
        // Moves the looper clock by one second and runs what falls due, which idle() alone would
        // not do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        oppo.show(mActivity, "oppo-pos", "ob1");
        idle();
        // Show is followed at once by close here, after the ready from preload.
        assertEquals(List.of("ready ob1", "show ob1", "close ob1"), mEvents);

        mActivity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // Preloading again with a fresh activity after the first one finished; the ready event
        // must carry the new one.
        oppo.preload(next, "oppo-app", "oppo-pos", null, "ob1", mListener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ready ob1", mEvents.get(mEvents.size() - 1));
        assertSame(next, lastActivity());
    }
}
