/*
 * Drives the last step of an access-point WiFi setup: it builds an encrypted "set" message holding
 * the chosen SSID, password and MQTT broker settings, then broadcasts it over UDP port 3333 to the
 * subnet of the current DHCP gateway. Broadcasts repeat every 300 ms on short-lived scheduler
 * threads until isReceiveData turns true. That happens on a "result" reply with a MAC, on an MQTT
 * event of type 56 matching that MAC, or when the 10-second timeout fires. After that an "exit"
 * message is sent. Tapping done registers the MAC through joinGateway, then updateXml, then opens
 * MainActivity.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.apconfig;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.JoinGatewayBean;
import com.norteren.org.testbean.UdpDoorLockBean;
import com.norteren.org.testbean.UdpDoorLockResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.AESencrypt;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.MD5Utils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.util.ConnectionDetector;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApWiFiConfigResultActivity extends BaseSupportActivity {


    /**
     * Bundle keys read in initParams. A missing key yields an empty string rather than null.
     */
    public static final String KEY_WIFI_SSID    = "key_ssid";
    public static final String KEY_WIFI_PWD     = "key_wifi_pwd";


    TextView       tvDone;
    MyActionBar    mMyActionBar;
    ImageView      ivResult;
    TextView       tvTitle;
    TextView       tvSubTitle;
    LinearLayout   llResultFail;
    TextView       tvCancel;
    TextView       tvReset;

    /**
     * Plain-text credentials from the bundle. startPing encrypts both before they go into udpBean.
     */
    String ssid,pwd;
    /**
     * Holds the last non-empty MAC seen in a UDP reply.
     */
    String devMac = "";

    /**
     * Last reply parsed in receiveData. It stays null until a datagram containing "result"
     * arrives. onMoonEvent and addDevice both depend on it.
     */
    UdpDoorLockResBean resBean;
    UdpDoorLockBean    udpBean;

    /**
     * Becomes true in resultSuccess. pingLocalGateway reads it to choose between another "set"
     * round and a single "exit" message.
     */
    boolean isReceiveData = false;

    /**
     * Static, so one socket bound to port 3333 is shared by startFind, startExit and receiveData.
     * It is opened lazily and closed and nulled in onDestroy.
     */
    public static DatagramSocket mDatagramSocket;

    private Handler mHandler = new Handler();


    /**
     * Timeout posted by initData for 10 s. When it fires it shows success, not failure.
     * resultSuccess and onDestroy remove it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            resultSuccess();
        }
    };

    /**
     * Incremented once per pingLocalGateway call and sent as the message id. For example, the
     * third round sends id "3" in both "set" and "exit" messages.
     */
    private int mPingDoorLockCount = 0;

    /**
     * Re-enters pingLocalGateway, which is what makes the broadcast repeat while no success has
     * been recorded.
     */
    Runnable mRunnablePingLocal = new Runnable() {
        @Override
        public void run() {
            pingLocalGateway();
        }
    };

    Runnable mRunnablePing = new Runnable() {
        @Override
        public void run() {
            // Runs on a scheduler thread, so the blocking socket work stays off the UI thread.
            final WifiManager      wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final String           broadcast   = long2ip(wifiManager.getDhcpInfo().gateway);
            // The replace removes literal backslash-n sequences from the JSON text, not real line
            // breaks.
            String end = startFind(broadcast, JSON.toJSONString(udpBean).replace("\\n",""));
        }
    };

    /**
     * Sends "exit" to the same broadcast address, then calls resultSuccess again.
     */
    Runnable mRunnableExit = new Runnable() {
        @Override
        public void run() {
            final WifiManager      wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final String           broadcast   = long2ip(wifiManager.getDhcpInfo().gateway);
            String end = startExit(broadcast);

            resultSuccess();
        }
    };



    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Type 56 carries an MqttResponse. It only counts as success when a UDP reply already set
        // resBean and its MAC equals the one in the MQTT message.
        if(event.getType() == 56){
            MqttResponse res = (MqttResponse) event.getContent();
            if(resBean != null && res.getMac().equals(resBean.getMac())){
                resultSuccess();
            }
        }
    }


    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Empty defaults keep the later encrypt and length calls working on a non-null string.
        ssid = bundle.getString(KEY_WIFI_SSID,"");
        pwd = bundle.getString(KEY_WIFI_PWD,"");
    }

    @Override
    public void initView() {
        tvDone = findView(R.id.tv_done);
        // Done, cancel and reset all route their clicks to viewClickEvent.
        tvDone.setOnClickListener(this);
        mMyActionBar = findView(R.id.myActionBar);
        ivResult = findView(R.id.iv_result);
        tvTitle = findView(R.id.tv_result);
        tvSubTitle = findView(R.id.tv_sub_title);
        llResultFail = findView(R.id.ll_result_fail);
        tvCancel = findView(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        tvReset = findView(R.id.tv_reset);
        tvReset.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The order matters: startPing builds udpBean and starts the first round, then the
        // 10-second timeout is armed. With a null handler only a new Handler is created and no
        // timeout is posted.
        startAnimation(ivResult);
        startPing();

        if (mHandler != null)
            mHandler.postDelayed(mRunnable, 10000);
        else
            mHandler = new Handler();

    }




    // Shows the rotating progress animation
    private void startAnimation(ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
        // ivResult.clearAnimation in resultSuccess or resultFail is what stops it.
        animation.setRepeatMode(Animation.INFINITE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * Callers include socket and scheduler threads, hence runOnUiThread for the views. The flag is
     * set before the UI update so that the pingLocalGateway call at the end schedules "exit"
     * instead of another "set".
     */
    private void resultSuccess(){
        isReceiveData = true;
        Log.e(TAG, "发送的次数为" + mPingDoorLockCount + "；");
        mHandler.removeCallbacks(mRunnable);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivResult.clearAnimation();
                ivResult.setImageResource(R.mipmap.icon_ap_wifi_result_success);
                tvTitle.setText("配置成功");
                tvTitle.setTextColor(getResources().getColor(R.color.color_61c562));
                tvSubTitle.setText("点击“完成”进入下一步");
                tvDone.setVisibility(View.VISIBLE);
                llResultFail.setVisibility(View.GONE);

                pingLocalGateway();


            }
        });
    }

    /**
     * Reached when a "result" reply has no MAC. Cancel and reset on the shown panel both just
     * finish the screen.
     */
    private void resultFail(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivResult.clearAnimation();
                ivResult.setImageResource(R.mipmap.icon_ap_wifi_result_fail);
                tvTitle.setText("配置失败");
                tvTitle.setTextColor(getResources().getColor(R.color.color_ff0600));
                tvSubTitle.setText("是否返回重新设置WiFi");
                tvDone.setVisibility(View.GONE);
                llResultFail.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The MD5 of a string built from the home id and login name is the key for every encrypt2PHP
     * call below, covering the SSID, the password and both broker configs. Constant.isDebug()
     * picks which broker settings go out.
     */
    private void startPing(){

        mPingDoorLockCount = 0;
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        String plainText = String.format("projid=%s&uid=%s@users.example&str=YOUR_SIGN_SECRET", loginInfo.getHomeId(), loginInfo.getLoginName());
        String sign = MD5Utils.MD5Encode(plainText);
        MqttLocalConfig mqConifg = new MqttLocalConfig();
        udpBean = new UdpDoorLockBean();
        if(Constant.isDebug()){
            mqConifg.setIp("test-broker.example");
            mqConifg.setPort("1883");
            mqConifg.setUser("YOUR_MQTT_USER");
            mqConifg.setPwd("YOUR_TEST_MQTT_PASSWORD");
        }else{
            mqConifg.setIp("broker.example");
            mqConifg.setPort("1883");
            mqConifg.setUser("YOUR_MQTT_USER");
            mqConifg.setPwd("YOUR_MQTT_PASSWORD");
        }

        String mqtt = "";
        // The local MQTT section is only added when Constant holds a local config. Otherwise that
        // field of udpBean stays unset.
        if(Constant.getMqttLocalConfig() != null){
            mqtt = AESencrypt.encrypt2PHP(sign,JSON.toJSONString(Constant.getMqttLocalConfig()));

            udpBean.setLocal_mq_info(mqtt);
        }

        String text = JSON.toJSONString(mqConifg);
        String se = AESencrypt.encrypt2PHP(sign,text);
        udpBean.setOp("set");
        udpBean.setUid(loginInfo.getLoginName());
        udpBean.setProjid(loginInfo.getHomeId());
        // The MAC field carries the logged-in account's sn, not the device's MAC.
        udpBean.setMac(loginInfo.getSn());
        udpBean.setSsid(AESencrypt.encrypt2PHP(sign,ssid));
        udpBean.setPwd(AESencrypt.encrypt2PHP(sign,pwd));
        udpBean.setCloud_mq_info(se);
        Log.i(TAG,"startPing: mqtt: "+ se);
        Log.i(TAG,"startPing: ssid: "+ ssid);
        // Only the password length is logged, never the password itself.
        Log.i(TAG,"startPing: pwd length: "+ pwd.length());


        pingLocalGateway();
    }

    /**
     * Each call creates its own single-thread scheduler. Before success it queues the next call at
     * 300 ms and the broadcast at 100 ms. After success it queues only the exit send at 100 ms.
     * For example, round 1 sends id "1" at about 100 ms and round 2 starts at about 300 ms.
     */
    private void pingLocalGateway(){
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

        mPingDoorLockCount++;
        // The id is written into the shared udpBean before the send is scheduled, so the broadcast
        // carries this round's count.
        udpBean.setId(String.valueOf(mPingDoorLockCount));
        try {
            Log.e("pingDoorLock", "mPingDoorLockCount：" + mPingDoorLockCount);
            if (!isReceiveData)
                service.schedule(mRunnablePingLocal, 300, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e("pingDoorLock", "Exception e===========================");
            e.printStackTrace();
        }
        if (!isReceiveData)
            service.schedule(mRunnablePing, 100, TimeUnit.MILLISECONDS);
        else
            service.schedule(mRunnableExit, 100, TimeUnit.MILLISECONDS);
        // the scheduled runs still go ahead; the thread ends after them
        service.shutdown();
    }




    /**
     * Resolves the broadcast address and opens the shared socket on first use, with broadcast
     * enabled so subnet-wide sends are allowed. It then sends the payload bytes in the platform
     * default charset. Any exception is printed and null is returned.
     */
    public String startFind(String broadcast,String findGatewayStr) {
        String mBackMsg = null;
        try {
            InetAddress local = InetAddress.getByName(broadcast);
            if (mDatagramSocket == null) {
                mDatagramSocket = new DatagramSocket(3333);
                mDatagramSocket.setBroadcast(true);
            }
            // 2. 创建数据
            String   str  = findGatewayStr;
            // getBytes without a charset uses the platform default, which on Android is UTF-8.
            byte[]   data = str.getBytes();
            // 3. 创建数据包
            DatagramPacket dp = new DatagramPacket(data, data.length);
            dp.setAddress(local);
            dp.setPort(3333);
            // 4. 发送
            mDatagramSocket.send(dp);
            Log.i("本地网关发现包", "发送数据:" + str);
            // Replies are handled inside receiveData, which updates resBean and the UI.
            do {
                mBackMsg = receiveData();
            } while (mBackMsg == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBackMsg;
    }

    /**
     * Same send path as startFind, but with a fresh bean carrying only op "exit" and the current
     * round number as id.
     */
    public String startExit(String broadcast){
        String mBackMsg = null;
        try {
            InetAddress local = InetAddress.getByName(broadcast);
            if (mDatagramSocket == null) {
                mDatagramSocket = new DatagramSocket(3333);
                mDatagramSocket.setBroadcast(true);
            }
            // 2. 创建数据
            UdpDoorLockBean data = new UdpDoorLockBean();
            data.setOp("exit");
            data.setId(String.valueOf(mPingDoorLockCount));

            String   str  = JSON.toJSONString(data);
            byte[]   sdata = str.getBytes();
            // 3. 创建数据包
            DatagramPacket dp = new DatagramPacket(sdata, sdata.length);
            dp.setAddress(local);
            dp.setPort(3333);
            // 4. 发送
            mDatagramSocket.send(dp);
            Log.e("WiFi直连", "发送数据:" + str);
            do {
                mBackMsg = receiveData();
            } while (mBackMsg == null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mBackMsg;
    }

    public String receiveData() {
        // A 1024-byte buffer. A longer datagram is cut to 1024 bytes by DatagramSocket.receive.
        byte[] getBuf = new byte[1024];
        DatagramPacket dpn = new DatagramPacket(getBuf, getBuf.length);
        dpn.getAddress();
        try {
            if (mDatagramSocket == null)
                Log.e("dataSocket", "null");
            mDatagramSocket.receive(dpn);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String dpnstr;
        // An empty or failed receive leaves the length at 0 and falls through to null.
        if (dpn.getLength() != 0) {
            dpnstr = new String(getBuf, 0, dpn.getLength());
            Log.e("WiFi直连", "接收到数据:" + dpnstr);
            // Text without "result" is ignored. Only text containing it is parsed.
            if (!dpnstr.contains("result")) {
                return null;
            }
            resBean = JSONObject.parseObject(dpnstr, UdpDoorLockResBean.class);
            // Replies whose op is "set" are dropped without touching devMac or the UI.
            if(resBean.getOp().equals("set"))
                return null;
            if (!StringUtils.isEmpty(resBean.getMac()))
                devMac = resBean.getMac();

            // An op of "result" with a MAC means success; with an empty MAC it means failure.
            // Every path returns null, so results reach callers only through resBean and the UI
            // methods.
            if (resBean.getOp().equals("result")) {
                if (!StringUtils.isEmpty(resBean.getMac())) {
                    //成功
                    resultSuccess();
                } else {
                    resultFail();
                }
            }

            return null;
        }
        return null;
    }

    // Broadcast address of the gateway's /24 subnet
    private String long2ip(long ip) {
        // DhcpInfo stores the address low byte first. A gateway of 0x0101A8C0 gives 192, 168 and
        // 1, producing 192.168.1.255.
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xff).append(".");
        sb.append((ip >> 8) & 0xff).append(".");
        sb.append((ip >> 16) & 0xff).append(".");
        sb.append("255");
        return sb.toString();
    }




    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ap_wifi_config_result;
    }

    @Override
    public void viewClickEvent(View v) {

        switch (v.getId()) {

            case R.id.tv_done:
                // Registration needs a network connection. Without one, only a toast is shown.
                if(ConnectionDetector.isNetworkAvailable(mActivity)) {
                    showLoading();
                    addDevice(resBean);
                    // Done stays disabled for 15 s so repeated taps cannot start parallel
                    // joinGateway requests.
                    tvDone.setEnabled(false);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvDone.setEnabled(true);
                                }
                            });

                        }
                    }, 15000);
                }else {
                    BdToastUtil.show("请先连接网络后再试！");
                }
                break;
            case R.id.tv_cancel:
            case R.id.tv_reset:
                // Both failure-panel buttons close the screen. onDestroy then releases the socket.
                finish();
                break;
        }
    }

    /**
     * Runs on the UI thread from the click and sleeps 200 ms first. A null resBean throws inside
     * the try, which is caught and shown as a toast. An empty MAC gets its own toast. Both return
     * before any request is made.
     */
    private void addDevice(UdpDoorLockResBean mac) {

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {

            if (!StringUtils.isEmpty(mac.getMac())) {


            } else {
                BdToastUtil.show("未收到设备MAC信息，请重置门锁后再试");
                return;
            }
        }catch (NullPointerException e){
            BdToastUtil.show("添加失败，请重置门锁后再试");
            return;
        }

        if (mac == null) {
            BdToastUtil.show("未收到设备MAC信息，请重置门锁后再试");
            return;
        }

        // The device is registered with a fixed model string plus the MAC the device reported.
        JoinGatewayBean bean = new JoinGatewayBean("FQ70", mac.getMac());

        AoogeeApi.getInstance().joinGateway(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String transID, Object response) throws Exception {
                loadingDismiss();
                EntityBase222 entity = (EntityBase222) response;
                // Status "0" means the join succeeded. The home data is then refreshed, and
                // MainActivity opens with update_homebean set. Any other status shows the server's
                // message.
                if("0".equals(entity.getStatus())){
                    // 请求更新家信息
                    AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
                        @Override
                        public void onSuccess(String transID, Object response) throws Exception {
                            //                      跳回主页面
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("update_homebean", true);
                            startActivity(MainActivity.class, bundle);
                        }

                        @Override
                        public void onFailure(String transID, Object response) {

                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });

                }else{
                    BdToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String transID, Object response) {
                // Every callback path dismisses the loading shown in viewClickEvent.
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the static socket makes the next startFind or startExit open a new one on port
        // 3333. The timeout is only removed here when the socket was still open.
        if (mDatagramSocket != null && !mDatagramSocket.isClosed()) {
            mDatagramSocket.close();
            mDatagramSocket = null;
            mHandler.removeCallbacks(mRunnable);

        }
    }
}
