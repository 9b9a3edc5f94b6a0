/*
 * Shows the live readings of one sensor device: temperature and humidity in two fixed text views,
 * and each other reading as a list row rated into one of three levels by two thresholds. initData
 * runs through handleTimeConsumingOperation. Its handleData callback fills the row lists with
 * updateData. Its handleView callback sets the title, posts a status query and binds the adapter.
 * Incoming MessageEvents of type 9 redraw the views for this device's epid, and type 4376
 * refreshes the offline suffix in the title. A long press opens SensorDetailSettingFragment with
 * the full row list, and its result rebuilds both lists in place, so the adapter keeps using the
 * same mList instance.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SensorDetailFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the DeviceViewBean; the same key is reused when the bean is handed on to
     * SensorDetailSettingFragment.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Oid values as they appear in MqttCmd.getOid(); only "1" and "2" have fixed text views, which
     * is why updateData keeps them out of the row lists.
     */
    public static final String OID_SHIDU = "2";
    public static final String OID_WENDU = "1";
    public static final String OID_22_PM25 = "4";
    public static final String OID_22_CO2 = "5";
    public static final String OID_ZHAODU = "3";
    public static final String OID_22_JIAQ = "6";
    public static final String OID_22_PERIOD = "7";
    public static final String OID_22_LED = "8";
    public static final String IS_POP = "is_pop";
    public static final String IS_FRAGMENT = "is_fragment";

    /**
     * Separates an activity result (device info screen) from a fragment result (settings screen).
     */
    private static final int REQUEST_CODE_SENSOR = 101;
    private static final int CODE_SETTING = 100;
    MyActionBar mMyActionBar;
    DeviceViewBean mDeviceViewBean;
    LinearLayout llContent;
    TextView tvWendu;
    TextView tvShidu;
    ItemSensorAdapter mAdapter;
    RecyclerView recyclerView;
    /**
     * Rows on screen, without hidden oids; the adapter holds this very instance, so updateData
     * clears and refills it rather than replacing it.
     */
    List<SensorSettingChild> mList = new ArrayList<>();
    /**
     * Every row, hidden ones included, passed to the settings screen so hidden rows can be managed
     * there.
     */
    List<SensorSettingChild> mListAll = new ArrayList<>();
    TextView tvTips;
    boolean isPop;
    boolean isFragment;
    View vStatusBar;
    /**
     * Oids hidden by the device's stored setting; Arrays.asList gives a fixed-size list, which is
     * only read here.
     */
    List<String> mHiddenOidList = new ArrayList<>();
    MyLoadStateView myLoadStateView;
    /**
     * Offline state of the device; the value "1" adds the offline suffix to the title, and the
     * value is kept for reuse in onActivityResult.
     */
    private String isOffLine;
    ImageView ivRefreshOffline;

    @Override
    protected void initParams(Bundle startBundle) {
        super.initParams(startBundle);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isFragment = startBundle.getBoolean(IS_FRAGMENT, false);
        // Defaults to true, so swipe-back stays on unless the caller passes false.
        isPop = startBundle.getBoolean(IS_POP, true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_sensor;
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        llContent = findView(R.id.ll_content);
        mMyActionBar.setTitle(mDeviceViewBean.getName());
        vStatusBar=findView(R.id.statusBar);
        // When embedded as a fragment, the own action bar and status bar are hidden and the
        // background is made transparent (colour 0).
        if (isFragment) {
            llContent.setBackgroundColor(0);
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            llContent.setBackgroundResource(R.mipmap.bg_air_conditioner);
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        tvWendu = findView(R.id.tv_wendu);
        tvShidu = findView(R.id.tv_shidu);
        myLoadStateView = findView(R.id.myLoadStateView);
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });
        // The right image, which opens the device info screen, is shown only to accounts with edit
        // permission; its listener is attached either way.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // Only the epid is passed; onActivityResult reads the same key back to find the
                // possibly edited device.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_SENSOR);
            }
        });
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        tvTips = findView(R.id.tv_tips);
        // The same two model strings are checked again in the long-press handler below: for these
        // models the tip is hidden and a long press on the sensor area does nothing.
        if ("0x01108711".equals(mDeviceViewBean.getModel()) || "0x01108611".equals(mDeviceViewBean.getModel())) {
            tvTips.setVisibility(View.GONE);
        }
        findView(R.id.ll_fb22_sensor).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!"0x01108711".equals(mDeviceViewBean.getModel()) && !"0x01108611".equals(mDeviceViewBean.getModel())) {
                    SensorDetailSettingFragment fragment = new SensorDetailSettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                    // The cast holds because mListAll is an ArrayList.
                    bundle.putSerializable("key_list_sensor_setting_child", (Serializable) mListAll);
                    fragment.setArguments(bundle);
                    startForResult(fragment, CODE_SETTING);
                }
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // The load state view stays in state 1 until handleView switches it to state 0.
        myLoadStateView.setVisibility(View.VISIBLE);
        myLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                updateOnlineOfflineUI();
                sendMqttSearchDevStatusMsg();
                initAdapter();

                myLoadStateView.showLoadStateView(0);

            }

            @Override
            public void handleData() {
                // A non-numeric ctype throws NumberFormatException here; every ctype, listed or
                // not, ends in updateData.
                int ctype = Integer.parseInt(mDeviceViewBean.getCtype());
                switch (ctype) {
                    case 24:
                    case 22:
                    case 12:
                    default:
                        updateData();
                        break;
                }

            }
        });

    }

    /**
     * Rebuilds both lists. Each interface of the device whose oid has an entry in the app's
     * default setting, except oids 1 and 2, goes into mListAll, and into mList unless hidden.
     * Example: oids 1, 2, 4, 5 with hidden "5" give mList [4] and mListAll [4, 5]. Row objects
     * come from the default setting; the device's own thresholds are applied later in convert.
     */
    private void updateData() {
        EntitySensorSetting deviceSensorSetting = StoreAppMember.getInstance().getDeviceSensorSetting(mDeviceViewBean.getEpid(), mActivity);
        mHiddenOidList = new ArrayList<>();
        mList.clear();
        mListAll.clear();
        if (deviceSensorSetting != null) {
            if (!StringUtils.isEmpty(deviceSensorSetting.getHiddenOids())) {
                // With no stored setting, or an empty hidden string, the list stays empty and
                // every row is shown.
                mHiddenOidList = Arrays.asList(deviceSensorSetting.getHiddenOids().split(AppConfig.SEPARATOR_DOTE));
            }
        }
        EntitySensorSetting defaultEntitySensorSetting = MyApplication.getInstance().getDefaultEntitySensorSetting();
        List<DeviceIBean> list = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
        for (int i = 0; i < list.size(); i++) {
            DeviceIBean deviceIBean = list.get(i);
            SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(defaultEntitySensorSetting, deviceIBean.getOid());
            if (sensorSettingChild != null && !deviceIBean.getOid().equals("1") && !deviceIBean.getOid().equals("2")) {
                if (!mHiddenOidList.contains(deviceIBean.getOid())) {
                    mList.add(sensorSettingChild);
                }
                mListAll.add(sensorSettingChild);
            }
        }
    }

    /**
     * Creates the adapter only on the first call; later calls just notify, because the lists were
     * refilled in place.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new ItemSensorAdapter(R.layout.item_sensor_detail, mList);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // A tap only redraws the row, which re-reads the current state value.
                    adapter.notifyItemChanged(position);
                }
            });
            mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    SensorDetailSettingFragment fragment = new SensorDetailSettingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                    bundle.putSerializable("key_list_sensor_setting_child", (Serializable) mListAll);
                    fragment.setArguments(bundle);
                    startForResult(fragment, CODE_SETTING);
                    return true;
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void viewClickEvent(View v) {
        if (v.getId() == R.id.iv_refresh_offline) {
            startAnimationOnce(ivRefreshOffline);
            sendMqttSearchDevStatusMsg();
        }
    }

    private void startAnimationOnce(ImageView ivRefresh) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(-1);
        ivRefresh.setVisibility(View.VISIBLE);
        ivRefresh.startAnimation(animation);
    }

    /**
     * The query is not sent here: it is posted on EventBus as a MessageEvent of type 4611 carrying
     * the request for this epid.
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    private void updateOnlineOfflineUI() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
    }

    /**
     * Type 9 carries an MqttResponse; each command whose epid matches this device is applied by
     * updateUI. Type 4376 only re-reads the online state.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd mqttCmd : eps) {
                    if (mqttCmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateUI(mqttCmd);
                    }
                }
            }
        } else if (event.getType() == 4376) {
            updateOnlineOfflineUI();
        }
    }

    /**
     * The raw value goes straight to the fixed views, e.g. "23.5" shows as "23.5℃" and "60" as
     * "60%RH". Any other oid only redraws its row, and only when that row is shown.
     */
    private void updateUI(MqttCmd mqttCmd) {
        switch (mqttCmd.getOid()) {
            case OID_WENDU:
                tvWendu.setText(String.format("%s℃", mqttCmd.getVal()));
                break;
            case OID_SHIDU:
                tvShidu.setText(mqttCmd.getVal() + "%RH");
                break;
            default:
                // Redraws the shown row of this oid; convert() reads the value from the app's state.
                for (int i = 0; i < mList.size(); i++) {
                    SensorSettingChild sensorSettingChild = mList.get(i);
                    if (sensorSettingChild.getOid().equals(mqttCmd.getOid())) {
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Binds rows of mList; each row shows the current value and the name of the level that value
     * falls in.
     */
    class ItemSensorAdapter extends BaseQuickAdapter<SensorSettingChild, BaseViewHolder> {
        private final EntitySensorSetting sensorSetting;


        public ItemSensorAdapter(int layoutResId, List<SensorSettingChild> data) {
            super(layoutResId, data);
            // The default thresholds, for a device with no stored setting of its own.
            sensorSetting = MyApplication.getInstance().getDefaultEntitySensorSetting();
        }

        @Override
        protected void convert(BaseViewHolder helper, SensorSettingChild item) {
            ImageView imageView = helper.getView(R.id.iv_img);
            GlideUtil.loadImageFromAssert(mActivity, "image/sensor/" + item.getIcon(), imageView);
            helper.setText(R.id.tv_name, item.getName() + ": ");
            String value = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), item.getOid());
            if (StringUtils.isEmpty(value)) {
                helper.setText(R.id.tv_value, "0");
                helper.setText(R.id.tv_level, "");
            } else {
                int value1 = item.getValue1();
                int value2 = item.getValue2();
                // If the device's stored setting, else the default, has an entry for this oid, its
                // thresholds override the item's own.
                EntitySensorSetting deviceSensorSetting = StoreAppMember.getInstance().getDeviceSensorSetting(mDeviceViewBean.getEpid(), mActivity);
                // The stored setting is read again on every bind, so thresholds saved on the
                // settings screen show on the next redraw.
                SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(deviceSensorSetting != null ? deviceSensorSetting : sensorSetting, item.getOid());
                if (sensorSettingChild != null) {
                    value1 = sensorSettingChild.getValue1();
                    value2 = sensorSettingChild.getValue2();
                }
                double newVal = Double.parseDouble(StringUtils.formatNumber(Double.parseDouble(value), item.getRound()));
                if (newVal < value1) {
                    helper.setText(R.id.tv_level, item.getLevelOneName());
                } else if (newVal < value2) {
                    helper.setText(R.id.tv_level, item.getLevelTwoName());
                } else {
                    helper.setText(R.id.tv_level, item.getLevelThreeName());
                }
                helper.setText(R.id.tv_value, String.valueOf(newVal));
            }
            helper.setText(R.id.tv_unit, item.getUnit());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SENSOR && resultCode == Activity.RESULT_OK) {
            // Kept so that a failed lookup below can fall back to it.
            DeviceViewBean previous = mDeviceViewBean;
            String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
            if (StringUtils.isEmpty(epid)) {
                // With no epid extra, the whole edited bean is read from the result instead.
                mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
            } else {
                mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
            }
            if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
            // Uses the cached offline state instead of querying it again.
            mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Any result code from the settings screen rebuilds the lists and refreshes the adapter,
        // here directly rather than through handleTimeConsumingOperation.
        if (requestCode == CODE_SETTING) {
            updateData();
            initAdapter();
        }
    }


}
