/*
 * Shows a tabbed detail screen for one panel device, with one tab for each kind of child device
 * the panel has. initData reads the online state and edit permission into the action bar, resolves
 * each child epid through IndexUtil into the aircon, sensor and air-switch fields, then builds the
 * page fragments and their titles into two parallel members and binds them to the ViewPager2 and
 * TabLayout. A type-23 MessageEvent rebuilds the fragments and titles, and, if the pager was
 * already bound, the adapter and tabs as well.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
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
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceFS20Fragment extends BaseSupportBackFragment {
    /**
     * Used both to read this screen's own device from its arguments and to pass each child bean to
     * the tab fragments.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    MyActionBar mMyActionBar;
    TabLayout mTabLayout;
    ViewPager2 viewPager2;
    /**
     * Holds the value from getCurrentDeviceOnlineOffline; only "1" is treated as offline in the
     * title.
     */
    String isOffLine;
    DeviceViewBean deviceViewBean;
    private boolean isPop;

    /**
     * Shared by initTabLayout, which fills it, and the pager adapter, which hands out these same
     * instances by position.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    TempPanelGetChildListResBean airConBean;
    /**
     * Empty placeholder beans from initParams stay in place until initSubData finds a matching
     * child device.
     */
    DeviceViewBean dvbAirCon;
    DeviceViewBean dvbAirSwitch;
    DeviceViewBean dvbSensor;


    /**
     * Null until the first initAdapter call, so onMoonEvent uses it to tell whether the pager has
     * been set up yet.
     */
    TabLayoutMediator mediator;

    private final int reCnt = 0;
    /**
     * Parallel to mFragmentList: titles[i] labels the fragment at index i.
     */
    String[] titles;



    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // An absent "is_pop" argument counts as true, so by default the back button pops this
        // fragment and swipe-back is enabled.
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
        dvbAirCon = new DeviceViewBean();
        dvbAirSwitch = new DeviceViewBean();
        dvbSensor = new DeviceViewBean();
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            default:
                break;
            // mFragmentList and titles are rebuilt here; once the pager is set up, the adapter and
            // tabs are rebuilt too.
            case 23:
                initTabLayout();
                if (mediator != null) {
                    mediator.detach();
                    initAdapter();
                }
                break;
        }
    }



    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_device_panel_temp;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mTabLayout = findView(R.id.tabLayout);
        viewPager2 = findView(R.id.viewPager);
    }

    @Override
    public void viewClickEvent(View v) {

    }

    @Override
    public void initData() {
        // initSubData must run before initTabLayout, because the tab fragments' arguments take the
        // dvbAirCon, dvbAirSwitch and dvbSensor references as they are at that moment.
        initTitle();
        initSubData();
        initTabLayout();
        initAdapter();
    }

    private void initTitle() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        // For example, a device named Panel with isOffLine "1" gets the title "Panel (离线)"; any
        // other value, including null, leaves the name unchanged.
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) pop();
                else if (getActivity() != null) getActivity().finish();
            }
        });
        // 编辑权限
        if (CommonToolUtils.getAccountHasEditPer(mActivity))mMyActionBar.showImgRight();
        else mMyActionBar.hideImgRight();
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                // Opens the detail screen keyed by this device's epid, under request code 101.
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });
    }

    private void initTabLayout(){
        mFragmentList.clear();
        List<String> tabLayoutList = new ArrayList<>();
        boolean isNeedACPanel = false;
        boolean isNeedAirSwitch = false;
        boolean isNeedSensor = false;
        // Each child is classified by its hex etype; a later child of the same etype overwrites
        // the earlier flag. A child epid that IndexUtil cannot resolve ends the scan, so children
        // after it are ignored.
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            if (dvb == null) break;
            // Parsed as hex, so etype "04" gives 4, "10" gives 16 and "17" gives 23. A value that
            // is not valid hex, or a ctype that is not decimal, throws NumberFormatException.
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 4:
                    // A tab appears only when the device's hidden flag is exactly "0".
                    isNeedACPanel = "0".equals(dvb.getHidden());
                    break;
                case 16:
                    isNeedSensor = "0".equals(dvb.getHidden());
                    break;
                case 23:
                    isNeedAirSwitch = "0".equals(dvb.getHidden());
                    break;
            }
        }
        if (isNeedACPanel) {
            AirConditionerDetailFragment airConditionerDetailFragment = new AirConditionerDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbAirCon);
            bundle.putBoolean("is_fragment", true);
            airConditionerDetailFragment.setArguments(bundle);
            mFragmentList.add(airConditionerDetailFragment);
            tabLayoutList.add("空调");
        }
        if (isNeedAirSwitch){
            AirSwitchDetailFragment airSwitchDetailFragment = new AirSwitchDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbAirSwitch);
            bundle.putBoolean("is_fragment", true);
            airSwitchDetailFragment.setArguments(bundle);
            mFragmentList.add(airSwitchDetailFragment);
            tabLayoutList.add("能耗");
        }
        if (isNeedSensor){
            SensorDetailFragment sensorDetailFragment = new SensorDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, dvbSensor);
            bundle.putBoolean("is_fragment", true);
            sensorDetailFragment.setArguments(bundle);
            mFragmentList.add(sensorDetailFragment);
            tabLayoutList.add("传感器");
        }
        // The on/off tab is always added last, whatever the children are. It receives the
        // air-switch bean, which is still the empty placeholder if no etype-23 child was found.
        OnOffDetailFragment onOffDetailFragment = new OnOffDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DEVICE_BEAN, dvbAirSwitch);
        bundle.putBoolean("is_fragment", true);
        onOffDetailFragment.setArguments(bundle);
        mFragmentList.add(onOffDetailFragment);
        tabLayoutList.add("通断");

        // The titles are written in the same order the fragments were added. For example, with a
        // visible aircon and sensor and no air switch, the list is aircon, sensor, on/off, and
        // titles is {"空调", "传感器", "通断"}, with the counter ending at 2 for the last slot.
        titles = new String[mFragmentList.size()];
        int reCnt = 0;
        if (isNeedACPanel) {
            titles[reCnt] = "空调";
            reCnt++;
        }
        if (isNeedAirSwitch) {
            titles[reCnt] = "能耗";
            reCnt++;
        }
        if (isNeedSensor) {
            titles[reCnt] = "传感器";
            reCnt++;
        }
        titles[reCnt] = "通断";
    }

    private void initSubData() {
        for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
            // Unlike initTabLayout, which breaks, this returns. Both stop at the first unresolved
            // child, so beans for children after it are not assigned.
            if (dvb == null) return;
            int etype = Integer.parseInt(dvb.getEtype(), 16);
            int ctype = Integer.parseInt(dvb.getCtype());
            switch (etype) {
                case 4:
                    // If there are several children of one etype, the last one wins, which matches
                    // the flag logic in initTabLayout.
                    dvbAirCon = dvb;
                    break;
                case 16:
                    dvbSensor = dvb;
                    break;
                case 23:
                    dvbAirSwitch = dvb;
                    break;
            }
        }
    }

    private void initAdapter() {
        // Clearing the tabs first keeps a rebuild from a type-23 event from stacking new tabs onto
        // the old ones.
        mTabLayout.removeAllTabs();
        for (int i = 0; i < mFragmentList.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles[i]));
        }
        // Swiping is disabled, so pages change only when a tab is selected through the mediator.
        viewPager2.setUserInputEnabled(false);
        // -1 is ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT, which leaves page retention to the
        // RecyclerView's default caching.
        viewPager2.setOffscreenPageLimit(-1);
        viewPager2.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {

            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance instead of a new one, so each page keeps the
                // arguments set in initTabLayout.
                return mFragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return mFragmentList.size();
            }
        });

        // attach() fills the TabLayout again from the adapter and calls onConfigureTab for each
        // position, so each tab ends up with the custom view built here rather than the plain text
        // tab added above.
        mediator = new TabLayoutMediator(mTabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab( @NonNull TabLayout.Tab tab, int position) {
                TextView textView = new TextView(mActivity);
                // 设置tab中文字的颜色
                @SuppressLint("ResourceType")
                int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, // 选中
                        new int[]{}// 默认
                };
                @SuppressLint("ResourceType")
                int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                @SuppressLint("ResourceType")
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setText(titles[position]);
                int size = 14;
                // TextView.setTextSize(float) takes scaled pixels, so this is 14sp.
                textView.setTextSize(size);
                textView.setTextColor(colorStateList);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
            }
        });
        mediator.attach();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        // Results from the detail activity are passed to the base class only; the tabs are not
        // rebuilt here.
        super.onFragmentResult(requestCode, resultCode, data);
    }
}
