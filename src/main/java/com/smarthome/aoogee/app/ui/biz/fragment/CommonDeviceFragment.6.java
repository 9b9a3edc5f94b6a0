package com.smarthome.aoogee.app.ui.biz.fragment;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.DeviceGetResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.HttpUtils;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.CameraListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZDeviceInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class CommonDeviceFragment extends BaseFragment {

  protected void goDeviceDetail(DeviceViewBean mDeviceViewBean) {
    if (getActivity() instanceof FullFrameLayoutActivity) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("key_device_bean", mDeviceViewBean);
      bundle.putBoolean("is_pop", false);
      bundle.putBoolean("is_preset", false);
      startActivity(FullFrameLayoutActivity.class, bundle);
    } else {
      BaseSupportBackFragment mParentFragment;
      Fragment parentFragment = getParentFragment();
      if (parentFragment instanceof BaseSupportBackFragment) {
        mParentFragment = ((BaseSupportBackFragment) parentFragment);
      } else if (parentFragment instanceof ZoneDeviceFragment) {
        mParentFragment = ((BaseSupportBackFragment) ((ZoneDeviceFragment) parentFragment).getParentFragment());
      } else {
        // 什么都不是，不做处理
        return;
      }

      if (mDeviceViewBean == null || mDeviceViewBean.getEtype() == null) {
        BdToastUtil.show("暂无该设备详情");
        return;
      }

      BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(mDeviceViewBean);
      if (fragment != null) {
        mParentFragment.start(fragment);
      } else {
        BdToastUtil.show("暂无此类型设备详情页");
      }
    }
  }

  final void delScene(final String epid, final String val) {
    boolean hasOffline = false;
    List<MqttCmd> mqttCmdList = CommonToolUtils.getSceneDevice(epid, val);
    for (MqttCmd mqttCmd : mqttCmdList) {
      String offlineOnline = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mqttCmd.getEpid());
      // The online/offline lookup is compared to "1" as the offline marker; a single offline
      // device in the scene blocks the delete.
      if (offlineOnline.equals("1")) {
        hasOffline = true;
      }
    }

    if (hasOffline) {
      BdToastUtil.show("请将离线设备删除后，再进行删除场景");
    } else {
      AoogeeApi.getInstance().postSceneDelete2GW(mActivity, epid, val, new RequestCallBack() {
        @Override
        public void onSuccess(String tag, Object response) throws Exception {
          EntityBase222 addOrRemoveDeviceBeanEntityBase222 = (EntityBase222) response;
          if ("0".equals(addOrRemoveDeviceBeanEntityBase222.getStatus())) {
              BdLoadingUtil.cancel();
              BdToastUtil.show("删除成功");
              // Removes only the first scene entry whose val matches, then stops; the loop breaks
              // right after remove, so the index shift does not skip entries.
              for (int i = 0; i < mSceneList.size(); i++) {
                DeviceIBean mDeviceIBean = (DeviceIBean) mSceneList.get(i).getObject();
                if (mDeviceIBean.getVal().equals(val)) {
                  mSceneList.remove(i);
                  if (mAdapter_scene != null) {
                    mAdapter_scene.notifyDataSetChanged();
                  }
                  break;
                }
              }

              IndexUtil.delDaliSceneByEpidVal(epid, val);
              DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);

              // After the local scene index is updated, the gateway's "app,dev" configuration is
              // refreshed using the MAC of the device found by epid.
              AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceByEpid.getGwMac(), null);
          } else {
            BdToastUtil.show(addOrRemoveDeviceBeanEntityBase222.getMsg());
          }


        }

        @Override
        public void onFailure(String tag, Object exception) {
          BdToastUtil.show("失败，请联系技术人员处理");
        }

        @Override
        public void onNetworkError() {

        }
      });


    }

  }

  final void sendMqttSearchDevStatusMsg(String epid) {
    BusinessHandle.getInstance(mActivity).getDevStatusMsg(epid);
  }


  public void sendMqttControlDevMsg(String epid, String oid, String val) {
    BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
  }

  private void sendControlData(DeviceViewBean deviceViewBean) {
    String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
    // Toggles channel "1": a current state of "1" sends "0", anything else sends "1".
    String s = currentDeviceState.equals("1") ? "0" : "1";

    BusinessHandle.getInstance(mActivity).controlDevMsg(deviceViewBean.getEpid(), "1", s);
  }

  public void mqttControlDevice(String val, String oid, String epid) {
    BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
  }

  final void sendMqttExitMesh(String deviceEpid) {
    BusinessHandle.getInstance(mActivity).deleteDevice(deviceEpid);
  }

  private void sendMqttMinusDevice(String groupEpid, String deviceEpid) {
    DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(groupEpid);
    if (mDeviceViewBean != null) {
      BusinessHandle.getInstance(mActivity).groupDelDev(deviceEpid, mDeviceViewBean.getDchan());
    }
  }

  private void sendSearchSubDev(DeviceViewBean deviceViewBean, String type) {
    MqttBleRequestBase airConSubInfo = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(deviceViewBean.getEpid(), type);
    EventBus.getDefault().post(new MessageEvent(4609, airConSubInfo));
  }

  private void sendDelScene(String gw, String sceneEpid, String sceneId, String devEpid) {
    MqttBleRequestBase delSceneDevice = MqttTools.getInstance(mActivity).getMqttDelSceneDevice(gw, "del", sceneId, devEpid, sceneEpid);
    EventBus.getDefault().post(new MessageEvent(4609, delSceneDevice));
  }

  final void sendMqttModifySubAddr(String subEpid, String addr) {
    MqttBleRequestBase cp40SubModify = MqttTools.getInstance(mActivity).getCp40SubModify(mDeviceViewBean.getEpid(), subEpid, addr);
    EventBus.getDefault().post(new MessageEvent(4609, cp40SubModify));
  }

  private void sendMqttTest(String gw, String epid, String val) {
    BusinessHandle.getInstance(mActivity).testDevMsg(epid, val);
  }

  private void sendMqttSwapSubAddr() {
    MqttBleRequestBase cp40SubSwap = MqttTools.getInstance(mActivity).getCp40SubSwap(mDeviceViewBean.getEpid(), fromEpid, toEpid);
    EventBus.getDefault().post(new MessageEvent(4609, cp40SubSwap));
  }

  private void sendSearchStatusByPackage(List<DeviceViewBean> deviceBeanList) {
    sendSearchStatusByPackage(deviceBeanList, false);
  }

  private AffairManager mAffairManager;

  static class AffairManagerBean {
    private AMB_ACTION action;
    private Object object;

    public AffairManagerBean(AMB_ACTION action, Object object) {
      this.action = action;
      this.object = object;
    }

    public AMB_ACTION getAction() {
      return action;
    }

    public void setAction(AMB_ACTION action) {
      this.action = action;
    }

    public Object getObject() {
      return object;
    }

    public void setObject(Object object) {
      this.object = object;
    }

    enum AMB_ACTION {
      AMB_ACTION_QUEUE,
      AMB_ACTION_DELETE,
      AMB_ACTION_DISSOLVE,
      AMB_ACTION_GET1
    }
  }

  final void sendSearchStatusByPackage(List<DeviceViewBean> deviceBeanList, boolean isAll) {

    // Returns early when the network is connected and isAll is false, so the queued per-device
    // status query only runs with no network or when isAll forces it.
    if (HttpUtils.isNetworkConnected(mActivity) && !isAll) {
      return;
    }

    AppLog.e(TAG, "开始分页查询首页传感器状态");
    for (int m = 0; m < deviceBeanList.size(); m++) {
      AffairManagerBean mMVbean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_QUEUE, deviceBeanList.get(m));
      // Each device is queued as a separate AMB_ACTION_QUEUE affair with a 100 ms delay and code
      // 1002, so a list of n beans schedules n affairs rather than one batch request.
      mAffairManager.handleAffair(mMVbean, 100L, 1002);
    }
  }


  final void getAllDeviceStatus(List<DeviceViewBean> deviceViewBeanList) {

    final List<String> gatewayMacList = new ArrayList<>();
    final Map<String, List<String>> viewBeanMap = new HashMap<>();

    for (DeviceViewBean bean : deviceViewBeanList) {
      String etype = bean.getEtype();
      // Etype is a hex string, so "17" parses to 23 and "20" to 32, matching the case labels; a
      // non-hex or null etype throws here and aborts the whole loop.
      int i = Integer.parseInt(etype, 16);
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 23:
        case 32:
          // Groups device epids per gateway MAC, keeping gatewayMacList and viewBeanMap keys in
          // step; within a gateway an epid is added once, so duplicates in the input are dropped.
          if (!gatewayMacList.contains(bean.getGwMac())) {
            gatewayMacList.add(bean.getGwMac());
            List<String> epidList = new ArrayList<>();
            epidList.add(bean.getEpid());
            viewBeanMap.put(bean.getGwMac(), epidList);
          } else {
            List<String> epidList = viewBeanMap.get(bean.getGwMac());
            if (epidList == null) {
              epidList = new ArrayList<>();
            }
            if (!epidList.contains(bean.getEpid())) {
              epidList.add(bean.getEpid());
            }
            viewBeanMap.put(bean.getGwMac(), epidList);
          }
          break;
        // Type 253 (hex "fd") is a gateway: it is not grouped with the others and triggers a
        // separate HTTP online-state check per bean.
        case 253://dev 网关
          getGatewayOnlineState(bean.getGwMac());
          break;
      }
    }


    Set<String> keys = viewBeanMap.keySet();
    // The loading dialog only appears when more than 16 distinct gateways need syncing.
    if (keys.size() > 16) {
      showLoading("同步设备状态中...", 1);
    }
    for (String key : keys) {
      List<String> epids = viewBeanMap.get(key);
      if (epids == null || epids.size() == 0) continue;
      // Stage 2 or later gateways take every epid in one request; epids must be decimal integer
      // strings or parseInt throws.
      if (CommonToolUtils.getGatewayVersionStage(key) >= 2) {
        // 新版本网关：一次查询该网关下所有设备的状态
        int[] id = new int[epids.size()];
        for (int i = 0; i < epids.size(); i++) {
          id[i] = Integer.parseInt(epids.get(i));
        }
        MqttBleRequestBase allDeviceStatus = MqttTools.getInstance(mActivity).getAllDeviceStatus(key, id);
        EventBus.getDefault().post(new MessageEvent(4609, allDeviceStatus));
      } else {
        boolean isFast = IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable();
        // This return leaves the whole method, not just this gateway, so in smooth mode any
        // remaining gateways in the key set are skipped too.
        if (isFast) return;
        for (String s : epids) {
          DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(s);
          if (mDeviceViewBean == null) continue;
          String etype = mDeviceViewBean.getEtype();
          // Same hex etype rule and type set as the grouping switch above; devices no longer found
          // by epid are skipped.
          int i = Integer.parseInt(etype, 16);
          switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 23:
            case 32:
              AffairManagerBean mMVbean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_GET1, mDeviceViewBean);
              mAffairManager.handleAffair(mMVbean, 100L);
              break;
          }
        }
      }
    }
  }

  private void getGatewayOnlineState(final String gwMac) {
    AoogeeApi.getInstance().postDeviceGet(mActivity, gwMac, new RequestCallBack() {
      @Override
      public void onSuccess(String url, Object object) throws Exception {
        DeviceGetResBean deviceGetResBean = (DeviceGetResBean) object;

        if ("0".equals(deviceGetResBean.getStatus())) {
          DeviceViewBean gatewayDevice = IndexUtil.getGatewayByMac(gwMac);
          String onlineFlag = deviceGetResBean.getDevice().getOnlineFlag();
          List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByGwMac(gwMac);
          // An onlineFlag of "0" marks the gateway and every device under its MAC offline; any
          // other value marks only the gateway online and leaves sub-device states unchanged.
          if ("0".equals(onlineFlag)) {//离线：网关，子设备
            MyApplication.getInstance().setCurrentDeviceStatusOffline(gatewayDevice.getEpid());

            for (int i = 0; i < deviceList.size(); i++) {
              DeviceViewBean deviceViewBean = deviceList.get(i);
              MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
            }
          } else {//在线：网关
            MyApplication.getInstance().setCurrentDeviceStatusOnline(gatewayDevice.getEpid());
          }
          // Event 4376 is posted after the status map is updated so listeners read the new states.
          EventBus.getDefault().post(new MessageEvent(4376, null));
        } else {
          BdToastUtil.show(deviceGetResBean.getMsg());
        }
      }

      @Override
      public void onFailure(String tag, Object exception) {
        BdToastUtil.show("失败，请联系技术人员处理");
      }

      @Override
      public void onNetworkError() {

      }
    });
  }

  ZoneBean mZoneBean;
  int mDataType;
  List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
  public SceneCommonAdapter mAdapter_scene;
  final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
  LinkageListAdapter mAdapter_linkage;
  private MyLoadStateView mMyLoadStateView;


  public void updateStickyAreaDeviceAdapter(String epid, String index) {
    // Drops a repeat update for the same epid and oid arriving within 50 ms of the previous one; a
    // different epid or oid, or a later call, always goes through and becomes the new reference.
    if (epid.equals(this.epid)
        && index.equals(this.oid)
        && System.currentTimeMillis() - currentTimeMillis < 50L) {
      return;
    }

    this.epid = epid;
    this.oid = index;
    this.currentTimeMillis = System.currentTimeMillis();

    // Only the sticky device list (data type 1) is refreshed; other data types ignore the update
    // after recording it.
    if (mDataType == 1) {
      if (mAdapter_sticky_device != null) {
        mAdapter_sticky_device.notifyItem(epid);
      }
    }
  }

  public DeviceListStickyAreaAdapter mAdapter_sticky_device;
  private final List<ScenePageBean> mSceneList = new ArrayList<>();
  String epid;
  String oid;
  long currentTimeMillis;
  String fromEpid;
  String toEpid;
  DeviceViewBean mDeviceViewBean;

  public void updateSceneList(List<DeviceIBean> deviceIBeanList) {
    if (mDataType == 4) {
      loadSceneData();
      if (mDeviceIBeanList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }
  }

  public void updateLinkage(List<LinkageBean> setLinkageResultBeanList) {
    if (mDataType == 7) {
      mSetLinkageResultBeanList.clear();

      for (int i = 0; i < setLinkageResultBeanList.size(); i++) {
        // Keeps only linkages whose area id equals the current zone id, so the list shows this
        // zone's linkages; an empty result shows load state 2.
        if (mZoneBean.getId().equals(setLinkageResultBeanList.get(i).getAreaId())) { //显示当前区域的联动
          mSetLinkageResultBeanList.add(setLinkageResultBeanList.get(i));
        }
      }

      mAdapter_linkage.notifyDataSetChanged();
      if (mSetLinkageResultBeanList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }
  }

  private final List<EZDeviceInfo> mEzDeviceInfoList = new ArrayList<>();
  private CameraListAdapter mAdapter_camera;

  public void updateCameraList(List<EZDeviceInfo> ezDeviceInfoList) {
    mEzDeviceInfoList.clear();
    mEzDeviceInfoList.addAll(ezDeviceInfoList);

    // The list is replaced even when the adapter is not yet created; the empty or content state is
    // only shown once the adapter exists.
    if (mAdapter_camera != null) {
      mAdapter_camera.notifyDataSetChanged();
      if (mEzDeviceInfoList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }

  }

  public List<ShortcutMultiBean> updateShortcutList() {
    return updateShortcutList("", "");
  }

  public List<ShortcutMultiBean> updateShortcutList(String viewEpid, String viewSceneVal) {

    List<ShortcutMultiBean> shortcutList = new ArrayList<>();

    List<DeviceViewBean> deviceViewBeanList;

    if (!StringUtils.isEmpty(viewEpid) && !StringUtils.isEmpty(viewSceneVal)) {
      // Returns null, not an empty list, when the requested scene is not in the index, so callers
      // must tell "no scene" from "no shortcuts".
      if (IndexUtil.getSceneByEpidVal(viewEpid, viewSceneVal) == null) return null;
      deviceViewBeanList = new ArrayList<>();
      SceneListBean sceneBean = CommonToolUtils.getSceneBean();
      // The labeled break stops at the first area and scene that match the zone id, epid and val,
      // so later duplicates are never read.
      areaLoop:
      for (int j = 0; j < sceneBean.getAreaList().size(); j++) {
        SceneListBean.AreaListBean AreaListBean = sceneBean.getAreaList().get(j);
        if (AreaListBean.getAreaIndex().equals(mZoneBean.getId())) {
          for (int i = 0; i < AreaListBean.getSceneList().size(); i++) {
            SceneListBean.AreaListBean.InnerSceneListBean SceneBean = AreaListBean.getSceneList().get(i);
            if (SceneBean.getEpid().equals(viewEpid) && SceneBean.getVal().equals(viewSceneVal)) {
              List<String> filterEpidList = new ArrayList<>();
              for (int k = 0; k < SceneBean.getEps().size(); k++) {
                String epid = SceneBean.getEps().get(k).getEpid();
                // Each epid from the scene's eps is taken once; the bean looked up may be null and
                // is filtered out in the second step.
                if (!filterEpidList.contains(epid)) {
                  filterEpidList.add(epid);
                  DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
                  deviceViewBeanList.add(deviceByEpid);
                }
              }
              break areaLoop;
            }
          }
        }
      }
    } else {
      deviceViewBeanList = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());
    }

    //第二步，生成前端 bean 类，并装入 list
    for (int m = 0; m < deviceViewBeanList.size(); m++) {
      DeviceViewBean deviceViewBean = deviceViewBeanList.get(m);
      // Null, hidden ("1"), group or unpermitted devices never become shortcuts.
      if (deviceViewBean == null
          || "1".equals(deviceViewBean.getHidden())
          || deviceViewBean.isGroup()
          || !IndexUtil.hasDevicePermission(deviceViewBean.getEpid())) {
        continue;
      }
      int deviceType = Integer.parseInt(deviceViewBean.getEtype(), 16);
      deviceSwitch:
      switch (deviceType) {
        case 2:
          // All type 2 devices are merged into the first shortcut entry with an empty epid, which
          // is the multi-epid entry; only the first such device creates it.
          for (int j = 0; j < shortcutList.size(); j++) {
            ShortcutMultiBean multiBean = shortcutList.get(j);
            if (StringUtils.isEmpty(multiBean.getEpid())) {
              multiBean.addEpidToList(deviceViewBean.getEpid());
              break deviceSwitch;
            }
          }

          ShortcutMultiBean multiBean = new ShortcutMultiBean();
          multiBean.addEpidToList(deviceViewBean.getEpid());
          shortcutList.add(multiBean);
          break;
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
          // On reaching a device of this model, the method returns the list built so far, so
          // devices after it in the list are not added.
          if (deviceViewBean.getModel().equals("0x01048601")) {
            return shortcutList;
          }

          ShortcutMultiBean multiBean2 = new ShortcutMultiBean();
          multiBean2.setEpid(deviceViewBean.getEpid());
          shortcutList.add(multiBean2);
          break;
      }
    }

    return shortcutList;
  }

  public void setPlayingDeviceSerial(String deviceSerial) {
    if (mAdapter_camera != null) {
      mAdapter_camera.setPlayingDeviceSerial(deviceSerial);
    }
  }

}
