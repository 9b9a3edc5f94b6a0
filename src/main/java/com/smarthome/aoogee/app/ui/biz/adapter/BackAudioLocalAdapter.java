/*
 * Shows a numbered list of local songs: a one-based index, the song name and the first singer when
 * one exists. A tap on a row passes its position to an optional AdapterOnClickListener. getItem
 * and getItemId return only placeholders, so the click position is the way to find the matching
 * entry in the caller's list.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.org.testbean.BackAudioLocalBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.List;

public class BackAudioLocalAdapter extends ABaseAdapter {

    private List<BackAudioLocalBean.ListBean> mList;


    public BackAudioLocalAdapter(Context context, List<BackAudioLocalBean.ListBean> list) {
        super(context);
        this.mList = list;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_back_audio_local;
    }

    /**
     * This returns null for every position; callers look the entry up by position instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup, ViewHolder holder) {
        TextView songName = convertView.findViewById(R.id.tv_song_name);
        TextView singer = convertView.findViewById(R.id.tv_singer);
        TextView tvNum = convertView.findViewById(R.id.tv_num);
        // getCount reports 0 for an empty list, so this guard only matters if a view is requested
        // anyway, and it then returns no row.
        if (mList.size() <= 0) {
            return null;
        }
        // The shown number is the position plus one, so the first row reads "1".
        tvNum.setText(String.valueOf(position + 1));
        BackAudioLocalBean.ListBean bean = mList.get(position);
        songName.setText(bean.getSongName());
        // The singer view is made visible only when a singer exists and is hidden otherwise, so
        // a recycled row does not keep an earlier singer's text.
        if (bean.getSinger() != null && bean.getSinger().size() > 0) {
            singer.setVisibility(View.VISIBLE);
            singer.setText(bean.getSinger().get(0).getName());
        } else {
            singer.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and captures the current final position. A recycled
        // row therefore reports its new position and not the one it had before.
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
     * This stays null until a setter is called, and taps are ignored while it is null.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnClickListener(AdapterOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
