/*
 * Lets the user add a third-party device by filling a list of rows, each either a popup picker or
 * a text field, into a SaveThirdDeviceReqBean that the confirm button checks and sends. The rows
 * form a cascade. Device types are fetched at start, a type fills the factory choices and a
 * factory fills the templates. Picking a template fetches its detail, which appends controller,
 * interface, channel and optional address rows and supplies the gateways. Each pick writes into
 * the shared request bean and clears the rows below it. Confirm checks the fields in order, builds
 * a key and refuses it if the detail listed it as existing; otherwise it saves, requests an XML
 * refresh and closes the screen.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.SaveThirdDeviceReqBean;
import com.norteren.org.http.response.GetThirdDeviceDetailResBean;
import com.norteren.org.http.response.GetThirdDeviceListResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The activity owns the request bean and every choice list. The row ItemBeans and the popup
 * adapters hold references to those same lists, so refilling a list in place changes what the next
 * popup shows without rebuilding any row.
 */
public class ThirdDeviceActivity extends BaseSupportActivity {
    TextView tvTitle;
    RelativeLayout rlRight;
    ImageView ivRight;
    RecyclerView recyclerView;
    /**
     * Adapter data: the six fixed rows first and, once a template's detail arrives, the dynamic
     * rows. It is cleared and refilled in place, so the adapter keeps working on the same list
     * object.
     */
    List<ItemBean> mList = new ArrayList();
    InnerAdapter mAdapter;

    /**
     * The open selection popup, if any. showWindow refuses to open another while this one shows,
     * and the selection listener dismisses it after a pick.
     */
    QuickPopupWindow qpw;
    /**
     * Last template detail received; replaced by each detail response.
     */
    GetThirdDeviceDetailResBean deviceDetailResBean;
    /**
     * The six rows built once in initRecyclerView, kept so mList can be rebuilt as these rows plus
     * a new set of dynamic rows.
     */
    List<ItemBean> fixedTemplateList = new ArrayList();
    /**
     * Controller type, interface type, channel and up to two address rows; recreated on each
     * detail response with status "0".
     */
    List<ItemBean> dynamicTemplateList = new ArrayList();

    /**
     * Collects every choice and typed value. The confirm handler validates it and passes it as it
     * stands to saveThirdDevice.
     */
    SaveThirdDeviceReqBean thirdDeviceReqBean;
    TextView tvCancel;
    TextView tvConfirm;
    String toast = "";

    /**
     * 如果List有子项时指定type（数据类型）=DATA_TYPE_SELECTED 否则=DATA_TYPE_EDIT
     */
    private final int DATA_TYPE_SELECTED = 1; //可选
    private final int DATA_TYPE_EDIT = 2; //可编辑

    /**
     * Cascade sources filled from the list request: device types, then the factories of the chosen
     * type, then the templates of the chosen factory. Each is cleared and refilled in place when
     * the level above changes.
     */
    List<GetThirdDeviceListResBean.ModelBaseBean> elemList = new ArrayList<>();
    List<GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean> factoryList = new ArrayList<>();
    List<GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean> modelIdList = new ArrayList<>();

    /**
     * Detail cascade: gateways from the template detail, then the controller types of the chosen
     * gateway, the interface types of the chosen controller and the channels of the chosen
     * interface. The last three fields are pointed at new lists on each successful detail response
     * and refilled in place by later picks.
     */
    List<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean> gatewayList = new ArrayList<>();
    List<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean> ctrlTypeList = new ArrayList<>();
    List<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean> interTypeList = new ArrayList<>();
    List<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean> dchanList = new ArrayList<>();

    /**
     * Keys of configurations that already exist, split from the detail response. Confirm rejects a
     * request whose key is among them.
     */
    List<String> dchanExistStrList = new ArrayList<>();

    /**
     * Row types. Whenever present, rows 0 to 8 sit at the adapter position equal to their type, so
     * these values also serve as positions for getViewByPosition and as indexes into the textViews
     * cache. ADDR_1 and ADDR_2 equal positions only when both address rows exist.
     */
    private final int AREA = 0; //选择区域
    private final int DEVICE_TYPE = 1; //第三方设备类型
    private final int DEVICE_NAME = 2; //第三方设备名称
    private final int FACTORY_NAME = 3; //厂家名称
    private final int TEMPLATE_TYPE = 4; //模板名称
    private final int GATEWAY = 5; //选择网关
    private final int CONTROL_TYPE = 6; //控制器类型
    private final int INTER_TYPE = 7; //接口类型
    private final int D_CHAN = 8; //设备通道
    private final int ADDR_1 = 9;
    private final int ADDR_2 = 10;


    /**
     * Looks up the views and wires back, cancel and confirm; the title bar's right button is
     * hidden.
     */
    @Override
    public void initView() {
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("第三方设备");
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlRight = findView(R.id.view_right);
        ivRight = findView(R.id.img_right);
        ivRight.setImageResource(R.mipmap.icon_more_white);
        rlRight.setVisibility(View.GONE);
        findView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findView(R.id.recyclerView);
        tvCancel = findView(R.id.tv_cancel);
        // tv_cancel already has a listener that calls finish(). A view keeps a single click
        // listener, so this call replaces it with the activity.
        tvCancel.setOnClickListener(this);
        tvConfirm = findView(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initRecyclerView();
        initDefaultData();
        getThirdDeviceListData();
        thirdDeviceReqBean = new SaveThirdDeviceReqBean();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_third_device_table;
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                BdDialogUtil.textDialogBlack(mActivity,
                        "提示", "当前内容未保存，是否退出页面？",
                        "坚持退出", "停留在页面",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }
                );
                break;
            case R.id.tv_confirm:
                // The device-name field is read directly while its row is bound. If the row is off
                // screen the view is null, and the text that the adapter's watcher last wrote into
                // the row's ItemBean is used.
                EditText et = (EditText) mAdapter.getViewByPosition(DEVICE_NAME, R.id.et);
                if (et != null) {
                    String text = et.getText().toString();
                    mList.get(DEVICE_NAME).setText(text);
                }
                thirdDeviceReqBean.setName(mList.get(DEVICE_NAME).getText());
                if (StringUtils.isEmpty(thirdDeviceReqBean.getAreaIndex())) {
                    BdToastUtil.show("请选择区域");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getElemType())) {
                    BdToastUtil.show("请选择设备类型");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getName())) {
                    BdToastUtil.show("请填写设备名称");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getModelUuid())) {
                    BdToastUtil.show("请选择模板类型");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getRealSn())) {
                    BdToastUtil.show("请选择所属网关");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getAreaIndex())) {
                    BdToastUtil.show("请选择区域");
                    return;
                }

                // Gateway found by the chosen serial. Its model decides below whether a missing
                // interface type or channel is filled with "0".
                DeviceViewBean gatewayByMac = IndexUtil.getGatewayByMac(thirdDeviceReqBean.getRealSn());
                if (StringUtils.isEmpty(thirdDeviceReqBean.getCtrlType())) {
                    BdToastUtil.show("请选择控制器类型");
                    return;
                }
                if (StringUtils.isEmpty(thirdDeviceReqBean.getInterType())) {
                    // For a gateway whose model equals this constant, a missing interface type
                    // becomes "0" and this tap ends without saving; the next tap gets past this
                    // check.
                    if ("0x01FD8711".equals(gatewayByMac.getModel())) {
                        thirdDeviceReqBean.setInterType("0");
                        return;
                    } else {
                        BdToastUtil.show("请选择接口类型");
                        return;
                    }
                }
                // Same rule for the channel: "0" for that gateway model, otherwise the user is
                // asked to pick one.
                if (StringUtils.isEmpty(thirdDeviceReqBean.getdchan())) {
                    if ("0x01FD8711".equals(gatewayByMac.getModel())) {
                        thirdDeviceReqBean.setdchan("0");
                        return;
                    } else {
                        BdToastUtil.show("请选择设备通道");
                        return;
                    }
                }
                // "-1" marks the manual-entry channel. It stays "-1" until the user types into the
                // channel field, whose watcher then replaces it.
                if (thirdDeviceReqBean.getdchan().equals("-1")) {
                    BdToastUtil.show("请填写设备通道");
                    return;
                }

                // The address rows exist only when the template defines an address name. A null
                // view means the row is absent and the address is left unset. A template that names
                // only the second address has its row at ADDR_1.
                EditText et1 = (EditText) mAdapter.getViewByPosition(ADDR_1, R.id.et);
                if (et1 != null) {
                    String input = et1.getText().toString();
                    if (StringUtils.isEmpty(input)) {
                        BdToastUtil.show("请填写" + mList.get(ADDR_1).title);
                        return;
                    } else if (mList.get(ADDR_1).getType() == ADDR_1) {
                        thirdDeviceReqBean.setAddr1(input);
                    } else {
                        thirdDeviceReqBean.setAddr2(input);
                    }
                }

                // Position 10 holds a row only when the template names both addresses.
                EditText et2 = (EditText) mAdapter.getViewByPosition(ADDR_2, R.id.et);
                if (et2 != null) {
                    String input = et2.getText().toString();
                    if (StringUtils.isEmpty(input)) {
                        BdToastUtil.show("请填写" + mList.get(ADDR_2).title);
                        return;
                    } else {
                        thirdDeviceReqBean.setAddr2(input);
                    }
                }

                // 与已存在配置比对的键：网关_控制器类型_设备类型_通道_模板_地址1_地址2
                String controlType = thirdDeviceReqBean.getRealSn() + "_" + thirdDeviceReqBean.getCtrlType() + "_" + thirdDeviceReqBean.getElemType() + "_" + thirdDeviceReqBean.getdchan() + "_" + thirdDeviceReqBean.getModelUuid();

                // An empty address adds "_null", so the key always has seven parts. Example:
                // serial S, controller 1, type 2, channel 3, template M, no first address and
                // second address 7 give "S_1_2_3_M_null_7".
                String addr1 = "";
                if (!StringUtils.isEmpty(thirdDeviceReqBean.getAddr1())) {
                    addr1 = "_" + thirdDeviceReqBean.getAddr1();
                    controlType = controlType + addr1;
                } else {
                    controlType = controlType + "_null";
                }

                String addr2 = "";
                if (!StringUtils.isEmpty(thirdDeviceReqBean.getAddr2())) {
                    addr2 = "_" + thirdDeviceReqBean.getAddr2();
                    controlType = controlType + addr2;
                } else {
                    controlType = controlType + "_null";
                }

                // Exact string match against the keys split from the detail; any difference in any
                // part counts as a new configuration.
                if (dchanExistStrList.contains(controlType)) {
                    BdToastUtil.show("配置已重复，请检查！");
                    return;
                }

                // On a successful save, saveThirdDevice refreshes the XML and closes the screen.
                saveThirdDevice(thirdDeviceReqBean);
                break;
            default:
                break;
        }

    }

    /**
     * Builds the six fixed rows, the adapter and the popup selection handler. Each picker row gets
     * a reference to its activity-level choice list, so later clear and addAll calls on that list
     * decide what the popup shows.
     */
    private void initRecyclerView() {
//        1、初始化数据
        ItemBean<ZoneBean> areaItem = new ItemBean(AREA, "区域类型", "请选择区域", IndexUtil.getZoneList());
        ItemBean<GetThirdDeviceListResBean.ModelBaseBean> deviceTypeItem = new ItemBean(DEVICE_TYPE, "设备类型", "请选择设备类型", elemList);
        ItemBean deviceNameItem = new ItemBean(DEVICE_NAME, "设备名称", "请输入设备名称");
        ItemBean<GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean> factoryNameItem = new ItemBean(FACTORY_NAME, "厂家名称", "请选择厂家", factoryList);
        ItemBean<GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean> templateTypeItem = new ItemBean(TEMPLATE_TYPE, "模板类型", "请选择设备类型", modelIdList);
        ItemBean<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean> gatewayItem = new ItemBean(GATEWAY, "所属网关", "请选择网关", gatewayList);

        fixedTemplateList.add(areaItem);
        fixedTemplateList.add(deviceTypeItem);
        fixedTemplateList.add(deviceNameItem);
        fixedTemplateList.add(factoryNameItem);
        fixedTemplateList.add(templateTypeItem);
        fixedTemplateList.add(gatewayItem);
        // mList now holds rows 0 to 5, whose positions equal their types.
        mList.addAll(fixedTemplateList);

//        2、定义适配器
        mAdapter = new InnerAdapter(R.layout.item_third_device_column, mList);
        // 设置adapter
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback() {
            @Override
            public boolean areItemsTheSame(Object oldItem, Object newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(Object oldItem, Object newItem) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Keeps the spacing decoration from being added twice if this runs again on the same
        // RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        recyclerView.setAdapter(mAdapter);

//        3、添加监听事件
        mAdapter.addChildClickViewIds(R.id.tv_content, R.id.iv_arrow);
        // Each row's content TextView, indexed by adapter position, with 11 slots for positions 0
        // to 10. A slot is filled only after that row has been clicked once, so the null checks
        // below skip rows never opened.
        TextView[] textViews = new TextView[11];
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View centerView, int position) {
                // The views of the clicked row are looked up now and captured by the selection
                // listener, which updates them when an entry is chosen.
                TextView tv = ((TextView) adapter.getViewByPosition(position, R.id.tv_content));
                textViews[position] = tv;


                ImageView ivArrow = ((ImageView) adapter.getViewByPosition(position, R.id.iv_arrow));
                // The popup drops down under the exact child view that was clicked.
                View clickView = adapter.getViewByPosition(position, centerView.getId());
                EditText et = ((EditText) adapter.getViewByPosition(position, R.id.et));

                ItemBean itemBean = (ItemBean) adapter.getItem(position);
                try {
                    switch (centerView.getId()) {
                        case R.id.iv_arrow:
                        case R.id.tv_content:
                            // Runs when a popup entry is tapped. innerPosition indexes the list
                            // the popup shows, which is the same object as the activity list, so
                            // most cases read that list directly by this index.
                            showWindow(itemBean, ivArrow, clickView, new OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view1, int innerPosition) {
                                    switch (itemBean.getType()) {
                                        // Resolves the zone from the tapped id and stores both its
                                        // floor and its area in the bean.
                                        case AREA:
                                            String zoneId = "";
                                            if (adapter.getItem(innerPosition) instanceof String) {
                                                zoneId = (String) adapter.getItem(innerPosition);
                                            }
                                            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneId);
                                            thirdDeviceReqBean.setFloorId(zoneBean.getFloorId());
                                            thirdDeviceReqBean.setAreaIndex(zoneBean.getId());
                                            String string = zoneBean.getName();
                                            tv.setText(string);
                                            break;

                                        case DEVICE_TYPE:
                                            // When this check holds, every row below loses its
                                            // text and the bean loses the matching values:
                                            // factory, template, gateway display, controller,
                                            // interface and channel.
                                            if (!Objects.equals(thirdDeviceReqBean.getName(), elemList.get(innerPosition).getElemTypeName())) {
                                                if (textViews[FACTORY_NAME] != null) {
                                                    textViews[FACTORY_NAME].setText("");
                                                }
                                                thirdDeviceReqBean.setFactoryName("");
                                                if (textViews[TEMPLATE_TYPE] != null) {
                                                    textViews[TEMPLATE_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setModelUuid("");
                                                if (textViews[GATEWAY] != null) {
                                                    textViews[GATEWAY].setText("");
                                                }
                                                if (textViews[CONTROL_TYPE] != null) {
                                                    textViews[CONTROL_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setCtrlType("");
                                                if (textViews[INTER_TYPE] != null) {
                                                    textViews[INTER_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setInterType("");
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            // Factories come from the chosen type. Templates
                                            // depend on a factory, so they stay empty until a
                                            // factory is picked.
                                            factoryList.clear();
                                            modelIdList.clear();
                                            factoryList.addAll(elemList.get(innerPosition).getFactoryList());
                                            thirdDeviceReqBean.setElemType(elemList.get(innerPosition).getElemType());
                                            tv.setText(elemList.get(innerPosition).getElemTypeName());
//                                            tv名称改变：需要在adapter里刷新
                                            mList.get(DEVICE_TYPE).setText(elemList.get(innerPosition).getElemTypeName());
                                            adapter.notifyItemChanged(DEVICE_TYPE);
                                            break;

                                        case FACTORY_NAME:
                                            // A different factory name clears template, gateway
                                            // display, controller, interface and channel before
                                            // the templates are refilled from the chosen factory.
                                            if (!Objects.equals(thirdDeviceReqBean.getFactoryName(), factoryList.get(innerPosition).getFactoryName())) {
                                                if (textViews[TEMPLATE_TYPE] != null) {
                                                    textViews[TEMPLATE_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setModelUuid("");
                                                if (textViews[GATEWAY] != null) {
                                                    textViews[GATEWAY].setText("");
                                                }
                                                if (textViews[CONTROL_TYPE] != null) {
                                                    textViews[CONTROL_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setCtrlType("");
                                                if (textViews[INTER_TYPE] != null) {
                                                    textViews[INTER_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setInterType("");
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            modelIdList.clear();
                                            modelIdList.addAll(factoryList.get(innerPosition).getModelList());
                                            thirdDeviceReqBean.setFactoryName(factoryList.get(innerPosition).getFactoryName());
                                            // An empty factory name shows the unknown-factory
                                            // label, as the popup does, while the bean keeps the
                                            // empty name.
                                            if (StringUtils.isEmpty(thirdDeviceReqBean.getFactoryName())) {
                                                tv.setText("未知厂家");
                                            } else {
                                                tv.setText(thirdDeviceReqBean.getFactoryName());
                                            }
                                            break;

                                        case TEMPLATE_TYPE:
                                            // A different template clears gateway display,
                                            // controller, interface and channel. Picking any
                                            // template, even the same one again, refetches its
                                            // detail, which rebuilds the dynamic rows and the
                                            // gateway list.
                                            if (!Objects.equals(thirdDeviceReqBean.getModelUuid(), modelIdList.get(innerPosition).getModelUuid())) {
                                                if (textViews[GATEWAY] != null) {
                                                    textViews[GATEWAY].setText("");
                                                }
                                                if (textViews[CONTROL_TYPE] != null) {
                                                    textViews[CONTROL_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setCtrlType("");
                                                if (textViews[INTER_TYPE] != null) {
                                                    textViews[INTER_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setInterType("");
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            thirdDeviceReqBean.setModelUuid(modelIdList.get(innerPosition).getModelUuid());
                                            tv.setText(modelIdList.get(innerPosition).getModelName());
                                            getThirdDeviceDetailData(thirdDeviceReqBean.getModelUuid());
                                            break;

                                        case GATEWAY: //网关
                                            // A different gateway serial clears controller,
                                            // interface and channel; the controller choices are
                                            // then taken from the chosen gateway.
                                            if (!Objects.equals(thirdDeviceReqBean.getRealSn(), gatewayList.get(innerPosition).getRealSn())) {
                                                if (textViews[CONTROL_TYPE] != null) {
                                                    textViews[CONTROL_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setCtrlType("");
                                                if (textViews[INTER_TYPE] != null) {
                                                    textViews[INTER_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setInterType("");
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            thirdDeviceReqBean.setRealSn(gatewayList.get(innerPosition).getRealSn());
                                            tv.setText(thirdDeviceReqBean.getRealSn());
                                            ctrlTypeList.clear();
                                            ctrlTypeList.addAll(gatewayList.get(innerPosition).getCtrlTypeList());
                                            break;

                                        case CONTROL_TYPE:
                                            // The bean stores the entry's value while the row
                                            // shows its label. Interface choices come from the
                                            // chosen controller.
                                            if (!Objects.equals(thirdDeviceReqBean.getCtrlType(), ctrlTypeList.get(innerPosition).getLabel())) {
                                                if (textViews[INTER_TYPE] != null) {
                                                    textViews[INTER_TYPE].setText("");
                                                }
                                                thirdDeviceReqBean.setInterType("");
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            thirdDeviceReqBean.setCtrlType(ctrlTypeList.get(innerPosition).getValue());
                                            tv.setText(ctrlTypeList.get(innerPosition).getLabel());
                                            interTypeList.clear();
                                            interTypeList.addAll(ctrlTypeList.get(innerPosition).getInterTypeList());
                                            break;

                                        case INTER_TYPE: //接口类型
                                            // With no interface choices the bean is left as it is,
                                            // and the break still reaches the popup dismissal
                                            // below.
                                            if (interTypeList.size() == 0) {
                                                BdToastUtil.show("无接口，请联系平台人员！");
                                                break;
                                            }
                                            if (!Objects.equals(thirdDeviceReqBean.getInterType(), interTypeList.get(innerPosition).getLabel())) {
                                                if (textViews[D_CHAN] != null) {
                                                    textViews[D_CHAN].setText("");
                                                }
                                                thirdDeviceReqBean.setdchan("");
                                            }
                                            // Value to the bean, label to the row; the channels
                                            // come from the chosen interface.
                                            thirdDeviceReqBean.setInterType(interTypeList.get(innerPosition).getValue());
                                            tv.setText(interTypeList.get(innerPosition).getLabel());
                                            dchanList.clear();
                                            dchanList.addAll(interTypeList.get(innerPosition).getDchanList());
                                            break;

                                        case D_CHAN: //设备通道
                                            // An entry valued "-1" turns the row from a picker
                                            // into a numeric field. The bean holds "-1" until
                                            // typing starts, then each change replaces the channel
                                            // with the typed text. Example: typing 1 then 2 sets
                                            // "1", then "12"; deleting everything leaves an empty
                                            // channel.
                                            if ("-1".equals(dchanList.get(innerPosition).getValue())) {
                                                thirdDeviceReqBean.setdchan("-1");
                                                et.setVisibility(View.VISIBLE);
                                                tv.setVisibility(View.GONE);
                                                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                // The hint joins the row title with the entry's
                                                // label in parentheses.
                                                et.setHint("请输入" + itemBean.title+"("+dchanList.get(innerPosition).getLabel()+")");
                                                // The watcher is tagged like the edit rows' one, so a
                                                // later pick or rebind removes it.
                                                Object oldWatcher = et.getTag(R.id.et);
                                                if (oldWatcher instanceof TextWatcher) {
                                                    et.removeTextChangedListener((TextWatcher) oldWatcher);
                                                }
                                                TextWatcher dchanWatcher = new TextWatcher() {
                                                    @Override
                                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                    }

                                                    @Override
                                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                        thirdDeviceReqBean.setdchan(s.toString());
                                                    }

                                                    @Override
                                                    public void afterTextChanged(Editable s) {

                                                    }
                                                };
                                                et.addTextChangedListener(dchanWatcher);
                                                et.setTag(R.id.et, dchanWatcher);
                                            } else {
                                                thirdDeviceReqBean.setdchan(dchanList.get(innerPosition).getValue());
                                                tv.setText(dchanList.get(innerPosition).getLabel());
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                    // Closes the popup after any pick, the empty-interface case
                                    // included.
                                    if (qpw != null && qpw.isShowing()) {
                                        qpw.dismiss();
                                    }
                                }
                            });
                            break;

                        default:
                            break;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }


            }
        });

//        4、设备名称输入框
        EditText et1 = (EditText) mAdapter.getViewByPosition(2, R.id.et);
        if (et1 != null) {
            et1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    thirdDeviceReqBean.setName(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Fetches the device types with their factories and templates. Factory and template choices
     * are emptied because they came from the previous type list. A failure shows a toast.
     */
    private void getThirdDeviceListData() {
        AoogeeApi.getInstance().getThirdDeviceList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object t) throws Exception {
                GetThirdDeviceListResBean resBean = (GetThirdDeviceListResBean) t;
                elemList.clear();
                factoryList.clear();
                modelIdList.clear();
                elemList.addAll(resBean.getModelBase());
            }

            @Override
            public void onFailure(String code, Object t) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Fetches a template's detail. On status "0" it rebuilds the dynamic rows. In every case it
     * then loads the gateways, selects a sole gateway automatically and appends the keys of
     * existing configurations.
     */
    private void getThirdDeviceDetailData(String modelUuid) {
        AoogeeApi.getInstance().getThirdDeviceDetail(mActivity, modelUuid, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object t) throws Exception {
                deviceDetailResBean = ((GetThirdDeviceDetailResBean) t);
                if ("0".equals(deviceDetailResBean.getStatus())) {
                    // The controller, interface and channel fields are pointed at fresh lists
                    // here, and the new rows hold those same lists. Later GATEWAY, CONTROL_TYPE
                    // and INTER_TYPE picks fill what these rows show.
                    dynamicTemplateList = new ArrayList();
                    ItemBean<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean> ctrlType = new ItemBean(CONTROL_TYPE, "控制器类型", "请选择控制器类型", ctrlTypeList = new ArrayList());
                    dynamicTemplateList.add(ctrlType);
                    ItemBean<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean> interType = new ItemBean(INTER_TYPE, "接口类型", "请选择接口类型", interTypeList = new ArrayList());
                    dynamicTemplateList.add(interType);
                    ItemBean<GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean> dchan = new ItemBean(D_CHAN, "设备通道", "请选择设备通道", dchanList = new ArrayList());
                    dynamicTemplateList.add(dchan);
                    // Address rows follow the three dynamic picker rows only when the template
                    // names them. Example: both names set give rows 9 and 10; only the second name
                    // gives one row at 9 with type ADDR_2.
                    if (!StringUtils.isEmpty(deviceDetailResBean.getModel().getAddr1Name())) {
                        ItemBean addr1 = new ItemBean(ADDR_1, deviceDetailResBean.getModel().getAddr1Name(), "请输入");
                        dynamicTemplateList.add(addr1);
                    }
                    if (!StringUtils.isEmpty(deviceDetailResBean.getModel().getAddr2Name())) {
                        ItemBean addr2 = new ItemBean(ADDR_2, deviceDetailResBean.getModel().getAddr2Name(), "请输入");
                        dynamicTemplateList.add(addr2);
                    }
                    // Rebuilt in place so the adapter keeps its list. Dynamic rows from an earlier
                    // template are dropped.
                    mList.clear();
                    mList.addAll(fixedTemplateList);
                    mList.addAll(dynamicTemplateList);
                    // Refreshes positions 6 to 10, the range the dynamic rows can occupy.
                    mAdapter.notifyItemRangeChanged(6, 5);
                } else {
                    BdToastUtil.show(deviceDetailResBean.getMsg());
                }
                gatewayList.clear();
                gatewayList.addAll(deviceDetailResBean.getModel().getSelectData());
                // A sole gateway is chosen without a pick. Its serial goes into the bean and the
                // gateway row, and its controller types become the controller choices, as a
                // GATEWAY pick would do.
                if (gatewayList.size() == 1) {
                    ctrlTypeList.addAll(gatewayList.get(0).getCtrlTypeList());
                    TextView gatewayTv = (TextView) mAdapter.getViewByPosition(GATEWAY, R.id.tv_content);
                    if (gatewayTv != null) {
                        gatewayTv.setText(gatewayList.get(0).getRealSn());
                    }
                    thirdDeviceReqBean.setRealSn(gatewayList.get(0).getRealSn());
                }
                // Existing configurations arrive as one comma-separated string of keys in the form
                // confirm builds. Each piece is added to the lookup list.
                String dchanExistStr = deviceDetailResBean.getModel().getDchanExistStr();
                String[] split = dchanExistStr.split(",");
                dchanExistStrList.addAll(Arrays.asList(split));

            }

            @Override
            public void onFailure(String code, Object t) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Posts the request. Status "0" means saved: confirm is disabled so further taps do nothing,
     * an XML refresh is requested, and the screen closes once the refresh succeeds. Any other
     * status shows the server's message.
     */
    private void saveThirdDevice(SaveThirdDeviceReqBean saveThirdDeviceReqBean) {
        AoogeeApi.getInstance().saveThirdDevice(mActivity, saveThirdDeviceReqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object t) throws Exception {
                EntityBase222 result = ((EntityBase222) t);
                if ("0".equals(result.getStatus())) {
                    BdToastUtil.show("添加成功");
//                    刷新xml文件
                    tvConfirm.setEnabled(false);
                    AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
                        @Override
                        public void onSuccess(String code, Object t) throws Exception {
                            delayFinish();
                        }

                        @Override
                        public void onFailure(String code, Object t) {
                        }

                        @Override
                        public void onNetworkError() {
                        }
                    });
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object t) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void initDefaultData() {

    }

    /**
     * Binds one row: title and hint always, then either the picker views or the text field,
     * depending on the row's data type.
     */
    class InnerAdapter<T> extends BaseQuickAdapter<ItemBean<T>, BaseViewHolder> {

        public InnerAdapter(int layoutResId, List<ItemBean<T>> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, ItemBean<T> itemBean) {
            baseViewHolder.setText(R.id.tv_title, itemBean.getTitle());
            TextView view = baseViewHolder.getView(R.id.tv_content);
            view.setHint(itemBean.getHint());
            EditText et = ((EditText) baseViewHolder.getView(R.id.et));
            // A recycled row view may still carry the watcher of the row it showed before.
            // Removing it stops typing here from writing into another row's ItemBean or into the
            // bean's channel.
            Object oldWatcher = et.getTag(R.id.et);
            if (oldWatcher instanceof TextWatcher) {
                et.removeTextChangedListener((TextWatcher) oldWatcher);
                et.setTag(R.id.et, null);
            }

            switch (itemBean.dataType) {
                // Picker rows show the content text and the arrow and hide the edit field.
                case DATA_TYPE_SELECTED:
                    baseViewHolder.setVisible(R.id.tv_content, true);
                    baseViewHolder.setVisible(R.id.iv_arrow, true);
                    baseViewHolder.setGone(R.id.et, true);
                    break;

                case DATA_TYPE_EDIT:
                    baseViewHolder.setGone(R.id.tv_content, true);
                    baseViewHolder.setGone(R.id.iv_arrow, true);
                    baseViewHolder.setVisible(R.id.et, true);
                    // Each bind replaces the EditText's watcher. The watcher writes the typed
                    // text into that row's ItemBean.
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            itemBean.setText(s.toString());
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    };
                    // The watcher is added before setText, so restoring the saved text fires it
                    // once and writes the same value back into the item.
                    et.addTextChangedListener(watcher);
                    et.setTag(R.id.et, watcher);
                    et.setHint(itemBean.getHint());
                    et.setText(itemBean.getText());
                    break;
            }
        }
    }

//    popupwindow的adapter
    class WindowAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
        ItemBean<T> itemBean;

        public WindowAdapter(int layoutResId, ItemBean itemBean) {
            super(layoutResId, itemBean.list);
            this.itemBean = itemBean;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, T t) {
            // Each entry kind starts as an empty bean so the switch below can call getters without
            // null checks. The instanceof chain then replaces the one that matches the entry.
            GetThirdDeviceDetailResBean.ModelBean.SelectDataBean gatewayBean = new GetThirdDeviceDetailResBean.ModelBean.SelectDataBean();
            GetThirdDeviceListResBean.ModelBaseBean modelBaseBean = new GetThirdDeviceListResBean.ModelBaseBean();
            GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean factoryListBean = new GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean();
            GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean modelListBean = new GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean();

            GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean ctrlTypeListBean = new GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean();
            GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean interTypeListBean = new GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean();
            GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean dchanListBean = new GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean();


            String zoneId = "";
            if (t instanceof String) {
                zoneId = (String) t;
            } else if (t instanceof GetThirdDeviceDetailResBean.ModelBean.SelectDataBean) {
                gatewayBean = ((GetThirdDeviceDetailResBean.ModelBean.SelectDataBean) t);
            } else if (t instanceof GetThirdDeviceListResBean.ModelBaseBean) {
                modelBaseBean = ((GetThirdDeviceListResBean.ModelBaseBean) t);
            } else if (t instanceof GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean) {
                factoryListBean = ((GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean) t);
            } else if (t instanceof GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean) {
                modelListBean = ((GetThirdDeviceListResBean.ModelBaseBean.FactoryListBean.ModelListBean) t);
            } else if (t instanceof GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean) {
                ctrlTypeListBean = ((GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean) t);
            } else if (t instanceof GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean) {
                interTypeListBean = ((GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean) t);
            } else if (t instanceof GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean) {
                dchanListBean = ((GetThirdDeviceDetailResBean.ModelBean.SelectDataBean.CtrlTypeListBean.InterTypeListBean.DchanListBean) t);
            }
            // Labels the entry by row type; the entry is expected to be the kind that matches the
            // row.
            switch (itemBean.getType()) {
                case AREA:
                    // Zone labels get a floor-name prefix, as in "floor - zone", only when more
                    // than one floor exists.
                    ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(zoneId);
                    FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(zoneBean.getFloorId());
                    if (IndexUtil.getFloorList().size() > 1) {
                        baseViewHolder.setText(R.id.tv, floorBean.getName() + " - " + zoneBean.getName());
                    } else {
                        baseViewHolder.setText(R.id.tv, zoneBean.getName());
                    }
                    break;

                case DEVICE_TYPE:
                    baseViewHolder.setText(R.id.tv, modelBaseBean.getElemTypeName());
                    break;

                case FACTORY_NAME:
                    // Same unknown-factory label as the row shows after a pick.
                    baseViewHolder.setText(R.id.tv, StringUtils.isEmpty(factoryListBean.getFactoryName()) ? "未知厂家" : factoryListBean.getFactoryName());
                    break;

                case TEMPLATE_TYPE:
                    baseViewHolder.setText(R.id.tv, modelListBean.getModelName());
                    break;

                case GATEWAY:
                    baseViewHolder.setText(R.id.tv, gatewayBean.getRealSn());
                    break;

                case CONTROL_TYPE:
                    baseViewHolder.setText(R.id.tv, ctrlTypeListBean.getLabel());
                    break;

                case INTER_TYPE:
                    baseViewHolder.setText(R.id.tv, interTypeListBean.getLabel());
                    break;

                case D_CHAN:
                    baseViewHolder.setText(R.id.tv, dchanListBean.getLabel());
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Opens the choice popup under the clicked view unless one is already showing. Entries sit in
     * a two-column grid. The arrow points up while the popup is open; dismissing it turns the
     * arrow back down and hides the soft keyboard.
     */
    private <T> void showWindow(ItemBean<T> itemBean, ImageView ivArrow, View clickView, OnItemClickListener onItemClickListener) {
        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        WindowAdapter windowAdapter = new WindowAdapter<>(R.layout.item_scene_area, itemBean);
        recyclerView.setAdapter(windowAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        windowAdapter.setOnItemClickListener(onItemClickListener);
        // Each new popup replaces qpw, and the selection listener dismisses it through this field.
        qpw = new QuickPopupWindow.Builder(mActivity).setView(inflate).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
                hideSoftInput();
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(clickView);
    }

    /**
     * One row. type is the row kind that every switch uses. dataType is fixed by the constructor:
     * a row built with a list is a picker, one built without a list is a text field whose typed
     * text lands in text.
     */
    class ItemBean<T> {
        private int type;
        private String title;
        private String hint;
        private String text;
        private T select;
        private final int dataType;
        /**
         * The same list object the caller passed in; the activity refills it in place.
         */
        private List<T> list;

        public ItemBean(int type, String title, String hint, List<T> list) {
            this.type = type;
            this.title = title;
            this.dataType = DATA_TYPE_SELECTED;
            this.hint = hint;
            this.list = list;
        }

        /**
         * Text-field row; list stays null.
         */
        public ItemBean(int type, String title, String hint) {
            this.type = type;
            this.title = title;
            this.dataType = DATA_TYPE_EDIT;
            this.hint = hint;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public T getSelect() {
            return select;
        }

        public void setSelect(T select) {
            this.select = select;
        }

        public List<T> getList() {
            return list;
        }

        public void setList(List<T> list) {
            this.list = list;
        }
    }
}
