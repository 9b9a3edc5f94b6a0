/*
 * Edits a saved multi-colour light scene. It decodes the first act value of the scene into a
 * colour list and a brightness seek bar, lets the user add, edit or delete colour blocks through a
 * picker dialog, sends each change to the device over MQTT, and then saves the last sent value to
 * the server under a name. Every change goes through sendControl, which encodes the current
 * colours and the inverted seek bar value with ColouredLightsDetailFragment helpers and sends only
 * when the encoding differs from mLastVal. mLastVal is shared state: it is both the key that stops
 * repeated sends and the exact value saved as the scene. While the picker is open, mCurMode is not
 * -1 and edits work on the copy mList_colorTemp, which is copied into mList_color only when a
 * colour is selected.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.ColouredLightPlan;
import com.norteren.org.testbean.ColouredLightPlanAct;
import com.norteren.org.views.MyGridView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.ColorSelectAdapter;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.ColouredPickerDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 多彩灯光情景编辑：颜色块选择、亮度seekbar控制、保存情景
 */
public class ColouredLightsMulityFragment extends BaseSupportBackFragment {

    //oid 色彩控制码
    private static final String OID_DUOCAI = "4";//多彩 oid

    /**
     * Argument key under which the caller puts the Serializable ColouredLightPlan;
     * ColouredLightsSceneMgrFragment uses it when it starts this screen.
     */
    public static final String KEY_COLORED_LIGHT_PLAN = "key_coloredLightPlan";
    //seekbar最大值
    private static final int SEEKBAR_MAX_PROGRESS = 100;
    private static final String TAG = "ColouredLightsTab3Fragment";
    private final List<Integer> mList_color = new ArrayList<>();
    /**
     * Working copy of mList_color while the picker dialog is open; in add mode it holds one extra
     * placeholder colour at the end.
     */
    private List<Integer> mList_colorTemp = new ArrayList<>();
    /**
     * Filled by handleMulityDataByPlanVal in initData, alongside the colours.
     */
    private final List<Integer> mList_seekVal = new ArrayList<>();
    private SeekBar mSeekBar;
    private ImageView mIv_delete;
    private ColorSelectAdapter mAdapter_color;
    private ColouredPickerDialog mColouredPickerDialog;
    private DialogCommonView mCommonDialog;//命名弹出框
    private boolean mIsModeDelete = false;//色块删除模式

    /**
     * -1 means no picker is open; sendControl reads mList_color only in that case and
     * mList_colorTemp otherwise.
     */
    private int mCurMode = -1;//1 添加模式 2编辑模式
    /**
     * For an add this equals the old list size, which is the index of the appended placeholder in
     * mList_colorTemp.
     */
    private int mEditColorPosition;//正在编辑的色块位置
    private ColouredLightPlan mColouredLightPlan;//情景数据
    /**
     * Last value sent to the device or loaded from the plan; sendControl skips sending when a new
     * encoding equals it, and saveColouredLightPlan stores it as the scene value.
     */
    private String mLastVal = "";//记录最后的val 数据

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab3;
    }

    @Override
    public void initView(View mainView) {
        findView(R.id.statusBar).setVisibility(View.VISIBLE);
        findView(R.id.myActionBar).setVisibility(View.VISIBLE);

        mSeekBar = findView(R.id.seekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic changes too, including setProgress in initData, so every
                // bar change, by user or code, reaches sendControl.
                sendControl();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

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
                // After the last colour is deleted, sendControl returns without sending because
                // the list is empty.
                if (mList_color.size() > 0) {
                    mList_color.remove(position);
                    mAdapter_color.notifyDataSetChanged();
                }
                sendControl();
            }

            @Override
            public void onClickAdd() {
                updateIsModeDetlete(false);
                mCurMode =1;
                // The new colour goes after the existing ones: with three colours the position is
                // 3, and the temp copy gets a fourth, fixed placeholder entry that onSelected
                // later overwrites.
                mEditColorPosition = mList_color.size();
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mList_colorTemp.add(0xffdc143c);
                // Null opens the picker without a preset colour, unlike edit mode, which passes
                // the current one.
                mColouredPickerDialog.show(null);
            }

            @Override
            public void onItemClick(int position) {
                updateIsModeDetlete(false);
                mCurMode=2;//编辑模式
                mEditColorPosition = position;
                // The temp copy has the same size, so sendControl keeps sending the unchanged
                // colours until a pick is confirmed.
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mColouredPickerDialog.show(mList_color.get(position));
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
                // Read in handleData, before handleView decodes it.
                mColouredLightPlan = (ColouredLightPlan) getArguments().getSerializable(KEY_COLORED_LIGHT_PLAN);
            }

            @Override
            public void handleView() {
                try {
                    //设置多彩情景控制数据
                    List<ColouredLightPlanAct> colouredLightPlanActs = JSON.parseArray(mColouredLightPlan.getActs(), ColouredLightPlanAct.class);
                    // Only the first act is used; an empty or unparsable acts string throws and is
                    // caught below, leaving the colour list empty.
                    ColouredLightPlanAct colouredLightPlanAct = colouredLightPlanActs.get(0);
                    // mLastVal is set before setProgress, so the sendControl triggered by the
                    // progress callback sends only if re-encoding gives a different value.
                    mLastVal = colouredLightPlanAct.getVal();
                    int value = ColouredLightsDetailFragment.handleMulityDataByPlanVal(mLastVal, mList_color, mList_seekVal);
                    mAdapter_color.notifyDataSetChanged();
                    // The decoded value is stored inverted: a decoded 70 puts the bar at progress
                    // 30.
                    mSeekBar.setProgress(SEEKBAR_MAX_PROGRESS - value);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Saving needs at least one colour.
                if (mList_color.size() == 0) {
                    BdToastUtil.show("至少添加一种颜色");
                    return;
                }
                showEditDialog();
                break;
        }
    }

    //初始化调色盘对话框
    private void initColouredPickerDialog() {
        if (mColouredPickerDialog == null) {
            mColouredPickerDialog = new ColouredPickerDialog(mActivity);
            mColouredPickerDialog.setDialogOnClickListener(new ColouredPickerDialog.DialogOnClickListener() {
                @Override
                public void onSelected(int color) {
                    // Clearing the mode first makes the sendControl below encode mList_color
                    // rather than the temp copy.
                    mCurMode=-1;
                    mList_color.clear();
                    // The temp copy replaces the real list, and the picked colour lands at
                    // mEditColorPosition, which for an add is the placeholder slot at the end.
                    mList_color.addAll(CommonUtils.deepCopy(mList_colorTemp));
                    mList_color.set(mEditColorPosition,color);
                    mAdapter_color.notifyDataSetChanged();
                    sendControl();
                }

                @Override
                public void onCancel(int color) {
                    // Cancelling drops mList_colorTemp, so this call sends the unchanged
                    // mList_color if its encoding differs from the last value sent.
                    mCurMode=-1;
                    sendControl();
                }

                @Override
                public void onChange(int color) {

                }
            });
        }
    }

    //更新布局中的删除按钮
    private void updateIsModeDetlete(boolean mode) {
        //切换模式
        mIsModeDelete = mode;
        mIv_delete.setImageResource(mIsModeDelete ? R.mipmap.ic_delete4 : R.mipmap.ic_delete3);
        mAdapter_color.setIsModeDetlete(mIsModeDelete);
    }

    //显示编辑弹窗 输入自定义情景名称
    private void showEditDialog() {
        // The dialog is built once and reused; its callback closes it and hides the keyboard
        // before it checks that the name is not empty.
        if (mCommonDialog == null) {
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String sceneName) {
                    mCommonDialog.dismiss();
                    ColouredLightsMulityFragment.this.hideSoftInput();
                    if (TextUtils.isEmpty(sceneName)) {
                        BdToastUtil.show("请输入情景名称");
                    } else {
                        //保存情景名称
                        saveColouredLightPlan(sceneName);
                    }
                }
            });
        }
        // The current plan name is prefilled each time the dialog is shown.
        mCommonDialog.setCurrentContent(mColouredLightPlan.getName());
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true, "情景名称",
                "取消", "确定", "保存到情景", "请输入名称\n名称控制在4个字以内");
    }

    //保存情景
    private void saveColouredLightPlan(final String sceneName) {
        String pid = mColouredLightPlan.getPid();
        BdProgressDialog.show(mActivity);
        // The acts payload is a one-element JSON array of epid, oid 4 and mLastVal, so what is
        // saved is the last value sent to the device, not a fresh encoding.
        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("epid", mColouredLightPlan.getEpid());//所属设备
        jsonObject.addProperty("oid", OID_DUOCAI);//操作码
        jsonObject.addProperty("val", mLastVal);//情景码
        jsonArray.add(jsonObject);
        AoogeeApi.getInstance().saveColouredLightPlan(mColouredLightPlan.getFloorId(),
                mColouredLightPlan.getAreaId(), pid, sceneName, mColouredLightPlan.getEpid(),
                OID_DUOCAI, jsonArray.toString(), mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object object) throws Exception {
                        BdProgressDialog.dismiss();
                        ColorLightSaveResultBean bean = (ColorLightSaveResultBean) object;
                        // Status "0" means success: the device is sent oid 3 with the plan pid as
                        // val, event 12 tells the scene list to reload, and the fragment closes.
                        if (bean.getStatus().equals("0")) {
                            BdToastUtil.show("保存成功");
                            sendMqttControlDevMsg("3", mColouredLightPlan.getPid());
                            //通知情景列表刷新
                            EventBus.getDefault().post(new MessageEvent(12, null));
                            pop();
                        } else {
                            BdToastUtil.show(bean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String code, Object object) {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
    }


    //计算控制数据并发送
    private void sendControl() {
        List<Integer> list_needSend = new ArrayList<>();
        if (mCurMode == -1) {
            list_needSend.addAll(mList_color);
        }else {
            list_needSend.addAll(mList_colorTemp);
        }
        if (list_needSend.size() == 0) {
            return;
        }

        // Inverts the bar: progress 100 gives 0 and progress 0 gives 100.
        int seekValue = SEEKBAR_MAX_PROGRESS - mSeekBar.getProgress();
        String val = ColouredLightsDetailFragment.getControlMulityVal(list_needSend, seekValue);
        // A null encoding or an unchanged value sends nothing, so repeated seek callbacks with the
        // same result do not resend.
        if (val != null && !mLastVal.equals(val)) {
            mLastVal = val;
            sendMqttControlDevMsg(OID_DUOCAI, val);
        }
    }

    /**
     * 控制一个连接点/组(oid为连接点请求码,val为控制码)
     *
     * @param val
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // The request is not sent here; it is wrapped in MessageEvent type 4612 and posted on
        // EventBus for a subscriber to handle.
        MqttRequestControl mqttRequest = MqttTools.getInstance(mActivity).getMqttRequestControl(mColouredLightPlan.getEpid(),
                val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequest));
    }


}
