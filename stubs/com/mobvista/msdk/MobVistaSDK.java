/* Stand-in for the Mobvista SDK (com.mobvista.msdk): only the members this project calls; see README. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    /** Init always succeeds. */
    public void init(Map<String, String> config, Context context) {
    }
}
