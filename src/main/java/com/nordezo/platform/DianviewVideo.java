/*
 * Connects the Dianjoy video SDK to BasePlatform through shared fields that track init, cache and
 * reward state. preload stores the ids and queues a single SDK init on the UI thread. The init
 * callback either sets initSuccess or resets the fields so a later preload can try again with
 * status 4. getStatusCode then polls canShowBuffer and moves to status 2 when a buffer exists.
 * show plays that buffer only after such a poll, and DianViewPlayListener forwards playback
 * callbacks to the caller's VideoEventListener and sends the matching reports.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordezo.listener.VideoEventListener;
import com.dianjoy.video.DianViewListener;
import com.dianjoy.video.DianViewVideo;
import com.dianjoy.video.DianViewVideoPlayListener;
import com.dianjoy.video.ScreenOrientationTpye;
import com.dianjoy.video.VideoCommon;
import com.talvetro.ad.business.network.ReportHelper;

import org.json.JSONObject;

public class DianviewVideo extends BasePlatform {
    public static final String NAME = "Dianview";
    public static final String CLASS_NAME = "com.dianjoy.video.DianViewVideo";
    public static final String VERSION = "1.3.0";

    private static final String TAG = "ValretixAds_DianviewVideo";

    private Context mContext;
    private Activity mActivity;

    private String mBlockId;//点乐广告id
    private String mAppkey;

    private boolean isInitFirst = true;//当前初始化是否还未被调用过（不代表sdk已初始化成功）
    /**
     * Set only by the init callback when the response JSON has status 1; getStatusCode and show do
     * nothing useful until it is true.
     */
    private boolean initSuccess;

    /**
     * Status handed to the caller: 0 before preload, 1 while init runs, 2 once canShowBuffer
     * succeeds, 3 from show onward (also after close), 4 after an init or play failure.
     */
    private int mStatusCode = 0;
    /**
     * Set only by getStatusCode when a buffer is found; show needs it true and clears it, as does
     * close.
     */
    private boolean isCacheReady = false;
    /**
     * Set by show so that only the first onVideoPlaySuccess after it sends the 05 report.
     */
    private boolean isVideoStart;
    /**
     * Set and cleared by the award callbacks, then read and reset when playback closes.
     */
    private boolean isReward = false;

    /**
     * Set by show and attached to every playback report and listener call.
     */
    private String mOurBlockId = "";

    private DianViewPlayListener mPlayListener;
    private VideoEventListener mVideoEventListener;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public int getStatusCode() {

        Log.i(TAG, "DianView getStatusCode: " + mStatusCode);

        // Without an activity, both ids and a successful init, the last stored code comes back
        // unchanged, e.g. 1 while init is pending or 4 after it failed.
        if (mActivity == null || TextUtils.isEmpty(mBlockId) || TextUtils.isEmpty(mAppkey) || !initSuccess) {
            Log.i(TAG, "DianView getStatusCode mActivity:" + mActivity + "   blockId:" + mBlockId + "  appKey:" + mAppkey + "  initSuccess:" + initSuccess);
            return mStatusCode;
        }

        long start = System.currentTimeMillis();
        // The SDK is asked again on every call; the elapsed time is logged below.
        boolean canShowBuffer = DianViewVideo.canShowBuffer(mActivity, mBlockId);

        if (canShowBuffer) {
            long end = System.currentTimeMillis();
            Log.d(TAG, "getStatusCode time-->" + (end - start));
            // The 04 report goes out only on the first poll that finds a buffer; later polls see
            // isCacheReady true and skip it until show or close clears the flag.
            if (!isCacheReady) {
                Log.i(TAG, "DianView AnalysisBuilder CACHE_READY");
                ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                        .setEventType("04")//缓存就绪
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(analysisBuilder);
            }
            mStatusCode = 2;
            isCacheReady = true;
        }

        return mStatusCode;
    }

    @Override
    public void preload(final Activity pActivity, final String pAppkey, final String pBlockId, String pAppSecret, VideoEventListener pVideoEventListener) {
        Log.i(TAG, "DianView preload: " + pActivity + " " + pAppkey + " " + pBlockId + " " + pAppSecret);
        this.mActivity = pActivity;

        mContext = mActivity.getApplicationContext();

        this.mBlockId = pBlockId;
        this.mAppkey = pAppkey;

        // A null listener keeps whatever listener an earlier preload stored.
        if (pVideoEventListener != null) {
            this.mVideoEventListener = pVideoEventListener;
        }

        if (TextUtils.isEmpty(pAppkey)) {
        }

        // The ids are already stored when this returns, so getStatusCode's own empty checks keep
        // returning the current code.
        if (TextUtils.isEmpty(pBlockId) || TextUtils.isEmpty(pAppkey)) {
            Log.e(TAG, "Dianview must Must set third party Ad Id");
            return;
        }

        // isInitFirst is read and cleared on the UI thread, so repeated preloads queue runnables
        // but only the first one after a reset calls init.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isInitFirst) {

                    isInitFirst = false;//init()的回调会决定是否初始化成功

                    // The 03 report is skipped while a buffer is already marked ready.
                    if (!isCacheReady) {
                        ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                                .setEventType("03")//广告开始转化和下载
                                .setDspId(NAME)   //DSP名称
                                .setDspVersion(VERSION);
                        ReportHelper.getInstance().reportVideo(analysisBuilder);
                    }

                    mStatusCode = 1;//正在缓存

                    // 初始化广告集成平台
                    DianViewVideo.init(pActivity, pAppkey,
                            new DianViewListener() {
                                @Override
                                public void onComplete(Object resultObject) {
                                    // The SDK's raw response is parsed as JSON; only a status
                                    // field of 1 counts as success.
                                    VideoCommon result = (VideoCommon) resultObject;
                                    if (result != null && !TextUtils.isEmpty(result.getOrgResponse())) {
                                        int status;
                                        try {
                                            JSONObject jsonObject = new JSONObject(result.getOrgResponse());
                                            status = jsonObject.optInt("status");
                                            // Any other status, a parse error, a null result or an
                                            // empty response each set status 4 and re-arm
                                            // isInitFirst so the next preload calls init again.
                                            if (status == 1) {
                                                initSuccess = true;
                                            } else {
                                                initSuccess = false;
                                                isInitFirst = true;
                                                mStatusCode = 4;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            isInitFirst = true;
                                            initSuccess = false;
                                            mStatusCode = 4;
                                        }
                                        Log.i(TAG, "DianViewVideo init onComplete-->" + initSuccess);
                                    } else {
                                        Log.i(TAG, "DianViewVideo.init onComplete====================isSuccess:" + initSuccess);
                                        initSuccess = false;
                                        isInitFirst = true;
                                        mStatusCode = 4;
                                    }
                                }

                                @Override
                                public void onVideoError(Object error) {
                                    Log.i(TAG, "DianViewVideo init onVideoError-->");
                                    initSuccess = false;
                                    isInitFirst = true;
                                    mStatusCode = 4;
                                    // Init errors reach the caller as onVideoFailed with an empty
                                    // block id, not mOurBlockId.
                                    if (mVideoEventListener != null) {
                                        mVideoEventListener.onVideoFailed(pActivity, "");
                                    }
                                }
                            });
                }
            }
        });
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pOurBlockId) {
        Log.i(TAG, "DianView show: " + pActivity + " blockId-->" + pBlockId + " ourBlockId-->" + pOurBlockId);

        // Stored before the guards, so callbacks use this id even when show returns early.
        mOurBlockId = pOurBlockId;
        Log.i(TAG, "Dianview" + " show: initSuccess-->" + initSuccess);

        // The check uses the passed pBlockId, not the stored mBlockId, and makes show a no-op
        // until init has succeeded.
        if (TextUtils.isEmpty(pBlockId) || TextUtils.isEmpty(mAppkey) || !initSuccess) {
            return;
        }

        Log.i(TAG, "Dianview show: isCacheReady-->" + isCacheReady);
        // Nothing plays unless getStatusCode has run and found a buffer, because only it sets
        // isCacheReady to true.
        if (!isCacheReady) {
            return;
        } else {
            isVideoStart = true;
            ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)    //广告位Id
                    .setDspId(NAME) //DSP名称
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(analysisBuilder);//第五步：视频开始运行
            // Clearing the flag here means a later getStatusCode poll sends 04 again when the next
            // buffer is ready.
            isCacheReady = false;
            mStatusCode = 3;//正在播放
            // One listener is created lazily and reused for every later play.
            if (mPlayListener == null) {
                mPlayListener = new DianViewPlayListener();
            }
            long start = System.currentTimeMillis();
            Log.d(TAG, "Dianview show\uff1a<---playBuffer--->");
            // Plays with automatic orientation; results come back through DianViewPlayListener.
            DianViewVideo.playBuffer(pActivity, pBlockId, ScreenOrientationTpye.AUTO, mPlayListener);
            long end = System.currentTimeMillis();
            Log.d(TAG, "show time-->" + (end - start));
        }
    }

    /**
     * Maps SDK playback callbacks onto the shared fields and the caller's listener; each method
     * uses mOurBlockId from the latest show.
     */
    private class DianViewPlayListener implements DianViewVideoPlayListener {

        @Override
        public void onVideoPlaySuccess() {

            // 视频成功返回
            Log.d(TAG, "DianView onVideoPlaySuccess");
            // isVideoStart is cleared after 05, so a repeated success callback sends only 07.
            if (isVideoStart) {
                ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId)    //广告位Id
                        .setDspId(NAME) //DSP名称
                        .setDspVersion(VERSION);//第四步：广告回复
                ReportHelper.getInstance().reportVideo(analysisBuilder);
                isVideoStart = false;
            }

            ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId)    //广告位Id
                    .setDspId(NAME) //DSP名称
                    .setDspVersion(VERSION);//第七步：播放完成
            ReportHelper.getInstance().reportVideo(analysisBuilder);

            // The caller learns the video started from this success callback; the SDK listener has
            // no separate start event here.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onVideoPlaySkip() {
            //视频提前关闭
            Log.d(TAG, "DianView onVideoPlaySkip");
            // A skip is also passed to the caller as onVideoStarted, with no 07 report.
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mActivity, mOurBlockId, NAME);
            }
        }

        @Override
        public void onVideoPlayFail() {
            //点乐视频播放失败监听
            Log.d(TAG, "DianView onVideoPlayFail");
            // 视频播放失败
            mStatusCode = 4;//播放出错
            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mActivity, mOurBlockId);
            }
        }

        @Override
        public void onVideoPlayAwardSuccess() {
            //点乐视频播放奖励成功监听
            Log.d(TAG, "DianView onVideoPlayAwardSuccess");
            // 发放奖励
            isReward = true;
        }

        @Override
        public void onVideoPlayAwardFail() {
            //点乐视频播放奖励失败监听
            Log.d(TAG, "DianView onVideoPlayAwardFail");
            // 取消发放奖励
            isReward = false;
        }

        @Override
        public void onVideoPlayClose() {
            //点乐视频播放关闭监听
            Log.d(TAG, "DianView onVideoPlayClose");
            // 视频播放关闭
            mStatusCode = 3;

            if (mVideoEventListener != null) {
                // 08 is sent only when a listener is set and the last award callback since the
                // previous close was a success.
                if (isReward) {
                    ReportHelper.Builder analysisBuilder = new ReportHelper.Builder()
                            .setEventType("08")
                            .setBlockId(mOurBlockId)    //广告位Id
                            .setDspId(NAME) //DSP名称
                            .setDspVersion(VERSION);//第八步：广告完成，用于激励型视频
                    ReportHelper.getInstance().reportVideo(analysisBuilder);
                }
            }
            isCacheReady = false;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mActivity, mOurBlockId, isReward);
            }
            // Reset after the caller is told, so each close reports only the award from its own
            // play.
            isReward = false;
        }
    }
}
