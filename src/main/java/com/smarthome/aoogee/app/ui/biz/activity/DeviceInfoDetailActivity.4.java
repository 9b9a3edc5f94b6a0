package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.mqtt.ble.CapRhythmBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    Ys7DeviceBean ys7DeviceBean;
    LoginInfo loginInfo;
    MeshInfo meshInfo;
    boolean otaSameVer;
    String nodeMac;
    int tipsCnt;
    FS20TypeBean fs20Bean;
    CapRhythmBean rhythmCapBean;
    RhythmReqBean rhythmBean;
    DeviceViewBean mDeviceViewBean;
    DeviceViewBean parentDeviceViewBean;
    List<PanelDoBean> mDoList;
    List<PanelDiBean> mDiList;
    LinearLayout llDevVersion;
    LinearLayout llDevOta;
    LinearLayout llDelete;
    LinearLayout llDeviceCurtain;
    LinearLayout llDeviceDoorLock;
    LinearLayout llFQ11AngleStep;
    LinearLayout llFindDev;
    LinearLayout llGateway;
    LinearLayout llGatewayBle;
    LinearLayout llStepSize1, llStepSize2;
    LinearLayout llCanLight;
    LinearLayout llLightDelay;
    LinearLayout llCp40Sub;
    LinearLayout llFs20;
    LinearLayout llInfrared;
    LinearLayout llRGBCWType;
    LinearLayout llRhythm;
    LinearLayout llPanelSetting;
    TextView tvBleTitle, tvBleOtaTitle;
    LinearLayout llMigrate;
    LinearLayout llDeviceTempCtrl;
    LinearLayout llKeepTime;
    LinearLayout llBacklightHigh;
    LinearLayout llBacklightLow;
    LinearLayout llDoorbell;
    LinearLayout llOtherVersion;
    LinearLayout llOtherNewVersion;
    TextView tvOtherVersionTitle, tvOtherNewVersionTitle;
    LinearLayout llFQ62Config;
    LinearLayout llDeviceSensor;
    LinearLayout llDeviceFS14;

    TextView tvDChan;
    TextView tvEpid;
    TextView tvGwMac;
    TextView tvModel;
    TextView tvDeviceName;
    TextView tvAreaName;
    TextView tvDeviceType;
    TextView tvDoorbell;

    LinearLayout llDevicePanel;
    LinearLayout llDevicePanelDo;
    LinearLayout llParentDevice;
    LinearLayout llDoIcon;
    TextView tvParentDevice;
    TextView tvCp40SubCnt;


    class PanelDiBean {
        String name;
        String id;
        boolean isSelected;
        String alwaysOpen;
        String delay;
        String bindDev;

        public PanelDiBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    class PanelDoBean {
        String name;
        String id;
        boolean isSelected;

        public PanelDoBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    @Override
    public void initData() {
        // Without a device bean nothing can be filled in, so the screen closes itself instead of
        // showing empty rows.
        if (null == mDeviceViewBean) {
            delayFinish();
            return;
        }
        updateTitle();
        tipsCnt = 0;
        tvDeviceName.setText(mDeviceViewBean.getName());
        tvAreaName.setText(mDeviceViewBean.getFloorName() + " - " + mDeviceViewBean.getZoneName());
        // etype is parsed as hexadecimal while ctype and dchan are parsed as decimal, so "12" here
        // means 18 and lands in the panel case, not case 12. A null or non-hex etype throws before
        // any row is shown.
        int etype = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        switch (etype) {
            case 2:
                // A light whose parent has one of these two models gets no light settings at all;
                // both branches just leave the switch with every light row untouched.
                DeviceViewBean parentDevice = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
                if (parentDevice != null && "0x01FD8710".equals(parentDevice.getModel())) {
                    break;
                } else if (parentDevice != null && "0x01FD8711".equals(parentDevice.getModel())) {
                    break;
                } else {
                    // ctype is read with a decimal parse; a null or non-numeric value throws, so
                    // every light that reaches here must carry a numeric ctype.
                    int ctype = Integer.parseInt(mDeviceViewBean.getCtype());
                    llFindDev.setVisibility(View.VISIBLE);
                    // Control type "11" lights get step-size, delay and CAN light rows, type "10"
                    // lights get the rhythm row instead; any other control type changes neither
                    // group.
                    if ("11".equals(mDeviceViewBean.getCtrlType())) {
                        updateCanLightConfig();
                        switch (ctype) {
                            case 1:
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 30:
                                llStepSize2.setVisibility(View.VISIBLE);
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 24:
                                llStepSize2.setVisibility(View.VISIBLE);
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 29:
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                        }
                        initCanLight();
                    } else if ("10".equals(mDeviceViewBean.getCtrlType())) {
                        llCanLight.setVisibility(View.GONE);
                        llStepSize1.setVisibility(View.GONE);
                        llStepSize2.setVisibility(View.GONE);
                        llLightDelay.setVisibility(View.GONE);
                        // Only ctype 30 and 24 support rhythm, and only they fetch its capability
                        // over HTTP with a fresh bean to fill.
                        if (ctype == 30 || ctype == 24) {
                            rhythmCapBean = new CapRhythmBean();
                            rhythmBean = StoreAppMember.getInstance().getRhythmBean();
                            llRhythm.setVisibility(View.VISIBLE);
                            getRhythmCapByHttp(mDeviceViewBean.getEpid());
                        } else {
                            llRhythm.setVisibility(View.GONE);
                        }
                    }

                    if (ctype == 30) {
                        llRGBCWType.setVisibility(View.VISIBLE);
                        List<AppExtIBean>iBeans = mDeviceViewBean.getAppExtendBean().getiBeanList();
                        // Falls back to "30" when the extension list has no rgbcwType entry, so
                        // updateRgbcwType always receives a value. The first matching entry wins.
                        String val = "30";
                        for(int i=0; i<iBeans.size(); i++){
                            AppExtIBean appExtIBean = iBeans.get(i);

                            if("rgbcwType".equals(appExtIBean.getName())){

                                val = appExtIBean.getValue();
                                break;
                            }
                        }
                        updateRgbcwType(val);
                    } else {
                        llRGBCWType.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                // Both branches show the curtain row, so every curtain model gets it whatever the
                // model string.
                if ("0x01038601".equals(mDeviceViewBean.getModel()) || "0x01038701".equals(mDeviceViewBean.getModel())) {
                    llDeviceCurtain.setVisibility(View.VISIBLE);
                } else {
                    llDeviceCurtain.setVisibility(View.VISIBLE);
                }

                // Only this curtain model has an angle step setting, and initCurtain runs only for
                // it.
                if ("0x01038602".equals(mDeviceViewBean.getModel())) {
                    llFQ11AngleStep.setVisibility(View.VISIBLE);
                    initCurtain();
                }
                break;
            /** 传感器设备*/
            case 16:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llGateway.setVisibility(View.GONE);
                if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                    llDeviceSensor.setVisibility(View.VISIBLE);
                    llFindDev.setVisibility(View.VISIBLE);
                    initSensorData();
                } else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
                    llFindDev.setVisibility(View.VISIBLE);
                    llDeviceSensor.setVisibility(View.VISIBLE);
                    llDeviceFS14.setVisibility(View.VISIBLE);
                    llKeepTime.setVisibility(View.GONE);
                    initFs14Data();
                    initSensorData();
                } else if ("0x01108604".equals(mDeviceViewBean.getModel())
                        || "0x01108605".equals(mDeviceViewBean.getModel())
                        || "0x01108606".equals(mDeviceViewBean.getModel())
                        || "0x01108607".equals(mDeviceViewBean.getModel())) {
                    llFindDev.setVisibility(View.VISIBLE);
                    llDeviceSensor.setVisibility(View.GONE);
                } else {
                    llFindDev.setVisibility(View.GONE);
                    llDeviceSensor.setVisibility(View.GONE);
                }
                break;
            case 18:
                llDevicePanel.setVisibility(View.VISIBLE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                // These four models compare ignoring case, unlike the other model checks, so
                // "0x0112874c" also matches here.
                if ("0x01128631".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128731".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128732".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128743".equalsIgnoreCase(mDeviceViewBean.getModel())) {
                    initPanelTempCtrl();
                } else if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                    initFk20Panel();
                } else if ("0x01128714".equals(mDeviceViewBean.getModel())
                        || "0x01128715".equals(mDeviceViewBean.getModel())) {
                    initCE10Panel();
                } else {
                    llDeviceTempCtrl.setVisibility(View.GONE);
                }

                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    // 0x01128732 appears in both lists, so it gets the temperature control rows
                    // and also has its backlight rows hidden.
                    if ("0x01128732".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01128733".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01128734".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01038704".equalsIgnoreCase(mDeviceViewBean.getModel())) {
                        llPanelSetting.setVisibility(View.GONE);
                        llBacklightHigh.setVisibility(View.GONE);
                        llBacklightLow.setVisibility(View.GONE);
                    } else if ("0x0112874C".equals(mDeviceViewBean.getModel())) {
                        llOtherVersion.setVisibility(View.VISIBLE);
                        llOtherNewVersion.setVisibility(View.VISIBLE);
                        tvOtherVersionTitle.setText("linux版本信息");
                        tvOtherNewVersionTitle.setText("linux在线升级");
                        llBacklightHigh.setVisibility(View.VISIBLE);
                        llBacklightLow.setVisibility(View.VISIBLE);
                        initRectProgress();
                    } else {
                        if ("0x01128743".equals(mDeviceViewBean.getModel())) {
                            llPanelSetting.setVisibility(View.GONE);
                        }
                        llBacklightHigh.setVisibility(View.VISIBLE);
                        llBacklightLow.setVisibility(View.VISIBLE);
                        initRectProgress();
                    }
                } else {
                    llBacklightHigh.setVisibility(View.GONE);
                    llBacklightLow.setVisibility(View.GONE);
                }
                break;
            case 20:
                llDeviceDoorLock.setVisibility(View.GONE);
                // The two lock models are handled separately: 0x01148801 hides the version row,
                // 0x01148601 shows it with its config row; other models keep their layout
                // defaults.
                if ("0x01148801".equals(mDeviceViewBean.getModel())) {
                    llDevVersion.setVisibility(View.GONE);
                }
                if ("0x01148601".equals(mDeviceViewBean.getModel())) {
                    llDevVersion.setVisibility(View.VISIBLE);
                    llFQ62Config.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                llFindDev.setVisibility(View.GONE);
                updateAirConGatewayUI();
                break;
            case 50:
                llFindDev.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                break;

            /*** 门铃*/
            case 24:
                llFindDev.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                llDoorbell.setVisibility(View.VISIBLE);
                // The doorbell bean comes from the launching intent; the activity must be started
                // with this extra or the next line throws. An empty serial means no device is
                // bound yet, so the button offers binding; otherwise unbinding.
                ys7DeviceBean = (Ys7DeviceBean) getIntent().getSerializableExtra("key_ys7_device_bean");
                if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {
                    tvDoorbell.setText("去绑定");
                } else {
                    tvDoorbell.setText("解绑");
                }
                break;

            case 253:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.GONE);
                llGateway.setVisibility(View.VISIBLE);
                llGatewayBle.setVisibility(View.VISIBLE);
                // A gateway with sub-lights also shows the panel output list, filled from the
                // sub-light loop further down.
                if (mDeviceViewBean.getSub().getsLightBeanList().size() > 0) {
                    llDevicePanel.setVisibility(View.VISIBLE);
                    llDevicePanelDo.setVisibility(View.VISIBLE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                }

                // The module titles depend on control type; only type "10" (Bluetooth) offers
                // migration. Other control types keep the default titles.
                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    tvBleTitle.setText("蓝牙模块版本信息");
                    tvBleOtaTitle.setText("蓝牙模块在线升级");
                    llMigrate.setVisibility(View.VISIBLE);
                } else if (mDeviceViewBean.getCtrlType().equals("11")) {
                    tvBleTitle.setText("CAN模块版本信息");
                    tvBleOtaTitle.setText("CAN模块在线升级");
                    llMigrate.setVisibility(View.GONE);
                }
                break;

            case 10:
                llFindDev.setVisibility(View.VISIBLE);
                llDevVersion.setVisibility(View.VISIBLE);
                break;

            case 12:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                llCp40Sub.setVisibility(View.GONE);

                if (mDeviceViewBean.getSub().getsLightBeanList().size() > 0) {
                    llDevicePanel.setVisibility(View.VISIBLE);
                    llDevicePanelDo.setVisibility(View.VISIBLE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                } else {
                    llDevicePanel.setVisibility(View.GONE);
                    llDevicePanelDo.setVisibility(View.GONE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                }

                // Counts sub-devices that resolve to a known device, are not etype 0x0001 and are
                // not groups. For example, three sub-lights of which one is a group give "2台".
                if ("0x010C8704".equals(mDeviceViewBean.getModel())) {       //CP40智能模块
                    int cnt = 0;
                    for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
                        DeviceViewBean dev = IndexUtil.getDeviceByEpid(((SLightBean) mDeviceViewBean.getSub().getsLightBeanList().get(i)).getEpid());
                        if (dev != null) {
                            int etype1 = Integer.parseInt(dev.getEtype(), 16);
                            // etype 0x0001 sub-devices and group entries are not counted
                            if (etype1 != 0x0001 && "0".equals(dev.getGroupFlag())) {
                                cnt++;
                            }
                        }
                    }

                    tvCp40SubCnt.setText(cnt + "台");
                    llCp40Sub.setVisibility(View.VISIBLE);
                } else if ("0x010C8604".equals(mDeviceViewBean.getModel())      //FS20
                        || "0x010C8605".equals(mDeviceViewBean.getModel())
                        || "0x010C8606".equals(mDeviceViewBean.getModel())) {
                    // These three models use the infrared row and load capabilities over HTTP;
                    // locating is turned off for them.
                    fs20Bean = new FS20TypeBean();
                    llFindDev.setVisibility(View.GONE);
                    llInfrared.setVisibility(View.VISIBLE);
                    llFs20.setVisibility(View.VISIBLE);
                    getFS20CapByHttp();
                }
                break;
            default:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.GONE);
                llGateway.setVisibility(View.GONE);
                llCanLight.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                break;
        }

        getDeviceInfoFromHttp();

        String ctrlType = mDeviceViewBean.getCtrlType();
        // Gateways (0xFD) and sub-outputs 0x20 and 0x21 never show upgrade, nor do the two listed
        // switch models; otherwise upgrade depends only on control type. ctrlType must be non-null
        // here.
        if (etype == 0xFD || etype == 0x20 || etype == 0x21) {
            llDevOta.setVisibility(View.GONE);
        } else if ("0x01028601".equals(mDeviceViewBean.getModel()) || "0x01028701".equals(mDeviceViewBean.getModel())) {
            llDevOta.setVisibility(View.GONE);
        } else if (ctrlType.equals("10") || ctrlType.equals("11")) {
            llDevOta.setVisibility(View.VISIBLE);
        } else {
            llDevOta.setVisibility(View.GONE);
        }

        // Splits sub-devices into outputs (etype 0x02 or 0x20) and inputs (0x21). Each item starts
        // selected when the device's hidden flag is "0"; sub-devices not found in the index, or
        // with no etype, are skipped. Items are appended, so running this twice duplicates them.
        int subDevice = mDeviceViewBean.getSub().getsLightBeanList().size();
        for (int i =0; i<subDevice; i++) {
            SLightBean bean = (SLightBean) mDeviceViewBean.getSub().getsLightBeanList().get(i);
            DeviceViewBean dev = IndexUtil.getDeviceByEpid(bean.getEpid());
            if (null != dev && dev.getEtype() != null) {
                int subTag = Integer.parseInt(dev.getEtype(), 16);
                /** 开关*/
                if (0x0002 == subTag || 0x0020 == subTag) {
                    PanelDoBean item = new PanelDoBean("开关" + bean.getEpid(), bean.getEpid(),
                            "0".equals(IndexUtil.getDeviceByEpid(bean.getEpid()).getHidden()));
                    mDoList.add(item);
                } else if (0x0021 == subTag) {
                    PanelDiBean item = new PanelDiBean("DI" + bean.getEpid(), bean.getEpid(),
                            "0".equals(IndexUtil.getDeviceByEpid(bean.getEpid()).getHidden()));
                    mDiList.add(item);

                }
            }
        }

        String model = mDeviceViewBean.getModel();
        // Curtains other than 0x01038601 get output icons, as do the listed switch models; the
        // delay row shows only for the 0x01028701 and 0x01208701 group. Model 0x01128620 loads
        // icon data without changing the row's visibility.
        if ("0x01028601".equals(model) || "0x010A8601".equals(model) || (etype == 0x0003 && !model.equals("0x01038601"))) {
            llDoIcon.setVisibility(View.VISIBLE);
            findView(R.id.ll_delay_auto).setVisibility(View.GONE);
            initDoIconData();
        } else if ("0x01028701".equals(model) || "0x01208701".equals(model) ){
            llDoIcon.setVisibility(View.VISIBLE);
            findView(R.id.ll_delay_auto).setVisibility(View.VISIBLE);
            initDoIconData();
        } else if  ("0x01128620".equals(model)) {
            initDoIconData();
        } else if (etype == 0x0002) {
            llDoIcon.setVisibility(View.VISIBLE);
            initDoIconData();
        } else {
            llDoIcon.setVisibility(View.GONE);
        }

        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // A device with a parent is managed through it, so version, upgrade and delete are hidden
        // and no update check runs. The parent is expected to be in the index; a missing one
        // throws on getName.
        if (!StringUtils.isEmpty(parentEpid)) {
            parentDeviceViewBean = IndexUtil.getDeviceByEpid(parentEpid);
            llParentDevice.setVisibility(View.VISIBLE);
            tvParentDevice.setText(parentDeviceViewBean.getName());
            llDevVersion.setVisibility(View.GONE);
            llDevOta.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);

        } else {
            llParentDevice.setVisibility(View.GONE);
            startCheckUpdate();
            // Gateways and the 0x01148801 lock cannot be deleted from here.
            if (etype == 0xFD) {  //取消"删除设备"按钮
                llDelete.setVisibility(View.GONE);
            } else if ("0x01148801".equals(mDeviceViewBean.getModel())) {  //门锁，取消"删除设备"按钮
                llDelete.setVisibility(View.GONE);
            } else {
                llDelete.setVisibility(View.VISIBLE);
            }
        }

        initWiringModeData();
        initAreaData();
        initAdapter();

        String gwMac = mDeviceViewBean.getGwMac();
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // With a Bluetooth link the mesh is read by home, otherwise by the device's gateway MAC.
        // The result is used without a null check.
        if (CommonToolUtils.isBleConnect()) {
            meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        } else {
            meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
        }

        for (int i = 0; i < meshInfo.nodes.size(); i++) {
            if (mDeviceViewBean.getEpid().equals(meshInfo.nodes.get(i).getEpid())) {
                nodeMac = meshInfo.nodes.get(i).getDevMac();
                break;
            }
        }

        // When the local mesh has no node for this epid, a Bluetooth device asks the mesh for its
        // info; CAN devices do not.
        if (StringUtils.isEmpty(nodeMac) && "10".equals(mDeviceViewBean.getCtrlType())) {
            getBleMeshInfo();
        }

        otaSameVer = CommonToolUtils.getOtaSameVer(this);

        tvEpid.setText("epid: " + mDeviceViewBean.getEpid());
        tvDeviceType.setText("设备型号: " + CommonToolUtils.getDeviceTypeAndNameByEtypeModel(mDeviceViewBean.getEtype(), mDeviceViewBean.getModel()));
        tvGwMac.setText("所属网关: " + mDeviceViewBean.getGwMac());
        // dchan is shown with its hex form, for example "26" appears as "dchan: 26(1A)". A
        // non-numeric value is shown raw.
        try {
            Integer dchan = Integer.parseInt(mDeviceViewBean.getDchan());
            tvDChan.setText("dchan: " + mDeviceViewBean.getDchan() + "(" + Integer.toHexString(dchan).toUpperCase() + ")");
        } catch (NumberFormatException e) {
            tvDChan.setText("dchan: " + mDeviceViewBean.getDchan());
        }
        tvModel.setText("模板: " + mDeviceViewBean.getModel());
    }
}
