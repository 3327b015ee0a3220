/*
 * Reacts to package install broadcasts for apps this SDK downloaded. When a package is added, its
 * name is taken from the intent data. If the ad looked up through JumpHelper names the same
 * package, an install success is reported and the APK shortcut is removed. Replaced packages are
 * only logged.
 */
package com.talvetro.ad.business.apk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talvetro.ad.business.JumpHelper;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.common.utils.LogUtil;

public class ApkInstallReceiver extends BroadcastReceiver {
    private static final String TAG = "ValretixAds_ApkInstallReceiver";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        if (pIntent != null) {
            String action = pIntent.getAction();
            // For package broadcasts the data string has the form "package:com.example.app".
            String data = pIntent.getDataString();

            // Only added and replaced actions are passed on; any other action is ignored without
            // logging.
            if (TextUtils.isEmpty(action)) {
                LogUtil.w(TAG, "intent failed");
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                onMessageReceived(pContext, action, data);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                onMessageReceived(pContext, action, data);
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void onMessageReceived(Context pContext, String pAction, String pData) {
        if (pContext == null || TextUtils.isEmpty(pAction)) {
            LogUtil.w(TAG, "onMessageReceived params error!!!");
            return;
        }
        if (pAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            LogUtil.v(TAG, "ACTION_PACKAGE_ADDED");
            if (!TextUtils.isEmpty(pData) && pData.contains(":")) {
                // Splitting "package:com.example.app" on the colon gives "com.example.app" at
                // index 1; the contains check above ensures that index exists.
                String packageName = pData.split(":")[1];
                AdInfo adInfo = JumpHelper.getInstance().getAdInfoByPackagename(packageName);
                // The package name check skips an ad stored under one name but describing another,
                // so installs of unrelated apps report nothing.
                if (adInfo != null && packageName.equals(adInfo.getPackageName())) {
                    AdxReportHelper.report(adInfo, ReportHelper.EventType.INSTALL_APP_SUCCESS);
                    //删除快捷方式
                    AdxAdShortcutManager.getInstance().unstallShortcut(pContext, adInfo.getPackageName());
                }

                LogUtil.d(TAG, "packageName-->" + packageName);

            }
        } else if (pAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // A replaced package reports nothing and keeps its shortcut.
            LogUtil.v(TAG, "ACTION_PACKAGE_REPLACED");
        }
    }
}
