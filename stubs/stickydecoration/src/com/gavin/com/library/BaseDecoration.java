// Stand-in for StickyDecoration's BaseDecoration (com.gavin.com.library).
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.OnGroupClickListener;

/**
 * Draws a header above the first row of each group (rows with the same group name), keeps the
 * current group's header stuck to the top and passes taps on a header to the OnGroupClickListener.
 */
public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    protected int mGroupHeight = 120;
    protected int mGroupBackground;
    /** Rows of one group lie directly under each other, so the divider colour is not drawn. */
    protected int mDivideColor;
    protected int mHeaderCount;
    protected OnGroupClickListener mOnGroupClickListener;
    private final Paint mPaint = new Paint();
    /** Headers drawn in the last pass, by the group's first position. */
    private final SparseArray<Rect> mDrawn = new SparseArray<>();
    private float mDownX, mDownY;

    public abstract String getGroupName(int position);

    protected abstract View getGroupView(int position);

    private boolean isFirstInGroup(int position) {
        String name = getGroupName(position);
        return name != null && (position == 0 || !name.equals(getGroupName(position - 1)));
    }

    private int firstInGroup(int position) {
        while (position > 0 && !isFirstInGroup(position)) {
            position--;
        }
        return position;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - mHeaderCount;
        // Every row that starts a group gets its own header offset. The library also handles grid
        // layouts row by row and adds a divide height between rows; this stub does neither.
        outRect.set(0, position >= 0 && isFirstInGroup(position) ? mGroupHeight : 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        mDrawn.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child) - mHeaderCount;
            if (position < 0 || getGroupName(position) == null) {
                continue;
            }
            int headerTop;
            if (mDrawn.size() == 0) {
                // The top group's header sticks, and the next group's header pushes it up.
                headerTop = Math.max(top, child.getTop() - mGroupHeight);
                String next = position + 1 < state.getItemCount() - mHeaderCount ? getGroupName(position + 1) : null;
                if (!getGroupName(position).equals(next) && child.getBottom() - mGroupHeight < headerTop) {
                    headerTop = child.getBottom() - mGroupHeight;
                }
            } else if (isFirstInGroup(position)) {
                headerTop = child.getTop() - mGroupHeight;
            } else {
                continue;
            }
            int first = firstInGroup(position);
            Rect rect = new Rect(left, headerTop, right, headerTop + mGroupHeight);
            mDrawn.put(first, rect);
            mPaint.setColor(mGroupBackground);
            c.drawRect(rect, mPaint);
            View header = getGroupView(first);
            if (header != null) {
                header.measure(View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
                header.layout(0, 0, rect.width(), mGroupHeight);
                c.save();
                c.translate(rect.left, rect.top);
                header.draw(c);
                c.restore();
            }
        }
    }

    public void onEventDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
    }

    public void onEventUp(MotionEvent ev) {
        if (mOnGroupClickListener == null) {
            return;
        }
        for (int i = mDrawn.size() - 1; i >= 0; i--) {
            Rect rect = mDrawn.valueAt(i);
            if (rect.contains((int) mDownX, (int) mDownY) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                int position = mDrawn.keyAt(i);
                View header = getGroupView(position);
                int id = header == null ? View.NO_ID
                        : idAt(header, (int) ev.getX() - rect.left, (int) ev.getY() - rect.top);
                mOnGroupClickListener.onClick(position, id);
                return;
            }
        }
    }

    /** The id of the innermost view with an id under the point, else the header's own id. */
    private static int idAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                        && y >= child.getTop() && y < child.getBottom()) {
                    int id = idAt(child, x - child.getLeft(), y - child.getTop());
                    if (id != View.NO_ID) {
                        return id;
                    }
                }
            }
        }
        return view.getId();
    }
}
