/*
 * Plays a full-screen video ad described by the AdInfo in the launching Intent, then swaps it for
 * a landing page, and passes each playback, reward, click and close event to a listener that
 * reports it. onCreate builds stacked containers, and their visibility decides which screen shows.
 * Most later steps run as what codes on mHandler: UPDATEVIEW starts playback, preparation sends
 * UNZIP, completion or the close button sends HTML or HTML_WEBVIEW, and CLOSE restores the volume
 * and finishes. A pool task moves mProgress along a 0 to 1000 scale and fires the reward. It
 * shares the volatile mProgress and mPause with the main thread, and a value of -1 stops it.
 */
package com.talvetro.ad.adx.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.talvetro.ad.adx.video.download.AdxAdDownloadManager;
import com.talvetro.ad.business.report.AdxReportHelper;
import com.talvetro.ad.adx.video.listener.AdxAdShowListener;
import com.talvetro.ad.adx.video.listener.AdxAdWebViewJavaScriptListener;
import com.valretix.interstitialaggregationad.utility.AdUtil;
import com.talvetro.ad.common.utils.ResourceUtil;
import com.talvetro.ad.adx.video.view.AdxAdWebViewJavaScriptInterface;
import com.talvetro.ad.adx.video.view.ProgressBarView;
import com.talvetro.ad.adx.video.view.StateView;
import com.talvetro.ad.business.network.ReportHelper;
import com.talvetro.ad.business.parser.AdInfo;
import com.talvetro.ad.common.utils.ContextUtil;
import com.talvetro.ad.common.utils.DensityUtil;
import com.talvetro.ad.common.utils.LogUtil;
import com.talvetro.ad.common.utils.ThreadPoolExecutorManager;
import com.talvetro.ad.common.utils.ZipUtil;

import java.io.File;

/**
 * The activity must be started with EXTRA_DATA holding an AdInfo. Without it, onCreate stops early
 * and sets up no views, no handler chain and no download manager. All views are built in code, and
 * onClick switches on android.R ids that serve as local button keys.
 */
@SuppressLint("LongLogTag")
public class ADXVideoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ValretixAds_ADXVideoActivity";

    /**
     * What codes handled in mHandler.handleMessage. A sent message runs on the main thread after
     * the current callback returns, so sending one defers a step rather than running it inline.
     */
    private static final int INITVIEW = 1;
    private static final int UPDATEVIEW = 2;
    private static final int UNZIP = 3;
    private static final int HTML = 4;
    private static final int CLOSE = 5;
    private static final int TOAST = 6;
    private static final int WEBVIEW = 7;
    private static final int TOAST_DOWNLOAD_FINISHED = 8;
    private static final int PROGRESS_UPDATE = 9;
    private static final int HTML_WEBVIEW = 10;

    /**
     * Intent key for the Parcelable AdInfo; if it is missing, the activity gets no content.
     */
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Intent key for the block id that goes with every report and SDK callback.
     */
    public static final String EXTRA_BLOCK_ID = "extra_block_id";

    /**
     * Read in onCreate; it is null if the extra was not supplied.
     */
    private String mBlockId;

    /**
     * 默认父视图
     */
    private FrameLayout mFrameParentView;
    /**
     * 视频播放和控制父视图
     */
    private RelativeLayout mVideoParentView;

    /**
     * 落地页加载父视图
     */
    private RelativeLayout mLandingPageParentView;
    /**
     * Container for the in-app browser. It is created only for JUMP_TYPE_DIY_BROWSER, so other
     * code either checks it for null or runs only on that jump type.
     */
    private RelativeLayout mSystemWebViewParentView;
    /**
     * Transparent overlay above a plain (non-zip) landing page that holds its close and replay
     * buttons. It shares the download button's id, so a tap on its empty area goes to
     * onDownloadButtonClick.
     */
    private RelativeLayout mBtnControlParentView;

    /**
     * 视频播放视图
     */
    private VideoView mVideoView;
    /**
     * 落地页加载视图
     */
    private WebView mWvLandingPage;
    /**
     * In-app browser view, built 2 seconds after onCreate and only for the DIY jump type; it is
     * null before then.
     */
    private WebView mWvBrowser;

    /**
     * 进度条
     */
    private ProgressBarView mProgressBarView;
    /**
     * Playback position in milliseconds, saved by onPause and sought to by onResume.
     */
    private int currentPlayTime = 0;
    /**
     * Progress on a 0 to 1000 scale, written by both the pool task and the main thread. The loop
     * in progressBarRefresh ends when this is -1 or reaches 1000.
     */
    private volatile int mProgress = 0;
    /**
     * Progress to resume from, computed in onPause.
     */
    private int progressTemp = 0;
    /**
     * True while the landing page is shown. onResume and the browser back button read it to decide
     * whether the video should resume.
     */
    private boolean mHtmlState = false;
    /**
     * While true, the progress task keeps running but does not advance. It is set when the video
     * is paused by the lifecycle, the download dialog or the in-app browser.
     */
    private volatile boolean mPause = false;
    /**
     * Set by replay(). The next updateView reports a replay instead of a start, and preparation
     * resets mProgress to 0 and clears this flag.
     */
    private boolean mReplay = false;
    /**
     * Milliseconds per progress step: the duration divided by 1000. A 30000 ms video gives 30 ms,
     * so the 1000 steps span the whole video. Durations under 1000 ms give 0 and are logged as a
     * damaged video.
     */
    private long mDelay = 0;
    /**
     * Once true, no reward fires. It is set after the first reward and by replay(), so a replayed
     * video never rewards again.
     */
    private boolean mReplayReward = false;
    /**
     * Progress step at which the reward fires: 800 of 1000, which is 24 s into a 30 s video.
     */
    private int triggerReward = 800;
    /**
     * 静音相关
     */
    private String mAudioState;
    /**
     * Obtained in initVariables before initViews reads mVolume for the mute icon.
     */
    private AudioManager mAudioManager;
    /**
     * Music-stream volume at launch. CLOSE writes it back, undoing any mute done here.
     */
    private int mVolume = 0;
    /**
     * Volume saved just before muting and restored on unmute. It stays 0 until the mute button has
     * muted once.
     */
    private int mTempVolume = 0;
    /**
     * 接收广告信息
     */
    private AdInfo mAdInfo;
    /**
     * Maps each playback event to report codes, DSP tracking URLs and AdxAdVideoSDK callbacks.
     */
    private AdxAdShowListener mAdxAdShowListener;

    /**
     * The application-context singleton. onResume registers its content observer and onPause
     * unregisters it.
     */
    private AdxAdDownloadManager mAdxAdDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate-->" + this);
        // Read before the AdInfo check, so the listener's reports carry the block id.
        mBlockId = getIntent().getStringExtra(EXTRA_BLOCK_ID);
        long startTime = System.currentTimeMillis();
        // Built first, because updateView, the handler and the progress task all call into it.
        mAdxAdShowListener = new AdxAdShowListener() {
            @Override
            public void onVideoStart(AdInfo pAdInfo) {
                // 上报dsp 视频开始播放
                if (mAdInfo.getReportDataShowUrls() != null && !mAdInfo.getReportDataShowUrls().isEmpty()) {
                    // Sends every show URL to the DSP; a null or empty list sends nothing.
                    for (String url : mAdInfo.getReportDataShowUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }

                LogUtil.d(TAG, "onVideoStart---------->");
                // Code 05 marks a first start. A replay calls onVideoReview instead and sends 09,
                // so it is not counted as a new show.
                AdxReportHelper.report(mAdInfo, mBlockId, "05");
                AdxAdVideoSDK.getInstance().onAdShow(ADXVideoActivity.this, mBlockId);
            }

            @Override
            public void onVideoOver(AdInfo pAdInfo) {
                LogUtil.d(TAG, "onVideoOver---------->");
                // Code 07 goes out before the video-end URLs. The completion listener then moves
                // on to a landing page.
                AdxReportHelper.report(mAdInfo, mBlockId, "07");
                if (mAdInfo.getReportDataVideoEndUrls() != null && !mAdInfo.getReportDataVideoEndUrls().isEmpty()) {
                    for (String url : mAdInfo.getReportDataVideoEndUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }
            }

            @Override
            public void onVideoReward(AdInfo pAdInfo) {
                // Code 08. This is called from the progress pool task when progress reaches
                // triggerReward, not from the main thread.
                AdxReportHelper.report(mAdInfo, mBlockId, "08");
                AdxAdVideoSDK.getInstance().onAdReward(ADXVideoActivity.this, mBlockId);

            }

            @Override
            public void onVideoClick(AdInfo pAdInfo) {
                LogUtil.d(TAG, "onVideoClick---------->");
                // 上报dsp 用户点击视频
                if (mAdInfo.getReportDataClickUrls() != null && !mAdInfo.getReportDataClickUrls().isEmpty()) {
                    for (String url : mAdInfo.getReportDataClickUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }

                // Clicks on the video's download button and clicks in the landing page both send
                // code 06 and the click URLs, so the two paths are counted the same way.
                AdxReportHelper.report(mAdInfo, mBlockId, "06");
                AdxAdVideoSDK.getInstance().onAdClick(ADXVideoActivity.this, mBlockId);
            }

            @Override
            public void onHtmlStart(AdInfo pAdInfo) {
                LogUtil.d(TAG, "onHtmlStart---------->");
            }

            @Override
            public void onHtmlEnd(AdInfo pAdInfo) {
                // 上报dsp 用户关闭html
                if (mAdInfo.getReportHtmlClosetUrls() != null && !mAdInfo.getReportHtmlClosetUrls().isEmpty()) {
                    // Runs from the CLOSE handler, just before the activity finishes.
                    for (String url : mAdInfo.getReportHtmlClosetUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }

                AdxAdVideoSDK.getInstance().onAdClose(ADXVideoActivity.this, mBlockId);
            }

            @Override
            public void onHtmlClick(AdInfo pAdInfo) {
                LogUtil.d(TAG, "onHtmlClick---------->");
                // 上报dsp 用户点击html
                if (mAdInfo.getReportDataClickUrls() != null && !mAdInfo.getReportDataClickUrls().isEmpty()) {
                    for (String url : mAdInfo.getReportDataClickUrls()) {
                        ReportHelper.getInstance().reportToDsp(url);
                    }
                }

                AdxReportHelper.report(mAdInfo, mBlockId, "06");
                AdxAdVideoSDK.getInstance().onAdClick(ADXVideoActivity.this, mBlockId);
            }

            @Override
            public void onVideoReview(AdInfo pAdInfo) {
                AdxReportHelper.report(mAdInfo, mBlockId, "09");
            }

            @Override
            public void onPlayFailed(AdInfo pAdInfo) {
                // Finishes directly instead of through CLOSE, so onHtmlEnd and the volume restore
                // do not run on this path.
                AdxAdVideoSDK.getInstance().onPlayFailed(ADXVideoActivity.this, mBlockId);
                finish();
            }
        };
        // A missing extra returns before any window setup. Later, onResume finds mVideoView and
        // the download manager null and does nothing.
        mAdInfo = getIntent().getParcelableExtra(EXTRA_DATA);
        if (mAdInfo == null) {
            return;
        }
        // The platform requires window features to be requested before setContentView, which
        // initViews calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initVariables must run first, because the mute button's initial icon depends on mVolume.
        initVariables();
        initViews();
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "onCrate time-->" + (endTime - startTime));
        // UPDATEVIEW, sent inside initViews, runs only after onCreate returns. By then this
        // manager is already set.
        mAdxAdDownloadManager = AdxAdDownloadManager.getInstance(this.getApplicationContext());
        LogUtil.d(TAG, "register complete receiver");
    }

    /**
     * 初始化变量
     */
    private void initVariables() {
        // Captures the volume before any mute so CLOSE can restore it. A value of 0 makes the mute
        // button start in its muted state.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化相关视图
     */
    private void initViews() {
        long startTime = System.currentTimeMillis();
        // 创建外部容器
        mFrameParentView = new FrameLayout(getApplicationContext());
        mFrameParentView.setFocusable(true);
        mFrameParentView.requestFocus(FrameLayout.FOCUS_DOWN);
        mFrameParentView.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The root is a FrameLayout, so its children stack. The browser container (if any) is at
        // the bottom, the landing page is above it, and the video container, added last, is on
        // top. Only the visibility toggles decide which screen shows.
        setContentView(mFrameParentView, params);

        // Only the DIY browser jump type gets an in-app browser container.
        if (AdInfo.JUMP_TYPE_DIY_BROWSER == mAdInfo.getJumpType()) {
            // 创建系统浏览器父容器
            mSystemWebViewParentView = new RelativeLayout(getApplicationContext());
            // 系统浏览器父容器参数
            RelativeLayout.LayoutParams systemWebViewParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            systemWebViewParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mFrameParentView.addView(mSystemWebViewParentView, systemWebViewParentParams);
        }

        // 创建落地页父容器
        mLandingPageParentView = new RelativeLayout(getApplicationContext());
        // 落地页父容器参数
        RelativeLayout.LayoutParams landingPageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        landingPageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFrameParentView.addView(mLandingPageParentView, landingPageParams);

        // 创建视频播放父容器
        mVideoParentView = new RelativeLayout(getApplicationContext());
        // Added last, so it draws above the landing page whenever both are visible.
        mFrameParentView.addView(mVideoParentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The landing page and browser contents are filled in 2 seconds later by posted runnables;
        // only the video views exist right away.
        initVideoView();
        initLandingPageView();
        initSystemWebView();

        // Playback starts from the handler rather than inline, so it runs after onCreate, onStart
        // and onResume have returned.
        Message msg = Message.obtain();
        msg.what = UPDATEVIEW;
        mHandler.sendMessage(msg);
        long endTime = System.currentTimeMillis();
        LogUtil.d(TAG, "initView Time-->" + (endTime - startTime));
    }


    /**
     * 初始化VideoView相关视图
     */
    private void initVideoView() {
        mVideoView = new VideoView(this);
        /**
         * 视频播放布局参数
         */
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mVideoParentView.addView(mVideoView, videoParams);

        /*********界面控制视图***********/
        if (mAdInfo.isShowCloseBtn()) {
            // 创建关闭按钮
            StateView closeVideoBtn = new StateView(getApplicationContext());
            // The android.R ids are local keys for onClick: closeButton closes, button1 downloads,
            // button2 toggles mute, toggle replays and button3 leaves the browser.
            closeVideoBtn.setId(android.R.id.closeButton);
            closeVideoBtn.requestFocus();
            closeVideoBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_close.png"),
                    ResourceUtil.getResource(getApplicationContext(), "adx_close.png"));
            // 关闭按钮布局参数
            RelativeLayout.LayoutParams closeVideoBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeVideoBtn.setVisibility(View.VISIBLE);
            closeVideoBtn.setOnClickListener(this);
            mVideoParentView.addView(closeVideoBtn, closeVideoBtnParams);
        }
        // Each control is optional, per AdInfo flag. Without the control, its onClick case cannot
        // be reached from the video screen.
        if (mAdInfo.isShowDownloadBtn()) {
            // 创建下载按钮
            StateView downloadBtn = new StateView(getApplicationContext());
            downloadBtn.setId(android.R.id.button1);
            downloadBtn.requestFocus();
            downloadBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_download_button.png"),
                    ResourceUtil.getResource(getApplicationContext(), "adx_download_button.png"));
            // 下载按钮布局参数
            RelativeLayout.LayoutParams downloadBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            downloadBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            downloadBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            downloadBtn.setVisibility(View.VISIBLE);
            downloadBtn.setOnClickListener(this);
            mVideoParentView.addView(downloadBtn, downloadBtnParams);
        }
        if (mAdInfo.isShowMuteBtn()) {
            // 创建静音按钮
            StateView audioBtn = new StateView(getApplicationContext());
            audioBtn.setId(android.R.id.button2);
            audioBtn.setOnClickListener(this);
            audioBtn.requestFocus();
            // The icon and mAudioState follow mVolume. A launch volume of 0 starts in the "on"
            // (muted) state; any other value starts in "off".
            if (mAudioManager != null) {
                if (mVolume == 0) {
                    audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"));
                    mAudioState = "on";
                } else {
                    audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"));
                    mAudioState = "off";
                }
            } else {
                if (mVolume == 0) {
                    audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"));
                    mAudioState = "on";
                } else {
                    audioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"));
                    mAudioState = "off";
                }
            }
            // 静音按钮布局参数
            RelativeLayout.LayoutParams audioBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            audioBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            audioBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mVideoParentView.addView(audioBtn, audioBtnParams);
        }
        // When the flag is off, mProgressBarView stays null, and the progress task checks for
        // that.
        if (mAdInfo.isShowProgressBtn()) {
            mProgressBarView = new ProgressBarView(getApplicationContext());
            mProgressBarView.setId(android.R.id.progress);
            mProgressBarView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams progressBarViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressBarViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mVideoParentView.addView(mProgressBarView, progressBarViewParams);
        }
    }


    /**
     * 初始化LandingPage相关视图
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initLandingPageView() {
        // Deferred by 2000 ms. Until it runs, mWvLandingPage is null and loadHtml and
        // loadLandingPage only log, so a video that completes or is closed within the first 2
        // seconds gets no landing page.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLandingPageParentView.setBackgroundColor(Color.WHITE);
                mWvLandingPage = new WebView(getApplicationContext());
                mWvLandingPage.requestFocus();
                // JavaScript is on because zipped pages call back through the interface that
                // loadHtml adds.
                mWvLandingPage.getSettings().setJavaScriptEnabled(true);
                mWvLandingPage.getSettings().setSupportZoom(true);
                mWvLandingPage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                mWvLandingPage.getSettings().setLoadWithOverviewMode(true);
                mWvLandingPage.getSettings().setUseWideViewPort(true);
                /***********落地页视图********************/
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mLandingPageParentView.addView(mWvLandingPage, webViewParams);
                /*************落地页内按钮视图*************/
                if (!TextUtils.isEmpty(mAdInfo.getHtmlUrl()) && !mAdInfo.getHtmlUrl().endsWith(".zip")) {
                    // 落地页按钮视图父容器
                    mBtnControlParentView = new RelativeLayout(ADXVideoActivity.this);
                    // Shares the download button's id, so a tap on any part of the overlay not
                    // covered by a button runs onDownloadButtonClick.
                    mBtnControlParentView.setId(android.R.id.button1);
                    mBtnControlParentView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    mBtnControlParentView.setOnClickListener(ADXVideoActivity.this);
                    RelativeLayout.LayoutParams btnControlParentViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    mLandingPageParentView.addView(mBtnControlParentView, btnControlParentViewParams);
                    // 边距
                    int margin = DensityUtil.dip2px(ADXVideoActivity.this, 8.0F);
                    // 创建关闭按钮
                    StateView closeVideoBtn = new StateView(getApplicationContext());
                    closeVideoBtn.setId(android.R.id.closeButton);
                    closeVideoBtn.requestFocus();
                    closeVideoBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_close.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_close.png"));
                    // 关闭按钮布局参数
                    RelativeLayout.LayoutParams closeVideoBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    closeVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    closeVideoBtnParams.setMargins(margin, margin, margin, margin);
                    closeVideoBtn.setVisibility(View.VISIBLE);
                    closeVideoBtn.setOnClickListener(ADXVideoActivity.this);
                    mBtnControlParentView.addView(closeVideoBtn, closeVideoBtnParams);
                    // 创建重播按钮
                    StateView replayVideoBtn = new StateView(getApplicationContext());
                    // The toggle id routes to replay() in onClick.
                    replayVideoBtn.setId(android.R.id.toggle);
                    replayVideoBtn.requestFocus();
                    replayVideoBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_replay_button_down_minimal.png"),
                            ResourceUtil.getResource(getApplicationContext(), "adx_replay_button_down_minimal.png"));
                    // 重播按钮布局参数
                    RelativeLayout.LayoutParams replayVideoBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    replayVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    replayVideoBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    replayVideoBtnParams.setMargins(margin, margin, margin, margin);
                    replayVideoBtn.setVisibility(View.VISIBLE);
                    replayVideoBtn.setOnClickListener(ADXVideoActivity.this);
                    mBtnControlParentView.addView(replayVideoBtn, replayVideoBtnParams);
                }
                // Built hidden; updateView and the two load methods toggle it.
                mLandingPageParentView.setVisibility(View.GONE);
            }
        }, 2000L);

    }

    private void initSystemWebView() {
        // 创建系统浏览器父容器
        if (AdInfo.JUMP_TYPE_DIY_BROWSER == mAdInfo.getJumpType()) {
            // Same 2000 ms deferral as the landing page. For the DIY type, onDownloadButtonClick
            // returns early if tapped before this runs.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSystemWebViewParentView.setBackgroundColor(Color.WHITE);
                    mWvBrowser = new WebView(getApplicationContext());
                    mWvBrowser.requestFocus();
                    mWvBrowser.getSettings().setSupportZoom(true);
                    mWvBrowser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    mWvBrowser.getSettings().setLoadWithOverviewMode(true);
                    mWvBrowser.getSettings().setUseWideViewPort(true);
                    // A plain WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    mWvBrowser.setWebViewClient(new WebViewClient());
                    RelativeLayout.LayoutParams systemWebViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    systemWebViewParams.addRule(RelativeLayout.ABOVE, 456);
                    systemWebViewParams.addRule(RelativeLayout.BELOW, 123);
                    mSystemWebViewParentView.addView(mWvBrowser, systemWebViewParams);

                    EditText etBrowser = new EditText(getApplicationContext());
                    RelativeLayout.LayoutParams etBrowserParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    etBrowserParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    etBrowser.setId(android.R.id.edit);
                    etBrowser.setText(mAdInfo.getTargetUrl());
                    etBrowser.setTextColor(Color.BLACK);
                    mSystemWebViewParentView.addView(etBrowser, etBrowserParams);
                    Button btnBrowser = new Button(getApplicationContext());
                    btnBrowser.setText("返回");
                    RelativeLayout.LayoutParams btnBrowserParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    btnBrowserParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    // In onClick, button3 hides this container and brings back the video or the
                    // landing page.
                    btnBrowser.setId(android.R.id.button3);
                    btnBrowser.setOnClickListener(ADXVideoActivity.this);
                    mSystemWebViewParentView.addView(btnBrowser, btnBrowserParams);
                    mSystemWebViewParentView.setVisibility(View.GONE);
                }
            }, 2000L);

        }
    }

    /**
     * 视频播放及视频播完后的处理
     */
    public void updateView() {
        LogUtil.d(TAG, "updateView--->");
        // 更新视频播放视图
        mVideoParentView.setVisibility(View.VISIBLE);
        if (mLandingPageParentView != null) {
            mLandingPageParentView.setVisibility(View.GONE);
        }
        if (mSystemWebViewParentView != null) {
            mSystemWebViewParentView.setVisibility(View.GONE);
        }
        // ////////////素材播放代码////////////////
        String videoPath = null;
        try {
            // The file name is the URL's last path segment (a/b/clip.mp4 gives clip.mp4), looked
            // up under AD_VIDEO_ROOT_PATH. The file must already be there.
            String videoName = mAdInfo.getVideoUrl().substring(mAdInfo.getVideoUrl().lastIndexOf("/") + 1);
            videoPath = ADXVideoConfig.AD_VIDEO_ROOT_PATH + File.separator + videoName;

            /**********根据视频宽高设置屏幕方向************/
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Any failure here, such as a missing file or absent size metadata making parseInt
            // throw, goes to onPlayFailed, which finishes the activity.
            retriever.setDataSource(videoPath);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int width = Integer.parseInt(widthStr);
            int height = Integer.parseInt(heightStr);
            // Taller than wide locks portrait; equal or wider locks landscape. So 720 wide by 1280
            // high is portrait, and 1080 by 1080 is landscape.
            if (height > width) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            LogUtil.d(TAG, "video width-->" + widthStr + "  height-->" + heightStr);
        } catch (Exception e) {
            e.printStackTrace();
            if (mAdxAdShowListener != null) {
                mAdxAdShowListener.onPlayFailed(mAdInfo);
            }
            return;
        }
        try {
            mVideoView.setVideoPath(videoPath);
            mVideoView.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (mAdxAdShowListener != null) {
                mAdxAdShowListener.onPlayFailed(mAdInfo);
            }
            return;
        }
        if (mAdxAdShowListener != null) {
            // mReplay is read here before onPrepared clears it, so the report can tell a replay
            // from a first play.
            if (mReplay) {
                mAdxAdShowListener.onVideoReview(mAdInfo);
            } else {
                mAdxAdShowListener.onVideoStart(mAdInfo);
            }
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Duration in ms divided by 1000 gives ms per progress step. Integer division
                // turns anything under 1000 ms into 0, and that branch starts no progress and no
                // unzip.
                mDelay = mVideoView.getDuration() / 1000;
                if (mDelay != 0) {
                    if (mReplay) {
                        // The reset is needed because completion left mProgress at -1, which would
                        // end the new loop at once.
                        mProgress = 0;// 重播时初始化
                        mReplay = false;
                    }
                    progressBarRefresh(mDelay);

                    // Unzips the HTML package while the video plays, on every preparation
                    // including replays, so it is in place when completion calls loadHtml.
                    Message msg = Message.obtain();
                    msg.what = UNZIP;
                    mHandler.sendMessage(msg);
                } else {
                    LogUtil.e(TAG, "The video has been damaged");
                }

            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer pMediaPlayer) {
                if (mAdxAdShowListener != null) {
                    mAdxAdShowListener.onVideoOver(mAdInfo);
                }
                // -1 stops the progress task before it reaches 1000.
                mProgress = -1;
                Message message = Message.obtain();
                // Same test as closeVideo. A plain landing-page URL goes to loadLandingPage;
                // anything else, including an empty URL, goes to loadHtml, which looks for an
                // unzipped index.html.
                if (!TextUtils.isEmpty(mAdInfo.getHtmlUrl()) && !mAdInfo.getHtmlUrl().endsWith(".zip")) {
                    message.what = HTML_WEBVIEW;
                } else {
                    message.what = HTML;
                }
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * 处理落地页加载及对应webView的参数设置及各种监听器注册等
     */
    private void loadHtml() {
        // Null when called within the first 2 seconds, and the call is then dropped.
        if (mWvLandingPage == null) {
            LogUtil.d(TAG, "wvlandingpage is null");
        } else {
            /*********添加javascript事件监听****************/
            AdxAdWebViewJavaScriptInterface javaScriptInterface = new AdxAdWebViewJavaScriptInterface(
                    new AdxAdWebViewJavaScriptListener() {

                        @Override
                        public void onDownloadClick() {
                            if (mSystemWebViewParentView != null) {
                                mSystemWebViewParentView.setVisibility(View.GONE);
                            }
                            LogUtil.d(TAG, "onDownloadClick    jumpType-->" + mAdInfo.getJumpType());
                            if (mAdInfo.getTargetUrl() != null) {
                                // Each branch mirrors onDownloadButtonClick, but every handled
                                // type except the DIY browser also closes the ad through CLOSE.
                                // The DIY type instead pauses progress and shows the in-app
                                // browser through WEBVIEW.
                                if (mAdInfo.getJumpType() == AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD) {
                                    startDownloadApk(mAdInfo.getTargetUrl());
                                    Message msg = Message.obtain();
                                    msg.what = CLOSE;
                                    mHandler.sendMessage(msg);
                                } else if (AdInfo.JUMP_TYPE_APP_STORE == mAdInfo.getJumpType()) {// 跳转应用商店
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mAdInfo.getTargetUrl())));
                                        LogUtil.v(TAG, "jump to application market in html5： market://details?id=" + mAdInfo.getTargetUrl());
                                    } catch (ActivityNotFoundException e) { // 没有应用商店，跳转至谷歌play商店
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mAdInfo.getTargetUrl())));
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = CLOSE;
                                    mHandler.sendMessage(msg);
                                } else if (AdInfo.JUMP_TYPE_SYSTEM_BROWSER == mAdInfo.getJumpType()) {// 跳转至系统浏览器
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse(mAdInfo.getTargetUrl())));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Message msg = Message.obtain();
                                    msg.what = CLOSE;
                                    mHandler.sendMessage(msg);
                                } else if (AdInfo.JUMP_TYPE_DIY_BROWSER == mAdInfo.getJumpType()) {// DIY浏览器
                                    mPause = true;
                                    Message msg = Message.obtain();
                                    msg.what = WEBVIEW;
                                    mHandler.sendMessage(msg);
                                } else if (AdInfo.JUMP_TYPE_NOTIFICATION == mAdInfo.getJumpType()) {// SDK下载
                                    startDownloadApk(mAdInfo.getTargetUrl());
                                    Message msg = Message.obtain();
                                    msg.what = CLOSE;
                                    mHandler.sendMessage(msg);
                                }
                            }
                            // onHtmlClick fires even when the target URL is null and no jump
                            // happens.
                            if (mAdxAdShowListener != null) {
                                mAdxAdShowListener.onHtmlClick(mAdInfo);
                            }
                        }

                        @Override
                        public void onVideoReplay() {
                            replay();
                        }

                        @Override
                        public void onAdClose() {
                            // 关闭素材和落地页
                            Message msg = Message.obtain();
                            msg.what = CLOSE;
                            mHandler.sendMessage(msg);
                        }
                    });
            // The page's script reaches the listener under this name. It is added before loadUrl
            // so that the page being loaded can see it.
            mWvLandingPage.addJavascriptInterface(javaScriptInterface, "ValretixNativeObject");
            try {
                // Expects the package unpacked in a directory named after the HTML URL's file
                // name. If that directory is missing, listFiles returns null, the loop throws, and
                // the catch below turns that into CLOSE.
                File file = new File(ADXVideoConfig.AD_HTML_ROOT_PATH + "/" + AdUtil.getFileNameByUrl(mAdInfo.getHtmlUrl()));
                // 在解压目录及其子目录中查找index.html
                File targetFile = null;
                File[] fileList = file.listFiles();
                // A top-level index.html ends the scan. A match inside a subdirectory ends only
                // that subdirectory's scan, so a later top-level or subdirectory match overwrites
                // it: with dirA/index.html and then dirB/index.html in listing order, dirB's page
                // is used.
                for (int i = 0; i < fileList.length; i++) {
                    if ("index.html".equals(fileList[i].getName())) {
                        targetFile = new File(fileList[i].getPath());
                        break;
                    } else if (fileList[i].isDirectory()) {
                        File[] filelist = fileList[i].listFiles();
                        for (int j = 0; j < filelist.length; j++) {
                            if ("index.html".equals(filelist[j].getName())) {
                                targetFile = new File(filelist[j].getPath());
                                break;
                            }
                        }

                    }
                }
                if (targetFile == null || !targetFile.exists()) {
                    LogUtil.e(TAG, "lost index html");
                    Message msg = Message.obtain();
                    msg.what = CLOSE;
                    mHandler.sendMessage(msg);
                    return;
                }
                // After each page load, calls the page's replayButton function.
                mWvLandingPage.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        LogUtil.v(TAG, "load javascript");
                        mWvLandingPage.loadUrl("javascript:replayButton()");
                    }
                });
                mWvLandingPage.loadUrl("file://" + targetFile.getPath());
                // Marks the landing-page state, so onResume leaves the stopped video alone.
                mHtmlState = true;
                mVideoParentView.setVisibility(View.GONE);
                mLandingPageParentView.setVisibility(View.VISIBLE);
                if (mSystemWebViewParentView != null) {
                    mSystemWebViewParentView.setVisibility(View.GONE);
                }
                if (mAdxAdShowListener != null) {
                    mAdxAdShowListener.onHtmlStart(mAdInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHtmlState = false;
                Message msg = Message.obtain();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 重新播放视频
     */
    private void replay() {
        // Clears the pause so progress advances again, and sets mReplayReward so the replayed
        // video cannot grant a second reward.
        mPause = false;
        mReplay = true;
        mReplayReward = true;
        mHtmlState = false;
        // A replay goes through UPDATEVIEW just like a first play.
        Message msg = Message.obtain();
        msg.what = UPDATEVIEW;
        mHandler.sendMessage(msg);
    }

    private void loadLandingPage() {
        if (mWvLandingPage == null) {
            LogUtil.d(TAG, "wvlandingpage is null");
            return;
        }
        if (TextUtils.isEmpty(mAdInfo.getHtmlUrl()) && mAdInfo.getHtmlUrl().endsWith(".zip")) {
            mHtmlState = false;
            Message msg = Message.obtain();
            msg.what = CLOSE;
            mHandler.sendMessage(msg);
        } else {
            // An http or https value is loaded as a URL. Any other value is treated as HTML markup
            // and loaded with a null base URL.
            if (mAdInfo.getHtmlUrl().startsWith("http:") || mAdInfo.getHtmlUrl().startsWith("https:")) {
                mWvLandingPage.loadUrl(mAdInfo.getHtmlUrl());
                mHtmlState = true;
                mVideoParentView.setVisibility(View.GONE);
                mLandingPageParentView.setVisibility(View.VISIBLE);
                if (mSystemWebViewParentView != null) {
                    mSystemWebViewParentView.setVisibility(View.GONE);
                }
            } else {
                mWvLandingPage.loadDataWithBaseURL(null, mAdInfo.getHtmlUrl(), "text/html", "utf-8", null);
                mHtmlState = true;
                mVideoParentView.setVisibility(View.GONE);
                mLandingPageParentView.setVisibility(View.VISIBLE);
                if (mSystemWebViewParentView != null) {
                    mSystemWebViewParentView.setVisibility(View.GONE);
                }
            }
            if (mAdxAdShowListener != null) {
                mAdxAdShowListener.onHtmlStart(mAdInfo);
            }
        }
    }

    /**
     * 进度条更新，使用线程池
     *
     * @param delay 每一格进度的间隔毫秒数
     */
    private void progressBarRefresh(final long delay) {
        // Each call submits a new task. Earlier tasks end only when mProgress becomes -1 or
        // reaches 1000, which is why onPause, completion, closeVideo and CLOSE set it to -1.
        ThreadPoolExecutorManager.getInstance().getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs while progress is below 1000 and not -1. Each step sleeps mDelay ms, so
                // 1000 steps take about as long as the video.
                while (mProgress <= 1000 && mProgress != 1000
                        && mProgress != -1) {
                    // While paused, nothing advances, and the loop keeps checking until the flag
                    // clears or mProgress becomes -1.
                    if (!mPause) {
                        ++mProgress;
                        if (mProgressBarView != null) {
                            mProgressBarView.setProgress(mProgress);
                        }
                        try {
                            Thread.sleep(delay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // >=: a resume after a pause moves the progress on by 50 and may step over triggerReward
                        if (mProgress >= triggerReward && mVideoParentView.getVisibility() == View.VISIBLE && !mReplayReward) {
                            LogUtil.v(TAG, "progressbar trigger reward");
                            mReplayReward = true;// reward once
                            if (mAdxAdShowListener != null) {
                                mAdxAdShowListener.onVideoReward(mAdInfo);
                            }
                            Message msg = Message.obtain();
                            msg.what = TOAST;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.v(TAG, "桌面切回继续播放" + progressTemp);
        // Resumes only when the video screen is current and the video is not already playing.
        if (!mHtmlState && mVideoView != null && !mVideoView.isPlaying()) {
            mPause = false;
            mVideoView.seekTo(currentPlayTime);
            mVideoView.start();
            // Continues from the progress saved in onPause, for example 450 after a pause at 12 s
            // of 30 s.
            mProgress = progressTemp;
            mDelay = mVideoView.getDuration() / 1000;
            // A zero delay returns before the content observer below is registered.
            if (mDelay == 0) {
                LogUtil.e(TAG, "The video has been damaged");
                return;
            }
            if (mReplay) {
                mProgress = 0;
                mReplay = false;
            }
            if (mAdInfo != null) {
                // A new progress task is needed because onPause set -1, which ended the previous
                // one.
                progressBarRefresh(mDelay);
            }
        }
        if (mAdxAdDownloadManager != null) {
            mAdxAdDownloadManager.registerContentObserver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.v(TAG, "relativelayout onWindowVisibilityChanged");
        // Only a playing video is paused and saved; on the landing page nothing is stored.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPause = true;
            currentPlayTime = mVideoView.getCurrentPosition();
            mVideoView.pause();
            // Saves progress on the 0 to 1000 scale, plus 50: a pause at 12000 of 30000 ms gives
            // 400 + 50 = 450.
            progressTemp = (int) ((currentPlayTime / (float) mVideoView.getDuration()) * 1000);
            progressTemp += 50;
            // -1 ends the running progress task; onResume starts a fresh one.
            mProgress = -1;
        }
        if (mAdxAdDownloadManager != null) {
            mAdxAdDownloadManager.unregisterContentObserver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored. The ad leaves only through its own buttons, a JavaScript close
        // or a play failure.
        return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.toggle:// 重播按钮
                replay();
                break;
            case android.R.id.button2:// 静音按钮
                voiceControl((StateView) v);
                break;
            case android.R.id.button1:// 下载按钮
                onDownloadButtonClick();
                break;
            case android.R.id.button3:
                // Leaving the in-app browser: with the video paused and no landing page shown, the
                // video restarts and progress advances again; from the landing page, that page is
                // shown again. The browser container is hidden in both cases.
                if (mPause && !mHtmlState) {
                    mVideoView.start();
                    mPause = false;
                    mVideoParentView.setVisibility(View.VISIBLE);
                    mLandingPageParentView.setVisibility(View.VISIBLE);
                } else if (mPause && mHtmlState) {
                    mPause = false;
                    mLandingPageParentView.setVisibility(View.VISIBLE);
                }
                if (mSystemWebViewParentView != null) {
                    mSystemWebViewParentView.setVisibility(View.GONE);
                }
                break;
            case android.R.id.closeButton:
                closeVideo((StateView) v);
                break;
        }
    }

    /**
     * 声音控制
     *
     * @param pAudioBtn 当前静音按钮
     */
    private void voiceControl(StateView pAudioBtn) {
        // "on" means muted. Unmuting restores mTempVolume only if it is non-zero. At volume 7,
        // mute saves 7 and sets 0, and unmute sets 7 back.
        if ("on".equals(mAudioState)) {
            pAudioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"),
                    ResourceUtil.getResource(getApplicationContext(), "adx_mute_off.png"));
            mAudioState = "off";
            if (mTempVolume != 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mTempVolume, 0);
            }
        } else if ("off".equals(mAudioState)) {
            mTempVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Flag 0 changes the volume without showing the system volume UI or playing a sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            pAudioBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"),
                    ResourceUtil.getResource(getApplicationContext(), "adx_mute_on.png"));
            mAudioState = "on";
        }
    }

    /**
     * 点击下载按钮视频下载及跳转策略
     */
    private void onDownloadButtonClick() {
        // A null target URL skips every jump but still reports onVideoClick.
        if (mAdInfo.getTargetUrl() != null) {
            if (mAdInfo.getJumpType() == AdInfo.JUMP_TYPE_SLIENT_DOWNLOAD) {
                startDownloadApk(mAdInfo.getTargetUrl());
            } else if (AdInfo.JUMP_TYPE_APP_STORE == mAdInfo.getJumpType()) {// 跳转应用商店
                // Code 12 marks the store jump, 10 the system browser and 11 the in-app browser.
                AdxReportHelper.report(mAdInfo, mBlockId, "12");
                // CLOSE is only queued and runs after this click returns, so the store or browser
                // activity is started first.
                Message msg = Message.obtain();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);
                try {
                    String url = "market://details?id=" + mAdInfo.getTargetUrl();
                    LogUtil.d(TAG, "jump to application market： " + url);
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mAdInfo.getTargetUrl())));
                }
            } else if (AdInfo.JUMP_TYPE_SYSTEM_BROWSER == mAdInfo.getJumpType()) {// 跳转系统浏览器
                AdxReportHelper.report(mAdInfo, mBlockId, "10");
                Message msg = Message.obtain();
                msg.what = CLOSE;
                mHandler.sendMessage(msg);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAdInfo.getTargetUrl())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AdInfo.JUMP_TYPE_DIY_BROWSER == mAdInfo.getJumpType()) {// DIY浏览器
                // These early returns also skip onVideoClick, so a tap within the first 2 seconds,
                // or with an empty URL, is not counted.
                if (mWvBrowser == null) {
                    LogUtil.e(TAG, "WvBrowser is null");
                    return;
                }
                if (TextUtils.isEmpty(mAdInfo.getTargetUrl())) {
                    LogUtil.e(TAG, "diy browser targeturl is null");
                    return;
                }
                AdxReportHelper.report(mAdInfo, mBlockId, "11");
                // mPause holds progress while the browser is open; button3 clears it.
                mVideoView.pause();
                mPause = true;
                LogUtil.d(TAG, "targetUrl-->" + mAdInfo.getTargetUrl());
                mWvBrowser.loadUrl(mAdInfo.getTargetUrl());
                mVideoParentView.setVisibility(View.GONE);
                mLandingPageParentView.setVisibility(View.GONE);
                if (mSystemWebViewParentView != null) {
                    mSystemWebViewParentView.setVisibility(View.VISIBLE);
                }
            } else if (AdInfo.JUMP_TYPE_NOTIFICATION == mAdInfo.getJumpType()) {// SDK自主下载
                startDownloadApk(mAdInfo.getTargetUrl());
            }
        }
        if (mAdxAdShowListener != null) {
            mAdxAdShowListener.onVideoClick(mAdInfo);
        }
    }

    /**
     * 关闭视频，并跳转到落地页
     *
     * @param pCloseBtn 当前按钮
     */
    private void closeVideo(StateView pCloseBtn) {
        pCloseBtn.setViewStates(ResourceUtil.getResource(getApplicationContext(), "adx_close_end.png"),
                ResourceUtil.getResource(getApplicationContext(), "adx_close_end.png"));
        // Stops progress and playback before the landing page. stopPlayback releases the player,
        // so this video does not resume.
        mProgress = -1;
        mVideoView.stopPlayback();
        Message msg = Message.obtain();
        // closed during the video: a plain landing page loads as at the video's end; its own close goes on to HTML
        if (!mHtmlState && !TextUtils.isEmpty(mAdInfo.getHtmlUrl()) && !mAdInfo.getHtmlUrl().endsWith(".zip")) {
            msg.what = HTML_WEBVIEW;
        } else {
            msg.what = HTML;
        }
        mHandler.sendMessage(msg);
    }

    /**
     * 下载APK
     *
     * @param url 下载路径
     */
    private void startDownloadApk(String url) {
        // An empty URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            // Network type 1 downloads at once. Type 0 pauses the video and asks first. Any other
            // value only shows a toast.
            if (1 == ContextUtil.getNetworkTypeInt(getApplicationContext())) {
                mAdxAdDownloadManager.downloadApk(mAdInfo);
            } else if (ContextUtil.getNetworkTypeInt(getApplicationContext()) == 0) {
                // The pause flag holds progress while the dialog is up.
                if (mVideoView.isPlaying()) {
                    mPause = true;
                    mVideoView.pause();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("当前网络环境为移动网络，下载需要消耗流量，是否继续下载？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Both buttons clear the pause and restart the video, whether or not
                            // it was playing when the dialog opened.
                            public void onClick(DialogInterface dialog, int which) {
                                mPause = false;
                                mVideoView.start();
                                dialog.dismiss();
                                mAdxAdDownloadManager.downloadApk(mAdInfo);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mPause = false;
                                mVideoView.start();
                                dialog.dismiss();
                            }
                        }).create();
                // Neither back nor an outside tap dismisses the dialog, so one of its two buttons
                // must be chosen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

            } else {
                Toast.makeText(getApplicationContext(), "network error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so every message runs there. The progress task
     * and the JavaScript listener post here to reach the views.
     */
    private Handler mHandler = new Handler() {
        @SuppressLint("LongLogTag")
        @Override
        public void handleMessage(Message msg) {
            LogUtil.d(TAG, "handleMessage-->" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATEVIEW:
                    updateView();
                    break;
                case UNZIP:
                    unzipHtml();
                    break;
                case HTML:
                    loadHtml();
                    break;
                case HTML_WEBVIEW:
                    loadLandingPage();
                    break;
                case CLOSE:
                    // Stops progress, clears the landing-page state, reports the close, restores
                    // the launch volume, then finishes. Every close path that sends CLOSE gets all
                    // of these steps.
                    mProgress = -1;
                    mHtmlState = false;
                    if (mAdxAdShowListener != null) {
                        mAdxAdShowListener.onHtmlEnd(mAdInfo);
                    }
                    if (mAudioManager != null) {
                        mAudioManager.setStreamVolume
                                (AudioManager.STREAM_MUSIC, mVolume, 0);
                    }
                    ADXVideoActivity.this.finish();
                    break;
                case WEBVIEW:
                    // Only sent for the DIY jump type, the one type whose browser container
                    // exists.
                    if (mWvBrowser != null) {
                        mWvBrowser.loadUrl(mAdInfo.getTargetUrl());
                    }
                    mLandingPageParentView.setVisibility(View.GONE);
                    mSystemWebViewParentView.setVisibility(View.VISIBLE);
                    break;
                case TOAST_DOWNLOAD_FINISHED:
                    Toast.makeText(getApplicationContext(), "Download finished", Toast.LENGTH_SHORT).show();
                    break;
                case PROGRESS_UPDATE:
                    // Drops queued duplicates, so only this message advances progress, by one
                    // step.
                    removeMessages(PROGRESS_UPDATE);
                    ++mProgress;
                    mProgressBarView.setProgress(mProgress);
                    break;
            }
        }

    };

    private void unzipHtml() {
        try {
            // A rar name is only logged; extraction is still attempted.
            if ("rar".equals(AdUtil.getFileFormat(mAdInfo.getHtmlUrl()))) {
                LogUtil.e(TAG, "The package should be zip instead of rar");
            }
            File file = new File(ADXVideoConfig.AD_HTML_ROOT_PATH
                    + mAdInfo.getHtmlUrl().substring(mAdInfo.getHtmlUrl().lastIndexOf("/") + 1));
            // The downloaded package sits at the root path plus the URL's last path segment. It is
            // unpacked into a directory named by AdUtil.getFileNameByUrl, which is where loadHtml
            // looks.
            if (file.exists()) {
                File zipFiles = new File(ADXVideoConfig.AD_HTML_ROOT_PATH
                        + mAdInfo.getHtmlUrl().substring(mAdInfo.getHtmlUrl().lastIndexOf("/") + 1) + "/");
                if (!zipFiles.exists() && !zipFiles.isDirectory()) {
                    zipFiles.mkdirs();
                }
                ZipUtil.unzipFile(file, ADXVideoConfig.AD_HTML_ROOT_PATH + AdUtil.getFileNameByUrl(mAdInfo.getHtmlUrl()) + "/");
            } else {
                LogUtil.e(TAG, "lost the zip");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "failed to up zip");
        }
    }
}
