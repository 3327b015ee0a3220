/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Init asks the SDK's server, so without a network it completes with an empty response. After a
 * successful init a video is always buffered (the SDK refills it by itself after a play).
 */
public final class DianViewVideo {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean sInitialised;

    private DianViewVideo() {
    }

    public static void init(Activity activity, String appId, final DianViewListener listener) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        MAIN.post(() -> {
            sInitialised |= online;
            if (listener != null) {
                listener.onComplete(new VideoCommon(online ? "{\"status\":1}" : ""));
            }
        });
    }

    public static boolean canShowBuffer(Activity activity, String blockId) {
        return sInitialised;
    }

    public static void playBuffer(Activity activity, String blockId, ScreenOrientationTpye orientation,
                                  final DianViewVideoPlayListener listener) {
        MAIN.post(() -> {
            if (!sInitialised) {
                listener.onVideoPlayFail();
                return;
            }
            listener.onVideoPlaySuccess();
            listener.onVideoPlayAwardSuccess();
            listener.onVideoPlayClose();
        });
    }
}
