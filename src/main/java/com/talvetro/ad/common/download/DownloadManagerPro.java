/*
 * Wraps the system DownloadManager so callers can enqueue requests, run queries and read one
 * column of one download by its id. The constructor keeps the application context and builds a
 * single content observer. registerContentObserver and unregisterContentObserver attach and detach
 * that same observer on the downloads URI, so they should be called in pairs. Each per-id getter
 * goes through getString or getInt, which open a fresh cursor filtered to that id and close it
 * before returning.
 */
package com.talvetro.ad.common.download;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * 直接使用Download Manager，封装了一些方法 <br>
 */
public class DownloadManagerPro {

    private static final String TAG = "ValretixAds_DownloadManagerPro";

    /**
     * The observer is registered on this URI with notifyForDescendants true, so changes to
     * individual download rows below it also reach the observer.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

    /**
     * Download Manager
     */
    private DownloadManager mDownloadManager;

    /**
     * 监听Download的数据库的内容变化
     */
    private DownloadChangeObserver mDownloadChangeObserver;

    private Context mContext;

    public DownloadManagerPro(Context pContext) {

        // Keeping the application context means a long-lived instance does not hold on to the
        // Activity or Service passed in.
        mContext = pContext.getApplicationContext();
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // A no-argument Handler binds to the current thread's Looper, so construction fails on a
        // thread without one, and the observer's callbacks are delivered on that thread.
        mDownloadChangeObserver = new DownloadChangeObserver(new Handler());
    }

    /**
     * 根据下载ID获取下载的状态
     *
     * @param pDownloadId 下载Id
     * @return 状态
     */
    public int getStatusById(long pDownloadId) {
        // Returns -1 when no row matches the id, which differs from every DownloadManager.STATUS_*
        // value.
        return getInt(pDownloadId, DownloadManager.COLUMN_STATUS);
    }

    /**
     * 根据下载ID获取下载的描述信息
     *
     * @param pDownloadId 下载Id
     * @return 描述
     */
    public String getDescById(long pDownloadId) {
        return getString(pDownloadId, DownloadManager.COLUMN_DESCRIPTION);
    }

    /**
     * 根据下载ID获取下载的本地标示
     *
     * @param pDownloadId id
     * @return 状态
     */
    public String getLocalUri(long pDownloadId) {
        // Null when no download has this id.
        return getString(pDownloadId, DownloadManager.COLUMN_LOCAL_URI);
    }

    /**
     * 此方法表示把下载请求放到下载队列里,等待下载.Enqueue an new download.
     * 并返回下载ID,根据这个ID可以进行其他操作.
     *
     * @param pRequest Download Request
     * @return A ID for the download.Can use this ID with
     * {@link DownloadManager#query(android.app.DownloadManager.Query)} to get download status information.
     */
    public long enqueue(Request pRequest) {
        return mDownloadManager.enqueue(pRequest);
    }

    /**
     * 查询Download Manager的信息
     *
     * @param pQuery 查询参数
     * @return 查询结果
     */
    public Cursor query(Query pQuery) {
        return mDownloadManager.query(pQuery);
    }

    /**
     * Reads the named column from the first row of a query filtered to one id, and returns null if
     * the cursor is null or empty. The finally block closes the cursor even if getColumnIndex or
     * getString throws.
     */
    private String getString(long pDownloadId, String pColumnName) {
        Query query = new Query().setFilterById(pDownloadId);
        Cursor cursor = null;
        String result = null;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex(pColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 根据下载ID和需要返回的列名，返回查询结果
     *
     * @param pDownloadId  id
     * @param pColumnName  列名
     * @return 查询结果
     */
    private int getInt(long pDownloadId, String pColumnName) {
        Query query = new Query().setFilterById(pDownloadId);
        Cursor cursor = null;
        // -1 is the fallback returned when the query yields no row.
        int result = -1;
        try {
            cursor = mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(pColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 注册ContentObserver
     */
    public void registerContentObserver() {
        // The resolver keeps the observer until unregisterContentObserver is called.
        mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, mDownloadChangeObserver);
    }

    /**
     * 取消注册ContentObserver.
     */
    public void unregisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mDownloadChangeObserver);
    }

}
