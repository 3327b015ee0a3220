/*
 * Download progress callbacks; HttpHelper.rangeDownload calls them on its worker thread, with
 * progress in percent.
 */
package com.talvetro.ad.business.network;

/**
 * 文件下载回调
 */
public interface DownloadListener {

    void OnDownloadStarted();

    void onDownloadProcess(double percent, long length);

    void OnDownloadCompleted();

    void onDownloadFailed(String reason);
}
