/*
 * Shows the keys of a CT10 panel as a two-column grid and lets the user bind, unbind or rename
 * what each key controls. initData builds one row per entry in the panel's device list, then
 * overlays the bindings fetched from the server. A long-press stores the row index in ct10KeyId,
 * which every later step uses: the menus, the bind activity's result, and the MQTT and HTTP
 * requests. Changes go out two ways at once: as MQTT requests posted on EventBus with a type code,
 * and as HTTP updates whose success redraws the row.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.UiBindListResBean;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.Ct10LightBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.CT10LightAdapter;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceCt10CurtainFragment extends BaseSupportBackFragment {
    View vStatusBar;
    MyActionBar mMyActionBar;
    ImageView ivRefreshOffline;
    ImageView ivTop;
    MyLoadStateView mMyLoadStateView;
    RecyclerView recyclerView;

    /**
     * When true, the back button pops this fragment and swipe-back is enabled; when false, back
     * finishes the host activity instead.
     */
    private boolean isPop;
    /**
     * True when embedded in another screen, in which case initView hides the status bar and action
     * bar.
     */
    private boolean isFragment;
    /**
     * Online state of the panel; "1" adds the offline suffix to the title.
     */
    private String isOffLine;
    /**
     * Row position equals the key index sent in MQTT and HTTP requests, so the list must keep the
     * device-list order built in initData.
     */
    List<Ct10LightBean> mCt10CurtainList = new ArrayList<>();
    CT10LightAdapter mCt10CurtainAdapter;
    DeviceViewBean deviceViewBean;
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String IS_POP = "is_pop";
    public static final String IS_FRAGMENT = "is_fragment";
    private static final int REQUEST_CODE_BIND_DEVICE = 105;
    /**
     * Index of the last long-pressed row, or -1 before any. It is saved in instance state so a
     * result from the bind activity still targets the same row after recreation.
     */
    int ct10KeyId = -1;
    private static final String STATE_CT10_KEY_ID = "state_ct10_key_id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored early so onActivityResult, which can run before the list is rebuilt, sees
            // the row chosen before recreation.
            ct10KeyId = savedInstanceState.getInt(STATE_CT10_KEY_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CT10_KEY_ID, ct10KeyId);
    }

    @Override
    public void onMoonEvent(MessageEvent moonEvent) {
        super.onMoonEvent(moonEvent);
        switch (moonEvent.getType()) {
            // Refreshes the offline suffix in the title when an online-state event arrives.
            case 4376:
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
                mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // The title built in initTitle needs this value, so it must be set before initView runs.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        // A missing flag defaults to pop mode with swipe-back on.
        isPop = bundle.getBoolean(IS_POP, true);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        setSwipeBackEnable(isPop);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void initView(View view) {
        initTitle();
        recyclerView = findView(R.id.recyclerView);
        vStatusBar = findView(R.id.statusBar);
        if (isFragment) {
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }
        mMyLoadStateView = findView(R.id.myLoadStateView);
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);
        ivTop = findView(R.id.iv_top);
        ivTop.setOnClickListener(this);
    }

    private void initTitle() {
        mMyActionBar = findView(R.id.myActionBar);
        // The title is the device name, with the offline suffix added only when isOffLine is "1".
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });

        // The more button is shown only to accounts with edit permission, though its click
        // listener is always set.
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
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }

    @Override
    public void initData() {
        // handleData builds the rows and handleView then starts the server fetch and creates the
        // adapter; the fetch callback refreshes through updateAdapter once the adapter exists.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Cleared first so running initData again does not duplicate rows.
                mCt10CurtainList.clear();
                for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                    DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);
                    Ct10LightBean ct10Bean = new Ct10LightBean();
                    ct10Bean.setEpid(deviceIBean.getEpid());
                    // Each row starts unbound: its key index is its position, it has icon index
                    // "255", no device and type "0", until the server bindings overlay it.
                    ct10Bean.setIndex(String.valueOf(i));
                    ct10Bean.setIconIndex("255");
                    ct10Bean.setDeviceViewBean(null);
                    ct10Bean.setType("0");
                    mCt10CurtainList.add(ct10Bean);
                }
            }

            @Override
            public void handleView() {
                getCt10CurtainList(deviceViewBean.getEpid());
                initAdapter();
            }
        });
    }

    private void initAdapter() {
        // The load state below shows 2 when there are no rows and 0 otherwise.
        boolean isDataEmpty = mCt10CurtainList.size() == 0;
        recyclerView.setVisibility(View.VISIBLE);
        mCt10CurtainAdapter = new CT10LightAdapter(R.layout.item_ct10_curtain, mCt10CurtainList);
        recyclerView.setAdapter(mCt10CurtainAdapter);
        mCt10CurtainAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Ct10LightBean ct10Bean = (Ct10LightBean) adapter.getItem(position);
                DeviceViewBean viewBean = ct10Bean.getDeviceViewBean();
                // Only bound rows open a detail screen; unbound rows show a toast.
                if (viewBean != null) {
                    goDeviceDetail(viewBean);
                } else {
                    BdToastUtil.show("还未绑定设备");
                }
            }
        });

        mCt10CurtainAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                Ct10LightBean ct10Bean = (Ct10LightBean) adapter.getItem(position);
                DeviceViewBean viewBean = ct10Bean.getDeviceViewBean();
                // Recorded before the menu opens because every menu action reads ct10KeyId rather
                // than the position.
                ct10KeyId = position;
                showCt10DeviceMenu(viewBean, deviceViewBean.getGwMac());
                return true;
            }
        });
        // Guarded so that repeated calls do not stack spacing decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        recyclerView.setLayoutManager(layoutManager);
        mMyLoadStateView.showLoadStateView(isDataEmpty ? 2 : 0);
    }

    @Override
    public void viewClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh_offline:
                // The refresh icon rotates, and a status query for the panel is posted over MQTT.
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
            default:
                break;
        }
    }

    protected void goDeviceDetail(DeviceViewBean viewBean) {
        // The detail screen is started from the parent fragment when there is one, so it opens on
        // the parent's stack rather than inside this embedded fragment.
        Fragment parentFragment = getParentFragment();
        // A device with no etype cannot be routed, so it gets the same toast as a missing device.
        if (viewBean == null || viewBean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }
        BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(viewBean);
        if (parentFragment instanceof BaseSupportBackFragment) {
            ((BaseSupportBackFragment) parentFragment).start(fragment);
        } else if (parentFragment instanceof BaseSupportFragment) {
            ((BaseSupportFragment) parentFragment).start(fragment);
        } else {
            start(fragment);
        }
    }

    /**
     * The deviceViewBean parameter hides the field: here it is the device bound to the pressed key
     * and may be null, while gwMac is the panel's gateway.
     */
    private void showCt10DeviceMenu(DeviceViewBean deviceViewBean, final String gwMac) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_ct10_device_menu, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity).setView(view).setAnimationStyle(R.style.animUp).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        popOutShadow(menuPw);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });
        TextView tvModify = view.findViewById(R.id.tv_modify);
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Renaming requires a bound device, so an unbound row gets a toast instead of the
                // name menu.
                if (mCt10CurtainList.get(ct10KeyId).getDeviceViewBean() == null) {
                    BdToastUtil.show("请先绑定场景，再修改图标");
                } else {
                    showCt10TextMenu();
                }
            }
        });
        TextView tvBind = view.findViewById(R.id.tv_bind);
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                Bundle bundle = new Bundle();
                // The current binding, if any, is passed so the picker can preselect it; the
                // result comes back in onActivityResult under REQUEST_CODE_BIND_DEVICE.
                if (deviceViewBean != null) {
                    bundle.putSerializable("key_device_bean", deviceViewBean);
                }
                bundle.putString("key_gw_mac", gwMac);
                bundle.putString("key_etype", "03");
                bundle.putBoolean("key_show_group", false);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, REQUEST_CODE_BIND_DEVICE);
            }
        });
        TextView tvUnbind = view.findViewById(R.id.tv_unbind);
        tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // The row is cleared locally before the server delete, so the grid shows it as
                // unbound even if the request fails.
                sendMqttUnbindDevice();
                mCt10CurtainList.get(ct10KeyId).setType("0");
                mCt10CurtainList.get(ct10KeyId).setDeviceViewBean(null);
                deleteCt10Bind(ct10KeyId);
            }
        });

        // Unbound rows offer only binding; bound rows also get unbind and modify, and the bind
        // entry is relabelled as changing the binding.
        if (mCt10CurtainList.get(ct10KeyId).getDeviceViewBean() == null) {
            tvUnbind.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
        } else {
            tvUnbind.setVisibility(View.VISIBLE);
            tvModify.setVisibility(View.VISIBLE);
            tvBind.setText("更改绑定");
        }
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    private void showCt10TextMenu() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_recyclerview, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity).setView(view).setAnimationStyle(R.style.animUp).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        RecyclerView listView = view.findViewById(R.id.recyclerView);
        List<String> nameList = new ArrayList<>();
        // The choices are the four strings "20" to "23"; the adapter shows their display names,
        // and the chosen string itself is sent as the icon index.
        for (int i = 20; i < 24; i++) {
            nameList.add(String.valueOf(i));
        }
        Ct10CurtainNameAdapter nameAdapter = new Ct10CurtainNameAdapter(R.layout.item_image_text, nameList);
        listView.setAdapter(nameAdapter);
        nameAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (menuPw != null) {
                    menuPw.dismiss();
                }
                if (mCt10CurtainList.get(ct10KeyId).getDeviceViewBean() == null) {
                    BdToastUtil.show("请先绑定设备，再修改名字");
                } else {
                    String iconIndex = (String) adapter.getItem(position);
                    // For example, choosing the third item for key 1 sends state "1", index "22",
                    // key "1" over MQTT. The row then takes icon "22" and type "1" before the
                    // server update.
                    sendMqttBindUI("1", iconIndex, String.valueOf(ct10KeyId));
                    mCt10CurtainList.get(ct10KeyId).setIconIndex(String.valueOf(iconIndex));
                    mCt10CurtainList.get(ct10KeyId).setType("1");
                    updateCt10Device(ct10KeyId);
                }
            }
        });
        listView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        listView.addItemDecoration(new SpaceItemDecoration(8));
        popOutShadow(menuPw);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw != null) {
                    menuPw.dismiss();
                }
            }
        });
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);

    }

    private void popOutShadow(PopupWindow pop) {
        // Dims the whole window to half opacity while a popup is open; the dismiss listener set
        // here brings it back to full opacity.
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        pop.setOnDismissListener(new ShadowDismissListener());
    }


    /**
     * Restores window opacity to 1 whichever way the popup closes, whether by cancel, an item
     * choice or touching outside.
     */
    private class ShadowDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1f;
            getActivity().getWindow().setAttributes(params);
        }
    }

    private void startAnimationOnce(ImageView targetView) {
        // The icon is made visible and set rotating; nothing in this class stops the animation.
        Animation rotateAnimator = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        rotateAnimator.setRepeatMode(Animation.INFINITE);
        targetView.setVisibility(View.VISIBLE);
        targetView.startAnimation(rotateAnimator);
    }

    private void sendMqttSearchDevStatusMsg() {
        // The request is built for the panel's epid and handed off through EventBus with type 4611
        // rather than sent directly.
        MqttRequestSearch mqttRequestSearch_scene = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(deviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch_scene));
    }

    public void sendMqttControlDevMsg(String epid, String deviceIid, String deviceStatus) {
        // Posted with type 4612; the request is built from epid, status and device id in that
        // argument order.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, deviceStatus, deviceIid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    private void sendMqttBindUI(String state, String index, String key) {
        // Posted with type 4609, the same type as the device bind and unbind requests.
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getCt10BindUI(deviceViewBean.getEpid(), state, index, key);
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }

    public void sendMqttBindDevice(String epid, String actor, String key) {
        // Looks up the device being bound by its epid; this local variable hides the panel field.
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(actor);
        // The close value is "250" by default and empty for devices whose control type is "10" or
        // "11"; for example, control type "10" sends close "".
        String close = "250";
        if ("10".equals(deviceViewBean.getCtrlType()) || "11".equals(deviceViewBean.getCtrlType())) {
            close = "";
        }
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getMqttBindDevice(epid, actor, key, close);
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }

    public void sendMqttUnbindDevice() {
        // Unbinding reuses the bind request with actor "1", close "255" and the current key index.
        MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).getMqttBindDevice(deviceViewBean.getEpid(), "1", String.valueOf(ct10KeyId), "255");
        EventBus.getDefault().post(new MessageEvent(4609, requestBase));
    }


    /**
     * Does nothing before initAdapter has created the adapter; otherwise it redraws every row and
     * updates the empty state.
     */
    private void updateAdapter() {
        if (mCt10CurtainAdapter != null) {
            mCt10CurtainAdapter.notifyDataSetChanged();
            boolean isDataEmpty = mCt10CurtainList.size() == 0;
            mMyLoadStateView.showLoadStateView(isDataEmpty ? 2 : 0);
        }
    }

    /**
     * The grid of name choices: its image view is hidden and its text is the CT10 name looked up
     * for each index string.
     */
    private class Ct10CurtainNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public Ct10CurtainNameAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setGone(R.id.img, true);
            helper.setText(R.id.text, CommonToolUtils.getCt10DeviceName(item));
        }
    }

    private void getCt10CurtainList(String epid) {
        AoogeeApi.getInstance().getTempScenePadList(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String s, Object o) throws Exception {
                UiBindListResBean resBean = (UiBindListResBean) o;
                // Only status "0" applies the bindings; any other status leaves the rows as built
                // in initData.
                if ("0".equals(resBean.getStatus())) {
                    for (int i = 0; i < resBean.getUiBindList().size(); i++) {
                        PanelUpdateReqBean bean = resBean.getUiBindList().get(i);
                        // The binding's index string picks the row, so index "3" updates the
                        // fourth row.
                        Ct10LightBean ct10Bean = mCt10CurtainList.get(Integer.parseInt(bean.getIndex()));
                        ct10Bean.setIconIndex(bean.getIconIndex());
                        // Reset to unbound first, so an actor that is empty or not found locally
                        // leaves the row with only its icon index.
                        ct10Bean.setType("0");
                        if (!StringUtils.isEmpty(bean.getActor())) {
                            DeviceViewBean viewBean = IndexUtil.getDeviceByEpid(bean.getActor());
                            if (viewBean != null) {
                                ct10Bean.setDeviceViewBean(viewBean);
                                ct10Bean.setIconIndex(bean.getIconIndex());
                                ct10Bean.setType("1");
                            }
                        }
                        // Writes back the same object read above, which keeps the row at its
                        // position.
                        mCt10CurtainList.set(Integer.parseInt(bean.getIndex()), ct10Bean);
                    }
                    updateAdapter();
                }
            }

            @Override
            public void onFailure(String s, Object o) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * The row must already hold a bound device, since its name and epid are read; both callers
     * check this before calling.
     */
    private void updateCt10Device(final int key) {
        Ct10LightBean lightBean = mCt10CurtainList.get(key);
        final PanelUpdateReqBean req = new PanelUpdateReqBean();
        req.setEpid(lightBean.getEpid());
        // The index comes from ct10KeyId, which both callers also pass as key.
        req.setIndex(String.valueOf(ct10KeyId));
        req.setName(lightBean.getDeviceViewBean().getName());
        req.setActor(lightBean.getDeviceViewBean().getEpid());
        req.setIconIndex(lightBean.getIconIndex());
        req.setType(lightBean.getType());
        AoogeeApi.getInstance().tempScenePadUpdate(mActivity, req, new RequestCallBack() {
            @Override
            public void onSuccess(String s, Object o) throws Exception {
                EntityBase222 result = (EntityBase222) o;
                if ("0".equals(result.getStatus())) {
                    if (mCt10CurtainAdapter != null) {
                        // Only the edited row is redrawn; its icon and type were already changed
                        // locally before the request.
                        mCt10CurtainAdapter.notifyItemChanged(key);
                    }
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String s, Object o) {
                // The failure payload is read as a result entity so its message can be shown.
                EntityBase222 result = (EntityBase222) o;
                BdToastUtil.show(result.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("绑定错误");
            }
        });
    }

    private void deleteCt10Bind(final int key) {
        // Deletes the server binding for this panel key; on success only that row is redrawn, as
        // the caller has already reset it.
        AoogeeApi.getInstance().tempScenePadDelete(mActivity, deviceViewBean.getEpid(), String.valueOf(key), new RequestCallBack() {
            @Override
            public void onSuccess(String s, Object o) throws Exception {
                EntityBase222 result = (EntityBase222) o;
                if ("0".equals(result.getStatus())) {
                    if (mCt10CurtainAdapter != null) {
                        mCt10CurtainAdapter.notifyItemChanged(key);
                    }
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String s, Object o) {
                EntityBase222 result = (EntityBase222) o;
                BdToastUtil.show(result.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("解绑错误");
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_BIND_DEVICE == requestCode && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen device under the same key this fragment uses for its
            // own arguments.
            DeviceViewBean bean = (DeviceViewBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
            if (bean != null) {
                // The MQTT bind is sent first; the local row is then set to the new device, and
                // the server update below sends that device with the row's current icon and type.
                sendMqttBindDevice(deviceViewBean.getEpid(), bean.getEpid(), String.valueOf(ct10KeyId));
                try {
                    // After recreation the list may still be empty while the rows are rebuilt, so
                    // the row write can fail and is caught here.
                    mCt10CurtainList.get(ct10KeyId).setDeviceViewBean(bean);
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }
            }
            // When no device came back, the request is sent only if the row already holds a bound
            // device; a row not yet loaded again after a recreate is skipped.
            if (ct10KeyId < mCt10CurtainList.size() && mCt10CurtainList.get(ct10KeyId).getDeviceViewBean() != null) {
                updateCt10Device(ct10KeyId);
            }
        }
    }
}
