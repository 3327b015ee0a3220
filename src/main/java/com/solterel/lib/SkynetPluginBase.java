/*
 * Bridges a Unity game to the Whale platform SDK: runtime permission checks, SDK startup with a
 * guest login, channel purchases, paged product info lookups and share intents. onCreate only sets
 * the init listener; Whale.initialize runs in doInit once checkRequiredPermission finds nothing
 * missing, and its success callback sets isInited, replays any pending product request and logs in
 * as guest. The expected permission flow is PermissionsNum, then doRequestPermission if the count
 * is above zero, then onRequestPermissionsResult, with jumpToSetting as the retry path. Results go
 * back to Unity through sendUnityMessage, and activity lifecycle events are forwarded to Whale
 * only after init succeeded.
 */
package com.solterel.lib;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.idsky.single.pack.Extend;
import com.idsky.single.pack.Whale;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SkynetPluginBase extends UnityPlayerNativeActivity {

    private int gameType = 2;

    /**
     * Request code passed by doRequestPermission and matched in onRequestPermissionsResult.
     */
    final private static int REQUEST_CODE_ASK_PERMISSIONS = 2;
    /**
     * The runtime permissions checked each time checkRequiredPermission runs.
     */
    private static final String permissionsArray[] = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Set when a permission is denied and the system will show no rationale; from then on
     * jumpToSetting opens the app's settings page instead of asking again. Shown code only ever
     * sets it to true.
     */
    protected  Boolean openLocalPage = false;

    /**
     * Permissions still missing at the last check; filled by checkRequiredPermission and read by
     * PermissionsNum and doRequestPermission.
     */
    private List<String> permissionsList = new ArrayList<String>();

    /**
     * Registered by doInit right after Whale.initialize; each of its callbacks is empty, so login
     * results are not passed on to Unity.
     */
    Whale.WhaleLoginListener mWhaleLoginListener = new Whale.WhaleLoginListener() {

        @Override
        public void onLoginSuccess(Whale.UserInfo user) {
        }

        @Override
        public void onLoginFailed(int errorId, String msg) {
        }

        @Override
        public void onLoginOut() {
        }

        @Override
        public void onCancel() {
        }

    };

    private static final String TAG = "skynet";
    private Activity mActivity;
    /**
     * True only after the init callback succeeds; gates product requests and the lifecycle
     * forwarding to Whale.
     */
    private Boolean isInited;
    /**
     * A product request made before init, stored by GetProductInfo and replayed by the init
     * callback; empty means none.
     */
    private String pendingProductIds;
    /**
     * Ids of the current product request with empty entries dropped; batches are cut from it by
     * index.
     */
    String[] productIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pendingProductIds and isInited must be set before init can call back, because the
        // callback reads both.
        pendingProductIds= "";
        isInited = false;
        mActivity = this;
        //添加平台回调处理
        Whale.onCreate(mActivity);
        Whale.setInitListener(new Whale.WhaleCallBack() {
            @Override
            public void onSucceeded(String msg) {
                // Same lock that GetProductInfo takes to read this flag or store a pending
                // request.
                synchronized (SkynetPluginBase.this) {
                    isInited = true;
                }
                Log.i(TAG, "init Success:"+msg);
                if (!pendingProductIds.isEmpty()) {
                    GetProductInfo(pendingProductIds);
                }
                /**
                 * 需要等初始完成再开始游客登录
                 * 进入游戏建议调用该函数，也可以在任何需要登录的地方调用
                 * */
                Whale.guestLogin(mActivity);
            }
            // On failure isInited stays false, so product requests stay pending and no lifecycle
            // calls reach Whale.
            @Override
            public void onFailed(int errorCode, String msg) {

            }
        });

    }

    /**
     * Rebuilds permissionsList from scratch with each permission not yet granted, and starts SDK
     * init as soon as none is missing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkRequiredPermission(final Activity activity) {
        permissionsList.clear();

        for (String permission : permissionsArray) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        if (permissionsList.size() == 0) {
            doInit();
        }
    }


    /**
     * Counts grants in order and stops at the first denial, which sends "onPermissionEnd" with
     * "1". Only when every permission is granted does it re-check (which runs doInit) and send
     * "0". Example: two permissions with the first denied stop at index 0 with a count of 0, so
     * only "1" is sent.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
            {
                int grantedCount = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedCount++;
                    } else {
                        // A denial with no rationale to show means the dialog will not come back,
                        // so the next jumpToSetting opens the settings page.
                        boolean showRationale = shouldShowRequestPermissionRationale( permissions[i] );
                        if (!showRationale) {
                            Log.i("skynet","***********showRationale is false");
                            if (!openLocalPage)
                            {
                                openLocalPage = true;
                            }
                        }
                        sendUnityMessage("onPermissionEnd", "1");
                        // Leaves the for loop, not the switch, so at most one "1" message is sent
                        // per result.
                        break;
                    }
                }
                //成功通过申请
                if (grantedCount == permissions.length) {
                    // Nothing is missing now, so this call reaches doInit before Unity hears "0".
                    checkRequiredPermission(mActivity);
                    sendUnityMessage("onPermissionEnd", "0");
                }
                break;
            }
        }
    }

    protected  void doInit()
    {
       // The isInitializeCalled guard makes Whale.initialize run at most once per activity instance.
       if (!isInitializeCalled) {
           isInitializeCalled = true;
           Whale.initialize(mActivity);
           Whale.setWhaleLoginListener(mWhaleLoginListener);
       }
    }

    private boolean isInitializeCalled = false;

    /**
     * Returns how many permissions are missing; from API 23 on it re-checks first, which also
     * starts init when the count is zero. Below API 23 the list is not rebuilt and its current
     * size is returned.
     */
    public int PermissionsNum()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRequiredPermission(mActivity);
        }
        return permissionsList.size();
    }

    /**
     * Asks for the permissions found at the last check, so PermissionsNum or
     * checkRequiredPermission must run first; the answer arrives in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void doRequestPermission()
    {
        ActivityCompat.requestPermissions(mActivity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Without openLocalPage it re-checks and asks again; otherwise it opens this app's details
     * page in system settings and closes the game activity.
     */
    public void jumpToSetting() {//跳转到APP添加权限的页面
        Log.i("skynet","buck ++"+openLocalPage.toString());

        if (!openLocalPage) {
            checkRequiredPermission(mActivity);
            doRequestPermission();
        } else {
            Intent localIntent = new Intent();
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and up use the app details settings action with a package URI; API 8 and below
            // open the installed app details screen with the package name as an extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
            }else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(localIntent);
            finish();
        }
    }

    public void InitSDK( String unityGO, String callbackMethod) {
    }

    public void ShowAchievements()
    {
    }

    public void ShowLeaderBoard()
    {
    }

    public void CommitScoreLeaderBoard(int Score)
    {
    }

    public void UnlockAchievements(String achievementid)
    {

    }

    public void UnlockAchievementsSteps(String achievementid, int numSteps)
    {

    }

    public void QuitGame()
    {
    }

    /**
     * Result code 0 sends "PurchaseSuccess" with the product id; every other code sends
     * "PurchaseFail" with it. Codes -2 and -3 differ only in the log text, logged as cancel and
     * network error.
     */
    public void PurchaseProduct(final String pid)
    {
         Whale.channelPay(this, pid, new PayResultListener() {
            @Override
            public void onPayNotify(PayResult result) {
                if (result.code == 0) {
                    Log.i(TAG, "PurchaseSuccess:ok");
                    sendUnityMessage("PurchaseSuccess",pid);

                } else if (result.code == -2) {
                    Log.i(TAG, "PurchaseFail:cancel:");
                    sendUnityMessage("PurchaseFail",pid);

                } else if (result.code == -3) {
                    Log.i(TAG, "PurchaseFail:Network_Error："  );
                    sendUnityMessage("PurchaseFail",pid);

                } else {
                    Log.i(TAG, "PurchaseFail:NULL:"  );
                    sendUnityMessage("PurchaseFail",pid);
                }
                Log.i(TAG, "Code:" + result.code + ", Msg :" + result.msg + ", payType : " + result.paymentType + ", MethodId:" + result.methodId + ", PayID :" + result.productId);
            }
        });
    }

    /**
     * Accumulates results across batches, and its size drives the paging; each request starts it
     * anew.
     */
    ArrayList<productInfo> productInfoList =new ArrayList<productInfo>();

    /**
     * Sends one batch of ids and, on success, appends the parsed products, then asks for the next
     * batch or reports the full list to Unity. productIds and an emptied productInfoList must be
     * set first, as GetProductInfo does.
     */
    void GetProductInfoList( ArrayList<String> batchIds)
    {
        for (int i=0;i<batchIds.size();i++)
        {
            Log.i(TAG, batchIds.get(i));
        }

        // 110: product info request
        Extend.callFunction(mActivity, 110, batchIds, new  Whale.WhaleCallBack() {

            @Override
            public void onSucceeded(String msg) {
                Log.i(TAG, "GetProductInfoList onSucceeded:: " + msg);

                JSONArray jArray = JSONArray.fromObject(msg);
                // A reply that is empty or not an array adds nothing, so the size check below asks
                // for the same ids again.
                if (jArray != null && jArray.isArray() && jArray.size() > 0) {
                    for (int i=0;i<jArray.size();i++)
                    {
                        // Each reply element is expected to be an object with productId, price and
                        // description keys.
                        String pid = ((JSONObject)jArray.get(i)).get("productId").toString();
                        String price =((JSONObject)jArray.get(i)).get("price").toString();
                        String des =((JSONObject)jArray.get(i)).get("description").toString();
                        productInfo pi = new productInfo(pid,price,des);
                        productInfoList.add(pi);
                    }
                }
                // Paging rule: the next batch starts at index productInfoList.size() in
                // productIds, so each reply must add exactly one entry per requested id, in order.
                // With 45 ids, the batches cover 0-19, then 20-39, then 40-44.
                if( productInfoList.size() != productIds.length) {
                    ArrayList<String> nextBatch = new ArrayList<String>();
                    int nextEnd =  productIds.length;

                    if (productInfoList.size()+20<productIds.length)
                    {
                        nextEnd = productInfoList.size()+20;
                    }

                    for(int i=productInfoList.size();i<nextEnd;i++)
                    {
                        nextBatch.add(productIds[i]);
                    }
                    GetProductInfoList(nextBatch);
                }else
                {
                    // Message format is the count, then per product
                    // id;price;description;description. Example: two products give
                    // "2;p1;0.99;Gem;Gem;p2;1.99;Coin;Coin".
                    StringBuffer paramStr = new StringBuffer();
                    paramStr.append(productInfoList.size());
                    for (int i=0;i<productInfoList.size();i++)
                    {
                        productInfo pi = productInfoList.get(i);
                        paramStr.append(";").append(pi.productId).append(";").append(pi.price).append(";").append(pi.description).append(";").append(pi.description);
                    }
                    sendUnityMessage("ProductRequestSuccessful",paramStr.toString());
                }
            }

            @Override
            public void onFailed(int reason, String msg) {
                Log.i(TAG, "failed:: "+msg);
                // Retries the failed batch after 3 ms on the UI thread, so the paging goes on from
                // where it stopped.
                Runnable task = new Runnable(){
                    public void run() {
                        GetProductInfoList(batchIds);
                    }
                };
                handler.postDelayed(task, 3);

            }
        });
    }
    /**
     * Bound to the main looper, so the retries posted on failure run on the UI thread like the
     * first request.
     */
    Handler handler =new Handler( Looper.getMainLooper());
    /**
     * Requests product info for a ";"-separated id list. An empty string is ignored. Before init
     * succeeds, the list is kept in pendingProductIds and replayed by the init callback; a later
     * call replaces it.
     */
    public void GetProductInfo(String str) {

        if (str.isEmpty()) {
            return;
        }
        synchronized (this) {
            if(!isInited){
                pendingProductIds = str;
                return;
            }
        }
        // Posted to the UI thread, where the failed batches are retried too, because Unity calls
        // from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            // Starts a fresh list, since the paging reads its size as the next start index.
            productInfoList.clear();

            // Empty entries are dropped, then only the first 20 ids go in the first request. For
            // example, "a;;b" sends [a, b].
            ArrayList<String> ids = new ArrayList<String>();
            for (String id : str.split(";")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
            productIds = ids.toArray(new String[0]);
            int firstBatchSize = productIds.length;
            if (productIds.length >20)
            {
                firstBatchSize = 20;
            }
            ArrayList<String> firstBatch = new ArrayList<String>();

            for (int i=0;i<firstBatchSize;i++)
            {
                firstBatch.add(productIds[i]);
            }

            GetProductInfoList(firstBatch);

            }
        });
    }

    /**
     * Shows str as a long toast on this activity.
     */
    public void ShowToast(String str) {
        Toast.makeText(mActivity, str, Toast.LENGTH_LONG).show();
    }

    public void ShowGSD() {

    }

    public void showToastView(String tString)
    {

    }

    /**
     * A null image makes shareImage send plain text only.
     */
    public void shareMsg(String title, String msgText) {
        shareImage(title, msgText, null);
    }

    public void shareImage(String title, String msgText, byte[] image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null image shares plain text. An empty array sets no type and no stream. Image bytes
        // are decoded, saved to MediaStore and shared as image/png; if they cannot be saved, the
        // text is shared alone.
        if (image == null) {
            intent.setType("text/plain"); // 纯文本
        } else {
            if (image.length > 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
                String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                if (path == null) {
                    intent.setType("text/plain");
                } else {
                    Uri uri = Uri.parse(path);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
            }
        }
        // Subject and text are attached in every case, with or without an image.
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Shows a chooser titled "share" rather than using a default share target.
        startActivity(Intent.createChooser(intent, "share"));
    }

    /**
     * Every result goes to Unity's "LedouSDKManager" object, with methodName as the message name
     * and one string parameter.
     */
    void sendUnityMessage(String methodName, String param) {
        UnityPlayer.UnitySendMessage("LedouSDKManager",methodName, param);
    }

    /**
     * This and the pause, stop, destroy, result and new-intent hooks below call Whale only once
     * isInited is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        if (isInited)
        {
            Whale.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (isInited) {
            Whale.onPause(this);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        if (isInited) {
            Whale.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (isInited) {
            Whale.onDestroy(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        Log.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isInited) {
            Whale.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        Log.d(TAG, "onWindowAttributesChanged");
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        getWindow().getDecorView();
        Log.d(TAG, "onWindowFocusChanged hasFocus "+ hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent");
        super.onNewIntent(intent);
        if (isInited) {
            Whale.onNewIntent(mActivity, intent);
        }
    }

    /**
     * Back is routed to QuitGame instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        QuitGame();
    }
}
