/*
 * Adapts the CentrixLink rewarded-video SDK to BasePlatform. The first preload starts the SDK
 * singleton with the app key and secret and registers one inner listener; later preloads only poll
 * hasPreloadAD to set mStatusCode. The listener's callbacks update that status, send reports and
 * forward events to the stored VideoEventListener, and show plays only when the status is 2. The
 * lifecycle methods forward to the same singleton and take effect only if the host calls them.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.talvetro.ad.business.network.ReportHelper;

import java.util.Map;

public class CentrixLinkVideo extends BasePlatform {
    public static final String NAME = "CentrixLink";// 平台方名字，请按照英文名，中间无空格
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";// 平台sdk判断是否可用的类的全名
    public static final String VERSION = "2.4.0";// 平台sdk版本号
    private static final String TAG = "ValretixAds_CentrixLinkVideo";
    private VideoEventListener mVideoEventListener;
    private Context mContext;
    /**
     * Set in show and read only by the did-show callback, to log how long playback took to start.
     */
    private long startTime;
    /**
     * The first preload leaves this at its initial 0 until centrixLinkHasPreloadAD fires; 1 comes
     * only from later preloads that find nothing loaded, and 4 from a show failure.
     */
    private int mStatusCode = 0;
    /**
     * Captured on each preload; listener callbacks and playAD use this activity, not the one
     * passed to show.
     */
    private Activity mActivity;
    private String mBlockId;
    private String mOurBlockId = "";
    private CentrixLinkListener mCentrixLinkListener;
    private Centrixlink mCentrixlink;

    public void onResume() {
        Centrixlink.sharedInstance().onResume();
    }

    public void onPause() {
        Centrixlink.sharedInstance().onPause();
    }

    /**
     * Detaches the listener and clears the debug callback; mCentrixlink is kept, so a later
     * preload goes straight to the hasPreloadAD check.
     */
    public void onDestroy() {
        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null)
            centrixlink.removeEventListeners(mCentrixLinkListener);
        centrixlink.setDebugCallBack(null);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Log.i(TAG, "CentrixLinkSDK getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        // A missing SDK class makes forName throw; preload then returns before storing the
        // listener, activity or block id, so earlier values remain.
        try {
            Class classCentrixLink =
                    Class.forName(CLASS_NAME);
            if (classCentrixLink == null) {
                Log.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "CentrixLinkSDK preload: activity-->" + pActivity + " appkey-->" + pAppkey + " blockid-->" + pBlockId);
        // The listener is replaced even when null, which silences all later callbacks until a
        // non-null one is passed.
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mBlockId = pBlockId;
        if (mContext == null)
            mContext = pActivity.getApplicationContext();

        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Only the first call starts the SDK and registers the listener, and it leaves the status
        // untouched; readiness then arrives asynchronously through centrixLinkHasPreloadAD.
        if (mCentrixlink == null) {
            /** 获取Centrixlink对象单例 */
            mCentrixlink = Centrixlink.sharedInstance();

            /** 创建事件监听器 */
            mCentrixLinkListener = new CentrixLinkListener();

            /** 调用startWithAppID开启SDK */
            mCentrixlink.startWithAppID(mActivity, pAppkey, pAppSecret);

            /** 添加事件监听器 */
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else if (mCentrixlink.hasPreloadAD()) {
            mStatusCode = 2;
        } else {
            mStatusCode = 1;
        }

    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.i(TAG, "CentrixLinkSDK show: " + pOurBlockId);
        startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(pOurBlockId))
            this.mOurBlockId = pOurBlockId;
        // Any status but 2 makes show a no-op with no report or callback; onPlayFailed is reached
        // only if the status is 2 while mCentrixlink is null.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mCentrixlink != null)
                mCentrixlink.playAD(mActivity);
            else if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(pActivity, mOurBlockId);
            }
        }


    }

    @Override
    public String[] requiredPermission() {
        // Returns an empty array, and dependOnGoogleService keeps the base default, so checkEnv
        // always passes for this adapter.
        return new String[0];
    }

    private class CentrixLinkListener implements CentrixlinkVideoADListener {
        @Override
        public void centrixLinkHasPreloadAD(boolean isAdPlayable) {
            // isAdPlayable为true时，说明加载视频完成。
            Log.d(TAG, "centrixLinkHasPreloadAD-->" + isAdPlayable);
            // Example: true sets 2, notifies onVideoReady, then reports 04; false sets 3, which
            // show treats the same as not ready, with no listener call.
            if (isAdPlayable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity,mOurBlockId);
                }

                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            else {
                mStatusCode = 3;
            }
        }

        @Override
        public void centrixLinkVideoADWillShow(Map map) {
            Log.d(TAG, "centrixLinkVideoADWillShow-->");
        }

        @Override
        public void centrixLinkVideoADDidShow(Map map) {
            Log.d(TAG, "centrixLinkVideoADDidShow-->");
            Log.d(TAG, "time------>" + (System.currentTimeMillis() - startTime));
            // Status 3 during playback keeps pollers from treating the playing ad as ready.
            mStatusCode = 3;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity,mOurBlockId,NAME);
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map map) {
            Log.d(TAG, "centrixLinkVideoADClose-->");
            // Status is 2 after close only if the SDK already holds another ad; otherwise 3 until
            // a later preload or load callback changes it.
            if (mCentrixlink.hasPreloadAD()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }

            // The reward flag comes from the map's playFinished entry, cast to Boolean and
            // unboxed; when true, 08 is reported before the 07 that every close sends.
            boolean isReawrd = (Boolean) map.get("playFinished");
            if (isReawrd){
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(mActivity,mOurBlockId, isReawrd);
            }
        }

        @Override
        public void centrixLinkVideoADShowFail(Map map) {
            Log.d(TAG, "centrixLinkVideoADShowFail-->");
            // Status 4 is set only when a listener is registered; without one the failure leaves
            // the status unchanged.
            if (mVideoEventListener != null) {
                mStatusCode = 4;
                mVideoEventListener.onVideoFailed(mActivity,mOurBlockId);
            }
        }

        /**
         * click回调
         */
        @Override
        public void centrixLinkVideoADAction(Map map) {
            Log.d(TAG, "centrixLinkVideoADAction-->");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity,mOurBlockId);
            }
        }
    }


}
