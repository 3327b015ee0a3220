/*
 * Adapts the Dianview interstitial SDK (com.dianjoy.video) to the BasePlatform contract. preload
 * validates keys, marks the status loading, posts a request report and creates or reloads one
 * InterstitialAd. Readiness is tracked twice: isCacheReady, set by onAdReady or by a getStatusCode
 * poll, gates show, while mStatusCode becomes ready only when a poll finds isAdReady true. show
 * consumes a ready ad by clearing isCacheReady and setting FINISHED before displaying it on the UI
 * thread. The inner listener reports display, click and dismissal and forwards them, along with
 * failures, to the event listener.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianjoy.video.InterstitialAd;
import com.dianjoy.video.InterstitialAdListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

public class DianviewInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_DianviewInterstitial";
    /**
     * 插屏的activity
     */
    private Activity mActivity;
    /**
     * dianview的mInterstitialAd
     */
    private InterstitialAd mInterstitialAd;
    /**
     * dianview的InterstitialAdListener
     */
    private DianviewInterstitialListener mDianviewListener;
    /**
     * dianview广告的BlockId
     */
    private String mBlockId;
    /**
     * 平台广告状态
     */
    private int mStatusCode;
    /**
     * 应用上下文
     */
    private Context mContext;
    /**
     * 是否已加载好
     */
    private boolean isCacheReady = false;
    /**
     * 广告事件监听
     */
    private InterstitialNordeZoEventListener mAdEventListener;
    /**
     * 我方的blockId
     */
    private String mOurBlockId = "";
    public static final String CLASS_NAME = "com.dianjoy.video.InterstitialAd";

    @Override
    public int getStatusCode(String ourBlockId) {
        // Before preload has created the ad, no SDK query is made and the field is returned as is,
        // starting at Java's int default of 0.
        if (mInterstitialAd != null) {
            boolean canShow = mInterstitialAd.isAdReady();
            Log.i(TAG, "getStatusCode canShow-->" + canShow);
            // A not-ready answer leaves mStatusCode as it was, so polling by itself never moves
            // the status away from ready.
            if(canShow) {
                // isCacheReady guards the report, so the ready event is posted once per load (here
                // or by onAdReady) and not on every poll.
                if (!isCacheReady) {
                    Log.i(TAG, "DianView AnalysisBuilder CACHE_READY");
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(2)
                            .setAdType(2)
                            .setEventType("04")
                            .setDspId("Dianview")
                            .setDspVersion("1.3.0")
                            .setBlockId(mOurBlockId)
                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);
                }
                mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
                isCacheReady = true;
            }
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String appSecret,
                        String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        // pActivity is dereferenced before any check, so it must not be null; these three fields
        // are set even when the validation below rejects the keys.
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        mBlockId = pBlockId;
        Log.i(TAG, "preload appkey-->" + pAppkey);
        Log.i(TAG, "preload blockId-->" + pBlockId);
        if (TextUtils.isEmpty(pAppkey)) {
            Log.e(TAG, "Dianview appkey must not be null");
        } else if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "Dianview blockId must not be null");
        } else {
            // Listener and our block id are replaced only for an accepted call; a rejected call
            // keeps the previous values.
            mAdEventListener = interstitialNordeZoEventListener;
            mOurBlockId = ourBlockId;
            // LOADING replaces any earlier state, including READY, until a later poll finds
            // isAdReady true again.
            mStatusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("03")
                    .setDspId("Dianview")
                    .setDspVersion("1.3.0")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            // The ad is created once with the first appkey and block id; later calls only reload
            // it, ignoring changed keys.
            if (mInterstitialAd == null) {
                // Creation, listener attachment and the first loadAd run on the UI thread, so
                // mInterstitialAd can still be null when preload returns on a background thread.
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mInterstitialAd = new InterstitialAd(pActivity, pAppkey,pBlockId);
                        mDianviewListener = new DianviewInterstitialListener();
                        mInterstitialAd.setAdListener(mDianviewListener);
                        mInterstitialAd.loadAd();
                    }
                });
            } else {
                // Reloads run on the caller's thread, unlike the first load.
                mInterstitialAd.loadAd();
            }
        }
    }


    @Override
    public void show(final Activity pActivity, final String pBlockId, final String pOurBlockId) {
        mOurBlockId = pOurBlockId;
        if (mDianviewListener == null) {
            mDianviewListener = new DianviewInterstitialListener();
        }
        Log.i(TAG, "Dianview show isCacheReady-->" + isCacheReady);
        // isCacheReady, not mStatusCode, decides here; clearing it means each ready signal allows
        // one show, and another poll or onAdReady is needed before the next.
        if (isCacheReady) {
            isCacheReady = false;
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
            // The flags above change on the caller's thread, while the "14" report and showAd run
            // later on the UI thread.
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(2)
                            .setAdType(2)
                            .setEventType("14")
                            .setDspId("Dianview")
                            .setDspVersion("1.3.0")
                            .setBlockId(mOurBlockId)
                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);
                    mInterstitialAd.showAd(pActivity);
                }
            });

        } else {
            Log.e(TAG, "Dianview is not fetch");
        }
    }

    /**
     * Receives SDK callbacks for the single ad; onAdPresent, onAdClick and onAdDismissed post
     * events 05, 06 and 07 and pass the activity from the last preload to mAdEventListener.
     */
    private class DianviewInterstitialListener implements InterstitialAdListener {

        @Override
        public void onAdReady() {
            Log.d(TAG, "Dianview Interstitial onAdReady");
            // The ready report goes out here unless a getStatusCode poll already posted it for
            // this load. Status 2 waits for the next poll.
            if (!isCacheReady) {
                report("04", "Dianview", "1.3.0", mOurBlockId);
            }
            isCacheReady = true;
        }

        @Override
        public void onAdPresent() {
            Log.d(TAG, "Dianview Interstitial onAdPresent");
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("05")
                    .setDspId("Dianview")
                    .setDspVersion("1.3.0")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, "Dianview");
            }
            // Cleared after presentation so the shown ad cannot be shown again and the next load's
            // ready event will be reported.
            isCacheReady = false;
        }

        @Override
        public void onAdClick() {
            Log.d(TAG, "Dianview Interstitial onAdClick");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("06")
                    .setDspId("Dianview")
                    .setDspVersion("1.3.0")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        /**
         * Dismissal leaves both flags unchanged; another preload and ready signal are needed
         * before show acts again.
         */
        @Override
        public void onAdDismissed() {
            Log.d(TAG, "Dianview Interstitial onAdDismissed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("07")
                    .setDspId("Dianview")
                    .setDspVersion("1.3.0")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onAdFailed(String message) {
            Log.d(TAG, "Dianview Interstitial onAdFailed：" + message);
            // Failure sets FAILED but leaves isCacheReady alone, and posts no report, unlike the
            // other callbacks.
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
