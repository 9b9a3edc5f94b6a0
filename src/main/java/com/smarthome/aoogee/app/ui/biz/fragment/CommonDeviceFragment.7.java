package com.smarthome.aoogee.app.ui.biz.fragment;

import com.alibaba.fastjson.JSON;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.CameraListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SensorListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutDeviceAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutSceneAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZDeviceInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonDeviceFragment extends BaseFragment {

    private int mPagerIndex;

    private final List<ScenePageBean> mSceneList = new ArrayList<>();
    private final List<EZDeviceInfo> mEzDeviceInfoList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();

    private MyLoadStateView mMyLoadStateView;
    public DeviceListAdapter mAdapter_device;
    public DeviceListStickyAreaAdapter mAdapter_sticky_device;
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;

    private SensorListAdapter mAdapter_sensor;
    private CameraListAdapter mAdapter_camera;
    LinkageListAdapter mAdapter_linkage;
    public SceneCommonAdapter mAdapter_scene;
    private ShortcutSceneAdapter mAdapter_shortcut_scene;
    ShortcutDeviceAdapter mAdapter_shortcut_device;

    String epid;
    private String gwMac;
    ZoneBean mZoneBean;

    private final List<MySection> sectionList = new ArrayList<>();

    private AffairManager mAffairManager;

    //所有的视图都要判断，网关的mac是否和当前网关一致
    private void updateGatewayList() {
        List<DeviceViewBean> currentList = new ArrayList<>();
        // mPagerIndex selects the floor id from IndexUtil.getFloorList(). The zones of that floor
        // are flattened into a single list before filtering.
        String floorId = (String) IndexUtil.getFloorList().get(mPagerIndex);
        FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            currentList.addAll(((ZoneBean) floorBean.getmZoneList().get(i)).getDeviceList());
        }
        mDeviceViewBeanList.clear();
        for (int i = 0; i < currentList.size(); i++) {
            DeviceViewBean deviceViewBean = currentList.get(i);
            // etype is the device type parsed as hex. Types 0x01, 0x0B, 0xFD and 0xFE are never
            // listed here.
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            if (etype != 0x01 && etype != 0x0B && etype != 0xFD && etype != 0xFE && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                // A device is kept only if it is on this gateway (gwMac), has group flag "0" and
                // still resolves through IndexUtil.getDeviceByEpid.
                if (gwMac.equals(deviceViewBean.getGwMac())) {
                    if ("0".equals(deviceViewBean.getGroupFlag()) && IndexUtil.getDeviceByEpid(deviceViewBean.getEpid()) != null)
                        mDeviceViewBeanList.add(deviceViewBean);
                }
            }
        }

        // Online devices are ordered by the numeric online/offline state, ascending. If either
        // state fails to parse, the pair compares as equal, so those entries keep their relative
        // order under the stable sort.
        Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                String state1 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o1.getEpid());
                String state2 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o2.getEpid());
                int i;
                try {
                    int a = Integer.parseInt(state1);
                    int b = Integer.parseInt(state2);
                    i = a - b;
                } catch (Exception e) {
                    i = 0;
                    e.printStackTrace();
                }
                return i;
            }
        });
    }

    //某个设备状态发生变化，由它更新设备列表状态
    public void updateAllAdapter() {
        // An MqttCmd with an empty epid takes the full-refresh path for every adapter.
        updateAllAdapter(new MqttCmd());
    }

    //某个设备状态发生变化，由它更新设备列表状态
    private void updateAllAdapter(MqttCmd mqttCmd) {
        if (StringUtils.isEmpty(mqttCmd.getEpid())) {
            if (mAdapter_device != null) {
                mAdapter_device.notifyDataSetChanged();
                boolean empty = mDeviceViewBeanList.size() == 0;
                // In showLoadStateView, 2 is used when the backing list is empty and 0 when it is
                // not. Each non-null adapter below overwrites the state set by the one before it,
                // so the last non-null adapter decides what is shown.
                mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
            }
            if (mDeviceListStickyAreaAdapter2 != null) {
                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                boolean empty = mDeviceViewBeanList.size() == 0;
                mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
            }
            if (mAdapter_sticky_device != null)
                mAdapter_sticky_device.notifyAllWithInterval();
        } else {
            final String currentEpid = mqttCmd.getEpid();
            // oid "1" is handled only by the per-item on/off refresh. The method returns early, so
            // the full refreshes further down are skipped for this case.
            if (mqttCmd.getOid().equals("1")) {
                updateOnOffAdapter(mqttCmd.getEpid());
                return;
            }
            if (mAdapter_sticky_device != null) {
                if (sectionList.size() == 0) {
                    mAdapter_sticky_device.notifyAllWithInterval();
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    DeviceViewBean item = IndexUtil.getDeviceByEpid(currentEpid);
                    if (item == null) return;
                    int etype = Integer.parseInt(item.getEtype(), 16);
                    // These etypes accept a per-item refresh only when oid is "1". That case has
                    // already returned above, so this branch does not fire as the code stands.
                    if (etype == 0x01 || etype == 0x02 || etype == 0x03 || etype == 0x04 || etype == 0x05 || etype == 0x17 || etype == 0x20) {
                        String oid = mqttCmd.getOid();
                        if ("1".equals(oid)) {
                            mAdapter_sticky_device.notifyItem(currentEpid);
                            mMyLoadStateView.showLoadStateView(0);
                        }
                    }
                }
            }
            if (mDeviceListStickyAreaAdapter2 != null) {
                if (mDeviceViewBeanList.size() == 0) {
                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mDeviceListStickyAreaAdapter2.notifyItem(currentEpid);
                    mMyLoadStateView.showLoadStateView(0);
                }
            }
            if (mAdapter_shortcut_device != null) {
                String state = MyApplication.getInstance().getCurrentDeviceState(currentEpid, "0");
                // updateShortcutList may return null, and in that case the shortcut list is left
                // unchanged.
                List<ShortcutMultiBean> shortcutMultiBeanList = updateShortcutList(currentEpid, state);
                if (shortcutMultiBeanList != null) mAdapter_shortcut_device.setList(shortcutMultiBeanList);
            }
        }

        if (mAdapter_device != null) {
            mAdapter_device.notifyDataSetChanged();
            boolean empty = mDeviceViewBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_scene != null) {
            mAdapter_scene.notifyDataSetChanged();
            boolean empty = mSceneList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_sensor != null) {
            mAdapter_sensor.notifyDataSetChanged();
            boolean empty = mDeviceIBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_camera != null) {
            mAdapter_camera.notifyDataSetChanged();
            boolean empty = mEzDeviceInfoList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_linkage != null) {
            mAdapter_linkage.notifyDataSetChanged();
            boolean empty = mSetLinkageResultBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_shortcut_scene != null) mAdapter_shortcut_scene.notifyDataSetChanged();
        if (mAdapter_shortcut_device != null) mAdapter_shortcut_device.notifyDataSetChanged();
    }

    //某个设备状态发生变化，组委内该变当前设备状态
    void updateAdapterItem(String epid) {
        if (mAdapter_device != null) {
            // Only the row whose epid matches is redrawn. An empty list is redrawn in full and the
            // empty state is shown instead.
            if (mDeviceViewBeanList.size() != 0) {
                for (int j = 0; j < mDeviceViewBeanList.size(); j++) {
                    if (epid.equals(mDeviceViewBeanList.get(j).getEpid())) {
                        mAdapter_device.notifyItemChanged(j);
                        break;
                    }
                }
                mMyLoadStateView.showLoadStateView(0);
            } else {
                mAdapter_device.notifyDataSetChanged();
                mMyLoadStateView.showLoadStateView(2);
            }
        }
    }

    //某个设备状态发生变化，组委内该变当前设备状态
    private void updateOnOffAdapter(String epid) {
        if (StringUtils.isEmpty(epid)) return;
        if (mAdapter_device != null) {
            // The first matching row in each adapter is refreshed, and the loop stops there.
            for (int j = 0; j < mAdapter_device.getItemCount(); j++) {
                if (epid.equals(mAdapter_device.getItem(j).getEpid())) {
                    mAdapter_device.notifyItemChanged(j);
                    break;
                }
            }
        }
        if (mAdapter_sticky_device != null) {
            for (int j = 0; j < mAdapter_sticky_device.getItemCount(); j++) {
                MySection mySection = mAdapter_sticky_device.getItem(j);
                // Header rows and rows that do not hold a DeviceViewBean are skipped when matching
                // the epid in the sticky adapter.
                if (!mySection.isHeader() && mySection.getObject() instanceof DeviceViewBean) {
                    DeviceViewBean item = (DeviceViewBean) mySection.getObject();
                    if (epid.equals(item.getEpid())) {
                        mAdapter_sticky_device.notifyItemChanged(j);
                        break;
                    }
                }
            }
        }
        if (mDeviceListStickyAreaAdapter2 != null) {
            if (mDeviceViewBeanList.size() == 0) {
                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                mMyLoadStateView.showLoadStateView(2);
            } else {
                mDeviceListStickyAreaAdapter2.notifyItem(epid);
                mMyLoadStateView.showLoadStateView(0);
            }
        }
        if (mAdapter_shortcut_device != null) {
            // A shortcut row matches either by its own epid or when the epid appears in its
            // epidList. The inner break only leaves the epidList loop, so later rows are still
            // checked.
            for (int j = 0; j < mAdapter_shortcut_device.getItemCount(); j++) {
                if (epid.equals(mAdapter_shortcut_device.getItem(j).getEpid())) {
                    mAdapter_shortcut_device.notifyItemChanged(j);
                    break;
                } else {
                    ShortcutMultiBean item = (ShortcutMultiBean) mAdapter_shortcut_device.getItem(j);
                    for (int k = 0; k < item.getEpidList().size(); k++) {
                        if (epid.equals(item.getEpidList().get(k))) {
                            mAdapter_shortcut_device.notifyItemChanged(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void updateZoneDeviceAdapter() {
        if (mAdapter_device != null) mAdapter_device.notifyDataSetChanged();
    }

    /**
     * Builds an air-conditioner infrared frame from the stored argument string for isnd_id.
     * Returns "" when either the infrared code or the stored argument is empty. On success the
     * rebuilt string is written back with setAirConditionerArg, so the next call starts from the
     * edited frame.
     */
    private String getInfraredVal(String isnd_id, String oid) {
        String code = MyApplication.getInstance().getInfraredCodeByEpid(isnd_id);
        if (StringUtils.isEmpty(code)) return "";
        String preStr = MyApplication.getInstance().getAirConditionerArg(isnd_id);
        if (StringUtils.isEmpty(preStr)) return "";
        // A stored frame longer than the 21-token reference length is replaced by a fixed default
        // frame before any field is edited. Anything of that length or shorter is used as stored.
        preStr = (preStr.length() > "16 02 10 00 00 01 0A 00 00 00 00 00 00 00 00 00 00 00 00 00 00".length()) ?
                "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08" : preStr;
        String[] keyvalue = preStr.split(AppConfig.SEPARATOR_BLANK);
        // The code is a decimal integer written as four hex digits. The low byte goes to index 3
        // and the high byte to index 4. For example, code 300 gives "012C", so keyvalue[3] is "2C"
        // and keyvalue[4] is "01".
        String real_key = StringUtils.getDigitHexStr(Integer.parseInt(code), 4);
        keyvalue[3] = real_key.substring(2, 4);
        keyvalue[4] = real_key.substring(0, 2);
        // oid must look like "offset.value", split on AppConfig.SEPARATOR_DOTE. The offset is
        // counted from index 5, so "2.1A" writes "1A" into keyvalue[7]. A one-character value is
        // left-padded to two, so "2.5" writes "05".
        String[] ocida = oid.split(AppConfig.SEPARATOR_DOTE);
        int start = Integer.parseInt(ocida[0]);
        String str = ocida[1];
        if (str.length() != 2) str = "0" + str;
        keyvalue[5 + start] = str;
        int count_check = 0;
        for (int a = 0; a < keyvalue.length; a++) {
            // Only indexes 0 to 18 are summed as hex bytes. Index 19 is the check byte and is
            // excluded, so it is overwritten each time rather than added into itself.
            if (a < 19) count_check += Integer.parseInt(keyvalue[a], 16);
        }
        // The check is the sum modulo 255, not 256. A sum of 0x1F4 (500) gives 245, written as
        // "F5".
        int check = count_check % 255;
        //要转为十六进制
        String checkStr = StringUtils.getDigitHexStr(check, 2);
        keyvalue[19] = checkStr;
        String finalStr = "";
        // The tokens are joined back with single separators. The frame therefore keeps its token
        // count and can be parsed again by this same method.
        for (int a = 0; a < keyvalue.length; a++) {
            finalStr += keyvalue[a];
            if (a < keyvalue.length - 1) finalStr += AppConfig.SEPARATOR_BLANK;
        }
        MyApplication.getInstance().setAirConditionerArg(isnd_id, finalStr);
        return finalStr;
    }

    @Override
    public void onDestroy() {
        // The affair manager is stopped before the base class tears the fragment down.
        if (mAffairManager != null) mAffairManager.stopAffair();
        super.onDestroy();
    }

    private void postGetLinkageList(final DeviceIBean event, final int position, final boolean isOriginal) {
        // The device list is cleared and redrawn at once, before the linkage lookup.
        mDeviceViewBeanList.clear();
        if (mAdapter_device != null) {
            mAdapter_device.notifyDataSetChanged();
        }
        // Linkages are read from the locally stored copy for the current zone, not fetched from
        // the network.
        List<LinkageBean> linkageBeanList = StoreAppMember.getInstance().getLinkage(mActivity)
                .getLinkageList(mZoneBean.getId());
        LinkageBean haveLinkageBean = null;
        if (linkageBeanList != null && !linkageBeanList.isEmpty()) {
            for (LinkageBean linkageBean : linkageBeanList) {
                if (!StringUtils.isEmpty(linkageBean.getElemType())) {
                    // Only element type "01" is examined. The condition JSON in ifCt must match
                    // both the event's epid and its val.
                    if (linkageBean.getElemType().equals("01")) {
                        String ifCt = linkageBean.getIfCt();
                        if (!StringUtils.isEmpty(ifCt)) {
                            List<LinkageDeviceTempBean> list = JSON.parseArray(ifCt, LinkageDeviceTempBean.class);
                            for (LinkageDeviceTempBean linkageDeviceTempBean : list) {
                                if (linkageDeviceTempBean.getEpid().equals(event.getEpid()) && linkageDeviceTempBean.getVal().equals(event.getVal())) {
                                    AppLog.e("onSuccess()", event.getEpid() + ":" + linkageDeviceTempBean.getEpid() + " " + event.getOid() + ":" + linkageDeviceTempBean.getOid() + " " + event.getVal() + ":" + linkageDeviceTempBean.getVal());
                                    haveLinkageBean = linkageBean;
                                    // This break only leaves the inner condition loop. A later
                                    // linkage that also matches replaces the earlier one, so the
                                    // last match wins, and it may be null if nothing matched.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        initDataStep2(haveLinkageBean, position, isOriginal);
    }

    private void postGetLinkageList() {
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object object) throws Exception {
                // The network result is stored locally first, so later zone lookups read the fresh
                // list, and then the list is applied to the view.
                List<LinkageBean> setLinkageResultBeanList = (List<LinkageBean>) object;
                LinkageList linkageList = new LinkageList();
                linkageList.setLinkageList(setLinkageResultBeanList);
                StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
                updateLinkage(setLinkageResultBeanList);
            }

            @Override
            public void onFailure(String errorCode, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
