/*
 * Runs as a foreground Android service holding two MQTT connections for the logged-in gateway: a
 * remote broker, and an optional local broker configured by Constant. Commands arrive as EventBus
 * events, broadcasts or binder calls and are published to the gateway's dev topic, on the local
 * client when connected and otherwise on the remote one. Control commands go over the BLE link
 * instead while one exists. Incoming messages from both brokers share one id window for
 * deduplication and are reposted on EventBus. A Handler serialises connecting, subscribing and a
 * self-rescheduling remote heartbeat whose unanswered ids raise an event.
 */
package com.smarthome.aoogee.app.server.mqtt;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.ezviz.sdk.configwifi.ap.ConnectionDetector;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttBaseRequest;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestOnOffline;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.log.MqttLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.BleConnectUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.ThreadPoolUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMqttService extends Service {

    /**
     * Templates whose "mac" and "nid" parts initTopic replaces. Their order is relied on: index 4
     * is read as the dev topic, index 5 as the heartbeat topic, and subscribeRem(String) pairs
     * entries by index with finalTopics. Example: serial "AB12" and login "u1" turn
     * "wg/mac/app/nid" into "wg/ab12/app/u1".
     */
    final String[] mMqttTopics = {
            "wg/mac/app/nid",
            "wg/mac/app/all",
            "wg/mac/app/alarm",
            "wg/mac/platform",
            "wg/mac/dev",
            "wg/mac/app/nid/heart_beat",
    };
    /**
     * Resolved topics, rebuilt by initTopic. Until a login with a serial is stored, it holds six
     * nulls, and the subscribe loops stop at the first null through their NullPointerException
     * catch.
     */
    private String[] finalTopics = new String[6];

    /**
     * The receivers switch on these exact strings, so a sender's action must match one of them
     * character for character.
     */
    public static final String MQTT_BASE_REM = "MyMqttService_mqtt_base_rem";
    public static final String MQTT_BASE_BY_DATA = "MyMqttService_mqtt_base_by_data";
    public static final String MQTT_SEARCH = "MyMqttService_mqtt_search";
    public static final String MQTT_CONTROL_JSON = "MyMqttService_mqtt_control_json";
    public static final String MQTT_CONTROL = "MyMqttService_mqtt_control";
    public static final String MQTT_IR_STUDY = "MyMqttService_mqtt_ir_study";
    public static final String MQTT_ONOFFLINE = "MyMqttService_mqtt_onoffline";
    public static final String MQTT_DISCONNECT = "MyMqttService_mqtt_disconnect";
    public static final String MQTT_CHECK_CONNECT = "MyMqttService_mqtt_check_connect";
    public static final String MQTT_CHECK_SUBSCRIBE = "MyMqttService_mqtt_check_subscribe";
    public static final String MQTT_SUBSCRIBE = "MyMqttService_mqtt_subscribe";
    public static final String MQTT_UNSUBSCRIBE = "MyMqttService_mqtt_unsubscribe";
    public static final String MQTT_UNSUBSCRIBE_AND_SUBSCRIBE = "MyMqttService_mqtt_unsubscribe_and_subscribe";

    public static final String SUBSCRIBE_MAC = "MyMqttService_subscribe_mac";
    private static final String TAG = "MyMqttService";
    private final Map<String, Integer> remMqttReSubCnt = new HashMap<>();
    private final Map<String, Integer> localMqttReSubCnt = new HashMap<>();
    private MqttAndroidClient remClient;//远程的client
    private MqttAndroidClient localClient;//本地的client
    private MqttConnectOptions remOptions;
    private MqttConnectOptions localOptions;
    /**
     * Recent "gwMac_id" keys shared by the remote and local callbacks, so a message delivered
     * through both brokers is handled once. It holds at most 21 entries and is cleared on every
     * connect success.
     */
    private final List<String> ids = new ArrayList<>();

    /**
     * Default remote URI. initRemClient replaces it with the stored server URL when one is saved.
     * Because it is static, the override lasts for the process.
     */
    private static String REM_MQTT_SERVER = "tcp://broker.example:1883";
    private static String LOCAL_MQTT_SERVER = "tcp://broker.example:1883";

    private final static String loginName = "<MQTT_USER>";
    private final static String loginPwd = "<MQTT_PASSWORD>";
    private final static String testLoginName = "<MQTT_USER>";
    private final static String testLoginPwd = "<MQTT_TEST_PASSWORD>";
    /**
     * Static, and reloaded from StoreAppMember by initTopic and checkSubscribe. Most send and
     * subscribe paths return or stop when it or its serial is null.
     */
    static LoginInfo loginInfo;
    /**
     * Set through setConnectCallback. Each subscribeRem pass tells it once whether the last
     * subscription's client is connected.
     */
    ConnectCallback callback;
    MyBinder myBinder;
    /**
     * Tokens from the latest connect and subscribe calls. sendMqttByLocalOrRem picks a broker by
     * their getClient().isConnected(), so nulling a connect token marks that client as unusable.
     */
    IMqttToken imtConnectLocal;
    IMqttToken imtConnect;
    IMqttToken imtSubscribe;
    IMqttToken imtSubscribeLocal;
    private MqttLocalConfig mMqttLocalConfig;
    private static final int MSG_WHAT_INIT_MQTT = 1002;
    private static final int MSG_WHAT_CHECK_HEART_BEAT_ID = 1003;
    private static final int MSG_WHAT_REMOVE_HEART_BEAT_ID = 1004;
    /**
     * Package-visible because the receivers post this code to mHandler directly.
     */
    static final int MSG_WHAT_CHECK_HEART_BEAT_RECEIVE = 1005;
    private static final int MSG_WHAT_SUBSCRIBE_REM = 1006;
    private static final int MSG_WHAT_SUBSCRIBE_LOCAL = 1007;
    private static final int MSG_WHAT_HANDLE_MQTT = 1008;
    /**
     * Heartbeat ids published but not yet echoed back. The list is static, so it is shared
     * process-wide. Because id is pre-incremented from 1, the first heartbeat id is "A_2". A miss
     * count above heartbeatLostLimit, meaning the third miss, fires the lost event.
     */
    private static final List<String> heartBeatIdList = new ArrayList<>();
    private static int id = 1;
    private static int heartBeatLostCnt = 0;
    private static final int heartBeatLostLimit = 2;

    public static final String MQTT_BEAN = "MyMqttService_mqtt_bean";
    public static final String MQTT_BLE_BASE = "MyMqttService_mqtt_ble_base";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request repeats the foreground promotion before returning the base class's
        // restart mode.
        showNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The pool thread only queues MSG_WHAT_INIT_MQTT 500 ms ahead, so the client itself is
        // built on the handler's thread.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                initRemAndLocalClient();
            }
        });
        showNotification();
        // A new binder is returned per bind. It exposes the service and the IService connect and
        // disconnect calls.
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs once all clients have unbound. It closes both connections even if the service
        // remains started.
        disconnect();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first foreground promotion uses notification id 1234 on a low-importance channel.
        // showNotification later promotes again with id 1 on a high-importance channel.
        startForeground();
        // Builds finalTopics and loads loginInfo before any connect. The isRegistered check avoids
        // EventBus's error on registering the same subscriber twice.
        initTopic(mMqttTopics);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void startForeground() {
        startForeground(1234, buildNotification());
    }

    private Notification buildNotification() {
        // Channels exist only from API 26. On older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "mqtt_channel", 
                    "MQTT Service", 
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        return new NotificationCompat.Builder(this, "mqtt_channel")
                .setContentTitle("MQTT服务运行中")
                .setSmallIcon(R.mipmap.ic_logo_vertical)
                .build();
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping all queued messages ends the heartbeat loop and any pending re-init or
        // subscribe before the clients close.
        mHandler.removeCallbacksAndMessages(null);
        disconnect();
        super.onDestroy();
    }
    // Called on a background thread when a MessageEvent is posted
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMoonEvent(MessageEvent messageEvent) {

        // Events are ignored while isActivate() is false. The type codes mirror the broadcast
        // actions, but here 4612 and 4613 publish straight to the remote client rather than
        // through the local-first data path.
        if (!MyApplication.getInstance().isActivate()) {
            Log.i(TAG, "handleMessage: App到后台，不处理mqtt");
            return;
        }
        int type = messageEvent.getType();
        switch (type) {
            case 4609: {
                MqttBleRequestBase mBaseRequest = (MqttBleRequestBase) messageEvent.getContent();
                sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //远程mqtt发送base代码
            case 4610: {
                MqttBaseRequest mqttBaseRequest = (MqttBaseRequest) messageEvent.getContent();
                sendMqttMessageByRem(mqttBaseRequest);
            }
            break;
            //远程mqtt发送搜索代码
            case 4611: {
                MqttRequestSearch mBaseRequest = (MqttRequestSearch) messageEvent.getContent();
                sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //远程mqtt发送控制代码
            case 4612: {
                MqttRequestControl mBaseRequest = (MqttRequestControl) messageEvent.getContent();
                sendMqttMessageByRem(mBaseRequest);
            }
            break;
            case 4613: {
                MqttRequestControlJson mBaseRequest = (MqttRequestControlJson) messageEvent.getContent();
                sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //远程mqtt发送红外学习代码
            case 4614: {
                MqttRequestIrstudy mqttRequestIrstudy = (MqttRequestIrstudy) messageEvent.getContent();
                sendMqttMessageByRem(mqttRequestIrstudy);
            }
            break;
            //远程mqtt上下线
            case 4615: {
                MqttRequestOnOffline mqttRequestOnOffline = (MqttRequestOnOffline) messageEvent.getContent();
                sendMqttMessageByRem(mqttRequestOnOffline);
            }
            break;
            case 4616: {
                String mac = (String) messageEvent.getContent();
                if (!TextUtils.isEmpty(mac))
                    subscribeRem(mac);
            }
            break;
            case 4617: {
                setSidUnSubscribe();
            }
            break;
            case 4618: {
                // Same order as the broadcast version: drop the previous serial's topics, rebuild
                // finalTopics, then subscribe.
                if (loginInfo != null) {
                    unsubscribe(loginInfo.getLastSn());
                    initTopic(mMqttTopics);
                    subscribeRem();
                }
            }
            break;
            case 4619: {
                disconnectRemMqtt();
                disconnectLocalMqtt();
            }
            break;
            case 4620: {
                disconnectLocalMqtt();
            }
            break;
            case 4622: {
                Message message = new Message();
                message.what = MSG_WHAT_CHECK_HEART_BEAT_RECEIVE;
                mHandler.sendMessage(message);
            }
            break;
            case 4623: {
                checkSubscribe();
            }
            break;
            default:
                break;
        }
    }

    public class MqttSendTask {}

    private void initData() {
        initTopic(mMqttTopics);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MQTT_BLE_BASE);
        filter.addAction(MQTT_BASE_REM);
        filter.addAction(MQTT_BASE_BY_DATA);
        filter.addAction(MQTT_SEARCH);
        filter.addAction(MQTT_CONTROL);
        filter.addAction(MQTT_CONTROL_JSON);
        filter.addAction(MQTT_IR_STUDY);
        filter.addAction(MQTT_ONOFFLINE);
        filter.addAction(MQTT_DISCONNECT);
        filter.addAction(MQTT_CHECK_CONNECT);
        filter.addAction(MQTT_CHECK_SUBSCRIBE);
        filter.addAction(MQTT_SUBSCRIBE);
        filter.addAction(MQTT_UNSUBSCRIBE);
        filter.addAction(MQTT_UNSUBSCRIBE_AND_SUBSCRIBE);
    }

    void initRemAndLocalClient() {

        // Only the remote client is scheduled here. The local client starts through
        // initLocalClient, for example from MyBinder.connectLocalMqtt.
        handlerInitRemClient(500);

    }

    void initTopic(String[] mqttTopics) {
        // Re-reads the stored login on every call, so topics follow the current account. With no
        // login or serial, finalTopics keeps its previous contents.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
        if (loginInfo != null && loginInfo.getSn() != null) {
            finalTopics = new String[mqttTopics.length];
            for (int i = 0; i < mqttTopics.length; i++) {
                String mqttTopic = mqttTopics[i];
                mqttTopic = mqttTopic.replace("mac", loginInfo.getSn().toLowerCase());
                mqttTopic = mqttTopic.replace("nid", loginInfo.getLoginName());
                finalTopics[i] = mqttTopic;
            }
        }
    }

    //校验rem 订阅的 topic 是否是当前账号
    void checkSubscribe() {
        // lastSn is written by a successful remote subscription, so a mismatch means the stored
        // serial changed since then. Only finalTopics is rebuilt here; no subscription is made. A
        // null login or serial ends in the caught NullPointerException with nothing changed.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
        try {
            if (!loginInfo.getSn().equals(loginInfo.getLastSn())) {
                //重新生成 finalTopics
                initTopic(mMqttTopics);
            }
        } catch (NullPointerException e) {
        }

    }

    private void handlerInitRemClient() {
        handlerInitRemClient(2000);
    }

    private void handlerInitRemClient(int delay) {
        // Removing the queued init first debounces retries: several requests within the delay give
        // one initRemClient, delay ms after the last. Example: calls at 0 ms and 1500 ms with a
        // 2000 ms delay give a single init at 3500 ms.
        mHandler.removeMessages(MSG_WHAT_INIT_MQTT);
        Message message = new Message();
        message.what = MSG_WHAT_INIT_MQTT;
        mHandler.sendMessageDelayed(message, delay);
    }

    public void initRemClient() {
        // Returns with no login or no network, and queues no retry from here. Each successful pass
        // builds a brand-new remote client.
        if (loginInfo == null) return;
        if (!MyApplication.isNetworkOnline(this)) return;
        String mqttServerUrl = StoreAppMember.getInstance().getMqttServerUrl(this);
        if (!StringUtils.isEmpty(mqttServerUrl)) {
            REM_MQTT_SERVER = mqttServerUrl;
        }
        // The millisecond timestamp makes every client id new. Even with setCleanSession(false),
        // the broker never resumes an older session, so connectComplete subscribes again each
        // time.
        String EMId = getClientId(loginInfo) + "_cloud";
        remClient = new MqttAndroidClient(getApplicationContext(), REM_MQTT_SERVER, EMId);
        // The callback is attached before connect, so connectComplete and the first messages reach
        // this service.
        remClient.setCallback(mMqttRemCallback);
        remOptions = new MqttConnectOptions();
        remOptions.setCleanSession(false);
        remOptions.setConnectionTimeout(5);
        // Keep-alive 0 turns off MQTT keep-alive pings, leaving mqttHeartBeat as the app-level
        // liveness check for this connection.
        remOptions.setKeepAliveInterval(0);
        //设置当内部认为连接已经断开时（一般来说断开连接时该类中的“。。。Complete”等方法会收到通知），
        // 内部是否自动重连，注意：（该参数只能判断比较正常的连接断开）
        remOptions.setAutomaticReconnect(false);
        remOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        if (Constant.isDebug()) {
            remOptions.setUserName(testLoginName);
            remOptions.setPassword(testLoginPwd.toCharArray());
        } else {
            remOptions.setUserName(loginName);
            remOptions.setPassword(loginPwd.toCharArray());
        }
        String finalDevTopic = finalTopics[4];
        connectRem();
        // The heartbeat loop starts only while no BLE link exists. The handler also drops every
        // message while one does.
        if (!CommonToolUtils.isBleConnect()) {
            mqttHeartBeat();
        }
    }

    /**
     * 心跳检测
     */
    private void mqttHeartBeat() {
        // The next round is queued before any early return, so the loop ticks every two seconds
        // even without a connected client. onDestroy removes it, mqttReceiveHandle replaces it
        // with a fresh two-second one, and the handler stops it by dropping the message.
        Message message = new Message();
        message.what = MSG_WHAT_CHECK_HEART_BEAT_RECEIVE;
        mHandler.sendMessageDelayed(message, 2000);

        String heartBeatId = "A_" + (++id);
        HeartBeatBean heartBeatBean = new HeartBeatBean();
        heartBeatBean.setId(heartBeatId);
        String msg = JSON.toJSONString(heartBeatBean);

        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(0);//至多一次
        mqttMessage.setPayload(msg.getBytes());
        if (remClient == null) return;
        if (!remClient.isConnected()) return;
        try {
            // Success and failure are treated alike. The id becomes pending and is checked two
            // seconds later, so a failed publish counts as a miss unless some message clears the
            // list first.
            remClient.publish(finalTopics[5], mqttMessage, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    heartBeatIdList.add(heartBeatId);
                    Message message = new Message();
                    message.what = MSG_WHAT_CHECK_HEART_BEAT_ID;
                    message.obj = heartBeatId;
                    mHandler.sendMessageDelayed(message, 2000);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    heartBeatIdList.add(heartBeatId);
                    Message message = new Message();
                    message.what = MSG_WHAT_CHECK_HEART_BEAT_ID;
                    message.obj = heartBeatId;
                    mHandler.sendMessageDelayed(message, 2000);
                }
            });
        } catch (NullPointerException | MqttException ignored) {
        }

    }

    /**
     * Created in a field initializer, so it uses the looper of the thread constructing the
     * service, which for an Android Service is the main thread. Connect, subscribe and heartbeat
     * bookkeeping therefore run one at a time there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every message is dropped while isActivate() is false or a BLE link exists, init and
            // subscribe included. A dropped heartbeat message is not requeued, so the loop halts
            // until something posts it again.
            if (!MyApplication.getInstance().isActivate()) {
                Log.i(TAG, "handleMessage: App到后台，不处理mqtt");
                return false;
            }
            if (CommonToolUtils.isBleConnect()) return false;
            String id = "";
            if (msg.obj instanceof String) {
                id = (String) msg.obj;
            }
            switch (msg.what) {
                case MSG_WHAT_INIT_MQTT:
                    initRemClient();
                    break;
                case MSG_WHAT_CHECK_HEART_BEAT_ID:
                    if (StringUtils.isEmpty(id)) {
                        return false;
                    }
                    // An id is still pending only if no echo or other message cleared the list in
                    // the meantime. Example: three checks in a row find their ids pending. The
                    // count goes 1, 2, 3, and at 3, above the limit of 2, it resets, clears the
                    // list and posts event 59.
                    if (heartBeatIdList.contains(id)) {
                        heartBeatLostCnt += 1;
                    }
                    if (heartBeatLostCnt > heartBeatLostLimit) {
                        heartBeatLostCnt = 0;
                        heartBeatIdList.clear();
                        EventBus.getDefault().post(new MessageEvent(59, null));
                    }
                    break;
                case MSG_WHAT_REMOVE_HEART_BEAT_ID:
                    // An echo resets the miss count and clears every pending id, so one reply
                    // proves the connection alive.
                    heartBeatLostCnt = 0;
                    heartBeatIdList.clear();
                    heartBeatIdList.remove(id);
                    break;
                case MSG_WHAT_CHECK_HEART_BEAT_RECEIVE:
                    mqttHeartBeat();
                    break;
                case MSG_WHAT_SUBSCRIBE_REM:
                    subscribeRem();
                    break;
                case MSG_WHAT_SUBSCRIBE_LOCAL:
                    subscribeLocal();
                    break;
                case MSG_WHAT_HANDLE_MQTT:
                    if (msg.obj instanceof MqttMessage) {
                        MqttMessage message = (MqttMessage) msg.obj;
                        mqttReceiveHandle(message);
                    }
                    break;


            }
            return false;
        }
    });

    public void initLocalClient() {
        // Needs network and a login. A previous local client is closed before being replaced.
        // Without a local config, nothing is created and localClient keeps its old, closed
        // reference.
        if (!ConnectionDetector.isNetworkAvailable(this)) {
            return;
        }
        if (loginInfo == null) return;
        if (localClient != null) {
            localClient.close();
        }
        mMqttLocalConfig = Constant.getMqttLocalConfig();
        if (mMqttLocalConfig != null) {
            LOCAL_MQTT_SERVER = MessageFormat.format("tcp://{0}:{1}", mMqttLocalConfig.getIp(), mMqttLocalConfig.getPort());
            String EMId = getClientId(loginInfo) + "_local";
            localClient = new MqttAndroidClient(getApplicationContext(), LOCAL_MQTT_SERVER, EMId);
            localClient.setCallback(mMqttLocalCallback);
            localOptions = new MqttConnectOptions();
            // Clean session plus a 60 s keep-alive: the local broker holds no state between
            // connections, and keep-alive pings detect drops on this link.
            localOptions.setCleanSession(true);
            localOptions.setConnectionTimeout(5);
            localOptions.setKeepAliveInterval(60);
            localOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_DEFAULT);
            localOptions.setUserName(mMqttLocalConfig.getUser());
            localOptions.setPassword(mMqttLocalConfig.getPwd().toCharArray());
            String finalDevTopic = finalTopics[4];

            connectLocal();
        }
    }

    private void mqttReceiveHandle(MqttBean mqttBean) {
        // The topic kept in MqttBean is not used past this point.
        MqttMessage mqttMessage = mqttBean.getMessage();
        mqttReceiveHandle(mqttMessage);
    }

    private void mqttReceiveHandle(MqttMessage mqttMessage) {
        // Every message from either broker that passes the callbacks' filters ends here. An
        // "offLine" type closes the remote client and opens login, and the message is still
        // reported below. Any arrival also counts as liveness: pending heartbeat checks and the
        // queued heartbeat are removed, pending ids cleared, and the next heartbeat is queued two
        // seconds out before event 4624 is posted with the response.
        MqttResponse response = JSON.parseObject(new String(mqttMessage.getPayload()), MqttResponse.class);
        if ("offLine".equals(response.getType())) {
            disconnectRemMqtt();
            MyApplication.getInstance().goLogin();
        }
        mHandler.removeMessages(MSG_WHAT_CHECK_HEART_BEAT_ID);
        mHandler.removeMessages(MSG_WHAT_CHECK_HEART_BEAT_RECEIVE);
        heartBeatIdList.clear();
        Message message = new Message();
        message.what = MSG_WHAT_CHECK_HEART_BEAT_RECEIVE;
        mHandler.sendMessageDelayed(message, 2000);
        EventBus.getDefault().post(new MessageEvent(4624, response));
    }

    private String getClientId(LoginInfo loginInfo) {
        // Example: login "u1" at 12345 ms gives "a_u1_12345". The caller then appends "_cloud" or
        // "_local".
        return "a_" + loginInfo.getLoginName() + "_" + System.currentTimeMillis();
    }

    /**
     * connectRem also calls this directly right after connect(), with a null token. At that point
     * imtConnect is typically not complete, so a re-init is queued two seconds out. When the real
     * success arrives, the token is complete, so the queued re-init is removed and subscription is
     * queued. The direct call therefore acts as a retry timer that only a real success cancels.
     */
    IMqttActionListener iMqttRemActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            //连接成功后订阅主题
            ids.clear();
            if (remClient != null) {
                if (imtConnect == null || !imtConnect.isComplete()) {
                    handlerInitRemClient();
                    return;
                }
                mHandler.removeMessages(MSG_WHAT_INIT_MQTT);
                handlerSubscribeRem();
            } else {
                handlerInitRemClient();
            }


        }

        // Nothing happens on failure; a retry comes only from the re-init already queued by the
        // direct onSuccess call.
        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
        }
    };
    /**
     * Also called directly by connectLocal right after connect(). The local subscribe is queued at
     * once, with no check that the connect token has completed. If localClient has been cleared,
     * initLocalClient builds a new one.
     */
    IMqttActionListener iMqttLocalActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            //连接成功后订阅主题
            ids.clear();
            if (localClient != null) {
                handlerSubscribeLocal();
            } else {
                initLocalClient();
            }


        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
        }
    };
    public void connectRem() {
        // Needs a client and network. The log line is written when the asynchronous connect()
        // returns, before the connection is established. A thrown exception is only logged, and no
        // retry is queued.
        if (remClient == null) return;
        if (!MyApplication.isNetworkOnline(this)) return;
        try {
            imtConnect = remClient.connect(remOptions, null, iMqttRemActionListener);
            AppLog.e(TAG, "Mqtt连接成功：Connected to rem:" + remClient.getServerURI() + " with client ID " + remClient.getClientId());
            iMqttRemActionListener.onSuccess(null);
        } catch (MqttException e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m2");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m4");

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m3");

        }
    }

    public void connectLocal() {
        if (localClient == null) return;
        try {
            // The local connect does not check the network. Exceptions are logged without queuing
            // a retry.
            imtConnectLocal = localClient.connect(localOptions, null, iMqttLocalActionListener);
            AppLog.e(TAG, "Mqtt连接成功：Connected to local:" + localClient.getServerURI() + " with client ID " + localClient.getClientId());
            iMqttLocalActionListener.onSuccess(null);
        } catch (MqttException e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m2");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m4");

        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, "连接失败（异常）m3");

        }
    }

    public void disconnect() {
        disconnectRemMqtt();
        disconnectLocalMqtt();
    }

    final void disconnectRemMqtt() {
        // The callback is removed before closing so late callbacks no longer reach this service.
        // remClient stays set. Tokens are cleared only if it was connected; otherwise they already
        // point at a disconnected client. Either way sendMqttByLocalOrRem will not choose it.
        try {
            if (remClient != null) {
                boolean connected = remClient.isConnected();
                remClient.setCallback(null);
                remClient.close();
                if (connected) {
                    imtConnect = null;
                    imtSubscribe = null;
                }
            }
            AppLog.e(TAG, "Rem断线");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        }
    }

    final void disconnectLocalMqtt() {
        // Only a connected client is closed, but the finally block always clears localClient and
        // ends the local path until initLocalClient runs again.
        try {
            if (localClient != null && localClient.isConnected()) {
                localClient.setCallback(null);
                localClient.close();
                imtConnectLocal = null;
                imtSubscribeLocal = null;
            }
            AppLog.e(TAG, "Local断线");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } finally {
            localClient = null;
        }
    }

    MqttCallbackExtended mMqttRemCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {

            // Resubscribes after every completed connect, since each new client id starts a fresh
            // session.
            handlerSubscribeRem();
        }

        @Override
        public void connectionLost(Throwable cause) {
            String message = cause.getMessage();
            Log.i(TAG, "connectionLost: 连接断开了" + message);
            // Closes the lost client. A rebuild is queued two seconds later only when a connect
            // token exists and its client reports disconnected.
            disconnectRemMqtt();
            if (imtConnect != null && !imtConnect.getClient().isConnected()) {
                handlerInitRemClient();
            }

        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            String id = "";
            // Heartbeat echoes are handled before logging and deduplication. The echoed id goes to
            // the handler, which clears all pending heartbeat ids.
            if (topic.contains("heart_beat")) {

                HeartBeatBean heartBeatBean = JSON.parseObject(new String(message.getPayload()), HeartBeatBean.class);
                Message removeHeartBeatMsg = new Message();
                removeHeartBeatMsg.what = MSG_WHAT_REMOVE_HEART_BEAT_ID;
                removeHeartBeatMsg.obj = heartBeatBean.getId();
                mHandler.sendMessage(removeHeartBeatMsg);
                return;
            }
            MqttLog.mqttLogInfoList.add(new LogInfo(remClient.getServerURI() + "; " + "topic" + ":(" + topic + ")",
                    ">>>>>>" + new String(message.getPayload()), LogInfo.LOG_TYPE_MQTT));
            // Messages on the dev topic, where this service publishes, and on platform topics are
            // only logged, never dispatched.
            if (topic.endsWith("/dev")) {
                AppLog.i(TAG, "     打印发送的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n" + new String(message.getPayload()));
                return;
            }
            if (topic.contains("platform")) {
                AppLog.i(TAG, "     打印收到的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n" + new String(message.getPayload()));
                return;
            }
            MqttResponse response = JSON.parseObject(new String(message.getPayload()), MqttResponse.class);

            // Example: gateway "aa" with id 7 gives key "aa_7". A repeat while the key is in the
            // window is dropped. Since the window is shared with the local callback, a command
            // arriving on both brokers is handled once. Removing the oldest key when there are
            // more than 20, before adding, caps the window at 21.
            id = response.getGwMac() +"_"+ response.getId();
            if (ids.contains(id)) {
                Log.i(TAG, "rem receiver: id重复" + id);
                return;
            }
            if (ids.size() > 20) {
                ids.remove(0);
            }
            ids.add(id);
            AppLog.e(TAG, "     打印收到的mqtt: " + remClient.getServerURI() + "; topic:(" + topic + ")>>> \n" + new String(message.getPayload()));

            MqttBean mqttBean = new MqttBean(topic, message);
            mqttReceiveHandle(mqttBean);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken IMqttDeliveryToken) {
        }
    };

    MqttCallbackExtended mMqttLocalCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {

            handlerSubscribeLocal();
        }

        @Override
        public void connectionLost(Throwable cause) {
            disconnectLocalMqtt();
            // Unlike the remote path, the rebuild here runs at once on the callback's thread
            // rather than through the handler's delay.
            if (imtConnectLocal != null && !imtConnectLocal.getClient().isConnected()) {
                initLocalClient();
            }

        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            String id = "";
            // When smooth mode is on in the advanced settings, all local messages are ignored,
            // heartbeat echoes included.
            if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable()) {
                return;
            }
            // Example: "wg/ab12/dev" splits into ["wg","ab12","dev"]. It passes the dev check
            // because there are at least three parts and the last is exactly "dev".
            String[] mTopics = topic.split("/");
            if (topic.contains("heart_beat")) {

                HeartBeatBean heartBeatBean = JSON.parseObject(new String(message.getPayload()), HeartBeatBean.class);
                Message removeHeartBeatMsg = new Message();
                removeHeartBeatMsg.what = MSG_WHAT_REMOVE_HEART_BEAT_ID;
                removeHeartBeatMsg.obj = heartBeatBean.getId();
                mHandler.sendMessage(removeHeartBeatMsg);
                return;
            }
            MqttLog.mqttLogInfoList.add(new LogInfo(localClient.getServerURI() + "; " + "topic" + ":(" + topic + ")",
                    ">>>>>>" + new String(message.getPayload()), LogInfo.LOG_TYPE_MQTT));
            if (mTopics.length>=3&&"dev".equals(mTopics[mTopics.length - 1])) {
                AppLog.i(TAG, "     打印发送的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n" + new String(message.getPayload()));
                return;
            }
            if (mTopics.length>=3&&topic.contains("platform")) {
                AppLog.i(TAG, "     打印收到的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n" + new String(message.getPayload()));
                return;
            }
            MqttResponse response = JSON.parseObject(new String(message.getPayload()), MqttResponse.class);
            id = response.getGwMac() +"_"+ response.getId();
            if (ids.contains(id)) {
                Log.i(TAG, "local receiver: id重复" + id);
                return;
            }
            if (ids.size() > 20) {
                ids.remove(0);
            }
            ids.add(id);
            AppLog.i(TAG, "   ----收到本地消息(mqtt): " + localClient.getServerURI() + "; topic:(" + topic + ")>>>\n" + new String(message.getPayload()));

            MqttBean mqttBean = new MqttBean(topic, message);
            mqttReceiveHandle(mqttBean);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken IMqttDeliveryToken) {
        }
    };

    final void handlerSubscribeRem() {
        // finalTopics is rebuilt first so the subscription uses the stored serial. Any queued
        // remote subscribe is then replaced by one on the next handler turn.
        initTopic(mMqttTopics);
        mHandler.removeMessages(MSG_WHAT_SUBSCRIBE_REM);
        Message message = new Message();
        message.what = MSG_WHAT_SUBSCRIBE_REM;
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Subscribes at QoS 1 to every resolved topic except the dev and platform ones, which leaves
     * the nid, all, alarm and heartbeat topics. Without a client, it queues a rebuild and stops.
     */
    final void subscribeRem() {
        try {
            for (int i = 0; i < finalTopics.length; i++) {
                if (remClient == null) {
                    handlerInitRemClient();
                    break;
                }
                remMqttReSubCnt.put(finalTopics[i], 0);
                if (!finalTopics[i].endsWith("/dev") && !finalTopics[i].contains("platform")) {

                    final int finalI = i;
                    //订阅MQTT
                    imtSubscribe = remClient.subscribe(finalTopics[i], 1, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            Log.i(TAG, "onSuccess: 远程mqtt订阅成功" + finalTopics[finalI]);

                            // checkSubscribe compares the stored serial against this value. A
                            // successful "app/all" subscription also posts event 20.
                            loginInfo.setLastSn(loginInfo.getSn());
                            if (finalTopics[finalI].contains("app/all"))
                                EventBus.getDefault().post(new MessageEvent(20, null));
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            Log.i(TAG, "onFailure: 远程mqtt订阅失败了");
                            try {
                                // On failure the topic is unsubscribed again, and that token
                                // replaces imtSubscribe.
                                imtSubscribe = remClient.unsubscribe(finalTopics[finalI]);
                            } catch (NullPointerException | MqttException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
            // Uses only the token from the last subscribe call. The success or failure report is
            // decided by that token's client connection state, not by the subscription result.
            if (callback != null) {
                if (imtSubscribe.getClient().isConnected())
                    callback.onSuccess();
                else
                    callback.onFail();
            }

        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException ignored) {
        }
    }
    /**
     * Subscribes the same topic set under another gateway MAC, built from the templates with that
     * MAC and the current login name. finalTopics and lastSn are left alone. Indexes are filtered
     * through finalTopics, so it must already be built. Example: mac "CC34" gives
     * "wg/cc34/app/u1".
     */
    void subscribeRem(String mac) {
        try {
            for (int i = 0; i < finalTopics.length; i++) {

                if (!finalTopics[i].endsWith("/dev") && !finalTopics[i].contains("platform")) {

                    String mTopic = mMqttTopics[i];
                    mTopic = mTopic.replace("mac", mac.toLowerCase());
                    mTopic = mTopic.replace("nid", loginInfo.getLoginName());

                    final String topic = mTopic;
                    //订阅MQTT
                    if (remClient != null)
                        remClient.subscribe(topic, 1, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                Log.i(TAG, "onSuccess: 迁移mqtt订阅成功" + topic);
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                Log.i(TAG, "onFailure: 迁移mqtt订阅失败了" + topic);
                            }
                        });

                }

            }

        } catch (MqttException ignored) {
        } catch (NullPointerException ignored) {
        }
    }

    private void handlerSubscribeLocal() {
        // This version does not rebuild finalTopics, so it subscribes whatever topics were built
        // last.
        mHandler.removeMessages(MSG_WHAT_SUBSCRIBE_LOCAL);
        Message message = new Message();
        message.what = MSG_WHAT_SUBSCRIBE_LOCAL;
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Uses the same dev and platform filter as subscribeRem. Failures are not handled here, and
     * ConnectCallback is not told anything.
     */
    private void subscribeLocal() {
        try {
            for (int i = 0; i < finalTopics.length; i++) {
                if (localClient != null) {
                    localMqttReSubCnt.put(finalTopics[i], 0);

                    if (!finalTopics[i].endsWith("/dev") && !finalTopics[i].contains("platform")) {

                        final int finalI = i;
                        //订阅MQTT
                        imtSubscribeLocal = localClient.subscribe(finalTopics[i], 1, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                Log.i(TAG, "onSuccess: 本地mqtt订阅成功" + finalTopics[finalI]);
                                if (finalTopics[finalI].contains("app/all"))
                                    EventBus.getDefault().post(new MessageEvent(20, null));
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

                            }
                        });

                    }
                }

            }

        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException ignored) {
        }
    }

    public void setSidUnSubscribe() {

        setSidUnSubscribe(finalTopics);
    }

    public void setSidUnSubscribe(String[] topics) {
        // Unsubscribes every given topic, dev and platform included, from whichever clients exist.
        // If the remote call throws, the local one is skipped.
        try {
            AppLog.e(TAG, "mqtt取消订阅---topic:(" + Arrays.toString(topics) + ")");
            if (remClient != null)
                imtSubscribe = remClient.unsubscribe(topics);
            if (localClient != null)
                imtSubscribeLocal = localClient.unsubscribe(topics);
        } catch (NullPointerException | MqttException e) {
            e.printStackTrace();
        }
    }

    void unsubscribe(String lastSn) {
        // Rebuilds all six topics for the previous serial and drops them from both clients. A null
        // or empty serial does nothing. Example: "AB12" gives "wg/ab12/app/u1" and the rest. An
        // exception on any topic ends the loop.
        if (TextUtils.isEmpty(lastSn)) return;
        try {
            for (int i = 0; i < mMqttTopics.length; i++) {
                String topic = mMqttTopics[i];
                topic = topic.replace("mac", lastSn.toLowerCase());
                topic = topic.replace("nid", loginInfo.getLoginName());
                if (remClient != null)
                    imtSubscribe = remClient.unsubscribe(topic);
                if (localClient != null)
                    imtSubscribeLocal = localClient.unsubscribe(topic);
            }
        } catch (NullPointerException | MqttException e) {
            e.printStackTrace();
        }
    }

    void sendMqttMessageJson(MqttRequestControlJson mqttRequestControlJson) {

        // JSON control takes the data route directly, with no BLE branch.
        sendMqttMessageByDataJson(mqttRequestControlJson);

    }

        void sendMqttMessage(MqttRequestControl mqttRequestControl) {

        // While a BLE link exists, each command is routed through BleConnectUtils, with the
        // device's etype parsed as hex and dchan as decimal. Example: etype "1E" gives 30, dchan
        // "2" gives 2. The method returns at the first command whose device is unknown, and
        // nothing is sent over MQTT.
        if (CommonToolUtils.isBleConnect()){
            List<MqttCmd > epList = mqttRequestControl.getEps();
            for (MqttCmd mqttCmd:epList){
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mqttCmd.getEpid());
                if(deviceViewBean ==null)return;
                int ep = Integer.parseInt(deviceViewBean.getDchan());
                BleConnectUtils.getInstance().router(Integer.parseInt(deviceViewBean.getEtype(), 16),ep,mqttCmd);
            }
            return;
        }
        // The device cache is updated right after publishing, without waiting for a reply. The
        // first command also adds to CommonToolUtils' control count. Exceptions such as a
        // non-numeric ctype are printed and ignored.
        sendMqttMessageByData(mqttRequestControl);

        //控制界面前端模拟返回
        try {
            if (mqttRequestControl.getEps().size() > 0) {
                CommonToolUtils.addDeviceCtrlCount(mqttRequestControl.getEps().get(0).getEpid(),
                        mqttRequestControl.getEps().get(0).getOid(), mqttRequestControl.getEps().get(0).getVal());
                for (int i = 0; i < mqttRequestControl.getEps().size(); i++) {

                    MqttCmd mqttCmdTemp = mqttRequestControl.getEps().get(i);
                    String epid = mqttCmdTemp.getEpid();
                    String oid = mqttCmdTemp.getOid();
                    String val = mqttCmdTemp.getVal();
                    DeviceViewBean bean = IndexUtil.getDeviceByEpid(epid);

                    if (bean != null) {

                        //非组合设备且类型为0x1E
                        if ("0".equals(bean.getGroupFlag()) && Integer.parseInt(bean.getCtype()) == 0X1E) {
                            if (!"1".equals(oid)) {
                                bean.setOid(oid);
                                bean.setVal(val);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void sendMqttMessageByRem(MqttBaseRequest mqttBaseRequest) {

        // Escaped quotes in the serialized JSON are unescaped. Example: {"v":"{\"a\":1}"} becomes
        // {"v":"{"a":1}"}.
        String msg = JSON.toJSONString(mqttBaseRequest).replace("\\\"", "\"");
        AppLog.w(TAG, "发送mqtt消息)>>>\n" + msg);
        if (loginInfo == null) return;
        if (loginInfo.getSn() == null) return;
        // Only "mac" matters in this template, since it has no "nid". Example: serial "AB12" gives
        // "wg/ab12/dev". Publishing uses the remote client only, at QoS 1.
        String topic = "wg/mac/dev";
        topic = topic.replace("mac", loginInfo.getSn().toLowerCase());
        topic = topic.replace("nid", loginInfo.getLoginName());

        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(1);
        mqttMessage.setPayload(msg.getBytes());
        try {
            if ("".equals(msg) || "".equals(topic)) return;
            sendMqttMessageByRem(topic, mqttMessage);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException from the send path, such as with no remote client, queues a
            // rebuild two seconds later.
            AppLog.e(TAG, "客户端未连接");
            handlerInitRemClient();
        }
    }

    private void sendMqttMessageByRem(String topic, MqttMessage mqttMessage) {
        try {
            Log.i(TAG, "============= 执行线程1: " + Thread.currentThread().getId() + "=================");
            // Success is only logged; failures are not handled.
            remClient.publish(topic, mqttMessage, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.e(TAG, "send cloud Mqtt Success: host:" + remClient.getServerURI() + " topic: " + topic + ">>>>>>\n" + new String(mqttMessage.getPayload()));
                    //MQTT发布消息成功
                    Log.i(TAG, "============= 执行线程11: " + Thread.currentThread().getId() + "=================");
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            handlerInitRemClient();
        }
    }

    private void sendMqttMessageByData(MqttBaseRequest mqttBaseRequest) {

        // Same payload unescaping and dev topic as sendMqttMessageByRem. The difference is the
        // broker choice made by sendMqttByLocalOrRem.
        String msg = JSON.toJSONString(mqttBaseRequest).replace("\\\"", "\"");
        AppLog.w(TAG, "发送mqtt消息)>>>\n" + msg);
        if (loginInfo == null) return;
        if (loginInfo.getSn() == null) return;
        String topic = "wg/mac/dev";
        topic = topic.replace("mac", loginInfo.getSn().toLowerCase());
        topic = topic.replace("nid", loginInfo.getLoginName());

        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(1);
        mqttMessage.setPayload(msg.getBytes());
        try {
            if ("".equals(msg) || "".equals(topic)) return;
            sendMqttByLocalOrRem(topic, mqttMessage);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            handlerInitRemClient();
        }
    }

    /**
     * The local client is used while its connect token's client reports connected. A failed local
     * publish is resent once on the remote client, after which the local client is closed.
     * Otherwise the remote client is used if connected: a failed publish queues a rebuild, and a
     * success resubscribes when the subscription token's client has dropped. With neither
     * connected, nothing is sent and a rebuild is queued.
     */
    private void sendMqttByLocalOrRem(String topic, MqttMessage mqttMessage) {
        try {
            Log.i(TAG, "============= 执行线程2: " + Thread.currentThread().getId() + "=================");
            //优先本地mqtt发送
            if (imtConnectLocal != null && imtConnectLocal.getClient().isConnected()) {
                localClient.publish(topic, mqttMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        //重试;
                        try {
                            remClient.publish(topic, mqttMessage);
                            disconnectLocalMqtt();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (MqttPersistenceException e) {
                            e.printStackTrace();
                        } catch (MqttException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            AppLog.e(TAG, "客户端未连接");
                            handlerInitRemClient();
                        }
                    }
                });
                Log.e(TAG, "sendMqttMessageByData: host: " + localClient.getServerURI() + "topic: " + topic);
            } else {
                //本地mqtt未连接时使用远程mqtt
                if (imtConnect != null && imtConnect.getClient().isConnected()) {
                    remClient.publish(topic, mqttMessage, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken iMqttToken) {
                            //MQTT发布消息成功
                            if (imtSubscribe != null && !imtSubscribe.getClient().isConnected()) {
                                subscribeRem();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                            //重试;
                            handlerInitRemClient();
                        }
                    });
                } else {
                    AppLog.e("error", "未连接到设备");
                    handlerInitRemClient();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            // A NullPointerException closes the remote client before queuing its rebuild.
            disconnectRemMqtt();
            handlerInitRemClient();
        }
    }

    private void sendMqttMessageByDataJson(MqttRequestControlJson mqttRequestJson) {
        // Same payload unescaping and local-then-remote route as sendMqttMessageByData. Publishing
        // errors are logged with the message. Afterwards only the first command updates the cached
        // device, with val converted through String.valueOf.
        String msg = JSON.toJSONString(mqttRequestJson).replace("\\\"", "\"");
        AppLog.w(TAG, "发送mqtt消息>>>\n" + msg);
        if (loginInfo == null) return;
        if (loginInfo.getSn() == null) return;
        String topic = "wg/mac/dev"
                .replace("mac", loginInfo.getSn().toLowerCase())
                .replace("nid", loginInfo.getLoginName());
        MqttMessage mqttMessage = new MqttMessage();
        mqttMessage.setQos(1);
        mqttMessage.setPayload(msg.getBytes());
        try {
            if ("".equals(msg) || "".equals(topic)) return;
            sendMqttByLocalOrRem(topic, mqttMessage);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, "发布远程mqtt失败>>>" + msg);
        }
        String epid = mqttRequestJson.getEps().get(0).getEpid();
        String oid = mqttRequestJson.getEps().get(0).getOid();
        String val = String.valueOf(mqttRequestJson.getEps().get(0).getVal());
        DeviceViewBean bean = IndexUtil.getDeviceByEpid(epid);

        if (bean != null) {

            //非组合设备且类型为0x1E
            if ("0".equals(bean.getGroupFlag()) && Integer.parseInt(bean.getCtype()) == 0X1E) {
                if (!"1".equals(oid)) {
                    bean.setOid(oid);
                    bean.setVal(val);
                }
            }
        }
    }

    public void setConnectCallback(ConnectCallback callback) {
        // Stays set until replaced, and is invoked at the end of every subscribeRem pass.
        this.callback = callback;
    }

    public interface ConnectCallback {
        void onFail();

        void onSuccess();
    }

    private final String notificationId = "mqttServiceId";
    private final String notificationName = "mqttServiceName";

    /**
     * Creates the high-importance channel on API 26 and later, then promotes to foreground with id
     * 1. onStartCommand and onBind both call this, so each repeats the promotion.
     */
    private void showNotification() {
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = null;
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //  设置重要等级
                notificationChannel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
                mNM.createNotificationChannel(notificationChannel);
            }
        }

        startForeground(1, getNotification());
    }

    private Notification getNotification() {
        Intent it = new Intent(this, WelcomeActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12. Tapping the notification
        // opens WelcomeActivity.
        PendingIntent pi = PendingIntent.getActivity(this,0,it ,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(this).
                setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(AppConfig.APP_NAME + " 运行中")
                .setContentText(AppConfig.APP_NAME + " 已连接");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置渠道  这个渠道id就是上面新建渠道时对应的那个id
            builder.setChannelId(notificationId);
        }
        return builder.build();
    }

    /**
     * Gives bound clients the service and per-broker connect and disconnect calls. connectRemMqtt
     * only queues the rebuild 500 ms out, so it returns before any connection exists.
     */
    public class MyBinder extends Binder implements IService {

        public MyMqttService getService() {
            return MyMqttService.this;
        }

        @Override
        public void connectRemMqtt() {

            handlerInitRemClient(500);
        }

        @Override
        public void connectLocalMqtt() {

            // Runs on the caller's thread. It does nothing without network, a login or a local
            // config.
            initLocalClient();
        }

        /**
         * 断开远程mqtt
         */
        @Override
        public void disconnectRemMqtt() {
            MyMqttService.this.disconnectRemMqtt();
        }

        /**
         * 断开本地mqtt
         */
        @Override
        public void disconnectLocalMqtt() {
            MyMqttService.this.disconnectLocalMqtt();
        }

    }

    /**
     * Carries only the id. The same class parses echoes from the heartbeat topic, so an echo must
     * hold the id under "id".
     */
    static class HeartBeatBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * The binder's contract, letting callers connect and disconnect each broker separately.
     */
    public interface IService {
        void connectRemMqtt();

        void connectLocalMqtt();

        void disconnectRemMqtt();

        void disconnectLocalMqtt();
    }
}
