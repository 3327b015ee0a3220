/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

public interface NGAVideoController extends NGAdController {
    boolean hasCacheAd();

    void showAd();
}
