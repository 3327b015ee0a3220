/*
 * Wraps a second video SDK behind BasePlatform in two phases. The first preload starts
 * asynchronous SDK init and returns; only a later preload, after init succeeded, reports an event
 * and loads an ad, so at least two preload calls come before an ad can be ready.
 * AliyunVideoListener stores the ready controller, sets status codes, sends ReportHelper events
 * tagged with NAME and VERSION, and forwards events to VideoEventListener. show plays the cached
 * ad only on a wifi connection and otherwise reports a play failure. isReward is set by
 * onCompletedAd and read and cleared by onCloseAd.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.sirius.nga.NGASDK;
import cn.sirius.nga.NGASDKFactory;
import cn.sirius.nga.properties.NGAVideoController;
import cn.sirius.nga.properties.NGAVideoListener;
import cn.sirius.nga.properties.NGAVideoProperties;
import cn.sirius.nga.properties.NGAdController;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.ContextUtil;

public class AliyunVideo extends BasePlatform {

    public static final String NAME = "Aliyun";
    public static final String VERSION = "2.0.3";

    private static final String TAG = "ValretixAds_AliyunVideo";
    public static final String CLASS_NAME = "cn.sirius.nga.properties.NGAVideoProperties";
    private NGAVideoProperties mNgaVideoProperties;
    private int mStatusCode = 0;
    private NGAVideoController mController;
    private VideoEventListener mVideoEventListener;
    /**
     * isInit turns true only in the init success callback, and isIniting blocks a second init
     * while one is pending. Both are cleared on failure, so the next preload tries init again.
     */
    private boolean isInit;
    private boolean isIniting;
    /**
     * Strong reference to the latest preloading Activity; it posts UI-thread work and is passed to
     * most listener callbacks.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Our block id from show, used in reports and listener calls; until show gets a non-empty id,
     * it is null in every callback.
     */
    private String mAppBlockId;
    /**
     * Block id from the latest preload; it reaches the SDK only when NGAVideoProperties is first
     * built.
     */
    private String mBlockId;
    private AliyunVideoListener mVideoListener;
    boolean isReward = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        // Logs every query before returning the code.
        Log.i(TAG, "Aliyun getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        Log.i(TAG, "Aliyun preload: " + pAppkey + "   " + pBlockId);
        Class videoClass;
        try {
            // If the SDK class cannot be loaded, preload returns with no listener stored and no
            // status change.
            videoClass = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (videoClass == null) {
            return;
        }

        // A null listener keeps the one registered earlier.
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }

        // A missing Activity or block id sets status 4 and returns, after the listener has already
        // been stored.
        if (pActivity == null) {
            Log.e(TAG, "activity error");
            mStatusCode = 4;
            return;
        }

        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();

        if (TextUtils.isEmpty(pBlockId)) {
            Log.e(TAG, "pBlockId error");
            mStatusCode = 4;
            return;
        }

        mBlockId = pBlockId;

        // First phase: start init at most once at a time and return without loading; the status
        // code is left as it was.
        if (!isInit) {
            if (!isIniting) {
                isIniting = true;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        ngasdk.setDebugMode(true);
                        // Init gets the Application rather than the Activity, so the SDK does not
                        // hold the Activity.
                        ngasdk.init(mActivity.getApplication(), pAppkey, new NGASDK.InitCallback() {
                            public void success() {
                                isIniting = false;
                                isInit = true;
                                Log.i(TAG, "Aliyun Video init success");
                            }

                            public void fail(Throwable throwable) {
                                isIniting = false;
                                isInit = false;
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                mStatusCode = 4;
                                Log.i(TAG, "Aliyun Video init fail");
                            }
                        });
                    }
                });
            }
        } else {

            // Second phase, reached only after init succeeded: report, then load on the UI thread.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            // The properties object and its listener are built once, with the app key and block id
            // of the first loading call. Later calls reload that same object, so a later pBlockId
            // does not reach the SDK.
            if (mNgaVideoProperties == null) {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mNgaVideoProperties = new NGAVideoProperties(pActivity, pAppkey, mBlockId);
                        mVideoListener = new AliyunVideoListener();
                        mNgaVideoProperties.setListener(mVideoListener);
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        ngasdk.loadAd(mNgaVideoProperties);
                    }
                });

            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NGASDK ngasdk = NGASDKFactory.getNGASDK();
                        ngasdk.loadAd(mNgaVideoProperties);
                    }
                });
            }

            // Set to 1 on the calling thread before the posted load runs; onReadyAd later raises
            // it to 2 or onErrorAd lowers it to 4.
            mStatusCode = 1;
        }


    }

    @Override
    public void show(final Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.i(TAG, "Aliyun show: " + pOurBlockId);
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mAppBlockId = pOurBlockId;
        }

        // The checks run later on the UI thread, so show returns before the outcome is known.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Plays only when a controller is cached and the network type string equals
                // "wifi". Otherwise the status becomes 4 and onPlayFailed fires with our block id.
                if (mController != null && mController.hasCacheAd() && ContextUtil.getSimpleNetwork(mContext).equals("wifi")) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mAppBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    mController.showAd();
                } else {
                    mStatusCode = 4;
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onPlayFailed(pActivity, mAppBlockId);
                    }
                }
            }
        });


    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class AliyunVideoListener implements NGAVideoListener {

        public void onRequestAd() {
            Log.d(TAG, "Aliyun Video onRequestAd");
        }

        /**
         * Keeps the controller for show and sets status 2 before reporting and notifying the
         * listener.
         */
        public <T extends NGAdController> void onReadyAd(T controller) {
            Log.d(TAG, "Aliyun Video onReadyAd");
            mController = (NGAVideoController) controller;
            mStatusCode = 2;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoReady(mActivity, mAppBlockId);
            }
        }

        public void onShowAd() {
            Log.d(TAG, "Aliyun Video onShowAd");
            mStatusCode = 3;
        }

        /**
         * Clears the controller, so a new load must deliver a fresh one before show can play
         * again.
         */
        public void onCompletedAd() {
            Log.d(TAG, "Aliyun Video onCompletedAd");
            isReward = true;
            mController = null;
        }

        public void onClickAd() {
            Log.d(TAG, "Aliyun Video onClickAd");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mAppBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);
            }
        }

        /**
         * Fixed order: close report, onVideoStarted, another report, a reward report only when
         * isReward is set, then onVideoFinished with the reward flag.
         */
        public void onCloseAd() {
            Log.v(TAG, "onCloseAd");

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mAppBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(builder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }

            builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mAppBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (isReward) {
                builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mAppBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }


            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            // Cleared after every close so the next ad starts unrewarded.
            isReward = false;
        }

        /**
         * Every error sets status 4. For code 13002 the listener gets onPlayFailed and then
         * onVideoFailed; for other codes it gets only onVideoFailed.
         */
        public void onErrorAd(int code, String message) {
            Log.d(TAG, "Aliyun Video onErrorAd code-->" + code + "  msg-->" + message);
            mStatusCode = 4;

            if (code == 13002 && mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mAppBlockId);
            }

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mAppBlockId);
            }
        }
    }

}
