/*
 * Maps broadcast intents onto calls on the MyMqttService handed to its constructor. Each action
 * string selects one branch. Payload actions cast the MQTT_BEAN extra to a request type and send
 * it. Subscription, disconnect and check actions call the service or its handler directly.
 */
package com.smarthome.aoogee.app.server.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.norteren.org.mqtt.MqttBaseRequest;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestOnOffline;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;

class MqttActionReceiverTwo extends BroadcastReceiver {
    /**
     * Each branch calls into this service, so it has to be the running instance with its clients
     * and handler prepared.
     */
    final 	MyMqttService outerService;

    MqttActionReceiverTwo(MyMqttService outerService) {
        super();
        this.outerService = outerService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Intents must carry an action, since a switch on a null String throws
        // NullPointerException.
        switch (action) {
            //发送base代码
            case MyMqttService.MQTT_BLE_BASE: {
                MqttBleRequestBase mBaseRequest = (MqttBleRequestBase) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                // A wrong extra type ends in ClassCastException. Requests in these branches are
                // published on the remote client only.
                outerService.sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //发送base代码
            case MyMqttService.MQTT_BASE_REM: {
                MqttBaseRequest mBaseRequest = (MqttBaseRequest) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                outerService.sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //发送搜索代码
            case MyMqttService.MQTT_SEARCH: {
                MqttRequestSearch mBaseRequest = (MqttRequestSearch) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                outerService.sendMqttMessageByRem(mBaseRequest);
            }
            break;
            //发送控制代码
            case MyMqttService.MQTT_CONTROL: {
                MqttRequestControl mBaseRequest = (MqttRequestControl) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                // Sent over the BLE link while isBleConnect() is true. Otherwise it is published
                // on the local broker when connected, and on the remote broker otherwise.
                outerService.sendMqttMessage(mBaseRequest);
            }
            break;
            case MyMqttService.MQTT_CONTROL_JSON: {
                MqttRequestControlJson mBaseRequest = (MqttRequestControlJson) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                // Follows the local-then-remote route, without a BLE branch.
                outerService.sendMqttMessageJson(mBaseRequest);
            }
            break;
            //发送红外学习代码
            case MyMqttService.MQTT_IR_STUDY: {
                MqttRequestIrstudy mqttRequestIrstudy = (MqttRequestIrstudy) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                outerService.sendMqttMessageByRem(mqttRequestIrstudy);
            }
            break;
            //远程mqtt上下线
            case MyMqttService.MQTT_ONOFFLINE: {
                MqttRequestOnOffline mqttRequestOnOffline = (MqttRequestOnOffline) intent.getSerializableExtra(MyMqttService.MQTT_BEAN);
                outerService.sendMqttMessageByRem(mqttRequestOnOffline);
            }
            break;
            case MyMqttService.MQTT_SUBSCRIBE: {
                String mac = intent.getStringExtra(MyMqttService.SUBSCRIBE_MAC);
                // A null or empty MAC does nothing. Otherwise the app topics for that gateway are
                // subscribed on the remote client.
                if (!TextUtils.isEmpty(mac))
                    outerService.subscribeRem(mac);
            }
            break;
            case MyMqttService.MQTT_UNSUBSCRIBE: {
                outerService.setSidUnSubscribe();
            }
            break;
            case MyMqttService.MQTT_UNSUBSCRIBE_AND_SUBSCRIBE: {
                // Topic names need saved login info. The old serial's topics are removed before
                // finalTopics is rebuilt from the current serial and subscribed.
                if (MyMqttService.loginInfo != null) {
                    outerService.unsubscribe(MyMqttService.loginInfo.getLastSn());
                    outerService.initTopic(outerService.mMqttTopics);
                    outerService.subscribeRem();
                }
            }
            break;
            case MyMqttService.MQTT_DISCONNECT: {
                Log.i("MyMqttService", "onReceive: MyMqttService_mqtt_disconnect");
                // Closes both clients. No reconnect follows, since the remote callback is detached
                // before closing.
                outerService.disconnectRemMqtt();
                outerService.disconnectLocalMqtt();
            }
            break;
            case MyMqttService.MQTT_CHECK_CONNECT: {
                Message message = new Message();
                // An undelayed heartbeat message publishes a heartbeat at once, then reschedules
                // itself every two seconds.
                message.what = MyMqttService.MSG_WHAT_CHECK_HEART_BEAT_RECEIVE;
                outerService.mHandler.sendMessage(message);
            }
            break;
            case MyMqttService.MQTT_CHECK_SUBSCRIBE: {
                outerService.checkSubscribe();
            }
            break;
            // Other actions, such as MQTT_BASE_BY_DATA, fall through and are ignored.
            default:
                
                break;
        }
    }

}
