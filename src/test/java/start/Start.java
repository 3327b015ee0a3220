/*
 * Runs the LeDouAD activity under Robolectric against a local AdServer, calling its public methods
 * from the lines of a calls file and letting the app's work finish after each one. run points the
 * config hosts and the ad classes' media URLs at the server, grants permissions, mounts storage
 * and marks the network connected; then, for each line, call invokes the method and settle steps
 * the main looper in real time. settle acts for the device and the user: it launches started
 * activities, prints toasts, plays videos for the durations read from their MP4 files, and closes
 * end pages. The fields keep progress across settle calls, so each toast, video and page is
 * handled once.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.VideoView;

import com.inmobi.ads.InMobiNative;
import com.lib.ledouad.LeDouAD;
import com.qq.e.ads.nativ.NativeAD;
import com.talvetro.ad.adx.video.view.AdxAdWebViewJavaScriptInterface;
import com.talvetro.ad.business.AdxConfig;
import com.unity3d.player.UnityPlayer;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import adserver.AdServer;
import device.Sdcard;

/**
 * The start: runs LeDouAD in its host (Robolectric) as its users run it, with Unity's part played
 * by a file of calls. See README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Set in run before the first settle; seen() counts its received requests.
     */
    private AdServer server;
    /**
     * Last value of seen(); a different value on a later round means new traffic.
     */
    private int seen;
    /** When the main looper's clock was last brought up to the time that has passed. */
    private long clock = System.currentTimeMillis();
    /**
     * Number of shown toasts already printed; only later ones get printed.
     */
    private int toasts;
    /**
     * Activities built from started intents; every settle round scans their views.
     */
    private final List<Activity> launched = new ArrayList<>();
    /** The videos played and the end pages closed so far, and the videos still playing. */
    private final Set<Object> handled = new HashSet<>();
    /**
     * Videos whose completion is still pending; while any remain, settle can't go quiet.
     */
    private final Set<VideoView> playing = new HashSet<>();

    @Test
    public void run() throws Exception {
        // The system property calls, or the relative default path start/calls.txt.
        String calls = System.getProperty("calls", "start/calls.txt");
        // Port 0 picks a free port; the data property can give the server another data folder.
        server = new AdServer(0, System.getProperty("data", AdServer.DEFAULT_DATA));
        try {
            // The chained assignment gives both hosts the same server URL.
            AdxConfig.HOST = AdxConfig.STAT_HOST = server.getHost();
            NordeZoConfiguration.HOST = NordeZoConfiguration.POST_HOST = server.getHost();
            // the ad-network stand-ins' media, at the ad server
            InMobiNative.imageUrl = server.getHost() + "files/ad.png";
            InMobiNative.iconUrl = server.getHost() + "files/icon.png";
            InMobiNative.landingUrl = server.getHost() + "landing";
            NativeAD.iconUrl = server.getHost() + "files/0/ys_icon/icon.png";
            NativeAD.imgUrl = server.getHost() + "files/0/ys_image/ad.png";
            System.out.println("[start] ad server at " + server.getHost() + ", calls from " + calls);

            // The device's part: runtime permissions granted, external storage mounted.
            Application application = RuntimeEnvironment.getApplication();
            // Grants every permission the app's manifest requests, so runtime permission checks
            // pass.
            shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Sdcard.mount();
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network as the active one.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // A static list that would still hold messages from an earlier run in the same JVM, so
            // it is emptied before this run counts them.
            UnityPlayer.messages.clear();

            LeDouAD activity = Robolectric.buildActivity(LeDouAD.class).setup().get();
            // Lets startup work finish before the first call.
            settle(activity);
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                // A line counts as a comment only when # is its first character.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Split on runs of whitespace: the first word is the method name and the rest are
                // its arguments, so name 3 true calls a public two-parameter name with 3 and true.
                List<String> parts = Arrays.asList(line.trim().split("\\s+"));
                System.out.println("[unity] " + line.trim());
                Object result = call(activity, parts.get(0), parts.subList(1, parts.size()).toArray(new String[0]));
                if (result != null) {
                    System.out.println("[unity]   returned " + result);
                }
                // Settles after every call, so the next call sees its effects.
                settle(activity);
            }
        } finally {
            // Stopped even when a call throws.
            server.stop();
        }
    }

    /**
     * Calls the activity's public method of that name and argument count, each argument converted
     * to its parameter's type, as Unity does.
     */
    private static Object call(Activity pActivity, String pName, String[] pArgs) throws Exception {
        // getMethods lists public methods, inherited ones included; the first with the right name
        // and count is used, and if overloads share a count, which one comes first isn't
        // specified.
        for (Method method : pActivity.getClass().getMethods()) {
            if (method.getName().equals(pName) && method.getParameterCount() == pArgs.length) {
                Object[] args = new Object[pArgs.length];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only int, long, float, double and boolean are converted; any other parameter
                    // gets the string itself. Boolean.valueOf gives true only for true in any
                    // letter case, and bad number text throws NumberFormatException.
                    args[i] = type == int.class ? Integer.valueOf(pArgs[i]) : type == long.class ? Long.valueOf(pArgs[i])
                            : type == float.class ? Float.valueOf(pArgs[i]) : type == double.class ? Double.valueOf(pArgs[i])
                            : type == boolean.class ? Boolean.valueOf(pArgs[i]) : pArgs[i];
                }
                return method.invoke(pActivity, args);
            }
        }
        throw new NoSuchMethodException(pName + " with " + pArgs.length + " arguments");
    }

    /**
     * Lets the time pass on the main looper and the background work settle, launches the
     * activities the program started, plays their videos and shows the toasts (the device's part),
     * and closes the end pages that show (the user's part). Quiet means nothing new, no video
     * playing and nothing due on the main looper within the next three seconds.
     */
    private void settle(Activity pActivity) throws Exception {
        // Quiet rounds in a row; six end the loop.
        int quiet = 0;
        // At most 600 rounds with a 50 ms sleep each, about 30 s, even if it never goes quiet.
        for (int round = 0; round < 600 && quiet < 6; round++) {
            long now = System.currentTimeMillis();
            // Moves the looper clock by the real time since the last step and runs what falls due,
            // so delays the app posts take real time; if 120 ms passed, tasks due within those 120
            // ms run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            // At most one started intent per round, the application's first and then the
            // activity's.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(pActivity).getNextStartedActivity();
            }
            // A change in the count of Unity messages and server requests marks the round busy.
            boolean changed = seen() != seen;
            seen = seen();
            if (started != null) {
                launch(started);
                changed = true;
            }
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // Starts from the number printed so far, so each toast prints once across all settle
            // calls.
            for (; toasts < shown.size(); toasts++) {
                System.out.println("[screen] toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            for (Activity activity : launched) {
                // Any video started or page closed marks the round busy.
                changed |= play(activity.getWindow().getDecorView());
            }
            // 0 is taken as nothing scheduled.
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            // Due means the next task comes within 3 s of the looper's current uptime.
            boolean due = next != 0 && next - SystemClock.uptimeMillis() < 3000;
            // Any change, due task or playing video resets the count, so only six idle rounds in a
            // row, about 300 ms, end the loop.
            quiet = changed || due || !playing.isEmpty() ? 0 : quiet + 1;
            // A real sleep, giving background threads time to run.
            Thread.sleep(50);
        }
    }

    /**
     * The device plays each video shown, for its file's duration; the user closes each end page
     * shown, through the page's own close. Whether anything was done.
     */
    private boolean play(View pView) throws IOException {
        // Only a VideoView with a prepared listener set, and only once, since handled.add returns
        // false for one already seen.
        if (pView instanceof VideoView && shadowOf((VideoView) pView).getOnPreparedListener() != null && handled.add(pView)) {
            VideoView video = (VideoView) pView;
            ShadowVideoView shadow = shadowOf(video);
            // The duration comes from the file's mvhd box; a file that isn't MP4 gets 0 ms.
            int[] described = describeMp4(new File(shadow.getVideoPath()));
            shadow.setDuration(described == null ? 0 : described[2]);
            System.out.println("[device] plays " + shadow.getVideoPath() + " for " + video.getDuration() + " ms");
            playing.add(video);
            // The prepared callback gets null for its MediaPlayer.
            shadow.getOnPreparedListener().onPrepared(null);
            // Completion is posted on the main looper after the duration; with a 5000 ms video and
            // the looper clock 200 ms behind real time, the delay is 5200 ms, due 5000 ms from now
            // once settle catches the clock up.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // Removing it lets settle go quiet again.
                playing.remove(video);
                if (shadow.getOnCompletionListener() != null) {
                    shadow.getOnCompletionListener().onCompletion(null);
                }
            }, video.getDuration() + System.currentTimeMillis() - clock); // from now, not from the clock's last step
            return true;
        }
        // A shown WebView that has loaded a URL, and the JavaScript interface it registered under
        // ValretixNativeObject.
        if (pView instanceof WebView && pView.isShown() && shadowOf((WebView) pView).getLastLoadedUrl() != null) {
            Object page = shadowOf((WebView) pView).getJavascriptInterface("ValretixNativeObject");
            // Each page object is closed once.
            if (page instanceof AdxAdWebViewJavaScriptInterface && handled.add(page)) {
                System.out.println("[user] closes the end page " + shadowOf((WebView) pView).getLastLoadedUrl());
                ((AdxAdWebViewJavaScriptInterface) page).onAdClose();
                return true;
            }
        }
        boolean done = false;
        // Depth-first through the children; true if any descendant was handled.
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            done |= play(((ViewGroup) pView).getChildAt(i));
        }
        return done;
    }

    /**
     * The device's media framework: the size and duration of every MP4 file on the external
     * storage, for MediaMetadataRetriever.
     */
    private static void describeVideos() throws IOException {
        // Walks the whole external storage tree and reads each regular file fully; files that
        // aren't MP4 are skipped. Called on each launch, so files stored since the last launch are
        // included.
        try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                int[] described = describeMp4(file.toFile());
                if (described != null) {
                    // Width, height and duration are registered as strings under the file's path.
                    ShadowMediaMetadataRetriever.addMetadata(file.toString(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(described[0]));
                    ShadowMediaMetadataRetriever.addMetadata(file.toString(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(described[1]));
                    ShadowMediaMetadataRetriever.addMetadata(file.toString(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(described[2]));
                }
            }
        }
    }

    /** {width, height, duration in ms} from an MP4 file's movie and track headers; null for another file. */
    private static int[] describeMp4(File pFile) throws IOException {
        // ByteBuffer reads big-endian by default, as MP4 box fields are stored.
        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(pFile.toPath()));
        // A file shorter than 8 bytes, or with another box type at bytes 4 to 7, gives null.
        if (data.limit() < 8 || data.getInt(4) != 0x66747970) { // "ftyp"
            return null;
        }
        // Values whose box isn't found stay 0.
        int[] described = new int[3];
        walkBoxes(data, 0, data.limit(), described);
        return described;
    }

    private static void walkBoxes(ByteBuffer pData, int pFrom, int pTo, int[] pDescribed) {
        // Each box starts with a 4-byte size covering the whole box, then a 4-byte type.
        for (int at = pFrom; at + 8 <= pTo; ) {
            int size = pData.getInt(at);
            String type = new String(pData.array(), at + 4, 4, StandardCharsets.US_ASCII);
            // A size under 8, which includes the 0 and 1 that MP4 uses for to-the-end and 64-bit
            // sizes, or a box running past the range, stops the walk at this level.
            if (size < 8 || at + size > pTo) {
                return;
            }
            // moov and trak only hold other boxes, so the walk goes into their contents past the
            // 8-byte header.
            if (type.equals("moov") || type.equals("trak")) {
                walkBoxes(pData, at + 8, at + size, pDescribed);
            } else if (type.equals("mvhd")) {
                // Version byte 1 means 64-bit times, which puts timescale at offset 28 and
                // duration at 32; version 0 has them at 20 and 24.
                boolean wide = pData.get(at + 8) == 1;
                long timescale = pData.getInt(at + (wide ? 28 : 20));
                // The 32-bit duration is read unsigned.
                long duration = wide ? pData.getLong(at + 32) : pData.getInt(at + 24) & 0xffffffffL;
                // Timescale 600 and duration 9000 give 9000 * 1000 / 600 = 15000 ms.
                pDescribed[2] = (int) (duration * 1000 / timescale);
            } else if (type.equals("tkhd") && pData.getInt(at + size - 8) != 0) {
                // The unsigned shift keeps the integer part: 0x02800000 gives 640.
                pDescribed[0] = pData.getInt(at + size - 8) >>> 16;
                pDescribed[1] = pData.getInt(at + size - 4) >>> 16;
            }
            // On to the next box at the same level.
            at += size;
        }
    }

    private void launch(Intent pIntent) throws IOException {
        System.out.println("[host] starts " + pIntent);
        try {
            // Only intents that name a component class can launch anything.
            Class<?> target = pIntent.getComponent() == null ? null : Class.forName(pIntent.getComponent().getClassName());
            if (target != null && Activity.class.isAssignableFrom(target)) {
                // Metadata is registered before the activity is built, so files already on storage
                // are described when it starts.
                describeVideos();
                // Built with the intent and taken through setup, then scanned by each settle
                // round.
                launched.add(Robolectric.buildActivity(target.asSubclass(Activity.class), pIntent).setup().get());
            }
        } catch (ClassNotFoundException e) {
            // A class that can't be loaded is only printed.
            System.out.println("[host] no such activity: " + e.getMessage());
        }
    }

    /** What reached Unity and the ad server so far; both print it themselves. */
    private int seen() {
        // The sum changes whenever either side gets something new, and settle treats that as
        // activity.
        return UnityPlayer.messages.size() + server.received().size();
    }
}
