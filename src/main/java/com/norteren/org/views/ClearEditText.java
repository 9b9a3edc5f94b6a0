/*
 * Edit text that shows a clear icon at its end edge only while it has focus and holds text, and
 * empties itself when a tap is released over that icon. init picks and sizes the icon. The text
 * watcher and focus changes both call updateClearIcon, which rewrites only the end compound
 * drawable. onTouchEvent finds the tap by its x position.
 */
package com.norteren.org.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Kept here because the end drawable slot itself is set to null whenever the icon is hidden.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 of the relative compound drawables is the end slot, so a drawable set there in
        // XML becomes the clear icon.
        mClearDrawable = getCompoundDrawablesRelative()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getContext().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // The icon is a square the size of the text in pixels, e.g. 32px text gives a 32x32 icon;
        // bounds must be set because setCompoundDrawablesRelative uses the drawable's existing
        // bounds.
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the starting state; without focus this hides the icon.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean show = hasFocus() && length() > 0;
        // Start, top and bottom drawables are passed back unchanged.
        setCompoundDrawablesRelative(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only on release and only while the icon is shown, i.e. the end slot is non-null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            // The icon covers the last icon-width pixels before the end padding, e.g. width 300,
            // end padding 10, icon 32 gives clearStart 258.
            int clearStart = getWidth() - getPaddingEnd() - mClearDrawable.getBounds().width();
            if (event.getX() >= clearStart) {
                // setText fires onTextChanged, which hides the icon; returning true keeps the
                // event from the normal touch handling.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
