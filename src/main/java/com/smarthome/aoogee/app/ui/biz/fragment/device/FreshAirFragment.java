/*
 * Shows and controls one fresh-air device: the device bean comes from the fragment arguments, its
 * command list is split into mode choices and extra commands, and a status search is posted as an
 * EventBus message of type 4611. Readings, power state and fan level are drawn from the
 * application's cached device state, both right after setup and again whenever a type 9 response
 * names this device's epid. Taps post control requests as type 4612 messages. Power and level are
 * also set locally on a tap, and updateDeviceUI overwrites them from the cache. initParams must
 * run first, since every later step reads mDeviceViewBean without a null check.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.BottomGridViewDialog;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FreshAirFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String TAG = "FloorHeatingFragment";


    /**
     * Object ids are strings; they are matched with equals against DeviceIBean.getOid() and used
     * as keys for getCurrentDeviceState.
     */
    public static final String OID_ON_OFF = "1";  //on-off
    public static final String OID_SET_TEMP = "2";
    public static final String OID_MODE = "3";
    public static final String OID_WIND_LEVEL = "4"; //1~3
    public static final String OID_TEMP_OUT = "5";   //室外温度
    public static final String OID_TEMP_IN = "6";   //室内温度
    public static final String OID_SHIDU_OUT = "7"; //室外湿度
    public static final String OID_SHIDU_IN = "8"; //室内湿度


    private BottomGridViewDialog mBottomGridViewDialog;
    private BottomGridViewDialog mBottomGridView_Dialog_mode;

    private ImageView mIv_wind_level;
    private TextView  mTv_mode;
    private TextView mTv_temp_in;
    private TextView   mTv_shidu_in;
    private TextView  mTv_temp_out;
    private TextView  mTv_shidu_out;
    private View      mView_args;


    /**
     * Values sent with OID_ON_OFF; when reading the cache, updateDeviceUI treats only "0" as off,
     * so any other non-empty value counts as on.
     */
    private final String mCmdVal_on = "1";
    private final String mCmdVal_off = "0";


    private DeviceViewBean mDeviceViewBean;

    /**
     * 默认的OID
     */
    private final String[] mDefaultOidArr = new String[]{
            OID_ON_OFF,  //on-off
            OID_SET_TEMP,
            OID_MODE

    };

    /**
     * Each distinct oid of the device is added once, in the order it first appears in the command
     * list.
     */
    private final List<String> mListOid        = new ArrayList<>();
    /**
     * 不是默认的OID集合
     */
    private       List<DeviceIBean> mList_othersDeviceCmdBean = new ArrayList<>();
    /**
     * Every command bean whose oid is OID_MODE, offered as the choices of the mode dialog.
     */
    private final List<DeviceIBean> mList_mode                = new ArrayList<>();
    /**
     * Gates the fan, mode and more taps; set both by the power taps and by the cached on/off
     * state.
     */
    private boolean mIsPowerOn;
    /**
     * 0 goes with the off state; the fan tap cycles the value through 1, 2 and 3.
     */
    private int mCurLevel = 0; //1~3
    private MyActionBar myActionBar;


    @Override
    public void onMoonEvent(MessageEvent event) {
        // Only type 9 events are handled, and their content is cast to MqttResponse, so type 9
        // content of any other class throws ClassCastException.
        if(event.getType() == 9){
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> lists = mqttResponse.getEps();

            if (lists == null || lists.isEmpty()) {
                return;
            }
            for (MqttCmd mqttCmd : lists) {
                // equals is called on the response's epid, so that epid must not be null; break
                // stops a second redraw when several entries match.
                if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    updateDeviceUI();
                    break;
                }
            }

        }
    }




    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The bean must be stored under KEY_DEVICE_BEAN; a missing entry leaves mDeviceViewBean
        // null and later calls fail.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View view) {
        mIv_wind_level = findView(R.id.iv_wind_level);
        mTv_mode = findView(R.id.tv_mode);




        // Sound effects are turned off here because viewClickEvent plays its own button sound
        // through playBtnBeef.
        findView(R.id.iv_power_on).setSoundEffectsEnabled(false);
        findView(R.id.iv_power_off).setSoundEffectsEnabled(false);
        findView(R.id.view_fengsu).setSoundEffectsEnabled(false);
        findView(R.id.view_moshi).setSoundEffectsEnabled(false);
        findView(R.id.view_more).setSoundEffectsEnabled(false);

        findView(R.id.iv_power_on).setOnClickListener(this);
        findView(R.id.iv_power_off).setOnClickListener(this);
        findView(R.id.view_fengsu).setOnClickListener(this);
        findView(R.id.view_moshi).setOnClickListener(this);
        findView(R.id.view_more).setOnClickListener(this);

        ImageView iv_fengsu = findView(R.id.iv_fengsu);
        ImageView iv_moshi  = findView(R.id.iv_moshi);
        ImageView iv_more   = findView(R.id.iv_more);



        mView_args = findView(R.id.view_args);
        mTv_temp_in = findView(R.id.tv_temp_in);
        mTv_shidu_in = findView(R.id.tv_shidu_in);
        mTv_temp_out = findView(R.id.tv_temp_out);
        mTv_shidu_out = findView(R.id.tv_shidu_out);


        // Both dialogs forward the chosen bean's oid and val unchanged; no local state changes, so
        // the screen only updates when a response arrives.
        mBottomGridViewDialog = new BottomGridViewDialog(mActivity);
        mBottomGridViewDialog.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(final int position, DeviceIBean bean) {
                sendMqttControlDevMsg(bean.getOid(), bean.getVal());
            }
        });

        mBottomGridView_Dialog_mode = new BottomGridViewDialog(mActivity);
        mBottomGridView_Dialog_mode.setDialogBottomOnClickListener(new BottomGridViewDialog.DialogBottomOnClickListener() {
            @Override
            public void onClick(final int position, DeviceIBean bean) {
                sendMqttControlDevMsg(bean.getOid(), bean.getVal());
            }
        });

         myActionBar = findView(R.id.myActionBar);
        myActionBar.showImgRight();
        myActionBar.setRightImg(R.mipmap.icon_more_white);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // The epid is passed under this exact key, and 101 is the request code for the
                // detail screen.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Without a clear, mList_mode keeps the entries it already holds, so each run of
                // this loop appends to it again.
                mList_othersDeviceCmdBean = new ArrayList<>();
                List<DeviceIBean> mDeviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean bean : mDeviceIList) {
                    String oid = bean.getOid();
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                }
                mList_othersDeviceCmdBean.clear();
                List asList = Arrays.asList(mDefaultOidArr);
                // Example: oids 1, 2, 3, 3, 4 and 9 put both 3 entries in mList_mode, drop 1, 2
                // and 4, and put only 9 in the extra-commands list.
                for (DeviceIBean bean : mDeviceIList) {
                    if (bean.getOid().equals(OID_MODE)) {
                        mList_mode.add(bean);
                        continue;
                    }
                    if (!asList.contains(bean.getOid())){
                        // Fan level and the four readings have their own views, so they are kept
                        // out of the "more" dialog.
                        if (!bean.getOid().equals(OID_WIND_LEVEL) &&
                                !bean.getOid().equals(OID_TEMP_IN) &&
                                !bean.getOid().equals(OID_TEMP_OUT) &&
                                !bean.getOid().equals(OID_SHIDU_IN) &&
                                !bean.getOid().equals(OID_SHIDU_OUT)){
                            mList_othersDeviceCmdBean.add(bean);
                        }
                    }

                }
            }

            @Override
            public void handleView() {
                //发送消息
                sendMqttSearchDevStatusMsg();

                updateDeviceUI();

            }
        });
    }


    @Override
    public void viewClickEvent(View view) {
        MyApplication.playBtnBeef();
        switch (view.getId()) {
            // Power-on sets level 1 and shows its image right away; the real level replaces it
            // once a response refreshes the cache.
            case R.id.iv_power_on:  //开
                sendMqttControlDevMsg(OID_ON_OFF, mCmdVal_on);
                mIsPowerOn = true;
                mCurLevel = 1;
                updateLevel();
                break;
            case R.id.iv_power_off:  //关
                sendMqttControlDevMsg(OID_ON_OFF, mCmdVal_off);
                mIsPowerOn = false;
                // With mCurLevel 0 and power off, updateLevel hides the level icon.
                mTv_mode.setText("");
                mCurLevel = 0;
                updateLevel();
                break;


            case R.id.view_fengsu:  //风速
                // Fan, mode and more do nothing while the device is off.
                if (!mIsPowerOn) {
                    return;
                }
                // Cycles 1→2, 2→3, 3→1; a cached level above 3 also wraps to 1, while 0 becomes 1.
                if (mCurLevel >= 3) {
                    mCurLevel = 1;
                } else {
                    mCurLevel++;
                }
                updateLevel();
                // The icon is updated before the request is sent, so it shows the new level even
                // if the command fails.
                sendMqttControlDevMsg(OID_WIND_LEVEL,mCurLevel+"");

                break;
            case R.id.view_moshi: //模式
                if (!mIsPowerOn) {
                    return;
                }
                // The mode list is passed again on every tap, so the dialog shows the list's
                // current contents.
                mBottomGridView_Dialog_mode.updateUIByState(false, mList_mode, null);
                mBottomGridView_Dialog_mode.show();
                break;
            case R.id.view_more: //更多
                if (!mIsPowerOn) {
                    return;
                }
                mBottomGridViewDialog.updateUIByState(false, mList_othersDeviceCmdBean, null);
                mBottomGridViewDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * 发送搜索MQTT数据
     */
    private void sendMqttSearchDevStatusMsg() {
        // MqttTools builds the search request for this epid, and another subscriber to type 4611
        // is expected to send it.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    /**
     * 发送控制MQTT数据
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // getMqttRequestControl takes its arguments as epid, value, oid, which is not the order of
        // this method's parameters.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_fresh_air;
    }

    private void updateLevel() {
        // Levels 1 to 3 pick an image; any other level while on leaves the previous image. When
        // off with a non-zero level, neither branch runs, so the icon stays as updateDeviceUI set
        // it: cached off with level "2" keeps it hidden.
        if (mCurLevel == 0 && !mIsPowerOn) {
            mIv_wind_level.setVisibility(View.GONE);
        } else if (mIsPowerOn) {
            mIv_wind_level.setVisibility(View.VISIBLE);
            switch (mCurLevel) {
                case 1:
                    mIv_wind_level.setImageResource(R.mipmap.ic_wind_level_1);
                    break;
                case 2:
                    mIv_wind_level.setImageResource(R.mipmap.ic_wind_level_2);
                    break;
                case 3:
                    mIv_wind_level.setImageResource(R.mipmap.ic_wind_level_3);
                    break;
                default:
                    break;
            }
        }
    }


    private void updateDeviceUI(){
        //室内温度
        String curStateTEMP_IN = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TEMP_IN);
        //室外温度
        String curStateTEMP_OUT = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_TEMP_OUT);
        //室内湿度
        String curStateShIDU_IN = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SHIDU_IN);
        //室外湿度
        String curStateShIDU_OUT = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_SHIDU_OUT);

        //开关
        String curStateON_OFF = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_ON_OFF);
        //档位
        String curStateWIND_LEVEL = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_WIND_LEVEL);

        //为空的参数个数
        int emptyCount = 0;

        // Each missing reading hides its own view and is counted, so partial data shows only the
        // known values.
        if(StringUtils.isEmpty(curStateTEMP_IN)){
            mTv_temp_in.setVisibility(View.GONE);
            emptyCount++;
        }else {
            mTv_temp_in.setVisibility(View.VISIBLE);
            mTv_temp_in.setText(curStateTEMP_IN + "℃");
        }
        if(StringUtils.isEmpty(curStateTEMP_OUT)){
            mTv_temp_out.setVisibility(View.GONE);
            emptyCount++;
        }else {
            mTv_temp_out.setVisibility(View.VISIBLE);
            mTv_temp_out.setText(curStateTEMP_OUT + "℃");
        }


        if(StringUtils.isEmpty(curStateShIDU_IN)){
            mTv_shidu_in.setVisibility(View.GONE);
            emptyCount++;
        }else {
            mTv_shidu_in.setVisibility(View.VISIBLE);
            mTv_shidu_in.setText(curStateShIDU_IN + "%");
        }

        if(StringUtils.isEmpty(curStateShIDU_OUT)){
            mTv_shidu_out.setVisibility(View.GONE);
            emptyCount++;
        }else {
            mTv_shidu_out.setVisibility(View.VISIBLE);
            mTv_shidu_out.setText(curStateShIDU_OUT + "%");
        }

        // The block holding the readings is hidden only when all four are missing.
        if (emptyCount == 4) {
            mView_args.setVisibility(View.GONE);
        } else {
            mView_args.setVisibility(View.VISIBLE);
        }

        // An empty on/off value leaves mIsPowerOn and the icon as they were, so a value set by a
        // tap survives until the cache holds a state.
        if (!StringUtils.isEmpty(curStateON_OFF)) {
            if ("0".equals(curStateON_OFF)) {
                mIv_wind_level.setVisibility(View.GONE);
                mIsPowerOn = false;
            }else {
                mIv_wind_level.setVisibility(View.VISIBLE);
                mIsPowerOn = true;
            }
        }
        if (!StringUtils.isEmpty(curStateWIND_LEVEL)) {
            // The cached level must be a decimal integer string, since Integer.parseInt throws
            // NumberFormatException on anything else.
            mCurLevel = Integer.parseInt(curStateWIND_LEVEL);
            updateLevel();
        }

    }
}
