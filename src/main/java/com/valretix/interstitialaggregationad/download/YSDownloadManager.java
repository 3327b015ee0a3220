/*
 * Caches the icon and image of each NativeAdBean as files under
 * NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH, named from the URL paths, through one shared
 * manager. download files the bean in mList and a listener under its block id. It then reports
 * success at once if both files exist, or hands each missing URL that has no task yet to a
 * YSDownloadTask on the shared image executor, writing to a ".tmp" path. Task callbacks run on
 * executor threads. They drop the URL's map entry and, holding mList's lock, tell each waiting
 * bean with that URL of success once both its files exist, or of failure while they do not,
 * removing each bean they tell.
 */
package com.valretix.interstitialaggregationad.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetro.ad.common.utils.ThreadPoolExecutorManager;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadListener;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadTaskListener;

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
 * 插屏原生广告图片缓存
 *
 */
public class YSDownloadManager {

	private static final String TAG = "ValretixAds_YSDownloadManager";

	/**
	 * Cleared by onDestory, after which getInstance builds a fresh manager with empty maps.
	 */
	private static YSDownloadManager sInstance = null;
	private Context mContext;
	// The task callbacks run on executor threads, so the maps and the list are synchronized.
	private Map<String, YSDownloadTask> mIconHashMap = Collections.synchronizedMap(new HashMap<String, YSDownloadTask>());
	private Map<String, YSDownloadTask> mImageHashMap = Collections.synchronizedMap(new HashMap<String, YSDownloadTask>());
	private Map<String, InterstitalDownloadListener> mListenerHashMap = Collections.synchronizedMap(new HashMap<String, InterstitalDownloadListener>());

	/**
	 * Beans waiting for their files; task callbacks notify and remove them, and download removes a
	 * bean once both files are present.
	 */
	private List<NativeAdBean> mList = Collections.synchronizedList(new ArrayList<NativeAdBean>());

	private YSDownloadManager() {
	}

	/**
	 * Synchronized so two threads calling at once share one instance.
	 */
	public static synchronized YSDownloadManager getInstance() {

		if (sInstance == null) {
			sInstance = new YSDownloadManager();
		}

		return sInstance;
	}

	/**
	 *
	 * 有好几个块用同一个bean，用户点击不同块回调不同块
	 */
	public void download(Context context, String ourBlockId, NativeAdBean nativeAdBean,
			InterstitalDownloadListener interstitalDownloadListener) {

		// Only the first context is kept; later ones are ignored.
		if (mContext == null) {
			mContext = context;
		}
		// The failure is reported, and the method returns without starting a download.
		if (TextUtils.isEmpty(nativeAdBean.ourBlockId) && null != interstitalDownloadListener) {
			interstitalDownloadListener.onDownloadFailed(nativeAdBean);
			return;
		}
		// Both checks return only when a listener is given; with a null listener the method goes
		// on.
		if ((TextUtils.isEmpty(nativeAdBean.iconUrl) || TextUtils.isEmpty(nativeAdBean.imageUrl))
				&& null != interstitalDownloadListener) {
			interstitalDownloadListener.onDownloadFailed(nativeAdBean);
			return;
		}

		// Removing then adding an equal bean keeps one entry for it, at the end of the list.
		if (mList.contains(nativeAdBean)) {
			mList.remove(nativeAdBean);
		}
		mList.add(nativeAdBean);

		// A later listener for a known block id is ignored.
		if (!mListenerHashMap.containsKey(ourBlockId)) {
			mListenerHashMap.put(ourBlockId, interstitalDownloadListener);
		}

		String iconUrl = nativeAdBean.iconUrl;
		String imageUrl = nativeAdBean.imageUrl;
		Log.v(TAG, "iconUrl：" + iconUrl + " " + nativeAdBean.ourBlockId);
		Log.v(TAG, "imageUrl：" + imageUrl + " " + nativeAdBean.ourBlockId);

		// The ".tmp" path is what the task writes to; if pictureName throws, the path stays null.
		String iconPath = null;
		try {
			iconPath = NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH
					+ pictureName(iconUrl) + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "get icon path failed");
		}
		String imagePath = null;
		try {
			imagePath = NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH
					+ pictureName(imageUrl) + ".tmp";
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "get image path failed");
		}

		/**
		 * 双判断，文件和任务
		 */
		if (localFileIsReady(nativeAdBean)) {// 判断{bean}|文件是否存在
			Log.v(TAG, "icon and image have been exist");

			// Nothing is left to wait for, so the bean and any task entries for its URLs are
			// dropped before the listener is told.
			if (mList.contains(nativeAdBean)) {
				mList.remove(nativeAdBean);
			}

			if (mIconHashMap.containsKey(nativeAdBean.iconUrl)) {
				mIconHashMap.remove(nativeAdBean.iconUrl);
			}

			if (mImageHashMap.containsKey(nativeAdBean.imageUrl)) {
				mImageHashMap.remove(nativeAdBean.imageUrl);
			}

			InterstitalDownloadListener listener = mListenerHashMap.get(nativeAdBean.ourBlockId);
			if (listener != null) {
				listener.onDownloadSucceeded(nativeAdBean);
			}
		} else {// 判断{iconUrl/imageUrl}|任务资源是否存在
			// The final-name files are checked one by one, so a bean whose icon is cached fetches
			// only its image.
			File icon = null;
			try {
				icon = new File(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH
						+ pictureName(iconUrl));
			} catch (Exception e) {
				e.printStackTrace();
			}
			File image = null;
			try {
				image = new File(NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH
						+ pictureName(imageUrl));
			} catch (Exception e) {
				e.printStackTrace();
			}

			YSDownloadTask iconTask = mIconHashMap.get(nativeAdBean.iconUrl);
			YSDownloadTask imageTask = mImageHashMap.get(nativeAdBean.imageUrl);

			// Here, and below for the image, a present file starts no task; the bean waits in
			// mList for the other file's callback.
			if (icon != null && icon.exists()) {
				Log.v(TAG, "icon has been exist");
			} else {
				// With a task already running for this URL, none is started; the bean is in mList,
				// so that task's callback reaches it too.
				if (iconTask == null) {
					YSDownloadTask iconDownTask = new YSDownloadTask(mContext, iconUrl, iconPath, nativeAdBean,
							new InterstitalDownloadTaskListener() {

								@Override
								public void onDownLoadSucceed(NativeAdBean nativeBean) {
									// Dropping the entry lets a later download call start a new
									// task for this URL.
									if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
										Log.v(TAG, "remove icon download task");
										mIconHashMap.remove(nativeBean.iconUrl);
									}
									// Callbacks run on executor threads and lock on mList, the
									// synchronized list's own lock, so no change from download
									// comes between the look-up and the removals.
									synchronized (mList) {
										// getBeanByIconUrl returns a new list, so removing from
										// mList inside the loop does not disturb the iteration.
										List<NativeAdBean> listBean = getBeanByIconUrl(nativeBean.iconUrl, mList);
										if (listBean != null) {
											for (int i = 0; i < listBean.size(); i++) {
												NativeAdBean waitingBean = listBean.get(i);
												// Beans still missing their image stay in mList for
												// the image task's callback.
												if (localFileIsReady(waitingBean)) {

													InterstitalDownloadListener listener = mListenerHashMap
															.get(waitingBean.ourBlockId);
													if (listener != null) {
														listener.onDownloadSucceeded(nativeBean);
													}
													if (mList.contains(waitingBean)) {
														mList.remove(waitingBean);
													}
												}
											}
										}
									}
								}

								@Override
								public void onDownLoadFailure(NativeAdBean nativeBean) {
									// A failed task also frees its URL, so the next download call
									// can retry it.
									if (mIconHashMap.containsKey(nativeBean.iconUrl)) {
										Log.v(TAG, "remove icon download task because failed");
										mIconHashMap.remove(nativeBean.iconUrl);
									}
									synchronized (mList) {
										List<NativeAdBean> listBean = getBeanByIconUrl(nativeBean.iconUrl, mList);
										if (listBean != null) {
											for (int i = 0; i < listBean.size(); i++) {
												NativeAdBean waitingBean = listBean.get(i);
												// A failed file leaves the bean unready, so it hears
												// of the failure at once.
												if (!localFileIsReady(waitingBean)) {

													InterstitalDownloadListener listener = mListenerHashMap
															.get(waitingBean.ourBlockId);
													if (listener != null) {
														listener.onDownloadFailed(nativeBean);
													}
													if (mList.contains(waitingBean)) {
														mList.remove(waitingBean);
													}
												}
											}
										}
									}
								}
							});

					HttpParams httpParameters = new BasicHttpParams();
					// Each task gets a fresh client, with 10-second connect and read timeouts.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					iconDownTask.httpClient = new DefaultHttpClient(httpParameters);
					// The entry goes in before execute so a download call for the same URL finds
					// it and starts no second task.
					mIconHashMap.put(nativeAdBean.iconUrl, iconDownTask);

					ThreadPoolExecutorManager.getInstance().getImageExecutor().execute(iconDownTask);
				}
			}

			if (image != null && image.exists()) {
				Log.v(TAG, "image has been exist");
			} else {
				// Mirrors the icon branch, keyed by imageUrl and matched through
				// getBeanByImageUrl.
				if (imageTask == null) {

					YSDownloadTask imageDownTask = new YSDownloadTask(mContext, imageUrl, imagePath, nativeAdBean,
							new InterstitalDownloadTaskListener() {

								@Override
								public void onDownLoadSucceed(NativeAdBean nativeBean) {
									if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
										Log.v(TAG, "remove image download task");
										mImageHashMap.remove(nativeBean.imageUrl);
									}
									synchronized (mList) {
										List<NativeAdBean> listBean = getBeanByImageUrl(nativeBean.imageUrl, mList);
										if (listBean != null) {
											for (int i = 0; i < listBean.size(); i++) {
												NativeAdBean waitingBean = listBean.get(i);

												// Beans still missing their icon stay in mList for
												// the icon task's callback.
												if (localFileIsReady(waitingBean)) {

													InterstitalDownloadListener listener = mListenerHashMap
															.get(waitingBean.ourBlockId);
													if (listener != null) {
														listener.onDownloadSucceeded(nativeBean);
													}

													if (mList.contains(waitingBean)) {
														mList.remove(waitingBean);
													}
												}
											}
										}
									}
								}

								@Override
								public void onDownLoadFailure(NativeAdBean nativeBean) {
									if (mImageHashMap.containsKey(nativeBean.imageUrl)) {
										Log.v(TAG, "remove image download task because failed");
										mImageHashMap.remove(nativeBean.imageUrl);
									}
									synchronized (mList) {
										List<NativeAdBean> listBean = getBeanByImageUrl(nativeBean.imageUrl, mList);
										if (listBean != null) {
											for (int i = 0; i < listBean.size(); i++) {
												NativeAdBean waitingBean = listBean.get(i);
												// A failed file leaves the bean unready, so it hears
												// of the failure at once.
												if (!localFileIsReady(waitingBean)) {

													InterstitalDownloadListener listener = mListenerHashMap
															.get(waitingBean.ourBlockId);
													if (listener != null) {
														listener.onDownloadFailed(nativeBean);
													}

													if (mList.contains(waitingBean)) {
														mList.remove(waitingBean);
													}
												}
											}
										}
									}
								}
							});

					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10000);
					imageDownTask.httpClient = new DefaultHttpClient(httpParameters);
					mImageHashMap.put(nativeAdBean.imageUrl, imageDownTask);

					ThreadPoolExecutorManager.getInstance().getImageExecutor().execute(imageDownTask);
				}
			}
		}
	}

	/**
	 * True only when both final files exist; a URL that pictureName rejects gives false.
	 */
	private boolean localFileIsReady(NativeAdBean nativeAdBean) {
		String prefix = NordeZoConfiguration.AD_YS_PICTURE_ROOT_PATH;
		String icon;
		String image;
		try {
			icon = pictureName(nativeAdBean.iconUrl);
			image = pictureName(nativeAdBean.imageUrl);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "invalid picture name");
			return false;
		}

		File iconFile = new File(prefix + icon);
		File imageFile = new File(prefix + image);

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
	 * Takes the text between the first "/0/" and the last "/", e.g. "a/0/ab/cd/x.png" gives
	 * "ab/cd", so the file name part is dropped. No segment split on / or \ may be "..", which
	 * would reach outside the root folder.
	 */
	private static String pictureName(String url) {
		String name = url.substring(url.indexOf("/0/") + 3, url.lastIndexOf("/"));
		for (String segment : name.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				throw new IllegalArgumentException("invalid picture name: " + name);
			}
		}
		return name;
	}

	/**
	 * Returns null instead of an empty list for an empty URL, an empty list or no match, so
	 * callers check for null; a match list is a new list, not a view of mList.
	 */
	private List<NativeAdBean> getBeanByIconUrl(String iconUrl, List<NativeAdBean> listBean) {
		List<NativeAdBean> list = null;
		if (TextUtils.isEmpty(iconUrl)) {
			return null;
		}
		if (listBean == null || listBean.size() < 1) {
			return null;
		} else {
			list = new ArrayList<NativeAdBean>();
			for (int i = 0; i < listBean.size(); i++) {
				NativeAdBean waitingBean = listBean.get(i);
				String url = waitingBean.iconUrl;
				if (iconUrl.equals(url)) {
					list.add(waitingBean);
				}
			}
			if (list.size() < 1) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * Same as getBeanByIconUrl, matching on imageUrl.
	 */
	private List<NativeAdBean> getBeanByImageUrl(String imageUrl, List<NativeAdBean> listBean) {
		List<NativeAdBean> list = null;
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		if (listBean == null || listBean.size() < 1) {
			return null;
		} else {
			list = new ArrayList<NativeAdBean>();
			for (int i = 0; i < listBean.size(); i++) {
				NativeAdBean waitingBean = listBean.get(i);
				String url = waitingBean.imageUrl;
				if (imageUrl.equals(url)) {
					list.add(waitingBean);
				}
			}
			if (list.size() < 1) {
				list = null;
			}
		}
		return list;
	}

	/**
	 * Only the static reference is cleared; running tasks' callbacks still hold this instance and
	 * update its maps and list.
	 */
	public void onDestory() {

		if (sInstance != null) {
			sInstance = null;
		}
	}
}
