/*
 * The lifecycle of a config request: start, then a parsed result or a numeric failure code, plus a
 * finish notice by type.
 */
package com.talvetro.ad.business.network;

/**
 * 配置请求的状态回调
 */
public interface AdRequestStateListener {

    void onRequestStart();

    void onRequestSuccess(Object results);

    void onRequestFailed(int code);

    void onConfigRequestFinished(int configType, String appKey);
}
