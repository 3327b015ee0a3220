/*
 * Starts APK downloads for ads, and installs them once the file is on external storage.
 * downloadApk is the entry point: it records the ad by package name and deletes a file that is not
 * a readable APK. It then either prompts installation of a valid existing file, or queues a
 * DownloadManager request whose description carries the ad as JSON. The singleton keeps two
 * in-memory maps keyed by package name: one holds the latest ad for each package, and the other
 * stops the download event being reported twice. It also registers an ApkInstallReceiver once on
 * the application context, for package added and replaced broadcasts. The static helpers resolve
 * the fixed APK path per package and test whether that file parses, whether the package is
 * installed and how to launch the installer.
 */
package com.talvetro.ad.business.apk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.common.download.DownloadManagerPro;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.MimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApkDownloadManager {
    private static final String TAG = "ValretixAds_ApkDownloadManager";

    public static final int RESOURCE_TYPE_VIDEO = 1;
    public static final int RESOURCE_TYPE_HTML = 2;
    public static final int RESOURCE_TYPE_APK = 3;

    private static ApkDownloadManager sInstance;
    /**
     * The application context is kept, so the singleton does not hold on to an Activity passed in
     * by the first caller.
     */
    private Context mContext;
    private DownloadManagerPro mDownloadManagerPro;
    /**
     * The newest AdInfo for each package name, overwritten on every downloadApk call even when no
     * download starts.
     */
    private Map<String, AdInfo> mPackageMap;
    /**
     * Package names whose download event was already reported in this process; it is never cleared
     * here, so a second download of the same package is not reported again.
     */
    private Map<String, AdInfo> mDownloadMap;

    // 下载描述的前缀，后接广告信息的JSON
    public static final String EXTRA_SCHEME = "[                                                                                                                                        ]";

    /**
     * The receiver is registered here, so it lives as long as the singleton; the "package" data
     * scheme is required, or package broadcasts would not match the filter.
     */
    private ApkDownloadManager(Context pContext) {
        mContext = pContext.getApplicationContext();
        mDownloadManagerPro = new DownloadManagerPro(pContext);
        mPackageMap = new HashMap<>();
        mDownloadMap = new HashMap<>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        mContext.registerReceiver(new ApkInstallReceiver(), filter);
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static ApkDownloadManager getInstance(Context pContext) {
        if (sInstance == null) {
            synchronized (ApkDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ApkDownloadManager(pContext);
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns null for a package that downloadApk has never seen in this process.
     */
    public AdInfo getAdInfoByPackagename(String pPackagename) {
        return mPackageMap.get(pPackagename);
    }

    public void registerContentObserver() {
        if (mDownloadManagerPro != null) {
            mDownloadManagerPro.registerContentObserver();
        }
    }

    public void unregisterContentObserver() {
        if (mDownloadManagerPro != null) {
            mDownloadManagerPro.unregisterContentObserver();
        }
    }

    @SuppressLint("LongLogTag")
    public void downloadApk(AdInfo pAdInfo) {
        if (pAdInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(pAdInfo.getTargetUrl())) {
            LogUtil.e(TAG, "pAdInfo targetUrl must be no null");
            return;
        }

        if (TextUtils.isEmpty(pAdInfo.getPackageName())) {
            LogUtil.e(TAG, "pAdInfo packageName must be no null");
            return;
        }

        // Stored before any file work, so the latest ad is known for the package even when the
        // file already exists.
        mPackageMap.put(pAdInfo.getPackageName(), pAdInfo);

        File apkDir = new File(AdxConfig.APK_DIR);
        if (!apkDir.exists() || !apkDir.isDirectory()) {
            apkDir.mkdirs();
        }

        String apkPath = getApkPath(pAdInfo.getPackageName());
        LogUtil.d(TAG, "apkPath-->" + apkPath);
        File destApkFile = new File(apkPath);
        boolean exists = destApkFile.exists();
        LogUtil.d(TAG, "exists-->" + exists);

        // A partial or broken APK is deleted, so that it is downloaded again below.
        if (exists && !isApkEnable(mContext, pAdInfo.getPackageName())) {
            destApkFile.delete();
        }

        if (isApkExist(pAdInfo.getPackageName())) {
            LogUtil.d(TAG, "exist " + apkPath + " on sdcard");
            boolean enable = isApkEnable(mContext, pAdInfo.getPackageName());
            if (enable) {
                LogUtil.d(TAG, apkPath + " is enable");
                // Only a valid file for an app not yet installed reports the two events, adds a
                // shortcut and opens the installer; if the app is already installed nothing
                // happens.
                if (!isApplicationInstalled(mContext, pAdInfo.getPackageName())) {
                    LogUtil.d(TAG, apkPath + " is installed");
                    AdxReportHelper.report(pAdInfo, ReportHelper.EventType.DOWNLOAD_APP_SUCCESS);
                    AdxReportHelper.report(pAdInfo, ReportHelper.EventType.INSTALL_APP);
                    AdxAdShortcutManager.getInstance().createShortcut(mContext, apkPath);
                    installPackage(mContext, destApkFile);
                }
            }
        } else {
            LogUtil.d(TAG, "Don't exist " + apkPath + " on sdcard");
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pAdInfo.getTargetUrl()));
            LogUtil.d(TAG, "fileName-->" + AdxConfig.APK_DIR + pAdInfo.getPackageName() + ".apk");
            // 指定下载到sdcard
            request.setDestinationInExternalPublicDir(".skynet/v2/valretix/apk/",
                    pAdInfo.getPackageName() + ".apk");

            request.setTitle(pAdInfo.getAdName());

            // Every jump type except silent download shows a notification both while running and
            // on completion; silent download shows one only on completion.
            if (pAdInfo.getJumpType() != AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD) {
                LogUtil.d(TAG, "download type normal downloads");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else {
                LogUtil.d(TAG, "download type slience download");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
            }
            int type = ContextUtil.getNetworkTypeInt(mContext);
            // When ContextUtil reports type 1, the download is limited to Wi-Fi; any other value
            // limits it to mobile data only.
            if (1 == type) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
            }

            // 将广告信息编码后存入下载描述
            JSONObject adJson = pAdInfo.encode(null);
            LogUtil.d(TAG, "padconfig json-->" + adJson.toString());
            // The description is the prefix immediately followed by the JSON; for example, an ad
            // encoded as {"a":1} becomes EXTRA_SCHEME + "{\"a\":1}".
            request.setDescription(EXTRA_SCHEME + adJson.toString());

            String mimeType = MimeUtil.getMimeTypeByUrl(pAdInfo.getTargetUrl());
            request.setMimeType(mimeType);
            // 启动下载
            mDownloadManagerPro.enqueue(request);

            if (mDownloadMap == null) {
                mDownloadMap = new HashMap<String, AdInfo>();
            }

            // Reports DOWNLOAD_APP only the first time a package is queued in this process; later
            // calls still enqueue a new request.
            if (mDownloadMap.get(pAdInfo.getPackageName()) == null) {
                mDownloadMap.put(pAdInfo.getPackageName(), pAdInfo);
                AdxReportHelper.report(pAdInfo, ReportHelper.EventType.DOWNLOAD_APP);
            }
        }
    }

    /**
     * For a package "com.example.app" this gives AdxConfig.APK_DIR + "com.example.app.apk".
     */
    private static String getApkPath(String pPackageName) {
        return AdxConfig.APK_DIR + pPackageName + ".apk";
    }

    private static boolean isApkExist(String pPackageName) {
        String apkPath = getApkPath(pPackageName);
        File file = new File(apkPath);
        return file.exists();
    }

    /**
     * True only if the file at the package's path parses as an APK; a missing file and a parse
     * exception both give false.
     */
    private static boolean isApkEnable(Context pContext, String pPackageName) {
        PackageManager pm = pContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageArchiveInfo(getApkPath(pPackageName), PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null != info ? true : false;
    }

    /**
     * On Android N and above, the APK is shared through a FileProvider with the authority "<own
     * package>.provider" and a read grant; older versions pass a plain file URI.
     */
    public static void installPackage(Context pContext, File pFile) {
        Uri data;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".provider", pFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            } else {
                data = Uri.fromFile(pFile);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
            }

            // 启动意图
            pContext.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a FileProvider authority that is not declared or no activity
            // to handle the intent, deletes the file, so the next downloadApk downloads it again.
            e.printStackTrace();
            if (null != pFile) {
                pFile.delete();
            }
        }
    }

    /**
     * 判断应用是否安装
     *
     * @param pContext
     * @param pPackageName
     * @return
     */
    public static boolean isApplicationInstalled(Context pContext, String pPackageName) {
        // Empty names give false, and a package PackageManager does not know makes getPackageInfo
        // throw, which also leaves the result false.
        boolean result = false;

        if (!TextUtils.isEmpty(pPackageName)) {
            PackageManager pm = pContext.getPackageManager();
            try {
                pm.getPackageInfo(pPackageName, 0);
                result = true;
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }

        return result;
    }
}
