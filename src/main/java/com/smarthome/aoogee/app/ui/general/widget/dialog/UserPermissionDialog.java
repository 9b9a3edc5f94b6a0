/*
 * Shows a non-cancelable agreement dialog with agree and cancel buttons and a clickable link in
 * its text, and reports the user's choice through DialogClickListener. show() moves itself onto
 * the UI thread, inflates the layout, wires each button to dismiss() and then the listener, and
 * builds the styled text. All state lives in static fields, so each show() call replaces the
 * listener, activity and dialog that the buttons, the link span and dismiss() use.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.smarthome.aoogee.R;

public class UserPermissionDialog {

    /**
     * The listener is read at click time rather than captured, so the most recent show() call
     * decides which listener gets the callbacks.
     */
    private static DialogClickListener mDialogClickListener;
    private static TextView mTv_content;
    private static Dialog mDialog;
    private static Activity mActivity;

    public static void show(Activity activity, DialogClickListener dialogClickListener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final Activity postActivity = activity;
            final DialogClickListener postListener = dialogClickListener;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(postActivity, postListener);
                }
            });
            return;
        }
        mDialogClickListener = dialogClickListener;
        mActivity = activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_user_agreement, null);
        mTv_content = layout.findViewById(R.id.tv_content);
        layout.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mDialogClickListener!=null){
                    mDialogClickListener.onConfirm();
                }
            }
        });
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mDialogClickListener!=null){
                    mDialogClickListener.onCancel();
                }
            }
        });
        mDialog = new MyDialog(mActivity, R.style.MyDialog, layout);
        // Neither a touch outside nor the back key closes it, so it closes only through the two
        // buttons or an explicit dismiss().
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // show() re-posts itself to the UI thread when called from another thread, so the dialog
        // creation and the span setup below run on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });
        String stringBuffer = "亲爱的用户，感谢您的信任并使用Aoogee！为了向您提供更优质的的服务，请务必审慎阅读，充分理解《Aoogee用户协议和隐私政策》了解各条款详细信息。如您同意，请点击’同意‘开始接受我们的服务。";

        SpannableStringBuilder ss = new SpannableStringBuilder(stringBuffer);
        // The clickable span runs from index 48 to the end of the text, so a tap anywhere in that
        // range calls onClickAgreement().
        ss.setSpan(new TextViewURLSpan(), 48, stringBuffer.length(), 33);

        //设置文字样式，正常，默认值
        ss.setSpan(new StyleSpan(Typeface.NORMAL), 48, stringBuffer.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //下划线样式
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // The underline stops where the prefix plus the bracketed title ends, so the text after
        // the title stays clickable but is not underlined.
        ss.setSpan(underlineSpan, 48, "亲爱的用户，感谢您的信任并使用Aoogee！为了向您提供更优质的的服务，请务必审慎阅读，充分理解".length() + "《Aoogee用户协议和隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_content.setText(ss);
        //注意添加这个方法,否则无法点击
        mTv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Forwards taps to the current static listener, and clears the default link underline so that
     * only the separate UnderlineSpan draws one.
     */
    static class TextViewURLSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setUnderlineText(false);  //设置超链接无下划线的情况
        }

        @Override
        public void onClick(View view) {
            if(mDialogClickListener!=null){
                mDialogClickListener.onClickAgreement();
            }
        }

    }
    /**
     * Does nothing when no dialog has been created, when the dialog is already hidden, or when the
     * stored activity is null or finishing.
     */
    public static void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mDialog.dismiss();
            }
        }
    }
    public interface DialogClickListener {
        void onCancel();
        void onConfirm();
        void onClickAgreement();
    }
}
