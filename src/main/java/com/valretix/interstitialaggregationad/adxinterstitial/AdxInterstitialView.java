/*
 * Decodes the ADX picture file found under the ADX picture root path by the file name taken from
 * the ad's image URL, and builds the overlay only when the activity and the decoded bitmap both
 * exist. Otherwise it reports a failure to InterstitalAggregationSDK and builds nothing. On
 * success it reports a present once the overlay is in place. The instance is the click listener of
 * its own two image views, so every later event arrives through onClick.
 */
package com.valretix.interstitialaggregationad.adxinterstitial;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvetro.ad.business.JumpHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.DensityUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.ResourceUtil;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.utility.AdUtil;

/**
 * ADX 图片插屏: the constructor lays the downloaded picture full-screen over the activity, with a
 * close button. Show, click and close go back to InterstitalAggregationSDK; a click also jumps.
 */
public class AdxInterstitialView implements View.OnClickListener {

    private static final String TAG = "ValretixAds_AdxInterstitialView";

    private final Activity mActivity;
    /**
     * Used only when the picture is tapped, as the ad passed to JumpHelper.
     */
    private final AdInfo mAdInfo;
    private final String mBlockId;
    /**
     * These three view fields stay null on the failure path; no click listener is set then, so
     * onClick cannot run.
     */
    private FrameLayout mLayout;
    private ImageView mImageView;
    private ImageView mCloseView;

    public AdxInterstitialView(Activity pActivity, AdInfo pAdInfo, String pBlockId) {
        mActivity = pActivity;
        mAdInfo = pAdInfo;
        mBlockId = pBlockId;
        // A null ad info skips decoding. decodeFile returns null for a missing or undecodable
        // file, and that also leads to the failure branch.
        Bitmap bitmap = pAdInfo == null ? null : BitmapFactory.decodeFile(
                NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH + AdUtil.getFileAllNameByUrl(pAdInfo.getImgUrl()));
        if (pActivity == null || bitmap == null) {
            InterstitalAggregationSDK.getInstance().onAdFailure("AdxInterstitialView image is not ready");
            // Returning here leaves every view field null and sends no present event.
            return;
        }
        initView(bitmap);
        // Reported after initView, so the present comes only once the overlay has been added to
        // the activity's content.
        InterstitalAggregationSDK.getInstance().onAdPresent();
    }

    private void initView(Bitmap pBitmap) {
        mLayout = new FrameLayout(mActivity);
        // Alpha 204 of 255 is 80% opaque black, which dims the activity around the picture.
        mLayout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        // The layout takes every touch, so nothing under the ad can be clicked.
        mLayout.setClickable(true);

        mImageView = new ImageView(mActivity);
        // FIT_CENTER keeps the picture's aspect ratio inside the full-screen view, so the dim
        // background shows on the leftover sides.
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setImageBitmap(pBitmap);
        mImageView.setOnClickListener(this);
        mLayout.addView(mImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mCloseView = new ImageView(mActivity);
        mCloseView.setImageDrawable(ResourceUtil.getResource(mActivity, "adx_close.png"));
        mCloseView.setOnClickListener(this);
        // The close button is a square sized in pixels from 32dp, with margins of half that size;
        // for example, a size of 96 gives margins of 48 from the top and right.
        int size = DensityUtil.dip2px(mActivity, 32);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        closeParams.setMargins(0, size / 2, size / 2, 0);
        // Added after the picture, so it is drawn above it and gets the touches in its corner
        // first.
        mLayout.addView(mCloseView, closeParams);

        // addContentView puts the overlay on top of the activity's existing content instead of
        // replacing it.
        mActivity.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View pView) {
        // Compared by identity with the two views this instance created; any other view falls
        // through both branches and nothing happens.
        if (pView == mCloseView) {
            LogUtil.d(TAG, "close");
            // A repeated tap finds the overlay already detached, so the removal is skipped.
            ViewGroup parent = (ViewGroup) mLayout.getParent();
            if (parent != null) {
                parent.removeView(mLayout);
            }
            InterstitalAggregationSDK.getInstance().onAdDismissed();
        } else if (pView == mImageView) {
            LogUtil.d(TAG, "click");
            // The jump runs before the click is reported, and the overlay stays on screen after a
            // click.
            JumpHelper.getInstance().jump(mActivity, mAdInfo, mBlockId);
            InterstitalAggregationSDK.getInstance().onAdClicked();
        }
    }
}
