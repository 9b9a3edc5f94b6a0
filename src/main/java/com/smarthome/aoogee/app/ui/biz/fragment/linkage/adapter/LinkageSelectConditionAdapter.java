/*
 * Drives an expandable list for picking linkage conditions. Each group row shows a name plus zone
 * and device-type filter bars, and each child row shows a time entry or a device with its icon and
 * a selection switch. Tapping a child flips its selected flag under exclusion rules checked
 * against group 1, then redraws the list. Tapping a filter bar passes the group position and that
 * bar's arrow image to the FilterListener given through setFilterListener. updateEtype narrows
 * group 2 to devices matching that group's zone and type.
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
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class LinkageSelectConditionAdapter extends BaseExpandableListAdapter implements LevitateHeaderExpandListView.HeaderAdapter {
	private final Context mContext;
	private final LevitateHeaderExpandListView mLevitateHeaderExpandListView;
	// Position matters: the click handler reads group 1 and updateEtype filters group 2, so those
	// indexes must exist when those paths run.
	private List<LinkageSelectGroup> mList;// 数据源
	private FilterListener listener;
	// Kept apart from the group so that each filtering pass starts from the unfiltered devices,
	// not from the previous result.
	private List<LinkageSelectChild> mAllChildren;// 过滤前的完整设备列表
	private List<LinkageSelectChild> mFilteredChildren;// 上次过滤得到的设备列表
	public LinkageSelectConditionAdapter(Context context, LevitateHeaderExpandListView levitateHeaderExpandListView, List<LinkageSelectGroup> list) {
		mContext = context;
		mLevitateHeaderExpandListView = levitateHeaderExpandListView;
		mList = list;
	}

	// 刷新列表
	public void updateList(List<LinkageSelectGroup> list) {
		mList = list;
		notifyDataSetChanged();
	}
	// 根据区域和设备类型过滤设备列表
	public void updateEtype() {
		// With any other group count the call does nothing, not even a refresh.
		if (mList.size() == 3){
			List<LinkageSelectChild> childList = new ArrayList<>();
			LinkageSelectGroup linkageSelectGroup = mList.get(2);
			// This is an identity comparison. If the group holds a list other than the one this
			// method last stored, that list was replaced from outside and becomes the new full
			// list. On the first call mFilteredChildren is null, so whatever list the group holds
			// is taken as the base.
			if (linkageSelectGroup.getChildren() != mFilteredChildren) {
				mAllChildren = linkageSelectGroup.getChildren();
			}
			List<LinkageSelectChild> children = mAllChildren;
			for (int i = 0;i < children.size(); i ++){
				LinkageSelectChild linkageSelectChild = children.get(i);
				// Children whose object is not a DeviceViewBean never pass, so they drop out of
				// group 2 after filtering.
				if (linkageSelectChild.getObject() instanceof DeviceViewBean){
					DeviceViewBean deviceBean = (DeviceViewBean) linkageSelectChild.getObject();

					String devzoneId = deviceBean.getZoneId();
					String type = deviceBean.getEtype();
					String groupZoneId = linkageSelectGroup.getZoneId();
					String groupEtype = linkageSelectGroup.getEtype();
					// "0" in the group acts as a wildcard. Group zone "0" with etype "5" keeps
					// every device of etype "5" in any zone, while zone "3" with etype "0" keeps
					// every device in zone 3.
					if ((devzoneId.equals(groupZoneId) || "0".equals(groupZoneId))
							&& (type.equals(groupEtype) || "0".equals(groupEtype))) {
						// 同区域下的同类型设备
						childList.add(linkageSelectChild);
					}
				}
			}
			// This replaces the group's children with the filtered subset; a later call filters
			// the full list kept in mAllChildren, so devices removed earlier can be shown again.
			mList.get(2).setChildren(childList);
			mFilteredChildren = childList;
			notifyDataSetChanged();
		}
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
		// Every id is 0, which works only because hasStableIds returns false.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_head,null);
		}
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
			// Group 0 shows no filter bar, group 1 shows only the zone filter, and every later
			// group shows zone and type.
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
	 * 二级列表（设备名称）数据
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so no view state
		// carries over between children.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_child,null);

		ImageView iv_img = convertView.findViewById(R.id.iv_img);
		TextView tv_name = convertView.findViewById(R.id.tv_name);
		TextView tv_des = convertView.findViewById(R.id.tv_des);
		final ImageView iv_sel = convertView.findViewById(R.id.iv_sel);
		final LinkageSelectChild linkageSelectChild = mList.get(groupPosition).getChildren().get(childPosition);
		if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_POINT){
			// 时间
			iv_img.setImageResource(R.mipmap.ic_time);
			tv_des.setVisibility(View.GONE);
			tv_name.setText(linkageSelectChild.getName());
		}else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_TIME_RANG){
			// 时长
			iv_img.setImageResource(R.mipmap.ic_time);
			tv_des.setVisibility(View.GONE);
			tv_name.setText(linkageSelectChild.getName());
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
				// A DeviceIBean is looked up by epid to get the matching DeviceViewBean, which the
				// icon helpers below need.
				deviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
				deviceName = deviceIBean.getName();
				// Etype strings are parsed as hexadecimal, so "14" gives 20 and "1" gives 1.
				iType = Integer.parseInt(deviceIBean.getEtype(),16);
			}else if (linkageSelectChild.getObject() instanceof DeviceViewBean){
				deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
				deviceName = deviceViewBean.getName();
				iType = Integer.parseInt(deviceViewBean.getEtype(),16);
			}

			tv_name.setText(deviceName);
			tv_des.setText(linkageSelectChild.getDes());

			// Etype 1 gets the scene icon and etype 2 takes its drawable from getDoIconBeanByDev.
			// Any other type loads an asset image chosen by etype and model.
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
		iv_sel.setImageResource(linkageSelectChild.isSelected() ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean b = !linkageSelectChild.isSelected();

				// 类型1与类型0x14/0x10/0x11互斥，类型1只能单选
				List<LinkageSelectChild> children1 = mList.get(1).getChildren();
				int selectTypeOne = 0;
				int selectTypeOther = 0;
				for (LinkageSelectChild selectChild : children1){
					if (selectChild.isSelected()){
						// The type is read as hex text. A type of 14 becomes "14" and parses to
						// 0x14, so it counts as other; a type of 1 counts as one.
						int type = Integer.parseInt(selectChild.getType() + "", 16);
						if (type == 1){
							selectTypeOne ++;
						}else if (type == 0x14 || type == 0x10 || type == 0x11){
							selectTypeOther ++;
						}
					}
				}
				int type = Integer.parseInt(linkageSelectChild.getType() + "", 16);
				// A type-1 child toggles only while no 0x10/0x11/0x14 child is selected. Every
				// type-1 child in group 1 is cleared first, so at most one stays selected, and
				// tapping the selected one leaves none.
				if (type == 1){
					if (selectTypeOther == 0){
						// 选中
						for (LinkageSelectChild otherChild : children1){
							if (Integer.parseInt(otherChild.getType() + "", 16) == 1){
								otherChild.setSelected(false);
							}
						}
						linkageSelectChild.setSelected(b);
					}
				}else if (type == 0x14 || type == 0x10 || type == 0x11){
					// Types 0x10, 0x11 and 0x14 toggle only while no type-1 child is selected. A
					// blocked tap still redraws the list.
					if (selectTypeOne == 0){
						linkageSelectChild.setSelected(b);
					}
				}else {
					linkageSelectChild.setSelected(b);
				}

				notifyDataSetChanged();
				return;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		// For an empty group childCount - 1 is -1, so the group row itself (childPosition -1)
		// returns 2 even when collapsed. Otherwise 2 marks the group's last child, 0 marks a
		// collapsed group row, and 1 marks everything else.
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
		// Only the group name is copied into the floating header; zone and type are not shown
		// there.
		String groupData = mList.get(groupPosition).getName();
		((TextView) header.findViewById(R.id.tv_name)).setText(groupData);
	}

	public void setFilterListener(FilterListener listener){
		this.listener = listener;
	}
	// Of these callbacks, this adapter calls only onShowAreaQPW and onShowEtypeQPW, from the
	// filter bars on group rows.
	public interface FilterListener{
		void onClick(int position);
		void onShowAreaQPW(int groupPosition, ImageView iv_areaArrow);
		void onShowEtypeQPW(int groupPosition, ImageView iv_etypeArrow);
	}

	public void updateZoneId(){

	}
}
