/*
 * Shows one alarm area's zones in a grid and keeps each cell's state in step with status replies
 * that arrive on the event bus. initParams reads the device bean, and initView binds the grid
 * adapter to the shared zone list. initData then fills that list in the background, sets the title
 * and posts a status query. onMoonEvent sends replies for this device's epid to one of two
 * parsers, chosen by isFengYeAlarm; each parser rewrites the three id lists that getView reads.
 * Tapping a cell checks a stored password, then posts a control message and a fresh status query.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.ChangeSecurityPwdFragment;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.ABaseAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ArmListDetailFragment extends BaseSupportBackFragment {

    public static final String KEY_ALARM_REA_BEAN = "key_alarm_rea_bean";
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    private MyActionBar mMyActionBar;
    private MyLoadStateView mMyLoadStateView;

    private BaseAdapter mAdapter;
    private DialogCommonView mCommonDialog;
    private DeviceViewBean mDeviceViewBean;

    private AlarmAreaBean mAlarmAreaBean;
    private final ArrayList<AlarmZoneBean> mList_alarmZoneBean = new ArrayList<AlarmZoneBean>();

    /**
     * These three lists are the only state getView uses to choose a cell's look. Both parsers
     * change them and then call notifyDataSetChanged. They hold decimal id strings that are
     * compared with AlarmZoneBean.getId().
     */
    private final ArrayList<String> mList_buFangIds = new ArrayList<>();
    private final ArrayList<String> mList_cheFangIds = new ArrayList<>();
    private final ArrayList<String> mList_buFangIng = new ArrayList<>();
    /**
     * Set in initData when any DeviceIBean has oid "7" (after trimming) and val "1". It selects
     * updateDeviceUI_fengYe over updateDeviceUI and stops cell taps before the password dialog.
     * Nothing resets it to false.
     */
    private boolean isFengYeAlarm = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_arm_list_detail;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The background work in initData and both MQTT message builders read this bean's epid.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public void initView(View viewRoot) {
        mMyActionBar = findView(R.id.myActionBar);
        mMyLoadStateView = findView(R.id.myLoadStateView);

        GridView gridView = findView(R.id.gridView);
        // The adapter keeps the same list instance that initData fills later, so
        // notifyDataSetChanged is enough to show the zones; no new adapter is set.
        gridView.setAdapter(mAdapter = new ArmListAdapter(mActivity, mList_alarmZoneBean));
    }

    @Override
    public void initData() {
        // Kept until handleView switches it to 2 when no zones were loaded, or to 0 otherwise.
        mMyLoadStateView.showLoadStateView(1);
        super.handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // A null area bean or a null zone list leaves mList_alarmZoneBean empty.
                mAlarmAreaBean = (AlarmAreaBean) getArguments().getSerializable(KEY_ALARM_REA_BEAN);
                if (mAlarmAreaBean != null) {
                    ArrayList<AlarmZoneBean> list_zone = mAlarmAreaBean.getmAlarmZoneList();
                    if (list_zone != null) mList_alarmZoneBean.addAll(list_zone);
                }

                List<DeviceIBean> list_devIBean = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();
                // Stops at the first matching entry; later entries are not checked.
                for (DeviceIBean bean : list_devIBean) {
                    if (bean.getOid().trim().equals("7") && bean.getVal().equals("1")) {
                        isFengYeAlarm = true;
                        break;
                    }
                }
            }

            @Override
            public void handleView() {
                // Runs after handleData, so the area bean and zone list are already loaded here.
                mMyActionBar.setTitle(mAlarmAreaBean.getName());
                mMyActionBar.setRightImg(R.mipmap.icon_more_white);
                mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
                    @Override
                    public void click() {
                        Bundle bundle = new Bundle();
                        bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                        startActivityForResult(DeviceInfoDetailActivity.class, bundle, 0x65);
                    }
                });

                //获取设备状态
                sendMqttSearchDevStatusMsg();

                if (mList_alarmZoneBean.size() == 0) {
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mMyLoadStateView.showLoadStateView(0);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * 获取当前设备状态
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds a search request for this device's epid and posts it as event type 4611.
        // onMoonEvent handles only type 9 events.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    /**
     * 控制设备
     *
     * @param oid 对应的设备属性
     * @param val 对应的值
     */
    public void sendMqttControlDevMsg(String oid, String val) {
        // Note the argument order: getMqttRequestControl receives epid, then val, then oid, which
        // differs from this method's parameter order.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(mDeviceViewBean.getEpid(), val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * The grid's click handler sends zone commands under OID_ALARM_OPT. The two status codes are
     * the first field of each command, and both parsers compare against that same field.
     */
    public static final String OID_ALARM_OPT = "8";//报警防区操作
    public static final String OID_ALARM_STATUS = "9";
    public static final String OID_ALARM_STATUS_BUFANG = "01";
    public static final String OID_ALARM_STATUS_CHEFANG = "02";

    @Override
    public void onMoonEvent(MessageEvent event) {
        int type = event.getType();
        // Every MqttCmd whose epid matches this device is handled, so a reply with several
        // matching entries refreshes the grid once per entry. On the isFengYeAlarm path only
        // entries with oid "4" count. The other path takes the val of every matching entry,
        // whatever its oid.
        if (type == 9) {
            MqttResponse mqttResponse = (MqttResponse) event.getContent();
            List<MqttCmd> list = mqttResponse.getEps();
            if (list != null && !list.isEmpty()) {
                for (MqttCmd cmd : list) {
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        if (isFengYeAlarm) {
                            if (cmd.getOid().equals("4")) {
                                updateDeviceUI_fengYe(cmd.getVal());
                            }
                        } else {
                            updateDeviceUI(cmd.getVal());
                        }
                    }
                }
            }
        }
    }

    /**
     * 枫叶报警器状态变化
     */
    private void updateDeviceUI_fengYe(String str) {
        // The decimal val becomes a four-character hex string. The first two characters are the
        // operation, and the last two are parsed as a decimal area id. Example: val "262" gives
        // "0106", so the operation is "01" and the id is "6".
        int value = Integer.parseInt(str);
        String hexStr = StringUtils.getDigitHexStr(value, 4);
        String alarmId = "" + Integer.parseInt(hexStr.substring(2, 4));
        String str_operate = hexStr.substring(0, 2);

        AppLog.e("报警。。。", "alarmId:(" + mAlarmAreaBean.getId() + ")" + str + ">>" + hexStr + "   " + alarmId + "___" + str_operate);

        // Runs only when the id matches this area. All three lists are cleared, then every zone of
        // the area goes into exactly one list: "01" adds it to mList_buFangIds, "06" to
        // mList_buFangIng, and any other code to mList_cheFangIds. If the id does not match, the
        // lists stay as they were but the grid still redraws.
        if (mAlarmAreaBean.getId().equals(alarmId)) {
            mList_cheFangIds.clear();
            mList_buFangIds.clear();
            mList_buFangIng.clear();

            for (AlarmZoneBean bean : mList_alarmZoneBean) {
                if (str_operate.equals(OID_ALARM_STATUS_BUFANG)) {
                    mList_buFangIds.add(bean.getId());
                } else if (str_operate.equals("06")) {
                    mList_buFangIng.add(bean.getId());
                } else {
                    mList_cheFangIds.add(bean.getId());
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 报警器 获取到状态后改变UI
     *
     * @param str
     *            值
     */
    private void updateDeviceUI(String str) {
        // Val holds space-separated fields. The first is the operation, the second is skipped, and
        // every field from index 2 on is a hex zone number stored as a decimal id. Example: "01 01
        // 0A 0B" adds "10" and "11" to mList_buFangIds and removes them from mList_cheFangIds.
        // Unlike the other parser, this one changes the lists entry by entry instead of clearing
        // them.
        if (!StringUtils.isEmpty(str)) {
            String[] strs = str.split(" ");
            // A value with fewer than three fields, or with an operation other than 01 or 02,
            // leaves the lists unchanged.
            if (strs.length > 2) {
                String str_operate = strs[0];//操作  01布防 02撤防

                if (str_operate.equals(OID_ALARM_STATUS_BUFANG)) {
                    for (int i = 0; i < strs.length; i++) {
                        if (i > 1) {
                            String alarmId = "" + Integer.parseInt(strs[i], 16);
                            if (!mList_buFangIds.contains(alarmId)) mList_buFangIds.add(alarmId);
                            mList_cheFangIds.remove(alarmId);
                        }
                    }
                } else if (str_operate.equals(OID_ALARM_STATUS_CHEFANG)) {
                    for (int i = 0; i < strs.length; i++) {
                        if (i > 1) {
                            String alarmId = "" + Integer.parseInt(strs[i], 16);
                            if (!mList_cheFangIds.contains(alarmId)) mList_cheFangIds.add(alarmId);
                            mList_buFangIds.remove(alarmId);
                        }
                    }
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    class ArmListAdapter extends ABaseAdapter {

        private final ArrayList<AlarmZoneBean> mList;

        public ArmListAdapter(Context context, ArrayList<AlarmZoneBean> list) {
            super(context);
            this.mList = list;
        }

        @Override
        public int itemLayoutRes() {
            return R.layout.item_sensor_arm_list_detail;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent, ViewHolder viewHolder) {
            View view_content = viewHolder.obtainView(convertView, R.id.view_content);
            TextView tv_name = viewHolder.obtainView(convertView, R.id.tv_name);
            ImageView iv_img = viewHolder.obtainView(convertView, R.id.iv_img);
            TextView tv_status = viewHolder.obtainView(convertView, R.id.tv_status);

            final AlarmZoneBean alarmZoneBean = mList.get(pos);

            tv_name.setText(alarmZoneBean.getName());

            final boolean isBuFang;

            // If no ids are known, every cell counts as not armed. Otherwise, a non-empty
            // mList_cheFangIds decides on its own: any zone missing from it counts as armed, even
            // if it is also missing from mList_buFangIds. Example: cheFang ids ["2"] with zones 1,
            // 2 and 3 mark zones 1 and 3 as armed. When mList_cheFangIds is empty, only zones in
            // mList_buFangIds count as armed.
            if (mList_buFangIds.isEmpty() && mList_cheFangIds.isEmpty()) {
                isBuFang = false;
            } else if (mList_cheFangIds.size() > 0) {
                isBuFang = !mList_cheFangIds.contains(alarmZoneBean.getId());
            } else {
                isBuFang = mList_buFangIds.size() > 0 && mList_buFangIds.contains(alarmZoneBean.getId());
            }

            if (isBuFang) {
                view_content.setBackgroundResource(R.drawable.shape_sensor_arm_white);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_646464));
                tv_status.setTextColor(mContext.getResources().getColor(R.color.gray_646464));
                iv_img.setVisibility(View.INVISIBLE);
                tv_status.setText("正在保卫");
            } else {
                view_content.setBackgroundResource(R.drawable.shape_sensor_arm_gray);
                tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_status.setTextColor(mContext.getResources().getColor(R.color.white));
                iv_img.setVisibility(View.VISIBLE);
                // Only the isFengYeAlarm parser fills mList_buFangIng. After its "06" code, the
                // other two lists are empty, so each zone takes this gray branch with the "布防，未就绪"
                // text.
                tv_status.setText(mList_buFangIng.contains(alarmZoneBean.getId()) ? "布防，未就绪" : "已经撤防");
            }

            // A new listener is set on each bind, so it captures this cell's bean and isBuFang as
            // of the last getView call. A state change only reaches it after the next
            // notifyDataSetChanged.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no stored password the user is sent to ChangeSecurityPwdFragment. This
                    // check comes before the isFengYeAlarm check, so it applies to both alarm
                    // kinds.
                    final String str = StoreAppMember.getInstance().getLocalPassword(mActivity);
                    if (StringUtils.isEmpty(str)) {
                        start(new ChangeSecurityPwdFragment());
                    } else {
                        if (isFengYeAlarm) {
                            BdToastUtil.show("枫叶报警器，防区不能布撤防");
                            return;
                        }

                        mCommonDialog = new DialogCommonView(mActivity, new DialogCommonView.OnEditClickListener() {
                            @Override
                            public void onNameEdit(String str_verify) {
                                // Both the typed text and the stored password are trimmed before
                                // comparing.
                                if (!str_verify.trim().equals(str.trim())) {
                                    BdToastUtil.show("密码错误");
                                    return;
                                }

                                hideSoftInput();
                                mCommonDialog.dismiss();

                                // The zone id goes from decimal to two hex digits, so "10" becomes
                                // the hex form of 10. Integer.toHexString(1) is "1", which parses
                                // back to 1, so str_type is always the two-digit hex form of 1.
                                String alarmId = StringUtils.getDigitHexStr(Integer.parseInt(alarmZoneBean.getId()), 2);
                                String str_type = StringUtils.getDigitHexStr(Integer.parseInt(Integer.toHexString(1)), 2);

                                // The command is the opposite of the state the cell shows. A cell
                                // shown as armed sends 02, any other cell sends 01, followed by
                                // str_type and the zone id, joined by AppConfig.SEPARATOR_BLANK.
                                if (isBuFang) {//撤防
                                    String str = OID_ALARM_STATUS_CHEFANG + AppConfig.SEPARATOR_BLANK + str_type + AppConfig.SEPARATOR_BLANK + alarmId;
                                    sendMqttControlDevMsg(OID_ALARM_OPT, str);
                                } else {//布防
                                    String str = OID_ALARM_STATUS_BUFANG + AppConfig.SEPARATOR_BLANK + str_type + AppConfig.SEPARATOR_BLANK + alarmId;
                                    sendMqttControlDevMsg(OID_ALARM_OPT, str);
                                }

                                // A status query follows the command, so the grid changes only
                                // when a reply arrives through onMoonEvent.
                                sendMqttSearchDevStatusMsg();

                                hideSoftInput();
                            }
                        });
                        mCommonDialog.setEditDialogViewShow(true, true, "请输入密码", "取消", "确定", "请输入密码");
                        mCommonDialog.show();
                        // Called after show(), once the dialog's views exist.
                        mCommonDialog.setEditTextPasswordType();
                    }
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int i) {
            // getView reads mList directly, so no code in this file uses this null value or the
            // zero item id.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }
}
