/* Stand-in for the Uniplay ad SDK (com.uniplay.adsdk): only the members this project calls; see README. */
package com.uniplay.adsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Each loadVideoAd stocks one video; a play uses it up. */
public final class VideoAd {
    private static final VideoAd INSTANCE = new VideoAd();

    private final Handler main = new Handler(Looper.getMainLooper());
    private VideoAdListener listener;
    private boolean loaded;

    private VideoAd() {
    }

    public static VideoAd getInstance() {
        return INSTANCE;
    }

    public VideoAd init(Activity activity, String appId, VideoAdListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Loading makes no request and never fails, unlike the Uniplay SDK, which fetches videos over
     * the network.
     */
    public void loadVideoAd() {
        main.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onVideoAdReady();
            }
        });
    }

    public void playVideoAd() {
        final boolean had = loaded;
        loaded = false;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (!had) {
                listener.onVideoAdFailed("no video loaded");
                return;
            }
            listener.onVideoAdStart();
            listener.onVideoAdComplete();
            listener.onVideoAdClose();
        });
    }
}
