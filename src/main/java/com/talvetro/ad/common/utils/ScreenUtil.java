/*
 * Reads orientation from the configuration and screen size from SystemUtil's resolution array,
 * width first.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕信息
 */
public class ScreenUtil {

  public static boolean isPortrait(Context pContext) {
    // Square or undefined orientation also counts as portrait, since only landscape gives false.
    return pContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
  }

  public static int getScreenWidth(Context pContext) {
    return SystemUtil.getResolution(pContext)[0];
  }

  public static int getScreenHeight(Context pContext) {
    return SystemUtil.getResolution(pContext)[1];
  }
}
