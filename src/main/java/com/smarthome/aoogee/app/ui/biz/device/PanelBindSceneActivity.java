/*
 * Shows a tabbed picker for binding a scene, with one PanelBindSceneFragment for each floor of the
 * stored home. initParams takes the scene and device beans from the launch extras. initView sets a
 * fixed title and a back button, then calls initTabLayout, which builds every page up front and
 * passes each fragment its floor plus the two beans. The pager adapter returns those prebuilt
 * fragments, and the matching title, by position.
 */
package com.smarthome.aoogee.app.ui.biz.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.PanelBindSceneFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.util.ArrayList;

public class PanelBindSceneActivity extends BaseSupportActivity {

    DeviceIBean currentDeviceIBean;
    DeviceViewBean deviceViewBean;
    TabLayout tabLayout;
    ViewPager viewPager;

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    public static final String KEY_ACTION_BEAN = "key_action_bean";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The scene arrives under KEY_SCENE_BEAN and is cast to DeviceIBean, while KEY_DEVICE_BEAN
        // carries the DeviceViewBean; either one is null if its extra is absent.
        currentDeviceIBean = (DeviceIBean) bundle.getSerializable(KEY_SCENE_BEAN);
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        // Uses the same layout as PanelBindDeviceActivity, so both rely on the tv_title,
        // tabLayout, viewPager and img_back ids.
        return R.layout.activity_panel_select_device;
    }

    @Override
    public void initView() {
        TextView tv_title = findView(R.id.tv_title);
        tv_title.setText("绑定场景");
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
        switch (v.getId()) {

        }
    }

    private String mTitlesArrays[];
    private ArrayList<PanelBindSceneFragment> mFragments;

    private void initTabLayout() {
        mFragments = new ArrayList<>();
        // Floors come from the HomeBean held by StoreAppMember, in list order. Tab i and fragment
        // i both describe floor i, and a home with no floors gives a pager with no pages.
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        int size = homeBean.getFloorBeanList().size();
        mTitlesArrays = new String[size];
        for (int i = 0; i < size; i++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(i);
            mTitlesArrays[i] = floorBean.getName();
            // The scene and device are handed over through the constructor, which keeps them in
            // the fragment's arguments for a recreated fragment.
            PanelBindSceneFragment fragment = new PanelBindSceneFragment(floorBean, currentDeviceIBean, deviceViewBean);
            mFragments.add(fragment);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * getItem returns the fragment already built for that position rather than a new instance;
     * getCount and getPageTitle read the same two parallel fields.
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
        public PanelBindSceneFragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
