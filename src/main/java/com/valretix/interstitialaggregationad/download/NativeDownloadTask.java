/*
 * Downloads one URL into the file at mFilePath through the HttpClient in the public httpClient
 * field, which must be set before run, and reports to a NativeDownloadTaskListener with the bean
 * and the icon and image names. The constructor takes the length of any existing file as the
 * resume offset, and run sends that offset as a Range header. run copies the body in 4 KB chunks
 * and reads the pause and cancel flags under the task's lock before each chunk. On completion the
 * ".tmp" suffix is stripped from the file name before onDownLoadSucceed; errors and cancellation
 * both give onDownLoadFailure.
 */
package com.valretix.interstitialaggregationad.download;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.valretix.interstitialaggregationad.bean.NativeAdBean;
import com.valretix.interstitialaggregationad.listener.NativeDownloadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class NativeDownloadTask implements Runnable {

    private static final String TAG = "ValretixAds_NativeDownloadTask";
    private static final int BUFFER = 1024 * 4;

    private Context mContext;
    private String mUrl;
    private String mFilePath;
    private String mIconName;
    private String mImageName;
    /**
     * Byte offset already on disk: seeded from the file length, sent as the Range start and
     * advanced by each written chunk.
     */
    private int mDownloadPosition;
    private NativeAdBean mNativeAdBean;
    //是否暂停
    private boolean mPauseRequired = false;
    //是否取消
    private boolean mCancelRequired = false;

    private NativeDownloadTaskListener mNativeDownloadTaskListener;
    /**
     * A null client makes execute throw inside the try, which ends as a failure callback.
     */
    public HttpClient httpClient;

    public NativeDownloadTask(Context context, String url,
                              String filePath, NativeAdBean nativeBean, String iconName, String imageName, NativeDownloadTaskListener nativeDownloadTaskListener) {
        mContext = context;
        mUrl = url;
        mFilePath = filePath;
        mNativeAdBean = nativeBean;
        mIconName = iconName;
        mImageName = imageName;

        mNativeDownloadTaskListener = nativeDownloadTaskListener;

        if (mFilePath != null) {
            determineStatusAndProgress(mFilePath);
        }
        disableConnectionReuseIfNecessary();
    }

    /**
     * Only an existing regular file counts, e.g. a 200 KB partial file gives 204800 and a Range of
     * "bytes=204800-"; otherwise the offset stays 0 and the whole body is fetched.
     */
    private void determineStatusAndProgress(String filePath) {//判断文件是否存在，继续下载
        if (filePath != null) {
            File downFile = new File(filePath);
            if (downFile.isFile() && downFile.exists()) {
                mDownloadPosition = (int) downFile.length();//设置已经下载的进度
            }
        }
    }


    private void disableConnectionReuseIfNecessary() {
        // The property is process-wide, so it affects every connection in the process, not just
        // this task's.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    //判断文件下载完成的标志：取消或者暂停都不认为是下载完成
    public void run() {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(mUrl);
            httpGet.setHeader("Connection", "keep-alive");
            // Identity encoding keeps the body uncompressed, so the bytes written to disk and the
            // Range offset count the same bytes.
            httpGet.setHeader("Accept-Encoding", "identity");

            if (mDownloadPosition > 0) {//添加断点，比如已经下载的200k
                httpGet.setHeader("Range", "bytes=" + mDownloadPosition + "-");
            }
            onStart();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // Only 206 continues the partial file; 200 brings the whole file, and any other status
            // is a failure. A range past the end can never be resumed, so its partial file goes.
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK && status != HttpStatus.SC_PARTIAL_CONTENT) {
                if (status == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
                    new File(mFilePath).delete();
                }
                throw new IOException("status " + status);
            }
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                inputStream = httpEntity.getContent();
                if (inputStream != null) {
                    int contentLength = (int) httpEntity.getContentLength();
                    File tmpFile = new File(mFilePath);
                    // A 206 body holds only the rest, so the file length is added, e.g. 100 KB to
                    // come plus 200 KB on disk logs 300 KB; the sum is only logged.
                    if (tmpFile.exists() && status == HttpStatus.SC_PARTIAL_CONTENT) {
                        contentLength += (int) tmpFile.length();
                    }

                    Log.i(TAG, "content length is " + contentLength);
                    // A 206 is appended to the partial data; a 200 body replaces it.
                    fileOutputStream = new FileOutputStream(mFilePath, status == HttpStatus.SC_PARTIAL_CONTENT);//true表示追加的方式

                    byte[] data = new byte[BUFFER];
                    //InputStream.read():Reads some number of bytes from the input stream and stores them into the buffer array data.
                    int size = inputStream.read(data);
                    while (size != -1) {
                        boolean isPause;
                        boolean isCancel;
                        // Both flags are copied in one locked block so a pause and a cancel set
                        // together are seen as a pair.
                        synchronized (this) {
                            isPause = mPauseRequired;
                            isCancel = mCancelRequired;
                        }
                        // A pause with cancel reports failure; a pause alone reads one more byte
                        // to tell a finished stream, reported as complete, from a true pause,
                        // which reports nothing.
                        if (isPause) {
                            if (isCancel) {
                                onCancel();
                            } else {
                                boolean isEnd = -1 == inputStream.read();
                                if (isEnd) {
                                    onComplete();
                                } else {
                                    onPause();
                                }
                            }
                            break;
                        }
                        fileOutputStream.write(data, 0, size);
                        mDownloadPosition += size;// 已经下载的进度，再更新
                        size = inputStream.read(data);
                    }
                    // A set pause flag means no report here; otherwise a cancel gives failure and
                    // a normal end of stream gives success.
                    boolean isPause;
                    boolean isCancel;
                    synchronized (this) {
                        isPause = mPauseRequired;
                        isCancel = mCancelRequired;
                    }
                    if (!isPause) {
                        if (isCancel) {
                            onCancel();
                        } else {
                            onComplete();
                        }
                    }
                } else {
                    throw new IOException("inputstream is null");
                }
            } else {
                throw new IOException("entity is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            onException();
        } finally {
            // Each resource is closed in its own try so one failing close does not skip the
            // others; abort ends the request and frees its connection.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpGet != null) {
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

    private void onException() {
        if (mNativeDownloadTaskListener != null) {
            mNativeDownloadTaskListener.onDownLoadFailure(mNativeAdBean, mIconName, mImageName);
        }
    }

    /**
     * Sends the same callback as onException, so a listener cannot tell a cancel from an error.
     */
    private void onCancel() {
        if (mNativeDownloadTaskListener != null) {
            mNativeDownloadTaskListener.onDownLoadFailure(mNativeAdBean, mIconName, mImageName);
        }
    }


    private void onPause() {
    }

    /**
     * mFilePath must contain ".tmp": the new name is the text before its last occurrence, e.g.
     * "a/x.png.tmp" becomes "a/x.png"; without it substring throws and run reports failure.
     */
    private void onComplete() {
        File file = new File(mFilePath);
        String newName = mFilePath.substring(0, mFilePath.lastIndexOf(".tmp"));
        if (file.exists()) {
            file.renameTo(new File(newName));
        }

        if (mNativeDownloadTaskListener != null) {
            mNativeDownloadTaskListener.onDownLoadSucceed(mNativeAdBean, mIconName, mImageName);
        }
    }
}
