/*
 * A FrameLayout that places views added through addViewAtRandomXY at random spots that avoid the
 * views already placed. Each view's click and long click become listener calls carrying its item.
 * A view gets its spot on the first layout after it is added and keeps it afterwards, while other
 * children are laid out as in a plain FrameLayout.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 将子视图放在随机且互不重叠的位置（搜索设备的雷达页），每个子视图对应一个数据项
 */
public class RandomLayout<T> extends FrameLayout {

    private final Random mRandom = new Random();
    /**
     * 随机放置的子视图及其位置，位置在首次布局时确定
     */
    private final Map<View, Rect> mRandomViews = new HashMap<>();

    private OnRandomItemClickListener<T> mOnRandomItemClickListener;
    private OnRandomItemLongClickListener<T> mOnRandomItemLongClickListener;

    public RandomLayout(Context context) {
        super(context);
    }

    public RandomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The item is captured by the listeners, so the view reports the same item for as long as it
     * stays added. Listeners set later still apply, because they are read at click time.
     */
    public void addViewAtRandomXY(View view, final T item) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRandomItemClickListener != null) {
                    mOnRandomItemClickListener.onRandomItemClick(v, item);
                }
            }
        });
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is not consumed.
                return mOnRandomItemLongClickListener != null
                        && mOnRandomItemLongClickListener.onRandomItemLongClick(v, item);
            }
        });
        // A null Rect marks the view as not yet placed; onLayout fills it in.
        mRandomViews.put(view, null);
        addView(view);
    }

    public void removeAllRandomView() {
        // Only views added by addViewAtRandomXY are removed; other children stay.
        for (View view : mRandomViews.keySet()) {
            removeView(view);
        }
        mRandomViews.clear();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, Rect> entry : mRandomViews.entrySet()) {
            View child = entry.getKey();
            Rect rect = entry.getValue();
            // A rect is chosen only once and reused on later layouts, so a view never moves, even
            // if the layout is resized.
            if (rect == null) {
                rect = findFreeRect(child.getMeasuredWidth(), child.getMeasuredHeight(), right - left, bottom - top);
                entry.setValue(rect);
            }
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    /**
     * 随机找一个与已放置视图不重叠的位置，找不到时用最后一次随机的位置
     */
    private Rect findFreeRect(int width, int height, int parentWidth, int parentHeight) {
        Rect rect = new Rect();
        for (int i = 0; i < 50; i++) {
            // Math.max(1, ...) keeps the nextInt bound positive. With a parent of 300 and a child
            // of 100, x falls in 0..199, and a child wider than the parent always gets x 0.
            int x = mRandom.nextInt(Math.max(1, parentWidth - width));
            int y = mRandom.nextInt(Math.max(1, parentHeight - height));
            rect.set(x, y, x + width, y + height);
            boolean overlap = false;
            // Views still waiting for placement hold null and are skipped, so a view is only
            // checked against those placed before it in this map's iteration order.
            for (Rect used : mRandomViews.values()) {
                if (used != null && Rect.intersects(used, rect)) {
                    overlap = true;
                    break;
                }
            }
            if (!overlap) {
                break;
            }
        }
        // After 50 overlapping tries, the last random rect is returned and may overlap another
        // view.
        return rect;
    }

    public void setOnRandomItemClickListener(OnRandomItemClickListener<T> listener) {
        mOnRandomItemClickListener = listener;
    }

    public void setOnRandomItemLongClickListener(OnRandomItemLongClickListener<T> listener) {
        mOnRandomItemLongClickListener = listener;
    }

    public interface OnRandomItemClickListener<T> {
        void onRandomItemClick(View view, T item);
    }

    public interface OnRandomItemLongClickListener<T> {
        boolean onRandomItemLongClick(View view, T item);
    }
}
