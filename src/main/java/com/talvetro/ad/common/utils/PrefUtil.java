/*
 * Holds one process-wide SharedPreferences instance and exposes static typed get and put helpers
 * on it. getInstance must succeed first. Until then every put is silently dropped, and every get
 * returns null or 0 instead of the caller's default. Writes go through apply, so memory updates at
 * once and the disk write happens asynchronously.
 */
package com.talvetro.ad.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SharedPreferences工具类 <br>
 */
public class PrefUtil {

    private static final String TAG = "ValretixAds_PrefUtil";

    /**
     * Set once by getInstance and never reset, so the file chosen by the first successful call
     * stays in use for the life of the process.
     */
    private static SharedPreferences sInstance;

    /**
     * The first call with a non-null context fixes the file name. Later calls return that same
     * instance whatever pFileName is. Returns null if called first with a null context.
     */
    public static SharedPreferences getInstance(Context pContext, String pFileName) {
        if (sInstance == null && pContext != null) {
            // The outer null test skips the lock once the instance is set. The inner test stops
            // two threads that both passed the outer test from each creating an instance.
            synchronized (SharedPreferences.class) {
                if (sInstance == null) {
                    sInstance = pContext.getApplicationContext().getSharedPreferences(pFileName, Context.MODE_PRIVATE);
                }
            }
        }
        return sInstance;
    }

    public static void print() {
        if (sInstance != null) {
            Log.d(TAG, sInstance.getAll().toString());
        }
    }

    public static void putString(String key, String value) {
        // Logs the key and value before the null check, so the message appears even when the write
        // is dropped.
        LogUtil.d(TAG, "putString->"+key+"   "+value);
        if (sInstance != null) {
            sInstance.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String pDefValue) {
        if (sInstance != null) {
            LogUtil.d(TAG, "getString-->"+key);
            return sInstance.getString(key, pDefValue);
        }
        // Returns null, not pDefValue, when no instance exists.
        return null;
    }

    public static String getString(String key) {
        return sInstance != null ? sInstance.getString(key, null) : null;
    }

    public static void putLong(String key, long value) {
        if (sInstance != null) {
            sInstance.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(String key) {
        return sInstance != null ? sInstance.getLong(key, 0l) : 0l;
    }

    public static long getLong(String key, long pDefValue) {
        // Returns 0, not pDefValue, when no instance exists; getInt(key, pDefValue) below behaves
        // the same way.
        return sInstance != null ? sInstance.getLong(key, pDefValue) : 0l;
    }

    public static int getInt(String key) {
        return sInstance != null ? sInstance.getInt(key, 0) : 0;
    }

    public static int getInt(String key, int pDefValue) {
        return sInstance != null ? sInstance.getInt(key, pDefValue) : 0;
    }

    public static void putInt(String key, int value) {
        if (sInstance != null) {
            sInstance.edit().putInt(key, value).apply();
        }
    }

}
