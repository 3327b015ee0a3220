/*
 * Four callbacks; onAdFailure carries the failure message as a string.
 */
package com.valretix.interstitialaggregationad;

/**
 * ADX 插屏的展示、点击、关闭与失败回调
 */
public interface InterstitialAdListener {

    void onAdPresent();

    void onAdClicked();

    void onAdDismissed();

    void onAdFailure(String message);
}
