/*
 * Shows the phone number saved in the stored login info and lets the user open the bind screen or
 * unbind the current number. initView fills the views through resetUIByData, which also decides
 * whether the unbind button is visible. onFragmentResult runs resetUIByData again when the update
 * screen returns RESULT_OK, so the new number appears. Unbinding asks for confirmation and posts
 * the request; on a "0" status it clears the stored mobile, then after 1.5 seconds reports
 * RESULT_OK and pops itself.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class BindPhoneFragment extends BaseSupportBackFragment {

    /**
     * Request code that matches the update screen's result in onFragmentResult; results with any
     * other code are ignored there.
     */
    private static final int CODE_REQUSET_BIND_PHONE = 100;

    private TextView mTv_phone;
    private TextView mTv_btnCancel;

    @Override
    public void initView(View view) {
        mTv_phone = findView(R.id.tv_phone);
        mTv_btnCancel = findView(R.id.tv_btnCancel);
        resetUIByData();

        mTv_btnCancel.setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    /**
     * An empty stored mobile means no number is bound, so the text is cleared and the unbind
     * button is hidden instead of shown.
     */
    private void resetUIByData() {
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        if(!StringUtils.isEmpty(loginInfo.getMobile())) {
            mTv_phone.setText(loginInfo.getMobile());
            mTv_btnCancel.setVisibility(View.VISIBLE);
        } else {
            mTv_phone.setText("");
            mTv_btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    public void viewClickEvent(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.btn_sure:
                // The update screen sends RESULT_OK only after a successful bind, and that result
                // triggers a refresh in onFragmentResult.
                startForResult(new BindPhoneUpdateFragment(), CODE_REQUSET_BIND_PHONE);
                break;
            case R.id.tv_btnCancel:
                BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒", "是否解绑手机号？", "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BdProgressDialog.show(mActivity);
                        AoogeeApi.getInstance().postUnBindPhone(mActivity, new RequestCallBack() {
                            @Override
                            public void onSuccess(String requestCode, Object result) throws Exception {
                                BdProgressDialog.dismiss();
                                EntityBase222 base222 = (EntityBase222) result;
                                // Only status "0" counts as success; any other status shows the
                                // server's message and leaves the stored number unchanged.
                                if (base222.getStatus().equals("0")) {
                                    BdToastUtil.show("解绑成功");
                                    LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                                    // Clearing the stored mobile makes any later resetUIByData see
                                    // no bound phone.
                                    loginInfo.setMobile("");
                                    StoreAppMember.getInstance().setLoginInfo(loginInfo,mActivity);
                                    // The 1500 ms delay keeps the success toast visible before the
                                    // pop; the empty bundle only carries the RESULT_OK signal.
                                    mTv_phone.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setFragmentResult(Activity.RESULT_OK, new Bundle());
                                            pop();
                                        }
                                    }, 1500);
                                } else {
                                    BdToastUtil.show(base222.getMsg());
                                }
                            }

                            @Override
                            public void onFailure(String requestCode, Object result) {
                                BdProgressDialog.dismiss();
                                BdToastUtil.show("解绑失败，请重试");
                            }

                            @Override
                            public void onNetworkError() {
                                BdProgressDialog.dismiss();
                                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                            }
                        });
                        // The confirm dialog closes as soon as the request is sent, without
                        // waiting for the callback.
                        BdDialogUtil.cancel();
                    }
                });
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A child result other than RESULT_OK leaves the screen unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == CODE_REQUSET_BIND_PHONE) {
            resetUIByData();
        }
    }
}
