/*
 * Drives the Yumi interstitial SDK entirely through reflection, so this class refers to no SDK
 * types directly. preload checks that the SDK class can be loaded, stores the block id and
 * application context, then on the UI thread builds the SDK object, attaches a YumiListener as its
 * event listener and requests an ad, all at most once per instance. show calls showInterstitial on
 * that object whenever it exists and the activity is not finishing, without checking statusCode.
 * onDestory forwards to the SDK method of that name.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAd_YumiInterstitial";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";
    /**
     * Public, so other classes can read and write it; within this file only preload assigns it, to
     * loading before the request or failed on any reflection error.
     */
    public int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
    public String mOurBlockId = "";
    /**
     * The SDK interstitial object; null until the first UI-thread run of preload constructs it,
     * and every later preload skips loading while it is non-null.
     */
    private Object yumiInterstitialInstance;
    private Context mContext = null;

    private Class<?> yumiInterstitial = null;
    private Class<?> iYumiInterstititalListener = null;
    /**
     * Built once with this instance, the caller's listener and the first activity, then reused if
     * the SDK object is built again.
     */
    private YumiListener mYumiListener = null;

    @Override
    public void preload(final Activity activity, final String appKey, String blockId, String appSecret, String ourBlockId, final InterstitialNordeZoEventListener listener) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            // Class.forName throws rather than returning null when the SDK is missing, so this
            // catch ends preload before anything is stored.
            e.printStackTrace();
            return;
        }
        Log.i(TAG, "Yumi prelaod: " + appKey + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        // Only the first preload's activity supplies the context.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reporting, construction and the ad request all happen only on this first
                    // run; later preloads only log.
                    if (yumiInterstitialInstance == null) {
                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                .setSspType(2)
                                .setAdType(2)
                                .setEventType("03")
                                .setDspId("Yumi")
                                .setDspVersion("3.0.0.8")
                                .setSdkVersion(NordeZoConfiguration.sdk_version);
                        ReportHelper.getInstance().postReport(builder);
                        yumiInterstitial = Class.forName(CLASS_NAME);
                        // Looks up the public constructor taking an Activity, a String and a
                        // primitive boolean; it is called with the preload's activity, the appKey
                        // and true.
                        Constructor<?> cons = yumiInterstitial.getConstructor(Activity.class, String.class, Boolean.TYPE);
                        yumiInterstitialInstance = cons.newInstance(activity, appKey, true);
                        iYumiInterstititalListener = Class.forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");
                        if (mYumiListener == null) {
                            mYumiListener = new YumiListener(mContext, activity, listener, YumiInterstitial.this);
                        }
                        // getDeclaredMethod only finds methods declared on the SDK class itself,
                        // so a missing method throws NoSuchMethodException and lands in the catch
                        // below.
                        Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", iYumiInterstititalListener);
                        setInterstitialEventListener.invoke(yumiInterstitialInstance, mYumiListener);
                        statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
                        Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial");
                        requestYumiInterstitial.invoke(yumiInterstitialInstance);
                    } else {
                        Log.w(TAG, "auto mode just load once");
                    }
                } catch (Exception e) {
                    // Any reflection failure marks the platform failed; if it happens after
                    // yumiInterstitialInstance was assigned, later preloads take the else branch
                    // and do not rebuild or request again.
                    statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "Yumi show: " + ourBlockId + " " + yumiInterstitialInstance);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        try {
            if (!activity.isFinishing()) {
                // Unlike preload, this runs on the caller's thread and shows whenever the SDK
                // object exists, whatever statusCode says.
                if (yumiInterstitialInstance != null) {
                    ReportHelper.Builder builder = new ReportHelper.Builder()
                            .setSspType(2)
                            .setAdType(2)
                            .setEventType("14")
                            .setDspId("Yumi")
                            .setDspVersion("3.0.0.8")
                            .setBlockId(mOurBlockId)
                            .setSdkVersion(NordeZoConfiguration.sdk_version);
                    ReportHelper.getInstance().postReport(builder);
                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", Boolean.TYPE);
                    // Invoked with false as its single boolean argument.
                    showInterstitial.invoke(yumiInterstitialInstance, false);
                }
            } else {
                Log.e(TAG, "ERROR：activity has been destory!!!");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "Yumi getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * The last non-empty block id given to preload or show, or the empty initial value.
     */
    public String getOurBlockId() {
        return mOurBlockId;
    }

    public void onDestory() {
        // Does nothing before preload has built the SDK object; it does not clear the fields, so a
        // later preload still sees the old instance and only logs.
        if (yumiInterstitialInstance != null && yumiInterstitial != null) {
            try {
                Method onDestory = yumiInterstitial.getDeclaredMethod("onDestory");
                onDestory.invoke(yumiInterstitialInstance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
