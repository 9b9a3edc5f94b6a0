/*
 * Shows the home's local MQTT host and port from the stored login info and lets the user edit each
 * value in an input dialog that checks its format. Edits go only into the draft mqttInfoReqBean.
 * Save sends the draft to the server, and clear asks the server to wipe the values. loginInfo and
 * the local store change only when the server replies with status "0"; updateUI then copies
 * loginInfo back into the draft and the labels. initData must run after initView, because updateUI
 * writes to tvHost and tvPort.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;
import android.widget.TextView;

import com.norteren.org.http.request.MqttInfoReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Describe: 家庭信息管理
 */
public class FamilySettingActivity extends BaseSupportActivity {

    MyActionBar myActionBar;
    TextView tvHost;//主机地址
    TextView tvPort;//端口号


    LoginInfo loginInfo;
    /**
     * Draft holding unsaved edits. It is created once and reused, so edits survive a failed save
     * until updateUI overwrites them with the stored values.
     */
    MqttInfoReqBean mqttInfoReqBean = new MqttInfoReqBean();

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_setting;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        tvHost = findView(R.id.tv_host);
        tvHost.setOnClickListener(this);
        tvPort = findView(R.id.tv_port);
        tvPort.setOnClickListener(this);
        findView(R.id.tv_save).setOnClickListener(this);
        findView(R.id.tv_clear).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // loginInfo must be non-null here, since updateUI reads from it right away.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
        updateUI();
    }

    /**
     * Overwrites the draft with the stored values, discarding unsaved edits. Both server success
     * paths call it so the labels show what was persisted.
     */
    private void updateUI() {
        mqttInfoReqBean.setMqttLocalHost(loginInfo.getMqttLocalHost());
        mqttInfoReqBean.setMqttLocalPort(loginInfo.getMqttLocalPort());

        tvHost.setText(mqttInfoReqBean.getMqttLocalHost());
        tvPort.setText(mqttInfoReqBean.getMqttLocalPort());
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_clear:
                // Nothing is sent unless the user confirms. Dismissing the dialog leaves the
                // server and the stored values untouched.
                BdDialogUtil.textDialogBlack(mActivity, "确定要清空mqtt配置信息吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        clearMqttInfoFromHttp();
                    }
                });

                break;
            case R.id.tv_host:
                // The dialog is prefilled with the current draft host. Empty input goes to
                // onTextEmpty instead of onConfirm.
                BdDialogUtil.createEditTextDialog(mActivity, "请输入服务端地址", "保存", "取消", "例如：192.168.0.100", mqttInfoReqBean.getMqttLocalHost(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        if (validateHost(text)) {
                            BdDialogUtil.cancel();
                            tvHost.setText(text);
                            mqttInfoReqBean.setMqttLocalHost(text);
                        } else {
                            BdToastUtil.show("格式不正确，请重新输入");
                        }
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入服务端地址");
                    }
                }).show();
                break;
            case R.id.tv_port:
                BdDialogUtil.createEditTextDialog(mActivity, "请输入服务端端口", "保存", "取消", "默认：1883", mqttInfoReqBean.getMqttLocalPort(), new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        // For example, "1883" passes, while "0", "65536" or "abc" fail and leave
                        // the dialog open.
                        if (validatePort(text)) {
                            BdDialogUtil.cancel();
                            tvPort.setText(text);
                            mqttInfoReqBean.setMqttLocalPort(text);
                        } else {
                            BdToastUtil.show("格式不正确，请重新输入");
                        }
                    }

                    @Override
                    public void onTextEmpty() {
                        // An empty port offers two choices: fill in 1883, or keep it blank. If
                        // kept blank, the draft holds "", and that is what a later save sends.
                        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否填入默认端口？", "确定", "留空", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                tvPort.setText("1883");
                                mqttInfoReqBean.setMqttLocalPort("1883");
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                tvPort.setText("");
                                mqttInfoReqBean.setMqttLocalPort("");
                            }
                        });

                    }
                }).show();
                break;
            case R.id.tv_save:
                // Sends the draft as it stands, even if unchanged. Values are checked only when
                // edited, not here.
                updateMqttInfoFromHttp(mqttInfoReqBean);
                break;
        }
    }

    private void updateMqttInfoFromHttp(MqttInfoReqBean mqttInfo) {
        AoogeeApi.getInstance().updateHomeMqttInfo(mActivity, mqttInfo, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                EntityBase222 bean222 = (EntityBase222) result;
                // Status "0" means success. Any other status shows the server's message and leaves
                // loginInfo and the store unchanged.
                if ("0".equals(bean222.getStatus())) {
                    BdToastUtil.show("修改成功");
                    // Copies the sent values into loginInfo and persists them. updateUI then
                    // re-syncs the draft from loginInfo.
                    loginInfo.setMqttLocalHost(mqttInfo.getMqttLocalHost());
                    loginInfo.setMqttLocalPort(mqttInfo.getMqttLocalPort());
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
                    updateUI();
                } else {
                    BdToastUtil.show(bean222.getMsg());
                }

            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("修改失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("网络错误");
            }
        });
    }

    private void clearMqttInfoFromHttp() {
        AoogeeApi.getInstance().clearHomeMqttInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                EntityBase222 bean222 = (EntityBase222) result;
                if ("0".equals(bean222.getStatus())) {
                    BdToastUtil.show("清空成功");
                    // The cleared values are stored as empty strings rather than null, so updateUI
                    // sets empty labels.
                    loginInfo.setMqttLocalHost("");
                    loginInfo.setMqttLocalPort("");
                    StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
                    updateUI();
                } else {
                    BdToastUtil.show(bean222.getMsg());
                }

            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("清空失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("网络错误");
            }
        });
    }

    /**
     * Each of the four octets is limited to 0-255. The part [01]?\d\d? covers 0-199, including
     * leading-zero forms like "010". 2[0-4]\d covers 200-249, and 25[0-5] covers 250-255. The
     * anchors reject extra text before or after.
     */
    private static final String IPADDRESS_PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    private static final Pattern patternHost = Pattern.compile(IPADDRESS_PATTERN);

    /**
     * Validate ip address with regular expression
     *
     * @param ip ip address for validation
     * @return true valid ip address, false invalid ip address
     */
    public static boolean validateHost(final String ip) {
        Matcher matcher = patternHost.matcher(ip);
        return matcher.matches();
    }

    public static boolean validatePort(final String port) {
        try {
            // parseInt accepts a leading '+', so "+80" counts as valid. Surrounding spaces make it
            // throw.
            int num = Integer.parseInt(port);
            if (num > 0 && num <= 65535) {
                return true;
            }
        } catch (NumberFormatException e) {
        }
        // Reached for non-numeric text and for numbers outside 1-65535.
        return false;
    }

}
