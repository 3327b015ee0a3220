/*
 * Wraps the HjInsertAd interstitial SDK behind BasePlatform. preload checks that the SDK class is
 * present, stores the ids and listener, and initializes HjAdManager once per loaded class. It then
 * posts a report and, on the UI thread, creates or reloads one HjInsertAd. The SDK listener
 * callbacks move statusCode through LOADING, READY, FINISHED or FAILED, post a report for every
 * event but errors, and pass each event to the stored listener with mOurBlockId. show posts a
 * report and displays only an ad the SDK reports as ready, so it must follow preload, since it
 * does nothing while mHjInsertAd is null.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gionee.ad.sspsdk.HjAdManager;
import com.gionee.ad.sspsdk.listener.HjInsertAdListener;
import com.gionee.ad.sspsdk.normalAd.HjInsertAd;
import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

public class JinliInterstitial extends BasePlatform {
    /**
     * Looked up by reflection in preload, so the wrapper returns quietly when the SDK is not on
     * the classpath.
     */
    public static final String CLASS_NAME = "com.gionee.ad.sspsdk.normalAd.HjInsertAd";
    private static final String TAG = "ValretixAds_JinliInterstitial";
    private Context mContext;
    /**
     * A single status for the whole instance, written by preload and the SDK callbacks;
     * getStatusCode returns it whatever block id it is given.
     */
    public int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private String mBlockId;
    private HjInsertAd mHjInsertAd;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * Starts empty rather than null, so reports and listener calls get an empty id if preload
     * never receives one.
     */
    private String mOurBlockId = "";
    /**
     * Static, so HjAdManager.init runs once per loaded class across all instances, with the appKey
     * of the first preload that reaches it.
     */
    private static boolean isInit;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Log.i(TAG, "Jinli preload: " + appKey + " " + blockId + " " + ourBlockId);
        Class<?> jinli;
        try {
            // Class.forName throws when the SDK is absent, and the catch turns that into a silent
            // return before any SDK type is touched.
            jinli = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (jinli == null) {
            return;
        }
        if (activity == null) {
            Log.e(TAG, "activity error!!!");
            return;
        }
        // The application context is stored only on the first call, so later activities do not
        // replace it.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Empty ids keep the previous value, so a second preload with an empty blockId still
        // targets the earlier block.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (interstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }
        if (!isInit) {
            HjAdManager.init(activity.getApplicationContext(), appKey, true);
            isInit = true;
        }
        // The report with event type "03" is posted on every preload that gets this far, before
        // the UI-thread work, including when the ad is already ready and no load follows.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(2)
                .setEventType("03")
                .setDspId("JinliChannel")
                .setDspVersion("1.7.6.e")
                .setBlockId(mOurBlockId)
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        // The ad is built and loaded on the UI thread, and its callbacks keep the activity and
        // listener context of the preload that first created it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuse path: an existing ad is reloaded only when the SDK says it is not ready. A
                // second preload after onAdReady leaves status READY and loads nothing. The object
                // keeps the block id and activity it was built with.
                if (mHjInsertAd != null) {
                    if (!mHjInsertAd.isAdReady()) {
                        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                        mHjInsertAd.loadAd();
                    }
                    return;
                }
                mHjInsertAd = new HjInsertAd(activity, mBlockId);
                mHjInsertAd.setHjAdListener(new HjInsertAdListener() {
                    @Override
                    public void onAdReady() {
                        Log.d(TAG, "onAdReady");
                        // READY is what callers see through getStatusCode, and the listener hears
                        // onCacheReady only after the report is posted.
                        statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("04")
                                .setDspId("JinliChannel")
                                .setDspVersion("1.7.6.e")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                        }
                    }

                    @Override
                    public void onDisplayAd() {
                        Log.d(TAG, "onDisplayAd");
                        // Display ends the cycle with FINISHED, and a later preload reloads this
                        // same object whenever isAdReady returns false.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("05")
                                .setDspId("JinliChannel")
                                .setDspVersion("1.7.6.e")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, "Jinli");
                        }
                    }

                    @Override
                    public void onClickAd(int clickType) {
                        Log.d(TAG, "onAdReady: " + clickType);
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("06")
                                .setDspId("JinliChannel")
                                .setDspVersion("1.7.6.e")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                        }
                    }

                    @Override
                    public void onCloseAd(int closeType) {
                        Log.d(TAG, "onCloseAd: " + closeType);
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("07")
                                .setDspId("JinliChannel")
                                .setDspVersion("1.7.6.e")
                                .setBlockId(mOurBlockId)
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                        }
                    }

                    @Override
                    public void onAdError(String msg, int code) {
                        Log.d(TAG, "onAdError: " + msg + "   " + code);
                        // A failure posts no report; it only sets FAILED and notifies the
                        // listener, and the next preload reloads the same object if it is not
                        // ready.
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                        }
                    }
                });
                // LOADING is set before loadAd so that a status query during the request does not
                // still see INIT.
                statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                mHjInsertAd.loadAd();
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Jinli show: " + ourBlockId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This report is posted even when no ad is ready and nothing is shown.
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setSspType(2)
                        .setAdType(2)
                        .setEventType("14")
                        .setDspId("JinliChannel")
                        .setDspVersion("1.7.6.e")
                        .setBlockId(mOurBlockId)
                        .setSdkVersion(NordeZoConfiguration.sdk_version);
                ReportHelper.getInstance().postReport(builder);
                // Readiness comes from the SDK, not from statusCode. With no ready ad the call
                // only reports, and the listener hears nothing.
                if (mHjInsertAd != null && mHjInsertAd.isAdReady()) {
                    mHjInsertAd.showAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "getStatusCode: " + statusCode);
        return statusCode;
    }


}
