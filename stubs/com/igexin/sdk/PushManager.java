/* Stand-in for the Getui push SDK (com.igexin.sdk): only the members this project calls; see README. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

/** Records what the app hands over; starts no service and receives no push. */
public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    /** Set by initialize. */
    public volatile Context initContext;
    public volatile Class<?> pushServiceClass;
    /** Set by registerPushIntentService. */
    public volatile Context intentServiceContext;
    public volatile Class<?> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> serviceClass) {
        initContext = context;
        pushServiceClass = serviceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends Service> intentServiceClass) {
        intentServiceContext = context;
        this.intentServiceClass = intentServiceClass;
    }
}
