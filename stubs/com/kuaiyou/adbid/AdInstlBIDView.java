/* Stand-in for the AdView (Kuaiyou) SDK (com.kuaiyou): only the members this project calls, partly reached by reflection; see README. */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kuaiyou.interfaces.OnAdViewListener;

/**
 * An interstitial with an ad in stock. Setting the listener starts the request and answers
 * onAdRecieved; showInstl answers onAdDisplayed, then onAdClosedAd.
 * Reached by reflection: ctor (Context, String, boolean), setOnAdInstlListener(OnAdViewListener),
 * declared showInstl(Activity), removeView(View).
 */
public class AdInstlBIDView {
    private final View adView;
    private OnAdViewListener listener;
    private boolean ready;

    public AdInstlBIDView(Context context, String appId, boolean isBid) {
        adView = new View(context);
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (this.listener != null) this.listener.onAdRecieved(adView);
        });
    }

    public void showInstl(Activity activity) {
        if (!ready) return;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (listener != null) listener.onAdDisplayed(adView);
        });
        main.post(() -> {
            if (listener != null) listener.onAdClosedAd(adView);
        });
    }

    public void removeView(View view) {
    }
}
