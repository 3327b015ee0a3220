/*
 * Wraps the AppLovin rewarded-interstitial SDK behind the BasePlatform contract. preload checks
 * that the SDK class loads, sets up the SDK and one shared interstitial once, then requests an ad
 * whose load callback marks the adapter ready or failed. show runs on the UI thread and plays only
 * an ad the SDK reports ready, wiring playback, display and click callbacks that send reports and
 * forward events to the stored VideoEventListener. The reward flag set at playback end is consumed
 * when the ad is hidden.
 */
package com.nordezo.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.talvetro.ad.business.network.ReportHelper;

import java.util.Map;

/**
 * Rewarded-video adapter for AppLovin. The callbacks move statusCode through these values: 1
 * while loading, 2 when loaded, 3 once playback began or after a close with nothing ready, and 4
 * on load failure.
 */
public class ApplovinVideo extends BasePlatform {
    /**
     * NAME is sent as the DSP id in every report and passed to onVideoStarted; CLASS_NAME is what
     * preload probes by reflection.
     */
    public static final String NAME = "Applovin";// 平台方名字，请按照英文名，中间无空格
    public static final String CLASS_NAME = "com.applovin.sdk.AppLovinAd";// 平台sdk判断是否可用的类的全名
    public static final String VERSION = "7.3.1";// 平台sdk版本号
    private static final String TAG = "ValretixAds_ApplovinVideo";
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    /**
     * Starts at 0, a value no callback produces, so a poll before the first preload returns 0.
     */
    private int statusCode = 0;
    /**
     * Created once by the first preload that passes the class check and reused by every later
     * preload and show; show does nothing while it is null.
     */
    private AppLovinIncentivizedInterstitial appLovinIncentivizedInterstitial = null;
    public boolean isReward = false;
    /**
     * Set only by show from a non-empty id; load callbacks that fire before any such show pass
     * this initial value to the listener.
     */
    private String mOurBlockId = "";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret, VideoEventListener videoEventListener) {
        // If the SDK class is absent, forName throws, the catch prints it and preload returns
        // before any report, so statusCode keeps its earlier value and the listener is never told.
        try {
            Class classApplovin =
                    Class.forName(CLASS_NAME);
            if (classApplovin == null) {
                Log.e(TAG, "Applovin is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "Applovin preload: " + activity + " " + appkey + " " + blockId);

       // Only the first activity's application context is kept; likewise a null listener argument
       // keeps the previously stored listener rather than clearing it.
       if (mContext == null)
              mContext = activity.getApplicationContext();

        // 广告激励事件监听器，用于监听播放广告过程中的事件及用户的操作
        if (videoEventListener != null) mVideoEventListener= videoEventListener;

        // Event 03 is reported on every preload that gets past the class check, before loading
        // starts, so repeated preloads report it each time.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // SDK initialization and interstitial creation happen together and only once; the
        // interstitial is bound to the activity of that first call.
        if (appLovinIncentivizedInterstitial == null) {
            AppLovinSdk.initializeSdk(activity.getApplicationContext());
            appLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(activity);
        }

        // Set before the request so a poll during loading sees the loading value; each callback
        // below overwrites it.
        statusCode = 1;
        //视频资源加载监听器，用来判断是否预加载成功。
        appLovinIncentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                //广告加载成功后回调
                Log.d(TAG, "adReceived: " + ad);
                 // Reports 04 and then notifies onVideoReady; show checks the SDK's own
                 // isAdReadyToDisplay, not this field, so the status here serves pollers only.
                 statusCode = 2;

                 ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);

                if (mVideoEventListener != null)
                     mVideoEventListener.onVideoReady(activity,mOurBlockId);
            }
            @Override
            public void failedToReceiveAd(int errorCode) {
                //广告加载失败后回调
                Log.d(TAG, "failedToReceiveAd: " + errorCode);
                 statusCode = 4;
                if (mVideoEventListener != null)
                    mVideoEventListener.onVideoFailed(activity,mOurBlockId);
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId,String ourBlockId) {
        Log.i(TAG, "Applovin show: " + activity + " " + ourBlockId);
        // A null or empty id keeps the previous one, so every report and listener call from this
        // show uses the last non-empty id given.
        if (!TextUtils.isEmpty(ourBlockId))
            this.mOurBlockId = ourBlockId;
        // 在主线程中执行

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If nothing is loaded or the ad is not ready, the runnable ends silently with no
                // report and no listener callback, so the caller gets no signal.
                final AppLovinIncentivizedInterstitial videoAd = appLovinIncentivizedInterstitial;
                if (videoAd != null && videoAd.isAdReadyToDisplay()) {

                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    // 操作回调
                    videoAd.show(activity, new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd ad, Map map) {
                        }

                        @Override
                        public void userOverQuota(AppLovinAd ad, Map map) {
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd ad, Map map) {
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd ad, int error) {
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd ad) {
                        }
                    }, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd ad) {
                            // 视频开始的回调
                            Log.d(TAG, "videoPlaybackBegan: " + ad);
                            // Status 3 during playback keeps a poll from reporting the ad in use
                            // as ready.
                            statusCode = 3;

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("05")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            if (mVideoEventListener != null)
                                mVideoEventListener.onVideoStarted(activity,mOurBlockId,NAME);
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                            // 视频播放结束的回调
                            Log.d(TAG, "videoPlaybackEnded: " + ad + "   " + percentViewed + "   " + fullyWatched);

                            // Event 07 is sent at playback end whether or not the video was fully
                            // watched; the reward report comes later, when the ad is hidden.
                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("07")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            // Only a fully watched video marks the reward. The flag is read and
                            // cleared in adHidden.
                            isReward = fullyWatched;
                        }
                    }, new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            //广告展示回调
                            Log.d(TAG, "adDisplayed: " + ad);
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            //广告关闭回调
                            Log.d(TAG, "adHidden: " + ad);
                            // Reads the field to see whether the SDK already holds another ready
                            // ad; nothing here starts a new load, so without a later preload the
                            // status stays 3.
                            if (appLovinIncentivizedInterstitial.isAdReadyToDisplay()) {
                                statusCode = 2;
                            } else {
                                statusCode = 3;
                            }

                            // Both the 08 report and onVideoFinished need a listener. Example:
                            // fullyWatched true sets isReward, so 08 is sent and onVideoFinished
                            // gets true; a skipped video sends no 08 and passes false. With no
                            // listener nothing is reported, but the flag is still reset.
                            if (mVideoEventListener != null) {
                                if (isReward){
                                    ReportHelper.Builder builder = new ReportHelper.Builder()
                                            .setEventType("08")
                                            .setBlockId(mOurBlockId)
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION);
                                    ReportHelper.getInstance().reportVideo(builder);
                                }

                                mVideoEventListener.onVideoFinished(activity,mOurBlockId, isReward);
                            }
                            isReward = false;
                        }
                    }, new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd ad) {
                            //广告被点击之后的回调
                            Log.d(TAG, "adClicked: " + ad);

                            ReportHelper.Builder builder = new ReportHelper.Builder()
                                    .setEventType("06")
                                    .setBlockId(mOurBlockId)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            ReportHelper.getInstance().reportVideo(builder);

                            // 广告被点击的回调
                            if (mVideoEventListener != null)
                                mVideoEventListener.onVideoClick(activity,mOurBlockId);
                        }
                    });
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Log.i(TAG, "Applovin getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public boolean dependOnGoogleService() {
        // Returning true makes BasePlatform.checkEnv fail unless the Google API class can be
        // loaded.
        return true;
    }

    @Override
    public String[] requiredPermission() {
        return new String[] {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
        };
    }
}
