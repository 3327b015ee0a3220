/*
 * Builds a native ad adapter for "GDT" or "Inmobi", but only when that SDK's native-ad class can
 * be loaded; any other name or a missing class returns null. Nothing is cached, so each call makes
 * a new object.
 */
package com.valretix.interstitialaggregationad.factory;

import com.valretix.interstitialaggregationad.platform.BaseNativePlatform;
import com.valretix.interstitialaggregationad.platform.GDTNative;
import com.valretix.interstitialaggregationad.platform.InmobiNative;

public class NativeFactory {
    private static final String TAG="ValretixAds_NativeFactory";
    /**
     * 创建一个基础对象
     */
    public static BaseNativePlatform createPlatform(String ADName) {
        BaseNativePlatform basePlatform=null;

        //判断第三方创建对应对象
        if ("GDT".equals(ADName)) {
            // A missing class, or any exception from the adapter's constructor, is caught and
            // printed, leaving the result null.
            try {
                if (Class.forName("com.qq.e.ads.nativ.NativeAD") != null) {
                    basePlatform = new GDTNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("Inmobi".equals(ADName)){
            try {
                if (Class.forName("com.inmobi.ads.InMobiNative")!=null){
                    basePlatform = new InmobiNative();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return basePlatform;
    }
}
