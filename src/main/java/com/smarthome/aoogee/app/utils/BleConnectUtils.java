/*
 * Turns control commands (an endpoint id, an operation id and a value carried in MqttCmd) into
 * Bluetooth mesh messages and sends them through the Telink MeshService. router picks a per-device
 * handler from the control type, and each handler maps the operation and value to a standard SIG
 * message (on/off, lightness) or to a vendor payload byte array. Every vendor payload goes through
 * sendVendor, then createMessage, then sendBleMessage. The send status is interpreted by
 * checkStatus, which shows a toast and posts an event on failure. A single shared instance holds
 * the mesh info of the logged-in home, which supplies the app key index and the group subscription
 * lists. Scene and group-light commands also update app state and post MessageEvent 9 right after
 * sending.
 */
package com.smarthome.aoogee.app.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.UnitConvert;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.MeshMessage;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionSetMessage;
import com.telink.ble.mesh.core.message.config.NodeResetMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.core.message.lighting.LightnessSetMessage;
import com.telink.ble.mesh.foundation.MeshService;

import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * 蓝牙连接控制
 */
public class BleConnectUtils {

    private static final String TAG = "BleConnectUtils";
    /**
     * Lazily created singleton; nothing in this class clears it, so the mesh info stays that of
     * the home logged in when getInstance first ran.
     */
    private static BleConnectUtils instance;
    // 当前家庭的 mesh 信息
    private final MeshInfo meshInfo;

    private BleConnectUtils() {
        // getLoginInfo must return a non-null value here, otherwise getHomeId throws and no
        // instance is created.
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(MyApplication.getInstance());
        meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(MyApplication.getInstance(), loginInfo.getHomeId());
    }

    /**
     * synchronized so that concurrent first calls cannot build two instances with separate mesh
     * info.
     */
    public static synchronized BleConnectUtils getInstance() {
        if (instance == null) {
            instance = new BleConnectUtils();
        }
        return instance;
    }

    /**
     * 路由下发
     *
     * @param ctype 控制类型
     * @param dchan 设备地址
     */
    public void router(int ctype, int dchan, MqttCmd ep) {

        // dchan is used directly as the mesh destination address. Scene control ignores it and
        // broadcasts instead, and unknown control types are only logged, with nothing sent.
        switch (ctype) {
            case 1:  // 场景
                sceneCtrl(ep);
                break;
            case 2:  // 灯
                lightRouter(dchan, ep);
                break;
            case 3:  // 电机
                curtainRouter(dchan, ep);
                break;
            case 4:  // 中央空调
                airConditionerRouter(dchan, ep);
                break;
            case 18: // 面板
                panelRouter(dchan, ep);
                break;
            case 20: // 门锁
                doorCtrl(dchan, ep);
                break;
            default:
                Log.e(TAG, String.format("epid: %s; oid: %s; val: %s;", ep.getEpid(), ep.getOid(), ep.getVal()));
                break;
        }
    }

    /**
     * 面板
     */
    private void panelRouter(int address, MqttCmd ep) {
        // A non-numeric value throws NumberFormatException here, before anything is sent.
        int val = Integer.parseInt(ep.getVal());
        byte[] payload = new byte[] {};
        sendVendor(address, payload);
    }

    private void sceneCtrl(MqttCmd ep) {
        // The scene id is packed as two little-endian bytes, e.g. val "300" = 0x012C gives b =
        // {0x2C, 0x01} and the payload 03 0b 2C 01 00.
        byte[] b = MeshUtils.integer2Bytes(Integer.parseInt(ep.getVal()), 2, ByteOrder.LITTLE_ENDIAN);
        // 0xFFFF is the Bluetooth mesh all-nodes address, so every node receives the scene call.
        sendVendor(0xFFFF, new byte[]{(byte) 0x03, (byte) 0x0b, b[0], b[1], (byte) 0x00} );

        // State is recorded under oid "0" and event 9 is posted without waiting for a reply,
        // because sendVendor returns nothing about delivery.
        MyApplication.getInstance().setCurrentDeviceState(ep.getEpid(),"0", ep.getVal());
        MqttResponse<MqttCmd> response =new MqttResponse();
        response.getEps().add(ep);
        EventBus.getDefault().post(new MessageEvent(9, response));
    }

    /**
     * 门锁
     */
    public void doorCtrl(int address, MqttCmd ep) {
        switch (ep.getOid()) {
            case "1":
                if(ep.getVal().equals("1")) {
                    sendVendor(0xFFFF, new byte[] {});
                } else if(ep.getVal().equals("0")){
                    sendVendor(0xFFFF, new byte[] {});
                }
                break;
            case "160":
                // The index sent is one higher than the value received, e.g. val "2" sends 3;
                // values above 126 wrap when cast to byte.
                byte keyIndx = (byte) (Integer.parseInt(ep.getVal()) + 1); // 偏移 1
                sendVendor(0xFFFF, new byte[] {0x50,0x10,0x00,keyIndx});
                break;
            default:
                Log.e(TAG, String.format("epid: %s; oid: %s; val: %s;", ep.getEpid(), ep.getOid(), ep.getVal()));
                break;
        }
    }


    /**
     * PAGE 面板绑定
     *
     * @param address 控制端设备地址
     * @param dchan   被控端dchan
     * @param keyId   控制端路数
     * @param val     控制值
     */
    public void panelBind(int address, String dchan, String keyId, int val) {
        // Payload is 01, target dchan little-endian, key index, value; e.g. dchan "513" = 0x0201
        // gives id bytes 01 02.
        byte[] id = MeshUtils.integer2Bytes(Integer.parseInt(dchan), 2, ByteOrder.LITTLE_ENDIAN);
        int keyIndex = Integer.parseInt(keyId);
        sendVendor(address, new byte[]{(byte) 0x01, id[0], id[1], (byte) keyIndex, (byte) val});
    }

    /**
     * PAGE 面板场景绑定
     *
     * @param address 控制端设备地址
     * @param keyId   控制端路数
     * @param sceneId 场景id
     */
    public void panelBindScene(int address, String keyId, String sceneId) {
        int keyIndex = Integer.parseInt(keyId);
        byte[] scene = MeshUtils.integer2Bytes(Integer.parseInt(sceneId), 2, ByteOrder.LITTLE_ENDIAN);
        // FF FF stands where panelBind puts the target dchan, followed by the key index, the same
        // 0x0b byte that sceneCtrl sends, and the scene id little-endian.
        sendVendor(address, new byte[]{(byte) 0x01, (byte) 0xff, (byte) 0xff, (byte) keyIndex, (byte) 0x0b, scene[0], scene[1], (byte) 0x00});
    }

    /**
     * T31 绑定
     *
     * @param address 设备地址
     * @param dchan   被绑定端dchan
     * @param keyId   控制端通道数
     * @param acDchan 控制指令
     * @param speed   附加指令
     */
    public void t31Bind(int address, String dchan, String keyId, int acDchan, int speed) {
        byte[] id = MeshUtils.integer2Bytes(Integer.parseInt(dchan), 2, ByteOrder.LITTLE_ENDIAN);
        int keyIndex = Integer.parseInt(keyId);
        // Same layout as panelBind up to the key index, then 0x10, the two extra values and a
        // trailing 0x00 (8 bytes in all).
        sendVendor(address, new byte[]{(byte) 0x01, id[0], id[1], (byte) keyIndex, (byte) 0x10, (byte) acDchan, (byte) speed, 0x00});
    }

    /**
     * FB22 绑定AC
     *
     * @param address  设备地址
     * @param sensorId 被绑定端地址
     * @param keyId    控制端通道数
     */
    public void fb22BindAC(int address, String sensorId, String keyId) {
        // Each FB22 wrapper fixes the ctlType/acDchan pair listed in fb22Bind's doc; only the AC
        // variant passes a key id.
        fb22Bind(address, sensorId, 0x0d, 0, keyId);
    }

    /**
     * FB22 绑定新风
     *
     * @param address  设备地址
     * @param sensorId 被绑定端地址
     */
    public void fb22BindFreshAir(int address, String sensorId) {
        // An empty keyId makes fb22Bind send the 5-byte form without a key index.
        fb22Bind(address, sensorId, 0x0e, 1, "");
    }

    /**
     * FB22 绑定地暖
     *
     * @param address  设备地址
     * @param sensorId 被绑定端地址
     */
    public void fb22BindHeating(int address, String sensorId) {
        fb22Bind(address, sensorId, 0x0f, 2, "");
    }


    /**
     * FB22 模式绑定
     *
     * @param address  设备地址
     * @param sensorId 被绑定端地址
     * @param ctlType  模式类型 0x0d:ac   0x0e: 新风   0x0f: 地暖
     * @param acDchan  暖通类型 0:ac   1: 新风   2: 地暖
     * @param keyId    控制端通道数，为空时不下发
     */
    private void fb22Bind(int address, String sensorId, int ctlType, int acDchan, String keyId) {
        // sensorId must be numeric; it is packed little-endian like the dchan in the other bind
        // methods.
        byte[] id = MeshUtils.integer2Bytes(Integer.parseInt(sensorId), 2, ByteOrder.LITTLE_ENDIAN);
        byte[] bytes;
        // With no key the payload is 01, id, acDchan, ctlType (5 bytes); with a key, the key index
        // is appended as a sixth byte.
        if(StringUtils.isEmpty(keyId)){
            bytes = new byte[]{(byte) 0x01, id[0], id[1], (byte) acDchan, (byte) ctlType};
        }else{
            int keyIndex = Integer.parseInt(keyId);
            bytes = new byte[]{(byte) 0x01, id[0], id[1], (byte) acDchan, (byte) ctlType, (byte) keyIndex};
        }
        sendVendor(address, bytes);
    }

    /**
     * cap and its ac, vs and fh parts must be non-null, because their getters run before anything
     * is sent.
     */
    public void fb22Cap(int address, CapacityBean cap) {
        sendVendor(address, new byte[]{0x2b, (byte) Integer.parseInt(String.format(
                "", cap.getAc().getType(), cap.getVs().getType(), cap.getFh().getType(), "0", "0", "0", "0",
                "2".equals(cap.getAc().getPipe()) ? "0" : "1"), 2), 0x1f, 0x3b, 0x0b, 0x10, 0x1e});
    }

    private void lightCurtainCtrlOn(int address) {
        sendVendor(address, new byte[]{});
    }

    private void lightCurtainCtrlOff(int address) {
        sendVendor(address, new byte[]{});
    }

    private void curtainCtrlStop(int address) {
        sendVendor(address, new byte[]{});
    }

    private void lightLightness(int address, int val) {
        // Negative brightness is clamped to 0 before conversion to a SIG lightness value, which is
        // then sent as a standard lightness message rather than a vendor one.
        val = val < 0 ? 0 : val;
        sigLightness(address, UnitConvert.lum2lightness(val));
    }

    private void lightTemp(int address, String val) {
        // Maps a colour temperature to steps of 40 above 2500, with integer truncation, e.g. 4500
        // gives 50; 2000 gives -12, which is clamped to 0.
        int t = (Integer.parseInt(val) - 2500) / 40;
        t = t < 0 ? 0 : t;
        sendVendor(address, new byte[]{});
    }

    private void lightColor(int address, String val) {
        // "0" means no colour to apply, so the method returns before JSON parsing.
        if ("0".equals(val)) {
            return;
        }
        ColorUtils.HSL temp = JSON.parseObject(val, ColorUtils.HSL.class);
        // If parsing yields null, an all-zero HSL is sent instead of aborting.
        temp = null == temp ? new ColorUtils.HSL(0f, 0f, 0f) : temp;
        // Hue takes two little-endian bytes, saturation and lightness one byte each, e.g. H=300
        // gives 2C 01.
        byte[] hb = MeshUtils.integer2Bytes(temp.getH(), 2, ByteOrder.LITTLE_ENDIAN);

        sendVendor(address, new byte[]{(byte) 0x03, (byte) 0x10, hb[0], hb[1], (byte) temp.getS(), (byte) temp.getL()});
    }

    private void lightScene(int address, String val) {
        // The scene number must fit one byte; larger values wrap when cast.
        sendVendor(address, new byte[]{(byte) 0x03, (byte) 0x30, (byte) Integer.parseInt(val)});
    }

    /**
     * 灯控
     */
    private void lightRouter(int address, MqttCmd ep) {
        // Operation id 1 is on/off, 2 brightness, 3 colour temperature, 4 colour, 5 light scene; a
        // switch value other than "1" or "0" sends nothing.
        switch (ep.getOid()) {
            case "1":
                if ("1".equals(ep.getVal())) {
                    // 开
                    sigOn(address);
                } else if ("0".equals(ep.getVal())) {
                    // 关
                    sigOff(address);
                }
                break;
            case "2":
                // 亮度值
                lightLightness(address, Integer.parseInt(ep.getVal()));
                break;
            case "3":
                lightTemp(address, ep.getVal());
                break;
            case "4":
                lightColor(address, ep.getVal());
                break;
            case "5":
                lightScene(address, ep.getVal());
                break;
            default:
                Log.e(TAG, String.format("epid: %s; oid: %s; val: %s;", ep.getEpid(), ep.getOid(), ep.getVal()));
                break;
        }
        // This runs after the send, whatever its outcome, so local state is updated even if the
        // message failed.
        DeviceViewBean<MqttCmd> device = IndexUtil.getDeviceByEpid(ep.getEpid());
        if(null != device) {
            // For groups, state and event 9 are set here immediately, since no single device
            // report is handled in this method.
            if (device.isGroup()) {
                MyApplication.getInstance().setCurrentDeviceState(ep.getEpid(), ep.getOid(), ep.getVal());
                MqttResponse<MqttCmd> response = new MqttResponse();
                response.getEps().add(ep);
                EventBus.getDefault().post(new MessageEvent(9, response));
            } else {
                // For ctype 30, only non-switch operations are copied onto the device bean; ctype
                // must be a numeric string.
                if(Integer.parseInt(device.getCtype()) == 30 && !"1".equals(ep.getOid())){
                    // 自制智能接入模块
                    device.setOid(ep.getOid());
                    device.setVal(ep.getVal());
                }
            }
        }

    }

    /**
     * 电机控制
     */
    private void curtainRouter(int address, MqttCmd ep) {
        // Value "2" for operation 1 means stop; any other value for operation 1 is silently
        // ignored.
        switch (ep.getOid()) {
            case "1":
                if ("1".equals(ep.getVal())) {
                    // 开
                    lightCurtainCtrlOn(address);
                } else if ("0".equals(ep.getVal())) {
                    // 关
                    lightCurtainCtrlOff(address);
                } else if ("2".equals(ep.getVal())) {
                    // 停止
                    curtainCtrlStop(address);
                }
                break;
            case "2":
                curtainTrip(address, ep.getVal());
                break;
            case "21":
                curtainClean(address);
                break;
            case "24":
                curtainReverse(address);
                break;

            default:
                Log.e(TAG, String.format("epid: %s; oid: %s; val: %s;", ep.getEpid(), ep.getOid(), ep.getVal()));
                break;
        }
    }

    /**
     * 中央空调控制
     */
    private void airConditionerRouter(int address, MqttCmd ep) {
        // val is parsed before the operation id is checked, so a non-numeric value throws even for
        // unsupported operations.
        int val = Integer.parseInt(ep.getVal());
        int oid = -1;
        switch (ep.getOid()) {
            case "1": // 开关
                oid = 0x24;
                break;
            case "2": // 工作模式
                oid = 0x25;
                break;
            case "3": // 温度值
                oid = 0x26;
                break;
            case "4": // 风速
                oid = 0x27;
                break;
            case "5": // 摇摆
                oid = 0x28;
                break;
            default:
                break;
        }
        // Unknown operation ids fall through to -1 and send nothing.
        if (oid == -1) {
            return;
        }
        // Example: oid "3", val "26" sends 03 26 1A, where 0x26 is the mapped opcode byte and 0x1A
        // is 26 in hex.
        sendVendor(address, new byte[]{(byte) 0x03, (byte) oid, (byte) val});
    }

    private void curtainTrip(int address, String val) {
        int t = Integer.parseInt(val);
        // A negative position is clamped to 0.
        t = t < 0 ? 0 : t;
        sendVendor(address, new byte[]{});
    }

    private void curtainClean(int address) {
        sendVendor(address, new byte[]{});
    }

    private void curtainReverse(int address) {
        sendVendor(address, new byte[]{});
    }

    /**
     * 寻找设备
     */
    public void findDevice(int address, String val) {
        // val must be numeric and fit in a byte.
        sendVendor(address, new byte[]{(byte) 0x02, (byte) Integer.parseInt(val)});
    }

    /**
     * 读取版本号
     *
     * @param address mesh地址
     */
    public void queueVersion(int address) {
        sendVendor(address, new byte[]{});
    }

    /**
     * 读取设备状态
     *
     * @param address mesh地址
     */
    public void queue(int address) {
        sendVendor(address, new byte[]{});
    }

    /**
     * 读取通道状态
     *
     * @param address 设备地址
     * @param key     路数id
     */
    public void queue(int address, byte key) {
        // Queries a single channel: 05 followed by the channel key.
        sendVendor(address, new byte[]{(byte) 0x05, key});
    }

    /**
     * 删除设备
     *
     * @param address 设备地址
     */
    public boolean delete(int address) {
        // Local records are removed and saved only when the reset message was accepted (status 0);
        // this path uses MyApplication's mesh info rather than the field above.
        int status = MeshService.getInstance().sendMeshMessage(new NodeResetMessage(address));
        if (checkStatus(status)) {
            MeshService.getInstance().removeDevice(address);
            MyApplication.getInstance().getMeshInfo().removeDeviceByMeshAddress(address);
            MyApplication.getInstance().getMeshInfo().saveOrUpdate(MyApplication.getInstance());
            return true;
        }
        return false;
    }

    /**
     * 组配置
     *
     * @param address 设备地址
     * @param groupId 组id
     */
    public boolean groupSet(int address, int groupId) {
        // Type 0x00 adds the subscription; groupDel passes 0x01 to remove it.
        return groupConfig(address, groupId, 0x00);
    }

    /**
     * 组删除
     *
     * @param address 设备地址
     * @param groupId 组id
     */
    public boolean groupDel(int address, int groupId) {
        return groupConfig(address, groupId, 0x01);
    }

    /**
     * 组配置
     *
     * @param groupId 组ID
     * @param type    操作类型 0:添加  1：删除
     */
    private boolean groupConfig(int address, int groupId, int type) {
        NodeInfo node = this.meshInfo.getDeviceByMeshAddress(address);
        // The element address comes from the node for model 529; a missing node or a -1 result
        // falls back to the device address.
        int eleAdr = null != node ? node.getTargetEleAdr(529) : address;
        eleAdr = -1 == eleAdr ? address : eleAdr;
        MeshMessage message = ModelSubscriptionSetMessage.getSimple(address, type, eleAdr, groupId, 529, false);

        // If the device has a parent endpoint, the message is redirected to the parent's dchan,
        // which must be numeric.
        DeviceViewBean<MqttCmd> device = IndexUtil.getDeviceByDchan(address);
        if(null != device) {
            DeviceViewBean<MqttCmd> parent = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(device.getEpid()));
            if(null != parent) {
                message.setDestinationParentAddress(Integer.parseInt(parent.getDchan()));
                message.setDestinationAddress(Integer.parseInt(parent.getDchan()));
            }
        }
        Log.i(TAG, "address: " + address + "" + eleAdr + "; groupId: " + groupId);
        // node.subList changes only after a successful send, so local subscriptions track only
        // accepted commands.
        if (checkStatus(MeshService.getInstance().sendMeshMessage(message))) {
            if(null != node) {
                if (0x00 == type) {
                    node.subList.add(groupId);
                } else {
                    // Integer.valueOf makes remove match by value; remove(int) would treat groupId
                    // as a list index.
                    node.subList.remove(Integer.valueOf(groupId));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 读组状态
     */
    public void groupQueue(int address) {
        sendVendor(address, new byte[] {});
    }

    /**
     * 场景设置
     * @param address 地址
     * @param sceneId 场景id
     * @param type 类型
     */
    public void sceneSet(int address, int sceneId, int type, byte[] val) {
        // Header 3e 01 sceneId type, then val appended, e.g. val {01, 64} gives a 6-byte payload;
        // val must be non-null.
        byte[] body = new byte[] {
                (byte) 0x3e, (byte) 0x01,
                (byte) sceneId, (byte) type, };
        byte[] payload = new byte[body.length + val.length];
        System.arraycopy(body, 0, payload, 0, body.length);
        System.arraycopy(val, 0, payload, body.length, val.length);
        sendVendor(address, payload);
    }

    /**
     * 删除场景
     * @param address 地址
     */
    public void sceneDel(int address, int sceneId) {
        // Same delete command as the overload below, but addressed to one node instead of
        // broadcast to 0xffff.
        sendVendor(address, new byte[] {
                (byte) 0x3e, (byte) 0x02,
                (byte) sceneId});
    }

    public void sceneDel(int sceneId) {
        sendVendor(0xffff, new byte[] {
                (byte) 0x3e, (byte) 0x02,
                (byte) sceneId});
    }

    /**
     * 五键能力配置
     */
    public void fk20Cap(int address, String key, String sigDbl, String time) {
        // Payload 3d 01 03 then key, single/double setting and time, each parsed and cut to one
        // byte.
        sendVendor(address,
                new byte[] {
                        (byte) 0x3d, (byte) 0x01, (byte) 0x03,
                        (byte) Integer.parseInt(key), (byte) Integer.parseInt(sigDbl), (byte) Integer.parseInt(time)});
    }

    /**
     * 十键能力配置
     */
    public void fp10Cap(int address, String key) {
        // The key number received is one-based; it is shifted to zero-based here.
        int keyInt = Integer.parseInt(key) - 1;
        sendVendor(address, new byte[] {});
    }

    /**
     * 开灯
     */
    public void sigOn(int address) {
        Log.i(TAG, "" + address);
        // Uses the app key index of the home's mesh info loaded at construction.
        sendBleMessage(OnOffSetMessage.getSimple(address, this.meshInfo.getDefaultAppKeyIndex(), 0x01, true, 0x01));
    }
    /**
     * 关灯
     */
    public void sigOff(int address) {
        Log.i(TAG, "" + address);
        sendBleMessage(OnOffSetMessage.getSimple(address, this.meshInfo.getDefaultAppKeyIndex(), 0x00, true, 0x01));
    }

    /**
     * 亮度
     */
    public void sigLightness(int address, int lightness) {
        Log.i(TAG, "sigLightness: " + address + "; lightness: " + lightness);
        // lightness is passed through unchanged; lightLightness is the caller that clamps and
        // converts the raw value.
        sendBleMessage(LightnessSetMessage.getSimple(address, this.meshInfo.getDefaultAppKeyIndex(), lightness, true, 0x01));
    }

    /**
     * 检查状态
     *
     * @param status 发送结果
     * @return 发送成功时为 true
     */
    private boolean checkStatus(int status) {
        // Only status 0 counts as success; -1 also posts event 16384 besides the toast, and every
        // other status only shows a toast.
        switch (status) {
            case -1:
                BdToastUtil.show("蓝牙未连接上");
                EventBus.getDefault().post(new MessageEvent(16384, null));
                return false;
            case 0:
                return true;
            case 1:
                BdToastUtil.show("点击过快，请重试");
                return false;
            case 2:
                BdToastUtil.show("");
                return false;
            case 3:
                BdToastUtil.show("");
                return false;
            case 4:
                BdToastUtil.show("");
                return false;
            case 5:
                BdToastUtil.show("");
                return false;
            default:
                BdToastUtil.show("");
                return false;
        }
    }

    /**
     * 创建 {@link MeshMessage}
     *
     * @param dst               目的地址
     * @param opcode            操作码
     * @param responseOpcode    应答操作码
     * @param params            参数
     * @param tidPosition       tid 位置
     * @return 组合后的MeshMessage
     */
    private MeshMessage createMessage(int dst, int opcode, int responseOpcode, byte[] params, int tidPosition) {
        // Builds a message with no expected responses and no retries, and a TTL of 10 hops.
        MeshMessage meshMessage = new MeshMessage();
        meshMessage.setDestinationAddress(dst);
        meshMessage.setOpcode(opcode);
        meshMessage.setParams(params);
        meshMessage.setResponseOpcode(responseOpcode);
        meshMessage.setResponseMax(0);  // 消息的响应个数最大值
        meshMessage.setRetryCnt(0);     // 错误重试次数
        meshMessage.setTtl(10);         // Time to live,在mesh网络中的跳转次数
        meshMessage.setTidPosition(tidPosition);
        return meshMessage;
    }

    /**
     * 发送厂商自定义指令
     *
     * @param dst  目的地址
     * @param data 下发数据
     */
    public void sendVendor(int dst, byte[] data) {
        StringBuilder logT = new StringBuilder();
        StringBuilder logD = new StringBuilder();
        // Builds decimal and hex dumps for the logs; toHexString sign-extends negative bytes, so
        // 0xFF is logged as ffffffff.
        for (byte b : data) {
            logT.append(String.valueOf(b)).append(" ");
            logD.append(Integer.toHexString(((int) b))).append(" ");
        }
        Log.i(TAG, "sendVendor: --- " + dst + " --- " + "\n" + "sendData  : --- " + logT + " --- ");
        Log.i(TAG, "sendVendor: --- " + dst + " --- " + "\n" + "sendData16: --- " + logD + " --- ");
        // Every vendor payload uses the same fixed opcode pair; the tid position equals the
        // payload length, so it is 0 for an empty array.
        sendBleMessage(createMessage(dst, 135648, 135649, data, data.length));
    }

    private void sendBleMessage(MeshMessage meshMessage) {
        // Without an initialised BLE service the message is dropped with no toast or event.
        if (!MeshService.getInstance().hasInitBleService()) {
            return;
        }
        // The status is only used for user feedback here; callers of sendVendor cannot learn
        // whether the send succeeded.
        checkStatus(MeshService.getInstance().sendMeshMessage(meshMessage));
    }


}
