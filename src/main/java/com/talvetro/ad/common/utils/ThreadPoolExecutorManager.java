package com.talvetro.ad.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理
 */
public class ThreadPoolExecutorManager {

  private static final ThreadPoolExecutorManager INSTANCE = new ThreadPoolExecutorManager();

  /** Image and icon downloads. */
  private final ExecutorService mImageExecutor = Executors.newFixedThreadPool(3);
  /** Any other work, long loops included: a thread each as needed. */
  private final ExecutorService mGeneralExecutor = Executors.newCachedThreadPool();

  private ThreadPoolExecutorManager() {
  }

  public static ThreadPoolExecutorManager getInstance() {
    return INSTANCE;
  }

  public ExecutorService getImageExecutor() {
    return mImageExecutor;
  }

  public ExecutorService getGeneralExecutor() {
    return mGeneralExecutor;
  }
}
