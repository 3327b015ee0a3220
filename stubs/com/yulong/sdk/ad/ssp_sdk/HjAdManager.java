/* Stand-in for the Coolpad (Yulong) SSP SDK (com.yulong.sdk.ad.ssp_sdk): only the members this project calls; see README. */
package com.yulong.sdk.ad.ssp_sdk;

import android.content.Context;

public final class HjAdManager {
    private HjAdManager() {
    }

    /** Init always succeeds. */
    public static void init(Context context, String appId) {
    }

    public static void onDestroy() {
    }
}
