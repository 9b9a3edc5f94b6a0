/*
 * Draws a scan-frame overlay. Each onDraw recomputes a square two thirds of the view's width,
 * centred in the view, and darkens the four bands around it. It then draws L-shaped corner marks
 * sized in dp and, if a hint has been set, draws that hint below the square. The setters only
 * store state and call invalidate, so all drawing happens in onDraw from the current view size.
 */
package com.smarthome.aoogee.app.ui.general.widget.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview: darkens everything but a centred square, marks the square's
 * corners and shows a hint under it.
 */
public final class ViewfinderView extends View {
    /**
     * This is an ARGB colour. Its alpha is below full, so whatever lies under the view shows
     * through the mask.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int CORNER_COLOR = 0xFFFF8C00;

    /**
     * One Paint is reused for the mask, the corners and the text. Each block sets its colour
     * before drawing, so the order of the setColor calls matters.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale the corner bars and the text offset.
     */
    private final float mDensity;
    private String mScanText;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // The text size is 14 scaled pixels, so it follows the user's font-size setting. Centre
        // alignment makes the x passed to drawText the middle of the string.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScanText(String scanText) {
        mScanText = scanText;
        invalidate();
    }

    /**
     * Only schedules a redraw; the frame geometry is recomputed on every draw.
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080x1920 view this gives side 720, left 180, top 600, right 900 and bottom 1320.
        int side = width * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // Four bands that do not overlap: full width above and below the square, and side strips
        // only between top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, width, top, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, width, bottom, mPaint);
        canvas.drawRect(0, bottom, width, height, mPaint);

        // Each corner is two bars, length long and thick wide, meeting at the frame corner. At
        // density 3 each bar is 60 by 12 pixels.
        float length = 20 * mDensity;
        float thick = 4 * mDensity;
        mPaint.setColor(CORNER_COLOR);
        canvas.drawRect(left, top, left + length, top + thick, mPaint);
        canvas.drawRect(left, top, left + thick, top + length, mPaint);
        canvas.drawRect(right - length, top, right, top + thick, mPaint);
        canvas.drawRect(right - thick, top, right, top + length, mPaint);
        canvas.drawRect(left, bottom - thick, left + length, bottom, mPaint);
        canvas.drawRect(left, bottom - length, left + thick, bottom, mPaint);
        canvas.drawRect(right - length, bottom - thick, right, bottom, mPaint);
        canvas.drawRect(right - thick, bottom - length, right, bottom, mPaint);

        // The text baseline sits 30 dp below the frame and is centred horizontally.
        if (mScanText != null) {
            mPaint.setColor(Color.WHITE);
            canvas.drawText(mScanText, width / 2f, bottom + 30 * mDensity, mPaint);
        }
    }
}
