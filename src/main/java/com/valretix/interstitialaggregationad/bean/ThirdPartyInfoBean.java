/*
 * Links a platform's rate text to the adapter instance that loads and shows it.
 */
package com.valretix.interstitialaggregationad.bean;

import com.valretix.interstitialaggregationad.platform.BasePlatform;

/**
 * 插屏广告位下的一个平台; basePlatform 不参与 JSON
 */
public class ThirdPartyInfoBean {
    public String rate;
    public BasePlatform basePlatform;
}
