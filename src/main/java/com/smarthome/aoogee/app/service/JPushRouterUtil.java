/*
 * Chooses the screen to open when a JPush notification is tapped, based on the appliance field of
 * its JSON extras. jump parses the extras, clears the notification stored in MyApplication and
 * dispatches to one helper per appliance. The helpers build intents that carry title and alert
 * under JPushInterface keys and wrap each launch in a try that prints failures. goDoorLock is the
 * one helper that writes state back into MyApplication, so jump has to clear that state before
 * dispatching. All methods are static and the class keeps no fields.
 */
package com.smarthome.aoogee.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.JPushBaseExtrasBean;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.smarthome.aoogee.app.ui.biz.DoorRingActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.RealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;

public class JPushRouterUtil {

    public static void jump(Context context, NotificationMessage message) {

        JPushBaseExtrasBean av = JSON.parseObject(message.notificationExtras, JPushBaseExtrasBean.class);

        // Clearing first means a message stored by an earlier goDoorLock fallback does not survive
        // into this click; only goDoorLock can set it again below.
        MyApplication.getInstance().setNotificationMessage(null);
        // For example, extras {"appliance":"DOORLOCK"} route to goDoorLock. A null av, a missing
        // field, or an unlisted value such as "doorlock" all reach openApp, because null becomes
        // "" and the match is exact.
        String appliance = av == null ? null : av.getAppliance();
        switch (appliance == null ? "" : appliance) {
            case "INTERCOM":
                goToHik(context, message);
                break;
            case "DOORLOCK":
                goDoorLock(context, message);
                break;
            case "test":
                test(context, message);
                break;
            default:
                openApp(context);
                break;

        }
    }

    private static void goToHik(Context context, NotificationMessage message) {
        JPushHikExtrasBean extrasBean = JSON.parseObject(message.notificationExtras, JPushHikExtrasBean.class);
        // Only "request" launches RealPlayActivity, and it passes the whole parsed bean under
        // "extrasBean"; "line" and other control values do nothing.
        switch (extrasBean.getControl()) {
            case "request":
                try {
                    Intent BroadCastIntent = new Intent(context, RealPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
                    bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
                    bundle.putSerializable("extrasBean", extrasBean);
                    BroadCastIntent.putExtras(bundle);
                    BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(BroadCastIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case "line":
                break;
        }
    }

    //测试跳转
    private static void test(Context context, NotificationMessage message) {
        try {
            Intent BroadCastIntent = new Intent(context, MainActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_TITLE, message.notificationTitle);
            bundle.putString(JPushInterface.EXTRA_ALERT, message.notificationContent);
            // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing MainActivity via
            // onNewIntent after finishing activities above it.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BroadCastIntent.putExtras(bundle);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void goDoorLock(Context context, NotificationMessage message) {
        try {
            // A live main activity serves as the launch context for DoorRingActivity. Otherwise
            // WelcomeActivity starts, with the message saved in MyApplication.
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
                MyApplication.getInstance().setNotificationMessage(message);
                BroadCastIntent.putExtras(bundle);
                BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(BroadCastIntent);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void openApp(Context context) {
        try {
            Intent BroadCastIntent = new Intent(context, WelcomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_TITLE, "收到消息");
            BroadCastIntent.putExtras(bundle);
            // This is the fallback for unrecognised appliances: it sends only a fixed title, and
            // CLEAR_TOP returns to an existing WelcomeActivity.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
