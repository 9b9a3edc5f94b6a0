/*
 * Edits the command rows of an existing scene and saves them by one of three paths. initParams
 * takes the scene bean, the device epids, the gateway mac and the gateway bean. initData turns
 * them into typed ScenePageBean rows in dataList, and InnerAdapter shows a copy of that list in
 * which the user copies, deletes, reorders, retypes and configures rows. The save buttons send the
 * adapter's rows to the gateway over HTTP, through the separate call in saveSceneDaliHttp, or
 * through a BLE update followed by a chain of per-device add and delete requests. Replies arrive
 * in onMoonEvent, which updates shared counters and reschedules mRunnable, the common finish step
 * that reports counts, posts event 21 and closes the screen.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.norteren.org.mqtt.MqttRequestControl;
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
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.ModifySceneDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.PowerfulStickyDecorationRecyclerView;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 *  修改场景 之执行命令
 */
public class ModifySceneDeviceSetActivity extends BaseSupportActivity {

    /**
     * Request code for the device picker started from the 添加设备 button; its result is read in
     * onActivityResult under either RESULT_OK or RESULT_DALI.
     */
    private static final int REQUEST_CODE_DEVICE_LIST = 101;
    /**
     * Request code for the air-conditioner preset screen opened by jumpToDetailActivity; a
     * RESULT_OK reply stores the returned preset in presetAirConMap under the device epid.
     */
    private static final int REQUEST_CODE_PRESET_AIR_CON = 102;

    /**
     * Read in initParams as a List<String> of epids; initData turns each epid that IndexUtil still
     * knows into one row.
     */
    public static final String KEY_EPID = "key_epid";//单个直接传过来的
    /**
     * Carries the MqttSceneAddBean being edited; the same key passes it on to
     * ModifySceneDeviceActivity when more devices are added.
     */
    public static final String KEY_SCENE_BEAN = "key_scene_bean";
    public static final String KEY_GATEWAY = "key_gateway";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Result code from the device picker meaning the extra key_device_epid_list holds bare epids,
     * each added as a type 7 row; RESULT_OK instead carries underscore-joined strings ending in
     * the row type.
     */
    public static final int RESULT_DALI = 2;

    /**
     * Object id used to read and toggle the power state in the MyApplication device-state cache
     * and in outgoing control commands.
     */
    static final String OID_POWER = "1";

    /**
     * Gateway device bean from the intent, possibly null; when its model is 0x010C8704, rows on gw
     * default to type 7, the row icons change and both save buttons use saveSceneDaliHttp.
     */
    DeviceViewBean gateway;
    /**
     * Gateway mac from KEY_GATEWAY, defaulting to Constant.DEFAULT_MAC; a device whose getGwMac
     * differs from it becomes a type 6 row.
     */
    String gw;
    /**
     * Scene being edited: its eps and linkEps seed the rows, its floor, area, name, epid, oid and
     * val are copied into each save request, and its val is the scene id the BLE chain uses after
     * a step timeout.
     */
    MqttSceneAddBean mqttSceneAddBean;
    TextView tvTitle;
    TextView tvRight;
    TextView tvFullSave;
    PowerfulStickyDecorationRecyclerView recyclerView;
    InnerAdapter mAdapter;
    /**
     * Rows built in initData. InnerAdapter displays a copy, so later adapter edits leave this list
     * as it was, and allControl reads this list rather than the adapter's.
     */
    List<ScenePageBean> dataList = new ArrayList<>();
    /**
     * Epids of the devices in the scene on entry, as passed through KEY_EPID; copied into
     * beforeList at the end of initData.
     */
    List<String> epidList = new ArrayList<>();
    /**
     * Epids the scene held on entry. bleSaveScene removes those still present as type 7 rows, so
     * what remains is the list bleMinusSceneIdOneByOne deletes the scene from, one epid at a time.
     */
    List<String> beforeList = new ArrayList<>();
    /**
     * Epids of the type 7 rows seen during a BLE save, filled by bleSaveScene and subtracted from
     * beforeList.
     */
    List<String> afterList = new ArrayList<>();
    /**
     * Popup holding the copy/delete menu, kept so the menu's item listener can dismiss it after
     * acting.
     */
    QuickPopupWindow qpw;
    PowerfulStickyDecoration decoration;

    List<String> menuList = new ArrayList<>();
    /**
     * Air-conditioner presets keyed by epid, filled from AirConScenePresetActivity results.
     * jumpToDetailActivity reopens a stored preset, and both bleSaveScene and saveSceneHttp expand
     * it into commands through beanTransferCmd; a device without an entry adds no commands.
     */
    Map<String, ScenePresetAirConBean> presetAirConMap = new HashMap<>();

    /**
     * Commands taken out of the scene, each written as epid_oid_val_delay_id_type: by the delete
     * menu for type 2 and 7 rows and by the switch button when a row moves between types 7 and 9.
     */
    List<String> sceneMinusDevList = new ArrayList<>();
    /**
     * Epids still waiting for a BLE scene-add request; bleAddSceneIdOneByOne sends to and removes
     * the head entry, and a reply or the step timeout moves on to the next.
     */
    List<String> configList = new ArrayList<>();

    /**
     * Progress counters for one save. waitingCnt is the count the gateway returns, completeCnt
     * counts 4385/4386 replies up to that cap, and successCnt and failCnt count BLE replies with
     * state 0 or 1. Both HTTP save methods reset the four before sending.
     */
    int waitingCnt = 0;
    int completeCnt = 0;
    int successCnt = 0;
    int failCnt = 0;

    /**
     * Main-thread handler that schedules the finish step, the BLE step timeout and the re-enabling
     * of the save buttons; onDestroy removes mRunnable and mDelay from it.
     */
    Handler mHandler = new Handler();
    /**
     * Finish step shared by the HTTP and BLE paths. Callers remove it and post it again with a new
     * delay, so it runs only once replies stop moving it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            loadingDismiss();
            // The toast depends only on successCnt and failCnt, which only the 16385/16386 branch
            // of onMoonEvent raises. For 3 successes and 1 failure it shows 成功3台，失败1台; with both
            // at zero, as after an HTTP save, it shows 已修改.
            if (failCnt > 0) {
                if (successCnt > 0) {
                    BdToastUtil.show(String.format("成功%s台，失败%s台", successCnt, failCnt));
                } else {
                    BdToastUtil.show(String.format("失败%s台", failCnt));
                }
            } else {
                if (successCnt > 0) {
                    BdToastUtil.show(String.format("成功%s台", successCnt));
                } else {
                    BdToastUtil.show("已修改");
                }
            }
            // Posts event 21 with the scene bean as received, not the rebuilt bean that was sent,
            // then calls updateXmlForSingle with app,dev for gw before returning RESULT_OK.
            EventBus.getDefault().post(new MessageEvent(21, mqttSceneAddBean));
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", gw, null);

            setResult(RESULT_OK);
            finish();
        }
    };

    /**
     * Handles three groups of event types: 9 carries device status updates, 16385/16386 carry
     * replies that advance the BLE add chain, and 4385/4386 carry per-device replies after an HTTP
     * save.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // An update without endpoints is ignored; otherwise each MqttCmd refreshes the rows of
            // its epid.
            List eps = mqttResponse.getEps();
            if (eps == null || eps.isEmpty()) {

                return;
            }
            for (MqttCmd mqttCmd : (List<MqttCmd>) eps) {
                updateListDevice(mqttCmd);
            }
        } else if (event.getType() == 16385 || event.getType() == 16386) {

            // The param object is serialised and parsed again with fastjson to turn it into a
            // MqttSceneDelBean.
            MqttSceneDelBean mqttSceneDelBean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MqttSceneDelBean.class);
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(mqttSceneDelBean.getDevEpid());
            // State 0 counts a success and 1 a failure; either sends the next queued epid with the
            // scene id from the reply. Other states change nothing and leave the chain to
            // bleConnectSceneTimeout.
            if ("0".equals(mqttSceneDelBean.getState())) {
                successCnt++;

                bleAddSceneIdOneByOne(configList, mqttSceneDelBean.getSceneId());
            } else if ("1".equals(mqttSceneDelBean.getState())) {
                failCnt++;
                bleAddSceneIdOneByOne(configList, mqttSceneDelBean.getSceneId());
            }
        } else if (event.getType() == 4385 || event.getType() == 4386) {
            MqttSceneDelBean mqttSceneDelBean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), MqttSceneDelBean.class);
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(mqttSceneDelBean.getDevEpid());
            // completeCnt starts at 0 and cannot pass waitingCnt, so the progress text stays in
            // range: with waitingCnt 3, a fourth reply still shows 已完成3/ 3.
            if (completeCnt < waitingCnt) {
                completeCnt++;
            } else {
                completeCnt = waitingCnt;
            }
            showLoading(String.format("已完成%s/ %s", completeCnt, waitingCnt), 15);

            // Marks the type 7 rows for the replying epid: state 3 when the reply state is 1,
            // otherwise 2. Copied rows that share the epid are marked too.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getSceneType() == 7) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) dataList.get(i).getObject();
                    if (deviceViewBean.getEpid().equals(mqttSceneDelBean.getDevEpid())) {
                        if ("1".equals(mqttSceneDelBean.getState())) {
                            deviceViewBean.setState(3);
                        } else {
                            deviceViewBean.setState(2);
                        }
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
            // Reschedules the finish step on each reply: 3 seconds after the reply that reaches
            // waitingCnt, 10 seconds after an earlier one. With waitingCnt 3, replies one and two
            // push it out by 10 seconds each and the third brings it to 3 seconds.
            mHandler.removeCallbacks(mRunnable);
            if (completeCnt >= waitingCnt) {
                mHandler.postDelayed(mRunnable, 3000L);
            } else {
                mHandler.postDelayed(mRunnable, 10000L);
            }
        }
    }

    //同步更新界面
    private void updateListDevice(MqttCmd mqttCmd) {
        // mAdapter stays null until initAdapter runs in handleView, so status events arriving
        // before the list is bound are dropped.
        if (mAdapter == null) {
            return;
        }
        // Only device rows of types 7, 6, 5 and 10 are matched. The cache is written once per
        // matching row, so a copied row causes the same value to be written again.
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6
                    || scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 10) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                //和设备更新的主键对比
                if (deviceViewBean.getEpid().equals(mqttCmd.getEpid())) {
                    //更新设备的实时状态
                    MyApplication.getInstance().setCurrentDeviceState(mqttCmd.getEpid(), mqttCmd.getOid(), mqttCmd.getVal());
                    // Marks the device as changed on this screen; initData cleared the flag for
                    // devices taken from epidList.
                    deviceViewBean.setModify(true);
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Reads the four extras. initData uses epidList and mqttSceneAddBean without null checks, so
     * callers must supply KEY_EPID and KEY_SCENE_BEAN.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        epidList = (List<String>) bundle.getSerializable(KEY_EPID);
        mqttSceneAddBean = (MqttSceneAddBean) bundle.getSerializable(KEY_SCENE_BEAN);
        gw = bundle.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        gateway = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    /**
     * Binds the title bar, the two save buttons and the all-control buttons.
     */
    @Override
    public void initView() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("执行命令");
        tvRight = findView(R.id.tv_right);
        tvRight.setText("添加设备");
        tvRight.setOnClickListener(this);
        tvRight.setVisibility(View.VISIBLE);

        recyclerView = findView(R.id.recyclerView);
        tvFullSave = findView(R.id.tv_fullUpdate);
        tvFullSave.setOnClickListener(this);


        // The full-update button is shown only without a BLE connection, since the BLE save path
        // sends fullUpdate 0 regardless.
        if (CommonToolUtils.isBleConnect()) {
            tvFullSave.setVisibility(View.GONE);
        } else {
            tvFullSave.setVisibility(View.VISIBLE);
        }

        findView(R.id.tv_next).setOnClickListener(this);
        frameLayout = findView(R.id.frameLayout);

        findView(R.id.tv_all_on).setOnClickListener(this);
        findView(R.id.tv_all_off).setOnClickListener(this);
        findView(R.id.tv_all_lightness).setOnClickListener(this);
        // The all-on, all-off and light popup buttons get listeners, but their container is hidden
        // here.
        findView(R.id.ll_all_control).setVisibility(View.GONE);
    }

    /**
     * Shows a loading dialog, builds rows in handleData, then binds the adapter in handleView;
     * initAdapter dismisses the dialog at its end.
     */
    @Override
    public void initData() {
        showLoading(15);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {

            @Override
            public void handleData() {
                // First pass: one row per known device from epidList. Unknown epids are skipped,
                // and a third-party device is replaced by the result of CommonUtils.deepCopy
                // before it is stored in the row.
                for (int i = 0; i < epidList.size(); i++) {
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epidList.get(i));
                    if (deviceViewBean == null) {
                        continue;
                    }
                    deviceViewBean.setModify(false);
                    ScenePageBean scenePageBean = new ScenePageBean();

                    // Row type for a device: third-party gives 5, another gateway gives 6. On gw
                    // it is 7 when the gateway bean has model 0x010C8704 or the parent controller
                    // is missing or of another model; under a 0x010C8704 parent, etype 01 gives 2
                    // and anything else 10.
                    if (CommonToolUtils.isThirdDevice(deviceViewBean)) {
                        scenePageBean.setSceneType(5);
                        deviceViewBean = CommonUtils.deepCopy(IndexUtil.getDeviceByEpid(epidList.get(i)));
                    } else {
                        if (gw.equals(deviceViewBean.getGwMac())) {
                            if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                                scenePageBean.setSceneType(7);
                            } else {
                                DeviceViewBean controller = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid()));
                                if (controller == null) {
                                    scenePageBean.setSceneType(7);
                                } else if ("0x010C8704".equals(controller.getModel())) {
                                    if (deviceViewBean.getEtype().equals("01")) {
                                        scenePageBean.setSceneType(2);
                                    } else {
                                        scenePageBean.setSceneType(10);
                                    }
                                } else {
                                    scenePageBean.setSceneType(7);
                                }
                            }
                        } else {
                            scenePageBean.setSceneType(6);
                        }
                    }

                    // A group flag of 1 overrides the type chosen above with 4.
                    if ("1".equals(deviceViewBean.getGroupFlag())) {
                        scenePageBean.setSceneType(4);
                    }

                    // Type 2 rows are not built from device beans; they come from the scene's eps
                    // in the next loop as scene commands.
                    if (scenePageBean.getSceneType() == 2) {
                        continue;
                    }

                    scenePageBean.setObject(deviceViewBean);
                    dataList.add(scenePageBean);
                }
                //设备和原有命令 分开两步存储，便于排序
                for (int i = 0; i < mqttSceneAddBean.getEps().size(); i++) {
                    MqttCmd mqttCmd = mqttSceneAddBean.getEps().get(i);
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mqttCmd.getEpid());//已修改可能会是null
                    DeviceViewBean controller = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mqttCmd.getEpid()));

                    // Only an etype "01" endpoint whose parent has etype "0C" becomes a type 2
                    // row, with the object looked up by epid and val. Every other eps entry gives
                    // no row here. deviceViewBean is dereferenced only after controller and
                    // deviceViewBean are found non-null.
                    if (controller != null && deviceViewBean != null
                            && deviceViewBean.getEtype().equals("01")
                            && controller.getEtype().equals("0C")) {
                        ScenePageBean scenePageBean = new ScenePageBean();
                        scenePageBean.setSceneType(2);
                        scenePageBean.setObject(IndexUtil.getSceneByEpidVal(mqttCmd.getEpid(), mqttCmd.getVal()));//补上zoneid
                        dataList.add(scenePageBean);
                    }
                }
                // Sorts ascending by numeric zone id, comparing only pairs of device beans; a pair
                // involving a DeviceIBean compares as equal. Zone ids must parse as integers, or
                // parseInt throws.
                Collections.sort(dataList, new Comparator<ScenePageBean>() {
                    @Override
                    public int compare(ScenePageBean o1, ScenePageBean o2) {
                        if (o1.getObject() instanceof DeviceViewBean && o2.getObject() instanceof DeviceViewBean) {
                            return Integer.parseInt(((DeviceViewBean) o1.getObject()).getZoneId()) - Integer.parseInt(((DeviceViewBean) o2.getObject()).getZoneId());
                        }

                        return 0;
                    }
                });
                List<String> groupNameStringList = new ArrayList<>();
                Map<String, DeviceIBean> ddeviceIBeanMap = MyApplication.getInstance().getDdeviceIBeanMap();//可判断名称
                // Third pass: each linkEps entry is a linked command with its own delay. The
                // device goes through CommonUtils.deepCopy before its current command is set, and
                // entries whose device is gone are skipped.
                for (int i = 0; i < mqttSceneAddBean.getLinkEps().size(); i++) {
                    String epid = mqttSceneAddBean.getLinkEps().get(i).getEpid();
                    String oid = mqttSceneAddBean.getLinkEps().get(i).getOid();
                    String val = mqttSceneAddBean.getLinkEps().get(i).getVal();
                    String delay = mqttSceneAddBean.getLinkEps().get(i).getDelay();

                    DeviceViewBean deviceViewBean = CommonUtils.deepCopy(IndexUtil.getDeviceByEpid(epid)); //已修改可能会是null
                    String name = "";
                    DeviceIBean ibean = null;
                    if (deviceViewBean != null) {
                        //查找与 oid 和 val 都匹配的第一条命令
                        for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                            // Finds the first command whose oid and val both match the linked
                            // entry. val is overwritten with each same-oid command's value while
                            // searching, so without an exact match it ends as the last same-oid
                            // value. For entry oid 1 val 0 against commands (1,1),(1,0), the
                            // second is taken and val ends as 0.
                            if (deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j).getOid().equals(oid)) {
                                val = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j).getVal();
                                if (val.equals(mqttSceneAddBean.getLinkEps().get(i).getVal())) {
                                    name = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j).getName();
                                    ibean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                                    break;
                                }
                            }
                        }
                        // The key uses val as left by the search. A hit in the shared custom-name
                        // map replaces the command found in the device's list.
                        String deviceIKey = String.format("map_key_ibean_key_%1$s_%2$s_%3$s", epid, oid, val);
                        DeviceIBean deviceIBeanBase = ddeviceIBeanMap.get(deviceIKey);//自定义的名称优先
                        if (deviceIBeanBase != null) {
                            ibean = deviceIBeanBase;
                        }
                        // The chosen command takes the entry's val and delay. For dtype 3 its name
                        // becomes the val, otherwise the matched list command's name, which stays
                        // empty when only the name map gave a hit. delay must parse as an integer.
                        if (ibean != null) {
                            val = mqttSceneAddBean.getLinkEps().get(i).getVal();
                            ibean.setVal(val);
                            //对于三状态类型，VAL 替换NAME
                            if (ibean.getDtype().equals("3")) {
                                ibean.setName(val);
                            } else {
                                ibean.setName(name);
                            }
                            ibean.setDelay(Integer.parseInt(delay));
                            deviceViewBean.setCurrentOptDeviceIBean(ibean);
                        }
                        //看看是不是开关
                        if (1 == Integer.parseInt(deviceViewBean.getEtype(), 16)) {
                            // A device whose hex etype equals 1 becomes a type 1 scene row: the
                            // scene command is looked up by epid and val through deepCopy, skipped
                            // if absent, and given the entry's delay.
                            groupNameStringList.add(epid + "_" + val);
                            ScenePageBean scenePageBean = new ScenePageBean();
                            scenePageBean.setSceneType(1);
                            ibean = CommonUtils.deepCopy(IndexUtil.getSceneByEpidVal(epid, val));
                            if (ibean == null) {
                                continue;
                            }
                            ibean.setDelay(Integer.parseInt(mqttSceneAddBean.getLinkEps().get(i).getDelay()));
                            scenePageBean.setObject(ibean);
                            dataList.add(scenePageBean);
                        } else {
                            // Other linked devices follow the first pass's rules, except that on
                            // gw a missing parent or a parent of another model gives 9 instead of
                            // 7.
                            ScenePageBean scenePageBean = new ScenePageBean();
                            if (CommonToolUtils.isThirdDevice(deviceViewBean)) {//第三方
                                scenePageBean.setSceneType(5);
                            } else {
                                if (gw.equals(deviceViewBean.getGwMac())) {
                                    //看父设备是谁
                                    DeviceViewBean parentDeviceViewBean = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid()));

                                    if (parentDeviceViewBean == null) {
                                        scenePageBean.setSceneType(9);
                                    } else if ("0x010C8704".equals(parentDeviceViewBean.getModel())) {
                                        scenePageBean.setSceneType(10);
                                    } else {
                                        scenePageBean.setSceneType(9);

                                    }
                                } else {
                                    scenePageBean.setSceneType(6);
                                }

                            }
                            if ("1".equals(deviceViewBean.getGroupFlag())) {
                                scenePageBean.setSceneType(4);
                            }

                            scenePageBean.setObject(deviceViewBean);
                            dataList.add(scenePageBean);
                        }

                    }
                }


                // Keeps the entry epids so a BLE save can later work out which devices left the
                // scene.
                beforeList.addAll(epidList);

            }

            // Builds the adapter from dataList and fills the two-entry menu.
            @Override
            public void handleView() {
                initAdapter();

                initMenuList();
            }

            @Override
            public void handleNetwork() {
            }
        });
    }

    /**
     * Sets up sticky zone headers, the adapter and its click routing, and drag reordering, then
     * dismisses the loading dialog shown by initData.
     */
    private void initAdapter() {

        // Sticky headers group rows by zone name: device rows of types 5, 6, 7, 9 and 10 read it
        // from DeviceViewBean, scene rows 1, 2 and 3 from DeviceIBean. Type 4 rows get no group
        // name.
        decoration = PowerfulStickyDecoration.Builder
                .init(new PowerGroupListener() {
                    @Override
                    public String getGroupName(int position) {
                        if (mAdapter.getItemCount() > position) {
                            ScenePageBean scenePageBean = mAdapter.getItem(position);

                            if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5
                                    || scenePageBean.getSceneType() == 9
                                    || scenePageBean.getSceneType() == 10) {
                                return ((DeviceViewBean) scenePageBean.getObject()).getZoneName();
                            } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                                return ((DeviceIBean) scenePageBean.getObject()).getZoneName();
                            }
                        }
                        return null;
                    }

                    @Override
                    public View getGroupView(int position) {
                        if (mAdapter.getItemCount() > position) {
                            ScenePageBean scenePageBean = mAdapter.getItem(position);
                            View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
                            TextView textView = view.findViewById(R.id.tv);
                            view.findViewById(R.id.iv_all).setVisibility(View.GONE);

                            if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5
                                    || scenePageBean.getSceneType() == 9
                                    || scenePageBean.getSceneType() == 10) {
                                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                                textView.setText(deviceViewBean.getZoneName());
                            } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                                DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                                textView.setText(deviceIBean.getZoneName());
                            }
                            return view;
                        }
                        return null;
                    }
                })
                .setGroupHeight(DipUtil.dip2px(mActivity, 46))
                .setGroupBackground(0xFF000000)
                .setDivideColor(0x00000000)
                .setHeaderCount(0)
                .build();

        mAdapter = new InnerAdapter();
        // Both callbacks return false, so any list applied through this diff callback is treated
        // as entirely removed and reinserted.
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
        // Only these child views reach the click listener below.
        mAdapter.addChildClickViewIds(R.id.ll_normal, R.id.iv_power, R.id.iv_lightness_icon, R.id.iv_trans, R.id.iv_menu, R.id.ll_linkage);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position and scenePageBean are captured by the menu and picker callbacks below,
                // which run later and use them as they were at click time.
                ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);

                switch (view.getId()) {
                    case R.id.iv_lightness_icon:
                    case R.id.iv_power: {
                        //查询当前是开还是关状态
                        if (scenePageBean.getSceneType() == 7) {

                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            String currentVal = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_POWER);
                            // Toggles power from the cached state: a cached 1 sends 0, anything
                            // else, including no cached value, sends 1. Only type 7 rows react.
                            sendMqttControl(deviceViewBean.getEpid(), OID_POWER, "1".equals(currentVal) ? "0" : "1");
                        }
                        break;
                    }
                    case R.id.iv_menu: {//复制、删除
                        // Menu index 0 copies the row and 1 deletes it; the popup is dismissed
                        // afterwards in both cases.
                        showMenuPopupWindow(adapter.getViewByPosition(position, R.id.iv_menu), new OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int menuPosition) {
                                if (menuPosition == 0) {
                                    try {
                                        // The copy is inserted just below the original; the catch
                                        // covers position + 1 falling beyond the list size.
                                        ScenePageBean newScenePage = CommonUtils.deepCopy(scenePageBean);
                                        mAdapter.getData().add(position + 1, newScenePage);
                                        mAdapter.notifyDataSetChanged();
                                    } catch (IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                } else if (menuPosition == 1) {
                                    // After removal, type 2 and 7 rows record their command as
                                    // epid_oid_val_delay_id_type in sceneMinusDevList; other types
                                    // record nothing.
                                    mAdapter.getData().remove(position);
                                    mAdapter.notifyDataSetChanged();
                                    //记录被移除的命令
                                    switch (scenePageBean.getSceneType()) {
                                        case 2: {
                                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                                            String sceneId = String.format("%s_%s_%s_%s_%s_%s", deviceIBean.getEpid(),
                                                    deviceIBean.getOid(), deviceIBean.getVal(), deviceIBean.getDelay(), deviceIBean.getId(), scenePageBean.getSceneType());
                                            sceneMinusDevList.add(sceneId);
                                            break;
                                        }
                                        case 7: {
                                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();

                                            // A type 7 row without a chosen command uses the
                                            // device's own oid, val and delay with id 0; with one,
                                            // the chosen command's fields replace them.
                                            String sceneId = String.format("%s_%s_%s_%s_%s_%s", deviceViewBean.getEpid(),
                                                    deviceViewBean.getOid(), deviceViewBean.getVal(), deviceViewBean.getDelay(), "0", scenePageBean.getSceneType());
                                            if (deviceViewBean.getCurrentOptDeviceIBean() != null) {
                                                DeviceIBean deviceIBean = deviceViewBean.getCurrentOptDeviceIBean();
                                                sceneId = String.format("%s_%s_%s_%s_%s_%s", deviceViewBean.getEpid(),
                                                        deviceIBean.getOid(), deviceIBean.getVal(), deviceIBean.getDelay(), deviceIBean.getId(), scenePageBean.getSceneType());
                                            }
                                            sceneMinusDevList.add(sceneId);
                                            break;
                                        }
                                    }
                                }
                                if (qpw != null) {
                                    qpw.dismiss();
                                }
                            }
                        });
                        break;
                    }
                    case R.id.iv_trans: {
                        // The switch button moves a row between 7 and 9 and between 2 and 3.
                        // Leaving or entering type 7 records the device command with delay and id
                        // 0; returning to 7 also drops the chosen command, so the row is saved
                        // from cached device state again.
                        if (scenePageBean.getSceneType() == 7) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            String sceneId = String.format("%s_%s_%s_%s_%s_%s", deviceViewBean.getEpid(),
                                    deviceViewBean.getOid(), deviceViewBean.getVal(), "0", "0", scenePageBean.getSceneType());
                            sceneMinusDevList.add(sceneId);

                            scenePageBean.setSceneType(9);
                        } else if (scenePageBean.getSceneType() == 9) {
                            scenePageBean.setSceneType(7);
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            deviceViewBean.setCurrentOptDeviceIBean(null);
                            String sceneId = String.format("%s_%s_%s_%s_%s_%s", deviceViewBean.getEpid(),
                                    deviceViewBean.getOid(), deviceViewBean.getVal(), "0", "0", scenePageBean.getSceneType());
                            sceneMinusDevList.add(sceneId);
                        } else if (scenePageBean.getSceneType() == 2) {
                            scenePageBean.setSceneType(3);
                        } else if (scenePageBean.getSceneType() == 3) {
                            scenePageBean.setSceneType(2);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                    }

                    case R.id.ll_normal:
                    case R.id.ll_linkage: {
                        // Type 7 opens the device detail screen. When the device or its chosen
                        // command has a delay, the command delay, or 0 if none is chosen, is first
                        // written onto the device and a command picker opens; a selection becomes
                        // the chosen command.
                        if (scenePageBean.getSceneType() == 7) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            jumpToDetailActivity(deviceViewBean);
                            int savedDelay = 0;
                            try {
                                savedDelay = deviceViewBean.getCurrentOptDeviceIBean().getDelay();
                            } catch (NullPointerException e) {
                                //尚未选择命令
                            }
                            // Example: a chosen command with delay 2000 sets the device delay to
                            // 2000, and the newly picked command then gets 2000 too. With both
                            // delays 0, only the detail screen is involved.
                            if (deviceViewBean.getDelay() > 0 || savedDelay > 0) {
                                deviceViewBean.setDelay(savedDelay);
                                //可以显示具体操作值
                                PickerCommonDeviceSelectCmdOpt picker = new PickerCommonDeviceSelectCmdOpt(mActivity, false, deviceViewBean, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                                    @Override
                                    public void select(DeviceIBean deviceIBean) {

                                        if (deviceViewBean.getDelay() > 0) {
                                            deviceIBean.setDelay(deviceViewBean.getDelay());
                                        }

                                        deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
                                        ((ScenePageBean) adapter.getItem(position)).setObject(deviceViewBean);
                                        adapter.notifyItemChanged(position);
                                    }
                                });
                                picker.show();
                            } else {
                                jumpToDetailActivity(deviceViewBean);
                            }
                        } else if (scenePageBean.getSceneType() == 5 || scenePageBean.getSceneType() == 6
                                || scenePageBean.getSceneType() == 4) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            //需要查询被选择的命令
                            PickerCommonDeviceSelectCmdOpt picker = new PickerCommonDeviceSelectCmdOpt(mActivity, true, deviceViewBean, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {

                                    // For types 5, 6 and 4 the picker opens with its flag set to
                                    // true; a non-zero device delay is copied onto the picked
                                    // command, which becomes the row's chosen command.
                                    if (deviceViewBean.getDelay() != 0) {
                                        deviceIBean.setDelay(deviceViewBean.getDelay());
                                    }

                                    deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
                                    ((ScenePageBean) adapter.getItem(position)).setObject(deviceViewBean);
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            picker.show();
                        } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 3) {
                            // Scene rows of types 1 and 3 pick another scene command, which
                            // replaces the row object directly.
                            DeviceIBean cmd = (DeviceIBean) scenePageBean.getObject();

                            PickerSceneSelectDeviceIBean picker = new PickerSceneSelectDeviceIBean(mActivity, true, cmd, new PickerSceneSelectDeviceIBean.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {
                                    scenePageBean.setObject(deviceIBean);
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            picker.show();
                        } else if (scenePageBean.getSceneType() == 9 || scenePageBean.getSceneType() == 10) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            // Types 9 and 10 take the picked command as it is, without copying a
                            // delay.
                            PickerCommonDeviceSelectCmdOpt picker = new PickerCommonDeviceSelectCmdOpt(mActivity, true, deviceViewBean, new PickerCommonDeviceSelectCmdOpt.PickerListener() {
                                @Override
                                public void select(DeviceIBean deviceIBean) {
                                    deviceViewBean.setCurrentOptDeviceIBean(deviceIBean);
                                    adapter.notifyItemChanged(position);
                                }
                            });
                            picker.show();
                        } else if (scenePageBean.getSceneType() == 2) {
                            // Type 2 rows have no picker; the toast tells the user to tap the
                            // switch button on the right to add a delay, which turns the row into
                            // type 3.
                            BdToastUtil.show("如果要加延迟，请点右侧切换按钮");
                        }

                        break;
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        //关闭局部刷新的闪烁效果
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        //辅助类，拖拽
        ItemTouchHelper.Callback callback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return super.isLongPressDragEnabled();
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Closes the loading dialog opened by initData once the list is bound.
        loadingDismiss();
    }

    /**
     * Opens a screen by control type: 11 opens FullFrameLayoutActivity in preset mode, 10 with hex
     * etype 4 opens the air-conditioner preset screen for a result, and other 10 devices open
     * FullFrameLayoutActivity without preset mode. Other control types open nothing, and fastClick
     * returning false stops the jump.
     */
    private void jumpToDetailActivity(DeviceViewBean deviceViewBean) {
        if (!fastClick()) {//因为 有提供跳转，所以采用双击保护
            return;
        }
        if (deviceViewBean.getCtrlType().equals("11")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
            bundle.putBoolean("is_pop", false);
            bundle.putBoolean("is_preset", true);
            startActivity(FullFrameLayoutActivity.class, bundle);
        } else if (deviceViewBean.getCtrlType().equals("10")) {
            if (Integer.parseInt(deviceViewBean.getEtype(), 16) == 4) {
                //空调需要预设置参数
                ScenePresetAirConBean bean = presetAirConMap.get(deviceViewBean.getEpid());
                if (bean == null) {
                    // Without a stored preset the screen starts from a default bean whose temp is
                    // then set to 27.
                    bean = new ScenePresetAirConBean("04", deviceViewBean.getEpid(), "1", "26", "1", "1", "1");
                    bean.setTemp("27");
                }

                Bundle bundle = new Bundle();
                bundle.putString("key_device_epid", deviceViewBean.getEpid());
                bundle.putSerializable("key_preset_bean", bean);
                // The result comes back through onActivityResult under REQUEST_CODE_PRESET_AIR_CON
                // and is stored in presetAirConMap, where the save paths read it.
                startActivityForResult(AirConScenePresetActivity.class, bundle, REQUEST_CODE_PRESET_AIR_CON);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean("is_pop", false);
                startActivity(FullFrameLayoutActivity.class, bundle);
            }

        }
    }

    /**
     * Index order matters: the menu listener treats 0 as copy and 1 as delete.
     */
    private void initMenuList() {
        menuList.clear();
        menuList.add("复制");
        menuList.add("删除");
    }

    /**
     * One-text-per-row adapter used for the copy/delete popup.
     */
    class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public TextAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv, item);
        }
    }

    /**
     * Binds one ScenePageBean per row, choosing visible parts by scene type, and reorders its list
     * on drag.
     */
    class InnerAdapter extends BaseQuickAdapter<ScenePageBean, BaseViewHolder> implements OnItemMoveListener {

        public InnerAdapter() {
            super(R.layout.item_add_scene_device_action, new ArrayList<ScenePageBean>(dataList));//不能直接用dataList 否则 DiffUtil里面新旧都是重复对象，无法对比
        }

        /**
         * Each type branch first decides on the zone header: hidden when the previous row's zone
         * id equals this row's, shown on the first row; a previous row of neither bean type is
         * compared as an empty zone id.
         */
        @Override
        protected void convert(BaseViewHolder helper, final ScenePageBean item) {
            // Rows whose object is null, as onActivityResult produces when a device lookup fails,
            // render nothing.
            if (item.getObject() == null) {
                return;
            }
            if (item.getSceneType() == 7) {

                final DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();

                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(deviceViewBean.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, deviceViewBean.getName());
                helper.setText(R.id.tv_area, deviceViewBean.getZoneName());

                helper.setVisible(R.id.iv_trans, true);
                helper.setVisible(R.id.ll_eps, true);
                helper.setGone(R.id.ll_linkage, true);
                helper.setVisible(R.id.iv_power, true);
                helper.setGone(R.id.ll_lightness, true);
                helper.setGone(R.id.ll_temp, true);
                helper.setGone(R.id.ll_rgb, true);
                helper.setGone(R.id.tv_config, true);

                // Icons follow the hex etype: 4 and 14 use asset icons (14 keyed by etype and
                // ctype), 2 uses getDoIconBeanByDev, model 0x010A8601 the remote icon, 3 except
                // model 0x01038601 the curtain icon, and the rest the generic white icon. etype 4
                // also swaps the power button for the config label.
                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                //设备类型不同，显示内容是不同
                if (4 == etypeInt) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), (ImageView) helper.getView(R.id.iv));
                    helper.setGone(R.id.iv_power, true);
                    helper.setVisible(R.id.tv_config, true);
                    helper.setGone(R.id.iv_power, true);

                } else if (14 == etypeInt) {//灯加了图标
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(deviceViewBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + deviceViewBean.getCtype()), (ImageView) helper.getView(R.id.iv));
                } else if (2 == etypeInt) {

                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (3 == etypeInt && !"0x01038601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), (ImageView) helper.getView(R.id.iv));
                }
                int ctype = Integer.parseInt(deviceViewBean.getCtype());
                // The power icon shows on only when the cached oid 1 value is exactly 1.
                String currentVal = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_POWER);
                if ("1".equals(currentVal)) {
                    helper.setImageResource(R.id.iv_power, R.mipmap.ic_btn_new_on);
                } else {
                    helper.setImageResource(R.id.iv_power, R.mipmap.ic_btn_new_off);
                }
                String currentLightness = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2");
                // ctype 6, 24, 29 and 30 show a brightness slider bound to cached oid 2; 24, 29
                // and 30 also show the colour-temperature slider bound to oid 3. A missing or
                // non-numeric cached value makes parseInt throw, and the catch leaves that slider
                // unset and without a listener.
                if (ctype == 6 || ctype == 24 || ctype == 29 || ctype == 30) {
                    helper.setVisible(R.id.ll_lightness, true);
                    //亮度
                    SeekBar sbLightness = helper.getView(R.id.sb_lightness);
                    try {
                        sbLightness.setProgress(Integer.parseInt(currentLightness));
                        helper.setText(R.id.tv_lightness, currentLightness + "%");

                        sbLightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                helper.setText(R.id.tv_lightness, seekBar.getProgress() + "%");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Releasing the slider sends the brightness as oid 2 straight to
                                // the device; the cache changes only if a status event for the
                                // device arrives.
                                sendMqttControl(deviceViewBean.getEpid(), "2", String.valueOf(seekBar.getProgress()));
                            }
                        });
                    } catch (NumberFormatException e) {

                    }

                }
                String currentTemp = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3");
                if (ctype == 24 || ctype == 29 || ctype == 30) {
                    helper.setVisible(R.id.ll_temp, true);
                    SeekBar sbTemp = helper.getView(R.id.sb_temp);
                    try {
                        int temp = Integer.parseInt(currentTemp);
                        // The slider covers colour temperature in steps of 100 K from 2500 K: 4000
                        // K gives progress 15, and progress 15 maps back to 4000 K.
                        sbTemp.setProgress((temp - 2500) / 100);
                        helper.setText(R.id.tv_temp, currentTemp + "K");

                        sbTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                int targetTemp = seekBar.getProgress() * 100 + 2500;
                                helper.setText(R.id.tv_temp, targetTemp + "K");
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The value sent on release uses the same mapping, so progress 0
                                // sends 2500.
                                int targetTemp = seekBar.getProgress() * 100 + 2500;
                                sendMqttControl(deviceViewBean.getEpid(), "3", String.valueOf(targetTemp));
                            }
                        });
                    } catch (NumberFormatException e) {

                    }


                }
                MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4");
            } else if (item.getSceneType() == 5
                    || item.getSceneType() == 6
                    || item.getSceneType() == 4) {

                // Types 5, 6 and 4 show the chosen command and its delay instead of live controls,
                // with the switch and power buttons hidden.
                DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();

                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(deviceViewBean.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, deviceViewBean.getName());
                helper.setText(R.id.tv_area, deviceViewBean.getZoneName());

                helper.setGone(R.id.iv_trans, true);
                helper.setVisible(R.id.ll_linkage, true);
                helper.setGone(R.id.ll_eps, true);
                helper.setGone(R.id.iv_power, true);
                helper.setGone(R.id.tv_config, true);
                helper.setVisible(R.id.ll_delay, true);
                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);

                //设备类型不同，显示内容是不同 灯加了图标
                if (14 == etypeInt) {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(deviceViewBean.getEtype() + AppConfig.SEPARATOR_UNDERLINE + deviceViewBean.getCtype()), (ImageView) helper.getView(R.id.iv));
                } else if (2 == etypeInt) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (3 == etypeInt && !"0x01038601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), (ImageView) helper.getView(R.id.iv));
                }
                // For dtype 3 the command's val follows the operation name, otherwise its name.
                if (deviceViewBean.getCurrentOptDeviceIBean() != null) {
                    DeviceIBean value = deviceViewBean.getCurrentOptDeviceIBean();//当前操作的命令
                    String cmdStr = "";

                    if ("3".equals(value.getDtype())) {
                        cmdStr = value.getOname() + " : " + value.getVal();
                    } else {
                        cmdStr = value.getOname() + " : " + value.getName();
                    }
                    helper.setText(R.id.tv_cmd, cmdStr);

                    // Delay is in milliseconds: 0 shows 立即, 1000 or more shows whole seconds (2500
                    // shows 2秒), and smaller values show 毫秒.
                    int mscd = value.getDelay();
                    String showStr = "立即";
                    if (mscd == 0) {
                        showStr = "立即";
                    } else if (mscd >= 1000) {
                        showStr = mscd / 1000 + "秒";
                    } else {
                        showStr = mscd + "毫秒";
                    }
                    helper.setText(R.id.tv_delay, showStr);

                } else {
                    helper.setText(R.id.tv_cmd, "-");
                    helper.setText(R.id.tv_delay, "-");
                }
            } else if (item.getSceneType() == 1 || item.getSceneType() == 3) {
                // Scene rows of types 1 and 3 show the scene name and delay; only type 3 shows the
                // switch button, which turns it back into type 2.
                DeviceIBean cmd = (DeviceIBean) item.getObject();

                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(cmd.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, cmd.getName());
                helper.setText(R.id.tv_area, cmd.getZoneName());

                helper.setVisible(R.id.ll_linkage, true);
                helper.setGone(R.id.ll_eps, true);
                helper.setGone(R.id.iv_power, true);
                helper.setGone(R.id.tv_config, true);
                helper.setVisible(R.id.ll_delay, true);
                if (item.getSceneType() == 3) {
                    helper.setVisible(R.id.iv_trans, true);
                } else {

                    helper.setGone(R.id.iv_trans, true);
                }
                helper.setImageResource(R.id.iv, R.mipmap.ic_scene);
                String cmdStr = "场景 : " + cmd.getName();
                helper.setText(R.id.tv_cmd, cmdStr);

                int mscd = cmd.getDelay();
                String showStr = "立即";
                if (mscd == 0) {
                    showStr = "立即";
                } else if (mscd >= 1000) {
                    showStr = mscd / 1000 + "秒";
                } else {
                    showStr = mscd + "毫秒";
                }
                helper.setText(R.id.tv_delay, showStr);
            } else if (item.getSceneType() == 2) {
                // Type 2 rows show only the scene name; the delay area is hidden, and the switch
                // button turns the row into type 3, which carries a delay.
                DeviceIBean cmd = (DeviceIBean) item.getObject();

                if (cmd == null) {
                    return;
                }
                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(cmd.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, cmd.getName());
                helper.setText(R.id.tv_area, cmd.getZoneName());

                helper.setVisible(R.id.iv_trans, true);
                helper.setVisible(R.id.ll_linkage, true);
                helper.setGone(R.id.ll_eps, true);
                helper.setGone(R.id.iv_power, true);
                helper.setGone(R.id.tv_config, true);
                helper.setImageResource(R.id.iv, R.mipmap.ic_scene);
                helper.setGone(R.id.ll_delay, true);
                helper.setText(R.id.tv_cmd, "场景 : " + cmd.getName());
            } else if (item.getSceneType() == 9) {
                // Type 9 rows look like types 5 and 6 but keep the switch button, which returns
                // them to type 7.
                DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();

                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(deviceViewBean.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, deviceViewBean.getName());
                helper.setText(R.id.tv_area, deviceViewBean.getZoneName());

                helper.setVisible(R.id.iv_trans, true);
                helper.setVisible(R.id.ll_linkage, true);
                helper.setGone(R.id.ll_eps, true);
                helper.setGone(R.id.iv_power, true);
                helper.setGone(R.id.tv_config, true);
                helper.setVisible(R.id.ll_delay, true);

                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (2 == etypeInt) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (3 == etypeInt && !"0x01038601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), (ImageView) helper.getView(R.id.iv));
                }
                if (deviceViewBean.getCurrentOptDeviceIBean() != null) {
                    DeviceIBean value = deviceViewBean.getCurrentOptDeviceIBean();//当前操作的命令
                    String cmdStr = "";
                    if ("3".equals(value.getDtype())) {
                        cmdStr = value.getOname() + " : " + value.getVal();
                    } else {
                        cmdStr = value.getOname() + " : " + value.getName();
                    }
                    helper.setText(R.id.tv_cmd, cmdStr);

                    int mscd = value.getDelay();
                    String showStr = "立即";
                    if (mscd == 0) {
                        showStr = "立即";
                    } else if (mscd >= 1000) {
                        showStr = mscd / 1000 + "秒";
                    } else {
                        showStr = mscd + "毫秒";
                    }
                    helper.setText(R.id.tv_delay, showStr);
                } else {
                    helper.setText(R.id.tv_cmd, "-");
                    helper.setText(R.id.tv_delay, "-");
                }
            } else if (item.getSceneType() == 10) {
                // Type 10 rows match type 9 except that the switch button is hidden.
                DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();

                int position = getItemPosition(item);
                String preZid = "";
                if(position!=0) {
                    if (getData().get(position-1).getObject() instanceof DeviceViewBean) {
                        preZid = ((DeviceViewBean) getData().get(position-1).getObject()).getZoneId();
                    } else if (getData().get(position-1).getObject() instanceof DeviceIBean) {
                        preZid = ((DeviceIBean) getData().get(position-1).getObject()).getZoneId();
                    }
                    if (preZid.equals(deviceViewBean.getZoneId())) {
                        helper.setGone(R.id.ll_area, true);
                    } else {
                        helper.setVisible(R.id.ll_area, true);
                    }
                }else{
                    helper.setVisible(R.id.ll_area, true);
                }
                helper.setText(R.id.tv, deviceViewBean.getName());
                helper.setText(R.id.tv_area, deviceViewBean.getZoneName());

                helper.setGone(R.id.iv_trans, true);
                helper.setVisible(R.id.ll_linkage, true);
                helper.setGone(R.id.ll_eps, true);
                helper.setGone(R.id.iv_power, true);
                helper.setGone(R.id.tv_config, true);
                helper.setVisible(R.id.ll_delay, true);

                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (2 == etypeInt) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(deviceViewBean).getImgPath());
                } else if ("0x010A8601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(deviceViewBean).getImgPath());
                } else if (3 == etypeInt && !"0x01038601".equals(deviceViewBean.getModel())) {
                    //绑定图标
                    helper.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(deviceViewBean).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(deviceViewBean.getEtype(), deviceViewBean.getModel()), (ImageView) helper.getView(R.id.iv));
                }
                if (deviceViewBean.getCurrentOptDeviceIBean() == null) {
                    helper.setText(R.id.tv_cmd, "-");
                    helper.setText(R.id.tv_delay, "-");
                } else {
                    DeviceIBean value = deviceViewBean.getCurrentOptDeviceIBean();//当前操作的命令
                    String cmdStr = "";
                    if ("3".equals(value.getDtype())) {
                        cmdStr = value.getOname() + " : " + value.getVal();
                    } else {
                        cmdStr = value.getOname() + " : " + value.getName();
                    }
                    helper.setText(R.id.tv_cmd, cmdStr);

                    int mscd = value.getDelay();
                    String showStr = "立即";
                    if (mscd == 0) {
                        showStr = "立即";
                    } else if (mscd >= 1000) {
                        showStr = mscd / 1000 + "秒";
                    } else {
                        showStr = mscd + "毫秒";
                    }
                    helper.setText(R.id.tv_delay, showStr);
                }
            } else {
                Log.i(TAG, "sceneType is error");
            }
            //左侧类型图标与切换按钮图标
            if (item.getSceneType() == 2) {
                // Images for iv_icon and iv_trans are set after the branches above. Type 7 picks
                // its icon by control type 10 or otherwise; type 9 picks the switch image by
                // control type 10 or 11 and leaves it unchanged for others.
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_dali);
                helper.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);
            } else if (item.getSceneType() == 3) {
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
                helper.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);
            } else if (item.getSceneType() == 7) {
                if (((DeviceViewBean) item.getObject()).getCtrlType().equals("10")) {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_ble);
                } else {
                    helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_can);
                }
                helper.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_linkage);

            } else if (item.getSceneType() == 9) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) item.getObject();
                if (deviceViewBean.getCtrlType().equals("10")) {
                    helper.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_ble);
                } else if (deviceViewBean.getCtrlType().equals("11")) {
                    helper.setImageResource(R.id.iv_trans, R.mipmap.icon_scene_trans_can);
                }
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
            } else {
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_link);
            }
            // With a gateway of model 0x010C8704 the switch button is hidden and the same icon is
            // shown on the row, overriding the choices above.
            if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                helper.setGone(R.id.iv_trans, true);
                helper.setImageResource(R.id.iv_icon, R.mipmap.icon_scene_dali);
            }
        }

        /**
         * Moves the bean inside the adapter's list and refreshes the moved rows and their
         * neighbours, since header visibility depends on the previous row. Example: moving 4 to 1
         * refreshes rows 4, 1, 3, 5 and 2.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            ScenePageBean scenePageBean = getData().get(fromPosition);
            getData().remove(fromPosition);
            getData().add(toPosition, scenePageBean);
            notifyItemMoved(fromPosition, toPosition);

            //刷新移动位置及相邻项，以便更新区域标题
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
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

    /**
     * Views of the brightness and colour-temperature popup, reassigned each time showTempLightPop
     * builds it.
     */
    FrameLayout frameLayout;
    ImageView ivTempIcon;
    ImageView ivTempOnOff;
    ArcSeekBar asbTemp;
    RectProgress rpTempBrightness;
    QuickPopupWindow qpwTempLight;

    /**
     * Last all-on or all-off choice; the popup uses it for its icons and for the value its power
     * button sends.
     */
    boolean mIsPowerOn;
    /**
     * Last colour temperature and brightness passed to allControl, used to seed the popup; a
     * temperature of 0 is shown as 2500.
     */
    String temp = "0";
    String lightness = "0";

    /**
     * Routes the header and bottom buttons. tv_next and tv_fullUpdate share one flow and differ
     * only in the full-update flag sent on the HTTP paths.
     */
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_right: {
                // Collects what is already listed so the picker can mark it: epids of device rows
                // of types 7, 6, 5 and 10, and epid_val keys of scene rows 1, 2 and 3. Rows of
                // types 4 and 9 are not passed.
                List<String> epidList = new ArrayList<>();
                List<String> sceneidList = new ArrayList<>();
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        ScenePageBean scenePageBean = mAdapter.getItem(i);
                        if (scenePageBean.getSceneType() == 7 || scenePageBean.getSceneType() == 6 || scenePageBean.getSceneType() == 5
                                || scenePageBean.getSceneType() == 10) {
                            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                            epidList.add(deviceViewBean.getEpid());
                        } else if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2 || scenePageBean.getSceneType() == 3) {
                            DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                            sceneidList.add(deviceIBean.getEpid() + "_" + deviceIBean.getVal());
                        }
                    }
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_SCENE_BEAN, mqttSceneAddBean);
                bundle.putString(KEY_GATEWAY, gw);
                bundle.putSerializable("key_device_list_bean", (Serializable) epidList);
                bundle.putSerializable("key_scene_list_bean", (Serializable) sceneidList);
                bundle.putSerializable(KEY_DEVICE_BEAN, gateway);

                // The picker answers through onActivityResult with RESULT_OK or RESULT_DALI.
                startActivityForResult(ModifySceneDeviceActivity.class, bundle, REQUEST_CODE_DEVICE_LIST);
                break;
            }
            case R.id.tv_all_on: {

                allOn();
                animateFlickerOnce(v);
                break;
            }
            case R.id.tv_all_off: {

                allOff();
                animateFlickerOnce(v);
                break;
            }
            case R.id.tv_all_lightness: {
                showTempLightPop(temp, lightness);
                animateFlickerOnce(v);
                break;
            }
            case R.id.tv_next: {
                // The other save button is disabled for the duration; this button comes back after
                // 5 seconds through mDelay, which onDestroy removes.
                showLoading(15);
                findView(R.id.tv_fullUpdate).setEnabled(false);
                if (mAdapter.getItemCount() <= 0) {
                    BdToastUtil.show("当前无设备");
                    loadingDismiss();
                    return;
                }
                v.setEnabled(false);
                mHandler.postDelayed(mDelay = new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 5000L);

                // Path choice: a gateway of model 0x010C8704 wins over a BLE connection, and plain
                // HTTP is the fallback.
                if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                    saveSceneDaliHttp();
                } else if (CommonToolUtils.isBleConnect()) {
                    bleSaveScene();
                } else {
                    saveSceneHttp();
                }
                break;
            }
            case R.id.tv_fullUpdate: {
                showLoading(15);
                findView(R.id.tv_next).setEnabled(false);
                if (mAdapter.getItemCount() <= 0) {
                    BdToastUtil.show("当前无设备");
                    loadingDismiss();
                    return;
                }
                v.setEnabled(false);
                mHandler.postDelayed(mDelay = new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 5000L);


                // Same path choice as tv_next, but the HTTP paths send fullUpdate 1; bleSaveScene
                // takes no such flag.
                if (gateway != null && "0x010C8704".equals(gateway.getModel())) {
                    saveSceneDaliHttp("1");
                } else if (CommonToolUtils.isBleConnect()) {
                    bleSaveScene();
                } else {
                    saveSceneHttp("1");
                }
                break;
            }

        }
    }

    /**
     * Records the power state for the popup before sending; allOff does the same with 0.
     */
    private void allOn() {
        mIsPowerOn = true;
        allControl("1", "1");
    }

    private void allOff() {
        mIsPowerOn = false;
        allControl("1", "0");
    }

    /**
     * Sends one oid/val pair to the type 7 rows in dataList whose hex etype is 2. Each device goes
     * through an AffairManager whose doAffair sends the command and whose affairDestroy closes the
     * loading dialog opened below.
     */
    private void allControl(String oid, String val) {
        AffairManager affairManager = new AffairManager();
        affairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object object) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) object;
                MqttCmd mqttCmd = new MqttCmd(deviceViewBean.getEpid(), oid, val);
                BusinessHandle.getInstance(mActivity).controlDevMsg(mqttCmd);
            }

            @Override
            public void affairDestroy() {
                loadingDismiss();
            }
        });
        showLoading(30);
        MyApplication.playVibrator();
        for (ScenePageBean scenePageBean : dataList) {
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (etypeInt == 2) {
                    int ctype = Integer.parseInt(deviceViewBean.getCtype());
                    // Brightness needs ctype 6, 24, 29 or 30 and colour temperature 24, 29 or 30,
                    // matching the sliders in convert. lightness or temp is set as soon as a type
                    // 7 etype 2 row is seen, whether or not its ctype matches.
                    switch (oid) {
                        case "1": { //开关
                            affairManager.handleAffair(deviceViewBean, 100L);
                            break;
                        }
                        case "2": { //亮度
                            lightness = val;
                            if (ctype == 30 || ctype == 29 || ctype == 24 || ctype == 6) {
                                affairManager.handleAffair(deviceViewBean, 100L);
                            }
                            break;
                        }
                        case "3": { //色温
                            temp = val;
                            if (ctype == 30 || ctype == 29 || ctype == 24) {
                                affairManager.handleAffair(deviceViewBean, 100L);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds the room light popup each time it opens; the parameters shadow the fields of the same
     * name. Slider releases call allControl, so they reach the same rows as the all-on and all-off
     * buttons.
     */
    private void showTempLightPop(String temp, String lightness) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_light_temp, null);
        asbTemp = contentView.findViewById(R.id.arc_seek_bar);

        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        rpTempBrightness = contentView.findViewById(R.id.rectProgress);
        ivTempIcon = contentView.findViewById(R.id.iv_icon);
        ivTempOnOff = contentView.findViewById(R.id.iv_btn_onoff);
        final TextView tvTemp = contentView.findViewById(R.id.tv_temp);
        // A temperature of 0 means nothing was sent yet and is shown as 2500 K.
        if ("0".equals(temp)) {
            temp = "2500";
        }
        tvTemp.setText(temp + "K");
        // Brightness and the on icons are set only when the last all-control was on; when off, the
        // brightness bar keeps its default.
        if (mIsPowerOn) {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_on);

            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_on);
            if (!StringUtils.isEmpty(lightness)) {
                int brightness = Integer.parseInt(lightness);

                rpTempBrightness.setProgress(brightness);
            } else {
                rpTempBrightness.setProgress(0);
            }
        } else {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_off);
            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_off);
        }

        if (!StringUtils.isEmpty(temp)) {
            // Maps kelvin to arc progress in steps of 100 from 2500: 3500 gives 10. The arc's
            // listener maps back with progress * 100 + 2500.
            int realShowTempProgress = (Integer.parseInt(temp) - 2500) / 100;
            asbTemp.setProgress(realShowTempProgress);
        } else {
            asbTemp.setProgress(0);
        }

        qpwTempLight = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(new QuickPopupWindow.ViewInterface() {
                    @Override
                    public void getChildView(View view, int layoutResId) {

                        asbTemp.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(ArcSeekBar seekbar, int progress, boolean fromUser) {

                                tvTemp.setText(progress * 100 + 2500 + "K");

                            }

                            @Override
                            public void onStartTrackingTouch(ArcSeekBar seekbar) {

                            }

                            @Override
                            public void onStopTrackingTouch(ArcSeekBar seekbar) {
                                int targetTw = seekbar.getProgress() * 100 + 2500;
                                allControl("3", String.valueOf(targetTw));

                            }
                        });

                        rpTempBrightness.setChangedListener(new RectProgress.OnProgressChangedListener() {
                            @Override
                            public void onProgressChanged(int resultInt, int floatValue) {
                            }

                            @Override
                            public void onMove(int distance) {

                            }

                            @Override
                            public void onMoveUp(int distance) {
                                // The brightness sent is the distance value RectProgress reports
                                // on release.
                                allControl("2", String.valueOf(distance));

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
                        //开关
                        View.OnClickListener onItemClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the opposite of mIsPowerOn; unlike allOn and allOff, this
                                // call leaves mIsPowerOn as it was.
                                allControl("1", mIsPowerOn ? "0" : "1");

                            }
                        };
                        ivTempIcon.setOnClickListener(onItemClickListener);
                        ivTempOnOff.setOnClickListener(onItemClickListener);
                    }
                })
                .create();
        // Dims the activity window while the popup is open; popOutShadow restores it on dismiss.
        popOutShadow(qpwTempLight);
        qpwTempLight.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Sets window alpha to 0.5 and installs a dismiss listener that sets it back to 1; this
     * replaces any dismiss listener set earlier on the popup.
     */
    private void popOutShadow(PopupWindow popupWindow) {
        // 设置背景颜色变暗
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds a power toggle from the cached oid 1 value, as iv_power does, but posts it as event
     * 4612 on EventBus instead of sending it through BusinessHandle.
     */
    private void sendMqttPowerOnOff(String epid) {
        String currentVal = MyApplication.getInstance().getCurrentDeviceState(epid, OID_POWER);
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, "1".equals(currentVal) ? "0" : "1", "1");

        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * Sends a single live control command; used by the power button and the sliders, not by the
     * save paths.
     */
    private void sendMqttControl(String epid, String oid, String val) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
    }

    //一对一添加
    private void bleSaveScene() {
        // BLE save. Only type 7 rows produce commands, and their values come from the device-state
        // cache rather than a chosen command; other row types are skipped on this path.
        showLoading(15);
        List<MqttCmd> mqttCmds = new ArrayList<>();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            if (scenePageBean.getSceneType() == 7) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                // Each type 7 epid is recorded so beforeList can be reduced to removed devices
                // below.
                afterList.add(deviceViewBean.getEpid());
                int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                // Control type 10 with hex etype 4 uses the stored air-conditioner preset; without
                // one this device adds no command. Commands with an empty epid or oid are dropped.
                if (deviceViewBean.getCtrlType().equals("10") && etypeInt == 4) {
                    //查看预设置表
                    ScenePresetAirConBean bean = presetAirConMap.get(deviceViewBean.getEpid());
                    if (bean != null) {
                        List<MqttCmd> innermqttCmds = beanTransferCmd(bean);
                        for (int index = 0; index < innermqttCmds.size(); index++) {
                            MqttCmd mqttCmd = innermqttCmds.get(index);
                            if ((!StringUtils.isEmpty(mqttCmd.getEpid())) && (!StringUtils.isEmpty(mqttCmd.getOid()))) {
                                mqttCmds.add(mqttCmd);
                            }
                        }
                    }
                } else if ("0x01028605".equals(deviceViewBean.getModel()) || "0x01028705".equals(deviceViewBean.getModel())) {
                    // Models 0x01028605 and 0x01028705 send power first, then one group chosen by
                    // the device oid: 5 sends the device val, 4 the cached oid 4, anything else
                    // cached oids 2 and 3.
                    MqttCmd mqttCmd = new MqttCmd();
                    mqttCmd.setEpid(deviceViewBean.getEpid());
                    mqttCmd.setOid(OID_POWER);
                    mqttCmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_POWER));
                    mqttCmds.add(mqttCmd);

                    if ("5".equals(deviceViewBean.getOid())) {

                        MqttCmd mqttCmd2 = new MqttCmd();
                        mqttCmd2.setEpid(deviceViewBean.getEpid());
                        mqttCmd2.setOid("5");
                        mqttCmd2.setVal(deviceViewBean.getVal());
                        mqttCmds.add(mqttCmd2);

                    } else if ("4".equals(deviceViewBean.getOid())) {
                        //查询当前设备状态 epid val oid
                        MqttCmd mqttCmd4 = new MqttCmd();
                        mqttCmd4.setEpid(deviceViewBean.getEpid());
                        mqttCmd4.setOid("4");
                        mqttCmd4.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4"));
                        mqttCmds.add(mqttCmd4);
                    } else {
                        MqttCmd mqttCmd2 = new MqttCmd();
                        mqttCmd2.setEpid(deviceViewBean.getEpid());
                        mqttCmd2.setOid("2");
                        mqttCmd2.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2"));
                        mqttCmds.add(mqttCmd2);

                        MqttCmd mqttCmd3 = new MqttCmd();
                        mqttCmd3.setEpid(deviceViewBean.getEpid());
                        mqttCmd3.setOid("3");
                        mqttCmd3.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3"));
                        mqttCmds.add(mqttCmd3);

                    }

                } else {

                    // Other devices send one command per distinct epid_oid in their command list;
                    // a later entry with the same key replaces an earlier one, and the value is
                    // the cached state, not the command's val. HashMap key order decides the send
                    // order.
                    Map<String, DeviceIBean> replaceMap = new HashMap<>();//epid_oid 去重
                    for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                        DeviceIBean ibean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                        String deviceIKey = ibean.getEpid() + "_" + ibean.getOid();
                        replaceMap.put(deviceIKey, ibean);
                    }
                    Set<String> groupIdSet = replaceMap.keySet();
                    for (String deviceIKey : groupIdSet) {
                        DeviceIBean ibean = replaceMap.get(deviceIKey);
                        if (ibean == null) {
                            continue;
                        }
                        MqttCmd mqttCmd = new MqttCmd();
                        mqttCmd.setEpid(ibean.getEpid());
                        mqttCmd.setOid(ibean.getOid());
                        mqttCmd.setVal(MyApplication.getInstance().getCurrentDeviceState(ibean.getEpid(), ibean.getOid()));
                        mqttCmds.add(mqttCmd);
                    }
                }
            }
        }
        // The request is a new bean carrying the built commands; linkEps is left unset and
        // fullUpdate is 0.
        MqttSceneAddBean mqttSceneAddBean = new MqttSceneAddBean();
        mqttSceneAddBean.setFloorIndex(this.mqttSceneAddBean.getFloorIndex());
        mqttSceneAddBean.setAreaIndex(this.mqttSceneAddBean.getAreaIndex());
        mqttSceneAddBean.setName(this.mqttSceneAddBean.getName());
        mqttSceneAddBean.setOid(this.mqttSceneAddBean.getOid());
        mqttSceneAddBean.setEps(mqttCmds);
        mqttSceneAddBean.setShortcutFlag(this.mqttSceneAddBean.getShortcutFlag());
        mqttSceneAddBean.setEpsDsc("android ble connect update");
        mqttSceneAddBean.setFullUpdate("0");
        mqttSceneAddBean.setEpid(this.mqttSceneAddBean.getEpid());
        mqttSceneAddBean.setVal(this.mqttSceneAddBean.getVal());

        // beforeList now holds only entry epids no longer among the type 7 rows; the delete chain
        // works through it later.
        beforeList.removeAll(afterList);//这里需要比较前后两个集合里面的设备
        AoogeeApi.getInstance().bleSceneUpdate(mActivity, mqttSceneAddBean, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object obj) throws Exception {
                EpidValResBean respBean = (EpidValResBean) obj;
                loadingDismiss();
                // Status 0 queues each distinct epid of the sent commands in configList and starts
                // the add chain with the scene id from the reply. Other statuses and failures show
                // a toast and stop.
                if ("0".equals(respBean.getStatus())) {
                    for (MqttCmd mqttCmd : mqttCmds) {
                        if (!configList.contains(mqttCmd.getEpid())) {
                            configList.add(mqttCmd.getEpid());
                        }
                    }
                    bleAddSceneIdOneByOne(configList, respBean.getVal());

                } else {
                    BdToastUtil.show("失败，请联系技术人员处理");
                }
            }

            @Override
            public void onFailure(String tag, Object obj) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });


    }

    //蓝牙一对一 添加
    private void bleAddSceneIdOneByOne(List<String> configList, String sceneId) {
        // One step of the add chain. Each call cancels the pending step timeout; when epids remain
        // it arms a new 5-second one, sends sceneAddDev for the head epid and removes it. The next
        // step comes from a 16385/16386 reply or from bleConnectSceneTimeout, whichever comes
        // first. With the queue empty it moves on to the delete chain.
        loadingDismiss();
        mHandler.removeCallbacks(bleConnectSceneTimeout);
        if (configList.size() > 0) {

            mHandler.postDelayed(bleConnectSceneTimeout, 5000L);
            String epid = configList.get(0);
            // An empty epid or scene id drops the head entry at once by recursion, so an empty
            // scene id drains the queue and goes straight to the delete chain with that id.
            if (StringUtils.isEmpty(epid) || StringUtils.isEmpty(sceneId)) {
                configList.remove(0);
                bleAddSceneIdOneByOne(configList, sceneId);
                return;
            }
            BusinessHandle.getInstance(mActivity).sceneAddDev(epid, sceneId);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean != null) {
                showLoading(String.format("场景添加 %s中...", deviceViewBean.getName()), 6);
            } else {
                showLoading(String.format("场景添加 %s中...", epid), 6);
            }
            configList.remove(0);
        } else {
            bleMinusSceneIdOneByOne(beforeList, sceneId);//后面再尝试删除
        }
    }

    //蓝牙一对一 删除
    private void bleMinusSceneIdOneByOne(List<String> configList, String sceneId) {
        // Delete chain over beforeList, stepped the same way as the add chain but with
        // sceneDelDev; once the list is empty the finish step is posted after 1 second.
        loadingDismiss();
        mHandler.removeCallbacks(bleConnectSceneTimeout);
        if (configList.size() > 0) {

            mHandler.postDelayed(bleConnectSceneTimeout, 5000L);
            String epid = configList.get(0);
            BusinessHandle.getInstance(mActivity).sceneDelDev(epid, sceneId);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean != null) {
                showLoading(String.format("场景删除 %s中...", deviceViewBean.getName()), 6);
            } else {
                showLoading(String.format("场景删除 %s中...", epid), 6);
            }
            configList.remove(0);
        } else {
            mHandler.postDelayed(mRunnable, 1000L);//没有第三步，直接等待结束
        }

    }

    /**
     * Fires when a step gets no reply within 5 seconds and resumes whichever phase still has
     * entries, using the val of the scene being edited as scene id; with both lists empty it posts
     * the finish step.
     */
    Runnable bleConnectSceneTimeout = new Runnable() {
        @Override
        public void run() {
            if (configList.size() > 0) {
                bleAddSceneIdOneByOne(configList, mqttSceneAddBean.getVal());
            } else if (beforeList.size() > 0) {
                bleMinusSceneIdOneByOne(beforeList, mqttSceneAddBean.getVal());
            } else {
                mHandler.postDelayed(mRunnable, 1000L);//没有第三步
            }
        }
    };


    /**
     * Save from tv_next, sent with fullUpdate 0.
     */
    private void saveSceneHttp() {
        saveSceneHttp("0");
    }

    /**
     * HTTP save. Rows become two lists: eps with direct commands from types 7 and 2, and linkEps
     * with linked commands from device types 4, 5, 6, 9 and 10 and scene types 1, 3 and 8. The
     * gateway replies with the number of devices to wait for.
     */
    private void saveSceneHttp(String fullUpdate) {
        waitingCnt = 0;
        completeCnt = 0;
        successCnt = 0;
        failCnt = 0;

        List<MqttCmd> eps = new ArrayList<>();
        List<LinkageDeviceTempBean> linkEps = new ArrayList<>();
        if (mAdapter.getItemCount() <= 0) {
            BdToastUtil.show("当前无设备");

            loadingDismiss();
            return;
        }
        // opid numbers linkEps entries in order; only linked rows advance it, so rows of types 5,
        // 7, 1 get opids 0 and 1.
        int index = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            switch (scenePageBean.getSceneType()) {
                case 4:
                case 5:
                case 6:
                case 9:
                case 10: {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    DeviceIBean deviceIBean = deviceViewBean.getCurrentOptDeviceIBean();
                    // A linked device row without a chosen command aborts the whole save with a
                    // toast naming the device; nothing is sent.
                    if (deviceIBean == null) {
                        loadingDismiss();
                        BdToastUtil.show("请先配置" + deviceViewBean.getName());
                        return;
                    }
                    LinkageDeviceTempBean linkageDeviceBean = new LinkageDeviceTempBean();
                    linkageDeviceBean.setOpid(String.valueOf(index));
                    linkageDeviceBean.setEpid(deviceViewBean.getEpid());
                    linkageDeviceBean.setCopid(deviceIBean.getId());//界面设置了-默认了对应值
                    linkageDeviceBean.setOid(deviceIBean.getOid());
                    // The degree sign is stripped, so a value of 26℃ is sent as 26.
                    linkageDeviceBean.setVal(deviceIBean.getVal().replace("℃", ""));
                    linkageDeviceBean.setDelay(String.valueOf(deviceIBean.getDelay()));//没有选就会是0
                    linkEps.add(linkageDeviceBean);
                    index++;

                    break;
                }
                // Type 7 rows are expanded as in bleSaveScene, from the air-conditioner preset or
                // the device-state cache.
                case 7: {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                    Map<String, DeviceIBean> replaceMap = new HashMap<>();//epid_oid 去重
                    int etypeInt = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    if (deviceViewBean.getCtrlType().equals("10") && etypeInt == 4) {
                        //查看预设置表
                        ScenePresetAirConBean bean = presetAirConMap.get(deviceViewBean.getEpid());
                        if (bean != null) {
                            List<MqttCmd> mqttCmds = beanTransferCmd(bean);
                            for (int j = 0; j < mqttCmds.size(); j++) {
                                MqttCmd mqttCmd = mqttCmds.get(j);
                                if ((!StringUtils.isEmpty(mqttCmd.getEpid())) && (!StringUtils.isEmpty(mqttCmd.getOid()))) {
                                    eps.add(mqttCmd);
                                }
                            }
                        }
                    } else if ("0x01028605".equals(deviceViewBean.getModel()) || "0x01028705".equals(deviceViewBean.getModel())) {
                        MqttCmd mqttCmd = new MqttCmd();
                        mqttCmd.setEpid(deviceViewBean.getEpid());
                        mqttCmd.setOid(OID_POWER);
                        mqttCmd.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_POWER));
                        eps.add(mqttCmd);

                        if ("5".equals(deviceViewBean.getOid())) {

                            MqttCmd mqttCmd2 = new MqttCmd();
                            mqttCmd2.setEpid(deviceViewBean.getEpid());
                            mqttCmd2.setOid("5");
                            mqttCmd2.setVal(deviceViewBean.getVal());
                            eps.add(mqttCmd2);

                        } else if ("4".equals(deviceViewBean.getOid())) {
                            //查询当前设备状态 epid val oid
                            MqttCmd mqttCmd4 = new MqttCmd();
                            mqttCmd4.setEpid(deviceViewBean.getEpid());
                            mqttCmd4.setOid("4");
                            mqttCmd4.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4"));
                            eps.add(mqttCmd4);
                        } else {
                            MqttCmd mqttCmd2 = new MqttCmd();
                            mqttCmd2.setEpid(deviceViewBean.getEpid());
                            mqttCmd2.setOid("2");
                            mqttCmd2.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2"));
                            eps.add(mqttCmd2);

                            MqttCmd mqttCmd3 = new MqttCmd();
                            mqttCmd3.setEpid(deviceViewBean.getEpid());
                            mqttCmd3.setOid("3");
                            mqttCmd3.setVal(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "3"));
                            eps.add(mqttCmd3);

                        }

                    } else {
                        for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                            DeviceIBean ibean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                            String deviceIKey = ibean.getEpid() + "_" + ibean.getOid();
                            replaceMap.put(deviceIKey, ibean);
                        }

                        Set<String> groupIdSet = replaceMap.keySet();
                        for (String deviceIKey : groupIdSet) {
                            DeviceIBean ibean = replaceMap.get(deviceIKey);
                            if (ibean == null) {
                                continue;
                            }
                            MqttCmd mqttCmd = new MqttCmd();
                            mqttCmd.setEpid(ibean.getEpid());
                            mqttCmd.setOid(ibean.getOid());
                            mqttCmd.setVal(MyApplication.getInstance().getCurrentDeviceState(ibean.getEpid(), ibean.getOid()));
                            eps.add(mqttCmd);
                        }
                    }

                    break;
                }
                // Scene rows are sent as linked entries with oid 0 and the scene command's id as
                // copid.
                case 1:
                case 3:
                case 8: {
                    DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();

                    LinkageDeviceTempBean linkageDeviceBean = new LinkageDeviceTempBean();
                    linkageDeviceBean.setOpid(String.valueOf(index));
                    linkageDeviceBean.setEpid(deviceIBean.getEpid());
                    linkageDeviceBean.setCopid(deviceIBean.getId());//界面设置了-默认了对应值
                    linkageDeviceBean.setOid("0");
                    linkageDeviceBean.setVal(deviceIBean.getVal().replace("℃", ""));


                    linkageDeviceBean.setDelay(String.valueOf(deviceIBean.getDelay()));//没有选就会是0
                    linkEps.add(linkageDeviceBean);
                    index++;
                    break;
                }
                // Type 2 rows send the scene command's own oid and val as a direct command,
                // without a delay.
                case 2: {
                    DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                    MqttCmd mqttCmd = new MqttCmd();
                    mqttCmd.setEpid(deviceIBean.getEpid());

                    mqttCmd.setOid(deviceIBean.getOid());
                    mqttCmd.setVal(deviceIBean.getVal());
                    eps.add(mqttCmd);
                    break;
                }
            }
        }

        MqttSceneAddBean mqttSceneAddBean = new MqttSceneAddBean();
        // Without a gateway bean, the gateway mac passed in is used.
        mqttSceneAddBean.setRealSn(gateway != null ? gateway.getGwMac() : gw);
        mqttSceneAddBean.setFloorIndex(this.mqttSceneAddBean.getFloorIndex());
        mqttSceneAddBean.setAreaIndex(this.mqttSceneAddBean.getAreaIndex());
        mqttSceneAddBean.setName(this.mqttSceneAddBean.getName());
        mqttSceneAddBean.setEpid(this.mqttSceneAddBean.getEpid());
        mqttSceneAddBean.setOid(this.mqttSceneAddBean.getOid());
        mqttSceneAddBean.setVal(this.mqttSceneAddBean.getVal());
        mqttSceneAddBean.setShortcutFlag(this.mqttSceneAddBean.getShortcutFlag());
        mqttSceneAddBean.setEps(eps);
        mqttSceneAddBean.setLinkEps(linkEps);//原始命令加延迟传输.没有配的话就是0
        mqttSceneAddBean.setEpsDsc("epsDescribe");//场景描述，场景概述
        // fullUpdate is 0 from tv_next and 1 from tv_fullUpdate.
        mqttSceneAddBean.setFullUpdate(fullUpdate);
        AoogeeApi.getInstance().postSceneSave2GW(this, mqttSceneAddBean, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object obj) throws Exception {
                SaveSceneResBean respBean = (SaveSceneResBean) obj;
                // On status 0 with a positive count, the finish step is armed at 10 seconds and
                // moved by each 4385/4386 reply; with a count of 0 nothing is awaited and the
                // screen closes at once, refreshing only the app data.
                if ("0".equals(respBean.getStatus())) {
                    waitingCnt = respBean.getCnt();
                    if (waitingCnt > 0) {
                        mHandler.postDelayed(mRunnable, 10000L);
                    } else {
                        BdToastUtil.show("已修改");
                        EventBus.getDefault().post(new MessageEvent(21, ModifySceneDeviceSetActivity.this.mqttSceneAddBean));
                        AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app", gateway != null ? gateway.getGwMac() : gw, null);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    BdToastUtil.show(respBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object obj) {
                // A failure shows the server message; the disabled save button comes back through
                // mDelay.
                SaveSceneResBean respBean = (SaveSceneResBean) obj;
                BdToastUtil.show(respBean.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("平台保存失败。请联系技术人员");
            }
        });

    }

    private void saveSceneDaliHttp() {
        saveSceneDaliHttp("0");
    }

    /**
     * HTTP save for a gateway of model 0x010C8704. Every adapter row object is cast to
     * DeviceViewBean, so the list must hold device rows only, and gateway must be non-null, which
     * the caller's model check ensures.
     */
    private void saveSceneDaliHttp(String fullUpdate) {
        waitingCnt = 0;
        completeCnt = 0;
        successCnt = 0;
        failCnt = 0;

        List<MqttCmd> eps = new ArrayList<>();
        // Commands of all rows share one map by epid_oid, so a key found on several rows is sent
        // once, with the cached state value.
        Map<String, DeviceIBean> replaceMap = new HashMap<>();//epid_oid 去重
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            ScenePageBean scenePageBean = mAdapter.getItem(i);
            DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
            for (int j = 0; j < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); j++) {
                DeviceIBean ibean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(j);
                String deviceIKey = ibean.getEpid() + "_" + ibean.getOid();
                replaceMap.put(deviceIKey, ibean);
            }
        }
        Set<String> groupIdSet = replaceMap.keySet();
        for (String deviceIKey : groupIdSet) {
            DeviceIBean ibean = replaceMap.get(deviceIKey);
            if (ibean == null) {
                continue;
            }
            MqttCmd mqttCmd = new MqttCmd();
            mqttCmd.setEpid(ibean.getEpid());
            mqttCmd.setOid(ibean.getOid());
            mqttCmd.setVal(MyApplication.getInstance().getCurrentDeviceState(ibean.getEpid(), ibean.getOid()));
            eps.add(mqttCmd);
        }

        DaliSceneReqBean mqttSceneDaliAddBean = new DaliSceneReqBean();
        mqttSceneDaliAddBean.setFloorIndex(this.mqttSceneAddBean.getFloorIndex());
        mqttSceneDaliAddBean.setAreaIndex(this.mqttSceneAddBean.getAreaIndex());
        mqttSceneDaliAddBean.setGwEpid(gateway.getEpid());
        mqttSceneDaliAddBean.setName(this.mqttSceneAddBean.getName());
        mqttSceneDaliAddBean.setEpid(this.mqttSceneAddBean.getEpid());
        mqttSceneDaliAddBean.setOid(this.mqttSceneAddBean.getOid());
        mqttSceneDaliAddBean.setVal(this.mqttSceneAddBean.getVal());
        mqttSceneDaliAddBean.setEps(eps);
        mqttSceneDaliAddBean.setEpsDsc("epsDescribe");//场景描述，场景概述
        mqttSceneDaliAddBean.setFullUpdate(fullUpdate);
        AoogeeApi.getInstance().postSceneDaliSave2GW(this, mqttSceneDaliAddBean, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object obj) throws Exception {
                SaveSceneResBean respBean = (SaveSceneResBean) obj;
                if ("0".equals(respBean.getStatus())) {
                    waitingCnt = respBean.getCnt();
                    // Unlike saveSceneHttp, the finish step is armed even for a count of 0, so the
                    // screen closes after 10 seconds unless replies move it.
                    mHandler.postDelayed(mRunnable, 10000L);
                } else {
                    BdToastUtil.show(respBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Expands an air-conditioner preset into five commands for one epid: oid 1 on/off, 2
     * temperature, 3 mode, 4 speed and 9 direction, in that order. Values pass through unchecked;
     * callers drop commands with an empty epid or oid.
     */
    private List<MqttCmd> beanTransferCmd(ScenePresetAirConBean presetAirConBean) {
        List<MqttCmd> mqttCmds = new ArrayList<>();

        MqttCmd cmd = new MqttCmd();
        cmd.setEpid(presetAirConBean.getAcEpid());
        cmd.setOid("1");
        String onoff = presetAirConBean.getOnoff();
        cmd.setVal(onoff);
        mqttCmds.add(cmd);

        MqttCmd cmd1 = new MqttCmd();
        cmd1.setEpid(presetAirConBean.getAcEpid());
        cmd1.setOid("2");
        String temp = presetAirConBean.getTemp();
        cmd1.setVal(temp);
        mqttCmds.add(cmd1);

        MqttCmd cmd2 = new MqttCmd();
        cmd2.setEpid(presetAirConBean.getAcEpid());
        cmd2.setOid("3");
        String mode = presetAirConBean.getMode();
        cmd2.setVal(mode);
        mqttCmds.add(cmd2);

        MqttCmd cmd3 = new MqttCmd();
        cmd3.setEpid(presetAirConBean.getAcEpid());
        cmd3.setOid("4");
        String speed = presetAirConBean.getSpeed();
        cmd3.setVal(speed);
        mqttCmds.add(cmd3);

        MqttCmd cmd4 = new MqttCmd();
        cmd4.setEpid(presetAirConBean.getAcEpid());
        cmd4.setOid("9");
        String dir = presetAirConBean.getDir();
        cmd4.setVal(dir);
        mqttCmds.add(cmd4);

        return mqttCmds;
    }

    /**
     * Handles results from the device picker and the air-conditioner preset screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DEVICE_LIST) {
            if (resultCode == RESULT_OK) {
                List<ScenePageBean> tempDataList = new ArrayList<>();
                // RESULT_OK strings use the epid_oid_val_delay_id_type layout also used for
                // sceneMinusDevList. Example: E1_0_5_1000_12_1 gives a type 1 row for the scene at
                // epid E1, val 5, with delay 1000 and id 12.
                List<String> selectStringList = (List<String>) data.getSerializableExtra("key_selected_bean");
                if (selectStringList == null) {
                    selectStringList = new ArrayList<>();
                }
                for (int i = 0; i < selectStringList.size(); i++) {
                    String epidStatusType = selectStringList.get(i);
                    String[] temp = epidStatusType.split("_");

                    // A type outside the listed cases leaves the row object null, and convert then
                    // skips that row.
                    int type = Integer.parseInt(temp[temp.length - 1]);//最后一段为场景类型
                    ScenePageBean scenePageBean = new ScenePageBean();
                    scenePageBean.setSceneType(type);
                    switch (type) {
                        case 1:
                        case 2:
                        case 8: {
                            // setDelay and setId are applied to the object getSceneByEpidVal
                            // returns, without the deepCopy that initData uses.
                            DeviceIBean deviceIBean = IndexUtil.getSceneByEpidVal(temp[0], temp[2]);
                            deviceIBean.setDelay(Integer.parseInt(temp[3]));
                            deviceIBean.setId(temp[4]);
                            scenePageBean.setObject(deviceIBean);
                            break;
                        }
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 10: {
                            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(temp[0]);
                            scenePageBean.setObject(deviceViewBean);
                            break;
                        }
                    }
                    tempDataList.add(scenePageBean);
                }

                // New rows are appended at the end of the adapter list; updateAdapterList then
                // sorts dataList.
                mAdapter.addData(tempDataList);
                updateAdapterList();
            } else if (resultCode == RESULT_DALI) {
                List<ScenePageBean> tempDataList = new ArrayList<>();
                // RESULT_DALI returns bare epids, each added as a type 7 row.
                List<String> selectStringList = (List<String>) data.getSerializableExtra("key_device_epid_list");
                if (selectStringList == null) {
                    selectStringList = new ArrayList<>();
                }
                for (int i = 0; i < selectStringList.size(); i++) {
                    String epid = selectStringList.get(i);
                    ScenePageBean scenePageBean = new ScenePageBean();
                    scenePageBean.setObject(IndexUtil.getDeviceByEpid(epid));
                    scenePageBean.setSceneType(7);
                    tempDataList.add(scenePageBean);

                }

                mAdapter.addData(tempDataList);
                updateAdapterList();
            }
        } else if (requestCode == REQUEST_CODE_PRESET_AIR_CON) {
            if (resultCode == RESULT_OK) {
                String epid = data.getStringExtra("key_device_epid");
                ScenePresetAirConBean presetAirConBean = (ScenePresetAirConBean) data.getSerializableExtra("key_preset_bean");

                // Stores or replaces the preset for this epid; it takes effect at the next save.
                presetAirConMap.put(epid, presetAirConBean);
            }
        }

    }

    /**
     * Sorts dataList by zone id in descending order, so zone 5 comes before zone 3. Types outside
     * the listed ones count as zone 0, and zone ids must parse as integers.
     */
    private void updateAdapterList() {
        Collections.sort(dataList, new Comparator<ScenePageBean>() {
            // 按区域排序
            public int compare(ScenePageBean e1, ScenePageBean e2) {
                int val1 = 0;
                int val2 = 0;
                if (e1.getSceneType() == 7 || e1.getSceneType() == 6
                        || e1.getSceneType() == 5 || e1.getSceneType() == 9
                        || e1.getSceneType() == 10) {
                    val1 = Integer.parseInt(((DeviceViewBean) e1.getObject()).getZoneId());
                } else if (e1.getSceneType() == 1 || e1.getSceneType() == 2 || e1.getSceneType() == 3) {
                    val1 = Integer.parseInt(((DeviceIBean) e1.getObject()).getZoneId());
                }
                if (e2.getSceneType() == 7 || e2.getSceneType() == 6
                        || e2.getSceneType() == 5 || e2.getSceneType() == 9
                        || e2.getSceneType() == 10) {
                    val2 = Integer.parseInt(((DeviceViewBean) e2.getObject()).getZoneId());
                } else if (e2.getSceneType() == 1 || e2.getSceneType() == 2 || e2.getSceneType() == 3) {
                    val2 = Integer.parseInt(((DeviceIBean) e2.getObject()).getZoneId());
                }
                return val2 - val1;
            }
        });
    }

    /**
     * Shows the copy/delete menu as a dropdown shifted 20 pixels up from its anchor and stores it
     * in qpw so the item listener can close it.
     */
    private void showMenuPopupWindow(View v, OnItemClickListener listener) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border, null);
        RecyclerView rv = contentView.findViewById(R.id.recyclerView);
        //设置Adapter
        TextAdapter textAdapter = new TextAdapter(R.layout.item_text, menuList);
        rv.setAdapter(textAdapter);

        //设置布局管理器
        rv.setLayoutManager(new LinearLayoutManager(mActivity));
        textAdapter.setOnItemClickListener(listener);
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .create();
        qpw.showAsDropDown(v, 0, -20);
    }

    /**
     * Latest button re-enable task posted by tv_next or tv_fullUpdate; onDestroy removes this one.
     */
    Runnable mDelay;

    /**
     * Removes the finish step and the latest re-enable task from mHandler so neither runs after
     * the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.removeCallbacks(mDelay);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_scene_device_set;
    }
}
