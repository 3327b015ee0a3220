/*
 * Declares what a native-ad network adapter provides: preload with the network's keys, our block
 * id and an event listener, a status per block id, then show, click and unbind against a
 * NativeAdBean. It holds no state and no shared code.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.view.View;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * 原生聚合平台的抽象类: 展示、点击、解绑都落在接入方给的 View 上
 */
public abstract class BaseNativePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
            String ourBlockId, InterstitialNordeZoEventListener listener);

    public abstract void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View view);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void click(View view, NativeAdBean nativeAdBean);

    public abstract void unbindView(View view, NativeAdBean nativeAdBean);
}
