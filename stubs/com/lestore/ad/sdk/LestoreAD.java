/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk): only the members this project calls; see README. */
package com.lestore.ad.sdk;

import android.content.Context;

public final class LestoreAD {
    private LestoreAD() {
    }

    public static void init(Context context) {
    }
}
