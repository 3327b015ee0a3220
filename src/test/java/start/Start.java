package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lib.ledouad.LeDouAD;
import com.talvetro.ad.business.AdxConfig;
import com.unity3d.player.UnityPlayer;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import device.Sdcard;

/**
 * The start: runs LeDouAD in its host (Robolectric) as its users run it, with Unity's part played
 * by a file of calls. See README, "Start".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private AdServer server;
    private int seen;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "start/calls.txt");
        server = new AdServer(0, System.getProperty("data", AdServer.DEFAULT_DATA));
        try {
            AdxConfig.HOST = AdxConfig.STAT_HOST = server.getHost();
            NordeZoConfiguration.HOST = NordeZoConfiguration.POST_HOST = server.getHost();
            System.out.println("[start] ad server at " + server.getHost() + ", calls from " + calls);

            // The device's part: runtime permissions granted, external storage mounted.
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application).grantPermissions(application.getPackageManager().getPackageInfo(
                    application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            Sdcard.mount();
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            UnityPlayer.messages.clear();

            LeDouAD activity = Robolectric.buildActivity(LeDouAD.class).setup().get();
            settle(activity);
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                List<String> parts = Arrays.asList(line.trim().split("\\s+"));
                System.out.println("[unity] " + line.trim());
                Object result = call(activity, parts.get(0), parts.subList(1, parts.size()).toArray(new String[0]));
                if (result != null) {
                    System.out.println("[unity]   returned " + result);
                }
                settle(activity);
            }
        } finally {
            server.stop();
        }
    }

    /** Calls the activity's public method of that name and argument count, as Unity does. */
    private static Object call(Activity pActivity, String pName, String[] pArgs) throws Exception {
        for (Method method : pActivity.getClass().getMethods()) {
            if (method.getName().equals(pName) && method.getParameterCount() == pArgs.length) {
                return method.invoke(pActivity, (Object[]) pArgs);
            }
        }
        throw new NoSuchMethodException(pName + " with " + pArgs.length + " arguments");
    }

    /**
     * Lets the main looper and the background work settle, launches the activities the program
     * started (the device's part).
     */
    private void settle(Activity pActivity) throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 6; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(pActivity).getNextStartedActivity();
            }
            boolean changed = seen() != seen;
            seen = seen();
            if (started != null) {
                launch(started);
                changed = true;
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    private void launch(Intent pIntent) {
        System.out.println("[host] starts " + pIntent);
        try {
            Class<?> target = pIntent.getComponent() == null ? null : Class.forName(pIntent.getComponent().getClassName());
            if (target != null && Activity.class.isAssignableFrom(target)) {
                Robolectric.buildActivity(target.asSubclass(Activity.class), pIntent).setup();
            }
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no such activity: " + e.getMessage());
        }
    }

    /** What reached Unity and the ad server so far; both print it themselves. */
    private int seen() {
        return UnityPlayer.messages.size() + server.received().size();
    }
}
