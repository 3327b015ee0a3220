/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String message);
}
