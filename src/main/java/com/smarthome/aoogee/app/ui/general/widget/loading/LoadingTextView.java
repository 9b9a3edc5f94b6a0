/*
 * Draws a quarter-circle arc in the current text colour behind the text and advances its start
 * angle 6 degrees on each draw. While the view is shown it asks for a redraw every 16 ms, so the
 * arc makes a full turn every 60 frames.
 */
package com.smarthome.aoogee.app.ui.general.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for a loading state: a spinning arc drawn behind the text (for example "35%")
 * while the view is shown.
 */
public class LoadingTextView extends TextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start angle of the arc in degrees, kept in 0..359 by the modulo in onDraw.
     */
    private float mAngle;

    public LoadingTextView(Context context) {
        this(context, null);
    }

    public LoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // The arc diameter leaves one stroke width on each side of the shorter dimension. With a
        // 3dp stroke at density 2 (6 px), a 100x60 view gives size 48, centred at left 26 and top
        // 6.
        float size = Math.min(getWidth(), getHeight()) - stroke * 2;
        if (size > 0) {
            float left = (getWidth() - size) / 2f;
            float top = (getHeight() - size) / 2f;
            mPaint.setColor(getCurrentTextColor());
            canvas.drawArc(left, top, left + size, top + size, mAngle, 90, false, mPaint);
            mAngle = (mAngle + 6) % 360;
            // The redraw loop stops while the view is hidden and resumes on its next draw.
            if (isShown()) {
                postInvalidateDelayed(16);
            }
        }
        super.onDraw(canvas);
    }
}
