/*
 * Lists the air switch devices (those returned for etype 23) on a chosen floor and area in a
 * two-column grid. It lets the user switch one or all of them over MQTT, delete one, open its
 * detail page, and drag items to reorder them in an edit mode. Floor and area choices flow through
 * initFloorList, initAreaList and updateFilterList, which refill the shared mList the adapter
 * shows, sort it by a cached order, total today's power and queue status queries. Control and
 * query requests are posted on EventBus as events 4612 and 4611, and replies return through
 * onMoonEvent. The static editMode flag is switched by events 4433, 4434 and 4435, which this
 * fragment posts to itself.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ElectricBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.PowerBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.AirSwitchListAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DigitalUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 空气开关
 */

public class AirSwitchFragment extends BaseSupportBackFragment {
    /**
     * Bundle key for the DeviceViewBean argument, also used when passing a tapped device to
     * AirSwitchDetailFragment.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /*oid设备类型*/
    public static final String OID_SWI = "1"; //开关
    public static final String OID_POWER = "5"; //小时功耗
    public static final String OID_ELECTRCITY = "6"; //实时电流强度
    public static final String OID_WARNING = "7"; //预警

    /*开关状态*/
    public static final String VAL_NORMAL = "1"; //常开
    public static final String VAL_WARNING = "2"; //预警
    public static final String VAL_BREAK = "3"; //断开

    /**
     * The adapter is built on this same list instance, so it is cleared and refilled rather than
     * replaced, and sorting it reorders the grid directly.
     */
    private final List<DeviceViewBean> mList = new ArrayList<>();
    private final String[] mDefaultOidArr = new String[]{"1", "2", "3"};
    private DeviceViewBean mDeviceViewBean;
    /**
     * Defaults to the first floor from IndexUtil and stays null when there are no floors.
     */
    private String currentFloorId;
    /**
     * "0" means every area of the current floor; any other value is a single zone id.
     */
    private String currentAreaId;

    private LinearLayout llOneKey;
    private TextView tvPower;
    private TextView tvTotalElectricity;
    private LinearLayout llFloor;
    private LinearLayout llArea;

    private TextView tvFloor;
    private TextView tvArea;
    private ImageView ivFloor;
    private ImageView ivArea;

    private RecyclerView recyclerView;
    /**
     * Static, so the flag is shared by every instance of this fragment; the click listeners, the
     * drag callback and back handling all read it.
     */
    public static boolean editMode;
    private AirSwitchListAdapter mAdapter;
    private QuickPopupWindow qpw;

    /**
     * Today's per-device power entries, replaced on each successful getPowerListToday reply and
     * summed per floor or zone into tvTotalElectricity.
     */
    public List<PowerBean.InnerBean> airswitchPowers = new ArrayList<>();

    private MyActionBar myActionBar;
    private MyLoadStateView myLoadStateView;

    public static final String DTYPE_WARNING = "6";

    /**
     * Handles every bus event this fragment reacts to: device replies, and entering, saving and
     * leaving edit mode.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 carries an MqttResponse; only its first endpoint is checked, and the UI refresh
        // runs once for each list entry whose epid matches it.
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            List<MqttCmd> list = response.getEps();
            if (list != null && !list.isEmpty()) {
                MqttCmd cmd = list.get(0);
                for (DeviceViewBean bean : mList) {
                    if (bean.getEpid().equals(cmd.getEpid())) {
                        updateDeviceUI();
                    }
                }
            }
        } else if (event.getType() == 4433) {
            //编辑模式
            setEditMode(true);
            // Hides the one-key bar and shows the Save text, so only reordering is possible while
            // editing.
            updateAdapter();
            myActionBar.showTextRight();
            llOneKey.setVisibility(View.GONE);
        } else if (event.getType() == 4434) {
            //保存排序
            saveSeqHttp(currentAreaId, mList);
            // Leaving edit mode is posted right after the save request starts, so editing ends
            // whether or not the save succeeds; saveSeqHttp posts 4435 again on success.
            EventBus.getDefault().post(new MessageEvent(4435, null));
        } else if (event.getType() == 4435) {
            //退出编辑模式
            setEditMode(false);
            myActionBar.hideTextRight();
            // Re-sorts mList by the cached order, so drags that were never saved are undone on
            // leaving.
            loadListWithCache(currentAreaId);
            updateAdapter();
            // The one-key bar comes back only for accounts with edit permission, the same rule
            // initView applies.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                llOneKey.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // getArguments is used without a null check, so this fragment must be created with an
        // arguments bundle.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_air_switch_list;
    }

    @Override
    public void initView(View convertView) {
        tvPower = findView(R.id.tv_power);
        tvTotalElectricity = findView(R.id.tv_total_electricity);
        /*区域切换*/
        llFloor = findView(R.id.ll_floor);
        llFloor.setOnClickListener(this);
        llArea = findView(R.id.ll_area);
        llArea.setOnClickListener(this);
        tvFloor = findView(R.id.tv_floor);
        tvArea = findView(R.id.tv_area);
        ivFloor = findView(R.id.iv_floor);
        ivArea = findView(R.id.iv_area);

        findView(R.id.tv_all_on).setOnClickListener(this);
        findView(R.id.tv_all_off).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        myLoadStateView = findView(R.id.myLoadStateView);
        // The view stays in load state 1 until initData switches it to state 0.
        myLoadStateView.showLoadStateView(1);

        llOneKey = findView(R.id.ll_one_key);
        //  普通用户只能查看，不能操作设备
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            llOneKey.setVisibility(View.VISIBLE);
        } else {
            llOneKey.setVisibility(View.GONE);
        }

        myActionBar = findView(R.id.myActionBar);
        // In edit mode the back arrow asks whether to save: saving posts 4434, discarding posts
        // 4435; otherwise the fragment is popped.
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isEditMode()) {
                    BdDialogUtil.textDialogBlack(mActivity, "提示", "当前未保存，是否保存当前排序？", "保存", "放弃保存",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    EventBus.getDefault().post(new MessageEvent(4434, null));
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    EventBus.getDefault().post(new MessageEvent(4435, null));
                                }
                            });
                } else {
                    pop();
                }
            }
        });
        myActionBar.setRightText("保存");
        // The Save text takes the same path as the dialog's save button by posting 4434.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                EventBus.getDefault().post(new MessageEvent(4434, null));
            }
        });
    }

    @Override
    public void initData() {
        // The flag is static and could still be true from an earlier instance, so it is reset
        // here.
        editMode = false; //初始不为编辑模式

        initFloorList(); //先初始化楼层
        initAreaList();
        // Must come after initAreaList, because that call already ran updateFilterList and
        // getListDeviceStatus while mAdapter was still null; the status query therefore returned
        // early and is repeated on the next line.
        initAdapter();
        getListDeviceStatus();
        myLoadStateView.showLoadStateView(0);

        // The reply is asynchronous; it recomputes tvTotalElectricity, which updateFilterList
        // first filled from an empty airswitchPowers.
        getPowerStatusToday();
        updateDeviceUI();
    }

    private final List<String> floorIdList = new ArrayList<>();
    private final List<String> areaIdList = new ArrayList<>();

    /*初始化楼层列表*/
    private void initFloorList() {
        // Appends without clearing, which relies on this running only once from initData.
        floorIdList.addAll(IndexUtil.getFloorList());

        if (floorIdList.size() > 0) {
            // 设置默认值
            currentFloorId = floorIdList.get(0);
        }
    }

    /*初始化区域列表*/
    private void initAreaList() {
        // Builds the area choices: "0" for all areas first, then each zone of the current floor
        // that holds at least one device with etype hex 17, which is 23, the value
        // updateFilterList looks up.
        areaIdList.clear();
        //先加默认显示，全部区域
        areaIdList.add("0");
        FloorBean floorBeanByFloorId = IndexUtil.getFloorBeanByFloorId(currentFloorId);
        for (int i = 0; i < floorBeanByFloorId.getmZoneList().size(); i++) {
            ZoneBean zoneBean = floorBeanByFloorId.getmZoneList().get(i);
            boolean isHas = false;
            for (DeviceViewBean bean : zoneBean.getDeviceList()) {
                // Etype is parsed as hex: "17" gives 23 and matches, while "23" gives 35 and does
                // not; a non-hex etype throws NumberFormatException.
                if (Integer.parseInt(bean.getEtype(), 16) == Integer.parseInt("17", 16)) {
                    isHas = true;
                    break;
                }
            }
            if (isHas) {
                areaIdList.add(zoneBean.getId());
            }
        }

        // A new floor always resets to all areas and rebuilds the visible list.
        currentAreaId = "0";
        updateFilterList(currentFloorId, currentAreaId);
    }

    private void updateFilterList(String floorId, String zoneId) {
        // Rebuilds mList for the given floor and zone, then sorts it, totals power, queues status
        // queries and refreshes the UI.
        mList.clear();
        FloorBean floorBeanByFloorId = IndexUtil.getFloorBeanByFloorId(floorId);
        tvFloor.setText(floorBeanByFloorId.getName());
        List<DeviceViewBean> list = IndexUtil.getDeviceListByEtype(23); //空气开关
        if ("0".equals(zoneId)) {
            for (DeviceViewBean bean : list) {
                if (bean.getFloorId().equals(floorId)) {
                    mList.add(bean);
                }
            }
            tvArea.setText("全部区域");
        } else {
            // For a single zone only the zone id is compared, not the floor.
            for (DeviceViewBean bean : list) {
                if (bean.getZoneId().equals(zoneId)) {
                    mList.add(bean);
                }
            }
            ZoneBean zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(zoneId);
            tvArea.setText(zoneBeanByZoneId.getName());
        }

        /*按缓存的顺序排序*/
        loadListWithCache(zoneId);

        // Same filter rule as getPowerStatusToday; entries whose epid IndexUtil cannot resolve are
        // skipped. Example: powers "1.5" and "2.25" on the chosen floor sum to 3.75.
        double totalPower = 0.0;
        for (PowerBean.InnerBean innerBean : airswitchPowers) {
            DeviceViewBean bean = IndexUtil.getDeviceByEpid(innerBean.getEpid());
            if (bean == null) {
                continue;
            }

            if ("0".equals(zoneId)) {
                if (floorId.equals(bean.getFloorId())) {
                    // parseDouble throws on a null or non-numeric power string.
                    totalPower += Double.parseDouble(innerBean.getPower());
                }
            } else {
                if (zoneId.equals(bean.getZoneId())) {
                    totalPower += Double.parseDouble(innerBean.getPower());
                }
            }
        }
        tvTotalElectricity.setText(String.valueOf(DigitalUtil.showTwoDecimal(totalPower)));

        //状态也需要更新
        getListDeviceStatus();
        updateDeviceUI();
    }

    private void initAdapter() {
        // The adapter gets mList itself, so later edits to mList show up after a notify.
        mAdapter = new AirSwitchListAdapter(R.layout.item_device_air_switch, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Taps are ignored while editing so that drags do not open the detail page.
                if (isEditMode()) return;
                DeviceViewBean viewBean = (DeviceViewBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                BaseSupportBackFragment mFragment = new AirSwitchDetailFragment();
                bundle.putSerializable(KEY_DEVICE_BEAN, viewBean);
                mFragment.setArguments(bundle);
                start(mFragment);
            }
        });

        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Returns true to consume the long press in both cases; in edit mode no menu is
                // shown.
                if (isEditMode()) return true;
                DeviceViewBean viewBean = (DeviceViewBean) adapter.getItem(position);
                showDeviceMenu(viewBean);
                return true;
            }
        });

        mAdapter.addChildClickViewIds(R.id.iv_switch, R.id.civ_delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View itemView, int position) {
                if (itemView.getId() == R.id.iv_switch) {
                    MyApplication.playBtnBeef();
                    //发送开关命令
                    DeviceViewBean bean = (DeviceViewBean) adapter.getItem(position);
                    // The toggle relies on the locally cached state for oid "1": "1" sends off,
                    // any other value sends on.
                    String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), "1");
                    if ("1".equals(currentDeviceState)) {
                        deviceOff(bean.getEpid());
                    } else {
                        deviceOn(bean.getEpid());
                    }
                } else if (itemView.getId() == R.id.civ_delete) {
                    //删除
                    BdDialogUtil.textDialogBlack(mActivity, "确定要删除该空气开关吗", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();

                            // The device is looked up by the position captured when the delete
                            // icon was clicked.
                            DeviceViewBean bean = (DeviceViewBean) adapter.getItem(position);
                            deleteDeviceFromPlatform(bean.getEpid());
                        }
                    });
                }
            }
        });

        /*拖动排序*/
        ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
            // Long-press dragging is enabled only while edit mode is on.
            @Override
            public boolean isLongPressDragEnabled() {
                // 编辑模式下开启长按拖拽
                return isEditMode();
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void viewClickEvent(View v) {
        // Every header button is blocked while editing, with a toast instead.
        if (isEditMode()) {
            BdToastUtil.show("请先退出编辑模式");
            return;
        }

        switch (v.getId()) {
            case R.id.ll_floor:
                showFloorPopupWindow(floorIdList, ivFloor);
                break;

            case R.id.ll_area:
                showAreaPopupWindow(areaIdList, ivArea);
                break;

            case R.id.tv_all_on:
                MyApplication.playBtnBeef();
                oneKeyOn();
                break;

            case R.id.tv_all_off:
                MyApplication.playBtnBeef();
                oneKeyOff();
                break;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Mirrors the back arrow's dialog and returns true so the system back press is consumed
        // while it is shown.
        if (isEditMode()) {
            BdDialogUtil.textDialogBlack(mActivity, "提示", "当前未保存，是否保存当前排序？", "保存", "放弃保存",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4434, null));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4435, null));
                        }
                    });
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Bottom menu for one device with cancel, edit mode and edit-info actions; the dim applied by
     * popOutShadow is undone when the menu is dismissed.
     */
    private void showDeviceMenu(final DeviceViewBean viewBean) {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_list, null);

        final QuickPopupWindow quickPopupWindow = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        popOutShadow(quickPopupWindow);

        popView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quickPopupWindow.isShowing()) {
                    quickPopupWindow.dismiss();
                }
            }
        });

        TextView tvEditMode = popView.findViewById(R.id.tv_edit_mode);
        tvEditMode.setText("编辑模式");
        popView.findViewById(R.id.tv_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quickPopupWindow.isShowing()) {
                    quickPopupWindow.dismiss();
                }

                EventBus.getDefault().post(new MessageEvent(4433, null));
            }
        });

        popView.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quickPopupWindow.isShowing()) {
                    quickPopupWindow.dismiss();
                }

                // Group flag "0" opens the single-device info screen keyed by epid; any other
                // value opens group editing with the member epids; both use request code 101.
                if ("0".equals(viewBean.getGroupFlag())) {
                    Bundle params = new Bundle();
                    params.putString("DeviceInfoDetailActivitkey_device_bean_epid", viewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, params, 101);
                } else {
                    List<String> epidList = new ArrayList<>();
                    List<DeviceViewBean> groupFindMemberList = IndexUtil.getGroupFindMemberList(viewBean.getEpid());
                    for (int i = 0; i < groupFindMemberList.size(); i++) {
                        epidList.add(groupFindMemberList.get(i).getEpid());
                    }

                    Bundle params = new Bundle();
                    params.putString("key_device_bean", viewBean.getEpid());
                    params.putSerializable("key_device_list", (Serializable) epidList);
                    startActivityForResult(UpdateDeviceGroupActivity.class, params, 101);
                }
            }
        });

        quickPopupWindow.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the window alpha to 0.5 while the popup shows and registers a dismiss listener that
     * puts it back to 1.
     */
    private void popOutShadow(PopupWindow popupWindow) {
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Floor chooser: picking a floor sets currentFloorId and runs initAreaList, which also resets
     * the area to all areas.
     */
    private void showFloorPopupWindow(List<String> datas, final ImageView ivArrow) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FloorAdapter adapter = new FloorAdapter(R.layout.item_main_page_add, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String item = (String) adapter.getItem(position);
                currentFloorId = item;
                initAreaList();

                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
                qpw.dismiss();
            }
        });

        // qpw holds the most recent popup so the item click handler can dismiss it.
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

        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        popOutShadow(qpw);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Area chooser: picking an area keeps the current floor and rebuilds the list for that area.
     */
    private void showAreaPopupWindow(List<String> datas, final ImageView ivArrow) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        AreaAdapter adapter = new AreaAdapter(R.layout.item_main_page_add, datas);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String item = (String) adapter.getItem(position);
                currentAreaId = item;
                updateFilterList(currentFloorId, currentAreaId);

                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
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

        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        popOutShadow(qpw);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Removes the device locally before the server call: only the first matching entry is removed
     * from mList, then its entry in the app's view-bean map is removed, then the delete request is
     * sent. The local removal is kept even if the request fails.
     */
    final void deleteDeviceFromPlatform(String epid) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getEpid().equals(epid)) {
                mList.remove(i);
                break;
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // For epid "abc" the map key becomes "map_key_viewbean_abc".
        String keyStr = String.format("map_key_viewbean_%1$s", epid);
        MyApplication.getInstance().getDeviceViewBeanMap().remove(keyStr);

        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                OnlyEpidResBean onlyEpidResBean = (OnlyEpidResBean) obj;
                String status = onlyEpidResBean.getStatus();
                // Status "0" and "-5" are both reported as a successful delete; any other status
                // shows the server message.
                if (status.equals("0") || status.equals("-5")) {
                    BdToastUtil.show("删除成功");
                } else {
                    BdToastUtil.show(onlyEpidResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("删除失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("删除失败");
            }
        });
    }

    /**
     * Fetches today's power per air switch, stores the list in airswitchPowers and totals it for
     * the current floor or zone.
     */
    private void getPowerStatusToday() {
        showLoading();
        AoogeeApi.getInstance().getPowerListToday(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {
                PowerBean powerBean = (PowerBean) object;
                airswitchPowers = powerBean.airswitchPowers;

                // A missing list is replaced by an empty one so the summing loop below still runs.
                if (airswitchPowers == null) {
                    airswitchPowers = new ArrayList<>();
                }

                double totalPower = 0.0;

                for (PowerBean.InnerBean innerBean : airswitchPowers) {
                    DeviceViewBean bean = IndexUtil.getDeviceByEpid(innerBean.getEpid());
                    if (bean == null) {
                        continue;
                    }

                    if ("0".equals(currentAreaId)) {
                        // With all areas selected, currentFloorId must be non-null here or this
                        // call throws.
                        if (currentFloorId.equals(bean.getFloorId())) {
                            totalPower += Double.parseDouble(innerBean.getPower());
                        }
                    } else {
                        if (currentAreaId.equals(bean.getZoneId())) {
                            totalPower += Double.parseDouble(innerBean.getPower());
                        }
                    }
                }
                tvTotalElectricity.setText(String.valueOf(DigitalUtil.showTwoDecimal(totalPower)));


                loadingDismiss();
                if (mAdapter != null) {
                    // The adapter gets the list straight from the reply object.
                    mAdapter.setAirSwitchPowers(powerBean.airswitchPowers);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String url, Object object) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /**
     * Collects epids in the current display order, skipping null entries and repeats: [A, B, A]
     * becomes [A, B].
     */
    private void saveSeqHttp(final String zoneId, final List<DeviceViewBean> mList) {
        List<String> seqIds = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i) != null) {
                String epid = mList.get(i).getEpid();
                if (!seqIds.contains(epid)) {
                    seqIds.add(epid);
                }
            }
        }

        final String typeStr = "mean=sort&areaId=%s&targetType=%s";
        // For zone "0" the key is "mean=sort&areaId=0&targetType=airSwitch", the same key
        // loadListWithCache reads, so the local cache is updated only when the server returns
        // status "0".
        final String typeSort = String.format(typeStr, zoneId, "airSwitch");
        AoogeeApi.getInstance().postSeqSave(mActivity, typeSort, seqIds, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) obj;
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    IndexUtil.addSortMap(typeSort, seqIds);
                    EventBus.getDefault().post(new MessageEvent(4435, null));
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Shows floor ids by floor name, with a fallback label when the id cannot be resolved.
     */
    static class FloorAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public FloorAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            FloorBean floorBeanByFloorId = IndexUtil.getFloorBeanByFloorId(item);
            if (floorBeanByFloorId != null) {
                helper.setText(R.id.tv, floorBeanByFloorId.getName());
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
        protected void convert(BaseViewHolder helper, String item) {
            ZoneBean zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(item);
            // "0" is checked first because it is the all-areas entry rather than a real zone.
            if ("0".equals(item)) {
                helper.setText(R.id.tv, "全部区域");
            } else if (zoneBeanByZoneId != null) {
                helper.setText(R.id.tv, zoneBeanByZoneId.getName());
            } else {
                helper.setText(R.id.tv, "未知区域");
            }
        }
    }

    /**
     * Each device gets its index in the cached list as its sort id; devices not in the cache get
     * mList.size(), so they sort last. Example: cache [B, A] and mList [A, C, B] give A=1, C=3,
     * B=0, so the order becomes B, A, C. Collections.sort is stable, so uncached devices keep
     * their order. If the cache has no entries, mList is left as it is.
     */
    private void loadListWithCache(String zoneId) {
        /*按缓存的顺序排序，未缓存的设备排在最后*/
        final String typeStr = "mean=sort&areaId=%s&targetType=%s";
        final String typeSort = String.format(typeStr, zoneId, "airSwitch");
        List<String> seqIds = IndexUtil.getSortMap(typeSort);
        if (seqIds.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                DeviceViewBean deviceViewBean = mList.get(i);
                deviceViewBean.setDeviceSortId(mList.size());

                for (int j = 0; j < seqIds.size(); j++) {
                    // The inner loop does not stop at a match, so an epid cached twice takes its
                    // later index.
                    if (deviceViewBean.getEpid().equals(seqIds.get(j))) {
                        deviceViewBean.setDeviceSortId(j);
                    }
                }
            }

            Collections.sort(mList, new Comparator<DeviceViewBean>() {
                @Override
                public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                    return o1.getDeviceSortId() - o2.getDeviceSortId();
                }
            });
        }
    }

    /*发送Mqtt控制命令*/
    private void sendMqtt(String epid, String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    public AffairManager mAffairManager;

    /**
     * Creates a new AffairManager on each call, then hands it each epid in the adapter with the
     * value 200; doAffair sends one status query per epid. If there is no adapter yet, nothing is
     * queued.
     */
    private void getListDeviceStatus() {
        mAffairManager = new AffairManager();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {

            @Override
            public void doAffair(Object obj) {
                String epid = (String) obj;
                sendMqttSearchDevStatusMsg(epid);
            }

            @Override
            public void affairDestroy() {

            }
        });

        if (mAdapter == null) {
            return;
        }

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            DeviceViewBean bean = mAdapter.getItem(i);
            mAffairManager.handleAffair(bean.getEpid(), 200);
        }
    }

    private void sendMqttSearchDevStatusMsg(String epid) {
        // The status query uses "1" and is posted as event 4611 for the subscriber to send.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid, "1");
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    private void sendControlData(DeviceViewBean bean) {
        String val = bean.getVal();
        // Sends the device's own val as a power-device control request through event 4612.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl_powerDev(bean.getEpid(), val);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * Sums the cached oid "5" state of each shown device into tvPower. That state is parsed as
     * JSON into an ElectricBean; a parse failure falls back to an empty bean and a null result is
     * skipped. Example: vals "1.2" and "0.8" give 2.0.
     */
    private void updateDeviceUI() {
        /*累加各空气开关的功率*/
        double totalPower = 0;
        for (DeviceViewBean bean : mList) {
            String dtype = OID_POWER;
            String deviceState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), dtype);
            ElectricBean electricBean;
            try {
                electricBean = JSON.parseObject(deviceState, ElectricBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
                electricBean = new ElectricBean();
            }
            if (electricBean != null) {
                totalPower += Double.parseDouble(electricBean.getVal());
            }

            //累计值为负时重新计数
            if (totalPower < 0) {
                totalPower = 0;
            }
        }

        tvPower.setText(String.valueOf(DigitalUtil.showTwoDecimal(totalPower)));

        // Redraws the grid so each item reflects the latest cached state.
        updateAdapter();
    }

    private void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void deviceOn(String epid) {
        // The cached state is written right after sending, so the toggle and the grid change
        // before any reply arrives.
        sendMqtt(epid, OID_SWI, VAL_NORMAL);
        MyApplication.getInstance().setCurrentDeviceState(epid, "1", "1");
    }

    private void deviceOff(String epid) {
        // Off sends value "0" and caches "0" for oid "1".
        sendMqtt(epid, OID_SWI, "0");
        MyApplication.getInstance().setCurrentDeviceState(epid, "1", "0");
    }

    private void oneKeyOn() {
        // Sends one command per visible device; mAdapter must already exist for the notify that
        // follows.
        int count = (mList == null) ? 0 : mList.size();
        for (int i = 0; i < count; i++) {
            deviceOn(mList.get(i).getEpid());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void oneKeyOff() {
        // Same as oneKeyOn but sends off to each visible device.
        int count = (mList == null) ? 0 : mList.size();
        for (int i = 0; i < count; i++) {
            deviceOff(mList.get(i).getEpid());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static accessors for the shared edit flag, read from listeners and callbacks.
     */
    public static boolean isEditMode() {
        return editMode;
    }

    public static void setEditMode(boolean editMode) {
        AirSwitchFragment.editMode = editMode;
    }
}
