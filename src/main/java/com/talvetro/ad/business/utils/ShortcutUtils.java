/*
 * Checks for, adds and removes home-screen shortcuts through the launcher's broadcast and
 * content-provider interface. hasShortcut checks a launcher settings permission first. It then
 * uses getAuthority to find a provider, in any installed package, whose read or write permission
 * matches a launcher READ_SETTINGS pattern, and queries that provider's favorites for a title.
 * addShortcut and removeShortcut each send one broadcast carrying a name, an icon and a target
 * intent, and neither checks a result.
 */
package com.talvetro.ad.business.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class ShortcutUtils {
    private static final String TAG = "ValretixAds_ShortcutUtils";
    public static final String PERM_UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
    public static final String PERM_INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";
    public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String EXTRA_DUPLICATE = "duplicate";


    /**
     * Don't let anyone instantiate this class.
     */
    private ShortcutUtils() throws InstantiationException {
        // Throwing here also blocks construction by reflection, not only through ordinary new.
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * 判断是否存在快捷方式
     */
    public static boolean hasShortcut(Context pContext, String pAppName) {
        // Only the plain com.android.launcher permission is checked here, although getAuthority
        // accepts launcher permission names with a digit after "launcher".
        boolean canReadSettings = ContextUtil.checkPermission(pContext.getApplicationContext(),
                    "com.android.launcher.permission.READ_SETTINGS");
            if (!canReadSettings) {
                LogUtil.w(TAG, "com.android.launcher|2|3.permission.READ_SETTINGS hadn't regited in the manifest!");
                return false;
            } else {
                String auth = getAuthority(pContext);
                if (auth == null) {
                    return false;
                } else {
                    Uri CONTENT_URI = Uri.parse("content://" + auth + "/favorites?notify=true");
                    LogUtil.v(TAG, "快捷方式是否存在: " + CONTENT_URI.toString());
                    // Rows are matched by exact title only, so any shortcut with that title
                    // counts, whatever it opens. The cursor is closed before returning, and an
                    // exception thrown by the query reaches the caller.
                    Cursor c = pContext.getContentResolver().query(CONTENT_URI, new String[]{"title", "iconResource"}, "title=?", new String[]{pAppName}, null);
                    boolean exists = c != null && c.getCount() > 0;
                    if (c != null) {
                        c.close();
                    }
                    return exists;
                }
            }
    }

    /**
     * 获取桌面启动器的 provider authority
     */
    static String getAuthority(Context pContext) {
        LogUtil.v(TAG, "getAuthority");
        // [\\d]? allows one optional digit, so com.android.launcher3.permission.READ_SETTINGS
        // matches as well.
        String permissionPattern = "com.android.launcher[\\d]?.permission.READ_SETTINGS";
        List<PackageInfo> packs = null;
        StringBuffer methodName = new StringBuffer();
        // Builds the name getInstalledPackages, which is looked up on PackageManager with one int
        // parameter and invoked by reflection with flag value 8.
        methodName.append("ge").append("tI").append("nsta").append("lledP").append("ackages");

        try {
            Method method = PackageManager.class.getDeclaredMethod(methodName.toString(), new Class[]{Integer.TYPE});
            method.setAccessible(true);
            PackageManager packageManager = pContext.getPackageManager();
            // Any reflection failure leaves packs null, and the method then returns null.
            packs = (List) method.invoke(packageManager, new Object[]{Integer.valueOf(8)});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        if (packs != null) {
            Iterator<PackageInfo> packIterator = packs.iterator();

            // The do-while skips packages that have no providers; once the iterator runs out, the
            // method returns null from inside the loop.
            while (true) {
                PackageInfo pack;
                do {
                    if (!packIterator.hasNext()) {
                        return null;
                    }

                    pack = packIterator.next();
                } while (pack.providers == null);

                ProviderInfo[] providers = pack.providers;
                int providerCount = providers.length;

                for (int i = 0; i < providerCount; ++i) {
                    ProviderInfo provider = providers[i];
                    // The first provider whose read permission, or failing that write permission,
                    // matches wins, and no later packages are examined.
                    if (provider.readPermission != null && provider.readPermission.matches(permissionPattern)) {

                        return provider.authority;
                    }

                    if (provider.writePermission != null && provider.writePermission.matches(permissionPattern)) {
                        return provider.authority;
                    }
                }
            }
        }

        return null;
    }

    public static void addShortcut(Context context, Intent actionIntent, String
            name, boolean allowRepeat, Bitmap iconBitmap) {
        // The launcher handles this intent on its own and no result comes back; the duplicate
        // flag, name, icon bitmap and target intent all travel as extras.
        Intent addShortcutIntent = new Intent(ACTION_ADD_SHORTCUT);

        addShortcutIntent.putExtra(EXTRA_DUPLICATE, allowRepeat);    //设置是否重复创建
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name); //设置快捷方式的名称

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); //设置关联图标
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent); //设置点击后跳转的页面


        LogUtil.d(TAG, "addShortcutIntent-->" + addShortcutIntent.getExtras());

        context.sendBroadcast(addShortcutIntent); //发送广播让luncher添加快捷方式
    }

    public static void removeShortcut(Context pContext, String pAppName, Bitmap iconBitmap, Intent actionIntent) {
        Intent removeShortcutIntent = new Intent(ACTION_REMOVE_SHORTCUT);

        // The remove broadcast carries the same extras as the add, with duplicate fixed at false.
        removeShortcutIntent.putExtra(EXTRA_DUPLICATE, false);    //设置是否重复创建
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pAppName); //设置快捷方式的名称

        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap); //设置关联图标
        removeShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent); //设置点击后跳转的页面

        LogUtil.d(TAG, "removeShortcut-->" + removeShortcutIntent.getExtras());

        pContext.sendBroadcast(removeShortcutIntent);
    }
}
