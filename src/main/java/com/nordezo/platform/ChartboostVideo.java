/*
 * Wraps Chartboost rewarded video at the "Default" location. The first preload, with no delegate
 * yet, initialises the SDK on the UI thread, installs ChartboostSDKDeletege and starts caching;
 * later preloads only recache when nothing is available, otherwise setting status 2. show checks
 * availability on the UI thread, then reports and shows the video or reports a play failure. The
 * delegate updates the static statusCode and the isReward flag, which is set on completion and
 * consumed on dismissal, and forwards events to the VideoEventListener. Activity callbacks are
 * disabled, so the host must forward its lifecycle through onStart through onDestory.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.talvetro.ad.business.network.ReportHelper;

/**
 * Chartboost 视频聚合
 */
public class ChartboostVideo extends BasePlatform
{

    public static final String NAME = "Chartboost";
    public static final String VERSION = "6.5.1";
    public static final String CLASS_NAME = "com.chartboost.sdk.Chartboost";
    private static final String TAG = "ValretixAds_Chartboost";

    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private ChartboostSDKDeletege mDeletege;
    /**
     * Static, so every instance shares it: 1 after a cache request, 2 once a video is cached, 3 on
     * display, 4 on failure.
     */
    public static int statusCode = 0;               // 当前状态
    private String mOurBlockId = "";                // 我们自己给的视频代码位 Id
    private String mBlockId;

    /**
     * Set by didCompleteRewardedVideo and read by didDismissRewardedVideo, which reports a reward
     * only when it is true.
     */
    public boolean isReward = false;


    @Override
    public String getPlatformName()
    {
        return NAME;
    }


    @Override
    public int getStatusCode()
    {
        Log.i(TAG, "Chartboost getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * Returns early if the SDK class is missing, the appkey is empty or the listener is null; a
     * null activity keeps the previously stored one.
     */
    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, final String appSecret,
                        VideoEventListener pListener)
    {
        //判断该平台该版本是否存在
        try
        {
            Class<?> chartboost = Class.forName(CLASS_NAME);
            if (chartboost == null)
                Log.e(TAG, "Chartboost is not exist!");
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        if (TextUtils.isEmpty(appkey))
        {
            Log.e(TAG, "appkey not be null");
            return;
        }

        if (pListener == null)
        {
            Log.e(TAG, "videoEventListener not be null");
            return;
        } else
        {
            mVideoEventListener = pListener;
        }

        if (activity != null)
            mActivity = activity;

        // The context is taken only once, from the first stored activity.
        if (mContext == null)
            mContext = mActivity.getApplicationContext();

        if (!TextUtils.isEmpty(blockId))
            mBlockId = blockId;

        Log.i(TAG, "Chartboost preload: " + activity + " " + appkey + " " + blockId);

        // A null delegate means the SDK has not been set up; the delegate is assigned inside the
        // runnable, so the later branch is taken only after the UI thread has run it.
        if (mDeletege == null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Log.i(TAG, "appkey-->" + appkey);

                    // 视频开始加载
                    ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                            .setEventType("03")
                            .setDspId(NAME)
                            .setDspVersion(VERSION);

                    ReportHelper.getInstance().reportVideo(reportBuilder);


                    Chartboost.startWithAppId(mActivity, appkey, appSecret);//初始化Chartboost
                    // With automatic callbacks off, the lifecycle methods at the end of this class
                    // must be called by the host activity.
                    Chartboost.setActivityCallbacks(false);//手动管理Activity
                    mDeletege = new ChartboostSDKDeletege();//创建观察类
                    Chartboost.setDelegate(mDeletege);//设置观察类

                    Chartboost.onCreate(mActivity);//调用 Chartboost SDK 的 onCreate 方法

                    Chartboost.onStart(mActivity);//调用 Chartboost SDK 的 onStart 方法
                    // Caching runs only after the delegate is set, so didCacheRewardedVideo or
                    // didFailToLoadRewardedVideo reach this instance.
                    Chartboost.cacheRewardedVideo("Default");//预加载视频

                    statusCode = 1;
                }
            });
        } else
        {
            // A video already cached skips both the load report and the cache request and goes
            // straight to status 2.
            boolean hasRewardedVideo = Chartboost.hasRewardedVideo("Default");
            if (!hasRewardedVideo)
            {
                // 视频开始加载
                ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                        .setEventType("03")
                        .setDspId(NAME)
                        .setDspVersion(VERSION);

                ReportHelper.getInstance().reportVideo(reportBuilder);

                statusCode = 1;
                Chartboost.cacheRewardedVideo("Default");
            } else
            {
                //视频准备完毕
                statusCode = 2;
            }
        }
    }

    /**
     * An empty ourBlockId keeps the previous mOurBlockId for reports, but onPlayFailed receives
     * the argument as passed.
     */
    @Override
    public void show(final Activity activity, final String blockId, final String ourBlockId)
    {
        Log.i(TAG, "Chartboost show: " + activity + " " + blockId + " " + ourBlockId);

        if (!TextUtils.isEmpty(ourBlockId))
            mOurBlockId = ourBlockId;

        mActivity = activity;

        // Availability is checked on the UI thread, at show time rather than preload time, so a
        // video that expired in between leads to onPlayFailed.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean hasRewardedVideo = Chartboost.hasRewardedVideo("Default");
                if (hasRewardedVideo)
                {
                    // 视频开始展示
                    ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                            .setEventType("14")
                            .setBlockId(mOurBlockId)
                            .setDspId(NAME)
                            .setDspVersion(VERSION);

                    ReportHelper.getInstance().reportVideo(reportBuilder);

                    Chartboost.showRewardedVideo("Default");
                } else
                {
                    if (mVideoEventListener != null)
                    {
                        mVideoEventListener.onPlayFailed(mActivity, ourBlockId);
                        // The failure status is set only inside the listener check.
                        statusCode = 4;
                    }
                }
            }
        });

    }


    /**
     * Shares the outer statusCode, isReward and mOurBlockId, so its callbacks change what
     * getStatusCode returns and what show reports.
     */
    private class ChartboostSDKDeletege extends ChartboostDelegate
    {
        private final String TAG = "ChartboostBeanDeletege";

        /**
         *  确认开发者是否启动VideoActivity。
         */
        @Override
        public boolean shouldDisplayRewardedVideo(String location)
        {
            Log.d(TAG,"shouldDisplayRewardedVideo");
            return super.shouldDisplayRewardedVideo(location);
        }

        @Override
        public void didCacheRewardedVideo(String location)
        {
            // The ready report carries no block id, as in the first load report.
            super.didCacheRewardedVideo(location);
            Log.d(TAG,"didCacheRewardedVideo");
            // 视频加载
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(reportBuilder);

            statusCode = 2;

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
        }

        @Override
        public void didClickRewardedVideo(String location)
        {
            super.didClickRewardedVideo(location);
            Log.d(TAG,"didClickRewardedVideo");
            // 视频点击
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoClick(mActivity, mOurBlockId);
        }

        @Override
        public void didDisplayRewardedVideo(String location)
        {
            super.didDisplayRewardedVideo(location);
            Log.d(TAG,"didDisplayRewardedVideo");
            statusCode = 3;

            // 视频播放开始
            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
        }

        /**
         * Both reports are sent only for a rewarded play, so a dismissal without completion sends
         * neither; the flag is cleared only after the listener has been told.
         */
        @Override
        public void didDismissRewardedVideo(String location)
        {
            super.didDismissRewardedVideo(location);
            Log.d(TAG,"didDismissRewardedVideo");
            // 关闭Video Activity 之后调用该方法

            if(isReward)
            {
                // 上报视频奖励
                ReportHelper.Builder rewardReportBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(rewardReportBuilder);


                // 视频播放，关闭
                ReportHelper.Builder finishReportBuilder = new ReportHelper.Builder()
                        .setEventType("07")
                        .setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(finishReportBuilder);
            }

            if (mVideoEventListener != null)
            {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
                isReward = false;
            }

        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward)
        {
            // The reward amount is ignored; completion alone sets the flag.
            super.didCompleteRewardedVideo(location, reward);
            Log.d(TAG,"didCompleteRewardedVideo");
            isReward = true;

        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
        {
            super.didFailToLoadRewardedVideo(location, error);
            Log.d(TAG,"didFailToLoadRewardedVideo");
            Log.d(TAG,"error-->" + error.toString());

            // Clearing the flag stops a failed load from carrying a reward into the next
            // dismissal.
            isReward = false;

            statusCode = 4;

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
        }


        /**
         * Chartboost SDK 初始化完成的回调
         */
        @Override
        public void didInitialize(){
            super.didInitialize();
            Log.d(TAG, "Chartboost SDK is initialized and ready!");
        }
    }



    //---------------------------------Chartboost的生命周期函数------------------------//
    public void onStart()
    {
        Chartboost.onStart(mActivity);
    }

    public void onResume()
    {
        Chartboost.onResume(mActivity);
    }

    public void onPause()
    {
        Chartboost.onPause(mActivity);
    }

    public void onStop()
    {
        Chartboost.onStop(mActivity);
    }

    /**
     * Ends the Chartboost session for mActivity.
     */
    public void onDestory()
    {
        Chartboost.onDestroy(mActivity);
    }

    @Override
    public String[] requiredPermission()
    {
        // Network, Wi-Fi state and external storage permissions are requested alongside internet
        // access.
        return new String[]{
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

}
