/*
 * Robolectric tests that drive LeDouAD against a local ad server. setUp points every SDK host at
 * the server and clears preferences, Unity messages and singletons, so each test starts fresh.
 * Tests launch activities, call their Unity-facing methods, and check results through
 * UnityPlayer.messages and the reports the server received. tearDown destroys each launched
 * activity, shuts the interstitial SDK and stops the server.
 */
package com.lib.ledouad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.abc.abc.getui.IntentService;
import com.abc.abc.getui.PushService;
import com.idsky.single.pack.Whale;
import com.igexin.sdk.PushManager;
import com.nordezo.videoAdControlDemo.VideoTestBase;
import com.talvetro.ad.business.AdxConfig;
import com.talvetro.ad.common.utils.PrefUtil;
import com.unity3d.player.UnityPlayer;
import com.valretix.interstitialaggregationad.InterstitalAggregationSDK;
import com.valretix.interstitialaggregationad.NordeZoConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import device.Sdcard;

@RunWith(RobolectricTestRunner.class)
public class LeDouADTest {

    private AdServer server;
    private final Application application = RuntimeEnvironment.getApplication();
    /** The activities launched; each is destroyed after its test, as the app's end would. */
    private final List<ActivityController<LeDouAD>> launched = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Sdcard.mount();
        setWifi(true);
        // Both host pairs point at this server, so all requests and reports land where reported()
        // reads them.
        server = new AdServer(0, AdServer.DEFAULT_DATA);
        AdxConfig.HOST = AdxConfig.STAT_HOST = server.getHost();
        NordeZoConfiguration.HOST = NordeZoConfiguration.POST_HOST = server.getHost();
        // Cleared so stored state from an earlier test cannot change this one.
        PrefUtil.getInstance(application, "ValretixAds").edit().clear().commit();
        // Cleared so sent() sees only this test's messages.
        UnityPlayer.messages.clear();
        VideoTestBase.resetSingletons();
    }

    @After
    public void tearDown() {
        // Launched activities are destroyed before the interstitial SDK is shut down.
        for (ActivityController<LeDouAD> controller : launched) {
            controller.destroy();
        }
        InterstitalAggregationSDK.getInstance().onDestory();
        server.stop();
    }

    private void setWifi(boolean pConnected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null network info models no connection at all.
        shadowOf(connectivity).setActiveNetworkInfo(pConnected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void grantAll() {
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private LeDouAD launch() {
        // setup() runs create, start and resume; the controller is kept for tearDown and for
        // recreate.
        launched.add(Robolectric.buildActivity(LeDouAD.class).setup());
        return launched.get(launched.size() - 1).get();
    }

    private static void await(BooleanSupplier pCondition) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so
        // posted callbacks run while other threads make progress. The last assert fails the test
        // if the condition never holds.
        for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", pCondition.getAsBoolean());
    }

    /** The arguments of the messages sent to that Unity method. */
    private static List<String> sent(String pMethod) {
        List<String> args = new ArrayList<>();
        // Reads under the list's own lock, since messages may be added from other threads while a
        // test waits.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Index 1 holds the Unity method name and index 2 its argument.
                if (message[1].equals(pMethod)) {
                    args.add(message[2]);
                }
            }
        }
        return args;
    }

    /** Whether the ad server got a report of that event. */
    private boolean reported(String pEvent) {
        for (AdServer.Received received : server.received("/adx/v1/reportAdx")) {
            // Matches on the exact JSON text "eventType":"<code>" in the report body, so the
            // spacing must match.
            if (received.body.contains("\"eventType\":\"" + pEvent + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startsThroughTheManifestWithPushSetUp() {
        LeDouAD activity = launch();
        assertTrue(activity.getApplication() instanceof DSApplication);
        assertSame(PushService.class, PushManager.getInstance().pushServiceClass);
        assertSame(IntentService.class, PushManager.getInstance().intentServiceClass);
        assertEquals(Intent.ACTION_MAIN, application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName()).getAction());
    }

    /** The device's permission dialog answering a request. */
    private static void answer(LeDouAD pActivity, int pCode, String[] pPermissions, int pResult) {
        // Every requested permission gets the same result.
        int[] results = new int[pPermissions.length];
        java.util.Arrays.fill(results, pResult);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", pPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivers the answer the way the framework delivers a permission request's result to the
        // activity.
        shadowOf(pActivity).internalCallDispatchActivityResult("@android:requestPermissions:", pCode, Activity.RESULT_OK, data);
    }

    @Test
    public void permissionAnswersReachUnity() {
        LeDouAD activity = launch();
        // the dialog LeDouAD opens at start is the base's to ignore
        answer(activity, 1, shadowOf(activity).getLastRequestedPermission().requestedPermissions, PackageManager.PERMISSION_DENIED);
        assertTrue(sent("onPermissionEnd").isEmpty());

        assertEquals(2, activity.PermissionsNum());
        activity.doRequestPermission();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // A denial answered with request code 2 sends "1" to Unity.
        answer(activity, 2, asked, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("1"), sent("onPermissionEnd"));

        // Opening the settings page also finishes the activity.
        activity.jumpToSetting();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        grantAll();
        activity.doRequestPermission();
        // After granting, the same request sends "0" and no permission remains missing.
        answer(activity, 2, asked, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("1", "0"), sent("onPermissionEnd"));
        assertEquals(0, activity.PermissionsNum());
    }

    @Test
    public void productInfoPagesInBatchesOfTwentyEveryTime() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        StringBuilder ids = new StringBuilder();
        // p01 to p45, each followed by ';', so the string ends with a separator.
        for (int i = 1; i <= 45; i++) {
            ids.append(String.format("com.lib.ledouad.p%02d;", i));
        }
        // asked before init: kept, then replayed once init succeeds
        activity.GetProductInfo(ids.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent("ProductRequestSuccessful").isEmpty());
        assertEquals(0, activity.PermissionsNum());
        // Nothing is answered until after PermissionsNum, which returns 0 with both permissions
        // granted; then the held request gets exactly one answer.
        await(() -> sent("ProductRequestSuccessful").size() == 1);

        activity.GetProductInfo(ids.toString());
        await(() -> sent("ProductRequestSuccessful").size() == 2);
        // Both answers are the same: a count of 45, then four fields per product, giving 1 + 45 ×
        // 4 = 181 fields. The last id sits at index 1 + 44 × 4 = 177.
        for (String answer : sent("ProductRequestSuccessful")) {
            String[] fields = answer.split(";");
            assertEquals("45", fields[0]);
            assertEquals(1 + 45 * 4, fields.length);
            assertEquals("com.lib.ledouad.p45", fields[1 + 44 * 4]);
        }
    }

    @Test
    public void productInfoAnswersEachIdOnceWhateverTheEmptyEntries() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        activity.PermissionsNum();
        // The leading and doubled separators give empty entries that are dropped, so the answer is
        // a count of 2 with four fields for each id.
        activity.GetProductInfo(";com.lib.ledouad.p05;;com.lib.ledouad.p09");
        await(() -> sent("ProductRequestSuccessful").size() == 1);
        assertEquals("2;com.lib.ledouad.p05;6.00;Extra life 1;Extra life 1;com.lib.ledouad.p09;30.00;Level pass 1;Level pass 1",
                sent("ProductRequestSuccessful").get(0));
    }

    @Test
    public void failedProductBatchIsRetriedUntilAnswered() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        activity.PermissionsNum();
        setWifi(false);
        activity.GetProductInfo("com.lib.ledouad.p05;com.lib.ledouad.p09");
        // While offline, 20 ms of looper time brings no answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(sent("ProductRequestSuccessful").isEmpty());
        setWifi(true);
        // After reconnecting, another 20 ms brings the answer exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(List.of("2;com.lib.ledouad.p05;6.00;Extra life 1;Extra life 1;com.lib.ledouad.p09;30.00;Level pass 1;Level pass 1"),
                sent("ProductRequestSuccessful"));
    }

    @Test
    public void purchaseAnswersUnpaid() {
        grantAll();
        LeDouAD activity = launch();
        activity.PermissionsNum();
        activity.PurchaseProduct("com.lib.ledouad.p01");
        shadowOf(Looper.getMainLooper()).idle();
        // Buying gets PurchaseFail with the product id and never a success.
        assertEquals(List.of("com.lib.ledouad.p01"), sent("PurchaseFail"));
        assertTrue(sent("PurchaseSuccess").isEmpty());
    }

    @Test
    public void rewardedVideoInitIsReplayedThenShowsAndRewards() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        // before doInit the arguments are only kept
        activity.aggregation_videoAd_init("demo-mediation", "vb1");
        // No request reaches the server before init.
        assertTrue(server.received().isEmpty());
        activity.PermissionsNum();
        // Waits for an "04" report, then expects the ad to be ready, shown and rewarded.
        await(() -> reported("04"));
        assertTrue(activity.aggregation_videoAd_isReady("vb1"));
        activity.aggregation_videoAd_show("vb1");
        await(() -> sent("SetCallback").contains("AggregationVideoAdCanSendReward,vb1"));
        assertFalse(server.received("/adx/v1/reportAdx").isEmpty());
    }

    @Test
    public void recreatedActivityHasOneReceiverAndInitsItsOwnVideo() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        activity.PermissionsNum();
        activity.aggregation_videoAd_init("demo-mediation", "vb1");
        await(() -> reported("04"));
        assertTrue(activity.aggregation_videoAd_isReady("vb1"));

        // a configuration change: a new instance in the same process
        LeDouAD recreated = launched.get(0).recreate().get();
        LocalBroadcastManager.getInstance(application).sendBroadcastSync(new Intent("com.abc.abc.getui.BROADCAST"));
        // Only one receiver logs under MyReceiver for the broadcast after recreating.
        assertEquals(1, ShadowLog.getLogsForTag("MyReceiver").size());
        // Readiness belongs to the instance, so the new activity is not ready, and showing it
        // before init does nothing that the later reward check would catch.
        assertFalse(recreated.aggregation_videoAd_isReady("vb1"));
        recreated.aggregation_videoAd_show("vb1");
        recreated.PermissionsNum();
        recreated.aggregation_videoAd_init("demo-mediation", "vb1");
        await(() -> recreated.aggregation_videoAd_isReady("vb1"));
        recreated.aggregation_videoAd_show("vb1");
        await(() -> sent("SetCallback").contains("AggregationVideoAdCanSendReward,vb1"));
    }

    @Test
    public void interstitialInitLoadsThenShows() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        // Interstitial init runs without PermissionsNum being called first.
        activity.aggregation_InterstitalAd_init("inter-mediation");
        await(() -> reported("04"));
        activity.aggregation_InterstitalAd_proloadAd("ib1");
        activity.aggregation_InterstitalAd_show("ib1");
        // 07 and 05 are the events the interstitial adapters post on close and on display, so the
        // ad was shown and then closed.
        await(() -> reported("07"));
        assertTrue(reported("05"));
    }

    @Test
    public void emptyVideoArgumentsSkipInit() throws Exception {
        grantAll();
        LeDouAD activity = launch();
        activity.PermissionsNum();
        activity.aggregation_videoAd_init("", "vb1");
        // A real 200 ms sleep and an idle give any background init time to finish before checking
        // that none happened.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isInit);
        assertFalse(activity.aggregation_videoAd_isReady("vb1"));
    }

    /** The device's part: a media store that takes one image. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every insert returns this Uri, which the image share is expected to attach as its
         * stream.
         */
        static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri pUri, ContentValues pValues) {
            return IMAGE;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri pUri, String pMode) throws FileNotFoundException {
            try {
                // Each open gives a new writable temp file. An IOException becomes a
                // FileNotFoundException, which openFile is declared to throw.
                return ParcelFileDescriptor.open(File.createTempFile("image", ".jpg"), ParcelFileDescriptor.MODE_READ_WRITE);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
            return null;
        }

        @Override
        public int delete(Uri pUri, String pSelection, String[] pArgs) {
            return 0;
        }

        @Override
        public String getType(Uri pUri) {
            return null;
        }
    }

    /** The device's part: a media store that cannot write the image, the storage permission denied. */
    public static class DeniedMediaStoreProvider extends MediaStoreProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri pUri, String pMode) throws FileNotFoundException {
            throw new FileNotFoundException("storage permission denied");
        }
    }

    @Test
    public void toastShareAndTestLog() {
        LeDouAD activity = launch();
        activity.ShowToast("Hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        activity.shareMsg("Title", "Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        // Registered under the media store authority so the image share's insert and write reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 × 4 PNG used as the shared image bytes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        activity.shareImage("Title", "Look", png.toByteArray());
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        assertEquals(MediaStoreProvider.IMAGE, image.getParcelableExtra(Intent.EXTRA_STREAM));
        // storage permission denied: the media store refuses the image, and the text goes alone
        Robolectric.setupContentProvider(DeniedMediaStoreProvider.class, MediaStore.AUTHORITY);
        activity.shareImage("Title", "Look", png.toByteArray());
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("Look", text.getStringExtra(Intent.EXTRA_TEXT));
        com.solterel.lib.MainActivity.test("unity");
        // The first log line under tag "test" in this run is the argument with "+++" in front.
        assertEquals("+++unity", ShadowLog.getLogsForTag("test").get(0).msg);
    }
}
