/*
 * Shows and controls one background-music device over MQTT. initData first collects the device's
 * supported oids and loop-mode values from its command list. Its view step then requests status,
 * paints the UI from the MyApplication state cache and wires the progress bar. Button clicks are
 * checked against the supported oids and posted on EventBus as control requests. Replies arrive as
 * type-9 events and update song info, duration, position and volume. Between replies, a Handler
 * runnable advances the shown position once a second, and an action-bar toggle starts or stops
 * infrared learning.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.alibaba.fastjson.JSON;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.BackAudioOid107;
import com.norteren.org.testbean.BackAudioOid108;
import com.norteren.org.testbean.BackAudioPlaySongBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.videogo.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Detail screen for a single device, held in mDeviceViewBean. Its state lives in plain fields that
 * are shared by the click handlers, the MQTT reply handler and the progress ticker.
 */
public class MusicDetailFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the DeviceViewBean. initParams reads it with getSerializable, so callers
     * must put a serializable bean under this key.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Oids are compared as strings against the device command list and against reply commands.
     * OID_STATE has an empty case in onMoonEvent, while OID_POWER is the oid actually sent and
     * read from the state cache.
     */
    public static final String OID_STATE = "0";//开关
    public static final String OID_GET_PLAYER_TIME = "107";//音乐进度
    public static final String OID_SET_PLAYER_TIME = "108";
    public static final String OID_PLAYER_PLAY = "105";//歌曲信息
    public static final String OID_SONG_LRC = "106";//歌词
    public static final String OID_POWER = "1";//开关
    public static final String OID_PLAY_STATE = "10";//播放状态开关
    public static final String OID_NEXT = "7";//下一首
    public static final String OID_PRE = "6";//上一首
    public static final String OID_SILENT_STATE = "11";//静音状态
    public static final String OID_SILENCE_CANCELLATION = "3";//取消静音
    public static final String OID_VOICE_SOURCE = "4";//声音源
    public static final String OID_VOICE_PERCENT = "5";  //声音百分比
    public static final String OID_VOICE_SUB = "12";//声音        -
    public static final String OID_VOICE_ADD = "13";//声音        +
    public static final String OID_RECYCLE_MODE = "14";//循环模式

    /**
     * Distinct oids found in the device command list. Every action in viewClickEvent except volume
     * refuses to send when its oid is absent from this list.
     */
    private final List<String> mListOid = new ArrayList<>();
    private DeviceViewBean mDeviceViewBean;
    private MyActionBar mMyActionBar;
    private CheckedTextView mCTv_power;
    private CheckedTextView mCTv_recycle;
    private CheckedTextView mCTv_pre;
    private CheckedTextView mCTv_btnPlay;
    private CheckedTextView mCTv_next;
    private CheckedTextView mCTv_menu;
    private TextView mTv_name;
    private TextView mTv_autor;

    private SeekBar seekBar;
    private TextView tvTimeCurrent;
    private TextView tvTimeTotal;

    private LinearLayout llPlayerControl;
    private LinearLayout llPlayerLrc;

    private LoginInfo loginInfo;
    private ImageView ivClock;
    private ImageView ivCollection;
    private ImageView ivAdd;
    private ImageView ivScene;
    private ImageView ivDownload;
    private ImageView ivVolume;
    private QuickPopupWindow mPopupWindow;
    /**
     * Last song info parsed from an oid-105 reply, and null until one arrives. The seek-bar
     * release handler reads its media source to block seeking on radio.
     */
    private BackAudioPlaySongBean backAudioPlaySongBean;

    /**
     * Last known volume, taken from an oid-5 reply or a nonzero song-info volume. It seeds the
     * volume popup when that popup is built.
     */
    private int volume;
    /**
     * Current play position in seconds. timeFormat treats it as seconds, and the ticker adds one
     * per second.
     */
    private int playerTime;
    /**
     * Track length in seconds. It is used both as the seek-bar max and as the bound the ticker
     * counts up to.
     */
    private int playerTimeTotal;
    private ImageView mIv_music_bg;
    private RotateAnimation mRotateAnimation;
    /**
     * Maintained by the animation listener. It lets updateDeviceUI avoid restarting a rotation
     * that is already running.
     */
    private boolean mAnimationIsDoing;
    private Handler mHandler;
    /**
     * Distinct loop-mode values, in command-list order. The loop button cycles through them.
     */
    private final List<String> mList_recycleModeVal = new ArrayList<>();
    /**
     * Position in mList_recycleModeVal of the current loop mode. It is incremented on each click
     * and resynced by updateDeviceUI from the cached state.
     */
    private int mCurrentModeIndex = 0;
    /**
     * Flipped by the action-bar button. While true, every string control request is followed by a
     * status poll.
     */
    private boolean mIsInfraredLearning = false;
    /**
     * Epoch milliseconds when learning last started. onMoonEvent compares the current time against
     * it.
     */
    private long mInfraredLearningTime;//红外学习时间

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // getArguments must be non-null and carry the bean. Almost every method dereferences
        // mDeviceViewBean without a null check.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_music;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        // Both the title and the song name start as the device name, until a song-info reply
        // replaces the song name.
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        mCTv_power = findView(R.id.cTv_power);
        mIv_music_bg = findView(R.id.iv_music_bg);

        mTv_name = findView(R.id.tv_name);
        mTv_autor = findView(R.id.tv_autor);
        mCTv_recycle = findView(R.id.cTv_recycle);
        mCTv_pre = findView(R.id.cTv_pre);
        mCTv_btnPlay = findView(R.id.cTv_btnPlay);
        mCTv_next = findView(R.id.cTv_next);
        mCTv_menu = findView(R.id.cTv_menu);
        // All these views use this fragment as their click listener, and viewClickEvent dispatches
        // on the view id.
        mCTv_power.setOnClickListener(this);
        mCTv_recycle.setOnClickListener(this);
        mCTv_pre.setOnClickListener(this);
        mCTv_btnPlay.setOnClickListener(this);
        mCTv_next.setOnClickListener(this);
        mCTv_menu.setOnClickListener(this);
        mTv_name.setText(mDeviceViewBean.getName());

        // Must run before updateDeviceUI or any click handler, since those call start or cancel on
        // mRotateAnimation.
        initAnim();
        seekBar = findView(R.id.sb_progress);
        tvTimeCurrent = findView(R.id.tv_time_current);
        tvTimeTotal = findView(R.id.tv_time_total);

        findView(R.id.iv_clock).setOnClickListener(this);
        findView(R.id.iv_collection).setOnClickListener(this);
        findView(R.id.iv_add).setOnClickListener(this);
        findView(R.id.iv_scene).setOnClickListener(this);
        findView(R.id.iv_download).setOnClickListener(this);
        findView(R.id.iv_volume).setOnClickListener(this);

        llPlayerControl = findView(R.id.ll_player_control);
        llPlayerControl.setOnClickListener(this);
        llPlayerLrc = findView(R.id.ll_player_lrc);
        llPlayerLrc.setOnClickListener(this);

        // Same view as mIv_music_bg, looked up again only to attach the click listener.
        ImageView iv_musicBg = findView(R.id.iv_music_bg);
        iv_musicBg.setOnClickListener(this);

        // Posts a type-15 event with no content. onDestroy posts type 14, so the two bracket this
        // screen's lifetime.
        EventBus.getDefault().post(new MessageEvent(15, null));

    }

    @Override
    public void initData() {
        // The data step fills loginInfo, mListOid and mList_recycleModeVal. The view step that
        // follows depends on all three.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                //获取数据库设备命令集合
                List<DeviceIBean> deviceIBeanList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean deviceIBean : deviceIBeanList) {
                    String oid = deviceIBean.getOid();
                    // Only the first entry for an oid is recorded. For OID_RECYCLE_MODE, each
                    // distinct value across its command rows is added to mList_recycleModeVal.
                    if (!mListOid.contains(oid)) {
                        mListOid.add(oid);
                    }
                    if (deviceIBean.getOid().equals(OID_RECYCLE_MODE) && !mList_recycleModeVal.contains(deviceIBean.getVal())) {
                        mList_recycleModeVal.add(deviceIBean.getVal());
                    }
                    if (deviceIBean.getId().equals("8")) {
                        String[] split = deviceIBean.getVal().split(AppConfig.SEPARATOR_TO_EN);
                        if (split.length == 2) {
                            Integer.parseInt(split[1]);
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                // The learning button appears only when a login with a user type exists and the
                // command bean's rw is "1". getRw must return non-null here.
                if (loginInfo != null && loginInfo.getUserType() != null && mDeviceViewBean.getDeviceCmdBean().getRw().equals("1")) {
                    mMyActionBar.showTextRight();
                    mMyActionBar.setRightText("红外学习");
                    mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
                        @Override
                        public void click() {
                            MyApplication.playBtnBeef();
                            // Each tap flips the flag and then sends the matching start or stop
                            // study request.
                            mIsInfraredLearning = !mIsInfraredLearning;
                            if (mIsInfraredLearning) {
                                //开启
                                startInfraredLearning();
                            } else {
                                //结束
                                endInfraredLearning();
                            }
                        }
                    });
                }

                // Requests fresh status and then paints at once from whatever the cache already
                // holds. Replies repaint later through onMoonEvent.
                sendMqttSearchDevStatusMsg();
                updateDeviceUI();
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        timeFormat(progress, tvTimeCurrent);
                        pauseProgress();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // For a mediaSrc of "netRadio", the drag is undone by restoring
                        // playerTime. Otherwise the released position is sent as an oid-108 JSON
                        // request.
                        if (backAudioPlaySongBean != null && backAudioPlaySongBean.getMedia().getMediaSrc().equals("netRadio")) {
                            //电台不支持设置滚动条位置
                            seekBar.setProgress(playerTime);
                        } else {
                            setPlayerTime(seekBar.getProgress());
                        }
                    }
                });
                getPlayerState();
                // Creates the Handler if none exists yet, bound to the looper of the thread
                // running this view step.
                initProgress();
            }
        });
    }

    private void initProgress() {
        // Lazy creation, because startProgress may already have created the Handler from a reply.
        if(mHandler==null)
        mHandler = new Handler();
    }

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Only type-9 events carry an MqttResponse. Events of any other type are ignored here.
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> listMqttCmdResult = mqttResponse.getEps();
            // A reply with no commands changes nothing.
            if (listMqttCmdResult == null || listMqttCmdResult.isEmpty()) {
                return;
            }
            boolean is_infrared_missed = false;
            for (MqttCmd mqttCmd : listMqttCmdResult) {
                // Processing stops at the first command for another epid. Commands before it stay
                // applied, and the infrared pass below is skipped.
                if (!mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                    return;
                }
                String oid = mqttCmd.getOid();
                switch (oid) {
                    case OID_STATE:
                        break;
                    case OID_GET_PLAYER_TIME:
                        // The oid-107 value is JSON, and only its duration is used. It sets the
                        // total, the seek-bar max and the total-time label.
                        BackAudioOid107 oid107 = JSON.parseObject(mqttCmd.getVal(), BackAudioOid107.class);
                        int duration = oid107.getDuration();
                        playerTimeTotal = duration;
                        seekBar.setMax(duration); //音乐总时长
                        timeFormat(duration, tvTimeTotal);
                        break;
                    case OID_SET_PLAYER_TIME:
                        // Oid 108 carries an absolute position. It resyncs playerTime and restarts
                        // the ticker from there.
                        BackAudioOid108 oid108 = JSON.parseObject(mqttCmd.getVal(), BackAudioOid108.class);
                        int currentPlayTime = oid108.getPlayTime();
                        playerTime = currentPlayTime;
                        seekBar.setProgress(currentPlayTime);//设置当前的播放进度
                        startProgress();
                        break;
                    case OID_PLAYER_PLAY:
                        String recallNet = mqttCmd.getVal();
                        updateSongInfo(recallNet);
                        break;
                    case OID_VOICE_PERCENT:
                        // The value must be a decimal integer or parseInt throws. The popup views
                        // exist only after showVolumePop has built them, hence the showing check.
                        volume = Integer.parseInt(mqttCmd.getVal());

                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            sbVolume.setProgress(volume);
                            tvVolume.setText(String.valueOf(volume));
                        }
                        break;
                    default:
                        // Every other oid, such as power, play state or loop mode, triggers a
                        // repaint from the state cache. It also marks the reply for infrared
                        // tracking.
                        is_infrared_missed = true;
                        updateDeviceUI();
                        break;
                }
            }
            if (is_infrared_missed) {
                // True once the clock has passed mInfraredLearningTime, which is 0 until learning
                // first starts.
                if (new Date().getTime() - mInfraredLearningTime > 0) {
                    for (MqttCmd mqttCmd : listMqttCmdResult) {
                        if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                            // Each oid seen for this device is recorded once, but updateDeviceUI
                            // runs for every matching command.
                            if (!mListOid_infrared.contains(mqttCmd.getOid())) {
                                mListOid_infrared.add(mqttCmd.getOid());
                            }
                            updateDeviceUI();
                        }
                    }
                }

            }
        }


    }

    /**
     * Oids seen in replies since learning last started. startInfraredLearning clears it.
     */
    private final List<String> mListOid_infrared = new ArrayList<>();
    /**
     * Volume popup views, assigned only inside showVolumePop's builder. They are null before the
     * first popup.
     */
    TextView tvVolume;
    SeekBar sbVolume;

    @Override
    public void viewClickEvent(View v) {
        // The first switch plays the button sound for every view except the disc image and the
        // lyrics area. The lyrics area instead reveals the control panel with an animated
        // transition.
        switch (v.getId()) {
            case R.id.iv_clock:
                MyApplication.playBtnBeef();
                break;
            case R.id.iv_collection:
                MyApplication.playBtnBeef();
                break;
            case R.id.iv_add:
                MyApplication.playBtnBeef();
                break;
            case R.id.iv_scene:
                MyApplication.playBtnBeef();
                break;
            case R.id.iv_download:
                MyApplication.playBtnBeef();
                break;
            case R.id.ll_player_lrc:
                TransitionManager.beginDelayedTransition(llPlayerControl);
                llPlayerControl.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_music_bg:
                break;
            default:
                MyApplication.playBtnBeef();
                break;
        }
        // The second switch performs the device action, and each branch first checks that its oid
        // is supported.
        switch (v.getId()) {
            case R.id.iv_volume:
                showVolumePop();
                break;
            case R.id.cTv_power:
                if (!mListOid.contains(OID_POWER)) {
                    showNoneOptMsg("开关");
                    return;
                }
                // The checked state comes from the last repaint, so the request sends the opposite
                // of what is shown.
                if (mCTv_power.isChecked()) {
                    mqttControlDevice(OID_POWER, "0");
                } else {
                    mqttControlDevice(OID_POWER, "1");
                }
                break;
            case R.id.cTv_recycle:
                if (!mListOid.contains(OID_RECYCLE_MODE)) {
                    showNoneOptMsg("循环模式");
                    return;
                }
                // The list is non-empty here, because any command row with this oid added its
                // value. Example: with values "0","1","2" and index 2, the index becomes 3 and 3 %
                // 3 = 0 sends "0". The index may grow past the size, but the modulo keeps access
                // in range.
                int max = mList_recycleModeVal.size();
                mCurrentModeIndex++;
                mqttControlDevice(OID_RECYCLE_MODE, mList_recycleModeVal.get(mCurrentModeIndex % max));
                break;
            case R.id.cTv_pre:
                if (!mListOid.contains(OID_PRE)) {
                    showNoneOptMsg("上一首");
                    return;
                }
                // Rotation stops on a track change, and the next repaint restarts it if the device
                // reports play.
                mRotateAnimation.cancel();
                mqttControlDevice(OID_PRE, "0");
                break;
            case R.id.cTv_btnPlay:
                if (!mListOid.contains(OID_PLAY_STATE)) {
                    showNoneOptMsg("停止/播放");
                    return;
                }
                // When starting playback while the cached power is "0", a power-on request is
                // posted first, then the play request.
                if (mCTv_btnPlay.isChecked()) {
                    mqttControlDevice(OID_PLAY_STATE, "0");
                } else {
                    String state = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
                    if ("0".equals(state)) {
                        mqttControlDevice(OID_POWER, "1");
                    }
                    mqttControlDevice(OID_PLAY_STATE, "1");
                }
                break;
            case R.id.cTv_next:
                if (!mListOid.contains(OID_NEXT)) {
                    showNoneOptMsg("下一首");
                    return;
                }
                mRotateAnimation.cancel();
                mqttControlDevice(OID_NEXT, "0");
                break;
            default:

                break;
        }
    }

    private void showAddPop() {
        // Only one popup exists at a time: nothing happens while the shared mPopupWindow is
        // showing, otherwise it is replaced.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            return;
        }
        mPopupWindow = new QuickPopupWindow.Builder(mActivity).
                setView(R.layout.pop_music_add).
                setAnimationStyle(R.style.animUp).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        view.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                }).
                create();
        // Placed at the bottom of the parent view, offset 70 dp. The popup's tv_dismiss closes it.
        mPopupWindow.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, CommonUtils.dip2px(mActivity, 70.0));
    }

    private void showScenePop() {
        // Same single-popup rule and layout as showAddPop, with the scene layout.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            return;
        }
        mPopupWindow = new QuickPopupWindow.Builder(mActivity).
                setView(R.layout.pop_music_scene).
                setAnimationStyle(R.style.animUp).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        view.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                }).
                create();
        mPopupWindow.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, CommonUtils.dip2px(mActivity, 70.0));
    }

    private void showVolumePop() {
        // Same single-popup rule. This popup has no animation style and is anchored below
        // v_volume.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            return;
        }
        mPopupWindow = new QuickPopupWindow.Builder(mActivity).
                setView(R.layout.pop_music_volume).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        sbVolume = view.findViewById(R.id.seekBar);
                        tvVolume = view.findViewById(R.id.tv_volume);
                        // Starts from the last known volume. The label follows the drag, but the
                        // device is sent a value only when the drag ends.
                        sbVolume.setProgress(volume);
                        tvVolume.setText(String.valueOf(volume));
                        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                                tvVolume.setText(String.valueOf(progress));

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                int progress = seekBar.getProgress();
                                // Sends the released position as the oid-5 percent value through
                                // the string overload.
                                mqttControlDevice(OID_VOICE_PERCENT, String.valueOf(progress));
                            }
                        });
                    }
                }).
                create();
        mPopupWindow.showAsDropDown(findView(R.id.v_volume), 0, 0);
    }

    private void showMenuPop() {
        // Same single-popup rule and placement as showAddPop, with the menu layout.
        if(mPopupWindow!=null&&mPopupWindow.isShowing()){
            return;
        }
        mPopupWindow = new QuickPopupWindow.Builder(mActivity).
                setView(R.layout.pop_music_menu).
                setAnimationStyle(R.style.animUp).
                setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).
                setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        view.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                            }
                        });
                    }
                }).
                create();
        mPopupWindow.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, CommonUtils.dip2px(mActivity, 70.0));
    }

    private void getPlayerTime() {
        // Sends "1" on oid 107; the replies carry the duration handled in onMoonEvent.
        mqttControlDevice(OID_GET_PLAYER_TIME, "1");
    }

    private void setPlayerTime(int progress) {
        // Wraps the position in seconds in a BackAudioOid108. Passing it as an object selects the
        // JSON overload, which posts type 4613.
        BackAudioOid108 backAudioOid108 = new BackAudioOid108();
        backAudioOid108.setPlayTime(progress);
        mqttControlDevice(OID_SET_PLAYER_TIME, backAudioOid108);
    }

    public void initAnim() {
        // One full turn every 30 s around the view's centre, repeating forever at constant speed.
        // The listener keeps mAnimationIsDoing current.
        mRotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(30000);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimationIsDoing = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIsDoing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 开始红外学习
     */
    private void startInfraredLearning() {
        // Records the start time, clears the seen-oid list, posts a type-4614 study request with
        // true, and then polls status.
        mMyActionBar.setRightText("结束学习");
        mInfraredLearningTime = new Date().getTime();
        mListOid_infrared.clear();
        BdToastUtil.show("开始红外学习");
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), true);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
        sendMqttSearchDevStatusMsg();
    }

    /**
     * 结束红外学习
     */
    private void endInfraredLearning() {

        // Posts the same study request with false and polls status. The seen-oid list is kept
        // until the next start.
        mMyActionBar.setRightText("红外学习");
        BdToastUtil.show("结束红外学习");
        MqttRequestIrstudy mqttRequestIrstudy_no = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy_no));
        sendMqttSearchDevStatusMsg();
    }

    /**
     * 获取所有的指令
     */
    private void sendMqttSearchDevStatusMsg() {
        // Posts a type-4611 search for this epid. Its answers come back as type-9 events handled
        // by onMoonEvent.
        MqttRequestSearch mqttRequestSearch_scene = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch_scene));
    }

    public void mqttControlDevice(String oid, String val) {
        // A String value selects this overload, which posts type 4612. During learning it also
        // polls status after every control.
        MqttRequestControl mReqControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mReqControl));
        if (mIsInfraredLearning) {
            sendMqttSearchDevStatusMsg();
        }
    }

    public void mqttControlDevice(String oid, Object obj) {
        // Used for JSON payloads such as the seek position; it posts type 4613 and never polls
        // status.
        MqttRequestControlJson mReqControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), obj, oid);
        EventBus.getDefault().post(new MessageEvent(4613, mReqControl));
    }

    private void updateDeviceUI() {
        boolean powerState = false;
        boolean playState = false;//playState 不为null，并且不为0（停止），true；
        // Power counts as on when the cached oid-1 value is non-empty and not "0". Play counts as
        // on only when power is also on.
        String currentDeviceState_open = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        if (!StringUtils.isEmpty(currentDeviceState_open) && !currentDeviceState_open.equals("0")) {
            powerState = true;
        }
        String OID_STATE_play = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_PLAY_STATE);
        if (powerState && !StringUtils.isEmpty(OID_STATE_play) && !OID_STATE_play.equals("0")) {
            playState = true;
        }

        // Example: power "1" with play "0" pauses the ticker, shows the play icon and checks the
        // power button.
        if (powerState && playState) {
            startProgress();
        } else {
            //停止
            pauseProgress();
        }

        // The icon and rotation follow the cached play value alone. Example: power "0" with play
        // "1" keeps the ticker paused yet shows the stop icon and spins the disc.
        if (!StringUtils.isEmpty(OID_STATE_play) && !OID_STATE_play.equals("0")) {
            mCTv_btnPlay.setChecked(true);
            mCTv_btnPlay.setBackgroundResource(R.mipmap.btn_stop);
            if (!mAnimationIsDoing) {
                mIv_music_bg.startAnimation(mRotateAnimation);
            }
        } else {
            mCTv_btnPlay.setChecked(false);
            mCTv_btnPlay.setBackgroundResource(R.mipmap.btn_play);
            mRotateAnimation.cancel();
        }
        // Since playState implies powerState, this mirrors powerState.
        mCTv_power.setChecked(powerState || playState);

        String currentDeviceState_percent = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_VOICE_PERCENT);
        if (!StringUtils.isEmpty(currentDeviceState_percent)) {
            Integer.parseInt(currentDeviceState_percent);
        }

        String recycleModeOid = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_RECYCLE_MODE);
        if (!StringUtils.isEmpty(recycleModeOid)) {
            // Resyncs mCurrentModeIndex to the cached mode's position. If the value is not in the
            // list, the old index is kept.
            for (int i = 0; i < mList_recycleModeVal.size(); i++) {
                if (recycleModeOid.equals(mList_recycleModeVal.get(i))) {
                    mCurrentModeIndex = i;
                    break;
                }
            }
            // Values "1" and "4" share the all-loop icon. Any other non-empty value leaves the
            // icon as it was, and an empty value shows the no-loop icon.
            if (recycleModeOid.equals("0")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_no);
            } else if (recycleModeOid.equals("1")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_all);
            } else if (recycleModeOid.equals("2")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_random);
            } else if (recycleModeOid.equals("3")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_single);
            } else if (recycleModeOid.equals("4")) {
                mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_all);
            }
        } else {
            mCTv_recycle.setBackgroundResource(R.mipmap.btn_recycle_no);
        }

    }

    private void getPlayerState() {
    }

    /**
     * 更新歌曲的显示信息
     */
    private void updateSongInfo(String info) {
        // Parses the oid-105 JSON. The picture field is Base64-decoded into the string passed to
        // Glide, with icon_disc as both placeholder and error image.
        BackAudioPlaySongBean backAudioPlaySongBean = JSON.parseObject(info, BackAudioPlaySongBean.class);
        this.backAudioPlaySongBean = backAudioPlaySongBean;
        GlideUtil.loadImageOriginal(new String(Base64.decode(backAudioPlaySongBean.getMedia().getPicURL().trim())), mIv_music_bg, R.mipmap.icon_disc, R.mipmap.icon_disc);
        mTv_name.setText(backAudioPlaySongBean.getMedia().getSongName());
        // The author view changes only when the first singer has a non-empty name. Otherwise it
        // keeps its earlier text and visibility.
        if (backAudioPlaySongBean.getMedia().getSinger() != null && backAudioPlaySongBean.getMedia().getSinger().size() > 0) {
            if (!StringUtils.isEmpty(backAudioPlaySongBean.getMedia().getSinger().get(0).getName())) {
                mTv_autor.setVisibility(View.VISIBLE);
                mTv_autor.setText(backAudioPlaySongBean.getMedia().getSinger().get(0).getName());
            }
        }
        // A zero volume or play time is treated as absent, keeping the previous value.
        if (backAudioPlaySongBean.getVolume() != 0) {
            volume = backAudioPlaySongBean.getVolume();
        }
        if (backAudioPlaySongBean.getPlayTime() != 0) {
            playerTime = backAudioPlaySongBean.getPlayTime();
            seekBar.setProgress(playerTime);//设置当前的播放进度
            timeFormat(playerTime, tvTimeCurrent);
        }
        if (!StringUtils.isEmpty(backAudioPlaySongBean.getMedia().getDuration())) {
            // Duration arrives as a string and must hold a decimal integer.
            playerTimeTotal = Integer.parseInt(backAudioPlaySongBean.getMedia().getDuration());
            seekBar.setMax(playerTimeTotal); //音乐总时长
            timeFormat(playerTimeTotal, tvTimeTotal);
        }
        // playStat must be non-null, since a switch on a null String throws NullPointerException.
        // Values other than playing or pause leave the ticker untouched.
        String playStat = backAudioPlaySongBean.getPlayStat();
        //播放
        switch (playStat) {
            case PLAY_STATUE_PLAYING:
                startProgress();
                break;
            case PLAY_STATUE_PAUSE:
                //停止播放
                pauseProgress();
                break;
            default:
                break;
        }
    }

    private static final String PLAY_STATUE_PLAYING = "playing";
    private static final String PLAY_STATUE_PAUSE = "pause";
    private Runnable mRunnable;

    private void startProgress() {
        // Removing any pending tick first keeps at most one runnable queued.
        pauseProgress();
        if (mHandler == null)
            mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: with playerTime 10 and total 12, ticks one second apart show 10, 11 and
                // 12.
                if (playerTime <= playerTimeTotal) {
                    timeFormat(playerTime, tvTimeCurrent);
                    seekBar.setProgress(playerTime);
                    playerTime++;
                } else {
                    mHandler.removeCallbacks(mRunnable);
                }
                mHandler.postDelayed(mRunnable, 1000);
            }
        };
        mHandler.postDelayed(mRunnable, 1000);
    }

    private void pauseProgress() {
        // Safe before the first start, when the Handler is still null.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
    }

    private void timeFormat(int time, TextView tv) {
        // Input is in seconds. From 3600 up it uses forTime; below that, formmss receives the
        // value converted to milliseconds.
        if (time >= 3600) {
            tv.setText(DateUtil.forTime(time));
        } else {
            tv.setText(DateUtil.formmss(time * 1000L));
        }
    }

    private void setSeekBarClickable(boolean isClickable) {
        // All four flags change together, so when false the bar can be neither dragged nor
        // focused.
        if (isClickable) {
            seekBar.setClickable(true);
            seekBar.setEnabled(true);
            seekBar.setSelected(true);
            seekBar.setFocusable(true);
        } else {
            seekBar.setClickable(false);
            seekBar.setEnabled(false);
            seekBar.setSelected(false);
            seekBar.setFocusable(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of the type-15 event posted in initView.
        EventBus.getDefault().post(new MessageEvent(14, null));
        // The pending tick is removed before the Handler is dropped, so no tick runs against a
        // null mHandler.
        pauseProgress();
        mHandler = null;
    }
}
