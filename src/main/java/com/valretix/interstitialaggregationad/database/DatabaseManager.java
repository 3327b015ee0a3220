/*
 * Makes sure the ad database folder exists and keeps at most one AdInfoDB per manager, reached
 * through a synchronized lazy singleton. initDatabase prepares the folder, and
 * checkInterstitialDatabase then builds the AdInfoDB and reports whether the database file is on
 * disk.
 */
package com.valretix.interstitialaggregationad.database;

import android.util.Log;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import java.io.File;

/**
 * 数据库管理类
 */
public class DatabaseManager {
    private static final String TAG = "ValretixAds_DatabaseManager";

    private static DatabaseManager sInstance = null;

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
        }
        return sInstance;
    }

    /**
     * 数据库
     */
    private AdInfoDB adInfoDB;


    public synchronized boolean initDatabase() {

        File parentPath = new File(NordeZoConfiguration.AD_PICTURE_DATABASE_ROOT_PATH);
        boolean isSuccess = true;
        // The folder is made only when the path is neither an existing entry nor a directory. If
        // mkdirs returns false or throws, isSuccess stays false.
        if (!parentPath.exists() && !parentPath.isDirectory()) {
            isSuccess = false;
            try {
                isSuccess = parentPath.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isSuccess) {
                Log.e(TAG, "Database parentPath created error!!!");
            }
        }
        return isSuccess;
    }

    public boolean checkInterstitialDatabase() {
        File file = null;
        try {
            // The result depends only on whether this file exists after the construction below, so
            // an exception in that step still reaches the existence check.
            file = new File(NordeZoConfiguration.AD_PICTURE_DATABASE_ROOT_PATH + NordeZoConfiguration.AD_DATABASE_NAME);
            createDatabase(NordeZoConfiguration.AD_PICTURE_DATABASE_ROOT_PATH, NordeZoConfiguration.AD_DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (file != null) {
            if (file.exists()) {
                return true;
            } else {
                Log.e(TAG, "database error");
            }
        }
        return false;
    }

    /**
     * 创建数据库
     *
     * @param path     数据库所处文件夹
     * @param fileName 数据库文件名
     */
    private void createDatabase(String path, String fileName) {
        // Later calls reuse the first AdInfoDB, so any path, name or version passed after the
        // first call has no effect.
        if (adInfoDB == null) {
            adInfoDB = new AdInfoDB(path + fileName, null, NordeZoConfiguration.DATABASE_VERSION);
        }
    }

    public void onDestory() {
        if (sInstance != null) {
            // Only the static reference is dropped, and the next getInstance builds a new manager
            // whose adInfoDB starts null.
            sInstance = null;
        }
    }
}
