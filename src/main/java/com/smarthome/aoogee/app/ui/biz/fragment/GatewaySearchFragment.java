/*
 * Searches the local Wi-Fi network for gateways by UDP broadcast and shows each one found as an
 * icon at a random spot in randomLayout. Tapping the radar view starts a search: the list and
 * views are cleared, and a new HandlerThread runs mRunnablePing, which builds the discovery
 * request and sends it through startFind before receiveData blocks for replies. Each "200 OK"
 * reply is parsed into a GatewayBean and posted on the EventBus as type 30. onMoonEvent drops
 * gateways already added, and findGatewayDevice keeps only listed hardware types, adding them to
 * udpResultList and the layout. The Next button hands udpResultList to the add screen. The socket
 * lives in a static field shared by the send, receive and teardown paths.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.GatewayBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.AddGatewaySuccessActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ModelType;
import com.smarthome.aoogee.app.ui.biz.others.RandomLayout;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.radarsearch.DiffuseView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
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

public class GatewaySearchFragment extends BaseSupportFragment {
    /**
     * Radar view whose click toggles the search; viewClickEvent checks isDiffuse so Next is
     * refused while a search runs.
     */
    DiffuseView diffuseView;
    QuickPopupWindow pw;
    Map<String, View> viewMap = new HashMap<>();
    TextView tvNext;
    /**
     * Set as a side effect of checkWifiIsEnable; the Wi-Fi dialog reads it on devices below API
     * 29.
     */
    WifiManager wifiManager;
    TextView tvTitle;
    /**
     * 存放所有view的布局
     */
    RandomLayout<GatewayBean> randomLayout;

    /**
     * Read in initData; its login name fills the UID line of every discovery request, so
     * mRunnablePing relies on initData having run first.
     */
    private LoginInfo loginInfo;

    /**
     * Lets onActivityResult tell the add screen's result apart from the Wi-Fi settings request,
     * which uses code 1.
     */
    private final int REQUEST_CODE_AUTO = 1001;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_auto_search_gateway;
    }

    @Override
    public void initView(View check) {
        tvTitle = findView(R.id.tv_title);
        tvNext = findView(R.id.tv_next);
        tvNext.setText("下一步");
        tvNext.setOnClickListener(this);
        randomLayout = findView(R.id.randomLayout);
        diffuseView = findView(R.id.diffuseView);
        diffuseView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // Only a prompt: starting a search checks isInternet, not Wi-Fi, so declining does not
        // block the radar view.
        if (!checkWifiIsEnable()) {
            BdDialogUtil.textDialogBlack(mActivity, "WiFi未打开", "是否开启WiFi。", "开启", "暂不开启", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //调用系统api打开WIFI设置界面
                    if (Build.VERSION.SDK_INT >= 29) {
                        Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                        panelIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(panelIntent);
                    } else {
                        // The field was just set by checkWifiIsEnable; it is null only if the
                        // Wi-Fi service was unavailable, and then the settings screen is opened,
                        // whose result onActivityResult ignores.
                        if (wifiManager != null) {
                            //直接开启wifi
                            wifiManager.setWifiEnabled(true);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivityForResult(intent, 1);
                        }
                    }
                    BdDialogUtil.cancel();
                }
            }).show();
        }
    }

    /**
     * Returns true only when the Wi-Fi service exists and reports enabled; a missing service
     * counts as disabled.
     */
    private boolean checkWifiIsEnable() {
        wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Inflated without a parent because randomLayout positions the item itself.
     */
    private View createView() {
        return LayoutInflater.from(mActivity).inflate(R.layout.item_auto_search, null);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {


            case R.id.tv_next:
                Log.i(TAG, "viewClickEvent: ");
                if (!isInternet(mActivity)) {
                    BdToastUtil.show("请保证网络已连接");
                    break;
                }
                // Replies can still arrive while searching, so the list must stop changing before
                // it is handed to the add screen.
                if (diffuseView.isDiffuse()) {
                    BdToastUtil.show("请先停止搜索");
                    break;
                }
                if (udpResultList.size() != 0) {
                    Bundle bundle = new Bundle();
                    // udpResultList is always assigned an ArrayList, so the cast to Serializable
                    // holds.
                    bundle.putSerializable("gatewayListData", (Serializable) udpResultList);
                    startActivityForResult(AddGatewaySuccessActivity.class, bundle, REQUEST_CODE_AUTO);
                } else {
                    BdToastUtil.show("当前未搜索到设备");
                }
                break;
            case R.id.diffuseView:
                if (!isInternet(mActivity)) {
                    BdToastUtil.show("请保证网络已连接");
                    break;
                }
                diffuseView.click(new DiffuseView.OnClickCallBack() {
                    @Override
                    public void onStart() {
                        // Dimming only signals that Next is inactive; a click still arrives and is
                        // refused by the isDiffuse check.
                        tvNext.setAlpha(0.7f);
                        udpStartSearchGateway();
                    }

                    @Override
                    public void onStop() {
                        tvNext.setAlpha(1.0f);
                        udpStopSearchGateway();
                    }
                });
                break;

        }
    }

    /**
     * A fresh list is assigned before clearData resets the counter, title and views;
     * pingLocalGateway then opens a new receive thread and sends the request.
     */
    private void udpStartSearchGateway() {
        Log.i(TAG, "udpStartSearchGateway: 开始搜索网关");
        udpResultList = new ArrayList<>();
        clearData();
        pingLocalGateway();

    }

    /**
     * Only logs; the socket and receive thread stay open until the next search or onDestroy closes
     * them.
     */
    private void udpStopSearchGateway() {
        Log.i(TAG, "udpStopSearchGateway: 停止搜索网关");

    }

    /**
     * Gives a number with exactly the given digits: for digits 3, (1 + 9r) * 100 with r in [0,1)
     * lies in [100, 1000), so the cast yields 100 to 999. Digits above 9 exceed int range and the
     * cast gives Integer.MAX_VALUE; digits 0 gives "0".
     */
    public static String getRandom(int digits) {

        int number = (int) ((1 + 9d * Math.random()) * Math.pow(10, digits - 1));

        return String.valueOf(number);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        diffuseView.stop();
        // mHandler is the handler of the latest receive thread, so this removes a ping still
        // queued on it.
        mHandler.removeCallbacks(mRunnablePing);
        // Closing the socket makes a blocked receive in startFind return, so its thread can end.
        if (mSocket_pingGateway != null) {
            mSocket_pingGateway.close();
            mSocket_pingGateway = null;
        }
        if (mReceiveThread != null) {
            mReceiveThread.quit();
        }
    }

    /**
     * Any connected active network passes, not only Wi-Fi, though the request goes to the Wi-Fi
     * subnet.
     */
    private boolean isInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aActiveInfo = cm.getActiveNetworkInfo();
        if (aActiveInfo != null && aActiveInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is cleared whatever the result, so returning from the add screen always starts
        // empty.
        if (requestCode == REQUEST_CODE_AUTO) {
            clearData();
            // Only a successful add opens the main screen with the add_gateway flag set.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("add_gateway", true);
                startActivity(MainActivity.class, bundle);
            }
        }
    }

    /**
     * Touches views, so it runs on the UI thread; it is called at each search start and after the
     * add screen returns.
     */
    private void clearData() {
        viewMap.clear();
        udpResultList.clear();
        count = 0;
        tvTitle.setText(String.format("发现可用网关 %s 台", 0));
        randomLayout.removeAllRandomView();
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Type 4368 is dropped before the switch.
        if (messageEvent.getType() == 4368) {
            return;
        }
        switch (messageEvent.getType()) {
            // Type 30 is posted by receiveData for every parsed reply.
            case 30:
                GatewayBean deviceBean = (GatewayBean) messageEvent.getContent();
                List<String> epidList = IndexUtil.getGatewayEpidList();
                for (int i = 0; i < epidList.size(); i++) {
                    // Skips a gateway whose Self_mac equals the gwMac of an already added gateway;
                    // a reply without Self_mac never matches, so it is always shown.
                    if (IndexUtil.getDeviceByEpid(epidList.get(i)).getGwMac().equals(deviceBean.getSelf_mac())) {   //已添加设备  不再显示
                        return;
                    }
                }
                findGatewayDevice(deviceBean);
                break;
        }
    }

    /**********************网关搜索相关方法************************/

    List<GatewayBean> udpResultList = new ArrayList<>();
    /**
     * Starts as a main-thread handler and is replaced in each search by one bound to the receive
     * thread.
     */
    Handler mHandler = new Handler();
    private HandlerThread mReceiveThread;

    /**
     * 测试本地网关
     * 从本地端口8060向局域网广播地址的1901端口发送发现包：
     * findGatewayStr = "M-SEARCH * HTTP/1.1\r\nHOST: 255.255.255.255:1901\r\nMAN:  \"nsdp:discover\"\r\nUID:  " + userName + "\r\nST: nsdp:all\r\nMX: 3\r\nSN: " + sn + "\r\n\r\n\r\n";
     * 然后解析收到的应答，得到网关信息。
     */
    private int mPingLocalGatewayCount = 0;
    private final boolean mContinuePingLocalGateway = false;//是否需要一直ping 局域网

    /**
     * Counts calls, waits 100 ms, closes any earlier socket so port 8060 can be bound again, then
     * starts a new receive thread and queues mRunnablePing on it.
     */
    private void pingLocalGateway() {
        mPingLocalGatewayCount++;
        try {
            Thread.sleep(100);
            AppLog.e("pingLocalGateway", "mContinuePingLocalGateway：" + mContinuePingLocalGateway + "、mPingLocalGatewayCount：" + mPingLocalGatewayCount);

            // Closing here also ends a receive still blocked on the previous thread.
            if (mSocket_pingGateway != null) {
                mSocket_pingGateway.close();
                mSocket_pingGateway = null;
            }
        } catch (Exception e) {
            AppLog.e("pingLocalGateway", "Exception e===========================");
            e.printStackTrace();
        }
        // Each search starts a new HandlerThread and quits the one before. The blocking
        // receive in startFind runs on this thread and stays off the UI thread.
        if (mReceiveThread != null) {
            mReceiveThread.quit();
        }
        HandlerThread handlerThread = new HandlerThread("receiveDataThread");
        handlerThread.start();
        mReceiveThread = handlerThread;
        // The handler is bound to the new thread's looper, so mRunnablePing and its blocking
        // receive run there.
        mHandler = new Handler(handlerThread.getLooper());
        mHandler.postDelayed(mRunnablePing, 100l);
    }

    private String long2ip(long ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xFF).append(".");
        sb.append((ip >> 8) & 0xFF).append(".");
        sb.append((ip >> 16) & 0xFF).append(".");
        sb.append("255");
        return sb.toString();
    }


    Runnable mRunnablePing = new Runnable() {
        @Override
        public void run() {
            WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            String ip = long2ip(dhcpInfo.gateway);
            // "hh" is the 12-hour clock, so a search at 14:05:09 sends SN "020509".
            SimpleDateFormat format = new SimpleDateFormat("hhmmss");
            String pingStr = "M-SEARCH * HTTP/1.1\r\nHOST: 255.255.255.255:1901\r\nMAN:  \"nsdp:discover\"\r\nUID:  "
                    + loginInfo.getLoginName() + "\r\n"
                    + "ST: nsdp:all\r\n"
                    + "MX: 3\r\n"
                    + "SN: " + format.format(new Date()) + "\r\n\r\n\r\n";
            // Blocks this thread until the receive loop ends; the returned string is not used.
            startFind(ip, pingStr);
        }
    };


    /**
     * Static, so shared by every instance of this fragment; null means no socket is open, and
     * startFind binds a new one.
     */
    public static DatagramSocket mSocket_pingGateway = null;

    /**
     * Resolves the target, binds local port 8060 with broadcast enabled if no socket is open,
     * sends one request to port 1901, then keeps receiving replies on the same socket.
     */
    public String startFind(String address, String findGatewayStr) {
        InetAddress host = null;
        String receive = null;
        try {
            host = InetAddress.getByName(address);
            final int PORT = 8060;
            if (mSocket_pingGateway == null) {
                // If the port is still bound, this throws, the catch below logs it, and nothing is
                // received.
                mSocket_pingGateway = new DatagramSocket(PORT);
                mSocket_pingGateway.setBroadcast(true);
            }
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] data = findGatewayStr.getBytes();
            DatagramPacket sendPack = new DatagramPacket(data, data.length); // 数据,长度
            sendPack.setAddress(host);
            sendPack.setPort(1901);
            mSocket_pingGateway.send(sendPack);
            Log.i("本地网关发现包", "发送数据:" + findGatewayStr);

            //发送完毕后接收消息
            while (receive == null)
                receive = receiveData();
        } catch (Exception e) {
            // receiveData returns null on every path and catches IOException itself, so the loop
            // keeps reading replies. It ends only when another exception escapes, such as the
            // NullPointerException raised once the socket field has been set to null by onDestroy
            // or a new search.
            e.printStackTrace();
        }
        return receive;
    }


    /**
     * Reads one datagram per call into a 1024-byte buffer; a longer reply is cut to 1024 bytes.
     */
    public String receiveData() {

        byte[] data = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        packet.getAddress();

        try {
            if (mSocket_pingGateway == null) {
                Log.e("dataSocket", "null");
            }
            mSocket_pingGateway.receive(packet);//阻塞接收数据
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the packet keeps its initial length of 1024, so the empty buffer is
        // decoded; it lacks the status line and is ignored.
        if (packet.getLength() != 0) {
            String result = new String(data, 0, packet.getLength());

            // The shared socket is closed here only when it reports being connected.
            if (mSocket_pingGateway != null && mSocket_pingGateway.isConnected()) {
                mSocket_pingGateway.close();
                mSocket_pingGateway = null;
            }
            Log.i("本地网关发现包", "接收到数据:" + result);

            if (result.indexOf("HTTP/1.1 200 OK") >= 0) {
                // Spaces are removed and the reply is split on CRLF, so "MAC: aa:bb:cc" becomes
                // "MAC:aa:bb:cc" and substring(4) yields "aa:bb:cc".
                String[] results = result.replace(" ", "").split("\\r\\n");
                Map<String, String> infoMap = new HashMap<>();
                final GatewayBean gatewayBean = new GatewayBean();
                // Lines are matched by substring, and the first test that matches wins, so HOST is
                // tested before ST, which it contains. Each offset is the key length plus its
                // colon; "Location:" is 9 characters.
                for (int i = 0; i < results.length; i++) {
                    if (results[i].contains("HOST")) {
                        gatewayBean.setHost(results[i].substring(5));
                        infoMap.put("HOST", gatewayBean.getHost());
                    } else if (results[i].contains("Location")) {
                        gatewayBean.setLocation(results[i].substring(9));
                        infoMap.put("Location", gatewayBean.getLocation());
                    } else if (results[i].contains("MODEL")) {
                        gatewayBean.setModel(results[i].substring(6));
                        infoMap.put("MODEL", gatewayBean.getModel());
                    } else if (results[i].contains("ST")) {
                        gatewayBean.setSt(results[i].substring(3));
                        infoMap.put("ST", gatewayBean.getSt());
                    } else if (results[i].contains("MAC")) {
                        gatewayBean.setMac(results[i].substring(4));
                        infoMap.put("MAC", gatewayBean.getMac());
                    } else if (results[i].contains("MAN")) {
                        gatewayBean.setMan(results[i].substring(4));
                        infoMap.put("MAN", gatewayBean.getMan());
                    } else if (results[i].contains("EXT")) {
                        gatewayBean.setExt(results[i].substring(4));
                        infoMap.put("EXT", gatewayBean.getExt());
                    } else if (results[i].contains("Self_mac")) {
                        gatewayBean.setSelf_mac(results[i].substring(9));
                        infoMap.put("Self_mac", gatewayBean.getSelf_mac());
                    }
                }
                String deviceIp = infoMap.get("HOST").split(":")[0];
                String deviceMac = infoMap.get("MAC");
                String deviceExt = infoMap.get("EXT");
                Log.i(TAG, "receiveData: 发现到的设备：" + gatewayBean.getMac());
                // Posted from the UI thread; onMoonEvent receives it as type 30.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MessageEvent(30, gatewayBean));

                    }
                });
            }
        }
        return null;
    }

    /**
     * Gateways accepted in the current search; it feeds the title and is reset by clearData.
     */
    int count = 0;


    /**
     * 发现一个设备
     *
     * @param bean
     */
    private void findGatewayDevice(final GatewayBean bean) {
        // Only the listed hardware codes are accepted; any other code, or "" when there is none,
        // is dropped before count or the list change.
        final String deviceType = getDeviceType(bean.getModel());
        if (!(deviceType.equals("FC10")
                || deviceType.equals("FC20")
                || deviceType.equals("FC30")
                || deviceType.equals("FT101")
                || deviceType.equals("FT70")
                || deviceType.equals("CC10")
                || deviceType.equals("CC11")
                || deviceType.equals("CT101")
                || deviceType.equals("T40"))
        ) {
            return;
        }
        count++;

        bean.setDeviceType(deviceType);
        udpResultList.add(bean);
        // Inflated here and filled in by the UI-thread runnable below.
        View view = createView();
        final TextView tvName = view.findViewById(R.id.tv_title);
        final ImageView iv = view.findViewById(R.id.iv_img);
        // Set again for every accepted gateway with the same action: tapping an item opens
        // showDevicePop for its bean.
        randomLayout.setOnRandomItemClickListener(new RandomLayout.OnRandomItemClickListener<GatewayBean>() {
            @Override
            public void onRandomItemClick(View v, GatewayBean obj) {
                showDevicePop(obj);
            }
        });
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(String.format("发现可用网关 %s 台", count));
                // The bean is stored with the item and is what the click listener receives.
                randomLayout.addViewAtRandomXY(view, bean);
                tvName.setText(deviceType);
                // The icon path depends on the type and its entry in ModelType.modelMap, looked up
                // by the upper-case type.
                String img_path = CommonToolUtils.getIconByEtypeModelWhite(deviceType, ModelType.modelMap.get(deviceType.toUpperCase()));
                GlideUtil.loadImageFromAssert(mActivity, img_path, iv);
            }
        });
        Log.i(TAG, "findGatewayDevice: 我发现了啊，" + count + "台");
    }

    /**
     * Parses a query-style string such as "hw=FC10&v=1" and returns "FC10". Returns "" when there
     * is no hw key or no model. A pair without a value is skipped.
     */
    private String getDeviceType(final String model) {
        if (model == null) {
            return "";
        }
        // "v=1&hw=FC20" gives "FC20". A repeated hw key keeps the last value, and "hw=a=b" keeps
        // only "a".
        final String[] m = model.split("&");
        Map<String, String> typeMap = new HashMap<String, String>();
        for (int i = 0; i < m.length; i++) {
            String[] kv = m[i].split("=");
            if (kv.length > 1) {
                typeMap.put(kv[0], kv[1]);
            }
        }
        if (typeMap.get("hw") != null) {
            return typeMap.get("hw");
        } else {
            return "";
        }
    }

    /**
     * Shows the IP part of HOST and, in upper case, Self_mac when set, otherwise MAC.
     */
    private void showDevicePop(GatewayBean bean) {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_search_gateway_detail, null);
        TextView tv_content = inflate.findViewById(R.id.tv_content);
        StringBuffer sb = new StringBuffer();
        String ip = bean.getHost().split(":")[0];
        String mac = null;
        sb.append("IP: " + ip + "\n");
        if (StringUtils.isEmpty(bean.getSelf_mac())) {
            mac = bean.getMac().toUpperCase();
        } else {
            mac = bean.getSelf_mac().toUpperCase();
        }
        sb.append("MAC: " + mac + "\n");
        tv_content.setText(sb.toString());


        // 弹出框展示
        pw = new QuickPopupWindow.Builder(mActivity)
                .setView(inflate)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // Centred on the R.id.parent view; pw is replaced on every tap.
        pw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

}
