/*
 * Handles package broadcasts for AdxAdDownloadManager. When an added package was requested through
 * downloadApk in this process, it reports code 44 and removes the shortcut made for that package's
 * APK. The replaced action is accepted but only logged.
 */
package com.talvetro.ad.adx.video.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.LogUtil;

/**
 * Description: apk安装广播接收者
 */

public class ApkInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "ValretixAds_ApkInstallReceiver";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with no action are logged and dropped; only the package-added and
        // package-replaced actions are passed on.
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (TextUtils.isEmpty(action)) {
                LogUtil.w(TAG, "intent failed");
            } else {
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    onMessageReceived(context, action, data);
                } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    onMessageReceived(context, action, data);
                }
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void onMessageReceived(Context pContext, String pAction, String pData) {
        if (pContext == null || TextUtils.isEmpty(pAction)) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        LogUtil.e(TAG, "Boardcast Receiver!");
        if (pAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            //收到安装广播
            LogUtil.v(TAG, "ACTION_PACKAGE_ADDED");
            // The data has the form package:<name>. For example, "package:com.example.game" splits
            // into "package" and "com.example.game", and the second part is used.
            if (!TextUtils.isEmpty(pData) && pData.contains(":")) {
                String[] strings = pData.split(":");
                String packageName = strings[1];
                // If no manager exists yet, this call creates one with an empty map, so the lookup
                // returns null and nothing is reported.
                AdInfo adInfo = AdxAdDownloadManager.getInstance(pContext).getAdInfoByPackagename(packageName);
                if (adInfo != null && packageName.equals(adInfo.getPackageName())) {
                    LogUtil.d(TAG, "ReportBuilder POST_INSTALL_APP_SUCCESS");
                    AdxReportHelper.report(adInfo, "44");
                    //删除桌面快捷方式
                    AdxAdShortcutManager.getInstance().unstallShortcut(pContext, adInfo.getPackageName());
                }
                LogUtil.d(TAG, "packageName-->" + packageName);
            }
        } else if (pAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            //收到替换广播
            LogUtil.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }

}
