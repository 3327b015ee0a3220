/*
 * Converts dp to pixels, rounded: 3dp at density 1.5 gives 5px.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

  public static int dip2px(Context pContext, float pDip) {
    return (int) (pDip * pContext.getResources().getDisplayMetrics().density + 0.5f);
  }
}
