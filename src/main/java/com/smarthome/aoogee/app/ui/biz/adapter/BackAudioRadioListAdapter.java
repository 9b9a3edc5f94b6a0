/*
 * Shows a numbered list of songs from a radio list: a one-based index and the song name per row. A
 * tap passes the row position to an optional AdapterOnClickListener. getItem and getItemId return
 * placeholders.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.org.testbean.BackAudioRadioListBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.List;

public class BackAudioRadioListAdapter extends ABaseAdapter {

    private List<BackAudioRadioListBean.ListBean> mList;


    public BackAudioRadioListAdapter(Context context, List<BackAudioRadioListBean.ListBean> list) {
        super(context);
        this.mList = list;
    }

    @Override
    public int itemLayoutRes() {
        // The row layout is shared with BackAudioLocalAdapter, but this adapter never touches
        // tv_singer, so that view keeps whatever the layout defines.
        return R.layout.item_back_audio_local;
    }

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
        TextView tvNum = convertView.findViewById(R.id.tv_num);
        // getCount already returns 0 when the list is empty, so this only matters if a view is
        // requested anyway, and then no row is returned.
        if (mList.size() <= 0) {
            return null;
        }
        BackAudioRadioListBean.ListBean bean = mList.get(position);
        tvNum.setText(String.valueOf(position + 1));
        songName.setText(bean.getSongName());
        // The position is captured at bind time, so taps on a recycled row report the row's
        // current position.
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
     * This stays null until set, and clicks are dropped while it is null.
     */
    private BackAudioRadioListAdapter.AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnClickListener(BackAudioRadioListAdapter.AdapterOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
