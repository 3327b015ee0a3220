/*
 * Logs each push broadcast's extras along with the class name of the activity the receiver was
 * built with, and changes no state.
 */
package com.abc.abc.getui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the push broadcasts ("com.abc.abc.getui.BROADCAST") for the game's activity.
 */
public class MyReceiver extends BroadcastReceiver {

    private static final String TAG = "MyReceiver";
    /**
     * The activity is held for the receiver's whole life and is read only for its class name.
     */
    private final Activity mActivity;

    public MyReceiver(Activity pActivity) {
        mActivity = pActivity;
    }

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // getExtras can be null, and string concatenation then prints "null".
        Log.i(TAG, "push for " + mActivity.getLocalClassName() + ": " + pIntent.getExtras());
    }
}
