/*
 * Builds one tab page per floor the user has permission for, lets the user pick devices and scenes
 * on those pages, and hands the picks back to the caller as strings when "下一步" is tapped.
 * initParams resolves the scene bean, gateway MAC and gateway from the bundle. initView sets the
 * title and calls initTabLayout, which fills mFragments and mTitlesArrays together so that index i
 * holds both a page and its title. Each page is an AddSceneDeviceFragment, or a
 * DeviceCheckboxFragment when BLE is off and the gateway model is 0x010C8704. viewClickEvent reads
 * the selections back through the helper that matches the page type, sets the result code and
 * finishes.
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
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*****
 * 添加场景设备
 *
 *****/
public class AddSceneDeviceActivity extends BaseSupportActivity {
    /**
     * Result code sent instead of RESULT_OK when the list came from DeviceCheckboxFragment pages,
     * so the caller can tell the two string formats apart.
     */
    public static final int RESULT_DALI = 2;
    public static final String KEY_SELECTED_BEAN = "key_selected_bean";
    public static final String KEY_SCENE_PAGE_BEAN = "key_scene_page_bean";
    public static final String KEY_SCENE_EPID_VAL_BEAN = "key_scene_epid_val_bean";
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_GATEWAY = "key_gateway";
    public static final String KEY_DEVICE_EPID_LIST = "key_device_epid_list";
    private static final String TAG = "AddSceneDeviceActivity";
    /**
     * Carries an epid, not a serialized bean; initParams resolves it to the gateway through
     * IndexUtil.
     */
    public static final String KEY_DEVICE_BEAN_EPID = "AddSceneDeviceActivitykey_device_bean_epid";
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Parallel with mTitlesArrays: both are filled in the same loop in initTabLayout and read by
     * index in MyPagerAdapter.
     */
    private ArrayList<BaseSupportFragment> mFragments;
    private String[] mTitlesArrays;

    /**
     * Gateway MAC handed to every AddSceneDeviceFragment; Constant.DEFAULT_MAC when the bundle has
     * no KEY_GATEWAY.
     */
    String gw;
    MqttSceneAddBean mqttSceneAddBean;

    /**
     * Null when no epid was passed or IndexUtil finds no device, so every model check tests for
     * null first.
     */
    DeviceViewBean gateway;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_scene_device;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // A missing KEY_SCENE_BEAN leaves mqttSceneAddBean null, and it is passed to the pages
        // that way.
        mqttSceneAddBean = (MqttSceneAddBean) savedInstanceState.getSerializable(KEY_SCENE_BEAN);
        gw = savedInstanceState.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        gateway = IndexUtil.getDeviceByEpid(savedInstanceState.getString(KEY_DEVICE_BEAN_EPID));
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // A BLE connection takes precedence over the gateway model here, and initTabLayout chooses
        // the page type in the same order.
        if (CommonToolUtils.isBleConnect()) {
            ((TextView) findView(R.id.tv_title)).setText("添加设备");
        } else {
            if (null != gateway && "0x010C8704".equals(gateway.getModel())) {
                ((TextView) findView(R.id.tv_title)).setText("添加Dali设备");
            } else {
                ((TextView) findView(R.id.tv_title)).setText("添加设备/自动场景");
            }
        }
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
        initTabLayout();
    }

    /**
     * Only permitted floors go into list, so list.size() equals the page count and mTitlesArrays
     * has no empty slots.
     */
    private void initTabLayout() {
        List<String> floorBeanList = IndexUtil.getFloorList();
        List<FloorBean> list = new ArrayList<>();
        for (String s : floorBeanList) {
            FloorBean bean = IndexUtil.getFloorBeanByFloorId(s);
            if (!bean.isHasPermission()) {
                continue;
            }
            list.add(bean);
        }
        mFragments = new ArrayList<>();
        mTitlesArrays = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            FloorBean floorBean = list.get(i);
            mTitlesArrays[i] = floorBean.getName();
            if (CommonToolUtils.isBleConnect()) {
                // Empty preselection lists, where the modify screen passes the device and scene
                // strings already chosen.
                mFragments.add(new AddSceneDeviceFragment(gw, floorBean,
                        mqttSceneAddBean, new ArrayList<>(),
                        new ArrayList<>()));
            } else {
                if (null != gateway && "0x010C8704".equals(gateway.getModel())) {
                    List<String> epidList = new ArrayList();
                    // Keeps only sub-light epids that IndexUtil knows and whose etype, read as
                    // hex, is 2. For example, "02" is kept and "0A" (10) is dropped. A non-hex
                    // etype throws NumberFormatException. The same list is rebuilt for every
                    // floor.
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
                    // Argument keys read by DeviceCheckboxFragment; floorBean is the only value
                    // that differs between pages.
                    bundle.putString("key_gw_mac", gateway.getGwMac());
                    bundle.putSerializable("key_device_bean", gateway);
                    bundle.putStringArrayList("key_epid_list", (ArrayList<String>) epidList);
                    bundle.putBoolean("key_show_group", false);
                    bundle.putSerializable("key_floor_bean", floorBean);
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                } else {
                    mFragments.add(new AddSceneDeviceFragment(gw, floorBean,
                            mqttSceneAddBean, new ArrayList<>(),
                            new ArrayList<>()));
                }
            }
        }
        // The adapter is created after mFragments is filled because getCount and getItem read it
        // directly.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The tab strip is hidden when there is a single floor. With no permitted floors it stays
        // visible but empty.
        if (list.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void viewClickEvent(View view) {
        // The branch here follows the page type built in initTabLayout, because the list helpers
        // cast every fragment to one type. A Dali gateway whose pages were built as
        // AddSceneDeviceFragment (for example, with BLE connected) takes the ordinary branch.
        if (view.getId() == R.id.tv_next) {
            if (null != gateway) {
                if ("0x010C8704".equals(gateway.getModel())
                        && !(!mFragments.isEmpty() && mFragments.get(0) instanceof AddSceneDeviceFragment)) {
                    List<String> dataList = addDaliDeviceToList();
                    Intent intent = new Intent();
                    intent.putExtra(AddSceneDeviceActivity.KEY_SELECTED_BEAN, (Serializable) dataList);
                    setResult(AddSceneDeviceActivity.RESULT_DALI, intent);
                } else {
                    List<String> dataList = getSelectedToList();
                    Intent intent = new Intent();
                    intent.putExtra(AddSceneDeviceActivity.KEY_SELECTED_BEAN, (Serializable) dataList);
                    setResult(Activity.RESULT_OK, intent);
                }
            } else {
                List<String> dataList = getSelectedToList();
                Intent intent = new Intent();
                intent.putExtra(AddSceneDeviceActivity.KEY_SELECTED_BEAN, (Serializable) dataList);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }


    /**
     * Casts every page to DeviceCheckboxFragment, so this is valid only when initTabLayout built
     * that page type. Each selected device becomes epid_oid_val_delay_null_7 with the literal text
     * "null" and a fixed type of 7. For example, epid E1, oid 1, val 100 and delay 0 give
     * "E1_1_100_0_null_7".
     */
    private List<String> addDaliDeviceToList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<DeviceViewBean> dataList = ((DeviceCheckboxFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                if (dataList.get(j).isSelected()) {
                    DeviceViewBean deviceViewBean = dataList.get(j);
                    StringBuffer op = new StringBuffer();
                    op.append(deviceViewBean.getEpid()).append("_").append(deviceViewBean.getOid()).append("_").append(
                            deviceViewBean.getVal()).append("_").append(deviceViewBean.getDelay()).append("_").append("null").append("_").append(7);
                    list.add(op.toString());
                }
            }
        }
        return list;
    }

    /**
     * Collects selected DeviceViewBean objects for scene types 4, 5, 6, 7 and 10. Unlike
     * getSelectedToList, it does not include type 9.
     */
    private List<DeviceViewBean> addDeviceToList() {
        List<DeviceViewBean> list = new ArrayList<>();
        for (int i = 0; i < mFragments.size(); i++) {
            List<ScenePageBean> dataList = ((AddSceneDeviceFragment) mFragments.get(i)).getDataList();
            for (int j = 0; j < dataList.size(); j++) {
                if ((dataList.get(j).getSceneType() == 7 || dataList.get(j).getSceneType() == 6 || dataList.get(j).getSceneType() == 5
                        || dataList.get(j).getSceneType() == 10 || dataList.get(j).getSceneType() == 4)) {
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
     * Collects selected DeviceIBean objects for scene types 1, 2 and 3; type 8 is not included
     * here.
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
     * Every page must be an AddSceneDeviceFragment. Each selected row becomes six
     * underscore-joined fields: epid_oid_val_delay_id_sceneType. Scene types outside the two case
     * groups match neither and are left out.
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
                            // When the device has a current operation bean, the oid, val, delay
                            // and id come from that bean while the epid stays the device's own.
                            // For example, device D3 with bean oid 2, val 50, delay 1 and id 9 at
                            // type 5 gives "D3_2_50_1_9_5".
                            DeviceIBean deviceIBean = object.getCurrentOptDeviceIBean();
                            // Without an operation bean, the device's own oid, val and delay are
                            // used and the id field is written as 0.
                            if (null == deviceIBean) {
                                //窗帘等
                                String str = object.getEpid() + "_" + object.getOid() + "_" + object.getVal() + "_" + object.getDelay() + "_0_" + scenePageBean.getSceneType();
                                list.add(str);
                            } else {
                                String str = object.getEpid() + "_" + deviceIBean.getOid() + "_" + deviceIBean.getVal() + "_" + deviceIBean.getDelay() + "_" + deviceIBean.getId() + "_" + scenePageBean.getSceneType();
                                list.add(str);
                            }

                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 8:
                        // For these types the row object is a DeviceIBean, which supplies all six
                        // fields itself.
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        if (deviceIBean.isSelected()) {
                            String str = deviceIBean.getEpid() + "_" + deviceIBean.getOid() + "_" + deviceIBean.getVal() + "_" + deviceIBean.getDelay() + "_" + deviceIBean.getId() + "_" + scenePageBean.getSceneType();
                            list.add(str);
                        }
                        break;


                }
            }
        }
        return list;
    }

    /**
     * Reads the outer activity's lists at call time and returns the prebuilt fragment instances
     * rather than creating new ones.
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
