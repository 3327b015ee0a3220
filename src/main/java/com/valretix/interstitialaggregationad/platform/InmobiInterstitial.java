/*
 * Drives one InMobiInterstitial for the aggregation layer. preload returns early when the InMobi
 * class is missing and otherwise posts a report. It then works on the UI thread: on its first
 * successful call it builds and loads the interstitial, and on later calls it reloads it or marks
 * it ready depending on isReady. The SDK callbacks set the shared statusCode, post report events
 * and forward to the activity and listener stored by the latest preload; a failed load retries
 * itself up to three times, counted in mRetryCounts. show posts a report and displays the ad only
 * when it is ready, and getStatusCode returns statusCode.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Inmobi 插屏广告
 */
public class InmobiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_InmobiInterstitial";
    /**
     * Fully qualified name checked by reflection in preload to see whether the InMobi library is
     * present.
     */
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiInterstitial";

    private InMobiInterstitial mInMobiInterstitial;
    private Context mContext;
    /**
     * 状态码: 0 初始, 1 加载中, 2 已缓存, 3 已展示, 4 失败
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    /**
     * Only ever holds the key "Inmobi", counting retries after load failures; a successful load
     * clears it.
     */
    private HashMap<String, Integer> mRetryCounts = new HashMap<>();
    /**
     * Last non-empty block id passed to preload or show, sent with every report and listener call.
     */
    private String mOurBlockId = "";
    /**
     * Placement id parsed from blockId when the interstitial is created; 0 when blockId is not a
     * number.
     */
    private long realBlockId;
    /**
     * The activity and listener of the latest preload, which the SDK callbacks pass on.
     */
    private Activity mActivity;
    private InterstitialNordeZoEventListener mListener;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, final String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Log.i(TAG, "Inmobi preload: " + appKey + " " + blockId + " " + ourBlockId);
        try {
            // Class.forName throws when the class is absent, so preload stops here before any
            // report is posted.
            Class cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A count of 3 means the previous round of retries ran out, so it is reset and the next
        // failure starts a new round; counts of 1 or 2 are kept so a round still in progress is
        // not restarted.
        if (mRetryCounts.containsKey("Inmobi") && mRetryCounts.get("Inmobi") == 3) {
            mRetryCounts.clear();
        }
        // The application context is taken once and reused.
        if (null == mContext) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Replaced on every call, so callbacks from the single SDK instance always go to the most
        // recent caller.
        mActivity = activity;
        mListener = interstitialNordeZoEventListener;
        // Posted on every call, before the UI-thread block, so it is sent even when an empty
        // appKey or blockId stops creation below.
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("03").setDspId("Inmobi").setDspVersion("6.1.1").setBlockId(mOurBlockId)
                .setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        // Creation and loading run on the UI thread; Activity.runOnUiThread runs the block at once
        // when already on it and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The interstitial is created once; an empty appKey or blockId returns without
                // creating it or changing statusCode, so the next preload tries again.
                if (null == mInMobiInterstitial) {
                    if (TextUtils.isEmpty(appKey)) {
                        Log.e(TAG, "Inmobi appkey error!!!");
                        return;
                    }
                    if (TextUtils.isEmpty(blockId)) {
                        Log.e(TAG, "Inmobi blockId error!!!");
                        return;
                    }
                    try {
                        // For example "1234" gives 1234, while "12a" throws and falls back to 0.
                        realBlockId = Long.valueOf(blockId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        realBlockId = 0;
                    }
                    // The SDK is initialised with appKey before the interstitial is constructed.
                    InMobiSdk.init(activity, appKey);
                    InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
                    mInMobiInterstitial = new InMobiInterstitial(activity, realBlockId, new InMobiInterstitial.InterstitialAdListener2() {
                        @Override
                        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
                            Log.d(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                            // onAdFailed fires on every failed attempt, including those that go on
                            // to retry.
                            if (null != mListener) {
                                mListener.onAdFailed(mActivity, mOurBlockId);
                            }
                            // 失败后最多重试3次
                            if (mRetryCounts.containsKey("Inmobi")) {
                                // Trace: the first failure stores 1 and reloads, the next two
                                // raise it to 2 and 3 and reload, and a fourth failure finds 3 and
                                // stops, so one round gives at most four load attempts.
                                int retryCount = mRetryCounts.get("Inmobi");
                                if (retryCount < 3) {
                                    retryCount++;
                                    mRetryCounts.put("Inmobi", retryCount);
                                    mInMobiInterstitial.load();
                                }
                            } else {
                                mRetryCounts.put("Inmobi", 1);
                                mInMobiInterstitial.load();
                            }
                        }

                        @Override
                        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdReceived");
                        }

                        @Override
                        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdLoadSucceeded");
                            // Success is reported and passed to the listener, then the retry count
                            // is cleared so a later failure gets a full three retries again.
                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                            ReportHelper.Builder builder =
                                    new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("04").setDspId("Inmobi")
                                            .setDspVersion("6.1.1").setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);

                            if (null != mListener) {
                                mListener.onCacheReady(mActivity, mOurBlockId);
                            }
                            if (mRetryCounts.containsKey("Inmobi")) {
                                mRetryCounts.clear();
                            }
                        }

                        @Override
                        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                            Log.d(TAG, "onAdRewardActionCompleted: " + map.size());
                        }

                        @Override
                        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdDisplayFailed");
                        }

                        @Override
                        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdWillDisplay");
                        }

                        @Override
                        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdDisplayed");
                            // The status becomes finished once the ad is on screen, before the
                            // report and onAdShow.
                            statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("05").setDspId("Inmobi").setDspVersion("6.1.1")
                                    .setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (null != mListener) {
                                mListener.onAdShow(mActivity, mOurBlockId, "Inmobi");
                            }
                        }

                        @Override
                        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                            Log.d(TAG, "onAdInteraction");
                            // Any interaction the SDK reports is posted and forwarded to the
                            // listener as a click.
                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("06").setDspId("Inmobi").setDspVersion("6.1.1")
                                    .setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (null != mListener) {
                                mListener.onAdClick(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onAdDismissed");
                            // If the instance already holds another ready ad the status returns to
                            // ready; otherwise it stays finished until the next preload loads
                            // again.
                            if (mInMobiInterstitial.isReady()) {
                                statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                            } else {
                                statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
                            }
                            ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("07").setDspId("Inmobi").setDspVersion("6.1.1")
                                    .setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
                            ReportHelper.getInstance().postReport(builder);
                            if (null != mListener) {
                                mListener.onAdClose(mActivity, mOurBlockId);
                            }
                        }

                        @Override
                        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                            Log.d(TAG, "onUserLeftApplication");
                        }
                    });
                    statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                    mInMobiInterstitial.load();
                } else if (!mInMobiInterstitial.isReady()) {
                    statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                    mInMobiInterstitial.load();
                } else if (mInMobiInterstitial.isReady()) {
                    statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, final String ourBlockId) {
        Log.i(TAG, "Inmobi show: " + " " + ourBlockId);
        // Updating mOurBlockId here makes the following report and later callbacks carry this
        // block id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown, reported or changed in status when the interstitial is missing
                // or not ready; statusCode moves on only through the display and dismiss
                // callbacks.
                if (null != mInMobiInterstitial && mInMobiInterstitial.isReady()) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("14").setDspId("Inmobi")
                            .setDspVersion("6.1.1").setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);
                    mInMobiInterstitial.show();
                }
            }
        });
    }

    /**
     * The same status is returned for any ourBlockId, since one instance tracks a single
     * interstitial.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Inmobi getStatusCode: " + statusCode);
        return statusCode;
    }

}
