/*
 * Drives the Adview interstitial SDK through reflection. preload runs on the UI thread only when
 * the SDK-wide Adview retry flag is set, consuming that flag. It then creates the SDK's
 * interstitial view and attaches an AdviewListener, which writes statusCode as the SDK calls back.
 * show invokes the SDK's showInstl on that view, and getStatusCode returns whatever status the
 * listener last wrote.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class AdviewInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_AdviewInterstitial";

    public static final String CLASS_NAME = "com.kuaiyou.adbid.AdInstlBIDView";
    public static final String[] ACTIVITY_NAMES = {"com.kyview.AdActivity",
            "com.kyview.AdviewWebView", "com.kuaiyou.video.vast.activity.VASTAdActivity"};
    public static final String[] SERVICE_NAMES =
            {"com.kyview.DownloadService",};

    // 这个变量给AdviewListener中使用，其他地方不要使用它
    public int statusCode = NordeZoConfiguration.STATUS_CODE_INIT; // 0: 初始状态 1：load，2：onReady，3：onShow，4：onFail
    private String mOurBlockId = "";

    private Context mContext = null;
    /**
     * The SDK view class and instance are public because AdviewListener uses them to remove the ad
     * view on close.
     */
    public Class<?> adInstlBIDView = null;
    private Class<?> onAdViewListener = null;
    public Object mAdInstlBIDViewInstance;
    /**
     * Created once and reused, so it keeps the event listener passed by the first preload that
     * reached this point.
     */
    private AdviewListener mAdviewListener = null;

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        Log.i(TAG, "AdView prelaod: " + appKey + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    mContext = activity.getApplicationContext();
                }
                // The flag is cleared as it is read, so each time it is set exactly one preload
                // pass proceeds; any other call logs and returns before reporting.
                if (InterstitalAggregationSDK.getInstance().getAdviewIsRetry()) {
                    InterstitalAggregationSDK.getInstance().setAdviewIsRetry(false);
                } else {
                    Log.e(TAG, "Do not retry!!!");
                    return;
                }

                ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("03").setDspId("Adview").setDspVersion("3.4.2").setSdkVersion("3.1.2");
                ReportHelper.getInstance().postReport(builder);
                /* 已有就绪的广告时不再重复获取 */
                if (statusCode != NordeZoConfiguration.STATUS_CODE_READY) {
                    // A ready ad is kept; any other status, finished or failed included, builds a
                    // fresh view.
                    try{
                        adInstlBIDView = Class.forName(CLASS_NAME);

                        // Looked up as (Context, String, boolean) and given the activity, appKey
                        // and true; blockId is not passed to the SDK.
                        Constructor<?> constructor = adInstlBIDView.getConstructor(Context.class, String.class, boolean.class);
                        mAdInstlBIDViewInstance = constructor.newInstance(activity, appKey, true);
                        /* 添加广告监听器，添加成功以后，AdViewListener监听回调就开始被调用 */
                        onAdViewListener = Class.forName("com.kuaiyou.interfaces.OnAdViewListener");
                        if (mAdviewListener == null) {
                            mAdviewListener = new AdviewListener(activity, interstitialNordeZoEventListener, AdviewInterstitial.this);
                        }
                        // Set before the listener is attached, since its callbacks then start
                        // overwriting it; if a class or constructor lookup throws first, the
                        // previous status remains.
                        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                        Method setOnAdInstlListener = adInstlBIDView.getMethod("setOnAdInstlListener",onAdViewListener);
                        setOnAdInstlListener.invoke(mAdInstlBIDViewInstance, mAdviewListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "AdView show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (mAdInstlBIDViewInstance != null) {
                        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("14").setDspId("Adview").setDspVersion("3.4.2").setBlockId(mOurBlockId).setSdkVersion("3.1.2");
                        ReportHelper.getInstance().postReport(builder);
                        Method showInstl = adInstlBIDView.getDeclaredMethod("showInstl", Activity.class);
                        showInstl.invoke(mAdInstlBIDViewInstance, activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Adview getStatusCode: " + statusCode);

        return statusCode;
    }

    public String getOurBlockId() {
        return mOurBlockId;
    }

}
