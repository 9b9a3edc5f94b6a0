/*
 * Lets the user build a segmented colour sequence for a coloured-light device, preview it live
 * over MQTT, and save it as a named scene through the HTTP API. The colour grid and the
 * multi-thumb seek bar share two parallel lists: mList_color holds the segment colours and
 * mList_seekVal the inner boundaries between them. Adding or editing a colour works on temporary
 * copies until the picker confirms, and mCurMode tells sendControl which pair of lists to encode.
 * Each committed change goes through sendControl. It posts a request only when the encoded value
 * differs from the last one sent, and saving a scene stores that last value.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.ColorLightSaveResultBean;
import com.norteren.org.testbean.ColouredLights;
import com.norteren.org.testbean.DeviceViewBean;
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
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.ColouredPickerDialog;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.MulitySlideSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ColouredLightsTab2Fragment extends BaseFragment {
    private static final String TAG = ColouredLightsTab2Fragment.class.getSimpleName();
    private ImageView mIv_delete;
    private DeviceViewBean mDeviceViewBean;
    private DialogCommonView mCommonDialog;

    /**
     * Object id sent with every live segment update; the save request passes the same value as a
     * literal.
     */
    private static final String OID_FENDUAN = "5";
    /**
     * Upper end of the seek range, which runs from mSmallValue (0) to this. It stays 30 unless
     * initData finds a matching device and takes its addr2.
     */
    private int mBigValue = 30;
    private final int mSmallValue = 0;
    /**
     * Inner boundaries only. After an add or delete recompute, it holds one value fewer than
     * mList_color; a finished drag replaces it with the bar's own list.
     */
    private final List<Integer> mList_seekVal = new ArrayList<>();
    /**
     * Staging copy of the boundaries, read by sendControl while mCurMode is not -1;
     * mList_colorTemp below is the matching colour copy.
     */
    private List<Integer> mList_seekValTemp = new ArrayList<>();
    private ColorSelectAdapter mAdapter_color;
    private final List<Integer> mList_color = new ArrayList<>();
    private List<Integer> mList_colorTemp = new ArrayList<>();
    private boolean mIsModeDelete = false;
    private MulitySlideSeekBar mMulitySlideSeekBar;
    private ColouredPickerDialog mColouredPickerDialog;
    private int mEditColorPosition;
    private int mCurMode = -1;//1添加 2修改 -1滑动
    /**
     * Starts empty, so the first non-null encoding is always sent; it is also the value the save
     * request stores.
     */
    private String mLastVal = "";//上一次结果

    @Override
    protected void initParams(Bundle argument) {
        super.initParams(argument);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleView() {

            }

            @Override
            public void handleData() {
                // The cast assumes this tab sits inside ColouredLightsDetailFragment; any other
                // parent throws ClassCastException.
                ColouredLightsDetailFragment parentFragment = (ColouredLightsDetailFragment) getParentFragment();
                mDeviceViewBean = parentFragment.getDeviceViewBean();
                List<ColouredLights> list = StoreAppMember.getInstance().getHomeBean(mActivity).getColouredLigtsList();
                if (list == null || list.isEmpty()) return;
                // The first entry whose epid matches wins. With a null or empty list, or no match,
                // the range stays at its default.
                for (ColouredLights temp : list) {
                    if (temp.getEpid().equals(mDeviceViewBean.getEpid())) {
                        mBigValue = temp.getAddr2();
                        mMulitySlideSeekBar.setRange(0, mBigValue);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public void initView(View parent) {
        mIv_delete = findView(R.id.iv_delete);
        mIv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateIsModeDetlete(!mIsModeDelete);
            }
        });
        MyGridView myGridView = findView(R.id.myGridView);
        myGridView.setNumColumns(6);
        // The adapter is given mList_color itself, so the list changes below only show after
        // notifyDataSetChanged.
        myGridView.setAdapter(mAdapter_color = new ColorSelectAdapter(mActivity, mList_color));
        mAdapter_color.setAdapterOnListener(new ColorSelectAdapter.AdapterOnClickListener() {
            @Override
            public void onClickDetete(int pos) {
                if (mList_color.size() > 0) {
                    mList_color.remove(pos);

                    //从新计算间隔
                    List<Integer> list = new ArrayList<>();
                    // Deleting resets all boundaries to even spacing and discards earlier drags.
                    // For example, with mBigValue 30 and 3 colours left, the step is 10 and the
                    // boundaries become 10 and 20. With 0 colours left, the loop adds nothing.
                    float size = (mBigValue - mSmallValue) * 1.0f / mList_color.size();
                    for (int m = 0; m < mList_color.size() - 1; m++) {
                        list.add((int) (mSmallValue + (m + 1) * size));
                    }

                    mList_seekVal.clear();
                    mList_seekVal.addAll(list);

                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                }
                // Runs even when the grid was already empty; the mLastVal check then keeps an
                // unchanged value from being re-sent.
                sendControl();
            }

            @Override
            public void onClickAdd() {
                updateIsModeDetlete(false);
                mCurMode = 1;
                // The old size is the index of the placeholder colour appended next, which
                // onSelected overwrites with the picked colour.
                mEditColorPosition = mList_color.size();
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                mList_colorTemp.add(0xFFdc143c);

                List<Integer> list = new ArrayList<>();
                // Even spacing for the grown list. For example, with 2 colours plus the
                // placeholder and mBigValue 30, the step is 10 and the staged boundaries are 10
                // and 20.
                float size = (mBigValue - mSmallValue) * 1.0f / mList_colorTemp.size();
                for (int m = 0; m < mList_colorTemp.size() - 1; m++) {
                    list.add((int) (mSmallValue + (m + 1) * size));
                }

                mList_seekValTemp.clear();
                mList_seekValTemp.addAll(list);

                // Nothing is sent until the picker reports a choice or a cancel.
                mColouredPickerDialog.show(null);
            }

            @Override
            public void onItemClick(int pos) {
                updateIsModeDetlete(false);
                mCurMode = 2;
                mEditColorPosition = pos;
                mList_colorTemp = CommonUtils.deepCopy(mList_color);
                // Both lists are copied so that onSelected's restore keeps the current boundaries
                // and only replaces one colour.
                mList_seekValTemp = CommonUtils.deepCopy(mList_seekVal);
                mColouredPickerDialog.show(mList_color.get(pos));
            }
        });
        mMulitySlideSeekBar = findView(R.id.mulitySlideSeekBar);
        mMulitySlideSeekBar.setEnable(true);
        mMulitySlideSeekBar.setRange(mSmallValue, mBigValue);
        mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
        mMulitySlideSeekBar.setOnRangeListener(new MulitySlideSeekBar.OnRangeListener() {
            // Left empty, so dragging sends nothing; only onFinish, once per release, updates the
            // lists and sends.
            @Override
            public void onRange(List<Integer> list) {
            }

            @Override
            public void onFinish(List<Integer> list) {
                AppLog.e(TAG, "mMulitySlideSeekBar--->onFinish()  list_seekVal=" + list);
                // A finished drag ends any staged add or edit, and the temp boundaries are
                // dropped.
                mCurMode = -1;
                mList_seekValTemp.clear();
                mList_seekVal.clear();
                mList_seekVal.addAll(list);
                sendControl();
            }
        });

        findView(R.id.btn_sure).setOnClickListener(this);
        initColouredPickerDialog();
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // A scene needs at least one colour. Saving stores mLastVal, the last encoding
                // sent, not a fresh encoding of these lists.
                if (mList_color.size() == 0) {
                    BdToastUtil.show("至少添加一种颜色");
                    return;
                }
                showEditDialog();
                break;
        }
    }

    /**
     * Creates the picker once; later calls keep the existing dialog and listener.
     */
    private void initColouredPickerDialog() {
        if (mColouredPickerDialog == null) {
            mColouredPickerDialog = new ColouredPickerDialog(mActivity);
            mColouredPickerDialog.setDialogOnClickListener(new ColouredPickerDialog.DialogOnClickListener() {
                @Override
                public void onSelected(int color) {
                    mCurMode = -1;
                    mList_color.clear();
                    // Commits the staged copies, then writes the picked colour at
                    // mEditColorPosition. This replaces the placeholder after an add, or the
                    // tapped colour after an edit.
                    mList_color.addAll(CommonUtils.deepCopy(mList_colorTemp));
                    mList_seekVal.clear();
                    mList_seekVal.addAll(CommonUtils.deepCopy(mList_seekValTemp));
                    mList_color.set(mEditColorPosition, color);
                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                    sendControl();
                }

                @Override
                public void onChange(int color) {

                }

                @Override
                public void onCancel(int color) {
                    // Drops the staged copies by switching back to the committed lists.
                    // sendControl then sends only if their encoding differs from mLastVal.
                    mCurMode = -1;
                    sendControl();
                }
            });
        }
    }

    /**
     * Shared by the delete icon and by add and item taps; the latter two always leave delete mode
     * first.
     */
    private void updateIsModeDetlete(boolean isDetlete) {
        mIsModeDelete = isDetlete;
        mIv_delete.setImageResource(isDetlete ? R.mipmap.ic_delete4 : R.mipmap.ic_delete3);
        mAdapter_color.setIsModeDetlete(mIsModeDelete);
    }

    private void showEditDialog() {
        if (mCommonDialog == null) {
            // Built once and reused. The listener dismisses before validating, so an empty name
            // closes the dialog and only shows a toast.
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                @Override
                public void onNameEdit(String sceneName) {
                    mCommonDialog.dismiss();
                    hideSoftInput();
                    if (TextUtils.isEmpty(sceneName)) {
                        BdToastUtil.show("请输入情景名称");
                        return;
                    }
                    saveColouredLightPlan(sceneName);
                }
            });
        }
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true, true, "情景名称", "取消", "确定", "保存到情景", "请输入名称\n名称控制在4个字以内");
    }

    /**
     * 保存彩灯控制方案
     *
     * @param planName
     */
    private void saveColouredLightPlan(final String planName) {
        // Each of the three callbacks below dismisses this progress dialog.
        BdProgressDialog.show(mActivity);
        JsonArray arr_name = new JsonArray();
        JsonObject object = new JsonObject();
        // The payload is a one-element array pairing this device's epid and oid "5" with the last
        // value sent.
        object.addProperty("epid", mDeviceViewBean.getEpid());
        object.addProperty("oid", "5");
        object.addProperty("val", mLastVal);
        arr_name.add(object);
        AoogeeApi.getInstance().saveColouredLightPlan(mDeviceViewBean.getFloorId(), mDeviceViewBean.getZoneId(), null, planName, mDeviceViewBean.getEpid(), "5", arr_name.toString(), mActivity, new RequestCallBack() {


            @Override
            public void onSuccess(String url, Object object) throws Exception {
                BdProgressDialog.dismiss();
                ColorLightSaveResultBean result = (ColorLightSaveResultBean) object;
                // A status of "0" means success. The returned pid is then sent with oid "3", the
                // parent is asked to broadcast an update, and all four lists are cleared so the
                // editor starts empty.
                if (result.getStatus().equals("0")) {
                    BdToastUtil.show("保存成功");
                    sendMqttControlDevMsg("3", result.getPid());
                    ColouredLightsDetailFragment fragment = (ColouredLightsDetailFragment) getParentFragment();
                    if (fragment != null) {
                        fragment.sendEventBusUpdate();
                    }
                    //恢复
                    mList_seekVal.clear();
                    mList_seekValTemp.clear();
                    mList_color.clear();
                    mList_colorTemp.clear();
                    mAdapter_color.notifyDataSetChanged();
                    mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object object) {
                BdProgressDialog.dismiss();
                // The "(-2)" suffix tells a failed response apart from the plain network-error
                // toast.
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-2)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });

    }

    /**
     * Chooses the committed or the staged lists by mCurMode, then wraps the boundaries with 0 and
     * mBigValue. For example, 3 colours with boundaries [10, 20] and mBigValue 30 give edges [0,
     * 10, 20, 30], so n colours pair with n + 1 edges. A null encoding skips the send, and any
     * exception is shown as a toast instead of propagating.
     */
    private void sendControl() {
        try {
            AppLog.e(TAG, "mList_seekVal:" + mList_seekVal);
            List<Integer> list_color = new ArrayList<>();
            List<Integer> list_seekVal = new ArrayList<>();
            list_seekVal.add(0);
            if (mCurMode == -1) {
                list_color.addAll(mList_color);
                list_seekVal.addAll(mList_seekVal);
            } else {
                list_color.addAll(mList_colorTemp);
                list_seekVal.addAll(mList_seekValTemp);
            }
            list_seekVal.add(mBigValue);
            String val = ColouredLightsDetailFragment.getControlSecondVal(mBigValue, list_color, list_seekVal);
            if (val != null && !mLastVal.equals(val)) {
                mLastVal = val;
                sendMqttControlDevMsg(OID_FENDUAN, val);
            }
        } catch (Exception e) {
            BdToastUtil.show("系统错误" + e);
            e.printStackTrace();
        }
    }

    public void sendMqttControlDevMsg(String oid, final String val) {
        // Builds the request for this device's epid and posts it on the default EventBus under
        // event code 4612, rather than publishing it directly.
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mMqttRequestControl));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_coloured_light_tab2;
    }
}
