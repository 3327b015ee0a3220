/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad;

import android.content.Context;

public final class AdSdk {
    private AdSdk() {
    }

    /** Init always succeeds. */
    public static void initialize(Context context, String appId) {
    }

    public static void setDebugOn() {
    }
}
