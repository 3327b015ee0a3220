/*
 * Static device and network helpers: the network methods all read the active NetworkInfo through
 * one private lookup and map it to small codes, identifiers come back cleaned to a fixed character
 * set, and the install id is made once and stored in private preferences.
 */
package com.talvetro.ad.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetro.ad.business.apk.ApkDownloadManager;

import java.util.UUID;

/**
 * Context 相关工具类
 */
public class ContextUtil {

  private static final String PREF_NAME = "ValretixAds_device";
  private static final String KEY_UUID = "uuid";

  /**
   * Checks the calling process or this app, so outside an IPC call it reports this app's own
   * grants.
   */
  public static boolean checkPermission(Context pContext, String pPermission) {
    return pContext.checkCallingOrSelfPermission(pPermission) == PackageManager.PERMISSION_GRANTED;
  }

  private static NetworkInfo getActiveNetwork(Context pContext) {
    ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when the system service is missing, which every caller treats as offline.
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  public static boolean isNetworkConnected(Context pContext) {
    NetworkInfo info = getActiveNetwork(pContext);
    return info != null && info.isConnected();
  }

  /**
   * "wifi", "mobile", or "none" when there is no connected network; never null.
   */
  public static String getSimpleNetwork(Context pContext) {
    switch (getNetworkTypeInt(pContext)) {
      case 1:
        return "wifi";
      case 0:
        return "mobile";
      default:
        return "none";
    }
  }

  /**
   * 1 Wi-Fi, 0 mobile, -1 offline or any other network.
   */
  public static int getNetworkTypeInt(Context pContext) {
    NetworkInfo info = getActiveNetwork(pContext);
    if (info == null || !info.isConnected()) {
      return -1;
    }
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      return 1;
    }
    // Connected networks of other types, such as Ethernet, also give -1, so offline and another
    // network type cannot be told apart here.
    return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : -1;
  }

  /**
   * 1 2G, 2 3G, 3 4G, 0 anything else.
   */
  public static int getNetworkDetail(Context pContext) {
    NetworkInfo info = getActiveNetwork(pContext);
    // Wi-Fi and offline both give 0, the same as an unknown mobile subtype.
    if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
      return 0;
    }
    switch (info.getSubtype()) {
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        return 1;
      case TelephonyManager.NETWORK_TYPE_LTE:
        return 3;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        return 0;
      // Any subtype not listed above, newer ones included, falls here and counts as 3G.
      default:
        return 2;
    }
  }

  /**
   * Carrier by the SIM operator code: 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 unknown.
   */
  public static int getSimCardType(Context pContext) {
    TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    String operator = tm == null ? null : tm.getSimOperator();
    if (TextUtils.isEmpty(operator)) {
      return 0;
    }
    // String.matches needs the whole code to match, so "46000" gives 1 while "460001" gives 0.
    if (operator.matches("4600[027]")) {
      return 1;
    }
    if (operator.matches("4600[16]")) {
      return 2;
    }
    return operator.matches("4600[35]|46011") ? 3 : 0;
  }

  public static String getIMEI(Context pContext) {
    try {
      // Any exception, such as a missing permission, gives "" instead of propagating.
      return stringClean(SystemUtil.getIMEI(pContext));
    } catch (Exception e) {
      return "";
    }
  }

  public static String getIMSI(Context pContext) {
    try {
      TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
      // A null TelephonyManager throws NullPointerException here, which is caught below and gives
      // "".
      return stringClean(tm.getSubscriberId());
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * A random id made once per install and kept in the preferences.
   */
  public static synchronized String getUUID(Context pContext) {
    SharedPreferences prefs = pContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    String uuid = prefs.getString(KEY_UUID, null);
    // synchronized keeps two first calls from each storing a different id; apply updates the
    // in-memory preferences at once and writes them to disk later.
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_UUID, uuid).apply();
    }
    return uuid;
  }

  public static String getVersionName(Context pContext) {
    return PackageUtil.getVersionName(pContext);
  }

  /**
   * Keeps letters, digits, '-', '_' and '.'; "" for null.
   */
  public static String stringClean(String pValue) {
    // Example: "ab c:1" becomes "abc1".
    return pValue == null ? "" : pValue.replaceAll("[^A-Za-z0-9._-]", "");
  }

  public static int getDensityInt(Context pContext) {
    return pContext.getResources().getDisplayMetrics().densityDpi;
  }

  public static int getOrientation(Activity pActivity) {
    // Returns a Configuration constant such as ORIENTATION_PORTRAIT.
    return pActivity.getResources().getConfiguration().orientation;
  }

  public static boolean isApplicationInstalled(Context pContext, String pPackageName) {
    return ApkDownloadManager.isApplicationInstalled(pContext, pPackageName);
  }

  public static boolean verifyApkAvailability(Context pContext, String pApkPath) {
    // getPackageArchiveInfo returns null when the file is missing or cannot be parsed as a
    // package, giving false.
    return pContext.getPackageManager().getPackageArchiveInfo(pApkPath, PackageManager.GET_ACTIVITIES) != null;
  }
}
