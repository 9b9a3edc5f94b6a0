/*
 * Reserves space above the first row of each group and paints that group's header view into it.
 * The header of the topmost visible row's group stays pinned at the top and is pushed up when that
 * group's last row scrolls away. Names and views come from PowerGroupListener, asked by data
 * position after subtracting mHeaderCount, and other rows get an optional coloured divider. The
 * Builder fills the fields before the instance is used.
 */
package com.smarthome.aoogee.app.ui.biz.stickydecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view above the first row of each group and keeps the current group's header
 * stuck to the top, pushed up by the next one. Groups come from PowerGroupListener.
 */
public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener mGroupListener;
    /**
     * Pixels, used as they are for both the item offset and the header's measured height.
     */
    private int mGroupHeight = 120;
    private int mGroupBackground = 0xFF48BDFF;
    private int mDivideColor = 0xFFCCCCCC;
    private int mDivideHeight = 0;
    /**
     * Number of leading adapter rows outside any group; these rows get no offset, divider or
     * header.
     */
    private int mHeaderCount = 0;
    private final Paint mPaint = new Paint();

    private PowerfulStickyDecoration(PowerGroupListener groupListener) {
        mGroupListener = groupListener;
    }

    private String getGroupName(int adapterPosition) {
        int position = adapterPosition - mHeaderCount;
        if (position < 0) {
            return null;
        }
        return mGroupListener.getGroupName(position);
    }

    private boolean isFirstInGroup(int adapterPosition) {
        String name = getGroupName(adapterPosition);
        if (name == null) {
            return false;
        }
        // The first data row always starts a group, and after it a row starts one when its name
        // differs from the row above. For example, names A, A, B give group starts at data rows 0
        // and 2.
        return adapterPosition == mHeaderCount || !name.equals(getGroupName(adapterPosition - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || getGroupName(position) == null) {
            return;
        }
        // Group starts reserve room for the header, and other rows reserve room for the divider
        // drawn in onDrawOver.
        outRect.top = isFirstInGroup(position) ? mGroupHeight : mDivideHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int itemCount = state.getItemCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        boolean stickyDrawn = false;
        // Only attached children are visited. The first one that has a group gets the pinned
        // header, and later ones draw a header only when they start a group.
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            String name = getGroupName(position);
            if (name == null) {
                continue;
            }
            boolean first = isFirstInGroup(position);
            if (!first && mDivideHeight > 0) {
                mPaint.setColor(mDivideColor);
                c.drawRect(left, child.getTop() - mDivideHeight, right, child.getTop(), mPaint);
            }
            if (stickyDrawn && !first) {
                continue;
            }
            int bottom = child.getTop();
            if (!stickyDrawn) {
                // The top row's group header sticks to the top until the next group pushes it up.
                bottom = Math.max(mGroupHeight, bottom);
                if (position + 1 < itemCount && !name.equals(getGroupName(position + 1))) {
                    // If the top row ends its group, the header cannot extend past that row's
                    // bottom. With a height of 120, a row from -40 to 60 gives max 120, then min
                    // 60, so the header is drawn from -60 to 60.
                    bottom = Math.min(bottom, child.getBottom());
                }
                stickyDrawn = true;
            }
            // The adapter position is turned back into a data position for getGroupView.
            drawGroup(c, position - mHeaderCount, left, bottom - mGroupHeight, right, bottom);
        }
    }

    private void drawGroup(Canvas c, int position, int left, int top, int right, int bottom) {
        mPaint.setColor(mGroupBackground);
        c.drawRect(left, top, right, bottom, mPaint);
        View groupView = mGroupListener.getGroupView(position);
        if (groupView == null) {
            return;
        }
        int width = right - left;
        // The header view is not attached to the list, so on every draw it is measured to exactly
        // the row width by mGroupHeight and laid out at its own origin.
        groupView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(mGroupHeight, View.MeasureSpec.EXACTLY));
        groupView.layout(0, 0, width, mGroupHeight);
        // The translation is undone so that later drawing on the canvas is not offset.
        c.save();
        c.translate(left, top);
        groupView.draw(c);
        c.restore();
    }

    /**
     * Every setter writes straight into one decoration, and build returns that same instance, so
     * setters called after build still change it.
     */
    public static class Builder {
        private final PowerfulStickyDecoration mDecoration;

        private Builder(PowerGroupListener listener) {
            mDecoration = new PowerfulStickyDecoration(listener);
        }

        public static Builder init(PowerGroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.mGroupHeight = groupHeight;
            return this;
        }

        public Builder setGroupBackground(int background) {
            mDecoration.mGroupBackground = background;
            return this;
        }

        public Builder setDivideColor(int divideColor) {
            mDecoration.mDivideColor = divideColor;
            return this;
        }

        public Builder setDivideHeight(int divideHeight) {
            mDecoration.mDivideHeight = divideHeight;
            return this;
        }

        public Builder setHeaderCount(int headerCount) {
            mDecoration.mHeaderCount = headerCount;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return mDecoration;
        }
    }
}
