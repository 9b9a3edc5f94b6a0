/*
 * Shows the devices of one type as tabbed pages, one page per floor the user has permission for,
 * and lets the user reorder or remove them in an edit mode. initData reads the single-zone setting
 * and calls initTabLayoutAndViewPager. That method filters floors, fills mList through updateData,
 * builds one child fragment per floor and wires the tabs. EventBus messages handled in onMoonEvent
 * switch edit mode on and off, trigger saves and rebuild the data. Saving posts the per-zone order
 * to the server, caches it locally and, if a device was flagged as removed, asks the server to
 * update its configuration.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CacheUtils;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DeviceListFragment extends BaseSupportBackFragment {

    /**
     * Argument key for the title shown in the action bar when not in edit mode.
     */
    public static final String KEY_DEVICE_NAME = "key_device_name";
    /**
     * Argument key for the device type; updateData keeps only devices whose etype string equals
     * this value exactly.
     */
    public static final String KEY_DEVICE_TYPE = "key_device_type";
    /**
     * Floors the user has permission for, in IndexUtil's floor order; its indexes match
     * mFragmentList and mList.
     */
    private final List<FloorBean> mFloorBeans = new ArrayList<>();
    private MyActionBar myActionBar;
    private MyLoadStateView mMyLoadStateView;
    private View mView_main;
    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    /**
     * Both start empty and are replaced in initParams from the fragment arguments.
     */
    private String mDeviceName = "";
    private String mDeviceType = "";
    private TextView tvTips;//移除设备
    /**
     * Static, so every instance and the child fragments see the last value read in initData; it
     * picks between ZoneDeviceFragment pages and CommonDeviceFragment pages.
     */
    public static boolean singleZone = true;//true 单区域控制权限，false：多区域控制

    /**
     * One page fragment per entry of mFloorBeans, handed out by the ViewPager2 adapter by
     * position.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Device lists per floor, built by updateData; index i feeds the CommonDeviceFragment created
     * with key_position i.
     */
    private final List<List<DeviceViewBean>> mList = new ArrayList<>();


    /**
     * Static edit flag shared with other classes; while true the back actions ask to save and tab
     * touches are blocked.
     */
    private static boolean isEditModel = false;//是删除设备

    /**
     * Reset to false after saveXml runs, so a later save only updates the configuration if the
     * flag is set again.
     */
    public static boolean isDeleteDevice = false;//是否有设备被移除

    /**
     * Static accessors so child pages and the tab touch listener can read and change the shared
     * edit flag.
     */
    public static boolean isEditMode() {
        return isEditModel;
    }

    public static void setEditMode(boolean flag) {
        DeviceListFragment.isEditModel = flag;
    }

    /**
     * Builds the lookup key for an endpoint property; epid "A1" with oid "1" gives "A1_1".
     */
    private final static String KEY_CMD = "%1$s_%2$s";

    /**
     * Dispatches on the MessageEvent type number; several types only rebuild the data, others
     * switch edit mode or save.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        // The content of this event type is cast to MqttResponse, so a different payload would
        // throw ClassCastException.
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> mqttRespEps = mqttResponse.getEps();
            // Null or empty endpoint lists are ignored.
            if (mqttRespEps == null || mqttRespEps.isEmpty()) {
                return;
            }
            for (MqttCmd ept : mqttRespEps) {
                // Matches the endpoint against the keys collected in updateData; the first match
                // ends the handling of the whole message.
                if (mListCMD.contains(String.format(KEY_CMD, ept.getEpid(), ept.getOid()))) {
                    for (Fragment fragment : mFragmentList) {
                    }
                    return;
                }
            }
        } else if (event.getType() == 17) {
            // Enters edit mode: the title changes, the right-hand save text replaces the right
            // image and the removal tip is shown.
            if (myActionBar != null) {
                myActionBar.setTitle("移除设备");
                myActionBar.showTextRight();
                myActionBar.hideImgRight();
            }
            // tvTips is set in initView, so this branch needs the view to have been created first.
            tvTips.setVisibility(View.VISIBLE);
            setEditMode(true);

        } else if (event.getType() == 60) {
            // Saving only happens while in edit mode; outside it this message type is ignored.
            if (isEditModel) {
                // The save path must match the page type built in initTabLayoutAndViewPager,
                // because each path casts the pages to its own fragment class.
                if (singleZone) {
                    saveSortBySingle();
                } else {
                    saveSortByFragment();
                }    // 保存
                // The configuration update goes to the server only when the removal flag was set.
                if (isDeleteDevice) {//  有设备被移除时，更新配置
                    saveXml();
                    isDeleteDevice = false;
                }
                // After saving, posts the type-18 message, which this method handles below by
                // leaving edit mode.
                EventBus.getDefault().post(new MessageEvent(18, null));

            }
        } else if (event.getType() == 18) {
            // Leaves edit mode and restores the normal title and right image.
            if (myActionBar != null) {
                myActionBar.setTitle(mDeviceName);
                myActionBar.hideTextRight();
                myActionBar.showImgRight();
            }
            tvTips.setVisibility(View.GONE);
            setEditMode(false);

        } else if (event.getType() == 10) {
            // Types 10, 23 and 57 only rebuild mList; the pages are not rebuilt here.
            updateData();
        } else if (event.getType() == 23) {
            updateData();
        } else if (event.getType() == 12546) {
            // Restores the action bar to match the current edit flag, without changing the flag.
            if (myActionBar != null) {
                if (isEditMode()) {
                    myActionBar.setTitle("移除设备");
                    myActionBar.showTextRight();
                    myActionBar.hideImgRight();
                } else {
                    myActionBar.setTitle(mDeviceName);
                    myActionBar.hideTextRight();
                    myActionBar.showImgRight();
                }

            }

        } else if (event.getType() == 27) {
        } else if (event.getType() == 57) {
            updateData();
        } else if (event.getType() == 58) {
            ((Boolean) event.getContent()).booleanValue();
        } else if (event.getType() == 4413) {

            // Rebuilds everything, including rereading the single-zone setting and recreating the
            // pages.
            initData();

        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // getString returns null if a key is missing from the arguments.
        mDeviceName = bundle.getString(KEY_DEVICE_NAME);
        mDeviceType = bundle.getString(KEY_DEVICE_TYPE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_tab_viewpager;
    }

    @Override
    public void initView(View rootView) {
        // Wires the action bar: back arrow, save text, and a title tap that scrolls the visible
        // list to the top.
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle(mDeviceName);
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // In edit mode the back arrow opens the same save-or-discard dialog as
                // onBackPressedSupport instead of leaving the screen.
                if (isEditModel) {
                    BdDialogUtil.textDialogBlack(mActivity, "提示", "当前未保存，是否保存当前排序？",
                            "保存", "放弃保存", v -> {
                                //保存
                                BdDialogUtil.cancel();
                                EventBus.getDefault().post(new MessageEvent(60, null));

                            }, v -> {//放弃
                                BdDialogUtil.cancel();
                                EventBus.getDefault().post(new MessageEvent(18, null));

                            });
                } else {
                    // Outside edit mode the fragment is popped straight away.
                    pop();
                }
            }
        });
        myActionBar.setRightText("保存");
        // The right-hand save text posts the same message as the dialog's save button, so both go
        // through the type-60 branch.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                EventBus.getDefault().post(new MessageEvent(60, null));
            }
        });
        // Goes two pager levels down: the current floor page, then that page's current inner page.
        myActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                //找到当前显示的 ZoneDeviceFragment 中的 CommonDeviceFragment
                try {
                    int currentPosition = mViewPager.getCurrentItem();
                    // In multi-zone mode the pages are CommonDeviceFragment, so this cast throws
                    // and the tap does nothing.
                    ZoneDeviceFragment zoneDeviceFragment = (ZoneDeviceFragment) mFragmentList.get(currentPosition);
                    int child = zoneDeviceFragment.mViewPager.getCurrentItem();
                    CommonDeviceFragment commonDeviceFragment = (CommonDeviceFragment) zoneDeviceFragment.mFragmentList.get(child);
                    commonDeviceFragment.scrollToTop();
                } catch (ClassCastException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });
        // All views are looked up here; initData and the event handler rely on them being set.
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);
        tvTips = findView(R.id.tv_tips);

    }

    @Override
    public void initData() {
        // Shows load state 1 and hides the main content until initTabLayoutAndViewPager switches
        // back to state 0.
        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);

        // Must be read before the pages are built, because it decides which fragment class each
        // page gets.
        singleZone = IndexUtil.getAdvanceSetting(
                "key_sp_adv_setting_device_single_zone").isEnable();

        initTabLayoutAndViewPager();
    }

    /**
     * Rebuilds floors, data, pages and tabs from scratch; the steps must run in this order, since
     * the pages and the tab titles depend on mFloorBeans.
     */
    private void initTabLayoutAndViewPager() {
        // Each floor id is turned into its bean; floors without permission are skipped.
        List<String> floorList = IndexUtil.getFloorList();
        mFloorBeans.clear();
        for (String floor_id : floorList) {
            FloorBean mFloorBean = IndexUtil.getFloorBeanByFloorId(floor_id);
            /**
             * 如果楼层无权限，就不显示
             */

            if (!mFloorBean.isHasPermission()) {
                // Floors without permission get neither a tab, a page nor an mList entry.
                continue;
            }
            mFloorBeans.add(mFloorBean);
        }
        // Sized to the filtered floor count and filled in the loop below; the tab strategy reads
        // it later by position.
        final String[] titles = new String[mFloorBeans.size()];
        // Fills mList before the pages exist, so a CommonDeviceFragment can fetch its list through
        // getCommonDeviceData.
        updateData();

        // Old pages are dropped so repeated calls, for example from the type-4413 event, do not
        // pile up pages.
        mFragmentList.clear();
        for (int i = 0; i < mFloorBeans.size(); i++) {
            FloorBean floorBean = mFloorBeans.get(i);
            String title = floorBean.getName();
            titles[i] = title;
            // Single-zone pages receive the floor id and device type; multi-zone pages receive
            // only the floor index and a data-type flag.
            if (singleZone) {
                ZoneDeviceFragment fragment = new ZoneDeviceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("key_floor_id", floorBean.getId());
                bundle.putString("key_device_type", mDeviceType);
                fragment.setArguments(bundle);
                mFragmentList.add(fragment);
            } else {
                CommonDeviceFragment fragment = new CommonDeviceFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("key_data_type", CommonDeviceFragment.TYPE_STICKY_AREA_DEVICE_BEAN);
                bundle.putSerializable("key_position", i);
                fragment.setArguments(bundle);
                mFragmentList.add(fragment);
            }
        }

        // -1 is ViewPager2's default offscreen limit, leaving page retention to the RecyclerView.
        mViewPager.setOffscreenPageLimit(-1);
        try {
            // The adapter returns the fragment instances already held in mFragmentList instead of
            // creating new ones.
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

        //禁止ViewPager触摸滑动
        mViewPager.setUserInputEnabled(false);
        // Builds each tab as a custom TextView with the floor name; with swiping disabled, tabs
        // are the only way to change floors.
        TabLayoutMediator mediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                TextView view = new TextView(mActivity);
                // Selected tabs use the orange color and all other states use white.
                int[][] states = {{android.R.attr.state_selected}, {}};
                int[] colors = {getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                ColorStateList stateList = new ColorStateList(states, colors);
                view.setText(titles[position]);
                view.setTextSize(14);
                view.setTextColor(stateList);
                view.setGravity(Gravity.CENTER);
                tab.setCustomView(view);
                // tab点击监听
                tab.view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the touch, so the tab cannot be switched while
                        // in edit mode and a toast asks to save first.
                        if (DeviceListFragment.isEditMode()) {
                            BdToastUtil.show("请先保存");
                            // Returning false lets TabLayout handle the touch normally.
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        });
        // attach creates the tabs, so titles must already be filled at this point.
        mediator.attach();

        // One floor hides the tab strip, more than one shows it, and zero floors leave its
        // visibility unchanged.
        if (mFloorBeans.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        } else if (mFloorBeans.size() > 1) {
            mTabLayout.setVisibility(View.VISIBLE);
        }
        // Restores the content hidden in initData.
        mMyLoadStateView.showLoadStateView(0);
        mView_main.setVisibility(View.VISIBLE);
        // If exactly one ungrouped device exists, this opens its detail page straight away.
        isSingleDevice();
        // Opens on the first floor that has devices; for mList [[], [d1]] this selects page 1
        // without animation.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).size() != 0) {
                mViewPager.setCurrentItem(i, false);
                break;
            }
        }
        // Asks every page to refresh its adapter with the rebuilt data.
        updateAdapter();
    }


    /**
     * Rebuilds mList with one list per floor in mFloorBeans, holding the visible devices of the
     * requested type from the zones the user may access.
     */
    private void updateData() {
        // Cleared before rebuilding, so each call replaces every floor's list.
        mList.clear();
        for (int floorIndex = 0; floorIndex < mFloorBeans.size(); floorIndex++) {
            FloorBean floorBean = mFloorBeans.get(floorIndex);
            // mFloorBeans holds only permitted floors, so each floor gets a list and indexes stay
            // aligned with the pages.
            if (!floorBean.isHasPermission()) {
                continue;
            }
            List<ZoneBean> zoneBeans = floorBean.getmZoneList();
            List<DeviceViewBean> childs = new ArrayList<>();
            for (int i = 0; i < zoneBeans.size(); i++) {
                ZoneBean zoneBean = zoneBeans.get(i);
                if (!zoneBean.isHasPermission()) {
                    continue;
                }
                // Devices are listed zone by zone, in the zone order of the floor.
                List<DeviceViewBean> deviceViewBeanList = IndexUtil.getDeviceListByZoneId(zoneBean.getId());
                for (DeviceViewBean deviceViewBean : deviceViewBeanList) {
                    // Devices rejected by CommonToolUtils.showDevice are left out.
                    if (!CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                        continue;

                    }

                    // Uses the bean found by epid when there is one, falling back to the zone
                    // list's bean.
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                    if (deviceByEpid != null) {
                        deviceViewBean = deviceByEpid;
                    }
                    // etype is parsed as hexadecimal, so "0A" gives 10; a value of 1 marks a
                    // gateway, which is never listed.
                    boolean isGateway = Integer.parseInt(deviceViewBean.getEtype(), 16) == 1;
                    if (isGateway) {//网关的不显示
                        continue;
                    }
                    // A plain string comparison: with mDeviceType "3", a device whose etype is
                    // "03" is skipped even though both parse to 3.
                    if (!mDeviceType.equals(deviceViewBean.getEtype())) {//点哪种类型的，就显示什么类型
                        continue;
                    }
                    // Each listed bean gets property id "1" and an empty value before being shown.
                    deviceViewBean.setOid("1");
                    deviceViewBean.setVal("");
                    deviceViewBean.setOname("onname");
                    childs.add(deviceViewBean);
                    // Registers the key that the type-9 MQTT branch matches against.
                    mListCMD.add(String.format(KEY_CMD, deviceViewBean.getEpid(), deviceViewBean.getOid()));
                    // For etype 3, ctype is parsed as decimal; ctype 23 also registers property
                    // "4", and ctype 3 registers property "2".
                    if (3 == Integer.parseInt(deviceViewBean.getEtype(), 16)) {
                        if (23 == Integer.parseInt(deviceViewBean.getCtype())) {
                            mListCMD.add(String.format(KEY_CMD, deviceViewBean.getEpid(), "4"));

                        } else if (3 == Integer.parseInt(deviceViewBean.getCtype())) {
                            mListCMD.add(String.format(KEY_CMD, deviceViewBean.getEpid(), "2"));

                        }
                    }
                }

            }
            // Added even when empty, so the first-non-empty floor search and getCommonDeviceData
            // keep floor indexes.
            mList.add(childs);
        }

    }

    /**
     * Keys in the format of KEY_CMD, added by updateData for each listed device.
     */
    private final List<String> mListCMD = new ArrayList<>();

    /**
     * Created on the thread that builds the fragment; saveXml uses it to schedule the loading
     * timeout.
     */
    Handler handler = new Handler();
    /**
     * Dismisses the loading dialog when the saveXml timeout fires.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
        }
    };

    /**
     * 保存区域排序
     */
    private void saveSortByFragment() {
        // Used in multi-zone mode: for each page and each zone id from IndexUtil, it collects the
        // epids of the device rows in adapter order and saves them per zone.
        Map<String, String[]> areaMap = new HashMap<>();
        // With no pages nothing is saved, not even the local cache.
        if (mFragmentList.size() > 0) {
            // Shared by all pages; if two pages hold rows of the same zone, the later page's list
            // replaces the earlier one.
            Map<String, String[]> deviceMap = new HashMap<>();
            for (int j = 0; j < mFragmentList.size(); j++) {
                CommonDeviceFragment fragment = (CommonDeviceFragment) mFragmentList.get(j);

                // Pages whose sticky adapter is not built yet are skipped.
                if (fragment.mAdapter_sticky_device != null) {
                    List<MySection> mySectionList = fragment.mAdapter_sticky_device.getData();
                    // Every zone is checked against every page, so zones from other floors just
                    // produce empty lists.
                    List<String> zoneIds = IndexUtil.getZoneList();
                    for (int i = 0; i < zoneIds.size(); i++) {
                        String zoneId = zoneIds.get(i);
                        List<String> deviceList = new ArrayList<>();
                        for (MySection mySection : mySectionList) {
                            // Header rows are skipped; only device rows carry DeviceViewBean
                            // objects.
                            if (mySection.isHeader()) {
                                continue;
                            }
                            DeviceViewBean deviceViewBean = (DeviceViewBean) mySection.getObject();
                            // Example: rows d1(z1), d2(z2), d3(z1) give z1 = [d1, d3] and z2 =
                            // [d2].
                            if (deviceViewBean.getZoneId().equals(zoneId)) {
                                deviceList.add(deviceViewBean.getEpid());
                            }
                        }

                        // Zones with no rows on this page are neither sent nor cached.
                        if (deviceList.size() == 0) {
                            continue;
                        }
                        // One request per zone; the local cache below is written without waiting
                        // for the replies.
                        saveSeqHttp(mDeviceType, zoneId, deviceList);
                        deviceMap.put(zoneId, deviceList.toArray(new String[0]));
                    }

                }
            }
            // Stores the full zone-to-order map under the device type once all pages are
            // processed.
            CacheUtils.saveDeviceSortInfo(mActivity, mDeviceType, deviceMap);
        }
    }

    /**
     * Posts one zone's device order; the request key also becomes the key of the in-memory sort
     * map.
     */
    private void saveSeqHttp(final String deviceType, final String area, final List<String> deviceList) {

        String temp = "mean=sort&etype=%s&areaId=%s&targetType=device";
        // For type "3" and zone "z1" the key is "mean=sort&etype=3&areaId=z1&targetType=device".
        final String key = String.format(temp, deviceType, area);
        AoogeeApi.getInstance().postSeqSave(mActivity, key, deviceList, new RequestCallBack() {
            @Override
            public void onSuccess(String cmdMsgId, Object object) throws Exception {
                EntityBase222 entityBase = (EntityBase222) object;
                // Status "0" means success: the order is also stored in IndexUtil under the same
                // key.
                if ("0".equals(entityBase.getStatus())) {
                    BdToastUtil.show("保存成功");
                    IndexUtil.addSortMap(key, deviceList);
                } else {
                    // Any other status shows the server's message.
                    BdToastUtil.show(entityBase.getMsg());
                }

            }

            @Override
            public void onFailure(String cmdMsgId, Object object) {
                // A failed request shows a generic failure toast and leaves the in-memory order
                // unchanged.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void saveSortBySingle() {
        if (mFragmentList.size() > 0) {
            for (int j = 0; j < mFragmentList.size(); j++) {
                ZoneDeviceFragment fragment = (ZoneDeviceFragment) mFragmentList.get(j);
            }
        }
    }

    /**
     * Reports the outcome of updateXml; network errors and server failures both arrive as onFail.
     */
    interface updateXmlListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Returns the device list of floor position, or a new empty list when the position is beyond
     * mList.
     */
    public List<DeviceViewBean> getCommonDeviceData(int position) {
        // The size check also covers calls made before updateData has filled mList.
        if (mList.size() > position) {
            return mList.get(position);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Counts devices in all floors whose groupFlag is "0" and that pass showDevice; only when
     * exactly one is found does it open that device and return it.
     */
    public DeviceViewBean isSingleDevice() {
        List<DeviceViewBean> ungroupedDevices = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            List<DeviceViewBean> dataList = mList.get(i);
            for (int j = 0; j < dataList.size(); j++) {
                DeviceViewBean deviceViewBean = dataList.get(j);
                // Zero devices, or two or more, return null and leave the list on screen.
                if (CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                    if ("0".equals(deviceViewBean.getGroupFlag())) {
                        ungroupedDevices.add(deviceViewBean);
                    }
                }
            }
        }
        if (ungroupedDevices.size() == 1) {
            goDeviceDetail(ungroupedDevices.get(0));
            return ungroupedDevices.get(0);
        }
        return null;
    }

    /**
     * Opens the detail page for the device, or shows a toast when the bean, its etype or a
     * matching page is missing.
     */
    protected void goDeviceDetail(DeviceViewBean deviceViewBean) {
        if (deviceViewBean == null || deviceViewBean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }
        // RouterUtil picks the page from the bean; null means no page exists for that kind of
        // device.
        BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(deviceViewBean);
        if (fragment != null) {
            start(fragment);
        } else {
            BdToastUtil.show("暂无此类型设备详情页");
        }
    }

    /**
     * Calls the refresh method that matches each page's class.
     */
    private void updateAdapter() {
        for (int i = 0; i < mFragmentList.size(); i++) {
            if (mFragmentList.get(i) instanceof CommonDeviceFragment) {
                ((CommonDeviceFragment) mFragmentList.get(i)).updateAllAdapter();
            } else if (mFragmentList.get(i) instanceof ZoneDeviceFragment) {
                ((ZoneDeviceFragment) mFragmentList.get(i)).updateAdapter();
            }
        }
    }

    MyDialog mDialog;
    /**
     * Popup that lists the gateways to pick from.
     */
    QuickPopupWindow qpwGw;//网关选择

    //网关选择
    private void showPopupChooseAreaType(PopupWindow.OnDismissListener onDismissListener,
                                         OnItemClickListener onItemClickListener) {
        // Inflates a list of gateway epids into a full-width popup; it is shown centered over
        // mDialog's view, so mDialog must be set first.
        View viewPop = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = viewPop.findViewById(R.id.recyclerView);
        GatewayAdapter gatewayAdapter = new GatewayAdapter(R.layout
                .item_gateway_text, IndexUtil.getGatewayEpidList());
        recyclerView.setAdapter(gatewayAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        gatewayAdapter.setOnItemClickListener(onItemClickListener);
        qpwGw = new QuickPopupWindow.Builder(mActivity)
                .setView(viewPop)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwGw.setOnDismissListener(onDismissListener);
        qpwGw.showAtLocation(mDialog.getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Closes mDialog if it exists; any exception from closing is printed and ignored.
     */
    public void cancel() {
        try {
            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists gateway epids, each row labelled with the gateway's name and MAC, for example
     * "Hall(AA:BB)".
     */
    class GatewayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public GatewayAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            String mGatewayId = item;
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mGatewayId);
            // getDeviceByEpid must return a bean for every epid in the list, otherwise getName
            // throws.
            helper.setText(R.id.tv, deviceViewBean.getName() + String.format("(%s)", deviceViewBean.getGwMac()));
        }
    }

    int gwPosition = -1;

    @Override
    public boolean onBackPressedSupport() {
        // In edit mode the back press is consumed and the save-or-discard dialog decides what
        // happens next.
        if (isEditModel) {
            BdDialogUtil.textDialogBlack(mActivity, "提示", "当前未保存，是否保存当前排序？",
                    "保存", "放弃保存", v -> {
                        //保存
                        BdDialogUtil.cancel();
                        EventBus.getDefault().post(new MessageEvent(60, null));

                    }, v -> {//放弃
                        BdDialogUtil.cancel();
                        EventBus.getDefault().post(new MessageEvent(18, null));

                    });
            // Returning true stops the default back handling while the dialog is open.
            return true;
        } else {
            // Outside edit mode the base class handles the back press.
            return super.onBackPressedSupport();
        }
    }

    @Override
    public void viewClickEvent(View v) {

    }

    MyDialog myLoading;

    /**
     * Asks the server to update its configuration while a loading dialog is shown.
     */
    private void saveXml() {
        showLoading();
        // After 5000 ms the runnable dismisses the loading dialog even if no callback has arrived
        // yet.
        handler.postDelayed(runnable, 1000 * 5);
        // Each outcome shows a toast and dismisses the loading dialog.
        updateXml(new updateXmlListener() {
            @Override
            public void onSuccess() {
                BdToastUtil.show("更新成功");
                loadingDismiss();
            }

            @Override
            public void onFail() {
                BdToastUtil.show("更新失败");
                loadingDismiss();
            }
        });
    }

    /**
     * Forwards the server callback to the listener; a null listener makes the request fire without
     * any feedback.
     */
    private void updateXml(final updateXmlListener updateXmlListener) {

        AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String cmdMsgId, Object object) throws Exception {
                if (updateXmlListener != null) {
                    updateXmlListener.onSuccess();
                }
            }

            @Override
            public void onFailure(String cmdMsgId, Object object) {
                if (updateXmlListener != null) {
                    updateXmlListener.onFail();
                }
            }

            // A network error is reported to the listener the same way as a server failure.
            @Override
            public void onNetworkError() {
                if (updateXmlListener != null) {
                    updateXmlListener.onFail();
                }
            }
        });
    }
}
