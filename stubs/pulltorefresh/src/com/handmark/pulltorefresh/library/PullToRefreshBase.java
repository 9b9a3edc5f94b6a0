// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view; dragging past its start (or end) and letting go starts a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub lacks the library's DISABLED and MANUAL_REFRESH_ONLY modes.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mSlop;
    private final float mTrigger;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mListener;
    private OnRefreshListener2<T> mListener2;
    private boolean mRefreshing;
    private float mDownX, mDownY;
    /** +1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
    private int mPull;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 60 * getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener2 = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                checkPull(ev);
                break;
        }
        return mPull != 0;
    }

    private void checkPull(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (!mRefreshing && Math.abs(dy) > mSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
            if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                mPull = 1;
            } else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                mPull = -1;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached when no child took the touch, or once a pull has been intercepted.
        if (mPull == 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(ev);
        }
        if (mPull == 0) {
            return true;
        }
        float offset = mPull > 0 ? Math.max(0, ev.getY() - mDownY) / 2 : Math.min(0, ev.getY() - mDownY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mRefreshableView.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This stub snaps the view back on release and shows no header or loading
                // indicator, while the library keeps its refreshing header visible until
                // onRefreshComplete is called.
                mRefreshableView.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= mTrigger) {
                    refresh(mPull > 0);
                }
                mPull = 0;
                break;
        }
        return true;
    }

    private void refresh(boolean fromStart) {
        mRefreshing = true;
        if (mListener != null) {
            mListener.onRefresh(this);
        }
        if (mListener2 != null) {
            if (fromStart) {
                mListener2.onPullDownToRefresh(this);
            } else {
                mListener2.onPullUpToRefresh(this);
            }
        }
    }
}
