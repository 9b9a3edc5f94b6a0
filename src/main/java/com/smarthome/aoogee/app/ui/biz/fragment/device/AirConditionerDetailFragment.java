/*
 * Shows and controls one air conditioner and picks between two paths by the device's rw flag. With
 * "2" it reads per-OID states from MyApplication and sends each change as one OID value. Otherwise
 * it keeps a space-separated hex byte code, edits single bytes of it, and sends the whole code
 * under OID 255. initParams reads the arguments, initView wires the widgets, and initData collects
 * the supported OIDs and asks for the current state. Clicks and the temperature arc build MQTT
 * requests that go out through EventBus, and onMoonEvent redraws the panel from incoming reports.
 * Infrared commands are built only once postInfraredList has supplied a code group number.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.InfraredValue;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 空调的控制界面
 */
public class AirConditionerDetailFragment extends BaseSupportBackFragment {
    /**
     * 需要的参数
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Key under which initParams looks up the embedded-layout flag; when it is true, initView
     * hides the status bar and action bar and clears the background.
     */
    public static final String IS_FRAGMENT= "is_fragment";
    /**
     * 电源状态
     */
    public static final String OID_POWER = "1";
    /**
     * 目标温度
     */
    public static final String OID_SET_TEMP = "2";
    /**
     * 工作模式
     */
    public static final String OID_SET_MODE = "3";
    /**
     * 风速状态
     */
    public static final String OID_WIND_POWER = "4";
    /**
     * 扫风状态
     */
    public static final String OID_SWEEPING_WIND = "5";
    /**
     * 空调获取回来的实时温度
     */
    public static final String OID_TEMP = "6";
    /**
     * 温度上升
     */
    public static final String OID_SET_TEMP_UP = "7";
    /**
     * 温度下降
     */
    public static final String OID_SET_TEMP_DOWN = "8";
    /**
     * 风向
     */
    public static final String OID_WIND_DIRECTION = "9";
    /**
     * 空调码库使用属性（版本号）
     */
    public static final String OID_AIR_CONDITION_VER = "253";


    /**
     * title标题
     */
    private MyActionBar mMyActionBar;
    /* 状态栏 */
    private View vStatusBar;
    /**
     * 环境信息
     */
    private TextView tvEnvi;

    /*****************************
     * 功能显示区
     *****************************/
    private TextView mTv_wendu;
    private ImageView mIv_zhileng;// 制冷图标(显示和隐藏两套图标)
    private ImageView mIv_zhire;// ”制热“图标
    private ImageView mIv_chusi;// ”除湿“图标
    private ImageView mIv_songfeng;// ”送风“图标
    private ImageView mIv_zidong;// "自动"图标
    private ImageView mIv_mansu;// "慢速"图标
    private ImageView mIv_zhongsu;// "中速"图标
    private ImageView mIv_kuaisu;// "快速"图标
    private ImageView mIv_saofeng;// "扫风"图标
    private ImageView mIv_fengxiang;// "风向"图标
    private ImageView mIv_qiangjing;// "强劲"图标
    private ImageView mIv_jingyin;// "静音"图标

    /**
     * 判断电源是否打开
     */
    private boolean mIsPowerOn;

    private ImageButton ibPower; // 开关(显示和隐藏两套图标)

    private LinearLayout llContent;// 大背景布局

    /*******************************************************************************************************************
     * 功能按钮的点击区域
     *******************************************************************************************************************/
    private View mView_zhileng;
    /**
     * These click areas, together with mView_zhileng above, are routed into viewClickEvent by id,
     * and the mode and fan ones also carry the "byte,value" tags that the infrared path hands to
     * getInfraredVal.
     */
    private View mView_zhire;
    private View mView_chushi;
    private View mView_songfeng;
    private View mView_zidong;
    private View mView_mansu;
    private View mView_zhongsu;
    private View mView_kuaisu;
    private View mView_saofeng;
    private View mView_fengxiang;
    private View mView_qiangjing;
    private View mView_jingyin;
    private final String[] mDefaultOidArr = {OID_POWER, OID_SET_TEMP, OID_SET_MODE, OID_WIND_POWER, OID_SWEEPING_WIND, OID_TEMP, OID_WIND_DIRECTION};
    /**
     * 设备支持的OID
     */
    private final List<String> mListOid = new ArrayList<String>();

    /**
     * Device being shown, taken from the arguments in initParams. Its epid keys every state lookup
     * and outgoing request, and its command bean's rw value picks the infrared or the OID path.
     */
    private DeviceViewBean mDeviceViewBean;

    /**
     * Commands of this device whose OID is wind direction ("9"). initData rebuilds the list, and
     * it is handed to the wind-direction dialog on the OID path.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();

    /**
     * 返回时是pop当前界面还是结束Activity
     */
    private boolean isPop;
    /**
     * True when the panel sits inside another screen; initView then hides both bars and makes the
     * background transparent.
     */
    private boolean isFragment;

    /**
     * Reads the device bean and the is_pop and is_preset flags from the arguments, and reads the
     * embedded flag from the saved-state bundle with false as the default. Swipe-back is enabled
     * only when leaving pops this fragment rather than finishing the activity. initView reads
     * every one of these fields, so this method must run first.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        isFragment = savedInstanceState.getBoolean(IS_FRAGMENT,false);
        isPreset=getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);
    }

    /**
     * 判断是否是预设
     */
    private boolean isPreset;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_air_conditioner;
    }

    /**
     * Binds every widget and sets up the action bar for preset or normal mode. It also tags the
     * mode and fan buttons for the infrared path, builds the two bottom dialogs and hooks up the
     * temperature arc. It reads mDeviceViewBean and the flags set in initParams.
     */
    @Override
    public void initView(View v) {
        mMyActionBar = findView(R.id.myActionBar); // title
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        // In preset mode the right side becomes a save text. Tapping it only shows a toast and
        // closes the screen; no command is sent.
        if (isPreset){
            mMyActionBar.showTextRight();
            mMyActionBar.hideImgRight();
            mMyActionBar.setRightText("保存");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    BdToastUtil.show("保存成功！");
                    // Leaving follows isPop: either pop this fragment off the stack, or finish the
                    // hosting activity if one is still attached.
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });

        }else {
            // The edit icon is shown only to accounts with edit permission. The click handler set
            // below is attached in every case.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) { // 根据账号的编辑权限确定是否显示编辑功能
                mMyActionBar.showImgRight();
            }else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.hideTextRight();
            mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    if (isPop) {
                        pop();
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        // The edit icon opens a group editor for group devices (groupFlag other than "0") and a
        // device info screen for plain devices. Each is started with its own request code, both
        // declared further down.
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                //0表示普通设备
                if (!"0".equals(mDeviceViewBean.getGroupFlag())) {
                    // Collects the epids of the group's members so the group editor starts with
                    // the current membership.
                    List<DeviceViewBean> memberListByGroupEpid = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                    List<String> epids = new ArrayList<>();
                    for (int i = 0; i < memberListByGroupEpid.size(); i++) {
                        epids.add(memberListByGroupEpid.get(i).getEpid());
                    }
                    Bundle mBundle = new Bundle();
                    mBundle.putString(KEY_DEVICE_BEAN, mDeviceViewBean.getEpid());
                    mBundle.putSerializable("key_device_list", (Serializable) epids);
                    startActivityForResult(UpdateDeviceGroupActivity.class, mBundle, REQUEST_CODE_UPDATE_DEVICE);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, DeviceInfoDetailActivity.class);
                    intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(intent, REQUEST_CODE_AIR_CONDITIONER);
                }
            }
        });
        findView(R.id.tv_topMenu_1).setOnClickListener(this);
        findView(R.id.tv_topMenu_2).setOnClickListener(this);

        ibPower = findView(R.id.ib_power);
        tvEnvi = findView(R.id.tv_envi);
        mTv_wendu = findView(R.id.tv_wendu);
        mIv_zhileng = findView(R.id.iv_zhileng);
        mIv_zhire = findView(R.id.iv_zhire);
        mIv_chusi = findView(R.id.iv_chushi);
        mIv_songfeng = findView(R.id.iv_songfeng);
        mIv_zidong = findView(R.id.iv_zidong);
        mIv_mansu = findView(R.id.iv_mansu);
        mIv_zhongsu = findView(R.id.iv_zhongsu);
        mIv_kuaisu = findView(R.id.iv_kuaisu);
        mIv_saofeng = findView(R.id.iv_saofeng);
        mIv_fengxiang = findView(R.id.iv_fengxiang);
        mIv_qiangjing = findView(R.id.iv_qiangjing);
        mIv_jingyin = findView(R.id.iv_jingyin);

        // The power button and every mode and fan area use this fragment as their listener, so
        // viewClickEvent tells them apart by view id.
        ibPower.setOnClickListener(this);

        /*****************************
         * 功能按钮
         *****************************/
        mView_zhileng = findView(R.id.view_zhileng);
        mView_zhire = findView(R.id.view_zhire);
        mView_chushi = findView(R.id.view_chushi);
        mView_songfeng = findView(R.id.view_songfeng);
        mView_zidong = findView(R.id.view_zidong);
        mView_mansu = findView(R.id.view_mansu);
        mView_zhongsu = findView(R.id.view_zhongsu);
        mView_kuaisu = findView(R.id.view_kuaisu);
        mView_saofeng = findView(R.id.view_saofeng);
        mView_fengxiang = findView(R.id.view_fengxiang);
        mView_qiangjing = findView(R.id.view_qiangjing);
        mView_jingyin = findView(R.id.view_jingyin);

        llContent = findView(R.id.ll_content);
        vStatusBar = findView(R.id.statusBar);

        // Embedded mode hides the status bar and action bar and makes the content transparent, so
        // the host's background shows through. Standalone mode shows the air conditioner
        // background image and both bars.
        if (isFragment){
            llContent.setBackgroundColor(0x00000000);
            //状态栏
            vStatusBar.setVisibility(View.GONE);
            //actionbar
            mMyActionBar.setVisibility(View.GONE);

        }else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            //状态栏
            vStatusBar.setVisibility(View.VISIBLE);
            //actionbar
            mMyActionBar.setVisibility(View.VISIBLE);
        }

        // Each tag is a "byte,value" pair for getInfraredVal, where the first number plus 5 gives
        // the index in the infrared code. Mode tags write byte 5 (01 cool, 04 heat, 02 dry, 03
        // fan), and fan-speed tags write byte 7 (00 auto through 03 fast). updateDeviceUI reads
        // back these same values.
        mView_zhileng.setTag("0,1");
        mView_zhire.setTag("0,4");
        mView_chushi.setTag("0,2");
        mView_songfeng.setTag("0,3");
        mView_zidong.setTag("2,0");
        mView_mansu.setTag("2,1");
        mView_zhongsu.setTag("2,2");
        mView_kuaisu.setTag("2,3");
        mView_saofeng.setTag("2,3");

        mView_zhileng.setOnClickListener(this);
        mView_zhire.setOnClickListener(this);
        mView_chushi.setOnClickListener(this);
        mView_songfeng.setOnClickListener(this);
        mView_zidong.setOnClickListener(this);
        mView_mansu.setOnClickListener(this);
        mView_zhongsu.setOnClickListener(this);
        mView_kuaisu.setOnClickListener(this);
        mView_saofeng.setOnClickListener(this);
        mView_fengxiang.setOnClickListener(this);
        mView_qiangjing.setOnClickListener(this);
        mView_jingyin.setOnClickListener(this);


        // 禁止系统声音
        mView_zhileng.setSoundEffectsEnabled(false);
        mView_zhire.setSoundEffectsEnabled(false);
        mView_chushi.setSoundEffectsEnabled(false);
        mView_songfeng.setSoundEffectsEnabled(false);
        mView_zidong.setSoundEffectsEnabled(false);
        mView_mansu.setSoundEffectsEnabled(false);
        mView_zhongsu.setSoundEffectsEnabled(false);
        mView_kuaisu.setSoundEffectsEnabled(false);
        mView_saofeng.setSoundEffectsEnabled(false);
        mView_fengxiang.setSoundEffectsEnabled(false);
        mView_qiangjing.setSoundEffectsEnabled(false);
        mView_jingyin.setSoundEffectsEnabled(false);

        // 风向
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean bean) {
                // The item comes from mList_othersDeviceCmdBean, so only direction commands that
                // the device listed can be chosen.
                sendMqttControlDevMsg(bean.getOid(), bean.getVal());
            }
        });

        // 匹配码库对话框
        mBottomGridView_Dialog_matchingCode = new BottomGridViewDialog(mActivity);
        mBottomGridView_Dialog_matchingCode.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean bean) {
                String status = INFRARED_DEFINED_STATUS + "," + bean.getVal();
                String cmdValue = getInfraredVal(status);
                sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdValue);
                updateDeviceUI(true);
            }
        });
        List<DeviceIBean> dataList = new ArrayList<>();
        // Builds eight entries, P0 to P7, with values "0" to "7". getInfraredVal pads a single
        // digit, so choosing P5 stores byte value 05.
        for (int i = 0; i < 8; i++) {
            DeviceIBean bean = new DeviceIBean();
            bean.setName("P" + i);
            bean.setVal(i + "");
            dataList.add(bean);
        }
        mBottomGridView_Dialog_matchingCode.updateUIByState(false, dataList, null);
        /************************************
         * 初始化温度调节圆形滑动条
         ************************************/
        asbTemp = findView(R.id.arc_seek_bar);
        // While the finger drags, only the label changes. A command goes out only when the finger
        // lifts.
        asbTemp.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean isByUser) {
                if (mIsPowerOn) {
                    // Label = progress / 5 + 16, so a raw progress of 57 shows 27. While the power
                    // is off, the label shows a dash instead.
                    mTv_wendu.setText(String.valueOf(progress2Temp(progress) + TEMPERATURE_BASE));
                } else {
                    mTv_wendu.setText("-");
                }
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final ArcSeekBar seekBar) {
                AppLog.e("温度改变", seekBar.getProgress() + "");
                // Snaps the arc down to a multiple of 5 before reading it back, so a release at 57
                // becomes 55, which is offset 11, or 27 degrees.
                seekBar.setProgress(progressConvert(seekBar.getProgress()));
                //progress数值部分是除以5取整的
                final int progress = progressConvert(seekBar.getProgress());
                // value is the offset above 16 degrees, not the absolute temperature. The infrared
                // code stores this offset, so 27 degrees is written as 11 in two-digit hex into
                // byte 6, which updateDeviceUI reads back.
                final int value = progress2Temp(seekBar.getProgress());
                // The beep plays once for each release, whichever path sends the command.
                MyApplication.playBtnBeef();
                if (mIsInfraredMatchingCode) {
                    //设置红外空调
                    if (!StringUtils.isEmpty(mCurrentCodeGroupNum)) {
                        String infraredVal = getInfraredVal(TEMP_DEFINED_STATUS + "," + StringUtils.getDigitHexStr(value, 2));
                        sendMqttControlDevMsg(INFRARED_DEFINED_OID, infraredVal);
                        updateDeviceUI(true);
                    }
                } else {
                    // Non-infrared devices receive the absolute temperature as decimal, as they
                    // report it. For 26 °C the value sent is "26".
                    sendMqttControlDevMsg(OID_SET_TEMP, String.valueOf(progress2Temp(progress) + TEMPERATURE_BASE));

                    //更新界面
                    mTv_wendu.setText(String.valueOf(progress2Temp(progress) + TEMPERATURE_BASE));
                }
            }
        });
    }

    @Override
    public void initData() {
        // Only rw "1" devices start the group-number request here. It runs alongside the parsing
        // below, so the first redraw may happen before mCurrentCodeGroupNum is known.
        if(mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")){
            //码库
            postInfraredList();
        }
        //数据解析放在异步线程中
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<DeviceIBean> mListInfraredOid = new ArrayList<>();
                // A fresh direction list replaces the old one on each run. mListOid is not
                // cleared, but its contains check keeps every OID listed only once.
                mList_othersDeviceCmdBean = new ArrayList<>();
                for (DeviceIBean bean : mDeviceViewBean.getDeviceCmdBean().getmDeviceIList()) {
                    String oid = bean.getOid();
                    if (!mListOid.contains(oid)) { // 去除重复的操作,避免在界面上重复生成
                        mListOid.add(oid);
                        mListInfraredOid.add(bean);
                    }
                    if (bean.getOid().equals(OID_WIND_DIRECTION)) { // 风向
                        mList_othersDeviceCmdBean.add(bean);
                    }
                }
            }

            // Runs after handleData, so mListOid is complete when updateDeviceUI uses it to pick
            // each control's base image.
            @Override
            public void handleView() {
                //获取设备状态
                sendMqttSearchDevStatusMsg();
                //红外和非红外不同状态处理
                if ("2".equals(mDeviceViewBean.getDeviceCmdBean().getRw())) {
                    //非红外
                    updateDeviceUI(false);
                } else {
                    //红外
                    String currentDeviceState = MyApplication.getInstance().getAirConditionerArg(mDeviceViewBean.getEpid());
                    // A code saved earlier for this epid replaces the field, so the redraw with
                    // true starts from it instead of rereading OID 255 from the state cache.
                    if (!StringUtils.isEmpty(currentDeviceState)) {
                        mCurrentInfraredCMDCode = currentDeviceState;
                    }
                    //沿用已保存的红外码更新界面
                    updateDeviceUI(true);
                }
            }
        });

    }

    /**
     * 当前空调的红外码(以空格分隔的十六进制字节)
     */
    private String mCurrentInfraredCMDCode;


    private final boolean mIsInfraredLearning=false;
    /**
     * 收到状态回报的OID
     */
    private final List<String> mListOid_infrared = new ArrayList<String>();

    private long mInfraredLearningTime;//红外学习时间
    private BottomGridViewDialog mBottomGridViewDialog;
    private BottomGridViewDialog mBottomGridView_Dialog_matchingCode;
    /**
     * These three flags mirror the current infrared code: strong and mute come from bits 4 and 1
     * of byte 15, and sweeping from byte 8 or OID 5. updateDeviceUI refills them, and
     * viewClickEvent reads them to send the opposite state.
     */
    private boolean mIsStrength;
    private boolean mIsSlepping;
    private boolean mIsSweepingWind;

    /**
     * 是否是匹配码的控制
     */
    private boolean mIsInfraredMatchingCode;
    /**
     * 是否是匹配码的控制
     */
    private boolean mIsInfraredMatchingCodeTemp;
    /**
     * 匹配红外控制的组号
     */
    private String mCurrentCodeGroupNum;

    /**
     * 温度调节圆形滑动条
     */
    private ArcSeekBar asbTemp;

    /**
     * 红外匹配码需要的预设组数量
     */
    private final int PRE_COUNT = 5;
    /**
     * 温度基准值
     */
    private final int TEMPERATURE_BASE = 16;
    /**
     * 滑动条触发的最小值的倍数因子
     */
    private final int MULTIPLICATION_FACTOR = 5;
    /**
     * 设备控制的忙闲状态
     */
    private boolean isMatching = false;

    /**
     * Builds a state query for this epid and posts it on the default EventBus as a MessageEvent of
     * type 4611. The method does not wait for an answer.
     */
    private void sendMqttSearchDevStatusMsg() {
        //获取设备状态
        MqttRequestSearch search = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, search));
    }

    /**
     * Builds a control request carrying one OID and value for this epid and posts it as type 4612.
     * On the infrared path the value is the whole edited code under OID 255. This method checks
     * neither power nor support; its callers do that.
     */
    public void sendMqttControlDevMsg(String oid, String value) {
        //控制设备
        MqttRequestControl control = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), value, oid);
        EventBus.getDefault().post(new MessageEvent(4612, control));
    }


    /**
     * 更新当前界面的UI界面
     *
     * @param isFromViewClick 是否是从viewClick方法跳转过来的
     */
    private void updateDeviceUI(boolean isFromViewClick) {
        //"2"是非红外
        if (mDeviceViewBean.getDeviceCmdBean().getRw().equals("2")) {
            // OID path: rebuild the whole panel from the per-OID values read for this epid from
            // MyApplication. Power counts as on for any value other than empty or "0".
            mIsPowerOn = false;
            String power = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
            String temperature = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TEMP);
            String setTemp = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
            String setMode = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_MODE);
            String windPower = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_POWER);
            String sweepingWind = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SWEEPING_WIND);
            String windDirection = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_DIRECTION);
            mIsPowerOn = !StringUtils.isEmpty(power) && !power.equals("0");

            // 重置整个视图
            setImageBtn(mIv_zhileng, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_zhileng_default, R.mipmap.kongtiao_btn_zhileng_blue);
            // Every button is first reset to one of its two base images, with state 0 only when
            // the device is on and has listed the OID that controls it. The selected images set
            // below then override the active ones, so this reset must come first, or highlights
            // from an earlier state would remain.
            setImageBtn(mIv_zhire, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_zhire_default, R.mipmap.kongtiao_btn_zhire_blue);
            setImageBtn(mIv_chusi, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_chushi_default, R.mipmap.kongtiao_btn_chushi_blue);
            setImageBtn(mIv_songfeng, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_songfeng_default, R.mipmap.kongtiao_btn_songfeng_blue);
            setImageBtn(mIv_zidong, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_auto_default, R.mipmap.kongtiao_btn_zidong_blue);
            setImageBtn(mIv_mansu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_mansu_default, R.mipmap.kongtiao_btn_mansu_blue);
            setImageBtn(mIv_zhongsu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_zhongsu_default, R.mipmap.kongtiao_btn_zhongsu_blue);
            setImageBtn(mIv_kuaisu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_kuaisu_default, R.mipmap.kongtiao_btn_kuaisu_blue);
            setImageBtn(mIv_saofeng, mIsPowerOn && mListOid.contains(OID_SWEEPING_WIND) ? 0 : 1, R.mipmap.kongtiao_btn_saofeng_default, R.mipmap.kongtiao_btn_saofeng_blue);
            // Wind direction depends on power alone here, not on any listed OID.
            setImageBtn(mIv_fengxiang, mIsPowerOn ? 0 : 1, R.mipmap.kongtiao_btn_fengxiang_default, R.mipmap.kongtiao_btn_fengxiang_blue);
            setImageBtn(mIv_qiangjing, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_qiangjing_default, R.mipmap.kongtiao_btn_qiangjing_blue);
            setImageBtn(mIv_jingyin, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_jingyin_default, R.mipmap.kongtiao_btn_jingyin_blue);


            if (mIsPowerOn) { // 开机
                ibPower.setSelected(true);//开
                if (!StringUtils.isEmpty(setTemp)) {
                    // The set temperature is absolute: "26" gives offset 10 and arc progress 50.
                    int st = Integer.parseInt(setTemp);
                    int temp = st - TEMPERATURE_BASE;
                    mTv_wendu.setText(setTemp);
                    asbTemp.setProgress(temp2Progress(temp));
                }
                // The room temperature is read only for the log line below; an empty value is
                // logged as 16.
                if (StringUtils.isEmpty(temperature)) {
                    temperature = 16 + "";
                }
                // menu
                if (!StringUtils.isEmpty(setMode)) {
                    if (setMode.equals("1")) {// 制冷
                        mIv_zhileng.setImageResource(R.mipmap.kongtiao_btn_zhileng_selected);
                    } else if (setMode.equals("4")) {// 制热
                        mIv_zhire.setImageResource(R.mipmap.kongtiao_btn_zhire_selected);
                    } else if (setMode.equals("2")) {// 除湿
                        mIv_chusi.setImageResource(R.mipmap.kongtiao_btn_chushi_selected);
                    } else if (setMode.equals("3")) {// 送风
                        mIv_songfeng.setImageResource(R.mipmap.kongtiao_btn_songfeng_selected);
                    }
                }
                // 风速
                if (!StringUtils.isEmpty(windPower)) {
                    // The fan codes are 0 auto, 1 slow, 2 medium, 3 fast, 4 mute and 5 strong, the
                    // same values viewClickEvent sends on this path.
                    if (windPower.equals("0")) {// 风速自动
                        mIv_zidong.setImageResource(R.mipmap.kongtiao_btn_auto_selected);
                    } else if (windPower.equals("1")) {// 风速慢速
                        mIv_mansu.setImageResource(R.mipmap.kongtiao_btn_mansu_selected);
                    } else if (windPower.equals("2")) {// 风速中速
                        mIv_zhongsu.setImageResource(R.mipmap.kongtiao_btn_zhongsu_selected);
                    } else if (windPower.equals("3")) {// 风速快速
                        mIv_kuaisu.setImageResource(R.mipmap.kongtiao_btn_kuaisu_selected);
                    } else if (windPower.equals("4")) {// 风速静音
                        mIv_jingyin.setImageResource(R.mipmap.kongtiao_btn_jingyin_selected);
                    } else if (windPower.equals("5")) {// 风速强劲
                        mIv_qiangjing.setImageResource(R.mipmap.kongtiao_btn_qiangjing_selected);
                    }
                }
                // 扫风
                if (!StringUtils.isEmpty(sweepingWind)) {
                    // Only "1" sets mIsSweepingWind and highlights the sweep button.
                    if (sweepingWind.equals("1")) {// 扫风
                        mIsSweepingWind = true;
                        mIv_saofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_selected);
                    }
                }

                AppLog.e("===========", "power:" + power + ",temp:" + temperature + ",setTemp:" + setTemp + ",setMode:" + setMode + ",windPower:" + windPower + ",sweepingWind:" + sweepingWind);

            } else {
                // When the device is off, the arc goes to 0 and the label keeps its last text; no
                // button is highlighted.
                ibPower.setSelected(false);//关
                asbTemp.setProgress(0);//温度
            }
            // Refreshes the direction dialog with this device's direction commands and with the
            // OIDs that have reported state so far.
            mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, mListOid_infrared);
        } else {// "1"(红外)

            if (!isFromViewClick)//从viewClick方法跳转过来的，则沿用上一次的值
                mCurrentInfraredCMDCode = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), INFRARED_DEFINED_OID);

            // An empty or "0" stored code falls back to the built-in default code, so the parsing
            // below has a code to split.
            if (StringUtils.isEmpty(mCurrentInfraredCMDCode) || "0".equals(mCurrentInfraredCMDCode)) {
                mCurrentInfraredCMDCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
            }
            // The code in use is saved per epid, so initData can start from it the next time the
            // screen opens.
            MyApplication.getInstance().setAirConditionerArg(mDeviceViewBean.getEpid(), mCurrentInfraredCMDCode);
            //匹配码标志置为true(用于控制，发送的是谁的码)
            mIsInfraredMatchingCode = true;

            // arg holds the code's hex bytes. The lines below read byte 5 (mode), byte 6
            // (temperature offset), byte 7 (fan speed), byte 8 (sweep) and byte 15 (status bits).
            String[] arg = mCurrentInfraredCMDCode.split(AppConfig.SEPARATOR_BLANK);
            String statusStr = arg[15];//第16组有电源、速度、睡眠的状态
            String binaryStr = StringUtils.parseHex2BinaryStr(statusStr);
            // The binary string is split into single characters and reversed, so list index 0 is
            // the lowest bit: bit 0 is power, bit 1 is mute and bit 4 is strong. For byte 21 the
            // lowest bit is 1, so the device counts as on.
            String[] statusArr = binaryStr.split("");
            mIsPowerOn = false;//关闭
            mIsStrength = false;
            mIsSlepping = false;
            mIsSweepingWind = false;//关闭
            if (statusArr != null) {
                List<String> statusList = Arrays.asList(statusArr);
                Collections.reverse(statusList);//反转
                if (statusList.size() > 0 && "1".equals(statusList.get(0))) {//0 开机
                    mIsPowerOn = true;
                }
                if (statusList.size() > 1 && "1".equals(statusList.get(1))) {//1 静音
                    mIsSlepping = true;
                }
                if (statusList.size() > 4 && "1".equals(statusList.get(4))) {//4 开强劲
                    mIsStrength = true;
                }
            }

            // The panel also depends on an on-off switch in two cases: the parent's model is
            // 0x010C8604, or this device's model is 0x010C8605 or 0x010C8606. The loop keeps the
            // last sub-device whose etype, read as hex, equals 23 (the string "17"). If that
            // device's OID "1" state is "0", the air conditioner is shown as off.
            DeviceViewBean parentBean = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
            DeviceViewBean lightViewBean = new DeviceViewBean();
            if (parentBean != null) {
                if ("0x010C8604".equals(parentBean.getModel()) || "0x010C8605".equals(mDeviceViewBean.getModel()) || "0x010C8606".equals(mDeviceViewBean.getModel())) {

                    for (int i = 0; i < parentBean.getSub().getsLightBeanList().size(); i++) {

                        String epid = parentBean.getSub().getsLightBeanList().get(i).getEpid();
                        DeviceViewBean epidDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                        if (epidDeviceViewBean != null) {
                            int etype = Integer.parseInt(epidDeviceViewBean.getEtype(), 16);
                            int ctype = Integer.parseInt(epidDeviceViewBean.getCtype());
                            if (etype==23) {
                                lightViewBean =epidDeviceViewBean;
                            }

                        }

                    }

                    String lightState = MyApplication.getInstance().getCurrentDeviceState(lightViewBean.getEpid(),"1");
                    if (lightState.equals("0")) {
                        mIsPowerOn = false;
                    }
                }
            }

            // 重置整个UI界面
            setImageBtn(mIv_zhileng, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_zhileng_default, R.mipmap.kongtiao_btn_zhileng_blue);
            // Infrared controls have no OID list to check, so every button depends on power alone.
            setImageBtn(mIv_zhire, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_zhire_default, R.mipmap.kongtiao_btn_zhire_blue);
            setImageBtn(mIv_chusi, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_chushi_default, R.mipmap.kongtiao_btn_chushi_blue);
            setImageBtn(mIv_songfeng, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_songfeng_default, R.mipmap.kongtiao_btn_songfeng_blue);
            setImageBtn(mIv_zidong, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_auto_default, R.mipmap.kongtiao_btn_zidong_blue);
            setImageBtn(mIv_mansu, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_mansu_default, R.mipmap.kongtiao_btn_mansu_blue);
            setImageBtn(mIv_zhongsu, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_zhongsu_default, R.mipmap.kongtiao_btn_zhongsu_blue);
            setImageBtn(mIv_kuaisu, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_kuaisu_default, R.mipmap.kongtiao_btn_kuaisu_blue);
            setImageBtn(mIv_saofeng, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_saofeng_default, R.mipmap.kongtiao_btn_saofeng_blue);
            setImageBtn(mIv_fengxiang, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_fengxiang_default, R.mipmap.kongtiao_btn_fengxiang_blue);
            setImageBtn(mIv_qiangjing, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_qiangjing_default, R.mipmap.kongtiao_btn_qiangjing_blue);
            setImageBtn(mIv_jingyin, !mIsPowerOn ? 1 : 0, R.mipmap.kongtiao_btn_jingyin_default, R.mipmap.kongtiao_btn_jingyin_blue);


            /************************************************************************************************************************
             * 根据红外码更新界面
             ************************************************************************************************************************/
            if (mIsPowerOn) {//开机
                ibPower.setSelected(true);//开
                //更新界面的设置温度
                int temp = Integer.parseInt(arg[6], 16) + TEMPERATURE_BASE;
                // Byte 6 holds the offset above 16 in hex, so 0A gives 26 degrees and arc progress
                // 50.
                int progress = temp2Progress(temp - TEMPERATURE_BASE);
                mTv_wendu.setText(String.valueOf(temp));
                asbTemp.setProgress(progress);

                // 第6组有模式(制冷、制热)
                String setModeBinary = arg[5];
                // Byte 5 uses the same numbers as the mode tags set in initView.
                if (setModeBinary.equals("01")) { // 制冷模式
                    mIv_zhileng.setImageResource(R.mipmap.kongtiao_btn_zhileng_selected);
                } else if (setModeBinary.equals("04")) { // 制热
                    mIv_zhire.setImageResource(R.mipmap.kongtiao_btn_zhire_selected);
                } else if (setModeBinary.equals("02")) { // 除湿
                    mIv_chusi.setImageResource(R.mipmap.kongtiao_btn_chushi_selected);
                } else if (setModeBinary.equals("03")) { // 送风
                    mIv_songfeng.setImageResource(R.mipmap.kongtiao_btn_songfeng_selected);
                }

                // 第8组有风速信息
                // 风速:
                String windModeBinary = arg[7];
                // Byte 7 uses the fan-speed tag values; mute and strong come from the status bits
                // instead.
                if (windModeBinary.equals("00")) {
                    mIv_zidong.setImageResource(R.mipmap.kongtiao_btn_auto_selected);
                } else if (windModeBinary.equals("01")) {
                    mIv_mansu.setImageResource(R.mipmap.kongtiao_btn_mansu_selected);
                } else if (windModeBinary.equals("02")) {
                    mIv_zhongsu.setImageResource(R.mipmap.kongtiao_btn_zhongsu_selected);
                } else if (windModeBinary.equals("03")) {
                    mIv_kuaisu.setImageResource(R.mipmap.kongtiao_btn_kuaisu_selected);
                }
                // 扫风
                String sweepingWindBinary = arg[8];
                // A byte 8 of 00 means sweeping. This matches the toggle in viewClickEvent, which
                // writes 00 when sweeping was off.
                if (sweepingWindBinary.equals("00")) {
                    mIsSweepingWind = true;
                    mIv_saofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_selected);
                }

                if (mIsStrength) {
                    mIv_qiangjing.setImageResource(R.mipmap.kongtiao_btn_qiangjing_selected);
                }
                if (mIsSlepping) {
                    mIv_jingyin.setImageResource(R.mipmap.kongtiao_btn_jingyin_selected);
                }

            } else {
                // When the device is off, the arc drops to 0 and every button keeps its base
                // image.
                ibPower.setSelected(false);//关
                asbTemp.setProgress(0);//温度
            }


            // If the OID "1" state is "1" while the code says off, the panel is redrawn from the
            // OID values instead, and that redraw also rewrites the stored infrared code from
            // them.
            String isCtrlDev = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "1");
            if ("1".equals(isCtrlDev)) {
                if (!mIsPowerOn) {
                    updateDeviceUIWithCmd();
                }
            }
        }
    }

    /**
     * 根据设备状态更新界面
     */
    private void updateDeviceUIWithCmd() {
        // Same OID-based redraw as the rw "2" branch of updateDeviceUI, but onMoonEvent calls it
        // for incoming reports on any device type. Afterwards it rebuilds the infrared code from
        // the same values through updateInfraredCode.
        String power = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        String temperature = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TEMP);
        String setTemp = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
        String setMode = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_MODE);//模式
        String windPower = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_POWER);//风力
        String sweepingWind = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SWEEPING_WIND);//扫风
        String windDirection = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_DIRECTION);//风向
        mIsPowerOn = !StringUtils.isEmpty(power) && !power.equals("0");


        // 重置整个视图
        setImageBtn(mIv_zhileng, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_zhileng_default, R.mipmap.kongtiao_btn_zhileng_blue);
        setImageBtn(mIv_zhire, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_zhire_default, R.mipmap.kongtiao_btn_zhire_blue);
        setImageBtn(mIv_chusi, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_chushi_default, R.mipmap.kongtiao_btn_chushi_blue);
        setImageBtn(mIv_songfeng, mIsPowerOn && mListOid.contains(OID_SET_MODE) ? 0 : 1, R.mipmap.kongtiao_btn_songfeng_default, R.mipmap.kongtiao_btn_songfeng_blue);
        setImageBtn(mIv_zidong, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_auto_default, R.mipmap.kongtiao_btn_zidong_blue);
        setImageBtn(mIv_mansu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_mansu_default, R.mipmap.kongtiao_btn_mansu_blue);
        setImageBtn(mIv_zhongsu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_zhongsu_default, R.mipmap.kongtiao_btn_zhongsu_blue);
        setImageBtn(mIv_kuaisu, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_kuaisu_default, R.mipmap.kongtiao_btn_kuaisu_blue);
        setImageBtn(mIv_saofeng, mIsPowerOn && mListOid.contains(OID_SWEEPING_WIND) ? 0 : 1, R.mipmap.kongtiao_btn_saofeng_default, R.mipmap.kongtiao_btn_saofeng_blue);
        setImageBtn(mIv_fengxiang, mIsPowerOn ? 0 : 1, R.mipmap.kongtiao_btn_fengxiang_default, R.mipmap.kongtiao_btn_fengxiang_blue);
        setImageBtn(mIv_qiangjing, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_qiangjing_default, R.mipmap.kongtiao_btn_qiangjing_blue);
        setImageBtn(mIv_jingyin, mIsPowerOn && mListOid.contains(OID_WIND_POWER) ? 0 : 1, R.mipmap.kongtiao_btn_jingyin_default, R.mipmap.kongtiao_btn_jingyin_blue);


        if (mIsPowerOn) {
            ibPower.setSelected(true);//开
            if (!StringUtils.isEmpty(setTemp)) {
                int st = Integer.parseInt(setTemp);
                int temp = st - TEMPERATURE_BASE;
                mTv_wendu.setText(setTemp);
                asbTemp.setProgress(temp2Progress(temp));
            }
            if (StringUtils.isEmpty(temperature)) {
                temperature = 16 + "";
            }
            // menu
            if (!StringUtils.isEmpty(setMode)) {
                if (setMode.equals("1")) {// 制冷
                    mIv_zhileng.setImageResource(R.mipmap.kongtiao_btn_zhileng_selected);
                } else if (setMode.equals("4")) {// 制热
                    mIv_zhire.setImageResource(R.mipmap.kongtiao_btn_zhire_selected);
                } else if (setMode.equals("2")) {// 除湿
                    mIv_chusi.setImageResource(R.mipmap.kongtiao_btn_chushi_selected);
                } else if (setMode.equals("3")) {// 送风
                    mIv_songfeng.setImageResource(R.mipmap.kongtiao_btn_songfeng_selected);
                }
            }
            // 风速
            if (!StringUtils.isEmpty(windPower)) {
                if (windPower.equals("0")) {// 风速自动
                    mIv_zidong.setImageResource(R.mipmap.kongtiao_btn_auto_selected);
                } else if (windPower.equals("1")) {// 风速慢速
                    mIv_mansu.setImageResource(R.mipmap.kongtiao_btn_mansu_selected);
                } else if (windPower.equals("2")) {// 风速中速
                    mIv_zhongsu.setImageResource(R.mipmap.kongtiao_btn_zhongsu_selected);
                } else if (windPower.equals("3")) {// 风速快速
                    mIv_kuaisu.setImageResource(R.mipmap.kongtiao_btn_kuaisu_selected);
                } else if (windPower.equals("4")) {// 风速静音
                    mIv_jingyin.setImageResource(R.mipmap.kongtiao_btn_jingyin_selected);
                } else if (windPower.equals("5")) {// 风速强劲
                    mIv_qiangjing.setImageResource(R.mipmap.kongtiao_btn_qiangjing_selected);
                }
            }
            // 扫风
            if (!StringUtils.isEmpty(sweepingWind)) {
                if (sweepingWind.equals("1")) {// 扫风
                    mIsSweepingWind = true;
                    mIv_saofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_selected);
                }
            }
            AppLog.e("===========", "power:" + power + ",temp:" + temperature + ",setTemp:" + setTemp + ",setMode:" + setMode + ",windPower:" + windPower + ",sweepingWind:" + sweepingWind);

        } else {//关
            ibPower.setSelected(false);
            asbTemp.setProgress(0);//温度
        }
        // Gives the direction dialog the OIDs reported so far, as the OID branch of updateDeviceUI
        // does.
        mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, mListOid_infrared);
        // Keeps the stored infrared code in step with the reported OID values, so the next
        // infrared command starts from the state the device reported.
        updateInfraredCode();
    }

    /**
     * 根据设备状态更新空调红外码并保存
     */
    private void updateInfraredCode() {
        //获取空调码
        mCurrentInfraredCMDCode = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), INFRARED_DEFINED_OID);
        // Starts from the stored code, or from the default code when none or "0" is stored.
        if (StringUtils.isEmpty(mCurrentInfraredCMDCode) || "0".equals(mCurrentInfraredCMDCode)) {
            mCurrentInfraredCMDCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
        }
        String power = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        String setTemp = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
        String setMode = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_MODE);
        String windPower = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_POWER);

        mIsPowerOn = !StringUtils.isEmpty(power) && !power.equals("0");
        // Power rewrites byte 15 as a whole: 21 has bit 0 set and 20 does not, and both clear the
        // mute and strong bits. If no group number is known yet, each getInfraredVal call returns
        // without editing, and the loaded code is stored unchanged.
        String powerCmdVal = mIsPowerOn ? "10,21" : "10,20";
        getInfraredVal(powerCmdVal);

        // A set temperature of "26" becomes offset 10, written as a into byte 6 and padded to 0a
        // by getInfraredVal. Values below 16 are clamped to offset 0.
        int temp = Integer.parseInt(setTemp);
        int value = temp - TEMPERATURE_BASE;
        if (value < 0) {
            value = 0;
        }
        String tempOffsetHex = Integer.toHexString(value);
        getInfraredVal("1," + tempOffsetHex);
        // Mode and fan values go in as reported, into bytes 5 and 7, so a one-digit value such as
        // "1" is padded to 01.
        getInfraredVal("0," + setMode);
        getInfraredVal("2," + windPower);
        // The edited code is stored both as this epid's OID 255 state and as its saved argument,
        // which initData and updateDeviceUI read back.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), INFRARED_DEFINED_OID, mCurrentInfraredCMDCode);
        MyApplication.getInstance().setAirConditionerArg(mDeviceViewBean.getEpid(), mCurrentInfraredCMDCode);
    }

    /**
     * 匹配码预设组(P0-P7)
     */
    private static final String INFRARED_DEFINED_STATUS = "3";
    /**
     * OID under which the whole infrared code is sent and cached for each epid.
     */
    private static final String INFRARED_DEFINED_OID = "255";
    /**
     * 温度设置
     */
    private static final String TEMP_DEFINED_STATUS = "1";
    /**
     * 状态字节(开关、强劲、静音)
     */
    private static final String POWER_DEFINED_STATUS = "10";
    /**
     * 默认红外码
     */
    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";

    /**
     * Every click first beeps and vibrates, and is then ignored while isMatching is set. The
     * infrared path edits the current code, sends it whole under OID 255, and redraws from the
     * edited code. The OID path sends one OID value and does not redraw here.
     */
    @Override
    public void viewClickEvent(View v) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        if (isMatching) { // 判断当前设备是否正在被控制,如是,则return;
            return;
        }
        // The infrared path needs a group number; without one, a click only shows a toast.
        if (mIsInfraredMatchingCode) {//匹配码
            if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
                BdToastUtil.show("该空调暂未匹配");
                return;
            } else {
                //如果有，且是开关电源则例外
                if (v.getId() == R.id.ib_power) {
                    DeviceViewBean parentBean = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
                    DeviceViewBean lightViewBean = new DeviceViewBean();
                    if (parentBean != null) {
                        if ("0x010C8604".equals(parentBean.getModel()) || "0x010C8605".equals(mDeviceViewBean.getModel()) || "0x010C8606".equals(mDeviceViewBean.getModel())) {

                            for (int i = 0; i < parentBean.getSub().getsLightBeanList().size(); i++) {

                                String epid = parentBean.getSub().getsLightBeanList().get(i).getEpid();
                                DeviceViewBean epidDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                                if (epidDeviceViewBean != null) {
                                    int etype = Integer.parseInt(epidDeviceViewBean.getEtype(), 16);
                                    int ctype = Integer.parseInt(epidDeviceViewBean.getCtype());
                                    if (etype==23) {
                                        lightViewBean =epidDeviceViewBean;
                                    }

                                }

                            }

                            String lightState = MyApplication.getInstance().getCurrentDeviceState(lightViewBean.getEpid(),"1");
                            if (lightState.equals("0")) {
                                String format = String.format("请先打开%s的通断器后，再开空调", parentBean.getName());
                                BdToastUtil.show(format);
                                return;
                            }
                        }
                    }
                } else if (!mIsPowerOn) {
                    BdToastUtil.show("请先开机");
                    return;
                }
            }

            String cmdVal;
            switch (v.getId()) {
                case R.id.ib_power://电源
                    // Toggles from the last drawn state: on writes 20 into byte 15 to switch off,
                    // and off writes 21.
                    String s = mIsPowerOn ? "10,20" : "10,21";
                    cmdVal = getInfraredVal(s);
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                case R.id.view_zhileng://制冷
                case R.id.view_zhire://制热
                case R.id.view_songfeng://送风
                case R.id.view_zidong://自动
                case R.id.view_mansu://慢速
                case R.id.view_zhongsu://中速
                case R.id.view_kuaisu://快速
                    // The tag gives the byte and the value: "2,2" writes 02 into byte 7 for medium
                    // speed.
                    cmdVal = getInfraredVal(v.getTag().toString().trim());
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                case R.id.view_chusi://除湿
                    cmdVal = getInfraredVal(mView_chushi.getTag().toString().trim());
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                case R.id.view_qiangjing://强劲
                    // Flips bit 4 of byte 15 and writes the whole byte back: byte 21 with strong
                    // off gains bit 4 and becomes 31.
                    cmdVal = getInfraredVal(POWER_DEFINED_STATUS + "," + getSpecialHexVal(4, mIsStrength ? "0" : "1"));
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                case R.id.view_jingyin://静音
                    // Works the same way on bit 1: byte 21 with mute off becomes 23.
                    cmdVal = getInfraredVal(POWER_DEFINED_STATUS + "," + getSpecialHexVal(1, mIsSlepping ? "0" : "1"));
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                case R.id.view_fengxiang://风向
                    // In infrared mode this button opens the P0 to P7 code-group dialog, not a
                    // direction list.
                    mBottomGridView_Dialog_matchingCode.show();
                    break;
                case R.id.view_shaofeng://扫风
                    // Sweep toggles byte 8, writing 00 when sweeping was off and 03 when it was
                    // on.
                    cmdVal = getInfraredVal("3," + (mIsSweepingWind ? "03" : "00"));
                    sendMqttControlDevMsg(INFRARED_DEFINED_OID, cmdVal);
                    updateDeviceUI(true);
                    break;
                default:
                    break;
            }

        } else {
            //如果有，且是开关电源则例外
            if (v.getId() == R.id.ib_power) {
            } else if (!mDeviceViewBean.getDeviceCmdBean().getRw().equals("1") && !mIsPowerOn) {
                BdToastUtil.show("请先开机");
                return;
            }
            // Before sending, each case checks that the device listed the OID in its command set
            // and otherwise shows a not-supported message. Mode values (1 cool, 4 heat, 2 dry, 3
            // fan) and fan values (0 auto to 3 fast, 4 mute, 5 strong) match what updateDeviceUI
            // reads back.
            switch (v.getId()) {
                case R.id.ib_power://电源
                    if (!mListOid.contains(OID_POWER)) {
                        showNoneOptMsg("开关");
                        return;
                    }

                    // Power toggles from the last drawn state: on sends 0 and off sends 1.
                    if (mIsPowerOn) { // 是否开机
                        sendMqttControlDevMsg(OID_POWER, "0");
                    } else {
                        sendMqttControlDevMsg(OID_POWER, "1");
                    }
                    break;
                case R.id.view_zhileng://制冷
                    if (!mListOid.contains(OID_SET_MODE)) {
                        showNoneOptMsg("制冷");
                        return;
                    }
                    sendMqttControlDevMsg(OID_SET_MODE, "1");
                    break;
                case R.id.view_zhire://制热
                    if (!mListOid.contains(OID_SET_MODE)) {
                        showNoneOptMsg("制热");
                        return;
                    }
                    sendMqttControlDevMsg(OID_SET_MODE, "4");
                    break;
                case R.id.view_chusi://除湿
                    if (!mListOid.contains(OID_SET_MODE)) {
                        showNoneOptMsg("除湿");
                        return;
                    }
                    sendMqttControlDevMsg(OID_SET_MODE, "2");
                    break;
                case R.id.view_songfeng://送风
                    if (!mListOid.contains(OID_SET_MODE)) {
                        showNoneOptMsg("送风");
                        return;
                    }
                    sendMqttControlDevMsg(OID_SET_MODE, "3");
                    break;
                case R.id.view_zidong://自动模式
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("自动");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "0");
                    break;
                case R.id.view_mansu://慢速
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("慢速");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "1");
                    break;
                case R.id.view_zhongsu://中速
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("中速");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "2");
                    break;
                case R.id.view_kuaisu://快速
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("快速");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "3");
                    break;
                case R.id.view_qiangjing://强劲
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("强劲");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "5");
                    break;
                case R.id.view_jingyin://静音
                    if (!mListOid.contains(OID_WIND_POWER)) {
                        showNoneOptMsg("静音");
                        return;
                    }
                    sendMqttControlDevMsg(OID_WIND_POWER, "4");
                    break;
                case R.id.view_fengxiang://风向
                    // The direction list is refreshed with the OIDs reported so far before the
                    // dialog opens. Choosing an item sends that item's own OID and value.
                    mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, mListOid_infrared);
                    mBottomGridViewDialog.show();
                    break;
                case R.id.view_shaofeng://扫风
                    if (!mListOid.contains(OID_SWEEPING_WIND)) {
                        showNoneOptMsg("扫风");
                        return;
                    }
                    sendMqttControlDevMsg(OID_SWEEPING_WIND, "1");
                    break;
                default:
                    break;
            }

        }

    }

    public static final String ACTIONBAR_TITLE_HWXX = "红外学习";
    public static final String ACTIONBAR_TITLE_JSXX = "结束学习";

    private static final int CODE_REQUEST_MATCHING = 100;
    private static final int CODE_REQUEST_LEARNING = 200;

    private static final int REQUEST_CODE_AIR_CONDITIONER = 101;//空调设备界面返回Code
    private static final int REQUEST_CODE_UPDATE_DEVICE = 102;//修改设备所属分组Code

    /**
     * Handles two event types. Type 9 carries an MqttResponse whose entries for this epid trigger
     * redraws and record the reported OIDs. Type 50 refetches group numbers for rw "1" devices and
     * calls updateXmlForSingle with "app,dev" for this device's gateway MAC.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            // A "result" response while isMatching is set clears the flag and opens
            // InfraredLearnFragment. Clearing the flag first lets clicks through again.
            if ("result".equals(response.getType()) && isMatching) {//如果返回_设备控制心跳
                isMatching = false;
                // The learning screen receives this device's bean. When it returns,
                // onFragmentResult reloads the group numbers.
                InfraredLearnFragment fragment = new InfraredLearnFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                fragment.setArguments(bundle);
                startForResult(fragment, CODE_REQUEST_LEARNING);
            }
            List<MqttCmd> cmdList = response.getEps();
            if (cmdList != null && !cmdList.isEmpty()) {
                boolean isMySubmit = false;
                // Each entry for this epid redraws the panel from the OID values. When the
                // device's control type is "10", one redraw is enough and the scan stops.
                for (MqttCmd cmd : cmdList) {
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        isMySubmit = true;
                        updateDeviceUIWithCmd();
                        if(mDeviceViewBean.getCtrlType().equals("10")){
                            break;
                        }
                    }
                }
                if (isMySubmit) {//判断是否是本设备的数据
                    // 红外学习的
                    long newTime = new Date().getTime();
                    // Each matching entry's OID is recorded once in mListOid_infrared, which the
                    // direction dialog receives, and the panel is redrawn again.
                    if (newTime - mInfraredLearningTime > 0) {
                        for (MqttCmd epIInfo : cmdList) {
                            if (epIInfo.getEpid().equals(mDeviceViewBean.getEpid())) {
                                if (!mListOid_infrared.contains(epIInfo.getOid())) {  //去除重复的操作,避免在界面上重复生成
                                    mListOid_infrared.add(epIInfo.getOid());
                                }
                                updateDeviceUIWithCmd();
                            }
                        }
                    }
                }
            }
        }else if(event.getType() == 50){
            //获取最新状态
            if(mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")){
                postInfraredList();
            }
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
        }
    }

    /**
     * Any child fragment result, including one from the learning screen, triggers a fresh
     * group-number request, so a newly learned or matched group takes effect.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        postInfraredList();

    }

    /**
     * Fetches the code group of every infrared device. On status "0" each epid's code value is
     * cached in MyApplication, and this device's value becomes mCurrentCodeGroupNum, which enables
     * the infrared commands. Other statuses show the server's message, failures show a generic
     * toast, and network errors are silent.
     */
    private void postInfraredList() {
        AoogeeApi.getInstance().postInfraedList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String date, Object object) throws Exception {
                InfraredValue infraredValue = (InfraredValue) object;
                if ("0".equals(infraredValue.getStatus())) {
                    List<InfraredValue.InfraInfo> infraInfoList = infraredValue.getInfraInfoList();
                    for (InfraredValue.InfraInfo infra : infraInfoList) {
                        MyApplication.getInstance().setInfraredCode(infra.getEpid(), infra.getCodeValue());
                        if (infra.getEpid().equals(mDeviceViewBean.getEpid())) {
                            mCurrentCodeGroupNum = infra.getCodeValue();
                        }
                    }
                } else {
                    BdToastUtil.show(infraredValue.getMsg());
                }
            }

            @Override
            public void onFailure(String date, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Converts arc progress to the offset above 16 degrees by integer division, so 57 gives 11.
     */
    private int progress2Temp(int progress) {
        return (progress / MULTIPLICATION_FACTOR);
    }

    /**
     * Rounds progress down to a multiple of 5, so 57 gives 55 and 4 gives 0.
     */
    private int progressConvert(int progress) {
        return (progress / MULTIPLICATION_FACTOR * MULTIPLICATION_FACTOR);
    }

    /**
     * Converts an offset to arc progress, so 10 gives 50; this is the inverse of progress2Temp for
     * multiples of 5.
     */
    private int temp2Progress(int temp) {
        return (temp * MULTIPLICATION_FACTOR);
    }

    /**
     * Returns byte 15 of the current code with bit index set to val, as hex, and leaves the stored
     * code unchanged. The byte is turned into binary digits and reversed so that index 0 is the
     * lowest bit, then reversed back and converted to hex. Returns an empty string when no group
     * number is known.
     */
    private String getSpecialHexVal(int index, String val) {
        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
            return "";
        }
        // 62 characters is 21 two-digit bytes plus 20 spaces, the length of the default code; any
        // longer code is replaced by the default before parsing.
        if (mCurrentInfraredCMDCode.length() > 62) {
            mCurrentInfraredCMDCode = CMD_VAL_OPEN;
        }
        List<String> hList = Arrays.asList(StringUtils.parseHex2BinaryStr(mCurrentInfraredCMDCode.split(AppConfig.SEPARATOR_BLANK)[15]).split(""));
        Collections.reverse(hList);
        if (hList.size() > index) {
            hList.set(index, val);
        } else {
            int size = index - hList.size() + 1;
            for (int i = 0; i < size; i++) {
                hList.add("0");
            }
            hList.add(val);
        }
        Collections.reverse(hList);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < hList.size(); i++) {
            stringBuffer.append(hList.get(i));
        }
        String s = stringBuffer.toString();
        AppLog.e("getSpecialHexVal=======================", s);
        // The result is one byte's hex, which callers prefix with "10," so that getInfraredVal
        // writes it into byte 15.
        return StringUtils.parseBinary2HexStr(s);
    }

    /**
     * 按指令修改当前红外码并返回新的红外码
     * @param cmdVal "字节位置,值"
     * @return 新的红外码
     */
    private String getInfraredVal(final String cmdVal) {
        // Without a group number nothing is edited, an empty string is returned, and the stored
        // code stays unchanged.
        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
            return "";
        }
        // Applies the same length limit as getSpecialHexVal.
        if (mCurrentInfraredCMDCode.length() > 62) {
            mCurrentInfraredCMDCode = CMD_VAL_OPEN;
        }
        String[] arr = mCurrentInfraredCMDCode.split(AppConfig.SEPARATOR_BLANK);
        // The group number becomes a four-digit hex string split across bytes 3 and 4, low byte
        // first: for 012C, byte 3 gets 2C and byte 4 gets 01.
        String s = StringUtils.getDigitHexStr(Integer.parseInt(mCurrentCodeGroupNum), 4);
        String highByte = s.substring(0, 2);
        String lowByte = s.substring(2, 4);
        arr[3] = lowByte;
        arr[4] = highByte;
        String[] split = cmdVal.split(AppConfig.SEPARATOR_DOTE);
        // The command's first number is the index minus 5, so "1,0A" writes 0A into byte 6 and
        // "10,21" writes 21 into byte 15. A value that is not exactly two characters long gets a
        // leading 0.
        int state = Integer.parseInt(split[0]);
        String val = split[1];
        arr[state + 5] = val.length() != 2 ? "0" + val : val;
        // 前19个字节求和作为校验码
        int checkCode = 0;
        // The checksum is the sum of bytes 0 to 18 taken mod 255 and stored in byte 19, so a sum
        // of 600 gives 90, written as two hex digits. Byte 20 and any later bytes are left as they
        // are.
        for (int i = 0; i < arr.length; i++) {
            if (i < 19) {
                checkCode += Integer.parseInt(arr[i], 16);
            }
        }
        arr[19] = StringUtils.getDigitHexStr(checkCode % 255, 2);
        String tempVal = "";
        for (int i = 0; i < arr.length; i++) {
            tempVal += arr[i];
            if (i < arr.length - 1) {
                tempVal += AppConfig.SEPARATOR_BLANK;
            }
        }
        // The edited code replaces mCurrentInfraredCMDCode, so successive calls build on each
        // other's edits, which updateInfraredCode relies on.
        mCurrentInfraredCMDCode = tempVal;
        return tempVal;
    }
}
