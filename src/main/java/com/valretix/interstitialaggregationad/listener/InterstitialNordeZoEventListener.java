/*
 * Adapters call these with the activity and our block id; only onAdShow also names the platform.
 */
package com.valretix.interstitialaggregationad.listener;

import android.app.Activity;

/**
 * 平台适配器的广告事件回调
 */
public interface InterstitialNordeZoEventListener {

    void onAdClick(Activity activity, String ourBlockId);

    void onAdShow(Activity activity, String ourBlockId, String platform);

    void onAdFailed(Activity activity, String ourBlockId);

    void onAdClose(Activity activity, String ourBlockId);

    void onCacheReady(Activity activity, String ourBlockId);
}
