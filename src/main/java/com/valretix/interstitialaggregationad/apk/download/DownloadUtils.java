package com.valretix.interstitialaggregationad.apk.download;

import com.valretix.interstitialaggregationad.utility.AdUtil;

/**
 * APK 下载用到的名字、路径与进度
 */
public class DownloadUtils {

    /**
     * The file name of the URL, e.g. "game.apk" for ".../game.apk".
     */
    public static String getAPkName(String url) {
        return AdUtil.getFileAllNameByUrl(url);
    }

    public static String getApkPath(String url) {
        return AdUtil.getPackagePath(url);
    }

    /**
     * The progress in percent, shown as "NN%".
     */
    public static int getADProress(int progress) {
        return progress;
    }
}
