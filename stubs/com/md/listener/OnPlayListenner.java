/* Stand-in for the LMJoy video SDK (com.md): only the members this project calls; see README. */
package com.md.listener;

/** Spelled as the project spells it. */
public interface OnPlayListenner {
    void onPlayFinish();

    void onPlayFail(String message);

    void onDownloadAction();

    void onVideoDetailClose();
}
