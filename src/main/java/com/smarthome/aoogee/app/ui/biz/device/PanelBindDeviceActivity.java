/*
 * Shows a tabbed picker where the user chooses devices floor by floor. initParams copies the
 * launch extras into fields, initView sets the title and back button and then builds the tabs, and
 * initTabLayout creates one PanelBindDeviceFragment per floor, giving each the same extras plus
 * its own FloorBean. The pager adapter serves those prebuilt fragments and the titles array by
 * position, so the two must keep the same length and order. clearSelectedState reaches into every
 * page's data list to reset selection on all floors at once.
 */
package com.smarthome.aoogee.app.ui.biz.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.ui.biz.fragment.PanelBindDeviceFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.util.ArrayList;
import java.util.List;

public class PanelBindDeviceActivity extends BaseSupportActivity {

    DeviceViewBean currentDeviceViewBean, parentDvb;
    ActionBean actionBean;
    TabLayout tabLayout;
    ViewPager viewPager;
    String gwMac;
    boolean showGroup;
    /**
     * The KEY_ constants name both the extras this activity reads and the arguments it puts into
     * each fragment, so the fragment reads the same keys.
     */
    public static final String KEY_SHOW_GROUP = "key_show_group";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_GW_MAC = "key_gw_mac";
    public static final String KEY_ACTION_BEAN = "key_action_bean";
    public static final String KEY_ETYPE = "key_etype";
    public static final String KEY_GROUP_CMD = "key_group_cmd";
    public static final String KEY_TITLE_TEXT = "key_title_text";
    public static final String KEY_PARENT_DEVICE_BEAN = "key_parent_device_bean";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        currentDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        parentDvb = (DeviceViewBean) bundle.getSerializable(KEY_PARENT_DEVICE_BEAN);
        actionBean = (ActionBean) bundle.getSerializable(KEY_ACTION_BEAN);
        // Absent extras fall back to defaults: the beans come back null, gwMac and etype become
        // empty strings, showGroup becomes true and the title becomes a fixed prompt.
        gwMac = bundle.getString(KEY_GW_MAC, "");
        etype = bundle.getString(KEY_ETYPE, "");
        showGroup = bundle.getBoolean(KEY_SHOW_GROUP, true);
        titleText = bundle.getString(KEY_TITLE_TEXT, "请选择设备");
    }

    String titleText;
    String etype;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_panel_select_device;
    }

    @Override
    public void initView() {
        TextView tv_title = findView(R.id.tv_title);
        tv_title.setText(titleText);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initTabLayout();
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewClickEvent(View v) {

    }

    private String mTitlesArrays[];
    private ArrayList<PanelBindDeviceFragment> mFragments;

    private void initTabLayout() {
        mFragments = new ArrayList<>();
        // getFloorList yields floor ids, and each id is resolved to a FloorBean. Its name becomes
        // the tab title at the same index as its fragment, so three ids give titles 0 to 2 and
        // fragments 0 to 2. An empty list gives a pager with no pages.
        int size = IndexUtil.getFloorList().size();
        mTitlesArrays = new String[size];
        for (int i = 0; i < size; i++) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(IndexUtil.getFloorList().get(i));
            mTitlesArrays[i] = floorBean.getName();
            PanelBindDeviceFragment fragment = new PanelBindDeviceFragment();
            Bundle bundle = new Bundle();
            // Every page gets the same device, parent, action, gateway, etype and group settings;
            // only KEY_FLOOR_BEAN differs from page to page.
            bundle.putSerializable(KEY_DEVICE_BEAN, currentDeviceViewBean);
            bundle.putSerializable(KEY_PARENT_DEVICE_BEAN, parentDvb);
            bundle.putSerializable(KEY_ACTION_BEAN, actionBean);
            bundle.putString(KEY_GW_MAC, gwMac);
            bundle.putString(KEY_ETYPE, etype);
            bundle.putBoolean(KEY_SHOW_GROUP, showGroup);
            bundle.putSerializable(PanelBindDeviceFragment.KEY_FLOOR_BEAN, floorBean);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, each labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * getItem returns the fragment built in initTabLayout rather than a new one, and the count and
     * titles come from the activity's two parallel fields.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return mTitlesArrays[position];
        }

        @Override
        public PanelBindDeviceFragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * For each floor's fragment, marks every item in its data list unselected and then calls
     * notifyDataSetChanged on that fragment's adapter so the page redraws. It reads each
     * fragment's getDataList and mAdapter directly, so both must already be set when this runs.
     */
    public void clearSelectedState() {
        for (int i = 0; i < mFragments.size(); i++) {
            List<DeviceViewBean> list = mFragments.get(i).getDataList();
            for (int j = 0; j < list.size(); j++) {
                list.get(j).setSelected(false);
            }
            mFragments.get(i).mAdapter.notifyDataSetChanged();
        }
    }

}
