/* Stand-in for the Meizu advertise SDK (com.meizu.advertise.api): only the members this project calls; see README. */
package com.meizu.advertise.api;

public interface ClosableAdListener {
    void onLoadFinished();

    void onNoAd(long code);

    void onError(String message);

    void onExposure();

    void onClick();

    void onClose();
}
