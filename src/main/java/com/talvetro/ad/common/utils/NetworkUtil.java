/*
 * Wraps ContextUtil's network lookup in an enum and a connected flag.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;

/**
 * 网络状态
 */
public class NetworkUtil {

  public enum NetworkType {
    NETWORK_WIFI, NETWORK_MOBILE, NETWORK_NONE
  }

  public static NetworkType getNetworkType(Context pContext) {
    // Code -1 also covers connected networks that are neither Wi-Fi nor mobile, so isConnected can
    // be true while the type is NETWORK_NONE.
    switch (ContextUtil.getNetworkTypeInt(pContext)) {
      case 1:
        return NetworkType.NETWORK_WIFI;
      case 0:
        return NetworkType.NETWORK_MOBILE;
      default:
        return NetworkType.NETWORK_NONE;
    }
  }

  public static boolean isConnected(Context pContext) {
    return ContextUtil.isNetworkConnected(pContext);
  }
}
