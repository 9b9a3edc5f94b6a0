/*
 * Screen for building a list of scenes. Tapping the add button appends an empty MqttSceneAddBean
 * row. In each row the user types a name, picks an area or an icon from a centered popup grid,
 * clears the name, or swipes to delete. initData fills the icon list and creates the row adapter
 * through handleTimeConsumingOperation. Every popup choice is written straight into the row's bean
 * and shown in the row's views, and SceneAdapter.convert redraws rows from the beans. Both popups
 * are held in the one qpw field, and their item handlers dismiss the window through it.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.testbean.AreaBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.SquareImageView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddCP40SceneActivity extends BaseSupportActivity {
    RecyclerView recyclerView;
    SceneAdapter mAdapter;
    /**
     * Each popup method assigns a new window here before showing it, and its item handler
     * dismisses through this field, so a click closes whatever window the field holds at that
     * moment.
     */
    QuickPopupWindow qpw;

    /**
     * Filled by initSceneIcon and passed as the data list of every icon popup adapter; it is never
     * cleared, so filling it a second time would duplicate the icons.
     */
    List<SceneIconBean> iconList = new ArrayList<>();
    //region 场景图标bean
    class SceneIconBean {
        public SceneIconBean() {
        }

        /**
         * The icon index as a string, starting at "1"; an empty value makes SceneIconAdapter fall
         * back to the "zidingyi" entry of sceneIconMap.
         */
        private String type = "";
        private String iconPath = "";
        private String sceneName;
        private final boolean isChecked = false;
    }
    //endregion

    public static final String KEY_GATEWAY = "key_gateway";
    public static final String DEVICE_TYPE = "device_type";
    MyActionBar myActionBar;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_cp40_scene;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
    }

    @Override
    public void initView() {
        // The activity itself is the click listener; the iv_add case in viewClickEvent handles
        // this button and appends a row.
        findView(R.id.iv_add).setOnClickListener(this);

        myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle("添加场景");
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                AddCP40SceneActivity.this.finish();
            }
        });

        myActionBar.showTextRight();
        myActionBar.setRightText("保存");
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            //region 保存
            @Override
            public void click() {
            }
            //endregion

        });

        // initAdapter looks this view up again before it attaches the adapter.
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        //region initData
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Fills the icons before the adapter exists, so no row can open the icon popup
                // while iconList is still empty.
                initSceneIcon();
                initAdapter();
            }

            @Override
            public void handleNetwork() {

            }

            @Override
            public void handleView() {

            }
        });
        //endregion
    }

    private void initSceneIcon() {
        // Starts at 1 and stops before the map size, so a map with 5 entries gives types "1" to
        // "4" and paths such as "image/scene/4_scene_bg.png".
        for (int i = 1; i < CommonToolUtils.sceneIconMap.size(); i++) {
            SceneIconBean bean = new SceneIconBean();
            bean.type = String.valueOf(i);
            bean.iconPath = "image/scene/" + i + "_scene_bg.png";
            iconList.add(bean);
        }
    }

    /**
     * Backing list shared with SceneAdapter; viewClickEvent appends to it, and the delete case
     * removes from it through the adapter.
     */
    List<MqttSceneAddBean> mList = new ArrayList<>();

    private void initAdapter() {
        // Makes setup run once, so the adapter, decoration and child click listener are not
        // attached twice.
        if (mAdapter == null) {
            mAdapter = new SceneAdapter(R.layout.item_dali_scene, mList);
            recyclerView = findView(R.id.recyclerView);
            recyclerView.setAdapter(mAdapter);

            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

            // Adds the 8-unit spacing only if the view has no decoration yet, so gaps between rows
            // are not doubled.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(8));
            }

            // With change animations off, notifyItemChanged redraws the row in place without a
            // crossfade. The cast relies on the view's default animator being a
            // SimpleItemAnimator.
            SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);

            // Only these ids reach the listener below; tv_modify_device has no case in the switch,
            // so a tap on it does nothing.
            mAdapter.addChildClickViewIds(R.id.ll_area, R.id.tv_modify_device, R.id.iv_clear, R.id.ll_icon, R.id.tv_del);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                    // The popups write the chosen values into this bean directly, so the next bind
                    // of the row shows them.
                    MqttSceneAddBean sceneBean = (MqttSceneAddBean) adapter.getItem(pos);

                    switch (view.getId()) {
                        case R.id.ll_area: {
                            // The arrow and label views of the tapped row are handed to the popup,
                            // so it can flip the arrow and show the chosen name without rebinding.
                            showAreaPopupWindow((ImageView) adapter.getViewByPosition(pos, R.id.iv_area_arrow),
                                    (TextView) adapter.getViewByPosition(pos, R.id.tv_area),
                                    sceneBean);
                            break;
                        }
                        case R.id.ll_icon: {
                            showIconPopupWindow((ImageView) adapter.getViewByPosition(pos, R.id.iv_icon_arrow)
                                    , (SquareImageView) adapter.getViewByPosition(pos, R.id.siv_icon)
                                    , sceneBean);
                            break;
                        }

                        //region 删除按钮
                        case R.id.tv_del: {
                            Object item = adapter.getItem(pos);
                            // Removes the bean from mList through the adapter, since the adapter's
                            // data is that same list.
                            adapter.remove(item);

                            SwipeMenuLayout sml = (SwipeMenuLayout) adapter.getViewByPosition(pos, R.id.sml);
                            // Closes the swipe menu of the view at that position, so the row that
                            // now sits there is not shown with its delete button open.
                            sml.quickClose();
                            // Redraws every row so that bound views match the shortened list.
                            adapter.notifyDataSetChanged();
                            break;
                        }
                        //endregion

                        case R.id.iv_clear: {
                            // The field is cleared in the view; the watcher set in convert copies
                            // the empty text into the bound bean, and notifyItemChanged rebinds the
                            // row from the bean through convert.
                            EditText editText = (EditText) adapter.getViewByPosition(pos, R.id.et);

                            editText.setText("");
                            adapter.notifyItemChanged(pos);
                            break;
                        }
                    }
                }
            });
        }
    }

    //region 显示区域列表弹窗
    private void showAreaPopupWindow(ImageView ivArrow, TextView tvArea, MqttSceneAddBean sceneBean) {
        // The popup content is inflated again on each call; its grid shows the area list from
        // IndexUtil in two columns.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        RecyclerView popRecycler = view.findViewById(R.id.recyclerView);
        SceneAreaAdapter adapter = new SceneAreaAdapter(R.layout.item_text, IndexUtil.getAreaList());

        popRecycler.setAdapter(adapter);
        popRecycler.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                AreaBean areaBean = (AreaBean) baseQuickAdapter.getItem(i);
                // The choice is stored as floor and area indexes. Later binds read getAreaIndex
                // back through getAreaNameByAreaId to show the name.
                sceneBean.setFloorIndex(areaBean.getFloorId());
                sceneBean.setAreaIndex(areaBean.getAreaId());

                // Sets the label at once, so the row shows the choice without waiting for a
                // rebind.
                tvArea.setText(areaBean.getCompleteName());
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .create();
        // Turns the arrow back down on any dismissal, whether it comes from picking an item or
        // from some other dismissal.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        // The arrow points up only while the popup is showing; the dismiss listener above turns it
        // down again.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }
    //endregion

    //region 显示场景图标弹窗
    private void showIconPopupWindow(ImageView ivArrow, SquareImageView siv, MqttSceneAddBean sceneBean) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        RecyclerView popRecycler = view.findViewById(R.id.recyclerView);
        // Shows the shared iconList in three columns; each cell image comes from
        // SceneIconAdapter.convert.
        SceneIconAdapter adapter = new SceneIconAdapter(R.layout.item_scene_icon, iconList);

        popRecycler.setAdapter(adapter);
        popRecycler.setLayoutManager(new GridLayoutManager(mActivity, 3));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                SceneIconBean iconBean = (SceneIconBean) baseQuickAdapter.getItem(i);
                // Stores the icon type, such as "3", as the bean's oid; convert later loads
                // sceneIconMap.get(oid) into the row's icon view.
                sceneBean.setOid(iconBean.type);

                // Loads the icon's asset path into the row's view right away, so the row shows the
                // new icon before any rebind.
                GlideUtil.loadImageFromAssert(mActivity, iconBean.iconPath, siv);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }
    //endregion

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_add: {
                // A tap that comes before initAdapter only grows mList; the new rows appear once
                // the adapter is created over the same list.
                mList.add(new MqttSceneAddBean());

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Binds each scene bean to a row with a name field, an area label and an icon, and keeps the
     * name field and the bean in step.
     */
    class SceneAdapter extends BaseQuickAdapter<MqttSceneAddBean, BaseViewHolder> {
        public SceneAdapter(int layoutResId, List<MqttSceneAddBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, MqttSceneAddBean mqttSceneAddBean) {
            EditText editText = baseViewHolder.getView(R.id.et);
            // The name is written into the EditText on every bind; a watcher copies typed text
            // back into the bean, so rebinding keeps what was typed.
            Object oldWatcher = editText.getTag();
            // A recycled EditText still carries the watcher of the bean it showed before. Without
            // this removal, the setText below would write this bean's name into that older bean.
            if (oldWatcher instanceof TextWatcher) {
                editText.removeTextChangedListener((TextWatcher) oldWatcher);
            }
            // The text is set before the new watcher is attached, so filling the field does not
            // call setName on the bean.
            baseViewHolder.setText(R.id.et, mqttSceneAddBean.getName());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit stores the whole current text, so the bean always holds what the
                    // field shows, including an empty string after a clear.
                    mqttSceneAddBean.setName(s.toString());
                }
            };
            editText.addTextChangedListener(watcher);
            // The tag stores the watcher so the next bind of this view can find it and remove it.
            editText.setTag(watcher);

            // The area label and the icon come from the bean's area index and oid. A row that
            // never had an area or icon picked shows whatever those lookups return for its initial
            // values.
            baseViewHolder.setText(R.id.tv_area, CommonToolUtils.getAreaNameByAreaId(mqttSceneAddBean.getAreaIndex()));
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(mqttSceneAddBean.getOid()), baseViewHolder.getView(R.id.siv_icon));
        }
    }

    class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {
        public SceneAreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AreaBean areaBean) {
            baseViewHolder.setText(R.id.tv, areaBean.getCompleteName());
        }
    }

    class SceneIconAdapter extends BaseQuickAdapter<SceneIconBean, BaseViewHolder> {
        public SceneIconAdapter(int layoutResId, List<SceneIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SceneIconBean sceneIconBean) {
            // Every bean made by initSceneIcon has a non-empty type, so the "zidingyi" fallback
            // only applies to beans whose type is empty.
            String path = StringUtils.isEmpty(sceneIconBean.type) ? CommonToolUtils.sceneIconMap.get("zidingyi") : CommonToolUtils.sceneIconMap.get(sceneIconBean.type);
            GlideUtil.loadImageFromAssert(mActivity, path, baseViewHolder.getView(R.id.iv));
        }
    }
}
