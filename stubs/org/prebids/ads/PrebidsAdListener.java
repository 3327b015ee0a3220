/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.ads;

/** Used by both the interstitial view (onAdPlay = loaded) and the splash view (onAdPlay = showing). */
public interface PrebidsAdListener {
    void onNoAd();

    void onAdPlay();

    void onAdClosed();

    void onAdClicked();

    void onAdPreDraw();

    void onAdExposured();

    void onAdTimeout();

    void onLoadAdFailed();

    void onLandingPageOpened();
}
