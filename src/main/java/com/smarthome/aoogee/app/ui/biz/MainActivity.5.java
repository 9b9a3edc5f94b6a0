package com.smarthome.aoogee.app.ui.biz;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.response.DeviceGetResBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7UserGetTokenResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.VersionResultBean;
import com.norteren.org.testbean.ZoneBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.abase.EntityBase;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.APPVersionUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.EZOpenSDK;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * bindService到mqtt
 * <p>
 * changeView to MainFragment
 * <p>
 * listenerMiniPlayerView
 * <p>
 * registerJpush
 * <p>
 * getScene
 * <p>
 * getFloorList
 *
 */


public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {

    MyServiceConnection conn;
    MyMqttService.IService iService;
    private LinearLayout llPlayer;
    private CheckedTextView ivPlayerControl;
    private ImageView ivPlayerMenu;
    private AffairManager mAffairManager = new AffairManager();
    private List<DeviceIBean> sceneList;
    private LoginInfo loginInfo;
    boolean isBind;

    public void getSceneList() {
        sceneList = new ArrayList<>();
        for (int i = 0; i < IndexUtil.getFloorList().size(); i++) {
            //楼层list
            String f = IndexUtil.getFloorList().get(i);
            for (int j = 0; j < IndexUtil.getZoneList().size(); j++) {
                //区域list
                String z = IndexUtil.getZoneList().get(j);
                sceneList.addAll(IndexUtil.getAreaSceneList(f + "_" + z));
            }
        }
        AoogeeApi.getInstance().getSceneList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag                      , Object bean) throws Exception {
                // The list built above from IndexUtil is replaced here, so on success sceneList
                // holds only scenes from this response.
                sceneList = new ArrayList<>();
                SceneListBean sceneListBean = (SceneListBean) bean;
                CommonToolUtils.setSceneBean(sceneListBean);
                // The area scene map is cleared before it is refilled, so scenes from an earlier
                // response do not pile up under the same floor_area key.
                IndexUtil.getAreaSceneMap().clear();
                for (int k = 0; k < sceneListBean.getAreaList().size(); k++) {
                    SceneListBean.AreaListBean areaListBean = sceneListBean.getAreaList().get(k);
                    String floorIndex = areaListBean.getFloorIndex();
                    String areaIndex = areaListBean.getAreaIndex();
                    HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                    for (int i = 0; i < homeBean.getFloorBeanList().size(); i++) {
                        //找到对应楼层Id
                        FloorBean floorBean = homeBean.getFloorBeanList().get(i);
                        if (floorIndex.equals(floorBean.getId())) {
                            for (int j = 0; j < floorBean.getmZoneList().size(); j++) {
                                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                                //找到对应区域
                                if (areaIndex.equals(zoneBean.getId())) {
                                    //每个区域下面的场景添加
                                    for (int s = 0; s < areaListBean.getSceneList().size(); s++) {
                                        SceneListBean.AreaListBean.InnerSceneListBean innerBean = areaListBean.getSceneList().get(s);
                                        DeviceIBean deviceIBean = new DeviceIBean();
                                        deviceIBean.setName(innerBean.getName());
                                        deviceIBean.setCustomScene(false);
                                        deviceIBean.setOid(innerBean.getOid());
                                        deviceIBean.setEpid(innerBean.getEpid());
                                        deviceIBean.setVal(innerBean.getVal());
                                        deviceIBean.setEtype("01");
                                        deviceIBean.setZoneId(zoneBean.getId());
                                        deviceIBean.setZoneName(zoneBean.getName());
                                        sceneList.add(deviceIBean);
                                        String gatewayEpidIn = IndexUtil.getEpidFindParentEpid(innerBean.getEpid());
                                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(gatewayEpidIn);
                                        // Scenes whose parent gateway has this model go to the
                                        // Dali scene map, and all others go to the general map. A
                                        // gateway that cannot be found also falls to the general
                                        // map. The key is floor index and area index joined by
                                        // "_", for example "1_3".
                                        if (deviceViewBean != null && deviceViewBean.getModel().equals("0x010C8704")) {
                                            IndexUtil.addDaliSceneThroughArea(floorIndex + "_" + areaIndex, deviceIBean);
                                        } else {
                                            IndexUtil.addSceneThroughArea(floorIndex + "_" + areaIndex, deviceIBean);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // Event 28 is posted only after both maps and sceneList have been rebuilt, so
                // subscribers read the complete data.
                EventBus.getDefault().post(new MessageEvent(28, null));

            }

            @Override
            public void onFailure(String tag, Object bean) {
                httpFailedShowDefaultMsg();

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void getFamilyList() {
        AoogeeApi.getInstance().getHomeList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag               , Object bean) throws Exception {
                loadingDismiss();
                // With no stored home id, only the first home in the list is registered and
                // announced with event 26. An empty list or null fields are swallowed by the
                // catch, and then no event is posted.
                if (StringUtils.isEmpty(loginInfo.getHomeId())){
                  GetHomeListResBean  getHomeListResBean = (GetHomeListResBean) bean;
                    if("0".equals(getHomeListResBean.getStatus())){
                        try{
                            GetHomeListResBean.HomeListBean homeListBean= getHomeListResBean.getHomeList().get(0);
                            IndexUtil.setHomeIdFindBean(homeListBean.getHomeId(), homeListBean);
                            IndexUtil.addHomeIdToList(homeListBean.getHomeId());
                            EventBus.getDefault().post(new MessageEvent(26, homeListBean));
                        } catch (NullPointerException | IndexOutOfBoundsException ignored) {
                        }
                    }
                }else {
                    GetHomeListResBean  getHomeListResBean = (GetHomeListResBean) bean;
                    if("0".equals(getHomeListResBean.getStatus())){
                        // Every home is registered, but only the one matching the stored home id
                        // is marked selected and posted with event 26. If none match, no event is
                        // posted.
                        for (int i = 0; i < getHomeListResBean.getHomeList().size(); i++) {
                        GetHomeListResBean.HomeListBean homeListBean =   getHomeListResBean.getHomeList().get(i);
                        IndexUtil.setHomeIdFindBean(homeListBean.getHomeId(), homeListBean);
                        IndexUtil.addHomeIdToList(homeListBean.getHomeId());
                        if (loginInfo.getHomeId().equals(homeListBean.getHomeId())){
                            homeListBean.setSelected(true);
                            EventBus.getDefault().post(new MessageEvent(26, homeListBean));
                        }else {
                            homeListBean.setSelected(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 排序
     *
     * @param _list
     */
    private void sortByArea(List<DeviceIBean> _list) {
        Collections.sort(_list, new Comparator<DeviceIBean>() {
            @Override
            public int compare(DeviceIBean o1, DeviceIBean o2) {
                // Scenes sort by zone id ascending, then by val ascending, both parsed as int. A
                // non-numeric value throws NumberFormatException. Example: (zone 2, val 5) comes
                // before (zone 2, val 7), which comes before (zone 3, val 1).
                int zoneId1 = Integer.parseInt(o1.getZoneId());
                int zoneId2 = Integer.parseInt(o2.getZoneId());

                int val1 = Integer.parseInt(o1.getVal());
                int val2 = Integer.parseInt(o2.getVal());

                int i = zoneId1 - zoneId2;
                if (i == 0) {
                    return val1 - val2;
                }
                return zoneId1 - zoneId2;
            }
        });
    }


    /**
     * 调用极光服务
     *
     * @param jpushId
     */
    private void registerJPush(String jpushId) {
        AoogeeApi.getInstance().registerJPush(this, jpushId, "Android", null);
    }


    /**
     * 初始化playerView
     */
    private void initPlayerView() {
        llPlayer = (LinearLayout) findView(R.id.ll_player);
        llPlayer.setOnClickListener(this);
        ivPlayerControl = (CheckedTextView) findView(R.id.iv_player_control);
        ivPlayerControl.setOnClickListener(this);
        ivPlayerMenu = (ImageView) findView(R.id.iv_player_menu);
        ivPlayerMenu.setOnClickListener(this);
    }


    /**
     * 检测更新app
     */
    private void checkVersion() {
        AoogeeApi.getInstance().checkVersion(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) {
                VersionResultBean versionResultBean = (VersionResultBean) bean;
                Intent intent = new Intent(mActivity, UpdateAppDialogActivity.class);
                // The user token goes in as __sid. The version parameter is appended later, only
                // when an update is found.
                String url = AoogeeApi.getInstance().getBaseServer(mActivity) + "/app/file/getAppSoftware?appType=Android_Fiiree&__sid=" + StoreAppMember.getInstance().getUserToken(mActivity);

                if (versionResultBean == null) {
                } else {
                    if (versionResultBean.getNewVersions() != null) {
                        String a = versionResultBean.getNewVersions();
                        String[] aa = a.split(",");
                        // Only the first comma-separated entry counts. For "2.1.0,2.0.9" the
                        // candidate version is "2.1.0".
                        if (aa.length > 0) {
                            String c = aa[0];
                            int i = CommonToolUtils.compareVersion(APPVersionUtils.getVersionName(mActivity), c);
                            // A positive result returns without showing anything. Zero or negative
                            // puts the download url and version into the intent.
                            if (i <= 0) {
                                intent.putExtra("key_url", url + "&version=" + c); // 获取apk文件的url路径
                                intent.putExtra("key_version", c);  // 获取apk文件的版本号
                            } else {
                                return;
                            }
                        }
                    }
                    // Android 11 存储权限问题
                    String[] permissionList = AppConfig.PermissionArr.STORAGE;
                    // On Android 11 (API 30) and above, a different storage permission set is
                    // requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        permissionList = AppConfig.PermissionArr.STORAGE_11;
                    }
                    PermissionX.init(MainActivity.this)
                            .permissions(permissionList)
                            .explainReasonBeforeRequest()
                            .request(new RequestCallback() {
                                @Override
                                public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                    if (allGranted) {
                                        // Upgrade "1" opens the dialog as optional and "2" opens
                                        // it as forced. Any other value opens nothing, even when
                                        // all permissions are granted.
                                        if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("1")) {
                                            intent.putExtra("key_is_force", false);  // 是否是强制升级
                                            startActivity(intent);
                                        }
                                        if (versionResultBean.getUpgrade() != null && versionResultBean.getUpgrade().equals("2")) {
                                            intent.putExtra("key_is_force", true);  // 是否是强制升级
                                            startActivity(intent);
                                        }
                                    } else {
                                        httpFailedShowMsg("App有更新，请允许存储权限");
                                    }
                                }
                            });
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdProgressDialog.dismiss();
                EntityBase entityBase = (EntityBase) bean;
                httpFailedShowMsg(entityBase.getMessage());
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                httpFailedShowMsg(AppConfig.LODING_ERROR_TIP);
            }
        });
    }


    private void checkXmlMd5() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                HomeBean homeBean = (HomeBean) bean;
                StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
                // reflects only the last gateway in the list
                boolean flag = false;
                for (int i = 0; i < IndexUtil.getGatewayEpidList().size(); i++) {
                    String gatewayEpid = IndexUtil.getGatewayEpidList().get(i);
                    DeviceViewBean gatewayBean = IndexUtil.getDeviceByEpid(gatewayEpid);
                    if (gatewayBean.getCtrlType().equals("10")) {
                        List<DeviceViewBean> deviceViewBeanList = IndexUtil.getDeviceListByGwMac(gatewayBean.getGwMac());
                        MeshManagerUtils meshManagerUtils = MeshManagerUtils.getInstance();
                        MeshInfo meshInfo = null;
                        // The mesh info is read by home id while BLE is connected, and by gateway
                        // MAC otherwise.
                        if(CommonToolUtils.isBleConnect()){
                            LoginInfo loginInfo =    StoreAppMember.getInstance().getLoginInfo(mActivity);
                            meshInfo = meshManagerUtils.readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        }else {
                            meshInfo = meshManagerUtils.readMeshInfoByGwMac(mActivity, gatewayBean.getGwMac());
                        }

                        // The next provisioning address is one past the highest address in use.
                        // Example: maxAddr 0x0010 gives a next start of 0x0011 and a first unicast
                        // range of 0x0010 to 0x0410.
                        int maxAddr = getElementListAddrMax(deviceViewBeanList, meshInfo.getProvisionIndex());
                        int nextStartAddr = maxAddr + 0x0001;
                        meshInfo.resetProvisionIndex(nextStartAddr);
                        if (meshInfo.unicastRange.size() > 0) {
                            meshInfo.unicastRange.get(0).low = maxAddr;
                            meshInfo.unicastRange.get(0).high = maxAddr + 0x0400;
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                // This runs after the home bean is stored and the mesh info is reset, and before
                // loadXmlData and event 10 are handled.
                MyApplication.getInstance().initAoogeeData();
                // BLE gateway info is fetched only when flag is true after the loop ends.
                if (flag) {
                    getBleInfoForBleGateway();
                }
                loadXmlData(homeBean);
                EventBus.getDefault().post(new MessageEvent(10, homeBean));
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdProgressDialog.dismiss();
                httpFailedShowMsg((String) bean);
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                httpFailedShowMsg(AppConfig.LODING_ERROR_TIP);
            }
        });
    }


    /**
     * 获取ipc ipcUserId
     */
    private void postGetIPCToken() {
        AoogeeApi.getInstance().ys7UserGetToken(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) {
                Ys7UserGetTokenResBean ys7UserGetTokenResBean = (Ys7UserGetTokenResBean) bean;
                // The access token is set only when the response carries a non-empty ipcUserId.
                if (!StringUtils.isEmpty(ys7UserGetTokenResBean.getIpcUserId())) {
                    EZOpenSDK.getInstance().setAccessToken(ys7UserGetTokenResBean.getAccessToken());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 请求联动
     */
    private void postGetLinkageList() {
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag      , Object bean) throws Exception {
                // The raw list is stored as it is, wrapped in a LinkageList.
                List linkageBeanList = (List) bean;
                LinkageList linkageList = new LinkageList();
                linkageList.setLinkageList(linkageBeanList);
                StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 开启mqtt服务
     */
    private void initMqtt() {
        conn = new MyServiceConnection();
        Intent intent = new Intent(this, MyMqttService.class);
        // isBind keeps the result of bindService. mqttDisconnect uses it to decide between
        // unbinding and disconnecting through iService.
        isBind = bindService(intent, conn, BIND_AUTO_CREATE);          //连接
        // The remote connection is started right away and does not wait for onServiceConnected.
        connectRemMqtt();
    }


    /**
     * 获取节律
     */
    private void getRhythm(){
        AoogeeApi.getInstance().rhythmGet(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                RhythmReqBean rhythmReqBean = (RhythmReqBean) bean;
                if("0".equals(rhythmReqBean.getStatus())){
                    //有节律  需要更具epid find deviceViewBean 设置rhythm字段
                    StoreAppMember.getInstance().setRhythmBean(rhythmReqBean);
                    // Epids with no matching device are skipped. This only sets rhythmType to "1"
                    // and never resets lights that are absent from the list.
                    for(String s: rhythmReqBean.getLightEpids()){
                        DeviceViewBean deviceViewBean =  IndexUtil.getDeviceByEpid(s);
                        if(deviceViewBean == null){
                            continue;
                        }
                        deviceViewBean.setRhythmType("1");
                    }
                }else {
                    BdToastUtil.show(rhythmReqBean.getMsg());
                }
            }
            @Override
            public void onFailure(String tag, Object bean) {
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 断开长链接 根据是否是绑定service绑定的  还是在mainActivity中
     */
    public void mqttDisconnect() {
        // Event 4619 is posted before the affairs are removed and before any unbinding.
        EventBus.getDefault().post(new MessageEvent(4619, null));
        mAffairManager.removeAll();
        // When bound, affairs are stopped and the service is unbound. isBind is cleared so a
        // second call does not unbind again but takes the iService path instead.
        if (isBind) {
            mAffairManager.stopAffair();
            mActivity.unbindService(conn);
            isBind = false;
        } else {
            // iService may still be null here, and in that case nothing is disconnected.
            if(iService != null) {
                iService.disconnectRemMqtt();
                iService.disconnectLocalMqtt();
            }
        }
    }


    /**
     * 通过http查询所有的设备状态 然后在去修改綁定数据
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    private void getAllDeviceStateFromHttp() {
        AoogeeApi.getInstance().getDeviceStata(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
               GetDeviceStateResBean deviceStateResBean = (GetDeviceStateResBean) bean;
                // Only status "0" writes states. Any other status shows the server message and
                // leaves the states unchanged.
                if ("0".equals(deviceStateResBean.getStatus())){
                    saveStateAsync(deviceStateResBean);
                }else {
                    BdToastUtil.show(deviceStateResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {

            }

            @Override
            public void onNetworkError() {

            }
        });

    }

    private void saveStateAsync(GetDeviceStateResBean deviceStateResBean){
        // Each entry is written by epid, oid and val without persisting to SharedPreferences.
        for (GetDeviceStateResBean.AttrListBean attrListBean:deviceStateResBean.getAttrList()){
            String epid = attrListBean.getEpid();
            String oid = attrListBean.getOid();
            String val = attrListBean.getVal();
            MyApplication.getInstance().setCurrentDeviceStateWithoutSharedPre(epid, oid, val);
        }
    }

    /**
     * 获取在线信息
     */
    private void  getGatewayOnlineState(String gwMac){
        AoogeeApi.getInstance().postDeviceGet(mActivity,gwMac, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object bean) throws Exception {
                DeviceGetResBean deviceGetResBean = (DeviceGetResBean) bean;
                if("0".equals(deviceGetResBean.getStatus())){
                    DeviceViewBean g = IndexUtil.getGatewayByMac(gwMac);
                    String onLineStatus = deviceGetResBean.getDevice().getOnlineFlag();
                    List<DeviceViewBean> d = IndexUtil.getDeviceListByGwMac(gwMac);
                    // Online flag "0" marks the gateway and every device under its MAC offline.
                    // Any other value marks only the gateway online and leaves its devices
                    // unchanged.
                    if ("0".equals(onLineStatus)) {
                        Log.i("MainActivity", "DeviceStatusOffline: 离线" + g.getEpid());
                        MyApplication.getInstance().setCurrentDeviceStatusOffline(g.getEpid());
                        for (int k = 0;k < d.size();k++){
                            DeviceViewBean deviceViewBean = d.get(k);
                            MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
                        }
                    } else {
                        Log.i("MainActivity", "DeviceStatusOnline: 在线" + g.getEpid());
                        MyApplication.getInstance().setCurrentDeviceStatusOnline(g.getEpid());
                    }
                    // Event 4376 is posted after either branch, so listeners refresh whether the
                    // gateway went online or offline.
                    EventBus.getDefault().post(new MessageEvent(4376, null));
                }else {
                    BdToastUtil.show(deviceGetResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object bean) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
