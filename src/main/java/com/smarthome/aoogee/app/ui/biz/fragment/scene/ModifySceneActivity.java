/*
 * Lets the user edit an existing scene's name, icon and shortcut switches, and hands the scene on
 * to a separate screen for editing its devices. initParams runs first: it finds the scene from the
 * bundle key and works out its gateway and gateway MAC. initData then fills the gateway label,
 * area label and icon list, and updateSceneBean builds a MqttSceneAddBean from the cached scene
 * list, including the device commands and the DA single-light map. Click handlers validate and
 * edit that bean, then either save it over HTTP or pass it to ModifySceneDeviceSetActivity. MQTT
 * events of type 4385 remove devices from the local lists as they change.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.activity.ModifySceneDeviceSetActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.round.RoundImageView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ModifySceneActivity extends BaseSupportActivity {
    /**
     * Bundle key whose string value is passed to IndexUtil.getSceneByEpidVal in initParams to find
     * the scene being edited.
     */
    public static final String SCENE_EPID_VAL = "ModifySceneActivityscene_epid_val";
    private static final String TAG = "ModifySceneActivity";
    /**
     * Request code for ModifySceneDeviceSetActivity; onActivityResult closes this screen only when
     * this code comes back with RESULT_OK.
     */
    public static final int REQUEST_CODE_SELECTED_DEVICE = 101;
    DeviceIBean deviceIBean;
    /**
     * Gateway MAC sent to the device-set screen as "key_gateway"; it is Constant.DEFAULT_MAC when
     * no gateway was found, and updateGateway overwrites it with the gateway's own MAC.
     */
    String gw;
    LinearLayout llGateway;
    TextView tvGateway;
    ImageView ivArrow;
    RoundImageView rivPreview;
    ImageView ivSceneArrow;
    TextView tvIconName;
    EditText etName;
    RoundImageView ivSceneThumb;
    MyLoadStateView myLoadStateView;
    TextView tvArea;
    ImageView ivShortcut;
    LinearLayout llShortcutCheck;
    ImageView ivShortcutCheck;
    /**
     * True while the icon popup is open; it decides which arrow image a click shows, and the
     * popup's dismiss listener resets it to false.
     */
    boolean isShowScene = false;
    boolean isShowArea = false;
    /**
     * Epids of the devices already in the scene, with no duplicates; filled in updateSceneBean and
     * sent to the device-set screen as "key_epid".
     */
    List<String> selectedEpid = new ArrayList<>();
    DeviceViewBean gateway;
    SceneListBean sceneListBean;
    /**
     * Working copy of the scene that every handler reads and edits; it is created in
     * updateSceneBean, so handlers that use it depend on initData having finished.
     */
    MqttSceneAddBean mqttSceneAddBean;
    ShortcutHttpBean shortcutHttpBean;
    /**
     * Device list that onMoonEvent removes entries from when a 4385 update reports a device that
     * is not among the scene's commands.
     */
    List<DeviceViewBean> allList = new ArrayList<DeviceViewBean>();
    QuickPopupWindow qpw;
    private QuickPopupWindow iconPw;
    /**
     * Icons built by initSceneIcon; the popup adapter uses this same list, so isChecked flags set
     * there still hold the next time the popup opens.
     */
    List<SceneIconBean> iconList = new ArrayList<>();
    //保存当前场景关联的灯具,只适用于DA智联网关的单灯
    Map<String, List<DeviceIBean>> daliSceneMap = new HashMap<>();

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // For a 4385 event with state "1", the reported device is removed from allList unless it
        // is still one of the bean's commands, and its daliSceneMap entry is dropped either way.
        if (event.getType() == 4385) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            // Converts the response's generic param object back to JSON and parses it into a typed
            // MqttSceneDelBean.
            MqttSceneDelBean mqttSceneUpdate = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttSceneDelBean.class);
            if ("1".equals(mqttSceneUpdate.getState())) {
                boolean eps = false;
                // Sets eps to true if any command in the current scene targets the reported epid;
                // this needs mqttSceneAddBean and its eps list to be set already.
                for (int j = 0; j < mqttSceneAddBean.getEps().size(); j++) {
                    MqttCmd cmd = mqttSceneAddBean.getEps().get(j);
                    if (cmd.getEpid().equals(mqttSceneUpdate.getDevEpid())) {
                        eps = true;
                    }
                }
                if (!eps) {
                    for (int j = 0; j < allList.size(); j++) {
                        DeviceViewBean device = allList.get(j);
                        if (device.getEpid().equals(mqttSceneUpdate.getDevEpid())) {
                            // Removes only the first matching device, and the break stops the loop
                            // before the shifted indexes could skip an element.
                            allList.remove(j);
                            break;

                        }
                    }
                }
                // Drops the map entry keyed by the reported epid; if there is no such key, nothing
                // happens.
                daliSceneMap.remove(mqttSceneUpdate.getDevEpid());
            } else {
                String eType = IndexUtil.getDeviceByEpid(mqttSceneUpdate.getDevEpid()).getEtype();
                Integer.parseInt(eType, 16);
            }
        } else if (event.getType() == 4386) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            MqttSceneDelBean mqttSceneUpdate = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttSceneDelBean.class);
        }
        if (event.getType() == 4385 || event.getType() == 4386) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            MqttSceneDelBean mqttSceneUpdate = JSON.parseObject(JSON.toJSONString(mqttResponse.getParam()), MqttSceneDelBean.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pan mode moves the window instead of resizing it when the keyboard opens, so the focused
        // name field stays on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // A null result means the cached scene list does not have this scene, so the screen shows
        // a toast and closes after a delay; gateway and gw are then left unset.
        deviceIBean = IndexUtil.getSceneByEpidVal(parms.getString(SCENE_EPID_VAL));
        if (deviceIBean == null) {
            BdToastUtil.show("请刷新场景列表后重试");
            delayFinish();
            return;
        }
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
        // An empty parent epid means the device sits directly under a gateway, which is then found
        // by MAC; otherwise the parent device is used as the gateway.
        String topEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
        //当前灯位于网关下
        if (StringUtils.isEmpty(topEpid)) {
            gateway = IndexUtil.getGatewayByMac(deviceViewBean.getGwMac());
        } else {
            gateway = IndexUtil.getDeviceByEpid(topEpid);
        }
        // With a gateway, gw comes from the scene device's own gwMac; without one it falls back to
        // the default MAC.
        if (gateway != null) {
            gw = IndexUtil.getDeviceByEpid(deviceIBean.getEpid()).getGwMac();
        } else {
            gw = Constant.DEFAULT_MAC;
        }
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("修改场景");
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each view registered with this is one of the ids that viewClickEvent switches on.
        llGateway = findView(R.id.ll_gateway);
        llGateway.setOnClickListener(this);
        tvGateway = findView(R.id.tv_gateway);
        ivArrow = findView(R.id.iv_arrow);
        rivPreview = findView(R.id.riv_preview);
        ivSceneArrow = findView(R.id.iv_scene_icon_arrow);
        ivSceneArrow.setOnClickListener(this);
        tvIconName = findView(R.id.tv_scene_icon_name);
        tvIconName.setOnClickListener(this);
        etName = findView(R.id.et_name);
        ivSceneThumb = findView(R.id.iv_scene_icon_thumb);
        ivSceneThumb.setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
        myLoadStateView = findView(R.id.myLoadStateView);
        myLoadStateView.showLoadStateView(0);
        tvArea = findView(R.id.tv_area);
        tvArea.setOnClickListener(this);
        ivShortcut = findView(R.id.iv_shortcut);
        ivShortcut.setOnClickListener(this);
        llShortcutCheck = findView(R.id.ll_shortcut_check);
        ivShortcutCheck = findView(R.id.iv_shortcut_check);
        ivShortcutCheck.setOnClickListener(this);

        findView(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Checked again because initParams finishes only after a delay, so initData can still run
        // with no scene.
        if (deviceIBean == null) {
            delayFinish();
            BdToastUtil.show("请刷新后再重新进入");
            return;
        }
        updateGateway(deviceIBean.getEpid());
        // Shows the "zidingyi" image first; updateSceneBean replaces it if the scene's oid matches
        // an icon.
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get("zidingyi"), rivPreview);
        initAreaData();
        // Must come before updateSceneBean, which searches iconList for the scene's oid to
        // pre-select it.
        initSceneIcon();
        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("ContactFragment", "actionId:" + actionId);
                // NEXT or DONE hides the keyboard and consumes the action; any other action
                // returns false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }

                return false;
            }
        });
        updateSceneBean();
    }

    private void updateSceneBean() {
        // Loads the cached scene list whose area and scene entries are searched below for this
        // scene's commands.
        sceneListBean = CommonToolUtils.getSceneBean();
        mqttSceneAddBean = new MqttSceneAddBean();
        //初始化应该勾选哪一个图标
        if (deviceIBean != null) {
            // The icon whose type equals the scene's oid is marked checked, shown in both previews
            // and copied into the bean with the scene's val; if none matches, oid stays empty and
            // save or next asks the user to pick an icon.
            for (int i = 0; i < iconList.size(); i++) {
                SceneIconBean bean = iconList.get(i);
                if (bean.type.equals(deviceIBean.getOid())) {
                    bean.isChecked = true;
                    GlideUtil.loadImageFromAssert(mActivity, bean.iconPath, rivPreview);
                    GlideUtil.loadImageFromAssert(mActivity, bean.iconPath, ivSceneThumb);
                    tvIconName.setVisibility(View.GONE);
                    mqttSceneAddBean.setOid(bean.type);
                    mqttSceneAddBean.setVal(deviceIBean.getVal());
                }
            }//end for
            //设置默认名称
            etName.setText(deviceIBean.getName());

        } //end if
        //初始化修改场景对象
        ZoneBean currentZone = IndexUtil.getZoneBeanByZoneId(deviceIBean.getZoneId());
        mqttSceneAddBean.setName(deviceIBean.getName());
        mqttSceneAddBean.setEpid(deviceIBean.getEpid());
        // The floor index comes from the scene's zone, since the scene itself stores only a zone
        // id.
        mqttSceneAddBean.setFloorIndex(currentZone.getFloorId());
        mqttSceneAddBean.setAreaIndex(deviceIBean.getZoneId());
        mqttSceneAddBean.setEpsDsc("epsDescribe");
        List<SceneListBean.AreaListBean> areaList = sceneListBean.getAreaList();
        // Any NullPointerException from a missing list, scene or device stops the rest of this
        // loading, but updateShortcut and updateConfirmFlag below still run.
        try {
            for (int i = 0; i < areaList.size(); i++) {
                SceneListBean.AreaListBean areaListBean = areaList.get(i);
                for (int j = 0; j < areaListBean.getSceneList().size(); j++) {
                    SceneListBean.AreaListBean.InnerSceneListBean currentScene = areaListBean.getSceneList().get(j);
                    // A scene entry matches only when both val and epid are equal; its commands
                    // and linked eps are copied and the inner loop stops, though the outer loop
                    // keeps checking the other areas.
                    if (mqttSceneAddBean.getVal().equals(currentScene.getVal()) && mqttSceneAddBean.getEpid().equals(currentScene.getEpid())) {
                        for (int k = 0; k < currentScene.getEps().size(); k++) {
                            MqttCmd cmd = currentScene.getEps().get(k);
                            if (!selectedEpid.contains(cmd.getEpid())) {
                                selectedEpid.add(cmd.getEpid());
                            }
                        }
                        mqttSceneAddBean.setLinkEps(currentScene.getLinkEps());
                        mqttSceneAddBean.setEps(currentScene.getEps());
                        break;
                    }
                }//end for
            }//end for


            // Groups DA single lights by parent: each command whose target has etype "01" under a
            // parent with etype "0C" adds its scene entry to the parent's list. For example, two
            // commands for lights L1 and L2 under the same 0C parent P give {P: [entry for L1,
            // entry for L2]}.
            for (int i = 0; i < mqttSceneAddBean.getEps().size(); i++) {
                MqttCmd cmd = mqttSceneAddBean.getEps().get(i);
                DeviceViewBean targetDevice = IndexUtil.getDeviceByEpid(cmd.getEpid());
                if (targetDevice != null) {
                    //获取目标灯的父设备
                    DeviceViewBean parentLight = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(cmd.getEpid()));
                    if (targetDevice.getEtype().equals("01") && parentLight.getEtype().equals("0C")) {
                        DeviceIBean sceneByEpidVal = IndexUtil.getSceneByEpidVal(cmd.getEpid(), cmd.getVal());
                        List<DeviceIBean> sceneList = daliSceneMap.get(parentLight.getEpid());
                        // The list is created for the first light under a parent, and later lights
                        // add to the same list; putting it again under the same key does no harm.
                        if (sceneList == null) {
                            sceneList = new ArrayList<>();
                        }
                        sceneList.add(sceneByEpidVal);
                        daliSceneMap.put(parentLight.getEpid(), sceneList);
                    }
                }
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // Sets the two switch images from the loaded shortcut flag and from the area's cached
        // confirm flag.
        updateShortcut();
        updateConfirmFlag(mqttSceneAddBean.getAreaIndex());
    }

    /**
     * Shows the scene's location as "Floor - Zone"; the area can't be changed on this screen, so
     * it is only displayed.
     */
    private void initAreaData() {
        DeviceIBean deviceIBean = this.deviceIBean;
        String floorId = IndexUtil.getZoneBeanByZoneId(deviceIBean.getZoneId()).getFloorId();
        String zoneId = deviceIBean.getZoneId();
        FloorBean floor = IndexUtil.getFloorBeanByFloorId(floorId);
        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneId);
        tvArea.setText(String.format("%s - %s", floor.getName(), zoneBean.getName()));
    }

    private void initSceneIcon() {
        // Starts at 1 and stops one short of the map size; for example, a 10-entry sceneIconMap
        // gives nine icons with types "1" to "9" and paths image/scene/1_scene_bg.png and so on.
        for (int i = 1; i < CommonToolUtils.sceneIconMap.size(); i++) {
            SceneIconBean bean = new SceneIconBean();
            bean.type = String.valueOf(i);
            // iconPath is also the text the adapter and tvIconName show for the icon.
            bean.iconPath = "image/scene/" + i + "_scene_bg.png";
            iconList.add(bean);
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Checks run in order: name, then floor and area, then icon, then the copied name;
                // the first one that fails shows a toast and stops.
                if (StringUtils.isEmpty(etName.getText().toString())) {
                    BdToastUtil.show("请输入场景名称");
                    return;
                }
                mqttSceneAddBean.setName(etName.getText().toString());
                if (StringUtils.isEmpty(mqttSceneAddBean.getFloorIndex()) || StringUtils.isEmpty(mqttSceneAddBean.getAreaIndex())) {
                    BdToastUtil.show("请选择区域");
                    return;
                }
                if (StringUtils.isEmpty(mqttSceneAddBean.getOid())) {
                    BdToastUtil.show("请选择图标");
                    return;
                }
                if (StringUtils.isEmpty(mqttSceneAddBean.getName())) {
                    BdToastUtil.show("请填写场景名称");
                    return;
                }

                // Hands the selected epids, the scene bean, the gateway MAC and the gateway device
                // to the device-set screen; selectedEpid is cast because putSerializable needs a
                // Serializable.
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_epid", (Serializable) selectedEpid);
                bundle.putSerializable("key_scene_bean", mqttSceneAddBean);
                bundle.putString("key_gateway", gw);
                bundle.putSerializable("key_device_bean", gateway);
                startActivityForResult(ModifySceneDeviceSetActivity.class, bundle, REQUEST_CODE_SELECTED_DEVICE);
                break;
            case R.id.tv_scene_icon_name:
            case R.id.iv_scene_icon_arrow:
            case R.id.iv_scene_icon_thumb:
                // Flips the arrow image and the isShowScene flag; showPopupWindowIcon returns at
                // once if the popup is already open.
                if (isShowScene) {
                    ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_down);
                } else {
                    ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_up);
                }
                isShowScene = !isShowScene;
                showPopupWindowIcon(iconList);
                break;
            // Gateway and area of an existing scene can't be changed, so these clicks only show a
            // toast.
            case R.id.ll_gateway:
                BdToastUtil.show("无法修改所属网关");
                break;
            case R.id.tv_area:
                BdToastUtil.show("无法修改所属区域");
                break;
            case R.id.iv_shortcut:
                // Any value other than "1", including null, counts as off; the change stays local
                // until saveSceneInfo sends shortcutFlag.
                if ("1".equals(mqttSceneAddBean.getShortcutFlag())) {
                    mqttSceneAddBean.setShortcutFlag("0");
                    llShortcutCheck.setVisibility(View.GONE);
                } else {
                    mqttSceneAddBean.setShortcutFlag("1");
                    llShortcutCheck.setVisibility(View.VISIBLE);
                }
                updateShortcut();
                break;
            case R.id.iv_shortcut_check:
                // Unlike the scene shortcut, the area confirm flag is posted to the server at
                // once; shortcutHttpBean was set by updateConfirmFlag during updateSceneBean.
                if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
                    postShortcutSave("0");
                } else {
                    postShortcutSave("1");
                }
                break;
            case R.id.tv_save:
                // Save needs only a name and an icon and sends the scene's name, icon and shortcut
                // without opening the device screen.
                if (StringUtils.isEmpty(etName.getText().toString())) {
                    BdToastUtil.show("请先填入场景名称");
                    return;
                }
                if (StringUtils.isEmpty(mqttSceneAddBean.getOid())) {
                    BdToastUtil.show("请先选择场景图片");
                    return;
                }
                mqttSceneAddBean.setName(etName.getText().toString());
                saveSceneInfo(mqttSceneAddBean);//修改场景信息
                break;
        }
    }

    /**
     * On status "0" the new flag is written into the bean, stored in IndexUtil under the zone, and
     * read back by updateConfirmFlag to redraw the switch; any other status shows the server's
     * message, and a network error does nothing.
     */
    private void postShortcutSave(final String confirmFlag) {
        AoogeeApi.getInstance().postConvenientSave(mActivity, mqttSceneAddBean.getAreaIndex(), confirmFlag, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                EntityBase222 eb = (EntityBase222) obj;
                if ("0".equals(eb.getStatus())) {
                    shortcutHttpBean.setConfirmFlag(confirmFlag);
                    IndexUtil.addShortcutBeanByZoneId(mqttSceneAddBean.getAreaIndex(), shortcutHttpBean);
                    updateConfirmFlag(mqttSceneAddBean.getAreaIndex());
                } else {
                    BdToastUtil.show(eb.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Falls back to a new ShortcutHttpBean for the zone so later clicks always have an object to
     * update; the switch shows on only when confirmFlag is "1".
     */
    private void updateConfirmFlag(String zoneId) {
        shortcutHttpBean = IndexUtil.getShortcutHttpBeanByZoneId(zoneId);
        if (shortcutHttpBean == null) {
            shortcutHttpBean = new ShortcutHttpBean(zoneId);
        }

        if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
            ivShortcutCheck.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivShortcutCheck.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    /**
     * The scene shortcut switch shows on only when the bean's shortcutFlag is "1".
     */
    private void updateShortcut() {
        if ("1".equals(mqttSceneAddBean.getShortcutFlag())) {
            ivShortcut.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivShortcut.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    /**
     * Writes the gateway name and a device count into the label, for example "Name (3台设备)". Model
     * 0x010C8704 counts its sub light list; any other model counts every device with the gateway's
     * MAC.
     */
    private void updateGateway(String epid) {
        if (gateway != null) {
            gw = gateway.getGwMac();
            if ("0x010C8704".equals(gateway.getModel())) {
                int count = 0;
                for (int i = 0; i < gateway.getSub().getsLightBeanList().size(); i++) {
                    SLightBean sLightBean = gateway.getSub().getsLightBeanList().get(i);
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(sLightBean.getEpid());
                    // A device is counted only if it is found, its etype read as hex is not 1
                    // ("01" is excluded, "0C" = 12 is kept), its groupFlag is "0" and
                    // CommonToolUtils.showDevice allows it.
                    if (deviceViewBean != null) {
                        //不是类型为01的设备,不是组设备
                        if (1 != Integer.parseInt(deviceViewBean.getEtype(), 16)
                                && "0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            count++;//不满足条件的灯将不计算在内
                        }
                    }
                }
                tvGateway.setText(String.format("%s (%s台设备)", gateway.getName(), count));
            } else {
                int count = 0;
                //获取设备列表,
                for (int i = 0; i < IndexUtil.getDeviceListByGwMac(gateway.getGwMac()).size(); i++) {
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceListByGwMac(gateway.getGwMac()).get(i);
                    if (deviceViewBean != null) {
                        //不是类型为01的设备,不是组设备
                        if (1 != Integer.parseInt(deviceViewBean.getEtype(), 16) && "0".equals(deviceViewBean.getGroupFlag())
                                && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            count++;//不满足条件的灯将不计算在内
                        }
                    }
                }
                tvGateway.setText(String.format("%s (%s台设备)", gateway.getName(), count));
            }
        }
    }

    /**
     * 保存场景
     */
    private void saveSceneInfo(final MqttSceneAddBean sceneData) {
        // Sends epid, val, the name field's current text, oid and shortcutFlag; device commands
        // are not part of this request.
        AoogeeApi.getInstance().postSceneUpdateInfo(mActivity, sceneData.getEpid(), sceneData.getVal(),
                etName.getText().toString(), sceneData.getOid(), sceneData.getShortcutFlag(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String url, Object obj) throws Exception {
                        EntityBase222 eb = (EntityBase222) obj;
                        if ("0".equals(eb.getStatus())) {
                            BdToastUtil.show("保存成功");
                            // Type 22 event with the updated bean so other screens can refresh the
                            // scene before this one closes.
                            EventBus.getDefault().post(new MessageEvent(22, mqttSceneAddBean));
                            delayFinish();
                        } else {
                            BdToastUtil.show(eb.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String url, Object obj) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }


    /**
     * Opens a three-column grid of icons below the icon label, or returns at once if the popup is
     * already showing.
     */
    private void showPopupWindowIcon(final List<SceneIconBean> list) {
        if (iconPw != null && iconPw.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        SceneIconAdapter adapter = new SceneIconAdapter(R.layout.item_scene_icon, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Single choice: clears the first other checked icon and then checks the clicked
                // one; since at most one is checked at a time, stopping at the first is enough.
                List<SceneIconBean> data = (List<SceneIconBean>) adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isChecked) {
                        if (i != position) {
                            data.get(i).isChecked = false;
                            break;
                        }
                    }
                }
                data.get(position).isChecked = true;
                mqttSceneAddBean.setOid(data.get(position).type);
                // An edited scene keeps its existing val; without a scene, an unused serial number
                // from CommonToolUtils is used if one is available.
                if (deviceIBean != null) {
                    mqttSceneAddBean.setVal(deviceIBean.getVal());
                } else {
                    String serialVal = CommonToolUtils.getSceneUnusedSerialNum();
                    if (!StringUtils.isEmpty(serialVal))
                        mqttSceneAddBean.setVal(serialVal);
                }
                adapter.notifyDataSetChanged();
                // Dismissing runs the listener below, which updates the previews from the checked
                // icon.
                iconPw.dismiss();
            }
        });
        iconPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)//设置popwindow的view
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        iconPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on any dismissal, including a touch outside, so the arrow and flag always
                // return to closed.
                ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_down);
                isShowScene = false;
                // The first checked icon sets both previews, using the image from sceneIconMap for
                // its type.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked) {
                        tvIconName.setText(list.get(i).iconPath);
                        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(list.get(i).type), rivPreview);
                        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(list.get(i).type), ivSceneThumb);
                        tvIconName.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });
        iconPw.showAsDropDown(findView(R.id.tv_scene_icon_name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen once the device-set screen reports success; any other result keeps
        // the user here.
        if (requestCode == REQUEST_CODE_SELECTED_DEVICE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_modify_scene;
    }

    /**
     * One icon choice: type is the value stored as the scene's oid, iconPath is its asset path and
     * label, and isChecked marks the current selection.
     */
    static class SceneIconBean {
        private String type = "";
        private String iconPath = "";
        private String sceneName;
        private boolean isChecked = false;

        public SceneIconBean() {
        }
    }

    /**
     * Draws each icon with its label; the checked one has orange text at full opacity, and the
     * others have white text at 0.6 opacity.
     */
    class SceneIconAdapter extends BaseQuickAdapter<SceneIconBean, BaseViewHolder> {
        public SceneIconAdapter(int layoutResId, List<SceneIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SceneIconBean item) {
            helper.setText(R.id.tv, item.iconPath);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
            ImageView iv = helper.getView(R.id.iv);
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(item.type), iv);
            if (item.isChecked) {
                iv.setAlpha(1.0f);
            } else {
                iv.setAlpha(0.6f);
            }
        }
    }
}
