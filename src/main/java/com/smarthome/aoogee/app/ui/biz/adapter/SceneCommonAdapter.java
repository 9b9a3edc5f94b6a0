/*
 * Shows a zone's scenes and scene groups as a draggable list that opens in a saved order. The
 * constructor puts the list into the order stored for the zone and refreshes the views. convert
 * then binds each item by its scene type: types 1, 2 and 8 are scenes read as DeviceIBean, and
 * type 4 is a group read as DeviceViewBean. Each item's live state comes from MyApplication, and
 * the edit-mode check runs last. Drag moves change the same list in place, but only between items
 * of the same zone.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SceneCommonAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> implements OnItemMoveListener {
    /**
     * The same list reference is passed to the base class, so sorting or moving items here changes
     * the order the adapter binds.
     */
    private final List<ScenePageBean> mList;

    public SceneCommonAdapter(int layoutResId, List<ScenePageBean> data, String zoneId) {
        super(layoutResId, data);
        mList = data;
        loadSort(zoneId);
    }

    /**
     * 排序
     *
     * @param zoneId 区域id
     */
    private void loadSort(String zoneId) {
        // The lookup key is built from the zone id, so each zone has its own saved order. The
        // saved order holds keys in display order, where index j is the position to use.
        List<String> sortMap = IndexUtil.getSortMap(String.format("mean=%s&areaId=%s&targetType=%s", "sort", zoneId, "areaScene"));
        List<String> sortEpids = new ArrayList<>();
        // With no saved order the list keeps its incoming order and no refresh is sent.
        if (sortMap.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                ScenePageBean scenePageBean = mList.get(i);
                // Each item first gets mList.size() as its sortId, which places items missing from
                // the saved order after matches with smaller indices. For example, with 5 items
                // and saved order ["E1_3","G7"], the item matching "E1_3" gets 0, the one matching
                // "G7" gets 1, and the rest get 5.
                scenePageBean.setSortId(mList.size());
                for (int j = 0; j < sortMap.size(); j++) {
                    switch (scenePageBean.getSceneType()) {
                        case 1:
                        case 2:
                        case 8:
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            // A scene's key is its epid and its val joined by "_", so epid "E1"
                            // with val "3" gives "E1_3". This lets scenes that share one epid but
                            // have different values keep separate positions.
                            String epid = deviceIBean.getEpid() + "_" + deviceIBean.getVal();
                            // A match also needs the item's own zone to equal the sorted zone. If
                            // several saved entries match, the last matching index wins.
                            if (epid.equals(sortMap.get(j)) && zoneId.equals(deviceIBean.getZoneId())) {
                                mList.get(i).setSortId(j);
                            }
                            break;
                        case 4:
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            // A group is matched by its epid alone.
                            if (deviceViewBean.getEpid().equals(sortMap.get(j)) && zoneId.equals(deviceViewBean.getZoneId())) {
                                mList.get(i).setSortId(j);
                            }
                            break;
                    }

                }
            }

            //使用sortId来排序
            Collections.sort(mList, new Comparator<ScenePageBean>() {
                // Collections.sort is stable, so items with equal sortId, such as all the
                // unmatched ones, keep their relative order. The subtraction cannot overflow
                // because sortIds are small non-negative indices.
                @Override
                public int compare(ScenePageBean o1, ScenePageBean o2) {
                    // 根据sortId进行升序排列
                    return o1.getSortId() - o2.getSortId();
                }
            });
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ScenePageBean scenePageBean) {
        // Types 1 and 2 show the flag with the default flag image and hide the group switch. The
        // device model lookup below may change or hide that flag.
        if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
            holder.setVisible(R.id.iv_group_flag, true);
            holder.setGone(R.id.iv_group_btn, true);
            holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_can_flag);

            if (!(scenePageBean.getObject() instanceof DeviceIBean)) {
                // Returning here skips the name, image, state and edit-mode steps for this item.
                return;
            }

            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
            DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
            if (deviceBean != null) {
                // A model outside these three keeps the default flag image set above.
                if ("0x01018601".equals(deviceBean.getModel())) {
                    holder.setGone(R.id.iv_group_flag, true);
                } else if ("0x01018701".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_can_flag);
                } else if ("0x01018702".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_dali_flag);
                }
            }

            holder.setText(R.id.tv_name, deviceIBean.getName());

            // A custom scene shows a locally stored picture found by the scene id, or the
            // "zidingyi" asset icon when no path is stored. Other scenes use the asset icon keyed
            // by their oid.
            if (deviceIBean.isCustomScene()) {
                holder.setVisible(R.id.iv_is_custom, true);
                String path = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), getContext());
                if (StringUtils.isEmpty(path)) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get("zidingyi"), (ImageView) holder.getView(R.id.iv_img));
                } else {
                    holder.setVisible(R.id.iv_img, true);
                    GlideUtil.loadImage(path, (ImageView) holder.getView(R.id.iv_img));
                }
            } else {
                holder.setGone(R.id.iv_is_custom, true);
                holder.setVisible(R.id.iv_img, true);
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get(deviceIBean.getOid()), (ImageView) holder.getView(R.id.iv_img));
            }

            String currentDeviceState;
            // Custom scenes read the state under their own oid, and other scenes read it under
            // "0".
            if (deviceIBean.isCustomScene()) {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            } else {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0");
            }
            // The scene counts as active only when the current state equals the scene's val. For
            // example, val "2" with state "2" removes the mask and shows the image at full alpha,
            // while state "1" or a missing state dims the image to 0.5 behind the mask.
            if (StringUtils.isEmpty(currentDeviceState) || !currentDeviceState.equals( deviceIBean.getVal())) {
                holder.setVisible(R.id.view_mask, true);
                ((ImageView) holder.getView(R.id.iv_img)).setAlpha(0.5f);
            } else {
                holder.setGone(R.id.view_mask, true);
                ((ImageView) holder.getView(R.id.iv_img)).setAlpha(1f);
            }
        } else if (scenePageBean.getSceneType() == 4) {
            holder.setGone(R.id.iv_is_custom, true);
            holder.setVisible(R.id.iv_group_flag, true);
            holder.setVisible(R.id.iv_group_btn, true);
            DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
            // Group flag "1" picks its image by ctrlType "10" or "11", and flag "2" has one image.
            // Other combinations leave the flag view's earlier image in place.
            if ("1".equals(deviceBean.getGroupFlag())) {
                if ("10".equals(deviceBean.getCtrlType())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag);
                } else if ("11".equals(deviceBean.getCtrlType())) {
                    holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_can);
                }
            } else if ("2".equals(deviceBean.getGroupFlag())) {
                holder.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_dali);
            }

            holder.setText(R.id.tv_name, deviceBean.getName());

            holder.setImageResource(R.id.iv_img, R.mipmap.bg_scene_group);

            // A group's on/off state is read under oid "1", and only the value "1" shows the on
            // image.
            String val = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
            if ("1".equals(val)) {
                holder.setImageResource(R.id.iv_group_btn, R.mipmap.ic_btn_new_on);
            } else {
                holder.setImageResource(R.id.iv_group_btn, R.mipmap.ic_btn_new_off);
            }

        } else if (scenePageBean.getSceneType() == 8) {
            holder.setGone(R.id.iv_group_flag, true);
            holder.setGone(R.id.iv_group_btn, true);
            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
            holder.setText(R.id.tv_name, deviceIBean.getName());
            if (deviceIBean.isCustomScene()) {
                holder.setVisible(R.id.iv_is_custom, true);
                String path = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), getContext());
                if (StringUtils.isEmpty(path)) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get("zidingyi"), (ImageView) holder.getView(R.id.iv_img));
                } else {
                    holder.setVisible(R.id.iv_img, true);
                    GlideUtil.loadImage(path, (ImageView) holder.getView(R.id.iv_img));
                }
            } else {
                holder.setGone(R.id.iv_is_custom, true);
                holder.setVisible(R.id.iv_img, true);
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get(deviceIBean.getOid()), (ImageView) holder.getView(R.id.iv_img));
            }

            String currentDeviceState;
            if (deviceIBean.isCustomScene()) {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            } else {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0");
            }
            // This is the same active test as for types 1 and 2, written the other way around.
            if (!StringUtils.isEmpty(currentDeviceState) && currentDeviceState.equals( deviceIBean.getVal())) {
                holder.setGone(R.id.view_mask, true);
                ((ImageView) holder.getView(R.id.iv_img)).setAlpha(1f);
            } else {
                holder.setVisible(R.id.view_mask, true);
                ((ImageView) holder.getView(R.id.iv_img)).setAlpha(0.5f);
            }
        }

        // This block runs after the type-specific binding so that edit mode can override it. It
        // hides the group switch even for type 4 and shows the delete icon for every type except
        // groups.
        if (MainSceneFragment.isEditMode()) {
            if (scenePageBean.getSceneType() != 4) {
                holder.setVisible(R.id.civ_delete, true);
            } else {
                holder.setGone(R.id.civ_delete, true);
            }
            holder.setGone(R.id.iv_group_btn, true);
        } else {
            holder.setGone(R.id.civ_delete, true);
        }

    }

    /**
     * 拖动监听
     *
     * @param fromPosition 起始位置
     * @param toPosition   目标位置
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Both items are read before the list is changed, so an out-of-range position ends in the
        // catch and leaves the list as it was.
        try {
            ScenePageBean fromEntity = mList.get(fromPosition);
            ScenePageBean toEntity = mList.get(toPosition);
            // An object that is neither bean keeps "" as its zone, so two such items count as
            // being in the same zone.
            String fromZoneId = "";
            if (fromEntity.getObject() instanceof DeviceViewBean) {
                fromZoneId = ((DeviceViewBean) fromEntity.getObject()).getZoneId();
            } else if (fromEntity.getObject() instanceof DeviceIBean) {
                fromZoneId = ((DeviceIBean) fromEntity.getObject()).getZoneId();
            }

            String toZoneId = "";
            if (toEntity.getObject() instanceof DeviceViewBean) {
                toZoneId = ((DeviceViewBean) toEntity.getObject()).getZoneId();
            } else if (toEntity.getObject() instanceof DeviceIBean) {
                toZoneId = ((DeviceIBean) toEntity.getObject()).getZoneId();
            }
            if (fromZoneId.equals(toZoneId)) {
                // Remove and then insert shifts the items in between. For example, moving 0 to 2
                // in [A,B,C] removes A to give [B,C] and inserts it to give [B,C,A].
                // notifyItemMoved then animates only that move.
                mList.remove(fromPosition);
                mList.add(toPosition, fromEntity);
                notifyItemMoved(fromPosition, toPosition);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

}
