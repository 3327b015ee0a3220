/*
 * The contract each video platform adapter meets: its name and a status code for queries, then
 * preload with credentials and a listener, and show by block id.
 */
package com.nordezo.videoAdControlDemo;

import android.app.Activity;

import com.nordezo.listener.VideoEventListener;

/**
 * 视频广告平台接口
 */
public interface AdPlatformInterface {

    String getPlatformName();

    int getStatusCode();

    void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener videoEventListener);

    void show(Activity activity, String blockId, String ourBlockId);
}
