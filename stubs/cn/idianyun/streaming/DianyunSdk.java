/* Stand-in for the Dianyun streaming SDK (cn.idianyun.streaming): only the members this project calls, plus the init / check-playable / play a mend of ChangxianVideo would call; see README. */
package cn.idianyun.streaming;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

public final class DianyunSdk {
    private static boolean sInitialised;

    private DianyunSdk() {
    }

    // For the ChangxianVideo mend (preload): start the SDK with the app key.
    public static void initSdk(Context context, String appKey) {
        sInitialised = true;
    }

    // For the ChangxianVideo mend (preload): ask whether the numeric block id can play; answers on the main looper.
    public static void checkPlayable(int blockId, final OnCheckPlayableListener listener) {
        final boolean playable = sInitialised;
        new Handler(Looper.getMainLooper()).post(() -> listener.onCheckPlayable(playable));
    }

    // For the ChangxianVideo mend (show): play the block; start, a pause after 30 s of play, then stop.
    public static void play(Activity activity, int blockId, final DYSdkListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart();
            listener.onPause(30 * 1000L);
            listener.onStop();
        });
    }

    public static void finiSdk() {
        sInitialised = false;
    }
}
