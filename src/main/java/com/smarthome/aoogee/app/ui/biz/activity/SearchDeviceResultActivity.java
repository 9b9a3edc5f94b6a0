/*
 * Lists the devices found by a search, lets the user pick which ones to add and passes the chosen
 * ones on to AddDeviceSuccessActivity. The list arrives in the launch bundle, is sorted by element
 * type, starts fully selected and is shown through the inner SelectedAdapter, whose rows draw each
 * item's selected flag. The select-all button and row taps both change that flag on the shared
 * mList objects. tv_next reads the flag back to build the list it forwards together with the
 * gateway bean. A successful result from the add step reopens MainActivity with a home refresh
 * flag.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchDeviceResultActivity extends BaseSupportActivity {
    public static final String KEY_DATA_LIST = "key_data_list";
    public static final String KEY_GATEWAY_BEAN = "key_gateway_bean";
    public static final int REQUEST_CODE_ADD_DEVICE = 101;
    RecyclerView recyclerView;
    /**
     * Shared by the adapter and the click handlers, so selection changes on its items show up in
     * both.
     */
    List<MqttBleSearchInfo> mList = new ArrayList<>();
    SelectedAdapter mAdapter;
    /**
     * Tracks what the select-all button did last; starts true because initData selects every item.
     */
    private boolean isAllSelected = true;
    MyDialog exitDialog;
    DeviceViewBean dev;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mList = (List<MqttBleSearchInfo>) bundle.getSerializable(KEY_DATA_LIST);
        dev = (DeviceViewBean) bundle.getSerializable(KEY_GATEWAY_BEAN);
        // A missing list becomes empty, so the screen shows no rows and tv_next only shows the
        // select-at-least-one toast.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Sorts ascending by element type read as hexadecimal, e.g. "0A" (10) comes before "1F"
        // (31); an element type that is null or not hex makes parseInt throw here.
        Collections.sort(mList, new Comparator<MqttBleSearchInfo>() {

            @Override
            public int compare(MqttBleSearchInfo o1, MqttBleSearchInfo o2) {
                return Integer.parseInt(o1.getElemType(), 16) - Integer.parseInt(o2.getElemType(), 16);
            }
        });
    }

    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        recyclerView = findView(R.id.recyclerView);

        findView(R.id.tv_all).setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Every device starts selected, matching isAllSelected being true.
        for (int index = 0; index < mList.size(); index++) {
            mList.get(index).setSelected(true);
        }

        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new SelectedAdapter(R.layout.item_add_device_result, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(SearchDeviceResultActivity.this));
        // Both callbacks return false, so any diff run by the adapter treats every item as
        // different.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<MqttBleSearchInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull MqttBleSearchInfo oldItem, @NonNull MqttBleSearchInfo newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull MqttBleSearchInfo oldItem, @NonNull MqttBleSearchInfo newItem) {
                return false;
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MqttBleSearchInfo deviceView = (MqttBleSearchInfo) adapter.getItem(position);
                // Flips only the tapped item and redraws all rows; isAllSelected is not changed,
                // so the next tap on tv_all follows that flag rather than the current selection.
                deviceView.setSelected(!deviceView.isSelected());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_all) {
            // Toggles between clearing and setting every item; e.g. after the first tap all items
            // are unselected and isAllSelected is false.
            if (isAllSelected) {
                for (int index = 0; index < mList.size(); index++) {
                    mList.get(index).setSelected(false);
                }
                isAllSelected = false;
            } else {
                for (int index = 0; index < mList.size(); index++) {
                    mList.get(index).setSelected(true);
                }
                isAllSelected = true;
            }
            // Hands the same list back to the adapter so the rows are redrawn with the new flags.
            mAdapter.setList(mList);
        } else if (viewId == R.id.tv_next) {
            List<MqttBleSearchInfo> selectedList = new ArrayList<>();
            for (int index = 0; index < mList.size(); index++) {
                MqttBleSearchInfo deviceView = mList.get(index);
                if (deviceView.isSelected()) {
                    selectedList.add(deviceView);
                }
            }
            // Stops with a toast when nothing is selected, so the next screen always gets at least
            // one device.
            if (selectedList.size() <= 0) {
                BdToastUtil.show("请至少选择一个设备");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DATA_LIST, (Serializable) selectedList);
            // True only when every item was selected, e.g. 3 of 3, and false for 2 of 3.
            bundle.putSerializable("key_all_selected", mList.size() == selectedList.size() ? true : false);
            bundle.putSerializable(SearchDeviceResultActivity.KEY_GATEWAY_BEAN, dev);

            // The request code lets onActivityResult recognise the result of this step.
            startActivityForResult(AddDeviceSuccessActivity.class, bundle, REQUEST_CODE_ADD_DEVICE);
            finish();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back asks for confirmation instead of leaving at once; the passed handler closes the
        // dialog, sets RESULT_CANCELED and finishes the screen.
        BdDialogUtil.textDialogBlack(mActivity, "提示",
                "当前正在加网，是否退出", "依然退出", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BdDialogUtil.cancel();

                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add from AddDeviceSuccessActivity reopens MainActivity, with
        // update_homebean set to true.
        if (requestCode == REQUEST_CODE_ADD_DEVICE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("update_homebean", true);
            startActivity(MainActivity.class, bundle);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_search_device_result;
    }

    class SelectedAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {
        public SelectedAdapter(int layoutResId, @Nullable List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, MqttBleSearchInfo boxTypeBean) {
            ImageView iv = baseViewHolder.getView(R.id.iv);
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(boxTypeBean.getElemType(), boxTypeBean.getModel()),
                    iv);
            baseViewHolder.setText(R.id.tv, CommonToolUtils.getDeviceTypeAndNameByEtypeModel(boxTypeBean.getElemType(), boxTypeBean.getModel()) + ": ");
            if (boxTypeBean.getRssi() != null) {
                baseViewHolder.setText(R.id.tv_sub_title, boxTypeBean.getDevMac() + " (-" + boxTypeBean.getRssi() + "dbm)");
            } else {
                baseViewHolder.setText(R.id.tv_sub_title, boxTypeBean.getDevMac());
            }
            // The checkbox image mirrors the item's selected flag, which is why toggling the flag
            // and redrawing is enough to update it.
            baseViewHolder.setImageResource(R.id.iv_selected, boxTypeBean.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
        }
    }
}
