/*
 * Keeps, as one shared instance, the mediation config for interstitial and native ads, and answers
 * which third-party platforms are loaded, which are under their show limits and which one a block
 * should use. Interstitial config arrives through syncAdxConfig, then saveAdxConfig, which passes
 * it to parseAggregationConfig either directly or through parseAdxConfig (that path first keeps
 * the bid AdInfo). Parsing fills three maps, keyed by our block id or by platform name. Native
 * config takes its own route: syncNativeConfig sends the request, and saveNativeConfig decodes the
 * reply, writes it to AdInfoDB and schedules the next sync. Readiness checks combine platform
 * status from InterstitialFactory with ShowLimitHelper counters, and the selection methods make
 * weighted random picks over cumulative rate arrays.
 */
package com.valretix.interstitialaggregationad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvetro.ad.business.network.AdRequestStateListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.network.ReportHelper.Builder;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ShowLimit;
import com.talvetro.ad.business.parser.ThirdPartyAppInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo.BlockConfig;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo.PrioritBlockConfig;
import com.talvetro.ad.business.utils.MacroReplace;
import com.talvetro.ad.common.utils.PrefUtil;
import com.valretix.interstitialaggregationad.bean.BlockNativeConfigBean;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.bean.NativeGlobalConfigBean;
import com.valretix.interstitialaggregationad.bean.NormalPlatformBean;
import com.valretix.interstitialaggregationad.bean.PrioritPlatformBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyInfoBean;
import com.valretix.interstitialaggregationad.bean.ThirdPartyNativeBean;
import com.valretix.interstitialaggregationad.database.AdInfoDB;
import com.valretix.interstitialaggregationad.factory.InterstitialFactory;
import com.valretix.interstitialaggregationad.listener.InterstitialRequestStateListener;
import com.valretix.interstitialaggregationad.network.NetworkExecute;
import com.valretix.interstitialaggregationad.platform.BaseNativePlatform;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.utility.JsonKit;
import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint on tag length is suppressed because TAG is longer than the 23 characters that older Android
 * log tags allow.
 */
@SuppressLint("LongLogTag")
public class BlockConfigManager {

    private static final String TAG = "ValretixAds_BlockConfigManager";

    /**
     * Set only the first time parseAggregationConfig gets this far. Later global configs are
     * written to preferences but do not replace this field.
     */
    private GlobalConfig mGlobalConfigBean = null;
    /**
     * Set only by the first successful saveNativeConfig. Later native global configs go to
     * AdInfoDB only.
     */
    private NativeGlobalConfigBean nativeGlobalConfigBean = null;
    /**
     * Native block configs that every native query here walks. saveNativeConfig fills it only
     * while it is null, and the setter replaces it at any time.
     */
    private List<BlockNativeConfigBean> nativeBlockConfigBeanList = null;

    /**
     * Dropped by onDestory, so the next getInstance call builds a new manager with empty state.
     */
    private static BlockConfigManager blockConfigManager;
    /**
     * Keyed by third-party platform name. choseLuckyPlatform uses it to turn a chosen config into
     * that platform's app info.
     */
    private Map<String, ThirdPartyAppInfo> mThirdPartyInfoMap;
    /**
     * Keyed by our block id. Each value carries the block's traffic rate and show limit, which
     * judgeBlockIsAllow and impressionLimit read.
     */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Keyed by our block id. Each value holds that block's priority configs and normal configs,
     * which drive every interstitial readiness and selection method.
     */
    private Map<String, ThirdPartyBlockInfo> mThirdBlockInfoMap;
    /**
     * Created lazily on the main looper by saveNativeConfig, so each scheduled native resync runs
     * on the main thread.
     */
    private Handler mHandler;

    /**
     * Ad decoded from the first bid entry of an ADX reply. It is cleared when a type-1 config
     * arrives and again at the start of parseAdxConfig.
     */
    private AdInfo adxInfo = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private BlockConfigManager() {
    }

    /**
     * Synchronized so that two threads calling this for the first time still end up sharing one
     * instance.
     */
    public synchronized static BlockConfigManager getInstance() {
        if (blockConfigManager == null) {
            blockConfigManager = new BlockConfigManager();
        }
        return blockConfigManager;
    }

    public Map<String, ThirdPartyAppInfo> getThirdPartyInfoMap() {
        return mThirdPartyInfoMap;
    }

    /**
     * Stores the caller's map reference as is. parseAggregationConfig later clears and fills
     * whatever map is held here.
     */
    public void setThirdPartyInfoMap(Map<String, ThirdPartyAppInfo> thirdPartyInfoMap) {
        mThirdPartyInfoMap = thirdPartyInfoMap;
    }

    public Map<String, AppBlockInfo> getAppBlockInfoMap() {
        return mAppBlockInfoMap;
    }

    /**
     * Stores the reference directly. A non-empty map set here makes parseAggregationConfig skip
     * any new config.
     */
    public void setAppBlockInfoMap(Map<String, AppBlockInfo> appBlockInfoMap) {
        mAppBlockInfoMap = appBlockInfoMap;
    }

    public Map<String, ThirdPartyBlockInfo> getThirdBlockInfoMap() {
        return mThirdBlockInfoMap;
    }

    /**
     * Stores the reference directly. The block ids in this map decide which blocks the not-ready
     * and readiness queries visit.
     */
    public void setThirdBlockInfoMap(Map<String, ThirdPartyBlockInfo> thirdBlockInfoMap) {
        mThirdBlockInfoMap = thirdBlockInfoMap;
    }

    /**
     * 获取未准备完成的优先平台
     */
    public List<PrioritPlatformBean> getNotReadyPriorit() {
        // Returns an empty list, never null. For each block it gathers the priority configs whose
        // platform is missing or not READY. A missing platform is created here, so a later preload
        // pass has an instance to load.
        Log.v(TAG, "getNotReadyPriorit");
        List<PrioritPlatformBean> platformList = new ArrayList<>();
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            Log.e(TAG, "Third map is isEmpty");
            return platformList;
        }
        // When parseAggregationConfig built this map it is a HashMap, so the order of blocks in
        // the result is unspecified.
        for (String key : mThirdBlockInfoMap.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(key);
            //新建立的没有优先配置列表
            List<PrioritBlockConfig> list = new ArrayList<>();
            //获取广告位优先配置列表
            List<PrioritBlockConfig> prioritBlockConfigs = thirdPartyBlockInfo.getPrioritConfig();
            if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                for (PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                    // A config without a platform name is ignored, and no platform is created for
                    // it.
                    if (!TextUtils.isEmpty(prioritBlockConfig.getThirdPartyName())) {
                        String name = prioritBlockConfig.getThirdPartyName();
                        // Platforms are looked up by the pair of block id and platform name, so
                        // the same name under two blocks is checked once per block.
                        BasePlatform platform = InterstitialFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), name);
                        if (platform != null) {
                            //不是成功状态，加入到集合返回
                            if (platform.getStatusCode("") != NordeZoConfiguration.STATUS_CODE_READY) {
                                // The contains check keeps a config that is listed twice from
                                // being added twice. It depends on how PrioritBlockConfig defines
                                // equals.
                                if (!list.contains(prioritBlockConfig)) {
                                    list.add(prioritBlockConfig);
                                }
                            }
                        } else {
                            // The return value of createPlatform is ignored. A newly created
                            // platform has not loaded yet, so its config is still reported as not
                            // ready.
                            InterstitialFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), name);
                            if (!list.contains(prioritBlockConfig)) {
                                list.add(prioritBlockConfig);
                            }
                        }
                    }
                }
            }
            //该广告位存在未准备完成的优先平台
            if (!list.isEmpty()) {
                // One bean per block that has at least one not-ready priority platform. Blocks
                // whose priority platforms are all READY are left out.
                PrioritPlatformBean prioritPlatformBean = new PrioritPlatformBean();
                prioritPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                prioritPlatformBean.setList(list);
                platformList.add(prioritPlatformBean);
            }
        }
        return platformList;
    }

    /**
     * 获取未准备完成的普通平台
     */
    @SuppressLint("LongLogTag")
    public List<NormalPlatformBean> getNotReadyNormal() {
        // Same walk as getNotReadyPriorit, but over each block's normal configs from getConfigs.
        // Missing platforms are created, and an empty list is returned when there is no block map.
        Log.v(TAG, "getNotReadyNormal");
        List<NormalPlatformBean> platformList = new ArrayList<>();
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            Log.e(TAG, "Third map is isEmpty");
            return platformList;
        }
        for (String key : mThirdBlockInfoMap.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(key);
            //新建立的没有普通配置列表
            List<BlockConfig> list = new ArrayList<>();
            //获取广告位普通配置列表
            List<BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
            if (blockConfigs != null && !blockConfigs.isEmpty()) {
                for (BlockConfig blockConfig : blockConfigs) {
                    if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                        String name = blockConfig.getThirdPartyName();
                        // Uses the same block id and platform name key as the priority walk. A
                        // name that appears in both lists for one block maps to the same lookup.
                        BasePlatform platform = InterstitialFactory.getPlatform(thirdPartyBlockInfo.getBlockId(), name);
                        if (platform != null) {
                            //不是成功状态，加入到集合返回
                            if (platform.getStatusCode("") != NordeZoConfiguration.STATUS_CODE_READY) {
                                if (!list.contains(blockConfig)) {
                                    list.add(blockConfig);
                                }
                            }
                        } else {
                            // Creating the platform does not make it ready, so the config is still
                            // added to the not-ready list.
                            InterstitialFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), name);
                            if (!list.contains(blockConfig)) {
                                list.add(blockConfig);
                            }
                        }
                    }
                }
            }
            //该广告位存在未准备完成的普通平台
            if (!list.isEmpty()) {
                // Only blocks with at least one normal platform still loading or failed get a
                // bean.
                NormalPlatformBean normalPlatformBean = new NormalPlatformBean();
                normalPlatformBean.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                normalPlatformBean.setList(list);
                platformList.add(normalPlatformBean);
            }
        }
        return platformList;
    }

    /**
     * 选择优先IBlockConfig
     */
    public PrioritBlockConfig chosePrioritBlockConfig(String ourBlockId, List<PrioritBlockConfig> prioritBlockConfigs) {
        // Null or empty input gives null. Otherwise the result is the lowest-index priority config
        // that is READY and has show capacity left.
        if (prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()) {
            return null;
        } else {
            List<PrioritBlockConfig> readyConfigs = new ArrayList<>();
            for (PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                //获取优先平台名
                String name = prioritBlockConfig.getThirdPartyName();
                if (!TextUtils.isEmpty(name)) {
                    BasePlatform platform = InterstitialFactory.getPlatform(ourBlockId, name);
                    // Platforms not created yet are skipped here, whereas the not-ready queries
                    // create them.
                    if (platform == null) {
                        continue;
                    }
                    // A showNumber of "0" means unlimited, so a READY platform qualifies without
                    // checking its counter.
                    if ("0".equals(prioritBlockConfig.getShowNumber()) && NordeZoConfiguration.STATUS_CODE_READY == platform.getStatusCode("")) {
                        readyConfigs.add(prioritBlockConfig);
                    }
                    //ShowLimit不为空，优先平台的展示数小于后台配置
                    try {
                        // The counter key is "interstitial" plus the platform name plus "priorit".
                        // It matches the key that parseAggregationConfig syncs for priority
                        // configs.
                        ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + name + "priorit");
                        // Example: showNumber "3" with an impression count of 2 qualifies, and a
                        // count of 3 does not. A missing counter excludes the config, and a
                        // non-numeric showNumber is caught below and skipped.
                        if (showLimit != null && showLimit.getImpression() < Integer.valueOf(prioritBlockConfig.getShowNumber())) {
                            if (NordeZoConfiguration.STATUS_CODE_READY == platform.getStatusCode("")) {
                                readyConfigs.add(prioritBlockConfig);
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (readyConfigs.size() > 0) {
                //根据优先平台的优先级进行排序
                try {
                    // The sort is by ascending numeric index, so the smallest index wins. A
                    // non-numeric index throws inside the sort; the catch swallows it, and the
                    // first entry of readyConfigs is returned in whatever order it is left.
                    Collections.sort(readyConfigs, new Comparator<PrioritBlockConfig>() {
                        @Override
                        public int compare(PrioritBlockConfig lhs, PrioritBlockConfig rhs) {
                            return Integer.valueOf(lhs.getIndex()) > Integer.valueOf(rhs.getIndex()) ? 1 : (Integer.valueOf(lhs.getIndex()).intValue() == Integer.valueOf(rhs.getIndex()).intValue() ? 0 : -1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: ready configs with indices "2" and "1" are sorted to "1", "2", so the
                // config with index "1" is returned.
                return readyConfigs.get(0);
            }
        }
        return null;
    }

    /**
     * Weighted random pick over the string rate of each bean. An empty list returns null.
     */
    public static ThirdPartyInfoBean choseThirdPartyInfoBean(List<ThirdPartyInfoBean> list) {
        ThirdPartyInfoBean thirdPartyInfoBean = null;
        // A single bean is returned without reading its rate.
        if (list.size() == 1) {
            thirdPartyInfoBean = list.get(0);
        } else if (list.size() > 1) {
            float rate = 0;
            int rateCount = 0;
            int draw = 0;
            int[] array = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                // Rates are summed cumulatively and then scaled to hundredths with truncation. For
                // rates 0.5, 0.25 and 0.25 the array becomes 50, 75, 100.
                rate += Float.valueOf(list.get(i).rate);
                array[i] = (int) (rate * 100);
                rateCount = array[i];

            }
            // nextInt needs a positive bound, so the rates must add up to at least 0.01. Otherwise
            // IllegalArgumentException escapes to the caller.
            draw = new Random().nextInt(rateCount);
            // The first bucket whose upper bound is above the draw wins. With 50, 75, 100, a draw
            // of 60 picks index 1.
            for (int i = 0; i < array.length; i++) {
                if (draw < array[i]) {
                    thirdPartyInfoBean = list.get(i);
                    break;
                }
            }
        }
        return thirdPartyInfoBean;
    }


    /**
     * 判断展示次数是否允许
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String ourBlockId) {
        // An empty id is logged and then falls through to the final return of false.
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "blockId is null");
        } else {
            // The block-level counter is keyed by our block id alone, unlike the per-platform
            // "interstitial" keys.
            ShowLimit showLimit = ShowLimitHelper.getShowLimit(ourBlockId);
            Log.d(TAG, "showLimit-->" + showLimit);
            // Without a counter or a block map the block is treated as not allowed.
            if (showLimit == null) {
                return false;
            }
            if (mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
                return false;
            }
            AppBlockInfo info = mAppBlockInfoMap.get(ourBlockId);
            if (info != null) {
                Log.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + info.getShowLimit());
                // 0代表不限制
                if (info.getShowLimit() == 0) {
                    return true;
                }
                //缓存的展示次数小于中间君配置的展示次数，允许展示
                if (showLimit.getImpression() < info.getShowLimit()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否在流量比预期范围内
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        // Returns false for an empty id or an empty map. Otherwise the block's traffic rate
        // decides by a random draw.
        if (TextUtils.isEmpty(ourBlockId) || mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
            return false;
        }
        AppBlockInfo blockInfo = mAppBlockInfoMap.get(ourBlockId);
        // The block must also carry a non-empty ourBlockId of its own before its rate is used.
        if (blockInfo != null && !TextUtils.isEmpty(blockInfo.getOurBlockId())) {
            return random(blockInfo.getRate());
        }
        return false;
    }

    /**
     * Random gate: returns true with a probability equal to blockRate, measured in whole percent.
     */
    private static boolean random(double blockRate) {
        // Exactly 1.0 always passes without a draw.
        if (blockRate == 1.0) {
            return true;
        } else {
            if (blockRate > 0 || blockRate <= 1.0) {
                // The rate is truncated to a percent and the draw is 0 to 99, so passing means
                // draw < rate. Example: 0.25 gives 25, so 25 of the 100 draws pass. A rate of 0 or
                // below never passes, and a rate above 1 always does.
                int rate = (int) (blockRate * 100);
                int draw = new Random().nextInt(100);
                if (draw >= rate) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Picks an interstitial platform for a block from its normal configs. Only platforms that are
     * READY and under their show limit take part, and a weighted draw chooses among them. Returns
     * null on empty inputs or when nothing qualifies.
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String pGameBlockId) {
        if (TextUtils.isEmpty(pGameBlockId)) {
            return null;
        }
        if (mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
            return null;
        }
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            return null;
        }
        // Stays null unless a config is drawn and its platform has app info with a non-empty name.
        ThirdPartyAppInfo info = null;
        List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
        ThirdPartyBlockInfo blockInfo = mThirdBlockInfoMap.get(pGameBlockId);
        if (blockInfo != null) {
            if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                // A config qualifies when its platform exists and is READY, and showNumber is "0"
                // (unlimited) or the "interstitial"+name counter is below it.
                for (BlockConfig config : blockInfo.getConfigs()) {
                    BasePlatform basePlatform = InterstitialFactory.getPlatform(pGameBlockId,config.getThirdPartyName());
               
                    //缓存成功的平台
                    if (basePlatform != null &&
                            basePlatform.getStatusCode("")
                                    == NordeZoConfiguration.STATUS_CODE_READY) {
                        //展示数小于后台配置
                        if ("0".equals(config.getShowNumber()) || ShowLimitHelper.getShowLimit("interstitial" + config.getThirdPartyName()).getImpression() < Integer.valueOf(config.getShowNumber())) {
                            // A ready platform that has no entry in mThirdPartyInfoMap is dropped
                            // from the draw.
                            ThirdPartyAppInfo thirdPartyAppInfo = mThirdPartyInfoMap.get(config.getThirdPartyName());
                            if (thirdPartyAppInfo != null) {
                                thirdPartyAppInfos.add(thirdPartyAppInfo);
                            }
                        }
                    }
                }
            } else {
                Log.w(TAG, pGameBlockId + " getConfigs is null");
            }
            // Looks the block up again by the same key, so this is the blockInfo already checked
            // above.
            ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(pGameBlockId);
            List<BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
            // The draw uses the block's full config list, filtered to the names collected above.
            BlockConfig blockConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, configs);
            if (blockConfig != null) {
                info = mThirdPartyInfoMap.get(blockConfig.getThirdPartyName());
                if (info != null && !TextUtils.isEmpty(info.getThirdPartyName())) {
                    Log.v(TAG, "choseThirdPartyPlatform：" + info.getThirdPartyName());
                } else {
                    // App info without a platform name counts as no choice, so the caller gets
                    // null.
                    info = null;
                }
            }
        } else {
            Log.w(TAG, pGameBlockId + " not in blockinfo map ");
        }
        return info;
    }

    /**
     * Weighted pick among configs whose platform name matches one of the ready infos. Null or
     * empty inputs give null.
     */
    private BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> pInfos, List<BlockConfig> pConfigs) {
        if (pInfos == null || pInfos.isEmpty()) {
            return null;
        }
        if (pConfigs == null || pConfigs.isEmpty()) {
            return null;
        }
        BlockConfig config = null;
        // When there is only one config it is returned directly, with no filtering and no draw.
        if (pConfigs.size() == 1) {
            config = pConfigs.get(0);
        } else if (pConfigs.size() > 1) {
            double rate = 0;
            int rateCount = 0;
            int draw = 0;
            // The match ignores case. If two infos share a name, the matching config is added
            // twice, which doubles its weight.
            List<BlockConfig> choseThirdPartyConfigs = new ArrayList<>();
            //筛选出已就绪平台对应的配置
            for (BlockConfig blockConfig : pConfigs) {
                for (ThirdPartyAppInfo info : pInfos) {
                    //平台名匹配
                    if (info.getThirdPartyName().equalsIgnoreCase(blockConfig.getThirdPartyName())) {
                        choseThirdPartyConfigs.add(blockConfig);
                    }
                }
            }
            //根据随机数选择广告平台的配置
            try {
                // Cumulative array as in choseThirdPartyInfoBean, using double rates. Example:
                // rates 0.5 and 0.5 give 50 and 100. An empty filtered list gives a bound of 0;
                // nextInt then throws, the catch absorbs it and null is returned.
                int[] array = new int[choseThirdPartyConfigs.size()];
                for (int i = 0; i < choseThirdPartyConfigs.size(); i++) {
                    rate += choseThirdPartyConfigs.get(i).getRate();
                    array[i] = (int) (rate * 100);
                    rateCount = array[i];
                }
                draw = new Random().nextInt(rateCount);
                for (int i = 0; i < array.length; i++) {
                    if (draw < array[i]) {
                        config = choseThirdPartyConfigs.get(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * 中间君广告策略：
     * 判断是否有广告位缓存准备完成
     */

    public boolean getCacheReady(String ourBlockId) {

        //blockId不存在
        if (TextUtils.isEmpty(ourBlockId)) {

            return false;
        }

        //广告位的全部配置都是null
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            Log.e(TAG, "blockInfoMap is null");

            return false;
        }

        // The block must be in mThirdBlockInfoMap. An unknown block returns false and sends no
        // report.
        ThirdPartyBlockInfo blockInfo = mThirdBlockInfoMap.get(ourBlockId);

        if (blockInfo != null) {
            //该广告位有优先平台的配置
            List<PrioritBlockConfig> prioritBlockConfigs = blockInfo.getPrioritConfig();
            // Priority platforms are checked first. The first one that is READY and within its
            // limit returns true before any report is sent.
            if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                for (PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                    String name = prioritBlockConfig.getThirdPartyName();
                    if (!TextUtils.isEmpty(name)) {
                        BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, name);
                        //优先平台缓存准备完成
                        if (basePlatform != null) {
                            if (NordeZoConfiguration.STATUS_CODE_READY == basePlatform.getStatusCode("")) {
                                //优先平台准备完成：后台配置是无限制,ready返回true
                                if ("0".equals(prioritBlockConfig.getShowNumber())) {
                                    return true;
                                }
                                try {
                                    //优先平台缓存准备完成：后台配置有限制；优先平台本地展示数小于后台配置的数值，readt返回true
                                    ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + name + "priorit");
                                    if (showLimit != null && showLimit.getImpression() < Integer.valueOf(prioritBlockConfig.getShowNumber())) {
                                        return true;
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            //广告位的普通平台准备完成
            List<BlockConfig> adConfigs = blockInfo.getConfigs();
            // Counts normal platforms that are READY but have reached their limit. Missing and
            // not-ready platforms are not counted.
            int overLimitCount = 0;
            if (adConfigs != null && !adConfigs.isEmpty()) {
                for (BlockConfig config : adConfigs) {
                    String name = config.getThirdPartyName();
                    if (!TextUtils.isEmpty(name)) {
                        BasePlatform basePlatform = InterstitialFactory.getPlatform(ourBlockId, name);
                        //普通平台缓存准备完成
                        if (basePlatform != null) {
                            if (NordeZoConfiguration.STATUS_CODE_READY == basePlatform.getStatusCode("")) {
                                //后台配置是无限制，返回true
                                if ("0".equals(config.getShowNumber())) {
                                    return true;
                                }
                                //后台配置有限制的展示，平台本地展示数小于后台配置的数值，返回true
                                ShowLimit showLimit = ShowLimitHelper.getShowLimit("interstitial" + name);
                                // Example: showNumber "2" with an impression count of 1 returns
                                // true, while a count of 2 falls through to the over-limit count.
                                if (showLimit != null && showLimit.getImpression() < Integer.valueOf(config.getShowNumber())) {
                                    Log.i(TAG, config.getThirdPartyName() + " is ready");
                                    return true;
                                }
                                overLimitCount++;
                            }
                        }
                    } else {
                        Log.e(TAG, "blockId：" + ourBlockId + "  config Third name is null");
                    }
                }
            } else {
                Log.e(TAG, "blockId：" + ourBlockId + " doen't have ad config");
            }
            //统计展示超限的策略
            if (adConfigs != null && overLimitCount == adConfigs.size()) {
                Builder builder = new Builder().setBlockId(ourBlockId).setEventType("1706");
                ReportHelper.getInstance().reportInterstitial(builder);
            } else {
                //非全部平台展示超限
                Builder builder = new Builder().setBlockId(ourBlockId).setEventType("1702");
                ReportHelper.getInstance().reportInterstitial(builder);
            }
        } else {
            // An unknown block exits here, before any report.
            Log.d(TAG, "blockInfomap doesn't have this gameBlockId");

            return false;
        }
        return false;
    }

    /**
     * Does nothing when context, appkey or listener is null, while channelId may be null. The
     * delayed runnable in saveNativeConfig calls this method again, so each saved config leads to
     * the next request.
     */
    public void syncNativeConfig(final Context context, final String ourAppkey, final String channelId,
                                 final InterstitialRequestStateListener requestStateListener) {
        if (context != null && ourAppkey != null && requestStateListener != null) {
            NetworkExecute.getInstance().executorNativeConfigRequest(context, ourAppkey, channelId, requestStateListener);
        }
    }

    public void saveNativeConfig(final Context context, final String nativeGlobalConfig, final String result,
                                 final String ourAppkey, final String channelId,
                                 final InterstitialRequestStateListener requestStateListener) {
        // Missing inputs return quietly, and the listener is not told.
        if (result == null || nativeGlobalConfig == null || requestStateListener == null) {
            return;
        } else {
            try {
                // The global part is decoded with plain Gson and then stamped with the appkey and
                // the current time before it is stored.
                Gson gson = new Gson();
                NativeGlobalConfigBean nativeGlobalConfigBeanTemp =
                        gson.fromJson(nativeGlobalConfig, new TypeToken<NativeGlobalConfigBean>() {
                        }.getType());
                nativeGlobalConfigBeanTemp.appkey = ourAppkey;
                nativeGlobalConfigBeanTemp.timeStamp = String.valueOf(System.currentTimeMillis());
                // Only the first decoded global config is kept in memory. Later ones still go to
                // the database below.
                if (nativeGlobalConfigBean == null) {
                    nativeGlobalConfigBean = nativeGlobalConfigBeanTemp;
                }

                // The block list is decoded by a Gson that has a JsonKit exclusion strategy built
                // from the key "baseNativePlatform".
                String[] keys = {"baseNativePlatform"};
                Gson excludingGson = new GsonBuilder().setExclusionStrategies(new JsonKit(keys)).create();
                List<BlockNativeConfigBean> nativeBlockConfigBeanListTemp =
                        excludingGson.fromJson(result, new TypeToken<List<BlockNativeConfigBean>>() {
                        }.getType());
                if (nativeBlockConfigBeanList == null) {
                    nativeBlockConfigBeanList = nativeBlockConfigBeanListTemp;
                }
                if (mHandler == null) {
                    mHandler = new Handler(Looper.getMainLooper());
                }

                // The resync delay falls back to CONFIG_LIFECYCLE when it is empty, non-numeric or
                // below 300000 ms. Example: "60000" is replaced, and "600000" is kept, so the next
                // sync runs after 600000 ms.
                if (TextUtils.isEmpty(nativeGlobalConfigBeanTemp.lifeCycle)) {
                    nativeGlobalConfigBeanTemp.lifeCycle = NordeZoConfiguration.CONFIG_LIFECYCLE;
                }
                try {
                    if (Long.valueOf(nativeGlobalConfigBeanTemp.lifeCycle) < 300000L) {
                        nativeGlobalConfigBeanTemp.lifeCycle = NordeZoConfiguration.CONFIG_LIFECYCLE;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    nativeGlobalConfigBeanTemp.lifeCycle = NordeZoConfiguration.CONFIG_LIFECYCLE;
                }

                // The runnable calls syncNativeConfig with the same arguments, so native config is
                // refreshed on a loop.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncNativeConfig(context, ourAppkey, channelId, requestStateListener);
                    }
                }, Long.valueOf(nativeGlobalConfigBeanTemp.lifeCycle));
                // Data is persisted before the listener is told that the request finished.
                AdInfoDB.insertOrUpdateNativeGlobalConfig(ourAppkey, nativeGlobalConfigBeanTemp);
                AdInfoDB.insertOrUpdateBlockNativeConfig(nativeBlockConfigBeanListTemp);
                // Adds a show-limit row for each decoded block id.
                for (int i = 0; i < nativeBlockConfigBeanListTemp.size(); i++) {
                    AdInfoDB.insertShowLimitBean(nativeBlockConfigBeanListTemp.get(i).blockId);
                }
                // Config type 0 is reported for native config.
                requestStateListener.onConfigRequestFinished(0, ourAppkey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public List<BlockNativeConfigBean> getNativeBlockConfigBeanList() {
        return nativeBlockConfigBeanList;
    }

    public void setNativeBlockConfigBeanList(List<BlockNativeConfigBean> list) {
        this.nativeBlockConfigBeanList = list;
    }

    /**
     * Returns null when no native config is loaded. Otherwise it lists each block that has at
     * least one qualifying platform that is missing or not READY.
     */
    public List<BlockNativeConfigBean> getNotReadyNativePlatform() {
        List<BlockNativeConfigBean> list = null;
        if (nativeBlockConfigBeanList != null && !nativeBlockConfigBeanList.isEmpty()) {
            //未准备完成的广告位配置列表
            list = new ArrayList<>();
            try {
                for (int i = 0; i < nativeBlockConfigBeanList.size(); i++) {
                    BlockNativeConfigBean blockNativeConfigbean = nativeBlockConfigBeanList.get(i);
                    // Blocks that are null, have no rate or have no config list are skipped.
                    if (blockNativeConfigbean == null || TextUtils.isEmpty(blockNativeConfigbean.rate)
                            || blockNativeConfigbean.configs == null) {
                        continue;
                    }
                    for (int j = 0; j < blockNativeConfigbean.configs.size(); j++) {
                        ThirdPartyNativeBean thirdPartyNativeBean = blockNativeConfigbean.configs.get(j);
                        // The check that the rate is positive reads the block's rate, not the
                        // platform's. A block rate of 0 or below skips all of its configs, and the
                        // platform rate only has to be non-empty.
                        if (thirdPartyNativeBean == null || TextUtils.isEmpty(thirdPartyNativeBean.rate)
                                || (Float.valueOf(blockNativeConfigbean.rate) <= 0)) {
                            continue;
                        }
                        if (thirdPartyNativeBean.baseNativePlatform != null) {
                            // Each block is added at most once, even when several of its platforms
                            // are not ready.
                            if (!list.contains(blockNativeConfigbean)) {
                                if (NordeZoConfiguration.STATUS_CODE_READY
                                        != thirdPartyNativeBean.baseNativePlatform.getStatusCode("")) {
                                    list.add(blockNativeConfigbean);
                                }
                            }
                        } else {
                            if (!list.contains(blockNativeConfigbean)) {
                                list.add(blockNativeConfigbean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same filtering as getNotReadyNativePlatform, limited to one block id. Returns null when
     * there is no config or the id is empty, and an empty list when the block matches nothing or
     * is fully ready.
     */
    public List<BlockNativeConfigBean> getNotReadyNativePlatformByBlockId(String ourBlockId) {
        List<BlockNativeConfigBean> list = null;
        if (nativeBlockConfigBeanList == null || nativeBlockConfigBeanList.isEmpty()
                || TextUtils.isEmpty(ourBlockId)) {
            return list;
        } else {
            //未准备完成的广告位配置列表
            list = new ArrayList<>();
            try {
                for (int i = 0; i < nativeBlockConfigBeanList.size(); i++) {
                    BlockNativeConfigBean blockNativeConfigbean = nativeBlockConfigBeanList.get(i);
                    if (blockNativeConfigbean == null || TextUtils.isEmpty(blockNativeConfigbean.rate)
                            || blockNativeConfigbean.configs == null) {
                        continue;
                    }
                    // Only beans whose blockId equals ourBlockId exactly go on to the platform
                    // checks.
                    if (!ourBlockId.equals(blockNativeConfigbean.blockId)) {
                        continue;
                    }
                    for (int j = 0; j < blockNativeConfigbean.configs.size(); j++) {
                        ThirdPartyNativeBean thirdPartyNativeBean = blockNativeConfigbean.configs.get(j);
                        if (thirdPartyNativeBean == null || TextUtils.isEmpty(thirdPartyNativeBean.rate)
                                || (Float.valueOf(blockNativeConfigbean.rate) <= 0)) {
                            continue;
                        }
                        if (thirdPartyNativeBean.baseNativePlatform != null) {
                            if (!list.contains(blockNativeConfigbean)) {
                                if (NordeZoConfiguration.STATUS_CODE_READY
                                        != thirdPartyNativeBean.baseNativePlatform.getStatusCode("")) {
                                    list.add(blockNativeConfigbean);
                                }
                            }
                        } else {
                            if (!list.contains(blockNativeConfigbean)) {
                                list.add(blockNativeConfigbean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Weighted pick among the native configs of one block whose platform exists and is READY.
     * Returns null when nothing qualifies.
     */
    public ThirdPartyNativeBean choseLuckyNativePlatform(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) ||
                nativeBlockConfigBeanList == null || nativeBlockConfigBeanList.isEmpty()) {
            return null;
        }
        ThirdPartyNativeBean thirdPartyNativeBean = null;
        List<ThirdPartyNativeBean> thirdPartyNativeBeanList = new ArrayList<>();
        for (int i = 0; i < nativeBlockConfigBeanList.size(); i++) {
            BlockNativeConfigBean blockNativeConfigBean = nativeBlockConfigBeanList.get(i);
            //blockId不为空
            if (blockNativeConfigBean != null && !TextUtils.isEmpty(blockNativeConfigBean.blockId) &&
                    blockNativeConfigBean.configs != null && !blockNativeConfigBean.configs.isEmpty()) {
                // Every bean with a matching block id is scanned, so configs from duplicate block
                // entries all go into the draw.
                if (blockNativeConfigBean.blockId.equals(ourBlockId) && blockNativeConfigBean.configs != null) {
                    for (int j = 0; j < blockNativeConfigBean.configs.size(); j++) {
                        ThirdPartyNativeBean candidateBean = blockNativeConfigBean.configs.get(j);
                        if (candidateBean.baseNativePlatform != null) {
                            // This reaches the same platform as candidateBean.baseNativePlatform
                            // through the list indices.
                            BaseNativePlatform baseNativePlatform =
                                    nativeBlockConfigBeanList.get(i).configs.get(j).baseNativePlatform;
                            // Status is asked with the block id, unlike the empty-string queries
                            // in the not-ready methods.
                            if (baseNativePlatform.getStatusCode(ourBlockId)
                                    == NordeZoConfiguration.STATUS_CODE_READY) {
                                thirdPartyNativeBeanList.add(candidateBean);
                            }
                        }
                    }
                }
            }
        }
        // An empty candidate list matches neither size branch, so null comes back.
        thirdPartyNativeBean = choseThirdPartyNativeBean(thirdPartyNativeBeanList);
        if (thirdPartyNativeBean != null && !TextUtils.isEmpty(thirdPartyNativeBean.thirdPartyName)) {
            Log.v(TAG, "choseNativeThirdPartyPlatform：" + thirdPartyNativeBean.thirdPartyName);
        }
        return thirdPartyNativeBean;
    }

    /**
     * Same cumulative-rate draw as choseThirdPartyInfoBean. Example: rates "0.25" and "0.75" give
     * 25 and 100, so draws 0 to 24 pick the first bean. Rates that add up to less than 0.01 make
     * nextInt throw.
     */
    private static ThirdPartyNativeBean choseThirdPartyNativeBean(List<ThirdPartyNativeBean> list) {
        ThirdPartyNativeBean thirdPartyNativeBean = null;
        if (list.size() == 1) {
            thirdPartyNativeBean = list.get(0);
        } else if (list.size() > 1) {
            float rate = 0;
            int rateCount = 0;
            int draw = 0;
            int[] array = new int[list.size()];
            for (int i = 0; i < list.size(); i++) {
                rate += Float.valueOf(list.get(i).rate);
                array[i] = (int) (rate * 100);
                rateCount = array[i];
            }
            draw = new Random().nextInt(rateCount);
            for (int i = 0; i < array.length; i++) {
                if (draw < array[i]) {
                    thirdPartyNativeBean = list.get(i);
                    break;
                }
            }
        }
        return thirdPartyNativeBean;
    }


    /**
     * Finds the native config that matches both the block id and the platform name of the given
     * ad, considering only configs that have a platform instance.
     */
    public ThirdPartyNativeBean getThirdPatyNativeBean(NativeAdBean nativeAdBean) {
        if (TextUtils.isEmpty(nativeAdBean.ourBlockId) || TextUtils.isEmpty(nativeAdBean.platformName)) {
            return null;
        }
        ThirdPartyNativeBean thirdPartyNativeBean = null;
        if (nativeBlockConfigBeanList != null) {
            for (int i = 0; i < nativeBlockConfigBeanList.size(); i++) {
                BlockNativeConfigBean blockNativeConfigBean = nativeBlockConfigBeanList.get(i);
                //blockId不为空
                if (blockNativeConfigBean != null && !TextUtils.isEmpty(blockNativeConfigBean.blockId) &&
                        blockNativeConfigBean.configs != null && !blockNativeConfigBean.configs.isEmpty()) {
                    if (blockNativeConfigBean.blockId.equals(nativeAdBean.ourBlockId) && blockNativeConfigBean.configs != null) {
                        for (int j = 0; j < blockNativeConfigBean.configs.size(); j++) {
                            ThirdPartyNativeBean thirdPartyNativeBeanTemp = blockNativeConfigBean.configs.get(j);
                            if (thirdPartyNativeBeanTemp.baseNativePlatform != null
                                    && thirdPartyNativeBeanTemp.thirdPartyName.equals(nativeAdBean.platformName)) {
                                // There is no break, so when several configs match, the last one
                                // in the lists wins.
                                thirdPartyNativeBean = thirdPartyNativeBeanTemp;
                            }
                        }
                    }
                }
            }
        }
        return thirdPartyNativeBean;
    }

    /**
     * True only when a native block config list is loaded and has at least one entry.
     */
    public boolean checkConfig() {
        if (nativeBlockConfigBeanList == null || nativeBlockConfigBeanList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Sends the "01" event and then requests interstitial config. Does nothing when context,
     * appkey or listener is null.
     */
    public void syncAdxConfig(Context context, final String ourAppkey, String channelId,
                              final InterstitialRequestStateListener requestStateListener) {
        if (context != null && ourAppkey != null && requestStateListener != null) {
            Builder builder = new Builder().setEventType("01");
            ReportHelper.getInstance().reportInterstitial(builder);
            Log.v(TAG, "syncAdxConfig");
            // Asks for the interstitial ad type, with null as the fourth argument and the ads list
            // taken from InterstitalAggregationSDK.
            HttpHelper.getInstance().getConfig(context,
                    ReportHelper.AD_TYPE_INTERSTITIAL, ourAppkey,
                    null, channelId,
                    InterstitalAggregationSDK.getInstance().getAdsList(), new AdRequestStateListener() {
                        @Override
                        public void onRequestStart() {
                            requestStateListener.onRequestStart();
                        }

                        @Override
                        public void onRequestSuccess(Object results) {
                            // The listener hears about success before saveAdxConfig parses, so
                            // success is reported even if parsing later fails.
                            requestStateListener.onRequestSuccess(results);
                            saveAdxConfig(results, ourAppkey, requestStateListener);
                        }

                        @Override
                        public void onRequestFailed(int code) {
                            requestStateListener.onRequestFailed(code);
                        }

                        @Override
                        public void onConfigRequestFinished(int pConfigType, String appKey) {
                            requestStateListener.onConfigRequestFinished(pConfigType, appKey);
                        }
                    });
        }
    }

    /**
     * Expects result to be an Object[]. Element 0 is the config type, and elements 1 onward hold
     * the parsed parts.
     */
    public void saveAdxConfig(Object result, String ourAppkey, InterstitialRequestStateListener requestStateListener) {
        if (result == null || requestStateListener == null) {
            return;
        }
        Object[] parts = (Object[]) result;
        if (parts.length < 4) {
            Log.e(TAG, "解析下发配置返回值有问题");
            return;
        }

        // Falls back to type 1 when element 0 is not an Integer.
        int configType = 1;
        try {
            configType = (Integer) parts[0];
        } catch (ClassCastException e) {
        }

        // Type 1 passes elements 1 to 4 as app block infos, global config, third-party app infos
        // and third-party block infos.
        if (1 == configType) {
            if (adxInfo != null) {
                adxInfo = null;
            }
            parseAggregationConfig(new Object[]{
                    parts[1], parts[2], parts[3], parts[4]
            }, ourAppkey, configType, requestStateListener);
        } else if (2 == configType) {
            Object appBlockInfoList = parts[1];
            JSONArray bidInfo = parts[2] == null ? null : (JSONArray) parts[2];
            // A non-empty bid array takes the bid path. Otherwise the fallback JSON at index 3 is
            // parsed into its global config, app infos and block infos.
            if (bidInfo != null && bidInfo.length() > 0) {
                parseAdxConfig(parts, ourAppkey, configType, requestStateListener);
            } else {
                // Without fallback JSON this returns without notifying the listener.
                if (parts[3] == null) {
                    Log.w(TAG, "backuplist is null");
                    return;
                }
                // Elements 0 to 2 of the parsed list become the global config, the app infos and
                // the block infos, which is the layout parseAggregationConfig reads.
                Object[] backupListTemp = HttpHelper.parseMediationConfigList((JSONObject) parts[3]);
                parseAggregationConfig(new Object[]{
                        appBlockInfoList, backupListTemp[0], backupListTemp[1], backupListTemp[2]
                }, ourAppkey, configType, requestStateListener);
            }
        } else {
            // Any other type fails with code 120.
            requestStateListener.onRequestFailed(120);
        }
    }

    /**
     * result holds app block infos at 0, GlobalConfig at 1, third-party app infos at 2 and
     * third-party block infos at 3. Every path ends in a finished or failed callback.
     */
    public void parseAggregationConfig(Object[] result, String ourAppkey, int configType, InterstitialRequestStateListener requestStateListener) {

        // If any of the three maps already has entries, the config counts as loaded. The listener
        // is told it finished and the new data is ignored, so new config takes effect only after
        // the maps are emptied or onDestory runs.
        if ((mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty())) {
            requestStateListener.onConfigRequestFinished(configType, ourAppkey);
            Log.w(TAG, "appBlockInfoMap is not null, not flash");
            return;
        }
        if ((mThirdPartyInfoMap != null && !mThirdPartyInfoMap.isEmpty())) {
            requestStateListener.onConfigRequestFinished(configType, ourAppkey);
            Log.w(TAG, "ThirdPartyInfoMap is not null, not flash");
            return;
        }
        if ((mThirdBlockInfoMap != null && !mThirdBlockInfoMap.isEmpty())) {
            requestStateListener.onConfigRequestFinished(configType, ourAppkey);
            Log.w(TAG, "ThirdBlockInfoMap is not null, not flash");
            return;
        }
        // 解析globalConfig
        GlobalConfig globalConfig = (GlobalConfig) result[1];
        if (globalConfig == null) {
            requestStateListener.onRequestFailed(119);
            return;
        }
        globalConfig.setAppkey(ourAppkey);
        // A network type outside 0 to 1 is forced to 1.
        int globalNetworkType = globalConfig.getSupportNetworkType();
        if (globalNetworkType < 0 || globalNetworkType > 1) {
            globalConfig.setSupportNetworkType(1);
        }
        // The life cycle is raised to at least GLOBAL_LIFE_CYCLE.
        if (globalConfig.getLifeCycle() < NordeZoConfiguration.GLOBAL_LIFE_CYCLE) {
            globalConfig.setLifeCycle(NordeZoConfiguration.GLOBAL_LIFE_CYCLE);
        }
        globalConfig.setTimeStamp(System.currentTimeMillis());
        // Every accepted global config is written to preferences in encoded form, even when the
        // in-memory one is kept.
        PrefUtil.putString(NordeZoConfiguration.INTERSTITIAL_GLOBAL_CONFIG,
                globalConfig.encode(null).toString());
        Log.d(TAG, "new globalConfig-->" + globalConfig.toString());
        if (mGlobalConfigBean == null) {
            mGlobalConfigBean = globalConfig;
        }

        if (mAppBlockInfoMap != null) {
            mAppBlockInfoMap.clear();
        }
        //解析appBlockInfound
        List<AppBlockInfo> appBlockInfos = result[0] == null ? null : (List<AppBlockInfo>) result[0];
        // An empty or missing list fails with 123. The global config has already been saved to
        // preferences by this point.
        if (appBlockInfos == null || appBlockInfos.isEmpty()) {
            requestStateListener.onRequestFailed(123);
            return;
        }
        if (!appBlockInfos.isEmpty()) {
            if (mAppBlockInfoMap == null) {
                mAppBlockInfoMap = new HashMap<>();
            }
            for (AppBlockInfo info : appBlockInfos) {
                // Entries without a block id are dropped, and with duplicate ids the last entry
                // wins.
                if (!TextUtils.isEmpty(info.getOurBlockId())) {
                    mAppBlockInfoMap.put(info.getOurBlockId(), info);
                }
            }
            Log.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
        } else {
            Log.w(TAG, "app block info is null");
        }

        //解析第三方平台AppId信息
        if (mThirdPartyInfoMap != null) {
            mThirdPartyInfoMap.clear();
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfos =
                result[2] == null ? null : (List<ThirdPartyAppInfo>) result[2];
        // Failing with 123 here keeps the entries already put into mAppBlockInfoMap.
        if (thirdPartyAppInfos == null || thirdPartyAppInfos.isEmpty()) {
            requestStateListener.onRequestFailed(123);
            return;
        }
        if (mThirdPartyInfoMap == null) {
            mThirdPartyInfoMap = new HashMap<>();
        }
        for (ThirdPartyAppInfo info : thirdPartyAppInfos) {
            // Keys are exact platform names, and the last entry with a given name wins.
            if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                mThirdPartyInfoMap.put(info.getThirdPartyName(), info);
            }
        }
        Log.d(TAG, "ThirdInfoMap-->" + mThirdPartyInfoMap.toString());

        //ThirdBlock
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos =
                result[3] == null ? null : (List<ThirdPartyBlockInfo>) result[3];
        // Returning here keeps both maps filled above. The next call's guard then treats the
        // config as already loaded.
        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            requestStateListener.onRequestFailed(123);
            return;
        }
        if (mThirdBlockInfoMap == null) {
            mThirdBlockInfoMap = new HashMap<>();
        }

        // Block infos are keyed by block id, and the last entry with a given id wins.
        for (ThirdPartyBlockInfo info : thirdPartyBlockInfos) {
            if (!TextUtils.isEmpty(info.getBlockId())) {
                Log.d(TAG, "插入的mThirdBlockInfoMap: " + mThirdBlockInfoMap.toString());
                mThirdBlockInfoMap.put(info.getBlockId(), info);
            }

            //同步广告位展示次数信息
            ShowLimitHelper.syncShowLimit(info.getBlockId());
            //同步优先平台缓存
            List<PrioritBlockConfig> prioritBlockConfigs = info.getPrioritConfig();
            if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                for (PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                    if (prioritBlockConfig != null) {
                        // These keys match the "interstitial"+name+"priorit" counters that
                        // chosePrioritBlockConfig and getCacheReady read.
                        ShowLimitHelper.syncShowLimit("interstitial" + prioritBlockConfig.getThirdPartyName() + "priorit");
                    }
                }
            }
            //同步普通平台缓存
            List<BlockConfig> blockConfigs = info.getConfigs();
            if (blockConfigs != null && !blockConfigs.isEmpty()) {
                for (BlockConfig blockConfig : blockConfigs) {
                    if (blockConfig != null) {
                        // The "interstitial"+name key is the one that choseLuckyPlatform and
                        // getCacheReady check for normal configs.
                        ShowLimitHelper.syncShowLimit("interstitial" + blockConfig.getThirdPartyName());
                    }
                }
            }
        }
        Log.d(TAG, "third blockInfoMap-->" + mThirdBlockInfoMap.toString());
        // Success is reported with the config type that came from saveAdxConfig.
        requestStateListener.onConfigRequestFinished(configType, ourAppkey);
    }

    /**
     * Bid path. It stores the first bid ad, then parses the fallback JSON into the aggregation
     * layout.
     */
    private void parseAdxConfig(Object[] parts, String ourAppkey, int configType, InterstitialRequestStateListener requestStateListener) {
        List<AppBlockInfo> appBlockInfos = parts[1] == null ? null : (List<AppBlockInfo>) parts[1];
        // Without app block infos this fails with 123, and adxInfo keeps its current value.
        if (appBlockInfos == null || appBlockInfos.size() < 1) {
            if (requestStateListener != null) {
                requestStateListener.onRequestFailed(123);
            }
            return;
        }

        if (adxInfo != null) {
            adxInfo = null;
        }
        JSONArray bidInfo = parts[2] == null ? null : (JSONArray) parts[2];
        if (bidInfo != null && bidInfo.length() > 0) {
            // Only the first bid entry is decoded. Its macros are filled in with the SDK's
            // application context before it is kept.
            JSONObject jsonObject = bidInfo.optJSONObject(0);
            AdInfo adInfo = new AdInfo();
            adInfo.decode(jsonObject);
            MacroReplace.replaceMacro(InterstitalAggregationSDK.getInstance().getApplicationContext(), adInfo);
            adxInfo = adInfo;
        }
        Object[] backupListTemp = HttpHelper.parseMediationConfigList(parts[3] == null ? null : (JSONObject) parts[3]);
        // Rebuilt as app block infos, global config, app infos and block infos, the order that
        // parseAggregationConfig reads.
        Object[] backupList = new Object[]{
                appBlockInfos, backupListTemp[0], backupListTemp[1], backupListTemp[2]
        };
        if (backupList.length > 0) {
            parseAggregationConfig(backupList, ourAppkey, configType, requestStateListener);
        }
    }

    /**
     * Null unless the most recent bid path decoded an entry.
     */
    public AdInfo getAdxInfo() {
        return adxInfo;
    }

    /**
     * Clears only the static reference. A pending native resync runnable still points to this
     * instance, while the next getInstance call builds a new, empty manager.
     */
    public void onDestory() {
        blockConfigManager = null;
    }


}
