/*
 * Static helpers that build local file paths under configured root directories from download URLs
 * and split names at their last slash or dot. They also recursively delete a file or folder and
 * check whether a picture exists under the picture root. Most string helpers return null for null
 * input.
 */
package com.valretix.interstitialaggregationad.utility;

import android.text.TextUtils;

import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import java.io.File;

/**
 * Some feature procesing functions
 */
public class AdUtil {
    private static final String TAG = "ValretixAds_AdUtil";

    /**
     * 获取文件文件路径.
     * @param folderName 文件夹名字
     * @param absoluteUrl 文件地址
     */
    public static String getFilePath(String folderName, String absoluteUrl) {
        String result = null;
        if (absoluteUrl != null) {
            // The root path is prefixed as is, with no separator added. For folder "img" and URL
            // "x/y/b.apk" the result is root + "img/b.apk". A URL with no slash is used whole,
            // since lastIndexOf gives -1 and the start becomes 0.
            result = NordeZoConfiguration.AD_ADX_APK_ROOT_PATH + folderName + "/" + absoluteUrl.
                    substring(absoluteUrl.lastIndexOf("/") + 1);
        }
        return result;
    }

    /**
     * 获取APK文件路径.
     * @param absoluteUrl 文件地址
     */
    public static String getPackagePath(String absoluteUrl) {
        String result = null;
        if (absoluteUrl != null) {
            result = NordeZoConfiguration.AD_ADX_APK_ROOT_PATH + absoluteUrl.
                    substring(absoluteUrl.lastIndexOf("/") + 1);
        }
        return result;
    }

    /**
     * 获取文件格式.
     * @param fileName 文件名字
     */
    public static String getFileFormat(String fileName) {
        String result = null;
        if (fileName != null) {
            // For example, "a.b.txt" gives "txt". A name without a dot is returned whole, because
            // -1 + 1 is 0.
            result = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return result;
    }

    /**
     * 获取文件名字.
     * @param fileName 文件名字
     */
    public static String getFileName(String fileName) {
        String result = null;
        if (fileName != null) {
            // For example, "a.b.txt" gives "a.b". A name without a dot makes the end index -1, and
            // substring throws StringIndexOutOfBoundsException.
            result = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return result;
    }

    /**
     * 获取不带后缀的文件名字.
     * @param url 文件地址
     */
    public static String getFileNameByUrl(String url) {
        String result = null;
        if (url != null) {
            // A last segment without "." has no suffix and is taken whole.
            result = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".") < url.lastIndexOf("/")
                    ? url.length() : url.lastIndexOf("."));
        }
        return result;
    }

    /**
     * 获取完整的文件名字.
     * @param url 文件地址
     */
    public static String getFileAllNameByUrl(String url) {
        String result = null;
        // Unlike the helpers above, an empty string also gives null here.
        if (!TextUtils.isEmpty(url)) {
            result = url.substring(url.lastIndexOf("/") + 1);
        }
        return result;
    }

    /**
     * 删除文件夹或者文件.
     */
    public static void delete(File file) {
        // The boolean result of File.delete is ignored, so a file that cannot be removed stays
        // without any report.
        if (file.isFile()) {
            try {
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                // listFiles returns null when the path cannot be listed; the folder is then
                // deleted directly.
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    // Children go first because File.delete removes only an empty directory.
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);
                    }
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断图片文件是否已经存在
     */
    public static boolean getImageFileIsExist(String pathName) {
        boolean result = false;
        if(!TextUtils.isEmpty(pathName)) {
            // pathName is appended to the picture root directly, so it should be relative to that
            // root.
            File file = new File(NordeZoConfiguration.AD_ADX_PICTURE_ROOT_PATH + pathName);
            result = file.exists();
        }
        return result;
    }
}
