/*
 * Shows devices as rows carrying each device's name and hands the tapped DeviceIBean to the
 * listener. Unlike the other adapters here, it looks views up with convertView.findViewById on
 * every bind instead of going through the holder.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.List;

public class MatrixDetailAdapter extends ABaseAdapter {
    private AdapterOnClickListener mAdapterOnClickListener;
    /**
     * Held by reference; getCount reads its size, and a null list gives no rows.
     */
    private List<DeviceIBean> mList;

    public interface AdapterOnClickListener{
        void onClick(DeviceIBean device);
    }

    public MatrixDetailAdapter(Context context, List<DeviceIBean> list) {
        super(context);
        mList = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        ImageView ivIcon = convertView.findViewById(R.id.iv);
        TextView tv = convertView.findViewById(R.id.tv);
        tv.setText(mList.get(position).getName());

        // Rebound with the row's own position, and the device is read from mList only when tapped,
        // so a list changed in between yields whatever sits at that index then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClick(mList.get(position));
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
        return R.layout.item_matrix_detail;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
