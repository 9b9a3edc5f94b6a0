/*
 * Lets the user set or change a locally stored password. initData loads the stored password
 * through handleTimeConsumingOperation and hides the old-password row when none is stored. The
 * confirm button's handler then checks the three fields in a fixed order and, if all checks pass,
 * saves the new password and closes the screen. The mPasswordLoaded flag ties the two steps
 * together, because clicks are dropped until loading has finished.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.View;
import android.widget.EditText;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class ChangeSecurityPwdFragment extends BaseSupportBackFragment {

    private String mLocalPassword;
    /**
     * Volatile, so a thread that reads true also sees the mLocalPassword value written before it.
     * viewClickEvent tests this flag before it reads any field.
     */
    private volatile boolean mPasswordLoaded;
    /**
     * Row holding the old-password field. It is hidden when nothing is stored, because then there
     * is no old password to check.
     */
    private View mView_pwdOld;
    private EditText mEt_pwd_old,mEt_pwd_new,mEt_pwd_newRe;

    @Override
    public void initView(View view) {
        mView_pwdOld = findView(R.id.view_pwdOld);
        mEt_pwd_old = findView(R.id.et_pwd_old);
        mEt_pwd_new= (EditText) findView(R.id.et_pwd_new);
        mEt_pwd_newRe= (EditText) findView(R.id.et_pwd_newRe);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_change_security_pwd;
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Read off the UI thread inside handleData; mLocalPassword stays null until this
                // finishes, so a tap before then is ignored.
                mLocalPassword = StoreAppMember.getInstance().getLocalPassword(mActivity);
                // Set only after the assignment above, so the flag is never true while
                // mLocalPassword is still unset.
                mPasswordLoaded = true;
            }

            @Override
            public void handleView() {
                // A null or empty stored value means the password is being set for the first time.
                if (StringUtils.isEmpty(mLocalPassword)){
                    mView_pwdOld.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void viewClickEvent(View v) {
        // The keyboard is hidden on every click, before the id check.
        hideSoftInput();
        if (v.getId() == R.id.btn_sure) {
            if (!mPasswordLoaded) {
                return;
            }
            String pwd_old = mEt_pwd_old.getText().toString().trim();
            String pwd_new = mEt_pwd_new.getText().toString().trim();
            String pwd_newRe = mEt_pwd_newRe.getText().toString().trim();
            // The old password is required only when one is stored. Input is trimmed before the
            // exact comparison, so a stored "1234" matches a typed " 1234 ".
            if (!StringUtils.isEmpty(mLocalPassword) ){
                if (StringUtils.isEmpty(pwd_old) ) {
                    BdToastUtil.show("请输入旧密码");
                    return;
                }else if(!pwd_old.equals(mLocalPassword)){
                    BdToastUtil.show("旧密码输入错误");
                    return;
                }
            }
            if (StringUtils.isEmpty(pwd_new) ) {
                BdToastUtil.show("请输入新密码");
                return;
            }
            if (StringUtils.isEmpty(pwd_newRe) ) {
                BdToastUtil.show("请再次输入新密码");
                return;
            }
            // Both new values are compared after trimming, so "abc" and "abc " count as equal.
            if(!pwd_newRe.equals(pwd_new)){
                BdToastUtil.show("两次密码输入不一致");
                return;
            }

            // The trimmed value is saved, and pop closes the screen only after the save.
            StoreAppMember.getInstance().setLocalPassword(pwd_new,mActivity);
            BdToastUtil.show("设置成功");
            pop();
        }
    }
}
