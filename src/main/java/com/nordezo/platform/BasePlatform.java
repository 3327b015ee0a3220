/*
 * Abstract base for the ad-platform adapters: it implements AdPlatformInterface, re-declares its
 * methods as abstract, adds an abstract permission list, and supplies a default Google-service
 * dependency plus an environment check built on it.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.AdPlatformInterface;

/**
 * 抽象类,继承AdPlatform的接口需要先抽象
 */

public abstract class BasePlatform implements AdPlatformInterface {
    private final static String TAG = "ValretixAds_BasePlatform";
    public boolean dependOnGoogleService() {
        return false;
    }

    /**
     * Subclasses that keep the false default always pass; others pass only if the GoogleApi class
     * loads, otherwise a warning is logged and false returned.
     */
    public boolean checkEnv() {
        if (dependOnGoogleService()) {
            try {
                Class.forName("com.google.android.gms.common.api.GoogleApi");
            } catch (Exception e) {
                Log.w(TAG, this.getClass() + " require google service ,but don't contain google service");
                return false;
            }
        }
        return true;
    }

    @Override
    public abstract String getPlatformName();

    @Override
    public abstract int getStatusCode();

    @Override
    public abstract void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener videoEventListener);

    public abstract String[] requiredPermission();

    @Override
    public abstract void show(Activity activity, String blockId, String ourBlockId);
}
