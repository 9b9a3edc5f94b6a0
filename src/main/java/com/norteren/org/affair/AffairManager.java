/*
 * Queues objects and hands them one at a time to the listener on the main looper, in the order
 * they were added. Each item waits for its own delay, counted from when the item before it was
 * handled. For example, handleAffair(a, 100) then handleAffair(b, 300) handles a after 100 ms and
 * b 300 ms after that. The next run then finds the list empty, ends the chain and calls
 * affairDestroy. A new item starts the chain only when no run is pending.
 */
package com.norteren.org.affair;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 事务队列：按加入顺序在主线程逐个交给监听处理，每个事务在上一个处理完后再等待自己的延时，
 * 队列处理完时回调 affairDestroy
 */
public class AffairManager {
    private static final long DEFAULT_DELAY = 100L;

    private final List<Affair> mAffairList = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnAffairListener mOnAffairListener;
    /**
     * Set by the first handleAffair and cleared when the runnable finds the list empty or
     * stopAffair runs. While it is true, handleAffair only appends, so no second chain of posts
     * starts.
     */
    private boolean isRunning;

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAffairList.isEmpty()) {
                isRunning = false;
                if (mOnAffairListener != null) {
                    mOnAffairListener.affairDestroy();
                }
                return;
            }
            Affair affair = mAffairList.remove(0);
            if (mOnAffairListener != null) {
                mOnAffairListener.doAffair(affair.object);
            }
            next();
        }
    };

    public void setOnAffairListener(OnAffairListener onAffairListener) {
        mOnAffairListener = onAffairListener;
    }

    public List<Affair> getmAffairList() {
        return mAffairList;
    }

    public void handleAffair(Object object) {
        handleAffair(object, DEFAULT_DELAY);
    }

    public void handleAffair(Object object, long delay) {
        mAffairList.add(new Affair(object, delay));
        if (!isRunning) {
            isRunning = true;
            next();
        }
    }

    /**
     * what 为调用方的事务编号，队列按加入顺序处理，不区分编号
     */
    public void handleAffair(Object object, long delay, int what) {
        handleAffair(object, delay);
    }

    /**
     * 清空未处理的事务，队列随后结束并回调 affairDestroy
     */
    public void removeAll() {
        // The pending run is left in place, so it still fires, finds the list empty and calls
        // affairDestroy.
        mAffairList.clear();
    }

    /**
     * 停止队列，不再回调
     */
    public void stopAffair() {
        // Unlike removeAll, this cancels the pending run, so affairDestroy is not called for this
        // chain.
        mHandler.removeCallbacks(mRunnable);
        mAffairList.clear();
        isRunning = false;
    }

    private void next() {
        // Reads the delay of the item that will be handled next. With nothing queued it posts at
        // once, so the run can end the chain and report affairDestroy.
        long delay = mAffairList.isEmpty() ? 0 : mAffairList.get(0).delay;
        mHandler.postDelayed(mRunnable, delay);
    }

    public interface OnAffairListener {
        void doAffair(Object object);

        void affairDestroy();
    }

    public static class Affair {
        private final Object object;
        private final long delay;

        Affair(Object object, long delay) {
            this.object = object;
            this.delay = delay;
        }
    }
}
