/*
 * Keeps two MQTT connections for the logged-in user, one to a remote broker and one to a LAN
 * broker, and subscribes both to per-gateway topics built from the login's sn and login name.
 * Incoming messages are filtered in the two MqttCallback objects and passed to mHandler, which
 * parses them on a pool thread and posts them through EventBus. mHandler also runs a two-second
 * heartbeat loop that publishes ids to the heart_beat topic and posts an event after repeated
 * losses. Outgoing requests arrive through sendMqttRouter or the sendMqttMessage overloads, are
 * serialized to JSON and published to the gateway's dev topic, with the local client preferred.
 * Lost connections and failed publishes lead to a delayed rebuild of the remote client;
 * getInstance must run with a stored login before init so that loginInfo and finalTopics exist.
 */
package com.smarthome.aoogee.app.server.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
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
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.log.MqttLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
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
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.greenrobot.eventbus.EventBus;

/**
 * description： mqtt 管理类
 */
public class CommonManagerMqtt {
    /**
     * TAG also prefixes every router key below, which keeps the keys distinct from other strings
     * passed to sendMqttRouter.
     */
    public static final String TAG = "CommonManagerMqtt:>>>";

    /**
     * Router keys for sendMqttRouter. MQTT_BASE_BY_DATA, MQTT_BEAN and SUBSCRIBE_MAC have no case
     * there, so passing them does nothing.
     */
    public static final String MQTT_SEARCH = CommonManagerMqtt.TAG + "_mqtt_search";
    public static final String MQTT_IR_STUDY = CommonManagerMqtt.TAG + "_mqtt_ir_study";
    public static final String MQTT_CONTROL = CommonManagerMqtt.TAG + "_mqtt_control";
    public static final String MQTT_CONTROL_JSON = CommonManagerMqtt.TAG + "_mqtt_control_json";
    public static final String MQTT_ONOFFLINE = CommonManagerMqtt.TAG + "_mqtt_onoffline";
    public static final String MQTT_BASE_REM = CommonManagerMqtt.TAG + "_mqtt_base_rem";
    public static final String MQTT_BASE_BY_DATA = CommonManagerMqtt.TAG + "_mqtt_base_by_data";
    public static final String MQTT_BEAN = CommonManagerMqtt.TAG + "_mqtt_bean";
    public static final String MQTT_BLE_BASE = CommonManagerMqtt.TAG + "_mqtt_ble_base";
    public static final String MQTT_CHECK_CONNECT = CommonManagerMqtt.TAG + "_mqtt_check_connect";
    public static final String MQTT_SUBSCRIBE = CommonManagerMqtt.TAG + "_mqtt_subscribe";
    public static final String MQTT_UNSUBSCRIBE = CommonManagerMqtt.TAG + "_mqtt_unsubscribe";
    public static final String MQTT_UNSUBSCRIBE_AND_SUBSCRIBE = CommonManagerMqtt.TAG + "_mqtt_unsubscribe_and_subscribe";
    public static final String MQTT_DISCONNECT = CommonManagerMqtt.TAG + "_mqtt_disconnect";
    public static final String SUBSCRIBE_MAC = CommonManagerMqtt.TAG + "_subscribe_mac";

    /**
     * Handler message codes run consecutively from 1002, so MSG_WHAT_CHECK_HEART_BEAT_ID is 1003
     * and MSG_WHAT_HANDLE_MQTT is 1008. Each code selects one branch in mHandler.
     */
    private static final int MSG_WHAT_INIT_MQTT = 1002;
    private static final int MSG_WHAT_CHECK_HEART_BEAT_ID = MSG_WHAT_INIT_MQTT + 1;
    private static final int MSG_WHAT_REMOVE_HEART_BEAT_ID = MSG_WHAT_CHECK_HEART_BEAT_ID + 1;
    private static final int MSG_WHAT_CHECK_MQTT_RECEIVE = MSG_WHAT_REMOVE_HEART_BEAT_ID + 1;
    private static final int MSG_WHAT_SUBSCRIBE_REM = MSG_WHAT_CHECK_MQTT_RECEIVE + 1;
    private static final int MSG_WHAT_SUBSCRIBE_LOCAL = MSG_WHAT_SUBSCRIBE_REM + 1;
    private static final int MSG_WHAT_HANDLE_MQTT = MSG_WHAT_SUBSCRIBE_LOCAL + 1;
    /**
     * Set through setConnectCallback. After each subscribeRem pass it gets onSuccess or onFail,
     * depending on whether the last subscribe token's client reports itself connected.
     */
    ConnectCallback callback;


    /**
     * Static, so a server URL once taken from StoreAppMember stays in use on later inits, even if
     * the store later returns an empty URL.
     */
    private static String REM_MQTT_SERVER = "tcp://broker.example:1883";
    /**
     * Replaced by initLocalClient with the host and port from Constant.getMqttLocalConfig().
     */
    private static String LOCAL_MQTT_SERVER = "tcp://broker.example:1883"; //本地的mqtt地址
    /**
     * Topic templates where "mac" and "nid" are substituted. The heart_beat template must stay
     * last, because mqttHeartBeat publishes to the last entry of finalTopics.
     */
    private final String[] mMqttTopics = {
            "wg/mac/app/nid",
            "wg/mac/app/all",
            "wg/mac/app/alarm",
            "wg/mac/platform",
            "wg/mac/dev",
            "wg/mac/app/nid/heart_beat"
    };
    /**
     * Holds the templates with the substitutions applied, in the same order. It starts as an array
     * of six nulls and stays that way until initTopic sees a login that has an sn.
     */
    private String[] finalTopics = new String[mMqttTopics.length]; //处理的topics
    private final Context mContext;
    /**
     * Both clients are static, so every instance shares them; getInstance normally hands out a
     * single instance anyway.
     */
    private static MqttAndroidClient remClient;//远程mqtt
    private static MqttAndroidClient localClient;//本地mqtt
    private static MqttCallBack mCallBack;
    private static MqttLocalConfig mMqttLocalConfig;
    /**
     * Worker thread that performs the remote connect in connectRem.
     */
    Thread mThread;
    /**
     * Worker thread that runs initRemClient, started by initRemAndLocalClient and by
     * MSG_WHAT_INIT_MQTT.
     */
    Thread mClientThread;
    /**
     * Retry counters keyed by concrete topic. subscribeRem and subscribeLocal reset each topic to
     * 0, and the resubscribe methods increment them.
     */
    private final Map<String, Integer> remMqttReSubCnt = new HashMap<>();
    private final Map<String, Integer> localMqttReSubCnt = new HashMap<>();

    /**
     * finalTopics is built here from the stored login. If no login with an sn exists yet, the
     * topics stay null until the MQTT_UNSUBSCRIBE_AND_SUBSCRIBE route rebuilds them.
     */
    public CommonManagerMqtt(Context mContext) {
        this.mContext = mContext;
        initTopic(mMqttTopics);
    }


    /**
     * Lazy singleton guarded by the class lock. The Context from the first call is kept for the
     * instance's lifetime; contexts from later calls are ignored.
     */
    public static synchronized CommonManagerMqtt getInstance(Context context) {
        if (instance == null) {
            instance = new CommonManagerMqtt(context);
        }
        return instance;
    }

    /**
     * Starts only the remote side. The local client is built separately through initLocalClient.
     */
    public void init() {
        initRemAndLocalClient();
    }

    //初始化client
    private void initRemAndLocalClient() {
        // interrupt only sets the old thread's interrupt flag. initRemClient never checks that
        // flag, so an earlier run can still finish alongside the new one.
        if (mClientThread != null) {
            mClientThread.interrupt();
        }
        mClientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initRemClient();
            }
        });
        mClientThread.start();
    }

    /**
     * Shared heartbeat counter. It is pre-incremented before use, so the first heartbeat id is
     * "A_2".
     */
    private static int id = 1;

    private LoginInfo loginInfo;
    /**
     * Constant.isDebug() chooses between this pair and the test pair below when remOptions is
     * built.
     */
    private static final String loginName = "YOUR_MQTT_USERNAME"; // 远程mqtt登录的name
    private static final String loginPwd = "YOUR_MQTT_PASSWORD"; // 远程mqtt登录的pwd

    private static final String testLoginName = "YOUR_TEST_MQTT_USERNAME"; // 远程mqtt登录的name
    private static final String testLoginPwd = "YOUR_TEST_MQTT_PASSWORD"; // 远程mqtt登录的pwd

    /**
     * Ids of heartbeats that were published but not yet echoed back. It is cleared whenever any
     * heartbeat echo or dispatched message arrives.
     */
    private static final List<String> heartBeatIdList = new ArrayList<>();
    /**
     * Counts consecutive heartbeat checks that still found their id pending. The event fires once
     * this exceeds heartBeatLostLimit, which means on the third lost heartbeat.
     */
    private static int heartBeatLostCnt = 0;
    private static final int heartBeatLostLimit = 2;

    private static CommonManagerMqtt instance = null;

    /**
     * Tokens from the latest connect and subscribe calls. sendMqttByLocalOrRem decides its route
     * from their getClient().isConnected(), and the disconnect methods set them to null.
     */
    IMqttToken imtConnect;
    IMqttToken imtSubscribe;

    IMqttToken imtConnectLocal;
    IMqttToken imtSubscribeLocal;

    private MqttConnectOptions remOptions;
    private MqttConnectOptions localOptions;


    /**
     * Substitutes the lowercase sn for "mac" and the login name for "nid" in every template.
     * Example: sn "AB12" and login "u1" turn "wg/mac/app/nid" into "wg/ab12/app/u1". The stored
     * login is reloaded on each call.
     */
    private void initTopic(String[] topics) {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mContext);
        if (loginInfo != null && loginInfo.getSn() != null) {
            finalTopics = new String[topics.length];
            for (int i = 0; i < topics.length; i++) {
                String substring = topics[i].replace("mac", loginInfo.getSn().toLowerCase()).replace("nid", loginInfo.getLoginName());
                finalTopics[i] = substring;
            }

        }
    }

    /**
     * Removing any pending init first means several triggers inside two seconds collapse into one
     * rebuild. For example, a lost connection at 0 ms and a failed publish at 500 ms produce a
     * single init at 2500 ms.
     */
    private void handlerInitRemClient() {
        mHandler.removeMessages(MSG_WHAT_INIT_MQTT);
        Message message = new Message();
        message.what = MSG_WHAT_INIT_MQTT;
        mHandler.sendMessageDelayed(message, 2000);
    }

    /**
     * Returns silently when there is no login or no network, and schedules no retry, so another
     * trigger must restart the remote side.
     */
    private void initRemClient() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mContext);
        if (loginInfo == null) {
            return;
        }
        if (!MyApplication.isNetworkOnline(mContext)) { //没有网络，就不走远程
            return;
        }
        String mqttServerUrl = StoreAppMember.getInstance().getMqttServerUrl(mContext);
        //服务端返回的远程mqtt地址
        if (!StringUtils.isEmpty(mqttServerUrl)) {
            REM_MQTT_SERVER = mqttServerUrl;
        }

        // For example, userId 42 with currentTimeMillis 1000 gives "a_42_1000_cloud". The
        // timestamp makes each rebuild use a new client id.
        String clientId = getClientId(loginInfo) + "_cloud";
        // Create the client
        remClient = new MqttAndroidClient(mContext, REM_MQTT_SERVER, clientId);
        remClient.setCallback(mMqttRemCallback);
        // set the required connection options
        remOptions = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions between connects, so subscribeRem
        // has to run again after every connect.
        remOptions.setCleanSession(true);
        remOptions.setConnectionTimeout(5);
        // A five-second keep-alive lets the client detect a dead link quickly and call
        // connectionLost, which starts the rebuild path.
        remOptions.setKeepAliveInterval(5);
        remOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_DEFAULT);
        if (Constant.isDebug()) {
            remOptions.setUserName(testLoginName);
            remOptions.setPassword(testLoginPwd.toCharArray());
        } else {
            remOptions.setUserName(loginName);
            remOptions.setPassword(loginPwd.toCharArray());
        }

        // connectRem performs the actual connect on its own thread, so this method returns before
        // the connection exists.
        connectRem();
    }

    /**
     * Uses the loginInfo field as initTopic or initRemClient last set it, without reloading it.
     * Without a local config no local client exists, and every send goes to the remote client.
     */
    public void initLocalClient() {
        if (loginInfo == null) {
            return;
        }
        //先把之前的释放掉
        if (localClient != null) {
            localClient.close();
        }

        mMqttLocalConfig = Constant.getMqttLocalConfig();
        if (mMqttLocalConfig == null) {

            return;
        }


        // MessageFormat replaces {0} with the config's ip and {1} with its port to form the tcp
        // URI.
        LOCAL_MQTT_SERVER = MessageFormat.format("tcp://{0}:{1}", mMqttLocalConfig.getIp(), mMqttLocalConfig.getPort());

        String clientId = getClientId(loginInfo) + "_local";
        // Create the client
        localClient = new MqttAndroidClient(mContext, LOCAL_MQTT_SERVER, clientId);
        localClient.setCallback(mMqttLocalCallback);

        // set the required connection options
        localOptions = new MqttConnectOptions();
        localOptions.setCleanSession(true);
        localOptions.setConnectionTimeout(5);
        localOptions.setKeepAliveInterval(5);
        localOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_DEFAULT);
        localOptions.setUserName(mMqttLocalConfig.getUser());
        localOptions.setPassword(mMqttLocalConfig.getPwd().toCharArray());
        connectLocal();

    }

    /**
     * Builds "a_" plus the user id plus the current time in milliseconds. Callers append "_cloud"
     * or "_local" so the two clients never share an id.
     */
    private String getClientId(LoginInfo loginInfo) {
        return "a" + "_" + loginInfo.getUserId() + "_" + System.currentTimeMillis();
    }

    /**
     * Remote-broker callback: it rebuilds on connection loss and sorts incoming messages into
     * heartbeat echoes, log-only traffic and messages handed to the app.
     */
    MqttCallback mMqttRemCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable cause) {
            // Closes the client and schedules a rebuild in two seconds instead of reconnecting in
            // place.
            Log.i(TAG, "connectionLost: 连接断开了");
            disconnectRemMqtt();
            handlerInitRemClient();
            if (imtConnect != null) {
                imtConnect.getClient().isConnected();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // Only the last path segment is used below, to tell the dev and platform topics apart.
            String[] ss = topic.split("/");

            LogInfo info = new LogInfo(remClient.getServerURI() + "; " + "topic" + ":(" + topic + ")",
                    ">>>>>>" + new String(message.getPayload()),
                    LogInfo.LOG_TYPE_MQTT);

            // Heartbeat topics carry the echo of this client's own heartbeats, because it
            // subscribes to the topic it publishes to. The id is sent to the handler thread, where
            // heartBeatIdList is updated, and is not passed on to the app.
            if (topic.contains("heart_beat")) {
                MyMqttService.HeartBeatBean heartBeatBean = JSON.parseObject(new String(message.getPayload()), MyMqttService.HeartBeatBean.class);
                Message handlerMsg = new Message();
                handlerMsg.what = MSG_WHAT_REMOVE_HEART_BEAT_ID;
                handlerMsg.obj = heartBeatBean.getId();
                mHandler.sendMessage(handlerMsg);
            } else {
                MqttLog.mqttLogInfoList.add(info);
                // For example, "wg/ab12/dev" splits into three parts ending in "dev" and is only
                // logged. "wg/ab12/app/u1" ends in "u1" and is forwarded.
                if (ss.length >= 3) {
                    if ("dev".equals(ss[ss.length - 1])) {
                        AppLog.i(TAG,
                                "     打印发送的mqtt: " + remClient.getServerURI() + "; topic:(" + topic + ")>>> \n"
                                        + new String(message.getPayload()));
                        return;
                    } else if ("platform".equals(ss[ss.length - 1])) {
                        AppLog.i(TAG,
                                "     打印收到的mqtt: " + remClient.getServerURI() + "; topic:(" + topic + ")>>> \n"
                                        + new String(message.getPayload()));
                        return;
                    }
                }
                AppLog.i(TAG,
                        "   ----收到消息(mqtt): " + remClient.getServerURI() + "; topic:(" + topic + ")>>> \n");
                AppLog.e(TAG, new String(message.getPayload()));
                //交给handler处理收到的消息
                Message handlerMsg = new Message();
                handlerMsg.what = MSG_WHAT_HANDLE_MQTT;
                handlerMsg.obj = message;
                // The handler thread forwards this to a pool thread, so the MQTT callback thread
                // never runs the app's parsing.
                mHandler.sendMessage(handlerMsg);
            }
        }
    };

    /**
     * Local-broker callback. It differs from the remote one in two ways: it rebuilds immediately
     * instead of after a delay, and it treats any topic containing "platform" as log-only.
     */
    MqttCallback mMqttLocalCallback = new MqttCallback() {

        @Override
        public void connectionLost(Throwable cause) {
            disconnectLocalMqtt();
            // disconnectLocalMqtt always sets localClient to null, but it clears imtConnectLocal
            // only when the client was still connected. So this check reads the token left from
            // the previous connect.
            if (imtConnectLocal != null && !imtConnectLocal.getClient().isConnected()) {
                initLocalClient();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            String[] ss = topic.split("/");

            LogInfo info = new LogInfo(localClient.getServerURI() + "; " + "topic" + ":(" + topic + ")",
                    ">>>>>>" + new String(message.getPayload()),
                    LogInfo.LOG_TYPE_MQTT);
            if (topic.contains("heart_beat")) {
                MyMqttService.HeartBeatBean heartBeatBean = JSON.parseObject(new String(message.getPayload()), MyMqttService.HeartBeatBean.class);
                Message handlerMsg = new Message();
                handlerMsg.what = MSG_WHAT_REMOVE_HEART_BEAT_ID;
                handlerMsg.obj = heartBeatBean.getId();
                mHandler.sendMessage(handlerMsg);
            } else {
                MqttLog.mqttLogInfoList.add(info);
                if (ss.length >= 3) {
                    if ("dev".equals(ss[ss.length - 1])) {
                        AppLog.i(TAG,
                                "     打印发送的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n"
                                        + new String(message.getPayload()));
                        return;
                    } else if (topic.contains("platform")) {
                        AppLog.i(TAG,
                                "     打印收到的mqtt: " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n"
                                        + new String(message.getPayload()));
                        return;
                    }
                }
                AppLog.i(TAG,
                        "   ----收到消息(mqtt): " + localClient.getServerURI() + "; topic:(" + topic + ")>>> \n");
                AppLog.e(TAG, new String(message.getPayload()));
                //交给handler处理收到的消息
                Message handlerMsg = new Message();
                handlerMsg.what = MSG_WHAT_HANDLE_MQTT;
                handlerMsg.obj = message;
                mHandler.sendMessage(handlerMsg);
            }
        }
    };

    /**
     * This listener runs twice per connect: once directly from connectRem right after connect()
     * returns, and once from the library when the connect finishes. On the direct call the token
     * is usually incomplete, so a rebuild is scheduled for two seconds later. A real success then
     * cancels that rebuild and subscribes, which turns the scheduled rebuild into a retry timer.
     */
    IMqttActionListener iMqttRemActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // We are connected

            if (remClient != null && imtConnect != null && imtConnect.isComplete()) {
                mHandler.removeMessages(MSG_WHAT_INIT_MQTT);
                handlerSubscribeRem();
            } else {
                handlerInitRemClient();
            }
        }

        // Nothing is scheduled on failure. The rebuild queued by the earlier direct onSuccess call
        // acts as the retry.
        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        }
    };

    /**
     * Has no completeness check, so the direct call from connectLocal queues a subscribe even
     * before the connection finishes.
     */
    IMqttActionListener iMqttLocalActionListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // We are connected
            if (localClient != null) {
                handlerSubscribeLocal();
            } else {
                initLocalClient();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        }
    };

    /**
     * Handler(Callback) attaches to the Looper of the thread that creates the instance, so every
     * case below runs on that thread. The first getInstance call must come from a thread that has
     * a Looper.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // While the app is inactive every message is dropped, including
            // MSG_WHAT_CHECK_MQTT_RECEIVE. The heartbeat loop therefore stops until
            // MQTT_CHECK_CONNECT or an incoming message schedules it again.
            if (!MyApplication.getInstance().isActivate()) { //App到后台，就不处理mqtt
                Log.i(TAG, "handleMessage: App到后台，不处理mqtt");
                return false;
            }
            // Only the heartbeat messages carry a String id; for every other message this stays
            // empty.
            String id = "";
            if (msg.obj instanceof String) {
                id = (String) msg.obj;
            }
            switch (msg.what) {
                // Same thread restart as initRemAndLocalClient; the previous thread only has its
                // interrupt flag set.
                case MSG_WHAT_INIT_MQTT:
                    if (mClientThread != null) {
                        mClientThread.interrupt();
                    }
                    mClientThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initRemClient();
                        }
                    });
                    mClientThread.start();
                    break;
                // Example: heartbeats A_2, A_3 and A_4 all go unanswered, so the count goes 1, 2,
                // 3. Because 3 is greater than 2, the count and list are reset and event 59 is
                // posted. An echo or a dispatched message clears the list in between, and later
                // checks then skip.
                case MSG_WHAT_CHECK_HEART_BEAT_ID: //心跳id超时未回则计为丢失
                    if (StringUtils.isEmpty(id) || !heartBeatIdList.contains(id)) {
                        break;
                    }
                    heartBeatLostCnt++;
                    if (heartBeatLostCnt > heartBeatLostLimit) {
                        heartBeatLostCnt = 0;
                        heartBeatIdList.clear();
                        EventBus.getDefault().post(new MessageEvent(59, null));
                    }
                    break;
                // Any echo clears every pending id, so all checks already scheduled find nothing
                // and the lost count starts over.
                case MSG_WHAT_REMOVE_HEART_BEAT_ID:
                    heartBeatLostCnt = 0;
                    heartBeatIdList.clear();
                    heartBeatIdList.remove(id);
                    break;

                case MSG_WHAT_CHECK_MQTT_RECEIVE:
                    mqttHeartBeat();
                    break;
                case MSG_WHAT_SUBSCRIBE_REM:
                    subscribeRem();
                    break;
                case MSG_WHAT_SUBSCRIBE_LOCAL:
                    subscribeLocal();
                    break;
                // Parsing and the EventBus post happen on a pool thread, so a large payload does
                // not hold up heartbeat bookkeeping on the handler thread.
                case MSG_WHAT_HANDLE_MQTT:
                    if (msg.obj instanceof MqttMessage) {

                        MqttMessage mqtt = (MqttMessage) msg.obj;
                        ThreadPoolUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                mqttReceiveHandle(mqtt);
                            }
                        });

                    }
                    break;
            }
            return false;
        }
    });

    /**
     * 初始化类 end
     **/


    /**
     * 接收处理 start
     **/
    private void mqttReceiveHandle(MqttMessage mqttMessage) {
        // Parses the payload as MqttResponse, applies the STA and offLine rules, restarts the
        // heartbeat timer and posts event 4624 with the response.
        Log.i(TAG, String.format("mqttReceiveHandle: %s, %s ;", Thread.currentThread().getName(),
                Thread.currentThread().getId()));
        MqttResponse temp = JSON.parseObject(new String(mqttMessage.getPayload()), MqttResponse.class);
        // A response whose id starts with "STA" and has no eps is dropped before the heartbeat
        // reset below, so it does not count as proof that the link is alive.
        if (temp.getId().startsWith("STA") && temp.getEps().size() == 0) {
            return;
        }
        // On "offLine" the remote client is closed and the app is sent to login. Processing then
        // continues, so the response is still posted.
        if ("offLine".equals(temp.getType())) {
            disconnectRemMqtt();
            MyApplication.getInstance().goLogin();
        }
        // Any received message counts as liveness: pending checks and heartbeats are removed and
        // the next heartbeat is pushed two seconds into the future.
        mHandler.removeMessages(MSG_WHAT_CHECK_HEART_BEAT_ID);
        mHandler.removeMessages(MSG_WHAT_CHECK_MQTT_RECEIVE);
        heartBeatIdList.clear();
        Message message = new Message();
        message.what = MSG_WHAT_CHECK_MQTT_RECEIVE;
        mHandler.sendMessageDelayed(message, 2000);
        EventBus.getDefault().post(new MessageEvent(4624, temp));
    }


    /**
     * Reschedules itself before anything else, so the two-second loop continues even when the
     * remote client is missing or disconnected. It does not remove pending loop messages, so every
     * extra start adds another chain until mqttReceiveHandle removes them all.
     */
    private void mqttHeartBeat() {
        Message message = new Message();
        message.what = MSG_WHAT_CHECK_MQTT_RECEIVE;
        mHandler.sendMessageDelayed(message, 2000);

        // Example: when id is 5, this heartbeat is "A_6".
        String heartBeatId = "A" + "_" + (++id);
        MyMqttService.HeartBeatBean heartBeatBean = new MyMqttService.HeartBeatBean();
        heartBeatBean.setId(heartBeatId);
        MqttMessage sendMqtt = new MqttMessage();
        sendMqtt.setQos(0);
        sendMqtt.setPayload(JSON.toJSONString(heartBeatBean).getBytes());
        if (remClient == null) {
            return;
        }
        if (!remClient.isConnected()) {
            return;
        }
        try {
            // The last entry of finalTopics is the heart_beat topic, which this client also
            // subscribes to, so a working link echoes the id back.
            remClient.publish(finalTopics[finalTopics.length - 1], sendMqtt, null,
                    new IMqttActionListener() {

                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // The success and failure branches both record the id and schedule a
                            // check in two seconds. A failed publish therefore also counts as a
                            // lost heartbeat unless an echo or message clears it.
                            heartBeatIdList.add(heartBeatId);
                            Message handlerMsg = new Message();
                            handlerMsg.what = MSG_WHAT_CHECK_HEART_BEAT_ID;
                            handlerMsg.obj = heartBeatId;
                            mHandler.sendMessageDelayed(handlerMsg, 2000);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.i(TAG, "onFailure: ");
                            heartBeatIdList.add(heartBeatId);
                            Message handlerMsg = new Message();
                            handlerMsg.what = MSG_WHAT_CHECK_HEART_BEAT_ID;
                            handlerMsg.obj = heartBeatId;
                            mHandler.sendMessageDelayed(handlerMsg, 2000);
                        }
                    });
        } catch (NullPointerException | MqttException e) {
        }
    }

    /**
     * 接收处理 end
     **/


    /**
     * 连接 断开连接 重新连接 start
     **/

    public void connectRem() {
        // Connects the remote client on a fresh thread; it does nothing when the client is missing
        // or the network is offline.
        if (remClient == null)
            return;
        if (mThread != null) {
            mThread.interrupt();
        }
        if (!MyApplication.isNetworkOnline(mContext)) { //没有网络，就不走远程
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // disconnectRemMqtt closes the current client and clears its callback, so the
                    // callback is set again before connect.
                    disconnectRemMqtt();
                    remClient.setCallback(mMqttRemCallback);
                    // The token is stored before the direct onSuccess call, because the listener
                    // checks imtConnect.isComplete() to choose between subscribing and rebuilding.
                    imtConnect = remClient.connect(remOptions, null, iMqttRemActionListener);
                    AppLog.e(TAG, "Mqtt连接成功：Connected to rem:" + remClient.getServerURI()
                            + " with client ID " + remClient.getClientId());
                    iMqttRemActionListener.onSuccess(null);
                } catch (MqttException e) {
                    // Something went wrong e.g. connection timeout or firewall problems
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
        });
        mThread.start();
    }

    /**
     * Runs on the caller's thread and does nothing if the local client is missing or already
     * connected.
     */
    public void connectLocal() {
        if (localClient == null)
            return;
        if (localClient.isConnected()) {
            return;
        }
        try {
            imtConnectLocal = localClient.connect(localOptions, null, iMqttLocalActionListener);
            AppLog.e(TAG, "Mqtt连接成功：Connected to local:" + localClient.getServerURI()
                    + " with client ID " + localClient.getClientId());
            // The direct call queues subscribeLocal through the handler right away; the library
            // calls the listener again when the connect completes.
            iMqttLocalActionListener.onSuccess(null);
        } catch (MqttException e) {
            // Something went wrong e.g. connection timeout or firewall problems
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

    /**
     * Reconnects the existing client objects rather than building new ones, so their options and
     * callbacks stay as they were.
     */
    public void reconnect() {
        reConnectRem();
        reConnectLocal();
    }

    /**
     * Reports through mCallBack when it is set. A successful reconnect call, or an exception whose
     * reason is REASON_CODE_CLIENT_CONNECTED, reports true; any other exception reports false.
     */
    private void reConnectRem() {
        if (remClient == null)
            return;
        if (remClient.isConnected()) {
            return;
        }
        try {
            remClient.reconnect();
            if (mCallBack != null) {
                mCallBack.mqttReconnect(true);
            }
        } catch (MqttException e) {
            // Something went wrong e.g. connection timeout or firewall problems
            e.printStackTrace();
            if (MqttException.REASON_CODE_CLIENT_CONNECTED == e.getReasonCode()) {
                if (mCallBack != null) {
                    mCallBack.mqttReconnect(true);
                }
            } else {
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.mqttReconnect(false);
                }
            }
            AppLog.e(TAG, "RemMQTT连接失败（重连异常）2");
        } catch (Exception e) {
            AppLog.e(TAG, "MQTT连接失败（重连异常）3");
            if (mCallBack != null) {
                mCallBack.mqttReconnect(false);
            }
        }
    }

    /**
     * Same flow as reConnectRem, applied to the local client and reported through the same
     * mCallBack.
     */
    private void reConnectLocal() {
        if (localClient == null)
            return;
        if (localClient.isConnected()) {
            return;
        }
        try {
            localClient.reconnect();
            if (mCallBack != null) {
                mCallBack.mqttReconnect(true);
            }
        } catch (MqttException e) {
            // Something went wrong e.g. connection timeout or firewall problems
            e.printStackTrace();
            if (MqttException.REASON_CODE_CLIENT_CONNECTED == e.getReasonCode()) {
                if (mCallBack != null) {
                    mCallBack.mqttReconnect(true);
                }
            } else {
                e.printStackTrace();
                if (mCallBack != null) {
                    mCallBack.mqttReconnect(false);
                }
            }
            AppLog.e(TAG, "RemMQTT连接失败（重连异常）2");
        } catch (Exception e) {
            AppLog.e(TAG, "MQTT连接失败（重连异常）3");
            if (mCallBack != null) {
                mCallBack.mqttReconnect(false);
            }
        }
    }

    /**
     * 断开远程和本地连接
     */
    public void disconnect() {
        // Closes both sides. Afterwards localClient is null, while remClient still refers to the
        // closed client.
        disconnectRemMqtt();
        disconnectLocalMqtt();
    }

    /**
     * 断开远程连接
     */
    private void disconnectRemMqtt() {
        // remClient itself is not set to null, only its tokens. sendMqttByLocalOrRem reads those
        // tokens, so it treats the remote side as down until the next connect stores imtConnect
        // again.
        try {
            if (remClient != null) {
                remClient.setCallback(null);
                remClient.close();
                imtConnect = null;
                imtSubscribe = null;
                AppLog.e(TAG, "Rem断线");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * 断开本地连接
     */
    private void disconnectLocalMqtt() {
        // The local client is closed only if it is still connected, but the finally block sets
        // localClient to null in every case. Any later local use needs initLocalClient.
        try {
            if (localClient != null && localClient.isConnected()) {
                localClient.setCallback(null);
                localClient.close();
                imtConnectLocal = null;
                imtSubscribeLocal = null;
                AppLog.e(TAG, "Local断线");
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            localClient = null;
        }

    }


    /**
     * Result of a remote subscribe pass, reported once per subscribeRem call.
     */
    public interface ConnectCallback {
        void onSuccess();

        void onFail();
    }

    public void setConnectCallback(ConnectCallback callback) {
        this.callback = callback;
    }

    /**
     * 连接 断开连接 重新连接 end
     **/


    /**
     * 订阅 start
     **/

    private void handlerSubscribeRem() {
        // A zero delay moves the subscribe onto the handler thread, and removing any pending one
        // first keeps bursts of connect callbacks to one subscribe pass.
        mHandler.removeMessages(MSG_WHAT_SUBSCRIBE_REM);
        Message message = new Message();
        message.what = MSG_WHAT_SUBSCRIBE_REM;
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Subscribes every final topic at QoS 1 and resets its retry counter first. A missing client
     * stops the loop and schedules a rebuild.
     */
    private void subscribeRem() {
        try {
            for (int i = 0; i < finalTopics.length; i++) {
                if (remClient != null) {
                    int finalI = i;
                    remMqttReSubCnt.put(finalTopics[i], 0);
                    imtSubscribe = remClient.subscribe(finalTopics[i], 1, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.i(TAG, "onSuccess: 远程mqtt订阅成功" + finalTopics[finalI]);
                            // Records the sn that was subscribed, so
                            // MQTT_UNSUBSCRIBE_AND_SUBSCRIBE can later unsubscribe that gateway's
                            // topics.
                            loginInfo.setLastSn(loginInfo.getSn());
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.i(TAG, "onFailure: 远程mqtt订阅失败了");
                            try {
                                // The failed topic is unsubscribed before being subscribed again
                                // through remClientReSubscribe.
                                imtSubscribe = remClient.unsubscribe(finalTopics[finalI]);
                            } catch (NullPointerException | MqttException e) {
                                throw new RuntimeException(e);
                            }
                            remClientReSubscribe(finalTopics[finalI]);
                        }
                    });
                } else {
                    handlerInitRemClient();
                    break;
                }
            }
            // imtSubscribe holds the token of the last topic only. If no subscribe ran, it is null
            // and the NullPointerException is caught below, so the callback is not told anything.
            if (callback != null) {
                if (imtSubscribe.getClient().isConnected()) {
                    callback.onSuccess();
                } else {
                    callback.onFail();
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Adds subscriptions for another gateway's mac without touching finalTopics or the retry
     * counters. Example: mac "CD34" subscribes to "wg/cd34/app/u1" and the other templates in the
     * same way.
     */
    private void subscribeRem(String mac) {
        try {
            for (int i = 0; i < mMqttTopics.length; i++) {
                String nidTopic = mMqttTopics[i].replace("mac", mac.toLowerCase())
                        .replace("nid", loginInfo.getLoginName());
                if (remClient != null) {
                    remClient.subscribe(nidTopic, 1, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.i(TAG, "onSuccess: 迁移mqtt订阅成功" + nidTopic);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            Log.i(TAG, "onFailure: 迁移mqtt订阅失败了" + nidTopic);
                        }
                    });
                }
            }
        } catch (MqttException | NullPointerException e) {
        }
    }

    private void handlerSubscribeLocal() {
        mHandler.removeMessages(MSG_WHAT_SUBSCRIBE_LOCAL);
        Message message = new Message();
        message.what = MSG_WHAT_SUBSCRIBE_LOCAL;
        mHandler.sendMessageDelayed(message, 0);
    }

    /**
     * Local counterpart of subscribeRem: it resets counters, subscribes at QoS 1 and retries
     * failures, but does not report to callback or record lastSn.
     */
    private void subscribeLocal() {
        try {
            for (int i = 0; i < finalTopics.length; i++) {
                if (localClient != null) {
                    //记录重新订阅的数量，这里先都为0
                    int finalI = i;
                    localMqttReSubCnt.put(finalTopics[i], 0);
                    imtSubscribeLocal = localClient.subscribe(finalTopics[i], 1, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            Log.i(TAG, "onSuccess: 本地mqtt订阅成功" + finalTopics[finalI]);
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            localClientReSubscribe(finalTopics[finalI]);
                        }
                    });
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
        }
    }

    /**
     * The counter grows by one per call. Once a topic's count is above 4, the remote connection is
     * closed and rebuilt instead of retried; a failed retry also schedules a rebuild.
     */
    private void remClientReSubscribe(String remTopic) {
        if (remClient == null)
            return;
        int cnt = 0;
        try {
            // A topic with no entry unboxes null and throws NullPointerException, which leaves cnt
            // at 0.
            cnt = remMqttReSubCnt.get(remTopic);
        } catch (NullPointerException e) {

        }
        if (cnt > 4) {
            Log.i(TAG, "remClientReSubscribe: 超过次数，重置连接");
            disconnectRemMqtt();
            handlerInitRemClient();
        } else {
            //需要重试多次重新订阅
            remMqttReSubCnt.put(remTopic, cnt + 1);
            try {
                imtSubscribe = remClient.subscribe(remTopic, 1, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        Log.i(TAG, "onSuccess: 重新订阅远程mqtt成功");
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        handlerInitRemClient();
                    }
                });
            } catch (MqttException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same counting as remClientReSubscribe, but once a count is above 4 it just stops without
     * rebuilding.
     */
    private void localClientReSubscribe(String localTopicName) {
        if (localClient == null)
            return;
        int cnt = 0;
        try {
            cnt = localMqttReSubCnt.get(localTopicName);
        } catch (NullPointerException e) {

        }
        if (cnt > 4) {
            return;
        }
        //需要重试多次重新订阅
        localMqttReSubCnt.put(localTopicName, cnt + 1);
        try {
            imtSubscribeLocal = localClient.subscribe(localTopicName, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.i(TAG, "onSuccess: 重新订阅本地mqtt成功");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // A failed retry queues a full subscribeLocal, which resets every local
                    // counter to 0.
                    handlerSubscribeLocal();
                }
            });
        } catch (NullPointerException | MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes the current final topics from whichever clients exist.
     */
    public void setSidUnSubscribe() {
        setSidUnSubscribe(finalTopics);
    }

    /**
     * One MqttException aborts the call, so if the remote unsubscribe throws, the local one is
     * skipped.
     */
    public void setSidUnSubscribe(String[] topics) {
        try {
            AppLog.e(TAG, "mqtt取消订阅---topic:(" + Arrays.toString(topics) + ")");
            if (remClient != null) {
                remClient.unsubscribe(topics);
            }
            if (localClient != null) {
                localClient.unsubscribe(topics);
            }

        } catch (MqttException e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the topics for the given mac with the current login name and unsubscribes them from
     * both clients. An empty mac is ignored. For example, a last sn of "AB12" removes
     * "wg/ab12/dev" and the others.
     */
    private void unsubscribe(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        try {
            for (int i = 0; i < mMqttTopics.length; i++) {
                String substring = mMqttTopics[i].replace("mac", mac.toLowerCase()).replace("nid", loginInfo.getLoginName());
                if (remClient != null) {
                    imtSubscribe = remClient.unsubscribe(substring);
                }
                if (localClient != null) {
                    imtSubscribeLocal = localClient.unsubscribe(substring);
                }
            }
        } catch (NullPointerException | MqttException e) {

            e.printStackTrace();
        }
    }

    /**
     * 订阅 end
     **/


    /**
     * 发送信息处理 start
     **/

    public void sendMqttRouter(String router, Object obj) {
        // obj is cast to the type each route expects, so a mismatched object throws
        // ClassCastException. A null router throws NullPointerException from the string switch.
        switch (router) {
            case MQTT_SEARCH:
                // This route publishes on the remote client only, without the reconnect checks and
                // local preference of sendMqttMessage(MqttRequestSearch).
                sendMqttMessageByRem((MqttRequestSearch) obj);
                break;
            case MQTT_IR_STUDY:
                sendMqttMessageByRem((MqttRequestIrstudy) obj);
                break;
            case MQTT_CONTROL:
                sendMqttMessage((MqttRequestControl) obj);
                break;
            case MQTT_CONTROL_JSON:
                sendMqttMessageJson((MqttRequestControlJson) obj);
                break;
            case MQTT_ONOFFLINE:
                sendMqttMessageByRem((MqttRequestOnOffline) obj);
                break;
            case MQTT_BASE_REM:
                sendMqttMessageByRem((MqttBaseRequest) obj);
                break;
            case MQTT_BLE_BASE:
                sendMqttMessageByRem((MqttBleRequestBase) obj);
                break;
            case MQTT_SUBSCRIBE:
                String mac = (String) obj;
                if (!TextUtils.isEmpty(mac)) {
                    subscribeRem(mac);
                }
                break;
            case MQTT_UNSUBSCRIBE:
                setSidUnSubscribe();
                break;
            // 迁移接口
            case MQTT_UNSUBSCRIBE_AND_SUBSCRIBE:
                // Unsubscribes the topics for the previously subscribed sn, rebuilds finalTopics
                // from the newly stored login and subscribes them on the remote client only.
                if (loginInfo == null) {
                    break;
                }
                // 取消之前的订阅
                unsubscribe(loginInfo.getLastSn());
                //不管什么网关，都要去订阅
                initTopic(mMqttTopics);
                subscribeRem();
                break;
            case MQTT_CHECK_CONNECT:
                // Starts a heartbeat immediately, which also restarts the loop after the app
                // returns from the background.
                Message message = new Message();
                message.what = MSG_WHAT_CHECK_MQTT_RECEIVE;
                mHandler.sendMessage(message);
                break;
            case MQTT_DISCONNECT:
                Log.i(TAG, "onReceive: " + MQTT_DISCONNECT);
                disconnectRemMqtt();
                disconnectLocalMqtt();
                break;
        }

    }

    //服务器下线
    public void sendMqttMessage(MqttRequestOnOffline mBean) {

        // Server offline notices use the local-first route.
        sendMqttMessageByData(mBean);
    }

    //控制（远程）
    public void sendMqttMessage(MqttRequestControl mBean) {
        // Queues reconnects for disconnected clients on the pool, then sends anyway unless both
        // clients exist and both are down. Example: no local client and a disconnected remote
        // client still go on to send.
        if (remClient != null && !remClient.isConnected()) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    connectRem();
                }
            });
        }
        if (localClient != null && !localClient.isConnected()) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    connectLocal();
                }
            });
        }
        if (remClient != null && localClient != null && !remClient.isConnected() && !localClient.isConnected()) {
            return;
        }
        sendMqttMessageByData(mBean);
        try {
            // Counts the control against the first entry of eps, cast to MqttCmd. Any failure here
            // is only printed and does not affect the send.
            if (mBean.getEps().size() > 0) {
                CommonToolUtils.addDeviceCtrlCount(((MqttCmd) mBean.getEps().get(0)).getEpid(),
                        ((MqttCmd) mBean.getEps().get(0)).getOid(),
                        ((MqttCmd) mBean.getEps().get(0)).getVal()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * JSON control requests go to both brokers rather than choosing one.
     */
    public void sendMqttMessageJson(MqttRequestControlJson mBean) {

        sendMqttMessageByDataJson(mBean);
    }

    //学习/发送（远程）
    public void sendMqttMessage(MqttRequestIrstudy mBean) {

        // IR study requests use the local-first route without reconnect checks.
        sendMqttMessageByData(mBean);
    }

    //搜索（远程）
    public void sendMqttMessage(final MqttRequestSearch mBean) {
        // Same reconnect and skip rules as the MqttRequestControl overload, without the control
        // counting.
        if (remClient != null && !remClient.isConnected()) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    connectRem();
                }
            });
        }
        if (localClient != null && !localClient.isConnected()) {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    connectLocal();
                }
            });
        }
        if (remClient != null && localClient != null && !remClient.isConnected() && !localClient.isConnected()) {
            return;
        }
        sendMqttMessageByData(mBean);
    }

    //蓝牙本地
    public void sendMqttMessage(MqttBleRequestBase mBean) {
        // BLE requests use the local-first route without reconnect checks.
        sendMqttMessageByData(mBean);
    }

    private void sendMqttMessageByRem(MqttBaseRequest mBean) {
        // Every backslash-quote pair in the serialized JSON becomes a plain quote. For example, a
        // string field holding {\"a\":1} is sent as {"a":1}.
        String params = JSON.toJSONString(mBean).replace("\\\"", "\"");
        AppLog.e(TAG, "发送mqtt消息)>>>" + params);
        if (loginInfo == null || loginInfo.getSn() == null) {
            return;
        }
        // The template contains no "nid", so only the sn is substituted. Example: sn "AB12" gives
        // "wg/ab12/dev".
        String gatewaySubscribeTopic = "wg/mac/dev".replace("mac", loginInfo.getSn().toLowerCase())
                .replace("nid", loginInfo.getLoginName());
        MqttMessage sendMqtt = new MqttMessage();
        sendMqtt.setQos(0);
        sendMqtt.setPayload(params.getBytes());

        try {
            if (!"".equals(params) && !"".equals(gatewaySubscribeTopic)) {
                // 通过远程mqtt发送
                try {
                    // Publishes on the remote client only, at QoS 0. A failed delivery closes the
                    // client and schedules a rebuild.
                    remClient.publish(gatewaySubscribeTopic, sendMqtt, null, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            disconnectRemMqtt();
                            handlerInitRemClient();
                        }
                    });
                    Log.e(TAG, "sendMqttMessageByData: host:" + remClient.getServerURI() +
                            " topic: " + gatewaySubscribeTopic
                    );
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

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            handlerInitRemClient();
        }
    }

    /**
     * Serializes and targets the gateway topic like sendMqttMessageByRem, but lets
     * sendMqttByLocalOrRem choose the client.
     */
    private void sendMqttMessageByData(MqttBaseRequest mBean) {
        String params = JSON.toJSONString(mBean).replace("\\\"", "\"");
        AppLog.e(TAG, "发送mqtt消息)>>>" + params);
        if (loginInfo == null || loginInfo.getSn() == null) {
            return;
        }
        String gatewaySubscribeTopic = "wg/mac/dev".replace("mac", loginInfo.getSn().toLowerCase())
                .replace("nid", loginInfo.getLoginName());
        MqttMessage sendMqtt = new MqttMessage();
        sendMqtt.setQos(0);
        sendMqtt.setPayload(params.getBytes());

        try {
            if (!"".equals(params) && !"".equals(gatewaySubscribeTopic)) {
                sendMqttByLocalOrRem(gatewaySubscribeTopic, sendMqtt);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            handlerInitRemClient();
        }
    }

    /**
     * Chooses the route from connect-token state: local first, then remote, otherwise it only
     * schedules a remote rebuild and drops the message.
     */
    private void sendMqttByLocalOrRem(final String gatewaySubscribeTopic, final MqttMessage sendMqtt) {
        try {
            // 判断本地是否连接，如果连接就用本地发送
            if (imtConnectLocal != null && imtConnectLocal.getClient().isConnected()) {
                // 先发送到本地（局域网）
                localClient.publish(gatewaySubscribeTopic, sendMqtt, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        // A local failure closes and drops the local client, then republishes the
                        // same message on the remote client with no listener.
                        disconnectLocalMqtt();
                        // 本地失败，发送远程
                        try {
                            remClient.publish(gatewaySubscribeTopic, sendMqtt);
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
                Log.e(TAG, "sendMqttMessageByData: host: " + localClient.getServerURI() +
                        "topic: " + gatewaySubscribeTopic);
            } else if (imtConnect != null && imtConnect.getClient().isConnected()) {
                // 再发到远程（远程）
                remClient.publish(gatewaySubscribeTopic, sendMqtt, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        // 发布成功后，订阅已断开则重新订阅一次
                        if (imtSubscribe != null && !imtSubscribe.getClient().isConnected()) {
                            subscribeRem();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        // 远程失败，断开远程mqtt，重新开启
                        disconnectRemMqtt();
                        handlerInitRemClient();
                    }
                });
            } else {
                // Neither side is connected, so the message is lost; the rebuild only restores the
                // remote client for later sends.
                AppLog.e("error", "未连接到设备");
                handlerInitRemClient();
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (MqttPersistenceException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            AppLog.e(TAG, "客户端未连接");
            disconnectRemMqtt();
            handlerInitRemClient();
        }
    }

    /**
     * Unlike sendMqttByLocalOrRem, the message is published locally when connected and always
     * remotely as well, so a gateway reachable on both can receive it twice.
     */
    private void sendMqttMessageByDataJson(MqttRequestControlJson mBean) {
        String params = JSON.toJSONString(mBean).replace("\\\"", "\"");
        AppLog.e(TAG, "发送mqtt消息>>>" + params);
        if (loginInfo == null || loginInfo.getSn() == null) {
            return;
        }
        String gatewaySubscribeTopic = "wg/mac/dev".replace("mac", loginInfo.getSn().toLowerCase())
                .replace("nid", loginInfo.getLoginName());
        MqttMessage sendMqtt = new MqttMessage();
        sendMqtt.setQos(0);
        sendMqtt.setPayload(params.getBytes());
        // Any exception, including one from a null remClient, is logged together with the payload
        // and nothing is rescheduled.
        try {
            //本地已连接则先发送到本地
            if (localClient != null && localClient.isConnected()) {
                localClient.publish(gatewaySubscribeTopic, sendMqtt);
            }
            //再发到远程（远程）
            remClient.publish(gatewaySubscribeTopic, sendMqtt);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.e(TAG, "发布远程mqtt失败>>>" + params);
        }
    }
    /**
     * 发送信息处理 end
     **/
}
