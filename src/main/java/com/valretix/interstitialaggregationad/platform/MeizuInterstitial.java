/*
 * Wraps the advertise SDK's Interstitial. preload checks that the SDK class is present and
 * initializes AdManager once per loaded class. It then builds a new Interstitial whose listener
 * reports each event and updates statusCode. show displays that object on the UI thread only when
 * it exists and statusCode is READY. The callbacks notify the listener passed to the preload that
 * built the object, using mOurBlockId as it stands when they fire, which show may have changed.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.api.ClosableAdListener;
import com.meizu.advertise.api.Interstitial;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

public class MeizuInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_Meizu";
    /**
     * Checked by reflection in preload, before any SDK type is used.
     */
    public static final String CLASS_NAME = "com.meizu.advertise.api.Interstitial";
    private Context mContext;
    /**
     * Static, so AdManager.init runs once per loaded class, with the context and appKey of the
     * first preload that reaches it.
     */
    private static boolean isInited;
    private Interstitial mInterstitial;
    /**
     * Per-instance status, which preload uses to skip new loads while one is pending or cached.
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private String mOurBlockId = "";
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Class<?> meizu;
        try {
            meizu = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (meizu == null) {
            return;
        }
        Log.i(TAG, "Meizu preload: " + blockId + " " + ourBlockId);
        // Precondition: activity must be non-null here, because getApplicationContext is called on
        // it. The context from the first call is kept.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // An empty blockId returns before init, report and load, so the status stays as it was and
        // the listener hears nothing.
        if (TextUtils.isEmpty(blockId)) {
            Log.e(TAG, "Meizu blockId is null!!!");
            return;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if(!isInited){
            AdManager.init(mContext, appKey);
            isInited = true;
        }
        // Guard against duplicate loads: LOADING or READY returns here, while INIT, FAILED and
        // FINISHED build a new Interstitial. Example: preload, then onLoadFinished sets READY, and
        // a second preload stops here; after show and onClose set FINISHED, the next preload loads
        // again.
        if (statusCode == NordeZoConfiguration.STATUS_CODE_LOADING || statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
            return;
        }
        // report
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setSspType(2)
                .setAdType(2)
                .setEventType("03")
                .setDspId("Meizu")
                .setDspVersion("2.3.1")
                .setBlockId(mOurBlockId)
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        // This replaces any previous Interstitial, and its callbacks use this call's activity and
        // listener parameters rather than fields.
        mInterstitial = new Interstitial(activity, blockId, new ClosableAdListener() {
            @Override
            public void onLoadFinished() {
                Log.d(TAG, "onLoadFinished");
                statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setSspType(2)
                        .setAdType(2)
                        .setEventType("04")
                        .setDspId("Meizu")
                        .setDspVersion("2.3.1")
                        .setBlockId(mOurBlockId)
                        .setSdkVersion(NordeZoConfiguration.sdk_version);
                ReportHelper.getInstance().postReport(builder);
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId);
                }
            }

            @Override
            public void onNoAd(long code) {
                Log.d(TAG, "onNoAd: " + code);
                // onNoAd and onError both end in FAILED with no report, which lets the next
                // preload retry.
                statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                }
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "onError: " + message);
                statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
                }
            }

            @Override
            public void onExposure() {
                Log.d(TAG, "onExposure");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setSspType(2)
                        .setAdType(2)
                        .setEventType("05")
                        .setDspId("Meizu")
                        .setDspVersion("2.3.1")
                        .setBlockId(mOurBlockId)
                        .setSdkVersion(NordeZoConfiguration.sdk_version);
                ReportHelper.getInstance().postReport(builder);
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onAdShow(activity, mOurBlockId,"Meizu");
                }
            }

            @Override
            public void onClick() {
                Log.d(TAG, "onClick");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setSspType(2)
                        .setAdType(2)
                        .setEventType("06")
                        .setDspId("Meizu")
                        .setDspVersion("2.3.1")
                        .setBlockId(mOurBlockId)
                        .setSdkVersion(NordeZoConfiguration.sdk_version);
                ReportHelper.getInstance().postReport(builder);
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
                }
            }

            @Override
            public void onClose() {
                Log.d(TAG, "onClose");
                // FINISHED is set on close, not on exposure, so between exposure and close the
                // status is still READY and show's check would still pass.
                statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setSspType(2)
                        .setAdType(2)
                        .setEventType("07")
                        .setDspId("Meizu")
                        .setDspVersion("2.3.1")
                        .setBlockId(mOurBlockId)
                        .setSdkVersion(NordeZoConfiguration.sdk_version);
                ReportHelper.getInstance().postReport(builder);
                if (interstitialNordeZoEventListener != null) {
                    interstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
                }
            }
        });
        // Marks the request as pending, so the guard above skips further preloads until a callback
        // changes the status.
        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        if (activity == null) {
            Log.e(TAG, "activity error!!!");
            return;
        }
        Log.i(TAG, "Meizu show: " + activity +" "+ blockId + " " + ourBlockId);
        // A non-empty ourBlockId replaces the stored one, so this show's report and later
        // callbacks of the existing Interstitial use the new id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // The check runs on the caller's thread; when it fails, show returns with no report and no
        // listener call.
        if(mInterstitial != null && statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(2)
                            .setAdType(2)
                            .setEventType("14")
                            .setDspId("Meizu")
                            .setDspVersion("2.3.1")
                            .setBlockId(mOurBlockId)
                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);
                    mInterstitial.show();
                }
            });
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Meizu getStatusCode: " + statusCode +" "+ourBlockId);
        return statusCode;
    }
}
