/*
 * Lets the user pick up to 20 common devices or 12 common scenes from the zones of the current
 * home, and save them. initData loads the saved selection into selectedList first. It then builds
 * the floor/zone list and the rows of the first zone into mList, and attaches InnerAdapter to
 * mList. Tapping a row toggles its CommonBean and mirrors the change in selectedList. The area and
 * type popups change areaBean or commonType and rebuild the rows, and the done button saves the
 * selectedList entries that match the current mode.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Both modes share one adapter and one row layout; a row holds either a DeviceViewBean or a
 * DeviceIBean inside a CommonBean, and each per-mode branch below tests commonType or instanceof
 * to tell them apart.
 */
public class EditCommonActivity extends BaseSupportActivity {

    /**
     * These two values equal the ids given to the two TypeBean entries in initAreaList, which lets
     * the type popup assign getId() straight into commonType.
     */
    private static final int typeDevice = 1;
    private static final int typeScene = 2;
    /**
     * Starts in device mode, matching the type entry that initAreaList marks as checked.
     */
    private int commonType = typeDevice;

    RecyclerView recyclerView;
    TextView tvAreaName;
    ImageView ivArrowArea;
    TextView tvType;
    ImageView ivArrowType;
    InnerAdapter mAdapter;
    /**
     * The zone whose rows are shown; it keeps this empty default when initAreaList finds no zone.
     */
    private AreaBean areaBean = new AreaBean();
    /**
     * Holds the selection for the current mode across all zones, so picks made in one zone survive
     * switching to another; the 20/12 caps count this list and the done button saves it.
     */
    List<CommonBean> selectedList = new ArrayList<>();

    @Override
    public void initView() {
        // Each label is paired with its arrow, and viewClickEvent sends both members of a pair to
        // the same popup.
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.tv_done).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        tvAreaName = findView(R.id.tv_area_name);
        tvAreaName.setOnClickListener(this);
        tvType = findView(R.id.tv_type);
        tvType.setOnClickListener(this);
        ivArrowArea = findView(R.id.iv_arrow_area);
        ivArrowArea.setOnClickListener(this);
        ivArrowType = findView(R.id.iv_arrow_type);
        ivArrowType.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Order matters: the cached selection must exist before rows are built, because each row's
        // checkbox state is looked up in selectedList, and initAreaList must set areaBean before
        // initDataList reads its areaId.
        initCacheData();
        initList();
        initAdapter();
    }

    private void initList() {
        // 列表初始化
        initAreaList();
        // On the first run mAdapter is still null, so this only fills mList; initAdapter then
        // hands that same list to the adapter.
        initDataList();
    }

    private void initCacheData() {
        // Any other commonType value leaves selectedList untouched.
        if (commonType == typeDevice) {
            cacheSelectedDevice();
        } else if (commonType == typeScene) {
            cacheSelectedScene();
        }
    }

    private void cacheSelectedDevice() {
        // Cleared first, so switching modes drops the other mode's entries and any unsaved picks,
        // replacing them with the stored list.
        selectedList.clear();
        // 缓存设备
        List<DeviceViewBean> list = CommonToolUtils.getEditCommonDeviceList(mActivity);
        for (int i = 0; i < list.size(); i++) {
            DeviceViewBean bean = list.get(i);
            // Entries whose epid IndexUtil can no longer resolve are dropped, so they neither show
            // as selected nor count toward the cap, and the next save leaves them out.
            if (IndexUtil.getDeviceByEpid(bean.getEpid()) == null) {
                // 缓存设备已不存在
                continue;
            }
            // Cached beans are wrapped as already selected; these wrappers are not the ones shown
            // in mList, which is why removal later matches by key instead of by reference.
            CommonBean commonBean = new CommonBean();
            commonBean.setSelect(true);
            commonBean.setObject(bean);
            selectedList.add(commonBean);
        }
    }

    private void cacheSelectedScene() {
        selectedList.clear();
        // 缓存场景
        List<DeviceIBean> list = CommonToolUtils.getEditCommonSceneList(mActivity);
        for (int i = 0; i < list.size(); i++) {
            DeviceIBean bean = list.get(i);
            // Scenes are checked with the same lookup by epid that devices use.
            if (IndexUtil.getDeviceByEpid(bean.getEpid()) == null) {
                // 缓存场景已不存在
                continue;
            }
            CommonBean commonBean = new CommonBean();
            commonBean.setSelect(true);
            commonBean.setObject(bean);
            selectedList.add(commonBean);
        }
    }

    private void initDataList() {
        // 列表数据
        if (commonType == typeDevice) {
            // 设备
            mList.clear();
            // Rows come only from the zone currently held in areaBean.
            List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByZoneId(areaBean.areaId);
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceViewBean bean = deviceList.get(i);
                // Devices that CommonToolUtils.showDevice rejects are skipped before their type is
                // examined.
                if (!CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                    continue;
                }
                // The etype string is read as hexadecimal, so "0E" gives 14 and matches case 0x0E;
                // a string that is not hex throws NumberFormatException here.
                int etype = Integer.parseInt(bean.getEtype(), 16);
                // Only the listed etype values produce a row; every other type falls to default
                // and is left out.
                switch (etype) {
                    case 0x0E:
                    case 0x15:
                    case 0x17:
                    case 0x20:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                    case 0x07:
                    case 0x08:
                    case 0x09:
                        // A fresh wrapper is made for each row, and its checkbox state is taken
                        // from selectedList by epid.
                        CommonBean commonBean = new CommonBean();
                        commonBean.setSelect(isSelectedDevice(bean.getEpid()));
                        commonBean.setObject(bean);
                        mList.add(commonBean);
                        break;
                    default:
                        break;
                }
            }
        } else if (commonType == typeScene) {
            // 场景
            mList.clear();
            // Scene mode walks the zone's scene devices and turns each entry of their
            // getmDeviceIList into its own row, so one scene device can give several rows.
            List<DeviceViewBean> sceneList = IndexUtil.getSceneListByZoneId(areaBean.areaId);
            for (int i = 0; i < sceneList.size(); i++) {
                DeviceViewBean bean = sceneList.get(i);
                for (int j = 0; j < bean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                    DeviceIBean sceneBean = bean.getDeviceCmdBean().getmDeviceIList().get(j);

                    CommonBean commonBean = new CommonBean();
                    commonBean.setObject(sceneBean);
                    // A scene row is identified by its epid plus its val, so two entries that
                    // share an epid are selected independently.
                    commonBean.setSelect(isSelectedScene(sceneBean.getEpid(), sceneBean.getVal()));
                    mList.add(commonBean);
                }
            }
        }
        // This is null only during the first initData pass; later calls come from the popups,
        // after initAdapter has run.
        if (mAdapter != null) {
            mAdapter.setList(mList);
            if (mList.size() > 0) {
                // Returns to the top, so a shorter new list is not shown from an old scroll
                // offset.
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Scans selectedList linearly, skipping scene entries, and stops at the first wrapped device
     * with an equal epid; an empty list gives false.
     */
    private boolean isSelectedDevice(String epid) {
        boolean isHasOpen = false;
        for (int i = 0; i < selectedList.size(); i++) {
            Object obj = selectedList.get(i).getObject();
            if (!(obj instanceof DeviceViewBean)) {
                continue;
            }
            String sOpenEpid = ((DeviceViewBean) obj).getEpid();
            if (sOpenEpid.equals(epid)) {
                isHasOpen = true;
                break;
            }
        }
        return isHasOpen;
    }

    /**
     * Same scan as isSelectedDevice, but over scene entries and requiring both epid and val to
     * match.
     */
    private boolean isSelectedScene(String epid, String val) {
        boolean isHasOpen = false;
        for (int i = 0; i < selectedList.size(); i++) {
            Object obj = selectedList.get(i).getObject();
            if (!(obj instanceof DeviceIBean)) {
                continue;
            }
            String sOpenEpid = ((DeviceIBean) obj).getEpid();
            String sOpenVal = ((DeviceIBean) obj).getVal();
            if (sOpenEpid.equals(epid) && sOpenVal.equals(val)) {
                isHasOpen = true;
                break;
            }
        }
        return isHasOpen;
    }

    /**
     * Builds one AreaBean for each permitted zone of each permitted floor, makes the first one
     * current, and also fills the two type entries.
     */
    private void initAreaList() {
        areaList.clear();

        // Without a home bean the method returns here, which leaves areaList empty and also skips
        // the type entries and the type label set at its end.
        if (StoreAppMember.getInstance().getHomeBean(mActivity) == null) {
            return;
        }
        List<String> floorList = IndexUtil.getFloorList();
        List<FloorBean> filterFloorList = new ArrayList<>();
        // Floors without permission are filtered out here.
        for (String floorId : floorList) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
            if (!floorBean.isHasPermission()) {
                continue;
            }
            filterFloorList.add(floorBean);
        }

        // Areas keep the order of the floors and of each floor's getmZoneList, and only zones with
        // permission become areas.
        for (int i = 0; i < filterFloorList.size(); i++) {
            FloorBean floorBean = filterFloorList.get(i);
            if (!floorBean.isHasPermission()) {
                continue;
            }
            List<ZoneBean> zoneList = floorBean.getmZoneList();
            for (int j = 0; j < zoneList.size(); j++) {
                ZoneBean zoneBean = zoneList.get(j);
                if (!zoneBean.isHasPermission()) {
                    continue;
                }
                // For floor "1F" and zone "Hall", this entry displays as "1F - Hall" through
                // getCompleteName.
                AreaBean bean = new AreaBean();
                bean.floorName = floorBean.getName();
                bean.areaName = zoneBean.getName();

                bean.floorId = floorBean.getId();
                bean.areaId = zoneBean.getId();
                areaList.add(bean);
            }
        }

        // The first area becomes the current zone and its full name goes into the label; with no
        // areas, both areaBean and the label keep their defaults.
        if (areaList.size() > 0) {
            areaBean = areaList.get(0);
            tvAreaName.setText(areaBean.getCompleteName());
        }


        // The device entry is pre-checked to agree with the initial commonType; these names are
        // what the popup and the type label show.
        TypeBean typeDeviceBean = new TypeBean();
        typeDeviceBean.setName("常用设备");
        typeDeviceBean.setId(1);
        typeDeviceBean.setChecked(true);
        TypeBean typeSceneBean = new TypeBean();
        typeSceneBean.setName("常用场景");
        typeSceneBean.setId(2);
        typeSceneBean.setChecked(false);

        // typeList is appended to, not cleared, so it depends on initAreaList running once per
        // activity, as initData does.
        typeList.add(typeDeviceBean);
        typeList.add(typeSceneBean);

        tvType.setText(typeDeviceBean.getName());

    }

    private void initAdapter() {
        // The adapter is given mList itself, the same list that initDataList refills before each
        // setList call.
        mAdapter = new InnerAdapter(R.layout.item_group_device, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                CommonBean item = (CommonBean) adapter.getItem(position);
                // Limits apply only when turning a row on; deselecting is always allowed, so a
                // user at the cap can still free a slot.
                if (!item.isSelect()) {
                    if (commonType == typeDevice) {
                        // The cap counts selectedList, which covers every zone; with 20 devices
                        // already chosen, a tap on a 21st device only shows the toast and leaves
                        // the row unchecked.
                        if (selectedList.size() >= 20) {
                            BdToastUtil.show("最多只支持20台设备");
                            return;
                        }
                    } else if (commonType == typeScene) {
                        if (selectedList.size() >= 12) {
                            BdToastUtil.show("最多只支持12个场景");
                            return;
                        }
                    }
                }
                // The row's own wrapper is added on select; no duplicate arises, because a row
                // already present in selectedList was created with isSelect true and takes the
                // removal branch.
                item.setSelect(!item.isSelect());
                if (item.isSelect()) {
                    selectedList.add(item);
                } else {
                    // Removal matches by key, not by reference, because a cached pick is held by a
                    // different wrapper from the row; only the first match is removed.
                    for (int i = 0; i < selectedList.size(); i++) {
                        CommonBean bean = selectedList.get(i);
                        if (bean.getObject() instanceof DeviceViewBean) {
                            String epid = ((DeviceViewBean) bean.getObject()).getEpid();
                            String itemEpid = ((DeviceViewBean) item.getObject()).getEpid();
                            // Devices match on epid alone.
                            if (epid.equals(itemEpid)) {
                                selectedList.remove(i);
                                break;
                            }
                        } else if (bean.getObject() instanceof DeviceIBean) {
                            String epid = ((DeviceIBean) bean.getObject()).getEpid();
                            String itemEpid = ((DeviceIBean) item.getObject()).getEpid();
                            String val = ((DeviceIBean) bean.getObject()).getVal();
                            String itemVal = ((DeviceIBean) item.getObject()).getVal();
                            // Scenes must match on both epid and val, consistent with
                            // isSelectedScene.
                            if (epid.equals(itemEpid) && val.equals(itemVal)) {
                                selectedList.remove(i);
                                break;
                            }
                        }
                    }
                }
                // Only this row is redrawn, which updates its checkbox image.
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Shared by both popups; each click handler and dismiss listener refers to whichever window
     * was created last.
     */
    QuickPopupWindow qpw;

    /**
     * Builds a fresh popup over areaList on each call and shows it below ll_area, with the arrow
     * flipped up while it is open.
     */
    private void showAreaWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AreaAdapter arAdapter = new AreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(arAdapter);

        // Shows the area names in two columns.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        arAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                List<?> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    // Clears the previous highlight; the loop stops after the first other checked
                    // entry, since this handler keeps at most one entry checked.
                    if (((AreaBean) data.get(i)).isChecked && i != position) {
                        ((AreaBean) data.get(i)).isChecked = false;
                        break;
                    }
                }
                // Changing zone only rebuilds the rows; selectedList is kept, so picks from other
                // zones stay selected and still count toward the cap.
                areaBean = (AreaBean) data.get(position);
                areaBean.isChecked = true;
                tvAreaName.setText(areaBean.getCompleteName());

                // Rows are rebuilt before the window is dismissed, and the dismiss listener then
                // resets the arrow.
                initDataList();
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                // 设置窗口视图
                .setView(view)
                // 设置窗口的宽高
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The listener fires however the window is closed, including a tap outside it, so the
        // arrow returns to pointing down.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrowArea.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow is turned up just before showing; the dismiss listener is what turns it back
        // down.
        ivArrowArea.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.ll_area));
    }

    /**
     * Same popup pattern as showAreaWindow, over typeList in a single column below ll_type.
     */
    private void showTypeWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TypeAdapter arAdapter = new TypeAdapter(R.layout.item_scene_area, typeList);
        recyclerView.setAdapter(arAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        arAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                List<?> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (((TypeBean) data.get(i)).isChecked && i != position) {
                        ((TypeBean) data.get(i)).isChecked = false;
                        break;
                    }
                }
                ((TypeBean) data.get(position)).setChecked(true);
                // The entry's id becomes the mode directly, which depends on ids 1 and 2 matching
                // typeDevice and typeScene.
                commonType = ((TypeBean) data.get(position)).getId();
                tvType.setText(((TypeBean) data.get(position)).getName());
                // Reloading the cache replaces selectedList with the stored picks of the new mode
                // and discards unsaved changes of the old one; it must run before initDataList so
                // the new rows read the right selection.
                initCacheData();
                initDataList();
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                // 设置窗口视图
                .setView(view)
                // 设置窗口的宽高
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrowType.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrowType.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.ll_type));
    }

    @Override
    public void viewClickEvent(View v) {
        // Dispatches the taps registered in initView.
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            // Saving keeps the user on this screen; only the back button finishes the activity.
            case R.id.tv_done: {
                if (commonType == typeDevice) {
                    List<DeviceViewBean> commonList = new ArrayList<>();
                    for (int i = 0; i < selectedList.size(); i++) {
                        CommonBean bean = selectedList.get(i);
                        // 保存常用设备
                        if (!(bean.getObject() instanceof DeviceViewBean)) {
                            continue;
                        }
                        commonList.add((DeviceViewBean) bean.getObject());
                    }
                    // Writes only the wrapped DeviceViewBean entries, cached ones first in stored
                    // order and then new picks in tap order.
                    CommonToolUtils.saveCommonDevice(commonList);
                    BdToastUtil.show("保存成功");
                } else if (commonType == typeScene) {
                    List<DeviceIBean> commonList = new ArrayList<>();
                    for (int i = 0; i < selectedList.size(); i++) {
                        CommonBean bean = selectedList.get(i);
                        // 保存常用场景
                        if (!(bean.getObject() instanceof DeviceIBean)) {
                            continue;
                        }
                        commonList.add((DeviceIBean) bean.getObject());
                    }
                    CommonToolUtils.saveCommonScene(commonList);
                    BdToastUtil.show("保存成功");
                } else {
                    // Reached only if commonType is neither mode, which the type popup cannot set,
                    // because its ids are 1 and 2.
                    BdToastUtil.show("无该常用");
                }
            }
            break;
            case R.id.tv_area_name:
            case R.id.iv_arrow_area: {
                showAreaWindow();
            }
            break;
            case R.id.tv_type:
            case R.id.iv_arrow_type: {
                showTypeWindow();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Wraps either a DeviceViewBean or a DeviceIBean together with its checked flag, so one
     * adapter and one selection list can serve both modes.
     */
    class CommonBean {
        private boolean isSelect;
        private Object object;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Holds the rows currently shown; initDataList refills it in place and mAdapter shares it.
     */
    List<CommonBean> mList = new ArrayList<>();

    class InnerAdapter extends BaseQuickAdapter<CommonBean, BaseViewHolder> {

        public InnerAdapter(int layout, List<CommonBean> list) {
            super(layout, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, CommonBean item) {
            // Stays "0" for scene rows, so scene rows are drawn as online.
            String deviceType = "0";

            // The area text view of the shared item layout is hidden on this screen.
            helper.setGone(R.id.tv_area, true);

            if (item.getObject() instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) item.getObject();
                // A value of "1" from this lookup is treated as offline below.
                deviceType = MyApplication.getInstance().getCurrentDeviceOnlineOffline(bean.getEpid());

                helper.setText(R.id.tv_name, bean.getName());
                // Type 0x02 takes a drawable resource from getDoIconBeanByDev; every other device
                // type loads a white icon from assets by etype and model.
                if (Integer.parseInt(bean.getEtype(), 16) == 0x02) {
                    helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(bean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(bean.getEtype(), bean.getModel()),
                            (ImageView) helper.getView(R.id.iv_icon));
                }
            } else if (item.getObject() instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) item.getObject();
                helper.setText(R.id.tv_name, bean.getName());

                // Scene icons are looked up in sceneIconMap by oid.
                GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(bean.getOid()),
                        (ImageView) helper.getView(R.id.iv_icon));
            }

            // Offline rows show the forbidden checkbox at half opacity whatever their isSelect
            // value; online rows restore full opacity, which matters because views are recycled.
            if ("1".equals(deviceType)) {
                // 离线
                helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_forbid);
                helper.getView(R.id.iv_icon).setAlpha(0.5f);
                helper.getView(R.id.tv_name).setAlpha(0.5f);
            } else {
                helper.getView(R.id.iv_icon).setAlpha(1f);
                helper.getView(R.id.tv_name).setAlpha(1f);
                if (item.isSelect()) {
                    helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_selected);
                } else {
                    helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_unsel);
                }
            }
        }
    }

    /**
     * A floor-and-zone pair for the area popup; isChecked drives the orange highlight in
     * AreaAdapter.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;


        /**
         * Joins the two names with " - ", so "1F" and "Hall" become "1F - Hall".
         */
        public String getCompleteName() {
            return floorName + " - " + areaName;
        }
    }

    /**
     * Filled once by initAreaList; the area popup's adapter wraps this list, so isChecked set
     * there persists between openings.
     */
    List<AreaBean> areaList = new ArrayList<>();

    /**
     * Colours the checked area orange and the others white; both colours are set on every bind
     * because rows are recycled.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layout, List<AreaBean> list) {
            super(layout, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.floorName + " - " + item.areaName);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }


    /**
     * A popup entry for one list mode; its id is copied into commonType when the entry is chosen.
     */
    class TypeBean {
        private String name;
        private int id;
        private boolean isChecked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * Holds the two mode entries built in initAreaList.
     */
    List<TypeBean> typeList = new ArrayList<>();

    /**
     * Applies the same colouring rule as AreaAdapter, keyed on isChecked.
     */
    class TypeAdapter extends BaseQuickAdapter<TypeBean, BaseViewHolder> {

        public TypeAdapter(int layout, List<TypeBean> list) {
            super(layout, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, TypeBean item) {
            helper.setText(R.id.tv, item.name);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }


    @Override
    public int getLayoutResourceId() {
        // Supplies the views looked up in initView, including ll_area and ll_type, which anchor
        // the popups.
        return R.layout.activity_edit_common;
    }
}
