/* Stand-in for the Gionee (Jinli) SSP SDK (com.gionee.ad.sspsdk): only the members this project calls; see README. */
package com.gionee.ad.sspsdk.listener;

public interface HjInsertAdListener {
    void onAdReady();

    void onDisplayAd();

    void onClickAd(int clickType);

    void onCloseAd(int closeType);

    void onAdError(String msg, int code);
}
