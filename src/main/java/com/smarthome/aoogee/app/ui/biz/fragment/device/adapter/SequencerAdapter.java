/*
 * Shows each DeviceIBean as a row labelled "oname-name", with an icon picked from the entry's oid
 * and val and, for most oids, from the device state the application holds. A tap plays the button
 * sound through MyApplication.playBtnBeef and then passes the entry to an optional listener. The
 * base adapter inflates the layout from itemLayoutRes and supplies the holder used for view
 * lookup, and getCount sets which positions are bound.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class SequencerAdapter extends ABaseAdapter {

	private AdapterOnClickListener mAdapterOnClickListener;
	/**
	 * Kept by reference; a null list is treated as empty by getCount.
	 */
	private final List<DeviceIBean> mList;

	public SequencerAdapter(Context context, List<DeviceIBean> List) {
		super(context);
		mList = List;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent, ViewHolder holder) {
		ImageView ivImg = holder.obtainView(convertView, R.id.iv_img);
		TextView tvName = holder.obtainView(convertView, R.id.tv_name);

		final DeviceIBean deviceCountdownTime = mList.get(position);

		// For example, oname "Hall" and name "Lamp" show as "Hall-Lamp".
		tvName.setText(deviceCountdownTime.getOname()+"-"+deviceCountdownTime.getName());

		// Looked up by the entry's epid and oid, but only read in the final branch, for oids other
		// than "22" and "21".
		String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceCountdownTime.getEpid(),deviceCountdownTime.getOid());

		// getOid and getVal must not be null here, since equals is called on them directly.
		if (deviceCountdownTime.getOid().equals("22")) {
			// For oid "22" and oid "21" the icon depends only on whether val is "1"; e.g. oid "21"
			// with val "0" shows the timing-off icon.
			if (deviceCountdownTime.getVal().equals("1")) {
				ivImg.setImageResource(R.mipmap.timingdevice_btn_on_default);
			} else {
				ivImg.setImageResource(R.mipmap.timingdevice_btn_off_default);
			}
		}else if (deviceCountdownTime.getOid().equals("21")) {
			if (deviceCountdownTime.getVal().equals("1")) {
				ivImg.setImageResource(R.mipmap.timingdevice_btn_timing_on_default);
			} else {
				ivImg.setImageResource(R.mipmap.timingdevice_btn_timing_off_default);
			}

		}
		else {
			// Other oids show the selected icon only when a state is stored and equals val: val
			// "2" with state "2" is selected, while an empty state or state "3" falls back to the
			// default icon.
			if(!StringUtils.isEmpty(currentDeviceState)){
				if (deviceCountdownTime.getVal().equals(currentDeviceState)) {
					ivImg.setImageResource(R.mipmap.timingdevice_btn_aisle_selected);
				} else {
					ivImg.setImageResource(R.mipmap.timingdevice_btn_aisle_default);
				}
			}else{
				ivImg.setImageResource(R.mipmap.timingdevice_btn_aisle_default);
			}

		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound plays before the listener check, so it plays even when no listener is
				// set.
				MyApplication.playBtnBeef();
				if (mAdapterOnClickListener != null) {
					mAdapterOnClickListener.onClick(deviceCountdownTime);
				}
			}
		});

		return convertView;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.item_sequencer;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and 0 from getItemId; entries reach callers only
		// through the click listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
		mAdapterOnClickListener = adapterOnListener;
	}

	public interface AdapterOnClickListener {
		void onClick(DeviceIBean deviceCountdownTime);
	}
}
