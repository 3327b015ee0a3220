/* Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads): only the members this project calls, partly reached by reflection; see README. */
package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * An interstitial with an ad in stock: requestYumiInterstitial answers onInterstitialPrepared;
 * showInterstitial answers onInterstitialExposure, then onInterstitialClosed. In auto mode (third
 * constructor argument true) it prepares the next ad after a close, since the adapter requests only
 * once. Reached by reflection: ctor (Activity, String, boolean) and the declared methods
 * setInterstitialEventListener(IYumiInterstititalListener), requestYumiInterstitial(),
 * showInterstitial(boolean), onDestory().
 */
public class YumiInterstitial {
    private final boolean autoMode;
    private IYumiInterstititalListener listener;
    private boolean ready;
    private boolean destroyed;

    public YumiInterstitial(Activity activity, String slotId, boolean autoMode) {
        this.autoMode = autoMode;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            ready = true;
            if (listener != null) listener.onInterstitialPrepared();
        });
    }

    public void showInterstitial(boolean delayed) {
        if (!ready || destroyed) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onInterstitialExposure();
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialClosed();
            if (autoMode) requestYumiInterstitial();
        });
    }

    public void onDestory() {
        destroyed = true;
        ready = false;
    }
}
