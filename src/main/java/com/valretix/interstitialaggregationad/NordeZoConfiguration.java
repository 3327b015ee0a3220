/*
 * Holds shared constants for the interstitial aggregation SDK: SDK and ad-source version strings,
 * server hosts, ad type codes, paths on external storage, status codes, local table names and the
 * string codes sent in event reports. Most members are static final constants, and those with
 * constant values are compile-time constants that the compiler copies into classes that read them,
 * so changing one means rebuilding those classes. A few are plain static fields that code can
 * reassign at runtime: the hosts, the request switches, sdk_version, which AnalysisBuilder reads
 * and caches when initialised, and several ADX and native paths.
 */
package com.valretix.interstitialaggregationad;

import android.os.Environment;

/**
 * <p>
 * the configuration for  InterstitialAggregation Ads
 *
 */

public class NordeZoConfiguration {

    /** 默认开启日志打印 */
    public static final boolean DEBUG_MODE = true;

    /**-----基础设备变量---------*/
    public static final String PROVIDERID = "1";

    /** sdk版本 */
    public static String sdk_version = "3.1.2";
    /**splash sdk version*/
    public static final String splash_sdk_version = "0.2.0";

    /**native sdk version*/
    public static final String native_sdk_version = "3.1.0";

    /**lenovo 请求开关*/
    public static boolean lenovoStatus = false;

    /**
     * Like lenovoStatus and oppoStatus, this is a non-final switch that starts false and can be
     * flipped at runtime.
     */
    public static boolean mobvistaStatus = false;

    /**
     * 18,000,000 ms is 5 hours.
     */
    public static final int GLOBAL_LIFE_CYCLE = 18000000;        // 广告配置文件的生命周期，单位:毫秒
    /**
     * Computed in int arithmetic: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week and
     * below the int limit of 2,147,483,647. A 30-day value, 2,592,000,000, would overflow to a
     * negative number.
     */
    public static final int LIFE_CYCLE = 7 * 24 * 60 * 60 * 1000;  // 激励广告展示控制表的CMCC,CUCC,CTCC号码的有效期
    public static final int RETRY_LIMIT = 3;                       // 下载图片重试次数

    /** 服务器地址 */
    public static final String DEV_HOST = "http://dev.api.valretix.com/";
    /**
     * Every host ends in a slash, so an action such as GET_API or POST_API can be appended without
     * adding a separator.
     */
    public static final String TEST_HOST = "https://test-api.valretix.com/";
    public static final String TEST_POST_HOST = "https://test-stat.valretix.com/";
    public static final String FORMAL_HOST = "https://api.valretix.com/";  //相对于 NOTIC_HOST 支持https
    public static final String FORMAL_POST_HOST = "https://stat.valretix.com/";
    public static boolean REPOT_DEBUG = true;
    public static final String TEST_ADX_FORMAL_HOST = "http://test.api.valretix.com/";
    public static final String NOTIC_HOST = "http://api.valretix.com/";
    public static final String GET_API = "VideoAds/getPicAdList";     // 获取广告的 action

    /**
     * Defaults to the formal host. It is not final, so it can be pointed at the dev or test host
     * at runtime, and readers see whatever was assigned last.
     */
    public static String HOST = FORMAL_HOST;

    /**
     * Kept apart from HOST, so switching one host does not switch the other.
     */
    public static String POST_HOST =  FORMAL_POST_HOST;
    public static final String POST_API = "stat";                        // 上传广告状态的 action

    /** valretix ad type */
    public static final String InterstitialAd = "1";// 插屏
    /**
     * Ad type codes here are Strings, while AdxInterstitialAd further down is an int, so the two
     * kinds cannot be matched with equals.
     */
    public static final String NativeAd = "4";// 原生
    public static final String SplashAd = "3";// 闪屏

    /** ADWO value*/
    public static final String AdwoVersion = "6.2";
    /**
     * Each ad source has a name constant paired with a version constant, and a few sources have
     * more than one name that share one version.
     */
    public static final String Adwo = "Adwo";

    /** BAIDU value*/
    public static final String BaiduVersion = "5.6";
    public static final String Baidu = "Baidu";

    /** Dianru value */
    public static final String DianruVersion = "1.0.1";
    public static final String Dianru = "Dianru";

    /** Lenovo value */
    public static final String LenovoVersion = "3.3";
    public static final String Lenovo = "LenovoAd";

    /** Oppo value */
    public static final String OppoVersion = "2.0.4";
    public static final String Oppo = "Oppo";

    /** Smaato value*/
    public static final String SmaatoVersion = "5.1.2";
    public static final String Smaato = "Smaato";

    /** Uniplay value*/
    public static final String UniplayVersion = "5.3.0";
    public static final String Uniplay = "Uniplay";

    /** Yumi value*/
    public static final String YumiVersion = "3.0.0.8";
    public static final String Yumi = "Yumi";

    /** UC value*/
    public static final String UCVersion = "1.7.0";
    public static final String UC = "UC";

    /** Adview value*/
    public static final String AdViewVersion = "3.4.2";
    public static final String AdView = "Adview";

    /** House ad value */
    public static final String HouseAdVersion = "0.4.0";
    /**
     * HouseAd and Valretix share the name "Valretix", so a lookup by name cannot tell them apart.
     */
    public static final String HouseAd = "Valretix";

    /** Valretix value */
    public static final String ValretixVersion = "1.5.8";
    public static final String Valretix = "Valretix";

    /** Centrixlink value*/
    public static final String CentrixlinkVersion = "2.4.0";
    public static final String Centrixlink = "Centrixlink";

    /** Applovin value*/
    public static final String ApplovinVersion = "7.3.1";
    public static final String Applovin = "Applovin";

    /** Chartboost value*/
    public static final String ChartboostVersion = "6.5.1";
    public static final String Chartboost = "Chartboost";

    /** Iflytek value*/
    public static final String IflytekVersion = "3.0";
    public static final String Iflytek = "Iflytek";

    /** 中为 value*/
    public static final String CwmobiVersion = "4.0";
    public static final String Cwmobi = "Cwmobi";

    /** INNOTECH value*/
    public static final String InnotechVersion = "1.6";
    public static final String Innotech = "Innotech";

    /** Facebook value*/
    public static final String FacebookVersion = "4.13.2";
    public static final String Facebook = "Facebook";

    /**				AdMob value   */
    public static final String AdMobVersion = "10.2.4";
    public static final String AdMob = "AdMob";

    /**				ALLDK value*/
    public static final String AlldkVersion = "2.0.4";
    public static final String Alldk = "Alldk";

    /**				MEIZU value*/
    public static final String MeizuVersion = "2.3.1";
    public static final String Meizu = "Meizu";

    /**				Mobvista value*/
    public static final String MobvistaVersion = "8.1.42";
    public static final String Mobvista = "Mobvista";

    /**				DIANVIEW*/
    public static final String DianviewVersion = "1.3.0";
    public static final String Dianview = "Dianview";

    /**				INMOBINATIVE*/
    public static final String InmobiVersion = "6.1.1";
    public static final String Inmobi = "Inmobi";
    /**
     * This name has no version constant of its own and shares the one two lines above.
     */
    public static final String InmobiNative = "InmobiNative";

    /**				BaiduChannel*/
    public static final String BaiduChannelVersion = "1.1.0";
    public static final String BaiduChannel = "BaiduChannel";

    /**				CoolPad*/
    public static final String CoolPadVersion = "1.4.9";
    public static final String CoolPad = "CoolPad";

    /**				Gdt*/
    public static final String GDTVersion = "4.9.542";
    /**
     * This name and the two below share the version constant just above.
     */
    public static final String GDT = "GDT";
    public static final String GDT_Native = "GDT_Native";
    public static final String GDT_YS = "GDT_YS";

    /**				Jinli*/
    public static final String JinliChannelVersion = "1.7.6.e";
    public static final String JinliChannel = "JinliChannel";


    /** 插屏AdxBase类型 */
    public static final int AdxInterstitialAd = 2;

    /**
     * Read once when the class is initialised. It is the device data directory, not the app's own
     * folder.
     */
    public static final String DATA_DIR = Environment.getDataDirectory().getPath();
    /**
     * Every ad folder below hangs off this root, for example <external
     * storage>/.skynet/v2/valretix/pictures/Adx/apk/. The leading dot hides the folder from most file
     * listings.
     */
    public static final String SDCARD_ROOT_DIR = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/";

    /** SD卡上保存的广告图片 */
    public static final String AD_ROOT_PATH = SDCARD_ROOT_DIR + "valretix/";
    /**
     * Every path here ends in a slash, so a file or folder name can be appended directly.
     */
    public static final String AD_PICTURE_ROOT_PATH = AD_ROOT_PATH + "pictures/";
    public static final String AD_YS_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "YS/";
    public static final String AD_NATIVE_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "Native/";
    /**
     * These paths are concatenated once at class initialisation. The non-final ones below can be
     * reassigned later, and no other path here is built from them, so reassigning one changes only
     * that field.
     */
    public static final String AD_ADX_ROOT_PATH = AD_PICTURE_ROOT_PATH + "Adx/";
    public static String AD_ADX_PICTURE_ROOT_PATH = AD_ADX_ROOT_PATH + "pictures/";
    public static String AD_ADX_APK_ROOT_PATH = AD_ADX_ROOT_PATH + "apk/";
    /**
     * Starts equal to AD_NATIVE_PICTURE_ROOT_PATH but, unlike it, can be reassigned.
     */
    public static String AD_NATIVE_PICTURE_ROOT_PATH_REAL = AD_NATIVE_PICTURE_ROOT_PATH;
    public static String AD_SPLASH_PICTURE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "Splash/";

    /** 数据库创建的地址 */
    public static final String AD_PICTURE_DATABASE_ROOT_PATH = AD_PICTURE_ROOT_PATH + "database/";

    /** 最大支持的网络 */
    public static final int DEFAULT_SUPPORT_NETWORK = 1;

    /** -------- 激励视频广告状态码 -------- * */
    public static final int STATUS_CODE_INIT = 0;     // 初始化
    /**
     * The status codes run from init at 0 to finished at 3, with failure as 4 outside that
     * sequence.
     */
    public static final int STATUS_CODE_LOADING = 1;  // 资源下载中
    public static final int STATUS_CODE_READY = 2;    // 资源下载完毕
    public static final int STATUS_CODE_FINISHED = 3; // 展示完毕
    public static final int STATUS_CODE_FAILED = 4;   // 资源下载失败

    /** Oppo 请求开关*/
    public static boolean oppoStatus = false;

    /**
     * These defaults are Strings, unlike the int lifecycles above, so a reader has to parse them
     * before using them as numbers.
     */
    public static final String CONFIG_LIFECYCLE = "1800000"; // 配置生命周期
    public static final String DEFUALT_SPLASH_CONFIG_LIFECYCLE = "600000"; // 闪屏广告配置生命周期
    public static final String DEFUALT_CHANNEL_ID = "CURRENT00000";
    public static final String DEFUALT_IS_SHOW_VIEW = "0";
    public static final String DEFUALT_DELAY_TIME = "3000";
    /**
     * Written in #RRGGBB form, which android.graphics.Color.parseColor accepts.
     */
    public static final String DEFAULT_COLOR = "#F2CA0B";

    /** 本地化存储用到的常量 */
    public static final String NATIVE_GLOBAL_CONFIG_TABLE = "native_global_config_table";

    /** 本地化存储用到的常量 */
    public static final String INTERSTITIAL_GLOBAL_CONFIG = "interstitial_global_config";

    /** 本地化存储用到的常量 */
    public static final String GLOBAL_CONFIG_TABLE = "global_config_table";
    /**
     * Table names used for local storage, and each must be unique, since two constants with one
     * value would point at the same table.
     */
    public static final String BLOCK_CONFIG_TABLE = "block_config_table";
    public static final String SHOW_LIMIT_TABLE = "show_limit_table";
    public static final String LIFE_CYCLE_TABLE = "life_cycle_table";
    public static final String AD_INFO_TABLE = "ad_info_table";
    public static final String DOWNLOAD_TABLE = "download";
    public static final String SHORTCUT_TABLE = "shortcut_table";

    /** upload state */
    /** 请求配置数据 */
    public static final String POST_REQUEST_CONFIG = "11";

    /** 请求配置数据完成 */
    public static final String POST_CONFIG_FINISHED = "12";

    /** 缓存数据完成 */
    public static final String POST_CACHE_READY = "13";

    /** 请求视频广告 */
    public static final String POST_REQUEST_AD = "14";
    /**
     * POST_INIT_SDK and REPORT_SDK_INIT below both have the value 15. The native codes 41 to 44
     * share values with REPORT_DOWNLOAD_APP through REPORT_INSTALL_APP_SUCCESS, so a code alone
     * does not show which family it came from.
     */
    public static final String POST_INIT_SDK = "15";
    /**
     * In the post family, show, close and click use 8, 9 and 10, below the request codes 11 to 16.
     * Report codes such as 01 keep a leading zero, so they must be compared as text, not as parsed
     * numbers.
     */
    public static final String POST_SDK_SHOW = "16";

    /** 上报曝光 */
    public static final String POST_ONADSHOW = "8";

    /** 点击关闭 */
    public static final String POST_ONADCLOSE = "9";

    /** 上报点击 */
    public static final String POST_ONADCLICK = "10";

    /** 请求原生广告配置数据 */
    public static final String POST_REQUEST_NATIVE_CONFIG = "41";

    /** 请求原生配置数据完成 */
    public static final String POST_REQUEST_NATIVE_CONFIG_FINISHED = "42";

    /** 请求原生广告 */
    public static final String POST_REQUEST_NATIVE_AD = "43";

    /** 请求原生广告缓存数据完成 */
    public static final String POST_NATIVE_AD_CACHE_READY = "44";

    /** 上报原生广告展示 */
    public static final String POST_REQUEST_NATIVE_AD_SHOW = "45";

    /** 上报原生广告点击 */
    public static final String POST_REQUEST_NATIVE_AD_CLICK = "46";

    /** 请求闪屏广告配置数据 */
    public static final String POST_REQUEST_SPLASH_CONFIG = "31";

    /** 请求闪屏配置数据完成 */
    public static final String POST_REQUEST_SPLASH_CONFIG_FINISHED = "32";

    /** 请求闪屏广告 */
    public static final String POST_REQUEST_SPLASH = "33";

    /** 闪屏广告缓存数据完成 */
    public static final String POST_SPLASH_CACHE_READY = "34";

    /** 上报闪屏广告展示 */
    public static final String POST_SPLASH_SHOW = "35";

    /** 上报闪屏广告点击 */
    public static final String POST_SPLASH_CLICK = "36";

    /** 上报闪屏广告关闭 */
    public static final String POST_SPLASH_CLOSE = "37";

    /** TAG */
    public static final String TAG = "ValretixAds_";

    /**
     * NOTIFICATION_DOWNLOAD and NOTIFICATION_DOWNLOAD_FINISHED are both 1, and SILENT_DOWNLOAD and
     * NOTIFICATION_DOWNLOADING are both 0. Code comparing against them must know which field it is
     * reading.
     */
    public static final String NOTIFICATION_DOWNLOAD = "1";
    public static final String SILENT_DOWNLOAD = "0";
    public static final String NOTIFICATION_DOWNLOAD_FINISHED = "1";
    public static final String NOTIFICATION_DOWNLOADING = "0";

    /**
     * Schema version as an int. If it is passed to an SQLiteOpenHelper, raising it makes that
     * helper run onUpgrade on existing databases.
     */
    public static final int DATABASE_VERSION = 6;
    /**
     * Database file name, and a different value would open a new, empty database file.
     */
    public static final String AD_DATABASE_NAME = "interstital_aggregation_ad.db";

    /** ***************Report state start************* */
    /** sdk初始化 */
    public static final String REPORT_SDK_INIT = "15";

    /** sdk请求到配置 */
    public static final String REPORT_REQUEST_CONFIG = "01";

    /** sdk请求配置成功 */
    public static final String REPORT_REQUEST_CONFIG_FINISHED = "02";

    /** sdk请求广告资源 */
    public static final String REPORT_REQUEST_AD_RESOURCE = "03";

    /** sdk请求到广告资源 */
    public static final String REPORT_REQUEST_AD_RESOURCE_FINISHED = "04";

    /** sdk展示 */
    public static final String REPORT_SDK_SHOW = "14";

    /** 展示 */
    public static final String REPORT_ON_AD_SHOW = "05";

    /** 点击 */
    public static final String REPORT_ON_AD_CLICK = "06";

    /** 关闭 */
    public static final String REPORT_ON_AD_CLOSE = "07";

    /** 请求下载 */
    public static final String REPORT_DOWNLOAD_APP = "41";

    /** 下载成功 */
    public static final String REPORT_DOWNLOAD_APP_SUCCESS = "42";

    /** 请求安装 */
    public static final String REPORT_INSTALL_APP = "43";

    /** 安装成功 */
    public static final String REPORT_INSTALL_APP_SUCCESS = "44";

    /** 使用系统浏览器打开 */
    public static final String REPORT_SYSTEM_BROWSER = "10";

    /** 使用应用商店打开 */
    public static final String REPORT_APP_STORE = "12";

    /** 使用内置浏览器打开 */
    public static final String REPORT_APP_BROWSER = "11";

}
