/*
 * Adds three things to the platform picker: a listener that also receives the picker's input
 * EditText, a text colour setter that works below API 29, and divider lines drawn from a caller's
 * drawable. The listener wrapper and setTextColor both reach the input field through findInput,
 * which scans the direct children. dispatchDraw draws the stored divider drawable after the
 * platform has drawn its children, so the lines sit on top of the wheel.
 */
package com.smarthome.aoogee.app.ui.general.widget.business.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * The platform number picker with a text colour and divider drawable that can be set, and a
 * change listener that also gets the picker's input field.
 */
public class NumberPicker extends android.widget.NumberPicker {
    /**
     * Drawable for the two selection lines; while it is null, dispatchDraw draws nothing extra.
     */
    private Drawable mDivider;

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wraps the caller's listener in a platform listener that adds this picker and its input
     * field. A null listener clears the platform listener instead of leaving a wrapper that would
     * call a missing one.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal, findInput(NumberPicker.this));
            }
        });
    }

    @Override
    public void setTextColor(int color) {
        // Below API 29 only the input field's colour is changed here; the other rows are not
        // touched by this code.
        if (Build.VERSION.SDK_INT >= 29) {
            super.setTextColor(color);
        } else {
            EditText input = findInput(this);
            if (input != null) {
                input.setTextColor(color);
            }
        }
    }

    /**
     * Draws the two lines around the selected value with the given drawable.
     */
    public void setDriverColor(Drawable divider) {
        mDivider = divider;
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and up the platform divider is hidden so only mDivider's lines show; below
            // that level the platform divider is left as it is.
            setSelectionDividerHeight(0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null) {
            float density = getResources().getDisplayMetrics().density;
            int distance = (int) (48 * density);
            int thickness = Math.max(1, (int) (2 * density));
            int top = (getHeight() - distance) / 2 - thickness;
            int bottom = (getHeight() + distance) / 2;
            mDivider.setBounds(0, top, getWidth(), top + thickness);
            mDivider.draw(canvas);
            mDivider.setBounds(0, bottom, getWidth(), bottom + thickness);
            mDivider.draw(canvas);
        }
    }

    /**
     * Returns the first direct child that is an EditText, or null; deeper levels are not searched.
     */
    private static EditText findInput(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText editText);
    }
}
