/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members this project calls; see README. */
package com.facebook.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
