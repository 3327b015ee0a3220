/*
 * Play-page events, split between the video and its landing page. Every callback receives the
 * AdInfo being shown, so one listener can serve several ads.
 */
package com.talvetro.ad.adx.video.listener;

import com.talvetro.ad.business.parser.AdInfo;

/**
 * ADX 视频播放页事件监听器
 */
public interface AdxAdShowListener {

    void onVideoStart(AdInfo pAdInfo);

    void onVideoOver(AdInfo pAdInfo);

    void onVideoReward(AdInfo pAdInfo);

    void onVideoClick(AdInfo pAdInfo);

    void onHtmlStart(AdInfo pAdInfo);

    void onHtmlEnd(AdInfo pAdInfo);

    void onHtmlClick(AdInfo pAdInfo);

    void onVideoReview(AdInfo pAdInfo);

    void onPlayFailed(AdInfo pAdInfo);
}
