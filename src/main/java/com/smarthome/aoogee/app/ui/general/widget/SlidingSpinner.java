/*
 * Spinner that opens its dropdown when the finger lifts instead of through the default touch
 * handling. It consumes each press itself so that it is sure to receive the matching release.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class SlidingSpinner extends AppCompatSpinner {
    private Context context;

    public SlidingSpinner(Context context) {
        super(context);
        this.context = context;
    }

    public SlidingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SlidingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // performClick() opens the dropdown, and the UP event is then still passed to the default
        // handler.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning true here keeps the default handler from seeing the press and ensures the
            // later UP event is delivered to this view.
            return true;
            //消费不继续传递 想点几次点几次
        }
        return super.onTouchEvent(event);
    }
}
