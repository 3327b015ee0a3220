/*
 * Runs each third-party splash adapter (InMobi, Innotech, Xiaomi) through preload, a status check,
 * show and the listener calls that follow, then compares the reports the test server received for
 * that network. The activity, container, listener, server and recorded calls come from
 * SplashTestBase. waitFor polls until a condition holds. The main looper is idled, sometimes for
 * five seconds of simulated time, so posted and delayed callbacks run before the assertions.
 */
package com.talvetro.ad.splash.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.inmobi.ads.InMobiNative;
import com.talvetro.ad.splash.SplashTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each third-party splash adapter: preload, ready (status 2), show, with its reports. */
@RunWith(RobolectricTestRunner.class)
public class SplashPlatformTest extends SplashTestBase {

    /** The events reported for that network, sorted (reports are sent from several threads). */
    private List<String> events(String pDspId) {
        // Reports without a dspId give an empty string from optString, so they never match a
        // non-empty network name.
        List<String> events = new ArrayList<>();
        for (JSONObject report : reports()) {
            if (pDspId.equals(report.optString("dspId"))) {
                events.add(report.optString("eventType"));
            }
        }
        // The codes are two-digit strings, so the natural sort puts "03" before "14". A repeated
        // report would show up twice in the compared list.
        Collections.sort(events);
        return events;
    }

    @Test
    public void inmobiShowsTheDownloadedScreenshotAndForwardsClickAndDismissal() throws Exception {
        // The static image URL on InMobiNative points the adapter's screenshot download at the
        // test server, and must be set before preload.
        InMobiNative.imageUrl = server.getHost() + "files/ad.png";
        InmobiSplash splash = new InmobiSplash();
        splash.preload(activity, "inmobi-account", null, "1234", "sb1", listener);
        // Status 2 is expected straight after preload, before any waiting, while the screenshot
        // download may still be running.
        assertEquals(2, splash.getStatusCode("sb1"));
        splash.show(container, "1234", "sb1");

        // Show presents asynchronously, so the test polls for the "present" call before looking at
        // the container.
        waitFor(() -> calls.contains("present"));
        ImageView image = (ImageView) container.getChildAt(0);
        assertNotNull(image.getDrawable());
        image.performClick();
        // Idling five seconds of looper time after the click lets delayed callbacks run, so the
        // dismissal appears in the calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> hasReport("07"));
        assertEquals("[present, clicked, dismissed]", calls.toString());
        // InMobi yields six events against Innotech's five; the extra one is "06", which only this
        // test, the one that clicks, produces.
        assertEquals("[03, 04, 05, 06, 07, 14]", events(InmobiSplash.NAME).toString());
        assertEquals("6.1.1", report("14").getString("dspVersion"));
    }

    @Test
    public void inmobiShowsAScreenshotDownloadedBeforeShow() throws Exception {
        InMobiNative.imageUrl = server.getHost() + "files/ad.png";
        InmobiSplash splash = new InmobiSplash();
        splash.preload(activity, "inmobi-account", null, "1234", "sb1", listener);
        // Waiting for report "04" and then idling the main looper lets the download and its
        // main-thread callback finish before show is called.
        waitFor(() -> hasReport("04"));
        shadowOf(Looper.getMainLooper()).idle();
        splash.show(container, "1234", "sb1");

        // With no click and no idle after show, only "present" is expected, and synchronously.
        assertEquals("[present]", calls.toString());
        assertNotNull(((ImageView) container.getChildAt(0)).getDrawable());
    }

    @Test
    public void inmobiDownloadFailureIsNotFollowedByADismissal() throws Exception {
        // The test server has no such file and answers HTTP 404, which appears in the failure
        // message below.
        InMobiNative.imageUrl = server.getHost() + "files/missing.png";
        InmobiSplash splash = new InmobiSplash();
        splash.preload(activity, "inmobi-account", null, "1234", "sb1", listener);
        splash.show(container, "1234", "sb1");

        // After the first listener call, five seconds are idled so that any later dismissal would
        // be recorded; the single-entry list proves there is none.
        waitFor(() -> !calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[failure Inmobi download failed reason：HTTP 404]", calls.toString());
    }

    @Test
    public void innotechShowsThePrebidsSplashView() throws Exception {
        InnotechSplash splash = new InnotechSplash();
        splash.preload(activity, "innotech-key", null, "inno-block", "sb1", listener);
        assertEquals(2, splash.getStatusCode("sb1"));
        splash.show(container, "inno-block", "sb1");

        shadowOf(Looper.getMainLooper()).idle();
        // Waits for all five reports, because they reach the server from background threads after
        // the looper has run.
        waitFor(() -> reports().size() == 5);
        assertEquals("[present, dismissed]", calls.toString());
        assertEquals("[03, 04, 05, 07, 14]", events(InnotechSplash.NAME).toString());
        // The report carries the slot ID "sb1" given to preload, not the network's own block
        // "inno-block".
        assertEquals("sb1", report("05").getString("blockId"));
    }

    @Test
    public void innotechClosedAdIsNotDismissedAgainAfterFiveSeconds() throws Exception {
        InnotechSplash splash = new InnotechSplash();
        splash.preload(activity, "innotech-key", null, "inno-block", "sb1", listener);
        splash.show(container, "inno-block", "sb1");

        // Idling five seconds right after show still leaves only one "dismissed" in the calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[present, dismissed]", calls.toString());
    }

    @Test
    public void miShowsTheXiaomiSplashWithTheDefaultImage() throws Exception {
        MiSplash splash = new MiSplash();
        splash.preload(activity, "mi-app", null, "mi-splash-1", "sb1", listener);
        assertEquals(2, splash.getStatusCode("sb1"));
        // getIdentifier returns 0 when no drawable of that name exists, so this checks that the
        // app ships default_splash.
        assertNotEquals(0, activity.getResources().getIdentifier("default_splash", "drawable",
                activity.getPackageName()));
        splash.show(container, "mi-splash-1", "sb1");

        shadowOf(Looper.getMainLooper()).idle();
        // Four reports are expected here, as Xiaomi produces no "04".
        waitFor(() -> reports().size() == 4);
        assertEquals("[present, dismissed]", calls.toString());
        assertEquals("[03, 05, 07, 14]", events(MiSplash.NAME).toString());
    }
}
