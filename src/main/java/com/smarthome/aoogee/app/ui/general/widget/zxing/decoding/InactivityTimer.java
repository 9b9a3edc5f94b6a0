package com.smarthome.aoogee.app.ui.general.widget.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without activity; each onActivity starts the five
 * minutes again.
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishRunnable;

    public InactivityTimer(final Activity activity) {
        mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        onActivity();
    }

    public void onActivity() {
        mHandler.removeCallbacks(mFinishRunnable);
        mHandler.postDelayed(mFinishRunnable, INACTIVITY_DELAY_MS);
    }

    /** Stops the timer when the screen closes, so the pending finish no longer holds it. */
    public void shutdown() {
        mHandler.removeCallbacks(mFinishRunnable);
    }
}
