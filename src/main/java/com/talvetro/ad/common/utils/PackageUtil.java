/*
 * Reads this app's versionName from the package manager.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageUtil {

  /**
   * The app's versionName, "" when it has none.
   */
  public static String getVersionName(Context pContext) {
    try {
      // Flags 0 asks for the basic PackageInfo only; a missing own package and a null name both
      // yield "".
      String name = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName;
      return name == null ? "" : name;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
