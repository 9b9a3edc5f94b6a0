/*
 * Draws a seek bar as a 270-degree ring and turns touches on that ring into a progress value.
 * Touch handling turns the finger position, relative to the ring centre, into an angle. progressAt
 * maps that angle to 0..max, and updateProgress clamps the value, stores it, redraws and reports
 * it to the listener. onSizeChanged must fill mArcRect before drawing or hit tests mean anything,
 * and onDraw skips drawing while the rect is empty. mTracking ties a drag's move and up events to
 * a down that hit the ring.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar bent into a 270-degree arc open at the bottom. The range is 0..max, where max comes
 * from android:max in the layout (100 if absent) or setMaxValue.
 */
public class ArcSeekBar extends View {
    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Angles follow Canvas.drawArc: they are measured clockwise from the positive x axis, with y
     * pointing down. So 135 degrees is at the lower left, and a 270-degree sweep ends at 45
     * degrees, the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final float mStrokeWidth;
    private int mMax;
    private int mProgress;
    private boolean mTracking;
    private OnProgressChangeListener mListener;

    public ArcSeekBar(Context context) {
        this(context, null);
    }

    public ArcSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads android:max straight from the layout attributes, because a plain View does not
        // parse it.
        mMax = attrs == null ? 100 : attrs.getAttributeIntValue(NS_ANDROID, "max", 100);
        // The stroke is 8dp in pixels. It also sets the thumb radius and the touch tolerance.
        mStrokeWidth = 8 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    public void setMaxValue(int max) {
        // Clamped to at least 1, so a max set here is never zero for the divisions in onDraw and
        // progressAt.
        mMax = Math.max(1, max);
        // Progress above a new, smaller max is pulled down through setProgress, which reports the
        // change as not from the user.
        if (mProgress > mMax) {
            setProgress(mMax);
        }
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * A change made here is reported to the listener as not from the user, so text bound to the
     * arc follows it.
     */
    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(mMax, progress));
        // Equal values return early, so the listener hears only real changes, and a drag that
        // stays on the same step fires nothing.
        if (progress == mProgress) {
            return;
        }
        mProgress = progress;
        invalidate();
        if (mListener != null) {
            mListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the smaller padded side minus one stroke width, which leaves room for
        // the stroke and thumb centred on the arc line. Example: 200x200 px with no padding and a
        // 16 px stroke gives radius 84, so the rect spans 16..184.
        float radius = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 2f - mStrokeWidth;
        float cx = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f;
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mArcRect.width() <= 0) {
            return;
        }
        // The sweep is progress's share of 270 degrees. Example: with max 100 and progress 50 the
        // sweep is 135, so the filled arc ends straight up, at 270 degrees.
        float sweep = SWEEP_ANGLE * mProgress / mMax;
        // The style is reset on every draw because the thumb step below switches the shared paint
        // to FILL.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
        mPaint.setColor(isEnabled() ? 0xFFFF8C00 : Color.GRAY);
        canvas.drawArc(mArcRect, START_ANGLE, sweep, false, mPaint);

        // The thumb sits at the end of the filled arc: the end angle is turned into radians and
        // projected from the rect centre at the arc radius.
        double angle = Math.toRadians(START_ANGLE + sweep);
        float radius = mArcRect.width() / 2f;
        float x = (float) (mArcRect.centerX() + radius * Math.cos(angle));
        float y = (float) (mArcRect.centerY() + radius * Math.sin(angle));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, mStrokeWidth, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float dx = event.getX() - mArcRect.centerX();
        float dy = event.getY() - mArcRect.centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test accepts touches within three stroke widths on either side of the
                // ring line. With a 16 px stroke that is a band 96 px wide.
                float distance = (float) Math.hypot(dx, dy);
                float radius = mArcRect.width() / 2f;
                // Only a touch on the ring starts a drag.
                if (Math.abs(distance - radius) > mStrokeWidth * 3) {
                    return false;
                }
                mTracking = true;
                // Keeps parents such as scroll views from taking over the drag while it runs. The
                // hold is released on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                // The down itself jumps progress to the touched point, before any move arrives.
                updateProgress(progressAt(dx, dy), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTracking) {
                    updateProgress(progressAt(dx, dy), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    if (mListener != null) {
                        mListener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int progressAt(float dx, float dy) {
        // atan2 returns -180..180 with y pointing down, which is the same clockwise convention
        // drawArc uses.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Adding 720 keeps the operand positive before %, giving the clockwise offset from the arc
        // start in 0..360. Example: a touch straight up gives angle -90 and offset
        // (-90-135+720)%360 = 135, half of 270, so progress becomes max/2.
        float offset = (angle - START_ANGLE + 720) % 360;
        if (offset > SWEEP_ANGLE) {
            // In the gap at the bottom: snap to the nearer end.
            offset = offset - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        // Rounds to the nearest step. With max 100, each step is 2.7 degrees.
        return Math.round(offset / SWEEP_ANGLE * mMax);
    }

    /**
     * Start and stop come only for drags that began on the ring. onProgressChanged also fires for
     * setProgress, with fromUser false.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(ArcSeekBar seekBar);

        void onStopTrackingTouch(ArcSeekBar seekBar);
    }
}
