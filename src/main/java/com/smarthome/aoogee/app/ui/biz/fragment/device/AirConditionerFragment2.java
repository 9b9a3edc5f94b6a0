/*
 * Drives an air-conditioner control screen. It splits the device's command list into
 * wind-direction, fan-speed and extra lists and sizes the temperature dial. It draws power, mode,
 * fan, swing and room temperature from cached device state, and posts each user change on EventBus
 * as an MQTT control request. State queries are posted once, or repeated every ten seconds through
 * a Handler. Incoming MQTT responses for this device or a linked child endpoint trigger a redraw.
 * When the device has a parent endpoint, a child-list lookup fills mAirConEpidList, and controls
 * then go to those endpoints instead.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceCmdBean;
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
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/****
 * 空调页面
 */
public class AirConditionerFragment2 extends BaseSupportBackFragment {
    /**
     * Bundle key for the serialized DeviceViewBean. initParams reads it, together with
     * IS_FRAGMENT, from the bundle passed to initParams, while IS_POP is read from the fragment
     * arguments.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String IS_FRAGMENT = "is_fragment";
    public static final String IS_POP = "is_pop";
    /**
     * Request codes for the device-detail and group-editor activities started from the title bar's
     * right icon; onActivityResult only passes results on to the base class.
     */
    private static final int REQUEST_CODE_AIR_CONDITIONER = 0X65;
    private static final int REQUEST_CODE_UPDATE_DEVICE = 0X66;

    /* * 空调属性说明**/
    /*
     * 电源
     */
    public final static String OID_POWER = "1";
    /*
     * 设定温度
     */
    public final static String OID_SET_TEMP = "2";
    /*
     * 设定模式
     */
    public final static String OID_SET_MODE = "3";
    /*
     * 风扇档位
     */
    public final static String OID_WIND_POWER = "4";
    /*
     * 扫风
     */
    public final static String OID_SWEEPING_WIND = "5";
    /*
     * 环境温度（回读属性）
     */
    public final static String OID_TEMP = "6";
    /*
     * 风向
     */
    public final static String OID_WIND_DIRECTION = "9";

    /*** 空调属性说明 end */

    /* * 空调模式 **/
    private static final String MODEL_CLOD = "1";//制冷
    private static final String MODEL_WET = "2"; //除湿
    private static final String MODEL_WIND = "3";//送风
    private static final String MODEL_HEATING = "4";//制热

    /**
     * 空调风速
     **/
    // 0 - auto(自动档)
    private static final String WIND_AUTO = "0";
    // 1 - slow(1档)
    private static final String WIND_SLOW = "1";
    // 2 - mid(中档)
    private static final String WIND_MID = "2";
    // 3 - quick(高档)
    private static final String WIND_QUICK = "3";
    // 4 - silence(静音)
    private static final String WIND_SILENCE = "4";
    // 5 - strong(强劲)
    private static final String WIND_STRONG = "5";

    // 强劲图片
    private static int ICON_RES_WIND_STRONG = R.mipmap.kongtiao_btn_qiangjing_default;
    // 强劲选中时图片
    private static int ICON_RES_WIND_STRONG_WHITE = R.mipmap.kongtiao_btn_qiangjing_selected;
    // 静音图片
    private static int ICON_RES_WIND_SILENCE = R.mipmap.kongtiao_btn_jingyin_default;
    // 静音选中时图片
    private static int ICON_RES_WIND_SILENCE_WHITE = R.mipmap.kongtiao_btn_jingyin_selected;

    /**
     * View references bound once in initView. The mode, fan-speed and swing image views are
     * redrawn by selectModel, selectWindSpeed and updateUI, which switch each one between its
     * default and selected icon.
     */
    View vStatusBar;
    ArcSeekBar asb;
    TextView tvTemp;
    ImageView ivPower;
    ImageView ivPowerOff;
    ImageView ivPowerOn;
    ImageView ivZhileng;
    ImageView ivZhire;
    ImageView ivChushi;
    ImageView ivSongfeng;
    ImageView ivZidong;
    ImageView ivMansu;
    ImageView ivZhongsu;
    ImageView ivKuaisu;
    ImageView ivSaofeng;
    ImageView ivFengxiang;
    ImageView ivQiangjing;
    ImageView ivJingyin;
    ImageView ivMore;
    TextView tvEnvi;

    LinearLayout llContent;
    RelativeLayout rlBtn;

    /**
     * Labels for fan levels 1 to 5. updateWind overwrites each one with the name of the fan-power
     * command whose value matches that slot.
     */
    TextView tvWind1;
    TextView tvWind2;
    TextView tvWind3;
    TextView tvWind4;
    TextView tvWind5;

    MyActionBar mMyActionBar;

    /**
     * Commands with the wind-direction oid, offered as choices in the bottom dialog when the
     * direction button is tapped.
     */
    private final List<DeviceIBean> mList_windDir = new ArrayList<>();
    /**
     * Commands whose numeric id is above 19, offered in the bottom dialog by the more button;
     * while this list is empty the more button is hidden.
     */
    private final List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    /**
     * Oids already taken from the remaining commands, used to keep only one command per oid.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Child endpoint ids found by checkBind485. When this list is non-empty and the device has a
     * parent endpoint, controls go to these endpoints instead of the device's own epid, and
     * responses for them also redraw the screen.
     */
    private final List<String> mAirConEpidList = new ArrayList<>();
    /**
     * Fan-power commands; updateWind sorts them and uses their values and names to label the fan
     * buttons and choose their icons.
     */
    private final List<DeviceIBean> mListWindPower = new ArrayList<>();

    DeviceViewBean mDeviceViewBean;
    boolean isFragment;
    boolean isPop;
    boolean isPreset;

    /**
     * Online state read from the application cache; "1" marks the device offline and adds a suffix
     * to the title.
     */
    String isOffLine;
    /**
     * Set from the bean in initTitle. A group is not queried on start, and when a command is sent
     * its state is written to the cache locally.
     */
    boolean isGroup;
    private BottomGridViewDialog mBottomGridViewDialog;

    /**
     * Temperature dial range in whole degrees, set by initAirConCap. The dial uses five progress
     * steps per degree, so the maximum progress is (tempHigh - tempLow) * 5.
     */
    int tempLow;
    int tempHigh;
    /**
     * Handler message that re-runs the looping status query; onDestroy removes any pending ones.
     */
    private static final int MSG_WHAT_QUERY_STATE = 0X3E9;
    Handler mHandler;

    /**
     * Power state from the cache, refreshed in handleData and updateUI; the main power button
     * sends the opposite of this value.
     */
    boolean mIsPowerOn;

    @Override
    public void onMoonEvent(MessageEvent info) {
        super.onMoonEvent(info);
        switch (info.getType()) {
            case 9:
                MqttResponse mqttResponse = (MqttResponse) info.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                // A response with no endpoint list, or an empty one, is ignored.
                if (eps != null && !eps.isEmpty()) {
                    for (MqttCmd cmds : eps) {
                        if (cmds.getEpid().equals(mDeviceViewBean.getEpid()) || mAirConEpidList.contains(cmds.getEpid())) {
                            updateUI(cmds.getEpid());
                        }
                    }
                }
                break;
            case 25:
                checkBind485();
                break;
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // The device bean and the embed flag come from the bundle passed in; the pop and preset
        // flags come from the arguments. Swipe-back is enabled only when the screen can be popped.
        mDeviceViewBean = (DeviceViewBean) savedInstanceState.getSerializable(KEY_DEVICE_BEAN);
        isFragment = savedInstanceState.getBoolean(IS_FRAGMENT, false);
        isPop = getArguments().getBoolean(IS_POP, true);
        isPreset = getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);
    }

    @Override
    public void initView(View rootView) {
        rlBtn = findView(R.id.rl_btn);
        llContent = findView(R.id.ll_content);
        mMyActionBar = findView(R.id.myActionBar);
        tvTemp = findView(R.id.tv_wendu);
        ivPower = findView(R.id.iv_power);
        ivPower.setOnClickListener(this);
        asb = findView(R.id.arc_seek_bar);
        findView(R.id.view_zhileng).setOnClickListener(this);
        findView(R.id.view_zhire).setOnClickListener(this);
        findView(R.id.view_chushi).setOnClickListener(this);
        findView(R.id.view_songfeng).setOnClickListener(this);
        findView(R.id.view_zidong).setOnClickListener(this);
        findView(R.id.view_mansu).setOnClickListener(this);
        findView(R.id.view_zhongsu).setOnClickListener(this);
        findView(R.id.view_kuaisu).setOnClickListener(this);
        findView(R.id.view_saofeng).setOnClickListener(this);
        findView(R.id.view_fengxiang).setOnClickListener(this);
        findView(R.id.view_qiangjing).setOnClickListener(this);
        findView(R.id.view_jingyin).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        ivZhileng = findView(R.id.iv_zhileng);
        ivZhire = findView(R.id.iv_zhire);
        ivChushi = findView(R.id.iv_chushi);
        ivSongfeng = findView(R.id.iv_songfeng);
        ivZidong = findView(R.id.iv_zidong);
        ivMansu = findView(R.id.iv_mansu);
        ivZhongsu = findView(R.id.iv_zhongsu);
        ivKuaisu = findView(R.id.iv_kuaisu);
        ivSaofeng = findView(R.id.iv_saofeng);
        ivFengxiang = findView(R.id.iv_fengxiang);
        ivQiangjing = findView(R.id.iv_qiangjing);
        ivJingyin = findView(R.id.iv_jingyin);
        vStatusBar = findView(R.id.statusBar);
        ivPowerOff = findView(R.id.iv_power_off);
        ivPowerOff.setOnClickListener(this);
        ivPowerOn = findView(R.id.iv_power_on);
        ivPowerOn.setOnClickListener(this);
        tvEnvi = findView(R.id.tv_envi);
        ivMore = findView(R.id.iv_more);
        // Embedded use drops the background, status bar and action bar so the host screen supplies
        // them; standalone use shows all three.
        if (isFragment) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }

        tvWind1 = findView(R.id.tv_wind_1);
        tvWind2 = findView(R.id.tv_wind_2);
        tvWind3 = findView(R.id.tv_wind_3);
        tvWind4 = findView(R.id.tv_wind_4);
        tvWind5 = findView(R.id.tv_wind_5);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_air_conditioner_vrv;
    }

    @Override
    public void initData() {
        // Order matters. initTitle sets isGroup, initListener creates the bottom dialog and
        // initAirConCap sets the temperature range, and handleView and updateUI rely on all three.
        initTitle();

        initListener();

        initAirConCap();

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // handleData reads the cached power state and sorts the device's commands into the
                // wind-direction, fan-power and more lists; handleView then reads those lists.
                mIsPowerOn = "1".equals(MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER));

                List<DeviceIBean> list = new ArrayList<>();
                DeviceCmdBean bean = mDeviceViewBean.getDeviceCmdBean();
                if (bean != null) {
                    List<DeviceIBean> deviceIBeanList = bean.getmDeviceIList();
                    for (int i = 0; i < deviceIBeanList.size(); i++) {
                        DeviceIBean deviceIBean = deviceIBeanList.get(i);
                        String oid = deviceIBean.getOid();
                        // Each command lands in one place, tested in this order: oid 9 goes to
                        // wind direction, oid 4 to fan power, an id above 19 to more, and anything
                        // else is kept once per oid. The id must be a numeric string, because
                        // Integer.parseInt throws otherwise.
                        if (deviceIBean.getOid().equals(OID_WIND_DIRECTION)) {
                            mList_windDir.add(deviceIBean);
                        } else if (deviceIBean.getOid().equals(OID_WIND_POWER)) {
                            mListWindPower.add(deviceIBean);
                        } else if (Integer.parseInt(deviceIBean.getId()) > 19) {
                            mList_othersDeviceCmdBean.add(deviceIBean);
                        } else {
                            if (!mListOid.contains(oid)) {
                                mListOid.add(oid);
                                list.add(deviceIBean);
                            }
                        }
                    }
                }

            }

            @Override
            public void handleView() {
                // The Handler must exist before any looping query, because
                // sendMqttSearchDevStatusMsgLoop schedules its next run on it. Each
                // MSG_WHAT_QUERY_STATE message posts a query and schedules another, so a query
                // goes out every ten seconds until onDestroy.
                mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_WHAT_QUERY_STATE:
                                sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                                break;
                        }
                        return false;
                    }
                });
                // Groups are drawn from the cache only. Control types "10" and "11" are queried
                // once, and any other type is polled repeatedly.
                if (isGroup) {
                    updateUI(mDeviceViewBean.getEpid());
                } else {
                    if ("10".equals(mDeviceViewBean.getCtrlType()) ||
                            "11".equals(mDeviceViewBean.getCtrlType())) {
                        sendMqttSearchDevStatusMsg(mDeviceViewBean.getEpid());
                    } else {
                        sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                    }
                }

                // INVISIBLE keeps the more button's space in the layout while hiding it.
                if (mList_othersDeviceCmdBean.size() == 0) {
                    findView(R.id.view_more).setVisibility(View.INVISIBLE);
                } else {
                    findView(R.id.view_more).setVisibility(View.VISIBLE);
                }

                // updateUI draws the current state first. updateWind then relabels the fan buttons
                // and redraws the fan icons, because its icon choice can differ from the icons
                // selectWindSpeed used inside updateUI.
                updateUI(mDeviceViewBean.getEpid());

                updateWind();
            }
        });
    }

    /**
     * Runs when a type-25 event arrives. With no parent endpoint nothing happens and
     * mAirConEpidList is left as it is. Otherwise the child list for this device is fetched; on
     * success the linked endpoints are stored and the first one is queried once.
     */
    private void checkBind485() {
        String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(epidFindParentEpid)) {
            AoogeeApi.getInstance().getTempPanelChildList(mActivity, epidFindParentEpid, "02", mDeviceViewBean.getEpid(), new RequestCallBack() {
                @Override
                public void onSuccess(String strCode, Object object) throws Exception {
                    TempPanelGetChildListResBean bean = (TempPanelGetChildListResBean) object;

                    String panelMode = bean.getPanelMode();

                    // Panel mode "1" replaces the list with every child endpoint, since the
                    // one-child and many-child branches add the same entries. Any other mode
                    // appends only the first child and does not clear the list first.
                    if ("1".equals(panelMode)) {
                        //空调随控
                        mAirConEpidList.clear();
                        int count = bean.getChildElemList().size();
                        if (count == 1) {
                            String childEpid = bean.getChildElemList().get(0).getChildEpid();
                            mAirConEpidList.add(childEpid);
                        } else if (count > 1) {
                            for (int i = 0; i < count; i++) {
                                mAirConEpidList.add(bean.getChildElemList().get(i).getChildEpid());
                            }
                        }
                    } else {
                        //温控面板
                        if (bean.getChildElemList().size() > 0) {
                            String childEpid = bean.getChildElemList().get(0).getChildEpid();
                            mAirConEpidList.add(childEpid);
                        }
                    }

                    // An empty child list makes get(0) throw; the exception is caught and printed,
                    // and no query is sent.
                    try {
                        sendMqttSearchDevStatusMsg(mAirConEpidList.get(0));
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }

                // Failures and network errors are ignored, leaving mAirConEpidList unchanged.
                @Override
                public void onFailure(String strCode, Object object) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    //标题相关
    private void initTitle() {
        // isGroup is read here, so it is set before handleView runs or any command is sent.
        isGroup = mDeviceViewBean.isGroup();
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        // For a device named "Bedroom" with offline state "1", the title becomes "Bedroom (离线)".
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));

        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Back pops the fragment when it was pushed; otherwise it finishes the host
                // activity if one is attached.
                if (isPop) {
                    pop();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // Preset mode replaces the right icon with a save text button. That button only shows a
        // toast and closes the screen; it sends nothing.
        if (isPreset) {
            mMyActionBar.showTextRight();
            mMyActionBar.hideImgRight();
            mMyActionBar.setRightText("保存");
            mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    BdToastUtil.show("保存成功！");
                    if (isPop) {
                        pop();
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        } else {
            // Otherwise the right icon appears only for accounts with edit permission. For a group
            // it opens the group editor with the member epids; for a single device it opens the
            // device detail screen.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    if (isGroup) {
                        List<DeviceViewBean> mList = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                        List<String> epidList = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            epidList.add(mList.get(i).getEpid());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("key_device_bean", mDeviceViewBean.getEpid());
                        bundle.putSerializable("key_device_list", (Serializable) epidList);
                        startActivityForResult(UpdateDeviceGroupActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, DeviceInfoDetailActivity.class);
                        intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                        startActivityForResult(intent, REQUEST_CODE_AIR_CONDITIONER);
                    }
                }
            });
        }
    }

    private void initListener() {
        // Dragging only updates the label. A command is sent only on release, after the progress
        // is snapped to a whole degree. With tempLow 16, releasing at progress 43 snaps to 40 and
        // sends temperature 24.
        asb.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                tvTemp.setText(String.valueOf(progress2Temp(progress)));
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
                seekBar.setProgress(progressConvert(seekBar.getProgress()));
                sendMqttControlDevMsg(OID_SET_TEMP, progress2Temp(seekBar.getProgress()) + "");
            }
        });

        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        // The same dialog serves both the wind-direction list and the more list; a tap sends the
        // chosen command's oid and value.
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean deviceIBean) {
                sendMqttControlDevMsg(deviceIBean.getOid(), deviceIBean.getVal());
            }
        });
    }

    /**
     * Defaults to 16 to 30 degrees, then takes the range from the first set-temperature command's
     * xmlVal, written as low~high or low-high. For example, "18~32" gives tempLow 18, tempHigh 32
     * and a dial maximum of 70. Both parts must be integers; any other format keeps 16 to 30.
     */
    private void initAirConCap() {
        tempLow = 16;
        tempHigh = 30;

        List<DeviceIBean> list = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
        for (int i = 0; i < list.size(); i++) {
            DeviceIBean bean = list.get(i);
            if (!OID_SET_TEMP.equals(bean.getOid())) {
                continue;
            }

            String xmlVal = bean.getXmlVal();
            if (xmlVal.contains("~")) {
                String[] split = xmlVal.split("~");
                tempLow = Integer.parseInt(split[0]);
                tempHigh = Integer.parseInt(split[1]);
            } else if (xmlVal.contains("-")) {
                String[] split = xmlVal.split("-");
                tempLow = Integer.parseInt(split[0]);
                tempHigh = Integer.parseInt(split[1]);
            } else {
                tempLow = 16;
                tempHigh = 30;
            }
            break;
        }
        int max = (tempHigh - tempLow) * 5;
        asb.setMaxValue(max);
    }

    @Override
    public void viewClickEvent(View v) {
        // Every tap plays the button sound and vibrates, whichever view was tapped.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();

        // The main power button toggles based on mIsPowerOn and blanks the temperature at once
        // when switching off. The separate on and off buttons below always send a fixed value.
        if (v.getId() == R.id.iv_power) {
            //电源
            if (mIsPowerOn) {
                sendMqttControlDevMsg(OID_POWER, "0");
                tvTemp.setText("-");
            } else {
                sendMqttControlDevMsg(OID_POWER, "1");
            }
        }

        switch (v.getId()) {
            case R.id.iv_power_off:
                //关机
                sendMqttControlDevMsg(OID_POWER, "0");
                break;
            case R.id.iv_power_on:
                //开机
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            // Mode and fan buttons highlight the choice before sending, so the icons change
            // without waiting for the device. A later response redraws them through updateUI.
            case R.id.view_zhileng:
                //制冷
                selectModel(MODEL_CLOD);
                sendMqttControlDevMsg(OID_SET_MODE, MODEL_CLOD);
                break;
            case R.id.view_zhire:
                //制热
                selectModel(MODEL_HEATING);
                sendMqttControlDevMsg(OID_SET_MODE, MODEL_HEATING);
                break;
            case R.id.view_chushi:
                //除湿
                selectModel(MODEL_WET);
                sendMqttControlDevMsg(OID_SET_MODE, MODEL_WET);
                break;
            case R.id.view_songfeng:
                //送风
                selectModel(MODEL_WIND);
                sendMqttControlDevMsg(OID_SET_MODE, MODEL_WIND);
                break;
            case R.id.view_zidong:
                //自动
                selectWindSpeed(WIND_AUTO);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_AUTO);
                break;
            case R.id.view_mansu:
                //慢速
                selectWindSpeed(WIND_SLOW);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_SLOW);
                break;
            case R.id.view_zhongsu:
                //中速
                selectWindSpeed(WIND_MID);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_MID);
                break;
            case R.id.view_kuaisu:
                //快速
                selectWindSpeed(WIND_QUICK);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_QUICK);
                break;
            case R.id.view_qiangjing:
                //强劲
                selectWindSpeed(WIND_STRONG);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_STRONG);
                break;
            case R.id.view_jingyin:
                //静音
                selectWindSpeed(WIND_SILENCE);
                sendMqttControlDevMsg(OID_WIND_POWER, WIND_SILENCE);
                break;
            // Swing toggles from the cached state: "1" sends "0" and shows the default icon, while
            // anything else, including no state, sends "1" and shows the selected icon.
            case R.id.view_saofeng:
                //扫风
                String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SWEEPING_WIND);
                sendMqttControlDevMsg(OID_SWEEPING_WIND, !"1".equals(currentDeviceState) ? "1" : "0");
                if ("1".equals(currentDeviceState)) {
                    ivSaofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_default);
                } else {
                    ivSaofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_selected);
                }
                break;
            // The bottom dialog is reloaded with the relevant list before each show.
            case R.id.view_fengxiang:
                //风向
                mBottomGridViewDialog.updateUIByState(mList_windDir);
                mBottomGridViewDialog.show();
                break;
            case R.id.view_more:
                mBottomGridViewDialog.updateUIByState(mList_othersDeviceCmdBean);
                mBottomGridViewDialog.show();
                break;
        }
    }

    /**
     * Resets all four mode icons, then highlights the one matching model. A value outside 1 to 4
     * leaves all four unselected, and the switch needs a non-null string.
     */
    private void selectModel(String model) {
        ivZhileng.setImageResource(R.mipmap.kongtiao_btn_zhileng_default);
        ivZhire.setImageResource(R.mipmap.kongtiao_btn_zhire_default);
        ivChushi.setImageResource(R.mipmap.kongtiao_btn_chushi_default);
        ivSongfeng.setImageResource(R.mipmap.kongtiao_btn_songfeng_default);
        switch (model) {
            case MODEL_CLOD:
                ivZhileng.setImageResource(R.mipmap.kongtiao_btn_zhileng_selected);
                break;
            case MODEL_HEATING:
                ivZhire.setImageResource(R.mipmap.kongtiao_btn_zhire_selected);
                break;
            case MODEL_WET:
                ivChushi.setImageResource(R.mipmap.kongtiao_btn_chushi_selected);
                break;
            case MODEL_WIND:
                ivSongfeng.setImageResource(R.mipmap.kongtiao_btn_songfeng_selected);
                break;
        }
    }

    /**
     * Works the same way for fan speed. The strong and silence icons come from static fields that
     * updateWind may change; because they are static, that choice carries over to later instances
     * of this screen.
     */
    private void selectWindSpeed(String speed) {
        ivZidong.setImageResource(R.mipmap.kongtiao_btn_auto_default);
        ivMansu.setImageResource(R.mipmap.kongtiao_btn_mansu_default);
        ivZhongsu.setImageResource(R.mipmap.kongtiao_btn_zhongsu_default);
        ivKuaisu.setImageResource(R.mipmap.kongtiao_btn_kuaisu_default);
        ivQiangjing.setImageResource(ICON_RES_WIND_STRONG);
        ivJingyin.setImageResource(ICON_RES_WIND_SILENCE);
        switch (speed) {
            case WIND_AUTO:
                ivZidong.setImageResource(R.mipmap.kongtiao_btn_auto_selected);
                break;
            case WIND_SLOW:
                ivMansu.setImageResource(R.mipmap.kongtiao_btn_mansu_selected);
                break;
            case WIND_MID:
                ivZhongsu.setImageResource(R.mipmap.kongtiao_btn_zhongsu_selected);
                break;
            case WIND_QUICK:
                ivKuaisu.setImageResource(R.mipmap.kongtiao_btn_kuaisu_selected);
                break;
            case WIND_STRONG:
                ivQiangjing.setImageResource(ICON_RES_WIND_STRONG_WHITE);
                break;
            case WIND_SILENCE:
                ivJingyin.setImageResource(ICON_RES_WIND_SILENCE_WHITE);
                break;
        }
    }

    /**
     * Redraws everything from the application's cached state for the given endpoint. The cached
     * set temperature must be an integer string because it is parsed directly. The dial is set
     * even when the power is off, but the label then shows "-".
     */
    private void updateUI(String epid) {
        //更新电源开关
        mIsPowerOn = "1".equals(MyApplication.getInstance().getCurrentDeviceState(epid, OID_POWER));
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(epid, OID_SET_TEMP);
        asb.setProgress(temp2Progress(Integer.parseInt(currentDeviceState)));
        if (mIsPowerOn) {
            ivPower.setImageResource(R.mipmap.ic_btn_new_on);
            tvTemp.setText(currentDeviceState);
        } else {
            ivPower.setImageResource(R.mipmap.ic_btn_new_off);
            tvTemp.setText("-");
        }
        //更新模式
        selectModel(MyApplication.getInstance().getCurrentDeviceState(epid, OID_SET_MODE));
        //更新风速
        selectWindSpeed(MyApplication.getInstance().getCurrentDeviceState(epid, OID_WIND_POWER));
        //更新扫风
        if ("1".equals(MyApplication.getInstance().getCurrentDeviceState(epid, OID_SWEEPING_WIND))) {
            ivSaofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_selected);
        } else {
            ivSaofeng.setImageResource(R.mipmap.kongtiao_btn_saofeng_default);
        }
        //更新室温
        tvEnvi.setVisibility(View.VISIBLE);
        // A room temperature above 100 is treated as tenths of a degree, so 255 becomes "25.5". A
        // missing or non-integer value becomes "0", and "0" hides the label.
        String envi = MyApplication.getInstance().getCurrentDeviceState(epid, OID_TEMP);
        try {
            if (Integer.parseInt(envi) > 100) {
                envi = String.format("%.1f", Integer.parseInt(envi) / 10.0);
            }
        } catch (NumberFormatException | NullPointerException e) {
            envi = "0";
        }
        if ("0".equals(envi)) {
            tvEnvi.setVisibility(View.GONE);
        } else {
            tvEnvi.setText(String.format("环境温度 %s℃", envi));
        }
    }

    /**
     * Sorts fan-power commands by value, highest first, then labels slots 1 to 5 by value; other
     * values, such as auto "0", are skipped. Value 4 named 静音 keeps the silence icons and any
     * other name switches to the alternate pair; value 5 does the same with 强劲. Values must be
     * integer strings for the sort.
     */
    private void updateWind() {
        Collections.sort(mListWindPower, new Comparator<DeviceIBean>() {
            @Override
            public int compare(DeviceIBean o1, DeviceIBean o2) {
                int v1 = Integer.parseInt(o1.getVal());
                int v2 = Integer.parseInt(o2.getVal());
                return v2 - v1;
            }
        });
        for (int i = 0; i < mListWindPower.size(); i++) {
            DeviceIBean bean = mListWindPower.get(i);
            switch (bean.getVal()) {
                case "1":
                    tvWind1.setText(bean.getName());
                    break;
                case "2":
                    tvWind2.setText(bean.getName());
                    break;
                case "3":
                    tvWind3.setText(bean.getName());
                    break;
                case "4":
                    tvWind4.setText(bean.getName());
                    if ("静音".equals(bean.getName())) {
                        ICON_RES_WIND_SILENCE = R.mipmap.kongtiao_btn_jingyin_default;
                        ICON_RES_WIND_SILENCE_WHITE = R.mipmap.kongtiao_btn_jingyin_selected;
                    } else {
                        ICON_RES_WIND_SILENCE = R.mipmap.kongtiao_btn_wudang_default;
                        ICON_RES_WIND_SILENCE_WHITE = R.mipmap.kongtiao_btn_wudang_selected;
                    }
                    break;
                case "5":
                    tvWind5.setText(bean.getName());
                    if ("强劲".equals(bean.getName())) {
                        ICON_RES_WIND_STRONG = R.mipmap.kongtiao_btn_qiangjing_default;
                        ICON_RES_WIND_STRONG_WHITE = R.mipmap.kongtiao_btn_qiangjing_selected;
                    } else {
                        ICON_RES_WIND_STRONG = R.mipmap.kongtiao_btn_liudang_default;
                        ICON_RES_WIND_STRONG_WHITE = R.mipmap.kongtiao_btn_liudang_selected;
                    }
                    break;
            }
        }
        // Redraws the fan icons so any change to the strong and silence icons takes effect.
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_POWER);
        selectWindSpeed(currentDeviceState);
    }

    /**
     * Posts a single status query for the endpoint on EventBus as event 4611.
     */
    private void sendMqttSearchDevStatusMsg(String epid) {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));

    }

    /**
     * Posts the same query, then schedules MSG_WHAT_QUERY_STATE ten seconds later, whose handler
     * calls this method again; mHandler must already exist.
     */
    private void sendMqttSearchDevStatusMsgLoop(String epid) {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
        Message message = new Message();
        message.what = MSG_WHAT_QUERY_STATE;
        mHandler.sendMessageDelayed(message, 10000);
    }

    /**
     * Sends a control value. When the device has a parent endpoint and linked children were found,
     * the command goes to each child and not to the device's own epid. Otherwise it goes to this
     * device as event 4612. For a group, the value is also written to the cache and the screen is
     * redrawn at once.
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        if (!StringUtils.isEmpty(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid())) && mAirConEpidList.size() > 0) {
            sendMqttControlDevMsg(mAirConEpidList, oid, val);
        } else {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
            if (isGroup) {
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, val);
                updateUI(mDeviceViewBean.getEpid());
            }
        }
    }

    /**
     * Posts one control request per endpoint; an empty list sends nothing.
     */
    private void sendMqttControlDevMsg(List<String> epidList, String oid, String val) {
        for (int i = 0; i < epidList.size(); i++) {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epidList.get(i), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /****
     * 空调温度 -- 进度条
     */
    private int temp2Progress(int temp) {
        // Five progress steps per degree: with tempLow 16, a temperature of 24 maps to progress
        // 40.
        return (temp - tempLow) * 5;
    }


    private int progress2Temp(int progress) {
        // Integer division drops any partial degree, so progress 43 gives 43/5 + 16 = 24.
        return progress / 5 + tempLow;
    }

    private int progressConvert(int progress) {
        // Rounds down to a multiple of five so the thumb sits on a whole degree; 43 becomes 40.
        return progress / 5 * 5;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending query messages stops the ten-second polling loop once the screen is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_QUERY_STATE);
        }
    }
}
