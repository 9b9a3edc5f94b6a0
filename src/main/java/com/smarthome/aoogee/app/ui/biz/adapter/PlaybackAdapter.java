/*
 * Lists an EZVIZ device's recorded clips as cells that show each clip's start time, and reports
 * the tapped position through AdapterOnClickListener. ABaseAdapter inflates item_playback and
 * calls getView per cell. The host swaps in a new clip list with update.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.List;

public class PlaybackAdapter extends ABaseAdapter {

    List<EZDeviceRecordFile> mList;

    private AdapterOnClickListener mAdapterOnClickListener;

    public PlaybackAdapter(Context context,List<EZDeviceRecordFile> mList){
		super(context);
		this.mList = mList;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {

        // The view with id "view" is found but not bound here.
        ImageView imageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);
        View view = convertView.findViewById(R.id.view);

        EZDeviceRecordFile file = mList.get(position);

        // getStartTime gives a Calendar; its Date's getTime is epoch milliseconds, which DateUtil
        // formats as hours, minutes and seconds.
        long start = file.getStartTime().getTime().getTime();

        textView.setText(DateUtil.forHHmmss(start));

        // Every clip shows the same bundled thumbnail; no per-clip image is loaded.
        GlideUtil.loadImageFromAssert(mContext, "image/device/0B_device_bg.png", imageView);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterOnClickListener != null) {
                    // The position is relative to the list most recently given to update or the
                    // constructor.
                    mAdapterOnClickListener.onClick(position);
                }
            }
        });

        return convertView;
    }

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
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_playback;
    }

    /**
     * Replaces the list reference and redraws; a null list is allowed and shows no cells.
     */
    public void update(List<EZDeviceRecordFile> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

    public void setAdapterOnClickListener(AdapterOnClickListener adapterOnClickListener) {
        this.mAdapterOnClickListener = adapterOnClickListener;
    }

    public interface AdapterOnClickListener {
        void onClick(int position);
    }
}
