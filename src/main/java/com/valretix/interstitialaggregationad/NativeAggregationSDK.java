/*
 * Process-wide entry point of the native ad SDK. init() validates context and appkey, checks write
 * permission, mounted storage and the database tables, starts statistics and reports an init
 * event. It then records which third-party native SDK classes are present, clears the native
 * picture directory and either fetches config or, when offline, registers a connectivity receiver.
 * syncConfig() passes the request to BlockConfigManager; on failure it falls back to the config
 * stored in the database and listens for connectivity. Connectivity broadcasts run syncConfig()
 * again when the network is up and the config is missing from the database or from memory.
 * Controllers need getAppContext() to be set by init() and call registerBoardcastReceiver() after
 * preloading.
 */
package com.valretix.interstitialaggregationad;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.common.utils.ContextUtil;
import com.valretix.interstitialaggregationad.bean.NativeGlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.database.DatabaseManager;
import com.valretix.interstitialaggregationad.listener.InterstitialRequestStateListener;
import com.valretix.interstitialaggregationad.utility.ResourceLoader;

import java.io.File;

/**
 * Process-wide singleton holding the app context, appkey, channel and the single connectivity
 * receiver. init() takes effect once it gets past its checks.
 */
public class NativeAggregationSDK {

    private static final String TAG = "ValretixAds_NativeAggregationSDK";

    /**
     * Created on first use inside the synchronized getInstance(), so concurrent first calls share
     * one instance.
     */
    private static NativeAggregationSDK sInstance = null;

    private String mAppkey = null;
    private Context mAppContext = null;
    private String mCacheChannel = null;

    /**
     * Global config cached by getConfig() and used by the config-failure fallback to restamp the
     * stored config.
     */
    private NativeGlobalConfigBean mNativeGlobalConfigBean;

    /**
     * For doing the statistics
     */
    private AnalysisBuilder mAnalysisBuilder = null;

    /**
     * For third party NativeAd to check the platforms that been installed
     */
    private String adsList = "";

    /**
     * Non-null once a receiver is registered, and acts as the guard so at most one connectivity
     * receiver is registered. No code in this class unregisters it.
     */
    private BroadcastReceiver mBroadcastReceiver = null;

    private NativeAggregationSDK() {
    }

    public synchronized static NativeAggregationSDK getInstance() {
        if (sInstance == null) {
            sInstance = new NativeAggregationSDK();
        }

        return sInstance;
    }

    /**
     * init
     *
     * @param context context
     * @param appkey  appkey
     */
    public void init(Context context, String appkey) {
        Log.v(TAG, "---------------NativeAggregationSDK init---------------");
        Log.i("PRODUCT INFO","author:sdkdev email:sdkdev@mail.example version:3.1.0 productName:NativeNordeZoSDK");
        // Runs on every init call, even repeated ones, before the once-only guard. If the marker
        // file exists on external storage, the static hosts switch to test endpoints. Any
        // exception here is only printed.
        try {
            // 存在测试标记文件时改成测试环境
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/mobgiadtest.txt");
            if (file.exists()) {
                NordeZoConfiguration.HOST = "https://test-api.adsdk.example/";
                NordeZoConfiguration.POST_HOST = "https://test-stat.adsdk.example/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The statistics builder is set only once storage and database checks below pass, so an
        // init that stops before them lets a later init call try again.
        if (mAnalysisBuilder != null) {
            Log.e(TAG, "Init just need to be used only once!!!");
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("ApplicationContext is expired!");
        }
        // The app context and appkey are stored before the storage and database checks. After an
        // init that stops early, getAppContext() is therefore non-null and controller constructors
        // pass their check.
        mAppContext = context.getApplicationContext();

        if (TextUtils.isEmpty(appkey)) {
            throw new IllegalArgumentException(
                    "Please fill in appkey, if you don't know about appkey,you can "
                            + "contact to us!");
        }
        mAppkey = appkey;

        // Both WRITE_EXTERNAL_STORAGE and mounted external storage are required. Without them init
        // stops with statistics unset, so a later init can retry.
        if (!checkPermissionAndExternalStoreReady(mAppContext)) {
            Log.w(TAG, "SDcard is unmouted or is not writeable!");
            return;
        }

        if (!checkDatabase()) {
            Log.w(TAG, "DB file don't exist!");
            return;
        }

        if (mAnalysisBuilder == null) {
            mAnalysisBuilder = AnalysisBuilder.getInstance();
            mAnalysisBuilder.initAnalysisBuilder(mAppContext, mAppkey, getChannel());
        }
        // The init event carries empty blockId, SDK version and platform fields, with the native
        // aggregation type.
        mAnalysisBuilder.postEvent(mAppContext, generateReportInfoBean("",
                NordeZoConfiguration.POST_INIT_SDK, "",
                "", NordeZoConfiguration.NativeAd));

        // Probed once per successful init and exposed through getAdList().
        adsList = judgeThirdPartyPlatform();

        // Every successful init empties the picture directory, so images cached by an earlier run
        // are never reused.
        checkNativeFile();

        // 判断网络类型 如果没有网络，先不拉配置，建立监听，等待网络过来之后再去拉配置
        // 如果有网络，那么则直接拉取配置文件
        if (!ContextUtil.isNetworkConnected(mAppContext)) {
            registerBoardcastReceiver(mAppContext);
        } else {
            syncConfig();
        }
    }

    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        return ContextUtil.checkPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * initDatabase() must succeed first, then the tables are checked. A false result from either
     * makes init stop.
     */
    private static boolean checkDatabase() {
        boolean result = DatabaseManager.getInstance().initDatabase();
        if (!result) {
            return false;
        } else {
            // 验证数据库是否有表
            return DatabaseManager.getInstance().checkInterstitialDatabase();
        }
    }

    /**
     * Plain builder that copies the arguments as given, with no validation; empty strings are
     * passed through.
     */
    public ReportInfoBean generateReportInfoBean(String blockId, String eventType,
            String thirdPartySdkVersion, String platform, String aggrType) {

        ReportInfoBean reportInfoBean = new ReportInfoBean();
        reportInfoBean.blockId = blockId;
        reportInfoBean.eventType = eventType;
        reportInfoBean.thirdPartySdkVersion = thirdPartySdkVersion;
        reportInfoBean.platform = platform;
        reportInfoBean.aggrType = aggrType;

        return reportInfoBean;
    }

    /**
     * adsListBuilder. Judge adList in this way will increase the startingTime.
     *
     * @return comma-separated list of the installed platforms
     */
    private String judgeThirdPartyPlatform() {

        StringBuilder stringBuilder = new StringBuilder("");
        try {
            // Class.forName throws when the class is absent, so the name is appended only if that
            // SDK is on the classpath; a missing class just logs its stack trace.
            if (Class.forName("com.qq.e.ads.nativ.NativeAD") != null) {
                stringBuilder.append("GDT,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.inmobi.ads.InMobiNative") != null) {
                stringBuilder.append("Inmobi,");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        String adList = stringBuilder.toString();

        // Trims the trailing comma: "GDT,Inmobi," becomes "GDT,Inmobi". With neither class present
        // the result is "".
        if (!TextUtils.isEmpty(adList)) {
            adList = adList.substring(0, adList.length() - 1);
        }
        return adList;
    }

    private void checkNativeFile() {
        // 清除not usefull的缓存
        Log.v(TAG, "new file: " + NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH
                + mAppContext.getPackageName() + "/");
        // Sets the static real path to the root path plus this app's package name plus "/", and
        // controllers and caches read it from there.
        NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL =
                NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH
                        + mAppContext.getPackageName()
                        + "/";
        File sdcardDir = new File(NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL);
        try {
            if (sdcardDir.exists()) {
                // Deletes the direct children only; File.delete() does not remove a non-empty
                // subdirectory.
                File[] files = sdcardDir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].exists()) {
                        files[i].delete();
                    }
                }
            } else {
                // Creates the directory chain when it is absent, so later picture writes have a
                // target.
                sdcardDir.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the native config request for this appkey and channel; the results are handled by
     * BlockConfigManager and the listener below.
     */
    private void syncConfig() {
        InterstitialRequestStateListener interstitialNordeZoRequestStateListener =
                new InterstitialRequestStateListener() {

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(Object responseObject) {
                    }

                    @Override
                    public void onRequestFailed(int errorCode) {
                        Log.v(TAG, "If the config have already exists in database when the config" +
                                " request failed.It will update the config time stamp and render " +
                                "memory variable.");
                        // On failure, a config already in the database gets its timeStamp set to
                        // the current milliseconds and is written back.
                        NativeGlobalConfigBean nativeGlobalConfigBean =
                                getConfig();
                        if (nativeGlobalConfigBean != null) {
                            nativeGlobalConfigBean.timeStamp =
                                    String.valueOf(System.currentTimeMillis());
                            AdInfoDB.insertOrUpdateNativeGlobalConfig(mAppkey,
                                    nativeGlobalConfigBean);
                        }
                        // Loads the block config from the database into memory only if memory has
                        // none, so a config loaded earlier is kept.
                        if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {
                            BlockConfigManager.getInstance()
                                    .setNativeBlockConfigBeanList(AdInfoDB.queryNativeBlockConfig());
                        }

                        // 监听一下网络情况 然后好有后续操作
                        if (mBroadcastReceiver == null) {
                            registerBoardcastReceiver(mAppContext);
                        }
                    }

                    @Override
                    public void onConfigRequestFinished(int configType, String appkey) {
                        AnalysisBuilder.getInstance().postEvent(mAppContext, generateReportInfoBean("",
                                NordeZoConfiguration.POST_REQUEST_NATIVE_CONFIG_FINISHED, "", "",
                                NordeZoConfiguration.NativeAd));
                    }
                };
        BlockConfigManager.getInstance()
                .syncNativeConfig(mAppContext, mAppkey, getChannel(),
                        interstitialNordeZoRequestStateListener);
    }

    /**
     * Synchronized lazy load keyed by mAppkey, which init() must set first. A null result is
     * retried on the next call.
     */
    private synchronized NativeGlobalConfigBean getConfig() {
        // 循环使用 不用每次都取了。
        if (mNativeGlobalConfigBean == null) {
            mNativeGlobalConfigBean = AdInfoDB.queryNativeGlobalConfig(mAppkey);
        }
        return mNativeGlobalConfigBean;
    }

    private boolean checkGlobalEnv() {
        // 这个地方不需要UI了 只需要知道网络环境
        // 如果是3G的情况 只需要预加载的时候判断一下
        NativeGlobalConfigBean globalConfigBean = getConfig();

        if (globalConfigBean != null && globalConfigBean.supportNetworkType != null &&
                globalConfigBean.supportNetworkType.equals("0") && !ContextUtil
                .getSimpleNetwork(mAppContext)
                .equals("wifi")) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    private String getChannel() {
        if (mCacheChannel == null) {
            // Read once from the "channel_id" resource config. A null or empty value is replaced
            // by the default channel, which is then cached.
            mCacheChannel = ResourceLoader.getDefault(mAppContext).getConfig("channel_id");
        }

        if (mCacheChannel == null || mCacheChannel.equals("")) {
            mCacheChannel = NordeZoConfiguration.DEFUALT_CHANNEL_ID;
        }
        return mCacheChannel;
    }

    // 开始监听网络的变化
    private void registerBoardcastReceiver(Context context) {
        if (mBroadcastReceiver == null) {
            BroadcastReceiver br = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // Broadcasts with no action are logged and ignored.
                        if (action == null || "".equals(action)) {
                            Log.w(TAG, "intent failed");
                            return;
                        }
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            onMessageReceived(context, action);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Every caller passes mAppContext, so the receiver is bound to the application
            // context, not to an activity.
            context.registerReceiver(br, intentFilter);
            mBroadcastReceiver = br;
        }
    }

    private void onMessageReceived(Context appContext, String action) {
        if (action == null || appContext == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 收到了广播通知
            Log.e(TAG, "Boardcast Receiver!");
            // Cases: connected with no config in the database leads to a sync; connected with a
            // stored config but none in memory also leads to a sync; offline does nothing.
            if (ContextUtil.isNetworkConnected(appContext) && !AdInfoDB
                    .queryNativeGlobalConfigIsExist(mAppkey)) {
                // 有网络 && 数据库没有config 那么
                Log.v(TAG, "Have network, database no config, syncConfig");
                syncConfig();
            } else if (ContextUtil.isNetworkConnected(appContext) && ContextUtil
                    .isNetworkConnected(appContext)) {
                if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {
                    Log.v(TAG, "Have network, database have config, memory no config，syncConfig");
                    syncConfig();
                } else {
                    Log.v(TAG, "Have network, database have config, memory have config");
                }
            }
        }
    }

    /**
     * Returns "" until a successful init has probed the platforms.
     */
    public String getAdList() {
        return adsList;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public String getAppkey() {
        return mAppkey;
    }

    /**
     * Called by controllers after preloading; it registers on the stored app context only when no
     * receiver exists yet.
     */
    public void registerBoardcastReceiver() {
        if (mBroadcastReceiver == null) {
            registerBoardcastReceiver(mAppContext);
        }
    }
}
