/*
 * Adapts an interstitial ad SDK to BasePlatform. preload keeps the non-empty arguments of each
 * call, then on the UI thread initializes the SDK only while the shared
 * NordeZoConfiguration.mobvistaStatus flag is false, posts a report and preloads through one
 * MVInterstitialHandler. The listener attached when that handler is created drives statusCode and
 * forwards load, show, click and close events to the stored event listener, reporting every event
 * except failures. show displays only when statusCode is READY, and getStatusCode returns that
 * field as the last callback left it.
 */
package com.valretix.interstitialaggregationad.platform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.ReportHelper;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.InterstitialListener;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * TAG is 32 characters, longer than the 23-character tag limit that Android lint checks, so that
 * check is suppressed.
 */
@SuppressLint("LongLogTag")
public class MobvistaInterstitial extends BasePlatform {
	public static final String CLASS_NAME = "com.mobvista.msdk.out.MVInterstitialHandler";

	private static final String TAG = "ValretixAds_MobvistaInterstitial";

	private Context mContext;
	private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
	private String mAppkey;
	private String mAppSecret;

	private MVInterstitialHandler mMvInterstitialHandler;
	/**
	 * Written only inside UI-thread runnables and SDK callbacks, but read by getStatusCode from
	 * whatever thread calls it.
	 */
	private int statusCode =NordeZoConfiguration.STATUS_CODE_INIT;

	private String mBlockId="";
	/**
	 * Stays empty until a non-empty ourBlockId arrives; every report and listener call sends it.
	 */
	private String mOurBlockId = "";

	@Override
	public void preload(final Activity activity, final String appKey, final String blockId, final String appSecret, String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {

		Log.i(TAG, "Mobvista preload: " + appKey + " " + blockId + " " + ourBlockId);

		// A null listener does not clear one stored by an earlier call.
		if (interstitialNordeZoEventListener != null) {
			mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
		}

		// Only the first call's activity supplies the context; later calls keep it.
		if (mContext == null) {
			mContext = activity.getApplicationContext();
		}

		if (!TextUtils.isEmpty(appKey)) {
			mAppkey = appKey;
		}

		if (!TextUtils.isEmpty(appSecret)) {
			mAppSecret = appSecret;
		}

		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		// With an empty blockId no SDK work happens: the failure is reported at once with the
		// current mOurBlockId, and statusCode is left unchanged.
		if (!TextUtils.isEmpty(blockId)) {
			mBlockId = blockId;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Runnables run one at a time on the UI thread, so the check and set of the
					// shared flag cannot interleave between two queued preloads.
					if(!NordeZoConfiguration.mobvistaStatus) {
						Log.i(TAG, "Mobvista init: " + appKey);
						NordeZoConfiguration.mobvistaStatus = true;
						MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
						// Built from this call's appSecret and appKey parameters, not from the
						// stored fields.
						Map<String, String> map = sdk.getMVConfigurationMap(appSecret, appKey);
						sdk.init(map, mContext);

					}

					ReportHelper.Builder builder = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("03")
							.setDspId("Mobvista")
							.setDspVersion("8.1.42")
							.setBlockId(mOurBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder);

					// Once the handler exists, later calls only preload again: the unit id and
					// listener from creation stay, so a new blockId changes mBlockId but not the
					// unit requested, and callbacks still pass the first call's activity.
					if (mMvInterstitialHandler != null) {
						statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
						mMvInterstitialHandler.preload();
					} else {
						Map<String, Object> properties = new HashMap<>();
						properties.put("unit_id", mBlockId);
						mMvInterstitialHandler = new MVInterstitialHandler(activity, properties);
						mMvInterstitialHandler.setInterstitialListener(new InterstitialListener() {

                            @Override
                            public void onInterstitialLoadSuccess() {
                                Log.d(TAG, "onInterstitialLoadSuccess");


								// READY is the only state in which show will display the ad.
								statusCode = NordeZoConfiguration.STATUS_CODE_READY;
								ReportHelper.Builder builder = (new ReportHelper.Builder())
										.setSspType(2)
										.setAdType(2)
										.setEventType("04")
										.setDspId("Mobvista")
										.setDspVersion("8.1.42")
										.setBlockId(mOurBlockId)
										.setSdkVersion(NordeZoConfiguration.sdk_version);
								ReportHelper.getInstance().postReport(builder);

								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onCacheReady(activity,mOurBlockId);
								}
                            }


                            @Override
                            public void onInterstitialLoadFail(String message) {
                                Log.d(TAG, "onInterstitialLoadFail: " + message);


								// Status 4 marks a load or show failure. onAdFailed receives the
								// block id, not the SDK message.
								statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
								}
                            }


                            @Override
                            public void onInterstitialShowSuccess() {
                                Log.d(TAG, "onInterstitialShowSuccess");


								// After a show, show refuses to run again until another preload's
								// load success sets READY.
								statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;

								ReportHelper.Builder builder = (new ReportHelper.Builder())
										.setSspType(2)
										.setAdType(2)
										.setEventType("05")
										.setDspId("Mobvista")
										.setDspVersion("8.1.42")
										.setBlockId(mOurBlockId)
										.setSdkVersion(NordeZoConfiguration.sdk_version);
								ReportHelper.getInstance().postReport(builder);

								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onAdShow(activity, mOurBlockId, "Mobvista");
								}

                            }

                            @Override
                            public void onInterstitialShowFail(String message) {
                                Log.d(TAG, "onInterstitialShowFail: " +message);



								// A show failure sets the same FAILED state as a load failure, so
								// show stays blocked until the next successful load.
								statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);

								}
                            }

                            @Override
                            public void onInterstitialClosed() {
                                Log.d(TAG, "onInterstitialClosed");



								// Close and click leave statusCode unchanged, so it stays FINISHED
								// from the show.
								ReportHelper.Builder builder = (new ReportHelper.Builder())
										.setSspType(2)
										.setAdType(2)
										.setEventType("07")
										.setDspId("Mobvista")
										.setDspVersion("8.1.42")
										.setBlockId(mOurBlockId)
										.setSdkVersion(NordeZoConfiguration.sdk_version);
								ReportHelper.getInstance().postReport(builder);

								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onAdClose(activity, mOurBlockId);
								}
                            }

                            @Override
                            public void onInterstitialAdClick() {
                                Log.d(TAG, "onInterstitialAdClick");

								ReportHelper.Builder builder = (new ReportHelper.Builder())
										.setSspType(2)
										.setAdType(2)
										.setEventType("06")
										.setDspId("Mobvista")
										.setDspVersion("8.1.42")
										.setBlockId(mOurBlockId)
										.setSdkVersion(NordeZoConfiguration.sdk_version);
								ReportHelper.getInstance().postReport(builder);

								if (mInterstitialNordeZoEventListener != null) {
									mInterstitialNordeZoEventListener.onAdClick(activity, mOurBlockId);
								}

							}

						});

						// Set before preload() so a load callback that fires during that call is
						// not overwritten by LOADING.
						statusCode = NordeZoConfiguration.STATUS_CODE_LOADING;
						mMvInterstitialHandler.preload();
					}
				}
			});

		}
		else {
			if (mInterstitialNordeZoEventListener != null) {
				mInterstitialNordeZoEventListener.onAdFailed(activity, mOurBlockId);
			}
		}
	}

	@Override
	public void show(Activity activity, String blockId, String ourBlockId) {
		Log.i(TAG, "Mobvista show: " + ourBlockId);

		// An empty ourBlockId keeps the previous one for this show's reports.
		if (!TextUtils.isEmpty(ourBlockId)) {
			mOurBlockId = ourBlockId;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Checked on the UI thread, where statusCode is written, so it sees the latest
				// callback state; when not READY, nothing is reported and no callback fires.
				if (mMvInterstitialHandler != null && (statusCode == NordeZoConfiguration.STATUS_CODE_READY)) {
					ReportHelper.Builder builder = (new ReportHelper.Builder())
							.setSspType(2)
							.setAdType(2)
							.setEventType("14")
							.setDspId("Mobvista")
							.setDspVersion("8.1.42")
							.setBlockId(mOurBlockId)
							.setSdkVersion(NordeZoConfiguration.sdk_version);
					ReportHelper.getInstance().postReport(builder);

					mMvInterstitialHandler.show();

				}
			}
		});
	}


	@Override
	public int getStatusCode(String ourBlockId) {
		// ourBlockId is only logged; a single status is shared by every block id.
		Log.i(TAG, "Mobvista getStatusCode: " + ourBlockId + "   " + statusCode);

		return statusCode;
	}
}
