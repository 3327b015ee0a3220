package com.talvetro.ad.common.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 设备唯一标识
 */
public class UDIDUtil {

  /**
   * The device's ANDROID_ID, or the install's UUID where the device has none.
   */
  public static String getUdid(Context pContext) {
    String androidId = SystemUtil.getAndroidId(pContext);
    return TextUtils.isEmpty(androidId) ? ContextUtil.getUUID(pContext) : androidId;
  }
}
