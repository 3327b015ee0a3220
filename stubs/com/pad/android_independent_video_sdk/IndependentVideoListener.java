/* Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk): only the members this project calls; see README. */
package com.pad.android_independent_video_sdk;

/** Method names spelled as the project spells them. */
public interface IndependentVideoListener {
    void videoVailable(IndependentVideoAvailableState state);

    void videoDidStartLoad();

    void videoDidFinishLoad(boolean success);

    void videoDidLoadError(String message);

    void videoDidClosed();

    void videoCompletePlay();

    void videoPlayError(String message);

    void videoWillPresent();
}
