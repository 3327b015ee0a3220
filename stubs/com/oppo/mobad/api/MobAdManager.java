/* Stand-in for the OPPO mobad SDK (com.oppo.mobad.api): only the members this project calls; see README. */
package com.oppo.mobad.api;

import android.content.Context;

public final class MobAdManager {
    private static final MobAdManager INSTANCE = new MobAdManager();

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /** Init always succeeds. */
    public void init(Context context, String appId) {
    }
}
