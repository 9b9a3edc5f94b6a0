/*
 * Shows music entries as icon-and-name cells and reports the tapped cell's position through
 * AdapterOnClickListener. ABaseAdapter inflates item_music_collection; getView binds the bean at
 * that position and sets a click listener on the whole cell.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.MusicIconNameBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.List;

public class MusicCollectionAdapter extends ABaseAdapter {

    List<MusicIconNameBean> list;

    private AdapterOnClickListener mAdapterOnClickListener;

    public MusicCollectionAdapter(Context context, List<MusicIconNameBean> list) {
        super(context);
        this.list = list;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // Views are found directly on the convert view rather than through the holder, so every
        // bind repeats the lookup.
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);

        MusicIconNameBean bean = list.get(position);

        // The bean's icon is a drawable resource id in this app, not a URL.
        imageView.setImageDrawable(mContext.getResources().getDrawable(bean.getIcon()));
        textView.setText(bean.getName());

        // The position captured at bind time is sent, so the listener must index the same list
        // this adapter was given.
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

    /**
     * No item objects or ids are exposed; the host resolves a position against its own list.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_music_collection;
    }

    public void setAdapterOnClickListener(AdapterOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int musicIndex);
    }
}
