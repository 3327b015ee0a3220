/*
 * Fetches an ad's icon and image on the image thread pool, runs one task per URL, and sends each
 * task's result to the main thread through a Handler. download queues the bean in the static list
 * and stores its listener under block ID plus platform name. It then either reports success at
 * once, when both files are on disk, or starts the downloads that are missing. Task callbacks post
 * messages, and the handler finds every queued bean with the finished URL, notifies it, points its
 * URLs at local files on success and removes it from the queue. getInstance must run before any
 * download, because it builds the Handler.
 */
package com.valretix.interstitialaggregationad.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.common.utils.ThreadPoolExecutorManager;
import com.talvetro.ad.common.utils.Utils;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.NativeDownloadTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads the icon and image of each ad bean into AD_NATIVE_PICTURE_ROOT_PATH_REAL, naming each
 * file by the md5 of its URL. A bean's listener is told once both files exist, or once one of
 * them fails. mList and mListenerHashMap are static and outlive any single instance.
 */
public class NativeDownloadManager {
    private static final String TAG = "ValretixAds_NativeDownloadManager";

    /**
     * Built by init on the main looper and read by the task callbacks each time they send, so
     * every result is handled on the main thread whichever pool thread finished.
     */
    private static Handler mHandler;
    /**
     * These codes pick the handler branch. A finished code notifies only when both files exist,
     * and a failed code notifies only while at least one file is missing.
     */
    private final static int DOWNLOAD_ICON_FINISHED = 1;
    private final static int DOWNLOAD_IMAGE_FINISHED = 2;
    private final static int DOWNLOAD_ICON_FAILED = 3;
    private final static int DOWNLOAD_IMAGE_FAILED = 4;

    /**
     * Set only while null, so the first download call's context is kept for this instance and
     * passed to every task it starts.
     */
    private Context mContext;
    // 下载的监听列表<广告位ID+平台名, 监听>
    private static HashMap<String, InterstitalDownloadListener> mListenerHashMap = new HashMap<String, InterstitalDownloadListener>();

    // 广告bean列表
    private static List<NativeAdBean> mList = Collections.synchronizedList(new ArrayList<NativeAdBean>());
    // 当前正在下载的ICON<iconUrl, NativeDownloadTask>
    private Map<String, NativeDownloadTask> mIconHashMap = Collections.synchronizedMap(new HashMap<String, NativeDownloadTask>());

    // 当前正在下载的Image<imageUrl, NativeDownloadTask>
    private Map<String, NativeDownloadTask> mImageHashMap = Collections.synchronizedMap(new HashMap<String, NativeDownloadTask>());

    /**
     * Holds the per-URL task maps and mContext. mList, mListenerHashMap and mHandler are static
     * and live outside it.
     */
    private static NativeDownloadManager sInstance = null;

    private NativeDownloadManager() {

    }

    public static synchronized NativeDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeDownloadManager();
            // init runs only when a new instance is made, so after onDestory the next getInstance
            // replaces mHandler while the queued beans and listeners stay.
            init();
        }
        return sInstance;
    }

    /**
     * 初始化Handler. 用于在主线程中回调下载结果
     */
    private static void init() {
        mHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Beans are matched by their still-remote icon URL. A bean whose image is
                    // still downloading fails localFileIsReady here and stays queued until the
                    // image message arrives.
                    case DOWNLOAD_ICON_FINISHED: {
                        Bundle bundle = msg.getData();
                        String iconUrl = bundle.getString("iconUrl");
                        String iconName = bundle.getString("iconName");
                        String imageName = bundle.getString("imageName");
                        // getBeanByIconUrl returns a separate list, so removing from mList inside
                        // the loop does not shift these indexes. Example: two queued beans share
                        // icon URL u but have block IDs b1 and b2. Both come back, and each is
                        // told through its own listener.
                        List<NativeAdBean> list = getBeanByIconUrl(iconUrl, mList);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                NativeAdBean tempBean = list.get(i);
                                // 在所有需要的本地文件准备好后，才回调监听
                                if (localFileIsReady(iconName, imageName)) {
                                    // The key joins block ID and platform name, for example "b1"
                                    // and "p" give "b1p". Two beans with the same pair therefore
                                    // share one listener entry, the one from the latest download
                                    // call.
                                    InterstitalDownloadListener tempListener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
                                    if (tempListener != null) {
                                        // Once the URLs point at local files, the bean no longer
                                        // matches the remote URL in later lookups.
                                        tempBean.iconUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName;
                                        tempBean.imageUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName;
                                        tempListener.onDownloadSucceeded(tempBean);
                                    }
                                    // The bean leaves the queue whether or not a listener was
                                    // found for it.
                                    if (mList.contains(tempBean)) {
                                        mList.remove(tempBean);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Mirrors the icon branch but matches by image URL, so whichever of the two
                    // downloads finishes last triggers the success callback.
                    case DOWNLOAD_IMAGE_FINISHED: {
                        Bundle bundle = msg.getData();
                        String imageUrl = bundle.getString("imageUrl");
                        String iconName = bundle.getString("iconName");
                        String imageName = bundle.getString("imageName");
                        List<NativeAdBean> list = getBeanByImageUrl(imageUrl, mList);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                NativeAdBean tempBean = list.get(i);
                                // 在所有需要的本地文件准备好后，才回调监听
                                if (localFileIsReady(iconName, imageName)) {
                                    InterstitalDownloadListener tempListener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
                                    if (tempListener != null) {
                                        tempBean.iconUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName;
                                        tempBean.imageUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName;
                                        tempListener.onDownloadSucceeded(tempBean);
                                    }
                                    if (mList.contains(tempBean)) {
                                        mList.remove(tempBean);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Failure is reported only while one of the two files is missing. If both
                    // files are already on disk from another download, no callback runs and the
                    // bean stays queued.
                    case DOWNLOAD_ICON_FAILED: {
                        Bundle bundle = msg.getData();
                        String iconUrl = bundle.getString("iconUrl");
                        String iconName = bundle.getString("iconName");
                        String imageName = bundle.getString("imageName");
                        List<NativeAdBean> list = getBeanByIconUrl(iconUrl, mList);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                NativeAdBean tempBean = list.get(i);
                                // A failed file leaves the bean unready, so its listener hears
                                // of the failure at once.
                                if (!localFileIsReady(iconName, imageName)) {
                                    InterstitalDownloadListener tempListener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
                                    if (tempListener != null) {
                                        tempListener.onDownloadFailed(tempBean);
                                    }
                                    if (mList.contains(tempBean)) {
                                        mList.remove(tempBean);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // Same rule as the icon failure branch, matched on the image URL.
                    case DOWNLOAD_IMAGE_FAILED: {
                        Bundle bundle = msg.getData();
                        String imageUrl = bundle.getString("imageUrl");
                        String iconName = bundle.getString("iconName");
                        String imageName = bundle.getString("imageName");
                        List<NativeAdBean> list = getBeanByImageUrl(imageUrl, mList);
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                NativeAdBean tempBean = list.get(i);
                                // A failed file leaves the bean unready, so its listener hears
                                // of the failure at once.
                                if (!localFileIsReady(iconName, imageName)) {
                                    InterstitalDownloadListener tempListener = mListenerHashMap.get(tempBean.ourBlockId + tempBean.platformName);
                                    if (tempListener != null) {
                                        tempListener.onDownloadFailed(tempBean);
                                    }
                                    if (mList.contains(tempBean)) {
                                        mList.remove(tempBean);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Preconditions: a non-null bean with a block ID and both URLs. A null bean does nothing. For
     * a valid bean, the listener is called either synchronously here or later on the main thread.
     */
    public void download(Context context, final String ourBlockId, final NativeAdBean nativeAdBean, final InterstitalDownloadListener downloadListener) {
        if (mContext == null) {
            mContext = context;
        }
        if (nativeAdBean != null) {
            // When a listener is given, a bean lacking a block ID or either URL is reported failed
            // before it is queued or stored in the listener map.
            if (TextUtils.isEmpty(nativeAdBean.ourBlockId) && downloadListener != null) {
                downloadListener.onDownloadFailed(nativeAdBean);
                return;
            }
            if ((TextUtils.isEmpty(nativeAdBean.iconUrl) || TextUtils.isEmpty(nativeAdBean.imageUrl))
                    && downloadListener != null) {
                downloadListener.onDownloadFailed(nativeAdBean);
                return;
            }

            // 如果已经有bean，则将其删除，更新bean（url不会更新）
            if (mList.contains(nativeAdBean)) {
                mList.remove(nativeAdBean);
            }
            mList.add(nativeAdBean);

            // The latest listener for the bean's block ID plus platform name is kept, under the
            // same key the lookups use.
            mListenerHashMap.put(nativeAdBean.ourBlockId + nativeAdBean.platformName, downloadListener);

            String iconUrl = nativeAdBean.iconUrl;
            String imageUrl = nativeAdBean.imageUrl;
            Log.v(TAG, "iconUrl: " + iconUrl);
            Log.v(TAG, "imageUrl: " + imageUrl);

            // Names come from the remote URLs, so every bean with the same URL maps to the same
            // local file and can share one download.
            String iconName = Utils.md5(iconUrl);
            String imageName = Utils.md5(imageUrl);

            String iconPath = null;
            try {
                // Tasks receive the path with a .tmp suffix, while readiness checks look for the
                // name without it. A file counts as ready only once it exists under the plain
                // name.
                iconPath = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName + ".tmp";
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "get icon path failed");
            }
            String imagePath = null;
            try {
                imagePath = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName + ".tmp";
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "get image path failed");
            }

            // Fast path with both files on disk: the bean is dequeued, any task entries for its
            // URLs are dropped, and the listener is called on the caller's thread rather than
            // through the Handler.
            if (localFileIsReady(iconName, imageName)) {
                Log.v(TAG, "icon and image have been exist");
                if (mList.contains(nativeAdBean)) {
                    mList.remove(nativeAdBean);
                }
                if (mIconHashMap.containsKey(nativeAdBean.iconUrl)) {
                    mIconHashMap.remove(nativeAdBean.iconUrl);
                }
                if (mImageHashMap.containsKey(nativeAdBean.imageUrl)) {
                    mImageHashMap.remove(nativeAdBean.imageUrl);
                }
                InterstitalDownloadListener tempListener = mListenerHashMap.get(nativeAdBean.ourBlockId + nativeAdBean.platformName);
                if (tempListener != null) {
                    nativeAdBean.iconUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName;
                    nativeAdBean.imageUrl = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName;
                    tempListener.onDownloadSucceeded(nativeAdBean);
                }
            } else {
                // 下载icon
                File iconFile = null;
                try {
                    iconFile = new File(NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + iconName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A task already recorded for this URL is reused. A second bean with the same icon
                // URL starts nothing new and is notified by the first task's message, because the
                // handler looks up every queued bean with that URL.
                NativeDownloadTask iconTask = mIconHashMap.get(nativeAdBean.iconUrl);
                // If only the icon exists, no icon task runs, and the bean is completed by the
                // image task's message.
                if (iconFile != null && iconFile.exists()) {
                    Log.v(TAG, "icon has been exist");
                } else {
                    if (iconTask == null) {
                        iconTask = new NativeDownloadTask(mContext, iconUrl, iconPath, nativeAdBean, iconName, imageName, new NativeDownloadTaskListener() {

                            @Override
                            public void onDownLoadSucceed(NativeAdBean nativeBean, String iconName, String imageName) {

                                // The entry is removed on the pool thread before the message is
                                // posted. A download call that comes after this, while the file is
                                // still absent, starts a fresh task.
                                if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
                                    Log.v(TAG, "remove icon download task");
                                    mIconHashMap.remove(nativeBean.iconUrl);
                                }

                                // The bundle carries the remote URL used for matching, plus both
                                // file names so the handler can check the pair.
                                Message msg = new Message();
                                msg.what = DOWNLOAD_ICON_FINISHED;
                                Bundle bundle = new Bundle();
                                bundle.putString("iconUrl", nativeBean.iconUrl);
                                bundle.putString("iconName", iconName);
                                bundle.putString("imageName", imageName);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownLoadFailure(NativeAdBean nativeBean, String iconName, String imageName) {

                                // Removing the entry lets a later download call try this URL
                                // again.
                                if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
                                    Log.v(TAG, "remove icon download task because failed: " + iconName);
                                    mIconHashMap.remove(nativeBean.iconUrl);
                                }

                                Message msg = new Message();
                                msg.what = DOWNLOAD_ICON_FAILED;
                                Bundle bundle = new Bundle();
                                bundle.putString("iconUrl", nativeBean.iconUrl);
                                bundle.putString("iconName", iconName);
                                bundle.putString("imageName", imageName);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        });

                        // 给iconTask设置超时时间
                        HttpParams httpParams = new BasicHttpParams();
                        // Both limits are 10000 ms: ten seconds to connect and ten seconds of
                        // silence on the socket.
                        int timeoutConnection = 10000;// 10秒
                        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                        int timeoutSocket = 10000;// 10秒
                        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                        iconTask.httpClient = new DefaultHttpClient(httpParams);

                        // Recorded before execute, so a call for the same URL that arrives while
                        // the task runs finds it and does not start a second one.
                        mIconHashMap.put(nativeAdBean.iconUrl, iconTask);
                        ThreadPoolExecutorManager.getInstance().getImageExecutor().execute(iconTask);
                    } else {
                        Log.v(TAG, "iconTask have been exist");
                    }
                }
                // 下载image
                File imageFile = null;
                try {
                    imageFile = new File(NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL + imageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The image goes through the same steps as the icon, keyed on the image URL in
                // mImageHashMap, with its own client and timeouts.
                NativeDownloadTask imageTask = mImageHashMap.get(nativeAdBean.imageUrl);

                if (imageFile != null && imageFile.exists()) {
                    Log.v(TAG, "image has been exist");
                } else {
                    if (imageTask == null) {
                        imageTask = new NativeDownloadTask(mContext, imageUrl, imagePath, nativeAdBean, iconName, imageName, new NativeDownloadTaskListener() {
                            @Override
                            public void onDownLoadSucceed(NativeAdBean nativeBean, String iconName, String imageName) {

                                // Same removal as the icon task, so a later call for this image
                                // URL can start anew.
                                if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
                                    Log.v(TAG, "remove image download task");
                                    mImageHashMap.remove(nativeBean.imageUrl);
                                }

                                Message msg = new Message();
                                msg.what = DOWNLOAD_IMAGE_FINISHED;
                                Bundle bundle = new Bundle();
                                bundle.putString("imageUrl", nativeBean.imageUrl);
                                bundle.putString("iconName", iconName);
                                bundle.putString("imageName", imageName);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onDownLoadFailure(NativeAdBean nativeBean, String iconName, String imageName) {

                                // Removing the entry lets a later download call try this image URL
                                // again.
                                if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
                                    Log.v(TAG, "remove image download task because failed: " + imageName);
                                    mImageHashMap.remove(nativeBean.imageUrl);
                                }

                                Message msg = new Message();
                                msg.what = DOWNLOAD_IMAGE_FAILED;
                                Bundle bundle = new Bundle();
                                bundle.putString("imageUrl", nativeBean.imageUrl);
                                bundle.putString("iconName", iconName);
                                bundle.putString("imageName", imageName);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }

                        });

                        // 给imageTask设置超时时间
                        HttpParams httpParams = new BasicHttpParams();
                        int timeoutConnection = 10000;// 10秒
                        HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
                        int timeoutSocket = 10000;// 10秒
                        HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
                        imageTask.httpClient = new DefaultHttpClient(httpParams);

                        // Recorded before submission for the same reason as the icon task.
                        mImageHashMap.put(nativeAdBean.imageUrl, imageTask);
                        ThreadPoolExecutorManager.getInstance().getImageExecutor().execute(imageTask);
                    } else {
                        Log.v(TAG, "imageTask have been exist");
                    }
                }
            }
        }
    }

    /**
     * 验证本地文件是否已经全部存在
     */
    private static boolean localFileIsReady(final String iconName, String imageName) {
        // Both files must exist under AD_NATIVE_PICTURE_ROOT_PATH_REAL. An exception thrown by
        // exists counts as not ready.
        String folderPath = NordeZoConfiguration.AD_NATIVE_PICTURE_ROOT_PATH_REAL;
        File iconFile = new File(folderPath + iconName);
        File imageFile = new File(folderPath + imageName);

        try {
            if (iconFile.exists() && imageFile.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null, not an empty list, for an empty URL, an empty queue or no match, and callers
     * test only for null. Matching is exact string equality with each bean's current iconUrl, so
     * beans already pointed at local paths are skipped.
     */
    private static List<NativeAdBean> getBeanByIconUrl(final String iconUrl, List<NativeAdBean> listBean) {
        List<NativeAdBean> list = null;

        if (TextUtils.isEmpty(iconUrl)) {
            return null;
        } else if (listBean == null || listBean.size() < 1) {
            return null;
        }

        list = new ArrayList<NativeAdBean>();
        for (int i = 0; i < listBean.size(); i++) {
            NativeAdBean tempBean = listBean.get(i);
            if (iconUrl.equals(tempBean.iconUrl)) {
                list.add(tempBean);
            }
        }
        if (list.size() < 1) {
            return null;
        }

        return list;
    }

    /**
     * Same as getBeanByIconUrl, but compares imageUrl.
     */
    private static List<NativeAdBean> getBeanByImageUrl(final String imageUrl, List<NativeAdBean> listBean) {
        List<NativeAdBean> list = null;

        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        } else if (listBean == null || listBean.size() < 1) {
            return null;
        }

        list = new ArrayList<NativeAdBean>();
        for (int i = 0; i < listBean.size(); i++) {
            NativeAdBean tempBean = listBean.get(i);
            if (imageUrl.equals(tempBean.imageUrl)) {
                list.add(tempBean);
            }
        }
        if (list.size() < 1) {
            return null;
        }

        return list;
    }

    /**
     * Dropping the instance also drops mContext and the task maps. Tasks already running still
     * post to the static mHandler, and their map removals act on the old instance's maps.
     */
    public void onDestory() {
        if (sInstance != null) {
            sInstance = null;
        }
    }
}
