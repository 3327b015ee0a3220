package com.abc.abc.getui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push SDK runs its connection in.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent pIntent) {
        return null;
    }
}
