/*
 * Adapts an interstitial ad SDK to the BasePlatform contract. preload checks its arguments and
 * posts a report, then on the UI thread initializes the SDK, creates one InterstitialAd and
 * requests an ad through a single MiAdlistener. That listener moves mStatusCode through load,
 * error, display, click and close, posting reports and forwarding each event to the listener
 * stored by preload. getStatusCode and show both rely on the ad's isReady flag, so show does
 * nothing until a preload has loaded an ad.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * Mi的聚合插屏
 */
public class MiInterstitial extends BasePlatform {
	/**
	 * preload looks this class up by reflection; if Class.forName throws, preload prints the stack
	 * trace and returns before any field is set.
	 */
	public static final String CLASS_NAME = "com.xiaomi.ad.adView.InterstitialAd";
	public static final String NAME = "Xiaomi";
	public static final String VERSION = "20170622";
	private static final String TAG = "ValretixAds_MiInterestitial";

	private Activity mActivity;
	private Context mContext;
	private InterstitialNordeZoEventListener mListener;
	/**
	 * Stays empty until preload or show sets it; every report and listener callback in this class
	 * sends it as the block id.
	 */
	private String mAppBlockId = "";


	/**
	 * Null until the first preload's UI-thread runnable runs; after that it is reused by every
	 * later preload and show.
	 */
	private InterstitialAd mInterstitialAd;
	private int mStatusCode;
	private MiAdlistener mMiAdlistener;

	/**
	 * A single instance is created along with the ad and read outer fields at callback time, so
	 * callbacks use whatever mActivity and mAppBlockId the latest preload or show stored.
	 */
	private class MiAdlistener implements AdListener{
		public void onAdLoaded() {
			Log.d(TAG, "onAdLoaded");

			// Status values used here: 1 after a request, 2 after a load, 3 after display, 4 after
			// an error.
			mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;

			// All reports here share ssp type 2, ad type 2, NAME and VERSION; only the event code
			// varies: "03" on preload, "04" on load, "05" on display, "06" on click, "07" on
			// close, "14" on show.
			ReportHelper.Builder builder = (new ReportHelper.Builder())
					.setSspType(2)
					.setAdType(2)
					.setEventType("04")
					.setDspId(NAME)
					.setDspVersion(VERSION)
					.setBlockId(mAppBlockId)
					.setSdkVersion(NordeZoConfiguration.sdk_version);
			ReportHelper.getInstance().postReport(builder);


			// preload stores pListener without a null check, so every callback guards it.
			if (mListener != null) {
				mListener.onCacheReady(mActivity, mAppBlockId);
			}
		}

		public void onViewCreated(View pView) {
			Log.d(TAG, "onViewCreated");
		}

		public void onAdError(AdError pAdError) {
			// A null error is passed to the log and to onAdFailed as an empty string.
			Log.d(TAG, "onAdError-->" + (pAdError == null ? "" : pAdError.name()));
			mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;

			if (mListener != null) {
				mListener.onAdFailed(mActivity, pAdError == null ? "" : pAdError.name());
			}
		}

		public void onAdEvent(AdEvent pAdEvent) {
			Log.d(TAG, "AdEvent-->" + pAdEvent.name());
			// Only types 0, 1 and 2 change state or notify; any other type is logged and ignored.
			switch (pAdEvent.mType) {
				case 0: // displayed

					mStatusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
					ReportHelper.Builder builder1 = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("05")
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mAppBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder1);

					if (mListener != null) {
						mListener.onAdShow(mActivity, mAppBlockId, NAME);
					}

					break;
				case 1: // clicked

					ReportHelper.Builder builder2 = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("06")
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mAppBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder2);

					if (mListener != null) {
						mListener.onAdClick(mActivity, mAppBlockId);
					}

					break;
				case 2: // closed

					ReportHelper.Builder builder = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("07")
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mAppBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder);

					if (mListener != null) {
						mListener.onAdClose(mActivity, mAppBlockId);
					}

					break;
				default:
					break;
			}
		}
	}


	@Override
	public int getStatusCode(String ourBlockId) {
		// A ready ad reports READY regardless of mStatusCode; otherwise the last value set by
		// preload or the listener is returned, which is 0 before any preload.
		return mInterstitialAd != null && mInterstitialAd.isReady()
               ? NordeZoConfiguration.STATUS_CODE_READY : mStatusCode;
	}

	@Override
	public void preload(final Activity pActivity, final String pAppKey, final String pBlockId, String appSecret, String pAppBlockId, InterstitialNordeZoEventListener pListener) {
		try {
			Class<?> miad = Class.forName(CLASS_NAME);
			if (miad == null) {
				Log.e(TAG, "MiInterestitial is not exist!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Any empty or null argument returns before fields are assigned, so the previous call's
		// listener, activity and block id stay in effect.
		if (pActivity == null) {
			Log.e(TAG, "pActivity must not be null!");
			return;
		}
		if (TextUtils.isEmpty(pAppKey)) {
			Log.e(TAG, "appKey must not be null!");
			return;
		}
		if (TextUtils.isEmpty(pBlockId)) {
			Log.e(TAG, "blockId must not be null");
			return;
		}
		if (TextUtils.isEmpty(pAppBlockId)) {
			Log.e(TAG, "AppBlockId must not be null");
			return;
		}

		mListener = pListener;
		// The application context is used for SDK setup and ad construction; the activity is kept
		// for UI-thread posting and listener callbacks.
		mContext = pActivity.getApplicationContext();
		mActivity = pActivity;
		mAppBlockId = pAppBlockId;

		ReportHelper.Builder builder = (new ReportHelper.Builder())
				.setSspType(2)
				.setAdType(2)
				.setEventType("03")
				.setDspId(NAME)
				.setDspVersion(VERSION)
				.setBlockId(mAppBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(builder);

		// Three cases: no ad yet creates one; an existing ad that is not ready requests again; a
		// ready ad requests nothing, although the "03" report is still posted and the fields
		// updated.
		if (mInterstitialAd == null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdSdk.initialize(mContext, pAppKey);
					AdSdk.setDebugOn();
					mInterstitialAd = new InterstitialAd(mContext, mActivity);

					mMiAdlistener = new MiAdlistener();

					mInterstitialAd.requestAd(pBlockId, mMiAdlistener);

					// These writes happen on the UI thread, so getStatusCode called right after
					// preload can still return the earlier value until the runnable runs.
					mStatusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
				}
			});

		} else if (!mInterstitialAd.isReady()) {
			// NOTE 如果已经初始化过，就预加载下一次的
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Uses this call's pBlockId with the existing ad and listener, so later
					// preloads can request a different block.
					mInterstitialAd.requestAd(pBlockId, mMiAdlistener);
					mStatusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
				}
			});
		}
	}

	@Override
	public void show(Activity act, String blockId, String pAppBlockId) {
		Log.i(TAG, "MiInterstitial show: " + act + " " + pAppBlockId);

		// Assigned before the readiness check, so even a show that does nothing changes the block
		// id used by later callbacks.
		mAppBlockId = pAppBlockId;

		// Event "14" is posted and the ad shown only when it is ready; otherwise the call does
		// nothing.
		if (mInterstitialAd != null && mInterstitialAd.isReady()) {
			// The readiness check runs on the caller's thread; the report and showAd then run on
			// act's UI thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ReportHelper.Builder builder = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("14")
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mAppBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder);
					mInterstitialAd.showAd();
				}
			});
		}
	}
}
