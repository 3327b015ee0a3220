/*
 * Holds one ad slot's settings for third-party ad sources and converts them to and from JSON.
 * decode reads the slot id and name. It then builds a BlockConfig for each entry of the "configs"
 * array and a PrioritBlockConfig for each entry of the "prioritConfig" array, and each nested
 * object decodes its own fields. encode walks the same structure back into a JSONObject under the
 * same keys. The outer object owns both lists, and decode replaces each list whole; the nested
 * objects share no state with each other.
 */
package com.talvetro.ad.business.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyBlockInfo extends BaseModel {
    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_BLOCK_ID_NAME = "blockIdName";

    public static final String KEY_THIRD_BLOCK_LIST = "thirdBlockList";
    public static final String TAG = "ValretixAds_ThirdPartyBlockInfo";
    // 广告位ID
    private String blockId;
    // 广告位名称
    private String blockIdName;
    // 广告位列表
    private List<BlockConfig> configs;
    /**
     * Null until decode sees a non-empty "prioritConfig" array or a setter runs; entries keep the
     * order of the JSON array.
     */
    private List<PrioritBlockConfig> prioritConfig;

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String pId) {
        this.blockId = pId;
    }

    public String getBlockIdName() {
        return blockIdName;
    }

    public void setBlockIdName(String pName) {
        this.blockIdName = pName;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in the next encode; it
     * is null when nothing was decoded or set.
     */
    public List<BlockConfig> getConfigs() {
        return configs;
    }

    public void setConfigs(List<BlockConfig> pConfigs) {
        this.configs = pConfigs;
    }

    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    public void setPrioritConfig(List<PrioritBlockConfig> pConfigs) {
        this.prioritConfig = pConfigs;
    }

    @Override
    public void decode(JSONObject pJSONObject) {
        // A null argument leaves every field as it was, so decode merges into the current state
        // rather than resetting it.
        if (pJSONObject != null) {
            Log.d(TAG, pJSONObject.toString());
            // optString gives an empty string, not null, when the key is missing, so after a
            // non-null decode both names are non-null.
            blockId = pJSONObject.optString(KEY_BLOCK_ID);
            blockIdName = pJSONObject.optString(KEY_BLOCK_ID_NAME);

            JSONArray jsonArray = pJSONObject.optJSONArray(BlockConfig.KEY_CONFIGS);

            // An absent or empty array leaves configs untouched, so a second decode on the same
            // instance keeps the earlier list. For example, {"configs":[{},{}]} yields a list of
            // two BlockConfigs with default fields.
            if (jsonArray != null && jsonArray.length() > 0) {
                List<BlockConfig> blockConfigs = new ArrayList<>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an element that is not an object, and
                    // BlockConfig.decode then leaves the new instance at its defaults, so the list
                    // still gets one entry per array slot.
                    JSONObject blockConfigJSONObj = jsonArray.optJSONObject(i);
                    BlockConfig blockConfig = new BlockConfig();
                    blockConfig.decode(blockConfigJSONObj);
                    blockConfigs.add(blockConfig);
                }
                // The field is assigned only after the loop, so a partly filled list is never
                // stored.
                configs = blockConfigs;
            }

            JSONArray prioritConfigs = pJSONObject.optJSONArray(PrioritBlockConfig.KEY_PRIORIT_CONFIGS);

            // The same rules as for configs apply: an absent or empty array keeps the previous
            // list.
            if (prioritConfigs != null && prioritConfigs.length() > 0) {
                List<PrioritBlockConfig> blockConfigs = new ArrayList<>();
                int length = prioritConfigs.length();
                for (int i = 0; i < length; i++) {
                    JSONObject blockConfigJSONObj = prioritConfigs.optJSONObject(i);
                    PrioritBlockConfig priorit = new PrioritBlockConfig();
                    priorit.decode(blockConfigJSONObj);
                    blockConfigs.add(priorit);
                }
                prioritConfig = blockConfigs;
            }


        }
    }

    @Override
    public JSONObject encode(Object object) {
        // The argument is not used; the output is built only from the fields.
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing null, so an
            // unset id is simply missing from the output.
            jsonObject.put(KEY_BLOCK_ID, blockId);
            jsonObject.put(KEY_BLOCK_ID_NAME, blockIdName);
            // A null or empty list writes no key at all, which decode reads the same way as an
            // empty array.
            if (configs != null && !configs.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (BlockConfig config : configs) {
                    // Each nested encode ignores its argument too, so null is passed.
                    jsonArray.put(config.encode(null));
                }
                jsonObject.put(BlockConfig.KEY_CONFIGS, jsonArray);
            }
            if (prioritConfig != null && !prioritConfig.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (PrioritBlockConfig config :  prioritConfig) {
                    jsonArray.put(config.encode(null));
                }
                jsonObject.put(PrioritBlockConfig.KEY_PRIORIT_CONFIGS, jsonArray);
            }
        } catch (JSONException pE) {
            // A JSONException is only printed, and the object is returned with whatever keys were
            // written before the failure.
            pE.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // prioritConfig is not printed, so two objects that differ only in their priority entries
        // print alike.
        return "ThirdPartyBlockInfo{"
                + "id='" + blockId + '\''
                + ", name='" + blockIdName + '\''
                + ", configs=" + configs + '}';
    }

    /**
     * One third-party source for the slot: its id, name, pull rate, show-number text and raw extra
     * info. Its id key is "thirdPartyBlockId", which differs from the outer class's "blockId".
     */
    public static class BlockConfig extends BaseModel {
        public static final String KEY_CONFIGS = "configs";
        private static final String KEY_THIRD_PARTY_NAME = "thirdPartyName";
        private static final String KEY_SHOW_NUMBER = "showNumber";
        private static final String KEY_BLOCK_ID = "thirdPartyBlockId";
        private static final String KEY_RATE = "rate";
        private static final String KEY_EXTRA_INFOS = "extraInfos";
        // 第三方广告位
        private String thirdPartyBlockId;
        private String thirdPartyName;
        // 拉取比例
        private double rate;
        // 展示机率
        private String showNumber;
        // 扩展信息
        private JSONArray extraInfos;

        public String getThirdBlockId() {
            return thirdPartyBlockId;
        }

        public void setThirdBlockId(String pBlockId) {
            this.thirdPartyBlockId = pBlockId;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public void setThirdPartyName(String pName) {
            this.thirdPartyName = pName;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double pRate) {
            this.rate = pRate;
        }

        public String getShowNumber() {
            return showNumber;
        }

        public void setShowNumber(String showNumber) {
            this.showNumber = showNumber;
        }

        public JSONArray getExtraInfos() {
            return extraInfos;
        }

        public void setExtraInfos(JSONArray pExtraInfos) {
            this.extraInfos = pExtraInfos;
        }

        @Override
        public void decode(JSONObject pJSONObject) {
            if (pJSONObject != null) {
                // Missing strings become empty strings, while a missing or non-array extraInfos
                // stays null.
                thirdPartyBlockId = pJSONObject.optString(KEY_BLOCK_ID);
                thirdPartyName = pJSONObject.optString(KEY_THIRD_PARTY_NAME);
                // A missing or non-numeric rate gives 0, never NaN, which encode could not write.
                rate = pJSONObject.optDouble(KEY_RATE, 0);
                showNumber = pJSONObject.optString(KEY_SHOW_NUMBER);
                // optJSONArray returns the array held inside the source object, so this field and
                // the source JSON share one JSONArray instance.
                extraInfos = pJSONObject.optJSONArray(KEY_EXTRA_INFOS);
            }
        }

        @Override
        public JSONObject encode(Object object) {
            // The object is created before any put, so the method returns a non-null object even
            // when a put throws.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put(KEY_BLOCK_ID, thirdPartyBlockId);
                jsonObject.put(KEY_THIRD_PARTY_NAME, thirdPartyName);
                // Keys are written in this order, so if one put fails, the keys after it
                // (showNumber, extraInfos) are missing from the result.
                jsonObject.put(KEY_RATE, rate);
                jsonObject.put(KEY_SHOW_NUMBER, showNumber);
                jsonObject.put(KEY_EXTRA_INFOS, extraInfos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }


        @Override
        public String toString() {
            // showNumber is not included in the printed form.
            return "BlockConfig{"
                    + "blockId='" + thirdPartyBlockId + '\''
                    + ", name='" + thirdPartyName + '\''
                    + ", rate=" + rate
                    + ", extraInfos=" + extraInfos + '}';
        }
    }

    /**
     * Like BlockConfig, but with a text index and no rate; its JSON keys are written inline and
     * match BlockConfig's except for "index".
     */
    public static class PrioritBlockConfig extends BaseModel {
        public static final String KEY_PRIORIT_CONFIGS = "prioritConfig";
        // 第三方广告位
        private String thirdPartyBlockId;
        private String thirdPartyName;
        /**
         * Kept as text: optString turns a numeric JSON value into its string form, and a missing
         * key gives "".
         */
        private String index;
        // 展示机率
        private String showNumber;
        // 扩展信息
        private JSONArray extraInfos;

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public void setThirdPartyBlockId(String thirdPartyBlockId) {
            this.thirdPartyBlockId = thirdPartyBlockId;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public void setThirdPartyName(String thirdPartyName) {
            this.thirdPartyName = thirdPartyName;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getShowNumber() {
            return showNumber;
        }

        public void setShowNumber(String showNumber) {
            this.showNumber = showNumber;
        }

        public JSONArray getExtraInfos() {
            return extraInfos;
        }

        public void setExtraInfos(JSONArray extraInfos) {
            this.extraInfos = extraInfos;
        }

        @Override
        public void decode(JSONObject pJSONObject) {
            if (pJSONObject != null) {
                // Keys are literal strings here, so renaming one means changing both decode and
                // encode.
                thirdPartyBlockId = pJSONObject.optString("thirdPartyBlockId");
                thirdPartyName = pJSONObject.optString("thirdPartyName");
                index = pJSONObject.optString("index");
                showNumber = pJSONObject.optString("showNumber");
                extraInfos = pJSONObject.optJSONArray("extraInfos");
            }
        }

        @Override
        public JSONObject encode(Object object) {
            // As in BlockConfig.encode, a failing put leaves the later keys out of the returned
            // object.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("thirdPartyBlockId", thirdPartyBlockId);
                jsonObject.put("thirdPartyName", thirdPartyName);
                jsonObject.put("index", index);
                jsonObject.put("showNumber", showNumber);
                jsonObject.put("extraInfos", extraInfos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

    }
}
