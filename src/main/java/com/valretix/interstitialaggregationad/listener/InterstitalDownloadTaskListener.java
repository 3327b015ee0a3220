/*
 * Result callbacks for single files, each carrying the ad bean that the downloaded file belongs
 * to.
 */
package com.valretix.interstitialaggregationad.listener;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;

/**
 * YSDownloadTask 单个文件下载的回调
 */
public interface InterstitalDownloadTaskListener {

    void onDownLoadSucceed(NativeAdBean nativeAdBean);

    void onDownLoadFailure(NativeAdBean nativeAdBean);
}
