/*
 * Looks up app resources by name and loads asset files as Drawables.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * 资源工具类
 */
public class ResourceUtil {

  private static final String TAG = "ValretixAds_ResourceUtil";

  public static int getResourceId(Context pContext, String pName, String pType) {
    // getIdentifier returns 0 when no such resource exists in this package.
    return pContext.getResources().getIdentifier(pName, pType, pContext.getPackageName());
  }

  /**
   * The asset of that name as a Drawable; null when there is none.
   */
  public static Drawable getResource(Context pContext, String pAssetName) {
    // The stream is closed after decoding; any exception, a missing asset included, is logged and
    // gives null.
    try (InputStream in = pContext.getAssets().open(pAssetName)) {
      return Drawable.createFromStream(in, pAssetName);
    } catch (Exception e) {
      LogUtil.e(TAG, "No asset " + pAssetName);
      return null;
    }
  }
}
