/*
 * Shows a modal user-agreement dialog with agree and cancel buttons and a tappable agreement link,
 * reporting each action to a DialogClickListener. State lives in static fields, so each show call
 * replaces the Activity, dialog and listener of the one before. show() always does its work on the
 * UI thread, reposting itself when called from another thread. Both buttons close the dialog
 * through dismiss() before calling back.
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
import android.view.View;
import android.widget.TextView;

import com.smarthome.aoogee.R;

public class UserAgreementDialog {

    private static TextView mTv_content;
    private static Activity mActivity;
    private static Dialog mDialog;

    /**
     * Read at click time by the buttons and by TextViewURLSpan, so every callback goes to the
     * listener from the latest show call.
     */
    private static DialogClickListener mDialogClickListener;
    public static void show(final Activity activity, final DialogClickListener dialogClickListener){
        // Off the main thread, the call is reposted and this one returns, so everything below runs
        // on the UI thread.
        if(Looper.myLooper()!=Looper.getMainLooper()){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(activity, dialogClickListener);
                }
            });
            return;
        }
        mDialogClickListener=dialogClickListener;
        mActivity=activity;

        View contentView = mActivity.getLayoutInflater().inflate(R.layout.dialog_user_agreement, null);
        mTv_content=contentView.findViewById(R.id.tv_content);
        contentView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the callback sees the dialog already closed.
                dismiss();
                if(mDialogClickListener!=null){
                    mDialogClickListener.onConfirm();
                }
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mDialogClickListener!=null){
                mDialogClickListener.onCancel();
            }
            }
        });

        mDialog = new MyDialog(mActivity, R.style.MyDialog, contentView);
        mDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor outside taps close it; only the two buttons do.
        mDialog.setCancelable(false);


        // Shown through runOnUiThread so it can be called from any thread. Calls from other threads
        // are reposted to the UI thread above, so the text below is set on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.show();
            }
        });

        {
            // The message is three parts joined together, and their lengths set the span ranges
            // below.
            String str_1 = "亲爱的用户，感谢您的信任并使用Aoogee！为了向您提供更优质的的服务，请务必审慎阅读，充分理解";
            String str_2 = "《Aoogee用户协议和隐私政策》";
            String str_3 = "了解各条款详细信息。如您同意，请点击’同意‘开始接受我们的服务。";
            String content = str_1 + str_2 + str_3;

            SpannableStringBuilder builder_2 = new SpannableStringBuilder(content);
            TextViewURLSpan sun = new TextViewURLSpan();
            // The clickable span runs from the end of str_1 to the end of the text, so a tap on
            // the agreement title or on the sentence after it calls onClickAgreement.
            builder_2.setSpan(
                    sun,str_1.length(),
                    content.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder_2.setSpan(
                    new StyleSpan(Typeface.NORMAL),str_1.length(),
                    content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The underline covers only str_2, from str_1.length() to str_1.length() +
            // str_2.length().
            builder_2.setSpan( //这段代码负责将Span设置到文本中
                    new UnderlineSpan(), //如果要去掉下划线就去掉这行代码
                    str_1.length(),
                    str_1.length()+str_2.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //TextView的movement必须从LinkMovement对象获得否则点击事件没有响应
            mTv_content.setText(builder_2);
            mTv_content.setMovementMethod(LinkMovementMethod.getInstance());// 不设置 没有点击事件。
        }
    }

    /**
     * Skipped when the dialog isn't showing or the Activity is finishing, so it can be called more
     * than once.
     */
    public static void dismiss(){
        if(mDialog!=null&&mDialog.isShowing()&&mActivity!=null&&!mActivity.isFinishing()){
            mDialog.dismiss();
        }
    }

    public interface DialogClickListener{
        void onConfirm();

        void onCancel();

        /**
         * Called when the agreement text is tapped; the dialog stays open.
         */
        void onClickAgreement();
    }

    /**
     * Clickable span over the agreement text that forwards taps to the current listener.
     */
    static class TextViewURLSpan extends ClickableSpan {

        /**
         * The base method isn't called, so this span only turns the underline off and applies no
         * link color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            //去掉下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if(mDialogClickListener!=null){
                mDialogClickListener.onClickAgreement();
            }

        }
    }

}
