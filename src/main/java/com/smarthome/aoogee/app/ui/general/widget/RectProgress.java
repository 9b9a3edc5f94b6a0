/*
 * Draws a rounded bar filled to the current progress and lets the user set the value by touching
 * anywhere along it. A touch maps the finger position to a fraction of the bar's length, and
 * updateProgress clamps, stores, redraws and reports the value. onMove fires only when the value
 * really changes, while onMoveDown and onMoveUp bracket each gesture. onSizeChanged rebuilds the
 * clip path that onDraw uses, so the fill keeps the rounded corners. Orientation is not stored; it
 * is decided from the current size on every draw and touch.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rounded bar that is filled by dragging: from the bottom when taller than wide, from the left
 * otherwise. The range is 0..max, where max comes from android:max (100 if absent). The value is
 * drawn in the middle, as a percentage or, with value type 1, as a colour temperature
 * (progress * 100 + 2500 K).
 */
public class RectProgress extends View {
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private final float mRadius;
    private int mMax;
    private int mProgress;
    private int mProgressColor = Color.WHITE;
    private int mValueType;
    private OnProgressChangedListener mListener;

    public RectProgress(Context context) {
        this(context, null);
    }

    public RectProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads android:max straight from the layout attributes, because a plain View does not
        // parse it.
        mMax = attrs == null ? 100 : attrs.getAttributeIntValue(NS_ANDROID, "max", 100);
        // The corner radius is 16dp. The text size below uses scaledDensity, so it follows the
        // user's font scale.
        mRadius = 16 * getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    /**
     * 0 shows the value as a percentage, 1 as a colour temperature.
     */
    public void setValueType(int valueType) {
        mValueType = valueType;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        updateProgress(progress);
    }

    /**
     * Returns whether the value changed, so moveTo can tell a real change from a no-op. The same
     * clamp and early return keep setProgress from notifying on equal values.
     */
    private boolean updateProgress(int progress) {
        progress = Math.max(0, Math.min(mMax, progress));
        if (progress == mProgress) {
            return false;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            // Fires for every change, whether it came from a touch or from setProgress, and
            // listeners cannot tell which.
            mListener.onProgressChanged(mProgress, mMax);
        }
        return true;
    }

    private boolean isVertical() {
        // A square view counts as vertical.
        return getHeight() >= getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClip.reset();
        // The path covers the whole view and is rebuilt only when the size changes, not on every
        // draw.
        mClip.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.save();
        canvas.clipPath(mClip);
        canvas.drawColor(0x33FFFFFF);
        mPaint.setColor(mProgressColor);
        // Example: with max 100 and progress 30, a 300 px tall vertical bar is filled from y 210
        // to 300.
        float ratio = (float) mProgress / mMax;
        if (isVertical()) {
            canvas.drawRect(0, h - h * ratio, w, h, mPaint);
        } else {
            canvas.drawRect(0, 0, w * ratio, h, mPaint);
        }
        canvas.restore();

        // Example: progress 30 shows 5500K in type 1 and 30% in type 0. The K value uses raw
        // progress, not the ratio, so it depends on max.
        String text = mValueType == 1 ? (mProgress * 100 + 2500) + "K" : Math.round(ratio * 100) + "%";
        mPaint.setColor(Color.GRAY);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Centres the text vertically. Ascent is negative, so subtracting half of ascent plus
        // descent moves the baseline down until the glyphs centre on h/2.
        canvas.drawText(text, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parents from intercepting for the whole gesture. The hold is released on
                // up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onMoveDown();
                }
                // The down itself sets the value at the touch point.
                moveTo(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (mListener != null) {
                    // Sent on cancel as well as on up.
                    mListener.onMoveUp(mProgress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(MotionEvent event) {
        // Vertical bars are measured from the bottom, so a touch at the top gives ratio 1. A touch
        // outside the view gives a ratio beyond 0..1, which updateProgress clamps. Example: on a
        // horizontal bar 200 px wide with max 100, a touch at x 50 gives 25.
        float ratio = isVertical() ? 1 - event.getY() / getHeight() : event.getX() / getWidth();
        if (updateProgress(Math.round(ratio * mMax)) && mListener != null) {
            mListener.onMove(mProgress);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, int max);

        /**
         * The finger lifted; progress is the value it left.
         */
        void onMoveUp(int progress);

        void onMoveDown();

        void onMove(int progress);
    }
}
