/*
 * Lists the alarm areas of one security device and lets the user arm or disarm them, or set the
 * gateway password, by posting MQTT control requests. initParams reads the device bean, initView
 * binds an adapter to mList_alarmAreaBean, and initData fills that same list from the stored home
 * data. It then refreshes the adapter. Each row's arm and disarm views call controlBuFang, which
 * checks the zone list and the local password and then sends either one per-area command or one
 * command that lists every zone. Every command goes through sendMqttControlDevMsg as an EventBus
 * event of type 4612 wrapping an MqttRequestControl.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.fragment.ChangeSecurityPwdFragment;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 安防列表，包含防区列表
 */

public class ArmListFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the serialized DeviceViewBean; the adapter reuses it when opening
     * ArmListDetailFragment.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    //布防
    public static final String OID_ALARM_OPT = "8";
    /**
     * First field of the oid 8 payload when arming; controlBuFang puts the zone count and zone ids
     * after it.
     */
    public static final String OID_ALARM_STATUS_BUFANG = "01";// 布防状态
    /**
     * First field of the oid 8 payload when disarming, in the same layout as the arming value.
     */
    public static final String OID_ALARM_STATUS_CHEFANG = "02";// 撤防状态
    public static final String OID_ALARM_STATUS = "9";// 布防状态

    /**
     * The adapter keeps this same instance, so adding to it in initData and then calling
     * notifyDataSetChanged is what fills the rows; being final, the shared reference cannot be
     * swapped.
     */
    private final List<AlarmAreaBean> mList_alarmAreaBean = new ArrayList<>();
    //动态数据
    private DeviceViewBean mDeviceViewBean;

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must hold a DeviceViewBean under KEY_DEVICE_BEAN; initView reads its name and
        // every command reads its epid, so a missing bean throws NullPointerException there.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    /*****************************************************************加载布局后数据加载*************************************************************************/
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_arm_list;
    }

    @Override
    public void initView(View container) {

        // The action bar and load-state fields, declared further down, are assigned here and used
        // later by initData and handleView.
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setTitle(mDeviceViewBean.getName());

        mMyLoadStateView = findView(R.id.myLoadStateView);

        /**
         * 设置密码
         */
        mMyActionBar.setRightText("设置网关密码");
        mMyActionBar.showTextRight();
        // The right-hand text opens the gateway password dialog in showSetPwd.
        mMyActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                showSetPwd();
            }
        });

        ListView listView = findView(R.id.listView);
        listView.setDividerHeight(0);

        // The adapter gets the fragment's own list rather than a copy, which is why initData only
        // has to append and notify.
        mAdapter = new ArmListAdapter(mActivity, mList_alarmAreaBean);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {

        // Load state 1 stays on until handleView picks 2 when no area was found or 0 when at least
        // one was.
        mMyLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Every AlarmBean whose epid equals the device's epid adds its areas, with no
                // break, so two matching alarm beans both add their areas; a null area list is
                // skipped.
                List<AlarmBean> list_alarmBean = StoreAppMember.getInstance().getHomeBean(mActivity).getAlarmBeanList();
                if (list_alarmBean != null) {
                    for (AlarmBean alarmBean : list_alarmBean) {
                        if (alarmBean.getEpid().equals(mDeviceViewBean.getEpid())) {

                            List<AlarmAreaBean> alarmAreaList = alarmBean.getmAlarmAreaList();
                            if (alarmAreaList != null) {
                                mList_alarmAreaBean.addAll(alarmAreaList);
                            }
                        }
                    }
                }
            }

            @Override
            public void handleView() {

                if (mList_alarmAreaBean.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                }
                // Needed because the list changed under the adapter; without it the rows stay
                // empty.
                mAdapter.notifyDataSetChanged();

            }
        });


    }

    @Override
    public void viewClickEvent(View v) {
        // No view in this screen is routed here, so every click falls to default and does nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /*****************************************************************内部调用*************************************************************************/

    private MyActionBar mMyActionBar;
    private MyLoadStateView mMyLoadStateView;
    private BaseAdapter mAdapter;
    /**
     * Shared by showSetPwd and controlBuFang; each call replaces it, and the listeners dismiss
     * through this field, so they close the most recently created dialog.
     */
    private DialogCommonView mCommonDialog;

    private void showSetPwd() {

        // The entered text is trimmed, and each character becomes "3" followed by that character,
        // with AppConfig.SEPARATOR_BLANK between them; for example "12" becomes "31", separator,
        // "32". For a digit, that is the hex form of its ASCII code.
        mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
            @Override
            public void onNameEdit(String newName) {
                // The keyboard is hidden and the dialog closed before encoding, so an empty input
                // still closes the dialog and sends an empty value under oid 5.
                hideSoftInput();
                mCommonDialog.dismiss();

                newName = newName.trim();
                String data = "";
                for (int i = 0; i < newName.length(); i++) {
                    char c = newName.charAt(i);
                    if (i != 0) {
                        data += AppConfig.SEPARATOR_BLANK;
                    }
                    String str_c = "3" + c;
                    data += str_c;
                }

                sendMqttControlDevMsg("5", data);

                // The toast appears as soon as the event is posted; no reply from the device is
                // awaited.
                BdToastUtil.show("发送成功");
                hideSoftInput();
            }
        });
        // This dialog uses the numeric password input type, while the arming dialog below uses the
        // plain text password type.
        mCommonDialog.setEditDialogViewShow(true, true, "请输入密码", "取消", "确定", "请输入密码");
        mCommonDialog.show();
        mCommonDialog.setEditTextNumberPasswordType();
    }

    /**
     * 发送mqtt控制设备的命令
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * 布芳撤防
     *
     * @param isBuFang true:布防，false:撤防
     */
    private void controlBuFang(final boolean isBuFang, AlarmAreaBean alarmAreaBean) {
        // The order of checks matters: an area without zones is rejected first, then a missing
        // local password opens ChangeSecurityPwdFragment instead of the dialog, and only then is a
        // password asked for. The stored password is read once here, so the dialog compares
        // against the value current when it opened.
        final String localPassword = StoreAppMember.getInstance().getLocalPassword(mActivity);

        final ArrayList<AlarmZoneBean> alarmZoneBeans = alarmAreaBean.getmAlarmZoneList();
        if (alarmZoneBeans == null || alarmZoneBeans.isEmpty()) {
            BdToastUtil.show("防区为空");
            return;
        }

        if (StringUtils.isEmpty(localPassword)) {
            start(new ChangeSecurityPwdFragment());
            return;
        }

        mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
            @Override
            public void onNameEdit(String newName) {
                // Both sides are trimmed; on a mismatch it returns before dismiss, so the dialog
                // stays open for another try.
                if (!newName.trim().equals(localPassword.trim())) {
                    BdToastUtil.show("密码错误");
                    return;
                }

                hideSoftInput();
                mCommonDialog.dismiss();

                // Per-area control is allowed only when the device command list holds oid "7" with
                // value "1"; the first such entry ends the search.
                boolean isCanSingleBuFang = false;

                List<DeviceIBean> mDeviceIList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                for (DeviceIBean bean : mDeviceIList) {
                    if (bean.getOid().trim().equals("7") && bean.getVal().equals("1")) {
                        isCanSingleBuFang = true;
                        break;
                    }
                }

                //单区域布防
                if (isCanSingleBuFang) {
                    // Per-area command: oid "6" to arm or "2" to disarm, with the area id as the
                    // value; the zone list is not sent in this case.
                    sendMqttControlDevMsg(isBuFang ? "6" : "2", alarmAreaBean.getId());
                    hideSoftInput();
                    BdToastUtil.show("命令发送成功");
                    return;
                }

                //全部布防
                StringBuffer stringBuffer = new StringBuffer();
                // Each zone id is parsed as decimal, converted to a hex string, and that string is
                // parsed back as a hex int before getDigitHexStr formats it to width 2.
                // Fields are joined with AppConfig.SEPARATOR_BLANK.
                for (int i = 0; i < alarmZoneBeans.size(); i++) {
                    // For example id "12" gives 12, then "c", then 12 again, so the value passed
                    // to getDigitHexStr is the decimal id; a non-numeric id makes Integer.parseInt
                    // throw NumberFormatException.
                    stringBuffer.append(StringUtils.getDigitHexStr(Integer.parseInt(Integer.toHexString(Integer.parseInt(alarmZoneBeans.get(i).getId())), 16), 2));
                    if (i < alarmZoneBeans.size() - 1) {
                        stringBuffer.append(AppConfig.SEPARATOR_BLANK);
                    }
                }

                // The zone count takes the same hex round trip and is formatted to width 2 as
                // well; three zones give "3", then 3.
                String size = Integer.toHexString(alarmZoneBeans.size());
                size = StringUtils.getDigitHexStr(Integer.parseInt(size, 16), 2);

                // The payload is the status field, the zone count and the zone list, joined by the
                // separator, and it is always sent under OID_ALARM_OPT.
                if (isBuFang) {
                    String data = OID_ALARM_STATUS_BUFANG + AppConfig.SEPARATOR_BLANK + size + AppConfig.SEPARATOR_BLANK + stringBuffer;
                    sendMqttControlDevMsg(OID_ALARM_OPT, data);
                } else {
                    String data = OID_ALARM_STATUS_CHEFANG + AppConfig.SEPARATOR_BLANK + size + AppConfig.SEPARATOR_BLANK + stringBuffer;
                    sendMqttControlDevMsg(OID_ALARM_OPT, data);
                }
                hideSoftInput();
                BdToastUtil.show("命令发送成功");
            }
        });
        mCommonDialog.setEditDialogViewShow(true, true, "请输入密码", "取消", "确定", "请输入密码");
        mCommonDialog.show();
        // A plain text password type here, unlike the numeric type used for the gateway password
        // dialog.
        mCommonDialog.setEditTextPasswordType();
    }

    /**
     * 防区列表适配器
     */
    class ArmListAdapter extends ABaseAdapter {

        /**
         * The constructor overwrites this empty list, so the adapter reads the fragment's list
         * directly.
         */
        private List<AlarmAreaBean> mList = new ArrayList<>();

        public ArmListAdapter(Context context, List<AlarmAreaBean> mList) {
            super(context);

            this.mList = mList;
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_sensor_arm_list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {

            TextView tv_areaName = holder.obtainView(convertView, R.id.tv_areaName);
            final View view_defence = holder.obtainView(convertView, R.id.view_defense);
            final View view_defence_none = holder.obtainView(convertView, R.id.view_defense_none);

            // Captured as final so the three click listeners below act on this position's area.
            final AlarmAreaBean alarmAreaBean = mList.get(position);

            tv_areaName.setText(alarmAreaBean.getName());
            // The listeners are set again on every getView call, so a recycled row always acts on
            // the area now shown in it.
            view_defence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlBuFang(true, alarmAreaBean);
                }
            });
            view_defence_none.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlBuFang(false, alarmAreaBean);
                }
            });

            // A tap on the whole row opens the detail screen with the device under KEY_DEVICE_BEAN
            // and the area under the literal key "key_alarm_rea_bean", which has no constant.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArmListDetailFragment fragment = new ArmListDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_BEAN, mDeviceViewBean);
                    bundle.putSerializable("key_alarm_rea_bean", alarmAreaBean);
                    fragment.setArguments(bundle);
                    start(fragment);
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            // Guards against a null list, which would come from passing null to the constructor.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads mList directly, so this adapter returns no item objects and uses no
            // stable ids.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
