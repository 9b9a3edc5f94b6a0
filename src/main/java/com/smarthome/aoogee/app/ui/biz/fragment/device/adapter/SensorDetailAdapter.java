/*
 * Renders one row per sensor reading for the device with epid mEpid, showing icon, name, current
 * value, unit and a three-step level label. The live state comes from MyApplication by epid and
 * the child's oid. The level thresholds come from the child, replaced by the entry found in
 * mEntitySensorSetting for the same oid when there is one.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

public class SensorDetailAdapter extends ABaseAdapter {
    private final List<SensorSettingChild> mList;
    private AdapterOnClickListener mAdapterOnClickListener;
    private final String mEpid;
    private final EntitySensorSetting mEntitySensorSetting;

    public interface AdapterOnClickListener{
        void onClick(DeviceIBean device);
    }

    public SensorDetailAdapter(Context context, String epid, List<SensorSettingChild> list, EntitySensorSetting entitySensorSetting) {
        super(context);
        mEpid = epid;
        mList = list;
        mEntitySensorSetting = entitySensorSetting;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent, ViewHolder holder) {
        ImageView ivImg = holder.obtainView(convertView, R.id.iv_img);
        TextView tvName = holder.obtainView(convertView, R.id.tv_name);
        TextView tvValue = holder.obtainView(convertView, R.id.tv_value);
        TextView tvUnit = holder.obtainView(convertView, R.id.tv_unit);
        TextView tvLevel = holder.obtainView(convertView, R.id.tv_level);

        SensorSettingChild sensorSettingChild = mList.get(position);
        String devicestate = MyApplication.getInstance().getCurrentDeviceState(mEpid, sensorSettingChild.getOid());
        // The icon is loaded from the app assets under image/sensor/ by the child's icon file
        // name.
        GlideUtil.loadImageFromAssert(mContext, "image/sensor/" + sensorSettingChild.getIcon(), ivImg);
        tvName.setText(sensorSettingChild.getName() + "：");
        // With no reported state the row shows 0 and an empty level rather than a computed one.
        if (StringUtils.isEmpty(devicestate)) {
            tvValue.setText("0");
            tvLevel.setText("");
        } else {
            int valueOne = sensorSettingChild.getValue1();
            int valueTwo = sensorSettingChild.getValue2();
            // Thresholds from the setting entity take precedence over the child's own value1 and
            // value2 when an entry for this oid exists.
            SensorSettingChild sensorSettingChildTem = MyApplication.getInstance().getSensorSettingChild(mEntitySensorSetting, sensorSettingChild.getOid());
            if (sensorSettingChildTem != null) {
                valueOne = sensorSettingChildTem.getValue1();
                valueTwo = sensorSettingChildTem.getValue2();
            }
            // The raw state is scaled by rate, formatted by StringUtils.formatNumber with round,
            // then parsed back to a double; for example, state "235" with rate 0.1 gives about
            // 23.5 before formatting.
            double value = Double.parseDouble(StringUtils.formatNumber(Double.parseDouble(devicestate) * sensorSettingChild.getRate(), sensorSettingChild.getRound()));
            // Bands are half-open: below value1 is level one, from value1 up to value2 is level
            // two, and value2 or above is level three; with thresholds 20 and 30, 23.5 lands in
            // level two and exactly 30 in level three.
            if (value < valueOne) {
                tvLevel.setText(sensorSettingChild.getLevelOneName());
            } else if (value < valueTwo) {
                tvLevel.setText(sensorSettingChild.getLevelTwoName());
            } else {
                tvLevel.setText(sensorSettingChild.getLevelThreeName());
            }
            tvValue.setText("" + value);
        }
        // The unit is shown whether or not a state exists.
        tvUnit.setText(sensorSettingChild.getUnit());
        return convertView;
    }

    public void setAdapterOnListener(AdapterOnClickListener listener) {
        this.mAdapterOnClickListener = listener;
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_sensor_detail;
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
