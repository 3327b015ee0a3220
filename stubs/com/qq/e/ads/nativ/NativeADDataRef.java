/* Stand-in for the GDT (Tencent Guangdiantong) SDK (com.qq.e): only the members this project calls, partly reached by reflection; see README. */
package com.qq.e.ads.nativ;

import android.view.View;

/** The data of one native ad, as delivered by NativeAD. */
public class NativeADDataRef {
    private final String iconUrl;
    private final String imgUrl;
    private final String title;
    private final String desc;

    public NativeADDataRef(String iconUrl, String imgUrl, String title, String desc) {
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.title = title;
        this.desc = desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getAPPScore() {
        return 4;
    }

    public boolean isAPP() {
        return false;
    }

    public void onExposured(View view) {
    }

    public void onClicked(View view) {
    }
}
