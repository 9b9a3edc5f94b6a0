/*
 * Resets a forgotten password using an SMS code. The user requests a code, which starts a
 * 60-second TimeCount that keeps the code button disabled. The user then submits phone, code and
 * the new password typed twice. Each request validates the fields locally, shows a progress dialog
 * and dismisses it in every callback. A successful reset returns RESULT_OK after a short delay,
 * and every finish hides the soft keyboard.
 */
package com.smarthome.aoogee.app.ui.biz.account;

import android.os.CountDownTimer;
import android.view.View;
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

public class ForgetPwdActivity extends BaseActivity {

    private EditText mEt_phone;
    private EditText mEt_code;
    private TextView mTv_getCode;

    /**
     * The two password fields must match, after trimming, before the reset is sent.
     */
    private EditText mEt_pwd;
    private EditText mEt_pwd_confirm;

    @Override
    public void initView() {

        mEt_phone = findView(R.id.et_phone);
        mEt_code = findView(R.id.et_code);
        mTv_getCode = findView(R.id.tv_getCode);
        mEt_pwd = findView(R.id.et_pwd);
        mEt_pwd_confirm = findView(R.id.et_pwd_confirm);
        mTv_getCode.setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void viewClickEvent(View v) {

        // The keyboard is not hidden on click here; the finish override does that instead.
        switch (v.getId()) {
            case R.id.btn_sure:// 确定
                btn_sure();
                break;
            case R.id.tv_getCode:
                getPhoneCode();
                break;
        }

    }

    @Override
    public void finish() {

        // This runs on every finish call, including the delayed one after a successful reset.
        hideSoftInput();

        super.finish();
    }

    /**
     * Rejects an empty or malformed number with a toast; otherwise it requests a code, passing the
     * literal "2".
     */
    public void getPhoneCode() {

        String phone = mEt_phone.getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            BdToastUtil.show("请输入手机号码");
            return;
        }
        if (!StringUtils.validatorPhone(phone)) {
            BdToastUtil.show("请输入正确格式的手机号");
            return;
        }

        BdProgressDialog.show(mActivity);

        AoogeeApi.getInstance().getPhoneCode(phone, "2", mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String requestTag, Object object)
                    throws  Exception {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                // A status other than "0" shows the server's msg instead of a fixed retry text.
                if (entityBase.getStatus().equals("0")) {
                    BdToastUtil.show("验证码发送成功，请注意查收");

                    // Disables the code button for 60 000 ms, updating its label each 1000 ms.
                    new TimeCount(mTv_getCode, 1000 * 60, 1000).start();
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

    }

    /**
     * Checks phone presence, phone format, code and password in that order, then compares the
     * confirmation. The first failing check shows a toast and returns. Both passwords are trimmed,
     * so "abc " and "abc" match, while an empty confirmation never matches a non-empty password.
     */
    private void btn_sure() {

        String phone = mEt_phone.getText().toString().trim();
        String code = mEt_code.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString().trim();
        String pwdConfirm = mEt_pwd_confirm.getText().toString().trim();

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
        if (!pwd.equals(pwdConfirm)) {
            BdToastUtil.show("两次密码不一致，请确认");
            return;
        }

        BdProgressDialog.show(mActivity);

        AoogeeApi.getInstance().postForgetPwd(phone, code, pwd, mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String requestTag, Object object)
                    throws  Exception {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                if (entityBase.getStatus().equals("0")) {
                    BdToastUtil.show("修改成功");
                    // After 1500 ms the activity returns RESULT_OK with no extras, so the caller
                    // learns only that the reset succeeded.
                    mEt_phone.postDelayed(new Runnable() {
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1500);
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String requestTag, Object object) {

                BdProgressDialog.dismiss();
                // "(-2)" marks this toast as different from the plain onNetworkError toast.
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError() {

                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_forgetpwd;
    }

    /**
     * The constructor disables the view for the whole countdown; onFinish restores the label and
     * re-enables it.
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
            // The label shows whole seconds left, truncated; for example, 30 500 ms shows 30.
            mTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }
}
