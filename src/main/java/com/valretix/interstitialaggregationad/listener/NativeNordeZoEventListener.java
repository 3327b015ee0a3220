/*
 * Like the interstitial listener but with no close event, and onAdShow carries no platform name.
 */
package com.valretix.interstitialaggregationad.listener;

import android.app.Activity;

/**
 * 原生广告的事件回调(接入方实现)
 */
public interface NativeNordeZoEventListener {

    void onAdClick(Activity activity, String ourBlockId);

    void onAdShow(Activity activity, String ourBlockId);

    void onAdFailed(Activity activity, String ourBlockId);

    void onCacheReady(Activity activity, String ourBlockId);
}
