/*
 * Base for the SDK tests, run under Robolectric. setUpHost calls Sdcard.mount, starts an AdServer
 * and points the SDK's static hosts at it, resets singletons and preferences, and builds the host
 * activity; start then creates and inits the SDK with listeners that write to the shared events
 * list. await polls by running the main looper and sleeping, so work from background threads can
 * land, and reports reads back the event types the server received. tearDownHost settles pending
 * work, destroys sdk if still set and stops the server.
 */
package com.nordezo.videoAdControlDemo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.talvetro.ad.adx.video.AdxAdVideoSDK;
import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.common.utils.PrefUtil;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adserver.AdServer;
import device.Sdcard;

/**
 * A host activity, the ad-server stand-in and a host listener that writes down what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class VideoTestBase {
    protected AdServer server;
    protected Activity activity;
    protected VideoAdControlSdk sdk;
    /**
     * Synchronized because SDK callbacks may add entries from other threads while the test thread
     * reads the list.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    protected final VideoAggregationEventListener host = new VideoAggregationEventListener() {
        @Override
        public void onRequestSuccess() {
            events.add("request");
        }

        @Override
        public void onVideoReady() {
            events.add("ready");
        }

        @Override
        public void onPlayFailed() {
            events.add("playFailed");
        }

        @Override
        public void onAdClose(Activity pActivity, String ourBlockId, boolean reward) {
            events.add("close " + ourBlockId + " " + reward);
        }
    };

    @Before
    public void setUpHost() throws Exception {
        Sdcard.mount();
        // The SDK reads its hosts from static fields, so each test points them at its own server
        // before any SDK object is made.
        server = new AdServer(0, AdServer.DEFAULT_DATA);
        AdxConfig.HOST = AdxConfig.STAT_HOST = server.getHost();
        NordeZoConfiguration.HOST = NordeZoConfiguration.POST_HOST = server.getHost();
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions let the SDK write its cache to the card mounted above.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        setNetwork(true);
        resetSingletons();
        // commit, not apply, so the preferences are empty before the test starts; with
        // resetSingletons, no config survives from an earlier test.
        PrefUtil.getInstance(app, "ValretixAds").edit().clear().commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownHost() {
        // let requests in flight finish inside this test, before and after the host's onDestroy
        settle();
        // Tests that destroy the SDK themselves set sdk to null, so onDestroy runs once.
        if (sdk != null) {
            sdk.onDestroy();
        }
        settle();
        // Stopped last, so requests made during onDestroy still reach it.
        server.stop();
    }

    private static void settle() {
        // Six rounds of idle and a 50 ms sleep, about 300 ms, let background work post results
        // that the next idle runs.
        for (int i = 0; i < 6; i++) {
            idle();
            sleep(50);
        }
    }

    /** The SDK's singletons outlive a test. */
    public static void resetSingletons() throws ReflectiveOperationException {
        // Each of the three classes keeps its instance in a static sInstance field, set to null
        // here through reflection.
        for (Class<?> c : new Class<?>[]{BlockConfigManager.class, AdPlatformFactory.class, AdxAdVideoSDK.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        // Gives the ConnectivityManager a Wi-Fi active network, connected or disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    protected VideoAdControlSdk start(String appKey) {
        // Init outcomes go to events as initFinished or initFailed; init then starts with the host
        // listener.
        sdk = VideoAdControlSdk.getInstance(activity, appKey, new VideoNordeZoInitListener() {
            @Override
            public void onInitFinished() {
                events.add("initFinished");
            }

            @Override
            public void onInitFailed() {
                events.add("initFailed");
            }
        });
        sdk.init(activity, host);
        return sdk;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most about 10 s. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            sleep(20);
        }
        // A last idle before the assertion, so a timeout fails the test instead of returning
        // quietly.
        idle();
        assertTrue(condition.getAsBoolean());
    }

    protected static boolean ready(String platform) {
        return AdPlatformFactory.getInstance().getCacheReady(platform);
    }

    /** The event types of the reports the server received, in order. */
    protected List<String> reports() {
        List<String> types = new ArrayList<>();
        for (AdServer.Received r : server.received("/adx/v1/reportAdx")) {
            // Takes the first eventType value of each reportAdx body, or ? when there is none, so
            // the list keeps one entry per report.
            Matcher m = Pattern.compile("\"eventType\":\"(\\d+)\"").matcher(r.body);
            types.add(m.find() ? m.group(1) : "?");
        }
        return types;
    }

    protected boolean reported(String... types) {
        List<String> got = reports();
        // Each given type must appear at least once; order and repeats are not checked.
        for (String t : types) {
            if (!got.contains(t)) {
                return false;
            }
        }
        return true;
    }
}
