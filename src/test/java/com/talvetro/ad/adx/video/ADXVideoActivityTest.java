/*
 * Plays an ADX bid from the demo-adx config through ADXVideoActivity. show starts the SDK, waits
 * for the first ADX video, lets a Consumer edit the bid in the launch intent and returns that
 * intent; startPlayer then gives the downloaded file video metadata, builds the activity and
 * checks its VideoView path and portrait orientation. Tests drive the VideoView's prepared and
 * completion listeners, press buttons by their android ids, and await report types and track hits
 * on the server.
 */
package com.talvetro.ad.adx.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nordezo.videoAdControlDemo.BlockConfigManager;
import com.nordezo.videoAdControlDemo.VideoTestBase;
import com.talvetro.ad.adx.video.view.AdxAdWebViewJavaScriptInterface;
import com.talvetro.ad.business.parser.AdInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.Consumer;

public class ADXVideoActivityTest extends VideoTestBase {

    /** From the bid config to ADXVideoActivity playing the downloaded file. */
    private ADXVideoActivity startPlayer() {
        return startPlayer(bid -> { });
    }

    /** The same, with the bid changed as another DSP would send it. */
    private ADXVideoActivity startPlayer(Consumer<AdInfo> pBid) {
        Intent intent = show(pBid);
        String path = ADXVideoConfig.AD_VIDEO_ROOT_PATH + File.separator + "ad.mp4";
        // The video must already be downloaded to ad.mp4 under AD_VIDEO_ROOT_PATH before the
        // player is built.
        assertTrue(new File(path).length() > 0);
        // Width and height metadata are registered for the file, 64 by 112, taller than wide; the
        // portrait check below runs with them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "112");
        // setup takes the activity through create, start and resume.
        ADXVideoActivity player = Robolectric.buildActivity(ADXVideoActivity.class, intent).setup().get();
        idle();
        assertEquals(path, shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoPath());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        return player;
    }

    /** From the bid config to the SDK's intent for ADXVideoActivity, the bid changed by pBid. */
    private Intent show(Consumer<AdInfo> pBid) {
        start("demo-adx");
        // Waits for the config's first ADX video to reach status code 2 before asking about the
        // cache.
        await(() -> BlockConfigManager.getInstance().getAdxAdVideos() != null
                && BlockConfigManager.getInstance().getAdxAdVideos().get(0).getStatusCode() == 2);
        // Counted, so a second config request fails the test.
        assertEquals(1, Collections.frequency(events, "request"));
        assertTrue(sdk.getCacheReady(activity, "vb1"));
        sdk.show(activity, "vb1");
        // show starts ADXVideoActivity only as an intent here; the test builds the activity from
        // it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADXVideoActivity.class.getName(), intent.getComponent().getClassName());
        // pBid edits the AdInfo held in the intent's extra before any player reads it.
        pBid.accept(intent.getParcelableExtra(ADXVideoActivity.EXTRA_DATA));
        return intent;
    }

    @Test
    public void bidPlaysRewardsAndClosesFromTheLandingPage() {
        ADXVideoActivity player = startPlayer();
        // the landing page's WebView comes 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
        // With a 1000 ms duration, the prepared callback alone must bring reports 14, 05 and 08,
        // before completion.
        video.setDuration(1000);
        video.getOnPreparedListener().onPrepared(null);
        await(() -> reported("14", "05", "08"));
        video.getOnCompletionListener().onCompletion(null);
        idle();

        WebView page = find(player.getWindow().getDecorView(), WebView.class);
        // After completion the default end page ending in /end/index.html is loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/end/index.html"));
        ((AdxAdWebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("ValretixNativeObject")).onAdClose();
        // The close is sent through the ValretixNativeObject JavaScript interface, as page script
        // would call it.
        await(() -> events.contains("close vb1 true"));
        assertTrue(player.isFinishing());
        // Each track path must be hit exactly once.
        await(() -> reported("07") && server.received("/track/close").size() == 1
                && server.received("/track/show").size() == 1 && server.received("/track/end").size() == 1);
    }

    @Test
    public void hiddenProgressBarStillRewards() {
        ADXVideoActivity player = startPlayer(bid -> bid.setProgressBtn(false));
        // No progress view is built when the bid hides it.
        assertNull(player.findViewById(android.R.id.progress));
        ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
        video.setDuration(1000);
        video.getOnPreparedListener().onPrepared(null);
        await(() -> reported("14", "05", "08"));
    }

    @Test
    public void rewardsWhenResumedJustBeforeTheRewardPoint() {
        ADXVideoActivity player = startPlayer();
        VideoView view = find(player.getWindow().getDecorView(), VideoView.class);
        shadowOf(view).setDuration(1000);
        // the user leaves the app at 76 % of the video, and comes back
        view.seekTo(760);
        // Paused and resumed through the instrumentation with no prepared or completion callback;
        // the reward reports must still come.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(player);
        await(() -> reported("14", "05", "08"));
    }

    @Test
    public void unreadableVideoFailsOnceWithoutPlaying() {
        // no metadata for the cached file: the device cannot read it
        ADXVideoActivity player = Robolectric.buildActivity(ADXVideoActivity.class, show(bid -> { })).setup().get();
        idle();
        assertTrue(player.isFinishing());
        // No video path was set, so playback never began, and playFailed is heard exactly once.
        assertNull(shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoPath());
        assertEquals(1, Collections.frequency(events, "playFailed"));
    }

    @Test
    public void closeDuringTheVideoShowsThePlainLandingPageAndItsCloseEndsTheAd() {
        String page = "https://dsp.example/landing.html";
        ADXVideoActivity player = startPlayer(bid -> bid.setHtmlUrl(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        ((View) video.getParent()).findViewById(android.R.id.closeButton).performClick();
        // The video's own close button, in the VideoView's parent; the landing page has its own
        // one, clicked later from the activity.
        idle();
        assertEquals(page, shadowOf(find(player.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        // The first close swaps the video for the bid's htmlUrl page without finishing the player.
        assertFalse(player.isFinishing());
        // the landing page's own close button
        player.findViewById(android.R.id.closeButton).performClick();
        await(() -> events.contains("close vb1 false"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void httpsEndPageIsLoadedAsAPage() {
        String page = "https://dsp.example/landing.html";
        ADXVideoActivity player = startPlayer(bid -> bid.setHtmlUrl(page));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
        video.setDuration(1000);
        video.getOnPreparedListener().onPrepared(null);
        video.getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(page, shadowOf(find(player.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void rewardsAfterComingBackFromTheInAppBrowser() throws InterruptedException {
        ADXVideoActivity player = startPlayer(bid -> bid.setJumpType(AdInfo.JUMP_TYPE_DIY_BROWSER));
        // the in-app browser comes 2 s after start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowVideoView video = shadowOf(find(player.getWindow().getDecorView(), VideoView.class));
        video.setDuration(1000);
        video.getOnPreparedListener().onPrepared(null);
        // button1 opens the in-app browser just after prepared; the wait that follows is a real 2
        // s sleep, not looper time.
        player.findViewById(android.R.id.button1).performClick();
        // the user reads the in-app page, then comes back with its back button
        Thread.sleep(2000);
        player.findViewById(android.R.id.button3).performClick();
        await(() -> reported("14", "05", "08"));
    }

    @Test
    public void downloadButtonOpensTheBrowser() {
        ADXVideoActivity player = startPlayer();
        // With the default jump type, button1 sends an ACTION_VIEW intent to the server's landing
        // path and closes without reward.
        player.findViewById(android.R.id.button1).performClick();
        idle();
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getHost() + "landing", browser.getDataString());
        await(() -> events.contains("close vb1 false"));
        assertTrue(player.isFinishing());
        // Click reports 10 and 06, and one /track/click hit.
        await(() -> reported("10", "06") && server.received("/track/click").size() == 1);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search from root, the root included, returning the first view of the type or
        // null.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
