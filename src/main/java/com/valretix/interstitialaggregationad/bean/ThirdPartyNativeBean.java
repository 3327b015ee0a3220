/*
 * Holds what one native platform needs (app key, block id and secret) plus its rate, with the live
 * adapter beside them.
 */
package com.valretix.interstitialaggregationad.bean;

import com.valretix.interstitialaggregationad.platform.BaseNativePlatform;

/**
 * 原生广告位下的一个平台("GDT" 或 "Inmobi"); baseNativePlatform 不参与 JSON
 */
public class ThirdPartyNativeBean {
    public String thirdPartyName;
    public String thirdPartyAppkey;
    public String thirdPartyBlockId;
    public String thirdPartyAppsecret;
    public String rate;
    public BaseNativePlatform baseNativePlatform;
}
