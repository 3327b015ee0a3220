/*
 * Loads and shows Oppo SDK interstitials for the aggregation layer, posts a ReportHelper event at
 * each stage and forwards SDK callbacks to the shared event listener. preload first checks that
 * the SDK class can be loaded. It then stores the keys, posts a report and, on the UI thread,
 * initialises MobAdManager at most once before it either reloads the existing ad or builds a new
 * one after a one-second delay. The SDK listener callbacks move statusCode forward. show calls
 * showAd only when statusCode is ready, and getStatusCode returns statusCode unchanged.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

/**
 * Adapts the Oppo interstitial SDK to BasePlatform. One InterstitialAd is reused across preloads
 * from the activity it was built with; a preload from another activity builds a new one.
 * statusCode is 0 before any load, 1 while loading, 2 when ready, 3 after showing and 4 after a
 * failure.
 */
public class OppoInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_OppoInterstitial";
    /**
     * preload looks this SDK class up by name; when it cannot be loaded, preload returns before
     * touching any field.
     */
    public static final String CLASS_NAME = "com.oppo.mobad.api.ad.InterstitialAd";

    private Context mContext;
    private String mAppkey;
    /**
     * Kept across preloads and read by every SDK callback, so a later preload with a non-null
     * listener redirects callbacks of an ad that already exists.
     */
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    private InterstitialAd mInterstitialAd;
    private Activity mActivity;   // the activity mInterstitialAd was built with
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;

    /**
     * Every report and listener callback reads this field when it fires, so the latest non-empty
     * value from preload or show is the one used.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId, InterstitialNordeZoEventListener listener) {
        Log.i(TAG, "Oppo preload： " + appKey + " " + blockId + " " + ourBlockId);
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if(clazz == null){
                return;
            }
        }catch (Exception e) {
            // Class.forName throws, rather than returning null, when the SDK is not bundled, so
            // this catch is what turns preload into a no-op without the Oppo SDK.
            e.printStackTrace();
            return;
        }
        // A null listener keeps the previous one instead of clearing it.
        if (listener != null) {
            mInterstitialNordeZoEventListener = listener;
        }
        if (activity == null) {
            return;
        }

        // The application context, not the activity, is what MobAdManager.init receives, so SDK
        // initialisation is not tied to this activity's lifetime.
        mContext = activity.getApplicationContext();
        // Returns before any report or status change, so statusCode keeps whatever value an
        // earlier load left.
        if (TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "Oppo blockId error: " + mOurBlockId);
            return;
        }

        // An empty appKey or ourBlockId keeps the value stored by an earlier call.
        if (!TextUtils.isEmpty(appKey)) {
            this.mAppkey = appKey;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        // Posted on the calling thread for each preload that passes the checks above, before the
        // SDK is touched.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(2)
                .setEventType("03")
                .setDspId("Oppo")
                .setDspVersion("2.0.4")
                .setBlockId(mOurBlockId)
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        // Set here on the calling thread, so getStatusCode reports loading during the one-second
        // wait, before the ad object exists.
        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The static flag is set just before init, so init runs at most once per process
                // through this code, and it is not attempted again even if that call throws.
                if (!NordeZoConfiguration.oppoStatus) {
                    NordeZoConfiguration.oppoStatus = true;
                    MobAdManager.getInstance().init(mContext, mAppkey);
                }

                // The ad already exists for this activity, so this only reloads it. The post runs
                // after the current UI task finishes.
                if (mInterstitialAd != null && mActivity == activity) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            // Set again right before loadAd because a callback from the previous
                            // load, such as onAdShow, may have changed statusCode since the value
                            // set at the start of preload.
                            statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                            mInterstitialAd.loadAd();
                        }
                    });
                } else {
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // An earlier preload from this activity built the ad during the delay.
                            if (mInterstitialAd != null && mActivity == activity) {
                                return;
                            }
                            // The ad is bound to the blockId of the call that creates it. Later
                            // preloads from its activity reuse it and ignore their blockId.
                            mActivity = activity;
                            // Replacing the ad for a new activity drops the reference to the old
                            // one; its listener keeps reporting with the activity that the old ad
                            // was built with.
                            mInterstitialAd = new InterstitialAd(activity, blockId);
                            mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                                @Override
                                public void onAdShow() {
                                    Log.d("IInterstitialAdListener", "onAdShow");
                                    // Moving to finished makes show a no-op until a new load
                                    // reaches ready again.
                                    statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setSspType(2)
                                            .setAdType(2)
                                            .setEventType("05")
                                            .setDspId("Oppo")
                                            .setDspVersion("2.0.4")
                                            .setBlockId(mOurBlockId)
                                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                                    ReportHelper.getInstance().postReport(builder);
                                    if (mInterstitialNordeZoEventListener != null) {
                                        mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, "Oppo");
                                    }
                                }

                                @Override
                                public void onAdFailed(String message) {
                                    Log.d("IInterstitialAdListener", "onAdFailed: " + message);
                                    // Only the listener hears about failures; no report is posted,
                                    // and statusCode stays failed until the next preload.
                                    statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                                    if (mInterstitialNordeZoEventListener != null) {
                                        mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdReady() {
                                    Log.d("IInterstitialAdListener", "onAdReady");
                                    // The only place statusCode becomes ready, which is the state
                                    // show requires.
                                    statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setSspType(2)
                                            .setAdType(2)
                                            .setEventType("04")
                                            .setDspId("Oppo")
                                            .setDspVersion("2.0.4")
                                            .setBlockId(mOurBlockId)
                                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                                    ReportHelper.getInstance().postReport(builder);
                                    if (mInterstitialNordeZoEventListener != null) {
                                        mInterstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClick() {
                                    Log.d("IInterstitialAdListener", "onAdClick");
                                    // A click posts a report and notifies the listener but leaves
                                    // statusCode as it is.
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setSspType(2)
                                            .setAdType(2)
                                            .setEventType("06")
                                            .setDspId("Oppo")
                                            .setDspVersion("2.0.4")
                                            .setBlockId(mOurBlockId)
                                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                                    ReportHelper.getInstance().postReport(builder);
                                    if (mInterstitialNordeZoEventListener != null) {
                                        mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onAdClose() {
                                    Log.d("IInterstitialAdListener", "onAdDismissed");
                                    // statusCode stays finished from onAdShow, so closing the ad
                                    // does not make show usable again.
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setSspType(2)
                                            .setAdType(2)
                                            .setEventType("07")
                                            .setDspId("Oppo")
                                            .setDspVersion("2.0.4")
                                            .setBlockId(mOurBlockId)
                                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                                    ReportHelper.getInstance().postReport(builder);
                                    if (mInterstitialNordeZoEventListener != null) {
                                        mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                                    }
                                }
                            });
                            // Set again because the one-second delay has passed since the status
                            // was set at the start of preload.
                            statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                            mInterstitialAd.loadAd();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Oppo show: " + activity + " " + ourBlockId);
        // A non-empty ourBlockId here also changes the id reported by later callbacks of the ad
        // already loaded.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        try {
            // A null activity throws NullPointerException here, which the catch below absorbs, so
            // show then does nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showAd takes no activity, so the ad appears through the activity it was
                    // built with in preload, not the one passed to show.
                    if (mInterstitialAd != null) {
                        // Loading, finished, failed or initial status makes show return silently,
                        // with no report and no listener callback.
                        if (statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("14")
                                    .setDspId("Oppo")
                                    .setDspVersion("2.0.4")
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            mInterstitialAd.showAd();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Oppo getStatusCode： " + statusCode);
        return statusCode;
    }


}
