/*
 * Same shape as the interstitial block config, but each entry is a native platform with its
 * credentials.
 */
package com.valretix.interstitialaggregationad.bean;

import java.util.List;

/**
 * 原生广告位配置(Gson 解析自原生配置与 block_config_table)
 */
public class BlockNativeConfigBean {
    public String blockId;
    public String blockIdName;
    public String rate;
    public String showLimit;
    public List<ThirdPartyNativeBean> configs;
}
