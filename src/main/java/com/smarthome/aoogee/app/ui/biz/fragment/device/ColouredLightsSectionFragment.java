/*
 * Lets the user edit a segmented coloured-light plan: an ordered list of colours and the
 * boundaries between their segments on a seek bar whose range runs from 0 to the light's maximum.
 * Adding, deleting or re-picking a colour goes through working copies while the colour picker is
 * open, and the result is committed to the main lists on selection. Each committed change is
 * turned into a control value by sendControl and published over MQTT, but only when it differs
 * from the last value. Saving stores that last value as the plan's single act on the server, then
 * notifies the device and pops the page.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.ColouredLightPlanAct;
import com.norteren.org.testbean.ColouredLights;
import com.norteren.org.views.MyGridView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.ColorSelectAdapter;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.ColouredPickerDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.MulitySlideSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Relies on initView running before initData, since the data callbacks use the seek bar and
 * adapter created there.
 */
public class ColouredLightsSectionFragment extends BaseSupportBackFragment {
    public static final String KEY_COLORED_LIGHT_PLAN = "key_coloredLightPlan";//色彩光方案
    private static final String TAG = "ColouredLightsTab2Fragment";
    /**
     * Used as the oid for live control messages and for the saved act.
     */
    private static final String OID_FENDUAN = "5";// 分段彩光方案的oid

    private ColouredLightPlan mColouredLightPlan;//由上一页面得到

    private ImageView mIv_delete;
    private MulitySlideSeekBar mMulitySlideSeekBar;
    /**
     * The seek bar's lower bound; boundary positions are also computed with 0 as the start.
     */
    private final int mSmallValue = 0;
    /**
     * Replaced in initData by the matching light's addr2, and also appended as the last edge when
     * building control values.
     */
    private int mBigValue = 30;//最大值，默认30
    /**
     * Inner boundaries between segments: n colours normally have n-1 values here, and the seek bar
     * adds neither end.
     */
    private final List<Integer> mList_seekVal = new ArrayList<>();
    /**
     * Working copies used while the picker is open (mode 1 or 2), so the main lists stay untouched
     * if the user cancels.
     */
    private List<Integer> mList_seekValTemp = new ArrayList<>();
    private final List<Integer> mList_color = new ArrayList<>();
    private List<Integer> mList_colorTemp = new ArrayList<>();
    private ColorSelectAdapter mAdapter_color;
    private boolean mIsModeDelete = false;
    private int mCurMode = -1;//当前的模式  -1：正常 1：新增 2：编辑模式
    /**
     * For an add this is the old list size, which is the index of the slot appended to
     * mList_colorTemp.
     */
    private int mEditColorPosition;//当前编辑的颜色索引
    private ColouredPickerDialog mColouredPickerDialog;
    private DialogCommonView mCommonDialog;//情景保存弹框
    /**
     * Set from the loaded plan and from each published value; the save request sends this value,
     * so it reflects what the device last received.
     */
    private String mLastVal = "";//记录上一次的val,用于新旧比对，以控制颜色的发送

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView(View view) {
        View statusBar = findView(R.id.statusBar);
        statusBar.setVisibility(View.VISIBLE);

        View myActionBar = findView(R.id.myActionBar);
        myActionBar.setVisibility(View.VISIBLE);

        mIv_delete = findView(R.id.iv_delete);
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIsModeDetlete(!mIsModeDelete);
            }
        });

        MyGridView myGridView = findView(R.id.myGridView);
        myGridView.setNumColumns(6);
        mAdapter_color = new ColorSelectAdapter(mActivity, mList_color);
        myGridView.setAdapter(mAdapter_color);
        mAdapter_color.setAdapterOnListener(new ColorSelectAdapter.AdapterOnClickListener() {
            @Override
            public void onClickDetete(int position) {
                // Boundaries are rebuilt evenly rather than kept, e.g. range 30 with 4 colours
                // left gives dis 7.5 and boundaries 7, 15, 22 after int truncation. With one
                // colour left the loop adds nothing.
                if (mList_color.size() > 0) {
                    mList_color.remove(position);
                    List<Integer> tempList = new ArrayList<>();
                    float dis = (float) (mBigValue - mSmallValue) * 1.0f / mList_color.size();
                    for (int i = 0; i < mList_color.size() - 1; i++) {
                        tempList.add((int) (0 + dis * (i + 1)));
                    }
                    mList_seekVal.clear();
                    mList_seekVal.addAll(tempList);
                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                }
                // Runs even when the list was empty; sendControl skips publishing if the resulting
                // value has not changed.
                sendControl();
            }

            @Override
            public void onClickAdd() {
                updateIsModeDetlete(false);
                // Only the temp lists change here; a placeholder colour is appended and evenly
                // spaced boundaries are computed for the new count, e.g. 2 colours plus 1 gives
                // dis 10 and boundaries 10, 20 on a range of 30. onSelected later overwrites the
                // placeholder.
                mCurMode = 1;
                mEditColorPosition = mList_color.size();
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mList_colorTemp.add(0xFFDC143C);
                List<Integer> tempList = new ArrayList<>();
                float dis = (float) (mBigValue - mSmallValue) * 1.0f / mList_colorTemp.size();
                for (int i = 0; i < mList_colorTemp.size() - 1; i++) {
                    tempList.add((int) (0 + dis * (i + 1)));
                }
                mList_seekValTemp.clear();
                mList_seekValTemp.addAll(tempList);
                mColouredPickerDialog.show(null);
            }

            @Override
            public void onItemClick(int position) {
                updateIsModeDetlete(false);
                mCurMode = 2;
                mEditColorPosition = position;
                // Copies are needed so onSelected can restore from the temp lists, and onCancel
                // leaves the originals as they were.
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mList_seekValTemp = CommonUtils.deepCopy(mList_seekVal);
                mColouredPickerDialog.show(mList_color.get(position));
            }
        });

        mMulitySlideSeekBar = findView(R.id.mulitySlideSeekBar);
        mMulitySlideSeekBar.setEnable(true);
        mMulitySlideSeekBar.setRange(mSmallValue, mBigValue);
        mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
        mMulitySlideSeekBar.setOnRangeListener(new MulitySlideSeekBar.OnRangeListener() {
            @Override
            public void onRange(List<Integer> list_seekVal) {

            }

            @Override
            public void onFinish(List<Integer> list_seekVal) {
                AppLog.e(TAG, "mMulitySlideSeekBar--->onFinish()  list_seekVal=" + list_seekVal);
                // A drag ends any add or edit mode, so sendControl uses the main lists.
                mCurMode = -1;
                mList_seekValTemp.clear();
                mList_seekVal.clear();
                mList_seekVal.addAll(list_seekVal);
                sendControl();
            }
        });

        findView(R.id.btn_sure).setOnClickListener(this);
        initColouredPickerDialog();
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                Bundle arg = getArguments();
                // Reads the plan passed by the previous page. A missing argument bundle would
                // throw here.
                mColouredLightPlan = (ColouredLightPlan) arg.getSerializable(KEY_COLORED_LIGHT_PLAN);

                //一个epid对应一个灯，得到这个灯的具体参数
                List<ColouredLights> colouredLigtsList = StoreAppMember.getInstance().getHomeBean(mActivity).getColouredLigtsList();
                if (colouredLigtsList != null && colouredLigtsList.isEmpty() == false) {
                    for (ColouredLights colouredLights : colouredLigtsList) {
                        // The first light whose epid matches the plan supplies the range; if none
                        // matches, the default of 30 stays.
                        if (colouredLights.getEpid().equals(mColouredLightPlan.getEpid())) {
                            mBigValue = colouredLights.getAddr2();//最大值就是addr2
                            mMulitySlideSeekBar.setRange(mSmallValue, mBigValue);
                            break;
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                try {
                    // Only the first act is used. Any failure, such as an empty acts array, is
                    // caught and leaves both lists empty.
                    List<ColouredLightPlanAct> acts = JSON.parseArray(mColouredLightPlan.getActs(), ColouredLightPlanAct.class);
                    ColouredLightPlanAct act = acts.get(0);
                    // Storing the loaded value first means reopening an unchanged plan does not
                    // resend it.
                    mLastVal = act.getVal();
                    ColouredLightsDetailFragment.handleSectionDataByPlanVal(mLastVal, mList_color, mList_seekVal);
                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        int id = view.getId();
        if (id == R.id.btn_sure) {
            // A plan with no colours cannot be saved.
            if (mList_color.size() == 0) {
                BdToastUtil.show("至少添加一种颜色");
                return;
            }
            showEditDialog();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab2;
    }

    private void initColouredPickerDialog() {
        if (mColouredPickerDialog == null) {
            mColouredPickerDialog = new ColouredPickerDialog(mActivity);
            mColouredPickerDialog.setDialogOnClickListener(new ColouredPickerDialog.DialogOnClickListener() {
                @Override
                public void onChange(int color) {
                }

                @Override
                public void onSelected(int color) {
                    // The main lists are replaced with the temp copies and the chosen colour is
                    // written at mEditColorPosition. In add mode this fills the placeholder slot;
                    // in edit mode it replaces the tapped colour.
                    mCurMode = -1;

                    mList_color.clear();
                    mList_color.addAll(CommonUtils.deepCopy(mList_colorTemp));

                    mList_seekVal.clear();
                    mList_seekVal.addAll(CommonUtils.deepCopy(mList_seekValTemp));

                    mList_color.set(mEditColorPosition, color);

                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                    sendControl();
                }

                @Override
                public void onCancel(int color) {
                    // The temp lists are discarded by dropping back to mode -1, and sendControl
                    // then works from the unchanged main lists.
                    mCurMode = -1;
                    sendControl();
                }
            });
        }
    }

    /**
     * Switches the icon and tells the adapter to show or hide per-item delete controls. Add and
     * item taps always leave delete mode.
     */
    private void updateIsModeDetlete(boolean isDelete) {
        mIsModeDelete = isDelete;
        mIv_delete.setImageResource(isDelete ? R.mipmap.ic_delete4 : R.mipmap.ic_delete3);
        mAdapter_color.setIsModeDetlete(mIsModeDelete);
    }

    /**
     * 情景保存弹框
     */
    private void showEditDialog() {
        // The dialog is built once and reused, and its text is refreshed from the plan's name on
        // each show.
        if (mCommonDialog == null) {
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String name) {
                    // The dialog closes before validation, so an empty name shows a toast and the
                    // user must tap save again.
                    mCommonDialog.dismiss();
                    hideSoftInput();
                    if (TextUtils.isEmpty(name)) {
                        BdToastUtil.show("请输入情景名称");
                    } else {
                        saveColouredLightPlan(name);
                    }
                }
            });
        }

        mCommonDialog.setCurrentContent(mColouredLightPlan.getName());
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true,
                "情景名称", "取消", "确定",
                "保存到情景", "请输入名称\n名称控制在4个字以内");
    }

    /**
     * 保存分段彩光方案
     */
    private void saveColouredLightPlan(String name) {
        // Passed as the oid of the follow-up MQTT message, with the plan's pid as its value.
        String paramsType = "3";
        String pid = mColouredLightPlan.getPid();
        BdProgressDialog.show(mActivity);

        // A one-element acts array holding the segmented oid and the last sent value.
        JsonArray jsonArray = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("epid", mColouredLightPlan.getEpid());
        item.addProperty("oid", OID_FENDUAN);
        item.addProperty("val", mLastVal);
        jsonArray.add(item);

        AoogeeApi.getInstance().saveColouredLightPlan(mColouredLightPlan.getFloorId(),
                mColouredLightPlan.getAreaId(), pid, name, mColouredLightPlan.getEpid(),
                OID_FENDUAN, jsonArray.toString(), mActivity, new RequestCallBack() {

                    @Override
                    public void onSuccess(String successCode, Object response) throws Exception {
                        BdProgressDialog.dismiss();
                        ColorLightSaveResultBean resultBean = (ColorLightSaveResultBean) response;
                        // A status of "0" counts as success. Any other status shows the server's
                        // message and keeps the page open.
                        if (resultBean.getStatus().equals("0")) {
                            BdToastUtil.show("保存成功");
                            sendMqttControlDevMsg(paramsType, mColouredLightPlan.getPid());
                            // Posted with code 12 and no payload before the page pops.
                            EventBus.getDefault().post(new MessageEvent(12, null));
                            pop();
                        } else {
                            BdToastUtil.show(resultBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String failureCode, Object response) {
                        BdProgressDialog.dismiss();
                        // The "(-2)" suffix tells a server failure apart from a network error,
                        // which shows the bare tip.
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
    }

    //实时发送当前的颜色变动
    private void sendControl() {
        try {
            AppLog.e(TAG, "mList_seekVal:" + mList_seekVal);
            // Edges are laid out as 0, the inner boundaries, then the maximum, e.g. colours A, B,
            // C with boundaries 10, 20 on a range of 30 give edges 0, 10, 20, 30. This is one more
            // edge than the number of colours.
            List<Integer> tempListColor = new ArrayList<>();
            List<Integer> tempListSeek = new ArrayList<>();
            tempListSeek.add(0);

            // Mode -1 uses the committed lists; an add or edit uses the temp copies instead.
            if (mCurMode == -1) {
                tempListColor.addAll(mList_color);
                tempListSeek.addAll(mList_seekVal);
            } else {
                tempListColor.addAll(mList_colorTemp);
                tempListSeek.addAll(mList_seekValTemp);
            }
            tempListSeek.add(mBigValue);

            String val = ColouredLightsDetailFragment.getControlSecondVal(mBigValue, tempListColor, tempListSeek);
            // A null value is not published, and neither is a value equal to mLastVal, which
            // avoids repeat messages.
            if (val != null && mLastVal.equals(val) == false) {
                mLastVal = val;
                sendMqttControlDevMsg(OID_FENDUAN, val);
            }
        } catch (Exception e) {
            // Errors are shown in a toast with the exception text rather than thrown.
            BdToastUtil.show("系统错误" + e);
            e.printStackTrace();
        }
    }

    /**
     * 发送MQTT控制设备消息
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // The request always targets the plan's epid. It is not sent directly but posted on the
        // EventBus under code 4612 for a subscriber to publish.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mColouredLightPlan.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));// 发送控制消息
    }
}
