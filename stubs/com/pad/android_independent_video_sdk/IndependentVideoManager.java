/* Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk): only the members this project calls; see README. */
package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Init caches a video; the SDK keeps one in stock (it re-caches by itself after a play). */
public final class IndependentVideoManager {
    private static final IndependentVideoManager INSTANCE = new IndependentVideoManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IndependentVideoListener> listeners = new ArrayList<>();
    private boolean cached;

    private IndependentVideoManager() {
    }

    /** Despite the name, always the same shared manager. */
    public static IndependentVideoManager newInstance() {
        return INSTANCE;
    }

    /**
     * Init ignores the publisher id and makes no request: one main-loop turn later the load always
     * succeeds, unlike the Domob SDK, which downloads its video over the network.
     */
    public void init(Activity activity, String publisherId) {
        main.post(() -> {
            for (IndependentVideoListener l : snapshot()) {
                l.videoDidStartLoad();
            }
            cached = true;
            for (IndependentVideoListener l : snapshot()) {
                l.videoDidFinishLoad(true);
                l.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
            }
        });
    }

    public void disableShowAlert(Activity activity, boolean disable) {
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void checkVideoAvailable(Activity activity) {
        main.post(() -> {
            IndependentVideoAvailableState state = cached
                    ? IndependentVideoAvailableState.VideoStateFinishedCache
                    : IndependentVideoAvailableState.VideoStateNoExist;
            for (IndependentVideoListener l : snapshot()) {
                l.videoVailable(state);
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        main.post(() -> {
            for (IndependentVideoListener l : snapshot()) {
                if (!cached) {
                    l.videoPlayError("no video cached");
                    continue;
                }
                l.videoWillPresent();
                l.videoCompletePlay();
                l.videoDidClosed();
            }
        });
    }

    private List<IndependentVideoListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
