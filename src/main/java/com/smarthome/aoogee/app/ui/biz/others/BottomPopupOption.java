/*
 * Builds and shows a popup menu anchored to the bottom of the screen, with a title, one button per
 * option string and a cancel button, and dims the activity window behind it while it is open.
 * Callers set the title, option texts, optional colors and a listener, then call showPopupWindow.
 * That call inflates a new layout, fills it through addView, wraps it in a PopupWindow and shows
 * it at the bottom. An option tap reports its zero-based index to the listener. The cancel button
 * and every dismissal report cancelPop, and dismissal also animates the dim back out.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.smarthome.aoogee.R;

/**
 * @desc 底部弹出菜单
 */

public class BottomPopupOption {
    private Context mContext;
    private String mTitle;
    /**
     * Option labels, read when the popup is built; each entry becomes one button, in array order.
     */
    private String[] options;
    /**
     * Text colors for the options, used only when the array has exactly as many entries as there
     * are options.
     */
    private int[] Colors;
    private onPopupWindowItemClickListener itemClickListener;
    /**
     * Replaced on each showPopupWindow call, so dismiss acts only on the most recent window.
     */
    private PopupWindow mPopupWindow;

    // 标题 +菜单选项
    public BottomPopupOption(Context context, String title) {
        this.mContext = context;
        this.mTitle = title;
    }
    // 只有菜单选项
    public BottomPopupOption(Context context) {
        this.mContext = context;
    }

    public BottomPopupOption(Context context,onPopupWindowItemClickListener itemClickListener) {
        this.mContext = context;
        this.itemClickListener = itemClickListener;
    }

    public void setItemClickListener(
            onPopupWindowItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemText(String... options) {
        this.options = options;
    }
    public void setColors(int... Colors) {
        this.Colors = Colors;
    }


    /**
     * Fills the inflated popup layout: it sets the title or hides it, wires the cancel button, and
     * appends one inflated item row per option to the layout_popup_add container. For example,
     * with options {"A","B","C"} and two colors, three rows are added in default colors because
     * the lengths differ, and only row 2 hides its divider.
     */
    private void addView(View v) {
        LinearLayout layout = (LinearLayout) v
                .findViewById(R.id.layout_popup_add);
        TextView view = v.findViewById(R.id.tv_popup_title);
        Button cancel = v.findViewById(R.id.btn_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after the popup is
                // shown is still used.
                if (itemClickListener != null) {
                    itemClickListener.cancelPop();
                }
                dismiss();
            }
        });
        if (mTitle != null) {
            view.setText(mTitle);
        } else {
            view.setVisibility(View.GONE);
        }

        if (options != null && options.length > 0) {
            for (int i = 0; i < options.length; i++) {
                View addView = LayoutInflater.from(mContext).inflate(
                        R.layout.basetools_popup_item, null);
                Button button = (Button) addView
                        .findViewById(R.id.btn_popup_option);
                View divider = addView
                        .findViewById(R.id.divider);
                button.setText(options[i]);

                if(Colors!=null && Colors.length==options.length){
                    button.setTextColor(Colors[i]);
                }

                // Copied into a final local so that each anonymous listener captures its own
                // index; the first row reports 0.
                final int finalI = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(finalI);
                        }
                    }
                });

                if (i==options.length-1) {
                    divider.setVisibility(View.GONE);
                }
                layout.addView(addView);
            }
        }
    }

    /**
     * 显示弹出窗口
     */
    public void showPopupWindow() {
        // Title, options and colors are read at this point, so their setters must run before this
        // call; later changes take effect only on the next call.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.basetools_popup_bottom, null);
        addView(contentView);
        mPopupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        // 设置是否可以通过点击Outside取消window(这个需要有Background才可以)
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismiss, including after the cancel button or dismiss(), so
                // cancelPop can fire twice for one cancel tap. A null itemClickListener is skipped
                // here.
                if (itemClickListener != null) {
                    itemClickListener.cancelPop();
                }
                setWindowAlpa(false);
            }
        });
        show(contentView);
    }

    /**
     * 显示在屏幕的位置
     */
    private void show(View v) {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
        setWindowAlpa(true);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }


    /**
     * Animates the host window's alpha from 1.0 to 0.5 when opening, or from 0.5 to 1.0 when
     * closing, over 400 ms, writing each value into the window attributes. The constructor's
     * context must be an Activity, because it is cast here.
     */
    public void setWindowAlpa(boolean isopen) {
        // Android 3.0 之前的系统不支持该调节屏幕透明度的动画功能
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        final Window window = ((Activity)mContext).getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // 每隔若干毫秒更新一次Alpa
        ValueAnimator animator;
        if(isopen){
         animator = ValueAnimator.ofFloat(1.0f, 0.5f);
        }else {
         animator = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                lp.alpha = value;
                window.setAttributes(lp);
            }
        });
        animator.start();
    }

    /**
     * onItemClick receives the tapped option's zero-based index and does not close the popup;
     * cancelPop comes from the cancel button and from each dismissal.
     */
    public interface onPopupWindowItemClickListener {
        /**
         * itemCliCk
         * @param position
         * 从0开始
         */
        void onItemClick(int position);

        /**
         * 取消
         */
        void cancelPop();
    }

}
