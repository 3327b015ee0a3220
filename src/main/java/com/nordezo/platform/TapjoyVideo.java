package com.nordezo.platform;

/**
 * Tapjoy 视频聚合: only the lifecycle hook VideoAdControlSdk forwards; AdPlatformFactory creates none.
 */
public abstract class TapjoyVideo extends BasePlatform {

    public void onStop() {
    }
}
