/*
 * Loads and plays one ADX video ad at a time. init replaces the current ad and listener, then
 * chains HttpHelper downloads through download, starting the second from the first one's
 * completion. Every outcome funnels into onLoadFinished, which moves to the main thread and
 * ignores results for an ad that is no longer current. getCacheReady gates show, and show pins the
 * listener in mShowListener so the forwarders reach whoever was listening when playback began.
 * onDestory detaches both listeners without cancelling any download.
 */
package com.talvetro.ad.adx.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talvetro.ad.adx.video.listener.AdxAdListener;
import com.talvetro.ad.business.network.DownloadListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.LogUtil;

import java.io.File;

/**
 * ADX 视频广告SDK (singleton). init downloads the bid's video, and its landing page when that is a
 * .zip, into the ADXVideoConfig folders; show starts ADXVideoActivity, whose events come back
 * through the on* forwarders to the listener bound at show.
 */
@SuppressLint("LongLogTag")
public class AdxAdVideoSDK {
    private static final String TAG = "ValretixAds_AdxAdVideoSDK";
    /**
     * Codes passed to onAdFailed. ERROR_PARAM is used only when the ad itself is null; an ad with
     * an empty video URL, or any failed download, gets ERROR_DOWNLOAD.
     */
    private static final int ERROR_PARAM = 1;
    private static final int ERROR_DOWNLOAD = 2;

    private static AdxAdVideoSDK sInstance;
    /**
     * Download callbacks arrive on HttpHelper's worker thread, so load results are posted through
     * this handler to reach the listener on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The ad of the latest init. onLoadFinished compares against it by identity to drop results
     * that belong to an earlier ad.
     */
    private AdInfo mAdInfo;
    private AdxAdListener mAdxAdListener;
    // 播放中的广告对应的监听器
    private AdxAdListener mShowListener;
    /**
     * Cleared by init and set only by onLoadFinished, so getCacheReady is false while a new ad
     * downloads.
     */
    private boolean mLoaded;

    private AdxAdVideoSDK() {
    }

    /**
     * Built lazily. The second null check inside the lock stops two racing threads from creating
     * two instances.
     */
    public static AdxAdVideoSDK getInstance() {
        if (sInstance == null) {
            synchronized (AdxAdVideoSDK.class) {
                if (sInstance == null) {
                    sInstance = new AdxAdVideoSDK();
                }
            }
        }
        return sInstance;
    }

    public void setDebugLog(boolean pDebug) {
        LogUtil.setDebug(pDebug);
    }

    /**
     * 预加载：下载视频(及.zip落地页)，完成后回调onAdLoaded，失败回调onAdFailed
     */
    public void init(final Activity pActivity, String pAppKey, final AdInfo pAdInfo, final AdxAdListener pListener) {
        // pAppKey is only logged; nothing else in this method reads it.
        LogUtil.d(TAG, "init appKey-->" + pAppKey);
        // The state is replaced before any check, so even a failed init makes a pending earlier
        // download's result stale.
        mAdInfo = pAdInfo;
        mAdxAdListener = pListener;
        mLoaded = false;
        // A null ad or empty URL fails at once, but still through onLoadFinished, so the failure
        // arrives asynchronously on the main thread.
        if (pAdInfo == null || TextUtils.isEmpty(pAdInfo.getVideoUrl())) {
            LogUtil.e(TAG, "ad info or video url is empty");
            onLoadFinished(pActivity, pAdInfo, false);
            return;
        }
        // Only a landing URL ending in ".zip" is downloaded. Any other URL is skipped, and success
        // then depends on the video alone.
        final String htmlUrl = pAdInfo.getHtmlUrl();
        // The downloads run one after another, and a failure of either one ends the load through
        // download's failure branch, so onAdLoaded needs both to finish.
        download(pAdInfo.getVideoUrl(), getVideoPath(pAdInfo), new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(htmlUrl) && htmlUrl.endsWith(".zip")) {
                    // Example: a URL ending in "/p/page.zip" is saved as AD_HTML_ROOT_PATH +
                    // "page.zip".
                    download(htmlUrl, ADXVideoConfig.AD_HTML_ROOT_PATH + getFileName(htmlUrl), new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinished(pActivity, pAdInfo, true);
                        }
                    }, pActivity, pAdInfo);
                } else {
                    onLoadFinished(pActivity, pAdInfo, true);
                }
            }
        }, pActivity, pAdInfo);
    }

    /**
     * Adapts HttpHelper's listener for one file: progress is ignored, completion runs
     * pOnCompleted, and failure ends the whole load as failed. All of these callbacks run on the
     * download worker thread.
     */
    private void download(final String pUrl, String pPath, final Runnable pOnCompleted,
                          final Activity pActivity, final AdInfo pAdInfo) {
        HttpHelper.getInstance().rangeDownload(pUrl, pPath, new DownloadListener() {
            @Override
            public void OnDownloadStarted() {
                LogUtil.d(TAG, "download start-->" + pUrl);
            }

            @Override
            public void onDownloadProcess(double percent, long length) {
            }

            @Override
            public void OnDownloadCompleted() {
                LogUtil.d(TAG, "download completed-->" + pUrl);
                pOnCompleted.run();
            }

            @Override
            public void onDownloadFailed(String reason) {
                LogUtil.e(TAG, "download failed-->" + pUrl + " " + reason);
                onLoadFinished(pActivity, pAdInfo, false);
            }
        });
    }

    private void onLoadFinished(final Activity pActivity, final AdInfo pAdInfo, final boolean pSuccess) {
        // Posted rather than run directly, so the listener and mLoaded are handled on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A later init replaced this ad; its result no longer counts.
                if (pAdInfo != mAdInfo || mAdxAdListener == null) {
                    // Results are also dropped after onDestory has cleared the listener, which
                    // leaves mLoaded unchanged.
                    return;
                }
                // This is the only place mLoaded can become true.
                mLoaded = pSuccess;
                if (pSuccess) {
                    // The block id is null in both load callbacks; a block id first appears at
                    // show.
                    mAdxAdListener.onAdLoaded(pActivity, null);
                } else {
                    mAdxAdListener.onAdFailed(pActivity, null, pAdInfo == null ? ERROR_PARAM : ERROR_DOWNLOAD);
                }
            }
        });
    }

    /**
     * 当前广告是否已下载完成
     */
    public boolean getCacheReady(Activity pActivity) {
        // All three must hold: a reported success, an ad still set, and the video file on disk. A
        // file deleted after loading therefore reads as not ready.
        return mLoaded && mAdInfo != null && new File(getVideoPath(mAdInfo)).exists();
    }

    /**
     * 播放：打开ADXVideoActivity
     */
    public void show(Activity pActivity, String pBlockId) {
        // When not ready, only a log is written, and the listener gets no event at all.
        if (pActivity == null || !getCacheReady(pActivity)) {
            LogUtil.e(TAG, "show failed: activity is null or ad is not ready");
            return;
        }
        // The listener is pinned for this play, so a later init that replaces mAdxAdListener does
        // not redirect this ad's events.
        mShowListener = mAdxAdListener;
        Intent intent = new Intent(pActivity, ADXVideoActivity.class);
        intent.putExtra(ADXVideoActivity.EXTRA_DATA, mAdInfo);
        intent.putExtra(ADXVideoActivity.EXTRA_BLOCK_ID, pBlockId);
        pActivity.startActivity(intent);
    }

    /**
     * Pending load results and later play events are dropped after this, but mAdInfo, mLoaded and
     * the files remain.
     */
    public void onDestory() {
        mAdxAdListener = null;
        mShowListener = null;
    }

    /**
     * Each forwarder sends only to the listener captured at show, and does nothing if none was
     * captured or onDestory has run.
     */
    public void onAdShow(Activity pActivity, String pBlockId) {
        if (mShowListener != null) {
            mShowListener.onAdShow(pActivity, pBlockId);
        }
    }

    public void onAdReward(Activity pActivity, String pBlockId) {
        if (mShowListener != null) {
            mShowListener.onAdReward(pActivity, pBlockId);
        }
    }

    public void onAdClick(Activity pActivity, String pBlockId) {
        if (mShowListener != null) {
            mShowListener.onAdClick(pActivity, pBlockId);
        }
    }

    public void onAdClose(Activity pActivity, String pBlockId) {
        if (mShowListener != null) {
            mShowListener.onAdClose(pActivity, pBlockId);
        }
    }

    public void onPlayFailed(Activity pActivity, String pBlockId) {
        if (mShowListener != null) {
            mShowListener.onPlayFailed(pActivity, pBlockId);
        }
    }

    // The activity looks the files up by the same names: the text after the last '/'.
    private static String getVideoPath(AdInfo pAdInfo) {
        // Example: a video URL ending in "/v/clip.mp4" maps to AD_VIDEO_ROOT_PATH + File.separator
        // + "clip.mp4".
        return ADXVideoConfig.AD_VIDEO_ROOT_PATH + File.separator + getFileName(pAdInfo.getVideoUrl());
    }

    private static String getFileName(String pUrl) {
        // A URL with no '/' gives lastIndexOf -1, so the whole string comes back. A trailing '/'
        // gives an empty name, and any query string is kept as part of the name.
        return pUrl.substring(pUrl.lastIndexOf("/") + 1);
    }
}
