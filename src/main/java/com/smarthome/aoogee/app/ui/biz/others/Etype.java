package com.smarthome.aoogee.app.ui.biz.others;

/**
 * Numeric device-type codes; values are not contiguous, with 25–31, 34–47, 51–96 and 98–252
 * unassigned here.
 */
public class Etype {
    public static final int SCENE=1;
    public static final int LIGHT=2;//灯
    public static final int CURTAIN=3;//窗帘
    public static final int AIR_CONDITION=4;//空调
    public static final int MUSIC=5;//背景音乐
    public static final int TV=6;//电视
    public static final int AMPLIFIER=7;//功放
    public static final int PROJECTOR=8;//投影
    public static final int PLAYER=9;//视频播放器
    public static final int REMOTE_CONTROLLER=10;//遥控转发器
    public static final int MONITOR=11;//监控
    public static final int CONTROLLER=12;//控制器
    public static final int WATER_HEATER=13;//热水器
    public static final int NUANTONG=14;//地暖
    public static final int TOPBOX=15;//机顶盒
    public static final int SENSOR=16;//传感器
    public static final int ALARM=17;//报警器
    public static final int PANEL=18;//面板
    public static final int MATRIX=19;//矩阵
    public static final int DOORLOCK=20;//门锁
    public static final int SEQUENCER=21;//顺序器
    public static final int LON_NUANTONG=22;//LON协议地暖
    public static final int AIRSWITCH=23;//空气开关
    public static final int DOORBELL_INTERCOM = 24;//可视对讲
    public static final int WATER_METER = 48;//水表
    public static final int AMMETER = 49;//电表
    public static final int INVERTER = 50;//逆变器
    /**
     * Digital output and input share the 32–33 range, separate from the appliance codes 1–24.
     */
    public static final int DO=32;//OUT
    public static final int DI=33;//IN
    public static final int GATEWAY =253;//网关
    public static final int MASTER_CONTROLLER=254;//块主控
    public static final int OTHER=255;//其他
    /**
     * Declared out of numeric order; lookups by value must not assume the fields are sorted.
     */
    public static final int SMART_BED = 97;//智能床垫


}
