/*
 * Shows the keys of a CT10 panel as a two-column grid, one cell per entry of the panel's
 * mDeviceIList, and lets the user bind, rebind, unbind or relabel the device each key drives.
 * initParams reads the panel bean and flags, initView and initTitle build the bars, and initData
 * fills mCt10LightList with unbound placeholders before fetching the stored bindings over HTTP and
 * creating the adapter. A long-press stores the key position in ct10KeyId, and every later menu
 * action, bind result and MQTT bind response reads that shared index. Device commands are posted
 * on EventBus as MessageEvents wrapping MQTT requests, and a successful bind response triggers the
 * HTTP update that saves the binding.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.UiBindListResBean;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.response.Ct10BindResBean;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * CT10 面板绑定的灯
 */
public class DeviceCt10LightFragment extends BaseSupportBackFragment {

    /**
     * Assigned in initTitle, not in initView, so it is null until initTitle has run.
     */
    MyActionBar mMyActionBar;
    RecyclerView recyclerView;

    MyLoadStateView mMyLoadStateView;

    ImageView ivRefreshOffline;
    View vStatusBar;

    /**
     * Online state string from MyApplication for the panel's epid. Only "1" counts as offline and
     * adds the offline marker to the title. It is re-read when event 4376 arrives.
     */
    private String isOffLine;

    ImageView ivTop;


    /**
     * Bundle key for the serializable panel DeviceViewBean. The bundle must carry it, because
     * initParams reads its epid at once.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Bundle key for the swipe-back flag. When it is absent, initParams reads true, so the back
     * button pops the fragment instead of finishing the activity.
     */
    public static final String IS_POP = "is_pop";
    /**
     * Bundle key for embedded use. When it is true, the status bar and title bar are hidden. When
     * it is absent, it reads false.
     */
    public static final String IS_FRAGMENT = "is_fragment";
    //绑定
    private static final int REQUEST_CODE_BIND_DEVICE = 0x69;

    /**
     * One entry per panel key, in key order. An entry's position is the key index sent to the
     * device and the server. Entries are changed in place, and the list is cleared and rebuilt
     * only in initData.
     */
    List<Ct10LightBean> mCt10LightList = new ArrayList<>();
    CT10LightAdapter mCt10LightAdapter;
    /**
     * The panel itself. Its epid identifies the panel in every HTTP request and MQTT request built
     * here.
     */
    DeviceViewBean deviceViewBean;
    private boolean isPop = false;
    private boolean isFragment = false;

    /**
     * Runs before initView and initData, which both depend on deviceViewBean and the flags set
     * here.
     */
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        deviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
        // Reads the online state right after the bean is read, so initTitle can build the title
        // with the offline marker.
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        isPop = bundle.getBoolean(IS_POP, true);
        isFragment = bundle.getBoolean(IS_FRAGMENT, false);
        // Swipe-back follows the same flag that makes the back button pop the fragment.
        setSwipeBackEnable(isPop);//设置是否可以滑动返回

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recyclerview;
    }

    @Override
    public void initView(View rootView) {
        // initTitle must run first, because the isFragment branch below calls setVisibility on
        // mMyActionBar, which initTitle assigns.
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
        // Later calls pass 2 to showLoadStateView when the key list is empty and 0 otherwise.
        mMyLoadStateView = findView(R.id.myLoadStateView);
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        // Clicks reach viewClickEvent, which starts the rotation and a status search for this id.
        ivRefreshOffline.setOnClickListener(this);

        ivTop = findView(R.id.iv_top);
        ivTop.setOnClickListener(this);

    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        mMyActionBar = findView(R.id.myActionBar);
        // "1".equals also works when isOffLine is null, so an unknown state shows the plain name.
        mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                // With isPop the fragment is popped from the stack. Otherwise the host activity is
                // finished, after a null check in case the fragment is detached.
                if (isPop) {
                    pop();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        // The more icon is shown only to accounts that have edit permission.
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
                // Passes only the panel epid to the detail screen. Request code 101 is not handled
                // in onActivityResult here, so its result goes only to super.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, 101);
            }
        });
    }

    /**
     * Key position of the last long-pressed cell. It stays -1 until the first long-press. The
     * menus, the bind result, the MQTT bind response and updateCt10Device all read it, so a
     * response is applied to whichever key was long-pressed last.
     */
    int ct10KeyId = -1;

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Clearing first makes a repeated initData rebuild the list instead of appending
                // to it.
                mCt10LightList.clear();
                // Each sub-device becomes an unbound key. Its index is the loop position as a
                // string, iconIndex is "255", type is "0" and there is no bound device. For
                // example, three sub-devices give keys "0", "1" and "2".
                for (int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                    DeviceIBean deviceIBean = deviceViewBean.getDeviceCmdBean().getmDeviceIList().get(i);
                    Ct10LightBean ct10LightBean = new Ct10LightBean();
                    ct10LightBean.setEpid(deviceIBean.getEpid());
                    ct10LightBean.setIndex(String.valueOf(i));
                    ct10LightBean.setIconIndex("255");
                    ct10LightBean.setDeviceViewBean(null);
                    ct10LightBean.setType("0");
                    mCt10LightList.add(ct10LightBean);
                }
            }

            @Override
            public void handleView() {
                // The server fills the placeholders through a callback. updateAdapter does nothing
                // while mCt10LightAdapter is null, and initAdapter builds over the same list, so
                // the grid shows the bindings whichever step runs first.
                getCt10LightList(deviceViewBean.getEpid());
                initAdapter();
            }
        });
    }


    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // The empty check is taken before the adapter is set, and it decides the load-state call
        // at the end.
        boolean isNoData = mCt10LightList.size() == 0;
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter is built over mCt10LightList. Later edits to its entries are followed by
        // notify calls.
        mCt10LightAdapter = new CT10LightAdapter(R.layout.item_ct10_light, mCt10LightList);
        recyclerView.setAdapter(mCt10LightAdapter);
        mCt10LightAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
                // A tap opens the bound device's own screen. An unbound key shows a toast saying
                // no device is bound yet.
                DeviceViewBean deviceByEpid = ((Ct10LightBean) adapter.getItem(pos)).getDeviceViewBean();
                if (deviceByEpid != null) {
                    goDeviceDetail(deviceByEpid);
                } else {
                    BdToastUtil.show("还未绑定设备");
                }
            }
        });
        mCt10LightAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int pos) {
                // The bound device may be null. showCt10DeviceMenu then hides unbind and modify
                // and offers only bind.
                DeviceViewBean deviceByEpid = ((Ct10LightBean) adapter.getItem(pos)).getDeviceViewBean();
                ct10KeyId = pos;
                showCt10DeviceMenu(deviceByEpid, deviceViewBean.getGwMac());
                // Returning true consumes the long-press.
                return true;
            }
        });

        // The guard stops a second initAdapter call from adding spacing again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));//设置布局管理器
        mMyLoadStateView.showLoadStateView(isNoData ? 2 : 0);
    }

    @Override
    public void viewClickEvent(View view) {
        // Only the offline-refresh icon is handled. It spins and sends a status search for the
        // panel.
        if (view.getId() == R.id.iv_refresh_offline) {
            startAnimationOnce(ivRefreshOffline);
            sendMqttSearchDevStatusMsg();
        }
    }


    /**
     * 跳转到设备详细界面
     */
    protected void goDeviceDetail(DeviceViewBean data) {
        // The device screen is started through the parent fragment when it is a support fragment,
        // so it lands on the parent's stack. Otherwise this fragment starts it itself.
        Fragment parentFragment = getParentFragment();
        // RouterUtil needs an etype to choose the fragment, so a device without one only gets a
        // toast.
        if (data != null && data.getEtype() != null) {
            BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(data);
            if (parentFragment instanceof BaseSupportBackFragment) {
                ((BaseSupportBackFragment) parentFragment).start(fragment);
            } else if (parentFragment instanceof BaseSupportFragment) {
                ((BaseSupportFragment) parentFragment).start(fragment);
            } else {
                start(fragment);
            }
        } else {
            BdToastUtil.show("暂无该设备详情");
        }
    }

    /**
     * 显示Ct10Menu组弹窗
     *
     * @param deviceViewBean 按键已绑定的设备
     */
    private void showCt10DeviceMenu(final DeviceViewBean deviceViewBean, String gatewayMac) {
        // Bottom sheet of actions for the key at ct10KeyId. The deviceViewBean parameter shadows
        // the panel field, so the panel is reached as DeviceCt10LightFragment.this.deviceViewBean.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_ct10_device_menu, null);//获取拿到视图
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        // Dims the window before the popup is shown, and restores it when the popup is dismissed.
        popOutShadow(menuPw);
        //取消
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        TextView tvModify = contentView.findViewById(R.id.tv_modify);
        tvModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Relabelling is allowed only when the key already has a bound device.
                if (mCt10LightList.get(ct10KeyId).getDeviceViewBean() == null) {
                    BdToastUtil.show("请先绑定场景，再修改图标");
                } else {
                    showCt10TextMenu();
                }
            }
        });
        //绑定
        TextView tvBind = contentView.findViewById(R.id.tv_bind);
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                Bundle bundle = new Bundle();
                // When the key is already bound, the current device goes along so the picker can
                // show it.
                if (deviceViewBean != null) {
                    bundle.putSerializable("key_device_bean", deviceViewBean);
                }
                //设置绑定父设备下的子设备
                DeviceViewBean parentDeviceByEpid = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(DeviceCt10LightFragment.this.deviceViewBean.getEpid()));
                if (parentDeviceByEpid != null) {
                    bundle.putSerializable("key_parent_device_bean", parentDeviceByEpid);
                }
                // The picker gets the gateway MAC, etype "02" and the group flag. Its result comes
                // back to onActivityResult under REQUEST_CODE_BIND_DEVICE.
                bundle.putString("key_gw_mac", gatewayMac);
                bundle.putString("key_etype", "02");
                bundle.putBoolean("key_show_group", true);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, REQUEST_CODE_BIND_DEVICE);
            }
        });

        TextView tvUnbind = contentView.findViewById(R.id.tv_unbind);
        tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Order of the unbind: the MQTT unbind for ct10KeyId goes out first, then the
                // local entry is reset to type "0" with no device, then the server record is
                // deleted. The grid cell is refreshed only in the delete callback.
                sendMqttUnbindDevice();
                mCt10LightList.get(ct10KeyId).setType("0");
                mCt10LightList.get(ct10KeyId).setDeviceViewBean(null);
                deleteCt10Bind(ct10KeyId);
            }
        });

        // An unbound key offers only bind. A bound key also offers unbind and modify, and the bind
        // action is relabelled as changing the binding.
        if (mCt10LightList.get(ct10KeyId).getDeviceViewBean() == null) {
            tvUnbind.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
        } else {
            tvUnbind.setVisibility(View.VISIBLE);
            tvModify.setVisibility(View.VISIBLE);
            tvBind.setText("更改绑定");
        }

        // Anchored at the bottom of the R.id.parent view of this fragment's layout.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示Ct10图标选择弹窗
     */
    private void showCt10TextMenu() {
        // Picker of labels for the key at ct10KeyId. It is built fresh on each call, together with
        // its own RecyclerView.
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_recyclerview, null);//获取拿到视图
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        RecyclerView textRecyclerView = contentView.findViewById(R.id.recyclerView);

        // Options are the strings "0" to "18". Each label shown comes from
        // CommonToolUtils.getCt10DeviceName.
        List<String> mCT10List = new ArrayList<>();
        for (int i = 0; i < 19; i++) {
            mCT10List.add(String.valueOf(i));
        }
        Ct10LightNameAdapter mCt10LightNameAdapter = new Ct10LightNameAdapter(R.layout.item_image_text, mCT10List);
        textRecyclerView.setAdapter(mCt10LightNameAdapter);
        mCt10LightNameAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int pos) {
                if (menuPw != null) {
                    menuPw.dismiss();//隐藏弹窗
                }

                // Sends the key's type, the chosen option string and the key index as a UI bind
                // over MQTT. It then stores the option as the entry's iconIndex. For example,
                // choosing the fifth cell sends "4".
                if (mCt10LightList.get(ct10KeyId).getDeviceViewBean() != null) {
                    String ct10Name = (String) adapter.getItem(pos);
                    sendMqttBindUI(mCt10LightList.get(ct10KeyId).getType(), ct10Name, String.valueOf(ct10KeyId));
                    mCt10LightList.get(ct10KeyId).setIconIndex(String.valueOf(ct10Name));
                } else {
                    BdToastUtil.show("请先绑定设备，再修改名字");

                }

            }
        });
        // Three columns. Adding the spacing each time is fine because this RecyclerView is new for
        // every popup.
        textRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));//设置布局管理器
        textRecyclerView.addItemDecoration(new SpaceItemDecoration(8));


        //初始化弹窗
        popOutShadow(menuPw);
        //取消
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw != null) {
                    menuPw.dismiss();//隐藏弹窗
                }
            }
        });
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Text-only cells for the label picker.
     */
    private class Ct10LightNameAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public Ct10LightNameAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Hides the image so only the resolved name shows.
            helper.setGone(R.id.img, true);
            helper.setText(R.id.text, CommonToolUtils.getCt10DeviceName(item));
        }
    }


    /**
     * 开启遮罩层
     *
     * @param popupWindow
     */
    private void popOutShadow(PopupWindow popupWindow) {
        // 设置背景颜色变暗
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // An alpha of 0.5 dims the whole activity window behind the popup. setOnDismissListener
        // replaces any earlier dismiss listener on that popup, and this one restores alpha to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    private void startAnimationOnce(ImageView view) {
        // The rotation comes from the round_rotate_repeat1 resource. The icon is made visible
        // before it starts.
        Animation rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotateAnimation);
    }

    /**
     * 发送搜索状态消息
     */
    private void sendMqttSearchDevStatusMsg() {
        // A status search for the panel epid, posted on the default EventBus as event type 4611
        // for whichever subscriber handles that type.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(deviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }


    /**
     * 分组控制
     */
    public void sendMqttControlDevMsg(String id, String index, String val) {
        // Note the argument order: the tools method takes val before index, unlike this method's
        // signature.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(id, val, index);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * 修改名字
     */
    private void sendMqttBindUI(String type, String name, String index) {
        // Label change for one key, posted as event type 4609 like the bind requests.
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity).getCt10BindUI(deviceViewBean.getEpid(), type, name, index);
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));

    }

    /**
     * 绑定
     */
    public void sendMqttBindDevice(String srcActor, String dstActor, String srcFlag, String cmd) {
        // Looks up the target device by epid. A groupFlag of "0" replaces the given cmd with
        // "254", so "251" for a device with groupFlag "0" is sent as "254".
        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(dstActor);
        if ("0".equals(deviceViewBean.getGroupFlag())) {
            cmd = "254";
        }
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity).getMqttBindDevice(srcActor, dstActor, srcFlag, cmd);
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));

    }


    /**
     * 解绑设备
     */
    public void sendMqttUnbindDevice() {
        // Unbind is sent as a bind from the panel epid with dst "1", the key index as flag and cmd
        // "255".
        MqttBleRequestBase mqttBindDevice = MqttTools.getInstance(mActivity).getMqttBindDevice(deviceViewBean.getEpid(), "1", String.valueOf(ct10KeyId), "255");
        EventBus.getDefault().post(new MessageEvent(4609, mqttBindDevice));

    }


    /**
     * 通知设备状态改变
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        int eventType = event.getType();
        // 4376 refreshes only the online state and the title.
        if (eventType == 4376) {
            isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            mMyActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        } else if (eventType == 4374) {
            // The generic param is turned to JSON and back to map it onto Ct10BindResBean.
            // Responses for other panels are ignored by the epid check.
            Ct10BindResBean ct10BindResBean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), Ct10BindResBean.class);
            if (deviceViewBean.getEpid().equals(ct10BindResBean.getEpid())) {
                if ("0".equals(ct10BindResBean.getState())) {//0：成功
                    BdToastUtil.show("操作成功");
                    // State "0" saves the binding for the last long-pressed key through
                    // updateCt10Device.
                    updateCt10Device(ct10KeyId);
                } else if ("3".equals(ct10BindResBean.getState())) {//3：该类型的灯已经满了，请绑定其他类型的灯
                    BdToastUtil.show("该类型的灯已经满了，请绑定其他类型的灯");
                    // State "3" means that light type is full. Like any other non-zero state, it
                    // drops the device set in onActivityResult, so updateCt10Device would later
                    // skip this key.
                    mCt10LightList.get(ct10KeyId).setDeviceViewBean(null);
                } else {
                    BdToastUtil.show("绑定失败，错误状态：" + ct10BindResBean.getState());
                    mCt10LightList.get(ct10KeyId).setDeviceViewBean(null);
                }
            }

        }
    }

    //重新刷新列表
    private void updateAdapter() {
        // Does nothing before initAdapter has created the adapter. Otherwise it redraws every cell
        // and re-checks the empty state.
        if (mCt10LightAdapter != null) {
            mCt10LightAdapter.notifyDataSetChanged();
            boolean isNoData = mCt10LightList.size() == 0;
            mMyLoadStateView.showLoadStateView(isNoData ? 2 : 0);
        }
    }

    /**
     * 获取 灯的对应关系
     *
     * @param sid deviceViewBean.getEpid()
     */
    private void getCt10LightList(String sid) {
        // Each returned record's index is parsed as a position in mCt10LightList, so it must be a
        // numeric string below the placeholder count. For example, a record with index "1" and
        // actor X gives key 1 device X with its iconIndex and type.
        AoogeeApi.getInstance().getTempScenePadList(mActivity, sid, new RequestCallBack() {

            @Override
            public void onSuccess(String tag, Object result) throws Exception {
                UiBindListResBean uiBindList = (UiBindListResBean) result;
                if ("0".equals(uiBindList.getStatus())) {
                    for (int i = 0; i < uiBindList.getUiBindList().size(); i++) {
                        PanelUpdateReqBean panelUpdateReqBean = uiBindList.getUiBindList().get(i);
                        Ct10LightBean ct10LightBean = mCt10LightList.get(Integer.parseInt(panelUpdateReqBean.getIndex()));
                        ct10LightBean.setIconIndex(panelUpdateReqBean.getIconIndex());
                        // The actor is looked up locally and may be null. The key then keeps a
                        // null device, and the NullPointerException from getCtype is caught,
                        // leaving type "0".
                        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(panelUpdateReqBean.getActor());
                        ct10LightBean.setDeviceViewBean(deviceByEpid);
                        ct10LightBean.setIconIndex(panelUpdateReqBean.getIconIndex());

                        try {
                            // Same ctype-to-type mapping as in onActivityResult.
                            int ctype = Integer.parseInt(deviceByEpid.getCtype());
                            if (ctype == 1) {
                                ct10LightBean.setType("1");
                            } else if (ctype == 6) {
                                ct10LightBean.setType("2");
                            } else if (ctype == 24) {
                                ct10LightBean.setType("3");
                            } else if (ctype == 7) {
                                ct10LightBean.setType("4");
                            } else if (ctype == 30) {
                                ct10LightBean.setType("5");
                            } else {
                                ct10LightBean.setType("0");
                            }
                        } catch (NullPointerException e) {
                            ct10LightBean.setType("0");
                        }
                        // Puts back the same object that was edited above, at the same index.
                        mCt10LightList.set(Integer.parseInt(panelUpdateReqBean.getIndex()), ct10LightBean);

                    }
                    updateAdapter();
                }
            }

            @Override
            public void onFailure(String tag, Object result) {
                // The toast asks the user to contact technical support.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 修改设备信息
     */
    private void updateCt10Device(final int keyId) {

        // A key whose binding was dropped, such as after state "3", is not sent to the server.
        Ct10LightBean ct10LightBean = mCt10LightList.get(keyId);
        if (ct10LightBean.getDeviceViewBean() == null) {
            return;
        }
        PanelUpdateReqBean panelUpdateReqBean = new PanelUpdateReqBean();
        panelUpdateReqBean.setEpid(ct10LightBean.getEpid());
        // Uses ct10KeyId. The only caller passes ct10KeyId as keyId, so the saved index and the
        // refreshed cell match.
        panelUpdateReqBean.setIndex(String.valueOf(ct10KeyId));//按键索引
        panelUpdateReqBean.setName(ct10LightBean.getDeviceViewBean().getName());
        panelUpdateReqBean.setActor(ct10LightBean.getDeviceViewBean().getEpid());
        panelUpdateReqBean.setIconIndex(ct10LightBean.getIconIndex());
        panelUpdateReqBean.setType(ct10LightBean.getType());


        // Saves the panel epid, key index, device name, actor epid, icon index and type. On
        // success, only this key's cell is redrawn.
        AoogeeApi.getInstance().tempScenePadUpdate(mActivity, panelUpdateReqBean, new RequestCallBack() {

            @Override
            public void onSuccess(String tag, Object result) throws Exception {
                EntityBase222 entityBase = (EntityBase222) result;
                if ("0".equals(entityBase.getStatus())) {//　成功
                    if (mCt10LightAdapter != null) {
                        mCt10LightAdapter.notifyItemChanged(keyId);
                    }
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object result) {
                // On failure the result is cast to EntityBase222, and its message is shown.
                EntityBase222 entityBase = (EntityBase222) result;
                BdToastUtil.show(entityBase.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("绑定错误");
            }
        });
    }


    /**
     * 删除
     */
    private void deleteCt10Bind(final int keyId) {

        // Deletes the binding for one key of this panel on the server. The local entry was already
        // reset before this call.
        AoogeeApi.getInstance().tempScenePadDelete(mActivity, deviceViewBean.getEpid(), String.valueOf(keyId), new RequestCallBack() {

            @Override
            public void onSuccess(String tag, Object result) throws Exception {
                EntityBase222 entityBase = (EntityBase222) result;
                if ("0".equals(entityBase.getStatus())) {//　成功
                    if (mCt10LightAdapter != null) {
                        // Redraws the key that the unbind had already reset locally.
                        mCt10LightAdapter.notifyItemChanged(keyId);
                    }
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object result) {
                EntityBase222 entityBase = (EntityBase222) result;
                BdToastUtil.show(entityBase.getMsg());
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
        // The bind picker returns the chosen device and an optional group command.
        if (requestCode == REQUEST_CODE_BIND_DEVICE) {//绑定
            // -1 is Activity.RESULT_OK. Any other result leaves the key as it was.
            if (resultCode == -1) {
                DeviceViewBean bindDeviceBean = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
                if (bindDeviceBean != null) {
                    String intentCmd = data.getStringExtra("key_group_cmd");
                    // The MQTT bind goes out before the local entry changes. The device's reply
                    // then comes back as event 4374 and decides whether the binding is saved.
                    sendMqttBindDevice(deviceViewBean.getEpid(), bindDeviceBean.getEpid(), String.valueOf(ct10KeyId), intentCmd);
                    try {
                        mCt10LightList.get(ct10KeyId).setDeviceViewBean(bindDeviceBean);
                        if (intentCmd != null) {
                            // Group commands map to type as follows: "251" gives "1", "252" gives
                            // "2", "253" gives "3", and anything else gives "0". This uses the
                            // picker's original cmd even when sendMqttBindDevice sent "254"
                            // instead.
                            switch (intentCmd) {
                                case "251":
                                    mCt10LightList.get(ct10KeyId).setType("1");
                                    break;
                                case "252":
                                    mCt10LightList.get(ct10KeyId).setType("2");
                                    break;
                                case "253":
                                    mCt10LightList.get(ct10KeyId).setType("3");
                                    break;
                                default:
                                    mCt10LightList.get(ct10KeyId).setType("0");
                                    break;
                            }
                        } else {
                            // With no group command the type comes from the device ctype: 1 gives
                            // "1", 6 gives "2", 24 gives "3", 7 gives "4" and 30 gives "5".
                            int ctype = Integer.parseInt(bindDeviceBean.getCtype());
                            if (ctype == 1) {
                                mCt10LightList.get(ct10KeyId).setType("1");
                            } else if (ctype == 6) {
                                mCt10LightList.get(ct10KeyId).setType("2");
                            } else if (ctype == 24) {
                                mCt10LightList.get(ct10KeyId).setType("3");
                            } else if (ctype == 7) {
                                mCt10LightList.get(ct10KeyId).setType("4");
                            } else if (ctype == 30) {
                                mCt10LightList.get(ct10KeyId).setType("5");
                            } else {
                                mCt10LightList.get(ct10KeyId).setType("0");
                            }
                        }

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
