/*
 * Builds and sends pipe-separated analytics records. initAnalysisBuilder must run first, because
 * it caches app and device fields, each already ending in a pipe, in a map held by the singleton.
 * postEvent then joins those cached fields in a fixed order with per-event values from a
 * ReportInfoBean and hands the string to NetworkExecute. onDestory drops the singleton, and the
 * next getInstance returns a new instance whose map stays empty until it is initialised again.
 */
package com.valretix.interstitialaggregationad;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.UDIDUtil;
import com.valretix.interstitialaggregationad.bean.ReportInfoBean;
import com.valretix.interstitialaggregationad.network.NetworkExecute;

import java.util.HashMap;

/**
 * WP 日志的统计
 *
 */

public class AnalysisBuilder {
    private static final String TAG = "ValretixAds_AnalysisBuilder";

    /**
     * The method is synchronized, so two threads calling it at once cannot create two instances
     * and split the cached fields between them.
     */
    public static synchronized AnalysisBuilder getInstance() {
        if (analysisBuilder == null) {
            analysisBuilder = new AnalysisBuilder();
        }
        return analysisBuilder;
    }

    private static AnalysisBuilder analysisBuilder;
    private HashMap<String,String> mBasicInfoMap;

    private AnalysisBuilder() {}

    /** --------basic information ---------**/

    private static final String SDKVERSION = "sdkVersion";
    private static final String APPVERSION = "appVersion";
    private static final String APPKEY = "appKey";
    private static final String CHANNELID = "channelId";
    private static final String EVENTTYPE = "eventType";
    private static final String SERVERTIME = "serverTime";
    private static final String UUID = "uuid";
    private static final String THIRDPARTYSDKVERSION = "thirdPartySdkVersion";
    private static final String IMEI = "imei";
    private static final String CLIENTID = "clientId";
    private static final String DEVICEBRAND = "deviceBrand";
    private static final String DEVICEMODEL = "deviceModel";
    private static final String OPERATOR = "operator";
    private static final String BLOCKID = "blockId";
    private static final String UDID = "udid";
    private static final String OS = "os";
    private static final String ANDROIDID = "androidId";
    private static final String PLATFORM = "platform";
    private static final String AGGRTYPE = "aggrType";

    /**
     * 生成基础设备信息
     */
    public void initAnalysisBuilder(Context context,String appKey, String channelId){
        // Repeated calls reuse the map and overwrite every key, so the last call's appKey and
        // channelId win.
        if(mBasicInfoMap == null){
            mBasicInfoMap = new HashMap<>();
        }
        // If a step throws, the keys put before it stay and the later ones are absent. For an
        // absent key generatePostParams appends the text null with no pipe after it.
        try{
            String appversion = ContextUtil.getVersionName(context);
            // Each cached value ends in a pipe, so joining them yields the separators, and a null
            // version name becomes null| through string concatenation.
            mBasicInfoMap.put(APPVERSION,appversion+"|");

            mBasicInfoMap.put(SDKVERSION,NordeZoConfiguration.sdk_version + "|");

            mBasicInfoMap.put(APPKEY,appKey+"|");

            mBasicInfoMap.put(CHANNELID,channelId+"|");

            mBasicInfoMap.put(EVENTTYPE,"|");

            mBasicInfoMap.put(SERVERTIME,"|");

            String uuid = ContextUtil.getUUID(context);
            mBasicInfoMap.put(UUID,uuid+"|");

            mBasicInfoMap.put(THIRDPARTYSDKVERSION,"|");

            String imei = ContextUtil.getIMEI(context);
            mBasicInfoMap.put(IMEI,imei+"|");

            mBasicInfoMap.put(CLIENTID,"|");

            String deviceBrand = Build.BRAND;
            String tempBrand = ContextUtil.stringClean(deviceBrand);
            // A brand that cleans to empty is sent as UNKNOWN. Pipes are then removed so the value
            // cannot add a field, so A|B becomes AB|.
            if("".equals(tempBrand)){
                tempBrand = "UNKNOWN";
            }
            tempBrand = tempBrand.replace("|","");
            mBasicInfoMap.put(DEVICEBRAND,tempBrand+"|");

            String deviceModel = Build.MODEL;
            String tempModel = ContextUtil.stringClean(deviceModel);
            if("".equals(tempModel)){
                tempModel = "UNKNOWN";
            }
            tempModel = tempModel.replace("|","");
            mBasicInfoMap.put(DEVICEMODEL,tempModel+"|");

            mBasicInfoMap.put(OPERATOR,ContextUtil.getSimCardType(context)+"|");

            mBasicInfoMap.put(BLOCKID,"|");

            String udid = UDIDUtil.getUdid(context);
            mBasicInfoMap.put(UDID,udid+"|");

            mBasicInfoMap.put(OS,"0|");

            // Settings.Secure.getString can return null, which would be stored as null|.
            String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            mBasicInfoMap.put(ANDROIDID,androidId+"|");

            mBasicInfoMap.put(PLATFORM,"|");

            mBasicInfoMap.put(AGGRTYPE,"");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string if this instance was never initialised, for example after onDestory.
     * Otherwise it returns nineteen fields in a fixed order, the first eighteen each followed by a
     * pipe.
     */
    private String generatePostParams(Context context,ReportInfoBean reportInfoBean){
        StringBuilder params = new StringBuilder();
        try{
            if(mBasicInfoMap!=null){
                params.append(mBasicInfoMap.get(APPVERSION));
                params.append(mBasicInfoMap.get(SDKVERSION));
                params.append(mBasicInfoMap.get(APPKEY));
                params.append(mBasicInfoMap.get(CHANNELID));
                // eventType, thirdPartySdkVersion, blockId, platform and aggrType come from the
                // bean for each event.
                params.append(reportInfoBean.eventType+"|");
                params.append(mBasicInfoMap.get(SERVERTIME));
                params.append(mBasicInfoMap.get(UUID));
                params.append(reportInfoBean.thirdPartySdkVersion+"|");
                params.append(mBasicInfoMap.get(IMEI));
                params.append(mBasicInfoMap.get(CLIENTID));
                params.append(mBasicInfoMap.get(DEVICEBRAND));
                params.append(mBasicInfoMap.get(DEVICEMODEL));
                // on wifi the operator field is reported as 5
                String network = ContextUtil.getSimpleNetwork(context);
                // The network is read again for each event, so after a network change later
                // records report the new operator value.
                if("wifi".equals(network)){
                    params.append("5"+"|");
                }else{
                    params.append(ContextUtil.getSimCardType(context)+"|");
                }
                params.append(reportInfoBean.blockId+"|");
                params.append(mBasicInfoMap.get(UDID));
                params.append(mBasicInfoMap.get(OS));
                params.append(mBasicInfoMap.get(ANDROIDID));
                params.append(reportInfoBean.platform+"|");
                // Last field, so there is no trailing pipe, and the empty-string prefix turns
                // aggrType into text.
                params.append(""+reportInfoBean.aggrType);
            }
        }catch (Exception e){
            // If a step fails, the fields appended before it are still returned.
            e.printStackTrace();
        }
        return params.toString();
    }

    public void postEvent(Context context,ReportInfoBean reportInfoBean){
        String postData = generatePostParams(context,reportInfoBean);
        NetworkExecute.getInstance().executorAnalysisPost(context,postData,null);
    }

    /**
     * 销毁
     */
    public void onDestory(){
        // Clears only the static reference, so a caller still holding the old instance keeps its
        // map and can still post.
        analysisBuilder = null;
    }
}
