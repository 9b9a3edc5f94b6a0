/*
 * Base adapter for list and grid views. It inflates the item layout only for new rows and attaches
 * a ViewHolder that caches findViewById lookups, then hands both to the subclass's four-argument
 * getView.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * ListView/GridView适配器基类：子类给出条目布局，用ViewHolder.obtainView取控件
 */
public abstract class ABaseAdapter extends BaseAdapter {

    protected Context mContext;

    public ABaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 条目布局
     */
    public abstract int itemLayoutRes();

    public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(itemLayoutRes(), parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder set when it was inflated above, so its cached
            // lookups are reused.
            holder = (ViewHolder) convertView.getTag();
        }
        return getView(position, convertView, parent, holder);
    }

    public static class ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        /**
         * The cache is keyed only by id, so a holder must always be used with the view it was
         * created for. A lookup that returns null is not cached and is repeated on each call.
         */
        public <T extends View> T obtainView(View convertView, int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }
    }
}
