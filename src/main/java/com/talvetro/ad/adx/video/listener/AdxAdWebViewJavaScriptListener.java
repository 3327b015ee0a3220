/*
 * Actions the landing page's script can request, delivered without any arguments.
 */
package com.talvetro.ad.adx.video.listener;

/**
 * 落地页 JavaScript 事件监听器
 */
public interface AdxAdWebViewJavaScriptListener {

    void onDownloadClick();

    void onVideoReplay();

    void onAdClose();
}
