/*
 * While running, onDraw paints three rings that grow from the core radius out to the edge and fade
 * as they go, evenly out of phase, and then asks for another frame. The core dot is always drawn
 * last, at full opacity. Ring positions come from the time since start, so the frame rate changes
 * how smooth they look but not their speed. start, stop and click only flip mDiffuse, set the time
 * and request a redraw.
 */
package com.smarthome.aoogee.app.ui.general.widget.radarsearch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Search radar: a centre dot with rings spreading out and fading while a search runs.
 */
public class DiffuseView extends View {
    private static final long RING_DURATION = 2000;
    private static final int RING_COUNT = 3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDiffuse;
    /**
     * Uptime when the run began; every ring phase is measured from here.
     */
    private long mStartTime;

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isDiffuse() {
        return mDiffuse;
    }

    public void start() {
        // A repeated start while running keeps the original start time, so the rings don't jump
        // back.
        if (!mDiffuse) {
            mDiffuse = true;
            mStartTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public void stop() {
        mDiffuse = false;
        invalidate();
    }

    /**
     * Stops a running search or starts a new one, and tells the callback which.
     */
    public void click(OnClickCallBack callBack) {
        if (mDiffuse) {
            stop();
            if (callBack != null) {
                callBack.onStop();
            }
        } else {
            start();
            if (callBack != null) {
                callBack.onStart();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        float coreRadius = maxRadius / 3f;
        mPaint.setColor(0xFFFF8C00);
        if (mDiffuse) {
            long elapsed = SystemClock.uptimeMillis() - mStartTime;
            for (int i = 0; i < RING_COUNT; i++) {
                // Rings are a third of the 2000 ms cycle apart; long division makes the offsets
                // 666 and 1333 ms. At 500 ms elapsed the fractions are 0.25, 0.583 and 0.917,
                // giving alphas 120, 66 and 13.
                float fraction = ((elapsed + i * RING_DURATION / RING_COUNT) % RING_DURATION) / (float) RING_DURATION;
                mPaint.setAlpha((int) (160 * (1 - fraction)));
                canvas.drawCircle(cx, cy, coreRadius + (maxRadius - coreRadius) * fraction, mPaint);
            }
            postInvalidateOnAnimation();
        }
        // Alpha is restored because the rings left the paint faded.
        mPaint.setAlpha(255);
        canvas.drawCircle(cx, cy, coreRadius, mPaint);
    }

    public interface OnClickCallBack {
        void onStart();

        void onStop();
    }
}
