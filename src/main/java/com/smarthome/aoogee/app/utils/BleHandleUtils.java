/*
 * Decodes status packets reported by BLE devices and turns them into application events.
 * handleStatusReport switches on the opcode in the first byte and passes the whole packet, with
 * the source channel number, to a handler; some handlers switch again on the second byte. Each
 * handler resolves the channel to a device or scene through IndexUtil. It writes each reported
 * attribute into the shared state cache with MyApplication.setCurrentDeviceState, packs the same
 * values into an MqttResponse, and posts that response on the default EventBus under a numeric
 * event code. Payload fields sit at fixed byte offsets, are read as signed Java bytes and are
 * never length-checked, so a packet shorter than its handler expects throws
 * ArrayIndexOutOfBoundsException.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;
import android.util.Log;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.mqtt.ble.MqttQueryDeviceVersionBean;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.mqtt.ble.PanelTempAirConCapReqBean;
import com.norteren.org.mqtt.response.PanelBindDeviceResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.telink.ble.mesh.core.MeshUtils;

import java.nio.ByteOrder;

import org.greenrobot.eventbus.EventBus;

/**
 * Every handler works only from its arguments, static IndexUtil lookups, the application cache and
 * the default EventBus, so no handler keeps state between packets.
 */
public class BleHandleUtils {
    private static final String TAG = "BleHandleUtils";

    private static BleHandleUtils instance;
    /**
     * Static, so each getInstance call replaces the context seen by every holder of the instance.
     */
    private static Context context;

    public BleHandleUtils() {
    }

    /**
     * Creates the instance lazily under the class lock, so two concurrent first calls cannot build
     * two instances. The context argument is stored on every call, not only the first one.
     */
    public static synchronized BleHandleUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BleHandleUtils();
        }
        BleHandleUtils.context = context;
        return instance;
    }

    /**
     * Handlers resolve src through IndexUtil.getDeviceByDchan. Byte 0 of data is the opcode and
     * the bytes after it are that opcode's payload. An empty array throws at data[0].
     */
    public void handleStatusReport(int src, byte[] data) {
        // Java bytes are signed, so an opcode of 0x80 or higher arrives as a negative value and
        // can only reach the default branch.
        switch (data[0]) {
            case 1:
                handleBind(src, data);
                break;
            case 4:// 查询版本号
                handleDevVersion(src, data);
                break;
            case 15:
                handleGeneral(src, data);
                break;
            case 16:
                handleLightOnOff(src, data);
                break;
            case 17://灯光亮度
                handleLightLightness(src, data);
                break;
            case 18://灯光色温
                handleLightTemp(src, data);
                break;
            case 20:
                handleRGBCW(src, data);
                break;
            case 21: //人体传感器
                human(src, data);
                break;
            case 22: //光照度传感器
                illuminance(src, data);
                break;
            case 23://温度
                temp(src, data);
                break;
            case 24://湿度
                humidness(src, data);
                break;
            // Opcode 25 is accepted but causes no cache write, no event and no log line.
            case 25:
                break;
            case 27:// CAP设置结果返回
                fp10CapReport(src, data);
                break;
            case 33:
                sceneReport(src, data);
                break;
            case 35:
                acReport(src, data);
                break;
            case 61:
                capReport(src, data);
                break;
            case 63://场景状态
                sceneStatus(src, data);
                break;
            case 80://门锁状态
                doorStatus(src, data);
                break;
            // Unknown opcodes are only logged, each byte as a signed decimal followed by a space;
            // for example, bytes 0x05 0xFF log as "5 -1 ".
            default:
                StringBuilder builder = new StringBuilder();
                for (int i = 0, size = data.length; i < size; i++) {
                    builder.append(String.valueOf(data[i]));
                    builder.append(" ");
                }
                Log.i(TAG, "handleStatusReport: src: " + src + "; data: " + builder);
                break;
        }
    }

    /// <summary>
    /// 按键绑定结果
    /// </summary>
    private void handleBind(int src, byte[] param) {
        StringBuilder builder = new StringBuilder();
        for (byte b : param) {
            builder.append(String.valueOf(b));
            builder.append(" ");
        }
        // Logging happens before the lookup, so the raw bind reply is recorded even when the
        // channel resolves to no device and nothing is posted.
        Log.i(TAG, "handleBind: src: " + src + "; param: " + builder);
        DeviceViewBean item = IndexUtil.getDeviceByDchan(src);
        if (item == null) {
            return;
        }

        // The device type is kept as a hex string, so "12" parses to 0x12; a value that is not hex
        // throws NumberFormatException and the report is lost.
        int etype = Integer.parseInt(item.getEtype(), 16);
        MqttResponse mqDev = new MqttResponse<>();
        PanelBindDeviceResBean bindDeviceRes = new PanelBindDeviceResBean();
        // The key id comes from param[1] and the bind state from param[4]; bytes 2 and 3 are not
        // read.
        bindDeviceRes.setKeyId(String.valueOf(param[1]));
        bindDeviceRes.setState(String.valueOf(param[4]));

        // A channel whose own type is 0x12 or 0x0A supplies the epid directly. Otherwise the
        // lookup climbs one level to the parent epid, and the reply is dropped if that parent is
        // unknown. A parent of another type leaves the epid unset, but the bean is still posted.
        if (etype == 0x12 || etype == 0x0A) {
            bindDeviceRes.setEpid(item.getEpid());
        } else {
            // 查找父设备
            item = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(item.getEpid()));
            if (item == null) {
                return;
            }

            etype = Integer.parseInt(item.getEtype(), 16);
            if (etype == 0x12 || etype == 0x0A) {
                bindDeviceRes.setEpid(item.getEpid());
            }
        }
        mqDev.setParam(bindDeviceRes);
        // Bind results travel as the response's param under event code 4374, not in the eps list
        // used by the state events.
        EventBus.getDefault().post(new MessageEvent(4374, mqDev));
    }

    /// <summary>
    /// 设备版本号
    /// </summary>
    private void handleDevVersion(int src, byte[] param) {
        StringBuilder builder = new StringBuilder();
        for (byte b : param) {
            builder.append(String.valueOf(b));
            builder.append(" ");
        }
        Log.i(TAG, "handleDevVersion: src: " + src + "; param: " + builder);
        // Major and minor come from param[1] and param[2] as signed decimals; for example, 1 and 3
        // give "V1.3". The string is built before the device lookup.
        String version = String.format("V%s.%s", param[1], param[2]);
        DeviceViewBean item = IndexUtil.getDeviceByDchan(src);
        if (item == null) {
            return;
        }

        int etype = Integer.parseInt(item.getEtype(), 16);
        MqttResponse mqDev = new MqttResponse<>();
        MqttQueryDeviceVersionBean queryDeviceVersion = new MqttQueryDeviceVersionBean();
        if (etype == 0x12 || etype == 0x0A) {
            queryDeviceVersion.setEpid(item.getEpid());
        } else {
            // 查找父设备
            DeviceViewBean devView = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(item.getEpid()));
            // Unlike handleBind, an unknown parent here falls back to the channel's own epid
            // instead of dropping the report.
            if (devView == null) {
                queryDeviceVersion.setEpid(item.getEpid());
            } else {
                etype = Integer.parseInt(devView.getEtype(), 16);
                if (etype == 0x12 || etype == 0x0A) {
                    queryDeviceVersion.setEpid(devView.getEpid());
                }
            }
        }
        queryDeviceVersion.setVersion(version);
        // The control type always comes from the channel's own device, even when the epid was
        // taken from the parent.
        queryDeviceVersion.setCtrlType(item.getCtrlType());
        mqDev.setParam(queryDeviceVersion);
        EventBus.getDefault().post(new MessageEvent(4375, mqDev));
    }

    private void handleGeneral(int src, byte[] data) {
        // data[1] selects the sub-command. Only 1 is decoded, 2 and 3 are ignored silently, and
        // any other value is logged.
        switch (data[1]) {
            case 1:
                handleGeneralOnOff(src, data);
                break;
            case 2:
            case 3:
                break;
            default:
                StringBuilder builder = new StringBuilder();
                for (byte b : data) {
                    builder.append(String.valueOf(b));
                    builder.append(" ");
                }
                Log.i(TAG, "handleLightCmd: src: " + src + "; data: " + builder);
                break;
        }
    }

    private void handleGeneralOnOff(int src, byte[] data) {
        // epNum is the number of consecutive channels covered by this report; their on/off bits
        // are carried in data[3].
        byte epNum = data[2];// 设备总路数
        //根据开关状态，
        String l_on = StringUtils.getDigitHexStr(data[3], epNum);//转换成开关状态
        // Both conversions are done by StringUtils; the result is a string of '0'/'1' characters.
        String on = StringUtils.parseHex2BinaryStr(l_on);
        StringBuffer bitSb = new StringBuffer();
        //由高位到低位在状态位不足长度epNum ,自动补0操作
        if (on.length() < epNum) {
            int l = epNum - on.length();
            for (int i = 0; i < l; i++)
                bitSb.append("0");
            on = bitSb.append(on).toString();
        }

        //记录当前所有设备状态
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        // Channel src+i reads the character at index epNum-1-i, so index 0 of the string goes to
        // the highest channel. Tracing "010" with epNum 3: src gets "0", src+1 gets "1", src+2
        // gets "0". A channel with no device is skipped, but it still uses up its bit position.
        for (int i = 0; i < epNum; i++) {
            DeviceViewBean device = IndexUtil.getDeviceByDchan(src + i);
            int len = epNum - i;
            String status = on.substring(len - 1, len);//按顺序取出每一路状态值
            if (device != null) {
                MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", status);
                MqttCmd cb = new MqttCmd();
                cb.setEpid(device.getEpid());
                cb.setOid("1");
                cb.setVal(status);
                cmd.getEps().add(cb);
            }
        }
        // All channels share one event code 9 response, which is posted even when no channel
        // matched and the eps list is empty.
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 开关灯
    /// </summary>
    private void handleLightOnOff(int src, byte[] data) {
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(src);
        // The raw signed byte is written as a decimal string under oid "1", both in the cache and
        // in the event.
        byte on_off = data[1];//开关状态
        if (device != null) {
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", String.valueOf(on_off));
            MqttCmd cb = new MqttCmd();
            cb.setEpid(device.getEpid());
            cb.setOid("1");        //开关
            cb.setVal(String.valueOf(on_off));
            cmd.getEps().add(cb);
        }
        // Posted even when the channel is unknown; subscribers then receive an empty eps list.
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }

    /// <summary>
    /// 灯光亮度
    /// </summary>
    private void handleLightLightness(int src, byte[] data) {
        // Both values are written as signed decimal strings, so a raw 0xC8 would appear as "-56".
        byte on_off = data[1];                //开关
        byte lightness = data[2];            //亮度
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(src);
        //开关状态
        if (device != null) {
            // The cache and the event list receive the same oid/value pairs in the same order: "1"
            // for on/off, then "2" for lightness.
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", String.valueOf(on_off));
            MqttCmd onOffCmd = new MqttCmd();
            onOffCmd.setEpid(device.getEpid());
            onOffCmd.setOid("1");
            onOffCmd.setVal(String.valueOf(on_off));
            cmd.getEps().add(onOffCmd);

            //亮度
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "2", String.valueOf(lightness));
            MqttCmd lightnessCmd = new MqttCmd();
            lightnessCmd.setEpid(device.getEpid());
            lightnessCmd.setOid("2");        //亮度
            lightnessCmd.setVal(String.valueOf(lightness));
            cmd.getEps().add(lightnessCmd);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }

    /// <summary>
    /// 灯光色温
    /// </summary>
    private void handleLightTemp(int src, byte[] data) {
        byte on_off = data[1];                //开关
        byte lightness = data[2];            //亮度
        // The temperature byte is converted to kelvin below rather than stored raw.
        byte temperature = data[3];        //色温
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(src);
        if (device != null) {
            //开关状态
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", String.valueOf(on_off));
            MqttCmd onOffCmd = new MqttCmd();
            onOffCmd.setEpid(device.getEpid());
            onOffCmd.setOid("1");    //开关
            onOffCmd.setVal(String.valueOf(on_off));
            cmd.getEps().add(onOffCmd);

            //亮度
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "2", String.valueOf(lightness));
            MqttCmd lightnessCmd = new MqttCmd();
            lightnessCmd.setEpid(device.getEpid());
            lightnessCmd.setOid("2");        //亮度
            lightnessCmd.setVal(String.valueOf(lightness));
            cmd.getEps().add(lightnessCmd);

            //色温状态
            int kelvin = 2500 + 100 * Math.round(temperature * 40 / 100.0f);
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "3", String.valueOf(kelvin));
            MqttCmd temperatureCmd = new MqttCmd();
            temperatureCmd.setEpid(device.getEpid());
            temperatureCmd.setOid("3");        //色温
            temperatureCmd.setVal(String.valueOf(kelvin));
            cmd.getEps().add(temperatureCmd);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 灯光色温
    /// </summary>
    private void handleRGBCW(int src, byte[] data) {
        // Only bytes 5 and 6 are read; bytes 1 to 4 play no part in the state written here.
        byte lightness = data[5];             //亮度，大于0时为开
        byte temperature = data[6];          //色温
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(src);
        if (device != null) {
            //开关状态
            int bits = lightness > 0 ? 1 : 0;
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", String.valueOf(bits));
            MqttCmd onOffCmd = new MqttCmd();
            onOffCmd.setEpid(device.getEpid());
            onOffCmd.setOid("1");    //开关
            onOffCmd.setVal(String.valueOf(bits));
            cmd.getEps().add(onOffCmd);

            //亮度
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "2", String.valueOf(lightness));
            MqttCmd lightnessCmd = new MqttCmd();
            lightnessCmd.setEpid(device.getEpid());
            lightnessCmd.setOid("2");        //亮度
            lightnessCmd.setVal(String.valueOf(lightness));
            cmd.getEps().add(lightnessCmd);

            //色温
            int kelvin = 2500 + 100 * Math.round(temperature * 40 / 100.0f);
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "3", String.valueOf(kelvin));
            MqttCmd temperatureCmd = new MqttCmd();
            temperatureCmd.setEpid(device.getEpid());
            temperatureCmd.setOid("3");        //色温
            temperatureCmd.setVal(String.valueOf(kelvin));
            cmd.getEps().add(temperatureCmd);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 人体传感器
    /// </summary>
    private void human(int dchan, byte[] data) {
        // Presence comes from data[1] and is stored under oid "4"; the delay in data[2] is stored
        // under oid "14".
        byte value = data[1];
        byte waitime = data[2];
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device != null) {
            //人体传感器状态
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "4", String.valueOf(value));
            MqttCmd presenceCmd = new MqttCmd();
            presenceCmd.setEpid(device.getEpid());
            presenceCmd.setOid("4");
            presenceCmd.setVal(String.valueOf(value));
            cmd.getEps().add(presenceCmd);

            //灭灯延时
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "14", String.valueOf(waitime));
            MqttCmd delayCmd = new MqttCmd();
            delayCmd.setEpid(device.getEpid());
            delayCmd.setOid("14");
            delayCmd.setVal(String.valueOf(waitime));
            cmd.getEps().add(delayCmd);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 光照度传感器
    /// </summary>
    private void illuminance(int dchan, byte[] data) {
        // The two payload bytes are joined big-endian, so data[1] is the high byte; for example,
        // 0x01 and 0x2C give 300.
        byte[] bytes = {data[1], data[2]};
        int value = MeshUtils.bytes2Integer(bytes, ByteOrder.BIG_ENDIAN);
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device != null) {
            //光照度传感器状态
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "3", String.valueOf(value));
            MqttCmd cb = new MqttCmd();
            cb.setEpid(device.getEpid());
            cb.setOid("4");
            cb.setVal(String.valueOf(value));
            cmd.getEps().add(cb);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 温度
    /// </summary>
    private void temp(int dchan, byte[] data) {
        byte[] bytes = {data[1], data[2]};
        // The reading is stored exactly as received, with no scaling, under oid "1".
        int value = MeshUtils.bytes2Integer(bytes, ByteOrder.BIG_ENDIAN);
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device != null) {
            //温度传感器状态
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "1", String.valueOf(value));
            MqttCmd cb = new MqttCmd();
            cb.setEpid(device.getEpid());
            cb.setOid("1");
            cb.setVal(String.valueOf(value));
            cmd.getEps().add(cb);
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /// <summary>
    /// 湿度
    /// </summary>
    private void humidness(int dchan, byte[] data) {
        // Humidity is a single signed byte, stored as received under oid "2".
        byte value = data[1];
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device != null) {
            //湿度传感器状态
            MyApplication.getInstance().setCurrentDeviceState(device.getEpid(), "2", String.valueOf(value));
            MqttCmd cb = new MqttCmd();
            cb.setEpid(device.getEpid());
            cb.setOid("2");
            cb.setVal(String.valueOf(value));
            cmd.getEps().add(cb);

        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));

    }


    /**
     * 面板场景配置返回
     */
    private void sceneReport(int dChan, byte[] parm) {
        // The scene id in parm[1] is looked up under Constant.DEFAULT_MAC, whatever the reporting
        // channel was.
        byte val = parm[1];//场景ID
        DeviceIBean scene = IndexUtil.getSceneByMacVal(Constant.DEFAULT_MAC, String.valueOf(val));
        MqttCmd cb;
        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        if (scene != null) {
            cb = new MqttCmd();
            cb.setEpid(scene.getEpid());
            cb.setOid("0");    //场景
            // The value posted comes from the stored scene bean, not from the packet. An unknown
            // scene id posts an empty list.
            cb.setVal(scene.getVal());
            cmd.getEps().add(cb);//mqtt芒果指令
            MyApplication.getInstance().setCurrentDeviceState(scene.getEpid(), "0", scene.getVal());
        }
        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /**
     * fp10设置CAP是否成功
     */
    private void fp10CapReport(int dChan, byte[] parm) {
        DeviceViewBean pActorDevice;
        byte pCurOptErrorId = parm[1];//0: 正确，１：错误
        pActorDevice = IndexUtil.getDeviceByDchan(dChan);

        if (pActorDevice == null)
            return;

        // The model string must equal "0x010C8602" exactly; for any other model, or an unknown
        // channel, nothing is shown. Result 0 shows a success toast, 1 a failure toast, and any
        // other value an unknown-error toast.
        if (pActorDevice.getModel().equals("0x010C8602") == true) {
            if (pCurOptErrorId == 0) {
                BdToastUtil.show(pActorDevice.getName() + ", 设置成功");
            } else if (pCurOptErrorId == 1) {
                BdToastUtil.show(pActorDevice.getName() + ", 设置失败");
            } else {
                BdToastUtil.show(pActorDevice.getName() + ", 未知错误");
            }
        }
    }

    /**
     * 空调信息返回
     */
    private void acReport(int dChan, byte[] parm) throws IndexOutOfBoundsException {
        DeviceViewBean pActorDevice;
        DeviceViewBean pActionDevice;
        pActionDevice = IndexUtil.getDeviceByDchan(dChan);
        // The reporting device is the default target for the state and is replaced only by the
        // sub-device search below.
        pActorDevice = pActionDevice;
        if (pActionDevice == null) {
            return;
        }
        // For type 0x12 the first sub-device of type 0x04 receives the state. If none is found,
        // the reporting device itself keeps it.
        if (Integer.parseInt(pActionDevice.getEtype(), 16) == 0x12) {
            //多路空调时需找到Type为0x04的回路（空调控制板），只有此设备才可以控制空调
            for (int i = 0; i < pActionDevice.getSub().getsLightBeanList().size(); i++) {
                DeviceViewBean subDevice = IndexUtil.getDeviceByEpid(pActionDevice.getSub().getsLightBeanList().get(i).getEpid());
                if (subDevice != null) {
                    if (Integer.parseInt(subDevice.getEtype(), 16) == 0x04) {
                        pActorDevice = subDevice;
                        break;
                    }
                }
            }
        }


        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        MqttCmd cb;
        // parm[1] is not read. Mode, fan speed, set temperature, ambient temperature and timer are
        // bytes 2 to 6, each stored as a raw signed byte under oids 1, 2, 3, 4 and 6.
        byte mode = parm[2];//模式
        byte speed = parm[3];//风速
        byte SetTemp = parm[4];//设置温度
        byte EnvironmentTemp = parm[5];//环境温度
        byte tTimer = parm[6];//计时

        if (pActorDevice != null) {

            //模式
            MyApplication.getInstance().setCurrentDeviceState(pActorDevice.getEpid(), "1", String.valueOf(mode));
            cb = new MqttCmd();
            cb.setEpid(pActorDevice.getEpid());
            cb.setOid("1");
            cb.setVal(String.valueOf(mode));
            cmd.getEps().add(cb);

            //风速
            MyApplication.getInstance().setCurrentDeviceState(pActorDevice.getEpid(), "2", String.valueOf(speed));
            cb = new MqttCmd();
            cb.setEpid(pActorDevice.getEpid());
            cb.setOid("2");
            cb.setVal(String.valueOf(speed));
            cmd.getEps().add(cb);

            //设置温度
            MyApplication.getInstance().setCurrentDeviceState(pActorDevice.getEpid(), "3", String.valueOf(SetTemp));
            cb = new MqttCmd();
            cb.setEpid(pActorDevice.getEpid());
            cb.setOid("3");
            cb.setVal(String.valueOf(SetTemp));
            cmd.getEps().add(cb);

            //环境温度
            MyApplication.getInstance().setCurrentDeviceState(pActorDevice.getEpid(), "4", String.valueOf(EnvironmentTemp));
            cb = new MqttCmd();
            cb.setEpid(pActorDevice.getEpid());
            cb.setOid("4");
            cb.setVal(String.valueOf(EnvironmentTemp));
            cmd.getEps().add(cb);

            ///计时
            MyApplication.getInstance().setCurrentDeviceState(pActorDevice.getEpid(), "6", String.valueOf(tTimer));
            cb = new MqttCmd();
            cb.setEpid(pActorDevice.getEpid());
            cb.setOid("6");
            cb.setVal(String.valueOf(tTimer));
            cmd.getEps().add(cb);

        }

        EventBus.getDefault().post(new MessageEvent(9, cmd));
    }


    /**
     * cap返回
     */
    private void capReport(int dChan, byte[] parm) {
        // Only sub-code 0 in parm[1] is decoded; other capability replies are dropped.
        if (parm[1] == 0) {
            fk20CapReport(dChan, parm);
        }
    }

    /**
     * 队列cap返回
     */
    private void queueCapReport(int dChan, byte[] parm) {
        // Queued replies are keyed on parm[2] equal to 3 instead of parm[1], and then decoded with
        // the same byte layout.
        if (parm[2] == 3) {//针对队列
            fk20CapReport(dChan, parm);
        }
    }

    /**
     * Reads the key count from parm[3], the key-combine flag from parm[4] and the sleep time from
     * parm[5]. An unknown channel posts nothing.
     */
    private void fk20CapReport(int dChan, byte[] parm) {
        DeviceViewBean device;
        byte keyNum = parm[3];//键
        byte modelContented = parm[4];//按键合并
        // Widening the byte to int keeps its sign, which is why the check below compares against
        // -1.
        int sleepTime = parm[5];//休眠时间

        // 0xff 作为有符号字节读出为 -1
        if (sleepTime == -1)
            sleepTime = 0xff;
        MqttResponse<PanelTempAirConCapReqBean> cmd = new MqttResponse<>();
        device = IndexUtil.getDeviceByDchan(dChan);
        if (device == null)
            return;
        PanelTempAirConCapReqBean capReq = new PanelTempAirConCapReqBean();//MQTT芒果数据对象
        // The control type is fixed to "ble"; the epid and model are copied from the resolved
        // device.
        capReq.setCtrlType("ble");
        capReq.setEpid(device.getEpid());
        capReq.setModel(device.getModel());

        CapacityFk20Bean fk20Cap = new CapacityFk20Bean();
        fk20Cap.getKey().setNum(String.valueOf(keyNum));
        fk20Cap.getKey().setCombine(String.valueOf(modelContented));

        fk20Cap.getSensor().setSleeptime(String.valueOf(sleepTime));
        capReq.setCap(fk20Cap);
        cmd.setParam(capReq);
        // The capability bean travels as the response's param under event code 32.
        EventBus.getDefault().post(new MessageEvent(32, cmd));
    }


    /// <summary>
    /// 场景状态
    /// </summary>
    private void sceneStatus(int dChan, byte[] parm) {
        // parm[1] selects the sub-report: 1 is scene configuration and 2 is scene deletion. 0, 3
        // and 4 are ignored silently, and any other value is logged as an error.
        switch (parm[1]) {
            case 0:
                break;
            case 1:// 场景配置
                sceneSetStatus(dChan, parm);
                break;
            case 2:// 场景删除
                sceneDelStatus(dChan, parm);
                break;
            case 3:
                break;
            case 4:
                break;
            default:
                Log.e(TAG, "sceneStatus: 未适配");
                break;
        }
    }

    /// <summary>
    /// 场景配置
    /// </summary>
    private void sceneSetStatus(int dchan, byte[] _parm) {
        byte _cur_optError;            //0: 正确，１：错误
        byte _handle;
        byte _scene;
        // The result, scene id and handle are bytes 2 to 4; the result is posted as the state
        // string, for example "0".
        _cur_optError = _parm[2];
        _scene = _parm[3];
        _handle = _parm[4];

        MqttResponse<MqttSceneDelBean> cmd = new MqttResponse<>();
        MqttSceneDelBean sceneSet;
        DeviceViewBean device;
        DeviceIBean sceneBean;

        //将场景配置信息通知MQTT
        device = IndexUtil.getDeviceByDchan(dchan);
        // When the channel is unknown, the response is still posted, but its param is never set.
        if (device != null) {
            //MQTT芒果数据对象
            sceneSet = new MqttSceneDelBean();
            sceneSet.setCtrlType("ble");
            sceneSet.setDevEpid(device.getEpid());
            sceneSet.setSceneId(String.valueOf(_scene));
            sceneSet.setState(String.valueOf(_cur_optError));
            //获取场景中虚拟设备EPID
            sceneBean = IndexUtil.getSceneByMacVal(Constant.DEFAULT_MAC, String.valueOf(_scene));
            // The scene epid is filled only when the scene id is known under Constant.DEFAULT_MAC;
            // otherwise subscribers get the device epid and scene id alone.
            if (sceneBean != null) {
                sceneSet.setSceneEpid(sceneBean.getEpid());
            }
            cmd.setParam(sceneSet);
        }
        // Configuration results are posted under event code 16385.
        EventBus.getDefault().post(new MessageEvent(16385, cmd));
    }

    /// <summary>
    /// 场景删除
    /// </summary>
    private void sceneDelStatus(int dchan, byte[] _parm) {
        byte _cur_optError;
        byte _scene;
        // Same layout as a configuration reply, but without the handle byte.
        _cur_optError = _parm[2];
        _scene = _parm[3];

        MqttResponse<MqttSceneDelBean> cmd = new MqttResponse<>();
        MqttSceneDelBean sceneDel;
        DeviceViewBean device;
        DeviceIBean sceneBean;
        //将场景删除信息通知MQTT
        device = IndexUtil.getDeviceByDchan(dchan);
        if (device != null) {
            //MQTT芒果数据对象
            sceneDel = new MqttSceneDelBean();
            sceneDel.setCtrlType("ble");
            sceneDel.setDevEpid(device.getEpid());
            sceneDel.setSceneId(String.valueOf(_scene));
            sceneDel.setState(String.valueOf(_cur_optError));
            //获取场景中虚拟设备EPID
            sceneBean = IndexUtil.getSceneByMacVal(Constant.DEFAULT_MAC, String.valueOf(_scene));
            if (sceneBean != null) {
                sceneDel.setSceneEpid(sceneBean.getEpid());
            }
            cmd.setParam(sceneDel);
        }
        // Deletion results are posted under event code 16386, with the same fallback for an
        // unknown channel.
        EventBus.getDefault().post(new MessageEvent(16386, cmd));
    }

    /// <summary>
    /// 门锁状态报告
    /// </summary>
    private void doorStatus(int dchan, byte[] parm) {
        // parm[1] selects the sub-report: 1 is a lock state update and 10 is a sleep setting; any
        // other value is dropped without logging.
        switch (parm[1]) {
            case 1:// 门锁状态更新返回
                doorStatusUpdate(dchan, parm);
                break;
            case 10:// 休眠时间
                doorSleepStatus(dchan, parm);
                break;
            default:
                break;
        }
    }

    /// <summary>
    /// 门锁状态更新返回
    /// </summary>
    private void doorStatusUpdate(int dchan, byte[] _parm) {
        byte _status = _parm[2];

        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device == null) {
            return;
        }

        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        // The status is inverted: 0x01 is posted as "0" and 0x00 as "1". Any other value leaves
        // the list empty, and the size check below then suppresses the event.
        switch (_status) {
            case 0x01:
                MqttCmd cb = new MqttCmd();
                cb.setEpid(device.getEpid());
                cb.setOid("1");
                cb.setVal("0");
                cmd.getEps().add(cb);
                break;
            case 0x00:
                cb = new MqttCmd();
                cb.setEpid(device.getEpid());
                cb.setOid("1");
                cb.setVal("1");
                cmd.getEps().add(cb);
                break;
        }

        if (cmd.getEps().size() > 0) {
            EventBus.getDefault().post(new MessageEvent(9, cmd));
        }
    }

    /// <summary>
    /// 休眠状态
    /// </summary>
    private void doorSleepStatus(int dchan, byte[] _parm) {
        byte _value;
        byte _sleepstatus;

        _sleepstatus = _parm[2];
        _value = _parm[3];

        DeviceViewBean device = IndexUtil.getDeviceByDchan(dchan);
        if (device == null) {
            return;
        }

        MqttResponse<MqttCmd> cmd = new MqttResponse<>();
        // parm[2] picks the oid, "161" for 1 and "160" for 0, and parm[3] supplies the value. Any
        // other selector posts nothing.
        switch (_sleepstatus) {
            case 0x01:
                MqttCmd cb = new MqttCmd();
                cb.setEpid(device.getEpid());
                cb.setOid("161");
                cb.setVal(String.valueOf(_value));
                cmd.getEps().add(cb);
                break;
            case 0x00:
                cb = new MqttCmd();
                cb.setEpid(device.getEpid());
                cb.setOid("160");
                cb.setVal(String.valueOf(_value));
                cmd.getEps().add(cb);
                break;
        }

        if (cmd.getEps().size() > 0) {
            // Unlike the lock state, sleep settings go out under event code 4376 and are not
            // written to the state cache.
            EventBus.getDefault().post(new MessageEvent(4376, cmd));
        }
    }
}
