/* Stand-in for the Domob independent video SDK (com.pad.android_independent_video_sdk): only the members this project calls; see README. */
package com.pad.android_independent_video_sdk;

public enum IndependentVideoAvailableState {
    VideoStateDownloading,
    VideoStateFinishedCache,
    VideoStateNoExist
}
