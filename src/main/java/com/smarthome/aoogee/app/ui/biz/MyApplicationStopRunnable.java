/*
 * Delayed task that MyApplicationActivityCallbacks schedules when the last activity stops. It
 * marks the application inactive through callbacks.app and posts EventBus event 64.
 */
package com.smarthome.aoogee.app.ui.biz;

import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

class MyApplicationStopRunnable implements Runnable {

    final MyApplicationActivityCallbacks callbacks;

    MyApplicationStopRunnable(final MyApplicationActivityCallbacks activityCallbacks) {
        callbacks = activityCallbacks;
    }

    @Override
    public void run() {
        callbacks.app.setActivate(false);
        EventBus.getDefault().post(new MessageEvent(64, null));
    }

}
