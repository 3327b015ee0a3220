package com.talvetro.ad.common.utils;

import android.webkit.MimeTypeMap;

/**
 * MIME 类型
 */
public class MimeUtil {

  private static final String APK_MIME = "application/vnd.android.package-archive";

  /**
   * The MIME type of the URL's file extension; the APK type when the extension is unknown.
   */
  public static String getMimeTypeByUrl(String pUrl) {
    String extension = MimeTypeMap.getFileExtensionFromUrl(pUrl);
    if ("apk".equalsIgnoreCase(extension)) {
      return APK_MIME;
    }
    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension == null ? "" : extension.toLowerCase());
    return mime == null ? APK_MIME : mime;
  }
}
