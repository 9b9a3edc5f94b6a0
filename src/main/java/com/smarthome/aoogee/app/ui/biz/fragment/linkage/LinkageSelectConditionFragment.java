/*
 * Builds the screen where a user picks trigger conditions for a linkage, then returns the picks to
 * the caller. initData builds three groups from the floor, zone and device index: one time entry,
 * one scene entry per command of each etype-1 device, and one entry per qualifying device. It then
 * restores any selections passed in under KEY_LINKAGESELECTCHILD and shows the groups through
 * LinkageSelectConditionAdapter. mList keeps every entry per group, while mFilterList holds the
 * lists the adapter shows; both point at the same child objects, so a selection flag set on a
 * shown entry is also seen when the action-bar button scans mList. The area and type popups narrow
 * a group's shown entries through updateAdapter.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectConditionAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectGroup;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动管理模块 中 添加条件的界面
 */
public class LinkageSelectConditionFragment extends BaseSupportBackFragment {

    /**
     * Bundle key used both ways: initData reads the earlier conditions from the arguments under
     * it, and the action-bar handler returns the new selection under it.
     */
    public static final String KEY_LINKAGESELECTCHILD = "key_linkageselectchild";

    /**
     * Argument key for the condition kind; its value decides the title and whether the time entry
     * is a single time point or a time range.
     */
    public static final String KEY_IF_CONDITION_TYPE = "if_condition_type";
    public static int IF_CONDITION_TIME = 1;/*如果-时间*/
    public static int IF_CONDITION_STATE = 2;/*此时正好*/
    /**
     * Set in initParams and defaults to IF_CONDITION_TIME when the argument is absent. For any
     * other value, neither the title branch nor the time-type branch runs.
     */
    private int ifConditionType;

    /**
     * Full child list of each group, at index 0 time, 1 scenes, 2 devices. updateAdapter refills
     * the shown lists from it, and the action-bar handler reads selections from it.
     */
    private final List<LinkageSelectGroup> mList = new ArrayList<>();
    /**
     * Holds the conditions passed in while initData runs. The action-bar handler clears it and
     * reuses it to gather deep copies of the selected non-time entries.
     */
    private ArrayList<LinkageSelectChild> mList_linkageSelectChild = new ArrayList<>();
    /**
     * Lists the adapter displays, at the same indexes as mList. Each group also stores its current
     * zone and etype filter values.
     */
    private final List<LinkageSelectGroup> mFilterList = new ArrayList<>();
    private final String[] filterData = new String[]{"0", "0"};//定义一个0,0按钮 代表全部


    private MyLoadStateView mMyLoadStateView;
    private LevitateHeaderExpandListView mExpandListView;
    private LinkageSelectConditionAdapter mAdapter;
    MyDialog myDialog;
    /**
     * Holds the most recently created popup. The item-click handlers dismiss through this field,
     * so only the popup shown last is closed.
     */
    QuickPopupWindow qpw;
    /**
     * Start and end of a whole day; the default range for the "此时正好" time entry.
     */
    public static final String DEFAULT_TIME_RANGE = "00:00-23:59";
    /**
     * Seven day numbers between pipe separators, used as the default weekday set for the time
     * entry.
     */
    public static final String DEFAULT_TIME_WEEKDAY = "|1|2|3|4|5|6|7|";

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        ifConditionType = args.getInt(KEY_IF_CONDITION_TYPE, IF_CONDITION_TIME);

    }

    @Override
    public void initView(View rootView) {

        MyActionBar myActionBar = findView(R.id.myActionBar);
        if (ifConditionType == IF_CONDITION_TIME) {
            myActionBar.setTitle("如果");
        } else if (ifConditionType == IF_CONDITION_STATE) {
            myActionBar.setTitle("此时正好");
        }
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Cleared first so that pressing the button again does not add duplicates of
                // earlier picks.
                mList_linkageSelectChild.clear();
                // Keeps only the last selected time entry found. Group 0 has a single child, so
                // there is at most one.
                LinkageSelectChild selectChild = null;//时间 条件
                for (LinkageSelectGroup group : mList) {
                    List<LinkageSelectChild> children = group.getChildren();
                    if (children != null) {
                        for (LinkageSelectChild child : children) {
                            if (child.isSelected()) {
                                if (child.getIntType() == LinkageSelectChild.TYPE_TIME_POINT || child.getIntType() == LinkageSelectChild.TYPE_TIME_RANG) {
                                    selectChild = child;
                                } else {
                                    // Non-time entries are deep-copied, so the caller gets objects
                                    // apart from this screen's list items.
                                    LinkageSelectChild outChild = CommonUtils.deepCopy(child);
                                    mList_linkageSelectChild.add(outChild);
                                }
                            }
                        }
                    }
                }
                // The result must hold at least one condition of either kind; otherwise a toast is
                // shown and the screen stays open.
                if (mList_linkageSelectChild.isEmpty() && selectChild == null) {
                    BdToastUtil.show("至少选择一个条件");
                    return;
                }
                ArrayList<LinkageSelectChild> selectedChildren = new ArrayList<>();
                // The time entry, when present, is placed first, followed by scenes and devices in
                // group order.
                if(selectChild!=null) selectedChildren.add(selectChild);
                selectedChildren.addAll(mList_linkageSelectChild);
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_LINKAGESELECTCHILD, selectedChildren);
                // The result is set before pop() so the caller receives it when this fragment
                // leaves the stack.
                setFragmentResult(Activity.RESULT_OK, bundle);
                pop();
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mExpandListView = findView(R.id.levitateHeaderExpandListView);
    }

    /**
     * 显示区域的POP
     *
     * @param list 当前所有的区域
     */
    private void showAreaPopupWindow(final List<String> list, final ImageView ivArrow, final int position) {
        // A new content view, adapter and popup are built on every call. Because the RecyclerView
        // is fresh, the divider check below always finds no decoration.
        final View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        final RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        final AreaAdapter adapter = new AreaAdapter(R.layout.item_main_page_add, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine recyclerViewItemLine = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            recyclerViewItemLine.setDrawable(drawable);
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(recyclerViewItemLine);
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int itemPosition) {
                String item = (String) adapter.getItem(itemPosition);
                // The zone choice is stored on the shown group, so a later type choice reuses it.
                // The refill is then done with this zone and the type already stored.
                mFilterList.get(position).setZoneId(item);
                if (mAdapter != null) {
                    updateAdapter(position, item, mFilterList.get(position).getEtype());
                }
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(contentView).setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        // The arrow points up while the popup is open, and the dismiss listener turns it back
        // down.
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        // Shown 200 pixels to the left of the arrow anchor.
        qpw.showAsDropDown(ivArrow, -200, 0, Gravity.CENTER);

    }

    /**
     * 显示类型筛选的popup
     */
    private void showEtypePopupWindow(final List<String> list, final ImageView ivArrow, final int position) {
        // Same popup setup as the area popup, but a click stores the etype on the group and keeps
        // the group's stored zone id.
        final View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        final RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        final EtypeAdapter adapter = new EtypeAdapter(R.layout.item_main_page_add, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine recyclerViewItemLine = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            recyclerViewItemLine.setDrawable(drawable);
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(recyclerViewItemLine);
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int itemPosition) {
                String item = (String) adapter.getItem(itemPosition);
                mFilterList.get(position).setEtype(item);
                if (mAdapter != null) {
                    updateAdapter(position, mFilterList.get(position).getZoneId(), item);
                }
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(contentView).setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(ivArrow);
    }

    @Override
    public void initData() {
        // Puts the load-state view in state 1 and hides the list; handleView switches it to state
        // 0 and shows the list once the groups are built.
        mMyLoadStateView.showLoadStateView(1);
        mExpandListView.setVisibility(View.GONE);
        // handleView builds the adapter from mFilterList, so it relies on handleData having filled
        // all three groups first.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // This is null when no earlier conditions were passed in, and an empty list is
                // used instead.
                mList_linkageSelectChild = (ArrayList<LinkageSelectChild>) getArguments().getSerializable(KEY_LINKAGESELECTCHILD);
                if (mList_linkageSelectChild == null) mList_linkageSelectChild = new ArrayList<>();

                // The time group always has exactly one child. Its type and defaults depend on the
                // condition kind: a point at 00:00-00:00 for "如果", or the whole-day range for
                // "此时正好".
                LinkageSelectGroup group_0 = new LinkageSelectGroup();
                group_0.setName("设置时间");
                List<LinkageSelectChild> children_0 = new ArrayList<>();
                LinkageSelectChild linkageSelectChild_0 = new LinkageSelectChild();
                if (ifConditionType == IF_CONDITION_TIME) {
                    linkageSelectChild_0.setType(LinkageSelectChild.TYPE_TIME_POINT);
                    linkageSelectChild_0.setTimeWeekDay(DEFAULT_TIME_WEEKDAY);
                    linkageSelectChild_0.setTimeRange("00:00-00:00");
                } else if (ifConditionType == IF_CONDITION_STATE) {
                    linkageSelectChild_0.setType(LinkageSelectChild.TYPE_TIME_RANG);
                    linkageSelectChild_0.setTimeWeekDay(DEFAULT_TIME_WEEKDAY);
                    linkageSelectChild_0.setTimeRange(DEFAULT_TIME_RANGE);
                }
                linkageSelectChild_0.setName("时间");
                children_0.add(linkageSelectChild_0);
                group_0.setChildren(children_0);
                mList.add(group_0);

                LinkageSelectGroup group_1 = new LinkageSelectGroup();
                group_1.setName("触发场景");
                List<LinkageSelectChild> children_1 = new ArrayList<>();

                LinkageSelectGroup group_2 = new LinkageSelectGroup();
                group_2.setName("触发设备");
                List<LinkageSelectChild> children_2 = new ArrayList<>();

                // Walks floors, then zones, then devices, skipping any floor or zone without
                // permission. It also skips devices unknown to IndexUtil by epid and devices
                // rejected by CommonToolUtils.showDevice.
                List<String> floorList = IndexUtil.getFloorList();
                for (int j1 = 0; j1 < floorList.size(); j1++) {
                    FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorList.get(j1));
                    if (!floorBean.isHasPermission()) {
                        continue;
                    }
                    List<ZoneBean> mZoneList = floorBean.getmZoneList();
                    //遍历楼层下面的区域
                    for (int j = 0; j < mZoneList.size(); j++) {
                        ZoneBean zoneBean = mZoneList.get(j);
                        if (!zoneBean.isHasPermission()) {
                            continue;
                        }
                        for (int i = 0; i < zoneBean.getDeviceList().size(); i++) {
                            DeviceViewBean deviceViewBean = zoneBean.getDeviceList().get(i);
                            if (IndexUtil.getDeviceByEpid(deviceViewBean.getEpid()) != null) {
                                // The etype string is parsed as hexadecimal, so "01" gives 1 and
                                // "1A" gives 26. A string that is not hex throws
                                // NumberFormatException.
                                int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                                String status = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
                                if (CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {

                                    //go key 类型 放在场景下
                                    if (etype == 1) {
                                        for (int j2 = 0; j2 < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j2++) {
                                            final DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j2);
                                            LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                                            linkageSelectChild.setType(Integer.parseInt(deviceViewBean.getEtype(), 16));
                                            linkageSelectChild.setObject(deviceIBean);
                                            linkageSelectChild.setName(deviceIBean.getName());
                                            linkageSelectChild.setDes(deviceViewBean.getFloorName() + " " + deviceViewBean.getZoneName());
                                            children_1.add(linkageSelectChild);
                                        }
                                    } else {
                                        // Other devices are listed only when their status string
                                        // is "0" and either the trimmed alk flag or the group flag
                                        // is "1".
                                        if ("0".equals(status)) {
                                            if (deviceViewBean.getAlkFlag().trim().equals("1") ||
                                                    deviceViewBean.getGroupFlag().equals("1")) { // 触发条件的设备（离线控制设备）
                                                LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                                                linkageSelectChild.setType(Integer.parseInt(deviceViewBean.getEtype(), 16));
                                                linkageSelectChild.setObject(deviceViewBean);
                                                linkageSelectChild.setName(deviceViewBean.getName());
                                                linkageSelectChild.setDes(deviceViewBean.getFloorName() + " " + deviceViewBean.getZoneName());
                                                // Devices with an empty command list are left out
                                                // even when the flags match.
                                                if (deviceViewBean.getDeviceCmdBean().getmDeviceIList().size() > 0) {
                                                    children_2.add(linkageSelectChild);
                                                }

                                            }
                                        }
                                    }


                                }
                            }
                        }
                    }
                }
                group_1.setChildren(children_1);
                mList.add(group_1);
                group_2.setChildren(children_2);
                mList.add(group_2);


                // Becomes true only when an earlier time condition was passed in; it then decides
                // whether the time entry starts selected.
                boolean haveSelect = false;
                if (mList_linkageSelectChild != null) {
                    for (LinkageSelectChild linkageSelectChild : mList_linkageSelectChild) {
                        // Both time kinds copy their range and weekdays into the single time
                        // entry, whichever type that entry was given above.
                        if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_POINT) {
                            linkageSelectChild_0.setTimeRange(linkageSelectChild.getTimeRange());
                            linkageSelectChild_0.setTimeWeekDay(linkageSelectChild.getTimeWeekDay());
                            haveSelect = true;
                        } else if(linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_RANG){
                            linkageSelectChild_0.setTimeRange(linkageSelectChild.getTimeRange());
                            linkageSelectChild_0.setTimeWeekDay(linkageSelectChild.getTimeWeekDay());
                            haveSelect = true;
                        }else {
                            // Start from empty beans so that only the bean matching the stored
                            // object's class carries real ids for the matching below.
                            DeviceViewBean deviceViewBean = new DeviceViewBean();
                            DeviceIBean deviceIBean_temp = new DeviceIBean();
                            if (linkageSelectChild.getObject() instanceof DeviceViewBean) {
                                deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
                            } else if (linkageSelectChild.getObject() instanceof DeviceIBean) {
                                deviceIBean_temp = (DeviceIBean) linkageSelectChild.getObject();
                            }
                            // Device entries are matched by epid alone, and only the first match
                            // is marked.
                            for (LinkageSelectChild linkageSelectChild2 : children_2) {
                                if (((DeviceViewBean) linkageSelectChild2.getObject()).getEpid().equals(deviceViewBean.getEpid())) {
                                    linkageSelectChild2.setSelected(true);
                                    break;
                                }
                            }
                            // Scene entries must match both epid and command value, because one
                            // device yields several scene entries that share an epid.
                            for (LinkageSelectChild linkageSelectChild2 : children_1) {
                                DeviceIBean deviceIBean = (DeviceIBean) linkageSelectChild2.getObject();
                                if (deviceIBean.getEpid().equals(deviceIBean_temp.getEpid()) && deviceIBean.getVal().equals(deviceIBean_temp.getVal())) {
                                    linkageSelectChild2.setSelected(true);
                                    break;
                                }
                            }

                        }
                    }
                }
                linkageSelectChild_0.setSelected(haveSelect);
                // Deep copies are taken after the selection flags are set, so the copies keep the
                // restored selections.
                mFilterList.add(CommonUtils.deepCopy(group_0));
                mFilterList.add(CommonUtils.deepCopy(group_1));
                mFilterList.add(CommonUtils.deepCopy(group_2));
                // Points each mList group at the copied child objects, in a separate list.
                // Selections made on shown entries then reach the action-bar handler, and clearing
                // a shown list in updateAdapter leaves mList's full list intact.
                for (int k = 0; k < mFilterList.size(); k++) {
                    mList.get(k).setChildren(new ArrayList<>(mFilterList.get(k).getChildren()));
                }
            }

            @Override
            public void handleView() {
                initAdapter();

                mMyLoadStateView.showLoadStateView(0);
                mExpandListView.setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });


    }

    private void initAdapter() {
        View headerView = getLayoutInflater().inflate(R.layout.item_expendlistview_head, null);
        mExpandListView.setHeaderView(headerView);
        // The adapter is bound to mFilterList, so updateAdapter only needs to change those lists
        // and notify.
        mAdapter = new LinkageSelectConditionAdapter(mActivity, mExpandListView, mFilterList);
        mExpandListView.setAdapter(mAdapter);

        mAdapter.setFilterListener(new LinkageSelectConditionAdapter.FilterListener() {
            @Override
            public void onClick(int position) {

            }

            @Override
            public void onShowAreaQPW(final int position, ImageView ivArrow) {
                List<String> zoneIdList = new ArrayList<>();
                // "0" is placed first and stands for all areas; AreaAdapter labels it as such.
                zoneIdList.add("0");
                zoneIdList.addAll(IndexUtil.getZoneList());
                showAreaPopupWindow(zoneIdList, ivArrow, position);
            }

            @Override
            public void onShowEtypeQPW(final int position, ImageView ivArrow) {
                List<String> etypeList = new ArrayList<>();
                // Types are gathered from the full mList group, so the menu offers every type in
                // the group even while a filter is active. Scene and time entries add no types.
                for (int i1 = 0; i1 < mList.get(position).getChildren().size(); i1++) {
                    Object object = mList.get(position).getChildren().get(i1).getObject();
                    if (object != null && object instanceof DeviceViewBean) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) object;
                        if (!etypeList.contains(deviceViewBean.getEtype())) {
                            etypeList.add(deviceViewBean.getEtype());
                        }
                    }
                }
                // Inserts "0" (all types) at the front unless it is already in the list.
                if (!etypeList.contains("0")) {
                    etypeList.add(0, "0");
                }
                showEtypePopupWindow(etypeList, ivArrow, position);
            }
        });

    }

    /**
     * Labels each zone id in the area popup: "0" as all areas, an id known to IndexUtil by its
     * area name, and any other id as unknown.
     */
    class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            ZoneBean zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(item);
            if ("0".equals(item)) {
                helper.setText(R.id.tv, "全部区域");
            } else if (zoneBeanByZoneId != null) {
                helper.setText(R.id.tv, CommonToolUtils.getAreaNameByAreaId(item));
            } else {
                helper.setText(R.id.tv, "未知区域");
            }
        }
    }

    /**
     * Labels each etype in the type popup: "0" as all devices, anything else through
     * CommonToolUtils.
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

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * 按区域和设备类型筛选该组的子项并刷新列表
     */
    private void updateAdapter(int position, String zoneId, String etype) {
        // The shown list is cleared in place and refilled, so the adapter, which holds
        // mFilterList, sees the change.
        List<LinkageSelectChild> children = mFilterList.get(position).getChildren();
        children.clear();
        List<LinkageSelectChild> children_all = mList.get(position).getChildren();
        // Only when both filters are "0" is every entry restored, including the time entry and the
        // scene entries.
        if ("0".equals(zoneId) && "0".equals(etype)) {
            // The entries refilled here are the objects held in mList, which are the same copies
            // first placed in mFilterList.
            children.addAll(children_all);
        } else {
            // In this branch, device entries pass when each filter is "0" or equal to the device's
            // value. For example, zone "0" with etype "1A" keeps every device of type "1A" in any
            // zone.
            for (int i = 0; i < children_all.size(); i++) {
                LinkageSelectChild linkageSelectChild = children_all.get(i);
                if (linkageSelectChild.getObject() instanceof DeviceViewBean) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
                    String zoneId_child = deviceViewBean.getZoneId();
                    String etype_child = deviceViewBean.getEtype();
                    if ((zoneId_child.equals(zoneId) || "0".equals(zoneId))
                            && (etype_child.equals(etype) || "0".equals(etype))) {
                        children.add(linkageSelectChild);
                    }
                } else if (linkageSelectChild.getObject() instanceof DeviceIBean) {
                    String zoneId_child = ((DeviceIBean) linkageSelectChild.getObject()).getZoneId();
                    if (zoneId_child.equals(zoneId)) {
                        children.add(linkageSelectChild);
                    }
                }
            }
        }
        // Skipped before initAdapter has run; the shown lists are still updated.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_add_condition;
    }
}
