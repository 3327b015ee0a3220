/* Stand-in for the Yumi ads SDK (com.yumi.android.sdk.ads): only the members this project calls, partly reached by reflection; see README. */
package com.yumi.android.sdk.ads.publish.enumbean;

public enum LayerErrorCode {
    ERROR_NO_FILL(1, "no fill"),
    ERROR_INTERNAL(2, "internal error");

    private final int code;
    private final String msg;

    LayerErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
