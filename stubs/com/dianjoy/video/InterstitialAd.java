/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Each loadAd stocks one interstitial; a show uses it up. */
public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String appId, String blockId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdReady();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        final boolean had = ready;
        ready = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!had) {
                listener.onAdFailed("no ad loaded");
                return;
            }
            listener.onAdPresent();
            listener.onAdDismissed();
        });
    }
}
