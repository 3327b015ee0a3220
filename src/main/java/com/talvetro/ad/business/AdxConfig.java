package com.talvetro.ad.business;

import android.os.Environment;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;

/**
 * ADX 的服务器地址与本地目录
 */
public class AdxConfig {

    /**
     * Config server; not final, so a run or a test can point it at another host. Ends in "/".
     */
    public static String HOST = NordeZoConfiguration.FORMAL_HOST;

    /**
     * Report server; not final for the same reason. Ends in "/".
     */
    public static String STAT_HOST = NordeZoConfiguration.FORMAL_POST_HOST;

    public static final String APK_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/valretix/apk/";

    public static final String SPLASH_IMG_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/valretix/pictures/Splash/";
}
