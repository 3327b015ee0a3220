/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk): only the members this project calls; see README. */
package com.lestore.ad.sdk.listener;

public interface InterstitialListener {
    void onInterstitialShowSuccess(String info);

    void onInterstitialRequestFailed(String message);

    void onInterstitialDismiss();
}
