/*
 * Resolves a platform name sent by the server to a video adapter object and builds each adapter at
 * most once while the cache lasts. SDK_CLASSES is filled once at class load and pairs each known
 * name with a class whose presence gates creation; its insertion order also drives
 * getPlatformList. createAdPlatform checks the cache, then isSdkExist, then picks a constructor by
 * name and stores the result, while getPlatform and getCacheReady only read the cache.
 * getPlatform, createAdPlatform and clear lock on the singleton; getPlatformList and isSdkExist
 * touch only the static table.
 */
package com.nordezo.videoAdControlDemo;

import android.text.TextUtils;

import com.nordezo.platform.AliyunVideo;
import com.nordezo.platform.ApplovinVideo;
import com.nordezo.platform.BasePlatform;
import com.nordezo.platform.CentrixLinkVideo;
import com.nordezo.platform.ChangxianVideo;
import com.nordezo.platform.ChartboostVideo;
import com.nordezo.platform.DianviewVideo;
import com.nordezo.platform.DomobVideo;
import com.nordezo.platform.InnotechVideo;
import com.nordezo.platform.LenovoVideo;
import com.nordezo.platform.LmjoyVideo;
import com.nordezo.platform.UniplayVideo;
import com.nordezo.platform.UnityVideo;
import com.talvetro.ad.common.utils.LogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one video adapter per platform name. An adapter is created only when its SDK class
 * (the adapter's CLASS_NAME) loads. The name is the one the config server sends, which is also
 * the adapter's NAME. AdxAd is built by BlockConfigManager, not here.
 */
public class AdPlatformFactory {
    private static final String TAG = "ValretixAds_AdPlatformFactory";
    private static AdPlatformFactory sInstance;
    // 平台名 -> SDK判断类名
    private static final Map<String, String> SDK_CLASSES = new LinkedHashMap<String, String>();

    static {
        // Insertion order is the order getPlatformList reports names in. A name missing from this
        // table is never created, because isSdkExist returns false for it even when
        // createAdPlatform has a branch for it.
        SDK_CLASSES.put(AliyunVideo.NAME, AliyunVideo.CLASS_NAME);
        SDK_CLASSES.put(ApplovinVideo.NAME, ApplovinVideo.CLASS_NAME);
        SDK_CLASSES.put(CentrixLinkVideo.NAME, CentrixLinkVideo.CLASS_NAME);
        SDK_CLASSES.put(ChangxianVideo.NAME, ChangxianVideo.CLASS_NAME);
        SDK_CLASSES.put(ChartboostVideo.NAME, ChartboostVideo.CLASS_NAME);
        SDK_CLASSES.put(DianviewVideo.NAME, DianviewVideo.CLASS_NAME);
        SDK_CLASSES.put(DomobVideo.NAME, DomobVideo.CLASS_NAME);
        SDK_CLASSES.put(InnotechVideo.NAME, InnotechVideo.CLASS_NAME);
        SDK_CLASSES.put(LenovoVideo.NAME, LenovoVideo.CLASS_NAME);
        SDK_CLASSES.put(LmjoyVideo.NAME, LmjoyVideo.CLASS_NAME);
        SDK_CLASSES.put(UniplayVideo.NAME, UniplayVideo.CLASS_NAME);
        SDK_CLASSES.put(UnityVideo.NAME, UnityVideo.CLASS_NAME);
    }

    // 已创建的平台对象
    private final Map<String, BasePlatform> mPlatformMap = new HashMap<String, BasePlatform>();

    /**
     * Private, so getInstance is the only way to get a factory.
     */
    private AdPlatformFactory() {
    }

    /**
     * Built lazily. The second null check inside the lock stops two threads that both saw null
     * from each creating a factory.
     */
    public static AdPlatformFactory getInstance() {
        if (sInstance == null) {
            synchronized (AdPlatformFactory.class) {
                if (sInstance == null) {
                    sInstance = new AdPlatformFactory();
                }
            }
        }
        return sInstance;
    }

    /**
     * 返回已创建的平台对象，不存在时返回null
     */
    public synchronized BasePlatform getPlatform(String pName) {
        // A lookup only; it never creates anything, and a null or empty name returns null without
        // touching the map.
        return TextUtils.isEmpty(pName) ? null : mPlatformMap.get(pName);
    }

    /**
     * 创建平台对象：平台名未知或SDK不存在时不创建
     */
    public synchronized BasePlatform createAdPlatform(String pName) {
        if (TextUtils.isEmpty(pName)) {
            return null;
        }
        // A cached adapter is returned before the SDK check, so repeat calls never load the class
        // again. With no cached adapter and no SDK, basePlatform is still null here, and null is
        // returned.
        BasePlatform basePlatform = mPlatformMap.get(pName);
        if (basePlatform != null || !isSdkExist(pName)) {
            return basePlatform;
        }
        // The constructor is chosen by comparing the name with each adapter's NAME constant; every
        // name in SDK_CLASSES has a branch here.
        if (AliyunVideo.NAME.equals(pName)) {
            basePlatform = new AliyunVideo();
        } else if (ApplovinVideo.NAME.equals(pName)) {
            basePlatform = new ApplovinVideo();
        } else if (CentrixLinkVideo.NAME.equals(pName)) {
            basePlatform = new CentrixLinkVideo();
        } else if (ChangxianVideo.NAME.equals(pName)) {
            basePlatform = new ChangxianVideo();
        } else if (ChartboostVideo.NAME.equals(pName)) {
            basePlatform = new ChartboostVideo();
        } else if (DianviewVideo.NAME.equals(pName)) {
            basePlatform = new DianviewVideo();
        } else if (DomobVideo.NAME.equals(pName)) {
            basePlatform = new DomobVideo();
        } else if (InnotechVideo.NAME.equals(pName)) {
            basePlatform = new InnotechVideo();
        } else if (LenovoVideo.NAME.equals(pName)) {
            basePlatform = new LenovoVideo();
        } else if (LmjoyVideo.NAME.equals(pName)) {
            basePlatform = new LmjoyVideo();
        } else if (UniplayVideo.NAME.equals(pName)) {
            basePlatform = new UniplayVideo();
        } else if (UnityVideo.NAME.equals(pName)) {
            basePlatform = new UnityVideo();
        }
        // The null check keeps null values out of the map.
        if (basePlatform != null) {
            LogUtil.d(TAG, "create platform-->" + pName);
            // Stored under the requested name, so later getPlatform and getCacheReady calls with
            // that name find this same object.
            mPlatformMap.put(pName, basePlatform);
        }
        return basePlatform;
    }

    /**
     * 清空已创建的平台对象：SDK注销后，下一个实例重新创建平台，回调才会到达新实例
     */
    public synchronized void clear() {
        // Only the cache is emptied. SDK_CLASSES and the singleton remain, and adapters already
        // handed out stay with whoever holds them.
        mPlatformMap.clear();
    }

    /**
     * 可用平台列表(SDK存在的平台名，逗号分隔)
     */
    public String getPlatformList() {
        // Not locked, since it reads only the static table, which is filled once. Each name costs
        // a Class.forName call. Example: if only the second and last table entries load, the
        // result is those two names joined by one comma; if none load, it is "".
        StringBuilder sb = new StringBuilder();
        for (String name : SDK_CLASSES.keySet()) {
            if (isSdkExist(name)) {
                // The comma goes before every name except the first, so there is never a leading
                // or trailing comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    /**
     * 平台是否已缓存：每次都询问平台的状态码(2为就绪)
     */
    public boolean getCacheReady(String pName) {
        // Goes through getPlatform, so it never creates an adapter, and a platform not yet created
        // reads as not ready. The status is read outside the lock.
        BasePlatform basePlatform = getPlatform(pName);
        return basePlatform != null && basePlatform.getStatusCode() == 2;
    }

    private static boolean isSdkExist(String pName) {
        // A name outside SDK_CLASSES is false without any class load.
        String className = SDK_CLASSES.get(pName);
        if (className == null) {
            return false;
        }
        try {
            // Class.forName(String) also runs the class's static initialisers. Catching Throwable
            // turns ClassNotFoundException and linkage errors into false, and a warning is logged
            // on every such call.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            LogUtil.w(TAG, pName + " sdk is not exist");
            return false;
        }
    }
}
