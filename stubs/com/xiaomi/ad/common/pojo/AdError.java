/* Stand-in for the Xiaomi ad SDK (com.xiaomi.ad): only the members this project calls; see README. */
package com.xiaomi.ad.common.pojo;

public enum AdError {
    ERROR_NO_AD, ERROR_NETWORK, ERROR_UNKNOWN
}
