package com.valretix.interstitialaggregationad.bean;

/**
 * APK 下载通知的内容; adId 为数字时作通知 id
 */
public class NotificationBean {
    public String iconUrl;
    public String productName;
    public String productId;
    public String adId;
    public String packagePath;
}
