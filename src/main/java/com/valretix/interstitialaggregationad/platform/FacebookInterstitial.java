/*
 * Wraps the Facebook Audience Network interstitial behind the BasePlatform contract. preload
 * creates one InterstitialAd on the UI thread and attaches a listener that posts report events and
 * forwards callbacks to the aggregator's listener. It then starts a load, and show displays the ad
 * only when the SDK says it is loaded. A single statusCode, written by preload and by the SDK
 * callbacks, is what getStatusCode returns, so show can only do something after a preload has run.
 * Every report carries the current mOurBlockId, which preload and show overwrite whenever they
 * receive a non-empty one.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

public class FacebookInterstitial extends BasePlatform {
	/**
	 * Looked up by reflection in preload, so preload returns without doing anything when this SDK
	 * class cannot be loaded.
	 */
	public static final String CLASS_NAME = "com.facebook.ads.InterstitialAd";
	private static final String TAG = "ValretixAds_FacebookInterstitial";

	/**
	 * Application context taken from the first preload's activity and reused to build the ad;
	 * later activities never replace it.
	 */
	private Context mContext;

	/**
	 * One status for the whole wrapper: LOADING on each load request, READY after onAdLoaded,
	 * FAILED on onError, FINISHED once displayed or when closed with no loaded ad left.
	 */
	private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT;
	private InterstitialAd mInterstitialAd = null;
	private String mOurBlockId = ""; // 自家广告位
	private Activity mActivity; // the activity of the latest preload, passed by the callbacks

	@Override
	public void preload(final Activity activity, String appKey, final String blockId, String appSecret, String ourBlockId,
						final InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
		try {
			// Class.forName throws rather than returning null when the class is missing, so the
			// catch branch is the one that skips preloading.
			Class interstitialAdClass = Class.forName(CLASS_NAME);
			if (interstitialAdClass == null)
				return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		if (null == mContext) {
			mContext = activity.getApplicationContext();
		}
		
		// An empty ourBlockId keeps the previous value, so a preload without one still reports
		// under the last known slot id.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}
		mActivity = activity;
		Log.i(TAG, "Facebook preload: " + activity + " " + blockId + " " + ourBlockId);

		//---report---eventType：03
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("03")
				.setDspId("Facebook").setDspVersion("4.13.2").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		// Posted before the UI-thread work, so event 03 is sent on every preload call, even when a
		// loaded ad means no new request follows.
		ReportHelper.getInstance().postReport(reportBuilder);

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The first preload creates the ad with its blockId and listener. Later preloads
				// reuse that ad, so their blockId and listener are ignored.
				if (mInterstitialAd == null) {
					mInterstitialAd = new InterstitialAd(mContext, blockId);
					mInterstitialAd.setAdListener(new InterstitialAdListener() {

						@Override
						public void onInterstitialDisplayed(Ad ad) {
							// 广告的弹窗弹出时触发
							Log.d(TAG, "onInterstitialDisplayed: " + ad);

							// Status moves to FINISHED as soon as the ad is displayed, so
							// getStatusCode stops returning READY for the ad being shown.
							statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;

							// ---report---
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("05").setDspId("Facebook").setDspVersion("4.13.2")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							if (interstitialNordeZoEventListener != null)
								interstitialNordeZoEventListener.onAdShow(mActivity, mOurBlockId, "Facebook");
						}

						@Override
						public void onInterstitialDismissed(Ad ad) {
							// 广告的弹窗在消失时触发
							Log.d(TAG, "onInterstitialDismissed: " + ad);

							// ---report---
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("07").setDspId("Facebook").setDspVersion("4.13.2")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							// The SDK is asked again on close: if it still reports a loaded ad the
							// status goes back to READY, otherwise FINISHED, and show does nothing
							// until a later load succeeds.
							if (mInterstitialAd.isAdLoaded()) {
								// 仍有已加载的广告，状态置为广告加载完毕
								statusCode = NordeZoConfiguration.STATUS_CODE_READY;
							} else {
								statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
							}
							if (interstitialNordeZoEventListener != null)
								interstitialNordeZoEventListener.onAdClose(mActivity, mOurBlockId);
						}

						@Override
						public void onError(Ad ad, AdError adError) {
							Log.d(TAG, "onError: " + ad.getPlacementId() + " " + adError.getErrorMessage());

							// Any SDK error sets FAILED; the next preload sends loadAd again
							// whenever isAdLoaded is false.
							statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;

							if (interstitialNordeZoEventListener != null)
								interstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
						}

						@Override
						public void onAdLoaded(Ad ad) {
							Log.d(TAG, "onAdLoaded: " + ad);
							statusCode = NordeZoConfiguration.STATUS_CODE_READY;

							// ---report---
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("04").setDspId("Facebook").setDspVersion("4.13.2")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							if (interstitialNordeZoEventListener != null)
								interstitialNordeZoEventListener.onCacheReady(mActivity, mOurBlockId);
						}

						@Override
						public void onAdClicked(Ad ad) {
							Log.d(TAG, "onAdClicked: " + ad);

							// ---report---
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("06").setDspId("Facebook").setDspVersion("4.13.2")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							if (interstitialNordeZoEventListener != null)
								interstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId);
						}
					});
					// Status is set before loadAd so getStatusCode sees LOADING while the request
					// is in flight, not the previous value.
					statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
					mInterstitialAd.loadAd();
				} else {
					// A loaded but unshown ad is kept; only when the SDK has no loaded ad is a new
					// request sent, so repeated preloads never throw away a ready ad.
					if (!mInterstitialAd.isAdLoaded()) {
						statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
						mInterstitialAd.loadAd();
					}
				}
			}
		});

	}

	@Override
	public void show(final Activity activity, String blockId, String ourBlockId) {
		Log.i(TAG, "Facebook show: " + activity + " " + blockId + " " + ourBlockId);
		// Lets show set the slot id used by the 14 report and by the display and click callbacks
		// that follow.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mInterstitialAd != null) {
						// The SDK's own isAdLoaded is checked, not statusCode, so a show call
						// while loading or after a failure does nothing and posts no report.
						if (mInterstitialAd.isAdLoaded()) {
							ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
									.setSspType(2)
									.setAdType(2)
									.setEventType("14").setDspId("Facebook").setDspVersion("4.13.2")
									.setBlockId(mOurBlockId).setSdkVersion(NordeZoConfiguration.sdk_version);
							ReportHelper.getInstance().postReport(reportBuilder);

							mInterstitialAd.show();
						}
					}

				} catch (Exception e) {
					// Exceptions from the SDK during show are only printed; the caller gets no
					// callback for them.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public int getStatusCode(String ourBlockId) {

		// ourBlockId is used only for the log line; every slot id gets the same shared status.
		if (null != ourBlockId)
			Log.i(TAG, "Facebook getStatusCode: " + ourBlockId + " "
					+ statusCode);

		return statusCode;
	}
}
