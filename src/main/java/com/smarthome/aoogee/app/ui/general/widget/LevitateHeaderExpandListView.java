/*
 * Keeps a pinned group header drawn over an ExpandableListView and makes it tappable. After each
 * normal dispatchDraw, updateHeader asks the adapter, which must implement HeaderAdapter, for the
 * header state of the first visible row. The adapter then fills the header, which is measured,
 * laid out and recorded with its group before being drawn on top. The header view is never added
 * as a child, so this class alone measures, lays out and draws it. dispatchTouchEvent uses the
 * visibility and bounds from the last draw to decide whether a gesture belongs to the header.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with a header floating at the top that names the group of the topmost
 * row. The adapter decides per row whether the header is hidden, shown or pushed up by the next
 * group, and fills it in. Tapping the header collapses its group.
 */
public class LevitateHeaderExpandListView extends ExpandableListView {

    public interface HeaderAdapter {

        /**
         * 0: no header, 1: header at the top, 2: header pushed up by the row below. childPosition
         * is -1 when the topmost row is the group row itself.
         */
        int getHeaderState(int groupPosition, int childPosition);

        void configureHeader(View header, int groupPosition, int childPosition, int alpha);
    }

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderGroup = -1;
    private boolean mTouchOnHeader;

    public LevitateHeaderExpandListView(Context context) {
        super(context);
    }

    public LevitateHeaderExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevitateHeaderExpandListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        if (view != null) {
            setFadingEdgeLength(0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The header is refreshed after the children are drawn, so it paints over them and matches
        // the current scroll position.
        updateHeader();
        if (mHeaderVisible) {
            canvas.save();
            // The canvas moves to the header's top, so the header's own drawing, which starts at
            // 0, lands at its layout y. That y can be negative while the header is pushed up.
            canvas.translate(0, mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    private void updateHeader() {
        // Visible is cleared first, so any early return below leaves the header hidden and not
        // touchable.
        mHeaderVisible = false;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (mHeaderView == null || !(adapter instanceof HeaderAdapter) || getChildCount() == 0) {
            return;
        }
        // Packed position of the topmost visible row. A group below zero means that row belongs to
        // no group.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            return;
        }
        HeaderAdapter headerAdapter = (HeaderAdapter) adapter;
        int state = headerAdapter.getHeaderState(group, child);
        if (state == 0) {
            return;
        }
        // Alpha is always passed as 255 here.
        headerAdapter.configureHeader(mHeaderView, group, child, 255);
        // The width is forced to the list width, and the header chooses its own height.
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mHeaderView.getMeasuredHeight();
        int y = 0;
        // State 2 lets the header slide up with the first row's bottom. Example: a 60 px header
        // over a first row whose bottom is at 40 gives y = -20, so the header shows 20 px above
        // the top.
        if (state == 2) {
            int bottom = getChildAt(0).getBottom();
            if (bottom < height) {
                y = bottom - height;
            }
        }
        mHeaderView.layout(0, y, getWidth(), y + height);
        mHeaderGroup = group;
        mHeaderVisible = true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Whether a gesture belongs to the header is decided once, at down. Later events
            // follow that decision until up or cancel.
            mTouchOnHeader = mHeaderVisible && ev.getY() >= mHeaderView.getTop() && ev.getY() < mHeaderView.getBottom();
        }
        if (mTouchOnHeader) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchOnHeader = false;
                if (action == MotionEvent.ACTION_UP && mHeaderGroup >= 0) {
                    // The group is collapsed and then selected, so the list moves to that group's
                    // row.
                    collapseGroup(mHeaderGroup);
                    setSelectedGroup(mHeaderGroup);
                }
            }
            // While a gesture belongs to the header, all its events are consumed, so the list
            // below neither scrolls nor clicks.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
