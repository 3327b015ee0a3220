/* Stand-in for the LMJoy video SDK (com.md): only the members this project calls; see README. */
package com.md.videosdkshell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;

/** Each init fetches one video; a play uses it up. */
public final class VideoSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean sLoaded;

    private VideoSdk() {
    }

    public static void init(Context context, String appId, String channelId) {
        MAIN.post(() -> sLoaded = true);
    }

    public static void inReady(final OnReadyListenner listener) {
        MAIN.post(() -> {
            if (sLoaded) {
                listener.onIsReady();
            } else {
                listener.onNotReady("no video loaded");
            }
        });
    }

    public static void playStimulateVideo(final OnPlayListenner listener) {
        final boolean had = sLoaded;
        sLoaded = false;
        MAIN.post(() -> {
            if (!had) {
                listener.onPlayFail("no video loaded");
                return;
            }
            listener.onPlayFinish();
            listener.onVideoDetailClose();
        });
    }
}
