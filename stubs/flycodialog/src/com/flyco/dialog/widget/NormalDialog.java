// Stand-in for FlycoDialog's NormalDialog (com.flyco.dialog.widget).
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * A message with one to three buttons below it, drawn with plain views.
 */
public class NormalDialog extends BaseDialog<NormalDialog> {
    private int mBgColor = Color.WHITE;
    private float mCornerRadius = 3;
    private int mDividerColor = Color.LTGRAY;
    private String mContent = "";
    private int mContentGravity = Gravity.CENTER_VERTICAL;
    private int mContentTextColor = Color.DKGRAY;
    private int mBtnNum = 2;
    private String[] mBtnText = {};
    private int[] mBtnTextColor = {Color.DKGRAY, Color.DKGRAY, Color.DKGRAY};
    private int mBtnPressColor = Color.LTGRAY;
    private OnBtnClickL[] mListeners = new OnBtnClickL[0];

    public NormalDialog(Context context) {
        super(context);
        widthScale(0.88f);
    }

    @Override
    public View onCreateView() {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(CornerUtils.cornerDrawable(mBgColor, dp2px(mCornerRadius)));
        TextView content = new TextView(c);
        content.setText(mContent);
        content.setGravity(mContentGravity);
        content.setTextColor(mContentTextColor);
        content.setTextSize(14);
        int pad = dp2px(15);
        content.setPadding(pad, pad, pad, pad);
        root.addView(content);
        root.addView(line(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(c);
        for (int i = 0; i < mBtnNum; i++) {
            if (i > 0) {
                buttons.addView(line(1, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            buttons.addView(button(i), new LinearLayout.LayoutParams(0, dp2px(45), 1));
        }
        root.addView(buttons);
        return root;
    }

    private View line(int width, int height) {
        View line = new View(getContext());
        line.setBackgroundColor(mDividerColor);
        line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return line;
    }

    private TextView button(final int index) {
        TextView btn = new TextView(getContext());
        btn.setGravity(Gravity.CENTER);
        btn.setText(index < mBtnText.length ? mBtnText[index] : "");
        btn.setTextColor(mBtnTextColor[Math.min(index, mBtnTextColor.length - 1)]);
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(mBtnPressColor));
        bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        btn.setBackground(bg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index < mListeners.length && mListeners[index] != null) {
                    mListeners[index].onBtnClick();
                } else {
                    dismiss();
                }
            }
        });
        return btn;
    }

    @Override
    public void setUiBeforShow() {
    }

    /** The callers only switch the title off and give no title text, so no title is drawn. */
    public NormalDialog isTitleShow(boolean isTitleShow) {
        return this;
    }

    public NormalDialog bgColor(int bgColor) {
        mBgColor = bgColor;
        return this;
    }

    public NormalDialog cornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        return this;
    }

    public NormalDialog dividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        return this;
    }

    public NormalDialog content(String content) {
        mContent = content;
        return this;
    }

    public NormalDialog contentGravity(int contentGravity) {
        mContentGravity = contentGravity;
        return this;
    }

    public NormalDialog contentTextColor(int contentTextColor) {
        mContentTextColor = contentTextColor;
        return this;
    }

    /** One to three buttons. */
    public NormalDialog btnNum(int btnNum) {
        // This stub clamps the count, so 5 becomes 3 and 0 becomes 1, whereas FlycoDialog's btnNum
        // throws IllegalStateException for a count outside one to three.
        mBtnNum = Math.max(1, Math.min(3, btnNum));
        return this;
    }

    public NormalDialog btnText(String... btnText) {
        mBtnText = btnText;
        return this;
    }

    public NormalDialog btnTextColor(int... btnTextColor) {
        mBtnTextColor = btnTextColor;
        return this;
    }

    public NormalDialog btnPressColor(int btnPressColor) {
        mBtnPressColor = btnPressColor;
        return this;
    }

    /** One listener per button, left to right; a button without one closes the dialog. */
    public void setOnBtnClickL(OnBtnClickL... onBtnClickLs) {
        mListeners = onBtnClickLs;
    }
}
