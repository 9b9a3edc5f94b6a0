/*
 * Shows linkage candidates grouped in an expandable list, each row with a switch icon. A row's
 * state is whether its child's epid is in a shared selected-epid list owned by the caller. A child
 * switch toggles one epid, and a group switch adds or removes every non-monitor epid of its group;
 * both then call notifyDataSetChanged, so every row recomputes from that list. Group state is
 * derived on each render and cached on the group for the next click. The adapter also drives a
 * floating group header through getHeaderState and configureHeader.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.util.List;

public class LinkageSceneSelectResultAdapter extends BaseExpandableListAdapter implements LevitateHeaderExpandListView.HeaderAdapter {
    private final List<LinkageSelectGroup> mList;
    private final Context mContext;
    private final ExpandableListView mLevitateHeaderExpandListView;
    /**
     * Mutated in place by the click handlers, so the caller sees the selection through the same
     * list object.
     */
    private final List<String> mList_selectedEpids;

    public LinkageSceneSelectResultAdapter(Context context, ExpandableListView levitateHeaderExpandListView, List<LinkageSelectGroup> list, List<String> list_selectedEpids) {
        this.mContext = context;
        this.mLevitateHeaderExpandListView = levitateHeaderExpandListView;
        this.mList = list;
        this.mList_selectedEpids = list_selectedEpids;
    }

    @Override
    public int getGroupCount() {

        return mList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        // All ids are 0 and hasStableIds is false, so the list cannot use ids to track rows.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mList.get(groupPosition);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getChildren().size();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mList.get(groupPosition).getChildren().get(childPosition);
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

        // convertView is ignored, and a fresh row is inflated on every call.
        View view = View.inflate(mContext, R.layout.item_expendlistview_head2, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        ImageView iv_sel = view.findViewById(R.id.iv_sel);

        final LinkageSelectGroup linkageSelectGroup = mList.get(groupPosition);
        tv_name.setText(linkageSelectGroup.getName());
        final List<LinkageSelectChild> children = linkageSelectGroup.getChildren();
        //设置图片
        int count = 0;
        // Monitor children are not cast to DeviceViewBean here and have no epid to select, so
        // they count as checked against children.size().
        for (LinkageSelectChild child : children) {
            if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                count++;
                continue;
            }
            DeviceViewBean dev = (DeviceViewBean) child.getObject();

            if (mList_selectedEpids.contains(dev.getEpid())) {
                count++;
            }
        }
        // The group counts as on only when every child is counted, and an empty group counts as on
        // since 0 == 0. For example, with 3 children, one monitor and one selected device, the
        // count is 2, which differs from 3, so the group is off.
        boolean isGroupChecked = count == children.size() ? true : false;
        //保存分组的状态
        linkageSelectGroup.setSelected(isGroupChecked);
        iv_sel.setImageResource(isGroupChecked ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);

        iv_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经选择了，所有全部都需要移除；否则全部都需要添加
                boolean checked = linkageSelectGroup.isSelected();
                for (LinkageSelectChild child : children) {
                    if (child.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                        continue;
                    }
                    DeviceViewBean dev = (DeviceViewBean) child.getObject();
                    String epid = dev.getEpid();
                    // When the group is on, each epid is removed; when it is off, missing epids
                    // are added. The contains check keeps the list free of duplicates, which the
                    // single-occurrence remove relies on.
                    if (checked) {
                        mList_selectedEpids.remove(epid);
                    } else {
                        if (!mList_selectedEpids.contains(epid)) { //不能包含相同的
                            mList_selectedEpids.add(epid);
                        }
                    }
                }
                LinkageSceneSelectResultAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Always inflates a new view, as getGroupView does.
        View view = View.inflate(mContext, R.layout.item_expendlistview_child, null);
        ImageView iv_img = view.findViewById(R.id.iv_img);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_des = view.findViewById(R.id.tv_des);
        ImageView iv_sel = view.findViewById(R.id.iv_sel);

        final LinkageSelectChild linkageSelectChild = mList.get(groupPosition).getChildren().get(childPosition);
        // Monitor rows skip all binding, so iv_sel keeps its layout image, and tapping it only
        // triggers a refresh.
        if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
            // 监控项不显示设备信息
        } else {
            iv_img.setImageResource(R.mipmap.ic_launcher);
            tv_des.setVisibility(View.VISIBLE);
            DeviceViewBean dev = (DeviceViewBean) linkageSelectChild.getObject();

            // etype is parsed as hex, so "0A" gives 10, and non-hex text throws
            // NumberFormatException. The icon is chosen in this order: scene, etype 2, one remote
            // model whatever its etype, etype 3 except one model, and otherwise an asset icon
            // looked up by etype and model and loaded with Glide.
            int etype = Integer.parseInt(dev.getEtype(), 16);
            if (etype == 1) {
                // 场景类型
                iv_img.setImageResource(R.mipmap.ic_scene);
            } else if (etype == 2) {
                iv_img.setImageResource(CommonToolUtils.getDoIconBeanByDev(dev).getImgPath());
            } else if ("0x010A8601".equals(dev.getModel())) {
                // 遥控器
                int res = CommonToolUtils.getRemoteControllerIconBeanByDev(dev).getImgPath();
                iv_img.setImageResource(res);
            } else if (etype == 3 && !"0x01038601".equals(dev.getModel())) {
                // 窗帘
                int res = CommonToolUtils.getCurtainIconBeanByDev(dev).getImgPath();
                iv_img.setImageResource(res);
            } else {
                String epName = CommonToolUtils.getIconByEtypeModelWhite(dev.getEtype(), dev.getModel());
                GlideUtil.loadImageFromAssert(mContext, epName, iv_img);
            }
            tv_name.setText(dev.getName());
            tv_des.setText(linkageSelectChild.getDes());

            iv_sel.setImageResource(mList_selectedEpids.contains(dev.getEpid()) ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);
        }
        iv_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership. Adds happen only when the epid is absent, so the list holds
                // no duplicates.
                if (linkageSelectChild.getIntType() != LinkageSelectChild.TYPE_MONITOR) {
                    DeviceViewBean dev = (DeviceViewBean) linkageSelectChild.getObject();
                    String epid = dev.getEpid();
                    if (mList_selectedEpids.contains(epid)) {
                        mList_selectedEpids.remove(epid);
                    } else {
                        mList_selectedEpids.add(epid);
                    }
                }
                LinkageSceneSelectResultAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Rows are not selectable; selection happens only through the iv_sel switch icons.
        return false;
    }

    /**
     * 悬浮框的三种显示状态：0 隐藏，1 显示，2 被推上去
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // With 4 children, childPosition 3 returns 2 (pushed up), the group row (-1) of a
        // collapsed group returns 0, and other positions return 1. A group with 0 children returns
        // 2 even for its collapsed group row, because -1 equals 0 - 1.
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
        // The floating header only takes the name of the group at the top.
        String groupName = mList.get(groupPosition).getName();
        ((TextView) header.findViewById(R.id.tv_name)).setText(groupName);
    }



}
