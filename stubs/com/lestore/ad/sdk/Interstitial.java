/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk): only the members this project calls; see README. */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.InterstitialListener;

/** Building one requests and shows an interstitial at once: shown, then dismissed. */
public class Interstitial {
    public Interstitial(Activity activity, final String blockId, final InterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialShowSuccess(blockId);
            listener.onInterstitialDismiss();
        });
    }
}
