/*
 * Door-lock call screen for the device passed under KEY_DEVICE_BEAN. It shows a titled action bar,
 * an image banner fed from mList and the current time. The open button sends an MQTT control
 * command for the device through BusinessHandle. The ignore button shows a toast and finishes.
 * Incoming MQTT events are filtered by the device's epid and handed to updateUI, which shows a
 * toast for lock-state changes.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class DoorRingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * OID_POWER is the object id that the open button sends, with value "1".
     */
    public static final String OID_POWER = "1";
    public static final String OID_LOCK_STATE = "2";//锁状态
    public static final String OID_ENERAGE_STATE = "3";

    //定义变量
    public static final String EXTRAS_BEAN = "extrasBean";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Data source for the banner adapter built in testData.
     */
    List<String> mList = new ArrayList<>();

    //定义变量
    DeviceViewBean mDeviceViewBean;
    /**
     * mHandler and runnable hold the delayed finish posted by the ignore button; onDestroy removes
     * it so it cannot fire after the screen is gone.
     */
    Handler mHandler;
    Runnable runnable;

    //定义控件
    MyActionBar myActionBar;
    Banner banner;
    TextView tvTime;
    ImageView ivOpen, ivIgnore;

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        switch (event.getType()) {
            case 9://接收mqtt消息广播
                MqttResponse response = (MqttResponse) event.getContent();
                List<MqttCmd> list = response.getEps();
                // Responses that carry no commands are dropped before the loop.
                if (list == null || list.isEmpty()) return;
                for (MqttCmd cmd : list) {
                   // Commands are matched only when mDeviceViewBean is set, since initView allows
                   // it to be null.
                   if(mDeviceViewBean != null && cmd.getEpid().equals(mDeviceViewBean.getEpid())){
                       //更新UI
                       updateUI(cmd);
                   }
                }
                break;
        }
    }

    @Override
    protected void initParams(Bundle extras) {
        super.initParams(extras);
        // The result may be null when the extra is absent; initView, the event filter and
        // sendMqttControlDevMsg each check for that.
        mDeviceViewBean = (DeviceViewBean) extras.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        if (mDeviceViewBean == null) {
            myActionBar.setTitle("智能门锁呼叫");
        } else {
            String title = mDeviceViewBean.getName();
            myActionBar.setTitle(title + "呼叫");
        }

        banner = findView(R.id.banner);
        tvTime = findView(R.id.tv_time);
        ivOpen = findView(R.id.iv_open);
        ivOpen.setOnClickListener(this);
        ivIgnore = (ImageView) findView(R.id.iv_ignore);
        ivIgnore.setOnClickListener(this);

    }

    @Override
    public void initData() {

        testData();

    }

    private void testData() {
        //设置轮播数据
        banner.setAdapter(new BannerImageAdapter<String>(mList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                //图片加载自己实现
                GlideUtil.loadImage(data, holder.imageView);
            }
        }).addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicator(new CircleIndicator(this))
                .isAutoLoop(false);

        //设置时间
        tvTime.setText(DateUtil.forYYYYMMDDHHMMSS(System.currentTimeMillis()));
        // With no arguments, the Handler is bound to the looper of the thread running initData.
        mHandler = new Handler();
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_open:
                sendMqttControlDevMsg(OID_POWER, "1");
                break;
            case R.id.iv_ignore:
                BdToastUtil.show("忽略，退出");
                finish();
                // Removes any earlier pending runnable before posting a new one, so repeated taps
                // leave only one delayed finish queued.
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_door_ring;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(runnable);
    }

    //发送控制设备的消息
    public void sendMqttControlDevMsg(String oid, String val) {
        // Without a device bean the command has no epid to target, so nothing is sent.
        if (mDeviceViewBean == null) return;
        BusinessHandle mBusinessHandle = BusinessHandle.getInstance(mActivity);
        mBusinessHandle.controlDevMsg(mDeviceViewBean.getEpid(), oid, val);
    }

    private void updateUI(MqttCmd mqttCmd) {
        //锁状态
        if("152".equals(mqttCmd.getOid())){
            if("1".equals(mqttCmd.getVal())){
                BdToastUtil.show("已开锁");
            }else if("0".equals(mqttCmd.getVal())){
                BdToastUtil.show("已关锁");
            }
        }
    }
}
