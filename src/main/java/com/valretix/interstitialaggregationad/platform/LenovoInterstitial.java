/*
 * Wraps the Lestore interstitial SDK. Here preload only checks that the SDK class is present,
 * starts LestoreAD once and reports the cache as ready without fetching anything. The ad request
 * happens in show, which posts a report and creates an Interstitial on the UI thread; its
 * callbacks set statusCode and pass show, failure and dismiss events to the listener saved by
 * preload. statusCode gates show: nothing happens unless it is READY, and it goes back to READY
 * after a failed request or a dismissal so the next show can request again.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.lestore.ad.sdk.Interstitial;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.listener.InterstitialListener;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

public class LenovoInterstitial extends BasePlatform{
    /**
     * Looked up by reflection in preload; when the class is missing, preload returns and the
     * status stays INIT.
     */
    public static final String CLASS_NAME = "com.lestore.ad.sdk.Interstitial";
    private static final String TAG = "ValretixAds_LenovoInterstitial";
    private Context mContext;
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * Static and bound to the main looper in the static block below, so show can post to it from
     * any thread.
     */
    private static Handler mHandler;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    static {
        mHandler = new Handler(Looper.getMainLooper());
    }
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Log.i(TAG, "Lenovo preload: " + ourBlockId);
        Class<?> lenovo;
        try {
            lenovo = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (lenovo == null) {
            return;
        }
        // A null listener leaves the previous one in place, and show and the callbacks use this
        // stored listener.
        if (interstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }
        if (activity == null) {
            Log.e(TAG, "activity error");
            // A null activity is the only case where preload records FAILED, which keeps show from
            // requesting an ad.
            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            return;
        } else {
            mContext = activity.getApplicationContext();
        }
        // The flag is a static field of NordeZoConfiguration, so init is attempted once per
        // process across instances, and the flag is set before the init task actually runs.
        if (!NordeZoConfiguration.lenovoStatus) {
            NordeZoConfiguration.lenovoStatus = true;
            // runOnUiThread runs the init at once when called on the UI thread but only queues it
            // from another thread, so the READY status and onCacheReady below may come before
            // LestoreAD.init has run.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LestoreAD.init(mContext);
                }
            });
        }
        // READY here only means that show may request an ad; no ad has been loaded yet.
        statusCode = NordeZoConfiguration.STATUS_CODE_READY;
        if (mInterstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener.onCacheReady(activity,
                    ourBlockId);
        }
    }

    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId) {
        Log.i(TAG, "Lenovo show: " + blockId + " " + ourBlockId);
        // Both ids are required; if either is empty, the listener gets onAdFailed and the status
        // is left unchanged.
        if (TextUtils.isEmpty(blockId) || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "lenovo show blockId error!!!");
            if (mInterstitialNordeZoEventListener != null) {
                mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
            }
            return;
        }
        // The handler post defers the work to a later main-loop turn, and runOnUiThread then runs
        // it directly because that turn is already on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status is read when the posted task runs, not when show is called;
                        // if it is not READY, nothing is reported, created or sent to the
                        // listener. Sequence: preload sets READY, show requests,
                        // onInterstitialShowSuccess sets FINISHED, onInterstitialDismiss sets
                        // READY, and the next show requests again without another preload.
                        if (statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setSspType(2)
                                    .setAdType(2)
                                    .setEventType("03")
                                    .setDspId("LenovoAd")
                                    .setDspVersion("3.3")
                                    .setBlockId(ourBlockId)
                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            // The Interstitial is not kept in a field; its listener captures the
                            // activity, blockId and ourBlockId of this show call.
                            new Interstitial(activity, blockId, new InterstitialListener() {
                                        @Override
                                        public void onInterstitialShowSuccess(String info) {
                                            Log.d(TAG, "onInterstitialShowSuccess: " + info);
                                            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                                    .setSspType(2)
                                                    .setAdType(2)
                                                    .setEventType("05")
                                                    .setDspId("LenovoAd")
                                                    .setDspVersion("3.3")
                                                    .setBlockId(ourBlockId)
                                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                                            ReportHelper.getInstance().postReport(builder);
                                            if (mInterstitialNordeZoEventListener != null) {
                                                mInterstitialNordeZoEventListener.onAdShow(activity,
                                                        ourBlockId,"LenovoAd");
                                            }
                                        }

                                        @Override
                                        public void onInterstitialRequestFailed(String message) {
                                            Log.d(TAG, "onInterstitialRequestFailed: " + message);
                                            // A failed request resets the status to READY rather
                                            // than FAILED, so the caller may call show again at
                                            // once; no report is posted for it.
                                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                                            if (mInterstitialNordeZoEventListener != null) {
                                                mInterstitialNordeZoEventListener.onAdFailed(activity,
                                                        ourBlockId);
                                            }
                                        }

                                        @Override
                                        public void onInterstitialDismiss() {
                                            Log.d(TAG, "onInterstitialDismiss");
                                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                                    .setSspType(2)
                                                    .setAdType(2)
                                                    .setEventType("07")
                                                    .setDspId("LenovoAd")
                                                    .setDspVersion("3.3")
                                                    .setBlockId(ourBlockId)
                                                    .setSdkVersion(NordeZoConfiguration.sdk_version);
                                            ReportHelper.getInstance().postReport(builder);
                                            if (mInterstitialNordeZoEventListener != null) {
                                                mInterstitialNordeZoEventListener.onAdClose(activity,
                                                        ourBlockId);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Lenovo getStatusCode: "+statusCode);
        return statusCode;
    }
}
