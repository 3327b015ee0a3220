/*
 * Tests NativeAggregationSDK and NativeAdController against the test server. init syncs the native
 * config, stat events are read from the /stat posts, and a controller preloads its block and calls
 * its listener. The tests then check what AdInfoDB stores and which stat events are posted. Each
 * test calls AdTestSupport.setUp itself. Two @After methods destroy the interstitial SDK and clear
 * the native singleton through reflection.
 */
package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.valretix.interstitialaggregationad.bean.BlockNativeConfigBean;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.listener.NativeNordeZoEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAggregationSDKTest {

    /** The event types of the stat posts, in order. */
    private static List<String> statEvents() {
        List<String> events = new ArrayList<>();
        for (AdServer.Received received : AdTestSupport.received("/stat")) {
            // Position 4 of the pipe-separated line is the event type, as AnalysisBuilderTest
            // shows.
            events.add(received.body.split("\\|", -1)[4]);
        }
        return events;
    }

    @After
    public void tearDown() {
        InterstitalAggregationSDK.getInstance().onDestory();
    }

    @Test
    public void nativeAdLoadsAndIsShownClickedAndClosed() throws Exception {
        Activity activity = AdTestSupport.setUp();
        NativeAD.iconUrl = AdTestSupport.server().getHost() + "files/0/ys_icon/icon.png";
        NativeAD.imgUrl = AdTestSupport.server().getHost() + "files/0/ys_image/ad.png";
        NativeAggregationSDK.getInstance().init(activity, "native-key");
        // The stored config is read only after stat event 42 arrives, so the sync has written it
        // by then.
        waitFor(() -> statEvents().contains("42"));
        assertEquals("1", AdInfoDB.queryNativeGlobalConfig("native-key").supportNetworkType);
        BlockNativeConfigBean block = AdInfoDB.queryNativeBlockConfig().stream()
                .filter(b -> "nb1".equals(b.blockId)).findFirst().get();
        // The first platform of block nb1 in this config is GDT.
        assertEquals("GDT", block.configs.get(0).thirdPartyName);

        final List<String> events = new ArrayList<>();
        NativeAdController controller = new NativeAdController(activity, "nb1", recorder(events));
        // The controller loads its block on its own after construction and signals it through
        // onCacheReady.
        waitFor(() -> events.contains("ready nb1"));
        NativeAdBean bean = controller.getNativeBean("nb1");
        assertNotNull(bean);
        // After the download, the bean's image and icon fields hold local file paths, so their
        // files have a non-zero length.
        assertTrue(new File(bean.imageUrl).length() > 0 && new File(bean.iconUrl).length() > 0);

        View view = new View(activity);
        // Show, click and close are called in that order on a plain view.
        controller.onNativeShow(view, bean);
        controller.onNativeClick(view, bean);
        controller.onNativeClose(view, bean);
        assertTrue(events.contains("show nb1") && events.contains("click nb1"));
        // The show count is stored as the string "1" in the show-limit row for the block.
        assertEquals("1", AdInfoDB.queryShowLimit("nb1").impression);
        // Stat events are posted in the background, so the test polls for all of them.
        waitFor(() -> statEvents().containsAll(List.of("15", "43", "44", "45", "46")));
    }

    /** A listener that records "event blockId" in the list. */
    private static NativeNordeZoEventListener recorder(final List<String> pEvents) {
        return new NativeNordeZoEventListener() {
            @Override
            public void onAdClick(Activity a, String blockId) {
                pEvents.add("click " + blockId);
            }

            @Override
            public void onAdShow(Activity a, String blockId) {
                pEvents.add("show " + blockId);
            }

            @Override
            public void onAdFailed(Activity a, String blockId) {
                pEvents.add("failed " + blockId);
            }

            @Override
            public void onCacheReady(Activity a, String blockId) {
                pEvents.add("ready " + blockId);
            }
        };
    }

    @Test
    public void controllersMadeBeforeTheConfigEachPreloadTheirBlock() throws Exception {
        Activity activity = AdTestSupport.setUp();
        NativeAD.iconUrl = AdTestSupport.server().getHost() + "files/0/ys_icon/icon.png";
        NativeAD.imgUrl = AdTestSupport.server().getHost() + "files/0/ys_image/ad.png";
        // With the network off, init cannot sync, and both controllers are built before any config
        // exists.
        AdTestSupport.setNetwork(false);
        NativeAggregationSDK.getInstance().init(activity, "native-key");
        List<String> events = new ArrayList<>();
        new NativeAdController(activity, "nb1", recorder(events));
        new NativeAdController(activity, "nb2", recorder(events));

        AdTestSupport.setNetwork(true);
        // The test expects the connectivity broadcast, sent once the network is back, to start the
        // sync.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> statEvents().contains("42"));
        // each controller looks for the config once a second, so the second one's block loads too
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Readiness of nb2 shows that the second controller also found the config and preloaded
        // its block.
        waitFor(() -> events.contains("ready nb2"));
    }

    @Test
    public void initAgainOnceStorageIsGrantedSyncsTheConfig() throws Exception {
        Activity activity = AdTestSupport.setUp();
        // The first init runs without storage permission, and the test expects the sync only after
        // the second init with the permission granted.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeAggregationSDK.getInstance().init(activity, "native-key");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NativeAggregationSDK.getInstance().init(activity, "native-key");
        waitFor(() -> statEvents().contains("42"));
    }

    /** Each test starts with the SDK of a new process. */
    @After
    public void forgetSdk() throws Exception {
        // Clearing the private static sInstance makes the next getInstance build a new SDK, so no
        // state carries over between tests.
        Field instance = NativeAggregationSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
