/*
 * Shows the scenes of every zone on a floor in a three-column grid and hands the tapped scene back
 * to the host activity as its result. The three-argument constructor keeps the floor, the current
 * binding and the device in the arguments. It then gathers each zone's scenes through IndexUtil,
 * marks the scene matching the binding's epid and val as selected, and sorts the list with the
 * device's zone first. When the system recreates the fragment through the empty constructor,
 * initParams reruns that logic from the arguments. initData then hands dataList, zoneList and
 * gwMac to PanelBindSceneAdapter and sets up the grid.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.adapter.PanelBindSceneAdapter;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.PowerGroupListener;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.PowerfulStickyDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.sectioned.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @描述: 按键设定
 */
public class PanelBindSceneFragment extends BaseSupportFragment {

    List<DeviceIBean> dataList = new ArrayList<>();
    List<String> zoneList = new ArrayList<>();
    String gwMac;
    RecyclerView recyclerView;
    PowerfulStickyDecoration decoration;
    PanelBindSceneAdapter mAdapter;
    DeviceIBean currentDeviceIBean;
    private static final String KEY_FLOOR_BEAN = "key_floor_bean";
    private static final String KEY_DEVICE_I_BEAN = "key_device_i_bean";
    private static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * For the system, which recreates the fragment after a rotation or process death; initParams
     * then builds its lists again from the arguments.
     */
    public PanelBindSceneFragment() {
    }

    /**
     * Stores all three beans in the arguments before building anything, so that a recreated
     * instance can rerun this logic in initParams. It walks the floor's zones in order, appending
     * each zone id to zoneList and that zone's scenes to dataList. Both lists therefore follow the
     * floor's zone order until sortList reorders dataList.
     */
    public PanelBindSceneFragment(FloorBean floorBean, DeviceIBean deviceBeanStr, DeviceViewBean deviceBean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_FLOOR_BEAN, floorBean);
        bundle.putSerializable(KEY_DEVICE_I_BEAN, deviceBeanStr);
        bundle.putSerializable(KEY_DEVICE_BEAN, deviceBean);
        setArguments(bundle);
        currentDeviceIBean = deviceBeanStr;
        gwMac = deviceBean.getGwMac();
        List<DeviceViewBean> deviceList = new ArrayList<>();
        String floorId = floorBean.getId();
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            // 区域列表
            String zoneId = floorBean.getmZoneList().get(i).getId();
            zoneList.add(zoneId);

            // Scenes are looked up by the key floorId_zoneId; for example, floor "1" and zone "3"
            // give "1_3".
            final List<DeviceIBean> list_scene = IndexUtil.getAreaSceneList(floorId + "_" + zoneId);
            if (deviceBean != null) { // 如果deviceBean不为空，剔除一次设备
                // Keeps a scene only when IndexUtil resolves both the device's epid and the
                // scene's epid to a device, so a scene whose epid has no device is dropped.
                for (int j = 0; j < list_scene.size(); j++) {
                    DeviceViewBean device = IndexUtil.getDeviceByEpid(deviceBean.getEpid());
                    DeviceViewBean deviceNew = IndexUtil.getDeviceByEpid(list_scene.get(j).getEpid());
                    if (device != null && deviceNew != null) {
                        dataList.add(list_scene.get(j));
                    }
                }
            } else {
                dataList.addAll(list_scene);// * 场景列表
            }
        }
        // Every scene is cleared first, so only the match below ends up selected. A match needs
        // both the same epid and the same val as the current binding. For example, a binding with
        // epid "5" and val "1" selects the scene with epid "5" and val "1" but not the one with
        // val "0".
        for (int i = 0; i < dataList.size(); i++) {
            DeviceIBean info = dataList.get(i);
            info.setSelected(false);
            if (deviceBeanStr != null) { // 如果有默认设备，进行绑定
                // With an empty val in the current binding, no scene gets selected.
                if (!StringUtils.isEmpty(deviceBeanStr.getVal())) {
                    if (info.getEpid().equals(deviceBeanStr.getEpid())) { // * 是否是同一设备的
                        if (info.getVal().equals(deviceBeanStr.getVal())) { // * 属性值-开或关
                            info.setSelected(true);
                        }
                    }
                }
            }
        }
        sortList(deviceBean.getZoneId()); // * 当前区域排在最前，其余按zoneId降序排序
    }

    /**
     * Sorts dataList in place. Collections.sort is stable, so scenes of one zone keep the order in
     * which they were added. Zone ids must parse as integers, or Integer.parseInt throws
     * NumberFormatException.
     */
    private void sortList(String zoneId) {
        Collections.sort(dataList, new Comparator<DeviceIBean>() {
            @Override
            public int compare(DeviceIBean o1, DeviceIBean o2) {
                int zoneId1 = Integer.parseInt(o1.getZoneId());
                int zoneId2 = Integer.parseInt(o2.getZoneId());
                if (zoneId1 == zoneId2) {
                    return 0;
                }
                // Example with current zone "2" and zones 1, 2 and 3: zone 2 goes first, then 3
                // and 1 by the descending rule, giving 2, 3, 1.
                if (zoneId1 == Integer.parseInt(zoneId)) { // * 当前区域排在最前
                    return -1;
                }
                if (zoneId2 == Integer.parseInt(zoneId)) {
                    return 1;
                }
                return zoneId2 - zoneId1;  // * 默认降序
            }
        });
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Recreated by the system through the empty constructor, which builds no lists: they are
        // built again from the arguments that the other constructor kept.
        if (zoneList.isEmpty()) {
            // A temporary fragment is built only to run the three-argument constructor, and its
            // four fields are copied here. A floor with no zones also leaves zoneList empty, so
            // the rebuild runs again and yields the same empty lists.
            PanelBindSceneFragment built = new PanelBindSceneFragment((FloorBean) arguments.getSerializable(KEY_FLOOR_BEAN),
                    (DeviceIBean) arguments.getSerializable(KEY_DEVICE_I_BEAN), (DeviceViewBean) arguments.getSerializable(KEY_DEVICE_BEAN));
            currentDeviceIBean = built.currentDeviceIBean;
            gwMac = built.gwMac;
            zoneList = built.zoneList;
            dataList = built.dataList;
        }
    }

    @Override
    public void initView(View view) {
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        initRecyclerView();
    }

    /**
     * Must run after initView because it uses recyclerView. The adapter receives the same dataList
     * and zoneList objects that the constructor or initParams filled.
     */
    private void initRecyclerView() {
        mLoaded = true;
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    // Items with the same zone name count as one group; since dataList is sorted
                    // by zone, each zone's items sit next to each other.
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        if (dataList.size() > position) {
                            return dataList.get(position).getZoneName();
                        }
                        return dataList.get(position).getZoneName();
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定定义的组View
                        if (dataList.size() >= position) {
                            View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                            TextView name = view.findViewById(R.id.tv);
                            name.setText(dataList.get(position).getZoneName());
                            return view;
                        } else {
                            return null;
                        }
                    }
                })
                .setGroupHeight(DipUtil.dip2px(mActivity, 46))
                .setGroupBackground(0xFF000000)
                .setDivideColor(0x00000000)
                .setDivideHeight(DipUtil.dip2px(mActivity, 0))
                .setHeaderCount(0)
                .build();

        //新建适配器
        mAdapter = new PanelBindSceneAdapter(mActivity, zoneList, dataList, gwMac);
        // Returns the tapped scene to the host activity under "key_device_bean" with RESULT_OK and
        // closes the activity. When the fragment is no longer attached, getActivity is null and
        // the tap does nothing.
        mAdapter.setOnItemClickListener(new PanelBindSceneAdapter.AdapterOnClickListener() {
            @Override
            public void onClick(DeviceIBean info) {
                Intent intent = new Intent();
                intent.putExtra("key_device_bean", info);
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        //设置给RecyclerView
        recyclerView.setAdapter(mAdapter);
        //关闭item变化动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        // Three columns; SectionedSpanSizeLookup gets each position's span from the adapter's
        // sections.
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_panel_bind_scene;
    }

    @Override
    public void viewClickEvent(View v) {

    }
}
