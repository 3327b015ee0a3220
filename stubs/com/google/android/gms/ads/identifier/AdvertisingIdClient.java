/* Stand-in for Google Play services Ads identifier (com.google.android.gms.ads.identifier): only the members this project calls; see README. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

/** Behaves as on a device without an advertising id: there is no Info to give. */
public class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /** Returns null (no advertising id); MacroReplace.getAdvertisingId then keeps "". */
    public static Info getAdvertisingIdInfo(Context context) {
        return null;
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
