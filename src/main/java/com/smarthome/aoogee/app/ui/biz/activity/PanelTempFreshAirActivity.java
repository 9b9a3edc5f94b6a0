/*
 * Lets the user set how a temperature-control panel drives a fresh-air unit: no protocol, relay
 * (DO) or 485. It also sets an auto-speed flag and a maximum speed level. Startup reads the
 * device, capacity and panel epid from the bundle, builds the protocol choices from the device's
 * control type, then fetches the panel's child list to preselect the current protocol and any
 * bound 485 device. Saving sends the capacity over MQTT (through an EventBus event) and HTTP,
 * stores the child binding, then changes hidden flags on the panel's sub-devices. Click handlers
 * and async callbacks share mList, currentTypeBean, capacityBean, dvbBind485 and speedAutoEn, and
 * the child-list callback reads mList by position, so initFreshAirList must run first.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//温控面板 --- 新风
public class PanelTempFreshAirActivity extends BaseSupportActivity {

    /**
     * Request code that routes the device picker's result back to the 485 binding branch of
     * onActivityResult.
     */
    private final int REQUEST_CODE_485 = 101;

    /**
     * Ids of the three protocol choices held in FreshAirTypeBean.id; updateFreshAir, the save
     * branch and the assembly methods compare currentTypeBean's id against them.
     */
    private final String PROTOCOL_NULL = "-1";
    private final String PROTOCOL_DO = "1";
    private final String PROTOCOL_485 = "2";
    /**
     * Fallbacks stored in defaultType by initFreshAirList and used for ac and fh type when the
     * capacity gives none: PROTOCOL_HTTP_485 for ctrlType "10", PROTOCOL_HTTP_WATER otherwise.
     */
    private final String PROTOCOL_HTTP_WATER = "0";
    private final String PROTOCOL_HTTP_485 = "1";
    /**
     * Auto-speed flag, "1" or "0". initFreshConfig and the two checkbox rows set it; it is read
     * only when the selected protocol is not relay.
     */
    private String speedAutoEn = "1";

    /**
     * Bundle and intent keys: the first three are read in initParams, and KEY_RESULT_BEAN carries
     * the saved capacity back in the result intent.
     */
    public static final String KEY_PANEL_EPID = "key_panel_epid";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_CAP_BEAN = "key_cap_bean";
    public static final String KEY_RESULT_BEAN = "key_result_bean";


    MyActionBar myActionBar;
    ImageView ivArrow, ivSpeedAutoNo, ivSpeedAutoYes;
    TextView tvFreshAirType, tvSave, tvBind485;
    EditText etSpeedMax;
    LinearLayout ll485;

    DeviceViewBean mDeviceViewBean;//新风设备bean
    CapacityBean capacityBean;
    /**
     * Device bound as the 485 fresh-air unit, set from the child list or the picker. When it is
     * null, saveCapacity sends an empty child array.
     */
    DeviceViewBean dvbBind485;
    /**
     * Panel epid. It loads the children, looks up the panel model and its sub-devices, and is the
     * target of every save request.
     */
    String panelEpid;
    String defaultType = "0";//默认类型

    /**
     * A missing capacity is replaced by a new CapacityBean so later getter chains start from an
     * object. The device and panel epid are taken from the bundle unchecked.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        capacityBean = (CapacityBean) bundle.getSerializable(KEY_CAP_BEAN);
        if (capacityBean == null) {
            capacityBean = new CapacityBean();
        }
        panelEpid = bundle.getString(KEY_PANEL_EPID);
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvFreshAirType = findView(R.id.tv_type);
        tvFreshAirType.setOnClickListener(this);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);

        findView(R.id.ll_speed_auto_no).setOnClickListener(this);
        findView(R.id.ll_speed_auto_yes).setOnClickListener(this);
        etSpeedMax = findView(R.id.et_speed_max);
        ivSpeedAutoNo = findView(R.id.iv_speed_auto_no);
        ivSpeedAutoYes = findView(R.id.iv_speed_auto_yes);

        tvBind485 = findView(R.id.tv_bind_485);
        tvBind485.setOnClickListener(this);
        ll485 = findView(R.id.ll_485);
    }

    /**
     * Order matters: mList must be filled before getFreshAirList, whose callback picks entries
     * from it by index. initFreshConfig fills the speed controls from capacity without waiting for
     * the request.
     */
    @Override
    public void initData() {
        if (capacityBean == null) {
            capacityBean = new CapacityBean();
        }
        initTitle();
        initFreshAirList();
        getFreshAirList();
        initFreshConfig();
    }

    /**
     * A null device skips the title; the NullPointerException is caught. The back arrow only
     * closes the screen.
     */
    private void initTitle() {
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

    /**
     * Last child-list response whose status was "0"; it stays null until one arrives.
     */
    TempPanelGetChildListResBean freshAirBean;


    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        messageEvent.getType();
    }

    /**
     * Loads the panel's children of type "20" for this device and maps panelMode to a choice: "0"
     * → relay, "1" → 485 with the first child as the bound device, anything else (including null)
     * → no protocol. For example, panelMode "1" with a child whose epid resolves to a device shows
     * that device's name and selects 485.
     */
    private void getFreshAirList() {

        showLoading("加载中");

        AoogeeApi.getInstance().getTempPanelChildList(mActivity, panelEpid, "20", mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object responseObj) throws Exception {

                loadingDismiss();
                EntityBase222 base = (EntityBase222) responseObj;
                // On a non-zero status the selection made in initFreshAirList stays; the loading
                // dialog is already gone.
                if (!"0".equals(base.getStatus())) {
                    return;
                }
                freshAirBean = (TempPanelGetChildListResBean) responseObj;
                String panelMode = freshAirBean.getPanelMode();

                String bind485name = "";
                //判断协议
                if ("0".equals(panelMode)) {
                    //继电器
                    currentTypeBean = mList.get(1);
                    // updateFreshAir searches mList by id and sets currentTypeBean itself, so the
                    // positional pick above stands only when no entry has id "1".
                    updateFreshAir("1");
                } else if ("1".equals(panelMode)) {
                    //485
                    try {
                        String childEpid = freshAirBean.getChildElemList().get(0).getChildEpid();
                        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(childEpid);
                        bind485name = deviceByEpid.getName();
                        dvbBind485 = deviceByEpid;

                        currentTypeBean = mList.get(2);
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } finally {
                        // finally runs even after a caught lookup failure, so 485 is still
                        // selected and the bound name stays empty.
                        updateFreshAir("2");
                    }
                    tvBind485.setText(bind485name);

                } else {
                    //未选择
                    currentTypeBean = mList.get(0);
                    updateFreshAir("-1");
                }

            }

            @Override
            public void onFailure(String code, Object errorMessage) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });

    }


    /**
     * Reads vs.speed from capacity. If vs or speed is missing, the NullPointerException is caught,
     * the checkbox images stay as inflated, and speedAutoEn keeps its initial "1".
     */
    private void initFreshConfig() {
        if (capacityBean == null) {
            return;
        }
        try {

            //1 开启自动加速，0 关闭自动加速
            String autoEn = capacityBean.getVs().getSpeed().getAutoEn();
            // Only "1" selects "yes". Any other value, null included, selects "no" and stores "0".
            if ("1".equals(autoEn)) {
                ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_unsel);
                ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_selected);
                speedAutoEn = "1";
            } else {
                ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_selected);
                ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_unsel);
                speedAutoEn = "0";
            }

            //风速最大档位
            String speedMax = capacityBean.getVs().getSpeed().getMax();
            // The stored max is shown as-is; a null leaves the field empty, and the 485 save
            // refuses an empty field.
            etSpeedMax.setText(speedMax);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The label shows the full device name from CommonToolUtils, or blank when no device is bound.
     */
    private void update485UI(DeviceViewBean deviceViewBean) {
        if (deviceViewBean != null) {
            tvBind485.setText(CommonToolUtils.getDeviceCompleteName(deviceViewBean));
        } else {
            tvBind485.setText("");
        }
    }

    /**
     * Choices shown in the protocol popup, filled once by initFreshAirList. Their order is what
     * the child-list callback indexes.
     */
    List<FreshAirTypeBean> mList = new ArrayList<>();
    QuickPopupWindow qpwFreshAir;
    /**
     * Selected protocol choice. Every save path reads its id; it is set in initFreshAirList, in
     * the child-list callback and by updateFreshAir.
     */
    FreshAirTypeBean currentTypeBean;

    /**
     * Builds the choices from the device's ctrlType. For "11", the parent device's model is looked
     * up: model 0x01128743 gets only 485, and any other model gets all three. ctrlType "10" and
     * every other value get only 485. The first entry becomes current, e.g. "未选择" for the full
     * list or "485协议" for a one-item list, where that entry is not yet marked selected.
     */
    private void initFreshAirList() {

        FreshAirTypeBean bean0 = new FreshAirTypeBean("未选择", PROTOCOL_NULL, true);//0
        FreshAirTypeBean bean1 = new FreshAirTypeBean("继电器", PROTOCOL_DO, false);//1
        FreshAirTypeBean bean2 = new FreshAirTypeBean("485协议", PROTOCOL_485, false);//2

        if (mDeviceViewBean.getCtrlType().equals("11")) {

            String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epidFindParentEpid);
            String model = deviceByEpid.getModel();

            if ("0x01128743".equals(model)) {
                //水暖,只显示485
                mList.add(bean2);
            } else {
                //点控模式,全显示
                mList.add(bean0);
                mList.add(bean1);
                mList.add(bean2);
            }
            // ctrlType "11" uses the water fallback whichever list was built.
            defaultType = PROTOCOL_HTTP_WATER;
        } else if (mDeviceViewBean.getCtrlType().equals("10")) {
            //电控模式,只显示485
            mList.add(bean2);
            defaultType = PROTOCOL_HTTP_485;
        } else {
            mList.add(bean2);
            defaultType = PROTOCOL_HTTP_WATER;
        }
        currentTypeBean = mList.get(0);

    }

    /**
     * Dispatches the screen's clicks: the arrow and type label open the protocol popup, the two
     * speed rows flip the auto-speed checkboxes and flag, the bind label opens the device picker,
     * and save validates then calls saveCapacity.
     */
    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_arrow:
            case R.id.tv_type://选择新风协议
                showFreshAirPopupWindow();
                break;
            case R.id.ll_speed_auto_no://风速自动加速关闭
                ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_selected);
                ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_unsel);
                speedAutoEn = "0";
                break;
            case R.id.ll_speed_auto_yes://风速自动加速开启
                ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_unsel);
                ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_selected);
                speedAutoEn = "1";
                break;

            case R.id.tv_bind_485://绑定485设备

                // Candidates are devices with the same etype whose parsed model has a third
                // element other than "86" or "87" and whose ctype parses to 20. A non-numeric
                // ctype throws NumberFormatException here.
                String categoryId = mDeviceViewBean.getEtype();
                List<DeviceViewBean> deviceListByEtype = IndexUtil.getDeviceListByEtype(categoryId);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < deviceListByEtype.size(); i++) {

                    String model = deviceListByEtype.get(i).getModel();
                    String sub = CommonToolUtils.parseModelToArray(model)[2];
                    //排除子类型86、87，只取ctype为20的设备
                    DeviceViewBean deviceViewBean = deviceListByEtype.get(i);
                    if (!"86".equals(sub) && !"87".equals(sub) && 20 == Integer.parseInt(deviceViewBean.getCtype())) {

                        String epid = deviceViewBean.getEpid();

                        list.add(epid);

                    }
                }

                // The current binding, if any, is passed as the picker's preselection.
                // key_simple_choose asks the picker for a single pick, returned in
                // onActivityResult.
                List<String> strings = new ArrayList<>();
                if (dvbBind485 != null) {
                    strings.add(dvbBind485.getEpid());
                }
                Bundle bundle = new Bundle();
                bundle.putString("key_title_bean", "第三方新风");
                bundle.putBoolean("key_simple_choose", true);
                bundle.putSerializable("key_list", (Serializable) list);
                bundle.putSerializable("key_selected_list", (Serializable) strings);
                startActivityForResult(TitleRecyclerViewActivity.class, bundle, REQUEST_CODE_485);

                break;

            case R.id.tv_save://保存
                //1回路 ， 2 485
                //如果选择回路，判断地暖是不是单回路
                //1 设置继电器回路
                //水暖不能控制回路，0x01128743
                if (currentTypeBean.id.equals(PROTOCOL_DO)) {
                    //do
                    if (checkDoFloorHeating()) {
                        saveCapacity();
                    } else {
                        BdToastUtil.show("回路型新风，无法和回路型地暖同时设置");
                    }
                } else if (currentTypeBean.id.equals(PROTOCOL_485)) {
                    //485
                    if (!StringUtils.isEmpty(etSpeedMax.getText().toString())) {
                        saveCapacity();
                    } else {
                        BdToastUtil.show("请填风速最大档位");
                    }

                } else {
                    BdToastUtil.show("请选择协议类型");
                }
                break;
        }
    }

    /**
     * Returns false only when the panel model is 0x01128731, fh type is "1" and relay is selected.
     * An unknown panel epid or model 0x01128631 always passes.
     */
    private boolean checkDoFloorHeating() {

        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (deviceByEpid == null) {
            return true;
        }
        if ("0x01128631".equals(deviceByEpid.getModel())) {
            return true;
        }
        //地暖和新风都是回路型时不能同时设置
        if ("0x01128731".equals(deviceByEpid.getModel()) &&
                "1".equals(capacityBean.getFh().getType()) && PROTOCOL_DO.equals(currentTypeBean.getId())) {
            return false;
        }

        return true;
    }

    /**
     * The guard stops a second popup while one is open. The arrow points up while the popup shows
     * and is reset by the dismiss listener.
     */
    private void showFreshAirPopupWindow() {
        if (qpwFreshAir != null && qpwFreshAir.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FreshAirTypeAdapter freshAirTypeAdapter = new FreshAirTypeAdapter(R.layout.item_text, mList);
        recyclerView.setAdapter(freshAirTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        freshAirTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                // Clears every item's flag, marks the tapped one, then updateFreshAir re-derives
                // currentTypeBean and the 485 section from the id before the popup closes.
                FreshAirTypeBean itemBean = ((FreshAirTypeAdapter) baseQuickAdapter).getItem(i);
                for (int j = 0; j < baseQuickAdapter.getItemCount(); j++) {
                    ((FreshAirTypeAdapter) baseQuickAdapter).getItem(j).setSelected(false);
                }
                itemBean.setSelected(true);
                updateFreshAir(itemBean.getId());
                qpwFreshAir.dismiss();
            }
        });
        qpwFreshAir = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        qpwFreshAir.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwFreshAir.showAsDropDown(ivArrow, 0, -20);
    }

    /**
     * An empty type only sets the label to "未选择" and hides the 485 section; currentTypeBean and
     * the flags are left alone. Otherwise every entry is cleared and the one whose id matches
     * becomes current. If none matches, for example "-1" against a one-item 485 list,
     * currentTypeBean keeps its old value and no entry stays selected.
     */
    private void updateFreshAir(String type) {
        if (StringUtils.isEmpty(type)) {
            tvFreshAirType.setText("未选择");
            ll485.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelected(false);
            if (mList.get(i).getId().equals(type)) {
                currentTypeBean = mList.get(i);
                currentTypeBean.setSelected(true);
            }
        }
        tvFreshAirType.setText(currentTypeBean.getName());
        // The 485 section (max level and auto-speed) is visible only for type "2".
        if (PROTOCOL_DO.equals(type)) {
            ll485.setVisibility(View.GONE);
        } else if (PROTOCOL_485.equals(type)) {
            ll485.setVisibility(View.VISIBLE);
        } else {
            ll485.setVisibility(View.GONE);
        }
    }

    /**
     * Fires five requests in sequence without waiting for any of them: capacity over MQTT,
     * capacity over HTTP, the child binding, DO sub-device visibility and floor-heating
     * visibility. Both assembly methods write their rebuilt sections into capacityBean itself, so
     * the HTTP assembly and modifyDoHiddenState read the values the MQTT assembly just set.
     */
    private void saveCapacity() {
        saveFreshAirCapMqtt();

        saveFreshAirCapHttp();
        //http
        //只能绑定单个第三方新风
        List<TempPanelGetChildListResBean.ChildElemListBean> beanList = new ArrayList<>();
        TempPanelGetChildListResBean.ChildElemListBean childElemListBean = new TempPanelGetChildListResBean.ChildElemListBean();
        // With no bound device, the first setter throws before add, so beanList stays empty and
        // the serialized child is "[]".
        try {
            childElemListBean.setRealSn(dvbBind485.getGwMac());
            childElemListBean.setChildEpid(dvbBind485.getEpid());
            childElemListBean.setStatusEpid(dvbBind485.getEpid());
            childElemListBean.setBandFlag("1");
            beanList.add(childElemListBean);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String child = JSONArray.toJSONString(beanList);

        saveFreshAirHttp(child);

        modifyDoHiddenState(capacityBean);
        // Floor-heating subs get "1" when 485 is selected and "0" otherwise.
        modifyFloorHeatingHidden(PROTOCOL_485.equals(currentTypeBean.getId()));
    }

    //修改do状态
    private void modifyDoHiddenState(CapacityBean capacityBean) {

        final DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (deviceByEpid == null) {
            return;
        }
        String model = deviceByEpid.getModel();
        boolean flag = model.equals("0x01128631")
                || model.equals("0x01128731");
        if (!flag) {
            return;
        }
        int twoPipeValue = 0, fourPipeValue = 0;
        // The pipe values count only when ac type is "1" and the pipe is "2" or "4"; any other
        // value adds 0.
        boolean isAcEnable = "1".equals(capacityBean.getAc().getType());
        if (isAcEnable) {
            String pipe = capacityBean.getAc().getPipe();
            if ("2".equals(pipe)) {
                twoPipeValue = 1;
                fourPipeValue = 0;
            } else if ("4".equals(pipe)) {
                twoPipeValue = 0;
                fourPipeValue = 2;
            }
        }

        boolean isFloorHeatingEnable = "1".equals(capacityBean.getFh().getType());
        int floorHeatingValue = isFloorHeatingEnable ? 4 : 0;

        boolean isHummiEnable = PROTOCOL_DO.equals(currentTypeBean.getId());
        int freshAirValue = isHummiEnable ? 8 : 0;

        int doModel = twoPipeValue + fourPipeValue + floorHeatingValue + freshAirValue;

        Integer[] types = new Integer[]{};
        List<DoModeBean> doModeBeen = DeviceConfigUtils.getDoModeListByModel(deviceByEpid.getModel());
        for (int i = 0; i < doModeBeen.size(); i++) {
            DoModeBean doModeBean = doModeBeen.get(i);
            int beanDoModel = doModeBean.getDoModel();
            if (beanDoModel == doModel) {
                types = doModeBean.getTypes();
                break;
            }
        }
        if (types.length <= 0) {
            return;
        }

        modifyDeviceHidden(types);
    }

    //修改 01-00-xx   面板内的 do 状态
    private void modifyDeviceHidden(Integer[] types) {
        final DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (deviceByEpid == null) {
            return;
        }

        //类型 index
        int k = 0;
        for (int i = 0; i < deviceByEpid.getSub().getsLightBeanList().size(); i++) {

            final DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(deviceByEpid.getSub().getsLightBeanList().get(i).getEpid());
            if ("0x01028601".equals(deviceViewBean.getModel()) || "0x01028701".equals(deviceViewBean.getModel())) {
                if (k >= types.length) {
                    return;
                }
                //0-不隐藏，显示  1-隐藏
                String isHiddenStr = types[k].intValue() == 1 ? "1" : "0";//前端block为显示
                AoogeeApi.getInstance().modifyIsHidden(mActivity,
                        deviceViewBean.getEpid(), isHiddenStr, new RequestCallBack() {
                            @Override
                            public void onSuccess(String code, Object responseObj) throws Exception {
                                EntityBase222 base = (EntityBase222) responseObj;
                                // The cache and listeners are updated only when the server status
                                // is "0". Event 33 carries the changed epid.
                                if (!"0".equals(base.getStatus())) {
                                    return;
                                }
                                IndexUtil.getDeviceByEpid(deviceViewBean.getEpid()).setHidden(isHiddenStr);
                                EventBus.getDefault().post(new MessageEvent(33, deviceViewBean.getEpid()));
                            }

                            @Override
                            public void onFailure(String code, Object errorMessage) {
                            }

                            @Override
                            public void onNetworkError() {
                            }
                        });
                // k advances as soon as the request is sent, whatever its outcome, so each type
                // entry maps to exactly one matching sub.
                k++;
            }
        }
    }

    private void modifyFloorHeatingHidden(boolean show) {
        //前端用hide标签
        //针对输入/出 -14-xx 地暖需要屏蔽

        String isHiddenStr = show ? "1" : '0' + "";//前端block为显示
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelEpid);
        if (deviceByEpid == null) {
            return;
        }
        for (int i = 0; i < deviceByEpid.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(deviceByEpid.getSub().getsLightBeanList().get(i).getEpid());
            if (deviceViewBean == null) {
                continue;
            }
            // etype is parsed as hexadecimal and ctype as decimal, so etype "e" or "0E" with ctype
            // "20" matches. A null or non-numeric value throws NumberFormatException.
            int eType = Integer.parseInt(deviceViewBean.getEtype(), 16);
            int cType = Integer.parseInt(deviceViewBean.getCtype());
            if (eType == 14 && cType == 20) {
                DeviceViewBean singleDeviceViewBean = deviceViewBean;
                AoogeeApi.getInstance().modifyIsHidden(mActivity,
                        deviceViewBean.getEpid(), isHiddenStr, new RequestCallBack() {
                            @Override
                            public void onSuccess(String code, Object responseObj) throws Exception {
                                // Unlike modifyDeviceHidden, this applies the change without
                                // checking the response status. Each matching sub also triggers
                                // its own updateXml.
                                EntityBase222 base = (EntityBase222) responseObj;
                                IndexUtil.getDeviceByEpid(singleDeviceViewBean.getEpid()).setHidden(isHiddenStr);
                                EventBus.getDefault().post(new MessageEvent(33, singleDeviceViewBean.getEpid()));
                                updateXml();
                            }

                            @Override
                            public void onFailure(String code, Object errorMessage) {
                            }

                            @Override
                            public void onNetworkError() {
                            }
                        });
            }
        }
    }

    /**
     * Builds the capacity in the MQTT encoding, where vs type is "2" for any non-relay choice and
     * "1" for relay. Example: 485 selected, field "5", flag "1" → vs {type "2", max "5", autoEn
     * "1"}; relay always gives {type "1", max "3", autoEn "0"}. The ac and fh sections are copied
     * from the current capacity, each field going through StringUtils.checkString with a default
     * such as "3", "0" or defaultType.
     */
    private CapacityBean assemblyCapMQTT() {
        //1 开启 加速，0 关闭加速
        //最大档位

        String maxStr;
        String autoEnStr;
        String vsType;
        if (!currentTypeBean.getId().equals(PROTOCOL_DO)) {
            // The "no protocol" choice also takes this branch, though the save path never reaches
            // it then.
            maxStr = StringUtils.checkString(etSpeedMax.getText().toString(), "3");
            autoEnStr = StringUtils.checkString(speedAutoEn, "1");
            vsType = "2";
        } else {
            vsType = "1";
            maxStr = "3";
            autoEnStr = "0";
        }

        CapacityBean mCapacityBean = capacityBean;
        CapacityBean.AcBean newAcBean = new CapacityBean.AcBean();
        CapacityBean.VsBean newVsBean = new CapacityBean.VsBean();
        CapacityBean.FhBean newFhBean = new CapacityBean.FhBean();
        CapacityBean.SpeedBean speedBean = new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean newModeBean = new CapacityBean.AcBean.ModeBean();

        try {
            newAcBean.setType(StringUtils.checkString(capacityBean.getAc().getType(), defaultType));
            newModeBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getMode().getAutoEn(), "0"));
            newModeBean.setCoolEn(StringUtils.checkString(capacityBean.getAc().getMode().getCoolEn(), "1"));
            newModeBean.setHeatEn(StringUtils.checkString(capacityBean.getAc().getMode().getHeatEn(), "1"));
            newModeBean.setDehumiEn(StringUtils.checkString(capacityBean.getAc().getMode().getDehumiEn(), "0"));
            newModeBean.setFanEn(StringUtils.checkString(capacityBean.getAc().getMode().getFanEn(), "0"));
            newAcBean.setMode(newModeBean);


            // The ac speed comes from ac.speed, separate from the fresh-air speed built below.
            speedBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getSpeed().getAutoEn(), "0"));
            speedBean.setMax(StringUtils.checkString(capacityBean.getAc().getSpeed().getMax(), "3"));
            newAcBean.setSpeed(speedBean);


            CapacityBean.AcBean.DirBean dirBean = new CapacityBean.AcBean.DirBean();
            dirBean.setMax(StringUtils.checkString(capacityBean.getAc().getDir().getMax(), "0"));
            newAcBean.setDir(dirBean);

            CapacityBean.AcBean.TempBean tempBean = new CapacityBean.AcBean.TempBean();
            //16-30
            tempBean.setMax("30");
            tempBean.setMin("16");
            newAcBean.setTemp(tempBean);


            newAcBean.setPipe(StringUtils.checkString(capacityBean.getAc().getPipe(), "2"));


            CapacityBean.SpeedBean speedBean1 = new CapacityBean.SpeedBean();
            //string  第三方新风 最大档位
            speedBean1.setMax(maxStr);
            //string  自动加速
            speedBean1.setAutoEn(autoEnStr);


            //string  新风类型 1-DO控制新风  2-485协议控制新风
            newVsBean.setType(vsType);
            newVsBean.setSpeed(speedBean1);


            newFhBean.setType(StringUtils.checkString(capacityBean.getFh().getType(), defaultType));

        } catch (NullPointerException e) {
            // A null in any ac sub-bean or in fh lands here before capacityBean is touched. The
            // returned new bean sets only vs speed max and autoEn "0" and drops the chosen vs
            // type.
            e.printStackTrace();
            CapacityBean mCapacityBeanDefult = new CapacityBean();

            mCapacityBeanDefult.getVs().getSpeed().setMax(StringUtils.checkString(etSpeedMax.getText().toString(), "3"));
            mCapacityBeanDefult.getVs().getSpeed().setAutoEn("0");

            return mCapacityBeanDefult;
        }

        mCapacityBean.setTempBind(capacityBean.getTempBind());
        // capacityBean itself is changed here, since mCapacityBean is the same reference.
        mCapacityBean.setAc(newAcBean);
        mCapacityBean.setVs(newVsBean);
        mCapacityBean.setFh(newFhBean);

        return mCapacityBean;
    }

    /**
     * Same assembly as assemblyCapMQTT, but in the HTTP encoding: vs type "1" for non-relay and
     * "0" for relay. It also writes the result back into capacityBean.
     */
    private CapacityBean assemblyCapHTTP() {
        //1 开启 加速，0 关闭加速
        //最大档位

        String maxStr;
        String autoEnStr;
        String vsType;
        if (!currentTypeBean.getId().equals(PROTOCOL_DO)) {
            maxStr = StringUtils.checkString(etSpeedMax.getText().toString(), "3");
            autoEnStr = StringUtils.checkString(speedAutoEn, "1");
            vsType = "1";
        } else {
            vsType = "0";
            maxStr = "3";
            autoEnStr = "0";
        }

        CapacityBean mCapacityBean = capacityBean;
        CapacityBean.AcBean newAcBean = new CapacityBean.AcBean();
        CapacityBean.VsBean newVsBean = new CapacityBean.VsBean();
        CapacityBean.FhBean newFhBean = new CapacityBean.FhBean();
        CapacityBean.SpeedBean speedBean = new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean newModeBean = new CapacityBean.AcBean.ModeBean();

        try {
            newAcBean.setType(StringUtils.checkString(capacityBean.getAc().getType(), defaultType));
            newModeBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getMode().getAutoEn(), "0"));
            newModeBean.setCoolEn(StringUtils.checkString(capacityBean.getAc().getMode().getCoolEn(), "1"));
            newModeBean.setHeatEn(StringUtils.checkString(capacityBean.getAc().getMode().getHeatEn(), "1"));
            newModeBean.setDehumiEn(StringUtils.checkString(capacityBean.getAc().getMode().getDehumiEn(), "0"));
            newModeBean.setFanEn(StringUtils.checkString(capacityBean.getAc().getMode().getFanEn(), "0"));
            newAcBean.setMode(newModeBean);


            speedBean.setAutoEn(StringUtils.checkString(capacityBean.getAc().getSpeed().getAutoEn(), "0"));
            speedBean.setMax(StringUtils.checkString(capacityBean.getAc().getSpeed().getMax(), "3"));
            newAcBean.setSpeed(speedBean);


            CapacityBean.AcBean.DirBean dirBean = new CapacityBean.AcBean.DirBean();
            dirBean.setMax(StringUtils.checkString(capacityBean.getAc().getDir().getMax(), "0"));
            newAcBean.setDir(dirBean);

            CapacityBean.AcBean.TempBean tempBean = new CapacityBean.AcBean.TempBean();
            //16-30
            tempBean.setMax("30");
            tempBean.setMin("16");
            newAcBean.setTemp(tempBean);


            newAcBean.setPipe(StringUtils.checkString(capacityBean.getAc().getPipe(), "2"));


            CapacityBean.SpeedBean speedBean1 = new CapacityBean.SpeedBean();
            //string  第三方新风 最大档位
            speedBean1.setMax(maxStr);
            //string  自动加速
            speedBean1.setAutoEn(autoEnStr);


            //string  新风类型 0-DO控制新风  1-485协议控制新风
            newVsBean.setType(vsType);
            newVsBean.setSpeed(speedBean1);


            newFhBean.setType(StringUtils.checkString(capacityBean.getFh().getType(), defaultType));

        } catch (NullPointerException e) {
            e.printStackTrace();
            CapacityBean mCapacityBeanDefult = new CapacityBean();

            mCapacityBeanDefult.getVs().getSpeed().setMax(StringUtils.checkString(etSpeedMax.getText().toString(), "3"));
            mCapacityBeanDefult.getVs().getSpeed().setAutoEn("0");

            return mCapacityBeanDefult;
        }

        mCapacityBean.setTempBind(capacityBean.getTempBind());
        mCapacityBean.setAc(newAcBean);
        mCapacityBean.setVs(newVsBean);
        mCapacityBean.setFh(newFhBean);

        return mCapacityBean;
    }

    /**
     * Builds the MQTT capacity request for the panel and posts it as event 4609, so whichever
     * subscriber handles that event does the sending. No result comes back here.
     */
    private void saveFreshAirCapMqtt() {
        MqttBleRequestBase mqttAirConCapacity = MqttTools.getInstance(mActivity).getMqttAirConCapacity(panelEpid, assemblyCapMQTT());
        EventBus.getDefault().post(new MessageEvent(4609, mqttAirConCapacity));
    }

    /**
     * The HTTP body is built at call time. Failure shows a toast and a network error does nothing.
     */
    private void saveFreshAirCapHttp() {

        AoogeeApi.getInstance().saveCapHttp(mActivity, panelEpid, assemblyCapHTTP(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object responseObj) throws Exception {
                // On success, the capacity is rebuilt in the MQTT encoding and returned as
                // RESULT_OK (-1), so the caller gets vs type "1"/"2", not the HTTP "0"/"1". The
                // screen stays open.
                capacityBean = assemblyCapMQTT();
                Intent intent = new Intent();
                intent.putExtra(KEY_RESULT_BEAN, capacityBean);
                setResult(-1, intent);
            }

            @Override
            public void onFailure(String code, Object errorMessage) {
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * news is "1" only for 485 and "0" for relay or no protocol. The child type "20" matches the
     * one used in getFreshAirList.
     */
    private void saveFreshAirHttp(String child) {
        String news;
        if (currentTypeBean.getId().equals(PROTOCOL_DO)) {
            news = "0";
        } else if (currentTypeBean.getId().equals(PROTOCOL_485)) {
            news = "1";
        } else {
            news = "0";
        }


        AoogeeApi.getInstance().tempPanelSaveChildInfo(mActivity,
                panelEpid,
                "20",
                news
                , child
                , ""
                , ""
                , mDeviceViewBean.getEpid()
                , new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object responseObj) throws Exception {

                        BdToastUtil.show("保存成功");

                        // After the binding is saved, a refresh of "app,dev" is requested for this
                        // device's gateway, with no callback.
                        AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);

                    }

                    @Override
                    public void onFailure(String code, Object errorMessage) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
    }


    /**
     * Success posts event 23 with no payload; failure shows the common error toast.
     */
    private void updateXml() {
        AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object responseObj) throws Exception {
                EventBus.getDefault().post(new MessageEvent(23, null));
            }

            @Override
            public void onFailure(String code, Object errorMessage) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * Only RESULT_OK (-1) is handled. The picker's key_result_list is read as a single epid; if it
     * resolves to no device, dvbBind485 becomes null and the label is cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_485:
                String resultList = data.getStringExtra("key_result_list");
                dvbBind485 = IndexUtil.getDeviceByEpid(resultList);
                update485UI(dvbBind485);
                break;
        }

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_panel_temp_fresh_air;
    }

    /**
     * Selected items are drawn orange and others white, from isSelected at bind time. The popup
     * builds a new adapter each time, so colors reflect the flags when it opens.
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
     * One protocol choice: the label shown in the popup and type field, an id equal to one of the
     * PROTOCOL constants, and a selection flag that drives the adapter's color and is reset by
     * updateFreshAir and the popup click.
     */
    class FreshAirTypeBean {
        String name;
        String id;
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
}
