/*
 * Adapts a rewarded-video SDK, found by reflection, to the BasePlatform contract. preload checks
 * that the SDK class is on the classpath and validates its inputs. On the UI thread it then either
 * reloads the existing ad or builds one and attaches a listener; show plays the ad only once it is
 * loaded. statusCode is shared by preload, show and the SDK listener callbacks, which move it
 * between 0, 1, 2, 3 and 4. mOurBlockId and isReward carry show's block id and the reward outcome
 * into reports and the final VideoEventListener callbacks, so preload must run before show can
 * play anything.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;

import org.prebids.adcore.ads.PrebidsController;
import org.prebids.ads.PrebidsRewardedVideoAd;
import org.prebids.ads.PrebidsRewardedVideoAdListener;

public class InnotechVideo extends BasePlatform {

    private static final String TAG = "ValretixAds_InnotechVideo";
    /**
     * Starts at 0. Preload sets 1 when it begins loading, onAdLoaded or an already loaded ad sets
     * 2, and onVideoStarted sets 3. Each failure path, including a refused show, sets 4. show
     * plays only when it reads 2, and getStatusCode hands the value to callers.
     */
    private int statusCode = 0;
    public static final String CLASS_NAME = "org.prebids.ads.PrebidsRewardedVideoAd";

    public static final String NAME = "Innotech";
    public static final String VERSION = "1.6";
    /**
     * mOurBlockId is the caller's block id, set only by show and sent with reports and listener
     * callbacks, so callbacks fired before the first show carry an empty string; mBlockId is the
     * SDK block id taken from preload.
     */
    private String mOurBlockId = "", mBlockId = "", mAppkey;
    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private PrebidsRewardedVideoAd mPrebidsRewardedVideoAd;
    /**
     * Set by onRewarded and read by onAdClosed, which then clears it so the next ad starts
     * unrewarded.
     */
    private boolean isReward = false;

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId,
                        final String pAppSecret, VideoEventListener pVideoEventListener) {
        Log.i(TAG, "Innotech preload: " + pAppkey + pBlockId);
        Class<?> innotech;
        // Class.forName throws when the SDK is not on the classpath, so preload returns without
        // touching any state and statusCode keeps its previous value.
        try {
            innotech = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null != innotech) {
            // A null listener keeps the one from an earlier preload rather than clearing it.
            if (null != pVideoEventListener) {
                mVideoEventListener = pVideoEventListener;
            }
            if (null == pActivity) {
                Log.e(TAG, "activity error");
                statusCode = 4;
                return;
            } else {
                mActivity = pActivity;
                mContext = pActivity.getApplicationContext();
            }

            if (TextUtils.isEmpty(pBlockId)) {
                Log.e(TAG, "pBlockId error");
                statusCode = 4;
                return;
            } else {
                mBlockId = pBlockId;
            }
            // Set before the UI-thread work runs, so a getStatusCode call right after preload
            // already sees 1 even if the load request has not been made yet.
            statusCode = 1;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad object is built only on the first preload that gets this far; later
                    // preloads reuse it, so a different pBlockId passed later does not change
                    // which block is loaded.
                    if (null != mPrebidsRewardedVideoAd) {
                        if (!mPrebidsRewardedVideoAd.isVideoLoaded()) {
                            // 统计sdk调用loadAd的次数
                            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            mPrebidsRewardedVideoAd.loadAd();
                        } else {
                            statusCode = 2;
                        }
                    } else {
                        // First preload: the controller is initialised, the ad is created for
                        // mBlockId and the listener is attached before loadAd so the load
                        // callbacks reach it.
                        PrebidsController.init(mActivity, false);
                        mPrebidsRewardedVideoAd = new PrebidsRewardedVideoAd(mActivity, mBlockId);
                        mPrebidsRewardedVideoAd.setAdListener(new PrebidsRewardedVideoAdListener() {
                            @Override
                            public void onInitializationSucceeded() {
                                Log.d(TAG, "onInitializationSucceeded");
                            }

                            @Override
                            public void onInitializationFailed() {
                                Log.d(TAG, "onInitializationFailed");
                                // An initialisation failure is reported to the VideoEventListener
                                // the same way as a load failure.
                                statusCode = 4;
                                if (null != mVideoEventListener) {
                                    mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                Log.d(TAG, "onAdLoaded");
                                statusCode = 2;
                                // 统计视频缓存成功
                                final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                                        .setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);

                                if (null != mVideoEventListener) {
                                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad() {
                                Log.d(TAG, "onAdFailedToLoad");
                                statusCode = 4;
                                if (null != mVideoEventListener) {
                                    mVideoEventListener
                                            .onVideoFailed(mActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onAdOpened() {
                                Log.d(TAG, "onAdOpened");
                            }

                            @Override
                            public void onVideoStarted() {
                                Log.d(TAG, "onVideoStarted");
                                statusCode = 3;
                                // 统计视频开始播放
                                final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                                        .setBlockId(mOurBlockId).setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);

                                if (null != mVideoEventListener) {
                                    mVideoEventListener
                                            .onVideoStarted(mActivity, mOurBlockId, NAME);
                                }
                            }

                            @Override
                            public void onVideoError() {
                                Log.d(TAG, "onVideoError");
                                statusCode = 4;
                                if (null != mVideoEventListener) {
                                    // Uses the Activity captured from the preload call that built
                                    // this listener, not mActivity.
                                    mVideoEventListener
                                            .onPlayFailed(pActivity, mOurBlockId);
                                }
                            }

                            @Override
                            public void onRewarded() {
                                Log.d(TAG, "onRewarded");
                                isReward = true;
                                // 统计视频播放完毕
                                final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                                        .setBlockId(mOurBlockId).setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(builder);

                                //统计视频播放完成(服务器奖励)
                                final ReportHelper.Builder newBuilder = new ReportHelper.Builder().setEventType("08")
                                        .setBlockId(mOurBlockId).setDspId(NAME)
                                        .setDspVersion(VERSION);
                                ReportHelper.getInstance().reportVideo(newBuilder);
                            }

                            @Override
                            public void onAdClicked() {
                                Log.d(TAG, "onAdClicked");
                            }

                            @Override
                            public void onAdClosed() {
                                Log.d(TAG, "onAdClosed");
                                // Passes the reward flag gathered during playback; closing before
                                // onRewarded fires gives false.
                                if (null != mVideoEventListener) {
                                    mVideoEventListener
                                            .onVideoFinished(mActivity, mOurBlockId, isReward);
                                }
                                isReward = false;
                            }

                            @Override
                            public void onAdLeftApplication() {
                                Log.d(TAG, "onAdLeftApplication");
                            }
                        });

                        // 统计sdk调用loadAd的次数
                        final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME)
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(builder);
                        mPrebidsRewardedVideoAd.loadAd();
                    }
                }
            });
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String pOurBlockId) {
        Log.i(TAG, "Innotech show: " + blockId);
        // An empty pOurBlockId keeps the id from the previous show.
        if(!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All four checks must hold. For example, calling show while still loading (status
                // 1) or after playback started (status 3) falls to the else branch, which sets 4
                // without any listener callback.
                if (null != mPrebidsRewardedVideoAd && mPrebidsRewardedVideoAd.isInitialized() &&
                        mPrebidsRewardedVideoAd.isVideoLoaded() && statusCode == 2) {
                    // 统计开发者传回Mobgi视频开始的次数
                    final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setBlockId(mOurBlockId).setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    mPrebidsRewardedVideoAd.showVideo();
                } else {
                    statusCode = 4;
                }
            }
        });
    }


    @Override
    public int getStatusCode() {
        Log.i(TAG, "Innotech getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }
}
