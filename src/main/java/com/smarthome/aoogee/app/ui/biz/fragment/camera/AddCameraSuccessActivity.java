/*
 * Adds a camera to the account using the serial and verification code received in the launch
 * bundle. The confirm button checks the network and then calls EZOpenSDK.addDevice on a background
 * thread. The result goes back as a message to the MessageHandler created in initData. On success
 * it shows a toast, posts an EventBus event and closes the screen; on failure it shows the error
 * code from arg1.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.ConnectionDetector;

import org.greenrobot.eventbus.EventBus;

public class AddCameraSuccessActivity extends BaseActivity
{
    private String mSerialNoStr = "";
    private String mVerifyCode = null;

    private static final int MSG_LOCAL_VALIDATE_SERIALNO_FAIL = 8;
    /**
     * 本地校验失败
     */
    private static final int MSG_LOCAL_VALIDATE_CAMERA_PSW_FAIL = 9;
    private static final int MSG_ADD_CAMERA_SUCCESS = 10;
    private MessageHandler mMsgHandler = null;
    private static final int MSG_ADD_CAMERA_FAIL = 12;

    /**
     * These keys must match the ones AddCameraInputSerialActivity uses when it fills the bundle.
     */
    public static final String KEY_SERIAL_NO = "key_serial_no";
    public static final String KEY_VERIFY_CODE = "key_verify_code";
    protected static final int MSG_QUERY_CAMERA_SUCCESS = 1;
    protected static final int MSG_QUERY_CAMERA_FAIL = 0;

    @Override
    protected void initParams(Bundle bundle)
    {
        super.initParams(bundle);
        // Bundle.getString returns null for a missing key, so either field can arrive null and is
        // passed to addDevice as it is.
        mSerialNoStr = bundle.getString(AddCameraSuccessActivity.KEY_SERIAL_NO);
        mVerifyCode = bundle.getString(AddCameraSuccessActivity.KEY_VERIFY_CODE);
    }

    @Override
    public void viewClickEvent(View v)
    {
        if (v.getId() == R.id.btn_sure)
        {
            addQueryCameraAddVerifyCode();
        }
    }

    private void addQueryCameraAddVerifyCode()
    {
        // 查询之前判断网络状况
        if (!ConnectionDetector.isNetworkAvailable(mActivity))
        {
            BdToastUtil.show("添加失败，请检查您的网络");
            return;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // addDevice blocks and signals failure by throwing BaseException, so reaching
                    // the next lines means the device was added.
                    EZOpenSDK.getInstance().addDevice(mSerialNoStr, mVerifyCode);

                    if (!TextUtils.isEmpty(mVerifyCode))
                    {
                    }

                    sendMessage(MSG_ADD_CAMERA_SUCCESS);
                }
                catch (BaseException e1)
                {
                    // The error code goes back in arg1, and the fail case in MessageHandler shows
                    // it to the user.
                    ErrorInfo errorInfo = e1.getObject();
                    sendMessage(

                            MSG_ADD_CAMERA_FAIL, errorInfo.errorCode);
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
                case MSG_ADD_CAMERA_SUCCESS:
                    BdToastUtil.show("添加成功");
                    // Posts event code 11 with no payload for subscribers elsewhere, then closes
                    // this screen.
                    EventBus.getDefault().post(new MessageEvent(11,null));
                    finish();
                    break;
                case MSG_ADD_CAMERA_FAIL:
                    // The code arrives in arg1 from the two-argument sendMessage, and the user
                    // stays here and can tap confirm to try again.
                    BdToastUtil.show("添加失败，错误码：" + msg.arg1);
                    break;
                case MSG_LOCAL_VALIDATE_SERIALNO_FAIL:

                    break;
                case MSG_LOCAL_VALIDATE_CAMERA_PSW_FAIL:

                    break;
            }
        }
    }

    @Override
    public void initView()
    {
        findView(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        mMsgHandler = new MessageHandler();
    }

    /**
     * Same as the one-argument version below, but the error code also goes into arg1; messages are
     * dropped while mMsgHandler is null.
     */
    private void sendMessage(int msgCode, int errorCode)
    {
        if (mMsgHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = msgCode;
            msg.arg1 = errorCode;
            mMsgHandler.sendMessage(msg);
        }
    }

    private void sendMessage(int msgCode)
    {
        if (mMsgHandler != null)
        {
            Message msg = Message.obtain();
            msg.what = msgCode;
            mMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.activity_add_camera_success;
    }

}
