/*
 * Public fields are set directly; ourBlockId plus platformName form the key in NativeCacheManager.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * 一条原生广告; iconUrl/imageUrl 下载完成后换成本地路径
 */
public class NativeAdBean {
    public String ourBlockId;
    public String platformName;
    public String iconUrl;
    public String imageUrl;
    public String title;
    public String desc;
    public String clickUrl;
    public String adId;
}
