/*
 * Binds a phone number to the logged-in account in two steps: request an SMS code, then submit
 * phone, code and password. Both steps validate the fields locally first, show a progress dialog
 * during the request and dismiss it in every callback. A successful code request starts a
 * 60-second TimeCount that keeps the code button disabled. A successful bind writes the new mobile
 * number into the stored LoginInfo, then returns RESULT_OK after a short delay.
 */
package com.smarthome.aoogee.app.ui.biz.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

/**
 * 绑定手机号
 */
public class BindPhoneActivity extends BaseActivity{

    /**
     * These fields are assigned in initView and read by both click handlers, so neither handler
     * can run before initView.
     */
    private EditText mEt_phone;
    private EditText mEt_code;
    private TextView mTv_getCode;
    private EditText mEt_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This runs before super.onCreate, so the flag is already set while the base class's
        // onCreate executes.
        setSwipeBackHelper(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView() {

        mEt_phone = findView(R.id.et_phone);
        mEt_code = findView(R.id.et_code);
        mTv_getCode = findView(R.id.tv_getCode);
        mEt_pwd = findView(R.id.et_pwd);
        mTv_getCode.setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewClickEvent(View v) {
        // The keyboard is hidden before either action, even when validation then stops it.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.btn_sure:
                postThirdRegist();
                break;
            case R.id.tv_getCode:
                getPhoneCode();
                break;
        }
    }

    /**
     * Rejects an empty or badly formatted number with a toast before any network call.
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

        // The literal "3" is passed here; the forgot-password and register screens pass "2" and
        // "1" to their code requests.
        AoogeeApi.getInstance().getPhoneCode(phone, "3", mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String requestTag, Object object)
                    throws  Exception {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                // Only status "0" counts as sent. Any other status shows a fixed retry toast
                // rather than the server's message.
                if (entityBase.getStatus().equals("0")) {
                    BdToastUtil.show("验证码发送成功，请注意查收");
                    // The countdown runs 60 000 ms with 1000 ms ticks. The constructor disables
                    // the button at once, so a second code cannot be requested until onFinish.
                    new TimeCount(mTv_getCode, 1000 * 60, 1000).start();
                } else {
                    BdToastUtil.show("发送失败，请重试");
                }
            }

            @Override
            public void onFailure(String requestTag, Object object)
            {

                BdProgressDialog.dismiss();
                // "(-2)" is appended so this toast can be told apart from the onNetworkError toast
                // below.
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError() {

                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });

    }

    /**
     * Checks, in order, that the phone is present, that its format is valid, that a code is
     * present and that a password is present. The first failing check shows its toast and returns
     * before any request. phone is final because the success callback reads it.
     */
    private void postThirdRegist() {
        final String phone = mEt_phone.getText().toString().trim();
        String code = mEt_code.getText().toString().trim();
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
            BdToastUtil.show("请输入新密码");
            return;
        }
        BdProgressDialog.show(mActivity);

        AoogeeApi.getInstance().postBindPhone(phone, code, pwd, mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String requestTag, Object object)
                    throws  Exception {

                BdProgressDialog.dismiss();
                EntityBase222 entityBase = (EntityBase222) object;
                if (entityBase.getStatus().equals("0")) {
                    BdToastUtil.show("绑定成功");
                    // The stored LoginInfo is read, given the new mobile number and written back,
                    // so its other fields keep their stored values.
                    LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(
                            mActivity);
                    loginInfo.setMobile(phone);
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
                    // setResult and finish wait 1500 ms, leaving the success toast on screen
                    // before the activity closes.
                    mEt_phone.postDelayed(new Runnable() {
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 1500);
                } else if (entityBase.getStatus().equals("-1")) {
                    BdToastUtil.show("绑定失败");
                } else if (entityBase.getStatus().equals("-2")) {
                    BdToastUtil.show("短信验证码错误");
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }

            }

            @Override
            public void onFailure(String requestTag, Object object) {

                BdProgressDialog.dismiss();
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
        return R.layout.activity_bindphone;
    }

    /**
     * Drives the code button: the constructor disables it, onTick shows the seconds left, and
     * onFinish restores the label and enables it again.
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
        public void onTick(long millisUntilFinished)
        {
            // Integer division truncates, so 59 980 ms remaining shows as 59.
            mTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

}
