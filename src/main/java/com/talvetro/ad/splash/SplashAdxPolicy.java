/*
 * Turns an ad server response into a shown splash ad. parseData reads the global config and the
 * first bid from a results array, saves them to preferences, starts the image download and arms a
 * timeout. When the download completes, chosePlatformAndShow checks the cached image's integrity
 * and orientation, decodes a bitmap scaled to the screen, and creates a SplashAdView on the UI
 * thread. A wrapping listener sends DSP and adx reports around the caller's listener. isShowing is
 * shared state: once it is set, the wait-time timeouts no longer report failure.
 */
package com.talvetro.ad.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.network.DownloadListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.common.utils.BitmapUtil;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.PrefUtil;
import com.talvetro.ad.common.utils.ScreenUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: 自定义开屏adx控制
 * </p>
 */
public class SplashAdxPolicy implements SplashPolicy {

    private static final String TAG = "ValretixAds_AdxPolicy";
    private Context mContext;
    private String mAppId;
    private String mPosId;

    private SplashAdListener mSplashAdListener;//广告监听
    /**
     * Maps an image URL to its local path while a download is pending. This blocks a second
     * download of the same URL. It is cleared when the download completes or fails.
     */
    private Map<String, String> mHashMap;//缓存下载列表

    private ViewGroup mContainer;
    private Activity mActivity;

    /**
     * True from download start until completion or failure. chosePlatformAndShow returns early
     * while it is set.
     */
    private boolean isDownloading;
    /**
     * Set on the UI thread just before the view is built. Both timeout runnables check it, so a
     * shown ad never also gets a timeout failure.
     */
    private boolean isShowing;

    private SplashAdView mSplashAdView;

    /**
     * Set in chosePlatformAndShow before the view is created. The wrapper's report callbacks read
     * it.
     */
    private AdInfo mAdInfo;
    /**
     * Main-looper handler that holds the wait-time timeout. onDestory clears its pending tasks.
     */
    private Handler mHandler;

    public SplashAdxPolicy(final Activity pActivity, final ViewGroup pContainer, String pAppId,
            String pPosId, final SplashAdListener pSplashAdListener) {

        mContext = pActivity.getApplicationContext();
        mHashMap = new HashMap<>();

        this.mContainer = pContainer;
        this.mActivity = pActivity;
        this.mAppId = pAppId;
        this.mPosId = pPosId;

        // Wraps the caller's listener. Present, click, skip and dismiss send adx reports with
        // codes 05, 06, 16 and 07. Skip is only reported and is not forwarded. Failure is only
        // forwarded.
        this.mSplashAdListener = new SplashAdListener() {

            @Override
            public void onAdPresent() {
                // Each third-party show URL is reported before the adx present report.
                if (mAdInfo.getReportDataShowUrls() != null && !mAdInfo.getReportDataShowUrls()
                        .isEmpty()) {
                    for (String url : mAdInfo.getReportDataShowUrls()) {
                        //第三方上报
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
                ReportHelper.getInstance().reportAdx(mAdInfo, mPosId, "05");

                if (pSplashAdListener != null) {
                    pSplashAdListener.onAdPresent();
                }
            }

            @Override
            public void onAdClicked() {

                LogUtil.d(TAG, "onAdClicked");
                if (mAdInfo.getReportDataClickUrls() != null && !mAdInfo.getReportDataClickUrls()
                        .isEmpty()) {
                    // Each third-party click URL is reported before the adx click report.
                    for (String url : mAdInfo.getReportDataClickUrls()) {
                        //第三方上报
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
                ReportHelper.getInstance().reportAdx(mAdInfo, mPosId, "06");

                if (pSplashAdListener != null) {
                    pSplashAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdSkip(long usedMillis) {
                LogUtil.d(TAG, "userTime-->" + usedMillis);
                // Skip durations in ms fit in an int. The value is stored on the ad info so that
                // the report carries it.
                mAdInfo.setUsedTime((int) usedMillis);
                ReportHelper.getInstance().reportAdx(mAdInfo, mPosId, "16");
            }

            @Override
            public void onAdDismissed() {
                LogUtil.d(TAG, "onAdDismissed");
                ReportHelper.getInstance().reportAdx(mAdInfo, mPosId, "07");
                if (pSplashAdListener != null) {
                    pSplashAdListener.onAdDismissed();
                }
            }

            @Override
            public void onAdFailure(String message) {
                if (pSplashAdListener != null) {
                    pSplashAdListener.onAdFailure(message);
                }
            }
        };
    }

    @Override
    public void onResume() {
        if (mSplashAdView != null) {
            mSplashAdView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mSplashAdView != null) {
            mSplashAdView.onPause();
        }
    }

    @Override
    public void onDestory() {
        if (mSplashAdView != null) {
            mSplashAdView.onDestory();
        }
        if (mHandler != null) {
            // Removing the pending timeout stops a failure callback from firing after the host is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void parseData(Object[] results) {
        if (results != null && results.length > 0) {

            JSONArray bidInfos = null;//广告列表
            if (results[2] != null && (results[2] instanceof JSONArray)) {
                bidInfos = (JSONArray) results[2];
            }
            JSONObject globalJsonObj = (results[3] == null) ? null : (JSONObject) results[3];
            //广告配置信息解析
            if (globalJsonObj != null && globalJsonObj.length() > 0) {
                // The first element of the parsed result is the GlobalConfig. If it is missing,
                // parsing stops with a failure before any bid is read.
                Object[] objects = HttpHelper.parseMediationConfigList(globalJsonObj);
                GlobalConfig bean = (objects[0] == null) ? null : (GlobalConfig) objects[0];
                if (bean == null) {
                    LogUtil.w(TAG, "adx global config is null");
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdFailure("adx global config is null");
                    }
                    return;
                }
                bean.setAppkey(mAppId);
                //保存到本地
                PrefUtil.putString("splash_global_config", bean.encode(null).toString());
                //保存广告失效时间
                if (bean.getLifeCycle() == 0) {
                    //如果失效时间返回0的话，默认30分钟
                    bean.setLifeCycle(1800000L);
                }
                PrefUtil.putLong("life_cycle", bean.getLifeCycle());//保存单位:毫秒
            }

            AdInfo adinfo = null;
            // Only the first block and the first bid are used, and any other entries are ignored.
            if (bidInfos != null && bidInfos.length() > 0) {
                List<AppBlockInfo> appBlockList =
                        (results[1] == null) ? null : (List<AppBlockInfo>) results[1];
                if (appBlockList == null || appBlockList.isEmpty()) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdFailure("adx config appblockinfo is empty");
                    }
                    return;
                }
                AppBlockInfo appBlockInfo = appBlockList.get(0);
                String appBlockId = appBlockInfo.getOurBlockId();
                if (TextUtils.isEmpty(appBlockId)) {
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdFailure("adx config appblockinfo blockId is empty");
                    }
                    return;
                }
                //保存广告块Id
                PrefUtil.putString("splash_app_block_id", appBlockId);
                JSONObject data = bidInfos.optJSONObject(0);
                adinfo = new AdInfo();
                adinfo.decode(data);

                //保存到本地
                PrefUtil.putString("splash_bid_info", adinfo.encode(null).toString());

                //去下载
                downloadResource(adinfo);

                //adx config接口返回上报
                ReportHelper.getInstance().reportAdx(adinfo, appBlockId, "02");

                //标志开屏从adx拉取
                PrefUtil.putInt("splash_config_type", 2);

                PrefUtil.putLong("lastUpdateTimestamp",
                        System.currentTimeMillis());
            } else {//后台返回无广告
                // With no bids, adinfo stays null, so no timeout is armed below.
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("bidInfo is empty");
                }
            }

            if (adinfo != null && mActivity != null && (!mActivity.isFinishing())) {
                // Because mHandler is set here, chosePlatformAndShow does not arm a second timeout
                // later.
                mHandler = new Handler(Looper.getMainLooper());
                LogUtil.d(TAG, "waitime-->" + adinfo.getWaitTime());
                // This fails the ad once waitTime seconds pass without a view being shown; for
                // example, waitTime 3 gives 3000 ms. onDestory cancels the task. isShowing, once
                // true, silences it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing && mSplashAdListener != null) {
                            mSplashAdListener.onAdFailure("SplashAd parseData getTimeOut");
                        }
                        LogUtil.d(TAG, "parseData ticked");
                    }
                }, TimeUnit.SECONDS.toMillis(adinfo.getWaitTime()));
            }
        }
    }

    @Override
    public void load() {

    }

    @Override
    public void downloadResource(final AdInfo pAdInfo) {

        LogUtil.d(TAG, "downloadResource ThreadName-->" + Thread.currentThread().getName());
        if (pAdInfo != null) {//广告数据不为空
            //上报
            ReportHelper.getInstance().reportAdx(pAdInfo, mPosId, "03");
            final String imgUrl = pAdInfo.getImgUrl();
            if (TextUtils.isEmpty(imgUrl)) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("imgUrl is empty");
                }
                return;
            }
            String fileName = null;
            try {
                // Takes the text after the last '/', for example ".../img/ad.jpg" gives "ad.jpg".
                // A URL ending in '/' gives an empty name. A URL without '/' gives the whole
                // string.
                fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileName)) {
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("img fileName is empty");
                }
                return;
            }
            //如果图片已在下载列表就不做下载操作
            if (!mHashMap.containsKey(imgUrl)) {
                //先保证目录存在
                File file = new File(AdxConfig.SPLASH_IMG_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                //图片下载的路径
                final String imgPath = AdxConfig.SPLASH_IMG_DIR + fileName;
                // The URL is recorded before the download starts, so a repeat call for it is
                // skipped while the download is in flight.
                mHashMap.put(imgUrl, imgPath);
                //去断点下载
                HttpHelper.getInstance().rangeDownload(imgUrl, imgPath, new DownloadListener() {
                    @Override
                    public void OnDownloadStarted() {
                        isDownloading = true;
                    }

                    @Override
                    public void onDownloadProcess(double pPercent, long pLength) {

                    }

                    // Reports code 04, then clears isDownloading before calling
                    // chosePlatformAndShow, because that method returns early while the flag is
                    // set.
                    @Override
                    public void OnDownloadCompleted() {

                        //上报
                        ReportHelper.getInstance().reportAdx(pAdInfo, mPosId, "04");
                        //清空下载列表
                        mHashMap.clear();
                        isDownloading = false;
                        chosePlatformAndShow(pAdInfo);

                    }

                    @Override
                    public void onDownloadFailed(String pReason) {

                        isDownloading = false;
                        // Clearing the map lets a later call download the same URL again.
                        mHashMap.clear();
                        if (mSplashAdListener != null) {
                            mSplashAdListener.onAdFailure("img " + pReason);
                        }
                    }
                });
            } else {
                LogUtil.d(TAG, "imgUrl is exist");
            }
        }
    }

    @Override
    public void chosePlatformAndShow(final AdInfo pAdInfo) {
        if (pAdInfo != null) {
            mAdInfo = pAdInfo;

            if (mHandler == null) {
                LogUtil.d(TAG, "chosePlatformAndShow waitime-->" + pAdInfo.getWaitTime());
                mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowing && mSplashAdListener != null) {
                            mSplashAdListener.onAdFailure("SplashAd show getTimeOut");
                        }
                        LogUtil.d(TAG, "chosePlatformAndShow ticked");
                    }
                }, TimeUnit.SECONDS.toMillis(pAdInfo.getWaitTime()));
            }
        }

        if (pAdInfo == null) {//广告数据为空
            return;
        }

        if (isDownloading) {//是否在下载图片
            return;
        }

        int jumpType = pAdInfo.getJumpType();
        if ((jumpType == AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD
                || jumpType == AdInfo.JUMP_TYPE_NOTIFICATION)
                && ContextUtil.isApplicationInstalled(mContext, pAdInfo.getPackageName())) {
            //app装了
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdFailure(pAdInfo.getPackageName() + " is installeds");
            }
            return;
        }

        String imgUrl = pAdInfo.getImgUrl();
        String imgPath = getImgPath(imgUrl);
        if (TextUtils.isEmpty(imgPath)) {
            if (mSplashAdListener != null) {
                mSplashAdListener.onAdFailure("imgUrl is empty");
            }
            return;
        }
        //图片
        File file = new File(imgPath);
        // If the file is missing, no failure is reported here.
        if (file.exists()) {
            int[] dimen = BitmapUtil.getImageDimenByPathName(file.getAbsolutePath());
            int imgWidth = dimen[0]; //图片宽度
            int imgHeight = dimen[1]; //图片高度

            // A width or height of -1 marks an unreadable image. The file is deleted so it is not
            // reused.
            if (imgWidth == -1 || imgHeight == -1) {
                //宽或高为-1的话，表示读到的图片是损坏的，删除掉该图片
                file.delete();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdFailure("img File corruption,delte!!!");
                }
                return;
            }

            // Portrait needs height at least equal to width: 1080x1920 passes, 1920x1080 fails.
            // Landscape needs the reverse. A square image passes both.
            if (ScreenUtil.isPortrait(mContext)) {
                //竖屏: 图片的高宽比，应该大于等于1
                if (imgHeight < imgWidth) {
                    LogUtil.w(TAG, "adx splash portrait but imgheight < imgwidth");
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdFailure("adx splash portrait but imgheight < imgwidth");
                    }
                    return;
                }
            } else {
                //横屏: 图片的高宽比，应该小于等于1
                if (imgWidth < imgHeight) {
                    LogUtil.w(TAG, "adx splash landscape but imgWidth < imgheight");
                    if (mSplashAdListener != null) {
                        mSplashAdListener.onAdFailure("adx splash landscape but imgWidth < imgheight");
                    }
                    return;
                }
            }

            LogUtil.d(TAG, "imgWidth -->" + imgWidth + " imgHeight-->" + imgHeight);

            //图片转化为bitmap
            int screenWidth = ScreenUtil.getScreenWidth(mContext);  //屏幕宽度
            int screenHeight = ScreenUtil.getScreenHeight(mContext);  //屏幕高度
            LogUtil.d(TAG, "screenWidth-->" + screenWidth + " screenHeight-->" + screenHeight);
            // Scales the screen height by 1080/1280, for example 1920 gives 1620. The requested
            // width is the full screen width.
            int reqHeight = (int) (1080 * screenHeight / 1280f); //1920,按比例换算

            // The bitmap is decoded on the calling thread. Only the view is built on the UI
            // thread.
            final Bitmap bitmap = BitmapUtil.getBitmapFromFile(imgPath, screenWidth, reqHeight);

            // If the activity is finishing, no view is built, isShowing stays false, and the
            // timeout reports the failure.
            if (mActivity != null && (!mActivity.isFinishing())) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before the constructor runs, so even if the view rejects the ad (for
                        // example show time 0), the timeouts stay silent.
                        isShowing = true;
                        mSplashAdView = new SplashAdView(mActivity, mContainer, pAdInfo, bitmap,
                                mSplashAdListener);
                    }
                });
            }
        }
    }

    /**
     * 获取图片的本地路径地址
     *
     * @param pImgUrl ：图片的网络地址url
     * @return ：返回结果
     */
    private String getImgPath(String pImgUrl) {
        // Uses the same last-'/' rule as downloadResource, so the path matches the downloaded
        // file. It returns null for an empty URL or an empty file name.
        String imgPath = null;
        if (!TextUtils.isEmpty(pImgUrl)) {
            String fileName = null;
            try {
                fileName = pImgUrl.substring(pImgUrl.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileName)) {
                imgPath = AdxConfig.SPLASH_IMG_DIR + fileName;
            }
        }
        return imgPath;
    }

}
