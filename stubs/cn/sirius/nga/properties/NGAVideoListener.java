/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

public interface NGAVideoListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onCompletedAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
