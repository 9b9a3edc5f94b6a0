/*
 * Shows the detail screen of one gateway device: a pager with a device tab and a scene tab, counts
 * of its sub-devices and scenes, an area picker, a sub-device search and a Done action that
 * re-uploads the configuration. initParams must run first, because initView, initTitle and
 * initData all read the mDeviceViewBean it restores from the arguments. initData builds the tabs,
 * the area list and the counters, and it runs again whenever an event of type 10 arrives. The
 * search is started through the default EventBus, and its progress comes back as events handled in
 * onMoonEvent. mDeviceViewBean is shared state: it is replaced by the detail-screen result and
 * updated by a successful area change.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.response.Cp40InfoReportBean;
import com.norteren.org.mqtt.response.Cp40SubSwapBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.AddCP40GroupActivity;
import com.smarthome.aoogee.app.ui.biz.activity.AddCP40SceneActivity;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.CommonDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ImageShowActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Back-supporting fragment whose layout, click routing (viewClickEvent) and loading helpers come
 * from BaseSupportBackFragment.
 */
public class CP40Fragment extends BaseSupportBackFragment {

    /**
     * Argument key under which callers store the serialized DeviceViewBean that initParams reads
     * back.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    View vStatusBar;
    MyActionBar mMyActionBar;
    ImageView ivIcon;
    TabLayout mTabLayout;
    ViewPager2 mViewPager;
    ImageView ivAdd;
    /**
     * Links the detail-screen launch in initTitle to the result check in onActivityResult; both
     * must use the same value.
     */
    private final int REQUEST_CODE_UPDATE_DEVICE = 101;
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_cp40;
    }

    DeviceViewBean mDeviceViewBean;
    ZoneBean mZoneBean;
    TextView tvDaliDevice, tvDaliScene;
    TextView tvNewInstall;

    /**
     * These indexes are used both for the titles array and for mFragmentList, and are passed to
     * each page as key_position, so the device page is 0 and the scene page is 1.
     */
    private final int ITEM_POSITION_DEVICE = 0;
    private final int ITEM_POSITION_GROUP = 2;
    private final int ITEM_POSITION_SCENE = 1;
    QuickPopupWindow qpw;
    ImageView ivAreaArrow;
    TextView tvArea;
    /**
     * One entry per zone of every floor. The same list object backs every area popup, so isChecked
     * survives between popups.
     */
    List<AreaBean> areaList = new ArrayList<>();
    List<CommonDeviceFragment> mFragmentList = new ArrayList<>();
    TabLayoutMediator mediator;
    /**
     * mHandler delays the "adding devices" dialog after a search ends; onDestroyView clears its
     * queue so a pending dialog is not posted after the view is gone.
     */
    Runnable mRunnable;
    Handler mHandler = new Handler();

    @Override
    public void onMoonEvent(MessageEvent evt) {
        super.onMoonEvent(evt);
        switch (evt.getType()) {
            case 10:
                initData();
                break;
            case 8465:
                // The MQTT param arrives untyped, so it is written back to JSON and parsed again
                // to get a typed report.
                Cp40InfoReportBean bean = JSON.parseObject(JSON.toJSONString(((MqttResponse) evt.getContent()).getParam()), Cp40InfoReportBean.class);
                // Reports for other devices are ignored, because several devices can be searching
                // at the same time.
                if (bean.getEpid().equals(mDeviceViewBean.getEpid())) {
                    try {
                        final String searchResult = bean.getInfo().getSearchResult();
                        String searchNum = bean.getInfo().getSearchNum();
                        // A searchNum marks the search as running and refreshes the loading text
                        // with the count found so far, for a 30-unit display.
                        if (!StringUtils.isEmpty(searchNum)) {
                            mDeviceViewBean.setAddSubDev(true);
                            showLoading(String.format("已搜索到第%s台", searchNum), 30);
                        }
                        // A searchResult means the search has finished: the flag is cleared, the
                        // total is shown briefly and as a toast, and then the platform-side wait
                        // starts.
                        if (!StringUtils.isEmpty(searchResult)) {
                            mDeviceViewBean.setAddSubDev(false);
                            showLoading(String.format("总共搜索到%s台", searchResult), 2);
                            loadingDismiss();
                            BdToastUtil.showLongTime(String.format("总共搜索到%s台", searchResult));

                            // The dialog is posted 2500 ms later and moved onto the UI thread. The
                            // runnable is also kept in mRunnable.
                            mHandler.postDelayed(mRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The wait grows with the number of devices found, at
                                            // three units per device: a searchResult of "4" gives
                                            // 12, which is passed to the dialog together with its
                                            // onTimeout listener.
                                            int waitTime = Integer.parseInt(searchResult) * 3;

                                            BdLoadingUtil.createIOSLoading(mActivity, "平台正在添加设备", waitTime, true, new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {

                                                }
                                            }, new BdLoadingUtil.MyDialogListener() {
                                                @Override
                                                public void onTimeout() {
                                                    // When the wait ends, the gateway's "app,dev"
                                                    // configuration is requested again with no callback,
                                                    // so the new sub-devices are picked up.
                                                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                                                }
                                            }).show();
                                        }
                                    });
                                }
                            }, 2500);

                        }
                    } catch (NullPointerException e) {
                        // A report without info makes getInfo() return null, so the chained call
                        // throws. The search is then treated as over and the loading is closed.
                        mDeviceViewBean.setAddSubDev(false);
                        loadingDismiss();
                    }
                }
                break;
            case 4400:
                // A state of "0" means the swap succeeded; any other state is shown to the user as
                // it arrives.
                Cp40SubSwapBean cp40SubSwapBean = JSON.parseObject(JSON.toJSONString(((MqttResponse) evt.getContent()).getParam()), Cp40SubSwapBean.class);
                //0为正常，否则显示状态
                if ("0".equals(cp40SubSwapBean.getState())) {
                    BdToastUtil.show("交换成功");
                } else {
                    BdToastUtil.show("交换失败: " + cp40SubSwapBean.getState());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // is_pop defaults to true and is_fragment to false. Swipe-back is enabled only when the
        // screen is popped as a fragment.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        isPop = bundle.getBoolean("is_pop", true);
        isFragment = bundle.getBoolean("is_fragment", false);
        setSwipeBackEnable(isPop);
    }

    @Override
    public void initView(View view) {

        mMyActionBar = findView(R.id.myActionBar);
        vStatusBar = findView(R.id.statusBar);
        // When embedded as a fragment in another screen, the host supplies its own bar, so both
        // the status-bar spacer and the action bar are hidden.
        if (isFragment) {
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }


        ivIcon = findView(R.id.iv_icon);
        ivIcon.setOnClickListener(this);

        // The icon is picked from assets by the device's etype and model; tapping it opens the
        // same image full screen.
        GlideUtil.loadImageFromAssert(mActivity,
                CommonToolUtils.getBgByEtypeModel(
                        mDeviceViewBean.getEtype(),
                        mDeviceViewBean.getModel()
                ), ivIcon);

        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);

        tvDaliDevice = findView(R.id.tv_online);
        tvDaliScene = findView(R.id.tv_offline);

        tvArea = findView(R.id.tv_area);
        tvArea.setOnClickListener(this);

        ivAreaArrow = findView(R.id.iv_area_arrow);
        ivAreaArrow.setOnClickListener(this);

        ivAdd = findView(R.id.iv_add);
        ivAdd.setOnClickListener(this);

        findView(R.id.tv_new_install).setOnClickListener(this);

        initTitle();
    }

    private void initTitle() {
        // Back either pops this fragment or finishes the host activity, following the is_pop
        // argument.
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // A value of "1" from the application's online map marks the device offline, and a suffix
        // is then added to the title.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());

        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));

        mMyActionBar.setRightImg(R.mipmap.icon_more_white);

        // The "more" button is shown only to accounts with edit permission, so only those can
        // reach the detail screen.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle b = new Bundle();
                // Only the epid is sent; onActivityResult reads the same key back.
                b.putString("DeviceInfoDetailActivitkey_device_bean_epid",
                        mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, b, REQUEST_CODE_UPDATE_DEVICE);
            }
        });

        mMyActionBar.setRightText("完成");
        mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Done uploads the gateway configuration through saveXml.
                saveXml();
            }
        });
    }

    String isOffLine;
    private boolean isPop;// 是否是以fragment的形式存在，true：以fragment的形式存在
    private boolean isFragment;//判断是否是作为fragment在使载入，作为fragment载入时将actionbar隐藏

    /**
     * Written by handleData in initData and read by its handleView to fill the two counter labels.
     */
    int daliDeviceCnt;
    int daliSceneCnt;

    @Override
    public void initData() {
        try {
            // The tabs use the first zone in the index. If the list is empty, the screen closes
            // with a toast and nothing else is built.
            mZoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(0));
        } catch (IndexOutOfBoundsException e) {
            pop();
            BdToastUtil.show("加载失败，请重新进入");
            return;
        }

        initTabLayoutAndViewPager();

        initAreaData();

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Reset first, because initData runs again on each type-10 event and the counts
                // would otherwise keep adding up.
                daliDeviceCnt = 0;
                daliSceneCnt = 0;
                for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
                    if (deviceByEpid != null) {
                        // etype is parsed as hexadecimal, so "01" gives 1 (a scene) and "0A" gives
                        // 10. Entries missing from the index are skipped.
                        if (Integer.parseInt(deviceByEpid.getEtype(), 16) == 1) {//场景
                            List<?> mStatBeans = deviceByEpid.getDeviceCmdBean().getmDeviceIList();
                            // A scene entry adds the number of items in its list rather than 1:
                            // two scene entries holding 3 and 2 items give a scene count of 5.
                            daliSceneCnt += mStatBeans.size();
                        } else if ("0".equals(deviceByEpid.getGroupFlag())) {//设备，而非分组
                            daliDeviceCnt++;
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                tvDaliDevice.setText(String.format("Dali设备：%s个", daliDeviceCnt));
                tvDaliScene.setText(String.format("Dali场景：%s个", daliSceneCnt));

                // A search started earlier may still be running after a reload, so its loading is
                // shown again from the flag kept on the bean.
                if (mDeviceViewBean.isAddSubDev()) {
                    showLoading("正在搜索子设备", 30);
                }
            }
        });
    }

    private void initAreaData() {
        // The floor and zone tree is read from the stored home data; a missing branch stops the
        // build through the NullPointerException catch below.
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        // rebuilt on every reload, so drop the previous entries
        areaList.clear();
        try {
            int floorCount = homeBean.getFloorBeanList().size();
            for (int i = 0; i < floorCount; i++) {
                int areaCount = homeBean.getFloorBeanList().get(i).getmZoneList().size();
                FloorBean floorBean = homeBean.getFloorBeanList().get(i);
                for (int j = 0; j < areaCount; j++) {
                    ZoneBean zoneBean = floorBean.getmZoneList().get(j);

                    AreaBean areaBean = new AreaBean();
                    areaBean.floorName = floorBean.getName();
                    areaBean.areaName = zoneBean.getName();
                    areaBean.floorId = floorBean.getId();
                    areaBean.areaId = zoneBean.getId();

                    // The floor name is added only when there is more than one floor: "F1" with
                    // "Kitchen" gives "F1 - Kitchen", and a single floor gives just "Kitchen".
                    if (floorCount > 1) {
                        areaBean.completeName = areaBean.floorName + " - " + areaBean.areaName;
                    } else {
                        areaBean.completeName = areaBean.areaName;
                    }
                    areaList.add(areaBean);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //初始化网关位置
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean areaBean = areaList.get(i);
            // The entry matching the device's current floor and zone becomes checked, and its name
            // fills the area label. If none matches, the label keeps its layout text.
            if (areaBean.floorId.equals(mDeviceViewBean.getFloorId()) && areaBean.areaId.equals(mDeviceViewBean.getZoneId())) {
                areaBean.isChecked = true;
                tvArea.setText(areaBean.completeName);
                break;
            }
        }
    }

    private void initTabLayoutAndViewPager() {
        List<String> tabList = new ArrayList<>();
        tabList.add("设备");
            tabList.add("场景");

        // Sized from tabList (two entries) and filled in handleData, so the tab strategy can read
        // the title for each position.
        final String[] titles = new String[tabList.size()];

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Cleared so a reload replaces the pages instead of adding two more.
                mFragmentList.clear();

                titles[ITEM_POSITION_DEVICE] = tabList.get(ITEM_POSITION_DEVICE);
                CommonDeviceFragment deviceFragment = new CommonDeviceFragment();
                Bundle b = new Bundle();
                b.putSerializable("key_position", ITEM_POSITION_DEVICE);
                b.putInt("key_data_type", CommonDeviceFragment.TYPE_P40_DEVICE_LIST);
                // Both fragments get the same zone, device and gateway. Only key_position and
                // key_data_type differ: TYPE_P40_DEVICE_LIST for the device tab and TYPE_P40_SCENE for the scene tab.
                b.putSerializable("key_zone_bean", mZoneBean);
                b.putSerializable("key_dev_bean", mDeviceViewBean);
                b.putString("key_gateway", mDeviceViewBean.getGwMac());
                deviceFragment.setArguments(b);
                mFragmentList.add(deviceFragment);

                titles[ITEM_POSITION_SCENE] = tabList.get(ITEM_POSITION_SCENE);
                CommonDeviceFragment sceneFragment = new CommonDeviceFragment();
                b = new Bundle();
                b.putSerializable("key_position", ITEM_POSITION_SCENE);
                b.putInt("key_data_type", CommonDeviceFragment.TYPE_P40_SCENE);
                b.putSerializable("key_zone_bean", mZoneBean);
                b.putSerializable("key_dev_bean", mDeviceViewBean);
                b.putString("key_gateway", mDeviceViewBean.getGwMac());
                sceneFragment.setArguments(b);
                mFragmentList.add(sceneFragment);
            }

            @Override
            public void handleView() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mViewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
                // The adapter hands back the instances held in mFragmentList instead of building
                // new ones, so the arguments set above are the ones each page sees.
                mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                    @Override
                    public Fragment createFragment(int position) {
                        return mFragmentList.get(position);
                    }

                    @Override
                    public int getItemCount() {
                        return mFragmentList.size();
                    }
                });

                mediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        TextView textView = new TextView(mActivity);
                        // ColorStateList uses the first spec that matches, and the empty spec
                        // matches every state, so the selected spec must come first or orange
                        // would never show.
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected}, //选中状态
                                new int[]{} //默认状态
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.orange),
                                getResources().getColor(R.color.white)
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        textView.setText(titles[position]);
                        textView.setTextSize(14);
                        textView.setTextColor(colorStateList);
                        textView.setGravity(Gravity.CENTER);
                        tab.setCustomView(textView);
                    }
                });
                mediator.attach();

                mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab.getPosition() == 0) {//设备
                            ivAdd.setVisibility(View.GONE);
                        } else if (tab.getPosition() == 1) {//场景
                            ivAdd.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
    }

    private void saveXml() {

        // The loading is closed in onSuccess, which also posts type 18 so device lists are
        // reloaded with the new configuration.
        showLoading();

        AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), new RequestCallBack() {
            @Override
            public void onSuccess(String errCode, Object resultJson) throws Exception {
                loadingDismiss();
                //刷新设备列表
                EventBus.getDefault().post(new MessageEvent(18, null));
            }

            @Override
            public void onFailure(String resultCode, Object resultMsg) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                ImageShowActivity.startImageActivity(mActivity, ivIcon, CommonToolUtils.getBgByEtypeModel(mDeviceViewBean.getEtype(), mDeviceViewBean.getModel()));
                break;
            case R.id.iv_add:
                // The add action depends on the visible page: page 1 opens the scene editor, page
                // 2 the group editor, and page 0 does nothing.
                int currentItem = mViewPager.getCurrentItem();
                switch (currentItem) {
                    case 0:
                        break;
                    case 1://场景
                        startActivity(AddCP40SceneActivity.class);
                        break;
                    case 2:
                        startActivity(AddCP40GroupActivity.class);
                        break;
                }
                break;
            case R.id.tv_area:
                showAreaPopupWindow();
                break;
            case R.id.iv_area_arrow:
                showAreaPopupWindow();
                break;
            case R.id.tv_new_install:
                // If at least one plain sub-device is already known, the search asks for "append";
                // otherwise it asks for "readd".
                if (cp40HasSubDevice(mDeviceViewBean)) {
                    sendSearchSubDev(mDeviceViewBean, "append");
                } else {
                    sendSearchSubDev(mDeviceViewBean, "readd");
                }
                // The flag is set before any report arrives, so a reload during the search shows
                // the loading again; the final searchResult report clears it.
                mDeviceViewBean.setAddSubDev(true);
                showLoading("正在搜索子设备\n设备数量多时，可能需要较长时间", 60);
                break;
        }
    }

    private boolean cp40HasSubDevice(DeviceViewBean deviceViewBean) {
        // Uses the same rule as the counter in initData: entries of hex etype 1 are scenes and are
        // skipped, a groupFlag of "0" marks a device, and the first one found returns true.
        List<SLightBean> sLightBeanList = deviceViewBean.getSub().getsLightBeanList();
        for (int i = 0; i < sLightBeanList.size(); i++) {
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(sLightBeanList.get(i).getEpid());
            if (deviceByEpid != null) {
                if (Integer.parseInt(deviceByEpid.getEtype(), 16) == 1) {//场景

                } else if ("0".equals(deviceByEpid.getGroupFlag())) {//设备，而非分组
                    return true;
                }
            }
        }

        return false;
    }

    private void showAreaPopupWindow() {
        View customView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        // The adapter wraps the shared areaList, so marks set here remain visible the next time
        // the popup opens. It is laid out as two columns.
        AreaAdapter adapter = new AreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                List arrayList = adapter.getData();
                // Clears the earlier selection, stopping at the first other checked entry, so only
                // the tapped entry stays orange.
                for (int i = 0; i < arrayList.size(); i++) {
                    AreaBean areaBean = (AreaBean) arrayList.get(i);
                    if (areaBean.isChecked && i != position) {
                        areaBean.isChecked = false;
                        break;
                    }
                }
                AreaBean item = (AreaBean) adapter.getItem(position);
                item.isChecked = true;

                tvArea.setText(item.completeName);
                // The new area is saved for this device alone, so that Done applies it with the
                // configuration. The screen's copy follows once the server takes it.
                AoogeeApi.getInstance().modifyDeviceArea(mActivity, mDeviceViewBean.getEpid(), item.areaId, "", new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object result) throws Exception {
                        // A status of "0" means the server accepted the change; only then are the
                        // floor and zone ids and names copied onto the device bean. Otherwise the
                        // server's message is shown.
                        OnlyEpidResBean resBean = (OnlyEpidResBean) result;
                        if ("0".equals(resBean.getStatus())) {
                            mDeviceViewBean.setFloorId(item.floorId);
                            mDeviceViewBean.setFloorName(item.floorName);
                            mDeviceViewBean.setZoneId(item.areaId);
                            mDeviceViewBean.setZoneName(item.areaName);
                        } else {
                            BdToastUtil.show(resBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String code, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });

                // The popup closes at once without waiting for the server, so the label already
                // shows the new area even if the request later fails.
                qpw.dismiss();
            }
        });

        // A new popup is built on every open, full width and as tall as its content.
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(customView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivAreaArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        // The arrow points up while the popup is open; the dismiss listener turns it back down.
        ivAreaArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.tv_area));
    }

    private void sendControlData(String epid, String oid, String val) {
        // Builds a control request for one endpoint and attribute value, then hands it off through
        // the default EventBus as a type-4612 event instead of sending it here.
        MqttRequestControl control = MqttTools.getInstance(mActivity).getMqttRequestControl(
                epid,
                val,
                oid);

        EventBus.getDefault().post(new MessageEvent(4612, control));
    }

    private void sendSearchSubDev(DeviceViewBean deviceViewBean, String getType) {
        //添加子设备：append
        //重新添加：readd
        MqttBleRequestBase mqttRequestControl = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(deviceViewBean.getEpid(), getType);
        // The search request goes out the same way, as a type-4609 event. Its progress comes back
        // as the type-8465 reports handled in onMoonEvent.
        EventBus.getDefault().post(new MessageEvent(4609, mqttRequestControl));
    }

    @Override
    public void onDestroyView() {
        // Passing null drops every pending callback and message, including the delayed search
        // dialog.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressedSupport() {

        //如果是编辑模式，在按下返回键或左上角返回键时，先退出编辑模式
        if (DeviceListFragment.isEditMode()) {
            // Back first leaves the device list's static edit mode and consumes the press, so
            // leaving the screen takes a second press.
            DeviceListFragment.setEditMode(false);
            //刷新设备列表
            EventBus.getDefault().post(new MessageEvent(18, null));
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onActivityResult(int requestCode, int resulteCode, Intent data) {
        super.onActivityResult(requestCode, resulteCode, data);
        // Only a successful return from the detail screen started in initTitle is handled. The
        // title is then refreshed from whichever bean is current.
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE) {
            if (resulteCode == Activity.RESULT_OK) {
                DeviceViewBean previous = mDeviceViewBean;
                String epid_cmd = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                // The detail screen returns either an epid to look up in the index or a whole
                // serialized bean. A lookup that fails keeps the previous device.
                if (StringUtils.isEmpty(epid_cmd)) {
                    mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                } else {
                    mDeviceViewBean = IndexUtil.getDeviceByEpid(epid_cmd);
                }
                if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                mMyActionBar.setTitle(mDeviceViewBean.getName());
            }
        }
    }

    /**
     * One selectable zone in the area popup. Its ids are matched against the device's floor and
     * zone ids and sent to the server when the zone is picked.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        /**
         * Set in initAreaData for the device's current zone and moved by taps in the popup;
         * AreaAdapter colors the entry from it.
         */
        private boolean isChecked = false;
        /**
         * Display label built in initAreaData, with the floor prefix only for homes that have more
         * than one floor.
         */
        private String completeName = "";
    }

    /**
     * Binds each AreaBean to a grid cell that shows its completeName.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {
        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.completeName);
            // A checked entry is drawn orange and every other entry white, matching the tab
            // colors.
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }
}
