/* Stand-in for the Meizu advertise SDK (com.meizu.advertise.api): only the members this project calls; see README. */
package com.meizu.advertise.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** An interstitial with an ad in stock: the constructor starts the load and answers onLoadFinished; show answers onExposure, then onClose. */
public class Interstitial {
    private final ClosableAdListener listener;
    private boolean ready;

    public Interstitial(Activity activity, String blockId, ClosableAdListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.onLoadFinished();
        });
    }

    public void show() {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onExposure();
        });
        main.post(() -> {
            if (listener != null) listener.onClose();
        });
    }
}
