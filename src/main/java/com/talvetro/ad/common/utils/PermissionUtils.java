/*
 * Checks a list of permission names against a fixed set of sensitive ones and reports whether any
 * match, logging the matched names as one warning.
 */
package com.talvetro.ad.common.utils;

import android.Manifest;
import android.util.Log;

public class PermissionUtils {

  /**
   * 是否拥有敏感权限
   *
   * @return true 拥有，false没有
   */
  public static boolean hasSensitivePermisson(String[] permissons) {
    // Collects each match followed by a comma; for example {CAMERA, INTERNET} logs
    // "android.permission.CAMERA,". A permission listed twice is appended twice.
    StringBuilder sb = new StringBuilder();
    boolean hasSen = false;
    // An empty array returns false early; a null array, or a null element reaching equals, throws
    // NullPointerException.
    if (permissons.length == 0) {
      return false;
    } else {
      for (String permission : permissons) {
        for (String sensitive : sSensitivePermissions) {
          if (permission.equals(sensitive)) {
            hasSen = true;
            sb.append(permission).append(",");
          }
        }
      }
      if (hasSen) {
        Log.w("PermissionUtils", sb.toString());
      }
    }
    return hasSen;

  }

  /**
   * 敏感权限
   */
  private static String[] sSensitivePermissions = {
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
      Manifest.permission.SYSTEM_ALERT_WINDOW,
      "android.permission.WRITE_SETTINGS",
      Manifest.permission.READ_PHONE_STATE,
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.BLUETOOTH,
      Manifest.permission.CAMERA,
      Manifest.permission.READ_LOGS,
      Manifest.permission.READ_SMS,
      Manifest.permission.RECEIVE_SMS,
  };
}
