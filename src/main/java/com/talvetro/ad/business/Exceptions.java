/*
 * Writes messages to the Android error log under one fixed tag.
 */
package com.talvetro.ad.business;

import android.util.Log;

/**
 * 错误日志；抛出由调用方完成
 */
public class Exceptions {

    private static final String TAG = "ValretixAds_Exceptions";

    public static void error(String pMessage) {
        Log.e(TAG, pMessage);
    }
}
