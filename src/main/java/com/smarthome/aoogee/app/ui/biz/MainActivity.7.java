package com.smarthome.aoogee.app.ui.biz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.UserBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.biz.activity.AddDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.activity.BleFirmwareUpdateActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.area.AreaManagerActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.AboutFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.HomeBridgeFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.EnergyManagerFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.device.MusicDetailFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.AddSceneActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.EZLoginFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.ModifyUserHeadFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.ReminderFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.setting.SettingFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeivceBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MonitorFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {

    private CheckedTextView ivPlayerControl;

    private DrawerLayout mDrawerLayout;//菜单面板
    private TextView mTv_menu_name,mTv_menu_account,mTv_role;
    private ImageView mIv_menu_head;
    private LoginInfo loginInfo;
    private UserBean userBean;
    private AffairManager mAffairManager = new AffairManager();

    /**
     * There are five tab roots indexed by page. Index 3 is the monitor tab, and mCurrentPageIndex
     * starts at 4.
     */
    private final SupportFragment[] mFragments = new SupportFragment[5];
    private int mCurrentPageIndex = 4; // 当前页面的下标


    private final Handler mHandler;
    private final List<String> ids;
    Runnable runnable;
    long lastClick;
    long lastClickPosition;

    private void handleMqttDataTypeD_OnOffline(MqttResponse mqttResponse) {
        if (mqttResponse.getType() != null && mqttResponse.getType().equals("d-onLine")) {
            // Cancels a pending online or offline sweep from an earlier report, so whichever
            // status arrives last is the one applied to the gateway's devices.
            mHandler.removeCallbacks(runnable);
            DeviceViewBean gatewayBean = IndexUtil.getGatewayByMac(mqttResponse.getMac());
            if (gatewayBean == null) {
                return;
            }
            // A gateway with model 0x01148801 is only forwarded as event 56. Its devices are not
            // marked online here, and no delayed sweep is scheduled.
            if (gatewayBean.getModel().equals("0x01148801")) {
                EventBus.getDefault().post(new MessageEvent(56, mqttResponse));
            } else {
                runnable=new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after an online report for a non-0x01148801 gateway. Any
                        // earlier pending runnable was removed above, so repeated reports within
                        // the second collapse into a single pass over the gateway's devices.
                        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(mqttResponse.getMac());
                        for (int i = 0; i < deviceListByGwMac.size(); i++) {
                            DeviceViewBean deviceViewBean = deviceListByGwMac.get(i);
                            MyApplication.getInstance().setCurrentDeviceStatusOnline(deviceViewBean.getEpid());
                        }
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                    }
                };
                mHandler.postDelayed(runnable, 1000);
                // The ids list is emptied only on a gateway coming online. The offline branch
                // leaves it as it is.
                ids.clear();
                MyApplication.getInstance().setCurrentDeviceStatusOnline(mqttResponse.getEpid());
                EventBus.getDefault().post(new MessageEvent(36, null));
            }
        } else if (mqttResponse.getType() != null && mqttResponse.getType().equals("d-offLine")) {
            // The mac is copied into a final local because the delayed runnable reads it after
            // this method has returned.
            final String mac = mqttResponse.getMac();
            if (IndexUtil.getGatewayByMac(mac) == null) {
                return;
            }
            // While isUpdateXml is set, the per-device offline sweep is skipped and the flag is
            // cleared, so only the very next offline report after an update is treated this way.
            if (MyApplication.isUpdateXml) {
                EventBus.getDefault().post(new MessageEvent(35, null));
                MyApplication.getInstance().setUpdateXml(false);
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(mac);
                        for (int i = 0; i < deviceListByGwMac.size(); i++) {
                            DeviceViewBean deviceViewBean = deviceListByGwMac.get(i);
                            MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
                        }
                        EventBus.getDefault().post(new MessageEvent(4376, mqttResponse));
                    }
                };
                mHandler.postDelayed(runnable, 1000);
            }
            // This runs in both offline branches, so the reporting epid is always marked offline
            // and event 35 is always posted. When isUpdateXml was set, event 35 is posted twice.
            MyApplication.getInstance().setCurrentDeviceStatusOffline(mqttResponse.getEpid());
            EventBus.getDefault().post(new MessageEvent(35, null));
        }
    }

    /**
     * 设置设备的在线/离线状态，并同步到相关的子设备或父设备上
     */
    private void setOnlineOfflineByEpid(String epid, String onlineOffline) {
        MyApplication.getInstance().setCurrentDeviceOnlineOffline(epid, onlineOffline);
        DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(epid);
        if (deviceBean == null) {
            return;
        }
        // Only control types "10" and "11" propagate their status to related devices. For any
        // other type, only the epid itself was updated above.
        if (!"10".equals(deviceBean.getCtrlType()) &&
                !"11".equals(deviceBean.getCtrlType())) {
            return;
        }

        //判断当前操作的是否是灯组里的子设备
        String parentEpid = IndexUtil.getEpidFindParentEpid(deviceBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid)) {
            DeviceViewBean groupBean = IndexUtil.getDeviceByEpid(parentEpid);
            //Etype	十六进制
            //面板子设备,传感器不处理点击子设备刷新
            if (deviceBean.getModel().equals("0x01028601") && Integer.parseInt(groupBean.getEtype(), 16) == 0x12) {
                return;
            }

            List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
            for (int i = 0; i < sLightBeanList.size(); i++) {
                SLightBean sLightBean = sLightBeanList.get(i);
                MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
            }
            MyApplication.getInstance().setCurrentDeviceOnlineOffline(parentEpid, onlineOffline);

            EventBus.getDefault().post(new MessageEvent(4376, null));
            return;
        }

        // Integer.valueOf with radix 16 throws NumberFormatException on an empty or non-hex etype.
        // Nothing in this method catches it.
        int etype = Integer.valueOf(deviceBean.getEtype(), 16);
        // Panels of etype 0x12 or 0xc push the same status to every sub light, then fall through
        // to the final post, so event 4376 is posted twice.
        if (etype == 0x12 || etype == 0xc) {
            List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
            for (int i = 0; i < sLightBeanList.size(); i++) {//使当前面板上所有的开关离线
                SLightBean sLightBean = sLightBeanList.get(i);
                MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
            }
            EventBus.getDefault().post(new MessageEvent(4376, null));
        } else if (etype == 0xfd) {//处理网关在线和离线情况
            List<DeviceViewBean> sLightBeanList = IndexUtil.getDeviceListByGwMac(deviceBean.getGwMac());
            for (int i = 0; i < sLightBeanList.size(); i++) {
                DeviceViewBean sLightBean = sLightBeanList.get(i);
                if ("1".equals(onlineOffline)) {
                    MyApplication.getInstance().setCurrentDeviceStatusOffline(sLightBean.getEpid());
                } else {
                    MyApplication.getInstance().setCurrentDeviceStatusOnline(sLightBean.getEpid());
                }
            }
            EventBus.getDefault().post(new MessageEvent(4376, null));
            return;
        } else if (etype == 0x04) {
            if ("0x01048601".equals(deviceBean.getModel())) {
                List<SLightBean> sLightBeanList = IndexUtil.getEpidFindSubLightList(epid);
                for (int i = 0; i < sLightBeanList.size(); i++) {
                    SLightBean sLightBean = sLightBeanList.get(i);
                    MyApplication.getInstance().setCurrentDeviceOnlineOffline(sLightBean.getEpid(), onlineOffline);
                }
                EventBus.getDefault().post(new MessageEvent(4376, null));
            }
        } else if (etype == 0x01) {
            return;
        }
        EventBus.getDefault().post(new MessageEvent(4376, null));
    }


    /**
     * 播放界面
     */
    private void playMonitor() {
        // The previous index is captured before it is overwritten, so changeTabImgAndColor can
        // reset the old tab's look.
        int lastIndex = mCurrentPageIndex;
        mCurrentPageIndex = 3;

        // Two taps on the monitor tab within 500 ms pop its stack back to MonitorFragment.
        // lastClickPosition is compared after mCurrentPageIndex has already been set to 3.
        long clickSpace = System.currentTimeMillis() - lastClick;
        if (lastClickPosition == mCurrentPageIndex && clickSpace <= 500) {
            // 当快速点击时,将fragment的内容初始化
            ((LinkageListBaseFragment)mFragments[mCurrentPageIndex]).popToChild(MonitorFragment.class, false);
        }
        lastClick = System.currentTimeMillis();
        lastClickPosition = mCurrentPageIndex;
        changeTabImgAndColor(lastIndex, mCurrentPageIndex);
    }


    /**
     * 更新UI上用户信息
     */
    private void resetUIByUserData() {
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        if (loginInfo == null) {
            return;
        }
        //设置头像
        GlideUtil.loadAvatarImage(StoreAppMember.getInstance().loadHeadImg(mActivity), mIv_menu_head);
        //显示昵称
        if(userBean != null){
            mTv_menu_name.setText(userBean.getName());
        }else{
            mTv_menu_name.setText(loginInfo.getLoginName());
        }
        //显示账号
        String account = StringUtils.isEmpty(loginInfo.getMobile()) ? loginInfo.getLoginName() : loginInfo.getMobile();
        mTv_menu_account.setText("账号："+account);
        if(StringUtils.isEmpty(loginInfo.getUserType())){
            mTv_role.setVisibility(View.GONE);
        }else{
            mTv_role.setVisibility(View.VISIBLE);
            mTv_role.setText(CommonToolUtils.getRoleName(loginInfo.getUserType()));
        }
    }

    @Override
    public void viewClickEvent(View v) {
        // Fragments are refreshed before reading mFragments so the child lookup uses the current
        // instance for the active tab.
        refreshFragment();
        SupportFragment currentFragment = mFragments[mCurrentPageIndex];
        BaseSupportFragment currentChildFragment = null;
        if (currentFragment instanceof MainHomeBaseFragment) {
            currentChildFragment = ((MainHomeBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainDeivceBaseFragment) {
            currentChildFragment = ((MainDeivceBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainSceneBaseFragment) {
            currentChildFragment = ((MainSceneBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof LinkageListBaseFragment) {
            currentChildFragment = ((LinkageListBaseFragment) currentFragment).getChildFragment();
        } else if (currentFragment instanceof MainPageBaseFragment) {
            currentChildFragment = ((MainPageBaseFragment) currentFragment).getChildFragment();
        }
        // The catch covers cases such as a null getBackAudioBean(), or a null currentChildFragment
        // in the monitor and energy branches, which are not null-checked.
        try {
            switch (v.getId()) {
                case R.id.iv_player_control: // 播放控制
                    if (ivPlayerControl.isChecked()) {
                        mqttControlDevice("10", "0");//关闭音频播放
                    } else {
                        String backAudioEpid = StoreAppMember.getInstance().getBackAudioBean().getEpid();
                        String status = MyApplication.getInstance().getCurrentDeviceState(backAudioEpid, "1");
                        //需要打开电源再播发
                        if ("0".equals(status)) {
                            mqttControlDevice("1", "1");//打开电源
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mqttControlDevice("10", "1");//打开音频播放
                            }
                        }, 100);
                    }
                    break;
                case R.id.ll_player: // 播放页
                    DeviceViewBean bean = StoreAppMember.getInstance().getBackAudioBean();
                    if (bean != null && currentChildFragment != null) {
                        MusicDetailFragment musicFragment = new MusicDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", bean);
                        musicFragment.setArguments(bundle);
                        currentChildFragment.start(musicFragment);
                    }
                    break;
                case R.id.iv_player_menu: // 菜单
                    BdToastUtil.show("菜单");
                    break;
                case R.id.iv_menu_head:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new ModifyUserHeadFragment());
                    }
                    break;
                case R.id.view_setting:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new SettingFragment());
                    }
                    break;
                case R.id.view_about:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new AboutFragment());
                    }
                    break;
                case R.id.view_group_manager://灯组管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(AddDeviceGroupActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_scene_manager://场景管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(AddSceneActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_remind:
                    if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new ReminderFragment());
                    }
                    break;
                case R.id.view_area_manager://区域管理
                    int gateWaySize = IndexUtil.getGatewayEpidList().size();
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    // With zero gateways, this returns early after closing the drawer, and the
                    // area manager is not opened.
                    if(gateWaySize == 0){
                        MyApplication.getInstance().showNoGateway();
                        return;
                    }
                    Intent intent = new Intent(mActivity, AreaManagerActivity.class);
                    // Request code 1101 identifies the result returned from AreaManagerActivity.
                    mActivity.startActivityForResult(intent, 1101);
                    break;
                case R.id.view_device_manager:
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    showDeviceManagerPopupWindow();
                    break;
                case R.id.view_home_bridge://家庭桥接
                   if (currentChildFragment != null) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                        currentChildFragment.start(new HomeBridgeFragment());
                    }
                    break;
                case R.id.view_monitor_manager://摄像头
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        // 1008 is the request code EZLoginFragment's result comes back under.
                        currentChildFragment.startForResult(new EZLoginFragment(),1008);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_update://固件更新
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        startActivity(BleFirmwareUpdateActivity.class);
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_home_manager://家庭管理
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    startActivity(FamilyManagerActivity.class);
                    break;
                case R.id.view_energy_manager:
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    if(MyApplication.getInstance().isHasDevice()){
                        currentChildFragment.start(new EnergyManagerFragment());
                    }else{
                        MyApplication.getInstance().showNoGateway();
                    }
                    break;
                case R.id.view_exit:
                    BdDialogUtil.logoutDialog(mActivity, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // JPush is re-registered with an empty value before logging out, then
                            // a loading dialog with a 15 timeout is shown while the request runs.
                            AoogeeApi.getInstance().registerJPush(mActivity, "", "Android", null);
                            showLoading("正在退出", 15);
                            logoutHttp();
                        }
                    });
                    break;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }



    private void logoutHttp(){
        AoogeeApi.getInstance().logout(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                loadingDismiss();
                logout();
            }

            @Override
            public void onFailure(String code, Object result) {
                logout();
            }

            @Override
            public void onNetworkError() {
                logout();
            }
        });
    }


    private void logout(){
        // MQTT is disconnected and pending affairs are stopped first, so nothing reports into the
        // state maps while they are being cleared.
        mqttDisconnect();
        mAffairManager.getmAffairList().clear();
        mAffairManager.stopAffair();
        // Clearing xml_md5 means the next login cannot match a cached checksum.
        SharedPreUtils.putString("xml_md5", "", mActivity);
        releaseJPush();
        releaseTPush();
        StoreAppMember.getInstance().clearUserInfo(mActivity);
        IndexUtil.getAreaSceneMap().clear();
        IndexUtil.clearAccount();
        MyApplication.getInstance().clearMeshInfo();
        MyApplication.getInstance().clearCurrentStateMap();
        // Event 4617 is posted after every store is cleared, so listeners see the emptied state.
        EventBus.getDefault().post(new MessageEvent(4617, null));
        Intent intent = new Intent(mActivity, LoginActivity.class);
        intent.putExtra("check_version", false);
        // NEW_TASK is set with finish() so the login screen starts once this activity is gone.
        // check_version false skips the version check on that screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
