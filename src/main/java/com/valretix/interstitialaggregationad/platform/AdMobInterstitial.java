/*
 * Wraps the Google Mobile Ads interstitial as one ad platform. preload creates a single
 * InterstitialAd on the UI thread, attaches a listener and requests an ad, and show displays it
 * once loaded. The listener updates statusCode, which getStatusCode returns, posts a ReportHelper
 * event for each stage and forwards it to the aggregation listener under mOurBlockId. Failed loads
 * retry automatically up to three times, counted in mRetryCounts; a successful load, or a preload
 * after the retries are spent, resets the count.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.util.HashMap;

/**
 * statusCode values: 0 initial, 1 loading, 2 loaded, 3 opened, 4 failed. mRetryCounts holds the
 * automatic-retry count under NAME.
 */
public class AdMobInterstitial extends BasePlatform  {
    private static final String TAG = "ValretixAds_AdMobInterstitial";
    public static final String NAME = "AdMob";
    public static final String VERSION = "11.0.4";
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";
    /**
     * Application context from the first preload; once set it is not replaced.
     */
    private Context mContext;
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private InterstitialAd mInterstitialAd = null;
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();
    /**
     * Our block ID sent in reports and callbacks; a non-empty value from preload or show replaces
     * it, while an empty one keeps the previous value.
     */
    private String mOurBlockId = "";

    @Override
    public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        // Class.forName throws when the Google Mobile Ads classes aren't present, and preload then
        // returns without reporting or loading.
        try {
            Class<?> admob = Class.forName(CLASS_NAME);
            if (admob == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        // Only a spent budget (count 3) is cleared, giving this preload a fresh three retries; a
        // count of 1 or 2 means retries are still under way and is left alone.
        if (mRetryCounts.containsKey(AdMobInterstitial.NAME)) {
            if (mRetryCounts.get(AdMobInterstitial.NAME) == 3) {
                mRetryCounts.clear();
            }
        }

        Log.i(TAG, "AdMob preload: " + activity + " " + blockId  + " " + ourBlockId);

        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("03").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
        ReportHelper.getInstance().postReport(builder);

        // InterstitialAd is created and driven on the UI thread, so setup and loading are posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the ad object exists, later preloads only request a new ad: the listener
                // and activity captured by the first call stay attached, and statusCode is not set
                // back to loading.
                if (mInterstitialAd != null) {
                    Log.i(TAG, "AdMob preload again： " + mInterstitialAd.isLoading() + "    " + mInterstitialAd.isLoaded() + "   " + statusCode);
                    loadAd();
                } else {
                    mInterstitialAd = new InterstitialAd(activity);
                    mInterstitialAd.setAdUnitId(blockId);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.d(TAG, "onAdClosed");

                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("07").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                            ReportHelper.getInstance().postReport(builder);
                            if (interstitialNordeZoEventListener != null) {
                                interstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d(TAG, "onAdFailedToLoad: " + errorCode);
                            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;

                            if (interstitialNordeZoEventListener != null) {
                                interstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                            }

                            // Failures reload while the count is below 3: the first three failures
                            // set it to 1, 2 and 3 and reload, so at most four requests run; the
                            // fourth failure leaves 3 and stops.
                            if (mRetryCounts.containsKey(NAME)) {
                                if (mRetryCounts.get(NAME) < 3) {
                                    int retryCount = mRetryCounts.get(NAME) + 1;
                                    mRetryCounts.put(NAME, retryCount);
                                    loadAd();
                                }
                            } else {
                                mRetryCounts.put(NAME, 1);
                                loadAd();
                            }

                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Log.d(TAG, "onAdLeftApplication");

                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("06").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                            ReportHelper.getInstance().postReport(builder);
                            if (interstitialNordeZoEventListener != null) {
                                interstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.d(TAG, "onAdOpened");
                            // Opening moves the status to finished rather than initial, so
                            // getStatusCode no longer reports a ready ad after it is shown.
                            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;

                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("05").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                            ReportHelper.getInstance().postReport(builder);

                            if (interstitialNordeZoEventListener != null) {
                                interstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, NAME);
                            }

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d(TAG, "onAdLoaded");
                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;

                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("04").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                            ReportHelper.getInstance().postReport(builder);
                            if (interstitialNordeZoEventListener != null) {
                                interstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                            }

                            // A success ends the retry sequence, so a later failure counts from 1
                            // again.
                            if (mRetryCounts.containsKey(NAME)) {
                                mRetryCounts.clear();
                            }
                        }
                    });
                    // Set before the first request only; reloads through loadAd leave it
                    // unchanged.
                    statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                    loadAd();
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "AdMob show: " + activity + " " + blockId + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("14").setDspId(AdMobInterstitial.NAME).setDspVersion("10.2.4").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                    ReportHelper.getInstance().postReport(builder);
                    mInterstitialAd.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            Log.i(TAG, "AdMob getStatusCode: " + ourBlockId + " " + statusCode);
        }
        return statusCode;
    }


    /**
     * Needs mInterstitialAd to exist already. An ad that is already loaded is kept instead of
     * being replaced by a new request.
     */
    private void loadAd() {
        Log.i(TAG, "AdMob loadAd: " + mInterstitialAd.isLoaded());
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }


}
