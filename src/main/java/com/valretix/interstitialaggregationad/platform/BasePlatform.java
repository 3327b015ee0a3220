/*
 * Base of the interstitial network adapters: subclasses implement preload, show and getStatusCode.
 * They share the static report helper, which builds a ReportHelper request from the event code,
 * the network's id and version, our block id and this SDK's version, then posts it.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * 插屏聚合平台的抽象类. getStatusCode 取 NordeZoConfiguration.STATUS_CODE_* (0 初始, 1 加载中,
 * 2 就绪, 3 展示完毕, 4 失败)
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret,
            String ourBlockId, InterstitialNordeZoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);

    /**
     * Reports an interstitial mediation event of the platform for our block.
     */
    protected static void report(String eventType, String dspId, String dspVersion, String ourBlockId) {
        // The SSP and ad types are fixed at 2 for every report sent from these adapters; only the
        // event, network, version and block vary.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(2)
                .setEventType(eventType)
                .setDspId(dspId)
                .setDspVersion(dspVersion)
                .setBlockId(ourBlockId)
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
    }
}
