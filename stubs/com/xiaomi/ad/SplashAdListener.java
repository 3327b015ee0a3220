/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad;

public interface SplashAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String errorCode);
}
