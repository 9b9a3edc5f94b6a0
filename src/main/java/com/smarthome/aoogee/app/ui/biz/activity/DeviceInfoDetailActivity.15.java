package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.model.bean.WiringModeBean;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.util.BleCacheUtil;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    TextView tvSave, tvConfigDevice0, tvConfigScene0, tvConfigDevice1, tvConfigScene1;

    DeviceViewBean mDeviceViewBean;
    CapacityBean capacityBean;

    LoginInfo loginInfo;

    Handler mHandler;
    Runnable rStopAnimation, rQueryVersion, runnable;

    /**
     * 传感器绑定设备实体
     */
    PanelBtnBean currentBean0;
    PanelBtnBean currentBean1;

    private String sensorLow, sensorHigh;

    /**
     * 是否有未保存的修改
     */
    private boolean isModify, isModifySensor;

    private void updateSecKey() {
        // The sequence number is cached per home, keyed by the home id, and defaults to 0 when
        // nothing has been stored yet. It is sent as a decimal string, while the IV index below is
        // sent as uppercase hex.
        int seqNumber = BleCacheUtil.getInt(String.format("key_seq_number_%s", loginInfo.getHomeId()), 0, mActivity);
        MeshInfo mMeshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        // Mesh info is looked up by home first and by gateway MAC second. If neither lookup finds
        // it, nothing is uploaded.
        if (null == mMeshInfo) {
            mMeshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
            if (null == mMeshInfo) {
                return;
            }
        }
        UpdateSecKeysReqBean updateSecKeysReqBean = new UpdateSecKeysReqBean();
        // The IV index is formatted as uppercase hex with no padding. For example, 26 becomes
        // "1A".
        String ivIndex = String.format("%X", mMeshInfo.ivIndex);
        updateSecKeysReqBean.getSecKeys().setIvIndex(ivIndex);
        // These two checks return before any key is converted, so a request is built only when
        // both comparisons fail. Both lookups read element 0, so each key list must hold at least
        // one entry.
        if (mMeshInfo.appKeyList.get(0).key == MeshInfo.getByteAppKey(16)) {
            return;
        }
        if (mMeshInfo.meshNetKeyList.get(0).key == MeshInfo.getByteNetWorkKey(16)) {
            return;
        }
        String netKey = MeshUtils.bytesToHex(mMeshInfo.meshNetKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setNetKey(netKey);
        String appKey = MeshUtils.bytesToHex(mMeshInfo.appKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setAppKey(appKey);
        updateSecKeysReqBean.getSecKeys().setExtInfo(mMeshInfo.getExtInfo());
        updateSecKeysReqBean.getSecKeys().setSeqNum(String.valueOf(seqNumber));
        updateSecKeysReqBean.setSecKeys(updateSecKeysReqBean.getSecKeys());
        // The request is keyed by the login serial number, not by the MAC of the device shown on
        // this page.
        updateSecKeysReqBean.setDevMac(loginInfo.getSn());
        AoogeeApi.getInstance().updateSecKeys(mActivity, updateSecKeysReqBean, null);
    }

    @Override
    protected void bleOn() {
        super.bleOn();
        updateDevVersion();
    }

    public void checkModify() {
        checkModify(isModify);
    }

    /**
     * Sets the unsaved flag and dims the save button to 0.6 alpha when nothing is pending. The
     * flag also decides whether back-press asks for confirmation.
     */
    public void checkModify(boolean b) {
        isModify = b;
        if (isModify) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(0.6f);
        }
    }

    /**
     * Shares the save button with checkModify, so whichever of the two runs last sets its alpha.
     * Only isModify gates the back-press prompt.
     */
    public void checkModifySensor(boolean b) {
        isModifySensor = b;
        if (b) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(0.6f);
        }

        // Etype is stored as a hex string and parsed with radix 16, so "10" matches 0x10 here. A
        // non-hex or null etype throws before the model check runs.
        if (isModifySensor && Integer.parseInt(mDeviceViewBean.getEtype(), 16) == 0x10) {
            if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                // Both sensor channels are re-sent, channel 1 before channel 0, and only for this
                // one model string. Other models of the same etype get no re-bind from this
                // method.
                bindSensorDevice(currentBean1);
                bindSensorDevice(currentBean0);
            }
        }
    }

    /**
     * Dims the whole activity window to half opacity while the popup is shown. It restores full
     * opacity on dismiss. This replaces any dismiss listener already set on the popup.
     */
    private void popOutShadow(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        ActionBean actionBean;
        DeviceViewBean deviceViewBean;
        DeviceIBean deviceIBean;
        switch (requestCode) {
            // Requests 1001/1003/1005 configure sensor channel "1" through currentBean1. Requests
            // 1002/1004/1006 mirror them for channel "0" through currentBean0.
            case 1001:
                //选择传感器动作
                actionBean = (ActionBean) data.getSerializableExtra("action_bean");

                // A channel bean is created on first use. The comparison below then calls
                // getActionBean() on it, so a new bean needs an action bean already set.
                if (currentBean1 == null) {
                    currentBean1 = new PanelBtnBean("传感器", "1");
                }
                // Choosing the action that is already set does nothing. Choosing a different one
                // clears both the device and the linkage bound to this channel, because they
                // belonged to the old action.
                if (actionBean.getActionId() != currentBean1.getActionBean().getActionId()) {
                    currentBean1.setActionBean(actionBean);
                    currentBean1.setDeviceIBean(null);
                    currentBean1.setDeviceViewBean(null);
                    tvConfigDevice1.setText("");
                    tvConfigScene1.setText("");
                    updateSensorUI();
                    // Action id 0xFF (255) is also pushed over MQTT right away, with this channel
                    // number and "255" as its value.
                    if (actionBean.getActionId() == 0xFF) {
                        sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", "1", "255");
                    }
                }

                break;
            case 1002:
                //选择传感器动作
                actionBean = (ActionBean) data.getSerializableExtra("action_bean");

                if (currentBean0 == null) {
                    currentBean0 = new PanelBtnBean("传感器", "0");
                }
                if (actionBean.getActionId() != currentBean0.getActionBean().getActionId()) {
                    currentBean0.setActionBean(actionBean);
                    currentBean0.setDeviceIBean(null);
                    currentBean0.setDeviceViewBean(null);
                    tvConfigDevice0.setText("");
                    tvConfigScene0.setText("");
                    updateSensorUI();
                    if (actionBean.getActionId() == 0xFF) {
                        sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", "0", "255");
                    }
                }

                break;
            case 1003:
                //选中传感器绑定设备
                deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
                // Picking the device that is already bound, matched by epid, returns before any
                // binding or loading dialog. Requests 1003 and 1004 assume the channel bean was
                // created by an earlier 1001 or 1002 result.
                if (currentBean1.getDeviceViewBean() != null &&
                        deviceViewBean.getEpid().equals(currentBean1.getDeviceViewBean().getEpid())) {
                    return;
                }
                currentBean1.setDeviceViewBean(deviceViewBean);
                // Records whether the bound device hangs off the same gateway as this sensor. The
                // gateway MAC of this sensor must be non-null.
                currentBean1.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean.getGwMac()));
                bindSensorDevice(currentBean1);
                updateSensorDeviceUI();
                // The loading dialog is shown after the bind is sent. The number 10 is passed
                // through to showLoading unchanged.
                showLoading("绑定中", 10);
                break;
            case 1004:
                //选中传感器绑定设备
                deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
                if (currentBean0.getDeviceViewBean() != null &&
                        deviceViewBean.getEpid().equals(currentBean0.getDeviceViewBean().getEpid())) {
                    return;
                }
                currentBean0.setDeviceViewBean(deviceViewBean);
                currentBean0.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean.getGwMac()));
                bindSensorDevice(currentBean0);
                updateSensorDeviceUI();
                showLoading("绑定中", 10);
                break;
            case 1005:
                //选中传感器绑定联动
                deviceIBean = (DeviceIBean) data.getSerializableExtra("key_device_bean");
                // Linkages count as the same when their val strings match. A repeat pick returns
                // without re-binding.
                if (currentBean1.getDeviceIBean() != null &&
                        deviceIBean.getVal().equals(currentBean1.getDeviceIBean().getVal())) {
                    return;
                }
                currentBean1.setDeviceIBean(deviceIBean);

                // The gateway comparison uses the device found from the linkage's epid. That epid
                // must resolve in IndexUtil, or the next line throws.
                DeviceViewBean deviceViewBean1 = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                currentBean1.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean1.getGwMac()));
                bindSensorDevice(currentBean1);

                updateSensorSceneUI();
                showLoading("绑定中", 10);
                break;
            case 1006:
                //选中传感器绑定联动
                deviceIBean = (DeviceIBean) data.getSerializableExtra("key_device_bean");
                if (currentBean0.getDeviceIBean() != null &&
                        deviceIBean.getVal().equals(currentBean0.getDeviceIBean().getVal())) {
                    return;
                }
                currentBean0.setDeviceIBean(deviceIBean);

                DeviceViewBean deviceViewBean0 = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                currentBean0.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean0.getGwMac()));
                bindSensorDevice(currentBean0);

                updateSensorSceneUI();
                showLoading("绑定中", 10);
                break;
            // Request 1011 reads "key_cap_bean", while 1012 and 1013 read "key_result_bean". In
            // every case a null extra leaves the current capacity unchanged.
            case 1011:
                //更新设备能力
                CapacityBean capacityBean = (CapacityBean) data.getSerializableExtra("key_cap_bean");
                if (capacityBean == null) {
                    return;
                }

                this.capacityBean = capacityBean;

                break;
            case 1012:
                //更新设备能力
                CapacityBean cd = (CapacityBean) data.getSerializableExtra("key_result_bean");
                if (cd != null) {
                    this.capacityBean = cd;
                }

                break;
            case 1013:
                CapacityBean cm = (CapacityBean) data.getSerializableExtra("key_result_bean");
                if (cm != null) {
                    this.capacityBean = cm;
                }

                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // With unsaved changes the user must confirm. Leaving that way finishes without setting a
        // result.
        if (isModify) {
            BdDialogUtil.textDialogBlack(mActivity, "提醒", "尚未保存，是否退出当前页面", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BdDialogUtil.cancel();
                    finish();
                }
            });
        } else {
            // On a clean exit, the epid is returned under the key written exactly as below, and
            // callers must read that same string. A null device bean only skips the result;
            // finish() still runs from finally.
            try {
                Intent intent = new Intent();
                intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                setResult(RESULT_OK, intent);
            } catch (NullPointerException e) {
                //防止出现为取到epid的错误
            } finally {
                finish();
            }
        }
    }

    /**
     * Reads the MQTT param by serialising it to JSON and parsing it back as MqttBleDelBean. The
     * content must be an MqttResponse, or the cast throws.
     */
    private void refreshAfterDeleteDevice(MessageEvent messageEvent) {
        MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
        String json = JSON.toJSONString(mqttResponse.getParam());
        MqttBleDelBean mqttBleDelBean = JSON.parseObject(json, MqttBleDelBean.class);
        deleteDeviceFromPlatform(mqttBleDelBean.getEpid());
    }

    @Override
    protected void onDestroy() {
        // Pending version-query, animation and generic runnables are removed before
        // super.onDestroy. Without this they could run against a destroyed activity. mHandler must
        // have been created by then.
        mHandler.removeCallbacks(rQueryVersion);
        mHandler.removeCallbacks(rStopAnimation);
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_info_detail;
    }

    private void updateCanLightConfig() {
    }

    class DoIconAdapter extends BaseQuickAdapter<DoIconBean, BaseViewHolder> {

        public DoIconAdapter(int layoutResId, List<DoIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, DoIconBean item) {
            helper.setImageResource(R.id.iv, item.getImgPath());
            helper.setText(R.id.tv, item.getDeviceName());
        }
    }

    class WiringModeAdapter extends BaseQuickAdapter<WiringModeBean, BaseViewHolder> {

        public WiringModeAdapter(int layoutResId, List<WiringModeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, WiringModeBean item) {
            helper.setText(R.id.tv, item.getName());
            if (item.isSelected()) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    class SensorConditionAdapter extends BaseQuickAdapter<SensorConditionBean, BaseViewHolder> {

        public SensorConditionAdapter(int layoutResId, List<SensorConditionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, SensorConditionBean item) {
            // The name doubles as a format pattern. Id "3" fills in the low threshold, "1" the
            // high threshold, and "2" both in order low then high. Other ids show the name as is.
            helper.setText(R.id.tv, item.name);

            switch (item.id) {
                case "3":
                    helper.setText(R.id.tv, String.format(item.name, sensorLow));
                    break;
                case "1":
                    helper.setText(R.id.tv, String.format(item.name, sensorHigh));
                    break;
                case "2":
                    helper.setText(R.id.tv, String.format(item.name, sensorLow, sensorHigh));
                    break;
            }
        }
    }

    class SensorTypeAdapter extends BaseQuickAdapter<SensorConditionBean, BaseViewHolder> {

        public SensorTypeAdapter(int layoutResId, List<SensorConditionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, SensorConditionBean item) {
            helper.setText(R.id.tv, item.name);
        }
    }

    class RGBCWTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RGBCWTypeAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        /**
         * Items "24" and "30" map to the colour-temperature and colour-temperature+RGB modes. Any
         * other value shows the default mode.
         */
        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            String name = "默认模式";
            switch (item){
                case "24":
                    name = "色温模式";
                    break;
                case "30":
                    name = "色温+RGB模式";
                    break;
            }
            helper.setText(R.id.tv, name);
        }
    }

    class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public SceneAreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AreaBean item) {
            // The floor prefix is shown only when more than one floor exists, so single-floor
            // homes see just the area name.
            helper.setText(R.id.tv, IndexUtil.getFloorList().size() > 1 ?
                    item.floorName + " - " + item.areaName : item.areaName);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    /**
     * Every field starts as an empty string, not null, so the label in SceneAreaAdapter never
     * shows "null".
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";

        private boolean isChecked = false;

        public AreaBean() {
        }
    }

    class SensorConditionBean {
        String name;
        String val, id;

        public SensorConditionBean(String id, String name, String val) {
            this.id = id;
            this.name = name;
            this.val = val;
        }
    }

    class TempCtrlAdapter extends BaseQuickAdapter<TempCtrlBean, BaseViewHolder> {

        public TempCtrlAdapter(int layoutResId, List<TempCtrlBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TempCtrlBean item) {
            // A hidden value of "1" shows the unchecked box. Any other value, including null,
            // shows it checked. The item must carry a device bean.
            if ("1".equals(item.getDeviceViewBean().getHidden())) {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_unsel);
            } else {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_selected);
            }

            helper.setText(R.id.tv, item.getName());
            // Ids 7 and 4 hide the right arrow. The other listed ids show it. Unlisted ids leave
            // the recycled view's previous visibility in place.
            switch (item.getId()) {
                case "1":
                case "3":
                case "2":
                case "5":
                case "6":
                case "8":
                    helper.setVisible(R.id.iv_right, true);
                    break;
                case "7":
                case "4":
                    helper.setGone(R.id.iv_right, true);
                    break;
            }
        }
    }

    class TempCtrlBean {
        String name;
        String id;
        DeviceViewBean deviceViewBean;

        public TempCtrlBean(String name, String id, DeviceViewBean deviceViewBean) {
            this.name = name;
            this.id = id;
            this.deviceViewBean = deviceViewBean;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public DeviceViewBean getDeviceViewBean() {
            return deviceViewBean;
        }

        public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
            this.deviceViewBean = deviceViewBean;
        }
    }

    class PanelDoAdapter extends BaseQuickAdapter<PanelDoBean, BaseViewHolder> {

        public PanelDoAdapter(int layoutResId, List<PanelDoBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PanelDoBean item) {
            // If the epid does not resolve, the device's complete name throws
            // NullPointerException. The row then falls back to the name stored in the bean.
            DeviceViewBean device = IndexUtil.getDeviceByEpid(item.getId());
            try {
                helper.setText(R.id.tv_title, CommonToolUtils.getDeviceCompleteName(device));
            } catch (NullPointerException e) {
                e.printStackTrace();
                helper.setText(R.id.tv_title, item.getName());
            }
            if (item.isSelected()) {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_on_orange);
            } else {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_off);
            }
        }
    }

    class PanelDoBean {
        String name;
        String id;
        boolean isSelected;

        public PanelDoBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    class PanelDiAdapter extends BaseQuickAdapter<PanelDiBean, BaseViewHolder> {

        public PanelDiAdapter(int layoutResId, List<PanelDiBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PanelDiBean item) {
            // Uses the same fallback as the output list: the stored name is shown when the epid
            // lookup gives nothing usable.
            DeviceViewBean device = IndexUtil.getDeviceByEpid(item.getId());
            try {
                helper.setText(R.id.tv_title, CommonToolUtils.getDeviceCompleteName(device));
            } catch (NullPointerException e) {
                e.printStackTrace();
                helper.setText(R.id.tv_title, item.getName());
            }
            if (item.isSelected()) {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_on_orange);
            } else {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_off);
            }
        }
    }

    /**
     * Beyond name, id and selection, bindDev, delay and alwaysOpen are left unset by the
     * constructor and stay null until assigned.
     */
    class PanelDiBean {
        String name;
        String id;
        boolean isSelected;
        String bindDev;
        String delay;
        String alwaysOpen;


        public PanelDiBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
