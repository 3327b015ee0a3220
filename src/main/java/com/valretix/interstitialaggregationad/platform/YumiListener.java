/*
 * Bridges Yumi SDK interstitial callbacks to the app's own InterstitialNordeZoEventListener. Each
 * callback logs and then forwards the event with the stored Activity and the block id of the
 * wrapped YumiInterstitial. Prepared, prepare-failed and exposure also set that interstitial's
 * statusCode. Every callback except prepare-failed posts one or more reports through the
 * ReportHelper singleton before forwarding. The event listener may be null and is checked each
 * time, while the YumiInterstitial is dereferenced in every callback and so must be non-null.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

/**
 * Yumi Interstitial Listener
 */
public class YumiListener implements IYumiInterstititalListener {
    private static final String TAG = "InterstitialAd_YumiListener";
    private Context mContext = null;
    private Activity mActivity = null;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener = null;
    /**
     * Shared with the ad wrapper: the status written here is read back through its statusCode
     * field.
     */
    private YumiInterstitial mYumiInterstitial = null;

    public YumiListener(Context context, Activity activity, InterstitialNordeZoEventListener
            listener, YumiInterstitial ad) {
        mContext = context;
        mActivity = activity;
        mInterstitialNordeZoEventListener = listener;
        mYumiInterstitial = ad;
    }

    @Override
    public void onInterstitialClicked() {
        Log.v(TAG, "onInterstitialClicked");
        // The click report carries event type "06" and, like the exposure and close reports,
        // includes the block id.
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("06").setDspId("Yumi").setDspVersion("3.0.0.8").setBlockId(mYumiInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdClick(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        Log.v(TAG, "onInterstitialPrepared");
        // The status is set to ready before the report and callback, so a listener that checks it
        // inside onCacheReady already sees the new value.
        mYumiInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_READY;
        // Unlike the click report, this one sets no block id.
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("04").setDspId("Yumi").setDspVersion("3.0.0.8").setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onCacheReady(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        // The error code is dereferenced for logging, so the SDK must pass a non-null
        // LayerErrorCode.
        Log.v(TAG, "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        // A failed prepare posts no report and only marks the status as failed before notifying.
        mYumiInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdFailed(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialExposure() {
        Log.v(TAG, "onInterstitialExposure");
        // Exposure replaces the ready status set in onInterstitialPrepared with the finished
        // status.
        mYumiInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("05").setDspId("Yumi").setDspVersion("3.0.0.8").setBlockId(mYumiInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdShow(mActivity, mYumiInterstitial.getOurBlockId(), "Yumi");
        }
    }

    @Override
    public void onInterstitialClosed() {
        Log.v(TAG, "onInterstitialClosed");
        // Closing sends two reports in order: event "07" with the block id, then event "03"
        // without it.
        ReportHelper.Builder builder1 = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("07").setDspId("Yumi").setDspVersion("3.0.0.8").setBlockId(mYumiInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder1);
        ReportHelper.Builder builder2 = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("03").setDspId("Yumi").setDspVersion("3.0.0.8").setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder2);
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onAdClose(mActivity, mYumiInterstitial.getOurBlockId());
        }
    }
}
