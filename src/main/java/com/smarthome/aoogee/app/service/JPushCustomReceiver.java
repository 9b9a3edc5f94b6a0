/*
 * Receives JPush callbacks and turns two of them into screen changes. A tapped notification is
 * handed to JPushRouterUtil.jump, and a custom (pass-through) message opens RealPlayActivity only
 * while the app is in the foreground. A change in connection state starts JPushCustomService, and
 * the remaining callbacks only log or defer to the base receiver. The private helpers build the
 * same intents as their counterparts in JPushRouterUtil, always placing title and alert under the
 * JPushInterface extra keys. goDoorLock shares state with the app through MyApplication: it reads
 * the live main activity and, when there is none, stores the message there.
 */
package com.smarthome.aoogee.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.smarthome.aoogee.app.ui.biz.DoorRingActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.RealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;

/**
 * 自定义接收器
 */
public class JPushCustomReceiver extends JPushMessageReceiver {
    /**
     * Log tag shared by every callback here; output goes through Log.e except for the single Log.d
     * line in onMultiActionClicked.
     */
    private static final String TAG = "--PushMessageReceiver--";
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] "+customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageOpened] "+message);
        // Routing is delegated so that tapped notifications follow one decision table, in which
        // the appliance field of the notification extras picks the screen, as traced in
        // JPushRouterUtil.jump.
        JPushRouterUtil.jump(context, message);
    }

    private void goToHik(Context context, NotificationMessage message) {
        // The extras JSON is parsed into the intercom bean to read its control field, and the
        // whole bean is then forwarded as a Serializable.
        JPushHikExtrasBean extrasBean = JSON.parseObject(message.notificationExtras, JPushHikExtrasBean.class);
        // Only the control value "request" opens a screen; "line" and any other value end without
        // action. A String switch compares with equals, so the match is case-sensitive.
        switch (extrasBean.getControl()) {
            case "request":
                try {
                    Intent BroadCastIntent = new Intent(context, RealPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
                    bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
                    bundle.putSerializable("extrasBean", extrasBean);
                    BroadCastIntent.putExtras(bundle);
                    // NEW_TASK is required because the receiver context is not an Activity, and
                    // starting an activity from a non-Activity context without it throws.
                    BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(BroadCastIntent);

                } catch (Throwable e) {
                    // A failure while building or starting the intent is printed and swallowed
                    // rather than thrown out of the receiver.
                    e.printStackTrace();
                }
                break;
            case "line":
                break;

        }
    }


    private void test(Context context, NotificationMessage message) {
        try {
            Intent BroadCastIntent = new Intent(context, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
            bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity: activities above it are
            // finished and the intent arrives through its onNewIntent instead of creating a new
            // instance.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BroadCastIntent.putExtras(bundle);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void goDoorLock(Context context, NotificationMessage message) {
        try {
            // When a main activity is live, DoorRingActivity is launched from it, so the door
            // screen stacks on the running app's task.
            if (MyApplication.getMainActivity()!=null){
                Intent BroadCastIntent = new Intent(MyApplication.getMainActivity(), DoorRingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
                bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
                BroadCastIntent.putExtras(bundle);
                BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getMainActivity().startActivity(BroadCastIntent);
            }else {
                Intent BroadCastIntent = new Intent(context, WelcomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
                bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
                // With no main activity, the message itself is kept in MyApplication before
                // WelcomeActivity starts; JPushRouterUtil.jump clears this field at the start of
                // each click.
                MyApplication.getInstance().setNotificationMessage(message);
                BroadCastIntent.putExtras(bundle);
                BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(BroadCastIntent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openApp(Context context) {
        try {
            Intent BroadCastIntent = new Intent(context, WelcomeActivity.class);
            Bundle bundle = new Bundle();
            // Only a fixed title is sent; no alert text or extras from any message reach
            // WelcomeActivity on this path.
            bundle.putString(JPushInterface.EXTRA_TITLE, "收到消息");
            BroadCastIntent.putExtras(bundle);
            // CLEAR_TOP finishes any activities above an existing WelcomeActivity in its task,
            // returning the app to the start screen.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openAppByData(Context context, String data, NotificationMessage message) {
        switch (data) {

        }
        try {
            Intent BroadCastIntent = new Intent(context, WelcomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
            bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);

            BroadCastIntent.putExtras(bundle);
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        // The action extra is the value attached to the pressed notification button, and it alone
        // decides which branch logs.
        String nActionExtra = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA);

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            // A click with no action extra is logged at debug level and otherwise ignored.
            Log.d(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        if (nActionExtra.equals("my_extra1")) {
            //按键一上报的数据
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            //按键二上报的数据
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            //按键三上报的数据
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e(TAG, "[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.e(TAG, "[onConnected] " + isConnected);
        // The service is started on every connection change, both when connecting and when
        // disconnecting, whenever the system allows a background start.
        Intent service = new Intent(context,JPushCustomService.class);
        try {
            // startService throws IllegalStateException when a background start is refused;
            // catching only that type lets other failures propagate.
            MyApplication.getInstance().startService(service);
        } catch (IllegalStateException e) {
            Log.e(TAG, "[onConnected] service not started: " + e);
        }
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // The tag, alias and mobile-number result callbacks add nothing beyond the base class
        // behaviour.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    private void processCustomMessage(Context context, CustomMessage customMessage) {
        // A custom message opens a screen only while the app is in the foreground; in the
        // background it is logged by onMessage and otherwise dropped.
        if (MyApplication.getInstance().isForeground()){
            Bundle bundle = new Bundle();
            //启动消息展示Activity
            Intent showIntent  = new Intent(context,RealPlayActivity.class);
            // The bundle is empty, so RealPlayActivity starts without the title, alert or
            // extrasBean that the notification path supplies.
            showIntent.putExtras(bundle);
            // CLEAR_TOP brings an existing RealPlayActivity forward with everything above it
            // finished; NEW_TASK is needed because the receiver context is not an Activity.
            showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showIntent);
        }
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        // The settings state and its source are logged after the base class handling has run.
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
