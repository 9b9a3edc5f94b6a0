/*
 * Shows a monitoring tab that gathers cameras from two sources, the EZ SDK account device list and
 * a platform device list keyed by epid, merges them into one adapter list, and plays one camera
 * channel at a time on an embedded SurfaceView through EZCameraUtil. initData builds zone choices
 * from the stored HomeBean, sets up the adapter and area popup, and starts both loads; each load's
 * callback rebuilds the merged list through updateListAndAdapter. Row taps branch on the row's
 * data type into area assignment, playback, unbind or delete, play or stop, channel choice, or QR
 * binding. Playback state is kept in shared fields (current device and channel, access token and
 * app key, chosen channel per serial) that each path sets before calling the player, and event bus
 * messages can reload data, stop playback or switch to an alarmed camera.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.http.response.Ys7DeviceListResBean;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.EzCameraBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.MonitorBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.EZPlaybackActivity;
import com.smarthome.aoogee.app.ui.biz.activity.EZRealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.MonitorAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MonitorBindFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MonitorBindQRCodeScanActivity;
import com.smarthome.aoogee.app.ui.biz.others.BottomPopupOption;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitor tab that merges two camera sources into one list and plays one camera at a time on an
 * embedded surface. Entries in mList come from the EZ account device list, entries in mPlatformList from
 * the platform device list, and "list" is always their concatenation in that order.
 */
public class MonitorFragment extends BaseSupportBackFragment {

    /**
     * Request codes that onFragmentResult and onActivityResult switch on; CODE_QRCODE_SCAN goes to
     * the scan activity and CODE_BIND_MONITOR to the bind fragment, so the values must stay
     * distinct from each other and from the result codes below.
     */
    private static final int CODE_EZ_LOGIN = 1002;
    private static final int CODE_QRCODE_SCAN = 1003;
    private static final int CODE_BIND_MONITOR = 1004;
    /**
     * 二维码扫描成功，页面退出回调码
     */
    public static final int RESULT_CODE_SCAN_SUCCESS = 2001;

    /**
     * 在二维码扫描页面选择手动填写序列号，页面退出回调码
     */
    public static final int RESULT_CODE_FILLING = 2002;
    private MyActionBar myActionBar;

    /**
     * Placeholder shown when nothing plays; resetPlayerUI keeps exactly one of it and mView_video
     * visible.
     */
    private RelativeLayout mView_empty_video;

    private RelativeLayout mView_video;

    /**
     * Load-state overlay: state 1 is shown before each load, state 2 when the app has no devices
     * or the EZ login returns without credentials, state 0 when initData finds the login lacks EZ
     * credentials.
     */
    private MyLoadStateView mMyLoadStateView;

    /**
     * Surface the EZ player draws on. mSurfaceHolder follows the surface callbacks and is null
     * while the surface is destroyed; playVideo and playChangeCamera pass whatever it holds at
     * call time.
     */
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder = null;

    private RecyclerView recyclerView;
    private MonitorAdapter mAdapter;

    /**
     * Backing list handed to the adapter and indexed by adapter positions; it is only changed in
     * place (clear and addAll), and the area popup, alarm lookup and default play all read rows
     * from it by the same positions.
     */
    private final List<MonitorBean> list = new ArrayList<>();
    /**
     * EZ account cameras, filled by initData_ezCameraData. Each load clears it and refills it
     * from the latest device list.
     */
    private final List<MonitorBean> mList = new ArrayList<>();
    /**
     * Platform cameras, one AOGE row per local device of etype 11, rebuilt by
     * getDeviceListFromPlatform; initData_ezCameraData later attaches EZ device info to rows whose
     * serial matches and switches them to EZVIZ.
     */
    private final List<MonitorBean> mPlatformList = new ArrayList<>();

    private PullToRefreshListView mListView;

    /**
     * Surface container; alarm events force it and its first child visible before playing.
     */
    private RelativeLayout rlSurfaceView;

    /**
     * Adapter position of the row whose area button was tapped, read afterwards by the area
     * popup's item callback.
     */
    private int mCurClickPosition;

    private BottomPopupOption mBottomPopupOption;
    /**
     * Created on the first initData_ezCameraData call; playVideo, playChangeCamera, stopPlayVideo
     * and the delete action call it without a null check, so a load has to have started before
     * them.
     */
    private EZCameraUtil mEZCameraUtil;

    private int mCurrentCameraPos = 0;

    /**
     * Device and channel now playing, or null after a stop or a failed play; the full-screen
     * button forwards them and the unbind action compares serials with mCurEZDeviceInfo.
     */
    private EZDeviceInfo mCurEZDeviceInfo;
    private EZCameraInfo mCurEZCameraInfo;


    /**
     * Flattened floor and zone entries: each FloorBean here stands for one zone, named by the
     * floor name followed by the zone name, and area popup position i refers to entry i.
     */
    private final List<FloorBean> mList_floorBean = new ArrayList<FloorBean>();

    /**
     * Loading indicator shown over the player while a stream is loading.
     */
    private LoadingTextView mLoadingTextView;

    /**
     * Chosen channel index per device serial; a serial missing from the map means channel 0.
     * Written by the channel popup and read by play, playback and the row play button.
     */
    private final Map<String, Integer> posMap = new HashMap<>();

    /**
     * Epid of the last tapped row, carried into the bind fragment after a QR scan so the binding
     * targets that row.
     */
    private String currentEpid;

    /**
     * Set when the next platform list load must be followed by matching EZ device info again.
     */
    private boolean mRematchPlatform;

    /**
     * Credentials for the next EZ call. Rows holding a platform Ys7DeviceBean use the Ys7 user's
     * token and key, other rows use the login token with AppConfig.EZ_APP_KEY; each path sets them
     * from the row it is about to use.
     */
    private String accessToken;
    private String appKey;

    /**
     * Routes event bus messages by type: 11 reloads EZ cameras, 13 stops playback, 10 reruns
     * initData, 9 carries an MQTT response whose "alarm" table switches the player to the alarmed
     * camera. The first three return at once, so each event triggers one action.
     */
    @Override
    public void onMoonEvent(MessageEvent event){
        if (event.getType() == 11){
            initData_ezCameraData();
            return;
        }
        if(event.getType() == 13){
            // stopPlayVideo dereferences mAdapter and mEZCameraUtil, so an event arriving before
            // they exist throws; the catch keeps that inside the handler.
            try {
                stopPlayVideo();
            }catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        if (event.getType() == 10){
            initData();
            return;
        }

        if (event.getType() == 9){
            MqttResponse response = (MqttResponse) event.getContent();
            String topic = response.getTable();
            // setAlarmCamera looks for an EZVIZ row whose serial equals the alarm's IPC did; with
            // no match the first EZVIZ row plays instead.
            if ("alarm".equals(topic)){
                rlSurfaceView.getChildAt(0).setVisibility(View.VISIBLE);
                rlSurfaceView.setVisibility(View.VISIBLE);
                EZDeviceInfo cameraInfo = setAlarmCamera(response.getAlarm());
                if (cameraInfo == null){
                    playDefaultVideo();
                }else {
                    // The current stream is stopped before the alarmed camera starts, so the
                    // player never runs two sessions.
                    stopPlayVideo();
                    playVideo(cameraInfo);
                }
            }
        }

        if (event.getType() == 26){

        }
    }

    /**
     * Binds the title bar, the load-state retry, the camera list and the player controls; the
     * retry reloads EZ cameras only when a login with an IPC user id and an access token is
     * stored.
     */
    @Override
    public void initView(View viewRoot) {
        // 初始化标题栏
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setTitle("监控");
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });

        mMyLoadStateView = findView(R.id.myLoadStateView);
        mMyLoadStateView.setLoadStateLinstener(new MyLoadStateView.OnLoadStateLinstener() {
            @Override
            public void onLoadData() {
                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                // A null or empty token counts as missing, and then the retry does nothing.
                if (loginInfo == null
                        || StringUtils.isEmpty(loginInfo.getIpcUserId())
                        || loginInfo.getAccessToken() == null
                        || StringUtils.isEmpty(loginInfo.getAccessToken())){
                    return;
                }
                initData_ezCameraData();
            }
        });
        recyclerView = findView(R.id.recyclerView);
        initUI_eZCamera();
    }

    /**
     * With no devices in the app, only load state 2 is shown. Otherwise the two-step callback
     * builds zone entries in handleData, then in handleView sets up the adapter and area popup and
     * loads EZ cameras; the platform list request below is made outside that callback.
     */
    @Override
    public void initData() {

        // 检查是否有设备
        if (!MyApplication.getInstance().isHasDevice()){
            mMyLoadStateView.setVisibility(View.VISIBLE);
            mMyLoadStateView.showLoadStateView(2);
            return;
        }

        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // 整理区域列表
                HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                // Without a stored HomeBean the method returns before clearing, so the zone list
                // keeps its previous entries.
                if (homeBean == null){
                    return;
                }
                mList_floorBean.clear();
                List<FloorBean> list_floorBean = homeBean.getFloorBeanList();
                for (int i = 0; i < list_floorBean.size(); i++) {
                    FloorBean floorBean = list_floorBean.get(i);
                    List<ZoneBean> zoneBeans = floorBean.getmZoneList();
                    for (ZoneBean zoneBean : zoneBeans) {
                        // Example: floor "1F" with zones "Hall" and "Bed" yields entries "1FHall"
                        // and "1FBed", each carrying its own zone id.
                        FloorBean bean = new FloorBean();
                        bean.setName(floorBean.getName() + zoneBean.getName());
                        bean.setZoneId(zoneBean.getId());
                        // The list is cleared first, so a further initData run replaces the zones.
                        mList_floorBean.add(bean);
                    }
                }
            }

            @Override
            public void handleView() {
                // initAdapter builds only once, but initPopDeviceName makes a new popup on each
                // run so it lists the current zones.
                initAdapter();
                initPopDeviceName(mList_floorBean);

                initData_ezCameraData();
                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                // The cameras load once either way; load state 0 is shown when the login lacks EZ
                // credentials.
                if (!(loginInfo != null && !StringUtils.isEmpty(loginInfo.getIpcUserId()) && (loginInfo.getAccessToken() != null && !StringUtils.isEmpty(loginInfo.getAccessToken())))){
                    mMyLoadStateView.showLoadStateView(0);
                }

            }
        });

        getDeviceListFromPlatform();
    }

    /**
     * Rebuilds list as EZ account rows followed by platform rows. Example: 2 account devices and 3
     * platform cameras give positions 0 and 1 for the account rows and 2 to 4 for the platform
     * rows, so a reload of either source can shift row positions.
     */
    private void updateListAndAdapter(){
        list.clear();
        list.addAll(mList);
        list.addAll(mPlatformList);
        // Before initAdapter runs there is no adapter to notify; the adapter is built over list
        // later.
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the adapter over list, registers the child ids that raise clicks and adds one
     * spacing decoration; later calls do nothing because of the null check.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new MonitorAdapter(R.layout.item_main_monitor, list);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mAdapter.addChildClickViewIds(R.id.tv_menu_selArea, R.id.tv_playback,
                    R.id.tv_menu_delete, R.id.tv_menu_bind, R.id.tv_menu_unbind, R.id.view_content, R.id.iv_play);
            mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapterInstance, View view, int pos) {
                    // Every child tap first closes the row's swipe menu when the row is on screen.
                    SwipeMenuLayout viewByPosition = (SwipeMenuLayout) adapterInstance.getViewByPosition(pos, R.id.sml);
                    if (viewByPosition != null) {
                        viewByPosition.quickClose();
                    }

                    // Guards getItem against a position past the adapter's item count.
                    if (pos >= adapterInstance.getItemCount()) {
                        return;
                    }

                    MonitorBean monitorBean = (MonitorBean) adapterInstance.getItem(pos);
                    currentEpid = monitorBean.getEpid();

                    // Credential choice by row: a platform Ys7DeviceBean means the Ys7 user's
                    // token and key, otherwise the login token and the configured app key.
                    if (monitorBean.getDeviceBean() != null) {
                        accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
                        appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
                    } else {
                        accessToken = StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken();
                        appKey = AppConfig.EZ_APP_KEY;
                    }

                    // EZVIZ rows (account devices and platform cameras already matched to EZ info)
                    // offer area, playback, unbind, play and channel actions; AOGE rows, platform
                    // cameras not yet matched, offer only bind and delete.
                    if (monitorBean.getDataType() == MonitorBean.DATA_TYPE.EZVIZ) {
                        EZDeviceInfo ezDeviceInfo = monitorBean.getDeviceInfo();
                        // Channel index saved for this serial, 0 when the user never picked one in
                        // the channel popup.
                        Integer monitorPos = posMap.get(ezDeviceInfo.getDeviceSerial());
                        if (monitorPos==null){
                            monitorPos = 0;
                        }

                        switch (view.getId()) {
                            case R.id.tv_menu_selArea:
                                mCurClickPosition = pos;
                                if (mBottomPopupOption != null) {
                                    mBottomPopupOption.showPopupWindow();
                                }
                                break;
                            case R.id.tv_playback:
                                //开启历史视频回放
                                View cameraNameView = adapterInstance.getViewByPosition(pos, R.id.tv_camera_name);
                                String cameraName = ((TextView) cameraNameView).getText().toString();
                                // Playback uses the saved channel of this device and passes the
                                // row's credentials to EZPlaybackActivity.
                                EZCameraInfo cameraInfo = ezDeviceInfo.getCameraInfoList().get(monitorPos);
                                if (cameraInfo == null) {
                                    BdToastUtil.show("暂无回放");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("keyEzDeviceInfo", ezDeviceInfo);
                                bundle.putParcelable("keyEzCameraInfo", cameraInfo);
                                bundle.putString("keyEzAccessToken", accessToken);
                                bundle.putString("keyEzAppKey", appKey);
                                startActivity(EZPlaybackActivity.class, bundle);
                                break;
                            case R.id.tv_menu_unbind:
                                // Rows without a platform bean are deleted from the EZ account,
                                // and the account list reloads on success; rows with one are
                                // unbound on the platform by epid.
                                if (monitorBean.getDeviceBean() == null) {
                                    if (monitorBean.getDeviceInfo() == null) {
                                        return;
                                    }
                                    BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒", "确定要删除该设备吗？", "确定", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The device is read from list at pos when the user
                                            // confirms, not taken from monitorBean.
                                            mEZCameraUtil.delete(list.get(pos).getDeviceInfo(), new EZCameraUtil.EZUtilDeleteListener() {
                                                @Override
                                                public void onSuccess() {
                                                    initData_ezCameraData();
                                                }

                                                @Override
                                                public void onFailed(Object object) {

                                                }
                                            });
                                        }
                                    });
                                } else {
                                    BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒", "确定要解绑该设备吗？", "确定", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BdDialogUtil.cancel();
                                            // The unbind request goes out first; playback then
                                            // stops only if the unbound device's serial is the one
                                            // playing.
                                            deviceUnbindMonitor(monitorBean.getEpid());
                                            if (mCurEZDeviceInfo != null && monitorBean.getDeviceInfo().getDeviceSerial().equals(mCurEZDeviceInfo.getDeviceSerial())) {
                                                stopPlayVideo();
                                            }
                                        }
                                    });
                                }
                                break;

                            // Tapping play on the device already playing stops it; any other
                            // device starts on its saved channel, replacing the current stream.
                            case R.id.iv_play:
                                mCurrentCameraPos = monitorPos;
                                // A missing Ys7 user, login or serial shows up as a
                                // NullPointerException; it is logged and the tap ends there.
                                try {
                                    if (monitorBean.getDeviceBean() != null) {
                                        accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
                                        appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
                                    } else {
                                        accessToken = StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken();
                                        appKey = AppConfig.EZ_APP_KEY;
                                    }

                                    if (ezDeviceInfo.getDeviceSerial().equals(mAdapter.getPlayingDeviceSerial())) {
                                        stopPlayVideo();
                                    } else {
                                        playVideo(ezDeviceInfo, ezDeviceInfo.getCameraInfoList().get(monitorPos));
                                    }
                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.view_content:
                                // The row's arrow icon anchors the channel popup and flips while
                                // the popup is open.
                                ImageView iv = (ImageView) adapterInstance.getViewByPosition(pos, R.id.iv_camera_arrow);
                                showCameraPopupWindow(monitorBean, iv);
                                break;
                        }
                    } else if (monitorBean.getDataType() == MonitorBean.DATA_TYPE.AOGE) {
                        Ys7DeviceBean deviceBean = monitorBean.getDeviceBean();
                        switch (view.getId()) {
                            // Binding opens the QR scan; currentEpid, set above, carries this
                            // row's epid into the bind fragment through onActivityResult.
                            case R.id.tv_menu_bind:
                                startActivityForResult(MonitorBindQRCodeScanActivity.class, CODE_QRCODE_SCAN);
                                break;
                            case R.id.tv_menu_delete:
                                // Confirming deletes the device by epid and then closes the
                                // dialog.
                                BdDialogUtil.textDialogBlack(mActivity, "确定要删除该摄像头吗？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDevice(monitorBean.getEpid());
                                        BdDialogUtil.cancel();
                                    }
                                });
                                break;
                        }
                    }
                }
            });

            // Keeps a second spacing decoration from stacking on the list.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(8));
            }

        }

    }

    /**
     * Rebuilds mPlatformList from local etype 11 devices and fills serial, apply flag and area from
     * matching platform records by epid. The list only refreshes when the response status is "0";
     * the loading view is dismissed on every outcome.
     */
    private void getDeviceListFromPlatform(){
        // Cleared before the request, so until the response arrives mPlatformList is empty while
        // list still shows the old rows.
        mPlatformList.clear();
        showLoading();
        AoogeeApi.getInstance().ys7DeviceList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {

                Ys7DeviceListResBean resBean = (Ys7DeviceListResBean) obj;
                loadingDismiss();

                if ("0".equals(resBean.getStatus())){
                    // Each local device of etype 11 becomes an AOGE row whose bean holds only its
                    // epid; serial and area come from the server loop below.
                    List<DeviceViewBean> viewList_monitor = IndexUtil.getDeviceListByEtype(11);

                    // составляем список камер из устройств
                    for (int i = 0; i < viewList_monitor.size(); i++) {
                        MonitorBean monitorBean = new MonitorBean(MonitorBean.DATA_TYPE.AOGE);
                        Ys7DeviceBean deviceBean = new Ys7DeviceBean();
                        deviceBean.setEpid(viewList_monitor.get(i).getEpid());
                        monitorBean.setDeviceBean(deviceBean);
                        monitorBean.setEpid(viewList_monitor.get(i).getEpid());
                        mPlatformList.add(monitorBean);
                    }

                    // дополняем камеры данными с сервера
                    for (int i = 0 ; i < resBean.getDeviceList().size(); i++){
                        for (int j =0;j<mPlatformList.size();j++){
                            if ( mPlatformList.get(j).getDataType() == MonitorBean.DATA_TYPE.AOGE){
                                Ys7DeviceBean ys7DeviceBean = mPlatformList.get(j).getDeviceBean();
                                Ys7DeviceBean platformBean = resBean.getDeviceList().get(i);
                                if (ys7DeviceBean.getEpid().equals(platformBean.getEpid())){
                                    ys7DeviceBean.setDeviceSerial(platformBean.getDeviceSerial());
                                    ys7DeviceBean.setApplyFlag(platformBean.getApplyFlag());
                                    ys7DeviceBean.setAreaId(platformBean.getAreaId());
                                    ys7DeviceBean.setAreaName(platformBean.getAreaName());
                                    break;
                                }
                            }
                        }
                    }

                    updateListAndAdapter();
                    // After an unbind the rebuilt rows have lost their EZ info, so EZ matching
                    // runs again; the flag is cleared first so later plain reloads skip it.
                    if (mRematchPlatform) {
                        mRematchPlatform = false;
                        initData_ezCameraData();
                    }
                }

            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /**
     * Unbinds a platform camera by epid. Status "0" sets mRematchPlatform and reloads the platform
     * list; any other status shows the server message. An empty epid sends no request.
     */
    private void deviceUnbindMonitor(String epid){
        if (StringUtils.isEmpty(epid)){
            return;
        }
        AoogeeApi.getInstance().ys7DeviceDelete(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                EntityBase222 base = (EntityBase222) obj;
                if ("0".equals(base.getStatus())){
                    mRematchPlatform = true;
                    getDeviceListFromPlatform();
                }else {
                    BdToastUtil.show(base.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Deletes a device by epid; status "0" asks the API to update the XML, and neither this method
     * nor its other outcomes reload the camera list.
     */
    private void deleteDevice(String epid){
        if (StringUtils.isEmpty(epid)){
            return;
        }
        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                EntityBase222 entityBase = (EntityBase222) obj;
                String status = entityBase.getStatus();
                if ("0".equals(status)){
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                }
            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Current channel popup, kept as a field so the item click can dismiss it; each
     * showCameraPopupWindow call replaces it.
     */
    QuickPopupWindow qpw;

    //弹出摄像头选择框
    private void showCameraPopupWindow(MonitorBean monitorBean, ImageView iv) {
        LayoutInflater from = LayoutInflater.from(mActivity);
        View popView = from.inflate(R.layout.pop_black_arrow, null);

        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        CameraAdapter adapter = new CameraAdapter(R.layout.item_text, monitorBean.getDeviceInfo().getCameraInfoList());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapterInstance, View view, int pos) {
                // The popup closes before the switch starts.
                qpw.dismiss();
                if (monitorBean.getDeviceBean() != null){
                    accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
                    appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
                }else {
                    accessToken = StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken();
                    appKey = AppConfig.EZ_APP_KEY;
                }
                mCurrentCameraPos = pos;
                // Example: picking the second channel stores 1 under the serial, so later plays,
                // playback and the adapter's row display all use that channel.
                posMap.put(monitorBean.getDeviceInfo().getDeviceSerial(), pos);
                mAdapter.setCurrentPosition(monitorBean.getDeviceInfo().getDeviceSerial(),pos);
                mAdapter.notifyDataSetChanged();
                // Passes the chosen channel's camera number, which playChangeCamera maps back to
                // its camera info.
                playChangeCamera(monitorBean.getDeviceInfo(),monitorBean.getDeviceInfo().getCameraInfoList().get(pos).getCameraNo());

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        
        qpw =  new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        // The arrow points up while open; the dismiss listener points it back down.
        iv.setImageResource(R.mipmap.ic_arrow_up);
        // Drops the popup 30 pixels below the arrow, left-aligned with it.
        qpw.showAsDropDown(iv, 0, 30);
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Popup adapter showing one text row per EZCameraInfo, with the camera's name.
     */
    class CameraAdapter extends BaseQuickAdapter<EZCameraInfo, BaseViewHolder>{

        public CameraAdapter(int layoutResId, List<EZCameraInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, EZCameraInfo item) {
            baseViewHolder.setText(R.id.tv, item.getCameraName());
        }
    }

    /**
     * Builds the popup's names in the argument's order; the click callback reads mList_floorBean,
     * which is the list initData passes, so popup position i maps to entry i.
     */
    private void initPopDeviceName(List<FloorBean> list) {
        String[] list_name = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            list_name[i] = list.get(i).getName();
        }
        mBottomPopupOption = new BottomPopupOption(mActivity, new BottomPopupOption.onPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mBottomPopupOption.dismiss();
                String zoneId = mList_floorBean.get(position).getZoneId();
                String name = mList_floorBean.get(position).getName();

                // Works on the row saved by the area button; AOGE rows are ignored.
                MonitorBean monitorBean = MonitorFragment.this.list.get(mCurClickPosition);
                if (monitorBean.getDataType() == MonitorBean.DATA_TYPE.AOGE){
                    return;
                }else {
                    EZDeviceInfo deviceInfo = monitorBean.getDeviceInfo();

                    // A name holding the unassigned text written by initData_cameraData means no
                    // area record exists, so a new link is posted with the serial; otherwise the
                    // record id kept in the category field is used to change it.
                    if (deviceInfo.getDeviceName().contains("未分配区域")){
                        String ipcSerial = deviceInfo.getDeviceSerial();
                        postSetEZCameraArea(zoneId, name, ipcSerial);
                    }else {
                        String id = deviceInfo.getCategory();
                        postModifyEZCameraAreaLink(id, zoneId, name);
                    }
                }

            }

            @Override
            public void cancelPop() {
                mBottomPopupOption.dismiss();
            }
        });
        mBottomPopupOption.setItemText(list_name);
    }

    /**
     * 主要是针对第一次绑定设备
     *
     * @param zoneId
     * @param zoneName
     * @param ipcSerial
     */
    private void postSetEZCameraArea(String zoneId, String zoneName, String ipcSerial) {
        // Success reloads area names through initData_cameraData; failure and network error both
        // show the same toast.
        AoogeeApi.getInstance().postSetEZCameraArea(zoneId, zoneName, ipcSerial, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                initData_cameraData();
            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                BdToastUtil.show("分配失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("分配失败");
            }
        });
    }

    /**
     * 主要针对 修改设备的位置
     *
     * @param id
     * @param areaId
     * @param areaName
     */
    private void postModifyEZCameraAreaLink(String id, String areaId, String areaName) {
        // The API takes the area id and name first and the record id last, the reverse of this
        // method's parameters.
        AoogeeApi.getInstance().postModifyEZCameraAreaLink(areaId, areaName, id, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                initData_cameraData();
            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                BdToastUtil.show("分配失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("分配失败");
            }
        });
    }

    /**
     * 主要是吧相关的区域名称加上去
     */
    private void initData_cameraData() {
        // Only mList rows that are not AOGE are renamed: each first gets the unassigned text with
        // an online or offline suffix from status 1, then a matching area record replaces the text
        // with its area name and stores the record id in category. Example: serial X online with a
        // record for X named Kitchen becomes Kitchen followed by the online suffix.
        AoogeeApi.getInstance().postGetEZCameraList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object obj) throws Exception {
                List<EzCameraBean> beanList = (List<EzCameraBean>) obj;
                for (int i = 0; i < mList.size(); i++) {
                    MonitorBean monitorBean = mList.get(i);

                    if (monitorBean.getDataType() != MonitorBean.DATA_TYPE.AOGE) {
                        monitorBean.getDeviceInfo().setDeviceName("未分配区域(" + (monitorBean.getDeviceInfo().getStatus() == 1 ? "设备在线" : "设备不在线") + ")");
                        for (int j = 0; j < beanList.size(); j++) {
                            EZDeviceInfo deviceInfo = monitorBean.getDeviceInfo();
                            if (deviceInfo.getDeviceSerial().equals(beanList.get(j).getIpcSerial())){
                                deviceInfo.setDeviceName(beanList.get(j).getAreaName() + "(" + (deviceInfo.getStatus() == 1 ? "设备在线" : "设备不在线") + ")");
                                deviceInfo.setCategory(beanList.get(j).getId());
                                monitorBean.setDataType(MonitorBean.DATA_TYPE.EZVIZ);
                                break;
                            }
                        }
                    }
                }

                // The merged list is rebuilt so the new names show.
                updateListAndAdapter();
            }

            @Override
            public void onFailure(String requestCode, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Non-OK results are ignored. After EZ login, a token and IPC user id reload cameras, else the
     * video area is hidden and state 2 shown; a null login does nothing. After binding, both
     * sources reload.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_EZ_LOGIN:
                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                if (loginInfo != null) {
                    if (!StringUtils.isEmpty(loginInfo.getAccessToken()) && !StringUtils.isEmpty(loginInfo.getIpcUserId())) {
                        mMyLoadStateView.showLoadStateView(1);
                        initData_ezCameraData();
                    } else {
                        mView_video.setVisibility(View.GONE);
                        mView_empty_video.setVisibility(View.VISIBLE);
                        mMyLoadStateView.showLoadStateView(2);
                    }
                }
                break;

            case CODE_BIND_MONITOR:
                initData_ezCameraData();
                getDeviceListFromPlatform();
                break;
        }
    }

    /**
     * Handled here because the scan activity returns its own result codes. A scan passes the code
     * and currentEpid to MonitorBindFragment; manual entry passes only the epid. Both return
     * through onFragmentResult as CODE_BIND_MONITOR.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_QRCODE_SCAN:
                if (resultCode == RESULT_CODE_SCAN_SUCCESS) {
                    String qrCode = data.getStringExtra("scan_result");


                    MonitorBindFragment bindFragment = new MonitorBindFragment();
                    Bundle newBundle = new Bundle();
                    newBundle.putString("scan_result", qrCode);
                    newBundle.putString("monitor_epid", currentEpid);
                    bindFragment.setArguments(newBundle);
                    startForResult(bindFragment, CODE_BIND_MONITOR);
                }else if (resultCode == RESULT_CODE_FILLING){
                    MonitorBindFragment bindFragment = new MonitorBindFragment();
                    Bundle newBundle = new Bundle();
                    newBundle.putString("monitor_epid", currentEpid);
                    bindFragment.setArguments(newBundle);
                    startForResult(bindFragment, CODE_BIND_MONITOR);
                }
                break;
        }
    }

    /**
     * Wires the player controls: the placeholder plays the default camera when rows exist, a video
     * tap toggles the overlay controls, stop acts only while something plays, and full screen
     * opens EZRealPlayActivity with the current device and channel, or an empty bundle when
     * nothing plays.
     */
    private void initUI_eZCamera() {
        mView_empty_video = findView(R.id.view_empty_video);
        mView_empty_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty list can hold only AOGE rows; playDefaultVideo then finds nothing to
                // play.
                if (!list.isEmpty()) {
                    playDefaultVideo();
                } else {
                    BdToastUtil.show("请先绑定摄像头");
                }
            }
        });
        mView_video = findView(R.id.view_video);
        rlSurfaceView = findView(R.id.rl_surface_view);
        mLoadingTextView = findView(R.id.loadingTextView);
        mLoadingTextView.setVisibility(View.GONE);

        mView_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout mView_operate_normal = findView(R.id.view_operate_normal);
                if (mView_operate_normal.getVisibility() == View.VISIBLE) {
                    mView_operate_normal.setVisibility(View.GONE);
                } else {
                    mView_operate_normal.setVisibility(View.VISIBLE);
                }
            }
        });

        findView(R.id.riv_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurEZDeviceInfo != null) {
                    stopPlayVideo();
                }
            }
        });

        findView(R.id.cTBtn_fullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                if (mCurEZDeviceInfo != null) {
                    bundle.putParcelable("keyEzDeviceInfo", mCurEZDeviceInfo);
                    bundle.putParcelable("keyEzCameraInfo", mCurEZCameraInfo);
                }
                startActivity(EZRealPlayActivity.class, bundle);
            }
        });
        initSurfaceView();
    }


    /**
     * Keeps the player bound to the live surface: on create and change its holder is reset to null
     * and then set to the new one, and on destroy it is detached and mSurfaceHolder is set to
     * null.
     */
    private void initSurfaceView() {
        mSurfaceView = findView(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(surfaceHolder);
                }
                mSurfaceHolder = surfaceHolder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(surfaceHolder);
                }
                mSurfaceHolder = surfaceHolder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                }
                mSurfaceHolder = null;
            }
        });
    }

    /**
     * 萤石摄像头数据，同步get device list api，和get device camera list api结合使用
     */
    private void initData_ezCameraData() {
        // Nothing loads while the SDK instance is null.
        if (EZOpenSDK.getInstance() == null) {
            return;
        }

        mMyLoadStateView.showLoadStateView(1);

        // Created once and reused by every later load and playback call.
        if (mEZCameraUtil == null) {
            mEZCameraUtil = new EZCameraUtil(mActivity);
        }
        // Account devices rebuild mList, then area names are fetched; that call refreshes the
        // merged list.
        mEZCameraUtil.getCameraList(new EZCameraUtil.EZUtilLoadListener() {
            @Override
            public void onSuccess(List<EZDeviceInfo> ezDeviceInfoList) {
                try {
                    // mList is cleared and rebuilt from the new device list, so removed devices
                    // drop out and new ones are added.
                    mList.clear();
                    for (int i = 0; i < ezDeviceInfoList.size(); i++) {
                        MonitorBean monitorBean = new MonitorBean(MonitorBean.DATA_TYPE.EZVIZ);
                        monitorBean.setDeviceInfo(ezDeviceInfoList.get(i));
                        mList.add(monitorBean);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                initData_cameraData();
            }

            @Override
            public void onFailed(Object object) {

            }
        });

        // Attaches EZ device info to each platform row whose serial equals an EZ device serial and
        // turns it EZVIZ so it gains play actions; rows without a serial are skipped, and the
        // first matching device wins.
        mEZCameraUtil.getYs7UserCameraList(new EZCameraUtil.EZUtilLoadListener() {
            @Override
            public void onSuccess(List<EZDeviceInfo> ezDeviceInfoList) {
                try {

                    for (int i = 0; i < mPlatformList.size(); i++){
                        MonitorBean monitorBean = mPlatformList.get(i);
                        if (monitorBean.getDeviceBean() == null){
                            continue;
                        }

                        for (int j = 0; j < ezDeviceInfoList.size(); j++){
                            EZDeviceInfo ezDeviceInfo = ezDeviceInfoList.get(j);
                            if (monitorBean.getDeviceBean() != null)
                            if (monitorBean.getDeviceBean().getDeviceSerial() != null)
                            if (monitorBean.getDeviceBean().getDeviceSerial().equals(ezDeviceInfo.getDeviceSerial())){
                                // сунули инфо
                                monitorBean.setDeviceInfo(ezDeviceInfo);
                                monitorBean.setDataType(MonitorBean.DATA_TYPE.EZVIZ);
                                break;
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // list already holds these row objects after updateListAndAdapter, so a notify is
                // enough to show the changes.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();

                // A stored alarm picks the camera to play; without one the first EZVIZ row plays.
                EZDeviceInfo alarmCamera = setAlarmCamera(MyApplication.getInstance().getAlarmBean());

                if (alarmCamera == null){
                    playDefaultVideo();
                }else {
                    stopPlayVideo();
                    playVideo(alarmCamera);
                }

            }

            @Override
            public void onFailed(Object object) {

            }
        });

    }

    /**
     * Returns the device info of the EZVIZ row whose serial equals the alarm's IPC did, setting
     * that row's credentials and its first channel on the way; returns null for a missing alarm or
     * IPC, an empty did, an empty list or no match.
     */
    private EZDeviceInfo setAlarmCamera(LinkageAlarmBean linkageAlarmBean) {

        if (linkageAlarmBean == null){
            return null;
        }

        if (linkageAlarmBean.getIpc() == null){
            return null;
        }

        String did = linkageAlarmBean.getIpc().getDid();

        if (StringUtils.isEmpty(did)){
            return null;
        }

        if (list.size()<=0){
            return null;
        }

        for (MonitorBean monitorBean : list) {
            if (monitorBean.getDeviceBean() != null) {
                accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
                appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
            } else {
                accessToken = StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken();
                appKey = AppConfig.EZ_APP_KEY;
            }

            if (monitorBean.getDataType() == MonitorBean.DATA_TYPE.EZVIZ) {
                if (did.equals(monitorBean.getDeviceInfo().getDeviceSerial())) {
                    // playVideo(EZDeviceInfo) later picks the channel again from posMap, replacing
                    // this value.
                    mCurEZCameraInfo = monitorBean.getDeviceInfo().getCameraInfoList().get(0);
                    return monitorBean.getDeviceInfo();
                }
            }
        }
        return null;
    }

    /**
     * 播放默认视频
     */
    private void playDefaultVideo() {
        for (int i = 0; i < list.size(); i++) {
            MonitorBean monitorBean = list.get(i);

            if (monitorBean.getDataType() == MonitorBean.DATA_TYPE.EZVIZ) {

                if (monitorBean.getDeviceBean() != null) {
                    accessToken = StoreAppMember.getInstance().getYs7User().getAccessToken();
                    appKey = StoreAppMember.getInstance().getYs7User().getAppKey();
                } else {
                    accessToken = StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken();
                    appKey = AppConfig.EZ_APP_KEY;
                }
                playVideo(monitorBean.getDeviceInfo());
                return;
            }
        }
    }

    /**
     * Plays the channel saved in posMap for this serial, or channel 0. Example: a saved 2 plays
     * the third channel. Index 0 is also used when the list holds null at the saved index.
     */
    private void playVideo(EZDeviceInfo ezDeviceInfo) {
        Integer integer = posMap.get(ezDeviceInfo.getDeviceSerial());
        int pos = integer == null ? 0 : integer;
        mCurEZCameraInfo = ezDeviceInfo.getCameraInfoList().get(pos);
        if (mCurEZCameraInfo != null) {
            playVideo(ezDeviceInfo, mCurEZCameraInfo);
        } else {
            playVideo(ezDeviceInfo, ezDeviceInfo.getCameraInfoList().get(0));
        }
    }

    /**
     * 播放设备的指定视频通道
     *
     * @param ezDeviceInfo
     * @param ezCameraInfo
     */
    private void playVideo(EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo) {

        // Records the device and channel and marks the serial as playing in the adapter, so the
        // row shows its play state, before showing the video view.
        mCurEZDeviceInfo = ezDeviceInfo;
        mCurEZCameraInfo = ezCameraInfo;

        mAdapter.setPlayingDeviceSerial(mCurEZDeviceInfo.getDeviceSerial());
        mAdapter.notifyDataSetChanged();

        resetPlayerUI(true);

        // The listener is installed before the player starts so loading, success and failure reach
        // this view; success clears the stored alarm so a later reload doesn't jump back to it,
        // and failure clears the current state and restores the placeholder.
        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int percent) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
                MyApplication.getInstance().setAlarmBean(null);
            }

            @Override
            public void onFailed(Object object) {
                mLoadingTextView.setVisibility(View.GONE);

                mCurEZDeviceInfo = null;
                mCurEZCameraInfo = null;
                mAdapter.setPlayingDeviceSerial("");
                resetPlayerUI(false);
            }
        });

        // mSurfaceHolder, accessToken and appKey are read at this point, so callers set the
        // credentials before calling.
        mEZCameraUtil.playVideo(ezDeviceInfo, ezCameraInfo, mSurfaceHolder, accessToken, appKey);
    }

    /**
     * Switches channel on a device through changeCamera; the adapter is notified by the channel
     * popup that calls this, and success leaves the stored alarm as it is.
     */
    private void playChangeCamera(EZDeviceInfo ezDeviceInfo, int cameraNo) {

        mCurEZDeviceInfo = ezDeviceInfo;
        // The channel info is looked up from the camera number rather than taken from the popup's
        // list.
        mCurEZCameraInfo = mEZCameraUtil.getCameraInfoFromCameraNo(ezDeviceInfo, cameraNo);
        mAdapter.setPlayingDeviceSerial(mCurEZDeviceInfo.getDeviceSerial());

        resetPlayerUI(true);

        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int percent) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(Object object) {
                mLoadingTextView.setVisibility(View.GONE);

                mCurEZDeviceInfo = null;
                mAdapter.setPlayingDeviceSerial("");
                resetPlayerUI(false);
            }
        });

        mEZCameraUtil.changeCamera(mCurEZDeviceInfo, cameraNo, mSurfaceHolder, accessToken, appKey);
    }


    /**
     * Resets the view and the adapter highlight, stops the player, then forgets the current device
     * and channel; needs mAdapter and mEZCameraUtil to exist.
     */
    private void stopPlayVideo() {
        resetPlayerUI(false);
        mAdapter.setPlayingDeviceSerial("");
        mAdapter.notifyDataSetChanged();

        mEZCameraUtil.stop();

        mCurEZDeviceInfo = null;
        mCurEZCameraInfo = null;
    }

    /**
     * Shows the video view while playing and the placeholder otherwise, never both.
     */
    private void resetPlayerUI(boolean isPlaying) {
        if (isPlaying) {
            mView_video.setVisibility(View.VISIBLE);
            mView_empty_video.setVisibility(View.GONE);
        } else {
            mView_video.setVisibility(View.GONE);
            mView_empty_video.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Before any load the util is null and there is no player to pause.
        if (mEZCameraUtil != null) {
            mEZCameraUtil.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the player paused in onPause once the util exists.
        if (mEZCameraUtil != null) {
            mEZCameraUtil.resumePlayer();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_monitor;
    }
}
