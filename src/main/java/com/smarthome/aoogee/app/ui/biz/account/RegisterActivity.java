/*
 * Registers a new account by phone number. initData builds a clickable terms link that opens
 * AgreementActivity, and the code button requests an SMS code and starts a 60-second TimeCount
 * lock. The submit button checks the fields, the minimum password length and the agreement
 * checkbox, then posts the registration. On success, after a short delay, it returns the phone and
 * password to the caller in the result Intent.
 */
package com.smarthome.aoogee.app.ui.biz.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * 注册
 */
public class RegisterActivity  extends BaseActivity
{
    /**
     * Submitting is refused until this box is checked.
     */
    private CheckBox mCheckBox;
    /**
     * NAME and PWD equal the literal keys used on the result Intent, so a caller can read the
     * extras through these constants.
     */
    public static final String NAME = "name";
    public static final String PWD = "pwd";
    public static final String KEY_RMSG = "key_rmsg";

    private EditText mEt_phone;
    private EditText mEt_code;
    private EditText mEt_pwd;
    private TextView mTv_getCode;

    private String mDeviceRmsg;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // Bundle.getString returns null when KEY_RMSG is absent, leaving mDeviceRmsg null.
        mDeviceRmsg = bundle.getString(KEY_RMSG);
    }

    @Override
    public void initView()
    {
        mEt_phone = findView(R.id.et_phone);
        mEt_code = findView(R.id.et_code);
        mEt_pwd = findView(R.id.et_pwd);
        mTv_getCode = findView(R.id.tv_getCode);
        mCheckBox = findView(R.id.checkbox);

        mTv_getCode.setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        String agreePrefix = "我已阅读并同意";
        String termsTitle = "《使用条款》";
        String privacyTail = "和隐私政策";
        TextView tvServer = findView(R.id.tv_server);

        // Example: the prefix is 7 characters, the title 6 and the tail 5, so the spans below
        // cover indices 7 to 18 of the 18-character text.
        String sumString = agreePrefix + termsTitle + privacyTail;

        SpannableStringBuilder span = new SpannableStringBuilder(agreePrefix
                + termsTitle + privacyTail);
        // The clickable range covers the terms title and the privacy tail, but not the prefix.
        span.setSpan(new TextViewURLSpan(), agreePrefix.length(),
                sumString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new StyleSpan(android.graphics.Typeface.NORMAL),
                agreePrefix.length(),
                sumString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // TextViewURLSpan turns underline off, so this separate span is the one that sets
        // underline on the same range.
        span.setSpan(
                new UnderlineSpan(), agreePrefix.length(), sumString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvServer.setText(span);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        tvServer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void viewClickEvent(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_sure:// 确定
                btn_sure();
                break;
            case R.id.tv_getCode:
                getPhoneCode();
                break;
        }

    }

    @Override
    public void finish()
    {
        hideSoftInput();
        super.finish();
    }

    /**
     * Validates the phone number, then requests a registration code, passing the literal "1".
     */
    public void getPhoneCode()
    {
        String phone = mEt_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone))
        {
            BdToastUtil.show("请输入手机号码");
            return;
        }
        if (!StringUtils.validatorPhone(phone))
        {
            BdToastUtil.show("请输入正确格式的手机号");
            return;
        }
        BdProgressDialog.show(mActivity);

        AoogeeApi.getInstance().getRegisterPhoneCode(phone, "1", mActivity, new RequestCallBack()
        {
            @Override
            public void onSuccess(String requestTag, Object object) throws Exception
            {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                // The constant is compared first, so a null status falls to the failure toast
                // instead of throwing.
                if ("0".equals(entityBase.getStatus())) {
                    BdToastUtil.show("验证码发送成功，请注意查收");

                    new TimeCount(mTv_getCode, 1000 * 60, 1000).start();
                } else {
                    BdToastUtil.show("发送失败，请重试");
                }
            }

            @Override
            public void onFailure(String requestTag, Object object)
            {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError()
            {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });

    }// getPhoneCode

    /**
     * Checks that the phone is present, its format, the code, the password, the password length
     * and the agreement box, in that order. The first failing check shows a toast and returns.
     * phone and pwd are final because the delayed Runnable reads them.
     */
    private void btn_sure()
    {
        final String phone = mEt_phone.getText().toString().trim();
        final String code = mEt_code.getText().toString().trim();
        final String pwd = mEt_pwd.getText().toString().trim();

        if (StringUtils.isEmpty(phone)) {
            BdToastUtil.show("请输入手机号码");
            return;
        }
        if (!StringUtils.validatorPhone(phone)) {
            BdToastUtil.show("请输入正确格式的手机号");
            return;
        }
        if (StringUtils.isEmpty(code)) {
            BdToastUtil.show("请输入验证码");
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            BdToastUtil.show("请输入密码");
            return;
        }
        // Fewer than 6 characters is rejected, so "12345" fails and "123456" passes.
        if (pwd.length() < 6) {
            BdToastUtil.show("请输入6位数以上密码");
            return;
        }
        // The checkbox is checked last, so field errors are reported before the agreement
        // reminder.
        if(!mCheckBox.isChecked()){
            BdToastUtil.show("注册需阅读并同意《使用条款》");
            return ;
        }

        BdProgressDialog.show(mActivity);
        AoogeeApi.getInstance().postMobileRegister(phone, code, pwd, mActivity, new RequestCallBack()
        {
            @Override
            public void onSuccess(String requestTag, Object object)
                    throws  Exception {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                if (entityBase.getStatus().equals("0")) {
                    BdToastUtil.show("注册成功");

                    mEt_phone.postDelayed(new Runnable() {
                        public void run()
                        {
                            // The caller gets the new phone under "name" and the password under
                            // "pwd" along with RESULT_OK, 1500 ms after the success toast.
                            Intent in = new Intent();
                            in.putExtra("name", phone);
                            in.putExtra("pwd", pwd);
                            setResult(RESULT_OK, in);
                            finish();
                        }
                    }, 1500);
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String requestTag, Object object)
            {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError()
            {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }//btn_sure

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_register;
    }

    /**
     * Makes the terms text open AgreementActivity when tapped.
     */
    class TextViewURLSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default link colour and underline from ClickableSpan are
            // not applied.
            ds.setUnderlineText(false);// 不显示下划线
        }

        @Override
        public void onClick(View widget) {
            // Opens the agreement screen with an empty Bundle.
            startActivity(AgreementActivity.class,new Bundle());
        }
    }

    /**
     * The constructor disables the code button; onTick shows truncated seconds left (for example,
     * 59 980 ms shows 59), and onFinish restores the label and re-enables it.
     */
    private class TimeCount extends CountDownTimer {
        private TextView mTextView;

        /**
         *
         * @param textView
         *            显示的TextView
         * @param millisInFuture
         *            总计的时间millis
         * @param countDownInterval
         *            countDownInterval
         */
        public TimeCount(TextView textView, long millisInFuture,
                         int countDownInterval) {
            super(millisInFuture, countDownInterval);
            mTextView = textView;

            mTextView.setEnabled(false);
        }

        /**
         * 计时完毕时触发
         */
        @Override
        public void onFinish() {
            mTextView.setText("获取验证码");
            mTextView.setEnabled(true);
        }

        /**
         * 计时过程显示
         */
        @Override
        public void onTick(long millisUntilFinished) {
            mTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

}
