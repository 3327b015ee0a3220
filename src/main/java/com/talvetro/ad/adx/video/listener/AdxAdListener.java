/*
 * Callbacks from AdxAdVideoSDK to its user: first a load result, with an int code on failure, then
 * play events. Each carries the activity and an app block id, which is null in load callbacks.
 */
package com.talvetro.ad.adx.video.listener;

import android.app.Activity;

/**
 * ADX 视频广告监听器
 */
public interface AdxAdListener {

    void onAdLoaded(Activity activity, String appBlockId);

    void onAdShow(Activity activity, String appBlockId);

    void onAdClick(Activity activity, String appBlockId);

    void onAdClose(Activity activity, String appBlockId);

    void onAdReward(Activity activity, String appBlockId);

    void onAdFailed(Activity activity, String appBlockId, int errorCode);

    void onPlayFailed(Activity activity, String appBlockId);
}
