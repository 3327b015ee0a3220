package com.valretix.interstitialaggregationad.adx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.DownloadListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.bean.LifeCycleBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.utility.AdUtil;

/**
 * ADX 插屏图片的下载与缓存. The picture goes to AD_ADX_PICTURE_ROOT_PATH under its URL's file
 * name and is recorded in life_cycle_table, so the init sweep keeps it for seven days. The status
 * is 0 before any ad, 1 while downloading, 2 when the cached ad is ready, 4 after a failure.
 */
public class AdxManager {
    private static final String TAG = "ValretixAds_AdxManager";

    private int mStatusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private AdInfo mAdInfoCache;

    /**
     * A new ad replaces the cached one and is downloaded; the ad already cached, while loading or
     * ready, is left alone.
     */
    public void downlaodImage(Context context, final AdInfo adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getImgUrl())) {
            return;
        }
        if (adInfo == mAdInfoCache && (mStatusCode == NordeZoConfiguration.STATUS_CODE_LOADING
                || mStatusCode == NordeZoConfiguration.STATUS_CODE_READY)) {
            return;
        }
        mAdInfoCache = adInfo;
        mStatusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
        final String imageName = AdUtil.getFileAllNameByUrl(adInfo.getImgUrl());
        Log.v(TAG, "download adx image: " + adInfo.getImgUrl());
        AdxReportHelper.report(adInfo, "03");
        HttpHelper.getInstance().rangeDownload(adInfo.getImgUrl(),
                NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH + imageName, new DownloadListener() {
                    @Override
                    public void OnDownloadStarted() {
                    }

                    @Override
                    public void onDownloadProcess(double percent, long length) {
                    }

                    @Override
                    public void OnDownloadCompleted() {
                        LifeCycleBean lifeCycleBean = new LifeCycleBean();
                        lifeCycleBean.imageName = imageName;
                        lifeCycleBean.timeStamp = String.valueOf(System.currentTimeMillis());
                        AdInfoDB.insertOrUpdateLifeCycle(lifeCycleBean);
                        AdxReportHelper.report(adInfo, "04");
                        if (adInfo == mAdInfoCache) {
                            mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
                        }
                    }

                    @Override
                    public void onDownloadFailed(String reason) {
                        Log.w(TAG, "adx image download failed: " + reason);
                        if (adInfo == mAdInfoCache) {
                            mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                        }
                    }
                });
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public AdInfo getAdInfoCache() {
        return mAdInfoCache;
    }
}
