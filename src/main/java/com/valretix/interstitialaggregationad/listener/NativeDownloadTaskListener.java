/*
 * Each result also carries the icon and image file names, so the receiver can match the files to
 * the ad.
 */
package com.valretix.interstitialaggregationad.listener;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

/**
 * NativeDownloadTask 单个文件下载的回调, 带上 icon 与 image 的本地文件名
 */
public interface NativeDownloadTaskListener {

    void onDownLoadSucceed(NativeAdBean nativeAdBean, String iconName, String imageName);

    void onDownLoadFailure(NativeAdBean nativeAdBean, String iconName, String imageName);
}
