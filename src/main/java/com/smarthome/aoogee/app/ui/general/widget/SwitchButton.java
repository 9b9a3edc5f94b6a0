/*
 * Draws an on/off switch and flips it when tapped, through its own click listener. onClick toggles
 * mChecked through setChecked and then tells CheckedLinstern. setChecked alone only redraws, so
 * code that sets the state never hears its own change. onMeasure asks for 50dp by 28dp, and onDraw
 * sizes the track and thumb from the actual height.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round thumb. A tap flips it and tells the listener;
 * setChecked only changes the look.
 */
public class SwitchButton extends View implements View.OnClickListener {
    private static final int COLOR_ON = 0xFFFF8C00;
    private static final int COLOR_OFF = 0xFF666666;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked;
    private CheckedLinstern mCheckedLinstern;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view registers itself as its click listener. A later setOnClickListener call
        // replaces it and stops the toggling.
        setOnClickListener(this);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setCheckedLinstern(CheckedLinstern checkedLinstern) {
        mCheckedLinstern = checkedLinstern;
    }

    @Override
    public void onClick(View v) {
        // The state changes before the callback, so the listener receives the new value.
        setChecked(!mChecked);
        if (mCheckedLinstern != null) {
            mCheckedLinstern.checkedChange(mChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the 50 by 28 dp default unless the parent's spec demands an exact size
        // or a smaller limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A track corner radius of half the height gives fully round ends.
        float r = h / 2f;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        float inset = h / 10f;
        // The thumb centre sits one radius from the right end when on and from the left end when
        // off. The inset of a tenth of the height leaves a rim of track around it. Example: at 28
        // px high, the thumb radius is 14 - 2.8 = 11.2.
        canvas.drawCircle(mChecked ? w - r : r, r, r - inset, mPaint);
    }

    public interface CheckedLinstern {
        void checkedChange(boolean isCheck);
    }
}
