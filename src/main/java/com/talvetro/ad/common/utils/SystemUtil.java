/*
 * Static helpers that gather device, network and display attributes: identifiers, numeric network
 * and operator codes, a non-loopback IPv4 address, screen resolution, orientation and size, and a
 * WebView user-agent string. The network and operator codes are remapped from values returned by
 * ContextUtil. Each helper queries the system afresh on every call.
 */
package com.talvetro.ad.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 系统相关工具类 <br>
 */
public class SystemUtil {

  @SuppressLint("HardwareIds")
  public static String getIMEI(Context pContext) {
    TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    // Returns the TelephonyManager device id unchanged; the call needs the READ_PHONE_STATE
    // permission.
    return tm.getDeviceId();
  }

  @SuppressLint("HardwareIds")
  public static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
  }

  /**
   * Returns 1 when getSimpleNetwork gives "wifi". For "mobile" it returns 2, 3 or 4 when
   * getNetworkDetail is 1, 2 or 3. Anything else returns 0, including a mobile detail outside 1 to
   * 3. Each branch calls ContextUtil again rather than reusing the earlier result.
   */
  public static int getNetworkType(Context context) {
    int networkType = 0;
    if (WIFI.equals(ContextUtil.getSimpleNetwork(context))) {
      networkType = 1;
    } else if (MOBILE.equals(ContextUtil.getSimpleNetwork(context))) {
      if (1 == ContextUtil.getNetworkDetail(context)) {
        networkType = 2;
      } else if (2 == ContextUtil.getNetworkDetail(context)) {
        networkType = 3;
      } else if (3 == ContextUtil.getNetworkDetail(context)) {
        networkType = 4;
      }
    }
    return networkType;
  }

  /**
   * Remaps getSimCardType values 1, 2 and 3 to 3, 1 and 2; any other value gives 0.
   */
  public static int getOperator(Context context) {
    int operator = 0;
    if (ContextUtil.getSimCardType(context) == 1) {
      operator = 3;
    } else if (ContextUtil.getSimCardType(context) == 2) {
      operator = 1;
    } else if (ContextUtil.getSimCardType(context) == 3) {
      operator = 2;
    }
    return operator;
  }

  /**
   * Returns the first IPv4 address that is not loopback, in interface enumeration order, or an
   * empty string if there is none; IPv6 addresses are skipped.
   */
  public static String getIpAddressString() throws SocketException {
    for (Enumeration<NetworkInterface> enNetI = NetworkInterface
        .getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
      NetworkInterface netI = enNetI.nextElement();
      for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
          enumIpAddr.hasMoreElements(); ) {
        InetAddress inetAddress = enumIpAddr.nextElement();
        if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
          return inetAddress.getHostAddress();
        }
      }
    }
    return "";
  }

  private static final String WIFI = "wifi";
  private static final String MOBILE = "mobile";

  public static int[] getResolution(Context pContext) {
    WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);

    // Index 0 is the width and index 1 the height in pixels, for the current orientation.
    return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
  }

  public static int getScreenDirection(Context pContext) {
    Configuration configuration = pContext.getResources().getConfiguration();
    // Returns 1 for landscape, and 2 for portrait as well as for square or undefined orientation.
    return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 2;
  }

  /**
   * 获取当前sdk的UA
   */
  public static String getUserAgent(Context pContext) {
    // Builds a throwaway WebView only to read its default user-agent string; WebView must be
    // created on the UI thread.
    WebView webview = new WebView(pContext);
    webview.layout(0, 0, 0, 0);
    WebSettings settings = webview.getSettings();
    return settings.getUserAgentString();
  }

  public static double getPhysicalScreenSize(Context context) {
    int screenWH[] = SystemUtil.getResolution(context);
    // Diagonal in pixels: for 1080 by 1920, sqrt(1166400 + 3686400) is about 2202.9, and a
    // getDensityInt value of 440 then gives about 5.0.
    double screenSize = Math.sqrt(screenWH[0] * screenWH[0] + screenWH[1] * screenWH[1]);
    int densityInt = ContextUtil.getDensityInt(context);
    // The division is done in double, so a zero density yields Infinity rather than an exception.
    return screenSize / densityInt;
  }
}
