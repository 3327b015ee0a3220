/*
 * Application class that turns on multidex and passes the attach-context and create callbacks to
 * Whale, each after the superclass call.
 */
package com.lib.ledouad;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.idsky.single.pack.Whale;

public class DSApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Whale.onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Whale.onAppAttachBaseContext(this);
    }
}
