/*
 * Runs rewarded-video ads for the host app through one shared instance. getInstance checks the
 * activity, the appkey and storage, then starts reporting. init wraps the app's aggregation
 * listener in an internal VideoEventListener and calls syncConfig. syncConfig's
 * AdRequestStateListener saves the fetched or cached config into BlockConfigManager and, in
 * onConfigRequestFinished, starts preloads through downloadAdxVideo and downloadVideoAd, whose
 * callbacks preload again after a finish or play failure. getCacheReady records per-block
 * readiness in mCacheReadyMap, and show uses it, trying a ready ADX video, then a priority config,
 * then a platform chosen for the block, in the order getInstance, init, getCacheReady, show.
 */
package com.nordezo.videoAdControlDemo;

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

import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.listener.VideoEventListener;
import com.nordezo.platform.AdxAdVideo;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.CentrixLinkVideo;
import com.nordezo.platform.ChangxianVideo;
import com.nordezo.platform.ChartboostVideo;
import com.nordezo.platform.DomobVideo;
import com.nordezo.platform.TapjoyVideo;
import com.nordezo.platform.VungleVideo;
import com.nordezo.platform.YeziVideo;
import com.nordezo.platform.YumiVideo;
import com.talvetro.ad.business.Exceptions;
import com.talvetro.ad.business.network.AdRequestStateListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ThirdPartyAppInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.business.utils.MacroReplace;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.NetworkUtil;
import com.talvetro.ad.common.utils.PrefUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TAG is longer than the 23 characters the LongLogTag lint check allows for Log tags, so the check
 * is turned off for the whole class.
 */
@SuppressLint("LongLogTag")
public class VideoAdControlSdk {
    private static final String TAG = "ValretixAds_VideoAdControlSdk";

    /**
     * Static, and set only by an initFirst that passes the storage check; init does nothing while
     * it is false. onDestroy does not reset it, so it stays true after the instance is cleared.
     */
    private static boolean mInitFinish = false;                             // 是否初始化完成
    /**
     * Assigned by getInstance only after initFirst returns, and cleared in onDestroy, after which
     * the next getInstance call builds and initializes a fresh instance.
     */
    private static VideoAdControlSdk sInstance = null;                      // SDK实例
    /**
     * The app's listener given to init. It receives onVideoReady, onAdClose, onPlayFailed and
     * onRequestSuccess. It is null before init succeeds and after onDestroy, and syncConfig() does
     * nothing while it is null.
     */
    private VideoAggregationEventListener mVideoAggregationEventListener;   // 监听
    /**
     * Internal listener built by init. Every preload callback forwards to it when it is non-null.
     * It passes only ready, finished and play-failed events on to mVideoAggregationEventListener.
     */
    private VideoEventListener mVideoEventListener;                         // 视频广告播放监听器
    /**
     * The activity from the first getInstance call, handed to every preload; onDestroy sets it to
     * null.
     */
    private Activity mActivity;                                             // 当前Activity
    /**
     * Application context taken from the activity. It is null before initFirst and after
     * onDestroy, and getCacheReady and both config callbacks test it so they do no work on a
     * destroyed instance.
     */
    private Context mAppContext;                                            // 上下文
    /**
     * The SDK's own appkey; it is sent with every config sync and every ADX preload.
     */
    private String mAppkey;                                                 // 开发者AppKey
    /**
     * Non-null once a connectivity receiver has been registered here. Each registration site
     * checks it so only one receiver is registered, and unregisterReceiver clears it after a
     * successful unregister.
     */
    private BroadcastReceiver mBroadcastReceiver;                           // 广播
    /**
     * Replaced by each syncConfig call, so it holds only the listener of the newest request.
     */
    private AdRequestStateListener mAdRequestStateListener;                 // 拉取配置监听器
    /**
     * Config type from the last onConfigRequestFinished, 0 until then. Value 1 makes the preload
     * callbacks refill through downloadVideoAd and any other value through downloadAdxVideo. Value
     * 2 also turns on the ADX steps in show and getCacheReady.
     */
    private int mConfigType;
    private String mCacheChannel;
    /**
     * Counts getCacheReady calls that found the block not ready since the last ready result.
     * downloadVideoAd preloads the priority list while it is at most 3. For example, after four
     * misses in a row it is 4, and the general list is used until a ready result resets it to 0.
     */
    private int retry = 0;
    /**
     * Maps a block id to the result of its last getCacheReady call that passed every check. show
     * plays without rechecking only when the entry is true, and sets it to false after each
     * attempt.
     */
    private HashMap<String, Boolean> mCacheReadyMap = new HashMap<>();


    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private VideoAdControlSdk() {
    }

    /**
     * [1]-SDK初始化
     *
     * @param pActivity  当前Activity
     * @param pGameAppkey   开发者申请的AppKey
     * @param pInitListener 初始化监听器(设置为null时表示不需要监听)
     */
    public static VideoAdControlSdk getInstance(final Activity pActivity, final String pGameAppkey, VideoNordeZoInitListener pInitListener) {
        // Only the first call's activity, appkey and listener are used. Later calls return the
        // existing instance and never call their init listener. An instance whose initFirst threw
        // is not kept.
        if (sInstance == null) {
            // The class lock plus a second null check means two threads that both saw null build
            // only one instance.
            synchronized (VideoAdControlSdk.class) {
                if (sInstance == null) {
                    VideoAdControlSdk instance = new VideoAdControlSdk();
                    // initFirst runs while the class lock is held and before sInstance is
                    // assigned. An init listener that calls getInstance from its callback on the
                    // same thread re-enters the lock and still sees sInstance as null.
                    instance.initFirst(pActivity, pGameAppkey, pInitListener);
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化相关参数
     *
     * @param pActivity
     * @param pGameAppkey
     * @param pInitListener
     */
    private void initFirst(Activity pActivity, String pGameAppkey, VideoNordeZoInitListener pInitListener) {
        // Turns on the library's debug logging on every initialization, whatever the build.
        LogUtil.setDebug(true);
        Log.i("PRODUCT INFO", "author:Alex email:developer@mail.example version:3.1.2 product:VideoNordeZoSDK");
        Log.v(TAG, "---------------VideoAdControlSdk initFirst---------------");
        // A null activity fails before any field is set; the error goes through Exceptions.error
        // first and is then thrown.
        if (pActivity == null) {
            Exceptions.error("RewardVideo INITIALIZE_FAILED：activity not be null");
            throw new IllegalArgumentException("Activity is expired!");
        }
        mActivity = pActivity;
        // The application context is kept rather than the activity, so preferences, network checks
        // and the receiver are tied to the process, not to one activity.
        mAppContext = mActivity.getApplicationContext();
        // TextUtils.isEmpty treats null and the empty string alike, so both throw here.
        if (TextUtils.isEmpty(pGameAppkey)) {
            Exceptions.error("RewardVideo INITIALIZE_FAILED：appkey not be empty");
            throw new IllegalArgumentException("Please fill in appkey,if you don't know about appkey,you can contact to us!");
        }
        mAppkey = pGameAppkey;
        // 检查权限及外部存储器可用状态
        if (!checkPermissionAndExternalStoreReady(pActivity.getApplicationContext())) {
            // A missing write-storage permission or unmounted storage does not throw. The instance
            // is still created and returned, but mInitFinish stays false, so a later init call
            // does nothing and reporting is never set up.
            Log.e(TAG, "SDcard is unmouted or is not writeable!");
            if (pInitListener != null) {
                pInitListener.onInitFailed();
            }
        } else {
            // 初始化上报SDK
            ReportHelper.getInstance().init(mAppContext, pGameAppkey);
            // Reporting is set up with the appkey just before the first report, an event of type
            // "15" sent on each initialization that passes the storage check.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("15");
            ReportHelper.getInstance().reportVideo(builder);
            // Prepares the preferences helper on the same preferences file getGlobalConfig reads.
            // Its return value is discarded, and onRequestFailed later reads the cached
            // "video_data" through PrefUtil.getString.
            PrefUtil.getInstance(mAppContext, "ValretixAds");
            // Set before onInitFinished runs, so the flag is already true when the listener is
            // told.
            mInitFinish = true;
            if (pInitListener != null) {
                pInitListener.onInitFinished();
            }
        }
    }

    // 检查权限及外部存储器可用状态
    private static boolean checkPermissionAndExternalStoreReady(Context context) {
        // Both conditions must hold: the write-storage permission is granted and external storage
        // is mounted. If either fails, initFirst reports onInitFailed instead of finishing.
        return (ContextUtil.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE"))
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Always returns a non-null GlobalConfig. A missing or empty stored string leaves a
     * default-constructed one, and a stored string is decoded into it. Synchronized on the
     * instance, so concurrent callers read one at a time.
     */
    public synchronized GlobalConfig getConfig() {
        GlobalConfig config = new GlobalConfig();
        String globalConfig = getGlobalConfig();
        try {
            if (!TextUtils.isEmpty(globalConfig)) {
                JSONObject jsonObject = new JSONObject(globalConfig);
                config.decode(jsonObject);
            }
        } catch (JSONException e) {
            // A parse failure is only printed; the caller still gets the config object, so
            // checkGlobalEnv never receives null.
            e.printStackTrace();
        }
        return config;
    }

    private String getGlobalConfig() {
        // Returns null when there is no context, either before initFirst or after onDestroy. The
        // preferences file "ValretixAds" and the key "video_global_config" are shared with
        // updateGlobalConfig.
        return null == mAppContext ? null : mAppContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).getString("video_global_config", "");
    }

    /**
     * Writes the encoded config under the key getGlobalConfig reads; commit writes synchronously
     * before returning. It needs mAppContext, so it cannot run after onDestroy.
     */
    private void updateGlobalConfig(GlobalConfig globalConfig) {
        SharedPreferences sharedPreferences = mAppContext.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        String global = globalConfig.encode(null).toString();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("video_global_config", global);
        editor.commit();
    }

    /**
     * 获得广告时检查全局环境控制:会判断网络等信息
     * @return true-允许获取 || false-禁止获取
     * @discription 下载条件判断(全局)
     */
    private boolean checkGlobalEnv() {
        // Returns false only when the stored config's supported network type is 0 and the current
        // network is not wifi; every other case allows preloading. Example: type 0 on cellular
        // gives false, and type 0 on wifi gives true.
        Log.i(TAG, "check network environment");
        // 判断联网类型
        boolean can = true;
        GlobalConfig globalConfig = getConfig();
        // 非wifi下禁止预加载
        if (globalConfig != null) {
            if (globalConfig.getSupportNetworkType() == 0) {
                if (NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(mAppContext)) {
                    Log.w(TAG, "Preload does not support the cellular network");
                    can = false;
                }
            }
        }
        return can;
    }


    /**
     * 开始预加载视频内容
     */
    private void downloadVideoAd() {
        // The network gate runs first; when it fails, nothing is preloaded and no receiver is
        // registered.
        if (checkGlobalEnv()) {
            // Platform info keyed by third-party name. A null or empty map means no mediation
            // config is loaded yet, and the method ends without preloading or registering a
            // receiver.
            Map<String, ThirdPartyAppInfo> thirdPartyAppInfos = BlockConfigManager.getInstance().getThirdPartyInfoMap();
            if (thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = BlockConfigManager.getInstance().getNotReadyPriorit();
                // Priority configs are tried while some are not ready and retry is at most 3;
                // otherwise the general not-ready list is used. A single call never uses both
                // lists.
                if (!prioritBlockConfigs.isEmpty() && retry <= 3) {
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        if (null != prioritBlockConfig) {
                            String name = prioritBlockConfig.getThirdPartyName();
                            String blockId = prioritBlockConfig.getThirdPartyBlockId();
                            // Each priority entry is matched to its platform info by name and
                            // preloaded with the entry's third-party block id.
                            downloadPrioritAd(thirdPartyAppInfos.get(name), blockId);
                        }
                    }
                } else {
                    List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = BlockConfigManager.getInstance().getNotReadyPlatformNew();
                    if (!blockConfigs.isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                            if (null != blockConfig) {
                                String name = blockConfig.getThirdPartyName();
                                String blockId = blockConfig.getThirdBlockId();
                                downloadAdNew(thirdPartyAppInfos.get(name), blockId);
                            }
                        }
                    }
                }
                // Registered once after a preload round, so a later connectivity change reaches
                // onMessageReceived and preloads again.
                if (null == mBroadcastReceiver) {
                    registerBoardcastReceiver(getApplicationContext());
                }
            }
        }
    }

    /**
     * 拉取ADX广告
     */
    public void downloadAdxVideo() {
        // Status 1 means loading and 2 means ready. Such entries are skipped and the loop goes on
        // to the next. A null or empty list does nothing.
        List<AdxAdVideo> adxAdVideos = BlockConfigManager.getInstance().getAdxAdVideos();
        if (null !=adxAdVideos && adxAdVideos.size() > 0) {
            for (AdxAdVideo adxAdVideo : adxAdVideos) {
                int code = adxAdVideo.getStatusCode();
                // 1-加载中 2-已就绪
                if (code == 1) {
                    Log.v(TAG, adxAdVideo.getPlatformName() + "  loading，skip");
                    continue;
                }
                if (code == 2) {
                    Log.v(TAG, adxAdVideo.getPlatformName() + "  ready，skip");
                    continue;
                }
                // Preloads with the SDK's own appkey and a null block id and secret. The
                // third-party paths pass the platform's keys from the config instead.
                adxAdVideo.preload(mActivity, mAppkey, null, null, new VideoEventListener() {
                    @Override
                    public void onVideoStarted(Activity activity, String pGameBlockId,String platform) {
                        Log.d(TAG, "onVideoStarted blockId-->" + pGameBlockId);
                        // The internal listener is null before init and after onDestroy; events
                        // are then only logged.
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoStarted(activity, pGameBlockId,platform);
                        }
                        // Counts one show against the game block id, then starts a new config
                        // sync.
                        ShowLimitHelper.updateShowLimit(pGameBlockId);
                        syncConfig();
                    }

                    @Override
                    public void onVideoReward(Activity activity, String ourBlockId) {
                        Log.d(TAG, "onVideoReward blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReward(activity, ourBlockId);
                        }
                    }

                    @Override
                    public void onVideoReady(Activity pActivity, String ourBlockId) {
                        Log.d(TAG, "onVideoReady blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoReady(pActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onVideoPreloadAgain(Activity pActivity, String ourBlockId) {
                        Log.d(TAG, "onVideoPreloadAgain blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoPreloadAgain(pActivity, ourBlockId);
                        }
                    }

                    @Override
                    public void onVideoFinished(Activity activity, String pGameBlockId, boolean reward) {
                        Log.d(TAG, "onVideoFinished blockId-->" + pGameBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFinished(activity, pGameBlockId, reward);
                        }
                        // A finished video triggers the next preload: type 1 refills through the
                        // mediation path, and any other type through the ADX list.
                        if (mConfigType == 1) {
                            downloadVideoAd();
                        } else {
                            downloadAdxVideo();
                        }
                    }

                    @Override
                    public void onVideoFailed(Activity activity, String ourBlockId) {
                        Log.d(TAG, "onVideoFailed blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoFailed(activity, ourBlockId);
                        }
                    }

                    @Override
                    public void onVideoClick(Activity activity, String ourBlockId) {
                        Log.d(TAG, "onVideoClick blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onVideoClick(activity, ourBlockId);
                        }
                    }

                    @Override
                    public void onPlayFailed(Activity activity, String ourBlockId) {
                        Log.d(TAG, "onPlayFailed blockId-->" + ourBlockId);
                        if (mVideoEventListener != null) {
                            mVideoEventListener.onPlayFailed(activity, ourBlockId);
                        }
                        // A play failure refills the same way a finished video does.
                        if (mConfigType == 1) {
                            downloadVideoAd();
                        } else {
                            downloadAdxVideo();
                        }
                    }
                });
            }
        }
    }

    /**
     * @param pInfo
     * @discription 下载已启用平台的视频广告
     */
    private void downloadAdNew(final ThirdPartyAppInfo pInfo, String blockId) {
        // Nothing is preloaded until the block info map has been loaded.
        if (BlockConfigManager.getInstance().getThirdBlockInfoMap() == null
                || BlockConfigManager.getInstance().getThirdBlockInfoMap().isEmpty()) {
            Log.e(TAG, "getBlockInfoMap is null");
            return;
        }
        // An empty platform name stops the preload before the factory is asked for an adapter.
        if (TextUtils.isEmpty(pInfo.getThirdPartyName())) {
            Log.e(TAG, "pInfo.getName() is null");
            return;
        }
        // Adapters are created lazily by name in the factory on first use; the calls below look
        // the adapter up again by the same name.
        if (AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()) == null) {
            AdPlatformFactory.getInstance().createAdPlatform(pInfo.getThirdPartyName());
        }
        // Same status codes as the ADX path: 1 (loading) and 2 (ready) are skipped, and any other
        // code starts a preload.
        int code = AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()).getStatusCode();
        if (code == 1) {
            Log.v(TAG, pInfo.getThirdPartyName() + "  loading，skip");
            return;
        }
        if (code == 2) {
            Log.v(TAG, pInfo.getThirdPartyName() + "  ready，skip");
            return;
        }
        // The platform's own appkey and secret from the config are passed with its block id, and
        // the listener below routes its events back into this class.
        AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()).preload(mActivity, pInfo.getThirdPartyAppkey(), blockId, pInfo.getThirdPartyAppsecret(), new VideoEventListener() {
            @Override
            public void onVideoStarted(Activity activity, String pGameBlockId,String platform) {
                Log.d(TAG, "onVideoStarted blockId-->" + pGameBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(activity, pGameBlockId,platform);
                }
                // Two counters advance on each start: the game block id, and a per-platform key
                // made of "video" plus the platform name, for example "videoX" for platform "X".
                ShowLimitHelper.updateShowLimit(pGameBlockId);
                ShowLimitHelper.updateShowLimit("video" + platform);
                // A new config sync starts after every started video.
                syncConfig();
            }

            @Override
            public void onVideoReward(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoReward blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReward(activity, ourBlockId);
                }
            }

            @Override
            public void onVideoReady(Activity pActivity, String ourBlockId) {
                Log.d(TAG, "onVideoReady blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(pActivity, ourBlockId);
                }
            }

            @Override
            public void onVideoPreloadAgain(Activity pActivity, String ourBlockId) {
                Log.d(TAG, "onVideoPreloadAgain blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoPreloadAgain(pActivity, ourBlockId);
                }
            }

            @Override
            public void onVideoFinished(Activity activity, String pGameBlockId, boolean reward) {
                Log.d(TAG, "onVideoFinished blockId-->" + pGameBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(activity, pGameBlockId, reward);
                }
                // Same refill rule as the other paths: type 1 goes back through downloadVideoAd,
                // and any other type through downloadAdxVideo.
                if (mConfigType == 1) {
                    downloadVideoAd();
                } else {
                    downloadAdxVideo();
                }

            }

            @Override
            public void onVideoFailed(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoFailed blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(activity, ourBlockId);
                }
            }

            @Override
            public void onVideoClick(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoClick blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(activity, ourBlockId);
                }
            }

            @Override
            public void onPlayFailed(Activity activity, String ourBlockId) {
                Log.d(TAG, "onPlayFailed blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(activity, ourBlockId);
                }
                if (mConfigType == 1) {
                    downloadVideoAd();
                } else {
                    downloadAdxVideo();
                }
            }
        });
    }

    /**
     * @param pInfo
     * @discription 下载优先配置平台的视频广告
     */
    private void downloadPrioritAd(final ThirdPartyAppInfo pInfo, String blockId) {
        // Same guards as downloadAdNew: no block map, an empty name, or a loading or ready adapter
        // stops the preload.
        if (BlockConfigManager.getInstance().getThirdBlockInfoMap() == null
                || BlockConfigManager.getInstance().getThirdBlockInfoMap().isEmpty()) {
            Log.e(TAG, "getBlockInfoMap is null");
            return;
        }
        if (TextUtils.isEmpty(pInfo.getThirdPartyName())) {
            Log.e(TAG, "pInfo.getName() is null");
            return;
        }
        if (AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()) == null) {
            AdPlatformFactory.getInstance().createAdPlatform(pInfo.getThirdPartyName());
        }
        int code = AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()).getStatusCode();
        if (code == 1) {
            Log.v(TAG, pInfo.getThirdPartyName() + "  loading，skip");
            return;
        }
        if (code == 2) {
            Log.v(TAG, pInfo.getThirdPartyName() + "  ready，skip");
            return;
        }
        AdPlatformFactory.getInstance().getPlatform(pInfo.getThirdPartyName()).preload(mActivity, pInfo.getThirdPartyAppkey(), blockId, pInfo.getThirdPartyAppsecret(), new VideoEventListener() {
            @Override
            public void onVideoStarted(Activity activity, String pGameBlockId,String platform) {
                Log.d(TAG, "onVideoStarted blockId-->" + pGameBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoStarted(activity, pGameBlockId,platform);
                }
                ShowLimitHelper.updateShowLimit(pGameBlockId);
                // Priority shows use their own per-platform key, "video" plus the name plus
                // "priorit", for example "videoXpriorit". They are counted apart from the "videoX"
                // key that downloadAdNew writes.
                ShowLimitHelper.updateShowLimit("video" + platform + "priorit");
                syncConfig();
            }

            @Override
            public void onVideoReward(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoReward blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReward(activity, ourBlockId);
                }
            }

            @Override
            public void onVideoReady(Activity pActivity, String ourBlockId) {
                Log.d(TAG, "onVideoReady blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(pActivity, ourBlockId);
                }
            }

            @Override
            public void onVideoPreloadAgain(Activity pActivity, String ourBlockId) {
                Log.d(TAG, "onVideoPreloadAgain blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoPreloadAgain(pActivity, ourBlockId);
                }
            }

            @Override
            public void onVideoFinished(Activity activity, String pGameBlockId, boolean reward) {
                Log.d(TAG, "onVideoFinished blockId-->" + pGameBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFinished(activity, pGameBlockId, reward);
                }
                if (mConfigType == 1) {
                    downloadVideoAd();
                } else {
                    downloadAdxVideo();
                }
            }

            @Override
            public void onVideoFailed(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoFailed blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoFailed(activity, ourBlockId);
                }
            }

            @Override
            public void onVideoClick(Activity activity, String ourBlockId) {
                Log.d(TAG, "onVideoClick blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoClick(activity, ourBlockId);
                }
            }

            @Override
            public void onPlayFailed(Activity activity, String ourBlockId) {
                Log.d(TAG, "onPlayFailed blockId-->" + ourBlockId);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(activity, ourBlockId);
                }
                if (mConfigType == 1) {
                    downloadVideoAd();
                } else {
                    downloadAdxVideo();
                }
            }
        });
    }


    /**
     * [2]-第三方视频广告平台(SDK)初始化接口
     *
     * @param activity
     * @param pListener
     */
    public void init(final Activity activity, final VideoAggregationEventListener pListener) {
        Log.v(TAG, "---------------VideoAggregationSDK init---------------");
        // Before initFirst has passed the storage check, this does nothing and calls no listener.
        if (mInitFinish) {
            // A null listener is rejected, and listeners set by an earlier init call stay in
            // place.
            if (pListener == null) {
                Log.e(TAG, "VideoAggregationEventListener is null");
                return;
            } else {
                mVideoAggregationEventListener = pListener;
                // Built fresh on each init call, replacing the previous internal listener.
                mVideoEventListener = new VideoEventListener() {

                    @Override
                    public void onVideoStarted(Activity activity, String pGameBlokId,String platform) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoStarted");
                    }

                    @Override
                    public void onVideoReward(Activity activity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoReward");
                    }

                    @Override
                    public void onVideoReady(Activity pActivity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoReady");
                        // Reads the field, not pListener, so a later init call redirects events
                        // from adapters that are already preloading.
                        mVideoAggregationEventListener.onVideoReady();
                    }

                    @Override
                    public void onVideoPreloadAgain(Activity pActivity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoPreloadAgain");
                    }

                    @Override
                    public void onVideoFinished(Activity activity, String pGameBlockId, boolean pReward) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoFinished reward-->" + pReward);
                        // The reward flag from the adapter is passed on as onAdClose, with the
                        // activity and the game block id.
                        mVideoAggregationEventListener.onAdClose(activity, pGameBlockId, pReward);
                    }

                    @Override
                    public void onVideoFailed(Activity activity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoFailed");
                    }

                    @Override
                    public void onVideoClick(Activity activity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onVideoClick");
                    }

                    @Override
                    public void onPlayFailed(Activity activity, String pGameBlokId) {
                        Log.d(TAG, "VideoAggregationEventListener onPlayFailed");
                        // Play failure is the last event the app hears about; start, reward,
                        // click, failure and preload-again are only logged here.
                        mVideoAggregationEventListener.onPlayFailed();
                    }
                };
                // When offline at init, a receiver is registered so a sync can run once
                // onMessageReceived sees a connection and no stored config.
                if (!ContextUtil.isNetworkConnected(getApplicationContext()) && mBroadcastReceiver == null) {
                    registerBoardcastReceiver(mAppContext);
                }
                // The sync starts even when offline; the failure path can then fall back to the
                // cached config.
                syncConfig(mVideoAggregationEventListener);
            }
        }
    }

    /**
     * 重新同步配置
     */
    public void syncConfig() {
        // Does nothing before a successful init; the preload callbacks call it after each started
        // video.
        if (mVideoAggregationEventListener != null) {
            syncConfig(mVideoAggregationEventListener);
        }
    }

    /**
     * 同步配置--内部接口
     *
     * @param pVideoAggregationEventListener 视频聚合事件监听
     */
    private void syncConfig(final VideoAggregationEventListener pVideoAggregationEventListener) {
        Log.v(TAG, "start syncConfig");
        // Each call builds a new request listener and replaces the field. The listener captures
        // pVideoAggregationEventListener as it was at this call.
        mAdRequestStateListener = new AdRequestStateListener() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestSuccess(Object results) {
                // An answer that comes after onDestroy is dropped.
                if (mAppContext == null) {
                    return;
                }
                // results must be an Object[]: index 0 is the config type as an Integer, index 1
                // is the app block list, and the rest depends on the type.
                if (results != null) {
                    Object[] objects = (Object[]) results;
                    if (objects.length > 0) {
                        if (objects[0] == null) {
                            Log.w(TAG, "config type is null");
                        } else {
                            // Unboxed from Integer; the null case was handled just above.
                            int configType = (Integer) objects[0];
                            List<AppBlockInfo> appBlockInfos = null;
                            if (objects[1] != null) {
                                appBlockInfos = (List<AppBlockInfo>) objects[1];
                            }
                            // The config type is stored in BlockConfigManager in every branch,
                            // before anything is saved.
                            BlockConfigManager.getInstance().setConfigType(configType);
                            // Type 1 is mediation: index 2 is the global config, 3 the platform
                            // infos and 4 the block infos, each possibly null.
                            if (configType == 1) {
                                // 同步配置分发出来的配置信息
                                GlobalConfig globalConfig = objects[2] == null ? null : (GlobalConfig) objects[2];
                                List<ThirdPartyAppInfo> thirdPartyAppInfos = objects[3] == null ? null : (List<ThirdPartyAppInfo>) objects[3];
                                List<ThirdPartyBlockInfo> thirdPartyBlockInfos = objects[4] == null ? null : (List<ThirdPartyBlockInfo>) objects[4];
                                // This request listener is handed to BlockConfigManager along with
                                // the config it saves.
                                BlockConfigManager.getInstance().saveMediationConfig(mAppContext, globalConfig, appBlockInfos, thirdPartyAppInfos, thirdPartyBlockInfos, mAppkey, this);
                            } else {
                                // adx
                                JSONArray bidInfos = objects[2] == null ? null : (JSONArray) objects[2];
                                // Any type other than 1 is read as ADX, with a bid JSON array at
                                // index 2 and a JSON object at index 3. The ADX config is saved
                                // only when at least one bid exists.
                                if (bidInfos != null && bidInfos.length() > 0) {
                                    JSONObject advanced = objects[3] == null ? null : (JSONObject) objects[3];
                                    BlockConfigManager.getInstance().saveAdxConfig(mAppContext, mAppkey, appBlockInfos, bidInfos, advanced, this);
                                } else {
                                    // adx平台数据有问题则降级拉取配置
                                    if (objects[2] == null) {
                                        // With no bid array at all, nothing is saved, though the
                                        // config type set above stays in place.
                                        Log.w(TAG, "backuplist is null");
                                    } else {
                                        // With an empty bid array, index 3 is parsed as a backup
                                        // mediation list into global config, platform infos and
                                        // block infos at indexes 0, 1 and 2. It is then saved as
                                        // mediation while BlockConfigManager keeps the ADX config
                                        // type.
                                        JSONObject backupJSONObj = (JSONObject) objects[3];
                                        Object[] backupObjects = HttpHelper.parseMediationConfigList(backupJSONObj);
                                        GlobalConfig globalConfig = backupObjects[0] == null ? null : (GlobalConfig) backupObjects[0];
                                        List<ThirdPartyAppInfo> thirdPartyAppInfos = backupObjects[1] == null ? null : (List<ThirdPartyAppInfo>) backupObjects[1];
                                        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = backupObjects[2] == null ? null : (List<ThirdPartyBlockInfo>) backupObjects[2];
                                        BlockConfigManager.getInstance().saveMediationConfig(mAppContext, globalConfig, appBlockInfos, thirdPartyAppInfos, thirdPartyBlockInfos, mAppkey, this);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.w(TAG, "length <=0");
                    }
                } else {
                    Log.e(TAG, "result is empty");
                }
            }

            @Override
            public void onRequestFailed(int resultCode) {
                // A failure that arrives after onDestroy is dropped.
                if (mAppContext == null) {
                    return;
                }
                Log.v(TAG, "onRequestFailed:refresh timestamp");
                // A result code of 200 is only logged; any other code falls back to the cached
                // config.
                if (resultCode == 200) {
                    Log.d(TAG, "resultCode is 200");
                } else {
                    // 读取缓存中配置信息(用于降级)
                    String jsonStr = PrefUtil.getString("video_data");
                    Log.d(TAG, "cache config json str-->" + jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(jsonStr);
                            // An empty JSON object returns here, before the receiver below is
                            // registered.
                            if (jsonObject.length() <= 0) {
                                Log.w(TAG, "cache config is null");
                                return;
                            } else {
                                // optInt yields 0 for a missing field, and 0 matches neither
                                // branch. Nothing is saved then, but the receiver is still
                                // registered.
                                int configType = jsonObject.optInt("configType");
                                BlockConfigManager.getInstance().setConfigType(configType);
                                if (configType == 1) {
                                    // The cached mediation layout starts one index lower than the
                                    // network result: app blocks at 0, global config at 1,
                                    // platform infos at 2 and block infos at 3.
                                    Object[] objects = HttpHelper.parseMediationConfig(jsonObject);
                                    if (objects == null) {
                                        // A null parse returns without registering the receiver.
                                        return;
                                    }
                                    List<AppBlockInfo> appBlockInfos = objects[0] == null ? null : (List<AppBlockInfo>) objects[0];
                                    GlobalConfig globalConfig = objects[1] == null ? null : (GlobalConfig) objects[1];
                                    List<ThirdPartyAppInfo> thirdPartyAppInfos = objects[2] == null ? null : (List<ThirdPartyAppInfo>) objects[2];
                                    List<ThirdPartyBlockInfo> thirdPartyBlockInfos = objects[3] == null ? null : (List<ThirdPartyBlockInfo>) objects[3];
                                    BlockConfigManager.getInstance().saveMediationConfig(mAppContext, globalConfig, appBlockInfos, thirdPartyAppInfos, thirdPartyBlockInfos, mAppkey, this);
                                } else if (configType == 2) {
                                    // adx
                                    Object[] objects = HttpHelper.parseAdxConfig(jsonObject);
                                    if (objects == null) {
                                        return;
                                    }
                                    // The cached ADX layout: app blocks at 0, bids at 1, and the
                                    // advanced or backup object at 2.
                                    List<AppBlockInfo> appBlockInfos = objects[0] == null ? null : (List<AppBlockInfo>) objects[0];
                                    JSONArray bidInfo = objects[1] == null ? null : (JSONArray) objects[1];
                                    if (bidInfo != null && bidInfo.length() > 0) {
                                        JSONObject advanced = objects[2] == null ? null : (JSONObject) objects[2];
                                        BlockConfigManager.getInstance().saveAdxConfig(mAppContext, mAppkey, appBlockInfos, bidInfo, advanced, this);
                                    } else {
                                        // adx平台数据有问题则降级拉取配置
                                        if (objects[1] == null) {
                                            Log.w(TAG, "backuplist is null");
                                            // Returns before the receiver is registered, unlike
                                            // the other outcomes of this branch.
                                            return;
                                        } else {
                                            // An empty bid array falls back to the backup
                                            // mediation list at index 2, as in onRequestSuccess,
                                            // keeping the ADX config type.
                                            JSONObject backupJSONObj = (JSONObject) objects[2];
                                            Object[] backupObjects = HttpHelper.parseMediationConfigList(backupJSONObj);
                                            GlobalConfig globalConfig = backupObjects[0] == null ? null : (GlobalConfig) backupObjects[0];
                                            List<ThirdPartyAppInfo> thirdPartyAppInfos = backupObjects[1] == null ? null : (List<ThirdPartyAppInfo>) backupObjects[1];
                                            List<ThirdPartyBlockInfo> thirdPartyBlockInfos = backupObjects[2] == null ? null : (List<ThirdPartyBlockInfo>) backupObjects[2];
                                            BlockConfigManager.getInstance().saveMediationConfig(mAppContext, globalConfig, appBlockInfos, thirdPartyAppInfos, thirdPartyBlockInfos, mAppkey, this);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed cache string is only printed, and the receiver below is
                            // still registered.
                            e.printStackTrace();
                        }
                        // 注册广播接收器
                        if (null == mBroadcastReceiver) {
                            // Lets a later connection trigger a fresh sync or a preload through
                            // onMessageReceived. This runs only when the cache string was
                            // non-empty and no early return was taken.
                            registerBoardcastReceiver(getApplicationContext());
                        }
                    }
                }
            }

            @Override
            public void onConfigRequestFinished(int pConfigType, String appKey) {
                // The app is told the request succeeded before any preload starts. A null listener
                // is skipped, as when onMessageReceived syncs before init.
                if (pVideoAggregationEventListener != null) {
                    pVideoAggregationEventListener.onRequestSuccess();
                }
                // Stored before the preloads start, so their callbacks choose the matching refill
                // path.
                mConfigType = pConfigType;
                // 获取已启用平台下载视频广告
                if (pConfigType == 2) {
                    // Type 2 preloads the ADX list first. The mediation preload below runs for
                    // every type, so an ADX config that fell back to mediation still preloads
                    // third-party platforms.
                    downloadAdxVideo();
                }
                // Its return value is discarded; it runs before downloadVideoAd reads the platform
                // info map.
                BlockConfigManager.getInstance().getThirdPartyList();
                downloadVideoAd();
                // 上报配置拉取成功
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("02");
                ReportHelper.getInstance().reportVideo(builder);
            }
        };
        // The request carries the video ad type, the appkey and the channel MacroReplace resolves
        // for this context. The answer comes back through mAdRequestStateListener.
        BlockConfigManager.getInstance().synConfigNew(mAppContext, ReportHelper.AD_TYPE_VIDEO, mAppkey, MacroReplace.getChannel(mAppContext), mAdRequestStateListener);

    }

    /**
     * 获得广告：控制流量-超过频次不允许获取
     *
     * @param blockId ourBlockId
     * @return true-允许获取 || false-禁止获取
     */
    private boolean checkBlockLimit(String blockId) {
        // The same show-limit test getCacheReady runs last, repeated at show time.
        return BlockConfigManager.getInstance().impressionLimitNew(blockId);
    }

    /**
     * [3]-播放视频
     *
     * @param activity
     * @param ourBlockId
     */
    public void show(final Activity activity, final String ourBlockId) {
        Log.i(TAG, "---------------VideoAdControlSdk show---------------");
        // Without a true entry for this block, show runs getCacheReady itself, which reports,
        // records the result and starts preloads. show stops when it returns false. The entry is
        // never null here because only booleans are stored.
        if (!mCacheReadyMap.containsKey(ourBlockId) || !mCacheReadyMap.get(ourBlockId)) {
            Log.e(TAG, "We strongly recommend calling the getCacheReady method first!");
            if (!getCacheReady(activity, ourBlockId)) {
                return;
            }
        }
        // 判断参数非法情况
        if (activity == null || TextUtils.isEmpty(ourBlockId)) {
            // An empty id has already made getCacheReady return false above, since no true entry
            // can exist for it. In practice this branch fires for a null activity.
            Log.e(TAG, "show param error");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
        }
        // 判断网络是否不可用
        else if (!NetworkUtil.isConnected(mAppContext)) {
            // Connectivity is checked again at show time, apart from the earlier check in
            // getCacheReady.
            Log.w(TAG, "network connection failed");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
        }
        // 用户设置不展示或超过展示频率限制
        else if (!checkBlockLimit(ourBlockId)) {
            // A limit reached between getCacheReady and show also ends in onPlayFailed.
            Log.w(TAG, "over than show limit");
            if (mVideoAggregationEventListener != null) {
                mVideoAggregationEventListener.onPlayFailed();
            }
        } else {
            // ADX plays the first entry with status 2, whatever the block. The block's flag is
            // then cleared so the next show rechecks readiness.
            // A type-2 config with no bids fell back to mediation and has no ADX list.
            if (mConfigType == 2 && BlockConfigManager.getInstance().getAdxAdVideos() != null) {
                List<AdxAdVideo> adxAdVideos = BlockConfigManager.getInstance().getAdxAdVideos();
                for (AdxAdVideo adxAdVideo : adxAdVideos) {
                    if (adxAdVideo.getStatusCode() == 2) {
                        adxAdVideo.show(activity,null,ourBlockId);
                        mCacheReadyMap.put(ourBlockId,false);
                        return;
                    }
                }
            }
            // 没有就绪的ADX广告时使用第三方平台
            Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap = BlockConfigManager.getInstance().getThirdBlockInfoMap();
            // The lookup reads BlockConfigManager's current block map for the game block id.
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdBlockInfoMap.get(ourBlockId);
            if (thirdPartyBlockInfo != null) {
                // The block's priority configs go to chosePrioritBlockConfig. A chosen entry is
                // played on its adapter with its own third-party block id, and the game block id
                // is passed for the callbacks.
                ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig = BlockConfigManager.getInstance().chosePrioritBlockConfig(thirdPartyBlockInfo.getPrioritConfig());
                if (prioritBlockConfig != null) {
                    AdPlatformFactory.getInstance().getPlatform(prioritBlockConfig.getThirdPartyName()).show(activity, prioritBlockConfig.getThirdPartyBlockId(), ourBlockId);
                    mCacheReadyMap.put(ourBlockId,false);
                    return;
                }
            }
            // Otherwise a platform is chosen for the block, and its third-party block id is found
            // by matching the platform name against the block's configs.
            ThirdPartyAppInfo info = BlockConfigManager.getInstance().choseLuckyPlatformNew(ourBlockId);
            if (info != null) {
                Log.d(TAG, "thirdPartyVideoPlatformInfoBean-->" + info);
                Map<String, ThirdPartyBlockInfo> blockInfoMap = BlockConfigManager.getInstance().getThirdBlockInfoMap();
                ThirdPartyBlockInfo blockInfo = blockInfoMap.get(ourBlockId);
                if (blockInfo != null) {
                    if (blockInfo.getConfigs() == null || blockInfo.getConfigs().isEmpty()) {
                        Log.e(TAG, "blockInfo.getConfigs() is Empty");
                    } else {
                        // Every config entry whose name equals the chosen platform's name calls
                        // show with that entry's third-party block id. Entries with an empty name
                        // are logged and skipped.
                        for (ThirdPartyBlockInfo.BlockConfig config : blockInfo.getConfigs()) {
                            if (!TextUtils.isEmpty(info.getThirdPartyName()) && !TextUtils.isEmpty(config.getThirdPartyName())) {
                                if (info.getThirdPartyName().equals(config.getThirdPartyName())) {
                                    String thirdPartyBlockId = config.getThirdBlockId();
                                    AdPlatformFactory.getInstance().getPlatform(info.getThirdPartyName()).show(activity, thirdPartyBlockId, ourBlockId);
                                }
                            } else {
                                Log.e(TAG, "info.getName is null or config.get3rdName is null");
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "blockInfo is null");
                }
            } else {
                Log.e(TAG, "info is null");
            }
            // Cleared even when nothing was played, so the next show always rechecks through
            // getCacheReady.
            mCacheReadyMap.put(ourBlockId,false);
        }
    }

    /**
     * [4] 获取视频缓存状态
     *
     * @param activity
     * @param ourBlockId
     * @return true:缓存中 || false:未缓存
     */

    public boolean getCacheReady(Activity activity, String ourBlockId) {
        // Checks run in this order: empty id, missing context, offline, block rate, then show
        // limit. Each failure except the missing context reports its own event type and returns
        // false without touching mCacheReadyMap, retry or preloading. Only a call that passes every check
        // records the result and triggers preloads.
        Log.d(TAG, "---------------VideoAdControlSdk getCacheReady---------------");
        boolean result;
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "getCacheReady param error");
            // Each rejection sends its own event type: 1701 for an empty id, 1703 offline, 1705
            // block rate and 1704 show limit. A ready result sends 1700.
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1701");
            ReportHelper.getInstance().reportVideo(builder);
            result = false;
        } else if (mAppContext == null) {
            // Before initFirst and after onDestroy this returns false without any report.
            return false;
        } else if (!NetworkUtil.isConnected(mAppContext)) {
            Log.w(TAG, "getCacheReady network connection failed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1703");
            ReportHelper.getInstance().reportVideo(builder);
            result = false;
        } else if (!BlockConfigManager.getInstance().judgeBlockIsAllowNew(ourBlockId)) {
            // judgeBlockIsAllowNew decides by the block's rate and runs before the show-limit
            // test.
            Log.w(TAG, "judge block rate not pass");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1705");
            ReportHelper.getInstance().reportVideo(builder);
            result = false;
        } else if (!BlockConfigManager.getInstance().impressionLimitNew(ourBlockId)) {
            Log.w(TAG, "judge block show limit not pass");
            ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1704");
            ReportHelper.getInstance().reportVideo(builder);
            result = false;
        } else {
            // Readiness comes from BlockConfigManager and is stored for show to read.
            result = BlockConfigManager.getInstance().getCacheReadyNew(ourBlockId);
            mCacheReadyMap.put(ourBlockId, result);
            // With an ADX config, each passing call also tops up the ADX list.
            if (mConfigType == 2) {
                downloadAdxVideo();
            }
            if (!result) {
                Log.w(TAG, ourBlockId + " not cache ready");
                // Example: four misses in a row leave retry at 4, so this call's preload and later
                // ones use the general list instead of the priority list.
                retry+=1;
            } else {
                ReportHelper.Builder builder = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1700");
                ReportHelper.getInstance().reportVideo(builder);
                // A ready result sets retry back to 0, so downloadVideoAd returns to the priority
                // list.
                retry = 0;
            }
            // Runs on both outcomes, after retry is updated, so a miss in this call already
            // counts.
            downloadVideoAd();
        }
        return result;
    }


    /**
     * Null before initFirst sets it and after onDestroy.
     */
    public Context getApplicationContext() {
        return mAppContext;
    }


    /**
     * 监听网络状态变化，有网状态
     */
    private void registerBoardcastReceiver(Context context) {
        Log.e(TAG, "registerBoardcastReceiver");
        // Keeps registration to a single receiver while mBroadcastReceiver is set.
        if (null == mBroadcastReceiver) {
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if (TextUtils.isEmpty(action)) {
                            Log.w(TAG, "intent failed");
                        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            // Only the connectivity action reaches onMessageReceived; an intent
                            // without an action is logged.
                            onMessageReceived(context, action);
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Every caller passes the application context, the same one unregisterReceiver uses.
            context.registerReceiver(broadcastReceiver, intentFilter);
            // Stored only after registerReceiver returns.
            mBroadcastReceiver = broadcastReceiver;
        }
    }

    /**
     * 网络状态变化的时候再下载视频文件
     *
     * @param context
     * @param action
     */
    public void onMessageReceived(Context context, String action) {
        // Public, so it can also be called directly; a null action or context is only logged.
        if (action == null || context == null) {
            Log.w(TAG, "onMessageReceived params error!!!");
        } else {
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.e(TAG, "Broadcast Recived!");
                // Tests mAppContext rather than the context passed in.
                if (NetworkUtil.isConnected(mAppContext)) {
                    // When no global config is stored or the app block map is missing, a full sync
                    // runs with the current aggregation listener, which may be null;
                    // onConfigRequestFinished checks it. Otherwise the stored config is used to
                    // preload right away.
                    if (TextUtils.isEmpty(getGlobalConfig()) || BlockConfigManager.getInstance().getAppBlockInfoMap() == null) {
                        Map<String, AppBlockInfo> appBlockInfoMap = BlockConfigManager.getInstance().getAppBlockInfoMap();
                        Log.e(TAG, getGlobalConfig() + "   " + (appBlockInfoMap == null ? null : appBlockInfoMap.size()));
                        Log.v(TAG, "Have network, syncConfig");
                        syncConfig(mVideoAggregationEventListener);
                    } else {
                        Log.v(TAG, "Have network, have config, downloadVideoAd");
                        // Called with its return value discarded, as in onConfigRequestFinished,
                        // before preloading.
                        BlockConfigManager.getInstance().getThirdPartyList();
                        downloadVideoAd();
                    }
                }
            }
        }
    }

    /**
     * 关闭BroadcastReceiver
     */
    public void unregisterReceiver() {
        try {
            if (mBroadcastReceiver != null) {
                // Unregisters from the application context it was registered on. The field is
                // cleared only when that succeeds, and any exception is printed.
                mAppContext.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // -------------------------------生命周期分配管理-------------------------------

    /**
     * Activity-onStart-触发
     */
    public static void onStart() {
        // Chartboost
        BasePlatform chartboost = AdPlatformFactory.getInstance().getPlatform("Chartboost");
        // Each hook looks its adapter up by factory name; the lookup is null when the factory has
        // not created it, and the call is skipped. These methods are static, so they need no
        // instance.
        if (chartboost != null) {
            // The cast relies on the factory storing this concrete class under this name.
            ChartboostVideo chartboostVdieo = (ChartboostVideo) chartboost;
            chartboostVdieo.onStart();
        }
    }


    /**
     * Activity-onResume-触发
     */
    public static void onResume() {
        // Yumi
        BasePlatform yumiPlatform = AdPlatformFactory.getInstance().getPlatform("Yumi");
        // onResume forwards to five adapters in a fixed order, each only if the factory has
        // created it.
        if (yumiPlatform != null) {
            YumiVideo yumi = (YumiVideo) yumiPlatform;
            yumi.onResume();
        }
        // Vungle
        BasePlatform vunglePlatform = AdPlatformFactory.getInstance().getPlatform("Vungle");
        if (vunglePlatform != null) {
            VungleVideo vungle = (VungleVideo) vunglePlatform;
            vungle.onResume();
        }
        // CentrixLink
        BasePlatform centrixLinkPlatform = AdPlatformFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkPlatform != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) centrixLinkPlatform;
            centrixLink.onResume();
        }
        // Chartboost
        BasePlatform chartboost = AdPlatformFactory.getInstance().getPlatform("Chartboost");
        if (chartboost != null) {
            ChartboostVideo chartboostVdieo = (ChartboostVideo) chartboost;
            chartboostVdieo.onResume();
        }
        // Yezi
        BasePlatform yeziPlatform = AdPlatformFactory.getInstance().getPlatform("Yezi");
        if (yeziPlatform != null) {
            YeziVideo yezi = (YeziVideo) yeziPlatform;
            yezi.onResume();
        }
    }

    /**
     * Activity-onPause-触发
     */
    public static void onPause() {
        // Yumi
        BasePlatform yumiPlatform = AdPlatformFactory.getInstance().getPlatform("Yumi");
        // onPause forwards to the same five adapters as onResume, in the same order.
        if (yumiPlatform != null) {
            YumiVideo yumi = (YumiVideo) yumiPlatform;
            yumi.onPause();
        }
        // Vungle
        BasePlatform vunglePlatform = AdPlatformFactory.getInstance().getPlatform("Vungle");
        if (vunglePlatform != null) {
            VungleVideo vungle = (VungleVideo) vunglePlatform;
            vungle.onPause();
        }

        // CentrixLink
        BasePlatform centrixLinkPlatform = AdPlatformFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkPlatform != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) centrixLinkPlatform;
            centrixLink.onPause();
        }

        // Chartboost
        BasePlatform chartboost = AdPlatformFactory.getInstance().getPlatform("Chartboost");
        if (chartboost != null) {
            ChartboostVideo chartboostVdieo = (ChartboostVideo) chartboost;
            chartboostVdieo.onPause();
        }
        // Yezi
        BasePlatform yeziPlatform = AdPlatformFactory.getInstance().getPlatform("Yezi");
        if (yeziPlatform != null) {
            YeziVideo yezi = (YeziVideo) yeziPlatform;
            yezi.onPause();
        }
    }

    /**
     * Activity-onStop-触发
     */
    public static void onStop() {
        // Chartboost
        BasePlatform chartboost = AdPlatformFactory.getInstance().getPlatform("Chartboost");
        // onStop forwards to only two adapters, each only if it exists.
        if (chartboost != null) {
            ChartboostVideo chartboostVdieo = (ChartboostVideo) chartboost;
            chartboostVdieo.onStop();
        }

        // Tapjoy
        BasePlatform tapjoy = AdPlatformFactory.getInstance().getPlatform("Tapjoy");
        // Same lookup-and-cast rule as above; an adapter not yet created is skipped.
        if (tapjoy != null) {
            TapjoyVideo tapjoyVdieo = (TapjoyVideo) tapjoy;
            tapjoyVdieo.onStop();
        }

    }

    /**
     * Activity-onDestroy-触发
     */
    public void onDestroy() {
        // 清空
        mActivity = null;
        // 注销广播接收器
        unregisterReceiver();
        // Yumi
        BasePlatform yumiPlatform = AdPlatformFactory.getInstance().getPlatform("Yumi");
        // Each created adapter gets its destroy call here, before the factory is cleared below.
        if (yumiPlatform != null) {
            YumiVideo yumi = (YumiVideo) yumiPlatform;
            yumi.onDestroy();
        }
        // Vungle
        BasePlatform vunglePlatform = AdPlatformFactory.getInstance().getPlatform("Vungle");
        if (vunglePlatform != null) {
            VungleVideo vungle = (VungleVideo) vunglePlatform;
            vungle.onDestroy();
        }
        // Domob
        BasePlatform domobPlatform = AdPlatformFactory.getInstance().getPlatform("Domob");
        if (domobPlatform != null) {
            DomobVideo domob = (DomobVideo) domobPlatform;
            domob.onDestroy();
        }

        // CentrixLink
        BasePlatform centrixLinkPlatform = AdPlatformFactory.getInstance().getPlatform("CentrixLink");
        if (centrixLinkPlatform != null) {
            CentrixLinkVideo centrixLink = (CentrixLinkVideo) centrixLinkPlatform;
            centrixLink.onDestroy();
        }

        // Changxian
        BasePlatform changxianPlatform = AdPlatformFactory.getInstance().getPlatform("Changxian");
        if (changxianPlatform != null) {
            // This adapter's destroy method is static, so the lookup only decides whether it runs.
            ChangxianVideo.onDestroy();
        }

        // Chartboost
        BasePlatform chartboost = AdPlatformFactory.getInstance().getPlatform("Chartboost");
        if (chartboost != null) {
            ChartboostVideo chartboostVdieo = (ChartboostVideo) chartboost;
            chartboostVdieo.onDestory();
        }
        // Yezi
        BasePlatform yeziPlatform = AdPlatformFactory.getInstance().getPlatform("Yezi");
        if (yeziPlatform != null) {
            YeziVideo yezi = (YeziVideo) yeziPlatform;
            yezi.onDestroy();
        }
        // 注销单例
        sInstance = null;
        // The adapters' listeners lead to this instance, so they go with it.
        AdPlatformFactory.getInstance().clear();
        // With no context, getCacheReady returns false and late config callbacks are dropped.
        mAppContext = null;
        mVideoEventListener=null;
        // syncConfig() does nothing from here on; init can set a new listener only on a fresh
        // instance from getInstance.
        mVideoAggregationEventListener=null;
    }
}
