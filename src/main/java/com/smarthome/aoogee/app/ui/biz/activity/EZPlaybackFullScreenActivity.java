/*
 * Plays back a recorded camera segment full screen through an EZPlayer from the EZOpenSDK, with a
 * seek bar counted in seconds from the start time. initParams reads the device, camera and three
 * Calendars; initData then wires the surface, sizes the seek bar and starts playback at the offset
 * time. Player success and failure messages reach an EZListener, which hides the loading view,
 * starts a one-second progress tick and a three-second auto-hide of the title and control bars.
 * Both of those timed tasks share mHandler. Pressing back returns the player's on-screen time as
 * the new offset.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.utils.ActivityFitUtils;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;
import com.videogo.util.Utils;
import com.videogo.widget.CheckTextButton;

import java.util.Calendar;

/**
 * <pre>
 * desc  : 视频回看全屏Activity
 * </pre>
 */
public class EZPlaybackFullScreenActivity extends BaseActivity {


    /**
     * 设备信息
     */
    public static final String KEY_EZ_DEVICE_INFO = "keyEzDeviceInfo";
    /**
     * 摄像头信息
     */
    public static final String KEY_EZ_CAMERA_INFO = "keyEzCameraInfo";
    /**
     * 开始时间
     */
    public static final String KEY_START_TIME = "keyStartTime";
    /**
     * 偏移时间
     */
    public static final String KEY_OFFSET_TIME = "keyOffsetTime";

    /**
     * Extra key for the Calendar that ends the playback range; initSeekBar uses it to size the bar
     * and every seek uses it as the end.
     */
    public static final String KEY_STOP_TIME = "keyStopTime";

    private static final String TAG = "EZPlaybackFullScreenAct";

    /**
     * Starts as the SurfaceView's holder and is replaced or cleared by the surface callbacks; only
     * the first seekPlayback call hands it to the newly created player.
     */
    private SurfaceHolder mSurfaceHolder = null;

    EZDeviceInfo mEZDeviceInfo;
    EZCameraInfo mEZCameraInfo;

    /**
     * 开始录像检索时间
     */
    Calendar startTime;

    /**
     * 跳转的时间
     */
    Calendar offsetTime;

    /**
     * 结束录像检索时间
     */
    Calendar stopTime;

    /**
     * 全屏按钮
     */
    private CheckTextButton ctbFullScreen;

    /**
     * 加载中动画
     */
    private LoadingTextView mLoadingTextView;

    /**
     * Connects seekPlayback and handlePlayError to the UI; playPlayback must install it before the
     * first seekPlayback, which calls onLoading directly.
     */
    interface EZListener {
        void onLoading(int percent);

        void onSuccess();

        void onFailed(Object obj);
    }

    EZListener listener;

    public void setListener(EZListener listener) {
        this.listener = listener;
    }
    /**
     * 视频回放
     */
    EZPlayer mEZPlayer;

    /**
     * STOP covers both the time before the first success and the time after a failure; the
     * play/pause button ignores clicks in this state.
     */
    public enum PLAYER_STATUS {
        PLAYING, STOP, PAUSE
    }

    public PLAYER_STATUS playerStatus;

    private SurfaceView mSurfaceView;

    private RelativeLayout rlTitle;

    private LinearLayout llControl;
    private View viewEmpty;

    private SeekBar seekBar;

    private TextView tvStartTime, tvEndTime;

    private ImageView ivPlayerStatus;
    private boolean isRunSeekBar;

    int playerTime;// 当前播放秒数
    int playerTimeTotal;// 总秒数
    int offset;// 偏移秒数
    /**
     * 进度条日历
     */
    private Calendar seekBarCal;

    /**
     * 每秒更新播放时间
     */
    private final Runnable mRunnable = new Runnable() {
        // Shows and advances one second per run while playerTime is within the total. With a total
        // of 60 and playerTime 58, it shows 58, 59 and 60 and then stops once playerTime reaches
        // 61.
        @Override
        public void run() {
            if (playerTime <= playerTimeTotal) {
                timeFormat(playerTime, tvStartTime);
                seekBar.setProgress(playerTime);
                playerTime++;
                seekBarCal.add(Calendar.SECOND, 1);
            } else {
                mHandler.removeCallbacks(mRunnable);
                return;
            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    private Handler mHandler;

    /**
     * Cancelling first keeps a single tick chain, so calling this twice (onSuccess and then
     * updatePlayerUI) does not make the clock run at double speed. The Handler is created lazily
     * on the calling thread's looper.
     */
    private void startProgress() {
        pauseProgress();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void pauseProgress() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Below an hour the seconds go to formmss as milliseconds, so 59 becomes 59000; from 3600
     * upward forTime takes the raw seconds.
     */
    private void timeFormat(int totalSecond, TextView tvTime) {
        if (totalSecond >= 3600) {
            tvTime.setText(DateUtil.forTime(totalSecond));
        } else {
            tvTime.setText(DateUtil.formmss(totalSecond * 1000L));
        }
    }

    private Runnable mRunnableControl;

    /**
     * Shows the bars at once and then hides them after three seconds; the previous hide task is
     * removed first, so only the latest call's timer counts. The isDestroyed check stops the
     * delayed task from touching views after teardown.
     */
    private void dismissPlayerControl() {
        Log.i(TAG, "dismissPlayerControl: ");
        fullScreen(false);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacks(mRunnableControl);
        mHandler.postDelayed(mRunnableControl = new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                fullScreen(true);
            }
        }, 3000);
    }

    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API level 26 the activity is neither made translucent nor forced to landscape.
        if (Build.VERSION.SDK_INT == 26) {
            //8.0手机
        } else {
            // 透明Activity
            ActivityFitUtils.convertActivityToTranslucent(this);
            // 横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The three Calendars are cast without a null check, and initSeekBar reads all of them, so
        // every caller must supply all three.
        mEZDeviceInfo = bundle.getParcelable(KEY_EZ_DEVICE_INFO);
        mEZCameraInfo = bundle.getParcelable(KEY_EZ_CAMERA_INFO);
        startTime = (Calendar) bundle.getSerializable(KEY_START_TIME);
        offsetTime = (Calendar) bundle.getSerializable(KEY_OFFSET_TIME);
        stopTime = (Calendar) bundle.getSerializable(KEY_STOP_TIME);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ez_playback_fullscreen;
    }
    @Override
    public void initView() {
        if (mSwipeBackPage != null) {
            mSwipeBackPage.setSwipeBackEnable(false);
        }
        ctbFullScreen = findView(R.id.ctb_full_screen);
        ctbFullScreen.setOnClickListener(this);
        ctbFullScreen.setBackgroundResource(R.mipmap.norma_tags_icon_extend2);
        findView(R.id.iv_back).setOnClickListener(this);
        mLoadingTextView = findView(R.id.loadingTextView);
        mLoadingTextView.setVisibility(View.GONE);
        mSurfaceView = findView(R.id.surfaceView);
        viewEmpty = findView(R.id.view_empty_video);
        findView(R.id.view_video).setOnClickListener(this);

        rlTitle = findView(R.id.view_title);
        llControl = findView(R.id.view_operate_normal);

        seekBar = findView(R.id.sb_progress);
        tvStartTime = findView(R.id.tv_start_time);
        tvEndTime = findView(R.id.tv_end_time);
        ivPlayerStatus = findView(R.id.iv_player_status);
        ivPlayerStatus.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // 播放器视频
        initPlayer();
        // 进度条
        initSeekBar();
        // 播放视频
        playPlayback();
    }

    /**
     * Until the player exists, the surface callbacks return early, so the holder from getHolder
     * stays in mSurfaceHolder and is attached when seekPlayback creates the player.
     */
    private void initPlayer() {
        playerStatus = PLAYER_STATUS.STOP;
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mEZPlayer == null) {
                    return;
                }
                mEZPlayer.setSurfaceHold(holder);
                mSurfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mEZPlayer == null) {
                    return;
                }
                mEZPlayer.setSurfaceHold(null);
                mSurfaceHolder = null;
            }
        });
    }

    private void initSeekBar() {
        // All positions are whole seconds from startTime. For a start of 10:00:00, a stop of
        // 10:30:00 and an offset of 10:05:00, the total is 1800 and the offset is 300.
        playerTimeTotal = (int) ((stopTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
        offset = (int) ((offsetTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000);
        seekBar.setMax(playerTimeTotal);
        seekBar.setProgress(offset);
        // The clone keeps startTime unchanged, since seekBarCal is advanced in place by the tick.
        seekBarCal = (Calendar) startTime.clone();
        seekBarCal.add(Calendar.SECOND, offset);
        playerTime = offset;
        timeFormat(playerTime, tvStartTime);
        timeFormat(playerTimeTotal, tvEndTime);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress change made by the user cancels both the tick and the auto-hide
                // task; they are posted again only after playback succeeds or a drag ends.
                if (fromUser) {
                    pauseProgress();
                    if (mHandler != null) {
                        mHandler.removeCallbacks(mRunnableControl);
                        mHandler.removeCallbacks(mRunnable);
                    }
                }
                timeFormat(progress, tvStartTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                fullScreen(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rebuilds the target time from startTime plus the dropped position, so a drop at
                // 300 seconds restarts playback at start + 5 minutes and runs to stopTime. The
                // tick resumes only when the player reports success again.
                playerTime = seekBar.getProgress();
                timeFormat(playerTime, tvStartTime);
                int defProgress = playerTime;
                seekBarCal = (Calendar) startTime.clone();
                seekBarCal.add(Calendar.SECOND, defProgress);
                Calendar endCal = stopTime;
                seekPlayback(mEZDeviceInfo, mEZCameraInfo, seekBarCal, endCal, mSurfaceHolder);
                seekBar.setProgress(seekBar.getProgress());
                // Makes the bars visible again and schedules them to hide, since
                // onStartTrackingTouch showed them without a timer.
                dismissPlayerControl();
            }
        });
    }

    private void playPlayback() {
        setListener(new EZListener() {
            @Override
            public void onLoading(int percent) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
                startProgress();
                dismissPlayerControl();
                playerStatus = PLAYER_STATUS.PLAYING;
                updatePlayerUI(playerStatus);
            }

            @Override
            public void onFailed(Object obj) {
                mLoadingTextView.setVisibility(View.GONE);
                playerStatus = PLAYER_STATUS.STOP;
            }
        });
        seekPlayback(mEZDeviceInfo, mEZCameraInfo, offsetTime, stopTime, mSurfaceHolder);
    }

    /**
     * Each call reuses the one player, installs a fresh message handler and restarts playback from
     * offsetTime. It returns silently without device info, and it only shows a toast when the
     * network is down; in both cases the loading view and the status stay as they were.
     */
    public void seekPlayback(EZDeviceInfo ezDeviceInfo, EZCameraInfo ezCameraInfo, Calendar offsetTime, Calendar stopTime, SurfaceHolder surfaceHolder) {
        if (ezDeviceInfo == null) {
            return;
        }
        if (!ConnectionDetector.isNetworkAvailable(mActivity)) {
            BdToastUtil.show("视频播放失败，请检查您的网络");
            return;
        }
        if (mEZPlayer == null) {
            mEZPlayer = EZOpenSDK.getInstance().createPlayer(ezDeviceInfo.getDeviceSerial(), ezCameraInfo.getCameraNo());
            mEZPlayer.setSurfaceHold(surfaceHolder);
        }
        // Only messages 205 and 206 are acted on, as success and failure; other codes are just
        // logged.
        mEZPlayer.setHandler(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // 回放成功
                    case 205:
                        listener.onSuccess();
                        break;
                    // 回放失败
                    case 206:
                        // A failure message without an ErrorInfo object is ignored, so neither the
                        // toast nor onFailed is triggered and the loading view stays visible.
                        if (msg.obj != null) {
                            if (mEZPlayer != null) {
                                mEZPlayer.stopRealPlay();
                            }
                            handlePlayError(((ErrorInfo) msg.obj).errorCode);
                        }
                        break;
                    default:
                        Log.e(TAG, "handleMessage: " + msg.what);
                }
                return false;
            }
        }));
        // Stopping first lets a seek during playback restart cleanly at the new position instead
        // of starting a second stream.
        mEZPlayer.stopPlayback();
        mEZPlayer.startPlayback(offsetTime, stopTime);
        listener.onLoading(0);
    }

    /**
     * The four codes that only break leave str null, so no toast is shown and onFailed receives
     * null. 400902 returns before onFailed, so playerStatus and the loading view are left as they
     * were. Any unlisted code gets a tip from Utils.getErrorTip.
     */
    private void handlePlayError(int errorCode) {
        LogUtil.i(TAG, "handlePlayError: errorCode:" + errorCode);
        String str = null;
        switch (errorCode) {
            case 101011:
            case 120005:
            case 400035:
            case 400036:
                break;
            case 400903:
                str = "请在萤石客户端关闭终端绑定";
                break;
            case 400901:
                str = "设备不在线";
                break;
            case 400034:
                str = "播放失败，连接设备异常";
                break;
            case 380045:
            case 395416:
                str = "设备连接数过大，停止其他连接后再试试吧";
                break;
            case 400902:
                return;
            default:
                str = Utils.getErrorTip(mActivity, R.string.realplay_play_fail, errorCode);
                break;
        }
        if(!TextUtils.isEmpty(str)){
            BdToastUtil.show(str);
        }
        listener.onFailed(str);
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()){
            // Both buttons close the screen without calling setResult, unlike onBackPressed, which
            // also returns the playback time.
            case R.id.ctb_full_screen:
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_player_status:
                // Pause and resume only switch between PLAYING and PAUSE; updatePlayerUI stops or
                // restarts the seconds tick to match.
                switch (playerStatus) {
                    case PLAYING: {
                        mEZPlayer.pausePlayback();
                        playerStatus = PLAYER_STATUS.PAUSE;
                        updatePlayerUI(playerStatus);
                        break;
                    }
                    case PAUSE: {
                        mEZPlayer.resumePlayback();
                        playerStatus = PLAYER_STATUS.PLAYING;
                        updatePlayerUI(playerStatus);
                        break;
                    }
                    case STOP:
                        break;
                }
                break;
            case R.id.view_video:
                // isShow holds the opposite of the last fullScreen argument, so each tap toggles
                // the bars: after a hide it is true, and the tap calls fullScreen(false), which
                // shows them.
                fullScreen(isShow);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerStop();
    }

    /**
     * Nulling the player makes a second call a no-op, so onDestroy after onBackPressed does not
     * release it twice.
     */
    private void playerStop() {
        if (mEZPlayer != null) {
            mEZPlayer.stopRealPlay();
            mEZPlayer.release();
            mEZPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (mEZPlayer != null) {
            // The OSD time is read before playerStop, because playerStop releases the player and
            // sets it to null.
            intent.putExtra(KEY_OFFSET_TIME, mEZPlayer.getOSDTime());
        }
        setResult(RESULT_OK, intent);
        playerStop();
        finish();
    }

    /**
     * 是否全屏
     *
     * @param enable
     */
    private void fullScreen(boolean enable) {
        Log.i(TAG, "fullScreen: " + enable);
        // The first assignment is overwritten by the last line, so after the call isShow is always
        // the inverse of enable.
        isShow = enable;
        if (enable) {
            rlTitle.setVisibility(View.GONE);
            llControl.setVisibility(View.GONE);
        } else {
            rlTitle.setVisibility(View.VISIBLE);
            llControl.setVisibility(View.VISIBLE);
        }
        isShow = !enable;
    }

    /**
     * 更新播放UI
     *
     * @param ps
     */
    private void updatePlayerUI(PLAYER_STATUS ps) {
        // STOP changes nothing here: the tick keeps whatever state it had, and the button image is
        // left unchanged.
        switch (ps) {
            case PLAYING:
                startProgress();
                ivPlayerStatus.setImageResource(R.mipmap.ic_backaudio_player_pause);
                break;
            case PAUSE:
                pauseProgress();
                ivPlayerStatus.setImageResource(R.mipmap.ic_backaudio_player_play);
                break;
            case STOP:
                break;
        }
    }
}
