/*
 * Binds a fixed array of brand names to a list, one text row per entry, and reports a row tap to
 * the registered listener as the tapped index. The caller keeps the strings and maps the index
 * back to a brand itself, because getItem returns no data.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

public class AirConditionerSelectBrandAdapter extends ABaseAdapter {
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Held by reference; a null array gives an empty list through getCount.
     */
    private final String[] mList;

    public interface AdapterOnClickListener {
        void onClick(int pos);
    }

    public AirConditionerSelectBrandAdapter(Context context, String[] list) {
        super(context);
        this.mList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        TextView tvName = holder.obtainView(convertView, R.id.tv_name);
        tvName.setText(this.mList[position]);

        // The handler is set on every bind because row views are reused, so each rebinding
        // replaces the old handler and the position it captured.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClick(position);
                }
            }
        });
        return convertView;
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_airconditioner_select_brand;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
