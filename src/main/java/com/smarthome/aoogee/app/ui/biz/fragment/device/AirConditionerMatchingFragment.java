/*
 * Steps through the infrared code groups passed in the arguments, one group at a time, to find the
 * one that drives the user's air conditioner. Tapping the matching view builds a hex command from
 * the current template (power-on first, then cooling), appends a checksum, sends it over MQTT
 * through BusinessHandle, and a second later shows a confirm panel. Confirming the power-on step
 * moves to the cooling step, and confirming that step uploads the group number through AoogeeApi.
 * Cancel moves to the next group and offers a restart after the last one. mCurrentIndex and
 * mCurrent_VAL are the state that all the click branches share, and destroying the fragment posts
 * an event that ends infrared learning.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能描述：空调匹配码库界面
 *
 */

public class AirConditionerMatchingFragment extends BaseSupportBackFragment {

    /*空调匹配码库界面界面传递参数所需要的Key*/
    public static final String KEY_CODE_GROUP_NUMBER_ARRAY = "key_code_group_number_array";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /*空调匹配码库界面界面传递参数所需要的Key*/

    /*界面控件所需参数*/
    private MyActionBar myActionBar;
    /**
     * Read from the "is_pop" argument, defaulting to true; it decides between pop() and finishing
     * the host activity, and whether swipe-back is enabled.
     */
    boolean isPop;
    /*界面控件所需参数*/

    private int[] mList_groupCodeNumber; // 码库的数字数组
    /**
     * Index into mList_groupCodeNumber; resetUI shows it 1-based, and it goes back to 0 after the
     * last group.
     */
    private int mCurrentIndex = 0; // 码库下标

    /**
     * Splitting a filled template gives 21 byte tokens: %1$s becomes two tokens, low byte first,
     * and %2$s is a placeholder later replaced by the checksum at position 20. The two templates
     * differ only in the sixth byte, 00 for power-on and 01 for cooling.
     */
    private final String CMD_VAL_OPEN = "16 02 10 %1$s 00 0B 02 01 00 00 00 00 00 00 21 00 00 00 %2$s 08";
    private final String CMD_VAL_CODE = "16 02 10 %1$s 01 0B 02 01 00 00 00 00 00 00 21 00 00 00 %2$s 08";
    /**
     * Holds one of the two template constants; comparing against them with equals is how every
     * branch decides which step is active.
     */
    private String mCurrent_VAL = CMD_VAL_OPEN;

    private DeviceViewBean mDeviceViewBean;

    private View mView_confirm;
    private TextView mTv_groupRecord;
    private TextView mTv_current_cmd;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_matching;
    }


    @Override
    protected void initParams(Bundle v) {
        super.initParams(v);
        // The group array must be non-null and non-empty, because resetUI and the matching click
        // both index it.
        mList_groupCodeNumber = v.getIntArray(KEY_CODE_GROUP_NUMBER_ARRAY);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public void initView(View v) {
        mTv_current_cmd = findView(R.id.tv_current_cmd);
        mTv_groupRecord = findView(R.id.tv_groupRecord);

        // Must run after both text views are found, since it writes to them.
        resetUI();

        mView_confirm = findView(R.id.view_confirm);
        hideViewConfirm();

        findView(R.id.tv_btnConfirm).setOnClickListener(this);
        findView(R.id.view_matching).setOnClickListener(this);
        findView(R.id.tv_btnCancel).setOnClickListener(this);
        myActionBar = findView(R.id.myActionBar);
    }

    @Override
    public void initData() {
        // myActionBar添加事件监听
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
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
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.view_matching:

                // The group number is turned into four hex digits, and the two bytes are swapped.
                // If it gives "0123", CodeString becomes "23 01".
                String code_number = StringUtils.getDigitHexStr(mList_groupCodeNumber[mCurrentIndex], 4);
                String str_high = code_number.substring(0, 2);
                String str_low = code_number.substring(2, 4);
                String CodeString = str_low + AppConfig.SEPARATOR_BLANK + str_high;

                String cmd = String.format(mCurrent_VAL, CodeString, AppConfig.SEPARATOR_AT);
                // The split gives one token per byte only if SEPARATOR_BLANK matches the spaces
                // written in the templates.
                String[] list_cmd = cmd.split(AppConfig.SEPARATOR_BLANK);

                // 前19个字节求和作为校验位
                int sum = 0;
                // Only tokens 0 to 18 are summed, so the placeholder at index 19 and the trailing
                // 08 are never parsed. For the power-on template with "23 01", the sum is
                // 0x16+0x02+0x10+0x23+0x01+0x0B+0x02+0x01+0x21 = 123, which gives "7B".
                for (int i = 0; i < list_cmd.length; i++) {
                    if (i < 19) {
                        sum = sum + Integer.parseInt(list_cmd[i], 16);
                    }
                }

                String dig = StringUtils.getDigitHexStr(sum, 2);
                cmd = cmd.replace(AppConfig.SEPARATOR_AT, dig);
                // Sends to oid "255" on the device's epid.
                sendMqttControlDevMsg("255", cmd);

                BdProgressDialog.showEnableClose(mActivity);
                // The view's handler is used as a timer: after 1000 ms the progress dialog is
                // closed and the user is asked whether the device reacted.
                mView_confirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BdProgressDialog.dismiss();
                        showViewConfirm();
                    }
                }, 1000);

                break;
            case R.id.tv_btnConfirm:
                hideViewConfirm();
                // Two-step sequence: a confirmed power-on moves to cooling on the same group, and
                // a confirmed cooling finalises that group.
                if (mCurrent_VAL.equals(CMD_VAL_OPEN)) {
                    mCurrent_VAL = CMD_VAL_CODE;
                    resetUI();
                } else if (mCurrent_VAL.equals(CMD_VAL_CODE)) {
                    BdToastUtil.show("正在匹配中，请稍后");
                    mView_confirm.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uploads the group number as a decimal string. mCurrentIndex is read
                            // when the 800 ms delay ends, not when the tap happens.
                            AoogeeApi.getInstance().postUploadInfrared(mDeviceViewBean.getEpid(), mList_groupCodeNumber[mCurrentIndex] + "", mActivity, new RequestCallBack() {
                                @Override
                                public void onSuccess(String code, Object object) throws Exception {
                                    EntityBase222 o = (EntityBase222) object;
                                    // Only status "0" counts as success; any other status shows
                                    // the server's message, and the fragment stays open.
                                    if ("0".equals(o.getStatus())) {
                                        EventBus.getDefault().post(new MessageEvent(50, null));
                                        BdToastUtil.show("码库匹配成功");
                                        Bundle bundle = new Bundle();
                                        // An empty bundle with RESULT_OK tells the caller that
                                        // matching finished.
                                        setFragmentResult(RESULT_OK, bundle);
                                        if (isPop) {
                                            pop();
                                        } else {
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        }

                                    } else {
                                        BdToastUtil.show(o.getMsg());
                                    }
                                }

                                @Override
                                public void onFailure(String code, Object object) {
                                    BdToastUtil.show("码库匹配失败，请重试");
                                }

                                @Override
                                public void onNetworkError() {
                                    BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                                }
                            });
                        }
                    }, 800);


                }
                break;
            case R.id.tv_btnCancel:
                // 如果当前码库比码库数组小，继续显示当前码库，否则提示已经试完，是否重新开始
                if (mList_groupCodeNumber.length > ++mCurrentIndex) {
                    mCurrent_VAL = CMD_VAL_OPEN;
                    resetUI();
                    hideViewConfirm();
                } else {
                    // The index is reset right away, but the label and step refresh only if the
                    // dialog's confirm listener runs.
                    mCurrentIndex = 0;
                    BdDialogUtil.showNormalTextTipDialog(mActivity,"是否重新匹配？", "码库已经匹配完，是否重新开始匹配？",  "确定","取消",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            mCurrent_VAL = CMD_VAL_OPEN;
                            resetUI();
                            hideViewConfirm();
                        }
                    });
                }

                break;
        }
    }

    private void resetUI() {
        // Shows the 1-based position, for example "(1/3)" for index 0 of three groups.
        mTv_groupRecord.setText("测试码组（" + (mCurrentIndex + 1) + "/" + mList_groupCodeNumber.length + "）");

        if (mCurrent_VAL.equals(CMD_VAL_OPEN)) {
            mTv_current_cmd.setText("匹配：开机");
        } else if (mCurrent_VAL.equals(CMD_VAL_CODE)) {
            mTv_current_cmd.setText("匹配：制冷");
        }
    }


    private void showViewConfirm() {
        mView_confirm.setVisibility(View.VISIBLE);
    }

    private void hideViewConfirm() {
        mView_confirm.setVisibility(View.GONE);
    }

    /**
     * 功能描述：通过MQTT通道发送控制命令
     *
     * @param oid 操作对象的oid
     * @param val 控制指令
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // Every command goes to the epid of the device that was passed in as an argument.
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }


    // 结束学习红外码库
    private void endInfraredLearning() {
        // false is passed to build a request that ends learning, and event 4614 carries it to
        // whichever subscriber sends it.
        MqttRequestIrstudy mqtt_requestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqtt_requestIrstudy));
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy so the device leaves learning mode whenever this screen is
        // torn down.
        endInfraredLearning();
        super.onDestroy();
    }
}
