/*
 * Shows a smart-home panel device as a grid of its keys. A tap sends a control message for that
 * key, and a long press opens key configuration. Setup runs initParams, initView, then initData.
 * initData builds the key list mList from the IndexUtil cache and the device's command count, or
 * for the FK20 model from a key count fetched over HTTP, and then creates the adapter.
 * getPanelData then applies the server's names and bindings to mList and writes it back to the
 * cache. Event-bus messages and returning activities refresh the title, reload the cached list or
 * fetch again, all through the shared deviceViewBean.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.GetFK20CapResBean;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.DevicePanelConfigActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevicePanelFragment extends BaseSupportBackFragment {

    /**
     * Sent as the oid of every key-press control message; the value sent with it is the key
     * position.
     */
    private static final String OID_CONTROL = "1";
    /**
     * Argument key for the serialized DeviceViewBean; every later step dereferences that bean, so
     * it must be present.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    public static final String IS_FRAGMENT = "is_fragment";
    private static final int REQUEST_CODE_CONFIG = 101;
    private static final int REQUEST_CODE_UPDATE_DEVICE = 102;

    RecyclerView recyclerView;
    private boolean isPop;
    private boolean isFragment;
    DeviceViewBean deviceViewBean;
    /**
     * Shared list of key entries: initData or getFK20CapByHttp fills it, the adapter shows it,
     * getPanelData updates it by index and stores it in the IndexUtil cache.
     */
    List<PanelBtnBean> mList = new ArrayList<>();
    PanelAdapter mAdapter;
    MyLoadStateView myLoadStateView;
    /**
     * Holds "1" when the device is reported offline; updateTitle compares only against "1".
     */
    private String isOffLine;
    /**
     * Also sets the grid column count (half of it) and the key count passed to the config screen.
     */
    private int fk20KeyNum;//FK20面板按键个数
    private int fk20KeyCombine;//FK20面板按键组合个数

    View vStatusBar, vTitle;
    ImageView ivRefreshOffline;
    MyActionBar mMyActionBar;


    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 4376) {
            updateTitle();
        } else if (event.getType() == 23) {
            updatePanelUI();
        } else if (event.getType() == 4387) {//重新获取FK20能力
            getFK20CapByHttp();
        } else if (event.getType() == 10) {//刷新面板
            getPanelData();
        }
    }

    @Override
    protected void initParams(Bundle arguments) {//传入的数据会在这里被提前获取
        super.initParams(arguments);
        // arguments must be non-null here; there is no fallback if the device bean is missing.
        deviceViewBean = (DeviceViewBean) arguments.getSerializable(KEY_DEVICE_BEAN);
        // is_pop defaults to true, so swipe-back and pop-on-back are on unless the caller turns
        // them off.
        isPop = arguments.getBoolean("is_pop", true);
        isFragment = arguments.getBoolean(IS_FRAGMENT, false);

        setSwipeBackEnable(isPop);
    }


    @Override
    public void initView(View rootView) {
        recyclerView = findView(R.id.recyclerView);
        vStatusBar = findView(R.id.statusBar);
        mMyActionBar = findView(R.id.myActionBar);

        // When embedded as a plain fragment, the status bar and action bar are hidden, so the
        // title and the more button are not shown.
        if (isFragment) {
            vStatusBar.setVisibility(View.GONE);
            mMyActionBar.setVisibility(View.GONE);
        } else {
            vStatusBar.setVisibility(View.VISIBLE);
            mMyActionBar.setVisibility(View.VISIBLE);
        }

        myLoadStateView = findView(R.id.myLoadStateView);
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        // The fragment itself is the listener; viewClickEvent handles this id.
        ivRefreshOffline.setOnClickListener(this);

        initTitle();
    }

    private void initTitle() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isPop the fragment pops from the stack; otherwise the hosting activity is
                // finished, and nothing happens if it is already detached.
                if (isPop) {
                    pop();
                } else if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        // The more button is shown only to accounts with edit permission.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();
        }
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                // The epid goes under the key that onActivityResult reads back; the result arrives
                // as REQUEST_CODE_UPDATE_DEVICE.
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });
    }

    private void updateTitle() {
        // Online state is read from the application each time, so the title follows whatever state
        // the app last stored.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        String isSleep = "";
        String model = deviceViewBean.getModel();
        // Three models get a sleep suffix and every other model gets an offline suffix; either is
        // appended only when isOffLine is "1". Example: name "Hall", model 0x01148601, offline "1"
        // gives "Hall (休眠)".
        switch (model) {
            case "0x010A8601":
            case "0x01128613":
            case "0x01148601":
                isSleep = " (休眠)";
                break;
            default:
                isSleep = " (离线)";
                break;
        }
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? isSleep : ""));//默认0是在线状态，1是离线状态
    }

    @Override
    public void initData() {
        // Puts the load state view into state 1; it goes back to 0 when a request finishes or
        // fails.
        myLoadStateView.showLoadStateView(1);

        if (deviceViewBean.getModel().equals("0x01128620")) {//如果是FK20先获取能力，重新设置adapter
            updateTitle();
            // For FK20 the list and adapter are built inside the capability callback, since the
            // key count is not known until it arrives.
            getFK20CapByHttp();
        } else {
            handleTimeConsumingOperation(new TimeConsumingOperationListener() {
                @Override
                public void handleData() {
                    // Builds one entry per device command: cached entries are used by position,
                    // and missing positions get a default. Example: 4 commands and 2 cached
                    // entries give the two cached entries, then "按键 3" and "按键 4" with indexes "2"
                    // and "3".
                    List<PanelBtnBean> panelListByEpid = IndexUtil.getPanelListByEpid(deviceViewBean.getEpid());
                    mList.clear();
                    if (panelListByEpid.size() <= 0) {
                        for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                            PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                            mList.add(panelBtnBean);
                        }
                    } else {
                        for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                            if (panelListByEpid.size() > i) {//已经有缓存了
                                mList.add(panelListByEpid.get(i));
                            } else {
                                PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                                mList.add(panelBtnBean);
                            }
                        }
                    }
                }

                @Override
                public void handleView() {
                    updateTitle();
                    // The adapter must exist before getPanelData, because updatePanelUI does
                    // nothing while mAdapter is null.
                    initAdapter();
                    getPanelData();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    private void initAdapter() {
        // Default grid is two columns with item_panel_btn. FK20 uses half its key count, for
        // example 8 keys give 4 columns. 0x01128601 uses one column, 0x01128606 uses three, and
        // the others keep two.
        int spanCount = 2;
        int layoutId = R.layout.item_panel_btn;
        if (deviceViewBean.getModel().equals("0x01128620")) {// FK20按键个数的一半作为列数
            spanCount = fk20KeyNum / 2;
            layoutId = R.layout.item_fk20_btn;
        } else if (deviceViewBean.getModel().equals("0x01128601") || deviceViewBean.getModel().equals("0x01128602")) {
            layoutId = R.layout.item_fm11_btn;
            if (deviceViewBean.getModel().equals("0x01128601")) {
                spanCount = 1;
            }
        } else if (deviceViewBean.getModel().equals("0x01128604")) {
            layoutId = R.layout.item_fk20_btn;
        } else if (deviceViewBean.getModel().equals("0x01128606")) {
            layoutId = R.layout.item_fk20_btn;
            spanCount = 3;
        }
        // The adapter wraps mList itself, so changes made to that list by index show on the next
        // refresh.
        mAdapter = new PanelAdapter(layoutId, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MyApplication.playBtnBeef();
                MyApplication.playVibrator();
                // These two models only show a toast. For the others, the grid position is sent as
                // the key value, so position 0 controls key "0".
                if (deviceViewBean.getModel().equals("0x01128613") || deviceViewBean.getModel().equals("0x010A8601")) {//这两种型号不支持手机按键控制
                    BdToastUtil.show("该设备不支持手机控制，请在设备上控制");
                } else {
                    sendMqttControlDevMsg(deviceViewBean.getEpid(), OID_CONTROL, String.valueOf(position));
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Long presses are always consumed, but open configuration only for accounts with
                // edit permission.
                if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    jumpToPanelConfig(position);
                }
                return true;
            }
        });
    }

    private void getFK20CapByHttp() {
        AoogeeApi.getInstance().getFK20Cap(mActivity, deviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                final EntityBase222 entityBase = (EntityBase222) result;
                // Only status "0" rebuilds the list and adapter. getPanelData is called after this
                // block whatever the status is.
                if ("0".equals(entityBase.getStatus())) {
                    try {
                        GetFK20CapResBean getFK20CapResBean = (GetFK20CapResBean) result;
                        // A null capability field or a response of another type falls back to 8
                        // keys with no combinations.
                        fk20KeyNum = Integer.parseInt(getFK20CapResBean.getCap().getKey().getNum());
                        fk20KeyCombine = Integer.parseInt(getFK20CapResBean.getCap().getKey().getCombine());
                    } catch (NullPointerException | ClassCastException e) {
                        fk20KeyNum = 8;
                        fk20KeyCombine = 0;
                    } finally {
                        // Same merge as in initData, but sized by the FK20 key count: cached
                        // entries by position, defaults for the rest.
                        List<PanelBtnBean> panelListByEpid = IndexUtil.getPanelListByEpid(deviceViewBean.getEpid());
                        mList.clear();
                        if (panelListByEpid.size() <= 0) {
                            for (int i = 0; i < fk20KeyNum; i++) {
                                PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                                mList.add(panelBtnBean);
                            }
                        } else {
                            for (int i = 0; i < fk20KeyNum; i++) {
                                if (panelListByEpid.size() > i) {//已经有缓存了
                                    mList.add(panelListByEpid.get(i));
                                } else {
                                    PanelBtnBean panelBtnBean = new PanelBtnBean("按键 " + (i + 1), String.valueOf(i));
                                    mList.add(panelBtnBean);
                                }
                            }
                        }
                        initAdapter();
                    }

                }
                getPanelData();
            }

            @Override
            public void onFailure(String requestCode, Object result) {

                // Both failure paths only reset the load state view; the list and adapter stay as
                // they were.
                myLoadStateView.showLoadStateView(0);
            }

            @Override
            public void onNetworkError() {
                myLoadStateView.showLoadStateView(0);
            }
        });
    }

    /**
     * 从服务器获取面板按键信息，并存入缓存
     */
    private void getPanelData() {
        AoogeeApi.getInstance().getPanelList(mActivity, deviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, final Object object) throws Exception {
                PanelListResBean panelListResBean = (PanelListResBean) object;
                if ("0".equals(panelListResBean.getStatus())) {
                    handleTimeConsumingOperation(new TimeConsumingOperationListener() {
                        @Override
                        public void handleData() {
                            // An empty server list is padded with defaults, one per device
                            // command, with action "255", which later skips device binding.
                            final List<PanelUpdateReqBean> virtualBtn_list = ((PanelListResBean) object).getKeypadList();
                            if (virtualBtn_list.size() == 0) {
                                for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                                    PanelUpdateReqBean virtualBtnBean = new PanelUpdateReqBean();
                                    virtualBtnBean.setEpid(deviceViewBean.getEpid());
                                    virtualBtnBean.setIndex(String.valueOf(i));
                                    virtualBtnBean.setName("按键 " + (i + 1));
                                    virtualBtnBean.setAction("255");
                                    virtualBtn_list.add(virtualBtnBean);
                                }
                            }
                            int size = virtualBtn_list.size();
                            // For FK20 this gives the smaller of the two counts. Example: 10
                            // server keys with fk20KeyNum 8 gives 8, so mList entries past the key
                            // count are never reached.
                            if (deviceViewBean.getModel().equals("0x01128620")) {//当是FK20是，初始化的map不为空，size按初始化的数量比较。如果实际map长度大于初始化的数量，则只能取初始化的数量
                                size = fk20KeyNum > size ? virtualBtn_list.size() : fk20KeyNum;
                            }
                            for (int i = 0; i < size; i++) {
                                PanelUpdateReqBean virtualBtnBean = virtualBtn_list.get(i);

                                // Each server entry is placed by its own index field, not by its
                                // list position, so every index must fall inside mList.
                                PanelBtnBean panelBtnBean = mList.get(Integer.parseInt(virtualBtn_list.get(i).getIndex()));
                                panelBtnBean.setName(virtualBtnBean.getName());
                                panelBtnBean.setActionBean(CommonToolUtils.getActionBeanById(Integer.parseInt(virtualBtnBean.getAction())));
                                if ("0x010A8601".equals(deviceViewBean.getModel())) {
                                    // Knob action applies only to model 0x010A8601; an empty value
                                    // maps to action 255.
                                    if (StringUtils.isEmpty(virtualBtnBean.getKnobAction())) {
                                        panelBtnBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(255));
                                    } else {
                                        panelBtnBean.setAbKnob(CommonToolUtils.getT31ActionBeanById(Integer.parseInt(virtualBtnBean.getKnobAction())));
                                    }
                                }
                                String actor = virtualBtnBean.getActor();
                                // Action 11 binds a scene. Without a dst it is looked up by this
                                // panel's gateway MAC and marked same-gateway. With a dst it is
                                // looked up by that epid and marked as another gateway. A scene
                                // that is not found leaves the entry unbound.
                                if (Integer.parseInt(virtualBtnBean.getAction()) == 11) {
                                    DeviceIBean sceneByMacVal;
                                    //场景
                                    if (StringUtils.isEmpty(virtualBtnBean.getDst())) {
                                        sceneByMacVal = IndexUtil.getSceneByMacVal(deviceViewBean.getGwMac(), actor);
                                        panelBtnBean.setSameGateway(true);
                                    } else {
                                        sceneByMacVal = IndexUtil.getSceneByEpidVal(virtualBtnBean.getDst(), actor);
                                        panelBtnBean.setSameGateway(false);
                                    }
                                    if (sceneByMacVal != null) {
                                        panelBtnBean.setDeviceIBean(sceneByMacVal);
                                    }
                                } else if (Integer.parseInt(virtualBtnBean.getAction()) != 255) {//如果是255则不构建设备信息
                                    // Any other action except 255 binds the device whose epid is
                                    // in actor, and is same-gateway only when both gateway MACs
                                    // match.
                                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(actor);
                                    if (deviceByEpid != null) {
                                        panelBtnBean.setDeviceViewBean(deviceByEpid);
                                        panelBtnBean.setSameGateway(deviceViewBean.getGwMac().equals(deviceByEpid.getGwMac()));
                                    }
                                }

                            }
                            // After padding, the list is empty only when the device has no
                            // commands; an empty cache entry is then stored.
                            if (virtualBtn_list.size() == 0) {
                                IndexUtil.setPanelListByEpid(deviceViewBean.getEpid(), new ArrayList<PanelBtnBean>());
                            } else {
                                // 查询到后把数据存入内存
                                IndexUtil.setPanelListByEpid(deviceViewBean.getEpid(), mList);
                            }
                        }

                        @Override
                        public void handleView() {
                            // Pushes the updated list to the adapter, then clears the loading
                            // state.
                            updatePanelUI(mList);

                            myLoadStateView.showLoadStateView(0);
                        }
                    });
                } else {
                    // A non-zero status shows the server's message and leaves the loading state
                    // unchanged.
                    BdToastUtil.show(((PanelListResBean) object).getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {

                myLoadStateView.showLoadStateView(0);
            }

            @Override
            public void onNetworkError() {
                myLoadStateView.showLoadStateView(0);
            }
        });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            // Starts the spinner on the refresh icon and asks for this device's current status.
            case R.id.iv_refresh_offline:
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
        }
    }

    private void jumpToPanelConfig(int position) {
        Bundle bundle = new Bundle();
        // The epid key string must match what DevicePanelConfigActivity reads; the FK20 key count
        // goes along with the position so the config screen knows the key range.
        bundle.putString("DevicePanelConfigActivikey_device_bean_epid", deviceViewBean.getEpid());
        bundle.putInt("key_position", position);
        bundle.putInt("key_fk20_num", fk20KeyNum);
        startActivityForResult(DevicePanelConfigActivity.class, bundle, REQUEST_CODE_CONFIG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    private void updatePanelUI() {
        // Replaces the field with the cached list, so later getPanelData updates act on this list
        // object.
        mList = IndexUtil.getPanelListByEpid(deviceViewBean.getEpid());
        updatePanelUI(mList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    private void updatePanelUI(List<PanelBtnBean> mList) {
        // The parameter shadows the field; before initAdapter has run the call does nothing.
        if (mAdapter != null) {
            mAdapter.setList(mList);
        }
    }

    private void startAnimationOnce(ImageView ivRefresh) {
        // Makes the icon visible and starts the rotation animation from the resource.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(Animation.INFINITE);
        ivRefresh.setVisibility(View.VISIBLE);
        ivRefresh.startAnimation(animation);
    }

    /**
     * 请求单个设备当前状态信息
     */
    private void sendMqttSearchDevStatusMsg() {
        // Requests only this panel's status, by its epid.
        BusinessHandle.getInstance(mActivity).getDevStatusMsg(deviceViewBean.getEpid());
    }

    /**
     * 发送设备控制消息
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        // Public so that other code can send an oid and value for any epid, not only this panel.
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
    }

    /**
     * Binds only the name into tv_name, so every layout chosen in initAdapter must contain that
     * view.
     */
    class PanelAdapter extends BaseQuickAdapter<PanelBtnBean, BaseViewHolder> {

        public PanelAdapter(int layoutResId, List<PanelBtnBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PanelBtnBean item) {
            ((TextView) helper.getView(R.id.tv_name)).setText(item.getName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Configuration results reload the cached list whatever the result code is.
        if (requestCode == REQUEST_CODE_CONFIG) {
            updatePanelUI();//重新加载按键列表
        } else if (requestCode == REQUEST_CODE_UPDATE_DEVICE) {
            if (resultCode == Activity.RESULT_OK) {
                // The detail screen returns either an epid or a whole serialized device. An epid
                // not found in IndexUtil keeps the previous deviceViewBean, and the title is then
                // shown as "已退网".
                String epid = data.getStringExtra("DeviceInfoDetailActivitkey_device_bean_epid");
                DeviceViewBean updatedDevice;
                // A null or empty epid extra makes the code read the serialized device extra
                // instead; data must be non-null whenever RESULT_OK is returned.
                if (StringUtils.isEmpty(epid)) {
                    DeviceViewBean tempDevice = (DeviceViewBean) data.getSerializableExtra("DeviceInfoDetailActivitkey_device_bean");
                    updatedDevice = tempDevice;
                } else {
                    updatedDevice = IndexUtil.getDeviceByEpid(epid);
                }

                // The previous device is kept when none is returned, so later calls can still
                // read its epid and model.
                if (updatedDevice != null) {//设备信息修改后手动更新标题
                    deviceViewBean = updatedDevice;
                    updateTitle();
                } else {
                    TextView tvTitle = findView(R.id.tv_title);
                    tvTitle.setText("已退网");
                }
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_panel;
    }
}
