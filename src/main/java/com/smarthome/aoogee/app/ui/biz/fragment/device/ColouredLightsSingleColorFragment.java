/*
 * Lets the user pick one colour for a coloured light in an existing plan and save it back to that
 * plan. The plan arrives as a Serializable argument, and initData uses its first act's value to
 * preset the picker and the swatch. After the first paint, each colour change repaints the round
 * swatch and posts an oid 2 control request, which also stores the value in mLastVal. Confirming
 * asks for a name and saves one act. A successful save then posts the plan's pid with oid 3,
 * broadcasts event 12 and closes the fragment.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.ColouredLightPlanAct;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.ColorUtils;

import org.greenrobot.eventbus.EventBus;

import top.defaults.colorpicker.ColorObserver;
import top.defaults.colorpicker.ColorPickerView;

/**
 * 彩灯单色组合
 */
public class ColouredLightsSingleColorFragment extends BaseSupportBackFragment {
    private static final String TAG = "ColouredLightsTab1Fragment";

    private TextView mTv_case;
    private ColorPickerView mColorPickerView;
    /**
     * Colour last painted on the swatch. 0 means nothing is painted yet, and that sends
     * setCircleBackgroundColor down its delayed first-paint path, which sends no command.
     */
    private int mColor = 0;
    /**
     * Opaque ARGB default shown until a colour from the plan, if there is one, replaces it.
     */
    public final static int INITAIL_COLOR = 0xffdc143c;
    private ColouredLightPlan mColouredLightPlan; // 彩灯对象
    private DialogCommonView mCommonDialog; //弹框
    private String mLastVal; // 最后的颜色值 保存用到
    /**
     * Oid sent with each colour value, both in live commands and in the saved act. Saving uses oid
     * 3 instead, sent with the plan's pid.
     */
    private static final String OID_DANSE = "2";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView(View view) {
        findView(R.id.statusBar).setVisibility(View.VISIBLE);
        findView(R.id.myActionBar).setVisibility(View.VISIBLE);
        mTv_case = findView(R.id.tv_case);
        mColorPickerView = findView(R.id.colorPickerView);
        // Each colour the picker reports goes through setCircleBackgroundColor. So once the first
        // paint is done, each change is also sent to the light.
        mColorPickerView.subscribe(new ColorObserver() {
            @Override
            public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                setCircleBackgroundColor(mTv_case, color);
            }
        });
        mColorPickerView.setInitialColor(INITAIL_COLOR);
        // Paints the swatch with the default colour after 1.5 s, unless a colour has already
        // been applied, such as one taken from the plan.
        mColorPickerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mColor == 0) setCircleBackgroundColor(mTv_case, INITAIL_COLOR);
            }
        }, 1500);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 数据处理
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Requires the caller to put a ColouredLightPlan under KEY_COLORED_LIGHT_PLAN,
                // because handleView, the dialog and the save path all dereference it.
                mColouredLightPlan = (ColouredLightPlan) getArguments().getSerializable(KEY_COLORED_LIGHT_PLAN);
            }

            @Override
            public void handleView() {
                // 设置颜色
                try {
                    // Uses the first act's value. For example, "0xff0000" becomes "#ff0000" and
                    // parses to 0xFFFF0000. If the acts list is missing or empty, or the value
                    // won't parse, the exception is only printed, so the default colour stays and
                    // mLastVal stays null.
                    String val = JSON.parseArray(mColouredLightPlan.getActs(), ColouredLightPlanAct.class).get(0).getVal();
                    String hexColor = val.replace("0x", "");
                    int parseColor = Color.parseColor("#" + hexColor);
                    mLastVal = val;
                    // While the swatch is still unpainted (mColor 0), this takes the delayed path,
                    // so loading the plan's colour sends no command.
                    mColorPickerView.setInitialColor(parseColor);
                    setCircleBackgroundColor(mTv_case, parseColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        // Skipping an unchanged colour keeps repeated picker callbacks from sending the same
        // command again.
        if (mColor == constColorCode) return;
        // The first paint is deferred 200 ms and only sets mColor when it runs. Calls made in that
        // window all see 0, and each queues its own paint; whichever runs last wins, and none of
        // them sends a command.
        if (mColor == 0) {
            bg_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mColor = constColorCode;
                    // A radius of half the width makes the swatch a circle when the view is
                    // square. The 5 px stroke uses the fill colour, so no border shows.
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
            // Later changes are sent at once as "0x" plus the hex from ColorUtils with oid 2, and
            // sendMqttControlDevMsg keeps that string in mLastVal for saving.
            String hexColor = ColorUtils.getHexColor(constColorCode, false);
            String valFormat = "0x" + hexColor;
            sendMqttControlDevMsg(OID_DANSE, valFormat);
        }
    }

    private void showEditDialog() {
        // The dialog and its listener are created on the first tap and reused on every later tap.
        if (mCommonDialog == null)
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String etContent) {
                    mCommonDialog.dismiss();
                    hideSoftInput();
                    // The dialog is already dismissed at this point, so an empty name only shows a
                    // toast and the user must tap the button again.
                    if (TextUtils.isEmpty(etContent)) {
                        BdToastUtil.show("请输入情景名称");
                        return;
                    }
                    saveColouredLightPlan(etContent);
                }
            });

        // Fills in the plan's current name each time the dialog opens.
        mCommonDialog.setCurrentContent(mColouredLightPlan.getName());
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true, "情景名称", "取消", "确定", "保存到情景", "请输入名称\n名称控制在4个字以内");
    }


    /**
     * 保存到情景
     */
    private void saveColouredLightPlan(String etContent) {
        // The plan's pid goes with the save request and is also sent with oid 3 after a successful
        // save.
        String pid = mColouredLightPlan.getPid();
        BdProgressDialog.show(mActivity);
        // acts holds a single act of epid, oid 2 and the colour, and is turned into a JSON string
        // for the request.
        JsonArray acts = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("epid", mColouredLightPlan.getEpid());
        jsonObject.addProperty("oid", OID_DANSE);
        // mLastVal holds the last value sent by sendMqttControlDevMsg. Before any colour is
        // picked it holds the plan's stored colour, or null if that could not be read.
        jsonObject.addProperty("val", mLastVal);
        acts.add(jsonObject);
        AoogeeApi.getInstance().saveColouredLightPlan(mColouredLightPlan.getFloorId(),
                mColouredLightPlan.getAreaId(), pid, etContent, mColouredLightPlan.getEpid(),
                OID_DANSE, acts.toString(), mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object obj) throws Exception {
                        // Each callback branch dismisses the progress dialog shown before the
                        // request.
                        BdProgressDialog.dismiss();
                        ColorLightSaveResultBean resultBean = (ColorLightSaveResultBean) obj;
                        // Status "0" means success. Any other status shows the server's message
                        // and leaves the fragment open.
                        if (resultBean.getStatus().equals("0")) {
                            BdToastUtil.show("保存成功");
                            sendMqttControlDevMsg("3", mColouredLightPlan.getPid());
                            // Event code 12 is posted for subscribers before pop() closes this
                            // fragment.
                            EventBus.getDefault().post(new MessageEvent(12, null));
                            pop();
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
     * Argument key under which the caller passes the ColouredLightPlan that initData reads.
     */
    public static final String KEY_COLORED_LIGHT_PLAN = "key_coloredLightPlan";

    /**
     * 发送控制指令到MQTT
     *
     * @param oid 指令
     * @param val 值
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // Records each value sent, because saveColouredLightPlan stores mLastVal as the act's
        // colour.
        mLastVal = val;
        // The request is built for the plan's epid and handed off as EventBus event 4612 instead
        // of being published here.
        MqttRequestControl requestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mColouredLightPlan.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, requestControl));
    }
}
