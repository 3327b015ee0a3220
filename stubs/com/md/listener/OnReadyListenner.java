/* Stand-in for the LMJoy video SDK (com.md): only the members this project calls; see README. */
package com.md.listener;

/** Spelled as the project spells it. */
public interface OnReadyListenner {
    void onIsReady();

    void onNotReady(String message);
}
