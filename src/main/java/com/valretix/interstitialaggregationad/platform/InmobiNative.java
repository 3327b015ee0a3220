/*
 * Adapts the InMobi native ad SDK to the aggregation layer's native-platform contract. preload
 * returns early unless the SDK class can be found, then stores the listener, context and our block
 * id. On the UI thread it creates one InMobiNative on the first usable call, or calls load again
 * on the existing one. On load success the ad content JSON becomes a NativeAdBean, which is passed
 * to NativeDownloadManager; if that download succeeds, the bean goes into NativeCacheManager and
 * onCacheReady fires. show, click and unbindView do their SDK work only once preload has created
 * the ad object, and every callback writes the one statusCode field that getStatusCode returns.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds at most one InMobiNative, so its status and block id describe the most
 * recent load only, whatever ourBlockId a caller asks about.
 */
public class InmobiNative extends BaseNativePlatform {
    private static final String TAG = "ValretixAds_Inmobi_Native";
    /**
     * Set only by the first preload, together with mContext; click later starts the landing-page
     * activity from it.
     */
    private Activity mActivity;
    private Context mContext;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * Created lazily by the first preload with a non-empty appKey and blockId; later preloads only
     * call load on it, so their appKey and blockId are not used.
     */
    private InMobiNative inMobiNative;
    /**
     * Parsed from the blockId string; a non-numeric value such as "abc" is caught and leaves 0.
     */
    private long realBlockId;
    /**
     * Set to LOADING before each load, READY after the download succeeds, FAILED on a load, parse
     * or download failure, and FINISHED by show.
     */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;  //默认广告状态码（0无广告，1广告准备中，2广告已准备好，3广告已播放，4加载失败）
    /**
     * Keeps the last non-empty ourBlockId; an empty or null argument keeps the previous one, which
     * is used in every report and listener call.
     */
    private String mOurBlockId = "";  //我方广告位ourBlockId


    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret,
                        final String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        // Without the InMobi SDK on the classpath, Class.forName throws and is caught, so preload
        // returns before touching any field.
        try {
            Class cls = Class.forName("com.inmobi.ads.InMobiNative");
            if (cls == null) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.v(TAG, "Inmobi_Native preload: " + appKey + " " + blockId + " " + ourBlockId);

        // Only the first listener is kept; a later preload with a different listener does not
        // replace it.
        if (mInterstitialNordeZoEventListener == null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }

        // Captured once, so every later report uses the application context of the first activity.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        if(!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }

        // SDK init, construction and load run on the UI thread; the runnable uses this call's
        // activity, appKey and blockId.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (inMobiNative == null) {
                    // An empty appKey or blockId only logs: no status change and no listener call,
                    // so status stays as before (INIT on a fresh instance).
                    if(TextUtils.isEmpty(appKey)) {
                        Log.v(TAG, "Inmobi appkey error!!!");
                    } else if(TextUtils.isEmpty(blockId)) {
                        Log.v(TAG, "Inmobi blockId error!!!");
                    } else {
                        try {
                            realBlockId = Long.valueOf(blockId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            realBlockId = 0;
                        }

                        // Because construction happens once per instance, the SDK is initialised
                        // only on this first path.
                        InMobiSdk.init(activity, appKey);
                        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);
                        // The callbacks capture the activity of this first call, so later listener
                        // calls pass that activity even when later preloads use another one.
                        inMobiNative = new InMobiNative(activity, realBlockId, new InMobiNative.NativeAdListener() {
                            @Override
                            public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                                Log.v(TAG, "onAdLoadSucceeded: " + mOurBlockId);
                                try {
                                    // The content is cast to String and parsed. A missing title,
                                    // description or landingURL throws JSONException, which fails
                                    // the load: statusCode 4 and onAdFailed.
                                    JSONObject nativeStrJson = new JSONObject((String) inMobiNative.getAdContent());
                                    Log.v(TAG, "InMobiNative getAdContent： " + nativeStrJson.toString());

                                    NativeAdBean bean = new NativeAdBean();
                                    bean.platformName = "Inmobi";
                                    bean.ourBlockId  = mOurBlockId;         //我方广告位ourBlockId
                                    bean.title = nativeStrJson.getString("title"); //广告主题
                                    bean.desc = nativeStrJson.getString("description"); //广告描述
                                    // getString returns the nested icon object as text, which is
                                    // parsed again to read url; a missing icon gives "" instead of
                                    // failing the load.
                                    try {
                                        bean.iconUrl = new JSONObject(nativeStrJson.getString("icon")).getString("url"); //icon地址
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        bean.iconUrl = "";
                                    }

                                    // Screenshots are read the same way; a missing image leaves
                                    // imageUrl as "".
                                    try {
                                        bean.imageUrl = new JSONObject(nativeStrJson.getString("screenshots")).getString("url");  //可空
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        bean.imageUrl = "";
                                    }
                                    bean.clickUrl = nativeStrJson.getString("landingURL"); //点击后跳转url
                                    bean.adId = "";             //来源于网盟的广告ID

                                    // Status stays LOADING until the download manager calls back;
                                    // only a successful download caches the bean.
                                    NativeDownloadManager.getInstance().download(activity, mOurBlockId, bean, new InterstitalDownloadListener() {

                                        @Override
                                        public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                            Log.v(TAG, "onDownloadSucceeded");
                                            statusCode = NordeZoConfiguration.STATUS_CODE_READY;

                                            //准备好后，上报
                                            AnalysisBuilder.getInstance().postEvent(
                                                    mContext,
                                                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                                            mOurBlockId,
                                                            "44",
                                                            "6.1.1",
                                                            "Inmobi",
                                                            "4"
                                                    )
                                            );

                                            // The bean is cached before onCacheReady, so a
                                            // listener reacting to that call can already find it
                                            // in NativeCacheManager.
                                            NativeCacheManager.getInstance().putNativeBean(nativeBean);
                                            if(mInterstitialNordeZoEventListener != null){
                                                mInterstitialNordeZoEventListener.onCacheReady(activity, mOurBlockId); //已经loaded
                                            }
                                        }

                                        @Override
                                        public void onDownloadFailed(NativeAdBean nativeBean) {
                                            Log.v(TAG, "onDownloadFailed");
                                            statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                                            if(mInterstitialNordeZoEventListener != null){
                                                mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                                            }
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                                    if(mInterstitialNordeZoEventListener != null){
                                        mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                                    }
                                }
                            }

                            @Override
                            public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                                // A failed SDK load posts no report and only sets FAILED and
                                // notifies the listener.
                                Log.v(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
                                statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                                if(mInterstitialNordeZoEventListener != null){
                                    mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId); //广告没有准备好
                                }
                            }

                            // Display, dismissal and leaving the app are only logged; show sets
                            // FINISHED instead.
                            @Override
                            public void onAdDisplayed(InMobiNative inMobiNative) {
                                Log.v(TAG, "onAdDisplayed");
                            }

                            @Override
                            public void onAdDismissed(InMobiNative inMobiNative) {
                                Log.v(TAG, "onAdDismissed");
                            }

                            @Override
                            public void onUserLeftApplication(InMobiNative inMobiNative) {
                                Log.v(TAG, "onUserLeftApplication");
                            }
                        });

                        // LOADING and the start report come after construction and before load, so
                        // a load callback's status is not overwritten.
                        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;

                        //发送开始加载，上报
                        AnalysisBuilder.getInstance().postEvent(
                                mContext,
                                InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                        mOurBlockId,
                                        "43",
                                        "6.1.1",
                                        "Inmobi",
                                        "4"
                                )
                        );

                        // These extras are passed to the SDK before each first load; the reuse
                        // path below does not set them again.
                        Map<String, String> map = new HashMap<>();
                        map.put("iem", "000000000000000");
                        inMobiNative.setExtras(map);

                        inMobiNative.load();
                    }
                } else {
                    // Reuse path: no init or new listener, just the same LOADING status, start
                    // report and load on the existing object.
                    statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;

                    //发送开始加载，上报
                    AnalysisBuilder.getInstance().postEvent(
                            mContext,
                            InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                    mOurBlockId,
                                    "43",
                                    "6.1.1",
                                    "Inmobi",
                                    "4"
                            )
                    );
                    inMobiNative.load();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View view) {
        Log.v(TAG, "Inmobi_Native show");
        // The exposure report and bind run only when there is a view and a loaded ad object; a
        // bind exception is logged and show carries on.
        if(view != null && inMobiNative != null) {
            try {
                //广告曝光，上报
                AnalysisBuilder.getInstance().postEvent(
                        mContext,
                        InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                                mOurBlockId,
                                "45",
                                "6.1.1",
                                "Inmobi",
                                "4"
                        )
                );

                Log.v(TAG, "Inmobi_Native bind view: " + view + "   inMobiNative:" + inMobiNative);
                InMobiNative.bind(view, inMobiNative);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These run whether or not the bind above happened, and the listener gets the block id
        // from the passed bean rather than mOurBlockId.
        statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
        if(mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onAdShow(activity, nativeAdBean.ourBlockId, "InmobiNative"); //广告已经展示
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG, "getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG, "Inmobi_Native click view: " + view + "   inMobiNative:" + inMobiNative);
        // Without a created ad object the click does nothing: no report, no listener call, no
        // navigation.
        if(inMobiNative != null) {
            //广告点击，上报
            AnalysisBuilder.getInstance().postEvent(
                    mContext,
                    InterstitalAggregationSDK.getInstance().generateReportInfoBean(
                            mOurBlockId,
                            "46",
                            "6.1.1",
                            "Inmobi",
                            "4"
                    )
            );

            // The click is recorded with the SDK first, then the listener is told, then the
            // landing page opens, in that order.
            inMobiNative.reportAdClick(null);

            if(mInterstitialNordeZoEventListener != null){
                mInterstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId); //广告已经被点击
            }

            try {
                // Opens clickUrl with ACTION_VIEW from the activity stored by the first preload; a
                // missing handler or bad URL is caught and logged.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdBean.clickUrl)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void unbindView(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG, "Inmobi_Native unbindView view: " + view + " inMobiNative:" + inMobiNative);
        // Unbinding needs both a view and a created ad object; the bean argument is not used.
        if(view != null && inMobiNative != null) {
            try {
                InMobiNative.unbind(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
