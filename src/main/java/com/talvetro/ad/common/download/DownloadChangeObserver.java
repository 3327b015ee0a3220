/*
 * Receives Download Manager content-change callbacks on the given Handler's thread and only logs
 * each one; it keeps no state.
 */
package com.talvetro.ad.common.download;

import android.database.ContentObserver;
import android.os.Handler;

import com.talvetro.ad.common.utils.LogUtil;

/**
 * 监听 Download Manager 的下载变化
 */
public class DownloadChangeObserver extends ContentObserver {

  private static final String TAG = "ValretixAds_DownloadChangeObserver";

  public DownloadChangeObserver(Handler pHandler) {
    super(pHandler);
  }

  @Override
  public void onChange(boolean pSelfChange) {
    LogUtil.d(TAG, "download changed");
  }
}
