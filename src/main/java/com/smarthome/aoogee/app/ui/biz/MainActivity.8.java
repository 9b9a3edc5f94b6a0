package com.smarthome.aoogee.app.ui.biz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.testbean.DeviceTypeBean;
import com.norteren.org.testbean.ZoneBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.WindowService;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.activity.SearchDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.activity.SearchGatewayActivity;
import com.smarthome.aoogee.app.ui.biz.activity.ThirdDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.LinkageListBaseFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.SearchDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainDeivceBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainHomeBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainPageBaseFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneBaseFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import java.util.List;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {

    private LoginInfo loginInfo;

    private ImageView mIv_tab1, mIv_tab2, mIv_tab3, mIv_tab4;
    private TextView mTv_tab1, mTv_tab2, mTv_tab3, mTv_tab4;

    private DrawerLayout mDrawerLayout;

    private AffairManager mAffairManager = new AffairManager();

    private final SupportFragment[] mFragments = new SupportFragment[5];

    // 当前在显示的Fragment标签
    private int mCurrentPageIndex = 4;

    private long firstTime;

    QuickPopupWindow qpwDeviceManager;

    private void showDeviceManagerPopupWindow() {
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_manager, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_device:
                        if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                            MyApplication.getInstance().showNoGateway();
                            return;
                        }
                        startActivity(SearchDeviceActivity.class);
                        break;
                    case R.id.tv_add_gateway:
                        startActivity(SearchGatewayActivity.class);
                        break;
                    case R.id.tv_add_third:
                        if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                            MyApplication.getInstance().showNoGateway();
                            return;
                        }
                        Intent thirdIntent = new Intent(mActivity, ThirdDeviceActivity.class);
                        mActivity.startActivityForResult(thirdIntent, 10501);
                        break;
                    case R.id.tv_add_wifi:
                        startActivity(ApHotspotActivity.class);
                        break;
                    case R.id.tv_search_device:
                        refreshFragment();
                        BaseSupportFragment childFragment = null;
                        // 获得当前的子Fragemnt
                        SupportFragment curFragment = mFragments[mCurrentPageIndex];
                        if (curFragment instanceof MainHomeBaseFragment) {
                            MainHomeBaseFragment parentFragment = (MainHomeBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        } else if (curFragment instanceof MainDeivceBaseFragment) {
                            MainDeivceBaseFragment parentFragment = (MainDeivceBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        } else if (curFragment instanceof MainSceneBaseFragment) {
                            MainSceneBaseFragment parentFragment = (MainSceneBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }
                        else if (curFragment instanceof LinkageListBaseFragment) {
                            LinkageListBaseFragment parentFragment = (LinkageListBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }
                        else if (curFragment instanceof MainPageBaseFragment) {
                            MainPageBaseFragment parentFragment = (MainPageBaseFragment) curFragment;
                            childFragment = parentFragment.getChildFragment();
                        }

                        if (childFragment != null) {
                            childFragment.start(new SearchDeviceFragment());
                        }
                        break;
                    case R.id.tv_cancel:
                        break;
                }
                qpwDeviceManager.dismiss();
            }
        };
        inflate.findViewById(R.id.tv_add_device).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_gateway).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_third).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_add_wifi).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_search_device).setOnClickListener(onClickListener);
        inflate.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        qpwDeviceManager = new QuickPopupWindow.Builder(mActivity)
                .setView(inflate)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        popOutShadow(qpwDeviceManager);
        qpwDeviceManager.showAtLocation(findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    private void popOutShadow(PopupWindow popWindow) {
        //设置背景颜色变暗
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //关闭时恢复
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    BroadcastReceiver mNetworkReceiver;


    MyDialog mDialog;

    public void cancel() {
        try {

            if (mDialog != null) {
                mDialog.cancel();
                mDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    // ----------------------------局域网Mqtt-----------------------------
    MqttLocalConfig localConfig;
    String hostNoPort;
    private boolean mContinuePingLocalGateway = false;
    private boolean mIsFindLocalMqttConfig = false;
    private int mPingLocalGatewayCount = 0;

    void startPingLocalGateway() {
        if (CommonToolUtils.isBleConnect()) {
            return;
        }
        //开启流畅模式
        if (IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable()) {
            return;
        }
        mPingLocalGatewayCount = 0;
        mContinuePingLocalGateway = true;
        mIsFindLocalMqttConfig = false;
        localConfig = null;
        Constant.setMqttLocalConfig(null);
        hostNoPort = "";

        pingLocalGateway();
    }

    @Override
    protected void onDestroy() {
        AppLog.e("MainActivity", "主工程onDestroy()");
        BdDialogUtil.cancel();
        if (mNetworkReceiver != null) {
            try {
                unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mqttDisconnect();

        if (mAffairManager != null) {
            mAffairManager.stopAffair();
            mAffairManager.getmAffairList().clear();
        }
        super.onDestroy();
    }


    /*
     * 切换tab图片资源和颜色
     */
    private void changeTabImgAndColor(final int prePosition, final int position) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                updateBottomUI(position);

            }
        });
        try {
            showHideFragment(mFragments[position], mFragments[prePosition]);

            SupportFragment correctFM = mFragments[position];
            if (correctFM == null) {
                correctFM = findFragmentByPos(position);
            }
            if (correctFM.getChildFragmentManager().getBackStackEntryCount() > 1) {
                if (correctFM instanceof MainHomeBaseFragment) {
                    MainHomeBaseFragment parentFragment = (MainHomeBaseFragment) correctFM;
                    parentFragment.popToChild(MainHomeBaseFragment.class, false);
                } else if (correctFM instanceof MainDeivceBaseFragment) {
                    MainDeivceBaseFragment parentFragment = (MainDeivceBaseFragment) correctFM;
                    parentFragment.popToChild(MainDeivceBaseFragment.class, false);
                } else if (correctFM instanceof MainSceneBaseFragment) {
                    MainSceneBaseFragment parentFragment = (MainSceneBaseFragment) correctFM;
                    parentFragment.popToChild(MainSceneBaseFragment.class, false);
                } else if (correctFM instanceof LinkageListBaseFragment) {
                    LinkageListBaseFragment parentFragment = (LinkageListBaseFragment) correctFM;
                    parentFragment.popToChild(LinkageListBaseFragment.class, false);
                } else if (correctFM instanceof MainPageBaseFragment) {
                    MainPageBaseFragment parentFragment = (MainPageBaseFragment) correctFM;
                    parentFragment.popToChild(MainPageBaseFragment.class, false);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * 更新底部UI
     *
     * @param position
     */
    private void updateBottomUI(int position) {
        String[] tabNames = getResources().getStringArray(R.array.home_tab_name);
        mIv_tab1.setImageResource(R.mipmap.ic_tab1_nor);
        mIv_tab2.setImageResource(R.mipmap.ic_tab2_nor);
        mIv_tab3.setImageResource(R.mipmap.ic_tab3_nor);
        mIv_tab4.setImageResource(R.mipmap.ic_tab4_nor);
        mTv_tab1.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab1.setText(tabNames[0]);
        mTv_tab2.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab2.setText(tabNames[1]);
        mTv_tab3.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab3.setText(tabNames[2]);
        mTv_tab4.setTextColor(getResources().getColor(R.color.tab_text_nor));
        mTv_tab4.setText(tabNames[3]);
        if (position == 0) {
            mIv_tab1.setImageResource(R.mipmap.ic_tab1_sel);
            mTv_tab1.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 1) {
            mIv_tab2.setImageResource(R.mipmap.ic_tab2_sel);
            mTv_tab2.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 2) {
            mIv_tab3.setImageResource(R.mipmap.ic_tab3_sel);
            mTv_tab3.setTextColor(getResources().getColor(R.color.tab_text_sel));
        } else if (position == 3) {
            mIv_tab4.setImageResource(R.mipmap.ic_tab4_sel);
            mTv_tab4.setTextColor(getResources().getColor(R.color.tab_text_sel));
        }
    }


    @Override
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
//原生返回
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onBackToFirstFragment() {
        long secondTime = System.currentTimeMillis();
        if (secondTime - firstTime > 800) {
            BdToastUtil.show("再按一次返回桌面");
            firstTime = secondTime;
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1102:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        BdToastUtil.show("Permission Denieddd by user.Please Check it in Settings");
                    } else {
                        startService(new Intent(this, WindowService.class));
                    }
                }
                break;

            case 1103:
                if (resultCode == Activity.RESULT_OK) {
                    BdToastUtil.show("校验成功");
                } else {
                    BdToastUtil.show("校验失败");
                }
                break;


        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1008:
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                break;
            case 1001:
                EventBus.getDefault().post(new MessageEvent(3, data));
                break;
            case 1002:
                EventBus.getDefault().post(new MessageEvent(4, data));
                break;
            case 1104:
                EventBus.getDefault().post(new MessageEvent(4441, data));
                break;
            case 1003:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

                if (null != selectList && !selectList.isEmpty()
                        && null != mCurrentSelPicZoneBean) {
                    StoreAppMember.getInstance().setLocalAreaPicUrl(mCurrentSelPicZoneBean.getId(),
                            selectList.get(0).getPath(), mActivity);
                    AppLog.e("MainActivity", "选择区域图片" + selectList.get(0).getPath());
                }
                EventBus.getDefault().post(new MessageEvent(5, data));
                break;
            case 1004:
                // 图片选择结果回调
                List<LocalMedia> selectList2 = PictureSelector.obtainMultipleResult(data);

                if (null != selectList2 && !selectList2.isEmpty()
                        && null != mCurrentSelDeviceTypeBean) {
                    StoreAppMember.getInstance().setLocalDeviceTypePicUrl(mCurrentSelDeviceTypeBean.getDeviceType(),
                            selectList2.get(0).getPath(), mActivity);
                    AppLog.e("MainActivity", "选择设备类型图片" + selectList2.get(0).getPath());
                }
                EventBus.getDefault().post(new MessageEvent(6, data));

                break;
            case 1101:
                updateXml();
                break;
            case 10501:
                // 第三方接入完成
                AoogeeApi.getInstance().updateXml(mActivity, null);
                break;
        }
    }


    private static ZoneBean mCurrentSelPicZoneBean;

    public static void setCurSelPicZoneBean(ZoneBean bean) {
        mCurrentSelPicZoneBean = bean;
    }

    private static DeviceTypeBean mCurrentSelDeviceTypeBean;

    public static void setCurSelDeviceTypeBean(DeviceTypeBean bean) {
        mCurrentSelDeviceTypeBean = bean;
    }

    public int getImportType() {
        return importType;
    }

    public static void setImportType(int importType) {
        MainActivity.importType = importType;
    }

    private static int importType;

    private void initNetworkListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        filter.addAction("android.net.ethernet.STATE_CHANGE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static boolean isMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            switch (activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }


    private boolean isNetworkEnabled(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }


    private boolean isConnect(Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return (activeInfo != null && activeInfo.isConnected());
    }

    private boolean isWifiNet(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
