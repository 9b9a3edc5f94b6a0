/*
 * Deletes the user's account after a warning dialog and a password check. The confirm button opens
 * the warning, and its OK handler requires a non-empty password. unregisterAccount then shows
 * loading and posts the request. Only a "0" status sends the app to login through goLogin(false);
 * failures and network errors just hide the loading, with no message. A separate link opens
 * ForgetPwdActivity.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.view.View;
import android.widget.EditText;

import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.account.ForgetPwdActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class CancellationFragment extends BaseSupportBackFragment {

    private EditText etPwd;

    @Override
    public void initView(View view) {
        findView(R.id.tv_findPwd).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
        etPwd = findView(R.id.et_pwd);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_cancellation;
    }

    @Override
    public void viewClickEvent(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.tv_findPwd:
                startActivity(ForgetPwdActivity.class);
                break;
            case R.id.btn_sure:
                BdDialogUtil.textDialogBlack(mActivity, "账号注销之后，数据将全部被清空，请慎重！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password is read without trimming, so spaces count as characters.
                        String pwd = etPwd.getText().toString();
                        if (StringUtils.isEmpty(pwd)) {
                            BdToastUtil.show("请输入密码");
                            // An empty password returns before BdDialogUtil.cancel is called, so
                            // the dialog is not cancelled on this path.
                            return;
                        }
                        unregisterAccount(pwd);
                        // The warning dialog closes right after the request is sent; the result
                        // arrives later through the callback.
                        BdDialogUtil.cancel();
                    }
                });
                break;
        }
    }

    private void unregisterAccount(final String pwd) {
        showLoading();
        AoogeeApi.getInstance().unregisterAccount(mActivity, pwd,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object obj) throws Exception {
                        EntityBase222 entityBase222 = (EntityBase222) obj;
                        loadingDismiss();
                        // Putting the constant first means a null status counts as failure instead
                        // of throwing; a non-"0" status only hides the loading.
                        if ("0".equals(entityBase222.getStatus())) {
                            MyApplication.getInstance().goLogin(false);
                        }
                    }

                    @Override
                    public void onFailure(String code, Object obj) {
                        loadingDismiss();
                    }

                    @Override
                    public void onNetworkError() {
                        loadingDismiss();
                    }
                });
    }

}
