/*
 * Called with the ad bean once its icon and image downloads have ended in success or failure.
 */
package com.valretix.interstitialaggregationad.listener;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

/**
 * 广告图片(icon 与 image)全部下载完成或失败的回调
 */
public interface InterstitalDownloadListener {

    void onDownloadSucceeded(NativeAdBean nativeAdBean);

    void onDownloadFailed(NativeAdBean nativeAdBean);
}
