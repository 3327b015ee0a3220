/* Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads): only the members this project calls, partly reached by reflection; see README. */
package com.yumi.android.sdk.ads.publish.listener;

import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiInterstititalListener {
    void onInterstitialClicked();

    void onInterstitialPrepared();

    void onInterstitialPreparedFailed(LayerErrorCode errorCode);

    void onInterstitialExposure();

    void onInterstitialClosed();
}
