/*
 * Shows a password-gated list of advanced settings, built from IndexUtil's advance-setting map and
 * sorted by sortId. initData shows the list at once if MyApplication already records verification;
 * otherwise it opens the license dialog, where a matching entry builds the list and sets that
 * flag. The dialog's dismiss listener then chooses the load-state view and whether the action bar
 * button is shown. Rows of message types 4409 to 4412 navigate to the broadcast manager or a log
 * screen, 4415 asks for confirmation before toggling, and other rows toggle through their switch
 * icon. Each toggle stores status "0" or "1" in SharedPreferences under the bean's key and posts a
 * MessageEvent that carries the bean.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.MoreAdvanceSettingBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.LogInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.BleBroadcastManagerActivity;
import com.smarthome.aoogee.app.ui.biz.activity.MqttLogFragment;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.SharedPreUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MoreAdvanceSettingFragment extends BaseSupportBackFragment {

    RecyclerView recyclerView;
    MyActionBar myActionBar;
    MyLoadStateView myLoadStateView;

    /**
     * Filled only by getDefaultValue and passed to the adapter, so changing a bean's status and
     * notifying the adapter redraws from the same objects.
     */
    List<MoreAdvanceSettingBean> mList = new ArrayList();

    @Override
    public void initView(View container) {
        recyclerView = findView(R.id.recyclerView);
        myActionBar = findView(R.id.myActionBar);
        myLoadStateView = findView(R.id.myLoadStateView);
    }

    @Override
    public void initData() {
        // The right-hand action bar button reopens the license dialog; it is hidden again once
        // verification succeeds.
        myActionBar.setRightText("许可验证");
        myActionBar.showTextRight();
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                verifyLicense();
            }
        });

        // The verification flag is read from MyApplication rather than this fragment, so a
        // verification made earlier skips the dialog here.
        if (MyApplication.getInstance().isVerify()) {
            // Load state 0 is the state used when verified; verifyLicense switches to 1 while the
            // dialog is open and the dismiss listener uses 2 when still unverified.
            myLoadStateView.showLoadStateView(0);
            getDefaultValue();
            initAdapter();
            myActionBar.hideTextRight();
        } else {
            verifyLicense();
            myActionBar.showTextRight();
        }


    }

    private void verifyLicense() {
        myLoadStateView.showLoadStateView(1);
        MyDialog dialog = BdDialogUtil.createEditTextDialog(mActivity, "请输入配置许可密码",
                "验证", "取消", "请输入验证信息", "", new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String editString) {
                        BdDialogUtil.cancel();
                        // Only an exact, case-sensitive match with the fixed string builds the
                        // list and adapter and sets the application-wide verify flag; any other
                        // text only shows a failure toast.
                        if ("YOUR_LICENSE_PASSWORD".equals(editString)) {
                            getDefaultValue();
                            initAdapter();
                            MyApplication.getInstance().setVerify(true);
                        } else {
                            BdToastUtil.show("验证失败");
                        }
                    }

                    @Override
                    public void onTextEmpty() {
                        BdDialogUtil.cancel();
                    }
                });
        // Whatever closes the dialog (match, mismatch or cancel), this listener reads the verify
        // flag and sets the final view state and button visibility from it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (MyApplication.getInstance().isVerify()) {
                    myLoadStateView.showLoadStateView(0);
                    myActionBar.hideTextRight();
                } else {
                    myLoadStateView.showLoadStateView(2);
                    myActionBar.showTextRight();
                }
            }
        });
        dialog.show();

    }

    /**
     * Rebuilds mList from the map's values and skips any value that is not a
     * MoreAdvanceSettingBean. Ascending sortId order follows: sortIds 3, 1, 2 become 1, 2, 3.
     */
    private void getDefaultValue() {
        mList.clear();
        Map<String, MoreAdvanceSettingBean> advanceSettingMap = IndexUtil.getAdvanceSettingMap();
        for (Object object : advanceSettingMap.values()) {
            if (object instanceof MoreAdvanceSettingBean) {
                mList.add((MoreAdvanceSettingBean) object);
            }
        }
        Collections.sort(mList, new Comparator<MoreAdvanceSettingBean>() {
            @Override
            public int compare(MoreAdvanceSettingBean o1, MoreAdvanceSettingBean o2) {
                return o1.sortId - o2.sortId;
            }
        });
    }

    /**
     * A new adapter is created on every call. The decoration count check keeps repeated calls from
     * stacking extra 8-unit spacing on each row.
     */
    private void initAdapter() {
        mAdapter = new AdvanceAdapter(R.layout.item_text_switch, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }

        // A tap on the row body only handles navigation types and 4415; a toggle row has no
        // default branch, so its switch flips only through the icon click below.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                MoreAdvanceSettingBean moreAdvanceSettingBean = (MoreAdvanceSettingBean) baseQuickAdapter.getItem(position);
                switch (moreAdvanceSettingBean.getMessageType()) {
                    // Request code 1 is the one onActivityResult checks before updating the XML
                    // config.
                    case 4409:
                        startActivityForResult(BleBroadcastManagerActivity.class, 1);
                        break;
                    case 4415:
                        showSmoothDialog(moreAdvanceSettingBean);
                        break;
                    case 4410:
                        // One log fragment class serves three screens, chosen by KEY_LOG_TYPE:
                        // 4410 gives MQTT logs, 4411 HTTP logs and 4412 debug logs.
                        MqttLogFragment mqttLogs = new MqttLogFragment();
                        Bundle mqttLogArgs = new Bundle();
                        mqttLogArgs.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_MQTT);
                        mqttLogs.setArguments(mqttLogArgs);
                        start(mqttLogs);
                        break;
                    case 4411:
                        MqttLogFragment httpLogs = new MqttLogFragment();
                        Bundle httpLogArgs = new Bundle();
                        httpLogArgs.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_HTTP);
                        httpLogs.setArguments(httpLogArgs);
                        start(httpLogs);
                        break;
                    case 4412:
                        MqttLogFragment mqttLogFragment = new MqttLogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_DEBUG);
                        mqttLogFragment.setArguments(bundle);
                        start(mqttLogFragment);
                        break;
                }
            }
        });
        // Only the iv view is registered for child clicks, so this listener fires for taps on the
        // switch or arrow icon.
        mAdapter.addChildClickViewIds(R.id.iv);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                MoreAdvanceSettingBean moreAdvanceSettingBean = (MoreAdvanceSettingBean) baseQuickAdapter.getItem(position);
                switch (moreAdvanceSettingBean.getMessageType()) {
                    case 4409:
                        startActivityForResult(BleBroadcastManagerActivity.class, 1);
                        break;
                    case 4415:
                        showSmoothDialog(moreAdvanceSettingBean);
                        break;
                    case 4410:
                        MqttLogFragment mqttLogs = new MqttLogFragment();
                        Bundle mqttLogArgs = new Bundle();
                        mqttLogArgs.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_MQTT);
                        mqttLogs.setArguments(mqttLogArgs);
                        start(mqttLogs);
                        break;
                    case 4411:
                        MqttLogFragment httpLogs = new MqttLogFragment();
                        Bundle httpLogArgs = new Bundle();
                        httpLogArgs.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_HTTP);
                        httpLogs.setArguments(httpLogArgs);
                        start(httpLogs);
                        break;
                    case 4412:
                        MqttLogFragment mqttLogFragment = new MqttLogFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt(MqttLogFragment.KEY_LOG_TYPE, LogInfo.LOG_TYPE_DEBUG);
                        mqttLogFragment.setArguments(bundle);
                        start(mqttLogFragment);
                        break;
                    // The status flips according to isEnable: an enabled row is stored as "0",
                    // otherwise "1". The new value is saved under the bean's key and then
                    // announced with the row's message type. Only that row is redrawn.
                    default:
                        if (moreAdvanceSettingBean.isEnable()) {
                            moreAdvanceSettingBean.setStatus("0");
                        } else {
                            moreAdvanceSettingBean.setStatus("1");
                        }
                        SharedPreUtils.putString(moreAdvanceSettingBean.getKey(), moreAdvanceSettingBean.getStatus(), mActivity);
                        EventBus.getDefault().post(new MessageEvent(moreAdvanceSettingBean.getMessageType(), moreAdvanceSettingBean));
                        baseQuickAdapter.notifyItemChanged(position);
                        break;
                }
            }
        });
    }

    /**
     * The warning text describes the effect of the coming change, chosen from the current state;
     * the status changes only when the dialog's confirm click runs.
     */
    private void showSmoothDialog(MoreAdvanceSettingBean moreAdvanceSettingBean) {
        String desc;
        if (moreAdvanceSettingBean.isEnable()) {
            desc = "关闭后，App会尽量同步设备状态，部分页面可能会有卡顿现象";
        } else {
            desc = "开启后，App会尽量保证流畅，部分设备状态可能无法及时同步";
        }
        BdDialogUtil.textDialogBlack(mActivity, desc, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BdDialogUtil.cancel();
                if (moreAdvanceSettingBean.isEnable()) {
                    moreAdvanceSettingBean.setStatus("0");
                } else {
                    moreAdvanceSettingBean.setStatus("1");
                    // The extra 4620 event is posted only when switching to "1", before the new
                    // status is saved and the row's own event is posted.
                    EventBus.getDefault().post(new MessageEvent(4620, null));
                }
                SharedPreUtils.putString(moreAdvanceSettingBean.getKey(), moreAdvanceSettingBean.getStatus(), mActivity);
                EventBus.getDefault().post(new MessageEvent(moreAdvanceSettingBean.getMessageType(), moreAdvanceSettingBean));
                // Every row is redrawn here, unlike the single-row refresh used by a direct
                // toggle.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        hideSoftInput();
        switch (v.getId()) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1, which comes from the broadcast manager row,
        // triggers the XML config update.
        if (requestCode == 1 && resultCode == AppCompatActivity.RESULT_OK) {
            //蓝牙广播设置返回成功后，重新更新xml配置
            AoogeeApi.getInstance().updateXml(mActivity, null);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_more_advance_setting;
    }

    AdvanceAdapter mAdapter;

    class AdvanceAdapter extends BaseQuickAdapter<MoreAdvanceSettingBean, BaseViewHolder> {
        public AdvanceAdapter(int layoutResId, @Nullable List<MoreAdvanceSettingBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, MoreAdvanceSettingBean moreAdvanceSettingBean) {
            holder.setText(R.id.tv, moreAdvanceSettingBean.getName());
            // Java matches the explicit cases 4409 to 4412 first even though default is listed
            // above them. The four navigation types therefore show the iv_more view and hide iv.
            // Every other type, 4415 included, shows iv as a switch drawn on or off from isEnable.
            switch (moreAdvanceSettingBean.getMessageType()) {
                default:
                    holder.setGone(R.id.iv_more, true);
                    holder.setVisible(R.id.iv, true);
                    holder.setImageResource(R.id.iv, moreAdvanceSettingBean.isEnable() ? R.mipmap.icon_switch_on_orange : R.mipmap.icon_switch_off);
                    break;
                case 4409:
                case 4410:
                case 4411:
                case 4412:
                    holder.setVisible(R.id.iv_more, true);
                    holder.setGone(R.id.iv, true);
                    holder.setImageResource(R.id.iv, R.mipmap.ic_arrow_right_white);
                    break;
            }
        }
    }
}
