/* Stand-in for the Coolpad (Yulong) SSP SDK (com.yulong.sdk.ad.ssp_sdk): only the members this project calls; see README. */
package com.yulong.sdk.ad.ssp_sdk.listener;

public interface HjInsertAdListener {
    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    void onCloseAd(int closeType);

    void onAdError(String msg, int code);
}
