/* Stand-in for the AdView (Kuaiyou) SDK (com.kuaiyou): only the members this project calls, partly reached by reflection; see README. */
package com.kuaiyou.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface OnAdViewListener {
    void onAdClicked(View adView);

    void onAdClosedAd(View adView);

    void onAdClosedByUser();

    void onAdDisplayed(View adView);

    void onAdNotifyCustomCallback(ViewGroup adContainer, int shakeType, int optionalType);

    void onAdRecieveFailed(View adView, String message);

    void onAdRecieved(View adView);

    void onAdSpreadPrepareClosed();
}
