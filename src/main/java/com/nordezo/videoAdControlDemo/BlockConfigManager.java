/*
 * Holds the ad configuration as process-wide state in a lazily created singleton and answers
 * questions about it when an ad is to be shown. synConfigNew reports a start event and hands the
 * request to HttpHelper; saveMediationConfig and saveAdxConfig fill the game block, third-party
 * app and third-party block maps and the DSP video list, sync show counters through
 * ShowLimitHelper and notify the listener. The query methods combine those maps with platform
 * state from AdPlatformFactory and show counts keyed by block id, "video" + name or "video" + name
 * + "priorit". When the maps they need are null or empty, they return false, null or an empty
 * list.
 */
package com.nordezo.videoAdControlDemo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.interstitialaggregationad.utility.ShowLimitHelper;
import com.nordezo.platform.AdxAdVideo;
import com.nordezo.platform.BasePlatform;
import com.talvetro.ad.business.network.AdRequestStateListener;
import com.talvetro.ad.business.network.HttpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ShowLimit;
import com.talvetro.ad.business.parser.ThirdPartyAppInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton holding the aggregation ad configuration.
 * */
public class BlockConfigManager {
    private static final String TAG = "ValretixAds_BlockConfigManager";
    /**
     * Game block configuration, keyed by block id
     * */
    private Map<String, AppBlockInfo> mAppBlockInfoMap;
    /**
     * Third party app configuration, keyed by third party name
     * */
    private Map<String, ThirdPartyAppInfo> mThirdPartyInfoMap;
    /**
     * Third party block configuration, keyed by block id
     * */
    private Map<String, ThirdPartyBlockInfo> mThirdBlockInfoMap;
    /**
     * Videos returned by the DSP service
     * */
    private List<AdxAdVideo> mAdxAdVideos;
    /**
     * Single shared instance created by getInstance, so every map and list below is shared by all
     * callers in the process.
     */
    private static BlockConfigManager sInstance;
    /**
     * Global configuration
     * */
    private GlobalConfig mGlobalConfig;
    /**
     * Configuration type
     * */
    private int mConfigType;

    /**
     * The type is only written through setConfigType. Both save methods pass it back to the
     * listener, and getCacheReadyNew consults DSP videos only when it equals 2.
     */
    public int getConfigType() {
        return mConfigType;
    }

    public void setConfigType(int pConfigType) {
        this.mConfigType = pConfigType;
    }

    /**
     * Returns the live field rather than a copy, so changes a caller makes are seen by every query
     * method.
     */
    public Map<String, AppBlockInfo> getAppBlockInfoMap() {
        return mAppBlockInfoMap;
    }

    /**
     * Replaces the map wholesale. A non-empty map set here makes saveMediationConfig keep it and
     * skip storing new data.
     */
    public void setAppBlockInfoMap(Map<String, AppBlockInfo> pAppBlockInfoMap) {
        this.mAppBlockInfoMap = pAppBlockInfoMap;
    }

    public Map<String, ThirdPartyAppInfo> getThirdPartyInfoMap() {
        return mThirdPartyInfoMap;
    }

    public void setThirdPartyInfoMap(Map<String, ThirdPartyAppInfo> pThirdPartyInfoMap) {
        this.mThirdPartyInfoMap = pThirdPartyInfoMap;
    }

    public Map<String, ThirdPartyBlockInfo> getThirdBlockInfoMap() {
        return mThirdBlockInfoMap;
    }

    public void setThirdBlockInfoMap(Map<String, ThirdPartyBlockInfo> pThirdBlockInfoMap) {
        this.mThirdBlockInfoMap = pThirdBlockInfoMap;
    }

    public List<AdxAdVideo> getAdxAdVideos() {
        return mAdxAdVideos;
    }

    public void setAdxAdVideos(List<AdxAdVideo> pAdxAdVideos) {
        this.mAdxAdVideos = pAdxAdVideos;
    }

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private BlockConfigManager() { }

    /**
     * The lock is taken only while sInstance is still null. The inner check stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static BlockConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (BlockConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new BlockConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Requests the configuration
     * @param pAdType ad type
     * @param pGameAppkey game app key
     * @param channelId channel
     * @param pListener callback
     * */
    public void synConfigNew(Context context, int pAdType, String pGameAppkey, String channelId,
                             AdRequestStateListener pListener) {
        // report the start of the configuration request
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("01");
        // The start event is reported before the argument check, so it is sent even when no
        // request follows.
        ReportHelper.getInstance().reportVideo(builder);
        // Missing arguments end the call silently, and the listener receives no callback.
        if (context == null || pGameAppkey == null || pListener == null) {
            return;
        }
        // Sends the factory's current platform list along with the request and hands over the
        // listener.
        HttpHelper.getInstance().getConfig(context, pAdType, pGameAppkey, null, channelId,
                AdPlatformFactory.getInstance().getPlatformList(), pListener);
    }

    /**
     * Stores the mediation configuration
     * @param pGlobalConfig global configuration
     * @param pAppBlockInfos game block configuration
     * @param pThirdPartyAppInfos third party app configuration
     * @param pThirdPartyBlockInfos third party block configuration
     * @param pGameAppkey  game app key
     * @param pListener  callback
     */
    @SuppressLint("LongLogTag")
    public void saveMediationConfig(Context context, GlobalConfig pGlobalConfig,
                                    List<AppBlockInfo> pAppBlockInfos,
                                    List<ThirdPartyAppInfo> pThirdPartyAppInfos,
                                    List<ThirdPartyBlockInfo> pThirdPartyBlockInfos,
                                    String pGameAppkey, AdRequestStateListener pListener){
        Log.v(TAG, "saveMediationConfig");
        // keep an already loaded configuration
        if (mAppBlockInfoMap != null && !mAppBlockInfoMap.isEmpty()) {
            // Any non-empty map from an earlier save wins. The listener is told the request
            // finished with the current config type, and all new arguments are dropped.
            pListener.onConfigRequestFinished(mConfigType, pGameAppkey);
            Log.w(TAG, "appBlockInfoMap is not null, not flash");
            return;
        }else if (mThirdPartyInfoMap != null && !mThirdPartyInfoMap.isEmpty()) {
            pListener.onConfigRequestFinished(mConfigType, pGameAppkey);
            LogUtil.w(TAG, "ThirdPartyInfoMap is not null, not flash");
            return;
        }else if (mThirdBlockInfoMap != null && !mThirdBlockInfoMap.isEmpty()) {
            pListener.onConfigRequestFinished(mConfigType, pGameAppkey);
            LogUtil.w(TAG, "ThirdBlockInfoMap is not null, not flash");
            return;
        }
        // With a null listener nothing is stored at all.
        if (pListener != null) {
            LogUtil.d(TAG, "config type-->" + mConfigType);
            if (pGlobalConfig == null) {
                LogUtil.w(TAG,"global config is null");
                // A missing global config fails with code 119 and leaves all maps untouched.
                pListener.onRequestFailed(119);
                return;
            }

            // global configuration
            pGlobalConfig.setAppkey(pGameAppkey);
            // Network types outside 0..1 are forced to 1, so 2 or -1 become 1 while 0 and 1 pass
            // through.
            int networkType = pGlobalConfig.getSupportNetworkType();
            if (networkType < 0 || networkType > 1) {
                pGlobalConfig.setSupportNetworkType(1);
            }
            // The lifecycle is raised to at least 30 * 60 * 1000 = 1,800,000 ms. A value of
            // 600,000 becomes 1,800,000, while 3,600,000 is kept.
            if (pGlobalConfig.getLifeCycle() < 30 * 60 * 1000) {
                pGlobalConfig.setLifeCycle(30 * 60 * 1000);
            }
            // The timestamp is set before encoding, so the persisted JSON carries the save time
            // along with the appkey and the clamped values.
            pGlobalConfig.setTimeStamp(System.currentTimeMillis());
            PrefUtil.putString("video_global_config",
                    pGlobalConfig.encode(null).toString());
            Log.d(TAG, "new globalConfig-->" + pGlobalConfig.toString());
            // Only the first global config is kept in memory. Later saves still overwrite the
            // persisted copy under video_global_config but leave mGlobalConfig as it was.
            if (mGlobalConfig == null) {
                mGlobalConfig = pGlobalConfig;
            }

            // game blocks
            if (mAppBlockInfoMap != null) {
                mAppBlockInfoMap.clear();
            }
            if (pAppBlockInfos != null && !pAppBlockInfos.isEmpty()) {
                if (mAppBlockInfoMap == null) {
                    mAppBlockInfoMap = new HashMap<String, AppBlockInfo>();
                }
                for (AppBlockInfo appInfo : pAppBlockInfos) {
                    // Entries with an empty getOurBlockId are dropped. For a duplicate id, the
                    // later entry replaces the earlier one in the HashMap.
                    if (!TextUtils.isEmpty(appInfo.getOurBlockId())) {
                        mAppBlockInfoMap.put(appInfo.getOurBlockId(), appInfo);
                    }
                }
                LogUtil.d(TAG, "AppBlockInfoMap-->" + mAppBlockInfoMap.toString());
            }else {
                // With no block list this map stays null or empty, so judgeBlockIsAllowNew and
                // impressionLimitNew return false for every block.
                LogUtil.w(TAG, "app block info is null");
            }
            // third party apps
            if (mThirdPartyInfoMap != null) {
                mThirdPartyInfoMap.clear();
            }
            if (pThirdPartyAppInfos != null && !pThirdPartyAppInfos.isEmpty()) {
                if (mThirdPartyInfoMap == null) {
                    mThirdPartyInfoMap = new HashMap<String, ThirdPartyAppInfo>();
                }
                for (ThirdPartyAppInfo thirdPartyAppInfo : pThirdPartyAppInfos) {
                    // Keys are the exact names. choseLuckyPlatformNew later looks them up with the
                    // names taken from block configs, so those must match character for character.
                    if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                        mThirdPartyInfoMap.put(thirdPartyAppInfo.getThirdPartyName(),
                                thirdPartyAppInfo);
                    }
                }
                LogUtil.d(TAG, "ThirdInfoMap-->" + mThirdPartyInfoMap.toString());
            }else{
                LogUtil.w(TAG,"third party info is null");
            }
            // third party blocks
            if (pThirdPartyBlockInfos != null && !pThirdPartyBlockInfos.isEmpty()) {
                // Created lazily like the other maps. It needs no clearing, because the early
                // returns above only let a null or empty map reach this point.
                if (mThirdBlockInfoMap == null) {
                    mThirdBlockInfoMap = new HashMap<String, ThirdPartyBlockInfo>();
                }
                for (ThirdPartyBlockInfo thirdPartyBlockInfo : pThirdPartyBlockInfos) {
                    if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                        // Keyed by getBlockId. getCacheReadyNew and choseLuckyPlatformNew look
                        // this map up with the game block id, so these ids share one key space
                        // with the AppBlockInfo ids.
                        mThirdBlockInfoMap.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
                    }
                    // Counters are synced for every block entry, including one whose id was empty
                    // and therefore was not stored in the map.
                    ShowLimitHelper.syncShowLimit(thirdPartyBlockInfo.getBlockId());
                    List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs
                            = thirdPartyBlockInfo.getPrioritConfig();
                    if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                        for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig :
                                prioritBlockConfigs) {
                            if (prioritBlockConfig != null) {
                                // Priority counters use the key video + name + priorit, so a
                                // platform named X maps to videoXpriorit. chosePrioritBlockConfig
                                // and getCacheReadyNew read the same key.
                                StringBuilder thirdPartyNameBuilder = new StringBuilder();
                                thirdPartyNameBuilder.append("video");
                                thirdPartyNameBuilder.append(prioritBlockConfig.getThirdPartyName());
                                thirdPartyNameBuilder.append("priorit");
                                ShowLimitHelper.syncShowLimit(thirdPartyNameBuilder.toString());
                            }
                        }
                    }

                    List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                    if (blockConfigs != null && !blockConfigs.isEmpty()) {
                        for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                            if (blockConfig != null) {
                                // Regular configs use video + name with no block id in the key.
                                // One platform therefore shares a single counter across all
                                // blocks, matching the lookups in choseLuckyPlatformNew and
                                // getCacheReadyNew.
                                StringBuilder thirdPartyNameBuilder = new StringBuilder();
                                thirdPartyNameBuilder.append("video");
                                thirdPartyNameBuilder.append(blockConfig.getThirdPartyName());
                                ShowLimitHelper.syncShowLimit(thirdPartyNameBuilder.toString());
                            }
                        }
                    }
                }
                LogUtil.d(TAG, "third blockInfoMap-->" + mThirdBlockInfoMap.toString());
            }else{
                LogUtil.w(TAG,"third blockList is null");
            }
            // The listener is notified only after all three maps have been filled.
            pListener.onConfigRequestFinished(mConfigType, pGameAppkey);
        }
    }

    /**
     * Stores the DSP service configuration
     * @param pAppkey game app key
     * @param pAppBlockInfos game block configuration
     * @param pBidInfos DSP service response
     * @param pBackupList backup mediation configuration
     * @param pListener host listener
     */
    public void saveAdxConfig(Context pContext, String pAppkey,
                              List<AppBlockInfo> pAppBlockInfos,
                              JSONArray pBidInfos, JSONObject pBackupList,
                              AdRequestStateListener pListener) {
        // A null listener ends the call before anything is stored, including the DSP video.
        if (pListener == null) {
            return;
        }
        if (pBidInfos != null && pBidInfos.length() > 0) {
            // Only the first bid is used. The list is cleared or created and then holds exactly
            // one video, replacing any video from an earlier response.
            JSONObject bidInfo = pBidInfos.optJSONObject(0);
            AdxAdVideo adxAdVideo = new AdxAdVideo(bidInfo);
            if (mAdxAdVideos == null) {
                mAdxAdVideos = new ArrayList<AdxAdVideo>();
            }else{
                mAdxAdVideos.clear();
            }
            mAdxAdVideos.add(adxAdVideo);

            if (pBackupList != null && pBackupList.length() > 0) {
                // Array slots 0, 1 and 2 are read as the global config, the third-party app list
                // and the third-party block list, as the casts below require.
                Object[] backupObjects = HttpHelper.parseMediationConfigList(pBackupList);
                // pAppBlockInfos comes from the caller, not from the backup object. Because
                // saveMediationConfig keeps any non-empty map, a later DSP response with a backup
                // only refreshes the video list.
                saveMediationConfig(pContext,
                        backupObjects[0] == null ? null : (GlobalConfig) backupObjects[0],
                        pAppBlockInfos,
                        backupObjects[1] == null ? null : (List<ThirdPartyAppInfo>) backupObjects[1],
                        backupObjects[2] == null ? null : (List<ThirdPartyBlockInfo>) backupObjects[2],
                        pAppkey, pListener
                );
            } else {
                // saveMediationConfig already finished the request when a backup list was saved.
                // With no bids the listener is not called at all.
                pListener.onConfigRequestFinished(mConfigType, pAppkey);
            }
        }
    }

    /**
     * Creates the third party platforms that don't exist yet
     * */
    public void getThirdPartyList() {
        if (mThirdPartyInfoMap == null || mThirdPartyInfoMap.isEmpty()) {
            LogUtil.e(TAG, "Third Party info map is empty");
            return;
        }
        // Creates platforms only for names the factory doesn't hold yet, so repeat calls leave
        // existing instances and their state in place. Nothing is returned; the instances live in
        // AdPlatformFactory.
        Iterator iterator = mThirdPartyInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            String thirdPartyName = (String)iterator.next();
            if (AdPlatformFactory.getInstance().getPlatform(thirdPartyName) == null) {
                AdPlatformFactory.getInstance().createAdPlatform(thirdPartyName);
            }
        }
    }
    @SuppressLint("LongLogTag")
    public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyPlatformNew() {
        Log.v(TAG, "getNotReadyPlatformNew");
        // Collects regular configs from all blocks whose platform exists in AdPlatformFactory with
        // a status code other than 2. Configs whose platform the factory has not created are left
        // out, and a platform named by several blocks appears once per block.
        List<ThirdPartyBlockInfo.BlockConfig> configList
                = new ArrayList<ThirdPartyBlockInfo.BlockConfig>();
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            LogUtil.e(TAG, "Third map is isEmpty");
            return configList;
        }
        Iterator iterator = mThirdBlockInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            List<ThirdPartyBlockInfo.BlockConfig> configsList =
                    mThirdBlockInfoMap.get(key).getConfigs();
            if (configsList == null || configsList.isEmpty()) {
                continue;
            }
            for (ThirdPartyBlockInfo.BlockConfig config : configsList) {
                if (!TextUtils.isEmpty(config.getThirdPartyName())) {
                    String thirdPartyName = config.getThirdPartyName();
                    BasePlatform basePlatform =  AdPlatformFactory.getInstance().getPlatform(thirdPartyName);
                    if (basePlatform != null) {
                        if (AdPlatformFactory.getInstance().getPlatform(thirdPartyName).getStatusCode()
                                != 2) {
                            configList.add(config);
                        }
                    }
                }
            }
        }
        return configList;
    }

    /**
     * Same walk as getNotReadyPlatformNew, but over each block's priority configs, again skipping
     * empty names and platforms the factory lacks.
     */
    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getNotReadyPriorit() {
        Log.v(TAG, "getNotReadyPriorit");
        List<ThirdPartyBlockInfo.PrioritBlockConfig> configList
                = new ArrayList<ThirdPartyBlockInfo.PrioritBlockConfig>();
        if (mThirdBlockInfoMap == null || mThirdBlockInfoMap.isEmpty()) {
            LogUtil.e(TAG, "Third map is isEmpty");
            return configList;
        }
        Iterator iterator = mThirdBlockInfoMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            List<ThirdPartyBlockInfo.PrioritBlockConfig> configsList =
                    mThirdBlockInfoMap.get(key).getPrioritConfig();
            if (configsList == null || configsList.isEmpty()) {
                continue;
            }
            for (ThirdPartyBlockInfo.PrioritBlockConfig config : configsList) {
                if (!TextUtils.isEmpty(config.getThirdPartyName())) {
                    String thirdPartyName = config.getThirdPartyName();
                    BasePlatform basePlatform =  AdPlatformFactory.getInstance().getPlatform(thirdPartyName);
                    if (basePlatform != null) {
                        if (AdPlatformFactory.getInstance().getPlatform(thirdPartyName).getStatusCode()
                                != 2) {
                            configList.add(config);
                        }
                    }
                }
            }
        }
        return configList;
    }

    /**
     * Picks a third party block config weighted by rate
     * @param pInfos allowed third party platforms
     * @param pConfigs block configs
     * */
    private ThirdPartyBlockInfo.BlockConfig choseThirdPartyBlockConfig(List<ThirdPartyAppInfo> pInfos,
                                                   List<ThirdPartyBlockInfo.BlockConfig> pConfigs) {
        ThirdPartyBlockInfo.BlockConfig config = null;
        if (pInfos == null || pInfos.isEmpty()) {
            return config;
        }
        if (pConfigs == null || pConfigs.isEmpty()) {
            return config;
        }
        // A single config is returned without the name filter. When called from
        // choseLuckyPlatformNew, a non-empty pInfos then means that config already passed the
        // readiness and limit checks.
        if (pConfigs.size() == 1) {
            return pConfigs.get(0);
        }
        List<ThirdPartyBlockInfo.BlockConfig> choseThirdPartyConfigs = new ArrayList<ThirdPartyBlockInfo.BlockConfig>();
        // keep only configs of allowed platforms
        for(ThirdPartyBlockInfo.BlockConfig conf : pConfigs) {
            // Names match case-insensitively. A config is added once per matching info, so a
            // duplicate in pInfos doubles its weight.
            for (ThirdPartyAppInfo info : pInfos) {
                if (info.getThirdPartyName().equalsIgnoreCase(conf.getThirdPartyName())) {
                    choseThirdPartyConfigs.add(conf);
                }
            }
        }
        try {
            int[] rates = new int[choseThirdPartyConfigs.size()];
            double beginRate = 0.00;
            double endRate;
            for (int index = 0, size = choseThirdPartyConfigs.size(); index < size; index++) {
                // Rates are summed into running bounds, scaled by 100 and truncated. For example,
                // rates 0.3, 0.5 and 0.2 give bounds 30, 80 and 100.
                endRate = beginRate + choseThirdPartyConfigs.get(index).getRate();
                rates[index] = (int)(endRate * 100);
                beginRate = endRate;
            }
            int maxRange = 0;
            if(rates.length>0){
                maxRange = rates[rates.length-1];
            }
            Random random = new Random();
            // With bounds 30, 80 and 100, nextInt(100) yields 0..99, and a draw of 45 fails < 30
            // but passes < 80, choosing the second config. If the filtered list is empty or the
            // last bound truncates to 0, nextInt throws, the catch swallows it, and null is
            // returned.
            int result = random.nextInt(maxRange);
            // The last bound equals maxRange, so once nextInt succeeds some index always matches.
            for (int index = 0, size = rates.length; index < size; index++) {
                if (result < rates[index]) {
                    return choseThirdPartyConfigs.get(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    @SuppressLint("LongLogTag")
    public boolean impressionLimitNew(String ourBlockId){
        if (TextUtils.isEmpty(ourBlockId)) {
            Log.e(TAG, "blockId is null");
            return false;
        }
        // This counter is keyed by the block id itself, unlike the per-platform counters.
        ShowLimit showLimit = ShowLimitHelper.getShowLimit(ourBlockId);
        Log.d(TAG, "showLimit-->" + showLimit);
        // A missing counter, or no block configuration, counts the same as a reached limit.
        if (showLimit == null || mAppBlockInfoMap == null || mAppBlockInfoMap.isEmpty()) {
            return false;
        }
        AppBlockInfo blockInfo = mAppBlockInfoMap.get(ourBlockId);
        if (blockInfo != null) {
            Log.i(TAG, "impression: " + showLimit.getImpression() + " showLimit\uff1a"
                    + blockInfo.getShowLimit());
            // A show limit of 0 means no cap. Otherwise the count must be below the limit: with a
            // limit of 5, 4 impressions give true and 5 give false.
            return blockInfo.getShowLimit() == 0 ? true : (showLimit.getImpression()
                    < blockInfo.getShowLimit() ? true : false);
        }
        return false;
    }

    /**
     * @param pGameBlockId game block id
     * */
    public boolean judgeBlockIsAllowNew(String pGameBlockId) {
        if (TextUtils.isEmpty(pGameBlockId) || mAppBlockInfoMap == null
                || mAppBlockInfoMap.isEmpty()) {
            return false;
        }
        AppBlockInfo blockInfo = mAppBlockInfoMap.get(pGameBlockId);
        // Only a block that is present with a non-empty id reaches the rate draw.
        if (blockInfo == null || TextUtils.isEmpty(blockInfo.getOurBlockId())) {
            return false;
        }
        return random(blockInfo.getRate());
    }

    private static boolean random(double pRate) {
        // A rate of exactly 1 skips the draw.
        if (pRate == 1) {
            return true;
        }
        if (pRate <= 0 && pRate > 1) {
            return false;
        }
        // The rate is truncated to whole percent, so 0.259 becomes 25. The draw nextInt(100) then
        // succeeds for 0..24, which is 25 of 100 outcomes. Rates at or below 0 never succeed, and
        // rates of 1.0 or more scale to at least 100 and always succeed.
        int rate = (int)(pRate * 100);
        Random random = new Random();
        int result = random.nextInt(100);
        return  result >= rate ? false : true;
    }

    /**
     * Picks a ready third party platform for the block
     * */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatformNew(String pGameBlockId) {
        ThirdPartyAppInfo luckyInfo = null;
        // Both game blocks and third-party blocks must be loaded, though the game block map is not
        // read after this check.
        if (TextUtils.isEmpty(pGameBlockId) || mAppBlockInfoMap == null
                || mAppBlockInfoMap.isEmpty() || mThirdBlockInfoMap == null
                || mThirdBlockInfoMap.isEmpty()) {
            return luckyInfo;
        }
        List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<ThirdPartyAppInfo>();
        // third party block configuration
        ThirdPartyBlockInfo thirdPartyBlockInfo = mThirdBlockInfoMap.get(pGameBlockId);
            // The third-party block is looked up with the game block id.
            if (thirdPartyBlockInfo != null) {
                if(thirdPartyBlockInfo.getConfigs() != null
                        && !thirdPartyBlockInfo.getConfigs().isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig config : thirdPartyBlockInfo.getConfigs()) {
                        //platform is ready
                        if (AdPlatformFactory.getInstance().getCacheReady(config.getThirdPartyName())) {
                            // A platform qualifies when its cache is ready and its showNumber is
                            // "0" (no cap) or its shared video + name counter is below showNumber.
                            // For example, showNumber 3 with 2 impressions qualifies.
                            if("0".equals(config.getShowNumber())
                                    || ShowLimitHelper.getShowLimit("video"
                                    + config.getThirdPartyName()).getImpression()
                                    < Integer.valueOf(config.getShowNumber())) {
                                // A qualifying name with no app info entry is dropped, which also
                                // takes it out of the weighted draw.
                                ThirdPartyAppInfo thirdPartyAppInfo =
                                        mThirdPartyInfoMap.get(config.getThirdPartyName());
                                if (thirdPartyAppInfo != null) {
                                    thirdPartyAppInfos.add(thirdPartyAppInfo);
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.w(TAG,pGameBlockId + " getConfigs is null");
                }
                ThirdPartyBlockInfo info = mThirdBlockInfoMap.get(pGameBlockId);
                List<ThirdPartyBlockInfo.BlockConfig> configs = info.getConfigs();
                // The draw runs over all of the block's configs but keeps only those whose names
                // match a qualifying app info, so unready or capped platforms get no weight. A
                // null config list yields null.
                ThirdPartyBlockInfo.BlockConfig luckyConfig = choseThirdPartyBlockConfig(thirdPartyAppInfos, configs);
                if (luckyConfig == null) {
                    return luckyInfo;
                }
                luckyInfo = mThirdPartyInfoMap.get(luckyConfig.getThirdPartyName());
                // A chosen config whose name has no app info, or whose info has an empty name,
                // gives null.
                if (luckyInfo == null || TextUtils.isEmpty(luckyInfo.getThirdPartyName())) {
                    return null;
                }
                LogUtil.v(TAG, "choseThirdPartyPlatform\uff1a" + luckyInfo.getThirdPartyName());
        } else {
            LogUtil.w(TAG, pGameBlockId + " not in blockinfo map ");
        }
        return luckyInfo;
    }

    /**
     * Picks the ready priority block config with the lowest index
     * @param prioritBlockConfigs priority block configs
     * */
    public ThirdPartyBlockInfo.PrioritBlockConfig chosePrioritBlockConfig(
            List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs) {
        ThirdPartyBlockInfo.PrioritBlockConfig config = null;
        if (prioritBlockConfigs == null || prioritBlockConfigs.isEmpty()) {
            return config;
        }
        List<ThirdPartyBlockInfo.PrioritBlockConfig> readyConfigs =
                new ArrayList<ThirdPartyBlockInfo.PrioritBlockConfig>();
        for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
            String name = prioritBlockConfig.getThirdPartyName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            BasePlatform basePlatform = AdPlatformFactory.getInstance().getPlatform(name);
            if (basePlatform == null) {
                continue;
            }
            // A showNumber of "0" with status 2 qualifies directly. The counter check below then
            // compares against 0, which a non-negative count doesn't pass, so such a config is not
            // added twice.
            if ("0".equals(prioritBlockConfig.getShowNumber())
                    && basePlatform.getStatusCode() == 2) {
                readyConfigs.add(prioritBlockConfig);
            }
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("video");
                builder.append(name);
                builder.append("priorit");
                ShowLimit showLimit = ShowLimitHelper.getShowLimit(builder.toString());
                // Otherwise the videoNamepriorit counter must be below showNumber and the status
                // must be 2. A non-numeric showNumber throws NumberFormatException, which is
                // caught, so only that config is skipped.
                if (showLimit != null
                        && showLimit.getImpression() <
                        Integer.valueOf(prioritBlockConfig.getShowNumber())
                        && basePlatform.getStatusCode() == 2) {
                    readyConfigs.add(prioritBlockConfig);
                }
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (readyConfigs.size() > 0) {
            try {
                //sort by ASC
                Collections.sort(readyConfigs, new Comparator<ThirdPartyBlockInfo.PrioritBlockConfig>() {
                    @Override
                    public int compare(ThirdPartyBlockInfo.PrioritBlockConfig lhs,
                                       ThirdPartyBlockInfo.PrioritBlockConfig rhs) {
                        // Indexes are compared as parsed integers, so "10" sorts after "9". A
                        // non-numeric index throws inside the sort, the catch swallows it, and
                        // element 0 is still returned without a guaranteed order.
                        return Integer.valueOf(lhs.getIndex()) > Integer.valueOf(rhs.getIndex())
                                ? 1 : (Integer.valueOf(lhs.getIndex()).intValue() == Integer.valueOf(rhs.getIndex()).intValue()
                                ? 0 : -1);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lowest index wins. Ties keep their input order because Collections.sort is
            // stable.
            config = readyConfigs.get(0);
        }
        return config;
    }

    /**
     * Checks whether an ad is ready for the block
     * @param ourBlockId block id
     * */
    boolean getCacheReadyNew( String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId)) {
            LogUtil.e(TAG, "blockid is null");
            return false;
        }
        // DSP videos are checked first, and only when the config type is 2. impressionLimitNew
        // depends only on the block, so every ready video gets the same answer. The first ready
        // video returns true if the block is under its cap.
        if (mConfigType == 2 && mAdxAdVideos != null && !mAdxAdVideos.isEmpty()) {
            for (AdxAdVideo adxAdVideo : mAdxAdVideos) {
                if (adxAdVideo.getStatusCode() == 2) {
                    if (impressionLimitNew(ourBlockId)) {
                        LogUtil.i(TAG, "dsp " + adxAdVideo.getDspName() + " is ready");
                        return true;
                    }else {
                        LogUtil.e(TAG, ourBlockId + " impression limit");
                    }
                }else {
                    LogUtil.e(TAG, "adxadvideo not cache ready");
                }
            }
        }

        // third party platforms
        if (mThirdBlockInfoMap != null && !mThirdBlockInfoMap.isEmpty()) {
            // The third-party block is looked up by the same block id.
            ThirdPartyBlockInfo blockInfo = mThirdBlockInfoMap.get(ourBlockId);
            if (blockInfo != null) {
                List<ThirdPartyBlockInfo.PrioritBlockConfig> prioritBlockConfigs = blockInfo.getPrioritConfig();
                if (prioritBlockConfigs != null && !prioritBlockConfigs.isEmpty()) {
                    // Priority configs are tried before regular ones, using cache readiness from
                    // AdPlatformFactory rather than the status code chosePrioritBlockConfig uses.
                    // The first ready config with showNumber "0" or a counter under its limit ends
                    // the check with true.
                    for (ThirdPartyBlockInfo.PrioritBlockConfig prioritBlockConfig : prioritBlockConfigs) {
                        String name = prioritBlockConfig.getThirdPartyName();
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        boolean isReady;
                        isReady = AdPlatformFactory.getInstance().getCacheReady(name);
                        if (isReady) {
                            if ("0".equals(prioritBlockConfig.getShowNumber())){
                                return true;
                            }
                            try {
                                StringBuilder builder = new StringBuilder();
                                builder.append("video");
                                builder.append(name);
                                builder.append("priorit");
                                ShowLimit showLimit = ShowLimitHelper.getShowLimit(builder.toString());
                                if (showLimit != null
                                        && showLimit.getImpression() <
                                        Integer.valueOf(prioritBlockConfig.getShowNumber())) {
                                    return true;
                                }
                            }catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


                // regular configs; count ready platforms that reached their show limit
                List<ThirdPartyBlockInfo.BlockConfig> adConfigs  = blockInfo.getConfigs();
                // Counts only platforms that were ready but had reached their limit or had no
                // counter. Empty names and unready platforms are not counted.
                int failedCount = 0;
                if (adConfigs != null && !adConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig config : adConfigs) {
                        boolean isReady;
                        String name = config.getThirdPartyName();
                        if (TextUtils.isEmpty(name)) {
                            LogUtil.e(TAG, "blockId\uff1a" + ourBlockId + "  config Third name is null");
                            continue;
                        }
                        isReady = AdPlatformFactory.getInstance().getCacheReady(name);
                        if (isReady) {
                            if ("0".equals(config.getShowNumber())){
                                return true;
                            }
                            ShowLimit showLimit = ShowLimitHelper.getShowLimit(
                                    "video" + name);
                            if (showLimit != null && showLimit.getImpression() <
                                    Integer.valueOf(config.getShowNumber())) {
                                LogUtil.i(TAG, config.getThirdPartyName() + " is ready");
                                return true;
                            }
                            failedCount++;
                        }
                    }
                }else{
                    LogUtil.e(TAG, "blockId\uff1a" + ourBlockId + " doen't have ad config");
                }
                // every ready platform reached its show limit
                if (adConfigs != null && failedCount == adConfigs.size()) {
                    // Event 1706 is reported only when every config counted as failed. Three
                    // configs that are all ready and capped give 3 == 3, while one unready
                    // platform or empty name leaves 2 of 3 and reports 1702. An empty list gives 0
                    // == 0 and reports 1706, and a null list reports 1702.
                    ReportHelper.Builder build = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1706");
                    ReportHelper.getInstance().reportVideo(build);
                }else{
                    ReportHelper.Builder build = new ReportHelper.Builder().setBlockId(ourBlockId).setEventType("1702");
                    ReportHelper.getInstance().reportVideo(build);
                }
            }else {
                LogUtil.d(TAG, "blockInfomap doesn't have this gameBlockId");
            }
        }else{
            LogUtil.e(TAG, "blockInfoMap is null");
        }
        // Reaching this point means no DSP video, priority config or regular config was usable.
        return false;
    }
}
