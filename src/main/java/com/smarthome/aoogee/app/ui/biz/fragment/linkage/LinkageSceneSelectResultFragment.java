/*
 * Lets the user pick devices for a linkage scene and returns the chosen children to the calling
 * fragment. initData builds, through handleTimeConsumingOperation, a group "全部设备" holding every
 * listed device, followed by one group per floor and zone. It also records the epids and monitor
 * entry passed in as the earlier choice. handleView then shows the list. The adapter shares mList
 * and mList_selectedEpid with this fragment. The action bar's right text collects the children of
 * group 0 whose epid is in mList_selectedEpid, adds back the earlier monitor entry when there was
 * one, and returns them as a RESULT_OK result.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSceneSelectResultAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectGroup;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择场景设备-结果
 */

public class LinkageSceneSelectResultFragment extends BaseSupportBackFragment {

	/**
	 * The same key carries the earlier choice in the arguments and the new choice in the result
	 * bundle.
	 */
	public static final String KEY_LINKAGESELECTCHILD = "key_linkageselectchild";

	private MyLoadStateView mMyLoadStateView;
	private ExpandableListView mExpandListView;
	private final List<LinkageSelectGroup> mList = new ArrayList<>();
	/**
	 * Given to the adapter at construction; the confirm handler treats a device as chosen exactly
	 * when its epid is in this list.
	 */
	private final List<String> mList_selectedEpid = new ArrayList<>();
	private LinkageSceneSelectResultAdapter mAdapter;

	private IPCBean mIPCBean;
	private List<LinkageSelectChild> mList_child_device;

	private ArrayList<LinkageSelectChild> mList_linkageSelectChild = new ArrayList<>();

	@Override
	protected void initParams(Bundle arguments) {
		super.initParams(arguments);

	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_linkage_scene_add_result;
	}

	@Override
	public void viewClickEvent(View v) {

	}

	@Override
	public void initView(View view) {
		MyActionBar myActionBar = findView(R.id.myActionBar);
		myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
			@Override
			public void click() {
				// The list only becomes visible in handleView, and until then mList may be empty,
				// so mList.get(0) below would fail.
				if (mExpandListView.getVisibility() != View.VISIBLE) {
					return;
				}
				mList_linkageSelectChild = new ArrayList<>();
				// Group 0 is the all-devices group inserted at index 0 in handleData. Zone groups
				// hold the same child objects, so scanning only group 0 adds each device at most
				// once.
				LinkageSelectGroup linkageSelectGroup = mList.get(0);
				List<LinkageSelectChild> children = linkageSelectGroup.getChildren();
				if(children!=null){
					for (LinkageSelectChild child : children) {
						// -3: IPC 子项
						if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
						} else {
							// Only non-monitor children are cast, since monitor children carry an
							// IPC bean and not a DeviceViewBean.
							DeviceViewBean deviceBean = (DeviceViewBean) child.getObject();
							if (mList_selectedEpid.contains(deviceBean.getEpid())) {
								mList_linkageSelectChild.add(child);
							}
						}
					}
				}

				if (mIPCBean != null) {
					// mIPCBean is only set from a monitor entry in this same argument list, so the
					// list is present here. The first monitor child found is kept unchanged.
					ArrayList<LinkageSelectChild> previous = (ArrayList<LinkageSelectChild>) getArguments().getSerializable(KEY_LINKAGESELECTCHILD);
					for (LinkageSelectChild child : previous) {
						if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
							mList_linkageSelectChild.add(child);
							break;
						}
					}
				}

				// With nothing chosen a prompt is shown and the fragment stays open.
				if (mList_linkageSelectChild.isEmpty()) {
					BdToastUtil.show("至少选择一个设备");
				} else {
					// A fresh list is sent so later changes to mList_linkageSelectChild do not
					// change the result.
					ArrayList<LinkageSelectChild> objects = new ArrayList<>();
					objects.addAll(mList_linkageSelectChild);
					Bundle bundle = new Bundle();
					bundle.putSerializable(KEY_LINKAGESELECTCHILD, objects);
					setFragmentResult(Activity.RESULT_OK, bundle);
					pop();
				}
			}

		});
		mMyLoadStateView = findView(R.id.myLoadStateView);
		mExpandListView = findView(R.id.levitateHeaderExpandListView);
		mAdapter = new LinkageSceneSelectResultAdapter(mActivity, mExpandListView, mList, mList_selectedEpid);
		mExpandListView.setAdapter(mAdapter);
	}

	@Override
	public void initData() {

		mMyLoadStateView.showLoadStateView(1);
		mExpandListView.setVisibility(View.GONE);
		handleTimeConsumingOperation(new TimeConsumingOperationListener() {
			@Override
			public void handleData() {
				// May be null when no earlier choice was passed; the loop below checks for that.
				mList_linkageSelectChild = (ArrayList<LinkageSelectChild>) getArguments().getSerializable(KEY_LINKAGESELECTCHILD);

				// 添加-全部设备分组-下得子项
				LinkageSelectGroup linkageSelectGroup = new LinkageSelectGroup();
				linkageSelectGroup.setName("全部设备");
				mList_child_device = new ArrayList<>();

				List<FloorBean> floorBeanList = StoreAppMember.getInstance().getHomeBean(mActivity).getFloorBeanList();
				for (int i = 0; i < floorBeanList.size(); i++) {
					FloorBean floorBean = floorBeanList.get(i);
					List<ZoneBean> zoneBeanList = floorBean.getmZoneList();
					for (ZoneBean zoneBean : zoneBeanList) {
						List<DeviceViewBean> allDeviceList = zoneBean.getDeviceList();

						LinkageSelectGroup linkageSelectGroup_ = new LinkageSelectGroup();
						// Floor and zone names are joined with no separator here, while the
						// description joins them with a space.
						linkageSelectGroup_.setName(floorBean.getName() + zoneBean.getName());
						List<LinkageSelectChild> children = new ArrayList<>();
						for (DeviceViewBean device : allDeviceList) {
							LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
							// Etype is parsed as hexadecimal, e.g. "14" gives 0x14 and is skipped
							// below, while "0a" gives 10 and is kept. A string that is not hex
							// throws NumberFormatException.
							linkageSelectChild.setType(Integer.parseInt(device.getEtype(), 16));
							linkageSelectChild.setObject(device);
							linkageSelectChild.setName(device.getName());
							linkageSelectChild.setDes(floorBean.getName() + " " + zoneBean.getName());

							// 剔除设备类型 0x01、0x10、0x14
							if (Integer.parseInt(device.getEtype(), 16) == 0x01 ||
									Integer.parseInt(device.getEtype(), 16) == 0x10 ||
									Integer.parseInt(device.getEtype(), 16) == 0x14) {
								continue;
							}
							mList_child_device.add(linkageSelectChild);
							children.add(linkageSelectChild);
						}

						// A zone left with no devices after the type filter gets no group.
						if (!children.isEmpty()) {
							linkageSelectGroup_.setChildren(children);
							mList.add(linkageSelectGroup_);
						}
					}
				}

				linkageSelectGroup.setChildren(mList_child_device);
				// Inserted after the zone groups are appended, so the all-devices group is always
				// first, which the confirm handler relies on.
				mList.add(0, linkageSelectGroup);


				if (mList_linkageSelectChild != null) {
					for (LinkageSelectChild child : mList_linkageSelectChild) {
						if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
							// If several monitor children were passed, the last one sets mIPCBean.
							mIPCBean = child.getIpcBean();
						} else {
							DeviceViewBean deviceBean = (DeviceViewBean) child.getObject();
							// Only epids are kept, so the children built above match the earlier
							// choice by epid even though they are different objects.
							mList_selectedEpid.add(deviceBean.getEpid());
						}
					}
				}

			}

			@Override
			public void handleView() {
				// Runs after handleData, switching the load-state view back and showing the
				// now-filled list.
				mMyLoadStateView.showLoadStateView(0);
				mExpandListView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
