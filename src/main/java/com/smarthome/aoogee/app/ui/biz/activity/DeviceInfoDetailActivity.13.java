package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.response.GetRhythmCapResBean;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.mqtt.ble.CapRhythmBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FS20TypeBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    DeviceViewBean mDeviceViewBean;
    PanelBtnBean currentBean1, currentBean0;
    CapRhythmBean rhythmCapBean;
    RhythmReqBean rhythmBean;
    FS20TypeBean fs20Bean;
    private String sensorLow, sensorHigh;
    // 版本信息UI
    ImageView ivCheckUpdate;
    TextView tvFirmwareInfo;

    private void saveFS20CapByHttp(String val, String power, FS20TypeBean.EcBean ecBean) {
        // The auto-off and temperature-limit fields are copied out of ecBean. A null autoOff or
        // tempLimit throws here before any request is sent.
        FS20TypeBean bean = new FS20TypeBean(val, power, ecBean.getAutoOff().getEnable(), ecBean.getTempLimit().getEnable(), ecBean.getTempLimit().getVal());
        AoogeeApi.getInstance().saveCapHttp(mActivity, mDeviceViewBean.getEpid(), bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                // The local fs20Bean copy changes only after the server confirms with status "0",
                // so the UI never shows values that were not saved.
                if ("0".equals(bean.getStatus())) {
                    fs20Bean.getTemp().setType(val);
                    fs20Bean.getBreaker().setStandbypower(power);
                    fs20Bean.setEc(ecBean);
                    BdToastUtil.show("保存成功");
                    updateFs20UI();
                } else {
                    BdToastUtil.show("云端保存失败");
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

    String rhythmType;

    private void getRhythmCapByHttp(String epid) {
        AoogeeApi.getInstance().getRhythmCap(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                GetRhythmCapResBean bean = (GetRhythmCapResBean) object;
                if ("0".equals(bean.getStatus())) {
                    String type = bean.getCap().getRhythm().getType();
                    rhythmCapBean.getRhythm().setType(type);
                    // rhythmType is read back through rhythmCapBean, so both always hold the same
                    // value.
                    rhythmType = rhythmCapBean.getRhythm().getType();
                } else {
                    // Any non-"0" status or failure falls back to type "0". updateRhythmType runs
                    // only on the success path, not after a failure or network error.
                    rhythmType = "0";
                }
                updateRhythmType();
            }

            @Override
            public void onFailure(String code, Object object) {
                rhythmType = "0";
            }

            @Override
            public void onNetworkError() {
                rhythmType = "0";
            }
        });
    }

    private void saveNodeRhythmHttp(String type) {
        showLoading();
        AoogeeApi.getInstance().rhythmSaveNode(this, type, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 entityBase = (EntityBase222) object;
                if ("0".equals(entityBase.getStatus())) {
                    rhythmCapBean.getRhythm().setType(type);
                    rhythmType = rhythmCapBean.getRhythm().getType();
                    mDeviceViewBean.setRhythmType(rhythmType);
                    // Type "1" adds this light to rhythmBean's epid list, with no duplicate added.
                    // Any other type removes it, so the list follows the saved type.
                    if ("1".equals(type)) {
                        if (!rhythmBean.getLightEpids().contains(mDeviceViewBean.getEpid())) {
                            rhythmBean.getLightEpids().add(mDeviceViewBean.getEpid());
                        }
                    } else {
                        rhythmBean.getLightEpids().remove(mDeviceViewBean.getEpid());
                    }
                    BdToastUtil.show("保存成功");
                } else if ("-5".equals(entityBase.getStatus())) {
                    BdToastUtil.show("未配置节律，请先配置节律");
                } else if ("-6".equals(entityBase.getStatus())) {
                    BdToastUtil.show("节律未开启");
                } else {
                    BdToastUtil.show("云端保存失败");
                }
                // The rhythm UI is refreshed for every status, so a rejected save shows the
                // unchanged type again.
                updateRhythmType();
                dialogDismiss();
            }

            @Override
            public void onFailure(String code, Object object) {
                dialogDismiss();
                BdToastUtil.show("保存失败");
            }

            @Override
            public void onNetworkError() {
                dialogDismiss();
                BdToastUtil.show("云端保存失败");
            }
        });
    }

    /**
     * rgbcw类型更改时的更新
     */
    private void updateRgbcwTypeByHttp(String ctype) {
        AoogeeApi.getInstance().modifyRgbcwType(mActivity, mDeviceViewBean.getEpid(), ctype, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                if ("0".equals(bean.getStatus())) {
                    BdToastUtil.show("保存成功");
                    // The ctype change is applied locally and broadcast only on status "0". Event
                    // code 23 tells other screens the device's ctype changed.
                    updateRgbcwType(ctype);
                    //发射设备ctype更改的通知
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));
                    // 同步xml
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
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

    private void updateVersionUI(String version) {
        // "v0.0" (any case) marks a failed version fetch. A null version throws here before the
        // animation stops.
        if (version.equalsIgnoreCase("v0.0")) {
            tvFirmwareInfo.setText("获取版本失败");
        } else {
            tvFirmwareInfo.setText(version);
        }
        stopAnimation(ivCheckUpdate);
    }

    // 传感器
    LinearLayout llScene1, llDevice1, llScene0, llDevice0;
    TextView tvSensorLow, tvSensorHigh, tvConfigAction1, tvConfigDevice1, tvConfigScene1, tvConfigAction0, tvConfigDevice0, tvConfigScene0, tvCondition;
    boolean originalSameGateway;
    boolean afterSameGateway;

    private void getSensorData() {
        AoogeeApi.getInstance().getPanelList(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                PanelListResBean bean = (PanelListResBean) object;
                List<PanelUpdateReqBean> keypadList = bean.getKeypadList();
                for (int i = 0; i < keypadList.size(); i++) {
                    PanelUpdateReqBean pb = keypadList.get(i);
                    // Each keypad entry becomes a fresh PanelBtnBean. An index other than "1" or
                    // "0" is built but never stored in either field.
                    PanelBtnBean pbb = new PanelBtnBean("传感器", "0");
                    if ("1".equals(keypadList.get(i).getIndex())) {
                        currentBean1 = pbb;
                        pbb.setKeyId("1");
                    }
                    if ("0".equals(keypadList.get(i).getIndex())) {
                        currentBean0 = pbb;
                        pbb.setKeyId("0");
                    }
                    pbb.setName(pb.getName());
                    // Integer.parseInt throws on a null or non-numeric action, and the exception
                    // escapes onSuccess.
                    pbb.setActionBean(CommonToolUtils.getActionBeanById(Integer.parseInt(pb.getAction())));
                    String actor = pb.getActor();
                    // Action 11 binds a scene and action 255 binds no target. Any other action id
                    // treats actor as a device epid.
                    if (Integer.parseInt(pb.getAction()) == 11) {
                        DeviceIBean sceneBean;
                        // An empty dst means the scene lives on the sensor's own gateway and is
                        // looked up by gateway MAC. Otherwise dst names the scene's epid on
                        // another gateway.
                        if (StringUtils.isEmpty(pb.getDst())) {
                            sceneBean = IndexUtil.getSceneByMacVal(mDeviceViewBean.getGwMac(), actor);
                            pbb.setSameGateway(true);
                        } else {
                            sceneBean = IndexUtil.getSceneByEpidVal(pb.getDst(), actor);
                            pbb.setSameGateway(false);
                        }
                        if (sceneBean != null) {
                            pbb.setDeviceIBean(sceneBean);
                            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(sceneBean.getEpid());
                            // Both keys write this single field, so after the loop it holds the
                            // result of the last keypad entry processed, not one value per key.
                            // The same happens on lines 221 and 227.
                            originalSameGateway = mDeviceViewBean.getGwMac().equals(dvb.getGwMac());
                        }
                    } else if (Integer.parseInt(pb.getAction()) == 255) {
                        originalSameGateway = true;
                    } else {
                        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(actor);
                        if (dvb != null) {
                            pbb.setDeviceViewBean(dvb);
                            pbb.setSameGateway(mDeviceViewBean.getGwMac().equals(dvb.getGwMac()));
                            originalSameGateway = mDeviceViewBean.getGwMac().equals(dvb.getGwMac());
                        }
                    }
                }
                updateSensorUI();
                updateSensorDeviceUI();
                updateSensorSceneUI();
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

    private void updateSensorUI() {
        // Default keys are created when the server returned no entry for that key, so the
        // getActionBean calls below have a bean to read.
        if (currentBean1 == null) currentBean1 = new PanelBtnBean("传感器", "1");
        // 第一个键
        tvConfigAction1.setText(currentBean1.getActionBean().getActionName());
        if (currentBean1.getActionBean().getActionId() == 11) {
            llScene1.setVisibility(View.VISIBLE);
            llDevice1.setVisibility(View.GONE);
        } else if (currentBean1.getActionBean().getActionId() == 255) {
            llScene1.setVisibility(View.GONE);
            llDevice1.setVisibility(View.GONE);
        } else {
            llDevice1.setVisibility(View.VISIBLE);
            llScene1.setVisibility(View.GONE);
        }
        //第二个键
        if (currentBean0 == null) currentBean0 = new PanelBtnBean("传感器", "0");
        tvConfigAction0.setText(currentBean0.getActionBean().getActionName());
        if (currentBean0.getActionBean().getActionId() == 11) {
            llScene0.setVisibility(View.VISIBLE);
            llDevice0.setVisibility(View.GONE);
        } else if (currentBean0.getActionBean().getActionId() == 255) {
            llScene0.setVisibility(View.GONE);
            llDevice0.setVisibility(View.GONE);
        } else {
            llDevice0.setVisibility(View.VISIBLE);
            llScene0.setVisibility(View.GONE);
        }
        tvSensorLow.setText(String.format("低阈值：%s", sensorLow));
        tvSensorHigh.setText(String.format("高阈值：%s", sensorHigh));
        String sencenStateStr;
        // Lux state codes: "2" is below the low threshold, "1" is between the two thresholds, "0"
        // is above the high threshold. Any other code shows "其他".
        switch (getCurrentState("11")) {
            case "2":// 传感器值小于低阈值 (全暗)
                sencenStateStr = String.format("全暗(0 < lux < %s)", sensorLow);
                break;
            case "1":// 传感器值在中间范围内 (昏暗)
                sencenStateStr = String.format("昏暗(%s < lux < %s)", sensorLow, sensorHigh);
                break;
            case "0":// 传感器值大于高阈值 (明亮)
                sencenStateStr = String.format("明亮(lux > %s)", sensorHigh);
                break;
            default:
                sencenStateStr = "其他";
                break;
        }
        tvCondition.setText(sencenStateStr);
    }

    // 按键执行的设备
    private void updateSensorDeviceUI() {
        // 第一个键 设备
        if (currentBean1 != null && currentBean1.getDeviceViewBean() != null) {
            tvConfigDevice1.setText(currentBean1.getDeviceViewBean().getName());
        }
        //第二个键
        if (currentBean0 != null && currentBean0.getDeviceViewBean() != null) {
            tvConfigDevice0.setText(currentBean0.getDeviceViewBean().getName());
        }
    }

    // 按键执行的场景
    private void updateSensorSceneUI() {
        // 第一个键 场景
        if (currentBean1 != null && currentBean1.getDeviceIBean() != null) {
            tvConfigScene1.setText(currentBean1.getDeviceIBean().getName());
        }
        //第二个键
        if (currentBean0 != null && currentBean0.getDeviceIBean() != null) {
            tvConfigScene0.setText(currentBean0.getDeviceIBean().getName());
        }
    }

    private void bindSensorDevice(final PanelBtnBean pbb) {
        if (pbb == null) return;
        if (pbb.getActionBean() == null) return;
        if (pbb.getActionBean().getActionId() == 0) return;
        // 处理行为切换，优先使用切换行为
        if (pbb.isModifyAction()) {
            pbb.setActionBean(pbb.getActionBeanModify());
        }
        if (pbb.getActionBean().getActionId() == 11) {
            DeviceViewBean sensorDevice = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
            // getDeviceIBean is not null-checked here, so a scene action with no scene chosen
            // throws.
            DeviceViewBean devSence = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
            if (devSence != null && sensorDevice != null) {
                afterSameGateway = mDeviceViewBean.getGwMac().equals(devSence.getGwMac());
            }
        } else if (pbb.getActionBean().getActionId() == 255) {
            afterSameGateway = true;
        } else {
            DeviceViewBean devView;
            if (pbb.isModifyDevice()) {
                devView = pbb.getDeviceViewBeanModify();
            } else {
                devView = pbb.getDeviceViewBean();
            }
            pbb.setDeviceViewBean(devView);
            // devView comes from the modified or stored device without a null check, so a missing
            // device throws here.
            afterSameGateway = mDeviceViewBean.getGwMac().equals(devView.getGwMac());
        }
        // Bind path depends on whether the key's old target and its new target share the sensor's
        // gateway. Same to same rebinds locally over MQTT. Same to different first unbinds
        // locally, then stores the binding in the cloud. Different to same deletes the cloud entry
        // before the local bind. Different to different only updates the cloud.
        if (originalSameGateway) {
            if (afterSameGateway) {
                sameGatewaySave(pbb);
            } else {
                unbindPanelKey(pbb);
                differentGatewaySave(pbb.getKeyId());
            }
        } else {
            if (afterSameGateway) {
                // sameGatewaySave runs only inside this callback, so the local bind never starts
                // before the cloud entry is deleted. A failure or network error leaves the key
                // unbound, with no message shown.
                AoogeeApi.getInstance().delPanelInfo(mActivity, mDeviceViewBean.getEpid(), pbb.getKeyId(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object object) throws Exception {
                        EntityBase222 bean = (EntityBase222) object;
                        // A status of "-5" is treated like success here, so the local bind still
                        // goes ahead when the delete call answers that way.
                        if ("0".equals(bean.getStatus()) || "-5".equals(bean.getStatus())) {
                            sameGatewaySave(pbb);
                        }
                    }

                    @Override
                    public void onFailure(String code, Object object) {
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
            } else {
                differentGatewaySave(pbb.getKeyId());
            }
        }
    }

    private void sameGatewaySave(PanelBtnBean pbb) {
        if (11 == pbb.getActionBean().getActionId()) {
            DeviceIBean scene = pbb.getDeviceIBean();
            if (scene == null) return;
            sendMqttBindScene(mDeviceViewBean.getEpid(), scene.getEpid(), scene.getVal(), pbb.getKeyId());
        } else if (255 == pbb.getActionBean().getActionId()) {
            // For action 255 the actor sent is the literal "1" rather than a device epid.
            sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", pbb.getKeyId(), String.valueOf(pbb.getActionBean().getActionId()));
        } else {
            DeviceViewBean dvb = pbb.getDeviceViewBean();
            if (dvb == null) return;
            sendMqttBindDevice(mDeviceViewBean.getEpid(), dvb.getEpid(), pbb.getKeyId(), String.valueOf(pbb.getActionBean().getActionId()));
        }
    }

    private void differentGatewaySave(String keyId) {
        // The key id picks which stored bean is saved, not the pbb passed to bindSensorDevice. The
        // two are the same object only when pbb is currentBean1 or currentBean0.
        if ("1".equals(keyId)) {
            saveSensorBindDevice(mDeviceViewBean.getEpid(), "1", currentBean1);
        }
        if ("0".equals(keyId)) {
            saveSensorBindDevice(mDeviceViewBean.getEpid(), "0", currentBean0);
        }
    }

    /**
     * 保存云端传感器按键绑定
     */
    private void saveSensorBindDevice(String epid, String keyId, PanelBtnBean pbb) {
        if (pbb == null) return;
        if (pbb.getActionBean() == null) return;
        if (pbb.getActionBean().getActionId() == 0) return;
        final PanelUpdateReqBean _bean = new PanelUpdateReqBean();
        _bean.setEpid(epid);
        _bean.setIndex(keyId);
        _bean.setAction(String.valueOf(pbb.getActionBean().getActionId()));
        _bean.setName("传感器");
        if (11 == pbb.getActionBean().getActionId()) {
            if (pbb.getDeviceIBean() == null) return;
            _bean.setActor(pbb.getDeviceIBean().getVal());
            DeviceViewBean sensorDevice = IndexUtil.getDeviceByEpid(epid);
            DeviceViewBean devSence = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
            // dst is set only when the scene's gateway differs from the sensor's gateway. A
            // same-gateway scene leaves dst unset, which matches the empty-dst lookup in
            // getSensorData.
            if (devSence != null && sensorDevice != null && !sensorDevice.getGwMac().equals(devSence.getGwMac())) {
                _bean.setDst(devSence.getEpid());
            }
        } else if (255 == pbb.getActionBean().getActionId()) {
            _bean.setActor("1");
            _bean.setDst("");
        } else {
            if (pbb.getDeviceViewBean() == null) return;
            _bean.setActor(pbb.getDeviceViewBean().getEpid());
        }
        AoogeeApi.getInstance().updatePanelInfo(mActivity, _bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                checkModifySensor(false);
                BdToastUtil.show("保存成功");
                // After a save, originalSameGateway is recomputed from the saved actor, so the
                // next bind starts from the new state.
                if ("11".equals(_bean.getAction())) {
                    // For action 11 the actor is a scene val, not an epid. If getDeviceByEpid
                    // finds no device for it, dev is null and the next line throws.
                    DeviceViewBean dev = IndexUtil.getDeviceByEpid(_bean.getActor());
                    originalSameGateway = mDeviceViewBean.getGwMac().equals(dev.getGwMac());
                } else if ("255".equals(_bean.getAction())) {
                    originalSameGateway = true;
                } else {
                    DeviceViewBean dev = IndexUtil.getDeviceByEpid(_bean.getActor());
                    originalSameGateway = mDeviceViewBean.getGwMac().equals(dev.getGwMac());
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
     * 设置隐藏/不隐藏
     */
    private void modifyDeviceHidden(final String epid, final boolean isHidden) {
        AoogeeApi.getInstance().modifyIsHidden(mActivity, epid, isHidden ? "1" : "0", new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                // getStatus is called on the returned value, so a null status throws here rather
                // than falling to the else branch.
                if (bean.getStatus().equals("0")) {
                    DeviceViewBean dvb = IndexUtil.getDeviceByEpid(epid);
                    // The cached device's hidden flag is updated only after the server accepts the
                    // change. Event 33 carries the epid so other screens can refresh.
                    dvb.setHidden(isHidden ? "1" : "0");
                    // 通知其他界面更改
                    EventBus.getDefault().post(new MessageEvent(33, epid));
                    // 同步xml
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                } else {
                    BdToastUtil.show(bean.getMsg());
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

}
