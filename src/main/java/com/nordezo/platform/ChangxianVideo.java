/*
 * Wraps the Dianyun streaming SDK as a video platform. preload checks that the SDK class loads,
 * parses the block id as an int, initialises the SDK and asks whether that block is playable.
 * DianyunPlayableListener then sets mStatusCode to 2 and calls onVideoReady, or sets it to 4. show
 * records our report block id and starts playback with a new DianyunListener, whose callbacks send
 * start, reward and finish reports and forward them to the VideoEventListener. Call preload before
 * show: show plays mBlockIdInt and the callbacks use the listener and activity stored by preload.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.idianyun.streaming.DianyunSdk;
import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;

import java.lang.ref.WeakReference;

/**
 * Dianyun (长线科技) 视频聚合
 */
public class ChangxianVideo extends BasePlatform
{
    /**
     * Returned as the platform name and passed to onVideoStarted as the source platform.
     */
    public static final String NAME = "Changxian";
    public static final String VERSION = "2.4.0";
    /**
     * Looked up by reflection in preload; if loading it throws, preload returns before any SDK
     * call.
     */
    public static final String CLASS_NAME = "cn.idianyun.streaming.DianyunSdk";
    private static final String TAG = "ValretixAds_DianyunVideo";

    private DianyunListener mListener;
    private DianyunPlayableListener mPlayableListener;

    private String mAppkey;
    private Activity mActivity;
    private Context mContext;

    /**
     * Milliseconds per second, used to build the 20-second reward threshold in onPause.
     */
    private static final int SECOND = 1000;
    private boolean isPreload;
    /**
     * Set when a pause reports more than 20 seconds played, read and then cleared in onStop.
     */
    private boolean isReward;
    /**
     * Static, so it shuts down the SDK for every instance, not just this one.
     */
    public static void onDestroy()
    {
        DianyunSdk.finiSdk();
    }

    private boolean isInitSDk;

    private VideoEventListener mVideoEventListener;
    /**
     * Stays 0 when the block id is empty, because only a non-empty id is parsed; both
     * checkPlayable and play use this value.
     */
    private int mBlockIdInt;
    /**
     * Set to 2 or 4 by the playable check and to 3 when playback starts.
     */
    private int mStatusCode = 0;        // 当前状态
    /**
     * Used for every report and listener call except the ready report; it stays "" until show
     * supplies one, so onVideoReady from preload gets "" on first use.
     */
    private String mAppBlockId;         // 我们自己给的视频代码位 Id

    public ChangxianVideo()
    {
        isReward = false;
        mAppBlockId = "";
    }

    @Override
    public String getPlatformName()
    {
        return NAME;
    }

    @Override
    public int getStatusCode()
    {
        return mStatusCode;
    }

    /**
     * A missing appkey or block id is only logged, but a block id that is not an integer returns
     * early: "12" becomes 12, while "abc" throws NumberFormatException and the SDK is never
     * initialised.
     */
    @Override
    public void preload(Activity pActivity, String pAppkey, String pBlockId, String appSecret, VideoEventListener pListener)
    {
        try
        {
            Class<?> dianyun = Class.forName(CLASS_NAME);
            if (dianyun == null)
            {
                Log.e(TAG, "Dianyun is not exist!");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        if (pActivity == null)
        {
            Log.e(TAG, "activity not be null");
        }
        if (TextUtils.isEmpty(pAppkey))
        {
            Log.e(TAG, "appkey not be null");
        }
        if (TextUtils.isEmpty(pBlockId))
        {
            Log.e(TAG, "blockId not be null");
        } else
        {
            try
            {
                mBlockIdInt = Integer.parseInt(pBlockId);

            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
        }

        // The application context, not the activity, is what initSdk receives.
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();

        mVideoEventListener = pListener;

        mAppkey = pAppkey;

        Log.i(TAG, "DianyunVideo appkey-->" + mAppkey + " blockId-->" + mBlockIdInt);
        // Initialisation must precede checkPlayable; the check's answer comes back through
        // DianyunPlayableListener, which sets the status.
        DianyunSdk.initSdk(mContext, mAppkey);
        mPlayableListener = new DianyunPlayableListener();
        DianyunSdk.checkPlayable(mBlockIdInt, mPlayableListener);
    }

    /**
     * Each call creates a fresh DianyunListener, so callbacks from an earlier play go to its own
     * listener object.
     */
    @Override
    public void show(Activity activity, String blockId, String pAppBlockId)
    {
        Log.i(TAG, "DianyunVideo show: " + activity);

        // Our own block id for the reports; an empty value keeps the previous id, initially "".
        if (!TextUtils.isEmpty(pAppBlockId))
            mAppBlockId = pAppBlockId;
        mListener = new DianyunListener(activity);
        DianyunSdk.play(activity, mBlockIdInt, mListener);
    }

    private class DianyunListener implements DYSdkListener
    {
        private WeakReference<Context> weakContext;

        public DianyunListener(Context context)
        {
            weakContext = new WeakReference<>(context);
        }

        @Override
        public void onStart()
        {
            Log.d(TAG, "onStart");

            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mAppBlockId)
                    .setDspId("Changxian")
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(reportBuilder);

            // 3 marks playback in progress, replacing the 2 set by the playable check.
            mStatusCode = 3;

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
        }

        /**
         * With playedMillis 25000, 25000 > 20000 sets the reward; exactly 20000 does not. The flag
         * is never set back to false here, so any qualifying pause counts.
         */
        @Override
        public void onPause(long playedMillis)
        {
            Log.i(TAG, "Dianyun onPause duration-->" + playedMillis);

            if (playedMillis > 20 * SECOND)
            {
                isReward = true;
            }
        }

        @Override
        public boolean onDownloadClick(String url)
        {
            Log.d(TAG, "Dianyun onDownloadClick-->" + url);

            return true;
        }

        /**
         * The reward report 08 goes out only when isReward is set, while the finish report 07 is
         * always sent; the listener then gets the same flag.
         */
        @Override
        public void onStop()
        {
            Log.i(TAG, "Dianyun onStop");

            if (isReward)
            {
                ReportHelper.Builder rewardReportBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mAppBlockId)
                        .setDspId("Changxian")
                        .setDspVersion(VERSION);

                ReportHelper.getInstance().reportVideo(rewardReportBuilder);
            }

            ReportHelper.Builder finishReportBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mAppBlockId)
                    .setDspId("Changxian")
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(finishReportBuilder);

            // 播放停止
            if (mVideoEventListener != null)
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            // Cleared after every stop so the next video starts unrewarded.
            isReward = false;
        }
    }

    /**
     * Dianyun 是否缓存成功
     */
    private class DianyunPlayableListener implements OnCheckPlayableListener
    {
        /**
         * A playable block sets status 2, sends report 04 without a block id and calls
         * onVideoReady.
         */
        @Override
        public void onCheckPlayable(boolean isPlayable)
        {
            Log.d(TAG, "onCheckPlayable playable-->" + isPlayable);

            // An unplayable block is an error (4), with no ready report.
            if (!isPlayable)
            {
                mStatusCode = 4;
                return;
            }

            mStatusCode = 2;

            ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId("Changxian")
                    .setDspVersion(VERSION);

            ReportHelper.getInstance().reportVideo(reportBuilder);

            if (mVideoEventListener != null)
                mVideoEventListener.onVideoReady(mActivity, mAppBlockId);
        }
    }

    @Override
    public String[] requiredPermission()
    {
        // Only network access is requested for this SDK.
        return new String[]{
                "android.permission.INTERNET"
        };
    }
}
