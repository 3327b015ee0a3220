/*
 * Static logging wrapper over android.util.Log that drops every message unless the shared debug
 * flag is set. The one-argument methods log under a fixed tag, and the two-argument ones under the
 * caller's tag. getStackTrace renders a Throwable's trace as a string, for example to pass into e.
 */
package com.talvetro.ad.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 日志工具类
 */
public class LogUtil {

  private static final String TAG = "ValretixAds_LogUtil";

  /**
   * Starts true, so all messages are logged until setDebug(false) is called.
   */
  private static boolean sIsDebug = true;

  /**
   * Throwing here also stops reflective instantiation of this static-only class.
   */
  private LogUtil() {
    throw new UnsupportedOperationException("LogUtil  be instantiated");
  }

  /**
   * 设置是否为Debug模式，此模式下会输出更多的日志方便调试
   */
  public static void setDebug(boolean pIsDebug) {
    sIsDebug = pIsDebug;
  }

  public static void i(String msg) {
    if (sIsDebug) {
      Log.i(TAG, msg);
    }
  }

  public static void d(String msg) {
    if (sIsDebug) {
      Log.d(TAG, msg);
    }
  }

  public static void w(String msg) {
    if (sIsDebug) {
      Log.w(TAG, msg);
    }
  }

  public static void e(String msg) {
    if (sIsDebug) {
      Log.e(TAG, msg);
    }
  }

  public static void v(String msg) {
    if (sIsDebug) {
      Log.v(TAG, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (sIsDebug) {
      Log.i(tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (sIsDebug) {
      Log.d(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (sIsDebug) {
      Log.w(tag, msg);
    }
  }

  public static void e(String tag, String msg) {
    if (sIsDebug) {
      Log.e(tag, msg);
    }
  }

  public static void v(String tag, String msg) {
    if (sIsDebug) {
      Log.v(tag, msg);
    }
  }

  /**
   * 返回异常的堆栈信息
   *
   * @param pThrowable 异常类
   * @return 堆栈信息
   */
  public static String getStackTrace(Throwable pThrowable) {
    // printStackTrace writes the full trace, causes included, into the StringWriter, whose text is
    // returned; a null pThrowable throws NullPointerException.
    Writer result = new StringWriter();
    PrintWriter printWriter = new PrintWriter(result);
    pThrowable.printStackTrace(printWriter);
    return result.toString();
  }

}
