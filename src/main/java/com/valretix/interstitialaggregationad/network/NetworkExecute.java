/*
 * Sends HTTP POSTs on a shared general executor and brings results back to the main thread through
 * one Handler. The config request builds a JSON body from the app key, the channel,
 * NativeAggregationSDK's ad list and the SDK version. It reads the body only on HTTP 200, and a
 * reply holding both required keys goes first to the listener and then to BlockConfigManager. The
 * analysis post sends one text record and reports only success or failure. Both share the private
 * post helper, which writes the body and leaves reading the response to the caller.
 */
package com.valretix.interstitialaggregationad.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetro.ad.common.utils.ThreadPoolExecutorManager;
import com.valretix.interstitialaggregationad.BlockConfigManager;
import com.valretix.interstitialaggregationad.NativeAggregationSDK;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;
import com.valretix.interstitialaggregationad.listener.InterstitialRequestStateListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生配置拉取与 WP 统计上报. The requests run off the main thread; the listener hears back on
 * the main looper.
 */
public class NetworkExecute {

    private static final String TAG = "ValretixAds_NetworkExecute";
    /**
     * Used for both the connect and the read timeout, in milliseconds: 15 seconds each.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Created lazily by getInstance; onDestory clears it, so the next getInstance makes a new
     * instance.
     */
    private static NetworkExecute sInstance = null;

    /**
     * Bound to the main looper, so the posted listener callbacks run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private NetworkExecute() {
    }

    public static synchronized NetworkExecute getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkExecute();
        }
        return sInstance;
    }

    /**
     * POSTs {"appkey","channelId","adsList","sdkVersion"} to HOST + GET_API. The answer
     * {"globalConfig":{...},"blockList":[...]} goes to BlockConfigManager.saveNativeConfig; an
     * HTTP error code, or -1 for no usable answer, goes to onRequestFailed.
     */
    public void executorNativeConfigRequest(final Context context, final String appkey, final String channelId,
                                            final InterstitialRequestStateListener listener) {
        // Runs on the caller's thread before the work is queued, unlike the result callbacks.
        listener.onRequestStart();
        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when building the JSON or connecting throws before a response code
                // arrives.
                int code = -1;
                String body = null;
                try {
                    JSONObject request = new JSONObject();
                    request.put("appkey", appkey);
                    request.put("channelId", channelId);
                    request.put("adsList", NativeAggregationSDK.getInstance().getAdList());
                    request.put("sdkVersion", NordeZoConfiguration.native_sdk_version);
                    HttpURLConnection connection = post(NordeZoConfiguration.HOST + NordeZoConfiguration.GET_API,
                            request.toString(), "application/json; charset=utf-8");
                    code = connection.getResponseCode();
                    // Responses other than 200 leave body null, so they reach the failure path
                    // below with their own code.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                    }
                    connection.disconnect();
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "native config request failed: " + e);
                }
                JSONObject result = null;
                try {
                    // A body that is not a JSON object leaves result null.
                    result = body == null ? null : new JSONObject(body);
                } catch (JSONException e) {
                    Log.e(TAG, "native config is not JSON: " + e);
                }
                final JSONObject finalResult = result;
                // A 200 with an unusable body is reported as -1, not 200; for example, 200 with
                // malformed JSON gives -1, while a 404 gives 404.
                final int finalCode = code == HttpURLConnection.HTTP_OK ? -1 : code;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both keys must be present. onRequestSuccess gets the whole reply before
                        // its two parts go to BlockConfigManager with the same listener.
                        if (finalResult != null && finalResult.has("globalConfig") && finalResult.has("blockList")) {
                            listener.onRequestSuccess(finalResult);
                            BlockConfigManager.getInstance().saveNativeConfig(context,
                                    finalResult.optJSONObject("globalConfig").toString(),
                                    finalResult.optJSONArray("blockList").toString(),
                                    appkey, channelId, listener);
                        } else {
                            listener.onRequestFailed(finalCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * POSTs one "|"-joined record as plain text to POST_HOST + POST_API; the listener, when
     * given, hears the outcome.
     */
    public void executorAnalysisPost(Context context, final String data, final InterstitialRequestStateListener listener) {
        // There is no start callback here, unlike the config request.
        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the request throws; any code other than 200, including -1, counts
                // as failure.
                int code = -1;
                try {
                    HttpURLConnection connection = post(NordeZoConfiguration.POST_HOST + NordeZoConfiguration.POST_API,
                            data, "text/plain; charset=utf-8");
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "analysis post failed: " + e);
                }
                // With no listener, nothing is posted to the main thread.
                if (listener != null) {
                    final int finalCode = code;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalCode == HttpURLConnection.HTTP_OK) {
                                // Success passes back the posted record, not the response body,
                                // which is never read here.
                                listener.onRequestSuccess(data);
                            } else {
                                listener.onRequestFailed(finalCode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Drops only the static reference; work already queued keeps running and still posts through
     * this instance's handler.
     */
    public void onDestory() {
        if (sInstance != null) {
            sInstance = null;
        }
    }

    /**
     * Writes the UTF-8 body and closes the output stream, so the request is sent before the caller
     * asks for the response code.
     */
    private static HttpURLConnection post(String url, String body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the stream when done and reads at most 8192 bytes per call until end of stream;
        // for example, a 20000-byte body could take reads of 8192, 8192 and 3616.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
