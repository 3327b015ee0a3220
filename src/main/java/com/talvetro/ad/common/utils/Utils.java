/*
 * Hashes text with MD5 into a hex string.
 */
package com.talvetro.ad.common.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具
 */
public class Utils {

  /**
   * Lower-case hex MD5 of the text.
   */
  public static String md5(String pText) {
    try {
      byte[] digest = MessageDigest.getInstance("MD5").digest(pText.getBytes(StandardCharsets.UTF_8));
      // Signum 1 keeps the number positive, and %032x restores the leading zeros that BigInteger
      // drops, so the result is always 32 characters.
      return String.format("%032x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
