/*
 * Shows a panel device as a row of tabs: one page for the panel's own keys, plus one page each for
 * an air conditioner, fresh air, floor heating and sensor child, each added only when that child
 * is found and not hidden. initData sets up the action bar and then requests the panel's child
 * list from the server. On success, the response decides how the child devices are resolved, the
 * fragment list and titles are rebuilt, and the ViewPager2 and TabLayout are wired together. Event
 * bus messages and a successful return from the device detail screen repeat the rebuild or the
 * whole request. The child device fields, the fragment list and the titles array are shared state
 * that initTabLayout rewrites on each pass.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DevicePanelTempFragment extends BaseSupportBackFragment {
    /**
     * Argument key under which the device bean is read here and also passed to every child page
     * fragment.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Request code for the device detail screen; a RESULT_OK reply carrying this code makes the
     * fragment request the child list again.
     */
    public static final int REQUEST_CODE_UPDATE_DEVICE = 101;

    MyActionBar mMyActionBar;
    TabLayout mTabLayout;
    ViewPager2 viewPager2;
    TabLayoutMediator mediator;

    /**
     * The panel device itself, read from the arguments; its sub list supplies the child endpoints
     * that are looked up for every page.
     */
    DeviceViewBean deviceViewBean;
    /**
     * Online state string for the panel, taken from the application for the panel's endpoint id.
     */
    String isOffLine;

    /**
     * Child beans handed to the tab pages; they start as empty beans so a page always gets a
     * non-null bean, and the init*Data methods replace them with beans looked up by endpoint id.
     */
    DeviceViewBean dvbAirCon;
    DeviceViewBean dvbFloorHeating;
    DeviceViewBean dvbFreshAir;
    DeviceViewBean dvbSensor;

    /**
     * When true, swipe back is enabled and the back button pops this fragment; when false, the
     * back button finishes the host activity instead.
     */
    private boolean isPop;

    /**
     * Last successful child list response; its panel mode decides how the air conditioner is
     * resolved, and event type 23 rebuilds the tabs from it, so it must already be set by then.
     */
    TempPanelGetChildListResBean airConBean;
    /**
     * Page fragments in tab order; the adapter hands out these exact instances by position.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Tab labels indexed by the same positions as mFragmentList.
     */
    String[] titles;
    // number of automatic retries already made for the child list request
    private int reCnt = 0;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // Read from getArguments rather than the passed bundle, defaulting to true when the key is
        // absent.
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);

        dvbAirCon = new DeviceViewBean();
        dvbFloorHeating = new DeviceViewBean();
        dvbFreshAir = new DeviceViewBean();
        dvbSensor = new DeviceViewBean();
    }

    @Override
    public void initView(View view) {
        this.mMyActionBar = this.findView(R.id.myActionBar);
        mTabLayout = findView(R.id.tabLayout);
        viewPager2 = findView(R.id.viewPager);
    }

    @Override
    public void initData() {
        // The title is set first because getAirConList is asynchronous and the tabs appear only
        // once its response arrives.
        initTitle();
        getAirConList();
    }

    private void initTitle() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        String str = "";
        // The three listed models get the 休眠 suffix and every other model gets 离线; either suffix
        // is shown only when the online state equals "1".
        switch (deviceViewBean.getModel()) {
            case "0x010A8601":
            case "0x01128613":
            case "0x01148601":
                str = " (休眠)";
                break;
            default:
                str = " (离线)";
                break;
        }
        // "1".equals handles a null state, which shows the bare device name.
        mMyActionBar.setTitle(deviceViewBean.getName() + (!("1".equals(isOffLine)) ? "" : str));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // The right image is shown only for accounts with edit permission, but its click listener
        // below is set in both cases.
        boolean accountPer = CommonToolUtils.getAccountHasEditPer(mActivity);
        if (accountPer) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }

        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });
    }

    private void getAirConList() {
        showLoading("加载中", 15);
        // The panel's endpoint id is passed twice, with "02" between them.
        AoogeeApi.getInstance().getTempPanelChildList(mActivity, deviceViewBean.getEpid(), "02", deviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                loadingDismiss();
                EntityBase222 entityBase222 = (EntityBase222) data;
                // Only a status of "0" counts as success; any other status leaves the tabs
                // unchanged and shows no message.
                if ("0".equals(entityBase222.getStatus())) {
                    // The same data object is cast again to the child list bean, so the callback
                    // data is expected to be that subtype.
                    airConBean = (TempPanelGetChildListResBean) data;
                    initTabLayout();
                }
            }

            @Override
            public void onFailure(String code, Object data) {
                // The first failure raises reCnt to 1 and sends the request again; a later failure
                // shows the server message. reCnt is only ever incremented, so at most one
                // automatic retry happens over the fragment's life.
                if (reCnt <= 0) {
                    reCnt++;
                    getAirConList();
                } else {
                    EntityBase222 entityBase222 = (EntityBase222) data;
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors follow the same single-retry rule, then fall back to a generic
                // toast.
                if (reCnt <= 0) {
                    reCnt++;
                    getAirConList();
                } else {
                    BdToastUtil.show("网络异常，请重试");
                }
            }
        });
    }

    private void initTabLayout() {
        // Clearing first lets this method run again, on event 23 or after a reload, without
        // duplicating pages.
        mFragmentList.clear();
        List<String> tabTitles = new ArrayList<>();
        // A null panel mode is handled like mode "0". A mode other than "0", "1" or "2" resolves
        // nothing and keeps the current child beans.
        if (airConBean.getPanelMode() == null) {
            initAirConWaterData();
        } else {
            switch (airConBean.getPanelMode()) {
                case "0":
                    initAirConWaterData();
                    break;
                case "1":
                    initAirCon485Data();
                    break;
                case "2":
                    initAirConVrvData();
                    break;
            }
        }

        // Each flag becomes true only when the matching child's hidden field equals "0". When
        // several children share a type, the last one in the sub list decides.
        boolean hasAirCon = false, hasFreshAir = false, hasFloorHeating = false, hasSensorDetail = false;
        // Children whose endpoint IndexUtil cannot find are skipped.
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (dvb == null) {
                continue;
            }
            // etype is parsed as hex and ctype as decimal. For example, etype "0E" gives 14
            // (0x0E); ctype "21" then gives 21, which equals 0x15 and selects floor heating, while
            // "20" equals 0x14 and selects fresh air. A non-numeric string throws
            // NumberFormatException.
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 0x0E:
                    if (ctype == 0x15) {
                        hasFloorHeating = "0".equals(dvb.getHidden());
                    } else if (ctype == 0x14) {
                        hasFreshAir = "0".equals(dvb.getHidden());
                    }
                    break;
                case 0x04:
                    hasAirCon = "0".equals(dvb.getHidden());
                    break;
                case 0x10:
                    hasSensorDetail = "0".equals(dvb.getHidden());
                    break;
            }
        }

        // The key page always comes first and gets the panel bean itself; every page receives
        // "is_fragment" set to true.
        DevicePanelFragment devicePanelFragment = new DevicePanelFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
        bundle.putBoolean("is_fragment", true);
        devicePanelFragment.setArguments(bundle);
        mFragmentList.add(devicePanelFragment);
        tabTitles.add("按键");
        // Optional pages follow in a fixed order: air conditioner, fresh air, floor heating,
        // sensor. Absent ones are skipped.
        if (hasAirCon) {
            AirConditionerFragment2 airConditionerFragment = new AirConditionerFragment2();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(KEY_DEVICE_BEAN, dvbAirCon);
            bundle2.putBoolean("is_fragment", true);
            airConditionerFragment.setArguments(bundle2);
            mFragmentList.add(airConditionerFragment);
            tabTitles.add("空调");
        }
        if (hasFreshAir) {
            FreshAirFragment2 freshAirFragment = new FreshAirFragment2();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(KEY_DEVICE_BEAN, dvbFreshAir);
            bundle2.putBoolean("is_fragment", true);
            freshAirFragment.setArguments(bundle2);
            mFragmentList.add(freshAirFragment);
            tabTitles.add("新风");
        }
        if (hasFloorHeating) {
            FloorHeatingFragment2 floorHeatingFragment = new FloorHeatingFragment2();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(KEY_DEVICE_BEAN, dvbFloorHeating);
            bundle2.putBoolean("is_fragment", true);
            floorHeatingFragment.setArguments(bundle2);
            mFragmentList.add(floorHeatingFragment);
            tabTitles.add("地暖");
        }
        if (hasSensorDetail) {
            SensorDetailFragment sensorDetailFragment = new SensorDetailFragment();
            Bundle bundle2 = new Bundle();
            bundle2.putSerializable(KEY_DEVICE_BEAN, dvbSensor);
            bundle2.putBoolean("is_fragment", true);
            sensorDetailFragment.setArguments(bundle2);
            mFragmentList.add(sensorDetailFragment);
            tabTitles.add("传感器");
        }

        // Removing earlier listeners keeps repeated rebuilds from stacking them.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The first (key) tab gets a black strip and every other tab a transparent one.
                if (tab.getPosition() == 0) {
                    mTabLayout.setBackgroundColor(Color.BLACK);
                } else {
                    mTabLayout.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Titles are filled with a running index in the same order as the pages. With only fresh
        // air and sensor present, for example, the array has length 3: index 0 keys, 1 fresh air,
        // 2 sensor.
        titles = new String[mFragmentList.size()];
        int currIdx = 0;
        titles[currIdx] = "按键";
        if (hasAirCon) {
            currIdx += 1;
            titles[currIdx] = "空调";
        }
        if (hasFreshAir) {
            currIdx += 1;
            titles[currIdx] = "新风";
        }
        if (hasFloorHeating) {
            currIdx += 1;
            titles[currIdx] = "地暖";
        }
        if (hasSensorDetail) {
            currIdx += 1;
            titles[currIdx] = "传感器";
        }
        initAdapter();
    }

    /**
     * Mode "0": every child, including the air conditioner, comes from the panel's own sub list,
     * and the last match of each type wins.
     */
    private void initAirConWaterData() {
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (dvb == null) {
                continue;
            }
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 0x0E:
                    if (ctype == 0x15) {
                        dvbFloorHeating = dvb;
                    } else if (ctype == 0x14) {
                        dvbFreshAir = dvb;
                    }
                    break;
                case 0x04:
                    dvbAirCon = dvb;
                    break;
                case 0x10:
                    dvbSensor = dvb;
            }
        }
    }

    /**
     * Mode "1": the air conditioner is the first entry of the server's child element list, kept
     * only if that endpoint is known locally. Other children still come from the sub list, whose
     * etype 0x04 entries are ignored here.
     */
    private void initAirCon485Data() {
        if (airConBean.getChildElemList().size() > 0) {
            TempPanelGetChildListResBean.ChildElemListBean bean = airConBean.getChildElemList().get(0);
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(bean.getChildEpid());
            if (dvb != null) {
                dvbAirCon = dvb;
            }
        }
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (dvb == null) {
                continue;
            }
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 0x0E:
                    if (ctype == 0x15) {
                        dvbFloorHeating = dvb;
                    } else if (ctype == 0x14) {
                        dvbFreshAir = dvb;
                    }
                    break;
                case 0x10:
                    dvbSensor = dvb;
                    break;
            }
        }
    }

    /**
     * Mode "2" resolves children exactly as mode "1" does.
     */
    private void initAirConVrvData() {
        if (airConBean.getChildElemList().size() > 0) {
            TempPanelGetChildListResBean.ChildElemListBean bean = airConBean.getChildElemList().get(0);
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(bean.getChildEpid());
            if (dvb != null) {
                dvbAirCon = dvb;
            }
        }
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (dvb == null) {
                continue;
            }
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 0x0E:
                    if (ctype == 0x15) {
                        dvbFloorHeating = dvb;
                    } else if (ctype == 0x14) {
                        dvbFreshAir = dvb;
                    }
                    break;
                case 0x10:
                    dvbSensor = dvb;
                    break;
            }
        }
    }

    private void initAdapter() {
        // Tabs are rebuilt so their count matches mFragmentList before the mediator attaches.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragmentList.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));
        }
        // Swiping is turned off, so pages change only through tab selection.
        viewPager2.setUserInputEnabled(false);
        viewPager2.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // A fresh adapter is built on each rebuild. createFragment returns the stored instances
        // rather than new ones, so each page keeps the arguments set in initTabLayout.
        viewPager2.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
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
        // The mediator repopulates the tabs from the adapter and gives each tab a custom text view
        // carrying its title.
        mediator = new TabLayoutMediator(mTabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int pos) {
                TextView textView = new TextView(mActivity);
                // The selected state comes first because a ColorStateList uses the first matching
                // entry, and the empty set matches everything. The result is orange text when
                // selected and white otherwise.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                };

                int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                ColorStateList colorList = new ColorStateList(states, colors);
                textView.setText(titles[pos]);
                textView.setTextSize(14);
                textView.setTextColor(colorList);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
            }
        });
        // Attaching links the tab layout and the pager, so selecting a tab moves to its page.
        mediator.attach();
    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Event type 23 rebuilds the pages from the cached response, and type 34 fetches the child
        // list again. Other types reach only the base class.
        switch (event.getType()) {
            case 23:
                initTabLayout();
                break;
            case 34:
                getAirConList();
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE) {
            getAirConList();
        }
    }

    @Override
    public int getLayoutResourceId() {
        // The layout must contain the myActionBar, tabLayout and viewPager ids looked up in
        // initView.
        return R.layout.fragment_device_panel_temp;
    }

    @Override
    public void viewClickEvent(View v) {

    }
}
