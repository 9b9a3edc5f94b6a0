/*
 * Changes the password after checking three fields locally. All inputs are trimmed. An empty
 * field, or a new password that differs from its repeat, shows its own toast and stops before any
 * request. The response is handled as a list, and only the status of its first entry is read. On
 * "0" the screen pops after 1.5 seconds without setting a fragment result.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.view.View;
import android.widget.EditText;

import com.norteren.org.testbean.EntityBase222;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class ChangePwdFragment extends BaseSupportBackFragment {

    private EditText mEt_pwd_old;
    private EditText mEt_pwd_new;
    private EditText mEt_pwd_newRe;

    @Override
    public void initView(View view) {
        mEt_pwd_old = findView(R.id.et_pwd_old);
        mEt_pwd_new = findView(R.id.et_pwd_new);
        mEt_pwd_newRe = findView(R.id.et_pwd_newRe);

        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_change_pwd;
    }

    @Override
    public void viewClickEvent(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case R.id.btn_sure:
                String oldPwd = mEt_pwd_old.getText().toString().trim();
                String newPwd = mEt_pwd_new.getText().toString().trim();
                String newPwdRe = mEt_pwd_newRe.getText().toString().trim();

                if (StringUtils.isEmpty(oldPwd)) {
                    BdToastUtil.show("请输入旧密码");
                    return;
                }
                if (StringUtils.isEmpty(newPwd)) {
                    BdToastUtil.show("请输入新密码");
                    return;
                }
                if (StringUtils.isEmpty(newPwdRe)) {
                    BdToastUtil.show("请再次输入新密码");
                    return;
                }
                // The comparison uses the trimmed values, so "abc " and "abc" count as equal.
                if (!newPwdRe.equals(newPwd)) {
                    BdToastUtil.show("两次密码输入不一致");
                    return;
                }

                BdProgressDialog.show(mActivity);
                // Only the old and new passwords are sent; the repeat is checked only on the
                // device.
                AoogeeApi.getInstance().postChangePwd(oldPwd, newPwd, mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String requestCode, Object result) throws Exception {
                        BdProgressDialog.dismiss();

                        // Unchecked cast: this endpoint's result is handled as a list, while the
                        // other settings screens take a single entity.
                        List<EntityBase222> mEntityBase222s = (List<EntityBase222>) result;
                        // A null or empty list shows the generic error tagged "(-3)" and stops
                        // before get(0) is reached.
                        if (mEntityBase222s == null || mEntityBase222s.isEmpty()) {
                            BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
                            return;
                        }
                        EntityBase222 entityBase222 = mEntityBase222s.get(0);
                        if (entityBase222.getStatus().equals("0")) {
                            BdToastUtil.show("密码修改成功");
                            // The delay keeps the success toast visible; this screen sets no
                            // fragment result before popping.
                            mEt_pwd_old.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pop();
                                }
                            }, 1500);
                        } else {
                            // Any non-"0" status shows the server's message and leaves the fields
                            // filled so the user can correct them.
                            BdToastUtil.show(entityBase222.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String requestCode, Object result) {
                        BdProgressDialog.dismiss();

                        // "(-2)" tags a failed request, separate from "(-3)" for an empty response
                        // and from the bare network-error text.
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();

                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
                break;
        }
    }
}
