/*
 * One event as text: block, event type, platform, platform version and aggregation type.
 */
package com.valretix.interstitialaggregationad.bean;

/**
 * AnalysisBuilder 上报的单条事件
 */
public class ReportInfoBean {
    public String blockId;
    public String eventType;
    public String thirdPartySdkVersion;
    public String platform;
    public String aggrType;
}
