/*
 * Binds the scene tiles of one zone in a list and lets the user drag them into a new order. The
 * constructor reads the zone's saved scene order through IndexUtil.getSortMap, ranks the items by
 * it and passes the result to the base adapter. Without a saved order, the given data is used as
 * it is. convert draws each item by its scene type (1 and 2, 8, or 4), taking icons, the
 * active-state mask and the on/off button from IndexUtil, StoreAppMember and the current device
 * states in MyApplication. It then applies the edit-mode badges, and onItemMove rearranges the
 * adapter's own data as items are dragged.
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
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonSceneAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> implements OnItemMoveListener {

    private List<ScenePageBean> mList;

    /**
     * Each key in the saved order names one scene: for types 1, 2 and 8 it is epid and val joined
     * by an underscore, and for type 4 groups it is the epid alone. An item takes the index of its
     * key as sortId, but only when the item's zone equals zoneId.
     */
    public CommonSceneAdapter(int layoutResId, List<ScenePageBean> data, final String zoneId) {
        super(layoutResId, data);
        // The query names the zone and the scene target type; an empty result skips the ranking
        // entirely.
        List<String> sort = IndexUtil.getSortMap(String.format("mean=sort&areaId=%s&targetType=scene", zoneId));
        if (sort.size() > 0) {
            List<ScenePageBean> list = CommonUtils.deepCopy(data);
            for (int i = 0; i < list.size(); i++) {
                ScenePageBean scenePageBean = list.get(i);
                // Unmatched items start at list.size(), so they follow the matched ones as long as
                // the saved order has no more keys than the list has items. Example: items A
                // (e1_5), B and C (e2_1) with saved order [e2_1, e1_5] give A 1, B 3 and C 0, so
                // the order becomes C, A, B.
                scenePageBean.setSortId(list.size());
                // Every key is checked with no break, so if a key repeats, the last matching index
                // wins.
                for (int k = 0; k < sort.size(); k++) {
                    switch (scenePageBean.getSceneType()) {
                        case 1:
                        case 2:
                            // Objects of types 1, 2 and 8 are cast to DeviceIBean and type 4
                            // objects to DeviceViewBean; an object of another class throws
                            // ClassCastException here.
                            DeviceIBean iBean = (DeviceIBean) scenePageBean.getObject();
                            if ((iBean.getEpid() + "_" + iBean.getVal()).equals(sort.get(k)) && zoneId.equals(iBean.getZoneId())) {
                                scenePageBean.setSortId(k);
                            }
                            break;
                        case 4:
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            if (deviceViewBean.getEpid().equals(sort.get(k)) && zoneId.equals(deviceViewBean.getZoneId())) {
                                scenePageBean.setSortId(k);
                            }
                            break;
                        case 8:
                            DeviceIBean iBean2 = (DeviceIBean) scenePageBean.getObject();
                            if ((iBean2.getEpid() + "_" + iBean2.getVal()).equals(sort.get(k)) && zoneId.equals(iBean2.getZoneId())) {
                                scenePageBean.setSortId(k);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Items are ordered by sortId. Only items of this zone can match the saved order, so the
            // rest keep the default sortId and, as Collections.sort is stable, their input order.
            Collections.sort(list, new Comparator<ScenePageBean>() {
                @Override
                public int compare(ScenePageBean t, ScenePageBean t1) {
                    // Types outside 1, 2, 4 and 8 keep the empty zone.
                    String zoneId1 = "";
                    switch (t.getSceneType()) {
                        case 1:
                        case 2:
                            zoneId1 = ((DeviceIBean) t.getObject()).getZoneId();
                            break;
                        case 4:
                            zoneId1 = ((DeviceViewBean) t.getObject()).getZoneId();
                            break;
                        case 8:
                            zoneId1 = ((DeviceIBean) t.getObject()).getZoneId();
                            break;
                        default:
                            break;
                    }
                    String zoneId2 = "";
                    switch (t1.getSceneType()) {
                        case 1:
                        case 2:
                            zoneId2 = ((DeviceIBean) t1.getObject()).getZoneId();
                            break;
                        case 4:
                            zoneId2 = ((DeviceViewBean) t1.getObject()).getZoneId();
                            break;
                        case 8:
                            zoneId2 = ((DeviceIBean) t1.getObject()).getZoneId();
                            break;
                        default:
                            break;
                    }
                    // The subtraction cannot overflow, because sortIds are small non-negative
                    // indexes or the list size.
                    return t.getSortId() - t1.getSortId();
                }
            });
            setList(list);
        } else {
            // With no saved order, the data list is shown in its given order.
            setList(data);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ScenePageBean item) {
        if (item.getSceneType() == 1 || item.getSceneType() == 2) {
            // The flag starts visible with the default icon. The device's model may then hide it
            // or swap the icon, while a missing device or any other model keeps this default.
            helper.setVisible(R.id.iv_group_flag, true);
            helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_can_flag);
            helper.setGone(R.id.iv_group_btn, true);
            DeviceIBean deviceIBean = (DeviceIBean) item.getObject();
            DeviceViewBean device = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
            if (device != null) {
                if ("0x01018601".equals(device.getModel())) {
                    helper.setGone(R.id.iv_group_flag, true);
                } else if ("0x01018701".equals(device.getModel())) {
                    helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_can_flag);
                } else if ("0x01018702".equals(device.getModel())) {
                    helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_dali_flag);
                }
            }
            helper.setText(R.id.tv_name, deviceIBean.getName());
            // A custom scene shows its locally stored picture when one exists, and otherwise the
            // asset icon keyed "zidingyi" in sceneIconMap.
            if (deviceIBean.isCustomScene()) {
                helper.setVisible(R.id.iv_is_custom, true);
                String url = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), getContext());
                if (StringUtils.isEmpty(url)) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get("zidingyi"),
                            (ImageView) helper.getView(R.id.iv_img));
                } else {
                    helper.setVisible(R.id.iv_img, true);
                    GlideUtil.loadImage(url, (ImageView) helper.getView(R.id.iv_img));
                }
            } else {
                helper.setGone(R.id.iv_is_custom, true);
                helper.setVisible(R.id.iv_img, true);
                try {
                    DeviceIBean presetScene = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get(presetScene.getOid()),
                            (ImageView) helper.getView(R.id.iv_img));
                } catch (NullPointerException e) {
                    // getSceneByEpidVal 可能返回空，导致空指针异常。
                    try {
                        GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get(deviceIBean.getOid()),
                                (ImageView) helper.getView(R.id.iv_img));
                    } catch (NullPointerException e1) {
                        helper.setImageResource(R.id.iv_img, R.mipmap.ic_launcher_full);
                    }
                }

            }
            // The tile is unmasked only when the device's current state equals the scene's val,
            // which marks the scene as active. Custom scenes read the state under their own oid
            // and preset scenes under "0"; an empty state always leaves the mask on.
            String currentState = "";
            if (deviceIBean.isCustomScene()) {
                currentState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid()); // 根据oid获取当前状态
            } else {
                currentState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0"); // 根据oid获取当前状态
            }
            if (!StringUtils.isEmpty(currentState) && currentState.equals(deviceIBean.getVal())) {
                helper.setGone(R.id.view_mask, true);
            } else {
                helper.setVisible(R.id.view_mask, true);
            }
        } else if (item.getSceneType() == 8) {
            helper.setGone(R.id.iv_group_flag, true);
            helper.setGone(R.id.iv_group_btn, true);
            DeviceIBean deviceIBean = (DeviceIBean) item.getObject();
            helper.setText(R.id.tv_name, deviceIBean.getName());
            if (deviceIBean.isCustomScene()) {
                helper.setVisible(R.id.iv_is_custom, true);
                String url = StoreAppMember.getInstance().getLocalScenePicUrl(deviceIBean.getId(), getContext());
                if (StringUtils.isEmpty(url)) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get("zidingyi"),
                            (ImageView) helper.getView(R.id.iv_img));
                } else {
                    helper.setVisible(R.id.iv_img, true);
                    GlideUtil.loadImage(url, (ImageView) helper.getView(R.id.iv_img));
                }
            } else {
                helper.setGone(R.id.iv_is_custom, true);
                helper.setVisible(R.id.iv_img, true);
                // When no preset scene matches, the launcher icon is shown and binding goes on.
                DeviceIBean presetScene = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                if (presetScene == null) {
                    helper.setImageResource(R.id.iv_img, R.mipmap.ic_launcher_full);
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.sceneIconMap.get(presetScene.getOid()),
                            (ImageView) helper.getView(R.id.iv_img));
                }
            }
            String eq = "";
            if(deviceIBean.isCustomScene()){
                eq = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            } else {
                eq = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), "0");
            }
            if (!StringUtils.isEmpty(eq) && eq.equals(deviceIBean.getVal())) {
                helper.setGone(R.id.view_mask, true);
            } else {
                helper.setVisible(R.id.view_mask, true);
            }

        } else if (item.getSceneType() == 4) {
            // Groups never get the mask; the on/off button shows their state instead.
            helper.setGone(R.id.view_mask, true);
            helper.setVisible(R.id.iv_group_flag, true);
            helper.setVisible(R.id.iv_group_btn, true);
            helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag);
            DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();
            // groupFlag "1" takes the can group icon only when ctrlType is "11", and groupFlag "2"
            // takes the dali icon. Any other value keeps the plain group icon set just above.
            if ("1".equals(deviceViewBean.getGroupFlag())) {
                if ("11".equals(deviceViewBean.getCtrlType())) {
                    helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_can);
                }
            } else if ("2".equals(deviceViewBean.getGroupFlag())) {
                helper.setImageResource(R.id.iv_group_flag, R.mipmap.icon_scene_group_flag_dali);
            }
            helper.setText(R.id.tv_name, deviceViewBean.getName());
            helper.setImageResource(R.id.iv_img, R.mipmap.bg_scene_group);
            // Group state is read under "1": exactly "1" shows the on button, and any other value,
            // including empty, shows off.
            String state = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
            if("1".equals(state)){
                helper.setImageResource(R.id.iv_group_btn, R.mipmap.ic_btn_new_on);
            }  else {
                helper.setImageResource(R.id.iv_group_btn, R.mipmap.ic_btn_new_off);
            }
        }
        // This runs after the type branches, so in edit mode it overrides the group button that
        // was made visible for type 4. Groups never get a delete badge.
        if (MainSceneFragment.isEditMode()) {
            if (item.getSceneType() != 4) {
                helper.setVisible(R.id.civ_delete, true);
            } else {
                helper.setGone(R.id.civ_delete, true);
            }
            helper.setGone(R.id.iv_group_btn, true);
        } else {
            helper.setGone(R.id.civ_delete, true);
        }
    }

    @Override
    public void onItemMove(int starPosition, int endPosition) {
        ScenePageBean scenePageBean = getData().get(starPosition);
        getData().remove(starPosition);
        getData().add(endPosition, scenePageBean);
        notifyItemMoved(starPosition, endPosition);

    }
}
