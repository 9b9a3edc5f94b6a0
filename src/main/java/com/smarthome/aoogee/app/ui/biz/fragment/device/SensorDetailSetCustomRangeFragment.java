/*
 * Edits the two thresholds of one sensor reading for one device. The incoming SensorSettingChild
 * is turned into a fresh object through a JSON round trip, and all edits go to that copy. initView
 * shows the three level names and colours and seeds a two-handle seek bar from the device's stored
 * thresholds, else from the item's own. The bar's onFinish writes into the copy. "Sure" merges the
 * copy into the per-device setting, stores it and returns RESULT_OK, and "set default" puts the
 * default thresholds back on the bar.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.seekbar.MulitySlideSeekBar;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public class SensorDetailSetCustomRangeFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Key of the SensorSettingChild row being edited.
     */
    public static final String KEY_SENSOR_SETTING_CHILD = "key_sensor_setting_child";

    private DeviceViewBean mDeviceViewBean;
    /**
     * Three colours, one per level; the bar takes two values and three colours, giving three
     * segments.
     */
    private List<Integer> mList_color = new ArrayList<>();
    /**
     * The two thresholds in order: value1, then value2.
     */
    private List<Integer> mList_seekVal = new ArrayList<>();
    private SensorSettingChild mSensorSettingChild;
    private MulitySlideSeekBar mMulitySlideSeekBar;
    /**
     * The device's stored setting, null when none is stored yet; saving creates it.
     */
    private EntitySensorSetting mDeviceSensorSetting;

    @Override
    protected void initParams(Bundle startBundle) {
        super.initParams(startBundle);
        mDeviceViewBean = (DeviceViewBean) startBundle.getSerializable(KEY_DEVICE_BEAN);
        // Serialising and parsing back gives a new object, so changing thresholds here leaves the
        // bundle's object untouched.
        mSensorSettingChild = JSON.parseObject(JSON.toJSONString(startBundle.getSerializable(KEY_SENSOR_SETTING_CHILD)), SensorSettingChild.class);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_sensor_custom_range;
    }

    @Override
    public void initView(View view) {
        TextView tv_type = findView(R.id.tv_type);
        TextView tv_level_1 = findView(R.id.tv_level_1);
        View view_color_level_1 = findView(R.id.view_color_level_1);
        TextView tv_level_2 = findView(R.id.tv_level_2);
        View view_color_level_2 = findView(R.id.view_color_level_2);
        TextView tv_level_3 = findView(R.id.tv_level_3);
        View view_color_level_3 = findView(R.id.view_color_level_3);
        int[] colorIds = {
                ResourcesUtils.getColorId(mActivity, mSensorSettingChild.getLevelOneColor()),
                ResourcesUtils.getColorId(mActivity, mSensorSettingChild.getLevelTwoColor()),
                ResourcesUtils.getColorId(mActivity, mSensorSettingChild.getLevelThreeColor())
        };
        view_color_level_1.setBackgroundColor(getResources().getColor(colorIds[0]));
        view_color_level_2.setBackgroundColor(getResources().getColor(colorIds[1]));
        view_color_level_3.setBackgroundColor(getResources().getColor(colorIds[2]));
        tv_type.setText(mSensorSettingChild.getName() + "(单位：" + mSensorSettingChild.getUnit() + ")");
        tv_level_1.setText(mSensorSettingChild.getLevelOneName());
        tv_level_2.setText(mSensorSettingChild.getLevelTwoName());
        tv_level_3.setText(mSensorSettingChild.getLevelThreeName());
        // The range text is split by SEPARATOR_TO_CN; the first part is the bar's minimum and the
        // second its maximum. A non-integer part, or fewer than two parts, throws when parsed
        // below.
        String[] ranges = mSensorSettingChild.getRange().split(AppConfig.SEPARATOR_TO_CN);
        mList_seekVal.clear();
        int value1 = mSensorSettingChild.getValue1();
        int value2 = mSensorSettingChild.getValue2();
        // Stored thresholds win over the item's, and they are also written into the copy so that
        // saving without dragging keeps them.
        mDeviceSensorSetting = StoreAppMember.getInstance().getDeviceSensorSetting(mDeviceViewBean.getEpid(), mActivity);
        if (mDeviceSensorSetting != null) {
            SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(mDeviceSensorSetting, mSensorSettingChild.getOid());
            if (sensorSettingChild != null) {
                value1 = sensorSettingChild.getValue1();
                value2 = sensorSettingChild.getValue2();
                mSensorSettingChild.setValue1(value1);
                mSensorSettingChild.setValue2(value2);
            }
        }
        mList_seekVal.add(value1);
        mList_seekVal.add(value2);

        mList_color.clear();
        mList_color.add(getResources().getColor(colorIds[0]));
        mList_color.add(getResources().getColor(colorIds[1]));
        mList_color.add(getResources().getColor(colorIds[2]));
        mMulitySlideSeekBar = findView(R.id.mulitySlideSeekBar);
        mMulitySlideSeekBar.setRange(Integer.parseInt(ranges[0]), Integer.parseInt(ranges[1]));
        mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
        mMulitySlideSeekBar.setOnRangeListener(new MulitySlideSeekBar.OnRangeListener() {
            @Override
            public void onRange(List<Integer> list_seekVal) {
            }

            @Override
            public void onFinish(List<Integer> list_seekVal) {
                mSensorSettingChild.setValue1(list_seekVal.get(0));
                mSensorSettingChild.setValue2(list_seekVal.get(1));
            }
        });
        findView(R.id.tv_setDefault).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                BdToastUtil.show("保存");
                if (mDeviceSensorSetting == null) {
                    // With no per-device setting yet, a copy of the default setting is filled in and
                    // stored under this epid.
                    mDeviceSensorSetting = JSON.parseObject(JSON.toJSONString(MyApplication.getInstance().getDefaultEntitySensorSetting()), EntitySensorSetting.class);
                }
                // If the setting has no entry for this oid, no threshold changes, but the setting
                // is still stored under this epid.
                SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(mDeviceSensorSetting, mSensorSettingChild.getOid());
                if (sensorSettingChild != null) {
                    sensorSettingChild.setValue1(mSensorSettingChild.getValue1());
                    sensorSettingChild.setValue2(mSensorSettingChild.getValue2());
                }
                StoreAppMember.getInstance().setDeviceSensorSetting(mDeviceViewBean.getEpid(), mDeviceSensorSetting, mActivity);
                BdToastUtil.show("保存成功");
                // Pops after 1000 ms with RESULT_OK and an empty bundle; the caller reloads from
                // the store.
                mMulitySlideSeekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        setFragmentResult(Activity.RESULT_OK, bundle);
                        pop();
                    }
                }, 1000L);
                break;
            case R.id.tv_setDefault:
                // Resets the copy and the bar to the default thresholds; nothing is stored until
                // "sure" is pressed.
                mList_seekVal.clear();
                mSensorSettingChild.setValue1(mSensorSettingChild.getDefaultValue1());
                mSensorSettingChild.setValue2(mSensorSettingChild.getDefaultValue2());
                mList_seekVal.add(mSensorSettingChild.getDefaultValue1());
                mList_seekVal.add(mSensorSettingChild.getDefaultValue2());
                mMulitySlideSeekBar.initData(mList_seekVal, mList_color);
                break;
        }
    }

    @Override
    public void initData() {
    }

}
