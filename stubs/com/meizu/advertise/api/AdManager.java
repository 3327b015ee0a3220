/* Stand-in for the Meizu advertise SDK (com.meizu.advertise.api): only the members this project calls; see README. */
package com.meizu.advertise.api;

import android.content.Context;

public final class AdManager {
    private AdManager() {
    }

    /** Init always succeeds. */
    public static void init(Context context, String appId) {
    }
}
