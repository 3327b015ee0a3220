/* Stand-in for the Chartboost SDK (com.chartboost.sdk): only the members this project calls; see README. */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Each cacheRewardedVideo stocks one ad for that location; a show uses it up. */
public final class Chartboost {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> CACHED = ConcurrentHashMap.newKeySet();
    private static final Set<String> CACHED_INTERSTITIALS = ConcurrentHashMap.newKeySet();
    private static ChartboostDelegate sDelegate;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        MAIN.post(() -> {
            if (sDelegate != null) {
                sDelegate.didInitialize();
            }
        });
    }

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void cacheRewardedVideo(final String location) {
        MAIN.post(() -> {
            CACHED.add(location);
            if (sDelegate != null) {
                sDelegate.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return CACHED.contains(location);
    }

    public static void showRewardedVideo(final String location) {
        if (!CACHED.remove(location)) {
            return;
        }
        MAIN.post(() -> {
            ChartboostDelegate d = sDelegate;
            if (d == null || !d.shouldDisplayRewardedVideo(location)) {
                return;
            }
            d.didDisplayRewardedVideo(location);
            // The reward is fixed at 1 here, whereas Chartboost passes the amount set up for the
            // app.
            d.didCompleteRewardedVideo(location, 1);
            d.didDismissRewardedVideo(location);
        });
    }

    /** Stocks one interstitial for that location; a show uses it up. */
    public static void cacheInterstitial(final String location) {
        MAIN.post(() -> {
            CACHED_INTERSTITIALS.add(location);
            if (sDelegate != null) {
                sDelegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return CACHED_INTERSTITIALS.contains(location);
    }

    public static void showInterstitial(final String location) {
        if (!CACHED_INTERSTITIALS.remove(location)) {
            return;
        }
        MAIN.post(() -> {
            ChartboostDelegate d = sDelegate;
            if (d == null || !d.shouldDisplayInterstitial(location)) {
                return;
            }
            d.didDisplayInterstitial(location);
            d.didDismissInterstitial(location);
        });
    }
}
