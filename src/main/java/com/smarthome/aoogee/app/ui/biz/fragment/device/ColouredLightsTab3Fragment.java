/*
 * Lets the user build an ordered list of colours, preview them live on the light over MQTT and
 * save the result as a named scene over HTTP. Tapping the add cell or a colour opens a colour
 * picker. While the picker is open, edits go to a working copy, mList_colorTemp, which is copied
 * back into mList_color only when a colour is selected. sendControl turns whichever list is
 * current, plus the seek bar position, into a command value and posts it only when it differs from
 * the last value sent. Saving reuses that last sent value and then clears the lists, so the next
 * scene starts empty.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyGridView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.device.adapter.ColorSelectAdapter;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.ColouredPickerDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建修改情景
 */

public class ColouredLightsTab3Fragment extends BaseFragment {
    private static final String TAG = "ColouredLightsTab3Fragment";
    private SeekBar mSeekBar;
    private DeviceViewBean mDeviceViewBean;
    private final static String OID_DUOCAI = "4";//多彩指令
    private final static int SEEKBAR_MAX_PROGRESS = 100;//seekbar最大值
    /**
     * Final because the colour adapter holds this same list object; it is changed in place with
     * clear, addAll, set and remove, each followed by notifyDataSetChanged, so the grid sees every
     * edit.
     */
    private final List<Integer> mList_color = new ArrayList<Integer>();
    /**
     * Working copy used while the picker is open. It is replaced by a fresh deep copy each time
     * the picker opens, so cancelling leaves mList_color untouched.
     */
    private List<Integer> mList_colorTemp = new ArrayList<Integer>();
    private ColorSelectAdapter mAdapter_color;
    private ColouredPickerDialog mColouredPickerDialog;
    private ImageView mIv_delete;
    private boolean mIsModeDelete = false;//是否删除模式
    private DialogCommonView mCommonDialog;//情景名称对话框
    /**
     * sendControl reads mList_colorTemp while this is 1 or 2 and reads mList_color when it is -1.
     */
    private int mCurMode = -1;//当前模式，1:增加；2:修改；-1:平常使用状态
    /**
     * Index that the picker's onSelected overwrites. For an add it equals the old list size, one
     * past the last existing colour.
     */
    private int mEditColorPosition;//编辑状态颜色下标
    /**
     * Last command value posted by sendControl. It is used to skip repeated sends and is also the
     * value saved with a scene.
     */
    private String mLastVal="";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView(View view) {
        mSeekBar = findView(R.id.seekBar);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including setProgress from code, because fromUser
                // is not checked; the duplicate check in sendControl keeps an unchanged value from
                // being posted again.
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
                if (mList_color.size() > 0) {
                    mList_color.remove(position);
                    mAdapter_color.notifyDataSetChanged();
                }

                // After the last colour is removed the list is empty, and sendControl returns
                // without posting anything.
                sendControl();
            }

            @Override
            public void onClickAdd() {
                updateIsModeDetlete(false);
                mCurMode = 1;

                // Adding to [A, B] sets the edit index to 2 and makes the working copy [A, B,
                // placeholder]. The placeholder exists only in the copy: it is replaced when a
                // colour is selected and dropped on cancel.
                mEditColorPosition = mList_color.size();
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mList_colorTemp.add(0xFFDC143C);
                mColouredPickerDialog.show(null);

            }

            @Override
            public void onItemClick(int position) {
                updateIsModeDetlete(false);
                mCurMode = 2;
                // Editing keeps the working copy the same length as mList_color, so onSelected
                // overwrites the tapped index rather than appending.
                mEditColorPosition = position;
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mColouredPickerDialog.show(mList_color.get(position));

            }
        });
        findView(R.id.btn_sure).setOnClickListener(this);

        initColouredPickerDialog();

    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // The cast requires the parent to be a ColouredLightsDetailFragment. The bean it
                // returns must be set before any command or save, since both read its epid.
                ColouredLightsDetailFragment parentFragment = (ColouredLightsDetailFragment) getParentFragment();
                mDeviceViewBean = parentFragment.getDeviceViewBean();
            }

            @Override
            public void handleView() {

            }
        });

    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                // Saving needs at least one colour; with none, a toast is shown and the name
                // dialog is not opened.
                if (mList_color.size() == 0) {
                    BdToastUtil.show("至少添加一种颜色");
                } else {
                    showEditDialog();
                }
                break;

        }
    }

    private void initColouredPickerDialog() {
        // The picker and its listener are created once and reused for every add and edit.
        if (mColouredPickerDialog == null) {
            mColouredPickerDialog = new ColouredPickerDialog(mActivity);
            mColouredPickerDialog.setDialogOnClickListener(new ColouredPickerDialog.DialogOnClickListener() {
                @Override
                public void onSelected(int color) {
                    // Mode returns to -1 before sendControl, so the preview is built from the
                    // updated mList_color.
                    mCurMode = -1;
                    mList_color.clear();
                    // Refilled in place rather than reassigned, so the adapter keeps the same list
                    // object.
                    mList_color.addAll(CommonUtils.deepCopy(mList_colorTemp));
                    // With [A, B] and index 1 edited to C, the copy [A, B] becomes [A, C]; for an
                    // add, [A, B, placeholder] becomes [A, B, C].
                    mList_color.set(mEditColorPosition, color);
                    mAdapter_color.notifyDataSetChanged();

                    sendControl();
                }

                @Override
                public void onCancel(int color) {
                    // Cancel only resets the mode. mList_color stays as it was before the picker
                    // opened, and the resend is filtered by the duplicate check.
                    mCurMode = -1;

                    sendControl();
                }

                @Override
                public void onChange(int color) {

                }
            });
        }
    }

    /**
     * Keeps the delete icon and the adapter's delete mode in step. Add and item clicks call this
     * with false, so opening the picker leaves delete mode.
     */
    private void updateIsModeDetlete(boolean isModeDelete) {
        mIsModeDelete = isModeDelete;
        mIv_delete.setImageResource(isModeDelete ? R.mipmap.ic_delete4 : R.mipmap.ic_delete3);
        mAdapter_color.setIsModeDetlete(mIsModeDelete);
    }

    private void showEditDialog() {
        // The name dialog is created once and reused.
        if (mCommonDialog == null) {
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String text) {
                    // The dialog is dismissed before the name is checked, so an empty name closes
                    // it and the user must press the confirm button again.
                    mCommonDialog.dismiss();
                    hideSoftInput();
                    if (TextUtils.isEmpty(text)) {
                        BdToastUtil.show("请输入情景名称");
                        return;
                    }

                    saveColouredLightPlan(text);

                }
            });
        }
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true, "情景名称", "取消", "确定",
                "保存到情景", "请输入名称\n名称控制在4个字以内");
    }

    /**
     * 保存彩光模式
     */
    private void saveColouredLightPlan(String text) {
        // The vals array holds a single entry with the epid, the colour oid and mLastVal. That is
        // the value most recently posted by sendControl, not a value recomputed from the current
        // list and seek bar.
        BdProgressDialog.show(mActivity);
        //构建vals
        JsonArray valArray = new JsonArray();
        //val1
        JsonObject val1Obj = new JsonObject();
        val1Obj.addProperty("epid", mDeviceViewBean.getEpid());
        val1Obj.addProperty("oid", OID_DUOCAI);
        val1Obj.addProperty("val", mLastVal);
        valArray.add(val1Obj);

        AoogeeApi.getInstance().saveColouredLightPlan(mDeviceViewBean.getFloorId(), mDeviceViewBean.getZoneId(), null, text, mDeviceViewBean.getEpid(),
                OID_DUOCAI, valArray.toString(), mActivity,new RequestCallBack() {

                    @Override
                    public void onSuccess(String code, Object object) throws Exception {
                        BdProgressDialog.dismiss();
                        ColorLightSaveResultBean resultBean = (ColorLightSaveResultBean) object;
                        String status = resultBean.getStatus();
                        // Status "0" counts as success. The gateway is then sent oid "3" with the
                        // returned pid, the parent is asked to refresh, and the editor is reset.
                        // Any other status shows the server's message.
                        if (status.equals("0")) {
                            BdToastUtil.show("保存成功");
                            //通知网关，保存成功
                            sendMqttControlDevMsg("3", resultBean.getPid());

                            ColouredLightsDetailFragment parentFragment = (ColouredLightsDetailFragment) getParentFragment();
                            if (parentFragment != null) {
                                parentFragment.sendEventBusUpdate();
                            }

                            mList_color.clear();
                            mList_colorTemp.clear();
                            mAdapter_color.notifyDataSetChanged();
                            // Setting the progress to 100 fires onProgressChanged, but with both
                            // lists just cleared, sendControl returns before posting.
                            mSeekBar.setProgress(100);

                        } else {
                            BdToastUtil.show(resultBean.getMsg());
                        }

                    }

                    @Override
                    public void onFailure(String code, Object object) {
                        BdProgressDialog.dismiss();
                        // The "(-2)" suffix is the only thing that tells this failure toast apart
                        // from the network-error toast below.
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
                    }

                    @Override
                    public void onNetworkError() {
                        BdProgressDialog.dismiss();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                }
        );
    }

    /**
     * 滚动控制
     */
    private void sendControl() {
        // The working copy is used while the mode is 1 or 2; otherwise the committed list is used.
        // An empty result stops here, with nothing sent.
        List<Integer> list = new ArrayList<>();
        if (mCurMode == -1) {
            list.addAll(mList_color);
        } else {
            list.addAll(mList_colorTemp);
        }

        if (list.size() == 0) return;
        // The second argument inverts the seek bar: progress 100 gives 0, and progress 30 gives
        // 70.
        String mulityVal = ColouredLightsDetailFragment.getControlMulityVal(list, SEEKBAR_MAX_PROGRESS - mSeekBar.getProgress());
        // A null result, or one equal to mLastVal, is not posted. Dragging across positions that
        // give the same value therefore sends one message.
        if (mulityVal!=null&&!mLastVal.equals(mulityVal)){
            mLastVal=mulityVal;
            sendMqttControlDevMsg(OID_DUOCAI, mulityVal);
        }
        // After the first block mLastVal already matches a non-null result, and a null result is
        // never sent, so this does not trigger again.
        if (mulityVal != null && !mLastVal.equals(mulityVal)) {
            mLastVal = mulityVal;
            sendMqttControlDevMsg(OID_DUOCAI, mulityVal);
        }
    }

    /**
     * 推送灯光控制指令
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        //发送给网关
        MqttTools mqttTools = MqttTools.getInstance(mActivity);
        // Builds the request for this device's epid and posts it on the EventBus with event code
        // 4612. It needs mDeviceViewBean, which initData sets.
        MqttRequestControl mqttRequestControl = mqttTools.getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab3;
    }
}
