/*
 * Drives a curtain device's detail screen: it reads a DeviceViewBean from the fragment arguments,
 * sends MQTT control and status-query requests by posting MessageEvents on EventBus, and redraws
 * the travel sliders, percentage, curtain image and angle bar from the device state cached in
 * MyApplication. The power and travel OID fields are per-instance state. initData picks them by
 * ctype, and the curtain-switch taps reassign them, so each later send and each incoming update is
 * read against the currently selected OID set. initParams reads the arguments and online flag,
 * initView binds views and the action bar, and initData collects OIDs in its background part, then
 * wires slider listeners and loads state. Group devices get no status query; sendMqttControlDevMsg
 * instead writes each sent value into the cached state and redraws.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 窗帘设备详情
 */
public class CurtainFQ11DetailFragment extends BaseSupportBackFragment {

    private static final String TAG = "Curtain_test";

    /** 传递参数 */
    public static final String IS_FRAGMENT = "is_fragment";
    /**
     * Key under which the Serializable DeviceViewBean arrives in the arguments; the group editor
     * bundle reuses it to carry the group's epid as a plain string.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Shared by both edit screens opened from the action bar, so onActivityResult handles a result
     * from either the same way.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    /** 设备状态 */
    public static final String OID_STATE = "1";
    /** 开窗帘 */
    public String OID_POWER_ON = "1";
    /** 关窗帘 */
    public String OID_POWER_OFF = "2";
    /** 暂停窗帘 */
    public String OID_POWER_STOP = "3";
    /** 窗帘开关进度 */
    public String OID_TRIP = "4";
    /** 窗帘角度 */
    public static String OID_ANGLE = "7";
    /** 窗帘角度进度 */
    public static String OID_ANGLE_TRIP = "8";
    /** 窗帘角度步进 */
    public static String OID_ANGLE_STEP = "9";

    private MyActionBar mMyActionBar;
    /** 状态栏 */
    View vStatusBar;
    LinearLayout llContent;
    /** 暂停按钮 */
    ImageView ivPause;
    /** 窗帘缩放比例 */
    TextView tvPercent;
    ImageView ivOpen;
    ImageView ivClose;
    /** 中间窗帘 */
    ImageView ivCurtain;
    /** 左侧窗帘控制杠 */
    SeekBar sbLeft;
    /** 右侧窗帘控制杠 */
    SeekBar sbRight;

    LinearLayout llCurtainSwitch;
    TextView curtain1;
    TextView curtain2;
    TextView curtain3;

    ImageView ivAngleLeft;
    ImageView ivAnglePause;
    ImageView ivAngleRight;
    IndicatorSeekBar isbAngle;

    /** 接收传递参数 */
    private DeviceViewBean mDeviceViewBean;
    // true:关闭按钮点pop(); false:关闭按钮关闭activity
    boolean isPop, isFragment, isPreset;
    /**
     * Set in initView as true unless the bean's group flag is exactly "0", so a null or any other
     * flag counts as a group.
     */
    boolean isGroup;
    /**
     * "1" means offline, which adds the " (离线)" suffix to the title; updateOnlineOfflineUI
     * refreshes it from MyApplication.
     */
    String isOffLine;
    /**
     * Filled in the background part of initData with each distinct OID of the device's command
     * list.
     */
    private final List<String> mListOid = new ArrayList<String>();// 当前设备的OID集合

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain_fq11;
    }


    @Override
    public void onMoonEvent(MessageEvent messageEvent) {// 所有消息的集合

        // Each command in a type 9 response whose epid matches this device triggers updateDeviceUI
        // for its OID; the value drawn is read from MyApplication's cached state, not from the
        // command itself.
        if (messageEvent.getType() == 9) {// 查询命令的返回

            MqttResponse response = (MqttResponse) messageEvent.getContent();
            List<MqttCmd> eps = response.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd mqttCmd : eps) {
                    String epid = mqttCmd.getEpid();
                    if (epid.equals(mDeviceViewBean.getEpid())) {// 筛选单个设备
                        updateDeviceUI(mqttCmd.getOid());
                    }
                }
            }

        } else if (messageEvent.getType() == 4376) {// 设备离线在线监测-离线消息
            // Type 4376 only refreshes the title's offline suffix from MyApplication's current
            // flag.
            updateOnlineOfflineUI();
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);

        // Every later method dereferences mDeviceViewBean, so the arguments must carry it under
        // KEY_DEVICE_BEAN.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // Defaults when absent: is_pop true, is_preset false, is_fragment false.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        isFragment = getArguments().getBoolean(IS_FRAGMENT, false);

        // Swipe-back is allowed only when closing means popping this fragment rather than
        // finishing the activity.
        setSwipeBackEnable(isPop);
        //设备是否在线
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
    }


    @Override
    public void initView(View view) {

        isGroup = !"0".equals(mDeviceViewBean.getGroupFlag());

        // 标题栏
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        vStatusBar = findView(R.id.statusBar);
        llContent = findView(R.id.ll_content);
        // When embedded as a fragment the screen draws over its host: transparent background, no
        // status bar spacer and no action bar.
        if (isFragment) {
            llContent.setBackgroundColor(Color.TRANSPARENT);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        // In preset mode the right "保存" text only shows a toast and closes the screen; it sends no
        // command.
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
                    } else {
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }
            });
        } else {
            // The more icon is shown only with edit permission, but its click listener is attached
            // either way.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    // A group opens the group editor with the group's epid and the list of member
                    // epids from IndexUtil; a single device opens its info screen with just its
                    // epid.
                    if (isGroup) {
                        List<DeviceViewBean> mList = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                        List<String> deviceList = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            deviceList.add(mList.get(i).getEpid());
                        }
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(KEY_DEVICE_BEAN, mDeviceViewBean.getEpid());
                        bundle1.putSerializable("key_device_list", (Serializable) deviceList);
                        startActivityForResult(UpdateDeviceGroupActivity.class, bundle1, REQUEST_CODE_UPDATE_DEVICE);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                        startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                    }
                }
            });
        }
        // Back follows the same rule as save: pop when isPop, otherwise finish the host activity
        // if still attached.
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });
        if (mDeviceViewBean != null) {
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }

        // 初始化数据
        tvPercent = findView(R.id.tv_percent);
        ivOpen = findView(R.id.iv_open);
        // Button clicks route through viewClickEvent via this listener; the sliders and angle bar
        // get their listeners later in initData's handleView.
        ivOpen.setOnClickListener(this);
        ivClose = findView(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivPause = findView(R.id.iv_pause);
        ivPause.setOnClickListener(this);
        ivCurtain = findView(R.id.iv_curtain);
        sbLeft = findView(R.id.sb_left);
        sbRight = findView(R.id.sb_right);

        llCurtainSwitch = findView(R.id.ll_curtain_switch);//窗帘开关的UI
        curtain1 = findView(R.id.tv_curtain_1);//窗帘开关1
        curtain2 = findView(R.id.tv_curtain_2);//窗帘开关2
        curtain3 = findView(R.id.tv_curtain_3);//窗帘开关3

        ivAngleLeft = findView(R.id.iv_angle_left);
        ivAngleLeft.setOnClickListener(this);
        ivAngleRight = findView(R.id.iv_angle_right);
        ivAngleRight.setOnClickListener(this);
        ivAnglePause = findView(R.id.iv_angle_pause);
        ivAnglePause.setOnClickListener(this);
        isbAngle = findView(R.id.isb_angle);

    }


    @Override
    public void initData() {
        //需要在子线程中处理的逻辑
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {

                //获得云端信息OID集合
                for (DeviceIBean bean : mDeviceViewBean.getDeviceCmdBean().getmDeviceIList()) {
                    // Duplicate OIDs in the command list are skipped, so mListOid holds each OID
                    // once.
                    String oid = bean.getOid();
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                }

                //初始化命令
                final int ctypeNum = Integer.parseInt(mDeviceViewBean.getCtype());

                // These OID fields belong to this instance. Type 23 uses separate OIDs for open,
                // close and stop, with travel on "4". Type 3 sends all power commands on OID "1"
                // with travel on "2". Any other type keeps the values declared above.
                if (23 == ctypeNum) {
                    OID_POWER_ON = "1";
                    OID_POWER_OFF = "2";
                    OID_POWER_STOP = "3";
                    OID_TRIP = "4";
                } else if (3 == ctypeNum) {
                    OID_POWER_ON = "1";
                    OID_POWER_OFF = "1";
                    OID_POWER_STOP = "1";
                    OID_TRIP = "2";
                }
            }

            @Override
            public void handleView() {

                // The title is refreshed again because the online flag may have changed since
                // initParams read it.
                updateOnlineOfflineUI();

                // The right slider holds the travel percent and the left mirrors it as 100 minus
                // that; e.g. right at 30 sets left to 70, shows "30%" and picks the image for 30.
                sbRight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Setting sbLeft fires its listener, which sets sbRight back to the same
                        // value; the exchange stops because setting an unchanged progress does not
                        // notify again.
                        sbLeft.setProgress(100 - seekBar.getProgress());
                        tvPercent.setText(seekBar.getProgress() + "%");
                        updateImgUI(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        MyApplication.playBtnBeef();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sent only on release, so a drag yields one command; above 90 snaps to
                        // fully open, e.g. 95 sends "100" while 90 sends "90".
                        if (seekBar.getProgress() > 90) {
                            sendMqttControlDevMsg(OID_TRIP, "100");
                        } else {
                            sendMqttControlDevMsg(OID_TRIP, String.valueOf(seekBar.getProgress()));
                        }
                    }
                });

                sbLeft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The left slider is inverted: left at 20 means travel 80, so sbRight
                        // becomes 80 and its own listener updates the percent text.
                        int trip = 100 - seekBar.getProgress();
                        sbRight.setProgress(trip);
                        updateImgUI(trip);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        MyApplication.playBtnBeef();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int trip = 100 - seekBar.getProgress();
                        // Same snap as the right slider, applied to the inverted value: left at 5
                        // gives travel 95, which sends "100".
                        if (trip > 90) {
                            sendMqttControlDevMsg(OID_TRIP, "100");
                        } else {
                            sendMqttControlDevMsg(OID_TRIP, String.valueOf(trip));
                        }
                    }
                });

                isbAngle.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        // The angle is sent once on release under OID_ANGLE_TRIP; seeking and
                        // touch-start do nothing.
                        sendMqttControlDevMsg(OID_ANGLE_TRIP, String.valueOf(seekBar.getProgress()));
                    }
                });

                // A group is redrawn from cached state for each OID in its command list instead of
                // being queried.
                if (isGroup) {
                    for (int i = 0; i < mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                        DeviceIBean bean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);
                        //更新设备状态
                        updateDeviceUI(bean.getOid());
                    }
                } else {
                    //查询设备状态
                    sendMqttSearchDevStatusMsg();
                }

                // 设备含有OID 3~6 时显示窗帘切换
                boolean flag = false;

                for (int i = 0; i < mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                    DeviceIBean bean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);

                    // The curtain switch is shown only when the device reports at least one of
                    // OIDs 3 to 6, meaning it has more than one curtain channel. Type 23 uses
                    // OIDs 3 and 4 for stop and travel, so it never shows the switch.
                    if (23 != Integer.parseInt(mDeviceViewBean.getCtype()) && (bean.getOid().equals("3") || bean.getOid().equals("4") || bean.getOid().equals("5") || bean.getOid().equals("6"))) {
                        // One channel OID is enough to show the switch, so the scan stops at the
                        // first match.
                        flag = true;
                        break;
                    }
                }

                // Curtain 1 starts highlighted. Each tap swaps the four power and travel OIDs to a
                // channel pair (1,2), (3,4) or (5,6), recolours the labels and redraws travel from
                // the new OID_TRIP's cached state.
                if (flag) {
                    llCurtainSwitch.setVisibility(View.VISIBLE);//显示窗帘开关UI

                    curtain1.setTextColor(getResources().getColor(R.color.orange));
                    curtain1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Within a channel, open, close and stop share one OID and are told
                            // apart only by the value viewClickEvent sends.
                            OID_POWER_ON = "1";
                            OID_POWER_OFF = "1";
                            OID_POWER_STOP = "1";
                            OID_TRIP = "2";

                            curtain1.setTextColor(getResources().getColor(R.color.orange));
                            curtain2.setTextColor(getResources().getColor(R.color.white));
                            curtain3.setTextColor(getResources().getColor(R.color.white));

                            //更新窗帘界面
                            updateTrip();
                        }
                    });

                    curtain2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OID_POWER_ON = "3";
                            OID_POWER_OFF = "3";
                            OID_POWER_STOP = "3";
                            OID_TRIP = "4";

                            curtain1.setTextColor(getResources().getColor(R.color.white));
                            curtain2.setTextColor(getResources().getColor(R.color.orange));
                            curtain3.setTextColor(getResources().getColor(R.color.white));

                            //更新窗帘界面
                            updateTrip();
                        }
                    });

                    curtain3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OID_POWER_ON = "5";
                            OID_POWER_OFF = "5";
                            OID_POWER_STOP = "5";
                            OID_TRIP = "6";

                            curtain1.setTextColor(getResources().getColor(R.color.white));
                            curtain2.setTextColor(getResources().getColor(R.color.white));
                            curtain3.setTextColor(getResources().getColor(R.color.orange));

                            //更新窗帘界面
                            updateTrip();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {

        // Every handled click beeps and vibrates before its command is sent.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_open:
                // Values are open "1", close "0", stop "2"; with ctype 3 or a channel selected all
                // three go to the same OID, so the value alone picks the action.
                sendMqttControlDevMsg(OID_POWER_ON, "1");
                break;
            case R.id.iv_close:
                sendMqttControlDevMsg(OID_POWER_OFF, "0");
                break;
            case R.id.iv_pause:
                sendMqttControlDevMsg(OID_POWER_STOP, "2");
                break;
            case R.id.iv_angle_left:
                // Angle stepping sends "0" for left and "1" for right on the fixed OID_ANGLE_STEP.
                sendMqttControlDevMsg(OID_ANGLE_STEP, "0");
                break;
            case R.id.iv_angle_right:
                sendMqttControlDevMsg(OID_ANGLE_STEP, "1");
                break;
            default:
                break;
        }
    }


    /**
     * 视图转动动画
     *
     * @param view
     */
    private void startAnimationOnce(ImageView view) {

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(Animation.INFINITE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * 发送mqtt服务命令-【设备状态查询】
     */
    private void sendMqttSearchDevStatusMsg() {

        // MqttTools builds the search request for this epid, and it is posted on EventBus as type
        // 4611; onMoonEvent handles type 9 query returns for this epid.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(
                mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));

    }

    /**
     * 发送mqtt服务命令-【设备控制命令】
     */
    public void sendMqttControlDevMsg(String oid, String value) {

        // getMqttRequestControl takes the value before the OID; the request is posted on EventBus
        // as type 4612.
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(mDeviceViewBean.getEpid(), value, oid);

        EventBus.getDefault().post(new MessageEvent(4612, mMqttRequestControl));

        // For a group the sent value is written straight into MyApplication's state and redrawn,
        // so the screen reflects the command without a query.
        if (isGroup) {
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, value);
            updateDeviceUI(oid);
        }
    }

    /**
     * 更新设备在线/离线状态UI
     */
    private void updateOnlineOfflineUI() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
    }

    /**
     * 更新设备UI状态
     */
    private void updateDeviceUI(String oid) {

        // Power OIDs never redraw anything. Because ctype 3 and the channel modes put all power
        // commands on one OID, a matching OID falls through to the travel or angle redraw only
        // when it is not also a power OID; e.g. with the ctype 23 defaults, "4" redraws travel
        // while "3" is stop and is ignored.
        if (!oid.equals(OID_POWER_ON) && !oid.equals(OID_POWER_OFF) && !oid.equals(OID_POWER_STOP)) {
            if (oid.equals(OID_TRIP)) {
                updateTrip();
            } else if (oid.equals(OID_ANGLE_TRIP)) {
                updateAngleTrip();
            }
        }

    }

    /**
     * 更新进度
     */
    private void updateTrip() {
        // The cached state must be an integer string or parseInt throws. The value is clamped to
        // 0..100, e.g. 120 becomes 100 and -5 becomes 0.
        int trip = Integer.parseInt(
                MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TRIP));
        if (trip > 100) {
            trip = 100;
        } else if (trip < 0) {
            trip = 0;
        }
        // Setting sbRight also fires its listener, which reapplies the same left value, text and
        // image.
        sbLeft.setProgress(100 - trip);
        sbRight.setProgress(trip);
        tvPercent.setText(trip + "%");
        updateImgUI(trip);
    }

    /**
     * 更新角度进度
     */
    private void updateAngleTrip() {
        int trip = Integer.parseInt(
                MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_ANGLE_TRIP));
        // The angle range is 0..180, e.g. a cached 200 is drawn as 180 and -3 as 0.
        if (trip > 180) {
            trip = 180;
        } else if (trip < 0) {
            trip = 0;
        }
        isbAngle.setProgress(trip);
    }

    /**
     * 更新图片
     *
     * @param trip
     */
    private void updateImgUI(int trip) {
        // The image suffix runs opposite to travel: 80 picks bg_curtain_percent_25, 60 picks _50,
        // 30 picks _75, and 25 or less picks _100; exactly 75 falls to _50.
        if (trip > 75) {
            ivCurtain.setImageResource(R.mipmap.bg_curtain_percent_25);
        } else if (trip > 50) {
            ivCurtain.setImageResource(R.mipmap.bg_curtain_percent_50);
        } else if (trip > 25) {
            ivCurtain.setImageResource(R.mipmap.bg_curtain_percent_75);
        } else {
            ivCurtain.setImageResource(R.mipmap.bg_curtain_percent_100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from either edit screen reloads the device; any other result leaves
        // the screen unchanged.
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE && resultCode == Activity.RESULT_OK) {
            DeviceViewBean previous = mDeviceViewBean;
            // An epid extra takes priority and is looked up through IndexUtil; when it is empty,
            // the serialized bean extra is used instead.
            String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
            if (StringUtils.isEmpty(epid)) {
                mDeviceViewBean = (DeviceViewBean)
                        data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
            } else {
                mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            }
            if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
            // The title uses the stored isOffLine flag rather than reading the online state again.
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }
}
