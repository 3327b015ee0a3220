/* Stand-in for the DianView (Dianjoy) video SDK (com.dianjoy.video): only the members this project calls; see README. */
package com.dianjoy.video;

/** Init result; the response is JSON whose int "status" is 1 on success. */
public class VideoCommon {
    private final String orgResponse;

    VideoCommon(String orgResponse) {
        this.orgResponse = orgResponse;
    }

    public String getOrgResponse() {
        return orgResponse;
    }
}
