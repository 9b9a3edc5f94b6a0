/*
 * Shows an incoming door-intercom call for the camera whose serial arrives in a JPushHikExtrasBean
 * intent extra. initData resolves the local device and its epid and fetches the call status. It
 * also finds the device in the account's camera list so preparePlayer can start live video. It
 * then auto-taps the play button after one second and arms a 30-second timeout. Picking up
 * requests microphone permission and starts talk with a running timer. Hanging up or a matching
 * event-bus message closes the call, and unlocking cancels the timeout. finish stops playback, the
 * door ring and the timeout on every exit.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.org.http.response.Ys7UserGetResBean;
import com.norteren.org.testbean.CallStatusBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HikObject;
import com.norteren.org.testbean.HikOpenDoorBean;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ScreenUtils;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.LocalInfo;
import com.videogo.widget.CheckTextButton;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

public class RealPlayActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RealPlayActivity";
    /**
     * Message code that re-enables the unlock button; the unlock tap posts it 1200 ms later.
     */
    private static final int MSG_WHAT_UNLOCK = 2001;
    /**
     * Message code for the call timeout. initData posts it 30000 ms ahead, and pick-up, hang-up,
     * unlock and finish remove it. When it fires, the screen toasts and finishes.
     */
    private static final int MSG_WHAT_TIME_OUT = 2002;
    /**
     * Intent extra key for the JPushHikExtrasBean. initData reads the serial from it without a
     * null check, so the extra is required.
     */
    public static final String EXTRAS_BEAN = "extrasBean";

    private SurfaceView mSurfaceView;
    private EZCameraUtil ezCameraUtil;
    private EZDeviceInfo mDeviceInfo;
    private String mDeviceSerial; // 设备序列号
    private int mChannelNo; // 通道号
    private RelativeLayout mPlayerAreaRl;
    private RxPermissions mRxPermissions;
    private EZConstants.EZTalkbackCapability mTalkAbility; // 对讲能力集
    /**
     * Half-duplex talk popup, built by showHalfVideoTalkPopupWindow and reset to null whenever it
     * is hidden.
     */
    private PopupWindow mHalfVideoTlakPopupWindow;
    /**
     * 播放器播放区域大暂停按钮
     */
    private RelativeLayout mPlayerPlayLargeBtn;
    private ProgressBar mProgressBar;
    /**
     * 播放器停止按钮
     */
    private ImageView mPlayerStopBtn;
    /**
     * 播放器声音按钮
     */
    private ImageView mPlayerSoundBtn;
    /**
     * 播放器控制条
     */
    private LinearLayout mPlayerControlLl;
    /**
     * 播放器横屏按钮
     */
    private CheckTextButton mPlayerFullScreenBtn;

    private String mVerifyCode; // 设备验证码
    /**
     * Verification-code dialog built once in initAlertDialog; RealPlayListener shows it for
     * failure codes 400035 and 400036.
     */
    private AlertDialog mVerifyCodeAlertDialog;

    private boolean isPlayOpenStatus; // 播放状态
    private boolean isSoundOpenStatus; // 声音开启状态
    private boolean isTalkOpenStatus; // 对讲开启状态
    /**
     * Set to true when the dialog accepts a non-empty verification code.
     */
    private boolean isEncry = false;
    private boolean isOldPlaying;
    private Disposable mPlayerDeviceInfoDisposable;
    private Disposable mPlayerLevelSettingDisposable;
    private ImageView ivUnlock;
    private ImageView ivHangUp;
    private ImageView ivPickUp;
    private TextView tvTime;
    private TextView tvTitle;
    private DeviceViewBean mDeviceViewBean;
    /**
     * Call state text compared with CallStatus values. It starts as idle, is replaced by the
     * getCallStatus reply and becomes onCall when full-duplex talk starts.
     */
    private String callStatus = CallStatus.IDLE.status;
    private long lastClick;
    /**
     * Set in initData. It supplies the device serial, the room number sent on pick-up and the
     * serial that getEpid matches.
     */
    private JPushHikExtrasBean extrasBean;

    /**
     * Types 203 and 202 close the screen with a delay, but only when the event's serial equals
     * this device's; 202 first toasts that the call was cancelled. Types 82, 85 and 86 finish at
     * once. Type 83 and any other type do nothing here beyond the base handling.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        if (messageEvent.getType() == 203) {
            JPushHikExtrasBean obj = (JPushHikExtrasBean) messageEvent.getContent();
            // equals is called on the event's serial, so a 203 or 202 event without a serial would
            // throw.
            if (obj.getDeviceSerial().equals(mDeviceSerial)) {
                delayFinish();
            }
        } else if (messageEvent.getType() == 202) {
            JPushHikExtrasBean obj = (JPushHikExtrasBean) messageEvent.getContent();
            if (obj.getDeviceSerial().equals(mDeviceSerial)) {
                BdToastUtil.show("呼叫已取消");
                delayFinish();
            }
        } else if (messageEvent.getType() == 82) {
            finish();
        } else if (messageEvent.getType() == 83) {
        } else if (messageEvent.getType() == 85) {
            finish();
        } else if (messageEvent.getType() == 86) {
            finish();
        }
    }

    @Override
    public void initView() {
        // Back, pick-up, hang-up and unlock all route their taps to this activity's click
        // handling.
        findView(R.id.img_back).setOnClickListener(this);
        tvTime = findView(R.id.tv_time);
        tvTitle = findView(R.id.tv_title);
        ivPickUp = findView(R.id.iv_pick_up);
        ivPickUp.setOnClickListener(this);
        ivHangUp = findView(R.id.iv_hang_up);
        ivHangUp.setOnClickListener(this);
        ivUnlock = findView(R.id.iv_unlock);
        ivUnlock.setOnClickListener(this);

        mSurfaceView = findViewById(R.id.realplay_id_surface_v);
        mProgressBar = findViewById(R.id.realplay_id_pb);
        mPlayerPlayLargeBtn = findViewById(R.id.player_play_btn);
        mPlayerAreaRl = findViewById(R.id.realplay_player_area);
        mPlayerControlLl = findViewById(R.id.play_control_bar);
        mPlayerStopBtn = findViewById(R.id.play_stop_btn);
        mPlayerSoundBtn = findViewById(R.id.play_sound_btn);
        mPlayerFullScreenBtn = findViewById(R.id.fullscreen_button);
        // initListeners must follow the lookups above because it attaches listeners to the player
        // buttons found there.
        initAlertDialog();
        initListeners();
    }

    /**
     * Sets the serial and channel, looks up the local device for the title and starts the
     * device-info lookup and call-status request. It also schedules a delayed auto-play and arms
     * the call timeout.
     */
    @Override
    public void initData() {
        extrasBean = (JPushHikExtrasBean) getIntent().getSerializableExtra(EXTRAS_BEAN);

        mDeviceSerial = extrasBean.getDeviceSerial();
        // Channel is fixed at 1, and the verification code starts empty until the dialog supplies
        // one.
        mChannelNo = 1;
        mVerifyCode = "";
        mRxPermissions = new RxPermissions(this);
        ezCameraUtil = new EZCameraUtil(mActivity);

        // getEpid returns an empty string when no stored Hik object has this serial. The device
        // lookup is then skipped and the title keeps its layout text.
        String epid = getEpid();
        if (!StringUtils.isEmpty(epid)) {
            mDeviceViewBean = getCurrentDevice(epid);
        }
        if (mDeviceViewBean != null) {
            tvTitle.setText(mDeviceViewBean.getName());
        }

        // Asynchronous: mDeviceInfo stays null until the camera list arrives. If the one-second
        // auto-play fires first, startPlay toasts and requests the list again.
        getDeviceInfo();

        // Only a successful reply changes callStatus; a network error silently leaves it at idle.
        AoogeeApi.getInstance().getCallStatus(mActivity, mDeviceSerial, new RequestCallBack() {
            @Override
            public void onSuccess(String resultCode, Object object) throws Exception {
                CallStatusBean hikBean = (CallStatusBean) object;
                callStatus = hikBean.getData().getCallStatus().getStatus();
            }

            @Override
            public void onFailure(String resultCode, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });

        // Taps the large play button after 1000 ms. The player_play_btn case of viewClickEvent
        // then calls startPlay and toasts that the picture is loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPlayerPlayLargeBtn.performClick();
            }
        }, 1000);

        // Arms the 30-second call timeout, which the handler turns into a toast and finish unless
        // a pick-up, hang-up or unlock tap removes the message first.
        Message message = new Message();
        message.what = MSG_WHAT_TIME_OUT;
        handler.sendMessageDelayed(message, 30000);
    }

    @Override
    public void viewClickEvent(View v) {
        // Every tap stops the door ring before dispatching on the view id, including taps on the
        // play button.
        MyApplication.stopDoorRing();
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.iv_pick_up:
                // Sound is enabled in the SDK's local settings. For ring, talk starts and the
                // timer shows; onCall only toasts; idle toasts that there is no call but still
                // starts talk. Any other status does nothing.
                LocalInfo.getInstance().setSoundOpen(true);
                if (callStatus.equals(CallStatus.RING.status)) {
                    startTalk();
                    tvTime.setVisibility(View.VISIBLE);
                } else if (callStatus.equals(CallStatus.ON_CALL.status)) {
                    BdToastUtil.show("已接听");
                } else if (callStatus.equals(CallStatus.IDLE.status)) {
                    BdToastUtil.show("当前无呼叫");
                    startTalk();
                }
                // Answering cancels the timeout so the call is not closed 30 seconds after
                // opening.
                handler.removeMessages(MSG_WHAT_TIME_OUT);
                // mDeviceViewBean may be null when no matching device was found, in which case the
                // answer request is skipped.
                if (mDeviceViewBean != null)
                AoogeeApi.getInstance().ys7Answer(mActivity, mDeviceViewBean.getEpid(), extrasBean.getRoomNumber(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String resultCode, Object object) throws Exception {
                    }

                    @Override
                    public void onFailure(String resultCode, Object object) {
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });

                break;
            case R.id.iv_hang_up:
                // Turns local sound off and toasts only for the idle status. The timeout is then
                // cancelled and the screen closes with a delay.
                LocalInfo.getInstance().setSoundOpen(false);
                if (callStatus.equals(CallStatus.RING.status)) {
                } else if (callStatus.equals(CallStatus.ON_CALL.status)) {

                } else if (callStatus.equals(CallStatus.IDLE.status)) {
                    BdToastUtil.show("已挂断");
                }
                handler.removeMessages(MSG_WHAT_TIME_OUT);
                delayFinish();
                break;

            case R.id.iv_unlock: // 开门
                // Cancels the timeout and posts MSG_WHAT_UNLOCK 1200 ms later to re-enable the
                // unlock button, whatever the request's outcome.
                handler.removeMessages(MSG_WHAT_TIME_OUT);
                Message message = new Message();
                message.what = MSG_WHAT_UNLOCK;
                handler.sendMessageDelayed(message, 1200);
                AoogeeApi.getInstance().hikOpenDoor(mActivity, mDeviceSerial, new RequestCallBack() {
                    @Override
                    public void onSuccess(String resultCode, Object object) throws Exception {
                        // A toast appears only when resultCode is "0" and the payload is a
                        // HikOpenDoorBean. Code 200 reports the door opened, and any other code
                        // shows the server's message. Failure and network-error replies are
                        // silent.
                        if ("0".equals(resultCode)) {
                            if (object instanceof HikOpenDoorBean) {
                                HikOpenDoorBean openDoorBean = (HikOpenDoorBean) object;
                                if (openDoorBean.getCode() == 200) {
                                    BdToastUtil.show("门已打开");
                                } else {
                                    BdToastUtil.show(openDoorBean.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String resultCode, Object object) {
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
                break;
            case R.id.player_play_btn:
                // Each tap starts playback again; with no device info yet, startPlay requests the
                // camera list instead.
                startPlay();
                BdToastUtil.show("正在加载画面");
                break;
        }
    }

    /**
     * Requests RECORD_AUDIO and branches on mTalkAbility from getDeviceInfo. Full duplex starts
     * talk, marks the call onCall and starts the timer, while half duplex opens the talk popup.
     * Anything else, including null before the device list arrives, toasts that talk is
     * unsupported.
     */
    private void startTalk() {
        mRxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackFullDuplex) {
                        ezCameraUtil.getEZPlayer().startVoiceTalk();
                        callStatus = CallStatus.ON_CALL.status;
                        startTiming();
                    } else if (mTalkAbility == EZConstants.EZTalkbackCapability.EZTalkbackHalfDuplex) {
                        showHalfVideoTalkPopupWindow();
                    } else {
                        BdToastUtil.show("该设备不支持对讲功能");
                    }
                } else {
                    // The two denial toasts differ: one says the request will be asked again
                    // later, the other points to the app settings when the system will no longer
                    // ask.
                    if (permission.shouldShowRequestPermissionRationale) {
                        BdToastUtil.show("对讲开启失败，拒绝权限，等待下次询问哦");
                    } else {
                        BdToastUtil.show("对讲开启失败，不再弹出询问框，请前往APP应用设置中打开此权限");
                    }
                }
            }
        });
    }

    /**
     * 启动半双工对讲对话框
     */
    private void showHalfVideoTalkPopupWindow() {
        // 点击对讲时，在播放控制区上弹出半双工对讲对话框
        hideHalfVideoTalkPopupWindow();
        // hideHalfVideoTalkPopupWindow above always leaves the field null, so this branch builds a
        // fresh popup on every call.
        if (mHalfVideoTlakPopupWindow == null) {
            LayoutInflater menuInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup menuView = (ViewGroup) menuInflater.inflate(R.layout.pop_half_video_talk, null, true);
            int screenHeight = ScreenUtils.getScreenHeight(this);
            int areaHeight = mPlayerAreaRl.getHeight(); // 计算半双工对话框高度
            // The popup takes the screen height left below the player area. For example, a 1920 px
            // screen with a 600 px player area gives a 1320 px popup.
            int popupHeight = screenHeight - areaHeight;
            mHalfVideoTlakPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight, true);
            mHalfVideoTlakPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mHalfVideoTlakPopupWindow.setFocusable(true);
            mHalfVideoTlakPopupWindow.setOutsideTouchable(false);
            mHalfVideoTlakPopupWindow.showAsDropDown(mPlayerAreaRl);
            // Any dismissal runs hide, which clears the field so the next call rebuilds the popup.
            mHalfVideoTlakPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    hideHalfVideoTalkPopupWindow();
                }
            });
        }
        mHalfVideoTlakPopupWindow.update();
    }

    private void hideHalfVideoTalkPopupWindow() {
        // 隐藏半双工对讲对话框
        if (mHalfVideoTlakPopupWindow != null) {
            mHalfVideoTlakPopupWindow.dismiss();
            mHalfVideoTlakPopupWindow = null;
        }
    }

    /**
     * 初始化验证码输入对话框
     */
    private void initAlertDialog() {
        View inputView = LayoutInflater.from(this).inflate(R.layout.item_edit_view, null);
        final EditText editText = inputView.findViewById(R.id.input_id_et);
        // The text is set only once, while the dialog is built; later code changes are not written
        // back into the field.
        editText.setText(mVerifyCode);
        mVerifyCodeAlertDialog = new AlertDialog.Builder(this).setTitle("设备验证码").setIcon(R.mipmap.ic_launcher).setView(inputView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = editText.getText().toString().trim();
                // input comes from trim(), so only the length check matters. An empty entry toasts
                // and leaves the code and the encryption flag unchanged.
                if (input != null && input.length() > 0) {
                    mVerifyCode = input;
                    isEncry = true; // 设置播放加密
                    startPlay();

                    mVerifyCodeAlertDialog.dismiss();
                } else {
                    BdToastUtil.show("请输入设备验证码");
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mVerifyCodeAlertDialog.dismiss();
            }
        }).create();
        // Outside touches do not dismiss the dialog.
        mVerifyCodeAlertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 添加事件监听
     */
    protected void initListeners() {
        mPlayerPlayLargeBtn.setOnClickListener(this);
        // 点击停止视频播放
        mPlayerStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped at once from the tap, before the player reports success or
                // failure.
                if (isPlayOpenStatus) {
                    stopPlay();
                    isPlayOpenStatus = false;
                } else {
                    startPlay();
                    isPlayOpenStatus = true;
                }
            }
        });
        // 点击打开或者关闭声音
        mPlayerSoundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound taps are ignored unless playback is marked open.
                if (!isPlayOpenStatus) {
                    return;
                }
                String tipText = null;
                // The flag changes only when the SDK call returns true; otherwise the failure
                // toast is shown.
                if (isSoundOpenStatus) {
                    tipText = "声音关闭失败";
                    if (ezCameraUtil.getEZPlayer().closeSound()) { // 关闭声音
                        tipText = "声音关闭成功";
                        isSoundOpenStatus = false;
                    }
                } else {
                    tipText = "声音开启失败";
                    if (ezCameraUtil.getEZPlayer().openSound()) { // 打开声音
                        tipText = "声音开启成功";
                        isSoundOpenStatus = true;
                    }
                }
                if (tipText != null) {
                    Toast.makeText(RealPlayActivity.this, tipText, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取设备信息，网络请求等
     */
    private void getDeviceInfo() {
        // Requests the account's camera list. A failed request, or a list without this serial,
        // only toasts a busy-server message and leaves mDeviceInfo as it was.
        ezCameraUtil.getYs7UserCameraList(new EZCameraUtil.EZUtilLoadListener() {
            @Override
            public void onSuccess(List<EZDeviceInfo> infoList) {
                // Finds this serial in the account's device list to learn its talk capability;
                // preparePlayer runs only when an entry matches.
                for (int i = 0; i < infoList.size(); i++) {
                    EZDeviceInfo deviceInfo = infoList.get(i);
                    Log.i(TAG, "_test: " + deviceInfo.getDeviceName());
                    Log.i(TAG, "_test: " + deviceInfo.getDeviceSerial());
                    if (mDeviceSerial.equals(infoList.get(i).getDeviceSerial())) {
                        mDeviceInfo = deviceInfo;
                        mTalkAbility = mDeviceInfo.isSupportTalk();
                        break;
                    }
                }
                if (mDeviceInfo != null) {
                    preparePlayer();
                } else {
                    BdToastUtil.show("服务器繁忙，请稍后再试");
                }
            }

            @Override
            public void onFailed(Object error) {
                BdToastUtil.show("服务器繁忙，请稍后再试");
            }
        });
    }

    private void preparePlayer() {
        // playVideo reads the access token and app key from this stored user, so one must be
        // stored before the device list returns.
        Ys7UserGetResBean.User user = StoreAppMember.getInstance().getYs7User();
        // Loading hides the large play button and shows the progress bar. Success hides the bar,
        // marks playback open and marks sound on if openSound succeeds. Failure only hides the
        // progress bar.
        ezCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int loadPercent) {
                Log.i("_test", "onLoading: " + loadPercent);
                mPlayerPlayLargeBtn.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                Log.i("_test", "onSuccess: ");
                mProgressBar.setVisibility(View.GONE);
                isPlayOpenStatus = true;
                if (ezCameraUtil.getEZPlayer().openSound()) {
                    isSoundOpenStatus = true;
                }
            }

            @Override
            public void onFailed(Object error) {
                Log.e("_test", "onFailed: ");
                mProgressBar.setVisibility(View.GONE);
            }
        });
        // With no matching device, preparePlayer toasts and calls getDeviceInfo again, which does
        // not call preparePlayer back while the device stays absent.
        if (mDeviceInfo != null && ezCameraUtil != null) {
            // Plays the first camera of the device; an empty camera list starts nothing and shows
            // no message.
            if (mDeviceInfo.getCameraInfoList().size() > 0) {
                ezCameraUtil.playVideo(mDeviceInfo, mDeviceInfo.getCameraInfoList().get(0), mSurfaceView.getHolder(), user.getAccessToken(), user.getAppKey());
            }
        } else {
            BdToastUtil.show("服务器繁忙，请稍后再试");
            getDeviceInfo();
        }
    }

    /**
     * 开启预览
     */
    private void startPlay() {
        // Same start as preparePlayer, but the stored user is read on each call; an empty camera
        // list again does nothing.
        if (mDeviceInfo != null && ezCameraUtil != null) {
            if (mDeviceInfo.getCameraInfoList().size() > 0) {
                Ys7UserGetResBean.User user = StoreAppMember.getInstance().getYs7User();
                ezCameraUtil.playVideo(mDeviceInfo, mDeviceInfo.getCameraInfoList().get(0), mSurfaceView.getHolder(), user.getAccessToken(), user.getAppKey());
            }
        } else {
            BdToastUtil.show("服务器繁忙，请稍后再试");
            getDeviceInfo();
        }
    }

    /**
     * 停止预览
     */
    private void stopPlay() {
        // ezCameraUtil is set only in initData, so the check covers a finish that happens before
        // initData ran.
        if (ezCameraUtil != null) {
            ezCameraUtil.stop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape hides the status bar and sets the player area's layout size to MATCH_PARENT.
        // Portrait restores the status bar and leaves the area's layout params unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            // 去掉信息栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            ViewGroup.LayoutParams params = mPlayerAreaRl.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = mPlayerAreaRl.getLayoutParams();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //返回键的id总是 android.R.id.home
        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the stream, closes a visible talk popup and removes the timer runnable so no ticks
        // run after destruction.
        if (ezCameraUtil != null) {
            ezCameraUtil.stop();
        }
        if (mHalfVideoTlakPopupWindow != null && mHalfVideoTlakPopupWindow.isShowing()) {
            mHalfVideoTlakPopupWindow.dismiss();
        }
        if (timeHandler != null)
            timeHandler.removeCallbacks(timeRunnable);
    }

    @Override
    public void finish() {
        // Every exit passes here first, including the timeout, event types 82, 85 and 86, back and
        // home. It stops the stream and the door ring and cancels the timeout.
        stopPlay();
        MyApplication.stopDoorRing();
        handler.removeMessages(MSG_WHAT_TIME_OUT);
        super.finish();
    }

    /**
     * Status texts from the call-status reply. Pick-up and hang-up compare callStatus with these
     * strings, so they must match the server's values exactly.
     */
    enum CallStatus {
        IDLE("idle"),
        RING("ring"),
        ON_CALL("onCall");

        private final String status;

        CallStatus(String status) {
            this.status = status;
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity. Returning false lets
     * Handler.handleMessage run as well, which is empty by default.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_UNLOCK) {
                ivUnlock.setEnabled(true);
            } else if (msg.what == MSG_WHAT_TIME_OUT) {
                BdToastUtil.show("呼叫超时");
                finish();
            }
            return false;
        }
    });

    private final boolean isHolderFirstCreated = true;

    /**
     * Seconds of talk, reset by startTiming and incremented by timeRunnable.
     */
    int time = 0;
    /**
     * Each run adds a second, reposts itself for 1000 ms later and redraws tvTime. The loop stops
     * only when onDestroy removes it.
     */
    Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            time++;
            if (timeHandler != null)
                timeHandler.postDelayed(timeRunnable, 1000);
            timeFormat(time, tvTime);
        }
    };
    Handler timeHandler = new Handler();

    private void startTiming() {
        time = 0;
        if (timeHandler == null) {
            timeHandler = new Handler();
        }
        // The first tick comes after 100 ms, so the display shows one second almost at once; later
        // ticks follow every 1000 ms.
        timeHandler.postDelayed(timeRunnable, 100);
    }

    /**
     * Below 3600 seconds, formmss gets milliseconds, e.g. 75 s is passed as 75000. From one hour
     * on, forTime gets the raw seconds.
     */
    private void timeFormat(int miao, TextView textView) {
        if (miao >= 60 * 60) {
            textView.setText(DateUtil.forTime(miao));
        } else {
            textView.setText(DateUtil.formmss(miao * 1000L));
        }
    }

    public String getEpid() {
        String epid = "";
        // Scans every stored Hik object. When several share the serial the last one iterated wins,
        // and no match leaves the empty string.
        for (HikObject hikObject : StoreAppMember.getInstance().hikMap.values()) {
            if (!StringUtils.isEmpty(hikObject.DEVICE_SERIAL) && hikObject.DEVICE_SERIAL.equals(extrasBean.getDeviceSerial()))
                epid = hikObject.EPID;
        }
        return epid;
    }

    public DeviceViewBean getCurrentDevice(String upEId) {
        DeviceViewBean deviceViewBean = null;
        for (Object o : MyApplication.getInstance().getDeviceViewBeanMap().values()) {
            DeviceViewBean d = (DeviceViewBean) o;
            // Keeps only devices whose etype, read as hexadecimal, equals 24, e.g. "18"; a null or
            // non-hex etype makes parseInt throw. The last match in the map wins, and null means
            // none matched.
            if (Integer.parseInt(d.getEtype(), 16) == 24) {
                if (upEId.equals(d.getEpid())) {
                    deviceViewBean = d;
                }
            }
        }
        return deviceViewBean;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_real_play;
    }

}
