/*
 * Shows a device panel as a row of tabs over a ViewPager2, with a scene tab always first and
 * light, air conditioner, fresh air, floor heating and sensor tabs added only when a matching
 * visible child device exists. initParams reads the panel bean and the is_pop flag, initData sets
 * the title bar and calls getAirConList, and a response with status "0" runs initTabLayout.
 * initTabLayout fills mFragmentList and titles in one fixed order, then initAdapter binds both to
 * the tabs and pager by position. Event types 23 and 34 and an OK result from the detail screen
 * run these same paths again.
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
import com.norteren.org.http.response.UiBindListResBean;
import com.norteren.org.testbean.DeviceViewBean;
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
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceSceneTempPanelFragment extends BaseSupportBackFragment {

    /**
     * Passed with the detail-screen launch; onFragmentResult matches it to reload the panel.
     */
    public static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    /**
     * Key for the incoming panel bean and for the bean handed to every tab fragment.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    MyActionBar mMyActionBar;
    DeviceViewBean deviceViewBean;
    /**
     * Online state looked up by epid; only the value "1" adds the offline suffix to the title.
     */
    String isOffLine;

    /**
     * Filled by the scan in initTabLayoutData; the light, air conditioner, fresh air, floor
     * heating and sensor beans become the arguments of their tabs.
     */
    DeviceViewBean
            dvbLight,
            dvbCurtain,
            dvbCurtain2,
            dvbFreshAir,
            dvbAirCon,
            dvbMusic,
            dvbSensor,
            dvbFloorHeating;

    TabLayout mTabLayout;
    ViewPager2 viewPager2;
    /**
     * Kept parallel to mFragmentList: titles[i] labels the fragment at position i.
     */
    String[] titles;
    TabLayoutMediator mediator;

    /**
     * Emptied and refilled on each rebuild; the pager adapter hands out these exact instances by
     * position.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Chooses the back action: true pops this fragment, false finishes the host activity.
     */
    private boolean isPop;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The panel bean must be present, because initTitle and the scan dereference it without a
        // null check.
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        Bundle arguments = getArguments();
        // Defaults to true when the flag is absent; swipe-back is enabled only when back means
        // popping.
        isPop = arguments.getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);

        // Placeholders so these fields are non-null before the first scan; dvbLight, dvbCurtain2
        // and dvbMusic start as null.
        dvbAirCon = new DeviceViewBean();
        dvbFloorHeating = new DeviceViewBean();
        dvbFreshAir = new DeviceViewBean();
        dvbCurtain = new DeviceViewBean();
        dvbSensor = new DeviceViewBean();
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);

        // Type 23 rebuilds the tabs from local device data at once, while type 34 first repeats
        // the server request.
        int requestCode = messageEvent.getType();
        switch (requestCode) {
            case 23:
                initTabLayout();
                break;
            case 34:
                getAirConList();
                break;
        }
    }

    @Override
    public void initView(View v) {
        mMyActionBar = findView(R.id.myActionBar);
        mTabLayout = findView(R.id.tabLayout);
        viewPager2 = findView(R.id.viewPager);
    }

    @Override
    public void initData() {
        initTitle();
        getAirConList();
    }

    private void initTitle() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        // Example: a device named "Panel" whose state is "1" gets the title "Panel (离线)"; any
        // other state leaves the name unchanged.
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Matches the is_pop argument so the back arrow leaves the same way the swipe-back
                // setting implies.
                if (isPop) {
                    pop();
                } else {
                    // The fragment may already be detached, in which case there is no activity to
                    // finish.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        // Without edit permission the right icon is hidden, so its click listener set below is
        // never reached.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                // The result comes back through onFragmentResult, which reloads the panel on
                // RESULT_OK.
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });
    }

    TempPanelGetChildListResBean airConBean;

    /**
     * The tabs are rebuilt only when the response status is "0". On failure or network error the
     * callbacks only dismiss the loading indicator, so existing tabs stay as they were.
     */
    private void getAirConList() {
        showLoading("加载中");
        // Only the response status is checked; the tab contents come from the locally indexed
        // devices, not from the response body.
        AoogeeApi.getInstance().getTempScenePadList(mActivity, deviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String api, Object result) throws Exception {
                loadingDismiss();
                // The callback's result is cast to UiBindListResBean, so it must be that type.
                UiBindListResBean mEntity = (UiBindListResBean) result;
                if ("0".equals(mEntity.getStatus())) {
                    initTabLayout();
                }
            }

            @Override
            public void onFailure(String api, Object result) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /**
     * Data must be built before the adapter, since initAdapter reads mFragmentList and titles.
     */
    private void initTabLayout() {
        initTabLayoutData();
        initAdapter();
    }

    private void initTabLayoutData() {
        // Clearing first keeps repeated rebuilds from appending duplicate tabs.
        mFragmentList.clear();
        List<String> list = new ArrayList<>();

        int ctype;
        int etype;
        boolean hasLight = false;//有无灯光
        boolean hasFreshAir = false;//有无新风
        boolean hasAirCon = false;//有无空调
        boolean hasFloorHeating = false;//有无地暖
        boolean hasSensor = false;//有无传感器

        // Walks the epids listed under the panel's sub light list and resolves each through
        // IndexUtil; epids with no indexed device are skipped.
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (deviceBean == null) {
                continue;
            }
            // etype is parsed as hex and ctype as decimal: etype "0e" gives 14, matching case
            // 0x0e, and ctype "21" gives 21. Text that is not a number throws
            // NumberFormatException.
            etype = Integer.parseInt(deviceBean.getEtype(), 16);
            ctype = Integer.parseInt(deviceBean.getCtype());
            switch (etype) {
                case 0x03://电机 - 门,窗帘
                    // The first curtain fills dvbCurtain only while its epid is empty; every later
                    // curtain overwrites dvbCurtain2.
                    if (dvbCurtain == null || StringUtils.isEmpty(dvbCurtain.getEpid())) {
                        dvbCurtain = deviceBean;
                    } else {
                        dvbCurtain2 = deviceBean;
                    }
                    break;
                case 0x04://空调000004
                    // Each flag follows the last device of its kind: with two air conditioners
                    // hidden "0" then "1", hasAirCon ends false and dvbAirCon holds the second.
                    hasAirCon = "0".equals(deviceBean.getHidden());
                    dvbAirCon = deviceBean;
                    break;
                case 0x05://音乐
                    // Only this model is kept as the music device; other type-5 devices are
                    // ignored.
                    if ("0x01058701".equals(deviceBean.getModel())) {
                        dvbMusic = deviceBean;
                    }
                    break;
                // Under this etype, ctype 21 means floor heating and 20 fresh air; other ctypes
                // set nothing.
                case 0x0e://ctype:20新风,21地暖
                    if (ctype == 21) {
                        hasFloorHeating = "0".equals(deviceBean.getHidden());
                        dvbFloorHeating = deviceBean;
                    } else if (ctype == 20) {
                        hasFreshAir = "0".equals(deviceBean.getHidden());
                        dvbFreshAir = deviceBean;
                    }
                    break;
                case 0x10://传感器
                    hasSensor = "0".equals(deviceBean.getHidden());
                    dvbSensor = deviceBean;
                    break;
                case 0x12:
                    // Under etype 0x12 the model decides between light and curtain; other models
                    // are ignored.
                    if ("0x01128733".equals(deviceBean.getModel())) {//灯光
                        hasLight = "0".equals(deviceBean.getHidden());
                        dvbLight = deviceBean;
                    } else if ("0x01128734".equals(deviceBean.getModel())) {//窗帘
                        if (dvbCurtain == null || StringUtils.isEmpty(dvbCurtain.getEpid())) {
                            dvbCurtain = deviceBean;
                        } else {
                            dvbCurtain2 = deviceBean;
                        }
                    }
                    break;
                default:
            }
        }

        // The scene tab always takes position 0 and receives the panel bean itself, not a child.
        DeviceCt10SceneFragment deviceCt10SceneFragment = new DeviceCt10SceneFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
        // Each tab fragment gets the same two flags, so it runs embedded in this pager with is_pop
        // false.
        bundle.putBoolean("is_fragment", true);  //是否是片段导航
        bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
        deviceCt10SceneFragment.setArguments(bundle);
        mFragmentList.add(deviceCt10SceneFragment);
        list.add("场景");

        // Tabs after the scene tab follow a fixed order: light, air conditioner, fresh air, floor
        // heating, sensor.
        if (hasLight) {
            DeviceCt10LightFragment deviceCt10LightFragment = new DeviceCt10LightFragment();
            bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbLight);
            bundle.putBoolean("is_fragment", true);  //是否是片段导航
            bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
            deviceCt10LightFragment.setArguments(bundle);
            mFragmentList.add(deviceCt10LightFragment);
            list.add("灯光");
        }

        if (hasAirCon) {
            AirConditionerFragment2 airConditionerFragment2 = new AirConditionerFragment2();
            bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbAirCon);
            bundle.putBoolean("is_fragment", true);  //是否是片段导航
            bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
            airConditionerFragment2.setArguments(bundle);
            mFragmentList.add(airConditionerFragment2);
            list.add("空调");
        }

        if (hasFreshAir) {
            FreshAirFragment2 freshAirFragment2 = new FreshAirFragment2();
            bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbFreshAir);
            bundle.putBoolean("is_fragment", true);  //是否是片段导航
            bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
            freshAirFragment2.setArguments(bundle);
            mFragmentList.add(freshAirFragment2);
            list.add("新风");
        }

        if (hasFloorHeating) {
            FloorHeatingFragment2 floorHeatingFragment2 = new FloorHeatingFragment2();
            bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbFloorHeating);
            bundle.putBoolean("is_fragment", true);  //是否是片段导航
            bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
            floorHeatingFragment2.setArguments(bundle);
            mFragmentList.add(floorHeatingFragment2);
            list.add("地暖");
        }

        if (hasSensor) {
            SensorDetailFragment sensorDetailFragment = new SensorDetailFragment();
            bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbSensor);
            bundle.putBoolean("is_fragment", true);  //是否是片段导航
            bundle.putBoolean("is_pop", false);  //当前跳转布局后是否点击左上角关闭当前页面
            sensorDetailFragment.setArguments(bundle);
            mFragmentList.add(sensorDetailFragment);
            list.add("传感器");
        }
        // Removing old listeners first keeps rebuilds from stacking duplicate handlers.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The scene tab gets a black tab bar and every other tab a transparent one.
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
        // Filled in the same order as mFragmentList, with index at the last filled slot. Example:
        // no light, with air conditioner and sensor: size 3, index goes 0, 1, 2, giving scene, air
        // conditioner, sensor. With light, index is set to 1 first and the next title goes to slot
        // 2.
        titles = new String[mFragmentList.size()];
        titles[0] = "场景";
        int index = 0;
        if (hasLight) {
            index = 1;
            titles[index] = "灯光";
        }
        if (hasAirCon) {
            titles[++index] = "空调";
        }
        if (hasFreshAir) {
            titles[++index] = "新风";
        }
        if (hasFloorHeating) {
            titles[++index] = "地暖";
        }
        if (hasSensor) {
            titles[++index] = "传感器";
        }
    }

    private void initAirConWaterData() {
        DeviceViewBean deviceBean;
        int ctype;
        int etype;
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            deviceBean = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (deviceBean == null) {
                return;
            }
            etype = Integer.parseInt(deviceBean.getEtype(), 16);
            ctype = Integer.parseInt(deviceBean.getCtype());
            switch (etype) {
                case 0x03://窗帘,门,窗
                    dvbCurtain = deviceBean;
                    dvbSensor = deviceBean;
                    break;
                case 0x04://空调
                    dvbAirCon = deviceBean;
                    break;
                case 0x0e://ctype:20新风,21地暖
                    if (ctype == 21) {
                        dvbFloorHeating = deviceBean;
                    } else if (ctype == 20) {
                        dvbFreshAir = deviceBean;
                    }
                    break;
                case 0x10://传感器
                    dvbSensor = deviceBean;
                    break;
                default:
            }
        }
    }

    private void initAirCon485Data() {
        DeviceViewBean deviceBean;
        int ctype;
        int etype;
        if (airConBean.getChildElemList().size() > 0) {
            deviceBean = IndexUtil.getDeviceByEpid(airConBean.getChildElemList().get(0).getChildEpid());
            if (deviceBean != null) {
                dvbAirCon = deviceBean;
            }
        }
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            deviceBean = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            etype = Integer.parseInt(deviceBean.getEtype(), 16);
            ctype = Integer.parseInt(deviceBean.getCtype());
            switch (etype) {
                case 0x03://窗帘
                    dvbCurtain = deviceBean;
                    break;
                case 0x0e://ctype:20新风,21地暖
                    if (ctype == 21) {
                        dvbFloorHeating = deviceBean;
                    } else if (ctype == 20) {
                        dvbFreshAir = deviceBean;
                    }
                    break;
                case 0x10://传感器
                    dvbSensor = deviceBean;
                    break;
                default:
            }
        }
    }

    private void initAirConVrvData() {
        DeviceViewBean deviceBean;
        int ctype;
        int etype;
        if (airConBean.getChildElemList().size() > 0) {
            deviceBean = IndexUtil.getDeviceByEpid(airConBean.getChildElemList().get(0).getChildEpid());
            if (deviceBean != null) {
                dvbAirCon = deviceBean;
            }
        }
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            deviceBean = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            etype = Integer.parseInt(deviceBean.getEtype(), 16);
            ctype = Integer.parseInt(deviceBean.getCtype());
            switch (etype) {
                case 0x03://窗帘
                    dvbCurtain = deviceBean;
                    break;
                case 0x0e://ctype:20新风,21地暖
                    if (ctype == 21) {
                        dvbFloorHeating = deviceBean;
                    } else if (ctype == 20) {
                        dvbFreshAir = deviceBean;
                    }
                    break;
                case 0x10://传感器
                    dvbSensor = deviceBean;
                    break;
                default:
            }
        }
    }

    private void initAdapter() {
        // Old tabs are removed before the plain text tabs are added; mediator.attach later
        // repopulates the tabs from the adapter using the custom views.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragmentList.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));
        }
        // Swiping is off, so pages change only through tab selection.
        viewPager2.setUserInputEnabled(false);   //true:滑动，false：禁止滑动
        // -1 is ViewPager2's default limit constant, leaving offscreen page retention to its
        // RecyclerView.
        viewPager2.setOffscreenPageLimit(-1);
        // A new adapter is created on each rebuild so the pager picks up the new fragment list and
        // count.
        viewPager2.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
            @Override
            public Fragment createFragment(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return mFragmentList.size();
            }
        });

        // Gives each tab a TextView with the title at the same position, so titles must be at
        // least as long as the adapter count.
        mediator = new TabLayoutMediator(mTabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView view = new TextView(mActivity);
                // A ColorStateList returns the first matching state, so the selected state comes
                // first and the empty catch-all last: selected tabs are orange, all others white.
                int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
                int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                ColorStateList sl = new ColorStateList(states, colors);
                view.setText(titles[position]);
                // setTextSize with a single float uses sp units.
                view.setTextSize(14);
                view.setTextColor(sl);
                view.setGravity(Gravity.CENTER);
                tab.setCustomView(view);
            }
        });
        mediator.attach();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only an OK result triggers a reload; cancelled or other results leave the tabs as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_UPDATE_DEVICE:
                    getAirConList();
                    break;
                default:
            }
        }
    }

    @Override
    public int getLayoutResourceId() {

        // The layout must contain myActionBar, tabLayout and viewPager, which initView looks up.
        return R.layout.fragment_device_panel_temp;
    }

    @Override
    public void viewClickEvent(View view) {

    }
}
