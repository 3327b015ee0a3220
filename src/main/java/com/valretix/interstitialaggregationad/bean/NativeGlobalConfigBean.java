package com.valretix.interstitialaggregationad.bean;

/**
 * 原生全局配置(Gson); supportNetworkType "0" 表示仅 Wi-Fi, lifeCycle 为毫秒文本
 */
public class NativeGlobalConfigBean {
    public String supportNetworkType;
    public String lifeCycle;
    public String timeStamp;
    public String appkey;
}
