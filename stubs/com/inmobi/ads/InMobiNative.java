/* Stand-in for the InMobi SDK (com.inmobi): only the members this project calls; see README. */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad with an ad in stock: load answers onAdLoadSucceeded, and getAdContent gives a JSON
 * string (title, description, icon.url, screenshots.url, landingURL). bind answers onAdDisplayed,
 * unbind answers onAdDismissed, reportAdClickAndOpenLandingPage answers onUserLeftApplication.
 * Tests may point the URLs at the real ad-server port through the static fields below.
 */
public class InMobiNative {
    public static String imageUrl = "http://127.0.0.1:8080/img/ad.png";
    public static String iconUrl = "http://127.0.0.1:8080/img/ad.png";
    public static String landingUrl = "http://127.0.0.1:8080/landing";

    private static final Map<View, InMobiNative> BOUND = new WeakHashMap<>();

    private final NativeAdListener listener;
    private boolean loaded;

    public InMobiNative(Context context, long placementId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (listener != null) listener.onAdLoadSucceeded(this);
        });
    }

    /** The ad content as a JSON string, or null before a load. */
    public Object getAdContent() {
        if (!loaded) return null;
        try {
            return new JSONObject()
                    .put("title", "Stand-in ad")
                    .put("description", "An ad from the InMobi stand-in")
                    .put("icon", new JSONObject().put("url", iconUrl))
                    .put("screenshots", new JSONObject().put("url", imageUrl))
                    .put("landingURL", landingUrl)
                    .toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public void reportAdClick(Map<String, String> params) {
    }

    public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onUserLeftApplication(this);
        });
    }

    public static void bind(View view, InMobiNative ad) {
        if (view == null || ad == null) return;
        BOUND.put(view, ad);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.listener != null) ad.listener.onAdDisplayed(ad);
        });
    }

    public static void unbind(View view) {
        InMobiNative ad = BOUND.remove(view);
        if (ad == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad.listener != null) ad.listener.onAdDismissed(ad);
        });
    }

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDisplayed(InMobiNative ad);

        void onAdDismissed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }
}
