/* Stand-in for the Lenovo (Lestore) ad SDK (com.lestore.ad.sdk): only the members this project calls; see README. */
package com.lestore.ad.sdk.listener;

public interface VideoAdvertListener {
    void onVideoRequestSuccess();

    void onVideoRequestFailed(String message);

    void onVideoShowSuccess();

    void onVideoDismiss();
}
