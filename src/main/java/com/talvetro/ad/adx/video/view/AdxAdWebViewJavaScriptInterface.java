package com.talvetro.ad.adx.video.view;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.talvetro.ad.adx.video.listener.AdxAdWebViewJavaScriptListener;

/**
 * Registered on the landing page as "ValretixNativeObject". WebView calls it on its own thread and
 * the listener touches views, so every call is handed to the main thread.
 */
public class AdxAdWebViewJavaScriptInterface {

    private final AdxAdWebViewJavaScriptListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AdxAdWebViewJavaScriptInterface(AdxAdWebViewJavaScriptListener pListener) {
        mListener = pListener;
    }

    @JavascriptInterface
    public void onDownloadClick() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onDownloadClick();
            }
        });
    }

    @JavascriptInterface
    public void onVideoReplay() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onVideoReplay();
            }
        });
    }

    @JavascriptInterface
    public void onAdClose() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onAdClose();
            }
        });
    }
}
