/* Stand-in for the payment and login SDK (com.idsky.single.pack): only the members this project calls; see README. */
package com.idsky.single.pack;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.notifier.PayResultListener;

/**
 * Init always succeeds (synchronously, through the listener set by setInitListener).
 * A payment answers "not paid" (code -2) unless a test has called setPaidForTest(true).
 * Login and the app/activity lifecycle hooks do nothing.
 */
public final class Whale {

    public interface WhaleCallBack {
        void onSucceeded(String msg);

        void onFailed(int errorCode, String msg);
    }

    public interface WhaleLoginListener {
        void onLoginSuccess(UserInfo user);

        void onLoginFailed(int errorId, String msg);

        void onLoginOut();

        void onCancel();
    }

    public static class UserInfo {
    }

    /** Code of a payment that did not go through (the caller reads -2 as "cancelled"). */
    public static final int CODE_UNPAID = -2;

    private static WhaleCallBack initListener;
    private static volatile boolean paidForTest = false;

    private Whale() {
    }

    /** Test hook: when true, channelPay answers paid (code 0). Only tests call this. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void onAppAttachBaseContext(Application app) {
    }

    public static void onAppCreate(Application app) {
    }

    public static void onCreate(Activity activity) {
    }

    public static synchronized void setInitListener(WhaleCallBack listener) {
        initListener = listener;
    }

    public static void initialize(Activity activity) {
        WhaleCallBack listener;
        synchronized (Whale.class) {
            listener = initListener;
        }
        if (listener != null) {
            listener.onSucceeded("init ok");
        }
    }

    public static void setWhaleLoginListener(WhaleLoginListener listener) {
    }

    public static void guestLogin(Activity activity) {
    }

    public static void channelPay(Activity activity, String productId, PayResultListener listener) {
        PayResult r = new PayResult();
        r.productId = productId;
        r.paymentType = "none";
        r.methodId = "0";
        if (paidForTest) {
            r.code = 0;
            r.msg = "paid";
        } else {
            r.code = CODE_UNPAID;
            r.msg = "not paid";
        }
        listener.onPayNotify(r);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }
}
