/*
 * Edits one button of a panel device: the user picks a button from a grid, changes its name,
 * action, bound device or scene, and for the 0x010A8601 model a knob action, then saves. Pending
 * edits live in the *Modify fields and isModify* flags of the selected PanelBtnBean (currentBean)
 * and are copied into the committed fields only when a save path runs. With BLE connected or on
 * the 0x010A8601 model, saving goes straight to the MQTT bind; otherwise saveKeypadBind compares
 * the old and new binding's gateway with the panel's. It then sends an MQTT bind (whose reply in
 * onMoonEvent triggers the HTTP update), an HTTP update alone, or both. updateConfigUI must run
 * whenever the selection or its binding changes, because it also recomputes originalSameGateway,
 * which saveKeypadBind reads.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.response.PanelBindDeviceResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindSceneActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DevicePanelConfigActivity extends BaseSupportActivity {
    /**
     * Bundle keys read in initParams: the panel's epid, the initially selected button index and
     * the key count used for the 0x01128620 model. KEY_DEVICE_BEAN is also the extra name for the
     * device or scene passed to and returned from the picker screens.
     */
    public static final String KEY_DEVICE_BEAN_EPID = "DevicePanelConfigActivikey_device_bean_epid";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_POSITION = "key_position";
    public static final String KEY_FK20_NUM = "key_fk20_num";
    private static final String TAG = "DevicePanelConfigActivi";
    /**
     * Request codes that onActivityResult uses to tell apart which picker returned.
     */
    private final int REQUEST_CODE_ACTION = 101;
    private final int REQUEST_CODE_DEVICE = 102;
    private final int REQUEST_CODE_SCENE = 103;
    private final int REQUEST_CODE_KNOB = 104;
    private final String OID_BIND = "200";

    /**
     * originalSameGateway is set by updateConfigUI from the committed binding, afterSameGateway by
     * saveKeypadBind from the pending one; saveKeypadBind picks one of four save routes from the
     * pair.
     */
    boolean originalSameGateway, afterSameGateway;
    RecyclerView recyclerView;
    TextView tvConfigName, tvConfigAction, tvConfigDevice, tvConfigScene, tvSave;
    LinearLayout llDevice, llScene;
    LinearLayout llKnob;
    TextView tvKnobAction;
    /**
     * The button being edited; it is an element of mList, so every setter called on it changes the
     * list entry in place.
     */
    PanelBtnBean currentBean;
    DeviceViewBean deviceViewBean;
    /**
     * Initial selection from the extras; onMoonEvent declares a local of the same name for the key
     * index in the reply.
     */
    int position;
    private int fk20KeyNum, fk20KeyCombine;

    LoginInfo loginInfo;
    ConfigAdapter mAdapter;
    /**
     * One PanelBtnBean per physical key; initData builds it so that each entry's keyId is its own
     * index, which onMoonEvent, bindPanelKey and the HTTP callback rely on when they parse keyId
     * to index the list.
     */
    List<PanelBtnBean> mList = new ArrayList<>(), _list = new ArrayList<>();
    AffairManager mAffairManager = new AffairManager();
    /**
     * Copied from the advanced setting in initData; when true, the save button works even with no
     * pending change.
     */
    boolean repeat = false;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Only events of type 4374 are parsed as a panel bind reply; all others are left to the
        // base class.
        if (messageEvent.getType() != 4374)
            return;

        // The MQTT param is serialized back to JSON and parsed again, turning the untyped payload
        // into a PanelBindDeviceResBean.
        String result = JSON.toJSONString(((MqttResponse) messageEvent.getContent()).getParam());
        PanelBindDeviceResBean bean = JSONObject.parseObject(result, PanelBindDeviceResBean.class);
        // The reply's keyId is used as an index into mList; an index past the end skips the
        // update, and a non-numeric keyId throws NumberFormatException.
        int position = Integer.parseInt(bean.getKeyId());
        if (mList.size() > position) {
            // State "0" means the device accepted the bind, so the pending action and then the
            // pending target are committed; any other state only shows a failure toast.
            if ("0".equals(bean.getState())) {
                PanelBtnBean pbb = mList.get(position);
                if (pbb.isModifyAction()) {
                    pbb.setActionBean(pbb.getActionBeanModify());
                }
                String gw = "";
                // The branch reads the action just committed: 11 commits the pending scene and
                // takes the gateway of the scene's device, 255 has no target and goes to HTTP at
                // once, and any other id commits the pending device and takes its gateway.
                if (11 == pbb.getActionBean().getActionId()) {
                    //新绑定的是场景
                    DeviceIBean bind = pbb.isModifyDevice() ? pbb.getDeviceIBeanModify() : pbb.getDeviceIBean();
                    pbb.setDeviceIBean(bind);
                    gw = IndexUtil.getDeviceByEpid(bind.getEpid()).getGwMac();
                } else if (255 == pbb.getActionBean().getActionId()) {
                    gw = "";

                    updatePanelByHttp(bean, pbb);
                } else {
                    //新绑定的是设备
                    DeviceViewBean bind = pbb.isModifyDevice() ? pbb.getDeviceViewBeanModify() : pbb.getDeviceViewBean();
                    pbb.setDeviceViewBean(bind);
                    gw = bind != null ? bind.getGwMac() : "";
                }
                // Flags are cleared before updateConfigUI so the panel shows the committed values
                // and originalSameGateway is recomputed against the new binding.
                pbb.setModifyAction(false);
                pbb.setModifyDevice(false);
                updateConfigUI(pbb);
                //处理http
                if (deviceViewBean.getGwMac().equals(gw) || deviceViewBean.getModel().equals("0x010A8601")) {
                    updatePanelByHttp(bean, pbb);
                }
            } else {
                BdToastUtil.show("保存失败，请重试");
            }
        }
        // Runs for every 4374 reply, including failed or out-of-range ones, so the spinner started
        // by the save never stays up.
        loadingDismiss();
    }

    @Override
    protected void initParams(Bundle data) {
        super.initParams(data);
        // The panel is looked up by epid from the extras; a null result is caught in initData,
        // which then closes the screen.
        deviceViewBean = IndexUtil.getDeviceByEpid(data.getString(KEY_DEVICE_BEAN_EPID));
        position = data.getInt(KEY_POSITION, 0);
        // Defaults to 8 keys when the caller passes no count.
        fk20KeyNum = data.getInt(KEY_FK20_NUM, 8);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_panel_config;
    }

    @Override
    public void initView() {
        initTitle();

        // Every clickable view registers this activity as its listener, so all clicks arrive in
        // viewClickEvent.
        recyclerView = findView(R.id.recyclerView);
        tvConfigName = findView(R.id.tv_config_name);
        tvConfigName.setOnClickListener(this);
        tvConfigAction = findView(R.id.tv_config_action);
        tvConfigAction.setOnClickListener(this);
        tvConfigDevice = findView(R.id.tv_config_device);
        tvConfigDevice.setOnClickListener(this);
        tvConfigScene = findView(R.id.tv_config_scene);
        tvConfigScene.setOnClickListener(this);
        llDevice = findView(R.id.ll_device);
        llScene = findView(R.id.ll_scene);
        tvSave = findView(R.id.tv_next);
        tvSave.setOnClickListener(this);

        llKnob = findView(R.id.ll_knob);
        tvKnobAction = findView(R.id.tv_config_knob_action);
        tvKnobAction.setOnClickListener(this);
    }

    private void initTitle() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText("按键设置");
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_config_name:
                // The rename dialog stores its text in nameModify; modifyName is true only when it
                // differs from the committed name, so typing the old name back drops the pending
                // rename. The grid shows getName, so its label changes only after a successful
                // save.
                BdDialogUtil.createEditTextDialog(mActivity, "修改名称", "确定", "取消",
                        "修改名称", tvConfigName.getText().toString(), new BdDialogUtil.EditTextListener() {
                            @Override
                            public void onConfirm(String data) {
                                currentBean.setNameModify(data);
                                currentBean.setModifyName(!currentBean.getName().equals(currentBean.getNameModify()));
                                updateConfigUI(currentBean);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onTextEmpty() {
                                BdToastUtil.show("请输入名称");
                            }
                        }).show();
                break;
            case R.id.tv_config_action:
                // The action picker gets the pending action if there is one, otherwise the
                // committed one, plus the bound device and the parent panel; the knob flag false
                // asks for a button action.
                Bundle actionData = new Bundle();
                if (currentBean != null) {
                    actionData.putSerializable("action_bean", currentBean.isModifyAction() ? currentBean.getActionBeanModify() : currentBean.getActionBean());
                }
                actionData.putSerializable(KEY_DEVICE_BEAN, currentBean.isModifyDevice() ? currentBean.getDeviceViewBeanModify() : currentBean.getDeviceViewBean());
                actionData.putSerializable("key_parent_device_bean", deviceViewBean);
                actionData.putBoolean("key_action_is_knob", false);
                startActivityForResult(DevicePanelConfigActionActivity.class, actionData, REQUEST_CODE_ACTION);
                break;
            case R.id.tv_config_knob_action:
                // The knob picker gets the current knob action and the knob flag true; its result
                // comes back under "knob_action_bean".
                Bundle knobData = new Bundle();
                if (currentBean != null) {
                    knobData.putSerializable("action_bean", currentBean.getAbKnob());
                }
                knobData.putSerializable(KEY_DEVICE_BEAN, currentBean.isModifyDevice() ? currentBean.getDeviceViewBeanModify() : currentBean.getDeviceViewBean());
                knobData.putSerializable("key_parent_device_bean", deviceViewBean);
                knobData.putBoolean("key_action_is_knob", true);
                startActivityForResult(DevicePanelConfigActionActivity.class, knobData, REQUEST_CODE_KNOB);
                break;
            case R.id.tv_config_device:
                Bundle deviceData = new Bundle();
                // The pending device is passed when either the device or the action was modified,
                // because choosing a new action id clears the pending device to null, so the
                // picker then opens with nothing preselected.
                deviceData.putSerializable(KEY_DEVICE_BEAN, (currentBean.isModifyDevice() || currentBean.isModifyAction()) ? currentBean.getDeviceViewBeanModify() : currentBean.getDeviceViewBean());
                deviceData.putString("key_gw_mac", deviceViewBean.getGwMac());
                ActionBean ab = currentBean.isModifyAction() ? currentBean.getActionBeanModify() : currentBean.getActionBean();
                deviceData.putSerializable("key_action_bean", ab);
                // For the 0x010A8601 model the picker is limited by etype list: actions 14 and 15
                // get "05", every other action gets "02,03,04", and device groups are shown.
                if (deviceViewBean.getModel().equals("0x010A8601")) {
                    if (ab.getActionId() == 14 || ab.getActionId() == 15) {
                        deviceData.putString("key_etype", "05");
                    } else if (ab.getActionId() == 3) {
                        deviceData.putString("key_etype", "02,03,04");
                    } else {
                        deviceData.putString("key_etype", "02,03,04");
                    }
                    deviceData.putBoolean("key_show_group", true);
                }
                deviceData.putSerializable("key_parent_device_bean", deviceViewBean);
                startActivityForResult(PanelBindDeviceActivity.class, deviceData, REQUEST_CODE_DEVICE);
                break;
            case R.id.tv_config_scene:
                Bundle sceneData = new Bundle();
                // Mirrors the device case for scenes: the pending scene is sent after any device
                // or action change, otherwise the committed scene.
                sceneData.putSerializable("key_scene_bean", (currentBean.isModifyDevice() || currentBean.isModifyAction()) ? currentBean.getDeviceIBeanModify() : currentBean.getDeviceIBean());
                sceneData.putSerializable("key_device_bean", deviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, sceneData, REQUEST_CODE_SCENE);
                break;
            case R.id.tv_next:
                // With no pending change and repeat off, nothing is sent. With BLE connected or on
                // the 0x010A8601 model the gateway comparison is skipped and sameGatewaySave runs
                // directly.
                if (currentBean.isModifyName() || currentBean.isModifyAction() || currentBean.isModifyDevice() || currentBean.isModifyKnob() || repeat) {
                    if (CommonToolUtils.isBleConnect()) {
                        sameGatewaySave();
                    } else {
                        if (deviceViewBean.getModel().equals("0x010A8601")) {
                            sameGatewaySave();
                        } else {
                            saveKeypadBind(currentBean);
                        }
                    }
                } else {
                    BdToastUtil.show("未修改数据");
                }
                break;
        }
    }

    /**
     * Works out afterSameGateway for the pending target and compares it with originalSameGateway
     * to choose the save route; a missing scene or device stops here with a toast before anything
     * is committed or sent.
     */
    private void saveKeypadBind(PanelBtnBean pbb) {
        ActionBean ab = pbb.isModifyAction() ? pbb.getActionBeanModify() : pbb.getActionBean();
        if (11 == ab.getActionId()) {
            //新绑定的是场景
            DeviceIBean bind = pbb.isModifyDevice() ? pbb.getDeviceIBeanModify() : pbb.getDeviceIBean();
            if (bind == null) {
                BdToastUtil.show("未选择场景");
                return;
            }

            // deviceViewBeanThis only guards the comparison; the gateway actually compared is that
            // of the deviceViewBean field.
            DeviceViewBean deviceViewBeanThis = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
            DeviceViewBean deviceViewBeanBind = IndexUtil.getDeviceByEpid(bind.getEpid());
            if (deviceViewBeanBind != null && deviceViewBeanThis != null) {
                afterSameGateway = deviceViewBean.getGwMac().equals(deviceViewBeanBind.getGwMac());
            }
        } else if (255 == ab.getActionId()) {
            // A disabled key has no target, so it counts as on the panel's gateway.
            afterSameGateway = true;
        } else {
            //新绑定的是设备
            DeviceViewBean bind = pbb.isModifyDevice() ? pbb.getDeviceViewBeanModify() : pbb.getDeviceViewBean();
            // The device selection is committed only after the null check.
            if (bind == null) {
                BdToastUtil.show("未选择设备");
                return;
            }
            pbb.setDeviceViewBean(bind);
            afterSameGateway = (deviceViewBean.getGwMac().equals(bind.getGwMac()));
        }
        // Commits the pending action now; isModifyAction stays true, so later reads of the pending
        // action still return the same bean.
        if (pbb.isModifyAction()) {
            pbb.setActionBean(pbb.getActionBeanModify());
        }
        // Same→same sends only the MQTT bind; same→other clears the key on the panel by MQTT and
        // writes HTTP; other→same deletes the HTTP record first; other→other writes HTTP only.
        if (originalSameGateway) {
            if (afterSameGateway) {
                sameGatewaySave();
            } else {
                // The unbind is sent without waiting for its reply before the cross-gateway HTTP
                // write starts.
                unbindPanelKey();
                differentGatewaySave();
            }
        } else {
            if (afterSameGateway) {
                // Moving back onto the panel's gateway: the HTTP-side record is deleted first, and
                // the local MQTT bind runs only when the delete answers "0" or "-5"; any other
                // status or failure leaves the save undone and says so.
                AoogeeApi.getInstance().delPanelInfo(mActivity, deviceViewBean.getEpid(), pbb.getKeyId(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String flag, Object dataObj) throws Exception {
                        EntityBase222 eb = (EntityBase222) dataObj;
                        if ("0".equals(eb.getStatus()) || "-5".equals(eb.getStatus())) {
                            sameGatewaySave();
                        } else {
                            BdToastUtil.show("保存失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(String flag, Object dataObj) {
                        BdToastUtil.show("保存失败，请重试");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
            } else {
                differentGatewaySave();
            }
        }
    }

    /**
     * Action 255 or 0 clears the key over MQTT; any other action goes through bindPanelKey when
     * there is a pending change. A NullPointerException while reading the action, as when neither
     * action bean is set, also falls back to the unbind.
     */
    private void sameGatewaySave() {
        try {
            int id = currentBean.isModifyAction() ? currentBean.getActionBeanModify().getActionId() : currentBean.getActionBean().getActionId();
            if (id != 255 && id != 0) {
                if (currentBean.isModifyName() || currentBean.isModifyAction() || currentBean.isModifyDevice() || currentBean.isModifyKnob() || repeat) {
                    bindPanelKey();
                } else {
                    BdToastUtil.show("未修改数据");
                }
            } else {
                showLoading("正在保存");
                unbindPanelKey();
            }
        } catch (NullPointerException e) {
            unbindPanelKey();
        }
    }

    /**
     * Commits the pending scene or device that matches the action and writes the HTTP record
     * directly with no MQTT message; for action 255 nothing is committed before the write.
     */
    private void differentGatewaySave() {
        int id = currentBean.isModifyAction() ? currentBean.getActionBeanModify().getActionId() : currentBean.getActionBean().getActionId();
        if (11 == id) {
            //新绑定的是场景
            DeviceIBean bind = currentBean.isModifyDevice() ? currentBean.getDeviceIBeanModify() : currentBean.getDeviceIBean();
            currentBean.setDeviceIBean(bind);
        } else if (255 != id) {
            //新绑定的是设备
            DeviceViewBean bind = currentBean.isModifyDevice() ? currentBean.getDeviceViewBeanModify() : currentBean.getDeviceViewBean();
            currentBean.setDeviceViewBean(bind);
        }
        //直接改http
        updatePanelByHttp(deviceViewBean.getEpid(), currentBean.getKeyId(), currentBean);
    }

    private void bindPanelKey() {
        // The local deviceViewBean below is the button's target device and hides the panel field,
        // which is reached through this.deviceViewBean in this method.
        PanelBtnBean pbb = currentBean;
        //action ui保存过了, 取这边修改过的数据
        ActionBean bind = pbb.isModifyAction() ? pbb.getActionBeanModify() : pbb.getActionBean();
        //设备
        DeviceViewBean deviceViewBean = pbb.isModifyDevice() ? pbb.getDeviceViewBeanModify() : pbb.getDeviceViewBean();
        //场景
        DeviceIBean deviceIBean = pbb.isModifyDevice() ? pbb.getDeviceIBeanModify() : pbb.getDeviceIBean();

        // Target changes go to the device over MQTT and the HTTP record is written later from
        // onMoonEvent; action 0 is refused as incomplete.
        if (currentBean.isModifyDevice() || currentBean.isModifyAction() || currentBean.isModifyKnob() || repeat) { //修改设备信息, 直接调mqtt下发, 由回调改http
            if (bind.getActionId() == 0) {
                BdToastUtil.show("请完成设置");
            } else if (bind.getActionId() == 11) {
                if (deviceIBean == null) {
                    BdToastUtil.show("请完成设置");
                    return;
                }

                //场景
                showLoading("正在保存");
                // A scene bind sends the panel epid, the key id, the scene's epid and its val.
                sendMqttBindScene(this.deviceViewBean.getEpid(), currentBean.getKeyId(), deviceIBean.getEpid(), deviceIBean.getVal());
            } else {
                if (deviceViewBean == null) {
                    BdToastUtil.show("请完成设置");
                    return;
                }

                //设备
                showLoading("正在保存");
                // The 0x010A8601 model also sends the knob action id, or 255 when no knob action
                // is set; the finally block makes the send happen on both paths.
                if (this.deviceViewBean.getModel().equals("0x010A8601")) { //音序器(上一步选择的设备)
                    String gressCmd = "255";
                    try {
                        gressCmd = String.valueOf(currentBean.getAbKnob().getActionId());
                    } catch (NullPointerException e) {
                        gressCmd = "255";
                    } finally {
                        sendMqttT31BindDevice(this.deviceViewBean.getEpid(), deviceViewBean.getEpid(), currentBean.getKeyId(), String.valueOf(bind.getActionId()), gressCmd);
                    }
                } else {
                    sendMqttBindDevice(this.deviceViewBean.getEpid(), deviceViewBean.getEpid(), currentBean.getKeyId(), String.valueOf(bind.getActionId()));
                }
            }
        } else if (currentBean.isModifyName() && !currentBean.isModifyDevice() && !currentBean.isModifyAction()) {
            if (currentBean.getActionBean() == null) {
                BdToastUtil.show("请完成设置");
                return;
            }
            int position = Integer.parseInt(currentBean.getKeyId());
            PanelBtnBean _bean = mList.get(position);
            _bean.setName(_bean.getNameModify());
            updatePanelByHttp(this.deviceViewBean.getEpid(), currentBean.getKeyId(), _bean);
        }
    }

    /**
     * Clears the key by binding it to epid "1" with control 255, matching the actor "1" the HTTP
     * record uses for a disabled key; the 0x010A8601 model keeps its current knob action or 255.
     */
    private void unbindPanelKey() {
        if (deviceViewBean.getModel().equals("0x010A8601")) { //音序器
            String gressCmd;
            try {
                gressCmd = String.valueOf(currentBean.getAbKnob().getActionId());
            } catch (NullPointerException e) {
                gressCmd = "255";
            }
            sendMqttT31BindDevice(deviceViewBean.getEpid(), "1", currentBean.getKeyId(), "255", gressCmd);
        } else {
            sendMqttBindDevice(deviceViewBean.getEpid(), "1", currentBean.getKeyId(), "255");
        }
    }

    public void sendMqttBindDevice(String epid, String epidBind, String keyId, String controlBind) {
        // Parameter order differs from bindDevMsg, which takes keyId before the bound epid.
        BusinessHandle.getInstance(mActivity).bindDevMsg(epid, keyId, epidBind, controlBind);
    }

    public void sendMqttT31BindDevice(String epid, String epidBind, String keyId, String controlBind, String controlKnob) {
        // controlKnob must be a decimal number string; anything else throws NumberFormatException
        // here.
        BusinessHandle.getInstance(mActivity).t31BindDevMsg(epid, epidBind, keyId, controlBind, Integer.parseInt(controlKnob));
    }

    public void sendMqttBindScene(String epid, String keyId, String sceneId, String sceneVal) {
        BusinessHandle.getInstance(mActivity).bindSceneMsg(epid, keyId, sceneId, sceneVal);
    }

    private void updatePanelByHttp(PanelBindDeviceResBean eventBean, PanelBtnBean pbb) {
        // Takes the panel epid and key id from the MQTT reply instead of from the screen state.
        updatePanelByHttp(eventBean.getEpid(), eventBean.getKeyId(), pbb);
    }

    /**
     * Commits the pending action and then the target that matches it (scene for 11, device
     * otherwise), clears both flags and continues with the key id as a string.
     */
    private void updatePanelByHttp(String epid, int keyId, PanelBtnBean pbb) {
        if (pbb.isModifyAction()) {
            pbb.setActionBean(pbb.getActionBeanModify());
        }
        if (11 == pbb.getActionBean().getActionId()) {
            pbb.setDeviceIBean(pbb.isModifyDevice() ? pbb.getDeviceIBeanModify() : pbb.getDeviceIBean());
        } else {
            pbb.setDeviceViewBean(pbb.isModifyDevice() ? pbb.getDeviceViewBeanModify() : pbb.getDeviceViewBean());
        }
        pbb.setModifyAction(false);
        pbb.setModifyDevice(false);
        updatePanelByHttp(epid, String.valueOf(keyId), pbb);
    }

    private void updatePanelByHttp(String epid, String keyId, PanelBtnBean pbb) {
        // Commits the pending name before the request is built, so the request always carries the
        // name shown in the editor.
        if (pbb.isModifyName()) {
            pbb.setName(pbb.getNameModify());
        }
        PanelUpdateReqBean bean = new PanelUpdateReqBean();
        // A NullPointerException while reading the committed action or target stops the save with
        // a toast, and no request is sent.
        try {
            bean.setEpid(epid);
            bean.setIndex(keyId);
            bean.setName(pbb.getName());
            bean.setAction(String.valueOf(pbb.getActionBean().getActionId()));
            // The knob field is filled only for the 0x010A8601 model, as 255 when no knob action
            // is set.
            if ("0x010A8601".equals(deviceViewBean.getModel())) {
                if (pbb.getAbKnob() == null) {
                    bean.setKnobAction("255");
                } else {
                    bean.setKnobAction(String.valueOf(pbb.getAbKnob().getActionId()));
                }
            }
            // For a scene the actor is the scene's val, and dst is set to the scene's epid only
            // when its device and the panel are on different gateways.
            if (11 == pbb.getActionBean().getActionId()) {
                //场景
                bean.setActor(pbb.getDeviceIBean().getVal());

                DeviceViewBean _deviceViewBean = IndexUtil.getDeviceByEpid(epid);
                DeviceViewBean _deviceViewBeanScene = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
                if (_deviceViewBeanScene != null && _deviceViewBean != null && !_deviceViewBean.getGwMac().equals(_deviceViewBeanScene.getGwMac())) {
                    //只区分跨网关的类型
                    bean.setDst(_deviceViewBeanScene.getEpid());
                }
            } else if (255 == pbb.getActionBean().getActionId()) {
                // A disabled key is stored with actor "1" and an empty dst.
                bean.setActor("1");
                bean.setDst("");
            } else {
                // For a device binding the actor is the device's epid.
                bean.setActor(pbb.getDeviceViewBean().getEpid());
            }
        } catch (NullPointerException e) {
            BdToastUtil.show("保存失败，请重新配置");
            return;
        }
        AoogeeApi.getInstance().updatePanelInfo(this.mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String flag, Object dataObj) throws Exception {
                // Status "0" stores the whole mList as the panel's button list in IndexUtil and
                // clears all three flags; any other status only dismisses the spinner.
                loadingDismiss();
                EntityBase222 eb = (EntityBase222) dataObj;
                if ("0".equals(eb.getStatus())) {
                    IndexUtil.setPanelListByEpid(deviceViewBean.getEpid(), mList);
                    BdToastUtil.show("保存成功");
                    pbb.setModifyDevice(false);
                    pbb.setModifyAction(false);
                    pbb.setModifyName(false);
                    // The editor is refreshed only if the saved key is still selected, so a reply
                    // that arrives after switching keys does not overwrite the new selection.
                    if (keyId.equals(currentBean.getKeyId())) {
                        updateConfigUI(pbb);
                    }

                    // The grid label comes from the name in the request, indexed by the key id as
                    // in mList.
                    mList.get(Integer.valueOf(pbb.getKeyId())).setName(bean.getName());
                    mAdapter.notifyItemChanged(Integer.valueOf(pbb.getKeyId()));

                    // The 0x010A8601 model needs a second call recording the child binding.
                    if ("0x010A8601".equals(deviceViewBean.getModel())) {
                        //调用t31音序器绑定关系接口
                        TempPanelGetChildListResBean.ChildElemListBean bindInfo = new TempPanelGetChildListResBean.ChildElemListBean();
                        List<TempPanelGetChildListResBean.ChildElemListBean> obj = new ArrayList<>();
                        String bandFlag;
                        DeviceViewBean device = pbb.getDeviceViewBean();
                        if (device != null) {
                            // bandFlag is "1" with one child entry when the key is not disabled
                            // and the device either has a cc other than "86" or sits on another
                            // gateway; otherwise "2" with an empty list, and "" when no device is
                            // bound. Example: a cc "86" device on the panel's gateway gives "2"
                            // and sends "[]".
                            if (pbb.getActionBean().getActionId() != 255 && (!"86".equals(pbb.getDeviceViewBean().getCC()) || !deviceViewBean.getGwMac().equals(pbb.getDeviceViewBean().getGwMac()))) {
                                bandFlag = "1";
                                bindInfo.setBandFlag(bandFlag);
                                bindInfo.setRealSn(pbb.getDeviceViewBean().getGwMac());
                                bindInfo.setChildEpid(pbb.getDeviceViewBean().getEpid());
                                bindInfo.setStatusEpid(pbb.getDeviceViewBean().getEpid());
                                obj.add(bindInfo);
                            } else {
                                bandFlag = "2";
                            }
                        } else {
                            bandFlag = "";
                        }

                        // ctype is "30" when the target's etype is hex 2, otherwise the target's
                        // ctype padded to two digits, e.g. "5" becomes "05". Without a bound
                        // device, ctype is left empty like bandFlag.
                        String ctype = device == null ? "" : (Integer.parseInt(pbb.getDeviceViewBean().getEtype(), 16) == 2 ? "30" : (pbb.getDeviceViewBean().getCtype().length() == 1 ? ("0" + pbb.getDeviceViewBean().getCtype()) : pbb.getDeviceViewBean().getCtype()));
                        AoogeeApi.getInstance().updateT31BindInfo(mActivity, epid, ctype, bandFlag, JSONArray.toJSONString(obj), "50", keyId, new RequestCallBack() {
                            @Override
                            public void onSuccess(String flag, Object dataObj) throws Exception {
                                // RESULT_OK is set for the caller only after this second call
                                // succeeds.
                                BdToastUtil.show("保存成功");
                                setResult(Activity.RESULT_OK);
                            }

                            @Override
                            public void onFailure(String s, Object o) {
                            }

                            @Override
                            public void onNetworkError() {
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String flag, Object dataObj) {
                // Failure or network error only dismisses the spinner; the pending flags stay set,
                // so the user can press save again.
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ACTION:
                if (resultCode == Activity.RESULT_OK) {
                    ActionBean bean = (ActionBean) data.getSerializableExtra("action_bean");
                    currentBean.setActionBeanModify(bean);
                    // Choosing a different action id drops the pending scene, device and knob and
                    // marks both action and device as modified, so a new target must be picked.
                    // Example: committed 3, picked 11 clears the targets; picking 3 again just
                    // clears modifyAction.
                    if (currentBean.getActionBean() != null && currentBean.getActionBean().getActionId() != currentBean.getActionBeanModify().getActionId()) {
                        currentBean.setDeviceIBeanModify(null);
                        currentBean.setDeviceViewBeanModify(null);
                        currentBean.setModifyAction(true);
                        currentBean.setModifyDevice(true);
                        currentBean.setAbKnob(null);
                    } else {
                        currentBean.setModifyAction(false);
                    }
                    updateConfigUI(currentBean);
                }
                break;
            case REQUEST_CODE_KNOB:
                if (resultCode == Activity.RESULT_OK) {
                    ActionBean bean = (ActionBean) data.getSerializableExtra("knob_action_bean");
                    // A knob choice is stored directly in abKnob with no separate pending copy,
                    // and it marks the knob as modified.
                    currentBean.setAbKnob(bean);
                    currentBean.setModifyKnob(true);
                    updateConfigUI(currentBean);
                }
                break;
            case REQUEST_CODE_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    DeviceViewBean dvb = (DeviceViewBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
                    // A new device resets the knob and then applies the default knob for its etype
                    // on the 0x010A8601 model.
                    currentBean.setDeviceViewBeanModify(dvb);
                    currentBean.setModifyDevice(true);
                    currentBean.setAbKnob(null);
                    setDefaultKnob(dvb);
                    updateConfigUI(currentBean);
                }
                break;
            case REQUEST_CODE_SCENE:
                if (resultCode == Activity.RESULT_OK) {
                    DeviceIBean deviceIBean = (DeviceIBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
                    // The scene comes back under KEY_DEVICE_BEAN; the pending device is cleared so
                    // only the scene is pending.
                    currentBean.setDeviceIBeanModify(deviceIBean);
                    currentBean.setModifyDevice(true);
                    currentBean.setDeviceViewBeanModify(null);
                    updateConfigUI(currentBean);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // Without a resolved panel nothing can be built, so the screen closes after a toast.
        if (deviceViewBean == null) {
            BdToastUtil.show("设备信息有误, 无法加载");
            delayFinish();
            return;
        }
        loginInfo = StoreAppMember.getInstance().getLoginInfo(this);

        List<PanelBtnBean> list = IndexUtil.getPanelListByEpid(deviceViewBean.getEpid());
        mList.clear();
        // The key count comes from the size of the panel's command list, except for the 0x01128620
        // model, which uses the count from the extras.
        int keyNum = deviceViewBean.getDeviceCmdBean().getmDeviceIList().size();
        if (deviceViewBean.getModel().equals("0x01128620")) {
            keyNum = fk20KeyNum;
        }
        // Stored buttons fill the first keyNum slots and default buttons fill the rest; stored
        // entries beyond keyNum are dropped. Example: keyNum 4 with 2 stored gives stored 0 and 1
        // plus defaults with keyIds "2" and "3".
        if (list.size() <= 0) {
            //未配置过
            for (int i = 0; i < keyNum; i++) {
                PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                mList.add(panelBtnBean);
            }
        } else {
            for (int i = 0; i < keyNum; i++) {
                if (list.size() > i) {
                    mList.add(list.get(i));
                } else {
                    PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                    mList.add(panelBtnBean);
                }
            }
        }
        // Clears selection and name, action and device flags on every button and selects the
        // requested index; if the index is past the end, no button is selected.
        if (mList.size() > position) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setSelected(false);
                mList.get(i).setModifyName(false);
                mList.get(i).setModifyAction(false);
                mList.get(i).setModifyDevice(false);
            }
            currentBean = mList.get(position);
            currentBean.setSelected(true);
            updateConfigUI(currentBean);
        }

        initAdapter();

        // Read after the first updateConfigUI, so the save button's alpha is set again here from
        // the setting.
        repeat = IndexUtil.getAdvanceSetting("key_sp_adv_setting_repeat").isEnable();
        if (repeat) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(.6f);
        }
    }

    private void initAdapter() {
        // Two columns by default; the 0x01128620 model uses half its key count with another item
        // layout, e.g. 8 keys gives 4 columns in 2 rows.
        int span = 2;
        int itemId = R.layout.item_panel_config_btn;
        boolean is8620 = deviceViewBean.getModel().equals("0x01128620");
        if (is8620) {
            span = fk20KeyNum / 2;
            itemId = R.layout.item_fk20_config_btn;
        }
        mAdapter = new ConfigAdapter(itemId, mList);
        recyclerView.setAdapter(mAdapter);
        GridLayoutManager glm = new GridLayoutManager(mActivity, span);
        recyclerView.setLayoutManager(glm);

        // Returning false from both callbacks makes DiffUtil treat every item as a different one.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<PanelBtnBean>() {
            @Override
            public boolean areItemsTheSame(PanelBtnBean oldItem, PanelBtnBean newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(PanelBtnBean oldItem, PanelBtnBean newItem) {
                return false;
            }
        });
        recyclerView.getItemAnimator().setChangeDuration(0); // 修复刷新闪烁

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The adapter's data is mList, so these beans are the same objects as currentBean
                // and the list entries.
                List<PanelBtnBean> _list = (List<PanelBtnBean>) adapter.getData();
                final PanelBtnBean bean = _list.get(position);
                // Tapping the already selected key does nothing.
                if (bean.getKeyId().equals(currentBean.getKeyId())) {
                    return;
                }

                // Unsaved name, action or device edits ask for confirmation; confirming clears
                // those flags on the old key, so its stored *Modify values are then ignored.
                if (currentBean.isModifyAction() || currentBean.isModifyDevice() || currentBean.isModifyName()) {
                    BdDialogUtil.textDialogBlack(mActivity, "提示", "上个页面尚未保存，是否继续切换按键？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < _list.size(); i++) {
                                _list.get(i).setSelected(false);
                            }
                            currentBean.setModifyName(false);
                            currentBean.setModifyAction(false);
                            currentBean.setModifyDevice(false);
                            bean.setSelected(true);
                            currentBean = bean;
                            updateConfigUI(bean);
                            adapter.notifyDataSetChanged();
                            BdDialogUtil.cancel();
                        }
                    });
                } else {
                    for (int i = 0; i < _list.size(); i++) {
                        _list.get(i).setSelected(false);
                    }
                    bean.setSelected(true);
                    currentBean = bean;
                    updateConfigUI(bean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * ui更新, 并记录当前绑定是否与面板在同一网关
     */
    private void updateConfigUI(PanelBtnBean pbb) {
        // The action comes from the pending value when there is one, but the target used for the
        // gateway check comes from the committed scene or device.
        if (deviceViewBean.getModel().equals("0x010A8601")) { //音序器
            updateConfigUIT31(pbb);
            llKnob.setVisibility(View.VISIBLE);
        } else {
            updateConfigUINormal(pbb);
            llKnob.setVisibility(View.GONE);
        }

        ActionBean bean = pbb.isModifyAction() ? pbb.getActionBeanModify() : pbb.getActionBean();
        String onGw = "";
        if (bean.getActionId() == 11) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
            if (deviceViewBean != null) {
                onGw = deviceViewBean.getGwMac();
            }
        } else if (pbb.getActionBean().getActionId() == 255) {
            // A disabled key has no target and counts as on the panel's gateway; returning early
            // skips the comparison below.
            originalSameGateway = true;
            return;
        } else {
            onGw = pbb.getDeviceViewBean().getGwMac();
        }
        // A scene whose device is not found leaves onGw empty, so the binding counts as on another
        // gateway.
        originalSameGateway = deviceViewBean.getGwMac().equals(onGw);
    }

    private void setDefaultKnob(DeviceViewBean dvb) {
        /**
         * 选择设备时, 按设备类型给按键设置对应的knob
         * */
        if (!deviceViewBean.getModel().equals("0x010A8601"))
            return;
        if (dvb == null)
            return;
        String _etype = dvb.getEtype();
        // etype is read as hex, e.g. "03" gives 3 and selects T31 action 3; etypes outside 02 to
        // 05 leave the knob null, as the caller already cleared it, and a non-hex etype throws
        // NumberFormatException.
        int etype = Integer.parseInt(_etype, 16);
        switch (etype) {
            case 0x02:
                currentBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(1));
                break;
            case 0x03:
                currentBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(3));
                break;
            case 0x04:
                currentBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(5));
                break;
            case 0x05:
                currentBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(6));
                break;
        }
    }

    private void updateConfigUIT31(PanelBtnBean pbb) {
        // Shows the pending name and action when set; the action id decides whether the device
        // row, the scene row or neither is shown.
        if (pbb.isModifyName()) {
            tvConfigName.setText(pbb.getNameModify());
        } else {
            tvConfigName.setText(pbb.getName());
        }
        ActionBean bean = pbb.isModifyAction() ? pbb.getActionBeanModify() : pbb.getActionBean();
        tvConfigAction.setText(bean.getActionName());
        if (bean.getActionId() == 0) {
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.GONE);
        } else if (bean.getActionId() == 11) {
            //场景
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.VISIBLE);
            llKnob.setVisibility(View.GONE);
            // Labels show "zone - name" of the pending or committed scene, "无场景" when the
            // committed scene lacks a zone or name, and "-" when a needed bean is null.
            try {
                String bindDeviceName;
                if (pbb.isModifyDevice()) {
                    bindDeviceName = pbb.getDeviceIBeanModify() != null ? pbb.getDeviceIBeanModify().getZoneName() + " - " + pbb.getDeviceIBeanModify().getName() : "";
                } else if (pbb.isModifyDevice()) {
                    bindDeviceName = pbb.getDeviceIBeanModify() != null ? pbb.getDeviceIBeanModify().getZoneName() + " - " + pbb.getDeviceIBeanModify().getName() : "";
                } else if (StringUtils.isEmpty(pbb.getDeviceIBean().getZoneName()) || StringUtils.isEmpty(pbb.getDeviceIBean().getName())) {
                    bindDeviceName = "无场景";
                } else {
                    bindDeviceName = pbb.getDeviceIBean() != null ? pbb.getDeviceIBean().getZoneName() + " - " + pbb.getDeviceIBean().getName() : "";
                }
                tvConfigScene.setText(bindDeviceName);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                tvConfigScene.setText("-");
            }
        } else if (bean.getActionId() == 255) {
            //禁用
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.GONE);
        } else {
            //设备
            llDevice.setVisibility(View.VISIBLE);
            llScene.setVisibility(View.GONE);
            // A pending device that is null shows "未绑定", as does a committed device missing a zone
            // or name; "-" appears when the committed device itself is null.
            try {
                String bindDeviceName;
                if (pbb.isModifyDevice()) {
                    bindDeviceName = pbb.getDeviceViewBeanModify() != null ? pbb.getDeviceViewBeanModify().getZoneName() + " - " + pbb.getDeviceViewBeanModify().getName() : "未绑定";
                } else if (StringUtils.isEmpty(pbb.getDeviceViewBean().getZoneName()) || StringUtils.isEmpty(pbb.getDeviceViewBean().getName())) {
                    bindDeviceName = "未绑定";
                } else {
                    bindDeviceName = pbb.getDeviceViewBean() != null ? pbb.getDeviceViewBean().getZoneName() + " - " + pbb.getDeviceViewBean().getName() : "未绑定";
                }
                tvConfigDevice.setText(bindDeviceName);
            } catch (NullPointerException e) {
                tvConfigDevice.setText("-");
            }
        }

        // "-" is shown when no knob action is set.
        try {
            tvKnobAction.setText(pbb.getAbKnob().getActionName());
        } catch (NullPointerException e) {
            tvKnobAction.setText("-");
        }

        // Full opacity marks the save button as active: any pending name, action, device or knob
        // change, or repeat.
        if (pbb.isModifyName() || pbb.isModifyAction() || pbb.isModifyDevice() || pbb.isModifyKnob() || repeat) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(.6f);
        }
    }

    /**
     * Same layout rules as the 0x010A8601 version but without the knob row; a device label is
     * empty when the device's epid is null.
     */
    private void updateConfigUINormal(PanelBtnBean pbb) {
        if (pbb.isModifyName()) {
            tvConfigName.setText(pbb.getNameModify());
        } else {
            tvConfigName.setText(pbb.getName());
        }
        ActionBean bean = pbb.isModifyAction() ? pbb.getActionBeanModify() : pbb.getActionBean();
        tvConfigAction.setText(bean.getActionName());
        if (bean.getActionId() == 0) {
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.GONE);
        } else if (bean.getActionId() == 11) {
            //场景
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.VISIBLE);
            try {
                String bindDeviceName;
                if (pbb.isModifyDevice()) {
                    bindDeviceName = pbb.getDeviceIBeanModify() != null ? pbb.getDeviceIBeanModify().getZoneName() + " - " + pbb.getDeviceIBeanModify().getName() : "";
                } else if (StringUtils.isEmpty(pbb.getDeviceIBean().getZoneName()) || StringUtils.isEmpty(pbb.getDeviceIBean().getName())) {
                    bindDeviceName = "无场景";
                } else {
                    bindDeviceName = pbb.getDeviceIBean() != null ? pbb.getDeviceIBean().getZoneName() + " - " + pbb.getDeviceIBean().getName() : "";
                }
                tvConfigScene.setText(bindDeviceName);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                tvConfigScene.setText("-");
            }
        } else if (bean.getActionId() == 255) {
            //禁用
            llDevice.setVisibility(View.GONE);
            llScene.setVisibility(View.GONE);
        } else {
            //设备
            llDevice.setVisibility(View.VISIBLE);
            llScene.setVisibility(View.GONE);
            try {
                String bindDeviceName;
                if (pbb.isModifyDevice()) {
                    bindDeviceName = pbb.getDeviceViewBeanModify().getEpid() != null ? pbb.getDeviceViewBeanModify().getZoneName() + " - " + pbb.getDeviceViewBeanModify().getName() : "";
                } else {
                    bindDeviceName = pbb.getDeviceViewBean().getEpid() != null ? pbb.getDeviceViewBean().getZoneName() + " - " + pbb.getDeviceViewBean().getName() : "";
                }
                tvConfigDevice.setText(bindDeviceName);
            } catch (NullPointerException e) {
                tvConfigDevice.setText("-");
            }
        }
        // Knob changes are not counted here, as this layout has no knob row.
        if (pbb.isModifyName() || pbb.isModifyAction() || pbb.isModifyDevice() || repeat) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(.6f);
        }
    }

    /**
     * Grid cells show each button's committed name, coloured when it is the selected one.
     */
    class ConfigAdapter extends BaseQuickAdapter<PanelBtnBean, BaseViewHolder> {

        public ConfigAdapter(int layoutResId, List<PanelBtnBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PanelBtnBean item) {
            helper.setText(R.id.tv_name, item.getName());
            if (item.isSelected()) {
                helper.setTextColorRes(R.id.tv_name, R.color.color_ff510d);
            } else {
                helper.setTextColorRes(R.id.tv_name, R.color.white);
            }
        }
    }
}
