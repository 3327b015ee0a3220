/*
 * Drives the Tencent GDT interstitial through reflection: the first preload builds one
 * InterstitialAD from the activity, app key and block id, hands it a GDTListener and calls loadAD.
 * Later preloads only call loadAD again on that same instance when the status is not READY.
 * GDTListener writes the public statusCode from the SDK callbacks, and show displays the ad only
 * when that field reads READY. Every SDK call runs on the main thread, through runOnUiThread or a
 * shared main-looper Handler.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GDTInterstitial extends BasePlatform {
	public static final String CLASS_NAME = "com.qq.e.ads.interstitial.InterstitialAD";
	private static final String TAG = "ValretixAds_GDTInterstitial";

	/**
	 * Public because GDTListener sets it from the SDK callbacks; it is the only readiness signal
	 * that show and getStatusCode use.
	 */
	public int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;

	private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
	/**
	 * Static, so every instance posts to the same main-thread queue.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	private Context mContext;

	private Class<?> mInterstitialAD = null;
	private Class<?> interstitialADListener = null;
	private Object gdtBuildInstance;
	private GDTListener gdtListener = null;

	private String mOurBlockId = ""; // 自家广告位

	@Override
	public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, final String ourBlockId,
						final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {

		Log.i(TAG, "GDT preload： " + appKey + " " + blockId + " " + ourBlockId);

		Class interstitialAD;
		try {
			interstitialAD = Class.forName(CLASS_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (null == interstitialAD) {
			return;
		}

		// A null listener keeps the earlier one; only the value stored when the GDTListener is
		// first built is handed to it.
		if (null != interstitialNordeZoEventListener) {
			mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
		}

		if (null == mContext) {
			mContext = activity.getApplicationContext();
		}

		// ourBlockId is recorded before the blockId check so the error log below names the latest
		// slot id.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		// Without a GDT block id no request is made, no report is sent and the status is left as
		// it was.
		if (TextUtils.isEmpty(blockId)) {
			Log.e(TAG, "GDT blockId error: " + mOurBlockId);
			return;
		}

		// ---report---eventType：03
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("03")
				.setDspId("GDT").setDspVersion("4.9.542").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(reportBuilder);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (gdtBuildInstance != null) {
						// This already runs on the main thread; posting again defers the reload to
						// a later message on the same queue.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// A READY ad is kept until shown; any other status, including
									// FAILED or FINISHED, triggers a fresh loadAD on the existing
									// instance.
									if (statusCode != NordeZoConfiguration.STATUS_CODE_READY) {
										statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;

										Method loadAdMethod = mInterstitialAD.getDeclaredMethod("loadAD");
										loadAdMethod.invoke(gdtBuildInstance);
									}
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								}
							}
						});
					} else {
						// The SDK object is built once and then reused, so appKey and blockId from
						// later preloads are never applied to it.
						mInterstitialAD = Class.forName(CLASS_NAME);

						Constructor<?> constructor = mInterstitialAD.getConstructor(
								new Class<?>[]{Activity.class, String.class, String.class});

						gdtBuildInstance = constructor.newInstance(activity, appKey, blockId);

						interstitialADListener = Class.forName("com.qq.e.ads.interstitial.InterstitialADListener");

						// Created once, capturing this call's activity, ourBlockId and listener,
						// which it keeps for every later load on this instance.
						if (null == gdtListener) {
							gdtListener = new GDTListener(activity, ourBlockId,
									mInterstitialNordeZoEventListener, GDTInterstitial.this);
						}

						Method setADListener = mInterstitialAD.getDeclaredMethod("setADListener",
								interstitialADListener);
						setADListener.invoke(gdtBuildInstance, gdtListener);
						statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;

						// 根据传入的blockId请求广告
						Method loadAdMethod = mInterstitialAD.getDeclaredMethod("loadAD");
						loadAdMethod.invoke(gdtBuildInstance);
					}
				} catch (Exception e) {
					// A failure while building or wiring the ad marks the status FAILED; if it
					// came after construction, gdtBuildInstance is already set, so the next
					// preload takes the reload branch.
					statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void show(final Activity activity, String blockId, String ourBlockId) {
		Log.i(TAG, "GDT show: " + blockId + " " + ourBlockId);

		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (gdtBuildInstance != null) {
						// statusCode, not the SDK, decides readiness here; it becomes READY only
						// through GDTListener.onADReceive.
						if (statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("14").setDspId("GDT").setDspVersion("4.9.542")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							// The ad is shown on the activity passed to this call, not the one
							// used to build it.
							Method showMethod = mInterstitialAD.getDeclaredMethod("show", Activity.class);
							showMethod.invoke(gdtBuildInstance, activity);
						}
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getStatusCode(String ourBlockId) {
		// The ourBlockId argument is ignored; one status covers every slot.
		Log.i(TAG, "GDT getStatusCode: " + statusCode);
		return statusCode;
	}
}
