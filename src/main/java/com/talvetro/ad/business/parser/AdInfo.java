/*
 * Holds one ad's settings and moves them between three forms: a server JSON object read by decode,
 * a JSON object built by encode, and an Android Parcel written by writeToParcel and read back
 * through CREATOR and the protected Parcel constructor. decode and encode share the same KEY_
 * names, store the button flags as 1 or 0, and carry the four report-URL lists as JSON string
 * arrays that are left out when empty. blockId, usedTime, pointX and pointY have no JSON key, so
 * they change only through setters or the Parcel path. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.talvetro.ad.business.parser;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用 广告 配置信息
 */
public class AdInfo extends BaseModel implements Parcelable {

    //静默下载
    public static final int JUMP_TYPE_SLIENT_DOWNLOAD = 0;
    //应用市场
    public static final int JUMP_TYPE_APP_STORE = 1;
    //系统浏览器
    public static final int JUMP_TYPE_SYSTEM_BROWSER = 2;
    //自定义浏览器
    public static final int JUMP_TYPE_DIY_BROWSER = 3;
    //通知栏引导
    public static final int JUMP_TYPE_NOTIFICATION = 7;

    //视频
    public static final int AD_TYPE_VIDEO = 1;
    //插屏
    public static final int AD_TYPE_INTERSTITIAL = 2;
    //开屏
    public static final int AD_TYPE_SPLASH = 4;
    //信息流
    public static final int AD_TYPE_NATIVE = 5;

    /**
     * JSON key names shared by decode and encode; changing one string changes both the field that
     * is parsed and the field that is produced, so the other side of the exchange must use the
     * same name.
     */
    private static final String KEY_AD_UNIT_ID = "adUnitId";
    private static final String KEY_AD_ID = "adId";
    private static final String KEY_ORIGINALITY_ID = "originalityId";
    private static final String KEY_IMG_URL = "imgUrl";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_JUMP_TYPE = "jumpType";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_ICON_URL = "iconUrl";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_AD_NAME = "adName";
    private static final String KEY_AD_DESC = "adDesc";
    private static final String KEY_PRICE = "price";
    private static final String KEY_CURRENCY = "currency";
    private static final String KEY_MUTE_BTN = "muteButton";
    private static final String KEY_CLOSE_BTN = "closeButton";
    private static final String KEY_DOWNLOAD_BTN = "downloadButton";
    private static final String KEY_PROGRESS_BTN = "progressButton";
    private static final String KEY_CLOSE_BTN_DELAYSHOW = "closeButtonDelayShow";
    private static final String KEY_CLOSE_BTN_DELAYSHOWTIMES = "closeButtonDelayShowTimes";
    /**
     * These four keys hold JSON arrays of strings, not single values; decode and encode turn them
     * into and out of the List fields below.
     */
    private static final String KEY_CLICK_URL = "reportDataClickUrl";
    private static final String KEY_SHOW_URL = "reportDataShowUrl";
    private static final String KEY_HTML_CLOSE_URL = "reportDataHtmlCloseUrl";
    private static final String KEY_VIDEO_END_URL = "reportDataVideoEndUrl";
    /**
     * These three keys are public, so other classes can look up the bid identifiers in the JSON by
     * the same names this class uses.
     */
    public static final String KEY_BID_ID = "bidId";
    public static final String KEY_DSP_ID = "dspId";
    public static final String KEY_OUT_BID_ID = "outBidId";
    private static final String KEY_CHARGE_TYPE = "chargeType";
    private static final String KEY_REQUEST_ID = "requestId";
    private static final String KEY_WAIT_TIME = "waitTime";
    private static final String KEY_SHOW_TIME = "showTime";
    private static final String KEY_VIDEO_URL = "videoUrl";
    private static final String KEY_HTML_URL = "htmlUrl";
    private static final String KEY_BORDER = "border";

    /**
     * Filled from JSON ints; a missing key leaves 0.
     */
    private int width;
    private int height;
    private String adDesc;
    /**
     * Stored as float although decode reads a double, so precision beyond float range is lost when
     * parsing.
     */
    private float price;
    private int currency;
    private int adUnitId;
    private String adId;
    private String originalityId;
    private String targetUrl;
    private String versionCode;
    /**
     * decode stores whatever int arrives without checking it against the AD_TYPE_ constants; a
     * missing key gives 0, which matches none of them.
     */
    private int adType;
    /**
     * A missing jumpType key also decodes to 0, which equals JUMP_TYPE_SLIENT_DOWNLOAD, so an
     * absent value and an explicit silent download look the same.
     */
    private int jumpType;
    private String packageName;
    private String adName;
    private String border;//共用

    //插屏，激励视频 资源地址
    private String imgUrl;
    private String iconUrl;
    private String videoUrl;
    private String htmlUrl;

    /**
     * Decoded from ints where only 1 means true: 0, 2 or a missing key all give false.
     */
    private boolean showMuteBtn;
    private boolean showCloseBtn;
    private boolean showDownloadBtn;
    private boolean showProgressBtn;
    private boolean closeBtnDelayShow;
    /**
     * Read with optLong and written back as a long; the unit is not set anywhere in this class.
     */
    private long closeBtnDelayShowTimes;

    /**
     * Each list stays null until decode sees a non-empty array for its key, a setter is called, or
     * a Parcel supplies it.
     */
    private List<String> reportDataShowUrls;
    private List<String> reportDataVideoEndUrls;
    private List<String> reportDataClickUrls;
    private List<String> reportHtmlClosetUrls;

    private String bidId;
    private String dspId;
    private String outBidId;
    private int chargeType;

    /**
     * Has no JSON key, so it is filled only by setBlockId, the full constructor or the Parcel
     * constructor.
     */
    private String blockId;//用于区分请求
    private int showTime;//用于素材播放时间
    private int waitTime;//用于素材倒计时
    /**
     * Never parsed from JSON or taken by the full constructor; only setUsedTime and the Parcel
     * path change it from 0.
     */
    private int usedTime;//已播放时间

    /**
     * Start at -1 rather than 0 so an unset coordinate can be told apart from a real position at
     * 0; only setters and the Parcel path change them.
     */
    private int pointX = -1;//有效点击区域
    private int pointY = -1;

    /**
     * Leaves every field at its default, including -1 for pointX and pointY; callers then fill it
     * with decode or the setters.
     */
    public AdInfo() {
    }

    public String getBidId() {
        return bidId;
    }

    public void setBidId(String pBidId) {
        bidId = pBidId;
    }

    public String getDspId() {
        return dspId;
    }

    public void setDspId(String pDspId) {
        dspId = pDspId;
    }

    public String getOutBidId() {
        return outBidId;
    }

    public void setOutBidId(String pOutBidId) {
        outBidId = pOutBidId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int pWidth) {
        width = pWidth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int pHeight) {
        height = pHeight;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String pAdDesc) {
        adDesc = pAdDesc;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float pPrice) {
        price = pPrice;
    }

    public int getCurrency() {
        return currency;
    }

    public void setCurrency(int pCurrency) {
        currency = pCurrency;
    }

    public int getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(int pAdUnitId) {
        adUnitId = pAdUnitId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String pAdId) {
        adId = pAdId;
    }

    public String getOriginalityId() {
        return originalityId;
    }

    public void setOriginalityId(String pOriginalityId) {
        originalityId = pOriginalityId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String pTargetUrl) {
        targetUrl = pTargetUrl;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String pVersionCode) {
        versionCode = pVersionCode;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int pAdType) {
        adType = pAdType;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int pJumpType) {
        jumpType = pJumpType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String pPackageName) {
        packageName = pPackageName;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String pAdName) {
        adName = pAdName;
    }

    public String getBorder() {
        return border;
    }

    public void setBorder(String pBorder) {
        border = pBorder;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String pImgUrl) {
        imgUrl = pImgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String pIconUrl) {
        iconUrl = pIconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String pVideoUrl) {
        videoUrl = pVideoUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String pHtmlUrl) {
        htmlUrl = pHtmlUrl;
    }

    public boolean isShowMuteBtn() {
        return showMuteBtn;
    }

    public void setMuteBtn(boolean pMuteBtn) {
        showMuteBtn = pMuteBtn;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public void setCloseBtn(boolean pCloseBtn) {
        showCloseBtn = pCloseBtn;
    }

    public boolean isShowDownloadBtn() {
        return showDownloadBtn;
    }

    public void setDownloadBtn(boolean pDownloadBtn) {
        showDownloadBtn = pDownloadBtn;
    }

    public boolean isShowProgressBtn() {
        return showProgressBtn;
    }

    public void setProgressBtn(boolean pProgressBtn) {
        showProgressBtn = pProgressBtn;
    }

    public boolean isCloseBtnDelayShow() {
        return closeBtnDelayShow;
    }

    public void setCloseBtnDelayShow(boolean pCloseBtnDelayShow) {
        closeBtnDelayShow = pCloseBtnDelayShow;
    }

    public long getCloseBtnDelayShowTimes() {
        return closeBtnDelayShowTimes;
    }

    public void setCloseBtnDelayShowTimes(long pCloseBtnDelayShowTimes) {
        closeBtnDelayShowTimes = pCloseBtnDelayShowTimes;
    }

    /**
     * Returns the stored list itself, so changes made through the result also change this object.
     */
    public List<String> getReportDataClickUrls() {
        return reportDataClickUrls;
    }

    /**
     * Keeps the caller's list by reference rather than copying it; the same holds for the other
     * list setters.
     */
    public void setReportDataClickUrls(List<String> pReportDataClickUrl) {
        reportDataClickUrls = pReportDataClickUrl;
    }

    public List<String> getReportDataShowUrls() {
        return reportDataShowUrls;
    }

    public void setReportDataShowUrls(List<String> pReportDataShowUrl) {
        reportDataShowUrls = pReportDataShowUrl;
    }

    public List<String> getReportHtmlClosetUrls() {
        return reportHtmlClosetUrls;
    }

    public void setReportHtmlClosetUrls(List<String> pReportHtmlClosetUrls) {
        reportHtmlClosetUrls = pReportHtmlClosetUrls;
    }

    public List<String> getReportDataVideoEndUrls() {
        return reportDataVideoEndUrls;
    }

    public void setReportDataVideoEndUrls(List<String> pReportDataVideoEndUrls) {
        reportDataVideoEndUrls = pReportDataVideoEndUrls;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int pChargeType) {
        chargeType = pChargeType;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String pBlockId) {
        blockId = pBlockId;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int pShowTime) {
        showTime = pShowTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int pWaitTime) {
        waitTime = pWaitTime;
    }

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int pUsedTime) {
        usedTime = pUsedTime;
    }

    public int getPointX() {
        return pointX;
    }

    public void setPointX(int pPointX) {
        pointX = pPointX;
    }

    public int getPointY() {
        return pointY;
    }

    public void setPointY(int pPointY) {
        pointY = pPointY;
    }

    /**
     * Copies each argument into the field of the same meaning; usedTime, pointX and pointY are not
     * parameters, so they keep 0, -1 and -1, and the lists are stored by reference.
     */
    public AdInfo(int pWidth, int pHeight, String pAdDesc, float pPrice,
                  int pCurrency, int pAdUnitId, String pAdId,
                  String pOriginalityId, String pTargetUrl,
                  String pVersionCode, int pAdType, int pJumpType,
                  String pPackageName, String pAdName, String pBorder,
                  String pImgUrl, String pIconUrl, String pVideoUrl,
                  String pHtmlUrl, boolean pShowMuteBtn, boolean pShowCloseBtn,
                  boolean pShowDownloadBtn, boolean pShowProgressBtn,
                  boolean pCloseBtnDelayShow, long pCloseBtnDelayShowTimes,
                  List<String> pReportDataShowUrls,
                  List<String> pReportDataVideoEndUrls,
                  List<String> pReportDataClickUrls,
                  List<String> pReportHtmlClosetUrls, String pBidId,
                  String pDspId, String pOutBidId, int pChargeType, String pBlockId,int pShowTime,int pWaitTime) {

        width = pWidth;
        height = pHeight;
        adDesc = pAdDesc;
        price = pPrice;
        currency = pCurrency;
        adUnitId = pAdUnitId;
        adId = pAdId;
        originalityId = pOriginalityId;
        targetUrl = pTargetUrl;
        versionCode = pVersionCode;
        adType = pAdType;
        jumpType = pJumpType;
        packageName = pPackageName;
        adName = pAdName;
        border = pBorder;

        imgUrl = pImgUrl;
        iconUrl = pIconUrl;
        videoUrl = pVideoUrl;
        htmlUrl = pHtmlUrl;

        showMuteBtn = pShowMuteBtn;
        showCloseBtn = pShowCloseBtn;
        showDownloadBtn = pShowDownloadBtn;
        showProgressBtn = pShowProgressBtn;
        closeBtnDelayShow = pCloseBtnDelayShow;
        closeBtnDelayShowTimes = pCloseBtnDelayShowTimes;
        reportDataShowUrls = pReportDataShowUrls;
        reportDataVideoEndUrls = pReportDataVideoEndUrls;
        reportDataClickUrls = pReportDataClickUrls;
        reportHtmlClosetUrls = pReportHtmlClosetUrls;
        bidId = pBidId;
        dspId = pDspId;
        outBidId = pOutBidId;
        chargeType = pChargeType;
        blockId = pBlockId;
        showTime = pShowTime;
        waitTime = pWaitTime;
    }

    /**
     * Overwrites the JSON-backed fields from the object; fields without a key, such as blockId or
     * pointX, are left untouched.
     */
    @Override
    public void decode(JSONObject pJSONObject) {
        // A null object changes nothing, so earlier values stay in place.
        if (pJSONObject != null) {
            // optInt gives 0 for a missing or non-numeric key, so absent sizes become 0 instead of
            // failing.
            width = pJSONObject.optInt(KEY_WIDTH);
            height = pJSONObject.optInt(KEY_HEIGHT);
            // optString gives an empty string for a missing key, so string fields end up empty
            // rather than null after decode.
            adDesc = pJSONObject.optString(KEY_AD_DESC);
            // Reads a double with default 0 and narrows it to float; for example 1.5 stays 1.5,
            // while a missing price gives 0.
            price = (float) pJSONObject.optDouble(KEY_PRICE, 0);
            currency = pJSONObject.optInt(KEY_CURRENCY);
            adUnitId = pJSONObject.optInt(KEY_AD_UNIT_ID);
            adId = pJSONObject.optString(KEY_AD_ID);
            originalityId = pJSONObject.optString(KEY_ORIGINALITY_ID);
            targetUrl = pJSONObject.optString(KEY_TARGET_URL);
            versionCode = pJSONObject.optString(KEY_VERSION_CODE);
            adType = pJSONObject.optInt(KEY_AD_TYPE);
            jumpType = pJSONObject.optInt(KEY_JUMP_TYPE);
            packageName = pJSONObject.optString(KEY_PACKAGE_NAME);
            adName = pJSONObject.optString(KEY_AD_NAME);
            border = pJSONObject.optString(KEY_BORDER);

            imgUrl = pJSONObject.optString(KEY_IMG_URL);
            iconUrl = pJSONObject.optString(KEY_ICON_URL);
            videoUrl = pJSONObject.optString(KEY_VIDEO_URL);
            htmlUrl = pJSONObject.optString(KEY_HTML_URL);

            // Each flag is true only when its int equals exactly 1; encode writes the same 1 or 0
            // so the round trip keeps it.
            showMuteBtn = pJSONObject.optInt(KEY_MUTE_BTN) == 1;
            showCloseBtn = pJSONObject.optInt(KEY_CLOSE_BTN) == 1;
            showDownloadBtn = pJSONObject.optInt(KEY_DOWNLOAD_BTN) == 1;
            showProgressBtn = pJSONObject.optInt(KEY_PROGRESS_BTN) == 1;
            closeBtnDelayShow = pJSONObject.optInt(KEY_CLOSE_BTN_DELAYSHOW) == 1;
            // Read as a long to match the long field; missing gives 0.
            closeBtnDelayShowTimes = pJSONObject.optLong(KEY_CLOSE_BTN_DELAYSHOWTIMES);
            bidId = pJSONObject.optString(KEY_BID_ID);
            dspId = pJSONObject.optString(KEY_DSP_ID);
            outBidId = pJSONObject.optString(KEY_OUT_BID_ID);
            chargeType = pJSONObject.optInt(KEY_CHARGE_TYPE);
            waitTime = pJSONObject.optInt(KEY_WAIT_TIME);
            showTime = pJSONObject.optInt(KEY_SHOW_TIME);

            // A list is rebuilt only when its array is present and non-empty; otherwise the field
            // keeps its previous value, so decoding a second payload that lacks the key leaves the
            // first payload's list in place.
            JSONArray showUrlJSONArray = pJSONObject.optJSONArray(KEY_SHOW_URL);
            if (showUrlJSONArray != null && showUrlJSONArray.length() > 0) {
                reportDataShowUrls = new ArrayList<>();
                for (int i = 0, length = showUrlJSONArray.length(); i < length; i++) {
                    // optString(i) turns each array element into a string, so non-string entries
                    // are stored in their text form.
                    reportDataShowUrls.add(showUrlJSONArray.optString(i));
                }
            }

            // Same rule as the show URLs: missing or empty arrays leave the field unchanged.
            JSONArray videoEndUrlJSONArray = pJSONObject.optJSONArray(KEY_VIDEO_END_URL);
            if (videoEndUrlJSONArray != null && videoEndUrlJSONArray.length() > 0) {
                reportDataVideoEndUrls = new ArrayList<>();
                for (int i = 0, length = videoEndUrlJSONArray.length(); i < length; i++) {
                    reportDataVideoEndUrls.add(videoEndUrlJSONArray.optString(i));
                }
            }

            // Same rule for click-report URLs.
            JSONArray clickUrlJSONArray = pJSONObject.optJSONArray(KEY_CLICK_URL);
            if (clickUrlJSONArray != null && clickUrlJSONArray.length() > 0) {
                reportDataClickUrls = new ArrayList<>();
                for (int i = 0, length = clickUrlJSONArray.length(); i < length; i++) {
                    reportDataClickUrls.add(clickUrlJSONArray.optString(i));
                }
            }

            // Same rule for HTML close-report URLs.
            JSONArray htmlCloseUrlJSONArray = pJSONObject.optJSONArray(KEY_HTML_CLOSE_URL);
            if (htmlCloseUrlJSONArray != null && htmlCloseUrlJSONArray.length() > 0) {
                reportHtmlClosetUrls = new ArrayList<>();
                for (int i = 0, length = htmlCloseUrlJSONArray.length(); i < length; i++) {
                    reportHtmlClosetUrls.add(htmlCloseUrlJSONArray.optString(i));
                }
            }
        }
    }

    /**
     * Builds a new JSON object from the fields; the argument is never read.
     */
    @Override
    public JSONObject encode(Object pObject) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_WIDTH, width);
            jsonObject.put(KEY_HEIGHT, height);
            // With org.json, putting a null value removes the key, so a null string field is
            // simply absent from the output, while an empty string from decode is written as an
            // empty string.
            jsonObject.put(KEY_AD_DESC, adDesc);
            // A NaN or infinite price makes put throw JSONException, which jumps to the catch
            // below and skips every later key.
            jsonObject.put(KEY_PRICE, price);
            jsonObject.put(KEY_CURRENCY, currency);
            jsonObject.put(KEY_AD_UNIT_ID, adUnitId);
            jsonObject.put(KEY_AD_ID, adId);
            jsonObject.put(KEY_ORIGINALITY_ID, originalityId);
            jsonObject.put(KEY_TARGET_URL, targetUrl);
            jsonObject.put(KEY_VERSION_CODE, versionCode);
            jsonObject.put(KEY_AD_TYPE, adType);
            jsonObject.put(KEY_JUMP_TYPE, jumpType);
            jsonObject.put(KEY_PACKAGE_NAME, packageName);
            jsonObject.put(KEY_AD_NAME, adName);
            jsonObject.put(KEY_BORDER, border);

            jsonObject.put(KEY_IMG_URL, imgUrl);
            jsonObject.put(KEY_ICON_URL, iconUrl);
            jsonObject.put(KEY_VIDEO_URL, videoUrl);
            jsonObject.put(KEY_HTML_URL, htmlUrl);

            // Flags go out as 1 or 0 because decode accepts only 1 as true.
            jsonObject.put(KEY_MUTE_BTN, showMuteBtn ? 1 : 0);
            jsonObject.put(KEY_CLOSE_BTN, showCloseBtn ? 1 : 0);
            jsonObject.put(KEY_DOWNLOAD_BTN, showDownloadBtn ? 1 : 0);
            jsonObject.put(KEY_PROGRESS_BTN, showProgressBtn ? 1 : 0);
            jsonObject.put(KEY_CLOSE_BTN_DELAYSHOW, closeBtnDelayShow ? 1 : 0);
            jsonObject.put(KEY_CLOSE_BTN_DELAYSHOWTIMES, closeBtnDelayShowTimes);
            jsonObject.put(KEY_BID_ID, bidId);
            jsonObject.put(KEY_DSP_ID, dspId);
            jsonObject.put(KEY_OUT_BID_ID, outBidId);
            jsonObject.put(KEY_CHARGE_TYPE, chargeType);
            jsonObject.put(KEY_WAIT_TIME, waitTime);
            jsonObject.put(KEY_SHOW_TIME, showTime);

            // An empty or null list writes no key; decode treats a missing key the same way, so an
            // empty list comes back as null on a fresh object.
            if (reportDataShowUrls != null && !reportDataShowUrls.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String url : reportDataShowUrls) {
                    jsonArray.put(url);
                }
                jsonObject.put(KEY_SHOW_URL, jsonArray);
            }

            if (reportDataVideoEndUrls != null && !reportDataVideoEndUrls.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String url : reportDataVideoEndUrls) {
                    jsonArray.put(url);
                }
                jsonObject.put(KEY_VIDEO_END_URL, jsonArray);
            }

            if (reportDataClickUrls != null && !reportDataClickUrls.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String url : reportDataClickUrls) {
                    jsonArray.put(url);
                }
                jsonObject.put(KEY_CLICK_URL, jsonArray);
            }
            if (reportHtmlClosetUrls != null && !reportHtmlClosetUrls.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (String url : reportHtmlClosetUrls) {
                    jsonArray.put(url);
                }
                jsonObject.put(KEY_HTML_CLOSE_URL, jsonArray);
            }

        } catch (JSONException pE) {
            // On failure the object built so far is still returned, so a caller may get only the
            // keys that were put before the exception.
            pE.printStackTrace();
        }
        return jsonObject;
    }


    public static final String EXTRA_DATA = "extra_data";


    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android finds this creator by the name CREATOR when unparceling; createFromParcel hands the
     * Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel source) {
            return new AdInfo(source);
        }

        @Override
        public AdInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new AdInfo[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in only one of the two shifts every later read onto the wrong bytes.
     */
    protected AdInfo(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        adDesc = in.readString();
        price = in.readFloat();
        currency = in.readInt();
        adUnitId = in.readInt();
        adId = in.readString();
        originalityId = in.readString();
        targetUrl = in.readString();
        versionCode = in.readString();
        adType = in.readInt();
        jumpType = in.readInt();
        packageName = in.readString();
        adName = in.readString();
        border = in.readString();

        imgUrl = in.readString();
        iconUrl = in.readString();
        videoUrl = in.readString();
        htmlUrl = in.readString();

        // Flags come back from single bytes, with any non-zero byte meaning true.
        showMuteBtn = in.readByte() != 0;
        showCloseBtn = in.readByte() != 0;
        showDownloadBtn = in.readByte() != 0;
        showProgressBtn = in.readByte() != 0;
        closeBtnDelayShow = in.readByte() != 0;
        closeBtnDelayShowTimes = in.readLong();

        // createStringArrayList returns null when a null list was written, so unlike the JSON path
        // this keeps null and empty lists apart.
        reportDataShowUrls = in.createStringArrayList();
        reportDataVideoEndUrls = in.createStringArrayList();
        reportDataClickUrls = in.createStringArrayList();
        reportHtmlClosetUrls = in.createStringArrayList();

        bidId = in.readString();
        dspId = in.readString();
        outBidId = in.readString();
        chargeType = in.readInt();
        // These last fields exist only in the Parcel form, so this is how blockId, usedTime and
        // the click point survive being passed between components.
        blockId = in.readString();
        showTime = in.readInt();
        waitTime = in.readInt();
        usedTime = in.readInt();
        pointX = in.readInt();
        pointY = in.readInt();
    }

    /**
     * Writes every field, including those with no JSON key; flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(adDesc);
        dest.writeFloat(price);
        dest.writeInt(currency);
        dest.writeInt(adUnitId);
        dest.writeString(adId);
        dest.writeString(originalityId);
        dest.writeString(targetUrl);
        dest.writeString(versionCode);
        dest.writeInt(adType);
        dest.writeInt(jumpType);
        dest.writeString(packageName);
        dest.writeString(adName);
        dest.writeString(border);

        dest.writeString(imgUrl);
        dest.writeString(iconUrl);
        dest.writeString(videoUrl);
        dest.writeString(htmlUrl);

        // Each flag is one byte, 1 or 0, matching the readByte checks in the Parcel constructor.
        dest.writeByte(showMuteBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(showCloseBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(showDownloadBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(showProgressBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(closeBtnDelayShow ? (byte) 1 : (byte) 0);
        dest.writeLong(closeBtnDelayShowTimes);

        // writeStringList accepts a null list and marks it so the reader gets null back.
        dest.writeStringList(reportDataShowUrls);
        dest.writeStringList(reportDataVideoEndUrls);
        dest.writeStringList(reportDataClickUrls);
        dest.writeStringList(reportHtmlClosetUrls);

        dest.writeString(bidId);
        dest.writeString(dspId);
        dest.writeString(outBidId);
        dest.writeInt(chargeType);
        dest.writeString(blockId);
        dest.writeInt(showTime);
        dest.writeInt(waitTime);
        // usedTime, pointX and pointY are written last; a new field must go at the same position
        // here and in the Parcel constructor.
        dest.writeInt(usedTime);
        dest.writeInt(pointX);
        dest.writeInt(pointY);
    }

}
