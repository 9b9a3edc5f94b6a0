/*
 * Shows the alarm zones of one security device as a two-column grid and lets the user arm, disarm
 * or reconfigure each zone. initData starts a device-status query over MQTT and loads the zone
 * list over HTTP into mList, which the adapter renders. onMoonEvent passes device status replies
 * to updateDeviceUI, which keeps two sets of zone ids, armed and disarmed; the adapter and the tap
 * handler both read these sets to decide each zone's state. Tapping a zone sends an arm or disarm
 * command once a local password is confirmed. A long press opens a popup that edits the zone and
 * saves it through updateAlarmByHttp.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.AlarmUpdateReqBean;
import com.norteren.org.http.response.AlarmListResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmCapBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.ChangeSecurityPwdFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备详情--布防列表
 */
public class ArmListDetailFragment2 extends BaseSupportBackFragment {
    /**
     * Argument keys read back in initParams; the device bean is dereferenced throughout, so
     * callers must supply it, while the area bean may be absent.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String KEY_ALARM_REA_BEAN = "key_alarm_rea_bean";
    private MyActionBar mMyActionBar;
    private MyLoadStateView mMyLoadStateView;
    private AlarmAdapter mAdapter;
    private RecyclerView recyclerView;
    private DeviceViewBean mDeviceViewBean;
    /**
     * Flat list of every zone from every area returned by the server; the adapter is built on this
     * same list instance, so it is cleared and refilled in place rather than replaced.
     */
    private final List<AlarmCapBean> mList = new ArrayList<>();
    private AlarmAreaBean mAlarmAreaBean;
    private DialogCommonView mCommonDialog;
    private final ArrayList<AlarmZoneBean> mList_alarmZoneBean = new ArrayList<>();
    /**
     * Decimal zone id strings reported as armed (buFang) or disarmed (cheFang); updateDeviceUI
     * removes an id from one list whenever it adds it to the other, so an id is never in both.
     */
    private final ArrayList<String> mList_buFangIds = new ArrayList<>();
    private final ArrayList<String> mList_cheFangIds = new ArrayList<>();

    /**
     * Handles only events of type 9, and only the entries whose epid matches this fragment's
     * device; each match is passed to updateDeviceUI, so several matching entries are applied in
     * list order.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {// 查询设备
            MqttResponse response = (MqttResponse) event.getContent();
            List<MqttCmd> epList = response.getEps();
            if (epList != null && !epList.isEmpty()) {
                for (MqttCmd epBean : epList) {
                    if (epBean.getEpid().equals(mDeviceViewBean.getEpid())) {
                        updateDeviceUI(epBean.getVal());
                    }
                }
            }
        }
    }

    /**
     * Reads the device and area beans from the fragment arguments; getArguments() must be non-null
     * here.
     */
    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
        Bundle bundle = getArguments();
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        mAlarmAreaBean = (AlarmAreaBean) bundle.getSerializable(KEY_ALARM_REA_BEAN);
    }

    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyLoadStateView = findView(R.id.myLoadStateView);
        recyclerView = findView(R.id.recyclerView);
    }

    /**
     * Shows load state 1 first and hands two callbacks to the base-class helper; handleView builds
     * the title, the menu button and the adapter and starts both requests, while handleData copies
     * the area's zones into mList_alarmZoneBean.
     */
    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                mMyActionBar.setTitle(mDeviceViewBean.getName());
                // The more icon is shown only to accounts with edit permission; its click opens
                // DeviceInfoDetailActivity with request code 101, passing the device epid.
                if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    mMyActionBar.showImgRight();
                } else {
                    mMyActionBar.hideImgRight();
                }
                mMyActionBar.setRightImg(R.mipmap.icon_more_white);
                mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                    @Override
                    public void click() {
                        Bundle bundle = new Bundle();
                        bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                        startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
                    }
                });
                // The status query is sent before initAdapter runs, but any reply is applied
                // through updateDeviceUI, which calls mAdapter, so the adapter needs to exist by
                // the time a reply is delivered.
                sendMqttSearchDevStatusMsg();// 发送查询设备状态消息
                initAdapter();
                getAlarmListByHttp(mDeviceViewBean.getEpid());// 从服务器中获取安防列表数据
            }

            @Override
            public void handleData() {
                // The area bean and its zone list may both be null, in which case nothing is
                // copied.
                if (mAlarmAreaBean != null) {
                    ArrayList<AlarmZoneBean> mList_alarmZone = mAlarmAreaBean.getmAlarmZoneList();
                    if (mList_alarmZone != null) {
                        mList_alarmZoneBean.addAll(mList_alarmZone);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_arm_list_detail2;
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.parent:
                break;
        }
    }

    /**
     * 主动查询设备状态
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds a status query for this device's epid and posts it on the default EventBus with
        // code 4611; a reply arriving as a type 9 event is handled by onMoonEvent.
        MqttRequestSearch bean = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, bean));
    }

    //16进制的 布防 和 撤防
    public static final String OID_ALARM_STATUS_BUFANG = "01";
    public static final String OID_ALARM_STATUS_CHEFANG = "02";
    //布防/撤防  8
    public static final String OID_ALARM_OPT = "8";
    public static final String ZONE_TYPE_NORMAL = "001";// 普通防区
    public static final String ZONE_TYPE_24HOUR = "002";// 24小时防区
    public static final String OPEN_FLAG_1 = "1";// 启用标志 1是启用
    public static final String OPEN_FLAG_0 = "0";// 未启用
    public static final String TRIGGER_FLAG_0 = "0000";// 触发标志 0000 是常断开
    public static final String TRIGGER_FLAG_1 = "0001";// 触发标志 0001是常闭合

    /**
     * 发送控制设备的MQTT消息
     */
    public void sendMqttControlDevMsg(String oid, String type) {
        // The string passed as type becomes the command payload; for arming and disarming it is
        // the space-separated "op status zone" text built in the tap handler, and the request is
        // posted with code 4612.
        MqttRequestControl bean = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(),
                type, oid);
        EventBus.getDefault().post(new MessageEvent(4612, bean));
    }

    /**
     * @param currentDeviceState 设备当前的状态 多个防区 （一个布防，一个撤防）
     */
    private void updateDeviceUI(String currentDeviceState) {
        // Expects a space-separated status: token 0 is the operation ("01" armed, "02" disarmed),
        // token 1 is skipped, and every token from index 2 on is a hex zone id; fewer than three
        // tokens, or any other operation, leaves both lists unchanged.
        if (!StringUtils.isEmpty(currentDeviceState)) {
            String[] array = currentDeviceState.split(" ");
            if (array.length > 2) {
                String opt = array[0];// 操作布防  或者 操作撤防
                if (opt.equals(OID_ALARM_STATUS_BUFANG)) {
                    for (int i = 0; i < array.length; i++) {
                        if (i > 1) {
                            // Converts the hex token to a decimal string so it matches
                            // AlarmCapBean.getZoneId(); e.g. "01 01 0A 0B" arms zones "10" and
                            // "11". A token that is not valid hex makes Integer.parseInt throw
                            // NumberFormatException.
                            String zoneId = "" + Integer.parseInt(array[i], 16);
                            if (!mList_buFangIds.contains(zoneId)) {
                                mList_buFangIds.add(zoneId);
                            }
                            // Moving the id out of the opposite list keeps a zone in one state
                            // only, e.g. a zone armed earlier and now reported in a "02" message
                            // becomes disarmed.
                            mList_cheFangIds.remove(zoneId);
                        }
                    }
                } else if (opt.equals(OID_ALARM_STATUS_CHEFANG)) {
                    for (int i = 0; i < array.length; i++) {
                        if (i > 1) {
                            String zoneId = "" + Integer.parseInt(array[i], 16);
                            if (!mList_cheFangIds.contains(zoneId)) {
                                mList_cheFangIds.add(zoneId);
                            }
                            mList_buFangIds.remove(zoneId);
                        }
                    }
                }
            }
        }

        // Runs even when the state string was empty or ignored, so every visible cell is rebound
        // against the current id lists.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the adapter and its listeners once; repeated calls do nothing while mAdapter is set.
     */
    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new AlarmAdapter(R.layout.item_sensor_arm_list_detail_new, mList);
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            // Adds the 8-unit spacing only if the RecyclerView has no decoration yet, so spacing
            // does not stack.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(8));
            }
            mAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) {
                    final AlarmCapBean bean = (AlarmCapBean) baseQuickAdapter.getItem(i);
                    // 首先判断是否打开
                    if (OPEN_FLAG_0.equals(bean.getOpenFlag())) {
                        BdToastUtil.show("该防区未启用，请先启用");
                        return;
                    }
                    // 如果是24小时防区
                    if (ZONE_TYPE_24HOUR.equals(bean.getZoneType())) {
                        BdToastUtil.show("该防区为24小时防区，无法撤防");
                        return;
                    }
                    // 判断布防 和 撤防
                    boolean isBuFang = false;// 是不是布防状态
                    // The zone counts as armed only when its id is in the armed list; an id in
                    // neither list, such as before any status reply, is treated as disarmed, so a
                    // tap sends an arm command.
                    if (mList_buFangIds.size() > 0) {
                        isBuFang = mList_buFangIds.contains(bean.getZoneId());
                    } else if (mList_cheFangIds.size() > 0) {
                        mList_cheFangIds.contains(bean.getZoneId());
                    }

                    final boolean finalIsBuFang = isBuFang;
                    final String localPassword = StoreAppMember.getInstance().getLocalPassword(mActivity);// 本地密码
                    // With no local security password stored, the user is sent to
                    // ChangeSecurityPwdFragment instead of getting a prompt; nothing is sent.
                    if (StringUtils.isEmpty(localPassword)) {
                        start(new ChangeSecurityPwdFragment());
                    } else {
                        mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                            @Override
                            public void onNameEdit(String content) {
                                // Input and stored password are both trimmed before comparison, so
                                // surrounding spaces are ignored; a mismatch only shows a toast
                                // and leaves the dialog open.
                                if (content.trim().equals(localPassword.trim())) {
                                    hideSoftInput();
                                    mCommonDialog.dismiss();
                                    // 操作防区的编号
                                    String id_16 = Integer.toHexString(Integer.parseInt(bean.getZoneId()));
                                    id_16 = StringUtils.getDigitHexStr(Integer.parseInt(id_16, 16), 2);
                                    String status_16 = Integer.toHexString(1);//表示状态
                                    status_16 = StringUtils.getDigitHexStr(Integer.parseInt(status_16), 2);
                                    // The command is the reverse of the current state: an armed
                                    // zone gets the "02" disarm prefix, any other zone gets the
                                    // "01" arm prefix, then status and zone id, joined by
                                    // AppConfig.SEPARATOR_BLANK.
                                    if (finalIsBuFang) {// 是布防状态
                                        // 发送撤防命令
                                        String data = OID_ALARM_STATUS_CHEFANG + AppConfig.SEPARATOR_BLANK + status_16 + AppConfig.SEPARATOR_BLANK + id_16;// （eg：02 01 01）
                                        sendMqttControlDevMsg(OID_ALARM_OPT, data);
                                    } else {
                                        String data_buFang = OID_ALARM_STATUS_BUFANG + AppConfig.SEPARATOR_BLANK + status_16 + AppConfig.SEPARATOR_BLANK + id_16;// （eg：01 01 01）
                                        sendMqttControlDevMsg(OID_ALARM_OPT, data_buFang);
                                    }
                                    // 发送查询命令
                                    sendMqttSearchDevStatusMsg();
                                    // A fresh status query follows the command, so the cell only
                                    // changes once its reply is applied through updateDeviceUI.
                                    hideSoftInput();
                                } else {
                                    BdToastUtil.show("密码错误");
                                }
                            }
                        });
                        mCommonDialog.setEditDialogViewShow(true, true, "请输入密码", "取消", "确定", "请输入密码");
                        mCommonDialog.show();
                        mCommonDialog.setEditTextPasswordType();
                    }
                }
            });
            // A long press opens the configuration popup for that zone and returns true, which
            // consumes the press.
            mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    final AlarmCapBean bean = (AlarmCapBean) baseQuickAdapter.getItem(i);
                    showAlarmAttrPopupWindow(bean);
                    return true;
                }
            });
        }
    }

    /**
     * Latest configuration popup; each long press creates a new one and overwrites this field, so
     * the close and save buttons dismiss whichever popup was opened last.
     */
    QuickPopupWindow qpw;

    /**
     * 显示 配置弹框
     *
     * @param alarmCapBean
     */
    private void showAlarmAttrPopupWindow(final AlarmCapBean alarmCapBean) {
        // The popup shows the zone's current name, enabled flag, zone type and trigger flag, with
        // the selected choice of each pair in orange and the other in white; values other than the
        // known constants leave both colours as the layout sets them.
        View vPop = LayoutInflater.from(mActivity).inflate(R.layout.pop_alarm_attr_conf, null);
        ImageView iv_close = vPop.findViewById(R.id.iv_close);
        final EditText et_alarm_name = vPop.findViewById(R.id.et_alarm_name);
        final TextView tv_alarm_close = vPop.findViewById(R.id.tv_alarm_close);
        final TextView tv_alarm_open = vPop.findViewById(R.id.tv_alarm_open);
        final TextView tv_alarm_normal = vPop.findViewById(R.id.tv_alarm_normal);
        final TextView tv_alarm_24 = vPop.findViewById(R.id.tv_alarm_24);
        final TextView tv_alarm_always_duankai = vPop.findViewById(R.id.tv_alarm_always_duankai);
        final TextView tv_alarm_always_bihe = vPop.findViewById(R.id.tv_alarm_always_bihe);
        final TextView tv_save = vPop.findViewById(R.id.tv_save);

        int colorOrange = mActivity.getResources().getColor(R.color.orange);
        int colorWhite = mActivity.getResources().getColor(R.color.white);

        // 显示状态
        et_alarm_name.setText(alarmCapBean.getZoneName());// 名称
        if (OPEN_FLAG_1.equals(alarmCapBean.getOpenFlag())) {// 启用标志 1是启用 0 是未启用
            tv_alarm_open.setTextColor(colorOrange);
            tv_alarm_close.setTextColor(colorWhite);
        } else if (OPEN_FLAG_0.equals(alarmCapBean.getOpenFlag())) {// 启用标志 1是启用 0 是未启用
            tv_alarm_open.setTextColor(colorWhite);
            tv_alarm_close.setTextColor(colorOrange);
        }

        if (ZONE_TYPE_NORMAL.equals(alarmCapBean.getZoneType())) {// 防区类型  001普通防区 002:24小时防区
            tv_alarm_normal.setTextColor(colorOrange);
            tv_alarm_24.setTextColor(colorWhite);
        } else if (ZONE_TYPE_24HOUR.equals(alarmCapBean.getZoneType())) {// 防区类型  001普通防区 002:24小时防区
            tv_alarm_normal.setTextColor(colorWhite);
            tv_alarm_24.setTextColor(colorOrange);
        }
        if (TRIGGER_FLAG_0.equals(alarmCapBean.getTriggleFlag())) {// 触发标志
            // 0000 是常断开 0001是常闭合
            tv_alarm_always_duankai.setTextColor(colorOrange);
            tv_alarm_always_bihe.setTextColor(colorWhite);
        } else if (TRIGGER_FLAG_1.equals(alarmCapBean.getTriggleFlag())) {// 触发标志
            // 0000 是常断开 0001是常闭合
            tv_alarm_always_duankai.setTextColor(colorWhite);
            tv_alarm_always_bihe.setTextColor(colorOrange);
        }


        // Each toggle writes straight into the AlarmCapBean held in mList, so choices stay on the
        // bean even when the popup is closed without saving; only the name waits for the save
        // button.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_close:
                        if (qpw != null) {
                            qpw.dismiss();
                        }
                        break;
                    case R.id.et_alarm_name:
                        break;
                    case R.id.tv_alarm_close:// 防区启用标志 启用 未启用
                        tv_alarm_open.setTextColor(colorWhite);
                        tv_alarm_close.setTextColor(colorOrange);
                        alarmCapBean.setOpenFlag(ArmListDetailFragment2.OPEN_FLAG_0);
                        break;
                    case R.id.tv_alarm_open:
                        tv_alarm_open.setTextColor(colorOrange);
                        tv_alarm_close.setTextColor(colorWhite);
                        alarmCapBean.setOpenFlag(ArmListDetailFragment2.OPEN_FLAG_1);
                        break;
                    case R.id.tv_alarm_normal:// 选择普通防区
                        tv_alarm_normal.setTextColor(colorOrange);
                        tv_alarm_24.setTextColor(colorWhite);
                        alarmCapBean.setZoneType(ArmListDetailFragment2.ZONE_TYPE_NORMAL);
                        break;
                    case R.id.tv_alarm_24:// 24小时防区
                        tv_alarm_normal.setTextColor(colorWhite);
                        tv_alarm_24.setTextColor(colorOrange);
                        alarmCapBean.setZoneType(ArmListDetailFragment2.ZONE_TYPE_24HOUR);
                        break;
                    case R.id.tv_alarm_always_duankai:// 常断开
                        tv_alarm_always_duankai.setTextColor(colorOrange);
                        tv_alarm_always_bihe.setTextColor(colorWhite);
                        alarmCapBean.setTriggleFlag(ArmListDetailFragment2.TRIGGER_FLAG_0);
                        break;
                    case R.id.tv_alarm_always_bihe:// 常闭合
                        tv_alarm_always_duankai.setTextColor(colorWhite);
                        tv_alarm_always_bihe.setTextColor(colorOrange);
                        alarmCapBean.setTriggleFlag(ArmListDetailFragment2.TRIGGER_FLAG_1);
                        break;
                    // Save rejects an empty name with a toast and keeps the popup open; otherwise
                    // it dismisses the popup, stores the name and sends every field of the bean to
                    // the server.
                    case R.id.tv_save:
                        String editName = et_alarm_name.getText().toString();
                        if (StringUtils.isEmpty(editName)) {
                            BdToastUtil.show("请填写防区名称");
                            return;
                        }
                        if (qpw != null) {
                            qpw.dismiss();
                        }
                        alarmCapBean.setZoneName(editName);
                        updateAlarmByHttp(alarmCapBean);
                        break;
                }
            }
        };

        iv_close.setOnClickListener(listener);
        et_alarm_name.setOnClickListener(listener);
        tv_alarm_close.setOnClickListener(listener);
        tv_alarm_open.setOnClickListener(listener);
        tv_alarm_normal.setOnClickListener(listener);
        tv_alarm_24.setOnClickListener(listener);
        tv_alarm_always_duankai.setOnClickListener(listener);
        tv_alarm_always_bihe.setOnClickListener(listener);
        tv_save.setOnClickListener(listener);

        // Full-width, wrap-content popup anchored to the bottom of the fragment's parent view; the
        // window is dimmed just before it is shown.
        qpw = new QuickPopupWindow.Builder(mActivity).setView(vPop).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setAnimationStyle(R.style.animUp).create();
        popOutShadow(qpw);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Dims the whole activity window to half opacity while the popup is up and restores full
     * opacity from the dismiss listener, so every way of closing the popup undoes the dimming.
     */
    private void popOutShadow(PopupWindow pop) {
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = 0.5f;
        mActivity.getWindow().setAttributes(params);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                params.alpha = 1.0f;
                mActivity.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Inner class so that convert can read the fragment's armed and disarmed id lists directly.
     */
    class AlarmAdapter extends BaseQuickAdapter<AlarmCapBean, BaseViewHolder> {

        public AlarmAdapter(int layoutResId, List<AlarmCapBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, AlarmCapBean item) {
            baseViewHolder.setText(R.id.tv_name, item.getZoneName());

            // 是不是布防状态
            boolean isBuFang = false;
            if (mList_buFangIds.size() > 0) {
                isBuFang = mList_buFangIds.contains(item.getZoneId());
            } else if (mList_cheFangIds.size() > 0) {
                mList_cheFangIds.contains(item.getZoneId());
            }

            // The enabled flag is checked first: any zone not flagged "1" shows gray with "未使能",
            // whatever its armed state.
            if (! ArmListDetailFragment2.OPEN_FLAG_1.equals(item.getOpenFlag())) {// 如果未启用
                baseViewHolder.setBackgroundResource(R.id.view_content, R.drawable.shape_sensor_arm_gray);
                baseViewHolder.setTextColorRes(R.id.tv_name, R.color.gray_646464);
                baseViewHolder.setTextColorRes(R.id.tv_status, R.color.gray_646464);
                baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.home_icon_alarm);
                baseViewHolder.setText(R.id.tv_status, "未使能");
            } else {
                // An enabled zone is orange with a white icon when its id is in the armed list,
                // and gray otherwise.
                if (isBuFang) {// 如果是开始布防
                    baseViewHolder.setBackgroundResource(R.id.view_content, R.drawable.shape_sensor_arm_orange);
                    baseViewHolder.setTextColorRes(R.id.tv_name, R.color.white);
                    baseViewHolder.setTextColorRes(R.id.tv_status, R.color.white);
                    baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.home_icon_alarm_white);
                    baseViewHolder.setText(R.id.tv_status, "正在保卫");
                } else {// 如果是开始撤防
                    baseViewHolder.setBackgroundResource(R.id.view_content, R.drawable.shape_sensor_arm_gray);
                    baseViewHolder.setTextColorRes(R.id.tv_name, R.color.gray_646464);
                    baseViewHolder.setTextColorRes(R.id.tv_status, R.color.gray_646464);
                    baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.home_icon_alarm);
                    baseViewHolder.setText(R.id.tv_status, "已经撤防");
                }
            }
        }
    }

    /**
     * 从服务器中获取 防区列表
     */
    private void getAlarmListByHttp(String epid) {
        // Loads the zones for this device's epid; status "0" means success, and any other status,
        // failure or network error shows load state 2 plus a toast.
        AoogeeApi.getInstance().alarmGetZoneList(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String resultCode, Object obj) throws Exception {
                AlarmListResBean bean = (AlarmListResBean) obj;
                if ("0".equals(bean.getStatus())) {
                    // Clears first so a reload does not duplicate cells, then appends the zones of
                    // each area in server order; e.g. areas of 3 and 2 zones give 5 cells.
                    mList.clear();
                    // 获取分区
                    for (int i = 0; i < bean.getAreaList().size(); i++) {
                        AlarmListResBean.AlarmZoneListBean itemGroup = bean.getAreaList().get(i);
                        mList.addAll(itemGroup.getZoneList());
                    }
                    // An empty result shows load state 2 even on success; otherwise state 0 is
                    // shown.
                    if (mList.size() == 0) {
                        mMyLoadStateView.showLoadStateView(2);
                    } else {
                        mMyLoadStateView.showLoadStateView(0);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mMyLoadStateView.showLoadStateView(2);
                    BdToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String error_code, Object error) {
                mMyLoadStateView.showLoadStateView(2);
                BdToastUtil.show("error");
            }

            @Override
            public void onNetworkError() {
                mMyLoadStateView.showLoadStateView(2);
                BdToastUtil.show("error");
            }
        });
    }


    /**
     * 通过服务器修改安防
     */
    private void updateAlarmByHttp(AlarmCapBean bean) {
        // Sends the full zone configuration, not only the changed field, keyed by device epid and
        // zone id.
        AlarmUpdateReqBean reqBean = new AlarmUpdateReqBean();
        reqBean.setEpid(mDeviceViewBean.getEpid());
        reqBean.setZoneId(bean.getZoneId());
        reqBean.setZoneName(bean.getZoneName());
        reqBean.setOpenFlag(bean.getOpenFlag());
        reqBean.setZoneType(bean.getZoneType());
        reqBean.setTriggleFlag(bean.getTriggleFlag());

        AoogeeApi.getInstance().alarmUpdateZone(mActivity, reqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String resultCode, Object obj) throws Exception {
                EntityBase222 bean = (EntityBase222) obj;
                if ("0".equals(bean.getStatus())) {
                    // On success, also asks the server to refresh the "app,dev" configuration for
                    // the device's gateway MAC, passing no callback.
                    BdToastUtil.show("保存成功");
                    //更新xmlVerison
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                } else {
                    BdToastUtil.show(bean.getMsg());
                }
                // Rebinds the grid in both status branches, so edits already written into the bean
                // show even when the server refuses the save.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error_code, Object error) {
                BdToastUtil.show("error");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("error");
            }
        });
    }
}
