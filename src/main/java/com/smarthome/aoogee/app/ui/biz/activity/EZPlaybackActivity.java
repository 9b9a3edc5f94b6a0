/*
 * Lists the recordings a camera stored on its device for one chosen day and plays them back with a
 * seek bar. initParams reads camera and device info and credentials from the bundle; initData sets
 * up the grid and calls searchList, which queries on an IO thread and, while no surface holder is
 * set, calls initPlaybackPlayer to prepare the surface and play the first file. playPlayback hands
 * a file to EZCameraUtil and, on success, a handler ticks once a second to advance the seek bar
 * and seekBarCal, the absolute time that drags, onResume and the full-screen return seek to.
 * currentFile, sbStartCal, playerTime and seekBarCal are shared by these paths, so playPlayback
 * has to run before any of them. Tapping the title opens a date picker that reruns the search, and
 * the full-screen button passes the current position to another activity and seeks to the one it
 * returns.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norteren.org.views.PercentLinearLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.adapter.PlaybackAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.loading.LoadingTextView;
import com.smarthome.aoogee.app.ui.general.widget.round.RCRelativeLayout;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.EZCameraUtil;
import com.smarthome.aoogee.app.utils.ScreenOrientationHelper;
import com.smarthome.aoogee.third.ezdevice.DataManager;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.widget.CheckTextButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EZPlaybackActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult for the full-screen screen; onActivityResult
     * acts only on results carrying it.
     */
    public static final int REQUEST_CODE_FULLSCREEN = 101;
    /**
     * Bundle keys read in initParams; the full-screen launch puts device and camera info under the
     * same literal strings.
     */
    public static final String KEY_EZ_CAMERA_INFO = "keyEzCameraInfo";// 摄像头信息
    public static final String KEY_EZ_DEVICE_INFO = "keyEzDeviceInfo";// 设备信息
    public static final String KEY_EZ_ACCESS_TOKEN= "keyEzAccessToken";// accessToken
    public static final String KEY_EZ_APP_KEY= "keyEzAppKey";// appKey
    EZCameraInfo ezCameraInfo;
    EZDeviceInfo ezDeviceInfo;
    String accessToken;
    String appKey;

    SmartRefreshLayout srl;
    TextView tvTitle;
    ImageView ivArrow;

    View playerControl;
    RelativeLayout rlVideoView;

    TextView tvStartTime;
    TextView tvEndTime;
    SeekBar seekBar;
    CheckTextButton ctbFullScreen;
    GridView gridView;

    View status;
    LinearLayout llTitle;

    RCRelativeLayout rlEmptyVideoView;

    PercentLinearLayout pllList;

    /**
     * Replaced by each search result, so grid click positions index into the latest list handed to
     * the adapter.
     */
    List<EZDeviceRecordFile> list = new ArrayList<>();
    PlaybackAdapter mAdapter;
    /**
     * The selected day, set to now in initData and changed by the date picker; only its year,
     * month and day feed the search range.
     */
    Calendar calendar = Calendar.getInstance();

    private SurfaceView mSurfaceView;
    private LoadingTextView mLoadingTextView;
    private EZCameraUtil mEZCameraUtil;
    private Handler mHandler;
    private ScreenOrientationHelper mScreenOrientationHelper;

    private Runnable mRunnableControl;

    /**
     * Stays null until initPlaybackPlayer runs and is set back to null when the surface is
     * destroyed; searchList calls initPlaybackPlayer only while it is null.
     */
    private SurfaceHolder mSurfaceHolder = null;
    EZDeviceRecordFile currentFile;
    Calendar sbStartCal;// 进度条的开始时间
    Calendar seekBarCal;// 播放seek的时间
    /**
     * Together with seekBarCal this is the play position: seconds from the file start, and the
     * same moment as an absolute time.
     */
    int playerTime = 0; // seekBar当前时间，单位秒
    /**
     * Length of currentFile in seconds, used as the seek bar maximum.
     */
    int playerTimeTotal;
    /**
     * Each tick shows playerTime, moves the bar to it, and advances both playerTime and seekBarCal
     * by one second so they stay in step. setProgress triggers onProgressChanged, which removes
     * pending ticks, but that happens before this run re-posts itself at the end, so ticking
     * continues.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerTime <= playerTimeTotal) {
                timeFormat(playerTime, tvStartTime);
                seekBar.setProgress(playerTime);
                playerTime++;
                seekBarCal.add(Calendar.SECOND, 1);
            } else {
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    ImageView ivPlayerStatus;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        ezCameraInfo = bundle.getParcelable(KEY_EZ_CAMERA_INFO);
        ezDeviceInfo = bundle.getParcelable(KEY_EZ_DEVICE_INFO);
        // The login's access token and the configured app key are used when the caller passes
        // none.
        accessToken = bundle.getString(KEY_EZ_ACCESS_TOKEN, StoreAppMember.getInstance().getLoginInfo(mActivity).getAccessToken());
        appKey = bundle.getString(KEY_EZ_APP_KEY, AppConfig.EZ_APP_KEY);
    }

    @Override
    public void initView() {
        if (mSwipeBackPage != null) {
            mSwipeBackPage.setSwipeBackEnable(false);
        }
        srl = findView(R.id.srl);
        findView(R.id.img_back).setOnClickListener(this);

        gridView = findView(R.id.gridView);

        tvTitle = findView(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        // Today's date to match the calendar, which initData sets to now.
        String day = DateUtil.forYYYYMMDD(System.currentTimeMillis());
        tvTitle.setText(day);
        ivArrow = findView(R.id.iv_arrow);

        rlEmptyVideoView = findView(R.id.view_empty_video);

        rlVideoView = findView(R.id.view_video);
        rlVideoView.setOnClickListener(this);
        mSurfaceView = findView(R.id.surfaceView);
        mLoadingTextView = findView(R.id.loadingTextView);

        playerControl = findView(R.id.view_operate_normal);
        tvStartTime = findView(R.id.tv_start_time);
        tvEndTime = findView(R.id.tv_end_time);
        seekBar = findView(R.id.sb_progress);
        ctbFullScreen = findView(R.id.ctb_full_screen);
        ctbFullScreen.setOnClickListener(this);

        status = findView(R.id.statusBar);
        llTitle = findView(R.id.ll_title);

        pllList = findView(R.id.pll_list);

        ivPlayerStatus = findView(R.id.iv_player_status);
        ivPlayerStatus.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_playback;
    }

    @Override
    public void initData() {

        // Without both infos nothing is set up: no refresh listener, adapter or EZCameraUtil, and
        // no search runs.
        if (ezCameraInfo != null && ezDeviceInfo != null) {
            srl.setEnableLoadMore(false);
            srl.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    searchList();
                    // Ends the refresh indicator after a fixed 1000 ms, not when the search result
                    // arrives.
                    refreshLayout.finishRefresh(1000);
                }
            });
            mAdapter = new PlaybackAdapter(mActivity, list);
            mAdapter.setAdapterOnClickListener(new PlaybackAdapter.AdapterOnClickListener() {
                @Override
                public void onClick(int position) {
                    playPlayback(list.get(position));
                }
            });
            gridView.setNumColumns(3);
            gridView.setAdapter(mAdapter);

            // Makes the first search cover today, from getCalStart to getCalStop.
            calendar.setTime(new Date());

            mEZCameraUtil = new EZCameraUtil(mActivity);
            searchList();
        }
    }

    private void searchList() {
        Observable.create(new ObservableOnSubscribe<List<EZDeviceRecordFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<EZDeviceRecordFile>> emitter) throws Exception {
                // Credentials are set on the worker thread right before the search so the query
                // runs with this screen's token and key.
                EZOpenSDK.getInstance().setAccessToken(accessToken);
                EzvizAPI.getInstance().setAppKey(appKey);

                try {
                    List<EZDeviceRecordFile> videos = EZOpenSDK.getInstance()
                            .searchRecordFileFromDevice(ezCameraInfo.getDeviceSerial(),
                                    ezCameraInfo.getCameraNo(),
                                    getCalStart(),
                                    getCalStop());
                    emitter.onNext(videos);
                    emitter.onComplete();
                } catch (Exception e) {
                    // Failures go to onError, which shows the message; onComplete is not reached,
                    // so the player is not initialised on that path.
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<EZDeviceRecordFile>>() {
                    @Override
                    public void onNext(List<EZDeviceRecordFile> videos) {
                        // Replaces the field rather than filling it, so later clicks and
                        // initPlaybackPlayer read this result.
                        list = videos;
                        mAdapter.update(videos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        BdToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Prepares the player only while no surface holder is set; once one is, a
                        // new day's search just refreshes the grid and the user picks a file.
                        if (mSurfaceHolder == null) {
                            initPlaybackPlayer();
                        }
                    }
                });
    }

    EZPlayer player;

    /**
     * 初始化回放的player
     */
    private void initPlaybackPlayer() {
        // With no files nothing is set up and mSurfaceHolder stays null, so the next successful
        // search tries again.
        if (list.size() > 0) {
            player = EZOpenSDK.getInstance().createPlayer(ezCameraInfo.getDeviceSerial(), ezCameraInfo.getCameraNo());
            mSurfaceHolder = mSurfaceView.getHolder();
            // Keeps the EZCameraUtil player and mSurfaceHolder pointed at the live surface; when
            // the surface is destroyed the holder is cleared from both.
            mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                        // 初始化播放参数
                        mEZCameraUtil.getEZPlayer().setSurfaceHold(holder);
                    }
                    mSurfaceHolder = holder;
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (mEZCameraUtil != null && mEZCameraUtil.getEZPlayer() != null) {
                        mEZCameraUtil.getEZPlayer().setSurfaceHold(null);
                    }
                    mSurfaceHolder = null;

                }
            });
            player.setSurfaceHold(mSurfaceHolder);
            player.setPlayVerifyCode(DataManager.getInstance().getDeviceSerialVerifyCode(ezCameraInfo.getDeviceSerial()));

            // Starts the first file of the day automatically.
            playPlayback(list.get(0));
        }
    }

    private void playPlayback(EZDeviceRecordFile file) {
        currentFile = file;
        // Drag, onResume, full screen and the full-screen result all measure offsets from this
        // start time.
        sbStartCal = file.getStartTime();
        resetPlayerUI(true);
        initSeekBar();
        // The listener is replaced for each file, so callbacks drive the UI for the latest file
        // only.
        mEZCameraUtil.setPlayListener(new EZCameraUtil.EZUtilPlayListener() {
            @Override
            public void onLoading(int method) {
                mLoadingTextView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText("");
            }

            @Override
            public void onSuccess() {
                mLoadingTextView.setVisibility(View.GONE);
                dismissPlayerControl();
                startProgress();
            }

            @Override
            public void onFailed(Object obj) {
                mLoadingTextView.setVisibility(View.GONE);
                resetPlayerUI(false);
            }
        });
        // mSurfaceHolder must already be set here; initPlaybackPlayer assigns it before its first
        // call to this method.
        mEZCameraUtil.playPlayback(ezDeviceInfo, ezCameraInfo, file, mSurfaceHolder, accessToken, appKey);
    }

    /**
     * 初始化进度条数据
     */
    private void initSeekBar() {
        if (currentFile == null) {
            return;
        }
        // A file from 10:00:00 to 10:30:00 gives 1800000 ms / 1000 = 1800 seconds, so the bar runs
        // 0 to 1800 and the end label shows 1800.
        playerTimeTotal = (int) ((currentFile.getStopTime().getTimeInMillis() - currentFile.getStartTime().getTimeInMillis()) / 1000);
        seekBar.setMax(playerTimeTotal);

        // A new file always starts from offset zero.
        playerTime = 0;
        timeFormat(0, tvStartTime);
        timeFormat(playerTimeTotal, tvEndTime);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for programmatic setProgress calls as well as user drags, so it
                // cancels the tick task; the pending control hiding is cancelled only for drags.
                pauseProgress();
                if (mHandler != null) {
                    if (fromUser) {
                        mHandler.removeCallbacks(mRunnableControl);
                    }
                    mHandler.removeCallbacks(mRunnable);
                }
                timeFormat(progress, tvStartTime);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the dropped bar position into an absolute time: start 10:00:00 with
                // progress 125 seeks to 10:02:05, played through to the file's stop time.
                playerTime = seekBar.getProgress();
                timeFormat(playerTime, tvStartTime);
                int offset = playerTime;// 拖动的偏移量
                seekBarCal = (Calendar) sbStartCal.clone();
                seekBarCal.add(Calendar.SECOND, offset);
                Calendar stopTime = currentFile.getStopTime();
                mEZCameraUtil.seekPlayback(ezDeviceInfo, ezCameraInfo, seekBarCal, stopTime, mSurfaceHolder, accessToken, appKey);
                seekBar.setProgress(seekBar.getProgress());
                dismissPlayerControl();
            }
        });
    }

    private void startProgress() {
        // Removes any pending tick first so two tick chains never run at once and advance the
        // clock twice a second.
        pauseProgress();
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // 复制一份，避免计时时改动录像文件的开始时间
        seekBarCal = (Calendar) currentFile.getStartTime().clone();
        seekBarCal.add(Calendar.SECOND, playerTime);
        // The first tick fires one second after playback succeeds.
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void pauseProgress() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    private Calendar getCalStart() {
        Calendar calStart = Calendar.getInstance();
        // Midnight at the start of the selected day, built from its year, month and day fields.
        calStart.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return calStart;
    }

    private Calendar getCalStop() {
        Calendar calStop = Calendar.getInstance();
        calStop.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // One day later, so the search covers the selected day's 24 hours; Calendar.add handles
        // month and year rollover.
        calStop.add(Calendar.DATE, 1);
        return calStop;
    }

    /**
     * true shows the video view, false swaps in the empty placeholder shown after a failed play.
     */
    private void resetPlayerUI(boolean isPlaying) {
        if (isPlaying) {
            rlVideoView.setVisibility(View.VISIBLE);
            rlEmptyVideoView.setVisibility(View.GONE);
        } else {
            rlVideoView.setVisibility(View.GONE);
            rlEmptyVideoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEZCameraUtil != null) {
            // Stops playback and drops both pending handler tasks so neither runs after the screen
            // is gone.
            mEZCameraUtil.stop();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableControl);
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback and ticking both stop while hidden; onResume resumes from seekBarCal, the last
        // ticked position.
        pauseProgress();
        if (mEZCameraUtil != null) {
            mEZCameraUtil.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until a file has played and ticked or been seeked, since seekBarCal is null
        // before that.
        if (mEZCameraUtil != null && seekBarCal != null && currentFile != null) {
            mEZCameraUtil.seekPlayback(ezDeviceInfo, ezCameraInfo, seekBarCal, currentFile.getStopTime(), mSurfaceHolder, accessToken, appKey);
        }
    }

    private void timeSelect() {
        Calendar startDate = Calendar.getInstance();
        startDate.set(2010, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());

        // Arrow points up while the picker is open; the dismiss listener turns it back down.
        ivArrow.setImageResource(R.drawable.arrow_up);

        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Picking a date replaces the selected day, updates the title and reruns the
                // search for that day.
                calendar.setTime(date);
                String day = DateUtil.forYYYYMMDD(date.getTime());
                tvTitle.setText(day);

                searchList();
            }
        })
                .setDate(calendar)
                .setRangDate(startDate, endDate)
                .build();
        pvTime.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                ivArrow.setImageResource(R.drawable.arrow_down);
            }
        });
        pvTime.show();
    }

    private void dismissPlayerControl() {
        playerControl.setVisibility(View.VISIBLE);
        // The handler is created lazily here or in startProgress, whichever runs first.
        if (null == mHandler) {
            mHandler = new Handler();
        }
        if (null != mRunnableControl) {
            mHandler.removeCallbacks(mRunnableControl);
        }

        // A fresh hide task replaces the previous one, so every call restarts the 3-second
        // countdown.
        mRunnableControl = new Runnable() {
            @Override
            public void run() {
                // Guards against hiding views after the activity is destroyed while the task was
                // still queued.
                if (isDestroyed()) {
                    return;
                }
                if (playerControl != null && playerControl.getVisibility() == View.VISIBLE) {
                    playerControl.setVisibility(View.GONE);
                }
            }
        };
        mHandler.postDelayed(mRunnableControl, 3000);
    }

    /**
     * 时间显示格式化
     */
    private void timeFormat(int mss, TextView textView) {
        // Values of an hour or more use forTime with seconds; shorter ones use formmss with
        // milliseconds, so 3599 becomes formmss(3599000) while 3600 becomes forTime(3600).
        if (mss >= 3600) {
            textView.setText(DateUtil.forTime(mss));
        } else {
            textView.setText(DateUtil.formmss(mss * 1000L));
        }
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_title: {
                timeSelect();
                break;
            }
            case R.id.img_back: {
                finish();
                break;
            }
            case R.id.ctb_full_screen: {
                // Full screen goes on with the file played here, so nothing opens before one has
                // been played.
                if (currentFile == null) {
                    break;
                }
                Bundle bundle = new Bundle();
                if (ezDeviceInfo != null) {
                    // Current position as an absolute time: start 10:00:00 with the bar at 330
                    // gives 10:05:30, sent as keyOffsetTime with the start and stop times.
                    Calendar offsetCal = (Calendar) sbStartCal.clone();
                    offsetCal.add(Calendar.SECOND, seekBar.getProgress());
                    Calendar stopTime = currentFile.getStopTime();
                    bundle.putParcelable("keyEzDeviceInfo", ezDeviceInfo);
                    bundle.putParcelable("keyEzCameraInfo", ezCameraInfo);
                    bundle.putSerializable("keyStartTime", sbStartCal);
                    bundle.putSerializable("keyOffsetTime", offsetCal);
                    bundle.putSerializable("keyStopTime", stopTime);
                }
                startActivityForResult(EZPlaybackFullScreenActivity.class, bundle, REQUEST_CODE_FULLSCREEN);
                break;
            }
            case R.id.view_video: {
                dismissPlayerControl();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FULLSCREEN) {
            // No data means the full-screen screen returned no position, so the current playback
            // is left as is.
            if (data == null) {
                return;
            }
            Calendar offsetCal = (Calendar) data.getSerializableExtra("keyOffsetTime");
            // Turns the returned absolute time back into a bar offset: 10:05:30 minus a 10:00:00
            // start is 330000 ms, so 330 seconds.
            long offsetTime = offsetCal.getTimeInMillis() - sbStartCal.getTimeInMillis();
            offsetTime = offsetTime / 1000;
            playerTime = (int) offsetTime;// 播放偏移量
            timeFormat(playerTime, tvStartTime);

            int offset = playerTime;// 拖动的偏移量
            seekBarCal = (Calendar) sbStartCal.clone();
            seekBarCal.add(Calendar.SECOND, offset);
            Calendar stopTime = currentFile.getStopTime();
            // Seeks from the returned position to the end of the same file, as a drag does, then
            // moves the bar to match.
            mEZCameraUtil.seekPlayback(ezDeviceInfo, ezCameraInfo, seekBarCal, stopTime, mSurfaceHolder, accessToken, appKey);
            seekBar.setProgress(playerTime);
            dismissPlayerControl();
        }
    }
}
