/*
 * Wraps Unity Ads video behind the BasePlatform contract. preload checks by reflection that the
 * UnityAds class is present and requires API level 16 or higher. It keeps the first activity and
 * context, reports code 03 and initializes UnityAds with a listener. That listener maps SDK
 * callbacks onto statusCode, report events and VideoEventListener calls. show stores the block id
 * and, on the UI thread, shows an ad only when UnityAds.isReady() is true. statusCode is static,
 * so every UnityVideo instance reads and writes one shared status.
 */
package com.nordezo.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideo extends BasePlatform {
    private static final String TAG = "ValretixAds_UnityVideo";
    private String mOurBlockId = "";
    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;

    // 0 初始, 1 加载中, 2 就绪, 3 播放中, 4 出错
    private static int statusCode = 0;

    public static final String VERSION = "2.1.0";
    public static final String NAME = "Unity";

    /**
     * Loaded by name in preload so a build without the Unity Ads SDK returns early.
     */
    public static final String CLASS_NAME = "com.unity3d.ads.UnityAds";

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret,
            VideoEventListener videoEventListener) {
        // Class.forName throws when the class is missing, so the catch is where preload ends in
        // that case, with statusCode unchanged.
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                Log.e(TAG, "Unity is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Below API 16, preload only logs: it does no initialization and does not change the
        // status.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // 小于16
            Log.e(TAG, "Unity can not run in API lower than 16!!!");
        } else {
            Log.i(TAG, "Unity preload: " + activity + " " + appkey);

            // Only the first preload sets these fields; show replaces mActivity on every call, and
            // the SDK callbacks use whichever activity was stored last.
            if (mActivity == null) {
                mActivity = activity;
            }
            if (mContext == null) {
                mContext = activity.getApplicationContext();
            }

            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                    "03").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // Debug mode is switched on for every preload that reaches this point.
            UnityAds.setDebugMode(true);
            if (videoEventListener != null) {
                mVideoEventListener = videoEventListener;
            }

            // An empty app key skips initialization and sets no status, so no callbacks follow.
            if (!TextUtils.isEmpty(appkey)) {
                // Set to 1 before initialize, so the error and ready callbacks overwrite it with 4
                // or 2.
                statusCode = 1;
                UnityAds.initialize(mActivity, appkey, new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError,
                            String message) {
                        Log.d(TAG, "onUnityAdsError: " + unityAdsError.toString() + "   " + message);
                        statusCode = 4;

                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                        }
                    }

                    @Override
                    public void onUnityAdsReady(String placementId) {
                        Log.d(TAG, "onUnityAdsReady: " + placementId);
                        // placementId is logged but not checked, so any placement becoming ready
                        // marks the whole platform ready.
                        statusCode = 2;

                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                                "04").setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                        }
                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {
                        Log.d(TAG, "onUnityAdsStart: " + placementId);
                        statusCode = 3;
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                                "05").setBlockId(mOurBlockId).setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
                        }
                    }

                    @Override
                    public void onUnityAdsFinish(String placementId,
                            UnityAds.FinishState finishState) {
                        Log.d(TAG, "onUnityAdsFinish: " + placementId + "   " + finishState.toString());

                        // Unity的自缓存
                        if (UnityAds.isReady()) {
                            // Ready again right after a finish means the SDK already has the next
                            // ad cached (2). Otherwise the status stays at 3 until a later
                            // onUnityAdsReady sets 2.
                            statusCode = 2;
                        } else {
                            statusCode = 3;
                        }
                        // COMPLETED reports codes 07 and 08 and passes true. SKIPPED reports only
                        // 07 and passes false. Any other state sends no report and calls
                        // onPlayFailed instead of onVideoFinished.
                        if (finishState == UnityAds.FinishState.COMPLETED) {
                            // 视频播完了
                            ReportHelper.Builder finishBuilder = new ReportHelper.Builder().setEventType(
                                    "07").setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(finishBuilder);

                            ReportHelper.Builder rewardBuilder = new ReportHelper.Builder().setEventType(
                                    "08").setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(rewardBuilder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, true);
                            }
                        } else if (finishState == UnityAds.FinishState.SKIPPED) {
                            // 视频被跳过
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                                    "07").setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, false);
                            }
                        } else {
                            // 播放出错
                            if (mVideoEventListener != null) {
                                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Unity show: " + activity + " " + ourBlockId);

        // Assigned before the null check, so a null activity clears mActivity and the show is
        // skipped without any listener callback.
        mActivity = activity;
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness comes from the SDK, not from statusCode, so an ad can be shown
                    // even when the shared status is not 2.
                    if (UnityAds.isReady()) {
                        // 自缓存
                        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType(
                                "14").setBlockId(mOurBlockId).setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);

                        UnityAds.show(mActivity);
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode() {
        Log.i(TAG, "Unity getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        // Requests INTERNET and ACCESS_NETWORK_STATE, both needed for network access and
        // network-state checks.
        return new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
    }

}
