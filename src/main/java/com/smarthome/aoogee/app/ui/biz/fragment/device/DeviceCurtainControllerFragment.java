/*
 * Shows a controller device and lists the curtains attached to it. initParams reads the
 * DeviceViewBean, initView finds the views, and initData fills in the title and parent name and
 * then builds the list. Each row's title opens that curtain's own fragment, chosen by RouterUtil,
 * and its config button opens FP60CurtainConfigFragment. Tapping the parent name opens the parent
 * device, or the gateway when no parent device is found.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.RouterUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceCurtainControllerFragment extends BaseSupportBackFragment {

    /**
     * Request code that onActivityResult checks for.
     */
    private static final int REQUEST_CODE_BIND_DEVICE = 301;

    DeviceViewBean mDeviceViewBean;
    TextView tvParent;
    RecyclerView recyclerView;
    MyActionBar myActionBar;
    CurtainAdapter mAdapter;
    List<DeviceViewBean> mList = new ArrayList<>();

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Reads from the bundle passed in, under the same "key_device_bean" key that child
        // fragments later receive.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable("key_device_bean");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain_controller;
    }

    @Override
    public void initView(View container) {
        myActionBar = findView(R.id.myActionBar);
        tvParent = findView(R.id.tv_parent_name);
        // Taps on the parent name reach viewClickEvent.
        tvParent.setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        myActionBar.setRightImg(R.mipmap.icon_more_white);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            public void click() {
                Bundle args = new Bundle();
                args.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                // Opens the device info screen with request code 101, passing only the epid.
                startActivityForResult(DeviceInfoDetailActivity.class, args, 101);

            }
        });
        if (mDeviceViewBean != null) {
            myActionBar.setTitle(mDeviceViewBean.getName());
            // The parent is looked up as epid, then parent epid, then device. When that gives
            // null, the gateway matching the device's gwMac is shown instead.
            String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
            DeviceViewBean device = IndexUtil.getDeviceByEpid(epidFindParentEpid);
            if (device != null) {
                tvParent.setText(device.getName());
            } else {
                DeviceViewBean gateway = IndexUtil.getGatewayByMac(mDeviceViewBean.getGwMac());
                tvParent.setText(gateway.getName());
            }
        }
        initAdapter();

    }

    private void initAdapter() {
        // mList is cleared first, so calling initAdapter again rebuilds the list rather than
        // appending to it.
        mList.clear();
        for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
            String recordid = mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid();
            // Each sub-entry's epid is resolved through IndexUtil and added in the sub-list's
            // order, whatever the lookup returns.
            DeviceViewBean device = IndexUtil.getDeviceByEpid(recordid);
            mList.add(device);
        }
        mAdapter = new CurtainAdapter(R.layout.item_fp60_curtain, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?,?> adapter, View view, int position) {

            }
        });
        // Only these two child ids trigger the child click listener below.
        mAdapter.addChildClickViewIds(R.id.tv_title, R.id.tv_config);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?,?> adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_title:
                        DeviceViewBean item = (DeviceViewBean) adapter.getItem(position);
                        // RouterUtil picks the fragment that matches the tapped curtain.
                        BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(item);
                        start(fragment);
                        break;
                    case R.id.tv_config:
                        FP60CurtainConfigFragment curtainConfigFragment = new FP60CurtainConfigFragment();
                        Bundle args = new Bundle();
                        // The tapped curtain is handed over under the key the config fragment
                        // reads.
                        args.putSerializable("key_device_bean", (DeviceViewBean) adapter.getItem(position));
                        curtainConfigFragment.setArguments(args);
                        start(curtainConfigFragment);
                        break;
                }

            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_parent_name:
                String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
                DeviceViewBean device = IndexUtil.getDeviceByEpid(parentEpid);
                // Same fallback as initData: with no parent device, the gateway is opened.
                if (device == null) {
                    DeviceViewBean gateway = IndexUtil.getGatewayByMac(mDeviceViewBean.getGwMac());
                    jumpParent(gateway);
                } else {
                    jumpParent(device);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND_DEVICE && resultCode == Activity.RESULT_OK) {
            DeviceViewBean serializableExtra = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
        }
    }

    private static class CurtainAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public CurtainAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
            // Labels rows as "窗帘" plus a 1-based position, so the third row reads "窗帘3". indexOf
            // matches by equals, so an item equal to an earlier one gets that earlier number.
            holder.setText(R.id.tv_title, "窗帘" + (getData().indexOf(deviceViewBean) + 1));
        }
    }
}
