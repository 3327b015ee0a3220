/*
 * Sets up a host for the splash tests and reads their results: each test gets a mounted sdcard, a
 * fresh ad server that both SDK hosts point at, cleared preferences, an initialised ReportHelper
 * and an activity whose content holds the splash container. The listener turns each callback into
 * a short string in calls, while reports, report and hasReport parse the bodies the server
 * received on the ADX report path.
 */
package com.talvetro.ad.splash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import device.Sdcard;

/** Shared set-up of the splash tests: the ad server, a host activity and a recording listener. */
public abstract class SplashTestBase {

    protected AdServer server;
    protected Activity activity;
    /** The splash container: a RelativeLayout attached to a parent, as the SDK expects. */
    protected RelativeLayout container;
    /**
     * A copy-on-write list, so entries can be added and read from different threads without
     * locking.
     */
    protected final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Each callback appends a fixed word; a failure keeps its message, and a skip drops its used
     * time.
     */
    protected final SplashAdListener listener = new SplashAdListener() {
        public void onAdPresent() {
            calls.add("present");
        }

        public void onAdClicked() {
            calls.add("clicked");
        }

        public void onAdSkip(long usedMillis) {
            calls.add("skip");
        }

        public void onAdDismissed() {
            calls.add("dismissed");
        }

        public void onAdFailure(String message) {
            calls.add("failure " + message);
        }
    };

    @Before
    public void startHost() throws Exception {
        Sdcard.mount();
        server = new AdServer(0, AdServer.DEFAULT_DATA);
        AdxConfig.HOST = server.getHost();
        AdxConfig.STAT_HOST = server.getHost();
        // Clearing the stored preferences keeps cached config and block ids from an earlier test
        // out of this one.
        PrefUtil.getInstance(RuntimeEnvironment.getApplication(), "ValretixAds").edit().clear().commit();
        ReportHelper.getInstance().init(RuntimeEnvironment.getApplication(), "demo-adx");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The container is put inside a FrameLayout set as the content view, so it has a parent
        // that tests can click and is attached to the activity's window.
        FrameLayout parent = new FrameLayout(activity);
        container = new RelativeLayout(activity);
        parent.addView(container);
        activity.setContentView(parent);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    protected static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        // Up to 250 rounds of sleeping 20 ms then idling the main looper, about five seconds;
        // sleeping first gives background work time to post its results before they are run.
        for (int i = 0; i < 250 && !pCondition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pCondition.getAsBoolean());
    }

    /** The report bodies received so far. */
    protected List<JSONObject> reports() {
        List<JSONObject> reports = new ArrayList<>();
        for (AdServer.Received received : server.received("/adx/v1/reportAdx")) {
            try {
                // A body that is not JSON becomes an AssertionError, which fails the test and
                // spares callers a checked exception.
                reports.add(new JSONObject(received.body));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return reports;
    }

    /** The report of that event type, or null. */
    protected JSONObject report(String pEventType) {
        // Returns the first matching report in the order the server received them.
        for (JSONObject report : reports()) {
            if (pEventType.equals(report.optString("eventType"))) {
                return report;
            }
        }
        return null;
    }

    protected boolean hasReport(String pEventType) {
        return report(pEventType) != null;
    }
}
