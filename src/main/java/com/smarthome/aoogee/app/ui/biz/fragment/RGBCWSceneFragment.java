/*
 * Lets the user lay out lights in a square grid of slots, from 3x3 to 6x6, and bind a light to
 * each slot. initData fills the size choices, builds the grid, loads every light of etype "02" and
 * lists them in three columns below. A long press puts one slot into edit mode and stores it in
 * currentMatrixItem; the next tap on a light binds that light there, while a tap on the grid
 * cancels the edit. Tapping a bound slot reads the light's state from MyApplication but only logs
 * and toasts the on or off command. Picking another size from the label's popup rebuilds every
 * slot unbound.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: RGBCW场景
 */
public class RGBCWSceneFragment extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    MyActionBar myActionBar;

    TextView tvMatrix, tvZone; // 排列矩阵、区域灯
    RecyclerView rvMatrix, rvZone; // 排列矩阵、灯列表
    MatrixAdapter matrixAdapter; // 矩阵集合
    /**
     * Slots of the current grid, one per cell in row order. MatrixAdapter holds this same list, so
     * updateMatrix refills it in place.
     */
    List<MatrixItemBean> matrixList = new ArrayList<>();
    /**
     * Sizes offered in the size popup, filled by initMatrixPopData.
     */
    List<MatrixModel> matrixPopList = new ArrayList<>();

    DeviceAdapter deviceAdapter; // 灯
    /**
     * Lights loaded by initLightData; DeviceAdapter holds this same list.
     */
    List<DeviceViewBean> deviceList = new ArrayList<>();

    /**
     * qpwMatrix is kept so that a second tap on the label while the popup shows does not open
     * another one.
     */
    QuickPopupWindow qpwMatrix, qpwZone; // 矩阵框
    /**
     * Cell count of the current size, for example 16 for 4x4.
     */
    int matrixCount; // 矩阵个数
    /**
     * The slot waiting for a light after a long press, or null. It is set by the matrix long-click
     * and cleared by a matrix tap or by binding a light.
     */
    MatrixItemBean currentMatrixItem; // 当前编辑项

    @Override
    public void initView(View view) {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Saving only shows a toast, so bindings exist in memory only and are lost with
                // the fragment.
                BdToastUtil.show("暂无保存接口");
            }
        });

        tvMatrix = findView(R.id.tv_matrix);
        tvMatrix.setOnClickListener(this);
        rvMatrix = findView(R.id.rv_matrix);

        tvZone = (TextView) findView(R.id.tv_zone);
        rvZone = (RecyclerView) findView(R.id.rv_zone);
    }

    @Override
    public void initData() {
        initMatrixPopData();
        // 创建排列矩阵
        initMatrixAdapter();

        // 读取灯设备列表
        initLightData();
        // 创建灯列表
        initZoneDeviceAdapter();
    }

    /**
     * 创建排列矩阵
     */
    private void initMatrixAdapter() {
        // The adapter must exist before updateMatrix runs, because updateMatrix notifies it.
        matrixAdapter = new MatrixAdapter(R.layout.item_rgbcw_scene_matrix, matrixList);

        // Starts with nine empty slots in three columns.
        updateMatrix(MatrixModel.matrix3x3); // 传入矩阵个数

        rvMatrix.setAdapter(matrixAdapter);
        // Adds the spacing only once, so running initData again does not stack extra gaps.
        if (rvMatrix.getItemDecorationCount() == 0) {
            rvMatrix.addItemDecoration(new SpaceItemDecoration(8));
        }

        matrixAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // If any slot is in edit mode, a tap anywhere in the grid only cancels that edit
                // and returns. The long-click keeps at most one slot in edit mode.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    MatrixItemBean item = (MatrixItemBean) adapter.getItem(i);
                    if (item.isEditModel()) { // 是编辑模式，取消编辑
                        item.setEditModel(false);
                        currentMatrixItem = null;
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
                // 不是编辑模式，发开、发关
                MatrixItemBean item = (MatrixItemBean) adapter.getItem(position);
                DeviceViewBean deviceViewBean = item.getDeviceViewBean();
                // An unbound slot only prompts the user to long-press it to bind a light.
                if (deviceViewBean == null) {
                    BdToastUtil.show("长按绑定设备");
                } else {
                    // The bound light's state decides the command: "1" means on, so the tap means
                    // off, and any other value means on. Both branches only log and show a toast.
                    String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1"); // * 是否开灯

                    // 已经绑定过设备了，发开、发关响应
                    if ("1".equals(currentDeviceState)) { // 已开，发关
                        Log.i("Power", "onItemClick: 发 关");
                        BdToastUtil.show("发关");
                    } else { // 已关，发开
                        Log.i("Power", "onItemClick: 发 开");
                        BdToastUtil.show("发开");
                    }
                }

                // Redraws every slot so the icons follow the light states.
                adapter.notifyDataSetChanged();
            }
        });
        matrixAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears edit mode on every slot first, so only the long-pressed slot is edited;
                // returning true consumes the press.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    MatrixItemBean item = (MatrixItemBean) adapter.getItem(i);
                    item.setEditModel(false);
                }
                MatrixItemBean item = (MatrixItemBean) adapter.getItem(position);
                item.setEditModel(true);
                currentMatrixItem = item;
                matrixAdapter.notifyDataSetChanged();
                return true;
            }
        });
    }

    /**
     * 灯设备列表
     */
    private void initZoneDeviceAdapter() {
        deviceAdapter = new DeviceAdapter(R.layout.item_rgbcw_scene_device, deviceList);

        rvZone.setAdapter(deviceAdapter);
        rvZone.setLayoutManager(new GridLayoutManager(mActivity, 3));
        if (rvZone.getItemDecorationCount() == 0) {
            rvZone.addItemDecoration(new SpaceItemDecoration(8));
        }

        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean item = (DeviceViewBean) adapter.getItem(position);

                // A light tap binds only while a slot is in edit mode and is ignored otherwise.
                // Nothing stops the same light from being bound to several slots.
                if (currentMatrixItem != null && currentMatrixItem.isEditModel()) {
                    currentMatrixItem.setEditModel(false);
                    currentMatrixItem.setDeviceViewBean(item);
                    currentMatrixItem = null;
                    matrixAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 更新矩阵，默认3x3
     *
     * @param model
     */
    private void updateMatrix(MatrixModel model) {
        // Replaces every slot with a new unbound one, so changing the size drops all bindings.
        matrixCount = model.getCount();
        matrixList.clear();
        for (int i = 0; i < matrixCount; i++) {
            MatrixItemBean item = new MatrixItemBean();
            matrixList.add(item);
        }
        // 因为是正方形
        rvMatrix.setLayoutManager(new GridLayoutManager(mActivity, (int) Math.sqrt(matrixCount)));
        matrixAdapter.notifyDataSetChanged();

        tvMatrix.setText(String.format("排列矩阵：%s", model.getDesc()));
    }

    class MatrixAdapter extends BaseQuickAdapter<MatrixItemBean, BaseViewHolder> {

        public MatrixAdapter(int layoutId, List<MatrixItemBean> list) {
            super(layoutId, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, MatrixItemBean item) {
            // The mask marks the slot being edited; setGone removes it otherwise.
            if (item.isEditModel()) {
                helper.setVisible(R.id.tv_mask, true);
            } else {
                helper.setGone(R.id.tv_mask, true);
            }

            DeviceViewBean deviceViewBean = item.getDeviceViewBean();
            // A bound slot shows its light's area and name, with a white icon when the light's
            // state is "1". An unbound slot hides both texts and shows the forbid icon.
            if (deviceViewBean != null) {
                helper.setVisible(R.id.tv_area, true);
                helper.setVisible(R.id.tv_name, true);

                helper.setText(R.id.tv_area, CommonToolUtils.getAreaNameByDevice(deviceViewBean));
                helper.setText(R.id.tv_name, deviceViewBean.getName());

                String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1"); // * 是否开灯
                if ("1".equals(currentDeviceState)) {
                    helper.setImageResource(R.id.iv, R.mipmap.home_detail_icon_light_white);
                } else {
                    helper.setImageResource(R.id.iv, R.mipmap.home_detail_icon_light);
                }
            } else {
                helper.setGone(R.id.tv_area, true);
                helper.setGone(R.id.tv_name, true);

                helper.setImageResource(R.id.iv, R.mipmap.icon_panel_action_forbid);
            }
        }
    }

    /**
     * 灯设备列表
     */
    private class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutId, List<DeviceViewBean> list) {
            super(layoutId, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean item) {
            // Each light cell shows the area name from CommonToolUtils and the light's name.
            helper.setText(R.id.tv_area, CommonToolUtils.getAreaNameByDevice(item));
            helper.setText(R.id.tv_name, item.getName());
        }
    }

    /**
     * 读取灯设备列表
     */
    private void initLightData() {
        // Clears first so that reloading does not duplicate entries. Devices of etype "02" are the
        // lights, and they fill the same list object later handed to DeviceAdapter.
        deviceList.clear();
        List<DeviceViewBean> sceneList = IndexUtil.getDeviceListByEtype("02"); // * 读取灯类型数据
        for (int i = 0; i < sceneList.size(); i++) {

        }


        deviceList.addAll(sceneList);
    }

    private void initMatrixPopData() {
        // The popup lists the sizes in this order, smallest first.
        matrixPopList.add(MatrixModel.matrix3x3);
        matrixPopList.add(MatrixModel.matrix4x4);
        matrixPopList.add(MatrixModel.matrix5x5);
        matrixPopList.add(MatrixModel.matrix6x6);
    }

    /**
     * 弹出矩阵框
     */
    private void showMatrixPopupWindow() {
        // Returns while the popup is already showing, so taps do not stack popups.
        if (qpwMatrix != null && qpwMatrix.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);// * 将要加载的布局
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        MatrixPopAdapter matrixPopAdapter = new MatrixPopAdapter(R.layout.item_search_gateway, matrixPopList);
        recyclerView.setAdapter(matrixPopAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        matrixPopAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Picking a size rebuilds the grid through updateMatrix, dropping all bindings,
                // and then closes the popup.
                MatrixModel model = (MatrixModel) adapter.getItem(position);
                updateMatrix(model);

                qpwMatrix.dismiss();
            }
        });

        // The popup wraps its content and drops down directly under the matrix label.
        qpwMatrix = new QuickPopupWindow.Builder(mActivity).setView(contentView).setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        // * show
        qpwMatrix.showAsDropDown(tvMatrix, 0, 0);
    }

    @Override
    public void viewClickEvent(View view) {
        // Only the matrix label is handled; it opens the size popup.
        int viewId = view.getId();
        switch (viewId) {
            case R.id.tv_matrix:
                showMatrixPopupWindow();
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_rgbcw_scene;
    }

    class MatrixPopAdapter extends BaseQuickAdapter<MatrixModel, BaseViewHolder> {

        public MatrixPopAdapter(int layoutResId, List<MatrixModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MatrixModel item) {
            helper.setText(R.id.tv, item.getDesc());
        }
    }

    /**
     * 排列矩阵
     */
    enum MatrixModel {
        /**
         * count must be a perfect square, because updateMatrix uses its square root as the column
         * count. The setters change the shared constant for every later use.
         */
        matrix3x3(9, "3x3"),
        matrix4x4(16, "4x4"),
        matrix5x5(25, "5x5"),
        matrix6x6(36, "6x6"),;

        int count;
        String desc;

        MatrixModel(int count, String desc) {
            this.count = count;
            this.desc = desc;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * 矩阵信息
     */
    class MatrixItemBean {
        /**
         * isEditModel is true for the slot awaiting a light; a null deviceViewBean means the slot
         * is unbound.
         */
        boolean isEditModel;
        DeviceViewBean deviceViewBean;

        public boolean isEditModel() {
            return isEditModel;
        }

        public void setEditModel(boolean editModel) {
            isEditModel = editModel;
        }

        public DeviceViewBean getDeviceViewBean() {
            return deviceViewBean;
        }

        public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
            this.deviceViewBean = deviceViewBean;
        }
    }
}
