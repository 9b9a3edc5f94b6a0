/*
 * Runs the launch screen that captures an incoming deep-link URI and decides where the app goes
 * next. initParams stores the intent's data URI, and initView announces it over EventBus. initData
 * loads the agreement flag, the saved login info and the debug flag, then refreshes the user
 * profile if a session exists. It then schedules the runnable after 100 ms. The runnable shows the
 * user-agreement dialog until it is accepted, then calls goLoginOrMain. goLoginOrMain opens the
 * login screen, or the main screen either directly or after refetching home settings, passing the
 * deep-link URI along.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.HomeBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.account.AgreementActivity;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.UserAgreementDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class WelcomeActivity extends BaseActivity{
    /**
     * Created in initAgreement and used by onDestroy to remove the pending runnable, so it does
     * not fire after the activity is gone.
     */
    private Handler mHandler;


    /**
     * Set in initData's handleData before initAgreement schedules the runnable that reads it.
     */
    private boolean isAgree;
    LoginInfo loginInfo;
    TextView tvVersion;
    private int count = 0;

    Runnable runnable = new Runnable() {
        public void run() {

            // Once the agreement is accepted, or is treated as accepted in no-logo builds, the
            // dialog is skipped.
            if (isAgree) {//是否已经同意了用户服务协议。同意之后再走此判断

                goLoginOrMain();
            } else {
                // The agreement link opens AgreementActivity and leaves this screen open. Confirm
                // stores acceptance so later launches skip the dialog, and cancel closes the
                // screen.
                UserAgreementDialog.show(mActivity, new UserAgreementDialog.DialogClickListener() {//弹出用户服务协议，询问用户是否同意之前
                    @Override
                    public void onClickAgreement() {
                        startActivity(AgreementActivity.class, new Bundle());
                    }

                    @Override
                    public void onConfirm() {
                        StoreAppMember.getInstance().setReadUserService(mActivity, true);
                        goLoginOrMain();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
            }
        }
    };
    Uri uri;

    @Override
    protected void initParams(Bundle paramsBundle) {
        super.initParams(paramsBundle);
        // This is null on a normal launch. When present, its epid query parameter is only logged,
        // and the URI itself is forwarded later to MainActivity.
        uri = getIntent().getData();
        Log.i(TAG, "initParams: uri: " + uri);
        if (null != uri) {
            uri.toString();
            String EPID = uri.getQueryParameter("epid");
            Log.i(TAG, "initParams: epid: " + EPID);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        // Swipe-back is turned off so the launch screen cannot be swiped away.
        if (mSwipeBackPage != null) {
            mSwipeBackPage.setSwipeBackEnable(false);
        }
        tvVersion = findView(R.id.tv_version);
        // Builds without a logo get the neutral icon, and initData also treats their agreement as
        // already accepted.
        if (!Constant.hasLogo()) {
            ImageView logoImageView = findView(R.id.tv_logo);
            logoImageView.setImageResource(R.mipmap.icon_smart_home_neutral);
        }
        // The captured URI, which may be null, is posted with this event code.
        EventBus.getDefault().post(new MessageEvent(4436, uri));
    }

    private void goLoginOrMain() {

        // There are three routes. Saved home settings with a token refetch the settings and then
        // open main. Saved settings without a token open login. With no saved settings, main opens
        // if a user id exists, otherwise login.
        if (!StringUtils.isEmpty(SharedPreUtils.getString("csm_user_xml_homebean_object", mActivity))) {
            if (!StringUtils.isEmpty(StoreAppMember.getInstance().getUserToken(mActivity))) {
                //已保存xml数据,种种原因不在这里直接进入主页。而是重新获取XmlSetting之后进入主页。
                postGetXmlSetting();
                // This starts right after the settings request is sent, without waiting for it.
                // The return skips finish because the request's callbacks close this screen.
                MyApplication.getInstance().initWithInternet();
                return;
            } else {
                startActivity(LoginActivity.class);
            }
        } else {
            if (loginInfo != null && !StringUtils.isEmpty(loginInfo.getUserId())) {
                if (null != uri) {
                    // The launching intent is reused and retargeted to MainActivity, so its extras
                    // and the deep-link URI are carried over.
                    Intent intent = getIntent();
                    intent.setData(uri);
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(MainActivity.class);
                }
            } else {
                startActivity(LoginActivity.class);
            }
        }
        finish();
    }

    /**
     * 再次获取首页导航栏数据
     */
    private void postGetXmlSetting() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) {

                // The fresh home settings are saved before MainActivity starts, so it reads the
                // new data.
                HomeBean homeBean = (HomeBean) object;
                StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
                if (null != uri) {
                    Intent intent = getIntent();
                    intent.setData(uri);
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(MainActivity.class);
                }
                finish();
            }

            @Override
            public void onFailure(String code, Object object) {
                // Code "-100" sends the user to login. Any other failure keeps this screen open
                // and only shows a toast.
                if (code.equals("-100")) {
                    startActivity(LoginActivity.class);
                    finish();
                } else {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
                }
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                isAgree = StoreAppMember.getInstance().isReadUserService(mActivity);//是否已经同意了用户服务协议
                if (!Constant.hasLogo()) {
                    isAgree = true;
                }
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                // The debug flag is a stored preference that defaults to Constant.isDebug() and is
                // pushed back into Constant.
                boolean isDebug = SharedPreUtils.getBoolean("keyIsDebug", Constant.isDebug(), mActivity);
                Constant.setDebug(isDebug);
            }

            @Override
            public void handleView() {
                Constant.isDebug();
                // The version label is a fixed string rather than one read from the package.
                tvVersion.setText("V1.3.7");
                // The profile refresh only happens when a session id is saved, and it runs
                // alongside the agreement timer.
                if (loginInfo != null && !StringUtils.isEmpty(loginInfo.getSessionid())) {
                    postGetUserLoginInfo();
                }
                initAgreement();
            }
        });
    }

    private void postGetUserLoginInfo() {
        AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {

                Log.i(TAG, String.format("线程信息%s, %s ;", Thread.currentThread().getName(), Thread.currentThread().getId()));
                LoginInfo userLoginInfo = (LoginInfo) object;
                // The stored identity fields are copied onto the fetched object before it replaces
                // the saved login info.
                userLoginInfo.setUserId(loginInfo.getUserId());
                userLoginInfo.setLoginName(loginInfo.getLoginName());
                userLoginInfo.setSessionid(loginInfo.getSessionid());
                //noDataScopeList
                String[] dataScopeArr = userLoginInfo.getNoDataScope().split(",");
                ArrayList dataScopeList = new ArrayList(Arrays.asList(dataScopeArr));
                userLoginInfo.setNoDataScopeList(dataScopeList);

                // The merged info is both saved and handed to the MQTT helper.
                StoreAppMember.getInstance().setLoginInfo(userLoginInfo, mActivity);
                MqttTools.getInstance(mActivity).setLoginInfo(userLoginInfo);
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 延时检查用户协议并跳转
     */
    private void initAgreement() {
        mHandler = new Handler();
        // The 100 ms delay lets handleView return before the agreement dialog or the navigation
        // runs.
        mHandler.postDelayed(runnable, 100);
    }

    /**
     * 取消延时任务
     */
    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }


    @Override
    public void viewClickEvent(View view) {
    }

}
