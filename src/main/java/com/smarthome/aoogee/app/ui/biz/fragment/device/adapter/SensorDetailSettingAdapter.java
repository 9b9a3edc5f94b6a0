/*
 * Shows each SensorSettingChild as a row with an icon taken from the app's assets and the entry's
 * name, and passes a tapped row's entry to an optional click listener. The base adapter inflates
 * the layout named by itemLayoutRes and hands getView a holder for looking up views in it.
 * getCount sets which positions getView is asked for.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.List;

public class SensorDetailSettingAdapter extends ABaseAdapter {

	private final String mEpid;
	private AdapterOnClickListener mAdapterOnClickListener;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up the next
	 * time rows are drawn.
	 */
	private final List<SensorSettingChild> mList;

	public SensorDetailSettingAdapter(Context context, final String epid, List<SensorSettingChild> List) {
		super(context);
		mEpid = epid;
		mList = List;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		ImageView ivImg = holder.obtainView(convertView, R.id.iv_img);
		TextView tvName = holder.obtainView(convertView, R.id.tv_name);

		// Final so the click listener can capture it; a new listener is set on every bind, so a
		// recycled row reports the entry it is currently showing.
		final SensorSettingChild sensorSettingChild = mList.get(position);

		// The icon name is appended to the asset folder path, e.g. an icon of "a.png" loads
		// "image/sensor/a.png".
		GlideUtil.loadImageFromAssert(mContext, "image/sensor/" + sensorSettingChild.getIcon(), ivImg);
		tvName.setText(sensorSettingChild.getName());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapterOnClickListener != null) {
					mAdapterOnClickListener.onClick(sensorSettingChild);
				}
			}
		});

		return convertView;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.item_sensor_detail_setting;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is never called against a null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and 0 from getItemId; the entry reaches callers only
		// through the click listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The click handler reads the field when the tap happens, so the listener can be set after
	 * rows are bound; while it is null, taps do nothing.
	 */
	public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
		mAdapterOnClickListener = adapterOnListener;
	}

	public interface AdapterOnClickListener {
		void onClick(SensorSettingChild sensorSettingChild);
	}
}
