/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The first load initialises; each loadAd stocks one video; a show uses it up. */
public class PrebidsRewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private PrebidsRewardedVideoAdListener listener;
    private boolean initialized;
    private boolean loaded;

    public PrebidsRewardedVideoAd(Activity activity, String blockId) {
    }

    public void setAdListener(PrebidsRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            if (!initialized) {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationSucceeded();
                }
            }
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isVideoLoaded() {
        return loaded;
    }

    public void showVideo() {
        final boolean had = loaded;
        loaded = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!had) {
                listener.onVideoError();
                return;
            }
            listener.onAdOpened();
            listener.onVideoStarted();
            listener.onRewarded();
            listener.onAdClosed();
        });
    }
}
