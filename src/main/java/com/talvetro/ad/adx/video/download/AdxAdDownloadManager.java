/*
 * Queues ad APK downloads through the system DownloadManager, or installs a copy already on
 * external storage, and keeps per-package ad data for the broadcast receivers. downloadApk is the
 * entry point: it records the AdInfo by package name, then reuses or removes the stored file at
 * getApkPath, and otherwise enqueues a request. The request's description carries the ad as JSON
 * after EXTRA_SCHEME, which CompleteReceiver strips and decodes when the download ends.
 * ApkInstallReceiver, registered in the constructor, later looks the package up through
 * getAdInfoByPackagename on the same singleton. The static helpers check, parse and install the
 * file at the shared path.
 */
package com.talvetro.ad.adx.video.download;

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

import com.talvetro.ad.adx.video.ADXVideoConfig;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.download.DownloadManagerPro;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.MimeUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:系统的DownloadManager工具类
 */

public class AdxAdDownloadManager {
    private static final String TAG = "ValretixAds_AdxAdDownloadManager";
    /**
     * Prefix put before the ad JSON in the download description. It is public because
     * CompleteReceiver removes it with replace before parsing, so what remains must be exactly the
     * JSON written by downloadApk.
     */
    public static final String EXTRA_SCHEME = "[                                                                                                                                        ]";
    private DownloadManagerPro mDownloadManagerPro;
    private ApkInstallReceiver mApkInstallReceiver;
    private Context mContext;
    private static AdxAdDownloadManager sInstance;
    /**
     * Maps a package name to the last AdInfo passed to downloadApk for it, and is read by
     * ApkInstallReceiver when an install broadcast arrives. It lives only in memory, so an install
     * seen after the process restarts finds no entry.
     */
    private Map<String, AdInfo> mPackageMap;
    /**
     * Holds the package names whose download this instance has enqueued. Entries are not removed,
     * so report 41 is sent at most once per package while the instance lives, even if downloadApk
     * is called again.
     */
    private Map<String, AdInfo> mDownloadMap;

    /**
     * Keeps the application context so the singleton does not hold an Activity, and registers the
     * install receiver on it at once.
     */
    private AdxAdDownloadManager(Context pContext) {
        mContext = pContext.getApplicationContext();
        mDownloadManagerPro = new DownloadManagerPro(pContext);
        mPackageMap = new HashMap<>();
        mDownloadMap = new HashMap<>();
        registerApkInstallReceiver(mContext);
    }

    /**
     * Double-checked lazy singleton. Only the context from the first call is used; the arguments
     * of later calls are ignored.
     */
    public static AdxAdDownloadManager getInstance(Context pContext) {
        if (sInstance == null) {
            synchronized (AdxAdDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new AdxAdDownloadManager(pContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null for any package that has not gone through downloadApk in this process.
     */
    public AdInfo getAdInfoByPackagename(String pPackagename) {
        return mPackageMap.get(pPackagename);
    }

    /**
     * 利于监听下载状态,初始化之后必须注册
     */
    public void registerContentObserver() {
        if (mDownloadManagerPro != null) {
            mDownloadManagerPro.registerContentObserver();
        }
    }

    /**
     * 取消注册 防止软件泄露
     */
    public void unregisterContentObserver() {
        if (mDownloadManagerPro != null) {
            mDownloadManagerPro.unregisterContentObserver();
        }
    }


    /**
     * The "package" data scheme is required because these broadcasts carry a package: URI, and a
     * filter with no data scheme would not match them. The null check means repeated calls
     * register only once.
     */
    public void registerApkInstallReceiver(Context pContext) {
        if (mApkInstallReceiver == null) {
            mApkInstallReceiver = new ApkInstallReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_INSTALL");
            filter.addDataScheme("package");
            mContext.registerReceiver(mApkInstallReceiver, filter);
        }
    }

    /**
     * 取消注册 防止软件泄露
     */
    public void unregisterApkInstallReceiver(Context pContext) {
        // Unregisters through the stored application context, the one used to register. It clears
        // the field so that registerApkInstallReceiver can register again.
        if (mApkInstallReceiver != null) {
            mContext.unregisterReceiver(mApkInstallReceiver);
            mApkInstallReceiver = null;
        }
    }

    /**
     * 下载apk
     *
     * @param pAdInfo AdInfo
     */
    @SuppressLint("LongLogTag")
    public void downloadApk(final AdInfo pAdInfo) {
        // A null AdInfo is ignored silently. The two checks below reject an ad with no download
        // URL or no package name, because both the request and the file path depend on them.
        if (pAdInfo != null) {
            if (TextUtils.isEmpty(pAdInfo.getTargetUrl())) {
                LogUtil.e(TAG, "pAdInfo targetUrl must be no null");
                return;
            }
            if (TextUtils.isEmpty(pAdInfo.getPackageName())) {
                LogUtil.e(TAG, "pAdInfo packageName must be no null");
                return;
            }
            // Recorded before any file check, so an install broadcast can be matched whether the
            // APK is reused or downloaded.
            mPackageMap.put(pAdInfo.getPackageName(), pAdInfo);
            File rootDirectory = new File(ADXVideoConfig.AD_APK_ROOT_PATH);
            // Creates the whole directory chain when it is missing; a plain file at that path is
            // not a directory and also triggers the attempt.
            if (!rootDirectory.exists() || !rootDirectory.isDirectory()) {
                rootDirectory.mkdirs();
            }
            //下载前先检测sdcard是否存在这个文件
            String apkPath = getApkPath(pAdInfo.getPackageName());
            LogUtil.d(TAG, "apkPath-->" + apkPath);
            boolean exists = new File(apkPath).exists();
            LogUtil.d(TAG, "exists-->" + exists);
            // a partial or corrupt file (an interrupted download) can never install: drop it, so it is downloaded again
            if (exists && !isApkEnable(mContext, pAdInfo.getPackageName())) {
                new File(apkPath).delete();
            }
            //这个文件存在
            if (isApkExist(pAdInfo.getPackageName())) {
                LogUtil.d(TAG, "exist " + apkPath + " on sdcard");
                //判断这个安装获取是否可以安装
                if (isApkEnable(mContext, pAdInfo.getPackageName())) {
                    LogUtil.d(TAG, apkPath + " is enable");
                    //判断该应用是不是已经被安装过了
                    boolean installedOrNot = isApplicationInstalled(mContext, pAdInfo.getPackageName());
                    if (!installedOrNot) {
                        LogUtil.d(TAG, apkPath + " is installed");
                        AdxReportHelper.report(pAdInfo, "42");
                        AdxReportHelper.report(pAdInfo, "43");
                        //创建桌面快捷方式
                        AdxAdShortcutManager.getInstance().createShortcut(mContext, apkPath);
                        //直接安装
                        installPackage(mContext, new File(apkPath));
                    }
                }
            } else {
                //安装包不存在 下载
                LogUtil.d(TAG, "Don't exist " + apkPath + " on sdcard");
                // Reached when no file is stored for the package. For example, package
                // com.example.game is saved as com.example.game.apk in the public directory set
                // below.
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pAdInfo.getTargetUrl()));    //设置下载地址
                String fileName = ADXVideoConfig.AD_APK_ROOT_PATH + pAdInfo.getPackageName() + ".apk";
                LogUtil.d(TAG, "fileName-->" + fileName);
                // 设置下载文件保存的路径和文件名
                request.setDestinationInExternalPublicDir(".skynet/v2/adxad/apk/", pAdInfo.getPackageName() + ".apk");
                request.setTitle(pAdInfo.getAdName());
                // Any jump type other than silent download shows the notification during and after
                // the download; silent download shows one only once the download completes.
                if (pAdInfo.getJumpType() != AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD) {
                    LogUtil.d(TAG, "download type normal downloads");
                    //显示下载界面
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } else {
                    LogUtil.d(TAG, "download type slience download");
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                }
                // 根据当前网络类型设置允许下载的网络
                if (1 == ContextUtil.getNetworkTypeInt(mContext)) {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                } else {
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE);
                }
                // The whole ad is serialised into the description because CompleteReceiver
                // rebuilds its AdInfo only from this text, not from the maps.
                JSONObject adconfigJsonObj = pAdInfo.encode(null);
                LogUtil.d(TAG, "padconfig json-->" + adconfigJsonObj.toString());
                request.setDescription(EXTRA_SCHEME + adconfigJsonObj.toString());
                String mimeType = MimeUtil.getMimeTypeByUrl(pAdInfo.getTargetUrl());
                request.setMimeType(mimeType);
                mDownloadManagerPro.enqueue(request);
                if (mDownloadMap == null) {
                    mDownloadMap = new HashMap<>();
                }
                // Report 41 is sent only for the first enqueue of a package, but every call that
                // reaches this branch still enqueues a new request.
                if (mDownloadMap.get(pAdInfo.getPackageName()) == null) {
                    mDownloadMap.put(pAdInfo.getPackageName(), pAdInfo);
                    AdxReportHelper.report(pAdInfo, "41");
                }
            }
        }
    }

    /**
     * 获取apk保存的路径
     *
     * @param pPackageName 包名
     * @return apk路径
     */
    public static String getApkPath(String pPackageName) {
        // Example: package com.example.game gives AD_APK_ROOT_PATH followed by
        // com.example.game.apk. The root is concatenated directly, so it must end with a
        // separator.
        return ADXVideoConfig.AD_APK_ROOT_PATH + pPackageName + ".apk";
    }

    /**
     * 判断指定包名的apk是否存在
     *
     * @param pPackageName 包名
     * @return true 存在
     */
    public static boolean isApkExist(String pPackageName) {
        return new File(getApkPath(pPackageName)).exists();
    }

    /**
     * 判断指定包名的apk是否可用
     *
     * @param pContext     Context
     * @param pPackageName 包名
     * @return true 可用
     */
    public static boolean isApkEnable(Context pContext, String pPackageName) {
        PackageManager pm = pContext.getPackageManager();
        PackageInfo info = null;
        try {
            // getPackageArchiveInfo returns null when the file is missing or cannot be parsed as
            // an APK, and exceptions also end in false. So a truncated download reads as not
            // usable.
            info = pm.getPackageArchiveInfo(getApkPath(pPackageName), PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info == null ? false : true;
    }

    /**
     * 打开系统安装界面安装apk
     *
     * @param pContext Context
     * @param pFile    安装包文件
     */
    public static void installPackage(Context pContext, File pFile) {
        try {
            Uri uri;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(pContext, pContext.getPackageName() + ".provider", pFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            } else {
                uri = Uri.fromFile(pFile);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            pContext.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no provider path covering the file or no activity to handle the
            // intent, deletes the file. The next downloadApk call then downloads it again instead
            // of reusing it.
            e.printStackTrace();
            if (pFile != null) {
                pFile.delete();
            }
        }
    }

    /**
     * 判断指定包名的程序是否已安装
     *
     * @param context
     * @param packageName
     * @return true 安装
     */
    public static boolean isApplicationInstalled(Context context, String packageName) {
        boolean isInstalled = false;

        // getPackageInfo throws NameNotFoundException for a package that is not installed, and the
        // catch turns that into false. An empty name gives false without a lookup.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                packageManager.getPackageInfo(packageName, 0);
                isInstalled = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isInstalled;
    }

}
