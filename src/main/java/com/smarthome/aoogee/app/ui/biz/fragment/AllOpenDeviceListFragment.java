/*
 * Shows the devices on each floor of the stored home that are currently on, and lets the user
 * switch all of them off. initData splits the home's zones into one device list per floor in mList
 * and builds one CommonDeviceFragment per floor, so index i means the same floor in mFloorBeans,
 * mList, mFragmentList and the tabs. Selecting a page filters that floor's quick-open devices
 * whose recorded state is "1" into its fragment and queues MQTT status queries for the whole
 * floor. Type-9 replies then reach every fragment through onMoonEvent. The action-bar button
 * gathers open devices from all fragments and, after confirmation, queues one close command per
 * device.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.TabbarPagerAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>名称：已开启的设备列表</p>
 */
public class AllOpenDeviceListFragment extends BaseSupportBackFragment {

    private android.view.View mView_main;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabbarPagerAdapter mAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private com.norteren.org.views.MyLoadStateView mMyLoadStateView;
    private List<FloorBean> mFloorBeans = new ArrayList<>();
    /**
     * Queues status-query batches for the selected floor; its listener is replaced on each page
     * selection.
     */
    private final AffairManager mAffairManager = new AffairManager();
    private final AffairManager mCloseAffairManager = new AffairManager();
    /**
     * One device list per floor, in floor order; rebuilt by initData and read by page index in
     * handelPageSelected.
     */
    private final List<List<DeviceViewBean>> mList = new ArrayList<>();

    @Override
    public void onMoonEvent(final MessageEvent event) {
        // Only type 9 events are handled; the content is cast to MqttResponse and its eps list
        // goes unchanged to every floor fragment, not just the visible one.
        if (event.getType() == 9) {
            final List openDeviceList = ((MqttResponse) event.getContent()).getEps();
            if (openDeviceList == null || openDeviceList.isEmpty()) return;

            for (Fragment fragment : mFragmentList) {
                ((CommonDeviceFragment) fragment).updateOpenDeviceList(openDeviceList);
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void viewClickEvent(View v) {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_tab_viewpager_all_open_list;
    }

    @Override
    public void initView(View v) {
        MyActionBar actionBar = (MyActionBar) findView(R.id.myActionBar);
        actionBar.setTitle("已开启设备");
        actionBar.showImgRight();
        actionBar.setRightImg(R.mipmap.ic_btn_new_on);
        actionBar.getRightImg().setPadding(20, 20, 20, 20);
        actionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Collects open devices across all floors, so the close-all action is not limited
                // to the page on screen.
                final List<DeviceViewBean> openDeviceViewBeanList = new ArrayList<>();
                for (Fragment fragment : mFragmentList) {
                    openDeviceViewBeanList.addAll(((CommonDeviceFragment) fragment).getOpenDeviceViewBeanList());
                }
                if (openDeviceViewBeanList.isEmpty()) {
                    BdToastUtil.show("列表中暂无开启的设备");
                    return;
                }

                // Close commands are queued only if the user confirms, and the dialog is dismissed
                // right after queuing them.
                BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒",
                        "是否关闭全部正在运行的设备", "是", "否", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeAddDevice(openDeviceViewBeanList);
                                BdDialogUtil.cancel();
                            }
                        });
            }
        });

        mMyLoadStateView = (MyLoadStateView) findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        mTabLayout = (TabLayout) findView(R.id.tabLayout);
        mViewPager = (ViewPager) findView(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        mTabLayout.setMinimumWidth(20);
        CommonToolUtils.initTabLayoutWidth(mTabLayout);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handelPageSelected(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);
        // Cleared so a repeated initData does not append a second copy of every floor.
        mList.clear();
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override public void handleData() {
                final HomeBean mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                // With no stored home nothing is built; on a first load mFloorBeans and
                // mFragmentList are still empty, so no tabs or pages appear.
                if (mHomeBean == null) return;
                mFloorBeans = mHomeBean.getFloorBeanList();
                for (FloorBean floorBean : mFloorBeans) {
                    List<DeviceViewBean> devices = new ArrayList<>();
                    // Devices from every zone of a floor are merged into one list; zones with 2
                    // and 3 devices give a floor list of 5.
                    for (ZoneBean zoneBean : floorBean.getmZoneList()) {
                        devices.addAll(zoneBean.getDeviceList());
                    }
                    mList.add(devices);
                }

                mFragmentList = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    CommonDeviceFragment fragment = new CommonDeviceFragment();
                    Bundle args = new Bundle();
                    // Each page gets data type 2 and its floor index, the same position used for
                    // mList and the tabs.
                    args.putInt("key_data_type", 2);
                    args.putInt("key_position", i);
                    fragment.setArguments(args);
                    mFragmentList.add(fragment);
                }
            }

            @Override public void handleView() {
                mMyLoadStateView.showLoadStateView(0);
                mView_main.setVisibility(View.VISIBLE);

                // Tab titles are the floor names in floor order; they are passed to the adapter as
                // page titles and also added to the TabLayout directly.
                String[] tabs = new String[mFloorBeans.size()];
                for (int i = 0; i < mFloorBeans.size(); i++) {
                    tabs[i] = mFloorBeans.get(i).getName();
                    mTabLayout.addTab(mTabLayout.newTab().setText(mFloorBeans.get(i).getName()));
                }
                mAdapter = new TabbarPagerAdapter(getChildFragmentManager(), mFragmentList, tabs);
                mViewPager.setAdapter(mAdapter);
                CommonToolUtils.initTabLayoutWidth(mTabLayout);

                //作用：初次加载页面执行一次,选择第一个界面的列表内容
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mFragmentList.isEmpty()) {
                            handelPageSelected(0);
                        }
                    }
                }, 300);
            }
        });
    }

    private void closeAddDevice(final List<DeviceViewBean> list) {
        // This uses its own manager, separate from the mAffairManager that sendSerchStatusByPackage
        // installs its listener on.
        mCloseAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override public void doAffair(Object object) {
                DeviceViewBean bean = (DeviceViewBean) object;
                // Etype is parsed as hexadecimal, so "03" gives 3 and takes the curtain-close
                // path, while "0A" gives 10 and gets a power command; a null or non-hex etype
                // makes parseInt throw.
                if (3 == Integer.parseInt(bean.getEtype(), 16)) {
                    sendCurtainClose(bean);
                } else {
                    sendControlData(bean);
                }
            }

            @Override public void affairDestroy() {
            }
        });

        for (int i = 0; i < list.size(); i++) {
            // Each device is queued as its own affair in list order, with 500 passed to
            // handleAffair.
            mCloseAffairManager.handleAffair(list.get(i), 500);
        }
    }

    public FloorBean getFloorBean(int position) {
        return mFloorBeans.get(position);
    }

    private void handelPageSelected(int position) {
        // position indexes mList and mFragmentList together; both hold one entry per floor.
        List<DeviceViewBean> list = mList.get(position);

        final List<DeviceViewBean> list_temp = new ArrayList<>();
        for (DeviceViewBean deviceViewBean : list) {
            //只保留可快速开启的设备
            if (!CommonToolUtils.isQuickOpenDevice(deviceViewBean)) continue;

            // State is looked up by epid with "1" as the second argument; only an exact "1" counts
            // as on.
            final String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
            //跳过当前状态不是开启的设备
            if (StringUtils.isEmpty(currentDeviceState) || !currentDeviceState.equals("1")) {
                continue;
            }

            // Kept beans are changed in place to oid "1", val "1" and their name as oname, so the
            // shared beans in mList carry these values afterwards.
            deviceViewBean.setOid("1");
            deviceViewBean.setVal("1");
            deviceViewBean.setOname(deviceViewBean.getName());
            list_temp.add(deviceViewBean);
        }

        ((CommonDeviceFragment) mFragmentList.get(position)).setOpenDeviceList(list_temp);
        // Status queries cover the floor's full device list, not only the filtered open devices.
        sendSerchStatusByPackage(list);
    }

    /**
     * MQTT发送查询设备状态的报文
     */
    private void sendMqttSearchDevStatusMsg(String eid) {
        MyMqttService.sendMqttMessage(MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(eid));
    }

    /**
     * MQTT发送控制设备的数据
     */
    private void sendControlData(DeviceViewBean deviceBean) {
        final String val = deviceBean.getVal();
        // The power command carries whatever val the bean holds at send time.
        MyMqttService.sendMqttMessage(MqttTools.getInstance(mActivity).getMqttRequestControl_powerDev(deviceBean.getEpid(), val));
    }

    /**
     * 发送窗帘关的控制命令
     */
    private void sendCurtainClose(DeviceViewBean deviceBean) {
        MyMqttService.sendMqttMessage(MqttTools.getInstance(mActivity).getMqttRequestControl(deviceBean.getEpid(), "1", "2"));
    }

    private <T> void sendSerchStatusByPackage(List<T> data) {
        // Each call replaces the listener; every queued group turns into one status query per
        // device epid.
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override public void doAffair(Object object) {
                final List<DeviceViewBean> list = (List<DeviceViewBean>) object;
                for (DeviceViewBean deviceBean : list) {
                    sendMqttSearchDevStatusMsg(deviceBean.getEpid());
                }
            }

            @Override public void affairDestroy() {
            }
        });

        // getPackageMessageList splits the data into groups, and each group is queued as a single
        // affair.
        final List<List<T>> packageMessageList = CommonToolUtils.getPackageMessageList(data);
        for (final List<T> list : packageMessageList) {
            mAffairManager.handleAffair(list);
        }
    }

    @Override
    public void onDestroy() {
        if (mAffairManager != null) {
            mAffairManager.stopAffair();
        }
        // Both queues are stopped before the base teardown, the closing queue included.
        mCloseAffairManager.stopAffair();
        super.onDestroy();
    }
}
