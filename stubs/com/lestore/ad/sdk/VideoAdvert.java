/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk): only the members this project calls; see README. */
package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

/** Each loadVideoAd stocks one video; a show uses it up. */
public class VideoAdvert {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final VideoAdvertListener listener;
    private boolean loaded;

    public VideoAdvert(Activity activity, String blockId, VideoAdvertListener listener) {
        this.listener = listener;
    }

    public void loadVideoAd() {
        main.post(() -> {
            loaded = true;
            listener.onVideoRequestSuccess();
        });
    }

    public void showVideoAd() {
        final boolean had = loaded;
        loaded = false;
        main.post(() -> {
            if (!had) {
                listener.onVideoRequestFailed("no video loaded");
                return;
            }
            listener.onVideoShowSuccess();
            listener.onVideoDismiss();
        });
    }

    public void destroy() {
        loaded = false;
    }
}
