package com.smarthome.aoogee.app.ui.biz;

import android.Manifest;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.UserBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.AddressRange;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeivceBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneBaseFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.ui.general.widget.round.CircleImageView;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.BleCacheUtil;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {


    private CircleImageView rciPlayerCover;
    private TextView tvSongName;
    private ImageView mIv_menu_head;
    private TextView mTv_menu_name;
    private TextView mTv_menu_account;
    private TextView mTv_role;
    private LinearLayout llArea;
    private LinearLayout llDevice;
    private LinearLayout llScene;
    private LinearLayout llGroup;
    private LinearLayout llOTA;
    private LinearLayout llHomeKit;

    private View mView_layout_mainactivity_bottom;

    private ImageView mIv_tab1;
    private TextView mTv_tab1;
    private ImageView mIv_tab2;
    private TextView mTv_tab2;
    private ImageView mIv_tab3;
    private TextView mTv_tab3;
    private ImageView mIv_tab4;
    private TextView mTv_tab4;
    private ImageView mIv_tab5;
    private TextView tvWink;


    private final SupportFragment[] mFragments = new SupportFragment[5];
    private boolean isLoadedData;

    private void findView() {

        /*主菜单*/
        mIv_menu_head = (ImageView) findView(R.id.iv_menu_head);
        mTv_menu_name = (TextView) findView(R.id.tv_menu_name);
        mTv_menu_account = (TextView) findView(R.id.tv_menu_account);
        mTv_role = (TextView) findView(R.id.tv_role);
        /*音乐播放*/
        rciPlayerCover = (CircleImageView) findView(R.id.rci_player_cover);
        tvSongName = (TextView) findView(R.id.tv_song_name);
        mIv_menu_head.setOnClickListener(this);
        findView(R.id.view_remind).setOnClickListener(this);
        findView(R.id.view_setting).setOnClickListener(this);
        findView(R.id.view_home_manager).setOnClickListener(this);
        llArea = (LinearLayout) findView(R.id.view_area_manager);
        llArea.setOnClickListener(this);
        llDevice = (LinearLayout) findView(R.id.view_device_manager);
        llDevice.setOnClickListener(this);
        if (CommonToolUtils.isBleConnect()) {
            llDevice.setVisibility(View.GONE);
        }
        llScene = (LinearLayout) findView(R.id.view_scene_manager);
        llScene.setOnClickListener(this);
        findView(R.id.view_monitor_manager).setOnClickListener(this);
        llGroup = (LinearLayout) findView(R.id.view_group_manager);
        llGroup.setOnClickListener(this);
        findView(R.id.view_energy_manager).setOnClickListener(this);
        findView(R.id.view_about).setOnClickListener(this);
        llOTA = (LinearLayout) findView(R.id.view_update);
        llOTA.setOnClickListener(this);
        llHomeKit = (LinearLayout) findView(R.id.view_home_bridge);
        llHomeKit.setOnClickListener(this);
        findView(R.id.view_exit).setOnClickListener(this);

        /*底部菜单*/
        mView_layout_mainactivity_bottom = findView(R.id.view_layout_mainactivity_bottom);
        mIv_tab1 = (ImageView) findView(R.id.iv_tab1);
        mTv_tab1 = (TextView) findView(R.id.tv_tab1);
        mIv_tab2 = (ImageView) findView(R.id.iv_tab2);
        mTv_tab2 = (TextView) findView(R.id.tv_tab2);
        mIv_tab3 = (ImageView) findView(R.id.iv_tab3);
        mTv_tab3 = (TextView) findView(R.id.tv_tab3);
        mIv_tab4 = (ImageView) findView(R.id.iv_tab4);
        mTv_tab4 = (TextView) findView(R.id.tv_tab4);
        mIv_tab5 = (ImageView) findView(R.id.civ_tab5);
        findView(R.id.view_tab1).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab2).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab3).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab4).setOnClickListener(mOnClickListenerTab);
        findView(R.id.view_tab5).setOnClickListener(mOnClickListenerTab);
        if (!Constant.hasLogo()) {
            mIv_tab5.setImageResource(R.mipmap.icon_tab_smart_home);
        }
        tvWink = (TextView) findView(R.id.tv_wink);
        tvWink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvWink.setVisibility(View.GONE);
            }
        });
    }


    private final View.OnClickListener mOnClickListenerTab;

    private void refreshFragment() {
        SupportFragment fragment = findFragment(MainPageBaseFragment.class);
        if (fragment == null) {
            mFragments[0] = new MainHomeBaseFragment();
            mFragments[1] = new MainDeivceBaseFragment();
            mFragments[2] = new MainSceneBaseFragment();
            mFragments[3] = new LinkageListBaseFragment();
            mFragments[4] = new MainPageBaseFragment();
            loadMultipleRootFragment(R.id.frameLayout, 4, mFragments[0], mFragments[1], mFragments[2], mFragments[3], mFragments[4]);

        } else {
            mFragments[4] = fragment;
            mFragments[0] = findFragment(MainHomeBaseFragment.class);
            mFragments[1] = findFragment(MainDeivceBaseFragment.class);
            mFragments[2] = findFragment(MainSceneBaseFragment.class);
            mFragments[3] = findFragment(LinkageListBaseFragment.class);

        }
    }

    private UserBean userBean;
    private LoginInfo loginInfo;

    @Override
    public void initData() {
        isLoadedData = false;
        handleTimeConsumingOperation(new BaseSupportActivity.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                userBean = StoreAppMember.getInstance().getUserBean(mActivity);
                if (!MyApplication.getInstance().isHasDevice()) {
                    return;
                }
                HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
               /*数据处理*/
                IndexUtil.parsingHomeBean(homeBean);

                if (!MyApplication.isNetworkOnline(mActivity)) {
                    MyApplication.getInstance().showNoInterNet();
                }
               /*加载xml数据相关*/
                loadXmlData(homeBean);
                // 测试ping
                startPingLocalGateway();
                // 测试Tpns
                testTpns();

            }

            @Override
            public void handleNetwork() {
                Log.i("MainActivity", "handleNetwork: " + Thread.currentThread().getName());
                getFamilyList();
                if (loginInfo != null) {
                    Constant.DEFAULT_MAC = loginInfo.getSn();
                } else {
                    getLoginInfo();
                }
                initProjectData();
                if (CommonToolUtils.isBleConnect()) {
                    requestBlePermission();
                }
            }

            @Override
            public void handleView() {
                Log.i("MainActivity", "handleView: " + Thread.currentThread().getName());
                startMeshService();
                resetUIByUserData();
                updatePerUI();
                BdProgressDialog.dismiss();

            }
        });

        // 初始化萤石云
        if (EZOpenSDK.getInstance() != null) {
            if (loginInfo != null && !StringUtils.isEmpty(loginInfo.getIpcUserId()) && !StringUtils.isEmpty(loginInfo.getAccessToken()))
                EZOpenSDK.getInstance().setAccessToken(loginInfo.getAccessToken());
            else EZOpenSDK.getInstance().setAccessToken("");
        }
    }

    private void initProjectData() {
        // 获取萤石Token
        postGetIPCToken();
        checkXmlMd5();
        if (Constant.hasLogo()
                && !Constant.isAppStore)
            checkVersion();
        // 获取所有场景列表
        getSceneList();
        // 蓝牙网关全量请求
        getBleInfoForBleGateway();
        // 获取萤石用户信息
        ys7getUserInfo();

        // 获取序号相关信息
        getSeqList();

        // 设备状态请求
        getAllDeviceStateFromHttp();
        //红外相关
        postInfraredList();

        initMqtt();
        getRhythm();
    }


    final void requestBlePermission() {
        String[] blePermissions = AppConfig.PermissionArr.BLUETOOTH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            blePermissions = AppConfig.PermissionArr.BLUETOOTH_12;
        }
        boolean isDanyLocation = SharedPreUtils.getBoolean(android.Manifest.permission.ACCESS_COARSE_LOCATION, true, mActivity);
        boolean isDenyBluetooth = SharedPreUtils.getBoolean(android.Manifest.permission.BLUETOOTH, true, mActivity);
        if (!(isDanyLocation && isDenyBluetooth)) {
            return;
        }
        PermissionX.init(this)
                .permissions(blePermissions)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "扫描附近设备，需要开启蓝牙功能、定位功能。请允许蓝牙权限、定位权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            requestBleInfo();
                        }
                    }
                });

    }

    private void requestBleInfo() {
        if (!PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
            return;
        }
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object object) throws Exception {
                GetBleMeshInfoResBean getBleMeshInfoResBean = (GetBleMeshInfoResBean) object;
                if ("0".equals(getBleMeshInfoResBean.getStatus())) {
                    loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                    for (int i = 0; i < getBleMeshInfoResBean.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBeanTmp = getBleMeshInfoResBean.getBleMesh().get(i);
                        if (!StringUtils.isEmpty(bleMeshBeanTmp.getSeqNum()) && !"0".equals(bleMeshBeanTmp.getSeqNum()))
                            BleCacheUtil.putInt(String.format("key_seq_number_%s", loginInfo.getHomeId()),
                                    Integer.parseInt(bleMeshBeanTmp.getSeqNum()), mActivity);
                        bleConnectInit();
                        MeshInfo meshInfoTmp = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        if (meshInfoTmp == null) {
                            meshInfoTmp = MeshInfo.createRandomMesh(mActivity);
                        }
                        meshInfoTmp.localAddress = 1;
                        meshInfoTmp.ivIndex = Integer.parseInt(bleMeshBeanTmp.getIvIndex(), 16);
                        try {
                            MeshStorageService.getInstance().exportMeshToJson(new File("/sdcard/FiiRee/Ble/MeshInfo/"), loginInfo.getHomeId().toUpperCase() + "_meshInfo.json", meshInfoTmp, meshInfoTmp.meshNetKeyList);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 重置provision 地址
                        int addrMax = getNodesAddrMax(bleMeshBeanTmp.getNodes(), bleMeshBeanTmp.getExtInfo().getAddrMax());
                        meshInfoTmp.resetProvisionIndex(addrMax + 1);
                        if (meshInfoTmp.unicastRange.size() > 0) {
                            meshInfoTmp.unicastRange.get(0).low = addrMax;
                            meshInfoTmp.unicastRange.get(0).high = addrMax + 1024;
                        }

                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(meshInfoTmp, bleMeshBeanTmp);
                        // 本地更新函数
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, meshInfoTmp);
                        // 数据储存
                        meshInfoTmp.setExtInfo(bleMeshBeanTmp.getExtInfo());
                        meshInfoTmp.sequenceNumber = Integer.parseInt(bleMeshBeanTmp.getSeqNum());
                        MeshManagerUtils.getInstance().saveMeshInfoByHomeId(mActivity, loginInfo.getHomeId(), meshInfoTmp);
                        MyApplication.getInstance().setupMesh(meshInfoTmp);
                        MeshService.getInstance().setupMeshNetwork(meshInfoTmp.convertToConfiguration());
                        MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
                        // 自动连接
                        autoConnect();
                    }

                }
            }

            @Override
            public void onFailure(String errorResult, Object object) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private void startMeshService() {
        if (!CommonToolUtils.isBleConnect()) {
            return;
        }
        if (!PermissionX.isGranted(mActivity, Manifest.permission.BLUETOOTH_SCAN)) {
            return;
        }
        BdLoadingUtil.createIOSLoading(
                        mActivity,
                        "蓝牙连接中",
                        30,
                        null, new BdLoadingUtil.MyDialogListener() {

                            @Override
                            public void onTimeout() {
                                EventBus.getDefault().post(new MessageEvent(16384, null));

                            }
                        }

                )
                .show();
        MeshService.getInstance().init(mActivity, MyApplication.getInstance(), loginInfo.getHomeId());
        MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        if (mesh == null) {
            // 去请求
            requestBleInfo();
        } else {
            MeshService.getInstance().idle(true);
            MeshService.getInstance().setupMeshNetwork(mesh.convertToConfiguration());
            MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        }
    }

    /**
     * 传递mesh参数
     */
    private void bleConnectInit() {
        if (!CommonToolUtils.isBleConnect()) {
            MeshService.getInstance().init(MyApplication.getInstance(), MyApplication.getInstance());
            return;
        }
        BdLoadingUtil.createIOSLoading(
                        mActivity,
                        "蓝牙连接中",
                        30,
                        null, new BdLoadingUtil.MyDialogListener() {

                            @Override
                            public void onTimeout() {
                                EventBus.getDefault().post(new MessageEvent(16384, null));

                            }
                        }

                )
                .show();
        MeshService.getInstance().init(mActivity, MyApplication.getInstance(), loginInfo.getHomeId());
        MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        if (mesh == null) {
            // 去请求
            requestBleInfo();
        } else {
            mesh.saveOrUpdate(this);
            MeshService.getInstance().idle(true);
            MyApplication.getInstance().setupMesh(mesh);
            MeshService.getInstance().setupMeshNetwork(mesh.convertToConfiguration());
            MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
        }

    }


}
