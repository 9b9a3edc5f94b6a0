/*
 * Shows one light group: a group-wide power switch and brightness arc, optional colour and
 * colour-temperature control rows that open popups, and the list of member lights, each with its
 * own switch. Each user action is sent as a device-control message through BusinessHandle, and
 * group-level actions are also written into the MyApplication per-device state store, which the
 * refresh methods read back instead of keeping their own copies. Incoming bus events refresh
 * either the group controls or a single member row, depending on the endpoint id, and a
 * group-change event reloads the membership over HTTP. Members come from IndexUtil at start and
 * are rebuilt from the server after an edit or removal. Group echoes that arrive within two
 * seconds of a popup slider release are queued and applied after a delay.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.DeviceGroupMemberResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.ArcSeekBar;
import com.smarthome.aoogee.app.ui.general.widget.RectProgress;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.ColorUtils;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The group itself is an endpoint: mDeviceViewBean's epid is the key under which group power,
 * brightness and colour temperature live in the state store. Each member has its own epid, kept
 * apart from the group's.
 */
public class LightGroupDetailFragment extends BaseSupportBackFragment {

    /**
     * Row ids for groupList entries; the group adapter's click handler switches on these to pick
     * which popup to open.
     */
    private final int GROUP_ID_COLOR = 1;
    private final int GROUP_ID_TEMP = 2;

    /**
     * Comes from the fragment arguments and is replaced by the edited bean when
     * UpdateDeviceGroupActivity returns RESULT_OK.
     */
    private DeviceViewBean mDeviceViewBean;

    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Object ids sent with every control message and used as keys in the state store.
     * updateDeviceUI reacts only to the first three, so a change under OID_COLORED_HSL causes no
     * local refresh.
     */
    public static final String OID_POWER = "1";
    public static final String OID_BRIGHTNESS = "2";
    public static final String OID_COLOR_TEMP = "3";
    public static final String OID_COLORED_HSL = "4";
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    /**
     * True when this fragment sits in a fragment back stack, false when it fills a standalone
     * activity. It decides how back and member navigation behave.
     */
    private boolean isPop;
    private MyActionBar mMyActionBar;

    //开关
    private ImageView ivBtn, ivPower;
    //加载
    MyLoadStateView myLoadStateView;
    //列表
    private RecyclerView rvGroup;
    /**
     * Title above the colour/temperature rows, hidden when neither kind of member exists.
     */
    private TextView tvTitleGroup;
    private RecyclerView recyclerView;
    DeviceAdapter mAdapter;
    GroupAdapter groupAdapter;

    /**
     * Member devices shown in the lower list. initData and the HTTP reload replace this reference,
     * so the adapter must be handed the new list through setList.
     */
    List<DeviceViewBean> mList = new ArrayList<>();
    /**
     * Holds zero, one or two control rows built in initData: colour first, then temperature.
     */
    List<GroupBean> groupList = new ArrayList<>();
    private HomeBean mHomeBean;

    /**
     * Set by updatePowerUI and cleared by updateProgressUI on empty or negative brightness. It
     * also decides whether the temperature popup opens with its brightness and on-icons filled in.
     */
    private boolean mIsPowerOn = false;

    /**
     * Set when at least one member has a qualifying type. They decide which control rows appear,
     * and ifHasTemp decides whether the reload copies colour temperature onto the group.
     */
    private boolean ifHasColor = false;
    private boolean ifHasTemp = false;

    /**
     * Members counted into each control row, shown as the device count text of that row.
     */
    private int countColor = 0;
    private int countTemp = 0;

    //====================================
    private ArcSeekBar arcBrightness;
    /**
     * Live percent label beside the group brightness arc.
     */
    private TextView tvBrightnessProgress;

    //====================================
    QuickPopupWindow qpwColoredLight;//彩色灯窗口
    /**
     * Brightness bar of the most recently built colour popup, kept so the refresh methods can sync
     * it while that popup is open.
     */
    RectProgress rpColorBrightness;

    /**
     * Views of the most recently built temperature popup; each showTempLightPop call replaces
     * them.
     */
    QuickPopupWindow qpwTempLight;//色温灯窗口
    ArcSeekBar asbTemp;
    ImageView ivTempIcon, ivTempOnOff;
    RectProgress rpTempBrightness;

    /**
     * Time of the last popup slider release. updateDeviceUI defers group refreshes for 2000 ms
     * after it.
     */
    private long updateTime = 0;
    /**
     * Object ids whose group refresh was deferred; the contains check keeps each id in the list
     * once.
     */
    private final List<String> queue = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; deferred refreshes run
     * through it and are cancelled in onDestroy.
     */
    private final Handler mHandler = new Handler();
    /**
     * The single pending deferred refresh; each new deferral removes the previous one before
     * posting its own.
     */
    private Runnable updateRunnable;
    /**
     * Time of the last throttled brightness send. Both popups' sliders share it, and zero means
     * nothing has been sent yet, so the first move always goes out.
     */
    private long currentTimeMillis;
    private boolean mCanScroll;

    /**
     * Routes bus events. Type 9 carries an MqttResponse whose commands are split by endpoint: the
     * group's own epid refreshes the group controls, and any other epid refreshes the matching
     * member row. Type 4403 reloads the membership from the server.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {
            // 物理设备的控制
            List<MqttCmd> eps = ((MqttResponse) event.getContent()).getEps();
            if (eps != null && !eps.isEmpty()) {
                for (MqttCmd cmd : eps) {
                    // Comparing against the group epid separates group echoes from member echoes.
                    // A command for an epid not in mList changes nothing in updateMemberUI.
                    if (cmd.getEpid().equals(mDeviceViewBean.getEpid())) {
                        //数据回调 刷新组控项UI
                        updateDeviceUI(cmd.getOid());
                    } else {
                        //数据回调 刷新列表项UI
                        updateMemberUI(cmd);
                    }
                }
            }

        } else if ((event.getType() == 4403)) {
            // Reloads with the current group epid, which onActivityResult may have replaced after
            // an edit.
            getMemberListByHttp(mDeviceViewBean.getEpid());
        }
    }

    /**
     * Reads the group bean and the is_pop flag, which defaults to true when absent. Swipe-back
     * follows the same flag.
     */
    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        isPop = getArguments().getBoolean("is_pop", true);
        setSwipeBackEnable(isPop);
    }

    /**
     * Binds views and wires the action bar. The list adapters are not attached here; initData
     * attaches them once the members are loaded.
     */
    @Override
    public void initView(View view) {
        mMyActionBar = findView(R.id.myActionBar);

        ivBtn = findView(R.id.iv_btn_onoff);
        ivBtn.setOnClickListener(this);

        ivPower = findView(R.id.iv_icon_power);
        ivPower.setOnClickListener(this);

        myLoadStateView = findView(R.id.myLoadStateView);

        // The edit entry is shown only to accounts with edit permission. Its image is set either
        // way.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImg(R.mipmap.icon_more_white);

        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                //修改编组设备
                List<String> deviceEpids = new ArrayList<>();
                // Collects the current member epids for the edit screen. The group epid travels
                // under KEY_DEVICE_BEAN as a plain string, not as a bean.
                for (int i = 0; i < mList.size(); i++) {
                    deviceEpids.add(mList.get(i).getEpid());
                }

                Bundle bundle = new Bundle();
                bundle.putString(KEY_DEVICE_BEAN, mDeviceViewBean.getEpid());
                bundle.putSerializable("key_device_list", (Serializable) deviceEpids);
                startActivityForResult(UpdateDeviceGroupActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });

        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // In stacked mode back pops this fragment; otherwise it finishes the host
                // activity, if there is one.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        findView(R.id.view_right).setVisibility(View.VISIBLE);

        rvGroup = findView(R.id.rv_group);
        recyclerView = findView(R.id.recyclerView);
        arcBrightness = findView(R.id.arc_seek_bar);
        tvBrightnessProgress = findView(R.id.tv_brightness_progress);
        tvTitleGroup = findView(R.id.tv_title_group);
    }

    /**
     * Loads members from IndexUtil, counts the colour- and temperature-capable ones, and builds
     * the control rows and both adapters in handleData. handleView then attaches the adapters and
     * paints the group state. The load-state view is shown before the work and switched back only
     * at the end of handleView.
     */
    @Override
    public void initData() {
        // Shows the load-state view in state 1; handleView sets it back to 0 when done.
        myLoadStateView.showLoadStateView(1);
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                mHomeBean = StoreAppMember.getInstance().getHomeBean(mActivity);
                // 获得该编组群组下的所有设备
                mList = IndexUtil.getGroupFindMemberList(mDeviceViewBean.getEpid());
                //重置count
                countColor = 0;
                // Both counts are reset here so a rerun does not add onto the previous totals.
                countTemp = 0;
                groupList.clear();

                // Members are classified by numeric ctype. Types 29 and 30 count toward colour,
                // and 24 and 30 toward temperature, so a type 30 member raises both counts. For
                // example, members of types 24, 29 and 30 give countColor 2 and countTemp 2. A
                // non-numeric ctype makes parseInt throw.
                for (int i = 0; i < mList.size(); i++) {
                    int type = Integer.parseInt(mList.get(i).getCtype());
                    // 彩灯类型计入彩灯控制
                    if (type == 29 || type == 30) {
                        ifHasColor = true;
                        countColor++;
                    }

                    // 色温灯类型计入色温控制
                    if (type == 24 || type == 30) {
                        ifHasTemp = true;
                        countTemp++;
                    }
                }
                //根据有否 初始化数据
                if (ifHasColor) {
                    // Added before the temperature row, so with both present the colour row sits
                    // at position 0.
                    GroupBean colorBean = new GroupBean();
                    colorBean.setId(GROUP_ID_COLOR);
                    colorBean.setDevCnt(String.valueOf(countColor));
                    colorBean.setName("彩灯控制");
                    colorBean.setImg(R.mipmap.icon_light_group_color);

                    groupList.add(colorBean);
                }

                if (ifHasTemp) {
                    GroupBean bean = new GroupBean();
                    bean.setId(GROUP_ID_TEMP);
                    bean.setDevCnt(String.valueOf(countTemp));
                    bean.setName("色温控制");
                    bean.setImg(R.mipmap.icon_light_group_temp);

                    groupList.add(bean);
                }

                // The label tracks every arc change, but a control message goes out only when the
                // touch ends.
                arcBrightness.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(ArcSeekBar arcSeekBar, int progress, boolean fromUser) {
                        // Posted through runOnUiThread so the label update lands on the main
                        // thread whichever thread reports progress.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvBrightnessProgress.setText(progress + " %");
                            }
                        });
                    }

                    @Override
                    public void onStartTrackingTouch(ArcSeekBar arcSeekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(ArcSeekBar arcSeekBar) {
                        // The release sends the final percent through the group overload, which
                        // also stores it and refreshes the group UI. For example, releasing at 65
                        // sends "65" under OID_BRIGHTNESS.
                        sendMqttControlDevMsg(OID_BRIGHTNESS, arcSeekBar.getProgress() + "");
                    }
                });

                // Adapters are built here, over the freshly loaded lists, and attached later in
                // handleView through setAdapter.
                initSubAdapter();
                initGroupAdapter();
            }

            @Override
            public void handleView() {
                // With no colour or temperature members only the section title is hidden; the
                // empty group list still gets its adapter.
                if (!ifHasColor && !ifHasTemp) {
                    tvTitleGroup.setVisibility(View.GONE);
                }
                mMyActionBar.setTitle(mDeviceViewBean.getName());
                setAdapter();

                // updatePowerUI must run first: it sets mIsPowerOn, which updateProgressUI then
                // writes back as the group's power state.
                updatePowerUI();
                updateProgressUI();

                // 加载结束
                myLoadStateView.showLoadStateView(0);
            }

        });

    }

    /**
     * Builds the member adapter over mList and routes its three clickable children. The row body
     * opens the member's detail screen, the switch flips that member's power, and the delete label
     * asks for confirmation before removing the member from the group.
     */
    private void initSubAdapter() {
        mAdapter = new DeviceAdapter(R.layout.item_light_group, mList);
        // These child ids must exist in item_light_group for the clicks to reach the handler
        // below.
        mAdapter.addChildClickViewIds(R.id.ll_content, R.id.iv_btn, R.id.tv_delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                DeviceViewBean bean = (DeviceViewBean) baseQuickAdapter.getItem(i);

                switch (view.getId()) {
                    case R.id.ll_content:
                        // 打开设备详情页面
                        showDevicePopupWindow(bean);
                        break;
                    case R.id.iv_btn:
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        // Reads that member's own stored power; anything other than "1", including
                        // empty, sends "1". The three-argument overload neither stores the new
                        // state nor refreshes, so the row changes only when the device echo
                        // reaches updateMemberUI.
                        String plugState = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), OID_POWER);
                        sendMqttControlDevMsg(bean.getEpid(),
                                OID_POWER, "1".equals(plugState) ? "0" : "1");

                        break;
                    case R.id.tv_delete:
                        // Closes the open swipe menu before the confirmation dialog appears.
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) baseQuickAdapter.getViewByPosition(i, R.id.sml);
                        swipeMenuLayout.quickClose();

                        BdDialogUtil.textDialogBlack(mActivity, "确认移除该设备吗", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                // Removal goes out both as an MQTT group command and as an HTTP
                                // delete. Only the HTTP success triggers the member list reload.
                                sendMqttMinusDevice(bean.getEpid());
                                //http
                                groupRemoveMember(mDeviceViewBean.getEpid(), bean.getEpid());
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Opens the colour or temperature popup for the tapped row, seeded from the group's stored
     * state.
     */
    private void initGroupAdapter() {
        groupAdapter = new GroupAdapter(R.layout.item_light_group, groupList);
        groupAdapter.addChildClickViewIds(R.id.ll_content);
        groupAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Dispatch goes by the bean's id, not its position, so the switch works whether
                // one or both rows exist.
                GroupBean bean = (GroupBean) baseQuickAdapter.getItem(i);

                switch (bean.getId()) {
                    case GROUP_ID_COLOR:
                        //彩灯弹窗
                        String colorValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
                        // Empty brightness is replaced by "0" because showColoredLightPop parses
                        // it as an int.
                        if (StringUtils.isEmpty(colorValue)) {
                            colorValue = "0";
                        }
                        showColoredLightPop(colorValue);
                        break;

                    case GROUP_ID_TEMP:
                        //色温灯弹窗
                        String tempColor = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLOR_TEMP);
                        String tempBright = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
                        // Temperature and brightness are passed unchecked; showTempLightPop
                        // handles "0" and empty values itself.
                        showTempLightPop(tempColor, tempBright);
                        break;
                }
            }
        });
    }

    /**
     * Attaches adapters and layout managers to both lists. A decoration is added only when none
     * exists, so repeated calls do not stack extra 6-unit gaps. Change animations are turned off
     * so notifyItemChanged redraws a row in place instead of cross-fading it.
     */
    private void setAdapter() {
        recyclerView.setAdapter(mAdapter);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(6));
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        rvGroup.setAdapter(groupAdapter);
        if (rvGroup.getItemDecorationCount() == 0) {
            rvGroup.addItemDecoration(new SpaceItemDecoration(6));
        }
        ((SimpleItemAnimator) rvGroup.getItemAnimator()).setSupportsChangeAnimations(false);
        rvGroup.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Fetches the group's members from the server, stores their epids in IndexUtil, and rebuilds
     * mList from there. It then copies the first member's state onto the group and refreshes. A
     * status other than "0" only dismisses the loading indicator; a failure also shows a toast.
     */
    private void getMemberListByHttp(String groupEpid) {
        showLoading();
        AoogeeApi.getInstance().getGroupMemberList(mActivity, groupEpid, new RequestCallBack() {
            @Override
            public void onSuccess(String method, Object o) throws Exception {
                DeviceGroupMemberResBean bean = (DeviceGroupMemberResBean) o;
                // Status "0" is the only success path; any other status skips both background
                // passes.
                if ("0".equals(bean.getStatus())) {
                    handleTimeConsumingOperation(new TimeConsumingOperationListener() {
                        @Override
                        public void handleData() {
                            // Member epids are deduplicated in server order before being stored,
                            // so a member listed twice appears once.
                            List<String> memberList = new ArrayList<>();
                            for (int i = 0; i < bean.getGroupList().size(); i++) {
                                if (!memberList.contains(bean.getGroupList().get(i).getMemberEpid())) {
                                    memberList.add(bean.getGroupList().get(i).getMemberEpid());
                                }
                            }

                            // Writes the new membership into IndexUtil first, so the read just
                            // below and initData on a later visit both see it.
                            IndexUtil.setGroupFindMemberList(groupEpid, memberList);
                            // 获得该编组群组下的所有设备
                            List<DeviceViewBean> currentGroupMembers = IndexUtil.getGroupFindMemberList(groupEpid);
                            // A second dedup pass over the beans from IndexUtil; List.contains
                            // compares through DeviceViewBean's equals.
                            mList = new ArrayList<>(currentGroupMembers.size());
                            for (int i = 0; i < currentGroupMembers.size(); i++) {
                                if (!mList.contains(currentGroupMembers.get(i))) {
                                    mList.add(currentGroupMembers.get(i));
                                }
                            }

                            // Orders members by numeric epid, ascending; for example "12", "3",
                            // "7" becomes 3, 7, 12. If either epid of a pair is null or
                            // non-numeric, the pair compares as equal.
                            Collections.sort(mList, new Comparator<DeviceViewBean>() {
                                @Override
                                public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                                    try {
                                        int r1 = Integer.parseInt(o1.getEpid());
                                        int r2 = Integer.parseInt(o2.getEpid());
                                        return r1 - r2;
                                    } catch (NumberFormatException | NullPointerException ex) {
                                        ex.printStackTrace();
                                        return 0;
                                    }
                                }
                            });
                        }

                        @Override
                        public void handleView() {
                            loadingDismiss();
                            // mAdapter is null if this reload finishes before initData has built
                            // it. setList hands the new list reference to the adapter.
                            if (mAdapter != null) {
                                mAdapter.setList(mList);
                            }
                        }
                    });


                    // A separate background pass derives the group state from the reloaded member
                    // list and updates the row counts.
                    handleTimeConsumingOperation(new TimeConsumingOperationListener() {
                        @Override
                        public void handleData() {
                            // The server reply holds no group state, so the first member in sorted
                            // order supplies it. Its power is copied under the group epid, and so
                            // is its colour temperature when the group has temperature members.
                            if (mList.size() > 0) {
                                DeviceViewBean deviceViewBean = mList.get(0);
                                String stateValue = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(),
                                        OID_POWER);
                                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),
                                        OID_POWER, stateValue);

                                String bright = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_BRIGHTNESS);

                                if (ifHasTemp) {
                                    String temp = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), OID_COLOR_TEMP);
                                    MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),
                                            OID_COLOR_TEMP, temp);
                                }
                            }

                            // Row counts are written from countColor and countTemp as they
                            // currently stand.
                            for (int i = 0; i < groupList.size(); i++) {
                                GroupBean groupBean = groupList.get(i);
                                if (groupBean.id == GROUP_ID_COLOR) {
                                    groupBean.setDevCnt(String.valueOf(countColor));
                                }
                                if (groupBean.id == GROUP_ID_TEMP) {
                                    groupBean.setDevCnt(String.valueOf(countTemp));
                                }
                            }
                        }

                        @Override
                        public void handleView() {
                            // Same order as in initData: power first, so mIsPowerOn is current
                            // when updateProgressUI writes power back.
                            updatePowerUI();
                            updateProgressUI();
                            if (groupAdapter != null) {
                                groupAdapter.notifyDataSetChanged();
                            }
                        }
                    });


                } else {
                    // A non-success status ends the loading indicator without touching lists or
                    // state.
                    loadingDismiss();
                }
            }

            @Override
            public void onFailure(String method, Object o) {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }

    /**
     * Both the switch button and the lamp icon toggle group power.
     */
    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_btn_onoff:
            case R.id.iv_icon_power:
                MyApplication.playBtnBeef();
                MyApplication.playVibrator();
                //开关
                String powerValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
                // Stored "1" sends "0", and anything else sends "1". The group overload then
                // stores the new value and refreshes at once when outside the deferral window.
                sendMqttControlDevMsg(OID_POWER, "1".equals(powerValue) ? "0" : "1");

                break;
        }
    }

    /**
     * Builds and shows a new colour popup on each call, keeping its brightness bar in
     * rpColorBrightness so the refresh methods can sync it while the popup is open. Colour picks
     * and brightness moves both send a full HSL value through the Object overload.
     */
    private void showColoredLightPop(String bright) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_light_colored, null);
        ColorPickerView colorPickerView = contentView.findViewById(R.id.colorPickerView);
        rpColorBrightness = contentView.findViewById(R.id.rectProgress);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);

        // bright must be a numeric string; the caller turns empty into "0".
        rpColorBrightness.setProgress(Integer.parseInt(bright));

        qpwColoredLight = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(new QuickPopupWindow.ViewInterface() {

                    @Override
                    public void getChildView(View view, int layoutResId) {
                        colorPickerView.setColorListener(new ColorEnvelopeListener() {
                            @Override
                            public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                int color = envelope.getColor();

                                rpColorBrightness.setProgressColor(color);

                                //上报值
                                int[] rgb = envelope.getArgb();
                                // getArgb puts alpha first, so indices 1 to 3 are red, green and
                                // blue. A colour pick sends the picked colour's own lightness
                                // unchanged.
                                ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(rgb[1], rgb[2], rgb[3]));
                                HSL hslBean = new HSL(String.valueOf(hsl.getH()), String.valueOf(hsl.getS()), String.valueOf(hsl.getL()));
                                sendMqttControlDevMsg(hslBean);
                            }
                        });

                        rpColorBrightness.setChangedListener(new RectProgress.OnProgressChangedListener() {
                            @Override
                            public void onMoveDown() {

                            }

                            @Override
                            public void onMove(int i) {
                                long curTime = System.currentTimeMillis();
                                if (currentTimeMillis == 0 || (curTime - currentTimeMillis) > 200) {
                                    //上报值
                                    int[] rgb = colorPickerView.getColorEnvelope().getArgb();
                                    // Moves are throttled to one send per 200 ms. With a first
                                    // send at t and further moves at t+150 and t+250 ms, only t
                                    // and t+250 go out. The release below always sends.
                                    ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(rgb[1], rgb[2], rgb[3]));
                                    // Lightness is half the bar position by integer division; for
                                    // example, a bar at 75 sends L "37". Hue and saturation come
                                    // from the picker's current colour.
                                    HSL hslBean = new HSL(String.valueOf(hsl.getH()), String.valueOf(hsl.getS()), String.valueOf(i / 2));
                                    sendMqttControlDevMsg(hslBean);
                                    currentTimeMillis = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onMoveUp(int i) {
                                //上报值
                                int[] rgb = colorPickerView.getColorEnvelope().getArgb();
                                ColorUtils.HSL hsl = ColorUtils.RGB2HSL(new ColorUtils.RGB(rgb[1], rgb[2], rgb[3]));
                                HSL hslBean = new HSL(String.valueOf(hsl.getH()), String.valueOf(hsl.getS()), String.valueOf(i / 2));
                                // Recording the release time opens the 2-second window in
                                // updateDeviceUI, during which group echoes are queued instead of
                                // applied.
                                updateTime = System.currentTimeMillis();
                                sendMqttControlDevMsg(hslBean);
                            }

                            @Override
                            public void onProgressChanged(int progress, int max) {

                            }
                        });


                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing also fires the listener installed by popOutShadow,
                                // which restores the window's full opacity.
                                qpwColoredLight.dismiss();
                            }
                        });
                    }
                })
                .create();

        // The background is dimmed before the popup shows, and the dismiss listener restores it
        // however the popup closes.
        popOutShadow(qpwColoredLight);
        // Shown centred over the view with id parent in this fragment's layout.
        qpwColoredLight.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the colour-temperature popup. Kelvin maps to the arc as (K - 2500) / 100, so 4000K
     * gives progress 15, and back as progress * 100 + 2500. Brightness and icon state come from
     * mIsPowerOn, so the popup reflects the last updatePowerUI run.
     */
    private void showTempLightPop(String temp, String bright) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_light_temp, null);
        asbTemp = contentView.findViewById(R.id.arc_seek_bar);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);

        rpTempBrightness = contentView.findViewById(R.id.rectProgress);

        ivTempIcon = contentView.findViewById(R.id.iv_icon);
        ivTempOnOff = contentView.findViewById(R.id.iv_btn_onoff);

        TextView tvTemp = contentView.findViewById(R.id.tv_temp);

        // A stored "0" is shown and placed as 2500K, the bottom of the scale, which gives progress
        // 0.
        if ("0".equals(temp)) {
            temp = "2500";
        }
        // The label is set from the string as received, after the "0" substitution.
        tvTemp.setText(temp + "K");

        if (mIsPowerOn) {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_on);
            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_on);
            // Brightness is prefilled only when the group is on; when it is off the bar is left
            // untouched and only the icons switch.
            if (!StringUtils.isEmpty(bright)) {
                int b = Integer.parseInt(bright);
                rpTempBrightness.setProgress(b);
            } else {
                rpTempBrightness.setProgress(0);
            }
        } else {
            ivTempIcon.setImageResource(R.mipmap.ic_scene_light_off);
            ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_off);
        }

        if (!StringUtils.isEmpty(temp)) {
            int stemp = (Integer.parseInt(temp) - 2500) / 100;
            // For example, "3000" gives (3000 - 2500) / 100 = 5.
            asbTemp.setProgress(stemp);
        } else {
            asbTemp.setProgress(0);
        }

        qpwTempLight = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnclickListener(new QuickPopupWindow.ViewInterface() {

                    @Override
                    public void getChildView(View view, int layoutResId) {
                        asbTemp.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
                            @Override
                            public void onProgressChanged(ArcSeekBar arcSeekBar, int progress, boolean fromUser) {
                                // The label follows the arc live; for example, progress 22 shows
                                // 4700K.
                                tvTemp.setText(progress * 100 + 2500 + "K");
                            }

                            @Override
                            public void onStartTrackingTouch(ArcSeekBar arcSeekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(ArcSeekBar arcSeekBar) {
                                // Only the release sends, converted back to Kelvin; for example,
                                // progress 10 sends "3500".
                                int value = arcSeekBar.getProgress() * 100 + 2500;

                                sendMqttControlDevMsg(OID_COLOR_TEMP, value + "");
                            }
                        });

                        rpTempBrightness.setChangedListener(new RectProgress.OnProgressChangedListener() {
                            @Override
                            public void onMoveDown() {

                            }

                            @Override
                            public void onMove(int i) {
                                long curTime = System.currentTimeMillis();
                                // Same 200 ms throttle as the colour popup, sharing
                                // currentTimeMillis, but it sends the raw bar value as group
                                // brightness.
                                if (currentTimeMillis == 0 || (curTime - currentTimeMillis) > 200) {
                                    sendMqttControlDevMsg(OID_BRIGHTNESS, i + "");
                                    currentTimeMillis = System.currentTimeMillis();
                                }
                            }

                            @Override
                            public void onMoveUp(int i) {
                                sendMqttControlDevMsg(OID_BRIGHTNESS, i + "");
                                // The release time is stored after the send, so the updateDeviceUI
                                // call made inside sendMqttControlDevMsg still compares against
                                // the previous updateTime.
                                updateTime = System.currentTimeMillis();
                            }

                            @Override
                            public void onProgressChanged(int progress, int max) {

                            }
                        });


                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                qpwTempLight.dismiss();
                            }
                        });

                        // The lamp icon and the switch inside the popup share one listener that
                        // toggles group power the same way as the main switch.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //开关
                                String powerValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
                                sendMqttControlDevMsg(OID_POWER, "1".equals(powerValue) ? "0" : "1");
                            }
                        };
                        // The toggle goes through the group overload, so the stored power and the
                        // main-screen icons change with it.
                        ivTempIcon.setOnClickListener(onClickListener);
                        ivTempOnOff.setOnClickListener(onClickListener);
                    }
                })
                .create();

        popOutShadow(qpwTempLight);
        qpwTempLight.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    /**
     * Opens a member's detail screen. RouterUtil picks a fragment for the device. In stacked mode
     * that fragment is pushed; otherwise a FullFrameLayoutActivity is started with the bean and
     * is_pop false, and the fragment only serves as the null check.
     */
    private void showDevicePopupWindow(DeviceViewBean deviceViewBean) {
        // Without an etype there is nothing to route on, so a toast replaces navigation.
        if (deviceViewBean == null || deviceViewBean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }

        BaseSupportBackFragment supportFragment = RouterUtil.getDeviceFragment(deviceViewBean);

        if (supportFragment != null) {
            if (isPop) {
                start(supportFragment);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                bundle.putBoolean("is_pop", false);
                bundle.putBoolean("is_preset", false);
                startActivity(FullFrameLayoutActivity.class, bundle);
            }
        } else {
            BdToastUtil.show("暂无此类型设备详情页");
        }

    }

    /**
     * Dims the whole activity window to half opacity while the popup is shown and puts it back to
     * full opacity on dismiss.
     */
    private void popOutShadow(PopupWindow popupWindow) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        //设置背景颜色变暗
        lp.alpha = 0.5f;
        // The attributes must be set back on the window for the alpha change to take effect.
        mActivity.getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //隐藏时背景修改回来
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Group-level send: sends under the group epid, stores the value locally so refreshes and
     * later openings of the page start from it, then refreshes the matching group control through
     * the deferral logic.
     */
    public void sendMqttControlDevMsg(String oid, String value) {
        // 更新本地的灯状态 用于：重新刷新页面的初始状态
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), oid, value);
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), oid, value);
        // Refreshes only for power, brightness and temperature ids; others fall through the switch
        // in updateDeviceUI.
        updateDeviceUI(oid);
    }

    /**
     * Raw send to any endpoint, with no local state change and no refresh.
     */
    public void sendMqttControlDevMsg(String epid, String oid, String value) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, value);
    }

    /**
     * fastjson serializes the HSL bean through its getters into a JSON object with h, s and l
     * fields and sends it as the value string. Nothing is stored locally.
     */
    public void sendMqttControlDevMsg(String oid, HSL hsl) {
        String valueStr = JSON.toJSONString(hsl);
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), oid, valueStr);
    }

    /**
     * Sends the object itself under object id "4", the same id as OID_COLORED_HSL, and stores its
     * toString() text under the group epid. No UI refresh follows.
     */
    public void sendMqttControlDevMsg(Object value) {
        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "4", value.toString());
        BusinessHandle.getInstance(mActivity).controlDevMsg(mDeviceViewBean.getEpid(), "4", value);
    }

    /**
     * Asks BusinessHandle to drop a member from this group; the member epid comes first, then the
     * group epid.
     */
    private void sendMqttMinusDevice(String deviceEpid) {
        BusinessHandle.getInstance(mActivity).groupDelDev(deviceEpid, mDeviceViewBean.getEpid());
    }

    // 编组成员移除
    private void groupRemoveMember(String groupEpid, String memberEpid) {
        // On success the whole membership is reloaded. A failure shows a toast, and network errors
        // are ignored.
        AoogeeApi.getInstance().groupMemberDelete(mActivity, groupEpid, memberEpid, new RequestCallBack() {
            @Override
            public void onSuccess(String method, Object o) throws Exception {
                getMemberListByHttp(mDeviceViewBean.getEpid());
            }

            @Override
            public void onFailure(String method, Object o) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }


    /**
     * Refreshes the group control for one object id unless a popup slider was released within the
     * last 2000 ms. Trace: release at T, echo at T+100 queues the id and posts a run for T+1700.
     * That run is still inside the window, so it reposts for T+3300, where the refresh finally
     * happens.
     */
    private void updateDeviceUI(String oid) {
        // 距上次拖动调节超过 2 秒才立即刷新，否则延迟 1.6 秒再刷新
        if (System.currentTimeMillis() - updateTime > 2000) {
            // Power repaints the switch and arc; brightness and colour temperature share
            // updateProgressUI.
            switch (oid) {
                case OID_POWER:
                    updatePowerUI();
                    break;

                case OID_BRIGHTNESS:
                case OID_COLOR_TEMP:
                    updateProgressUI();
                    break;
            }
        } else {
            // Each id is queued once, so repeated echoes of the same id within the window do not
            // repeat its refresh.
            if (!queue.contains(oid)) {
                queue.add(oid);
            }

            // Only one deferred run stays pending; a later echo pushes it back to 1600 ms after
            // itself.
            mHandler.removeCallbacks(updateRunnable);

            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // The run replays every queued id through updateDeviceUI, so power and
                    // progress both refresh if both were deferred.
                    for (int i = 0; i < queue.size(); i++) {
                        updateDeviceUI(queue.get(i));
                    }
                }
            };

            mHandler.postDelayed(updateRunnable, 1600);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending run keeps a deferred refresh from reaching views after the fragment
        // is destroyed.
        mHandler.removeCallbacks(updateRunnable);
    }

    /**
     * Repaints group power from the store. When the group has no brightness stored, the first
     * member's brightness is used. When power is on, the arc is clamped to 0 to 100, so 130 shows
     * 100 and -4 shows 0. When power is off, the arc is zeroed and group brightness is stored as
     * "0", so a later updateProgressUI also reads 0.
     */
    private void updatePowerUI() {
        String powerValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        String lightValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);


        if (StringUtils.isEmpty(lightValue)) {
            // Index and null failures here are only logged, and lightValue keeps whatever it held
            // before.
            try {
                if (mList.size() > 0) {
                    String firstDeviceEpid = mList.get(0).getEpid();
                    lightValue = MyApplication.getInstance().getCurrentDeviceState(firstDeviceEpid, OID_BRIGHTNESS);
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        if ("1".equals(powerValue)) {
            mIsPowerOn = true;
            // Precondition: when power is "1", some brightness must be stored for the group or its
            // first member, since parseInt needs a number.
            int light = Integer.parseInt(lightValue);
            if (light < 0) {
                arcBrightness.setProgress(0);
            } else if (light <= 100) {
                arcBrightness.setProgress(light);
            } else if (light > 100) {
                arcBrightness.setProgress(100);
            }

            ivBtn.setImageResource(R.mipmap.ic_btn_new_on);
            ivPower.setImageResource(R.mipmap.ic_scene_light_on);
        } else {
            mIsPowerOn = false;
            arcBrightness.setProgress(0);
            // Storing "0" keeps the brightness read by updateProgressUI and the popups consistent
            // with the off state.
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS, "0");
            ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
            ivPower.setImageResource(R.mipmap.ic_scene_light_off);
        }

        // This section runs only while the temperature popup is open. It also pushes the value
        // into rpColorBrightness when a colour popup was built earlier.
        if (qpwTempLight != null && qpwTempLight.isShowing()) {
            if ("1".equals(powerValue)) {
                int light = Integer.parseInt(lightValue);
                if (rpColorBrightness != null) {
                    rpColorBrightness.setProgress(light);
                }
                if (rpTempBrightness != null) {
                    rpTempBrightness.setProgress(light);
                }

                ivTempIcon.setImageResource(R.mipmap.ic_scene_light_on);
                ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_on);
            } else {
                if (rpColorBrightness != null) {
                    rpColorBrightness.setProgress(0);
                }
                if (rpTempBrightness != null) {
                    rpTempBrightness.setProgress(0);
                }

                ivTempIcon.setImageResource(R.mipmap.ic_scene_light_off);
                ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_off);
            }
        }

    }

    /**
     * Repaints brightness and, for open popups, the temperature and brightness bars. It derives
     * power from brightness: a stored negative value forces the off state, and whatever mIsPowerOn
     * then holds is written back as the group's power. For example, stored "45" with mIsPowerOn
     * true shows 45 % and keeps power "1".
     */
    private void updateProgressUI() {
        // kai guan
        String powerValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_POWER);
        // liang du
        String lightValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_BRIGHTNESS);
        // se wen
        String tempValue = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), OID_COLOR_TEMP);

        if (!StringUtils.isEmpty(lightValue)) {
            // Values above 100 show 100 % and values below 0 show 0 %; for example, "120" shows
            // 100 % and "-1" shows 0 %.
            int light = Integer.parseInt(lightValue);
            if (light >= 0 && light <= 100) {
                arcBrightness.setProgress(light);
                tvBrightnessProgress.setText(light + " %");
            } else if (light > 100) {
                arcBrightness.setProgress(100);
                tvBrightnessProgress.setText(100 + " %");
            } else {
                arcBrightness.setProgress(0);
                tvBrightnessProgress.setText(0 + " %");

                mIsPowerOn = false;
                ivBtn.setImageResource(R.mipmap.ic_btn_new_off);
                ivPower.setImageResource(R.mipmap.ic_scene_light_off);
            }

            // Written for every non-empty brightness, so calling this before updatePowerUI would
            // persist a stale mIsPowerOn.
            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(),
                    OID_POWER, mIsPowerOn ? "1" : "0");
        } else {
            // Empty brightness zeroes the arc and clears the flag but leaves the stored power and
            // the percent label unchanged.
            arcBrightness.setProgress(0);
            mIsPowerOn = false;
        }

        if (qpwTempLight != null && qpwTempLight.isShowing()) {
            if (!(StringUtils.isEmpty(tempValue))) {
                // Same Kelvin-to-arc mapping as showTempLightPop; for example, "3000" gives 5.
                int stemp = (Integer.parseInt(tempValue) - 2500) / 100;
                asbTemp.setProgress(stemp);
            } else {
                asbTemp.setProgress(0);
            }
        }

        // While the colour popup is open, its bar, and the temperature popup's views if they were
        // built earlier, follow brightness when power is "1" and drop to 0 otherwise.
        if (qpwColoredLight != null && qpwColoredLight.isShowing()) {
            if (!StringUtils.isEmpty(lightValue) && powerValue.equals("1")) {
                int light = Integer.parseInt(lightValue);
                if (rpColorBrightness != null) {
                    rpColorBrightness.setProgress(light);
                }
                if (rpTempBrightness != null) {
                    rpTempBrightness.setProgress(light);
                }

                if (ivTempIcon != null) {
                    ivTempIcon.setImageResource(R.mipmap.ic_scene_light_on);
                }
                if (ivTempOnOff != null) {
                    ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_on);
                }
            } else {
                if (rpColorBrightness != null) {
                    rpColorBrightness.setProgress(0);
                }
                if (rpTempBrightness != null) {
                    rpTempBrightness.setProgress(0);
                }
                if (ivTempIcon != null) {
                    ivTempIcon.setImageResource(R.mipmap.ic_scene_light_off);
                }
                if (ivTempOnOff != null) {
                    ivTempOnOff.setImageResource(R.mipmap.ic_btn_new_off);
                }
            }

        }
    }

    /**
     * Redraws the first member row whose epid matches the echo, and only for power or brightness
     * ids. The echoed value is not used here, because the row's convert reads its values from the
     * state store.
     */
    private void updateMemberUI(MqttCmd cmd) {
        String ep = cmd.getEpid();
        String oid = cmd.getOid();
        String val = cmd.getVal();

        for (int i = 0; i < mList.size(); i++) {
            if (ep.equals(mList.get(i).getEpid())) {
                if (OID_POWER.equals(oid)) {
                    mAdapter.notifyItemChanged(i);
                    break;
                } else if (OID_BRIGHTNESS.equals(oid)) {
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Handles the return from UpdateDeviceGroupActivity. RESULT_OK brings back the edited group
     * bean, and only the title is refreshed here; result code 3 pops this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_UPDATE_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned bean replaces mDeviceViewBean, so later sends and reloads use its
                // epid.
                mDeviceViewBean = (DeviceViewBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
                mMyActionBar.setTitle(mDeviceViewBean.getName());
            } else if (resultCode == 3) {
                pop();
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_light_group;
    }


    /**
     * Member rows: picks an icon by etype and model, shows brightness for etype 2 members whose
     * ctype is not 1, and sets the switch image from the member's stored power.
     */
    class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, DeviceViewBean item) {
            // etype is kept as hexadecimal text and parsed base 16; for example, "0A" gives 10.
            int eType = Integer.parseInt(item.getEtype(), 16);
            if (eType == 2) {
                baseViewHolder.setImageResource(R.id.iv, CommonToolUtils.getDoIconBeanByDev(item).getImgPath());
            } else if ("0x010A8601".equals(item.getModel())) {
                baseViewHolder.setImageResource(R.id.iv, CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());
            } else {
                // etype 3 rows use the curtain icon helper, except for one model, which falls
                // through to the asset icon loaded by Glide.
                if (eType == 3 && !"0x01038601".equals(item.getModel())) {
                    // 窗帘图标单独处理
                    baseViewHolder.setImageResource(R.id.iv, CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
                } else {
                    GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()),
                            ((ImageView) baseViewHolder.getView(R.id.iv)));
                }
            }

            baseViewHolder.setText(R.id.tv_title, item.getName());
            if (eType == 2) {
                String deviceLight = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_BRIGHTNESS);
                // A missing brightness reads as 0 %.
                if (StringUtils.isEmpty(deviceLight)) {
                    deviceLight = "0";
                }

                if (Integer.parseInt(item.getCtype()) != 1) {
                    baseViewHolder.setText(R.id.tv_content, "亮度：" + deviceLight + "%");
                    baseViewHolder.setVisible(R.id.tv_content, true);
                } else {
                    baseViewHolder.setGone(R.id.tv_content, true);
                }
            }


            // Only a stored "1" shows the on image; empty or any other value shows off.
            String stateValue = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), OID_POWER);
            if ("1".equals(stateValue)) {
                baseViewHolder.setImageResource(R.id.iv_btn, R.mipmap.ic_btn_new_on);
            } else {
                baseViewHolder.setImageResource(R.id.iv_btn, R.mipmap.ic_btn_new_off);
            }
        }
    }

    /**
     * Control rows reuse the member row layout with swiping disabled and the switch hidden, so
     * taps reach the handler only through ll_content.
     */
    class GroupAdapter extends BaseQuickAdapter<GroupBean, BaseViewHolder> {

        public GroupAdapter(int layoutResId, List<GroupBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, GroupBean item) {
            SwipeMenuLayout swipeMenuLayout= baseViewHolder.getView(R.id.sml);
            swipeMenuLayout.setSwipeEnable(false);
            baseViewHolder.setImageResource(R.id.iv, item.getImg());
            baseViewHolder.setText(R.id.tv_title, item.getName());
            // Shows devCnt, the count text set when the row was built or reloaded, followed by the
            // unit suffix.
            baseViewHolder.setText(R.id.tv_content, item.getDevCnt() + "台设备");
            baseViewHolder.setGone(R.id.iv_btn, true);

        }
    }

    /**
     * One control row: id is GROUP_ID_COLOR or GROUP_ID_TEMP, img a drawable resource id, devCnt
     * the member count as text.
     */
    class GroupBean implements Serializable {
        private int id;
        private int img;
        private String name;
        private String devCnt;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDevCnt() {
            return devCnt;
        }

        public void setDevCnt(String devCnt) {
            this.devCnt = devCnt;
        }
    }

    /**
     * Hue, saturation and lightness carried as strings; fastjson serializes it in the HSL send
     * overload, and the Object overload passes it as is.
     */
    static class HSL implements Serializable {
        private String h;
        private String s;
        private String l;

        public HSL(String h, String s, String l) {
            this.h = h;
            this.s = s;
            this.l = l;
        }

        public String getH() {
            return h;
        }

        public void setH(String h) {
            this.h = h;
        }

        public String getS() {
            return s;
        }

        public void setS(String s) {
            this.s = s;
        }

        public String getL() {
            return l;
        }

        public void setL(String l) {
            this.l = l;
        }
    }

}
