/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Each loadAd stocks one interstitial (announced with onAdPlay); a show uses it up. */
public class PrebidsInterstitialView {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PrebidsAdListener listener;
    private boolean loaded;

    public PrebidsInterstitialView(Activity activity, String blockId) {
    }

    public void setAdListener(PrebidsAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdPlay();
            }
        });
    }

    public void showInterstitial() {
        final boolean had = loaded;
        loaded = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!had) {
                listener.onNoAd();
                return;
            }
            listener.onAdExposured();
            listener.onAdClosed();
        });
    }
}
