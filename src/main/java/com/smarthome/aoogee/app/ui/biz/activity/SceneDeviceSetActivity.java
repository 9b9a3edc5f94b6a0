/*
 * Lets the user check, edit, reorder, copy and delete the actions picked for a scene, then saves
 * the scene by one of three routes. initParams turns the selected strings into ScenePageBean rows
 * in dataList. InnerAdapter draws each row by its scene type and reads live device values from the
 * MyApplication state cache. A click on tv_next calls saveSceneDaliHttp when the gateway model is
 * 0x010C8704, bleSaveScene when Bluetooth is connected, and saveSceneHttp otherwise. Replies come
 * back through onMoonEvent and update the shared counters and configList queue, and every save
 * route ends in mRunnable, which shows a toast, posts event 21 and finishes the page.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.PowerGroupListener;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.request.DaliSceneReqBean;
import com.norteren.org.http.response.SaveSceneResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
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
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerCommonDeviceSelectCmdOpt;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerSceneSelectDeviceIBean;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;
import com.smarthome.aoogee.app.utils.itemtouch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 场景联动选择执行动作
 */
public class SceneDeviceSetActivity extends BaseSupportActivity {

    private static final String TAG = "SceneDeviceSetActivity";

    static final String OID_POWER = "1";

    /**
     * epid_val
     */
    public static final String KEY_SCENE_EPID_VAL_BEAN = "key_scene_epid_val_bean";

    /**
     * Bundle key for a List<String> of selected items. Each string is split on "_" and its last
     * part is the scene type. For types 1, 2, 3 and 8, part 0 is an epid, part 2 a val, part 3 a
     * delay and part 4 an id. For example, "A_B_C_500_S1_2" gives type 2, a scene looked up by
     * epid A and val C, delay 500 and id S1.
     */
    public static final String KEY_SELECTED_BEAN = "key_selected_bean";

    /**
     * Bundle key for the MqttSceneAddBean of the scene being edited. Its floor index, area index,
     * name, oid and shortcut flag are copied into each save request, and its realSn and val are
     * read when the page finishes.
     */
    public static final String KEY_SCENE_BEAN = "key_scene_bean";

    /**
     * Bundle key for the gateway's epid. It is resolved through IndexUtil.getDeviceByEpid; if that
     * gives null, the save and draw paths fall back to the KEY_GATEWAY string.
     */
    public static final String KEY_DEVICE_BEAN_EPID = "SceneDeviceSetActivitykey_device_bean_epid";

    public static final String KEY_DEVICE_LIST = "key_device_list";

    /**
     * Bundle key for the gateway MAC string. It is used as realSn in saveSceneHttp only when the
     * gateway device could not be resolved, and it defaults to Constant.DEFAULT_MAC when absent.
     */
    public static final String KEY_GATEWAY = "key_gateway";

    /**
     * 预设空调
     */
    private final int REQUEST_CODE_PRESET_AIR_CON = 1001;

    TextView tvTitle;
    FrameLayout frameLayout;
    RecyclerView recyclerView;
    /**
     * Built in initAdapter over dataList itself, so adapter positions and dataList indices address
     * the same list.
     */
    InnerAdapter mAdapter;

    /**
     * One ScenePageBean per action row. Types 1, 2, 3 and 8 carry a DeviceIBean as their object;
     * types 4, 5, 6, 7, 9 and 10 carry a DeviceViewBean. The sticky header listener, the event
     * handler, the all-control loop and the adapter all read this same list.
     */
    List<ScenePageBean> dataList = new ArrayList<>();
    List<DeviceIBean> sceneList = new ArrayList<>();
    /**
     * The row menu's entries; the click position is matched directly, 0 copies the row and 1
     * deletes it, so the order set in initMenuList matters.
     */
    List<String> menuList = new ArrayList<>();

    /**
     * Queue of distinct epids still to receive the BLE scene-add command. bleSaveScene fills it
     * after the gateway accepts the scene, and bleAddSceneIdOneByOne takes from its head until it
     * is empty.
     */
    List<String> configList = new ArrayList<>();

    /**
     * The most recent row-menu popup, kept so the menu's item click can dismiss it.
     */
    QuickPopupWindow qpw;

    /**
     * Read from KEY_SCENE_BEAN in initParams. bleSaveScene later writes the val returned by the
     * BLE add into it, and the timeout runnable reads that val back.
     */
    MqttSceneAddBean mqttSceneAddBean;

    /**
     * Gateway MAC from KEY_GATEWAY; only used when gateway is null.
     */
    String gw;
    /**
     * Gateway device resolved from KEY_DEVICE_BEAN_EPID, possibly null. Its model picks the DALI
     * save path and changes how each row is drawn.
     */
    DeviceViewBean gateway;
    PowerfulStickyDecoration decoration;

    /**
     * Air-conditioner presets keyed by epid, filled from AirConScenePresetActivity results.
     * jumpToDetailActivity reads it to reopen the editor with the last preset, and both device
     * save paths turn an entry into five commands through beanTransferCmd.
     */
    Map<String, ScenePresetAirConBean> presetAirConMap = new HashMap<>();

    /**
     * Progress of a save: waitingCnt is the count the gateway reports, completeCnt counts result
     * events (capped at waitingCnt), and successCnt and failCnt count outcomes for the toast in
     * mRunnable. Both HTTP save methods reset all four to zero before sending.
     */
    int waitingCnt = 0, completeCnt = 0, successCnt = 0, failCnt = 0;
    /**
     * Created with the no-argument constructor during field setup, so it posts to the looper of
     * the thread that builds the activity. It drives both the finishing runnable and the BLE
     * timeout.
     */
    Handler mHandler = new Handler();
    /**
     * Finishes the page once a save has run its course. Callers always remove it or replace it by
     * posting again, so only the latest scheduled run fires. It dismisses loading, reports counts,
     * notifies listeners, asks for a device and app refresh for the scene's realSn, and returns
     * RESULT_OK.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            // Picks one of four toasts from the counters. For example, successCnt 3 and failCnt 1
            // give the mixed message with both numbers, failCnt 0 and successCnt 0 give the plain
            // already-added text, and failCnt 2 with successCnt 0 gives the failure-only message.
            if (failCnt > 0) {
                if (successCnt > 0) {
                    BdToastUtil.show(String.format("添加成功%s台，添加失败%s台", successCnt, failCnt));
                } else {
                    BdToastUtil.show(String.format("添加失败%s台", failCnt));
                }
            } else {
                if (successCnt > 0) {
                    BdToastUtil.show(String.format("添加成功%s台", successCnt));
                } else {
                    BdToastUtil.show("已添加");
                }
            }
            // Event type 21 carries the bean received from the bundle, not the request objects
            // built in the save methods. The realSn passed to updateXmlForSingle on the next line
            // also comes from that bundle bean.
            EventBus.getDefault().post(new MessageEvent(21, mqttSceneAddBean));
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "dev, app", mqttSceneAddBean.getRealSn(), null);
            setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * 蓝牙场景添加超时后继续添加下一个设备
     */
    Runnable bleConnectSceneTimeout = new Runnable() {
        @Override
        public void run() {
            // Fires when a device sent no BLE reply within 5 seconds. It moves on using the val
            // stored by bleSaveScene, or, once the queue is empty, schedules the finish 1 second
            // later, as a normal reply would.
            if (configList.size() > 0) {
                bleAddSceneIdOneByOne(configList, mqttSceneAddBean.getVal());
            } else {
                mHandler.postDelayed(mRunnable, 1000);
            }
        }
    };

    public SceneDeviceSetActivity() {

    }

    /**
     * Handles three kinds of bus events. Type 9 carries device state updates. Type 4385 carries a
     * per-device result while an HTTP save is pending. Types 16385 and 16386 carry the per-device
     * reply to a BLE scene-add and push the queue forward.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> eps = mqttResponse.getEps();
            // A state message without endpoint commands changes nothing in the list.
            if (eps == null || eps.isEmpty()) {
                return;
            } else {
                /**
                 * 处理多个数据
                 */
                for (MqttCmd mqttCmd : eps) {
                    updateListDevice(mqttCmd);
                }
            }
        } else if (event.getType() == 4385) {
            // The response param is turned into a JSON string and parsed again, which maps
            // whatever structure it has onto MqttSceneDelBean's fields. Only devEpid and state are
            // used below.
            MqttSceneDelBean bean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MqttSceneDelBean.class);
            IndexUtil.getDeviceByEpid(bean.getDevEpid());
            // completeCnt is held at waitingCnt, so the progress text never passes its total. For
            // example, with waitingCnt 2 a third event leaves completeCnt at 2.
            if (completeCnt < waitingCnt) {
                completeCnt++;
            } else {
                completeCnt = waitingCnt;
            }
            // Shows progress such as "1/ 2" while results arrive.
            showLoading(String.format("已完成%s/ %s", completeCnt, waitingCnt), 10);
            // Only type 7 rows are marked. Every row with the event's epid is updated, so a row
            // copied through the menu is marked and counted again. A device listed twice therefore
            // adds 2 to successCnt from one event.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getSceneType() == 7) {
                    DeviceViewBean object = (DeviceViewBean) dataList.get(i).getObject();
                    if (object.getEpid().equals(bean.getDevEpid())) {
                        // State "1" means the device failed. Any other value, including null, is
                        // counted as a success.
                        if ("1".equals(bean.getState())) {
                            object.setState(3);   // 0  未开始添加中.  1  开始添加中.  2   添加成功    3 添加失败
                            failCnt++;
                        } else {
                            object.setState(2);
                            successCnt++;
                        }
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
            // The pending finish is replaced on every event, so the page stays open while results
            // keep coming. Once every expected result has arrived it closes after 3 seconds;
            // otherwise it waits up to 10 seconds for the next one.
            mHandler.removeCallbacks(mRunnable);
            if (completeCnt >= waitingCnt) {
                mHandler.postDelayed(mRunnable, 3000);
            } else {
                //10s内没有返回状态，直接结束等待
                mHandler.postDelayed(mRunnable, 10000);
            }
        } else if (event.getType() == 16385 || event.getType() == 16386) {
            // A BLE reply moves the queue on only when state is "0" (success) or "1" (failure).
            // Any other state changes nothing, and the 5-second timeout moves the queue on
            // instead. The reply's sceneId becomes the val for the next device.
            MqttSceneDelBean bean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MqttSceneDelBean.class);
            IndexUtil.getDeviceByEpid(bean.getDevEpid());
            if ("0".equals(bean.getState())) {
                successCnt++;
                bleAddSceneIdOneByOne(configList, bean.getSceneId());
            } else if ("1".equals(bean.getState())) {
                failCnt++;
                bleAddSceneIdOneByOne(configList, bean.getSceneId());
            }
        }

    }

    /**
     * 更新整体列表的具体设备对象
     */
    private void updateListDevice(MqttCmd mqttCmd) {
        // Events that arrive before initData builds the adapter are dropped, so their values are
        // not written to the state cache here.
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            // These six types are the ones whose object is a DeviceViewBean; the cast below relies
            // on that.
            if (scenePageBean.getSceneType() == 7
                    || scenePageBean.getSceneType() == 6
                    || scenePageBean.getSceneType() == 5
                    || scenePageBean.getSceneType() == 9
                    || scenePageBean.getSceneType() == 10
                    || scenePageBean.getSceneType() == 4) {
                DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
                // Each matching row writes the same value to the cache and is rebound. convert
                // then reads the power, lightness and colour temperature from that cache.
                if (deviceBean.getEpid().equals(mqttCmd.getEpid())) {
                    MyApplication.getInstance().setCurrentDeviceState(mqttCmd.getEpid(), mqttCmd.getOid(), mqttCmd.getVal());
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        // Both bundle entries must be present: the selected list has size() called on it, and the
        // scene bean is read by every save path and by the finishing runnable.
        mqttSceneAddBean = (MqttSceneAddBean) bundle.getSerializable(KEY_SCENE_BEAN);
        gw = bundle.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        gateway = IndexUtil.getDeviceByEpid(bundle.getString(KEY_DEVICE_BEAN_EPID));
        List<String> selectedList = (List<String>) bundle.getSerializable(KEY_SELECTED_BEAN);
        String[] epid_val_arr;
        int type;
        // Builds one row per selected string, in the order given, so the list starts in the order
        // the caller chose.
        for (int i = 0; i < selectedList.size(); i++) {
            epid_val_arr = selectedList.get(i).split("_");
            // The type is the last "_" part whatever the count of parts; a non-numeric last part
            // throws NumberFormatException.
            type = Integer.parseInt(epid_val_arr[epid_val_arr.length - 1]);
            ScenePageBean scenePageBean = new ScenePageBean();
            scenePageBean.setSceneType(type);
            // Any type not listed below still gets a row, with no object attached, which the draw
            // and save code then passes over.
            switch (type) {
                case 1:
                case 2:
                case 3:
                case 8:
                    // A scene row needs at least five "_" parts before the type. Part 3 must be an
                    // integer delay, part 4 becomes the id, and state 0 hides the status icon.
                    DeviceIBean sceneIBean = IndexUtil.getSceneByEpidVal(epid_val_arr[0], epid_val_arr[2]);

                    sceneIBean.setDelay(Integer.parseInt(epid_val_arr[3]));
                    sceneIBean.setId(epid_val_arr[4]);
                    sceneIBean.setState(0);
                    scenePageBean.setObject(sceneIBean);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                    // Device rows are looked up by epid alone (part 0). Their state is reset to 0
                    // so no add-status icon is shown until a save reports one.
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid_val_arr[0]);
                    deviceViewBean.setState(0);
                    scenePageBean.setObject(deviceViewBean);
                    break;
            }

            // Rows are appended to the field list, so parameters handed over twice would list each
            // action twice.
            dataList.add(scenePageBean);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_scene_device_set;
    }

    @Override
    public void initView() {
        // Dims whatever lies behind this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("执行命令");

        recyclerView = findView(R.id.recyclerView);

        // tv_next and the three all-control buttons register the activity itself as listener;
        // their ids are handled in viewClickEvent.
        findView(R.id.tv_next).setOnClickListener(this);

        frameLayout = findView(R.id.frameLayout);

        findView(R.id.tv_fullUpdate).setVisibility(View.GONE);

        findView(R.id.tv_all_on).setOnClickListener(this);
        findView(R.id.tv_all_off).setOnClickListener(this);
        findView(R.id.tv_all_lightness).setOnClickListener(this);

        // The all-control bar starts hidden, though its buttons keep their listeners.
        findView(R.id.ll_all_control).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Builds the adapter over the rows from initParams, then fills the menu text used by each
        // row's popup.
        initAdapter();
        initMenuList();

    }

    private void initAdapter() {
        // Sticky headers group rows by zone name. Adjacent rows with the same name share one
        // header. Types 8 and those with no object return null, and so does a position past the
        // end of dataList.
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        //获取组名，用于判断是否是同一组
                        if (dataList.size() > position) {
                            ScenePageBean vo = dataList.get(position);
                            if (vo.getSceneType() == 7
                                    || vo.getSceneType() == 6
                                    || vo.getSceneType() == 5
                                    || vo.getSceneType() == 9
                                    || vo.getSceneType() == 10
                                    || vo.getSceneType() == 4) {
                                DeviceViewBean deviceViewBean = (DeviceViewBean) vo.getObject();
                                return deviceViewBean.getZoneName();
                            } else if (vo.getSceneType() == 1
                                    || vo.getSceneType() == 2
                                    || vo.getSceneType() == 3) {
                                DeviceIBean deviceViewBean = (DeviceIBean) vo.getObject();
                                return deviceViewBean.getZoneName();
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        //获取自定定义的组View
                        if (dataList.size() > position) {
                            ScenePageBean vo = dataList.get(position);

                            // A fresh header view is inflated on every call, and the select-all
                            // icon in it is hidden.
                            View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                            view.findViewById(R.id.iv_all).setVisibility(View.GONE);

                            if (vo.getSceneType() == 7
                                    || vo.getSceneType() == 6
                                    || vo.getSceneType() == 5
                                    || vo.getSceneType() == 9
                                    || vo.getSceneType() == 10
                                    || vo.getSceneType() == 4) {
                                DeviceViewBean deviceViewBean = (DeviceViewBean) vo.getObject();
                                ((TextView) view.findViewById(R.id.tv)).setText(deviceViewBean.getZoneName());
                            } else if (vo.getSceneType() == 1
                                    || vo.getSceneType() == 2
                                    || vo.getSceneType() == 3) {
                                DeviceIBean deviceViewBean = (DeviceIBean) vo.getObject();
                                ((TextView) view.findViewById(R.id.tv)).setText(deviceViewBean.getZoneName());
                            }
                            return view;
                        }
                        return null;
                    }
                })
                .setGroupHeight(DipUtil.dip2px(mActivity, 46))//设置高度
                .setGroupBackground(Color.BLACK)//设置背景
                .setDivideColor(Color.TRANSPARENT)
                .setHeaderCount(0)
                .build();
        mAdapter = new InnerAdapter();
        // Both callbacks report every pair as different, so any diff made with this callback
        // treats each row as new.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<ScenePageBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull ScenePageBean oldItem, @NonNull ScenePageBean newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull ScenePageBean oldItem, @NonNull ScenePageBean newItem) {
                return false;
            }
        });
        // Only these child ids reach onItemChildClick; a tap elsewhere on a row does nothing here.
        mAdapter.addChildClickViewIds(R.id.ll_normal,
                R.id.iv_power,
                R.id.iv_lightness_icon,
                R.id.iv_trans,
                R.id.iv_menu,
                R.id.ll_linkage);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The row is read from the adapter at the clicked position, the same index as in
                // dataList.
                ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                switch (view.getId()) {
                    // The row body opens an editor chosen by type. Type 7 opens the device detail,
                    // types 4, 5 and 6 a command picker, types 1 and 3 a scene picker, and types 9
                    // and 10 a command picker that writes the choice onto the device. Type 2 only
                    // shows a hint toast, and type 8 has no handler.
                    case R.id.ll_normal:
                    case R.id.ll_linkage:
                        if (scenePageBean.getSceneType() == 7) {
                            DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
                            jumpToDetailActivity(deviceBean);
                        } else if (scenePageBean.getSceneType() == 5
                                || scenePageBean.getSceneType() == 6
                                || scenePageBean.getSceneType() == 4) {
                            DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();

                            new PickerCommonDeviceSelectCmdOpt(mActivity, true, deviceBean, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {
                                    // A delay already set on the device carries over to the newly
                                    // picked command. For example, a device delay of 2000 sets the
                                    // pick's delay to 2000, while a device delay of 0 keeps the
                                    // pick's own delay.
                                    if (deviceBean.getDelay() != 0) {
                                        deviceIBean.setDelay(deviceBean.getDelay());
                                    }
                                    // The pick is kept on the device bean. saveSceneHttp and
                                    // convert both read it through getCurrentOptDeviceIBean.
                                    deviceBean.setCurrentOptDeviceIBean(deviceIBean);
                                    ((ScenePageBean) adapter.getItem(position)).setObject(deviceBean);
                                    adapter.notifyItemChanged(position);
                                }
                            }).show();
                        } else if (scenePageBean.getSceneType() == 1
                                || scenePageBean.getSceneType() == 3) {
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            new PickerSceneSelectDeviceIBean(mActivity, true, deviceIBean, new PickerSceneSelectDeviceIBean.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {
                                    // The scene row's object is swapped for the picked
                                    // DeviceIBean, so the name, delay and id saved later come from
                                    // the pick.
                                    scenePageBean.setObject(deviceIBean);
                                    adapter.notifyItemChanged(position);
                                }
                            }).show();
                        } else if (scenePageBean.getSceneType() == 9
                                || scenePageBean.getSceneType() == 10) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            //透传
                            new PickerCommonDeviceSelectCmdOpt(mActivity, true, deviceViewBean, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {
                                    // The pick is stored on the device without carrying over any
                                    // delay.
                                    deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
                                    adapter.notifyItemChanged(position);
                                }
                            }).show();
                        } else if (scenePageBean.getSceneType() == 2) {
                            // Type 2 rows have no delay editor here. The hint points the user at
                            // the switch button, which turns the row into type 3.
                            BdToastUtil.show("如果要加延迟，请点右侧切换按钮");
                        }
                        break;
                    case R.id.iv_power:
                    case R.id.iv_lightness_icon:
                        // Power applies to type 7 rows only. The command goes to the device right
                        // away, and the icon changes when the state event comes back and
                        // updateListDevice rebinds the row.
                        if (scenePageBean.getSceneType() == 7) {
                            DeviceViewBean deviceBean = (DeviceViewBean) scenePageBean.getObject();
                            String onoff = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
                            // Inverts the cached power state. For example, a cached "1" sends "0",
                            // and anything else, including no cached value, sends "1".
                            sendMqttControl(deviceBean.getEpid(), "1", "1".equals(onoff) ? "0" : "1");
                        }
                        break;
                    case R.id.iv_menu:
                        // The popup is anchored to the menu icon of the tapped row.
                        View anchorView = adapter.getViewByPosition(position, R.id.iv_menu);
                        showMenuPopupWindow(anchorView, new OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int p) {
                                // p indexes menuList, so 0 is copy and 1 is delete. The position
                                // of the row is the one captured when the menu was opened.
                                switch (p) {
                                    case 0:// 复制
                                        try {
                                            // The copy is a deep copy, so editing it leaves the
                                            // original row's bean alone. It is inserted right
                                            // after the original, in the same zone group.
                                            ScenePageBean scenePageBean1 = CommonUtils.deepCopy(scenePageBean);
                                            dataList.add(position + 1, scenePageBean1);
                                            mAdapter.setList(dataList);
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 1:// 删除
                                        // Removes the row at the position captured when the menu
                                        // opened, then hands the list to the adapter again.
                                        dataList.remove(position);
                                        mAdapter.setList(dataList);
                                        break;
                                }
                                if (qpw != null) {
                                    qpw.dismiss();
                                }
                            }
                        });
                        break;
                    case R.id.iv_trans:
                        // The switch button toggles type 7 with 9, and type 2 with 3. Going from 9
                        // back to 7 clears the chosen command, so the row returns to saving live
                        // device state. Other types keep their type but are still rebound.
                        if (scenePageBean.getSceneType() == 7) {
                            //直控 改为 透传
                            scenePageBean.setSceneType(9);
                        } else if (scenePageBean.getSceneType() == 9) {
                            scenePageBean.setSceneType(7);
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            deviceViewBean.setCurrentOptDeviceIBean(null);
                        } else if (scenePageBean.getSceneType() == 2) {
                            //普通 改 联动
                            scenePageBean.setSceneType(3);
                        } else if (scenePageBean.getSceneType() == 3) {
                            //联动 改 普通
                            scenePageBean.setSceneType(2);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        //解决onItemChanged闪烁
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // RecyclerView's default animator is a DefaultItemAnimator, a subclass of
        // SimpleItemAnimator, so this cast holds as long as no other animator was set earlier.
        itemAnimator.setSupportsChangeAnimations(false);

        // The long-press drag setting is left to the base callback. Reordered rows reach
        // InnerAdapter through its OnItemMoveListener methods.
        ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return super.isLongPressDragEnabled();
            }
        };
        //attach 会让拖动开启
        ItemTouchHelper touchHelper = new ItemTouchHelper(itemDragHelperCallback);
        // Attaching the touch helper is what turns on drag and swipe handling for the list.
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void initMenuList() {
        // Clearing first keeps the two entries from doubling if the list is rebuilt.
        menuList.clear();
        menuList.add("复制");
        menuList.add("删除");
    }

    private void jumpToDetailActivity(DeviceViewBean deviceBean) {
        // Repeated fast taps are ignored, so two detail pages cannot be opened at once.
        if (!fastClick()) {
            return;
        }
        // Devices with ctrlType "11" open the full-screen page in preset mode. ctrlType "10" leads
        // either to the air-conditioner preset page or to the full-screen page without preset
        // mode. Other ctrlType values open nothing.
        if (deviceBean.getCtrlType().equals("11")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_device_bean", deviceBean);
            bundle.putBoolean("is_pop", false);
            bundle.putBoolean("is_preset", true);
            startActivity(FullFrameLayoutActivity.class, bundle);
        } else if (deviceBean.getCtrlType().equals("10")) {
            // etype is read as hexadecimal. For example, "04" gives 4, the air-conditioner case,
            // and "0E" gives 14.
            if (Integer.parseInt(deviceBean.getEtype(), 16) == 4) {
                ScenePresetAirConBean bean = presetAirConMap.get(deviceBean.getEpid());
                // With no preset saved yet for this epid, a new preset is built from fixed
                // defaults and its temp is then set to "27".
                if (bean == null) {
                    bean = new ScenePresetAirConBean("04", deviceBean.getEpid(), "1", "26", "1", "1", "1");
                    bean.setTemp("27");
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_device_epid", deviceBean.getEpid());
                bundle.putSerializable("key_preset_bean", bean);
                // The edited preset comes back through onActivityResult under
                // REQUEST_CODE_PRESET_AIR_CON.
                startActivityForResult(AirConScenePresetActivity.class, bundle, REQUEST_CODE_PRESET_AIR_CON);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_device_bean", deviceBean);
                bundle.putBoolean("is_pop", false);
                startActivity(FullFrameLayoutActivity.class, bundle);
            }
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Saving with no rows is refused before the button is disabled.
                if (mAdapter.getItemCount() == 0) {
                    BdToastUtil.show("未添加设备");
                    return;
                }
                // The button stays disabled after this point. Only an unconfigured row enables it
                // again, so otherwise each page gets one save attempt.
                v.setEnabled(false);
                // The gateway model is checked first, so a gateway of model 0x010C8704 uses
                // saveSceneDaliHttp even while Bluetooth is connected.
                if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                    saveSceneDaliHttp();
                } else {
                    if (CommonToolUtils.isBleConnect()) {
                        bleSaveScene();
                    } else {
                        saveSceneHttp();
                    }
                }
                break;
            case R.id.tv_all_on:
                // Each all-control button sends its command to every qualifying row, then flashes
                // once as feedback.
                allOn();
                animateFlickerOnce(v);
                break;
            case R.id.tv_all_off:
                allOff();
                animateFlickerOnce(v);
                break;
            case R.id.tv_all_lightness:
                // The popup opens with the temperature and lightness last sent through allControl,
                // and "0" on the first use.
                showTempLightPop(temp, lightness);
                animateFlickerOnce(v);
                break;
        }
    }

    /**
     * Records the power state last sent by the all-control buttons or popup. It starts false and
     * is never read back from the devices.
     */
    boolean mIsPowerOn;
    /**
     * Last colour temperature and lightness sent through allControl, as strings. They change only
     * when at least one type 7 row of etype 2 qualifies.
     */
    String temp = "0";
    String lightness = "0";

    private void allOn() {
        // The flag is set before sending, so the temperature popup shows the matching power icon.
        mIsPowerOn = true;
        allControl("1", "1");
    }

    private void allOff() {
        mIsPowerOn = false;
        allControl("1", "0");
    }

    private void allControl(String oid, String val) {
        // Sends one command to many devices through an AffairManager. Each qualifying row's device
        // is handed to handleAffair, and doAffair turns it into a single MqttCmd with this oid and
        // val. Loading ends when the manager calls affairDestroy.
        AffairManager affairManager = new AffairManager();
        affairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object obj) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) obj;
                MqttCmd cmd = new MqttCmd(deviceViewBean.getEpid(), oid, val);
                BusinessHandle.getInstance(mActivity).controlDevMsg(cmd);
            }

            @Override
            public void affairDestroy() {
                loadingDismiss();
            }
        });
        // Loading is shown before any device is handed over and dismissed only in affairDestroy.
        showLoading(30);
        MyApplication.playVibrator();
        // Only type 7 rows whose etype is 2 take part. Which oids they receive depends on their
        // ctype below.
        for (ScenePageBean scenePageBean : dataList) {
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean vo = (DeviceViewBean) scenePageBean.getObject();
                // etype is parsed as hexadecimal, while ctype below is parsed as decimal; a
                // non-numeric value in either throws NumberFormatException.
                int etype = Integer.parseInt(vo.getEtype(), 16);
                if (etype == 2) {
                    // Devices of ctype 30, 29 and 24 accept power, lightness and temperature.
                    // Ctype 6 accepts power and lightness, and other ctypes accept only power.
                    int ctype = Integer.parseInt(vo.getCtype());
                    switch (oid) {
                        case "1":
                            affairManager.handleAffair(vo, 100L);
                            break;
                        case "2":
                            // The value is remembered before the ctype filter, so it is stored
                            // even when this device is skipped.
                            lightness = val;
                            if (ctype == 30 || ctype == 29 || ctype == 24 || ctype == 6) {
                                affairManager.handleAffair(vo, 100L);
                            }
                            break;
                        case "3":
                            // Same as lightness: the temperature is stored per qualifying row
                            // before the ctype test, and the last row visited wins.
                            temp = val;
                            if (ctype == 30 || ctype == 29 || ctype == 24) {
                                affairManager.handleAffair(vo, 100L);
                            }
                            break;
                    }
                }
            }
        }
    }

    ImageView ivTempIcon, ivTempOnOff;
    QuickPopupWindow qpwTempLight;
    RectProgress rpTempBrightness;
    ArcSeekBar asbTemp;

    /**
     * 灯：色温调节
     */
    private void showTempLightPop(String temp, String lightness) {
        // A new popup view is inflated on every call. The image and progress fields are set again,
        // so they always point at the current popup.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_light_temp, null);
        asbTemp = view.findViewById(R.id.arc_seek_bar);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        rpTempBrightness = view.findViewById(R.id.rectProgress);
        ivTempIcon = view.findViewById(R.id.iv_icon);
        ivTempOnOff = view.findViewById(R.id.iv_btn_onoff);
        final TextView tvTemp = view.findViewById(R.id.tv_temp);
        // The parameter hides the field. "0" means nothing was sent yet and is shown as 2500, the
        // low end of the scale.
        if ("0".equals(temp)) {
            temp = "2500";
        }
        tvTemp.setText(temp + "K");
        // Brightness is set only while the remembered power is on. When it is off, the bar keeps
        // its default progress.
        if (mIsPowerOn) {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_on);
            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_on);
            if (!StringUtils.isEmpty(lightness)) {
                int progress = Integer.parseInt(lightness);
                rpTempBrightness.setProgress(progress);
            } else {
                rpTempBrightness.setProgress(0);
            }
        } else {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_off);
            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_off);
        }
        if (!StringUtils.isEmpty(temp)) {
            // Maps kelvin to arc progress in steps of 100 from 2500. For example, 4000 gives (4000
            // - 2500) / 100 = 15. temp must be numeric here.
            int progress = (Integer.parseInt(temp) - 2500) / 100;
            asbTemp.setProgress(progress);
        } else {
            asbTemp.setProgress(0);
        }
        // The listeners are attached in getChildView, which is passed the inflated popup view when
        // the window is built.
        qpwTempLight = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {
                        asbTemp.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(ArcSeekBar seekArc, int progress, boolean fromUser) {
                                // Reverses the mapping for display. For example, progress 15 shows
                                // 15 * 100 + 2500 = 4000K.
                                tvTemp.setText((progress * 100 + 2500) + "K");
                            }

                            @Override
                            public void onStartTrackingTouch(ArcSeekBar seekArc) {

                            }

                            @Override
                            public void onStopTrackingTouch(ArcSeekBar seekArc) {
                                //设置色温
                                int value = seekArc.getProgress() * 100 + 2500;
                                // Only releasing the arc sends, so a drag produces one command to
                                // every qualifying light rather than one per step.
                                allControl("3", String.valueOf(value));
                            }
                        });
                        rpTempBrightness.setChangedListener(new RectProgress.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(int value, int current) {

                            }

                            @Override
                            public void onMove(int current) {
                            }

                            @Override
                            public void onMoveUp(int diffValue) {
                                // The value the progress widget reports on release is sent as the
                                // lightness for every qualifying light.
                                allControl("2", String.valueOf(diffValue));
                            }

                            @Override
                            public void onMoveDown() {

                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qpwTempLight.dismiss();
                            }
                        });
                        // The icon and the switch share one listener, which flips the remembered
                        // power and sends the new state to every row through allControl.
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mIsPowerOn = !mIsPowerOn;
                                allControl("1", mIsPowerOn ? "1" : "0");
                            }
                        };
                        ivTempIcon.setOnClickListener(listener);
                        ivTempOnOff.setOnClickListener(listener);
                    }
                })
                .create();
        // The dim must be applied before showing, so that the dismiss listener set inside it
        // restores full opacity.
        popOutShadow(qpwTempLight);
        qpwTempLight.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    private void popOutShadow(PopupWindow popupWindow) {
        //popWindow出现屏幕变为半透明
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Dims the whole activity window while the popup is open.
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        //监听消失
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Restores full opacity when the popup closes. Setting this replaces any dismiss
            // listener set on the window before.
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;

                mActivity.getWindow().setAttributes(lp);
            }
        });
    }


    private void sendMqttControl(String epid, String oid, String val) {
        // Sends a single oid and value straight to one device through BusinessHandle, without the
        // AffairManager used in allControl.
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
    }

    private void showMenuPopupWindow(View atView, OnItemClickListener listener) {
        // A new popup and adapter are built each time; qpw then points at the latest, which its
        // item click dismisses.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextAdapter textAdapter = new TextAdapter(R.layout.item_text, menuList);
        recyclerView.setAdapter(textAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        textAdapter.setOnItemClickListener(listener);
        qpw = new QuickPopupWindow.Builder(mActivity).setView(view).create();
        // Opens below the anchor, shifted 20 pixels upward.
        qpw.showAsDropDown(atView, 0, -20);
    }

    private void bleSaveScene() {
        // Builds one scene request from the type 7 rows only, sends it over the BLE route, then
        // adds the scene to each device one at a time. Rows of other types add nothing to this
        // request.
        showLoading(15);
        List<MqttCmd> eps = new ArrayList<>();

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            // The commands for each device are built the same way as the type 7 case in
            // saveSceneHttp.
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                // An air conditioner with ctrlType "10" and etype 4 saves its stored preset, not
                // its live state. With no preset stored it adds no commands.
                if (deviceViewBean.getCtrlType().equals("10") && etype == 4) {
                    //蓝牙空调，使用预设参数
                    ScenePresetAirConBean beanAirCon = presetAirConMap.get(deviceViewBean.getEpid());
                    // beanTransferCmd always makes five commands. Those with an empty epid or oid
                    // are dropped, and since the oids are fixed only an empty epid can drop them.
                    if (beanAirCon != null) {
                        List<MqttCmd> cmds = beanTransferCmd(beanAirCon);
                        for (int id = 0; id < cmds.size(); id++) {
                            MqttCmd cmd = cmds.get(id);
                            if (!StringUtils.isEmpty(cmd.getEpid()) && !StringUtils.isEmpty(cmd.getOid())) {
                                eps.add(cmd);
                            }
                        }
                    }
                } else if ("0x01028605".equals(deviceViewBean.getModel()) || "0x01028705".equals(deviceViewBean.getModel())) {
                    MqttCmd cmd = new MqttCmd();
                    cmd.setEpid(deviceViewBean.getEpid());
                    cmd.setOid("1");
                    cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1"));
                    eps.add(cmd);
                    if ("5".equals(deviceViewBean.getOid())) {
                        cmd = new MqttCmd();
                        cmd.setEpid(deviceViewBean.getEpid());
                        cmd.setOid("5");
                        cmd.setVal(deviceViewBean.getVal());
                        eps.add(cmd);
                    } else if ("4".equals(deviceViewBean.getOid())) {
                        cmd = new MqttCmd();
                        cmd.setEpid(deviceViewBean.getEpid());
                        cmd.setOid("4");
                        cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4"));
                        eps.add(cmd);
                    } else {
                        cmd = new MqttCmd();
                        cmd.setEpid(deviceViewBean.getEpid());
                        cmd.setOid("2");
                        cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2"));
                        eps.add(cmd);
                        cmd = new MqttCmd();
                        cmd.setEpid(deviceViewBean.getEpid());
                        cmd.setOid("3");
                        cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3"));
                        eps.add(cmd);
                    }
                } else {
                    Map<String, DeviceIBean> iBeanMap = new HashMap<>();
                    // Items are keyed by epid and oid, so two items with the same key give one
                    // command, and the later item wins.
                    for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                        DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                        iBeanMap.put(deviceIBean.getEpid() + "_" + deviceIBean.getOid(), deviceIBean);
                    }
                    // HashMap order is unspecified, so commands may not follow the order of the
                    // device's item list.
                    for (String epidOid : iBeanMap.keySet()) {
                        DeviceIBean deviceIBean = iBeanMap.get(epidOid);
                        if (deviceIBean == null) {
                            continue;
                        }
                        MqttCmd cmd = new MqttCmd();
                        cmd.setEpid(deviceIBean.getEpid());
                        cmd.setOid(deviceIBean.getOid());
                        // The value saved is the device's cached current state, not the item's own
                        // val, so the scene records what the device is doing now.
                        cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid()));
                        eps.add(cmd);
                    }
                }
            }
        }
        // A separate request object is built. realSn is not set on it here, unlike in
        // saveSceneHttp.
        MqttSceneAddBean bean = new MqttSceneAddBean();
        bean.setFloorIndex(mqttSceneAddBean.getFloorIndex());
        bean.setAreaIndex(mqttSceneAddBean.getAreaIndex());
        bean.setName(mqttSceneAddBean.getName());
        bean.setOid(mqttSceneAddBean.getOid());
        bean.setEps(eps);
        bean.setShortcutFlag(mqttSceneAddBean.getShortcutFlag());
        bean.setEpsDsc("android ble connect");
        bean.setFullUpdate("0");
        // Only the success callback does anything. On failure or a network error, loading is not
        // dismissed here and the button stays disabled.
        AoogeeApi.getInstance().bleSceneAdd(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                EpidValResBean providerBean = (EpidValResBean) data;
                // The queue is started only for status "0"; other statuses leave the page waiting.
                if ("0".equals(providerBean.getStatus())) {
                    for (MqttCmd cmd : eps) {
                        // Each epid is queued once, in first-seen order. For example, commands for
                        // A, A and B queue [A, B].
                        if (!configList.contains(cmd.getEpid())) {
                            configList.add(cmd.getEpid());
                        }
                    }
                    // The returned val is kept on the bundle bean so the timeout runnable can
                    // reuse it after a missing reply.
                    mqttSceneAddBean.setVal(providerBean.getVal());
                    bleAddSceneIdOneByOne(configList, providerBean.getVal());
                }
            }

            @Override
            public void onFailure(String code, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });

    }


    private void bleAddSceneIdOneByOne(List<String> configList, String val) {
        // Any earlier timeout is cancelled first, so a reply and its timeout cannot both advance
        // the queue.
        mHandler.removeCallbacks(bleConnectSceneTimeout);
        // Every caller passes the configList field, so the head removed here is the one both the
        // reply handler and the timeout see.
        if (configList.size() > 0) {
            // 发送
            //设备无返回时，5秒后超时继续添加下一个
            mHandler.postDelayed(bleConnectSceneTimeout, 5000);
            // Sends the scene-add for the queue head, with 5 seconds armed to move on if no reply
            // comes.
            String epid = configList.get(0);
            BusinessHandle.getInstance(mActivity).sceneAddDev(epid, val);
            DeviceViewBean bean = IndexUtil.getDeviceByEpid(epid);
            // The loading text uses the device name when the epid resolves, and falls back to the
            // raw epid.
            if (bean != null) {
                showLoading(String.format("场景添加 %s中...", bean.getName()), 6);
            } else {
                showLoading(String.format("场景添加 %s中...", epid), 6);
            }
            // The head is removed only after sending, so the next reply or timeout moves on to the
            // next device.
            configList.remove(0);
        } else {
            //全部发送完成后延时结束
            mHandler.postDelayed(mRunnable, 1000);
        }
    }

    private void saveSceneHttp() {
        // Sends the whole scene to the gateway over HTTP. Scene and device-command rows go in
        // linkEps, and direct device states go in eps. Each gateway result then arrives as a 4385
        // event.
        showLoading("添加中", 10);
        waitingCnt = 0;
        completeCnt = 0;
        successCnt = 0;
        failCnt = 0;
        List<MqttCmd> epsCmd = new ArrayList<>();

        // Numbers the linkEps entries from 0 in row order. For example, rows of types 1, 4 and 3
        // get opids "0", "1" and "2"; type 2 and 7 rows do not use a number.
        int opid = 0;
        List<LinkageDeviceTempBean> epsTemp = new ArrayList<>();

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            switch (scenePageBean.getSceneType()) {
                // Scene rows go in linkEps with oid "0". Their id becomes copid, and the delay is
                // written as text.
                case 1:
                case 3:
                case 8:
                    DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                    LinkageDeviceTempBean la = new LinkageDeviceTempBean();
                    la.setOpid(String.valueOf(opid++));
                    la.setEpid(deviceIBean.getEpid());
                    la.setCopid(deviceIBean.getId());
                    la.setOid("0");
                    // A degree-Celsius sign is stripped, so "26℃" is sent as "26". A null val
                    // throws NullPointerException.
                    la.setVal(deviceIBean.getVal().replace("℃", ""));
                    la.setDelay(String.valueOf(deviceIBean.getDelay()));
                    epsTemp.add(la);
                    break;
                // Type 2 scene rows go in eps as direct commands, using the item's own oid and
                // val, not the cache.
                case 2:
                    deviceIBean = (DeviceIBean) scenePageBean.getObject();
                    MqttCmd cmd = new MqttCmd();
                    cmd.setEpid(deviceIBean.getEpid());
                    cmd.setOid(deviceIBean.getOid());
                    cmd.setVal(deviceIBean.getVal());
                    epsCmd.add(cmd);
                    break;
                case 4:
                case 5:
                case 6:
                case 9:
                case 10:
                    // Device rows with a picked command go in linkEps under that command's id,
                    // oid, value and delay.
                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    DeviceIBean opt = deviceViewBean.getCurrentOptDeviceIBean();
                    // One row without a picked command stops the whole save. No request is sent
                    // and the loading is dismissed.
                    if (opt != null) {
                        LinkageDeviceTempBean laValue = new LinkageDeviceTempBean();
                        laValue.setOpid(String.valueOf(opid++));
                        laValue.setEpid(deviceViewBean.getEpid());
                        laValue.setCopid(opt.getId());
                        laValue.setOid(opt.getOid());
                        laValue.setVal(opt.getVal().replace("℃", ""));
                        laValue.setDelay(String.valueOf(opt.getDelay()));
                        epsTemp.add(laValue);
                    } else {
                        loadingDismiss();
                        BdToastUtil.show("请先配置" + deviceViewBean.getName());
                        findView(R.id.tv_next).setEnabled(true);
                        return;
                    }
                    break;
                case 7:
                    deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    // Type 7 rows build commands exactly as in bleSaveScene: the stored
                    // air-conditioner preset, the fixed oid sets for the two listed models, or
                    // every oid of the device's item list.
                    int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    if (deviceViewBean.getCtrlType().equals("10") && etype == 4) {
                        //蓝牙空调，使用预设参数
                        ScenePresetAirConBean beanAirCon = presetAirConMap.get(deviceViewBean.getEpid());
                        if (beanAirCon != null) {
                            List<MqttCmd> cmds = beanTransferCmd(beanAirCon);
                            for (int id = 0; id < cmds.size(); id++) {
                                cmd = cmds.get(id);
                                if (!StringUtils.isEmpty(cmd.getEpid()) && !StringUtils.isEmpty(cmd.getOid())) {
                                    epsCmd.add(cmd);
                                }
                            }
                        }
                    } else if ("0x01028605".equals(deviceViewBean.getModel()) || "0x01028705".equals(deviceViewBean.getModel())) {
                        cmd = new MqttCmd();
                        cmd.setEpid(deviceViewBean.getEpid());
                        cmd.setOid("1");
                        cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1"));
                        epsCmd.add(cmd);
                        if ("5".equals(deviceViewBean.getOid())) {
                            cmd = new MqttCmd();
                            cmd.setEpid(deviceViewBean.getEpid());
                            cmd.setOid("5");
                            cmd.setVal(deviceViewBean.getVal());
                            epsCmd.add(cmd);
                        } else if ("4".equals(deviceViewBean.getOid())) {
                            cmd = new MqttCmd();
                            cmd.setEpid(deviceViewBean.getEpid());
                            cmd.setOid("4");
                            cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4"));
                            epsCmd.add(cmd);
                        } else {
                            cmd = new MqttCmd();
                            cmd.setEpid(deviceViewBean.getEpid());
                            cmd.setOid("2");
                            cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2"));
                            epsCmd.add(cmd);
                            cmd = new MqttCmd();
                            cmd.setEpid(deviceViewBean.getEpid());
                            cmd.setOid("3");
                            cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3"));
                            epsCmd.add(cmd);
                        }
                    } else {
                        // Dedupes the device's items by epid and oid, then takes each value from
                        // the state cache, as bleSaveScene does.
                        Map<String, DeviceIBean> iBeanMap = new HashMap<>();
                        for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                            DeviceIBean iBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                            iBeanMap.put(iBean.getEpid() + "_" + iBean.getOid(), iBean);
                        }
                        for (String epidOid : iBeanMap.keySet()) {
                            DeviceIBean iBean = iBeanMap.get(epidOid);
                            if (iBean == null) {
                                continue;
                            }
                            MqttCmd cmdAc = new MqttCmd();
                            cmdAc.setEpid(iBean.getEpid());
                            cmdAc.setOid(iBean.getOid());
                            cmdAc.setVal(MyApplication.getInstance().getCurrentDeviceState(iBean.getEpid(), iBean.getOid()));
                            epsCmd.add(cmdAc);
                        }
                    }
                    break;
            }
        }
        MqttSceneAddBean bean = new MqttSceneAddBean();
        // realSn is the resolved gateway's MAC, or the MAC string from the bundle when the gateway
        // device was not found.
        bean.setRealSn(gateway != null ? gateway.getGwMac() : gw);
        bean.setFloorIndex(mqttSceneAddBean.getFloorIndex());
        bean.setAreaIndex(mqttSceneAddBean.getAreaIndex());
        bean.setName(mqttSceneAddBean.getName());
        bean.setOid(mqttSceneAddBean.getOid());
        bean.setEps(epsCmd);
        bean.setLinkEps(epsTemp);
        bean.setShortcutFlag(mqttSceneAddBean.getShortcutFlag());
        bean.setEpsDsc("epsDescribe");
        bean.setFullUpdate("0");
        // Rows of any type not handled above add nothing. A request is sent even when both lists
        // end up empty.
        AoogeeApi.getInstance().postSceneSave2GW(this, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                SaveSceneResBean v2Bean = (SaveSceneResBean) object;
                // On status "0" the reply count sets how many 4385 events to expect.
                if ("0".equals(v2Bean.getStatus())) {
                    waitingCnt = v2Bean.getCnt();
                    // With devices to report, the finish waits 10 seconds, and each 4385 event
                    // replaces that wait. With none, it closes after 3 seconds.
                    if (waitingCnt > 0) {
                        mHandler.postDelayed(mRunnable, 10000);
                    } else {
                        mHandler.postDelayed(mRunnable, 3000);
                    }
                } else {
                    // For a non-zero status only the message is shown; loading stays, and the
                    // button remains disabled.
                    BdToastUtil.show(v2Bean.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                // The failure object is cast to SaveSceneResBean for its message, so this callback
                // relies on receiving that type.
                BdToastUtil.show(((SaveSceneResBean) object).getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("平台保存失败。请联系技术人员");
            }
        });

    }


    private void saveSceneDaliHttp() {
        // Saves through the DALI gateway route. Commands come from every device row's item list,
        // with values from the state cache.
        showLoading("添加中", 10);
        waitingCnt = 0;
        completeCnt = 0;
        successCnt = 0;
        failCnt = 0;
        List<MqttCmd> epsCmd = new ArrayList<>();

        // The map spans all rows, so items with the same epid and oid across rows give one
        // command, from the last row holding them.
        Map<String, DeviceIBean> iBeanMap = new HashMap<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            // Only device rows are read here. Scene rows (types 1, 2, 3 or 8) hold a DeviceIBean
            // and are skipped on the DALI gateway.
            if (!(scenePageBean.getObject() instanceof DeviceViewBean)) {
                continue;
            }
            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
            // Every oid in the device's item list is saved, whatever the row's type among the
            // device types.
            for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                iBeanMap.put(deviceIBean.getEpid() + "_" + deviceIBean.getOid(), deviceIBean);
            }
        }
        for (String epidOid : iBeanMap.keySet()) {
            DeviceIBean deviceIBean = iBeanMap.get(epidOid);
            if (deviceIBean == null) {
                continue;
            }
            MqttCmd cmd = new MqttCmd();
            cmd.setEpid(deviceIBean.getEpid());
            cmd.setOid(deviceIBean.getOid());
            // The cached current state is saved, so the DALI scene records how the devices are set
            // right now.
            cmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceIBean.getEpid(), deviceIBean.getOid()));
            epsCmd.add(cmd);
        }
        DaliSceneReqBean bean = new DaliSceneReqBean();
        bean.setFloorIndex(mqttSceneAddBean.getFloorIndex());
        bean.setAreaIndex(mqttSceneAddBean.getAreaIndex());
        // gateway is non-null here because viewClickEvent calls this method only after checking
        // it.
        bean.setGwEpid(gateway.getEpid());
        bean.setName(mqttSceneAddBean.getName());
        bean.setOid(mqttSceneAddBean.getOid());
        bean.setEps(epsCmd);
        bean.setEpsDsc("epsDescribe");
        AoogeeApi.getInstance().postSceneDaliSave2GW(this, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                SaveSceneResBean v2Bean = (SaveSceneResBean) object;
                // On status "0" the finish always waits 10 seconds, and 4385 events can replace
                // that wait. A count of zero is not treated specially, unlike in saveSceneHttp.
                if ("0".equals(v2Bean.getStatus())) {
                    waitingCnt = v2Bean.getCnt();
                    mHandler.postDelayed(mRunnable, 10000);
                } else {
                    BdToastUtil.show(v2Bean.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * @param data 预设空调参数
     * @return 透传空调参数
     */
    private List<MqttCmd> beanTransferCmd(ScenePresetAirConBean data) {
        // Turns a preset into five commands for its air conditioner, in fixed order: oid 1 from
        // onoff, 2 from temp, 3 from mode, 4 from speed and 9 from dir.
        List<MqttCmd> epsCmd = new ArrayList<>();
        MqttCmd cmd = new MqttCmd();
        cmd.setEpid(data.getAcEpid());
        cmd.setOid("1");
        cmd.setVal(data.getOnoff());
        epsCmd.add(cmd);
        cmd = new MqttCmd();
        cmd.setEpid(data.getAcEpid());
        cmd.setOid("2");
        cmd.setVal(data.getTemp());
        epsCmd.add(cmd);
        cmd = new MqttCmd();
        cmd.setEpid(data.getAcEpid());
        cmd.setOid("3");
        cmd.setVal(data.getMode());
        epsCmd.add(cmd);
        cmd = new MqttCmd();
        cmd.setEpid(data.getAcEpid());
        cmd.setOid("4");
        cmd.setVal(data.getSpeed());
        epsCmd.add(cmd);
        cmd = new MqttCmd();
        cmd.setEpid(data.getAcEpid());
        cmd.setOid("9");
        cmd.setVal(data.getDir());
        epsCmd.add(cmd);
        return epsCmd;
    }

    private void updateAdapterText(String epid) {
        // An empty or null epid marks nothing.
        if (StringUtils.isEmpty(epid)) {
            return;
        }
        // Only type 7 and 6 rows are marked, and the loop stops at the first match, so a copied
        // row with the same epid stays unmarked.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            if (scenePageBean.getSceneType() == 7
                    || scenePageBean.getSceneType() == 6) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                // Sets the modified flag on the row's device bean after a preset comes back, then
                // rebinds that row.
                if (epid.equals(deviceViewBean.getEpid())) {
                    deviceViewBean.setModify(true);
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }

        }
    }

    private void startAnimation(ImageView imageView) {
        // Starts the rotating loading animation on a row's status icon; used only for state 1.
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
        anim.setRepeatMode(Animation.INFINITE);
        imageView.startAnimation(anim);
    }

    @Override
    protected void stopAnimation(ImageView imageView) {
        // Clears any running animation so a recycled view that was spinning stops before a new
        // status image is set.
        imageView.clearAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the preset page with RESULT_OK are stored; cancelling keeps the old
        // preset.
        if (requestCode == REQUEST_CODE_PRESET_AIR_CON) {
            if (resultCode == Activity.RESULT_OK) {
                String epid = data.getStringExtra("key_device_epid");
                ScenePresetAirConBean bean = (ScenePresetAirConBean) data.getSerializableExtra("key_preset_bean");
                // The returned preset replaces any earlier one for that epid and is used by the
                // next save or the next editor launch.
                presetAirConMap.put(epid, bean);
                updateAdapterText(epid);
            }
        }
    }

    class InnerAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> implements OnItemMoveListener {

        /**
         * Wraps dataList itself rather than a copy, which is why rows added or removed in the menu
         * must also be handed to setList.
         */
        public InnerAdapter() {
            super(R.layout.item_add_scene_device_action, dataList);
        }

        @Override
        protected void convert(BaseViewHolder holder, ScenePageBean item) {

            // Each type has its own branch, and the types share no view state, so every branch
            // sets the visibility of each view it uses again for the recycled holder. A type with
            // no branch only reaches the icon switch at the end.
            if (item.getSceneType() == 7) {
                DeviceViewBean deviceBean = (DeviceViewBean) item.getObject();

                // The zone label shows only when the previous row's zone differs. For example,
                // rows in zones Z1, Z1 and Z2 show the label on rows 0 and 2.
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    // A previous row with no object gives an empty zone id, which shows the label
                    // unless this row's zone id is also empty.
                    if (lastAreaId.equals(deviceBean.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, deviceBean.getName());
                holder.setText(R.id.tv_area, deviceBean.getZoneName());
                // Type 7 rows show the power button and live-state area and hide the command area;
                // the controls below then switch on what the device supports.
                holder.setVisible(R.id.iv_trans, true);
                holder.setVisible(R.id.ll_eps, true);
                holder.setGone(R.id.ll_linkage, true);
                holder.setVisible(R.id.iv_power, true);
                holder.setGone(R.id.ll_lightness, true);
                holder.setGone(R.id.ll_temp, true);
                holder.setGone(R.id.ll_rgb, true);
                holder.setGone(R.id.tv_config, true);
                // etype is parsed as hexadecimal. Value 4 shows the configure text in place of the
                // power button, and 14 looks up its icon by etype and ctype.
                int etype = Integer.parseInt(deviceBean.getEtype(), 16);
                if (etype == 4) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), deviceBean.getModel()), ((ImageView) holder.getView(R.id.iv)));
                    holder.setGone(R.id.iv_power, true);
                    holder.setVisible(R.id.tv_config, true);

                    holder.setGone(R.id.iv_power, true);
                } else if (etype == 14) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(deviceBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + deviceBean.getCtype()), ((ImageView) holder.getView(R.id.iv)));
                } else if (etype == 2) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceBean).getImgPath());
                } else if ("0x010A8601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceBean).getImgPath());
                } else if (etype == 3 && !"0x01038601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), deviceBean.getModel()), (ImageView) holder.getView(R.id.iv));
                }
                // ctype is parsed as decimal; a non-numeric ctype throws NumberFormatException
                // while the row is bound.
                int ctype = Integer.parseInt(deviceBean.getCtype());
                String onoff = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "1");
                // Any cached power value other than "1", including none, shows the off icon.
                if ("1".equals(onoff)) {
                    holder.setImageResource(R.id.iv_power, R.mipmap.ic_btn_new_on);
                } else {
                    holder.setImageResource(R.id.iv_power, R.mipmap.ic_btn_new_off);
                }
                String lightness = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "2");
                // Lightness is shown for ctypes 6, 24, 29 and 30, matching the devices allControl
                // sends lightness to.
                if (ctype == 6 || ctype == 24 || ctype == 29 || ctype == 30) {
                    holder.setVisible(R.id.ll_lightness, true);
                    SeekBar seekBar = holder.getView(R.id.sb_lightness);
                    try {
                        // The listener is set before the lightness is read, so a non-numeric or
                        // missing lightness skips only the progress and label.
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                holder.setText(R.id.tv_lightness, seekBar.getProgress() + "%");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                //设置亮度
                                sendMqttControl(deviceBean.getEpid(), "2", String.valueOf(seekBar.getProgress()));
                            }
                        });
                        // A cached "60" sets progress 60 and shows "60%". A missing or non-numeric
                        // value throws, and the catch leaves the bar where it was.
                        seekBar.setProgress(Integer.parseInt(lightness));
                        holder.setText(R.id.tv_lightness, lightness + "%");
                    } catch (NumberFormatException e) {

                    }
                }
                String temp = MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "3");
                // Colour temperature is shown only for ctypes 24, 29 and 30.
                if (ctype == 24 || ctype == 29 || ctype == 30) {
                    holder.setVisible(R.id.ll_temp, true);
                    SeekBar seekBar = holder.getView(R.id.sb_temp);
                    try {
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                int temp = seekBar.getProgress() * 100 + 2500;
                                holder.setText(R.id.tv_temp, temp + "K");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                //设置色温
                                int value = seekBar.getProgress() * 100 + 2500;
                                sendMqttControl(deviceBean.getEpid(), "3", String.valueOf(value));
                            }
                        });
                        // The same mapping as the popup: a cached "4000" gives progress 15 and
                        // shows "4000K".
                        int progress = (Integer.parseInt(temp) - 2500) / 100;
                        seekBar.setProgress(progress);
                        holder.setText(R.id.tv_temp, temp + "K");
                    } catch (NumberFormatException e) {

                    }
                }
                MyApplication.getInstance().getCurrentDeviceState(deviceBean.getEpid(), "4");

                int state = deviceBean.getState();// 0  未开始添加中.  1  开始添加中.  2   添加成功    3 添加失败
                // Every visible state first stops any running animation, and only state 1 starts
                // one again. Other values, including the 0 set in initParams, hide the icon.
                switch (state) {
                    case 1:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_loading);
                        SceneDeviceSetActivity.this.startAnimation((ImageView) holder.getView(R.id.iv_state));
                        break;
                    case 2:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_success);
                        break;
                    case 3:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_failed);
                        break;
                    default:
                        holder.setGone(R.id.iv_state, true);
                        break;
                }
            } else if (item.getSceneType() == 5 || item.getSceneType() == 6 || item.getSceneType() == 4) {//联动
                // Types 4, 5 and 6 show the chosen command and its delay in place of live
                // controls, and hide the switch button.
                DeviceViewBean deviceBean = (DeviceViewBean) item.getObject();
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    if (lastAreaId.equals(deviceBean.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, deviceBean.getName());
                holder.setText(R.id.tv_area, deviceBean.getZoneName());
                holder.setGone(R.id.iv_trans, true);
                holder.setVisible(R.id.ll_linkage, true);
                holder.setGone(R.id.ll_eps, true);
                holder.setGone(R.id.iv_power, true);
                holder.setGone(R.id.tv_config, true);
                holder.setVisible(R.id.ll_delay, true);
                int etype = Integer.parseInt(deviceBean.getEtype(), 16);
                if (etype == 14) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(deviceBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + deviceBean.getCtype()), ((ImageView) holder.getView(R.id.iv)));
                } else if (etype == 2) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceBean).getImgPath());
                } else if ("0x010A8601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceBean).getImgPath());
                } else if (etype == 3 && !"0x01038601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), deviceBean.getModel()), (ImageView) holder.getView(R.id.iv));
                }
                // Until a command is picked, both fields show "-". saveSceneHttp refuses to save
                // such a row.
                if (deviceBean.getCurrentOptDeviceIBean() != null) {
                    DeviceIBean deviceIBean = deviceBean.getCurrentOptDeviceIBean();
                    // For an item with dtype "3" the line shows the option name with its value;
                    // otherwise it shows the option name with the item name.
                    String cmdStr = "3".equals(deviceIBean.getDtype()) ? deviceIBean.getOname() + " : " + deviceIBean.getVal() : deviceIBean.getOname() + " : " + deviceIBean.getName();
                    holder.setText(R.id.tv_cmd, cmdStr);
                    // A delay of 0 reads as immediate. Values of 1000 or more are shown in whole
                    // seconds by integer division, so 2500 shows "2秒", and smaller values stay in
                    // milliseconds, so 500 shows "500毫秒".
                    String delay = deviceIBean.getDelay() == 0 ? "立即" : deviceIBean.getDelay() >= 1000 ? deviceIBean.getDelay() / 1000 + "秒" : deviceIBean.getDelay() + "毫秒";
                    holder.setText(R.id.tv_delay, delay);
                } else {
                    holder.setText(R.id.tv_cmd, "-");
                    holder.setText(R.id.tv_delay, "-");
                }
            } else if (item.getSceneType() == 1 ||
                    item.getSceneType() == 3) {

                // Scene rows of types 1 and 3 show the scene's own name and delay with a fixed
                // scene icon. Only type 3 offers the switch button back to type 2.
                DeviceIBean vo = (DeviceIBean) item.getObject();
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    if (lastAreaId.equals(vo.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, vo.getName());
                holder.setText(R.id.tv_area, vo.getZoneName());
                if (item.getSceneType() == 3) {
                    holder.setVisible(R.id.iv_trans, true);
                } else {
                    holder.setGone(R.id.iv_trans, true);
                }
                holder.setVisible(R.id.ll_linkage, true);
                holder.setGone(R.id.ll_eps, true);
                holder.setGone(R.id.iv_power, true);
                holder.setGone(R.id.tv_config, true);
                holder.setImageResource(R.id.iv, R.mipmap.ic_scene);
                holder.setVisible(R.id.ll_delay, true);
                holder.setText(R.id.tv_cmd, "场景 : " + vo.getName());

                // Uses the same delay format as device commands: 0 is immediate, 1000 and above
                // are whole seconds, and less is milliseconds.
                String delay = vo.getDelay() == 0 ? "立即" : vo.getDelay() >= 1000 ? vo.getDelay() / 1000 + "秒" : vo.getDelay() + "毫秒";
                holder.setText(R.id.tv_delay, delay);
                switch (vo.getState()) {
                    case 1:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_loading);
                        SceneDeviceSetActivity.this.startAnimation((ImageView) holder.getView(R.id.iv_state));
                        break;
                    case 2:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_success);
                        break;
                    case 3:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_failed);
                        break;
                    default:
                        holder.setGone(R.id.iv_state, true);
                        break;
                }
            } else if (item.getSceneType() == 10) {
                // Type 10 is drawn like types 4 to 6, except that etype 14 gets no icon branch of
                // its own and falls through to the model-based icon.
                DeviceViewBean deviceBean = (DeviceViewBean) item.getObject();
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    if (lastAreaId.equals(deviceBean.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, deviceBean.getName());
                holder.setText(R.id.tv_area, deviceBean.getZoneName());
                holder.setGone(R.id.iv_trans, true);
                holder.setVisible(R.id.ll_linkage, true);
                holder.setGone(R.id.ll_eps, true);
                holder.setGone(R.id.iv_power, true);
                holder.setGone(R.id.tv_config, true);
                holder.setVisible(R.id.ll_delay, true);
                // etype is parsed as hexadecimal for the icon choice, as in the other branches.
                int etype = Integer.parseInt(deviceBean.getEtype(), 16);
                if (etype == 2) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceBean).getImgPath());
                } else if ("0x010A8601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceBean).getImgPath());
                } else if (etype == 3 && !"0x01038601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), deviceBean.getModel()), (ImageView) holder.getView(R.id.iv));
                }
                if (deviceBean.getCurrentOptDeviceIBean() != null) {
                    DeviceIBean deviceIBean = deviceBean.getCurrentOptDeviceIBean();
                    String cmdStr = "3".equals(deviceIBean.getDtype()) ? deviceIBean.getOname() + " : " + deviceIBean.getVal() : deviceIBean.getOname() + " : " + deviceIBean.getName();
                    holder.setText(R.id.tv_cmd, cmdStr);
                    String delay = deviceIBean.getDelay() == 0 ? "立即" : deviceIBean.getDelay() >= 1000 ? deviceIBean.getDelay() / 1000 + "秒" : deviceIBean.getDelay() + "毫秒";
                    holder.setText(R.id.tv_delay, delay);
                } else {
                    holder.setText(R.id.tv_cmd, "-");
                    holder.setText(R.id.tv_delay, "-");
                }
            } else if (item.getSceneType() == 9) {
                // Type 9 rows show the picked command like a command row, but keep the switch
                // button so they can return to type 7.
                DeviceViewBean deviceBean = (DeviceViewBean) item.getObject();
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    if (lastAreaId.equals(deviceBean.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, deviceBean.getName());
                holder.setText(R.id.tv_area, deviceBean.getZoneName());
                // The switch button stays visible on type 9 rows so the user can switch them back
                // to type 7.
                holder.setVisible(R.id.iv_trans, true);
                holder.setVisible(R.id.ll_linkage, true);
                holder.setGone(R.id.ll_eps, true);
                holder.setGone(R.id.iv_power, true);
                holder.setGone(R.id.tv_config, true);
                holder.setVisible(R.id.ll_delay, true);
                int etype = Integer.parseInt(deviceBean.getEtype(), 16);
                if (etype == 2) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceBean).getImgPath());
                } else if ("0x010A8601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceBean).getImgPath());
                } else if (etype == 3 && !"0x01038601".equals(deviceBean.getModel())) {
                    holder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceBean.getEtype(), deviceBean.getModel()), (ImageView) holder.getView(R.id.iv));
                }
                if (deviceBean.getCurrentOptDeviceIBean() != null) {
                    DeviceIBean deviceIBean = deviceBean.getCurrentOptDeviceIBean();
                    String cmdStr = "3".equals(deviceIBean.getDtype()) ? deviceIBean.getOname() + " : " + deviceIBean.getVal() : deviceIBean.getOname() + " : " + deviceIBean.getName();
                    holder.setText(R.id.tv_cmd, cmdStr);
                    String delay = deviceIBean.getDelay() == 0 ? "立即" : deviceIBean.getDelay() >= 1000 ? deviceIBean.getDelay() / 1000 + "秒" : deviceIBean.getDelay() + "毫秒";
                    holder.setText(R.id.tv_delay, delay);
                } else {
                    holder.setText(R.id.tv_cmd, "-");
                    holder.setText(R.id.tv_delay, "-");
                }
            } else if (item.getSceneType() == 2) {//场景进入
                // Type 2 scene rows hide the delay, to match the hint toast on tap, and keep the
                // switch button that turns them into type 3.
                DeviceIBean vo = (DeviceIBean) item.getObject();
                int position = getItemPosition(item);
                if (position != 0) {
                    String lastAreaId;
                    if (getData().get(position - 1).getObject() instanceof DeviceViewBean) {
                        lastAreaId = ((DeviceViewBean) getData().get(position - 1).getObject()).getZoneId();
                    } else if (getData().get(position - 1).getObject() instanceof DeviceIBean) {
                        lastAreaId = ((DeviceIBean) getData().get(position - 1).getObject()).getZoneId();
                    } else {
                        lastAreaId = "";
                    }
                    if (lastAreaId.equals(vo.getZoneId())) {
                        holder.setGone(R.id.ll_area, true);
                    } else {
                        holder.setVisible(R.id.ll_area, true);
                    }
                } else {
                    holder.setVisible(R.id.ll_area, true);
                }
                holder.setText(R.id.tv, vo.getName());
                holder.setText(R.id.tv_area, vo.getZoneName());
                holder.setVisible(R.id.iv_trans, true);
                holder.setVisible(R.id.ll_linkage, true);
                holder.setGone(R.id.ll_eps, true);
                holder.setGone(R.id.iv_power, true);
                holder.setGone(R.id.tv_config, true);
                holder.setImageResource(R.id.iv, R.mipmap.ic_scene);
                holder.setText(R.id.tv_cmd, "场景 : " + vo.getName());
                // The delay line is hidden; a delay is available only after switching the row to
                // type 3.
                holder.setGone(R.id.ll_delay, true);

                switch (vo.getState()) {
                    case 1:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_loading);
                        SceneDeviceSetActivity.this.startAnimation((ImageView) holder.getView(R.id.iv_state));
                        break;
                    case 2:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_success);
                        break;
                    case 3:
                        SceneDeviceSetActivity.this.stopAnimation((ImageView) holder.getView(R.id.iv_state));
                        holder.setVisible(R.id.iv_state, true);
                        holder.setImageResource(R.id.iv_state, R.mipmap.icon_device_state_failed);
                        break;
                    default:
                        holder.setGone(R.id.iv_state, true);
                        break;
                }
            }

            // Sets the link-type icon and switch-button image by row type. Type 9 picks its switch
            // image from ctrlType "10" or "11" and leaves it unchanged otherwise. Types not listed
            // set only the row icon.
            switch (item.getSceneType()) {
                case 3:
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                    holder.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);
                    break;
                // A type 9 row always holds a DeviceViewBean, so this cast matches the one in the
                // type 9 branch above.
                case 9:
                    DeviceViewBean vo = (DeviceViewBean) item.getObject();
                    if (vo.getCtrlType().equals("10")) {
                        holder.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_ble);
                    } else if (vo.getCtrlType().equals("11")) {
                        holder.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_can);
                    }
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                    break;
                case 7:
                    vo = (DeviceViewBean) item.getObject();
                    if (vo.getCtrlType().equals("10")) {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_ble);
                    } else if (vo.getCtrlType().equals("11")) {
                        holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_can);
                    }
                    holder.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);
                    break;
                case 2:
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_dali);
                    holder.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);
                    break;
                default:
                    holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                    break;
            }
            // These checks run after the per-type settings and override them: the DALI gateway
            // model hides every switch button and forces its icon.
            if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                holder.setGone(R.id.iv_trans, true);
                holder.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_dali);
            }
            // While Bluetooth is connected the switch button is hidden for every row, whatever its
            // type.
            if (CommonToolUtils.isBleConnect()) {
                holder.setGone(R.id.iv_trans, true);
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves the row within the adapter's own data list, which is dataList, so save order
            // follows the new order.
            ScenePageBean movedBean = getData().get(fromPosition);
            getData().remove(fromPosition);
            getData().add(toPosition, movedBean);
            notifyItemMoved(fromPosition, toPosition);
            // Neighbouring rows are rebound because each row's zone label depends on the row
            // before it.
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            // Rebinds the rows next to the old and new positions so their zone labels are worked
            // out again after the move.
            if (fromPosition > 1) {
                notifyItemChanged(fromPosition - 1);
            }
            if (fromPosition < getItemCount()) {
                notifyItemChanged(fromPosition + 1);
            }
            if (toPosition > 1) {
                notifyItemChanged(toPosition - 1);
            }
            if (toPosition < getItemCount()) {
                notifyItemChanged(toPosition + 1);
            }
        }
    }

    class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        /**
         * Plain string list adapter used only for the row menu popup.
         */
        public TextAdapter(int layout, @Nullable List<String> data) {
            super(layout, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s) {
            // Each entry's text is written into the tv view of item_text.
            holder.setText(R.id.tv, s);
        }
    }
}
