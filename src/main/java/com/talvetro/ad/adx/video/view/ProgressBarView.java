/*
 * A thin horizontal bar drawn as one white rectangle whose width follows the progress value. It
 * takes its width from the parent and fixes its height in dp.
 */
package com.talvetro.ad.adx.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 视频播放进度条，进度 0..1000；可在工作线程中设置进度
 */
public class ProgressBarView extends View {

    private static final int MAX = 1000;
    private static final int HEIGHT_DP = 4;
    private final Paint mPaint = new Paint();
    private volatile int mProgress;

    public ProgressBarView(Context pContext) {
        super(pContext);
        mPaint.setColor(Color.WHITE);
    }

    public void setProgress(int pProgress) {
        // Out-of-range values are clamped: 1500 becomes 1000 and -3 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, pProgress));
        // postInvalidate may be called from any thread, and the volatile field makes the new value
        // visible to the UI thread's onDraw.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2.75, 4 dp gives 11.0, which becomes 11 px after truncation.
        int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 720 px wide view at progress 250 fills 180 px from the left.
        canvas.drawRect(0, 0, getWidth() * mProgress / (float) MAX, getHeight(), mPaint);
    }
}
