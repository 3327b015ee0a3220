/*
 * Shows download-progress and download-complete notifications for advertised app packages through
 * one shared instance, which needs init before makeNotification is called. Each notification takes
 * the product name as its title and a large icon decoded from a stored picture, cached per
 * product. Its ID comes from the ad ID, so later updates for one ad replace the earlier
 * notification. On completion, generateContinueIntent adds a tap action that opens the downloaded
 * package file.
 */
package com.valretix.interstitialaggregationad.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.apk.download.DownloadUtils;
import com.valretix.interstitialaggregationad.bean.NotificationBean;
import com.valretix.interstitialaggregationad.utility.AdUtil;

import java.io.File;
import java.util.HashMap;

public class NotificationControl {


    private static final String TAG = "ValretixAds_NotificationControl";
    private static NotificationControl sInstance;
    private Context mContext;

    private NotificationManager notificationManager;
    /**
     * Decoded icons keyed by productId; entries are never removed, so each product's icon file is
     * decoded at most once while decoding succeeds.
     */
    private HashMap<String, Bitmap> iconBitmaps = new HashMap<>();


    private NotificationControl() {
    }

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls can't each
     * create one.
     */
    public synchronized static NotificationControl getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationControl();
        }
        return sInstance;
    }

    /**
     * Stores the context used for builders and intents and fetches the NotificationManager; both
     * stay null until this runs.
     */
    @SuppressLint("ServiceCast")
    public void init(Context context) {
        mContext = context;
        try {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 生成notication   并显示出来
     *
     * @param notificationMessage
     */

    public void makeNotification(NotificationBean notificationMessage, String type, int downloadProgress) {
        // A missing bean or empty iconUrl posts nothing, even though a missing icon file below is
        // tolerated.
        if (notificationMessage == null || TextUtils.isEmpty(notificationMessage.iconUrl)) {
            return;
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(notificationMessage.productName);

        Bitmap bitmap;
        // The path is the picture root plus the file name derived from iconUrl; if decoding
        // returns null nothing is cached, so the next call tries again.
        if (iconBitmaps.get(notificationMessage.productId) == null) {
            bitmap = BitmapFactory.decodeFile(NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH + AdUtil.getFileAllNameByUrl(notificationMessage.iconUrl));
            if (bitmap != null) {
                nb.setLargeIcon(bitmap);
                iconBitmaps.put(notificationMessage.productId, bitmap);
            }
        } else {
            bitmap = iconBitmaps.get(notificationMessage.productId);
            nb.setLargeIcon(bitmap);
        }
        // A non-numeric adId leaves the ID at 0, so all such ads share one slot; adId "57" gives
        // ID 57, and each progress update for it replaces the last.
        int id = 0;
        try {
            id = Integer.valueOf(notificationMessage.adId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // "0" means the download is still in progress
        if (type.equals("0")) {
            nb.setContentText("正在下载中： " + DownloadUtils.getADProress(downloadProgress) + "%");
        } else {
            nb.setContentText("下载完成");
            nb.setAutoCancel(true);
            PendingIntent pendingIntent = generateContinueIntent(notificationMessage);
            if (pendingIntent != null) {
                nb.setContentIntent(pendingIntent);
            }
        }
        Notification notification = nb.build();
        notificationManager.notify(id, notification);
    }


    public void removeNotification() {
    }

    /**
     * 生成点击notifyItem 之后的pendingIntent
     *
     * @param notificationBean
     * @return pendingIntent
     */
    private PendingIntent generateContinueIntent(NotificationBean notificationBean) {
        PendingIntent pi = null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N the package is exposed through the FileProvider whose authority is the
        // package name plus ".provider", with read permission granted; earlier releases use a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() + ".provider", new File(notificationBean.packagePath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Uri fileUri = Uri.fromFile(new File(notificationBean.packagePath));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        }

        try {
            // FLAG_ONE_SHOT lets the intent fire once; if this throws, pi stays null and the
            // notification is posted without a tap action.
            pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

}
