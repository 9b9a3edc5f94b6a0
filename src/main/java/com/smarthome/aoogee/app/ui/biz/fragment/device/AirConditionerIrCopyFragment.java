/*
 * Copies an infrared code library to one air-conditioner device from another device that already
 * has one. initData collects candidate devices off the UI thread and shows them through area and
 * device-type filters. It also asks the server for every device's code, caches each code in the
 * application, and preselects the current device's own code if it has one. Picking a device
 * through updateCheck makes its cached code current; the open and cold buttons send test frames
 * built from that code to this device over MQTT, and save uploads it for this device.
 * mCurrentCodeGroupNum is the state all these paths share, and onDestroy posts an end-of-learning
 * request.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestIrstudy;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.InfraredValue;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AirConditionerIrCopyFragment extends BaseSupportBackFragment {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_CODE_GROUP_NUMBER_ARRAY = "key_code_group_number_array";

    private MyActionBar myActionBar;

    private int[] mList_groupCodeNumber;
    private DeviceViewBean mDeviceViewBean;

    /**
     * isPop defaults to true when "is_pop" is absent. It turns swipe-back on or off and decides
     * whether back and a successful save pop this fragment or finish the host activity.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        mList_groupCodeNumber = bundle.getIntArray(KEY_CODE_GROUP_NUMBER_ARRAY);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_ir_copy;
    }

    @Override
    public void initView(View view) {
        myActionBar = findView(R.id.myActionBar);
        findView(R.id.rl_open).setOnClickListener(this);
        findView(R.id.rl_cold).setOnClickListener(this);
        findView(R.id.ll_area).setOnClickListener(this);
        findView(R.id.ll_etype).setOnClickListener(this);
        findView(R.id.tv_save).setOnClickListener(this);
        tvArea = findView(R.id.tv_area);
        tvEtype = findView(R.id.tv_etype);
        tvDevice = findView(R.id.tv_device);
        tvDevice.setOnClickListener(this);
    }

    @Override
    public void initData() {
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // Without a fragment to pop, the host activity is finished instead; the null check
                // covers a fragment that is already detached.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) getActivity().finish();
                }
            }
        });

        // handleData fills mDataList first, and handleView then copies it into mFilterList, so the
        // filter reset has to come after the list is built.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                List<DeviceViewBean> l = IndexUtil.getDeviceListByEtype(4);
                mDataList.clear();
                for (DeviceViewBean deviceBean : l) {
                    // Skips the device being configured, so it can never be offered as its own
                    // copy source.
                    if (deviceBean.getEpid().equals(mDeviceViewBean.getEpid())) continue;
                    // Only devices whose model equals one of these two strings are kept as copy
                    // sources.
                    if ("0x010486EA".equals(deviceBean.getModel())
                            || "0x010487EA".equals(deviceBean.getModel())) {
                        mDataList.add(deviceBean);
                    }
                }
            }

            @Override
            public void handleView() {
                // "0" for both area and type means no filter, so every candidate is shown and both
                // labels are reset.
                updateFilterList("0", "0");
                tvDevice.setText("未选择设备");
                // 请求编码库
                postInfraredList();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            // Entry id "0" is the "all areas" choice, which updateFilterList treats as a wildcard.
            case R.id.ll_area: {
                List<TextBean> list = new ArrayList<>();
                TextBean tb_all = new TextBean();
                tb_all.setId("0");
                tb_all.setText("全部区域");
                list.add(tb_all);
                for (String zoneId : IndexUtil.getZoneList()) {
                    TextBean tb = new TextBean();
                    tb.setId(zoneId);
                    tb.setText(CommonToolUtils.getAreaNameByAreaId(zoneId));
                    tb.setSelected(false);
                    list.add(tb);
                }
                showFloorPopupWindow(list, (ImageView) findView(R.id.iv_area_arrow));
            }
            break;
            case R.id.ll_etype: {
                List<TextBean> list = new ArrayList<>();
                TextBean tb_all = new TextBean();
                tb_all.setId("0");
                tb_all.setText("全部设备");
                list.add(tb_all);
                TextBean tb2 = new TextBean();
                tb2.setId("0C");
                tb2.setText("控制器");
                list.add(tb2);
                showEtypePopupWindow(list, (ImageView) findView(R.id.iv_etype_arrow));
            }
            break;
            // The popup is built from mFilterList at click time, so it follows the current area
            // and type filters and is empty when nothing matches.
            case R.id.tv_device: {
                List<TextBean> list = new ArrayList<>();
                for (DeviceViewBean deviceBean : mFilterList) {
                    TextBean tb = new TextBean();
                    tb.setId(deviceBean.getEpid());
                    tb.setText(deviceBean.getName());
                    list.add(tb);
                }
                showDevicePopupWindow(list);
            }
            break;
            // A tap saves only if more than 1000 ms have passed since the previous tap, whether or
            // not that tap saved. Both branches reset the time, so taps 500 ms apart save once and
            // then are ignored until a one-second pause.
            case R.id.tv_save: {
                // 保存码库
                if (System.currentTimeMillis() - mClickCurrent > 1000) {
                    //保存
                    saveInfrared();
                    mClickCurrent = System.currentTimeMillis();
                } else {
                    mClickCurrent = System.currentTimeMillis();
                }
            }
            break;
            case R.id.rl_open: {
                open();
            }
            break;
            case R.id.rl_cold: {
                cold();
            }
            break;
        }
    }

    private void open() {
        // Covers both null and empty, which is the case when no device with a learned code has
        // been chosen.
        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
            BdToastUtil.show("还未学习"); //编码库不能为空
            return;
        }

        // The code must be a decimal integer string; the parse result is not kept, and the number
        // is parsed again below.
        try {
            Integer.parseInt(mCurrentCodeGroupNum);
        } catch (Exception e) {
            BdToastUtil.show("码库格式不正确");
            return;
        }

        // The decimal code becomes four hex digits that are split into two bytes. For "300", the
        // digits are "012C", so high is "01" and low is "2C".
        String val = StringUtils.getDigitHexStr(Integer.parseInt(mCurrentCodeGroupNum), 4);
        String hex_high = val.substring(0, 2);
        String hex_low = val.substring(2, 4);
        // The template's first slot takes the low byte and then the high byte, so "300" fills it
        // with "2C 01". The second slot receives a marker that is replaced by the checksum below.
        String strCmd = String.format(CMD_VAL_OPEN, hex_low + AppConfig.SEPARATOR_BLANK + hex_high, AppConfig.SEPARATOR_AT);

        // Splitting relies on the template's spaces matching SEPARATOR_BLANK. With the two code
        // bytes filled in there are 21 tokens: indices 0–18 are summed, 19 is the checksum marker
        // and 20 is the trailing 08.
        String[] strs = strCmd.split(AppConfig.SEPARATOR_BLANK);
        int checkSum = 0;
        for (int index = 0; index < strs.length; index++) {
            // For code "300" the summed bytes are 16+02+10+2C+01+0B+01+01+21, which is 131 (0x83),
            // so the marker becomes "83".
            if (index >= 19) continue; //跳过最后校验和的位

            checkSum += Integer.parseInt(strs[index], 16);
        }

        String checkSum_val = StringUtils.getDigitHexStr(checkSum, 2);
        // Replaces the checksum marker with the two hex digits of the sum; the template holds
        // exactly one marker.
        strCmd = strCmd.replace(AppConfig.SEPARATOR_AT, checkSum_val);

        // The frame is sent under value id "255" to the device being configured, not to the device
        // the code was copied from.
        sendMqttControlDevMsg("255", strCmd);
    }

    /**
     * Builds the same frame as open(), with the same byte split and checksum. The only difference
     * is the template, whose token at index 5 is 01 instead of 00, so the code-"300" checksum here
     * is 0x84.
     */
    private void cold() {
        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
            BdToastUtil.show("还未学习");
            return;
        }

        try {
            Integer.parseInt(mCurrentCodeGroupNum);
        } catch (Exception e) {
            BdToastUtil.show("码库格式不正确");
            return;
        }

        String val = StringUtils.getDigitHexStr(Integer.parseInt(mCurrentCodeGroupNum), 4);
        String hex_high = val.substring(0, 2);
        String hex_low = val.substring(2, 4);
        String strCmd = String.format(CMD_VAL_CODE, hex_low + AppConfig.SEPARATOR_BLANK + hex_high, AppConfig.SEPARATOR_AT);

        String[] strs = strCmd.split(AppConfig.SEPARATOR_BLANK);
        int checkSum = 0;
        for (int index = 0; index < strs.length; index++) {
            if (index >= 19) continue; //跳过最后校验和的位

            checkSum += Integer.parseInt(strs[index], 16);
        }

        String checkSum_val = StringUtils.getDigitHexStr(checkSum, 2);
        strCmd = strCmd.replace(AppConfig.SEPARATOR_AT, checkSum_val);

        sendMqttControlDevMsg("255", strCmd);
    }

    /**
     * 重置列表
     */
    private void updateFilterList(String areaId, String etype) {
        // The chosen area and type are remembered so that changing one filter keeps the other.
        currentZoneId = areaId;
        currentEtype = etype;
        mFilterList.clear();
        // The labels are reset only in the no-filter case; for any other choice, the popup click
        // handler sets the label itself.
        if ("0".equals(areaId) && "0".equals(etype)) {
            tvArea.setText("全部区域");
            tvEtype.setText("全部设备");
            mFilterList.addAll(mDataList);
        } else {
            for (DeviceViewBean v : mDataList) {
                String zoneId_temp = v.getZoneId();
                String etype_temp = v.getEtype();
                // "0" acts as a wildcard for each filter. For area "3" with type "0", a device
                // passes when its zone id is "3", whatever its type.
                if (!zoneId_temp.equals(areaId) && !"0".equals(areaId)) continue;
                if (!etype_temp.equals(etype) && !"0".equals(etype)) continue;
                mFilterList.add(v);
            }
        }
    }

    /**
     * Each popup is stored in the shared qpw field, replacing the previous one; the item click
     * handler dismisses whatever qpw holds at that moment.
     */
    private void showFloorPopupWindow(List<TextBean> floorIdList, final ImageView iv) {
        View guid = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = guid.findViewById(R.id.recyclerView);
        TextAdapter mAdapter = new TextAdapter(R.layout.item_main_page_add, floorIdList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) dividerItemDecoration.setDrawable(drawable);
        // The divider is added only when the list has no decoration yet, so it is never drawn
        // twice.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(dividerItemDecoration);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TextBean tb = (TextBean) adapter.getItem(position);
                String type = tb.getId();
                // Changes only the area and passes the remembered type, so the two filters
                // combine.
                updateFilterList(type, currentEtype);
                tvArea.setText(tb.getText());
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(guid).setWidthAndHeight(-2, -2)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        // The arrow points up while the popup is open, and the dismiss listener flips it back down
        // however the popup closes.
        iv.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(iv, -200, 0, Gravity.CENTER);
    }

    private void showEtypePopupWindow(List<TextBean> etypeList, final ImageView iv) {
        View guid = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = guid.findViewById(R.id.recyclerView);
        TextAdapter mAdapter = new TextAdapter(R.layout.item_main_page_add, etypeList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) dividerItemDecoration.setDrawable(drawable);
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(dividerItemDecoration);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TextBean tb = (TextBean) adapter.getItem(position);
                String type = tb.getId();
                // Changes only the type and passes the remembered area.
                updateFilterList(currentZoneId, type);
                tvEtype.setText(tb.getText());
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(guid).setWidthAndHeight(-2, -2)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        iv.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(iv, -200, 0, Gravity.CENTER);
    }

    /**
     * Device choices are shown in a two-column grid centred on the screen's parent view, without
     * dividers or arrow handling.
     */
    private void showDevicePopupWindow(List<TextBean> deviceList) {
        View guid = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView recyclerView = guid.findViewById(R.id.recyclerView);
        TextAdapter mAdapter = new TextAdapter(R.layout.item_main_page_add, deviceList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                TextBean tb = (TextBean) adapter.getItem(position);
                String epid = tb.getId();
                // Selecting a device makes its cached code the current one, or shows why it can't
                // be used.
                updateCheck(epid);
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity).setView(guid).setWidthAndHeight(-2, -2)
                .create();
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER,0,0);
    }

    private void postInfraredList() {
        // Fills the application-wide code cache that updateCheck reads later, so device selection
        // finds codes only after this request has succeeded.
        AoogeeApi.getInstance().postInfraedList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                InfraredValue value = (InfraredValue) object;
                if ("0".equals(value.getStatus())) {
                    // Every returned code is cached by epid. The entry for the device being
                    // configured becomes the starting current code and is shown as the selection.
                    for (InfraredValue.InfraInfo infraredInfo : value.getInfraInfoList()) {
                        MyApplication.getInstance().setInfraredCode(infraredInfo.getEpid(), infraredInfo.getCodeValue());
                        if (infraredInfo.getEpid().equals(mDeviceViewBean.getEpid())) {
                            mCurrentCodeGroupNum = infraredInfo.getCodeValue();
                            updateCheck(infraredInfo.getEpid());
                        }
                    }
                } else {
                    BdToastUtil.show(value.getMsg());
                }
            }

            // A network error here is ignored without any message.
            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * The current code, possibly empty, is uploaded for the device being configured. An empty
     * string is sent when no valid code was picked.
     */
    private void saveInfrared() {
        // 设备红外码库无效的情况下，码库为空字符串
        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) mCurrentCodeGroupNum = "";

        // The loading indicator is dismissed in each of the three callbacks before anything else
        // is shown.
        showLoading();
        AoogeeApi.getInstance().postUploadInfrared(mDeviceViewBean.getEpid(), mCurrentCodeGroupNum, mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 entityBase = (EntityBase222) object;
                loadingDismiss();
                if ("0".equals(entityBase.getStatus())) {
                    // Event 50 goes out on EventBus only after the server reports status "0".
                    EventBus.getDefault().post(new MessageEvent(50, null));
                    BdToastUtil.show("码库保存成功");
                    Bundle bundle = new Bundle();
                    // Result code -1 with an empty bundle tells the fragment that opened this
                    // screen that the save succeeded.
                    setFragmentResult(-1, bundle);
                    if (isPop) { // 支持返回
                        pop();
                    } else {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }

            @Override
            public void onFailure(String code, Object object) {
                loadingDismiss();
                BdToastUtil.show("码库匹配失败，请重试");
            }
        });
    }

    /**
     * Resolves a device by epid and loads its cached code into mCurrentCodeGroupNum, which open,
     * cold and save all use.
     */
    private void updateCheck(String epid) {
        DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(epid);
        // An unknown epid leaves the current code and selection unchanged and only shows an error
        // label.
        if (null == deviceBean) {
            tvDevice.setText("设备状态不正常");
            return;
        }
        // The current code is overwritten before the empty check, so choosing a device with no
        // cached code clears it. After that, open and cold show "not learned" and save uploads an
        // empty code.
        mCurrentCodeGroupNum = MyApplication.getInstance().getInfraredCodeByEpid(epid);

        if (StringUtils.isEmpty(mCurrentCodeGroupNum)) {
            tvDevice.setText("该设备尚未学习，请重新选择");
            return;
        }

        // currentDvb and the label change only when the device exists and has a code; the label
        // reads "area - name".
        currentDvb = deviceBean;
        tvDevice.setText(String.format("%s - %s", CommonToolUtils.getAreaNameByDevice(deviceBean), deviceBean.getName()));
    }

    /**
     * Renders a TextBean as one line of text, orange when it is marked selected and white
     * otherwise.
     */
    static class TextAdapter extends BaseQuickAdapter<TextBean, BaseViewHolder> {

        public TextAdapter(int layoutResId, List<TextBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TextBean item) {
            helper.setText(R.id.tv, item.getText());
            if (item.isSelected()) {
                helper.setTextColor(R.id.tv, getContext().getResources().getColor(R.color.orange));
            } else {
                helper.setTextColor(R.id.tv, getContext().getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Builds a control request addressed to the configured device's epid and posts it on EventBus
     * as event 4612; this class does not send anything over MQTT directly.
     */
    public void sendMqttControlDevMsg(String valId, String val_value) {
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val_value, valId);

        EventBus.getDefault().post(new MessageEvent(4612, mMqttRequestControl));
    }

    //结束学习意图
    private void endInfraredLearning() {
        // The request is built with false for the configured device and posted on EventBus as
        // event 4614.
        MqttRequestIrstudy mqttRequestIrstudy = MqttTools.getInstance(mActivity).getMqttRequestIrstudy(mDeviceViewBean.getEpid(), false);
        EventBus.getDefault().post(new MessageEvent(4614, mqttRequestIrstudy));
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so the end-of-learning request goes out whenever the
        // fragment is destroyed, whether it was popped, the activity finished or the save
        // succeeded.
        endInfraredLearning();
        super.onDestroy();

    }

    /**
     * One popup row: text is what is shown, and id is what the click handlers use as an area id,
     * type id or epid.
     */
    static class TextBean {
        private String text; // 文本
        private String id;
        private String val; // 二级控制值
        private boolean selected;

        public TextBean() {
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
     * Copy-source devices of the allowed models, excluding the configured device; filled once in
     * initData.
     */
    private final List<DeviceViewBean> mDataList = new ArrayList<>();
    /**
     * The subset of mDataList that matches the current area and type filters; it feeds the device
     * popup.
     */
    private final List<DeviceViewBean> mFilterList = new ArrayList<>();
    private final int mCurrentIndex = 0; //当前空调列表下标
    /**
     * A decimal code-group number kept as a string. It is set from the server list or from a
     * device selection and may be null or empty.
     */
    private String mCurrentCodeGroupNum; //当前红外栈号
    /**
     * Hex bytes separated by spaces. %1$s takes the code's low and high bytes, and %2$s takes a
     * marker that is later replaced by the checksum.
     */
    private final String CMD_VAL_OPEN = "16 02 10 %1$s 00 0B 01 01 00 00 00 00 00 00 21 00 00 00 %2$s 08";
    private final String CMD_VAL_CODE = "16 02 10 %1$s 01 0B 01 01 00 00 00 00 00 00 21 00 00 00 %2$s 08";
    private final String mCurrent_VAL = "16 02 10 %1$s 00 0B 01 01 00 00 00 00 00 00 21 00 00 00 %2$s 08";

    private TextView tvArea, tvEtype, tvDevice;
    /**
     * The most recently shown popup, shared by all three popup builders and their click handlers.
     */
    QuickPopupWindow qpw;

    /**
     * Both are "0" after initData, meaning no filter is applied.
     */
    private String currentZoneId, currentEtype;
    private DeviceViewBean currentDvb; // 当前选中设备
    /**
     * Set from the "is_pop" argument in initParams and read by the back button and after a
     * successful save.
     */
    boolean isPop; //true表示支持返回
}
