/*
 * Lets the user pick devices and scenes across the floors of the current home, with one
 * AddSceneDeviceFragment page per floor, and returns the picks to the caller. initParams reads the
 * scene bean, the gateway and an earlier selection from the launch bundle. initView builds the
 * tabs and pages. Tapping next collects every selected item from all pages, sets the result and
 * finishes. Devices come back as a list of epids under KEY_DEVICE_BEAN and scenes as DeviceIBean
 * objects under KEY_SCENE_PAGE_BEAN, the same key that carries the incoming selection.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.AddSceneDeviceFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddDaliSceneDeviceActivity extends BaseSupportActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    public static final String KEY_SCENE_PAGE_BEAN = "key_scene_page_bean";
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    public static final String KEY_GATEWAY = "key_gateway";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    private List<ScenePageBean> selectedList = new ArrayList<>();
    private ArrayList<AddSceneDeviceFragment> mFragments;
    private String[] mTitlesArrays;
    MqttSceneAddBean mqttSceneAddBean;
    String gw;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        selectedList = (List<ScenePageBean>) bundle.getSerializable(AddDaliSceneDeviceActivity.KEY_SCENE_PAGE_BEAN);
        mqttSceneAddBean = (MqttSceneAddBean) bundle.getSerializable(AddDaliSceneDeviceActivity.KEY_SCENE_BEAN);
        // When the bundle has no gateway, the MAC falls back to Constant.DEFAULT_MAC. The value is
        // handed to every floor page.
        gw = bundle.getString(AddDaliSceneDeviceActivity.KEY_GATEWAY, Constant.DEFAULT_MAC);
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_scene_device;
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("添加Dali设备");
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvNext = ((TextView) findView(R.id.tv_next));
        // The activity itself listens for clicks on next, and viewClickEvent checks for tv_next.
        tvNext.setOnClickListener(this);
        tvNext.setText("下一步");

        initTabLayout();
    }

    @Override
    public void initData() {

    }

    private void initTabLayout() {
        mFragments = new ArrayList<>();
        HomeBean mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
        // There is one tab title and one page per floor of the current home; getPageTitle indexes
        // this array by page position.
        int size = mHomeBean.getFloorBeanList().size();
        mTitlesArrays = new String[size];
        for (int i = 0; i < size; i++) {
            FloorBean floorBean = mHomeBean.getFloorBeanList().get(i);
            mTitlesArrays[i] = floorBean.getName();
            // Every page gets the same gateway and scene bean, plus two new empty lists of its
            // own.
            mFragments.add(new AddSceneDeviceFragment(gw, floorBean, mqttSceneAddBean, new ArrayList<>(), new ArrayList<>()));
        }
        final MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With only one floor, the tab bar is hidden and the lone page fills the pager.
        if (size == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void viewClickEvent(View view) {
        if (view.getId() == R.id.tv_next) {
            // This local list hides the selectedList field.
            List<DeviceViewBean> selectedList = addDeviceToList();
            List<DeviceIBean> sceneList = addSceneToList();
            // Only the epids of the selected devices are returned, not the device beans. The
            // ArrayList is cast to Serializable to fit putExtra.
            List epidList = new ArrayList();
            for (int i = 0; i < selectedList.size(); i++) {
                epidList.add(selectedList.get(i).getEpid());
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_DEVICE_BEAN, (Serializable) epidList);
            intent.putExtra(KEY_SCENE_PAGE_BEAN, (Serializable) sceneList);
            this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Walks every page's data list in page order and then item order. Only items with scene type
     * 5, 6 or 7 are cast to DeviceViewBean, and they are kept only when selected.
     */
    private List<DeviceViewBean> addDeviceToList() {
        List<DeviceViewBean> deviceList = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> pageBean = mFragments.get(i).getDataList();
            for (int j = 0; j < pageBean.size(); j++) {
                if ((pageBean.get(j).getSceneType() == 7)
                        || (pageBean.get(j).getSceneType() == 6)
                        || (pageBean.get(j).getSceneType() == 5)
                ) {
                    DeviceViewBean device = (DeviceViewBean) pageBean.get(j).getObject();
                    if (device.isSelected()) {
                        deviceList.add(device);
                    }
                }
            }
        }
        return deviceList;
    }

    private List<DeviceIBean> addSceneToList() {
        List<DeviceIBean> sceneList = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> pageBean = mFragments.get(i).getDataList();
            for (int j = 0; j < pageBean.size(); j++) {
                // Type 1 items hold a scene as a DeviceIBean; they are kept only when selected.
                if (pageBean.get(j).getSceneType() == 1) {
                    DeviceIBean scene = (DeviceIBean) pageBean.get(j).getObject();
                    if (scene.isSelected()) {
                        sceneList.add(scene);
                    }
                }
            }
        }
        return sceneList;
    }

    /**
     * Pages come from mFragments and titles from mTitlesArrays at the same index, so the two must
     * stay the same length and order.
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
            return mTitlesArrays[position];
        }

        @Override
        public AddSceneDeviceFragment getItem(int position) {
            return mFragments.get(position);
        }

    }
}
