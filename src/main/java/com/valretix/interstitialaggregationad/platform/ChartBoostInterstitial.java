/*
 * Wraps Chartboost's interstitial behind the shared adapter calls. The SDK is driven through
 * static methods: on the first load, on the UI thread, this adapter starts it, installs its inner
 * delegate and runs its lifecycle by hand. After that, each load only asks for a new cache. The
 * delegate's callbacks set the status, post reports and forward to the listener. show goes by
 * Chartboost's own cache check, not by the status field.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * Chartboost 插屏聚合, at the "Default" location. The SDK is started once with the delegate
 * below. statusCode is 0 before any load, 1 while loading, 2 when ready, 3 after showing and 4
 * after a failure.
 */
public class ChartBoostInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_ChartBoostInterstitial";
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";
    /**
     * The single location used to cache, check and show.
     */
    private static final String LOCATION = "Default";

    private Activity mActivity;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * Null until this instance has started the SDK; it is set once, on the UI thread.
     */
    private ChartboostInterstitialDelegate mDelegate;
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, final String appSecret, String ourBlockId, InterstitialNordeZoEventListener listener) {
        Log.i(TAG, "Chartboost preload: " + appKey + " " + blockId + " " + ourBlockId);
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // This check returns before the listener, activity or block id are stored, so the values
        // from any earlier call stay.
        if (TextUtils.isEmpty(appKey) || activity == null) {
            Log.e(TAG, "appkey or activity error");
            return;
        }
        if (listener != null) {
            mInterstitialNordeZoEventListener = listener;
        }
        mActivity = activity;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // An interstitial that is already cached marks ready and returns with no report and no
        // onCacheReady call.
        if (Chartboost.hasInterstitial(LOCATION)) {
            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
            return;
        }
        // The status becomes loading at call time, but the start and the cache request run later
        // on the UI thread.
        report("03");
        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The app id and secret, the delegate and the manual onCreate and onStart all come
                // before the first cache request. With automatic activity callbacks off, those
                // lifecycle calls are made here with mActivity.
                if (mDelegate == null) {
                    Chartboost.startWithAppId(mActivity, appKey, appSecret);
                    Chartboost.setActivityCallbacks(false);
                    mDelegate = new ChartboostInterstitialDelegate();
                    Chartboost.setDelegate(mDelegate);
                    Chartboost.onCreate(mActivity);
                    Chartboost.onStart(mActivity);
                }
                // Runs on every preload that gets this far, even while an earlier cache request is
                // still pending.
                Chartboost.cacheInterstitial(LOCATION);
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Chartboost show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With nothing cached, show does nothing, posts no report and calls no listener,
                // whatever statusCode says.
                if (Chartboost.hasInterstitial(LOCATION)) {
                    report("14");
                    Chartboost.showInterstitial(LOCATION);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Chartboost getStatusCode: " + statusCode);
        return statusCode;
    }

    private void report(String eventType) {
        report(eventType, NordeZoConfiguration.Chartboost, NordeZoConfiguration.ChartboostVersion, mOurBlockId);
    }

    /**
     * A non-static inner class, so it writes the outer status and reads the listener, activity and
     * block id as they are when each callback fires.
     */
    private class ChartboostInterstitialDelegate extends ChartboostDelegate {

        @Override
        public void didCacheInterstitial(String location) {
            super.didCacheInterstitial(location);
            Log.d(TAG, "didCacheInterstitial");
            // Ready is reported and passed to the listener. This path, not the early return in
            // preload, is the only one that calls onCacheReady.
            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
            report("04");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onCacheReady(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            Log.d(TAG, "didDisplayInterstitial");
            // Finished is recorded, but later shows depend on Chartboost's cache check, not on
            // this value.
            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
            report("05");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdShow(mActivity, mOurBlockId, "Chartboost");
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
            Log.d(TAG, "didClickInterstitial");
            report("06");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            Log.d(TAG, "didDismissInterstitial");
            // Dismissal leaves the status at finished.
            report("07");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);
            Log.d(TAG, "didFailToLoadInterstitial: " + error);
            // Failure sets failed and posts no report; only the listener hears of it.
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
            }
        }
    }
}
