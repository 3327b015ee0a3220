/* Stand-in for the Coolpad (Yulong) SSP SDK (com.yulong.sdk.ad.ssp_sdk): only the members this project calls; see README. */
package com.yulong.sdk.ad.ssp_sdk.normalAd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yulong.sdk.ad.ssp_sdk.listener.HjInsertAdListener;

/** An interstitial with an ad in stock: loadAd answers onAdReady, showAd answers onDisplayAd then onCloseAd. */
public class HjInsertAd {
    private HjInsertAdListener listener;
    private boolean ready;

    public HjInsertAd(Activity activity, String blockId) {
    }

    public void setHjInsertAdListener(HjInsertAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onAdReady();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onDisplayAd();
        });
        main.post(() -> {
            if (listener != null) listener.onCloseAd(0);
        });
    }

    public void clearAd() {
        ready = false;
    }
}
