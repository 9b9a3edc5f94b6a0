/*
 * Binds a new phone number in two steps: the user requests an SMS code, then submits the phone,
 * the code and a password. getPhoneCode and postThirdRegist both check the phone for emptiness and
 * format before they call the API. A successful code request starts a 60-second TimeCount that
 * disables the get-code button and shows the seconds left. On a "0" bind status the new number is
 * written into the stored login info. After 1.5 seconds RESULT_OK goes back to the caller and the
 * fragment pops, which lets BindPhoneFragment refresh.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.app.Activity;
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
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class BindPhoneUpdateFragment extends BaseSupportBackFragment {

    private EditText mEt_phone;
    private EditText mEt_code;
    /**
     * Get-code button; while the countdown runs, TimeCount disables it and rewrites its text.
     */
    private TextView mTv_getCode;
    private EditText mEt_pwd;

    @Override
    public void initView(View view) {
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
    public int getLayoutResourceId() {
        return R.layout.fragment_bind_phone_update;
    }

    @Override
    public void viewClickEvent(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.tv_getCode:
                getPhoneCode();
                break;
            case R.id.btn_sure:
                postThirdRegist();
                break;
        }
    }

    /**
     * The phone is checked locally first, so no request is sent for an empty or badly formatted
     * number.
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
        AoogeeApi.getInstance().getPhoneCode(phone, "3", mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                BdProgressDialog.dismiss();

                EntityBase222 base222 = (EntityBase222) result;
                // The countdown starts only after the server accepts the request, so after a
                // failed send the button stays enabled for an immediate retry.
                if (base222.getStatus().equals("0")) {
                    BdToastUtil.show("验证码发送成功，请注意查收");
                    // 60000 ms counted in 1000 ms steps: the button shows a falling seconds count
                    // for about a minute, then resets.
                    new TimeCount(mTv_getCode, 60000, 1000).start();
                } else {
                    BdToastUtil.show("发送失败，请重试");
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {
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

    /**
     * Checks run in the order phone, phone format, code, password; the first one that fails shows
     * its own toast and stops. The code and password are only checked for emptiness.
     */
    private void postThirdRegist() {
        String phone = mEt_phone.getText().toString().trim();
        final String code = mEt_code.getText().toString().trim();
        String pwd = mEt_pwd.getText().toString().trim();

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
        AoogeeApi.getInstance().postBindPhoneUpdate(phone, code, pwd, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                BdProgressDialog.dismiss();

                EntityBase222 base222 = (EntityBase222) result;
                // Status "0" is success; "-1", "-2" and "-3" each get a fixed local message, and
                // any other status shows the server's message.
                if (base222.getStatus().equals("0")) {
                    BdToastUtil.show("绑定成功");

                    LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                    // The callback captures the trimmed phone that was sent, so the stored mobile
                    // matches the number in the request.
                    loginInfo.setMobile(phone);
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);

                    // The 1500 ms delay keeps the success toast visible; the RESULT_OK sent here
                    // is what makes BindPhoneFragment call resetUIByData.
                    mEt_phone.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            setFragmentResult(Activity.RESULT_OK, bundle);
                            pop();
                        }
                    }, 1500);
                } else if (base222.getStatus().equals("-1")) {
                    BdToastUtil.show("绑定失败");
                } else if (base222.getStatus().equals("-2")) {
                    BdToastUtil.show("短信验证码错误");
                } else if (base222.getStatus().equals("-3")) {
                    BdToastUtil.show("密码不正确");
                } else {
                    BdToastUtil.show(base222.getMsg());
                }

            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdProgressDialog.dismiss();

                // The "(-2)" suffix sets a failed request apart from the plain network-error toast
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

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        /**
         * The view whose text and enabled state the timer controls.
         */
        private TextView mTextView;

        /**
         * Disables the view on construction, so the button is locked even before the first tick.
         */
        public TimeCount(TextView textView, long millisInFuture, int countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            mTextView = textView;

            textView.setEnabled(false);
        }

        /**
         * Restores the label and re-enables the view so a new code can be requested.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            mTextView.setText("获取验证码");
            mTextView.setEnabled(true);
        }

        /**
         * Integer division truncates: for example, 42700 ms left shows 42 seconds.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            mTextView.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }
}
