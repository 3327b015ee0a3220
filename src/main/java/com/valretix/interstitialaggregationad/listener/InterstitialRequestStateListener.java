/*
 * onRequestSuccess takes an untyped result; NetworkExecute passes an HTTP status or -1 as
 * errorCode.
 */
package com.valretix.interstitialaggregationad.listener;

/**
 * 配置请求的状态回调; configType 0 原生, 1 聚合, 2 ADX
 */
public interface InterstitialRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(Object object);

    void onRequestFailed(int errorCode);

    void onConfigRequestFinished(int configType, String appkey);
}
