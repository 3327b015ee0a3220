/*
 * Tests BlockConfigManager's choice among platforms under the "inter-rules" configuration:
 * priority platforms used in index order until their show cap, a normal platform stopped by its
 * cap, and the lists and readiness of platforms the factory no longer holds. setUp waits until
 * both priority platforms of ib2 and the Jinli platform of ib6 reach status 2. tearDown destroys
 * the SDK singleton so that each test initialises it afresh.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AdTestSupport.reports;
import static com.valretix.interstitialaggregationad.AdTestSupport.waitForReport;
import static com.valretix.interstitialaggregationad.InterstitalAggregationSDKTest.waitReady;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valretix.interstitialaggregationad.bean.PrioritPlatformBean;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlockConfigManagerTest {

    private Activity mActivity;
    private InterstitalAggregationSDK mSdk;

    @Before
    public void setUp() throws Exception {
        mActivity = AdTestSupport.setUp();
        mSdk = InterstitalAggregationSDK.getInstance();
        mSdk.init(mActivity, "inter-rules");
        waitReady("ib2", "Applovin");
        waitReady("ib2", "Chartboost");
        // with every priority platform ready, the next preload round takes the normal ones
        assertTrue(mSdk.getCacheReady("ib2"));
        waitReady("ib6", "Jinli");
    }

    @After
    public void tearDown() {
        InterstitalAggregationSDK.getInstance().onDestory();
    }

    @Test
    public void priorityPlatformsGoFirstByIndexUntilTheirCap() throws Exception {
        mSdk.show(mActivity, "ib2");
        waitForReport("07/Applovin/ib2");
        // Reports name the normal platform "JinliChannel", while the factory and the show-limit
        // key use "Jinli".
        assertFalse(reports().contains("14/JinliChannel/ib2"));
        // Priority platforms count shows under "interstitial" + name + "priorit", here
        // "interstitialApplovinpriorit". Normal ones drop the suffix, as in "interstitialJinli"
        // below.
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialApplovinpriorit").getImpression());

        // Applovin's cap of one is reached, so the next priority platform by index takes over
        waitReady("ib2", "Applovin");
        // Both priority platforms are ready again, yet the next show goes to Chartboost because
        // Applovin has used its one impression.
        assertTrue(mSdk.getCacheReady("ib2"));
        mSdk.show(mActivity, "ib2");
        waitForReport("07/Chartboost/ib2");
        assertFalse(reports().contains("14/JinliChannel/ib2"));
    }

    @Test
    public void platformCapStopsANormalPlatformAndReports1706() throws Exception {
        assertTrue(mSdk.getCacheReady("ib6"));
        mSdk.show(mActivity, "ib6");
        waitForReport("07/JinliChannel/ib6");
        assertEquals(1, ShowLimitHelper.getShowLimit("interstitialJinli").getImpression());

        waitReady("ib6", "Jinli");
        // Jinli is loaded again but has reached its cap, so the block is refused and a 1706 report
        // with dspId -1 follows.
        assertFalse(mSdk.getCacheReady("ib6"));
        waitForReport("1706/-1/ib6");
    }

    @Test
    public void notReadyPlatformsAreListedOncePerBlock() {
        // forgotten platforms count as not ready: ib2 has two priority ones, ib2 and ib6 a normal one each
        InterstitialFactory.onDestory();
        // The not-ready priority list is grouped by block: one entry for ib2 holding its two
        // platforms, while normal platforms are listed flat, one per block.
        List<PrioritPlatformBean> priorit = BlockConfigManager.getInstance().getNotReadyPriorit();
        assertEquals(1, priorit.size());
        assertEquals(2, priorit.get(0).getList().size());
        assertEquals(2, BlockConfigManager.getInstance().getNotReadyNormal().size());
    }

    @Test
    public void blockWithoutNormalConfigsAndNoReadyPriorityIsNotReady() throws Exception {
        // as a config whose block has an empty "configs" list leaves them
        BlockConfigManager.getInstance().getThirdBlockInfoMap().get("ib2").setConfigs(null);
        // Clearing the factory leaves ib2 with no ready priority platform and, after the nulled
        // configs, no normal one either.
        InterstitialFactory.onDestory();
        assertFalse(BlockConfigManager.getInstance().getCacheReady("ib2"));
        // This refusal is reported as 1702 with dspId -1.
        waitForReport("1702/-1/ib2");
    }
}
