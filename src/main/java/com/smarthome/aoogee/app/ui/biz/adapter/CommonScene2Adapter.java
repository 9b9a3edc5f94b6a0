/*
 * Shows scenes in a RecyclerView with one section per zone id in zoneList, each section a header
 * followed by scene cards, and lets a card be dragged within its own zone. updateZoneList splits
 * the flat ScenePageBean list into sceneMap by zone, orders each zone by the saved keys from
 * IndexUtil.getSortMap, and replaces the flat list with the zones' items joined in zoneList order.
 * The section callbacks read sceneMap, while onItemMove edits the flat list and then calls getData
 * to rebuild sceneMap, so the two must stay in the same order. Binding picks icons, picture and
 * the active mask from sceneType and the device state kept by MyApplication, and hands taps to the
 * AdapterOnClickListener. Edit mode is read from MainSceneFragment on every bind and every tap.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;
import com.smarthome.aoogee.app.utils.sectioned.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Section headers use HeaderHolder, items use SceneAdapter, and no footers are made, so the third
 * holder type is never created.
 */
public class CommonScene2Adapter extends SectionedRecyclerViewAdapter<CommonScene2Adapter.HeaderHolder, CommonScene2Adapter.SceneAdapter, RecyclerView.ViewHolder> implements OnItemMoveListener {
    /**
     * Keyed by zone id; each value is that zone's items in display order, and a zone with no entry
     * counts as an empty section.
     */
    Map<String, List<ScenePageBean>> sceneMap = new HashMap<>();//地区+场景数据<ScenePageBean>
    Context context;
    LayoutInflater mInflater;
    /**
     * The order of this list is the order of the sections, and section index n reads
     * zoneList.get(n).
     */
    List<String> zoneList;
    /**
     * After updateZoneList this holds only items whose zone is in zoneList, laid out zone by zone,
     * so its index equals an adapter position minus the headers before it.
     */
    List<ScenePageBean> scenePageBeanList;
    /**
     * Stays null until setAdapterOnListener is called; every tap handler checks it before calling.
     */
    private AdapterOnClickListener listener;

    /**
     * Builds sceneMap straight away with isNotify false, so the constructor itself fires no
     * notifyDataSetChanged.
     */
    public CommonScene2Adapter(Context context, List<String> zoneList, List<ScenePageBean> spbList) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.zoneList = zoneList;
        this.scenePageBeanList = spbList;
        updateZoneList(zoneList, spbList, false);
    }

    /**
     * No section has a footer, which is why the footer create and bind methods below can be empty
     * or return null.
     */
    @Override
    protected boolean hasFooterInSection(int i) {
        return false;
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    /**
     * A null zoneList gives zero sections, so an adapter with no zones shows nothing.
     */
    @Override
    protected int getSectionCount() {
        return zoneList == null ? 0 : zoneList.size();
    }

    /**
     * A zone missing from sceneMap gives zero items, so its header still shows with no cards under
     * it.
     */
    @Override
    protected int getItemCountForSection(int section) {
        String zoneId = zoneList.get(section);
        return sceneMap.get(zoneId) == null ? 0 : sceneMap.get(zoneId).size();
    }

    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.item_scene_header, parent, false));
    }

    @Override
    protected SceneAdapter onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new SceneAdapter(mInflater.inflate(R.layout.item_scene_common_new, parent, false));
    }

    /**
     * If IndexUtil has no ZoneBean for the id, the method returns before setting text or a
     * listener, so a recycled header keeps what it showed before.
     */
    @Override
    protected void onBindSectionHeaderViewHolder(HeaderHolder holder, int section) {
        String zoneId = zoneList.get(section);
        ZoneBean zoneBeanByZoneId = IndexUtil.getZoneBeanByZoneId(zoneId);
        if (zoneBeanByZoneId == null) {
            return;
        }
        List<ScenePageBean> spbList = sceneMap.get(zoneBeanByZoneId.getId());
        holder.header.setText(zoneBeanByZoneId.getName());
        // The listener reads spbList when tapped, not when bound, so it sees the zone's list as it
        // was at bind time.
        holder.view_setToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceIBean deviceIBean = null;
                // Only the zone's first item is sent, and only if its sceneType is 1, 2 or 8; a
                // first item of type 4 or an empty zone makes the tap do nothing.
                if (spbList.size() > 0) {
                    if (spbList.get(0).getSceneType() == 1) {
                        deviceIBean = (DeviceIBean) spbList.get(0).getObject();
                    } else if (spbList.get(0).getSceneType() == 2) {
                        deviceIBean = (DeviceIBean) spbList.get(0).getObject();
                    } else if (spbList.get(0).getSceneType() == 8) {
                        deviceIBean = (DeviceIBean) spbList.get(0).getObject();
                    }
                }
                if (listener != null && deviceIBean != null) {
                    listener.onClickToTop(deviceIBean);
                }
            }
        });
    }

    /**
     * Every view that one type changes is set again for each bind, because a recycled holder may
     * still carry the visibility and images of another type.
     */
    @Override
    protected SceneAdapter onBindItemViewHolder(SceneAdapter holder, int section, final int relativePosition) {
        String zoneId = zoneList.get(section);
        final ScenePageBean scenePageBean = sceneMap.get(zoneId).get(relativePosition);

        // Types 1 and 2 start with the CAN flag shown and the power button hidden; the device
        // model can then hide the flag or swap it for the DALI flag.
        if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
            holder.ivGroupFlag.setVisibility(View.VISIBLE);
            holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_can_flag);
            holder.ivGroupBtn.setVisibility(View.GONE);

            // The device looked up by epid only decides the flag; the name, picture and state all
            // come from the DeviceIBean itself.
            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
            DeviceViewBean deviceBeanByOid = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
            if (deviceBeanByOid != null) {
                if ("0x01018601".equals(deviceBeanByOid.getModel())) {
                    holder.ivGroupFlag.setVisibility(View.GONE);
                } else if ("0x01018701".equals(deviceBeanByOid.getModel())) {
                    //CAN灯
                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_can_flag);

                } else if ("0x01018702".equals(deviceBeanByOid.getModel())) {
                    //DALI灯
                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_dali_flag);

                }
            }

            holder.tv_name.setText(deviceIBean.getName());
            //是否为自定义场景
            if (deviceIBean.isCustomScene()) {
                // A custom scene shows its locally saved picture when one is stored for its id,
                // otherwise the asset icon under the key "zidingyi".
                holder.iv_is_custom.setVisibility(View.VISIBLE);
                String localScenePicUrl = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), context);
                if (StringUtils.isEmpty(localScenePicUrl)) {
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get("zidingyi"), holder.iv_img);
                } else {
                    holder.iv_img.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(localScenePicUrl, holder.iv_img);
                }
            } else {
                holder.iv_is_custom.setVisibility(View.GONE);
                holder.iv_img.setVisibility(View.VISIBLE);
                // If getSceneByEpidVal returns null, calling getOid throws NullPointerException,
                // which is caught to try the icon keyed by the item's own oid and, failing that
                // too, the launcher image.
                try {
                    DeviceIBean sceneIBean = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(sceneIBean.getOid()), holder.iv_img);
                } catch (NullPointerException e) {
                    //找不到场景时按自身oid取图标，仍失败则用默认图
                    try {
                        GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(deviceIBean.getOid()), holder.iv_img);
                    } catch (NullPointerException e1) {
                        holder.iv_img.setImageResource(R.mipmap.ic_launcher_full);
                    }
                }
            }

            // A custom scene reads its state under its own oid, the others under "0"; this is the
            // same key notifyByData compares against.
            String state = "";
            if (deviceIBean.isCustomScene()) {
                state = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            } else {
                state = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0");
            }


            //场景激活显示逻辑
            if (!StringUtils.isEmpty(state) && state.equals(deviceIBean.getVal())) {
                // The mask is hidden only when the stored state equals the scene's val, so an
                // active scene shows unmasked; for example state "3" with val "3" clears the mask,
                // while an empty state always masks.
                holder.view_mask.setVisibility(View.GONE);
            } else {
                holder.view_mask.setVisibility(View.VISIBLE);
            }

        } else if (scenePageBean.getSceneType() == 4) {
            // Type 4 is never masked and always shows the group flag and power button, unless edit
            // mode hides the button further down.
            holder.view_mask.setVisibility(View.GONE);
            holder.ivGroupFlag.setVisibility(View.VISIBLE);
            holder.ivGroupBtn.setVisibility(View.VISIBLE);
            holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag);


            // With groupFlag "1" the CAN group flag is used only when ctrlType is "11", otherwise
            // the plain group flag set above stays; groupFlag "2" always gives the DALI group
            // flag.
            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
            String flag = deviceViewBean.getGroupFlag();
            String type = deviceViewBean.getCtrlType();
            if ("1".equals(flag)) {
                if ("11".equals(type)) {
                    //CAN灯

                    holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag_can);
                }
            } else if ("2".equals(flag)) {
                //DALI灯

                holder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag_dali);
            }


            holder.tv_name.setText(deviceViewBean.getName());
            holder.iv_img.setImageResource(R.mipmap.bg_scene_group);


            // The group's state is read under key "1", and only the value "1" shows the on button;
            // null or any other value shows off.
            String state = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
            if ("1".equals(state)) {
                holder.ivGroupBtn.setImageResource(R.mipmap.ic_btn_new_on);
            } else {
                holder.ivGroupBtn.setImageResource(R.mipmap.ic_btn_new_off);
            }


            // The power tap is ignored in edit mode; otherwise it plays the button sound and
            // vibration before passing the item to onPowerClick.
            holder.ivGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }

                    MyApplication.playBtnBeef();
                    MyApplication.playVibrator();

                    if (listener != null)
                        listener.onPowerClick(scenePageBean);
                }
            });

        } else if (scenePageBean.getSceneType() == 8) {
            // Type 8 shows neither flag nor power button, but its picture and active mask follow
            // the same rules as types 1 and 2.
            holder.ivGroupFlag.setVisibility(View.GONE);
            holder.ivGroupBtn.setVisibility(View.GONE);
            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();


            holder.tv_name.setText(deviceIBean.getName());
            //是否为自定义场景
            if (deviceIBean.isCustomScene()) {
                holder.iv_is_custom.setVisibility(View.VISIBLE);
                String localScenePicUrl = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), context);
                if (StringUtils.isEmpty(localScenePicUrl)) {
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get("zidingyi"), holder.iv_img);
                } else {
                    holder.iv_img.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(localScenePicUrl, holder.iv_img);
                }
            } else {
                holder.iv_is_custom.setVisibility(View.GONE);
                holder.iv_img.setVisibility(View.VISIBLE);
                // If the scene can't be found, the launcher image is shown instead.
                DeviceIBean sceneIBean = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                // Unlike types 1 and 2, this branch checks for null directly and has no fallback
                // to the item's own oid.
                if (sceneIBean != null) {
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(sceneIBean.getOid()), holder.iv_img);
                } else {
                    holder.iv_img.setImageResource(R.mipmap.ic_launcher_full);
                }
            }

            String state = "";
            if (deviceIBean.isCustomScene()) {
                state = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            } else {
                state = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0");
            }


            //场景激活显示逻辑
            if (!StringUtils.isEmpty(state) && state.equals(deviceIBean.getVal())) {
                holder.view_mask.setVisibility(View.GONE);
            } else {
                holder.view_mask.setVisibility(View.VISIBLE);
            }
        }


        // A plain tap is ignored in edit mode, and outside it plays the button sound before
        // onClick receives the ScenePageBean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (MainSceneFragment.isEditMode()) {
                    return;
                }

                MyApplication.playBtnBeef();

                if (listener != null) {
                    listener.onClick(scenePageBean);
                }
            }
        });

        // Long press is not blocked by edit mode.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (listener != null) {
                    listener.onLongClick(scenePageBean);
                }
                // Returning true consumes the long press, so the plain click does not also fire.
                return true;
            }
        });


        // In edit mode the delete badge appears only for non-group items, and the power button is
        // hidden. Group rows always hide the delete badge, since holders are recycled.
        if (MainSceneFragment.isEditMode()) {
            // The delete badge is set visible or gone on every bind, never left as it was, for the
            // same recycling reason.
            if (scenePageBean.getSceneType() != 4) {
                holder.ivDel.setVisibility(View.VISIBLE);
            } else {
                holder.ivDel.setVisibility(View.GONE);
            }
            holder.ivGroupBtn.setVisibility(View.GONE);
        } else {
            holder.ivDel.setVisibility(View.GONE);
        }

        // The delete tap checks edit mode again at tap time, so a badge still on screen after edit
        // mode ends does nothing.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainSceneFragment.isEditMode()) {
                    if (listener != null) {
                        listener.onDelete(scenePageBean);
                    }
                }


            }
        });


        // The holder passed in is returned unchanged, as the sectioned base adapter's signature
        // requires.
        return holder;
    }


    /**
     * 更新区域列表
     *
     * @param zoneList
     * @param spbList
     */
    public void updateZoneList(List<String> zoneList, List<ScenePageBean> spbList, boolean isNotify) {
        // Both fields are replaced first, then scenePageBeanList is rebuilt and replaced at the
        // end; the list passed in is sorted in place and its items get new sortId values.
        this.zoneList = zoneList;
        this.scenePageBeanList = spbList;

        // Gathers each zone's items in zoneList order to become the new flat list.
        List<ScenePageBean> total = new ArrayList<>();
        //地区分组
        for (int i = 0; i < zoneList.size(); i++) {
            // Each zone is handled on its own; sortId values from the previous zone are reset at
            // the start of the next one.
            String regionalZoneId = zoneList.get(i);

            List<ScenePageBean> dataSceneList = new ArrayList<>();
            //查出排序的epId
            List sortEpid = IndexUtil.getSortMap(String.format("mean=sort&areaId=%s&targetType=scene", regionalZoneId));
            // Filled only when the zone has a saved order.
            List<ScenePageBean> sortDataList = new ArrayList<>();

            // An empty saved order keeps the zone's items in list order; otherwise each item is
            // ranked by its place in the saved keys.
            if (sortEpid.size() > 0) {

                //创建排序所需sortId
                for (int j = 0; j < scenePageBeanList.size(); j++) {
                    ScenePageBean scenePageBean = scenePageBeanList.get(j);
                    //默认sortId
                    scenePageBean.setSortId(scenePageBeanList.size());

                    // Items not named in the keys keep the default sortId equal to the list size,
                    // so they come after the named ones; with keys ["a_1","b_2"] and 5 items, the
                    // item with epid a and val 1 gets 0, the one with b and 2 gets 1, and the rest
                    // get 5.
                    for (int m = 0; m < sortEpid.size(); m++) {

                        if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            // Types 1, 2 and 8 are matched by epid and val joined with an
                            // underscore, type 4 below by epid alone, and a match counts only when
                            // the item's zone is the zone being processed.
                            if ((deviceIBean.getEpid() + "_" + deviceIBean.getVal()).equals((String) sortEpid.get(m))) {
                                if (regionalZoneId.equals(deviceIBean.getZoneId())) {
                                    scenePageBeanList.get(j).setSortId(m);
                                }
                            }
                            //设置排序值,与epId结合一起
                        } else if (scenePageBean.getSceneType() == 4) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            // The group's epid is compared directly with the key.
                            if (deviceViewBean.getEpid().equals(sortEpid.get(m))) {
                                if (regionalZoneId.equals(deviceViewBean.getZoneId())) {
                                    scenePageBeanList.get(j).setSortId(m);
                                }
                            }
                        } else if (scenePageBean.getSceneType() == 8) {
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            if ((deviceIBean.getEpid() + "_" + deviceIBean.getVal()).equals((String) sortEpid.get(m))) {
                                if (regionalZoneId.equals(deviceIBean.getZoneId())) {
                                    scenePageBeanList.get(j).setSortId(m);
                                }
                            }
                            //设置排序值,与epId结合一起

                        }
                    }

                }
                //进行排序
                Collections.sort(scenePageBeanList, new Comparator<ScenePageBean>() {
                    // Ordering first by zone id then by sortId keeps each zone's items together,
                    // so the filter below gets them already ranked.
                    @Override
                    public int compare(ScenePageBean o1, ScenePageBean o2) {

                        String zoneId1 = "";
                        if (o1.getSceneType() == 1 || o1.getSceneType() == 2) {
                            DeviceIBean deviceIBean = (DeviceIBean) o1.getObject();
                            zoneId1 = deviceIBean.getZoneId();
                        } else if (o1.getSceneType() == 4) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) o1.getObject();
                            zoneId1 = deviceViewBean.getZoneId();
                        } else if (o1.getSceneType() == 8) {
                            DeviceIBean deviceIBean = (DeviceIBean) o1.getObject();
                            zoneId1 = deviceIBean.getZoneId();
                        }

                        String zoneId2 = "";
                        if (o2.getSceneType() == 1 || o2.getSceneType() == 2) {
                            DeviceIBean deviceIBean = (DeviceIBean) o2.getObject();
                            zoneId2 = deviceIBean.getZoneId();
                        } else if (o2.getSceneType() == 4) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) o2.getObject();
                            zoneId2 = deviceViewBean.getZoneId();
                        } else if (o2.getSceneType() == 8) {
                            DeviceIBean deviceIBean = (DeviceIBean) o2.getObject();
                            zoneId2 = deviceIBean.getZoneId();
                        }


                        // Items in different zones are ordered by zone id, and same-zone items are
                        // ordered by sortId. Collections.sort is stable, so elements that compare
                        // equal keep their relative order.
                        if (zoneId1.equals(zoneId2)) {
                            return o1.getSortId() - o2.getSortId();
                        } else {
                            return zoneId1.compareTo(zoneId2);
                        }
                    }
                });


                // Keeps only this zone's items from the sorted list, in their sorted order.
                for (int j = 0; j < scenePageBeanList.size(); j++) {

                    ScenePageBean scenePageBean = scenePageBeanList.get(j);
                    String targetObjectZoneId = "";
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceIBean.getZoneId();
                    } else if (scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceViewBean.getZoneId();
                    } else if (scenePageBean.getSceneType() == 8) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceIBean.getZoneId();
                    }

                    if (targetObjectZoneId.equals(regionalZoneId)) {
                        sortDataList.add(scenePageBean);
                    }
                }

                // sortDataList is also added to total below, so sceneMap and the flat list share
                // the same items in the same order.
                sceneMap.put(regionalZoneId, sortDataList);
            } else {


                // With no saved order, items keep their current order in the list.
                for (int j = 0; j < scenePageBeanList.size(); j++) {

                    ScenePageBean scenePageBean = scenePageBeanList.get(j);

                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        if (regionalZoneId.equals(deviceIBean.getZoneId())) {
                            dataSceneList.add(scenePageBean);
                        }
                    } else if (scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        if (regionalZoneId.equals(deviceViewBean.getZoneId())) {
                            dataSceneList.add(scenePageBean);
                        }
                    } else if (scenePageBean.getSceneType() == 8) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        if (regionalZoneId.equals(deviceIBean.getZoneId())) {
                            dataSceneList.add(scenePageBean);
                        }
                    }

                }

                sceneMap.put(regionalZoneId, dataSceneList);
            }


            // total gains this zone's items after those of earlier zones, which matches the order
            // sections appear on screen.
            if (sortEpid.size() > 0) {
                total.addAll(sortDataList);
            } else {
                total.addAll(dataSceneList);
            }

        }


        // Items whose zone is not in zoneList do not end up in total and disappear from the flat
        // list.
        this.scenePageBeanList = total;


        // Only redraws when asked, as the constructor passes false.
        if (isNotify) notifyDataSetChanged();
    }

    /**
     * 获取数据
     *
     * @return
     */
    public Map<String, List<ScenePageBean>> getData() {
        // Rebuilds every zone's list by filtering the flat list in its current order, so a reorder
        // made by onItemMove shows up in sceneMap.
        if (sceneMap != null) {

            for (int i = 0; i < zoneList.size(); i++) {
                String regionalZoneId = zoneList.get(i);

                List<ScenePageBean> dataSceneList = new ArrayList<>();
                for (int j = 0; j < scenePageBeanList.size(); j++) {


                    ScenePageBean scenePageBean = scenePageBeanList.get(j);
                    String targetObjectZoneId = "";
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceIBean.getZoneId();
                    } else if (scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceViewBean.getZoneId();
                    } else if (scenePageBean.getSceneType() == 8) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        targetObjectZoneId = deviceIBean.getZoneId();
                    }


                    if (regionalZoneId.equals(targetObjectZoneId)) {
                        dataSceneList.add(scenePageBean);
                    }
                }

                sceneMap.put(regionalZoneId, dataSceneList);
            }

            // The map returned is the adapter's own field, not a copy.
            return sceneMap;
        } else {
            return new HashMap<>();
        }
    }


    /**
     * 获取数据
     *
     * @return
     */
    public List<ScenePageBean> getList() {

        // Replaces null with an empty list, and returns the adapter's own list, so changes a
        // caller makes show in the adapter.
        if (scenePageBeanList == null) {
            scenePageBeanList = new ArrayList<>();
        }
        return scenePageBeanList;
    }


    /**
     * 设置设备监听
     *
     * @param adapterOnClickListener
     */
    public void setAdapterOnListener(AdapterOnClickListener adapterOnClickListener) {
        // Passing null turns off every callback, as each handler checks for null.
        this.listener = adapterOnClickListener;
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {


        // The raw positions are kept for notifyItemMoved, which works in adapter positions that
        // include headers.
        int fromPositionTemp = fromPosition;
        int toPositionTemp = toPosition;
        // A position that maps outside the flat list throws IndexOutOfBoundsException, which is
        // caught and logged so the move is simply dropped.
        try {


            //交换数据，并更新adapter
            for (int i = 0; i < fromPosition; i++) {
                // Each position before fromPosition whose view type is -1 lowers it by one; for
                // example with headers at 0 and 3, adapter position 4 becomes flat index 2.
                int itemViewType = getItemViewType(i);
                if (itemViewType == -1) {
                    fromPosition = fromPosition - 1;
                }
            }

            // The same adjustment for the target position.
            for (int i = 0; i < toPosition; i++) {
                if (getItemViewType(i) == -1) {
                    toPosition = toPosition - 1;
                }
            }


            // Both lookups depend on the flat list being laid out zone by zone like the adapter,
            // as updateZoneList leaves it.
            ScenePageBean fromScene = scenePageBeanList.get(fromPosition);
            ScenePageBean toScene = scenePageBeanList.get(toPosition);

            String zoneId1 = "";
            // The zone is read through the object's class rather than sceneType, so any
            // DeviceViewBean or DeviceIBean is handled.
            if (fromScene.getObject() instanceof DeviceViewBean) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) fromScene.getObject();
                zoneId1 = deviceViewBean.getZoneId();
            } else if (fromScene.getObject() instanceof DeviceIBean) {
                DeviceIBean deviceIBean = (DeviceIBean) fromScene.getObject();
                zoneId1 = deviceIBean.getZoneId();
            }

            String zoneId2 = "";
            if (toScene.getObject() instanceof DeviceViewBean) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) toScene.getObject();
                zoneId2 = deviceViewBean.getZoneId();
            } else if (toScene.getObject() instanceof DeviceIBean) {
                DeviceIBean deviceIBean = (DeviceIBean) toScene.getObject();
                zoneId2 = deviceIBean.getZoneId();
            }

            // A move across zones changes nothing and fires no notification, so a card cannot be
            // dragged into another section.
            if (zoneId1.equals(zoneId2)) {
                scenePageBeanList.remove(fromPosition);
                scenePageBeanList.add(toPosition, fromScene);
                getData();
                // getData has already rebuilt sceneMap, so the moved card is bound from its new
                // place in the map.
                notifyItemMoved(fromPositionTemp, toPositionTemp);

            }

        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * 状态与当前记录不一致时刷新列表
     */
    public void notifyByData(String epId, String val) {
        // Redraws the whole list only when val differs from the state stored for epId under key
        // "0", the key used for the active mask of non-custom scenes.
        if (!val.equals(MyApplication.getInstance().getCurrentDeviceState(epId, "0"))) {
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks for taps on cards and headers; apart from onClickToTop, each receives the
     * ScenePageBean of the tapped card.
     */
    public interface AdapterOnClickListener {
        /**
         * 普通item点击事件
         *
         * @param object
         */
        void onClick(Object object);


        /**
         * 场景置顶事件
         *
         * @param deviceIBean
         */
        void onClickToTop(DeviceIBean deviceIBean);

        /**
         * 电源按钮事件
         *
         * @param object
         */
        void onPowerClick(Object object);


        /**
         * 长按
         *
         * @param object
         */
        void onLongClick(Object object);


        /**
         * 删除
         *
         * @param object
         */
        void onDelete(Object object);
    }


    /**
     * Holds a scene card's views; binding sets their visibility and images on every bind.
     */
    class SceneAdapter extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private ImageView iv_img, iv_is_custom, ivGroupBtn, ivGroupFlag, ivDel;
        private View view_mask;
        private RelativeLayout view_scene;

        public SceneAdapter(View itemView) {
            super(itemView);
            initView();

            // Dims the picture while a finger is down and restores it on move or lift.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            iv_img.setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_UP:
                            iv_img.setAlpha(1.f);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still fire.
                    return false;
                }
            });
        }

        /**
         * The views are found once when the holder is made, not on every bind.
         */
        private void initView() {
            tv_name = itemView.findViewById(R.id.tv_name);
            view_scene = itemView.findViewById(R.id.view_scene);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_is_custom = itemView.findViewById(R.id.iv_is_custom);
            view_mask = itemView.findViewById(R.id.view_mask);
            ivGroupBtn = itemView.findViewById(R.id.iv_group_btn);
            ivGroupFlag = itemView.findViewById(R.id.iv_group_flag);
            ivDel = itemView.findViewById(R.id.civ_delete);
        }

    }


    /**
     * Holds a section header's views; binding sets the zone name and the set-to-top tap, while
     * header_icon is looked up but not changed here.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView header;
        public View view_setToTop;
        private ImageView header_icon;

        public HeaderHolder(View itemView) {
            super(itemView);
            initView();
        }

        private void initView() {
            header = itemView.findViewById(R.id.header);
            view_setToTop = itemView.findViewById(R.id.view_setToTop);
            header_icon = itemView.findViewById(R.id.header_icon);
        }
    }
}
