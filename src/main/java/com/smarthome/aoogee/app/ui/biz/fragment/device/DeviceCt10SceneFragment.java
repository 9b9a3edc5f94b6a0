/*
 * Shows the scene keys of a CT10 panel device as a two-column grid and lets the user trigger,
 * bind, unbind and re-icon each key. initData builds one placeholder slot per key, then fetches
 * the server's bindings and overwrites the matching slots. Tapping a bound slot sends a control
 * message, while a long press records the slot in ct10KeyId and opens a menu whose actions rely on
 * that field. Bind and icon requests go out as MQTT requests posted on EventBus and are saved to
 * the server through AoogeeApi, either directly or once a bind reply arrives in onMoonEvent.
 * mCt10SceneList is shared by the adapter, the server callbacks and the menus, so its positions
 * must stay equal to key indexes.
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
import com.norteren.org.testbean.Ct10SceneBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.CT10SceneAdapter;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindSceneActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceCt10SceneFragment extends BaseSupportBackFragment {

    RecyclerView recyclerView;
    ImageView ivRefreshOffline;
    ImageView ivTop;

    View vTitle;
    MyActionBar myActionBar;
    View vStatusBar;
    MyLoadStateView mMyLoadStateView;
    //数据
    List<Ct10SceneBean> mCt10SceneList = new ArrayList<>();
    /**
     * Built in initAdapter over mCt10SceneList and null until then, so the server callbacks check
     * it before notifying.
     */
    CT10SceneAdapter mCt10SceneAdapter;
    /**
     * The panel device passed in under KEY_DEVICE_BEAN; its epid keys the server requests and MQTT
     * messages and filters bind replies in onMoonEvent.
     */
    DeviceViewBean deviceViewBean;
    /**
     * 是否pop返回
     */
    private boolean isPop;
    private boolean isFragment;
    /**
     * Online state read from MyApplication by epid; the value "1" adds the offline marker to the
     * title.
     */
    private String isOffLine;
    /**
     * Shared by the bind-scene screen and the device-detail screen, so onActivityResult receives
     * results from both under this one code.
     */
    private final static int REQUEST_CODE_BIND_SCENE = 101;
    /**
     * Index of the key slot last long-pressed, -1 until then. The menu handlers, the icon picker,
     * unbind and onActivityResult read it instead of taking a position, so a long press must come
     * before any of them.
     */
    int ct10KeyId = -1;

    // 用于传参
    public final static String KEY_DEVICE_BEAN = "key_device_bean";
    //是否可侧滑返回
    public final static String IS_POP = "is_pop";
    public final static String IS_FRAGMENT = "is_fragment";

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // Event 4376 re-reads the online state and rebuilds the title with the same rule as
        // initTitle.
        if (event.getType() == 4376) {
            //--刷新设备状态
            isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            myActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        }else if (event.getType() == 4374) {
            //绑定场景结果
            Ct10BindResBean ct10BindResBean = JSON.parseObject(JSON.toJSONString(((MqttResponse) event.getContent()).getParam()), Ct10BindResBean.class);
            if (deviceViewBean.getEpid().equals(ct10BindResBean.getEpid())) {
                if ("0".equals(ct10BindResBean.getState())) {
                    updateCt10Scene(Integer.parseInt(ct10BindResBean.getKeyId()));
                }else {
                    BdToastUtil.show("绑定失败：" + ct10BindResBean.getState());
                }
            }
        }


    }


    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        //--获取数据
        deviceViewBean = (DeviceViewBean) arguments.getSerializable(KEY_DEVICE_BEAN);

        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
        // isPop defaults to true and isFragment to false when absent; isPop also decides in
        // initTitle whether back pops this fragment or finishes the activity.
        isPop = arguments.getBoolean(IS_POP, true);
        isFragment = arguments.getBoolean(IS_FRAGMENT, false);
        if (isPop) {
            setSwipeBackEnable(true);
        } else {
            setSwipeBackEnable(false);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_recyclerview;
    }


    @Override
    public void initView(View view) {
        // initTitle must run first because it assigns myActionBar, which the visibility branch
        // below uses.
        initTitle();
        recyclerView = findView(R.id.recyclerView);
        vStatusBar = findView(R.id.statusBar);
        // When embedded as a fragment, the status bar and action bar are hidden, leaving only the
        // grid.
        if (isFragment) {
            vStatusBar.setVisibility(View.GONE);
            myActionBar.setVisibility(View.GONE);
        }else {
            vStatusBar.setVisibility(View.VISIBLE);
            myActionBar.setVisibility(View.VISIBLE);
        }
        mMyLoadStateView = findView(R.id.myLoadStateView);
        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        // Clicks route to viewClickEvent through this fragment's listener.
        ivRefreshOffline.setOnClickListener(this);
        //回顶部
        ivTop = findView(R.id.iv_top);
        ivTop.setOnClickListener(this);
    }

    private void initTitle() {
        myActionBar = findView(R.id.myActionBar);
        // For example a device named Hall with isOffLine "1" shows "Hall (离线)"; any other value
        // shows the bare name.
        myActionBar.setTitle(deviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        myActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                if (isPop) {
                    pop();
                }else {
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }
        });

        //跳转到设备详情页面
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // Only the epid is passed; the result comes back under REQUEST_CODE_BIND_SCENE,
                // the same code the bind screen uses.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_BIND_SCENE);
            }
        });

    }

    @Override
    public void initData() {
        // handleData fills the placeholder slots before handleView fetches bindings and builds the
        // adapter over them.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Clearing first lets a repeated initData rebuild the slots instead of appending
                // to them.
                mCt10SceneList.clear();
                // With no command entries the panel gets six slots; otherwise it gets one slot per
                // DeviceIBean entry, e.g. four entries give indexes "0" to "3". Every slot starts
                // unbound with icon index "255", to be overwritten by getCt10SceneList.
                if (deviceViewBean.getDeviceCmdBean().getmDeviceIList().size() == 0) {
                    //填充数据
                    for (int i = 0; i < 6; i++) {
                        Ct10SceneBean ct10SceneBean = new Ct10SceneBean();
                        ct10SceneBean.setEpid(deviceViewBean.getEpid());
                        ct10SceneBean.setIndex(String.valueOf(i));
                        ct10SceneBean.setIconIndex("255");
                        ct10SceneBean.setDeviceIBean(null);
                        mCt10SceneList.add(ct10SceneBean);
                    }
                }else {
                    List<DeviceIBean> deviceIBeans = deviceViewBean.getDeviceCmdBean().getmDeviceIList();
                    for (int i = 0; i < deviceIBeans.size(); i++) {
                        Ct10SceneBean ct10SceneBean = new Ct10SceneBean();
                        ct10SceneBean.setEpid(deviceViewBean.getEpid());
                        ct10SceneBean.setIndex(String.valueOf(i));
                        ct10SceneBean.setIconIndex("255");
                        ct10SceneBean.setDeviceIBean(null);
                        mCt10SceneList.add(ct10SceneBean);
                    }
                }
            }

            @Override
            public void handleView() {
                //--获取绑定场景
                getCt10SceneList(deviceViewBean.getEpid());

                initAdapter();
            }
        });
    }

    //初始化adapter
    private void initAdapter() {
        //是否显示EmptyView
        boolean isEmptyViewEnable = false;
        // The load-state view gets 2 when the list is empty and 0 otherwise.
        if (mCt10SceneList.size() == 0) isEmptyViewEnable = true;
        //-----------初始化界面
        recyclerView.setVisibility(View.VISIBLE);
        mCt10SceneAdapter = new CT10SceneAdapter(R.layout.item_ct10_scene, mCt10SceneList);
        mCt10SceneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A bound slot fires its scene by sending the scene's epid, oid and val; an
                // unbound slot only shows a toast.
                DeviceIBean data = ((Ct10SceneBean) adapter.getItem(position)).getDeviceIBean();
                if (data != null) {
                    sendMqttControlDevMsg(data.getEpid(), data.getOid(), data.getVal());
                }else {
                    BdToastUtil.show("还未绑定场景");
                }
            }
        });
        mCt10SceneAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceIBean data = ((Ct10SceneBean) adapter.getItem(position)).getDeviceIBean();
                // The position is stored before the menu opens because the menu's handlers and
                // onActivityResult read ct10KeyId. Returning true consumes the long press.
                ct10KeyId = position;
                showCt10SceneMenu(data);
                return true;
            }
        });


        recyclerView.setAdapter(mCt10SceneAdapter);
        // initAdapter can run again on a repeated initData; the count check keeps the spacing
        // decoration from stacking.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);// 去掉改变动画
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        //空页面
        mMyLoadStateView.showLoadStateView(isEmptyViewEnable ? 2 : 0);
    }


    @Override
    public void viewClickEvent(View v) {

        switch (v.getId()) {
            case R.id.iv_refresh_offline:
                //设备刷新(在线离线状态
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
        }
    }


    private void showCt10SceneMenu(DeviceIBean deviceIBean) {


        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_ct10_scene_menu, null);
        QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        // Dims the window now; the dimming is undone when any of the buttons below dismisses the
        // popup.
        popOutShadow(menuPw);

        //listen
        view.findViewById(R.id.tv_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        //修改图标
        TextView tvModify = view.findViewById(R.id.tv_modify);
        tvModify.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                //判断是否绑定
                if (mCt10SceneList.get(ct10KeyId).getDeviceIBean() == null) {
                    BdToastUtil.show("请先绑定场景，再修改图标");
                }else {
                    showCt10IconMenu();
                }
            }
        });

        //编辑
        TextView tvBind = view.findViewById(R.id.tv_bind);

        tvBind.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                Bundle bundle = new Bundle();
                // An existing scene is passed so the bind screen can start from it; the chosen
                // scene comes back in onActivityResult.
                if (deviceIBean != null) bundle.putSerializable("key_scene_bean", deviceIBean);
                bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, bundle, REQUEST_CODE_BIND_SCENE);
            }
        });

        //解绑
        TextView tvUnbind = view.findViewById(R.id.tv_unbind);
        tvUnbind.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                //发送命令
                sendMqttUnbindScene();
                mCt10SceneList.get(ct10KeyId).setDeviceIBean(null);
                //更新
                deleteCt10Bind(ct10KeyId);
            }
        });

        // Unbound slots show only bind and cancel; bound slots also show unbind, relabel bind as a
        // change, and show modify-icon unless the model equals the one string checked below.
        if (mCt10SceneList.get(ct10KeyId).getDeviceIBean() == null) {
            tvUnbind.setVisibility(View.GONE);
            tvModify.setVisibility(View.GONE);
        }else {
            //该型号不显示修改图标
            if (deviceViewBean.getModel().equals("0x01128743")) {
                tvModify.setVisibility(View.GONE);
            }else {
                tvModify.setVisibility(View.VISIBLE);
            }
            tvUnbind.setVisibility(View.VISIBLE);
            tvBind.setText("更改绑定");
        }


        // Anchored to the bottom of the view with id parent in this fragment's layout.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }


    private void showCt10IconMenu() {


        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_recyclerview, null);
        QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        List<ActionBean> actionBeans = new ArrayList<>();
        // Thirteen icon choices, built from CommonToolUtils.getCT10Scene for 0 to 12.
        for (int i = 0; i < 13; i++) {
            ActionBean actionBean = CommonToolUtils.getCT10Scene(i);
            actionBeans.add(actionBean);
        }
        Ct10SceneIconAdapter ct10SceneIconAdapter = new Ct10SceneIconAdapter(R.layout.item_image_text, actionBeans);
        recyclerView.setAdapter(ct10SceneIconAdapter);
        ct10SceneIconAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                if (menuPw != null) menuPw.dismiss();
                ActionBean actionBean = (ActionBean) adapter.getItem(position);
                // The device receives the icon's action id, while the slot and server keep the
                // grid position as iconIndex; e.g. picking the third cell stores "2" whatever its
                // action id is.
                sendMqttBindUI("", String.valueOf(actionBean.getActionId()), String.valueOf(ct10KeyId));
                //修改内存
                mCt10SceneList.get(ct10KeyId).setIconIndex(String.valueOf(position));
                //更新数据
                updateCt10Scene(ct10KeyId);

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // This recycler is inflated fresh for each popup, so adding the decoration without a count
        // check doesn't stack.
        recyclerView.addItemDecoration(new SpaceItemDecoration(8));

        popOutShadow(menuPw);

        //listen
        view.findViewById(R.id.tv_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuPw != null) menuPw.dismiss();
            }
        });


        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }


    /**
     * Binds each icon choice to the item_image_text cell: the image resource from getImgPath and
     * the action name as label.
     */
    private class Ct10SceneIconAdapter extends BaseQuickAdapter<ActionBean, BaseViewHolder> {

        public Ct10SceneIconAdapter(int layoutResId, List<ActionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ActionBean ac) {
            holder.setImageResource(R.id.img, ac.getImgPath());
            holder.setText(R.id.text, ac.getActionName());
        }

    }


    /**
     * Halving the window alpha darkens the screen behind the popup. The dismiss listener set here
     * puts it back to 1, so giving the popup another dismiss listener afterwards would leave the
     * screen dim.
     */
    private void popOutShadow(final PopupWindow popupWindow) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = 0.5f;
        getActivity().getWindow().setAttributes(layoutParams);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
    }

    //设置旋转动画
    private void startAnimationOnce(ImageView img1) {
        //刷新
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation1.setRepeatMode(Animation.INFINITE);
        img1.setVisibility(View.VISIBLE);
        img1.startAnimation(animation1);
    }


    //-----------发送mqtt消息
    //1.搜索设备

    private void sendMqttSearchDevStatusMsg() {
        // Each sender builds its request through MqttTools and posts it on EventBus under an event
        // type (4611 search, 4612 control, 4609 bind requests); this class sends nothing over MQTT
        // itself.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(deviceViewBean.getEpid());
        //发送给服务器
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));

    }

    /**
     * 发送mqtt控制场景
     *
     * @param epid
     * @param oid
     * @param val
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        // The builder takes val before oid, the reverse of this method's parameter order.
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    //1.绑定UI图标
    private void sendMqttBindUI(String type, String val, String keyId) {
        // The icon picker passes an empty type, the icon's action id as val and the slot index as
        // keyId.
        MqttBleRequestBase mqttBindUI = MqttTools.getInstance(mActivity).getCt10BindUI(deviceViewBean.getEpid(), type, val, keyId);

        EventBus.getDefault().post(new MessageEvent(4609, mqttBindUI));

    }

    //1.绑定场景
    public void sendMqttBindScene(String epid, String sceneEpid, String sceneId, String keyId) {
        // epid is this panel, sceneEpid and sceneId come from the chosen scene's epid and val, and
        // keyId is the slot index as text.
        MqttBleRequestBase mqttBleRequest = MqttTools.getInstance(mActivity).getMqttBindScene(epid, sceneEpid, sceneId, keyId);

        EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequest));

    }

    //1.解绑场景
    public void sendMqttUnbindScene() {
        // Unbinding reuses the bind-device request for the slot in ct10KeyId with the fixed
        // arguments "1" and "255", so ct10KeyId must already be set by a long press.
        MqttBleRequestBase mqttBleRequest = MqttTools.getInstance(mActivity).getMqttBindDevice(deviceViewBean.getEpid(), "1", String.valueOf(ct10KeyId), "255");
        EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequest));

    }


    /**
     * ---获取绑定列表---
     */
    private void getCt10SceneList(String epid) {

        AoogeeApi.getInstance().getTempScenePadList(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String reqCode, Object msg) throws Exception {
                UiBindListResBean uiBindListResBean = (UiBindListResBean) msg;
                // Only status "0" fills slots; any other status leaves the placeholders without a
                // message.
                if ("0".equals(uiBindListResBean.getStatus())) {
                    //返回成功:显示
                    for (int i = 0; i < uiBindListResBean.getUiBindList().size(); i++) {
                        PanelUpdateReqBean panelCtrlBean = uiBindListResBean.getUiBindList().get(i);
                        Ct10SceneBean ct10SceneBean = new Ct10SceneBean();
                        ct10SceneBean.setIndex(panelCtrlBean.getIndex());
                        // Rows without an epid fall back to this panel's epid.
                        if (StringUtils.isEmpty(panelCtrlBean.getEpid())) {
                            ct10SceneBean.setEpid(deviceViewBean.getEpid());
                        }else {
                            ct10SceneBean.setEpid(panelCtrlBean.getEpid());
                        }
                        ct10SceneBean.setIconIndex(panelCtrlBean.getIconIndex());
                        //根据action和actor获取场景
                        ct10SceneBean.setDeviceIBean(IndexUtil.getSceneByEpidVal(panelCtrlBean.getAction(), panelCtrlBean.getActor()));
                        // The row replaces the slot at its own index, not at i, so the index must
                        // parse as an int and lie inside the placeholder list; a row for index "7"
                        // on a six-slot panel would throw.
                        mCt10SceneList.set(Integer.parseInt(panelCtrlBean.getIndex()), ct10SceneBean);
                    }
                    //更新数据
                    updateAdapter();
                }

            }

            @Override
            public void onFailure(String reqCode, Object msg) {
                BdToastUtil.show("加载失败1");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("加载失败2");
            }
        });


    }

    /**
     * 更新操作（用于更换行）
     *
     * @param keyId
     */
    private void updateCt10Scene(int keyId) {
        // Builds the row from the slot's current state: scene fields only when a scene is bound,
        // the icon index always. getCt10SceneList reads back this same row shape.
        Ct10SceneBean ct10SceneBean = mCt10SceneList.get(keyId);
        PanelUpdateReqBean panelCtrlBean = new PanelUpdateReqBean();
        panelCtrlBean.setEpid(deviceViewBean.getEpid());
        // The server row index comes from the keyId argument, the same slot that is refreshed.
        panelCtrlBean.setIndex(String.valueOf(keyId));
        //绑定场景
        if (ct10SceneBean.getDeviceIBean() != null) {
            panelCtrlBean.setAction(ct10SceneBean.getDeviceIBean().getEpid());
            panelCtrlBean.setName(ct10SceneBean.getDeviceIBean().getName());
            panelCtrlBean.setActor(ct10SceneBean.getDeviceIBean().getVal());
        }
        //设置存储UI
        panelCtrlBean.setIconIndex(ct10SceneBean.getIconIndex());
        AoogeeApi.getInstance().tempScenePadUpdate(mActivity, panelCtrlBean, new RequestCallBack() {
            @Override
            public void onSuccess(String reqCode, Object msg) throws Exception {
                EntityBase222 entityBase = (EntityBase222) msg;
                if ("0".equals(entityBase.getStatus())) {
                    // Only the changed slot is redrawn, and only after the server accepts; the
                    // local list already holds the new values.
                    if (mCt10SceneAdapter != null) mCt10SceneAdapter.notifyItemChanged(keyId);
                }else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String reqCode, Object msg) {
                EntityBase222 entityBase = (EntityBase222) msg;
                BdToastUtil.show(entityBase.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("绑定错误");
            }
        });
    }

    /**
     * 解绑（更新一行）
     *
     * @param keyId
     */
    private void deleteCt10Bind(int keyId) {
        // The row is removed by panel epid and key index; the caller has already cleared the slot
        // locally, so success only redraws it.
        AoogeeApi.getInstance().tempScenePadDelete(mActivity, deviceViewBean.getEpid(), String.valueOf(keyId), new RequestCallBack() {
            @Override
            public void onSuccess(String reqCode, Object msg) throws Exception {
                EntityBase222 entityBase = (EntityBase222) msg;
                if ("0".equals(entityBase.getStatus())) {
                    if (mCt10SceneAdapter != null) mCt10SceneAdapter.notifyItemChanged(keyId);
                }else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String reqCode, Object msg) {
                EntityBase222 entityBase = (EntityBase222) msg;
                BdToastUtil.show(entityBase.getMsg());
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("解绑错误");
            }
        });


    }

    /**
     * 更新adaper显示状态
     */
    private void updateAdapter() {
        // Does nothing before the adapter exists; initAdapter then sets the load state itself.
        if (mCt10SceneAdapter != null) {
            mCt10SceneAdapter.notifyDataSetChanged();
            //是否显示EmptyView
            boolean isEmptyViewEnable = false;
            if (mCt10SceneList.size() == 0) isEmptyViewEnable = true;
            //空页面
            mMyLoadStateView.showLoadStateView(isEmptyViewEnable ? 2 : 0);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result under this request code is handled as a bind result; a result without a
        // DeviceIBean under KEY_DEVICE_BEAN does nothing.
        if (requestCode == REQUEST_CODE_BIND_SCENE && resultCode == Activity.RESULT_OK) {
            //绑定
            DeviceIBean deviceIBean = (DeviceIBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
            if (deviceIBean != null) {
                //发送mqtt
                sendMqttBindScene(deviceViewBean.getEpid(), deviceIBean.getEpid(), deviceIBean.getVal(), String.valueOf(ct10KeyId));
                // The catch covers a ct10KeyId outside the list, such as -1 when no slot has been
                // long-pressed; the MQTT request above has already been posted by then.
                try {
                    mCt10SceneList.get(ct10KeyId).setDeviceIBean(deviceIBean);
                }catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }


            }


        }
    }
}
