/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

/** Marker type for the controller handed to onReadyAd. */
public interface NGAdController {
}
