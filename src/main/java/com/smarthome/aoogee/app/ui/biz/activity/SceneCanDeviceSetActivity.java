/*
 * Runs the last step of building a scene: it lists the chosen devices (scene type 7 rows) and
 * existing scenes (type 1 rows) under zone headers, lets the user set presets and delays, then
 * saves the scene. Pressing next first asks the server for the new scene's epid and val through
 * addScene. It then sends each device an MQTT scene-set or preset message through an AffairManager
 * and keeps that device's epid in waitingList. Replies arrive as EventBus type 4385 events in
 * onMoonEvent, which append the device's commands to mqttSceneAddBean and mark its row. Once every
 * epid has answered, or a five-second timer fires, addSceneWithHttp uploads the scene with
 * sceneList as linkage entries. The fields dataList, sceneList, presetMap, presetAirConMap and
 * waitingList carry state between these steps.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.flyco.dialog.listener.OnBtnClickL;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.mqtt.ble.SceneParam;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.EpidValResBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.ScenePresetAirConBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SceneCanDeviceSetActivity extends BaseSupportActivity {
    /**
     * Bundle key used two ways: for the incoming list of device epid strings read in initParams,
     * and for the single DeviceViewBean handed to FullFrameLayoutActivity in jumpToDetailActivity.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Bundle key for the list of DeviceIBean scenes; they are shown as type 1 rows and also become
     * the starting sceneList that is uploaded as linkage entries.
     */
    public static final String KEY_SCENE_PAGE_BEAN = "key_scene_page_bean";
    /**
     * Bundle key for the gateway serial; when it is absent, initParams falls back to
     * Constant.DEFAULT_MAC.
     */
    public static final String KEY_GATEWAY = "key_gateway";
    /**
     * Bundle key for the MqttSceneAddBean that carries the scene's name, floor index, area index
     * and oid into this screen.
     */
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    static final String OID_POWER = "1";


    FrameLayout frameLayout;

    RecyclerView recyclerView;
    TextView tvTitle;
    /**
     * Holds the delay popup most recently built by showDelayPop; the delay item listener dismisses
     * whatever this field holds at click time, so it is assigned before the popup is shown.
     */
    QuickPopupWindow qpw;
    PowerfulStickyDecoration decoration;
    InnerAdapter mAdapter;
    /**
     * Request code that ties the air conditioner preset screen started in jumpToDetailActivity to
     * the result read in onActivityResult.
     */
    private final int REQUEST_CODE_PRESET_AIR_CON = 1001;
    /**
     * Rows of the list: type 7 rows hold a DeviceViewBean and type 1 rows hold a DeviceIBean.
     * Device rows come first, in bundle order, followed by the scene rows. InnerAdapter is
     * constructed with this same list, and the header callbacks index into it by position.
     */
    List<ScenePageBean> dataList = new ArrayList<>();
    /**
     * Scene being built. It is filled from the bundle, given epid, val and gateway after addScene
     * succeeds, and collects per-device MqttCmd entries in its eps list as replies arrive, before
     * being uploaded.
     */
    MqttSceneAddBean mqttSceneAddBean;
    /**
     * Epids of devices that were sent a scene message and have not yet been matched by a 4385
     * reply; rebuilt in sendMqttList and emptied by onMoonEvent.
     */
    List<String> waitingList = new ArrayList<>();
    /**
     * Delay options built once by initDelayList and shared by every delay popup, so their selected
     * flags persist from one popup to the next.
     */
    List<DelayBean> delayList = new ArrayList<>();
    /**
     * Linkage entries uploaded as linkEps. It starts with the scenes from the bundle and grows
     * with device beans whose ctrlType is neither 10 nor 11. The same DeviceIBean objects back the
     * type 1 rows, so a delay chosen on a scene row reaches the upload.
     */
    List<DeviceIBean> sceneList = new ArrayList<>();
    /**
     * Gateway serial, written as realSn on the scene beans and passed to every scene MQTT message.
     */
    String gw;
    /**
     * Gates the failure dialog that addSceneWithHttp shows after a successful upload; waitingCount
     * records how many devices were queued by sendMqttList.
     */
    int failedCount = 0;
    int waitingCount = 0;
    /**
     * Air conditioner presets keyed by epid, returned by AirConScenePresetActivity for ctrlType 10
     * etype 4 devices; read both when sending and when the reply arrives.
     */
    Map<String, ScenePresetAirConBean> presetAirConMap = new HashMap<>();
    /**
     * Preset parameters captured per epid for ctrlType 11 devices while sending, so the reply
     * handler can append exactly the commands that were sent.
     */
    Map<String, SceneParam> presetMap = new HashMap<>();

    /**
     * Handles two EventBus types. Type 9 carries a MqttResponse whose eps are applied by
     * updateListDevice. Type 4385, parsed as a MqttSceneDelBean, is the per-device reply that the
     * save waits for.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            // A null or empty eps list means there is nothing to apply.
            if (eps != null && eps.isEmpty() == false) {
                for (MqttCmd ep : eps) {
                    updateListDevice(ep);
                }
            }
        } else if (event.getType() == 4385) {
            //{"param":{"state":"0","devEpid":"350000B073BC7E01"},"status":{"code":"0","message":""},"cmd":"0112","sn":"350000B073BC7E01"}
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // The param object is written back to JSON and parsed again so it can be read as a
            // MqttSceneDelBean with devEpid and state.
            String jsonParam = JSON.toJSONString(mqttResponse.getParam());
            MqttSceneDelBean mqttSceneDelBean = JSON.parseObject(jsonParam, MqttSceneDelBean.class);
            //取消配置grid item状态
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(mqttSceneDelBean.getDevEpid());
            // Etype is hex text, so "0E" parses to 14 and "04" to 4; the branches below compare
            // against these decimal values.
            int etype = Integer.parseInt(deviceByEpid.getEtype(), 16);
            // Which commands join the scene depends on how the device was sent. ctrlType 11
            // devices with etype 2, 3 or 4, and etype 14 with ctype 21, reuse the preset captured
            // in presetMap. The other devices read the cached state of each of their DeviceIBeans.
            if (deviceByEpid.getCtrlType().equals("11")) {
                if (etype == 3 || etype == 4 || etype == 2) {
                    SceneParam sceneParam = presetMap.get(deviceByEpid.getEpid());
                    if (sceneParam != null) {
                        // Commands are keyed by oid, so a repeated oid keeps only its last entry;
                        // HashMap values come back in no fixed order, so the order of the appended
                        // oids is not guaranteed.
                        Map<String, MqttCmd> cmdMap = new HashMap<>();
                        for (int i = 0; i < sceneParam.getEps().size(); i++) {
                            MqttCmd cmd = (MqttCmd) sceneParam.getEps().get(i);
                            cmdMap.put(cmd.getOid(), cmd);
                        }
                        ArrayList<MqttCmd> cmds = new ArrayList<>(cmdMap.values());
                        // Preset commands are appended whatever the reply state; when no preset
                        // was captured for this epid, nothing is added.
                        mqttSceneAddBean.getEps().addAll(cmds);
                    }
                } else if (etype == 14) {
                    // Only ctype 21 has a captured preset here; other etype 14 devices were sent a
                    // plain set message and add nothing in this branch.
                    if (Integer.parseInt(deviceByEpid.getCtype()) == 21) {
                        SceneParam sceneParam = presetMap.get(deviceByEpid.getEpid());
                        if (sceneParam != null) {
                            Map<String, MqttCmd> cmdMap = new HashMap<>();
                            for (int i = 0; i < sceneParam.getEps().size(); i++) {
                                MqttCmd cmd = (MqttCmd) sceneParam.getEps().get(i);
                                cmdMap.put(cmd.getOid(), cmd);
                            }
                            ArrayList<MqttCmd> cmds = new ArrayList<>(cmdMap.values());
                            mqttSceneAddBean.getEps().addAll(cmds);
                        }
                    }
                } else {
                    // Devices without a preset contribute one command per distinct oid, and only
                    // when the reply state is "0"; for any other state the map stays empty and
                    // nothing is added.
                    Map<String, DeviceIBean> deviceIBeanMap = new HashMap<>();
                    for (int i = 0; i < deviceByEpid.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                        DeviceIBean deviceIBean = (DeviceIBean) deviceByEpid.getDeviceCmdBean().getmDeviceIList().get(i);
                        if ("0".equals(mqttSceneDelBean.getState())) {
                            deviceIBeanMap.put(deviceIBean.getOid(), deviceIBean);
                        }
                    }
                    ArrayList<DeviceIBean> deviceIBeans = new ArrayList<>(deviceIBeanMap.values());
                    for (int i = 0; i < deviceIBeans.size(); i++) {
                        DeviceIBean deviceIBean = deviceIBeans.get(i);
                        MqttCmd cmd = new MqttCmd();
                        cmd.setOid(deviceIBean.getOid());
                        cmd.setEpid(deviceIBean.getEpid());
                        // The value comes from the shared state cache, so a command is skipped
                        // when the cache is empty for that epid and oid. The delay picked in the
                        // delay popup is copied onto the command.
                        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
                        cmd.setVal(currentDeviceState);
                        cmd.setDelay(String.valueOf(deviceIBean.getDelay()));
                        if (!StringUtils.isEmpty(cmd.getEpid()) && !StringUtils.isEmpty(cmd.getOid()) && !StringUtils.isEmpty(currentDeviceState)) {
                            mqttSceneAddBean.getEps().add(cmd);
                        }
                    }
                }
            } else if (deviceByEpid.getCtrlType().equals("10")) {
                // ctrlType 10 air conditioners use the preset chosen in AirConScenePresetActivity,
                // turned into five commands by beanTransferCmd.
                if (etype == 4) {
                    //空调
                    ScenePresetAirConBean scenePresetAirConBean = presetAirConMap.get(deviceByEpid.getEpid());
                    if (scenePresetAirConBean != null) {
                        List<MqttCmd> mqttCmds = beanTransferCmd(scenePresetAirConBean);
                        for (int i = 0; i < mqttCmds.size(); i++) {
                            MqttCmd cmd = mqttCmds.get(i);
                            // Here only epid and oid are checked, so preset commands with empty
                            // values are still added.
                            if (!StringUtils.isEmpty(cmd.getEpid()) && !StringUtils.isEmpty(cmd.getOid())) {
                                mqttSceneAddBean.getEps().add(cmd);
                            }
                        }
                    }
                } else {
                    // Same per-oid capture as the ctrlType 11 fallback above, but no delay is set
                    // on the command.
                    Map<String, DeviceIBean> deviceIBeanMap = new HashMap<>();
                    for (int i = 0; i < deviceByEpid.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                        DeviceIBean deviceIBean = (DeviceIBean) deviceByEpid.getDeviceCmdBean().getmDeviceIList().get(i);
                        if ("0".equals(mqttSceneDelBean.getState())) {
                            deviceIBeanMap.put(deviceIBean.getOid(), deviceIBean);
                        }
                    }
                    ArrayList<DeviceIBean> deviceIBeans = new ArrayList<>(deviceIBeanMap.values());
                    for (int i = 0; i < deviceIBeans.size(); i++) {
                        DeviceIBean deviceIBean = deviceIBeans.get(i);
                        MqttCmd cmd = new MqttCmd();
                        cmd.setOid(deviceIBean.getOid());
                        cmd.setEpid(deviceIBean.getEpid());
                        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
                        cmd.setVal(currentDeviceState);
                        if (!StringUtils.isEmpty(cmd.getEpid()) && !StringUtils.isEmpty(cmd.getOid()) && !StringUtils.isEmpty(currentDeviceState)) {
                            mqttSceneAddBean.getEps().add(cmd);
                        }
                    }
                }
            }
            // Marks the matching device row. Reply state "1" gives row state 3, which draws the
            // failed icon; any other state gives row state 2, the success icon, as drawn in
            // InnerAdapter.convert.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getSceneType() == 7) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) dataList.get(i).getObject();
                    // Every type 7 row with the replying epid is updated, not only the first.
                    if (deviceViewBean.getEpid().equals(mqttSceneDelBean.getDevEpid())) {
                        if ("1".equals(mqttSceneDelBean.getState())) {
                            deviceViewBean.setState(3);
                        } else {
                            deviceViewBean.setState(2);
                        }
                    }
                }
            }
            mAdapter.setList(dataList);
            mAdapter.notifyDataSetChanged();
            // Removes the answering epid and restarts the five-second timer, so the timeout
            // measures silence since the last reply. The loop breaks right after the remove, so
            // the shifted list is never read again.
            if (waitingList.size() > 0) {
                for (int i = 0; i < waitingList.size(); i++) {
                    String epid = waitingList.get(i);
                    if (epid.equals(mqttSceneDelBean.getDevEpid())) {
                        waitingList.remove(epid);
                        //重新登记倒计时
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 5000);
                        break;
                    }
                }
            }

            // Once no epid is left, the timer is cancelled and the scene is uploaded at once.
            // Example: three devices are queued; after the third reply the list is empty and
            // addSceneWithHttp runs.
            if (waitingList.size() <= 0) {
                //全部返回
                mHandler.removeCallbacks(mRunnable);
                addSceneWithHttp(mqttSceneAddBean);
            }
        }

    }


    /**
     * Handler created with the activity on the thread that constructs it; it schedules the reply
     * timeout.
     */
    Handler mHandler = new Handler();
    /**
     * Timeout that runs five seconds after the latest send or reply. It hides the loading
     * indicator, shows how many epids are still in waitingList, and uploads whatever commands were
     * collected. Example: four devices are queued and three reply, so the toast counts 1.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            BdToastUtil.show(String.format("%s台添加失败", waitingList.size()));
            addSceneWithHttp(mqttSceneAddBean);
        }
    };

    /**
     * Applies one reported value to every device row with the same epid. The value goes into the
     * MyApplication state cache, which both the row drawing and the send paths read, and that row
     * is redrawn.
     */
    private void updateListDevice(MqttCmd mqttCmd) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getSceneType() == 7) {
                DeviceViewBean tempBean = (DeviceViewBean) dataList.get(i).getObject();
                // Rows are matched only by epid; the oid of the report picks which cached slot is
                // written.
                if (tempBean.getEpid().equals(mqttCmd.getEpid())) {
                    MyApplication.getInstance().setCurrentDeviceState(mqttCmd.getEpid(), mqttCmd.getOid(), mqttCmd.getVal());
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Builds dataList from the bundle: one type 7 row per device epid, then one type 1 row per
     * scene. Each device is fetched from IndexUtil and reset to state 0 (controls shown) and not
     * modified.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The epid list is required here: its size is read without a null check.
        List<String> beans = (List<String>) bundle.getSerializable(KEY_DEVICE_BEAN);
        sceneList = (List<DeviceIBean>) bundle.getSerializable(KEY_SCENE_PAGE_BEAN);
        for (int i = 0; i < beans.size(); i++) {

            ScenePageBean scenePageBean = new ScenePageBean();
            String bean = beans.get(i);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(bean);
            deviceViewBean.setState(0);
            deviceViewBean.setModify(false);
            scenePageBean.setSceneType(7);
            scenePageBean.setObject(deviceViewBean);
            dataList.add(scenePageBean);
        }
        for (int i = 0; i < sceneList.size(); i++) {
            ScenePageBean sceneBean = new ScenePageBean();
            DeviceIBean obj = sceneList.get(i);
            sceneBean.setSceneType(1);
            sceneBean.setObject(obj);
            dataList.add(sceneBean);
        }
        // The scene bean and gateway are read after the rows; a missing gateway falls back to
        // Constant.DEFAULT_MAC.
        mqttSceneAddBean = (MqttSceneAddBean) bundle.getSerializable(KEY_SCENE_BEAN);
        gw = bundle.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);

    }

    /**
     * Binds the header, the list and the next button. The activity itself is the next button's
     * click listener, and tv_next is handled in viewClickEvent.
     */
    @Override
    public void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = (TextView) findView(R.id.tv_title);
        tvTitle.setText("执行命令");

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        findView(R.id.tv_next).setOnClickListener(this);
        frameLayout = (FrameLayout) findView(R.id.frameLayout);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_scene_device_set;
    }

    /**
     * Sets up the adapter, then the delay options that the delay popup reads.
     */
    @Override
    public void initData() {
        initAdapter();
        initDelayList();
    }

    private void initAdapter() {
        // Sticky headers group rows by zone name. A type 7 row uses its DeviceViewBean zone and a
        // type 1 row its DeviceIBean zone; a position past dataList, or a row of any other type,
        // gives a null name.
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (dataList.size() > position) {
                            if (dataList.get(position).getSceneType() == 7) {
                                //获取groupName
                                return ((DeviceViewBean) dataList.get(position).getObject()).getZoneBean().getName();
                            } else if (dataList.get(position).getSceneType() == 1) {
                                DeviceIBean deviceIBean = (DeviceIBean) dataList.get(position).getObject();
                                return deviceIBean.getZone().getName();

                            }
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定定义的组View
                        if (dataList.size() > position) {
                            // Each header is a fresh inflation of the sticky layout, with its
                            // select-all icon hidden and its title set to the row's zone name.
                            View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                            view.findViewById(R.id.iv_all).setVisibility(View.GONE);

                            if (dataList.get(position).getSceneType() == 7) {
                                ((TextView) view.findViewById(R.id.tv)).setText(((DeviceViewBean) dataList.get(position).getObject()).getZoneBean().getName());
                            } else if (dataList.get(position).getSceneType() == 1) {
                                ((TextView) view.findViewById(R.id.tv)).setText(((DeviceIBean) dataList.get(position).getObject()).getZone().getName());
                            }

                            return view;
                        }
                        return null;
                    }
                })
                .setGroupHeight(DipUtil.dip2px(mActivity, 46)) //设置高度
                .setGroupBackground(Color.BLACK)
                .setDivideColor(Color.TRANSPARENT) //设置颜色
                .setHeaderCount(0)
                .build();

        //第二种情况，DiffCallback需要被设置进Adapter
        mAdapter = new InnerAdapter();
        // Both callbacks return false, so any diff treats every row as a new item instead of
        // matching old ones.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<ScenePageBean>() {

            @Override
            public boolean areContentsTheSame(@NonNull ScenePageBean oldItem, @NonNull ScenePageBean newItem) {
                return false;
            }

            @Override
            public boolean areItemsTheSame(@NonNull ScenePageBean oldItem, @NonNull ScenePageBean newItem) {
                return false;
            }
        });

        // 方式一：通过Item View设置点击事件
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            // Tapping a type 7 row opens the device's configuration screen. Tapping a type 1 row
            // runs that scene at once by sending its epid, oid and val over MQTT.
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                if (scenePageBean.getSceneType() == 7) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    jumpToDetailActivity(deviceViewBean);
                } else if (scenePageBean.getSceneType() == 1) {
                    //执行场景
                    DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                    sendMqttControl(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                }
            }
        });


        // Child clicks are enabled on the perform label and the switch. The handler below acts on
        // the perform label and on the delay label.
        mAdapter.addChildClickViewIds(R.id.tv_perform, R.id.iv_switch);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                switch (view.getId()) {
                    // The perform label does the same as tapping the whole row.
                    case R.id.tv_perform:
                        if (scenePageBean.getSceneType() == 7) {
                            jumpToDetailActivity((DeviceViewBean) scenePageBean.getObject());
                        } else if (scenePageBean.getSceneType() == 1) {
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            sendMqttControl(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                        }
                        break;
                    // Opens the delay popup for this row and passes the row's delay TextView, so
                    // the chosen label can be written back into it.
                    case R.id.tv_delay:
                        if (dataList.get(position).getSceneType() == 7) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) dataList.get(position).getObject();
                            showDelayPop(deviceViewBean, (TextView) mAdapter.getViewByPosition(position, R.id.tv_delay));
                        } else if (dataList.get(position).getSceneType() == 1) {
                            DeviceIBean deviceIBean = (DeviceIBean) dataList.get(position).getObject();
                            showDelayPop(deviceIBean, (TextView) mAdapter.getViewByPosition(position, R.id.tv_delay));
                        }
                        break;
                }
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Fills the ten delay choices. Each value is the delay in milliseconds as text, from "0" up to
     * "1800000" (30 minutes), and is later parsed with Integer.parseInt. Clearing first keeps the
     * list from doubling if this runs again.
     */
    private void initDelayList() {
        delayList.clear();
        DelayBean code1 = new DelayBean("立即", "0", false);
        DelayBean code2 = new DelayBean("500毫秒", "500", false);
        DelayBean code3 = new DelayBean("1秒", "1000", false);
        DelayBean code4 = new DelayBean("5秒", "5000", false);
        DelayBean code5 = new DelayBean("10秒", "10000", false);
        DelayBean code6 = new DelayBean("30秒", "30000", false);
        DelayBean code7 = new DelayBean("1分钟", "60000", false);
        DelayBean code8 = new DelayBean("5分钟", "300000", false);
        DelayBean code9 = new DelayBean("10分钟", "600000", false);
        DelayBean code10 = new DelayBean("30分钟", "1800000", false);
        delayList.add(code1);
        delayList.add(code2);
        delayList.add(code3);
        delayList.add(code4);
        delayList.add(code5);
        delayList.add(code6);
        delayList.add(code7);
        delayList.add(code8);
        delayList.add(code9);
        delayList.add(code10);
    }

    /**
     * Opens the screen that sets what a device does in the scene, once fastClick lets the tap
     * through. ctrlType 11 opens FullFrameLayoutActivity in preset mode; ctrlType 10 air
     * conditioners (etype 4) open AirConScenePresetActivity for a result; other ctrlType 10
     * devices open FullFrameLayoutActivity without preset mode. Any other ctrlType does nothing.
     */
    private void jumpToDetailActivity(DeviceViewBean deviceViewBean) {
        if (!fastClick()) {
            return;
        }
        if (deviceViewBean.getCtrlType().equals("11")) {
            Bundle bundle = new Bundle();
            // The device travels under the same key that initParams uses for its list of epids.
            bundle.putSerializable(SceneCanDeviceSetActivity.KEY_DEVICE_BEAN, deviceViewBean);
            bundle.putBoolean("is_pop", false);
            bundle.putBoolean("is_preset",true);
            startActivity(FullFrameLayoutActivity.class, bundle);
        } else if (deviceViewBean.getCtrlType().equals("10")) {
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            if (etype == 4) {
                ScenePresetAirConBean scenePresetAirConBean = presetAirConMap.get(deviceViewBean.getEpid());
                // When no preset exists yet for this epid, a default bean is built and its
                // temperature then set to "27", so the preset screen always receives a bean.
                if (scenePresetAirConBean == null) {
                    //创建默认预设参数
                    scenePresetAirConBean = new ScenePresetAirConBean("04", deviceViewBean.getEpid(),
                            "1", "26", "1", "1", "1");
                    scenePresetAirConBean.setTemp("27");
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_device_epid", deviceViewBean.getEpid());
                bundle.putSerializable("key_preset_bean", scenePresetAirConBean);
                // The result comes back to onActivityResult under REQUEST_CODE_PRESET_AIR_CON.
                startActivityForResult(AirConScenePresetActivity.class, bundle, REQUEST_CODE_PRESET_AIR_CON);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(SceneCanDeviceSetActivity.KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean("is_pop", false);
                startActivity(FullFrameLayoutActivity.class, bundle);
            }
        }
    }

    /**
     * Dims this window to half alpha while the popup is shown, and restores full alpha from the
     * popup's dismiss listener.
     */
    private void popOutShadow(PopupWindow popup) {
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //设置popupWindow关闭监听，当popupWindow关闭，改变透明度为1.0f
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Shows the delay choices as a two-column grid in a centred popup. Picking one makes it the
     * only selected option, stores its milliseconds as the delay on the target, writes its name
     * into tvDelay and closes the popup. A DeviceViewBean target sets the delay on every
     * DeviceIBean of the device; a DeviceIBean target, from a scene row, sets it on itself.
     */
    private void showDelayPop(Object deviceBean, TextView tvDelay) {
        View parent = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        DelayAdapter inviteAdapter = new DelayAdapter(R.layout.item_text, delayList);
        inviteAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                DelayBean bean = (DelayBean) baseQuickAdapter.getItem(i);
                //设置选中状态
                for (int j = 0; j < baseQuickAdapter.getItemCount(); j++) {
                    DelayBean item = (DelayBean) baseQuickAdapter.getItem(j);
                    item.setSelected(false);
                }
                bean.setSelected(true);
                if (deviceBean instanceof DeviceViewBean) {
                    // The delay is stored on each command bean of the device; the ctrlType 11
                    // fallback in onMoonEvent and the linkage entries in addSceneWithHttp read it
                    // from there.
                    for (int j = 0; j < ((DeviceViewBean) deviceBean).getDeviceCmdBean().getmDeviceIList().size(); j++) {
                        ((DeviceIBean) ((DeviceViewBean) deviceBean).getDeviceCmdBean().getmDeviceIList().get(j)).setDelay(Integer.parseInt(bean.getVal()));
                    }
                } else if (deviceBean instanceof DeviceIBean) {
                    ((DeviceIBean) deviceBean).setDelay(Integer.parseInt(bean.getVal()));
                }
                tvDelay.setText("延迟：" + bean.getName());
                qpw.dismiss();
            }
        });
        RecyclerView recyclerViewFloor = (RecyclerView) parent.findViewById(R.id.recyclerView);
        recyclerViewFloor.setAdapter(inviteAdapter);
        recyclerViewFloor.setLayoutManager(new GridLayoutManager(mActivity, 2));

        // The popup view is inflated fresh on every call, so this check only stops the spacing
        // from being added twice to the same RecyclerView.
        if (recyclerViewFloor.getItemDecorationCount() == 0) {
            SpaceItemDecoration decoration = new SpaceItemDecoration(8);
            recyclerViewFloor.addItemDecoration(decoration);
        }

        // Stored in qpw before it is shown, so the item listener above can dismiss this popup.
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(parent)
                .create();

        popOutShadow(qpw);
        qpw.showAtLocation(findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * The next button switches every device row to state 1, which draws the spinning loading icon,
     * and then starts the save with addSceneProcess.
     */
    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    ScenePageBean scenePageBean = mAdapter.getItem(i);
                    if (scenePageBean.getSceneType() == 7) {
                        DeviceViewBean bean = (DeviceViewBean) scenePageBean.getObject();
                        bean.setState(1);
                    }
                }
                mAdapter.notifyDataSetChanged();
                addSceneProcess();
                break;
        }
    }

    /**
     * First save step: a fresh MqttSceneAddBean carrying gateway, floor, area, name and oid is
     * sent to addScene, which returns the new scene's epid and val.
     */
    private void addSceneProcess() {
        MqttSceneAddBean bean = new MqttSceneAddBean();
        bean.setRealSn(gw);
        bean.setFloorIndex(mqttSceneAddBean.getFloorIndex());
        bean.setAreaIndex(mqttSceneAddBean.getAreaIndex());
        bean.setName(mqttSceneAddBean.getName());
        bean.setOid(mqttSceneAddBean.getOid());

        AoogeeApi.getInstance().addScene(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object o) throws Exception {
                EpidValResBean entity = (EpidValResBean) o;
                // The MQTT messages and the upload both need epid and val, so if either one is
                // empty the process stops here with an error toast.
                if (StringUtils.isEmpty(entity.getVal()) || StringUtils.isEmpty(entity.getEpid())) {
                    BdToastUtil.show("场景添加失败，数据为空。请联系技术人员解决");
                    return;
                }
                // When rows exist, the scene bean takes the returned epid, val and gateway. If
                // there are device rows they are sent over MQTT; with only scene rows there is
                // nothing to wait for, so the upload runs at once.
                if (mAdapter.getItemCount() > 0) {
                    mqttSceneAddBean.setEpid(entity.getEpid());
                    mqttSceneAddBean.setVal(entity.getVal());
                    mqttSceneAddBean.setRealSn(gw);
                    List<DeviceViewBean> beans = new ArrayList<>();
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        ScenePageBean scenePageBean = mAdapter.getItem(i);
                        if (scenePageBean.getSceneType() == 7) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            beans.add(deviceViewBean);
                        }
                    }
                    if (beans.isEmpty()) {
                        // With only type 1 rows there is no MQTT reply to wait for, so the timer
                        // is never started.
                        addSceneWithHttp(mqttSceneAddBean);
                    } else {
                        sendMqttList(entity.getVal(), entity.getEpid(), beans);
                    }
                } else {
                    // With no rows at all, updateScene is skipped: the XML is refreshed, event 21
                    // announces the scene, and the screen closes with RESULT_OK.
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                    EventBus.getDefault().post(new MessageEvent(21, mqttSceneAddBean));
                    BdToastUtil.show("添加成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            // Failures and network errors change nothing here, so the device rows keep showing the
            // loading state.
            @Override
            public void onFailure(String url, Object msg) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Second save step: each device is queued on an AffairManager whose listener sends that
     * device's scene message. Every epid is placed in waitingList before any device is handled, so
     * even a fast reply finds its epid there.
     */
    private <T> void sendMqttList(String val, String sceneEpid, List<DeviceViewBean> beans) {
        AffairManager manager = new AffairManager();
        manager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object affair) {
                // Each handled device restarts the five-second timeout, so the timer runs from the
                // most recent send until a reply restarts it again.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 5000);
                // Etype is parsed as hex before the ctrlType branches below compare it.
                DeviceViewBean deviceBean = (DeviceViewBean) affair;
                int etype = Integer.parseInt(deviceBean.getEtype(), 16);
                // ctrlType 10: etype 4 sends the preset chosen by the user from presetAirConMap;
                // every other etype sends a plain "set" scene message.
                if (deviceBean.getCtrlType().equals("10")) {
                    if (etype == 4) {
                        ScenePresetAirConBean scenePresetAirConBean = presetAirConMap.get(deviceBean.getEpid());
                        sendMqttPresetScene(val, sceneEpid, deviceBean.getEpid(), scenePresetAirConBean);
                    } else {
                        sendMqttSaveScene(val, sceneEpid, deviceBean.getEpid());
                    }
                } else if (deviceBean.getCtrlType().equals("11")) {
                    // ctrlType 11 devices with a preset build it from the cached state and store
                    // it in presetMap before sending, so the reply handler can add the same
                    // commands to the scene.
                    if (etype == 2) {
                        String power = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
                        String lightness = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "2");
                        String rgb = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "3");
                        String cct = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "4");

                        SceneParam sceneParam = new SceneParam();
                        sceneParam.setType("02");
                        sceneParam.setProtocol(deviceBean.getDD());


                        sceneParam.setOnoff(power);
                        sceneParam.addCmd(deviceBean.getEpid(), "1", power);
                        // Oid 4 decides the variant. When its cached value is empty or "0", the
                        // preset carries oid 2 and, if it is set and non-zero, oid 3; otherwise it
                        // carries only oid 4. Oid 1 is always included. Example: cache 1="1",
                        // 2="80", 3="0", 4="0" gives commands 1="1" and 2="80".
                        if (StringUtils.isEmpty(cct) || "0".equals(cct)) {
                            sceneParam.setLightness(lightness);
                            sceneParam.addCmd(deviceBean.getEpid(), "2", lightness);
                            if (!StringUtils.isEmpty(rgb) && !"0".equals(rgb)) {
                                sceneParam.setTemp(rgb);
                                sceneParam.addCmd(deviceBean.getEpid(), "3", rgb);
                            }
                        } else {
                            sceneParam.setRGB(cct);
                            sceneParam.addCmd(deviceBean.getEpid(), "4", cct);
                        }
                        // The entry replaces any earlier preset for this epid, so a retry keeps
                        // only the latest capture.
                        presetMap.put(deviceBean.getEpid(), sceneParam);
                        sendMqttPresetScene(val, sceneEpid, deviceBean.getEpid(), sceneParam);

                    } else if (etype == 3) {
                        // The travel oid that the curtain's own screen uses for its type.
                        String tripOid = Integer.parseInt(deviceBean.getCtype()) == 3 ? "2" : "4";
                        String trip = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), tripOid);
                        SceneParam sceneParam = new SceneParam();
                        sceneParam.setType("03");
                        sceneParam.setProtocol(deviceBean.getDD());
                        sceneParam.setTrip(trip);
                        sceneParam.addCmd(deviceBean.getEpid(), tripOid, trip);
                        presetMap.put(deviceBean.getEpid(), sceneParam);
                        sendMqttPresetScene(val, sceneEpid, deviceBean.getEpid(), sceneParam);
                    } else if (etype == 4) {
                        // Etype 4 here sends oids 1, 2, 3, 4 and 9 from the cache, each set both
                        // as a named field and as a command.
                        String power = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
                        String temp = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "2");
                        String mode = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "3");
                        String speed = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "4");
                        String dir = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "9");

                        SceneParam sceneParam = new SceneParam();
                        sceneParam.setType("04");
                        sceneParam.setProtocol(deviceBean.getDD());
                        sceneParam.setAcEpid(deviceBean.getEpid());
                        sceneParam.setOnoff(power);
                        sceneParam.addCmd(deviceBean.getEpid(), "1", power);
                        sceneParam.setTemp(temp);
                        sceneParam.addCmd(deviceBean.getEpid(), "2", temp);
                        sceneParam.setMode(mode);
                        sceneParam.addCmd(deviceBean.getEpid(), "3", mode);
                        sceneParam.setSpeed(speed);
                        sceneParam.addCmd(deviceBean.getEpid(), "4", speed);
                        sceneParam.setDir(dir);
                        sceneParam.addCmd(deviceBean.getEpid(), "9", dir);
                        presetMap.put(deviceBean.getEpid(), sceneParam);
                        sendMqttPresetScene(val, sceneEpid, deviceBean.getEpid(), sceneParam);

                    } else if (etype == 14) {
                        // Only ctype 21 gets a preset of oids 1 to 3 of type "0E"; other etype 14
                        // devices, and any remaining etype, send a plain set message.
                        if (Integer.parseInt(deviceBean.getCtype()) == 21) {
                            String power = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
                            String lightness = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "2");
                            String rgb = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "3");

                            SceneParam sceneParam = new SceneParam();
                            sceneParam.setOnoff(power);
                            sceneParam.setType("0E");
                            sceneParam.addCmd(deviceBean.getEpid(), "1", power);
                            sceneParam.setTemp(lightness);
                            sceneParam.addCmd(deviceBean.getEpid(), "2", lightness);
                            sceneParam.setMode(rgb);
                            sceneParam.addCmd(deviceBean.getEpid(), "3", rgb);
                            presetMap.put(deviceBean.getEpid(), sceneParam);
                            sendMqttPresetScene(val, sceneEpid, deviceBean.getEpid(), sceneParam);
                        } else {
                            sendMqttSaveScene(val, sceneEpid, deviceBean.getEpid());
                        }
                    } else {
                        sendMqttSaveScene(val, sceneEpid, deviceBean.getEpid());
                    }
                } else {
                    // Any other ctrlType sends no message. Each DeviceIBean with a cached state
                    // takes that value and joins sceneList, to be uploaded as a linkage entry. Its
                    // epid stays in waitingList, so such a batch finishes through the timeout
                    // unless a reply for it arrives.
                    for (int i = 0; i < deviceBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                        DeviceIBean deviceIBean = (DeviceIBean) deviceBean.getDeviceCmdBean().getmDeviceIList().get(i);
                        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
                        Map<String, String> deviceIBeanMap = new HashMap<>();
                        if (!StringUtils.isEmpty(currentDeviceState)) {
                            deviceIBean.setVal(currentDeviceState);
                            sceneList.add(deviceIBean);
                        }
                    }

                }

            }

            @Override
            public void affairDestroy() {

            }
        });
        // A new list replaces the old one, so epids from an earlier attempt are dropped.
        waitingList = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            waitingList.add(beans.get(i).getEpid());
        }
        waitingCount = waitingList.size();
        for (int i = 0; i < beans.size(); i++) {
            manager.handleAffair(beans.get(i));
        }
    }

    /**
     * Sends one control message chosen from the cached oid 1 value: the second argument is "0"
     * when that value is "1" and "1" otherwise, and the third argument is always "1".
     */
    private void sendMqttPowerOnOff(String epid) {
        String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(epid, "1");
        boolean isOpen = "1".equals(currentDeviceState);
        String mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, isOpen ? "0" : "1", "1");
        MyMqttService.sendMqttMessage(mqttRequestControl);
    }

    /**
     * Builds a control message for one epid, oid and value with MqttTools and publishes it through
     * MyMqttService.
     */
    private void sendMqttControl(String epid, String oid, String val) {
        String mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, oid, val);
        MyMqttService.sendMqttMessage(mqttRequestControl);
    }

    /**
     * Returns true as soon as any DeviceIBean of the device has a non-empty cached state; a device
     * with no command beans gives false.
     */
    private boolean deviceHasInfo(DeviceViewBean bean) {
        for (int i = 0; i < bean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
            DeviceIBean deviceIBean = (DeviceIBean) bean.getDeviceCmdBean().getmDeviceIList().get(i);
            String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid());
            if (!StringUtils.isEmpty(currentDeviceState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the "set" edit-scene message that links the device epid to the scene epid and val on
     * gateway gw, but only when the device has some cached state. Otherwise a toast names the
     * device, no message goes out, and its epid waits in waitingList until the timeout.
     */
    private void sendMqttSaveScene(String val, String sceneEpid, String epid) {
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        if (deviceHasInfo(deviceByEpid)) {
            String mqttRequestControl = MqttTools.getInstance(mActivity).getMqttEditScene(gw, "set", val, epid, sceneEpid);
            MyMqttService.sendMqttMessage(mqttRequestControl);
        } else {
            // runOnUiThread posts the toast to the UI thread whichever thread the affair listener
            // calls from.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //该设备无信息
                    BdToastUtil.show(deviceByEpid.getName() + "无状态信息");

                }
            });

        }
    }

    //预设场景
    private void sendMqttPresetScene(String val, String sceneEpid, String epid, Object sceneParam) {
        // Same cached-state gate as sendMqttSaveScene, but sends a preset message carrying
        // sceneParam, which the callers here pass as a SceneParam or a ScenePresetAirConBean.
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        if (deviceHasInfo(deviceByEpid)) {
            String mqttRequestControl = MqttTools.getInstance(mActivity).getMqttPresetScene(gw, val, epid, sceneEpid, sceneParam);
            MyMqttService.sendMqttMessage(mqttRequestControl);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //该设备无信息
                    BdToastUtil.show(deviceByEpid.getName() + "无状态信息");
                }
            });

        }
    }

    /**
     * Final save step: turns sceneList into numbered linkage entries on bean and calls
     * updateScene. On status "0" it registers the new scene locally, refreshes the XML, announces
     * it with event 21 and closes with RESULT_OK.
     */
    private void addSceneWithHttp(MqttSceneAddBean bean) {

        if (sceneList.size() > 0) {
            List<LinkageDeviceTempBean> linkEps = new ArrayList<>();
            for (int i = 0; i < sceneList.size(); i++) {
                DeviceIBean deviceIBean = sceneList.get(i);
                LinkageDeviceTempBean tempBean = new LinkageDeviceTempBean();
                // Opid is the 1-based position and copid is the bean's id. Scene entries (etype
                // hex 1) use oid "0"; all others keep their own oid. Example: [scene, light with
                // oid "2"] gives opid "1" oid "0" and opid "2" oid "2".
                tempBean.setOpid(String.valueOf(i + 1));
                tempBean.setEpid(deviceIBean.getEpid());
                tempBean.setCopid(deviceIBean.getId());
                if (Integer.parseInt(deviceIBean.getEtype(), 16) == 1) {
                    //场景
                    tempBean.setOid("0");
                } else {
                    tempBean.setOid(deviceIBean.getOid());
                }
                tempBean.setVal(deviceIBean.getVal());
                // The delay in milliseconds chosen in the delay popup, or the bean's own default
                // if none was picked.
                tempBean.setDelay(String.valueOf(deviceIBean.getDelay()));
                linkEps.add(tempBean);
            }
            // With an empty sceneList, linkEps is left as it already is on the bean.
            bean.setLinkEps(linkEps);
        }

        AoogeeApi.getInstance().updateScene(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object o) throws Exception {
                EntityBase222 entity = (EntityBase222) o;
                if ("0".equals(entity.getStatus())) {
                    // The scene is filed under the key floor_area; for example floor "1" and area
                    // "3" give "1_3". It is stored as a DeviceIBean with etype "01" and the zone
                    // looked up by area index.
                    String floorIndex = bean.getFloorIndex();
                    String areaIndex = bean.getAreaIndex();
                    String key = floorIndex + "_" + areaIndex;
                    DeviceIBean deviceIBean = new DeviceIBean();
                    deviceIBean.setName(bean.getName());
                    deviceIBean.setCustomScene(false);
                    deviceIBean.setOid(bean.getOid());
                    deviceIBean.setEpid(bean.getEpid());
                    deviceIBean.setVal(bean.getVal());
                    deviceIBean.setEtype("01");
                    deviceIBean.setZone(IndexUtil.getZoneBeanByZoneId(areaIndex));
                    IndexUtil.addSceneThroughArea(key, deviceIBean);
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                    EventBus.getDefault().post(new MessageEvent(21, mqttSceneAddBean));
                    BdToastUtil.show("添加成功");
                    setResult(Activity.RESULT_OK);
                    // When failedCount is above zero, a dialog reports how many epids are still in
                    // waitingList and closes the screen on confirm; otherwise the screen closes at
                    // once.
                    if (failedCount > 0) {
                        BdDialogUtil.showOneBtnNormalDialog(mActivity, String.format("%s台设备添加失败，请确认该设备已接入电源", waitingList.size()), new String[]{"确定"}, new OnBtnClickL() {
                            @Override
                            public void onBtnClick() {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    // A non-zero status shows the server message and leaves the screen open, with
                    // the rows as they are.
                    BdToastUtil.show(entity.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object msg) {
                BdToastUtil.show("场景添加失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("场景添加失败");
            }
        });
    }

    /**
     * Sorts ascending by zone id, then by val, both parsed as ints, so non-numeric text makes the
     * parse throw. Example: zone 2 val 5 against zone 2 val 3 gives 2, so the val 3 bean sorts
     * first.
     */
    private void sortByArea(List<DeviceIBean> beans) {
        Collections.sort(beans, new Comparator<DeviceIBean>() {
            @Override
            public int compare(DeviceIBean deviceBean, DeviceIBean t1) {
                int thisAreaInt = Integer.parseInt(deviceBean.getZone().getId());
                int thatAreaInt = Integer.parseInt(t1.getZone().getId());
                int thisEpidInt = Integer.parseInt(deviceBean.getVal());
                int thatEpidInt = Integer.parseInt(t1.getVal());
                int compare = thisAreaInt - thatAreaInt;
                if (compare == 0) {
                    return thisEpidInt - thatEpidInt;
                } else {
                    return compare;
                }
            }
        });
    }

    //预设参数转mqttcmd
    private List<MqttCmd> beanTransferCmd(ScenePresetAirConBean bean) {
        // Returns five commands for acEpid, in the order oid 1, 2, 3, 4, 9, with values taken from
        // the bean's onoff, temp, mode, speed and dir, even when a value is empty.
        List<MqttCmd> mqttCmds = new ArrayList<>();
        //开关
        MqttCmd power = new MqttCmd();
        power.setEpid(bean.getAcEpid());
        power.setOid("1");
        power.setVal(bean.getOnoff());
        mqttCmds.add(power);
        //温度
        MqttCmd temp = new MqttCmd();
        temp.setEpid(bean.getAcEpid());
        temp.setOid("2");
        temp.setVal(bean.getTemp());
        mqttCmds.add(temp);
        //模式
        MqttCmd mode = new MqttCmd();
        mode.setEpid(bean.getAcEpid());
        mode.setOid("3");
        mode.setVal(bean.getMode());
        mqttCmds.add(mode);
        //风速
        MqttCmd speed = new MqttCmd();
        speed.setEpid(bean.getAcEpid());
        speed.setOid("4");
        speed.setVal(bean.getSpeed());
        mqttCmds.add(speed);
        //风向
        MqttCmd dir = new MqttCmd();
        dir.setEpid(bean.getAcEpid());
        dir.setOid("9");
        dir.setVal(bean.getDir());
        mqttCmds.add(dir);
        return mqttCmds;
    }

    /**
     * Marks the first type 7 row with this epid as modified, so its perform label shows the modify
     * text, and redraws only that row; an empty epid is ignored.
     */
    private void updateAdapterText(String epid) {
        if (StringUtils.isEmpty(epid)) return;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean tempBean = (DeviceViewBean) scenePageBean.getObject();
                if (epid.equals(tempBean.getEpid())) {
                    tempBean.setModify(true);
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    /**
     * Draws both row kinds from one layout. Device rows get an icon, a perform label and a state
     * indicator; scene rows get a fixed scene icon and a run label. The switch view is hidden on
     * both.
     */
    class InnerAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> {

        public InnerAdapter() {
            // The adapter is constructed with the activity's dataList, which the header callbacks
            // and the child-click handler also index by position.
            super(R.layout.item_add_scene_can_device_action, dataList);
        }

        @Override
        protected void convert(@Nullable BaseViewHolder viewHolder, ScenePageBean scenePageBean) {
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean obj = (DeviceViewBean) scenePageBean.getObject();
                viewHolder.setText(R.id.tv, obj.getName());
                // Icon choice: etype 14 looks up a white icon keyed by etype, separator and ctype;
                // etype 2 with that model uses a resource from getDoIconBeanByDev; everything else
                // gets an asset chosen by etype and model.
                int etype = Integer.parseInt(obj.getEtype(), 16);
                if (etype == 14) {
                    String eTypeCtypeToIconImageMap = CommonToolUtils.deviceIconMap_white.get(obj.getEtype() + AppConfig.SEPARATOR_UNDERLINE + obj.getCtype());
                    GlideUtil.loadImageFromAssert(getContext(), eTypeCtypeToIconImageMap, ((ImageView) viewHolder.getView(R.id.iv)));
                } else if (etype == 2 && "0x01028601".equals(obj.getModel())) {
                    viewHolder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(obj).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(obj.getEtype(), obj.getModel()), (ImageView) viewHolder.getView(R.id.iv));
                }
                viewHolder.setVisible(R.id.tv_perform, true);
                viewHolder.setGone(R.id.iv_switch, true);
                // The label switches once updateAdapterText has marked the device as modified
                // after a saved preset.
                if (obj.isModify()) {
                    viewHolder.setText(R.id.tv_perform, "修改配置");
                } else {
                    viewHolder.setText(R.id.tv_perform, "去配置");
                }

                int state;
                state = obj.getState();
                // Row states: 0 shows the control area; 1 is the spinning loading icon set when
                // saving starts; 2 and 3 are success and failure, set by the reply handler. Cases
                // 1 to 3 stop any running animation first, because a recycled view may still be
                // spinning from another row.
                switch (state) {
                    case 1:
                        stopAnimation((ImageView) viewHolder.getView(R.id.iv_state));
                        viewHolder.setGone(R.id.ll_control, true);
                        viewHolder.setVisible(R.id.iv_state, true);
                        viewHolder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_loading);
                        startAnimation((ImageView) viewHolder.getView(R.id.iv_state));
                        break;
                    case 2:
                        stopAnimation((ImageView) viewHolder.getView(R.id.iv_state));
                        viewHolder.setGone(R.id.ll_control, true);
                        viewHolder.setVisible(R.id.iv_state, true);
                        viewHolder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_success);
                        break;
                    case 3:
                        stopAnimation((ImageView) viewHolder.getView(R.id.iv_state));
                        viewHolder.setGone(R.id.ll_control, true);
                        viewHolder.setVisible(R.id.iv_state, true);
                        viewHolder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_failed);
                        break;

                    // The default label sits before case 0 and falls through into it, so an
                    // unknown state is drawn like state 0.
                    default:
                    case 0:
                        viewHolder.setVisible(R.id.ll_control, true);
                        viewHolder.setGone(R.id.iv_state, true);
                        break;
                }
            } else if (scenePageBean.getSceneType() == 1) {
                // Scene rows have no state indicator or delay handling in this method; only the
                // name, icon and run label are set.
                DeviceIBean obj = (DeviceIBean) scenePageBean.getObject();
                viewHolder.setText(R.id.tv, obj.getName());
                viewHolder.setImageResource(R.id.iv, R.mipmap.ic_scene);
                viewHolder.setVisible(R.id.tv_perform, true);
                viewHolder.setGone(R.id.iv_switch, true);
                viewHolder.setText(R.id.tv_perform, "执行场景");
            }
        }
    }

    /**
     * Loads the round_rotate animation and starts it on the state icon; stopAnimation ends it with
     * clearAnimation.
     */
    private void startAnimation(ImageView iv) {
        Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
        operatingAnim.setRepeatMode(Animation.INFINITE);
        iv.startAnimation(operatingAnim);
    }

    private void stopAnimation(ImageView iv) {
        iv.clearAnimation();
    }

    /**
     * One delay option: the label shown in the grid, the delay in milliseconds as text, and
     * whether it is the chosen option.
     */
    class DelayBean {
        private String name;
        private String val;
        private boolean isSelected;

        public DelayBean(String name, String val, boolean isSelected) {
            this.name = name;
            this.val = val;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * Shows each delay option's label in the popup grid; a click is handled by the listener set in
     * showDelayPop.
     */
    class DelayAdapter extends BaseQuickAdapter<DelayBean, BaseViewHolder> {
        public DelayAdapter(int layoutResId, @Nullable List<DelayBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder viewHolder, DelayBean delayBean) {
            viewHolder.setText(R.id.tv, delayBean.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for REQUEST_CODE_PRESET_AIR_CON is used. The returned preset is stored
        // under the returned epid, replacing any earlier one, and that row is marked modified.
        // data is read without a null check, so the preset screen has to return an Intent.
        if (requestCode == REQUEST_CODE_PRESET_AIR_CON && resultCode == Activity.RESULT_OK) {
            String acEpid = data.getStringExtra("key_device_epid");
            ScenePresetAirConBean preSetBean = (ScenePresetAirConBean) data.getSerializableExtra("key_preset_bean");
            presetAirConMap.put(acEpid, preSetBean);
            updateAdapterText(acEpid);
        }
    }
}
