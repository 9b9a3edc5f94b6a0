/*
 * Lets the user pick a colour for the device that the parent ColouredLightsDetailFragment
 * supplies, and save it under a name. initData takes the device bean from the parent, and every
 * command and save request uses it. After the first paint, each picker change repaints the round
 * swatch and posts an oid 2 control request, keeping the value in mLastVal. Confirming asks for a
 * name and saves one act with a null pid. It then sends the returned pid with oid 3, asks the
 * parent to update and puts the picker back to the default colour.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.ColorUtils;

import org.greenrobot.eventbus.EventBus;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

public class ColouredLightsTab1Fragment extends BaseFragment {
    private static final String TAG = "ColouredLightsTab1Fragment";

    private TextView mTv_case;
    private ColorPickerView mColorPickerView;
    /**
     * Last painted colour. 0 means unpainted, which picks the delayed first paint; that paint
     * sends nothing and leaves mLastVal null.
     */
    private int mColor = 0;
    public final static int INITAIL_COLOR = 0xffdc143c;
    private DeviceViewBean mDeviceViewBean; // 彩灯对象
    private DialogCommonView mCommonDialog; //弹框
    private String mLastVal; // 最后的颜色值 保存用到
    private static final String OID_DANSE = "2";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView(View view) {
        mTv_case = findView(R.id.tv_case);
        mColorPickerView = findView(R.id.colorPickerView);
        mColorPickerView.subscribe(new ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                setCircleBackgroundColor(mTv_case, color);
            }
        });
        mColorPickerView.setInitialColor(INITAIL_COLOR);
        // Paints the default at once, but as the first paint it is deferred 200 ms and sends no
        // command.
        setCircleBackgroundColor(mTv_case, INITAIL_COLOR);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 数据处理
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Precondition: this fragment must be hosted by a ColouredLightsDetailFragment.
                // Any other parent fails the cast, and a null parent fails on the next line.
                ColouredLightsDetailFragment dialogFragment = (ColouredLightsDetailFragment) getParentFragment();
                mDeviceViewBean = dialogFragment.getDeviceViewBean();
            }

            // Nothing to preset here; the picker keeps the default set in initView.
            @Override
            public void handleView() {
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        if (v.getId() == R.id.btn_sure) {
            showEditDialog();
        }
    }

    /**
     * 更改文字环背景颜色
     *
     * @param bg_view        bg 背景
     * @param constColorCode 文字环颜色
     */
    private void setCircleBackgroundColor(final View bg_view, final int constColorCode) {
        if (mColor == constColorCode) return;
        if (mColor == 0) {
            bg_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mColor = constColorCode;
                    int r = bg_view.getWidth() / 2;
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(constColorCode);
                    gradientDrawable.setCornerRadius(r);
                    gradientDrawable.setStroke(5, constColorCode);
                    bg_view.setBackground(gradientDrawable);
                }
            }, 200);
        } else {
            mColor = constColorCode;
            int r = bg_view.getWidth() / 2;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(constColorCode);
            gradientDrawable.setCornerRadius(r);
            gradientDrawable.setStroke(5, constColorCode);
            bg_view.setBackground(gradientDrawable);
            String hexColor = ColorUtils.getHexColor(constColorCode, false);
            String valFormat = "0x" + hexColor;
            sendMqttControlDevMsg(OID_DANSE, valFormat);
        }
    }

    private void showEditDialog() {
        // Created once and reused. Unlike the plan-based screen, no current name is filled in.
        if (mCommonDialog == null)
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String etContent) {
                    mCommonDialog.dismiss();
                    hideSoftInput();
                    // The dialog is already dismissed, so an empty name only shows a toast and no
                    // save is made.
                    if (TextUtils.isEmpty(etContent)) {
                        BdToastUtil.show("请输入情景名称");
                        return;
                    }
                    saveColouredLightPlan(etContent);
                }
            });

        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true, "情景名称", "取消", "确定", "保存到情景", "请输入名称\n名称控制在4个字以内");
    }


    /**
     * 保存到情景
     */
    private void saveColouredLightPlan(String etContent) {
        BdProgressDialog.show(mActivity);
        JsonArray acts = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        // The single act uses the device's epid and oid 2.
        jsonObject.addProperty("epid", mDeviceViewBean.getEpid());
        jsonObject.addProperty("oid", OID_DANSE);
        // Falls back to the displayed colour when no colour or command has been sent yet.
        String val = mLastVal;
        if (val == null)
            val = "0x" + ColorUtils.getHexColor(mColor != 0 ? mColor : INITAIL_COLOR, false);
        jsonObject.addProperty("val", val);
        acts.add(jsonObject);
        // The zone id fills the area argument and pid is passed as null. The pid used afterwards
        // comes from the response.
        AoogeeApi.getInstance().saveColouredLightPlan(mDeviceViewBean.getFloorId(),
                mDeviceViewBean.getZoneId(), null, etContent, mDeviceViewBean.getEpid(),
                OID_DANSE, acts.toString(), mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object obj) throws Exception {
                        BdProgressDialog.dismiss();
                        ColorLightSaveResultBean resultBean = (ColorLightSaveResultBean) obj;
                        // Status "0" means success. Any other status shows the server's message.
                        if (resultBean.getStatus().equals("0")) {
                            BdToastUtil.show("保存成功");
                            // Sends oid 3 with the pid from the response. This also replaces
                            // mLastVal with that pid.
                            sendMqttControlDevMsg("3", resultBean.getPid());
                            ColouredLightsDetailFragment dialogFragment = (ColouredLightsDetailFragment) getParentFragment();
                            // The parent is null-checked here because the response arrives later,
                            // unlike the direct use in initData.
                            if (dialogFragment != null)
                                dialogFragment.sendEventBusUpdate();
                            //恢复初始颜色
                            mColorPickerView.setInitialColor(INITAIL_COLOR);
                            // If the picker has moved, mColor differs from the default. The call
                            // then takes the immediate path, sends the default with oid 2 and
                            // stores it in mLastVal. If mColor already equals the default, it
                            // returns without sending.
                            setCircleBackgroundColor(mTv_case, INITAIL_COLOR);
                        } else {
                            BdToastUtil.show(resultBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String code, Object obj) {
                        BdProgressDialog.dismiss();
                        // The "(-2)" suffix tells a failed request apart from a network error,
                        // which shows the plain tip.
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab1;
    }

    /**
     * 发送控制指令到MQTT
     *
     * @param oid 指令
     * @param val 值
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // Records each value sent; saveColouredLightPlan prefers it over the displayed colour.
        mLastVal = val;
        // Built for the device bean's epid and handed off as EventBus event 4612 instead of being
        // published here.
        MqttRequestControl requestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, requestControl));
    }
}
