/*
 * Runs a gateway-driven device search screen: tapping the radar view posts a start-search request
 * over the event bus, and search responses for the selected gateway come back through onMoonEvent.
 * Each discovered device is grouped by model into one floating bubble, deduplicated by MAC and
 * UUID, and counted in the title. The shared maps, the flat list and the counter are reset
 * together by clearData before each new search. A 30-second handler timeout, the radar's own stop,
 * and onDestroy each send a stop request. The next button either opens the results screen with the
 * collected list or, with the checkbox ticked, starts fast provisioning.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleOnlyStateBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceSuccessActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchDeviceResultActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RandomLayout;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.radarsearch.DiffuseView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the search screen, with one gateway selected at a time in deviceViewBean, which every
 * outgoing request and incoming filter depends on.
 */
public class AutoSearchFragment extends BaseSupportFragment {

    private static final String TAG = "AutoSearchFragment";
    TextView tvTitle;
    TextView tvNext;
    RandomLayout<MqttBleSearchInfo> randomLayout;
    DiffuseView diffuseView;
    ImageView ivArrow;
    TextView tvGateway;
    QuickPopupWindow pw, pwGateway;
    CheckBox checkBox;

    /**
     * Discovered devices keyed by model string; each list holds the unique devices of that model.
     */
    Map<String, List<MqttBleSearchInfo>> deviceMap = new HashMap<>();
    /**
     * The bubble view created for each model, so later devices of the same model update the same
     * bubble.
     */
    Map<String, View> viewMap = new HashMap<>();
    /**
     * Every unique discovered device in arrival order; this is what is passed to the results
     * screen.
     */
    List<MqttBleSearchInfo> list = new ArrayList<>();
    /**
     * Gateways offered in the selector popup, rebuilt on each initData call.
     */
    List<DeviceViewBean> deviceViewBeanList = new ArrayList<>();

    /**
     * The currently selected gateway; null until one is passed in or picked, and click handlers
     * refuse to search while it is null.
     */
    DeviceViewBean deviceViewBean;

    /**
     * Total unique devices across all models, shown in the screen title.
     */
    int count = 0;

    private final int REQUEST_CODE_AUTO = 1001;

    public static final int REQUEST_CODE_ADD_DEVICE = 101;


    final private String OP_START = "start";
    final private String OP_STOP = "stop";
    final private String OP_INFO = "info";
    final private String DEV_TYPE_BLE = "ble";
    final private String DEV_TYPE_CAN = "can";

    /**
     * Preselects a gateway, which initData then prefers over the first gateway in the list.
     */
    public AutoSearchFragment(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;
    }

    public AutoSearchFragment() {
    }

    /**
     * Handles bus events, dropping any response whose gateway MAC differs from the selected
     * gateway's.
     */
    @Override
    public void onMoonEvent(MessageEvent message) {
        super.onMoonEvent(message);
        if (message.getType() == 0x1110) {
            MqttResponse response = (MqttResponse) message.getContent();
            if (!deviceViewBean.getGwMac().equals(response.getGwMac())) {
                return;
            }
            // The param object is serialized back to JSON so it can be parsed once for its op and
            // again as the richer search-info type.
            String s = JSON.toJSONString(response.getParam());
            Log.e(TAG, "onMoonEvent: " + s);
            MqttParamBase objParam = JSON.parseObject(s, MqttParamBase.class);
            // An "info" op carries one discovered device; any other op is treated as a search
            // state change.
            if (OP_INFO.equals(objParam.getOp())) {
                MqttBleSearchInfo mqttBleSearchInfo = JSON.parseObject(s, MqttBleSearchInfo.class);
                // The element type must be filled in from the model before updateInfo uses it for
                // names and icons.
                mqttBleSearchInfo = parseABCD(mqttBleSearchInfo);
                updateInfo(mqttBleSearchInfo);
            } else {
                updateSearchState(objParam);
            }
        } else if (message.getType() == 0x1111) {
            MqttResponse response = (MqttResponse) message.getContent();
            if (!deviceViewBean.getGwMac().equals(response.getGwMac())) {
                return;
            }
            String s = JSON.toJSONString(response.getParam());
            MqttBleOnlyStateBean mqttBleOnlyStateBean = JSON.parseObject(s, MqttBleOnlyStateBean.class);

            // Maps the gateway state to a toast suffix: "0" gives no suffix, "1" a network-joining
            // notice, anything else an error notice.
            String str = mqttBleOnlyStateBean.getState();
            switch (str) {
                case "0":
                    str = "";
                    break;
                case "1":
                    str = ", 网关正在加网中...";
                    break;
                default:
                    str = ", 网关出现错误...";
                    break;
            }

            // Only a non-zero state stops the radar; state "0" leaves the search running.
            if (!"0".equals(mqttBleOnlyStateBean.getState())) {
                BdToastUtil.show("暂时无法搜索" + str);
                diffuseView.stop();
            }
        } else if (message.getType() == 0x1137) {
            updateMeshAddBtn();
        }

    }

    /**
     * Binds views; the radar, the next button and the gateway row route their clicks to
     * viewClickEvent.
     */
    @Override
    public void initView(View parentView) {
        tvTitle = findView(R.id.tv_title);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);

        randomLayout = findView(R.id.randomLayout);

        diffuseView = findView(R.id.diffuseView);
        diffuseView.setOnClickListener(this);

        findView(R.id.ll_select_gateway).setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        tvGateway = findView(R.id.tv_gateway);

        checkBox = findView(R.id.checkBox);

    }

    /**
     * Builds the gateway list only when a home is loaded, then selects a gateway.
     */
    @Override
    public void initData() {
        deviceViewBeanList.clear();
        if (StoreAppMember.getInstance().getHomeBean(mActivity) != null) {
            List<String> gatewayList = IndexUtil.getGatewayEpidList();
            for (int i = 0; i < gatewayList.size(); i++) {
                // Skip gateways of the two excluded models
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(gatewayList.get(i));
                if(!"0x01148801".equals(deviceViewBean.getModel()) && !"0x01FD8740".equals(deviceViewBean.getModel())){
                    deviceViewBeanList.add(deviceViewBean);
                }
            }

            // A gateway given to the constructor wins; otherwise the first listed gateway is
            // chosen, and with an empty list nothing is selected.
            if (deviceViewBean != null) {
                updateSelectedGateway(deviceViewBean);
            } else {
                if (deviceViewBeanList.size() >= 1) {
                    updateSelectedGateway(deviceViewBeanList.get(0));
                }
            }

        }

        // The next button's label follows the checkbox, switching between starting fast
        // provisioning and going to the next step.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvNext.setText("开始加网");
                } else {
                    tvNext.setText("下一步");
                }
            }
        });

    }

    /**
     * Inflates one bubble view with no parent; RandomLayout positions it.
     */
    private View createView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.item_auto_search, null);
    }

    /**
     * Dispatches clicks for the radar, the next button and the gateway row.
     */
    @Override
    public void viewClickEvent(View view) {
        int id = view.getId();
        if (R.id.diffuseView == id) {
            // Network is checked first so no request is posted while offline.
            if (!isInternet(mActivity)) {
                BdToastUtil.show("请保证网络已连接");
                return;
            }

            if (deviceViewBean == null) {
                BdToastUtil.show("请先选择网关");
                return;
            }

            // DiffuseView decides whether this click starts or stops the animation and calls back
            // onStart or onStop accordingly.
            diffuseView.click(new DiffuseView.OnClickCallBack() {
                @Override
                public void onStart() {
                    // Old results are cleared before the new request so bubbles and counts start
                    // from zero.
                    clearData();
                    tvNext.setAlpha(0.7f);

                    String ctrlType = MqttTools.getInstance(mActivity).getCtrlTypeByEpid(deviceViewBean.getEpid());
                    // The "30" search duration sent to the gateway matches the 30,000 ms local
                    // timeout posted below.
                    sendMqttStartSearch(deviceViewBean.getGwMac(), OP_START, "30", ctrlType);
                    // Removing any pending timeout first keeps at most one timeout queued when the
                    // search is restarted.
                    mHandler.removeCallbacks(rTimeOut);
                    mHandler.postDelayed(rTimeOut, 30 * 1000);
                }

                @Override
                public void onStop() {
                    // Cancels the timeout so it cannot send a second stop after this manual one.
                    mHandler.removeCallbacks(rTimeOut);
                    tvNext.setAlpha(1f);

                    String ctrlType = MqttTools.getInstance(mActivity).getCtrlTypeByEpid(deviceViewBean.getEpid());
                    sendMqttStopSearch(deviceViewBean.getGwMac(), OP_STOP, ctrlType);
                }
            });
        } else if (R.id.tv_next == id) {
            if (!isInternet(mActivity)) {
                BdToastUtil.show("请保证网络已连接");
                return;
            }
            // While the radar runs, only fast provisioning may proceed; it stops the radar first,
            // otherwise the user is asked to stop searching.
            if (diffuseView.isDiffuse()) {
                if (checkBox.isChecked()) {
                    diffuseView.stop();
                    tvNext.setAlpha(1f);

                    sendMqttFastProvision();
                } else {
                    BdToastUtil.show("请先停止搜索");
                }
            } else {
                // With the radar stopped, at least one model must have been found before moving
                // on.
                if (deviceMap.size() != 0) {
                    if (checkBox.isChecked()) {
                        sendMqttFastProvision();
                    } else {
                        Bundle bundle = new Bundle();
                        // The list is an ArrayList, which is Serializable, so the cast holds.
                        bundle.putSerializable("key_data_list", (Serializable) list);
                        bundle.putSerializable("key_gateway_bean", deviceViewBean);
                        startActivityForResult(SearchDeviceResultActivity.class, bundle, REQUEST_CODE_AUTO);
                    }
                } else {
                    BdToastUtil.show("当前未搜索到设备");
                }
            }
        } else if (R.id.ll_select_gateway == id) {
            // The gateway cannot be changed during a search, since the running search belongs to
            // the current gateway.
            if (diffuseView.isDiffuse()) {
                BdToastUtil.show("请先停止搜索");
                return;
            }
            ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
            showPopupWindowGateway(deviceViewBean);
        }
    }

    /**
     * Shows the fast-provision checkbox only when the mesh-add advanced setting is enabled.
     */
    private void updateMeshAddBtn() {
        if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_mesh_add").isEnable()) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new selection; ctrlType "10" defers checkbox visibility to the advanced setting,
     * "11" hides it, and other values leave it unchanged.
     */
    private void updateSelectedGateway(DeviceViewBean deviceViewBean) {
        this.deviceViewBean = deviceViewBean;

        if (deviceViewBean.getCtrlType().equals("10")){
            updateMeshAddBtn();
        }else if (deviceViewBean.getCtrlType().equals("11")){
            checkBox.setVisibility(View.GONE);
        }

        if (deviceViewBean != null) {
            tvGateway.setText(deviceViewBean.getName() + ": " + deviceViewBean.getEpid());
        } else {
            tvGateway.setText("请选择网关");
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter over the shared gateway list each time, highlighting the current
     * selection; picking an item selects it and dismisses the popup.
     */
    private void showPopupWindowGateway(DeviceViewBean deviceViewBean) {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        final GatewayAdapter adapter = new GatewayAdapter(R.layout.item_search_gateway, deviceViewBeanList);
        adapter.setSelected(deviceViewBean);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceViewBean itemDeviceViewBean = (DeviceViewBean) adapter.getItem(position);
                updateSelectedGateway(itemDeviceViewBean);
                pwGateway.dismiss();
            }
        });

        pwGateway = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        // The arrow icon flips up when the popup opens and back down here on any dismissal.
        pwGateway.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        pwGateway.showAsDropDown(ivArrow);

    }

    /**
     * Lists gateways as "name: epid" and colors the entry whose epid equals the selected gateway's
     * in orange.
     */
    class GatewayAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        DeviceViewBean selectedDvb;

        public GatewayAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean deviceViewBean) {
            helper.setText(R.id.tv, deviceViewBean.getName() + ": " + deviceViewBean.getEpid());
            if (deviceViewBean.getEpid().equals(selectedDvb.getEpid())) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            }
        }

        /**
         * Rebinds all rows so the highlight follows the new selection.
         */
        public void setSelected(DeviceViewBean deviceViewBean) {
            this.selectedDvb = deviceViewBean;
            notifyDataSetChanged();;
        }
    }

    /**
     * Returns an n-digit number as a string: a factor in [1, 10) times 10^(n-1), truncated, e.g.
     * n=4 with random 0.5 gives 5.5 × 1000 = "5500"; for n of 10 or more the int cast clamps at
     * Integer.MAX_VALUE.
     */
    public static String getRandom(int n) {
        return String.valueOf((int) ((Math.random() * 9 + 1) * Math.pow(10, n - 1)));
    }

    /**
     * Only ble state messages drive the radar; start and stop ops start or stop it, then the next
     * button dims while it still runs.
     */
    private void updateSearchState(MqttParamBase objParam) {
        if (DEV_TYPE_BLE.equals(objParam.getCtrlType()) && diffuseView != null) {
            if (OP_START.equals(objParam.getOp())) {
                diffuseView.start();
            } else if (OP_STOP.equals(objParam.getOp())) {
                diffuseView.stop();
            }
            if (diffuseView.isDiffuse()) {
                tvNext.setAlpha(0.7f);
            } else {
                tvNext.setAlpha(1f);
            }
        }
    }

    /**
     * Adds one discovered device to its model group, creating the bubble the first time the model
     * appears.
     */
    private void updateInfo(MqttBleSearchInfo mqttBleSearchInfo) {
        View itemView;
        String strTypeName = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(mqttBleSearchInfo.getElemType(), mqttBleSearchInfo.getModel());

        List<MqttBleSearchInfo> tempList;

        if (deviceMap.get(mqttBleSearchInfo.getModel()) == null) {
            tempList = new ArrayList<>();
            itemView = createView();
            randomLayout.addViewAtRandomXY(itemView, mqttBleSearchInfo);
            // The click listener is set again for each new model; bubble details open only for
            // gateways with ctrlType "10".
            randomLayout.setOnRandomItemClickListener(new RandomLayout.OnRandomItemClickListener<MqttBleSearchInfo>() {
                @Override
                public void onRandomItemClick(View view, MqttBleSearchInfo data) {
                    if ("10".equals(deviceViewBean.getCtrlType())) {
                        showDevicePop(data);
                    }
                }
            });
        } else {
            tempList = deviceMap.get(mqttBleSearchInfo.getModel());
            itemView = viewMap.get(mqttBleSearchInfo.getModel());
        }

        // A device already in its model group with the same MAC and UUID is ignored, so repeated
        // reports do not raise the counts.
        for (int i = 0; i < tempList.size(); i++) {
            String devMac = tempList.get(i).getDevMac();
            String uuid = tempList.get(i).getUuid();
            if (mqttBleSearchInfo.getDevMac().equals(devMac) && mqttBleSearchInfo.getUuid().equals(uuid)) {
                return;
            }
        }
        // The counter, the flat list and the model group are all updated together so they stay in
        // step.
        count++;
        this.list.add(mqttBleSearchInfo);
        tempList.add(mqttBleSearchInfo);
        deviceMap.put(mqttBleSearchInfo.getModel(), tempList);
        viewMap.put(mqttBleSearchInfo.getModel(), itemView);

        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        // The bubble shows the type name and how many devices of that model were found, e.g. a
        // third device gives ": 3".
        tvTitle.setText(strTypeName + ": " + tempList.size() + "台");
        ImageView image = itemView.findViewById(R.id.iv_img);
        //加载图标
        GlideUtil.loadImageFromAssert(mActivity,
                CommonToolUtils.getIconByEtypeModelWhite(mqttBleSearchInfo.getElemType(), mqttBleSearchInfo.getModel()), image);

        // The screen title shows the total across all models.
        String title = "发现可用设备 " + count + "台";
        this.tvTitle.setText(title);
    }

    /**
     * Takes characters 4 and 5 of the model as the element type, e.g. "0xAABBCCDD" gives "BB"; the
     * model needs at least six characters.
     */
    private MqttBleSearchInfo parseABCD(MqttBleSearchInfo mqttBleSearchInfo) {
        mqttBleSearchInfo.setElemType(mqttBleSearchInfo.getModel().substring(4, 6));
        return mqttBleSearchInfo;
    }

    /**
     * Stops the gateway search, the radar and the pending timeout when the screen goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceViewBean != null) {
            String ctrlType = MqttTools.getInstance(mActivity).getCtrlTypeByEpid(deviceViewBean.getEpid());
            sendMqttStopSearch(deviceViewBean.getGwMac(), OP_STOP, ctrlType);
        }
        if (diffuseView != null) {
            diffuseView.stop();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(rTimeOut);
        }
    }

    /**
     * Reports true only when there is an active network and it is connected.
     */
    private boolean isInternet(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isConnected();
        }
        return bisConnFlag;
    }

    /**
     * Builds a search request for the given gateway MAC and posts it on the bus as event 0x1201
     * for another component to send.
     */
    private void sendMqttStartSearch(String edid, String op, String time, String ctrlType) {
        MqttBleRequestBase appRequest = MqttTools.getInstance(mActivity).
                getMqttRequestSearch(edid, op, time, ctrlType);
        EventBus.getDefault().post(new MessageEvent(0x1201, appRequest));
    }

    /**
     * Builds the request with op "set" and target "search" and posts it on the same bus event as a
     * start request.
     */
    private void sendMqttStopSearch(String edid, String op, String ctrlType) {
        MqttBleRequestBase appRequest = MqttTools.getInstance(mActivity).
                getMqttRequestStopSearch(edid, "set", "search", ctrlType);
        EventBus.getDefault().post(new MessageEvent(0x1201, appRequest));
    }

    private void sendMqttJoinMesh(String json, String ctrlType) {
        sendMqttEvent("add", "device", json, ctrlType);
    }

    private void sendMqttEvent(String ctrlTypeHead, String ctrlTypeBody, String json, String ctrlType) {
        MqttBleRequestBase appRequest = MqttTools.getInstance(mActivity).getMqttRequestBean(ctrlTypeHead, ctrlTypeBody, json, ctrlType);
        EventBus.getDefault().post(new MessageEvent(0x1201, appRequest));
    }

    /**
     * Posts a fast "add device" request for the selected gateway over ble, then opens the
     * add-device screen flagged as fast provisioning.
     */
    private void sendMqttFastProvision() {
        MqttBleRequestBase appRequest = MqttTools.getInstance(mActivity).
                getMqttRequestBean(deviceViewBean.getGwMac(), "add", "device", "fast", "ble");
        EventBus.getDefault().post(new MessageEvent(0x1201, appRequest));

        Bundle bundle = new Bundle();
        bundle.putSerializable("key_gateway_bean", deviceViewBean);
        bundle.putBoolean("key_fast_provision", true);
        startActivityForResult(AddDeviceSuccessActivity.class, bundle, REQUEST_CODE_ADD_DEVICE);
    }

    /**
     * A successful add returns to the main screen with a flag asking it to refresh the home data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADD_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("update_homebean", true);
                startActivity(MainActivity.class, bundle);
                return;
            }
        }

        switch (requestCode) {
            // Coming back from the results screen clears the search so stale bubbles are not
            // reused.
            case REQUEST_CODE_AUTO:
                clearData();
                break;
        }
    }

    /**
     * Resets all search state at once; the maps, list and counter must be cleared together, as
     * updateInfo relies on them matching.
     */
    private void clearData() {
        deviceMap.clear();
        viewMap.clear();
        list.clear();
        count = 0;
        String title = "发现可用设备 " + count + "台";
        tvTitle.setText(title);
        randomLayout.removeAllRandomView();
    }

    /**
     * Lists every device found for the tapped bubble's model in a popup.
     */
    private void showDevicePop(MqttBleSearchInfo item) {
        List<MqttBleSearchInfo> listPop = deviceMap.get(item.getModel());
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_search_device_detail, null);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        PWAdapter adapter = new PWAdapter(R.layout.item_qpw_device, listPop);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        pw = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The popup is centered over the root view with no offset.
        pw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Posts the search timeout on the thread that creates the fragment.
     */
    Handler mHandler = new Handler();

    /**
     * Fires 30 seconds after a search starts: restores the button, sends a stop request and stops
     * the radar.
     */
    Runnable rTimeOut = new Runnable() {
        @Override
        public void run() {
            tvNext.setAlpha(1f);

            String ctrlType = MqttTools.getInstance(mActivity).getCtrlTypeByEpid(deviceViewBean.getEpid());
            sendMqttStopSearch(deviceViewBean.getGwMac(), OP_STOP, ctrlType);
            diffuseView.stop();
        }
    };

    /**
     * Renders one detail block per device: icon, type, name, MAC, UUID and a signal level.
     */
    class PWAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {
        public PWAdapter(int layoutResId, @Nullable List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MqttBleSearchInfo item) {
            ImageView image = helper.getView(R.id.iv);
            //加载图标
            GlideUtil.loadImageFromAssert(mActivity,
                    CommonToolUtils.getIconByEtypeModelWhite(item.getElemType(), item.getModel()), image);

            StringBuffer sb = new StringBuffer();
            sb.append("设备类型: " + CommonToolUtils.getDeviceTypeByEtypeModel(item.getElemType(), item.getModel()) + "\n");
            sb.append("设备名称: " + CommonToolUtils.getDeviceTypeNameByEtypeModel(item.getElemType(), item.getModel()) + "\n");
            sb.append("MAC地址: " + item.getDevMac() + "\n");
            sb.append("UUID: " + item.getUuid() + "\n");
            // RSSI above -50 is strong, above -70 medium, otherwise weak; e.g. -60 is medium; a
            // non-numeric RSSI makes parseInt throw NumberFormatException.
            if (Integer.parseInt(item.getRssi()) > -50) {
                sb.append("信号强度: " + "强" + "\n");
            } else if (Integer.parseInt(item.getRssi()) > -70) {
                sb.append("信号强度: " + "中" + "\n");
            } else {
                sb.append("信号强度: " + "弱" + "\n");
            }
            helper.setText(R.id.tv, sb.toString());
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_auto_search;
    }
}
