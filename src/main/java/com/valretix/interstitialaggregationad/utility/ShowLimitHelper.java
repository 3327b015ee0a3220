/*
 * Keeps a per-block daily impression count in preferences, stored as ShowLimit JSON under the
 * block id itself as the key. getShowLimit parses the stored record and falls back to
 * insertShowLimit, which writes a zero count stamped with today's local midnight. syncShowLimit
 * clears the count once a newer midnight has passed. updateShowLimit adds one impression,
 * restarting at 1 on a different day.
 */
package com.valretix.interstitialaggregationad.utility;

import android.text.TextUtils;

import com.talvetro.ad.business.parser.ShowLimit;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.PrefUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLimitHelper {
    private static final String TAG = "ValretixAds_ShowLimitHelper";

    /**
     * 获取本地的广告限制对象
     * @param pBlockId 广告位id
     * @return ShowLimit 广告限制对象 可能为null
     */
    public static ShowLimit getShowLimit(String pBlockId) {
        String showLimit = PrefUtil.getString(pBlockId, null);
        if(!TextUtils.isEmpty(showLimit)) {
            try {
                JSONObject jsonObject = new JSONObject(showLimit);
                return new ShowLimit(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With an empty block id insertShowLimit returns null, so this method can return null.
        return insertShowLimit(pBlockId);
    }

    /**
     * 插入BlockId的广告限制
     * @param pBlockId 广告位id
     * @return ShowLimit 广告限制对象
     */
    public static ShowLimit insertShowLimit(String pBlockId) {
        ShowLimit result = null;
        if(TextUtils.isEmpty(pBlockId)) {
            LogUtil.e(TAG, "insertShowLimit blockId not be null");
            return result;
        }
        result = new ShowLimit();
        result.setBlockId(pBlockId);
        result.setImpression(0);
        result.setDayZeroPoint(getCurrentDayZeroPoint());
        JSONObject jsonObject = result.encode(null);
        PrefUtil.putString(pBlockId, jsonObject.toString());
        return result;
    }

    /**
     * 同步广告限制信息
     * @param pBlockId 广告位id
     * @return ShowLimit 广告限制对象
     */
    public static ShowLimit syncShowLimit(String pBlockId) {
        // The block id must be non-empty, since a null limit is dereferenced on the next line.
        ShowLimit limit = getShowLimit(pBlockId);
        long zeroPoint = limit.getDayZeroPoint();
        long currentZeroPoint = getCurrentDayZeroPoint();
        // Only a later midnight resets the count. A stored zero point ahead of the current one,
        // for example after the clock moves back, is kept unchanged.
        if(currentZeroPoint > zeroPoint) {
            limit.setImpression(0);
            limit.setDayZeroPoint(currentZeroPoint);
            JSONObject jsonObject = limit.encode(null);
            PrefUtil.putString(pBlockId, jsonObject.toString());
        }
        return limit;
    }

    /**
     * 更新广告限制信息
     * @param pBlockId 广告位id
     */
    public static void updateShowLimit(String pBlockId) {
        if(TextUtils.isEmpty(pBlockId)) {
            LogUtil.e(TAG, "updateShowLimit blockId not be null");
            return;
        }
        ShowLimit limit = getShowLimit(pBlockId);
        if(limit == null) {
            insertShowLimit(pBlockId);
        } else {
            long currentZeroPoint = getCurrentDayZeroPoint();
            // Equal midnights add one impression, for example 3 becomes 4. Any other stored day
            // restarts at 1, counting the impression being recorded now.
            if(currentZeroPoint == limit.getDayZeroPoint()) {
                limit.setImpression(limit.getImpression() + 1);
            } else {
                limit.setDayZeroPoint(currentZeroPoint);
                limit.setImpression(1);
            }
            JSONObject jsonObject = limit.encode(null);
            PrefUtil.putString(pBlockId, jsonObject.toString());
        }
    }

    /**
     * 获取当前零点时间戳
     */
    private static long getCurrentDayZeroPoint() {
        // Uses the default time zone. Called at 15:30, it returns the millis of 00:00:00.000 of
        // the same local day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
