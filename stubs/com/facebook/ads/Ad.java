/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members this project calls; see README. */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
