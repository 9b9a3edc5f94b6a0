/*
 * Shows the device-provisioning screen as a tab strip over a ViewPager. Its pages depend on two
 * switches: Constant.fastProvision and whether CommonToolUtils reports a BLE connection.
 * initParams reads an optional gateway device from the launch bundle, and initView binds the tab
 * strip, pager and top-bar buttons. initData loads the login info and builds the tabs, so initView
 * must already have run. The title array and fragment list are rebuilt together and read by the
 * inner pager adapter, which expects both to have the same length.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.fragment.AutoSearchFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.ManualSearchFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.SearchBleConnectFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.SearchBleConnectLocalFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;

public class SearchDeviceActivity extends BleBaseActivity {

    public static final String KEY_DEVICE_INFO = "key_device_info";
    TabLayout tabLayout;
    ViewPager viewPager;


    /**
     * Pages for the pager, filled by initTabLayout in the same order as mTitlesArrays; the adapter
     * indexes both with the same position.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Placeholder until initTabLayout replaces it with the titles for the current mode.
     */
    private String[] mTitlesArrays = {"自动发现"};
    LoginInfo loginInfo;
    DeviceViewBean gatewayDev;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // May be null when the launcher passed no device; initTabLayout then falls back to the
        // first known gateway.
        gatewayDev = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_INFO);
    }

    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);

        // The second top-right button, which opens SearchBleConnectDeviceActivity, is shown only
        // in fast-provision mode.
        findView(R.id.view_top_right2).setVisibility(Constant.fastProvision ? View.VISIBLE : View.GONE);
        findView(R.id.view_top_right2).setOnClickListener(this);
        findView(R.id.view_top_left).setOnClickListener(this);

    }
    private void initTabLayout() {
        // With no device from the bundle, the first gateway epid is used; if there are no
        // gateways, gatewayDev stays null and is handed as null to the gateway-based fragments.
        if (gatewayDev == null && IndexUtil.getGatewayEpidList().size() >= 1) {
            gatewayDev = IndexUtil.getDeviceByEpid(IndexUtil.getGatewayEpidList().get(0));
        }
        mFragments.clear();
        // Each branch yields as many titles as the fragments added below; for example,
        // fastProvision on without BLE gives three titles for the pages AutoSearchFragment,
        // SearchBleConnectFragment and ManualSearchFragment.
        if (Constant.fastProvision) {
            mTitlesArrays = CommonToolUtils.isBleConnect()
                    ? new String[]{"蓝牙直连加网", "fast Provision"}
                    : new String[]{"网关配网", "手机配网", "fast Provision"};
        } else if (CommonToolUtils.isBleConnect()) {
            mTitlesArrays = new String[]{"蓝牙直连加网"};
        } else {
            mTitlesArrays = new String[]{"网关配网", "手机配网"};
        }
        // All three fragments are built, but only the ones matching the BLE state are added to the
        // list.
        AutoSearchFragment autoSearchFragment = new AutoSearchFragment(gatewayDev);

        SearchBleConnectFragment searchBleConnectFragment = new SearchBleConnectFragment(gatewayDev);

        SearchBleConnectLocalFragment searchBleConnectFragmentLocal = new SearchBleConnectLocalFragment();

        if (CommonToolUtils.isBleConnect()) {
            mFragments.add(searchBleConnectFragmentLocal);
        } else {
            mFragments.add(autoSearchFragment);
            mFragments.add(searchBleConnectFragment);
        }

        // The fast provision page is always added last, matching the last title in both
        // fast-provision title arrays.
        if (Constant.fastProvision) {
            ManualSearchFragment manualSearchFragment = new ManualSearchFragment();
            mFragments.add(manualSearchFragment);
        }


        //新建适配器
        MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(-1);

        // Binding the tabs to the pager makes the tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the phone provisioning tab only when a BLE connection is absent;
                // in BLE mode position 1 is the fast provision tab, present only with fastProvision.
                if (tab.getPosition() == 1 &&
                        MeshService.getInstance().hasInitBleService()) {
                    MeshService.getInstance().checkBluetoothState();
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

    @Override
    public void initData() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(this);
        initTabLayout();
    }


    @Override
    public void viewClickEvent(View view) {
        int viewId = view.getId();
        if (viewId == R.id.view_top_left) {
            finish();
        } else if (viewId == R.id.view_top_right2) {
            startActivity(SearchBleConnectDeviceActivity.class);
        }
    }


    @Override
    protected void onDestroy() {
        // Empties the list the adapter reads, removing from the last index down.
        for (int index = mFragments.size() - 1; index >= 0; index--) {
            mFragments.remove(index);
        }

        super.onDestroy();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_search_device;
    }

    /**
     * getCount uses the title array while getItem uses the fragment list, so the two must stay the
     * same length whenever the tabs change.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitlesArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitlesArrays[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
