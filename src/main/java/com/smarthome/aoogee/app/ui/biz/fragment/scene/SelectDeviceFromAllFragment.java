/*
 * Lets the user pick several devices from every zone on every floor. The list has one header per
 * floor, followed directly by the devices of all that floor's zones, with no zone rows. Devices
 * whose hexadecimal type is 1 are left out. The action bar's right text returns the adapter's
 * current selection to the caller, and an empty selection only shows a toast.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norteren.org.atest.BeanStickItem;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.adapter.SelectDeviceFromAllAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.pinnedsectionlistview.PinnedSectionListView;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectDeviceFromAllFragment extends BaseSupportBackFragment {
    //fragment result key
    public static final String KEY_DEVICE_BEAN_LIST = "key_device_bean_list";       //选中的设备集合
    public static final String KEY_SELECTED_DEVICES = "key_selected_devices";       //已经被选择了的设备

    private MyLoadStateView mMyLoadStateView;
    private PinnedSectionListView mPinnedSectionListView;
    private SelectDeviceFromAllAdapter mAdapter;
    /**
     * This list is passed to the adapter when it is built. The confirm handler reads the selection
     * back through mAdapter.getSelectedDeviceList.
     */
    private List<DeviceViewBean> mSelectedDeviceList = new ArrayList<>();   //被选中的设备列表
    private List<BeanStickItem> mBeanStickItemList = new ArrayList<>();     //adapter数据源

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_select_devices;
    }

    @Override
    public void initView(View view) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                //返回选中的设备
                List<DeviceViewBean> selectedBeanList = mAdapter.getSelectedDeviceList();
                // Confirming with nothing selected shows a toast and keeps the page open.
                if (selectedBeanList.isEmpty()) {
                    BdToastUtil.show("至少选择一个设备");
                    return;
                }
                Bundle bundle = new Bundle();
                // The cast works only when the list returned by the adapter implements
                // Serializable, as ArrayList does.
                bundle.putSerializable(KEY_DEVICE_BEAN_LIST, (Serializable) selectedBeanList);
                setFragmentResult(Activity.RESULT_OK, bundle);
                pop();
            }
        });

        //初始化MyLoadStateView
        mMyLoadStateView = findView(R.id.myLoadStateView);

        //初始化PinnedSectionListView
        mPinnedSectionListView = findView(R.id.pinnedSectionListView);
        mPinnedSectionListView.setDividerHeight(0);

        //adapter初始化
        mAdapter = new SelectDeviceFromAllAdapter(
                mActivity, mSelectedDeviceList, mBeanStickItemList);
        mPinnedSectionListView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                //构造数据源
                //所有楼层的所有区域的所有设备
                List<FloorBean> floorBeanList = StoreAppMember.getInstance().getHomeBean(mActivity).getFloorBeanList();
                // pos is the floor's index and serves as the section number for the floor header
                // and for every device row under it.
                for (int pos = 0; pos < floorBeanList.size(); pos++) {
                    //楼层相关数据
                    FloorBean floorBean = floorBeanList.get(pos);
                    BeanStickItem beanStickItem1 = new BeanStickItem(1, pos,
                            mBeanStickItemList.size(), floorBean);                   //楼层包装成item
                    mBeanStickItemList.add(beanStickItem1);

                    //区域相关数据
                    List<ZoneBean> zoneList = floorBean.getmZoneList();

                    //遍历区域集合
                    for (ZoneBean zoneBean : zoneList) {
                        // The loops flatten all zones of a floor into one run of device rows, so
                        // devices from different zones sit next to each other under the same floor
                        // header.
                        for (DeviceViewBean deviceViewBean : zoneBean.getDeviceList()) {
                            String deviceType = deviceViewBean.getEtype();
                            // The type is parsed as hexadecimal: "01" gives 1 and is skipped,
                            // while "1A" gives 26 and is kept. A type that is not valid hex makes
                            // parseInt throw NumberFormatException.
                            if (Integer.parseInt(deviceType, 16) == 1) {
                                //类型为1的设备不可选择
                                continue;
                            }
                            // The third argument is the index this device row takes in the adapter
                            // list.
                            BeanStickItem beanStickItem2 = new BeanStickItem(0, pos,
                                    mBeanStickItemList.size(), deviceViewBean);   //设备包装成item
                            mBeanStickItemList.add(beanStickItem2);
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                //刷新界面
                mAdapter.notifyDataSetChanged();
                // State 2 is shown when no rows were built at all.
                if (mBeanStickItemList == null || mBeanStickItemList.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                }
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        view.getId();
    }
}
