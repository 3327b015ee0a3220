/*
 * Adds and removes home-screen shortcuts that open an ad APK with ACTION_VIEW, through
 * ShortcutUtils. createShortcut takes the label and icon from the APK file itself and is called
 * when an install is started. unstallShortcut takes them from the installed app and is called by
 * ApkInstallReceiver once the package is added; it rebuilds the intent for the path that
 * AdxAdDownloadManager.getApkPath also produces. Both methods return early when the matching
 * launcher permission is not granted.
 */
package com.talvetro.ad.adx.video.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talvetro.ad.adx.video.ADXVideoConfig;
import com.talvetro.ad.business.utils.ShortcutUtils;
import com.talvetro.ad.common.utils.BitmapUtil;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;

import java.io.File;

public class AdxAdShortcutManager {
    private static final String TAG = "ValretixAds_AdxAdShortcutManager";
    private static final String EXTRA_SHORT_CUT = "extra_short_cut";
    private static AdxAdShortcutManager sInstance;

    private AdxAdShortcutManager() {
    }

    /**
     * Double-checked lazy singleton. The class keeps no state, so the instance only groups the
     * methods.
     */
    public static AdxAdShortcutManager getInstance() {
        if (sInstance == null) {
            synchronized (AdxAdShortcutManager.class) {
                if (sInstance == null) {
                    sInstance = new AdxAdShortcutManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建桌面快捷方式
     *
     * @param pContext Context
     * @param pPkgPath ApkPath
     */
    public void createShortcut(Context pContext, String pPkgPath) {
        LogUtil.v(TAG, "系统桌面创建快捷方式");
        //检查权限
        boolean permission = ContextUtil.checkPermission(pContext, "com.android.launcher.permission.INSTALL_SHORTCUT");
        if (!permission) {
            LogUtil.e(TAG, "com.android.launcher.permission.INSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }
        if (TextUtils.isEmpty(pPkgPath)) {
            LogUtil.e(TAG, "pkgPath is null");
            return;
        }
        LogUtil.d(TAG, "pkgPath-->" + pPkgPath);
        File file = new File(pPkgPath);
        //快捷方式名字
        String shortcutName = null;
        //快捷方式icon
        Bitmap iconBitmap = null;
        // The shortcut points at this file, so nothing is added when it is absent.
        if (!file.exists()) {
            LogUtil.w(TAG, pPkgPath + " don't exist!");
            return;
        }
        //通过路径下的apk文件 获取应用名称和图标
        PackageManager pm = pContext.getPackageManager();
        // The ApplicationInfo parsed from an archive has no source paths, so sourceDir and
        // publicSourceDir are pointed at the file before the label and icon are loaded; without
        // them the APK's resources cannot be read. If parsing fails, the name and icon stay null
        // and the shortcut is still added with them.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(pPkgPath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            appInfo.sourceDir = pPkgPath;
            appInfo.publicSourceDir = pPkgPath;
            shortcutName = pm.getApplicationLabel(appInfo).toString();
            try {
                Drawable drawable = appInfo.loadIcon(pm);
                if (drawable != null) {
                    iconBitmap = BitmapUtil.drawable2Bitmap(drawable);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "load icon faild");
            }
        }

        //获取apk的mimeType
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(pPkgPath));
        Uri uri = Uri.fromFile(file);
        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
        actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        actionIntent.setDataAndType(uri, mimeType);
        LogUtil.d(TAG, "createShortcut uri-->" + uri);
        ShortcutUtils.addShortcut(pContext, actionIntent, shortcutName, false, iconBitmap);
    }

    /**
     * Returns the text after the last slash: "a/b/c.apk" gives "c.apk". With no slash, lastIndexOf
     * is -1, so the whole string is returned; empty or null input gives null.
     */
    public static String getFileAllNameByUrl(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            name = url.substring(url.lastIndexOf("/") + 1);
        }
        return name;
    }

    /**
     * 删除桌面快捷方式
     *
     * @param pContext     Context
     * @param pPackagename Packagename
     */
    public void unstallShortcut(Context pContext, String pPackagename) {
        //检查权限
        boolean permission = ContextUtil.checkPermission(pContext, "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        if (!permission) {
            LogUtil.w(TAG, "com.android.launcher.permission.UNINSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }
        if (TextUtils.isEmpty(pPackagename)) {
            LogUtil.e(TAG, "unstall packagename is empty");
            return;
        }
        // Removal is attempted only for an installed package, because the label and icon below are
        // read from the installed app.
        boolean installedOrNot = ContextUtil.isApplicationInstalled(pContext, pPackagename);
        if (installedOrNot) {
            LogUtil.v(TAG, "删除快捷方式");
            PackageManager pm = pContext.getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(pPackagename, 0);
                String title = pm.getApplicationLabel(applicationInfo).toString();
                Drawable drawable = pm.getApplicationIcon(applicationInfo);
                Bitmap bitmap = BitmapUtil.drawable2Bitmap(drawable);
                LogUtil.d(TAG, "removeShortcut name-->" + title + "  pkgName-->" + pPackagename);
                // The path and MIME type are rebuilt the same way as the getApkPath value that
                // downloadApk passes to createShortcut. So the intent handed to removeShortcut has
                // the same form as the one that shortcut was created with.
                String pkgPath = ADXVideoConfig.AD_APK_ROOT_PATH + pPackagename + ".apk";
                File file = new File(pkgPath);
                Uri uri = Uri.fromFile(file);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(pkgPath));
                LogUtil.d(TAG, "mime-->" + mime);
                LogUtil.d(TAG, "uri-->" + uri);
                Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                actionIntent.setDataAndType(uri, mime);
                ShortcutUtils.removeShortcut(pContext, title, bitmap, actionIntent);
            } catch (Exception pE) {
                // Exceptions, for example the package vanishing between the installed check and
                // getApplicationInfo, are only printed and no shortcut is removed.
                pE.printStackTrace();
            }
        }
    }
}
