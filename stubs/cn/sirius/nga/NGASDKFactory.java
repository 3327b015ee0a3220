/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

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
            new Handler(Looper.getMainLooper()).post(() -> {
                listener.onShowAd();
                listener.onCompletedAd();
                listener.onCloseAd();
            });
        }
    }
}
