/* Stand-in for the InMobi SDK (com.inmobi): only the members this project calls; see README. */
package com.inmobi.sdk;

import android.content.Context;

public final class InMobiSdk {
    private InMobiSdk() {
    }

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    /** Init always succeeds. */
    public static void init(Context context, String accountId) {
    }

    public static void setLogLevel(LogLevel level) {
    }
}
