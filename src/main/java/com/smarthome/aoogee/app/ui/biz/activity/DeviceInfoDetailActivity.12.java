package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.GetFK20CapResBean;
import com.norteren.org.http.response.GetFS20CapResBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.mqtt.ble.MqttBleOnlyEpidBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttFs10ThresholdBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.OnlyTypeBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.model.bean.WiringModeBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DeviceConfigUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    DeviceViewBean mDeviceViewBean;

    ImageView ivFk20Arrow;
    ImageView ivCp40Sub, ivAirConGatewayRefresh;//cp40子设备和空调网关的刷新
    TextView tvWiringMode;
    View parent;



    List<PanelDoBean> mDoList;

    class PanelDoBean {
        public PanelDoBean(String name, String id, boolean selected) {
            this.name = name;
            this.id = id;
            isSelected = selected;
        }

        String name;
        String id;
        boolean isSelected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
    List<DoIconBean> mDoIconList;
    class DoIconAdapter extends BaseQuickAdapter<DoIconBean, BaseViewHolder> {

        public DoIconAdapter(int layoutResId, List<DoIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoIconBean item) {
            helper.setImageResource(R.id.iv, item.getImgPath());
            helper.setText(R.id.tv, item.getDeviceName());
        }
    }

    class WiringModeAdapter extends BaseQuickAdapter<WiringModeBean, BaseViewHolder> {

        public WiringModeAdapter(int layoutResId, List<WiringModeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WiringModeBean item) {
            helper.setText(R.id.tv, item.getName());
            if (item.isSelected()) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }
    private void showWiringModePopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);

        final QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(qpw);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recyclerView);
        final WiringModeAdapter adapter = new WiringModeAdapter(R.layout.item_text, DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                WiringModeBean wmb = (WiringModeBean) adapter.getItem(position);
                tvWiringMode.setText(wmb.getName());

                // Walks the wiring mode's type array; each index i is paired with the i-th DO
                // entry, so extra types beyond mDoList are ignored and extra DO entries keep their
                // current state.
                for (int i = 0; i < wmb.getTypes().length; i++) {
                    // The size check also covers an empty mDoList, in which case nothing is sent
                    // or saved for any channel.
                    if (mDoList.size()>0 && i<mDoList.size()) {
                        PanelDoBean bean = mDoList.get(i);
                        // Entries whose epid no longer resolves to a local device are skipped
                        // entirely, including the cloud save for that index.
                        DeviceViewBean tempDevice = IndexUtil.getDeviceByEpid(bean.getId());
                        if (tempDevice != null) {
                            int type = wmb.getTypes()[i];

                            // For this model the capability is sent once per matching index to the
                            // panel's own epid, not to the sub device, and visibility of every DO
                            // entry is recomputed from the single type.
                            if (mDeviceViewBean.getModel().equals("0x010C8602")) {
                                sendLightCap(mDeviceViewBean.getEpid(),mDeviceViewBean.getModel(),String.valueOf(type));
                                boolean hiddens[] = null;
                                switch (type) {
                                    case 0:
                                        // The hidden arrays are indexed by DO position j, so they
                                        // assume at most three DO entries; a fourth entry would
                                        // throw ArrayIndexOutOfBoundsException. Type 0 shows only
                                        // the second and third entries, 1 or 2 shows only the
                                        // first, 3 and unknown types hide all three.
                                        hiddens = new boolean[]{true, false, false};
                                        break;
                                    case 1:
                                    case 2:
                                        hiddens = new boolean[]{false, true, true};
                                        break;
                                    case 3:
                                    default:
                                        hiddens = new boolean[]{true, true, true};
                                        break;
                                }

                                // This loop runs inside the outer loop, so with several types the
                                // last matching type decides the final hidden state of all
                                // entries.
                                for (int j = 0; j < mDoList.size(); j++) {
                                    PanelDoBean b = mDoList.get(j);
                                    modifyDeviceHidden(b.getId(), hiddens[j]);
                                }
                            } else {
                                //如果类型是0，就用另外一套开关的展示逻辑
                                sendLightCap(bean.getId(), tempDevice.getModel(), String.valueOf(type));

                                // Hidden is compared as the strings "0" and "1"; a device already
                                // in the wanted state is not touched, so no redundant update is
                                // sent and the selection flag stays as is.
                                if (type == 0) {
                                    if ("0".equals(tempDevice.getHidden())){
                                        modifyDeviceHidden(bean.getId(), true);
                                        bean.setSelected(false);
                                    }
                                }else{
                                    //不是0,就是要保存展示状态了
                                    if ("1".equals(tempDevice.getHidden())){
                                        modifyDeviceHidden(bean.getId(), false);
                                        bean.setSelected(true);
                                    }
                                }
                            }

                            //http保存也要发送一个新的类型接着之前的创建一个新的接受类型
                            AoogeeApi.getInstance().saveCapHttp(mActivity,bean.getId(), new OnlyTypeBean(String.valueOf(type)), new RequestCallBack() {
                                @Override
                                public void onSuccess(String uri, Object obj) throws Exception {
                                    EntityBase222 eb = (EntityBase222) obj;
                                    if ("0".equals(eb.getStatus())) {
                                        // The success toast is suppressed while BLE is connected,
                                        // so it only shows when the change went through the cloud.
                                        if (!CommonToolUtils.isBleConnect()){
                                            BdToastUtil.show("保存成功");
                                        }
                                    }else {
                                        BdToastUtil.show("云端保存失败");
                                    }
                                }

                                @Override
                                public void onFailure(String uri, Object obj) {

                                }

                                @Override
                                public void onNetworkError() {

                                }
                            });
                        }
                    }
                }

                // Concatenates the types digit by digit, e.g. types {1,0,2} give dimValue "102";
                // multi-digit types would make the string ambiguous.
                int[] types = wmb.getTypes();
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < types.length; i++) {
                    b.append(types[i]);
                }

                // This model stores the dim settings inside the shared ce10Bean capability object;
                // all other models save them through the panel wiring endpoint.
                if (mDeviceViewBean.getModel().equals("0x01128715")){
                    ce10Bean.setDimValue(b.toString());
                    ce10Bean.setDimMode(wmb.getDimMode());
                    saveCapByHttp(ce10Bean);
                }else {
                    // 保存调光的配置
                    String dimMode = wmb.getDimMode();
                    String dimValue = b.toString();
                    savePanelWiringByHttp(mDeviceViewBean.getEpid(), dimMode, dimValue);
                }
                // The popup closes only after all sends and saves have been issued; the HTTP
                // replies arrive later.
                qpw.dismiss();
            }
        });
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the FK20 icon list; the arrow icon flips up while the popup is open and is restored in
     * the dismiss listener, so any dismissal resets it.
     */
    private void showFk20CombinePopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);

        final QuickPopupWindow popupWindow = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(popupWindow);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recyclerView);
        final DoIconAdapter adapter = new DoIconAdapter(R.layout.item_do_icon, mDoIconList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DoIconBean dib = (DoIconBean) adapter.getItem(position);

                // The selected icon value becomes the key configuration, which is then pushed to
                // the device with the current combine and sleep settings before both cloud saves.
                fk20Bean.setKey(dib.getVal());
                // fk20Bean and its key and sensor parts must already be populated, otherwise these
                // getters fail with a NullPointerException.
                BusinessHandle.getInstance(mActivity).fk20Cap(mDeviceViewBean.getEpid(),
                        fk20Bean.getKey().getNum(),
                        fk20Bean.getKey().getCombine(),
                        fk20Bean.getSensor().getSleeptime());

                //http保存也要发送一个新的类型接着之前的创建一个新的接受类型
                saveCapByHttp(fk20Bean);

                //保存到云端
                saveFK20IconByHttp(dib.getVal());

                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivFk20Arrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivFk20Arrow.setImageResource(R.mipmap.icon_scene_add_up);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    CapacityCE10Bean ce10Bean;
    CapacityFk20Bean fk20Bean;
    FS20TypeBean fs20Bean;
    private void queryDeviceVersion(String epid) {
        BusinessHandle.getInstance(mActivity).queueVersion(epid);
    }

    private void sendMqttControl(String data, String devId, String CMD) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttDeviceTest(data, devId, CMD);
        // Event code 4609 is the one every MQTT request in this class is posted under.
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttControlDevMsg(String oid, String value) {
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), oid, value);
    }

    private void sendMqttControlDevMsg(String epid, String oid, String value) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, value);
    }
    /**
     * 发送绑定消息
     *
     * @param pid       面板的设备ID
     * @param aid       目标设备ID
     * @param keyId     按钮ID
     * @param lineState 回路状态，默认255保持默认不改变
     */
    public void sendMqttBindDevice(String pid, String aid, String keyId, String lineState) {
        BusinessHandle.getInstance(mActivity).bindDevMsg(pid, keyId, aid, lineState);
    }


    /**解绑面板按钮
     * @param pbb 面板的按钮
     */
    public void unbindPanelKey(PanelBtnBean pbb) {
        // Only key ids "0" and "1" are handled; any other key id sends nothing. Unbinding sends
        // aid "1" with line state "255", which per the method doc leaves the loop state unchanged.
        if ("0".equals(pbb.getKeyId())){
            sendMqttBindDevice(mDeviceViewBean.getEpid(),"1", "0", "255" );
        }else if ("1".equals(pbb.getKeyId())) {
            sendMqttBindDevice(mDeviceViewBean.getEpid(),"1", "1","255" );
        }
    }

    /**
     * 发送绑定场景消息
     *
     * @param pid       面板的设备ID
     * @param sceneEpid 场景所在的设备ID
     * @param sceneId   场景ID
     * @param keyId     按钮ID
     */
    public void sendMqttBindScene(String pid, String sceneEpid, String sceneId, String keyId) {
        BusinessHandle.getInstance(mActivity).bindSceneMsg(pid, keyId, sceneEpid, sceneId);
    }

    public void sendLightCap(String epid, String model,String type) {
        BusinessHandle.getInstance(mActivity).fp10Cap(epid, model,type);
    }

    /**
     * Builds a fresh FS20 capability from the given values instead of reusing fs20Bean, so fields
     * not set here are sent with the bean's defaults.
     */
    public void sendFS20TypeCap(String type,String power, FS20TypeBean.EcBean ecBean) {
        FS20TypeBean typeBean = new FS20TypeBean();
        typeBean.getTemp().setType(type);
        typeBean.getBreaker().setStandbypower(power);
        typeBean.setEc(ecBean);
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttFS20Capacity(mDeviceViewBean.getEpid(), mDeviceViewBean.getModel(), typeBean);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }
    /**
     * 发送获取空调网关子设备的信息
     */
    private void getDeviceSubInfo() {
        startAnimation(ivAirConGatewayRefresh);
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    /**
     * 发送获取cp40子设备的信息
     */
    private void getCp40SubInfo() {
        startAnimation(ivCp40Sub);
        // Uses the same request builder as the air conditioner gateway but with the extra "readd"
        // argument.
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(mDeviceViewBean.getEpid(),"readd");
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttStopOta() {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getCancelOta(mDeviceViewBean.getGwMac(), "can");
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttSensorQuery() {
        MqttBleOnlyEpidBean bean = new MqttBleOnlyEpidBean();
        bean.setEpid(mDeviceViewBean.getEpid());
        bean.setOp("threshold");
        bean.setCtrlType("ble");

        MqttBleRequestBase bean1 = MqttTools.getInstance(mActivity).getCustomMqtt(mDeviceViewBean.getGwMac(), "get", "device", bean);
        EventBus.getDefault().post(new MessageEvent(4609, bean1));
    }
    /**
     * dark and light are passed through unchanged as threshold strings; no range is checked here.
     */
    private void sendMqttSensorSet(String dark, String light) {
        MqttFs10ThresholdBean bean = new MqttFs10ThresholdBean();
        bean.setOp("threshold");
        bean.setCtrlType("ble");
        bean.setEpid(mDeviceViewBean.getEpid());
        bean.setDarkVal(dark);
        bean.setLightVal(light);
        MqttBleRequestBase bean1 = MqttTools.getInstance(mActivity).getCustomMqtt(mDeviceViewBean.getGwMac(), "set", "device", bean);
        EventBus.getDefault().post(new MessageEvent(4609, bean1));
    }

    /**
     * gwmac is not used; deletion goes only by epid.
     */
    private void sendMqttExitMesh(String gwmac, String epid) {
        BusinessHandle.getInstance(mActivity).deleteDevice(epid);
    }

    /**
     * No query is sent if the epid is not in the local device index, because the model is needed
     * for the request.
     */
    private void sendMqttQueryCap(String epid) {
        DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
        if (device != null) {
            MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttQueryCap(epid,device.getModel() );
            EventBus.getDefault().post(new MessageEvent(4609, bean));
        }
    }

    private void sendMqttSaveCap(Object cb) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttSaveCap(mDeviceViewBean.getEpid(), mDeviceViewBean.getModel(), cb);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }
    /**
     * 保存 CE10,FK20的设置参数
     */
    private void saveCapByHttp(Object cb) {
        AoogeeApi.getInstance().saveCapHttp(mActivity, mDeviceViewBean.getEpid(),cb, new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                EntityBase222 entityBase = (EntityBase222) obj;
                if ("0".equals(entityBase.getStatus())){
                    BdToastUtil.show("保存成功");
                    String model = mDeviceViewBean.getModel();
                    if ("0x01128620".equals(model)){
                        updateFk20UI();
                        EventBus.getDefault().post(new MessageEvent(4387, null));
                    }else if ("0x01128714".equals(model) || "0x01128715".equals(model)){
                        updateCE10();
                    }
                }else {
                    BdToastUtil.show("保存失败: "+entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String uri, Object obj) {
                // Only the failure path shows a message; network errors are silent.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 获取FK20的设置参数
     */
    private void getFK20CapByHttp() {
        AoogeeApi.getInstance().getFK20Cap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                GetFK20CapResBean entityBase = (GetFK20CapResBean) obj;
                if ("0".equals(entityBase.getStatus())){
                    // The server may omit nested parts of cap; a NullPointerException skips the
                    // rest of the update, so fields copied before the missing one stay applied
                    // while the UI refresh is not run.
                    try{
                        String model = mDeviceViewBean.getModel();
                        if ("0x01128620".equals(model)){
                            fk20Bean.getKey().setNum(entityBase.getCap().getKey().getNum());
                            fk20Bean.getKey().setCombine(entityBase.getCap().getKey().getCombine());
                            fk20Bean.getSensor().setSleeptime(entityBase.getCap().getSensor().getSleeptime());
                            updateFk20UI();
                        }else if ("0x01128714".equals(model) || "0x01128715".equals(model)){
                            ce10Bean.getSensor().setSleeptime(entityBase.getCap().getSensor().getSleeptime());
                            ce10Bean.setDimMode(entityBase.getCap().getDimMode());
                            ce10Bean.setDimValue(entityBase.getCap().getDimValue());
                            updateCE10();
                        }
                    }catch (NullPointerException e){
                        //缺少字段时忽略
                    }



                }
            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 保存fk20 IconId
     */
    private void saveFK20IconByHttp(String iconId) {
        AoogeeApi.getInstance().modifyDeviceIcon(mActivity, mDeviceViewBean.getEpid(), iconId, new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                OnlyEpidResBean bean = (OnlyEpidResBean) obj;
                if ("0".equals(bean.getStatus())){
                    //设置后更新本地的device
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));//更新UI
                    //更新成功后本地有新的更改
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev", mDeviceViewBean.getGwMac(),null);
                }

            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Unlike the FK20 read, this one has no guard for missing fields, so a reply lacking any
     * nested part of cap throws inside the callback.
     */
    private void getFS20CapByHttp() {
        AoogeeApi.getInstance().getFS20Cap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                GetFS20CapResBean entityBase = (GetFS20CapResBean) obj;
                if ("0".equals(entityBase.getStatus())){
                    String type = entityBase.getCap().getTemp().getType();
                    String standbypower = entityBase.getCap().getBreaker().getStandbypower();
                    fs20Bean.getTemp().setType(type);
                    fs20Bean.getBreaker().setStandbypower(standbypower);

                    String autoOffState = entityBase.getCap().getEc().getAutoOff().getEnable();
                    fs20Bean.getEc().getAutoOff().setEnable(autoOffState);

                    String tempLimitEnable = entityBase.getCap().getEc().getTempLimit().getEnable();
                    String tempLimitValue = entityBase.getCap().getEc().getTempLimit().getVal();

                    // The temperature limit is replaced with a new object, while the auto off part
                    // is updated in place.
                    fs20Bean.getEc().setTempLimit(new FS20TypeBean.EcBean.TempLimitBean(tempLimitEnable, tempLimitValue));

                    updateFs20UI();
                }
            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
