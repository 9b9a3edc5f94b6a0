/*
 * Lists other local gateways of the same model as the current one and moves the current gateway's
 * configuration onto the one the user picks. initData turns the device model code into a short
 * tag, builds the list and starts a UDP discovery broadcast on a background HandlerThread. Each
 * reply is parsed into a GatewayBean and posted as event 30; onMoonEvent keeps only beans whose
 * MODEL contains the tag and that are not the current gateway. Confirming a selection sends a
 * gateway reset twice over EventBus and calls the HTTP migrate API. On success it waits 30 seconds
 * and then repeats the whole migration until event 37 or onDestroy cancels it.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttParamBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.GatewayBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ModelType;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * desc   : 网关迁移页面
 */
public class GatewayMigrateActivity extends BaseSupportActivity {

    /**
     * Bundle key for the Serializable DeviceViewBean that initParams reads; initData switches on
     * its model, so the bean and its model must be present.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    DeviceViewBean mDeviceViewBean;
    MyActionBar myActionBar;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;
    GatewayAdapter mAdapter;
    Handler mHandler;
    Runnable mRunnableStopAnimation;
    Runnable mRunnableRetry;
    GatewayBean selectedGateway;
    private LoginInfo loginInfo;
    /**
     * Tag set in initData; empty for an unknown model code, in which case onMoonEvent drops every
     * discovered gateway and the list stays empty.
     */
    private String currentModel = "";
    private static final String FC10 = "FC10";
    private static final String FC20 = "FC20";
    private static final String FC30 = "FC30";
    private static final String FT70 = "FT70";
    private static final String FT101 = "FT101";
    private static final String BLANK = "";

    // 本地网关扫描
    public static DatagramSocket mSocket_pingGateway;
    private int mPingLocalGatewayCount = 0;
    private final boolean mContinuePingLocalGateway = false; // 是否继续循环ping
    private HandlerThread mReceiveThread;
    /**
     * The one list shared by the adapter, the discovery events and the confirm button; selection
     * lives in each bean's select flag, not in the adapter.
     */
    List<GatewayBean> mList = new ArrayList<>();

    /**
     * Handles EventBus messages: 37 cancels the pending migration retry, 30 carries a GatewayBean
     * parsed by receiveData.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            case 37:
                // 停止重试
                mHandler.removeCallbacks(mRunnableRetry);
                Constant.DEFAULT_MAC.equals(mDeviceViewBean.getGwMac());
                break;
            case 30: // 发现本地网关
                GatewayBean bean = (GatewayBean) messageEvent.getContent();
                // Skips a bean that List.contains already finds, so repeated replies from one
                // gateway are not listed twice.
                if (mList.contains(bean)) return;
                if (StringUtils.isEmpty(currentModel)) return;

                // 跳过当前网关本身
                if (mDeviceViewBean.getGwMac().equals(bean.getSelf_mac()))
                    return;

                // Plain substring match, e.g. tag FC10 against MODEL hw=FC10 adds the bean;
                // updateAdapter still runs when nothing was added, so the empty-state view stays
                // current.
                if (bean.getModel() != null && bean.getModel().contains(currentModel)) {
                    mList.add(bean);
                }
                updateAdapter();
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // Its login name fills the UID line of the discovery packet, so it must be set before
        // mRunnablePing runs.
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myLoadStateView = findView(R.id.myLoadStateView);
        recyclerView = findView(R.id.recyclerView);
        findView(R.id.tv_confirm).setOnClickListener(this);
        // Refresh: spins the button icon, empties the list and starts a fresh scan, which ends the
        // previous one first.
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                startAnimation(myActionBar.getRightImg());
                mList.clear();
                updateAdapter();
                pingLocalGateway();
            }
        });
        myLoadStateView.showLoadStateView(1);
    }

    @Override
    public void initData() {
        mHandler = new Handler();
        // Maps the device model code to the tag used to filter replies, e.g. 0x01FD8603 gives
        // FC30; any other code gives the empty tag.
        switch (mDeviceViewBean.getModel()) {
            case "0x01FD8601":
                currentModel = FC10;
                break;
            case "0x01FD8602":
                currentModel = FC20;
                break;
            case "0x01FD8603":
                currentModel = FC30;
                break;
            case "0x01FD8670":
                currentModel = FT70;
                break;
            case "0x01FD86A1":
                currentModel = FT101;
                break;
            default:
                currentModel = BLANK;
                break;
        }
        // The adapter must exist before the scan so that arriving events refresh a bound list;
        // initAdapter also needs the RecyclerView found in initView.
        initAdapter();
        pingLocalGateway();
    }

    @Override
    public void viewClickEvent(View v) {
        // Takes the first selected bean; the item click handler keeps at most one selected, and
        // with none a toast asks the user to pick one.
        if (v.getId() == R.id.tv_confirm) {
            selectedGateway = null;
            for (int i = 0; i < mList.size(); i++) {
                GatewayBean bean = mList.get(i);
                if (bean.isSelect()) {
                    selectedGateway = bean;
                    break;
                }
            }
            if (selectedGateway == null) {
                BdToastUtil.show("请先选择目标网关");
                return;
            }
            BdDialogUtil.textDialogBlack(mActivity, "重要提示！", "该操作会覆盖新网关，请谨慎操作！", v1 -> {
                // The target is identified by its Self_mac value from the discovery reply.
                gatewayMigrate(selectedGateway.getSelf_mac());
                BdDialogUtil.cancel();
            });
        }
    }

    /**
     * Sends the reset now and again one second later, and starts the HTTP call at once without
     * waiting for either reset. The retry path re-enters here, so each retry repeats both resets
     * and the HTTP call.
     */
    private void gatewayMigrate(String toMac) {
        resetGatewayBleInfo();
        // 重复下发一次重置网关指令
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetGatewayBleInfo();
            }
        }, 1000);
        gatewayMigrateByHttp(toMac);
    }

    /**
     * 将原网关的设备信息删除
     */
    private void resetGatewayBleInfo() {
        // Builds a ble gwreset request addressed to the current gateway's MAC with del and device,
        // and posts it on EventBus as type 4609 instead of sending it here.
        MqttParamBase mqttParamBase = new MqttParamBase();
        mqttParamBase.setCtrlType("ble");
        mqttParamBase.setOp("gwreset");
        MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(mActivity).getCustomMqtt(mDeviceViewBean.getGwMac(), "del", "device", mqttParamBase);
        EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
    }

    /**
     * 进行网关转移
     *
     * @param toMac 新网关mac
     */
    private void gatewayMigrateByHttp(final String toMac) {
        MainActivity.setImportType(MainActivity.IMPORT_TYPE_MIGRATE);
        AoogeeApi.getInstance().gatewayMigrate(mActivity, mDeviceViewBean.getGwMac(), toMac, new RequestCallBack() {
            @Override
            public void onSuccess(String key, Object response) throws Exception {
                EntityBase222 entity = (EntityBase222) response;
                // Only status "0" counts as success; any other status just shows the server
                // message.
                if ("0".equals(entity.getStatus())) {
                    // 等待新网关写入配置
                    showLoading("请等待新网关写入配置", 30);
                    // Posts the target MAC as event 4616.
                    EventBus.getDefault().post(new MessageEvent(4616, toMac));
                    // The runnable is stored in mRunnableRetry so that event 37 and onDestroy can
                    // remove it. Each success overwrites the field, so only the latest scheduled
                    // retry can be cancelled; a success at 0 s retries the migration at 30 s, and
                    // so on.
                    mHandler.postDelayed(mRunnableRetry = new Runnable() {
                        @Override
                        public void run() {
                            gatewayMigrate(toMac);
                        }
                    }, 30000);
                } else {
                    BdToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String key, Object response) {
                EntityBase222 entity = (EntityBase222) response;
                BdToastUtil.show(entity.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show(getString(R.string.http_error));
            }
        });
    }

    /**
     * The decoration count check keeps spacing from stacking if this runs more than once on the
     * same RecyclerView.
     */
    private void initAdapter() {
        mAdapter = new GatewayAdapter(R.layout.item_gateway_migrate, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));

        // Single choice: clears every bean's flag, sets the clicked one and redraws all rows so
        // the old checkbox unticks.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ((GatewayBean) adapter.getItem(i)).setSelect(false);
            }
            ((GatewayBean) adapter.getItem(position)).setSelect(true);
            adapter.notifyDataSetChanged();
        });
        updateAdapter();
    }

    /**
     * Switches the load state view by list size: one state for an empty list, another once at
     * least one gateway is listed.
     */
    private void updateAdapter() {
        if (mAdapter != null) {
            mAdapter.setList(mList);
        }
        if (mList.size() == 0) {
            myLoadStateView.showLoadStateView(2);
        } else {
            myLoadStateView.showLoadStateView(0);
        }
    }

    /**
     * 发送本地发现包
     */
    Runnable mRunnablePing = new Runnable() {
        @Override
        public void run() {
            WifiManager mWifi = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String gatewayIpAddress = long2ip(mWifi.getDhcpInfo().gateway);
            // 12-hour pattern, so 01:05:09 and 13:05:09 both give SN 010509.
            SimpleDateFormat sdf_sn = new SimpleDateFormat("hhmmss");
            String sendDate = "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 255.255.255.255:1901\r\n" +
                    "MAN:  \"nsdp:discover\"\r\n" +
                    "UID:  " + loginInfo.getLoginName() + "\r\n" +
                    "ST: nsdp:all\r\n" +
                    "MX: 3\r\n" +
                    "SN: " + sdf_sn.format(new Date()) + "\r\n\r\n\r\n";
            // Blocks this background thread in the receive loop; the returned value is not used.
            startFind(gatewayIpAddress, sendDate);
        }
    };

    /**
     * 发现本地网关
     */
    private void pingLocalGateway() {
        mPingLocalGatewayCount++;
        // Interrupting sets the flag that startFind's loop checks; a receive already blocked is
        // ended by closing the socket below, which makes it throw.
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread.quit();
        }
        try {
            //休眠一段时间(缓冲休眠)
            Thread.sleep(100);
            AppLog.e("pingLocalGateway", "mContinuePingLocalGateway：" + mContinuePingLocalGateway + "、mPingLocalGatewayCount：" + mPingLocalGatewayCount);
            if (mSocket_pingGateway != null) {
                mSocket_pingGateway.close();
                mSocket_pingGateway = null;
            }
        } catch (Exception ex) {
            AppLog.e("pingLocalGateway", "Exception e===========================");
            ex.printStackTrace();
        }
        // A new HandlerThread for every scan, so each scan has its own looper and receive loop.
        mReceiveThread = new HandlerThread("receiveDataThread");
        mReceiveThread.start();
        // The scan runs on its own background looper. mHandler stays on the main thread, so
        // later postDelayed calls, including the migration retry, run there.
        new Handler(mReceiveThread.getLooper()).postDelayed(mRunnablePing, 100);
    }

    /**
     * 将IP的整数形式转换成所在网段的广播地址
     */
    private String long2ip(long i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + ".255";
    }

    /**
     * 开始查找数据
     */
    public String startFind(String broadcastIpAddress, String sendDate) {
        String receiveData = null;
        try {
            InetAddress serverAddress = InetAddress.getByName(broadcastIpAddress);
            if (mSocket_pingGateway == null) {
                // The socket binds to fixed local port 8020 and is kept in a static field. Broadcast
                // must be enabled before sending to the .255 address.
                mSocket_pingGateway = new DatagramSocket(8020);
                mSocket_pingGateway.setBroadcast(true);
            }
            // Encoded with the platform default charset.
            byte data[] = sendDate.getBytes();
            DatagramPacket packet = new DatagramPacket(data, data.length);

            packet.setAddress(serverAddress);
            packet.setPort(1901);
            mSocket_pingGateway.send(packet);
            Log.i("本地网关发现包", "发送数据:" + sendDate);
            // receiveData returns null on every path, so this loop takes replies one per call
            // until the thread is interrupted or an exception ends it, and startFind then returns
            // null.
            while (receiveData == null && !Thread.currentThread().isInterrupted()) {
                receiveData = receiveData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return receiveData;
    }

    /**
     * 接收数据
     */
    public String receiveData() {
        // Replies longer than 1024 bytes are cut to fit the buffer by DatagramSocket.receive.
        byte inBuf[] = new byte[1024];
        DatagramPacket inPacket = new DatagramPacket(inBuf, inBuf.length);
        String receiveData = null;
        inPacket.getAddress();
        try {
            if (mSocket_pingGateway == null) {
                Log.e("dataSocket", "null");
            }
            mSocket_pingGateway.receive(inPacket);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inPacket.getLength() != 0) {
            receiveData = new String(inBuf, 0, inPacket.getLength());

            if (mSocket_pingGateway != null && mSocket_pingGateway.isConnected()) {
                mSocket_pingGateway.close();
                mSocket_pingGateway = null;
            }
            Log.i("本地网关发现包", "接收到数据:" + receiveData);
            // 走到这里，说明收到了
            if (receiveData.indexOf("HTTP/1.1 200 OK") >= 0) {
                String[] parsSndData = receiveData.replace(" ", "").split("\\r\\n");
                Map<String, String> gatewayParamsMap = new HashMap<String, String>();
                GatewayBean bean = new GatewayBean();
                // Each line takes the first key it contains, and the substring offset is that
                // key's length plus the colon. HOST must be tested before ST because HOST contains
                // ST.
                for (int i = 0; i < parsSndData.length; i++) {
                    if (parsSndData[i].contains("HOST")) {
                        bean.setHost(parsSndData[i].substring(5));
                        gatewayParamsMap.put("HOST", bean.getHost());
                        continue;
                    }

                    if (parsSndData[i].contains("Location")) {
                        bean.setLocation(parsSndData[i].substring(9));
                        gatewayParamsMap.put("Location", bean.getLocation());
                        continue;
                    }

                    if (parsSndData[i].contains("MODEL")) {
                        bean.setModel(parsSndData[i].substring(6));
                        gatewayParamsMap.put("MODEL", bean.getModel());
                        continue;
                    }

                    if (parsSndData[i].contains("ST")) {
                        bean.setSt(parsSndData[i].substring(3));
                        gatewayParamsMap.put("ST", bean.getSt());
                        continue;
                    }

                    if (parsSndData[i].contains("MAC")) {
                        bean.setMac(parsSndData[i].substring(4));
                        gatewayParamsMap.put("MAC", bean.getMac());
                        continue;
                    }

                    if (parsSndData[i].contains("MAN")) {
                        bean.setMan(parsSndData[i].substring(4));
                        gatewayParamsMap.put("MAN", bean.getMan());
                        continue;
                    }

                    if (parsSndData[i].contains("EXT")) {
                        bean.setExt(parsSndData[i].substring(4));
                        gatewayParamsMap.put("EXT", bean.getExt());
                        continue;
                    }
                    if (parsSndData[i].contains("Self_mac")) {
                        bean.setSelf_mac(parsSndData[i].substring(9));
                        gatewayParamsMap.put("Self_mac", bean.getSelf_mac());
                        continue;
                    }
                }
                // Replies without HOST or MODEL are dropped, so every bean that reaches the list
                // has a non-null model, which formatModel needs.
                if (gatewayParamsMap.get("HOST") == null || bean.getModel() == null) {
                    return null;
                }
                String ip = gatewayParamsMap.get("HOST").split(":")[0];
                String mac = gatewayParamsMap.get("MAC");
                String ext = gatewayParamsMap.get("EXT");
                Log.i(TAG, "receiveData: 发现到的设备：" + bean.getMac());
                // Posts from the main thread because the type-30 handler changes mList and the
                // views.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent(30, bean));
                    }
                });
            }
        }
        return null;
    }

    /**
     * 将 key=value&key=value 格式的型号字符串转换成映射表
     */
    private Map<String, String> formatModel(String MODEL) {
        Map<String, String> dataMap = new HashMap<String, String>();
        String[] temp_data = MODEL.split("&");
        for (int k = 0; k < temp_data.length; k++) {
            String[] k_value = temp_data[k].split("=");
            if (k_value.length >= 2) {
                dataMap.put(k_value[0], k_value[1]);
            }
        }
        return dataMap;
    }

    /**
     * Loads the repeating rotation and makes the icon visible before starting it.
     */
    private void startAnimation(ImageView iv) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(Animation.INFINITE);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(animation);
    }

    @Override
    protected void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }

    @Override
    public void onBackPressedSupport() {
        // The loading dialog is shown after a successful migrate request; while it is up, leaving
        // needs a confirmation and 坚持退出 finishes.
        if (isLoadingShowing()) {
            BdDialogUtil.textDialogBlack(mActivity, "提示", "当前正在迁移网关，请勿退出当前页面！", "坚持退出", "取消", v -> finish());
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnables from mHandler, then ends the scan as pingLocalGateway
        // does. Closing the static socket frees port 8020 so a later instance can bind it.
        super.onDestroy();
        mHandler.removeCallbacks(mRunnablePing);
        mHandler.removeCallbacks(mRunnableStopAnimation);
        mHandler.removeCallbacks(mRunnableRetry);
        if (mReceiveThread != null) {
            mReceiveThread.interrupt();
            mReceiveThread.quit();
        }
        if (mSocket_pingGateway != null) {
            mSocket_pingGateway.close();
            mSocket_pingGateway = null;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_gateway_migrate;
    }

    /**
     * Rows show Self_mac, or MAC when Self_mac is empty, with a marker when it equals the current
     * gateway; the icon comes from the model's hw value.
     */
    class GatewayAdapter extends BaseQuickAdapter<GatewayBean, BaseViewHolder> {
        public GatewayAdapter(int layoutResId, List<GatewayBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final GatewayBean item) {
            if (StringUtils.isEmpty(item.getSelf_mac())) {
                helper.setText(R.id.tv, item.getMac());
            } else {
                if (item.getSelf_mac().equals(mDeviceViewBean.getGwMac())) {
                    helper.setText(R.id.tv, item.getSelf_mac() + "(本台网关)");
                } else {
                    helper.setText(R.id.tv, item.getSelf_mac());
                }
            }

            // 从型号参数中取出 hw 对应的型号
            Map<String, String> LinkMap = formatModel(item.getModel());
            String icon_color_path = ModelType.modelMap.get(LinkMap.get("hw"));
            // The icon combines the current device's etype with the path ModelType maps from the
            // target's hw value.
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(mDeviceViewBean.getEtype(), icon_color_path), helper.getView(R.id.iv));

            if (item.isSelect()) {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_selected);
            } else {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_unsel);
            }
        }
    }
}
