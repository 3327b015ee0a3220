package com.valretix.interstitialaggregationad.bean;

/**
 * life_cycle_table 的一行: ADX 图片文件名与其下载时间(毫秒文本)
 */
public class LifeCycleBean {
    public String imageName;
    public String timeStamp;
}
