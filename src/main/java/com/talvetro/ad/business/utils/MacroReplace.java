/*
 * Fills placeholder tokens such as {TS} or {AAID} in an ad's URLs with device and ad values and
 * stores the rewritten URLs back on the AdInfo. replaceMacro runs replaceMarcroStr over the target
 * URL and over each tracking-URL list, and only the target URL then goes through encodeUrl. The
 * helper getters read identifiers from Android settings, Google Play services, network interfaces
 * and the WebView user agent. Several of them fall back to an empty or fixed string when the value
 * cannot be read.
 */
package com.talvetro.ad.business.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.talvetro.ad.business.parser.AdInfo;
import com.valretix.interstitialaggregationad.utility.ResourceLoader;
import com.talvetro.ad.common.utils.ContextUtil;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 用于替换广告链接中的宏
 *
 */
public class MacroReplace {
    private static final String TAG = "ValretixAds_MacroReplace";
    private static final String MARCON_CPID = "{CPID}";
    private static final String MARCON_CID = "{CID}";
    private static final String MARCON_CRID = "{CRID}";
    private static final String MARCON_OS = "{OS}";
    // 时间戳
    private static final String MARCON_TS = "{TS}";
    // UA
    private static final String MARCON_UA = "{UA}";
    // android id
    private static final String MARCON_ANDROID_ID = "{AndroidID}";
    private static final String MARCON_AAID = "{AAID}";
    private static final String MARCON_IMEI = "{IMEI}";
    private static final String MARCON_MAC = "{MAC}";
    private static final String MARCON_MAC1 = "{MAC1}";
    private static final String MARCON_IP = "{IP}";

    @SuppressLint("LongLogTag")
    public static void replaceMacro(Context pContext, AdInfo adInfo) {
        // When the target URL is empty nothing is replaced, even if the tracking lists hold
        // macros.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getTargetUrl())) {
            String targetUrl = replaceMarcroStr(pContext, adInfo.getTargetUrl(),
                    adInfo.getAdId(), adInfo.getOriginalityId());
            // Only the target URL is encoded; tracking URLs keep their substituted values exactly
            // as produced.
            adInfo.setTargetUrl(encodeUrl(targetUrl));

            // 替换点击监测地址
            if (adInfo.getReportDataClickUrls() != null && !adInfo.getReportDataClickUrls().isEmpty()) {
                List<String> urls = new ArrayList<>();
                for (String url : adInfo.getReportDataClickUrls()) {
                    urls.add(replaceMarcroStr(pContext, url, adInfo.getAdId(), adInfo.getOriginalityId()));
                }
                // The old list instance is emptied before the new one is set, so any other holder
                // of that old list sees it cleared.
                adInfo.getReportDataClickUrls().clear();
                adInfo.setReportDataClickUrls(urls);
            }

            // 替换展示监测地址
            if (adInfo.getReportDataShowUrls() != null && !adInfo.getReportDataShowUrls().isEmpty()) {
                List<String> urls = new ArrayList<>();
                for (String url : adInfo.getReportDataShowUrls()) {
                    urls.add(replaceMarcroStr(pContext, url, adInfo.getAdId(), adInfo.getOriginalityId()));
                }
                adInfo.getReportDataShowUrls().clear();
                adInfo.setReportDataShowUrls(urls);
            }

            // 替换视频播放监测事件
            if (adInfo.getReportDataVideoEndUrls() != null && !adInfo.getReportDataVideoEndUrls().isEmpty()) {
                List<String> urls = new ArrayList<>();
                for (String url : adInfo.getReportDataVideoEndUrls()) {
                    urls.add(replaceMarcroStr(pContext, url, adInfo.getAdId(), adInfo.getOriginalityId()));
                }
                adInfo.getReportDataVideoEndUrls().clear();
                adInfo.setReportDataVideoEndUrls(urls);
            }

            // 替换HTML关闭上报链接
            if (adInfo.getReportHtmlClosetUrls() != null && !adInfo.getReportHtmlClosetUrls().isEmpty()) {
                List<String> urls = new ArrayList<>();
                for (String url : adInfo.getReportHtmlClosetUrls()) {
                    urls.add(replaceMarcroStr(pContext, url, adInfo.getAdId(), adInfo.getOriginalityId()));
                }
                adInfo.getReportHtmlClosetUrls().clear();
                adInfo.setReportHtmlClosetUrls(urls);
            }
        }

    }

    @SuppressLint("LongLogTag")
    private static String encodeUrl(String pUrl) {
        if (!TextUtils.isEmpty(pUrl)) {
            // Everything after the first '?' is encoded, such as the spaces a macro brings in,
            // but '&', '=', further '?' and existing %XX escapes are kept, so the parameters
            // survive: "a?b=1&c=x y?d" becomes "a?b=1&c=x+y?d". "a?" is returned unchanged.
            String[] split = pUrl.split("\\?", 2);
            // split with limit 2 gives at most two parts, so the loop below appends only split[1].
            if (split.length > 1) {
                StringBuilder encodeBuilder = new StringBuilder();
                for (int i = 1; i < split.length; i++) {
                    encodeBuilder.append(split[i]);
                }
                try {
                    String encode = URLEncoder.encode(encodeBuilder.toString(), "UTF-8").replace("%26", "&")
                            .replace("%3D", "=").replace("%3F", "?").replace("%25", "%");
                    StringBuilder builder = new StringBuilder();
                    builder.append(split[0]).append("?").append(encode);
                    Log.d(TAG, "encoder-->" + builder.toString());
                    pUrl = builder.toString();
                } catch (UnsupportedEncodingException pE) {
                    // If encoding fails, the URL is returned unencoded.
                    pE.printStackTrace();
                }
            }
        }
        return pUrl;
    }


    /**
     * 替换所有的 宏
     */
    private static String replaceMarcroStr(Context pContext, String url, String adId, String originaltiyId) {
        // An empty input gives "", not null, so every rebuilt list holds only strings.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The checks run in sequence on the updated string, so text inserted by an earlier step is
        // also searched by the later checks; String.replace substitutes every occurrence.
        if (url.contains(MARCON_AAID)) {
            // AdvertisingIdClient.getAdvertisingIdInfo blocks and throws when called on the main
            // thread; getAdvertisingId catches that and returns "".
            url = url.replace(MARCON_AAID, getAdvertisingId(pContext));
        }

        if (url.contains(MARCON_ANDROID_ID)) {
            url = url.replace(MARCON_ANDROID_ID, getAndroidId(pContext));
        }

        if (url.contains(MARCON_CID)) {
            url = url.replace(MARCON_CID, getChannel(pContext));
        }

        // String.replace rejects a null replacement, so adId must be non-null whenever the URL
        // contains {CPID}; the same holds for originaltiyId with {CRID}.
        if (url.contains(MARCON_CPID)) {
            url = url.replace(MARCON_CPID, adId);
        }
        if (url.contains(MARCON_CRID)) {
            url = url.replace(MARCON_CRID, originaltiyId);
        }
        if (url.contains(MARCON_IMEI)) {
            url = url.replace(MARCON_IMEI, ContextUtil.getIMEI(pContext));
        }

        // "{MAC}" is not a substring of "{MAC1}" because of the closing brace, so the two never
        // clash. {MAC} gets the address without colons: 02:00:00:00:00:00 becomes 020000000000.
        if (url.contains(MARCON_MAC)) {
            String mac = getMacAddr().replace(":", "");
            url = url.replace(MARCON_MAC, mac);
        }
        if (url.contains(MARCON_MAC1)) {
            url = url.replace(MARCON_MAC1, getMacAddr());
        }

        // {OS} is always filled with the fixed value 0.
        if (url.contains(MARCON_OS)) {
            url = url.replace(MARCON_OS, String.valueOf(0));
        }
        if (url.contains(MARCON_TS)) {
            // Milliseconds since the epoch, read separately for each URL, so URLs rewritten in one
            // call can carry slightly different stamps.
            url = url.replace(MARCON_TS, String.valueOf(System.currentTimeMillis()));
        }

        if (url.contains(MARCON_UA)) {
            url = url.replace(MARCON_UA, getUserAgent(pContext));
        }

        return url;
    }

    public static String getChannel(Context pContext) {
        // An empty or null config value under "channel_id" becomes "".
        String channel = ResourceLoader.getDefault(pContext.getApplicationContext())
                .getConfig("channel_id");
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        }
        return channel;
    }


    public static String getAdvertisingId(Context pContext) {
        String advertisingId = "";
        try {
            // Class.forName throws when the Play services identifier classes are not on the
            // classpath; the catch then returns "" instead of crashing.
            Class<?> advertisingClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Class<?> advertisingInfoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
            if (advertisingClass != null && advertisingInfoClass != null) {
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(pContext);
                if (advertisingIdInfo != null) {
                    advertisingId = advertisingIdInfo.getId();
                }
            }
        } catch (Exception pE) {
            pE.printStackTrace();
        }
        return advertisingId;
    }

    private static String getUserAgent(Context pContext) {
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists only from API 17 (JELLY_BEAN_MR1), so older
        // devices create a WebView just to read its user agent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(pContext);
        } else {
            userAgent = new WebView(pContext).getSettings().getUserAgentString();
        }
        return userAgent;
    }

    /**
     * 获取设备HardwareAddress地址
     *
     * @return the mac address
     */
    public static String getMacAddr() {
        try {
            // Only the interface named wlan0 is used, and the first match returns.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // A null hardware address gives "", not the fixed fallback below.
                    if (macBytes == null) {
                        return "";
                    }
                    StringBuilder macAddress = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus ':'. For example, bytes
                        // 0x0a and 0x1b give "0A:1B:" before the trailing colon is dropped.
                        macAddress.append(String.format("%02X:",b));
                    }

                    if (macAddress.length() > 0) {
                        macAddress.deleteCharAt(macAddress.length() - 1);
                    }
                    return macAddress.toString();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned when no wlan0 interface is found or when listing the interfaces throws.
        return "02:00:00:00:00:00";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context pContext) {
        return Settings.Secure.getString(pContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
