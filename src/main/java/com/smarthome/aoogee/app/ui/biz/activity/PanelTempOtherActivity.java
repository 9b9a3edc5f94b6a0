/*
 * Edits one child device of a panel: its protocol type, the device bound to it, and, for curtain
 * panels ("03"), a UI icon binding. initParams reads the device, panel epid and panel type from
 * the launch bundle. initData then fetches the panel's child list over HTTP. Its panelMode picks
 * the bound device and builds the type list for the panel type, and a second request for the UI
 * bind list overwrites the bound device and iconIndex and builds that list again. The user picks a
 * type in a popup, which drops the binding, and picks a device in TitleRecyclerViewActivity,
 * returned in onActivityResult. Save sends the HTTP save and, for etype 3, a UI-bind update or
 * delete plus an MQTT bind or unbind posted on EventBus. The steps share state through
 * currentTypeBean, dvbBind485, iconIndex and musicBean.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.UiBindListResBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.Ct10LightBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.TempPanelGetChildListResBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.TitleRecyclerViewActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

// 面板属性设置页
public class PanelTempOtherActivity extends BaseSupportActivity {

    /**
     * Bundle keys read in initParams; the cmd type picks the list builder after loading: "03"
     * builds the CAN/485 curtain list, "04" (also the default) the relay/485 list, and "01"/"02"
     * build none.
     */
    public static final String KEY_CMD_TYPE = "key_cmd_type";// 面板类型
    public static final String KEY_DEVICE_TYPE_NAME = "key_device_type_name";// 设备名称
    public static final String KEY_DEVICE_BEAN = "key_device_bean";// 当前设备
    public static final String KEY_PANEL_EPID = "key_panel_epid";// 所属面板epid
    /**
     * Etype passed to IndexUtil.getDeviceListByEtype when building the candidate devices to bind;
     * when absent, initParams falls back to the current device's own etype.
     */
    public static final String KEY_BIND_LIST_TYPE = "key_bind_list_type";// 决定面板选中设备的可选列表
    public static final String KEY_RESULT_BEAN = "key_result_bean";
    // 和面板信息有关的主要参数
    TextView tvSave;// 保存
    TextView tvFloorHeatingType;// 设备类型
    TextView tvProtocolTitle;// 协议类型标题
    TextView tvBindTitle;// 绑定标题
    LinearLayout ll485;// 485绑定项
    TextView tvBind485;// 485绑定内容

    LinearLayout llUiBind;// ui绑定
    TextView tvUiBindTitle;// ui标题
    TextView tvUiBind;// ui内容
    ImageView ivArrow;// 协议类型箭头
    ImageView ivArrowUiBind;// ui绑定箭头

    String panelEpid;// 所属面板epid
    String deviceTypeName;// 设备类型名称，用于标题
    /**
     * Must be present in the bundle: initParams dereferences it for the etype default, so a
     * missing bean throws there.
     */
    DeviceViewBean mDeviceViewBean;// 当前设备
    /**
     * Set only when the child-list response has status "0"; its panelMode drives both list
     * builders and the UI-bind loop.
     */
    TempPanelGetChildListResBean musicBean;// 面板的响应数据
    QuickPopupWindow qpwDeviceType;
    QuickPopupWindow qpwUiBind;

    MyActionBar myActionBar;
    /**
     * Chosen protocol entry; its id is "1" or "2". It stays null until a list is built, and the
     * bind and save clicks do nothing while it is null.
     */
    DeviceTypeBean currentTypeBean;
    /**
     * Replaced by each list builder; the type popup's adapter wraps this same list, so selection
     * flags changed there persist into later popups.
     */
    List<DeviceTypeBean> mList = new ArrayList<>();
    private final int REQUEST_CODE_485 = 101;
    private final String PROTOCOL_NULL = "0";
    /**
     * Two code spaces: list entry ids use PROTOCOL_WATER "1" / PROTOCOL_485 "2", while panelMode
     * from the server and the protocol sent on save use the HTTP values "0" / "1". For example,
     * entry id "2" is saved as protocol "1".
     */
    private final String PROTOCOL_WATER = "1";
    private final String PROTOCOL_485 = "2";
    private final String PROTOCOL_HTTP_WATER = "0";// http接口协议保存
    private final String PROTOCOL_HTTP_485 = "1";
    String defaultType = "0";// 默认协议类型
    /**
     * Currently bound device, or null when nothing is bound. It is filled from the child list, the
     * UI bind list or the picker result, and cleared by a type change or a successful UI-bind
     * delete.
     */
    DeviceViewBean dvbBind485;// 485绑定的DeviceViewBean
    String cmdType = ""; // 面板类型
    String listEtype = "";// 可绑定设备的etype
    /**
     * UI icon index, one of "20".."23" from the UI popup; it starts at "20" until the UI bind list
     * supplies the stored value.
     */
    String iconIndex = "20";

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        event.getType();
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        panelEpid = bundle.getString(KEY_PANEL_EPID);
        deviceTypeName = bundle.getString(KEY_DEVICE_TYPE_NAME, "设备");// 设置默认值
        // Missing cmd type defaults to "04", the relay/485 list.
        cmdType = bundle.getString(KEY_CMD_TYPE, "04");
        listEtype = bundle.getString(KEY_BIND_LIST_TYPE, mDeviceViewBean.getEtype());
        // 未传入时使用当前设备的etype
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);

        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvFloorHeatingType = findView(R.id.tv_type);
        tvFloorHeatingType.setOnClickListener(this);
        tvProtocolTitle = findView(R.id.tv_protocol_title);
        tvBindTitle = findView(R.id.tv_bind_title);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);

        tvBind485 = findView(R.id.tv_bind_485);
        tvBind485.setOnClickListener(this);
        ll485 = findView(R.id.ll_485);
        //ui绑定
        llUiBind = findView(R.id.ll_ui_bind);
        tvUiBindTitle = findView(R.id.tv_ui_bind_title);
        tvUiBind = findView(R.id.tv_ui_bind);
        tvUiBind.setOnClickListener(this);
        ivArrowUiBind = findView(R.id.iv_arrow_ui_bind);
        ivArrowUiBind.setOnClickListener(this);

        // Only curtain panels ("03") show the UI binding row; every other type hides it.
        if (cmdType.equals("03")) {// 窗帘显示ui绑定
            llUiBind.setVisibility(View.VISIBLE);
        } else if (cmdType.equals("04")) {
            llUiBind.setVisibility(View.GONE);
        } else {
            llUiBind.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

        initTitle();// 初始化标题
        // Titles embed the device type name, e.g. the default "设备" gives "设备协议类型选择".
        tvProtocolTitle.setText(String.format("%s协议类型选择", deviceTypeName));
        tvBindTitle.setText(String.format("%s绑定", deviceTypeName));

        // Started after initView, because the callbacks write into the views bound there.
        getTempPanelChildList();
    }

    private void initTitle() {

        // A null device makes getName throw; the catch lets the back button still be wired.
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
     * 获取临时面板下子设备列表
     */
    private void getTempPanelChildList() {
        showLoading("加载中");
        // Loads the panel's children filtered by panel epid, cmd type and this device's epid. Only
        // status "0" continues; any other status just ends the loading dialog.
        AoogeeApi.getInstance().getTempPanelChildList(mActivity, panelEpid, cmdType, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object result) throws Exception {
                loadingDismiss();//结束
                // The same result object is read as EntityBase222 for the status and then as
                // TempPanelGetChildListResBean, so the API is expected to return the latter type.
                EntityBase222 entityBase = (EntityBase222) result;
                if ("0".equals(entityBase.getStatus())) {
                    musicBean = (TempPanelGetChildListResBean) result;
                    // panelMode协议类型
                    if (!StringUtils.isEmpty(musicBean.getPanelMode())) {
                        // panelMode "1" (HTTP 485) takes the first child's childEpid as the bound
                        // device. An empty child list leaves the binding unset, and a null list is
                        // caught along with out-of-range access.
                        if (musicBean.getPanelMode().equals("1")) {
                            try {
                                if (musicBean.getChildElemList().size() > 0) {
                                    DeviceViewBean bean485 = IndexUtil.getDeviceByEpid(musicBean.getChildElemList().get(0).getChildEpid());
                                    String deviceCompleteName = CommonToolUtils.getDeviceCompleteName(bean485);
                                    dvbBind485 = bean485;
                                    tvBind485.setText(deviceCompleteName);
                                }
                            } catch (NullPointerException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        } else if (musicBean.getPanelMode().equals("0")) {
                        }
                    }

                    // First list build. The UI-bind callback builds the list again and replaces
                    // mList and currentTypeBean.
                    switch (cmdType) {
                        case "03":// 窗帘
                            initCurtainList(musicBean.getPanelMode());
                            break;
                        case "02":

                            break;
                        case "01":
                            break;
                        case "04":
                            initMusicList();

                            break;
                    }

                    // 获取ui绑定
                    getCt10CurtainList(mDeviceViewBean.getEpid());
                }
            }

            @Override
            public void onFailure(String url, Object result) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("网络错误");
            }
        });

        // Runs right after the request is queued, before any callback: ctrl type "10" maps to HTTP
        // protocol "1", and "11" or anything else to "0".
        if (mDeviceViewBean.getCtrlType().equals("11")) {
            defaultType = PROTOCOL_HTTP_WATER;
        } else if (mDeviceViewBean.getCtrlType().equals("10")) {
            defaultType = PROTOCOL_HTTP_485;
        } else {
            defaultType = PROTOCOL_HTTP_WATER;
        }
    }

    /**
     * Shows the bound device's full name, or blanks the label for null.
     */
    private void update485UI(DeviceViewBean bean485) {
        if (bean485 != null) {
            tvBind485.setText(CommonToolUtils.getDeviceCompleteName(bean485));
        } else {
            tvBind485.setText("");
        }
    }

    /**
     * 初始化数据list(地暖)
     */
    private void initMusicList() {
        //类型定义
        DeviceTypeBean typeRelay = new DeviceTypeBean("继电器", "1", true);
        DeviceTypeBean typeFloor = new DeviceTypeBean("485协议", "2", false);
        mList = new ArrayList<>();
        //默认协议类型没有数据为""
        String checkType = "";
        // A null musicBean is caught, leaving checkType "" and so the relay branch.
        try {
            checkType = musicBean.getPanelMode();
            if (checkType == null)
                checkType = "";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // 检查父设备型号
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
        // With this parent model only the 485 entry is offered; otherwise both are offered and
        // relay is current. currentTypeBean is set only here, by parent model, while the label and
        // flags below follow panelMode.
        if ("0x01128743".equals(deviceByEpid.getModel())) {
            mList.add(typeFloor);
            currentTypeBean = typeFloor;
        } else {
            mList.add(typeRelay);
            mList.add(typeFloor);
            currentTypeBean = typeRelay;
        }
        // Order matters: panelMode "1" is tested first, then the parent model. So panelMode "0"
        // under the matching parent still shows 485. Any other mode, including "", shows relay.
        if ("1".equals(checkType)) {// 使用485
            tvFloorHeatingType.setText(typeFloor.getName());
            ll485.setVisibility(View.VISIBLE);
            typeRelay.setSelected(false);
            typeFloor.setSelected(true);
        } else if ("0x01128743".equals(deviceByEpid.getModel())) {
            tvFloorHeatingType.setText(typeFloor.getName());
            ll485.setVisibility(View.VISIBLE);
            typeRelay.setSelected(false);
            typeFloor.setSelected(true);
        } else if ("0".equals(checkType)) {
            tvFloorHeatingType.setText(typeRelay.getName());
            ll485.setVisibility(View.GONE);
            typeRelay.setSelected(true);
            typeFloor.setSelected(false);
        } else {
            tvFloorHeatingType.setText(typeRelay.getName());
            ll485.setVisibility(View.GONE);
            typeRelay.setSelected(true);
            typeFloor.setSelected(false);
        }
    }

    /**
     * 初始化数据list(窗帘)
     */
    private void initCurtainList(String mode) {
        //类型定义
        DeviceTypeBean typeCAN = new DeviceTypeBean("CAN窗帘", "1", PROTOCOL_HTTP_WATER.equals(mode));
        DeviceTypeBean type485 = new DeviceTypeBean("485窗帘", "2", PROTOCOL_HTTP_485.equals(mode));
        mList = new ArrayList<>();
        //默认协议类型没有数据为""
        String checkType = "";
        try {
            checkType = musicBean.getPanelMode();
            if (checkType == null)
                checkType = "";
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
        mList.add(typeCAN);
        mList.add(type485);
        // Example: panelMode "1" makes 485窗帘 current; "0", "" or anything else makes CAN窗帘
        // current. The bind row stays visible in both cases.
        if (PROTOCOL_HTTP_485.equals(checkType)) {// 使用485
            tvFloorHeatingType.setText(type485.getName());
            ll485.setVisibility(View.VISIBLE);
            typeCAN.setSelected(false);
            type485.setSelected(true);
            currentTypeBean = type485;
        } else {
            tvFloorHeatingType.setText(typeCAN.getName());
            ll485.setVisibility(View.VISIBLE);
            typeCAN.setSelected(true);
            type485.setSelected(false);
            currentTypeBean = typeCAN;
        }

        // Label built from iconIndex: "20" on the first build, the server value on the rebuild
        // after the UI bind list loads.
        tvUiBind.setText(CommonToolUtils.getCt10DeviceName(iconIndex));

    }

    @Override
    public void viewClickEvent(View v) {
        // Dispatches clicks for the type selector, the UI-bind selector, the device picker and
        // save.
        switch (v.getId()) {
            case R.id.tv_type:
            case R.id.iv_arrow:
                showOtherPopupWindow();
                break;
            case R.id.tv_ui_bind:
            case R.id.iv_arrow_ui_bind:
                showUIBindPopupWindow();
                break;
            case R.id.tv_bind_485:
                // Builds candidate epids from devices of listEtype and filters them on the third
                // field of the parsed model. For 485 (id "2") fields "86"/"87" are dropped. For
                // CAN (id "1") only devices on the same gateway MAC with field "86"/"87" are kept,
                // minus the two listed models. The device itself is always dropped.
                if (currentTypeBean == null) break;
                List<DeviceViewBean> deviceViewBeans = IndexUtil.getDeviceListByEtype(listEtype);
                List<String> deviceEpids = new ArrayList<>();
                for (int i = 0; i < deviceViewBeans.size(); i++) {
                    String[] models = CommonToolUtils.parseModelToArray(deviceViewBeans.get(i).getModel());
                    // parseModelToArray must yield at least three fields, or indexing [2] throws.
                    String deviceType = models[2];
                    DeviceViewBean bean = deviceViewBeans.get(i);
                    if ("2".equals(currentTypeBean.id)) {// 是485窗帘
                        if ("86".equals(deviceType) || "87".equals(deviceType))
                            continue;
                    } else if ("1".equals(currentTypeBean.id)) {// 是CAN窗帘 ,同网关的CAN底板
                        if (!bean.getGwMac().equals(mDeviceViewBean.getGwMac())
                                || !("87".equals(deviceType) || "86".equals(deviceType))
                                || bean.getModel().equals("0x01128734")
                                || bean.getModel().equals("0x01038704")) {// 不要面板
                            continue;
                        }
                    }
                    if (bean.getEpid().equals(mDeviceViewBean.getEpid()))
                        continue;
                    deviceEpids.add(bean.getEpid());
                }

                List<String> selectedEpids = new ArrayList<>();
                // Pre-selects the current binding in the picker.
                if (dvbBind485 != null) selectedEpids.add(dvbBind485.getEpid());


                // Single-choice picker; the chosen epid comes back in onActivityResult under
                // REQUEST_CODE_485.
                Bundle bundle = new Bundle();
                bundle.putString("key_title_bean", String.format("绑定%s", deviceTypeName));
                bundle.putBoolean("key_simple_choose", true);
                bundle.putSerializable("key_list", (Serializable) deviceEpids);
                bundle.putSerializable("key_selected_list", (Serializable) selectedEpids);
                startActivityForResult(TitleRecyclerViewActivity.class, bundle, REQUEST_CODE_485);
                break;
            case R.id.tv_save:
                if (currentTypeBean == null) break;

                // The child list holds one entry for the bound device, or is empty; fastjson
                // serializes it as the childInfo string.
                List<TempPanelGetChildListResBean.ChildElemListBean> list = new ArrayList<>();
                TempPanelGetChildListResBean.ChildElemListBean chilBean = new TempPanelGetChildListResBean.ChildElemListBean();
                if (dvbBind485 != null) {
                    chilBean.setRealSn(dvbBind485.getGwMac());
                    chilBean.setChildEpid(dvbBind485.getEpid());
                    chilBean.setStatusEpid(dvbBind485.getEpid());
                    chilBean.setBandFlag("1");
                    list.add(chilBean);
                }
                // 更新http信息, 然后更新蓝牙
                if (currentTypeBean.id.equals(PROTOCOL_485)) {
                    saveOtherDeviceHttp(PROTOCOL_HTTP_485, JSONArray.toJSONString(list));
                    if (Integer.parseInt(mDeviceViewBean.getEtype(), 16) == 3) {// 清除CT10背后ui绑定
                        deleteCt10Bind();
                    }
                } else if (currentTypeBean.id.equals(PROTOCOL_WATER)) {
                    saveOtherDeviceHttp(PROTOCOL_HTTP_WATER, "[]");
                    // updateCt10Device sends the UI-bind update when a device is bound and deletes
                    // the UI binding otherwise.
                    if (Integer.parseInt(mDeviceViewBean.getEtype(), 16) == 3) {// 更新CT10背后ui绑定
                        updateCt10Device();
                    }
                }

                // Runs straight after the asynchronous HTTP calls start, so it uses dvbBind485 as
                // it is now, before any delete callback can clear it.
                if (Integer.parseInt(mDeviceViewBean.getEtype(), 16) == 3) {// CT10绑定或解绑
                    if (dvbBind485 != null) {
                        sendMqttBindDevice(dvbBind485.getEpid());
                    } else {// 解绑
                        sendUnbindDevice();
                    }
                }

                break;
        }
    }

    /**
     * One protocol option: a display name, an id ("1" or "2") and the selection flag that the
     * popup adapter renders.
     */
    class DeviceTypeBean {
        String name;
        String id;
        boolean isSelected;

        public DeviceTypeBean(String name, String id, boolean isSelected) {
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
     * Selected entries render orange, the others white.
     */
    class DeviceTypeAdapter extends BaseQuickAdapter<DeviceTypeBean, BaseViewHolder> {

        public DeviceTypeAdapter(int layoutResId, List<DeviceTypeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, DeviceTypeBean item) {
            if (item.isSelected()) {
                viewHolder.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                viewHolder.setTextColorRes(R.id.tv, R.color.white);
            }
            viewHolder.setText(R.id.tv, item.getName());
        }
    }

    /**
     * 协议类型选择弹框
     */
    private void showOtherPopupWindow() {
        // Ignores the click while this popup is open; otherwise it inflates a new popup over the
        // shared mList.
        if (qpwDeviceType != null) {
            if (qpwDeviceType.isShowing()) {
                return;
            }
        }
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        DeviceTypeAdapter deviceTypeAdapter = new DeviceTypeAdapter(R.layout.item_text, mList);
        recyclerView.setAdapter(deviceTypeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        deviceTypeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DeviceTypeBean data = (DeviceTypeBean) adapter.getItem(position);
                // Tapping the current type only closes the popup and keeps the binding.
                if (data.isSelected()) {
                    qpwDeviceType.dismiss();
                    return;
                }
                // Clears every flag first so exactly one entry stays selected.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ((DeviceTypeBean) adapter.getItem(i)).setSelected(false);
                }
                data.setSelected(true);
                currentTypeBean = data;
                tvFloorHeatingType.setText(data.getName());

                switch (data.getId()) {
                    case PROTOCOL_NULL:
                        break;
                    case PROTOCOL_WATER:
                        // For the first entry id the bind row shows only on curtain panels; the
                        // 485 id always shows it.
                        if (cmdType.equals("03")) {//如果是窗帘才显示485
                            ll485.setVisibility(View.VISIBLE);
                        } else {
                            ll485.setVisibility(View.GONE);
                        }
                        break;
                    case PROTOCOL_485:
                        ll485.setVisibility(View.VISIBLE);
                        break;
                }
                // Any real type change drops the bound device, since the picker's candidate filter
                // depends on the type.
                dvbBind485 = null;
                update485UI(dvbBind485);
                qpwDeviceType.dismiss();
            }
        });

        qpwDeviceType = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwDeviceType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // Arrow points up while the popup is open; the dismiss listener turns it back down.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);

        qpwDeviceType.showAsDropDown(ivArrow, 0, -20);
    }

    /**
     * UI绑定选择弹框
     */
    private void showUIBindPopupWindow() {
        // Offers icon indexes "20" to "23", named through CommonToolUtils.getCt10DeviceName.
        if (qpwUiBind != null) {
            if (qpwUiBind.isShowing()) {
                return;
            }
        }
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        List<String> list = new ArrayList<>();//20,21,22,23
        for (int i = 20; i < 24; i++) {
            list.add(String.valueOf(i));
        }
        Ct10CurtainNameAdapter mAdapter = new Ct10CurtainNameAdapter(R.layout.item_image_text, list);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Adds 8 spacing only when no decoration is present, so spacing is never doubled.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Sends the MQTT UI bind (type "1", chosen index, view type "0") and then stores
                // iconIndex before updateCt10Device, which reads it.
                qpwUiBind.dismiss();

                String data = (String) adapter.getItem(position);
                // mqtt绑定，ui绑定为"1"
                sendMqttBindUI("1", data, String.valueOf(0));
                iconIndex = String.valueOf(data);
                // http
                updateCt10Device();
            }
        });

        qpwUiBind = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwUiBind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrowUiBind.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        ivArrowUiBind.setImageResource(R.mipmap.icon_scene_add_up);
        qpwUiBind.showAsDropDown(ivArrowUiBind, 0, -20, Gravity.END);
    }

    /**
     * 提交绑定设备 485绑定
     */
    public void sendMqttBindDevice(String dstEpid) {

        // The target must resolve to a device, because its ctrl type is dereferenced.
        DeviceViewBean bindDevice = IndexUtil.getDeviceByEpid(dstEpid);

        if ("10".equals(bindDevice.getCtrlType())) {
        } else if ("11".equals(bindDevice.getCtrlType())) {
        }

        // Builds the bind request for this device and the target with "0" and "250", then posts it
        // as a MessageEvent of type 4609 on the default EventBus, leaving delivery to the
        // subscriber of that type.
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity)
                .getMqttBindDevice(mDeviceViewBean.getEpid(), dstEpid
                        , "0", "250");
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));
    }

    /**
     * 解除绑定CT10
     */
    private void sendUnbindDevice() {

        // Same builder as the bind, but with "1" as the target and "255" as the last argument.
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity)
                .getMqttBindDevice(mDeviceViewBean.getEpid(), "1"
                        , "0", "255");
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));
    }

    /**
     * CT10绑定家居面板
     */
    private void sendMqttBindUI(String uiType, String uiEpid, String viewType) {

        // The UI-bind request is posted the same way as device binds, under event type 4609.
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity)
                .getCt10BindUI(mDeviceViewBean.getEpid(), uiType, uiEpid
                        , viewType);
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));
    }

    /**
     * HTTP-保存485绑定设备
     */
    private void saveOtherDeviceHttp(String protocolType, String childInfo) {
        // Saves the protocol and child info for this device, with "2" and "" as fixed arguments.
        // Success toasts without checking the status, and network errors are silent.
        AoogeeApi.getInstance().tempPanelSaveChildInfo(mActivity, panelEpid, cmdType
                , protocolType, childInfo, "2", "", mDeviceViewBean.getEpid(),
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String url, Object result) throws Exception {
                        BdToastUtil.show("保存成功");
                        // 更新xml
                        if (PROTOCOL_HTTP_485.equals(protocolType)) {
                            // Only a 485 save refreshes the gateway's XML, for the "app,dev"
                            // sections.
                            AoogeeApi.getInstance().updateXmlForSingle(mActivity
                                    , "app,dev", mDeviceViewBean.getGwMac()
                                    , null);
                        }
                    }

                    @Override
                    public void onFailure(String url, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
    }

    /**
     * CT10 ui列表 485获取已绑定状态
     */
    private void getCt10CurtainList(String epid) {
        // Reads the UI bindings stored for this device and rebuilds the type list once they
        // arrive. It is called only after musicBean is set, which the panelMode reads here rely
        // on.
        AoogeeApi.getInstance().getTempScenePadList(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object result) throws Exception {
                UiBindListResBean entityBase = (UiBindListResBean) result;
                if ("0".equals(entityBase.getStatus())) {
                    for (int i = 0; i < entityBase.getUiBindList().size(); i++) {
                        PanelUpdateReqBean panelUpdateReqBean = entityBase.getUiBindList().get(i);
                        DeviceViewBean senceRelatedGroupDeviceBean = IndexUtil.getDeviceByEpid(panelUpdateReqBean.getActor());
                        // 获取485 deviceViewBean
                        if (!StringUtils.isEmpty(musicBean.getPanelMode())) {
                            dvbBind485 = senceRelatedGroupDeviceBean;
                            update485UI(dvbBind485);
                        }

                        Ct10LightBean bean = new Ct10LightBean();
                        // getDeviceByEpid can return null for an actor that cannot be found, so the
                        // epid is taken from the actor itself.
                        bean.setEpid(panelUpdateReqBean.getActor());
                        bean.setIndex("0");
                        bean.setIconIndex(panelUpdateReqBean.getIconIndex());
                        bean.setType("0");// type 给缺省
                        if (!StringUtils.isEmpty(panelUpdateReqBean.getActor()) && senceRelatedGroupDeviceBean != null) {
                            bean.setDeviceViewBean(senceRelatedGroupDeviceBean);
                            bean.setIconIndex(panelUpdateReqBean.getIconIndex());
                            bean.setType("1");
                        }
                        // 设置标题中的index值
                        iconIndex = panelUpdateReqBean.getIconIndex();// 初始化默认iconindex值
                        // Last entry wins: dvbBind485 and iconIndex end as the actor and index of
                        // the final entry. An actor with no known device sets dvbBind485 to null
                        // and blanks the label. An empty list changes neither.
                        dvbBind485 = senceRelatedGroupDeviceBean;
                        update485UI(dvbBind485);
                    }

                    // Second list build, now using the loaded iconIndex. It resets currentTypeBean
                    // and the selection flags from panelMode.
                    switch (cmdType) {
                        case "03":// 窗帘
                            initCurtainList(musicBean.getPanelMode());
                            break;
                        case "02":
                            break;
                        case "01":
                            break;
                        case "04":
                            initMusicList();
                            break;
                    }
                }
            }

            @Override
            public void onFailure(String url, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    // ui绑定 485设备，未绑定时删除
    private void updateCt10Device() {
        // With a bound device it stores index "0", type "1", the device's name and epid, and the
        // current iconIndex. Without one it falls through to deleting the binding.
        PanelUpdateReqBean panelUpdateReqBean = new PanelUpdateReqBean();
        if (dvbBind485 != null) {
            //ui绑定
            panelUpdateReqBean.setEpid(mDeviceViewBean.getEpid());
            panelUpdateReqBean.setIndex("0");
            panelUpdateReqBean.setName(dvbBind485.getName());
            panelUpdateReqBean.setActor(dvbBind485.getEpid());
            panelUpdateReqBean.setIconIndex(iconIndex);
            panelUpdateReqBean.setType("1");
            AoogeeApi.getInstance().tempScenePadUpdate(mActivity, panelUpdateReqBean, new RequestCallBack() {
                @Override
                public void onSuccess(String url, Object result) throws Exception {
                    EntityBase222 entityBase = (EntityBase222) result;
                    if ("0".equals(entityBase.getStatus())) {
                        BdToastUtil.show("绑定成功");
                        // The label uses the index captured in the request, not a later value of
                        // iconIndex.
                        tvUiBind.setText(CommonToolUtils.getCt10DeviceName(panelUpdateReqBean.getIconIndex()));
                    } else {
                        BdToastUtil.show(entityBase.getMsg());
                    }
                }

                @Override
                public void onFailure(String url, Object result) {
                    // Failure results are assumed to be EntityBase222 so their message can be
                    // shown.
                    EntityBase222 entityBase = (EntityBase222) result;
                    BdToastUtil.show(entityBase.getMsg());
                }

                @Override
                public void onNetworkError() {
                    BdToastUtil.show("绑定错误");
                }
            });
        } else {
            deleteCt10Bind();
        }
    }

    private void deleteCt10Bind() {
        // Deletes index "0" of this device's UI binding. It is called by a 485 save on a CT10 and
        // by updateCt10Device when nothing is bound.
        AoogeeApi.getInstance().tempScenePadDelete(mActivity
                , mDeviceViewBean.getEpid()
                , "0", new RequestCallBack() {
                    @Override
                    public void onSuccess(String url, Object result) throws Exception {
                        EntityBase222 entityBase = (EntityBase222) result;
                        if ("0".equals(entityBase.getStatus())) {
                            // The local binding is cleared only after the server reports status
                            // "0", and not under the 485 protocol, which keeps its bound device.
                            if (currentTypeBean == null || !PROTOCOL_485.equals(currentTypeBean.id)) {
                                dvbBind485 = null;
                            }
                        } else {
                            BdToastUtil.show(entityBase.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String url, Object result) {
                        EntityBase222 entityBase = (EntityBase222) result;
                        BdToastUtil.show(entityBase.getMsg());
                    }

                    @Override
                    public void onNetworkError() {
                        BdToastUtil.show("解绑错误");
                    }
                });
    }

    // CT10 ui名称适配器
    private class Ct10CurtainNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public Ct10CurtainNameAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Hides the image view; each row shows only the name for its index.
            helper.setGone(R.id.img, true);
            helper.setText(R.id.text, CommonToolUtils.getCt10DeviceName(item));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current binding.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_485:
                // The picker returns a single epid; an epid with no known device gives a null
                // binding and a blank label.
                String deviceEpid = data.getStringExtra("key_result_list");
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(deviceEpid);
                dvbBind485 = deviceByEpid;
                update485UI(deviceByEpid);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_panel_temp_other;
    }
}
