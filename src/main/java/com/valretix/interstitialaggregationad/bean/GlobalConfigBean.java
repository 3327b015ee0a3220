package com.valretix.interstitialaggregationad.bean;

/**
 * global_config_table 的一行; supportNetworkType "0" 表示仅 Wi-Fi, lifeCycle 为毫秒文本
 */
public class GlobalConfigBean {
    public String supportNetworkType;
    public String lifeCycle;
    public String timeStamp;
    public String appkey;
}
