/* Stand-in for the Centrixlink SDK (com.centrixlink.SDK): only the members this project calls; see README. */
package com.centrixlink.SDK;

import java.util.Map;

public interface CentrixlinkVideoADListener {
    void centrixLinkHasPreloadAD(boolean isAdPlayable);

    void centrixLinkVideoADWillShow(Map<String, Object> info);

    void centrixLinkVideoADDidShow(Map<String, Object> info);

    /** The map holds a Boolean under "playFinished". */
    void centrixLinkVideoADClose(Map<String, Object> info);

    void centrixLinkVideoADShowFail(Map<String, Object> info);

    void centrixLinkVideoADAction(Map<String, Object> info);
}
