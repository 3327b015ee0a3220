package com.talvetro.ad.adx.video;

import android.os.Environment;

/**
 * ADX 视频广告的本地目录
 */
public final class ADXVideoConfig {

    private static final String AD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/.skynet/v2/adxad/";

    /**
     * The system DownloadManager saves APKs here (".skynet/v2/adxad/apk/" in the public external
     * directory). Ends in "/".
     */
    public static final String AD_APK_ROOT_PATH = AD_ROOT_PATH + "apk/";

    /**
     * Landing page zips and their unzipped folders. Ends in "/".
     */
    public static final String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "html/";

    /**
     * Video files; joined with File.separator.
     */
    public static final String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "video";

    private ADXVideoConfig() {
    }
}
