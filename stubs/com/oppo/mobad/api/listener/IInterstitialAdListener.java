/* Stand-in for the OPPO mobad SDK (com.oppo.mobad.api): only the members this project calls; see README. */
package com.oppo.mobad.api.listener;

public interface IInterstitialAdListener {
    void onAdShow();

    void onAdFailed(String message);

    void onAdReady();

    void onAdClick();

    void onAdClose();
}
