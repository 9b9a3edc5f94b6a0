/*
 * Builds and shows the app's modal dialogs from inflated layouts: text tips in two visual styles,
 * an exit confirmation, a text-input prompt, a two-field filter and a single selector, plus a
 * library-styled alert. All but the library alert go into one static Dialog slot. Every builder
 * cancels whatever the slot holds before storing its new dialog, so only the last one built is
 * tracked, and cancel() closes that one. The edit-text, filter and selector builders return the
 * dialog without showing it, so callers must call show(); the text tips and the exit dialog show
 * themselves.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.StringUtils;

public class BdDialogUtil {

    /**
     * The one dialog this class tracks. Each MyDialog builder replaces it and cancel() closes it,
     * but it is never reset to null.
     */
    private static Dialog mDialog;
    /**
     * Set only by showOneBtnNormalDialog. The edit-text dialog's editor action reads it to reach
     * the input method service, so it may still be null, or may hold an activity other than the
     * one that edit dialog belongs to.
     */
    private static Activity mActivity;
    /**
     * Kept apart from mDialog, so cancel() does not close it; cancelNormal() does.
     */
    private static NormalDialog mNormalDialog;

    /**
     * Callbacks for filterDialog. Each onShow method runs when its row is tapped and receives that
     * row's arrow image. The string it returns is written into slot 0 or 1 of the filter array,
     * and onSelected receives that same array on confirm.
     */
    public interface FilterListener {
        void onSelected(String[] data);
        void onCancel();
        String onShowAreaQPW(ImageView ivSelectorArrow);
        String onShowEtypeQPW(ImageView ivSelectorArrow);
    }
    FilterListener filterListener;

    /**
     * Callbacks for the edit-text dialog. onConfirm gets the entered text only when it is
     * non-empty; otherwise onTextEmpty runs.
     */
    public interface EditTextListener {
        void onConfirm(String editText);
        void onTextEmpty();
    }
    EditTextListener editTextListener;

    /**
     * Despite the name, the dialog gets as many buttons as btnText has entries. A null listener
     * simply skips setting one.
     */
    public static void showOneBtnNormalDialog(Activity activity, String msg, String[] btnText, OnBtnClickL onBtnClickL) {
        mActivity = activity;
        mNormalDialog = getNormalDialog(activity, msg, btnText);
        if (onBtnClickL != null)
            mNormalDialog.setOnBtnClickL(onBtnClickL);
        // The dialog is built on the calling thread, but show is posted through runOnUiThread, so
        // this method may be called off the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNormalDialog.show();
            }
        });
    }

    /**
     * Tip dialog whose cancel button closes the currently tracked dialog through cancel().
     */
    public static MyDialog showNormalTextTipDialog(final Activity mContext, String titleName, final
    String content, final String strConfir, final String strCancel,
                                                   View.OnClickListener listener) {
        return textDialog(mContext, titleName, content, strConfir, strCancel, listener, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Same tip dialog, but the caller's cancel listener replaces the default close. That listener
     * must close the dialog itself if that is wanted; back and outside touch still cancel it.
     */
    public static MyDialog showNormalTextTipDialog(final Activity mContext, String titleName, final
    String content, final String strConfir, final String strCancel,
                                                   View.OnClickListener listener, View.OnClickListener cancelListener) {

        return textDialog(mContext, titleName, content, strConfir, strCancel, listener, cancelListener);
    }

    /**
     * Exit confirmation that back and outside touches cannot dismiss, so its two buttons are the
     * only way out. The caller's confirm listener is not wrapped, so confirming does not close the
     * dialog by itself.
     */
    public static void logoutDialog(Context context, View.OnClickListener listenerConfirm){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_exit_tip, null);

        layout.findViewById(R.id.tv_confirm).setOnClickListener(listenerConfirm);
        // This handler reads mDialog at click time, which is the dialog created below unless
        // another builder has replaced it since.
        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        // The previous tracked dialog must be cancelled before the slot is overwritten; otherwise
        // it would stay on screen with no reference left to close it.
        if (null != mDialog) {
            mDialog.cancel();
        }

        mDialog = new MyDialog(context, R.style.MyDialog, layout);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        mDialog.show();
    }

    /**
     * Shared body of showNormalTextTipDialog. It fills the light text layout and returns the
     * tracked dialog cast to MyDialog.
     */
    private static MyDialog textDialog(final Activity mContext, String titleName, final String
            content, final String strConfirm, final String strCancel,
                                       final View.OnClickListener listenerConfirm,
                                       final View.OnClickListener listenerCancel) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.customdialog_textview, null);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvContent = layout.findViewById(R.id.tv_content);
        tvContent.setText(content);
        // Empty content hides the content line entirely instead of leaving a blank gap under the
        // title.
        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        }
        tvTitle.setText(titleName);

        Button btnCancel = layout.findViewById(R.id.btn_cancel);
        Button btnConfirm = layout.findViewById(R.id.btn_confirm);
        // An empty label keeps the text the layout already defines; the same rule applies to the
        // cancel label.
        if (!StringUtils.isEmpty(strConfirm)) {
            btnConfirm.setText(strConfirm);
        }
        if (!StringUtils.isEmpty(strCancel)) {
            btnCancel.setText(strCancel);
        }
        btnConfirm.setOnClickListener(listenerConfirm);
        btnCancel.setOnClickListener(listenerCancel);

        if (null != mDialog) {
            mDialog.cancel();
        }

            mDialog = new MyDialog(mContext, R.style.MyDialog,  layout);
            mDialog.setContentView(layout);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

        // The dialog is always created and stored, but it is shown only while the activity is
        // alive, because a window cannot be attached to a finishing or destroyed activity. In that
        // case the caller still gets the unshown dialog back.
        if (!mContext.isDestroyed() && !mContext.isFinishing()) {
            mDialog.show();
        }
        return (MyDialog) mDialog;
    }


    /**
     * Configures the library dialog with no title, centred content and a fixed palette. btnNum
     * follows btnText.length, so one label yields one button and two labels yield two. Touches
     * outside do not close it.
     */
    private static NormalDialog getNormalDialog(Activity activity, String msg, String... btnText) {
        NormalDialog dialog = new NormalDialog(activity);
        dialog.isTitleShow(false)//
                .bgColor(Color.parseColor("#ffffff"))//
                .cornerRadius(5f)//
                .dividerColor(Color.parseColor("#212121"))//
                .content(msg)//
                .contentGravity(Gravity.CENTER)//
                .contentTextColor(Color.parseColor("#212121"))//
                .btnNum(btnText.length)
                .btnText(btnText)
                .btnTextColor(Color.parseColor("#212121"),
                        Color.parseColor("#212121"), Color.parseColor("#212121"))//
                .btnPressColor(Color.parseColor("#b2b2b2"))//
                .showAnim(new BounceTopEnter())//
                .dismissAnim(new SlideBottomExit())//
                .widthScale(0.85f);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    /**
     * Dark-style tip with a fixed default title. It forwards down the overload chain with empty
     * button labels and a cancel button that calls cancel().
     */
    public static MyDialog textDialogBlack(Context context, String content, View.OnClickListener listener) {
        return textDialogBlack(context, "提示", content, listener);
    }

    public static MyDialog textDialogBlack(final Context mContext, String titleName, final String
            content, View.OnClickListener listenerConfirm){
        // Empty strConfirm and strCancel reach the last overload, where being empty leaves the
        // layout's own labels in place.
        return textDialogBlack(mContext, titleName, content, "", "", listenerConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Custom labels, with the default cancel behaviour of closing the tracked dialog.
     */
    public static MyDialog textDialogBlack(final Context mContext, String titleName, final String
            content, final String strConfirm, final String strCancel,
                                           final View.OnClickListener listenerConfirm) {

        return textDialogBlack(mContext, titleName, content, strConfirm, strCancel, listenerConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    /**
     * Dark variant of textDialog using the transparent style. Unlike textDialog, it shows without
     * checking activity state; it accepts a plain Context, which offers no isFinishing check.
     */
    public static MyDialog textDialogBlack(final Context mContext, String titleName, final String
            content, final String strConfirm, final String strCancel,
                                           final View.OnClickListener listenerConfirm,
                                           final View.OnClickListener listenerCancel) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.customdialog_textview_black, null);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvContent = layout.findViewById(R.id.tv_content);
        TextView tvCancel = layout.findViewById(R.id.tv_cancel);
        TextView tvConfirm = layout.findViewById(R.id.tv_confirm);
        tvContent.setText(content);
        if (StringUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        }
        tvTitle.setText(titleName);
        if (!StringUtils.isEmpty(strConfirm)) {
            tvConfirm.setText(strConfirm);
        }
        if (!StringUtils.isEmpty(strCancel)) {
            tvCancel.setText(strCancel);
        }
        tvConfirm.setOnClickListener(listenerConfirm);
        tvCancel.setOnClickListener(listenerCancel);

        if (null != mDialog) {
            mDialog.cancel();
        }

        mDialog = new MyDialog(mContext, R.style.TransDialog,  layout);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        return (MyDialog) mDialog;
    }

    /**
     * Closes whatever mDialog currently holds by calling both cancel and dismiss. Any exception is
     * printed instead of propagating out of the button handlers that call this. The reference is
     * kept, so a second call repeats the close on the same object.
     */
    public static void cancel() {
        try {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Closes only the library dialog from showOneBtnNormalDialog; mDialog is untouched.
     */
    public static void cancelNormal() {
        try {
            if (mNormalDialog != null)
                mNormalDialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shortest overload: fixed confirm and cancel labels, empty hint and text, close after
     * confirm, plain text input. Each overload fills defaults and forwards until the full overload
     * does the work.
     */
    public static MyDialog createEditTextDialog(Context context, String titleText, final EditTextListener confirmListener){
        return createEditTextDialog(context, titleText, "确定", "取消", "", confirmListener);
    }

    public static MyDialog createEditTextDialog(Context context, String titleText, String confirmText, String cancelText, String hintText, final EditTextListener confirmListener){
        return createEditTextDialog(context, titleText, confirmText, cancelText, hintText, "", confirmListener);
    }

    public static MyDialog createEditTextDialog(Context context, final String titleText, String confirmText, String cancelText, final String hintText, String text, final EditTextListener confirmListener){
        return createEditTextDialog(context, titleText, confirmText, cancelText, hintText, text, true, InputType.TYPE_CLASS_TEXT, confirmListener);
    }
    /**
     * Preset text with a caller-chosen inputType, keeping the fixed labels, empty hint and
     * close-after-confirm.
     */
    public static MyDialog createEditTextDialog(Context context, String titleText, String text, int inputType, final EditTextListener confirmListener){
        return createEditTextDialog(context, titleText, "确定", "取消", "", text, true, inputType, confirmListener);
    }

    public static MyDialog createEditTextDialog(Context context, final String titleText, String confirmText, String cancelText, final String hintText, String text, boolean isCancel, final EditTextListener confirmListener){
        return createEditTextDialog(context, titleText, confirmText, cancelText, hintText, text, isCancel, InputType.TYPE_CLASS_TEXT, confirmListener);
    }

    /**
     * Builds the input prompt and returns it unshown. If isCancel is false, a confirmed dialog
     * stays open for the caller to close. Back cancels it, but an outside touch does not.
     */
    public static MyDialog createEditTextDialog(Context context, final String titleText, String confirmText, String cancelText, final String hintText, String text, final boolean isCancel, final int inputType, final EditTextListener confirmListener){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_edit_text, null);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvConfirm = layout.findViewById(R.id.tv_confirm);
        TextView tvCancel = layout.findViewById(R.id.tv_cancel);
        final EditText et = layout.findViewById(R.id.et);
        et.setHint(hintText);
        et.setText(text);
        et.setInputType(inputType);

        tvTitle.setText(titleText);
        tvConfirm.setText(confirmText);
        tvCancel.setText(cancelText);


        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trace of confirm: empty input with a listener set calls onTextEmpty and returns.
                // Empty input with no listener falls through and still closes when isCancel is
                // true. Non-empty input calls onConfirm first and then closes when isCancel is
                // true.
                String s = et.getText().toString();
                if (StringUtils.isEmpty(s)) {
                    if(confirmListener != null){
                        // keep the dialog open so the user can enter text
                        confirmListener.onTextEmpty();
                        return;
                    }
                }else{
                    if(confirmListener != null){
                        confirmListener.onConfirm(s);
                    }
                }
                if(isCancel){
                    cancel();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Next or Done on the soft keyboard only hides the keyboard; it does not confirm.
                // Returning true consumes the action so the editor does nothing further, while
                // other actions return false and get default handling.
                if (i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // Uses mActivity, not the context argument. If no activity was stored yet,
                        // the resulting NullPointerException is printed and the action is still
                        // consumed.
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });
        if (null != mDialog) {
            mDialog.cancel();
        }

        // Replaces the tracked dialog, so confirm and cancel here close this dialog as long as no
        // later builder has replaced it.
        mDialog = new MyDialog(context, R.style.TransDialog, layout);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        return (MyDialog) mDialog;
    }

    /**
     * 过滤弹框
     * @param context
     * @param titleContent
     * @param filterData 这个字符串数组          String[] filterData = {"", ""};  width 0-区域      1-设备类型
     * @param listener FilterListener
     * @return 过滤弹框
     */
    public static MyDialog filterDialog(Context context, String titleContent, final String[] filterData, final FilterListener listener){
        // Filter values live in the caller's filterData array, which needs at least two slots.
        // Taps on the area and type rows overwrite slots 0 and 1 with what the listener returns,
        // and confirm hands that same array back. Confirm does not close the dialog; the dialog is
        // returned unshown.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_filter, null);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvConfirm = layout.findViewById(R.id.tv_confirm);
        TextView tvCancel = layout.findViewById(R.id.tv_cancel);

        TextView tvArea = layout.findViewById(R.id.tv_area);
        TextView tvEtype = layout.findViewById(R.id.tv_etype);


        final ImageView ivAreaArrow = layout.findViewById(R.id.iv_area_arrow);
        final ImageView ivEtypeArrow = layout.findViewById(R.id.iv_etype_arrow);

        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's return value is stored as is, so returning null clears that slot.
                if(listener != null)
                    filterData[0] = listener.onShowAreaQPW(ivAreaArrow);
            }
        });
        tvEtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    filterData[1] = listener.onShowEtypeQPW(ivEtypeArrow);
            }
        });

        tvTitle.setText(titleContent);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onSelected(filterData);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing happens before onCancel, so the callback runs with the dialog already
                // cancelled.
                cancel();
                if (listener != null)
                    listener.onCancel();
            }
        });
        if (null != mDialog) {
            mDialog.cancel();
        }

        mDialog = new MyDialog(context, R.style.TransDialog, layout);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        return (MyDialog) mDialog;
    }

    /**
     * Shows both buttons by default.
     */
    public static MyDialog selectorDialog(Context context, String title, String selectorTitle, String hint, View.OnClickListener clickListener){
        return selectorDialog(context, title,selectorTitle,hint, clickListener, true, true);
    }

    /**
     * Single-choice prompt. The value row and its arrow share one caller-supplied click listener,
     * and the dialog is returned unshown.
     */
    public static MyDialog selectorDialog(Context context, String title, String selectorTitle, String hint, View.OnClickListener clickListener, boolean showConfirm, boolean showCancel){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_selector, null);
        TextView tvTitle = layout.findViewById(R.id.tv_title);
        TextView tvSelectorTitle = layout.findViewById(R.id.tv_selector_title);
        TextView tvSelector = layout.findViewById(R.id.tv_selector);
        ImageView ivSelectorArrow = layout.findViewById(R.id.iv_selector_arrow);

        tvTitle.setText(title);
        tvSelectorTitle.setText(selectorTitle);
        tvSelector.setHint(hint);
        tvSelector.setOnClickListener(clickListener);
        ivSelectorArrow.setOnClickListener(clickListener);



        final View viewBtnLine = layout.findViewById(R.id.view_btn_line);
        final View viewBetweenBtn = layout.findViewById(R.id.view_between_btn);
        TextView tvCancel = layout.findViewById(R.id.tv_cancel);
        TextView tvConfirm = layout.findViewById(R.id.tv_confirm);
        // Four visibility cases. For example, showConfirm true with showCancel false shows the
        // separator line and confirm, and hides the divider between the buttons and cancel. With
        // both false, the whole button bar, separator included, is gone.
        if(showConfirm && showCancel){
            viewBtnLine.setVisibility(View.VISIBLE);
            viewBetweenBtn.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
        }else if(showConfirm){
            viewBtnLine.setVisibility(View.VISIBLE);
            viewBetweenBtn.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.VISIBLE);
        }else if(showCancel){
            viewBtnLine.setVisibility(View.VISIBLE);
            viewBetweenBtn.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.GONE);
        }else{
            viewBtnLine.setVisibility(View.GONE);
            viewBetweenBtn.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        }

        // Cancel closes whatever mDialog holds at click time, which is this dialog unless a later
        // builder has replaced it.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDialog != null){
                    mDialog.cancel();
                }
            }
        });

        if (null != mDialog) {
            mDialog.cancel();
        }

        mDialog = new MyDialog(context, R.style.TransDialog, layout);
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        return (MyDialog) mDialog;
    }

}
