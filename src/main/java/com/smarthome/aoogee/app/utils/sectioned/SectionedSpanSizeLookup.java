/*
 * Gives each section header and footer the whole row of a grid, and every other item one span, by
 * asking the adapter what kind of row each position holds.
 */
package com.smarthome.aoogee.app.utils.sectioned;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 网格布局中分组的头部、尾部占满一行
 */
public class SectionedSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final SectionedRecyclerViewAdapter<?, ?, ?> adapter;
    private final GridLayoutManager layoutManager;

    public SectionedSpanSizeLookup(SectionedRecyclerViewAdapter<?, ?, ?> adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        // With a span count of 3, a header or footer returns 3 and fills its own row, so the item
        // after it starts a new row.
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) {
            return layoutManager.getSpanCount();
        }
        return 1;
    }
}
