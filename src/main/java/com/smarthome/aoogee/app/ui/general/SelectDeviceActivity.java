/*
 * Lets the user pick devices, grouped by the floors of the stored home, and returns the choice to
 * the calling screen. initParams copies the caller's extras into fields. initView sets up the
 * action bar and calls initTabLayout, which builds one DeviceCheckboxFragment per floor and shows
 * them as ViewPager tabs. Tapping the right-hand text checks every fragment's data list and
 * returns RESULT_OK with either one selected DeviceViewBean (single mode) or a list of selected
 * epids (multiple mode). mFragments is shared by the pager adapter, the done handler and
 * clearAllStates, so initTabLayout must fill it before any of them runs.
 */
package com.smarthome.aoogee.app.ui.general;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceCheckboxFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends BaseSupportActivity {

    /**
     * Keys for the extras this screen reads. KEY_GW_MAC, KEY_EPID_LIST and KEY_FORBID_EPID_LIST
     * are also used as argument keys for each floor fragment. KEY_RESULT_LIST and KEY_RESULT_BEAN
     * are the keys of the returned result.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_GW_MAC = "key_gw_mac";
    public static final String KEY_ACTION_BEAN = "key_action_bean";
    public static final String KEY_ETYPE = "key_etype";
    public static final String KEY_SHOW_GROUP = "key_show_group";
    public static final String KEY_TITLE_TEXT = "key_title_text";
    public static final String KEY_EPID_LIST = "key_epid_list";
    public static final String KEY_FORBID_EPID_LIST = "key_forbid_epid_list";
    public static final String KEY_IS_MULTIPLE = "key_is_multiple";
    public static final String KEY_RESULT_LIST = "key_result_list";
    public static final String KEY_RESULT_BEAN = "key_result_bean";

    DeviceViewBean mDeviceViewBean;
    ActionBean actionBean;
    String gwMac;
    String etype;
    boolean showGroup;
    String titleText;

    /**
     * Passed unchanged to every floor fragment. initParams replaces these empty starting lists
     * with whatever the bundle holds under the matching keys.
     */
    ArrayList<String> epidList = new ArrayList<>();
    ArrayList<String> forbidEpidList = new ArrayList<>();
    boolean isMultiple = false;

    MyActionBar myActionBar;
    TabLayout tabLayout;
    ViewPager viewPager;

    private ArrayList<DeviceCheckboxFragment> mFragments;
    private String[] mTitlesArrays;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        actionBean = (ActionBean) bundle.getSerializable(KEY_ACTION_BEAN);
        gwMac = bundle.getString(KEY_GW_MAC, "");
        etype = bundle.getString(KEY_ETYPE, "");
        showGroup = bundle.getBoolean(KEY_SHOW_GROUP, true);
        titleText = bundle.getString(KEY_TITLE_TEXT, "请选择设备");
        epidList = bundle.getStringArrayList(KEY_EPID_LIST);
        forbidEpidList = bundle.getStringArrayList(KEY_FORBID_EPID_LIST);
        isMultiple = bundle.getBoolean(KEY_IS_MULTIPLE, false);
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle(titleText);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                finish();
            }
        });
        myActionBar.setRightText("完成");
        myActionBar.showTextRight();
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Intent intent = new Intent();
                List<String> list = new ArrayList<>();

                for (int i = 0; i < mFragments.size(); i++) {
                    DeviceCheckboxFragment fragment = mFragments.get(i);
                    List<DeviceViewBean> dataList = fragment.getDataList();
                    for (int j = 0; j < dataList.size(); j++) {
                        DeviceViewBean panelViewBean = dataList.get(j);
                        if (panelViewBean.isSelected()) {
                            // Single mode stores the selected bean itself as a Serializable extra.
                            // Multiple mode keeps only its epid.
                            if (!isMultiple) {
                                intent.putExtra(KEY_RESULT_BEAN, panelViewBean);
                                break;
                            } else {
                                list.add(panelViewBean.getEpid());
                            }
                        }
                    }
                }
                // The list extra is added only when at least one epid was collected, so in single
                // mode or with nothing selected the caller gets no KEY_RESULT_LIST. The cast is
                // needed because putExtra has no List overload; the ArrayList built above is
                // Serializable.
                if (list.size() > 0)
                    intent.putExtra(KEY_RESULT_LIST, (Serializable) list);
                // RESULT_OK is returned even when nothing was selected, so the caller must check
                // which extras are present.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        initTabLayout();
    }
    /**
     * Creates one fragment per floor, in the order of the home's floor list. mTitlesArrays[i] and
     * mFragments.get(i) describe the same floor, and the adapter depends on that pairing.
     */
    private void initTabLayout() {
        mFragments = new ArrayList<>();
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        int floorSize = homeBean.getFloorBeanList().size();
        mTitlesArrays = new String[floorSize];
        for (int i = 0; i < floorSize; i++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(i);
            mTitlesArrays[i] =floorBean.getName();
            DeviceCheckboxFragment fragment = new DeviceCheckboxFragment();
            Bundle bundle = new Bundle();
            // Reads the gateway MAC from mDeviceViewBean when supplied, otherwise from the
            // gwMac extra.
            bundle.putString(KEY_GW_MAC, mDeviceViewBean != null ? mDeviceViewBean.getGwMac() : gwMac);
            bundle.putStringArrayList(KEY_EPID_LIST, epidList);
            bundle.putStringArrayList(KEY_FORBID_EPID_LIST, forbidEpidList);
            bundle.putSerializable(DeviceCheckboxFragment.KEY_FLOOR_BEAN, floorBean);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
        // The adapter hands out the fragments already built here. setupWithViewPager then makes
        // one tab per page, titled through getPageTitle.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Reads the activity's mFragments and mTitlesArrays, so both arrays must have equal length.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitlesArrays[position];
        }

        @Override
        public DeviceCheckboxFragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * Clears the selected flag on every bean in every floor fragment. It changes only the bean
     * flags; no view is redrawn here.
     */
    public void clearAllStates(){
        for (int i = 0; i < mFragments.size(); i++) {
            DeviceCheckboxFragment fragment = mFragments.get(i);
            for (int j = 0; j < fragment.getDataList().size(); j++) {
                DeviceViewBean panelViewBean = fragment.getDataList().get(j);
                panelViewBean.setSelected(false);
            }
        }
    }

    @Override
    public void viewClickEvent(View v) {
        // No view clicks are handled here; back and done go through the action bar listeners set
        // in initView.
        switch (v.getId()) {
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_panel_select_device;
    }

    @Override
    public void initData() {
    }



}
