/*
 * Adds and removes home-screen shortcuts that open a downloaded APK file so the user can install
 * it. createShortcut reads the label and icon from the archive itself and hands ShortcutUtils a
 * view intent for the file. unstallShortcut builds the same kind of intent, for the same file
 * path, so the launcher can match the shortcut, and takes the label and icon from the installed
 * app. Both methods return early when the matching launcher permission is not declared or their
 * input is empty, and the class keeps no state between calls.
 */
package com.talvetro.ad.business.apk;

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

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.utils.ShortcutUtils;
import com.talvetro.ad.common.utils.BitmapUtil;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;

import java.io.File;

public class AdxAdShortcutManager {
    private static final String TAG = "ValretixAds_AdxAdShortcutManager";

    private static final String EXTRA_SHORT_CUT = "extra_short_cut";

    /**
     * Created lazily by getInstance; the class has no fields, so every caller shares one stateless
     * object.
     */
    private static AdxAdShortcutManager sInstance;

    private AdxAdShortcutManager() {

    }

    /**
     * Double-checked locking means that concurrent first calls still create only one instance
     * under the class lock.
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
     * 创建本地快捷方式
     *
     * @param pContext
     */
    public void createShortcut(Context pContext, String pkgPath) {
        LogUtil.v(TAG, "系统桌面创建快捷方式");
        // Each check below returns quietly after logging, so a missing permission, an empty path
        // or a missing file never reaches ShortcutUtils.
        boolean permission = ContextUtil.checkPermission(pContext, ShortcutUtils.PERM_INSTALL_SHORTCUT);
        if (!permission) {
            LogUtil.e(TAG, "com.android.launcher.permission.INSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }

        if (TextUtils.isEmpty(pkgPath)) {
            LogUtil.e(TAG, "pkgPath is null");
            return;
        }
        LogUtil.d(TAG, "pkgPath-->" + pkgPath);
        File file = new File(pkgPath);
        if (!file.exists()) {
            LogUtil.w(TAG, pkgPath + " don't exist!");
            return;
        }

        Bitmap appIcon = null;
        String name = null;
        PackageManager pm = pContext.getPackageManager();
        // Parses the archive without installing it; info is null for a file that is not a readable
        // APK, and then name and appIcon stay null and are still passed to addShortcut.
        PackageInfo info = pm.getPackageArchiveInfo(pkgPath, PackageManager.GET_ACTIVITIES);
        if (null != info) {
            ApplicationInfo appInfo = info.applicationInfo;
            // getPackageArchiveInfo leaves the source paths unset, and without pointing them at
            // the archive the label and icon cannot be loaded from its resources.
            appInfo.sourceDir = pkgPath;
            appInfo.publicSourceDir = pkgPath;
            name = pm.getApplicationLabel(appInfo).toString();
            Drawable icon;
            // A failure while loading or converting the icon is caught, so the shortcut is still
            // created, just without an icon.
            try {
                icon = appInfo.loadIcon(pm);
                if (null != icon) {
                    appIcon = BitmapUtil.drawable2Bitmap(icon);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "load icon faild");
            }
        }
        // 获取该apk文件的mime类型
        String mime = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(pkgPath));
        Uri data = Uri.fromFile(file);
        // NEW_TASK is needed because the shortcut fires from the launcher and pContext may not be
        // an Activity; the mime type can be null for an unknown extension.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, mime);
        LogUtil.d(TAG, "createShortcut uri-->" + data);
        // 添加快捷方式
        ShortcutUtils.addShortcut(pContext, intent, name, false,
                appIcon);
    }

    public static String getFileAllNameByUrl(String url) {
        String fileName = null;
        if (!TextUtils.isEmpty(url)) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        return fileName;
    }


    /**
     * 删除快捷方式
     */
    public void unstallShortcut(Context pContext, String pPackagename) {

        boolean permission = ContextUtil.checkPermission(pContext, ShortcutUtils.PERM_UNINSTALL_SHORTCUT);
        if (!permission) {
            LogUtil.w(TAG, "com.android.launcher.permission.UNINSTALL_SHORTCUT hadn't regited in the manifest!");
            return;
        }

        if (TextUtils.isEmpty(pPackagename)) {
            LogUtil.e(TAG, "unstall packagename is empty");
            return;
        }

        // The label and icon are read from the installed package, so nothing is attempted for a
        // package that is not installed.
        if (!ContextUtil.isApplicationInstalled(pContext, pPackagename)) {
            return;
        }
        LogUtil.v(TAG, "删除快捷方式");

        PackageManager pm = pContext.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(pPackagename, 0);
            String name = (String) pm.getApplicationLabel(info);
            Drawable icon = pm.getApplicationIcon(info);
            Bitmap appIcon = BitmapUtil.drawable2Bitmap(icon);

            LogUtil.d(TAG, "removeShortcut name-->" + name + "  pkgName-->" + pPackagename);
            // Rebuilds the same path that ApkDownloadManager uses for the download, so this intent
            // carries the same file URI and mime type as the one given to createShortcut.
            String path = AdxConfig.APK_DIR + pPackagename + ".apk";
            File file = new File(path);
            Uri data = Uri.fromFile(file);
            String mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            LogUtil.d(TAG, "mime-->" + mime);
            LogUtil.d(TAG, "uri-->" + data);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, mime);
            //删除快方式
            ShortcutUtils.removeShortcut(pContext,
                    name, appIcon, intent);
        } catch (Exception pE) {
            pE.printStackTrace();
        }

    }
}
