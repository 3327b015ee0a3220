/*
 * Runs a single shared interstitial ad controller that loads config, preloads ads and routes each
 * show to an ADX ad or to a third-party platform. init validates its arguments and then checks
 * storage and the database; only when both pass does it clean the cached picture folders, start
 * reporting, create the ADX manager, and either sync config at once or wait for a connectivity
 * broadcast. A config sync through BlockConfigManager ends in onConfigRequestFinished, which calls
 * downloadAd to preload the ADX image and third-party platforms, with priority blocks tried first.
 * getCacheReady gates a block on loaded config, network, block rate and impression limit, and
 * records its answer in mCacheReadyMap; show relies on that flag. ADX view events come back
 * through the public onAd* methods and are forwarded to the listener that the latest adxShow
 * installed.
 */
package com.valretix.interstitialaggregationad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ThirdPartyAppInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.PrefUtil;
import com.valretix.interstitialaggregationad.adx.AdxManager;
import com.valretix.interstitialaggregationad.adxinterstitial.AdxInterstitialView;
import com.valretix.interstitialaggregationad.bean.LifeCycleBean;
import com.valretix.interstitialaggregationad.bean.NormalPlatformBean;
import com.valretix.interstitialaggregationad.bean.PrioritPlatformBean;
import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.database.DatabaseManager;
import com.valretix.interstitialaggregationad.download.NativeDownloadManager;
import com.valretix.interstitialaggregationad.download.YSDownloadManager;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.valretix.interstitialaggregationad.listener.InterstitialRequestStateListener;
import com.valretix.interstitialaggregationad.network.NetworkExecute;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.utility.ResourceLoader;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LongLogTag is suppressed because TAG is 37 characters long, which is more than the 23-character
 * limit that older Android versions enforced on log tags.
 */
@SuppressLint("LongLogTag")
public class InterstitalAggregationSDK {
    private static final String TAG = "ValretixAds_InterstitalAggregationSDK";
    /**
     * The Activity of context
     */
    private Activity mActivity;

    /**
     * The AppContext of context
     */
    private Context mAppContext;

    /**
     * The AppKey by the ValretixAds
     */
    private String mAppkey;

    /**
     * Instance of InterstitalAggregationSDK
     */
    private static InterstitalAggregationSDK interstitalAggregationSDK;

    /**
     * Only for init Only once
     */
    private boolean isInit;

    /**
     * Report data helper
     */
    private ReportHelper mReportHelper;

    /**
     * Boardcast
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The Cache of channel
     */
    private String mCacheChannel;

    /**
     * Filled from InterstitialFactory.judgeThirdPartyPlatform only when init gets past the storage
     * and database checks; until then it stays empty.
     */
    public String adsList = "";

    /**
     * Starts true and is set back to true on every third-party onAdClose. Apart from that, this
     * class only reads or writes it through getAdviewIsRetry and setAdviewIsRetry.
     */
    private boolean isRetry = true;

    /**
     * Counts consecutive misses on the third-party path of getCacheReady and resets to 0 on a hit.
     * downloadAd preloads priority blocks only while this is at most 3; after four misses in a row
     * it is 4, and normal blocks are preloaded instead.
     */
    private int retry = 0;

    /**
     * The Listener of interstitial's event
     */
    private InterstitialAdListener mShowListener;

    /**
     * Created only in initAdxManager, so it stays null when init stops at the storage or database
     * check; getCacheReady null-checks it for that reason.
     */
    private AdxManager mAdxManager;
    /**
     * Holds the last third-party readiness result per block id. show resets the entry to false
     * after a show, which forces a fresh check next time. The ADX branch of getCacheReady never
     * writes here, so show runs getCacheReady again in that case.
     */
    private HashMap<String,Boolean> mCacheReadyMap=new HashMap<String,Boolean>();

    /**
     * Private so that the only way to get an instance is getInstance.
     */
    private InterstitalAggregationSDK() {

    }

    /**
     * Lazily creates the shared instance. Because onDestory nulls the static field, the next call
     * after it builds a fresh instance that must be initialized again.
     */
    public static synchronized InterstitalAggregationSDK getInstance() {
        if (interstitalAggregationSDK == null) {
            synchronized (InterstitalAggregationSDK.class) {
                if (interstitalAggregationSDK == null) {
                    interstitalAggregationSDK = new InterstitalAggregationSDK();
                }
            }
        }
        return interstitalAggregationSDK;
    }

    /**
     * Init object
     * 
     * @param activity: Activity object
     * @param appkey: Valretix appkey
     */
    public void init(Activity activity, String appkey) {
        // Order matters: the test-environment check runs first so that any host override is
        // already in place before config is requested. A null activity or an empty appkey throws
        // IllegalArgumentException. A failed storage or database check only logs, and leaves
        // reporting, the ADX manager and the receiver unset.
        LogUtil.setDebug(true);
        Log.i(TAG, "---------------InterstitalAggregationSDK init---------------");
        Log.i("PRODUCT INFO", "author:Developer email:developer@mail.example version:"
                + "3.1.2" + " productName:" + "InterstitalNordeZoSDK");
        checkTestEnvironment();
        if (activity == null) {
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            throw new IllegalArgumentException(
                    "Please fill in appkey, if you don't know about appkey,you can contact to us!");
        }
        mAppkey = appkey;
        // Setup below needs write permission and mounted external storage, because cached pictures
        // and APKs live under the external root paths.
        if (!checkPermissionAndExternalStoreReady(activity.getApplicationContext())) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
        } else if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
        } else {
            // The three setup calls must stay in this order: initMoudule sets the ADX picture path
            // that later downloads use, and initAdxManager must run before any sync can reach
            // downloadAd.
            adsList = InterstitialFactory.judgeThirdPartyPlatform();
            initMoudule(mAppContext,mAppkey);
            initAdxManager();
            // Opens the same "ValretixAds" preferences name that getGlobalConfig reads.
            PrefUtil.getInstance(mAppContext, "ValretixAds");
            // With no connection, the connectivity receiver triggers the first sync later; with a
            // connection, config is requested right away.
            if (!ContextUtil.isNetworkConnected(mAppContext)) {
                registerBoardcastReceiver(mAppContext);
            } else {
                syncAdxConfig();
            }
        }
    }

    /**
     * Returns null until init has passed its argument checks; getGlobalConfig, getCacheReady and
     * getChannel depend on it.
     */
    public Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Check if the permission is granted and the SDcard is available
     * 
     * @param context
     * @return
     */
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both conditions are required; if either one fails, init skips all module setup.
        return ContextUtil.checkPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Check the Database
     */
    private static boolean checkDatabase() {
        // Because && short-circuits, the interstitial database is checked only after initDatabase
        // has succeeded.
        return DatabaseManager.getInstance().initDatabase()
                && DatabaseManager.getInstance().checkInterstitialDatabase();
    }

    /**
     * First builds the ADX picture and APK paths from the root path plus the package name, for
     * example root + "com.example.app/pictures/"; checkAdx reads the picture path, so this must
     * run before it. It then empties the top level of the YS picture folder, or creates the folder
     * if it is missing. File.delete does not remove non-empty subdirectories. Exceptions are
     * printed and swallowed.
     */
    private static void checkYS(Context context) {
        NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH = NordeZoConfiguration.AD_ADX_ROOT_PATH
                + context.getPackageName() + "/pictures/";
        NordeZoConfiguration.AD_ADX_APK_ROOT_PATH = NordeZoConfiguration.AD_ADX_ROOT_PATH
                + context.getPackageName() + "/apk/";
        File file = new File(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH);
        try {
            if (file.exists()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].exists()) {
                        fileList[i].delete();
                    }
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prunes the ADX picture folder. A file with an expired lifecycle record is deleted along with
     * its record. A file with no record is deleted. A file whose record exists but reads back as
     * null is kept. Any exception stops the scan and leaves the remaining files untouched.
     */
    private static void checkAdx() {
        try {
            Log.v(TAG, "ADX\u6587\u4ef6\u8def\u5f84: "+ NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH);
            File file = new File(NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH);
            if (file.exists()) {
                File[] fileList = file.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].exists()) {
                        boolean lifeCycleExists = AdInfoDB.queryLifeCycleIsExist(fileList[i].getName());
                        if (lifeCycleExists) {
                            LifeCycleBean lifeCycleBean = AdInfoDB.queryLifeCycle(fileList[i]
                                    .getName());
                            if (null == lifeCycleBean) {
                                continue;
                            }
                            // Cached pictures expire after seven days
                            boolean isDelete = (System.currentTimeMillis()
                                    - Long.valueOf(lifeCycleBean.timeStamp) > 86400000 * 7);
                            // 86400000 * 7 is 604800000 ms, which fits in an int. A picture
                            // stamped eight days ago differs by 691200000 ms and is removed; one
                            // stamped six days ago differs by 518400000 ms and is kept.
                            if (isDelete) {
                                fileList[i].delete();
                                AdInfoDB.deleteLifeCycle(fileList[i].getName());
                            }
                        } else {
                            fileList[i].delete();
                        }
                    }
                }
            } else {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get GlobalConfig bean
     * 
     * @return
     */
    public synchronized GlobalConfig getConfig() {
        // The result is never null. Missing, empty or invalid JSON yields a default-constructed
        // GlobalConfig; a JSONException is printed.
        GlobalConfig globalConfig = new GlobalConfig();
        String globalConfigJson = getGlobalConfig();
        try {
            if (!TextUtils.isEmpty(globalConfigJson)) {
                JSONObject jsonObject = new JSONObject(globalConfigJson);
                globalConfig.decode(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return globalConfig;
    }

    /**
     * Get the Json String of GlobalConfig
     * 
     * @return
     */
    private String getGlobalConfig() {
        // Before init there is no context, so getConfig receives null and returns a default
        // config.
        if (null == mAppContext) {
            return null;
        }
        // Reads the same "ValretixAds" preferences that init opens through PrefUtil.
        SharedPreferences preferences = mAppContext.getSharedPreferences("ValretixAds",
                Activity.MODE_PRIVATE);
        return preferences.getString(NordeZoConfiguration.INTERSTITIAL_GLOBAL_CONFIG, "");
    }

    /**
     * Check the cellular network
     */
    private boolean checkGlobalEnv() {
        // Returns false only when supportNetworkType is 0 and the current network is not "wifi";
        // any other type value allows preloading on every network.
        boolean support = true;
        GlobalConfig globalConfigBean = getConfig();
        if (globalConfigBean != null) {
            if (globalConfigBean.getSupportNetworkType() == 0
                    && !ContextUtil.getSimpleNetwork(getApplicationContext()).equals("wifi")) {
                // Does not support the cellular network
                Log.w(TAG, "Preload does not support the cellular network");
                support = false;
            }
        }
        return support;
    }

    /**
     * Download Ads
     */
    private void downloadAd() {
        // Called from getCacheReady, from onConfigRequestFinished and from onMessageReceived. The
        // ADX image is fetched whenever ADX info exists; third-party preloading needs a non-empty
        // platform info map.
        if (checkGlobalEnv()) {
            AdInfo adInfo = BlockConfigManager.getInstance().getAdxInfo();
            if (adInfo != null) {
                mAdxManager.downlaodImage(mAppContext, adInfo);
            }

                Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = BlockConfigManager.getInstance()
                        .getThirdPartyInfoMap();
                if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
                    List<PrioritPlatformBean> prioritList = BlockConfigManager.getInstance()
                            .getNotReadyPriorit();
                    // Priority blocks that are not yet ready are preloaded while retry is at most
                    // 3. Otherwise the not-ready normal blocks are preloaded, so repeated misses
                    // shift work to normal blocks until a hit resets retry.
                    if (!prioritList.isEmpty() && retry <= 3) {
                        for (PrioritPlatformBean prioritBean : prioritList) {
                            for (ThirdPartyBlockInfo.PrioritBlockConfig blockConfig : prioritBean.getList()) {
                                if (blockConfig != null) {
                                    String appName = blockConfig.getThirdPartyName();
                                    String thirdBlockId = blockConfig.getThirdPartyBlockId();
                                    downloadPrioritAd(thirdPartyAppInfos.get(appName),
                                            thirdBlockId, prioritBean.getOurBlockId());
                                }
                            }
                        }
                    } else {
                        List<NormalPlatformBean> normalList = BlockConfigManager.getInstance()
                                .getNotReadyNormal();
                        if (!normalList.isEmpty()) {
                            for (NormalPlatformBean bean : normalList) {
                                for (ThirdPartyBlockInfo.BlockConfig blockConfig : bean.getList()) {
                                    if (blockConfig != null) {
                                        String appName = blockConfig.getThirdPartyName();
                                        String thirdBlockId = blockConfig.getThirdBlockId();
                                        downloadAd(thirdPartyAppInfos.get(appName), thirdBlockId,
                                                bean.getOurBlockId());
                                    }
                                }
                            }
                        }
                    }
                    // Registering here means that later connectivity changes re-run preloading,
                    // even when init had a network and therefore skipped registration.
                    if (mBroadcastReceiver == null) {
                        registerBoardcastReceiver(getApplicationContext());
                    }
                }
        }
    }

    /**
     * Download Priority Advert
     * 
     * @param info
     */
    private void downloadPrioritAd(final ThirdPartyAppInfo info,
                                   final String thirdBlockId, final String ourBlockId) {
        // Reuses the factory's platform instance for this block and platform name, and creates one
        // if none exists. A platform that is already loading or ready is skipped, which avoids
        // duplicate requests.
        if (BlockConfigManager.getInstance().getThirdPartyInfoMap() != null) {
            BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId,
                    info.getThirdPartyName());
            if (platform == null) {
                platform = InterstitialFactory.createPlatform(ourBlockId, info.getThirdPartyName());
            }
            if (platform != null) {
                int code = platform.getStatusCode(ourBlockId);
                if (code == NordeZoConfiguration.STATUS_CODE_LOADING) {
                    Log.v(TAG, info.getThirdPartyName() + "  loading\uff0cskip");
                } else if (code == NordeZoConfiguration.STATUS_CODE_READY) {
                    Log.v(TAG, info.getThirdPartyName() + "  ready\uff0cskip");
                } else {
                    // Preloads with the activity captured in init, not the activity later passed
                    // to show.
                    platform.preload(mActivity, info.getThirdPartyAppkey(), thirdBlockId,
                            info.getThirdPartyAppsecret(), ourBlockId,
                            new InterstitialNordeZoEventListener() {
                                @Override
                                public void onAdClick(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdClick");
                                }

                                @Override
                                public void onAdShow(Activity activity, String ourBlockId, String platform) {
                                    Log.v(TAG, "onAdShow");
                                    // Two show counters are bumped: one per block, and one per
                                    // platform key. For a platform named Foo the key is
                                    // "interstitialFoopriorit", which keeps priority shows counted
                                    // apart from normal shows.
                                    ShowLimitHelper.updateShowLimit(ourBlockId);
                                    ShowLimitHelper.updateShowLimit("interstitial"
                                            + platform + "priorit");
                                }

                                @Override
                                public void onAdFailed(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdFailed");
                                }

                                @Override
                                public void onAdClose(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdClose");
                                    // Closing resyncs config, and that ends in downloadAd, so the
                                    // next ad starts preloading after each close.
                                    isRetry = true;
                                    syncAdxConfig();
                                }

                                @Override
                                public void onCacheReady(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onCacheReady");
                                }
                            });
                }
            }
        }
    }

    /**
     * Download Advert
     * 
     * @param info: Platform info bean
     * @param thirdBlockId: BlockId of third part platform
     * @param ourBlockId: BlockId of us
     */
    private void downloadAd(final ThirdPartyAppInfo info, final String thirdBlockId,
            final String ourBlockId) {
        // Follows the same steps as downloadPrioritAd, but reads the block id through
        // getThirdBlockId and counts shows under a key without the "priorit" suffix.
        if (BlockConfigManager.getInstance().getThirdPartyInfoMap() != null) {
            BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId,
                    info.getThirdPartyName());
            if (platform == null) {
                platform = InterstitialFactory.createPlatform(ourBlockId, info.getThirdPartyName());
            }
            if (platform != null) {
                int code = platform.getStatusCode(ourBlockId);
                if (code == NordeZoConfiguration.STATUS_CODE_LOADING) {
                    Log.v(TAG, info.getThirdPartyName() + "  loading\uff0cskip");
                } else if (code == NordeZoConfiguration.STATUS_CODE_READY) {
                    Log.v(TAG, info.getThirdPartyName() + "  ready\uff0cskip");
                } else {
                    platform.preload(mActivity, info.getThirdPartyAppkey(), thirdBlockId,
                            info.getThirdPartyAppsecret(), ourBlockId,
                            new InterstitialNordeZoEventListener() {
                                @Override
                                public void onAdClick(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdClick");
                                }

                                @Override
                                public void onAdShow(Activity activity, String ourBlockId, String platform) {
                                    Log.v(TAG, "onAdShow");
                                    ShowLimitHelper.updateShowLimit(ourBlockId);
                                    // For a platform named Foo this key is "interstitialFoo".
                                    ShowLimitHelper.updateShowLimit("interstitial"
                                            + platform );
                                }

                                @Override
                                public void onAdFailed(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdFailed");
                                }

                                @Override
                                public void onAdClose(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onAdClose");
                                    isRetry = true;
                                    syncAdxConfig();
                                }

                                @Override
                                public void onCacheReady(Activity activity, String ourBlockId) {
                                    Log.v(TAG, "onCacheReady");
                                }
                            });
                }
            }
        }
    }

    public boolean getAdviewIsRetry() {
        return isRetry;
    }

    public void setAdviewIsRetry(boolean isRetry) {
        this.isRetry = isRetry;
    }

    /**
     * Check the limit of Block
     * 
     * @param blockId
     * @return
     */
    private boolean checkBlockLimit(String blockId) {
        // A true result means the block is still allowed to show under its impression limit.
        return BlockConfigManager.getInstance().impressionLimit(blockId);
    }

    /**
     * Show advert by blockID
     * 
     * @param activity: Activity object
     * @param ourBlockId: BlockId
     */
    public void show(final Activity activity, final String ourBlockId) {
        Log.i(TAG, "---------------InterstitalAggregationSDK show---------------");
        // A block not flagged ready triggers getCacheReady here; show returns at once if that
        // check fails. A true result from the ADX branch lets show continue even though the flag
        // stays unset.
        if(!mCacheReadyMap.containsKey(ourBlockId) || !mCacheReadyMap.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method before the show method!");
            if (!getCacheReady(ourBlockId)) return;
        }
        // Argument and network checks come after the readiness check, so a missing block id is
        // first reported through getCacheReady.
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "show param error");
        } else if (!ContextUtil.isNetworkConnected(activity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
        } else if (!checkBlockLimit(ourBlockId)) {
            Log.w(TAG, "over than show limit");
        } else {
            // A ready ADX ad with cached info always takes precedence over third-party platforms.
            // The show is posted to the UI thread because it builds a view.
            if (mAdxManager.getStatusCode() == NordeZoConfiguration.STATUS_CODE_READY && mAdxManager.getAdInfoCache() != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adxShow(activity, ourBlockId);
                    }
                });
            } else {
            Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = BlockConfigManager
                    .getInstance().getThirdBlockInfoMap();
            // A priority config chosen for this block is shown through its platform, and show
            // returns before the flag reset below, so that block's ready flag keeps its value.
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdBlockInfoMap.get(ourBlockId);
            if (thirdPartyBlockInfo != null) {
                ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = BlockConfigManager
                        .getInstance().chosePrioritBlockConfig(ourBlockId,
                                thirdPartyBlockInfo.getPrioritConfig());
                if (prioritBlockConfig != null) {
                    BasePlatform prioritPlatForm = InterstitialFactory.getPlatform(ourBlockId,
                            prioritBlockConfig.getThirdPartyName());
                    if (prioritPlatForm != null) {
                        prioritPlatForm.show(activity, prioritBlockConfig.getThirdPartyBlockId(),
                                ourBlockId);
                    }
                    return;
                }
            }
            // Otherwise one platform is chosen through choseLuckyPlatform. Every block config
            // whose platform name matches the chosen one is shown, so duplicate configs for the
            // same name show more than once.
            ThirdPartyAppInfo info = BlockConfigManager.getInstance().choseLuckyPlatform(ourBlockId);
            if (info != null) {
                Log.d(TAG, "thirdPartyPlatformInfoBean-->" + info);
                Map<String, ThirdPartyBlockInfo> blockInfoMap = BlockConfigManager.getInstance()
                        .getThirdBlockInfoMap();
                ThirdPartyBlockInfo blockInfo = blockInfoMap.get(ourBlockId);
                if (blockInfo != null) {
                    if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                            if (!TextUtils.isEmpty(info.getThirdPartyName())
                                    && !TextUtils.isEmpty(config.getThirdPartyName())) {
                                if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                    String thirdBlockId = config.getThirdBlockId();
                                    BasePlatform platform = InterstitialFactory
                                            .getPlatform(ourBlockId, config.getThirdPartyName());
                                    if (platform != null) {
                                        platform.show(activity, thirdBlockId, ourBlockId);
                                    }
                                }
                            } else {
                                Log.e(TAG, "info.getName is null or config.get3rdName is null");
                            }
                        }
                    } else {
                        Log.e(TAG, "blockInfo.getConfigs() is Empty");
                    }
                } else {
                    Log.e(TAG, "blockInfo is null");
                }
            } else {
                Log.e(TAG, "info is null");
            }
            }
            // Clearing the flag forces the next show of this block to run getCacheReady again.
            mCacheReadyMap.put(ourBlockId,false);
        }
    }

    /**
     * Each ADX show makes a new listener with the ad and block id of that show. Events are
     * reported as "05" shown, "06" clicked and "07" dismissed, each also sent to the DSP URLs.
     * Dismissal resyncs the config. The view uses the activity passed to show.
     */
    private void adxShow(Activity pActivity, String pBlockId) {
        Log.v(TAG, "---------------Adx show---------------");
        final String blockId = pBlockId;
        final AdInfo adInfo = mAdxManager.getAdInfoCache();
        // Replaces mShowListener on every ADX show; the public onAd* methods forward to whichever
        // listener was installed last. The final copies pin the ad and block id of this show.
        mShowListener = new InterstitialAdListener() {
            @Override
            public void onAdPresent() {
                Log.v(TAG, "Adx onAdDisplay");
                AdxReportHelper.report(adInfo, blockId, "05");
                // A null or empty URL list is skipped; each URL is sent to the DSP once per event.
                if (adInfo.getReportDataShowUrls() != null && !adInfo.getReportDataShowUrls().isEmpty()) {
                    for (String url : adInfo.getReportDataShowUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
            }

            @Override
            public void onAdClicked() {
                Log.v(TAG, "Adx onAdClick");
                AdxReportHelper.report(adInfo, blockId, "06");
                if (adInfo.getReportDataClickUrls() != null && !adInfo.getReportDataClickUrls().isEmpty()) {
                    for (String url : adInfo.getReportDataClickUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
            }

            @Override
            public void onAdDismissed() {
                Log.v(TAG, "Adx onAdDismiss");
                AdxReportHelper.report(adInfo, blockId, "07");
                syncAdxConfig();
            }

            @Override
            public void onAdFailure(String message) {
                Log.v(TAG, "Adx onAdFailure: " +message);
            }
        };
        // The view is created and not kept; its events reach this class only through onAdPresent,
        // onAdClicked, onAdDismissed and onAdFailure.
        new AdxInterstitialView(pActivity,adInfo, blockId);
    }

    /**
     * Check result of Advert pulling
     * 
     * @param ourBlockId
     * @return
     */
    public boolean getCacheReady(String ourBlockId) {
        Log.i(TAG, "---------------InterstitalAggregationSDK getCacheReady---------------");
        // Checks run in order, and the first failure returns false with its own report code: empty
        // block id 1701, no network 1703, block rate 1705, impression limit 1704. A third-party
        // hit reports 1700.
        boolean result;
        // Until all three config maps are loaded the answer is false, with no report and no
        // preload.
        if (BlockConfigManager.getInstance().getAppBlockInfoMap() != null
                && BlockConfigManager.getInstance().getThirdPartyInfoMap() != null
                && BlockConfigManager.getInstance().getThirdBlockInfoMap() != null) {
            if (TextUtils.isEmpty(ourBlockId)) {
                result = false;
                Log.e(TAG, "getCacheReady param error");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1701");
                ReportHelper.getInstance().reportInterstitial(builder);
            } else if (getApplicationContext() == null) {
                result = false;
            } else if (!ContextUtil.isNetworkConnected(getApplicationContext())) {
                Log.w(TAG, "getCacheReady network connection failed");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1703");
                ReportHelper.getInstance().reportInterstitial(builder);
                result = false;
            } else if (!BlockConfigManager.getInstance().judgeBlockIsAllow(ourBlockId)) {
                Log.w(TAG, "judge block rate not pass");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1705");
                ReportHelper.getInstance().reportInterstitial(builder);
                result = false;
            } else if (!BlockConfigManager.getInstance().impressionLimit(ourBlockId)) {
                Log.w(TAG, "judge block show limit not pass");
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType(
                        "1704");
                ReportHelper.getInstance().reportInterstitial(builder);
                result = false;
            } else if (mAdxManager != null && mAdxManager.getStatusCode() == NordeZoConfiguration.STATUS_CODE_READY
                    && mAdxManager.getAdInfoCache() != null) {
                downloadAd();
                result = true;
            } else {
                // Each miss increments retry and each hit resets it to 0. Preloading is triggered
                // on both outcomes, and the answer is stored for show.
                result = BlockConfigManager.getInstance().getCacheReady(ourBlockId);
                if (!result) {
                    Log.w(TAG, ourBlockId + " not cache ready");
                    retry += 1;
                } else {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId)
                            .setEventType("1700");
                    ReportHelper.getInstance().reportInterstitial(builder);
                    retry = 0;
                }
                downloadAd();
                mCacheReadyMap.put(ourBlockId,result);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Pull GlobalConfig and Block config
     */
    private void syncAdxConfig() {
        // onRequestStart and onRequestSuccess do nothing; completion is handled in
        // onConfigRequestFinished.
        InterstitialRequestStateListener interstitialRequestStateListener = new InterstitialRequestStateListener() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(Object object) {

            }

            @Override
            public void onRequestFailed(int errorCode) {
                // A code of 200 is only logged. Any other code falls back to the JSON cached under
                // "interstitial_data".
                if (errorCode == 200) {
                    Log.d(TAG, "resultCode is 200");
                } else {
                    Log.v(TAG,
                            "If the config have already exists in database when the config"
                                    + " request failed.It will update"
                                    + " the config time stamp and render memory variable.");
                    String jsonStr = PrefUtil
                            .getString("interstitial_data");
                    Log.d(TAG, "cache config json str-->" + jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.length() > 0) {
                                int configType = jsonObject.optInt("configType");
                                // configType 1 is parsed with parseMediationConfig and handed to
                                // parseAggregationConfig. configType 2 goes through parseAdxConfig
                                // and saveAdxConfig. Any other value is ignored.
                                if (configType == 1) {
                                    Object[] objects = HttpHelper.parseMediationConfig(jsonObject);
                                    if (null == objects) {
                                        // Each early return in this fallback also skips the
                                        // receiver registration at the end.
                                        return;
                                    }
                                    // Passing this listener means a config rebuilt from the cache
                                    // still reaches onConfigRequestFinished, and therefore
                                    // downloadAd.
                                    BlockConfigManager.getInstance().parseAggregationConfig(
                                            objects, mAppkey, configType, this);
                                } else if (configType == 2) {
                                    /* parse adx config */
                                    Object[] objects = HttpHelper.parseAdxConfig(jsonObject);
                                    if (objects == null || objects.length < 0) {
                                        return;
                                    }
                                    // The array passed on is the configType followed by the first
                                    // three parsed objects, so parseAdxConfig must return at least
                                    // three elements.
                                    BlockConfigManager.getInstance().saveAdxConfig(new Object[]{
                                            configType, objects[0], objects[1], objects[2]}, mAppkey, this);
                                }
                            } else {
                                Log.w(TAG, "cache config is null");
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Registers for connectivity changes so that a later connection retries the
                    // sync.
                    if (mBroadcastReceiver == null) {
                        registerBoardcastReceiver(getApplicationContext());
                    }
                }
            }

            /*
             * Reports the loaded config and starts preloading adverts.
             */
            @Override
            public void onConfigRequestFinished(int configType, String appkey) {
                // Type 1 posts a mediation report carrying SDK version "3.1.2". Type 2 reports
                // only when ADX info exists. Both types then start preloading.
                if(1 == configType) {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setSspType(
                            ReportHelper.SSP_TYPE_MEDIATION)
                            .setAdType(ReportHelper.AD_TYPE_INTERSTITIAL).setEventType("02").setSdkVersion("3.1.2");
                    ReportHelper.getInstance().postReport(builder);
                } else if(2 == configType && BlockConfigManager.getInstance().getAdxInfo() != null){
                    AdxReportHelper.report(BlockConfigManager.getInstance().getAdxInfo(), "02");
                }

                downloadAd();
            }
        };
        // The request carries the appkey given to init and the channel resolved by getChannel.
        BlockConfigManager.getInstance().syncAdxConfig(getApplicationContext(), mAppkey,
                getChannel(), interstitialRequestStateListener);
    }

    /**
     * Get the channel
     * 
     * @return
     */
    private String getChannel() {
        // The channel is looked up once from the "channel_id" resource. A null or empty value is
        // replaced by DEFUALT_CHANNEL_ID and cached, so later calls skip the lookup.
        if (mCacheChannel == null) {
            mCacheChannel = ResourceLoader.getDefault(getApplicationContext()).getConfig(
                    "channel_id");
        }
        if (mCacheChannel == null || mCacheChannel.equals("")) {
            mCacheChannel = NordeZoConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    /**
     * Generate the data for report
     * 
     * @param blockId
     * @param eventType
     * @param thirdPartySdkVersion
     * @param platform
     * @param aggrType
     * @return
     */
    public ReportInfoBean generateReportInfoBean(String blockId, String eventType,
            String thirdPartySdkVersion, String platform, String aggrType) {
        // Copies the five arguments into a new bean as given, without checking them.
        ReportInfoBean bean = new ReportInfoBean();
        bean.blockId = blockId;
        bean.eventType = eventType;
        bean.thirdPartySdkVersion = thirdPartySdkVersion;
        bean.platform = platform;
        bean.aggrType = aggrType;
        return bean;
    }

    /**
     * Registered BoardcastReceiver
     * 
     * @param context
     */
    private void registerBoardcastReceiver(Context context) {
        // The field guard keeps at most one receiver registered. Only CONNECTIVITY_ACTION is
        // filtered, and intents that are null or carry an empty action are ignored.
        if (mBroadcastReceiver == null) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = null;
                    if (intent != null) {
                        action = intent.getAction();
                        if (action == null || "".equals(action)) {
                            Log.w(TAG, "intent failed");
                        } else {
                            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                InterstitalAggregationSDK.this.onMessageReceived(context, action);
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
            mBroadcastReceiver = receiver;
        }
    }

    /**
     * If the network was connected,then pulling config
     * 
     * @param context
     * @param action
     */
    private void onMessageReceived(Context context, String action) {
        // Without a network nothing happens. With a network, config is synced when preferences
        // hold no global config or memory holds no block map; when both are present, preloading
        // runs directly.
        if (action == null || context == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
        } else {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e(TAG, "Boardcast Receiver!");
                if (ContextUtil.isNetworkConnected(context) && TextUtils.isEmpty(getGlobalConfig())) {
                    Log.v(TAG, "Have network, database no config, syncConfig");
                    syncAdxConfig();
                } else {
                    if (ContextUtil.isNetworkConnected(context)) {
                        if (BlockConfigManager.getInstance().getAppBlockInfoMap() == null) {
                            Log.v(TAG, "Have network, database have config, memory no config\uff0csyncConfig");
                            syncAdxConfig();
                        } else {
                            Log.v(TAG, "Have network, database have config, memory have config\uff0cdownload");
                            downloadAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregister Boardcast
     */
    private void unregisterReceiver() {
        // Failures are printed and swallowed. The field is not cleared here.
        try {
            if (mBroadcastReceiver != null)
                mAppContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be execute when you wanna destroy Valretix SDK.In this method,we will unregister the
     * receiver, release the managers and network requests, and close the database.
     */
    public void onDestory() {
        // The receiver is unregistered first, so no connectivity callback reaches managers that
        // the calls below release.
        unregisterReceiver();
        BlockConfigManager.getInstance().onDestory();
        InterstitialFactory.onDestory();
        DatabaseManager.getInstance().onDestory();
        NativeDownloadManager.getInstance().onDestory();
        YSDownloadManager.getInstance().onDestory();
        NetworkExecute.getInstance().onDestory();
        if (interstitalAggregationSDK != null) {
            // After this, getInstance returns a new instance, and init must be called again before
            // any other use.
            interstitalAggregationSDK = null;
        }
    }

    /**
     * The onPause() Handle the Activity lifecycle
     */
    public void onPause() {

    }

    /**
     * The onResume() Handle the Activity lifecycle
     */
    public void onResume() {

    }

    /**
     * The onStop() Handle the Activity lifecycle
     */
    public void onStop() {

    }

    /**
     * Empty, like onPause, onResume and onStop; calling it has no effect.
     */
    public void onStart() {

    }

    public String getAdsList() {
        // Returns "" when the list is null or empty.
        return !TextUtils.isEmpty(adsList) ? adsList : "";
    }

    private void initMoudule(Context context,String appkey){
        // isInit limits folder cleanup to once per instance. ReportHelper is initialized only on
        // the first call, which also posts event "15".
        if(!isInit){
            checkYS(context);
            checkAdx();
            isInit = true;
        }
        if(mReportHelper == null){
            mReportHelper = ReportHelper.getInstance();
            mReportHelper.init(mAppContext,appkey);
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
            ReportHelper.getInstance().reportInterstitial(builder);
        }
    }

    /**
     * Marker files on external storage switch the request hosts and turn on the report debug flag.
     * These are static settings, so they affect every later request; exceptions are swallowed.
     */
    private void checkTestEnvironment() {
        try {
            File adtest = new File(Environment.getExternalStorageDirectory().getPath() + "/mobgiadtest.txt");
            if (adtest.exists()) {
                NordeZoConfiguration.HOST = "https://test-api.adsdk.example/";
                NordeZoConfiguration.POST_HOST = "https://test-stat.adsdk.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File adreport = new File(Environment.getExternalStorageDirectory().getPath() + "/interstitaladreport.txt");
            if (adreport.exists()) {
                NordeZoConfiguration.REPOT_DEBUG = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAdxManager() {
        // A repeated init keeps the existing manager and its cached ad.
        if (mAdxManager == null) {
            mAdxManager = new AdxManager();
        }
    }

    /**
     * ADX 展示回调
     */
    public void onAdPresent() {
        // Does nothing until an ADX show has installed a listener.
        if (mShowListener != null) {
            mShowListener.onAdPresent();
        }
    }

    /**
     * ADX 点击回调
     */
    public void onAdClicked() {
        if (mShowListener != null) {
            mShowListener.onAdClicked();
        }
    }

    /**
     * ADX 关闭回调
     */
    public void onAdDismissed() {
        if (mShowListener != null) {
            mShowListener.onAdDismissed();
        }
    }

    /**
     * ADX 失败回调
     * @param pMessage
     */
    public void onAdFailure(String pMessage) {
        if (mShowListener != null) {
            mShowListener.onAdFailure(pMessage);
        }
    }
}
