/*
 * Two argument-free callbacks that end SDK initialisation: finished or failed.
 */
package com.nordezo.listener;

/**
 * SDK初始化监听器
 */
public interface VideoNordeZoInitListener {

    void onInitFinished();

    void onInitFailed();
}
