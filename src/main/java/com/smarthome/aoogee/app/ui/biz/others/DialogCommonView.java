/*
 * Shows a centered dialog as wide as the screen, built from one inflated layout with a title, a
 * message, an optional text input and a confirm/cancel button pair. Each constructor stores the
 * context and at most one listener, then inflates the views before creating the dialog around
 * them. Callers reconfigure texts, visibility and input type through the setters, then call show.
 * The confirm button reports to whichever listener is set and leaves the dialog open. Only the
 * cancel button or a touch outside the dialog closes it.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.org.views.PercentLinearLayout;
import com.smarthome.aoogee.R;

public class DialogCommonView implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater inflater;
    private View layout;
    /**
     * Created in initDialog, so it is non-null after any constructor; show and dismiss still check
     * it for null.
     */
    public Dialog build;
    private TextView mYesTv, mNoTv;
    private View mDividerView;
    private TextView mTitle;
    private TextView mContent;
    private EditText mEtContent;
    /**
     * Set only by the OnEditClickListener constructor; receives the trimmed input text on confirm.
     */
    private  OnEditClickListener mEditListener;

    /**
     * Set only by the OnOkCliclListener constructor; with the one-argument constructor both
     * listeners stay null and confirm does nothing.
     */
    private OnOkCliclListener listener;

    public DialogCommonView(Context context) {
        this.mContext = context;
        // initView must run first because initDialog passes the inflated layout to setContentView.
        initView();
        initDialog();
    }

    public DialogCommonView(Context context, OnOkCliclListener listener) {
        this.mContext = context;
        this.listener = listener;
        initView();
        initDialog();
    }
    public DialogCommonView(Context context, OnEditClickListener listener) {
        this.mContext = context;
        this.mEditListener = listener;
        initView();
        initDialog();
    }


    private void initView() {
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        layout = inflater.inflate(R.layout.dialog_common, null);

        mYesTv = layout.findViewById(R.id.notice_sure);
        mNoTv = (TextView) layout.findViewById(R.id.notice_cancle);
        mDividerView = layout.findViewById(R.id.bottom_divider);
        mTitle = layout.findViewById(R.id.dialog_title);
        mContent = layout.findViewById(R.id.dialog_content);
        mEtContent = layout.findViewById(R.id.dialog_et_content);
        // Both buttons share one handler, which tells them apart by view id.
        mYesTv.setOnClickListener(this);
        mNoTv.setOnClickListener(this);
    }

    /**
     * Masks typed characters and caps input at 8 characters; setFilters replaces any filters
     * already on the field.
     */
    public void setEditTextPasswordType() {
        mEtContent.setInputType(InputType.TYPE_CLASS_TEXT);
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mEtContent.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Same masking and 8-character cap as the text variant, but brings up a numeric keyboard.
     */
    public void setEditTextNumberPasswordType() {
        mEtContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mEtContent.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void initDialog() {
        build = new Dialog(mContext, R.style.custom_dialog);
        build.setContentView(layout);
        Window dialogWindow = build.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Only the width is forced to the display width; the height keeps whatever the window
        // attributes already held.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialogWindow.setAttributes(p);
        // A tap outside closes the dialog without calling either listener.
        build.setCanceledOnTouchOutside(true);
    }

    public void setContent(String s) {
        mContent.setText(s);
    }

    /**
     * Despite the parameter name, titleContent goes into the message view, not the title; hiding
     * cancel also hides the divider so confirm stands alone.
     */
    public void setDialogViewShow(boolean isCancleShow, String titleContent, String cancle, String sure) {
        mNoTv.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mDividerView.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mContent.setText(titleContent);
        mNoTv.setText(cancle);
        mYesTv.setText(sure);

        mNoTv.setTextColor(mContent.getResources().getColor(R.color.main_color));
    }

    /**
     * When isChannelNum is true the input replaces the message view; content becomes the input's
     * hint, not its text.
     */
    public void setEditDialogViewShow(boolean isCancleShow, boolean isChannelNum, String content, String cancle, String sure, String titleContent) {
        mNoTv.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mDividerView.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mContent.setVisibility(isChannelNum ? View.GONE : View.VISIBLE);
        mEtContent.setVisibility(isChannelNum ? View.VISIBLE : View.GONE);
        mEtContent.setHint(content);
        mNoTv.setText(cancle);
        mYesTv.setText(sure);
        mTitle.setText(titleContent);

        mNoTv.setTextColor(mContent.getResources().getColor(R.color.main_color));
    }
    /**
     * Here the message view stays visible and shows editContent, while isChannelNum toggles only
     * the input. The input's layout params must be PercentLinearLayout params or the cast throws.
     * Text sizes 14 and 15 are in sp and persist on this instance.
     */
    public void setEditDialogViewShow(boolean isCancleShow, boolean isChannelNum,
                                      String content, String cancle, String sure,
                                      String titleContent,String editContent) {
        mNoTv.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mDividerView.setVisibility(isCancleShow ? View.VISIBLE : View.GONE);
        mContent.setVisibility(View.VISIBLE);
        mContent.setText(editContent);
        mContent.setTextSize(14);
        mEtContent.setVisibility(isChannelNum ? View.VISIBLE : View.GONE);
        mEtContent.setHint(content);

        PercentLinearLayout.LayoutParams layoutParams = (PercentLinearLayout.LayoutParams) mEtContent.getLayoutParams();
        layoutParams.topMargin=0;
        mEtContent.setLayoutParams(layoutParams);
        mNoTv.setText(cancle);
        mYesTv.setText(sure);
        mTitle.setText(titleContent);
        mTitle.setTextSize(15);
        mNoTv.setTextColor(mContent.getResources().getColor(R.color.main_color));
    }
    /**
     * Prefills the input; typed text is read back only when confirm is pressed.
     */
    public void setCurrentContent(String currentContent) {
        mEtContent.setText(currentContent);
    }
    @Override
    public void onClick(View v) {
        // Confirm does not dismiss, so the caller must call dismiss. For input "  Room 1 " the
        // edit listener receives "Room 1", and blank input gives "".
        switch (v.getId()) {
            case R.id.notice_cancle:
                dismiss();
                break;
            case R.id.notice_sure:
                if (listener != null)
                    listener.onSureClick();
                if (mEditListener != null)
                    mEditListener.onNameEdit(mEtContent.getText().toString().trim());
                break;
        }
    }

    public interface OnOkCliclListener {
        public void onSureClick();
    }
    public interface  OnEditClickListener{
        void onNameEdit(String channelName);
    }
    /**
     * Checking isShowing keeps repeated calls from showing the dialog again.
     */
    public void show() {
        if (build != null) {
            if (!build.isShowing())
                build.show();
        }
    }

    public void dismiss() {
        if (build != null) {
            if (build.isShowing())
                build.dismiss();
        }
    }
}
