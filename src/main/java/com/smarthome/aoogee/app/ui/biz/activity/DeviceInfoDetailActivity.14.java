package com.smarthome.aoogee.app.ui.biz.activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.request.WiringModeCapBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.GetSoftwareVerResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.GattConnectionEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.util.Arrays;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    LinearLayout llAirConGateway;
    TextView tvAirConGatewayCount;
    LinearLayout llInfrared;
    ImageView ivDevUpgrade;
    TextView tvDevNewVersion;

    DeviceViewBean mDeviceViewBean;
    Ys7DeviceBean ys7DeviceBean;


    Handler mHandler;
    Runnable runnable;
    Runnable rQueryVersion;
    String nodeMac;

    LoginInfo loginInfo;


    private void updateAirConGatewayUI() {
        if ("0x01048601".equals(mDeviceViewBean.getModel())) {
            llAirConGateway.setVisibility(View.VISIBLE);
            int size = mDeviceViewBean.getSub().getsLightBeanList().size();
            Log.i("DeviceInfoDetailActivit", "updateAirConGatewayUI: " + size);
            tvAirConGatewayCount.setText(String.format("%s台", size));
        }

        if ("1".equals(mDeviceViewBean.getDeviceCmdBean().getRw())) {
            llInfrared.setVisibility(View.VISIBLE);
        } else {
            llInfrared.setVisibility(View.GONE);
        }

    }


    private void getBleMeshInfo() {
        final GetBleMeshReqBean getBleMeshBean = new GetBleMeshReqBean();
        getBleMeshBean.setMac(mDeviceViewBean.getGwMac());
        getBleMeshBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshBean, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
                if ("0".equals(result.getStatus())) {
                    for (int i = 0; i < result.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = result.getBleMesh().get(i);

                        MeshInfo localMesh = null;
                        if (CommonToolUtils.isBleConnect()) {
                            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                            localMesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        } else {
                            localMesh = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
                        }
                        int nextAdd = bleMeshBean.getExtInfo().getAddrMax();
                        localMesh.resetProvisionIndex(nextAdd);
                        if (localMesh.unicastRange.size() > 0) {
                            localMesh.unicastRange.get(0).low = nextAdd;
                            localMesh.unicastRange.get(0).high = nextAdd + 1024;
                        }

                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(localMesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, localMesh);

                        if (StringUtils.isEmpty(bleMeshBean.getAppKey()) || StringUtils.isEmpty(bleMeshBean.getNetKey())) {
                            continue;
                        }

                        if (localMesh.appKeyList.size() > 0) {
                            localMesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }

                        if (localMesh.meshNetKeyList.size() > 0) {
                            localMesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }

                        MeshStorageService.getInstance().exportMeshToJson(new File("/sdcard/VendorApp/Ble/MeshInfo/"), bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", localMesh, localMesh.meshNetKeyList);
                        //存表
                        localMesh.setExtInfo(bleMeshBean.getExtInfo());
                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), localMesh);
                    }
                } else if ("-3".equals(result.getStatus())) {
                    MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).requestGatewayKey();

                    MessageEvent messageEvent = new MessageEvent(4609, requestBase);
                    EventBus.getDefault().post(messageEvent);

                    BdToastUtil.show(result.getMsg());
                    delayFinish();
                } else {
                    BdToastUtil.show(result.getMsg());
                    delayFinish();
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    //ota前先获取一遍蓝牙信息
    private void reacquireMeshInfo(final byte[] bytes) {
        GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
        getBleMeshReqBean.setMac(mDeviceViewBean.getGwMac());
        getBleMeshReqBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
                if ("0".equals(result.getStatus())) {
                    for (int i = 0; i < result.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = result.getBleMesh().get(i);

                        MeshInfo localMesh = MeshInfo.createNewMesh(mActivity);

                        List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> nodes = bleMeshBean.getNodes();
                        int nextAdd = getNodesAddrMax(nodes, bleMeshBean.getExtInfo().getAddrMax());
                        localMesh.resetProvisionIndex(nextAdd + 1);
                        if (localMesh.unicastRange.size() > 0) {
                            localMesh.unicastRange.get(0).low = nextAdd;
                            localMesh.unicastRange.get(0).high = nextAdd + 1024;
                        }

                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(localMesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, localMesh);

                        if (localMesh.appKeyList.size() > 0) {
                            localMesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }

                        if (localMesh.meshNetKeyList.size() > 0) {
                            localMesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }
                        if (MeshInfo.netWorkKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(localMesh.getDefaultNetKey().getKey()))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }
                        if (MeshInfo.appKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(localMesh.getDefaultAppKey().getKey()))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }

                        MeshStorageService.getInstance().exportMeshToJson(new File("/sdcard/VendorApp/Ble/MeshInfo/"), bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", localMesh, localMesh.meshNetKeyList);
                        localMesh.setExtInfo(bleMeshBean.getExtInfo());
                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), localMesh);
                    }
                    if (MeshService.getInstance().hasInitBleService()) {
                        if (StringUtils.isEmpty(nodeMac)) {
                            MyApplication.getInstance().bleOtaDevice(Integer.parseInt(mDeviceViewBean.getDchan()), bytes);
                        } else {
                            MyApplication.getInstance().bleOtaDevice(nodeMac, bytes);
                        }
                    } else {
                        dialogDismiss();
                    }
                } else if (result.getStatus().equals("-3")) {
                    MqttBleRequestBase mqttBleRequestBean = MqttTools.getInstance(mActivity).requestGatewayKey();

                    MessageEvent messageEvent = new MessageEvent(4609, mqttBleRequestBean);
                    EventBus.getDefault().post(messageEvent);
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("获取失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("连接超时");
            }
        });
    }

    private int getNodesAddrMax(List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> nodes, int addrMax) {
        for (int i = 0; i < nodes.size(); i++) {
            GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean = nodes.get(i);
            int addrMac = CommonToolUtils.getNextAddrMac(nodesBean.getUuid(), Integer.parseInt(nodesBean.getDevId()));
            if (addrMac > addrMax) {
                addrMax = addrMac;
            }
        }
        return addrMax;
    }

    private void checkDevSoftwareVersion(String str, String extVersion) {
        checkDevSoftwareVersion("", str, extVersion);
    }

    private void checkDevSoftwareVersion(final String epid, String str, String extVersion) {
        AoogeeApi.getInstance().getSoftwareVersion(mActivity, str, mDeviceViewBean.getModel(), extVersion, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetSoftwareVerResBean result = (GetSoftwareVerResBean) object;
                if ("1".equals(result.getUpgrade())) {
                    String versions;
                    if (result.getNewVersions().contains(AppConfig.SEPARATOR_VERTICAL_LINE)) {
                        try {
                            versions = result.getNewVersions().split(AppConfig.SEPARATOR_VERTICAL_LINE)[0];
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            versions = result.getNewVersions();
                        }
                    } else if (result.getNewVersions().contains(AppConfig.SEPARATOR_DOTE)) {
                        try {
                            versions = result.getNewVersions().split(AppConfig.SEPARATOR_DOTE)[0];
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            versions = result.getNewVersions();
                        }
                    } else {
                        versions = result.getNewVersions();
                    }
                    /**
                     * 存本地
                     */
                    StoreAppMember.getInstance().setLatestVer(mActivity, mDeviceViewBean.getModel(), versions);
                    if (!StringUtils.isEmpty(epid)) {
                        MyApplication.getInstance().setMaxDeviceVersion(epid, versions);
                    }
                    ivDevUpgrade.setImageResource(com.smarthome.aoogee.R.mipmap.icon_dev_upgrade_red);
                    tvDevNewVersion.setText(versions);

                } else if ("0".equals(result.getUpgrade())) {
                    //不更新版本
                    /**
                     * 存本地
                     * 当前版本
                     */
                    StoreAppMember.getInstance().setLatestVer(mActivity, mDeviceViewBean.getModel(), extVersion);
                    ivDevUpgrade.setImageResource(com.smarthome.aoogee.R.mipmap.icon_dev_upgrade);
                    tvDevNewVersion.setText("已是最新");
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("下载出错，请重试");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("网络连接错误，请稍后再试");
            }
        });
    }

    public void savePanelWiringByHttp(String epid, String paramsValue, String wiringVal) {
        AoogeeApi.getInstance().saveCapHttp(mActivity, epid, new WiringModeCapBean(paramsValue, wiringVal), new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                EntityBase222 entityBase = (EntityBase222) object;
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public void performed(Event<String> event) {
        super.performed(event);
        switch (event.getType()) {
            case "com.telink.sig.mesh.OTA_SUCCESS":
                BdToastUtil.show("安装成功");
                mHandler.postDelayed(rQueryVersion, 1000);
                sendMqttOtaSuccess();
                MeshService.getInstance().idle(false);
                dialogDismiss();
                break;
            case "com.telink.sig.mesh.CONNECT_FAIL":
                BdToastUtil.show("连接失败" + ((GattConnectionEvent) event).getDesc());
                dialogDismiss();
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS":
                int progressOta = ((GattOtaEvent) event).getProgress();
                showLoading("安装中" + progressOta + "%");
                break;
            case "com.telink.sig.mesh.OTA_FAIL":
                String errorMsg = ((GattOtaEvent) event).getDesc();
                MeshService.getInstance().idle(true);
                BdToastUtil.show("安装失败" + errorMsg);
                dialogDismiss();
                break;
        }
    }

    private void sendMqttOtaSuccess() {
        updateSecKey();
        mHandler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).otaSuccess(mDeviceViewBean.getEpid(), mDeviceViewBean.getGwMac());

                MessageEvent messageEvent = new MessageEvent(4609, requestBase);
                EventBus.getDefault().post(messageEvent);
            }
        }, 5000);
        EventBus.getDefault().post(new MessageEvent(16402, null));
    }


    private void ys7deviceUnbindMonitor(final String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        AoogeeApi.getInstance().ys7DeviceDelete(mActivity, result, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) object;
                if ("0".equals(entityBase222.getStatus())) {
                    ys7DeviceBean.setDeviceSerial("");
                    setResult(102);
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), new RequestCallBack() {
                        @Override
                        public void onSuccess(String actionName, Object object) throws Exception {
                            BdToastUtil.show("解绑成功");
                            DeviceInfoDetailActivity.super.finish();
                        }

                        @Override
                        public void onFailure(String actionName, Object object) {

                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 删除设备
     */
    final void deleteDeviceFromPlatform(final String epid) {
        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                OnlyEpidResBean result = (OnlyEpidResBean) object;
                if (result.getStatus().equals("0") || result.getStatus().equals("-5")) {
                    BdLoadingUtil.cancel();
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                    try {
                        DeviceViewBean deviceBeanByEpid = IndexUtil.getDeviceByEpid(epid);
                        if ("86".equals(deviceBeanByEpid.getCC())) {
                            String gwMac = deviceBeanByEpid.getGwMac();
                            int dchan = Integer.parseInt(deviceBeanByEpid.getDchan());
                            MeshService.getInstance().removeDevice(dchan);
                            MeshInfo localMesh = null;
                            if (CommonToolUtils.isBleConnect()) {
                                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                                localMesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                            } else {
                                localMesh = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
                            }

                            for (NodeInfo nodeInfo : localMesh.nodes) {
                                if (nodeInfo.meshAddress == dchan) {
                                    localMesh.nodes.remove(nodeInfo);
                                    break;
                                }
                            }
                            MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gwMac, localMesh);
                            MyApplication.getInstance().setupMesh(localMesh);
                            MyApplication.getInstance().getMeshInfo().saveOrUpdate(mActivity);
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    deleteSuccess();
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("删除失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

}
