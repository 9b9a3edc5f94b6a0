/*
 * Adds nothing to DividerItemDecoration, so without setDrawable it draws the theme's list divider
 * between rows in the given orientation.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * RecyclerView分割线，分割线样式由setDrawable设置
 */
public class RecyclerViewItemLine extends DividerItemDecoration {

    public RecyclerViewItemLine(Context context, int orientation) {
        super(context, orientation);
    }
}
