/*
 * Adapts the Prebids interstitial SDK to the aggregation layer's interstitial contract. preload
 * stores the listener, context, appKey and our block id. With a non-empty blockId it sets LOADING,
 * posts a start report, and either reloads the existing PrebidsInterstitialView or initialises the
 * SDK and builds a new view. That view's callbacks update the shared statusCode, post ReportHelper
 * events and forward to the listener. show posts to the UI thread and displays only when the
 * status is READY; getStatusCode returns the same field.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import org.prebids.adcore.ads.PrebidsController;
import org.prebids.ads.PrebidsAdListener;
import org.prebids.ads.PrebidsInterstitialView;

/**
 * Interstitial adapter for the Prebids SDK. Status is 1 when a load starts, 2 on onAdPlay, 3 on
 * exposure, and 4 on no ad, a timeout or a failed load. Each stage is also posted through
 * ReportHelper.
 */
public class InnotechInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_InnotechInterstitial";
    public static final String CLASS_NAME = "org.prebids.ads.PrebidsInterstitialView";

    private Context mContext;

    private String mAppkey;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * One view at a time; it is replaced when a preload arrives with a different activity or
     * blockId.
     */
    private PrebidsInterstitialView mPrebidsInterstitialView;

    /**
     * show reads this as its gate: only READY lets the interstitial display.
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;  //默认广告状态码（0无广告，1广告准备中，2广告已准备好，3广告已播放，4加载失败）
    /**
     * Last non-empty blockId; it builds the view and is compared against on the next preload.
     */
    private String mBlockId = "";
    private String mOurBlockId = "";   //我方广告位ourBlockId
    private Activity mActivity;   //the activity the view was built with

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret,
                        final String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Log.i(TAG, "Innotech preload: " + mBlockId + " " + ourBlockId);

        // A non-null listener replaces the stored one on every call; null keeps the previous
        // listener.
        if (interstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }

        // Only the first activity's application context is kept; nothing else in this class reads
        // it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }

        if(!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }

        if(!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if(!TextUtils.isEmpty(blockId)) {
            // The view keeps the activity and blockId it was built with, so a preload with another
            // activity or blockId builds a new view.
            boolean sameView = activity == mActivity && blockId.equals(mBlockId);
            // Updated only after sameView was computed, so the comparison uses the previous call's
            // value: first call null vs "123" builds a view, a second "123" with the same activity
            // reloads it.
            mBlockId = blockId;
            // Both the reuse and the new-view paths start with LOADING and a start report, so each
            // reload is reported.
            statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
            //发送开始加载，上报
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("03")
                    .setDspId("Innotech")
                    .setDspVersion("1.6")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);

            // Later preloads with the same activity and blockId reuse the existing view and its
            // listener.
            if(mPrebidsInterstitialView != null && sameView) {
                mPrebidsInterstitialView.loadAd();
            } else {
                // SDK init runs right before each new view is created.
                PrebidsController.init(activity, false);

                // Stored only when a new view is built, so the next comparison is against the
                // activity this view holds.
                mActivity = activity;
                mPrebidsInterstitialView = new PrebidsInterstitialView(activity, mBlockId);
                // The callbacks capture the activity the view is built with, so listener calls
                // pass that activity.
                mPrebidsInterstitialView.setAdListener(new PrebidsAdListener() {
                    public void onNoAd() {
                        Log.d(TAG, "onNoAd");
                        // No-ad, timeout and load failures post no report; they only set FAILED
                        // and notify the listener.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                        if(mInterstitialNordeZoEventListener != null){
                            mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                        }
                    }

                    public void onAdPlay() {
                        Log.d(TAG, "onAdPlay");
                        // READY is what show checks, and it is set before the report and
                        // onCacheReady so a show triggered from that callback passes the gate.
                        statusCode = NordeZoConfiguration.STATUS_CODE_READY;

                        //成功回填后（广告准备好后），上报
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("04")
                                .setDspId("Innotech")
                                .setDspVersion("1.6")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);

                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                        }
                    }

                    // Closing leaves statusCode unchanged; after an exposure it stays FINISHED.
                    public void onAdClosed() {
                        //Ad已关闭
                        Log.d(TAG, "onAdClosed");

                        //广告关闭,上报
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("07")
                                .setDspId("Innotech")
                                .setDspVersion("1.6")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);

                        //广告关闭
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                        }
                    }

                    public void onAdClicked() {
                        // A click is reported and forwarded but does not change the status.
                        Log.d(TAG, "onAdClicked");

                        //点击上报
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("06")
                                .setDspId("Innotech")
                                .setDspVersion("1.6")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);

                        //点击回调
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                        }
                    }

                    // Pre-draw and landing-page callbacks are only logged.
                    public void onAdPreDraw() {
                        Log.d(TAG, "onAdPreDraw");
                    }

                    public void onAdExposured() {
                        Log.d(TAG, "onAdExposured");
                        // After exposure the status is FINISHED, so another show does nothing
                        // until a new preload reaches READY.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;

                        //曝光上报
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("05")
                                .setDspId("Innotech")
                                .setDspVersion("1.6")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);

                        //广告曝光
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, "Innotech");
                        }
                    }

                    // A timeout fails the load like onLoadAdFailed.
                    public void onAdTimeout() {
                        //广告超时
                        Log.d(TAG, "onAdTimeout");
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;

                        if(mInterstitialNordeZoEventListener != null){
                            mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                        }
                    }

                    public void onLoadAdFailed() {
                        //广告获取失败
                        Log.d(TAG, "onLoadAdFailed");
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;

                        if(mInterstitialNordeZoEventListener != null){
                            mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                        }
                    }

                    public void onLandingPageOpened() {
                        //LandingPage已打开
                        Log.d(TAG, "onLandingPageOpened");
                    }
                });

                // The listener is attached before loadAd, so callbacks from this first load reach
                // it.
                mPrebidsInterstitialView.loadAd();
            }
        }  else {
            // An empty blockId fails at once: no status change, no report and no load, only
            // onAdFailed.
            if(mInterstitialNordeZoEventListener != null){
                mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Innotech show: " + ourBlockId);
        // Posted to the UI thread, so show returns before the check runs; blockId and ourBlockId
        // are only logged, and the report uses mOurBlockId.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The show report and showInterstitial happen only with a view and READY status;
                // any other status returns silently with no listener call.
                if(mPrebidsInterstitialView != null && statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
                    //显示，上报
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(2)
                            .setAdType(2)
                            .setEventType("14")
                            .setDspId("Innotech")
                            .setDspVersion("1.6")
                            .setBlockId(mOurBlockId)
                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);

                    //显示
                    mPrebidsInterstitialView.showInterstitial();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Innotech getStatusCode: " + statusCode);
        return statusCode;
    }
}
