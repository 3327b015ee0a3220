package com.talvetro.ad.splash;

/**
 * <p>
 * Description: 开屏广告回调
 * </p>
 */
public interface SplashAdListener {

    /**
     * 广告展示
     */
    void onAdPresent();

    /**
     * 广告点击
     */
    void onAdClicked();

    /**
     * 跳过广告
     *
     * @param usedMillis ：从展示到跳过的毫秒数
     */
    void onAdSkip(long usedMillis);

    /**
     * 广告关闭
     */
    void onAdDismissed();

    /**
     * 广告失败
     *
     * @param message ：失败原因
     */
    void onAdFailure(String message);
}
