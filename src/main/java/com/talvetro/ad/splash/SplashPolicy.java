/*
 * Contract for a splash ad controller: lifecycle hooks, parsing config results, loading,
 * downloading material and choosing a platform to show.
 */
package com.talvetro.ad.splash;

import com.talvetro.ad.business.parser.AdInfo;

/**
 * <p>
 * Description: 开屏广告控制
 * </p>
 */
public interface SplashPolicy {

    void onResume();

    void onPause();

    void onDestory();

    /**
     * 解析配置接口返回的数据
     */
    void parseData(Object[] results);

    void load();

    /**
     * 下载广告素材
     */
    void downloadResource(AdInfo pAdInfo);

    /**
     * 选择平台并展示
     */
    void chosePlatformAndShow(AdInfo pAdInfo);
}
