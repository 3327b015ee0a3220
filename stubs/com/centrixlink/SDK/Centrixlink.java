/* Stand-in for the Centrixlink SDK (com.centrixlink.SDK): only the members this project calls; see README. */
package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Start preloads an ad; the SDK keeps one in stock (it re-caches by itself after a play). */
public final class Centrixlink {
    private static final Centrixlink INSTANCE = new Centrixlink();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<>();
    private boolean preloaded;

    private Centrixlink() {
    }

    public static Centrixlink sharedInstance() {
        return INSTANCE;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void startWithAppID(Activity activity, String appId, String appKey) {
        main.post(() -> {
            preloaded = true;
            for (CentrixlinkVideoADListener l : snapshot()) {
                l.centrixLinkHasPreloadAD(true);
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        listeners.remove(listener);
    }

    /** The project only ever passes null. */
    public void setDebugCallBack(Object callback) {
    }

    public boolean hasPreloadAD() {
        return preloaded;
    }

    public void playAD(Activity activity) {
        main.post(() -> {
            Map<String, Object> info = new HashMap<>();
            if (!preloaded) {
                for (CentrixlinkVideoADListener l : snapshot()) {
                    l.centrixLinkVideoADShowFail(info);
                }
                return;
            }
            Map<String, Object> closeInfo = new HashMap<>();
            // Every play here reports playFinished as true, so a close always looks like a full
            // view; a video the user skips would not.
            closeInfo.put("playFinished", Boolean.TRUE);
            for (CentrixlinkVideoADListener l : snapshot()) {
                l.centrixLinkVideoADWillShow(info);
                l.centrixLinkVideoADDidShow(info);
                l.centrixLinkVideoADClose(closeInfo);
            }
        });
    }

    private List<CentrixlinkVideoADListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
