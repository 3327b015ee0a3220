/* Stand-in for the GDT (Tencent Guangdiantong) SDK (com.qq.e): only the members this project calls, partly reached by reflection; see README. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * A native-ad loader with an ad in stock: loadAD answers onADLoaded with one ad. Its URLs come from
 * the static fields below, so a test can point them at the real ad-server port. The URLs keep the
 * GDT shape ".../0/<name>/<file>", from which GDT_YS takes the local file name.
 */
public class NativeAD {
    public static String iconUrl = "http://127.0.0.1:8080/img/0/gdt_icon/ad.png";
    public static String imgUrl = "http://127.0.0.1:8080/img/0/gdt_image/ad.png";
    public static String title = "Stand-in ad";
    public static String desc = "An ad from the GDT stand-in";

    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        NativeADDataRef ad = new NativeADDataRef(iconUrl, imgUrl, title, desc);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onADLoaded(Collections.singletonList(ad));
        });
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(int errorCode);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, int errorCode);
    }
}
