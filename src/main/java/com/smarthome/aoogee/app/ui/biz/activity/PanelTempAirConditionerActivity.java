/*
 * Edits which indoor air-conditioner setup a temperature panel drives, for the device passed in
 * through the extras. Loading fetches the panel's current mode and child list over HTTP, builds
 * the mode chooser and restores the water pipe choice, the bound VRV unit and its state-sync
 * device, or the list of 485 units. The user changes mode, pipe, bindings and capacity through
 * popups and picker activities whose results arrive in onActivityResult, and everything stays in
 * fields until Save. Saving sends a capacity command as an EventBus message (or through
 * BusinessHandle for water mode over Bluetooth), stores capacity and child info over HTTP, and
 * updates the hidden flag of the panel's sub-devices; each flag change posts an event that is
 * debounced into one config refresh.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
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
 * 温控 空调内机
 */
public class PanelTempAirConditionerActivity extends BaseSupportActivity {

    /**
     * Extra keys read in initParams; KEY_CAP_BEAN is also the key under which a saved capacity
     * bean is returned to the caller in saveTempPanelCapHttp.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_CAP_BEAN = "key_cap_bean";
    public static final String KEY_PANEL_EPID = "key_panel_epid";

    /**
     * Request codes for the three picker screens; onActivityResult dispatches on them to decide
     * how to read the returned extras.
     */
    private final int REQUEST_CODE_VRV = 101;
    private final int REQUEST_CODE_485 = 102;
    private final int REQUEST_CODE_485_CAP = 103;

    /**
     * Panel mode ids, compared with airConBean.getPanelMode() and used as AirConTypeBean ids.
     * PANEL_MODE_485 is "1", so it also serves as the "on" value when the tempBind flag of
     * capacityBean is tested.
     */
    public static final String PANEL_MODE_NONE = "-1";
    public static final String PANEL_MODE_WATER = "0";
    public static final String PANEL_MODE_VRV = "2";
    public static final String PANEL_MODE_485 = "1";

    MyActionBar myActionBar;
    RecyclerView recyclerView;
    /**
     * Kept as fields so a second tap while a popup is already showing returns early instead of
     * opening a duplicate.
     */
    QuickPopupWindow qpwAirType, qpwVRV;
    ImageView ivArrow, iv2Pipe, iv4Pipe, ivVrvStateArrow, ivTempBind;
    TextView tvAdd, tvSave, tvVrvState, tvCapSet;
    TextView tvAirType, tvBindVRV;
    LinearLayout ll485, llVrv, llWater;
    EditText etDelay;//延时开关时间

    // 传入的设备
    DeviceViewBean mDeviceViewBean;
    /**
     * Adapter over _485AirConList; created only in initAdapter after a successful load, so
     * update485UI and the add button's selection loop depend on that load having succeeded.
     */
    AirCon485Adapter mAdapter;
    /**
     * Capacity settings being edited; defaulted to an empty bean when no extra is passed, replaced
     * by the capacity screen's result, and reassigned to the assembled bean on each save.
     */
    CapacityBean capacityBean;
    /**
     * Server response for this panel; its panel mode is changed in place by the type popup and
     * read by Save, so Save refuses to run while it is still null.
     */
    TempPanelGetChildListResBean airConBean;

    /**
     * Fallback type for the vs and fh parts in the assembly methods; getAirConList sets it to "1"
     * only when ctrlType is "10", otherwise "0".
     */
    String defaultType = "0"; //双联开关的地暖类型
    /**
     * Pipe choice sent with the water save and used by modifyDoHiddenState; it starts at "2" and
     * changes only on a tap or when the loaded pipe is "2" or "4".
     */
    String currentPipe = "2";

    final String PIPE_2 = "2";
    final String PIPE_4 = "4";
    String panelEpid;
    /**
     * Bound VRV unit; null means unbound, in which case the delayed bindVRV call in saveCapacity
     * sends "0" for both epids.
     */
    DeviceViewBean currentVrvAc = null;
    /**
     * Device whose state the panel follows in VRV mode; saveCapacity refuses a VRV save while this
     * is null.
     */
    DeviceViewBean stateVrvAc = null;//状态同步
    /**
     * Options for the type popup, rebuilt with the selected flag on each load; it stays empty
     * until a load succeeds.
     */
    List<AirConTypeBean> mList = new ArrayList<>();
    /**
     * Candidates for the state-sync popup, filled by loadVrvStateList from the bound VRV unit.
     */
    List<DeviceViewBean> vrvStateList = new ArrayList<>();
    /**
     * Rows for the 485 list; this is the list the adapter is built over, rebuilt by update485UI
     * and serialized by saveTempPanelInfo485.
     */
    List<TempPanelGetChildListResBean.ChildElemListBean> _485AirConList = new ArrayList<>();

    /**
     * Debounces type 33 events, which the hide/show callbacks below also post: each one cancels
     * the pending refresh and schedules updateXml one second later. For example, three events 200
     * ms apart produce a single updateXml about one second after the third.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);

        if (event.getType() == 33) {
            showLoading("更新中");
            if (mHandle != null) {
                mHandle.removeCallbacks(mRunnable);
                mHandle.postDelayed(mRunnable, 1000);
            } else {
                // A null handler is recreated here so the refresh can still be scheduled.
                mHandle = new Handler();
                mHandle.postDelayed(mRunnable, 1000);
            }
        }
    }

    /**
     * Reads the device, capacity and panel epid from the launch bundle; a missing capacity extra
     * becomes an empty CapacityBean so later calls on the bean itself do not hit null.
     */
    @Override
    protected void initParams(Bundle params) {
        super.initParams(params);
        mDeviceViewBean = (DeviceViewBean) params.getSerializable(KEY_DEVICE_BEAN);
        capacityBean = (CapacityBean) params.getSerializable(KEY_CAP_BEAN);
        if (capacityBean == null) {
            capacityBean = new CapacityBean();
        }
        panelEpid = params.getString(KEY_PANEL_EPID);
    }

    /**
     * Binds the views and routes every tappable one to this activity, so viewClickEvent handles
     * all taps by view id.
     */
    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        tvAirType = findView(R.id.tv_air_conditioner_type);
        tvAirType.setOnClickListener(this);
        ll485 = findView(R.id.ll_485);
        llVrv = findView(R.id.ll_vrv);
        llWater = findView(R.id.ll_water);

        tvAdd = findView(R.id.tv_add);
        tvAdd.setOnClickListener(this);
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);

        recyclerView = findView(R.id.recyclerView);
        etDelay = findView(R.id.et_delay);

        tvBindVRV = findView(R.id.tv_bind_vrv);
        tvBindVRV.setOnClickListener(this);

        findView(R.id.ll_2pipe).setOnClickListener(this);
        findView(R.id.ll_4pipe).setOnClickListener(this);
        iv2Pipe = findView(R.id.iv_2pipe);
        iv4Pipe = findView(R.id.iv_4pipe);
        tvVrvState = findView(R.id.tv_vrv_state);
        tvVrvState.setOnClickListener(this);
        ivVrvStateArrow = findView(R.id.iv_vrv_state_arrow);
        ivVrvStateArrow.setOnClickListener(this);
        tvCapSet = findView(R.id.tv_cap_set);
        tvCapSet.setOnClickListener(this);
        ivTempBind = findView(R.id.iv_temp_bind);
        ivTempBind.setOnClickListener(this);
    }

    /**
     * The title needs mDeviceViewBean from initParams, and getAirConList then starts the load that
     * fills the rest of the screen.
     */
    @Override
    public void initData() {
        if (capacityBean == null) {
            capacityBean = new CapacityBean();
        }
        initTitle();
        getAirConList();
    }

    /**
     * The back button only finishes; any result set by an earlier successful capacity save is what
     * the caller receives.
     */
    private void initTitle() {
        myActionBar.setTitle(mDeviceViewBean.getName());
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    /**
     * Rebuilds mList with the option whose id equals panelMode marked selected, then shows only
     * the section that belongs to that mode. The "none" option is never added to mList; it is used
     * here only for its label when the mode is "-1". A panelMode matching none of the four ids
     * leaves the label and visibility unchanged.
     */
    private void initAirConditionerList(String panelMode) {
        mList.clear();
        AirConTypeBean noneBean = new AirConTypeBean("不绑定", "-1", PANEL_MODE_NONE.equals(panelMode));
        AirConTypeBean waterBean = new AirConTypeBean("水机", "0", PANEL_MODE_WATER.equals(panelMode));
        AirConTypeBean vrvBean = new AirConTypeBean("蓝牙空调", "2", PANEL_MODE_VRV.equals(panelMode));
        AirConTypeBean otherBean = new AirConTypeBean("其他空调", "1", PANEL_MODE_485.equals(panelMode));

        // When the parent of this device, found by epid, has this exact model, only the
        // third-party option is offered; otherwise water, VRV and third-party are listed.
        if ("0x01128743".equals(IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid())).getModel())) {
            mList.add(otherBean);
        } else {
            if (CommonToolUtils.isBleConnect()) {
                mList.add(waterBean);
                mList.add(vrvBean);
                mList.add(otherBean);
            } else {
                mList.add(waterBean);
                mList.add(vrvBean);
                mList.add(otherBean);
            }
        }

        // Only mode "1" shows the add button and the 485 list, and only that branch sets the
        // tempBind switch icon, on when the flag equals "1".
        if (PANEL_MODE_NONE.equals(panelMode)) {
            tvAirType.setText(noneBean.getName());
            ll485.setVisibility(View.GONE);
            llVrv.setVisibility(View.GONE);
            llWater.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (PANEL_MODE_WATER.equals(panelMode)) {
            tvAirType.setText(waterBean.getName());
            ll485.setVisibility(View.GONE);
            llVrv.setVisibility(View.GONE);
            llWater.setVisibility(View.VISIBLE);
            tvAdd.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (PANEL_MODE_VRV.equals(panelMode)) {
            tvAirType.setText(vrvBean.getName());
            ll485.setVisibility(View.GONE);
            llVrv.setVisibility(View.VISIBLE);
            llWater.setVisibility(View.GONE);
            tvAdd.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else if (PANEL_MODE_485.equals(panelMode)) {
            tvAirType.setText(otherBean.getName());
            ll485.setVisibility(View.VISIBLE);
            llVrv.setVisibility(View.GONE);
            llWater.setVisibility(View.GONE);
            tvAdd.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            ivTempBind.setImageResource(PANEL_MODE_485.equals(capacityBean.getTempBind()) ? R.mipmap.ic_air_switch_swi_on : R.mipmap.ic_air_switch_swi_off);
        }
    }

    /**
     * Sets up the 485 list, where a row's delete control removes it and its band-flag control
     * toggles an exclusive selection.
     */
    private void initAdapter() {
        mAdapter = new AirCon485Adapter(R.layout.item_air_conditioner_485, _485AirConList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.addChildClickViewIds(R.id.tv_delete, R.id.ll_area, R.id.ll_band_flag);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                TempPanelGetChildListResBean.ChildElemListBean bean = (TempPanelGetChildListResBean.ChildElemListBean) adapter.getItem(position);
                TextView tvArea = (TextView) adapter.getViewByPosition(position, R.id.tv_area);
                switch (view.getId()) {
                    case R.id.tv_delete:
                        // Removes the row from the backing list and animates just that row out of
                        // the adapter.
                        _485AirConList.remove(position);
                        mAdapter.notifyItemRemoved(position);
                        break;
                    case R.id.ll_band_flag:
                        // The band flag is exclusive: tapping a flagged row clears it, tapping
                        // another clears every row before flagging it. With A=1, B=0, tapping B
                        // gives A=0, B=1; tapping B again gives B=0.
                        if ("1".equals(bean.getBandFlag())) {
                            bean.setBandFlag("0");
                        } else {
                            for (int i = 0; i < adapter.getItemCount(); i++) {
                                ((TempPanelGetChildListResBean.ChildElemListBean) adapter.getItem(i)).setBandFlag("0");
                            }
                            bean.setBandFlag("1");
                        }
                        // Resetting the adapter with its own data redraws every row, since several
                        // flags may have changed at once.
                        adapter.setList(adapter.getData());
                        break;
                }
            }
        });
    }

    /**
     * Requests the child list for this panel and device, with "02" as a fixed argument. On status
     * "0" it builds the type list and adapter, then restores mode-specific state; other statuses
     * only dismiss the loading dialog. The ctrlType mapping at the end runs right after the
     * request is issued, not inside the callback.
     */
    private void getAirConList() {
        showLoading("加载中");
        AoogeeApi.getInstance().getTempPanelChildList(mActivity, panelEpid, "02", mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                loadingDismiss();
                EntityBase222 entityBase222 = (EntityBase222) obj;
                if ("0".equals(entityBase222.getStatus())) {//成功
                    // The same response object, now read as the typed child-list result.
                    airConBean = (TempPanelGetChildListResBean) obj;
                    initAirConditionerList(airConBean.getPanelMode());
                    initAdapter();

                    String panelMode = airConBean.getPanelMode();
                    switch (panelMode) {
                        case PANEL_MODE_WATER:
                            // A pipe other than "2" or "4" leaves currentPipe at its default and
                            // both check icons as laid out.
                            if (PIPE_4.equals(airConBean.getPipe())) {
                                currentPipe = PIPE_4;
                                iv4Pipe.setImageResource(R.mipmap.icon_checkbox_red_selected);
                                iv2Pipe.setImageResource(R.mipmap.icon_checkbox_red_unsel);
                            } else if (PIPE_2.equals(airConBean.getPipe())) {
                                currentPipe = PIPE_2;
                                iv2Pipe.setImageResource(R.mipmap.icon_checkbox_red_selected);
                                iv4Pipe.setImageResource(R.mipmap.icon_checkbox_red_unsel);
                            }
                            break;
                        case PANEL_MODE_VRV:
                            // VRV mode uses only the first child entry: its childEpid is the bound
                            // unit and its statusEpid the state-sync device.
                            List<TempPanelGetChildListResBean.ChildElemListBean> list = airConBean.getChildElemList();
                            if (list != null && list.size() > 0) {
                                String childEpid = list.get(0).getChildEpid();
                                // stateVrvAc is set before updateVRVUI so loadVrvStateList can
                                // keep it when it is a member of the bound group, or replace it.
                                stateVrvAc = IndexUtil.getDeviceByEpid(list.get(0).getStatusEpid());
                                tvVrvState.setText(stateVrvAc != null ? stateVrvAc.getName() : "");
                                updateVRVUI(childEpid);
                            }
                            break;
                        case PANEL_MODE_485:
                            mAdapter.setList(airConBean.getChildElemList());
                            break;
                        // Mode "-1" and any unknown mode return before the delay line, so the
                        // delay field keeps the unbound label instead of the stored delay.
                        case PANEL_MODE_NONE:
                        default:
                            etDelay.setText("未绑定");
                            return;
                    }

                    // Reached for water, VRV and 485 modes; an empty stored delay clears the
                    // field.
                    etDelay.setText(StringUtils.isEmpty(airConBean.getDelay()) ? "" : airConBean.getDelay());
                }
            }

            @Override
            public void onFailure(String code, Object obj) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
        // Example: ctrlType "10" gives defaultType "1"; "11" or any other value gives "0".
        if (mDeviceViewBean.getCtrlType().equals("11")) {
            defaultType = "0";
        } else if (mDeviceViewBean.getCtrlType().equals("10")) {
            defaultType = "1";
        } else {
            defaultType = "0";
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_arrow:
            case R.id.tv_air_conditioner_type:
                showAirConditionerPopupWindow();
                break;
            case R.id.tv_vrv_state:
            case R.id.iv_vrv_state_arrow:
                showAirConVrvPopupWindow();
                break;
            // The pipe choice only updates the field and icons; nothing is sent until Save.
            case R.id.ll_2pipe:
                currentPipe = PIPE_2;
                iv2Pipe.setImageResource(R.mipmap.icon_checkbox_red_selected);
                iv4Pipe.setImageResource(R.mipmap.icon_checkbox_red_unsel);
                break;
            case R.id.ll_4pipe:
                currentPipe = PIPE_4;
                iv2Pipe.setImageResource(R.mipmap.icon_checkbox_red_unsel);
                iv4Pipe.setImageResource(R.mipmap.icon_checkbox_red_selected);
                break;
            // Offers etype 4 devices on this device's gateway whose model is one of two accepted
            // values, with the current binding preselected. The picker runs in single-choice mode
            // and its answer comes back under REQUEST_CODE_VRV.
            case R.id.tv_bind_vrv:
                List<DeviceViewBean> etypeList = IndexUtil.getDeviceListByEtype(4);
                List<String> airConList = new ArrayList<>();
                for (int i = 0; i < etypeList.size(); i++) {
                    DeviceViewBean bean = etypeList.get(i);
                    if (bean.getGwMac().equals(mDeviceViewBean.getGwMac()) && !bean.getModel().equals("0x01048601")) {
                        if ("0x01048602".equals(bean.getModel())) {
                            airConList.add(etypeList.get(i).getEpid());
                        }
                        if ("0x01048603".equals(bean.getModel())) {
                            airConList.add(etypeList.get(i).getEpid());
                        }
                    }
                }
                // 选中的对象
                List<String> selectedList = new ArrayList<>();
                Bundle bundle = new Bundle();
                if (currentVrvAc != null)
                    selectedList.add(currentVrvAc.getEpid());
                bundle.putString("key_title_bean", "氟机绑定");
                bundle.putBoolean("key_simple_choose", true);
                bundle.putSerializable("key_list", (Serializable) airConList);
                bundle.putSerializable("key_selected_list", (Serializable) selectedList);
                startActivityForResult(TitleRecyclerViewActivity.class, bundle, REQUEST_CODE_VRV);
                break;
            // Lists devices of this device's etype, skipping one model. For devices on the same
            // gateway, those whose element at index 2 of parseModelToArray is "86" or "87" are
            // kept only when the full model is the matching EA one; devices on other gateways skip
            // that check.
            case R.id.tv_add:
                // 485
                List<DeviceViewBean> allList = IndexUtil.getDeviceListByEtype(mDeviceViewBean.getEtype());
                List<String> airConditionerList = new ArrayList<>();
                for (int i = 0; i < allList.size(); i++) {
                    if (allList.get(i).getModel().equals("0x01048601")) {
                        continue;
                    }
                    if (allList.get(i).getGwMac().equals(mDeviceViewBean.getGwMac())) {//是同网关的485
                        String model = CommonToolUtils.parseModelToArray(allList.get(i).getModel())[2];
                        if ("86".equals(model) && !allList.get(i).getModel().equals("0x010486EA"))
                            continue;
                        if ("87".equals(model) && !allList.get(i).getModel().equals("0x010487EA"))
                            continue;
                    }
                    airConditionerList.add(allList.get(i).getEpid());
                }
                // 已选择
                List<String> selected = new ArrayList<>();
                if (mAdapter != null) {
                    for (int i = 0; i < mAdapter.getItemCount(); i++) {
                        selected.add(mAdapter.getItem(i).getChildEpid());
                    }
                }
                bundle = new Bundle();
                bundle.putString("key_title_bean", "第三方空调");
                bundle.putBoolean("key_simple_choose", false);
                bundle.putSerializable("key_list", (Serializable) airConditionerList);
                bundle.putSerializable("key_selected_list", (Serializable) selected);
                startActivityForResult(TitleRecyclerViewActivity.class, bundle, REQUEST_CODE_485);
                break;
            // Save needs a loaded response with a non-empty panel mode; otherwise it shows a
            // prompt and stops.
            case R.id.tv_save:
                if (airConBean == null || StringUtils.isEmpty(airConBean.getPanelMode())) {
                    BdToastUtil.show("请选择空调内机");
                    return;
                }
                saveCapacity();
                break;
            // Opens the capacity screen with the current bean; its edited bean comes back through
            // REQUEST_CODE_485_CAP and replaces capacityBean.
            case R.id.tv_cap_set://容量设置
                Intent intent = new Intent();
                intent.setClass(this, CapSetActivity.class);
                intent.putExtra("key_cap_bean", capacityBean);
                startActivityForResult(intent, REQUEST_CODE_485_CAP);
                break;
            // Flips tempBind between "1" and "0" and updates the switch icon; the change stays
            // local until a save sends capacityBean.
            case R.id.iv_temp_bind:
                if (PANEL_MODE_485.equals(capacityBean.getTempBind()))
                    capacityBean.setTempBind("0");
                else
                    capacityBean.setTempBind("1");
                ivTempBind.setImageResource(PANEL_MODE_485.equals(capacityBean.getTempBind()) ? R.mipmap.ic_air_switch_swi_on : R.mipmap.ic_air_switch_swi_off);
                break;
        }
    }

    /**
     * Resolves the picked epid through the device index; a known device becomes the binding and
     * reloads the state-sync candidates, while a null or unknown epid clears the binding, the
     * candidates and the state label.
     */
    private void updateVRVUI(String bindVRV) {
        DeviceViewBean bean = IndexUtil.getDeviceByEpid(bindVRV);
        if (bean != null) {
            currentVrvAc = bean;
            tvBindVRV.setText(bean.getName());
            loadVrvStateList(bean);
        } else {
            currentVrvAc = null;
            tvBindVRV.setText("");
            vrvStateList.clear();
            tvVrvState.setText("");
        }
    }

    /**
     * Rebuilds the 485 rows from the picker's epids, skipping any that do not resolve. Each new
     * row starts with band flag "0", an empty statusEpid and the device's gateway MAC as realSn,
     * so earlier band flags are not kept. mAdapter must already exist.
     */
    private void update485UI(List<String> data) {
        _485AirConList.clear();
        for (int i = 0; i < data.size(); i++) {
            DeviceViewBean bean = IndexUtil.getDeviceByEpid(data.get(i));
            if (bean == null) {
                continue;
            }
            TempPanelGetChildListResBean.ChildElemListBean listBean = new TempPanelGetChildListResBean.ChildElemListBean();
            listBean.setBandFlag("0");
            listBean.setRealSn(bean.getGwMac());
            listBean.setChildEpid(bean.getEpid());
            listBean.setStatusEpid("");
            _485AirConList.add(listBean);
        }

        mAdapter.setList(_485AirConList);
    }

    /**
     * 保存空调能力值
     */
    private void saveCapacity() {
        // For each mode: send the capacity command, store the assembled capacity over HTTP, store
        // the child info, then update sub-device visibility. The assignment inside each
        // saveTempPanelCapHttp call replaces capacityBean with the assembled bean before
        // modifyDoHiddenState reads it. Water mode shows the air-conditioner sub-devices; the
        // other modes hide them.
        String panelMode = airConBean.getPanelMode();
        switch (panelMode) {
            case PANEL_MODE_WATER: // 水机
                setAirConCapacityWater(panelEpid, currentPipe);
                saveTempPanelCapHttp(capacityBean = assemblyCapWater(currentPipe, capacityBean));
                saveTempPanelInfoWater();
                modifyDoHiddenState(capacityBean);
                showDeviceAirCon();
                break;
            case PANEL_MODE_VRV:
                if (stateVrvAc == null) {
                    BdToastUtil.show("请选择状态同步的设备");
                    return;
                }
                setAirConCapacityVRV(panelEpid);
                saveTempPanelCapHttp(capacityBean = assemblyCapVRV(capacityBean));
                saveTempPanelInfoVRV();
                // The bind command is posted 500 ms after the capacity command, and stateVrvAc and
                // currentVrvAc are read when it runs, not when it is scheduled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentVrvAc != null)
                            bindVRV(panelEpid, currentVrvAc.getEpid(), stateVrvAc.getEpid());
                        else
                            bindVRV(panelEpid, "0", "0");
                    }
                }, 500);
                modifyDoHiddenState(capacityBean);
                hiddenDeviceAirCon();
                break;
            case PANEL_MODE_485:
                setAirConCapacity485(panelEpid);
                saveTempPanelCapHttp(capacityBean = assemblyCap485(capacityBean));
                saveTempPanelInfo485(etDelay.getText().toString());
                modifyDoHiddenState(capacityBean);
                hiddenDeviceAirCon();
                break;
            case PANEL_MODE_NONE:
                setAirConCapacityNone(panelEpid);
                saveTempPanelCapHttp(capacityBean = assembleCapNone(capacityBean));
                saveTempPanelInfo485(etDelay.getText().toString());
                modifyDoHiddenState(capacityBean);
                hiddenDeviceAirCon();
                break;
        }
    }

    /**
     * 更新双联开关隐藏状态
     */
    private void modifyDoHiddenState(CapacityBean cb) {
        DeviceViewBean panelBean = IndexUtil.getDeviceByEpid(panelEpid);
        if (panelBean == null) {
            return;
        }
        if (!panelBean.getModel().equals("0x01128631") && !panelBean.getModel().equals("0x01128731"))
            return;
        // 修改设备显隐
        // 设置设备隐藏
        boolean isAcWater = "1".equals(cb.getAc().getType());
        int water = 0;
        int hydrothermal = 0;
        if (isAcWater) {
            if (PIPE_2.equals(currentPipe)) {
                water = 1;
                hydrothermal = 0;
            } else if (PIPE_4.equals(currentPipe)) {
                water = 0;
                hydrothermal = 2;
            } else {
                water = 0;
                hydrothermal = 0;
            }
        }
        int floorType = 0;
        int redType = 0;
        int bubbleType = 0;
        if ("1".equals(cb.getFh().getType()))
            floorType = 4;
        if ("1".equals(cb.getVs().getType()))
            redType = 8;
        bubbleType = 0;
        int doModel = water + hydrothermal + floorType + redType + bubbleType;
        Integer[] doTypes = {};
        List<DoModeBean> doModeBeanList = DeviceConfigUtils.getDoModeListByModel(panelBean.getModel());
        for (int i = 0; i < doModeBeanList.size(); i++) {
            DoModeBean dm = doModeBeanList.get(i);
            if (dm.getDoModel() == doModel) {
                doTypes = dm.getTypes();
                break;
            }
        }

        if (doTypes.length > 0) {
            modifyDeviceHidden(doTypes);
        }
    }

    /**
     * @param hiddenFlags 隐藏标志 0 不隐藏 1 隐藏  个数与 doTypes对应
     */
    private void modifyDeviceHidden(Integer[] hiddenFlags) {
        DeviceViewBean parentDB = IndexUtil.getDeviceByEpid(panelEpid);
        if (parentDB == null)
            return;
        int index = 0;
        for (int i = 0; i < parentDB.getSub().getsLightBeanList().size(); i++) {
            // Sub epids that do not resolve to a device are skipped.
            DeviceViewBean subDB = IndexUtil.getDeviceByEpid(parentDB.getSub().getsLightBeanList().get(i).getEpid());
            if (subDB != null && ("0x01028601".equals(subDB.getModel()) || "0x01028701".equals(subDB.getModel()))) {
                if (index >= hiddenFlags.length)
                    return;
                String isHidden = hiddenFlags[index++] == 1 ? "1" : "0";
                String finalIsHidden = isHidden;
                AoogeeApi.getInstance().modifyIsHidden(mActivity, subDB.getEpid(), isHidden, new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object obj) throws Exception {
                        if ("0".equals(((EntityBase222) obj).getStatus())) {
                            IndexUtil.getDeviceByEpid(subDB.getEpid()).setHidden(finalIsHidden);
                            EventBus.getDefault().post(new MessageEvent(33, subDB.getEpid()));
                        }
                    }

                    @Override
                    public void onFailure(String code, Object obj) {

                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
            }
        }
    }

    /**
     * 隐藏多联开关
     */
    private void hiddenDeviceDo() {
        // Wrappers that pick the hide or show direction for the boolean overload of
        // modifyDeviceHidden and for modifyAirConHidden.
        modifyDeviceHidden(true);
    }

    private void showDeviceDo() {
        modifyDeviceHidden(false);
    }

    private void hiddenDeviceAirCon() {
        modifyAirConHidden(true);
    }

    private void showDeviceAirCon() {
        modifyAirConHidden(false);
    }

    private int doCount;
    private int doModifyCount = 0;

    /**
     * 隐藏或显示多联开关
     */
    private void modifyDeviceHidden(boolean isHidden) {
        doModifyCount = 0;
        String isHiddenStr = isHidden ? "1" : "0";
        DeviceViewBean parentDB = IndexUtil.getDeviceByEpid(panelEpid);
        for (int i = 0; i < parentDB.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean subDB = IndexUtil.getDeviceByEpid(parentDB.getSub().getsLightBeanList().get(i).getEpid());
            if (!"0x01028601".equals(subDB.getModel())) {
                continue;
            }
            if (!CommonToolUtils.showDevice(mActivity, subDB.getEpid())) {
                continue;
            }
            doCount++;
            AoogeeApi.getInstance().modifyIsHidden(mActivity, subDB.getEpid(), isHiddenStr, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object obj) throws Exception {
                    EntityBase222 entityBase222 = (EntityBase222) obj;
                    IndexUtil.getDeviceByEpid(subDB.getEpid()).setHidden(isHiddenStr);
                    EventBus.getDefault().post(new MessageEvent(33, subDB.getEpid()));
                }

                @Override
                public void onFailure(String code, Object obj) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    /**
     * Applies the hidden value to every sub-device whose etype, read as hexadecimal, is 4: "04"
     * matches, while "0A" (10) is skipped, as are unresolved epids. Success updates the cache and
     * posts type 33 without checking the status.
     */
    private void modifyAirConHidden(boolean isHidden) {
        String isHiddenStr = isHidden ? "1" : "0";
        DeviceViewBean parentDB = IndexUtil.getDeviceByEpid(panelEpid);
        for (int i = 0; i < parentDB.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean subDB = IndexUtil.getDeviceByEpid(parentDB.getSub().getsLightBeanList().get(i).getEpid());
            if (subDB == null || Integer.parseInt(subDB.getEtype(), 16) != 4) {
                continue;
            }
            AoogeeApi.getInstance().modifyIsHidden(mActivity, subDB.getEpid(), isHiddenStr, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object obj) throws Exception {
                    EntityBase222 entityBase222 = (EntityBase222) obj;
                    IndexUtil.getDeviceByEpid(subDB.getEpid()).setHidden(isHiddenStr);
                    EventBus.getDefault().post(new MessageEvent(33, subDB.getEpid()));
                }

                @Override
                public void onFailure(String code, Object obj) {

                }

                @Override
                public void onNetworkError() {

                }
            });
        }
    }

    /**
     * Refreshes the config from the server and posts a type 23 event on success; onMoonEvent's
     * timer is what calls it.
     */
    private void updateXml() {
        AoogeeApi.getInstance().updateXml(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                EventBus.getDefault().post(new MessageEvent(23, null));
            }

            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Shared by onMoonEvent, which reschedules mRunnable, and onDestroy, which cancels it.
     */
    Handler mHandle = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateXml();
        }
    };

    /**
     * 选择空调类型
     */
    private void showAirConditionerPopupWindow() {
        if (qpwAirType != null && qpwAirType.isShowing())
            return;
        View pop = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView popRecyclerView = pop.findViewById(R.id.recyclerView);
        AirConTypeAdapter adapter = new AirConTypeAdapter(R.layout.item_search_gateway, mList);
        popRecyclerView.setAdapter(adapter);
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                AirConTypeBean bean = (AirConTypeBean) adapter.getItem(position);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ((AirConTypeBean) adapter.getItem(i)).setSelected(false);
                }
                bean.setSelected(true);
                tvAirType.setText(bean.getName());
                airConBean.setPanelMode(bean.getId());
                switch (bean.getId()) {
                    case PANEL_MODE_NONE: // 不绑定
                        ll485.setVisibility(View.GONE);
                        llVrv.setVisibility(View.GONE);
                        llWater.setVisibility(View.GONE);
                        tvAdd.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    case PANEL_MODE_WATER:// 水机
                        ll485.setVisibility(View.GONE);
                        llVrv.setVisibility(View.GONE);
                        llWater.setVisibility(View.VISIBLE);
                        tvAdd.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    case PANEL_MODE_VRV:
                        ll485.setVisibility(View.GONE);
                        llVrv.setVisibility(View.VISIBLE);
                        llWater.setVisibility(View.GONE);
                        tvAdd.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    case PANEL_MODE_485:
                        ll485.setVisibility(View.VISIBLE);
                        llVrv.setVisibility(View.GONE);
                        llWater.setVisibility(View.GONE);
                        tvAdd.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        try {
                            ivTempBind.setImageResource(PANEL_MODE_485.equals(capacityBean.getTempBind()) ? R.mipmap.ic_air_switch_swi_on : R.mipmap.ic_air_switch_swi_off);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                qpwAirType.dismiss();
            }
        });

        qpwAirType = new QuickPopupWindow.Builder(mActivity)
                .setView(pop)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwAirType.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow points up while the popup is open; the dismiss listener turns it back down
        // however the popup closes.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwAirType.showAsDropDown(ivArrow, 0, -20);
    }

    /**
     * Lists vrvStateList; picking an entry makes it the state-sync device used by the next VRV
     * save.
     */
    private void showAirConVrvPopupWindow() {
        if (qpwVRV != null && qpwVRV.isShowing())
            return;
        View pop = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView popRecyclerView = pop.findViewById(R.id.recyclerView);
        AirConVrvStateAdapter adapter = new AirConVrvStateAdapter(R.layout.item_search_gateway, vrvStateList);
        popRecyclerView.setAdapter(adapter);
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DeviceViewBean bean = (DeviceViewBean) adapter.getItem(position);
                stateVrvAc = bean;
                tvVrvState.setText(bean.getName());
                qpwVRV.dismiss();
            }
        });

        qpwVRV = new QuickPopupWindow.Builder(mActivity)
                .setView(pop)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpwVRV.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivVrvStateArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivVrvStateArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwVRV.showAsDropDown(ivVrvStateArrow, 0, -20);
    }

    /**
     * Shows each 485 row's device name and area plus its band-flag checkbox. A row whose epid does
     * not resolve is labelled as new and shows the first zone, prefixed by the first floor when
     * there is more than one floor; this expects both floor and zone lists to be non-empty.
     */
    class AirCon485Adapter extends BaseQuickAdapter<TempPanelGetChildListResBean.ChildElemListBean, BaseViewHolder> {

        public AirCon485Adapter(int layoutResId, @Nullable List<TempPanelGetChildListResBean.ChildElemListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, TempPanelGetChildListResBean.ChildElemListBean bean) {
            DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(bean.getChildEpid());
            String areaName;
            if (deviceBean == null) {
                holder.setText(R.id.tv_name, "新增空调");

                String floorID = IndexUtil.getFloorList().get(0);
                String zoneID = IndexUtil.getZoneList().get(0);
                if (IndexUtil.getFloorList().size() > 1) {
                    // Example: floors [F1, F2] and zones [Z1] give the text "F1 name - Z1 name"; a
                    // single floor gives just "Z1 name".
                    areaName = IndexUtil.getFloorBeanByFloorId(floorID).getName() + " - " + IndexUtil.getZoneBeanByZoneId(zoneID).getName();
                } else {
                    areaName = IndexUtil.getZoneBeanByZoneId(zoneID).getName();
                }
            } else {
                holder.setText(R.id.tv_name, deviceBean.getName());
                areaName = CommonToolUtils.getAreaNameByDevice(deviceBean);
            }
            if ("1".equals(bean.getBandFlag())) {
                holder.setImageResource(R.id.iv_band_flag, R.mipmap.icon_checkbox_selected);
            } else {
                holder.setImageResource(R.id.iv_band_flag, R.mipmap.icon_checkbox_unsel);
            }
            holder.setText(R.id.tv_area, areaName);
        }
    }

    /**
     * Draws the selected option's text in orange and the others in white.
     */
    class AirConTypeAdapter extends BaseQuickAdapter<AirConTypeBean, BaseViewHolder> {

        public AirConTypeAdapter(int layoutResId, @Nullable List<AirConTypeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, AirConTypeBean bean) {
            if (bean.isSelected()) {
                holder.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                holder.setTextColorRes(R.id.tv, R.color.white);
            }
            holder.setText(R.id.tv, bean.getName());
        }
    }

    class AirConVrvStateAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public AirConVrvStateAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceViewBean bean) {
            holder.setText(R.id.tv, bean.getName());
        }
    }

    /**
     * One entry of the type popup; id holds the panel mode value written into airConBean when
     * picked.
     */
    class AirConTypeBean {

        String name;
        String id;
        boolean isSelected;

        public AirConTypeBean(String name, String id, boolean isSelected) {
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
     * With Bluetooth connected, the command goes through BusinessHandle with the current
     * capacityBean and the method returns; saveCapacity calls this before reassigning
     * capacityBean, so that path gets the bean before assembly. Otherwise an MQTT request built
     * from the assembled water bean is posted as event 4609.
     */
    private void setAirConCapacityWater(String panelEpid, String pipe) {
        if (CommonToolUtils.isBleConnect()) {
            BusinessHandle.getInstance(mActivity).fb22CapACWater(panelEpid, capacityBean);
            return;
        }
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttAirConCapacity(panelEpid, assemblyCapWater(pipe, capacityBean));
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    // 空调容量设置
    private void setAirConCapacityVRV(String panelEpid) {
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttAirConCapacityVRV(panelEpid, assemblyCapVRV(capacityBean));
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    // 控制板绑定VRV机器
    private void bindVRV(String panelEpid, String controlBoardAC, String notifyEpid) {
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttAirConBindVrv(panelEpid, controlBoardAC, notifyEpid);
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    private void setAirConCapacity485(String panelEpid) {
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttAirConCapacity(panelEpid, assemblyCap485(capacityBean));
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    private void setAirConCapacityNone(String panelEpid) {
        MqttBleRequestBase request = MqttTools.getInstance(mActivity).getMqttAirConCapacity(panelEpid, assembleCapNone(capacityBean));
        EventBus.getDefault().post(new MessageEvent(4609, request));
    }

    /**
     * Builds a new bean: ac type "1", only cool and heat enabled, speed max 3 without auto, dir
     * max 0, temperature 16 to 30 and the given pipe. The vs speed and the vs and fh types come
     * from the input with fallbacks "3", "0" and defaultType. Only ac, vs and fh are set, so other
     * fields of the input are not copied. A missing vs, speed or fh part ends in an empty
     * CapacityBean.
     */
    private CapacityBean assemblyCapWater(String pipe, CapacityBean capacityBean) {

        CapacityBean capacityBean1 = new CapacityBean();
        CapacityBean.AcBean acBean = new CapacityBean.AcBean();
        CapacityBean.VsBean vsBean = new CapacityBean.VsBean();
        CapacityBean.FhBean fhBean = new CapacityBean.FhBean();
        CapacityBean.SpeedBean sAC = new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean modeBean = new CapacityBean.AcBean.ModeBean();

        acBean.setType("1");
        modeBean.setAutoEn("0");
        modeBean.setCoolEn("1");
        modeBean.setHeatEn("1");
        modeBean.setDehumiEn("0"); // 除湿
        modeBean.setFanEn("0"); // 送风
        acBean.setMode(modeBean);
        sAC.setAutoEn("0");
        sAC.setMax("3");
        acBean.setSpeed(sAC);
        CapacityBean.AcBean.DirBean dirBean = new CapacityBean.AcBean.DirBean();
        dirBean.setMax("0");
        acBean.setDir(dirBean);
        CapacityBean.AcBean.TempBean tempBean = new CapacityBean.AcBean.TempBean();
        tempBean.setMax("30");
        tempBean.setMin("16");
        acBean.setTemp(tempBean);
        acBean.setPipe(pipe);

        CapacityBean.SpeedBean sVS = new CapacityBean.SpeedBean();
        try {
            sVS.setMax(StringUtils.checkString(capacityBean.getVs().getSpeed().getMax(), "3"));
            sVS.setAutoEn(StringUtils.checkString(capacityBean.getVs().getSpeed().getAutoEn(), "0"));
            vsBean.setType(StringUtils.checkString(capacityBean.getVs().getType(), defaultType));
            fhBean.setType(StringUtils.checkString(capacityBean.getFh().getType(), defaultType));
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new CapacityBean();
        }

        vsBean.setSpeed(sVS);


        capacityBean1.setAc(acBean);
        capacityBean1.setVs(vsBean);
        capacityBean1.setFh(fhBean);
        return capacityBean1;
    }

    /**
     * Same shape as the water assembly but with ac type "3", dehumidify and fan also enabled, auto
     * speed on and pipe fixed at "2".
     */
    private CapacityBean assemblyCapVRV(CapacityBean capacityBean) {

        CapacityBean capacityBean1 = new CapacityBean();
        CapacityBean.AcBean acBean = new CapacityBean.AcBean();
        CapacityBean.VsBean vsBean = new CapacityBean.VsBean();
        CapacityBean.FhBean fhBean = new CapacityBean.FhBean();
        CapacityBean.SpeedBean sAC = new CapacityBean.SpeedBean();
        CapacityBean.AcBean.ModeBean modeBean = new CapacityBean.AcBean.ModeBean();

        acBean.setType("3");
        modeBean.setAutoEn("0");
        modeBean.setCoolEn("1");
        modeBean.setHeatEn("1");
        modeBean.setDehumiEn("1"); // 除湿
        modeBean.setFanEn("1"); // 送风
        acBean.setMode(modeBean);
        sAC.setAutoEn("1");
        sAC.setMax("3");
        acBean.setSpeed(sAC);
        CapacityBean.AcBean.DirBean dirBean = new CapacityBean.AcBean.DirBean();
        dirBean.setMax("0");
        acBean.setDir(dirBean);
        CapacityBean.AcBean.TempBean tempBean = new CapacityBean.AcBean.TempBean();
        tempBean.setMax("30");
        tempBean.setMin("16");
        acBean.setTemp(tempBean);
        acBean.setPipe("2");

        CapacityBean.SpeedBean sVS = new CapacityBean.SpeedBean();
        try {
            sVS.setMax(StringUtils.checkString(capacityBean.getVs().getSpeed().getMax(), "3"));
            sVS.setAutoEn(StringUtils.checkString(capacityBean.getVs().getSpeed().getAutoEn(), "0"));
            vsBean.setType(StringUtils.checkString(capacityBean.getVs().getType(), defaultType));
            fhBean.setType(StringUtils.checkString(capacityBean.getFh().getType(), defaultType));
        } catch (NullPointerException e) {
            e.printStackTrace();
            return new CapacityBean();
        }

        vsBean.setSpeed(sVS);


        capacityBean1.setAc(acBean);
        capacityBean1.setVs(vsBean);
        capacityBean1.setFh(fhBean);
        return capacityBean1;
    }

    /**
     * Changes the passed bean in place and returns the same instance, so the field keeps all its
     * other settings; its ac part must not be null.
     */
    private CapacityBean assembleCapNone(CapacityBean capacityBean) {
        capacityBean.getAc().setType("0"); // 不绑定
        return capacityBean;
    }

    /**
     * Marks the ac part as type "2" in place and returns the same instance.
     */
    private CapacityBean assemblyCap485(CapacityBean capacityBean) {
        capacityBean.getAc().setType("2");
        return capacityBean;
    }

    /**
     * Stores capacity over HTTP; on status "0" the field takes the saved bean and it is set as
     * this activity's result under KEY_CAP_BEAN, which the caller receives when the activity
     * finishes.
     */
    private void saveTempPanelCapHttp(CapacityBean capacityBean) {
        AoogeeApi.getInstance().saveCapHttp(mActivity, panelEpid, capacityBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) obj;
                if ("0".equals(entityBase222.getStatus())) {
                    PanelTempAirConditionerActivity.this.capacityBean = capacityBean;
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CAP_BEAN, capacityBean);
                    setResult(RESULT_OK, intent);
                }
            }

            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Stores water mode "0" with an empty child list "[]", the current pipe and no delay. The
     * success toast and type 34 event do not depend on the response status.
     */
    private void saveTempPanelInfoWater() {
        AoogeeApi.getInstance().tempPanelSaveChildInfo(mActivity, panelEpid, "02", "0", "[]", currentPipe, "", mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                BdToastUtil.show("保存成功");
                EventBus.getDefault().post(new MessageEvent(34, null));
            }

            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Stores VRV mode "2" with one child entry when a unit is bound, or an empty list when not;
     * stateVrvAc is non-null here because saveCapacity checks it first. The list is serialized
     * with fastjson.
     */
    private void saveTempPanelInfoVRV() {
        List<TempPanelGetChildListResBean.ChildElemListBean> list = new ArrayList<>();
        TempPanelGetChildListResBean.ChildElemListBean bean = new TempPanelGetChildListResBean.ChildElemListBean();
        if (currentVrvAc != null) {
            bean.setRealSn(currentVrvAc.getGwMac());
            bean.setChildEpid(currentVrvAc.getEpid());
            bean.setStatusEpid(stateVrvAc.getEpid());
            list.add(bean);
        }

        AoogeeApi.getInstance().tempPanelSaveChildInfo(mActivity, panelEpid, "02", "2", JSONArray.toJSONString(list), "", "", mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                BdToastUtil.show("保存成功");
                EventBus.getDefault().post(new MessageEvent(34, null));
            }

            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 保存485 and 自建空调
     */
    private void saveTempPanelInfo485(String delay) {
        List<TempPanelGetChildListResBean.ChildElemListBean> list = new ArrayList<>();
        list.addAll(_485AirConList);
        AoogeeApi.getInstance().tempPanelSaveChildInfo(mActivity, panelEpid, "02", "1", JSONArray.toJSONString(list), "", delay, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                BdToastUtil.show("保存成功");
                DeviceViewBean gwBean = IndexUtil.getDeviceByEpid(panelEpid);
                if (gwBean != null)
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "map", gwBean.getGwMac(), null);
                else {
                    AoogeeApi.getInstance().updateXml(mActivity, "false", "map", null);
                }
                EventBus.getDefault().post(new MessageEvent(34, null));
            }

            @Override
            public void onFailure(String code, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * A group device (groupFlag not "0") offers its members and keeps the current state device
     * only if it is a member; for example, members [a, b] with state c clears the state. A single
     * device is offered alone and becomes the state device at once.
     */
    private void loadVrvStateList(DeviceViewBean deviceBean) {
        vrvStateList.clear();
        if (!"0".equals(deviceBean.getGroupFlag())) {
            if (stateVrvAc != null && !deviceBean.getMemberList().contains(stateVrvAc.getEpid())) {
                stateVrvAc = null;
                tvVrvState.setText("");
            }
            for (int i = 0; i < deviceBean.getMemberList().size(); i++) {
                DeviceViewBean bean = IndexUtil.getDeviceByEpid((String) deviceBean.getMemberList().get(i));
                vrvStateList.add(bean);
            }
        } else {
            vrvStateList.add(deviceBean);
            stateVrvAc = deviceBean;
            tvVrvState.setText(deviceBean.getName());
        }
    }

    /**
     * Cancels a pending updateXml so it does not run after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mHandle != null)
            mHandle.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Results other than RESULT_OK are ignored. The VRV picker returns one epid string, the 485
     * picker a list of epids, and the capacity screen a whole CapacityBean.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_VRV:
                String bindVRV = data.getStringExtra("key_result_list");
                updateVRVUI(bindVRV);
                break;
            case REQUEST_CODE_485:
                List<String> selectedList = (List<String>) data.getSerializableExtra("key_result_list");
                update485UI(selectedList);
                break;
            case REQUEST_CODE_485_CAP:
                capacityBean = (CapacityBean) data.getSerializableExtra("key_result_bean");
                break;
        }
    }

    /**
     * Layout inflated by the base activity.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_panel_temp_air_conditioner;
    }
}
