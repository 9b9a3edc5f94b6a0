/*
 * Lets the user type a camera serial number and then checks it against the EZOpenSDK cloud before
 * moving on to adding the camera. The confirm button first makes sure a verification code is
 * known, asking for it in a password dialog if needed, and then probes the serial on a background
 * thread. A successful probe posts a message to the MessageHandler created in initData, which
 * opens AddCameraSuccessActivity with the serial and code and closes this screen. Each probe error
 * code gets its own toast.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;
import com.videogo.util.ConnectionDetector;

public class AddCameraInputSerialActivity extends BaseActivity
{

    private static final int MSG_LOCAL_VALIDATE_CAMERA_PSW_FAIL = 9;
    private static final int MSG_LOCAL_VALIDATE_SERIALNO_FAIL = 8;
    /**
     * Filled in initView; its trimmed text is read both here and again in searchCameraBySN.
     */
    private EditText mEditText;
    private static final int  MSG_QUERY_CAMERA_SUCCESS = 1;
    private static final int MSG_ADD_CAMERA_SUCCESS = 10;
    private static final int MSG_QUERY_CAMERA_FAIL = 0;
    /**
     * MessageHandler对象
     */
    private MessageHandler mMsgHandler = null;
    /**
     * Copied from mEditText when a probe starts and read later by the handler, so the success
     * screen gets the serial that was actually probed.
     */
    private String mSerialNoStr;
    /**
     * Null until the password dialog returns a non-empty entry; after that, confirms skip the
     * dialog and reuse this code.
     */
    private String mVerifyCode = null;
    private EZProbeDeviceInfoResult mEZProbeDeviceInfoResult;
    /**
     * @see DialogCommonView
     */
    private DialogCommonView mCommonDialog;

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_add_camera_input_serial;
    }

    @Override
    public void viewClickEvent(View v)
    {
        if (v.getId() == R.id.btn_sure)
        {
            // Trimmed first, so input made only of spaces counts as empty and no probe starts.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim()))
            {
                BdToastUtil.show("请输入序列号");
                return;
            }
            addQueryCamera();
        }
    }

    public void addQueryCamera()
    {
        // The first confirm always opens the dialog, and the dialog listener then calls
        // searchCameraBySN itself.
        if(!TextUtils.isEmpty(mVerifyCode))
        {
            searchCameraBySN();
        }
        else
        {
            showVideoPwdDialog();
        }
    }

    public void searchCameraBySN()
    {
        // The serial is read and checked again because the dialog path reaches this method without
        // passing through viewClickEvent.
        hideSoftInput();
        mSerialNoStr = mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(mSerialNoStr))
        {
            BdToastUtil.show("请输入序列号");
            return;
        }
        // 查询之前判断网络状况
        if (!ConnectionDetector.isNetworkAvailable(mActivity))
        {
            BdToastUtil.show("查询失败，网络不给力");
            return;
        }
        new Thread()
        {
            @Override
            public void run()
            {
                // A blocking network call, so it runs off the UI thread; the result is kept in the
                // field and a null base exception means the probe succeeded.
                mEZProbeDeviceInfoResult = EZOpenSDK.getInstance().probeDeviceInfo(mSerialNoStr, "1");
                if (mEZProbeDeviceInfoResult.getBaseException() == null)
                {
                    sendMessage(MSG_QUERY_CAMERA_SUCCESS);
                }
                else
                {
                    // 120029 breaks out and reaches the toast after the switch.
                    switch (mEZProbeDeviceInfoResult.getBaseException().getErrorCode())
                    {
                        // Each listed error code shows its own toast and returns without sending a
                        // message, so the user stays on this screen.
                        case 120023:
                            BdToastUtil.show("设备不在线");
                            return;
                        case 120002:
                            BdToastUtil.show("设备不存在");
                            return;
                        case 120020:
                            BdToastUtil.show("已经被自己添加");
                            return;
                        case 120022:
                            BdToastUtil.show("已经被别的用户添加 ");
                            return;
                        case 120024:
                            BdToastUtil.show("已经被别的用户添加 ");
                            return;
                        default:
                            BdToastUtil.show("请求异常");
                            return;
                        case 120029:
                            break;
                    }
                    BdToastUtil.show("已经被自己添加");
                }
            }
        }.start();
    }

    class MessageHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Runs on the thread whose Looper the handler was built with in initData; the
                // bundle keys are the ones AddCameraSuccessActivity reads in initParams.
                case MSG_QUERY_CAMERA_SUCCESS:
                    Bundle bundle = new Bundle();
                    bundle.putString(AddCameraSuccessActivity.KEY_SERIAL_NO, mSerialNoStr);
                    bundle.putString(AddCameraSuccessActivity.KEY_VERIFY_CODE, mVerifyCode);
                    startActivity(AddCameraSuccessActivity.class, bundle);
                    finish();
                    break;
                case MSG_QUERY_CAMERA_FAIL:
                    break;
            }
        }
    }

    private void showVideoPwdDialog()
    {
        // The dialog is built once and reused, so later confirms show the same instance with the
        // same listener.
        if (mCommonDialog == null)
        {
            mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener()
            {
                @Override
                public void onNameEdit(String sceneName)
                {
                    mCommonDialog.dismiss();
                    // An empty entry only closes the dialog, leaving mVerifyCode unchanged and
                    // starting no probe.
                    if(!TextUtils.isEmpty(sceneName)){
                        mVerifyCode = sceneName;
                        searchCameraBySN();
                    }
                }
            });
        }

        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true,true,"密码","取消","确定","请输入视频图片加密密码","您的视频已加密，请输入密码进行查看，初始密码为机身标签上的验证码，如果没有验证码，请输入ABCDEF(密码区分大小写)");

    }

    @Override
    public void initView()
    {
        mEditText = findView(R.id.editText);
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        mMsgHandler = new MessageHandler();
    }

    private void sendMessage(int msgCode)
    {
        // Messages are dropped while mMsgHandler is null, which is the case until initData has
        // run.
        if (mMsgHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = msgCode;
            mMsgHandler.sendMessage(msg);
        }
    }

}
