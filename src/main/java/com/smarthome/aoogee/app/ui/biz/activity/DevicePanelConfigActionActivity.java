/*
 * Screen that lists button actions for a panel device and returns the chosen one to its caller.
 * initParams reads the device, its parent, any preselected ActionBean, an optional comma-separated
 * id string and a knob flag. initData fills the shared list from that string, from the knob set
 * for parent model 0x010A8601, or from a default set, and marks the preselected entry. Tapping a
 * row selects only that row, returns it under KNOB_ACTION_BEAN or ACTION_BEAN depending on the
 * knob flag, and finishes.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevicePanelConfigActionActivity extends BaseSupportActivity {

    /**
     * These extras are read in initParams. KEY_ACTION_IS_KNOB also decides whether the result is
     * returned under ACTION_BEAN or KNOB_ACTION_BEAN.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_PARENT_DEVICE_BEAN = "key_parent_device_bean";
    public static final String ACTION_BEAN = "action_bean";

    public static final String KEY_ACTION_IS_KNOB = "key_action_is_knob";
    public static final String KNOB_ACTION_BEAN = "knob_action_bean";

    DeviceViewBean deviceViewBean;
    DeviceViewBean parentDvb;
    RecyclerView recyclerView;
    ActionAdapter mAdapter;
    /**
     * Action preselected by the caller, replaced by the tapped row; when null, no row starts
     * marked.
     */
    private ActionBean ab = null;
    private boolean isKnob = false;

    public static final String ACTION_STRING = "action_string";
    String actionString;


    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        parentDvb = (DeviceViewBean) bundle.getSerializable(KEY_PARENT_DEVICE_BEAN);
        ab = (ActionBean) bundle.getSerializable(ACTION_BEAN);
        // Defaults to an empty string, which makes initData build the list from built-in ids
        // instead of parsing.
        actionString = bundle.getString(ACTION_STRING, "");
        isKnob = bundle.getBoolean(KEY_ACTION_IS_KNOB, false);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_panel_config_action;
    }

    @Override
    public void initView() {
        initTitle();
        recyclerView = findView(R.id.recyclerView);
    }

    private void initTitle() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText("按键行为");
    }

    @Override
    public void viewClickEvent(View view) {

    }

    @Override
    public void initData() {
        // A non-empty actionString takes priority over the model and knob checks. The knob set is
        // used only when the parent model matches and isKnob is set.
        if (StringUtils.isEmpty(actionString)) {
            if (parentDvb != null && "0x010A8601".equals(parentDvb.getModel()) && isKnob) {
                initT31ActionData();
            } else {
                initActionData();
            }
        } else {
            // The split keeps entries exactly as given, so "1,3" yields "1" and "3". Nothing is
            // trimmed, so in "1, 3" the second entry keeps its leading space.
            String actionArray[] = actionString.split(",");
            actionList.addAll(Arrays.asList(actionArray));
            initCustomData();
        }
        initAdapter();
    }


    /**
     * Filled by exactly one of the init methods before initAdapter hands it to the adapter.
     */
    List<ActionBean> list = new ArrayList();
    List<String> actionList = new ArrayList();

    /**
     * For parent model 0x010A8601 the ids are 1, 2, 3, 14, 15, 11 in that order. For any other
     * parent, or none, they are 1 through 11. Both lists end with id 255.
     */
    private void initActionData() {
        if (parentDvb != null && "0x010A8601".equals(parentDvb.getModel())) {
            for (int i = 1; i <= 3; i++) {
                list.add(CommonToolUtils.getActionBeanById(i));
            }
            
            list.add(CommonToolUtils.getActionBeanById(14));
            list.add(CommonToolUtils.getActionBeanById(15));
            list.add(CommonToolUtils.getActionBeanById(11));
        } else {
            for (int i = 1; i <= 11; i++) {
                list.add(CommonToolUtils.getActionBeanById(i));
            }
        }

        list.add(CommonToolUtils.getActionBeanById(255));
        if (ab == null) return;
        // Marks only the first row whose action id equals the preselected one; if nothing matches,
        // no row is marked.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getActionId() == ab.getActionId()) {
                list.get(i).setSelected(true);
                break;
            }
        }
    }

    // knob actions chosen by the endpoint type (hex)
    private void initT31ActionData() {
        // Clears first, unlike the other builders, so the list holds only knob entries.
        list.clear();
        
        if(deviceViewBean != null) {
            // Etype "2" through "5" picks one of the sets below. A value such as "A" parses to 10,
            // matches no case and leaves only id 255. A non-hex string throws
            // NumberFormatException.
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            switch (etype) {
                case 2:
                    list.add(CommonToolUtils.getT31ActionBeanById(1));
                    list.add(CommonToolUtils.getT31ActionBeanById(2));
                    break;
                case 3:
                    list.add(CommonToolUtils.getT31ActionBeanById(3));
                    list.add(CommonToolUtils.getT31ActionBeanById(4));
                    break;
                case 4:
                    list.add(CommonToolUtils.getT31ActionBeanById(5));
                    break;
                case 5:
                    list.add(CommonToolUtils.getT31ActionBeanById(6));
                    break;
            }
        } else {
            // Without a device, all six knob ids are offered.
            for (int i = 1; i <= 6; i++) {
                list.add(CommonToolUtils.getT31ActionBeanById(i));
            }
        }

        // Id 255 comes from the regular action table, not the knob table, and is always appended
        // last.
        list.add(CommonToolUtils.getActionBeanById(255));
        if (ab == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getActionId() == ab.getActionId()) {
                list.get(i).setSelected(true);
                break;
            }
        }
    }

    /**
     * Ids come from the parsed string in order; unlike the other two builders, this one adds no
     * trailing id 255.
     */
    private void initCustomData() {
        for (int i = 0; i < actionList.size(); i++) {
            list.add(CommonToolUtils.getActionBeanById(actionList.get(i)));
        }
        if (ab == null) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getActionId() == ab.getActionId()) {
                list.get(i).setSelected(true);
                break;
            }
        }
    }

    private void initAdapter() {
        mAdapter = new ActionAdapter(R.layout.item_panel_config_action, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Clears every row's selection before marking the tapped position, so exactly one
                // row ends up selected.
                List<ActionBean> list = (List<ActionBean>) adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(false);
                }
                list.get(position).setSelected(true);
                ab = list.get(position);
                adapter.notifyDataSetChanged();

                // Both branches return RESULT_OK with the same bean and differ only in the extra
                // key, so the caller must read the key that matches the flag it passed.
                if (isKnob) {
                    Intent intent = new Intent();
                    intent.putExtra(KNOB_ACTION_BEAN, ab);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(ACTION_BEAN, ab);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    class ActionAdapter extends BaseQuickAdapter<ActionBean, BaseViewHolder> {

        public ActionAdapter(int layoutResId, List<ActionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ActionBean actionBean) {
            holder.setImageResource(R.id.iv, actionBean.getImgPath());
            holder.setText(R.id.tv, actionBean.getActionName());
            // Both branches are needed because rows are recycled: a row rebound from selected to
            // unselected must hide the check mark explicitly.
            if (actionBean.isSelected()) {
                holder.setVisible(R.id.iv_selected, true);
            } else {
                holder.setGone(R.id.iv_selected, true);
            }
        }
    }


}
