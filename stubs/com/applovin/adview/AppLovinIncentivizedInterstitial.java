/* Stand-in for the AppLovin SDK (com.applovin): only the members this project calls; see README. */
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Collections;

/** Each preload stocks one ad; a show uses it up, played to its end unless dismissed first. */
public class AppLovinIncentivizedInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AppLovinAd ad;
    /** The shown ad's two possible ends, while it has neither played through nor been dismissed. */
    private Runnable playedThrough, closedEarly;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Activity activity) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        main.post(() -> {
            ad = new AppLovinAd() {
            };
            if (listener != null) {
                listener.adReceived(ad);
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Activity activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener,
                     final AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        main.post(() -> {
            displayListener.adDisplayed(shown);
            playbackListener.videoPlaybackBegan(shown);
        });
        playedThrough = () -> {
            playedThrough = null;
            playbackListener.videoPlaybackEnded(shown, 100.0, true);
            rewardListener.userRewardVerified(shown, Collections.<String, String>emptyMap());
            displayListener.adHidden(shown);
        };
        closedEarly = () -> {
            playbackListener.videoPlaybackEnded(shown, 0.0, false);
            displayListener.adHidden(shown);
        };
        main.post(playedThrough);
    }

    /** Closes the ad being shown before its video has played through, as the user's close does. */
    public void dismiss() {
        if (playedThrough == null) {
            return;
        }
        main.removeCallbacks(playedThrough);
        playedThrough = null;
        main.post(closedEarly);
    }
}
