/* Stand-in for the GDT (Tencent Guangdiantong) SDK (com.qq.e): only the members this project calls, partly reached by reflection; see README. */
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int errorCode);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();
}
