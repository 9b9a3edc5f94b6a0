/*
 * Lists sensor readings, one row per DeviceIBean, with a level label, an icon and a scaled value
 * for each. The constructor picks one sensor setting for the whole list: the application default,
 * replaced by a device-specific setting when one is stored for the first item's epid. getView
 * reads each item's current value by epid and oid and looks up that oid's child in the shared
 * setting. The child supplies the thresholds, the rate, the rounding, the icon and the unit.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.List;

/**
 * 设备Adapter
 */
public class SensorListAdapter extends ABaseAdapter {

    private List<DeviceIBean> mList;

    private AdapterOnClickListener mAdapterOnClickListener;
    private EntitySensorSetting mDeviceSensorSetting;

    public SensorListAdapter(Context context, List<DeviceIBean> list) {
        super(context);
        mList = list;

        //优先设置默认推荐模板
        mDeviceSensorSetting = MyApplication.getInstance().getDefaultEntitySensorSetting();


        // A null or empty list keeps the default setting. Otherwise only the first item's epid
        // decides the setting used for every row.
        if (mList != null && !mList.isEmpty()) {


            //查询对应设备是否有单独配置
            EntitySensorSetting deviceSetting = StoreAppMember.getInstance().getDeviceSensorSetting(mList.get(0).getEpid(), mContext);
            if (deviceSetting != null) {
                mDeviceSensorSetting = deviceSetting;
            }
        }
    }

    @Override
    public int itemLayoutRes() {
        return R.layout.item_sensor_list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {


        ImageView ivType = holder.obtainView(convertView, R.id.iv_type);

        TextView tvName = holder.obtainView(convertView, R.id.tv_name);
        TextView tvStatus = holder.obtainView(convertView, R.id.tv_status);

        final DeviceIBean deviceIBean = mList.get(position);
        String oidVal = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
        // A missing state is read as "0". Any other state must be numeric, because it is parsed as
        // a double below.
        if (StringUtils.isEmpty(oidVal)) {
            oidVal = "0";
        }

        SensorSettingChild settingChild = MyApplication.getInstance().getSensorSettingChild(mDeviceSensorSetting, deviceIBean.getOid());

        // When the oid has no child in the setting, the row's views are left as they were.
        if (settingChild != null) {

            int value1 = settingChild.getValue1();
            int value2 = settingChild.getValue2();


            if (settingChild != null) {
                value1 = settingChild.getValue1();
                value2 = settingChild.getValue2();
            }
            //转换数字


            double val = Double.parseDouble(StringUtils.formatNumber(Double.parseDouble(oidVal) * settingChild.getRate(), settingChild.getRound()));
            double posVal = Double.parseDouble(oidVal);

            // The thresholds are compared against the raw value, not the scaled one. With
            // value1=10 and value2=30, a value of 5 shows level one, 20 shows level two, and 30 or
            // more shows level three.
            if (posVal < value1) {
                tvStatus.setText(settingChild.getLevelOneName());
            } else if (posVal < value2) {
                tvStatus.setText(settingChild.getLevelTwoName());
            } else {
                tvStatus.setText(settingChild.getLevelThreeName());
            }

            // The icon is loaded from the app's assets under image/sensor.
            String iconPath = "image/sensor/" + settingChild.getIcon();
            GlideUtil.loadImageFromAssert(mContext, iconPath, ivType);

            // The label shows the scaled, rounded reading as a double, so "12" displays as "12.0".
            tvName.setText(settingChild.getName() + "：" + val + settingChild.getUnit());
        }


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
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }


    public void setAdapterOnListener(AdapterOnClickListener adapterOnListener) {
        mAdapterOnClickListener = adapterOnListener;
    }


    public interface AdapterOnClickListener {
        void onClick(Object device);
    }


}
