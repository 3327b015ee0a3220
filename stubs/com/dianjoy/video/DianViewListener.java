/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

public interface DianViewListener {
    /** The argument is a {@link VideoCommon}. */
    void onComplete(Object result);

    void onVideoError(Object error);
}
