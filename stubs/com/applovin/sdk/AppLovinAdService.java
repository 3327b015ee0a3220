/* Stand-in for the AppLovin SDK (com.applovin): only the members this project calls; see README. */
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/** Every load answers adReceived with a fresh ad on the main looper. */
public final class AppLovinAdService {
    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }
}
