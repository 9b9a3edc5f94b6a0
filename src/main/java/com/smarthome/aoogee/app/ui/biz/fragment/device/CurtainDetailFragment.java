/*
 * Shows one curtain device or curtain group, and controls it over MQTT through BusinessHandle. Two
 * mirrored seek bars, a percentage label and a curtain image show the trip value, and buttons send
 * open, close, stop and angle-step commands. initParams reads the bean and flags, initView wires
 * the action bar and views, and initData collects OIDs, picks the trip and power OIDs from ctype,
 * attaches listeners and asks for status. Status reports arrive through onMoonEvent and are
 * redrawn from the state cache in MyApplication. After an open, close or trip command, a Handler
 * keeps re-querying once a second until the trip value repeats or the tick budget runs out.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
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
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Commands and single status queries go to the first child epid in mCurtainEpidList when the
 * device has a bound parent and that list is non-empty; otherwise they go to the device's own
 * epid.
 */
public class CurtainDetailFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the Serializable DeviceViewBean. It is also the bundle key that carries the
     * group epid to UpdateDeviceGroupActivity.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Defaults to true when absent. It enables swipe-back, and it decides whether back and save
     * pop the fragment or finish the host activity.
     */
    public static final String IS_POP = "is_pop";
    /**
     * Defaults to false. When true, the status bar and action bar are hidden and the content
     * background is transparent.
     */
    public static final String IS_FRAGMENT = "is_fragment";
    private static final String TAG = "Curtain_test";
    /**
     * Shared by the group-edit and device-detail screens; onActivityResult checks only this code.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    /**
     * What-code of the delayed polling message; removing it by this code stops the polling loop.
     */
    private static final int MSG_WHAT_QUERY_TRIP = 1001;
    /**
     * Static, so every instance shares one counter. It counts handler ticks, and polling stops
     * once it passes 20.
     */
    private static int queueCnt = 0; //循环查询次数

    boolean isPreset; //是否是预设页面
    boolean isFragment; //是否是首页中的Fragment
    boolean isPop; //是否弹框
    boolean isGroup; //是否群组
    /**
     * "1" means offline and adds the offline suffix to the title. It is re-read in
     * updateOnlineOfflineUI.
     */
    String isOffLine;

    public static final String OID_STATE = "1";
    /**
     * These three OIDs and OID_TRIP belong to the currently selected channel. initData sets them
     * from ctype, the curtain tabs overwrite them, and updateDeviceUI compares incoming OIDs
     * against them.
     */
    public String OID_POWER_ON = "1";
    public String OID_POWER_OFF = "2";
    public String OID_POWER_STOP = "3";
    public String OID_TRIP = "4";
    /**
     * OID whose cached state is the angle shown on isb, clamped to 0..180.
     */
    public static String OID_ANGLE_TRIP = "8";
    /**
     * Step OID; the left button sends "0" and the right button sends "1".
     */
    public static String OID_ANGLE_STEP = "9";

    View vStatusBar;
    private MyActionBar mMyActionBar; //头部操作标题
    LinearLayout llContent;
    private DeviceViewBean mDeviceViewBean;
    /**
     * Distinct OIDs of the device, kept in the order they are first seen.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Group members, loaded in handleView only when the device is a group.
     */
    private List<DeviceViewBean> mMemberList = new ArrayList<>();
    /**
     * Child epids returned by checkBind485. Only index 0 is used as a command and query target.
     */
    private final List<String> mCurtainEpidList = new ArrayList<>();

    /**
     * The two bars mirror each other: sbRight holds the trip percent and sbLeft holds 100 minus
     * it.
     */
    SeekBar sbLeft;
    SeekBar sbRight;
    IndicatorSeekBar isb;
    TextView tvPercent;
    private ImageView ivOpen;
    private ImageView ivClose;
    private ImageView ivPause;
    ImageView ivCurtain;
    ImageView ivRefreshOffline;
    LinearLayout llCurtainSwitch; //窗帘选择
    TextView curtain1;
    TextView curtain2;
    TextView curtain3;
    LinearLayout llGroupFQ11; //群组日光图群控

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean(IS_POP, true);
        isPreset = getArguments().getBoolean("is_preset", false);
        // IS_FRAGMENT is read from the arguments, like the other flags.
        isFragment = getArguments().getBoolean(IS_FRAGMENT, false);
        setSwipeBackEnable(isPop);
        // Read here so the first title in initView already carries the offline suffix.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());

    }

    @Override
    public void initView(View view) {

        // Any groupFlag other than "0", including null, counts as a group.
        isGroup = !"0".equals(mDeviceViewBean.getGroupFlag());
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName() + (("1".equals(isOffLine)) ? " (离线)" : ""));
        vStatusBar = findView(R.id.statusBar);
        llContent = findView(R.id.ll_content);
        // Embedded mode hides both bars and clears the background; otherwise the full-screen
        // background and bars are shown.
        if (isFragment) {
            llContent.setBackgroundColor(0x0);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        // In preset mode the right text only shows a toast and then closes, the same way back
        // does.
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
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            });
        } else {
            // The more icon is shown only to accounts with edit permission, though its listener is
            // attached either way.
            if(CommonToolUtils.getAccountHasEditPer(mActivity)){
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    // For a group, the group epid and the epids of all its members are sent to the
                    // group editor.
                    if (isGroup) {
                        List<DeviceViewBean> mList = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                        List<String> memberList = new ArrayList<>();
                        for (int i = 0; i < mList.size(); i++) {
                            memberList.add(mList.get(i).getEpid());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_DEVICE_BEAN, mDeviceViewBean.getEpid());
                        bundle.putSerializable("key_device_list", (Serializable) memberList);
                        startActivityForResult(UpdateDeviceGroupActivity.class, bundle,
                                REQUEST_CODE_UPDATE_DEVICE);
                    } else {
                        Bundle bundle = new Bundle();
                        // This extra key must match the one onActivityResult reads back.
                        bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                        startActivityForResult(DeviceInfoDetailActivity.class, bundle,
                                REQUEST_CODE_UPDATE_DEVICE);
                    }
                }
            });
        }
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
        if (mDeviceViewBean != null) {
            String titleName = mDeviceViewBean.getName();
            String offLine = ("1".equals(isOffLine)) ? " (离线)" : "";
            mMyActionBar.setTitle(titleName + offLine);
        }


        tvPercent = findView(R.id.tv_percent);
        ivOpen = findView(R.id.iv_open);
        // Handled in viewClickEvent, which switches on these view ids.
        ivOpen.setOnClickListener(this);
        ivClose = findView(R.id.iv_close);
        ivClose.setOnClickListener(this);
        ivPause = findView(R.id.iv_pause);
        ivPause.setOnClickListener(this);

        ivCurtain = findView(R.id.iv_curtain);

        sbLeft = findView(R.id.sb_left);
        sbRight = findView(R.id.sb_right);

        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);

        llCurtainSwitch = findView(R.id.ll_curtain_switch);
        curtain1 = findView(R.id.tv_curtain_1);
        curtain2 = findView(R.id.tv_curtain_2);
        curtain3 = findView(R.id.tv_curtain_3);
        llGroupFQ11 = findView(R.id.ll_group_fq11);
        findView(R.id.iv_angle_left).setOnClickListener(this);
        findView(R.id.iv_angle_right).setOnClickListener(this);
        isb = findView(R.id.isb_angle);

    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {

                // Duplicate OIDs are skipped, so each appears once in mListOid.
                List<DeviceIBean> mList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean bean : mList) {
                    String oid = bean.getOid();
                    if(!mListOid.contains(oid)){
                        mListOid.add(oid);
                    }
                }

                // ctype must be a decimal integer string, otherwise parseInt throws. These OID
                // fields belong to this instance, so another curtain screen keeps its own.
                int ctype = Integer.parseInt(mDeviceViewBean.getCtype());
                // ctype 23 uses separate OIDs 1, 2 and 3 for open, close and stop, plus 4 for
                // trip. ctype 3 uses OID "1" for all three power commands and "2" for trip. Any
                // other ctype keeps the field defaults.
                if(23 == ctype){
                    OID_POWER_ON = "1";
                    OID_POWER_OFF = "2";
                    OID_POWER_STOP = "3";
                    OID_TRIP = "4";
                }else if(3 == ctype){
                    OID_POWER_ON = "1";
                    OID_POWER_OFF = "1";
                    OID_POWER_STOP = "1";
                    OID_TRIP = "2";
                }

            }

            @Override
            public void handleView() {
                // The title is refreshed first; the trip is then drawn from the cached state
                // before any new report arrives.
                updateOnlineOfflineUI();
                updateTrip();
                sbRight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Moving the right bar to 30 sets the left bar to 70 and the label to
                        // "30%".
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
                        // Values above 90 snap to fully open: a release at 95 sends "100", while a
                        // release at 90 sends "90".
                        if(seekBar.getProgress() > 90){
                            sendMqttControlDevMsg(OID_TRIP, "100");
                        }else{
                            sendMqttControlDevMsg(OID_TRIP, String.valueOf(seekBar.getProgress()));
                        }
                        // Clearing currentVal makes the first report differ, so the loop cannot
                        // stop at once; zeroing queueCnt gives a fresh tick budget.
                        currentVal = ""; //初始化
                        queueCnt = 0;
                        sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                    }
                });

                sbLeft.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The left bar is inverted: left 30 moves the right bar to 70, and the
                        // image uses 100 - 30 = 70.
                        sbRight.setProgress(100 - seekBar.getProgress());
                        updateImgUI(100 - progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        MyApplication.playBtnBeef();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Turns left progress back into a trip value: left 5 gives trip 95, which
                        // sends "100".
                        int progress = 100 - seekBar.getProgress();
                        if(progress > 90){
                            sendMqttControlDevMsg(OID_TRIP, "100");
                        }else{
                            sendMqttControlDevMsg(OID_TRIP, String.valueOf(progress));
                        }
                        currentVal = ""; //初始化
                        queueCnt = 0;
                        sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                    }
                });

                // A group is drawn from its cached state for each OID; a single device is asked
                // for its status instead.
                if (isGroup) {
                    for (int i = 0; i < mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                        DeviceIBean bean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);
                        updateDeviceUI(bean.getOid());
                    }
                    mMemberList = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                    boolean isOn = false;
                    for (int i = 0; i < mMemberList.size(); i++) {
                        // The angle controls appear only if at least one member has model
                        // "0x01038602". getModel() must not be null.
                        if (mMemberList.get(i).getModel().equals("0x01038602")) {
                            isOn = true;
                            break;
                        }
                    }
                    if (isOn) {
                        llGroupFQ11.setVisibility(View.VISIBLE);
                        isb.setOnSeekChangeListener(new OnSeekChangeListener() {
                            @Override
                            public void onSeeking(SeekParams seekParams) {
                            }

                            @Override
                            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                                // The angle is sent only on release; onSeeking is empty, so
                                // dragging sends nothing.
                                sendMqttControlDevMsg(OID_ANGLE_TRIP, String.valueOf(seekBar.getProgress()));
                            }
                        });
                        updateAngleTrip();
                    } else {
                        llGroupFQ11.setVisibility(View.GONE);
                    }
                } else {
                    sendMqttSearchDevStatusMsg();
                }

                //多路窗帘的切换按钮
                String curtain1Name = "窗帘1";
                String curtain2Name = "窗帘2";
                String curtain3Name = "窗帘3";
                boolean isCurtain2 = false;
                boolean isCurtain3 = false;
                for (int i = 0; i < mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                    DeviceIBean mDeviceIBean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);
                    if (mDeviceIBean.getOid().equals("1")) {
                        curtain1Name = mDeviceIBean.getOname();
                    } else {
                        if (mDeviceIBean.getOid().equals("3") && "6".equals(mDeviceIBean.getDtype())) {
                            curtain2Name = mDeviceIBean.getOname();
                            isCurtain2 = true;
                        } else if (mDeviceIBean.getOid().equals("5")) {
                            curtain3Name = mDeviceIBean.getOname();
                            isCurtain3 = true;
                        }
                    }
                }

                // The tab bar is configured only for ctypes other than "23"; it is shown when tab
                // 2 or tab 3 exists. Tab 1 starts highlighted.
                if (!mDeviceViewBean.getCtype().equals("23")) {
                    if (isCurtain2 || isCurtain3) {
                        llCurtainSwitch.setVisibility(View.VISIBLE);
                    } else {
                        llCurtainSwitch.setVisibility(View.GONE);
                    }
                    curtain1.setText(curtain1Name);
                    curtain1.setTextColor(getResources().getColor(R.color.orange));
                    curtain1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tab 1 selects power OID 1 and trip OID 2, tab 2 selects 3 and 4, and
                            // tab 3 selects 5 and 6. The bars are then redrawn from the cached
                            // value of the new trip OID.
                            OID_POWER_ON = "1";
                            OID_POWER_OFF = "1";
                            OID_POWER_STOP = "1";
                            OID_TRIP = "2";
                            curtain1.setTextColor(getResources().getColor(R.color.orange));
                            curtain2.setTextColor(getResources().getColor(R.color.white));
                            curtain3.setTextColor(getResources().getColor(R.color.white));
                            updateTrip();
                        }
                    });

                    if (isCurtain2) {
                        curtain2.setVisibility(View.VISIBLE);
                        curtain2.setText(curtain2Name);
                    } else {
                        curtain2.setVisibility(View.GONE);
                    }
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
                            updateTrip();
                        }
                    });

                    if (isCurtain3) {
                        curtain3.setVisibility(View.VISIBLE);
                        curtain3.setText(curtain3Name);
                    } else {
                        curtain3.setVisibility(View.GONE);
                    }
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
                            updateTrip();
                        }
                    });
                }
            }
        });
        // Its result fills mCurtainEpidList, which redirects later commands and single queries to
        // the bound child.
        checkBind485();
    }

    /**
     * 窗帘是否绑定485模块
     */
    private void checkBind485() {
        String bindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(bindParentEpid)) {
            // On success, one status query is sent to the first child epid.
            AoogeeApi.getInstance().getTempPanelChildList(mActivity, bindParentEpid, "03",
                    mDeviceViewBean.getEpid(), new RequestCallBack() {
                        @Override
                        public void onSuccess(String ret, Object obj) throws Exception {
                            TempPanelGetChildListResBean resBean = (TempPanelGetChildListResBean) obj;
                            // In panel mode "1" the list is rebuilt from all children. In any
                            // other mode the list is cleared and only the first child is added;
                            // only index 0 is ever used.
                            if ("1".equals(resBean.getPanelMode())) {
                                mCurtainEpidList.clear();
                                int cnt = resBean.getChildElemList().size();
                                if (cnt == 1) {
                                    String curtainEpid = resBean.getChildElemList().get(0).getChildEpid();
                                    mCurtainEpidList.add(curtainEpid);
                                } else if (cnt > 1) {
                                    for (int i = 0; i < cnt; i++) {
                                        mCurtainEpidList.add(resBean.getChildElemList().get(i).getChildEpid());
                                    }
                                }
                            } else {
                                mCurtainEpidList.clear();
                                if (resBean.getChildElemList().size() > 0) {
                                    String curtainEpid = resBean.getChildElemList().get(0).getChildEpid();
                                    mCurtainEpidList.add(curtainEpid);
                                }
                            }
                            try {
                                // With no children the list is empty, so get(0) throws, the
                                // exception is caught and no query is sent.
                                sendMqttSearchDevStatusMsg(mCurtainEpidList.get(0));

                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String ret, Object obj) {
                        }

                        @Override
                        public void onNetworkError() {
                        }
                    });
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_curtain;
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 9) {
            List<MqttCmd> mListMqtt = ((MqttResponse) messageEvent.getContent()).getEps();
            if (null != mListMqtt && !mListMqtt.isEmpty()) {
                for (MqttCmd mqttCmd : mListMqtt) {
                    if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI(mqttCmd.getOid());
                    }
                }
            }
        } else if (messageEvent.getType() == 4376) {
            updateOnlineOfflineUI();
        } else if (messageEvent.getType() == 25) {
            checkBind485();
        }
    }

    @Override
    public void viewClickEvent(View view) {
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_open:
                currentVal = ""; //初始化
                sendMqttControlDevMsg(OID_POWER_ON, "1");
                queueCnt = 0;
                sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                break;
            case R.id.iv_close:
                currentVal = ""; //初始化
                sendMqttControlDevMsg(OID_POWER_OFF, "0");
                queueCnt = 0;
                sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                break;
            case R.id.iv_pause:
                sendMqttControlDevMsg(OID_POWER_STOP, "2");
                break;
            case R.id.iv_refresh_offline:
                // Spins the refresh icon and sends one status query.
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
            case R.id.iv_angle_left:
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
     * 在线图片循环旋转效果
     */
    private void startAnimationOnce(ImageView imgView) {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        anim.setRepeatMode(Animation.INFINITE);
        imgView.setVisibility(View.VISIBLE);
        imgView.startAnimation(anim);
    }

    /**
     * 发送Mqtt请求查询设备的状态信息。
     */
    private void sendMqttSearchDevStatusMsg() {
        // Both conditions are needed: the list may still be empty before checkBind485 answers, and
        // then the device's own epid is used.
        if (!StringUtils.isEmpty(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()))
                && (mCurtainEpidList.size() > 0)) {
            //绑定窗帘进行控制
            sendMqttSearchDevStatusMsg(mCurtainEpidList.get(0));
        } else {
            sendMqttSearchDevStatusMsg(mDeviceViewBean.getEpid());
        }
    }

    private void sendMqttSearchDevStatusMsg(String epid) {
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(epid);
    }

    /**
     * Sends one query now and posts a tick for 1000 ms later; the handler repeats this call. It
     * always queries the device's own epid, not a bound child.
     */
    private void sendMqttSearchDevStatusMsgLoop(String epid) {
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(epid);
        Message message = new Message();
        message.what = MSG_WHAT_QUERY_TRIP;
        mHandler.sendMessageDelayed(message, 1000);
    }

    public void sendMqttControlDevMsg(String oid, String val) {
        // Devices of model "0x01128734" get a toast and no command, angle steps included.
        if ("0x01128734".equals(mDeviceViewBean.getModel())) {
            BdToastUtil.show("该设备不支持App控制。");
            return;
        }
        if (!StringUtils.isEmpty(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()))
                && (mCurtainEpidList.size() > 0)) {
            //绑定窗帘进行控制
            sendMqttControlDevMsg(mCurtainEpidList.get(0), oid, val);
        } else {
            sendMqttControlDevMsg(mDeviceViewBean.getEpid(), oid, val);
        }
    }

    /**
     * For a group, the value just sent is written into the state cache and the UI is redrawn from
     * it, without waiting for a report.
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
        if (isGroup) {
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, val);
            updateDeviceUI(oid);
        }
    }

    /**
     * 更新状态在线还是离线
     */
    private void updateOnlineOfflineUI() {
        // Re-reads the online state so the title's offline suffix follows changes.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        mMyActionBar.setTitle(mDeviceViewBean.getName() + (
                ("1".equals(isOffLine)) ? " (离线)" : ""));
    }

    private void updateDeviceUI(String oid) {
        // Reports on the power OIDs never redraw anything. With tab 2 selected, a report on "3" is
        // ignored and one on "4" redraws the trip.
        if (!oid.equals(OID_POWER_ON) && !oid.equals(OID_POWER_OFF) && !oid.equals(OID_POWER_STOP)) {
            if (oid.equals(OID_TRIP)) {
                updateTrip();
            } else if (oid.equals(OID_ANGLE_TRIP)) {
                updateAngleTrip();
            }
        }
    }

    /**
     * Last trip value seen. The empty string makes the next state always count as a change.
     */
    String currentVal = ""; //历史值
    /**
     * If the cached trip equals the last value seen, the device has stopped moving and pending
     * ticks are removed. The value is clamped to 0..100: for example, "120" shows 100%, with the
     * left bar at 0. The cached state must be a decimal integer string.
     */
    private void updateTrip(){
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(
                mDeviceViewBean.getEpid(), OID_TRIP);
        //状态不再变化时停止循环查询
        if(currentVal.equals(currentDeviceState)){
            mHandler.removeMessages(MSG_WHAT_QUERY_TRIP);
        }else{
            currentVal = currentDeviceState;
        }
        int trip = Integer.parseInt(currentDeviceState);
        //百分比控制
        if (trip > 100) {
            trip = 100;
        }else if(trip < 0){
            trip = 0;
        }

        sbLeft.setProgress(100 - trip);
        sbRight.setProgress(trip);
        tvPercent.setText(trip + "%");
        updateImgUI(trip);
    }

    /**
     * Each tick counts one more poll. While the count is at most 20 it queries again, so one start
     * sends at most 21 queries.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_WHAT_QUERY_TRIP){
                queueCnt++;
                if(queueCnt <= 20){
                    sendMqttSearchDevStatusMsgLoop(mDeviceViewBean.getEpid());
                }
            }
            return false;
        }
    });
    /**
     * The angle is clamped to 0..180: "200" shows 180 and "-5" shows 0. The cached state must be a
     * decimal integer string.
     */
    private void updateAngleTrip() {
        int trip = Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(
                mDeviceViewBean.getEpid(), OID_ANGLE_TRIP));
        //角度范围 0~180
        if (trip > 180) {
            trip = 180;
        }else if(trip < 0){
            trip = 0;
        }
        isb.setProgress(trip);
    }

    /**
     * 更新图标UI
     */
    private void updateImgUI(int progress) {
        int img25;
        int img50;
        int img75;
        int img100;

        if("1".equals(CommonToolUtils.getCurtainIconBeanByDev(mDeviceViewBean).getVal())){
            img25 = R.mipmap.bg_curtain_2_percent_25;
            img50 = R.mipmap.bg_curtain_2_percent_50;
            img75 = R.mipmap.bg_curtain_2_percent_75;
            img100 = R.mipmap.bg_curtain_2_percent_100;
        }else{
            img25 = R.mipmap.bg_curtain_percent_25;
            img50 = R.mipmap.bg_curtain_percent_50;
            img75 = R.mipmap.bg_curtain_percent_75;
            img100 = R.mipmap.bg_curtain_percent_100;
        }

        if (progress > 75) {
            ivCurtain.setImageResource(img25);
        } else if (progress > 50) {
            ivCurtain.setImageResource(img50);
        } else if (progress > 25) {
            ivCurtain.setImageResource(img75);
        } else {
            ivCurtain.setImageResource(img100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                DeviceViewBean previous = mDeviceViewBean;
                String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                if (StringUtils.isEmpty(epid)) {
                    mDeviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
                } else {
                    mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                }
                if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                mMyActionBar.setTitle(mDeviceViewBean.getName() + (
                        ("1".equals(isOffLine)) ? " (离线)" : ""));
            } else if (resultCode == 3) {
                pop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHandler != null){
            mHandler.removeMessages(MSG_WHAT_QUERY_TRIP);
        }

    }
}
