/*
 * Builds, for one floor, the scene entries of each zone the user has permission for, and shows one
 * tab with one CommonSceneZoneFragment page for each zone that has at least one entry. initParams
 * resolves the floor from the bundle. initData then runs updateData to fill commonDataList and
 * dataMap, and only afterwards builds the tabs and pages, because the zone filter reads dataMap.
 * Both collections are rebuilt on each refresh, and the child pages read them through
 * getCommonData, getCommonDataByZone and getCommonDataUpdate. While DeviceListFragment reports
 * edit mode, tab touches are swallowed and a toast asks the user to save first.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZoneSceneFragment extends BaseFragment {

    TabLayout mTabLayout;
    public ViewPager2 mViewPager;
    MyLoadStateView mMyLoadStateView;
    /**
     * Pages in tab order, so position i here matches zoneList index i and titles[i].
     */
    public final List<Fragment> mFragmentList = new ArrayList<>();
    public static final String KEY_FLOOR_ID = "key_floor_id";
    /**
     * Zones shown as tabs: the permitted zones of the floor whose dataMap list is non-empty.
     */
    private final List<ZoneBean> zoneList = new ArrayList<>();
    /**
     * Floor resolved in initParams; it stays null for an unknown id, which makes updateData and
     * initTabLayoutAndViewPager return early.
     */
    FloorBean floorBean;
    // 每个zone的页面数据 zoneBean ->datalist
    private final List<List<ScenePageBean>> commonDataList = new ArrayList<>();
    // 每个zone的页面数据 zoneid ->datalist
    Map<String, List<ScenePageBean>> dataMap = new HashMap<>();

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Events of type 28 only rebuild the data collections; tabs and pages are not rebuilt
        // here.
        if (event.getType() == 28) {
            updateData();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        String floorId = bundle.getString(KEY_FLOOR_ID);
        floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
    }

    @Override
    public void initView(View view) {
        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);
        mMyLoadStateView = findView(R.id.myLoadStateView);
    }

    @Override
    public void initData() {
        // Load state 1 is shown while the data is built, and initTabLayoutAndViewPager switches to
        // 0 at its end, a step it skips when floorBean is null.
        mMyLoadStateView.showLoadStateView(1);
        // Must run before the tab setup, whose zone filter reads dataMap.
        updateData();
        initTabLayoutAndViewPager();
    }

    // 更新资源
    private void updateData() {
        // Only the outer collections are cleared, so lists handed out earlier keep their old
        // content; each rebuild creates new list objects.
        commonDataList.clear();
        dataMap.clear();
        if (floorBean == null) {
            return;
        }
        // The floor is looked up again by id so that a refresh uses the current zone data rather
        // than the instance captured in initParams.
        FloorBean tmpFloorBean = IndexUtil.getFloorBeanByFloorId(floorBean.getId());

        for (int i = 0; i < tmpFloorBean.getmZoneList().size(); i++) {
            // Collects the zone's entries in a fixed order: type 1 area scenes, type 4 groups,
            // type 2 dimming scenes, then type 8 floor scenes.
            List<ScenePageBean> listData = new ArrayList<>();
            ZoneBean zoneBean = tmpFloorBean.getmZoneList().get(i);
            // Zones that are null or lack permission add nothing to commonDataList, so its index
            // counts only permitted zones in floor order.
            if (zoneBean != null && zoneBean.isHasPermission()) {
                // The area key joins floor id and zone id, e.g. floor "2" and zone "5" give "2_5".
                String areaId = String.format("%s_%s", zoneBean.getFloorId(), zoneBean.getId());
                // 开关
                List<DeviceIBean> switchList = IndexUtil.getAreaSceneList(areaId);
                for (int j = 0; j < switchList.size(); j++) {
                    DeviceIBean beanBase = switchList.get(j);
                    if (beanBase != null) {
                        // 是否对本机可见
                        if (!CommonToolUtils.showDevice(mActivity, beanBase.getEpid())) {
                            continue;
                        }
                        ScenePageBean pageBean = new ScenePageBean();
                        pageBean.setSceneType(1);
                        pageBean.setObject(beanBase);

                        listData.add(pageBean);
                    }
                }
                // group列表
                List<DeviceViewBean> groupList = IndexUtil.getGroupByZoneId(zoneBean.getId());
                for (int j = 0; j < groupList.size(); j++) {
                    DeviceViewBean beanBase = groupList.get(j);
                    if (beanBase != null) {
                        // 是否对本机可见
                        if (!CommonToolUtils.showDevice(mActivity, beanBase.getEpid())) {
                            continue;
                        }
                        // Groups, like the dimming scenes below, are kept only when the zone
                        // belongs to the floor this fragment was opened for.
                        if (!(floorBean.getId().equals(zoneBean.getFloorId()))){
                            continue;
                        }
                        ScenePageBean pageBean = new ScenePageBean();
                        pageBean.setSceneType(4);
                        pageBean.setObject(beanBase);

                        listData.add(pageBean);
                    }
                }
                // 灯光调光 场景
                List<DeviceIBean> daliList = IndexUtil.getAreaDaliSceneList(areaId);
                for (int j = 0; j < daliList.size(); j++) {
                    DeviceIBean beanBase = daliList.get(j);

                    if (!CommonToolUtils.showDevice(mActivity, beanBase.getEpid())) {
                        continue;
                    }
                    if (!(floorBean.getId().equals(zoneBean.getFloorId()))){
                        continue;
                    }
                    ScenePageBean pageBean = new ScenePageBean();
                    pageBean.setSceneType(2);
                    pageBean.setObject(beanBase);
                    listData.add(pageBean);
                }

                //楼层场景
                for (int j = 0; j < IndexUtil.getLonSceneList().size(); j++){
                    DeviceIBean beanBase = IndexUtil.getLonSceneList().get(j);
                    if (!CommonToolUtils.showDevice(mActivity, beanBase.getEpid())) {
                        continue;
                    }
                    // A floor scene is kept only in the zone its own zone id resolves to; scenes
                    // whose zone can't be resolved are dropped.
                    ZoneBean tmpZoneBean = IndexUtil.getZoneBeanByZoneId(beanBase.getZoneId());
                    if (tmpZoneBean != null){
                        if (!(zoneBean.getId().equals(tmpZoneBean.getId()))){
                            continue;
                        }
                    }else {
                        continue;
                    }
                    ScenePageBean pageBean = new ScenePageBean();
                    pageBean.setSceneType(8);
                    pageBean.setObject(beanBase);

                    listData.add(pageBean);
                }
                // The same list object goes into both collections, so a change made through one is
                // seen through the other.
                commonDataList.add(listData);
                dataMap.put(zoneBean.getId(), listData);
            }
        }
    }

    private void initTabLayoutAndViewPager() {
        if (floorBean == null) {
            return;
        }
        zoneList.clear();
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(floorBean.getmZoneList().get(i).getId());
            // A zone becomes a tab only if it is permitted and updateData produced at least one
            // entry for it.
            if (zoneBean != null && zoneBean.isHasPermission() && hasBeanByZone(zoneBean)) {
                zoneList.add(zoneBean);
            }
        }

        final String[] titles = new String[zoneList.size()];
        mFragmentList.clear();
        for (int i = 0; i < zoneList.size(); i++) {
            ZoneBean zoneBean = zoneList.get(i);
            // zoneList was filtered by this same check, so every index gets a fragment and titles
            // has no gaps.
            if (hasBeanByZone(zoneBean)) {
                titles[i] = zoneBean.getName();
                CommonSceneZoneFragment fragment = new CommonSceneZoneFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_zone_bean", zoneBean);
                bundle.putSerializable("key_index", i);
                fragment.setArguments(bundle);
                mFragmentList.add(fragment);
            }
        }
        // -1 is ViewPager2's default offscreen-limit value.
        mViewPager.setOffscreenPageLimit(-1);
        try {
            // createFragment hands back the prebuilt instance from mFragmentList rather than
            // creating a new one. If setAdapter throws IllegalStateException, the trace is printed
            // and the tabs are still attached.
            mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                @Override
                public Fragment createFragment(int position) {
                    return mFragmentList.get(position);
                }

                @Override
                public int getItemCount() {
                    return mFragmentList.size();
                }
            });
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The selector lists the selected state before the empty state because the first
                // matching state wins: the selected tab shows orange and all others show white.
                TextView textView = new TextView(mActivity);
                // 创建一个颜色的选择器
                int[][] states = new int[][]{
                        // 选中时
                        new int[]{android.R.attr.state_selected},
                        // 非选中时
                        new int[]{},
                };
                //设置选择器对应的颜色值
                int[] colors = new int[]{
                        // 选中时
                        getResources().getColor(R.color.orange),
                        // 非选中时
                        getResources().getColor(R.color.white)
                };
                // 设置颜色
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setText(titles[position]);
                textView.setTextSize(15);
                textView.setTextColor(colorStateList);
                textView.setGravity(Gravity.CENTER);
                tab.setCustomView(textView);
                tab.view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Returning true consumes the touch, so the tab can't be switched while
                        // DeviceListFragment is in edit mode; returning false lets the tab handle
                        // it normally.
                        if (DeviceListFragment.isEditMode()) {
                            BdToastUtil.show("请先保存");
                            return true;
                        }
                        return false;
                    }
                });
            }
        }).attach();

        // 若只有一个子页面，则不显示tablayout
        if (zoneList.size() == 1) {
            // With no zones, neither branch runs and the tab bar keeps its layout visibility.
            mTabLayout.setVisibility(View.GONE);
        } else if (zoneList.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
        mMyLoadStateView.showLoadStateView(0);
    }

    private boolean hasBeanByZone(ZoneBean zoneBean) {
        // Reads dataMap, so the result reflects only the last updateData run.
        List<ScenePageBean> scenePageBeanList = dataMap.get(zoneBean.getId());
        return scenePageBeanList != null && scenePageBeanList.size() > 0;
    }

    private boolean hasBean(int index) {
        return true;
    }

    public List<ScenePageBean> getCommonData(int index) {
        // An out-of-range index, e.g. 3 when there are two lists, yields a new empty list instead
        // of an exception.
        if (commonDataList.size() > index) {
            return commonDataList.get(index);
        } else {
            return new ArrayList<>();
        }
    }

    public List<ScenePageBean> getCommonDataByZone(ZoneBean zoneBean) {
        // An unknown zone id returns a new empty list, never null.
        List<ScenePageBean> scenePageBeanList = dataMap.get(zoneBean.getId());
        if (scenePageBeanList != null) {
            return scenePageBeanList;
        } else {
            return new ArrayList<>();
        }
    }

    public List<ScenePageBean> getCommonDataUpdate(ZoneBean zoneBean) {
        // Rebuilds every zone's data, then returns the freshly built list for the given zone.
        updateData();
        return getCommonDataByZone(zoneBean);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_zone_scene;
    }

    @Override
    public void viewClickEvent(View v) {
    }

}
