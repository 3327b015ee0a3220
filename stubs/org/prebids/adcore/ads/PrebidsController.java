/* Stand-in for the Prebids (Innotech) ad SDK (org.prebids): only the members this project calls; see README. */
package org.prebids.adcore.ads;

import android.content.Context;

public final class PrebidsController {
    private PrebidsController() {
    }

    public static void init(Context context, boolean debug) {
    }
}
