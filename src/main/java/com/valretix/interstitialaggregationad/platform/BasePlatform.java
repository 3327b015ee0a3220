package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * 插屏聚合平台的抽象类. getStatusCode 取 NordeZoConfiguration.STATUS_CODE_* (0 初始, 1 加载中,
 * 2 就绪, 3 展示完毕, 4 失败)
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
            String ourBlockId, InterstitialNordeZoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);
}
