/*
 * Shows account details read from the stored LoginInfo and routes taps to sub-screens. initData
 * loads the record in handleData, and handleView uses it to fill the avatar, account, phone,
 * session token, lowercase MQTT topic and role. Row clicks start the avatar, cancellation, phone
 * binding, password and security password fragments. The token and topic rows copy their values to
 * the clipboard. The clipboard handlers read the same loginInfo field, so they depend on initData
 * having loaded it.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.ChangeSecurityPwdFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class PersonalFragment extends BaseSupportBackFragment {


    /**
     * Assigned in handleData and read by handleView and by the token and topic copy clicks.
     */
    LoginInfo loginInfo;

    ImageView ivHead;
    TextView tvAccount, tvBindPhone, tvToken, tvMqttTopic,tvRole;

    @Override
    public void initView(View view) {
        findView(R.id.view_user).setOnClickListener(this);
        findView(R.id.view_account).setOnClickListener(this);
        findView(R.id.tv_cancellation).setOnClickListener(this);
        findView(R.id.view_change_pwd).setOnClickListener(this);
        findView(R.id.view_token).setOnClickListener(this);
        findView(R.id.view_mqtt_topic).setOnClickListener(this);
        findView(R.id.view_bind_phone).setOnClickListener(this);
        findView(R.id.view_change_security_pwd).setOnClickListener(this);

        tvRole = findView(R.id.tv_role);
        tvToken = findView(R.id.tv_token);
        tvMqttTopic = findView(R.id.tv_mqtt_topic);
        tvBindPhone = findView(R.id.tv_bind_phone);
        tvAccount = findView(R.id.tv_account);
        ivHead = findView(R.id.iv_head);
    }

    @Override
    public void initData() {
        // handleView reads the loginInfo field that handleData assigns.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            }

            @Override
            public void handleView() {
                GlideUtil.loadAvatarImage(loginInfo.getUserHead(), ivHead);
                tvAccount.setText(loginInfo.getLoginName());

                // An empty mobile number shows the "not bound" placeholder instead of a blank
                // field.
                tvBindPhone.setText(StringUtils.isEmpty(loginInfo.getMobile()) ? "未绑定" : loginInfo.getMobile());
                tvToken.setText(loginInfo.getSessionid());

                // The topic is the gateway sn in lower case. A null sn makes toLowerCase throw,
                // and the catch shows an empty topic.
                try {
                    tvMqttTopic.setText(loginInfo.getSn().toLowerCase());
                } catch (NullPointerException e) {
                    tvMqttTopic.setText("");
                }

                // Maps userType codes "0" to "4" onto role labels. Any other value, including
                // null, leaves tvRole unchanged.
                if ("0".equals(loginInfo.getUserType())) {
                    tvRole.setText("工程商");
                }else if ("1".equals(loginInfo.getUserType())) {
                    tvRole.setText("房主");
                }else if ("2".equals(loginInfo.getUserType())) {
                    tvRole.setText("家庭成员");
                }else if ("3".equals(loginInfo.getUserType())) {
                    tvRole.setText("客人");
                }else if ("4".equals(loginInfo.getUserType())) {
                    tvRole.setText("保姆");
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.view_user:
                start(new ModifyUserHeadFragment());
                break;
            // The account row and the cancellation text both open CancellationFragment.
            case R.id.view_account:
            case R.id.tv_cancellation:
                start(new CancellationFragment());
                break;
            case R.id.view_bind_phone:
                start(new BindPhoneFragment());
                break;
            case R.id.view_change_pwd:
                start(new ChangePwdFragment());
                break;
            case R.id.view_change_security_pwd:
                start(new ChangeSecurityPwdFragment());
                break;
            case R.id.view_token:
                ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same session id shown in tvToken, with a null clip label.
                clip.setPrimaryClip(ClipData.newPlainText(null, loginInfo.getSessionid()));
                BdToastUtil.show("已复制");
                break;
            case R.id.view_mqtt_topic:
                // A null sn throws inside toLowerCase before anything is copied, so the catch
                // shows a no-gateway message.
                try {
                    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, loginInfo.getSn().toLowerCase()));
                    BdToastUtil.show("已复制");
                } catch (NullPointerException e) {
                    BdToastUtil.show("暂无网关，没有mqtt主题");
                }
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_personal;
    }


}
