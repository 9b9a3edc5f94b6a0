/*
 * Shows the device tab of the home screen: a grid with one tile per device category found in the
 * zone data, plus a popup menu for adding gateways and devices. The category list is rebuilt by
 * initData, which is re-run when certain event-bus messages arrive through onMoonEvent. The same
 * list is later mutated in place by the camera lookup, by pinning, and by the sort step, so the
 * grid adapter always shows that one shared list. Tapping a tile opens a fragment chosen from the
 * tile's hex device type. The add menu's entries depend on whether gateways exist or Bluetooth
 * direct mode is on, and the Bluetooth-mode switch ends in a scan whose result is posted back as
 * an event.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.DeviceTypeBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyLoadStateView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchBleConnectDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchGatewayActivity;
import com.smarthome.aoogee.app.ui.biz.activity.ThirdDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceTypeListAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirSwitchFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.GlideEngine;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main fragment with device type list and add menu.
 */
public class MainDeviceFragment extends BaseSupportFragment {
    
    /**
     * Recreated on every initData run. It can still be null before the first rebuild finishes,
     * which is why onMoonEvent and updateMonitorUI check it before use.
     */
    private DeviceTypeListAdapter mAdapter;
    /**
     * Final and only cleared or filled in place, so every adapter built over it sees later
     * additions and reorderings. Each entry is one category, keyed by its hex etype string, with
     * no duplicates because of the isContains checks.
     */
    private final List<DeviceTypeBean> mDeviceTypeList = new ArrayList<>();

    private MyLoadStateView mMyLoadStateView;
    private GridView mGridView;
    private RelativeLayout rlAdd;

    /**
     * Passed to the host activity's startActivityForResult, so the result goes to the activity
     * rather than to this fragment's onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_THIRD_DEVICE = 10501;
    /**
     * These ADD_TYPE values are the AddBean ids that the add-menu click switch dispatches on.
     */
    final int ADD_TYPE_BLE_DEV = 1;
    final int ADD_TYPE_GATEWAY = 2;
    final int ADD_TYPE_THIRD_DEV = 3;
    final int ADD_TYPE_WIFI_DEV = 4;
    final int ADD_TYPE_BLE_CONNECT = 5;
    final int ADD_TYPE_DEV_GROUP = 6;

    Map<String, String> etypeNameMap = new HashMap<>();
    TextView tvHome;
    /**
     * Rebuilt by initAddData and shown by showMoreAddMenu.
     */
    List<AddBean> addList = new ArrayList<>();
    /**
     * Kept as a field so the item click listener, created before the window, can dismiss the
     * window that was shown.
     */
    QuickPopupWindow addPw;

    private static final int CODE_REQUEST_UPLOAD_IMAGE_PERMISSIONS = 1001;

    /**
     * The only request code that onActivityResult reacts to.
     */
    public static final int REQUEST_CODE_BLE_CONNECT_SCAN = 10601;

    /**
     * Dispatches on the event type. Types 10 and 57 always reload the categories, and 27 does so
     * behind a loading dialog. 12546 reloads only when IndexUtil has no floors yet. 6 just redraws
     * the grid, 26 refreshes the home name, 54 re-queries cameras, and 4405 re-applies the edit
     * permission to the add button.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 6) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 10) {
            initData();
        } else if (event.getType() == 12546) {
            if (IndexUtil.getFloorList().size() == 0){
                initData();
            }
        } else if (event.getType() == 26) {
            updateHomeInfoUI();
        } else if (event.getType() == 27) {
            showLoading("加载设备中", 60);
            initData();
        } else if (event.getType() == 54) {
            updateMonitor();
        } else if (event.getType() == 4405) {
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                rlAdd.setVisibility(View.VISIBLE);
            } else {
                rlAdd.setVisibility(View.GONE);
            }
        } else if (event.getType() == 57) {
            initData();
        } else if (event.getType() == 58) {
            boolean isShow = (boolean) event.getContent();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_device;
    }

    @Override
    public void initView(View view) {
        // Tapping the title scrolls the grid back to its first tile when there is one.
        TextView tvTitle = findView(R.id.tv_title);
        String[] mainBottomTabNames = getResources().getStringArray(R.array.home_tab_name);
        tvTitle.setText(mainBottomTabNames[1]);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceTypeList.size() > 0) {
                    mGridView.smoothScrollToPosition(0);
                }
            }
        });
        // menu
        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The drawer is opened only when the host is MainActivity, and nothing happens
                // under any other host.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mGridView = findView(R.id.gridView);
        rlAdd = findView(R.id.view_top_right3);
        // Shown by default here, then hidden again in initData's view step or on event 4405 if the
        // account lacks edit permission.
        rlAdd.setVisibility(View.VISIBLE);
        rlAdd.setOnClickListener(this);
        tvHome = findView(R.id.tv_home);
        tvHome.setOnClickListener(this);
        // Must run before startLoadingAnim or stopLoadingAnim are called, since both use ivLoading
        // directly.
        ivLoading = findView(R.id.iv_loading);
    }

    @Override
    public void initData() {
        // The grid stays hidden and the load-state view shows state 1 until handleView decides
        // between state 2 (no categories) and state 0 (grid shown).
        mGridView.setVisibility(View.GONE);
        mMyLoadStateView.showLoadStateView(1);
        mDeviceTypeList.clear();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // handleData fills mDeviceTypeList from the zone data, and handleView then builds the grid
        // and its listeners from that list.
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<String> zoneEpidList = IndexUtil.getZoneList();
                // Each zone's device list is scanned in order, and the first visible device of
                // each etype becomes that category's representative DeviceViewBean.
                for (String zoneId : zoneEpidList) {
                    List<DeviceViewBean> deviceList = IndexUtil.getZoneBeanByZoneId(zoneId).getDeviceList();
                    if (CommonToolUtils.isNotEmpty(deviceList)) {
                        for (int dI = 0; dI < deviceList.size(); ++dI) {
                            DeviceViewBean deviceBean = deviceList.get(dI);
                            String hidden = deviceBean.getHidden();
                            if ("1".equals(hidden)) {
                                // 隐藏设备
                                continue;
                            }
                            String etype = deviceBean.getEtype();
                            // etype must be a hex string, since parseInt with radix 16 throws
                            // NumberFormatException otherwise. For example, "17" gives 23 and "FE"
                            // gives 254.
                            int iEtype = Integer.parseInt(deviceBean.getEtype(), 16);
                            if (1 != iEtype && 254 != iEtype) {
                            } else {
                                // 类型 0x01 和 0xFE 不在分类中显示
                                continue;
                            }
                            if (!isContains(etype, mDeviceTypeList)) {
                                if (!CommonToolUtils.showDevice(mActivity, deviceBean.getEpid())) {
                                    // 不允许显示
                                    continue;
                                }
                                // A device with etype 0x02 starts a category only when its
                                // groupFlag is "0". A grouped 0x02 device is skipped here, but a
                                // later ungrouped 0x02 device can still add the category.
                                if ("0".equals(deviceBean.getGroupFlag()) || 0x2 != iEtype) {
                                    String deviceTypeName = CommonToolUtils.getDeviceTypeNameByEtype(etype);
                                    DeviceTypeBean bean = new DeviceTypeBean();
                                    bean.setDeviceType(etype);
                                    bean.setDeviceName(deviceTypeName);
                                    bean.setDeviceViewBean(deviceBean);
                                    mDeviceTypeList.add(bean);
                                }

                            }
                        }
                    }
                }

                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                // With a non-empty access token, the "0B" category is added even before any camera
                // is found. updateMonitor may add it later when cameras exist.
                if (!StringUtils.isEmpty(loginInfo.getAccessToken())) {
                    DeviceTypeBean bean = new DeviceTypeBean();
                    bean.setDeviceType("0B");
                    bean.setDeviceName("监控");
                    if (!isContains("0B", mDeviceTypeList)) {
                        mDeviceTypeList.add(bean);
                    }
                }
                updateMonitor();
            }

            @Override
            public void handleView() {
                if (mDeviceTypeList.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                    mGridView.setVisibility(View.VISIBLE);
                }
                // Pinned categories are moved to the front before the adapter is created, so the
                // first draw already shows them in order.
                sortTopAreaScene(mDeviceTypeList);
                mAdapter = new DeviceTypeListAdapter(mActivity, MainDeviceFragment.this, mDeviceTypeList);
                mGridView.setAdapter(mAdapter);
                // A long press marks a tile for its settings view only for accounts with edit
                // permission. Returning true consumes the press so no click follows.
                mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                            mAdapter.setSettingIndex(position);
                        }
                        return true;
                    }
                });
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The setting mark is cleared before the fastClick gate, so even an
                        // ignored tap removes it.
                        mAdapter.setSettingIndex(-1);
                        if (!fastClick()) {
                            return;
                        }
                        // Guards against a position beyond the list, because the list can be
                        // changed in place by other callbacks.
                        if (mDeviceTypeList.size() <= i) {
                            return;
                        }
                        String deviceType = mDeviceTypeList.get(i).getDeviceType();
                        String deviceName = mDeviceTypeList.get(i).getDeviceName();
                        DeviceViewBean deviceViewBean = mDeviceTypeList.get(i).getDeviceViewBean();
                        Bundle bundleAir = new Bundle();
                        // The tile's hex type picks the screen to open. "17" (23) opens the air
                        // switch with its representative device, "0B" (11) opens the monitor view,
                        // and every other type opens the generic device list filtered by type and
                        // name.
                        switch (Integer.parseInt(deviceType, 16)) {
                            // 空气开关
                            case 23:
                                AirSwitchFragment airSwitchFragment = new AirSwitchFragment();
                                bundleAir.putSerializable("key_device_bean", deviceViewBean);
                                airSwitchFragment.setArguments(bundleAir);
                                start(airSwitchFragment);
                                break;
                            case 11:
                                MonitorFragment monitorFragment = new MonitorFragment();
                                start(monitorFragment);
                                break;
                            default:
                                DeviceListFragment dLFgt41 = new DeviceListFragment();
                                bundleAir.putString("key_device_type", deviceType);
                                bundleAir.putString("key_device_name", deviceName);
                                dLFgt41.setArguments(bundleAir);
                                start(dLFgt41);
                                break;
                        }
                    }
                });
                mAdapter.setAdapterOnListener(new DeviceTypeListAdapter.AdapterOnClickListener() {
                    @Override
                    public void modifyPic(DeviceTypeBean deviceTypeBean) {
                        // The category is recorded in MainActivity before the picker opens, so it
                        // is already set when the picker result reaches the activity.
                        MainActivity.setCurSelDeviceTypeBean(deviceTypeBean);
                        selectCivHead();
                    }

                    @Override
                    public void onClickToTop(DeviceTypeBean deviceTypeBean) {
                        setToTop(deviceTypeBean);
                    }
                });
                updateHomeInfoUI();
                if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    rlAdd.setVisibility(View.VISIBLE);
                } else {
                    rlAdd.setVisibility(View.GONE);
                }

                loadingDismiss();
            }
        });
        // Runs right after the load is handed off, without waiting for the category list.
        initAddData();
    }

    private void updateHomeInfoData() {
        mDeviceTypeList.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    private void updateMonitor() {
        // Asks the camera helper for the account's camera list. A failure is treated as an empty
        // list, which adds nothing.
        EZCameraUtil ezCameraUtil = new EZCameraUtil(mActivity);
        ezCameraUtil.getCameraList(new EZCameraUtil.EZUtilLoadListener() {
            @Override
            public void onSuccess(List<EZDeviceInfo> successData) {
                updateMonitorUI(successData);
            }

            @Override
            public void onFailed(Object failedData) {
                updateMonitorUI(new ArrayList<>());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    private void updateMonitorUI(List<EZDeviceInfo> ezDeviceInfoList) {
        // The "0B" category is added only when at least one camera came back and it is not already
        // present. Redraws happen only if a grid adapter already exists.
        if (ezDeviceInfoList.size() > 0) {
            DeviceTypeBean bean = new DeviceTypeBean();
            bean.setDeviceType("0B");
            bean.setDeviceName("监控");
            if (!isContains("0B", mDeviceTypeList)) {
                mDeviceTypeList.add(bean);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_home:
                // Family management is opened only when there is at least one gateway or one home.
                // Otherwise the application shows its no-gateway notice.
                if (IndexUtil.getGatewayEpidList().size() == 0
                        && IndexUtil.getHomeIdList().size() == 0) {
                    MyApplication.getInstance().showNoGateway();
                    return;
                }
                startActivity(FamilyManagerActivity.class);
                break;
            case R.id.view_top_right3:
                // The camera list is re-queried each time the add menu opens, so the monitor tile
                // can appear without a full reload.
                showMoreAddMenu();
                updateMonitor();
                break;
            default:
                break;
        }
    }

    private void updateHomeInfoUI() {
        try {
            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            String homeId = loginInfo.getHomeId();
            // An empty homeId falls back to the upSn value as the lookup key.
            String homeId2 = StringUtils.isEmpty(homeId) ? loginInfo.getUpSn() : homeId;
            GetHomeListResBean.HomeListBean homeBean = IndexUtil.getHomeBeanByHomeId(homeId2);
            if (homeBean != null) {
                tvHome.setText(homeBean.getHomeName());
            } else {
                tvHome.setText("我的家");
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            tvHome.setText("我的家");
        }
    }

    private void initAddData() {
        addList.clear();
        AddBean addBean1 = new AddBean(ADD_TYPE_GATEWAY, "添加中控网关", "/");
        AddBean addBean2 = new AddBean(ADD_TYPE_BLE_DEV, "添加设备节点", "/");
        AddBean addBean3 = new AddBean(ADD_TYPE_THIRD_DEV, "第三方设备", "/");
        AddBean addBean4 = new AddBean(ADD_TYPE_WIFI_DEV, "WiFi设备", "/");
        AddBean addBean5 = new AddBean(ADD_TYPE_DEV_GROUP, "创建组", "/");
        AddBean addBean6 = new AddBean(ADD_TYPE_BLE_CONNECT, "蓝牙直连", "/");
        // Menu contents depend on state. With any gateway it shows gateway, device node,
        // third-party and WiFi. In Bluetooth direct mode without gateways it shows only device
        // node. Otherwise it shows gateway and device node.
        if (IndexUtil.getGatewayEpidList().size() > 0) {
            addList.add(addBean1);
            addList.add(addBean2);
            addList.add(addBean3);
            addList.add(addBean4);
        } else if (CommonToolUtils.isBleConnect()) {
            addList.add(addBean2);
        } else {
            addList.add(addBean1);
            addList.add(addBean2);
        }
    }

    /**
     * 显示“添加”菜单
     */
    private void showMoreAddMenu() {
        // A fresh view, adapter and popup are built on each call, so the item-decoration count is
        // always zero here and the divider is added once.
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_orange_arrow, null);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        AddAdapter adapter = new AddAdapter(R.layout.item_main_page_add, addList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable decorDrawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (decorDrawable != null) {
            dividerItemDecoration.setDrawable(decorDrawable);
        }
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, final int position) {
                // The popup is dismissed before any navigation so it does not stay over the next
                // screen.
                addPw.dismiss();
                AddBean itemBean = (AddBean) adapter.getItem(position);
                switch (itemBean.id) {
                    case ADD_TYPE_GATEWAY:
                        startActivity(SearchGatewayActivity.class);
                        break;
                    case ADD_TYPE_BLE_DEV:
                        // Device-node adding depends on state. With gateways it simply searches.
                        // In direct mode it searches for a result so onActivityResult can post
                        // event 16402. With neither, it asks the user whether to switch to
                        // Bluetooth direct mode through setBleMode.
                        if (IndexUtil.getGatewayEpidList().size() > 0) {
                            startActivity(SearchDeviceActivity.class);
                        } else if (CommonToolUtils.isBleConnect()) {
                            startActivityForResult(SearchDeviceActivity.class, REQUEST_CODE_BLE_CONNECT_SCAN);
                        } else {
                            BdDialogUtil.textDialogBlack(mActivity,
                                    "当前无网关，是否设置成蓝牙直连模式？", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                            setBleMode();
                                        }
                                    });
                        }
                        break;
                    case ADD_TYPE_THIRD_DEV:
                        Intent intent = new Intent(mActivity, ThirdDeviceActivity.class);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_ADD_THIRD_DEVICE);
                        break;
                    case ADD_TYPE_WIFI_DEV:
                        startActivity(ApHotspotActivity.class);
                        break;
                    case ADD_TYPE_BLE_CONNECT:
                        startActivity(SearchBleConnectDeviceActivity.class);
                        break;
                    case ADD_TYPE_DEV_GROUP:
                        startActivity(AddDeviceGroupActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });

        addPw = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        // Anchored under the add button and aligned to its end edge.
        addPw.showAsDropDown(findView(R.id.view_top_right3), 0, 0, Gravity.END);
    }

    private void setBleMode() {
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(MyApplication.getInstance());
        final String toBleMode = "APP";
        // The switch request targets the current homeId. Login info is changed only when the reply
        // status is "0", and every failure path leaves everything as it was.
        AoogeeApi.getInstance().setBleMode(mActivity, loginInfo.getHomeId(), toBleMode, new RequestCallBack() {
            @Override
            public void onSuccess(String message, Object response) throws Exception {
                EntityBase222 result = (EntityBase222) response;
                String status = result.getStatus();
                if (!"0".equals(status)) {
                    return;
                }
                loginInfo.setBleMode(toBleMode);
                // The serial is rebuilt from the home id with a ":00" suffix. For example, home id
                // "123" gives "123:00".
                loginInfo.setSn(String.format("%s:00", loginInfo.getHomeId()));
                StoreAppMember.getInstance().setLoginInfo(loginInfo, MyApplication.getInstance());

                // After the mode is saved, the home settings are fetched and stored. Event 10 is
                // posted, which makes this fragment reload its categories, and then the device
                // scan starts for a result.
                AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String message, Object response) throws Exception {
                        HomeBean homeBean = (HomeBean) response;
                        StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
                        EventBus.getDefault().post(new MessageEvent(10, homeBean));
                        startActivityForResult(SearchDeviceActivity.class, REQUEST_CODE_BLE_CONNECT_SCAN);
                    }

                    @Override
                    public void onFailure(String message, Object response) {
                        // ignore
                    }

                    @Override
                    public void onNetworkError() {
                        // ignore
                    }
                });
            }

            @Override
            public void onFailure(String message, Object response) {
                // ignore
            }

            @Override
            public void onNetworkError() {
                // ignore
            }
        });
    }

    /**
     * A linear scan that ignores case, so "0b" matches an existing "0B". An empty list returns
     * false.
     */
    private boolean isContains(String etype, List<DeviceTypeBean> deviceTypeList) {
        for (int dI = 0; dI < deviceTypeList.size(); ++dI) {
            DeviceTypeBean bean = deviceTypeList.get(dI);
            if (bean.getDeviceType().equalsIgnoreCase(etype)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One add-menu row. id is one of the ADD_TYPE values and drives the click switch, and name is
     * the label the adapter binds.
     */
    class AddBean {
        int id;
        String name;
        String img;

        public AddBean(int id, String name, String img) {
            this.id = id;
            this.name = name;
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }
    }

    class AddAdapter extends BaseQuickAdapter<AddBean, BaseViewHolder> {

        public AddAdapter(int layoutId, List<AddBean> data) {
            super(layoutId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AddBean item) {
            // Only the name is bound, into the row's R.id.tv text view.
            helper.setText(R.id.tv, item.name);
        }
    }

    @Override
    public void pop() {
        // 不做任何事
    }

    /**
     * 选择相册图片和拍照
     */
    private void selectCivHead() {
        int sysVersion = Build.VERSION.SDK_INT;
        String[] needPermissions = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO;
        // On API level 33 and above, a separate permission set is requested.
        if (sysVersion >= 33) {
            needPermissions = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO_13;
        }
        PermissionX.init(this)
                .permissions(needPermissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "拍照需要摄像头权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // The picker opens only when every requested permission is granted. Its
                        // single-image result is delivered to the activity under
                        // MainActivity.CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC.
                        if (allGranted) {
                            PictureSelector.create(mActivity)
                                    .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                    .theme(R.style.picture_white_style)//主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                                    .maxSelectNum(1)// 最大图片选择数量 int
                                    .minSelectNum(1)// 最小选择数量 int
                                    .imageSpanCount(4)// 每行显示个数 int
                                    .selectionMode(1)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                                    .previewImage(true)// 是否可预览图片 true or false
                                    .previewVideo(false)// 是否可预览视频 true or false
                                    .enablePreviewAudio(false) // 是否可播放音频 true or false
                                    .isCamera(true)// 是否显示拍照按钮 true or false
                                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                    .enableCrop(false)// 是否裁剪 true or false
                                    .compress(false)// 是否压缩 true or false
                                    .synOrAsy(true)//同步true或异步false 压缩 默认同步
                                    .imageEngine(new GlideEngine(160, 160))// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                    .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自写
                                    .hideBottomControls(true)// 是否显示uCrop工具栏，默认不显示 true or false
                                    .isGif(true)// 是否显示gif图片 true or false
                                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                                    .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                                    .openClickSound(true)// 是否开启点击声音 true or false
                                    .isDragFrame(true)// 是否可拖动裁剪框(固定)
                                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                                    .rotateEnabled(true) // 裁剪是否可旋转图片
                                    .scaleEnabled(true)// 裁剪是否可放大缩小图片// int ucrop
                                    .forResult(MainActivity.CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC);//结果回调onActivityResult code
                        }
                    }
                });
    }

    private void setToTop(DeviceTypeBean deviceTypeBean) {
        AppLog.e("setToTop--------------", deviceTypeBean.getDeviceType());
        String curTypeId = deviceTypeBean.getDeviceType();
        // The stored pin list is kept most-recent first. Pinning "05" onto ["0C","05"] removes the
        // old entry and gives ["05","0C"]. With no stored list, it becomes just ["05"].
        List<String> topIdList = StoreAppMember.getInstance().getTopDeviceTypeList(mActivity);
        if (topIdList == null) {
            topIdList = new ArrayList<>();
            topIdList.add(curTypeId);
        } else {
            topIdList.remove(curTypeId);
            topIdList.add(0, curTypeId);
        }
        StoreAppMember.getInstance().setTopDeviceTypeList(topIdList, mActivity);
        // The shared list is re-sorted in place and redrawn immediately, so the new pin shows
        // without a reload.
        sortTopAreaScene(mDeviceTypeList);
        mAdapter.notifyDataSetChanged();
        BdToastUtil.show("置顶成功");
    }

    /**
     * Stable reorder. Pinned types come first in stored pin order, then the rest in their existing
     * order. Matching is case-sensitive, unlike isContains. For example, pins ["0C","05"] and
     * items [05, 0B, 0C] give [0C, 05, 0B]. Pins with no matching item are skipped.
     */
    private void sortTopAreaScene(List<DeviceTypeBean> deviceTypeBeanList) {
        List<String> topIdList = StoreAppMember.getInstance().getTopDeviceTypeList(mActivity);
        if (topIdList == null) {
            return;
        }
        // A missing pin list or an empty input leaves the list untouched.
        if (deviceTypeBeanList == null || deviceTypeBeanList.isEmpty()) {
            return;
        }
        Map<String, DeviceTypeBean> topIdMap = new HashMap<>();
        List<DeviceTypeBean> tempList = new ArrayList<>();
        for (DeviceTypeBean item : deviceTypeBeanList) {
            String id = item.getDeviceType();
            if (topIdList.contains(id)) {
                topIdMap.put(id, item);
            } else {
                tempList.add(item);
            }
        }
        deviceTypeBeanList.clear();
        for (String id : topIdList) {
            DeviceTypeBean area = topIdMap.get(id);
            if (area != null) {
                deviceTypeBeanList.add(area);
            }
        }
        deviceTypeBeanList.addAll(tempList);
    }

    private ImageView ivLoading;

    public void startLoadingAnim() {
        startAnimation(ivLoading, R.anim.round_rotate);
    }

    public void stopLoadingAnim() {
        stopAnimation(ivLoading);
    }

    /**
     * The animation repeats indefinitely, and the view is made visible first, so it spins until
     * stopAnimation clears it and hides it again.
     */
    public void startAnimation(ImageView rotateImageView, int resId) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, resId);
        // 如果需要一直执行动画，需要设置 重复次数android.view.animation.Animation.INFINITE)
        animation.setRepeatCount(Animation.INFINITE);
        rotateImageView.setVisibility(View.VISIBLE);
        /*
         * 非必须步骤：activity或者view的onDestroy()方法中调用view.clearAnimation()
         * 结束动画
         */
        rotateImageView.startAnimation(animation);
    }

    public void stopAnimation(ImageView rotateImageView) {
        rotateImageView.clearAnimation();
        rotateImageView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful Bluetooth direct scan is reported, by posting event 16402 with no
        // payload.
        if (requestCode == REQUEST_CODE_BLE_CONNECT_SCAN && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new MessageEvent(16402, null));
        }
    }
}
