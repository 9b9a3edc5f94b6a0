/*
 * Shows one gateway's detail screen: a header with its icon, address and counts of online and
 * offline devices, and one tab per floor the account may see. Each tab is a CommonDeviceFragment
 * limited to this gateway's MAC. initParams must supply the gateway bean before initView wires the
 * views, and initView must run before initData builds the pages, counts devices and posts a
 * request for the on/offline list. Event-bus messages later recount, rebuild, close the screen or
 * switch the action bar between edit and normal mode. Every action reads the shared
 * deviceViewBean, which onActivityResult may replace after an edit.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.CommonDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ImageShowActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GatewayFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Matched in onActivityResult to pick out the result coming back from
     * DeviceInfoDetailActivity.
     */
    private final int REQUEST_CODE_UPDATE_DEVICE = 101;
    DeviceViewBean deviceViewBean;
    ImageView ivIcon;
    /**
     * Online flag as last read by updateTitle; "1" adds the offline suffix to the title.
     */
    String isOffLine;
    TabLayout mTabLayout;
    ViewPager2 mViewPager;
    TabLayoutMediator mediator;
    /**
     * Both counts restart from zero on every gatewayInfo call, so a recount never adds to old
     * totals.
     */
    int onlineCount;
    int offlineCount;
    MyActionBar mMyActionBar;
    /**
     * Floors the account may see, in IndexUtil order; index i here matches tab i, titles[i] and
     * mFragmentList[i].
     */
    List<FloorBean> mFloorBeanList = new ArrayList<>();
    TextView tvOnline;
    TextView tvOffline;
    TextView tvMac;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The bundle must hold a DeviceViewBean under KEY_DEVICE_BEAN, since later methods read
        // its fields directly.
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_gateway;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        // updateTitle writes into mMyActionBar, so it has to come after the findView above.
        updateTitle();

        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        // The menu image is shown only to accounts with edit permission.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle mBundle = new Bundle();
                // Only the epid is sent; the same key is read back from the result in
                // onActivityResult.
                mBundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, mBundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });
        // The save text stays hidden until event 17 shows it; event 18 hides it again.
        mMyActionBar.setRightText("保存");
        mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                saveXml();
            }
        });

        mMyActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // The bounds check covers taps before handleData fills mFragmentList, e.g. current
                // item 0 while the list is still empty.
                if (mViewPager.getCurrentItem() < mFragmentList.size())
                    mFragmentList.get(mViewPager.getCurrentItem()).scrollToTop();
            }
        });

        ivIcon = findView(R.id.iv_icon);
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getBgByEtypeModel(deviceViewBean.getEtype(), deviceViewBean.getModel()), ivIcon);

        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);
        tvOnline = findView(R.id.tv_online);
        tvOffline = findView(R.id.tv_offline);
        // Clicks on these three views go to viewClickEvent.
        findView(R.id.tv_add_device).setOnClickListener(this);
        tvMac = findView(R.id.tv_mac);
        tvMac.setOnClickListener(this);
        findView(R.id.iv_icon).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Pages are built before the counts; both rely on views found in initView.
        initTabLayoutAndViewPager();
        gatewayInfo();
        sendMqttGetDevOnOfflineListMsg();
    }

    /**
     * Counts this gateway's devices by online state and writes both counts and the gateway address
     * to the header. Each device listed under the MAC is looked up again by epid; group and hidden
     * devices are skipped, as are types 1, 11 and 253, and only devices that
     * CommonToolUtils.showDevice allows are counted.
     */
    private void gatewayInfo() {
        onlineCount = 0;
        offlineCount = 0;
        List<DeviceViewBean> deviceViewBeanList = IndexUtil.getDeviceListByGwMac(deviceViewBean.getGwMac());
        for (int i = 0; i < deviceViewBeanList.size(); i++) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(deviceViewBeanList.get(i).getEpid());
            if (deviceViewBean == null) {
                break;
            }
            if ("1".equals(deviceViewBean.getGroupFlag()) || "1".equals(deviceViewBean.getHidden())) {
                continue;
            }
            // etype is a hex string: "0B" parses to 11 and "FD" to 253, so both are skipped.
            int eType = Integer.parseInt(deviceViewBean.getEtype(), 16);
            if (eType == 1 || eType == 11 || eType == 253) {
                continue;
            }
            //在线设备0，离线设备1
            String isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            if (CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                // Any value other than "0", including null, is counted as offline.
                if ("0".equals(isOffLine)) {
                    onlineCount++;
                } else {
                    offlineCount++;
                }
            }
        }
        // A MAC equal to Constant.DEFAULT_MAC gets the main-gateway label; either label takes the
        // MAC in place of %s.
        String string = Constant.DEFAULT_MAC.equals(deviceViewBean.getGwMac()) ? "主网关地址：%s" : "网关地址：%s";
        tvOnline.setText(String.format("在线设备：%s个", onlineCount));
        tvOffline.setText(String.format("离线设备：%s个", offlineCount));
        tvMac.setText(String.format(string, deviceViewBean.getGwMac()));
    }

    /**
     * 初始化TabLayout和ViewPager
     */
    private void initTabLayoutAndViewPager() {
        // Cleared so a rebuild on event 10 does not add the same floors twice.
        mFloorBeanList.clear();
        List<String> floorList = IndexUtil.getFloorList();
        for (String strings : floorList) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(strings);
            // Floors without permission get no tab and no page.
            if (!floorBean.isHasPermission()) {
                continue;
            }
            mFloorBeanList.add(floorBean);//只添加有权限楼层
        }
        // Sized before handleData runs, so each title can be filled by index and read later by the
        // tab mediator.
        final String[] titles = new String[mFloorBeanList.size()];
        // handleView reads mFragmentList and titles, both of which handleData fills.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Cleared so that a rebuild replaces the old pages rather than adding to them.
                mFragmentList.clear();
                for (int i = 0; i < mFloorBeanList.size(); i++) {
                    FloorBean floorBean = mFloorBeanList.get(i);
                    titles[i] = floorBean.getName();
                    CommonDeviceFragment fragment = new CommonDeviceFragment();
                    Bundle bundle = new Bundle();
                    // The page receives its floor position, data type TYPE_GATEWAY_LIST and this gateway's MAC, so
                    // it lists only this gateway's devices on that floor.
                    bundle.putSerializable("key_position", i);
                    bundle.putInt("key_data_type", CommonDeviceFragment.TYPE_GATEWAY_LIST);
                    bundle.putString("key_gateway", deviceViewBean.getGwMac());
                    fragment.setArguments(bundle);
                    mFragmentList.add(fragment);
                }
            }

            @Override
            public void handleView() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // -1 is ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT, which leaves offscreen page
                    // keeping to the underlying RecyclerView.
                    mViewPager.setOffscreenPageLimit(-1);
                    // The adapter returns the prebuilt fragments from mFragmentList instead of
                    // creating new ones, so the page count equals the number of permitted floors.
                    mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                        @NonNull
                        @Override
                        public Fragment createFragment(int position) {
                            return mFragmentList.get(position);
                        }

                        @Override
                        public int getItemCount() {
                            return mFragmentList.size();
                        }
                    });
                    // Each tab gets a TextView labelled titles[position]. The empty state set
                    // matches any state and comes last, so the text is orange when selected and
                    // white otherwise.
                    mediator = new TabLayoutMediator(mTabLayout, mViewPager, (tab, position) -> {
                        TextView textView = new TextView(mActivity);
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected},   //选中
                                new int[]{}                                 //正常
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.orange),
                                getResources().getColor(R.color.white)
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);

                        textView.setText(titles[position]);
                        textView.setTextSize(14);
                        textView.setTextColor(colorStateList);
                        textView.setGravity(Gravity.CENTER);
                        tab.setCustomView(textView);
                    });
                    mediator.attach();

                    // One floor hides the tab strip; zero floors leaves its visibility unchanged.
                    if (mFloorBeanList.size() == 1) {
                        mTabLayout.setVisibility(View.GONE);
                    } else if (mFloorBeanList.size() > 1) {
                        mTabLayout.setVisibility(View.VISIBLE);
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the adapter or mediator setup is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends " (离线)" when the stored state for this epid is "1"; for example, a device named
     * "Hub" shows as "Hub (离线)".
     */
    private void updateTitle() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
    }

    /**
     * 发送mqtt获取在线离线设备列表
     */
    private void sendMqttGetDevOnOfflineListMsg() {
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttOnOfflineDeviceList(deviceViewBean);
        // A null request means nothing is posted.
        if (request == null) {
            return;
        }
        // The request is handed to an event-bus subscriber as type 4609; this fragment does not
        // send it itself.
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    private void saveXml() {
        showLoading();
        // Uploads "app,dev" for this gateway's MAC; each of the three callbacks dismisses the
        // loading view.
        AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceViewBean.getGwMac(), new RequestCallBack() {
            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("网络错误，请检查网络");
            }

            @Override
            public void onSuccess(String tag, Object responseObj) throws Exception {
                loadingDismiss();
                // Type 18 also reaches this fragment's own onMoonEvent, which restores the title
                // and action bar.
                EventBus.getDefault().post(new MessageEvent(18, null));
            }

            @Override
            public void onFailure(String tag, Object responseObj) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_add_device:
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_device_info", deviceViewBean);
                startActivity(SearchDeviceActivity.class, bundle);
                break;
            case R.id.tv_mac:
                // Copies the bare MAC, without the address label shown in tvMac.
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, deviceViewBean.getGwMac()));
                BdToastUtil.show("已复制");
                break;
            case R.id.iv_icon:
                // Opens the same asset image that initView loaded into ivIcon, with ivIcon passed
                // as the source view.
                ImageShowActivity.startImageActivity(mActivity, ivIcon, CommonToolUtils.getBgByEtypeModel(deviceViewBean.getEtype(), deviceViewBean.getModel()));
                break;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // While DeviceListFragment is in edit mode, back leaves that mode, posts 18 to restore the
        // action bar and consumes the press, so a second back is needed to leave the screen.
        if (DeviceListFragment.isEditMode()) {
            DeviceListFragment.setEditMode(false);
            EventBus.getDefault().post(new MessageEvent(18, null));
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE) { // 修改完设备信息
            if (resultCode == Activity.RESULT_OK) {
                DeviceViewBean previous = deviceViewBean;
                // An empty epid means the bean itself came back under the other key; otherwise the
                // bean is looked up again by epid.
                String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                if (StringUtils.isEmpty(epid)) {
                    deviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                } else {
                    deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                }
                if (deviceViewBean == null) deviceViewBean = previous; // the device is gone: the previous one stays
                // Only the title is refreshed; the header counts and address are left as they
                // were.
                updateTitle();
            }
        }
    }

    /**
     * One page per entry of mFloorBeanList; the adapter, the title tap and handleData all share
     * this list.
     */
    List<CommonDeviceFragment> mFragmentList = new ArrayList<>();

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // 27 closes this screen, 10 rebuilds the pages and counts and posts the request again, and
        // 4376 only recounts.
        switch (messageEvent.getType()) {
            case 27:
                pop();
                break;
            case 10:
                initData();
                break;
            case 17: //移除设备
                // Guards events that arrive before initView has assigned the action bar.
                if (mMyActionBar != null) {
                    mMyActionBar.setTitle("移除设备");
                    mMyActionBar.showTextRight();
                    mMyActionBar.hideImgRight();
                }
                break;
            case 18: //退出编辑模式
                if (mMyActionBar != null) {
                    updateTitle();
                    mMyActionBar.hideTextRight();
                    mMyActionBar.showImgRight();
                }
                break;
            case 4376:
                gatewayInfo();
                break;
        }
    }

}
