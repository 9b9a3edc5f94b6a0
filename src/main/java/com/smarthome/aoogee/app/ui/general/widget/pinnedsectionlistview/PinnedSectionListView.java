/*
 * After the list draws its rows, dispatchDraw asks updatePinnedView for the section row at or
 * above the first visible position. It binds that row through the adapter's getView and draws it
 * over the top of the list, shifted up when the next section row comes within its height.
 * mPinnedView, mPinnedPosition and mPinnedOffset are shared between drawing and
 * dispatchTouchEvent, which uses the same position and offset to route touches onto the pinned
 * row. The data-set observer resets the cached position, so the row is rebound after adapter
 * changes.
 */
package com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the topmost item pinned at the top; the next section
 * row pushes it up. Sections are the rows whose view type the adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    /**
     * getItemViewType(position) passed through this method decides which rows are section headers.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    /**
     * Adapter position last bound into mPinnedView; -1 forces the next draw to bind again.
     */
    private int mPinnedPosition = -1;
    /**
     * Vertical shift of the pinned row, zero or negative, set on every updatePinnedView that finds
     * a section.
     */
    private int mPinnedOffset;
    /**
     * True from an ACTION_DOWN on the pinned row until that gesture's UP or CANCEL.
     */
    private boolean mTouchOnPinned;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            mPinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer follows the adapter: it is removed from the old one and added to the new
        // one only when that one implements the pinned contract. Clearing mPinnedView keeps a view
        // built by the old adapter from being handed to the new one as convertView.
        ListAdapter old = getAdapter();
        if (old instanceof PinnedSectionListAdapter) {
            old.unregisterDataSetObserver(mObserver);
        }
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
        if (adapter instanceof PinnedSectionListAdapter) {
            adapter.registerDataSetObserver(mObserver);
        }
    }

    private boolean isPinned(PinnedSectionListAdapter adapter, int position) {
        return adapter.isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mPinnedView = updatePinnedView();
        if (mPinnedView != null) {
            canvas.save();
            // The clip starts at the top padding, so the part of a pushed-up row that moves above
            // it is hidden.
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
            canvas.translate(getPaddingLeft(), getPaddingTop() + mPinnedOffset);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }

    private View updatePinnedView() {
        if (!(getAdapter() instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return null;
        }
        PinnedSectionListAdapter adapter = (PinnedSectionListAdapter) getAdapter();
        int first = getFirstVisiblePosition();
        int section = first;
        // Walks back from the first visible position to the nearest pinned row. For example, with
        // first at 7 and sections at 0 and 5, section becomes 5; with no section above, the loop
        // ends at -1.
        while (section >= 0 && section < adapter.getCount() && !isPinned(adapter, section)) {
            section--;
        }
        // Nothing is pinned when no section lies at or above the first row, or when the first
        // visible row is itself a section that has not scrolled above the top padding, because the
        // real row already shows there.
        if (section < 0 || section >= adapter.getCount()
                || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            return null;
        }
        View view = mPinnedView;
        // Binds again only when the section changes or there is no view yet, handing the old view
        // in as convertView.
        if (section != mPinnedPosition || view == null) {
            view = adapter.getView(section, view, this);
            mPinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured at the list's inner width with unlimited height and laid out at the origin;
        // dispatchDraw supplies the position by translating.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());

        mPinnedOffset = 0;
        // Push-up: the first later section among the visible children decides the offset. If its
        // top, measured from the padding, is less than the pinned height, the pinned row moves up
        // by the overlap; with height 40 and the next section's top at 25 the offset is -15.
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && isPinned(adapter, position)) {
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < view.getMeasuredHeight()) {
                    mPinnedOffset = top - view.getMeasuredHeight();
                }
                break;
            }
        }
        return view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A gesture that starts on the pinned row goes to that row, not to the row drawn under it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The hit test uses the same offset as the drawing; getHeight matches the measured
            // height set by layout.
            mTouchOnPinned = mPinnedView != null
                    && ev.getY() >= getPaddingTop() + mPinnedOffset
                    && ev.getY() < getPaddingTop() + mPinnedOffset + mPinnedView.getHeight();
        }
        if (mTouchOnPinned) {
            MotionEvent event = MotionEvent.obtain(ev);
            // A copy of the event is moved into the pinned row's coordinates and recycled after
            // dispatch.
            event.offsetLocation(-getPaddingLeft(), -(getPaddingTop() + mPinnedOffset));
            mPinnedView.dispatchTouchEvent(event);
            event.recycle();
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchOnPinned = false;
            }
            // The whole gesture is consumed here, so the list neither scrolls nor clicks the row
            // below.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
