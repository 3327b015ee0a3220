package com.nordezo.platform;

/**
 * Yumi 视频聚合: only the lifecycle hooks VideoAdControlSdk forwards; AdPlatformFactory creates none.
 */
public abstract class YumiVideo extends BasePlatform {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
