/*
 * Lets the user pick a device found by a gateway search and swap it in for an existing device,
 * identified by the epid passed in the launch bundle. initParams resolves the old device, then
 * initData starts a 15-second search by posting a request on EventBus and schedules a stop. Search
 * results arrive in onMoonEvent, are filtered by gateway MAC and model, and are merged into the
 * list. Tapping a row makes it the single selection, and confirm shows a warning dialog and then
 * posts a replace request under a loading dialog. Progress and result events matched by epid
 * update that dialog, then toast the outcome and close the page on success.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDeviceInfo;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.mqtt.ble.UpdateProgressResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 替换设备
 */
public class DeviceReplaceActivity extends BaseSupportActivity {
    /**
     * Bundle key under which the caller passes the epid of the device to replace; initParams reads
     * it.
     */
    public static final String KEY_REPLACE_EPID = "key_replace_epid";
    /**
     * Value of op in a response's param that marks it as a search result; other op values are
     * ignored.
     */
    private final String OP_INFO = "info";

    /**
     * epid and mDeviceViewBean are set in initParams, while currentSearchInfo stays null until a
     * row is tapped, and confirm refuses to act while it is null.
     */
    String epid;
    DeviceViewBean mDeviceViewBean;
    MqttBleSearchInfo currentSearchInfo;

    MyActionBar myActionBar;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;
    TextView tvConfirm;

    DeviceAdapter mAdapter;
    /**
     * mList is the same list instance handed to the adapter in initAdapter, so editing it and then
     * calling a notify method redraws the rows.
     */
    List<MqttBleSearchInfo> mList;

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Responses from other gateways are dropped. The param is serialized to JSON once, read as
        // MqttParamBase to check op, and parsed again as the full search info only when op
        // matches.
        if (event.getType() == 4368) {
            MqttResponse response = (MqttResponse) event.getContent();
            if (!mDeviceViewBean.getGwMac().equals(response.getGwMac())) return;

            String fastJson = JSON.toJSONString(response.getParam());
            MqttParamBase paramBase = JSON.parseObject(fastJson, MqttParamBase.class);
            if (OP_INFO.equals(paramBase.getOp())) {
                MqttBleSearchInfo searchInfo = JSON.parseObject(fastJson, MqttBleSearchInfo.class);
                searchInfo = parseABCD(searchInfo);

                Log.i(TAG, "search device: " + searchInfo.getModel());
                // Only devices whose model string equals the old device's model are listed, so any
                // candidate offered is the same model.
                if (mDeviceViewBean.getModel().equals(searchInfo.getModel()))
                    updateInfo(searchInfo);
            }
        } else if (event.getType() == 4442) {
            MqttResponse response = (MqttResponse) event.getContent();
            UpdateProgressResBean updateProgressResBean = JSONObject.parseObject(JSON.toJSONString(response.getParam()), UpdateProgressResBean.class);
            // Progress for other epids is ignored; a progress of 42 turns into the dialog text
            // "42%" through the %s%% format.
            if (mDeviceViewBean.getEpid().equals(updateProgressResBean.getEpid()))
                BdLoadingUtil.createIOSLoading(mActivity, String.format("%s%%", updateProgressResBean.getProgress()), 5).show();
        } else if (event.getType() == 4443) {
            MqttResponse response = (MqttResponse) event.getContent();
            MqttBleDeviceInfo deviceInfo = JSON.parseObject(JSON.toJSONString(response.getParam()), MqttBleDeviceInfo.class);
            if (mDeviceViewBean.getEpid().equals(deviceInfo.getEpid())) {
                BdLoadingUtil.cancel();

                String resultStr = deviceInfo.getState();
                // Counts as success if either state or result equals "0"; the failure toast always
                // shows state, even when result was the field that was set.
                if ("0".equals(resultStr) || "0".equals(deviceInfo.getResult())) {
                    BdToastUtil.show("替换成功");
                    delayFinish();
                } else {
                    BdToastUtil.show(String.format("替换失败: %s", deviceInfo.getState()));
                }
            }
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // epid is null if the caller left out the key, and the device lookup then has nothing to
        // find; initData checks both.
        epid = bundle.getString(KEY_REPLACE_EPID);
        mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_replace;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myLoadStateView = findView(R.id.myLoadStateView);
        recyclerView = findView(R.id.recyclerView);
        tvConfirm = findView(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing epid or unknown device closes the page before any listener is set or any
        // search is sent.
        if (StringUtils.isEmpty(epid)) {
            delayFinish();
            return;
        }

        if (mDeviceViewBean == null) {
            delayFinish();
            return;
        }

        // The refresh button spins its icon and starts a fresh search with the same gateway MAC.
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                startAnimation(myActionBar.getRightImg(), R.anim.round_rotate_repeat3);
                sendMqttStartSearch(mDeviceViewBean.getGwMac());
            }
        });

        // The adapter and mList must exist before the first search is sent, because updateInfo
        // uses both as soon as results arrive.
        initAdapter();
        sendMqttStartSearch(mDeviceViewBean.getGwMac());
    }

    private void initAdapter() {
        mAdapter = new DeviceAdapter(R.layout.item_add_device_result, mList = new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        // Change animations are turned off next, so the many notifyItemChanged calls made when the
        // selection moves redraw rows without a change animation.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Every row's selected flag is cleared first, so at most one row is selected after
                // the tapped row is marked.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    Object o = adapter.getItem(i);
                    if (o instanceof MqttBleSearchInfo) {
                        ((MqttBleSearchInfo) o).setSelected(false);
                        adapter.notifyItemChanged(i);
                    }
                }

                MqttBleSearchInfo bleSearchInfo = (MqttBleSearchInfo) adapter.getItem(position);
                bleSearchInfo.setSelected(true);
                adapter.notifyItemChanged(position);
                // The confirm handler sends the MAC of this item.
                currentSearchInfo = bleSearchInfo;
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        if (view.getId() == R.id.tv_confirm) {
            if (currentSearchInfo == null) {
                BdToastUtil.show("还未选设备");
            } else {
                BdDialogUtil.textDialogBlack(mActivity, "替换后，旧设备将失效。请确认！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        Log.i(TAG, String.format("替换: %s --> %s", mDeviceViewBean.getDchan(), currentSearchInfo.getDevMac()));

                        // Sends the chosen device's MAC together with the old device's dchan as
                        // the address to take over.
                        sendMqttReplaceDevice(currentSearchInfo.getDevMac(), mDeviceViewBean.getDchan());
                    }
                });
            }
        }
    }

    /**
     * Takes elemType from the characters at index 4 and 5 of model; for model "ABCDEF12"
     * substring(4, 6) gives "EF". A model shorter than 6 characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private MqttBleSearchInfo parseABCD(MqttBleSearchInfo searchInfo) {
        String model = searchInfo.getModel();
        String elemType = model.substring(4, 6);
        searchInfo.setElemType(elemType);
        return searchInfo;
    }

    /**
     * A result whose devMac and uuid both match an existing row replaces that row in place,
     * refreshing fields such as RSSI; anything else is appended, so repeated reports of one device
     * never add duplicate rows.
     */
    private void updateInfo(MqttBleSearchInfo searchInfo) {
        //更新 已存在的设备信息
        for (int i = 0; i < mList.size(); i++) {
            String mac = mList.get(i).getDevMac();
            String uuid = mList.get(i).getUuid();

            if (searchInfo.getDevMac().equals(mac) && searchInfo.getUuid().equals(uuid)) {
                mList.set(i, searchInfo);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }

        //添加 新增设备
        mList.add(searchInfo);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Confirm is disabled and dimmed to 60% opacity while a search runs; searchedUI restores full
     * opacity and enables it.
     */
    private void searchingUI() {
        myActionBar.startLoadingAnim();
        myLoadStateView.showLoadStateView(0);
        tvConfirm.setEnabled(false);
        tvConfirm.setAlpha(.6F);
    }

    private void searchedUI() {
        myActionBar.getRightImg().clearAnimation();
        myActionBar.stopLoadingAnim();
        myLoadStateView.showLoadStateView(0);
        tvConfirm.setEnabled(true);
        tvConfirm.setAlpha(1.F);
    }

    /**
     * Handler() with no arguments binds to the looper of the thread constructing the activity, so
     * the timeout runnable runs on that thread.
     */
    Handler mHandler = new Handler();
    Runnable searchTimeoutRunnable;

    /**
     * Each call posts a start request with "15" and schedules its own stop 15000 ms later;
     * searchTimeoutRunnable keeps only the most recent runnable.
     */
    private void sendMqttStartSearch(String gwMac) {
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getMqttRequestSearch(gwMac, "start", "15", "ble");
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
        searchingUI();

        mHandler.postDelayed(searchTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "run: 1");
                // When the timer fires, the stop request is posted and the UI leaves the searching
                // state, which re-enables confirm.
                sendMqttStopSearch(mDeviceViewBean.getGwMac());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        searchedUI();
                    }
                });
            }
        }, 15000);
    }

    /**
     * Posts the stop request on the same event type as the start and replace requests, built with
     * "set", "search" and "ble".
     */
    private void sendMqttStopSearch(String gwMac) {
        Log.i(TAG, "sendMqttStopSearch: 0");
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getMqttRequestStopSearch(gwMac, "set", "search", "ble");
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }

    /**
     * The loading dialog's onTimeout callback only shows a timeout toast; a matching result event
     * cancels the dialog first.
     */
    private void sendMqttReplaceDevice(String devMac, String addr) {
        BdLoadingUtil.createIOSLoading(mActivity, "请勿关闭页面", 30, false, null, new BdLoadingUtil.MyDialogListener() {
            @Override
            public void onTimeout() {
                BdToastUtil.show("已超时！");
            }
        }).show();

        // The request carries the gateway MAC of the old device, the new device's MAC and the
        // address to reassign.
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).mqttRequestReplaceBean(mDeviceViewBean.getGwMac(), devMac, addr);
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }

    @Override
    protected void onDestroy() {
        // Tells the gateway to stop searching when the page closes, in case a search is still
        // running.
        Log.i(TAG, "onDestroy: 2");
        // the device may be missing when the page closes right after opening
        if (mDeviceViewBean != null) {
            sendMqttStopSearch(mDeviceViewBean.getGwMac());
        }
        super.onDestroy();
    }

    //adapter
    static class DeviceAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {
        /**
         * Rows are bound to the item_add_device_result layout, and the data list is shared with
         * the activity's mList.
         */
        public DeviceAdapter(int layoutResId, List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MqttBleSearchInfo item) {
            // Icon and label both come from elemType, filled by parseABCD, together with the
            // model.
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getElemType(), item.getModel()), (ImageView) helper.getView(R.id.iv));
            helper.setText(R.id.tv, CommonToolUtils.getDeviceTypeAndNameByEtypeModel(item.getElemType(), item.getModel()));
            // RSSI is shown with a leading minus, so an rssi of "60" renders as "<mac> (-60dbm)";
            // without RSSI only the MAC is shown.
            if (item.getRssi() != null)
                helper.setText(R.id.tv_sub_title, item.getDevMac() + " (-" + item.getRssi() + "dbm)");
            else
                helper.setText(R.id.tv_sub_title, item.getDevMac());

            // The checkbox image follows the selected flag that the row tap handler sets and
            // clears.
            helper.setImageResource(R.id.iv_selected, item.isSelected() ?
                    R.mipmap.icon_checkbox_selected :
                    R.mipmap.icon_checkbox_unsel);
        }
    }
}
