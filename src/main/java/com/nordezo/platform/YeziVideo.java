package com.nordezo.platform;

/**
 * Yezi 视频聚合: only the lifecycle hooks VideoAdControlSdk forwards; AdPlatformFactory creates none.
 */
public abstract class YeziVideo extends BasePlatform {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
