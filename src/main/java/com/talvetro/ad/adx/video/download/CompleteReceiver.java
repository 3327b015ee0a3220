/*
 * Handles DownloadManager completion broadcasts. For a successful download stored under an ad APK
 * path, it rebuilds the AdInfo from the description written by downloadApk, reports code 42,
 * checks the file with ContextUtil and opens the installer. It then reports 43 and adds a shortcut
 * when the ad could be decoded. It does not read the maps held by AdxAdDownloadManager, so it
 * works from the download record alone. Notification clicks are only logged.
 */
package com.talvetro.ad.adx.video.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.download.DownloadManagerPro;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;

import java.io.File;
import java.net.URI;

import org.json.JSONObject;

/**
 * Description: 下载广播接收者
 */

public class CompleteReceiver extends BroadcastReceiver {

    private static final String TAG = "ValretixAds_CompleteReceiver";

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent intent) {
        //此接收者只关心下载完成的广播
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            //检查下载状态
            DownloadManagerPro downloadManagerPro = new DownloadManagerPro(context);
            // A new DownloadManagerPro is created for each broadcast, and the status is read back
            // by id; -1 is used when the id extra is absent.
            int status = downloadManagerPro.getStatusById(completeDownloadId);
            //下载完成 安装apk
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String localUri = downloadManagerPro.getLocalUri(completeDownloadId);
                try {
                    Uri uri = Uri.parse(localUri);
                    String uriStr = uri.toString();
                    LogUtil.d(TAG, "uri-->" + uriStr);
                    //路径保存安装存放路径则安装 否则不安装
                    if (!TextUtils.isEmpty(uriStr) && (uriStr.contains("adxad") || uriStr.contains("valretix/apk"))) {
                        AdInfo adInfo = null;
                        String desc = downloadManagerPro.getDescById(completeDownloadId);
                        if (!TextUtils.isEmpty(desc)) {
                            // Strips the prefix added by downloadApk. Any other leftover text
                            // makes the JSONObject constructor throw; the outer catch absorbs it
                            // and the file is not installed.
                            desc = desc.replace(AdxAdDownloadManager.EXTRA_SCHEME, "");
                            JSONObject jsonObject = new JSONObject(desc);
                            adInfo = new AdInfo();
                            adInfo.decode(jsonObject);
                            //上报下载成功
                            AdxReportHelper.report(adInfo, "42");
                        }
                        // java.net.URI is used because File(URI) accepts only a file: URI; any
                        // other scheme throws and ends handling in the catch.
                        File file = new File(new URI(uri.toString()));
                        if (file.exists()) {
                            // An unusable file is kept here; downloadApk deletes it on its next
                            // call for the package if it does not parse.
                            boolean pkgAvailableOrNot = ContextUtil.verifyApkAvailability(context, file.getAbsolutePath());
                            //文件可用
                            if (pkgAvailableOrNot) {
                                LogUtil.d(TAG, file.getAbsolutePath() + " is available");
                                //直接安装
                                AdxAdDownloadManager.installPackage(context,file);
                                // The reports and the shortcut are tied to a decoded ad; without a
                                // description, only the installer is opened.
                                if (adInfo != null) {
                                    //安装上报
                                    AdxReportHelper.report(adInfo, "43");
                                    //创建桌面快捷方式
                                    AdxAdShortcutManager.getInstance().createShortcut(context, file.getAbsolutePath());
                                }
                            } else {
                                LogUtil.d(TAG, file.getAbsolutePath() + " is unavailable");
                            }
                        }
                    }
                } catch (Exception pE) {
                    pE.printStackTrace();
                }
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            LogUtil.d(TAG, "CompleteReceiver android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED");
        }
    }
}
