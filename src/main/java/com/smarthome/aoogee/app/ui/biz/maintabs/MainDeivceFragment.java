/*
 * Builds the device tab's grid of device categories. initData walks the cached home's floors,
 * zones and devices in its handleData step and keeps one DeviceTypeBean per distinct etype. Its
 * handleView step then reorders the list by the persisted pinned types and binds it to a
 * DeviceTypeListAdapter. mDeviceTypeList is the shared state: initData, updateMonitorUI, setToTop
 * and sortTopAreaScene all change it and then refresh the adapter. Camera query results add or
 * remove a monitoring entry, and taps open a screen per type. The add button shows a popup of add
 * actions, and event bus messages trigger reloads or partial UI updates.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceTypeBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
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
import com.smarthome.aoogee.app.ui.biz.fragment.AllOpenDeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.device.AirSwitchFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.Etype;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * initView assigns the view fields that initData, the event handler and the animation helpers use,
 * so those fields are null until it has run.
 */
public class MainDeivceFragment extends BaseSupportFragment {

    /**
     * Passed with startActivityForResult when the third-party device screen is opened from the add
     * menu. The call goes through the host activity, so the result is delivered to the activity's
     * onActivityResult.
     */
    public static final int REQUEST_CODE_ADD_THIRD_DEVICE = 10501;

    private GridView mGridView;
    private RelativeLayout rlAdd;
    private ImageView ivLoading;
    private MyLoadStateView mMyLoadStateView;
    /**
     * Floors of the current home. initData replaces this with the home's list, and while it is
     * empty, event 12546 triggers a reload.
     */
    private List<FloorBean> mAllFloorBeans = new ArrayList<>();
    /**
     * One entry per distinct device type shown in the grid, in display order, with pinned types
     * first after sortTopAreaScene.
     */
    private List<DeviceTypeBean> mDeviceTypeList = new ArrayList<>();
    /**
     * A new adapter is created each time initData's view step runs. It is null before the first
     * load, which is why the event branches check it before refreshing.
     */
    private DeviceTypeListAdapter mAdapter;


    @Override
    public void onMoonEvent(MessageEvent event) {
        int id = event.getType();

        if (id == 6) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (id == 10) {
            initData();
        } else if (id == 12546) {
            if (mAllFloorBeans.size() == 0) {
                initData();
            }
        } else if (id == 26) {
            updateHomeInfoUI();
        } else if (id == 27) {
            showLoading("加载设备中", 60);
            updateHomeInfoData();
        } else if (id == 60) {
            updateMonitor();
        } else if (id == 4405) {
            //更新界面
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                rlAdd.setVisibility(View.VISIBLE);
            } else {
                rlAdd.setVisibility(View.GONE);

            }
        } else if (id == 63) {
            //更新数据
            initData();
        } else if (id == 64) {
            boolean bol = (boolean) event.getContent();
        }
    }




    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_device;
    }

    @Override
    public void initView(View rootView) {
        TextView tvTitle = findView(R.id.tv_title);
        // The title is the second entry of the home_tab_name string array.
        tvTitle.setText(getResources().getStringArray(R.array.home_tab_name)[1]);
        tvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guarded so an empty grid is not scrolled.
                if (mDeviceTypeList.size() > 0) {
                    mGridView.smoothScrollToPosition(0);
                }
            }
        });
        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The drawer is only reached through MainActivity; in any other host the tap does
                // nothing.
                if (activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) activity;
                    mainActivity.getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });
        findView(R.id.view_top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(new AllOpenDeviceListFragment());
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mGridView = findView(R.id.gridView);
        rlAdd = findView(R.id.view_top_right3);
        // Shown by default. initData's view step and event 4405 hide it later when the account
        // lacks edit permission.
        rlAdd.setVisibility(View.VISIBLE);
        rlAdd.setOnClickListener(this);
        tvHome = findView(R.id.tv_home);
        tvHome.setOnClickListener(this);
        ivLoading = findView(R.id.iv_loading);
    }

    @Override
    public void initData() {
        showLoading(60);

        mGridView.setVisibility(View.GONE);
        mMyLoadStateView.showLoadStateView(1);
        // Cleared so a reload does not append to the previous result; isContains below relies on
        // the list holding only this pass's types.
        mDeviceTypeList.clear();
        // Relaxes StrictMode for the calling thread so that every check it would enforce,
        // including disk and network access, is permitted.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {

                // 获取设备类型列表
                HomeBean mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                // With no cached home the list stays empty and handleView shows the empty state.
                if (mHomeBean != null) {
                    mAllFloorBeans = mHomeBean.getFloorBeanList();
                    if (CommonToolUtils.isNotEmpty(mAllFloorBeans)) {
                        for (FloorBean floorBean : mAllFloorBeans) {
                            List<ZoneBean> zoneList = floorBean.getmZoneList();
                            if (CommonToolUtils.isNotEmpty(zoneList)) {
                                for (ZoneBean zoneBean : zoneList) {
                                    List<DeviceViewBean> deviceList = zoneBean.getDeviceList();
                                    if (CommonToolUtils.isNotEmpty(deviceList)) {
                                        for (int i = 0; i < deviceList.size(); i++) {
                                            DeviceViewBean item = deviceList.get(i);
                                            final String etype = item.getEtype();
                                            // The etype is parsed as hexadecimal, so for example
                                            // "1A" gives 26; a value that is not valid hex throws
                                            // NumberFormatException.
                                            int deviceType = Integer.parseInt(item.getEtype(), 16);
                                            // Scene and master-controller devices never get a
                                            // category.
                                            if (Etype.SCENE == deviceType || Etype.MASTER_CONTROLLER == deviceType) {
                                                continue;
                                            }
                                            // Only the first device found of each type is kept,
                                            // and it becomes the entry's representative
                                            // DeviceViewBean, which the air-switch screen later
                                            // receives.
                                            if (isContains(etype, mDeviceTypeList)) {
                                                continue;
                                            }
                                            if (!CommonToolUtils.showDevice(mActivity, item.getEpid())) {
                                                // 是否展示设备/分组
                                                continue;
                                            }
                                            // 类型为2的分组不展示
                                            if ("0".equals(item.getGroupFlag()) || Etype.LIGHT != deviceType) {
                                                String mDeviceName = CommonToolUtils.getDeviceTypeNameByEtype(etype);
                                                DeviceTypeBean deviceTypeBean = new DeviceTypeBean();
                                                deviceTypeBean.setDeviceType(etype);
                                                deviceTypeBean.setDeviceName(mDeviceName);
                                                deviceTypeBean.setDeviceViewBean(item);
                                                mDeviceTypeList.add(deviceTypeBean);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Queries the camera list after the traversal so that the monitoring entry is
                // added to, or removed from, the freshly built list.
                updateMonitor();
            }

            @Override
            public void handleView() {

                if (mDeviceTypeList.size() == 0) {// 未查询到数据时界面上显示暂无数据
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                    mGridView.setVisibility(View.VISIBLE);
                }

                sortTopAreaScene(mDeviceTypeList); // 对设备类型按优先级置顶

                // The adapter and all listeners below are recreated on every load.
                mAdapter = new DeviceTypeListAdapter(mActivity, MainDeivceFragment.this, mDeviceTypeList);
                mGridView.setAdapter(mAdapter);
                mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // A long press enters the per-cell setting mode only for accounts with
                        // edit permission. Returning true consumes the event in both cases, so no
                        // click follows the long press.
                        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                            mAdapter.setSettingIndex(position);
                        }
                        return true;
                    }
                });
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Any tap first leaves setting mode by passing -1, then handles navigation
                        // only when fastClick() returns true.
                        mAdapter.setSettingIndex(-1);
                        if (fastClick()) {
                            // Guards against a position past the end of the list, which can shrink
                            // when the monitoring entry is removed.
                            if (mDeviceTypeList.size() > position) {
                                String typeStr = mDeviceTypeList.get(position).getDeviceType();
                                String name = mDeviceTypeList.get(position).getDeviceName();
                                DeviceViewBean devView = mDeviceTypeList.get(position).getDeviceViewBean();
                                Bundle bundle = new Bundle();
                                // Air switches open AirSwitchFragment with the representative
                                // device and monitoring opens MonitorFragment. Every other type
                                // opens DeviceListFragment with the type string and name as
                                // arguments.
                                int deviceType = Integer.parseInt(typeStr, 16);
                                if (Etype.AIRSWITCH == deviceType) {// 空气开关
                                    BaseSupportBackFragment frg = new AirSwitchFragment();
                                    bundle.putSerializable("key_device_bean", devView);
                                    frg.setArguments(bundle);
                                    start(frg);
                                } else if (Etype.MONITOR == deviceType) {// 摄像头
                                    MonitorFragment frg = new MonitorFragment();
                                    start(frg);
                                } else {
                                    BaseSupportBackFragment frg = new DeviceListFragment();
                                    bundle.putString("key_device_type", typeStr);
                                    bundle.putString("key_device_name", name);
                                    frg.setArguments(bundle);
                                    start(frg);
                                }

                            }
                        }
                    }
                });
                mAdapter.setAdapterOnListener(new DeviceTypeListAdapter.AdapterOnClickListener() {
                    @Override
                    public void modifyPic(DeviceTypeBean deviceTypeBean) {
                        // Stores the bean on MainActivity before picking, because the picker's
                        // result goes to the activity under CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC and
                        // does not carry the bean.
                        MainActivity.setCurSelDeviceTypeBean(deviceTypeBean);
                        selectCivHead();
                    }

                    @Override
                    public void onClickToTop(DeviceTypeBean deviceTypeBean) {
                        setToTop(deviceTypeBean);
                    }
                });
                // Refreshes the home name, reapplies the add button's visibility, then dismisses
                // the loading indicator started at the top of initData.
                updateHomeInfoUI();
                if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    rlAdd.setVisibility(View.VISIBLE);

                } else {
                    rlAdd.setVisibility(View.GONE);
                }
                loadingDismiss();
            }
        });

        initAddData();


    }

    private void updateHomeInfoData() {
        // Empties the category list ahead of the reload signalled by event 27, then asks the
        // adapter to redraw.
        mDeviceTypeList = new ArrayList<>();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)

    private void updateMonitor() {
        EZCameraUtil mEZCameraUtil = new EZCameraUtil(mActivity);
        mEZCameraUtil.getCameraList(new EZCameraUtil.EZUtilLoadListener() {

            @Override
            public void onSuccess(List<EZDeviceInfo> datas) {
                updateMonitorUI(datas);

            }

            @Override
            public void onFailed(Object msg) {
                List<EZDeviceInfo> datas = new ArrayList<>();
                updateMonitorUI(datas);
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    private void updateMonitorUI(List<EZDeviceInfo> datas) {
        if (datas.size() > 0) {
            boolean need_add_cam = true;
            DeviceTypeBean deviceTypeBean = new DeviceTypeBean();
            deviceTypeBean.setDeviceType("0B");
            deviceTypeBean.setDeviceName("监控");
            for (int i = 0; i < mDeviceTypeList.size(); i++) {
                // The match here is exact and case-sensitive, unlike isContains.
                if (mDeviceTypeList.get(i).getDeviceType().equals("0B")) {
                    need_add_cam = false;
                }
            }
            if (need_add_cam) {
                for (int i = 0; i < mDeviceTypeList.size(); i++) {
                    if (mDeviceTypeList.get(i).getDeviceType().equals("0B")) {
                        break;
                    }
                }
                mDeviceTypeList.add(deviceTypeBean);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            for (int i = 0; i < mDeviceTypeList.size(); i++) {
                if (mDeviceTypeList.get(i).getDeviceType().equals("0B")) {
                    // Breaking right after the removal keeps the loop index valid, so only the
                    // first match is removed.
                    mDeviceTypeList.remove(i);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_home://家庭
                if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                    MyApplication.getInstance().showNoGateway();
                    return;
                }
                startActivity(FamilyManagerActivity.class);
                break;
            case R.id.view_top_right3:
                showMoreAddMenu();
                updateMonitor();
                break;


        }
    }


    private void updateHomeInfoUI() {
        // A null login info, or a home id with no matching HomeBean, raises NullPointerException
        // and falls back to the label 我的家.
        try {
            String curHomeId = StoreAppMember.getInstance().getLoginInfo(mActivity).getHomeId();
            HomeBean homeBean = IndexUtil.getHomeBeanByHomeId(curHomeId);
            tvHome.setText(homeBean.getHomeName());
        } catch (NullPointerException e) {
            e.printStackTrace();
            tvHome.setText("我的家");
        }
    }


    /**
     * Linear scan comparing types ignoring case, so "0a" matches "0A". It returns false for an
     * empty list.
     */
    private boolean isContains(String type, List<DeviceTypeBean> list) {
        boolean bol = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDeviceType().equalsIgnoreCase(type)) {
                bol = true;
                break;
            }
        }
        return bol;
    }

    /**
     * Rebuilt by each showMoreAddMenu call; the row click handler dismisses the latest one.
     */
    QuickPopupWindow addPw;
    TextView tvHome;
    /**
     * Action ids stored in AddBean.id and matched in the popup's click switch.
     */
    final int ADD_TYPE_BLE_DEV = 1;
    final int ADD_TYPE_GATEWAY = 2;
    final int ADD_TYPE_THIRD_DEV = 3;
    final int ADD_TYPE_WIFI_DEV = 4;
    final int ADD_TYPE_BLE_CONNECT = 5;
    final int ADD_TYPE_DEV_GROUP = 6;


    /**
     * Rows shown in the add popup, refilled by initAddData.
     */
    List<AddBean> addList = new ArrayList<>();

    /**
     * Refills addList with four rows in display order: gateway, device node, third-party device,
     * WiFi device. Clearing first keeps repeated initData calls from duplicating rows.
     */
    private void initAddData() {
        addList.clear();
        AddBean aa = new AddBean(ADD_TYPE_GATEWAY, "添加中控网关", "/");
        AddBean bb = new AddBean(ADD_TYPE_BLE_DEV, "添加设备节点", "/");
        AddBean cc = new AddBean(ADD_TYPE_THIRD_DEV, "第三方设备", "/");
        AddBean dd = new AddBean(ADD_TYPE_WIFI_DEV, "WiFi设备", "/");
        AddBean ee = new AddBean(ADD_TYPE_DEV_GROUP, "创建组", "/");
        AddBean ff = new AddBean(ADD_TYPE_BLE_CONNECT, "蓝牙直连", "/");

        addList.add(aa);
        addList.add(bb);
        addList.add(cc);
        addList.add(dd);
    }

    private void showMoreAddMenu() {
        // Inflated with a null parent because the popup hosts this view rather than a view
        // hierarchy.
        View addView = LayoutInflater.from(mActivity).inflate(R.layout.pop_orange_arrow, null);
        RecyclerView rv = addView.findViewById(R.id.recyclerView);


        AddAdapter adapter = new AddAdapter(R.layout.item_main_page_add, addList);

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(mActivity));

        RecyclerViewItemLine itemDecor = new RecyclerViewItemLine(mActivity,
                LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity,
                R.drawable.divider_f2);
        if (drawable != null) {
            itemDecor.setDrawable(drawable);
        }
        // The RecyclerView was just inflated, so the count is zero here and the divider is added
        // once.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(itemDecor);// 添加分割线
        }


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Each action opens its screen; the third-party action goes through the activity
                // with REQUEST_CODE_ADD_THIRD_DEVICE. The popup is dismissed after any row tap.
                AddBean item = (AddBean) adapter.getItem(position);

                switch (item.id) {

                    case ADD_TYPE_BLE_DEV:
                        startActivity(SearchDeviceActivity.class);
                        break;
                    case ADD_TYPE_GATEWAY:
                        startActivity(SearchGatewayActivity.class);
                        break;
                    case ADD_TYPE_THIRD_DEV:
                        Intent intent = new Intent(mActivity, ThirdDeviceActivity.class);
                        mActivity.startActivityForResult(intent, REQUEST_CODE_ADD_THIRD_DEVICE);
                        break;
                    case ADD_TYPE_WIFI_DEV:
                        startActivity(ApHotspotActivity.class);
                        break;
                    case ADD_TYPE_DEV_GROUP:
                        startActivity(AddDeviceGroupActivity.class);
                        break;
                    case ADD_TYPE_BLE_CONNECT:
                        startActivity(SearchBleConnectDeviceActivity.class);
                        break;

                }

                addPw.dismiss();
            }
        });

        // Sized to its content and shown anchored below the add view.
        addPw = new QuickPopupWindow.Builder(mActivity)
                .setView(addView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        addPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        addPw.showAsDropDown(findView(R.id.view_top_right3));
    }


    /**
     * Popup row model: id selects the action and name is the row text. img is stored, but convert
     * does not read it.
     */
    class AddBean {
        String name;

        public AddBean(int id, String name, String img) {
            this.id = id;
            this.name = name;
            this.img = img;
        }

        int id;
        String img;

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

    /**
     * Binds only the row name into the tv view of item_main_page_add.
     */
    class AddAdapter extends BaseQuickAdapter<AddBean, BaseViewHolder> {
        public AddAdapter(int layoutResId, @Nullable List<AddBean> data) {
            super(layoutResId, data);
        }


        @Override
        protected void convert(@NotNull BaseViewHolder holder, AddBean item) {
            holder.setText(R.id.tv, item.name);
        }
    }



   /*
   update icon
   */
    private static final int CODE_REQUEST_UPLOADIMAGE_PERMISSIONS = 1001;

    /**
     * When the photo permissions are held, opens a gallery picker limited to exactly one image,
     * with the camera allowed and no crop or compression. The pick is delivered under
     * MainActivity.CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC. Otherwise the permissions are requested with
     * code 1001 and no picker opens.
     */
    private void selectCivHead() {
        if (EasyPermissions.hasPermissions(mActivity, AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO)) {

            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_white_style)
                    .maxSelectNum(1)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false)
                    .isCamera(true)

                    .isZoomAnim(true)

                    .enableCrop(false)//设置不裁剪
                    .compress(false)//设置不压缩
                    .synOrAsy(true)

                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(true)
                    .isGif(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .openClickSound(true)
                    .isDragFrame(true)
                    .minimumCompressSize(100)
                    .rotateEnabled(true)
                    .scaleEnabled(true)
                    .forResult(MainActivity.CODE_FRAGMENT_SEL_DEVICE_TYPE_PIC);
        } else {
            EasyPermissions
                    .requestPermissions(this, "拍照需要摄像头权限", CODE_REQUEST_UPLOADIMAGE_PERMISSIONS, AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO);
        }
    }


    /*
     置顶
     */
    private void setToTop(DeviceTypeBean deviceTypeBean) {
        AppLog.e("setToTop--------------", deviceTypeBean.getDeviceType());

        // Moves the type to the front of the persisted pinned list, removing any earlier
        // occurrence so it appears once. Example: stored [A, C] and pinning C gives [C, A];
        // pinning a new B then gives [B, C, A].
        String topDeviceType = deviceTypeBean.getDeviceType();

        List<String> topList = StoreAppMember.getInstance().getTopDeviceTypeList(mActivity);
        // With nothing stored yet, the list starts with just this type.
        if (topList == null) {
            topList = new ArrayList<>();
            topList.add(topDeviceType);
        } else {
            topList.remove(topDeviceType);
            topList.add(0, topDeviceType);
        }

        // Saved before sorting because sortTopAreaScene reads the pinned order back from storage.
        StoreAppMember.getInstance().setTopDeviceTypeList(topList, mActivity);
        sortTopAreaScene(mDeviceTypeList);
        mAdapter.notifyDataSetChanged();
        BdToastUtil.show("置顶成功");
    }

    /**
     * 将已置顶的排在最前面
     */
    private void sortTopAreaScene(List<DeviceTypeBean> list) {

        // 从缓存中获取已置顶的设备类型id
        List<String> topTypeList = StoreAppMember.getInstance().getTopDeviceTypeList(mActivity);
        // A missing pinned list, or nothing to sort, leaves the order unchanged.
        if (topTypeList == null || list == null || list.isEmpty()) {
            return;
        }

        // 将置顶的设备类型与全列表中的设备类型id分开
        Map<String, DeviceTypeBean> topMap = new HashMap<>();
        List<DeviceTypeBean> notTopList = new ArrayList<>();
        for (DeviceTypeBean deviceTypeBean : list) {
            String deviceType = deviceTypeBean.getDeviceType();

            // Membership uses exact, case-sensitive matching; a type listed twice would keep only
            // its last bean in topMap.
            if (topTypeList.contains(deviceType)) {

                topMap.put(deviceType, deviceTypeBean);
            } else {
                notTopList.add(deviceTypeBean);
            }
        }

        // 重新构建列表
        list.clear();
        // Pinned entries come first in stored order, most recent pin first, then the rest keep
        // their relative order. Example: list [A, B, C, D] with pinned [C, A] becomes [C, A, B,
        // D]. Stored types absent from the list are skipped.
        for (String typeId : topTypeList) {
            DeviceTypeBean deviceTypeBean = topMap.get(typeId);
            if (deviceTypeBean != null) {
                list.add(deviceTypeBean);
            }
        }
        list.addAll(notTopList);
    }


    /**
     * 开始顶部中间处加载动画
     */
    public void startLoadingAnim() {
        // Spins the loading icon with the round_rotate animation resource.
        startAnimation(ivLoading, R.anim.round_rotate);
    }

    public void stopLoadingAnim() {
        stopAnimation(ivLoading);
    }

    public void startAnimation(ImageView ivLoading, int style) {

        Animation animation = AnimationUtils.loadAnimation(mActivity, style);

        animation.setRepeatMode(Animation.INFINITE);

        // The icon is made visible before animating, and stopAnimation hides it again, so it only
        // shows while spinning.
        ivLoading.setVisibility(View.VISIBLE);

        ivLoading.startAnimation(animation);

    }

    public void stopAnimation(ImageView ivLoading) {

        ivLoading.clearAnimation();

        ivLoading.setVisibility(View.GONE);

    }

}
