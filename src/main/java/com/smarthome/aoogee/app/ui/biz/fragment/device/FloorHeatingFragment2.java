/*
 * Shows and controls one floor-heating device: it reads a DeviceViewBean from the fragment
 * arguments, sends MQTT search and control requests by posting MessageEvents on EventBus, and
 * redraws power, setpoint, mode and ambient temperature from status events received in
 * onMoonEvent. If the device has a parent epid, initData asks the server for that panel's child
 * epids and stores them in mFloorHeatingEpidList. From then on, control commands go to every child
 * instead of the device itself, and status from those children is accepted too. mDeviceViewBean,
 * mFloorHeatingEpidList and mIsPowerOn are shared by every handler, so initParams must have set
 * mDeviceViewBean before the view, data or event code runs.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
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

//地暖
public class FloorHeatingFragment2 extends BaseSupportBackFragment {
    public static final String TAG = "FloorHeatingFragment";
    /**
     * Argument key under which the serialized DeviceViewBean is passed; initParams casts it
     * without a null check.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Read from the saved instance state, not from the arguments; when true, the screen is
     * embedded, so its background, status bar and action bar are stripped.
     */
    public static final String IS_FRAGMENT = "is_fragment";
    /**
     * Defaults to true; it enables swipe-back and makes back and save call pop() rather than
     * finishing the host activity.
     */
    public static final String IS_POP = "is_pop";
    /**
     * Matched in onActivityResult to pick up edits made in DeviceInfoDetailActivity.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;

    LinearLayout llContent;
    ImageView ivRefreshOffline;
    /**
     * Holds "1" when the device is offline. It is cached by updateOnlineOfflineUI and reused when
     * the title is rebuilt after an edit.
     */
    private String isOffLine;
    /**
     * oid
     */
    public static final String OID_POWER = "1";//电源
    public static final String OID_SET_TEMP = "2";//设置温度
    public static final String OID_MODE = "3";//模式
    public static final String OID_TEMP = "6";//环境温度

    private final String mCmdVal_on = "1";
    private final String mCmdVal_off = "0";
    /**
     * Declared as final String literals, so the manual and automatic values count as constants and
     * can serve as case labels in updateDeviceUI.
     */
    private final String mCmdVal_shoudong = "1";
    private final String mCmdVal_zidong = "2";
    /**
     * Oids with dedicated controls on this screen, kept out of the "more" dialog list in initData.
     */
    private final String[] mDefaultOidArr = {OID_POWER, OID_SET_TEMP, OID_MODE};
    /**
     * Each distinct oid of the device, in first-seen order, filled in initData.
     */
    private final List<String> mListOid = new ArrayList<>();
    /**
     * Commands offered in the bottom "more" dialog. initData rebuilds this list, and
     * viewClickEvent hands it to the dialog.
     */
    private List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    /**
     * Filled only from the template-panel HTTP response. It is empty when the device has no parent
     * epid or the request fails, and then control goes to the device's own epid.
     */
    private final List<String> mFloorHeatingEpidList = new ArrayList<>();// 地暖孩子的epid集合

    /**
     * Set optimistically by the power buttons and overwritten by every power status. While false,
     * the setpoint label shows "-".
     */
    boolean mIsPowerOn;
    boolean isFragment;
    boolean isPop;
    /**
     * Preset mode replaces the "more" image with a Save text button that only toasts and closes.
     */
    boolean isPreset;
    DeviceViewBean mDeviceViewBean;

    MyActionBar mMyActionBar;
    View vStatusBar;
    RelativeLayout rlBtn;
    ImageView ivManual;
    ImageView ivAuto;
    ImageView ivMore;
    TextView tvEnvi;

    TextView tvWendu;
    ArcSeekBar asb;
    private BottomGridViewDialog mBottomGridViewDialog;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_floor_heating_2;
    }


    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // savedInstanceState is dereferenced directly here, unlike the other flags, which come
        // from getArguments().
        isFragment = savedInstanceState.getBoolean(IS_FRAGMENT, false);
        isPop = getArguments().getBoolean(IS_POP, true);
        isPreset = getArguments().getBoolean("is_preset", false);

        setSwipeBackEnable(isPop);
    }

    /**
     * eventbus
     *
     * @param event
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 carries an MqttResponse with endpoint states; type 4376 only refreshes the
        // online/offline title.
        switch (event.getType()) {
            case 9:
                MqttResponse mqttResponse = (MqttResponse) event.getContent();
                List<MqttCmd> mqttCmdList = mqttResponse.getEps();
                if (mqttCmdList != null && !mqttCmdList.isEmpty()) {
                    for (MqttCmd mqttCmd : mqttCmdList) {
                        // A state is accepted if it belongs to this device or to one of the
                        // template children. For example, with children ["A","B"], a command for
                        // "B" updates the UI.
                        if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid()) || mFloorHeatingEpidList.contains(mqttCmd.getEpid())) {
                            updateDeviceUI(mqttCmd, true);
                        }
                    }
                }
                break;
            case 4376:
                updateOnlineOfflineUI();
                break;
        }

    }

    @Override
    public void initView(View view) {
        rlBtn = findView(R.id.rl_btn);
        llContent = findView(R.id.ll_content);
        mMyActionBar = findView(R.id.myActionBar);
        vStatusBar = findView(R.id.statusBar);

        findView(R.id.iv_power_on).setOnClickListener(this);
        findView(R.id.iv_power_off).setOnClickListener(this);
        tvWendu = findView(R.id.tv_wendu);
        asb = findView(R.id.arc_seek_bar);

        // An embedded screen gets a transparent background (color 0) and no bars, so it blends
        // into its host.
        if (isFragment) {
            llContent.setBackgroundColor(0);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }

        findView(R.id.view_shoudong).setOnClickListener(this);
        findView(R.id.view_zidong).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);
        ivManual = findView(R.id.iv_shoudong);
        ivAuto = findView(R.id.iv_zidong);
        ivMore = findView(R.id.iv_more);
        tvEnvi = findView(R.id.tv_envi);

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
            // The "more" image is shown only to accounts with edit permission, but its listener is
            // attached either way.
            if(CommonToolUtils.getAccountHasEditPer(mActivity)) {
                mMyActionBar.showImgRight();
            }else{
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    // The same extra key is read back in onActivityResult, where the edited epid
                    // is returned.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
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
    }

    @Override
    public void initData() {
        initListener();

        // handleData builds the oid lists from the device's command beans; handleView then
        // requests fresh status and sets the title.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // The list is replaced and then cleared, so running initData again never
                // duplicates entries.
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> deviceIBeanList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean deviceIBeanTemp : deviceIBeanList) {
                    String tempOid = deviceIBeanTemp.getOid();
                    if (!mListOid.contains(tempOid)) {
                        mListOid.add(tempOid);
                    }
                }

                // 添加其它没单独显示在详情界面的oid
                mList_othersDeviceCmdBean.clear();
                List<String> listDefaultOid = Arrays.asList(mDefaultOidArr);
                // Example: with commands for oids 1, 2, 3 (val "2"), 3 (val "4"), 5 and 6, only
                // the mode command with val "4" and oid 5 land in the dialog list. Manual and
                // automatic mode values already have buttons, and oids 1, 2 and 6 have their own
                // views.
                for (DeviceIBean deviceIBeanTemp : deviceIBeanList) {
                    // 如果是mode 手动和自动模式不加入
                    if (deviceIBeanTemp.getOid().equals(OID_MODE)) {
                        if (!deviceIBeanTemp.getVal().equals("1") && !deviceIBeanTemp.getVal().equals("2")) {
                            mList_othersDeviceCmdBean.add(deviceIBeanTemp);
                        }
                    } else {
                        // 其它oid没有单独改变ui 加入到列表里
                        if (!listDefaultOid.contains(deviceIBeanTemp.getOid()) && !deviceIBeanTemp.getOid().equals(OID_TEMP)) {
                            mList_othersDeviceCmdBean.add(deviceIBeanTemp);
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                sendMqttSearchDevStatusMsg(mDeviceViewBean.getEpid());
                updateOnlineOfflineUI();
            }
        });

        // A non-empty parent epid means the device belongs to a template panel, so its real
        // targets are fetched as children.
        String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(epidFindParentEpid)) {
            // 模板
            AoogeeApi.getInstance().getTempPanelChildList(mActivity, epidFindParentEpid, "21", mDeviceViewBean.getEpid(), new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object response) throws Exception {
                    TempPanelGetChildListResBean tempPanelGetChildListResBean = (TempPanelGetChildListResBean) response;
                    // Only status "0" is processed. Failure and network errors are ignored, which
                    // leaves mFloorHeatingEpidList empty and control on the device's own epid.
                    if ("0".equals(tempPanelGetChildListResBean.getStatus())) {
                        // Panel mode "1" keeps all children: the size-1 branch and the loop add
                        // the same entries. Any other mode keeps only the first child.
                        if ("1".equals(tempPanelGetChildListResBean.getPanelMode())) {
                            // 模板开关面板
                            int childSize = tempPanelGetChildListResBean.getChildElemList().size();
                            if (childSize == 1) {
                                String childEpid = tempPanelGetChildListResBean.getChildElemList().get(0).getChildEpid();
                                mFloorHeatingEpidList.add(childEpid);
                            } else if (childSize > 1) {
                                for (int j = 0; j < childSize; j++) {
                                    mFloorHeatingEpidList.add(tempPanelGetChildListResBean.getChildElemList().get(j).getChildEpid());
                                }
                            }
                        } else {
                            // 模板的
                            if (tempPanelGetChildListResBean.getChildElemList().size() > 0) {
                                String childEpid = tempPanelGetChildListResBean.getChildElemList().get(0).getChildEpid();
                                mFloorHeatingEpidList.add(childEpid);
                            }
                        }
                        // The list is empty when the response had no children; the exception is
                        // caught, so no child search is sent.
                        try {
                            sendMqttSearchDevStatusMsg(mFloorHeatingEpidList.get(0));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String code, Object msg) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    private void initListener() {
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        // Tapping a dialog item sends that command bean's own oid and value unchanged.
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(int position, DeviceIBean deviceIBean) {
                sendMqttControlDevMsg(deviceIBean.getOid(), deviceIBean.getVal());
            }
        });

        asb.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar arcSeekBar, int progress, boolean fromUser) {
                // Updates the label live while dragging. Example: progress 37 shows 37/5+16 = 23.
                tvWendu.setText(String.valueOf(progress2Temp(progress)));
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar arcSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar arcSeekBar) {
                // On release the arc snaps to a multiple of 5 before the setpoint is sent.
                // Example: progress 53 snaps to 50 and sends "26".
                arcSeekBar.setProgress(progressConvert(arcSeekBar.getProgress()));
                sendMqttControlDevMsg(OID_SET_TEMP, progress2Temp(arcSeekBar.getProgress()) + "");
            }
        });

    }

    @Override
    public void viewClickEvent(View view) {
        // Every click plays the button sound and vibrates, including clicks that match no case.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_power_on:
                sendMqttControlDevMsg(OID_POWER, mCmdVal_on);
                // Power state is changed locally before any reply arrives. For power off, the
                // label is blanked at once.
                mIsPowerOn = true;
                break;
            case R.id.iv_power_off:
                sendMqttControlDevMsg(OID_POWER, mCmdVal_off);
                mIsPowerOn = false;
                tvWendu.setText("-");
                break;
            case R.id.view_shoudong:
                sendMqttControlDevMsg(OID_MODE, mCmdVal_shoudong);
                break;
            case R.id.view_zidong:
                sendMqttControlDevMsg(OID_MODE, mCmdVal_zidong);
                break;
            case R.id.view_more:
                // The dialog is refreshed from the list built in initData every time it opens.
                mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, null);
                mBottomGridViewDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 发送Mqtt搜索设备的最新状态
     *
     * @param epid
     */
    private void sendMqttSearchDevStatusMsg(String epid) {
        // Requests go through EventBus as event 4611 rather than directly to an MQTT client.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(epid);
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    /**
     * 发送Mqtt控制设备的消息
     *
     * @param oid
     * @param val
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // The parent lookup is repeated on each command. Children are targeted only once the HTTP
        // response has filled the list.
        if (!StringUtils.isEmpty(epidFindParentEpid) && mFloorHeatingEpidList.size() > 0) {
            sendMqttControlDevMsg(mFloorHeatingEpidList, oid, val);
        } else {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
            // Control requests are posted as event 4612.
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
            // 假设APP发送了控制指令，我们就当已经改变了设备的状态
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, val);
            // Only a power command redraws the UI locally. Setpoint and mode wait for the device's
            // status message, so the mode icons change only when the device confirms.
            if (oid.equals("1")) {
                MqttCmd mqttCmd = new MqttCmd();
                mqttCmd.setEpid(mDeviceViewBean.getEpid());
                mqttCmd.setOid(oid);
                mqttCmd.setVal(val);
                updateDeviceUI(mqttCmd);
            }
        }
    }

    private void sendMqttControlDevMsg(List<String> listEpid, String oid, String val) {
        // One 4612 event is posted per child epid. For children, neither the local state store nor
        // the UI is updated.
        for (int i = 0; i < listEpid.size(); i++) {
            MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(listEpid.get(i), val, oid);
            EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
        }
    }

    private void updateOnlineOfflineUI() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        // Example: name "Floor" with state "1" becomes "Floor (离线)". Any other value, including
        // null, shows the plain name.
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
    }

    private void updateDeviceUI(MqttCmd mqttCmd, boolean isfromMqtt) {
        String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // All branches end in the one-argument updateDeviceUI. When the panel has exactly one
        // child, the command's epid is first rewritten to that child's.
        if (!StringUtils.isEmpty(epidFindParentEpid)) {
            if (mFloorHeatingEpidList.size() == 1) {
                mqttCmd.setEpid(mFloorHeatingEpidList.get(0));
                updateDeviceUI(mqttCmd);
            } else {
                updateDeviceUI(mqttCmd);
            }
        } else {
            updateDeviceUI(mqttCmd);
        }
    }

    private void updateDeviceUI(MqttCmd mqttCmd) {
        String oid = mqttCmd.getOid();
        // Only a power command changes mIsPowerOn; "1" means on, and any other value means off.
        if (oid.equals(OID_POWER)) {
            mIsPowerOn = "1".equals(mqttCmd.getVal());
        }

        if (mIsPowerOn) {
            String currentDeviceState;
            if (oid.equals(OID_POWER)) {
                // The shown setpoint comes from the application's state store for this device's
                // epid, not from the command value, and is parsed as an integer for the arc.
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
                tvWendu.setText(currentDeviceState);
                asb.setProgress(temp2Progress(Integer.parseInt(currentDeviceState)));
            } else if (oid.equals(OID_SET_TEMP)) {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SET_TEMP);
                tvWendu.setText(currentDeviceState);
                asb.setProgress(temp2Progress(Integer.parseInt(currentDeviceState)));
            } else if (oid.equals(OID_MODE)) {
                currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_MODE);
                // Mode values other than manual or automatic leave both icons unchanged.
                switch (currentDeviceState) {
                    case mCmdVal_shoudong:
                        ivManual.setImageResource(R.mipmap.ic_btn_shoudong_selected);
                        ivAuto.setImageResource(R.mipmap.ic_btn_zidong);
                        break;
                    case mCmdVal_zidong:
                        ivManual.setImageResource(R.mipmap.ic_btn_shoudong);
                        ivAuto.setImageResource(R.mipmap.ic_btn_zidong_selected);
                        break;
                }
            }
        } else {
            tvWendu.setText("-");
        }

        // Ambient temperature is shown whether power is on or off.
        if (oid.equals(OID_TEMP)) {
            String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TEMP);
            tvEnvi.setText(String.format("环境温度:%s℃", currentDeviceState));
        }
    }

    /**
     * 进度条挪多少度，要和温度对应
     *
     * @param temp
     * @return
     */
    private int temp2Progress(int temp) {
        // Inverse of progress2Temp, at 5 progress steps per degree from a base of 16. Example: 26
        // gives (26-16)*5 = 50; 16 gives 0.
        return (temp - 16) * 5;
    }

    /**
     * 滑动进度条弹起时候，只能是5的倍数
     *
     * @param progress
     * @return
     */
    private int progressConvert(int progress) {
        // Integer division truncates, so 54 becomes 50, not 55.
        return progress / 5 * 5;
    }

    /**
     * 进度挪多少度，就是温度是多少
     *
     * @param progress
     * @return
     */
    private int progress2Temp(int progress) {
        // Example: progress 50 gives 50/5+16 = 26; progress 0 gives 16.
        return progress / 5 + 16;
    }

    private void startAnimationOnce(ImageView imageView) {
        // The view is made visible before the rotation starts.
        Animation anim = AnimationUtils.loadAnimation(mActivity, (R.anim.round_rotate_repeat1));
        anim.setRepeatMode(Animation.INFINITE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(anim);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_UPDATE_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    DeviceViewBean previous = mDeviceViewBean;
                    // The detail screen may return just an epid or a whole serialized bean. An
                    // epid is resolved through IndexUtil, and a bean is used as it is.
                    String tempEpid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                    if (StringUtils.isEmpty(tempEpid)){
                        mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    }else{
                        mDeviceViewBean = IndexUtil.getDeviceByEpid(tempEpid);
                    }
                    if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                    // The cached isOffLine is reused here; online status is not re-read.
                    mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                }
                break;
        }
    }

}
