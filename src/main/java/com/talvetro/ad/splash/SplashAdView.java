/*
 * Builds and runs a splash ad inside a host container. The constructor checks the ad info, its
 * show time and the bitmap, and reports a failure to the listener if any check fails. Otherwise it
 * adds a full-size image and a skip label, makes the container's parent clickable, and starts a
 * countdown. The flags isFinish, isPause, isDIYBrowser and isDismissed decide when the end of the
 * countdown becomes onAdDismissed. The host must forward onPause, onResume and onDestory so that
 * held-back dismissals are delivered and the timer and receiver are released.
 */
package com.talvetro.ad.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.ad.business.JumpHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.DensityUtil;
import com.talvetro.ad.common.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Description: 自定义开屏布局
 * </p>
 */
public class SplashAdView implements View.OnClickListener {

    private static final String TAG = "ValretixAds_SplashAdView";
    /**
     * Held weakly so that this object does not keep the activity alive. Clicks and initView read
     * it through get().
     */
    private WeakReference<Activity> mActivity;
    /**
     * Application context, used for dp conversion and for the local broadcast registration, so
     * that neither depends on the activity.
     */
    private Context mContext;
    private AdInfo mAdInfo;

    private ViewGroup mContainer;
    private ImageView mImageView;
    private TextView mTextView;

    private Bitmap mBitmap;
    private SplashAdListener mSplashAdListener;

    //计时器
    private CountDownTimer mCountDownTimer;
    /**
     * Becomes true only in the timer's onFinish. Skipping cancels the timer, so it stays false on
     * that path.
     */
    private boolean isFinish;
    /**
     * Set whenever the timer's end is turned into onAdDismissed, so that onResume and the
     * broadcast receiver do not deliver that dismissal again.
     */
    private boolean isDismissed;
    private boolean isPause;
    /**
     * Countdown start time in ms, used to compute how long the ad was shown before the user
     * skipped it.
     */
    private long mStartTime;
    /**
     * True after a click that jumps to the DIY browser. It blocks the timer's dismissal until the
     * jump-change broadcast clears it.
     */
    private boolean isDIYBrowser;
    private BroadcastReceiver mReceiver;

    /**
     * Checks run in order: null info, zero show time, null bitmap. On any failure the fields stay
     * null and no view is added. If the listener is also null, the object does nothing.
     */
    SplashAdView(Activity pActivity, ViewGroup pContainer, AdInfo pAdInfo,
            Bitmap pBitmap, SplashAdListener pAdListener) {

        mContext = pActivity.getApplicationContext();
        mActivity = new WeakReference<>(pActivity);

        if (pAdInfo == null) {
            if (pAdListener != null) {
                pAdListener.onAdFailure("SplashAdView Adinfo is null");
            }
        } else if (pAdInfo.getShowTime() == 0) {
            if (pAdListener != null) {
                pAdListener.onAdFailure("SplashAdView Adinfo showTime is 0");
            }
        } else if (pBitmap == null) {
            if (pAdListener != null) {
                pAdListener.onAdFailure("SplashAdView bitmap is null");
            }
        } else {
            mAdInfo = pAdInfo;
            mBitmap = pBitmap;
            mContainer = pContainer;
            mSplashAdListener = pAdListener;
            // If the activity was already collected, initView receives null and does nothing.
            initView(mActivity.get());
        }
    }

    /**
     * 布局是否显示完毕
     *
     * @return ：true or false
     */
    public boolean isCountDownFinish() {
        return isFinish;
    }

    /**
     * onResume 把类似事件处理好
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume");
        // Clearing the flag first lets a timer that finishes after this point dismiss normally.
        isPause = false;
        // This delivers a dismissal that the timer held back because it finished while paused,
        // once.
        if (isFinish && !isDismissed && mSplashAdListener != null) {
            isDismissed = true;
            mSplashAdListener.onAdDismissed();
        }
    }

    /**
     * onPause 把类似事件处理好
     */
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Only sets the flag. The timer keeps running, so if it finishes while paused, onFinish
        // withholds the dismissal until onResume.
        isPause = true;
    }

    /**
     * onDestory 把类似事件处理好
     */
    public void onDestory() {
        // Cancelling stops a later onFinish from dismissing an ad whose host has been destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
    }

    private void initView(Context pContext) {
        if (pContext != null) {

            //<1>设置图片
            LogUtil.d(TAG, "initView time-->" + System.currentTimeMillis());
            mImageView = new ImageView(pContext);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setImageBitmap(mBitmap);
            FrameLayout.LayoutParams imglayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(imglayoutParams);
            // The image is added before the skip label, so the label draws on top of it.
            mContainer.addView(mImageView, imglayoutParams);

            //<2>设置跳过按钮
            GradientDrawable gradientDrawable = new GradientDrawable();
            // Semi-transparent black fill with 3 dp corners behind the white skip text.
            gradientDrawable.setColor(Color.parseColor("#33000000"));
            gradientDrawable.setCornerRadius(DensityUtil.dip2px(mContext, 3));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);

            int horizontalBound = DensityUtil.dip2px(mContext, 8);
            int verticalBound = DensityUtil.dip2px(mContext, 4);

            mTextView = new TextView(pContext);
            // onClick uses this id to tell the skip label apart from the clickable parent.
            mTextView.setId(android.R.id.progress);
            mTextView.setTextColor(Color.WHITE);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setPadding(horizontalBound, verticalBound, horizontalBound, verticalBound);
            // Shows the full show time before the first tick, for example show time 5 gives "跳过广告
            // 5".
            mTextView.setText(
                    String.format(Locale.getDefault(), "跳过广告 %d", mAdInfo.getShowTime()));
            mTextView.setOnClickListener(this);

            // setBackground exists from API 16. Older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTextView.setBackground(gradientDrawable);
            } else {
                mTextView.setBackgroundDrawable(gradientDrawable);
            }

            RelativeLayout.LayoutParams textViewlayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int margin = DensityUtil.dip2px(mContext, 16);

            // 16 dp on every side keeps the right-aligned label away from the edges.
            textViewlayoutParams.setMargins(margin, margin, margin, margin);

            mContainer.addView(mTextView, textViewlayoutParams);

            //<3>设置点击链接
            ViewGroup vg = (ViewGroup) mContainer.getParent();
            int childCount = vg.getChildCount();
            LogUtil.d(TAG, "childCount-->" + childCount);
            vg.setId(android.R.id.home);//id必须设置
            vg.setOnClickListener(this);
            vg.setFocusable(true);
            vg.setClickable(true);

            //<4>执行外部回调，显示图片
            if (mSplashAdListener != null) {
                // onAdPresent is sent before the countdown starts, right after the views are
                // added.
                mSplashAdListener.onAdPresent();
            }

            initData();

        }
    }

    /**
     * 去初始化数据
     */
    private void initData() {

        mStartTime = System.currentTimeMillis();

        // Runs for the show time in ms plus 50, ticking every second. For example, show time 5
        // gives 5050 ms. With about 4050 ms left, the integer division below gives 4.
        mCountDownTimer = new CountDownTimer(
                TimeUnit.SECONDS.toMillis(mAdInfo.getShowTime()) + 50,
                TimeUnit.SECONDS.toMillis(1)) {

            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil.d(TAG, "onTick-->" + millisUntilFinished);
                int time = (int) (millisUntilFinished / 1000);
                mTextView.setText(
                        String.format(Locale.getDefault(), "跳过广告 %d", time));
            }

            @Override
            public void onFinish() {
                // Set even when the dismissal is withheld, so that onResume or the jump-change
                // receiver can deliver it later.
                isFinish = true;
                LogUtil.d(TAG, "onFinish-->");
                //跳转到DIY浏览器就先不做操作
                if (mSplashAdListener != null && !isPause && !isDIYBrowser) {
                    isDismissed = true;
                    mSplashAdListener.onAdDismissed();
                }
            }
        };
        mCountDownTimer.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The skip label cancels the timer so that onFinish cannot dismiss a second time. It
            // then reports the elapsed time and dismisses. For example, a start at 10000 and a
            // click at 12300 report 2300.
            case android.R.id.progress:
                //跳过
                //取消倒计时
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                long endTime = System.currentTimeMillis();
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdSkip(endTime - mStartTime);
                    mSplashAdListener.onAdDismissed();
                }
                break;

            // A click on the ad area. For a DIY-browser jump with a non-empty target URL, a
            // receiver is registered first so the dismissal waits until the browser reports back.
            case android.R.id.home:
                LogUtil.d(TAG, "jumpType-->" + mAdInfo.getJumpType());
                if (mActivity != null && mActivity.get() != null) {
                    if (mAdInfo != null
                            && !TextUtils.isEmpty(mAdInfo.getTargetUrl())) {
                        if (AdInfo.JUMP_TYPE_DIY_BROWSER == mAdInfo.getJumpType()) {//DIY浏览器
                            isDIYBrowser = true;
                            mReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    LogUtil.d(TAG, "jump change");
                                    isDIYBrowser = false;
                                    if(isFinish && !isDismissed && mSplashAdListener != null){
                                        isDismissed = true;
                                        mSplashAdListener.onAdDismissed();
                                    }
                            }
                            };
                            IntentFilter intentFilter = new IntentFilter("action_jump_change");
                            LocalBroadcastManager.getInstance(mContext)
                                    .registerReceiver(mReceiver, intentFilter);
                        }
                    }
                }
                // The jump runs for every click on the ad area, whatever the URL check above
                // decided, and onAdClicked follows it.
                JumpHelper.getInstance().jump(mActivity.get(), mAdInfo, mAdInfo.getBlockId());
                if (mSplashAdListener != null) {
                    mSplashAdListener.onAdClicked();
                }

                break;

            default:
                break;
        }
    }

}
