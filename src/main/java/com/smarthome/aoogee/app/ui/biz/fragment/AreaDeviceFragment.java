/*
 * Shows one zone of a home in a five-tab pager (shortcuts, scenes and groups, devices,
 * environment, monitor), with a live camera preview above the pager. initData builds the zone's
 * device, scene and sensor lists from IndexUtil, and the child CommonDeviceFragments read them
 * through the getters at the end. It then loads cameras from two sources, merges them and plays
 * the first one. Reorder editing runs through EventBus MessageEvents: the Save text, the back
 * arrow and the back key post event types that onMoonEvent turns into saving sort orders locally
 * and to the server, and into leaving edit mode. Other methods reach child fragments by fixed
 * index in mFragmentList, so that list must keep tabList's order.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.http.response.ShortcutListResBean;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.http.response.Ys7DeviceListResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.EzCameraBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.activity.EZRealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CacheUtils;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 区域设备
 */
public class AreaDeviceFragment extends BaseSupportBackFragment {

    /**
     * Bundle key used to receive this zone in initParams, and also to pass the same ZoneBean to
     * every child tab fragment.
     */
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    private ZoneBean mZoneBean;

    private MyActionBar myActionBar;

    private MyLoadStateView mMyLoadStateView;//加载状态

    private View mView_main;

    private TextView mTopDevice, mTopScene, mTopEnvironment,mTopMonitor,mTopLinkage;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;

    /**
     * These three lists are replaced with new objects on each initData run and handed out live by
     * the getters. They are null until the first handleData has run.
     */
    private List<DeviceViewBean> mList_device;
    private List<DeviceIBean> mList_scene;
    private List<DeviceIBean> mList_sensor;

    private RelativeLayout rlSurfaceView;//视频区域
    private ImageView ivVideoBg;
    private ImageView ivPlay;
    private RelativeLayout rlMonitor;

    //ezCamera
    private RelativeLayout mView_video, mView_empty_video;
    private LoadingTextView mLoadingTextView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder = null;
    private EZCameraUtil mEZCameraUtil; // 视频播放工具类

    /**
     * Merged camera list, rebuilt by updateTotalList: the server-mapped EZ cameras first, then the
     * ys7 platform cameras.
     */
    private final List<EZDeviceInfo> mListTotal = new ArrayList<>(); // 所有摄像头
    private final List<EZDeviceInfo> mList_ezdeviceInfo = new ArrayList<>();
    /**
     * Cameras of this zone from the ys7 platform list. playVideo checks a serial against this list
     * to choose the token-based play call.
     */
    private final List<EZDeviceInfo> mList_ys7 = new ArrayList<>();

    /**
     * The camera shown in the preview. onResume replays it, and a play failure sets it back to
     * null.
     */
    private EZDeviceInfo mCurEZDeviceInfo;
    private EZCameraInfo mCurEZCameraInfo;





    /**
     * One CommonDeviceFragment per tabList entry, kept in the same order, so index 2 is the device
     * tab, 3 the environment tab and 4 the monitor tab.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Static flag read when a device sort is saved (event 60): if true, updateXml is called and
     * the flag is reset to false.
     */
    public static boolean isDeleteDevice;// 是否进行了删除设备的操作
    /**
     * Handles bus events by numeric type. Types 7, 10 and 23 reload the whole zone. Types 4433 and
     * 17 enter an edit look and lock page swiping. Types 60 and 4434 save device or scene order,
     * and types 18 and 4435 leave the matching edit mode. The surface and video types drive the
     * camera preview.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            // An MQTT report with no endpoints is ignored.
            if (eps == null || eps.isEmpty()) return;
            boolean saveFlag = false;
            for (MqttCmd item : eps) {
                // Continues only if at least one reported epid belongs to a device listed for this
                // zone by initData.
                if (mListEpid.contains(item.getEpid())) {
                    saveFlag = true;
                    break;
                }
            }
            if (!saveFlag)return;
            for (Fragment fragment : mFragmentList) {
                CommonDeviceFragment deviceFragment = (CommonDeviceFragment) fragment;
            }
        } else if (event.getType() == 7) {
            initData();
        }else if(event.getType() == 13){
            // Any exception from stopping the player is caught and printed, so this event cannot
            // crash the fragment.
            try {
                stopPlayVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(event.getType() == 12545){
            // Shows the video container and its first child. The types below use INVISIBLE rather
            // than GONE, so the area keeps its space in the layout.
            rlSurfaceView.getChildAt(0).setVisibility(View.VISIBLE);
            rlSurfaceView.setVisibility(View.VISIBLE);
        }else if(event.getType() == 12546
                || event.getType() == 12547
                || event.getType() == 12548
                || event.getType() == 12549){
            rlSurfaceView.getChildAt(0).setVisibility(View.INVISIBLE);
            rlSurfaceView.setVisibility(View.INVISIBLE);
        }else if(event.getType() == 10){
            initData();
        }else if(event.getType() == 23){
            initData();
        }else if(event.getType() == 4433){
            if(myActionBar != null) {
                myActionBar.showTextRight();
            }
            // Swiping is turned off so the user cannot change pages while the right-hand Save text
            // is showing.
            mViewPager.setUserInputEnabled(false);
        }else if (event.getType() == 17){
            if(myActionBar != null) {
                myActionBar.setTitle("移除设备");
                myActionBar.showTextRight();
            }
            mViewPager.setUserInputEnabled(false);
        }else if (event.getType() == 60){
            // Saves only when the device list is in edit mode. The local cache and the server
            // request are written before event 18 is posted to leave edit mode.
            if(DeviceListFragment.isEditMode()){
                // 保存本地
                saveSortCache();
                // 退出编辑
                EventBus.getDefault().post(new MessageEvent(18, null));
                // 是否有删除的设备
                if (isDeleteDevice){
                    // If devices were removed during editing, updateXml is sent once and the flag
                    // is cleared, so the next save does not repeat the call.
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                    isDeleteDevice = false;
                }
            }


        }else if(event.getType() == 18 ){
            if(myActionBar != null) {
                // Puts back the zone name in place of an edit title such as the one set by type
                // 17.
                myActionBar.setTitle(mZoneBean.getName());
                myActionBar.hideTextRight();
            }
            DeviceListFragment.setEditMode(false);
            mViewPager.setUserInputEnabled(true);
        }else if(event.getType() == 4434){

            // Scene order is saved only in scene edit mode, and event 4435 then restores the title
            // and ends editing.
            if(MainSceneFragment.isEditMode()){
                saveSortForScene();
                EventBus.getDefault().post(new MessageEvent(4435, null));
            }


        }else if(event.getType() == 4435 ){
            if(myActionBar != null) {
                myActionBar.setTitle(mZoneBean.getName());
                myActionBar.hideTextRight();
                // Here swiping is turned back on only when the action bar exists, because the call
                // sits inside the null check.
                mViewPager.setUserInputEnabled(true);
            }

            MainSceneFragment.setEditMode(false);

        }else if(event.getType() == 58){
            boolean show = (boolean) event.getContent();
        }
    }

    /**
     * Reads the ZoneBean passed under KEY_ZONE_BEAN. The title, data loading and saving all
     * dereference mZoneBean, so the arguments must carry it.
     */
    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        mZoneBean = (ZoneBean) arguments.getSerializable(KEY_ZONE_BEAN);
    }

    @Override
    public void initView(View view) {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle(mZoneBean.getName());
        // The back arrow leaves an edit mode without saving by posting 18 or 4435. Only when
        // neither edit mode is on does it pop the fragment. This differs from the back key, which
        // asks first.
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {

                if (DeviceListFragment.isEditMode()){
                    EventBus.getDefault().post(new MessageEvent(18, null));
                }else if (MainSceneFragment.isEditMode()){
                    EventBus.getDefault().post(new MessageEvent(4435, null));
                }else{
                    pop();
                }


            }
        });
        myActionBar.setRightText("保存");
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Tab 1 is scenes and groups and tab 2 is devices, following the tabList order. On
                // any other tab the Save text does nothing.
                if (mTabLayout.getSelectedTabPosition() == 1){
                    // 保存场景
                    EventBus.getDefault().post(new MessageEvent(4434, null));
                }else if(mTabLayout.getSelectedTabPosition() == 2){
                    // 保存设备
                    EventBus.getDefault().post(new MessageEvent(60, null));
                }

            }
        });
        // Tapping the title scrolls the current page's fragment to the top. It relies on the pager
        // position matching the mFragmentList index.
        myActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                ((CommonDeviceFragment) mFragmentList.get(mViewPager.getCurrentItem())).scrollToTop();
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        mTopDevice = findView(R.id.top_device);
        mTopScene = (TextView) findView(R.id.top_scene);
        mTopEnvironment = (TextView) findView(R.id.top_environment);
        mTopMonitor = (TextView) findView(R.id.top_monitor);
        mTopLinkage = (TextView) findView(R.id.top_linkage);

        mViewPager = findView(R.id.viewPager);
        mTabLayout = findView(R.id.tabLayout);
        mLoadingTextView = findView(R.id.loadingTextView);
        mLoadingTextView.setVisibility(View.GONE);
        rlSurfaceView = findView(R.id.rl_surface_view);
        ivVideoBg = findView(R.id.iv_video_bg);
        ivPlay = findView(R.id.iv_play);
        rlMonitor = findView(R.id.rl_monitor);
    }

    /**
     * Shows the loading state and hides the main view, then fills the lists in handleData and
     * shows them in handleView. The tab pager is built directly after the listener is handed over,
     * not inside handleView.
     */
    @Override
    public void initData() {

        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {

                HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

                // Devices listed for the zone are looked up again by epid, and the full
                // DeviceViewBean from that lookup is what gets listed.
                List<DeviceViewBean> deviceViewBeanList = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());

                mList_device = new ArrayList<>();
                mList_scene = new ArrayList<>();
                mList_sensor = new ArrayList<>();


                // Area scenes are looked up with the key floorId + "_" + zoneId, for example floor
                // "2" and zone "7" give "2_7".
                mList_scene.addAll(IndexUtil.getAreaSceneList(mZoneBean.getFloorId()+"_"+mZoneBean.getId()));

                for (DeviceViewBean deviceViewBean : deviceViewBeanList) {

                    DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                    // An unknown epid is skipped, and the rest of the zone's devices, scene
                    // splits and sensors are still listed.
                    if (deviceBean == null) continue;

                    // Each known epid is recorded so that MQTT reports can be matched to this zone
                    // in onMoonEvent.
                    mListEpid.add(deviceBean.getEpid());


                    // etype is parsed as hexadecimal, so "11" gives 17 and "10" gives 16. Type 1
                    // is left out of the device list, type 17 is split per alarm area, and other
                    // types, 16 included, are added once. Text that is not valid hex makes
                    // parseInt throw NumberFormatException.
                    if (Integer.parseInt(deviceBean.getEtype(), 16) != 1) {
                        if (Integer.parseInt(deviceBean.getEtype(), 16) == 17) {
                            // For type 17, every AlarmBean with the same epid adds one row per
                            // alarm area. For example, an alarm device with three areas becomes
                            // three rows that share name, epid, etype and command bean, each
                            // holding its own AlarmAreaBean.
                            List<AlarmBean> list = homeBean.getAlarmBeanList();

                            if (list != null) {
                                for (AlarmBean alarmBean : list) {
                                    if (alarmBean.getEpid().equals(deviceBean.getEpid())) {

                                        List<AlarmAreaBean> alarmAreaList = alarmBean.getmAlarmAreaList();

                                        if (alarmAreaList != null) {
                                            for (AlarmAreaBean alarmAreaBean : alarmAreaList) {

                                                DeviceViewBean alarmAreaDevice = new DeviceViewBean();
                                                alarmAreaDevice.setName(deviceBean.getName());
                                                alarmAreaDevice.setEpid(deviceBean.getEpid());
                                                alarmAreaDevice.setEtype(deviceBean.getEtype());
                                                alarmAreaDevice.setDeviceCmdBean(deviceBean.getDeviceCmdBean());
                                                alarmAreaDevice.setAlarmAreaBean(alarmAreaBean);

                                                mList_device.add(alarmAreaDevice);
                                            }
                                        }

                                    }
                                }

                            }

                        } else {

                            mList_device.add(deviceBean);

                        }
                    }


                    // Type 16 devices also add each of their DeviceIBean entries to the sensor
                    // list, tagged with the command's ctype, but only when
                    // CommonToolUtils.showDevice allows that epid.
                    if (Integer.parseInt(deviceBean.getEtype(), 16) == 16) {
                        DeviceCmdBean deviceCmdBean = deviceBean.getDeviceCmdBean();
                        //判断设备是否需要显示
                        if(CommonToolUtils.showDevice(mActivity,deviceCmdBean.getEpid())) {
                            List<DeviceIBean> deviceIBeanList = deviceCmdBean.getmDeviceIList();
                            for (DeviceIBean deviceIBean : deviceIBeanList) {
                                deviceIBean.setCtype(deviceCmdBean.getCtype());
                                mList_sensor.add(deviceIBean);
                            }
                        }

                    }

                }
            }

            @Override
            public void handleView() {


                // The view is made visible before the getContext check, so a detached fragment
                // still leaves its loading state but skips the image, camera and shortcut work.
                mMyLoadStateView.showLoadStateView(0);
                mView_main.setVisibility(View.VISIBLE);

                if(getContext() == null)return;

                GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.areaIconMap.get(mZoneBean.getAtype()), ivVideoBg);
                initUI_eZCamera();
                // The camera UI has to be set up before loading starts, because loading ends in
                // playVideo, which uses the views and surface holder found there.
                initData_ezCameraData();
                postShortcutScene(mZoneBean.getId());
            }
        });

        initTabLayoutAndViewPager();

    }

    /**
     * One tab entry: title becomes the tab text, and dataType is sent to the child fragment as
     * key_data_type to choose what that page shows.
     */
    static class AreaDeviceTabBean{
        int position;
        String title;
        int dataType;

        public AreaDeviceTabBean(String title, int dataType) {
            this.title = title;
            this.dataType = dataType;
        }

        public AreaDeviceTabBean(String title, int dataType, int position) {
            this.title = title;
            this.dataType = dataType;
            this.position = position;
        }
    }
    List<AreaDeviceTabBean> tabList = new ArrayList<>();
    /**
     * Rebuilds the five tab entries from scratch. Their order fixes the indexes used elsewhere: 0
     * shortcuts, 1 scenes and groups, 2 devices, 3 environment, 4 monitor.
     */
    private void initTabLayoutList(){

        tabList.clear();

        AreaDeviceTabBean tabBean13= new AreaDeviceTabBean("快捷",CommonDeviceFragment.TYPE_CONVENIENT);
        AreaDeviceTabBean tabBean4= new AreaDeviceTabBean("场景&组",CommonDeviceFragment.TYPE_SCENE_LIST);
        AreaDeviceTabBean tabBean3= new AreaDeviceTabBean("设备",CommonDeviceFragment.TYPE_DEVICE_LIST);
        AreaDeviceTabBean tabBean5= new AreaDeviceTabBean("环境",CommonDeviceFragment.TYPE_SENSOR_LIST);
        AreaDeviceTabBean tabBeanMonitor= new AreaDeviceTabBean("监控",CommonDeviceFragment.TYPE_CAMERA_LIST);

        tabList.add(tabBean13);
        tabList.add(tabBean4);
        tabList.add(tabBean3);
        tabList.add(tabBean5);
        tabList.add(tabBeanMonitor);

    }

    /**
     * Creates a new child fragment for each tab and binds the pager, the tab strip and the monitor
     * fade. Each initData call repeats this, and mFragmentList is cleared first so its indexes
     * stay aligned with tabList.
     */
    private void initTabLayoutAndViewPager() {
        initTabLayoutList();
        mFragmentList.clear();
        final String[] titles = new String[tabList.size()];

        for (int i = 0; i < tabList.size(); i++) {

            titles[i] = tabList.get(i).title;

            // 集成
            CommonDeviceFragment deviceFragment = new CommonDeviceFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable(KEY_ZONE_BEAN, mZoneBean);
            arguments.putInt("key_data_type", tabList.get(i).dataType);

            deviceFragment.setArguments(arguments);
            mFragmentList.add(deviceFragment);

        }


        mViewPager.setUserInputEnabled(true);
        //预加载所有的fragment
        mViewPager.setOffscreenPageLimit(-1);

        // The adapter returns the instances already in mFragmentList instead of making new ones,
        // so the index casts elsewhere reach the same fragments the pager shows.
        FragmentStateAdapter adapter = new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {

            @Override
            public Fragment createFragment(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getItemCount() {
                return mFragmentList.size();
            }
        };
        mViewPager.setAdapter(adapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Each tab gets a one-line TextView whose ColorStateList shows orange when the tab
                // is selected and white otherwise.
                TextView tv = new TextView(mActivity);
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_selected}, // 选中
                        new int[]{}
                };
                int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                tv.setText(titles[position]);
                tv.setTextSize(14);
                tv.setTextColor(colorStateList);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                tv.setPadding(0, 0, 0, 0);
                tv.setLines(1);
                tab.setCustomView(tv);
                // While the device list is in edit mode, a touch on any tab is consumed and a
                // "save first" toast is shown, so the user cannot switch tabs by tapping.
                tab.view.setOnTouchListener((v, event) -> {
                    if (DeviceListFragment.isEditMode()){
                        BdToastUtil.show("请先保存");
                        return true;
                    }
                    return false;
                });

            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only the last tab, index 4 (monitor), fades rlMonitor in over 300 ms. Any other
                // tab fades it out and sets it to GONE when the animation ends.
                if (tab.getPosition() == tabList.size()-1){
                    // 显示监控
                    rlMonitor.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            rlMonitor.setVisibility(View.VISIBLE);
                        }
                    });
                }else{
                    rlMonitor.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rlMonitor.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayoutMediator.attach();

        // 当为1时隐藏tab
        if (mFragmentList.size() == 1){
            mTabLayout.setVisibility(View.GONE);
        }else if (mFragmentList.size() > 1){
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断有没有场景或者组
     */
    private boolean hasSceneOrGroup(){
        // 获取区域下的所有场景
        List<DeviceViewBean> deviceBeans = IndexUtil.getSceneListByZoneId(mZoneBean.getId());

        // Returns true if any scene in the zone has at least one DeviceIBean. Groups are checked
        // only when the zone has no scenes at all, so scenes that are all empty give false even if
        // groups exist.
        if (deviceBeans.size() > 0){
            // 遍历
            for (int i = 0; i < deviceBeans.size(); i++) {
                if (deviceBeans.get(i).getDeviceCmdBean().getmDeviceIList().size() > 0){
                    return true;
                }
            }
        }else{
            List<DeviceViewBean> groups = IndexUtil.getGroupByZoneId(mZoneBean.getId());
           return groups.size() > 0;
        }
        return false;
    }


    @Override
    public void viewClickEvent(View view) {
        view.getId();
    }

    /**
     * Stops the stream while the fragment is paused. mCurEZDeviceInfo is kept, so onResume can
     * start the same camera again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mEZCameraUtil != null) {
            mEZCameraUtil.stop();
        }
        AppLog.e("AreaDeviceFragment", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the last chosen camera. stopPlayVideo does not clear mCurEZDeviceInfo, so a
        // stream stopped by tapping also resumes here; only a play failure prevents that.
        if (mEZCameraUtil != null && mCurEZDeviceInfo != null) {
            playVideo(mCurEZDeviceInfo);
        }
        AppLog.e("AreaDeviceFragment", "onResume()");
    }

    /**
     * 获取区域联动列表
     */
    private void postGetLinkageList() {
        // Keeps only linkages whose areaId equals this zone. If the stored list is null or empty,
        // the fragment at index 4 is not updated and keeps what it showed before.
        List<LinkageBean> list_linkageBean = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());
        List<LinkageBean> list = new ArrayList<>();

        if (list_linkageBean != null && !list_linkageBean.isEmpty()) {
            for (LinkageBean linkageBean : list_linkageBean) {
                if (mZoneBean.getId().equals(linkageBean.getAreaId())) {
                    list.add(linkageBean);
                }
            }
            ((CommonDeviceFragment) mFragmentList.get(4)).updateLinkage(list);// 刷新联动
        }
    }

    /**
     * Fetches the zone's shortcut list. On status "0" the same reply object is cast to
     * ShortcutListResBean and each entry is added to IndexUtil under its own areaIndex. Any other
     * status shows the server message, and a network error does nothing.
     */
    private void postShortcutScene(String areaId) {
        AoogeeApi.getInstance().postConvenientList(mActivity, areaId, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) object;
                String status = entityBase222.getStatus();
                if ("0".equals(status)) {
                    ShortcutListResBean resBean = (ShortcutListResBean) object;
                    // 向内存中添加快捷(便利)
                    for (int i = 0; i < resBean.getData().size(); i++) {
                        ShortcutHttpBean bean = resBean.getData().get(i);
                        IndexUtil.addShortcutBeanByZoneId(bean.getAreaIndex(), bean);
                    }

                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Wires the two preview states: tapping the empty view plays the first merged camera if there
     * is one, and tapping the playing view stops it. The full-screen button opens
     * EZRealPlayActivity, passing the current device and camera when one is set and an empty
     * bundle otherwise.
     */
    private void initUI_eZCamera() {
        final CommonDeviceFragment deviceFragment = (CommonDeviceFragment) mFragmentList.get(3);

        mView_empty_video = (RelativeLayout) findView(R.id.view_empty_video);
        mView_empty_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mListTotal.isEmpty()) {
                    playVideo(mListTotal.get(0));
                }
            }
        });
        mView_video = findView(R.id.view_video);

        mLoadingTextView = findView(R.id.loadingTextView);
        mLoadingTextView.setVisibility(View.GONE);
        mView_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurEZDeviceInfo == null) {
                    return;
                }
                stopPlayVideo();
            }
        });
        findView(R.id.cTBtn_fullScreen).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mCurEZDeviceInfo != null) {
                    bundle.putParcelable("keyEzDeviceInfo", mCurEZDeviceInfo);
                    bundle.putParcelable("keyEzCameraInfo", mCurEZCameraInfo);
                }
                startActivity(EZRealPlayActivity.class, bundle);
            }
        });
        initSurfaceView();
    }

    private void initSurfaceView() {
        mSurfaceView = findView(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // Keeps mSurfaceHolder in step with the surface's life. A new surface is attached to an
        // existing player, and a destroyed one is detached and set to null. A play call made while
        // the surface is gone therefore receives null.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(surfaceHolder);
                }
                mSurfaceHolder = surfaceHolder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                }
                mSurfaceHolder = null;
            }
        });
    }

    /**
     * Does nothing when the EZ SDK has no instance. Otherwise it stops and replaces any earlier
     * EZCameraUtil, then starts two camera lookups whose results each end in updateTotalList.
     * Failures of either lookup are silent.
     */
    private void initData_ezCameraData() {
        if (EZOpenSDK.getInstance() == null) {
            return;
        }
        if (mEZCameraUtil != null) {
            mEZCameraUtil.stop();
        }
        mEZCameraUtil = new EZCameraUtil(mActivity);

        mListTotal.clear();
        mEZCameraUtil.getCameraList(new EZCameraUtil.EZUtilLoadListener() {

            @Override
            public void onSuccess(List<EZDeviceInfo> lists) {
                initData_cameraData(lists);
            }

            @Override
            public void onFailed(Object obj) {

            }

        });

        mEZCameraUtil.getYs7UserCameraList(new EZCameraUtil.EZUtilLoadListener() {

            @Override
            public void onSuccess(List<EZDeviceInfo> lists) {
                getDeviceListFromPlatform(lists, mZoneBean.getId());
            }

            @Override
            public void onFailed(Object obj) {

            }

        });
    }

    /**
     * Makes the given camera current, uses its first camera info, marks its serial on the fragment
     * at index 3 and switches to the video view before starting. Play callbacks toggle the loading
     * text, and a failure resets everything to the empty state.
     */
    public void playVideo(EZDeviceInfo ezDeviceInfo) {
        final CommonDeviceFragment deviceFragment = (CommonDeviceFragment) mFragmentList.get(3);

        this.mCurEZDeviceInfo = ezDeviceInfo;
        this.mCurEZCameraInfo = this.mCurEZDeviceInfo.getCameraInfoList().get(0);
        deviceFragment.setPlayingDeviceSerial(ezDeviceInfo.getDeviceSerial());
        resetPlayerUI(true);
        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {

            @Override
            public void onLoading(final int status) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(Object obj) {
                mLoadingTextView.setVisibility(View.GONE);
                mCurEZDeviceInfo = null;
                deviceFragment.setPlayingDeviceSerial("");
                resetPlayerUI(false);
            }

        });
        boolean isYs7 = false;
        // Serials are compared without regard to case. A match in mList_ys7 uses the ys7 user's
        // access token and app key, and any other camera uses the two-argument SDK play call.
        for (int i = 0; i < mList_ys7.size(); i++) {
            if (ezDeviceInfo.getDeviceSerial().equalsIgnoreCase(mList_ys7.get(i).getDeviceSerial())) {
                isYs7 = true;
                break;
            }
        }

        if (isYs7) {
            String accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
            String appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
            mEZCameraUtil.playVideo(ezDeviceInfo, mCurEZDeviceInfo.getCameraInfoList().get(0), mSurfaceHolder, accessToken, appKey);
        } else {
            mEZCameraUtil.playVideo(ezDeviceInfo, mCurEZDeviceInfo.getCameraInfoList().get(0), mSurfaceHolder);
        }

    }

    /**
     * Switches to the empty view, clears the marked serial and stops the player. It needs
     * mFragmentList and mEZCameraUtil to be set, which is why event 13 wraps it in a try.
     */
    public void stopPlayVideo() {
        final CommonDeviceFragment deviceFragment = (CommonDeviceFragment) mFragmentList.get(3);

        resetPlayerUI(false);
        deviceFragment.setPlayingDeviceSerial("");
        mEZCameraUtil.stop();
    }

    private void resetPlayerUI(boolean isPlay) {
        if (isPlay) {
            mView_video.setVisibility(View.VISIBLE);
            mView_empty_video.setVisibility(View.GONE);
        } else {
            mView_video.setVisibility(View.GONE);
            mView_empty_video.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Epids of the devices listed by initData. Only onMoonEvent reads it, to test whether an MQTT
     * report concerns this zone.
     */
    private final List<String> mListEpid = new ArrayList<>();

    /**
     * Keeps only SDK cameras that the server maps to this zone, matching the serial to ipcSerial
     * with case-sensitive equals. The list is cleared before the null check, so a null reply
     * empties it without calling updateTotalList.
     */
    private void initData_cameraData(final List<EZDeviceInfo> resultsFromEz ) {
        AoogeeApi.getInstance().postGetEZCameraList(mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String method, Object object) throws Exception {
                List<EzCameraBean> list = (List<EzCameraBean>) object;
                mList_ezdeviceInfo.clear();
                if (resultsFromEz == null || list == null) {
                    return;
                }
                for (EzCameraBean ezCameraBean : list) {
                    if (mZoneBean.getId().equals(ezCameraBean.getAreaId())) {
                        for (EZDeviceInfo ezDeviceInfo : resultsFromEz) {
                            if (ezDeviceInfo.getDeviceSerial().equals(ezCameraBean.getIpcSerial())) {
                                mList_ezdeviceInfo.add(ezDeviceInfo);
                            }
                        }
                    }
                }
                updateTotalList();
            }

            @Override
            public void onFailure(String method, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }

        });
    }

    /**
     * Shows loading, then keeps only SDK cameras whose serial matches, ignoring case, a platform
     * device in this zone. The loading view is dismissed in onSuccess whatever the reply status.
     */
    private void getDeviceListFromPlatform(List<EZDeviceInfo> resultList, final String zoneId) {
        showLoading();
        AoogeeApi.getInstance().ys7DeviceList(mActivity, new RequestCallBack() {

            @Override
            public void onSuccess(String method, Object object) throws Exception {
                Ys7DeviceListResBean resBean = (Ys7DeviceListResBean) object;
                if ("0".equals(resBean.getStatus())) {
                    mList_ys7.clear();
                    for (int i = 0; i < resBean.getDeviceList().size(); i++) {
                        Ys7DeviceBean ys7DeviceBean = resBean.getDeviceList().get(i);
                        if (ys7DeviceBean.getAreaId().equals(zoneId)) {
                            for (int j = 0; j < resultList.size(); j++) {
                                EZDeviceInfo ezDeviceInfo = resultList.get(j);
                                if (ys7DeviceBean.getDeviceSerial().equalsIgnoreCase(ezDeviceInfo.getDeviceSerial())) {
                                    // mList_ys7 is cleared on each successful reply, so repeated
                                    // loads do not add a device twice. It is also the set that decides
                                    // the ys7 token path in playVideo.
                                    mList_ys7.add(ezDeviceInfo);
                                }
                            }

                        }
                    }
                    updateTotalList();
                }
                loadingDismiss();
            }

            @Override
            public void onFailure(String method, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }

        });
    }

    /**
     * Rebuilds the merged list from both sources and plays its first entry each time. For example,
     * if the ys7 reply brings [A] first, A plays; when the EZ reply then brings [B], the list
     * becomes [B, A] and B plays.
     */
    private void updateTotalList() {
        mListTotal.clear();
        mListTotal.addAll(mList_ezdeviceInfo);
        mListTotal.addAll(mList_ys7);

        ((CommonDeviceFragment) mFragmentList.get(4)).updateCameraList(mListTotal);// 刷新摄像头

        if (!mListTotal.isEmpty()) {
            playVideo(mListTotal.get(0));
        }

    }

    /**
     * Reads the current row order from the device tab's adapter (index 2) and saves the epids both
     * to the local cache and to the server. With no adapter, an empty order is saved. For example,
     * rows e1 then e2 give {"e1","e2"}.
     */
    private void saveSortCache(){
        // 获取设置存储排序
        List<DeviceViewBean> list = new ArrayList<>();
        if(mFragmentList.size() > 1){
            CommonDeviceFragment fragment = (CommonDeviceFragment) mFragmentList.get(2);
            if (fragment.mAdapter_device != null){
                list = fragment.mAdapter_device.getData();
            }
        }


        String[] epids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            epids[i] = list.get(i).getEpid();
        }
        CacheUtils.saveAreaSortInfo(mActivity,mZoneBean.getId(),epids);

        List<String> sortList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            sortList.add(list.get(i).getEpid());
        }
        saveSeqHttp(mZoneBean.getId(),sortList);

    }


    // 保存到服务器
    private void saveSeqHttp(String areaId, List<String> list){
        // Builds the sort key, for example "mean=sort&areaId=5&targetType=device". The same key
        // files the list in IndexUtil's sort map, but only after the server replies with status
        // "0".
        String mean = "mean=sort";
        String areaIdStr = "&areaId="+areaId;
        String targetType = "&targetType=device";
        String key = String.format("%s%s%s",mean,areaIdStr,targetType);
        AoogeeApi.getInstance().postSeqSave(mActivity, key,list, new RequestCallBack() {
            @Override
            public void onSuccess(String method, Object object) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) object;
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    IndexUtil.addSortMap(key,list);
                }else{
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String method, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }


        });
    }

    /**
     * 保存场景排序
     */
    private void saveSortForScene(){

        // Walks every fragment that has a scene adapter and appends its rows. Types 1, 2 and 8 add
        // epid + "_" + val (epid "a" with val "3" gives "a_3"), type 4 adds the epid alone, and
        // other types are skipped.
        List<String> list = new ArrayList<>();

        if(mFragmentList.size() > 1) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                CommonDeviceFragment fragment = (CommonDeviceFragment) mFragmentList.get(i);
                if (fragment.mAdapter_scene != null) {
                    List<ScenePageBean> data = fragment.mAdapter_scene.getData();
                    for (int i2 = 0; i2 < data.size(); i2++) {
                        ScenePageBean pageBean = data.get(i2);
                        int type = pageBean.getSceneType();
                        if (type == 1 || type == 2 || type == 8) {
                            DeviceIBean bean = (DeviceIBean) pageBean.getObject();
                            list.add(bean.getEpid() + "_" + bean.getVal());
                        }else if(type == 4){
                            list.add(((DeviceViewBean)pageBean.getObject()).getEpid());
                        }
                    }
                    // The request is sent once per fragment that has a scene adapter, and the list
                    // keeps growing, so a second such fragment would post the first one's entries
                    // again followed by its own.
                    saveSortHttp(mZoneBean.getId(),list);
                }
            }
        }

    }

    // 保存到服务器
    private void saveSortHttp(String areaId, List<String> list){
        // Same request as saveSeqHttp, but the key uses targetType=areaScene, for example
        // "mean=sort&areaId=5&targetType=areaScene".
        String mean = "mean=sort";
        String areaIdStr = "&areaId="+areaId;
        String targetType = "&targetType=areaScene";
        String key = String.format("%s%s%s",mean,areaIdStr,targetType);
        AoogeeApi.getInstance().postSeqSave(mActivity, key,list, new RequestCallBack() {
            @Override
            public void onSuccess(String method, Object object) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) object;
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    IndexUtil.addSortMap(key,list);
                }else{
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String method, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }


        });
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only results that come back as RESULT_OK refresh anything. Both linkage request codes
        // reload the zone's linkage list.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        /* 界面刷新相关 */
        switch (requestCode) {
            case CommonDeviceFragment.CODE_REQUEST_ADD_LINKAGE:
            case CommonDeviceFragment.CODE_REQUEST_ADD_OR_EDIT_SCENE_LINKAGE:
                postGetLinkageList();
                break;
        }
    }


    /**
     * Returns the live list object, not a copy. Because initData replaces the object, a caller
     * holding an older reference will not see later reloads.
     */
    public List<DeviceViewBean> getCommonDeviceData_device() {
        return mList_device;
    }

    public List<DeviceIBean> getCommonDeviceData_scene() {
        return mList_scene;
    }

    public List<DeviceIBean> getCommonDeviceData_sensor() {
        return mList_sensor;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_area_device;
    }

    @Override
    public boolean onBackPressedSupport() {

        // In either edit mode the back key is consumed and a dialog offers save or discard. Save
        // posts 60 or 4434, and discard posts 18 or 4435, reusing the same event handling as the
        // Save text and the back arrow.
        if (DeviceListFragment.isEditMode()){
            BdDialogUtil.textDialogBlack(
                    mActivity,
                    "提示",
                    "当前未保存，是否保存当前排序？",
                    "保存",
                    "放弃保存",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(60, null));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(18, null));
                        }
                    }
            );
            return true;
        }else if (MainSceneFragment.isEditMode()){
            BdDialogUtil.textDialogBlack(
                    mActivity,
                    "提示",
                    "当前未保存，是否保存当前排序？",
                    "保存",
                    "放弃保存",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4434, null));
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            EventBus.getDefault().post(new MessageEvent(4435, null));
                        }
                    }
            );
            return true;
        }

        return super.onBackPressedSupport();

    }
}
