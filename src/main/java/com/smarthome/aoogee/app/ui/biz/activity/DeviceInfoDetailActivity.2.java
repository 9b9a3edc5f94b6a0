package com.smarthome.aoogee.app.ui.biz.activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.mqtt.ble.MqttFs10ThresholdBean;
import com.norteren.org.mqtt.ble.MqttQueryDeviceVersionBean;
import com.norteren.org.mqtt.ble.PanelTempAirConCapReqBean;
import com.norteren.org.mqtt.response.CanOtaProgressResBean;
import com.norteren.org.mqtt.response.CanOtaResultResBean;
import com.norteren.org.mqtt.response.PanelBindDeviceResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;

/**
 * Screen for one device: it shows its details and reacts to the MessageEvent types it handles in
 * onMoonEvent, matched by their numeric type code.
 */
public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    ImageView ivCheckUpdate;

    ImageView ivAirConGatewayRefresh;

    List<PanelDoBean> mDoList;
    List<TempCtrlBean> mTempCtrlList;
    PanelDoAdapter mDoAdapter;
    TempCtrlAdapter mTempCtrlAdapter;
    PanelDiAdapter mDiAdapter;

    private String isOffLine;
    private String sensorHigh;
    private String sensorLow;


    DeviceViewBean mDeviceViewBean;


    PanelBtnBean currentBean0;
    PanelBtnBean currentBean1;
    boolean otaSameVer;
    CapacityFk20Bean fk20Bean;
    CapacityCE10Bean ce10Bean;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            case 8465:
                showLoading();
                this.finish();
                break;
            case 9:

                // Only the two sensor models listed here repaint on type 9; any other model
                // ignores the event.
                if("0x01108602".equals(mDeviceViewBean.getModel())){
                    updateFS14UI();
                }
                else if("0x01108601".equals(mDeviceViewBean.getModel())){
                    updateSensorUI();
                }
                break;
            case 23:
                if (mDoAdapter != null) {
                    mDoAdapter.notifyDataSetChanged();
                }
                break;
            case 33://设备隐藏状态变化

                // For type 33 the content is the epid whose hidden flag changed. getDeviceByEpid
                // is dereferenced at once, so an epid with no known device throws here.
                String epid = (String) messageEvent.getContent();
                String hidden = IndexUtil.getDeviceByEpid(epid).getHidden();
                for (int i = 0; i < mDoList.size(); i++) {
                    PanelDoBean bean = mDoList.get(i);
                    if(bean.getId().equals(epid)){
                        // In the DO list a row is selected exactly when the device's hidden value
                        // is "0".
                        bean.setSelected("0".equals(hidden));
                        if (mDoAdapter != null) {
                            mDoAdapter.notifyItemChanged(i);
                        }
                        // The loop stops at the first matching id, so a duplicate id later in the
                        // list is left unchanged.
                        break;
                    }
                }
                for (int i = 0; i < mTempCtrlList.size(); i++) {
                    TempCtrlBean bean = mTempCtrlList.get(i);
                    Log.i("DeviceInfoDetailActivit", "onMoonEvent: "+bean.getName()+"; hidden: " + hidden);
                    // Unlike the DO loop, this loop breaks only when the adapter exists. With no
                    // adapter it keeps scanning and updates every entry with the same epid.
                    if(bean.getDeviceViewBean().getEpid().equals(epid)){
                        bean.getDeviceViewBean().setHidden(hidden);
                        if (mTempCtrlAdapter != null) {
                            mTempCtrlAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            case 10:
                updateAirConGatewayUI();

                if (mDoAdapter != null) {
                    mDoAdapter.notifyDataSetChanged();
                }
                if (mDiAdapter != null) {
                    mDiAdapter.notifyDataSetChanged();
                }
                break;
            case 4376://设备在离线
                // Re-reads the online state from the application cache rather than the event, so
                // the title matches whatever was stored last.
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                updateTitle();
                break;
            case 4375://获取设备固件版本结果

                // The MQTT param is turned back into a JSON string and parsed again to get a typed
                // bean.
                MqttQueryDeviceVersionBean bean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), MqttQueryDeviceVersionBean.class);
                // Replies for other devices are dropped, but loadingDismiss still runs below, so
                // any version reply closes the loading dialog.
                if (bean.getEpid().equals(mDeviceViewBean.getEpid())) {
                    MyApplication.getInstance().setCurrentDeviceVer(bean.getEpid(),bean.getVersion());
                    updateVersionUI(bean.getVersion());
                    stopAnimation(ivCheckUpdate);
                    String cc = mDeviceViewBean.getCC();
                    // The version check depends on the CC: "86" is checked as "ble", "87" as "can"
                    // with the epid, and any other CC gets no check.
                    if("86".equals(cc)){
                        checkDevSoftwareVersion("ble",bean.getVersion());
                    }else if("87".equals(cc)){
                        checkDevSoftwareVersion(mDeviceViewBean.getEpid(),"can",bean.getVersion());
                    }
                }
                loadingDismiss();
                break;
            case 4374:
                PanelBindDeviceResBean resBean = JSONObject.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent()).getParam()),
                        PanelBindDeviceResBean.class);
                loadingDismiss();
                // State "0" means the bind succeeded. The reply's keyId chooses which pending
                // button bean, currentBean0 or currentBean1, is saved.
                if ("0".equals(resBean.getState())) {
                    if("1".equals(resBean.getKeyId())){
                        saveSensorBindDevice(mDeviceViewBean.getEpid(),"1",currentBean1);
                    }else if("0".equals(resBean.getKeyId())){
                        saveSensorBindDevice(mDeviceViewBean.getEpid(),"0",currentBean0);
                    }
                } else {
                    // The raw state value is shown in the toast so the failure code stays visible.
                    BdToastUtil.show("绑定失败：" + resBean.getState());
                }
                break;
            case 4432://亮度阈值返回结果
                MqttFs10ThresholdBean beanTh = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), MqttFs10ThresholdBean.class);
                sensorHigh = beanTh.getLightVal();
                sensorLow = beanTh.getDarkVal();
                updateSensorUI();
                break;
            case 39://新的OTA, 升级进度
                String progress = (String) messageEvent.getContent();
                // Progress arrives as a string. Only the exact text "100" closes the dialog; any
                // other value, for example "42", reopens it as "更新中42%".
                if("100".equals(progress)){
                    BdLoadingUtil.cancel();
                    BdToastUtil.show("更新完成");
                }else{
                    BdLoadingUtil
                            .createIOSLoading(mActivity,
                                    "更新中"+progress+"%", 15)
                            .show();
                }
                break;
            case 52://升级进度
                CanOtaProgressResBean pbean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), CanOtaProgressResBean.class);
                //CE10
                if(mDeviceViewBean.getCC().equals("87")){
                    if("can".equals(pbean.getTarget()) || "gw".equals(pbean.getTarget())){
                        if(StringUtils.isEmpty(pbean.getModel()) || pbean.getModel().equals(mDeviceViewBean.getModel())){
                            // Tapping the progress dialog sends a stop-OTA request.
                            showLoading("更新进度"+pbean.getProgress()+"%", 10, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendMqttStopOta();
                                }
                            });
                        }
                    }
                }
                break;
            case 53://升级结果
                // The dialog closes before the code is read, so every result, success or failure,
                // ends the progress display.
                dialogDismiss();
                CanOtaResultResBean rbean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), CanOtaResultResBean.class);
                String otaRes = rbean.getResult();
                String result;
                // The result codes map to messages. "255" and any unlisted code fall into the same
                // unknown-error text.
                switch (otaRes){
                    case "0":
                        result = "升级成功";
                        break;
                    case "1":
                        result = "CRC校验失败";
                        break;
                    case "2":
                        result = "Boot失败";
                        break;
                    case "3":
                        result = "传输失败";
                        break;
                    case "251":
                        result = "OTA任务正在进行";
                        break;
                    case "252":
                        result = "已取消";
                        break;
                    case "253":
                        result = "设备已离线";
                        break;
                    case "254":
                        result = "固件包解析错误";
                        break;
                    case "255":
                    default:
                        result = "其他未知错误";
                        break;
                }
                BdToastUtil.show(result);
                break;
            case 32://设备能力数据上报
                PanelTempAirConCapReqBean capBean = JSONObject.parseObject(JSON.toJSONString(((MqttResponse)
                                messageEvent.getContent()).getParam()), PanelTempAirConCapReqBean.class);
                if(null != capBean && !StringUtils.isEmpty(capBean.getEpid())){
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(capBean.getEpid());
                    if(null != deviceByEpid){
                        // The capability payload is decoded by the model of the reporting device,
                        // looked up by epid, not by the model of the device shown here.
                        if("0x01128620".equals(deviceByEpid.getModel())){
                            fk20Bean = JSONObject.parseObject(JSON.toJSONString(capBean.getCap()), CapacityFk20Bean.class);
                            updateFk20UI();
                        }
                        else if("0x01128714".equals(deviceByEpid.getModel())
                                || "0x01128715".equals(deviceByEpid.getModel())){
                            CapacityCE10Bean capce10Bean = JSONObject.parseObject(JSON.toJSONString(capBean.getCap()), CapacityCE10Bean.class);
                            try {
                                // Only the sensor sleep time is copied into the existing ce10Bean.
                                // A NullPointerException anywhere on either side falls back to
                                // "30", and the fallback line itself throws if ce10Bean or its
                                // sensor is null.
                                ce10Bean.getSensor().setSleeptime(capce10Bean.getSensor().getSleeptime());
                            }catch (NullPointerException e){
                                ce10Bean.getSensor().setSleeptime("30");
                            }
                            updateCE10();
                        }
                    }
                }
                break;
            case 4370:
                stopAnimation(ivAirConGatewayRefresh);
                break;
            case 4408:
                // This re-reads the stored setting for whether OTA may reinstall the same version.
                otaSameVer = CommonToolUtils.getOtaSameVer(this);
                break;

            case 4373://删除设备结果

                BdLoadingUtil.cancel();
                refreshAfterDeleteDevice(messageEvent);
                break;
            case 4372://请求服务器删除设备成功

                BdLoadingUtil.cancel();
                // After the server accepts the delete, this waits up to 10 for the platform
                // result. On timeout the screen is refreshed as if the delete had finished.
                BdLoadingUtil.createIOSLoading(mActivity
                        , "平台正在删除设备"
                        , 10
                        , false
                        , null
                        , new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                BdToastUtil.show("平台删除设备超时");
                                refreshAfterDeleteDevice(messageEvent);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Row model for the DO list. id holds the epid compared against in type 33 events.
     */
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

    /**
     * Row model for the temperature-control list. Hidden-state updates go through its
     * deviceViewBean.
     */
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

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // A non-empty epid extra wins and the bean is looked up from the index. Otherwise the
        // serialized bean extra is used.
        String epid = bundle.getString("DeviceInfoDetailActivitkey_device_bean_epid");
        if (StringUtils.isEmpty(epid)) {
            mDeviceViewBean = (DeviceViewBean) bundle.getSerializable("DeviceInfoDetailActivitkey_device_bean");
        } else {
            mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
        }
        // A null device or a null application state is swallowed here, leaving isOffLine null.
        try {
            isOffLine =  MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        }catch (NullPointerException e){

        }
    }
}
