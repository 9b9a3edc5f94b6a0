package com.smarthome.aoogee.app.ui.biz.activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    TextView tvDoName;
    ImageView ivDoIcon;
    SeekBar sbHigh;
    SeekBar sbLow;
    TextView tvHigh;
    TextView tvLow;
    TextView tvDelayOn;
    TextView tvDelayOff;
    TextView tvDelayAuto;
    int delayOn;
    int delayOff;
    int delayAuto;

    //FQ11
    TextView tvFQ11AngleStep;//翻转幅度

    //fs20
    FS20TypeBean fs20Bean;
    TextView tvSensorType;
    TextView tvStandbyPower;
    ImageView ivAutoOff;
    ImageView ivTempLimit;
    TextView tvTempLimitVal;

    //fs14
    TextView tvKeepTime;

    SeekBar sbSensingRange;
    SeekBar sbIlluminanceDifference;
    TextView tvFs14Delay;
    TextView tvFs14Block;
    TextView tvFs14IlluminationCompensation;
    ImageView ivFs14Led;
    ImageView ivFs14Existence;
    ImageView ivFs14MicroMovement;
    ImageView ivFs14Illumination;
    ImageView ivFs14Report;
    int fs14Delay;
    int fs14Block;
    int fs14IlluminationCompensation;


    DeviceViewBean mDeviceViewBean;
    DoIconBean currentDoIconBean;

    TextView tvFading;
    TextView tvStepSize1;
    TextView tvStepSize2;
    int stepSize1;
    int stepSize2;
    int fading;

    LinearLayout llDeviceTempCtrl;
    RecyclerView rvTempCtrl;
    TempCtrlAdapter mTempCtrlAdapter;
    List<TempCtrlBean> mTempCtrlList;
    CapacityBean capacityBean;

    /**
     * fk20
     */
    LinearLayout llFK20Combine;
    LinearLayout llFK20SleepTime;
    CapacityFk20Bean fk20Bean;

    class TempCtrlBean {
        String name;
        String id;
        DeviceViewBean deviceViewBean;

        public TempCtrlBean(String name, String id, DeviceViewBean deviceViewBean) {
            this.name = name;
            this.id = id;
            this.deviceViewBean = deviceViewBean;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public DeviceViewBean getDeviceViewBean() {
            return deviceViewBean;
        }

        public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
            this.deviceViewBean = deviceViewBean;
        }
    }


    private void updateUI() {
        String model = mDeviceViewBean.getModel();

        // The etype string is read as hexadecimal, so "10" gives 16 and "12" gives 18, which are
        // the cases the switch below matches. The ctype string is parsed as decimal and the result
        // is thrown away, so a non-numeric ctype still throws here before any UI is touched.
        int etype10 = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        Integer.parseInt(mDeviceViewBean.getCtype());


        // A model string match for the remote controller is checked before etype 3, so that model
        // gets the remote icon even when its etype is 3. When none of the three branches match,
        // the name and icon are left as they were.
        if (etype10 == 2) {
            currentDoIconBean = CommonToolUtils.getDoIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        } else if ("0x010A8601".equals(model)) {
            //多功能遥控器
            currentDoIconBean = CommonToolUtils.getRemoteControllerIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        } else if (etype10 == 3) {
            currentDoIconBean = CommonToolUtils.getCurtainIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        }


        String delayOnSec = "209";
        String delayOffSec = "210";
        String delayAutoSec = "211";

        //公共部分，延迟开启，延迟关闭，自动
        delayOn = Integer.parseInt(getCurrentState(delayOnSec));
        delayOff = Integer.parseInt(getCurrentState(delayOffSec));
        delayAuto = Integer.parseInt(getCurrentState(delayAutoSec));
        tvDelayOn.setText(CommonToolUtils.getTimeString(delayOn / 1000));
        tvDelayOff.setText(CommonToolUtils.getTimeString(delayOff / 1000));
        tvDelayAuto.setText(CommonToolUtils.getTimeString(delayAuto / 1000));

        // Only device types 2, 3, 16 and 18 show extra rows; any other etype falls to default and
        // shows just the delay on, delay off and auto rows set above.
        switch (etype10) {
            case 2:
                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    String fades = getCurrentState("201");
                    fading = Integer.parseInt(fades);
                    tvFading.setText(fades);


                    String val1 = getCurrentState("204");
                    // A stored step size of "0" is treated as 10 for the working value, but the
                    // text view still shows the raw "0", so the displayed and working values
                    // differ in that case.
                    if ("0".equals(val1)) {
                        stepSize1 = 10;
                    } else {
                        stepSize1 = Integer.parseInt(val1);
                    }

                    tvStepSize1.setText(val1);


                    String val2 = getCurrentState("205");
                    if ("0".equals(val2)) {
                        stepSize2 = 10;
                    } else {
                        stepSize2 = Integer.parseInt(val2);
                    }
                    tvStepSize2.setText(val2);
                }
                break;
            case 3:
                if ("0x01038602".equals(mDeviceViewBean.getModel())) {
                    String angleStep = "28";
                    String cuStepAngle = getCurrentState(angleStep);
                    tvFQ11AngleStep.setText(cuStepAngle);
                }
                break;
            case 16:
                if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                    String lowKeepTime = "10";
                    String keepTime = getCurrentState(lowKeepTime);
                    // Keep time is shown as "有人<n>S" using the stored value unchanged, with no
                    // unit conversion.
                    tvKeepTime.setText(String.format("有人%sS", keepTime));
                    updateSensorUI();
                } else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
                    //FS14
                    updateFS14UI();
                }
                break;
            case 18:
                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    String id = "216";
                    String val = getCurrentState(id);
                    // Both brightness bars take the stored percentage as their progress; a value
                    // above the bar's maximum is clamped by SeekBar, while the label still shows
                    // the raw stored number.
                    sbHigh.setProgress(Integer.parseInt(val));
                    tvHigh.setText(val + "%");

                    String id_2 = "217";
                    String val_2 = getCurrentState(id_2);
                    sbLow.setProgress(Integer.parseInt(val_2));
                    tvLow.setText(val_2 + "%");
                }
                break;
            default://其他的设备类型只显示公共的部分
                break;
        }
    }


    private void updateFS14UI() {
        String distanceSensingId = "15";
        String dSensingId = getCurrentState(distanceSensingId);
        // FS14 settings are read from state ids 15 to 24. Ids 15 and 16 feed seek bars, ids 17 to
        // 19 are numbers kept in fields for later edits, and ids 20 to 24 are switches that are on
        // only when the value is exactly "1"; any other value, including an empty one, shows the
        // off icon.
        sbSensingRange.setProgress(Integer.parseInt(dSensingId));

        String illuminanceSensingId = "16";
        String illSensingId = getCurrentState(illuminanceSensingId);
        sbIlluminanceDifference.setProgress(Integer.parseInt(illSensingId));

        String delaySensingId = "17";
        String delayVal = getCurrentState(delaySensingId);
        fs14Delay = Integer.parseInt(delayVal);
        tvFs14Delay.setText(delayVal + "s");

        String blockSensingId = "18";
        String blockVal = getCurrentState(blockSensingId);
        fs14Block = Integer.parseInt(blockVal);
        tvFs14Block.setText(blockVal + "s");

        String illuminationCompensationId = "19";
        String illCompVal = getCurrentState(illuminationCompensationId);
        fs14IlluminationCompensation = Integer.parseInt(illCompVal);
        tvFs14IlluminationCompensation.setText(illCompVal);


        String ledId = "20";
        String val = getCurrentState(ledId);
        if ("1".equals(val)) {
            ivFs14Led.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Led.setImageResource(R.mipmap.icon_switch_off);
        }


        String existenceId = "21";
        String val2 = getCurrentState(existenceId);
        if ("1".equals(val2)) {
            ivFs14Existence.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Existence.setImageResource(R.mipmap.icon_switch_off);
        }

        String microId = "22";
        String val3 = getCurrentState(microId);
        if ("1".equals(val3)) {
            ivFs14MicroMovement.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14MicroMovement.setImageResource(R.mipmap.icon_switch_off);
        }

        String illuminationId = "23";
        String val4 = getCurrentState(illuminationId);
        if ("1".equals(val4)) {
            ivFs14Illumination.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Illumination.setImageResource(R.mipmap.icon_switch_off);
        }


        String reportId = "24";
        String val5 = getCurrentState(reportId);
        if ("1".equals(val5)) {
            ivFs14Report.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Report.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    private void updateFs20UI() {
        String tempType = fs20Bean.getTemp().getType();
        String standbyPower = fs20Bean.getBreaker().getStandbypower();

        if ("0".equals(tempType)) {
            tvSensorType.setText("内置温度传感器（默认）");
        } else {
            tvSensorType.setText("外置温度传感器");
        }

        // A standby power of "2" is shown as the default wording. Any other value is shown as "<n>
        // w".
        if ("2".equals(standbyPower)) {
            tvStandbyPower.setText("默认: 2w");
        } else {
            tvStandbyPower.setText(String.format("%s w", standbyPower));
        }

        String autoOffEnable = fs20Bean.getEc().getAutoOff().getEnable();

        // Writing autoOff's own enable value back changes nothing. The temp limit object, however,
        // is replaced with a new TempLimitBean built from the same enable and value, so anything
        // still holding the old object no longer sees the copy in fs20Bean.
        fs20Bean.getEc().getAutoOff().setEnable(autoOffEnable);

        String tempEnable = fs20Bean.getEc().getTempLimit().getEnable();
        String tempValues = fs20Bean.getEc().getTempLimit().getVal();

        fs20Bean.getEc().setTempLimit(new FS20TypeBean.EcBean.TempLimitBean(tempEnable, tempValues));

        if ("1".equals(autoOffEnable)) {
            ivAutoOff.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivAutoOff.setImageResource(R.mipmap.icon_switch_off);
        }

        if ("1".equals(tempEnable)) {
            ivTempLimit.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivTempLimit.setImageResource(R.mipmap.icon_switch_off);
        }
        tvTempLimitVal.setText(tempValues + " ℃");

    }


    private void updateDoIcon() {
        // When there is no icon bean, the name becomes "-" and the icon is cleared with resource
        // id 0.
        if (currentDoIconBean != null) {
            tvDoName.setText(currentDoIconBean.getDeviceName());
            ivDoIcon.setImageResource(currentDoIconBean.getImgPath());
        } else {
            tvDoName.setText("-");
            ivDoIcon.setImageResource(0);
        }
    }

    private void initRectProgress() {
        sbHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the bar while it is dragging. The stored state and the MQTT
                // command are sent only once the touch stops, so a drag sends just one message
                // with its final value.
                tvHigh.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                // The local state is updated before the message is sent, so a later updateUI shows
                // the new value even before the device confirms it.
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "216", String.valueOf(val));
                sendMqttControlDevMsg("216", String.valueOf(val));
            }
        });

        sbLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLow.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "217", String.valueOf(val));
                sendMqttControlDevMsg("217", String.valueOf(val));
            }
        });
        // The listeners are attached before updateUI sets progress, so the programmatic
        // setProgress also refreshes the percent labels through onProgressChanged.
        getDeviceState();
        updateUI();

    }

    private void initPanelTempCtrl() {
        //获取面板下关联的设备
        DeviceViewBean acDvb = new DeviceViewBean();//空调
        DeviceViewBean freshAirDvb = new DeviceViewBean();//新风
        DeviceViewBean floorHeatingDvb = new DeviceViewBean();//地暖
        DeviceViewBean sensorDvb = new DeviceViewBean(); //传感器
        DeviceViewBean curtainDvb = new DeviceViewBean();//窗帘
        DeviceViewBean curtainDvb2 = new DeviceViewBean();//窗帘2
        DeviceViewBean lightDvb = new DeviceViewBean();//灯光
        DeviceViewBean musicDvb = new DeviceViewBean();//背景音乐

        // For every bound sub-device, a later match of the same type overwrites an earlier one, so
        // only the last air conditioner, fresh air, floor heating, sensor, music or light device
        // is kept. getDeviceByEpid returning null would throw here, since this loop has no try
        // block.
        for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean currDevBean = IndexUtil.getDeviceByEpid(((SLightBean) mDeviceViewBean.getSub().getsLightBeanList().get(i)).getEpid());

            int tempEtype16 = Integer.parseInt(currDevBean.getEtype(), 16);
            int tempCtype10 = Integer.parseInt(currDevBean.getCtype());

            if (tempEtype16 == 14 && tempCtype10 == 20) {
                //新风
                freshAirDvb = currDevBean;
            }

            if (tempEtype16 == 14 && tempCtype10 == 21) {
                //地暖
                floorHeatingDvb = currDevBean;
            }

            if (tempEtype16 == 16) {
                //传感器
                sensorDvb = currDevBean;
            }

            if (tempEtype16 == 4) {
                //空调
                acDvb = currDevBean;
            }

            if (tempEtype16 == 5) {
                //背景音乐
                musicDvb = currDevBean;
            }

            if ("0x01128733".equals(currDevBean.getModel())) {
                //灯光
                lightDvb = currDevBean;
            }

            if ("0x01128734".equals(currDevBean.getModel()) || "0x01038704".equals(currDevBean.getModel())) {
                //第一个为窗帘，第二个为窗帘2
                if (StringUtils.isEmpty(curtainDvb.getEpid())) {
                    curtainDvb = currDevBean;
                } else {
                    curtainDvb2 = currDevBean;
                }
            }

        }

        llDeviceTempCtrl.setVisibility(View.VISIBLE);


        // The list order here is the display order: light, curtain, curtain 2, air conditioner,
        // fresh air, floor heating, sensor, music. It differs from the ids given to each entry. A
        // null epid source inside this block is caught, which leaves the list partly filled.
        try {
            TempCtrlBean lightBean = new TempCtrlBean("灯光", "7", lightDvb);
            TempCtrlBean acBean = new TempCtrlBean("空调", "1", acDvb);
            TempCtrlBean newAirBean = new TempCtrlBean("新风", "3", freshAirDvb);
            TempCtrlBean floorHeatingBean = new TempCtrlBean("地暖", "2", floorHeatingDvb);
            TempCtrlBean sensorBean = new TempCtrlBean("传感器", "4", sensorDvb);
            TempCtrlBean curtainBean = new TempCtrlBean("窗帘", "5", curtainDvb);
            TempCtrlBean curtainBean2 = new TempCtrlBean("窗帘2", "6", curtainDvb2);
            TempCtrlBean musicBean = new TempCtrlBean("背景音乐", "8", musicDvb);
            if (!StringUtils.isEmpty(lightBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(lightBean);
            }
            if (!StringUtils.isEmpty(curtainBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(curtainBean);
            }
            if (!StringUtils.isEmpty(curtainBean2.deviceViewBean.getEpid())) {
                mTempCtrlList.add(curtainBean2);
            }
            if (!StringUtils.isEmpty(acBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(acBean);
            }
            if (!StringUtils.isEmpty(newAirBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(newAirBean);
            }
            if (!StringUtils.isEmpty(floorHeatingBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(floorHeatingBean);
            }
            if (!StringUtils.isEmpty(sensorBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(sensorBean);
            }
            if (!StringUtils.isEmpty(musicBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(musicBean);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The section is shown first and hidden again only when no bound device was found.
        if (mTempCtrlList.size() == 0) {
            llDeviceTempCtrl.setVisibility(View.GONE);
        }


        mTempCtrlAdapter = new TempCtrlAdapter(R.layout.item_temp_ctrl, mTempCtrlList);
        mTempCtrlAdapter.addChildClickViewIds(R.id.iv_selected);
        mTempCtrlAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // fastClick returning false drops the tap, which stops repeated clicks from
                // opening the same screen twice.
                if (!fastClick()) {
                    return;
                }

                TempCtrlBean tempCtrlBean = (TempCtrlBean) adapter.getItem(position);
                // The id set on each TempCtrlBean decides which screen opens. Ids 1 to 3 pass the
                // panel capacity bean; both curtains use request code 1015 and the "03" command
                // and bind list types; music uses request code 1014 and command type "04". Ids 4
                // and 7 show only a toast.
                switch (tempCtrlBean.getId()) {
                    case "1":
                        //空调
                        Bundle acBundle = new Bundle();
                        acBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        acBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        acBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempAirConditionerActivity.class, acBundle, 1011);
                        break;

                    case "2":
                        //地暖
                        Bundle fhBundle = new Bundle();
                        fhBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        fhBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        fhBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempFloorHeatingActivity.class, fhBundle, 1012);
                        break;

                    case "3":
                        //新风
                        Bundle faBundle = new Bundle();
                        faBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        faBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        faBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempFreshAirActivity.class, faBundle, 1013);
                        break;

                    case "4":
                        //传感器
                        BdToastUtil.show("传感器暂无设置信息");
                        break;

                    case "5":
                        Bundle curBundle = new Bundle();
                        curBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        curBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        curBundle.putString("key_device_type_name", "窗帘");
                        curBundle.putString("key_cmd_type", "03");
                        curBundle.putString("key_bind_list_type", "03");
                        startActivityForResult(PanelTempOtherActivity.class, curBundle, 1015);
                        break;

                    case "6":
                        Bundle curBundle2 = new Bundle();
                        curBundle2.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        curBundle2.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        curBundle2.putString("key_device_type_name", "窗帘2");
                        curBundle2.putString("key_cmd_type", "03");
                        curBundle2.putString("key_bind_list_type", "03");
                        startActivityForResult(PanelTempOtherActivity.class, curBundle2, 1015);
                        break;

                    case "7":
                        BdToastUtil.show("灯光暂无设置信息");
                        break;

                    case "8":
                        //背景音乐
                        Bundle bmBundle = new Bundle();
                        bmBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        bmBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        bmBundle.putString("key_device_type_name", "背景音乐");
                        bmBundle.putString("key_cmd_type", "04");
                        startActivityForResult(PanelTempOtherActivity.class, bmBundle, 1014);
                        break;

                    default:
                        break;
                }
            }
        });

        mTempCtrlAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TempCtrlBean tempCtrlBean = (TempCtrlBean) adapter.getItem(position);
                if (view.getId() == R.id.iv_selected) {
                    // Hidden toggles between "1" and "0". Any value other than "1", including
                    // null, becomes "1". The row is redrawn before the change is sent, so the UI
                    // shows the new state even if modifyDeviceHidden fails.
                    String statusVal = tempCtrlBean.getDeviceViewBean().getHidden();
                    if ("1".equals(statusVal)) {
                        statusVal = "0";
                    } else {
                        statusVal = "1";
                    }

                    tempCtrlBean.getDeviceViewBean().setHidden(statusVal);
                    adapter.notifyItemChanged(position);
                    modifyDeviceHidden(tempCtrlBean.getDeviceViewBean().getEpid(), "1".equals(tempCtrlBean.getDeviceViewBean().getHidden()));
                }
            }
        });

        // Change animations are turned off so that toggling a row's hidden state redraws it in
        // place without the default fade.
        rvTempCtrl.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvTempCtrl.getItemAnimator()).setSupportsChangeAnimations(false);
        rvTempCtrl.setAdapter(mTempCtrlAdapter);

        // The capacity bean passed to the detail screens is filled by this request. A tap made
        // before it returns passes whatever capacityBean holds at that moment.
        getTempPanelCapHttp();
    }


    private void initFk20Panel() {
        llFK20Combine.setVisibility(View.VISIBLE);
        llFK20SleepTime.setVisibility(View.VISIBLE);
        // A fresh empty capacity bean is drawn first so the FK20 views have values to show. The
        // MQTT and HTTP capacity queries are sent around that first draw and fill the bean in
        // afterwards.
        fk20Bean = new CapacityFk20Bean();
        sendMqttQueryCap(mDeviceViewBean.getEpid());
        updateFk20UI();
        getFK20CapByHttp();
    }


}
