// Stand-in for the Fragmentation library's SwipeBackFragment (me.yokeyword.fragmentation_swipeback).
package me.yokeyword.fragmentation_swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * A drag from the left edge to the right closes the page with pop().
 */
public class SwipeBackFragment extends SupportFragment {
    private boolean mSwipeBackEnable = true;

    public View attachToSwipeBack(View view) {
        SwipeLayout layout = new SwipeLayout(view.getContext());
        layout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    private class SwipeLayout extends FrameLayout {
        private final int mEdge = (int) (20 * getResources().getDisplayMetrics().density);
        private final int mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float mDownX, mDownY;
        private boolean mFromEdge, mDragging;

        SwipeLayout(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mFromEdge = mSwipeBackEnable && mDownX <= mEdge;
                    mDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    if (mFromEdge && dx > mSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    break;
            }
            return mDragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mFromEdge) {
                return false;
            }
            View content = getChildAt(0);
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Only this page's view moves, and the page below stays hidden; the library's
                    // swipe-back shows the previous page under the drag.
                    content.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                    // The view snaps back at once; the library settles it with an animation after
                    // release.
                    content.setTranslationX(0);
                    if (dx > getWidth() / 3f) {
                        pop();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    content.setTranslationX(0);
                    break;
            }
            return true;
        }
    }
}
