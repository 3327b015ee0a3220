/*
 * Drives a video SDK through static VideoSdk calls. preload initialises it with the app key on the
 * UI thread, and getStatusCode polls the SDK for readiness. show plays a rewarded video through a
 * shared LmJoyListener only when the status reads 2. mStatusCode, isReady and isReward are shared
 * between these methods and the listener. Readiness is learned only through getStatusCode, so
 * callers must poll it after preload and before each show.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.md.listener.OnPlayListenner;
import com.md.listener.OnReadyListenner;
import com.md.videosdkshell.VideoSdk;

public class LmjoyVideo extends BasePlatform {

    private static final String CHANEL_ID = "default";
    private static final String TAG = "ValretixAds_LmJoyVideo";

    public static final String CLASS_NAME = "com.md.videosdkshell.VideoSdk";
    public final static String NAME = "Lmjoy";
    public final static String VERSION = "2.0.3";

    /**
     * Set to 1 by the preload runnable, to 2 by getStatusCode once the SDK has reported ready, to
     * 3 when a playback closes and to 4 when it fails.
     */
    private int mStatusCode = 0;
    private String mAppBlockId = "";
    private String mBlockId;
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private LmJoyListener mLmJoyListener;
    /**
     * Written only by the inReady listener and cleared by show.
     */
    private boolean isReady ;
    private boolean isReward = false;

    public LmjoyVideo() {
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }


    @Override
    public int getStatusCode() {
        Log.i(TAG, "LmjoyVideo getStatusCode: " + mStatusCode);
        // isReady is read before the query starts, so a query's answer only shows up on a later
        // call. For example, after preload the first call returns 1 and starts the query; once
        // onIsReady has fired, the next call returns 2.
        if(isReady){
            mStatusCode = 2;
        }else{
            VideoSdk.inReady(new OnReadyListenner() {
                @Override
                public void onIsReady() {
                    Log.d(TAG, "onIsReady");
                    isReady = true;
                }

                @Override
                public void onNotReady(String message) {
                    Log.d(TAG, "onNotReady -- >" + message);
                    isReady = false;
                }
            });
        }

        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        Log.i(TAG, "LmJoyVideo preload: " + pActivity + " " +
                pAppkey + " " + pBlockId);
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mContext = pActivity.getApplicationContext();
        mBlockId = pBlockId;
        // 统计sdk调用loadAd的次数
        final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME)
                .setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // mStatusCode becomes 1 only when this runnable runs, not when preload returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusCode = 1;
                /**触发视频资源请求，必须在缓存广告资源之前调用**/
                VideoSdk.init(mContext, pAppkey, CHANEL_ID);
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String pAppBlockId) {
        Log.i(TAG, "LmjoyVideo show: " + pAppBlockId);
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }
        // In any other state show does nothing: no report, no playback and no callback.
        if (mStatusCode == 2) {
            // Cleared so that the next show depends on a fresh readiness poll through
            // getStatusCode.
            isReady = false;
            // One listener instance is created on the first show and reused for every later
            // playback.
            if (null == mLmJoyListener) {
                mLmJoyListener = new LmJoyListener();
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //需要一个视频，统计开发者试图播放的次数
                    final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                            .setBlockId(mAppBlockId).setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);

                    // 统计SDK真正播放的次数
                    VideoSdk.playStimulateVideo(mLmJoyListener);
                    // Event 05 is sent right after the play request rather than from an SDK
                    // callback, so it is counted even if onPlayFail follows.
                    final ReportHelper.Builder startBuilder = new ReportHelper.Builder().setEventType("05")
                            .setBlockId(mAppBlockId).setDspId(NAME)
                            .setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(startBuilder);
                }
            });
        }
    }


    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class LmJoyListener implements OnPlayListenner {

        /**
         * Completion earns the reward, and onVideoStarted is sent here, at the end of playback
         * rather than at its start.
         */
        @Override
        public void onPlayFinish() {
            Log.d(TAG, "onPlayFinish");

            // 统计后台服务器发放激励
            isReward = true;
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("08")
                    .setBlockId(mAppBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, NAME);
            }
        }

        /**
         * A failure only sets status 4; the VideoEventListener gets no callback.
         */
        @Override
        public void onPlayFail(String message) {
            Log.d(TAG, "onPlayFail-->" + message);

            mStatusCode = 4;
        }

        @Override
        public void onDownloadAction() {
            Log.d(TAG, "onDownloadAction");

            // 统计广告点击次数(下载)
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mAppBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoClick(mActivity, mAppBlockId);
            }
        }

        /**
         * Closing ends the cycle: status 3, the finish report and onVideoFinished with the reward
         * flag, which is then cleared; a video closed before onPlayFinish passes false.
         */
        @Override
        public void onVideoDetailClose() {
            Log.d(TAG, "onVideoDetailClose");

            // 一次视频播放流程结束
            mStatusCode = 3;

            // 关闭视频，跳过视频，或者播放完成，这里都当作是视频广告生命周期已经结束。
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07")
                    .setBlockId(mAppBlockId).setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }
    }
}
