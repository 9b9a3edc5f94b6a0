/*
 * Plays a live camera stream through EZOpenSDK in a landscape screen, with screenshots, local
 * recording, a sound toggle, voice talk and joystick pan‑tilt control. initParams must supply both
 * the device and the camera info before initData calls playVideo. The SDK player then posts status
 * messages to mHandler, which moves the loading percentage forward and sends failures to
 * updateRealPlayFailUI. For encryption failures that method opens a password dialog, stores the
 * code in DataManager and replays. During recording a Timer thread counts seconds from the
 * device's OSD clock and posts UI ticks back to mHandler, and onDestroy stops recording before it
 * releases the player.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norteren.org.views.uijoystick.listener.JoystickTouchViewListener;
import com.norteren.org.views.uijoystick.model.PadLocationType;
import com.norteren.org.views.uijoystick.model.PadStyle;
import com.norteren.org.views.uijoystick.model.TouchViewModel;
import com.norteren.org.views.uijoystick.view.TouchView;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.ui.biz.others.AudioPlayUtil;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.biz.others.EZUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.utils.ActivityFitUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.third.ezdevice.DataManager;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.exception.InnerException;
import com.videogo.openapi.EZConstants;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LocalInfo;
import com.videogo.util.LogUtil;
import com.videogo.util.MediaScanner;
import com.videogo.util.RotateViewUtil;
import com.videogo.util.SDCardUtil;
import com.videogo.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * ClassName : EZRealPlayActivity
 * description :  萤石设备 监控页面
 */
public class EZRealPlayActivity extends BaseActivity implements CancelAdapt {

    private final static String TAG = "EZRealPlayActivity";

    private static final int CODE_REQUEST_UPLOAD_IMAGE_PERMISSIONS = 100;


    /**
     * initParams reads the parcelables stored under these two keys. playVideo reads the camera
     * info without a null check, so a caller must supply both.
     */
    public static final String KEY_EZ_DEVICE_INFO = "keyEzDeviceInfo";
    public static final String KEY_EZ_CAMERA_INFO = "keyEzCameraInfo";
    /**
     * 抓拍截图成功
     */
    public static final int CODE_SCREEN_SHOTS_SUCCESS = 1002;
    public static final int CODE_LOAD_VIDEO_DATA_ERROR = 1001;
    /**
     * 用于更新录像时间显示的消息
     */
    public static final int CODE_MSG_PLAY_UI_UPDATE = 200;
    private LoadingTextView mLoadingTextView;
    /**
     * Created in playVideo, which releases any earlier instance first so only one live player
     * exists, and released in onDestroy.
     */
    private EZPlayer mEZPlayer;
    private SurfaceView mSurfaceView;
    /**
     * Holds the current surface, which is null before surfaceCreated and after surfaceDestroyed;
     * playVideo hands the player whatever is stored here at that moment.
     */
    private SurfaceHolder mSurfaceHolder = null;

    private RelativeLayout mRealPlayCaptureRl = null;
    private RelativeLayout.LayoutParams mRealPlayCaptureRlLp = null;
    private ImageView mRealPlayCaptureIv = null;
    private ImageView mRealPlayCaptureWatermarkIv = null;
    private int mPlayStatus = 0; // 播放状态，1是正在播放
    private String mFileSavePath;
    private int mIsEncrypt;//设备是否加密，加密为1，用于判断是否设置验证码
    private AudioPlayUtil mAudioPlayUtil = null;
    /**
     * SDK singleton holding the shared sound-on flag that the icon, setRealPlaySound, openSound
     * and closeSound all read.
     */
    private LocalInfo mLocalInfo = null;
    private boolean mIsRecording = false; // 是否正在录制，false是没有录制
    private LinearLayout mView_record;
    private ImageView mIv_record_redDot; // 录制一直闪动的红色点点
    private TextView mTv_record_time;

    /**
     * A value of 4 or more makes updateCaptureUI reset the capture preview; the capture and record
     * clicks and stopUpdateTimer set it to 4.
     */
    private int mCaptureDisplaySec = 0; // 开启监控画面抓拍后需要显示的时间
    private boolean play;
    /**
     * Last OSD time string seen by the timer task; each change to it adds one to mRecordSecond.
     */
    private String mRecordTime = null;
    // 上一次读取的OSD时间，变化时录像秒数加一
    private Timer mUpdateTimer = null;
    private TimerTask mUpdateTimerTask = null;
    /**
     * Written on the Timer thread and read on the main thread by updateRecordTime; reset to 0 when
     * a recording starts.
     */
    private int mRecordSecond = 0;
    // 录像的时长
    private int mControlDisplaySec = 0; // 开启的监控画面bar显示时间
    private EZDeviceInfo mEZDeviceInfo;
    private EZCameraInfo mEZCameraInfo;
    private RotateViewUtil mRecordRotateViewUtil = null;



    private ImageView mIv_btn_voice; //音量按钮
    private TextView tvTalkStart;
    private TextView tvTalkStop;
    /**
     * Separate player used only for voice talk, created fresh on each start press and released in
     * onDestroy.
     */
    private EZPlayer talkPlayer;
    /**
     * Keeps the user's choice inside this activity, because closeSound in onPause clears the
     * LocalInfo flag and onResume could not otherwise tell whether to reopen sound.
     */
    private boolean soundOpen=false;
    RelativeLayout rlController;
    private TouchView leftControlTouchView;  // 左边的视图

    private DialogCommonView mCommonDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        // On every API level except 26 the window is made translucent and the orientation is fixed
        // to 0, which is Android's landscape constant; on 26 both steps are skipped.
        if (Build.VERSION.SDK_INT != 26) {
            ActivityFitUtils.convertActivityToTranslucent(this);
            setRequestedOrientation(0);
        }
    }

    /**
     * 获取传递过来的 萤石设备基础信息
     *
     * @param savedInstanceState
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // Either value is null when its key is missing; initData only checks the device info.
        mEZDeviceInfo = savedInstanceState.getParcelable(KEY_EZ_DEVICE_INFO);
        mEZCameraInfo = savedInstanceState.getParcelable(KEY_EZ_CAMERA_INFO);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ez_real_play;
    }

    @Override
    public void initView() {
        // 关闭滑动
        if (mSwipeBackPage != null) {
            mSwipeBackPage.setSwipeBackEnable(false);
        }

        // Taps on the content area toggle the controller bar in viewClickEvent.
        findView(R.id.view_content).setOnClickListener(this);


        mLoadingTextView = findView(R.id.loadingTextView);
        // Stays hidden until playVideo starts a stream.
        mLoadingTextView.setVisibility(View.GONE);

        mSurfaceView = findView(R.id.surfaceView);

        mRealPlayCaptureRl = findViewById(R.id.realplay_capture_rl);

        // Kept from the layout; updateCaptureUI later replaces the params with new 65x45 dp ones.
        mRealPlayCaptureRlLp = (RelativeLayout.LayoutParams) mRealPlayCaptureRl.getLayoutParams();

        mRealPlayCaptureIv = findViewById(R.id.realplay_capture_iv);
        mRealPlayCaptureWatermarkIv = findViewById(R.id.realplay_capture_watermark_iv);
        mView_record = findView(R.id.view_record);
        mIv_record_redDot = findView(R.id.iv_record_redDot);
        mTv_record_time = findView(R.id.tv_record_time);

        tvTalkStart = findView(R.id.tv_talk_start);
        tvTalkStart.setOnClickListener(this);
        tvTalkStop = findView(R.id.tv_talk_stop);
        tvTalkStop.setOnClickListener(this);
        // The callback keeps the player and the surface in step. If the player exists before the
        // surface, surfaceCreated attaches the holder to it, and surfaceDestroyed detaches it so
        // the player is not left holding a destroyed surface.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mEZPlayer != null) {
                    mEZPlayer.setSurfaceHold(holder);
                }
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder arg0) {
                if (null != mEZPlayer) {
                    mEZPlayer.setSurfaceHold(null);
                }
                mSurfaceHolder = null;
            }
        });
        mRecordRotateViewUtil = new RotateViewUtil();




        /**
         * 标题栏布局
         */
        //返回
        findView(R.id.iv_back).setOnClickListener(this);

        /**
         * 监控布局
         */
    //触动滑动层
        RelativeLayout view_touchControlPanel = findViewById(R.id.view_touchControlPanel);
        // The joystick must be built before it can be added to the panel.
        createLeftControlTouchView();
        view_touchControlPanel.addView(leftControlTouchView);

        mIv_btn_voice = findView(R.id.iv_btn_voice);
        mIv_btn_voice.setOnClickListener(this);

        //录像
        findView(R.id.iv_btn_videotape).setOnClickListener(this);

        //抓拍截图
        findView(R.id.iv_btn_screenShots).setOnClickListener(this);

        //空白处理布局
         rlController = findView(R.id.rl_controller);
    }

    @Override
    public void initData() {
        mLocalInfo = LocalInfo.getInstance();
        // Without device info the method returns before playback starts and before mAudioPlayUtil
        // and the screen metrics are set.
        if (mEZDeviceInfo == null) {
            BdToastUtil.show("视频为空");
            return;
        }
        playVideo(mEZDeviceInfo);
        mAudioPlayUtil = AudioPlayUtil.getInstance(getApplication());

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the screen size in pixels in the SDK's shared LocalInfo.
        mLocalInfo.setScreenWidthHeight(dm.widthPixels, dm.heightPixels);

        // 获取导航栏高度
        DisplayMetrics realDisplayMetrics = getResources().getDisplayMetrics();
        float density = realDisplayMetrics.density;
        // Fixed 25 dp converted to pixels and rounded up, for example density 2.75 gives 68.75,
        // stored as 69.
        int navigationBarHeight = (int) Math.ceil(25 * density);
        mLocalInfo.setNavigationBarHeight(navigationBarHeight);

        // 根据声音状态设置图标
        if (mLocalInfo.isSoundOpen()) {
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_default);
        } else {
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_mute_default);
        }

    }

    @Override
    public void viewClickEvent(View v) {
        String[] permissionArr = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO;
        // From API 33 (TIRAMISU) a different permission list is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArr = AppConfig.PermissionArr.SELECT_AND_TAKE_PHOTO_13;
        }
        switch (v.getId()) {
            case R.id.iv_back:  //标题栏布局事件
                finish();
                break;

            case R.id.view_content: //监控画面 控制条的显示隐藏处理
                if (rlController.getVisibility()== View.VISIBLE){
                    rlController.setVisibility(View.GONE);
                }else {
                    rlController.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.iv_btn_voice: //声音开关
                onSoundBtnClick();
                break;

            case R.id.iv_btn_videotape:

                // Recording starts only when every requested permission is granted; a partial or
                // full denial does nothing. The reason dialog is shown before the system request.
                PermissionX.init(this).permissions(permissionArr).explainReasonBeforeRequest()
                        .onExplainRequestReason(new ExplainReasonCallback() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                scope.showRequestReasonDialog(deniedList, "请允许摄像头权限，以便录像", "我知道了", "取消");
                            }
                        }).request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    onRecordBtnClick();
                                }
                            }
                        });
                break;

            case R.id.iv_btn_screenShots:
                // Same permission flow as recording, ending in a screenshot.
                PermissionX.init(this).permissions(permissionArr).explainReasonBeforeRequest()
                        .onExplainRequestReason(new ExplainReasonCallback() {
                            @Override
                            public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                                scope.showRequestReasonDialog(deniedList, "请允许摄像头权限，以便拍照截图", "我知道了", "取消");
                            }
                        }).request(new RequestCallback() {
                            @Override
                            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                                if (allGranted) {
                                    onCapturePicBtnClick();
                                }
                            }
                        });
                break;

            case R.id.tv_talk_start:
                // Only full-duplex talk is handled and no-support shows a toast; any other support
                // value does nothing.
                switch (mEZDeviceInfo.isSupportTalk()) {
                    case EZTalkbackFullDuplex: //全双工对讲
                        if (mEZCameraInfo != null) {
                            // Stops and releases the previous talk player so repeated presses do
                            // not leave several open sessions.
                            if (talkPlayer != null) {
                                talkPlayer.stopVoiceTalk();
                                talkPlayer.release();
                            }
                            talkPlayer = EZOpenSDK.getInstance().createPlayer(mEZCameraInfo.getDeviceSerial(), mEZCameraInfo.getCameraNo());
                            // The device's encrypt flag decides whether the verify code stored in
                            // DataManager under the camera's serial is applied.
                            if (mEZDeviceInfo.getIsEncrypt() == 1) {
                                String deviceSerialVerifyCode = null;
                                deviceSerialVerifyCode = DataManager.getInstance().getDeviceSerialVerifyCode(mEZCameraInfo.getDeviceSerial());
                                talkPlayer.setPlayVerifyCode(deviceSerialVerifyCode);
                            }
                            talkPlayer.startVoiceTalk();
                        }
                        break;
                    case EZTalkbackNoSupport:
                        BdToastUtil.show("该设备 不支持对讲功能");
                    break;
                    default:
                        break;
                }

                break;

            case R.id.tv_talk_stop:
                // Stopping leaves the player allocated; it is released on the next start press or
                // in onDestroy.
                if (talkPlayer != null) {
                    talkPlayer.stopVoiceTalk();
                }
                break;
            default:
                break;
        }
    }



    private void createLeftControlTouchView(){

        // Builds a fixed joystick pad from dimension resources and maps its touch events to
        // pan-tilt commands.
        TouchViewModel model = new TouchViewModel(R.drawable.ui_pic_joystick_right_pad, R.drawable.ui_pic_joystick_control_ball);
        model.setWholeViewSize(mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_whole_field_wid),
                mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_whole_field_height));
        model.setPadSize(mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_pad_size),
                mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_pad_size));
        int control_pad_radius = mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_round_bg_radius);
        // Content size is the radius and a quarter of it, for example 200 px gives 200 and 50.
        model.setContentSize(control_pad_radius, control_pad_radius / 4);
        model.setStyle(PadStyle.FIXED, PadLocationType.LEFT_BOT);
        model.setRoundBgPadding(
                mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_circle_bg_padding));
        leftControlTouchView = new TouchView(mActivity);
        leftControlTouchView.init(model);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_whole_field_wid),
                mActivity.getResources().getDimensionPixelSize(R.dimen.ui_joystick_whole_field_height));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        leftControlTouchView.setLayoutParams(layoutParams);

        // 注册处理方式
        leftControlTouchView.setListener(new JoystickTouchViewListener() {
            @Override
            public void onTouch(float angle, float power) {
                EZConstants.EZPTZCommand ptzCommand = null;
                // Converts atan2(power, angle) to degrees in the range -180 to 180. For example
                // power 1 and angle 0 give 90 and map to Up, power -1 and angle 0 give -90 for
                // Down, and power 0 and angle 1 give 0 for Right.
                double ratoinDegree = Math.atan2(power, angle) * 180 / Math.PI;
                if (ratoinDegree > 45 && ratoinDegree < 135) {
                    ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandUp;
                } else if (ratoinDegree > -135 && ratoinDegree < -45) {
                    ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandDown;
                } else if (ratoinDegree > -180 && ratoinDegree < -135 || ratoinDegree > 135 && ratoinDegree < 180) {
                    ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandLeft;
                } else if (ratoinDegree > -45 && ratoinDegree < 45) {
                    ptzCommand = EZConstants.EZPTZCommand.EZPTZCommandRight;
                }

                // The exact boundaries 45, -45, 135, -135 and 180 match no branch, for example
                // power 1 and angle 1 give 45; such touches send a STOP using the Up command.
                if (ptzCommand == null) {
                    ptzOption(EZConstants.EZPTZCommand.EZPTZCommandUp, EZConstants.EZPTZAction.EZPTZActionSTOP);
                } else {
                    // START is sent only when the direction changes, so a stream of touch events
                    // in one direction sends a single command. No STOP is sent for the old
                    // direction before the new START.
                    if (ezptzCommand == null || ptzCommand != ezptzCommand) {
                        ptzOption(ptzCommand, EZConstants.EZPTZAction.EZPTZActionSTART);
                    }
                    ezptzCommand = ptzCommand;
                }
            }

            @Override
            public void onActionDown() {
            }

            @Override
            public void onActionUp() {
                // On release the last direction is stopped and cleared, so the next touch sends
                // START again.
                if (ezptzCommand != null) {
                    ptzOption(ezptzCommand, EZConstants.EZPTZAction.EZPTZActionSTOP);
                }
                ezptzCommand = null;
            }

            @Override
            public void onReset() {
            }

        });
    }
    /**
     * 根据index获取对应对应的摄像头设备
     */
    private EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo ezViewInfoDevice, int index) {
        // Returns null for a missing device, a camera count of zero or less, a missing list, or an
        // index not inside the list.
        if (ezViewInfoDevice == null) {
            return null;
        }
        if (ezViewInfoDevice.getCameraNum() <= 0
                || ezViewInfoDevice.getCameraInfoList() == null
                || ezViewInfoDevice.getCameraInfoList().size() <= index) {
            return null;
        }
        return ezViewInfoDevice.getCameraInfoList().get(index);
    }




    // 播放视频
    private void playVideo(EZDeviceInfo mEZDeviceInfo) {
        // The parameter has the same name as the field; the assignment below copies it into the
        // field.
        if (mEZDeviceInfo == null) {
            return;
        }

        this.mEZDeviceInfo = mEZDeviceInfo;

        mIsEncrypt = (mEZDeviceInfo == null) ? 0 : mEZDeviceInfo.getIsEncrypt();

        // Releases the old player before creating a new one, which also covers the replay from the
        // password dialog.
        if (mEZPlayer != null) {
            mEZPlayer.release();
            mEZPlayer = null;
        }

        // The serial comes from the device info and the camera number from mEZCameraInfo, which
        // must not be null here.
        mEZPlayer = EZOpenSDK.getInstance().createPlayer(mEZDeviceInfo.getDeviceSerial(), mEZCameraInfo.getCameraNo());

        boolean isNetConnected = ConnectionDetector.isNetworkAvailable(mActivity);
        // When offline, the player is created but never started: loading stays hidden and
        // mPlayStatus keeps its old value.
        if (!isNetConnected) {
            BdToastUtil.show(getString(R.string.realplay_play_fail_becauseof_network));
            return;
        }
        // An encrypted device needs the verify code stored under the camera's serial; if that code
        // is wrong, the failure codes 400035 and 400036 open the password dialog.
        if (mIsEncrypt == 1) {
            String deviceVerityCode = DataManager.getInstance().getDeviceSerialVerifyCode(mEZCameraInfo.getDeviceSerial());
            mEZPlayer.setPlayVerifyCode(deviceVerityCode);
        }
        mPlayStatus = 1;
        // Routes the SDK's status messages to mHandler.
        mEZPlayer.setHandler(mHandler);
        // The holder may still be null, in which case surfaceCreated attaches it later.
        mEZPlayer.setSurfaceHold(mSurfaceHolder);
        mEZPlayer.startRealPlay();
        mLoadingTextView.setVisibility(View.VISIBLE);
        // Loading starts at 0% and mHandler moves it up as stage messages arrive.
        updateLoadingProgress(0);
    }

    /**
     * Built in a field initializer, so it uses the looper of the thread that creates the activity,
     * the main thread; timer ticks and SDK messages therefore reach UI code on that thread.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS: {
                    // 播放成功
                    mLoadingTextView.setVisibility(View.GONE);
                    break;
                }
                case EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL: {
                    // 播放失败
                    mLoadingTextView.setVisibility(View.GONE);
                    // A failure without ErrorInfo only hides the loading view.
                    if (msg.obj != null) {
                        if (mEZPlayer != null) {
                            mEZPlayer.stopRealPlay();
                        }
                        // The SDK error code selects the message or the password dialog in
                        // updateRealPlayFailUI.
                        ErrorInfo errorInfo = (ErrorInfo) msg.obj;

                        updateRealPlayFailUI(errorInfo.errorCode);
                    }
                    break;
                }
                case CODE_MSG_PLAY_UI_UPDATE: {
                    updateRecordTime();
                    break;
                }
                // These message codes move the loading display to the fixed steps 20, 40, 60 and
                // 80.
                case 100:
                    updateLoadingProgress(20);
                    break;
                case 125:
                    updateLoadingProgress(40);
                    break;
                case 126:
                    updateLoadingProgress(60);
                    break;
                case 127:
                    updateLoadingProgress(80);
                    break;
                // Shows the mFileSavePath field and then falls through to default.
                case CODE_SCREEN_SHOTS_SUCCESS:
                    BdToastUtil.show("已保存至相册" + mFileSavePath);
                default:
                    break;
            }
            return false;
        }
    });
    private void updateLoadingProgress(final int tag) {
        // The tag records the stage that is current, so a delayed runnable can tell whether it is
        // stale.
        mLoadingTextView.setTag(tag);
        mLoadingTextView.setText(tag + "%");

        // Half a second later the text moves a little past the stage, so progress does not look
        // frozen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mLoadingTextView == null) {
                    return;
                }
                Integer currentTag = (Integer) mLoadingTextView.getTag();
                // If a newer stage arrived in between (tag 40 replaced by 60), the old runnable
                // exits and does not overwrite 60%.
                if (currentTag == null || currentTag != tag) {
                    return;
                }

                Random random = new Random();
                // The delta is 0 to 19, so stage 20 shows 20 to 39% and never reaches the next
                // stage's 40.
                int delta = random.nextInt(20);
                mLoadingTextView.setText((tag + delta) + "%");
            }
        }, 500);
    }
    /**
     * 抓拍截图
     */
    private void onCapturePicBtnClick() {

        // Resets mControlDisplaySec to 0, as the record button also does.
        mControlDisplaySec = 0;
        // 如果不能正常使用Sdcard
        if (!SDCardUtil.isSDCardUseable()) {
            Utils.showToast(mActivity, R.string.remoteplayback_SDCard_disable_use);
            return;
        }
        // 内存不足，则提示
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            Utils.showToast(mActivity, R.string.remoteplayback_capture_fail_for_memory);
            return;
        }
        if (mEZPlayer != null) {
            // Setting 4 makes updateCaptureUI reset the capture preview straight away.
            mCaptureDisplaySec = 4;
            updateCaptureUI();

            // Capture and file writing run on a worker thread, and the toast is posted back with
            // runOnUiThread.
            new Thread() {
                @Override
                public void run() {

                    Bitmap bmp = mEZPlayer.capturePicture();
                    try {
                        if (bmp != null) {
                            mAudioPlayUtil.playAudioFile(AudioPlayUtil.CAPTURE_SOUND);
                            Date date = new Date();
                            // This local variable has the same name as the field. The path is a
                            // yyyyMMdd folder and an HHmmss plus milliseconds file name, so
                            // captures taken in the same millisecond would share a name.
                            final String mFileSavePath = Environment.getExternalStorageDirectory().getPath()
                                    + "/EZOpenSDK/CapturePicture/" + String.format("%tY", date)
                                    + String.format("%tm", date) + String.format("%td", date) + "/"
                                    + String.format("%tH", date) + String.format("%tM", date)
                                    + String.format("%tS", date) + String.format("%tL", date) + ".jpg";

                            if (TextUtils.isEmpty(mFileSavePath)) {
                                return;// 判断文件路径正常性
                            }

                            // 保存到文件
                            EZUtils.saveCapturePictrue(mFileSavePath, bmp);
                            // 通知更新相册
                            new MediaScanner(EZRealPlayActivity.this).scanFile(mFileSavePath, "jpg");
                            // 弹出提示
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EZRealPlayActivity.this, getResources().getString(R.string.already_saved_to_volume) + mFileSavePath, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } catch (InnerException e) {
                        e.printStackTrace();
                    } finally {
                        // Recycling in finally frees the bitmap whether the save succeeds or
                        // throws InnerException.
                        if (bmp != null)
                            bmp.recycle();
                    }
                    super.run();
                }
            }.start();
        }

    }
    /**
     * 初始化截图显示UI
     */
    private void initCaptureUI() {
        // Hides the preview, clears its image and watermark tag and sets the display counter back
        // to 0.
        mCaptureDisplaySec = 0;
        mRealPlayCaptureRl.setVisibility(View.GONE);
        mRealPlayCaptureIv.setImageURI(null);
        mRealPlayCaptureWatermarkIv.setTag(null);
        mRealPlayCaptureWatermarkIv.setVisibility(View.GONE);
    }
             /**
             * 更新截图显示UI
             */
    private void updateCaptureUI() {
        // Only a visible preview is resized, to 65x45 dp at the bottom left, and its watermark is
        // shown once if tagged.
        if (mRealPlayCaptureRl.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Utils.dip2px(this, 65), Utils.dip2px(this, 45));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mRealPlayCaptureRl.setLayoutParams(layoutParams);

            if (mRealPlayCaptureWatermarkIv.getTag() != null) {
                mRealPlayCaptureWatermarkIv.setVisibility(View.VISIBLE);
                mRealPlayCaptureWatermarkIv.setTag(null);
            }
        }

        // Counts of 4 or more reset the preview completely.
        if (mCaptureDisplaySec >= 4) {
            initCaptureUI();
        }
    }
    /**
     * 录像
     */
    private void onRecordBtnClick() {
        mControlDisplaySec = 0;
        // 本地录像
        if (mIsRecording) {
            stopRealPlayRecord();
            return;
        } else {
            // 如果不能正常使用Sdcard
            if (!SDCardUtil.isSDCardUseable()) {
                Utils.showToast(mActivity, R.string.remoteplayback_SDCard_disable_use);
                return;
            }
            // 内存不足，则提示
            if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
                Utils.showToast(mActivity, R.string.remoteplayback_record_fail_for_memory);
                return;
            }
            if (mEZPlayer != null) {
                mCaptureDisplaySec = 4;
                updateCaptureUI();
                mAudioPlayUtil.playAudioFile(AudioPlayUtil.RECORD_SOUND);
                Date date = new Date();
                // Same date-based naming as the screenshots, under Records with an .mp4 extension.
                String mFileSavePath = Environment.getExternalStorageDirectory().getPath() + "/EZOpenSDK/Records/"
                        + String.format("%tY", date) + String.format("%tm", date) + String.format("%td", date) + "/"
                        + String.format("%tH", date) + String.format("%tM", date) + String.format("%tS", date)
                        + String.format("%tL", date) + ".mp4";
                // The SDK's boolean result chooses between the success and failure handling.
                if (mEZPlayer.startLocalRecordWithFile(mFileSavePath)) {
                    handleRecordSuccess(mFileSavePath);
                } else {
                    handleRecordFail();
                }
            }
        }
    }
    private void handleRecordFail() {
        Utils.showToast(mActivity, R.string.remoteplayback_record_fail);
        // mIsRecording becomes true only in handleRecordSuccess, so after a failed start this
        // branch usually does nothing.
        if (mIsRecording == true) {
            stopRealPlayRecord();
        }
    }
    private void handleRecordSuccess(String fileName) {
        // Without camera info no timer or indicator starts, although the SDK call has already
        // returned success.
        if (mEZCameraInfo == null) {
            return;
        }
        // The timer task checks mIsRecording, so a tick that runs before the flag below is set
        // counts nothing.
        startUpdateTimer();
        mIsRecording = true;
        mView_record.setVisibility(View.VISIBLE);
        mTv_record_time.setText("00:00");
        mRecordSecond = 0;
    }
    /**
     * 萤石的，监控声音 按钮
     */
    private void onSoundBtnClick() {
        // Flips the shared flag, the icon and soundOpen together, then applies the result to the
        // player.
        if (mLocalInfo.isSoundOpen()) {
            mLocalInfo.setSoundOpen(false);
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_mute_default);
            soundOpen =false;
        } else {
            mLocalInfo.setSoundOpen(true);
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_default);
            soundOpen = true;
        }
        setRealPlaySound();

    }

    private void setRealPlaySound() {
        if (mEZPlayer != null) {
            // Applies the shared flag to the player; nothing happens when no player exists.
            if (mLocalInfo.isSoundOpen()) {
                mEZPlayer.openSound();
            } else {
                mEZPlayer.closeSound();
            }
        }
    }

    private void openSound() {

        // Updates the flag and the icon only when they differ, but always asks the player to open
        // sound.
        if (!mLocalInfo.isSoundOpen()) {
            mLocalInfo.setSoundOpen(true);
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_default);
        }
        if (mEZPlayer != null) {
            mEZPlayer.openSound();
        }

    }


    private void closeSound() {
        // Mirror of openSound. onPause and onDestroy use it, and that clears the shared flag.
        if (mLocalInfo.isSoundOpen()) {
            mLocalInfo.setSoundOpen(false);
            mIv_btn_voice.setImageResource(R.mipmap.monitor_btn_sound_mute_default);
        }
        if (mEZPlayer != null) {
            mEZPlayer.closeSound();
        }

    }

    private void startUpdateTimer() {
        // 如果重新初始化，则停止已有的timer
        stopUpdateTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Seconds are counted only while recording, on the Timer thread.
                if (null != mEZPlayer && mIsRecording) {
                    // 时间格式化
                    Calendar osdTime = mEZPlayer.getOSDTime();
                    if (osdTime != null) {
                        String timeOsd = Utils.OSD2Time(osdTime);
                        // A second is added only when the device's OSD time string changes, so
                        // ticks with an unchanged OSD add nothing.
                        if (!TextUtils.equals(timeOsd, mRecordTime)) {
                            mRecordSecond++;
                            mRecordTime = timeOsd;
                        }
                    }
                }
                // A UI tick is posted every second even when nothing was counted, which keeps the
                // red dot blinking.
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(CODE_MSG_PLAY_UI_UPDATE);
                }
            }
        };
        // The first run is immediate, then one run every 1000 ms.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, 1000);
    }
    private void stopUpdateTimer() {
        // Setting 4 makes the next updateCaptureUI call reset the preview.
        mCaptureDisplaySec = 4;
        // Drops ticks already queued so updateRecordTime does not run after the timer stops.
        mHandler.removeMessages(CODE_MSG_PLAY_UI_UPDATE);
        if (mUpdateTimer != null) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (mUpdateTimerTask != null) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }
    // 停止录制
    private void stopRealPlayRecord() {
        // Returns at once when nothing is recording, so onDestroy can call it in every case.
        if (mEZPlayer == null || !mIsRecording) {
            return;
        }
        Toast.makeText(mActivity, getResources().getString(R.string.already_saved_to_volume), Toast.LENGTH_SHORT).show();
        mAudioPlayUtil.playAudioFile(AudioPlayUtil.RECORD_SOUND);
        // Recording is stopped in the SDK before the timer and the indicator are cleared.
        mEZPlayer.stopLocalRecord();
        stopUpdateTimer();
        mView_record.setVisibility(View.GONE);
        mCaptureDisplaySec = 0;
        mIsRecording = false;
    }
    // 更新预览失败后UI的显示
    private void updateRealPlayFailUI(int errorCode) {
        LogUtil.i(TAG, "updateRealPlayFailUI: errorCode:"+errorCode);
        String errorStr = "";
        switch (errorCode) {
            // For these two codes the stored verify code is cleared and the password dialog opens,
            // with no toast.
            case 400035:
            case 400036:
                // 设备加密，清除已保存的验证码并重新输入
                DataManager.getInstance().setDeviceSerialVerifyCode(mEZCameraInfo.getDeviceSerial(), null);
                showVideoPwdDialog();
                break;
            case 400034:
                errorStr = getString(R.string.realplay_fail_connect_device);
                break;
            case 400901:
                // Besides the message, marks the camera info as not shared.
                if (mEZCameraInfo != null) {
                    mEZCameraInfo.setIsShared(0);
                }
                errorStr = getString(R.string.realplay_fail_device_not_exist);
                break;
            case 380045:
                errorStr = getString(R.string.remoteplayback_over_link);

                break;

            default:
                break;
        }
        // Codes not listed leave errorStr empty and show nothing.
        if (!TextUtils.isEmpty(errorStr)) {
            BdToastUtil.show(errorStr);
        }
    }

    private void showVideoPwdDialog() {
       // The dialog is created once and reused on later failures, keeping the same listener.
       if (mCommonDialog == null){
           mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
               @Override
               public void onNameEdit(String content) {
                   // An empty code shows a toast and leaves the dialog open.
                   if (TextUtils.isEmpty(content)){
                       BdToastUtil.show("验证码为空");
                       return;}
                   mCommonDialog.dismiss();
                   // Stores the code under the serial so playVideo's encrypted branch picks it up.
                   DataManager.getInstance().setDeviceSerialVerifyCode(mEZCameraInfo.getDeviceSerial(), content);
                   if (EZRealPlayActivity.this.mEZPlayer != null) {
                       final String verifyCode = content;
                       new Thread(new Runnable() {
                           @Override
                           public void run() {
                               try {
                                   // This call goes to the network, so it runs on a separate
                                   // thread. Errors are dropped. The code only unlocks viewing: the
                                   // device's encryption stays on.
                                   EZOpenSDK.getInstance().setDeviceEncryptStatus(mEZCameraInfo.getDeviceSerial(), verifyCode, true);
                               } catch (BaseException e) {
                               }

                           }
                       }).start();
                       // Replays at once without waiting for the worker thread.
                       playVideo(mEZDeviceInfo);
                   }

               }
           });
       }

        // The dialog is shown first and then its title, buttons, hint and message are set.
        mCommonDialog.show();
        mCommonDialog.setEditDialogViewShow(true,true,"密码","取消","确定",
                "请输入视频图片加密密码","您的视频已加密，请输入密码进行查看，初始密码为机身标签上的验证码，如果没有验证码，请输入ABCDEF(密码区分大小写)");

    }
    private void updateRecordTime() {

        // Toggled on every tick, so the dot blinks with a period of two seconds.
        if (mIv_record_redDot.getVisibility() == View.VISIBLE) {
            mIv_record_redDot.setVisibility(View.INVISIBLE);
        } else {
            mIv_record_redDot.setVisibility(View.VISIBLE);
        }

        // Only minutes and seconds within the hour are shown, for example 3725 seconds gives 3725
        // % 3600 = 125, shown as "02:05".
        int hour = mRecordSecond % 3600;
        int minute = hour / 60;
        int second = hour % 60;
        String recordTime = String.format("%02d:%02d", minute, second);
        mTv_record_time.setText(recordTime);
    }
    /**
     * 用于记录上一次控制的命令
     */
    private EZConstants.EZPTZCommand ezptzCommand;
    private void ptzOption(final EZConstants.EZPTZCommand ezptzCommand, final EZConstants.EZPTZAction ezptzAction) {
        final String actionStr;
        // The Chinese direction label is used only in the log line below.
        switch (ezptzCommand) {
            case EZPTZCommandUp:
                actionStr = "上";
                break;
            case EZPTZCommandDown:
                actionStr = "下";
                break;
            case EZPTZCommandLeft:
                actionStr = "左";
                break;
            case EZPTZCommandRight:
                actionStr = "右";
                break;
            default:
                actionStr = "";

        }
        AppLog.e(TAG, "ptzOption()================ actionStr:"+actionStr +",action:"+(ezptzAction == EZConstants.EZPTZAction.EZPTZActionSTART ? "开始" : "结束"));
        // The PTZ request goes over the network on its own thread; its result and any exception
        // are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                try {
                    // The last argument, 1, is the speed passed to the SDK.
                    result = EZOpenSDK.getInstance().controlPTZ(mEZCameraInfo.getDeviceSerial(), mEZCameraInfo.getCameraNo(), ezptzCommand, ezptzAction, 1);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, "controlPTZ ptzCtrl result: " + result);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: " );
        // Mutes the player while paused; soundOpen keeps the choice for onResume.
        closeSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " );
        // Sound reopens only if the user turned it on in this activity.
        if (soundOpen){
            openSound();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: " );
        // Recording is stopped while the player still exists, then the timer, the playback player
        // and the talk player are released.
        closeSound();
        stopRealPlayRecord();
        stopUpdateTimer();
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
            mEZPlayer.release();
            mEZPlayer = null;
        }
        if (talkPlayer != null) {
            talkPlayer.stopVoiceTalk();
            talkPlayer.release();
            talkPlayer = null;
        }
    }

    private void setRealPlayFullOperateBarVisibility() {
    }

}
