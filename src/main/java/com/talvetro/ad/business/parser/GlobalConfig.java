/*
 * Holds the app-wide config block from the server: decode reads appkey, network type, lifetime and
 * timestamp, encode writes them back under the same keys, and toString prints that encoded JSON.
 */
package com.talvetro.ad.business.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for the whole app: on which networks to preload and how long a config lives.
 */
public class GlobalConfig extends BaseModel {
    public static final String KEY_GLOBAL_CONFIG = "globalConfig";
    private static final String KEY_APPKEY = "appkey";
    private static final String KEY_SUPPORT_NETWORK_TYPE = "supportNetworkType";
    private static final String KEY_LIFE_CYCLE = "lifeCycle";
    private static final String KEY_TIME_STAMP = "timeStamp";

    private String appkey;
    // 0 preloads on Wi-Fi only, 1 on any network
    private int supportNetworkType;
    // ms
    private long lifeCycle;
    /**
     * This field has no getter; it is only set, decoded and encoded.
     */
    private long timeStamp;

    public void setAppkey(String pAppkey) {
        appkey = pAppkey;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int pSupportNetworkType) {
        supportNetworkType = pSupportNetworkType;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long pLifeCycle) {
        lifeCycle = pLifeCycle;
    }

    public void setTimeStamp(long pTimeStamp) {
        timeStamp = pTimeStamp;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // Null input keeps old values; each missing key becomes 0, or "" for appkey, so an absent
        // lifeCycle reads as a zero-millisecond life.
        if (pJSONObject != null) {
            appkey = pJSONObject.optString(KEY_APPKEY);
            // 0, or a missing key, means Wi-Fi-only preloading.
            supportNetworkType = pJSONObject.optInt(KEY_SUPPORT_NETWORK_TYPE);
            lifeCycle = pJSONObject.optLong(KEY_LIFE_CYCLE);
            timeStamp = pJSONObject.optLong(KEY_TIME_STAMP);
        }
    }

    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put drops a null appkey from the output rather than writing it.
            jsonObject.put(KEY_APPKEY, appkey);
            jsonObject.put(KEY_SUPPORT_NETWORK_TYPE, supportNetworkType);
            jsonObject.put(KEY_LIFE_CYCLE, lifeCycle);
            jsonObject.put(KEY_TIME_STAMP, timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // encode never reads its argument, so passing null changes nothing.
        return encode(null).toString();
    }
}
