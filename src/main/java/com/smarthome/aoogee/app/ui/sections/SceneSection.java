/*
 * Binds a list of scene-page entries to RecyclerView rows under one header, as one section of a
 * sectioned adapter. The entry's scene type picks how a row is drawn: types 1, 2 and 8 are single
 * scenes backed by a DeviceIBean, while type 4 is a group backed by a DeviceViewBean with its own
 * power switch. Row visuals read live state through MyApplication's current-device-state lookup
 * and get icons from StoreAppMember, IndexUtil and CommonToolUtils' icon map. User actions go out
 * through ClickListener. Taps and power clicks are ignored while MainSceneFragment reports edit
 * mode, and deletes are passed on only in that mode.
 */
package com.smarthome.aoogee.app.ui.sections;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.smarthome.aoogee.app.utils.sectioned.Section;
import com.smarthome.aoogee.app.utils.sectioned.SectionParameters;

import java.util.List;

public class SceneSection extends Section {

    /**
     * Held by reference, not copied, so the item count and positions always follow the caller's
     * current list; any change made to it must be followed by an adapter notify before rebinding.
     */
    private final List<ScenePageBean> list;
    private final ClickListener listener;
    /**
     * Needed for the per-scene local picture lookup and for loading icons from assets.
     */
    private final Context context;

    public SceneSection(Context context, List<ScenePageBean> list, ClickListener listener) {
        // One layout serves every scene type; the bind step shows or hides parts of it per type.
        super(SectionParameters.builder()
                .itemResourceId(R.layout.item_scene_common_new)
                .headerResourceId(R.layout.item_scene_header)
                .build());

        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new SceneItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SceneSection.SceneHeadViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Because holders are recycled, every branch below must set the visibility of each view it
        // relies on, or a row can keep the state of whatever was bound there before.
        final SceneSection.SceneItemViewHolder itemHolder = (SceneSection.SceneItemViewHolder) holder;

        final ScenePageBean scenePageBean = list.get(position);

        // Scene types 1 and 2 cast the payload to DeviceIBean, so an entry of these types holding
        // any other object throws ClassCastException here.
        if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
            itemHolder.ivGroupFlag.setVisibility(View.VISIBLE);
            itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_can_flag);
            itemHolder.ivGroupBtn.setVisibility(View.GONE);
            DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
            // The flag icon is refined from the model string of the device found by epid. When no
            // device is found, or the model matches none of the three strings, the default flag
            // set just above stays.
            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(bean.getEpid());
            if (dvb != null) {
                if ("0x01018601".equals(dvb.getModel())) {//Can101
                    itemHolder.ivGroupFlag.setVisibility(View.GONE);
                } else if ("0x01018701".equals(dvb.getModel())) { //Can201
                    itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_can_flag);
                } else if ("0x01018702".equals(dvb.getModel())) { //DALI
                    itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_dali_flag);
                }
            }

            itemHolder.tv_name.setText(bean.getName());
            if (bean.isCustomScene()) {
                itemHolder.iv_is_custom.setVisibility(View.VISIBLE);
                String sceneIconPathStr = StoreAppMember.getInstance().getLocalScenePicUrl(bean.getId(), context);
                if (StringUtils.isEmpty(sceneIconPathStr)) {
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get("zidingyi"), itemHolder.iv_img);
                } else {
                    itemHolder.iv_img.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(sceneIconPathStr, itemHolder.iv_img);
                }
            } else {
                itemHolder.iv_is_custom.setVisibility(View.GONE);
                itemHolder.iv_img.setVisibility(View.VISIBLE);
                loadSceneIcon(bean, itemHolder.iv_img);
            }

            // Custom scenes report their state under their own oid, while built-in scenes share
            // the key "0" on the same epid.
            String currentKey;
            if (bean.isCustomScene()) {
                currentKey = bean.getOid();
            } else {
                currentKey = "0";
            }
            String currentObsState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), currentKey);

            /*至灰逻辑*/
            if (StringUtils.isEmpty(currentObsState) || !currentObsState.equals(bean.getVal())) {
                itemHolder.view_mask.setVisibility(View.VISIBLE);
            } else {
                itemHolder.view_mask.setVisibility(View.GONE);
            }
        } else if (scenePageBean.getSceneType() == 8) { //group-->latest
            itemHolder.ivGroupFlag.setVisibility(View.GONE);
            itemHolder.ivGroupBtn.setVisibility(View.GONE);
            DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
            itemHolder.tv_name.setText(bean.getName());
            if (bean.isCustomScene()) {
                itemHolder.iv_is_custom.setVisibility(View.VISIBLE);
                String sceneIconPathStr = StoreAppMember.getInstance().getLocalScenePicUrl(bean.getId(), context);
                if (StringUtils.isEmpty(sceneIconPathStr)) {
                    GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get("zidingyi"), itemHolder.iv_img);
                } else {
                    itemHolder.iv_img.setVisibility(View.VISIBLE);
                    GlideUtil.loadImage(sceneIconPathStr, itemHolder.iv_img);
                }
            } else {
                itemHolder.iv_is_custom.setVisibility(View.GONE);
                itemHolder.iv_img.setVisibility(View.VISIBLE);
                loadSceneIcon(bean, itemHolder.iv_img);
            }

            String currentObsState;
            if (bean.isCustomScene()) {
                currentObsState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), bean.getOid());
            } else {
                currentObsState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), "0");
            }

            if (StringUtils.isEmpty(currentObsState) || !currentObsState.equals(bean.getVal())) {
                itemHolder.view_mask.setVisibility(View.VISIBLE);
            } else {
                itemHolder.view_mask.setVisibility(View.GONE);
            }
        } else if (scenePageBean.getSceneType() == 4) {
            itemHolder.view_mask.setVisibility(View.GONE);
            itemHolder.ivGroupFlag.setVisibility(View.VISIBLE);
            itemHolder.ivGroupBtn.setVisibility(View.VISIBLE);
            itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag);
            final DeviceViewBean bean = (DeviceViewBean) scenePageBean.getObject();
            // groupFlag "1" switches to the group_flag_can icon only when ctrlType is "11"; with
            // any other ctrlType the plain group flag set above remains. groupFlag "2" uses the
            // group_flag_dali icon.
            if ("1".equals(bean.getGroupFlag())) {
                if ("11".equals(bean.getCtrlType())) {
                    itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag_can);
                }
            } else if ("2".equals(bean.getGroupFlag())) {
                itemHolder.ivGroupFlag.setImageResource(R.mipmap.icon_scene_group_flag_dali);
            }
            itemHolder.tv_name.setText(bean.getName());
            itemHolder.iv_img.setImageResource(R.mipmap.bg_scene_group);
            // The group counts as on only when its state under key "1" is exactly "1". Any other
            // value, including null, shows the off image.
            if ("1".equals(MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), "1"))) {
                itemHolder.ivGroupBtn.setImageResource(R.mipmap.ic_btn_new_on);
            } else {
                itemHolder.ivGroupBtn.setImageResource(R.mipmap.ic_btn_new_off);
            }

            // Edit mode is read when the click happens, not when the row is bound, so a row bound
            // before edit mode began still ignores the switch.
            itemHolder.ivGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }
                    MyApplication.playBtnBeef();
                    MyApplication.playVibrator();
                    if (SceneSection.this.listener != null) {
                        SceneSection.this.listener.onPowerClick(scenePageBean);
                    }
                }
            });
        }

        // Dims the icon while a finger is down and restores it on up or move. Returning false
        // leaves the event unconsumed, so the click and long-click listeners below still fire.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        itemHolder.iv_img.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        itemHolder.iv_img.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });

        // Plain taps do nothing in edit mode. Unlike the group switch, they play only the button
        // sound, without vibration.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainSceneFragment.isEditMode()) {
                    return;
                }
                MyApplication.playBtnBeef();
                if (SceneSection.this.listener != null) {
                    SceneSection.this.listener.onClick(scenePageBean);
                }
            }
        });
        // Long presses are passed on even in edit mode. Returning true consumes the press, so no
        // ordinary click follows it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (SceneSection.this.listener != null) {
                    SceneSection.this.listener.onLongClick(scenePageBean);
                }
                return true;
            }
        });

        // In edit mode, groups (type 4) never show the delete icon. The icon is hidden explicitly
        // for groups, so a recycled holder does not keep one from an earlier non-group row.
        if (MainSceneFragment.isEditMode()) {
            if (scenePageBean.getSceneType() != 4) {
                itemHolder.ivDel.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ivDel.setVisibility(View.GONE);
            }
            // This runs after the type branches, so in edit mode it overrides the group switch
            // that the type 4 branch made visible.
            itemHolder.ivGroupBtn.setVisibility(View.GONE);
        } else {
            itemHolder.ivDel.setVisibility(View.GONE);
        }
        // The mode is checked again on click because the icon only reflects the mode at bind time.
        // It may stay visible after edit mode ends until the row is rebound.
        itemHolder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MainSceneFragment.isEditMode()) {
                    return;
                }
                if (SceneSection.this.listener != null) {
                    SceneSection.this.listener.onDelete(scenePageBean);
                }
            }
        });
    }

    /**
     * Shows a built-in scene's icon. The NullPointerException catches act as fallbacks. The first
     * is used when no scene matches the epid and val pair, and the second when the bean's own oid
     * lookup also fails. The launcher icon is the last resort.
     */
    private void loadSceneIcon(DeviceIBean bean, ImageView imageView) {
        try {
            // A null result from the epid and val lookup makes getOid throw, which is how control
            // reaches the first fallback.
            DeviceIBean sceneBean = IndexUtil.getSceneByEpidVal(bean.getEpid(), bean.getVal());
            GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(sceneBean.getOid()), imageView);
        } catch (NullPointerException e) {
            try {
                // Falls back to the icon keyed by the bean's own oid.
                GlideUtil.loadImageFromAssert(context, CommonToolUtils.sceneIconMap.get(bean.getOid()), imageView);
            } catch (NullPointerException en) {
                imageView.setImageResource(R.mipmap.ic_launcher_full);
            }
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        final SceneSection.SceneHeadViewHolder headHolder = (SceneSection.SceneHeadViewHolder) holder;
        // The title is a fixed string, the same for every section.
        headHolder.header.setText("Zone name");
        headHolder.view_setToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the list's first entry is considered. If it is of type 1, 2 or 8, its
                // DeviceIBean is sent. If the list is empty, or the first entry is a type 4 group
                // or any other type, bean stays null and no callback is made.
                DeviceIBean bean = null;
                if (list.size() > 0) {
                    if (list.get(0).getSceneType() == 1) {
                        bean = (DeviceIBean) list.get(0).getObject();
                    } else if (list.get(0).getSceneType() == 8) {
                        bean = (DeviceIBean) list.get(0).getObject();
                    } else if (list.get(0).getSceneType() == 2) {
                        bean = (DeviceIBean) list.get(0).getObject();
                    }
                }
                if (SceneSection.this.listener != null && bean != null) {
                    SceneSection.this.listener.onClickToTop(bean);
                }
            }
        });
    }

    /**
     * 每个场景模式的点击监听器
     */
    interface ClickListener {
        /**
         * 当场景模式被点击时触发
         *
         */
        void onClick(ScenePageBean bean);

        /**
         * 当场景模式被长按时触发
         *
         */
        void onLongClick(ScenePageBean bean);

        /**
         * 当分区标题的置顶按钮被点击时触发
         *
         */
        void onClickToTop(DeviceIBean bean);

        /**
         * 当点击场景组的开关按钮时触发
         *
         */
        void onPowerClick(ScenePageBean bean);

        /**
         * Raised only from the row's delete icon, and only while edit mode is on at the moment of
         * the click.
         */
        void onDelete(ScenePageBean bean);
    }

    /**
     * 自定义的RecyclerView.ViewHolder.
     *
     */
    class SceneItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_name;
        private final RelativeLayout view_scene;
        private final ImageView iv_img;
        private final ImageView iv_is_custom;
        private final View view_mask;
        private final ImageView ivGroupBtn;
        private final ImageView ivGroupFlag;
        private final ImageView ivDel;

        public SceneItemViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            view_scene = itemView.findViewById(R.id.view_scene);
            iv_img = itemView.findViewById(R.id.iv_img);
            iv_is_custom = itemView.findViewById(R.id.iv_is_custom);
            view_mask = itemView.findViewById(R.id.view_mask);
            ivGroupBtn = itemView.findViewById(R.id.iv_group_btn);
            ivGroupFlag = itemView.findViewById(R.id.iv_group_flag);
            // The delete control has the view id civ_delete, not iv_del.
            ivDel = itemView.findViewById(R.id.civ_delete);
        }
    }

    class SceneHeadViewHolder extends RecyclerView.ViewHolder {

        public TextView header;
        public View view_setToTop;
        private final ImageView header_icon;

        public SceneHeadViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.header);
            view_setToTop = itemView.findViewById(R.id.view_setToTop);
            header_icon = itemView.findViewById(R.id.header_icon);
        }
    }

}
