/*
 * Lays out a row of one-character input boxes for a verification code and moves focus between them
 * as the user types or deletes. initView adds the boxes with spacers between them, and
 * currentPosition tracks which box should have focus: inserting a character steps it forward, and
 * a delete on an empty box steps it back and clears that box. After every edit the joined text of
 * all boxes goes to the listener.
 */
package com.norteren.org.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norteren.org.R;

import java.util.ArrayList;
import java.util.List;

public class Code extends LinearLayout implements TextWatcher, View.OnKeyListener {
    private VerificationListerner mVerificationListerner;
    private float textSize;
    private int textColor = Color.BLACK;
    private int codeNumber;
    private int codeSpace;
    private int lengthSide;
    private LayoutParams mEditparams;
    private LayoutParams mViewparams;
    private int inputType = InputType.TYPE_CLASS_NUMBER;
    private List<EditText> mEditTextList = new ArrayList<>();
    /**
     * Counted up and down by the handlers below rather than read from the box that fired the
     * event.
     */
    private int currentPosition = 0;

    private Context mContext;


    /**
     * Builds no boxes and leaves mContext unset; only the attribute constructor lays out the row.
     */
    public Code(Context context) {
        super(context);
    }


    public Code(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoCode);
        // Defaults are six boxes, spacing 20, a 50 dp box side and text size 20. The spacer width
        // uses codeSpace as raw pixels, while its height goes through dp2px.
        codeNumber = mTypedArray.getInteger(R.styleable.AutoCode_codeNumber, 6);
        codeSpace = mTypedArray.getInteger(R.styleable.AutoCode_codeSpace, 20);
        lengthSide = mTypedArray.getInteger(R.styleable.AutoCode_lengthSide, 50);
        textSize = mTypedArray.getFloat(R.styleable.AutoCode_textSize, 20);
        inputType = mTypedArray.getInteger(R.styleable.AutoCode_inputType, InputType.TYPE_CLASS_NUMBER);
        mEditparams = new LayoutParams(dp2px(lengthSide), dp2px(lengthSide));
        mViewparams = new LayoutParams(codeSpace, dp2px( lengthSide));
        initView();
    }


    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel; at density 3, 50 dp
     * gives 150.5, which becomes 150.
     */
    protected int dp2px(float dpVal) {
        return (int) (dpVal * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 初始化界面，添加多个输入框
     */
    private void initView() {
        for (int i = 0; i < codeNumber; i++) {
            EditText mEditText = new EditText(mContext);
            mEditText.setCursorVisible(false);
            mEditText.setOnKeyListener(this);
            mEditText.setTextSize(textSize);
            mEditText.setInputType(inputType);
            mEditText.setTextColor(textColor);
            mEditText.setPadding(0, 0, 0, 0);
            // Each box accepts only one character, which is what lets onTextChanged treat any
            // insertion as a filled box.
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            mEditText.addTextChangedListener(this);
            mEditText.setLayoutParams(mEditparams);
            mEditText.setGravity(Gravity.CENTER);
            mEditText.setBackgroundResource(R.drawable.shape_white_white_5);
            addView(mEditText);
            mEditTextList.add(mEditText);

            // Spacers go only between boxes, so six boxes get five spacers.
            if (i != codeNumber - 1) {
                View mView = new View(mContext);
                mView.setLayoutParams(mViewparams);
                addView(mView);
            }
        }
    }

    public void codeRequestFocus() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 输入后将焦点移至下一输入框
        if (start == 0 && count >= 1 && currentPosition != mEditTextList.size() - 1) {
            // A character inserted at the start of a box means that box is filled; the index
            // advances unless it is already on the last box, so with six boxes it stops at 5.
            currentPosition = currentPosition + 1;
            mEditTextList.get(currentPosition)
                    .requestFocus();
        }


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, including deletions and partial entries, so the listener must
        // itself check whether the code has codeNumber characters.
        if (mVerificationListerner != null) {
            mVerificationListerner.verificationComplete(getVerificationCode());
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText mEditText = (EditText) v;
        if (keyCode == KeyEvent.KEYCODE_DEL && mEditText.getText().length() == 0) {
            // Acting only on ACTION_DOWN keeps the matching key-up from stepping back a second
            // time. Clearing the previous box fires the text watcher with a count of zero, so it
            // does not advance, and the listener gets the shorter code.
            if (event.getAction() == KeyEvent.ACTION_DOWN && currentPosition != 0) {
                currentPosition --;
                mEditTextList.get(currentPosition)
                        .requestFocus();
                mEditTextList.get(currentPosition)
                        .setText("");
            }
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

    /**
     * 获取验证码
     */
    public String getVerificationCode() {
        String mString = "";
        StringBuffer mStringBuffer = new StringBuffer();
        // Empty boxes add nothing, so boxes holding 1, 2 and 3 followed by three empty ones give
        // "123".
        for (EditText mEditText : mEditTextList) {
            mStringBuffer.append(mEditText.getText().toString());
        }
        mString = mStringBuffer.toString();
        return mString;
    }

    public void setmVerificationListerner(VerificationListerner mVerificationListerner) {
        this.mVerificationListerner = mVerificationListerner;
    }

    /**
     * 监听回调，判断内容是否完成
     */
    public interface VerificationListerner {
        void verificationComplete(String code);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claims every touch event for this layout, so the boxes never receive taps and focus
        // moves only through the typing and delete handlers.
        return true;
    }


}
