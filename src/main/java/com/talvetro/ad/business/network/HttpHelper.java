/*
 * Talks HTTP through HttpURLConnection and hands all blocking work to one shared executor.
 * getConfig posts a JSON request to AdxConfig.HOST plus CONFIG_API, turns the reply into an
 * Object[] through parseConfig and its parse helpers, may store the raw reply, and then reports to
 * the listener. postReport and reportToDsp send a request and forget it. rangeDownload writes a
 * file in place, resumes it with a Range header, and calls its listener on the worker thread. The
 * only state is the singleton and its main-thread handler; the parse helpers are static and
 * public.
 */
package com.talvetro.ad.business.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.parser.AppBlockInfo;
import com.talvetro.ad.business.parser.GlobalConfig;
import com.talvetro.ad.business.parser.ThirdPartyAppInfo;
import com.talvetro.ad.business.parser.ThirdPartyBlockInfo;
import com.talvetro.ad.common.utils.PrefUtil;
import com.talvetro.ad.common.utils.ThreadPoolExecutorManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求：配置拉取、上报与文件下载。Every call runs off the main thread; config callbacks come
 * back on the main looper.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * A relative path appended to AdxConfig.HOST.
     */
    public static final String CONFIG_API = "adx/v1/getConfig";
    /**
     * configType picks the parser; bidInfo and backupList are read only for type 2.
     */
    private static final String KEY_CONFIG_TYPE = "configType";
    private static final String KEY_BID_INFO = "bidInfo";
    private static final String KEY_BACKUP_LIST = "backupList";
    /**
     * In milliseconds, applied separately to connecting and to each read, so a slow but steady
     * download can last far longer in total.
     */
    private static final int TIMEOUT = 15000;

    private static final HttpHelper INSTANCE = new HttpHelper();
    /**
     * Used only by getConfig, to deliver its result.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private HttpHelper() {
    }

    public static HttpHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the config of an ad type (1 video, 2 interstitial), caches its text under
     * "video_data" or "interstitial_data" when the SDKs can use it, and hands the parsed parts to
     * the listener.
     */
    public void getConfig(final Context pContext, final int pAdType, final String pAppKey, String pUnused,
                          final String pChannelId, final String pPlatformList, final AdRequestStateListener pListener) {
        // Called on the caller's thread before the request is queued, so it always comes before
        // the result callback.
        pListener.onRequestStart();
        execute(new Runnable() {
            @Override
            public void run() {
                // Ends up as the HTTP status, or -1 when there is no answer, or 200 for a reply
                // that failed to parse. It is used only when results is null.
                int code;
                Object[] results = null;
                try {
                    JSONObject request = new JSONObject();
                    request.put("appKey", pAppKey);
                    request.put("adType", pAdType);
                    request.put("cid", pChannelId);
                    // The platform list is sent as the single string given.
                    request.put("platforms", pPlatformList);
                    // post has already written the body when it returns; getResponseCode then
                    // waits for the answer.
                    HttpURLConnection connection = post(AdxConfig.HOST + CONFIG_API, request.toString());
                    code = connection.getResponseCode();
                    // Any other status leaves results null, so the listener gets onRequestFailed
                    // with that status, for example 500.
                    if (code == HttpURLConnection.HTTP_OK) {
                        // readAll closes the input stream.
                        String body = new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
                        // An unknown configType makes this null, which becomes a failure with code
                        // 200.
                        results = parseConfig(new JSONObject(body));
                        // only the video and interstitial fallbacks replay a cached config, and
                        // only one they can use: replaying one they refuse would fail again
                        if (results != null && (pAdType == ReportHelper.AD_TYPE_VIDEO || pAdType == ReportHelper.AD_TYPE_INTERSTITIAL) && isUsable(results)) {
                            // Only the raw body text is stored, under a key chosen by ad type. An
                            // unusable reply leaves the text stored earlier in place.
                            PrefUtil.getInstance(pContext, "ValretixAds");
                            PrefUtil.putString(pAdType == ReportHelper.AD_TYPE_VIDEO ? "video_data" : "interstitial_data", body);
                        }
                    }
                    connection.disconnect();
                } catch (JSONException e) {
                    // answered, but with a body that is no config
                    Log.e(TAG, "getConfig unusable: " + e);
                    // Example: a non-JSON page returned with status 200 ends up here, so
                    // onRequestFailed gets 200, which sets it apart from the -1 of a network
                    // failure.
                    code = HttpURLConnection.HTTP_OK;
                } catch (IOException e) {
                    Log.e(TAG, "getConfig failed: " + e);
                    // -1 means there was no HTTP answer at all, for example a timeout or no
                    // connection.
                    code = -1;
                }
                // Copied into finals so the main-thread runnable can capture them.
                final Object[] finalResults = results;
                final int finalCode = code;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success depends only on parsing, not on isUsable, so an unusable config
                        // still reaches onRequestSuccess; it is just not stored.
                        if (finalResults != null) {
                            pListener.onRequestSuccess(finalResults);
                        } else {
                            pListener.onRequestFailed(finalCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * {configType, ...the parts of parseMediationConfig or parseAdxConfig}, or null for an
     * unknown type.
     */
    private static Object[] parseConfig(JSONObject pRoot) {
        // optInt gives 0 for a missing or non-numeric configType, which matches neither parser.
        int configType = pRoot.optInt(KEY_CONFIG_TYPE);
        Object[] parts = configType == 1 ? parseMediationConfig(pRoot)
                : configType == 2 ? parseAdxConfig(pRoot) : null;
        if (parts == null) {
            return null;
        }
        // Example: a type-2 reply gives {2, appBlocks, bids, backup}, and a type-1 reply gives {1,
        // appBlocks, global, apps, blocks}.
        Object[] results = new Object[parts.length + 1];
        results[0] = configType;
        System.arraycopy(parts, 0, results, 1, parts.length);
        return results;
    }

    /**
     * Whether the SDKs' config managers take the parsed config without failing: app blocks, and a
     * global config, third parties and third blocks in its mediation part (a bid config's backup).
     */
    private static boolean isUsable(Object[] pResults) {
        // Only types 1 and 2 reach this point. Type 1 takes slots 2 to 4 directly; type 2 parses
        // the backup object in slot 3 into the same three slots, and a missing backup gives three
        // nulls and so false.
        Object[] mediation = (Integer) pResults[0] == 1 ? new Object[]{pResults[2], pResults[3], pResults[4]}
                : parseMediationConfigList((JSONObject) pResults[3]);
        // Bids are not checked, so a bid config with no bids but a full backup counts as usable.
        return isFilled(pResults[1]) && mediation[0] != null && isFilled(mediation[1]) && isFilled(mediation[2]);
    }

    private static boolean isFilled(Object pList) {
        // Empty and missing lists both count as unfilled.
        return pList != null && !((List<?>) pList).isEmpty();
    }

    /**
     * {List&lt;AppBlockInfo&gt;, GlobalConfig, List&lt;ThirdPartyAppInfo&gt;, List&lt;ThirdPartyBlockInfo&gt;}, or
     * null for a null root.
     */
    public static Object[] parseMediationConfig(JSONObject pRoot) {
        if (pRoot == null) {
            return null;
        }
        Object[] list = parseMediationConfigList(pRoot);
        // App blocks come first, then the three mediation slots, and any of the four may be null.
        return new Object[]{parseAppBlocks(pRoot), list[0], list[1], list[2]};
    }

    /**
     * {List&lt;AppBlockInfo&gt;, JSONArray bids, JSONObject backup}, or null for a null root.
     */
    public static Object[] parseAdxConfig(JSONObject pRoot) {
        if (pRoot == null) {
            return null;
        }
        // Bids and backup stay raw JSON; optJSONArray and optJSONObject give null when a key is
        // missing or holds another type.
        return new Object[]{parseAppBlocks(pRoot), pRoot.optJSONArray(KEY_BID_INFO), pRoot.optJSONObject(KEY_BACKUP_LIST)};
    }

    /**
     * Always three slots {GlobalConfig, List&lt;ThirdPartyAppInfo&gt;, List&lt;ThirdPartyBlockInfo&gt;}; each is
     * null when its section is missing.
     */
    public static Object[] parseMediationConfigList(JSONObject pObject) {
        Object[] results = new Object[3];
        if (pObject == null) {
            return results;
        }
        JSONObject global = pObject.optJSONObject(GlobalConfig.KEY_GLOBAL_CONFIG);
        if (global != null) {
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(global);
            results[0] = globalConfig;
        }
        // An empty array yields an empty list, not null, but isUsable treats the two alike.
        JSONArray apps = pObject.optJSONArray(ThirdPartyAppInfo.KEY_THIRD_PARTY_LIST);
        if (apps != null) {
            List<ThirdPartyAppInfo> appInfos = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                ThirdPartyAppInfo appInfo = new ThirdPartyAppInfo();
                // Each array element yields one entry, in array order.
                appInfo.decode(apps.optJSONObject(i));
                appInfos.add(appInfo);
            }
            results[1] = appInfos;
        }
        JSONArray blocks = pObject.optJSONArray(ThirdPartyBlockInfo.KEY_THIRD_BLOCK_LIST);
        if (blocks != null) {
            List<ThirdPartyBlockInfo> blockInfos = new ArrayList<>();
            for (int i = 0; i < blocks.length(); i++) {
                ThirdPartyBlockInfo blockInfo = new ThirdPartyBlockInfo();
                blockInfo.decode(blocks.optJSONObject(i));
                blockInfos.add(blockInfo);
            }
            results[2] = blockInfos;
        }
        return results;
    }

    private static List<AppBlockInfo> parseAppBlocks(JSONObject pRoot) {
        JSONArray blocks = pRoot.optJSONArray(AppBlockInfo.KEY_APP_BLOCK_LIST);
        // Null when the key is missing, which makes isUsable return false.
        if (blocks == null) {
            return null;
        }
        List<AppBlockInfo> appBlockInfos = new ArrayList<>();
        for (int i = 0; i < blocks.length(); i++) {
            AppBlockInfo appBlockInfo = new AppBlockInfo();
            appBlockInfo.decode(blocks.optJSONObject(i));
            appBlockInfos.add(appBlockInfo);
        }
        return appBlockInfos;
    }

    /**
     * Posts the JSON body; the answer is ignored.
     */
    public void postReport(final String pUrl, final String pJson) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = post(pUrl, pJson);
                    // Reading the status is what completes the exchange; the code itself is only
                    // logged.
                    Log.d(TAG, "postReport " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "postReport failed: " + e);
                }
            }
        });
    }

    /**
     * Fires a DSP tracking URL; the answer is ignored.
     */
    public void reportToDsp(final String pUrl) {
        execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(pUrl);
                    // openConnection does not connect, so getResponseCode is the call that
                    // actually sends this GET.
                    Log.d(TAG, "reportToDsp " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e(TAG, "reportToDsp failed: " + e);
                }
            }
        });
    }

    /**
     * Downloads the URL into the file, resuming a partial file with a Range request.
     */
    public void rangeDownload(final String pUrl, final String pPath, final DownloadListener pListener) {
        execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(pPath);
                // Creates any missing parent folders of the target path first.
                file.getParentFile().mkdirs();
                // The bytes already on disk set where the Range starts; 0 means a fresh download
                // with no Range header.
                long have = file.exists() ? file.length() : 0;
                // Started fires before any network work, even when the request then fails.
                pListener.OnDownloadStarted();
                try {
                    HttpURLConnection connection = open(pUrl);
                    if (have > 0) {
                        connection.setRequestProperty("Range", "bytes=" + have + "-");
                    }
                    int code = connection.getResponseCode();
                    // 416 means the Range start is at or past the resource's end, and it is
                    // treated here as an already complete file, for example when have is 5000 for
                    // a 5000-byte file.
                    if (code == 416) {
                        connection.disconnect();
                        pListener.OnDownloadCompleted();
                        return;
                    }
                    // Any status other than 200 or 206 fails without touching the file.
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        connection.disconnect();
                        pListener.onDownloadFailed("HTTP " + code);
                        return;
                    }
                    // 206 appends after the bytes already there; 200 means the server sent the
                    // whole file, so the file is rewritten from the start.
                    boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                    long done = append ? have : 0;
                    // Content-Length counts only the bytes being sent, so the bytes already on
                    // disk are added. Example: with have at 4000 and a 206 of length 6000, done
                    // starts at 4000 and total is 10000, and after 1000 more bytes progress is
                    // 50.0.
                    long total = connection.getContentLengthLong() + done;
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Reported once per chunk of up to 8192 bytes. With no length on a
                            // 200, total is -1, so 0 is reported.
                            pListener.onDownloadProcess(total > 0 ? done * 100.0 / total : 0, total);
                        }
                    }
                    connection.disconnect();
                    // Completed fires only after try-with-resources has closed both streams.
                    pListener.OnDownloadCompleted();
                } catch (IOException e) {
                    // A failure mid-stream leaves the partial file, and the next call resumes from
                    // its length.
                    pListener.onDownloadFailed(String.valueOf(e));
                }
            }
        });
    }

    private static void execute(Runnable pTask) {
        // All tasks share the executor ThreadPoolExecutorManager returns, and nothing here orders
        // them.
        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(pTask);
    }

    private static HttpURLConnection open(String pUrl) throws IOException {
        // Opens but does not connect, so callers can still set the method and headers.
        HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static HttpURLConnection post(String pUrl, String pJson) throws IOException {
        HttpURLConnection connection = open(pUrl);
        connection.setRequestMethod("POST");
        // Needed before getOutputStream; closing that stream finishes the request body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(pJson.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        // Reads the whole body into memory and closes the given stream when done.
        try (InputStream in = pIn) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }
}
