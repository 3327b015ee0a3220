/*
 * Process-wide singleton that keeps the latest downloaded native ad for each block and platform;
 * both methods lock on the instance.
 */
package com.valretix.interstitialaggregationad.nativead;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyNativeBean;

import java.util.HashMap;

/**
 * 已下载完成的原生广告缓存, 以 ourBlockId + 平台名 为键, 后放入的覆盖先放入的
 */
public class NativeCacheManager {

    private static NativeCacheManager sInstance = null;

    /**
     * Keys are plain concatenation; for example, block "b1" and platform "GDT" give "b1GDT".
     */
    private final HashMap<String, NativeAdBean> mCache = new HashMap<String, NativeAdBean>();

    private NativeCacheManager() {
    }

    public static synchronized NativeCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeCacheManager();
        }
        return sInstance;
    }

    public synchronized void putNativeBean(NativeAdBean nativeAdBean) {
        mCache.put(nativeAdBean.ourBlockId + nativeAdBean.platformName, nativeAdBean);
    }

    /**
     * null when nothing was cached for the block and platform.
     */
    public synchronized NativeAdBean getNativeCache(String ourBlockId, ThirdPartyNativeBean thirdPartyNativeBean) {
        // Looks up by thirdPartyName, which must equal the platformName the bean was stored with.
        return mCache.get(ourBlockId + thirdPartyNativeBean.thirdPartyName);
    }
}
