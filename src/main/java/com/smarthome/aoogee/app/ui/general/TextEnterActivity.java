/*
 * Provides a reusable screen for editing one text value. The caller configures it through the
 * TextParmeters extras, and it returns the trimmed text under RESULT_VALUE. initParams copies the
 * extras into fields, and initView applies them to the ClearEditText: input type, maximum length,
 * height, unit label and character-count label. The editTvChange watcher keeps the count label and
 * the Save button in step with the text. Save or an editor action such as Done or Enter goes
 * through onResult, which sets RESULT_OK and finishes. Back finishes without setting a result.
 */
package com.smarthome.aoogee.app.ui.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.org.views.ClearEditText;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

public class TextEnterActivity extends BaseActivity {

    /**
     * Extra key under which the entered text is returned.
     */
    public static final String RESULT_VALUE = "resultValue";

    private TextView mTv_title;
    private TextView mTv_Number;
    private TextView mTv_Unit;
    private ClearEditText mEt_Value;
    private Button mBtn_Save;
    private String mStrTitle;
    private String mStrValue;
    private String mStrHint;
    private String mStrUnit;
    /**
     * For mIntType, mIntLength and mIntHeight, zero means the EditText keeps its own setting from
     * the layout.
     */
    private int mIntType;
    private int mIntLength;
    private int mIntHeight;
    //是否显示字数限制 true显示
    private boolean mIsShow;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mStrTitle = getIntent().getStringExtra(TextParmeters.TEXT_TITLE);
        mStrValue = getIntent().getStringExtra(TextParmeters.TEXT_VALUE);
        mStrHint = getIntent().getStringExtra(TextParmeters.TEXT_HINT);
        mStrUnit = getIntent().getStringExtra(TextParmeters.TEXT_UNIT);
        mIntType = getIntent().getIntExtra(TextParmeters.TEXT_TYPE, 0);
        mIntLength = getIntent().getIntExtra(TextParmeters.TEXT_LENGTH, 0);
        mIntHeight = getIntent().getIntExtra(TextParmeters.TEXT_HEIGHT, 0);
        mIsShow = getIntent().getBooleanExtra(TextParmeters.TEXT_NUMBER_V,false);
    }

    /**
     * Extra keys read in initParams. TEXT_NUMBER_V controls whether the character-count label is
     * shown (mIsShow).
     */
    public class TextParmeters {
        public static final String TEXT_TITLE = "title";
        public static final String TEXT_VALUE = "value";
        public static final String TEXT_HINT = "hint";
        public static final String TEXT_UNIT = "unit";
        public static final String TEXT_TYPE = "type";
        public static final String TEXT_LENGTH = "length";
        public static final String TEXT_HEIGHT = "height";
        public static final String TEXT_NUMBER_V = "dis";
    }

    @Override
    public void initView() {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle(mStrTitle);
        findViewById(R.id.img_back).setOnClickListener(this);
        mTv_Number = findViewById(R.id.tv_number);
        mTv_Unit = findViewById(R.id.tv_unit);
        mBtn_Save = findViewById(R.id.btn_save);
        mBtn_Save.setOnClickListener(this);
        // Save starts disabled. The text watcher registered below is what turns it on.
        mBtn_Save.setEnabled(false);
        mEt_Value = findViewById(R.id.et_value);
        mEt_Value.setOnEditorActionListener(onEditorActionListener);
        // Registered before the initial setText, so a pre-filled value immediately enables Save
        // and updates the count.
        mEt_Value.addTextChangedListener(new editTvChange());
        mEt_Value.setHint(mStrHint);
        if (!TextUtils.isEmpty(mStrValue)) {
            mEt_Value.setText(mStrValue);
        }
        mEt_Value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if(mIntType != 0){
            mEt_Value.setInputType(mIntType);
        }
        // LengthFilter replaces any filters already set on the field. For example, a length of 20
        // cuts typed or pasted input to 20 characters.
        if (mIntLength != 0){
            int maxLength = mIntLength;
            mEt_Value.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
        }
        // The height is given in dp and converted. The cast assumes the field's parent is a
        // RelativeLayout. A set height also turns the field into a top-aligned, multi-line box.
        if(mIntHeight != 0){
            ((RelativeLayout.LayoutParams) mEt_Value.getLayoutParams()).height = dip2px(this,mIntHeight);
            mEt_Value.setLineSpacing(5,1.0f);
            mEt_Value.setGravity(Gravity.TOP);
            mEt_Value.setPadding(5,5,5,5);
            mEt_Value.setSingleLine(false);
        }

        // Places the cursor at the end of any pre-filled text instead of at its start.
        CharSequence chars = mEt_Value.getText();
        if (chars instanceof Spannable) {
            Spannable spannable = (Spannable) chars;
            Selection.setSelection(spannable, chars.length());
        }
        if(mIsShow){
            // Fills the label before showing it, so a pre-filled value of 5 characters with a
            // limit of 20 shows "(5 /20)" right away.
            setNumber(mEt_Value.length());
            mTv_Number.setVisibility(View.VISIBLE);
        } else {
            mTv_Number.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(mStrUnit)){
            mTv_Unit.setText(mStrUnit);
            mTv_Unit.setVisibility(View.VISIBLE);
        } else {
            mTv_Unit.setVisibility(View.GONE);
        }
        showInputMethod(mEt_Value);
    }
    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel. For example, 45 dp at density 1.5 gives 67.5 + 0.5 = 68.
     */
    public static int dip2px(Context context, double dpValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    class editTvChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Reads the whole current text after every edit. It refreshes the count and enables Save
         * only when StringUtils reports the text as non-empty.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String strValue = mEt_Value.getText().toString();
            setNumber(strValue.length());
            if(StringUtils.isEmpty(strValue)){
                mBtn_Save.setEnabled(false);
            } else {
                mBtn_Save.setEnabled(true);
            }
        }
    }

    /**
     * Formats the count as "(current /limit)", so 7 characters with a limit of 20 shows "(7 /20)".
     */
    private void setNumber(long num){
        mTv_Number.setText("(" + num + " /" + mIntLength +")");
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, Done, Next and Send, or an Enter key-down from a hardware keyboard, all
            // submit the value. The listener returns true for every action, so the editor never
            // runs its default handling, such as moving focus on Next.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND
                    || ( event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                onResult();
            }
            return true;
        }
    };

    /**
     * Leading and trailing spaces are dropped before the value is returned, so "  kitchen " comes
     * back as "kitchen".
     */
    private void onResult() {
        Intent intent = new Intent();
        intent.putExtra(RESULT_VALUE, mEt_Value.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void viewClickEvent(View v) {

    }

    @Override
    public void onClick(View v) {
        // Both views were registered with this activity as their click listener in initView, so
        // their clicks arrive here rather than in viewClickEvent.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_save:
                onResult();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard opened by showInputMethod whenever the screen leaves the
        // foreground.
        CommonUtils.hideSoftInputView(this);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_text_enter;
    }

    @Override
    public void initData() {

    }

}
