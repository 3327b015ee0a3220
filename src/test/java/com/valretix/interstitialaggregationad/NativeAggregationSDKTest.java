package com.valretix.interstitialaggregationad;

import static com.valretix.interstitialaggregationad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAggregationSDKTest {

    /** The event types of the stat posts, in order. */
    private static List<String> statEvents() {
        List<String> events = new ArrayList<>();
        for (AdServer.Received received : AdTestSupport.received("/stat")) {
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
        waitFor(() -> statEvents().contains("42"));
        assertEquals("1", AdInfoDB.queryNativeGlobalConfig("native-key").supportNetworkType);
        BlockNativeConfigBean block = AdInfoDB.queryNativeBlockConfig().stream()
                .filter(b -> "nb1".equals(b.blockId)).findFirst().get();
        assertEquals("GDT", block.configs.get(0).thirdPartyName);

        final List<String> events = new ArrayList<>();
        NativeAdController controller = new NativeAdController(activity, "nb1", new NativeNordeZoEventListener() {
            @Override
            public void onAdClick(Activity a, String blockId) {
                events.add("click " + blockId);
            }

            @Override
            public void onAdShow(Activity a, String blockId) {
                events.add("show " + blockId);
            }

            @Override
            public void onAdFailed(Activity a, String blockId) {
                events.add("failed " + blockId);
            }

            @Override
            public void onCacheReady(Activity a, String blockId) {
                events.add("ready " + blockId);
            }
        });
        waitFor(() -> events.contains("ready nb1"));
        NativeAdBean bean = controller.getNativeBean("nb1");
        assertNotNull(bean);
        assertTrue(new File(bean.imageUrl).length() > 0 && new File(bean.iconUrl).length() > 0);

        View view = new View(activity);
        controller.onNativeShow(view, bean);
        controller.onNativeClick(view, bean);
        controller.onNativeClose(view, bean);
        assertTrue(events.contains("show nb1") && events.contains("click nb1"));
        assertEquals("1", AdInfoDB.queryShowLimit("nb1").impression);
        waitFor(() -> statEvents().containsAll(List.of("15", "43", "44", "45", "46")));
    }
}
