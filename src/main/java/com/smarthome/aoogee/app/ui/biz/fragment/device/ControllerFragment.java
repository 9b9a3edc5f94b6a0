/*
 * Shows a controller device's detail screen: the device name with an offline mark, its icon,
 * counts of the sub-devices it drives by type, and one CommonDeviceFragment page per permitted
 * floor in a ViewPager2 bound to a TabLayout. initParams reads the device bean and pop mode,
 * initView wires the action bar and icon, and initData builds the floor pages and then counts
 * sub-devices. Each of those two steps is a handleData/handleView pair, where handleView applies
 * what handleData left in shared fields. An event of type 10 reruns initData, and a result from
 * the device info screen swaps in the updated bean.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.CommonDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ImageShowActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ControllerFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    MyActionBar mMyActionBar;

    ImageView ivIcon;
    TabLayout mTabLayout;
    ViewPager2 mViewPager;
    TabLayoutMediator mediator;
    boolean isPop;
    /**
     * Request code shared by the startActivityForResult call in the action bar and the check in
     * onActivityResult, so both must keep the same value.
     */
    private  final  int REQUEST_CODE_UPDATE_DEVICE = 101;
    DeviceViewBean mDeviceViewBean;
    /**
     * Floors the account may see, in the order IndexUtil.getFloorList gives them; an index here is
     * both the tab position and the key_position passed to that floor's page.
     */
    List<FloorBean> mFloorBeanList = new ArrayList<>();
    /**
     * Pages currently shown; the whole list is replaced in handleView, and it is read by the
     * adapter and by the title-click scroll.
     */
    List<CommonDeviceFragment> mFragmentList = new ArrayList<>();
    /**
     * Online flag from MyApplication; only the value "1" adds the offline suffix to the title.
     */
    String isOffLine;
    TextView tvDo,tvDi,tvDim,tvTemp;
    /**
     * Written in the counting handleData and read in its handleView; they are reset to zero on
     * each initData so reloads do not accumulate.
     */
    int doCount,diCount,dimCount,tempCount;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Type 10 triggers a full reload: the floor pages are rebuilt and the sub-device counts
        // recomputed.
        if (messageEvent.getType() == 10) {
            initData();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The bean comes from the bundle passed in, while is_pop is read from getArguments(); a
        // missing is_pop defaults to true, which enables swipe-back and makes the back button pop
        // the fragment.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(ControllerFragment.KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_controller;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        //判断当前登录的帐户是否有编辑权限
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        }else{
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // The key sent here is the one onActivityResult reads back, so the detail screen
                // can return the device's possibly changed epid.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid",mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class,bundle,REQUEST_CODE_UPDATE_DEVICE);
            }
        });
        // The right text acts as the completion action and uploads the configuration through
        // saveXml.
        mMyActionBar.setRightText("完成");
        mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                saveXml();
            }
        });
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // In pop mode the fragment leaves the back stack; otherwise the host activity is
                // finished, if the fragment is still attached to one.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        // Tapping the title scrolls the visible page to the top; the size check covers the time
        // before handleView installs the pages, when the list is still empty and the current item
        // is 0.
        mMyActionBar.setTitleOnClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // 点击向上滚到顶部。
                if (mViewPager.getCurrentItem() < mFragmentList.size())
                    mFragmentList.get(mViewPager.getCurrentItem()).scrollToTop();
            }
        });

        // The icon asset is chosen from the device's etype and model, and tapping the icon opens
        // the same asset full screen through viewClickEvent.
        ivIcon = findView(R.id.iv_icon);
        ivIcon.setOnClickListener(this);
        //设置控制面板的图标
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getBgByEtypeModel(mDeviceViewBean.getEtype(),mDeviceViewBean.getModel()), ivIcon);

        mTabLayout = findView(R.id.tabLayout);
        mViewPager = findView(R.id.viewPager);

        tvDo = findView(R.id.tv_do);
        tvDi = findView(R.id.tv_di);
        tvDim = findView(R.id.tv_dim);
        tvTemp = findView(R.id.tv_temp);
    }
    @Override
    public void initData() {
        // The floor pages are built in their own background step, separate from the counting step
        // below.
        initTabLayoutAndViewPager();

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {

            @Override
            public void handleData() {
                // Only fields are written here; handleView below applies them to the views.
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                doCount = diCount = dimCount = tempCount = 0;
                // Only sub-lights that still resolve to a device by epid and that
                // CommonToolUtils.showDevice allows are counted.
                for (int i=0;i<mDeviceViewBean.getSub().getsLightBeanList().size();i++) {
                    SLightBean sLightBean = mDeviceViewBean.getSub().getsLightBeanList().get(i);
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(sLightBean.getEpid());
                    if (deviceViewBean != null && CommonToolUtils.showDevice(mActivity,deviceViewBean.getEpid())) {
                        // etype is parsed as hexadecimal and ctype as decimal: etype "20" gives
                        // 0x20, so with ctype "6" it counts as dimming, while etype "21" counts as
                        // DI whatever its ctype. A non-numeric value throws NumberFormatException.
                        int etype = Integer.parseInt(deviceViewBean.getEtype(),16);
                        int ctype = Integer.parseInt(deviceViewBean.getCtype());
                        // With etype 2 or 0x20, ctype 1 counts as DO, 6 as dimming and 24 as
                        // colour temperature; any other ctype is not counted.
                        if (etype == 2 || etype == 0x20) {
                            if (ctype == 1) {
                                doCount++;
                            } else if (ctype == 6) {
                                dimCount++;
                            } else if (ctype == 24) {
                                tempCount++;
                            }
                        } else if (etype == 0x21) {
                            diCount++;
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                // A zero count hides its line instead of showing 0, and each nonzero count gets
                // its own TextView.
                if (doCount == 0) {
                    tvDo.setVisibility(View.GONE);
                } else {
                    tvDo.setVisibility(View.VISIBLE);
                    tvDo.setText(String.format("DO设备：%s个", doCount));
                }

                if (diCount == 0) {
                    tvDi.setVisibility(View.GONE);
                } else {
                    tvDi.setVisibility(View.VISIBLE);
                    tvDi.setText(String.format("DI设备：%s个", diCount));
                }

                if (dimCount == 0) {
                    tvDim.setVisibility(View.GONE);
                } else {
                    tvDim.setVisibility(View.VISIBLE);
                    tvDim.setText(String.format("调光设备: %s个", dimCount));
                }

                if (tempCount == 0) {
                    tvTemp.setVisibility(View.GONE);
                } else {
                    tvTemp.setVisibility(View.VISIBLE);
                    tvTemp.setText(String.format("色温设备：%s个", tempCount));
                }

                // When isOffLine is "1" the title becomes the name followed by " (离线)"; any other
                // value, null included, leaves the bare name.
                mMyActionBar.setTitle(mDeviceViewBean.getName()+("1".equals(isOffLine) ? " (离线)" : ""));
            }
        });
    }

    /**
     * 初始化tablayout标题及楼层数据
     */
    private void initTabLayoutAndViewPager() {
        // The floor list is cleared and the page list replaced so that a repeat initData does not add floors or pages twice.
        mFloorBeanList.clear();
        // Each floor id is resolved to its bean and floors without permission are dropped, so
        // there can be fewer tabs than floors.
        List<String> locationIds = IndexUtil.getFloorList();
        for (String locationId : locationIds) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(locationId);
            if (!floorBean.isHasPermission()) {
                continue;
            }
            mFloorBeanList.add(floorBean);
        }
        // titles has one slot per permitted floor and is filled in handleData; onConfigureTab
        // indexes it by tab position, which lines up because the adapter reports the same count.
        final String[] titles = new String[mFloorBeanList.size()];
        final List<CommonDeviceFragment> fragmentList = new ArrayList<>();
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // The pages are built into a new list that handleView installs in the field,
                // which the adapter below reads.
                for (int i = 0; i < mFloorBeanList.size(); i++) {
                    FloorBean floorBean = mFloorBeanList.get(i);
                    titles[i] = floorBean.getName();
                    // Every page gets the same controller bean and gateway; only key_position
                    // differs, telling the page which floor it shows.
                    CommonDeviceFragment commonDeviceFragment = new CommonDeviceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_position", i);
                    bundle.putInt("key_data_type", CommonDeviceFragment.TYPE_CONTROLLER_LIST);
                    bundle.putString("key_gateway",mDeviceViewBean.getGwMac());
                    bundle.putSerializable("key_dev_bean",mDeviceViewBean);
                    commonDeviceFragment.setArguments(bundle);
                    fragmentList.add(commonDeviceFragment);
                }
            }

            @Override
            public void handleView() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // If the fragment is no longer attached, the built pages are dropped and no
                // adapter is set.
                if (getHost() == null) return;
                // The field is swapped here, on the view side, just before the adapter that reads
                // it is created.
                mFragmentList = fragmentList;
                mViewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
                // 设置适配器
                mViewPager.setAdapter(new FragmentStateAdapter(getChildFragmentManager(), getLifecycle()) {
                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        // Returns the prebuilt instance for that floor rather than creating a new
                        // one.
                        return mFragmentList.get(position);
                    }

                    @Override
                    public int getItemCount() {
                        return mFragmentList.size();
                    }
                });
                // 绑定
                mediator = new TabLayoutMediator(mTabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        //设置Tab的样式
                        TextView textView = new TextView(mActivity);
                        //字体颜色
                        int[][] states = new int[][]{
                                new int[]{android.R.attr.state_selected},
                                new int[]{}
                        };
                        // The selected state comes first because ColorStateList uses the first
                        // matching entry and the empty state set matches every state; selected
                        // tabs are orange, all others white.
                        int[] colors = new int[]{getResources().getColor(R.color.orange), getResources().getColor(R.color.white)};
                        ColorStateList colorStateList = new ColorStateList(states, colors);

                        textView.setText(titles[position]);
                        textView.setTextSize(14);
                        textView.setTextColor(colorStateList);
                        textView.setGravity(Gravity.CENTER);
                        tab.setCustomView(textView);
                    }
                });
                // 最后不要忘了，这玩意默认状态是没启动的
                mediator.attach();
            }
        });
    }

    private void saveXml() {
        showLoading();
        // Uploads the "app,dev" configuration for this device's gateway; on success event 18 is
        // posted to the bus.
        AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev",mDeviceViewBean.getGwMac(), new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object obj) throws Exception {
                // The loading dialog is dismissed in every outcome; failure and network errors
                // also show a toast.
                loadingDismiss();
                EventBus.getDefault().post(new MessageEvent(18, null));
            }

            @Override
            public void onFailure(String tag, Object msg) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("网络错误，请检查网络");
            }
        });
    }
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_icon:
                // Opens the same asset that initView loaded into the icon, with the icon view
                // passed along.
                ImageShowActivity.startImageActivity(mActivity, ivIcon, CommonToolUtils.getBgByEtypeModel(mDeviceViewBean.getEtype(),mDeviceViewBean.getModel()));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the device info request is handled; any other result leaves
        // the bean unchanged.
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE && resultCode == Activity.RESULT_OK) {
            {
                //如果设备epid有传过来，就用epid
                String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                // A returned epid is looked up fresh; otherwise the serialized bean is used.
                // Either can give null, and the current bean is then kept.
                DeviceViewBean deviceViewBean;
                if(StringUtils.isEmpty(epid)){
                    deviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                }else{
                    deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                }
                if (deviceViewBean != null) {
                    mDeviceViewBean = deviceViewBean;
                    // Only the title is refreshed here, without the offline suffix; the counts and
                    // pages keep the old data until the next initData.
                    mMyActionBar.setTitle(mDeviceViewBean.getName());
                }
            }
        }
    }
}
