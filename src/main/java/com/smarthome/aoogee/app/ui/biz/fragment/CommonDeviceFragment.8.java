package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.flyco.dialog.listener.OnBtnClickL;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.SceneEpsBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonDeviceFragment extends BaseFragment {
    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    public DeviceListAdapter mAdapter_device;
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;
    ZoneBean mZoneBean;
    int completeCnt;
    int waitingCnt;
    long currentTimeMillis;
    private AffairManager mAffairManager;
    private List<String> unbindList = new ArrayList<>();

    /**
     * This pairs an action with its target object so the affair manager can process queued
     * operations.
     */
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
            AMB_ACTION_QUEUE, AMB_ACTION_DELETE, AMB_ACTION_DISSOLVE, AMB_ACTION_GET1
        }
    }

    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    /**
     * 暂时隐藏起来的条目，需要时再移回 mDeviceIBeanList
     */
    private final List<DeviceIBean> mDeviceIBeanListRest = new ArrayList<>();
    public SceneCommonAdapter mAdapter_scene;
    public SceneCommonAdapter mAdapter_scene_rest;
    /**
     * 联动的适配器
     */
    LinkageListAdapter mAdapter_linkage;

    /**
     * 加载联动中的设备，并按 position 所在的页（每页4个）在显示/隐藏集合之间移动条目
     *
     * @param position   所在位置
     */
    private void initDataStep2(final LinkageBean linkageBean, final int position, final boolean isOriginal) {
        // Without subscribeOn, the parsing and the MQTT status queries run on the calling thread.
        // Only the list moves and adapter refreshes are switched to the main thread.
        Observable.create(
                new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        try {
                            Map<String, DeviceViewBean> deviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
                            if (linkageBean != null) {
                                String eps = linkageBean.getEps();
                                if (!StringUtils.isEmpty(eps)) {
                                    List<LinkageDeviceTempBean> eps1 = JSON.parseArray(eps, LinkageDeviceTempBean.class);
                                    if (eps1 != null && !eps1.isEmpty()) {
                                        for (LinkageDeviceTempBean linkageDeviceTempBean : eps1) {
                                            // Entries are looked up in the shared map by the
                                            // "map_key_viewbean_" + epid key. Epids missing from
                                            // the map are skipped, and no status query is sent for
                                            // them.
                                            DeviceViewBean viewBean = deviceViewBeanMap.get(String.format("map_key_viewbean_%1$s", linkageDeviceTempBean.getEpid()));
                                            if (viewBean != null) {
                                                sendMqttSearchDevStatusMsg(viewBean.getEpid());
                                                mDeviceViewBeanList.add(viewBean);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This emits whether or not parsing succeeded, because any exception above
                        // is only printed. The main-thread step therefore always runs and
                        // refreshes the lists.
                        emitter.onNext(0);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                int ersize = 0;
                                // ersize starts at 0, so this checks whether no linkage device was
                                // found. In that case every hidden item is restored, whatever
                                // position and isOriginal say.
                                if (mDeviceViewBeanList.size() == ersize) {
                                    int si = mDeviceIBeanListRest.size();
                                    for (int i = 0; i < si; i++) {
                                        // This always takes index 0, so the whole hidden list is
                                        // moved back in order, and si is captured before the list
                                        // starts shrinking.
                                        mDeviceIBeanList.add(mDeviceIBeanListRest.get(ersize));
                                        mDeviceIBeanListRest.remove(ersize);
                                    }

                                    if (mAdapter_scene != null) {
                                        mAdapter_scene.notifyDataSetChanged();
                                    }
                                    if (mAdapter_scene_rest != null) {
                                        mAdapter_scene_rest.notifyDataSetChanged();
                                    }
                                    if (mAdapter_device != null) {
                                        mAdapter_device.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                int index = 0;
                                if (isOriginal) { // 把显示的移到隐藏的集合
                                    // The boundary is the start of the page after the one holding
                                    // position, with 4 items per page. For example, position 5
                                    // gives (5 / 4 + 1) * 4 = 8, so items from index 8 onward are
                                    // hidden.
                                    index = (position / 4 + 1) * 4;
                                    if (mDeviceIBeanList.size() > index) {
                                        int size = mDeviceIBeanList.size();
                                        DeviceIBean info;
                                        // This always reads and removes at the fixed index because
                                        // each removal shifts the next item into that slot. The
                                        // loop runs size - index times, so it empties the tail.
                                        for (int i = index; size > i; i++) {
                                            info = mDeviceIBeanList.get(index);
                                            // Inserting at an increasing ersize keeps the moved
                                            // items in their original order at the head of the
                                            // hidden list, ahead of anything already hidden.
                                            mDeviceIBeanListRest.add(ersize, info);
                                            mDeviceIBeanList.remove(index);
                                            ersize = ersize + 1;
                                        }
                                    }
                                } else { // 把隐藏的移到显示的集合
                                    int epAreaPageSize = 4;
                                    // This is the same page boundary as the hide branch. Position
                                    // 5 restores up to 8 items, taken from the head of the hidden
                                    // list, and stops early once that list is empty.
                                    int size = (position / epAreaPageSize + 1) * epAreaPageSize;
                                    for (int i = 0; i < size; i++) {
                                        if (mDeviceIBeanListRest.size() > 0) {
                                            // ersize is still 0 here, so items always come from
                                            // the head of the hidden list and are appended in
                                            // their original order.
                                            mDeviceIBeanList.add(mDeviceIBeanListRest.get(ersize));
                                            mDeviceIBeanListRest.remove(ersize);
                                        }
                                    }
                                }

                                if (mAdapter_scene != null) {
                                    mAdapter_scene.notifyDataSetChanged();
                                }
                                if (mAdapter_scene_rest != null) {
                                    mAdapter_scene_rest.notifyDataSetChanged();
                                }
                                if (mAdapter_device != null) {
                                    mAdapter_device.notifyDataSetChanged();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
    }


    /**
     * 跳转到场景详情页，携带联动中的场景数据
     **/
    private void goToSceneDetail(List<LinkageBean> linkageBeanList,
                                 DeviceIBean deviceIBean) {
        // With no linkage there is nothing to show, so the detail page is not opened.
        if (linkageBeanList == null || linkageBeanList.size() == 0) {
            return;
        }
        ArrayList<LinkageBean> linkageCopy = new ArrayList<>();
        ArrayList<SceneEpsBean> sceneEpsList = new ArrayList<>();   // putParcelableArrayList 需要 ArrayList
        linkageCopy.addAll(linkageBeanList);
        if (linkageCopy.size() == 0) {
            return;
        }
        for (LinkageBean linkageBean : linkageCopy) {
            // The eps of every linkage are parsed and concatenated into one list, so the detail
            // page receives all scene entries together.
            sceneEpsList.addAll(JSON.parseArray(linkageBean.getEps(), SceneEpsBean.class));
        }
        // Navigation only happens when the parent is a BaseSupportBackFragment. Otherwise the
        // parsed data is dropped silently.
        if (getParentFragment() instanceof BaseSupportBackFragment) {
            BaseSupportBackFragment parentFragment = (BaseSupportBackFragment) getParentFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("keyLinkageList", sceneEpsList);
            bundle.putSerializable("keyDeviceIBean", deviceIBean);
            SceneDetailFragment fragment = new SceneDetailFragment();
            fragment.setArguments(bundle);
            parentFragment.start(fragment);
        }
    }

    /**
     * 解除设备
     */
    final void deleteDeviceFromPlatform(final String epid) {
        for (int j = 0; j < mDeviceViewBeanList.size(); ++j) {
            if (mDeviceViewBeanList.get(j).getEpid().equals(epid)) {
                mDeviceViewBeanList.remove(j);
                break;
            }
        }
        // 解绑了子设备，刷新页面
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        // Sub-light entries of the device are also removed from the displayed list, one first
        // match per sub epid. The device must still be in IndexUtil at this point.
        if (deviceByEpid != null) {
            if (deviceByEpid.getSub().getsLightBeanList().size() > 0) {
                for (int i = 0; i < deviceByEpid.getSub().getsLightBeanList().size(); i++) {
                    String epid1 = ((SLightBean) deviceByEpid.getSub().getsLightBeanList().get(i)).getEpid();
                    for (int j = 0; j < mDeviceViewBeanList.size(); ++j) {
                        if (mDeviceViewBeanList.get(j).getEpid().equals(epid1)) {
                            mDeviceViewBeanList.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        if (mAdapter_device != null) {
            mAdapter_device.setList(mDeviceViewBeanList);
        }
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            if (mDeviceTypeList.get(i).getEpid().equals(epid)) {
                mDeviceTypeList.remove(i);
                break;
            }
        }
        String key = String.format("map_key_viewbean_%1$s", epid);
        // The cached view bean is removed before the platform replies, so it is gone even if the
        // request later fails.
        MyApplication.getInstance().getDeviceViewBeanMap().remove(key);
        if (mDeviceListStickyAreaAdapter2 != null) {
            mDeviceListStickyAreaAdapter2.setList(mDeviceViewBeanList);
            mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
        }
        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object object) throws Exception {
                OnlyEpidResBean onlyEpidResBean = (OnlyEpidResBean) object;
                // Both "0" and "-5" count as success. Only then is the epid dropped from the
                // persisted unbind list and the other pages flagged to reload.
                if (onlyEpidResBean.getStatus().equals("0")
                        || onlyEpidResBean.getStatus().equals("-5")) {
                    unbindList.remove(onlyEpidResBean.getEpid());
                    StoreAppMember.getInstance().setUnbindList(mActivity, unbindList);

                    DeviceListFragment.isDeleteDevice = true;
                    AreaDeviceFragment.isDeleteDevice = true;
                    BdLoadingUtil.cancel();
                    refreshAfterDeleteDevice(epid);
                } else {
                    BdToastUtil.show(onlyEpidResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * This removes only the first entry with a matching epid. epid is the receiver of equals, so a
     * null epid throws here.
     */
    private void deleteList(List<DeviceViewBean> list, String epid) {
        for (int i = 0; i < list.size(); i++) {
            if (epid.equals(list.get(i).getEpid())) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * 修改联动是否有效
     */
    private void modifyLinkageEnable(final LinkageBean linkageBean) {
        AoogeeApi.getInstance().postModifyLinkage(
                linkageBean.getEnable(),
                linkageBean.getId(),
                linkageBean.getName(),
                linkageBean.getFloorId(),
                linkageBean.getAreaId(),
                linkageBean.getIfCt(),
                linkageBean.getIfctDsc(),
                linkageBean.getIfCs(),
                linkageBean.getIfctDsc(),
                linkageBean.getEps(),
                linkageBean.getEpsDsc(),
                linkageBean.getMsgType(),
                linkageBean.getAlarm(),
                linkageBean.getEpids(),
                false,
                linkageBean.getOid(),
                linkageBean.getVal(),
                linkageBean.getCmdEpid(),
                linkageBean.getIfSn(),
                String.valueOf(linkageBean.getAlid()),
                mActivity,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String tag, Object object) throws Exception {
                        // The stored linkage for the current zone is replaced by id and then
                        // persisted. If the id is not found, the list is saved unchanged.
                        LinkageList linkage = StoreAppMember.getInstance().getLinkage(mActivity);
                        List<LinkageBean> linkageList = linkage.getLinkageList(mZoneBean.getId());
                        for (int i = 0; i < linkageList.size(); i++) {
                            if (linkageList.get(i).getId().equals(linkageBean.getId())) {
                                linkageList.set(i, linkageBean);
                                break;
                            }
                        }
                        StoreAppMember.getInstance().setLinkage(linkage, mActivity);
                        mAdapter_linkage.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String tag, Object object) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * 删除网关（网关下还有设备时提示先删除设备）
     */
    private void deleteGateway(final DeviceViewBean deviceViewBean) {
        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(deviceViewBean.getGwMac());
        List<DeviceViewBean> mCurrentDeviceViewBeanList = new ArrayList<>();
        for (int i = 0; i < deviceListByGwMac.size(); i++) {
            // etype is read as a hex string. A value that is not hex throws NumberFormatException
            // and aborts the whole check.
            int etypeHEX = Integer.parseInt(deviceListByGwMac.get(i).getEtype(), 16);
            // Devices whose parent is this gateway are not counted as blocking the deletion, and
            // neither are etypes 0x01 and 0xfd.
            if (deviceViewBean.getEpid().equals(IndexUtil.getEpidFindParentEpid(deviceListByGwMac.get(i).getEpid()))) {
                continue;
            }
            if (etypeHEX == 0x01 || etypeHEX == 0xfd) {
                continue;
            }
            mCurrentDeviceViewBeanList.add(deviceListByGwMac.get(i));
        }


        // If any other device remains, this returns without deleting. The warning dialog is shown
        // only when the sub-light count differs from the gateway device count.
        if (mCurrentDeviceViewBeanList.size() > 0) {
            if (deviceViewBean.getSub().getsLightBeanList().size() == deviceListByGwMac.size()) {

            } else {
                BdDialogUtil.showOneBtnNormalDialog(mActivity, "请先删除该网关下的设备", new String[]{"我知道了"}, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        BdDialogUtil.cancelNormal();
                    }
                });
            }
            return;
        }

        BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AoogeeApi.getInstance().deleteGateway(mActivity, deviceViewBean.getGwMac(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String tag, Object object) throws Exception {
                        EntityBase222 e = (EntityBase222) object;
                        if ("0".equals(e.getStatus())) {
                            BdToastUtil.show("删除成功");
                            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceViewBean.getGwMac(), null);
                        } else {
                            BdToastUtil.show(e.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String tag, Object object) {
                        BdToastUtil.show("删除失败，请联系技术人员解决");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
                // The confirmation dialog closes right after the request is sent. The result is
                // reported only by toast.
                BdDialogUtil.cancel();
            }
        }).show();
    }

    /**
     * This routes the delete by connection and device kind. Over BLE, the platform delete runs
     * only if the local delete reports success.
     */
    final void deleteDeviceRoute(String epid) {
        Log.i(TAG, "删除时间: " + System.currentTimeMillis() + "; " + DateUtil.forYYYYMMDDHHMMSS(System.currentTimeMillis()));
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        if (deviceByEpid == null) {
            BdToastUtil.show("设备不存在");
            return;
        }
        if (CommonToolUtils.isBleConnect()) {
            if (BusinessHandle.getInstance(mActivity).deleteDevice(epid)) {
                deleteDeviceFromPlatform(deviceByEpid.getEpid());
            }
        } else {
            // A groupFlag of "0" marks a single device. Anything else is handled as a group and
            // dissolved member by member.
            boolean b = "0".equals(deviceByEpid.getGroupFlag());
            if (b) {
                String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(epid);
                if (!StringUtils.isEmpty(epidFindParentEpid)) {
                    DeviceViewBean device = IndexUtil.getDeviceByEpid(epidFindParentEpid);
                    // A child device whose parent model is not one of these three is hidden rather
                    // than deleted, and nothing else runs.
                    if (!"0x010C8603".equals(device.getModel())
                            && !"0x010C8712".equals(device.getModel())
                            && !"0x010C8704".equals(device.getModel())) { // 隐藏
                        modifyDoHidden(epid);
                        return;
                    }
                }
                // A device of this model is removed as a gateway by its gwMac, never through
                // deleteDeviceFromPlatform.
                if (deviceByEpid.getModel().equals("0x01148801")) {
                    // 网关按网关删除
                    AoogeeApi.getInstance().deleteGateway(mActivity, deviceByEpid.getGwMac(), new RequestCallBack() {
                        @Override
                        public void onSuccess(String tag, Object object) throws Exception {
                            EntityBase222 e = (EntityBase222) object;
                            if ("0".equals(e.getStatus())) {
                                BdToastUtil.show("删除成功");
                                AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceByEpid.getGwMac(), null);
                            } else {
                                BdToastUtil.show(e.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String tag, Object object) {
                            BdToastUtil.show("删除失败，请联系技术人员解决");
                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });
                } else {
                    String ctrlType = deviceByEpid.getCtrlType();
                    if ("10".equals(ctrlType)
                            || "11".equals(ctrlType)) { // 由网关删除，超时后再从平台删除
                        // The platform delete runs only when this loading dialog times out, after
                        // the given 5. The exit message is sent after the dialog is shown.
                        BdLoadingUtil.createIOSLoading(mActivity, "网关正在删除设备", 5, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                BdToastUtil.show("网关响应超时！");
                                deleteDeviceFromPlatform(epid);
                            }
                        }).show();
                        sendMqttExitMesh(epid);
                    } else {
                        deleteDeviceFromPlatform(epid);
                    }
                }
            } else { // 组设备，逐个解散组成员
                List<DeviceViewBean> list = IndexUtil.getGroupFindMemberList(epid);
                if (list.size() > 0) {
                    // The counters are reset before queuing so that progress is counted only for
                    // this group's members. Each dissolve is handed over with a 100L argument.
                    waitingCnt = list.size();
                    completeCnt = 0;
                    for (DeviceViewBean info :
                            list) {
                        AffairManagerBean bean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_DISSOLVE, info);
                        mAffairManager.handleAffair(bean, 100L);
                    }
                } else { // 组内没有成员，直接删除当前设备
                    deleteDeviceFromPlatform(epid);
                }
            }
        }
    }

    final void deleteDeviceAff(List<DeviceViewBean> deviceList) {
        // 逐个交给事务管理器删除
        if (getActivity() instanceof MainActivity) {
            // The loading indicator appears only when hosted in MainActivity, but the deletes are
            // queued in every case.
            showLoading("删除中");
        }
        for (DeviceViewBean info : deviceList) {
            AffairManagerBean bean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_DELETE, info);
            mAffairManager.handleAffair(bean);
        }
    }
}
