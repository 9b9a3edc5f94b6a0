/*
 * Frame laid over a content area that shows a centred spinner or a centred message according to an
 * int state, and hides itself for state 0. showLoadStateView stores the state and sets visibility.
 * A click on the view calls the listener's onLoadData only while the state is 3.
 */
package com.norteren.org.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 加载状态视图：0 显示内容（隐藏本视图），1 加载中，2 暂无数据，3 加载失败（点击重试）
 */
public class MyLoadStateView extends FrameLayout {
    private ProgressBar mProgressBar;
    private TextView mTvState;
    private OnLoadStateLinstener mLoadStateLinstener;
    /**
     * Last state passed to showLoadStateView, read by the click handler; starts at 0.
     */
    private int mState;

    public MyLoadStateView(Context context) {
        super(context);
        initView(context);
    }

    public MyLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyLoadStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTvState = new TextView(context);
        mTvState.setGravity(Gravity.CENTER);
        addView(mTvState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks in any other state, or with no listener, do nothing.
                if (mState == 3 && mLoadStateLinstener != null) {
                    mLoadStateLinstener.onLoadData();
                }
            }
        });
    }

    public void setLoadStateLinstener(OnLoadStateLinstener loadStateLinstener) {
        mLoadStateLinstener = loadStateLinstener;
    }

    public void showLoadStateView(int state) {
        mState = state;
        if (state == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Spinner only for state 1; the message for every other non-zero state.
        mProgressBar.setVisibility(state == 1 ? VISIBLE : GONE);
        mTvState.setVisibility(state == 1 ? GONE : VISIBLE);
        // Any state other than 2, such as 3 or an unknown 5, shows the failure text, though only 3
        // makes a click retry.
        mTvState.setText(state == 2 ? "暂无数据" : "加载失败，点击重试");
    }

    /**
     * 列表已有数据时不遮挡内容
     */
    public void showLoadStateView(int state, List<?> list) {
        // E.g. state 2 with a non-empty list hides the view; a null or empty list keeps state 2.
        showLoadStateView(list != null && !list.isEmpty() ? 0 : state);
    }

    public interface OnLoadStateLinstener {
        void onLoadData();
    }
}
