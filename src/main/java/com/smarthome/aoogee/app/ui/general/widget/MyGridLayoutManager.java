/*
 * GridLayoutManager with vertical scrolling switched off, so the RecyclerView does not consume
 * vertical drags and leaves them to an enclosing scroller.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Grid that does not scroll by itself, for lists laid out inside a scrolling page.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
