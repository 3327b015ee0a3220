/*
 * Drives InterstitalAggregationSDK end to end against the test server for several configurations:
 * mediation (Xiaomi), ADX image ads, self-drawn GDT ads, backup configs and the refusals of
 * getCacheReady. Each test calls init with a config key, then uses waitReady and waitForReport to
 * poll until a platform reaches status 2 or a report arrives. Only after that does it call
 * getCacheReady and show. Show caps are read back through ShowLimitHelper. tearDown destroys the
 * singleton, and tests that init twice call onDestory in between.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AdTestSupport.reports;
import static com.valretix.interstitialaggregationad.AdTestSupport.waitFor;
import static com.valretix.interstitialaggregationad.AdTestSupport.waitForReport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeAD;
import com.talvetro.ad.business.AdxConfig;
import com.valretix.interstitialaggregationad.bean.LifeCycleBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class InterstitalAggregationSDKTest {

    private Activity mActivity;
    private InterstitalAggregationSDK mSdk;

    @Before
    public void setUp() throws Exception {
        mActivity = AdTestSupport.setUp();
        mSdk = InterstitalAggregationSDK.getInstance();
    }

    @After
    public void tearDown() {
        InterstitalAggregationSDK.getInstance().onDestory();
    }

    /**
     * The factory has no platform until the config is synced and none after destroy, so a null
     * platform counts as not ready and polling goes on.
     */
    static void waitReady(String pBlockId, String pPlatform) throws InterruptedException {
        waitFor(() -> {
            BasePlatform platform = InterstitialFactory.getPlatform(pBlockId, pPlatform);
            return platform != null && platform.getStatusCode(pBlockId) == 2;
        });
    }

    /**
     * Counts exact matches, for reports that repeat: "02/-1/-1" comes once after init and again
     * after the close.
     */
    private static long count(String pReport) throws Exception {
        return reports().stream().filter(pReport::equals).count();
    }

    @Test
    public void mediationInterstitialLoadsShowsAndCloses() throws Exception {
        mSdk.init(mActivity, "inter-mediation");
        waitForReport("02/-1/-1");
        waitReady("ib1", "Xiaomi");
        waitForReport("04/Xiaomi/ib1");

        assertTrue(mSdk.getCacheReady("ib1"));
        mSdk.show(mActivity, "ib1");
        waitForReport("07/Xiaomi/ib1");
        assertTrue(reports().containsAll(Arrays.asList("15/-1/-1", "01/-1/-1", "03/Xiaomi/ib1",
                "1700/-1/ib1", "14/Xiaomi/ib1", "05/Xiaomi/ib1")));
        // One show counts against both the block key "ib1" and the platform key
        // "interstitialXiaomi".
        assertEquals(1, ShowLimitHelper.getShowLimit("ib1").getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialXiaomi").getImpression());
        // the close resyncs the config and preloads the next ad
        waitFor(() -> {
            try {
                // A second "02/-1/-1" means the config was synced again after the close.
                return count("02/-1/-1") == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The next ad is preloaded for the same block.
        waitReady("ib1", "Xiaomi");
    }

    @Test
    public void adxImageInterstitialShowsClicksAndCloses() throws Exception {
        mSdk.init(mActivity, "inter-adx");
        waitForReport("02/dsp1/-1");
        waitForReport("04/dsp1/-1");
        // The life-cycle row is keyed by the picture's file name.
        LifeCycleBean lifeCycle = AdInfoDB.queryLifeCycle("ad.png");
        assertNotNull(lifeCycle);
        assertTrue(new File(NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH + "ad.png").length() > 0);

        assertTrue(mSdk.getCacheReady("ib4"));
        mSdk.show(mActivity, "ib4");
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The ad view is added as the last child of the activity's content view.
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertNotNull(((ImageView) ad.getChildAt(0)).getDrawable());
        waitForReport("05/dsp1/ib4");
        waitFor(() -> !AdTestSupport.received("/track/show").isEmpty());

        // Child 0 is the image and child 1 the close button.
        ad.getChildAt(0).performClick();
        waitForReport("06/dsp1/ib4");
        waitForReport("10/dsp1/ib4");
        waitFor(() -> !AdTestSupport.received("/track/click").isEmpty());
        // The click is expected to start an ACTION_VIEW intent whose data ends with the landing
        // path.
        Intent jump = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertTrue(jump.getDataString().endsWith("/landing"));

        ad.getChildAt(1).performClick();
        // Closing detaches the ad view from its parent at once, before any report arrives.
        assertNull(ad.getParent());
        waitForReport("07/dsp1/ib4");
        waitFor(() -> {
            try {
                // A second "01/-1/-1" follows the close, as in the mediation case.
                return count("01/-1/-1") == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void initSweepKeepsOnlyRecordedFreshAdxPictures() throws Exception {
        mSdk.init(mActivity, "inter-mediation");
        File dir = new File(NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH);
        List<String> names = Arrays.asList("fresh.png", "stale.png", "orphan.png");
        for (String name : names) {
            // Three files: fresh.png gets a current row, stale.png a row eight days old, and
            // orphan.png no row at all.
            assertTrue(new File(dir, name).createNewFile());
        }
        LifeCycleBean fresh = new LifeCycleBean();
        fresh.imageName = "fresh.png";
        fresh.timeStamp = String.valueOf(System.currentTimeMillis());
        AdInfoDB.insertOrUpdateLifeCycle(fresh);
        LifeCycleBean stale = new LifeCycleBean();
        stale.imageName = "stale.png";
        // 8 * 86400000 ms is eight days (691,200,000 ms) before now, a timestamp the sweep is
        // expected to treat as expired.
        stale.timeStamp = String.valueOf(System.currentTimeMillis() - 8 * 86400000L);
        AdInfoDB.insertOrUpdateLifeCycle(stale);
        // Destroying and initialising again makes the sweep run during the second init, so the
        // checks follow it directly.
        mSdk.onDestory();

        InterstitalAggregationSDK.getInstance().init(mActivity, "inter-mediation");
        assertTrue(new File(dir, "fresh.png").exists());
        assertFalse(new File(dir, "stale.png").exists());
        assertFalse(new File(dir, "orphan.png").exists());
        assertFalse(AdInfoDB.queryLifeCycleIsExist("stale.png"));
        assertTrue(AdInfoDB.queryLifeCycleIsExist("fresh.png"));
    }

    @Test
    public void gdtSelfDrawnInterstitialDrawsItsWindowAndCloses() throws Exception {
        NativeAD.iconUrl = AdTestSupport.server().getHost() + "files/0/ys_icon/icon.png";
        NativeAD.imgUrl = AdTestSupport.server().getHost() + "files/0/ys_image/ad.png";
        mSdk.init(mActivity, "inter-ys");
        waitReady("ib3", "GDT_YS");
        waitForReport("04/GDT_YS/ib3");
        assertTrue(new File(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH + "ys_image").exists());

        assertTrue(mSdk.getCacheReady("ib3"));
        mSdk.show(mActivity, "ib3");
        // The self-drawn ad is added as a window through the WindowManager, so it is looked for
        // among the shadow's views, not in the content view.
        ShadowWindowManagerImpl windows = Shadow.extract(mActivity.getSystemService(Context.WINDOW_SERVICE));
        View window = windows.getViews().get(windows.getViews().size() - 1);
        // The image and the close button are looked up by the view ids 5 and 4.
        ImageView image = window.findViewById(5);
        ImageView close = window.findViewById(4);
        assertNotNull(image.getDrawable());
        assertNotNull(close.getDrawable());
        waitForReport("05/GDT_YS/ib3");
        waitForReport("14/GDT_YS/ib3");

        ((View) image.getParent()).performClick();
        // The click goes to the image's parent, and "06" is expected from it.
        waitForReport("06/GDT_YS/ib3");
        close.performClick();
        // Closing removes the window from the window manager.
        assertFalse(windows.getViews().contains(window));
        waitForReport("07/GDT_YS/ib3");
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialGDT_YS").getImpression());
    }

    @Test
    public void adxConfigWithoutBidUsesBackupAndFailedSyncReplaysTheCache() throws Exception {
        mSdk.init(mActivity, "inter-backup");
        waitReady("ib5", "Aliyun");
        assertTrue(mSdk.getCacheReady("ib5"));
        mSdk.onDestory();

        // A server started on a free port and then stopped gives a host that refuses connections.
        // Only AdxConfig.HOST is repointed; the other hosts still reach the live server.
        AdServer stopped = new AdServer(0, AdServer.DEFAULT_DATA);
        AdxConfig.HOST = stopped.getHost();
        stopped.stop();
        InterstitalAggregationSDK.getInstance().init(mActivity, "inter-backup");
        waitReady("ib5", "Aliyun");
        // The block is expected to be ready again from the cached config, even though the ADX sync
        // failed.
        assertTrue(InterstitalAggregationSDK.getInstance().getCacheReady("ib5"));
    }

    @Test
    public void configWithoutAppBlocksReplaysTheLastGoodOne() throws Exception {
        mSdk.init(mActivity, "inter-backup");
        waitReady("ib5", "Aliyun");
        mSdk.onDestory();

        // The "inter-noblocks" config has no app blocks, yet ib5 becomes ready again from the
        // config of the previous init.
        InterstitalAggregationSDK.getInstance().init(mActivity, "inter-noblocks");
        waitReady("ib5", "Aliyun");
        assertTrue(InterstitalAggregationSDK.getInstance().getCacheReady("ib5"));
    }

    @Test
    public void getCacheReadyRefusalsReportTheirCodes() throws Exception {
        mSdk.init(mActivity, "inter-mediation");
        waitReady("ib1", "Xiaomi");

        // An empty block id is refused as 1701 with blockId -1, and an unknown block as 1705.
        assertFalse(mSdk.getCacheReady(""));
        waitForReport("1701/-1/-1");
        assertFalse(mSdk.getCacheReady("ib0"));
        waitForReport("1705/-1/ib0");
        ShowLimitHelper.updateShowLimit("ib1");
        // Two recorded shows bring ib1 to its cap, giving 1704.
        ShowLimitHelper.updateShowLimit("ib1");
        assertFalse(mSdk.getCacheReady("ib1"));
        waitForReport("1704/-1/ib1");
        mSdk.show(mActivity, "ib1");
        AdTestSupport.setNetwork(false);
        assertFalse(mSdk.getCacheReady("ib1"));
        // With no active network the refusal is 1703.
        waitForReport("1703/-1/ib1");
        // The show made after the cap was reached produced no "14" report.
        assertFalse(reports().contains("14/Xiaomi/ib1"));
    }

    @Test
    public void adxShowUsesTheActivityAndBlockOfEachShow() throws Exception {
        mSdk.init(mActivity, "inter-adx");
        waitForReport("04/dsp1/-1");
        mSdk.show(mActivity, "ib4");
        waitForReport("05/dsp1/ib4");

        // A second activity proves that show adds its view to the activity passed in and reports
        // the block passed in, here ib7.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = other.findViewById(android.R.id.content);
        int views = content.getChildCount();
        mSdk.show(other, "ib7");
        assertEquals(views + 1, content.getChildCount());
        waitForReport("05/dsp1/ib7");
    }
}
