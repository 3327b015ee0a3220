/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad.adView;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * An interstitial with an ad in stock: requestAd answers onAdLoaded; showAd answers
 * onAdEvent(shown), then onAdEvent(closed).
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context, Activity activity) {
    }

    public void requestAd(String positionId, AdListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onAdEvent(new AdEvent(AdEvent.TYPE_VIEW));
        });
        main.post(() -> {
            if (listener != null) listener.onAdEvent(new AdEvent(AdEvent.TYPE_CLOSE));
        });
    }
}
