/*
 * Shows a row of checkable tab titles from a string array. Each bound CheckedTextView is recorded
 * at its position so callers can reach it through getItem, for example to change its checked
 * state. A tap passes the position to an optional AdapterOnClickListener.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BackAudioTypeTabAdapter extends ABaseAdapter {

    private String[] titles;

    public BackAudioTypeTabAdapter(Context context, String[] titles) {
        super(context);
        this.titles = titles;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_back_audio_type_tab;
    }

    /**
     * This returns null until some row has been bound. Otherwise i must be below the list size,
     * and a position not yet bound returns the null padding.
     */
    @Override
    public CheckedTextView getItem(int i) {
        return ctvList.size() == 0 ? null : ctvList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    /**
     * This list is indexed by position and filled by getView; it holds the view most recently
     * bound for each tab.
     */
    List<CheckedTextView> ctvList = new ArrayList<>();

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup, ViewHolder holder) {
        final CheckedTextView ctv = convertView.findViewById(R.id.checkedTextView);
        ctv.setText(titles[position]);
        // The captured position makes a tap report the tab this view shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    mAdapterOnClickListener.onClick(position);
                }
            }
        });
        // Each bound view is stored at its position, so rebinding replaces rather than appends.
        while (ctvList.size() <= position) {
            ctvList.add(null);
        }
        // Binding position 3 first grows the list to [null,null,null,ctv]; binding it again
        // replaces that slot.
        ctvList.set(position, ctv);
        return convertView;
    }

    private AdapterOnClickListener mAdapterOnClickListener;

    public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
        this.mAdapterOnClickListener = adapterOnListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
