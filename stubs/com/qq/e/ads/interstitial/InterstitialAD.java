/* Stand-in for the GDT (Tencent Guangdiantong) SDK (com.qq.e): only the members this project calls, partly reached by reflection; see README. */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * An interstitial with an ad in stock: loadAD answers onADReceive; show answers onADOpened and
 * onADExposure, then onADClosed. Reached by reflection: ctor (Activity, String, String) and the
 * declared methods setADListener(InterstitialADListener), loadAD(), show(Activity).
 */
public class InterstitialAD {
    private InterstitialADListener listener;
    private boolean ready;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onADReceive();
        });
    }

    public void show(Activity activity) {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
        main.post(() -> {
            if (listener != null) listener.onADClosed();
        });
    }
}
