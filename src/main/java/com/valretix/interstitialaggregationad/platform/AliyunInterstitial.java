/*
 * Adapts the NGA interstitial SDK to BasePlatform. preload checks that the SDK class exists and
 * stores the activity, block ids and listener. Then, on the UI thread, it loads directly or first
 * initialises the SDK. An inner listener moves statusCode with the SDK's events, forwards each
 * event to the aggregation listener and reports event codes through the inherited report. show
 * calls showAd only when a controller exists and the status is ready.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAInsertController;
import cn.sirius.nga.properties.NGAInsertListener;
import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAdController;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * Aliyun(NGA) 插屏聚合. The SDK is initialised once; the load follows a successful init.
 * statusCode is 0 before any load, 1 while loading, 2 when ready, 3 after showing and 4 after a
 * failure.
 */
public class AliyunInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_AliyunInterstitial";
    /**
     * Probed with Class.forName; when the SDK is absent, preload returns at once.
     */
    public static final String CLASS_NAME = "cn.sirius.nga.NGASDK";
    public static final String NAME = "Aliyun";
    public static final String VERSION = "2.0.3";

    private Activity mActivity;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    private NGAInsertProperties mInsertProperties;
    private NGAInsertController mController;
    /**
     * getStatusCode returns this as is, whatever ourBlockId it is given.
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * Set only in the init success callback; later preloads then skip init.
     */
    private boolean isInit;
    private String mBlockId;
    /**
     * Starts empty and takes only non-empty ids, so a later empty id keeps the previous one.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appSecret, String ourBlockId, InterstitialNordeZoEventListener listener) {
        Log.i(TAG, "Aliyun preload: " + appKey + " " + blockId + " " + ourBlockId);
        try {
            // Checked before the listener is saved, so without the SDK no state changes at all.
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null listener keeps the one from an earlier preload.
        if (listener != null) {
            mInterstitialNordeZoEventListener = listener;
        }
        if (activity == null || TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "Aliyun activity or blockId error");
            // Invalid input marks the failure without calling onAdFailed.
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            return;
        }
        mActivity = activity;
        mBlockId = blockId;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The request event is reported before the status turns to loading and before init or load
        // starts.
        report("03");
        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
        // Init and load both run on the activity's UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NGASDK ngasdk = NGASDKFactory.getNGASDK();
                if (isInit) {
                    load(ngasdk, appKey);
                    return;
                }
                // Init receives the application object rather than the activity.
                ngasdk.init(mActivity.getApplication(), appKey, new NGASDK.InitCallback() {
                    @Override
                    public void success() {
                        Log.i(TAG, "Aliyun init success");
                        isInit = true;
                        load(ngasdk, appKey);
                    }

                    @Override
                    public void fail(Throwable throwable) {
                        Log.i(TAG, "Aliyun init fail");
                        // isInit stays false after a failed init, so the next preload tries init
                        // again.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
                        }
                    }
                });
            }
        });
    }

    /**
     * The properties keep the activity, app key and block id of the first load.
     */
    private void load(NGASDK ngasdk, String appKey) {
        // For example, a preload with block A and a later preload with block B both load block A.
        if (mInsertProperties == null) {
            mInsertProperties = new NGAInsertProperties(mActivity, appKey, mBlockId, null);
            mInsertProperties.setListener(new AliyunInsertListener());
        }
        ngasdk.loadAd(mInsertProperties);
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Aliyun show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The activity given here only supplies the UI thread; the controller comes from the
        // earlier load.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the ad is not ready, nothing is shown and nothing is reported; for example,
                // a second show after onShowAd does nothing.
                if (mController != null && statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
                    report("14");
                    mController.showAd();
                }
            }
        });
    }

    /**
     * ourBlockId is ignored, because one status covers the whole instance.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Aliyun getStatusCode: " + statusCode);
        return statusCode;
    }

    private void report(String eventType) {
        report(eventType, NAME, VERSION, mOurBlockId);
    }

    private class AliyunInsertListener implements NGAInsertListener {

        @Override
        public void onRequestAd() {
            Log.d(TAG, "onRequestAd");
        }

        @Override
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.d(TAG, "onReadyAd");
            // Keeps the controller that show needs; this is the only place where statusCode
            // becomes ready.
            mController = (NGAInsertController) controller;
            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
            report("04");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onCacheReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onShowAd() {
            Log.d(TAG, "onShowAd");
            // A shown ad counts as finished, so the status stops reading ready until another load
            // succeeds.
            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
            report("05");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdShow(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onClickAd() {
            Log.d(TAG, "onClickAd");
            report("06");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onCloseAd() {
            Log.d(TAG, "onCloseAd");
            // Clearing the controller makes show do nothing until the next onReadyAd.
            mController = null;
            report("07");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "onErrorAd code-->" + code + "  msg-->" + message);
            // Load errors report no event code, only the failed status and the listener call.
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
