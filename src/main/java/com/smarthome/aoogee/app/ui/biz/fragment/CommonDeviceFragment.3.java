package com.smarthome.aoogee.app.ui.biz.fragment;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.CommonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonDeviceFragment extends BaseFragment {


    private int mPagerIndex;
    public SceneCommonAdapter mAdapter_scene;
    int mDataType;
    private Handler mHandler;
    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();

    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    private final List<ScenePageBean> mSceneList = new ArrayList<>();
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
    private SmartRefreshLayout srl;
    ZoneBean mZoneBean;
    private final List<MySection> sectionList = new ArrayList<>();
    DeviceViewBean mDeviceViewBean;
    DeviceIBean deviceIBean_wendu = null;
    DeviceIBean deviceIBean_shidu = null;
    DeviceIBean deviceIBean_zhaodu = null;

    int wenduSensorCount = 0;
    int shiduSensorCount = 0;
    int zhaoduSensorCount = 0;

    public void reloadData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                Fragment parentFragment = getParentFragment();
                if (mDataType == 1) {//默认终端类型
                    mDeviceTypeList.clear();
                    sectionList.clear();
                    // The parent must be a DeviceListFragment here; any other parent throws
                    // ClassCastException. The list is rebuilt from scratch using only non-group
                    // devices that showDevice allows.
                    List<DeviceViewBean> commonDeviceData = ((DeviceListFragment) parentFragment).getCommonDeviceData(mPagerIndex);

                    for (int i = 0; i < commonDeviceData.size(); i++) {
                        DeviceViewBean deviceViewBean = commonDeviceData.get(i);
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()))
                            mDeviceTypeList.add(deviceViewBean);
                    }

                    DeviceListFragment.setEditMode(false);
                } else if (mDataType == 3) {
                    List<DeviceViewBean> deviceListByZoneId = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());
                    mDeviceViewBeanList = new ArrayList<>();
                    for (int i = 0; i < deviceListByZoneId.size(); i++) {
                        DeviceViewBean deviceViewBean = deviceListByZoneId.get(i);
                        // Etype 0x0B devices are excluded from the zone list. Only devices with
                        // group flag "0" that showDevice allows are listed.
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()) && Integer.parseInt(deviceViewBean.getEtype(), 16) != 0x0B)
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                    sendSearchStatusByPackage(mDeviceViewBeanList);
                } else if (mDataType == 4) {
                    loadSceneData();
                } else if (mDataType == 5) {
                    AreaDeviceFragment fragment = (AreaDeviceFragment) parentFragment;
                    final List commonDeviceData_scene = fragment.getCommonDeviceData_sensor();

                    // The chosen sensors and counts are reset before each reload so a previous
                    // pass cannot suppress the first sensor of this pass.
                    deviceIBean_wendu = null;
                    deviceIBean_shidu = null;
                    deviceIBean_zhaodu = null;

                    wenduSensorCount = 0;
                    shiduSensorCount = 0;
                    zhaoduSensorCount = 0;
                    handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                        @Override
                        public void handleData() {
                            // Only oids 1, 2, 3, 4, 5, 6 and 17 are kept. For oids 1 to 3 only the
                            // first of each kind reaches the list; later ones only compete for the
                            // slot through the ctype ranking.
                            for (DeviceIBean item : (List<DeviceIBean>) commonDeviceData_scene) {
                                if (item.getOid().equals("1") || item.getOid().equals("2") || item.getOid().equals("3") || item.getOid().equals("4") || item.getOid().equals("6") || item.getOid().equals("5") || item.getOid().equals("17")) {
                                    if (item.getOid().equals("1")) {
                                        if (wenduSensorCount > 0) {
                                            // A second sensor of the same oid replaces the kept
                                            // one only when moving from ctype 25 to 22, or from 15
                                            // to 22 or 25, so 22 beats 25 and both beat 15; any
                                            // other pair keeps the first. deviceIBean_wendu is
                                            // non-null here because the count is positive only
                                            // after it was set.
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_wendu.getCtype())) {
                                                deviceIBean_wendu = item;
                                            } else if ("15".equals(deviceIBean_wendu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_wendu = item;
                                            } else if ("15".equals(deviceIBean_wendu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_wendu = item;
                                            }
                                            // only the first sensor of a kind is added to the list
                                            continue;
                                        } else {
                                            deviceIBean_wendu = item;
                                            wenduSensorCount++;
                                        }
                                    } else if (item.getOid().equals("2")) {
                                        if (shiduSensorCount > 0) {
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_shidu.getCtype())) {
                                                deviceIBean_shidu = item;
                                            } else if ("15".equals(deviceIBean_shidu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_shidu = item;
                                            } else if ("15".equals(deviceIBean_shidu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_shidu = item;
                                            }
                                            continue;
                                        } else {
                                            deviceIBean_shidu = item;
                                            shiduSensorCount++;
                                        }
                                    } else if (item.getOid().equals("3")) {
                                        if (zhaoduSensorCount > 0) {
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_zhaodu.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            } else if ("15".equals(deviceIBean_zhaodu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            } else if ("15".equals(deviceIBean_zhaodu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            }
                                            continue;
                                        } else {
                                            deviceIBean_zhaodu = item;
                                            zhaoduSensorCount++;
                                        }
                                    }


                                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(item.getEpid());
                                    // An item is dropped when its epid has no device or the device
                                    // model is 0x01108601.
                                    if (deviceViewBean != null && !"0x01108601".equals(deviceViewBean.getModel())) {
                                        mDeviceIBeanList.add(item);
                                    }
                                }
                            }
                        }

                        @Override
                        public void handleView() {
                            // Each list slot holding oid 1, 2 or 3 is swapped for the sensor
                            // chosen in handleData, so a later, preferred duplicate shows in the
                            // position where the first one of that kind was added.
                            for (int i = 0; i < mDeviceIBeanList.size(); i++) {
                                DeviceIBean item = mDeviceIBeanList.get(i);
                                if (item.getOid().equals("1")) {
                                    item = deviceIBean_wendu;
                                }
                                if (item.getOid().equals("2")) {
                                    item = deviceIBean_shidu;
                                }
                                if (item.getOid().equals("3")) {
                                    item = deviceIBean_zhaodu;
                                }
                                mDeviceIBeanList.set(i, item);
                            }
                        }
                    });
                } else if (mDataType == 6) {

                } else if (mDataType == 7) {
                    // Stepping i back after remove keeps the next element, which shifts into slot
                    // i, from being skipped. Etype is parsed as hex, so a non-hex value throws and
                    // ends the whole reload through the error consumer.
                    for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                        if (Integer.parseInt(mDeviceViewBeanList.get(i).getEtype(), 16) == 0xFE) {
                            mDeviceViewBeanList.remove(i);
                            i--;
                        }
                    }

                    List<LinkageBean> linkageList = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());
                    for (int i = 0; i < linkageList.size(); i++) {
                        // Only linkages whose floor and area both match this zone are kept.
                        // mSetLinkageResultBeanList is never cleared here, so repeated reloads of
                        // type 7 append duplicates.
                        if (linkageList.get(i).getFloorId().equals(mZoneBean.getFloorId()) && linkageList.get(i).getAreaId().equals(mZoneBean.getId())) {
                            mSetLinkageResultBeanList.add(linkageList.get(i));
                        }
                    }

                } else if (mDataType == 8) {
                    updateGatewayList();
                    updateAllAdapter();
                } else if (mDataType == 9) {
                    List<SLightBean> list = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid()).getSub().getsLightBeanList();
                    mDeviceViewBeanList.clear();
                    for (int k = 0; k < list.size(); k++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(k).getEpid());
                        if (deviceViewBean != null && Integer.parseInt(deviceViewBean.getEtype(), 16) != 0x01 && "0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            mDeviceViewBeanList.add(deviceViewBean);
                        }
                    }
                    // Devices sort by numeric zone id, then by the online/offline status string
                    // parsed as an integer. If either value is not a number the pair compares as
                    // equal rather than failing the reload.
                    Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
                        @Override
                        public int compare(DeviceViewBean device1, DeviceViewBean device2) {
                            try {
                                String sts1 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(device1.getEpid());
                                String sts2 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(device2.getEpid());
                                // Subtracting ints orders correctly only while the ids are small
                                // enough that the difference cannot overflow.
                                int zoneIdResult = Integer.parseInt(device1.getZoneId()) - Integer.parseInt(device2.getZoneId());
                                return 0 == zoneIdResult ? Integer.parseInt(sts1) - Integer.parseInt(sts2) : zoneIdResult;
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                } else if (mDataType == 10) {
                    List<String> list = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid()).getMemberList();
                    mDeviceViewBeanList.clear();
                    for (int k = 0; k < list.size(); k++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(k));
                        // Unlike the other branches this one keeps only group entries, those whose
                        // group flag is not "0", taken from the member list.
                        if (deviceViewBean != null && !"0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            mDeviceViewBeanList.add(deviceViewBean);
                        }
                    }
                } else if (mDataType == 11) {//情景终端页面
                    mSceneList.clear();
                    for (int j = 0; j < IndexUtil.getZoneList().size(); j++) {
                        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(j));
                        if (zoneBean != null) {
                            List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(zoneBean.getFloorId() + "_" + zoneBean.getId());
                            for (int i = 0; i < areaDaliSceneList.size(); i++) {
                                ScenePageBean scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(1);
                                scenePageBean.setObject(areaDaliSceneList.get(i));
                                // A DALI scene is shown only when its parent epid equals this
                                // device's epid, collecting scenes from every zone under this one
                                // device.
                                if (IndexUtil.getEpidFindParentEpid(areaDaliSceneList.get(i).getEpid()).equals(mDeviceViewBean.getEpid())) {
                                    mSceneList.add(scenePageBean);
                                }
                            }
                        }
                    }
                } else if (mDataType == 12) {//筛选单设备网关的所有灯
                    List<SLightBean> list = mDeviceViewBean.getSub().getsLightBeanList();
                    mDeviceViewBeanList.clear();
                    // mPagerIndex selects the floor, so lights on other floors of this gateway are
                    // left out.
                    String floorId = IndexUtil.getFloorList().get(mPagerIndex);
                    for (int i = 0; i < list.size(); i++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(i).getEpid());
                        if (deviceViewBean != null && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()) && floorId.equals(deviceViewBean.getFloorId()))
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                } else if (mDataType == 14) {
                    // A fresh list is built instead of clearing, so the list the adapter held
                    // before is not changed while the background pass runs.
                    mDeviceViewBeanList = new ArrayList<>();
                    List<DeviceViewBean> commonDeviceData = ((ZoneDeviceFragment) parentFragment).getDeviceDataUpdate(mZoneBean);
                    for (int i = 0; i < commonDeviceData.size(); i++) {
                        DeviceViewBean deviceViewBean = commonDeviceData.get(i);
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()))
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                    DeviceListFragment.setEditMode(false);
                }
                // This runs inside the emitter body for every data type, so it touches the refresh
                // layout from whatever thread subscribes.
                srl.setEnableLoadMore(false);
                emitter.onNext(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Linkages are posted on the main thread after the background pass has filtered
                // the device and linkage lists.
                if (mDataType == 7)
                    postGetLinkageList();

                initAdapter();
                // A new Handler is created on each successful reload, on the main thread, so it
                // binds to the main looper.
                mHandler = new Handler();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception in the reload, such as a bad cast of the parent fragment or a
                // parse failure, ends here and the adapter is not rebuilt.
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Scene entries are added in a fixed order: DALI area scenes as type 2, the parent's scene
     * devices as type 1, zone groups as type 4, then zone-matching scenes from getLonSceneList as
     * type 8.
     */
    private void loadSceneData() {
        Fragment parentFragment = getParentFragment();
        mSceneList.clear();
        AreaDeviceFragment fragment = (AreaDeviceFragment) parentFragment;
        List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(mZoneBean.getFloorId() + "_" + mZoneBean.getId());
        // The parent's scene list is deep-copied so later edits to mDeviceIBeanList do not change
        // the parent's data.
        mDeviceIBeanList = CommonUtils.deepCopy(fragment.getCommonDeviceData_scene());
        List<DeviceViewBean> groupByZoneId = IndexUtil.getGroupByZoneId(mZoneBean.getId());
        List<DeviceIBean> lonSceneList = IndexUtil.getLonSceneList();
        for (int i = 0; i < areaDaliSceneList.size(); i++) {
            DeviceIBean bean = areaDaliSceneList.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(2);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < mDeviceIBeanList.size(); i++) {
            DeviceIBean bean = mDeviceIBeanList.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(1);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < groupByZoneId.size(); i++) {
            DeviceViewBean bean = groupByZoneId.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(4);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < lonSceneList.size(); i++) {
            DeviceIBean bean = lonSceneList.get(i);
            // Unlike the other scene sources, this list is global and is filtered by this zone's
            // id.
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid()) && mZoneBean.getId().equals(bean.getZoneId())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(8);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        // loadSceneData runs off the main thread inside reloadData, so the adapter is notified on
        // the UI thread. It is skipped when no scene adapter exists yet.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter_scene != null)
                    mAdapter_scene.notifyDataSetChanged();
            }
        });
    }
}
