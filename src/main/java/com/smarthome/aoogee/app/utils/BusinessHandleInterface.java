package com.smarthome.aoogee.app.utils;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.ble.CapacityBean;

/**
 * Device operations that hide the choice between Bluetooth mesh and Wi-Fi MQTT transport.
 */
public interface BusinessHandleInterface {
    /**
     * @param msg mqtt报文
     */
    void controlDevMsg(MqttCmd msg);

    /**
     * @param epid 控制设备
     * @param oid  属性oid
     * @param val  需要设置的值
     */
    void controlDevMsg(String epid, String oid, String val);


    /**
     * Value is sent as an object over Wi-Fi and converted to a string over BLE.
     */
    void controlDevMsg(String epid, String oid, Object value);

    /**
     * @param epid 控制设备
     * @param oid  属性oid
     * @param val  需要设置的值
     */
    void controlDevJson(String epid, String oid, Object val);

    /**
     * 获取设备的最新状态
     *
     * @param epid
     */
    void getDevStatusMsg(String epid);

    /**
     * 获取全部设备的最新状态
     */
    void getAllDevStatusMsg();


    /**
     * @param epid    设备
     * @param btnStep 按键编号
     */
    void testDevMsg(String epid, String btnStep);

    /**
     * 仅适用于蓝牙
     *
     * @param address 设备地址
     * @param btnStep 按键编号
     */
    void testDevMsgByAddress(int address, String btnStep);


    /**
     * 获取固件版本号
     * @param epid
     */
    void queueVersion(String epid);

    /**
     * 把设备绑定
     *
     * @param epid    源设备
     * @param btnStep 按键编号
     * @param dstEpid 绑定到的目标设备
     * @param cmd     目标设备对应的event
     */
    void bindDevMsg(String epid, String btnStep, String dstEpid, String cmd);

    /**
     * @param epid      面板设备
     * @param btnStep   按键编号
     * @param sceneEpid 场景编号 epid
     * @param sceneId   场景编号 value
     */
    void bindSceneMsg(String epid, String btnStep, String sceneEpid, String sceneId);

    /**
     * T31 按键绑定
     *
     * @param btnStep 按键编号
     * @param dstEpid
     * @param cmd     对应绑定的event
     */
    void t31BindDevMsg(String epid, String dstEpid, String btnStep, String cmd, int gressCmd);


    /**
     * FLOWER BEAUTY PREMIUM专属:为喷雾机添加滴答时间参数-控制端
     *
     * @param epid
     */
    void fb22CapACWater(String epid, CapacityBean capacityBean);

    /**
     * FLOWER BEAUTY PREMIUM专属:为喷雾机添加滴答时间参数-被控制端
     * 空调的工作模式和变频喷雾机的工作模式联动
     *
     */
    void fb22CapACBle();

    /**
     * FLOWER BEAUTY PREMIUM专属: 点击 新风 工作模式 panel联动配套空调
     * @param epid    Panel
     * @param dstEpid 配套空调
     */
    void fb22BindFreshAir(String epid, String dstEpid);

    /**
     * FLOWER BEAUTY PREMIUM专属: 空调控制 风向 配套电暖器
     * @param epid    Panel
     * @param dstEpid 配套电暖器
     */
    void fb22BindHeating(String epid, String dstEpid);

    /**
     * FLOWER BEAUTY PREMIUM专属： 空调吹凉风的时候滴答滴答响，多久响一次
     *
     * @param epid
     * @param dstEpid  列表中的空调设备
     * @param statusEpid   空调的开关状态设备，在状态列表中
     */
    void fb22BindAC(String epid,String dstEpid, String statusEpid);

    /**
     * FP10 调色，调白温
     *  @param epid
     * @param dstEpid  设备型号
     * @param cData  字节
     */
    void fp10Cap(String epid, String dstEpid, String cData);

    /*
     * 把设备添加到组
     * @param epid  需要被操作的设备
     * @param dchan 需要被添加的组别
     * @return
     */
    boolean groupAddDev(String epid, String dchan);
    /*
     * 把设备干组
     * @param epid  需要被操作的设备
     * @param dchan 需要被干掉的组别
     * @return
     */
    boolean groupDelDev(String epid, String dchan);

    /*
     * 解散组
     *
     * @param dchan 需要被干掉的组别
     * @return
     */
    boolean dissolveGroup(String dchan);

    /*
     * 删除设备
     *
     * @param dchan 需要被干掉的设备
     * @return
     */
    boolean deleteDevice(String dchan);

    /**
     * @param epid    panel编号
     * @param sceneId 场景的编号
     */
    void sceneAddDev(String epid, String sceneId);

    /**
     * @param epid    panel编号
     * @param sceneId 场景的编号
     */
    void sceneDelDev(String epid, String sceneId);

    /**
     * 删除场景
     *
     * @param sceneId 场景的编号
     */
    void sceneDel(String sceneId);

    /**
     * FK20 Cap设置
     *
     * @param epid
     * @param num
     * @param combine
     * @param sleepTime
     */
    void fk20Cap(String epid, String num, String combine, String sleepTime);

}
