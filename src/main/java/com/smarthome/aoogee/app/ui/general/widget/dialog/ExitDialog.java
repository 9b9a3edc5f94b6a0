/*
 * Builds a confirm dialog on the FlycoDialog base class, with a title, a message, an optional text
 * input and cancel and confirm buttons. onCreateView inflates the layout, hides the parts whose
 * text is empty and fills in the rest. setUiBeforShow then attaches the two caller listeners to
 * the buttons, so it relies on the views that onCreateView has already found.
 */
package com.smarthome.aoogee.app.ui.general.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.utils.StringUtils;

public class ExitDialog extends BaseDialog<ExitDialog> {
    private TextView tv_cancel;
    private TextView tv_determine;
    private View.OnClickListener onCancelClick;
    private View.OnClickListener onConfirmClick;
    private String title;
    private String content;
    private String determine;
    private String exit;
    private final String hint;
    private TextView tv_title,tv_content;
    private boolean isShowAnim;
    /**
     * Public so callers can read the typed text from their confirm listener.
     */
    public EditText editText;
public Context mContext;
    /**
     * An empty title, content or cancel text hides that view, and an empty hint hides the input
     * box. onCancelClick is for cancel and onConfirmClick for confirm.
     */
    public ExitDialog(Context context, String exit, String determine, String title, String content, String hint, View.OnClickListener onCancelClick, View.OnClickListener onConfirmClick,boolean isShowAnim) {
        super(context);
        this.mContext=context;
        this.content = content;
        this.determine = determine;
        this.exit = exit;
        this.isShowAnim=isShowAnim;
        this.onCancelClick=onCancelClick;
        this.onConfirmClick=onConfirmClick;
        this.title = title;
        this.hint = hint;
    }
    @Override
    public View onCreateView() {
        // Sets the dialog's width scale to 0.85 through the base class.
        widthScale(0.85f);
        // The Swing animation is used on show only when isShowAnim is true.
        if(isShowAnim){
            showAnim(new Swing());
        }
        View inflate = View.inflate(mContext,R.layout.dialog_custom_base, null);
        tv_title = ViewFindUtils.find(inflate, R.id.tv_title);
        tv_content = ViewFindUtils.find(inflate, R.id.tv_content);
        tv_cancel = ViewFindUtils.find(inflate, R.id.tv_cancel);
        tv_determine =  ViewFindUtils.find(inflate, R.id.tv_determine);
        editText= ViewFindUtils.find(inflate, R.id.editText);
        if(StringUtils.isEmpty(title)){
            tv_title.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(content)){
            tv_content.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(exit)){
            tv_cancel.setVisibility(View.GONE);
        }
        if(StringUtils.isEmpty(hint)){
            editText.setVisibility(View.GONE);
        }
        // The hint and texts are set even on hidden views. The confirm button has no empty check
        // and always stays visible.
        editText.setHint(hint);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_determine.setText(determine);
        tv_cancel.setText(exit);

        // White background with corners rounded by 5 dp, which dp2px converts to pixels.
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // No dismiss happens here, so a listener must close the dialog itself if needed.
        tv_cancel.setOnClickListener(onCancelClick);
        tv_determine.setOnClickListener(onConfirmClick);
    }

}
