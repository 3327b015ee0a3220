/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;

public final class NGASDKFactory {
    private static final NGASDK SDK = new StandInSdk();

    private NGASDKFactory() {
    }

    public static NGASDK getNGASDK() {
        return SDK;
    }

    /** Init always succeeds; every load delivers one ad that can be shown once. */
    private static final class StandInSdk implements NGASDK {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void setDebugMode(boolean debug) {
        }

        @Override
        public void init(Application application, String appId, final InitCallback callback) {
            // Init always reports success here, without checking the app id or reaching any
            // server; fail is never called, though the real SDK can report a failed start through
            // it.
            main.post(callback::success);
        }

        @Override
        public void loadAd(NGAVideoProperties properties) {
            final NGAVideoListener listener = properties.getListener();
            if (listener == null) {
                return;
            }
            main.post(() -> {
                listener.onRequestAd();
                listener.onReadyAd(new OneAd(listener));
            });
        }

        @Override
        public void loadAd(NGAInsertProperties properties) {
            final NGAInsertListener listener = properties.getListener();
            if (listener == null) {
                return;
            }
            main.post(() -> {
                listener.onRequestAd();
                listener.onReadyAd(new OneInsert(listener));
            });
        }
    }

    /** An interstitial that shows once: displayed, then closed. */
    private static final class OneInsert implements NGAInsertController {
        private final NGAInsertListener listener;
        private boolean shown;

        OneInsert(NGAInsertListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAd() {
            if (shown) {
                return;
            }
            shown = true;
            Handler main = new Handler(Looper.getMainLooper());
            main.post(listener::onShowAd);
            main.post(listener::onCloseAd);
        }
    }

    private static final class OneAd implements NGAVideoController {
        private final NGAVideoListener listener;
        private boolean shown;

        OneAd(NGAVideoListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean hasCacheAd() {
            return !shown;
        }

        @Override
        public void showAd() {
            if (shown) {
                return;
            }
            shown = true;
            // Display, completion and close are reported in one main-looper task, as if each video
            // were watched to its end; a real ad reports them as playback goes on, and a user who
            // closes early gets no completion.
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onShowAd();
                listener.onCompletedAd();
                listener.onCloseAd();
            });
        }
    }
}
