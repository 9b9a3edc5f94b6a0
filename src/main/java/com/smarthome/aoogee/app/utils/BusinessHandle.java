/*
 * Routes device commands either over a Bluetooth mesh link or over the WIFI/MQTT path, deciding on
 * every call with CommonToolUtils.isBleConnect(). On the Bluetooth side an epid is resolved
 * through IndexUtil to a DeviceViewBean. Its dchan string is parsed as a decimal address and,
 * where needed, its etype as hex, before BleConnectUtils is called. On the WIFI side MqttTools
 * builds a request object, which is posted on the default EventBus inside a MessageEvent whose
 * numeric code depends on the request kind. Some methods act only while Bluetooth is connected and
 * do nothing otherwise. The class is one process-wide instance whose static Context is replaced on
 * each getInstance call.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.telink.ble.mesh.core.MeshUtils;

import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;

public class BusinessHandle implements BusinessHandleInterface {
    private static BusinessHandle instance;
    private static Context context;
    private static final String TAG = "BusinessHandle";
    LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(MyApplication.getInstance());

    /**
     * Lazily creates the single instance, but assigns the static context on every call, even when
     * the instance already exists. The WIFI paths pass that context to MqttTools, so they use
     * whichever Context was handed in most recently.
     */
    public static synchronized BusinessHandle getInstance(Context ct) {
        context = ct;
        if (instance == null) {
            instance = new BusinessHandle();
        }
        return instance;
    }

    /**
     * 此刻是否为蓝牙连接状态
     *
     * @return
     */
    private boolean bleConnect() {
        return CommonToolUtils.isBleConnect();
    }


    /**
     * @param msg mqtt报文
     */
    public void controlDevMsg(MqttCmd msg) {
        Log.i(TAG, "controlDevMsg: ");
        // On the Bluetooth path an unknown epid just returns; no WIFI message is sent instead.
        if (bleConnect()) {
            //蓝牙控制设备
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(msg.getEpid());
            if (deviceViewBean == null) {
                return;
            }
            int address = Integer.parseInt(deviceViewBean.getDchan());
            // dchan is decimal and etype is hex, so an etype of "1A" becomes 26. A non-numeric
            // value throws NumberFormatException.
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            BleConnectUtils.getInstance().router(etype, address, msg);

        } else {
            //发送WIFI报文
            MqttRequestControl mqttRequestControl =
                    MqttTools.getInstance(context).getMqttRequestControl(msg.getEpid(), msg.getVal(),
                            msg.getOid());
            //发送数据
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
        }
    }

    /**
     * @param epid 控制设备
     * @param oid  属性oid
     * @param val  需要设置的值
     */
    public void controlDevJson(String epid, String oid, Object val) {
        Log.i(TAG, "controlDevJson: ");
        if (bleConnect()) {
            //蓝牙控制设备
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int address = Integer.parseInt(deviceViewBean.getDchan());
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            // val must be non-null, because its toString() becomes the command value on the
            // Bluetooth path.
            MqttCmd msg = new MqttCmd(epid, oid, val.toString());
            BleConnectUtils.getInstance().router(etype, address, msg);
        } else {
            //发送WIFI报文
            MqttRequestControlJson mqttRequestControl =
                    MqttTools.getInstance(context).getMqttRequestControl(epid, val,
                            oid);
            //发送数据
            EventBus.getDefault().post(new MessageEvent(4613, mqttRequestControl));
        }
    }

    /**
     * @param epid 控制设备
     * @param oid  属性oid
     * @param val  需要设置的值
     */
    public void controlDevMsg(String epid, String oid, String val) {
        // Only this overload plays the button sound and vibration, and it does so before
        // delegating to controlDevMsg(MqttCmd).
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        MqttCmd msg = new MqttCmd(epid, oid, val);
        controlDevMsg(msg);
    }

    public void controlDevMsg(String epid, String oid, Object val) {
        Log.i(TAG, "controlDevMsg: ");
        if (bleConnect()) {
            //蓝牙控制设备
            String type = val.toString();
            MqttCmd msg = new MqttCmd(epid, oid, type);
            controlDevMsg(msg);
        } else {
            //发送WIFI报文
            MqttRequestControlJson mqttRequestControl =
                    MqttTools.getInstance(context).getMqttRequestControl(epid, val,
                            oid);
            //发送数据
            EventBus.getDefault().post(new MessageEvent(4613, mqttRequestControl));
        }
    }


    /**
     * 获取设备的最新状态
     *
     * @param epid
     */
    public void getDevStatusMsg(String epid) {
        //蓝牙发送
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            // The model is matched as an exact string. These three models are queried with the
            // extra byte 19, and every other model uses the plain queue call. A null model throws
            // NullPointerException in the String switch.
            switch (deviceViewBean.getModel()) {
                case "0x010C8601":
                case "0x010C8602":
                case "0x010C8607":
                    BleConnectUtils.getInstance().queue(dchan, (byte) 19);
                    break;
                default:
                    BleConnectUtils.getInstance().queue(dchan);
                    break;
            }
        }
        //WIFI发送
        else {
            MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(context)
                    .getMqttRequestSearch_scene(epid);
            EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
        }
    }

    public void getAllDevStatusMsg() {
        bleConnect();
    }


    /**
     * @param epid    设备
     * @param btnStep 按键编号
     */
    public void testDevMsg(String epid, String btnStep) {
        // Both paths need the device. Bluetooth needs its dchan address, and WIFI needs its
        // gateway MAC to build the test request.
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            BleConnectUtils.getInstance().findDevice(dchan, btnStep);
        }
        //WIFI发送
        else {

            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            MqttBleRequestBase testDeviceBean = MqttTools.getInstance(context).getMqttDeviceTest(deviceViewBean.getGwMac(), epid, btnStep);
            EventBus.getDefault().post(new MessageEvent(4609, testDeviceBean));
        }
    }

    /**
     * 仅适用于蓝牙
     *
     * @param address 设备地址
     * @param btnStep 按键编号
     */
    public void testDevMsgByAddress(int address, String btnStep) {
        // Uses the mesh address directly with no epid lookup. Nothing is sent when Bluetooth is
        // not connected.
        if (bleConnect()) {
            BleConnectUtils.getInstance().findDevice(address, btnStep);
        }
    }


    public void queueVersion(String epid) {
        //蓝牙发送
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            BleConnectUtils.getInstance().queueVersion(dchan);
        }
        //WIFI发送
        else {
            // The WIFI path sends the epid without checking that the device exists locally.
            MqttBleRequestBase mqttBleDeviceVersion = MqttTools.getInstance(context)
                    .getMqttBleDeviceVersion(epid);
            EventBus.getDefault().post(new MessageEvent(4609, mqttBleDeviceVersion));
        }
    }


    /**
     * 把设备绑定
     *
     * @param epid    源设备
     * @param btnStep 按键编号
     * @param dstEpid 绑定到的目标设备
     * @param cmd     目标设备对应的event
     */
    public void bindDevMsg(String epid, String btnStep, String dstEpid, String cmd) {
        //蓝牙发送
        if (bleConnect()) {
            DeviceViewBean sourDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            DeviceViewBean desDeviceViewBean = IndexUtil.getDeviceByEpid(dstEpid);
            if (sourDeviceViewBean == null) {
                return;
            }
            // cmd is parsed before the "255" check, so a non-numeric cmd throws on the Bluetooth
            // path whatever the branch.
            int ctrlGroup = Integer.parseInt(cmd);
            int sourDchan = Integer.parseInt(sourDeviceViewBean.getDchan());
            // When cmd is "255", the destination device is not needed: the literal "1" is passed
            // as the destination and ctrlGroup is 255. Any other cmd needs the destination device
            // to be known, or the call returns silently.
            if ("255".equals(cmd)) {
                BleConnectUtils.getInstance().panelBind(sourDchan, "1", btnStep, ctrlGroup);
            } else {
                if (desDeviceViewBean == null) {
                    return;
                }
                BleConnectUtils.getInstance().panelBind(sourDchan, desDeviceViewBean.getDchan(), btnStep, ctrlGroup);
            }
        }
        //WIFI发送
        else {

            // The WIFI path passes all four strings unchanged and does no local lookup.
            MqttBleRequestBase bindDeviceBean = MqttTools.getInstance(context).getMqttBindDevice(epid, dstEpid, btnStep, cmd);
            EventBus.getDefault().post(new MessageEvent(4609, bindDeviceBean));
        }
    }

    /**
     * @param epid      面板设备
     * @param btnStep   按键编号
     * @param sceneEpid 场景编号 epid
     * @param sceneId   场景编号 value
     */
    public void bindSceneMsg(String epid, String btnStep, String sceneEpid, String sceneId) {
        //蓝牙控制
        if (bleConnect()) {
            DeviceViewBean sourDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (sourDeviceViewBean == null) {
                return;
            }
            int sourDchan = Integer.parseInt(sourDeviceViewBean.getDchan());
            // sceneEpid is used only on the WIFI path. Bluetooth needs only the panel address, the
            // button and the scene id.
            BleConnectUtils.getInstance().panelBindScene(sourDchan, btnStep, sceneId);
        } else {
            MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(context).getMqttBindScene(epid, sceneEpid, sceneId, btnStep);
            EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));

        }
    }

    /**
     * T31 按键绑定
     *
     * @param btnStep 按键编号
     * @param dstEpid
     * @param cmd     对应绑定的event
     */
    public void t31BindDevMsg(String epid, String dstEpid, String btnStep, String cmd, int gressCmd) {
        //蓝牙发送
        if (bleConnect()) {
            DeviceViewBean sourDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            DeviceViewBean desDeviceViewBean = IndexUtil.getDeviceByEpid(dstEpid);
            if (sourDeviceViewBean == null) {
                return;
            }
            int ctrlGroup = Integer.parseInt(cmd);
            int sourDchan = Integer.parseInt(sourDeviceViewBean.getDchan());
            // Same "255" rule as bindDevMsg. gressCmd is forwarded as an int here and as its
            // decimal string on the WIFI path.
            if ("255".equals(cmd)) {
                BleConnectUtils.getInstance().t31Bind(sourDchan, "1", btnStep, ctrlGroup, gressCmd);
            } else {
                if (desDeviceViewBean == null) {
                    return;
                }
                BleConnectUtils.getInstance().t31Bind(sourDchan, desDeviceViewBean.getDchan(), btnStep, ctrlGroup, gressCmd);
            }
        }
        //WIFI发送
        else {

            MqttBleRequestBase bindDeviceBean = MqttTools.getInstance(context).getMqttT31BindDevice(epid, dstEpid, btnStep, cmd, String.valueOf(gressCmd));
            EventBus.getDefault().post(new MessageEvent(4609, bindDeviceBean));
        }
    }

    /**
     * FLOWER BEAUTY PREMIUM专属:为喷雾机添加滴答时间参数-控制端
     *
     * @param epid
     */
    public void fb22CapACWater(String epid, CapacityBean capacityBean) {
        // Bluetooth only; nothing is sent over WIFI.
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            BleConnectUtils.getInstance().fb22Cap(dchan, capacityBean);
        }
    }

    /**
     * FLOWER BEAUTY PREMIUM专属:为喷雾机添加滴答时间参数-被控制端
     * 空调的工作模式和变频喷雾机的工作模式联动
     */
    public void fb22CapACBle() {
    }


    /**
     * FLOWER BEAUTY PREMIUM专属: 新风 工作模式 控制 panel联动配套空调
     *
     * @param epid    Panel
     * @param dstEpid 配套空调
     */
    public void fb22BindFreshAir(String epid, String dstEpid) {
    }

    /**
     * FLOWER BEAUTY PREMIUM专属: 空调控制 风向 配套电暖器
     *
     * @param epid    Panel
     * @param dstEpid 配套电暖器
     */
    public void fb22BindHeating(String epid, String dstEpid) {
    }

    /**
     * FLOWER BEAUTY PREMIUM专属： 空调吹凉风的时候滴答滴答响，多久响一次
     *
     * @param epid
     * @param dstEpid
     */
    public void fb22BindAC(String epid, String dstEpid, String statusEpid) {
        if (bleConnect()) {
            DeviceViewBean sourDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (sourDeviceViewBean == null) {
                return;
            }
            int sourDchan = Integer.parseInt(sourDeviceViewBean.getDchan());
            DeviceViewBean desDeviceViewBean = IndexUtil.getDeviceByEpid(dstEpid);
            if (desDeviceViewBean == null) {
                return;
            }
            DeviceViewBean statusDeviceViewBean = IndexUtil.getDeviceByEpid(statusEpid);
            // The source and air-conditioner devices must both be known, but the status device is
            // optional. When it is missing, "0" is sent in place of its address.
            if (null != statusDeviceViewBean) {
                BleConnectUtils.getInstance().fb22BindAC(sourDchan, desDeviceViewBean.getDchan(), statusDeviceViewBean.getDchan());
            } else {
                //关闭状态
                BleConnectUtils.getInstance().fb22BindAC(sourDchan, desDeviceViewBean.getDchan(), "0");

            }

        }
    }

    /**
     * FP10 调色，调白温
     *
     * @param epid
     * @param dstEpid 设备型号
     */
    public void fp10Cap(String epid, String dstEpid, String cData) {
        if (bleConnect()) {
            DeviceViewBean sourDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (sourDeviceViewBean == null) {
                return;
            }
            int sourDchan = Integer.parseInt(sourDeviceViewBean.getDchan());
            // dstEpid is ignored on the Bluetooth path and used only when building the WIFI
            // request.
            BleConnectUtils.getInstance().fp10Cap(sourDchan, cData);

        } else {
            MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(context).getMqttLightCapacity(epid, dstEpid, cData);
            EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
        }
    }


    /**
     * 把设备添加到组
     *
     * @param epid  需要被操作的设备
     * @param dchan 需要被添加的组别
     */
    public boolean groupAddDev(String epid, String dchan) {
        //蓝牙发送
        boolean mark = true;
        if (bleConnect()) {
            DeviceViewBean selectedDev = IndexUtil.getDeviceByEpid(epid);
            if (selectedDev == null) {
                return false;
            }
            int address = Integer.parseInt(selectedDev.getDchan());
            int groupId = Integer.parseInt(dchan);
            // The Bluetooth result is whatever groupSet reports. False is also returned when the
            // epid is unknown.
            mark = BleConnectUtils.getInstance().groupSet(address, groupId);
        } else {
            // On WIFI the group, not the device, is looked up by its numeric dchan. Its gateway
            // MAC and epid address the request, and the method then returns true once the message
            // is posted.
            DeviceViewBean selectedGroup = IndexUtil.getDeviceByDchan(Integer.parseInt(dchan));
            if (selectedGroup == null) {
                return false;
            }
            //WIFI发送
            MqttBleRequestBase groupPowerBean = MqttTools.getInstance(context).
                    getMqttAddDeviceToGroup(selectedGroup.getGwMac(), selectedGroup.getEpid(), epid);
            EventBus.getDefault().post(new MessageEvent(4609, groupPowerBean));
        }
        return mark;
    }

    /**
     * 把设备干组
     *
     * @param epid  需要被操作的设备
     * @param dchan 需要被干掉的组别
     * @return
     */
    public boolean groupDelDev(String epid, String dchan) {
        //蓝牙发送
        boolean mark = true;
        if (bleConnect()) {
            DeviceViewBean selectedDev = IndexUtil.getDeviceByEpid(epid);
            if (selectedDev == null) {
                return false;
            }
            int address = Integer.parseInt(selectedDev.getDchan());
            int groupId = Integer.parseInt(dchan);
            // Mirrors groupAddDev: on Bluetooth it returns groupDel's result, and on WIFI it
            // returns false only when the group dchan is not found.
            mark = BleConnectUtils.getInstance().groupDel(address, groupId);
        } else {

            DeviceViewBean selectedGroup = IndexUtil.getDeviceByDchan(Integer.parseInt(dchan));
            if (selectedGroup == null) {
                return false;
            }
            //WIFI发送
            MqttBleRequestBase groupPowerBean = MqttTools.getInstance(context).getMqttRemoveDeviceFromGroup(
                    selectedGroup.getEpid(), epid);
            EventBus.getDefault().post(new MessageEvent(4609, groupPowerBean));
        }
        return mark;
    }

    /**
     * 解散组
     *
     * @param dchan 需要被干掉的组别
     * @return
     */
    public boolean dissolveGroup(String dchan) {
        //组解散不会走wifi的发送了
        boolean mark = true;
        int groupId = Integer.parseInt(dchan);
        // Runs without checking the connection, passing 65535 as the address together with the
        // parsed group id, and returns groupDel's result.
        mark = BleConnectUtils.getInstance().groupDel(65535, groupId);
        return mark;
    }

    /**
     * 删除设备
     *
     * @param dchan 需要被干掉的设备
     * @return
     */
    public boolean deleteDevice(String dchan) {
        //蓝牙发送
        boolean mark = true;
        if (bleConnect()) {
            // The argument is looked up as an epid here, and its dchan gives the mesh address to
            // delete.
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(dchan);
            if (deviceViewBean == null) {
                return false;
            }
            int address = Integer.parseInt(deviceViewBean.getDchan());
            mark = BleConnectUtils.getInstance().delete(address);

        } else {
            //WIFI发送
            MqttBleRequestBase groupPowerBean = MqttTools.getInstance(context).getMqttRequestDelBean("del",
                    "device", "one",
                    dchan);
            // On WIFI the same argument goes unchanged into the delete request, and true is
            // returned without any lookup.
            EventBus.getDefault().post(new MessageEvent(4609, groupPowerBean));
        }
        return mark;
    }

    /**
     * @param epid    panel编号
     * @param sceneId 场景的编号
     */
    public void sceneAddDev(String epid, String sceneId) {
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            // As in other methods, etype is parsed as hex here, so the case labels 0x02 and
            // 0x03 match the strings "2" and "3".
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            // ctype is parsed as decimal, unlike etype. So the case labels 0x06, 0x18 and 0x1E
            // match the strings "6", "24" and "30".
            int ctype = Integer.parseInt(deviceViewBean.getCtype());
            int scene = Integer.parseInt(sceneId);
            // dataLen and statusArray together describe the scene payload. Device types without a
            // specific case keep the empty array and get dataLen 6.
            int dataLen = 4;
            byte[] statusArray = new byte[0];
            switch (etype) {
                case 0x02:
                    String switchCode = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
                    String switchWc = MyApplication.getInstance().getCurrentDeviceState(epid, "2");
                    String brightStr = MyApplication.getInstance().getCurrentDeviceState(epid, "3");
                    if (StringUtils.isEmpty(switchCode)) {
                        switchCode = "0";
                    }
                    if (StringUtils.isEmpty(switchWc)) {
                        switchWc = "0";
                    }
                    if (StringUtils.isEmpty(brightStr)) {
                        brightStr = "0";
                    }
                    // 色温值映射到 0~100
                    int bright = (Integer.parseInt(brightStr) - 2500) / 40;
                    bright = bright < 0 ? 0 : bright;
                    bright = bright > 100 ? 100 : bright;
                    switch (ctype) {
                        case 0x06:
                            statusArray = new byte[2];
                            // Byte.parseByte throws NumberFormatException for non-numeric state or
                            // values outside -128..127.
                            statusArray[0] = Byte.parseByte(switchCode);
                            statusArray[1] = Byte.parseByte(switchWc);
                            dataLen = 1;
                            break;
                        case 0x18:
                            statusArray = new byte[3];
                            statusArray[0] = Byte.parseByte(switchCode);
                            statusArray[1] = Byte.parseByte(switchWc);
                            statusArray[2] = (byte) bright;
                            dataLen = 0;
                            break;
                        case 0x1E:
                            statusArray = new byte[7];
                            statusArray[0] = Byte.parseByte(switchCode);
                            statusArray[1] = Byte.parseByte(switchWc);
                            statusArray[2] = (byte) bright;
                            // If the stored colour is missing or not valid JSON, bytes 3 to 6 stay
                            // zero, because the array was freshly allocated.
                            try {
                                ColorUtils.HSL hsl = JSON.parseObject(MyApplication.getInstance()
                                        .getCurrentDeviceState(epid, "4"), ColorUtils.HSL.class);
                                if (hsl != null) {
//                              设备端数据：色相(2字节，小端) 饱和度 亮度
                                    byte[] hs = MeshUtils.integer2Bytes(hsl.getH(), 2, ByteOrder.LITTLE_ENDIAN);
                                    statusArray[3] = hs[0];
                                    statusArray[4] = hs[1];
                                    statusArray[5] = (byte) hsl.getS();
                                    statusArray[6] = (byte) hsl.getL();
                                }
                            } catch (JSONException e) {

                            }
                            dataLen = 2;
                            break;
                        default:
                            // The array still has two bytes, but only the switch code is set, so
                            // byte 1 stays zero.
                            statusArray = new byte[2];
                            statusArray[0] = Byte.parseByte(switchCode);
                            dataLen = 6;
                            break;
                    }
                    break;
                case 0x03:
                    // Only this exact model sends its two switch states. Other type-3 devices send
                    // an empty array with dataLen 6.
                    if ("0x01038601".equals(deviceViewBean.getModel())) {
                        statusArray = new byte[2];
                        String switchCodeSe = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
                        String switchWcSe = MyApplication.getInstance().getCurrentDeviceState(epid, "2");
                        // Missing state values default to "0", as in the branch above.
                        if (StringUtils.isEmpty(switchCodeSe)) {
                            switchCodeSe = "0";
                        }
                        if (StringUtils.isEmpty(switchWcSe)) {
                            switchWcSe = "0";
                        }
                        statusArray[0] = Byte.parseByte(switchCodeSe);
                        statusArray[1] = Byte.parseByte(switchWcSe);
                    } else {
                        dataLen = 6;
                    }
                    break;
                default:
                    dataLen = 6;
                    break;
            }
            // Called only on the Bluetooth path; sceneAddDev sends nothing over WIFI.
            BleConnectUtils.getInstance().sceneSet(dchan, scene, dataLen, statusArray);
        }
    }

    /**
     * @param epid    panel编号
     * @param sceneId 场景的编号
     */
    public void sceneDelDev(String epid, String sceneId) {
        if (bleConnect()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) {
                return;
            }
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            int scene = Integer.parseInt(sceneId);
            // Removes one panel's entry for the scene, while sceneDel below deletes the scene by
            // id alone. Both act only over Bluetooth.
            BleConnectUtils.getInstance().sceneDel(dchan, scene);
        }
    }

    /**
     * 删除场景
     *
     * @param sceneId 场景的编号
     */
    public void sceneDel(String sceneId) {
        if (bleConnect()) {
            int sceneIdInt = Integer.parseInt(sceneId);
            BleConnectUtils.getInstance().sceneDel(sceneIdInt);
        }
    }

    public void fk20Cap(String epid, String num, String combine, String sleeptime) {
        //蓝牙发送
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
        // The lookup comes before the connection check, so an unknown epid is dropped on both
        // paths. WIFI also needs the device's model.
        if (null == deviceViewBean) {
            return;
        }

        if (bleConnect()) {
            int dchan = Integer.parseInt(deviceViewBean.getDchan());
            BleConnectUtils.getInstance().fk20Cap(dchan, num, combine, sleeptime);
        } else {
            // Fills a new capacity bean with the key number, combine value and sensor sleep time,
            // then sends it with the epid and model as a save-capability request.
            CapacityFk20Bean capacityFk20Bean = new CapacityFk20Bean();
            capacityFk20Bean.getKey().setNum(num);
            capacityFk20Bean.getKey().setCombine(combine);
            capacityFk20Bean.getSensor().setSleeptime(sleeptime);
            MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(context)
                    .getMqttSaveCap(epid, deviceViewBean.getModel(), capacityFk20Bean);
            EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
        }
    }
}
