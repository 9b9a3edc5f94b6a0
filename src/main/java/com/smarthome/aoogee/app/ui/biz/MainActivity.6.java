package com.smarthome.aoogee.app.ui.biz;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.mqtt.ble.UpdateProgressResBean;
import com.norteren.org.mqtt.response.DeviceOnOfflineListResBean;
import com.norteren.org.mqtt.response.DeviceOnlineOfflineResBean;
import com.norteren.org.mqtt.response.GetAllOnOffStatusResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.InfraredValue;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.MigrateResultBean;
import com.smarthome.aoogee.app.model.bean.RecoverResultBean;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.ThreadPoolUtil;
import com.telink.ble.mesh.foundation.MeshService;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles MQTT traffic from gateways and the platform. It forwards each recognised message to the
 * UI as an EventBus MessageEvent, whose integer code tells subscribers the message kind.
 */
public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {
    //标记导入类型 方案1：1导入方案一   2：恢复，3：备份并安全关闭
    private static int importType;
    private LoginInfo loginInfo;
    private final List<MqttCmd> refreshList = new ArrayList<>();
    /**
     * These are recent "gwMac_id" keys used to drop repeated "eps" notifications. The list holds
     * at most about 21 entries: the oldest is removed before a new key is added once the size
     * passes 20.
     */
    private final List<String> ids = new ArrayList<>();
    private int refreshCount = 0;
    /**
     * This is set when a full online/offline or on/off snapshot arrives over MQTT.
     */
    private long currentTime_mqtt_connected;

    /**
     * Fetches infrared code values and caches them per epid in the application. A status of "0"
     * means success; any other status shows the server message instead.
     */
    private void postInfraredList() {
        AoogeeApi.getInstance().postInfraedList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object obj) throws Exception {
                InfraredValue list = (InfraredValue) obj;
                if ("0".equals(list.getStatus())) {
                    for (InfraredValue.InfraInfo info : list.getInfraInfoList()) {
                        MyApplication.getInstance().setInfraredCode(info.getEpid(), info.getCodeValue());
                    }
                } else {
                    httpFailedShowMsg(list.getMsg());
                }
            }

            @Override
            public void onFailure(String flag, Object obj) {
                httpFailedShowDefaultMsg();
            }

            @Override
            public void onNetworkError() {
                // 网络连接失败
            }
        });
    }

    private void updateXml() {
        AoogeeApi.getInstance().updateXmlApp(mActivity);
    }


    /**
     * Messages with a recognised type are dispatched and return at once. Only messages with no
     * type, or an unlisted type, go on to the gateway-ping and alarm handling below.
     */
    public void handleReceiveMqttData(MqttResponse mqttResponse) {
        if (mqttResponse.getType() != null) {
            switch (mqttResponse.getType()) {
                case "set":
                    if (mqttResponse.getTable() != null) {
                        if (mqttResponse.getTable().equals("conf")) {
                            EventBus.getDefault().post(new MessageEvent(25, null));
                        }
                    }
                    return;
                case "d-onLine":
                case "d-offLine":
                    //单设备上下线
                    handleMqttDataTypeD_OnOffline(mqttResponse);
                    return;
                case "notify":
                    handleMqttDataTypeNotify(mqttResponse);
                    return;
                case "result":
                    handleMqttDataTypeResult(mqttResponse);
                    return;
                case "get":
                    return;
            }
        }
        // A non-empty terminal_uid starts the local gateway ping.
        if (!StringUtils.isEmpty(mqttResponse.getTerminal_uid())) {
            startPingLocalGateway();
        }


        // This is kept in a field so the dialog's click listener can read it later.
        linkageAlarmBean = mqttResponse.getAlarm();
        if (linkageAlarmBean != null) {
            boolean showTip = false;
            String msg = "";
            if (!StringUtils.isEmpty(linkageAlarmBean.getMsg())) {
                showTip = true;
                msg = linkageAlarmBean.getMsg();
            }

            //探测到报警，打开监视画面
            IPCBean ipcBean = linkageAlarmBean.getIpc();
            String action = "";
            if (ipcBean != null) {
                action = ipcBean.getAction();
            }

            // Action "2" opens the monitor immediately, with a non-cancelable tip. Action "1"
            // waits for the user to confirm in the dialog. Any other action, including none, only
            // shows the message, and only if it is non-empty.
            if (!StringUtils.isEmpty(action) && action.equals("2")) {
                showTipDialog(false, msg, null);
                MyApplication.getInstance().setAlarmBean(linkageAlarmBean);
                playMonitor();
            } else if (!StringUtils.isEmpty(action) && action.equals("1")) {  //开启 展示并播放，需要提示
                showTipDialog(true, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTipDialog.dismiss();
                        MyApplication.getInstance().setAlarmBean(linkageAlarmBean);
                        playMonitor();
                    }
                });
            } else {  //关闭 视频不展示，有消息提示
                if (showTip) {
                    showTipDialog(false, msg, null);
                }
            }
        }
    }

    /**
     * Only the first element of eps is inspected. Whatever the device, the response is always
     * cached and event 9 is posted after the model-specific handling.
     */
    private void handleMqttDataTypeResult(MqttResponse mqttResponse) {
        if (mqttResponse.getEps().size() > 0) {
            if (mqttResponse.getEps().get(0) instanceof MqttCmd) {
                MqttCmd mqttCmd = (MqttCmd) mqttResponse.getEps().get(0);
                String epid = mqttCmd.getEpid();
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                if (deviceViewBean != null) {
                    // For this lock model, oid "152" reports a lock/unlock action and "159" is an
                    // intercom call that opens the door ring screen. Other oids fall through to
                    // the common handling.
                    if ("0x01148801".equals(deviceViewBean.getModel())) {
                        String oid = mqttCmd.getOid();
                        switch (oid) {
                            case "152": {
                                // 门锁开关
                                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
                                // 公共组件 门锁开关
                                EventBus.getDefault().post(new MessageEvent(88, mqttResponse));
                                break;
                            }
                            case "159": {
                                // 门锁对讲
                                Bundle dBundle = new Bundle();
                                dBundle.putSerializable("key_device_bean", deviceViewBean);
                                startActivity(DoorRingActivity.class, dBundle);
                                break;
                            }
                        }
                    } else {
                        // The etype is a hex string, so "04" parses to 4. Infrared devices whose
                        // rw is "1" refresh their stored code.
                        int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                        if (etypeInt == 4 && "1".equals(deviceViewBean.getDeviceCmdBean().getRw())) {
                            // 红外设备
                            updateInfraredCode(epid);
                        }
                    }
                }
                MyApplication.getInstance().setCurrentDeviceStatusList(mqttResponse);
                EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
            }
        }
    }

    /**
     * This dispatches on the table, then usually on param.op. The param is round-tripped through
     * JSON text to bind it to the matching bean type.
     */
    private void handleMqttDataTypeNotify(MqttResponse mqttResponse) {
        switch (mqttResponse.getTable()) {
            case "search": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "start": {
                        EventBus.getDefault().post(new MessageEvent(4369, mqttResponse));
                        break;
                    }
                    case "info": {
                        EventBus.getDefault().post(new MessageEvent(4368, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "device": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "bind": {
                        //监听网关绑定设备返回值
                        EventBus.getDefault().post(new MessageEvent(4374, mqttResponse));
                        break;
                    }
                    case "add": {
                        //监听网络添加返回值
                        EventBus.getDefault().post(new MessageEvent(4371, mqttResponse));
                        break;
                    }
                    case "info": {
                        // The ctrlType decides which subscriber gets node info: "can" for gateway
                        // node info, "ble" for Bluetooth scan results.
                        if (mqttParamBase.getCtrlType().equals("can")) {
                            //监听网关获取节点信息返回值
                            EventBus.getDefault().post(new MessageEvent(8465, mqttResponse));
                        } else if (mqttParamBase.getCtrlType().equals("ble")) {
                            //监听蓝牙扫描到设备信息返回值
                            EventBus.getDefault().post(new MessageEvent(4370, mqttResponse));
                        }
                        break;
                    }
                    case "del": {
                        // A missing from field means the deletion started on the local side. In
                        // that case the Bluetooth mesh copy is cleaned up as well. A from of
                        // "platform" means the platform removed the device.
                        if (StringUtils.isEmpty(mqttResponse.getFrom())) {
                            EventBus.getDefault().post(new MessageEvent(4372, mqttResponse));
                            MqttBleDelBean mqttBleDelBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleDelBean.class);
                            try {
                                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mqttBleDelBean.getEpid());
                                // For devices whose CC is "86", dchan holds the mesh address. The
                                // node is removed from the mesh service, from the mesh info stored
                                // for its gateway, and from the in-memory mesh.
                                if ("86".equals(deviceViewBean.getCC())) {
                                    String gwMac = deviceViewBean.getGwMac();
                                    int meshAddress = Integer.parseInt(deviceViewBean.getDchan());
                                    MeshService.getInstance().removeDevice(meshAddress);
                                    MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, deviceViewBean.getGwMac());
                                    for(NodeInfo nodeInfo: meshInfo.nodes){
                                        if(nodeInfo.meshAddress == meshAddress){
                                            // Breaking right after removal is what keeps the
                                            // for-each loop from going on iterating a list it just
                                            // modified.
                                            meshInfo.nodes.remove(nodeInfo);
                                            break;
                                        }
                                    }
                                    MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gwMac, meshInfo);
                                    MyApplication.getInstance().setupMesh(meshInfo);
                                    MyApplication.getInstance().getMeshInfo().saveOrUpdate(MainActivity.this);
                                }
                            }catch (NullPointerException | NumberFormatException e){
                                e.printStackTrace();
                            }
                        } else if("platform".equals(mqttResponse.getFrom())){
                            EventBus.getDefault().post(new MessageEvent(4373, mqttResponse));
                            MqttBleDelBean mqttBleDelBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttBleDelBean.class);
                            deleteDeviceFromPlatform(mqttBleDelBean.getEpid());
                        }
                        break;
                    }
                    case "upgrade": {
                        //监听设备升级
                        EventBus.getDefault().post(new MessageEvent(53, mqttResponse));
                        break;
                    }
                    case "replace": {
                        // 设备更换
                        EventBus.getDefault().post(new MessageEvent(4443, mqttResponse));
                        break;
                    }
                    case "warning": {
                        // 设备预警
                        EventBus.getDefault().post(new MessageEvent(4437, mqttResponse));
                        break;
                    }
                    case "error": {
                        // 设备错误
                        EventBus.getDefault().post(new MessageEvent(4439, mqttResponse));
                        break;
                    }
                    case "OnOffline": {
                        // 在线状态全量上报
                        final DeviceOnOfflineListResBean deviceOnOfflineBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), DeviceOnOfflineListResBean.class);
                        // The per-epid updates run on the pool thread, off the caller's thread. In
                        // the stored state, online is written as "0" and offline as "1".
                        ThreadPoolUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < deviceOnOfflineBean.getOnline().size(); i++) {
                                    String epid = (String) deviceOnOfflineBean.getOnline().get(i);
                                    setOnlineOfflineByEpid(epid, "0");
                                }
                                for (int j = 0; j < deviceOnOfflineBean.getOffline().size(); j++) {
                                    String epid = (String) deviceOnOfflineBean.getOffline().get(j);
                                    setOnlineOfflineByEpid(epid, "1");
                                }
                            }
                        });
                        currentTime_mqtt_connected = System.currentTimeMillis();
                        break;
                    }
                    case "subSwap": {
                        EventBus.getDefault().post(new MessageEvent(4400, mqttResponse));
                        break;
                    }
                    case "threshold": {
                        EventBus.getDefault().post(new MessageEvent(4432, mqttResponse));
                        break;
                    }
                    case "onLine": {
                        // 单设备在线状态
                        DeviceOnlineOfflineResBean onlineOfflineResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), DeviceOnlineOfflineResBean.class);
                        String epid = onlineOfflineResBean.getEpid();
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (deviceViewBean == null) {
                            return;
                        }
                        // Devices whose etype is 0xfd (253) are ignored for single online reports.
                        if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 253) {
                            return;
                        }
                        // In this branch the state is passed through exactly as the device
                        // reported it, with no mapping.
                        setOnlineOfflineByEpid(epid, onlineOfflineResBean.getState());
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                        break;
                    }
                    case "ir": {
                        EventBus.getDefault().post(new MessageEvent(49, mqttResponse));
                        break;
                    }
                    case "cap": {
                        EventBus.getDefault().post(new MessageEvent(32, mqttResponse));
                        break;
                    }
                    case "wink": {
                        OnlyEpidResBean onlyEpidResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), OnlyEpidResBean.class);
                        EventBus.getDefault().post(new MessageEvent(31, onlyEpidResBean.getEpid()));
                        break;
                    }
                    case "OnOff": {
                        // 开关状态全量上报
                        GetAllOnOffStatusResBean onOffStatusResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), GetAllOnOffStatusResBean.class);
                        // Each epid gets oid "1" set to "1" for on and "0" for off. Subscribers
                        // are notified once, after the whole list is applied.
                        for (String epid : onOffStatusResBean.getOn()) {
                            MyApplication.getInstance().setCurrentDeviceState(epid, "1", "1");
                        }
                        for (String epid : onOffStatusResBean.getOff()) {
                            MyApplication.getInstance().setCurrentDeviceState(epid, "1", "0");
                        }
                        EventBus.getDefault().post(new MessageEvent(73729, mqttResponse));
                        currentTime_mqtt_connected = System.currentTimeMillis();
                        break;
                    }
                    case "version": {
                        MyApplication.getInstance().setCurrentDeviceVer(mqttResponse);
                        EventBus.getDefault().post(new MessageEvent(4375, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "group": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "add": {
                        EventBus.getDefault().post(new MessageEvent(4401, mqttResponse));
                        break;
                    }
                    case "del": {
                        EventBus.getDefault().post(new MessageEvent(4402, mqttResponse));
                        break;
                    }
                }
                break;
            }
            case "upgrade": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                if ("progress".equals(mqttParamBase.getOp())) {
                    EventBus.getDefault().post(new MessageEvent(52, mqttResponse));
                }
                break;
            }
            case "scene": {
                MqttParamBase mqttParamBase = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttParamBase.class);
                switch (mqttParamBase.getOp()) {
                    case "set": {
                        EventBus.getDefault().post(new MessageEvent(4385, mqttResponse));
                        break;
                    }
                    case "del": {
                        EventBus.getDefault().post(new MessageEvent(4386, mqttResponse));
                        break;
                    }
                }
                break;
            }

            case "cfg": {
                String op = JSONObject.parseObject(JSON.toJSONString(mqttResponse.getParam()), MigrateResultBean.class).getOp();
                if ("import".equals(op)) {
                    if (importType == 1) {
                        EventBus.getDefault().post(new MessageEvent(37, mqttResponse));
                    } else {
                        importType = 0;
                    }
                }
                break;
            }
            case "recover": {
                RecoverResultBean recoverResultBean = JSONObject.parseObject(JSON.toJSONString(mqttResponse.getParam()), RecoverResultBean.class);
                String op = recoverResultBean.getOp();
                if ("replace".equals(op)) {
                    if (importType == 1) {
                        EventBus.getDefault().post(new MessageEvent(40, mqttResponse));
                    } else {
                        importType = 0;
                    }
                } else if ("fix".equals(op)) {
                    EventBus.getDefault().post(new MessageEvent(4443, mqttResponse));
                }
                break;
            }
            case "progress": {
                // The serialized result is discarded, so only the event below has any effect.
                JSON.toJSONString(mqttResponse.getParam());
                EventBus.getDefault().post(new MessageEvent(4442, mqttResponse));
                break;
            }
            case "updateProgress": {
                UpdateProgressResBean updateProgressResBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), UpdateProgressResBean.class);
                String updateType = updateProgressResBean.getType();
                // A devCfg update reports only at "100", meaning it has completed. bleImg reports
                // every progress value.
                if ("devCfg".equals(updateType)) {
                    if ("100".equals(updateProgressResBean.getProgress())) {
                        EventBus.getDefault().post(new MessageEvent(38, updateProgressResBean.getProgress()));
                    }
                } else if ("bleImg".equals(updateType)) {
                    EventBus.getDefault().post(new MessageEvent(39, updateProgressResBean.getProgress()));
                }
                break;
            }
            case "intercom": {
                JPushHikExtrasBean jPushHikExtrasBean = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), JPushHikExtrasBean.class);
                // The control value is matched with contains, in this order, and the first match
                // wins. A control holding several keywords is therefore treated as the earliest
                // one listed.
                if (jPushHikExtrasBean.getControl().contains("request")) {
                    //开始门铃，跳转到萤石云对讲
                    playDoorRing();
                    goToHik(mActivity, JSON.toJSONString(mqttResponse.getParam()));
                } else if (jPushHikExtrasBean.getControl().contains("cancel")) {
                    stopDoorRing();
                    EventBus.getDefault().post(new MessageEvent(82, null));
                } else if (jPushHikExtrasBean.getControl().contains("answer")) {
                    // An "answer" by this user gets 83. An answer by another receiver is posted as
                    // 86, the same code as a hang-up here.
                    if (loginInfo.getUid().equals(jPushHikExtrasBean.getReceiver())) {
                        EventBus.getDefault().post(new MessageEvent(83, null));
                    } else {
                        EventBus.getDefault().post(new MessageEvent(86, null));
                    }
                } else if (jPushHikExtrasBean.getControl().contains("reject")) {
                    EventBus.getDefault().post(new MessageEvent(84, null));
                } else if (jPushHikExtrasBean.getControl().contains("bellTimeout")) {
                    EventBus.getDefault().post(new MessageEvent(85, null));
                } else if (jPushHikExtrasBean.getControl().contains("hangUp")) {
                    EventBus.getDefault().post(new MessageEvent(86, null));
                } else if (jPushHikExtrasBean.getControl().contains("deviceOnCall")) {
                    EventBus.getDefault().post(new MessageEvent(87, null));
                }
                break;
            }
            case "eps": {
                if (mqttResponse.getEps().size() > 0) {
                    // 按网关mac和消息id去重
                    String idKey = mqttResponse.getGwMac() + "_" + mqttResponse.getId();
                    if (ids.contains(idKey)) {
                        Log.i("MainActivity", "handleMqttDataTypeNotify: id重复" + idKey);
                        return;
                    }
                    if (ids.size() > 20) {
                        ids.remove(0);
                    }
                    ids.add(idKey);
                    if (mqttResponse.getEps().get(0) instanceof MqttCmd) {
                        MqttCmd mqttCmd = (MqttCmd) mqttResponse.getEps().get(0);
                        String epid = mqttCmd.getEpid();
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (deviceViewBean == null) {
                            return;
                        }
                        String val = MyApplication.getInstance().getCurrentDeviceState(epid, mqttCmd.getOid());
                        // A value equal to the cached state for that epid and oid is dropped. This
                        // is why the cache update comes after this check.
                        if (val.equals(mqttCmd.getVal())) {
                            Log.i("MainActivity", String.format("return的设备epid: %s, oid: %s, val: %s", mqttCmd.getEpid(), mqttCmd.getOid(), mqttCmd.getVal()));
                            return;
                        }
                        MyApplication.getInstance().setCurrentDeviceStatusList(mqttResponse);
                        if ("0x01148801".equals(deviceViewBean.getModel())) {
                            String oid = mqttCmd.getOid();
                            if (oid.equals("159")) {
                                // 门锁对讲
                                Bundle dBundle = new Bundle();
                                dBundle.putSerializable("key_device_bean", deviceViewBean);
                                startActivity(DoorRingActivity.class, dBundle);
                            }
                        } else {
                            int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (etypeInt == 4 && "1".equals(deviceViewBean.getDeviceCmdBean().getRw())) {
                                // 红外设备
                                updateInfraredCode(epid);
                            }
                        }
                        refreshCount++;
                        refreshList.addAll(mqttResponse.getEps());
                        // Any pending delayed event 9 is cancelled, so a burst of reports less
                        // than 200 ms apart ends in a single UI refresh carrying the latest
                        // response.
                        eventBusHandler.removeMessages(9);
                        if (refreshCount > 9) {
                            // The collected eps are appended to this response so one event carries
                            // the whole batch.
                            mqttResponse.getEps().addAll(refreshList);
                            EventBus.getDefault().post(new MessageEvent(9, mqttResponse));
                            refreshCount = 0;
                            refreshList.clear();
                        } else {
                            Message message = new Message();
                            message.what = 9;
                            message.obj = mqttResponse;
                            eventBusHandler.sendMessageDelayed(message, 200);
                            refreshCount = 0;
                        }
                    }
                }
                break;
            }

        }
    }

    LinkageAlarmBean linkageAlarmBean;
    /**
     * Only message 9 is handled; it re-posts the delayed device refresh. This Handler has no
     * explicit Looper, so it uses the looper of the thread that constructs it.
     */
    Handler eventBusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 9: {
                    EventBus.getDefault().post(new MessageEvent(9, (MqttResponse) msg.obj));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * This is the tip dialog dismissed by the alarm confirm listener before the monitor is opened.
     */
    Dialog mTipDialog;


}
