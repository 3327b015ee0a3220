package com.valretix.interstitialaggregationad.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's settings from the meta-data of its manifest's application entry.
 */
public class ResourceLoader {

    private final Bundle mMetaData;

    private ResourceLoader(Bundle pMetaData) {
        mMetaData = pMetaData;
    }

    public static ResourceLoader getDefault(Context pContext) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ResourceLoader(metaData);
    }

    /**
     * The value for the key, or null when the manifest has none.
     */
    public String getConfig(String pKey) {
        if (mMetaData == null || mMetaData.get(pKey) == null) {
            return null;
        }
        return String.valueOf(mMetaData.get(pKey));
    }
}
