/*
 * Lets the user pick the result actions of a linkage and returns them to the fragment that opened
 * it. initData builds three groups: system messages (APP and SMS), scenes and online devices. It
 * restores any earlier selection, then copies the groups into a displayed list that the expandable
 * list shows and that the area and type popups filter. After the list is shown, a background task
 * loads cameras from the EZOpenSDK cloud and puts them at the top of the device group. The
 * action-bar button collects every selected child from the master list, merges APP/SMS and camera
 * picks into single entries, and passes the result back through the fragment result before
 * popping.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectConditionAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectGroup;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectResultAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group index is fixed: 0 is system messages, 1 is scenes, 2 is devices. Both popups,
 * updateAdapter and the camera insert use these indexes to reach the same group in mList and
 * mFilterList.
 */
public class LinkageSelectResultFragment extends BaseSupportBackFragment {
    private LinkageSelectResultAdapter mAdapter;
    private LevitateHeaderExpandListView mExpandListView;
    private MyLoadStateView mMyLoadStateView;
    /**
     * Master groups with every child. Filters read from here and never shrink it, and the result
     * button collects the selection from here.
     */
    private final List<LinkageSelectGroup> mList = new ArrayList<>();
    /**
     * Groups the adapter shows. updateAdapter rebuilds a group's children here from the matching
     * mList group, so its lists may be a filtered subset.
     */
    private final List<LinkageSelectGroup> mFilterList = new ArrayList<>();
    /**
     * After initData this points at mList's device group list, so cameras added to it also land in
     * the master list.
     */
    private List<LinkageSelectChild> mList_child_device;
    /**
     * Bundle key under which the selected children travel back to the caller as an ArrayList.
     */
    public final static String KEY_LINKAGESELECTCHILD = "key_linkageselectchild";
    /**
     * The result button refills this with the plain device and scene picks. initData reads it to
     * restore an earlier selection.
     */
    private final ArrayList<LinkageSelectChild> mList_linkageSelectChild = new ArrayList<>();
    /**
     * Camera saved with a restored selection. A camera whose serial matches its did is shown
     * pre-selected.
     */
    private IPCBean mIPCBean;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_add_result;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void initView(View view) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        // Builds the result. A selected APP or SMS child becomes one system entry with type "-1".
        // A selected camera becomes one entry with type "-3". Every other selected child is passed
        // on as it stands.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Selection is read from mList, which holds the same children as the displayed
                // mFilterList, so entries hidden by a filter are kept. The list is cleared first so
                // that pressing the button again does not duplicate entries.
                mList_linkageSelectChild.clear();
                LinkageSelectChild child_sys = null;
                LinkageSelectChild child_sensor = null;
                for (LinkageSelectGroup linkageSelectHead : mList) {
                    List<LinkageSelectChild> children = linkageSelectHead.getChildren();
                    if (children != null) {
                        for (LinkageSelectChild child : children) {
                            if (child.isSelected()) {
                                // APP and SMS fold into one child whose two-digit code marks each
                                // channel. APP alone gives "10", SMS alone gives "01", and both
                                // give "11". APP is listed before SMS in the system group, so with
                                // both picked the APP child carries the "11" code.
                                if (child.getIntType() == LinkageSelectChild.TYPE_MSG_APP || child.getIntType() == LinkageSelectChild.TYPE_MSG_SHORT_MSG) {
                                    if (child_sys == null) {
                                        if (child.getIntType() == LinkageSelectChild.TYPE_MSG_APP) {
                                            child.setSysMsgType("10");
                                        }
                                        if (child.getIntType() == LinkageSelectChild.TYPE_MSG_SHORT_MSG) {
                                            child.setSysMsgType("01");
                                        }
                                        child_sys = child;
                                    }else {
                                        child_sys.setSysMsgType("11");
                                    }
                                } else if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                                    child_sensor = child;
                                } else {
                                    mList_linkageSelectChild.add(child);
                                }
                            }
                        }
                    }
                }
                // Nothing selected in any group, so a toast is shown and the screen stays open.
                if (mList_linkageSelectChild.isEmpty() && child_sys == null && child_sensor == null) {
                    BdToastUtil.show("至少选择一个条件");
                    return;
                }
                // Output order is fixed: system entry first, then the camera, then the remaining
                // picks in group order. setType changes the child objects themselves, and those
                // objects are also held in mList.
                ArrayList<LinkageSelectChild> linkageSelectChildren = new ArrayList<>();
                if (child_sys != null) {
                    child_sys.setType("-1");
                    linkageSelectChildren.add(child_sys);
                }
                if (child_sensor != null) {
                    child_sensor.setType("-3");
                    linkageSelectChildren.add(child_sensor);
                }

                linkageSelectChildren.addAll(mList_linkageSelectChild);

                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_LINKAGESELECTCHILD, linkageSelectChildren);
                // The result is set before pop so the previous fragment receives it as it comes
                // back.
                setFragmentResult(Activity.RESULT_OK, bundle);
                pop();
            }
        });

        mMyLoadStateView = findView(R.id.myLoadStateView);

        mExpandListView = findView(R.id.levitateHeaderExpandListView);
    }

    @Override
    public void viewClickEvent(View view) {

    }

    /**
     * Shared by both popups: each show assigns a new window here, and the item click dismisses
     * whichever window was last assigned.
     */
    QuickPopupWindow qpw;

    /**
     * Shows the zone ids in a drop-down under the arrow icon. Id "0" means all zones. Picking one
     * stores it on the displayed group and refilters that group with the group's current type
     * filter.
     */
    private void showAreaPopupWindow(List<String> list, final ImageView iv, final int groupPosition) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        BaseQuickAdapter quickAdapter = new AreaAdapter(R.layout.item_main_page_add, list);
        rv.setAdapter(quickAdapter);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine itemLine = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            itemLine.setDrawable(drawable);
        }
        // The RecyclerView is freshly inflated, so the count is zero here and the divider is added
        // once.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(itemLine);
        }
        quickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String item = (String) adapter.getItem(position);

                // groupPosition indexes mFilterList, and updateAdapter uses the same index in
                // mList, so both lists must keep the same group order.
                LinkageSelectGroup linkageSelectHead = mFilterList.get(groupPosition);
                linkageSelectHead.setZoneId(item);
                if (mAdapter != null) {
                    updateAdapter(groupPosition, item, mFilterList.get(groupPosition).getEtype());
                }
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow however the popup closes, whether by item click or by touching
                // outside.
                iv.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        iv.setImageResource(R.mipmap.ic_arrow_up);
        // The -200 x offset moves the popup left of the arrow so it can open toward the left.
        qpw.showAsDropDown(iv, -200, 0, Gravity.CENTER);
    }

    /**
     * Same as the area popup, but the list holds device types, and the pick sets the group's type
     * filter while its zone filter stays as it is.
     */
    private void showEtypePopupWindow(List<String> list, final ImageView iv, final int groupPosition) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView rv = view.findViewById(R.id.recyclerView);
        BaseQuickAdapter quickAdapter = new EtypeAdapter(R.layout.item_main_page_add, list);
        rv.setAdapter(quickAdapter);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine itemLine = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            itemLine.setDrawable(drawable);
        }
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(itemLine);
        }
        quickAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String item = (String) adapter.getItem(position);

                LinkageSelectGroup linkageSelectHead = mFilterList.get(groupPosition);
                linkageSelectHead.setEtype(item);
                if (mAdapter != null) {
                    updateAdapter(groupPosition, mFilterList.get(groupPosition).getZoneId(), item);
                }
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        iv.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(iv);
    }

    @Override
    public void initData() {
        // State 1 shows the loading view while the groups are built. handleView switches it to 0
        // and shows the list.
        mMyLoadStateView.showLoadStateView(1);
        mExpandListView.setVisibility(View.GONE);

        // handleData fills mList and mFilterList, and handleView then builds the adapter over
        // them. The camera task starts only after the adapter exists, because its callback adds to
        // mFilterList and notifies mAdapter.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void handleData() {
                LinkageSelectGroup linkageSelectHead_sys = new LinkageSelectGroup();
                linkageSelectHead_sys.setName("系统消息");
                List<LinkageSelectChild> child_sys = new ArrayList<>();

                LinkageSelectChild linkageSelectChild_APP = new LinkageSelectChild();
                linkageSelectChild_APP.setType(LinkageSelectChild.TYPE_MSG_APP);
                linkageSelectChild_APP.setName("APP");
                linkageSelectChild_APP.setDes("报警信息");
                child_sys.add(linkageSelectChild_APP);

                // The APP and SMS children are kept in locals so the restore loop below can set
                // their alarm and selected state directly.
                LinkageSelectChild linkageSelectChild_SMS = new LinkageSelectChild();//短信
                linkageSelectChild_SMS.setType(LinkageSelectChild.TYPE_MSG_SHORT_MSG);
                linkageSelectChild_SMS.setName("短信");
                child_sys.add(linkageSelectChild_SMS);

                linkageSelectHead_sys.setChildren(child_sys);
                mList.add(linkageSelectHead_sys);

                LinkageSelectGroup linkageSelectHead_scene = new LinkageSelectGroup();
                linkageSelectHead_scene.setName("全部场景");
                List<LinkageSelectChild> child_scene = new ArrayList<>();
                LinkageSelectGroup linkageSelectHead_device = new LinkageSelectGroup();
                linkageSelectHead_device.setName("全部设备");
                mList_child_device = new ArrayList<>();
                //设备组装
                List<FloorBean> floorBeanList = StoreAppMember.getInstance().getHomeBean(mActivity).getFloorBeanList();
                // Walks every floor, then every zone, then every device of the stored home.
                // Devices that CommonToolUtils.showDevice rejects are skipped.
                for (int i = 0; i < floorBeanList.size(); i++) {
                    FloorBean floorBean = floorBeanList.get(i);
                    List<ZoneBean> zoneList = floorBean.getmZoneList();
                    for (ZoneBean zoneBean : zoneList) {
                        List<DeviceViewBean> deviceList = zoneBean.getDeviceList();
                        for (DeviceViewBean data : deviceList) {
                            if (!CommonToolUtils.showDevice(mActivity, data.getEpid())) {
                                continue;
                            }
                            String etype = data.getEtype();
                            // The type string is read as hex, so "10" gives 16 and "FD" gives 253.
                            // A string that is not valid hex makes parseInt throw a
                            // NumberFormatException.
                            int i_etype = Integer.parseInt(etype, 16);

                            // Type 1 entries are not offered as devices. Each DeviceIBean in their
                            // command list becomes a scene child instead, and it is stamped with
                            // its zone id and name so updateAdapter can filter it by zone.
                            if (i_etype == 1) {
                                List<DeviceIBean> deviceIList = data.getDeviceCmdBean().getmDeviceIList();
                                for (int j = 0; j < deviceIList.size(); j++) {
                                    DeviceIBean deviceIBean = deviceIList.get(j);
                                    deviceIBean.setZoneId(zoneBean.getId());
                                    deviceIBean.setZoneName(zoneBean.getName());
                                    LinkageSelectChild child = new LinkageSelectChild();
                                    child.setType(data.getEtype());
                                    child.setObject(deviceIBean);
                                    child.setName(deviceIBean.getName());
                                    child.setDes(floorBean.getName() + " " + zoneBean.getName());
                                    child_scene.add(child);
                                }
                                continue;
                            }

                            LinkageSelectChild child = new LinkageSelectChild();
                            child.setType(data.getEtype());
                            child.setObject(data);
                            child.setName(data.getName());
                            child.setDes(floorBean.getName() + " " + zoneBean.getName());//楼层 区域
                            String states = MyApplication.getInstance().getCurrentDeviceOnlineOffline(data.getEpid());
                            // A device is listed only when its type is none of 16, 20, 253, 18, 33
                            // or 12 and its online state string equals "0". Any other device is
                            // built but dropped.
                            if (i_etype != 16 && i_etype != 20 && i_etype != 253 && i_etype != 18 && i_etype != 33 && i_etype != 12 && "0".equals(states)) {
                                mList_child_device.add(child);
                            }
                        }
                    }
                }

                linkageSelectHead_scene.setChildren(child_scene);
                mList.add(linkageSelectHead_scene);

                linkageSelectHead_device.setChildren(mList_child_device);
                mList.add(linkageSelectHead_device);

                // Each stored pick marks the matching new child as selected. This runs before the
                // deep copy, so the marks are carried into both lists.
                if (mList_linkageSelectChild != null) {
                    for (LinkageSelectChild linkageSelectChild : mList_linkageSelectChild) {
                        if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_All) {
                            String sysMsgType = linkageSelectChild.getSysMsgType();
                            LinkageAlarmBean sysAlarm = linkageSelectChild.getSysAlarm();
                            linkageSelectChild_APP.setSysAlarm(sysAlarm);
                            linkageSelectChild_SMS.setSysAlarm(sysAlarm);
                            // The code is read one digit per channel: "10" selects APP only, "01"
                            // SMS only, "11" both. This matches the codes the result button
                            // writes. A code shorter than two characters makes substring throw.
                            linkageSelectChild_APP.setSelected("1".equals(sysMsgType.substring(0, 1)));
                            linkageSelectChild_SMS.setSelected("1".equals(sysMsgType.substring(1, 2)));
                        } else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                            // The camera can't be matched yet because cameras load later. It is
                            // stored and matched by serial in initData_getEZCameraList.
                            mIPCBean = linkageSelectChild.getIpcBean();
                        } else {
                            // Both beans start empty, so a pick of one kind gets an empty bean for
                            // the other. The epid match then searches the device group for a
                            // DeviceViewBean pick and the scene group for a DeviceIBean pick.
                            DeviceViewBean deviceViewBean = new DeviceViewBean();
                            DeviceIBean deviceIBean = new DeviceIBean();
                            if (linkageSelectChild.getObject() instanceof DeviceViewBean) {
                                deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
                            } else if (linkageSelectChild.getObject() instanceof DeviceIBean) {
                                deviceIBean = (DeviceIBean) linkageSelectChild.getObject();
                            }

                            for (LinkageSelectChild child_sensor : mList_child_device) {
                                DeviceViewBean deviceViewBean_sensor = (DeviceViewBean) child_sensor.getObject();
                                if (deviceViewBean_sensor.getEpid().equals(deviceViewBean.getEpid())) {
                                    child_sensor.setSelected(true);
                                    break;
                                }
                            }
                            // A scene matches only when both epid and val are equal, since one
                            // device yields several scene children that share an epid.
                            for (LinkageSelectChild child_scene_ : child_scene) {
                                DeviceIBean deviceIBean_scene = (DeviceIBean) child_scene_.getObject();
                                if (deviceIBean_scene.getEpid().equals(deviceIBean.getEpid())
                                        &&
                                        deviceIBean_scene.getVal().equals(deviceIBean.getVal())) {
                                    child_scene_.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                }

                // mFilterList holds deep copies, and mList then takes the same copies in lists of
                // its own, so filtering keeps the selection made in the list. The groups keep a
                // fixed order: index 0 is system, 1 is scene, 2 is device. That order is what lets
                // groupPosition index both lists.
                mFilterList.add(CommonUtils.deepCopy(linkageSelectHead_sys));
                mFilterList.add(CommonUtils.deepCopy(linkageSelectHead_scene));
                mFilterList.add(CommonUtils.deepCopy(linkageSelectHead_device));
                for (int k = 0; k < mFilterList.size(); k++) {
                    mList.get(k).setChildren(new ArrayList<>(mFilterList.get(k).getChildren()));
                }
                // The device group list is replaced by the copy above, so the field is re-pointed
                // to it. Without this, later camera inserts would go to a list that no group
                // holds.
                mList_child_device = mList.get(2).getChildren();
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void handleView() {
                initAdapter();
                mMyLoadStateView.showLoadStateView(0);
                mExpandListView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();

                // Runs on each initData call; with no network or no cameras the device group keeps
                // only the local devices.
                GetCamersInfoListTask getCamersInfoListTask = new GetCamersInfoListTask();
                getCamersInfoListTask.execute();

            }
        });


    }

    /**
     * Labels zone ids in the area popup. "0" reads as all zones, an id with a known zone shows
     * that zone's name, and any other id shows an unknown-area label.
     */
    class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(item);
            if ("0".equals(item)) {
                helper.setText(R.id.tv, "全部区域");
            } else if (zoneBean != null) {
                helper.setText(R.id.tv, CommonToolUtils.getAreaNameByAreaId(item));
            } else {
                helper.setText(R.id.tv, "未知区域");
            }
        }
    }

    /**
     * Labels type strings in the type popup, with "0" read as all devices.
     */
    class EtypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public EtypeAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            if ("0".equals(item)) {
                helper.setText(R.id.tv, "全部设备");
            } else {
                helper.setText(R.id.tv, CommonToolUtils.getDeviceTypeNameByEtype(item));
            }
        }
    }

    private void initAdapter() {
        mExpandListView.setHeaderView(getLayoutInflater().inflate(R.layout.item_expendlistview_head, null));

        // The adapter is given mFilterList itself, so updateAdapter and the camera insert change
        // its data in place and only need a notify.
        mAdapter = new LinkageSelectResultAdapter(mActivity, mExpandListView, mFilterList);
        mExpandListView.setAdapter(mAdapter);
        mAdapter.setFilterListener(new LinkageSelectConditionAdapter.FilterListener() {
            @Override
            public void onShowAreaQPW(int groupPosition, ImageView iv) {
                // The area choices are "0" followed by the ids from IndexUtil.getZoneList,
                // whichever group opened the popup.
                List<String> list = new ArrayList<>();
                list.add("0");
                List<String> tArea = IndexUtil.getZoneList();
                list.addAll(tArea);
                showAreaPopupWindow(list, iv, groupPosition);
            }

            @Override
            public void onShowEtypeQPW(int groupPosition, ImageView iv) {
                List<String> list = new ArrayList<>();
                // Types are collected from the full mList group, so the choices do not shrink
                // after a filter is applied. Only DeviceViewBean children count, each type once in
                // first-seen order. Scene and camera children add none, so the scene group offers
                // only "0".
                for (int i = 0; i < mList.get(groupPosition).getChildren().size(); i++) {
                    Object object = mList.get(groupPosition).getChildren().get(i).getObject();
                    if (object != null && object instanceof DeviceViewBean) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) object;
                        if (!list.contains(deviceViewBean.getEtype())) {
                            list.add(deviceViewBean.getEtype());
                        }
                    }
                }
                // "0" goes first so all devices is always the top choice.
                if (!list.contains("0")) {
                    list.add(0, "0");
                }
                showEtypePopupWindow(list, iv, groupPosition);
            }

            @Override
            public void onClick(int groupPosition) {

            }
        });

    }

    /**
     * Loads the cloud camera list off the main thread and returns null when there is no network or
     * the SDK throws. onPostExecute then goes on only for a non-empty list.
     */
    private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... params) {
            if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
                return null;
            }
            try {
                // Page 0 with page size 100, so at most the first 100 cameras of the account are
                // offered.
                List<EZDeviceInfo> results = EZOpenSDK.getInstance().getDeviceList(0, 100);
                //去除无数据权限的相机
                String noDataScopeIpc = StoreAppMember.getInstance().getLoginInfo(mActivity).getNoDataScopeIpc();
                // Cameras whose serial appears in the no-data-scope string are removed. The string
                // is split on AppConfig.SEPARATOR_DOTE, so two serials joined by that separator
                // remove both, and an empty string removes none.
                List<String> list = new ArrayList<>();
                if (!StringUtils.isEmpty(noDataScopeIpc)) {
                    list.addAll(Arrays.asList(noDataScopeIpc.split(AppConfig.SEPARATOR_DOTE)));
                }
                List<EZDeviceInfo> results_2 = new ArrayList<>();
                if (results != null) {
                    for (EZDeviceInfo ezDeviceInfo : results) {
                        if (!list.contains(ezDeviceInfo.getDeviceSerial())) {
                            results_2.add(ezDeviceInfo);
                        }
                    }
                }
                return results_2;

            } catch (BaseException e) {
                e.getObject();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> results) {
            super.onPostExecute(results);
            if (results != null && !results.isEmpty()) {
                initData_getEZCameraList(results);
            }
        }
    }

    /**
     * Asks the app server for its camera list, then turns each SDK camera into a selectable camera
     * child. The server list is used here only as a non-null check, and the children are built
     * from the SDK list.
     */
    private void initData_getEZCameraList(final List<EZDeviceInfo> resultsFromEz) {
        AoogeeApi.getInstance().postGetEZCameraList(mActivity, new RequestCallBack() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(String code, Object bean) throws Exception {
                List<LinkageSelectChild> list = new ArrayList<>();
                List<?> baseEZDeviceBeanList = (List<?>) bean;
                if (resultsFromEz != null && baseEZDeviceBeanList != null) {
                    for (EZDeviceInfo ezDeviceInfo : resultsFromEz) {
                        LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                        linkageSelectChild.setType(LinkageSelectChild.TYPE_MONITOR);
                        linkageSelectChild.setObject(ezDeviceInfo);
                        linkageSelectChild.setName(ezDeviceInfo.getDeviceName());
                        // An SDK status of 1 is shown as online; every other status is shown as
                        // offline.
                        linkageSelectChild.setDes(ezDeviceInfo.getStatus() == 1 ? "设备在线" : "设备不在线");
                        // Restores a camera pick: the camera whose serial equals the stored did is
                        // pre-selected and carries the stored IPCBean.
                        if (mIPCBean != null && mIPCBean.getDid().equals(ezDeviceInfo.getDeviceSerial())) {
                            linkageSelectChild.setSelected(true);
                            linkageSelectChild.setIpcBean(mIPCBean);
                        }
                        list.add(linkageSelectChild);
                    }

                }
                if (!list.isEmpty()) {
                    for (LinkageSelectChild child : list) {
                        // Each camera is inserted at index 0, so the cameras end up above all
                        // other devices, in reverse order of the SDK list. They go into the mList
                        // device group and into the displayed device group in mFilterList.
                        mList_child_device.add(0, child);
                        // This adds to the displayed list only. If a filter has already rebuilt
                        // that list from mList, the camera also reaches it by way of the mList
                        // insert.
                        mFilterList.get(2).getChildren().add(0, child);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String code, Object msg) {
                // Server failure shows a toast; the cameras from the SDK are not added.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Rebuilds the displayed children of one group from that group's full list in mList. The same
     * child objects are reused, so selection marks stay on them when the filter changes.
     */
    private void updateAdapter(int groupPosition, String zoneId, String etype) {
        List<LinkageSelectChild> children = mFilterList.get(groupPosition).getChildren();
        children.clear();
        List<LinkageSelectChild> allChildren = mList.get(groupPosition).getChildren();
        // With both filters at "0", the full list comes back in its original order.
        if ("0".equals(zoneId) && "0".equals(etype)) {
            children.addAll(allChildren);
        } else {
            for (int i = 0; i < allChildren.size(); i++) {
                Object object = allChildren.get(i).getObject();
                if (object instanceof DeviceViewBean) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) object;
                    String zoneId_ = deviceViewBean.getZoneId();
                    String etype_ = deviceViewBean.getEtype();
                    // A device is kept when its zone matches or the zone filter is "0", and its
                    // type matches or the type filter is "0". For zone "3" with type "0", every
                    // device in zone "3" is kept.
                    if ((zoneId_.equals(zoneId) || "0".equals(zoneId)) && (etype_.equals(etype) || "0".equals(etype))) {
                        children.add(allChildren.get(i));
                    }
                } else if (object instanceof DeviceIBean) {
                    DeviceIBean deviceIBean = (DeviceIBean) object;
                    String zoneId_ = deviceIBean.getZoneId();
                    if (zoneId_.equals(zoneId)) {
                        children.add(allChildren.get(i));
                    }
                }
            }
        }
        // Children of any other object type, such as cameras or the APP/SMS entries, are left out
        // while a filter is active. They return once both filters are "0".
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

}
