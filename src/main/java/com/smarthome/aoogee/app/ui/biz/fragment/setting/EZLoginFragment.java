/*
 * Lets the user bind or unbind a camera cloud account on the stored login record, using EZOpenSDK
 * for the camera side. initData reads the saved LoginInfo and shows the binding form when no
 * ipcUserId is stored, or the unbind panel when one is. Binding sends the typed account and
 * password through ys7UserSaveToken. Unbinding calls the same endpoint with two empty strings. On
 * status "0", both paths rewrite and save the shared loginInfo, pass the new token (or an empty
 * one) to EZOpenSDK, post a MessageEvent of type 54, and close the fragment one second later with
 * RESULT_OK.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7UserSaveTokenResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.EZOpenSDK;

import org.greenrobot.eventbus.EventBus;

/**
 * describe： 绑定萤石设备的APP信息
 */
public class EZLoginFragment extends BaseSupportBackFragment {


    private EditText mEt_account;
    private EditText mEt_pwd;
    private EditText mET_unbind;
    /**
     * Loaded in initData, then changed in place by the bind and unbind callbacks and written back
     * through StoreAppMember, so both callbacks depend on initData having run.
     */
    private LoginInfo loginInfo;
    private MyActionBar myActionBar;
    private LinearLayout llBinding, llUnbind;
    @Override
    public void initView(View view) {
        mEt_account = findView(R.id.et_account);
        mEt_pwd = findView(R.id.et_pwd);
        mET_unbind = findView(R.id.et_unbind_account);
        myActionBar = findView(R.id.myActionBar);
        llBinding = findView(R.id.ll_binding);
        llUnbind = findView(R.id.ll_unbind);

        // Both buttons send their clicks to viewClickEvent through this fragment, which dispatches
        // on the view id.
        findView(R.id.btn_sure).setOnClickListener(this);
        findView(R.id.btn_unbind).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Which panel is shown depends only on the stored ipcUserId: a null record or an empty id
        // shows the binding form, and any other value shows the unbind panel.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        //已绑定时只显示解绑界面
        if (null != loginInfo && !StringUtils.isEmpty(loginInfo.getIpcUserId())) {
            llBinding.setVisibility(View.GONE);
            llUnbind.setVisibility(View.VISIBLE);
            myActionBar.setTitle("解绑萤石云平台");
            // Puts the bound account id into the unbind field so the user can see which account
            // the unbind request will clear.
            mET_unbind.setText(loginInfo.getIpcUserId());
        } else {
            llBinding.setVisibility(View.VISIBLE);
            llUnbind.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewClickEvent(View v) {
        // Runs for both buttons, before input validation and before the confirm dialog.
        hideSoftInput();
        switch (v.getId()) {
            case R.id.btn_sure:
                // Both inputs are trimmed, so input of only spaces counts as empty and is rejected
                // by the checks below.
                String account = mEt_account.getText().toString().trim();
                String pwd = mEt_pwd.getText().toString().trim();

                if (StringUtils.isEmpty(account)) {
                    BdToastUtil.show("请输入萤石云账号");
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    BdToastUtil.show("请输入密码");
                    return;
                }

                // The progress dialog opens before the request, and each of the three callback
                // branches dismisses it before doing anything else.
                BdProgressDialog.show(mActivity);
                AoogeeApi.getInstance().ys7UserSaveToken(mActivity, account, pwd, new RequestCallBack() {
                    @Override
                    public void onSuccess(String requestCode, Object obj) throws Exception {
                        BdProgressDialog.dismiss();

                        // The user record is updated and saved only after the status and token
                        // show that the binding succeeded.
                        Ys7UserSaveTokenResBean ys7UserSaveTokenResBean = (Ys7UserSaveTokenResBean) obj;

                        // Only status "0" is treated as success. A "0" with an empty access token
                        // is still reported as a wrong account or password, and nothing is saved.
                        // Any other status shows the server's msg.
                        if ("0".equals(ys7UserSaveTokenResBean.getStatus())) {
                            if (StringUtils.isEmpty(ys7UserSaveTokenResBean.getAccessToken())) {
                                BdToastUtil.show("账号或密码错误");
                                return;
                            }

                            //更新用户信息
                            loginInfo.setIpcUserId(account);
                            loginInfo.setAccessToken(ys7UserSaveTokenResBean.getAccessToken());
                            // Saving the record with a non-empty ipcUserId makes the next initData
                            // show the unbind panel.
                            StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);

                            BdToastUtil.show("绑定成功");
                            // The SDK receives the same token that was just saved, so the stored
                            // token and the SDK token match.
                            EZOpenSDK.getInstance().setAccessToken(loginInfo.getAccessToken());

                            // Bind and unbind both post this event with type 54 and null content
                            // after a successful change.
                            EventBus.getDefault().post(new MessageEvent(54, null));

                            // Waits 1000 ms, posted through the account field's handler, before
                            // returning RESULT_OK with an empty bundle and popping the fragment.
                            mEt_account.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    setFragmentResult(RESULT_OK, bundle);
                                    pop();
                                }
                            }, 1000);
                        } else {
                            BdToastUtil.show(ys7UserSaveTokenResBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String requestCode, Object errorInfo) {
                        BdProgressDialog.dismiss();
                        // The "(-2)" suffix separates a server-side failure from the plain
                        // network-error message shown in onNetworkError.
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
                break;
            case R.id.btn_unbind:
                //取消绑定
                BdDialogUtil.showNormalTextTipDialog(mActivity, "提示", "是否解绑萤石云", "解绑", "取消",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unbinding starts only from the confirm button of the dialog. The
                                // dialog is cancelled right after the request is sent.
                                unbindEZ();
                                BdDialogUtil.cancel();
                            }
                        });
                break;
        }
    }

    /**
     * Clears the binding by calling the save-token endpoint with an empty account and password. On
     * status "0" it blanks ipcUserId and the access token, saves the record, clears the SDK token,
     * and closes the fragment like the bind path.
     */
    private void unbindEZ() {

        BdProgressDialog.show(mActivity);
        AoogeeApi.getInstance().ys7UserSaveToken(mActivity, "", "", new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                BdProgressDialog.dismiss();

                Ys7UserSaveTokenResBean ys7UserSaveTokenResBean = (Ys7UserSaveTokenResBean) obj;


                // Unlike binding, success here depends only on status "0". No token is checked.
                if ("0".equals(ys7UserSaveTokenResBean.getStatus())) {
                    //更新用户信息
                    loginInfo.setIpcUserId("");
                    loginInfo.setAccessToken("");
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);

                    BdToastUtil.show("解绑成功");

                    EZOpenSDK.getInstance().setAccessToken("");
                    EventBus.getDefault().post(new MessageEvent(54, null));

                    mEt_account.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle bundle = new Bundle();
                            setFragmentResult(RESULT_OK, bundle);
                            pop();
                        }
                    }, 1000);
                } else {
                    BdToastUtil.show(ys7UserSaveTokenResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object errorInfo) {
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
    public void onDestroy() {
        // Sets RESULT_OK with an empty bundle each time the fragment is destroyed, so the caller
        // receives RESULT_OK even when the user leaves without binding or unbinding.
        setFragmentResult(RESULT_OK, new Bundle());
        super.onDestroy();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_ez_loging;
    }

}
