/*
 * Wraps the Uniplay interstitial SDK behind BasePlatform, posting ReportHelper events and
 * forwarding SDK callbacks to the shared event listener. preload marks the platform failed when
 * the activity is null or the app key is empty. Otherwise it posts a report and, on the UI thread,
 * builds the SDK ad once with the app key and starts a load. Later preloads reload only when more
 * than seven seconds have passed since the last request. The SDK callbacks set statusCode, and
 * show displays the ad only when both the SDK's own readiness check and statusCode say ready.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

public class UniplayInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_UniplayInterstitial";
    /**
     * preload loads this class by name and returns early when it is missing.
     */
    public static final String CLASS_NAME = "com.uniplay.adsdk.InterstitialAd";
    private Context mContext;
    private String mAppkey;
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * Assigned only in show, from a non-empty ourBlockId.
     */
    private String mOurBlockId = "";
    /**
     * Created on the first successful preload and kept for the life of this object, so it stays
     * bound to that preload's activity and app key.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * Wall-clock milliseconds of the last loadInterstitialAd call, used to space requests at least
     * seven seconds apart; 0 before the first load.
     */
    private long timeStamp;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialNordeZoEventListener listener) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
            Log.i(TAG, "Uniplay preload: " + appKey + " " + ourBlockId);
        } catch (Exception e) {
            // Class.forName throws, rather than returning null, when the SDK is missing, so this
            // catch makes preload a no-op.
            e.printStackTrace();
            return;
        }
        // A null listener keeps the previously stored one.
        if (listener != null) {
            mInterstitialNordeZoEventListener = listener;
        }
        final Activity finalActivity = activity;
        if (finalActivity == null) {
            Log.e(TAG, "activity error");
            // Unlike a missing SDK, a null activity or empty appKey is recorded as a failure that
            // getStatusCode will report.
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            return;
        }
        mContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "appKey error");
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            return;
        }
        // Stored on every valid call, but only the first creation of the ad passes it to the SDK.
        mAppkey = appKey;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(2)
                .setEventType("03")
                .setDspId("Uniplay")
                .setDspVersion("5.3.0")
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        // Posted on the calling thread before the UI-thread work, including when the seven-second
        // throttle below then skips the load.
        ReportHelper.getInstance().postReport(builder);
        finalActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new ad and its listener are built only once; every later call goes to the
                // throttled reload branch.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(finalActivity, mAppkey);
                    mInterstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialAdReady() {
                            Log.d(TAG, "onInterstitialAdReady");
                            // The only place statusCode becomes ready, which show requires
                            // together with isInterstitialAdReady.
                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("04")
                                    .setDspId("Uniplay")
                                    .setDspVersion("5.3.0")
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onCacheReady(finalActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdShow() {
                            Log.d(TAG, "onInterstitialAdShow");
                            // Moving to finished makes show a no-op until a later load reports
                            // ready again.
                            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("05")
                                    .setDspId("Uniplay")
                                    .setDspVersion("5.3.0")
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdShow(finalActivity, mOurBlockId, "Uniplay");
                            }
                        }

                        @Override
                        public void onInterstitialAdClick() {
                            Log.d(TAG, "onInterstitialAdClick");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("06")
                                    .setDspId("Uniplay")
                                    .setDspVersion("5.3.0")
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdClick(finalActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdFailed(String message) {
                            Log.d(TAG, "onInterstitialAdFailed: " + message);
                            // Failures notify the listener without posting a report.
                            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdFailed(finalActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onInterstitialAdClose() {
                            Log.d(TAG, "onInterstitialAdClose");
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("07")
                                    .setDspId("Uniplay")
                                    .setDspVersion("5.3.0")
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (mInterstitialNordeZoEventListener != null) {
                                mInterstitialNordeZoEventListener.onAdClose(finalActivity, mOurBlockId);
                            }
                        }
                    });
                    // The timestamp is taken at the request, not when the SDK answers, so the
                    // seven-second window counts from the call.
                    statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                    timeStamp = System.currentTimeMillis();
                    mInterstitialAd.loadInterstitialAd();
                } else {
                    // Example: loads at t=0; a preload at t=5000 ms gives 5000 > 7000 false, logs
                    // and returns; one at t=7001 ms reloads and resets timeStamp. A skipped call
                    // leaves statusCode unchanged, so a failed status stays failed.
                    if (System.currentTimeMillis() - timeStamp > 7000) {
                        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                        timeStamp = System.currentTimeMillis();
                        mInterstitialAd.loadInterstitialAd();
                    } else {
                        Log.w(TAG, "Uniplay must request interval 7 seconds!!!");
                    }
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Uniplay show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        final Activity finalActivity = activity;
        // A null activity makes show do nothing, with no report and no callback.
        if (finalActivity != null) {
            finalActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both the SDK's readiness and statusCode must agree before the ad is shown;
                    // after onInterstitialAdShow sets finished, a second show does nothing until a
                    // new load completes.
                    if (mInterstitialAd != null && mInterstitialAd.isInterstitialAdReady()) {
                        if (statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("14")
                                    .setDspId("Uniplay")
                                    .setDspVersion("5.3.0")
                                    .setBlockId(mOurBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            // Displayed on the activity passed to show, which may differ from the
                            // one the ad was built with.
                            mInterstitialAd.showInterstitialAd(finalActivity);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }
}
