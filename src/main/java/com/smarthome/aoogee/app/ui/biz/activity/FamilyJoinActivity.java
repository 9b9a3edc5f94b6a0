/*
 * Screen where the user types a code to join a home: a non-empty entry turns the arrow orange, and
 * tapping the arrow sends the code through AoogeeApi.joinHomeMember, with a loading indicator
 * shown until any callback arrives. On status "0" the returned home id goes back to the calling
 * activity as a RESULT_OK extra under KEY_HOME_ID, and the screen closes after a short delay; any
 * other status shows the server message. A separate chain refreshes the stored login info, then
 * fetches the home settings, then the MQTT info. Only when each step succeeds does it store the
 * results and open MainActivity.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.JoinHomeResBean;
import com.norteren.org.testbean.MqttInfoBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class FamilyJoinActivity extends BaseSupportActivity {
    TextView tvTitle;
    EditText editText;
    ImageView ivArrowRight;
    /**
     * Extra name under which a successful join puts the joined home id into the result intent.
     */
    public final static String KEY_HOME_ID = "key_home_id";

    @Override
    public void initView() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("加入一个家庭");
        editText = findView(R.id.editText);
        ivArrowRight = findView(R.id.iv_arrow);
        // Clicks on the arrow go to this activity, whose viewClickEvent checks for R.id.iv_arrow.
        ivArrowRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon colour only signals whether the field holds any text, so input made
                // only of spaces still shows orange.
                if ("".equals(s.toString())) {
                    ivArrowRight.setImageResource(R.mipmap.ic_arrow_right_gray);
                } else {
                    ivArrowRight.setImageResource(R.mipmap.ic_arrow_right_orange);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_join;
    }


    @Override
    public void viewClickEvent(View view) {
        if (view.getId() == R.id.iv_arrow) {
            String str = editText.getText().toString();
            // Tapping the arrow with an empty field sends no request.
            if (StringUtils.isEmpty(str)) {
                return;
            }
            joinHome(str);
        }
    }

    private void joinHome(String checkCode) {
        showLoading();
        AoogeeApi.getInstance().joinHomeMember(mActivity, checkCode, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object response) throws Exception {
                // Loading is dismissed first, so the indicator goes away on every outcome, and
                // only status "0" counts as joined.
                loadingDismiss();
                JoinHomeResBean bean = (JoinHomeResBean) response;
                if ("0".equals(bean.getStatus())) {
                    BdToastUtil.show("加入成功");
                    Intent data = new Intent();
                    data.putExtra(KEY_HOME_ID, bean.getHomeId());
                    setResult(Activity.RESULT_OK, data);
                    // Finishing 500 ms later keeps the success toast on screen before the result
                    // set above reaches the caller.
                    delayFinish(500);
                } else {
                    BdToastUtil.show(bean.getMsg());
                }
            }

            // Failures and network errors only hide the loading indicator, and this screen shows
            // no message for them.
            @Override
            public void onFailure(String error_no, Object response) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }
    private void postGetUserLoginInfo() {
        // The stored login is read before the request so that onSuccess can copy its user id,
        // login name and session id onto the refreshed info.
        final LoginInfo loginInfo = StoreAppMember.getInstance(). getLoginInfo(mActivity);
        AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new
                RequestCallBack() {
                    @Override
                    public void onSuccess(String result, Object response) throws Exception {

                        LoginInfo info = (LoginInfo) response;
                        info.setUserId(loginInfo.getUserId());
                        info.setLoginName(loginInfo.getLoginName());
                        info.setSessionid(loginInfo.getSessionid());
                        String userNoDataScope = info.getNoDataScope();
                        // The comma-separated scope string becomes a list, so "a,b" gives [a, b],
                        // and an empty string gives a list with one empty entry.
                        String[] scopes = userNoDataScope.split(",");
                        ArrayList<String> list = new ArrayList<String>();
                        list.addAll(Arrays.asList(scopes));
                        info.setNoDataScopeList(list);
                        // Event code 57 is posted before the new info is handed to MqttTools and
                        // saved by StoreAppMember.
                        EventBus.getDefault().post(new MessageEvent(57, null));
                        //设置信息
                        MqttTools.getInstance(mActivity).setLoginInfo(info);
                        // 存储用户信息
                        StoreAppMember.getInstance().setLoginInfo(info, mActivity);
                        // Status "0" moves on to the home settings request, "-1" ends without a
                        // message, and any other status shows the server message.
                        if ("0".equals(info.getStatus())) {
                            if (info != null) {
                                //设置默认网关
                                Constant.DEFAULT_MAC = info.getSn();
                            }
                            postGetXmlSetting();
                        } else if (!"-1".equals(info.getStatus())) {
                            BdToastUtil.show(info.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error_no, Object response) {
                        // A request failure only shows a fixed toast, and a network error does
                        // nothing.
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }
    private void postGetXmlSetting() {
        //获取用户最新的家庭信息
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object response) {
                // The home settings are carried into the MQTT step because loginSuccessToMain
                // needs both results together.
                HomeBean homeBean = (HomeBean) response;
                //获取信息成功方可进入
                postGetMqttInfo(homeBean);
            }

            @Override
            public void onFailure(String error_no, Object response) {
                // Failures dismiss the shared BdProgressDialog and add "(-3)" to the tip, while
                // network errors show the plain tip.
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    private void postGetMqttInfo(final HomeBean homeBean) {
        AoogeeApi.getInstance().postGetMqttInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object response) {
                MqttInfoBean mqttInfoBean = (MqttInfoBean) response;
                // A null response or an empty MQTT URL stops the chain with a toast, because
                // loginSuccessToMain stores that URL.
                if (mqttInfoBean == null || StringUtils.isEmpty(mqttInfoBean.getMqttUrl())) {
                    BdToastUtil.show("获取网关参数错误");
                } else {
                    loginSuccessToMain(homeBean, mqttInfoBean);
                }
            }

            @Override
            public void onFailure(String error_no, Object response) {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }
    /**
     * 切换家庭登录主界面
     *
     */
    private void loginSuccessToMain(final HomeBean homeBean, MqttInfoBean mqttInfoBean) {
        // The home and the MQTT URL are stored, and isReLogin is set, before initAoogeeData runs
        // and event 1 is posted.
        MyApplication.getInstance().setHasDevice(true);
        StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
        StoreAppMember.getInstance().setMqttServerUrl(mqttInfoBean.getMqttUrl(), mActivity);
        MyApplication.isReLogin = true;
        MyApplication.getInstance().initAoogeeData();
        EventBus.getDefault().post(new MessageEvent(1, null));
        // MainActivity is started and this screen is finished, so pressing back does not return to
        // the join form.
        startActivity(new Intent(this, MainActivity.class));
        finish();


    }
}
