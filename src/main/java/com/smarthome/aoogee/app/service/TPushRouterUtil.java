/*
 * Chooses the screen to open when a Tencent push notification is tapped. With no custom content,
 * jump opens WelcomeActivity and attaches the notification's activity name as intent data when it
 * parses to a URI with path "/tpns". With custom content, the JSON appliance field picks one
 * helper, as in JPushRouterUtil. The helpers read title and content from the click result but
 * store them under JPushInterface extra keys, so the receiving activities read the same keys
 * whichever push service delivered the message. Nothing is written to MyApplication on this path.
 */
package com.smarthome.aoogee.app.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.norteren.org.testbean.TPushBaseExtrasBean;
import com.smarthome.aoogee.app.ui.biz.DoorRingActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.RealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.WelcomeActivity;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.tencent.android.tpush.XGPushClickedResult;

public class TPushRouterUtil {

    public static void jump(Context context, XGPushClickedResult message) {
        // Custom content that StringUtils.isEmpty reports as empty takes the URI route; anything
        // else is parsed as JSON.
        if (StringUtils.isEmpty(message.getCustomContent())){
            Uri uri = Uri.parse(message.getActivityName());
            Intent intent = new Intent(context, WelcomeActivity.class);
            // Only a path of exactly "/tpns" is forwarded as data. A plain class name parses with
            // that whole string as its path, so in that case WelcomeActivity starts with no data.
            if ("/tpns".equals(uri.getPath())) {
                intent.setData(uri);
            }
            // NEW_TASK is needed because the receiver context is not an Activity; CLEAR_TOP with
            // SINGLE_TOP hands the intent to an existing WelcomeActivity through onNewIntent
            // instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }else {
            TPushBaseExtrasBean av = JSON.parseObject(message.getCustomContent(), TPushBaseExtrasBean.class);

            // A missing appliance becomes "" and reaches openApp. Matching is exact, so "INTERCOM"
            // routes to goToHik but "intercom" falls to the default.
            switch (av.getAppliance() == null ? "" : av.getAppliance()) {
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
    }

    //测试跳转
    private static void test(Context context, XGPushClickedResult message) {
        try {
            Intent BroadCastIntent = new Intent(context, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(JPushInterface.EXTRA_TITLE, message.getTitle());
            bundle.putString(JPushInterface.EXTRA_ALERT, message.getContent());
            // MainActivity is reused through CLEAR_TOP with SINGLE_TOP when it is already in the
            // task, receiving title and content via onNewIntent.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            BroadCastIntent.putExtras(bundle);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void goToHik(Context context, XGPushClickedResult message) {
        // The custom content is parsed with the same intercom bean class as the JPush route, so
        // both services have to send the control field under the same JSON name.
        JPushHikExtrasBean extrasBean = JSON.parseObject(message.getCustomContent(), JPushHikExtrasBean.class);
        // Only "request" opens RealPlayActivity with the bean under "extrasBean"; "line" and other
        // values end without action.
        switch (extrasBean.getControl()) {
            case "request":
                try {
                    Intent BroadCastIntent = new Intent(context, RealPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(JPushInterface.EXTRA_TITLE, message.getTitle());
                    bundle.putString(JPushInterface.EXTRA_ALERT, message.getContent());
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

    private static void goDoorLock(Context context, XGPushClickedResult message) {
        try {
            // With a live main activity, DoorRingActivity is started from it. Otherwise
            // WelcomeActivity receives only the title and content, since nothing is saved in
            // MyApplication here.
            if (MyApplication.getMainActivity()!=null){
                Intent BroadCastIntent = new Intent(MyApplication.getMainActivity(), DoorRingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(JPushInterface.EXTRA_TITLE, message.getTitle());
                bundle.putString(JPushInterface.EXTRA_ALERT, message.getContent());
                BroadCastIntent.putExtras(bundle);
                BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getMainActivity().startActivity(BroadCastIntent);
            }else {
                Intent BroadCastIntent = new Intent(context, WelcomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(JPushInterface.EXTRA_TITLE, message.getTitle());
                bundle.putString(JPushInterface.EXTRA_ALERT, message.getContent());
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
            // This is the fallback for unlisted appliances: WelcomeActivity opens with a fixed
            // title and no content from the click, and CLEAR_TOP finishes any activities above it.
            BroadCastIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(BroadCastIntent);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
