/*
 * Receives the Adview SDK's interstitial callbacks for one AdviewInterstitial. It writes that
 * object's public statusCode, posts a ReportHelper event per stage and forwards each stage to the
 * aggregation listener. The block ID is read from the interstitial at callback time, while the
 * activity is the one given at construction. Callbacks with no effect here only log.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talvetro.ad.business.network.ReportHelper;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdviewListener implements OnAdViewListener {

    private static final String TAG = "ValretixAds_AdviewListener";
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;
    private AdviewInterstitial mAdviewInterstitial;
    /**
     * Fixed at construction and sent with every forwarded callback; AdviewInterstitial builds this
     * listener once, so later preload activities are not used.
     */
    private Activity mActivity;

    public AdviewListener(Activity activity, InterstitialNordeZoEventListener interstitialNordeZoEventListener, AdviewInterstitial adviewInterstitial) {
        mActivity = activity;
        mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        mAdviewInterstitial = adviewInterstitial;
    }

    @Override
    public void onAdClicked(View adView) {
        Log.v(TAG, "onAdClicked");
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("06").setDspId("Adview").setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);

        if (mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onAdClick(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdClosedAd(View adView) {
        Log.v(TAG, "onAdClosedAd: " + adView);
        // Removes the closed ad view through the SDK view's public removeView(View), found by
        // reflection; after any of the three caught reflection exceptions, the close is still
        // reported and forwarded.
        try {
            if (mAdviewInterstitial.adInstlBIDView != null && mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                Method removeView = mAdviewInterstitial.adInstlBIDView.getMethod("removeView",View.class);
                removeView.invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, adView);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("07").setDspId("Adview").setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);

        if (mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onAdClose(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdClosedByUser() {
        Log.v(TAG, "onAdClosedByUser");
    }

    @Override
    public void onAdDisplayed(View adView) {
        Log.v(TAG,"onAdDisplayed: " + adView);
        // Finished rather than initial, so a following preload builds a new view instead of
        // treating the shown ad as ready.
        mAdviewInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FINISHED;
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("05").setDspId("Adview").setDspVersion("3.4.2").setBlockId(mAdviewInterstitial.getOurBlockId()).setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);

        if (mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onAdShow(mActivity, mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    @Override
    public void onAdNotifyCustomCallback(ViewGroup adContainer, int shakeType,
                                         int optionalType) {
        Log.v(TAG,"onAdNotifyCustomCallback");
    }

    @Override
    public void onAdRecieveFailed(View adView, String message) {
        Log.v(TAG,"onAdRecieveFailed: " + adView+"   " + message);
        // The aggregation listener hears of the failure before statusCode becomes failed, so a
        // status read inside onAdFailed still returns the earlier value, such as loading.
        if (mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onAdFailed(mActivity, mAdviewInterstitial.getOurBlockId());
        }
        mAdviewInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
    }

    @Override
    public void onAdRecieved(View adView) {
        Log.v(TAG, "onAdRecieved: " + adView);
        // Ready makes AdviewInterstitial.preload skip building a new view until the ad is
        // displayed or a load fails.
        mAdviewInterstitial.statusCode = NordeZoConfiguration.STATUS_CODE_READY;

        // Unlike the other reports in this listener, this one carries no block ID.
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2).setAdType(2).setEventType("04").setDspId("Adview").setDspVersion("3.4.2").setSdkVersion(NordeZoConfiguration.sdk_version);
        ReportHelper.getInstance().postReport(builder);
        if (mInterstitialNordeZoEventListener != null){
            mInterstitialNordeZoEventListener.onCacheReady(mActivity, mAdviewInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onAdSpreadPrepareClosed() {
        Log.v(TAG,"onAdSpreadPrepareClosed");
    }

}
