/* Stand-in for the Gionee (Jinli) SSP SDK (com.gionee.ad.sspsdk): only the members this project calls; see README. */
package com.gionee.ad.sspsdk;

import android.content.Context;

public final class HjAdManager {
    private HjAdManager() {
    }

    /** Init always succeeds. */
    public static void init(Context context, String appId, boolean debug) {
    }
}
