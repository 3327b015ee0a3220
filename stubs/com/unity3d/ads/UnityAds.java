/* Stand-in for the Unity Ads SDK (com.unity3d.ads, not the engine's com.unity3d.player): only the members this project calls; see README. */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Initialize makes a video ready; the SDK keeps one in stock (it re-caches by itself after a show). */
public final class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String PLACEMENT = "default";
    private static IUnityAdsListener sListener;
    private static volatile boolean sReady;

    private UnityAds() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        MAIN.post(() -> {
            sReady = true;
            if (sListener != null) {
                sListener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    public static boolean isReady() {
        return sReady;
    }

    public static void show(Activity activity) {
        if (!sReady) {
            return;
        }
        MAIN.post(() -> {
            if (sListener != null) {
                sListener.onUnityAdsStart(PLACEMENT);
                sListener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }

    public enum FinishState {
        COMPLETED,
        SKIPPED
    }

    /** Only the type is used (the project prints it); the stand-in never reports an error. */
    public enum UnityAdsError {
    }
}
