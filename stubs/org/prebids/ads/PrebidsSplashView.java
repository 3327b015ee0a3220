/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** Building one loads and shows a splash in the container: drawn, showing, exposed, then closed. */
public class PrebidsSplashView {
    public PrebidsSplashView(Activity activity, String blockId, ViewGroup container, final PrebidsAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdPreDraw();
            listener.onAdPlay();
            listener.onAdExposured();
            listener.onAdClosed();
        });
    }
}
