/*
 * Shows one floor's devices of a single etype as one tab per zone. updateData re-reads the floor,
 * filters each permitted zone's devices and stores them both as a list per zone (mList) and keyed
 * by zone id (dataMap). initTabLayoutAndViewPager then makes one CommonDeviceFragment per
 * permitted zone that has devices and ties the tabs to the pager. initParams must set floorBean
 * and mDeviceType before initData, and updateData must run before the tabs are built, because the
 * zone filter reads dataMap. MQTT events of type 9 refresh matching rows in the page that is
 * currently selected.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 区域设备列表
 */
public class ZoneDeviceFragment extends BaseFragment {

    /**
     * data type
     */
    public static final String KEY_DATA_TYPE = "key_data_type";
    /**
     * floor bean
     */
    public static final String KEY_FLOOR_BEAN = "key_floor_bean";
    /**
     * floor id
     */
    public static final String KEY_FLOOR_ID = "key_floor_id";
    /**
     * device type
     */
    public static final String KEY_DEVICE_TYPE = "key_device_type";
    /**
     * Compared with plain string equality to each device's etype, so it must be in the same format
     * that getEtype returns.
     */
    String mDeviceType = "";
    TabLayout mTabLayout;
    ViewPager2 mViewPager;
    MyLoadStateView mMyLoadStateView;
    FloorBean floorBean;
    /**
     * Kept in step by the page callback; the MQTT handler updates only the fragment at this index.
     */
    int currentIndex = 0; //当前选中页的下标
    /**
     * Index i is tab i, and also zoneList index i.
     */
    final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<ZoneBean> zoneList = new ArrayList<>();
    /**
     * One entry per permitted zone in floor order, empty lists included; with permitted zones A
     * (no devices) and B (three), mList is [[], [3 devices]] while the only tab is B at position
     * 0.
     */
    private final List<List<DeviceViewBean>> mList = new ArrayList<>();
    //<ZoneId, List<DeviceViewBean>>
    private final Map<String, List<DeviceViewBean>> dataMap = new HashMap<>();

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_zone_device;
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            // Type 9 carries an MqttResponse; it is ignored when there are no endpoints, no pages
            // yet, or the current page is not a CommonDeviceFragment.
            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                if (mqttResponse == null) {
                    return;
                }
                if (mqttResponse.getEps().size() <= 0) {
                    return;
                }
                if (mFragmentList.size() <= 0) {
                    return;
                }
                if (!(mFragmentList.get(currentIndex) instanceof CommonDeviceFragment)) {
                    return;
                }
                CommonDeviceFragment fragment = (CommonDeviceFragment) mFragmentList.get(currentIndex);
                List<DeviceViewBean> commonDeviceDataByZone = getCommonDeviceDataByZone(fragment.mZoneBean);
                for (int i = 0; i < mqttResponse.getEps().size(); i++) {
                    MqttCmd eps = (MqttCmd) mqttResponse.getEps().get(i);
                    // Only endpoints with oid "1" count; each epid found in the current zone's
                    // list triggers a row update.
                    if (eps.getOid().equals("1")) {
                        for (DeviceViewBean bean : commonDeviceDataByZone) {
                            if (eps.getEpid().equals(bean.getEpid())) {
                                updateItem(fragment, bean.getEpid());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        // The floor bean is taken from the arguments when present, otherwise looked up by the
        // floor id argument.
        floorBean = (FloorBean) args.getSerializable(KEY_FLOOR_BEAN);
        if (floorBean == null) {
            String floorId = args.getString(KEY_FLOOR_ID);
            floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
        }
        mDeviceType = args.getString(KEY_DEVICE_TYPE);
    }

    @Override
    public void initView(View mRootView) {
        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);
        mMyLoadStateView = findView(R.id.myLoadStateView);
    }

    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        updateData();
        initTabLayoutAndViewPager();
    }

    private void initTabLayoutAndViewPager() {
        if (floorBean == null) {
            return;
        }
        // A zone gets a tab only if it is permitted and its filtered list is non-empty.
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            ZoneBean bean = floorBean.getmZoneList().get(i);
            if (bean.isHasPermission()) {
                if (hasDeviceByZone(bean)) {
                    zoneList.add(bean);
                }
            }
        }
        // Titles are indexed by tab position and read later by the mediator callback.
        String[] titles = new String[zoneList.size()];
        mFragmentList.clear();
        for (int i = 0; i < zoneList.size(); i++) {
            ZoneBean zoneBean = zoneList.get(i);
            if (hasDeviceByZone(zoneBean)) {
                titles[i] = zoneBean.getName();
                CommonDeviceFragment fragment = new CommonDeviceFragment();
                Bundle args = new Bundle();
                // The static singleZone flag is read once, at creation, to choose the child's data
                // type.
                if (DeviceListFragment.singleZone) {
                    args.putInt(KEY_DATA_TYPE, CommonDeviceFragment.TYPE_SINGLE_ZONE_DEVICE_BEAN);
                } else {
                    args.putInt(KEY_DATA_TYPE, CommonDeviceFragment.TYPE_STICKY_AREA_DEVICE_BEAN);
                }
                args.putSerializable("key_zone_bean", zoneBean);
                // The position stored is the zone's index in zoneList, which is also its tab
                // index.
                args.putSerializable("key_position", i);
                args.putString("key_dev_type", mDeviceType);
                fragment.setArguments(args);
                mFragmentList.add(fragment);
            }
        }

        mViewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        try {
            // Pages are the prebuilt fragments in mFragmentList; an IllegalStateException from
            // setAdapter is only logged, and setup carries on.
            mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                @NonNull
                @Override
                public Fragment createFragment(int position) {
                    return mFragmentList.get(position);
                }

                @Override
                public int getItemCount() {
                    return mFragmentList.size();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView textView = new TextView(mActivity);
                // The empty state set matches every state, so a selected tab is orange and all
                // others are white.
                int[][] states = {{android.R.attr.state_selected}, {}};
                int[] colors = {getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setText(titles[position]);
                textView.setTextSize(15);
                textView.setTextColor(colorStateList);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
                // While edit mode is on, the touch is consumed and a toast shown, so tabs cannot
                // be switched; returning false lets the tab handle the touch normally.
                tab.view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (DeviceListFragment.isEditMode()) {
                            BdToastUtil.show("请先保存");
                            return true;
                        }
                        return false;
                    }
                });
            }
        });
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentIndex = position;
            }
        });
        // TabLayoutMediator.attach needs the pager adapter already set, which is why it comes
        // after setAdapter.
        mediator.attach();
        // A single zone hides the tab bar; with no zones its visibility is left unchanged.
        if (zoneList.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        } else if (zoneList.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
        mMyLoadStateView.showLoadStateView(0);
    }

    /**
     * Both collections are cleared first, so each call rebuilds them with new list objects; lists
     * handed out earlier are not updated.
     */
    private void updateData() {
        mList.clear();
        dataMap.clear();
        if (floorBean == null) {
            return;
        }
        // The floor is fetched again from the index by id, so zone data comes from the index, not
        // the bean passed in.
        final FloorBean floor = IndexUtil.getFloorBeanByFloorId(floorBean.getId());
        for (int i = 0; i < floor.getmZoneList().size(); i++) {
            ZoneBean bean = floor.getmZoneList().get(i);
            if (bean.isHasPermission()) {
                List<DeviceViewBean> deviceList = new ArrayList<>();
                final List<DeviceViewBean> dataList = IndexUtil.getDeviceListByZoneId(bean.getId());
                for (DeviceViewBean dev : dataList) {
                    //筛选索引出的设备的设备（过滤设备权限）
                    boolean showDevice = CommonToolUtils.showDevice(mActivity, dev.getEpid());
                    if (!showDevice) {
                        continue;
                    }
                    // The indexed bean is preferred; the zone list's own object is used only when
                    // the epid lookup returns null.
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(dev.getEpid());
                    if (deviceViewBean == null) {
                        deviceViewBean = dev;
                    }
                    //过滤网关、分组设备及其他类型的设备
                    int type = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    if (type == 1) {
                        continue;
                    }
                    // Only devices whose group flag is exactly "0" are kept.
                    if (!deviceViewBean.getGroupFlag().equals("0")) {
                        continue;
                    }
                    if (!mDeviceType.equals(deviceViewBean.getEtype())) {
                        continue;
                    }
                    // These setters change the kept bean object itself, which may be the same
                    // object the index returned.
                    deviceViewBean.setOid("1");
                    deviceViewBean.setVal("");
                    deviceViewBean.setOname("onname");
                    deviceList.add(deviceViewBean);
                }
                mList.add(deviceList);
                dataMap.put(bean.getId(), deviceList);
            }
        }
    }

    private boolean hasDevice(int index) {
        try {
            // An index past the end of mList gives false through the caught exception rather than
            // a bounds check.
            return mList.get(index).size() > 0;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    private boolean hasDeviceByZone(ZoneBean zoneBean) {
        List<DeviceViewBean> deviceList = dataMap.get(zoneBean.getId());
        return deviceList != null && deviceList.size() > 0;
    }

    @Override
    public void viewClickEvent(View view) {
    }

    /**
     * An out-of-range position returns a new empty list that is not stored anywhere.
     */
    public List<DeviceViewBean> getCommonDeviceData(int position) {
        if (mList.size() > position) {
            return mList.get(position);
        } else {
            return new ArrayList<>();
        }
    }

    public List<DeviceViewBean> getCommonDeviceDataByZone(ZoneBean zoneBean) {
        List<DeviceViewBean> deviceList = dataMap.get(zoneBean.getId());
        return deviceList != null ? deviceList : new ArrayList<>();
    }

    public List<DeviceViewBean> getDeviceDataUpdate(ZoneBean zoneBean) {
        // Rebuilds every zone's list, not just the requested zone's, before returning that zone's
        // new list.
        updateData();
        return getCommonDeviceDataByZone(zoneBean);
    }

    /**
     * 更新所有
     */
    public void updateAdapter() {
        // Asks every CommonDeviceFragment page to refresh all of its rows.
        for (int i = 0; i < mFragmentList.size(); i++) {
            Fragment fragment = mFragmentList.get(i);
            if (fragment instanceof CommonDeviceFragment) {
                ((CommonDeviceFragment) fragment).updateAllAdapter();
            }
        }
    }

    /**
     * 更新指定item
     */
    public void updateItem(CommonDeviceFragment fragment, String epid) {
        // Passes the epid on to the page, which refreshes the matching row.
        fragment.updateAdapterItem(epid);
    }
}
