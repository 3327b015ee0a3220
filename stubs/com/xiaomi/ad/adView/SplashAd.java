/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.xiaomi.ad.SplashAdListener;

/** A splash with an ad in stock: requestAd answers onAdPresent, then onAdDismissed. */
public class SplashAd {
    private final SplashAdListener listener;

    public SplashAd(Context context, ViewGroup container, int defaultImageResId, SplashAdListener listener) {
        this.listener = listener;
    }

    public void requestAd(String positionId) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onAdPresent();
        });
        main.post(() -> {
            if (listener != null) listener.onAdDismissed();
        });
    }
}
