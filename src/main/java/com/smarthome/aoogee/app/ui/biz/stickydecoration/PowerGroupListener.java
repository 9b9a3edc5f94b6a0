/*
 * Supplies PowerfulStickyDecoration, by data position with header rows already subtracted, with
 * the group name that splits rows into groups and the header view to draw.
 */
package com.smarthome.aoogee.app.ui.biz.stickydecoration;

import android.view.View;

/**
 * Tells PowerfulStickyDecoration which group a row belongs to and how its header looks.
 */
public interface PowerGroupListener {

    /**
     * Rows next to each other with the same name form one group.
     */
    String getGroupName(int position);

    View getGroupView(int position);
}
