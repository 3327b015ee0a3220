/*
 * Four callbacks; only onAdClose carries the activity, the block id and a reward flag.
 */
package com.nordezo.listener;

import android.app.Activity;

/**
 * 视频聚合事件监听器(聚合SDK -> 开发者)
 */
public interface VideoAggregationEventListener {

    void onRequestSuccess();

    void onVideoReady();

    void onPlayFailed();

    void onAdClose(Activity activity, String ourBlockId, boolean reward);
}
