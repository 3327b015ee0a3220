/*
 * Shows an InMobi native ad as a full-screen splash image. preload starts the SDK and begins
 * loading a native ad. When the load succeeds, the inner listener takes a screenshot URL from the
 * ad content and downloads that image to a local file. show adds an ImageView to the host
 * container and starts a 5-second dismissal timer; whichever of show and the download finishes
 * last puts the image on screen, with mImagePath carrying a path that arrived early. Outcomes
 * reach the host through SplashAdListener, and ReportHelper receives report events tagged with
 * this platform's name and version.
 */
package com.talvetro.ad.splash.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvetro.ad.business.network.DownloadListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.Utils;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.talvetro.ad.splash.SplashAdListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.sdk.InMobiSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiSplash extends BaseSplashPlatform {

    private static final String TAG = "ValretixAds_InmobiSplash";

    public static final String NAME = "Inmobi";

    private static final String VERSION = "6.1.1";

    /**
     * Same class name that preload looks up by string to detect whether the SDK is present.
     */
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    /**
     * Set by the first preload only; later preloads keep the first activity and its application
     * context.
     */
    private Activity mActivity;

    private Context mContext;

    private String mAppkey;

    /**
     * Built by initImageView on each show and replaced each time; while it is null, showImage
     * stores the path instead of drawing.
     */
    private ImageView mImageView;

    // A downloaded image that arrived before show built mImageView; show displays it.
    private String mImagePath;

    /**
     * Bound to the main looper in preload, so the download completion and the dismissal timer run
     * on the UI thread; it stays null until preload has run.
     */
    private Handler mHandler;

    private SplashAdListener mSplashAdListener;

    /**
     * Created and loaded in preload; the image view's click handler, bind in showImage and unbind
     * in onDestory all use it.
     */
    private InMobiNative mInMobiNative;

    /**
     * Moves from INIT to READY at the end of preload, which is when loading is requested rather
     * than when it succeeds. It becomes FAILED when the ad load or the image download fails.
     */
    private int mStatusCode = NordeZoConfiguration.STATUS_CODE_INIT;

    /**
     * This field and mAppBlockId below appear only in log messages in this class.
     */
    private String mBlockId = "";

    private String mAppBlockId = "";

    /**
     * The block id argument is ignored; one status covers the whole instance.
     */
    @Override
    public int getStatusCode(String gameBlockId) {
        return mStatusCode;
    }

    @Override
    public void preload(Activity pActivity, String pAppKey, String pAppSecret, String pBlockId, String pAppBlokId, SplashAdListener pSplashAdListener) {

        // Class.forName throws when the SDK is not on the classpath, so preload returns here and
        // the status stays INIT.
        try {
            Class<?> inmobi = Class.forName("com.inmobi.ads.InMobiNative");
            if (inmobi == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.v(TAG, "Inmobi_Splash preload");

        if (mActivity == null) {
            mActivity = pActivity;
            mContext = mActivity.getApplicationContext();
        }

        if (!TextUtils.isEmpty(pAppKey)) {
            mAppkey = pAppKey;
        }

        if (!TextUtils.isEmpty(pBlockId)) {
            mBlockId = pBlockId;
        }

        // A block id that does not parse as a long leaves 0 here, for example "abc" or null;
        // "12345" gives 12345.
        long realBlockId = 0;
        try {
            realBlockId = Long.valueOf(pBlockId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(pAppBlokId)) {
            mAppBlockId = pAppBlokId;
        }

        mHandler = new Handler(Looper.getMainLooper());

        mSplashAdListener = pSplashAdListener;
        // The SDK is initialized with mAppkey, which keeps an earlier key when this call passes an
        // empty one.
        InMobiSdk.init(mActivity, mAppkey);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR);

        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
        ReportHelper.getInstance().reportSplash(builder);

        // Load results arrive on InmobiSplashAdLitener, and a successful load leads on to
        // downloadImg.
        mInMobiNative = new InMobiNative(mActivity, realBlockId, new InmobiSplashAdLitener());
        mInMobiNative.load();

        mStatusCode = NordeZoConfiguration.STATUS_CODE_READY;
    }

    @Override
    public void show(ViewGroup pContainer, String thirdBlockId, String pAppBlockId) {
        LogUtil.v(TAG, "Inmobi_Splash show: " + mAppkey + " " + mBlockId + " " + pAppBlockId);
        // With a null pContainer, initImageView reports a failure and creates no view.
        initImageView(pContainer);
        // Draws an image whose download finished before show; otherwise OnDownloadCompleted draws
        // it later.
        if (mImagePath != null && mImageView != null) {
            showImage(mImagePath);
        }

        // No timer is started if preload never ran, since mHandler is still null.
        if (mHandler != null) {
            // dismiss the splash after 5 seconds
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This timer starts at show, not when the image appears. It fires even if the
                    // download is still running, but not after a load or download failure (4).
                    if (mStatusCode == NordeZoConfiguration.STATUS_CODE_FAILED) {
                        return;
                    }
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
                    ReportHelper.getInstance().reportSplash(builder);
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdDismissed();
                    }
                }
            }, 5 * 1000);
        }
    }

    /**
     * Receives SDK callbacks for the native ad created in preload; only load success, load failure
     * and leaving the app do more than log.
     */
    private class InmobiSplashAdLitener implements InMobiNative.NativeAdListener {

        @Override
        public void onAdDismissed(InMobiNative inMobiNative) {
            LogUtil.v(TAG, "onAdDismissed");
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative inMobiNative) {
            LogUtil.v(TAG, "onAdLoadSucceeded: " + mAppBlockId);
            String imageUrl = "";
            try {
                // getAdContent is read as a JSON string; if that parse fails, the error is only
                // logged, and neither a download nor a failure callback follows.
                JSONObject adContent = new JSONObject((String) inMobiNative.getAdContent());
                LogUtil.v(TAG, "InMobiNative getAdContent： " + adContent.toString());
                try {
                    // The screenshots field is itself a JSON string that holds the url. If it is
                    // missing, imageUrl stays empty, and downloadImg turns that into onAdFailure
                    // when a listener is set.
                    JSONObject screenshots = new JSONObject(adContent.getString("screenshots"));
                    imageUrl = screenshots.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                downloadImg(imageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
            LogUtil.v(TAG, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
            mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdFailure("Inmobi onAdLoadFailed");
            }
        }

        @Override
        public void onAdDisplayed(InMobiNative inMobiNative) {
            LogUtil.v(TAG, "onAdDisplayed");
        }

        @Override
        public void onUserLeftApplication(InMobiNative inMobiNative) {
            // Leaving the app is the only click signal passed to the host; the image view's own
            // click only hands the click to the SDK.
            LogUtil.v(TAG, "onUserLeftApplication");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdClicked();
            }
        }
    }

    /**
     * Adds a transparent FIT_XY ImageView that fills pContainer, and routes taps to the SDK's
     * reportAdClickAndOpenLandingPage.
     */
    private void initImageView(ViewGroup pContainer) {
        if (pContainer == null) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdFailure("InmobiSplash container is null");
            }
            return;
        }

        // Uses the activity stored by the first preload, so preload must run before show.
        mImageView = new ImageView(mActivity);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setBackgroundColor(Color.TRANSPARENT);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInMobiNative != null) {
                    mInMobiNative.reportAdClickAndOpenLandingPage(null);
                }
            }
        });

        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageParams);
        pContainer.addView(mImageView, imageParams);
    }

    private void downloadImg(final String imgUrl) {
        // An empty URL comes from a missing or malformed screenshots entry in onAdLoadSucceeded.
        if (TextUtils.isEmpty(imgUrl) && mSplashAdListener != null) {
            mSplashAdListener.onAdFailure("imgUrl is empty");
            return;
        }

        // Naming the file by the URL's MD5 maps the same image URL to the same file under the
        // splash picture root.
        final String imageName = Utils.md5(imgUrl);
        final String path = NordeZoConfiguration.AD_SPLASH_PICTURE_ROOT_PATH + imageName;
        HttpHelper.getInstance().rangeDownload(imgUrl, path, new DownloadListener() {
            @Override
            public void OnDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double pPercent, long pLength) {
            }

            @Override
            public void OnDownloadCompleted() {
                LogUtil.d(TAG, "OnDownloadCompleted");
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
                ReportHelper.getInstance().reportSplash(builder);
                // showImage touches the ImageView, so it must run on the main thread; from any
                // other thread the call is posted to mHandler.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showImage(path);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(path);
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed(String pReason) {
                LogUtil.d(TAG, "onDownloadFailed-->" + pReason);
                LogUtil.w(TAG, "Inmobi download failed reason：" + pReason);
                mStatusCode = NordeZoConfiguration.STATUS_CODE_FAILED;
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("Inmobi download failed reason：" + pReason);
                }
            }
        });
    }

    /**
     * Draws the file at pPath, or stores the path when show has not built the view yet. On success
     * the host gets onAdPresent, two report events are sent, and the view is bound to the native
     * ad.
     */
    private void showImage(String pPath) {
        if (TextUtils.isEmpty(pPath) && mSplashAdListener != null) {
            mSplashAdListener.onAdFailure("Inmobi path is error");
            return;
        }
        // This is the deferred case: show calls this method again with mImagePath once it has
        // built the view.
        if (mImageView == null) {
            mImagePath = pPath;
            return;
        }

        File file = new File(pPath);
        // A missing file does not count as a failure; instead the host gets onAdDismissed 5
        // seconds later.
        if (file.exists()) {
            try {
                // If the file cannot be opened, FileInputStream throws FileNotFoundException, an
                // IOException, which is handled by the catch below.
                FileInputStream in = new FileInputStream(pPath);
                mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("Inmobi Path :" + pPath + " File not founds");
                }
                return;
            }

            if (mSplashAdListener != null) {
                mSplashAdListener.onAdPresent();
            }
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            builder = new ReportHelper.Builder().setEventType("05").setDspId(InmobiSplash.NAME).setDspVersion(InmobiSplash.VERSION);
            ReportHelper.getInstance().reportSplash(builder);
            // Binding ties the view to the native ad inside the SDK; onDestory undoes it with
            // unbind.
            InMobiNative.bind(mImageView, mInMobiNative);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdDismissed();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(5));
        }
    }


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestory() {
        // Unbinds only when both the ad and a view exist, which means preload and show have both
        // run.
        if (mInMobiNative != null && mImageView != null) {
            InMobiNative.unbind(mImageView);
        }
    }
}
