/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

public interface NGAInsertListener {
    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
