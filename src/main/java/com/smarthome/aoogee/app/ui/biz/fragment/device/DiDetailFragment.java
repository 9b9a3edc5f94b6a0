/*
 * Shows and edits one DI device: its polarity, its connection type (sensor "1" or dry contact
 * "2"), its delay type and delay, and its single binding at index "0" to a scene or another
 * device. On load, two HTTP requests fill the binding fields (currentAb, currentDvb, currentDib)
 * and copy device attributes into MyApplication's per-device state store. The update*UI methods
 * read that store back to draw the screen. Every setting change is written to the store first,
 * then sent as an MQTT message posted on EventBus. Binding edits go through two child activities,
 * one for the action and one for the target, whose results reach saveBind. saveBind compares
 * gateway MACs before and after the change to choose between MQTT plus HTTP and HTTP only.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.DevicePanelConfigActionActivity;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindSceneActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTimeSelect;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiDetailFragment extends BaseSupportBackFragment {

    /**
     * Argument key for the device bean passed in. It is also used as the extra key for the target
     * bean returned from the bind pickers and for the bean handed to them.
     */
    public static final String KEY_DEVICE_BEAN="key_device_bean";
    private DeviceViewBean mDeviceViewBean;
    private HomeBean mHomeBean;
    /**
     * Online flag read from MyApplication for this epid; "1" adds the offline suffix to the title.
     */
    private String isOffLine;
    /**
     * When true, back pops this fragment; when false, it finishes the host activity. Swipe-back is
     * enabled only when true.
     */
    private boolean isPop;
    MyActionBar mMyActionBar;

    ImageView ivPolarityArrow,ivRefreshOffline,ivDelayTypeArrow;
    TextView tvPolarity,tvDelay,tvDelayType;

    LinearLayout llConnectType,llBind,llDelay;

    ImageView ivSensor,ivDryContact;
    ImageView ivAlwaysOpen;
    TextView tvParentName,tvAction,tvBindDst,tvSave;


    /**
     * Holds whether the settings have changed.
     */
    boolean isModify;  //是否有变化
    // 原Di设备是否跟原绑定设备在同一网关上    true=同一网关   false=不同一网关
    boolean originalSameGateway;
    // 原Di设备是否绑定和当前绑定在同一网关上    true=同一网关   false=不同一网关
    boolean afterSameGateway;

    /**
     * Binding target for any action other than 11; set from the bind result, the HTTP load or
     * cleared when the action or connection type changes.
     */
    DeviceViewBean currentDvb;
    /**
     * Scene target, used only when the action id is 11. After a bind result, at most one of
     * currentDvb and currentDib is non-null.
     */
    DeviceIBean currentDib;
    /**
     * Currently chosen action. Null means none yet, and id 255 is treated as "no device bound" by
     * both label updaters.
     */
    ActionBean currentAb;



    /**
     * Attribute ids used both as keys in MyApplication's state store and as the oid of MQTT
     * control messages.
     */
    private final String OID_DI_POLARITY="212";
    private final String OID_DI_CONN_TYPE="215";
    /**
     * The two delay OIDs also serve as the val of the delay-type entries, so the selected entry's
     * val is the OID to write the delay under.
     */
    private final String OID_DI_DELAY_SILENT="213";
    private final String OID_DI_DELAY_SAME_TIME="214";

    /**
     * Filled by initConstant with two entries whose vals are "0" and "1". The popup adapter uses
     * this same list, so selection flags set in updateDiUI carry into the popup.
     */
    List<TextBean> polarityList = new ArrayList<>();

    /**
     * Filled by initConstant with the silent and same-time entries. The delay picker reads the
     * selected entry to know which OID to send.
     */
    List<TextBean> delayTypeList = new ArrayList<>();
    /**
     * Only its val is used: it holds the last chosen delay in seconds as text, which becomes the
     * picker's starting value.
     */
    TextBean tbDelay=new TextBean("0","0","0");



    /**
     * Handles EventBus messages. Type 9 carries an MqttResponse whose endpoints are checked one by
     * one, and the binding labels are redrawn for each endpoint whose epid matches this device.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        switch (event.getType()){
            case 9:
                MqttResponse mrp= (MqttResponse) event.getContent();
                for (int i = 0; i < mrp.getEps().size(); i++) {
                    MqttCmd mc=(MqttCmd) mrp.getEps().get(i);
                    if(mDeviceViewBean.getEpid().equals(mc.getEpid())){
                        updateBindUI();
                    }
                }
                break;
        }
    }
    @Override
    protected void initParams(Bundle getArguments) {
        super.initParams(getArguments);
        // The bean is required; every later method dereferences mDeviceViewBean, and "is_pop"
        // defaults to true when absent.
        mDeviceViewBean= (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop= getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }
    @Override
    public void initView(View view) {

        mMyActionBar = findView(R.id.myActionBar);
        // The "more" icon is shown only to accounts with edit permission. Clicking it opens the
        // info screen with request code 101, which onActivityResult handles.
        if(CommonToolUtils.getAccountHasEditPer(mActivity)){
            mMyActionBar.showImgRight();
        }else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle=new Bundle();
                // The same extra key is read back in onActivityResult to find the renamed device.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class,bundle, 101);
            }
        });
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if(isPop){
                    pop();
                }else {
                    // getActivity() can be null once the fragment is detached, so the finish call
                    // is guarded.
                    if(getActivity()!=null) {
                        getActivity().finish();
                    }
                }
            }
        });

        findView(R.id.view_right).setVisibility(View.VISIBLE);
        tvPolarity = findView(R.id.tv_polarity);
        ivPolarityArrow = findView(R.id.iv_polarity_arrow);
        tvPolarity.setOnClickListener(this);
        ivPolarityArrow.setOnClickListener(this);

        tvDelayType = findView(R.id.tv_delay_type);
        ivDelayTypeArrow = findView(R.id.iv_delay_type_arrow);
        tvDelayType.setOnClickListener(this);
        ivDelayTypeArrow.setOnClickListener(this);

        ivSensor= findView(R.id.iv_sensor);
        ivSensor.setOnClickListener(this);
        ivDryContact= findView(R.id.iv_dry_contact);
        ivDryContact.setOnClickListener(this);

        tvParentName = findView(R.id.tv_parent_name);
        tvDelay = findView(R.id.tv_delay);
        tvAction = findView(R.id.tv_action);
        tvBindDst = findView(R.id.tv_bind_dst);

        tvSave=findView(R.id.tv_save);
        tvParentName.setOnClickListener(this);
        tvDelay.setOnClickListener(this);

        tvAction.setOnClickListener(this);
        tvBindDst.setOnClickListener(this);
        tvSave.setOnClickListener(this);


        ivRefreshOffline= findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);


        llConnectType = findView(R.id.ll_connect_type);
        llBind = findView(R.id.ll_bind);
        llDelay = findView(R.id.ll_delay);

    }

    @Override
    public void initData() {

        // handleData fills mHomeBean, isOffLine and the two option lists before handleView runs.
        // updateDiUI relies on the option lists being filled, otherwise no polarity text would
        // ever match.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                isOffLine= MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                initConstant();
            }

            @Override
            public void handleView() {



                // The title gets the " (离线)" (offline) suffix only when the stored flag is exactly
                // "1".
                mMyActionBar.setTitle(mDeviceViewBean.getName()+ ("1".equals(isOffLine) ? " (离线)" : ""));
                // 主动获取一次设备状态
                sendMqttSearchDevStatusMsg();

                //判断父设备信息
                DeviceViewBean parentDevice= IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
                // The parent is found by mapping this epid to its parent epid. For the two listed
                // parent models, the connection-type, binding and delay rows are hidden; the
                // parent name is still shown.
                if(parentDevice!=null){
                    tvParentName.setText(parentDevice.getName());
                    if("0x01FD8710".equals(parentDevice.getModel())
                            ||"0x01FD8711".equals(parentDevice.getModel())){
                        llConnectType.setVisibility(View.GONE);
                        llBind.setVisibility(View.GONE);
                        llDelay.setVisibility(View.GONE);
                    }
                }
                // Starts two independent HTTP requests, whose callbacks may complete in either
                // order. One fills the binding, and the other fills the device attributes.
                getDiDataByHttp();
            }
        });

    }

    private void initConstant(){


        // The lists are cleared first so that running initData again does not duplicate the
        // entries.
        polarityList.clear();
        delayTypeList.clear();

        TextBean tbAlwaysOpen=new TextBean("常开", OID_DI_POLARITY,"0");
        TextBean tbAlwaysClose=new TextBean("常闭", OID_DI_POLARITY,"1");
        polarityList.add(tbAlwaysOpen);
        polarityList.add(tbAlwaysClose);

        // For delay types, id and val are both the OID; the popup sends tb.getVal() as the oid
        // when an entry is chosen.
        TextBean tbDelaySilent=new TextBean("静默延迟", OID_DI_DELAY_SILENT,OID_DI_DELAY_SILENT);
        TextBean tbDelaySameTime=new TextBean("同步延迟", OID_DI_DELAY_SAME_TIME,OID_DI_DELAY_SAME_TIME);
        delayTypeList.add(tbDelaySilent);
        delayTypeList.add(tbDelaySameTime);

    }
    /**
     * Loads the stored binding via getPanelList and the device attributes via getDeviceState, both
     * keyed by this device's epid. Each callback ends by redrawing its part of the screen.
     */
    private void getDiDataByHttp(){

        AoogeeApi.getInstance().getPanelList(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String responseString, Object responseBean) throws Exception {
                PanelListResBean plrb=(PanelListResBean)responseBean;

                // Status "0" is success; any other status shows the server's message and leaves
                // the binding fields untouched.
                if(plrb.getStatus().equals("0")){
                    List<PanelUpdateReqBean> list = plrb.getKeypadList();
                    // Only the first keypad entry is used. With an empty list, the current fields
                    // stay as they are and updateBindInfo still runs.
                    if(list.size()>0) {
                        PanelUpdateReqBean pub=list.get(0);
                        // The action id from the record selects currentAb, even when the target
                        // lookup below finds nothing.
                        currentAb = CommonToolUtils.getActionBeanById(pub.getAction());


                        // Action "11" is a scene binding. Without dst, the scene is looked up by
                        // this device's gateway MAC and the actor value; with dst, by the dst epid
                        // and the actor value.
                        if(pub.getAction().equals("11")) {
                            // 场景绑定
                            DeviceIBean dib;
                            if(StringUtils.isEmpty(pub.getDst())){
                                dib=IndexUtil.getSceneByMacVal(mDeviceViewBean.getGwMac(),pub.getActor());
                            }else {
                                dib=IndexUtil.getSceneByEpidVal(pub.getDst(),pub.getActor());
                            }
                            IndexUtil.getDeviceListByEtype(1);
                            currentDib = dib;

                            // dib may be null if no scene matches; the target is then treated as not found.
                            DeviceViewBean tempDeviceBean=dib==null?null:IndexUtil.getDeviceByEpid(dib.getEpid());
                            if(tempDeviceBean!=null){
                                // originalSameGateway records where the stored binding lives. For
                                // example, if this device is on gateway A and the scene's device
                                // is on gateway B, it is false. A missing target counts as the
                                // same gateway.
                                originalSameGateway=mDeviceViewBean.getGwMac().equals(tempDeviceBean.getGwMac());
                            }else {
                                originalSameGateway=true;
                            }

                        }else {
                            // 设备联动
                            currentDvb=IndexUtil.getDeviceByEpid(pub.getActor());

                            if(currentDvb!=null){
                                originalSameGateway=mDeviceViewBean.getGwMac().equals(currentDvb.getGwMac());
                            }else {
                                originalSameGateway=true;
                            }
                        }
                    }

                    // Redraws the labels and may infer and store the connection type from the
                    // action just loaded.
                    updateBindInfo();
                }
                else {
                    BdToastUtil.show(plrb.getMsg());
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFailure(String responseString, Object responseBean) {

                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });


        AoogeeApi.getInstance().getDeviceState(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String responseString, Object responseBean) throws Exception {
                // Only attributes whose epid equals this device are stored. Others in the list are
                // ignored, and each stored oid/val pair overwrites the previous state.
                GetDeviceStateResBean gdsr=(GetDeviceStateResBean)responseBean;

                if ("0".equals(gdsr.getStatus())) { // 操作成功
                    for (int i = 0; i < gdsr.getAttrList().size(); i++) {
                        GetDeviceStateResBean.AttrListBean alb=gdsr.getAttrList().get(i);
                        if(alb.getEpid().equals(mDeviceViewBean.getEpid())){
                            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),alb.getOid(),alb.getVal());
                        }
                    }
                    // Redraws polarity, connection type and delay from the state that was just
                    // stored.
                    updateDiUI();

                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFailure(String responseString, Object responseBean) {

                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });

    }

    /**
     * Label-only refresh, used after MQTT responses and bind results. Unlike updateBindInfo, it
     * writes no state and does not touch the connection-type checkboxes.
     */
    private void updateBindUI(){

        if(currentAb==null || currentAb.getActionId()==255){
            // A missing action is shown with the name of action 255 and "无设备" (no device).
            tvAction.setText(CommonToolUtils.getActionBeanById(255).getActionName());
            tvBindDst.setText("无设备");
            return;
        }
        tvAction.setText(CommonToolUtils.getActionBeanById(currentAb.getActionId()).getActionName());
        // Action 11 shows the scene name; every other action shows the full device name. "未绑定"
        // (not bound) appears when the target is null.
        if(currentAb.getActionId()==11){
            if(currentDib==null){
                tvBindDst.setText("未绑定");
            }else {
                tvBindDst.setText(currentDib.getName());
            }
        }else {
            if(currentDvb==null){
                tvBindDst.setText("未绑定");
            }else {
                tvBindDst.setText(CommonToolUtils.getDeviceCompleteName(currentDvb));
            }
        }
    }


    /**
     * Redraws the binding labels after a server load or save. When a target exists, it also writes
     * the implied connection type into the state store: "2" for a scene binding and "1" for action
     * 13. These writes are local only; nothing is sent over MQTT.
     */
    private void updateBindInfo(){
        if(currentAb==null || currentAb.getActionId()==255){
            tvAction.setText(CommonToolUtils.getActionBeanById(255).getActionName());
            tvBindDst.setText("无设备");
            return;
        }

        tvAction.setText(CommonToolUtils.getActionBeanById(currentAb.getActionId()).getActionName());
        if(currentAb.getActionId()==11){
            if(currentDib==null){
                tvBindDst.setText("未绑定");
            }else {
                tvBindDst.setText(currentDib.getName());
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE, "2");
            }
        }else if(currentAb.getActionId()==13){
            if(currentDvb==null){
                tvBindDst.setText("未绑定");
            }else {
                tvBindDst.setText(CommonToolUtils.getDeviceCompleteName(currentDvb));
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE, "1");
            }
        }else {
            if(currentDvb==null){
                tvBindDst.setText("未绑定");
            }else {
                tvBindDst.setText(CommonToolUtils.getDeviceCompleteName(currentDvb));
            }
        }

        // Runs after the inferred connection type is stored, so the checkboxes reflect the binding
        // just loaded.
        updateConnTypeUI();
    }

    /**
     * Draws the two connection-type checkboxes from the stored state. Any value other than "1" or
     * "2", including null, leaves both unchecked. It may also replace currentAb with action 255.
     */
    private void updateConnTypeUI(){
        // 更新连接类型
        String state=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE);

        if("1".equals(state)){
            ivSensor.setImageResource(R.mipmap.icon_checkbox_selected);
            ivDryContact.setImageResource(R.mipmap.icon_checkbox_unsel);

            // With a sensor connection and no action yet, the action defaults to 255, so the label
            // shows that action's name.
            if(currentAb==null){
                currentAb=CommonToolUtils.getActionBeanById(255);
            }

        }else if("2".equals(state)){
            ivSensor.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivDryContact.setImageResource(R.mipmap.icon_checkbox_selected);

            // Action 13 is offered only with connection type "1" (see the action_string passed for
            // tv_action). Under a dry contact it, like a missing action, becomes 255.
            if(currentAb==null || currentAb.getActionId()==13){
                currentAb=CommonToolUtils.getActionBeanById(255);
            }

        }else {
            ivSensor.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivDryContact.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        // 更新行为
        if(currentAb!=null){
            tvAction.setText(CommonToolUtils.getActionBeanById(currentAb.getActionId()).getActionName());
        }

    }

    /**
     * Draws polarity, connection type and delay from the state store. A polarity value matching
     * neither "0" nor "1" clears both flags and leaves the polarity text unchanged.
     */
    private void updateDiUI(){
        String state=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_POLARITY);
        for (int i = 0; i < polarityList.size(); i++) {
            TextBean tb=polarityList.get(i);
            if(tb.getVal().equals(state)){
                tb.setSelected(true);
                tvPolarity.setText(tb.getText());
            }else {
                tb.setSelected(false);
            }
        }


        updateConnTypeUI();


        // Both delay OIDs are read. The one with a positive value sets the delay-type label, the
        // formatted delay and the selected entry.
        String delaySilent=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_DELAY_SILENT);
        String delaySameTime=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_DELAY_SAME_TIME);
        // A missing or non-numeric delay attribute counts as 0. Silent delay takes priority when
        // both are positive.
        if(parseDelay(delaySilent)>0){
            tvDelayType.setText("静默延迟");
            // parseDelay above already showed the value to be a valid integer, so this parse
            // cannot fail. For example, "30" is passed to getTimeString as 30.
            tvDelay.setText(CommonToolUtils.getTimeString(Integer.parseInt(delaySilent)));
            selectDelayType(OID_DI_DELAY_SILENT);

        }else if(parseDelay(delaySameTime)>0){
            tvDelayType.setText("同步延迟");
            tvDelay.setText(CommonToolUtils.getTimeString(Integer.parseInt(delaySameTime)));
            selectDelayType(OID_DI_DELAY_SAME_TIME);
        }

        // A silent value of "-1" flags the same-time entry as selected without changing any label.
        // The same-time value is checked only when the silent value is not "-1", and neither
        // branch clears the other entry's flag.
        if("-1".equals(delaySilent)){
            for (int j = 0; j < delayTypeList.size(); j++) {
                if(delayTypeList.get(j).getId().equals(OID_DI_DELAY_SAME_TIME)){
                    delayTypeList.get(j).setSelected(true);
                }
            }
        }else if("-1".equals(delaySameTime)){
            for (int j = 0; j < delayTypeList.size(); j++) {
                if(delayTypeList.get(j).getId().equals(OID_DI_DELAY_SILENT)){
                    delayTypeList.get(j).setSelected(true);
                }
            }
        }

    }


    /**
     * Converts a stored delay to an int. Integer.parseInt throws NumberFormatException for null,
     * blank or non-numeric text, so all of these give 0; for example, "abc" gives 0 and "45" gives
     * 45.
     */
    private int parseDelay(String s){
        try{
            return Integer.parseInt(s);
        }catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * Leaves exactly one entry selected when oid matches an entry id; an unknown oid deselects
     * both.
     */
    private void selectDelayType(String oid){
        for (int j = 0; j < delayTypeList.size(); j++) {
            delayTypeList.get(j).setSelected(delayTypeList.get(j).getId().equals(oid));
        }
    }

    /**
     * 触发绑定时，通过http更新绑定信息
     */
    private void diBindDevByHttp(PanelUpdateReqBean pub){
        // Saves a binding record over HTTP. Only status "0" updates currentAb and
        // originalSameGateway, so the next saveBind compares against what the server now holds.
        // Other statuses change nothing and show nothing.
        AoogeeApi.getInstance().updatePanelInfo(mActivity, pub, new RequestCallBack(){
            @Override
            public void onSuccess(String responseString, Object responseBean) throws Exception {
                EntityBase222 entityBase222= (EntityBase222) responseBean;
                if("0".equals(entityBase222.getStatus())){
                    BdToastUtil.show("保存成功");

                    currentAb=CommonToolUtils.getActionBeanById(pub.getAction());
                    // For action "11" the actor holds the scene val; dst is only set when the
                    // scene's device sits on another gateway.
                    if("11".equals(pub.getAction())){
                        originalSameGateway=StringUtils.isEmpty(pub.getDst());
                    }else if("255".equals(pub.getAction())){
                        // Action 255 has no target, so it is counted as the same gateway.
                        originalSameGateway=true;
                    }else {
                        DeviceViewBean newDevice=IndexUtil.getDeviceByEpid(pub.getActor());
                        // For device actions, the actor is the target device's epid. The gateway
                        // MACs are compared as in getDiDataByHttp.
                        originalSameGateway=mDeviceViewBean.getGwMac().equals(newDevice.getGwMac());
                    }

                    // Redraws the labels and re-infers the connection type from the saved action.
                    updateBindInfo();
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFailure(String responseString, Object responseBean) {

                BdToastUtil.show("失败，请联系技术人员处理");
            }

        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_di;
    }
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()){
            case R.id.tv_parent_name:
                // 跳转父设备
                DeviceViewBean parentDevice= IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
                jumpParent(parentDevice);
                break;
            case R.id.iv_refresh_offline:
                // Spins the refresh icon and asks the device for its status again over MQTT.
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
            case R.id.tv_polarity:
            case R.id.iv_polarity_arrow:
                showPolarityPopupWindow();
                break;
            case R.id.tv_delay_type:
            case R.id.iv_delay_type_arrow:
                showDelayTypePopupWindow();
                break;
            // Selecting sensor when no connection type is stored just sends "1". Otherwise, the
            // user must confirm that switching means rebinding; the type is then sent and the
            // binding is reset to action 255 with actor "0" and empty dst.
            case R.id.iv_sensor:

                String connType=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE);
                if(StringUtils.isEmpty(connType)){
                    ivSensor.setImageResource(R.mipmap.icon_checkbox_selected);
                    ivDryContact.setImageResource(R.mipmap.icon_checkbox_unsel);

                    sendMqttConfig(OID_DI_CONN_TYPE,"1");

                }else {
                    BdDialogUtil.textDialogBlack(mActivity,"切换连接设备类型，需要重新绑定设备", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            ivSensor.setImageResource(R.mipmap.icon_checkbox_selected);
                            ivDryContact.setImageResource(R.mipmap.icon_checkbox_unsel);

                            sendMqttConfig(OID_DI_CONN_TYPE,"1");

                            PanelUpdateReqBean pub=new PanelUpdateReqBean();
                            pub.setEpid(mDeviceViewBean.getEpid());
                            pub.setIndex("0");
                            pub.setName("DI");
                            pub.setAction("255");
                            pub.setActor("0");
                            pub.setDst("");
                            // The targets are cleared before the HTTP save, whose success calls
                            // updateBindInfo, which then shows "无设备".
                            currentDvb=null;
                            currentDib=null;
                            diBindDevByHttp(pub);
                        }
                    });
                }
                break;
            // Mirrors the sensor branch but sends connection type "2".
            case R.id.iv_dry_contact:

                String connType2=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE);

                if(StringUtils.isEmpty(connType2)){
                    ivSensor.setImageResource(R.mipmap.icon_checkbox_unsel);
                    ivDryContact.setImageResource(R.mipmap.icon_checkbox_selected);


                    sendMqttConfig(OID_DI_CONN_TYPE,"2");
                }else {
                    BdDialogUtil.textDialogBlack(mActivity,"切换连接设备类型，需要重新绑定设备", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            ivSensor.setImageResource(R.mipmap.icon_checkbox_unsel);
                            ivDryContact.setImageResource(R.mipmap.icon_checkbox_selected);


                            sendMqttConfig(OID_DI_CONN_TYPE,"2");
                            PanelUpdateReqBean pub=new PanelUpdateReqBean();
                            pub.setEpid(mDeviceViewBean.getEpid());
                            pub.setIndex("0");
                            pub.setName("DI");
                            pub.setAction("255");
                            pub.setActor("0");
                            pub.setDst("");
                            currentDvb=null;
                            currentDib=null;
                            diBindDevByHttp(pub);
                        }
                    });
                }
                break;
            // The action picker opens only after a connection type is stored; otherwise a toast
            // asks for one. The current action and target are passed only when an action already
            // exists.
            case R.id.tv_action:
                String connType3=MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_DI_CONN_TYPE);
                if("2".equals(connType3)) {
                    Bundle bundle = new Bundle();
                    if (currentAb != null) {
                        bundle.putSerializable("key_device_bean", currentDvb);
                        bundle.putSerializable("action_bean", currentAb);
                    }
                    startActivityForResult(DevicePanelConfigActionActivity.class, bundle, REQUEST_CODE_ACTION);
                }else if("1".equals(connType3)){
                    Bundle bundle = new Bundle();
                    if (currentAb != null) {
                        bundle.putSerializable("key_device_bean", currentDvb);
                        bundle.putSerializable("action_bean", currentAb);
                        // The sensor type also passes the allowed action ids "13, 16, 255" as
                        // text.
                        bundle.putString("action_string","13, 16, 255");
                    }
                    startActivityForResult(DevicePanelConfigActionActivity.class, bundle, REQUEST_CODE_ACTION);
                }else {
                    BdToastUtil.show("请先选择连接类型：传感器/干接点");
                }
                break;
            // Opens the target picker that matches the action. Action 11 opens the scene picker,
            // 255 refuses with a toast, and any other action opens the device picker limited by
            // this device's gateway MAC. Both pickers return with REQUEST_CODE_BIND.
            case R.id.tv_bind_dst:
                Bundle bundle=new Bundle();
                // With no action chosen, the user is asked to pick one first.
                if(currentAb==null){
                    BdToastUtil.show("请先选择行为");
                    return;
                }else if(currentAb.getActionId()==11){
                    if(currentDib!=null){
                        bundle.putSerializable(KEY_DEVICE_BEAN, currentDib);
                    }
                    bundle.putSerializable("key_action_bean", currentAb);

                    bundle.putSerializable(KEY_DEVICE_BEAN,mDeviceViewBean);
                    startActivityForResult(PanelBindSceneActivity.class, bundle, REQUEST_CODE_BIND);

                }else if(currentAb.getActionId()==255){
                    // No target can be chosen for action 255, so the user is asked to change the
                    // action instead.
                    currentAb=CommonToolUtils.getActionBeanById(255);

                    BdToastUtil.show("请修改行为");

                    return;
                }else {
                    bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                    if(currentDvb!=null){
                        bundle.putSerializable(KEY_DEVICE_BEAN, currentDvb);
                    }
                    bundle.putSerializable("key_action_bean", currentAb);

                    // This device is passed as the parent bean so the picker knows which DI is
                    // being bound.
                    bundle.putSerializable("key_parent_device_bean",mDeviceViewBean);
                    startActivityForResult(PanelBindDeviceActivity.class, bundle, REQUEST_CODE_BIND);
                }
                break;
            case R.id.tv_delay:
                // The picker starts from the last chosen delay; a null or non-numeric value falls
                // back to 0.
                int val = 0;
                try{
                    val = Integer.parseInt(tbDelay.getVal());

                }catch (NumberFormatException | NullPointerException e){
                }
                PickerTimeSelect.Builder builder = new PickerTimeSelect.Builder(mActivity)
                        .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                        .setTime(val).setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String time, int totalSecond) {
                                // The OID comes from the selected delay type (213 or 214). If
                                // neither is selected, nothing is sent.
                                String oidString = "";
                                for (int i = 0; i < delayTypeList.size(); i++) {
                                    if(delayTypeList.get(i).isSelected()){
                                        // Because each entry's val is its OID, the selected
                                        // entry's val is the attribute to write, either "213" or
                                        // "214".
                                        oidString = delayTypeList.get(i).getVal();
                                    }
                                    else {
                                        delayTypeList.get(i).getVal();
                                    }
                                }

                                if(StringUtils.isEmpty(oidString)){
                                    BdToastUtil.show("请先选择延迟类型");
                                    return;
                                }
                                // State changes only after an OID is known. For example, picking
                                // 90 seconds stores "90" in tbDelay, shows the picker's text and
                                // sends ("213" or "214", "90").
                                tbDelay.setVal(String.valueOf(totalSecond));
                                tvDelay.setText(time);
                                sendMqttConfig(oidString,String.valueOf(totalSecond));
                            }
                        });
                builder.create().show();
                break;
            case R.id.tv_save:
                if(isModify){
                }
                else {
                    BdToastUtil.show("保存成功");
                }
                break;

        }
    }


    /**
     * 选择绑定设备或场景后，保存绑定
     */
    private void saveBind(){

        // 在不同网关下的绑定，需要先反向再正向
        // 在同一网关下的绑定，直接正向

        if(currentAb.getActionId()==11){
            // Computes whether the new target shares this device's gateway. For a scene, if either
            // device lookup fails, afterSameGateway keeps its previous value.
            DeviceViewBean tempMyDevice=IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
            DeviceViewBean tempBindDevice=IndexUtil.getDeviceByEpid(currentDib.getEpid());
            if(tempBindDevice!=null&&tempMyDevice!=null) {
                afterSameGateway = mDeviceViewBean.getGwMac().equals(tempBindDevice.getGwMac());
            }
        }else if(currentAb.getActionId()==255){
            // Action 255 has no target, so it always counts as the same gateway.
            afterSameGateway=true;
        }else {
            afterSameGateway=mDeviceViewBean.getGwMac().equals(currentDvb.getGwMac());
        }
        // There are four cases. Same to same sends MQTT and HTTP. Same to different first sends
        // the aim "1"/action 255 bind message, then saves over HTTP only. Different to same
        // deletes the server record first, then runs sameGatewaySave. Different to different saves
        // over HTTP only.
        if(originalSameGateway) {
            // 之前的绑定在同一网关下
            if(afterSameGateway){
                sameGatewaySave();
            }else {
                sendMqttBindDevice("1","255");
                differentGatewaySave();
            }
        }else {
            // 之前的绑定在不同网关下
            if(afterSameGateway){

                // 先删除原绑定信息，成功后再保存
                AoogeeApi.getInstance().delPanelInfo(mActivity, mDeviceViewBean.getEpid(), "0", new RequestCallBack(){
                    @Override
                    public void onSuccess(String responseString, Object responseBean) throws Exception {
                        // Status "0" and status "-5" are both taken as the old record being gone,
                        // and the new binding is then saved. Any other result reloads from the
                        // server, so the screen shows what is actually stored.
                        EntityBase222 entityBase222= (EntityBase222) responseBean;
                        // 解绑成功绑定新的行为
                        if("0".equals(entityBase222.getStatus()) || "-5".equals(entityBase222.getStatus())){
                            sameGatewaySave();
                        }else {
                            BdToastUtil.show("失败，请联系技术人员处理");
                            getDiDataByHttp();
                        }
                    }
                    @Override
                    public void onFailure(String responseString, Object responseBean) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                        getDiDataByHttp();
                    }
                    @Override
                    public void onNetworkError() {

                    }
                });

            }else {

                // Both bindings are on other gateways, so only the HTTP record is updated and no
                // MQTT command is sent.
                differentGatewaySave();
            }

        }


    }


    /**
     * Sends the MQTT bind command to this device's gateway, then stores the same binding over
     * HTTP. The HTTP success then refreshes currentAb and originalSameGateway.
     */
    private void sameGatewaySave(){


        if(currentAb.getActionId()==11){

            if(currentDib!=null) {
                // 发送正向命令
                sendMqttBindScene(currentDib.getEpid(), currentDib.getVal());
                // 同步发送http命令
                PanelUpdateReqBean pub=new PanelUpdateReqBean();
                pub.setEpid(mDeviceViewBean.getEpid());
                pub.setIndex("0");
                pub.setName("DI");
                pub.setAction(String.valueOf(currentAb.getActionId()));
                pub.setActor(currentDib.getVal());


                DeviceViewBean tempMyDevice=IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
                DeviceViewBean tempBindDevice=IndexUtil.getDeviceByEpid(currentDib.getEpid());
                if(tempBindDevice!=null&&tempMyDevice!=null) {
                    // DI设备与场景所在设备不在同一网关时，才指定dst
                    if (!tempMyDevice.getGwMac().equals(tempBindDevice.getGwMac())) {
                        pub.setDst(tempBindDevice.getEpid());
                    }
                }
                diBindDevByHttp(pub);

            }else {
                BdToastUtil.show("请选择场景");
            }

        }else if(currentAb.getActionId()==255){

            // For action 255, only the MQTT message is sent here; no HTTP record is written in
            // this branch.
            sendMqttBindDevice("1",String.valueOf(currentAb.getActionId()));
        }else {
            if(currentDvb!=null) {
                // 发送正向命令
                sendMqttBindDevice(currentDvb.getEpid(), String.valueOf(currentAb.getActionId()));
                // 同步发送http命令
                PanelUpdateReqBean pub=new PanelUpdateReqBean();
                pub.setEpid(mDeviceViewBean.getEpid());
                pub.setIndex("0");
                pub.setName("DI");
                pub.setAction(String.valueOf(currentAb.getActionId()));
                // For device bindings, the HTTP actor is the target device's epid, matching how
                // getDiDataByHttp reads it back.
                pub.setActor(currentDvb.getEpid());

                diBindDevByHttp(pub);

            }else {
                BdToastUtil.show("请选择设备");
            }
        }
    }

    /**
     * Builds the same HTTP records as sameGatewaySave but sends no MQTT command for scenes or
     * devices. Action 255 is the only case that posts an MQTT message.
     */
    private void differentGatewaySave(){


        if(currentAb.getActionId()==11){

            if(currentDib!=null) {
                PanelUpdateReqBean pub=new PanelUpdateReqBean();
                pub.setEpid(mDeviceViewBean.getEpid());
                pub.setIndex("0");
                pub.setName("DI");
                pub.setAction(String.valueOf(currentAb.getActionId()));
                pub.setActor(currentDib.getVal());


                DeviceViewBean tempMyDevice=IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
                DeviceViewBean tempBindDevice=IndexUtil.getDeviceByEpid(currentDib.getEpid());
                if(tempBindDevice!=null&&tempMyDevice!=null) {
                    // DI设备与场景所在设备不在同一网关时，才指定dst
                    if (!tempMyDevice.getGwMac().equals(tempBindDevice.getGwMac())) {
                        pub.setDst(tempBindDevice.getEpid());
                    }
                }
                diBindDevByHttp(pub);

            }else {
                BdToastUtil.show("请选择场景");
            }

        }else if(currentAb.getActionId()==255){

            sendMqttBindDevice("1",String.valueOf(currentAb.getActionId()));
        }else {
            if(currentDvb!=null) {

                PanelUpdateReqBean pub=new PanelUpdateReqBean();
                pub.setEpid(mDeviceViewBean.getEpid());
                pub.setIndex("0");
                pub.setName("DI");
                pub.setAction(String.valueOf(currentAb.getActionId()));
                pub.setActor(currentDvb.getEpid());

                diBindDevByHttp(pub);

            }else {
                BdToastUtil.show("请选择设备");
            }
        }
    }




    /**********popWindows************/
    QuickPopupWindow qpw;

    /**
     * Builds a new popup over the shared polarityList each time. A click clears every flag,
     * selects the chosen entry, shows its text and sends its id (OID 212) with its val ("0" or
     * "1").
     */
    private void showPolarityPopupWindow(){

        View contentView= LayoutInflater.from(mActivity).inflate(R.layout.pop_grey_arrow,null);
        RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
        TextAdapter ta =new TextAdapter( R.layout.item_text, polarityList);

        recyclerView.setAdapter(ta);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        ta.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View v, int position) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ((TextBean)adapter.getItem(i)).setSelected(false);
                }
                TextBean tb=(TextBean)adapter.getItem(position);
                tb.setSelected(true);
                tvPolarity.setText(tb.getText());

                // sendMqttConfig also updates the state store, so updateDiUI later shows this
                // choice even before the device reports back.
                sendMqttConfig(tb.getId(),tb.getVal());
                qpw.dismiss();
            }
        });
        // qpw is shared by both popups; the item click dismisses whichever popup was created last.
        qpw =new QuickPopupWindow.Builder(mActivity).setView(contentView).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivPolarityArrow.setImageResource(R.drawable.arrow_down);
            }
        });
        //draw up down arrow
        ivPolarityArrow.setImageResource(R.drawable.arrow_up);
        int left=0;
        // Drops down below the polarity text at a vertical offset of 50 px.
        qpw.showAsDropDown(tvPolarity,left, 50);

    }

    /**
     * Like the polarity popup, but over delayTypeList. Choosing a type resets the delay to 0 and
     * sends that OID with "0"; for example, choosing 同步延迟 sends ("214", "0").
     */
    private void showDelayTypePopupWindow(){

        View contentView= LayoutInflater.from(mActivity).inflate(R.layout.pop_grey_arrow,null);
        RecyclerView recyclerView=contentView.findViewById(R.id.recyclerView);
        TextAdapter ta =new TextAdapter( R.layout.item_text, delayTypeList);

        recyclerView.setAdapter(ta);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        ta.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View v, int position) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ((TextBean)adapter.getItem(i)).setSelected(false);
                }
                TextBean tb=(TextBean)adapter.getItem(position);
                tb.setSelected(true);
                tvDelayType.setText(tb.getText());

                // The delay restarts from 0 so a value set under the other type is not carried
                // over.
                tbDelay.setVal("0");
                tvDelay.setText("0");

                sendMqttConfig(tb.getVal() ,"0");


                qpw.dismiss();
            }
        });
        qpw =new QuickPopupWindow.Builder(mActivity).setView(contentView).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDelayTypeArrow.setImageResource(R.drawable.arrow_down);
            }
        });
        //draw up down arrow
        ivDelayTypeArrow.setImageResource(R.drawable.arrow_up);
        int left=0;
        qpw.showAsDropDown(tvDelayType,left, 50);

    }



    /**********popWindows************/

    class TextBean{
        /**
         * text is the label shown, id is the OID it belongs to, and val is the value sent. The
         * delay-type entries use the OID as val, while the polarity entries use "0" or "1".
         */
        private String text;
        private String id,val;

        private boolean selected;

        public TextBean(String text, String id,String val) {
            this.text = text;
            this.id = id;
            this.val=val;
        }
        public TextBean(String text, String id) {
            this.text = text;
            this.id = id;

        }
        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVal() {
            return val;
        }

        public void setVal(String val) {
            this.val = val;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }


    /**
     * Draws each TextBean into the tv view of item_text: orange when selected, white otherwise.
     * The list it shows is the fragment's own list, so flags persist between popups.
     */
    class TextAdapter extends BaseQuickAdapter< TextBean, BaseViewHolder> {
        public TextAdapter(int layoutResId, List< TextBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TextBean item) {
            helper.setText(R.id.tv, item.getText());
            if(item.isSelected()){
                helper.setTextColor(R.id.tv, getContext().getResources().getColor(R.color.orange));
            }else {
                helper.setTextColor(R.id.tv, getContext().getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Request codes for the action picker and the bind picker; the info screen uses the literal
     * 101.
     */
    private static final int REQUEST_CODE_ACTION = 111;
    private static final int REQUEST_CODE_BIND = 112;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three request codes return from the info screen (101), the action picker (111) and
        // the bind picker (112).
        switch (requestCode) {
            case 101:// 返回修改名称
                if(resultCode==Activity.RESULT_OK) {
                    // An empty epid extra means the full bean was returned instead.
                    // mDeviceViewBean is replaced either way, unless the device is gone.
                    DeviceViewBean previous = mDeviceViewBean;
                    String epid=data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                    if(StringUtils.isEmpty(epid)){
                        // 刷新设备信息
                        mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    }else {

                        mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
                    }
                    if (mDeviceViewBean == null) mDeviceViewBean = previous; // the device is gone: the previous one stays
                    // After a rename, the title shows the plain name, without the offline suffix
                    // added in initData.
                    mMyActionBar.setTitle(mDeviceViewBean.getName());
                }

                break;
            case REQUEST_CODE_ACTION:// 返回行为
                if(resultCode==Activity.RESULT_OK) {
                    // On RESULT_OK, the picker is expected to return an action bean; it is
                    // dereferenced below without a null check.
                    ActionBean ab = (ActionBean) data.getSerializableExtra("action_bean");

                    // Choosing the current action again returns early, keeping the existing target
                    // and labels.
                    if(currentAb!=null && ab.getActionId()==currentAb.getActionId()){
                        return;
                    }

                    currentAb=ab;

                    // Action 255 is saved at once over MQTT (aim "1") and HTTP (actor "0"). Any
                    // other action only shows "待选择" (to be selected) until a target is picked.
                    if(ab.getActionId()==255){
                        tvBindDst.setText("无动作");
                        sendMqttBindDevice("1","255");
                        // 同步发送http命令
                        PanelUpdateReqBean pub=new PanelUpdateReqBean();
                        pub.setEpid(mDeviceViewBean.getEpid());
                        pub.setIndex("0");
                        pub.setName("DI");
                        pub.setAction("255");
                        pub.setActor("0");
                        diBindDevByHttp(pub);
                    }else {
                        tvBindDst.setText("待选择");
                    }
                    // The old target belonged to the previous action, so it is dropped in every
                    // case.
                    currentDvb=null;
                    currentDib=null;

                    tvAction.setText(currentAb.getActionName());
                }

                break;
            case REQUEST_CODE_BIND:// 返回绑定设备或场景
                if(resultCode==Activity.RESULT_OK) {
                    // The runtime type of the returned bean decides whether a device or a scene
                    // was chosen. Any other type leaves both targets unchanged.
                    Serializable se= data.getSerializableExtra(KEY_DEVICE_BEAN);
                    if(se instanceof DeviceViewBean) {
                        currentDvb = (DeviceViewBean) se ;
                        currentDib=null;
                    }else if(se instanceof DeviceIBean){
                        currentDib=(DeviceIBean) se ;
                        currentDvb=null;
                    }
                    // The labels are updated first; saveBind then reads currentAb and the new
                    // target to choose the MQTT/HTTP path.
                    updateBindUI();
                    saveBind();
                }

                break;
        }
    }


    /**
     * 开始动画，只播放一次
     */
    private void startAnimationOnce(ImageView iv){
        // Loads the rotation animation and starts it on the given icon, making the icon visible
        // first.
        Animation animation= AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(Animation.INFINITE);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(animation);
    }


    /**********mqtt************/
    private void sendMqttSearchDevStatusMsg(){
        // Builds a status query for this device's epid and posts it on EventBus with type 4611.
        MqttRequestSearch mrs=MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mrs));
    }
    public void sendMqttControlDevMsg(String oid, String val){
        // The state store is written before the message is posted, so screen redraws reflect the
        // value without waiting for a device reply.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),oid,val);
        MqttRequestControl mrs=MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(),val,oid);
        EventBus.getDefault().post(new MessageEvent(4612, mrs));
    }
    /**
     *  发送设备绑定命令
     * @param aim 目标的epid
     */
    public void sendMqttBindDevice(String aim,String action){

        // Arguments are this device's epid, the target, index "0" (matching the HTTP records'
        // index) and the action id, posted with type 4609.
        MqttBleRequestBase mbb= MqttTools.getInstance(mActivity).getMqttBindDevice(mDeviceViewBean.getEpid(),aim,"0",action);
        EventBus.getDefault().post(new MessageEvent(4609, mbb));
    }

    /**
     *  发送场景绑定命令
     */
    public void sendMqttBindScene(String aim,String action){
        // Arguments follow this device's epid in a different order: the scene epid, then the scene
        // val, then index "0", posted with the same type 4609.
        MqttBleRequestBase mbb= MqttTools.getInstance(mActivity).getMqttBindScene(mDeviceViewBean.getEpid(),aim,action,"0");
        EventBus.getDefault().post(new MessageEvent(4609, mbb));
    }
    public void sendMqttConfig(String oid,String val){
        // The new value is written to the state store before the control message is posted with
        // type 4612. For example, ("212", "1") at once makes updateDiUI select the second polarity
        // entry.
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),oid,val);
        MqttRequestControl mbb= MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(),val,oid);
        EventBus.getDefault().post(new MessageEvent(4612, mbb));
    }



}
