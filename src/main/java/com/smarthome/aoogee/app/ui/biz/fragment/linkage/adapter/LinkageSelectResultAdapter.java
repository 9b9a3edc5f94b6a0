/*
 * Drives an expandable list for picking linkage results. Group rows show a name with zone and type
 * filter bars, and child rows show an app message, a short message, a video monitor or a device,
 * each with a selection switch. Tapping a child flips its selected flag and redraws the list.
 * Monitor children in group 2 are single-choice and carry an IPCBean built from the tapped camera.
 * Filter bar taps go to a LinkageSelectConditionAdapter.FilterListener, and the group list is
 * fixed at construction.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.IPCBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class LinkageSelectResultAdapter extends BaseExpandableListAdapter implements LevitateHeaderExpandListView.HeaderAdapter {
	private final Context mContext;
	private final LevitateHeaderExpandListView mLevitateHeaderExpandListView;
	// There is no setter, so content changes go into this same list; the monitor click path
	// assumes a group exists at index 2.
	private final List<LinkageSelectGroup> mList;// 数据源
	// Typed as the condition adapter's interface, not as the FilterListener nested in this class.
	private LinkageSelectConditionAdapter.FilterListener listener;
	public LinkageSelectResultAdapter(Context context, LevitateHeaderExpandListView levitateHeaderExpandListView, List<LinkageSelectGroup> list) {
		mContext = context;
		mLevitateHeaderExpandListView = levitateHeaderExpandListView;
		mList = list;
	}

	// 获取组数量
	@Override
	public int getGroupCount() {
		return mList.size();
	}
	// 获取子数量
	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getChildren().size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getChildren().get(childPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		//显示区域和设备类型
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_head,null);
		TextView tv_name = convertView.findViewById(R.id.tv_name);

		ImageView iv_expend = convertView.findViewById(R.id.iv_expend);
		LinearLayout ll_filter = convertView.findViewById(R.id.ll_filter);
		LinearLayout ll_area = convertView.findViewById(R.id.ll_area);
		LinearLayout ll_etype = convertView.findViewById(R.id.ll_etype);
		final ImageView iv_areaArrow = convertView.findViewById(R.id.iv_area_arrow);
		final ImageView iv_etypeArrow = convertView.findViewById(R.id.iv_etype_arrow);
		TextView tv_area = convertView.findViewById(R.id.tv_area);
		TextView tv_etype = convertView.findViewById(R.id.tv_etype);

		LinkageSelectGroup linkageSelectGroup = mList.get(groupPosition);
		// Writes the list's expanded state back onto the group object each time the row is drawn.
		linkageSelectGroup.setSelected(isExpanded);
		tv_name.setText(linkageSelectGroup.getName());
		tv_area.setText(CommonToolUtils.getAreaNameByAreaId(linkageSelectGroup.getZoneId()));
		tv_etype.setText(CommonToolUtils.getDeviceTypeNameByEtype(linkageSelectGroup.getEtype()));

		if (isExpanded) {
			iv_expend.setImageResource(R.mipmap.ic_arrow_up);
			// Group 0 has no filter bar, group 1 has only the zone filter, and later groups have
			// both zone and type.
			if(groupPosition == 0){
				ll_filter.setVisibility(View.GONE);
			}else if(groupPosition == 1){
				ll_filter.setVisibility(View.VISIBLE);
				ll_etype.setVisibility(View.GONE);
			}else{
				ll_filter.setVisibility(View.VISIBLE);
				ll_etype.setVisibility(View.VISIBLE);
			}
		} else {
			// 箭头(默认是向下的)
			iv_expend.setImageResource(R.mipmap.ic_arrow_down);
			ll_filter.setVisibility(View.GONE);
		}

		ll_area.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onShowAreaQPW(groupPosition, iv_areaArrow);
				}

			}
		});
		ll_etype.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null){
					listener.onShowEtypeQPW(groupPosition, iv_etypeArrow);
				}
			}
		});
		return convertView;
	}

	/**
	 * 二级列表数据
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_child,null);
		ImageView iv_img = convertView.findViewById(R.id.iv_img);
		TextView tv_name = convertView.findViewById(R.id.tv_name);
		TextView tv_des = convertView.findViewById(R.id.tv_des);
		final ImageView iv_sel = convertView.findViewById(R.id.iv_sel);
		final LinkageSelectChild linkageSelectChild = mList.get(groupPosition).getChildren().get(childPosition);
		if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_APP){
			// 消息
			iv_img.setImageResource(R.mipmap.ic_msg);
			// App messages show their description, while short messages below hide it.
			tv_des.setVisibility(View.VISIBLE);
			tv_name.setText(linkageSelectChild.getName());
			tv_des.setText(linkageSelectChild.getDes());
		}else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_SHORT_MSG){
			iv_img.setImageResource(R.mipmap.ic_msg);
			tv_des.setVisibility(View.GONE);
			tv_name.setText(linkageSelectChild.getName());
		}else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR){
			// 动作：视频监控
			iv_img.setImageResource(R.mipmap.ic_monitor);
			// Monitor rows never set tv_des visibility, so it keeps the default of the freshly
			// inflated layout.
			tv_name.setText(linkageSelectChild.getName());
			tv_des.setText(linkageSelectChild.getDes());
		}else {
			iv_img.setImageResource(R.mipmap.ic_launcher);
			tv_des.setVisibility(View.VISIBLE);

			// These are defaults for a child whose object is neither bean type. The name stays
			// empty and iType stays 0, which falls to the asset-icon branch with an empty
			// DeviceViewBean.
			DeviceIBean deviceIBean = new DeviceIBean();
			DeviceViewBean deviceViewBean = new DeviceViewBean();
			String deviceName = "";
			int iType = 0;
			if (linkageSelectChild.getObject() instanceof DeviceIBean){
				deviceIBean = (DeviceIBean) linkageSelectChild.getObject();

				// The DeviceViewBean for a DeviceIBean comes from the epid lookup and feeds the
				// icon helpers below.
				deviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
				deviceName = deviceIBean.getName();
				// Hex parse: etype "2" gives 2 and "1A" gives 26.
				iType = Integer.parseInt(deviceIBean.getEtype(),16);
			}else if (linkageSelectChild.getObject() instanceof DeviceViewBean){
				deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
				deviceName = deviceViewBean.getName();
				iType = Integer.parseInt(deviceViewBean.getEtype(),16);
			}
			tv_name.setText(deviceName);
			tv_des.setText(linkageSelectChild.getDes());

			// Etype 1 shows the scene icon and etype 2 a drawable from getDoIconBeanByDev. Other
			// types show an asset image picked by etype and model.
			if (iType == 1){
				// 场景
				iv_img.setImageResource(R.mipmap.ic_scene);
			}else if (iType == 2){
				iv_img.setImageResource(CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
			}else {
				String icon = CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel());
				GlideUtil.loadImageFromAssert(mContext, icon, iv_img);
			}
		}

		// The switch image reflects the child's selected flag at draw time.
		iv_sel.setImageResource(linkageSelectChild.isSelected() ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target state is read here, before the monitor loop below can clear this
				// child's flag.
				boolean b = !linkageSelectChild.isSelected();
				// 是在这个地方，让其他child不相关的，不选中
				if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR){
					// 视频监控
					for (LinkageSelectChild child : mList.get(2).getChildren()){
						// Every monitor in group 2 loses its selection and IPCBean, so at most one
						// monitor stays selected, and tapping the selected one leaves none.
						if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR){
							child.setSelected(false);
							child.setIpcBean(null);
						}
					}
					if (b){
						// A monitor child's object is cast to EZDeviceInfo. The new IPCBean gets
						// action "1" and uses the device serial as both did and mac.
						EZDeviceInfo ezDevice = (EZDeviceInfo) linkageSelectChild.getObject();
						IPCBean ipcBean = new IPCBean();
						ipcBean.setAction("1");
						ipcBean.setDid(ezDevice.getDeviceSerial());    // 设备序列号
						ipcBean.setMac(ezDevice.getDeviceSerial());

						linkageSelectChild.setIpcBean(ipcBean);
					}
				}

				// Non-monitor children toggle freely with no exclusion rule.
				linkageSelectChild.setSelected(b);
				notifyDataSetChanged();
				return;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Taps are handled by the row listeners set in getChildView instead.
		return false;
	}
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// The state codes are 2 for the group's last child, 0 for the row of a collapsed group,
		// and 1 otherwise. In an empty group childCount - 1 is -1, so its group row returns 2.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1 && !mLevitateHeaderExpandListView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
		// Only the group name is copied into the floating header.
		String groupData = mList.get(groupPosition).getName();
		((TextView) header.findViewById(R.id.tv_name)).setText(groupData);
	}
	// Taps on the header filters call onShowAreaQPW and onShowEtypeQPW on this listener.
	public void setFilterListener(LinkageSelectConditionAdapter.FilterListener listener){
		this.listener = listener;
	}
	// Separate from LinkageSelectConditionAdapter.FilterListener; the listener field of this
	// adapter does not use this type.
	public interface FilterListener{
		void onClick(int position);
	}
}
