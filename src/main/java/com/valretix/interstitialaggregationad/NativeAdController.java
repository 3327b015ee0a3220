/*
 * Drives native ads for one block. If the block config isn't ready, the constructor polls once a
 * second on the main looper and preloads when it is; otherwise it preloads at once. downloadAd()
 * walks the block's not-ready platforms and asks each platform with a positive rate to preload
 * unless it is already loading or ready, passing its events on to the caller's listener.
 * getNativeBean picks a platform and returns its cached bean only when both image files exist on
 * disk, while show, click and close go to the platform attached to that bean. Most entry points
 * end with downloadAd(), which refills the cache after each use or miss and is skipped when the
 * global config limits preloading to wifi and the device is not on wifi.
 */
package com.valretix.interstitialaggregationad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talvetro.ad.common.utils.ContextUtil;
import com.valretix.interstitialaggregationad.bean.BlockNativeConfigBean;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.bean.NativeGlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyNativeBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.factory.NativeFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialNordeZoEventListener;
import com.valretix.interstitialaggregationad.listener.NativeNordeZoEventListener;
import com.valretix.interstitialaggregationad.nativead.NativeCacheManager;
import com.valretix.interstitialaggregationad.platform.BaseNativePlatform;

import java.io.File;
import java.util.List;

public class NativeAdController {
    private static final String TAG = "ValretixAds_NativeAdController";

    /**
     * Message code for the config poll; each poll is posted with a 1000 ms delay.
     */
    private static final int CONFIG_CHECK = 1;
    private Context mAppContext;
    /**
     * Kept for preload and show calls on the platforms, and never null because the constructor
     * rejects a null activity.
     */
    private Activity mActivity;
    private String mOurBlockId;
    /**
     * Each controller polls the config with its own handler, whose callback calls downloadAd() on
     * this controller.
     */
    private Handler mHandler;

    private NativeNordeZoEventListener mNativeNordeZoEventListener;

    /**
     * Loaded lazily from the database by getConfig() and then reused, so later database changes
     * are not seen by this instance.
     */
    private NativeGlobalConfigBean mNativeGlobalConfigBean;

    /**
     * Preconditions: the SDK's app context must be set, the activity non-null and the blockId
     * non-empty, otherwise an IllegalArgumentException is thrown. The listener may be null, and
     * its events are then dropped.
     */
    public NativeAdController(Activity activity, String blockId,
            NativeNordeZoEventListener nativeNordeZoEventListener) {
        Log.v(TAG, "NativeAdController");
        if (NativeAggregationSDK.getInstance().getAppContext() == null) {
            throw new IllegalArgumentException("Please init sdk first!!!");
        }
        // 这里做activity判断 原生跟开屏不一样 原生activity有可能已经被释放了
        // 所以这里在取数据的时候可以考虑传递activity
        if (activity == null) {
            throw new IllegalArgumentException("Activity param is error!");
        }
        mActivity = activity;
        mAppContext = mActivity.getApplicationContext();
        if (TextUtils.isEmpty(blockId)) {
            throw new IllegalArgumentException("BlockId param is error!");
        }
        mOurBlockId = blockId;

        if (nativeNordeZoEventListener != null) {
            mNativeNordeZoEventListener = nativeNordeZoEventListener;
        }

        // 先检测一下config 如果还没有配置 就每秒轮询一次 直到配置就绪
        if (!BlockConfigManager.getInstance().checkConfig()) {
            initHandler();
            // Even when the config is missing, the first check runs only after one second, not
            // immediately.
            mHandler.sendEmptyMessageDelayed(CONFIG_CHECK, 1000L);
        } else {
            downloadAd();
        }
    }

    private void initHandler() {
        if (mHandler == null) {
            Log.v(TAG, "new handler: " + mOurBlockId);
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case CONFIG_CHECK:
                            // Drop any other queued checks so this controller runs only one
                            // one-second polling chain.
                            mHandler.removeMessages(CONFIG_CHECK);
                            if (!BlockConfigManager.getInstance().checkConfig()) {
                                mHandler.sendEmptyMessageDelayed(CONFIG_CHECK,
                                        1000L);
                            } else {
                                downloadAd();
                            }
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * @param blockId 广告ID
     * @return NativeBean
     */
    public NativeAdBean getNativeBean(String blockId) {
        Log.v(TAG, "----------getNativeBean----------");
        // An empty blockId returns null without starting any preload. A non-empty blockId may
        // differ from mOurBlockId, but every refill below preloads only this controller's block.
        if (TextUtils.isEmpty(blockId)) {
            return null;
        }
        // Offline returns null before a platform is chosen, and no preload is triggered.
        if (!ContextUtil.isNetworkConnected(mActivity.getApplicationContext())) {
            Log.w(TAG, "show network connection failed");
            return null;
        }

        // 拿到命中的平台
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().choseLuckyNativePlatform(blockId);
        // No platform could be chosen, so a refill of this controller's block starts and the
        // caller gets null.
        if (thirdPartyNativeBean == null) {
            Log.w(TAG, "It has no can be used thirdPartyNativeBean");
            downloadAd();
            return null;
        }

        //拿到对应的广告bean
        NativeAdBean nativeBean =
                NativeCacheManager.getInstance().getNativeCache(blockId, thirdPartyNativeBean);
        if (nativeBean != null) {
            Log.v(TAG, "Get native bean have： " + nativeBean + " " + nativeBean.iconUrl
                    + " "
                    + nativeBean.imageUrl);

            // 判断下文件在不在，不在就返回null，在返回这个bean
            try {
                // iconUrl and imageUrl are used as local file paths, and both files must exist. If
                // either is missing, null is returned without calling downloadAd().
                File iconFile = new File(nativeBean.iconUrl);
                File adFile = new File(nativeBean.imageUrl);
                if (!iconFile.exists() || !adFile.exists()) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                downloadAd();
                return null;
            }
            // On a hit the next preload starts before this bean is returned, so the cache is
            // filling again while the bean is shown.
            downloadAd();
        } else {
            Log.w(TAG, "No native bean cache!!!");
            downloadAd();
            return null;
        }

        return nativeBean;
    }

    /**
     * @param view       nativeContainer
     * @param nativeBean nativeBean
     */
    public void onNativeShow(View view, NativeAdBean nativeBean) {
        Log.v(TAG, "----------onNativeShow----------");
        // The show goes to the platform instance that downloadAd() attached to this config entry,
        // using the activity given to the constructor.
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeBean);
        Log.v(TAG, "onNativeShow" + thirdPartyNativeBean.thirdPartyName);
        thirdPartyNativeBean.baseNativePlatform
                .show(mActivity, thirdPartyNativeBean.thirdPartyBlockId, nativeBean, view);

        // A shown ad has been used up, so preloading starts again.
        downloadAd();
    }

    /**
     * onNativeClick
     *
     * @param view       nativeContainer
     * @param nativeBean nativeBean
     */
    public void onNativeClick(View view, NativeAdBean nativeBean) {
        Log.v(TAG, "----------onNativeClick----------");
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeBean);
        Log.v(TAG, "onNativeClick" + thirdPartyNativeBean.thirdPartyName);
        // The click is handed to the same platform instance that loaded the bean, along with the
        // container view.
        thirdPartyNativeBean.baseNativePlatform.click(view, nativeBean);

        downloadAd();
    }

    /**
     * onNativeClose
     *
     * @param view       nativeContainer
     * @param nativeBean nativeBean
     */
    public void onNativeClose(View view, NativeAdBean nativeBean) {
        Log.v(TAG, "----------onNativeClose----------");
        ThirdPartyNativeBean thirdPartyNativeBean =
                BlockConfigManager.getInstance().getThirdPatyNativeBean(nativeBean);
        Log.v(TAG, "onNativeClick" + thirdPartyNativeBean.thirdPartyName);
        // Closing asks the platform to unbind the container view from the bean and then triggers a
        // refill.
        thirdPartyNativeBean.baseNativePlatform.unbindView(view, nativeBean);

        downloadAd();
    }

    /**
     * Preloads every eligible platform of this controller's block. Repeated calls start no second
     * load for a platform that is already loading or ready, because the per-platform overload
     * skips those.
     */
    private void downloadAd() {
        // The network rule from the global config is checked first; when it fails, nothing is
        // preloaded and no receiver is registered.
        if (!checkGlobalEnv()) {
            return;
        }
        BlockConfigManager blockConfigManager = BlockConfigManager.getInstance();
        List<BlockNativeConfigBean> list =
                blockConfigManager.getNotReadyNativePlatformByBlockId(mOurBlockId);
        // With no not-ready platforms the method returns before the connectivity receiver is
        // registered.
        if (list == null || list.size() <= 0) {
            return;
        }

        for (BlockNativeConfigBean bean : list) {
            if (bean == null) {
                continue;
            }
            if (bean.configs == null || bean.configs.isEmpty()) {
                continue;
            }
            // rate is a decimal string: "0.3" is loaded, while "0", "-1" and "" are skipped. A
            // non-numeric rate makes Float.valueOf throw NumberFormatException.
            for (ThirdPartyNativeBean thirdPartyTargetBean : bean.configs) {
                //当rate为空或者为0时 认为不存在rate 不下载
                if (TextUtils.isEmpty(thirdPartyTargetBean.rate)) {
                    continue;
                } else if (Float.valueOf(thirdPartyTargetBean.rate) <= 0) {
                    continue;
                }
                // Uses the config entry's own blockId, not mOurBlockId.
                downloadAd(bean.blockId, thirdPartyTargetBean);
            }
        }

        // 启动监听网络变化的通道
        NativeAggregationSDK.getInstance().registerBoardcastReceiver();
    }

    /**
     * Lazily creates the platform by name through the factory and stores it on the config entry,
     * so later show, click and close calls reach the same instance.
     */
    private void downloadAd(String blockId, final ThirdPartyNativeBean thirdPartyNativeBean) {
        Log.v(TAG, "获取该bean的数据:" + thirdPartyNativeBean);
        //如果没有拿到config信息，则退出执行
        if (BlockConfigManager.getInstance().getNativeBlockConfigBeanList() == null) {
            return;
        }
        if (thirdPartyNativeBean.baseNativePlatform == null) {
            BaseNativePlatform thirdPartyBasePlatform =
                    NativeFactory.createPlatform(thirdPartyNativeBean.thirdPartyName);
            // An unknown platform name gives a null platform, and that entry is skipped on every
            // call.
            if (thirdPartyBasePlatform == null) {
                return;
            }
            thirdPartyNativeBean.baseNativePlatform = thirdPartyBasePlatform;
        }
        // 拿状态码
        int statusCode = thirdPartyNativeBean.baseNativePlatform.getStatusCode(blockId);
        if (statusCode == NordeZoConfiguration.STATUS_CODE_LOADING) {
            Log.v(TAG, thirdPartyNativeBean.thirdPartyName + "  loading，skip");
            return;
        } else if (statusCode == NordeZoConfiguration.STATUS_CODE_READY) {
            Log.v(TAG, thirdPartyNativeBean.thirdPartyName + "  ready，skip");
            return;
        }
        // 进行加载
        thirdPartyNativeBean.baseNativePlatform.preload(mActivity,
                thirdPartyNativeBean.thirdPartyAppkey,
                thirdPartyNativeBean.thirdPartyBlockId,
                thirdPartyNativeBean.thirdPartyAppsecret,
                blockId,
                new InterstitialNordeZoEventListener() {
                    @Override
                    public void onAdClick(Activity act, String blockId) {
                        Log.v(TAG, "onAdClick");
                        if (mNativeNordeZoEventListener != null) {
                            mNativeNordeZoEventListener.onAdClick(act, blockId);
                        }
                    }

                    @Override
                    public void onAdShow(Activity act, String blockId, String platform) {
                        Log.v(TAG, "onAdShow");
                        // For a non-empty blockId, the show count in the database is updated
                        // before the caller is told. The platform argument is not passed on.
                        if (blockId != null && !"".equals(blockId)) {
                            AdInfoDB.updateShowLimitBean(blockId);
                        }
                        if (mNativeNordeZoEventListener != null) {
                            mNativeNordeZoEventListener.onAdShow(act, blockId);
                        }
                    }

                    @Override
                    public void onAdFailed(Activity act, String blockId) {
                        Log.v(TAG, "onAdFailed");
                        if (mNativeNordeZoEventListener != null) {
                            mNativeNordeZoEventListener.onAdFailed(act, blockId);
                        }
                    }

                    @Override
                    public void onAdClose(Activity act, String blockId) {
                        Log.v(TAG, "onAdClose");
                        // A close is not passed on to the caller; it only triggers a refill.
                        downloadAd();
                    }

                    @Override
                    public void onCacheReady(Activity act, String blockId) {
                        Log.v(TAG, "onCacheReady");
                        if (mNativeNordeZoEventListener != null) {
                            mNativeNordeZoEventListener.onCacheReady(act, blockId);
                        }
                    }
                });
    }

    /**
     * The lookup is keyed by the SDK's appkey. A null result leaves the field null, so the next
     * call queries the database again.
     */
    private synchronized NativeGlobalConfigBean getConfig() {
        // 循环使用 不用每次都取了。
        if (mNativeGlobalConfigBean == null) {
            mNativeGlobalConfigBean = AdInfoDB.queryNativeGlobalConfig(
                    NativeAggregationSDK.getInstance().getAppkey());
        }
        return mNativeGlobalConfigBean;
    }

    private boolean checkGlobalEnv() {
        // 这个地方不需要UI了 只需要知道网络环境
        // 如果是3G的情况 只需要预加载的时候判断一下
        NativeGlobalConfigBean globalConfigBean = getConfig();
        // Only when supportNetworkType is exactly "0" and the network isn't "wifi" is preloading
        // blocked. A null config, a null field or any other value such as "1" allows it.
        if (globalConfigBean != null && globalConfigBean.supportNetworkType != null
                &&
                globalConfigBean.supportNetworkType
                        .equals("0") && !ContextUtil
                .getSimpleNetwork(mAppContext)
                .equals("wifi")) {
            Log.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }
}
