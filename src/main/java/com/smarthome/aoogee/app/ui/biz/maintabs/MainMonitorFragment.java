/*
 * Shows the home's cameras in a pull-to-refresh list with one inline video player, and lets the
 * user play, stop, switch, delete, replay and assign cameras to zones. initData flattens the
 * stored home into floor-plus-zone entries for the area popup. If the stored device info holds an
 * IPC user id and access token, it then loads cameras through a fresh EZCameraUtil in
 * initData_ezCameraData; otherwise it opens the EZ login fragment, whose OK result restarts the
 * load. After a load, area labels are fetched from the server and playback starts on the alarmed
 * camera or the first one. mCurEZDeviceInfo and mCurEZCameraInfo record what is playing so that
 * onResume can restart it after onPause stops it, and EventBus messages reload, stop, show or hide
 * the player.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceInfo;
import com.norteren.org.testbean.EzCameraBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.EZPlaybackActivity;
import com.smarthome.aoogee.app.ui.biz.activity.EZRealPlayActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.AllOpenDeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.camera.AddCameraScanActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.EZLoginFragment;
import com.smarthome.aoogee.app.ui.biz.others.BottomPopupOption;
import com.smarthome.aoogee.app.ui.biz.others.EZoneAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description：监控
 */
public class MainMonitorFragment extends BaseSupportFragment {
    /**
     * Request code for the EZ login fragment; onFragmentResult acts only on results carrying this
     * code.
     */
    private static final int CODE_EZ_LOGIN = 1002;
    private static final String TAG = "CommonMonitoringFragment";

    private MyLoadStateView mMyLoadStateView;
    private PullToRefreshListView mListView;
    private EZoneAdapter mAdapter;

    //视频播放器
    private EZCameraUtil mEZCameraUtil;
    private SurfaceView mSurfaceView;/*显示视频*/
    /**
     * Kept in step with the surface callbacks. It is set on create and nulled on destroy, and
     * every play call passes its current value to the player.
     */
    private SurfaceHolder mSurfaceHolder = null;
    private RelativeLayout mView_empty_video,/*播放前*/ mView_video;/*播放后*/
    private RelativeLayout rlSurfaceView;
    private LoadingTextView mLoadingTextView;/*正在加载*/
    /**
     * Device and camera being played. Both stay set across onPause so onResume can replay them,
     * and both are cleared by stopPlayVideo or a failed start.
     */
    private EZDeviceInfo mCurEZDeviceInfo;
    private EZCameraInfo mCurEZCameraInfo;
    /**
     * Given to EZoneAdapter, so adapter positions index straight into it; reloads refill it in
     * place instead of replacing it.
     */
    private List<EZDeviceInfo> mList_ezdeviceInfo = new ArrayList<>();//摄像头列表
    /**
     * One entry per zone across all floors, built by initData; popup item indexes line up with
     * this list.
     */
    private List<FloorBean> mList_floorBean = new ArrayList<>();

    //弹出框
    private int mCurClickPosition;//选中的
    private BottomPopupOption mBottomPopupOption;//区域选择弹出框

    /**
     * Runs the delayed end-of-refresh runnable posted by each pull-to-refresh.
     */
    Handler handler = new Handler();
    /**
     * Posted to the main-thread handler one second after each pull-to-refresh. It ends the refresh
     * indicator, whether or not the reload has finished.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mListView != null) {
                mListView.onRefreshComplete();
            }
        }
    };
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEvent messageEvent) {
        // Each event type maps to one action: 11 reloads cameras, 13 stops playback, 10 rebuilds
        // zones and reloads, 104 shows the player area, 101 to 103 hide it, and 9 carries an MQTT
        // message.
        if (messageEvent.getType() == 11) {
            //加载设备列表
            initData_ezCameraData();
        } else if (messageEvent.getType() == 13) {
            // stopPlayVideo dereferences mEZCameraUtil, which stays null until the first camera
            // load, so any exception is caught and logged here.
            try {
                stopPlayVideo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (messageEvent.getType() == 10) {
            initData();
        } else if (messageEvent.getType() == 104) {
            // Both the container and its first child are toggled, so the player area comes back
            // fully visible.
            rlSurfaceView.getChildAt(0).setVisibility(View.VISIBLE);
            rlSurfaceView.setVisibility(View.VISIBLE);
        } else if (messageEvent.getType() == 102 ||
                messageEvent.getType() == 103 ||
                messageEvent.getType() == 101) {
            rlSurfaceView.getChildAt(0).setVisibility(View.INVISIBLE);
            rlSurfaceView.setVisibility(View.INVISIBLE);
        } else if (messageEvent.getType() == 104) {
            if (mList_floorBean.size() == 0) {
                initData();
            }
        } else if (messageEvent.getType() == 9) {
            // Only messages whose table is "alarm" are acted on; any other MQTT content is
            // ignored.
            MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
            if ("alarm".equals(mqttResponse.getTable())) {
                rlSurfaceView.getChildAt(0).setVisibility(View.VISIBLE);
                rlSurfaceView.setVisibility(View.VISIBLE);

                // setAlarmCamera returns the listed device whose serial matches the alarm's IPC
                // did. If none matches, the first listed camera plays instead, and nothing plays
                // when the list is empty.
                EZDeviceInfo ezDeviceInfo = setAlarmCamera(mqttResponse.getAlarm());
                if (ezDeviceInfo == null) {
                    if (!mList_ezdeviceInfo.isEmpty()) {
                        playVideo(mList_ezdeviceInfo.get(0));
                    }
                } else {
                    // Stopping clears mCurEZCameraInfo, which setAlarmCamera had just set, so
                    // playVideo falls back to the device's first camera. That is the same camera
                    // setAlarmCamera chose.
                    stopPlayVideo();
                    playVideo(ezDeviceInfo);
                }
            }

        }

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_monitor;
    }

    @Override
    public void initView(View mContentView) {
        ((TextView) findView(R.id.tv_title)).setText(getResources().getStringArray(R.array.home_tab_name)[3]);
        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });
        findView(R.id.view_top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到所有房间设备群控的设备分类页面
                start(new AllOpenDeviceListFragment());
            }
        });
        // The add-camera entry is hidden, so its listener below only fires if something makes the
        // view visible again.
        findView(R.id.view_top_right2).setVisibility(View.GONE);
        findView(R.id.view_top_right2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到添加摄像头扫码页面
                startActivity(AddCameraScanActivity.class);
            }
        });
        //视图动态变化
        mMyLoadStateView = (MyLoadStateView) findView(R.id.myLoadStateView);
        mMyLoadStateView.setLoadStateLinstener(new MyLoadStateView.OnLoadStateLinstener() {
            @Override
            public void onLoadData() {
                DeviceInfo deviceInfo = StoreAppMember.getInstance().getDeviceInfo(mActivity);
                // A reload is attempted only when a non-empty IPC user id and access token are
                // stored; otherwise retrying the load view does nothing.
                if (deviceInfo != null &&
                        !StringUtils.isEmpty(deviceInfo.getIpcUserId())
                        && (deviceInfo.getAccesstoken() != null
                        && !StringUtils.isEmpty(deviceInfo.getAccesstoken()))) {
                    initData_ezCameraData();
                }
            }
        });

        mListView = (PullToRefreshListView) findView(R.id.listView);
        mAdapter = new EZoneAdapter(mActivity, mList_ezdeviceInfo);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnSlideItemClickListener(new EZoneAdapter.OnSlideItemClickListener() {
            @Override
            public void onSetArea(int position) {
                // The popup is null until initData's handleView has built it, so before that this
                // tap does nothing visible.
                mCurClickPosition = position;
                if (mBottomPopupOption != null) {
                    mBottomPopupOption.showPopupWindow();
                }
            }

            @Override
            public void onDeleteCamera(final int position) {
                BdDialogUtil.showNormalTextTipDialog(mActivity,
                        "温馨提醒", "确定要删除设备？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                //删除
                                mEZCameraUtil.delete(mList_ezdeviceInfo.get(position), new EZCameraUtil.EZUtilDeleteListener() {
                                    @Override
                                    public void onSuccess() {
                                        initData_ezCameraData();
                                    }

                                    @Override
                                    public void onFailed(Object e) {

                                    }
                                });
                            }
                        });

            }

            @Override
            public void playOrStop(int pos) {
                EZDeviceInfo ezDeviceInfo = mList_ezdeviceInfo.get(pos);
                // Tapping the row that is already playing stops it; any other row switches
                // playback to that device.
                if (ezDeviceInfo.getDeviceSerial().equals(mAdapter.getPlayingDeviceSerial())) {
                    stopPlayVideo();
                } else {
                    playVideo(ezDeviceInfo);
                }
            }

            @Override
            public void onSpinnerChange(int pos, int cameraNo) {
                // Guards against a stale position from the adapter after the list shrank.
                if (pos < mList_ezdeviceInfo.size()) {
                    EZDeviceInfo ezDeviceInfo = mList_ezdeviceInfo.get(pos);
                    playChangeCamera(ezDeviceInfo, cameraNo);
                }
            }

            @Override
            public void playback(int position, EZDeviceInfo dInfo, EZCameraInfo cInfo) {
                //回放
                Bundle bundle = new Bundle();
                // Same extra keys the full-screen button uses for EZRealPlayActivity.
                bundle.putParcelable("keyEzCameraInfo", cInfo);
                bundle.putParcelable("keyEzDeviceInfo", dInfo);
                startActivity(EZPlaybackActivity.class, bundle);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                DeviceInfo deviceInfo = StoreAppMember.getInstance().getDeviceInfo(mActivity);
                //重新登录
                if (deviceInfo != null &&
                        !StringUtils.isEmpty(deviceInfo.getIpcUserId())
                        && deviceInfo.getAccesstoken() != null
                        && !StringUtils.isEmpty(deviceInfo.getAccesstoken())) {
                    initData_ezCameraData();
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                    startForResult(new EZLoginFragment(), CODE_EZ_LOGIN);
                }
                // The refresh indicator is ended after one second on both branches, without
                // waiting for the load or the login result.
                handler.postDelayed(runnable, 1000);
            }
        });
        initUI_eZCamera();
    }

    @Override
    public void initData() {
        // Without a device, state 2 is shown, the same state used when the camera list comes back
        // empty, and neither zones nor cameras are loaded.
        if (!MyApplication.getInstance().isHasDevice()) {
            mMyLoadStateView.setVisibility(View.VISIBLE);
            mMyLoadStateView.showLoadStateView(2);
            return;
        }
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Runs off the view step. Each floor and zone pair becomes one entry named floor
                // name plus zone name, carrying the zone id. For example, floor "1F" and zone
                // "Kitchen" give "1FKitchen". The list is cleared first, so earlier entries are
                // replaced.
                HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                // With no stored home, the previous zone entries are kept unchanged.
                if (homeBean == null) return;
                mList_floorBean.clear();
                List<FloorBean> list = homeBean.getFloorBeanList();
                for (int i = 0; i < list.size(); i++) {
                    FloorBean floorBean = list.get(i);
                    for (ZoneBean zoneBean : floorBean.getmZoneList()) {
                        FloorBean zoneFloorBean = new FloorBean();
                        zoneFloorBean.setName(floorBean.getName() + zoneBean.getName());
                        zoneFloorBean.setZoneId(zoneBean.getId());
                        mList_floorBean.add(zoneFloorBean);
                    }
                }
            }

            @Override
            public void handleView() {
                // handleView reads mList_floorBean, which handleData fills. A new popup replaces
                // any earlier one, so its labels match the latest zones.
                initPopDeviceName(mList_floorBean);

                //登录
                DeviceInfo deviceInfo = StoreAppMember.getInstance().getDeviceInfo(mActivity);
                if (deviceInfo != null &&
                        !StringUtils.isEmpty(deviceInfo.getIpcUserId())
                        && (deviceInfo.getAccesstoken() != null && !StringUtils.isEmpty(deviceInfo.getAccesstoken()))) {
                    initData_ezCameraData();
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                    startForResult(new EZLoginFragment(), CODE_EZ_LOGIN);
                }

            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        v.getId();
    }

    //设置弹出框
    private void initPopDeviceName(final List<FloorBean> list) {
        // Labels are built in the same order as the list, so popup index i names mList_floorBean
        // entry i.
        final String[] btnTxts = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            btnTxts[i] = list.get(i).getName();
        }
        mBottomPopupOption = new BottomPopupOption(mActivity, new BottomPopupOption.onPopupWindowItemClickListener() {
            @Override
            public void onItemClick(int index) {
                mBottomPopupOption.dismiss();
                // mList_floorBean is the same list the labels were built from, because initData
                // passes it in.
                String zoneId = mList_floorBean.get(index).getZoneId();
                String zoneName = mList_floorBean.get(index).getName();
                //判断某个设备是不是没有配置
                if (mList_ezdeviceInfo.get(mCurClickPosition).getDeviceName().contains("未分配区域")) {
                    String serio = mList_ezdeviceInfo.get(mCurClickPosition).getDeviceSerial();
                    postSetEZCameraArea(zoneId, zoneName, serio);
                } else {
                    String idserio = mList_ezdeviceInfo.get(mCurClickPosition).getCategory();
                    postModifyEZCameraAreaLink(idserio, zoneId, zoneName);
                }

            }

            @Override
            public void cancelPop() {
                mBottomPopupOption.dismiss();
            }
        });
        mBottomPopupOption.setItemText(btnTxts);
    }

    //摄像头
    private void postSetEZCameraArea(String id, String zoneName, String serial) {
        // Success refetches the links so the row labels show the new zone name; both failure paths
        // show the same toast.
        AoogeeApi.getInstance().postSetEZCameraArea(id, zoneName, serial, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String status, Object errMsg) throws Exception {
                //updata 成功
                initData_cameraData();
            }

            @Override
            public void onFailure(String code, Object msg) {
                BdToastUtil.show("分配失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("分配失败");
            }
        });
    }

    private void postModifyEZCameraAreaLink(String idserio, String id, String zoneName) {
        // The API takes zone id and name first and the link id last, the reverse of this method's
        // parameter order.
        AoogeeApi.getInstance().postModifyEZCameraAreaLink(id, zoneName, idserio, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String status, Object errMsg) throws Exception {
                //updata 成功
                initData_cameraData();
            }

            @Override
            public void onFailure(String code, Object msg) {
                BdToastUtil.show("分配失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("分配失败");
            }
        });
    }

    //获取摄像头所属区域
    private void initData_cameraData() {
        // Relabels rows in place from the server's camera-zone links. Each device first gets the
        // unassigned marker plus online or offline from status 1, then any link with the same
        // serial overwrites the label and sets category to the link id. For example, serial X with
        // status 1 linked to "1FKitchen" becomes "1FKitchen(设备在线)".
        AoogeeApi.getInstance().postGetEZCameraList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String status, Object o) throws Exception {
                List<EzCameraBean> ezCameraBeans = (List<EzCameraBean>) o;
                for (int i = 0; i < mList_ezdeviceInfo.size(); i++) {
                    EZDeviceInfo ezDeviceInfo = mList_ezdeviceInfo.get(i);
                    mList_ezdeviceInfo.get(i).setDeviceName("未分配区域(" + (ezDeviceInfo.getStatus() == 1 ? "设备在线" : "设备不在线") + ")");
                    for (int j = 0; j < ezCameraBeans.size(); j++) {
                        if (mList_ezdeviceInfo.get(i).getDeviceSerial().equals(ezCameraBeans.get(j).getIpcSerial())) {
                            mList_ezdeviceInfo.get(i).setDeviceName(ezCameraBeans.get(j).getAreaName() + "(" + (ezDeviceInfo.getStatus() == 1 ? "设备在线" : "设备不在线") + ")");
                            mList_ezdeviceInfo.get(i).setCategory(ezCameraBeans.get(j).getId());
                        }
                    }
                }
                // Labels are changed on the shared list, so one refresh shows them all; on failure
                // the old labels stay.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String code, Object o) {
            }

            @Override
            public void onNetworkError() {
            }


        });

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Cancelled or failed logins are ignored, and a null device info after login also leaves
        // the screen as is.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == CODE_EZ_LOGIN) {
            DeviceInfo deviceInfo = StoreAppMember.getInstance().getDeviceInfo(mActivity);
            if (deviceInfo != null) {
                // Login returned without usable credentials, so the empty player and state 2 are
                // shown instead of loading.
                if (StringUtils.isEmpty(deviceInfo.getAccesstoken()) ||
                        StringUtils.isEmpty(deviceInfo.getIpcUserId())) {
                    mView_video.setVisibility(View.GONE);
                    mView_empty_video.setVisibility(View.VISIBLE);
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(1);
                    initData_ezCameraData();

                }
            }
        }
    }

    /*播放器*/

    private void initUI_eZCamera() {
        mView_empty_video = (RelativeLayout) findView(R.id.view_empty_video);
        mView_empty_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the first camera when cameras exist; otherwise it asks the user to log in
                // and bind a camera.
                if (!mList_ezdeviceInfo.isEmpty()) {
                    playVideo(mList_ezdeviceInfo.get(0));
                } else {
                    BdToastUtil.show("请先绑定摄像头");
                    startForResult(new EZLoginFragment(), CODE_EZ_LOGIN);
                }
            }
        });
        mView_video = (RelativeLayout) findView(R.id.view_video);
        rlSurfaceView = (RelativeLayout) findView(R.id.rl_surface_view);
        mLoadingTextView = (LoadingTextView) findView(R.id.loadingTextView);
        mLoadingTextView.setVisibility(View.GONE);

        // Tapping the live view stops playback, but only while a device is recorded as playing.
        mView_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurEZDeviceInfo != null) {
                    stopPlayVideo();
                }
            }
        });
        //全屏
        findView(R.id.cTBtn_fullScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // With nothing playing, the full-screen activity starts with an empty bundle.
                if (mCurEZDeviceInfo != null) {
                    bundle.putParcelable("keyEzDeviceInfo", mCurEZDeviceInfo);
                    bundle.putParcelable("keyEzCameraInfo", mCurEZCameraInfo);
                }
                startActivity(EZRealPlayActivity.class, bundle);
            }
        });
        initSurfaceView();
    }

    private void initSurfaceView() {
        mSurfaceView = (SurfaceView) findView(R.id.surfaceView);
        mSurfaceHolder = mSurfaceView.getHolder();
        // The player is re-pointed at the surface whenever it is recreated or destroyed, so
        // playback survives the surface being rebuilt.
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(holder);
                }
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                    mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                }
                mSurfaceHolder = null;
            }
        });
    }

    //更新设备列表
    private void initData_ezCameraData() {
        // Without an SDK instance nothing loads, and the load view keeps its current state.
        if (EZOpenSDK.getInstance() == null) {
            return;
        }
        mMyLoadStateView.showLoadStateView(1);
        // A new EZCameraUtil is made on every reload and replaces the previous one, which is
        // stopped first, including its play listener.
        if (mEZCameraUtil != null) {
            mEZCameraUtil.stop();
        }
        mEZCameraUtil = new EZCameraUtil(mActivity);
        mEZCameraUtil.getCameraList(new EZCameraUtil.EZUtilLoadListener() {
            @Override
            public void onSuccess(List<EZDeviceInfo> ezDeviceInfos) {
                // Clearing and refilling keeps the same list object that was handed to the
                // adapter.
                mList_ezdeviceInfo.clear();
                mList_ezdeviceInfo.addAll(ezDeviceInfos);
                if (mList_ezdeviceInfo.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                    return;
                }
                mMyLoadStateView.showLoadStateView(0);
                // Rows first show the device names from the SDK; initData_cameraData replaces them
                // with zone labels when its request returns.
                initData_cameraData();
                //设置是否报警
                EZDeviceInfo ezDeviceInfo = setAlarmCamera(MyApplication.getInstance().getAlarmBean());
                if (!mList_ezdeviceInfo.isEmpty()) {
                    if (ezDeviceInfo == null) {
                        playVideo(mList_ezdeviceInfo.get(0));
                    } else {
                        stopPlayVideo();
                        playVideo(ezDeviceInfo);
                    }
                }
            }

            @Override
            public void onFailed(Object s) {
                mMyLoadStateView.showLoadStateView(3);
            }
        });

    }

    /**
     * Matches the alarm's IPC did against device serials and, as a side effect, sets
     * mCurEZCameraInfo to that device's first camera. Returns null for a missing alarm, IPC or
     * did, an empty list, or no match.
     */
    private EZDeviceInfo setAlarmCamera(LinkageAlarmBean alarmBean) {
        if (alarmBean == null) return null;
        if (alarmBean.getIpc() == null) return null;
        String mAlarmSerial = alarmBean.getIpc().getDid();
        if (StringUtils.isEmpty(mAlarmSerial)) return null;

        if (mList_ezdeviceInfo.size() <= 0) return null;
        for (EZDeviceInfo ezDeviceInfo : mList_ezdeviceInfo) {
            if (mAlarmSerial.equals(ezDeviceInfo.getDeviceSerial())) {
                mCurEZCameraInfo = ezDeviceInfo.getCameraInfoList().get(0);
                return ezDeviceInfo;
            }
        }

        return null;
    }

    private void playVideo(EZDeviceInfo ezDeviceInfo) {
        // The current camera info is reused only when it belongs to this device. Otherwise the
        // device's first camera is used.
        if (mCurEZCameraInfo != null
                && ezDeviceInfo.getDeviceSerial().equals(mCurEZCameraInfo.getDeviceSerial())) {
            playVideo(ezDeviceInfo, mCurEZCameraInfo);
        } else {
            playVideo(ezDeviceInfo, ezDeviceInfo.getCameraInfoList().get(0));
        }
    }

    /**
     * Records the target before starting so onResume can replay it. This relies on mEZCameraUtil
     * having been created by initData_ezCameraData, and the new listener replaces any earlier one.
     */
    private void playVideo(EZDeviceInfo ezDeviceInfo, EZCameraInfo cameraInfo) {
        mCurEZDeviceInfo = ezDeviceInfo;
        mCurEZCameraInfo = cameraInfo;
        mAdapter.setPlayingDeviceSerial(ezDeviceInfo.getDeviceSerial());
        mAdapter.notifyDataSetChanged();

        resetPlayerUI(true);
        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int second) {
                // Loading is shown with empty text; the seconds value is not used.
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
                // A successful start consumes the pending alarm, so it will not redirect playback
                // again.
                MyApplication.getInstance().setAlarmBean(null);
            }

            @Override
            public void onFailed(Object s) {
                mLoadingTextView.setVisibility(View.GONE);
                // Clearing the current device and camera stops onResume from retrying a stream
                // that failed.
                mCurEZDeviceInfo = null;
                mCurEZCameraInfo = null;
                mAdapter.setPlayingDeviceSerial("");
                resetPlayerUI(false);
            }
        });
        mEZCameraUtil.playVideo(mCurEZDeviceInfo, mCurEZCameraInfo, mSurfaceHolder);
    }

    /**
     * Switches to another camera channel of the same device. The camera info is looked up from the
     * channel number by EZCameraUtil, and changeCamera does the actual switch.
     */
    private void playChangeCamera(EZDeviceInfo ezDeviceInfo, int cameraNo) {
        mCurEZDeviceInfo = ezDeviceInfo;
        mCurEZCameraInfo = mEZCameraUtil.getCameraInfoFromCameraNo(mCurEZDeviceInfo, cameraNo);
        mAdapter.setPlayingDeviceSerial(ezDeviceInfo.getDeviceSerial());
        resetPlayerUI(true);

        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int second) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(Object s) {
                mLoadingTextView.setVisibility(View.GONE);
                // Clearing the device is enough to make onResume's check fail, because it needs
                // both device and camera to be set.
                mCurEZDeviceInfo = null;
                mAdapter.setPlayingDeviceSerial("");
                resetPlayerUI(false);
            }
        });
        mEZCameraUtil.changeCamera(mCurEZDeviceInfo, cameraNo, mSurfaceHolder);
    }

    /**
     * The UI and adapter are reset before stopping the player. Clearing both current fields last
     * keeps onResume from restarting this stream.
     */
    private void stopPlayVideo() {
        resetPlayerUI(false);
        mAdapter.setPlayingDeviceSerial("");
        mAdapter.notifyDataSetChanged();
        mEZCameraUtil.stop();
        mCurEZDeviceInfo = null;
        mCurEZCameraInfo = null;
    }

    //true   开始播放
    //false  停止播放
    private void resetPlayerUI(boolean bool) {
        // The live view and the empty placeholder are always opposite: true shows live video,
        // false shows the placeholder.
        if (bool) {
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
        // Only the stream is stopped; the current device and camera are kept so onResume can
        // restart them.
        if (mEZCameraUtil != null) {
            mEZCameraUtil.stop();
        }
        AppLog.e("MainMonitorFragment", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEZCameraUtil != null) {//需要判断是否停止播放
            // Replays only when both device and camera are still set, meaning playback was not
            // stopped and did not fail before the pause.
            if (mCurEZDeviceInfo != null && mCurEZCameraInfo != null) {
                playVideo(mCurEZDeviceInfo, mCurEZCameraInfo);
            }
        }

        AppLog.e("MainMonitorFragment", "onResume()");
    }

}
