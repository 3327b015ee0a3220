/* Stand-in for the NGA (Aliyun) video SDK (cn.sirius.nga): only the members this project calls; see README. */
package cn.sirius.nga;

import android.app.Application;

import cn.sirius.nga.properties.NGAInsertProperties;
import cn.sirius.nga.properties.NGAVideoProperties;

public interface NGASDK {
    void setDebugMode(boolean debug);

    void init(Application application, String appId, InitCallback callback);

    void loadAd(NGAVideoProperties properties);

    void loadAd(NGAInsertProperties properties);

    interface InitCallback {
        void success();

        void fail(Throwable throwable);
    }
}
