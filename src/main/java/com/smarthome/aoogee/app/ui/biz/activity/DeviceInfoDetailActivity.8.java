package com.smarthome.aoogee.app.ui.biz.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindSceneActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTimeSelect;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.ContextUtil;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    int angleStep;
    CapacityCE10Bean ce10Bean;
    PanelBtnBean currentBean0;
    PanelBtnBean currentBean1;
    int delayAuto;
    int delayOff;
    int delayOn;
    int fading;
    CapacityFk20Bean fk20Bean;
    int fs14Block;
    int fs14Delay;
    int fs14IlluminationCompensation;
    FS20TypeBean fs20Bean;
    private String isOffLine;
    ImageView ivDevOtherUpdate;
    DeviceViewBean mDeviceViewBean;
    String rhythmType;
    int stepSize1;
    int stepSize2;
    int tipsCnt;
    TextView tvDelayAuto;
    TextView tvDelayOff;
    TextView tvDelayOn;
    TextView tvFQ11AngleStep;
    TextView tvFading;
    TextView tvFs14Block;
    TextView tvFs14Delay;
    TextView tvFs14IlluminationCompensation;
    TextView tvStandbyPower;
    TextView tvStepSize1;
    TextView tvStepSize2;
    GetDevVersionListRes.VersionListBean versionBean;
    Ys7DeviceBean ys7DeviceBean;
    private String sensorHigh;
    private String sensorLow;
    boolean isChecked;
    List<AreaBean> areaList;

    @Override
    public void viewClickEvent(View v) {
        // Offline devices only allow the cases below; a case that ends in break instead of return
        // (device replace, default) falls through to the general switch, so that click is handled
        // there as well.
        if ("1".equals(isOffLine)) {//设备离线，可以通过点击名称和区域来修改
            switch (v.getId()) {
                case R.id.tv_migrate://设备转移
                case R.id.iv_migrate:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_device_bean", mDeviceViewBean);
                    startActivity(GatewayMigrateActivity.class, bundle);
                    return;
                // While offline, the upgrade button only shows this notice and returns before the
                // general upgrade handling runs.
                case R.id.iv_dev_upgrade://离线时仅提示
                    BdToastUtil.show("设备已离线，正在尝试OTA");
                    return;
                case R.id.tv_device_name://修改设备名称
                    showModifyDeviceNameWindow();
                    return;
                case R.id.tv_area_name:
                case R.id.iv_arrow:
                    showModifyDeviceAreaWindow();
                    return;
                case R.id.tv_parent_device_name://跳转父设备
                    jumpParent();
                    return;
                case R.id.tv_doorbell:
                    // An empty device serial means no doorbell is bound; result code 101 tells the
                    // caller to start binding.
                    if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {//没绑定
                        setResult(101);//传递绑定标识
                        super.finish();
                    } else {//已经绑定，询问是否解绑
                        BdDialogUtil.textDialogBlack(mActivity, "是否解绑该设备？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BdDialogUtil.cancel();
                                ys7deviceUnbindMonitor(mDeviceViewBean.getEpid());
                            }
                        });
                    }
                    return;
                // This case breaks rather than returns, so after starting the replace screen the
                // click also reaches the general switch.
                case R.id.tv_dev_replace://设备替换
                    bundle = new Bundle();
                    bundle.putString("key_replace_epid", mDeviceViewBean.getEpid());
                    startActivity(DeviceReplaceActivity.class, bundle);
                    break;
                // After this notice the click still reaches the general switch, because default
                // breaks instead of returning.
                default:
                    BdToastUtil.show("设备已离线");
                    break;
            }
        }
        switch (v.getId()) {
            case R.id.tv_infrared://选择遥控器
                showIrPopupWindow();
                break;
            case R.id.iv_air_con_gateway_refresh://空调网关子设备刷新
                getDeviceSubInfo();
                break;
            case R.id.iv_auto_off:  //切换开关状态
                // A new bean is built from the current values and the toggle is applied to it
                // rather than to fs20Bean; the same Ec is sent over MQTT and saved over HTTP so
                // device and server agree.
                FS20TypeBean bean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), fs20Bean.getEc().getTempLimit().getVal());
                // Anything other than "1", including null, counts as off and is switched to "1".
                if ("1".equals(bean.getEc().getAutoOff().getEnable())) {//当前已经开启，则关闭
                    bean.getEc().getAutoOff().setEnable("0");
                } else {//当前关闭，则打开
                    bean.getEc().getAutoOff().setEnable("1");
                }
                sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                break;
            case R.id.tv_firmware_info:
            case R.id.iv_check_update:
                startCheckUpdate();//检查设备版本
                break;
            case R.id.iv_check_other_update://检查其他设备版本
                if (!StringUtils.isEmpty(mDeviceViewBean.getLinuxMac())) {
                    checkGatewayUpdate(mDeviceViewBean.getLinuxMac());
                } else {
                    BdToastUtil.show(mDeviceViewBean.getName() + "的Mac为空，无法获取版本");
                }
                break;
            case R.id.iv_ble_upgrade: //蓝牙设备升级
                // Version info must be fetched first (by the check-update buttons) before an
                // upgrade can be judged.
                if (versionBean == null) {
                    BdToastUtil.show("请先检查版本信息");
                    return;
                }
                // Ctrl type "10" compares the BLE firmware version; "11" compares the CAN version
                // below.
                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    if (CommonToolUtils.compareVersion(versionBean.getBleVersion(), versionBean.getMaxBleVersion()) == 0) {
                        // tipsCnt alternates the message: the first press with equal versions
                        // shows "no update", the second adds the long-press hint and resets the
                        // count to 0, so the hint appears on every second press.
                        ++tipsCnt;
                        if (tipsCnt > 1) {
                            tipsCnt = 0;
                            BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                        } else {
                            BdToastUtil.show("暂无更新");
                        }
                        return;
                    }
                }
                if (mDeviceViewBean.getCtrlType().equals("11")) {
                    if (CommonToolUtils.compareVersion(versionBean.getCanVersion(), versionBean.getMaxCanVersion()) == 0) {
                        ++tipsCnt;
                        if (tipsCnt > 1) {
                            tipsCnt = 0;
                            BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                        } else {
                            BdToastUtil.show("暂无更新");
                        }
                        return;
                    }
                }
                // Reached when the versions differ, or when the ctrl type is neither "10" nor
                // "11".
                updateMode();
                break;
            case R.id.iv_dev_other_upgrade://其他设备联网升级
                // The button is disabled before the MAC check, so it also stays disabled when the
                // MAC is empty.
                ivDevOtherUpdate.setEnabled(false);
                if (!StringUtils.isEmpty(mDeviceViewBean.getLinuxMac())) {
                    updateLinux(mDeviceViewBean.getLinuxMac());
                } else {
                    BdToastUtil.show(mDeviceViewBean.getName() + "的Mac为空，无法升级");
                }
                break;
            case R.id.iv_dev_upgrade://蓝牙设备直接升级
                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    // From API 30 a different storage permission set is requested, and from API 31
                    // a different Bluetooth set below.
                    String[] storagePermissions = Build.VERSION.SDK_INT >= 30 ? AppConfig.PermissionArr.STORAGE_11 : AppConfig.PermissionArr.STORAGE;
                    // Storage is requested first because the firmware package is downloaded;
                    // Bluetooth permissions are only requested after every storage permission is
                    // granted.
                    PermissionX.init(this).permissions(storagePermissions).explainReasonBeforeRequest()
                            .onExplainRequestReason(new ExplainReasonCallback() {
                                @Override
                                public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                                    scope.showRequestReasonDialog(deniedList, "下载蓝牙固件包，需要开启存储权限", "我知道了", "取消");
                                }
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                if (allGranted) {
                                    String[] bluetoothPermissions = Build.VERSION.SDK_INT >= 31 ? AppConfig.PermissionArr.BLUETOOTH_12 : AppConfig.PermissionArr.BLUETOOTH;
                                    PermissionX.init(DeviceInfoDetailActivity.this).permissions(bluetoothPermissions).explainReasonBeforeRequest()
                                            .onExplainRequestReason(new ExplainReasonCallback() {
                                                @Override
                                                public void onExplainReason(ExplainScope explainScope, List<String> deniedPermissions) {
                                                    explainScope.showRequestReasonDialog(deniedPermissions, "升级蓝牙设备，需要开启手机蓝牙和定位权限", "我知道了", "取消");
                                                }
                                            })
                                            .request((allGranted1, grantedList1, deniedList1) -> {
                                                if (allGranted1) {
                                                    // With permissions granted but the adapter off, the
                                                    // mesh service is asked to check the Bluetooth state
                                                    // instead of starting the upgrade.
                                                    if (MeshService.getInstance().isBluetoothEnabled()) {
                                                        updateDevVersion();
                                                    } else {
                                                        MeshService.getInstance().checkBluetoothState();
                                                    }
                                                } else {
                                                    // On denial the likely cause is reported in order:
                                                    // Bluetooth off first, then location off, otherwise
                                                    // a general permission hint.
                                                    if (!MeshService.getInstance().isBluetoothEnabled()) {
                                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启蓝牙功能", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                BdDialogUtil.cancel();
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                    Intent bluetoothCmd = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                                    // Starting ACTION_REQUEST_ENABLE needs
                                                                    // BLUETOOTH_CONNECT on newer platforms, so without
                                                                    // it only a toast is shown.
                                                                    if (ActivityCompat.checkSelfPermission(DeviceInfoDetailActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                                                        BdToastUtil.show("请开启蓝牙权限");//请先开启权限
                                                                        return;
                                                                    }
                                                                    startActivity(bluetoothCmd);
                                                                } else {
                                                                    MeshService.getInstance().enableBluetooth();
                                                                }
                                                            }
                                                        }).show();
                                                    } else if (!ContextUtil.isLocationEnable(mActivity)) {
                                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启定位功能", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                BdDialogUtil.cancel();
                                                                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                // Request code 1 marks the return from the location
                                                                // settings screen.
                                                                startActivityForResult(locationIntent, 1);
                                                            }
                                                        }).show();
                                                    } else {
                                                        BdToastUtil.show("请检查权限是否开启");
                                                    }
                                                }
                                            });
                                } else {
                                    BdDialogUtil.textDialogBlack(mActivity, "下载固件需要存储权限", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                        }
                                    });
                                }
                            });
                } else if (mDeviceViewBean.getCtrlType().equals("11")) {//CAN桥接
                    // For CAN bridges, equal current and max versions mean no update unless
                    // otaSameVer is set, which forces a same-version flash.
                    if (CommonToolUtils.compareVersion(MyApplication.getInstance().getCurrentDeviceVer(mDeviceViewBean.getEpid()), MyApplication.getInstance().getMaxDeviceVer(mDeviceViewBean.getEpid())) == 0 && !otaSameVer) {
                        BdToastUtil.show("暂无更新");
                    } else {//有固件更新
                        updateCanDevVersion(mDeviceViewBean);
                    }
                }
                break;
            case R.id.iv_cp40_sub_refresh://重新分配地址
                // Reallocating addresses invalidates the configured Dali groups and scenes, so a
                // confirmation is required first.
                BdDialogUtil.textDialogBlack(mActivity, "此操作会重新分配地址，会导致已配置的Dali组和Dali场景都失效。确定要重新搜索吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BdDialogUtil.cancel();
                        reConfirm();
                    }
                });
                break;
            case R.id.iv_fs14_led://状态指示灯
                // The fs14 switches flip the stored state for each function code: "1" becomes "0",
                // and any other value, including none, becomes "1".
                sendMqttControlDevMsg("20", "1".equals(getCurrentState("20")) ? "0" : "1");
                break;
            case R.id.iv_fs14_microMovement://微动
                sendMqttControlDevMsg("22", "1".equals(getCurrentState("22")) ? "0" : "1");
                break;
            case R.id.iv_fs14_existence://人体存在
                sendMqttControlDevMsg("21", "1".equals(getCurrentState("21")) ? "0" : "1");
                break;
            case R.id.iv_fs14_illumination://光照
                sendMqttControlDevMsg("23", "1".equals(getCurrentState("23")) ? "0" : "1");
                break;
            case R.id.iv_fs14_report://周期上报开关
                sendMqttControlDevMsg("24", "1".equals(getCurrentState("24")) ? "0" : "1");
                break;
            case R.id.tv_fs14_block://间隔屏蔽
                // Range 0 to 4 in hours with a step of 1; the picked value is sent as function
                // code "18" with the device epid.
                PickerTimeSelect picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(4)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14Block)
                        .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14Block = second;
                                tvFs14Block.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "18", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fs14_delay://光照延迟
                // Range 0 to 2 in hours with a step of 1, sent as function code "17".
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(2)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14Delay)
                        .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14Delay = second;
                                tvFs14Delay.setText(String.valueOf(second));
                                sendMqttControlDevMsg("17", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fs14_illumination_compensation://光照补偿
                // Range 0 to 11 with a step of 1, sent as function code "19".
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14IlluminationCompensation)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14IlluminationCompensation = second;
                                tvFs14IlluminationCompensation.setText(String.valueOf(second));
                                sendMqttControlDevMsg("19", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.iv_gateway_upgrade:
                if (versionBean == null) {
                    BdToastUtil.show("请先检查版本信息");
                    return;
                }
                // Same two-press hint logic as the BLE upgrade; with equal gateway versions no
                // upgrade is started.
                if (CommonToolUtils.compareVersion(versionBean.getVersion(), versionBean.getMaxVersion()) == 0) {
                    ++tipsCnt;
                    if (tipsCnt > 1) {
                        tipsCnt = 0;
                        BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                    } else {
                        BdToastUtil.show("暂无更新");
                    }
                    return;
                }
                // The gateway is upgraded by its gateway MAC, whereas other devices use the Linux
                // MAC.
                updateLinux(mDeviceViewBean.getGwMac());
                break;
            case R.id.tv_migrate://设备转移
            case R.id.iv_migrate:
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(GatewayMigrateActivity.class, bundle);
                break;
            case R.id.tv_do_name://选择点动图标
            case R.id.iv_do_icon:
            case R.id.iv_do_arrow:
                showDoIconPopupWindow();
                break;
            case R.id.tv_keep_time://保持时间设置
                showKeepTimePopupWindow();
                break;
            case R.id.iv_rhythm://节律开关
                // The rhythm switch flips through HTTP: "1" becomes "0", anything else becomes
                // "1".
                saveNodeRhythmHttp("1".equals(rhythmType) ? "0" : "1");
                break;
            case R.id.tv_device_name://修改设备名称
                showModifyDeviceNameWindow();
                break;
            case R.id.tv_area_name://切换区域
            case R.id.iv_arrow:
                showModifyDeviceAreaWindow();
                break;
            case R.id.tv_parent_device_name://跳转父设备
                jumpParent();
                break;
            case R.id.tv_doorbell:
                if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {//没绑定
                    setResult(101);//传递绑定标识
                    super.finish();
                } else {//已经绑定，询问是否解绑
                    BdDialogUtil.textDialogBlack(mActivity, "是否解绑该设备？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BdDialogUtil.cancel();
                            ys7deviceUnbindMonitor(mDeviceViewBean.getEpid());
                        }
                    });
                }
                break;
            case R.id.tv_condition://环境条件
            case R.id.iv_condition_arrow:
                showConditionPopupWindow();
                break;
            case R.id.tv_standby_power://断路器待机功耗(w)
                BdDialogUtil.createEditTextDialog(mActivity, "断路器待机功耗(w)", "确定", "取消", "请输入功率(w)", fs20Bean.getBreaker().getStandbypower(), true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        try {
                            // Only checks that the text is an integer; the text itself, not the
                            // parsed number, is sent and saved.
                            Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            BdToastUtil.show("请输入数字");
                            return;
                        }
                        sendFS20TypeCap(fs20Bean.getTemp().getType(), text, fs20Bean.getEc());
                        saveFS20CapByHttp(fs20Bean.getTemp().getType(), text, fs20Bean.getEc());
                        BdDialogUtil.cancel();
                    }

                    @Override
                    public void onTextEmpty() {
                        // An empty input sets the standby power to 2 W on both device and server.
                        BdToastUtil.show("默认2w");
                        sendFS20TypeCap(fs20Bean.getTemp().getType(), "2", fs20Bean.getEc());
                        tvStandbyPower.setText("默认: 2w");
                        saveFS20CapByHttp(fs20Bean.getTemp().getType(), "2", fs20Bean.getEc());
                        BdDialogUtil.cancel();
                    }
                }).show();
                break;
            case R.id.iv_temp_limit://切换开关状态
                bean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), fs20Bean.getEc().getTempLimit().getVal());
                if ("1".equals(bean.getEc().getTempLimit().getEnable())) {//当前已经开启，则关闭
                    bean.getEc().getTempLimit().setEnable("0");
                } else {//当前关闭，则打开
                    bean.getEc().getTempLimit().setEnable("1");
                }
                sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                break;
            case R.id.tv_sensor_type://传感器类型
                showFS20TypePopupWindow();
                break;
            case R.id.tv_temp_limit://温度限制
                // Only an explicit "0" blocks editing; the stored value must be an integer string
                // or parseInt below throws.
                if ("0".equals(fs20Bean.getEc().getTempLimit().getEnable())) {
                    BdToastUtil.show("请先开启温度限制的开关");
                    return;
                }
                int def = Integer.parseInt(fs20Bean.getEc().getTempLimit().getVal());
                // The allowed limit is 16 to 31 ℃ in steps of 1.
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(31)
                        .setLowerLimit(16)
                        .setInterval(1)
                        .setTime(def)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String title, int timeVal) {
                                Log.i("DeviceInfoDetailActivit", "select: time: " + title + "; timeVal: " + timeVal);
                                // Values below 27 ℃ need an extra confirmation before being sent;
                                // 27 and above are sent directly.
                                if (timeVal < 27) {
                                    // The value is copied into a final local so the dialog
                                    // callback can use it.
                                    final int fTimeVal = timeVal;
                                    BdDialogUtil.textDialogBlack(mActivity, "提示", String.format("为了更好的节能，我们推荐设置27℃以上。确定坚持设置%s℃吗？", fTimeVal), "确定", "返回修改", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                            // The new limit goes into a fresh bean while the other
                                            // Ec fields keep their current values.
                                            FS20TypeBean temp = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), String.valueOf(fTimeVal));
                                            sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), temp.getEc());
                                            saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), temp.getEc());
                                        }
                                    });
                                } else {
                                    FS20TypeBean limitBean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), String.valueOf(timeVal));
                                    sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), limitBean.getEc());
                                    saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), limitBean.getEc());
                                }
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_wiring_mode: //接线方式
                showWiringModePopupWindow();
                break;
            case R.id.tv_step_size_1: //线性调节步进
                // Range 2 to 11 with interval 5, sent as function code "204" with the device epid.
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(2)
                        .setInterval(5)
                        .setTime(stepSize1)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                stepSize1 = second;
                                tvStepSize1.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "204", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_step_size_2: //非线性调节步进
                // Range 1 to 5 with interval 100, sent as function code "205".
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(5)
                        .setLowerLimit(1)
                        .setInterval(100)
                        .setTime(stepSize2)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                stepSize2 = second;
                                tvStepSize2.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "205", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_angle_step_size: //角度步进
                // Range 0 to 11 with a step of 1, sent as function code "28".
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(angleStep)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                angleStep = second;
                                tvFQ11AngleStep.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "28", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_on: //延时开灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayOn / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                tvDelayOn.setText(timeText);
                                // Stored and sent in milliseconds: picking 5 s sends "5000" as
                                // function code "209".
                                delayOn = second * 1000;
                                sendMqttControlDevMsg("209", String.valueOf(delayOn));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_off://延时关灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayOff / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                tvDelayOff.setText(timeText);
                                // Picking 30 s sends "30000" as function code "210".
                                delayOff = second * 1000;
                                sendMqttControlDevMsg("210", String.valueOf(delayOff));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_auto://自动关灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayAuto / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int time) {
                                tvDelayAuto.setText(timeText);
                                // Picking 60 s sends "60000" as function code "211".
                                delayAuto = time * 1000;
                                sendMqttControlDevMsg("211", String.valueOf(delayAuto));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fading://淡进淡出时间
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(16)
                        .setTime(fading)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fading = second;
                                tvFading.setText(second + "秒");
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "201", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.ll_curtain_setting: //窗帘设置
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(CurtainInfoDetailActivity.class, bundle);
                break;
            case R.id.tv_auth_type: //用户管理
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(FQ62UsersActivity.class, bundle);
                break;
            case R.id.ll_rgbcw_type: //RGBCW灯条设置
                showRGBCWTypeWindow();
                break;
            case R.id.tv_fk20_combine://更换FK20四路按键切换弹窗
            case R.id.iv_fk20_arrow:
                showFk20CombinePopupWindow();
                break;

            case R.id.tv_sensor_low://传感器低阈值
                BdDialogUtil.createEditTextDialog(mActivity, "请输入低阈值", "确定", "取消", "单位lux", sensorLow, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        // The new low threshold is sent together with the current high one, since
                        // both go in the same message.
                        sensorLow = text;
                        sendMqttSensorSet(sensorLow, sensorHigh);
                        updateSensorUI();
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入要设置的值");
                    }
                }).show();
                break;
            case R.id.tv_sensor_high://传感器高阈值
                BdDialogUtil.createEditTextDialog(mActivity, "请输入高阈值", "确定", "取消", "单位lux", sensorHigh, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        // The new high threshold is sent together with the current low one.
                        sensorHigh = text;
                        sendMqttSensorSet(sensorLow, sensorHigh);
                        updateSensorUI();
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入要设置的值");
                    }
                }).show();
                break;
            case R.id.tv_fk20_sleep_time://休眠时间
                // "30" is the preset for models other than the two families handled below.
                String sleep = "30";
                if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                    sleep = fk20Bean.getSensor().getSleeptime();
                } else if ("0x01128714".equals(mDeviceViewBean.getModel()) || "0x01128715".equals(mDeviceViewBean.getModel())) {
                    sleep = ce10Bean.getSensor().getSleeptime();
                }
                BdDialogUtil.createEditTextDialog(mActivity, "请输入休眠时间（秒）", "确定", "取消", "最大255秒", sleep, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        try {
                            // Values above 255 are rejected; non-numeric text is caught below as
                            // NumberFormatException.
                            if (Integer.parseInt(text) > 255) {
                                BdToastUtil.show("最大值为255");
                                return;
                            }

                            // Model 0x01128620 sends the key count and combine mode along with the
                            // sleep time; models 0x01128714 and 0x01128715 send their whole
                            // capability bean.
                            if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                                fk20Bean.getSensor().setSleeptime(text);
                                BusinessHandle.getInstance(mActivity).fk20Cap(mDeviceViewBean.getEpid(), fk20Bean.getKey().getNum(), fk20Bean.getKey().getCombine(), fk20Bean.getSensor().getSleeptime());
                                saveCapByHttp(fk20Bean);
                            } else if ("0x01128714".equals(mDeviceViewBean.getModel()) || "0x01128715".equals(mDeviceViewBean.getModel())) {
                                ce10Bean.getSensor().setSleeptime(text);
                                sendMqttSaveCap(ce10Bean);
                                saveCapByHttp(ce10Bean);
                            }
                        } catch (NumberFormatException e) {
                            BdToastUtil.show("请输入数字");
                        }
                    }

                    @Override
                    public void onTextEmpty() {

                    }
                }).show();
                break;
            case R.id.tv_config_action_0://第一个按键的动作设置
                bundle = new Bundle();
                if (currentBean0 != null) {
                    bundle.putSerializable("action_bean", currentBean0.isModifyAction() ? currentBean0.getActionBeanModify() : currentBean0.getActionBean());
                }
                // Both keys offer the same list of action codes.
                bundle.putString("action_string", "1, 101, 2, 102, 3, 4, 5, 6, 7, 8, 9, 10, 11, 255");
                // Request codes 1001 to 1006 tell onActivityResult which key and which setting
                // (action, device or scene) came back.
                startActivityForResult(DevicePanelConfigActionActivity.class, bundle, 1002);
                break;
            case R.id.tv_config_action_1://第二个按键的动作设置
                bundle = new Bundle();
                if (currentBean1 != null) {
                    bundle.putSerializable("action_bean", currentBean1.isModifyAction() ? currentBean1.getActionBeanModify() : currentBean1.getActionBean());
                }
                bundle.putString("action_string", "1, 101, 2, 102, 3, 4, 5, 6, 7, 8, 9, 10, 11, 255");
                startActivityForResult(DevicePanelConfigActionActivity.class, bundle, 1001);
                break;
            case R.id.tv_config_scene_0://第一个按键的触发器设置
                bundle = new Bundle();
                // The modified binding is passed when either the device or the action was changed;
                // otherwise the stored one is passed.
                bundle.putSerializable("key_scene_bean", currentBean0.isModifyDevice() || currentBean0.isModifyAction() ? currentBean0.getDeviceIBeanModify() : currentBean0.getDeviceIBean());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, bundle, 1006);
                break;
            case R.id.tv_config_scene_1://第二个按键的触发器设置
                bundle = new Bundle();
                bundle.putSerializable("key_scene_bean", currentBean1.isModifyDevice() || currentBean1.isModifyAction() ? currentBean1.getDeviceIBeanModify() : currentBean1.getDeviceIBean());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, bundle, 1005);
                break;
            case R.id.tv_config_device_0://第一个按键的目标设备设置
                bundle = new Bundle();
                // The gateway MAC and the parent panel go along so the picker can offer the
                // matching devices.
                bundle.putSerializable("key_device_bean", currentBean0.isModifyDevice() || currentBean0.isModifyAction() ? currentBean0.getDeviceViewBeanModify() : currentBean0.getDeviceViewBean());
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_parent_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, 1004);
                break;
            case R.id.tv_config_device_1://第二个按键的目标设备设置
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", currentBean1.isModifyDevice() || currentBean1.isModifyAction() ? currentBean1.getDeviceViewBeanModify() : currentBean1.getDeviceViewBean());
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_parent_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, 1003);
                break;
            case R.id.ll_panel_setting://面板按键配置
                bundle = new Bundle();
                bundle.putString("DevicePanelConfigActivikey_device_bean_epid", mDeviceViewBean.getEpid());
                if (mDeviceViewBean.getModel().equals("0x01128620")) {
                    // Only model 0x01128620 passes its key count, which must be an integer string.
                    bundle.putInt("key_fk20_num", Integer.parseInt(fk20Bean.getKey().getNum()));
                }
                startActivity(DevicePanelConfigActivity.class, bundle);
                // This screen is closed after the panel configuration screen opens.
                finish();
                break;
            case R.id.ll_doorlock_setting: //ap配网
                startActivity(ApHotspotActivity.class);
                break;
            case R.id.ll_delete: //移除设备
                BdDialogUtil.textDialogBlack(mActivity, "⚠️确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The MQTT exit-mesh message goes out first; the platform record is
                        // deleted only when the 5-second loading dialog times out.
                        BdLoadingUtil.createIOSLoading(mActivity, "删除中", 5, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                deleteDeviceFromPlatform(mDeviceViewBean.getEpid());
                            }
                        }).show();
                        sendMqttExitMesh("one", mDeviceViewBean.getEpid());
                        BdDialogUtil.cancel();
                    }
                }).show();
                break;
            case R.id.tv_save://保存设备修改后的信息
                // Without a change, saving does nothing. Only the first checked area is used, and
                // nothing is sent if none is checked.
                if (isModify) {
                    for (int i = 0; i < areaList.size(); i++) {
                        AreaBean areaBean = areaList.get(i);
                        if (areaBean.isChecked) {
                            modifyDeviceInfo(mDeviceViewBean.getEpid(), areaBean.floorId, areaBean.areaId, mDeviceViewBean.getName());
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    boolean otaSameVer;
    private boolean isModify;//是否修改了设备信息

    /**
     * One area entry in the area picker; isChecked marks the area chosen for saving.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

        public AreaBean() {
        }
    }

}
