/*
 * Builds ad-event statistics reports and posts them as JSON. Callers fill a Builder, either
 * directly or through reportAdx from an AdInfo, and the report helpers stamp the source type and
 * material type before calling postReport. postReport merges the builder's fields with device and
 * app data read at send time into one JSON object and hands it to HttpHelper for a fixed path
 * under AdxConfig.STAT_HOST. A single shared instance holds the application context and app key
 * that init stores, and postReport reads both; before init they are null, and appKey is then sent
 * as "-1". reportToDsp forwards a ready-made URL to HttpHelper unchanged.
 */
package com.talvetro.ad.business.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.business.utils.MacroReplace;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.PackageUtil;
import com.talvetro.ad.common.utils.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报统计接口
 * <P>
 * 广告日志聚合上报信息，开发者与dsp的消息传递 上报工具
 */
public class ReportHelper {

    //素材类型
    public static final int AD_TYPE_VIDEO = 1;
    /**
     * Together with AD_TYPE_VIDEO these are the adType values: reportVideo, reportInterstitial and
     * reportSplash write 1, 2 and 4 themselves, while reportAdx copies whatever AdInfo.getAdType
     * returns.
     */
    public static final int AD_TYPE_INTERSTITIAL = 2;
    public static final int AD_TYPE_DIY = 3;
    public static final int AD_TYPE_SPLASH = 4;
    public static final int AD_TYPE_NATIVE = 5;

    //广告来源类型
    public static final int SSP_TYPE_ADX = 1;
    /**
     * Sent as sspType: the three mediation helpers write 2, and reportAdx writes SSP_TYPE_ADX (1).
     */
    public static final int SSP_TYPE_MEDIATION = 2;

    //平台
    private final static int PLATFORM_ANDROID = 1;

    //字段
    private static final String KEY_AD_ID = "adId";
    /**
     * JSON field names of the body built in postReport; renaming any of them changes the payload
     * the stats endpoint receives.
     */
    private static final String KEY_BLOCK_ID = "blockId";
    private static final String KEY_EVENT_TYPE = "eventType";
    private static final String KEY_PROVIDER_ID = "providerId";
    private static final String KEY_BID_ID = "bidId";
    private static final String KEY_OUT_BID_ID = "outBidId";
    private static final String KEY_DSP_ID = "dspId";
    private static final String KEY_APP_KEY = "appKey";
    private static final String KEY_SDK_VERSION = "sdkVersion";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_MODEL = "model";
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_IMEI = "imei";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_NET_TYPE = "netType";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_VH = "vh";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_CHARGE_TYPE = "chargeType";
    private static final String KEY_PRICE = "price";
    private static final String KEY_DSP_VERSION = "dspVersion";
    private static final String KEY_SSP_TYPE = "sspType";
    private static final String KEY_CHANNEL_ID = "cid";
    private static final String KEY_ORIGINALITY_ID = "originalityId";
    private static final String KEY_USED_TIME = "usedTime";
    private static final String KEY_AD_SUB_TYPE = "adSubType";
    private static final String KEY_POINT_X = "pointX";
    private static final String KEY_POINT_Y = "pointY";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static ReportHelper sInstance;
    /**
     * 启动传入的 appKey
     */
    private String appKey;
    /**
     * Set by init to the application context rather than the caller's context, so the static
     * singleton does not hold on to a short-lived Activity; it stays null until init runs.
     */
    private Context mContext;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ReportHelper() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance; after the first creation every call returns the same object.
     */
    public static ReportHelper getInstance() {
        if (sInstance == null) {
            synchronized (ReportHelper.class) {
                if (sInstance == null) {
                    sInstance = new ReportHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Throws RuntimeException for a null context or a null or empty appKey, since
     * TextUtils.isEmpty treats both as empty. Calling init again simply replaces both stored
     * values.
     */
    public void init(Context context, String appKey) {
        if (context == null) {
            throw new RuntimeException("context not be null");
        }

        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("appkey not be null");
        }
        this.mContext = context.getApplicationContext();
        this.appKey = appKey;

    }

    /**
     * A null builder is ignored without error. Otherwise any sspType or adType the caller set is
     * overwritten with mediation and video before sending.
     */
    public void reportVideo(ReportHelper.Builder builder) {
        if (builder != null) {
            builder.setSspType(ReportHelper.SSP_TYPE_MEDIATION);
            builder.setAdType(ReportHelper.AD_TYPE_VIDEO);

            postReport(builder);
        }
    }

    /**
     * Same as reportVideo but stamps adType 4; the builder is mutated, so reusing it later keeps
     * these values.
     */
    public void reportSplash(ReportHelper.Builder builder) {
        if (builder != null) {

            builder.setSspType(ReportHelper.SSP_TYPE_MEDIATION);
            builder.setAdType(ReportHelper.AD_TYPE_SPLASH);

            // getInstance() returns this same object here, because the private constructor is only
            // called from getInstance.
            getInstance().postReport(builder);

        }
    }

    /**
     * Same pattern as reportSplash with adType 2; a null builder sends nothing.
     */
    public void reportInterstitial(ReportHelper.Builder builder) {
        if (builder != null) {
            builder.setSspType(ReportHelper.SSP_TYPE_MEDIATION);
            builder.setAdType(ReportHelper.AD_TYPE_INTERSTITIAL);

            getInstance().postReport(builder);
        }
    }

    /**
     * Passes a null blockId, which postReport turns into the placeholder "-1".
     */
    public void reportAdx(AdInfo adInfo, String eventType) {
        reportAdx(adInfo, null, eventType);

    }

    /**
     * 统计
     *
     * @param adInfo
     * @param eventType
     * @param blockId
     */
    public void reportAdx(AdInfo adInfo, String blockId, String eventType) {
        // adInfo must not be null, or the first getter call throws NullPointerException before
        // anything is sent. Every ID, price, currency and charge type is copied from AdInfo, while
        // eventType and blockId come from the caller.
        Builder builder = new Builder()
            .setSspType(ReportHelper.SSP_TYPE_ADX)
            .setAdType(adInfo.getAdType())
            .setBidId(adInfo.getBidId())
            .setDspId(adInfo.getDspId())
            .setOutBidId(adInfo.getOutBidId())
            .setAdId(adInfo.getAdId())
            .setEventType(eventType)
            .setBlockId(blockId)
            .setPrice(adInfo.getPrice())
            .setCurrency(adInfo.getCurrency())
            .setOriginalityId(adInfo.getOriginalityId())
            .setChargeType(adInfo.getChargeType());

        // Only a skip event carries the watch time; for every other event userTime stays at the
        // Builder default 0, and that 0 is what gets reported. setUserTime returns void, so it
        // cannot join the chain above.
        if (EventType.SKIP.equals(eventType)) {
            builder.setUserTime(adInfo.getUsedTime());
        }

        // Runs synchronously on the caller's thread up to the HttpHelper call, including all the
        // device lookups in postReport.
        getInstance().postReport(builder);

    }

    /**
     * Device data is re-read on every call, not cached. String fields from the builder fall back
     * to "-1" when null or empty. Int fields are sent as stored, so an unset adType, currency,
     * chargeType, sspType, pointX or pointY goes out as -1, and adSubType or userTime as 0.
     */
    public void postReport(ReportHelper.Builder builder) {

        String brand = Build.BRAND;
        // After ContextUtil.stringClean, an empty result is replaced by "UNKNOWN", so a device
        // with a blank Build.BRAND still reports a brand.
        brand = ContextUtil.stringClean(brand);

        if (TextUtils.isEmpty(brand)) {

            brand = "UNKNOWN";
        }

        String model = Build.MODEL;
        // Same cleaning and "UNKNOWN" fallback as brand, applied to Build.MODEL.
        model = ContextUtil.stringClean(model);

        if (TextUtils.isEmpty(model)) {

            model = "UNKNOWN";
        }

        // Every put below sits inside one try, so a JSONException from any of them abandons the
        // whole report rather than sending a partial one.
        JSONObject jsonObject = new JSONObject();
        try {
            // providerId is the constant string "1" in every report.
            jsonObject.put(KEY_PROVIDER_ID, "1");

            // Each ID uses the same rule: null or "" becomes "-1", so the key is always present.
            // For example, a bidId of "" is sent as "-1", while "abc" is sent unchanged.
            jsonObject.put(KEY_BID_ID,
                TextUtils.isEmpty(builder.bidId) ? "-1" : builder.bidId);

            jsonObject.put(KEY_OUT_BID_ID,
                TextUtils.isEmpty(builder.outBidId) ? "-1" : builder.outBidId);

            jsonObject.put(KEY_DSP_ID,
                TextUtils.isEmpty(builder.dspId) ? "-1" : builder.dspId);

            jsonObject.put(KEY_AD_ID,
                TextUtils.isEmpty(builder.adId) ? "-1" : builder.adId);

            jsonObject.put(KEY_BLOCK_ID,
                TextUtils.isEmpty(builder.blockId) ? "-1" : builder.blockId);

            // Taken from the value init stored, so a report made before init carries "-1" here.
            jsonObject.put(KEY_APP_KEY,
                TextUtils.isEmpty(appKey) ? "-1" : appKey);

            // Numeric; a builder that never had setAdType called sends -1.
            jsonObject.put(KEY_AD_TYPE, builder.adType);
            jsonObject.put(KEY_EVENT_TYPE, TextUtils.isEmpty(builder.eventType) ?
                "-1" : builder.eventType);

            jsonObject.put(KEY_BRAND, TextUtils.isEmpty(brand) ? "-1" : brand);
            jsonObject.put(KEY_MODEL, TextUtils.isEmpty(model) ? "-1" : model);
            // Unlike the IDs above, these helper results get no "-1" fallback. If a helper returns
            // null, org.json's put removes the key, so it is simply absent from the body.
            jsonObject.put(KEY_IMEI, ContextUtil.getIMEI(mContext));
            jsonObject.put(KEY_IMSI, ContextUtil.getIMSI(mContext));
            jsonObject.put(KEY_NET_TYPE, SystemUtil.getNetworkType(mContext));
            jsonObject.put(KEY_OPERATOR, SystemUtil.getOperator(mContext));
            jsonObject.put(KEY_PLATFORM, PLATFORM_ANDROID);

            // The array needs at least two entries. Index 0 and index 1 are joined with "*", so
            // {1080, 1920} becomes "1080*1920".
            int[] resolution = SystemUtil.getResolution(mContext);
            StringBuilder sb = new StringBuilder();
            sb.append(resolution[0])
                .append("*")
                .append(resolution[1]);

            jsonObject.put(KEY_RESOLUTION, sb.toString());

            // UUID and app version come from the stored context, which is why init must have run
            // before any report.
            jsonObject.put(KEY_UUID, ContextUtil.getUUID(mContext));

            jsonObject.put(KEY_APP_VERSION,
                PackageUtil.getVersionName(mContext));

            jsonObject.put(KEY_SDK_VERSION, "3.1.2");

            // The float is widened to double. org.json rejects NaN or infinite values with a
            // JSONException, which drops the whole report; an unset price is sent as 0.0.
            jsonObject.put(KEY_PRICE, builder.price);
            jsonObject.put(KEY_CURRENCY, builder.currency);
            jsonObject.put(KEY_CHARGE_TYPE, builder.chargeType);

            // dspVersion is never set by the report helpers in this class, so unless a caller sets
            // it, it goes out as "-1".
            jsonObject.put(KEY_DSP_VERSION,
                TextUtils.isEmpty(builder.dspVersion) ? "-1" : builder.dspVersion);

            jsonObject.put(KEY_SSP_TYPE, builder.sspType);
            jsonObject.put(KEY_CHANNEL_ID, MacroReplace.getChannel(mContext));

            jsonObject.put(KEY_ORIGINALITY_ID,
                TextUtils.isEmpty(builder.originalityId) ? "-1" : builder.originalityId);

            // 0 unless reportAdx handled a skip event or the caller set it.
            jsonObject.put(KEY_USED_TIME, builder.userTime);
            jsonObject.put(KEY_AD_SUB_TYPE, builder.adSubType);

            // -1 unless the caller set the coordinates.
            jsonObject.put(KEY_POINT_X, builder.pointX);
            jsonObject.put(KEY_POINT_Y, builder.pointY);

            // The path is appended to STAT_HOST without a separator, so the host constant must end
            // with "/" for the URL to be well formed.
            String url = AdxConfig.STAT_HOST + "adx/v1/reportAdx";
            String params = jsonObject.toString();
            // The body is the JSON text. Whether the request is sent synchronously or retried is
            // decided inside HttpHelper.
            HttpHelper.getInstance().postReport(url, params);

        } catch (JSONException e) {
            // The failure is printed and swallowed; the caller gets no signal that the report was
            // not sent.
            e.printStackTrace();
        }
    }

    /**
     * 上报 dsp
     *
     * @param url 上报域名地址
     */
    public void reportToDsp(String url) {
        // A null or empty URL is skipped silently. Any other URL is passed to HttpHelper exactly
        // as given, with no macro substitution or parameters added here.
        if (!TextUtils.isEmpty(url)) {
            HttpHelper.getInstance().reportToDsp(url);
        }
    }

    /**
     * String codes written into eventType. reportAdx compares against SKIP to decide whether to
     * attach the watch time; no other code changes how a report is built in this class.
     */
    public static class EventType {
        /**
         * 配置接口请求
         */
        public static final String REQUEST_CONFIG = "01";
        /**
         * 配置接口返回
         */
        public static final String CONFIG_READY = "02";
        /**
         * 开始缓存资源
         */
        public static final String CACHE_START = "03";
        /**
         * 资源缓存完成
         */
        public static final String CACHE_READY = "04";
        /**
         * 开始播放
         */
        public static final String PLAY = "05";
        /**
         * 点击广告
         */
        public static final String CLICK = "06";
        /**
         * 点击关闭
         */
        public static final String CLOSE = "07";
        /**
         * 给用户奖励
         */
        public static final String REWARD = "08";
        /**
         * 重新播放
         */
        public static final String REPLAY = "09";
        /**
         * 跳转App浏览器
         */
        public static final String JUMP_APP_BROWSER = "10";
        /**
         * 跳转内置浏览器
         */
        public static final String JUMP_INTE_BROWSER = "11";
        /**
         * 跳转应用市场
         */
        public static final String JUMP_MARKET = "12";
        /**
         * 初始化SDK
         */
        public static final String INIT_SDK = "15";
        /**
         * SDK展示
         */
        public static final String SDK_SHOW = "14";
        /**
         * 跳过视频
         */
        public static final String SKIP = "16";
        /**
         * 开始下载apk
         */
        public static final String DOWNLOAD_APP = "41";
        /**
         * 下载apk成功
         */
        public static final String DOWNLOAD_APP_SUCCESS = "42";
        /**
         * 开始安装apk
         */
        public static final String INSTALL_APP = "43";
        /**
         * 安装apk成功
         */
        public static final String INSTALL_APP_SUCCESS = "44";
        /**
         * 正常情况
         */
        public static final String NORMAL = "1700";
        /**
         * 参数错误
         */
        public static final String PARAM_ERROR = "1701";
        /**
         * 无广告位
         */
        public static final String NO_PLATFORM = "1702";
        /**
         * 网络错误
         */
        public static final String NETWORK_ERROR = "1703";
        /**
         * 超过最大曝光
         */
        public static final String IMPRESSION_UPPER = "1704";
        /**
         * 随机失败
         */
        public static final String RANDOM_FAILED = "1705";
        /**
         * 广主曝光控制
         */
        public static final String ADVERTISER_IMPRESSION_UPPER = "1706";

    }

    /**
     * 上报时所需参数所在类 广告日志聚合上报信息设计所需参数
     */
    public static class Builder {

        /**
         * 平台提供渠道唯一标识
         */
        private int providerId = -1;
        /**
         * 开发者平台广告id
         */
        private String bidId;
        /**
         * 出价交互id
         */
        private String outBidId;
        /**
         * Dsp id
         */
        private String dspId;
        /**
         * 广告id
         */
        private String adId;
        /**
         * 广告位id
         */
        private String blockId;
        //app 的key
        private String appKey;
        //素材类型:1视频，2插屏，3diy自渲染, 4闪屏, 5原生
        private int adType = -1;
        //事件类型
        private String eventType;
        //手机品牌
        private String brand;
        //手机型号
        private String model;
        //移动设备标识
        private String imei;
        //终端手机卡唯一用户身份的标识
        private String imsi;
        //网络类型
        private int netType = -1;
        //运营商
        private int operator = -1;
        //平台 1为Android
        private int platform = -1;
        //分辨率
        private String resolution;
        //uuid
        private String uuid;
        //app版本名称
        private String appVersion;
        //SDk版本号
        private String sdkVersion;

        //竞价价格
        private float price;
        //价格的货币单位
        private int currency = -1;
        //计费类型
        private int chargeType = -1;
        /**
         * dsp返回的接口版本号
         */
        private String dspVersion;
        /**
         * 广告来源分类 1:adx广告 ,2:mediation
         */
        private int sspType = -1;

        /**
         * 渠道ID
         */
        private String channelId;

        /**
         * 广告主信息编号
         */
        private String originalityId;
        /**
         * 广告子类型
         */
        private int adSubType;
        /**
         * 用户看广告视频时间
         */
        private int userTime;
        /**
         * Both default to -1, and postReport sends them unchanged, so a report that never sets
         * them carries -1 for both coordinates.
         */
        private int pointX = -1;
        private int pointY = -1;

        /**
         * The getters only return stored values. postReport reads the fields directly, so its
         * output does not depend on them.
         */
        public int getProviderId() {
            return providerId;
        }

        /**
         * Setters up to setOriginalityId return this, which allows the chained construction used
         * in reportAdx.
         */
        public ReportHelper.Builder setProviderId(int providerId) {
            this.providerId = providerId;
            return this;
        }

        public String getBidId() {
            return bidId;
        }

        public ReportHelper.Builder setBidId(String bidId) {
            this.bidId = bidId;
            return this;
        }

        public String getOutBidId() {
            return outBidId;
        }

        public ReportHelper.Builder setOutBidId(String outBidId) {
            this.outBidId = outBidId;
            return this;
        }

        public String getDspId() {
            return dspId;
        }

        public ReportHelper.Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public String getAdId() {
            return adId;
        }

        public ReportHelper.Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public String getBlockId() {
            return blockId;
        }

        public ReportHelper.Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public String getAppKey() {
            return appKey;
        }

        public ReportHelper.Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public int getAdType() {
            return adType;
        }

        public ReportHelper.Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public String getEventType() {
            return eventType;
        }

        public ReportHelper.Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public String getBrand() {
            return brand;
        }

        public ReportHelper.Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public String getModel() {
            return model;
        }

        public ReportHelper.Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public String getImei() {
            return imei;
        }

        public ReportHelper.Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public String getImsi() {
            return imsi;
        }

        public ReportHelper.Builder setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public int getNetType() {
            return netType;
        }

        public ReportHelper.Builder setNetType(int netType) {
            this.netType = netType;
            return this;
        }

        public int getOperator() {
            return operator;
        }

        public ReportHelper.Builder setOperator(int operator) {
            this.operator = operator;
            return this;
        }

        public int getPlatform() {
            return platform;
        }

        public ReportHelper.Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }

        public String getResolution() {
            return resolution;
        }

        public ReportHelper.Builder setResolution(String resolution) {
            this.resolution = resolution;
            return this;
        }

        public String getUuid() {
            return uuid;
        }

        public ReportHelper.Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public ReportHelper.Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }

        public ReportHelper.Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public float getPrice() {
            return price;
        }

        public ReportHelper.Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        public int getCurrency() {
            return currency;
        }

        public ReportHelper.Builder setCurrency(int currency) {
            this.currency = currency;
            return this;
        }

        public int getChargeType() {
            return chargeType;
        }

        public ReportHelper.Builder setChargeType(int chargeType) {
            this.chargeType = chargeType;
            return this;
        }

        public String getDspVersion() {
            return dspVersion;
        }

        public ReportHelper.Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public int getSspType() {
            return sspType;
        }

        public ReportHelper.Builder setSspType(int sspType) {
            this.sspType = sspType;
            return this;
        }

        public String getChannelId() {
            return channelId;
        }

        public ReportHelper.Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public String getOriginalityId() {
            return originalityId;
        }

        public ReportHelper.Builder setOriginalityId(String originalityId) {
            this.originalityId = originalityId;
            return this;
        }

        public int getAdSubType() {
            return adSubType;
        }

        /**
         * Unlike the setters above, this and the remaining three setters return void, so each must
         * be called as a separate statement and cannot be chained.
         */
        public void setAdSubType(int adSubType) {
            this.adSubType = adSubType;
        }

        public int getUserTime() {
            return userTime;
        }

        /**
         * Stores the value sent as usedTime; reportAdx calls it only for skip events.
         */
        public void setUserTime(int userTime) {
            this.userTime = userTime;
        }

        public int getPointX() {
            return pointX;
        }

        /**
         * Sent as pointX, with -1 when never set.
         */
        public void setPointX(int pointX) {
            this.pointX = pointX;
        }

        public int getPointY() {
            return pointY;
        }

        /**
         * Sent as pointY, with -1 when never set.
         */
        public void setPointY(int pointY) {
            this.pointY = pointY;
        }
    }
}
