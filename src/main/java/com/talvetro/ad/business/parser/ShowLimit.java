/*
 * Keeps one impression counter per block or platform, with the start of the day it counts from;
 * the two constructors build it empty or from stored JSON, and encode writes the same three keys
 * back.
 */
package com.talvetro.ad.business.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How often a block or platform was shown since the start of its day.
 */
public class ShowLimit extends BaseModel {
    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_IMPRESSION = "impression";
    private static final String KEY_DAY_ZERO_POINT = "dayZeroPoint";

    private String blockId;
    private int impression;
    private long dayZeroPoint;

    public ShowLimit() {
    }

    /**
     * A null object leaves the defaults: no id, 0 impressions and a day start of 0.
     */
    public ShowLimit(JSONObject pJSONObject) {
        decode(pJSONObject);
    }

    public void setBlockId(String pBlockId) {
        blockId = pBlockId;
    }

    public int getImpression() {
        return impression;
    }

    public void setImpression(int pImpression) {
        impression = pImpression;
    }

    public long getDayZeroPoint() {
        return dayZeroPoint;
    }

    public void setDayZeroPoint(long pDayZeroPoint) {
        dayZeroPoint = pDayZeroPoint;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        if (pJSONObject != null) {
            // optString gives "" for a missing id and optInt/optLong give 0 for missing numbers,
            // so a partial record reads as zero shows from time 0.
            blockId = pJSONObject.optString(KEY_BLOCK_ID);
            impression = pJSONObject.optInt(KEY_IMPRESSION);
            dayZeroPoint = pJSONObject.optLong(KEY_DAY_ZERO_POINT);
        }
    }

    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            // blockId has no getter and appears only in this JSON; a null id is left out of it.
            jsonObject.put(KEY_BLOCK_ID, blockId);
            jsonObject.put(KEY_IMPRESSION, impression);
            jsonObject.put(KEY_DAY_ZERO_POINT, dayZeroPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
