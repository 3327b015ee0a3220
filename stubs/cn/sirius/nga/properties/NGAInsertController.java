/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

public interface NGAInsertController extends NGAdController {
    void showAd();
}
