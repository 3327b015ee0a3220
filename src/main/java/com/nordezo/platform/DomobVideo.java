/*
 * Connects the Domob independent video SDK to BasePlatform. The first preload initialises the SDK
 * on the UI thread and registers one DomobListener. Later preloads either report status 2 from the
 * cached flag or ask the SDK to check availability again. The listener's availability callback
 * sets isCacheReady and mStatusCode, and show presents the video only at status 2. The same
 * listener passes load, play, completion and close events to the VideoEventListener, and onDestroy
 * unregisters it.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

public class DomobVideo extends BasePlatform {

    public static final String NAME = "Domob";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";
    public static final String VERSION = "1.1.2";


    private static final String TAG = "ValretixAds_DomobVideo";
    private Context mContext;
    private Activity mActivity;
    /**
     * 0 before init, 1 while init or an availability check is pending, 2 when the SDK reports a
     * finished cache, 4 when it reports downloading or no video.
     */
    private int mStatusCode = 0;
    /**
     * Follows the SDK's availability callbacks and is read by later preloads to skip a new check.
     */
    private boolean isCacheReady;
    private String mOurBlockId = "";
    /**
     * Set by videoCompletePlay, cleared by load or play errors and after close.
     */
    private boolean isReward;

    private DomobListener mDomobListener;
    private VideoEventListener mVideoEventListener;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Unregisters only when preload has already created the listener.
     */
    public void onDestroy() {
        if (mDomobListener != null) {
            IndependentVideoManager.newInstance().removeIndependentVideoListener(mDomobListener);
        }
    }


    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, final String pAppkey, String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {

        try {
            // Class.forName throws when the SDK class cannot be loaded, and the catch then ends
            // preload early.
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                Log.e(TAG, "Domob is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "Domob preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pAppSecret);
        // Overwritten on every preload, even with null.
        mVideoEventListener = pVideoEventListener;
        mActivity = pActivity;
        // The application context is taken from the first preload's activity only.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }

        // 03 is reported on every preload, including those that only recheck availability.
        ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                .setEventType("03")//广告开始转化和下载
                .setDspId(NAME)           //DSP名称
                .setDspVersion(VERSION);  //DSP版本号
        ReportHelper.getInstance().reportVideo(analysisBuilder);

        // The listener doubles as the init-done marker; it is assigned inside the runnable, so it
        // stays null until the UI thread runs it.
        if (mDomobListener == null) {
            mStatusCode = 0;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = 1;
                    // Init, alert setting and listener registration run in this order;
                    // availability then arrives through videoVailable.
                    IndependentVideoManager.newInstance().init(mActivity, pAppkey);
                    IndependentVideoManager.newInstance().disableShowAlert(mActivity, false);
                    mDomobListener = new DomobListener();
                    IndependentVideoManager.newInstance().addIndependentVideoListener(mDomobListener);
                }
            });
        } else {
            Log.i(TAG, "Domob preload isCacheReady-->" + isCacheReady);
            // A cached video gives status 2 at once; otherwise status 1 is set and the answer to
            // checkVideoAvailable comes back through videoVailable.
            if (isCacheReady) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
                IndependentVideoManager.newInstance().checkVideoAvailable(mActivity);
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.i(TAG, "DomobVideo show: " + pActivity);
        // An empty id keeps the id from an earlier show.
        if (!TextUtils.isEmpty(pOurBlockId)) {
            mOurBlockId = pOurBlockId;
        }
        // show does nothing unless status is 2, e.g. after VideoStateFinishedCache; it does not
        // change the status itself.
        if (mStatusCode == 2) {
            ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME) //DSP名称
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(analysisBuilder);
            IndependentVideoManager.newInstance().presentIndependentVideo(pActivity);
        }
    }

    private class DomobListener implements IndependentVideoListener {

        @Override
        public void videoVailable(IndependentVideoAvailableState availableState) {
            // Downloading and no-video both give status 4 with no cache; only a finished cache
            // gives 2 and the 04 report, and other states change nothing.
            switch (availableState) {
                case VideoStateDownloading:
                    Log.d(TAG, "Domob VideoStateDownloading");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                case VideoStateFinishedCache:
                    Log.d(TAG, "Domob VideoStateFinishedCache");
                    isCacheReady = true;
                    mStatusCode = 2;
                    ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                            .setEventType("04")//缓存就绪
                            .setDspId(NAME)   //DSP名称
                            .setDspVersion(VERSION);//DSP版本号
                    ReportHelper.getInstance().reportVideo(analysisBuilder);
                    break;
                case VideoStateNoExist:
                    Log.d(TAG, "Domob VideoStateNoExist");
                    isCacheReady = false;
                    mStatusCode = 4;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void videoDidStartLoad() {
            Log.d(TAG, "Domob videoDidStartLoad");
            // Loading clears the cache flag but leaves mStatusCode as it was.
            isCacheReady = false;
        }

        @Override
        public void videoDidFinishLoad(boolean isSuccess) {
            Log.d(TAG, "Domob videoDidFinishLoad-->" + isSuccess);
            // A failed finish is only logged here; the caller hears of load failures through
            // videoDidLoadError.
            if (isSuccess) {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mActivity, mOurBlockId);
                }
            }
        }

        @Override
        public void videoDidLoadError(String message) {
            Log.d(TAG, "Domob videoPlayError-->" + message);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mActivity, mOurBlockId);
            }
        }


        @Override
        public void videoDidClosed() {
            Log.d(TAG, "Domob videoDidClosed");
            Log.d(TAG, "Domob isReward-->" + isReward);
            // 08 goes out only after a complete play since the last close or error.
            if (isReward) {
                ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId)    //广告位Id
                        .setDspId(NAME)             //DSP名称
                        .setDspVersion(VERSION);//第八步：广告完成，用于激励型视频
                ReportHelper.getInstance().reportVideo(analysisBuilder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Reset after the caller is told, so the next play starts without a reward.
            isReward = false;
        }

        @Override
        public void videoCompletePlay() {
            Log.d(TAG, "Domob videoCompletePlay");
            // Reward comes only from full completion; a close without this callback reports
            // isReward false.
            isReward = true;

            ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)    //广告位Id
                    .setDspId(NAME) //DSP名称
                    .setDspVersion(VERSION);//第七步：播放完成
            ReportHelper.getInstance().reportVideo(analysisBuilder);
        }

        @Override
        public void videoPlayError(String message) {
            Log.e(TAG, "Domob videoPlayError-->" + message);
            isReward = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void videoWillPresent() {
            Log.d(TAG, "Domob videoWillPresent");

            // 05 and onVideoStarted are both sent as the video is about to appear.
            ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId)    //广告位Id
                    .setDspId(NAME) //DSP名称
                    .setDspVersion(VERSION);//第四步：广告回复
            ReportHelper.getInstance().reportVideo(analysisBuilder);

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }
    }
}
