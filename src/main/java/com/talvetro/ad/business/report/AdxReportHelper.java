package com.talvetro.ad.business.report;

import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;

public class AdxReportHelper {

    /**
     * Reports with a null block id.
     */
    public static void report(AdInfo pAdInfo, String eventType) {
        report(pAdInfo, null, eventType);
    }

    public static void report(AdInfo pAdInfo, String pBlockId, String eventType) {
        // pAdInfo must be non-null, since every field comes from it. The SSP type is always 1
        // here.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(1)
                .setAdType(pAdInfo.getAdType())
                .setBidId(pAdInfo.getBidId())
                .setDspId(pAdInfo.getDspId())
                .setOutBidId(pAdInfo.getOutBidId())
                .setAdId(pAdInfo.getAdId())
                .setEventType(eventType)
                .setBlockId(pBlockId)
                .setPrice(pAdInfo.getPrice())
                .setCurrency(pAdInfo.getCurrency())
                .setOriginalityId(pAdInfo.getOriginalityId())
                .setChargeType(pAdInfo.getChargeType());
        // Only event type "16" also carries the ad's used time.
        if ("16".equals(eventType)) {
            builder.setUserTime(pAdInfo.getUsedTime());
        }
        ReportHelper.getInstance().postReport(builder);
    }
}
