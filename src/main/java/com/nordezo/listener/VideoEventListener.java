/*
 * Per-block callbacks from a single platform adapter. Every one carries the activity and our block
 * id, and only onVideoStarted also names the platform, so later events are told apart by block id
 * alone.
 */
package com.nordezo.listener;

import android.app.Activity;

/**
 * 视频广告事件监听器(平台适配器 -> 聚合SDK)
 */
public interface VideoEventListener {

    void onVideoStarted(Activity activity, String ourBlockId, String platformName);

    void onVideoReward(Activity activity, String ourBlockId);

    void onVideoReady(Activity activity, String ourBlockId);

    void onVideoPreloadAgain(Activity activity, String ourBlockId);

    void onVideoFinished(Activity activity, String ourBlockId, boolean reward);

    void onVideoFailed(Activity activity, String ourBlockId);

    void onVideoClick(Activity activity, String ourBlockId);

    void onPlayFailed(Activity activity, String ourBlockId);
}
