/*
 * Shows and controls one dimmable light with adjustable colour temperature, through a power button
 * pair, a vertical brightness bar and an arc slider. User actions go out as MQTT control messages
 * through BusinessHandle. State comes back two ways: an HTTP state fetch at start and MQTT events
 * of type 9, and both feed updateDeviceUI. The redraw methods never draw the incoming value
 * directly; they read the latest value cached in MyApplication by epid and oid, so the cache has
 * to be written before a redraw. For two seconds after a brightness drag ends, incoming updates
 * are held in a map and replayed later by a delayed Handler task instead of being drawn at once.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * initData and the listeners use the views bound in initView, so initView has to have run first;
 * the arguments read in initParams are needed by both.
 */
public class LightDetailTempFragment extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * These attribute ids are sent as MQTT oid values and also key the per-device state cache;
     * updateDeviceUI switches on them.
     */
    public static final String OID_POWER = "1";
    public static final String OID_BRIGHTNESS = "2";
    public static final String OID_COLOR_TEMP = "3";

    private static final String TAG = "LightDetailTempFragment";
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;

    private MyActionBar mMyActionBar;
    private ArcSeekBar arcSeekBar;
    private RectProgress rectProgress;
    private ImageView ivBtn;
    private ImageView ivPower;
    private TextView tvTemp;

    /**
     * Mirrors the cached power attribute, and the power buttons send its opposite, so it has to be
     * current before a tap.
     */
    private boolean mIsPowerOn;
    private boolean isPop;
    private boolean isPreset;

    /**
     * False while the brightness bar is touched or dragged; updateDeviceUI skips brightness
     * redraws while it is false, so the bar is not moved under the finger.
     */
    private boolean isUpdateBrightness = true;

    private DeviceViewBean mDeviceViewBean;
    private HomeBean mHomeBean;

    /**
     * Cached online flag in which "1" means offline; that value adds the offline suffix to the
     * title.
     */
    private String isOffLine;

    /**
     * Time of the last brightness release; updateDeviceUI defers every incoming update for 2000 ms
     * after it. With the initial zero, updates are drawn at once.
     */
    private long updateTime = 0;

    private Runnable updateRunnable;
    /**
     * Deferred updates keyed by epid and oid, so only the latest command per attribute is kept for
     * the delayed replay.
     */
    private final Map<String, MqttCmd> queue = new HashMap<>();
    private final Handler mHandler = new Handler();

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);

        // The bean is required: every later method dereferences it without a null check.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        // is_pop defaults to true, meaning back and Save pop this fragment; false finishes the
        // host activity instead. The same flag turns swipe-back on or off.
        isPop = getArguments().getBoolean("is_pop", true);
        isPreset = getArguments().getBoolean("is_preset", false);
        setSwipeBackEnable(isPop);

        // Read once here and again on event 4376; onActivityResult reuses whatever value was read
        // last.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
    }

    @Override
    public void initView(View rootView) {

        mMyActionBar = findView(R.id.myActionBar);
        ivBtn = findView(R.id.iv_btn_onoff);
        ivPower = findView(R.id.iv_icon_power);
        ivBtn.setOnClickListener(this);
        ivPower.setOnClickListener(this);
        rectProgress = findView(R.id.rectProgress);

        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int currPercent, int currValue) {

            }

            // Runs repeatedly during a drag and clears isUpdateBrightness, so remote brightness
            // reports are not drawn until release.
            @Override
            public void onMove(int currValue) {
                if (currentTimeMillis == 0 || System.currentTimeMillis() - currentTimeMillis > 200) {
                    currentTimeMillis = System.currentTimeMillis();
                }
                if (isUpdateBrightness) {
                    isUpdateBrightness = false;
                }
            }

            // The final value is sent once on release rather than on every move.
            @Override
            public void onMoveUp(int currValue) {
                sendMqttControlDevMsg(OID_BRIGHTNESS, String.valueOf(currValue));
                if (!isUpdateBrightness) {
                    isUpdateBrightness = true;
                }
                // Starting the 2000 ms window here means state reports that arrive just after the
                // send are queued rather than drawn.
                updateTime = System.currentTimeMillis();
            }

            @Override
            public void onMoveDown() {
                if (isUpdateBrightness) {
                    isUpdateBrightness = false;
                }
            }
        });

        // In preset mode the right action is a Save text that only shows a toast and leaves; it
        // sends nothing itself, since each control sent its own command when used.
        if (isPreset) {// 在场景面板的时候显示保存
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
                        if (getActivity() != null)
                            getActivity().finish();
                    }
                }
            });
        } else {
            // The more icon is shown only to accounts with edit permission, but its listener is
            // set either way.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                mMyActionBar.showImgRight();
            } else {
                mMyActionBar.hideImgRight();
            }
            mMyActionBar.setRightImg(R.mipmap.icon_more_white);
            mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                @Override
                public void click() {
                    Bundle bundle = new Bundle();
                    // Only the epid is passed; onActivityResult reads the same key back.
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                }
            });
        }
        // Back follows the same pop-or-finish rule as Save.
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });

        findView(R.id.view_right).setVisibility(View.VISIBLE);

        arcSeekBar = findView(R.id.arc_seek_bar);
        tvTemp = findView(R.id.tv_temp);

        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The home bean is loaded in handleData, while all view work stays in handleView.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
            }

            @Override
            public void handleView() {
                // The title gets the offline suffix only when the cached flag is exactly "1".
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                // Asks the device for a fresh state over MQTT; the redraws just below still use
                // the cached values.
                sendMqttSearchDevStatusMsg();
                // This is seeded from the cache before the first redraw. initDeviceState below
                // then recomputes it from the power state.
                mIsPowerOn = "1".equals(MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), "1"));
                initDeviceState();

                arcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                        // Slider steps are 100 K each from 2500 K: progress 20 gives 20 * 100 +
                        // 2500 = 4500 K. The label follows every move.
                        int progressTemp = seekBar.getProgress() * 100 + 2500;
                        tvTemp.setText(progressTemp + "K");
                    }

                    @Override
                    public void onStartTrackingTouch(ArcSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(ArcSeekBar seekBar) {
                        // One control message per drag, using the same mapping as the label.
                        int progressTemp = seekBar.getProgress() * 100 + 2500;
                        sendMqttControlDevMsg(OID_COLOR_TEMP, String.valueOf(progressTemp));
                    }
                });
            }
        });
        // Fetches the full attribute list over HTTP as well; each attribute then passes through
        // updateDeviceUI.
        getDeviceStateByHttp();
    }

    private void getDeviceStateByHttp() {
        AoogeeApi.getInstance().getDeviceState(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String messageId, Object object) throws Exception {
                GetDeviceStateResBean bean = (GetDeviceStateResBean) object;
                // Only status "0" counts as success; any other status is dropped without a
                // message.
                if ("0".equals(bean.getStatus())) {
                    for (int i = 0; i < bean.getAttrList().size(); i++) {
                        GetDeviceStateResBean.AttrListBean attrListBean = bean.getAttrList().get(i);
                        final String val = attrListBean.getVal();
                        // The cache is written under this screen's epid before updateDeviceUI,
                        // because the redraw methods read from the cache, not from the command.
                        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), attrListBean.getOid(), val);

                        // The command carries the attribute's own epid and oid; in updateDeviceUI
                        // only the oid picks what to redraw.
                        MqttCmd cmd = new MqttCmd();
                        cmd.setEpid(attrListBean.getEpid());
                        cmd.setOid(attrListBean.getOid());
                        cmd.setVal(attrListBean.getVal());
                        updateDeviceUI(cmd);
                    }
                }
            }

            @Override
            public void onFailure(String messageId, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            // Network errors show nothing, and the view keeps its cached state.
            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * The order matters because the power step sets mIsPowerOn and zeroes the bar, and the
     * brightness step then redraws the bar.
     */
    private void initDeviceState() {
        updatePowerUI();
        updateProgressUI();
        updateTemp(arcSeekBar);
    }

    ImageView ivRefreshOffline;

    /**
     * Makes the refresh icon visible and starts the rotation loaded from round_rotate_repeat1.
     */
    private void startAnimationOnce(ImageView iv) {
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        hyperspaceJumpAnimation.setRepeatMode(Animation.INFINITE);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(hyperspaceJumpAnimation);
    }

    private long currentTimeMillis;

    @Override
    public void onMoonEvent(MessageEvent event) {
        // Type 9 carries an MqttResponse with a list of endpoint commands; entries for other
        // devices are skipped.
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();

            List<MqttCmd> eps = mqttResponse.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd epidAo : eps
                        ) {
                    if (epidAo.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI(epidAo);
                    }
                }
            }
        } else if (event.getType() == 4376) {
            // Type 4376 only rereads the offline flag and redraws the title.
            isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }

    @Override
    public void viewClickEvent(View view) {
        // Every click plays the button sound and vibration first.
        MyApplication.playBtnBeef();
        MyApplication.playVibrator();
        switch (view.getId()) {
            case R.id.iv_btn_onoff:
            case R.id.iv_icon_power:
                // Toggles from the local flag: on sends "0", off sends "1". The icons change only
                // when a state update is redrawn.
                sendMqttControlDevMsg(OID_POWER, mIsPowerOn ? "0" : "1");
                // Re-enables brightness redraws so the bar can follow the power change.
                isUpdateBrightness = true;
                break;
            case R.id.iv_refresh_offline:
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
        }
    }

    private void sendMqttSearchDevStatusMsg() {
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(mDeviceViewBean.getEpid());
    }

    /**
     * Always targets this screen's epid.
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    /**
     * Sends a prebuilt command whose epid, oid and value the caller sets.
     */
    public void sendMqttControlDevMsg(MqttCmd mqttCmd) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(mqttCmd);
    }

    /**
     * The command's value is never drawn; each branch rereads the cache, so a queued older command
     * still draws the newest cached state.
     */
    private void updateDeviceUI(MqttCmd epidAo) {
        // Example: a brightness release at t = 0 and a report at t = 500 ms fall inside the
        // window, so the report is queued; the replay runs at 2100 ms, past the window, and draws
        // it then.
        if (System.currentTimeMillis() - updateTime > 2_000) {
            // Oids other than the three constants fall through the switch and change nothing.
            switch (epidAo.getOid()) {
                case OID_POWER:
                    updatePowerUI();
                    break;
                case OID_BRIGHTNESS:
                    // Brightness is left alone while the bar is being dragged.
                    if (isUpdateBrightness)
                        updateProgressUI();
                    break;
                case OID_COLOR_TEMP:
                    updateTemp(arcSeekBar);
                    break;
            }
        } else {
            // A later command for the same epid and oid replaces the earlier one.
            String key = epidAo.getEpid() + "_" + epidAo.getOid();
            queue.put(key, epidAo);
            Log.i(TAG, "updateDeviceUI: " + epidAo.getVal());
            // Each deferred update cancels the pending task and posts a new one, so a burst of
            // reports is replayed once, 1600 ms after the last of them.
            mHandler.removeCallbacks(updateRunnable);
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    for (MqttCmd epidAo : queue.values()
                            ) {
                        // Replays go back through updateDeviceUI, which checks the window again
                        // and re-queues any command still inside it.
                        updateDeviceUI(epidAo);
                    }
                }
            };
            mHandler.postDelayed(updateRunnable, 1_600);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending replay so that it cannot touch the views after the fragment is
        // destroyed.
        mHandler.removeCallbacks(updateRunnable);
    }

    /**
     * ******设置开关状态
     */
    private void updatePowerUI() {
        // Only the exact value "1" counts as on; empty, null or any other value is drawn as off.
        String deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        if (!StringUtils.isEmpty(deviceState) && deviceState.equals("1")) {
            mIsPowerOn = true;
            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
            ivPower.setImageResource(R.mipmap.ic_scene_light_on);
        } else {
            mIsPowerOn = false;
            rectProgress.setProgress(0);
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivPower.setImageResource(R.mipmap.ic_scene_light_off);
        }
    }

    /**
     * 设置亮度状态
     */
    private void updateProgressUI() {
        String deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
        if (!StringUtils.isEmpty(deviceState)) {
            // A non-numeric cached value throws NumberFormatException to the caller, because
            // unlike updateTemp there is no catch here.
            int progress = Integer.parseInt(deviceState);
            // The brightness leaves mIsPowerOn to the power state, whatever its value.
            if (progress > 0) {
                rectProgress.setProgress(progress);
            } else {
                // Zero and negative values both draw an empty bar, the same as an empty value.
                rectProgress.setProgress(0);
            }
        } else {
            rectProgress.setProgress(0);
        }

    }

    /**
     * 设置色温状态
     */
    private void updateTemp(ArcSeekBar seekbar) {
        String deviceState = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLOR_TEMP);
        // The label is set before parsing, so an unparsable value still shows as text while the
        // slider keeps its position.
        tvTemp.setText(deviceState + "K");
        try {
            // Inverse of the slider mapping with integer division: 4500 K gives (4500 - 2500) /
            // 100 = 20, and 4550 K also gives 20.
            int progress = (Integer.parseInt(deviceState) - 2500) / 100;

            seekbar.setProgress(progress);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request started by the more icon updates the device.
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE && resultCode == Activity.RESULT_OK) {
            // An empty epid in the result falls back to the serialized bean. A null result keeps
            // the previous device.
            DeviceViewBean previous = mDeviceViewBean;
            // Reads back the same key the request was sent with.
            String deviceEpid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
            if (StringUtils.isEmpty(deviceEpid)) {
                mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
            } else {
                mDeviceViewBean = IndexUtil.getDeviceByEpid(deviceEpid);
            }
            if (mDeviceViewBean == null) mDeviceViewBean = previous;

            // Only the title is redrawn, with the last known offline flag; no device state is
            // redrawn here.
            if (mDeviceViewBean != null)
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_light_temp;
    }
}
