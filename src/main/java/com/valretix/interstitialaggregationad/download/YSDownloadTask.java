/*
 * Downloads one URL to a local file on whatever thread runs it, resuming from the size of any
 * partial file already at that path. The constructor reads that size. run sends a GET, adding a
 * Range header when the size is above zero, then appends or overwrites depending on the reply.
 * Between buffer reads it checks the pause and cancel flags under the object's lock. On completion
 * the path is cut at its last ".tmp", and the listener hears success or failure along with the ad
 * bean passed in.
 */
package com.valretix.interstitialaggregationad.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.InterstitalDownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class YSDownloadTask implements Runnable {

    private static final String TAG = "ValretixAds_YSDownloadTask";

    /** Size of download buffer. */
    private static final int BUFFER = 4096;

    /** Indicate whether based download task is paused. */
    private boolean mPauseRequired = false;

    /** Indicate whether based download task is canceled. */
    private boolean mCancelRequired = false;

    /** Context which used to start based download task. */
    private Context mContext;

    /** Website url. */
    private String mUrl;

    /** Local full-pathname. */
    private String mFilePath;

    /** The position of download file. */
    private int mDownloadPosition;

    /**
     * Must be assigned before run is called, because the constructor leaves it null; with a null
     * client, execute throws and run reports that as a failure.
     */
    public HttpClient httpClient;

    private InterstitalDownloadTaskListener mInterstitalDownloadTaskListener;

    private NativeAdBean mNativeAdBean;

    /**
     * The resume offset is read from the file only once, here, so a file changed on disk before
     * run is not seen.
     */
    public YSDownloadTask(Context context, String url, String filePath , NativeAdBean nativeAdBean , InterstitalDownloadTaskListener  interstitalDownloadTaskListener ) {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        mNativeAdBean = nativeAdBean;
        mInterstitalDownloadTaskListener = interstitalDownloadTaskListener;

        if (mFilePath != null)
            determineStatusAndProgress(mFilePath);

        disableConnectionReuseIfNecessary();
    }

    /**
     * If a file already exists at the path, its length becomes the resume offset, so a 1000-byte
     * partial file gives 1000. Otherwise the parent directories are created so the output stream
     * can open the path later.
     */
    private void determineStatusAndProgress(String path) {
        if (path == null)
            return;

        File file = new File(path);
        if (file.isFile() && file.exists()) {
            // 已有部分文件，从已下载的位置继续
            mDownloadPosition = (int) file.length();
        } else {
            file.getParentFile().mkdirs();
        }

    }

    /**
     * Before Android 2.2 (FROYO) it turns off HTTP keep-alive through a system property, which
     * affects the whole process and not just this task.
     */
    private void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public void run() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpGet httpGet = null;

        try {

            httpGet = new HttpGet(mUrl);
            httpGet.setHeader("Connection", "keep-alive");
            // Identity encoding asks for an uncompressed body, so bytes written match byte offsets
            // in the file.
            httpGet.setHeader("Accept-Encoding", "identity");
            // Asks only for the bytes after those already on disk; an offset of 1000 sends
            // "bytes=1000-".
            if (mDownloadPosition > 0) {
                httpGet.setHeader("Range", "bytes=" + mDownloadPosition + "-");
            }

            onStart();

            HttpResponse response = httpClient.execute(httpGet);
            // Only 206 continues the partial file; 200 brings the whole file, and any other status
            // is a failure. A range past the end can never be resumed, so its partial file goes.
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                    new File(mFilePath).delete();
                }
                throw new IOException("status " + status);
            }
            HttpEntity entity = response.getEntity();

            if (entity == null) {
                throw new IOException("entity is null");
            }
            inputStream = entity.getContent();
            if (inputStream == null) {
                throw new IOException("inputstream is null");
            }

            // For a 206 the entity length covers only the remaining bytes, so the size on disk is
            // added to it. For example, 3000 remaining plus 1000 on disk gives 4000; the value is
            // only logged.
            int contentLength = (int) entity.getContentLength();

            File tmpFile = new File(mFilePath);
            if (tmpFile.exists() && status == HttpStatus.SC_PARTIAL_CONTENT) {
                contentLength += (int) tmpFile.length();
            }

            Log.i(TAG, "content length is " + contentLength);
            // Opens in append mode only for a 206, so resumed bytes follow the partial data; a 200
            // body replaces it.
            fileOutputStream = new FileOutputStream(mFilePath, status == HttpStatus.SC_PARTIAL_CONTENT);

            int size = -1;
            byte[] buffer = new byte[BUFFER];
            // The flags are copied together under the lock so each chunk sees one consistent pair;
            // a chunk is written and counted only while no pause is requested.
            while ((size = inputStream.read(buffer)) != -1) {
                boolean pauseRequired, cancelRequired;
                synchronized (this) {
                    pauseRequired = mPauseRequired;
                    cancelRequired = mCancelRequired;
                }
                if (!pauseRequired) {
                    fileOutputStream.write(buffer, 0, size);
                    mDownloadPosition += size;
                } else {
                    // Inside the loop, a cancel is acted on only when the pause flag is also set.
                    if (cancelRequired)
                        onCancel();
                    else {
                        // Reads one more byte to tell whether the stream had already ended: -1
                        // counts as a complete download, anything else as a pause.
                        int eof = inputStream.read();
                        if (-1 == eof) {
                            // download completely
                            onComplete();
                        } else {
                            onPause();
                        }
                    }
                    break;
                }
            }

            // When pause is set, the loop has already sent its callback, so this block handles
            // only the unpaused cases and no callback fires twice.
            boolean pauseRequired, cancelRequired;
            synchronized (this) {
                pauseRequired = mPauseRequired;
                cancelRequired = mCancelRequired;
            }
            if (!pauseRequired) {
                if (cancelRequired)
                    onCancel();
                else
                    onComplete();
            }
        } catch (Exception e) {
            // Any failure ends up here and goes to onException, including a bad status, a missing
            // body, a null client, an I/O error or an exception thrown inside onComplete.
            e.printStackTrace();
            onException();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
                // Aborting releases the request's connection even when the body was not read to
                // its end.
                httpGet.abort();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void onStart() {
    }

    /**
     * Reports failure with the bean given to the constructor; nothing is sent when no listener was
     * passed.
     */
    private void onException() {
        if(mInterstitalDownloadTaskListener != null){
            mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
        }
    }

    private void onComplete() {

        File file = new File(mFilePath);
        // The final name is the path up to its last ".tmp", so "/ads/a.apk.tmp" becomes
        // "/ads/a.apk". The path must contain ".tmp": a -1 index makes substring throw, and run
        // turns that into a failure callback.
        String newFilePath = mFilePath.substring(0, mFilePath.lastIndexOf(".tmp"));

        if (file.exists()) {
            file.renameTo(new File(newFilePath));
        }

        if(mInterstitalDownloadTaskListener != null){
            mInterstitalDownloadTaskListener.onDownLoadSucceed(mNativeAdBean);
        }
    }

    private void onPause() {
    }

    /**
     * Cancellation reaches the listener as a failure, because the listener has no separate cancel
     * callback.
     */
    private void onCancel() {
        if(mInterstitalDownloadTaskListener != null){
            mInterstitalDownloadTaskListener.onDownLoadFailure(mNativeAdBean);
        }
    }
}
