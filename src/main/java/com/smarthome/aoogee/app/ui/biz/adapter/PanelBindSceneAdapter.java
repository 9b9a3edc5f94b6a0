/*
 * Shows scenes grouped into zone sections so the user can pick ones to bind to a panel. Each
 * section has a zone-name header and rows with an icon, a checkbox and a gateway flag.
 * updateZoneList splits the flat dataList into sceneMap, keyed by zone id in zoneList order. The
 * section callbacks then read only zoneList and sceneMap. The adapter never changes a selection
 * itself: it shows bean.isSelected and passes the tapped bean to the listener, which must change
 * the bean and refresh.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.sectioned.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PanelBindSceneAdapter extends SectionedRecyclerViewAdapter<PanelBindSceneAdapter.HeaderViewHolder,
        PanelBindSceneAdapter.ItemViewHolder, RecyclerView.ViewHolder> {

    /**
     * The flat scene list every zone is filtered from; it is kept as given and re-read by each
     * updateZoneList.
     */
    private final List<DeviceIBean> dataList;
    private List<String> zoneList;
    /**
     * Zone id to that zone's scenes. Every id in zoneList has an entry after updateZoneList,
     * possibly an empty list, which the header and item binds rely on.
     */
    Map<String, List<DeviceIBean>> sceneMap = new HashMap<>();
    LayoutInflater mInflater;
    private AdapterOnClickListener adapterOnClickListener;
    private final Context context;
    /**
     * The panel's gateway, compared with each scene's device gateway to choose the flag icon.
     */
    String gwMac;

    public PanelBindSceneAdapter(Context context, List<String> zoneList, List<DeviceIBean> dataList, String gwMac) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.zoneList = zoneList;
        this.gwMac = gwMac;

        // Builds sceneMap at once, so zoneList and dataList must be non-null here.
        updateZoneList(zoneList);
    }

    public void setOnItemClickListener(AdapterOnClickListener adapterOnClickListener) {
        this.adapterOnClickListener = adapterOnClickListener;
    }

    @Override
    protected int getSectionCount() {
        return zoneList == null ? 0 : zoneList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        String zoneId = zoneList.get(section);
        // A zone with no map entry counts as an empty section rather than failing.
        return sceneMap.get(zoneId) == null ? 0 : sceneMap.get(zoneId).size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_scene_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(mInflater.inflate(R.layout.item_panel_bind_scene, parent, false));
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        // Neither header extra is used in this screen, so both are hidden on every bind.
        holder.view_setToTop.setVisibility(View.GONE);
        holder.header_icon.setVisibility(View.GONE);

        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneList.get(section));
        // A zone id unknown to IndexUtil returns before the header text or visibility is touched.
        if (zoneBean == null) {
            return;
        }
        String zoneId = zoneList.get(section);
        // An empty zone hides its header, so zones without scenes take no visible space.
        if (sceneMap.get(zoneId).size() > 0) {
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(zoneBean.getName());
        } else {
            holder.header.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    @Override
    protected ItemViewHolder onBindItemViewHolder(ItemViewHolder holder, final int section, int position) {
        String key = zoneList.get(section);
        final DeviceIBean bean = sceneMap.get(key).get(position);
        holder.tv.setText(bean.getName());
        // The icon's asset path is looked up by the scene's oid in the shared scene icon map.
        GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(bean.getOid()), holder.ivIcon);
        holder.ivSelected.setImageResource(bean.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);

        // The flag depends on the device found by the scene's epid; if none is found, the flag
        // view is left as it was.
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(bean.getEpid());
        if (deviceViewBean != null) {
            if (this.gwMac.equals(deviceViewBean.getGwMac())) {
                holder.ivGroupFlag.setVisibility(View.VISIBLE);
                // flag icon depends on the gateway model: BLE, CAN or DALI
                if ("0x01018601".equals(deviceViewBean.getModel())) {
                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_ble_flag);
                } else if ("0x01018701".equals(deviceViewBean.getModel())) {
                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_can_flag);
                } else if ("0x01018702".equals(deviceViewBean.getModel())) {
                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_dali_flag);
                }
            } else {
                // A scene on a different gateway shows the link flag instead of a model flag.
                holder.ivGroupFlag.setVisibility(View.VISIBLE);
                holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_link);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterOnClickListener != null) {
                    // The bean, not its position, is reported, so the host can toggle its
                    // selection directly.
                    adapterOnClickListener.onClick(bean);
                }
            }
        });

        return holder;
    }

    /**
     * Header row: zone name, plus a set-to-top control and an icon that this adapter always hides.
     */
    @SuppressWarnings("unused")
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView header;
        public View view_setToTop;
        private ImageView header_icon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            header = itemView.findViewById(R.id.header);
            view_setToTop = itemView.findViewById(R.id.view_setToTop);
            header_icon = itemView.findViewById(R.id.header_icon);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tv;
        private ImageView ivSelected;
        private ImageView ivGroupFlag;

        public ItemViewHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            ivIcon = itemView.findViewById(R.id.iv);
            tv = itemView.findViewById(R.id.tv);
            ivSelected = itemView.findViewById(R.id.iv_selected);
            ivGroupFlag = itemView.findViewById(R.id.iv_group_flag);
        }
    }

    //   就是根据后台数据情况，手动取出zoneId,然后根据这些zoneId来创建相应的分区下的场景列表
    public void updateZoneList(List<String> zoneList) {
        // Rebuilds the sections by scanning dataList once per zone, so scenes whose zone id is not
        // listed appear nowhere. For example, zones [A, B] with scenes in A, A and C give A two
        // rows, B an empty section and C none.
        this.zoneList = zoneList;
        for (int i = 0; i < zoneList.size(); i++) {
            final String zoneId = zoneList.get(i);

            List<DeviceIBean> sceneList = new ArrayList<>();
            for (int j = 0; j < dataList.size(); j++) {
                DeviceIBean bean = dataList.get(j);
                if (zoneId.equals(bean.getZoneId())) {
                    sceneList.add(bean);
                }
            }

            // A zone id that appears twice in the list gets the same filtered list both times;
            // entries for zones dropped from the list stay in the map but are never read.
            sceneMap.put(zoneId, sceneList);
        }
        notifyDataSetChanged();
    }

    public interface AdapterOnClickListener {
        void onClick(DeviceIBean deviceIBean);
    }
}
