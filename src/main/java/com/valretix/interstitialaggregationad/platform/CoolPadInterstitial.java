/*
 * Adapts the CoolPad interstitial SDK (HjAdManager, HjInsertAd) to the BasePlatform contract used
 * by the aggregation layer. preload checks that the SDK class can be loaded and stores the
 * caller's activity, listener and our block id. It then posts a request report and either builds
 * and loads one HjInsertAd on the UI thread or, when one already exists, retries loadAd after a
 * delay. The inner listener drives mStatusCode and forwards display, click, close and failure to
 * the event listener. show acts on that status, so callers poll getStatusCode after preload and
 * call show once it reports ready.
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
import com.yulong.sdk.ad.ssp_sdk.HjAdManager;
import com.yulong.sdk.ad.ssp_sdk.listener.HjInsertAdListener;
import com.yulong.sdk.ad.ssp_sdk.normalAd.HjInsertAd;

public class CoolPadInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_CoolPadInterstitial";
    /**
     * Fully qualified name that preload loads by reflection to decide whether the SDK is on the
     * classpath.
     */
    public static final String CLASS_NAME = "com.yulong.sdk.ad.ssp_sdk.HjAdManager";
    /**
     * Main-looper handler, created in the call that builds the first ad instance and reused by
     * later preloads to delay reloads.
     */
    private Handler mHandler;
    private Activity mActivity;
    private Context mContext;
    private InterstitialNordeZoEventListener mAdEventListener;
    /**
     * Stays 0 until a listener callback runs. onAdReady sets 2, onDisplayAd sets 3 and onAdError
     * sets 4; onDestroy sets 0 again when it drops the ad. show acts only on 2.
     */
    private int mStatusCode=NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * The single ad instance reused across preloads; it is assigned inside a UI-thread runnable,
     * so it can still be null right after a first preload made from a background thread.
     */
    private HjInsertAd mHjInsertAd;
    /**
     * Our block id, attached to every report and listener callback; preload and show each
     * overwrite it, so callbacks carry the id from the latest call.
     */
    private String mOurBlockId = "";

    /**
     * The ad is cleared and dropped only when it is ready, otherwise the instance is kept. A
     * dropped ad also resets the status to 0, so show does not reach it and the next preload
     * builds a new one. HjAdManager.onDestroy runs in both cases.
     */
    public void onDestroy() {
        // isAdReady gates the teardown, so an ad that is still loading or has failed keeps its
        // instance, its listener and its status.
        if(mHjInsertAd != null && mHjInsertAd.isAdReady()){
            mHjInsertAd.clearAd();
            mHjInsertAd = null;
            mStatusCode = NordeZoConfiguration.STATUS_CODE_INIT;
        }
        HjAdManager.onDestroy();
    }

    /**
     * The ourBlockId argument is not consulted: one instance tracks one ad, and the value returned
     * is whatever the listener or onDestroy last set.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Coolpad getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppKey, final String pBlockId, String appSecret, String ourBlockId,
                        InterstitialNordeZoEventListener pListener) {
        try {
            // Class.forName throws when the SDK is absent, and the catch then returns, so nothing
            // is initialised or reported without the SDK.
            Class<?> coolpad = Class.forName(CLASS_NAME);
            if(coolpad == null){
                Log.e(TAG, "coolpad is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only an empty blockId stops setup; a null activity or empty appKey is logged and setup
        // continues.
        if (pActivity == null) {
            Log.e(TAG, "context must not be null");
        }
        if (TextUtils.isEmpty(pAppKey)) {
            Log.e(TAG, "appKey must not be null");
        }
        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "blockId must not be null");
        } else {
            Log.i(TAG, "Coolpad prelaod: " + pAppKey + " " + pBlockId + " " + ourBlockId);
            mActivity = pActivity;
            // The application context goes to HjAdManager.init, while the activity itself goes to
            // the ad constructor and to every listener callback.
            mContext = pActivity.getApplicationContext();
            mAdEventListener = pListener;
            mOurBlockId = ourBlockId;

            // Event "03" is posted once for each accepted preload, including calls that take the
            // delayed-reload path below.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("03")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            // The first accepted call builds the ad; later calls reuse it, so a changed pAppKey or
            // pBlockId has no effect once an instance exists.
            if (mHjInsertAd == null) {
                mHandler = new Handler(Looper.getMainLooper());

                // init runs before the ad is constructed so the manager is set up first, and all
                // three SDK steps run on the UI thread.
                pActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        HjAdManager.init(mContext, pAppKey);

                        HjInsertAdListenerImpl hjInsertAdListener = new HjInsertAdListenerImpl();

                        // 创建插屏广告实例并设置监听器
                        mHjInsertAd = new HjInsertAd(pActivity, pBlockId);
                        mHjInsertAd.setHjInsertAdListener(hjInsertAdListener);

                        // 加载广告
                        mHjInsertAd.loadAd();
                    }
                });
            } else {
                // Later preloads wait 500 ms on the main looper and reload only if the existing ad
                // is not ready, so a ready ad is kept; mHandler is non-null here because it was
                // assigned in the call that created the ad.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if(!mHjInsertAd.isAdReady()){
                            mHjInsertAd.loadAd();
                        }
                    }
                }, 500);
            }

        }
    }


    @Override
    public void show(Activity activity, String blockId, String pOurBlockId) {
        Log.i(TAG, "Coolpad show: " + blockId + " " + pOurBlockId);
        // The block id is updated even when nothing is shown, so later callbacks report this id.
        mOurBlockId = pOurBlockId;
        // In any other state nothing is logged or reported, so the caller gets no signal beyond
        // the unchanged status.
        if (mStatusCode == NordeZoConfiguration.STATUS_CODE_READY) {
            // Event "14" is posted before showAd is queued, so it is sent even if display later
            // fails.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("14")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 展示一个广告
                    mHjInsertAd.showAd();
                }
            });
        }
    }

    /**
     * Receives SDK callbacks and updates the enclosing instance's fields; onAdReady, onDisplayAd,
     * onClickAd and onCloseAd post events 04, 05, 06 and 07, while onAdError posts no report.
     */
    private class HjInsertAdListenerImpl implements HjInsertAdListener {

        /**
         * 广告准备完毕回调方法
         */
        @Override
        public void onAdReady() {
            Log.d(TAG, "onAdReady");
            // onAdReady does not notify mAdEventListener, so callers learn of readiness only by
            // polling getStatusCode.
            mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("04")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);

            ReportHelper.getInstance().postReport(builder);
        }

        @Override
        public void onDisplayAd() {
            Log.d(TAG, "onDisplayAd");
            // FINISHED stops show from calling showAd again; show acts again only after a later
            // load triggers onAdReady.
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("05")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdShow(mActivity, mOurBlockId, "CoolPad");
            }
        }

        /**
         * 广告点击回调方法
         */
        @Override
        public void onClickAd(int click_type) {
            // click_type is only logged; the report and the listener call are the same for every
            // type.
            Log.d(TAG, "onClickAd click_type-->" + click_type);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("06")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdClick(mActivity,mOurBlockId);
            }
        }

        /**
         * 广告关闭回调方法
         */
        @Override
        public void onCloseAd(int closeType) {
            // Closing leaves mStatusCode unchanged, so it stays FINISHED until a later load
            // reports ready or fails.
            Log.d(TAG, "onCloseAd closeType-->" + closeType);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setSspType(2)
                    .setAdType(2)
                    .setEventType("07")
                    .setDspId("CoolPad")
                    .setDspVersion("1.4.9")
                    .setBlockId(mOurBlockId)
                    .setSdkVersion(NordeZoConfiguration.sdk_version);
            ReportHelper.getInstance().postReport(builder);
            if (mAdEventListener != null) {
                mAdEventListener.onAdClose(mActivity, mOurBlockId);
            }
        }

        /**
         * 广告错误回调方法
         *
         * @param msg  错误信息
         * @param code 错误码
         */
        @Override
        public void onAdError(String msg, int code) {
            Log.d(TAG, "onAdError msg-->" + msg + "  code-->" + code);
            // FAILED also keeps show from acting; unlike the other callbacks, errors post no
            // report.
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            if (mAdEventListener != null) {
                mAdEventListener.onAdFailed(mActivity,mOurBlockId);
            }
        }
    }
}
