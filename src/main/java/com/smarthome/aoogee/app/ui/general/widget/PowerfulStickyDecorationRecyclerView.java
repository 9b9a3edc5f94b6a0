/*
 * Keeps the most recently added BaseDecoration and passes it each press and release that reaches
 * this list's touch interception. This lets the decoration react to touches before the normal
 * scrolling logic runs. Decorations of other types are still added but are not tracked. A later
 * BaseDecoration replaces the earlier one as the target of forwarded events.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.BaseDecoration;

public class PowerfulStickyDecorationRecyclerView extends RecyclerView {
    private BaseDecoration mDecoration;
    public PowerfulStickyDecorationRecyclerView(Context context) {
        super(context);
    }

    public PowerfulStickyDecorationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PowerfulStickyDecorationRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        // Only the last BaseDecoration is kept, even if several are added.
        if (decor != null && decor instanceof BaseDecoration) {
            mDecoration = (BaseDecoration) decor;
        }
        super.addItemDecoration(decor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDecoration != null) {
            // Only DOWN and UP are forwarded; MOVE and CANCEL reach the decoration neither here
            // nor elsewhere in this class.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDecoration.onEventDown(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    mDecoration.onEventUp(ev);
                    break;
            }
        }

        // The forwarding does not change the result, so whether the list intercepts the touch is
        // decided by RecyclerView alone.
        return super.onInterceptTouchEvent(ev);
    }
}
