/* Stand-in for the Uniplay ad SDK (com.uniplay.adsdk): only the members this project calls; see README. */
package com.uniplay.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Each loadInterstitialAd stocks one interstitial; a show uses it up. */
public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, String appId) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading makes no request and never fails, unlike the Uniplay SDK, which fetches ads over the
     * network.
     */
    public void loadInterstitialAd() {
        main.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onInterstitialAdReady();
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void showInterstitialAd(Activity activity) {
        final boolean had = ready;
        ready = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!had) {
                listener.onInterstitialAdFailed("no ad loaded");
                return;
            }
            listener.onInterstitialAdShow();
            listener.onInterstitialAdClose();
        });
    }
}
