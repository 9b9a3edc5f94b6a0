// Stand-in for StickyDecoration's PowerfulStickyDecoration (com.gavin.com.library).
package com.gavin.com.library;

import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

/**
 * Group headers drawn from the views a PowerGroupListener returns, built through the Builder.
 */
public class PowerfulStickyDecoration extends BaseDecoration {
    private final PowerGroupListener mListener;
    /** Header views by the group's first position, each kept with the group name it was made for. */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final SparseArray<String> mViewNames = new SparseArray<>();
    private int mItemCount = -1;

    private PowerfulStickyDecoration(PowerGroupListener listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A changed row count moves the groups, so the kept header views are made again.
        if (state.getItemCount() != mItemCount) {
            mItemCount = state.getItemCount();
            mViews.clear();
            mViewNames.clear();
        }
        super.onDrawOver(c, parent, state);
    }

    @Override
    public String getGroupName(int position) {
        return mListener.getGroupName(position);
    }

    @Override
    protected View getGroupView(int position) {
        String name = getGroupName(position);
        View view = mViews.get(position);
        if (view == null || name == null || !name.equals(mViewNames.get(position))) {
            view = mListener.getGroupView(position);
            mViews.put(position, view);
            mViewNames.put(position, name);
        }
        return view;
    }

    /** Replaces the header view of the group starting at position and redraws the list. */
    public void notifyRedraw(RecyclerView recyclerView, View viewGroup, int position) {
        mViews.put(position, viewGroup);
        mViewNames.put(position, getGroupName(position));
        recyclerView.invalidate();
    }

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

        public Builder setHeaderCount(int headerCount) {
            mDecoration.mHeaderCount = headerCount;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener listener) {
            mDecoration.mOnGroupClickListener = listener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return mDecoration;
        }
    }
}
