/*
 * Shows an interstitial built from one native ad of the NativeAD SDK. preload first checks that
 * the SDK class can be loaded, then requests one ad and passes the first result's icon and image
 * URLs to YSDownloadManager. A single status field records request, download, failure and display,
 * and getStatusCode returns it for any block id. show turns the app score into star flags,
 * measures the screen, builds a view tree, adds it to the activity's WindowManager on the UI
 * thread and reports the exposure to the SDK. The close and click listeners attached in updateView
 * remove the window, post ReportHelper events and forward events to the host listener.
 */
package com.valretix.interstitialaggregationad.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.ContextUtil;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.download.YSDownloadManager;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Interstitial that loads one native ad through the NativeAD SDK, downloads its images with
 * YSDownloadManager and draws its own layout in a window added through WindowManager. statusCode
 * moves from 0 to AD_REQUESTED, then to AD_DOWNLOADED or AD_FAILED, and to AD_PRESENT once shown.
 */
public class GDTYSInterstitial extends BasePlatform {
    private static final String TAG = "ValretixAds_GDTYS";

    /* * * * * * * 广告预加载状态码 * * * * * */
    // 已发起请求
    private static final int AD_REQUESTED = 1;
    // 下载成功
    private static final int AD_DOWNLOADED = 2;
    // 展示成功
    private static final int AD_PRESENT = 3;
    // 请求或下载失败
    private static final int AD_FAILED = 4;
    /* * * * * * * 广告预加载状态码 * * * * * */
    private int statusCode = NordeZoConfiguration.STATUS_CODE_INIT; // 广告状态码

    /**
     * Taken from the activity in initWindowManager on each show. The root layout is added to it in
     * show(Activity) and removed from it by the close button.
     */
    private WindowManager mWindowManager;
    /**
     * Application context from the first preload that set it. getResource reads assets through it,
     * so show can only build its view after a preload.
     */
    private Context mContext;
    /**
     * Kept from the latest preload that passed a non-null listener. Each use checks it for null,
     * so a missing listener only skips the host callbacks.
     */
    private InterstitialNordeZoEventListener mInterstitialNordeZoEventListener;

    /**
     * Block id sent in every report. A later preload with an empty id keeps the previous value.
     */
    private String mOurBlockId = "";

    /**
     * Full-screen root holding the translucent gray backing that catches touches, the two logos,
     * the close button and the ad box. It is the view added to the window and handed to the SDK
     * for exposure.
     */
    private RelativeLayout mBaseRelativeLayout;
    /**
     * White square centered in the root that holds the image, icon, texts, stars and button. Its
     * click listener forwards clicks to the SDK.
     */
    private RelativeLayout mAdBaseRelativeLayout;

    /**
     * Kept as a field so updateView can attach its listener after initView builds it.
     */
    private ImageView closeButton;

    /**
     * Screen size in pixels, filled by initWindowManager. initView uses one of them as the sizing
     * base.
     */
    private int height, width;

    /**
     * First ad from the latest onADLoaded. show does nothing while this is null, and show does not
     * check statusCode.
     */
    private NativeADDataRef nativeADDataRef;
    /**
     * Five flags for the star row, with true meaning a filled star. setStar rebuilds the list.
     */
    private List<Boolean> star;
    /**
     * Probed with Class.forName in preload, so the platform returns without requesting when the
     * SDK class cannot be loaded.
     */
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    /**
     * View ids for RelativeLayout rules such as BELOW and RIGHT_OF. Each must be distinct within
     * its parent, because the rules find their anchors by id.
     */
    private final int iconViewId = 1;
    private final int titleViewId = 2;
    private final int descViewId = 3;
    private final int closeButtonId = 4;
    private final int imageViewId = 5;
    private final int starViewId1 = 11;
    private final int starViewId2 = 12;
    private final int starViewId3 = 13;
    private final int starViewId4 = 14;
    /**
     * Set by setStar for a non-negative score and cleared by initView when it draws the star row.
     * As a result, each build shows stars only if setStar ran for it first.
     */
    private boolean isStar = false;
    /**
     * Limits the SDK click call and the click report to one per display. The close button resets
     * it.
     */
    private boolean isClicked = false;

    /**
     * Created on the first preload and reused after that. Its listener keeps the activity and
     * ourBlockId from that first call, so later loads report with those captured values.
     */
    private NativeAD nativeAD;

    /**
     * Requests one ad and starts its image download. A request report with event type 03 is posted
     * before loading, and the SDK callbacks move the status on from AD_REQUESTED.
     */
    @Override
    public void preload(final Activity activity, String appKey, String blockId, String appSecret, final String ourBlockId, InterstitialNordeZoEventListener interstitialNordeZoEventListener) {
        try {
            // Class.forName throws when the class is missing. The catch below then returns, before
            // any field is set or any report is posted.
            Class<?> gdtys = Class.forName(CLASS_NAME);
            if(gdtys == null){
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.i(TAG, "GDT_YS preload: " + blockId + " " + ourBlockId);
        if (interstitialNordeZoEventListener != null) {
            mInterstitialNordeZoEventListener = interstitialNordeZoEventListener;
        }
        // Only the first call's application context is kept. The application context is not tied
        // to the activity's lifetime.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)//聚合推广
                .setAdType(2)//插屏
                .setEventType("03")//请求
                .setDspId("GDT_YS")
                .setDspVersion("4.9.542")//sdkVersion
                .setBlockId(mOurBlockId)//广告位ID
                .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
        ReportHelper.getInstance().postReport(builder);
        // Reusing the existing NativeAD means the callbacks below, with their captured activity
        // and ourBlockId, also serve this request.
        if (nativeAD != null) {
            statusCode = AD_REQUESTED;
            nativeAD.loadAD(1);
        } else {
            nativeAD = new NativeAD(activity, appKey, blockId, new NativeAD.NativeAdListener() {
                @Override
                public void onADLoaded(List<NativeADDataRef> list) {
                    Log.d(TAG, "onADLoaded: " + list.size());
                    // Only the first entry is used. A null first entry counts as a failure, and
                    // this is the only path in the class that calls onAdFailed.
                    if (list.get(0) != null) {
                        // Stored before the download finishes, so show can already use it while
                        // the status is still AD_REQUESTED.
                        nativeADDataRef = list.get(0);
                        NativeAdBean nativeAdBean = new NativeAdBean();
                        nativeAdBean.platformName = "GDT_YS";
                        nativeAdBean.ourBlockId = ourBlockId;
                        nativeAdBean.iconUrl = nativeADDataRef.getIconUrl();
                        nativeAdBean.imageUrl = nativeADDataRef.getImgUrl();

                        // The status leaves AD_REQUESTED only when this download listener answers.
                        YSDownloadManager.getInstance().download(mContext, ourBlockId, nativeAdBean, new InterstitalDownloadListener() {
                            // Marks the ad as ready and posts report 04. The listener is not told,
                            // so the change is visible only through getStatusCode.
                            @Override
                            public void onDownloadSucceeded(NativeAdBean nativeBean) {
                                Log.d(TAG, "onDownloadSucceeded: " + ourBlockId);
                                /* * * * * * * 广告预加载状态码 * * * * * */
                                statusCode = AD_DOWNLOADED;
                                ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)//聚合推广
                                        .setAdType(2)//插屏
                                        .setEventType("04")//下载成功
                                        .setDspId("GDT_YS")
                                        .setDspVersion("4.9.542")//sdkVersion
                                        .setBlockId(mOurBlockId)//广告位ID
                                        .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
                                ReportHelper.getInstance().postReport(builder);
                            }

                            // Sets AD_FAILED without a listener call. nativeADDataRef still holds
                            // the loaded ad.
                            @Override
                            public void onDownloadFailed(NativeAdBean nativeBean) {
                                Log.d(TAG, "onDownloadFailed");
                                statusCode = AD_FAILED;
                            }
                        });
                    } else {
                        statusCode = AD_FAILED;
                        if (mInterstitialNordeZoEventListener != null) {
                            mInterstitialNordeZoEventListener.onAdFailed(activity, ourBlockId);
                        }
                    }
                }

                // The SDK found no ad. The status becomes AD_FAILED and no listener call is made.
                @Override
                public void onNoAD(int errorCode) {
                    Log.d(TAG, "onNoAD: "+errorCode);
                    statusCode = AD_FAILED;
                }

                // Only logged. The status is unchanged.
                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    Log.d(TAG, "onADStatusChanged");
                }

                // An error on a loaded ad also ends in AD_FAILED, again without a listener call.
                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int errorCode) {
                    Log.d(TAG, "onADError: "+errorCode);
                    statusCode = AD_FAILED;
                }
            });
            // The status is set before loadAD, so a callback that fires inside that call is not
            // overwritten afterwards.
            statusCode = AD_REQUESTED;
            nativeAD.loadAD(1);
        }
    }

    /**
     * Requires a non-empty ourBlockId and a loaded ad, otherwise does nothing. setStar must run
     * before initView because initView reads star and isStar. initWindowManager must also run
     * first because the sizes come from height and width. The view tree must exist before
     * show(activity) adds it.
     */
    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.i(TAG, "GDT_YS show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            if(nativeADDataRef != null){
                Log.i(TAG, "title：" + nativeADDataRef.getTitle() +" level：" + nativeADDataRef.getAPPScore() + " isApp：" + nativeADDataRef.isAPP());

                setStar(nativeADDataRef.getAPPScore());

                initWindowManager(activity);
                initView(activity, ourBlockId,nativeADDataRef);
                show(activity);

                // runOnUiThread runs the add at once when called on the UI thread but queues it
                // from other threads. In the second case the exposure call can come before the
                // window is attached, though it always receives the root built by initView.
                nativeADDataRef.onExposured(getLayout());
            }
        }
    }

    /**
     * Returns the same value for every block id, because one instance tracks one status.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Log.i(TAG, "GDT_YS getStatusCode: " + statusCode);
        return statusCode;
    }

    /**
     * 初始化 WindowManager
     * @param activity
     */
    private void initWindowManager(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Display metrics give the size in pixels. initView decides between portrait and landscape
        // and reads one of the two values.
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;
    }

    /**
     * 初始化view
     * @param activity
     */
    private void initView(final Activity activity, final String ourBlockId, NativeADDataRef ad) {
        // The local file name is the part of the URL between the first "/0/" and the last slash.
        // For a path ending in /0/abc/def, the name is abc. Any exception leaves the name null,
        // and the file is then looked up under AD_YS_PICTURE_ROOT_PATH with that null name.
        String iconFileName = null;
        try {
            iconFileName = ad.getIconUrl().substring(ad.getIconUrl().indexOf("/0/") + 3, ad.getIconUrl().lastIndexOf("/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String imageFileName = null;
        try {
            imageFileName = ad.getImgUrl().substring(ad.getImgUrl().indexOf("/0/") + 3, ad.getImgUrl().lastIndexOf("/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 最底层布局
        mBaseRelativeLayout = new RelativeLayout(activity);
        mBaseRelativeLayout.setFocusable(true);
        mBaseRelativeLayout.requestFocus(View.FOCUS_DOWN);
        mBaseRelativeLayout.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.setVisibility(View.VISIBLE);

        // 添加背景，避免点击到其他内容
        ImageView baseImageView = new ImageView(activity);
        RelativeLayout.LayoutParams baseImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseImageView.setBackgroundColor(Color.GRAY);
        baseImageView.setAlpha(0.95f);
        mBaseRelativeLayout.addView(baseImageView, baseImageViewParams);

        // 广告内容布局
        mAdBaseRelativeLayout = new RelativeLayout(activity);
        // 尺寸基准：竖屏取高度，横屏取宽度
        float base;
        // The ad box is a square whose side is half the base. A portrait height of 1920 gives a
        // 960 by 960 box. Every size below is a fraction of base, so at base 1920 a factor of
        // 0.03125 gives 60 px and 0.015625 gives 30 px.
        if (ContextUtil.getOrientation(activity) == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams adBaseRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adBaseRelativeLayoutParams.height = (int) (height * 0.5f); // 0.5*height
            adBaseRelativeLayoutParams.width = (int) (height * 0.5f); // 0.5*height
            adBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, adBaseRelativeLayoutParams);
            base = height;
        } else {
            RelativeLayout.LayoutParams adBaseRelativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adBaseRelativeLayoutParams.height = (int) (width * 0.5f); // 0.5*width
            adBaseRelativeLayoutParams.width = (int) (width * 0.5f); // 0.5*width
            adBaseRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mAdBaseRelativeLayout.setBackgroundColor(Color.WHITE);
            mBaseRelativeLayout.addView(mAdBaseRelativeLayout, adBaseRelativeLayoutParams);
            base = width;
        }

        // adLogo
        ImageView adLogoView = new ImageView(activity);
        RelativeLayout.LayoutParams adLogoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The logo has a 1:2 aspect, 60 by 120 px at base 1920. It is added to the full-screen
        // root, so it sits at the screen's bottom-left corner, not inside the ad box. A missing
        // asset leaves it empty.
        adLogoViewParams.height = (int) (base * 0.03125f);
        adLogoViewParams.width = (int) (base * 0.0625f);
        adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLogoView.setImageDrawable(getResource("adLogo.png"));
        adLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        adLogoView.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.addView(adLogoView, adLogoViewParams);

        // GDTLogo
        ImageView gdtLogoView = new ImageView(activity);
        RelativeLayout.LayoutParams gdtLogoViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gdtLogoViewParams.height = (int) (base * 0.03125f);
        // 75 px wide at base 1920 and placed at the screen's bottom-right, again on the root
        // rather than in the box.
        gdtLogoViewParams.width = (int) (base * 0.0390625f);

        gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        gdtLogoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gdtLogoView.setImageDrawable(getResource("GDTLogo.png"));
        gdtLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        gdtLogoView.setBackgroundColor(Color.TRANSPARENT);
        mBaseRelativeLayout.addView(gdtLogoView, gdtLogoViewParams);

        // 关闭按钮
        closeButton = new ImageView(activity);
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 60 px square at base 1920 in the screen's top-right corner, inset by base/64 on the
        // top and right. Because it is not inside the ad box, it stays out of the box's click
        // area.
        closeButtonParams.height = (int) (base * 0.03125f);
        closeButtonParams.width = (int) (base * 0.03125f);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonParams.setMargins(0, (int) (base * 0.015625f), (int) (base * 0.015625f), 0);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageDrawable(getResource("close.png"));
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setId(closeButtonId);
        mBaseRelativeLayout.addView(closeButton, closeButtonParams);

        // 主图片
        ImageView imageView = new ImageView(activity);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The main image spans the full box width, since 0.5 of base equals the box side. Its
        // height of 0.28125 of base gives a 16:9 ratio, 960 by 540 at base 1920. decodeFile
        // returns null for a missing or unreadable file, which leaves the view empty.
        imageViewParams.height = (int) (base * 0.28125f);
        imageViewParams.width = (int) (base * 0.50f);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = BitmapFactory.decodeFile(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH + imageFileName);
        imageView.setImageBitmap(bitmap);
        imageView.setId(imageViewId);

        mAdBaseRelativeLayout.addView(imageView, imageViewParams);

        // icon
        ImageView iconView = new ImageView(activity);
        RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A square icon below the image with base/64 margins, 150 px at base 1920. The title and
        // star row refer to its id through RIGHT_OF, and the description through BELOW.
        iconViewParams.height = (int) (base * 0.078125f);
        iconViewParams.width = (int) (base * 0.078125f);

        iconViewParams.addRule(RelativeLayout.BELOW, imageViewId);
        iconViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bm = BitmapFactory.decodeFile(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH + iconFileName);
        iconView.setImageBitmap(bm);
        iconView.setId(iconViewId);
        mAdBaseRelativeLayout.addView(iconView, iconViewParams);

        // title
        TextView titleView = new TextView(activity);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title sits to the right of the icon and below the image, and its id anchors the star
        // row. setTextSize(19) is in sp, so the text does not scale with base.
        titleViewParams.height = (int) (base * 0.0390625f);
        titleViewParams.width = (int) (base * 0.375f);
        titleViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.0234375f), 0, 0);
        titleViewParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
        titleViewParams.addRule(RelativeLayout.BELOW, imageViewId);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        TextPaint textPaint = titleView.getPaint();
        textPaint.setFakeBoldText(true);//加粗
        titleView.setText(nativeADDataRef.getTitle());
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(19);
        titleView.setId(titleViewId);
        mAdBaseRelativeLayout.addView(titleView, titleViewParams);

        // The star row is drawn only when setStar ran for a non-negative score. Clearing the flag
        // here means the next build needs setStar to set it again.
        if(isStar){
            isStar = false;

            RelativeLayout starLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams starLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each star is a square of 0.0234375 of base, 45 px at base 1920. Five stars therefore
            // take 225 of the row's 720 px.
            starLayoutParams.height = (int) (base * 0.0234375f);
            starLayoutParams.width = (int) (base * 0.375f);
            starLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconViewId);
            starLayoutParams.addRule(RelativeLayout.BELOW, titleViewId);
            starLayoutParams.setMargins((int) (base * 0.015625f), (int) (base * 0.0078125f), 0, 0);
            starLayout.setBackgroundColor(Color.TRANSPARENT);
            mAdBaseRelativeLayout.addView(starLayout, starLayoutParams);

            // star
            ImageView starView1 = new ImageView(activity);
            ImageView starView2 = new ImageView(activity);
            ImageView starView3 = new ImageView(activity);
            ImageView starView4 = new ImageView(activity);
            ImageView starView5 = new ImageView(activity);

            RelativeLayout.LayoutParams starView1Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starView1Params.height = (int) (base * 0.0234375f);
            starView1Params.width = (int) (base * 0.0234375f);
            starView1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            starView1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            starView1.setBackgroundColor(Color.TRANSPARENT);
            // star1.png marks a filled entry and star2.png an empty one. The star list always
            // holds five entries from setStar, read here by indexes 0 to 4.
            if (star.get(0)) {
                starView1.setImageDrawable(getResource("star1.png"));
            } else {
                starView1.setImageDrawable(getResource("star2.png"));
            }
            starView1.setScaleType(ImageView.ScaleType.FIT_XY);
            starView1.setId(starViewId1);
            starLayout.addView(starView1, starView1Params);

            RelativeLayout.LayoutParams starView2Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starView2Params.height = (int) (base * 0.0234375f);
            starView2Params.width = (int) (base * 0.0234375f);
            // Each later star is chained RIGHT_OF the previous id, which is why stars 1 to 4 carry
            // ids.
            starView2Params.addRule(RelativeLayout.RIGHT_OF, starViewId1);
            starView2.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(1)) {
                starView2.setImageDrawable(getResource("star1.png"));
            } else {
                starView2.setImageDrawable(getResource("star2.png"));
            }
            starView2.setScaleType(ImageView.ScaleType.FIT_XY);
            starView2.setId(starViewId2);
            starLayout.addView(starView2, starView2Params);

            RelativeLayout.LayoutParams starView3Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starView3Params.height = (int) (base * 0.0234375f);
            starView3Params.width = (int) (base * 0.0234375f);
            starView3Params.addRule(RelativeLayout.RIGHT_OF, starViewId2);
            starView3.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(2)) {
                starView3.setImageDrawable(getResource("star1.png"));
            } else {
                starView3.setImageDrawable(getResource("star2.png"));
            }
            starView3.setScaleType(ImageView.ScaleType.FIT_XY);
            starView3.setId(starViewId3);
            starLayout.addView(starView3, starView3Params);

            RelativeLayout.LayoutParams starView4Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starView4Params.height = (int) (base * 0.0234375f);
            starView4Params.width = (int) (base * 0.0234375f);
            starView4Params.addRule(RelativeLayout.RIGHT_OF, starViewId3);
            starView4.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(3)) {
                starView4.setImageDrawable(getResource("star1.png"));
            } else {
                starView4.setImageDrawable(getResource("star2.png"));
            }
            starView4.setScaleType(ImageView.ScaleType.FIT_XY);
            starView4.setId(starViewId4);
            starLayout.addView(starView4, starView4Params);

            RelativeLayout.LayoutParams starView5Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starView5Params.height = (int) (base * 0.0234375f);
            starView5Params.width = (int) (base * 0.0234375f);
            starView5Params.addRule(RelativeLayout.RIGHT_OF, starViewId4);
            starView5.setBackgroundColor(Color.TRANSPARENT);
            if (star.get(4)) {
                starView5.setImageDrawable(getResource("star1.png"));
            } else {
                starView5.setImageDrawable(getResource("star2.png"));
            }
            starView5.setScaleType(ImageView.ScaleType.FIT_XY);
            // The fifth star needs no id because nothing is placed relative to it.
            starLayout.addView(starView5, starView5Params);
        }

        // desc
        TextView descView = new TextView(activity);
        RelativeLayout.LayoutParams descViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The description sits below the icon on one line, cut with an ellipsis at the end. Its
        // width of 0.46875 of base plus a base/64 left margin leaves base/64 free on the right of
        // the 0.5 box.
        descViewParams.height = (int) (base * 0.03125f);
        descViewParams.width = (int) (base * 0.46875f);
        descViewParams.addRule(RelativeLayout.BELOW, iconViewId);
        descViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
        descView.setBackgroundColor(Color.TRANSPARENT);
        String body = nativeADDataRef.getDesc();
        descView.setSingleLine(true);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setText(body);
        descView.setTextSize(12);
        descView.setTextColor(Color.parseColor("#636363"));
        descView.setId(descViewId);
        mAdBaseRelativeLayout.addView(descView, descViewParams);

        // downloadButtonTextView
        TextView downloadButtonTextView = new TextView(activity);
        // The explicit height and width set next replace MATCH_PARENT. The label reads "free
        // download" for app ads and "open now" for others, chosen by isAPP.
        RelativeLayout.LayoutParams downloadButtonTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        downloadButtonTextViewParams.height = (int) (base * 0.046875f);
        downloadButtonTextViewParams.width = (int) (base * 0.46875f);
        downloadButtonTextViewParams.addRule(RelativeLayout.BELOW, descViewId);
        downloadButtonTextViewParams.setMargins((int) (base * 0.015625f), (int) (base * 0.015625f), 0, 0);
        downloadButtonTextView.setBackgroundColor(Color.parseColor("#37bc84"));
        if(nativeADDataRef.isAPP()){
            downloadButtonTextView.setText("免费下载");
        }else{
            downloadButtonTextView.setText("立即打开");
        }
        downloadButtonTextView.setTypeface(Typeface.SANS_SERIF);
        downloadButtonTextView.setTextSize(14);
        downloadButtonTextView.setTextColor(Color.parseColor("#ffffff"));
        downloadButtonTextView.setGravity(Gravity.CENTER);
        mAdBaseRelativeLayout.addView(downloadButtonTextView, downloadButtonTextViewParams);

        // Listeners are attached last because they use closeButton and mAdBaseRelativeLayout,
        // which are created above.
        updateView(activity, ourBlockId);
    }

    /**
     * 获取布局
     */
    private View getLayout(){
        // Returns null until the first initView has run.
        if(mBaseRelativeLayout == null){
            return null;
        }else{
            return mBaseRelativeLayout;
        }
    }

    /**
     * 为View增加点击事件响应
     * @param activity
     * @param ourBlockId
     */
    private void updateView(final Activity activity, final String ourBlockId) {
        // Hides and removes the root. removeView throws if the root is not attached, and the catch
        // absorbs that. It then resets isClicked, posts close report 07, and calls onAdShow
        // followed by onAdClose on the listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBaseRelativeLayout.setVisibility(View.GONE);
                try {
                    mWindowManager.removeView(mBaseRelativeLayout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isClicked = false;
                ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)//聚合推广
                        .setAdType(2)//插屏
                        .setEventType("07")//关闭
                        .setDspId("GDT_YS")
                        .setDspVersion("4.9.542")//sdkVersion
                        .setBlockId(mOurBlockId)//广告位ID
                        .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
                ReportHelper.getInstance().postReport(builder);
                if (mInterstitialNordeZoEventListener != null) {
                    mInterstitialNordeZoEventListener.onAdShow(activity, ourBlockId, "GDT_YS");
                    mInterstitialNordeZoEventListener.onAdClose(activity, ourBlockId);
                }
            }
        });
        // The whole ad box is the click target. The first tap in a display calls the SDK click
        // with the tapped view and posts report 06, while onAdClick reaches the listener on every
        // tap.
        mAdBaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isClicked){
                    isClicked = true;
                    nativeADDataRef.onClicked(view);
                    ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)//聚合推广
                            .setAdType(2)//插屏
                            .setEventType("06")//点击
                            .setDspId("GDT_YS")
                            .setDspVersion("4.9.542")//sdkVersion
                            .setBlockId(mOurBlockId)//广告位ID
                            .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
                    ReportHelper.getInstance().postReport(builder);
                }

                if (mInterstitialNordeZoEventListener != null) {
                    mInterstitialNordeZoEventListener.onAdClick(activity, ourBlockId);
                }
            }
        });
    }

    /**
     * 展示插屏
     */
    public void show(final Activity activity) {
        // A finishing activity is only logged, and the add still goes ahead.
        try {
            if (activity.isFinishing()) {
                Log.e(TAG, "Activity has finishing!!!");
            }

            // The window add and the view changes run on the activity's UI thread through
            // runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBaseRelativeLayout.setVisibility(View.VISIBLE);
                    // A full-screen application window with a translucent pixel format, so the
                    // 0.95-alpha gray backing lets the activity show faintly through.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                    params.gravity = Gravity.CENTER;
                    // The status becomes AD_PRESENT only after addView returns. After that, report
                    // 05 and a second report with event type 14 are posted.
                    mWindowManager.addView(mBaseRelativeLayout, params);
                    /* * * * * * * 广告预加载状态码 * * * * * */
                    statusCode = AD_PRESENT;

                    ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(2)//聚合推广
                            .setAdType(2)//插屏
                            .setEventType("05")//展示
                            .setDspId("GDT_YS")
                            .setDspVersion("4.9.542")//sdkVersion
                            .setBlockId(mOurBlockId)//广告位ID
                            .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
                    ReportHelper.getInstance().postReport(builder);

                    ReportHelper.Builder builder2 = new ReportHelper.Builder().setSspType(2)//聚合推广
                            .setAdType(2)//插屏
                            .setEventType("14")
                            .setDspId("GDT_YS")
                            .setDspVersion("4.9.542")//sdkVersion
                            .setBlockId(mOurBlockId)//广告位ID
                            .setSdkVersion(NordeZoConfiguration.sdk_version);//聚合sdk版本号
                    ReportHelper.getInstance().postReport(builder2);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the score into five filled or empty flags. Scores 0 to 5 are kept, 6 and 7 become 3, 8
     * and 9 become 4, and 10 becomes 5. A score above 10 stays as it is and fills all five. For
     * example, 8 becomes 4, giving true, true, true, true, false. A negative score leaves star and
     * isStar unchanged, so no row is drawn.
     */
    private void setStar(int starLevel){
        if(starLevel >= 0){

            if(starLevel > 5){
                if(starLevel == 6){
                    starLevel = 3;
                }else if(starLevel == 7){
                    starLevel = 3;
                }else if(starLevel == 8){
                    starLevel = 4;
                }else if(starLevel == 9){
                    starLevel = 4;
                }else if(starLevel == 10){
                    starLevel = 5;
                }
            }

            // Counts down once per filled slot, so the first starLevel entries are true and the
            // rest false.
            int cutStarLevel = starLevel;
            star = new ArrayList<>();
            for(int i = 0;i < 5;i++){
                if(cutStarLevel > 0){
                    star.add(i,true);
                    cutStarLevel -= 1;
                }else{
                    star.add(i,false);
                }
            }
            isStar = true;
        }
    }

    /**
     * <p>Loads a drawable from the assets.
     */
    private Drawable getResource(String resName) {
        // Decodes an asset into a BitmapDrawable that uses the app's resources. A missing or
        // undecodable asset returns null with a warning, and an ImageView given null shows
        // nothing.
        Drawable drawable = null;
        AssetManager assetManager = mContext.getAssets();
        try {
            InputStream inputStream = assetManager.open(resName);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (drawable == null) {
            Log.w(TAG, "Failed to drawable the picture resource");
        }
        return drawable;
    }
}
