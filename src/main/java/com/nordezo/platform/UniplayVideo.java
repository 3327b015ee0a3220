/*
 * Wraps the Uniplay video SDK behind the BasePlatform contract. preload confirms by reflection
 * that the SDK class is present and validates the activity and app key, reporting an error status
 * if either is missing. It then reports code 03 and, on the UI thread, creates the VideoAd once
 * and asks it to load. SDK callbacks update statusCode, send report events and forward to the
 * VideoEventListener. show plays only when an ad exists and statusCode is 2, and stores the block
 * id that later reports and callbacks carry. isReward carries a completed playback from
 * onVideoAdComplete through to onVideoAdClose.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;

public class UniplayVideo extends BasePlatform {
    private static final String TAG = "ValretixAds_UniplayVideo";
    // 0 初始, 1 加载中, 2 就绪, 3 播放中, 4 出错
    private int statusCode = 0;
    /**
     * Kept across calls: a later preload with a null listener leaves the earlier listener in
     * place.
     */
    private VideoEventListener mVideoEventListener;
    /**
     * Empty until show passes a non-empty id, so ready or failed callbacks that fire before the
     * first show report and forward an empty block id.
     */
    private String mOurBlockId = "";
    private Activity mActivity;
    private Context mContext;
    /**
     * Created on the first preload's UI-thread step and reused afterwards; later preloads only
     * call loadVideoAd again on the same object.
     */
    private VideoAd mVideoAd;
    private String mAppkey;

    public static final String VERSION = "5.3.0";
    public static final String NAME = "Uniplay";
    /**
     * Set when a playback completes and cleared on close, so each close reports whether that one
     * playback earned the reward.
     */
    private boolean isReward = false;

    /**
     * Loaded by name so the adapter can return early when the Uniplay SDK is not packaged with the
     * app.
     */
    public static final String CLASS_NAME = "com.uniplay.adsdk.VideoAd";

    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId, String pAppSecret,
            final VideoEventListener pVideoEventListener) {
        Log.i(TAG, "Uniplay preload: " + pAppkey);
        Class<?> clazz = null;
        // A missing class throws here, and preload returns without touching statusCode or the
        // listener.
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return; // 不存在
        }
        if (pVideoEventListener != null) {
            mVideoEventListener = pVideoEventListener;
        }
        // A null activity or an empty app key sets status 4 and loads nothing; the listener was
        // already stored above, but it is not told about the failure.
        if (pActivity == null) {
            Log.e(TAG, "activity error");
            statusCode = 4;
            return;
        } else {
            this.mActivity = pActivity;
            mContext = pActivity.getApplicationContext();
        }

        if (TextUtils.isEmpty(pAppkey)) {
            Log.e(TAG, "pAppkey error");
            statusCode = 4;
            return;
        }
        mAppkey = pAppkey;

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                "03").setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // 预加载视频广告
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoAd == null) {
                    mVideoAd = VideoAd.getInstance()
                            .init(mActivity, mAppkey, new VideoAdListener() {
                                @Override
                                public void onVideoAdReady() {
                                    Log.d(TAG, "onVideoAdReady");
                                    statusCode = 2;
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType(
                                                    "04")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportVideo(builder);

                                    // The null check matters because a preload can run with a null
                                    // listener when none was stored earlier.
                                    if (mVideoEventListener != null) {
                                        mVideoEventListener
                                                .onVideoReady(mActivity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onVideoAdStart() {
                                    Log.d(TAG, "onVideoAdStart");
                                    statusCode = 3;
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType(
                                                    "05")
                                            .setBlockId(mOurBlockId)
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportVideo(builder);

                                    if (mVideoEventListener != null) {
                                        mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                                    }
                                }

                                @Override
                                public void onVideoAdProgress(int current, int total) {
                                }

                                @Override
                                public void onVideoAdFailed(String message) {
                                    Log.d(TAG, "onVideoAdFailed: " + message);
                                    statusCode = 4;

                                    if (mVideoEventListener != null) {
                                        mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                                    }
                                }

                                @Override
                                public void onVideoAdComplete() {
                                    Log.d(TAG, "onVideoAdComplete");
                                    // Completion only records the reward and reports code 07; the
                                    // listener is told about the finish later, in onVideoAdClose.
                                    isReward = true;
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType(
                                                    "07")
                                            .setBlockId(mOurBlockId)
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportVideo(builder);
                                }

                                @Override
                                public void onVideoAdClose() {
                                    Log.d(TAG, "onVideoAdClose");
                                    // Code 08 is sent only when onVideoAdComplete ran before this
                                    // close; a close without it reports nothing here and passes
                                    // false to onVideoFinished.
                                    if (isReward) {
                                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                                .setEventType("08")
                                                .setBlockId(mOurBlockId)
                                                .setDspId(NAME)
                                                .setDspVersion(VERSION);
                                        ReportHelper.getInstance().reportVideo(builder);
                                    }

                                    if (mVideoEventListener != null) {
                                        mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                                    }
                                    // Cleared after notifying, so the next playback starts
                                    // unrewarded.
                                    isReward = false;
                                }
                            });
                    // Set to 1 before loadVideoAd, so the ready or failed callback from this load
                    // overwrites it with 2 or 4.
                    statusCode = 1;
                    mVideoAd.loadVideoAd();
                } else {
                    // Reuses the existing ad object; the listener given at init keeps serving, and
                    // it reads the current fields.
                    statusCode = 1;
                    mVideoAd.loadVideoAd();
                }
            }
        });
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.i(TAG, "Uniplay show: " + pOurBlockId);

        // An empty id keeps the previous one rather than clearing it.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        // pActivity is only used to reach the UI thread; it is not stored, so callbacks keep using
        // the activity from preload.
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVideoAd != null) {
                    // In any status other than ready the call does nothing and no listener method
                    // is invoked; statusCode stays 2 until onVideoAdStart sets 3.
                    if (statusCode == 2) {
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                                "14").setBlockId(mOurBlockId).setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        mVideoAd.playVideoAd();
                    }
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Log.i(TAG, "Uniplay getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        // The adapter asks for no runtime permissions.
        return new String[]{};
    }

}
