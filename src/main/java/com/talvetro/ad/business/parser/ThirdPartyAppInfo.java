/*
 * Carries one network's name, appkey and secret from the server's third-party list; decode reads
 * the three string keys and encode writes them into a new JSONObject.
 */
package com.talvetro.ad.business.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A third-party network's app credentials.
 */
public class ThirdPartyAppInfo extends BaseModel {
    public static final String KEY_THIRD_PARTY_LIST = "thirdPartyList";
    private static final String KEY_THIRD_PARTY_NAME = "thirdPartyName";
    private static final String KEY_THIRD_PARTY_APPKEY = "thirdPartyAppkey";
    private static final String KEY_THIRD_PARTY_APPSECRET = "thirdPartyAppsecret";

    private String thirdPartyName;
    private String thirdPartyAppkey;
    private String thirdPartyAppsecret;

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // Null input keeps earlier values; optString turns a missing key into "" and a non-string
        // value into its text, so the getters return null only if decode never ran on a non-null
        // object.
        if (pJSONObject != null) {
            thirdPartyName = pJSONObject.optString(KEY_THIRD_PARTY_NAME);
            thirdPartyAppkey = pJSONObject.optString(KEY_THIRD_PARTY_APPKEY);
            thirdPartyAppsecret = pJSONObject.optString(KEY_THIRD_PARTY_APPSECRET);
        }
    }

    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Fields that were never decoded are null and are left out of the output.
            jsonObject.put(KEY_THIRD_PARTY_NAME, thirdPartyName);
            jsonObject.put(KEY_THIRD_PARTY_APPKEY, thirdPartyAppkey);
            jsonObject.put(KEY_THIRD_PARTY_APPSECRET, thirdPartyAppsecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
