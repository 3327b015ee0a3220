/*
 * Receives the GDT interstitial SDK callbacks for one GDTInterstitial, updating that wrapper's
 * statusCode, posting report events and forwarding to the aggregator's listener. The activity,
 * slot id and listener are fixed at construction, so every callback reports them even if the
 * wrapper's own mOurBlockId changes later.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.qq.e.ads.interstitial.InterstitialADListener;

public class GDTListener implements InterstitialADListener {
	private static final String TAG = "ValretixAds_GDTListener";

	private Activity mActivity;
	private Context mContext;

	private String mOurBlockId;
	private GDTInterstitial mGdtInterstitial;
	private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;

	public GDTListener(Activity activity, String ourBlockId,
                         InterstitialNordeZoEventListener interstitialNordeZoEventListener, GDTInterstitial gdtInterstitial) {
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mOurBlockId = ourBlockId;
		mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
		mGdtInterstitial = gdtInterstitial;
	}

	@Override
	public void onADReceive() {
		// READY is what lets GDTInterstitial.show display the ad and stops preload from requesting
		// another one.
		mGdtInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_READY;

		// ---report---
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("04")
				.setDspId("GDT").setDspVersion("4.9.542").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(reportBuilder);

		if (mInterstitialNordeZoEventListener != null)
			mInterstitialNordeZoEventListener.onCacheReady(mActivity, mOurBlockId);
	}

	@Override
	public void onNoAD(int errorCode) {
		// The error code is only logged; the aggregator listener is told of the failure without
		// it.
		Log.e(TAG, "GDT errorcode： " + errorCode);

		// FAILED makes the next GDTInterstitial.preload call loadAD again.
		mGdtInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
		if (mInterstitialNordeZoEventListener != null)
			mInterstitialNordeZoEventListener.onAdFailed(mActivity, mOurBlockId);
	}

	@Override
	public void onADOpened() {
		// FINISHED on open means show does nothing and the next preload requests a new ad; the 05
		// report is sent from onADExposure instead.
		mGdtInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
		if (mInterstitialNordeZoEventListener != null)
			mInterstitialNordeZoEventListener.onAdShow(mActivity, mOurBlockId, "GDT");
	}

	/**
	 * Only posts the 05 report; the aggregator's onAdShow comes from onADOpened.
	 */
	@Override
	public void onADExposure() {
		// ---report---
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("05")
				.setDspId("GDT").setDspVersion("4.9.542").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(reportBuilder);
	}

	@Override
	public void onADClicked() {
		// ---report---
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("06")
				.setDspId("GDT").setDspVersion("4.9.542").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(reportBuilder);

		if (mInterstitialNordeZoEventListener != null)
			mInterstitialNordeZoEventListener.onAdClick(mActivity, mOurBlockId);
	}

	@Override
	public void onADLeftApplication() {

	}

	/**
	 * Closing does not change statusCode, so whatever onADOpened set still decides what preload
	 * and show do next.
	 */
	@Override
	public void onADClosed() {
		// ---report---
		ReportHelper.Builder reportBuilder = new ReportHelper.Builder()
				.setSspType(2)
				.setAdType(2).setEventType("07")
				.setDspId("GDT").setDspVersion("4.9.542").setBlockId(mOurBlockId)
				.setSdkVersion(NordeZoConfiguration.sdk_version);
		ReportHelper.getInstance().postReport(reportBuilder);

		if (mInterstitialNordeZoEventListener != null)
			mInterstitialNordeZoEventListener.onAdClose(mActivity, mOurBlockId);
	}
}
