/*
 * Timer tick that adds one second to the activity's counter. It reposts the activity's
 * timeRunnable 1000 ms later while timeHandler exists, then shows the new count in tvTime.
 */
package com.smarthome.aoogee.app.ui.biz;

class TimeTickRunnable implements Runnable {
    /**
     * this指针
     */
    final RealPlayActivity activity;

    TimeTickRunnable(final RealPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.time++;
        if (activity.timeHandler != null)
            activity.timeHandler.postDelayed(activity.timeRunnable, 1000);
        RealPlayActivity.timeFormat(activity, activity.time, RealPlayActivity.getTvTime(activity));
    }
}
