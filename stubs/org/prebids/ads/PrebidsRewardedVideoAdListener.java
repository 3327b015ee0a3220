/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.ads;

public interface PrebidsRewardedVideoAdListener {
    void onInitializationSucceeded();

    void onInitializationFailed();

    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdOpened();

    void onVideoStarted();

    void onVideoError();

    void onRewarded();

    void onAdClicked();

    void onAdClosed();

    void onAdLeftApplication();
}
