/*
 * Shows a two-column grid of light nodes whose rhythm mode can be switched on or off, filtered by
 * a floor and an area picked from popup lists. initData builds mList from the index, picks the
 * first floor, builds that floor's area ids and fills mFilterList. mFilterList is the same list
 * object the grid adapter holds, so every later filter change clears and refills it in place and
 * then notifies the adapter. Tapping a row's switch sends a save request, and on success the
 * device bean and the stored rhythm bean's light epid list are updated before the grid redraws.
 * Tapping the row itself opens a device detail page chosen by RouterUtil.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.dialog.listener.OnBtnClickL;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RhythmNodeFragment extends BaseSupportBackFragment {

    private RecyclerView recyclerView;
    private RhythmAdapter mAdapter;
    /**
     * Static so the static RhythmAdapter can read it while binding rows. It is set in initData
     * from the stored rhythm bean, and only "1" lets the switches show on or be toggled.
     */
    static String rhythmType;
    /**
     * Every top-level light kept by initData, unfiltered; the floor and area filters always read
     * from this list.
     */
    List<DeviceViewBean> mList = new ArrayList<>();
    /**
     * Handed by reference to RhythmAdapter, so it must be cleared and refilled, never replaced, or
     * the grid would keep showing the old list.
     */
    List<DeviceViewBean> mFilterList = new ArrayList<>();
    private MyActionBar myActionBar;
    /**
     * The popup shown most recently; each popup's item click closes itself through this field.
     */
    private QuickPopupWindow qpw;

    private TextView tvFloor, tvArea;
    private ImageView ivFloor, ivArea;
    /**
     * Its light epid list is edited in place after each successful save, so it mirrors which nodes
     * have rhythm on.
     */
    RhythmReqBean rhythmBean;
    /**
     * Stays null when the index has no floors, and initAreaList then leaves the area list empty.
     */
    private String currentFloorId;
    /**
     * "0" stands for all areas of the current floor; any other value is a zone id.
     */
    private String currentAreaId;
    private final List<String> floorIdList = new ArrayList<>();
    private final List<String> areaIdList = new ArrayList<>();


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_rhythm_node;
    }

    @Override
    public void initView(View view) {
        myActionBar = findView(R.id.myActionBar);
        // The right icon opens a one-button help dialog explaining how to enable rhythm per node.
        myActionBar.setRightImg(R.mipmap.icon_tutorials);
        myActionBar.showImgRight();
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                BdDialogUtil.showOneBtnNormalDialog(mActivity,
                        "1. 需要先在上一个页面开启节律模式\n2. 下方节点开关开启后，即可使该节点进入节律模式\n3. 您也可在节点详情页面单独开启/关闭该节点",
                        new String[]{"我知道了"}, new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                BdDialogUtil.cancelNormal();
                            }
                        });
            }
        });
        tvFloor = findView(R.id.tv_floor);
        tvArea = findView(R.id.tv_area);
        recyclerView = findView(R.id.recyclerView);
        findView(R.id.ll_floor).setOnClickListener(this);
        findView(R.id.ll_area).setOnClickListener(this);
        ivFloor = findView(R.id.iv_floor);
        ivArea = findView(R.id.iv_area);
    }

    @Override
    public void onResume() {
        // Redraws so each row re-reads its bean's rhythm type, which other pages may have changed
        // while this one was hidden.
        super.onResume();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initData() {
        // Devices are requested with etype 2 as an int here, while initAreaList parses each
        // device's etype as hex before comparing it to 2.
        List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByEtype(2);
        mList.clear();
        for (DeviceViewBean deviceViewBean : deviceList) {
            //过滤里面的主设备
            if(!deviceViewBean.getGroupFlag().equals("0")){
                continue;
            }
            // Devices that resolve to a parent epid are sub-nodes and are skipped, so only
            // top-level nodes remain.
            if(!StringUtils.isEmpty(IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid()))){
                continue;
            }
            // ctype is parsed as decimal, so a non-numeric ctype throws NumberFormatException and
            // stops initData.
            int ctypeInt = Integer.parseInt(deviceViewBean.getCtype());
            //只要灯
            if(ctypeInt ==  30 || ctypeInt == 24){
                mList.add(deviceViewBean);
            }
        }
        // Order matters: rhythmType must be set before rows bind, the floor must be chosen before
        // areas are built, and the adapter is created last, so updateFilterList skips its notify
        // on this first pass.
        rhythmBean = StoreAppMember.getInstance().getRhythmBean();
        rhythmType = rhythmBean.getType();
        initFloorList();
        initAreaList();
        initAdapter();
    }

    private void initFloorList() {
        // The first floor in index order becomes the default selection.
        floorIdList.addAll(IndexUtil.getFloorList());
        if(floorIdList.size() > 0) {
            currentFloorId = floorIdList.get(0);
        }
    }

    private void initAreaList() {
        areaIdList.clear();
        // "0" is always first so the popup offers an all-areas choice.
        areaIdList.add("0");//全部区域
        FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(currentFloorId);
        // With no matching floor, which includes a null currentFloorId, the list is emptied and
        // the filter list and labels are not refreshed.
        if (floorBean == null) {
            areaIdList.clear();
            return;
        }
        //获取该楼层所有灯
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            ZoneBean zoneBean = floorBean.getmZoneList().get(i);
            boolean contail = false;
            for (DeviceViewBean device : zoneBean.getDeviceList()) {
                if(Integer.parseInt(device.getEtype(), 16) == 2){
                    if(Integer.parseInt(device.getCtype()) == 30 || Integer.parseInt(device.getCtype()) == 24){
                        contail = true;
                        break;
                    }
                }
            }
            if(contail){
                areaIdList.add(zoneBean.getId());
            }
        }
        // Changing floor always resets the area to all areas and refilters.
        currentAreaId = "0";
        updateFilterList(currentFloorId, currentAreaId);
    }

    private void updateFilterList(String floorId, String areaId) {
        mFilterList.clear();
        FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
        tvFloor.setText(floorBean.getName());
        // For all areas, devices are matched by floor id; for example, with floor "F1" every light
        // in mList whose floor id is "F1" is kept.
        if("0".equals(areaId)){
            for (DeviceViewBean device : mList) {
                if(device.getFloorId().equals(floorId)){
                    mFilterList.add(device);
                }
            }
            tvArea.setText("全部区域");
        }else{
            for (DeviceViewBean device : mList) {
                // A specific area matches by zone id alone, relying on the area id having come
                // from the current floor's list.
                if(device.getZoneId().equals(areaId)){
                    mFilterList.add(device);
                }
            }
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(areaId);
            tvArea.setText(zoneBean.getName());
        }
        // The adapter exists only after initAdapter, so this is skipped during the first call from
        // initData.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

    }

    private void initAdapter() {
        // The adapter shares mFilterList, which already holds the first floor's lights by this
        // point.
        mAdapter = new RhythmAdapter(R.layout.item_device_list_hidden, mFilterList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);

                goToDeviceDetail(deviceViewBean);
            }
        });
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                // Returns true so the long press is consumed.
                return true;
            }
        });
        // The switch icon must be registered as a child click view before the child click listener
        // fires for it.
        mAdapter.addChildClickViewIds(R.id.iv_show);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if(view.getId() == R.id.iv_show){
                    // Plays the app's button sound before any rhythm check, so it plays even when
                    // the toggle is refused.
                    MyApplication.playBtnBeef();
                    DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                    //在属于该项目的节律，点击才有效果
                    if (rhythmType.equals("1")) {
                        //1、第一个判断点击的这个设备是开还是关，如果是开则关，如果是关则开，并且判断list是否包含该id，有的删除掉，没有的添加进去
                        if ("1".equals(deviceViewBean.getRhythmType())) {
                            //需要关闭
                            rhythmOff(deviceViewBean.getEpid());
                        } else {
                            //需要打开
                            rhythmOn(deviceViewBean.getEpid());
                        }
                    } else {
                        BdToastUtil.show("请先开启项目的节律");
                    }
                }
            }
        });
        // Guards against stacking another spacing decoration if initAdapter runs again.
        if(recyclerView.getItemDecorationCount() == 0){
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
    }

    private void rhythmOff(String epid) {
        setRhythm("0", epid);
    }

    private void rhythmOn(String epid) {
        setRhythm("1", epid);
    }

    /**
     * The type is sent as "1" or "0" with the node's epid, and nothing changes locally until the
     * server answers with status "0".
     */
    private void setRhythm(final String type, final String epid) {
        AoogeeApi.getInstance().rhythmSaveNode(mActivity, type, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object result) throws Exception {
                if (result instanceof EntityBase222) {
                    final EntityBase222 entity = (EntityBase222) result;
                    if ("0".equals(entity.getStatus())) {
                        // The bean is looked up again by epid in the index rather than taken from
                        // the tapped row.
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (deviceViewBean != null) {
                            deviceViewBean.setRhythmType(type);
                        }
                        if ("1".equals(type)) {
                            // The contains check keeps the epid list free of duplicates when a
                            // node is switched on twice.
                            if (!rhythmBean.getLightEpids().contains(epid)) {
                                rhythmBean.getLightEpids().add(epid);
                            }
                        } else {
                            // Removing an epid that is not in the list leaves it unchanged.
                            rhythmBean.getLightEpids().remove(epid);
                        }
                    } else {
                        //提示失败
                        BdToastUtil.show(entity.getMsg());
                    }
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(String flag, Object result) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private void goToDeviceDetail(DeviceViewBean db) {
        // A missing bean or etype means no detail page can be routed, so only a toast is shown.
        if (db == null || db.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
        } else {
            // RouterUtil returns null for device types without a detail page, which is handled
            // below.
            BaseSupportBackFragment deviceFragment = RouterUtil.getDeviceFragment(db);
            //跳转页面为空，说明还没有创建设备详情的渲染页面
            if (deviceFragment != null) {
                start(deviceFragment);
            } else {
                BdToastUtil.show("暂无此类型设备详情页");
            }
        }
    }

    private void popOutShadow(final PopupWindow popWindow) {
        // 设置背景颜色变暗
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复背景颜色
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * A new popup and adapter are built on every open, so the floor list is re-read each time.
     */
    private void showFloorPopupWindow(List<String> floorIdList, ImageView ivArrow) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FloorAdapter adapter = new FloorAdapter(R.layout.item_main_page_add, floorIdList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String floorId = (String) adapter.getItem(position);
                // Picking a floor rebuilds its area list, which also resets the area to all and
                // refilters the grid before the popup closes.
                currentFloorId = floorId;
                initAreaList();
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
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        //改变阴影和图标
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        popOutShadow(qpw);
        View parent = findView(R.id.parent);//实在平级不好找，可找上一层viewGroup，插入系数填0-1
        // The popup is centred on the parent view with zero offsets.
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Built the same way as the floor popup, but a pick changes only the area, keeping the current
     * floor.
     */
    private void showAreaPopupWindow(List<String> areaIdList, ImageView ivArrow) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AreaAdapter adapter = new AreaAdapter(R.layout.item_main_page_add, areaIdList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String areaId = (String) adapter.getItem(position);
                // The grid is refiltered at once with the current floor and the chosen area.
                currentAreaId = areaId;
                updateFilterList(currentFloorId, currentAreaId);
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
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        //改变阴影和图标
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        popOutShadow(qpw);
        View parent = findView(R.id.parent);//实在平级不好找，可找上一层viewGroup，插入系数填0-1
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void viewClickEvent(View v) {
        // Only the floor and area selector rows, which initView registers with this listener, are
        // handled here.
        int id = v.getId();
        if (id == R.id.ll_area) {
            showAreaPopupWindow(areaIdList, ivArea);
        } else if (id == R.id.ll_floor) {
            showFloorPopupWindow(floorIdList, ivFloor);
        }
    }

    /**
     * Binds name, icon and switch image; when the static rhythmType is not "1", every switch is
     * drawn off regardless of the node's own rhythm type.
     */
    static class RhythmAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public RhythmAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean dvb) {
            helper.setText(R.id.tv_name, dvb.getName());
            // CommonToolUtils chooses the icon from the device bean itself.
            helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(dvb).getImgPath());

            if (rhythmType.equals("1")) {
                if ("1".equals(dvb.getRhythmType())) {
                    helper.setImageResource(R.id.iv_show, R.mipmap.icon_switch_on_orange);
                } else {
                    helper.setImageResource(R.id.iv_show, R.mipmap.icon_switch_off);
                }
            } else {
                helper.setImageResource(R.id.iv_show, R.mipmap.icon_switch_off);
            }
        }
    }

    /**
     * Items are floor ids and are resolved to names at bind time; an id with no floor shows the
     * "未知区域" fallback text.
     */
    static class FloorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public FloorAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String mItem) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(mItem);
            if (floorBean != null) {
                helper.setText(R.id.tv, floorBean.getName());
            } else {
                helper.setText(R.id.tv, "未知区域");
            }
        }
    }

    static class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String mItem) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(mItem);
            // "0" is labelled as all areas before the zone lookup is used, so it never shows the
            // unknown fallback.
            if("0".equals(mItem)){
                helper.setText(R.id.tv, "全部区域");
            }else{
                if (zoneBean != null) {
                    helper.setText(R.id.tv, zoneBean.getName());
                } else {
                    helper.setText(R.id.tv, "未知区域");
                }
            }
        }
    }
}
