/* Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members this project calls; see README. */
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/** An interstitial with an ad in stock: preload answers onInterstitialLoadSuccess, show answers onInterstitialShowSuccess, then onInterstitialClosed. */
public class MVInterstitialHandler {
    private InterstitialListener listener;
    private boolean ready;

    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onInterstitialLoadSuccess();
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onInterstitialShowSuccess();
        });
        main.post(() -> {
            if (listener != null) listener.onInterstitialClosed();
        });
    }
}
