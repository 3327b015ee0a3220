/*
 * Wraps a rewarded-video SDK found by reflection. preload initialises the SDK once per process
 * through a static flag, then on the UI thread creates a VideoAdvert with an inner listener and
 * requests a video; show plays whatever the advert holds. mStatusCode is shared by preload, show
 * and LenovoListener: it becomes 1 on the first request, 2 on request success, 3 once show runs
 * and 4 on request failure. The listener also tracks isReward from show success to dismissal,
 * where it sends the reports and both the started and finished callbacks.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.talvetro.ad.business.network.ReportHelper;
import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;

public class LenovoVideo extends BasePlatform {

    private static final String TAG = "ValretixAds_LenovoVideo";
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
    public static final String NAME = "LenovoAd";
    public static final String VERSION = "3.3";

    private Activity mActivity;
    private Context mContext;
    private VideoAdvert mVideoAdvert;
    private LenovoListener mLenovoListener;
    private VideoEventListener mVideoEventListener;
    private int mStatusCode = 0;
    /**
     * Caller's block id, set only by a non-empty show argument and used in reports and callbacks;
     * it stays empty until the first such show.
     */
    private String mAppBlockId = "";
    private String mAppKey;
    private boolean isReward;

    @Override
    public String getPlatformName() {
        return LenovoVideo.NAME;
    }

    public LenovoVideo() {

    }

    @Override
    public int getStatusCode() {
        Log.i(TAG, "LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Releases the SDK advert if preload created one.
     */
    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
        }
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        Class<?> lenovo = null;
        // Class.forName throws when the SDK class is absent, so preload returns without changing
        // any state.
        try {
            lenovo = Class.forName(CLASS_NAME);
            if (null == lenovo) {
                Log.v(TAG, "Lenovo is not exist!");
                throw new RuntimeException("Lenovo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG,
                "Lenovo preload: " + pActivity + " " + pAppkey + " " + pBlockId);
        // A null Activity ends preload silently, leaving mStatusCode unchanged and calling no
        // listener.
        if (null == pActivity) {
            return;
        }

        // The application context is captured once and reused by later preloads.
        if (null == mContext) {
            mContext = pActivity.getApplicationContext();
        }
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        mAppKey = pAppkey;

        // A null mLenovoListener marks the first preload; later calls only re-request a video.
        if (null == mLenovoListener) {
            //检查是否初始化过
            if (!NordeZoConfiguration.lenovoStatus) {
                //如果未初始化就初始化一次
                NordeZoConfiguration.lenovoStatus = true;
                // The static flag is set before the init runnable is posted, so another instance
                // preloading right after does not queue a second init.
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });

            }
            // Posted after the init runnable on the same UI thread, so LestoreAD.init runs before
            // the advert is created.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });

            mStatusCode = 1;
            // 统计sdk调用loadVideoAd的次数
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(LenovoVideo.NAME)
                    .setDspVersion(LenovoVideo.VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        } else {
            // Skips a new request while one is outstanding (status 1); in any other state, e.g. 4
            // after a failure, the same advert is asked to load again.
            if (mStatusCode != 1) {
                if (null != mVideoAdvert) {
                    mVideoAdvert.loadVideoAd();
                }
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pAppBlockId) {
        Log.i(TAG, "LenovoVideo show: " + pActivity);
        if (!TextUtils.isEmpty(pAppBlockId)) {
            mAppBlockId = pAppBlockId;
        }

        // mActivity is null only if no preload got past its checks; show then returns before
        // reporting.
        if (null == mActivity) {
            return;
        }

        //统计开发者调用show的次数
        final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                .setBlockId(mAppBlockId).setDspId(LenovoVideo.NAME)
                .setDspVersion(LenovoVideo.VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // There is no readiness check here: the status becomes 3 even when there is no
                // advert or no loaded video.
                if (null != mVideoAdvert) {
                    mVideoAdvert.showVideoAd();
                }
                mStatusCode = 3;
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class LenovoListener implements VideoAdvertListener {

        /**
         * Success only records status 2 and reports; the VideoEventListener gets no ready callback
         * from this platform.
         */
        @Override
        public void onVideoRequestSuccess() {
            Log.d(TAG, "onVideoRequestSuccess");
            mStatusCode = 2;

            // 统计视频缓存成功
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(LenovoVideo.NAME)
                    .setDspVersion(LenovoVideo.VERSION);
            ReportHelper.getInstance().reportVideo(builder);

        }

        @Override
        public void onVideoRequestFailed(String message) {
            Log.d(TAG, "onVideoRequestFailed-->" + message);

            mStatusCode = 4;
            if (null != mVideoEventListener) {

                mVideoEventListener.onVideoFailed(mActivity, mAppBlockId);
            }
            isReward = false;

        }

        /**
         * A successful show counts as earning the reward, which onVideoDismiss later reports.
         */
        @Override
        public void onVideoShowSuccess() {
            Log.d(TAG, "onVideoShowSuccess");
            isReward = true;
        }

        /**
         * Dismissal sends the start, reward and finish reports together and is the only place that
         * calls onVideoStarted and then onVideoFinished; a show that never reached
         * onVideoShowSuccess reports no reward and passes false.
         */
        @Override
        public void onVideoDismiss() {
            Log.d(TAG, "onVideoDismiss");

            // 统计视频开始播放
            final ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setBlockId(mAppBlockId)
                    .setDspId(LenovoVideo.NAME)
                    .setDspVersion(LenovoVideo.VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            //统计视频服务器奖励成功
            if (isReward) {
                final ReportHelper.Builder rewardBuilder = new ReportHelper.Builder().setEventType("08").setBlockId(mAppBlockId)
                        .setDspId(LenovoVideo.NAME)
                        .setDspVersion(LenovoVideo.VERSION);
                ReportHelper.getInstance().reportVideo(rewardBuilder);
            }

            // 统计视频播放完毕
            final ReportHelper.Builder finishBuilder = new ReportHelper.Builder().setEventType("07").setBlockId(mAppBlockId)
                    .setDspId(LenovoVideo.NAME)
                    .setDspVersion(LenovoVideo.VERSION);
            ReportHelper.getInstance().reportVideo(finishBuilder);

            if (null != mVideoEventListener) {
                mVideoEventListener.onVideoStarted(mActivity, mAppBlockId, LenovoVideo.NAME);
                mVideoEventListener.onVideoFinished(mActivity, mAppBlockId, isReward);
            }
            isReward = false;
        }
    }
}
