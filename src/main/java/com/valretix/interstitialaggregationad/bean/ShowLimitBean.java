/*
 * The date is kept as separate year, month and day text fields.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * show_limit_table 的一行: 广告位当天的展示次数
 */
public class ShowLimitBean {
    public String blockId;
    public String impression;
    public String year;
    public String month;
    public String day;
}
