/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad.common.pojo;

/** An ad event; mType is 0 shown, 1 clicked, 2 closed. */
public class AdEvent {
    public static final int TYPE_VIEW = 0;
    public static final int TYPE_CLICK = 1;
    public static final int TYPE_CLOSE = 2;

    public final int mType;

    public AdEvent(int type) {
        mType = type;
    }

    public String name() {
        switch (mType) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            case TYPE_CLOSE:
                return "CLOSE";
            default:
                return "UNKNOWN";
        }
    }
}
