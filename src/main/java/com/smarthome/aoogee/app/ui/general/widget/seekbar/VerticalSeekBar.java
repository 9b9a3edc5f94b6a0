/*
 * Touch drives a single int progress. onTouchEvent sends each down or move y to moveTo, which
 * clamps it, stores it, redraws, and notifies the listener only when the value changes; onDraw
 * maps the progress back to a y on the same track. The track runs between the top and bottom
 * paddings, inset by the thumb radius so the thumb stays inside them. Only the most recently set
 * listener is called.
 */
package com.smarthome.aoogee.app.ui.general.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar standing upright: 0 at the bottom, max at the top. max comes from android:max in the
 * layout (100 if absent).
 */
public class VerticalSeekBar extends View {
    /**
     * Android namespace, used to read max straight from the layout attributes without a styleable
     * declaration.
     */
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final int mMax;
    private int mProgress;
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // max is held at 1 or more, so the divisions by mMax in onDraw and moveTo never divide by
        // zero; a max of 0 or less becomes 1.
        mMax = attrs == null ? 100 : Math.max(1, attrs.getAttributeIntValue(NS_ANDROID, "max", 100));
        mThumbRadius = 10 * getResources().getDisplayMetrics().density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    public int getProgress() {
        return mProgress;
    }

    private float trackTop() {
        return getPaddingTop() + mThumbRadius;
    }

    private float trackBottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float top = trackTop();
        float bottom = trackBottom();
        // With track top 20, bottom 220, max 100 and progress 25, the thumb sits at y 170.
        float y = bottom - (bottom - top) * mProgress / mMax;
        // Draw order: the faint full track, then the filled part from the thumb down to the
        // bottom, then the thumb over both.
        mPaint.setColor(0x33FFFFFF);
        canvas.drawLine(x, top, x, bottom, mPaint);
        mPaint.setColor(0xFFFF8C00);
        canvas.drawLine(x, y, x, bottom, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent such as a scroll view from taking over the drag mid-gesture;
                // released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // A press moves the thumb to the finger at once, not just on the first move.
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float y) {
        float top = trackTop();
        float bottom = trackBottom();
        // When the view is too short to have a track, touches are ignored instead of dividing by
        // zero or a negative length.
        if (bottom <= top) {
            return;
        }
        // With track 20..220 and max 100, y 70 gives round(150 / 200 * 100) = 75; a touch above
        // the top gives more than max and is clamped to max.
        int progress = Math.round((bottom - y) / (bottom - top) * mMax);
        progress = Math.max(0, Math.min(mMax, progress));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                mListener.onProgressChanged(this, mProgress, true);
            }
        }
    }

    public interface OnSeekBarChangeListener {
        /**
         * progress is passed as a long; fromUser is always true because only touches change
         * progress here.
         */
        void onProgressChanged(VerticalSeekBar verticalSeekBar, long progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar verticalSeekBar);

        void onStopTrackingTouch(VerticalSeekBar verticalSeekBar);
    }
}
