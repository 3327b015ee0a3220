package com.valretix.interstitialaggregationad;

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

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.common.utils.PrefUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import device.Sdcard;

/**
 * Shared set-up of the interstitial and native tests: one ad-server stand-in on loopback, the
 * hosts pointed at it, storage and permissions granted, Wi-Fi on, preferences emptied.
 */
public final class AdTestSupport {

    private static AdServer sServer;

    private AdTestSupport() {
    }

    public static synchronized AdServer server() throws IOException {
        if (sServer == null) {
            sServer = new AdServer(0, AdServer.DEFAULT_DATA);
        }
        return sServer;
    }

    /** Prepares the device and returns a started activity. */
    public static Activity setUp() throws IOException {
        Sdcard.mount();
        String host = server().getHost();
        NordeZoConfiguration.HOST = host;
        NordeZoConfiguration.POST_HOST = host;
        AdxConfig.HOST = host;
        AdxConfig.STAT_HOST = host;
        server().clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        setNetwork(true);
        PrefUtil.getInstance(app, "ValretixAds").edit().clear().commit();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper and the background work until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        for (int i = 0; i < 400 && !pCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pCondition.getAsBoolean());
    }

    /** The requests the server got whose path starts with the prefix. */
    public static List<AdServer.Received> received(String pPathPrefix) {
        try {
            return server().received(pPathPrefix);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** "eventType/dspId/blockId" of every report the server got so far. */
    public static List<String> reports() throws Exception {
        List<String> events = new ArrayList<>();
        for (AdServer.Received received : server().received("/adx/v1/reportAdx")) {
            JSONObject report = new JSONObject(received.body);
            events.add(report.getString("eventType") + "/" + report.getString("dspId") + "/" + report.getString("blockId"));
        }
        return events;
    }

    /** Waits until the server got the report "eventType/dspId/blockId". */
    public static void waitForReport(String pReport) throws InterruptedException {
        waitFor(() -> {
            try {
                return reports().contains(pReport);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
