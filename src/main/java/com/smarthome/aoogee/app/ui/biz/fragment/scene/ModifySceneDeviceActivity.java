/*
 * Shows the same per-floor pages as the add screen but starts from an existing scene. initParams
 * reads the gateway as a serialized bean, plus the device and scene strings already chosen, and
 * every page receives those lists. Here the gateway model alone, without the BLE check, decides
 * between DeviceCheckboxFragment and AddSceneDeviceFragment pages. On "下一步", a gateway with model
 * 0x010C8704 returns a de-duplicated epid list under KEY_DEVICE_EPID_LIST with RESULT_DALI. Any
 * other case returns the six-field selection strings under KEY_SELECTED_BEAN with RESULT_OK.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.app.Activity;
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
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.fragment.AddSceneDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceCheckboxFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 修改界面,编辑旧的场景，需要回显数据
 * 可以选择场景和设备
 *
 *****/
public class ModifySceneDeviceActivity extends BaseSupportActivity {
    /**
     * These defaults are replaced in initParams by the bundle values, which are null when the keys
     * are absent. Every page gets the same list instance.
     */
    private List<String> selectedDeviceList = new ArrayList<>();
    private List<String> selectedSceneList = new ArrayList<>();

    public static final int RESULT_DALI = 2;
    public static final String KEY_SELECTED_BEAN = "key_selected_bean";
    public static final String KEY_SCENE_LIST_BEAN = "key_scene_list_bean";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_DEVICE_LIST_BEAN = "key_device_list_bean";
    public static final String KEY_SCENE_PAGE_BEAN = "key_scene_page_bean";
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    public static final String KEY_GATEWAY = "key_gateway";
    public static final String KEY_DEVICE_EPID_LIST = "key_device_epid_list";

    TabLayout tabLayout;
    ViewPager viewPager;
    private ArrayList<BaseSupportFragment> mFragments;
    private String[] mTitlesArrays;


    String gw;
    MqttSceneAddBean mqttSceneAddBean;
    DeviceViewBean gateway;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_scene_device;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        gw = savedInstanceState.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        mqttSceneAddBean = (MqttSceneAddBean) savedInstanceState.getSerializable(KEY_SCENE_BEAN);
        // Unlike the add screen, the gateway arrives as a serialized bean rather than an epid
        // looked up in IndexUtil.
        gateway = (DeviceViewBean) savedInstanceState.getSerializable(KEY_DEVICE_BEAN);
        // Unchecked casts: the bundle values must be List<String>, or a ClassCastException follows
        // when they are used as lists.
        selectedDeviceList = (List<String>) savedInstanceState.getSerializable(KEY_DEVICE_LIST_BEAN);
        selectedSceneList = (List<String>) savedInstanceState.getSerializable(KEY_SCENE_LIST_BEAN);

    }


    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("修改设备/场景");
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);
        tvNext.setText("下一步");
        // initTabLayout must run before the adapter is built, because the adapter reads mFragments
        // and mTitlesArrays.
        initTabLayout();
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void initData() {
    }


    private void initTabLayout() {
        List<String> list = IndexUtil.getFloorList();
        mFragments = new ArrayList<>();
        // Sized for all floors. When floors are skipped, the trailing slots stay null, but the
        // adapter only reads indices below mFragments.size().
        mTitlesArrays = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(list.get(i));
            if (floorBean.isHasPermission()) {
                // title index follows the fragment index, floors without permission are skipped
                mTitlesArrays[mFragments.size()] = floorBean.getName();
                // A null gateway falls through to an AddSceneDeviceFragment, the same as a gateway
                // with any other model.
                if (null != gateway) {
                    if ("0x010C8704".equals(gateway.getModel())) {
                        List<String> epidList = new ArrayList();
                        // Keeps only sub-light epids known to IndexUtil whose hex etype is 2. For
                        // example, "02" passes and "0A" does not. The list is rebuilt for every
                        // permitted floor.
                        for (int j = 0; j < gateway.getSub().getsLightBeanList().size(); j++) {
                            String epid = gateway.getSub().getsLightBeanList().get(j).getEpid();
                            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                            if (null != deviceViewBean) {
                                if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 2) {
                                    //需要筛选的设备
                                    epidList.add(epid);
                                }
                            }
                        }
                        DeviceCheckboxFragment fragment = new DeviceCheckboxFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("key_gw_mac", gateway.getGwMac());
                        // Passes the previously chosen strings to the checkbox page under
                        // key_selected_list, a key the add screen never sets.
                        bundle.putSerializable("key_selected_list", (Serializable) selectedDeviceList);
                        bundle.putSerializable("key_device_bean", gateway);
                        bundle.putStringArrayList("key_epid_list", (ArrayList<String>) epidList);
                        bundle.putBoolean("key_show_group", false);
                        bundle.putSerializable("key_floor_bean", floorBean);
                        fragment.setArguments(bundle);
                        mFragments.add(fragment);
                    } else {
                        mFragments.add(new AddSceneDeviceFragment(gw, floorBean,
                                mqttSceneAddBean, selectedDeviceList, selectedSceneList));
                    }
                } else {
                    mFragments.add(new AddSceneDeviceFragment(gw, floorBean,
                            mqttSceneAddBean, selectedDeviceList, selectedSceneList));
                }
            }
        }
        try {
            // The limit is the number of floors, so ViewPager keeps up to that many pages on each
            // side of the current one.
            viewPager.setOffscreenPageLimit(list.size());
        } catch (IllegalStateException ise) {
            viewPager.setOffscreenPageLimit(-1);
        }
        // Counts every floor, including those skipped for permission, so the tab strip can stay
        // visible over a single page.
        if (list.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void viewClickEvent(View view) {
        if (view.getId() == R.id.tv_next) {
            if (null != gateway) {
                // Unlike the add screen, this branch depends only on the model and casts every
                // page to DeviceCheckboxFragment.
                if ("0x010C8704".equals(gateway.getModel())) {
                    List<String> dataList = addDaliDeviceToList();
                    Intent intent = new Intent();
                    intent.putExtra(ModifySceneDeviceActivity.KEY_DEVICE_EPID_LIST, (Serializable) dataList);
                    setResult(ModifySceneDeviceActivity.RESULT_DALI, intent);
                    finish();
                } else {
                    List<String> dataList = getSelectedToList();
                    // With nothing selected, RESULT_OK is still sent but the Intent has no
                    // KEY_SELECTED_BEAN extra, so the caller reads null for that key.
                    if (dataList.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra(ModifySceneDeviceActivity.KEY_SELECTED_BEAN, (Serializable) dataList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                        return;
                    }
                }
            } else {
                List<String> dataList = getSelectedToList();
                if (dataList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(ModifySceneDeviceActivity.KEY_SELECTED_BEAN, (Serializable) dataList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Returns bare epids rather than the six-field strings. contains drops repeats, so an epid
     * selected on two floors appears once. For example, E1 on floors A and B yields ["E1"].
     */
    private List<String> addDaliDeviceToList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<DeviceViewBean> dataList = ((DeviceCheckboxFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                if (dataList.get(j).isSelected()) {
                    if (!list.contains(dataList.get(j).getEpid()))
                        list.add(dataList.get(j).getEpid());
                }
            }
        }
        return list;
    }

    /**
     * Collects selected DeviceViewBean objects for scene types 4, 5, 6, 7 and 10, leaving out type
     * 9.
     */
    private List<DeviceViewBean> addDeviceToList() {
        List<DeviceViewBean> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> dataList = ((AddSceneDeviceFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                if ((dataList.get(j).getSceneType() == 7 || dataList.get(j).getSceneType() == 6 ||
                        dataList.get(j).getSceneType() == 5 || dataList.get(j).getSceneType() == 10 ||
                        dataList.get(j).getSceneType() == 4)) {
                    DeviceViewBean object = (DeviceViewBean) dataList.get(j).getObject();
                    if (object.isSelected()) {
                        list.add(object);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Collects selected DeviceIBean objects for scene types 1, 2 and 3, without type 8.
     */
    private List<DeviceIBean> addSceneToList() {
        List<DeviceIBean> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> dataList = ((AddSceneDeviceFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                if ((dataList.get(j).getSceneType() == 1 || dataList.get(j).getSceneType() == 2 ||
                        dataList.get(j).getSceneType() == 3)) {
                    DeviceIBean object = (DeviceIBean) dataList.get(j).getObject();
                    if (object.isSelected()) {
                        list.add(object);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Builds epid_oid_val_delay_id_sceneType strings in the same format as the add screen.
     * Unmatched scene types are skipped.
     */
    private List<String> getSelectedToList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> dataList = ((AddSceneDeviceFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                ScenePageBean scenePageBean = dataList.get(j);
                switch (scenePageBean.getSceneType()) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                        DeviceViewBean object = (DeviceViewBean) scenePageBean.getObject();
                        if (object.isSelected()) {
                            // If an operation bean exists, it supplies oid, val, delay and id,
                            // while the epid stays the device's. For example, D3 with oid 2, val
                            // 50, delay 1, id 9 at type 5 gives "D3_2_50_1_9_5".
                            DeviceIBean deviceIBean = object.getCurrentOptDeviceIBean();
                            // Without an operation bean, the device's own fields are used and the
                            // id field is written as 0.
                            if (null == deviceIBean) {
                                //窗帘等
                                String str = object.getEpid() + "_" + object.getOid() + "_" + object.getVal() + "_" +
                                        object.getDelay() + "_0_" + scenePageBean.getSceneType();
                                list.add(str);
                            } else {
                                String str = object.getEpid() + "_" + deviceIBean.getOid() + "_" + deviceIBean.getVal() + "_" +
                                        deviceIBean.getDelay() + "_" + deviceIBean.getId() + "_" + scenePageBean.getSceneType();
                                list.add(str);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 8:
                        // For scene types 1, 2, 3 and 8, the row object is a DeviceIBean that
                        // supplies all six fields.
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        if (deviceIBean.isSelected()) {
                            String str = deviceIBean.getEpid() + "_" + deviceIBean.getOid() + "_" + deviceIBean.getVal() + "_" +
                                    deviceIBean.getDelay() + "_" + deviceIBean.getId() + "_" + scenePageBean.getSceneType();
                            list.add(str);
                        }
                        break;
                }
            }
        }
        return list;
    }

    /**
     * Backed by the activity's mFragments and mTitlesArrays, with the titles sharing the fragment
     * index as kept by initTabLayout.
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
        public BaseSupportFragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
