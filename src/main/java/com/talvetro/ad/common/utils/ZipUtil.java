/*
 * Unpacks a zip archive entry by entry into a folder, streaming each file through an 8 KB buffer.
 */
package com.talvetro.ad.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

  /**
   * Extracts every entry of the zip file under the folder, making its sub-folders.
   */
  public static void unzipFile(File pZipFile, String pFolderPath) throws IOException {
    File folder = new File(pFolderPath);
    try (ZipFile zip = new ZipFile(pZipFile)) {
      for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
        ZipEntry entry = entries.nextElement();
        File target = new File(folder, entry.getName());
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // Parent folders are made here too, since a file entry may come without a directory entry
        // for its folder.
        target.getParentFile().mkdirs();
        // Each entry's streams close before the next entry starts; an IOException stops extraction
        // and leaves files already written in place.
        try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
          byte[] buffer = new byte[8192];
          int count;
          while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
          }
        }
      }
    }
  }
}
