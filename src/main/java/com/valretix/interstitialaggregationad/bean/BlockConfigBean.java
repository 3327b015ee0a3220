/*
 * Every field holds text; configs lists each platform of the block with its own rate.
 */
package com.valretix.interstitialaggregationad.bean;

import java.util.List;

/**
 * block_config_table 的插屏广告位配置
 */
public class BlockConfigBean {
    public String blockId;
    public String blockIdName;
    public String rate;
    public String showLimit;
    public List<ThirdPartyInfoBean> configs;
}
