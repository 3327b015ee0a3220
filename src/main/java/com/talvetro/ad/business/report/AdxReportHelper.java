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
        // pAdInfo must be non-null, since every field comes from it. The SSP type is always ADX
        // here.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(ReportHelper.SSP_TYPE_ADX)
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
        // Only the skip event ("16") also carries the ad's used time.
        if (ReportHelper.EventType.SKIP.equals(eventType)) {
            builder.setUserTime(pAdInfo.getUsedTime());
        }
        ReportHelper.getInstance().postReport(builder);
    }
}
