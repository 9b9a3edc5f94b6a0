/*
 * Edits one lock user of a device. If the launch bundle carries a user bean, the form pre-fills
 * that user's alias and saves through the update call; otherwise it proposes a generated alias and
 * saves through the add call. initParams reads both beans before initView and initData build and
 * fill the form. The action-bar save text runs saveHandle, which validates the three fields and
 * picks add or update. A status of "0" sets RESULT_OK and finishes after a delay, and that result
 * makes the caller reload its list.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.FQ62UsersBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

/**
 * @describe：FQ62用户添加/修改页面
 */

public class FQ62UserConfigActivity extends BaseSupportActivity {

    /**
     * Holds the same string as FQ62UsersActivity.KEY_DEVICE_BEAN, so the list screen can write the
     * device under either constant and this screen still finds it.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    MyActionBar myActionBar;
    //布局
    EditText etAlias, etPwd, etPwdConfirm;
    //接口
    DeviceViewBean mDeviceViewBean;
    /**
     * Null means add mode and non-null means edit mode; in edit mode its index tells the server
     * which user to change.
     */
    FQ62UsersBean.DataBean fq62UserBean;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The device's epid is sent with every add and update request from this screen.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // Read with the list screen's key. The list puts it only when a row is tapped, so the add
        // flow leaves this null.
        fq62UserBean = (FQ62UsersBean.DataBean) bundle.getSerializable(FQ62UsersActivity.KEY_FQ62_USER_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_fq62_user_config;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.showTextRight();
        myActionBar.setRightText("保存");
        myActionBar.getRightText().setTextColor(getResources().getColor(R.color.orange));
        // The save text is the only trigger for saveHandle.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                saveHandle();
            }
        });
        etAlias = findView(R.id.et_alias);
        etPwd = (EditText) findView(R.id.et_pwd);
        etPwdConfirm = (EditText) findView(R.id.et_pwd_confirm);
        // The three clear icons use this activity as their click listener, so taps arrive in
        // viewClickEvent.
        findView(R.id.iv_clear_alias).setOnClickListener(this);
        findView(R.id.iv_clear_pwd).setOnClickListener(this);
        findView(R.id.iv_clear_pwd_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Listeners are attached before the alias is pre-filled, so the setText below fires
        // onTextChanged and shows the alias clear icon. The password icons keep their layout state
        // until the user types.
        addClearListener(etAlias, (ImageView) findView(R.id.iv_clear_alias));
        addClearListener(etPwd, (ImageView) findView(R.id.iv_clear_pwd));
        addClearListener(etPwdConfirm, (ImageView) findView(R.id.iv_clear_pwd_confirm));
        if(fq62UserBean != null){
            etAlias.setText(fq62UserBean.getAlias());
        }else{
            // Takes the last four digits of the millisecond clock. For example, a time string
            // ending in 5678 yields the alias 用户5678.
            String timestamp = String.valueOf(System.currentTimeMillis());
            etAlias.setText("用户"+timestamp.substring(timestamp.length()-4));
        }
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_clear_alias:
                etAlias.setText("");
                break;
            case R.id.iv_clear_pwd:
                // Clearing the password also clears the confirmation, so the user must retype
                // both.
                etPwd.setText("");
                etPwdConfirm.setText("");
                break;
            case R.id.iv_clear_pwd_confirm:
                etPwdConfirm.setText("");
                break;
        }
    }

    /**
     * Shows imgClear while editText has text and hides it when the text is empty. INVISIBLE keeps
     * the icon's space, so the field does not shift.
     */
    private void addClearListener(EditText editText, ImageView imgClear) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (StringUtils.isEmpty(charSequence.toString())) {
                    imgClear.setVisibility(View.INVISIBLE);
                } else {
                    imgClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    //业务逻辑
    private void saveHandle() {
        String alias = etAlias.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwdConfirm = etPwdConfirm.getText().toString();
        // An emptied alias is replaced with the same generated form as in initData, but only for
        // the request; the field itself stays empty.
        if (StringUtils.isEmpty(alias)) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            alias = "用户"+timestamp.substring(timestamp.length()-4);
        }
        // Checks run in a fixed order and stop at the first failure: empty password, empty
        // confirmation, length, then mismatch. Only the two emptiness failures move focus and open
        // the keyboard.
        if (StringUtils.isEmpty(pwd)) {
            BdToastUtil.show("请输入解锁密码");
            etPwd.requestFocus();
            showInputMethod(etPwd);
            return;
        }
        if (StringUtils.isEmpty(pwdConfirm)) {
            BdToastUtil.show("请输入确认解锁密码");
            etPwdConfirm.requestFocus();
            showInputMethod(etPwdConfirm);
            return;
        }
        // For example, 12345 typed in both fields passes the emptiness checks and is rejected
        // here, before equality is compared.
        if (pwd.length() < 6) {
            BdToastUtil.show("请设置6~8位解锁密码");
            return;
        }
        if (!pwd.equals(pwdConfirm)) {
            BdToastUtil.show("两次密码不一致，请检查");
            return;
        }
        //添加逻辑 fq62UserBean == null ? 添加 : 修改
        if(fq62UserBean != null){
            lockUserUpdate(pwd,alias,fq62UserBean.getIndex());
        }else {
            lockUserAdd(pwd,alias);
        }
    }

    /**
     * 用户添加 http
     */
    private void lockUserAdd(String data,String alias){
        // Only a status of "0" sets a result and finishes. Any other status, a failure or a
        // network error keeps the screen open, and this callback shows nothing.
        AoogeeApi.getInstance().lockUserAdd(mActivity, mDeviceViewBean.getEpid(), data, alias, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                EntityBase222 bean = (EntityBase222) obj;
                if ("0".equals(bean.getStatus())) {
                    BdToastUtil.show("添加成功");
                    // FQ62UsersActivity.onActivityResult waits for RESULT_OK before it reloads the
                    // list.
                    setResult(RESULT_OK);
                    delayFinish();
                }
            }
            @Override
            public void onFailure(String code, Object obj) {

            }
            @Override
            public void onNetworkError() {

            }
        });

    }

    /**
     * 用户更新 http
     */
    private void lockUserUpdate(String data,String alias,String index){

        // Handled the same way as lockUserAdd, with the user's index from the list bean added so
        // the server knows which entry to change.
        AoogeeApi.getInstance().lockUserUpdate(mActivity, mDeviceViewBean.getEpid(), data, alias,index,new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                EntityBase222 bean = (EntityBase222) obj;
                if ("0".equals(bean.getStatus())) {
                    BdToastUtil.show("添加成功");
                    setResult(RESULT_OK);
                    delayFinish();
                }
            }
            @Override
            public void onFailure(String code, Object obj) {

            }
            @Override
            public void onNetworkError() {

            }
        });
    }

    static class FQ62UserBean {
        private String index;
        private String userType;
        private String authType;
        private String data;
        private String alias;
        private String force;
    }

    /**
     * adapter
     */
    class FQ62Adapter extends BaseQuickAdapter<FQ62UserBean, BaseViewHolder> {

        public FQ62Adapter(int layoutResId, List<FQ62UserBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FQ62UserBean item) {
            helper.setText(R.id.tv_title, item.alias);
            String content = "";
            switch (item.authType){
                case "1":
                    content = "密码";
                    break;
                case "3":
                    content = "指纹";
                    break;
                case "4":
                    content = "IC卡";
                    break;
                default:
                    content = "默认开锁";
                    break;
            }
            helper.setText(R.id.tv_content, content);
        }
    }
}
