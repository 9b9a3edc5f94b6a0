/*
 * Shows one lock's state and battery level and lets the user open or close it. Opening depends on
 * a locally stored password. With none stored, the password setup screen opens instead. Otherwise
 * a password dialog must match before a power "1" command is sent, while closing sends power "0"
 * with no check. Status is requested by posting an MQTT search request on the EventBus, and any
 * type 9 event that names this epid redraws both images from the state cached in MyApplication.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.ChangeSecurityPwdFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LockDetailFragment extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Control commands go out on this oid, while the lock image is drawn from OID_LOCK_STATE.
     */
    public static final String OID_POWER = "1";
    public static final String OID_LOCK_STATE = "2";//1-开启  0-关闭
    public static final String OID_ENERAGE_STATE = "3";//电量

    private DeviceViewBean mDeviceViewBean;

    private ImageView mIv_enectricity;
    private ImageView mIv_lock_state;
    private ImageView mIv_open;
    private ImageView mIv_close;

    private MyActionBar mMyActionBar;
    /**
     * Kept in a field so that the dialog's own listener can dismiss it.
     */
    private DialogCommonView mCommonDialog;

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);

        // Required argument; initView reads its name with no null check.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View rootView) {

        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());


        mIv_enectricity = findView(R.id.iv_enectricity);
        mIv_lock_state = findView(R.id.iv_lock_state);
        mIv_open = findView(R.id.iv_open);
        mIv_close = findView(R.id.iv_close);

        View view_open = findView(R.id.view_open);
        View view_close = findView(R.id.view_close);

        view_open.setOnClickListener(this);
        view_close.setOnClickListener(this);

        // System click sounds are off for these two views; viewClickEvent plays its own button
        // sound and vibration.
        view_open.setSoundEffectsEnabled(false);
        view_close.setSoundEffectsEnabled(false);
    }

    @Override
    public void initData() {
        // The images are not set here; they change only when a matching type 9 event arrives.
        sendMqttSearchDevStatusMsg();
        initTitle();
    }

    @Override
    public void viewClickEvent(final View view) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.view_open:
                // The stored password is read on each tap, so a password saved on the setup screen
                // applies on the next tap.
                final String localPassword = StoreAppMember.getInstance().getLocalPassword(mActivity);
                if (StringUtils.isEmpty(localPassword)) {
                    // With no stored password, nothing is sent; the user is taken to set one
                    // first.
                    start(new ChangeSecurityPwdFragment());
                } else {
                    mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                        @Override
                        public void onNameEdit(String content) {
                            String verifyCode = content.trim();
                            // Both sides are trimmed before comparing. A mismatch returns early
                            // and leaves the dialog open for another try.
                            if (!verifyCode.equals(localPassword.trim())) {
                                BdToastUtil.show("密码错误");
                                return;
                            }
                            hideSoftInput();
                            mCommonDialog.dismiss();

                            BdToastUtil.show("密码正确");
                            // The open command is sent only after a match.
                            sendMqttControlDevMsg(OID_POWER, "1");
                        }
                    });
                    mCommonDialog.setEditDialogViewShow(true, true, "请输入密码", "取消", "确定", "请输入密码");
                    mCommonDialog.show();
                    mCommonDialog.setEditTextPasswordType();
                }
                break;
            case R.id.view_close:
                // Closing needs no password.
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
        }
    }

    private void initTitle() {
        // The more icon is shown only with edit permission, but its listener is set either way.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                // Passes only the epid to the detail activity, under the same key the light screen
                // uses.
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }

    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch search = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        // The search request is built by MqttTools and posted on the EventBus as event 4611
        // instead of being sent directly.
        EventBus.getDefault().post(new MessageEvent(4611, search));
    }

    public void sendMqttControlDevMsg(String oid, String val) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    @Override
    public void onMoonEvent(MessageEvent event) {

        if (event.getType() == 9) {

            MqttResponse mqttResponse = (MqttResponse) event.getContent();

            List<MqttCmd> cmds = mqttResponse.getEps();
            if (cmds != null && !cmds.isEmpty()) {
                for (MqttCmd epidAo : cmds
                        ) {
                    // The loop stops at the first match because updateDeviceUI ignores the command
                    // and redraws both images from the cache, so one call covers every entry.
                    if (epidAo.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI();
                        break;
                    }
                }
            }
        }
    }

    private void updateDeviceUI() {
        // Empty or "0" draws the closed image; any other value, such as "1", draws the open one.
        String deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_LOCK_STATE);
        if (StringUtils.isEmpty(deviceState) || deviceState.equals("0")) {
            mIv_lock_state.setImageResource(R.mipmap.lock_state_close);
        } else {
            mIv_lock_state.setImageResource(R.mipmap.lock_state_open);
        }
        // The battery image has two levels only: empty or "0" draws the empty icon, and any other
        // value, such as "2", draws the full one.
        deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_ENERAGE_STATE);
        if (StringUtils.isEmpty(deviceState) || deviceState.equals("0")) {
            mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_0);
        } else {
            mIv_enectricity.setImageResource(R.mipmap.lock_enectricity_4);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_lock;
    }
}
