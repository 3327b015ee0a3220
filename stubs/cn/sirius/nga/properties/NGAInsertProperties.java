/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGAInsertProperties {
    private NGAInsertListener listener;

    public NGAInsertProperties(Activity activity, String appId, String posId, ViewGroup container) {
    }

    public void setListener(NGAInsertListener listener) {
        this.listener = listener;
    }

    /** Not called by the project; read by the stand-in's NGASDK.loadAd. */
    public NGAInsertListener getListener() {
        return listener;
    }
}
