/*
 * Maps a device view bean to the detail screen that controls it. The one static method parses the
 * device's hex etype to pick a device family. Within a family it picks a fragment by model string,
 * ctype, group flag, command-bean fields or an app-extension entry. Every fragment it returns gets
 * a fresh Bundle holding the device under KEY_DEVICE_BEAN, plus a few family-specific extras.
 * Callers must handle null, which comes back for unlisted etypes and for a few unsupported models
 * or ctypes.
 */
package com.smarthome.aoogee.app.utils;

import android.os.Bundle;

import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirConditionerGatewayFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirSwitchDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AmplifierDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ArmListDetailFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.BackAudioDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CP40Fragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ColouredLightsDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ControllerFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainFQ11DetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.CurtainThirdDreamDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceCt10LightFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceCurtainControllerFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceFS20Fragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceInfraredFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DevicePanelFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DevicePanelTempFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DeviceSceneTempPanelFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.DiDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.FloorHeatingFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.FreshAirFragment2;
import com.smarthome.aoogee.app.ui.biz.fragment.device.GatewayFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.IntercomFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.InverterDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailColoredFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailRGBCWFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightDetailTempFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LightGroupDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.LockDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MatrixFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MusicDetailFragmentOld;
import com.smarthome.aoogee.app.ui.biz.fragment.device.PlayerDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.ProjectorDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.SensorDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.SensorHumanDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.SequencerDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.TvDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.WiFiDoorLockDetailFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder: it has only static members, so nothing carries over between calls.
 */
public class RouterUtil {

    /**
     * Bundle key under which every non-null fragment from getDeviceFragment receives the
     * DeviceViewBean as a Serializable.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";


    /**
     * 根据设备类型返回设备详情页面
     *
     * @param deviceView 设备
     */
    public static BaseSupportBackFragment getDeviceFragment(DeviceViewBean deviceView) {
        // A new Bundle is built on each call, so no two returned fragments share one argument
        // object.
        Bundle mBundle = new Bundle();
        // ctype is parsed as decimal, while etype on the next line is parsed as hex. So the hex
        // literals later compared with ctype match decimal strings: 0x06 matches "6", 0x18 matches
        // "24", 0x1D matches "29" and 0x1E matches "30". Both parses throw NumberFormatException
        // for null or non-numeric text, before any fragment is built.
        int ctype = Integer.parseInt(deviceView.getCtype());
        // etype is hex text: "0E" becomes 14 and selects case 0x0E, and "FD" becomes 253 and
        // selects the gateway case.
        switch (Integer.parseInt(deviceView.getEtype(), 16)) {
            // Lights: the group flag is tested first, and only single lights go on to the ctype
            // checks.
            case 0x02:
                // 灯
            {
                BaseSupportBackFragment lightDetailFragmentOld;
                // Stored before any branching, so every light page below receives the device.
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                // 智屏的群组跟单灯等控制不同
                if (!"0".equals(deviceView.getGroupFlag())) {
                    // Any group flag other than "0", null included, opens the group page, because
                    // "0".equals(null) is false.
                    lightDetailFragmentOld = new LightGroupDetailFragment();
                    lightDetailFragmentOld.setArguments(mBundle);
                } else {
                    // ctype "6" is the only case that sets key_show_bright to true; every other
                    // single-light plain page gets false.
                    if (ctype == 0x06) {
                        lightDetailFragmentOld = new LightDetailFragment();
                        mBundle.putBoolean("key_show_bright", true);
                        lightDetailFragmentOld.setArguments(mBundle);
                    } else if (ctype == 0x18) {
                        lightDetailFragmentOld = new LightDetailTempFragment();
                        lightDetailFragmentOld.setArguments(mBundle);
                    } else if (ctype == 0x1D) {
                        lightDetailFragmentOld = new LightDetailColoredFragment();
                        lightDetailFragmentOld.setArguments(mBundle);
                    } else if (ctype == 0x1E) {
                        // For ctype "30", the page is chosen by the "rgbcwType" entry in the
                        // device's app-extension list rather than by ctype alone.
                        List<AppExtIBean> appIExtList = new ArrayList<>();
                        // If the device has no app-extension bean, the getter chain throws a
                        // NullPointerException. It is swallowed here, so the list stays empty and
                        // the default "30" below applies.
                        try {
                            appIExtList = deviceView.getAppExtendBean().getiBeanList();
                        } catch (NullPointerException e) {

                        }
                        // Used when no entry is named "rgbcwType", which opens the RGBCW page.
                        String rgbcwType = "30";
                        // The first entry named "rgbcwType" wins, and any later duplicate is
                        // ignored because of the break.
                        for (int i = 0; i < appIExtList.size(); i++) {
                            if ("rgbcwType".equals(appIExtList.get(i).getName())) {
                                rgbcwType = appIExtList.get(i).getValue();
                                break;
                            }
                        }
                        // A value of "30" gives the RGBCW page and "24" gives the
                        // colour-temperature page. Any other value, such as "5", gives the plain
                        // page with brightness hidden. A value of "24" therefore lands on the same
                        // page that ctype "24" reaches directly.
                        if ("30".equals(rgbcwType)) {
                            lightDetailFragmentOld = new LightDetailRGBCWFragment();
                            lightDetailFragmentOld.setArguments(mBundle);
                        } else if ("24".equals(rgbcwType)) {
                            lightDetailFragmentOld = new LightDetailTempFragment();
                            lightDetailFragmentOld.setArguments(mBundle);
                        } else {
                            lightDetailFragmentOld = new LightDetailFragment();
                            mBundle.putBoolean("key_show_bright", false);
                            lightDetailFragmentOld.setArguments(mBundle);
                        }
                    } else if (ctype == 0x07) {
                        // 彩灯跳到新页面
                        lightDetailFragmentOld = new ColouredLightsDetailFragment();
                        // ctype "7" opens the coloured-lights page with only the device bean, with
                        // no key_show_bright flag.
                        lightDetailFragmentOld.setArguments(mBundle);
                    } else {
                        // 单灯
                        lightDetailFragmentOld = new LightDetailFragment();
                        // Fallback for every other single-light ctype: the plain light page with
                        // brightness hidden.
                        mBundle.putBoolean("key_show_bright", false);
                        lightDetailFragmentOld.setArguments(mBundle);
                    }


                }
                return lightDetailFragmentOld;
            }
            case 0x20:
                // 灯
            {
                // Second light family: only the group flag matters here, and ctype is not checked.
                BaseSupportBackFragment lightDetailFragmentOld;
                if (!"0".equals(deviceView.getGroupFlag())) {
                    lightDetailFragmentOld = new LightGroupDetailFragment();
                    lightDetailFragmentOld.setArguments(mBundle);
                } else {
                    lightDetailFragmentOld = new LightDetailFragment();
                    mBundle.putBoolean("key_show_bright", false);
                }
                // Added after the branch and handed over again on the next line, so both the group
                // page and the single page receive the device. The single page also gets
                // key_show_bright false.
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                lightDetailFragmentOld.setArguments(mBundle);
                return lightDetailFragmentOld;
            }
            case 0x03:
                // 窗帘
            {
                // oid 为 7 或 8 时使用正反转控制页面
                BaseSupportBackFragment curtainDetailFragmentOld;
                // A curtain counts as reversible if any of its commands has oid "7" or "8". The
                // loop stops at the first match.
                boolean isReverse = false;
                List<DeviceIBean> deviceIBeans = deviceView.getDeviceCmdBean().getmDeviceIList();
                for (int i = 0; i < deviceIBeans.size(); i++) {
                    if ("7".equals(deviceIBeans.get(i).getOid()) || "8".equals(deviceIBeans.get(i).getOid())) {
                        isReverse = true;
                        break;
                    }
                }
                // ctrlType "10" or "11" opens the FQ11 page for its model or for a reversible
                // curtain. Every other ctrlType opens the ThirdDream page for its own model or a
                // reversible curtain. All remaining curtains open the plain curtain page.
                if (deviceView.getCtrlType().equals("10") || deviceView.getCtrlType().equals("11")) {
                    if ("0x01038602".equals(deviceView.getModel()) || isReverse) {
                        curtainDetailFragmentOld = new CurtainFQ11DetailFragment();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                    } else {
                        curtainDetailFragmentOld = new CurtainDetailFragment();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                    }
                } else {
                    if ("0x01031602".equals(deviceView.getModel()) || isReverse) {
                        curtainDetailFragmentOld = new CurtainThirdDreamDetailFragment();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                    } else {
                        curtainDetailFragmentOld = new CurtainDetailFragment();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                    }
                }
                curtainDetailFragmentOld.setArguments(mBundle);
                return curtainDetailFragmentOld;

            }
            case 0x04:
                // 空调
            {
                BaseSupportBackFragment airConditionerFragment;
                // The gateway air-conditioner model is matched before rw is read, so for that
                // model rw has no effect.
                if ("0x01048601".equals(deviceView.getModel())) {
                    // 网关的空调
                    airConditionerFragment = new AirConditionerGatewayFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                    airConditionerFragment.setArguments(mBundle);
                } else {
                    // rw "1" opens the detail page. Any other rw value, null included, opens
                    // AirConditionerFragment2.
                    if ("1".equals(deviceView.getDeviceCmdBean().getRw())) {
                        airConditionerFragment = new AirConditionerDetailFragment();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                        airConditionerFragment.setArguments(mBundle);
                    } else {
                        airConditionerFragment = new AirConditionerFragment2();
                        mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                        airConditionerFragment.setArguments(mBundle);
                    }
                }
                return airConditionerFragment;
            }
            case 0x05:
                // 背景音乐
            {
                BaseSupportBackFragment backAudioDetailFragment;
                // ViewType 为 1 时使用背景音频控制页面
                if ("1".equals(deviceView.getDeviceCmdBean().getViewType())) {
                    backAudioDetailFragment = new BackAudioDetailFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else {
                    // Any viewType other than "1", null included, falls back to the older music
                    // page.
                    backAudioDetailFragment = new MusicDetailFragmentOld();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                }
                backAudioDetailFragment.setArguments(mBundle);
                return backAudioDetailFragment;
            }
            case 0x06:
                // 电视
            {
                // TV, amplifier, projector and player each map to one fixed page, with only the
                // device bean as argument.
                BaseSupportBackFragment tvDetailFragmentOld = new TvDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                tvDetailFragmentOld.setArguments(mBundle);
                return tvDetailFragmentOld;
            }
            case 0x07:
                // 功放
            {
                BaseSupportBackFragment amplifierDetailFragment = new AmplifierDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                amplifierDetailFragment.setArguments(mBundle);
                return amplifierDetailFragment;
            }
            case 0x08:
                // 投影仪
            {
                BaseSupportBackFragment projectorDetailFragment = new ProjectorDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                projectorDetailFragment.setArguments(mBundle);
                return projectorDetailFragment;
            }
            case 0x09:
                // 播放器
            {
                BaseSupportBackFragment playerDetailFragment = new PlayerDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                playerDetailFragment.setArguments(mBundle);
                return playerDetailFragment;
            }
            // The decimal literal 10 equals 0x0A, so this matches etype "0A". Etype "10" parses to
            // 16 and reaches the sensor case instead.
            case 10:
                // 面板
            {
                DevicePanelFragment devicePanelFragment = new DevicePanelFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                devicePanelFragment.setArguments(mBundle);
                return devicePanelFragment;
            }
            case 0x10:
                // 传感器
            {
                BaseSupportBackFragment sensorDetailFragment;
                // Both model groups below open the same human-sensor page. Any other sensor model
                // opens the general sensor page.
                if ("0x01108601".equals(deviceView.getModel())
                        || "0x01108602".equals(deviceView.getModel())
                        || "0x01108604".equals(deviceView.getModel())
                        || "0x01108607".equals(deviceView.getModel())) {
                    sensorDetailFragment = new SensorHumanDetailFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x01108605".equals(deviceView.getModel())
                        || "0x01108606".equals(deviceView.getModel())
                        ) {
                    sensorDetailFragment = new SensorHumanDetailFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else {
                    sensorDetailFragment = new SensorDetailFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                }
                sensorDetailFragment.setArguments(mBundle);
                return sensorDetailFragment;
            }
            case 0x11:
                // 防区
            {
                ArmListDetailFragment2 armListDetailFragment = new ArmListDetailFragment2();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                // Extra argument: the alarm area bean that IndexUtil returns for this device's
                // epid, stored under its own key next to the device.
                mBundle.putSerializable("key_alarm_rea_bean", IndexUtil.getAlarmAreaBean(deviceView.getEpid()));
                armListDetailFragment.setArguments(mBundle);
                return armListDetailFragment;
            }
            case 0x12:
                // 温控面板
            {
                BaseSupportBackFragment devicePanelTempFragment;
                // Only this first pair of models is compared ignoring case; the later model checks
                // in this family use exact equals.
                if ("0x01128631".equalsIgnoreCase(deviceView.getModel())
                        || "0x01128731".equalsIgnoreCase(deviceView.getModel())) {
                    devicePanelTempFragment = new DevicePanelTempFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x01128732".equals(deviceView.getModel()) || "0x01128743".equals(deviceView.getModel())) {
                    devicePanelTempFragment = new DeviceSceneTempPanelFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x01128733".equals(deviceView.getModel())) {
                    devicePanelTempFragment = new DeviceCt10LightFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x01128734".equals(deviceView.getModel())) {
                    // Under the temperature-panel family, this model opens the curtain page, not a
                    // panel page.
                    devicePanelTempFragment = new CurtainDetailFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else {
                    // Unlisted temperature-panel models fall back to the general panel page, the
                    // same one etype "0A" opens.
                    devicePanelTempFragment = new DevicePanelFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                }
                devicePanelTempFragment.setArguments(mBundle);
                return devicePanelTempFragment;
            }
            case 0x13:
                // 矩阵
            {
                MatrixFragment matrixFragment = new MatrixFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                matrixFragment.setArguments(mBundle);
                return matrixFragment;
            }
            case 0x14:
                // 门锁
            {
                BaseSupportBackFragment lockDetailFragment;
                // These two models open the Wi-Fi lock page, and every other lock opens the
                // standard lock page.
                if ("0x01148801".equals(deviceView.getModel())
                        || "0x01148601".equals(deviceView.getModel())) {
                    lockDetailFragment = new WiFiDoorLockDetailFragment();
                } else {
                    lockDetailFragment = new LockDetailFragment();
                }
                // Stored after the branch, so both lock pages receive the device.
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                lockDetailFragment.setArguments(mBundle);
                return lockDetailFragment;
            }
            case 0x15:
                // 时序器
            {
                SequencerDetailFragment sequencerDetailFragment = new SequencerDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                sequencerDetailFragment.setArguments(mBundle);
                return sequencerDetailFragment;
            }
            case 0x0C:
                // 控制器
            {
                BaseSupportBackFragment baseSupportBackFragment;
                // The infrared page is chosen for this pair, compared ignoring case. The later
                // controller models are matched exactly.
                if ("0x010C8603".equalsIgnoreCase(deviceView.getModel())
                        || "0x010C8712".equalsIgnoreCase(deviceView.getModel())) {
                    baseSupportBackFragment = new DeviceInfraredFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x010C8704".equals(deviceView.getModel())) {
                    baseSupportBackFragment = new CP40Fragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x010C8661".equals(deviceView.getModel())) {
                    // This model has no detail page: null is returned with no toast, unlike the
                    // unsupported-ctype path in case 0x0E.
                    return null;
                } else if ("0x010C8660".equals(deviceView.getModel())) {
                    // 窗帘控制器
                    baseSupportBackFragment = new DeviceCurtainControllerFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else if ("0x010C8604".equals(deviceView.getModel())
                        || "0x010C8605".equals(deviceView.getModel())
                        || "0x010C8606".equals(deviceView.getModel())
                        ) {
                    // Three models share the FS20 page.
                    baseSupportBackFragment = new DeviceFS20Fragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                } else {
                    // Any controller model not listed above opens the generic controller page.
                    baseSupportBackFragment = new ControllerFragment();
                    mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                }
                baseSupportBackFragment.setArguments(mBundle);
                return baseSupportBackFragment;
            }
            case 0x0E:
                // 新风 / 地暖，按 ctype 区分
            {
                BaseSupportBackFragment baseSupportBackFragment;
                // Here ctype is compared with decimal literals: "20" opens fresh air and "21"
                // opens floor heating.
                if (ctype == 20) {
                    baseSupportBackFragment = new FreshAirFragment2();
                } else if (ctype == 21) {
                    baseSupportBackFragment = new FloorHeatingFragment2();
                } else {
                    // Any other ctype shows a toast saying no detail page exists for this type
                    // yet, then returns null. The caller gets no fragment to show.
                    BdToastUtil.show("暂无此类型设备详情页");
                    return null;
                }
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                baseSupportBackFragment.setArguments(mBundle);
                return baseSupportBackFragment;
            }

            case 0x32:
                // 逆变器
            {
                // Etype "32" parses to 50 (0x32), which selects the inverter page.
                InverterDetailFragment inverterDetailFragment = new InverterDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                inverterDetailFragment.setArguments(mBundle);
                return inverterDetailFragment;
            }

            case 0x17:
                // 空气开关
            {
                AirSwitchDetailFragment airSwitchDetailFragment = new AirSwitchDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                airSwitchDetailFragment.setArguments(mBundle);
                return airSwitchDetailFragment;
            }

            case 0x18:
                // 视频对讲
            {
                // 0x18 here is an etype, matched by the text "18". It is unrelated to the ctype
                // 0x18 check in the light case, which matches ctype "24".
                IntercomFragment intercomFragment = new IntercomFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                intercomFragment.setArguments(mBundle);
                return intercomFragment;
            }

            case 0x21:
            {
                BaseSupportBackFragment baseSupportBackFragment;
                // Etype "21" parses to 33 (0x21), which opens DiDetailFragment with only the
                // device bean.
                baseSupportBackFragment = new DiDetailFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                baseSupportBackFragment.setArguments(mBundle);
                return baseSupportBackFragment;
            }
            case 0xFD:
                // 网关
            {
                // Etype "FD" parses to 253, which selects the gateway page.
                GatewayFragment gatewayFragment = new GatewayFragment();
                mBundle.putSerializable(KEY_DEVICE_BEAN, deviceView);
                gatewayFragment.setArguments(mBundle);
                return gatewayFragment;
            }
            default:
                // Any etype not listed, for example "01", returns null with no toast, so callers
                // must check the result before showing it.
                return null;
        }
    }
}
