/*
 * Wraps AppLovin's interstitial behind the shared adapter calls. preload checks that the SDK class
 * can be found, sets up one SDK instance on first use, and asks the ad service for an
 * interstitial. show later renders the held ad in a dialog on the UI thread. The held ad, the
 * status and the block id are shared by the load callbacks, show and getStatusCode, so show acts
 * only after a load has reached ready. Each lifecycle step posts a report through the base class
 * and, when a listener has been given, calls it.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

/**
 * Applovin 插屏聚合: the ad service loads one interstitial, the dialog shows it. statusCode is 0
 * before any load, 1 while loading, 2 when ready, 3 after showing and 4 after a failure.
 */
public class ApplovinInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_ApplovinInterstitial";
    /**
     * preload passes this name to Class.forName and returns early when the lookup throws.
     */
    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinSdk";

    private Activity mActivity;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    private AppLovinSdk mAppLovinSdk;
    private AppLovinAd mAppLovinAd;
    /**
     * Written by preload and by the load and display callbacks, and read by show and
     * getStatusCode.
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * Every report and listener call carries the latest non-empty id; a null or empty id keeps the
     * previous one.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialNordeZoEventListener listener) {
        Log.i(TAG, "Applovin preload: " + appKey + " " + blockId + " " + ourBlockId);
        // When the SDK class is missing, preload returns before any state changes, so a first call
        // leaves the status at init.
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null listener keeps the one stored by an earlier call instead of clearing it.
        if (listener != null) {
            mInterstitialNordeZoEventListener = listener;
        }
        // The listener is already stored at this point, but nothing loads and the status does not
        // change.
        if (activity == null) {
            return;
        }
        mActivity = activity;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The SDK is set up once per adapter instance, from the application context, and later
        // preloads reuse it.
        if (mAppLovinSdk == null) {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            mAppLovinSdk = AppLovinSdk.getInstance(activity.getApplicationContext());
        }
        // The status becomes loading before the request, so a caller polling getStatusCode sees
        // loading at once.
        report("03");
        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
        // Each call asks for a new ad, even when one is already held; the next adReceived replaces
        // it.
        mAppLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                Log.d(TAG, "adReceived: " + ad);
                // The ad is kept for show, which needs both this reference and the ready status.
                mAppLovinAd = ad;
                statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                report("04");
                if (mInterstitialNordeZoEventListener != null) {
                    mInterstitialNordeZoEventListener.onCacheReady(mActivity, mOurBlockId);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                Log.d(TAG, "failedToReceiveAd: " + errorCode);
                // An ad from an earlier load may still be held, but show refuses it because the
                // status is no longer ready. No report is posted on failure; only the listener
                // hears of it.
                statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                if (mInterstitialNordeZoEventListener != null) {
                    mInterstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Applovin show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The readiness check runs on the UI thread when the runnable executes, not when show is
        // called; activity must be non-null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Init, loading, failed or finished status, or an ad already handed to a dialog,
                // makes show return silently with no listener call.
                if (mAppLovinAd == null || statusCode != NordeZoConfiguration.STATUS_CODE_READY) {
                    return;
                }
                // A new dialog is made for each show, tied to the activity passed here, and its
                // callbacks pass that activity to the listener.
                AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(mAppLovinSdk, activity);
                dialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        Log.d(TAG, "adDisplayed: " + ad);
                        // Finished blocks further shows until the next preload brings the status
                        // back to ready.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                        report("05");
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, "Applovin");
                        }
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        Log.d(TAG, "adHidden: " + ad);
                        report("07");
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                        }
                    }
                });
                dialog.setAdClickListener(new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        Log.d(TAG, "adClicked: " + ad);
                        report("06");
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                        }
                    }
                });
                // The reference is cleared before rendering. The status stays ready until
                // adDisplayed, so a second show that runs in between finds no ad and does not
                // render it twice.
                report("14");
                AppLovinAd ad = mAppLovinAd;
                mAppLovinAd = null;
                dialog.showAndRender(ad);
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Applovin getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Adds AppLovin's network id and version and the current block id to the event.
     */
    private void report(String eventType) {
        report(eventType, NordeZoConfiguration.Applovin, NordeZoConfiguration.ApplovinVersion, mOurBlockId);
    }
}
