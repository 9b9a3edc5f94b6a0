/*
 * Settings screen whose rows open personal info, the device QR code, account binding, rhythm mode
 * and more advanced settings. Two switches store the button-sound and vibration preferences. A
 * refresh icon spins while the server API updates the XML with the device. resetUIByUserData reads
 * login info in handleData, then shows the bound account and the stored switch states in
 * handleView. It runs from initData, on a MessageEvent of type 2, and when the binding fragment
 * returns RESULT_OK. The QR-code and binding rows need MyApplication to report a device; otherwise
 * showNoGateway is called.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.norteren.org.http.response.LoginInfo;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.MoreAdvanceSettingFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.RhythmFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.SwitchButton;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

/**
 * 设置界面
 */
public class SettingFragment extends BaseSupportBackFragment {
    /**
     * Passed to startForResult with EZLoginFragment; onFragmentResult compares it to recognise
     * that the binding page is returning.
     */
    private static final int CODE_REQUEST_YINGSHI_ADD_ACCOUNT = 100;
    /**
     * Written in handleData and read in handleView; when it is null the account text shows "未绑定".
     */
    private LoginInfo loginInfo;
    private TextView mTv_yingshi_account;
    private TextView mTv_role;
    private SwitchButton mSwitchButton, mSwitchVibrate;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onMoonEvent(final MessageEvent messageEvent) {
        int type = messageEvent.getType();
        // Events of any other type are ignored here.
        if (type == 2) {
            resetUIByUserData();
        }
    }

    @Override
    public void initView(View root) {
        mTv_yingshi_account = findView(R.id.tv_yingshi_account);
        mSwitchButton = findView(R.id.switchButton);
        findView(R.id.view_personal).setOnClickListener(this);
        findView(R.id.view_qr_code).setOnClickListener(this);
        findView(R.id.view_yingshi_account).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        findView(R.id.view_rhythm).setOnClickListener(this);
        // The preference is saved on every toggle; switching it on also plays the click beep right
        // away as a sample.
        mSwitchButton.setCheckedLinstern(new SwitchButton.CheckedLinstern() {
            @Override
            public void checkedChange(boolean isCheck) {//按钮提示音
                StoreAppMember.getInstance().setIsPlayBtnClickBeef(isCheck, mActivity);
                if (isCheck) {
                    MyApplication.playBtnBeef();
                }
            }
        });

        //震动开关
        mSwitchVibrate = findView(R.id.switch_vibrate);
        // The new vibration value is stored only if the vibrator permission is granted; on denial
        // a toast is shown and the stored value is left as it was.
        mSwitchVibrate.setCheckedLinstern(new SwitchButton.CheckedLinstern() {
            @Override
            public void checkedChange(final boolean isCheck) {
                //按钮震动
                PermissionX.init((FragmentActivity) mActivity)
                        .permissions(AppConfig.PermissionArr.VIBRATOR)
                        .explainReasonBeforeRequest()
                        .request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                if (allGranted) {
                                    StoreAppMember.getInstance().setIsVibrate(isCheck, mActivity);
                                    if (isCheck) {
                                        MyApplication.playVibrator();
                                    }
                                } else {
                                    BdToastUtil.show("已拒绝");
                                }
                            }
                        });
            }
        });

        llGetXml = findView(R.id.ll_get_xml);
        // The same icon is the click target for the XML update and the view that spins while the
        // update runs.
        ivRefresh = findView(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The rhythm row is hidden while CommonToolUtils reports a BLE connection; this check runs
        // before the account and switches are refreshed.
        if (CommonToolUtils.isBleConnect()) {   //ble不显示
            findView(R.id.view_rhythm).setVisibility(View.GONE);
        }
        resetUIByUserData();
    }

    private LinearLayout llGetXml;
    private ImageView ivRefresh;

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            //更新xml
            case R.id.iv_refresh:
                // The spin starts before the request; every callback stops it, so the icon never
                // keeps spinning after a reply.
                startAnimation(ivRefresh);
                AoogeeApi.getInstance().updateXmlWithDev(mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String callCode, Object data) throws Exception {
                        BdToastUtil.show("已更新");
                        stopAnimation(ivRefresh);
                    }

                    @Override
                    public void onFailure(String callCode, Object errMsg) {
                        BdToastUtil.show("网络波动，请再试一次");
                        stopAnimation(ivRefresh);
                    }

                    @Override
                    public void onNetworkError() {
                        BdToastUtil.show("网络波动，请再试一次");
                        stopAnimation(ivRefresh);
                    }
                });
                break;
            //更多
            case R.id.view_more:
                start(new MoreAdvanceSettingFragment());
                break;
            //个人资料
            case R.id.view_personal:
                start(new PersonalFragment());
                break;
            //设备二维码
            case R.id.view_qr_code:
                // The QR-code page opens only when MyApplication reports a device; otherwise the
                // no-gateway notice is shown.
                if (MyApplication.getInstance().isHasDevice()) {
                    start(new DeviceQRCodeFragment());
                } else {
                    MyApplication.getInstance().showNoGateway();
                }
                break;
            //节奏模式
            case R.id.view_rhythm:
                start(new RhythmFragment());
                break;
            //萤石云账号绑定
            case R.id.view_yingshi_account:
                if (MyApplication.getInstance().isHasDevice()) {
                    // Opened for a result, so a successful binding refreshes the account text
                    // through onFragmentResult.
                    startForResult(new EZLoginFragment(), CODE_REQUEST_YINGSHI_ADD_ACCOUNT);
                } else {
                    MyApplication.getInstance().showNoGateway();
                }
                break;
        }
    }

    /**
     * 刷新界面
     */
    private void resetUIByUserData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                //获取数据
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            }

            @Override
            public void handleView() {
                String bindUser = "未绑定";
                if (loginInfo == null) {
                    mTv_yingshi_account.setText(bindUser);
                } else {
                    // A null or empty IPC user id falls back to the same "未绑定" text.
                    mTv_yingshi_account.setText(!StringUtils.isEmpty(loginInfo.getIpcUserId()) ? loginInfo.getIpcUserId() : bindUser);
                }

                //点击提示音 缓存中
                mSwitchButton.setChecked(StoreAppMember.getInstance().getIsPlayBtnClickBeef(mActivity));
                //点击震动 缓存
                mSwitchVibrate.setChecked(StoreAppMember.getInstance().getIsPlayBtnClickVibrate(mActivity));
            }
        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled binding, change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_YINGSHI_ADD_ACCOUNT) {
            resetUIByUserData();
        }
    }

    /**
     * Uses the round_rotate animation resource, which the XML-refresh click relies on.
     */
    private void startAnimation(ImageView imageView) {
        startAnimation(imageView, R.anim.round_rotate);
    }

    private void startAnimationOnce(ImageView imageView) {
        startAnimation(imageView, R.anim.round_rotate_repeat1);
    }

    /**
     * Loads the animation resource, makes the view visible and starts the animation on it.
     */
    public void startAnimation(ImageView imageView, int xmlRes) {
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, xmlRes);
        operatingAnim.setRepeatMode(Animation.INFINITE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(operatingAnim);
    }

    /**
     * clearAnimation stops the spin and leaves the view visible.
     */
    private void stopAnimation(ImageView imageView) {
        imageView.clearAnimation();
    }
}
