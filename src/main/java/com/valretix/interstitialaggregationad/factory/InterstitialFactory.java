/*
 * Picks and caches interstitial ad adapters according to which third-party ad SDKs are on the
 * classpath. judgeThirdPartyPlatform probes one known class per SDK and records the names it
 * finds. createPlatform runs that probe lazily on first use, then builds the adapter for the
 * requested name only if that name was found. Adapters for Adview, Yumi, Uniplay and Mobvista are
 * shared by name across all block ids, while the others get a new object per call. The first
 * adapter made for each block id and name pair is kept for getPlatform, and all of this static
 * state lasts until onDestory clears it.
 */
package com.valretix.interstitialaggregationad.factory;

import android.text.TextUtils;

import com.valretix.interstitialaggregationad.platform.AdMobInterstitial;
import com.valretix.interstitialaggregationad.platform.AdviewInterstitial;
import com.valretix.interstitialaggregationad.platform.AliyunInterstitial;
import com.valretix.interstitialaggregationad.platform.ApplovinInterstitial;
import com.valretix.interstitialaggregationad.platform.BasePlatform;
import com.valretix.interstitialaggregationad.platform.ChartBoostInterstitial;
import com.valretix.interstitialaggregationad.platform.CoolPadInterstitial;
import com.valretix.interstitialaggregationad.platform.DianviewInterstitial;
import com.valretix.interstitialaggregationad.platform.FacebookInterstitial;
import com.valretix.interstitialaggregationad.platform.GDTInterstitial;
import com.valretix.interstitialaggregationad.platform.GDTYSInterstitial;
import com.valretix.interstitialaggregationad.platform.InmobiInterstitial;
import com.valretix.interstitialaggregationad.platform.InnotechInterstitial;
import com.valretix.interstitialaggregationad.platform.JinliInterstitial;
import com.valretix.interstitialaggregationad.platform.LenovoInterstitial;
import com.valretix.interstitialaggregationad.platform.MeizuInterstitial;
import com.valretix.interstitialaggregationad.platform.MiInterstitial;
import com.valretix.interstitialaggregationad.platform.MobvistaInterstitial;
import com.valretix.interstitialaggregationad.platform.OppoInterstitial;
import com.valretix.interstitialaggregationad.platform.UniplayInterstitial;
import com.valretix.interstitialaggregationad.platform.YumiInterstitial;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialFactory {
    private static final String TAG="ValretixAds_PlatformFactory";
    /**
     * Holds the names of SDKs found by the last probe, in probe order. createPlatform treats an
     * empty list as not yet probed, so if no SDK is present it probes again on every call.
     */
    private static ArrayList<String> mPlatformName = new ArrayList<String>();
    //标记是否平台对象已经被创建
    private static HashMap<String,BasePlatform> mSharedPlatforms = new HashMap<String,BasePlatform>();
    //以blockid加第三方名称作为key缓存平台对象
    private static HashMap<String ,BasePlatform >mPlatformMap = new HashMap<String, BasePlatform>();
    /**
     * 返回对应平台渠道对象，如果对应blockid不存在返回null
     */
    public  static BasePlatform getPlatform(String Blockid , String ADName){
        // The key is plain concatenation, so block id "1001" and name "GDT" give "1001GDT". An
        // empty id or name, or a pair never passed to createPlatform while its SDK was detected,
        // returns null.
        if (!TextUtils.isEmpty(Blockid) && !TextUtils.isEmpty(ADName) && mPlatformMap.containsKey(Blockid + ADName)){
            return mPlatformMap.get(Blockid + ADName);
        }else{
            return null;
        }
    }
    /**
     * 创建一个基础对象
     */
    public static BasePlatform createPlatform(String Blockid , String ADName) {
        // Stays null when the name matches no branch or its SDK was not detected, and the caller
        // then receives null.
        BasePlatform basePlatform=null;

        //首先判断是否第一次进入方法，如果是进入则判断当前第三方排序
        if (mPlatformName.isEmpty()){
            // Probes once on first use; a later onDestory empties the list so the next call probes
            // again.
            judgeThirdPartyPlatform();
        }
        //判断第三方创建对应对象
        if ("GDT".equals(ADName)) {
            //首先判断列表中是否有存在渠道
            if (mPlatformName.contains("GDT")){
                // Non-shared platforms get a fresh object on every call, even for a block id
                // already cached in mPlatformMap.
                basePlatform = new GDTInterstitial();
            }
        }else if("Inmobi".equals(ADName)){
            if (mPlatformName.contains("Inmobi")){
                basePlatform = new InmobiInterstitial();
            }
        }else if("Adview".equals(ADName)){
            if (mPlatformName.contains("Adview")){
                //首先判断该渠道对象是否存在
                if (!mSharedPlatforms.containsKey("Adview")){
                    basePlatform = new AdviewInterstitial();
                    mSharedPlatforms.put("Adview",basePlatform);
                }else{
                    basePlatform = mSharedPlatforms.get("Adview");
                }
            }
        }else if("Yumi".equals(ADName)){
            if (mPlatformName.contains("Yumi")){
                //首先判断该渠道对象是否存在
                if (!mSharedPlatforms.containsKey("Yumi")){
                    basePlatform = new YumiInterstitial();
                    mSharedPlatforms.put("Yumi",basePlatform);
                }else{
                    basePlatform = mSharedPlatforms.get("Yumi");
                }
            }
        }else if("GDT_YS".equals(ADName)){
            if (mPlatformName.contains("GDT_YS")){
                // GDT_YS is created on its own detection result, independent of whether the GDT
                // name was found.
                basePlatform = new GDTYSInterstitial();
            }
        }else if("Meizu".equals(ADName)){
            if (mPlatformName.contains("Meizu")){
                basePlatform = new MeizuInterstitial();
            }
        }else if("Jinli".equals(ADName)){
            if (mPlatformName.contains("Jinli")){
                basePlatform = new JinliInterstitial();
            }
        } else if("LenovoAd".equals(ADName)){
            if (mPlatformName.contains("LenovoAd")){
                basePlatform = new LenovoInterstitial();
            }
        }else if("Dianview".equals(ADName)){
            if (mPlatformName.contains("Dianview")){
                basePlatform = new DianviewInterstitial();
            }
       }else if("Oppo".equals(ADName)){
            if (mPlatformName.contains("Oppo")){
                basePlatform = new OppoInterstitial();
            }
        }else if("Uniplay".equals(ADName)){
            if (mPlatformName.contains("Uniplay")){
                //首先判断该渠道对象是否存在
                if (!mSharedPlatforms.containsKey("Uniplay")){
                    basePlatform = new UniplayInterstitial();
                    mSharedPlatforms.put("Uniplay",basePlatform);
                }else{
                    basePlatform = mSharedPlatforms.get("Uniplay");
                }
            }
        }else if("Applovin".equals(ADName)){
            if (mPlatformName.contains("Applovin")){
                basePlatform = new ApplovinInterstitial();
            }
        }else if("Chartboost".equals(ADName)){
            if (mPlatformName.contains("Chartboost")){
                basePlatform = new ChartBoostInterstitial();
            }
        }else if("Facebook".equals(ADName)){
            if (mPlatformName.contains("Facebook")){
            basePlatform = new FacebookInterstitial();
        }
        }else if("AdMob".equals(ADName)){
            if (mPlatformName.contains("AdMob")){
                basePlatform = new AdMobInterstitial();
            }
        }else if("CoolPad".equals(ADName)){
            if (mPlatformName.contains("CoolPad")){
                basePlatform = new CoolPadInterstitial();
            }
        }else if("Innotech".equals(ADName)){
            if (mPlatformName.contains("Innotech")){
                basePlatform = new InnotechInterstitial();
            }
        }else if("Aliyun".equals(ADName)){
            if (mPlatformName.contains("Aliyun")){
                basePlatform = new AliyunInterstitial();
            }
        }else if("Xiaomi".equals(ADName)){
            if (mPlatformName.contains("Xiaomi")){
                // The name "Xiaomi" maps to MiInterstitial. Every branch compares with equals, so
                // callers must use exactly the spelled, case-sensitive name.
                basePlatform = new MiInterstitial();
            }
        }else if("Mobvista".equals(ADName)){
            if (mPlatformName.contains("Mobvista")){
                //首先判断该渠道对象是否存在
                if (!mSharedPlatforms.containsKey("Mobvista")){
                    basePlatform = new MobvistaInterstitial();
                    mSharedPlatforms.put("Mobvista",basePlatform);
                }else{
                    basePlatform = mSharedPlatforms.get("Mobvista");
                }
            }
        }

        //构建第三方渠道唯一
        if (mPlatformName.contains(ADName) && !mPlatformMap.containsKey(Blockid + ADName)){
            mPlatformMap.put(Blockid + ADName,basePlatform);
        }

        return basePlatform;
    }
    /**
     * 根据聚合ad渠道包判断第三方可使用平台
     */
    public static String judgeThirdPartyPlatform(){
        // Rebuilds the list from scratch so repeated calls do not add duplicates, and returns the
        // names found joined by commas in probe order.
        StringBuilder sb = new StringBuilder("");
        if(!mPlatformName.isEmpty())
            mPlatformName.clear();

        try {
            // Class.forName either returns a class or throws, so the null test always passes. An
            // absent SDK shows up as ClassNotFoundException, which is printed and skipped so the
            // remaining probes still run.
            if (Class.forName("com.qq.e.ads.interstitial.InterstitialAD") != null) {
                mPlatformName.add("GDT");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.kuaiyou.adbid.AdInstlBIDView") != null){
                mPlatformName.add("Adview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial")!=null){
                mPlatformName.add("Yumi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // GDT_YS is detected from a native-ad class rather than the interstitial class used
            // for GDT, so either name can be present without the other.
            if (Class.forName("com.qq.e.ads.nativ.NativeAD") != null){
                mPlatformName.add("GDT_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.inmobi.ads.InMobiInterstitial")!=null){
                mPlatformName.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd")!=null){
                mPlatformName.add("Jinli");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.meizu.advertise.api.Interstitial")!=null){
                mPlatformName.add("Meizu");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.lestore.ad.sdk.Interstitial")!=null){
                mPlatformName.add("LenovoAd");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.dianjoy.video.InterstitialAd")!=null){
                mPlatformName.add("Dianview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.oppo.mobad.api.ad.InterstitialAd")!=null){
                mPlatformName.add("Oppo");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.uniplay.adsdk.InterstitialAd")!=null){
                mPlatformName.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Applovin and Chartboost are detected from their SDK entry classes rather than from
            // an interstitial class.
            if (Class.forName("com.applovin.sdk.AppLovinSdk")!=null){
                mPlatformName.add("Applovin");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.chartboost.sdk.Chartboost")!=null){
                mPlatformName.add("Chartboost");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.facebook.ads.InterstitialAd")!=null){
                mPlatformName.add("Facebook");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.google.android.gms.ads.InterstitialAd")!=null){
                mPlatformName.add("AdMob");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.yulong.sdk.ad.ssp_sdk.HjAdManager")!=null){
                mPlatformName.add("CoolPad");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("org.prebids.ads.PrebidsInterstitialView")!=null){
                mPlatformName.add("Innotech");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("cn.sirius.nga.NGASDK")!=null){
                mPlatformName.add("Aliyun");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.xiaomi.ad.adView.InterstitialAd")!=null){
                mPlatformName.add("Xiaomi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (Class.forName("com.mobvista.msdk.out.MVInterstitialHandler")!=null){
                mPlatformName.add("Mobvista");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        //拼接成逗号分隔的可用平台列表
        if(!mPlatformName.isEmpty() && mPlatformName.size()>0){
            for (String platformName : mPlatformName) {
                sb.append(platformName).append(",");
            }
        }
        String ADlist = sb.toString();
        if(!TextUtils.isEmpty(ADlist)){
            // Drops the trailing comma, turning "GDT,Adview," into "GDT,Adview"; when no SDK is
            // found the result is the empty string.
            ADlist = ADlist.substring(0, ADlist.length()-1);
        }
        return ADlist;
    }
    /**
     * 清除所有缓存的平台信息
     */
    public static void onDestory(){
        // After this, getPlatform returns null for every pair, and the next createPlatform probes
        // again and makes new shared objects; objects already handed out are only dropped from the
        // caches.
        mPlatformName.clear();
        mSharedPlatforms.clear();
        mPlatformMap.clear();
    }
}
