/*
 * Adapts a rewarded-video SDK to the BasePlatform contract. The constructor decodes ad info from
 * JSON, preload lazily creates and initialises the SDK singleton on the UI thread, and show plays
 * the ad once the SDK reports its cache ready. AdxListenerImpl turns SDK callbacks into
 * VideoEventListener calls and moves mStatusCode between 1, 2, 3 and 4. preload must run before
 * show, because show does nothing while mAdVideoSDK is still null.
 */
package com.nordezo.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.nordezo.listener.VideoEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.talvetro.ad.adx.video.AdxAdVideoSDK;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.adx.video.listener.AdxAdListener;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.utils.MacroReplace;
import com.talvetro.ad.common.utils.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AdxAdVideo extends BasePlatform {

    public static final String NAME = "AdxAd";
    public static final String VERSION = "3.1.0";

    private static final String TAG = "ValretixAds_AdxVideo";
    public static final String CLASS_NAME = "com.talvetro.ad.adx.video.AdxAdVideoSDK"; //此处替换成第三方广告全路径类名
    /**
     * Starts at 0. It becomes 1 when preload begins or finds no cache, 2 when the cache is ready,
     * 3 when the ad shows and 4 on a load or play failure.
     */
    private int mStatusCode = 0;
    private AdxAdVideoSDK mAdVideoSDK;
    /**
     * Held weakly so this adapter does not keep the preloading Activity alive; once that Activity
     * is collected, get() returns null and callbacks pass null on.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Stays null when the constructor gets a null or empty JSON object; it is then passed as it is
     * to init and to the show report.
     */
    private AdInfo mAdInfo;
    /**
     * Keeps the last non-empty id given to show, so a later show with an empty id plays with the
     * previous one.
     */
    private String mGameBlockId;
    private AdxListenerImpl mAdListenerImpl;
    /**
     * Set by onAdReward, then read and cleared by onAdClose, so each close reports whether that
     * playback earned a reward.
     */
    private boolean isReward = false;

    private VideoEventListener mVideoEventListener;

    public AdxAdVideo(JSONObject pJSONObject) {
        // Macro replacement runs only after decode, so it works on the decoded fields.
        if (pJSONObject != null && pJSONObject.length() > 0) {
            mAdInfo = new AdInfo();
            mAdInfo.decode(pJSONObject);
            Context context = VideoAdControlSdk.getInstance(null, null,null).getApplicationContext();
            //做变量替换
            MacroReplace.replaceMacro(context, mAdInfo);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
        if (mAdVideoSDK != null) {
            mAdVideoSDK.onDestory();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns null when no ad info was decoded.
     */
    public String getDspName() {
        return mAdInfo != null ? mAdInfo.getDspId() : null;
    }

    @Override
    public void preload(final Activity pActivity, final String appKey, String appBlockId, String appSecret, VideoEventListener pVideoEventListener) {
        // Checks that the SDK class can be loaded; if Class.forName throws, preload returns before
        // storing the listener or Activity and leaves the status code unchanged.
        try {
            Class videoClass = Class.forName(CLASS_NAME);
            if (videoClass == null) {
                LogUtil.v(TAG, "Adx is not exist!");
                throw new RuntimeException("Adx is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.v(TAG, "Adx preload: " + pActivity + " " + appKey + " " + appBlockId);

        mVideoEventListener = pVideoEventListener;
        mActivity = new WeakReference<>(pActivity);

        LogUtil.v(TAG, "Analysis CACHE_START");

        // The first call creates and initialises the SDK asynchronously on the UI thread. Later
        // calls skip init and poll getCacheReady right away, setting status to 2 or 1.
        if (mAdVideoSDK == null) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusCode = 1;
                    mAdVideoSDK = AdxAdVideoSDK.getInstance();
                    mAdListenerImpl = new AdxListenerImpl();
                    mAdVideoSDK.init(mActivity.get(), appKey, mAdInfo, mAdListenerImpl);
                    mAdVideoSDK.setDebugLog(true);
                }
            });
        } else {
            if (mAdVideoSDK.getCacheReady(mActivity.get())) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity pActivity, String pBlockId, String pGameBlockId) {
        if (!TextUtils.isEmpty(pGameBlockId)) {
            mGameBlockId = pGameBlockId;
        }
        // Reports with the id as passed, not with the stored mGameBlockId.
        AdxReportHelper.report(mAdInfo,pGameBlockId,"14");

        if (mAdVideoSDK != null) {
            // When the cache is not ready, the call only logs; no listener callback or status
            // change follows.
            if (mAdVideoSDK.getCacheReady(pActivity)) {
                mAdVideoSDK.show(pActivity, mGameBlockId);
            } else {
                LogUtil.v(TAG, "Adx 未就绪");
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Uses the weakly held Activity for load, show, click and reward, but the callback's own
     * Activity for close, load failure and play failure.
     */
    private class AdxListenerImpl implements AdxAdListener {
        @Override
        public void onAdLoaded(Activity activity, String appBlockId) {
            LogUtil.v(TAG, "Adx onAdLoaded");
            boolean cacheReady = mAdVideoSDK.getCacheReady(mActivity.get());
            LogUtil.d(TAG,"onAdLoaded getCacheReady -->" + mAdVideoSDK.getCacheReady(mActivity.get()) );
            // Status 2 and onVideoReady happen only when a listener is registered and the cache is
            // ready.
            if (mAdVideoSDK != null && cacheReady) {
                LogUtil.v(TAG, "Analysis CACHE_READY");
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mActivity.get(), appBlockId);
                }
            }
        }

        @Override
        public void onAdShow(Activity activity, String appBlockId) {
            LogUtil.v(TAG, "AdxAd onAdShow");
            if (mVideoEventListener != null) {
                mStatusCode = 3;
                mVideoEventListener.onVideoStarted(mActivity.get(), appBlockId, NAME);
            }
        }

        @Override
        public void onAdClick(Activity activity, String appBlockId) {
            LogUtil.v(TAG, "Adx onAdClick");
            LogUtil.v(TAG, "Analysis TYPE_CLICK");
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mActivity.get(), appBlockId);
            }
        }

        @Override
        public void onAdClose(Activity activity, String appBlockId) {
            LogUtil.d(TAG,"Adx onAdClose  isReward-->" + isReward);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(activity, appBlockId, isReward);
            }
            isReward = false;
        }

        @Override
        public void onAdReward(Activity activity, String appBlockId) {
            LogUtil.v(TAG, "AdxAd onAdReward");
            if (mVideoEventListener != null) {
                isReward = true;
                mVideoEventListener.onVideoReward(mActivity.get(), appBlockId);
            }
        }

        @Override
        public void onAdFailed(Activity activity, String appBlockId, int errorCode) {
            LogUtil.v(TAG, "Adx onAdFailed");
            // Unlike onPlayFailed, this sets status 4 even when no listener is registered.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(activity, appBlockId);
            }
        }

        @Override
        public void onPlayFailed(Activity activity, String appBlockId) {
            LogUtil.v(TAG, "AdxAd onPlayFailed");
            if (mVideoEventListener != null) {
                mStatusCode = 4;
                mVideoEventListener.onPlayFailed(activity, appBlockId);
            }
        }
    }

}
