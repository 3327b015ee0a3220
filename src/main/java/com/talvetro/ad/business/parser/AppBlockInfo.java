/*
 * Maps one entry of the server's ad block list to fields and back: decode reads three keys from a
 * JSONObject and encode writes the same keys into a new one.
 */
package com.talvetro.ad.business.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's own ad block: its id, the share of requests it serves and its daily show limit.
 */
public class AppBlockInfo extends BaseModel {
    public static final String KEY_APP_BLOCK_LIST = "appBlockList";
    private static final String KEY_OUR_BLOCK_ID = "ourBlockId";
    private static final String KEY_RATE = "rate";
    private static final String KEY_SHOW_LIMIT = "showLimit";

    private String ourBlockId;
    // 0..1; 1 always passes
    private double rate;
    // 0 means no limit
    private int showLimit;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public double getRate() {
        return rate;
    }

    public int getShowLimit() {
        return showLimit;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // A null object leaves earlier values in place.
        if (pJSONObject != null) {
            ourBlockId = pJSONObject.optString(KEY_OUR_BLOCK_ID);
            // A missing or non-numeric rate becomes 0, the bottom of the 0..1 range.
            rate = pJSONObject.optDouble(KEY_RATE, 0);
            // optInt gives 0 when the key is missing, which reads as no show limit.
            showLimit = pJSONObject.optInt(KEY_SHOW_LIMIT);
        }
    }

    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_OUR_BLOCK_ID, ourBlockId);
            jsonObject.put(KEY_RATE, rate);
            jsonObject.put(KEY_SHOW_LIMIT, showLimit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
