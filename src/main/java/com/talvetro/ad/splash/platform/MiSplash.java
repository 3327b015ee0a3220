/*
 * Shows a splash ad through AdSdk and its SplashAd view. preload only stores the activity, key,
 * block ids and host listener. show then, on the UI thread, initializes AdSdk, builds a SplashAd
 * in the host container with a default_splash drawable, and requests the ad for the stored block
 * id. The inner listener reports each SDK event through ReportHelper and forwards presentation,
 * dismissal and failure to the host.
 */
package com.talvetro.ad.splash.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.ResourceUtil;
import com.talvetro.ad.splash.SplashAdListener;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.SplashAd;

@SuppressLint("LongLogTag")
public class MiSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_MiSplash";

    public static final String NAME = "Xiaomi";

    private static final String VERSION = "20170622";

    public static final String CLASS_NAME = "com.xiaomi.ad.adView.SplashAd";

    /**
     * The activity and context come from the first preload only.
     */
    private Activity mActivity;

    private Context mContext;

    private String mAppkey;

    private String mBlockId;

    private String mAppBlockId;

    private SplashAd mSplashAd;

    private SplashAdListener mSplashAdListener;

    private MiSplashAdListener mMiSplashAdListener;

    /**
     * Any preload sets this to READY; nothing in this class moves it to FAILED, not even
     * onAdFailed.
     */
    private int mStatusCode = NordeZoConfiguration.STATUS_CODE_INIT;

    @Override
    public int getStatusCode(String ourBlockId) {
        return mStatusCode;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public void preload(Activity pActivity, String pAppKey, String pAppSecret, String pBlockId, String pAppBlokId, SplashAdListener pListener) {
        Log.v(TAG, "Mi_Splash preload: " + pAppKey + "   BlockId-->" + pBlockId);

        if (mContext == null) {
            mContext = pActivity.getApplicationContext();
            mActivity = pActivity;
        }

        if (!TextUtils.isEmpty(pAppKey)) {
            mAppkey = pAppKey;
        }

        if (!TextUtils.isEmpty(pBlockId)) {
            mBlockId = pBlockId;
        }

        if (!TextUtils.isEmpty(pAppBlokId)) {
            mAppBlockId = pAppBlokId;
        }

        // The listener is replaced whenever a block id is passed, even an empty one, and it can be
        // set to null this way.
        if (pBlockId != null) {
            mSplashAdListener = pListener;
        }

        // READY is set without contacting the SDK; initialization and the ad request wait for
        // show.
        mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(final ViewGroup pContainer, String blockId, String pAppBlockId) {
        // show does nothing before preload, since mActivity is still null.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(MiSplash.NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    builder = new ReportHelper.Builder().setEventType("14").setDspId(MiSplash.NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportSplash(builder);

                    // AdSdk is initialized on every show with the key from preload, and debug
                    // output is turned on.
                    AdSdk.initialize(mContext, mAppkey);
                    AdSdk.setDebugOn();

                    mMiSplashAdListener = new MiSplashAdListener();
                    // The placeholder drawable is looked up by the name default_splash in the
                    // app's resources.
                    mSplashAd = new SplashAd(mContext, pContainer, ResourceUtil.getResourceId(mContext, "default_splash", "drawable"), mMiSplashAdListener);
                    mSplashAd.requestAd(mBlockId);
                }
            });
        }
    }

    /**
     * Implements the SDK's own SplashAdListener, which shares its simple name with the host
     * interface, so the fully qualified name is needed.
     */
    private class MiSplashAdListener implements com.xiaomi.ad.SplashAdListener {

        public void onAdPresent() {
            LogUtil.d(TAG, "onAdPresent-->");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(MiSplash.NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdPresent();
            }
        }

        /**
         * Clicks are only reported; they are not forwarded to the host listener.
         */
        public void onAdClick() {
            LogUtil.d(TAG, "onAdClick-->");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(MiSplash.NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportSplash(builder);
        }

        public void onAdDismissed() {
            LogUtil.v(TAG, "onADDismissed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(MiSplash.NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdDismissed();
            }
        }

        /**
         * The listener's message carries errorCode.
         */
        public void onAdFailed(String errorCode) {
            LogUtil.v(TAG, "onAdFailed: " + errorCode);
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdFailure("onAdFailed errorCode-->" + errorCode);
            }
        }
    }
}
