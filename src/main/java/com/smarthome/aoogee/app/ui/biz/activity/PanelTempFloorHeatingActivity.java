/*
 * Edits how a temperature panel drives its floor heating: as a relay ("继电器") or as a bound 485
 * device. It also saves that choice. initData creates capacityBean if absent and requests the
 * panel's child list. The reply sets the fh type and the bound-device label, and only then
 * initFreshAirList builds the option list. Picking from the popup writes the fh type at once. The
 * bind button opens a picker whose answer arrives in onActivityResult. Save sends the capacity
 * over BLE or MQTT and over HTTP, stores the child info, and changes sub-device hidden flags. Each
 * hidden change posts event 33, which onMoonEvent turns into one updateXml call about a second
 * later.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.DoModeBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.TitleRecyclerViewActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DeviceConfigUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen state lives in fields that are read and written both by click handlers and by network
 * callbacks, chiefly capacityBean, dvbBind485, floorHeatingBean and mList.
 */
public class PanelTempFloorHeatingActivity extends BaseSupportActivity {

    //DeviceViewBean 对象
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    //返回对象类型
    public static final String KEY_RESULT_BEAN = "key_result_bean";
    //传递修改之前的模式对象
    public static final String KEY_CAP_BEAN = "key_cap_bean";
    //传递温度控制器的epid
    public static final String KEY_PANEL_EPID = "key_panel_epid";

    /**
     * Matched in onActivityResult to recognise the answer from the 485 device picker started in
     * viewClickEvent.
     */
    private final int REQUEST_CODE_485 = 101;

    MyActionBar myActionBar;
    ImageView ivArrow;
    TextView tvFloorHeatingType;//地暖类型
    TextView tvSave;
    TextView tvBind485;
    LinearLayout ll485;

    //传递的实体类对象
    DeviceViewBean mDeviceViewBean;
    //模式对象
    CapacityBean capacityBean;
    //传递过来的温控器epid
    String panelEpid;
    //绑定的485地暖
    DeviceViewBean dvbBind485;
    //温控器子设备列表实体类（该类对象中包含 panelMode 等参数）
    TempPanelGetChildListResBean floorHeatingBean;

    QuickPopupWindow qpwFreshAir;

    /**
     * These three strings are the ids of the FreshAirTypeBean options and also the values written
     * into capacityBean.getFh().setType; saveCapacity compares against PROTOCOL_485 to pick its
     * branch.
     */
    private final String PROTOCOL_NULL = "0";
    private final String PROTOCOL_WATER = "1";
    private final String PROTOCOL_485 = "2";

    private final String PROTOCOL_HTTP_WATER = "0";
    private final String PROTOCOL_HTTP_485 = "1";
    /**
     * Fallback for the ac and vs type in assemblyCap when the stored capacity has none;
     * getAirConList sets it from the device's ctrl type.
     */
    String defaultType = "0";//默认类型

    /**
     * Options shown in the popup; the adapter edits these same objects, so assemblyCap reads the
     * user's latest pick from here.
     */
    List<FreshAirTypeBean> mList = new ArrayList<>();

    @Override
    protected void initParams(Bundle parameters) {
        super.initParams(parameters);
        // mDeviceViewBean must be supplied, because getAirConList and initFreshAirList dereference
        // it without a check; a missing capacity bean is replaced in initData.
        mDeviceViewBean = (DeviceViewBean) parameters.getSerializable(KEY_DEVICE_BEAN);
        capacityBean = (CapacityBean) parameters.getSerializable(KEY_CAP_BEAN);
        panelEpid = parameters.getString(KEY_PANEL_EPID);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_panel_temp_floor_heating;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvFloorHeatingType = findView(R.id.tv_type);
        tvFloorHeatingType.setOnClickListener(this);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);
        tvBind485 = findView(R.id.tv_bind_485);
        tvBind485.setOnClickListener(this);
        ll485 = findView(R.id.ll_485);
    }

    @Override
    public void initData() {
        // Gives the rest of the screen a capacity object to call getFh() on when the caller passed
        // none.
        if (null == capacityBean) {
            capacityBean = new CapacityBean();
        }
        initTitle();
        // Only the request is sent here; initFreshAirList runs from its callbacks, so the options
        // are built after floorHeatingBean is known or the request has failed.
        getAirConList();
    }

    private void initTitle() {
        // A missing device bean only skips the title; the exception is printed and setup
        // continues.
        try {
            myActionBar.setTitle(mDeviceViewBean.getName());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    //获取温控器绑定的485地暖设备
    private void getAirConList() {
        // The loading dialog is dismissed in all three callbacks below, so every outcome closes
        // it.
        showLoading("加载中");
        // Asks the server for the children bound to panelEpid under "21" for this floor-heating
        // epid; the reply decides the initial fh type and the 485 label.
        AoogeeApi.getInstance().getTempPanelChildList(mActivity, panelEpid, "21",
                mDeviceViewBean.getEpid(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String result, Object obj) throws Exception {
                        loadingDismiss();
                        EntityBase222 bean = (EntityBase222) obj;
                        // Status "0" is the success case; the same response object is then cast to
                        // the child-list subtype, so floorHeatingBean stays null on any other
                        // status.
                        if ("0".equals(bean.getStatus())) {
                            floorHeatingBean = (TempPanelGetChildListResBean) obj;

                            String completeName = "";
                            if ("0".equals(floorHeatingBean.getPanelMode())) {//若果是继电器类型
                                capacityBean.getFh().setType("1");//fh中PROTOCOL_WATER=1
                                tvBind485.setText("继电器");
                            } else if ("1".equals(floorHeatingBean.getPanelMode())) {//地暖485
                                // get(0) runs before the size test, so an empty child list throws
                                // IndexOutOfBoundsException and lands in the catch. There the type
                                // becomes "0" and the label is set to the empty completeName.
                                try {
                                    DeviceViewBean dvb = IndexUtil.getDeviceByEpid(floorHeatingBean.getChildElemList().get(0).getChildEpid());
                                    dvbBind485 = dvb;
                                    completeName = CommonToolUtils.getDeviceCompleteName(dvb);
                                    if (floorHeatingBean.getChildElemList().size() > 0) {
                                        capacityBean.getFh().setType("2");//说明绑定了485地暖
                                    } else {
                                        capacityBean.getFh().setType("1");
                                    }
                                } catch (NullPointerException | IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    capacityBean.getFh().setType("0");//说明没绑定485地暖
                                }
                                tvBind485.setText(completeName);
                            }
                        }
                        // Called whatever the status, so the options are always built; with
                        // floorHeatingBean still null, initFreshAirList treats the panel mode as
                        // "0".
                        initFreshAirList();
                    }

                    @Override
                    public void onFailure(String result, Object obj) {
                        loadingDismiss();
                        initFreshAirList();
                    }

                    @Override
                    public void onNetworkError() {
                        loadingDismiss();
                        initFreshAirList();
                    }
                });
        // Ctrl type "10" gives defaultType "1", and every other value, "11" included, gives "0". A
        // null ctrl type would throw here, because equals is called on it.
        if (mDeviceViewBean.getCtrlType().equals("11")) {
            defaultType = "0";
        } else if (mDeviceViewBean.getCtrlType().equals("10")) {
            defaultType = "1";
        } else {
            defaultType = "0";
        }

    }

    /**
     * Shows the full name of the picked 485 device, or clears the label when the picker returned
     * an epid that is not in the index.
     */
    private void update485UI(DeviceViewBean deviceViewBean) {
        //更改显示的响应内容
        if (null != deviceViewBean) {
            tvBind485.setText((CommonToolUtils.getDeviceCompleteName(deviceViewBean)));
        } else {
            tvBind485.setText("");
        }
    }

    /**
     * Rebuilds the option list and the initial selection from the panel mode and the parent
     * device's model; the relay option starts selected.
     */
    private void initFreshAirList() {
        // Ids "1" and "2" equal PROTOCOL_WATER and PROTOCOL_485, so a selected option can be
        // written straight into the fh type.
        FreshAirTypeBean freshAirTypeBean0 = new FreshAirTypeBean("继电器", "1", true);
        FreshAirTypeBean freshAirTypeBean1 = new FreshAirTypeBean("485协议", "2", false);
        // The two beans are added before their flags are set below; the list holds the same
        // references, so those later setSelected calls still reach the list.
        mList = new ArrayList<>();

        String panelMode = "0";

        // A null bean, because the request failed or the status was not "0", or a null mode, both
        // fall back to "0".
        try {
            panelMode = floorHeatingBean.getPanelMode();
            if (null == panelMode) {
                panelMode = "0";
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            panelMode = "0";
        }

        //判断485设备型号
        String e = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(e);


        // Parent model 0x01128743 always gets both options. Any other model offers only relay over
        // a Bluetooth connection, and both over LAN or remote.
        if ("0x01128743".equals(deviceByEpid.getModel())) {//485地暖
            mList.add(freshAirTypeBean0);
            mList.add(freshAirTypeBean1);
        } else {
            if (CommonToolUtils.isBleConnect()) {//蓝牙连接
                mList.add(freshAirTypeBean0);
            } else {//局域网或者远程
                mList.add(freshAirTypeBean0);
                mList.add(freshAirTypeBean1);
            }
        }

        //默认显示
        switch (panelMode) {
            case "0"://0的时候永远都是继电器
                tvFloorHeatingType.setText(freshAirTypeBean0.getName());
                ll485.setVisibility(View.GONE);
                freshAirTypeBean0.setSelected(true);
                freshAirTypeBean1.setSelected(false);
                break;
            case "1"://1
                tvFloorHeatingType.setText(freshAirTypeBean1.getName());
                ll485.setVisibility(View.VISIBLE);
                freshAirTypeBean0.setSelected(false);
                freshAirTypeBean1.setSelected(true);
                break;
            default: {//其他值按设备型号判断
                if ("0x01128743".equals(deviceByEpid.getModel())) {//485地暖
                    tvFloorHeatingType.setText(freshAirTypeBean1.getName());
                    ll485.setVisibility(View.VISIBLE);
                    freshAirTypeBean0.setSelected(false);
                    freshAirTypeBean1.setSelected(true);
                } else {
                    tvFloorHeatingType.setText(freshAirTypeBean0.getName());
                    ll485.setVisibility(View.GONE);
                    freshAirTypeBean0.setSelected(true);
                    freshAirTypeBean1.setSelected(false);
                }
            }
            break;
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow://地暖类型下拉框
            case R.id.tv_type://地暖类型下拉框

                showFreshAirPopupWindow();
                break;
            case R.id.tv_bind_485:
                // The candidates are devices with the same etype whose parsed model has a third
                // field other than "86" or "87" and whose ctype is decimal 21. A non-numeric ctype
                // makes parseInt throw.
                List<DeviceViewBean> deviceListByEtype = IndexUtil.getDeviceListByEtype(mDeviceViewBean.getEtype());

                List<String> freshAirCustomDevice = new ArrayList<>();
                for (int i = 0; i < deviceListByEtype.size(); i++) {
                    String atype = CommonToolUtils.parseModelToArray(deviceListByEtype.get(i).getModel())[2];
                    DeviceViewBean bean = deviceListByEtype.get(i);
                    if (!"86".equals(atype) && !"87".equals(atype)) {//过滤掉型号86、87的设备
                        int ctype = Integer.parseInt(bean.getCtype());
                        if (21 == ctype) {//485地暖
                            freshAirCustomDevice.add(bean.getEpid());
                        }
                    }
                }
                // The current binding, if any, is passed so the picker can show it as already
                // chosen.
                List<String> selectedList = new ArrayList<>();
                if (null != dvbBind485) {
                    selectedList.add(dvbBind485.getEpid());
                }
                // The picker gets a title, a single-choice flag, the candidate epids and the
                // preselection; its chosen epid comes back under "key_result_list".
                Bundle bundle = new Bundle();
                bundle.putString("key_title_bean", "第三方地暖");
                bundle.putBoolean("key_simple_choose", true);
                bundle.putSerializable("key_list", (Serializable) freshAirCustomDevice);
                bundle.putSerializable("key_selected_list", (Serializable) selectedList);
                startActivityForResult(TitleRecyclerViewActivity.class, bundle, REQUEST_CODE_485);
                break;
            case R.id.tv_save://保存地暖配置
                // The conflict check runs before anything is sent; on refusal nothing is saved and
                // only the toast appears.
                if (checkDoFreshAir()) {
                    saveCapacity();
                } else {
                    BdToastUtil.show("回路型地暖，无法和回路型新风同时设置");
                }
                break;
        }
    }

    //回路型地暖不能和回路型新风同时开启
    private boolean checkDoFreshAir() {
        // Returns false only when the panel model is 0x01128731 and both the fh and the vs type
        // are "1"; an unknown panel or any other model passes.
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(panelEpid);
        if (null == deviceViewBean) {
            return true;
        }
        if ("0x01128631".equals(deviceViewBean.getModel())) {
            return true;
        }
        if ("0x01128731".equals(deviceViewBean.getModel())) {
            if ("1".equals(capacityBean.getFh().getType()) && "1".equals(capacityBean.getVs().getType())) {
                //地暖和新风同时为回路型，返回false
                return false;
            }
            return true;
        }
        return true;
    }


    /**
     * 地暖类型下拉框
     */
    private void showFreshAirPopupWindow() {
        // Opening the list again while it is already on screen does nothing, so two popups never
        // stack.
        if (qpwFreshAir != null && qpwFreshAir.isShowing()) {
            return;
        }
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        // The adapter is built on mList itself, so selection changes made in the click handler are
        // the ones assemblyCap later finds.
        FreshAirTypeAdapter freshAirTypeAdapter = new FreshAirTypeAdapter(R.layout.item_text, mList);
        recyclerView.setAdapter(freshAirTypeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        freshAirTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                FreshAirTypeBean freshAirType = (FreshAirTypeBean) adapter.getItem(position);
                // All flags are cleared before the clicked one is set, which keeps exactly one
                // option selected.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    FreshAirTypeBean item = (FreshAirTypeBean) adapter.getItem(i);
                    item.setSelected(false);
                }
                freshAirType.setSelected(true);
                tvFloorHeatingType.setText(freshAirType.getName());
                // PROTOCOL_NULL leaves the 485 row's visibility as it was; the other two ids hide
                // or show it.
                switch (freshAirType.getId()) {
                    case PROTOCOL_NULL://空，不走485
                        break;
                    case PROTOCOL_WATER://继电器
                        ll485.setVisibility(View.GONE);
                        break;
                    case PROTOCOL_485://选择485
                        ll485.setVisibility(View.VISIBLE);
                        break;
                }
                try {
                    // The fh type is updated right away, so checkDoFreshAir sees the new choice
                    // even before assemblyCap runs.
                    capacityBean.getFh().setType(freshAirType.getId());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // qpwFreshAir is assigned below before the popup is shown, so it is set by the
                // time an item can be clicked.
                qpwFreshAir.dismiss();
            }
        });

        qpwFreshAir = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        // The arrow points up while the list is open and flips back down on any dismissal, whether
        // by item click or by touching outside.
        qpwFreshAir.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        // The list is anchored under the arrow and shifted up by 20 pixels.
        qpwFreshAir.showAsDropDown(ivArrow, 0, -20);
    }

    /**
     * Draws each option's name, orange when selected and white otherwise.
     */
    class FreshAirTypeAdapter extends BaseQuickAdapter<FreshAirTypeBean, BaseViewHolder> {

        public FreshAirTypeAdapter(int layoutResId, List<FreshAirTypeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FreshAirTypeBean item) {
            if (item.isSelected()) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
            helper.setText(R.id.tv, item.getName());
        }
    }

    /**
     * One choice in the type list: a display name, an id equal to one of the PROTOCOL_ values, and
     * a selected flag.
     */
    class FreshAirTypeBean {
        String name;//名称
        String id;//不同条目

        boolean isSelected;

        public FreshAirTypeBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * The steps fire back to back without waiting for replies: capacity over BLE or MQTT, capacity
     * over HTTP, child info, then hidden flags. The HTTP capacity call runs assemblyCap first,
     * which rewrites capacityBean.
     */
    private void saveCapacity() {
        //保存地暖配置
        saveFloorHeatingCapMqtt();
        saveFloorHeatingCapHttp();
        List<TempPanelGetChildListResBean.ChildElemListBean> relateDeviceMsgList = new ArrayList<>();

        // Read after assemblyCap has copied the selected option's id into capacityBean, so it
        // reflects the popup choice.
        String type = "";
        try {
            type = capacityBean.getFh().getType();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // In 485 mode the child list holds one entry when a device is bound and is empty
        // otherwise; either way panel mode "1" is saved and 485 sub-devices are set to hidden "1".
        if (PROTOCOL_485.equals(type)) {//485地暖，绑定485地暖设备
            TempPanelGetChildListResBean.ChildElemListBean childElemListBean = new TempPanelGetChildListResBean.ChildElemListBean();
            if (null != dvbBind485) {
                childElemListBean.setRealSn(dvbBind485.getGwMac());//sn用网关sn
                childElemListBean.setChildEpid(dvbBind485.getEpid());
                childElemListBean.setStatusEpid(dvbBind485.getEpid());
                childElemListBean.setBandFlag("1");
                relateDeviceMsgList.add(childElemListBean);
            }
            saveFloorHeatingHttp("1", JSONArray.toJSONString(relateDeviceMsgList));
            modifyDoHiddenState(capacityBean);
            modifyFloorHeatingHidden(true);//选择485地暖时hidden传1
        } else {//回路型地暖
            saveFloorHeatingHttp("0", "[]");
            modifyDoHiddenState(capacityBean);
            modifyFloorHeatingHidden(false);//不是485地暖时hidden传0
        }
    }

    /**
     * Works only for panel models 0x01128631 and 0x01128731. It sums flags into dm: ac type "1"
     * adds 1 for pipe "2" or 2 for pipe "4", fh type "1" adds 4, and vs type "1" adds 8. For
     * example, ac "1" with pipe "4", fh "1" and vs "0" gives dm 6. The first DoModeBean with that
     * doModel supplies the show/hide pattern.
     */
    private void modifyDoHiddenState( CapacityBean cb){
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(panelEpid);
        if (null == deviceViewBean){
            return;
        }
        if (!deviceViewBean.getModel().equals("0x01128631") && !deviceViewBean.getModel().equals("0x01128731")){
            return;
        }
        int dm = 0;
        if ("1".equals(cb.getAc().getType())){
            if ("2".equals(cb.getAc().getPipe())){
                dm += 1;//两管
            }else if ("4".equals(cb.getAc().getPipe())){
                dm += 2;//四管
            }
        }
        if ("1".equals(cb.getFh().getType())){
            dm += 4;//回路地暖
        }
        if ("1".equals(cb.getVs().getType())){
            dm += 8;//新风
        }

        // Stays empty when no mode matches dm, and then no hidden flag is touched.
        Integer[] types = new Integer[0];
        List<DoModeBean> doModeListByModel = DeviceConfigUtils.getDoModeListByModel(deviceViewBean.getModel());
        for (int i = 0; i < doModeListByModel.size(); i++) {
            DoModeBean doModeBean = doModeListByModel.get(i);
            if (doModeBean.getDoModel() == dm){
                types = doModeBean.getTypes();
                break;
            }
        }
        if (types.length > 0){
            modifyDeviceHidden(types);
        }

    }

    /**
     * Walks the panel's sub-device list in order. Each sub-device of model 0x01028601 or
     * 0x01028701 uses the next entry of isShow: 1 gives hidden "1", anything else "0". For
     * example, {1,0} with three matching subs sets "1" and "0", then returns on the third.
     */
    private void modifyDeviceHidden(Integer[] isShow){
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (null == deviceByEpid) {
            return;
        }
        int number = 0;
        for (int j = 0; j < deviceByEpid.getSub().getsLightBeanList().size(); j++) {
            SLightBean sLightBean = deviceByEpid.getSub().getsLightBeanList().get(j);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(sLightBean.getEpid());
            if (null == deviceViewBean) {
                continue;
            }
            if ("0x01028601".equals(deviceViewBean.getModel()) || "0x01028701".equals(deviceViewBean.getModel())){
                if (number >= isShow.length){
                    return;
                }
                String isHidden = isShow[number].intValue() == 1 ? "1" : "0";
                number += 1;
                // One request per device. On status "0" the local cache is updated and event 33 is
                // posted, the type onMoonEvent reacts to.
                AoogeeApi.getInstance().modifyIsHidden(mActivity, deviceViewBean.getEpid(), isHidden, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result, Object obj) throws Exception {
                        EntityBase222 base = (EntityBase222) obj;
                        if ("0".equals(base.getStatus())) {
                            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                            dvb.setHidden(isHidden);
                            EventBus.getDefault().post(new MessageEvent(33, deviceViewBean.getEpid()));
                        }
                    }

                    @Override
                    public void onFailure(String result, Object obj) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
        }
    }

    /**
     * Sets hidden to "1" when opening and "0" otherwise, for sub-devices of model 0x01028601 that
     * CommonToolUtils.showDevice accepts. The panel and each sub-device are dereferenced without
     * null checks.
     */
    private void modifyDoHiddenStatus(boolean isOpen) {
        String isHidden;
        if (isOpen) {//开启时hidden传1
            isHidden = "1";
        } else {
            isHidden = "0";
        }

        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        for (int j = 0; j < deviceByEpid.getSub().getsLightBeanList().size(); j++) {
            SLightBean sLightBean = deviceByEpid.getSub().getsLightBeanList().get(j);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(sLightBean.getEpid());
            if ("0x01028601".equals(deviceViewBean.getModel()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {//回路地暖
                AoogeeApi.getInstance().modifyIsHidden(mActivity, deviceViewBean.getEpid(), isHidden, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result, Object obj) throws Exception {
                        EntityBase222 base = (EntityBase222) obj;
                        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                        dvb.setHidden(isHidden);
                        EventBus.getDefault().post(new MessageEvent(33, deviceViewBean.getEpid()));
                    }

                    @Override
                    public void onFailure(String result, Object obj) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
        }
    }

    /**
     * Sub-devices whose etype, read as hex, is 14 and whose ctype, read as decimal, is 21 get
     * hidden "1" when 485 is chosen and "0" otherwise.
     */
    private void modifyFloorHeatingHidden(boolean isOpen) {
        String isHidden;
        if (isOpen) {//选择485地暖时hidden传1
            isHidden = "1";
        } else {
            isHidden = "0";
        }

        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (null == deviceByEpid) {
            return;
        }
        for (int j = 0; j < deviceByEpid.getSub().getsLightBeanList().size(); j++) {
            SLightBean sLightBean = deviceByEpid.getSub().getsLightBeanList().get(j);
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(sLightBean.getEpid());
            if (null == deviceViewBean) {
                continue;
            }
            // etype is parsed base 16 but ctype base 10: etype "0E" gives 14 and matches, while
            // "14" gives 20 and does not; non-numeric text throws NumberFormatException.
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            int ctype = Integer.parseInt(deviceViewBean.getCtype());
            if (14 == etype && 21 == ctype) {
                AoogeeApi.getInstance().modifyIsHidden(mActivity, deviceViewBean.getEpid(), isHidden, new RequestCallBack() {
                    @Override
                    public void onSuccess(String result, Object obj) throws Exception {
                        EntityBase222 base = (EntityBase222) obj;
                        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                        dvb.setHidden(isHidden);
                        EventBus.getDefault().post(new MessageEvent(33, deviceViewBean.getEpid()));
                        // Besides the event 33 that schedules a delayed refresh, each success also
                        // refreshes at once.
                        updateXml();
                    }

                    @Override
                    public void onFailure(String result, Object obj) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }

        }

    }

    /**
     * Copies the selected option's id into the fh type. It then builds new ac, vs and fh sub-beans
     * from the stored values, each paired with a fallback through StringUtils.checkString. The
     * temperature range is fixed to 16–30. The result is written back into capacityBean, so every
     * call replaces its sub-beans.
     */
    private CapacityBean assemblyCap() {
        for (int i = 0; i < mList.size(); i++) {
            FreshAirTypeBean freshAirTypeBean = mList.get(i);
            if (freshAirTypeBean.isSelected()) {
                capacityBean.getFh().setType(freshAirTypeBean.getId());
                break;
            }
        }
        // cb is the field's own object, not a copy; the setters at the end change capacityBean
        // itself.
        CapacityBean cb = capacityBean;
        CapacityBean.AcBean acBean = new CapacityBean.AcBean();
        CapacityBean.VsBean vsBean = new CapacityBean.VsBean();
        CapacityBean.FhBean fhBean = new CapacityBean.FhBean();
        CapacityBean.SpeedBean speedBean = new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean modeBean = new CapacityBean.AcBean.ModeBean();
        try {
            acBean.setType(StringUtils.checkString(capacityBean.getAc().getType(), defaultType));
            modeBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getMode().getAutoEn(), "0"));
            modeBean.setCoolEn(StringUtils.checkString(capacityBean.getAc().getMode().getCoolEn(), "1"));
            modeBean.setHeatEn(StringUtils.checkString(capacityBean.getAc().getMode().getHeatEn(), "1"));
            modeBean.setDehumiEn(StringUtils.checkString(capacityBean.getAc().getMode().getDehumiEn(), "0"));
            modeBean.setFanEn(StringUtils.checkString(capacityBean.getAc().getMode().getFanEn(), "0"));
            acBean.setMode(modeBean);
            speedBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getSpeed().getAutoEn(), "0"));
            speedBean.setMax(StringUtils.checkString(capacityBean.getAc().getSpeed().getMax(), "3"));

            acBean.setSpeed(speedBean);
            CapacityBean.AcBean.DirBean dir = new CapacityBean.AcBean.DirBean();
            dir.setMax(StringUtils.checkString(capacityBean.getAc().getDir().getMax(), "0"));
            acBean.setDir(dir);
            CapacityBean.AcBean.TempBean temp = new CapacityBean.AcBean.TempBean();
            temp.setMax("30");
            temp.setMin("16");
            acBean.setTemp(temp);
            acBean.setPipe(StringUtils.checkString(capacityBean.getAc().getPipe(), "2"));

            CapacityBean.SpeedBean speed = new CapacityBean.SpeedBean();
            speed.setMax(StringUtils.checkString(capacityBean.getVs().getSpeed().getMax(), "3"));
            speed.setAutoEn(StringUtils.checkString(capacityBean.getVs().getSpeed().getAutoEn(), "1"));
            vsBean.setType(StringUtils.checkString(capacityBean.getVs().getType(), defaultType));
            vsBean.setSpeed(speed);
            fhBean.setType(capacityBean.getFh().getType());
        } catch (NullPointerException e) {
            e.printStackTrace();
            CapacityBean capacityBean = new CapacityBean();
            capacityBean.getFh().setType("0");
            return capacityBean;
        }

        cb.setTempBind(capacityBean.getTempBind());
        cb.setAc(acBean);
        cb.setVs(vsBean);
        cb.setFh(fhBean);
        return cb;
    }

    /**
     * Over Bluetooth the stored capacityBean is sent as it is. Otherwise assemblyCap builds it,
     * and the MQTT request is handed to the EventBus as event type 4609.
     */
    private void saveFloorHeatingCapMqtt() {
        if (CommonToolUtils.isBleConnect()) {//蓝牙控制
            BusinessHandle.getInstance(mActivity).fb22CapACWater(panelEpid, capacityBean);
        } else {
            MqttBleRequestBase shortRequest = MqttTools.getInstance(mActivity).getMqttAirConCapacity(panelEpid, assemblyCap());
            EventBus.getDefault().post(new MessageEvent(4609, shortRequest));
        }
    }

    /**
     * assemblyCap runs again on success, and its result is returned to the caller under
     * KEY_RESULT_BEAN with RESULT_OK. The activity is not finished here, so the caller receives it
     * when the user leaves. A network error shows nothing.
     */
    private void saveFloorHeatingCapHttp() {
        AoogeeApi.getInstance().saveCapHttp(mActivity, panelEpid, assemblyCap(), new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object obj) throws Exception {
                capacityBean = assemblyCap();
                Intent intent = new Intent();
                intent.putExtra(KEY_RESULT_BEAN, capacityBean);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onFailure(String result, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * Saves the panel's child info with the given mode and JSON child list. After success in mode
     * "1" it also asks for a single-gateway refresh of "app,dev" using the device's gateway MAC.
     */
    private void saveFloorHeatingHttp(String panelMode, String child) {
        AoogeeApi.getInstance()
                .tempPanelSaveChildInfo(mActivity, panelEpid, "21", panelMode, child, "2", "",
                        mDeviceViewBean.getEpid(), new RequestCallBack() {
                            @Override
                            public void onSuccess(String result, Object obj) throws Exception {
                                BdToastUtil.show("保存成功");
                                if ("1".equals(panelMode)) {
                                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                                }
                            }

                            @Override
                            public void onFailure(String result, Object obj) {
                                BdToastUtil.show("失败，请联系技术人员处理");
                            }

                            @Override
                            public void onNetworkError() {

                            }
                        });
    }

    /**
     * Refreshes the data and on success posts event 23. Every outcome dismisses the loading dialog
     * that onMoonEvent showed.
     */
    private void updateXml() {
        AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object obj) throws Exception {
                EventBus.getDefault().post(new MessageEvent(23, null));
                loadingDismiss();
            }

            @Override
            public void onFailure(String result, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /**
     * Event 33 shows the "更新中" dialog and debounces the refresh. A pending run is removed and a
     * new one is scheduled 1 s later, so events 200 ms apart lead to a single updateXml about a
     * second after the last one.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        switch (event.getType()) {
            case 33:
                showLoading("更新中");
                if (null != mHandle) {
                    mHandle.removeCallbacks(mRunnable);
                    mHandle.postDelayed(mRunnable, 1000);
                } else {
                    mHandle = new Handler();
                    mHandle.postDelayed(mRunnable, 1000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created when the activity is constructed, so the runnable is posted to that thread's looper;
     * the null branch in onMoonEvent recreates it if it was ever cleared.
     */
    Handler mHandle = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateXml();
        }
    };

    /**
     * Drops a pending refresh so updateXml does not run after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (null != mHandle) {
            mHandle.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current binding and label untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_485) {
            // The picker returns one epid; if it is not in the index, dvbBind485 becomes null, the
            // label is cleared, and a later 485 save sends an empty child list.
            dvbBind485 = IndexUtil.getDeviceByEpid(data.getStringExtra("key_result_list"));
            update485UI(dvbBind485);
        }
    }
}
