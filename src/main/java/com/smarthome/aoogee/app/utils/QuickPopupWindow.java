/*
 * Builds a focusable PopupWindow through a Builder. The builder collects the content view, size,
 * animation, outside-touch flag and a callback. create() applies them to a new window and then
 * hands the content view to the callback, so the caller can wire up child views before showing the
 * window.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 以Builder方式创建的PopupWindow，点击外部关闭
 */
public class QuickPopupWindow extends PopupWindow {

    private QuickPopupWindow(View contentView, int width, int height) {
        // The final true makes the window focusable, so it takes focus while it is shown.
        super(contentView, width, height, true);
        // Gives the window a transparent background drawable, so its look comes only from the
        // content view.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mLayoutResId;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * -1 means no animation style was chosen, and create() then leaves the window's default
         * untouched.
         */
        private int mAnimationStyle = -1;
        private ViewInterface mViewInterface;
        private boolean mOutsideTouchable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            // Resets the layout id to 0, so the callback can tell a supplied view from an inflated
            // layout.
            mLayoutResId = 0;
            return this;
        }

        public Builder setView(int layoutResId) {
            // Inflated at once with no parent, so the layout params on the XML root are not
            // applied.
            mView = LayoutInflater.from(mContext).inflate(layoutResId, null);
            mLayoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            mOutsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * create时回调，用于设置内容视图里的控件
         */
        public Builder setViewOnclickListener(ViewInterface viewInterface) {
            mViewInterface = viewInterface;
            return this;
        }

        public QuickPopupWindow create() {
            // Whatever setView last stored is used; if neither setView was called, mView is null
            // here.
            QuickPopupWindow popupWindow = new QuickPopupWindow(mView, mWidth, mHeight);
            popupWindow.setOutsideTouchable(mOutsideTouchable);
            if (mAnimationStyle != -1) {
                popupWindow.setAnimationStyle(mAnimationStyle);
            }
            if (mViewInterface != null) {
                // Runs after the window has been built but before it is shown, and receives the
                // same view object the window holds.
                mViewInterface.getChildView(mView, mLayoutResId);
            }
            return popupWindow;
        }
    }

    public interface ViewInterface {
        /**
         * @param view        内容视图
         * @param layoutResId setView(int)传入的布局，setView(View)时为0
         */
        void getChildView(View view, int layoutResId);
    }
}
