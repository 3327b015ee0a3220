/* Stand-in for the Chartboost SDK (com.chartboost.sdk): only the members this project calls; see README. */
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {
    }

    /** Only the type is used (the project prints it); the stand-in never fails a load. */
    public enum CBImpressionError {
    }
}
