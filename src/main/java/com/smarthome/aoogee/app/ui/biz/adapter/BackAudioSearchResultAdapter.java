/*
 * Shows song search results, each row with a one-based number, the song name and its first singer.
 * A tap passes the row position to an optional AdapterOnClickListener. getItem and getItemId
 * return placeholders, so the caller maps the position back to its own result list.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteren.org.testbean.BackAudioSearchResultBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.List;

public class BackAudioSearchResultAdapter extends ABaseAdapter {

    private List<BackAudioSearchResultBean.ListBean> mList;

    public BackAudioSearchResultAdapter(Context context, List<BackAudioSearchResultBean.ListBean> list) {
        super(context);
        this.mList = list;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_back_audio_search_result;
    }

    /**
     * This always returns null; the position given to the click listener is what identifies an
     * entry.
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
        TextView numView = convertView.findViewById(R.id.tv_num);
        TextView songName = convertView.findViewById(R.id.tv_song_name);
        TextView singer = convertView.findViewById(R.id.tv_singer);
        // There is no empty-list guard; positions stay below getCount, which is 0 when the list is
        // null.
        BackAudioSearchResultBean.ListBean bean = mList.get(position);
        numView.setText(String.valueOf(position + 1));
        songName.setText(bean.getSongName());
        // Shows the first singer; an empty or null singer list leaves the text blank.
        singer.setText(bean.getSinger() != null && !bean.getSinger().isEmpty()
                ? bean.getSinger().get(0).getName() : "");
        // Binding again replaces the listener, so the captured position always matches the data
        // now shown.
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
     * This is null until setAdapterOnListener is called, and while null a tap does nothing.
     */
    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
        this.mAdapterOnClickListener = adapterOnListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
