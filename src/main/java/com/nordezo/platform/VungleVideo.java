package com.nordezo.platform;

/**
 * Vungle 视频聚合: only the lifecycle hooks VideoAdControlSdk forwards; AdPlatformFactory creates none.
 */
public abstract class VungleVideo extends BasePlatform {

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
