/*
 * Shows a splash ad through the Prebids SDK's PrebidsSplashView. preload only checks and stores
 * the settings and initializes PrebidsController; the ad is set up in show, which creates the view
 * on the UI thread inside the host container and starts a 5-second fallback timer. SDK callbacks
 * are reported through ReportHelper and forwarded to the host's SplashAdListener. The isEnded flag
 * is shared by those callbacks, onDestory and the timer, and it decides whether the timer still
 * sends onAdDismissed.
 */
package com.talvetro.ad.splash.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.splash.SplashAdListener;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import org.prebids.adcore.ads.PrebidsController;
import org.prebids.ads.PrebidsAdListener;
import org.prebids.ads.PrebidsSplashView;

public class InnotechSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_InnotechSplash";

    public static final String NAME = "Innotech";

    private static final String VERSION = "1.6";

    public static final String CLASS_NAME = "org.prebids.ads.PrebidsSplashView";

    /**
     * INIT until a preload with a non-empty block id, then READY; nothing in this class sets it to
     * FAILED.
     */
    private int mStatusCode = NordeZoConfiguration.STATUS_CODE_INIT;

    /**
     * Both are set only by the first preload, even when that preload then stops on an empty block
     * id.
     */
    private Activity mActivity;
    private Context mContext;

    private String mAppkey;
    private String mBlockId = "";
    private String mAppBlockId = "";

    private SplashAdListener mSplashAdListener;

    // Set once the SDK closes the ad, fails, or the host is destroyed, so the 5-second dismissal
    // is not sent as well.
    private boolean isEnded;

    @Override
    public void preload(Activity activity, String appKey, String appSecret, String blockId, String pAppBlokId, SplashAdListener pAdListener) {
        LogUtil.v(TAG, "Innotech_Splash preload");

        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
        }

        // An empty block id ends preload early: the failure goes straight to pAdListener, while
        // the status and the stored listener stay unchanged.
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        } else {
            if (pAdListener != null) {
                pAdListener.onAdFailure("Innotech blockId is empty");
            }
            return;
        }
        LogUtil.d(TAG, "BlockId-->" + blockId);

        if (!TextUtils.isEmpty(pAppBlokId)) {
            mAppBlockId = pAppBlokId;
        }

        // A null listener keeps the one stored by an earlier preload.
        if (pAdListener != null) {
            mSplashAdListener = pAdListener;
        }
        mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
        // Runs on every successful preload and uses the activity passed to this call, not the
        // stored one.
        PrebidsController.init(activity, false);
    }

    /**
     * The block id arguments are ignored; the splash uses mBlockId from preload, and pContainer is
     * final because the UI-thread runnable captures it.
     */
    @Override
    public void show(final ViewGroup pContainer, String blockId, String pAppBlockId) {
        LogUtil.v(TAG, "Innotech_Splash show: " + mAppkey + " " + mBlockId + " " + pAppBlockId);

        // Before any preload mActivity is null, so show does nothing and reports no failure.
        if (mActivity != null) {
            // Reset on each show so that the end of an earlier ad does not suppress this show's
            // timer.
            isEnded = false;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                    ReportHelper.getInstance().reportSplash(builder);
                    builder = new ReportHelper.Builder().setEventType("14").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                    ReportHelper.getInstance().reportSplash(builder);

                    // Constructing the view is the only step here that hands the block id,
                    // container and listener to the SDK.
                    new PrebidsSplashView(mActivity, mBlockId, pContainer, new PrebidsAdListener() {
                        public void onNoAd() {
                            LogUtil.v(TAG, "onNoAd");
                            isEnded = true;
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdFailure("Innotech onNoAd");
                            }
                        }

                        public void onAdPlay() {
                            LogUtil.v(TAG, "onAdPlay");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdPresent();
                            }
                        }

                        public void onAdClosed() {
                            LogUtil.v(TAG, "onAdClosed");
                            isEnded = true;
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                            ReportHelper.getInstance().reportSplash(builder);

                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdDismissed();
                            }
                        }

                        public void onAdClicked() {
                            LogUtil.v(TAG, "onAdClicked");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                            ReportHelper.getInstance().reportSplash(builder);
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdClicked();
                            }
                        }

                        public void onAdPreDraw() {
                            LogUtil.v(TAG, "onAdPreDraw");
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(InnotechSplash.NAME).setDspVersion(InnotechSplash.VERSION).setBlockId(mAppBlockId);
                            ReportHelper.getInstance().reportSplash(builder);
                        }

                        public void onAdExposured() {
                            LogUtil.v(TAG, "onAdExposured");
                        }

                        // A timeout does not set isEnded, so unless another callback has ended the
                        // ad, the 5-second timer still sends onAdDismissed.
                        public void onAdTimeout() {
                            LogUtil.v(TAG, "onAdTimeout");
                        }

                        public void onLoadAdFailed() {
                            LogUtil.v(TAG, "onLoadAdFailed");
                            isEnded = true;
                            if (mSplashAdListener != null) {
                                mSplashAdListener.onAdFailure("Innotech onLoadAdFailed");
                            }
                        }

                        public void onLandingPageOpened() {
                            LogUtil.v(TAG, "onLandingPageOpened");
                        }
                    });
                }
            });

            // dismiss the splash after 5 seconds
            Handler handler = new Handler();
            // new Handler() uses the calling thread's looper, so show must be called on a looper
            // thread or this throws. The dismissal fires only if the ad has not ended by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.w(TAG, "Innotech shutdown abort");
                    // Example: if onAdClosed ran at 3 seconds, isEnded is true and nothing is
                    // sent; if only onAdPlay has run by 5 seconds, the host is dismissed here.
                    if (!isEnded && mSplashAdListener != null) {
                        mSplashAdListener.onAdDismissed();
                    }
                }
            }, 5 * 1000);
        }
    }

    /**
     * The block id argument is ignored.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.v(TAG, "getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestory() {
        isEnded = true;
    }
}
