/*
 * Contract each third-party splash network implements: preload receives app credentials, block ids
 * and the listener, show places the ad in a container, and getStatusCode reports per-block state
 * with 2 as ready, alongside lifecycle hooks.
 */
package com.talvetro.ad.splash.platform;

import android.app.Activity;
import android.view.ViewGroup;

import com.talvetro.ad.splash.SplashAdListener;

/**
 * <p>
 * Description: 第三方开屏平台基类
 * </p>
 */
public abstract class BaseSplashPlatform {

    /**
     * 状态码，2 表示广告已就绪
     */
    public abstract int getStatusCode(String ourBlockId);

    public abstract void preload(Activity pActivity, String pAppKey, String pAppSecret, String pBlockId,
            String pAppBlockId, SplashAdListener pSplashAdListener);

    public abstract void show(ViewGroup pContainer, String thirdBlockId, String pAppBlockId);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();
}
