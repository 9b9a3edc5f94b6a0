/*
 * Applies the same foreground/background counting as MyApplication's built-in lifecycle callbacks,
 * keeping its state in the application's own fields through app. On returning to the foreground,
 * it has the home activity send two MQTT check broadcasts instead of posting EventBus events 4622
 * and 4623. On going to the background, it schedules a MyApplicationStopRunnable.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;

import org.greenrobot.eventbus.EventBus;

class MyApplicationActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * The application whose activityNumber, backgroundTime, mHandler and mRunnable this class
     * reads and writes.
     */
    final MyApplication app;

    MyApplicationActivityCallbacks(final MyApplication application) {
        app = application;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (app.activityNumber == 0) {//每当一个Activity执行了onStart()，计数器就+1
            app.isForeground = true;
            AppLog.e("ActivityLifecycleCallbacks", "app回到前台" + System.currentTimeMillis());
            if (System.currentTimeMillis() - app.backgroundTime > 1000 * 60 * 5) {
                Intent intent = new Intent(activity, WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }

            if (MyApplication.getMainActivity() != null) {
                MyApplication.getMainActivity().getLoginInfo();
                Intent intent = new Intent("MyMqttService_mqtt_check_connect");
                MyApplication.getMainActivity().sendBroadcast(intent);

                Intent subscribeCheckIntent = new Intent("MyMqttService_mqtt_check_subscribe");
                MyApplication.getMainActivity().sendBroadcast(subscribeCheckIntent);
            }
            // Removing app.mRunnable cancels a pending MyApplicationStopRunnable, so a quick
            // return keeps the app marked active.
            app.mHandler.removeCallbacks(app.mRunnable);
            app.setActivate(true);
            EventBus.getDefault().post(new MessageEvent(65, null));
        }
        app.activityNumber++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        app.activityNumber--;
        if (app.activityNumber == 0) {//每当一个Activity执行了onStop()，计数器就-1
            //计数器为0表示应用的Activity已全部退到后台
            AppLog.e("ActivityLifecycleCallbacks", "app回到后台" + System.currentTimeMillis());
            app.isForeground = false;
            app.backgroundTime = System.currentTimeMillis();

            if (MyApplication.getMainActivity() != null) {
                MyApplication.getMainActivity().stopPlayVideo();
            }
            // The runnable is stored in app.mRunnable so the next foreground start can cancel it.
            // Otherwise it fires after 5000 ms.
            app.mHandler.postDelayed(app.mRunnable = new MyApplicationStopRunnable(this), 1000 * 5);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

}
