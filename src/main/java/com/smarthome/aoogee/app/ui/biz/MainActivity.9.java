package com.smarthome.aoogee.app.ui.biz;

import android.Manifest;
import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.ExtBean;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestOnOffline;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.BackAudioPlaySongBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.permissionx.guolindev.PermissionX;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.others.AudioPlayUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.round.CircleImageView;
import com.smarthome.aoogee.app.utils.AESencrypt;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.MD5Utils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.util.Base64;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {

    private AffairManager mAffairManager = new AffairManager();


    private TextView mTv_role;
    private View mView_connect_status;
    private CircleImageView rciPlayerCover;
    private CheckedTextView ivPlayerControl;
    private TextView tvSongName;
    private TextView mTv_connect_tip;

    private AudioPlayUtil mAudioPlayUtil1;

    public static DatagramSocket mSocket_pingGateway;

    private boolean mContinuePingLocalGateway = false;//控制是否继续发 ping 包
    private boolean mIsFindLocalMqttConfig = false;//是否已找到本地mqtt配置
    private int mPingLocalGatewayCount = 0;

    private LoginInfo loginInfo;
    MqttLocalConfig localConfig;
    String hostNoPort;
    MyMqttService.IService iService;//数据交互接口

    Runnable mRunnablePingLocal;
    Runnable mRunnablePing;

    private void pingLocalGateway() {
        ScheduledExecutorService mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        mPingLocalGatewayCount++;
        try {
            if (mContinuePingLocalGateway && mPingLocalGatewayCount < 10) {
                mScheduledExecutor.schedule(mRunnablePingLocal, 100, TimeUnit.MILLISECONDS);
            } else {
                if (mSocket_pingGateway != null && mSocket_pingGateway.isConnected()) {
                    mSocket_pingGateway.close();
                    mSocket_pingGateway = null;
                }
            }
        } catch (Exception e) {
            AppLog.e("pingLocalGateway", "Exception e===========================");
            e.printStackTrace();
        }

        mScheduledExecutor.schedule(mRunnablePing, 100, TimeUnit.MILLISECONDS);
    }

    public String startFind(String host, String broadAddress) {
        String findResult = null;
        try {
            InetAddress broadcastAddr = InetAddress.getByName(host);
            if (mSocket_pingGateway == null) {
                mSocket_pingGateway = new DatagramSocket(1901);
                mSocket_pingGateway.setBroadcast(true);
            }

            byte[] data = broadAddress.getBytes();

            DatagramPacket sendPacket = new DatagramPacket(data, data.length);
            sendPacket.setAddress(broadcastAddr);
            sendPacket.setPort(1901);
            mSocket_pingGateway.send(sendPacket);
            while (true) {

                findResult = receiveData();
                if (findResult != null) {
                    break;
                }
            }
        } catch (Exception e) {
            findResult = null;
        }
        return findResult;
    }

    public String receiveData() {
        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        String dev_ip = packet.getAddress() + "";

        try {
            if (mSocket_pingGateway == null) {
                Log.e("dataSocket", "null");
            } else {
                mSocket_pingGateway.receive(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (packet.getLength() != 0) {

            String findResult = new String(data, 0, packet.getLength());
            if (findResult.indexOf("HTTP/1.1 200 OK") >= 0) {
                String data_ = findResult.replace(" ", "");
                String[] strs = data_.split("\\r\\n");
                Map<String, String> map = new HashMap();
                for (int i = 0; i < strs.length; i++) {
                    if (strs[i].contains("HOST")) {
                        map.put("HOST", strs[i].substring(5));
                    } else if (strs[i].contains("Location")) {
                        map.put("Location", strs[i].substring(9));
                    } else if (strs[i].contains("MODEL")) {
                        map.put("MODEL", strs[i].substring(6));
                    } else if (strs[i].contains("ST")) {
                        map.put("ST", strs[i].substring(3));
                    } else if (strs[i].contains("MAC")) {
                        map.put("MAC", strs[i].substring(4));
                    } else if (strs[i].contains("MAN")) {
                        map.put("MAN", strs[i].substring(4));
                    } else if (strs[i].contains("EXT")) {
                        map.put("EXT", strs[i].substring(4));
                    } else if (strs[i].contains("Self_mac")) {
                        map.put("Self_mac", strs[i].substring(9));
                    }
                }
                String host = map.get("HOST");
                String MAC = map.get("MAC");
                String EXT = map.get("EXT");

                if (host != null && MAC != null && loginInfo != null && loginInfo.getSn() != null && !StringUtils.isEmpty(loginInfo.getSn()) && MAC.contains(loginInfo.getSn()) && !StringUtils.isEmpty(EXT)) {
                    String hostAddress = host.split(":")[0];
                    ExtBean extBean = JSON.parseObject(EXT, ExtBean.class);
                    if (extBean != null && "user-valid".equals(extBean.getStatus())) {
                        String mqInfo = extBean.getMqInfo();
                        MqttLocalConfig mqttLocalConfig = null;
                        try {
                            //MessageFormat適用於小量格式化訊息.
                            String params = MessageFormat.format("mac={0}&uid={1}@mqtt.example&str=MQTT_KEY_SALT_PLACEHOLDER", MAC.toLowerCase(), loginInfo.getLoginName());
                            String aesKey = MD5Utils.MD5Encode(params);
                            String decrypt2PHP = AESencrypt.decrypt2PHP(aesKey, mqInfo);
                            mqttLocalConfig = JSON.parseObject(decrypt2PHP, MqttLocalConfig.class);
                            Log.i("MainActivity", "receiveData: ip: " + mqttLocalConfig.getIp() + "; port: " + mqttLocalConfig.getPort());
                            Log.i("MainActivity", "receiveData: user: " + mqttLocalConfig.getUser());
                            if (StringUtils.isEmpty(mqttLocalConfig.getIp())) {
                                mqttLocalConfig.setIp(hostAddress);
                                hostNoPort = hostAddress;
                            } else {
                                hostNoPort = mqttLocalConfig.getIp();
                            }
                            localConfig = mqttLocalConfig;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Constant.setMqttLocalConfig(mqttLocalConfig);
                        LocMqtt(mqttLocalConfig);
                    }
                }

            }
        }

        return null;
    }

    private void LocMqtt(MqttLocalConfig mqttConfig) {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTv_role.setText("内网");

                if (mqttConfig != null) {
                    if (mIsFindLocalMqttConfig) {
                        return;
                    }
                    mContinuePingLocalGateway = false;
                    mIsFindLocalMqttConfig = true;
                    AppLog.e("MainActivity", "*********************************************开始走本地Mqtt控制*********************************************");
                    connectLocMqtt();
                }
            }
        });

    }

    /**
     * 连接远程mqtt
     */
    private void connectRemMqtt() {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        if (MyApplication.isNetworkOnline(this)) {
            Log.e("MainActivity", "connectRemMqtt: 连接远程mqtt");
            if (iService != null) {
                iService.disconnectRemMqtt();
                iService.connectRemMqtt();
            }
        } else {
            Log.e("MainActivity", "connectRemMqtt: 网络不可用");
        }
    }

    /**
     * 连接本地mqtt
     */
    private void connectLocMqtt() {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }

        Log.e("MainActivity", "connectLocMqtt: 连接本地mqtt");
        if (iService != null) {
            iService.disconnectLocalMqtt();
            iService.connectLocalMqtt();
        }
    }

    private String long2ip(long ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf((int) (ip & 255)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 255)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 255)));
        sb.append('.');


        sb.append("255");

        return sb.toString();
    }

    public void showConnectStatusView(final String tip) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView_connect_status.setVisibility(View.VISIBLE);
                mTv_connect_tip.setText(tip);
            }
        });
    }

    public void hideConnectStatusView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView_connect_status.setVisibility(View.GONE);
            }
        });
    }

    public void reConnectMqtt() {
        if (iService != null) {
            iService.connectRemMqtt();
            iService.connectLocalMqtt();
        }
    }

    int reConnectCount;

    public void timeToReConnectMqtt() {
        reConnectCount++;
        try {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (reConnectCount < 15) {
                        reConnectMqtt();
                    } else {
                        reConnectCount = 0;
                    }
                }
            }, 3 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送 mqtt app 上 下线
     */
    private void sendMqttOnOffLine(boolean isOnLine) {
        MqttRequestOnOffline mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineBean(isOnLine);
        MessageEvent msgEvent = new MessageEvent(4615, mqttReqBase);
        EventBus.getDefault().post(msgEvent);
    }

    //背景音乐控制
    public void mqttControlDevice(String oid, String val) {
        String epid = StoreAppMember.getInstance().getBackAudioBean().getEpid();
        MqttRequestControl mqttReqBase       = MqttTools.getInstance(mActivity).getMqttRequestControl(epid,val,oid);


        MessageEvent msgEvent = new MessageEvent(4612, mqttReqBase);

        EventBus.getDefault().post(msgEvent);
    }


    /**
     * 获取设备在线离线状态
     */
    private void sendMqttGetDevOnOfflineListMsg() {
        if (IndexUtil.isCascade()) {
            for (int i = 0; i < IndexUtil.getGatewayEpidList().size(); i++) {
                DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(i));
                if (gatewayBean != null) {
                    MqttBleRequestBase mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineDeviceList(gatewayBean);
                    if (mqttReqBase != null) {
                        MessageEvent msgEvent = new MessageEvent(4609, mqttReqBase);
                        EventBus.getDefault().post(msgEvent);
                    }
                }
            }
        } else {
            if (IndexUtil.getGatewayEpidList().size() <= 0) {
                return;
            }
            DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(0));
            MqttBleRequestBase mqttReqBase = MqttTools.getInstance(mActivity).getMqttOnOfflineDeviceList(gatewayBean);
            if (mqttReqBase == null) {
                return;
            }
            MessageEvent msgEvent = new MessageEvent(4609, mqttReqBase);
            EventBus.getDefault().post(msgEvent);
        }
    }

    /**
     * 查询各网关下所有设备的状态
     */
    final void sendMqttSearchAllDevStatusMsg() {
        Log.e("MainActivity", "sendMqttSearchAllDevStatusMsg: ");
        List<String> gatewayList = IndexUtil.getGatewayEpidList();
        Map<String, List<String>> gatewayDevMap = new HashMap<>();
        for (String gatewayEpid : gatewayList) {
            DeviceViewBean device = IndexUtil.getDeviceByEpid(gatewayEpid);
            if (device == null) {
                continue;
            }
            if (Integer.parseInt(device.getEtype(), 16) != 0xfd) {//非零火线类型
                continue;
            }
            List<DeviceViewBean> list_dev = IndexUtil.getDeviceListByGwMac(device.getGwMac());
            if (list_dev.size() == 0) {
                continue;
            }
            List<String> tepList = new ArrayList<>();
            for (int i = 0; i < list_dev.size(); i++) {
                tepList.add(list_dev.get(i).getEpid());
            }
            gatewayDevMap.put(device.getGwMac(), tepList);
        }
        MessageEvent msgEvent;
        MqttBleRequestBase mqttReqBase;
        for (String gatewayMac : gatewayDevMap.keySet()) {
            List<String> sarchList = gatewayDevMap.get(gatewayMac);
            if (sarchList == null || sarchList.size() == 0) {
                continue;
            }
            if (CommonToolUtils.getGatewayVersionStage(gatewayMac) >= 2) {
                int[] epids = new int[sarchList.size()];
                for (int i = 0; i < sarchList.size(); i++) {
                    epids[i] = Integer.parseInt(sarchList.get(i));
                }
                mqttReqBase = MqttTools.getInstance(mActivity).getAllDeviceStatus(gatewayMac, epids);
                msgEvent = new MessageEvent(4609, mqttReqBase);
                EventBus.getDefault().post(msgEvent);
            } else {
                //流畅模式
                if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable()) {
                    return;
                }
                mAffairManager = new AffairManager();
                mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {

                    @Override
                    public void doAffair(Object object) {
                        if (object instanceof String) {
                            String devEpid = (String) object;
                            BusinessHandle.getInstance(mActivity).getDevStatusMsg(devEpid);
                        }
                    }

                    @Override
                    public void affairDestroy() {
                    }
                });
                for (int i = 0; i < sarchList.size(); i++) {
                    String devEpid = sarchList.get(i);
                    mAffairManager.handleAffair(devEpid, 75L);
                }
            }
        }
    }

    public void playBtnBeef() {
        if (StoreAppMember.getInstance().getIsPlayBtnClickBeef(mActivity)) {
            mAudioPlayUtil1.playAudioFile(AudioPlayUtil.BTN_SOUND2);
        }
    }

    public void playVibrator() {
        if (!StoreAppMember.getInstance().getIsPlayBtnClickVibrate(mActivity)) {
            return;
        }
        final boolean hasVibrationMode = PermissionX.isGranted(mActivity, Manifest.permission.VIBRATE);
        if (hasVibrationMode) {
            ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).vibrate(100);
        }
    }

    public void playDoorRing() {
        Log.i("MainActivity", "playDoorRing: ");
        if (StoreAppMember.getInstance().getIsPlayBtnClickBeef(mActivity)) {
            mAudioPlayUtil1.playAudioFileLoop(AudioPlayUtil.CALL_RING, -1);
        }

        if (!StoreAppMember.getInstance().getIsPlayBtnClickVibrate(mActivity)) {
            return;
        }
        boolean hasVibrationMode = PermissionX.isGranted(mActivity, Manifest.permission.VIBRATE);
        if (hasVibrationMode) {
            Vibrator vibrator = ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE));

            long[] callRingPattern = {300, 600, 300, 600};
            //second _parameter:-1不重复，非-1为从pattern的指定下标开始重复,参数0为一直震动，直到cancel()被调用
            vibrator.vibrate(callRingPattern, 2);
        }
    }

    public void stopDoorRing() {
        mAudioPlayUtil1.stopAudioPlay();
        ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).cancel();
    }

    public void stopVibrator() {
        ((Vibrator) getSystemService(Service.VIBRATOR_SERVICE)).cancel();
    }

    //关闭摄像头视频流
    public void stopPlayVideo() {
        MessageEvent msgEvent = new MessageEvent(13, null);
        EventBus.getDefault().post(msgEvent);
    }

    public void updatePlayerUI(String songJson) {
        BackAudioPlaySongBean song = JSON.parseObject(songJson, BackAudioPlaySongBean.class);
        //加载图片
        GlideUtil.loadImage(new String(Base64.decode(song.getMedia().getPicURL().trim())), rciPlayerCover, R.mipmap.icon_disc, R.mipmap.icon_disc);
        //播放源  netRadio 网络电台 cloudMusic 网络曲库 localMusic 本地曲库
        String mediaSrc = song.getMedia().getMediaSrc();
        switch (mediaSrc) {
            case "netRadio"://网络电台
                tvSongName.setText(song.getMedia().getSongName());
                break;
            case "cloudMusic"://歌曲名 + 歌手
            case "localMusic":
                if (song.getMedia().getSinger() == null || song.getMedia().getSinger().size() <= 0) {
                    return;
                }
                if (StringUtils.isEmpty(song.getMedia().getSinger().get(0).getName())) {
                    tvSongName.setText(song.getMedia().getSongName());
                    return;
                }
                tvSongName.setText(song.getMedia().getSongName() + " - " + song.getMedia().getSinger().get(0).getName());
                break;
            default:
                break;
        }
    }

    public void updatePlayerState(String playerState) {
        //播放状态 0-停止1-播放等待播放
        if ("1".equals(playerState)) {
            ivPlayerControl.setBackgroundResource(R.mipmap.ic_backaudio_player_pause);
            ivPlayerControl.setChecked(true);
        } else {
            ivPlayerControl.setBackgroundResource(R.mipmap.ic_backaudio_player_play);
            ivPlayerControl.setChecked(false);
        }
    }

    //---------------------------红外 零火开关的一些公共方法 start---------------------------

    private void updateInfraredCode(String epid) {

        String mIrrCode = MyApplication.getInstance().getCurrentDeviceState(epid, "255");
        if (StringUtils.isEmpty(mIrrCode) || "0".equals(mIrrCode)) {
            mIrrCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
        }


        String mode = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
        String temp = MyApplication.getInstance().getCurrentDeviceState(epid, "2");
        String wind = MyApplication.getInstance().getCurrentDeviceState(epid, "3");
        String windStrength = MyApplication.getInstance().getCurrentDeviceState(epid, "4");

        String temp_ = "1".equals(mode) ? "10,21" : "10,20";

        String mTemp = getInfraredVal(mIrrCode, temp_);
        //红外温度为IC温度-16,红外码0x00-0x0f对应温度16-31,设置红外码的时候对应进行偏移
        int ictemps = Integer.parseInt(temp, 10);

        ictemps -= 16;
        if (ictemps < 0) {
            ictemps = 0;
        }
        mTemp = getInfraredVal(mTemp, "1," + Integer.toHexString(ictemps));
        mTemp = getInfraredVal(mTemp, "0," + wind);
        mTemp = getInfraredVal(mTemp, "2," + windStrength);

        MyApplication.getInstance().setCurrentDeviceState(epid, "255", mTemp);
        MyApplication.getInstance().setAirConditionerArg(epid, mTemp);
    }


}
