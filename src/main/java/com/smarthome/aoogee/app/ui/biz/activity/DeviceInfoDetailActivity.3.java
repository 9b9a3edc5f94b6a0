package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;

/**
 * Detail and settings screen for one device. Every view that reacts to clicks is wired to this
 * activity's shared click handler, which has to tell the views apart. Only the gateway and BLE
 * upgrade icons also get long-click handling, through this class's OnLongClickListener.
 */
public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    /**
     * Compared only against "1", so null or any other value counts as online for the find-device
     * toast.
     */
    private String isOffLine;
    /**
     * All view fields below stay null until initView has run. Code that runs before it must not
     * touch them.
     */
    ImageView ivAirConGatewayRefresh;
    ImageView ivArrow;
    ImageView ivAutoOff;
    ImageView ivBleUpgrade;
    ImageView ivCheckOtherUpdate;
    ImageView ivCheckUpdate;
    ImageView ivConditionArrow;
    ImageView ivCp40Sub;
    ImageView ivDevOtherUpdate;
    ImageView ivDevUpgrade;
    ImageView ivDoArrow;
    ImageView ivDoIcon;
    ImageView ivFindMyDevice;
    ImageView ivFk20Arrow;
    ImageView ivFs14Existence;
    ImageView ivFs14Illumination;
    ImageView ivFs14Led;
    ImageView ivFs14MicroMovement;
    ImageView ivFs14Report;
    ImageView ivGatewayUpgrade;
    ImageView ivRGBCWArrow;
    ImageView ivRhythm;
    ImageView ivTempLimit;
    LinearLayout llAirConGateway;
    LinearLayout llBacklightHigh;
    LinearLayout llBacklightLow;
    LinearLayout llCanLight;
    LinearLayout llCp40Sub;
    LinearLayout llDelete;
    LinearLayout llDevOta;
    LinearLayout llDevReplace;
    LinearLayout llDevVersion;
    LinearLayout llDevice0;
    LinearLayout llDevice1;
    LinearLayout llDeviceCurtain;
    LinearLayout llDeviceDoorLock;
    LinearLayout llDeviceDoorLockSetting;
    LinearLayout llDeviceFS14;
    LinearLayout llDevicePanel;
    LinearLayout llDevicePanelDi;
    LinearLayout llDevicePanelDo;
    LinearLayout llDeviceSensor;
    LinearLayout llDeviceTempCtrl;
    LinearLayout llDoIcon;
    LinearLayout llDoorbell;
    LinearLayout llFK20Combine;
    LinearLayout llFK20SleepTime;
    LinearLayout llFQ11AngleStep;
    LinearLayout llFQ62Config;
    LinearLayout llFindDev;
    LinearLayout llFs20;
    LinearLayout llGateway;
    LinearLayout llGatewayBle;
    LinearLayout llInfrared;
    LinearLayout llKeepTime;
    LinearLayout llLightDelay;
    LinearLayout llMigrate;
    LinearLayout llOtherNewVersion;
    LinearLayout llOtherVersion;
    LinearLayout llPanelSetting;
    LinearLayout llParentDevice;
    LinearLayout llRGBCWType;
    LinearLayout llRhythm;
    LinearLayout llScene0;
    LinearLayout llScene1;
    LinearLayout llSensorType;
    LinearLayout llStandbyPower;
    LinearLayout llStepSize1;
    LinearLayout llStepSize2;
    LinearLayout llWiringMode;
    /**
     * Must be set before the find-device toggle is clicked, because its listener reads getEpid()
     * without a null check.
     */
    DeviceViewBean mDeviceViewBean;
    View parent;
    RecyclerView rvDi;
    RecyclerView rvDo;
    RecyclerView rvTempCtrl;
    SeekBar sbHigh;
    SeekBar sbIlluminanceDifference;
    SeekBar sbLow;
    SeekBar sbSensingRange;
    TextView tvAirConGatewayCount;
    TextView tvAreaName;
    TextView tvAuthType;
    TextView tvBleNewVersion;
    TextView tvBleOtaTitle;
    TextView tvBleTitle;
    TextView tvCondition;
    TextView tvConfigAction0;
    TextView tvConfigAction1;
    TextView tvConfigDevice0;
    TextView tvConfigDevice1;
    TextView tvConfigScene0;
    TextView tvConfigScene1;
    TextView tvCp40SubCnt;
    TextView tvDChan;
    TextView tvDelayAuto;
    TextView tvDelayOff;
    TextView tvDelayOn;
    TextView tvDevNewVersion;
    TextView tvDevReplace;
    TextView tvDeviceName;
    TextView tvDeviceType;
    TextView tvDoName;
    TextView tvDoorbell;
    TextView tvEpid;
    TextView tvFQ11AngleStep;
    TextView tvFading;
    TextView tvFirmwareInfo;
    TextView tvFk20Combine;
    TextView tvFk20SleepTime;
    TextView tvFs14Block;
    TextView tvFs14Delay;
    TextView tvFs14IlluminationCompensation;
    TextView tvGatewayBleVersion;
    TextView tvGatewayNewVersion;
    TextView tvGwMac;
    TextView tvHigh;
    TextView tvIlluminanceDifference;
    TextView tvKeepTime;
    TextView tvLow;
    TextView tvMacAddress;
    TextView tvModel;
    TextView tvOtherFirmwareInfo;
    TextView tvOtherNewVersion;
    TextView tvOtherNewVersionTitle;
    TextView tvOtherVersionTitle;
    TextView tvParentDevice;
    TextView tvRGBCWName;
    TextView tvSave;
    TextView tvSensingRange;
    TextView tvSensorHigh;
    TextView tvSensorLow;
    TextView tvSensorType;
    TextView tvStandbyPower;

    @Override
    public void initView() {
        // Dims whatever lies behind this window, so the screen looks like an overlay above the
        // previous one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        parent = findView(R.id.parent);
        tvTitle = findView(R.id.tv_title);
        tvDeviceName = findView(R.id.tv_device_name);
        // Passing this routes the click to the shared handler. Any view added here with this as
        // listener must also be handled there, or its clicks do nothing.
        tvDeviceName.setOnClickListener(this);
        tvAreaName = findView(R.id.tv_area_name);
        tvAreaName.setOnClickListener(this);
        llDevicePanel = findView(R.id.ll_device_panel);
        llDevicePanelDo = findView(R.id.ll_device_panel_do);
        llDevicePanelDi = findView(R.id.ll_device_panel_di);
        llDeviceTempCtrl = findView(R.id.ll_temp_control);
        llDeviceCurtain = findView(R.id.ll_device_curtain);
        llDeviceSensor = findView(R.id.ll_device_sensor);
        llInfrared = findView(R.id.ll_infrared);
        // The reference is not kept because this view only needs click routing and is never
        // updated later.
        findView(R.id.tv_infrared).setOnClickListener(this);
        llSensorType = findView(R.id.ll_sensor_type);
        tvSensorType = findView(R.id.tv_sensor_type);
        tvSensorType.setOnClickListener(this);
        llStandbyPower = findView(R.id.ll_standby_power);
        tvStandbyPower = findView(R.id.tv_standby_power);
        tvStandbyPower.setOnClickListener(this);
        llGateway = findView(R.id.ll_gateway);
        llPanelSetting = findView(R.id.ll_panel_setting);
        llPanelSetting.setOnClickListener(this);
        findView(R.id.ll_curtain_setting).setOnClickListener(this);
        llFindDev = findView(R.id.ll_find_dev);
        llFindDev.setOnClickListener(this);
        // Back uses its own listener, so closing the screen does not depend on the shared click
        // handler.
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        ivCheckUpdate = findView(R.id.iv_check_update);
        ivCheckUpdate.setOnClickListener(this);
        tvFirmwareInfo = findView(R.id.tv_firmware_info);
        tvFirmwareInfo.setOnClickListener(this);
        rvDo = findView(R.id.rv_do);
        rvDi = findView(R.id.rv_di);
        rvTempCtrl = findView(R.id.rv_temp_control);
        ivFindMyDevice = findView(R.id.iv_find_my_device);
        // Has its own listener because it keeps the isChecked state and sends the device command
        // directly instead of going through the shared handler.
        ivFindMyDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offline notice only informs the user. Nothing returns here, so the command
                // below is still sent.
                if ("1".equals(isOffLine)) {
                    BdToastUtil.show("\u8bbe\u5907\u5df2\u79bb\u7ebf");
                }
                // The value sent is the opposite of the current state. For example, isChecked
                // false sends "1", then isChecked becomes true and the "on" icon is shown.
                BusinessHandle.getInstance(mActivity).testDevMsg(
                        mDeviceViewBean.getEpid(), isChecked ? "0" : "1");
                // The flip comes after the send, so the argument above is computed from the state
                // before the click.
                isChecked = !isChecked;
                // The icon is drawn from the new state, so it always matches the last command
                // sent.
                if (isChecked) {
                    ivFindMyDevice.setImageResource(R.mipmap.ic_btn_new_on);
                } else {
                    ivFindMyDevice.setImageResource(R.mipmap.ic_btn_new_off);
                }
            }
        });
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);

        ivGatewayUpgrade = findView(R.id.iv_gateway_upgrade);
        ivGatewayUpgrade.setOnClickListener(this);
        // The gateway and BLE upgrade icons respond to both click and long click. The long-click
        // handler must accept these two views.
        ivGatewayUpgrade.setOnLongClickListener(this);
        ivBleUpgrade = findView(R.id.iv_ble_upgrade);
        ivBleUpgrade.setOnClickListener(this);
        ivBleUpgrade.setOnLongClickListener(this);
        ivDevUpgrade = findView(R.id.iv_dev_upgrade);
        // The device upgrade icon gets click only, with no long-click path.
        ivDevUpgrade.setOnClickListener(this);

        tvCondition = findView(R.id.tv_condition);
        tvCondition.setOnClickListener(this);
        ivConditionArrow = findView(R.id.iv_condition_arrow);
        ivConditionArrow.setOnClickListener(this);
        tvKeepTime = findView(R.id.tv_keep_time);
        tvKeepTime.setOnClickListener(this);
        tvConfigAction1 = findView(R.id.tv_config_action_1);
        tvConfigAction1.setOnClickListener(this);
        tvConfigAction0 = findView(R.id.tv_config_action_0);
        tvConfigAction0.setOnClickListener(this);
        tvConfigDevice1 = findView(R.id.tv_config_device_1);
        tvConfigDevice1.setOnClickListener(this);
        tvConfigDevice0 = findView(R.id.tv_config_device_0);
        tvConfigDevice0.setOnClickListener(this);
        tvConfigScene1 = findView(R.id.tv_config_scene_1);
        tvConfigScene1.setOnClickListener(this);
        tvConfigScene0 = findView(R.id.tv_config_scene_0);
        tvConfigScene0.setOnClickListener(this);
        // These rows only get shown or hidden, so they have no click listener. Their text views
        // above carry the clicks.
        llDevice1 = findView(R.id.ll_device_1);
        llDevice0 = findView(R.id.ll_device_0);
        llScene1 = findView(R.id.ll_scene_1);
        llScene0 = findView(R.id.ll_scene_0);

        llAirConGateway = findView(R.id.ll_air_con_gateway);
        ivAirConGatewayRefresh = findView(R.id.iv_air_con_gateway_refresh);
        ivAirConGatewayRefresh.setOnClickListener(this);
        tvAirConGatewayCount = findView(R.id.tv_air_con_gateway_count);

        // The version texts and OTA rows are filled in later and are not clickable themselves.
        // Upgrades start from the icons wired above.
        tvGatewayNewVersion = findView(R.id.tv_gateway_new_version);
        tvBleNewVersion = findView(R.id.tv_ble_new_version);
        tvDevNewVersion = findView(R.id.tv_dev_new_version);
        llDevOta = findView(R.id.ll_device_ota);
        llGatewayBle = findView(R.id.ll_gateway_ble);
        tvGatewayBleVersion = findView(R.id.tv_gateway_ble_info);

        // The migrate text and its icon both trigger the same action, so either part of the row
        // responds to a tap.
        findView(R.id.tv_migrate).setOnClickListener(this);
        findView(R.id.iv_migrate).setOnClickListener(this);

        llDoIcon = findView(R.id.ll_do_icon);
        tvDoName = findView(R.id.tv_do_name);
        tvDoName.setOnClickListener(this);
        ivDoIcon = findView(R.id.iv_do_icon);
        ivDoIcon.setOnClickListener(this);
        ivDoArrow = findView(R.id.iv_do_arrow);
        ivDoArrow.setOnClickListener(this);

        tvDelayOn = findView(R.id.tv_delay_on);
        tvDelayOn.setOnClickListener(this);
        tvDelayOff = findView(R.id.tv_delay_off);
        tvDelayOff.setOnClickListener(this);
        tvDelayAuto = findView(R.id.tv_delay_auto);
        tvDelayAuto.setOnClickListener(this);
        // The seek bars get no listener here. Any change handling must be attached elsewhere
        // before their values are used.
        sbHigh = findView(R.id.sb_high);
        sbLow = findView(R.id.sb_low);
        tvHigh = findView(R.id.tv_high);
        tvLow = findView(R.id.tv_low);
        llBacklightHigh = findView(R.id.ll_high);
        llBacklightLow = findView(R.id.ll_low);

        tvBleTitle = findView(R.id.tv_ble_title);
        tvBleOtaTitle = findView(R.id.tv_ble_ota_title);

        llLightDelay = findView(R.id.ll_light_delay);
        llCanLight = findView(R.id.ll_can_light);
        tvFading = findView(R.id.tv_fading);
        tvFading.setOnClickListener(this);
        llStepSize1 = findView(R.id.ll_step_size_1);
        // Assigned to a field not declared in this class, so other code may read it. It must be
        // found before anything uses it.
        tvStepSize1 = findView(R.id.tv_step_size_1);
        tvStepSize1.setOnClickListener(this);
        llStepSize2 = findView(R.id.ll_step_size_2);
        tvStepSize2 = findView(R.id.tv_step_size_2);
        tvStepSize2.setOnClickListener(this);

        llWiringMode = findView(R.id.ll_wiring_mode);
        tvWiringMode = findView(R.id.tv_wiring_mode);
        tvWiringMode.setOnClickListener(this);

        llParentDevice = findView(R.id.ll_parent_device_name);
        llDelete = findView(R.id.ll_delete);
        llDelete.setOnClickListener(this);
        tvParentDevice = findView(R.id.tv_parent_device_name);
        tvParentDevice.setOnClickListener(this);

        llDevVersion = findView(R.id.ll_dev_version);
        llCp40Sub = findView(R.id.ll_cp40_sub);
        ivCp40Sub = findView(R.id.iv_cp40_sub_refresh);
        ivCp40Sub.setOnClickListener(this);
        tvCp40SubCnt = findView(R.id.tv_cp40_sub_count);

        llDeviceDoorLock = findView(R.id.ll_device_doorlock);
        llDeviceDoorLockSetting = findView(R.id.ll_doorlock_setting);
        llDeviceDoorLockSetting.setOnClickListener(this);

        llOtherVersion = findView(R.id.ll_other_version);
        llOtherNewVersion = findView(R.id.ll_dev_other_new_version);
        tvOtherVersionTitle = findView(R.id.tv_other_version_title);
        tvOtherFirmwareInfo = findView(R.id.tv_other_firmware_info);
        tvOtherNewVersionTitle = findView(R.id.tv_dev_other_new_version_title);
        tvOtherNewVersion = findView(R.id.tv_dev_other_new_version);
        ivCheckOtherUpdate = findView(R.id.iv_check_other_update);
        ivCheckOtherUpdate.setOnClickListener(this);
        ivDevOtherUpdate = findView(R.id.iv_dev_other_upgrade);
        ivDevOtherUpdate.setOnClickListener(this);

        tvSensorLow = findView(R.id.tv_sensor_low);
        tvSensorLow.setOnClickListener(this);
        tvSensorHigh = findView(R.id.tv_sensor_high);
        tvSensorHigh.setOnClickListener(this);

        llFQ11AngleStep = findView(R.id.ll_angle_step);
        tvFQ11AngleStep = findView(R.id.tv_angle_step_size);
        tvFQ11AngleStep.setOnClickListener(this);
        llDeviceFS14 = findView(R.id.ll_device_fs14);
        // The FS14 seek bars are also left without listeners here, like the backlight bars.
        sbSensingRange = findView(R.id.sb_sensing_range);
        tvSensingRange = findView(R.id.tv_sensing_range);
        sbIlluminanceDifference = findView(R.id.sb_illuminance_difference);
        tvIlluminanceDifference = findView(R.id.tv_illuminance_difference);
        tvFs14Delay = findView(R.id.tv_fs14_delay);
        tvFs14Delay.setOnClickListener(this);
        tvFs14Block = findView(R.id.tv_fs14_block);
        tvFs14Block.setOnClickListener(this);
        tvFs14IlluminationCompensation = findView(R.id.tv_fs14_illumination_compensation);
        tvFs14IlluminationCompensation.setOnClickListener(this);
        ivFs14Led = findView(R.id.iv_fs14_led);
        ivFs14Led.setOnClickListener(this);
        ivFs14Existence = findView(R.id.iv_fs14_existence);
        ivFs14Existence.setOnClickListener(this);
        ivFs14MicroMovement = findView(R.id.iv_fs14_microMovement);
        ivFs14MicroMovement.setOnClickListener(this);
        ivFs14Illumination = findView(R.id.iv_fs14_illumination);
        ivFs14Illumination.setOnClickListener(this);
        ivFs14Report = findView(R.id.iv_fs14_report);
        ivFs14Report.setOnClickListener(this);

        llMigrate = findView(R.id.ll_migrate);
        llKeepTime = findView(R.id.ll_keep_time);
        tvEpid = findView(R.id.tv_epid);
        tvDeviceType = findView(R.id.tv_device_type);
        tvGwMac = findView(R.id.tv_gw_mac);
        tvDChan = findView(R.id.tv_dchan);
        tvMacAddress = findView(R.id.tv_mac_address);
        tvModel = findView(R.id.tv_model);
        llDoorbell = findView(R.id.ll_doorbell);
        tvDoorbell = findView(R.id.tv_doorbell);
        tvDoorbell.setOnClickListener(this);
        llFK20Combine = findView(R.id.ll_fk20_combine);
        llFK20SleepTime = findView(R.id.ll_fk20_sleep_time);
        tvFk20Combine = findView(R.id.tv_fk20_combine);
        tvFk20Combine.setOnClickListener(this);
        tvFk20SleepTime = findView(R.id.tv_fk20_sleep_time);
        tvFk20SleepTime.setOnClickListener(this);
        ivFk20Arrow = findView(R.id.iv_fk20_arrow);
        ivFk20Arrow.setOnClickListener(this);
        llRGBCWType = findView(R.id.ll_rgbcw_type);
        // The whole RGBCW row is clickable, not just its name or arrow, so the handler receives
        // the row view.
        llRGBCWType.setOnClickListener(this);
        tvRGBCWName = findView(R.id.tv_rgbcw_name);
        ivRGBCWArrow = findView(R.id.iv_rgbcw_arrow);
        llRhythm = findView(R.id.ll_rhythm_type);
        ivRhythm = findView(R.id.iv_rhythm);
        ivRhythm.setOnClickListener(this);
        llDevReplace = findView(R.id.ll_dev_replace);
        tvDevReplace = findView(R.id.tv_dev_replace);
        tvDevReplace.setOnClickListener(this);
        llFs20 = findView(R.id.ll_fs20_config);
        ivAutoOff = findView(R.id.iv_auto_off);
        ivAutoOff.setOnClickListener(this);
        // Like the step-size and wiring-mode texts, this assigns a field not declared in this
        // class.
        tvTempLimitVal = findView(R.id.tv_temp_limit);
        tvTempLimitVal.setOnClickListener(this);
        ivTempLimit = findView(R.id.iv_temp_limit);
        ivTempLimit.setOnClickListener(this);
        llFQ62Config = findView(R.id.ll_fq62_config);
        tvAuthType = findView(R.id.tv_auth_type);
        tvAuthType.setOnClickListener(this);
    }
}
