/*
 * Loads one native ad through the NativeAD library and copies the first returned item into a
 * NativeAdBean. It downloads that bean's assets through NativeDownloadManager and puts the bean in
 * NativeCacheManager once the download succeeds. statusCode is shared by all of this: preload sets
 * it to loading, the load and download callbacks set ready or failed, show sets finished, and
 * getStatusCode only returns it. show reports an exposure on the most recently loaded data ref and
 * files it under its title plus description. click finds that ref again by the same key from a
 * bean, so a click does nothing unless show ran first for an ad with matching text.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.AnalysisBuilder;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.HashMap;
import java.util.List;

/**
 * 广点通原生广告
 */
public class GDTNative extends BaseNativePlatform {

    private static final String TAG = "ValretixAds_GDTNative";
    private Activity mActivity;
    private Context mContext;
    private NativeAD nativeAD; //原生广告类
    /**
     * Latest ad from onADLoaded; each load replaces it, and show always uses this one rather than
     * anything looked up from the bean it is given.
     */
    private NativeADDataRef nativeADDataRef;  //原生广告实体数据
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    /**
     * Last non-empty ourBlockId from preload, used for report events, the download call and click
     * callbacks.
     */
    private String mOurBlockId = "";
    /**
     * Refs that show has exposed, keyed by title concatenated with description; two ads with the
     * same title and description share one entry and the later one wins.
     */
    private HashMap<String ,NativeADDataRef> mShownAdDataRefs = new HashMap<>();

    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        // 当未集成SDK时， 不做preload操作
        try {
            // Class.forName throws when the NativeAD class is not on the classpath, so the catch
            // below makes preload return without loading or reporting anything.
            Class cls = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Log.v(TAG,"GDT_Native preload: " + appKey + " " + blockId + " " + ourBlockId);
        // A null listener keeps the one set by an earlier call.
        if (null != interstitialNordeZoEventListener) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }
        // Context and activity are taken only on the first call; mActivity is what click later
        // passes to onAdClick.
        if (null == mContext) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,"43","4.9.542","GDT","4"));
        // Later calls reuse the existing NativeAD and its listener; loadAD(1) asks for a single
        // ad.
        if (null != nativeAD) {
            statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        } else {
            // This listener is built only once, so its callbacks keep the activity and ourBlockId
            // of the first preload call, while the download below uses mOurBlockId from the latest
            // one.
            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    Log.v(TAG,"onADLoaded: " + list.size());
                    // Only the first entry is used; an empty list counts as a failure.
                    if (list.size() > 0) {
                        nativeADDataRef = list.get(0);
                        NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = "GDT";
                        nativeAdBean.ourBlockId = ourBlockId;
                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();
                        nativeAdBean.title = nativeADDataRef.getTitle();
                        nativeAdBean.desc = nativeADDataRef.getDesc();
                        // clickUrl and adId stay empty because clicks go through the stored data
                        // ref in click instead.
                        nativeAdBean.clickUrl = "";
                        nativeAdBean.adId = "";
                        NativeDownloadManager.getInstance().download(mContext, mOurBlockId, nativeAdBean, new InterstitalDownloadListener() {
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeAdBean) {
                                Log.v(TAG,"onDownloadSucceeded: "+mOurBlockId);
                                // Ready is only reached here, so getStatusCode keeps reporting
                                // loading while the assets download.
                                statusCode = NordeZoConfiguration.STATUS_CODE_READY;
                                AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,"44","4.9.542","GDT","4"));
                                // The bean is cached before onCacheReady so the listener can
                                // already read it from NativeCacheManager.
                                NativeCacheManager.getInstance().putNativeBean(nativeAdBean);
                                if (null != mInterstitialNordeZoEventListener) {
                                    mInterstitialNordeZoEventListener.onCacheReady(activity, ourBlockId);
                                }
                            }

                            @Override
                            public void onDownloadFailed(NativeAdBean nativeAdBean) {
                                Log.v(TAG,"onDownloadFailed");
                                statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                                if (null != mInterstitialNordeZoEventListener) {
                                    mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
                                }
                            }
                        });
                    } else {
                        statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                        if (null != mInterstitialNordeZoEventListener) {
                            mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }
                }

                @Override
                public void onNoAD(int errorCode) {
                    Log.v(TAG,"onNoAD: " + errorCode);
                    statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                    if (null != mInterstitialNordeZoEventListener) {
                        mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
                    }
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    Log.v(TAG,"onADError: " + errorCode);
                    statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                    if (null != mInterstitialNordeZoEventListener) {
                        mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
                    }
                }
            });

            statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
            nativeAD.loadAD(1);
        }
    }


    @Override
    public void show(Activity activity, String blockId, NativeAdBean nativeAdBean, View view) {
        Log.v(TAG,"show: " + view);
        // The exposure is only reported when both a view and a loaded ref exist; the status
        // change, report event and onAdShow below happen either way. nativeAdBean must be non-null
        // because its ourBlockId is read.
        if (null != view && null != nativeADDataRef) {
            nativeADDataRef.onExposured(view);
            // For a title of "A" and a description of "B" the key is "AB"; a null part becomes the
            // text "null" in the key.
            mShownAdDataRefs.put(nativeADDataRef.getTitle() + nativeADDataRef.getDesc(), nativeADDataRef);
        }
        statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
        AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,"45","4.9.542","GDT","4"));
        if (null != mInterstitialNordeZoEventListener) {
            mInterstitialNordeZoEventListener.onAdShow(activity, nativeAdBean.ourBlockId, "GDT_Native");
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.v(TAG,"getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public void click(View view, NativeAdBean nativeAdBean) {
        Log.v(TAG,"click: " + view);
        // Looks up the ref by the bean's title plus description, the same key show used; with no
        // matching entry the click is neither forwarded to the ref nor reported. nativeAdBean must
        // be non-null whenever view is.
        if (null != view && mShownAdDataRefs != null) {
            NativeADDataRef shownAdDataRef = mShownAdDataRefs.get(nativeAdBean.title + nativeAdBean.desc);
            if (null != shownAdDataRef) {
                shownAdDataRef.onClicked(view);
                AnalysisBuilder.getInstance().postEvent(mContext,InterstitalAggregationSDK.getInstance().generateReportInfoBean(mOurBlockId,"46","4.9.542","GDT","4"));
                if (null != mInterstitialNordeZoEventListener) {
                    // Uses the activity and block id kept by preload, not anything from the
                    // clicked bean.
                    mInterstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId);
                }
            }
        }
    }

    @Override
    public void unbindView(View view, NativeAdBean nativeAdBean) {

    }


}
