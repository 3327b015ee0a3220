/*
 * Activity that links Unity calls to a rewarded-video SDK, an interstitial SDK and a push SDK, and
 * sends video results back to Unity. onCreate keeps the activity for later SDK calls, asks for the
 * phone-state and storage permissions and registers the push receiver. A video init request that
 * arrives before doInit is stored and replayed once doInit runs. After init, Unity polls readiness
 * and shows ads by block id, and play-failure and close events come back through
 * ADsendUnityMessage. Lifecycle callbacks forward to static video SDK hooks, and onDestroy
 * releases both ad SDKs and the receiver.
 */
package com.lib.ledouad;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.MyReceiver;
import com.abc.abc.getui.PushService;
import com.nordezo.listener.VideoNordeZoInitListener;
import com.nordezo.listener.VideoAggregationEventListener;
import com.nordezo.videoAdControlDemo.VideoAdControlSdk;
import com.igexin.sdk.PushManager;
import com.solterel.lib.SkynetPluginBase;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.savegame.SavesRestoring;
import com.unity3d.player.UnityPlayer;

public class LeDouAD extends SkynetPluginBase {

    /**
     * Assigned only by aggregation_videoAd_init after doInit with non-empty arguments, so it can
     * still be null, which is why onDestroy checks it.
     */
    private VideoAdControlSdk m_videoSdk;
    /**
     * Set in onCreate, and every SDK call passes it, so the ad methods depend on onCreate having
     * run first.
     */
    private Activity mainActivity;
    /**
     * These three strings are the payloads Unity receives, and the two reward strings get a comma
     * and the block id appended.
     */
    private String PlayVideoAdError = "PlayVideoAdError";
    private String AggregationVideoAdCanSendReward = "AggregationVideoAdCanSendReward";
    private String AggregationVideoAdCannotSendReward = "AggregationVideoAdCannotSendReward";

    /**
     * Kept with m_videoSdk on this activity instance, as onDestroy releases the video SDK; only the
     * init-finished callback sets it, and until then the video ready and show calls do nothing.
     */
    boolean isInit =false;

    private MyReceiver receiver;

    /**
     * Only play failure and close reach Unity, while request success and video ready do nothing,
     * so Unity learns readiness only by polling aggregation_videoAd_isReady.
     */
    VideoAggregationEventListener eventListener = new VideoAggregationEventListener() {
        @Override
        public void onRequestSuccess() {

        }

        @Override
        public void onVideoReady() {

        }
        @Override
        public void onPlayFailed() {
            ADsendUnityMessage("SetErrorMsgCallback", PlayVideoAdError);
        }

        @Override
        public void onAdClose(Activity activity, String blockId, boolean canSendReward) {
            // For block id b1 with the reward allowed, Unity gets method SetCallback with
            // AggregationVideoAdCanSendReward,b1, and if the reward is not allowed it gets
            // AggregationVideoAdCannotSendReward,b1.
            if (canSendReward) {
                ADsendUnityMessage("SetCallback", AggregationVideoAdCanSendReward + "," + blockId);
            } else {
                ADsendUnityMessage("SetCallback", AggregationVideoAdCannotSendReward + "," + blockId);
            }

        }
    };

    public void initGeTui() {

        // This instance is the one onDestroy unregisters, so it must not be replaced without
        // unregistering the old one.
        receiver = new MyReceiver(this);

        // The receiver is registered through LocalBroadcastManager, so it gets only broadcasts
        // with this action and the default category sent through the same manager inside this
        // process.
        IntentFilter filter = new IntentFilter("com.abc.abc.getui.BROADCAST");

        filter.addCategory(Intent.CATEGORY_DEFAULT);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(receiver, filter);

        // The push SDK is initialised with its service class first, and then the intent service
        // class is registered with it.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);

    }

    /**
     * Below API 23 this does nothing. Otherwise, at the first of the two permissions not yet
     * granted it requests both together under request code 1 and stops the loop, so one request
     * covers both.
     */
    public void checkPermision() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permission = new String[2];
            permission[0] = Manifest.permission.READ_PHONE_STATE;
            permission[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            for (int i = 0; i < permission.length; i++) {
                if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permission, 1);
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SavesRestoring.DoSmth(this);
        super.onCreate(savedInstanceState);
        // Stored before the permission check and push setup, and every later ad call passes it to
        // an SDK.
        mainActivity= this;
        checkPermision();
        initGeTui();
    }

    /**
     * These fields carry the deferral described at doInit. The pending values start empty, so a
     * replay with nothing stored fails the emptiness check below.
     */
    private boolean doInitCalled = false;
    private String pendingAppKey = "";
    private String pendingBlockIds = "";

    /**
     * Unity may call aggregation_videoAd_init before doInit; the arguments stored then are
     * replayed here. If nothing was stored, pendingAppKey and pendingBlockIds are still empty and
     * the replay does nothing.
     */
    @Override
    protected void doInit() {
        super.doInit();
        doInitCalled = true;
        aggregation_videoAd_init( pendingAppKey,pendingBlockIds);
    }

    //通用接口

    public  void aggregation_videoAd_init(String appKey, String blockids) {
        // before doInit the arguments are only stored and replayed later
        if(!doInitCalled){
            pendingAppKey = appKey;
            pendingBlockIds = blockids;
            return;
        }
        Log.i("ballonisland", "init aggregation_videoAd_init");
        // isInit becomes true only inside onInitFinished, so a second call before that callback
        // passes this check again and calls getInstance and init again. blockids is checked for
        // emptiness only and is not passed on.
        if (!isInit && !appKey.isEmpty() && !blockids.isEmpty())
        {
            m_videoSdk = VideoAdControlSdk.getInstance(mainActivity, appKey, new VideoNordeZoInitListener() {
                // isInit changes only here, and after onInitFailed it stays false, so the ready
                // and show calls keep doing nothing.
                @Override
                public void onInitFinished() {
                    isInit = true;
                    Log.v("ballonisland", "广告初始化完成！");
                }

                @Override
                public void onInitFailed() {
                    Log.v("ballonisland", "初始化失败");
                }
            });
            // init registers eventListener, which is the only way failure and close events reach
            // Unity.
            m_videoSdk.init(mainActivity, eventListener);
        }
    }

    public boolean aggregation_videoAd_isReady(String blockid) {
        boolean ready = false;
        // Returns false without touching m_videoSdk until onInitFinished has run.
        if (!isInit) {
            return ready;
        }
        ready = m_videoSdk.getCacheReady(mainActivity, blockid);
        Log.e("ballonisland,","Ad is Ready ::"+blockid+ ","+ready);
        return ready;
    }

    public void aggregation_videoAd_show(String blockid) {
        if (isInit) {
            Log.v("ballonisland", "aggregation_videoAd_show :: " + blockid);

            // If the block's cache is not ready, the show request is dropped and Unity gets no
            // callback.
            if (m_videoSdk.getCacheReady(mainActivity, blockid)) {
                m_videoSdk.show(mainActivity, blockid);
            }
        }
    }


    /**
     * It passes mainActivity, so it needs onCreate first, and unlike the video init it is not
     * deferred to doInit.
     */
    public void aggregation_InterstitalAd_init(String appkey) {
        InterstitalAggregationSDK.getInstance().init(mainActivity, appkey);
    }

    public void aggregation_InterstitalAd_show(String blockid) {
        InterstitalAggregationSDK interstitialSdk = InterstitalAggregationSDK.getInstance();
        // As with video, a block that is not cached is not shown and nothing is reported.
        if(interstitialSdk.getCacheReady(blockid)){
            interstitialSdk.show(mainActivity, blockid);
        }
    }

    public void aggregation_InterstitalAd_proloadAd(String blockid) {
        InterstitalAggregationSDK interstitialSdk = InterstitalAggregationSDK.getInstance();
        // Asks the interstitial SDK whether the block is cached and ignores the answer, and it
        // sends nothing to Unity.
        interstitialSdk.getCacheReady(blockid);
    }

    @Override
    protected void onDestroy() {
        // Both SDKs and the push receiver are released before super.onDestroy.
        InterstitalAggregationSDK interstitialSdk = InterstitalAggregationSDK.getInstance();
        if (interstitialSdk != null) {
            interstitialSdk.onDestory();
        }
        if (m_videoSdk != null) {
            m_videoSdk.onDestroy();
        }
        // Runs on every destroy, so it relies on onCreate having reached initGeTui to register
        // this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These static hooks run after each super call whether or not the video SDK was ever
        // initialised.
        VideoAdControlSdk.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        VideoAdControlSdk.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        VideoAdControlSdk.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        VideoAdControlSdk.onStop();
    }
    void ADsendUnityMessage(String methodName, String param) {
        // Every message goes to the Unity GameObject named AggregationVideoAd, and a script on it
        // needs a method called methodName to receive the message.
        UnityPlayer.UnitySendMessage("AggregationVideoAd", methodName, param);
    }
}
