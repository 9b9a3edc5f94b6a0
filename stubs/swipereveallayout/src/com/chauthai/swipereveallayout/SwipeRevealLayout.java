// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout).
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Two children: the first a menu lying under the right end, the second the main view on top; a
 * drag to the left moves the main view aside and shows the menu.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final int mSlop;
    private boolean mLockDrag;
    private boolean mDragging;
    private float mDownX, mDownY;
    private float mDownOffset;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        mLockDrag = lock;
    }

    /** Covers the menu again; without animation here, whatever the flag says. */
    public void close(boolean animation) {
        if (getChildCount() == 2) {
            getChildAt(1).setTranslationX(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() == 2) {
            LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
            // The menu is always placed under the right end. The library instead reads the drag
            // edge and mode from its XML attributes.
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() != 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = getChildAt(1).getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startsDrag(ev);
                break;
        }
        return mDragging;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mLockDrag && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLockDrag || getChildCount() != 2) {
            return super.onTouchEvent(ev);
        }
        if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev)) {
            // The layout's own press ends when the drag starts, so no click follows.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mDragging) {
            super.onTouchEvent(ev);
            return true;
        }
        View main = getChildAt(1);
        int menuWidth = getChildAt(0).getWidth();
        float offset = Math.max(-menuWidth, Math.min(0, mDownOffset + ev.getX() - mDownX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                main.setTranslationX(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the main view settles by half the menu width alone, with no animation
                // or fling speed. The library settles through its drag helper.
                main.setTranslationX(offset < -menuWidth / 2f ? -menuWidth : 0);
                mDragging = false;
                break;
        }
        return true;
    }
}
