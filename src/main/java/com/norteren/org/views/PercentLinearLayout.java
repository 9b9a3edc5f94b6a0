/*
 * LinearLayout whose children always carry its own nested LayoutParams type. The overrides make
 * XML inflation, addView without params and addView with other params all produce that type.
 * checkLayoutParams rejects any other type, which makes the framework convert it through
 * generateLayoutParams(ViewGroup.LayoutParams).
 */
package com.norteren.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * LinearLayout，子View使用本类的LayoutParams
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Takes LinearLayout's default width and height, which depend on orientation, and rewraps
        // them in the nested type.
        LinearLayout.LayoutParams lp = super.generateDefaultLayoutParams();
        return new LayoutParams(lp.width, lp.height);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new LayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * Adds no fields; its type alone is what checkLayoutParams tests.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
