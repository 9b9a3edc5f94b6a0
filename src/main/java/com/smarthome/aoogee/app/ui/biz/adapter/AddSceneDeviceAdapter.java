/*
 * Backs an expandable list where each group holds LinkageSelectChild entries that the user
 * switches on or off. It also supplies the floating group header for LevitateHeaderExpandListView.
 * Children are drawn according to their type: message entries, monitor entries, and device or
 * scene entries. Tapping a child's switch icon flips the selected flag directly on the caller's
 * list items and redraws the list. Only one monitor can be on at a time, and the selected monitor
 * gets an IPCBean built from its camera serial. Header state and text come from the group list and
 * from the list view's expansion state.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.IPCBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectGroup;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.widget.LevitateHeaderExpandListView;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class AddSceneDeviceAdapter extends BaseExpandableListAdapter implements LevitateHeaderExpandListView.HeaderAdapter {

    /**
     * Used for inflating the row layouts and for Glide image loading.
     */
    private final Context mContext;

    /**
     * Only read in getHeaderState, to ask whether a group is expanded.
     */
    private LevitateHeaderExpandListView mLevitateHeaderExpandListView;

    /**
     * Groups in display order. The switch click changes each child's selected flag and IPC bean in
     * place, so the owner of this list sees the selections.
     */
    private List<LinkageSelectGroup> mList;

    public AddSceneDeviceAdapter(Context context, LevitateHeaderExpandListView expandableListView, List<LinkageSelectGroup> list) {
        mContext = context;
        mLevitateHeaderExpandListView = expandableListView;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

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

    /**
     * Ids are a constant 0 for every group and child, which matches hasStableIds returning false.
     */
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
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_head, null);

        TextView groupViewHolder_titleTextView = view.findViewById(R.id.tv_name);
        groupViewHolder_titleTextView.setText(mList.get(groupPosition).getName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows never take list clicks; selection goes only through the iv_sel click listener set
        // in getChildView.
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.item_expendlistview_child, null);

        ImageView childViewHolder_itemImageView = view.findViewById(R.id.iv_img);
        TextView childViewHolder_titleTextView = view.findViewById(R.id.tv_name);
        TextView childViewHolder_contentTextView = view.findViewById(R.id.tv_des);
        ImageView childViewHolder_imageViewSel = view.findViewById(R.id.iv_sel);
        final LinkageSelectChild linkageSelectChild = mList.get(groupPosition).getChildren().get(childPosition);
        // The row layout is chosen by the child's type. The last branch treats every other type as
        // a device or scene and casts its object to DeviceViewBean.
        if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_APP) {
            childViewHolder_itemImageView.setImageResource(R.mipmap.ic_msg);
            childViewHolder_contentTextView.setVisibility(View.VISIBLE);
            childViewHolder_titleTextView.setText(linkageSelectChild.getName());
            childViewHolder_contentTextView.setText(linkageSelectChild.getDes());
        } else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MSG_SHORT_MSG) {
            childViewHolder_itemImageView.setImageResource(R.mipmap.ic_msg);
            // Short-message rows show only the name, so the description line is removed.
            childViewHolder_contentTextView.setVisibility(View.GONE);
            childViewHolder_titleTextView.setText(linkageSelectChild.getName());
        } else if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
            childViewHolder_itemImageView.setImageResource(R.mipmap.ic_monitor);
            childViewHolder_titleTextView.setText(linkageSelectChild.getName());
            childViewHolder_contentTextView.setText(linkageSelectChild.getDes());
        } else {
            // ic_launcher stays only until the etype check below replaces it.
            childViewHolder_itemImageView.setImageResource(R.mipmap.ic_launcher);
            childViewHolder_contentTextView.setVisibility(View.VISIBLE);
            DeviceViewBean deviceViewBean = (DeviceViewBean) linkageSelectChild.getObject();
            // Etype is a hexadecimal string. A value of 1 gets the scene icon; anything else is
            // loaded by Glide from the icon path mapped to the raw etype string. For example,
            // "0001" parses to 1 and shows ic_scene, while "0A" parses to 10 and looks up "0A" in
            // deviceIconMap. A non-hex etype throws NumberFormatException here.
            int value = Integer.parseInt(deviceViewBean.getEtype(), 16);
            if (value == 0x0001) {//场景
                childViewHolder_itemImageView.setImageResource(R.mipmap.ic_scene);
            } else {
                GlideUtil.loadImageFromAssert(mContext, CommonToolUtils.deviceIconMap.get(deviceViewBean.getEtype()), childViewHolder_itemImageView);
            }
            childViewHolder_titleTextView.setText(deviceViewBean.getName());
            childViewHolder_contentTextView.setText(linkageSelectChild.getDes());
        }
        // The switch icon mirrors isSelected. Every click ends in notifyDataSetChanged, so rows
        // are rebuilt and the icon is redrawn from the flag rather than toggled here.
        childViewHolder_imageViewSel.setImageResource(linkageSelectChild.isSelected() ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);
        childViewHolder_imageViewSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is read before the monitor loop, because that loop also clears
                // this entry's own flag.
                boolean bNewSel = !linkageSelectChild.isSelected();
                if (linkageSelectChild.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                    // only one monitor can be selected at a time
                    List<LinkageSelectChild> list = mList.get(2).getChildren();
                    // Every monitor in the third group (index 2) is cleared along with its IPC
                    // bean, so a monitor toggle needs at least three groups. Example: with camera
                    // A on, tapping camera B clears A, gives B an IPC bean and turns B on; tapping
                    // A again while it is on leaves every monitor off.
                    for (LinkageSelectChild lsc : list) {
                        if (lsc.getIntType() == LinkageSelectChild.TYPE_MONITOR) {
                            lsc.setSelected(false);
                            lsc.setIpcBean(null);
                        }
                    }
                    if (bNewSel) {
                        // The IPC bean uses the camera's serial for both did and mac, with action
                        // "1".
                        EZDeviceInfo ezDeviceInfo = (EZDeviceInfo) linkageSelectChild.getObject();
                        IPCBean ipcBean = new IPCBean();
                        ipcBean.setAction("1");
                        ipcBean.setDid(ezDeviceInfo.getDeviceSerial());
                        ipcBean.setMac(ezDeviceInfo.getDeviceSerial());
                        linkageSelectChild.setIpcBean(ipcBean);
                    }
                }
                // Non-monitor entries just flip their own flag; monitors get their chosen state
                // back after the loop.
                linkageSelectChild.setSelected(bNewSel);
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        // For a group with 3 children, childPosition 2 gives 2, childPosition -1 on a collapsed
        // group gives 0, and other positions give 1. For a group with no children, childCount - 1
        // is -1, so the header row returns 2 before the expansion check is reached.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2; // pushed up
        } else if (childPosition == -1 && !mLevitateHeaderExpandListView.isGroupExpanded(groupPosition)) {
            return 0; // gone
        } else {
            return 1; // visible
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Only the group name is written to the floating header; alpha is not used.
        String groupData = mList.get(groupPosition).getName();
        TextView tv = header.findViewById(R.id.tv_name);
        tv.setText(groupData);
    }

}
