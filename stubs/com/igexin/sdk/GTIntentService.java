/* Stand-in for the Getui push SDK (com.igexin.sdk): only the members this project calls; see README. */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Intent;

/** Base class of the app's push intent service. The stand-in never delivers anything to it. */
public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
