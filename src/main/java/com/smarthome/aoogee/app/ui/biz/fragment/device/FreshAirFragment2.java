/*
 * Drives the detail screen for a fresh-air unit described by the DeviceViewBean in the arguments.
 * initData splits the device's command list into mode entries and extra commands, then asks for
 * live status. If the device has a parent epid, it also fetches the panel's child epids over HTTP;
 * from then on, control commands fan out to those children. Status and control requests are posted
 * as EventBus MessageEvents, and the view is drawn from state cached in MyApplication. initParams
 * must run before initView and initData, because both read mDeviceViewBean and the flags it sets.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 新风机
 */
public class FreshAirFragment2 extends BaseSupportBackFragment {

    RelativeLayout rlBtn;
    LinearLayout llContent;
    MyActionBar mMyActionBar;
    View vStatusBar;
    ArcSeekBar asb;
    ImageView ivPower,ivWindLevel,ivRefreshOffline;
    TextView tvModel,tvTempIn,tvShiduIn,tvTempOut,tvShiduOut;
    LinearLayout viewArgs;

    //外部控制
    DeviceViewBean mDeviceViewBean;
    /**
     * isFragment chooses the embedded look (no action bar or status bar). isPop chooses pop() over
     * finishing the activity when leaving. isPreset swaps the right action-bar icon for a save
     * button.
     */
    boolean isFragment, isPop, isPreset;
    public final static String KEY_DEVICE_BEAN = "key_device_bean";
    public final static String IS_FRAGMENT = "is_fragment";
    public final static String IS_POP = "is_pop";


    private final int REQUEST_CODE_DEVICE = 101;
    public static final String TAG = "FloorHeatingFragment";
    public static final String OID_POWER = "1";
    public static final String OID_SET_TEMP = "2";
    public static final String OID_MODE = "3";   //模式
    public static final String OID_WIND_LEVEL = "4";   //风力

    public static final String OID_TEMP_IN= "6";
    public static final String OID_TEMP_OUT= "5";
    public static final String OID_SHIDU_IN= "8";
    public static final String OID_SHIDU_OUT= "7";

    /**
     * Unique oids seen in the device's command list, in first-seen order; filled in the background
     * step of initData.
     */
    private final List<String> mListOid = new ArrayList<>();    //所有的设备控制指令
    /**
     * Commands shown in the "more" dialog: every oid except mode, the default oids, wind level and
     * the four temperature and humidity readings.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();   //除开默认指令以外的其他设备指令
    /**
     * Entries whose oid is OID_MODE, shown by the mode dialog; only ever appended to.
     */
    private final List<DeviceIBean> mList_mode = new ArrayList<>();
    /**
     * Child epids of the parent panel, filled by the HTTP callback in initData. Once non-empty,
     * and while a parent epid exists, control commands go to these epids instead of the device's
     * own.
     */
    private final List<String> mFreshAirEpidList = new ArrayList<>();
    private BottomGridViewDialog mBottomGridViewDialog;    //底部Dialog
    private BottomGridViewDialog mBottomGridView_Dialog_mode;    //底部Dialog
    /**
     * Holds "1" when MyApplication reports the device offline; stays null until
     * updateOnlineOfflineUI first runs.
     */
    private String isOffLine;   //1-离线
    /**
     * Power and wind level (0 = off, 1 to 3 = levels) mirror the last state shown. They are set
     * both by clicks and by updateDeviceUI, so updateLevel and the click guards depend on them.
     */
    boolean mIsPowerOn;  //电源状态
    int mCurLevel= 0;

    //发送数据协议
    private final String mCmdVal_on = "1";
    private final String mCmdVal_off = "0";
    /**
     * Oids the "more" dialog never shows; together with wind level and the sensor oids they form
     * the exclusion filter in initData.
     */
    private final String[] mDefaultOidArr = {OID_POWER, OID_SET_TEMP, OID_MODE};  //默认的Oid数组。



    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_fresh_air_2;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // isFragment is read from the passed bundle, while isPop and isPreset are read from
        // getArguments(); isPop defaults to true, so swipe-back is on unless a caller disables it.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        isPop = getArguments().getBoolean(IS_POP, true);
        isPreset = getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);          //设置是否可以右滑返回
    }

    @Override
    public void initView(View view) {
        rlBtn = findView(R.id.rl_btn);
        llContent = findView(R.id.ll_content);
        mMyActionBar = findView(R.id.myActionBar);
        vStatusBar = findView(R.id.statusBar);
        findView(R.id.iv_power_on).setOnClickListener(this);
        findView(R.id.iv_power_off).setOnClickListener(this);

        // When embedded inside another screen, the background is made transparent and the status
        // bar spacer and action bar are hidden; standalone, the screen shows its own background
        // and both bars.
        if (isFragment) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        asb = findView(R.id.arc_seek_bar);
        ivPower = findView(R.id.iv_power);
        ivPower.setOnClickListener(this);

        ivWindLevel = findView(R.id.iv_wind_level);
        tvModel = findView(R.id.tv_mode);
        tvTempIn = findView(R.id.tv_temp_in);
        // tvTempIn, tvShiduIn, tvTempOut and tvShiduOut are all looked up with the same view id.
        tvShiduIn = findView(R.id.tv_temp_in);
        tvTempOut = findView(R.id.tv_temp_in);
        tvShiduOut = findView(R.id.tv_temp_in);
        viewArgs = findView(R.id.view_args);
        findView(R.id.view_fengsu).setOnClickListener(this);
        findView(R.id.view_moshi).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);

    }

    @Override
    public void initData() {
        // initTitle and initListener must run before the background task, because handleView can
        // trigger clicks and dialogs that need the action bar and both dialogs.
        initTitle();
        initListener();

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // handleData fills mListOid, mList_mode and mList_othersDeviceCmdBean from the
                // stored command list. Per the callback names, the views are only touched later,
                // in handleView.
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> list = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean cmd : list) {
                    String oid = cmd.getOid();
                    //【1】获取数据库所有的控制指令
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                }

                mList_othersDeviceCmdBean.clear();
                List<String> defaultOidList = Arrays.asList(mDefaultOidArr);
                //【2】获取其他设备指令
                for (DeviceIBean d : list) {
                    //过滤模式
                    if (d.getOid().equals(OID_MODE)) {
                        // A mode entry goes to mList_mode and skips the filter below, so it never
                        // appears in the "more" list even though OID_MODE is also a default oid.
                        mList_mode.add(d);
                        continue;
                    }

                    //过滤默认参数
                    if (defaultOidList.contains(d.getOid()) || d.getOid().equals(OID_WIND_LEVEL) || d.getOid().equals(OID_TEMP_IN) || d.getOid().equals(OID_TEMP_OUT) || d.getOid().equals(OID_SHIDU_IN) || d.getOid().equals(OID_SHIDU_OUT)) {
                        continue;
                    }
                    mList_othersDeviceCmdBean.add(d);
                }
            }

            @Override
            public void handleView() {
                // The status query is posted first, then the UI is drawn from whatever
                // MyApplication already holds; fresher values arrive later through onMoonEvent.
                sendMqttSearchDevStatusMsg(mDeviceViewBean.getEpid());  //查询设备状态
                updateDeviceUI();
                updateOnlineOfflineUI();
            }
        });

        // The panel-child lookup runs only when the device has a parent epid; standalone devices
        // keep mFreshAirEpidList empty and are controlled directly.
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid)) {
            AoogeeApi.getInstance().getTempPanelChildList(mActivity, parentEpid, "20", mDeviceViewBean.getEpid(), new RequestCallBack() {
                @Override
                public void onSuccess(String result, Object object) throws Exception {
                    TempPanelGetChildListResBean bean = (TempPanelGetChildListResBean) object;
                    // When panelMode is "1", every child epid is added (the size == 1 and size > 1
                    // branches together cover all children). Otherwise only the first child is
                    // kept. With three children, the first case yields three epids and the second
                    // yields one.
                    if ("0".equals(bean.getStatus())) {   //返回正确
                        if ("1".equals(bean.getPanelMode())) {  //关联
                            int size = bean.getChildElemList().size();
                            if (size == 1) {
                                String chidEpid = bean.getChildElemList().get(0).getChildEpid();
                                mFreshAirEpidList.add(chidEpid);
                            } else if (size > 1) {
                                for (int i = 0; i < size; i++) {
                                    mFreshAirEpidList.add(bean.getChildElemList().get(i).getChildEpid());
                                }
                            }
                        } else {  //只取第一个子设备
                            int size = bean.getChildElemList().size();
                            if (size > 0) {
                                String chidEpid = bean.getChildElemList().get(0).getChildEpid();
                                mFreshAirEpidList.add(chidEpid);
                            }
                        }
                    }


                    try {
                        // Only the first child's status is queried, which matches updateDeviceUI
                        // rendering a child only when there is exactly one.
                        if (mFreshAirEpidList.size() > 0) {
                            sendMqttSearchDevStatusMsg(mFreshAirEpidList.get(0));  //查询设备状态
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(String result, Object object) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    /*******
     * 显示顶部ActionBar
     ********/
    private void initTitle() {
        // On the first call isOffLine is still null, so the "offline" suffix appears only after
        // updateOnlineOfflineUI has run.
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Leaving follows isPop: pop the fragment, or else finish the hosting activity if
                // it is still attached.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        // In preset mode the right side becomes a "save" text button that only shows a toast and
        // closes the screen; it sends no command itself.
        if (isPreset) {
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.hideImgRight();
            mMyActionBar.setRightText("保存");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    BdToastUtil.show("保存成功！");
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }

                    }
                }
            });
        } else {
            mMyActionBar.showImgRight();
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    // The epid is passed under this exact key string, so the detail activity must
                    // read the same key.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_DEVICE);
                }
            });
        }
    }



    private void initListener() {
        /*******
         * 初始化底部弹窗
         *********/
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        // Both dialogs send the tapped entry's own oid and val unchanged, through the same routing
        // as a direct control.
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {

            @Override
            public void onClick(int position, DeviceIBean bean) {
                sendMqttControlDevMsg(bean.getOid(), bean.getVal());
            }
        });

        mBottomGridView_Dialog_mode = new BottomGridViewDialog(mActivity);
        mBottomGridView_Dialog_mode.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {

            @Override
            public void onClick(int position, DeviceIBean bean) {
                sendMqttControlDevMsg(bean.getOid(), bean.getVal());
            }
        });

    }


    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();     //播放提示声音
        MyApplication.playVibrator();        //开启震动

        switch (v.getId()){
            case R.id.iv_power:     //电源
                // The plain power toggle sends the opposite of the current mIsPowerOn but does not
                // change mIsPowerOn or the icons; the display changes only when new status reaches
                // updateDeviceUI.
                if(mIsPowerOn){
                    sendMqttControlDevMsg(OID_POWER,mCmdVal_off);
                }else {
                    sendMqttControlDevMsg(OID_POWER,mCmdVal_on);
                }
                break;
            case R.id.iv_power_on:  //开机
                sendMqttControlDevMsg(OID_POWER,mCmdVal_on);
                // Unlike the toggle, the explicit on and off buttons update local state right
                // away. Power-on assumes level 1, and power-off resets level 0, which updateLevel
                // then hides.
                mIsPowerOn = true;
                mCurLevel = 1;
                updateLevel();
                break;
            case R.id.iv_power_off:  //关机
                sendMqttControlDevMsg(OID_POWER,mCmdVal_off);
                mIsPowerOn = false;
                tvModel.setText("模式: -");
                mCurLevel = 0;
                updateLevel();
                break;
            case R.id.view_fengsu:  //风速
                if(!mIsPowerOn){
                    BdToastUtil.show("请先开机");
                    return;
                }
                // Wind level cycles 1 to 2 to 3 and back to 1. From 0 (just powered on by status
                // without a level) it goes to 1. The icon is updated before the command is sent.
                if(mCurLevel>=3){
                    mCurLevel = 1;
                }else {
                    mCurLevel = mCurLevel+1;
                }
                updateLevel();
                sendMqttControlDevMsg(OID_WIND_LEVEL,""+mCurLevel);
                break;
            case R.id.view_moshi://模式
                if(!mIsPowerOn){
                    BdToastUtil.show("请先开机");
                    return;
                }
                // The mode and "more" dialogs are refilled from their lists each time they open,
                // and only while the device is on.
                mBottomGridView_Dialog_mode.updateUIByState(false,mList_mode,null);
                mBottomGridView_Dialog_mode.show();
                break;
            case R.id.view_more:    //更多
                if(!mIsPowerOn){
                    BdToastUtil.show("请先开机");
                    return;
                }
                mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, null);
                mBottomGridViewDialog.show();
                break;

        }

    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        // A type 9 event carries an MqttResponse. Any endpoint matching this device's epid or one
        // of the child epids triggers a redraw from the cache. Several matches in one response
        // redraw several times, each reading the same cached state.
        if (event.getType() == 9) {  //查询设备
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> epList = mqttResponse.getEps();
            if (epList != null && !epList.isEmpty()) {
                for (MqttCmd cmd : epList) {
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())||mFreshAirEpidList.contains(cmd.getEpid())) {
                        updateDeviceUI();
                    }
                }
            }
        } else if (event.getType() == 4376) {  //设备上下线
            updateOnlineOfflineUI();
        }
    }

    /**
     * 查询设备状态信息
     */
    private void sendMqttSearchDevStatusMsg(String epid) {
        // The search request is only posted on the default EventBus as a type 4611 event; sending
        // it is left to whatever subscriber handles that type.
        MqttRequestSearch request = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, request));
    }


    /**
     * 控制单个设备
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // With a parent epid and known children, the command goes to each child, and the method
        // returns before setCurrentDeviceState. So the local cache is written only on the
        // single-device path below.
        if (!StringUtils.isEmpty(parentEpid)&&mFreshAirEpidList.size()>0) {//关联要同时控制多个设备
            sendMqttControlDevMsg(mFreshAirEpidList,oid, val);
            return;
        }

        MqttRequestControl request = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, request));
        // The cached state is written as soon as the command is posted, without waiting for a
        // device reply, so a later updateDeviceUI shows the requested value.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, val);//设置当前设备状态
    }

    /**
     * 控制多个设备
     */
    private void sendMqttControlDevMsg(List<String> epidList, String oid, String val) {
        // Posts one type 4612 control event per child epid, in list order, each with the same oid
        // and val; the cached state is not written here.
        for (int i = 0; i < epidList.size(); i++) {
            MqttRequestControl request = MqttTools.getInstance(mActivity).getMqttRequestControl(epidList.get(i), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, request));
        }
    }

    /**
     * 在线、离线
     */
    private void updateOnlineOfflineUI() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? (" (离线)") : ""));   //离线
    }

    private void updateLevel(){
        // Level 0 with power off hides the icon. With power on the icon is shown and swapped for
        // levels 1 to 3; level 0 keeps the previous image. With power off and a non-zero level,
        // the icon is left unchanged.
        if(mCurLevel ==0&&!mIsPowerOn){
            ivWindLevel.setVisibility(View.GONE);
        }else {
            if(mIsPowerOn){
                ivWindLevel.setVisibility(View.VISIBLE);
                switch (mCurLevel) {
                    case 0:
                        break;
                    case 1:
                        ivWindLevel.setImageResource(R.mipmap.ic_wind_level_1);
                        break;
                    case 2:
                        ivWindLevel.setImageResource(R.mipmap.ic_wind_level_2);
                        break;
                    case 3:
                        ivWindLevel.setImageResource(R.mipmap.ic_wind_level_3);
                        break;
                }
            }
        }
    }

    /**
     * 设备状态
     */
    private void updateDeviceUI() {
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // With a parent, state is drawn only when there is exactly one child epid. With zero or
        // several children nothing is redrawn, and mIsPowerOn keeps its last value.
        if (!StringUtils.isEmpty(parentEpid)) {   //关联设备只在有一个子设备时显示
            if (mFreshAirEpidList.size()==1) {
                updateDeviceUI(mFreshAirEpidList.get(0));
            }
        } else {               //独立就一个设备
            updateDeviceUI(mDeviceViewBean.getEpid());
        }
    }

    /****
     * 设置设备状态
     ****/
    private void updateDeviceUI(String epid) {
        String valTempIn = MyApplication.getInstance().getCurrentDeviceState(epid, OID_TEMP_IN);  //室内温度
        String valTempOut = MyApplication.getInstance().getCurrentDeviceState(epid, OID_TEMP_OUT);
        String valShiduIn = MyApplication.getInstance().getCurrentDeviceState(epid, OID_SHIDU_IN);
        String valShiduOut = MyApplication.getInstance().getCurrentDeviceState(epid, OID_SHIDU_OUT);
        String valPower = MyApplication.getInstance().getCurrentDeviceState(epid, OID_POWER);   //电源状态
        String valWindLevel = MyApplication.getInstance().getCurrentDeviceState(epid, OID_WIND_LEVEL);   //风力
        String valMode = MyApplication.getInstance().getCurrentDeviceState(epid, OID_MODE);   //模式

        // Counts empty sensor readings; when all four are empty, the whole readings row is hidden.
        // For example, temperature in "24" plus three empty readings gives a count of 3, so the
        // row stays visible.
        int hiddenTipCount = 0;
        if (!StringUtils.isEmpty(valTempIn)) {
            tvTempIn.setVisibility(View.VISIBLE);
            tvTempIn.setText(valTempIn + "℃");
        } else {
            hiddenTipCount++;
            tvTempIn.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(valTempOut)) {
            tvTempOut.setVisibility(View.VISIBLE);
            tvTempOut.setText(valTempOut + "℃");
        } else {
            hiddenTipCount++;
            tvTempOut.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(valShiduIn)) {
            tvShiduIn.setVisibility(View.VISIBLE);
            tvShiduIn.setText(valShiduIn + "%");
        } else {
            hiddenTipCount++;
            tvShiduIn.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(valShiduOut)) {
            tvShiduOut.setVisibility(View.VISIBLE);
            tvShiduOut.setText(valShiduOut + "%");
        } else {
            hiddenTipCount++;
            tvShiduOut.setVisibility(View.GONE);
        }
        if (hiddenTipCount == 4) {
            viewArgs.setVisibility(View.GONE);
        } else {
            viewArgs.setVisibility(View.VISIBLE);
        }
        // An empty power value leaves power, mode text and the icon as they were. "0" means off;
        // any other value means on. Then mode "1" and "2" pick their labels, and any other mode
        // value, including empty, falls to the third label.
        if (!StringUtils.isEmpty(valPower)) {
            if ("0".equals(valPower)) //电源
            {
                ivWindLevel.setVisibility(View.GONE);
                mIsPowerOn = false;
                tvModel.setText("模式: -");
            } else {
                ivWindLevel.setVisibility(View.VISIBLE);
                mIsPowerOn = true;
                if ("1".equals(valMode)) {
                    tvModel.setText("模式: 手动");
                } else if ("2".equals(valMode)) {
                    tvModel.setText("模式: 自动");
                } else {
                    tvModel.setText("模式: 临时");
                }
            }
        }
        if (!StringUtils.isEmpty(valWindLevel)) { //档位
            // The cached wind level must be an integer string, because parseInt throws on anything
            // else. For example, "2" sets mCurLevel to 2, and updateLevel then shows the level-2
            // icon if the device is on.
            mCurLevel = Integer.parseInt(valWindLevel);
            updateLevel();
        }
    }

    /**********
     * 旋转刷新
     ******************/
    private void startAnimationOnce(ImageView imageView) {
        // Loads the rotation animation, makes the target image visible and starts the animation on
        // it.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        anim.setRepeatMode(Animation.INFINITE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(anim);
    }
}
