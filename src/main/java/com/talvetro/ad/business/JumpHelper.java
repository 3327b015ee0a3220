/*
 * Turns an ad click into an action chosen by the ad's jump type. Download types record the ad
 * under its package name and hand it to ApkDownloadManager, and getAdInfoByPackagename later finds
 * it by that package. Store and browser types first report the jump through ReportHelper; store
 * jumps try the market: scheme before a web page, and the DIY type also sends a local
 * ACTION_JUMP_CHANGE broadcast.
 */
package com.talvetro.ad.business;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetro.ad.business.apk.ApkDownloadManager;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告点击后的跳转：按 jumpType 下载 APK、打开应用商店或浏览器
 */
public class JumpHelper {

    private static final String TAG = "ValretixAds_JumpHelper";
    /**
     * Sent through LocalBroadcastManager, so only receivers in this process can get it.
     */
    public static final String ACTION_JUMP_CHANGE = "action_jump_change";

    private static final JumpHelper INSTANCE = new JumpHelper();
    /**
     * Maps a package name to the last ad whose APK download started for it. A later ad for the
     * same package replaces the earlier one, and nothing here removes entries.
     */
    private final Map<String, AdInfo> mPackageMap = new HashMap<>();

    private JumpHelper() {
    }

    public static JumpHelper getInstance() {
        return INSTANCE;
    }

    public void jump(Activity pActivity, AdInfo pAdInfo, String pBlockId) {
        // A non-null target URL is required even for the download types, which don't read it here.
        if (pActivity == null || pAdInfo == null || pAdInfo.getTargetUrl() == null) {
            return;
        }
        LogUtil.d(TAG, "jumpType-->" + pAdInfo.getJumpType());
        switch (pAdInfo.getJumpType()) {
            case AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD:
            case AdInfo.JUMP_TYPE_NOTIFICATION:// SDK自主下载
                // Recorded before the download starts, so the ad can be looked up by package while
                // the download runs.
                mPackageMap.put(pAdInfo.getPackageName(), pAdInfo);
                ApkDownloadManager.getInstance(pActivity).downloadApk(pAdInfo);
                break;
            case AdInfo.JUMP_TYPE_APP_STORE:// 跳转应用商店
                ReportHelper.getInstance().reportAdx(pAdInfo, pBlockId, ReportHelper.EventType.JUMP_MARKET);
                try {
                    // For this type the target URL holds an app id. If no app handles market:, the
                    // same id opens the store's web page instead.
                    pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pAdInfo.getTargetUrl())));
                } catch (ActivityNotFoundException e) {
                    pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pAdInfo.getTargetUrl())));
                }
                break;
            case AdInfo.JUMP_TYPE_SYSTEM_BROWSER:// 跳转系统浏览器
                ReportHelper.getInstance().reportAdx(pAdInfo, pBlockId, ReportHelper.EventType.JUMP_APP_BROWSER);
                openUrl(pActivity, pAdInfo.getTargetUrl());
                break;
            case AdInfo.JUMP_TYPE_DIY_BROWSER:// DIY浏览器: none outside the video player, so the system browser opens it
                ReportHelper.getInstance().reportAdx(pAdInfo, pBlockId, ReportHelper.EventType.JUMP_INTE_BROWSER);
                openUrl(pActivity, pAdInfo.getTargetUrl());
                // The broadcast is sent even when openUrl failed and only printed the error.
                LocalBroadcastManager.getInstance(pActivity).sendBroadcast(new Intent(ACTION_JUMP_CHANGE));
                break;
            // Unknown types do nothing and report nothing.
            default:
                break;
        }
    }

    /**
     * Any failure to start is printed and swallowed, so browser jumps never throw from here.
     */
    private static void openUrl(Activity pActivity, String pUrl) {
        try {
            pActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a package that never went through a download jump.
     */
    public AdInfo getAdInfoByPackagename(String pPackageName) {
        return mPackageMap.get(pPackageName);
    }
}
