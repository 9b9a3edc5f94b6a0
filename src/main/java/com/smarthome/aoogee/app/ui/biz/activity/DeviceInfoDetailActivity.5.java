package com.smarthome.aoogee.app.ui.biz.activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norteren.org.http.response.ElementInfoResBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.GetPanelWiringCapResBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.WiringModeBean;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DeviceConfigUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {

    RecyclerView rvDo;
    RecyclerView rvDi;
    DeviceViewBean mDeviceViewBean;
    LinearLayout llDevicePanelDo;
    LinearLayout llDevicePanelDi;
    PanelDoAdapter mDoAdapter;
    List<PanelDoBean> mDoList;
    LinearLayout llDevReplace;
    PanelDiAdapter mDiAdapter;
    List<PanelDiBean> mDiList;
    List<DoIconBean> mDoIconList;
    CapacityCE10Bean ce10Bean;
    TextView tvSensingRange;
    SeekBar sbSensingRange;
    TextView tvIlluminanceDifference;
    SeekBar sbIlluminanceDifference;
    List<AreaBean> areaList;
    List<SensorConditionBean> conditionList;
    TextView tvTitle;
    private String isOffLine;
    TextView tvMacAddress;
    LinearLayout llWiringMode;
    TextView tvWiringMode;

    class PanelDoBean {

        String name;
        String id;
        boolean isSelected;

        public PanelDoBean(String name, String id, boolean isSelected) {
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

    class PanelDiBean {

        String alwaysOpen;
        String bindDev;
        String delay;
        String name;
        String id;
        boolean isSelected;

        public PanelDiBean(String name, String id, boolean isSelected) {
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

    class AreaBean {

        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

        public AreaBean() {
        }
    }

    class SensorConditionBean {

        String id;
        String name;
        String val;

        public SensorConditionBean(String id, String name, String val) {
            this.id = id;
            this.name = name;
            this.val = val;
        }
    }

    private void updateTitle() {
        String obState = "";
        switch (mDeviceViewBean.getModel()) {
            case "0x01128613":
            case "0x010A8601":
            case "0x01148601":
                obState = " (休眠)";
                break;
            default:
                obState = " (离线)";
        }
        // Shows the suffix only when isOffLine is exactly "1"; any other value, null included,
        // leaves the plain device name. The three models in the switch above get the sleep suffix
        // (休眠) instead of the offline one (离线).
        tvTitle.setText(mDeviceViewBean.getName() + (!"1".equals(isOffLine) ? "" : obState));

        String upDev = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // The replace row is shown only for an offline device with ctrlType "10" that has no
        // parent epid, so a sub-device behind another device never offers replacement.
        if ("1".equals(isOffLine) &&
                StringUtils.isEmpty(upDev) && "10".equals(mDeviceViewBean.getCtrlType())) {
            llDevReplace.setVisibility(View.VISIBLE);
        } else {
            llDevReplace.setVisibility(View.GONE);
        }
    }


    private String getCurrentState(String oid) {
        String result = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), oid);
        // An unknown or empty state is reported as "0", so callers never get null or an empty
        // string for an oid.
        return StringUtils.isEmpty(result) ? "0" : result;
    }

    private void initWiringModeData() {
        // Only the four listed models show the wiring-mode row and query the panel. "0x010C8660"
        // skips the visibility change and still queries, keeping whatever visibility the layout
        // already has. Every other model hides the row and returns before any request is sent.
        switch (mDeviceViewBean.getModel()) {
            case "0x01128715":
            case "0x010C8602":
            case "0x01128713":
            case "0x01128741":
                llWiringMode.setVisibility(View.VISIBLE);
                DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel());
                break;
            case "0x010C8660":
                break;
            default:
                llWiringMode.setVisibility(View.GONE);
                return;
        }
        AoogeeApi.getInstance().getPanelWiringCap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                GetPanelWiringCapResBean res = (GetPanelWiringCapResBean) obj;
                if ("0".equals(res.getStatus())) {
                    List<WiringModeBean> wiringModeBeans = DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel());
                    for (int i = 0; i < wiringModeBeans.size(); i++) {
                        WiringModeBean bean = wiringModeBeans.get(i);
                        // Picks the first wiring mode whose dimMode matches the panel's reported
                        // dimMode. If none matches, the label keeps its previous text.
                        if (bean.getDimMode().equals(res.getCap().getDimMode())) {
                            tvWiringMode.setText(bean.getName());
                            // Only "0x01128715" copies dimMode and dimValue into ce10Bean and
                            // redraws. ce10Bean must already exist by the time this callback runs.
                            if (mDeviceViewBean.getModel().equals("0x01128715")) {
                                ce10Bean.setDimMode(res.getCap().getDimMode());
                                ce10Bean.setDimValue(res.getCap().getDimValue());
                                updateCE10();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void initAreaData() {
        // Builds one AreaBean for every zone on every floor, in floor-list order. The list is
        // appended to and never cleared here, so a second call adds duplicate entries.
        int floorListSize = IndexUtil.getFloorList().size();
        for (int i = 0; i < floorListSize; i++) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(IndexUtil.getFloorList().get(i));
            int zoneListSize = floorBean.getmZoneList().size();
            for (int j = 0; j < zoneListSize; j++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                AreaBean bean = new AreaBean();
                bean.floorName = floorBean.getName();
                bean.areaName = zoneBean.getName();
                bean.floorId = floorBean.getId();
                bean.areaId = zoneBean.getId();
                areaList.add(bean);
            }
        }
        // Marks only the first area whose floor id and zone id both match the device. If nothing
        // matches, no area is checked.
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean bean = areaList.get(i);
            if (bean.floorId.equals(mDeviceViewBean.getFloorId())
                    && bean.areaId.equals(mDeviceViewBean.getZoneId())) {
                bean.isChecked = true;
                break;
            }
        }
    }

    private void initAdapter() {
        mDoAdapter = new PanelDoAdapter(R.layout.item_panel_do, mDoList);
        rvDo.setAdapter(mDoAdapter);
        rvDo.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvDo.getItemAnimator()).setSupportsChangeAnimations(false);
        mDoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A row click opens the device detail for that row's epid. The epid is resolved
                // through IndexUtil, so viewBean may be whatever lookup returns for an unknown id.
                PanelDoBean bean = (PanelDoBean) adapter.getItem(position);
                DeviceViewBean viewBean = IndexUtil.getDeviceByEpid(bean.getId());

                Bundle parms = new Bundle();
                parms.putSerializable("key_device_bean", viewBean);
                parms.putBoolean("is_pop", false);
                parms.putBoolean("is_preset", false);
                startActivity(FullFrameLayoutActivity.class, parms);
            }
        });
        mDoAdapter.addChildClickViewIds(R.id.iv_switch);
        mDoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.iv_switch) {
                    PanelDoBean item = (PanelDoBean) adapter.getItem(position);
                    // The switch shows "visible" while modifyDeviceHidden takes "hidden", so the
                    // negated state is sent. Example: turning a row on gives isSelected true,
                    // which is sent as hidden=false.
                    item.setSelected(!item.isSelected());
                    adapter.notifyItemChanged(position);
                    modifyDeviceHidden(item.getId(), !item.isSelected());
                }
            }
        });
        // An empty output list hides the whole output section, but the adapter is still attached.
        if (mDoList.size() == 0) { // 如果没有面板集成设备，隐藏该布局
            llDevicePanelDo.setVisibility(View.GONE);
        }

        mDiAdapter = new PanelDiAdapter(R.layout.item_panel_di, mDiList);
        rvDi.setAdapter(mDiAdapter);
        rvDi.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvDi.getItemAnimator()).setSupportsChangeAnimations(false);
        // ll_content opens the device, while ll_switch and iv_switch both toggle, so a tap
        // anywhere on the switch area counts.
        mDiAdapter.addChildClickViewIds(R.id.ll_content, R.id.ll_switch, R.id.iv_switch);
        mDiAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                PanelDiBean item = (PanelDiBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.ll_content:
                        DeviceViewBean viewBean = IndexUtil.getDeviceByEpid(item.getId());
                        Bundle parms = new Bundle();
                        parms.putSerializable("key_device_bean", viewBean);
                        parms.putBoolean("is_pop", false);
                        // Unlike the output rows, "is_preset" is not put in this bundle.
                        startActivity(FullFrameLayoutActivity.class, parms);
                        break;
                    case R.id.ll_switch:
                    case R.id.iv_switch:
                        item.setSelected(!item.isSelected());
                        adapter.notifyItemChanged(position);
                        modifyDeviceHidden(item.getId(), !item.isSelected());
                        break;
                }
            }
        });
        if (mDiList.size() == 0) { // 如果没有面板集成设备，隐藏该布局
            llDevicePanelDi.setVisibility(View.GONE);
        }
    }

    private void initCurtain() {
        getDeviceState();
    }

    private void initSensorData() {
        conditionList.clear();
        // Each condition name is a format template whose %s placeholders take lux thresholds, and
        // val runs from "0" to "2" in list order. The list is cleared first so repeated calls do
        // not stack entries.
        SensorConditionBean bean1 = new SensorConditionBean("1", "明亮(lux > %s)", "0");
        SensorConditionBean bean2 = new SensorConditionBean("2", "昏暗(%s < lux < %s)", "1");
        SensorConditionBean bean3 = new SensorConditionBean("3", "全暗(0 < lux < %s)", "2");
        conditionList.add(bean1);
        conditionList.add(bean2);
        conditionList.add(bean3);
        // Sensor configuration, device state and a live MQTT query are all requested. Each answers
        // on its own, so the UI may update more than once.
        getSensorData();
        getDeviceState();
        sendMqttSensorQuery();
    }

    private void initFs14Data() {
        sbSensingRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every progress change. The device receives the value only when
                // the drag ends, which avoids one MQTT message per step.
                tvSensingRange.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Attribute "15" carries the sensing range as a raw progress value, for example 40
                // for 40%.
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "15", String.valueOf(seekBar.getProgress()));
            }
        });
        sbIlluminanceDifference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvIlluminanceDifference.setText(progress + "lux");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Attribute "16" carries the illuminance difference in lux, taken straight from
                // the seek bar progress.
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "16", String.valueOf(seekBar.getProgress()));
            }
        });
        getDeviceState();
    }

    private void initDoIconData() {
        // etype is parsed as hexadecimal, for example "12" gives 0x12 (18). A non-hex or null
        // etype throws here before any icon is added.
        int type = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        String model = mDeviceViewBean.getModel();
        if (type == 0x02) {
            // Only these three models get the full icon set, values 0 and 8 first, then 1 to 7.
            // Every other etype 0x02 model gets only value 8. In both cases values 11 to 24 are
            // appended, 14 more icons.
            if ("0x01208701".equals(model) || "0x01028601".equals(model) || "0x01028701".equals(model)) {
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("0"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("8"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("1"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("2"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("3"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("4"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("5"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("6"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("7"));
            } else { // 其它
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("8"));
            }
            // The loop is inclusive of 24, giving 14 icons.
            for (int i = 11; i <= 24; i++) {
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal(String.valueOf(i)));
            }
        } else if (type == 0x03) {
            mDoIconList.add(CommonToolUtils.getCurtainIconBeanByVal("0"));
            mDoIconList.add(CommonToolUtils.getCurtainIconBeanByVal("1"));
        } else if (type == 0x0A) {
            mDoIconList.add(CommonToolUtils.getRemoteControllerIconBeanByVal("0"));
            mDoIconList.add(CommonToolUtils.getRemoteControllerIconBeanByVal("1"));
        } else if (type == 0x12) {
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("40"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("60"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("61"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("62"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("80"));
        }
        updateUI();
    }

    private void getDeviceState() {
        AoogeeApi.getInstance().getDeviceState(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                GetDeviceStateResBean res = (GetDeviceStateResBean) obj;
                if ("0".equals(res.getStatus())) {
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                    // An etype 0x12 device that returns no attributes is seeded with 216="70" and
                    // 217="10", so the UI shows values instead of the "0" fallback. Other etypes
                    // with an empty list fall through to the loop, which does nothing, and still
                    // call updateUI.
                    if (res.getAttrList().size() == 0 &&
                            0x12 == Integer.parseInt(deviceViewBean.getEtype(), 16)) {
                        // 无状态数据时，为 216/217 写入默认值
                        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "216", "70");
                        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "217", "10");
                        updateUI();
                        return;
                    }

                    // Only attributes whose epid equals this device's epid are stored. Entries for
                    // other epids in the response are ignored.
                    for (int i = 0; i < res.getAttrList().size(); i++) {
                        GetDeviceStateResBean.AttrListBean bean = res.getAttrList().get(i);
                        if (mDeviceViewBean.getEpid().equals(bean.getEpid())) {
                            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), bean.getOid(), bean.getVal());
                        }
                    }
                    updateUI();
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 获取设备mac
     */
    private void getDeviceInfoFromHttp() {
        AoogeeApi.getInstance().getElementInfo(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                ElementInfoResBean res = (ElementInfoResBean) obj;
                if ("0".equals(res.getStatus())) {
                    // Only model "0x0112874C" has its MAC stored as the Linux MAC, on both the
                    // shared device entry and this bean. The gateway update check and the
                    // MAC-to-device link follow from that stored MAC. The lookup by the response
                    // epid must return a device, or the chained setter fails.
                    if ("0x0112874C".equals(mDeviceViewBean.getModel())) {
                        IndexUtil.getDeviceByEpid(res.getElement().getEpid())
                                .setLinuxMac(res.getElement().getMac());
                        mDeviceViewBean.setLinuxMac(res.getElement().getMac());
                        // 检测当前 网关是否需要升级
                        checkGatewayUpdate(mDeviceViewBean.getLinuxMac());

                        // 对当前设备的 linux mac 进行 设备 二者关联
                        IndexUtil.setSelfMacFindDevice(res.getElement().getMac(), mDeviceViewBean);
                    }
                    // The MAC line is hidden when the MAC is empty, for every model, and shown
                    // with a "mac address:" prefix otherwise.
                    if (StringUtils.isEmpty(res.getElement().getMac())) {
                        tvMacAddress.setVisibility(View.GONE);
                    } else {
                        tvMacAddress.setVisibility(View.VISIBLE);
                        tvMacAddress.setText(String.format("mac address: %s", res.getElement().getMac()));
                    }
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

}
