/* Stand-in for Google Play services Ads (com.google.android.gms.ads): only the members this project calls; see README. */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
