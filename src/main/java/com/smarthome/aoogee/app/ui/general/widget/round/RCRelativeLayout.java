/*
 * Rebuilds a rounded rectangle path covering the whole view on every size change and clips
 * dispatchDraw to it. Children are cut at the corners, while the layout's own background, drawn
 * before dispatchDraw, is not. The radius is 8dp, converted to pixels once at construction.
 */
package com.smarthome.aoogee.app.ui.general.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children are clipped to a rectangle with rounded corners (8dp).
 */
public class RCRelativeLayout extends RelativeLayout {
    private final Path mPath = new Path();
    private final float mRadius;

    public RCRelativeLayout(Context context) {
        this(context, null);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Density 3 gives a 24 px radius.
        mRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        mPath.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is bracketed by save and restore so it doesn't carry over to whatever draws
        // after the children.
        canvas.save();
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
