/*
 * Shows one zone's scenes in a three-column grid and lets the user run, modify, delete and reorder
 * them. Rows come from the parent ZoneSceneFragment: loadLocalData rebuilds the adapter, while
 * updateAdapter only redraws it, and a pull-to-refresh calls getSceneListByHttp to rebuild the
 * IndexUtil scene maps before redrawing. Deleting goes to the cloud when BLE is connected;
 * otherwise it goes to the gateway, and per-device replies arriving as event 4386 are counted
 * against waitingCnt until rTimeout reports the result. Edit mode is the static flag on
 * MainSceneFragment, shared through events 4433, 4434 and 4435. The modify flow shares isEdit,
 * currentDeviceIBean and rJump with the type 9 handler.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.norteren.org.http.response.SaveSceneResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.mqtt.ble.SceneParam;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.CommonSceneAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.ModifySceneActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Needs arguments carrying KEY_ZONE_BEAN: mZoneBean is dereferenced without a null check in
 * initAdapter, the 4386 handler and saveSortBySingle.
 */
public class CommonSceneZoneFragment extends BaseSupportBackFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout srl;
    /**
     * Null until the first loadLocalData, then replaced by a new adapter on every initAdapter
     * call, so a held reference can point to an adapter no longer attached.
     */
    public CommonSceneAdapter mAdapter;

    /**
     * Starts empty so the size checks in loadLocalData and scrollToTop still work when the parent
     * is not a ZoneSceneFragment; otherwise it is reassigned from the parent.
     */
    private List<ScenePageBean> mList = new ArrayList<>();
    /**
     * Argument keys read back in initParams; a missing zone bean leaves mZoneBean null.
     */
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    public static final String KEY_INDEX = "key_index";
    private int mPagerIndex = 0;

    private final String mFloorIndex = "";

    private MyLoadStateView mMyLoadStateView;

    private ZoneBean mZoneBean;

    /**
     * Set only by a long press on a type 1 or 2 scene. The type 9 handler matches reports against
     * it, and rTimeout uses it to pick which gateway configuration to refresh.
     */
    private DeviceIBean currentDeviceIBean;

    /**
     * True only while a modify tap without BLE waits for the scene's execution report; either the
     * type 9 handler or rJump clears it, whichever runs first.
     */
    private boolean isEdit = false;

    /**
     * Runs rTimeout and rJump; each is removed before reposting or on success, so at most one
     * pending copy is meant to exist.
     */
    private final Handler mHandler = new Handler();

    /**
     * Fallback that opens the editor after 3000 ms; kept in a field so the type 9 handler can
     * cancel it when the report arrives first.
     */
    private Runnable rJump;

    private ItemTouchHelper mItemTouchHelper;

    /**
     * Gateway deletion progress: completeCnt counts replying endpoints and is held at or below
     * waitingCnt by the 4386 handler, while waitingCnt is the number of distinct endpoints the
     * cloud listed.
     */
    private int completeCnt;
    private int waitingCnt;
    /**
     * delSceneDeviceEpid holds the endpoints the cloud says must confirm; delSceneReplyEpid holds
     * endpoints that have replied, cleared only when a new gateway delete starts.
     */
    private final List<String> delSceneDeviceEpid = new ArrayList<>();
    private final List<String> delSceneReplyEpid = new ArrayList<>();

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_common_scene;
    }

    /**
     * Dispatches on the event type; every branch except 4386 and 9 either reloads from the parent
     * or redraws the current adapter.
     */
    @Override
    public void onMoonEvent(MessageEvent message) {
        super.onMoonEvent(message);
        // The payload is re-serialized and parsed as a MqttSceneDelBean, and the scene is looked
        // up by gateway MAC and scene id.
        if (message.getType() == 4386) {
            MqttResponse content = (MqttResponse) message.getContent();
            MqttSceneDelBean bean = JSON.parseObject(JSON.toJSONString(content.getParam()), MqttSceneDelBean.class);
            DeviceIBean deviceIBean = IndexUtil.getSceneByMacVal(content.getGwMac(), bean.getSceneId());
            // Every zone fragment receives the same events, so replies for scenes of other zones,
            // or scenes not known to IndexUtil, are dropped before they touch the counters.
            if (deviceIBean == null || !mZoneBean.getId().equals(deviceIBean.getZoneId())) {
                return;
            }
            // Replies can come before the cloud's answer; they are kept and counted when it comes.
            delSceneReplyEpid.add(bean.getDevEpid());

            // Only endpoints the cloud listed advance the count, capped at waitingCnt: with
            // waitingCnt 3 and completeCnt 3, a fourth reply leaves it at 3.
            if (delSceneDeviceEpid.contains(bean.getDevEpid())) {
                if (completeCnt < waitingCnt) {
                    completeCnt++;
                } else {
                    completeCnt = waitingCnt;
                }
                showLoading(String.format("已完成%s/ %s", completeCnt, waitingCnt), 15);
            }

            // Each reply restarts the timer: once all have replied the result shows after 1 s,
            // otherwise 10 s after this reply. With 3 waiting and replies at 2 s and 5 s only,
            // rTimeout runs at 15 s and reports 2 succeeded and 1 failed.
            if (completeCnt >= waitingCnt) {
                mHandler.removeCallbacks(rTimeout);
                mHandler.postDelayed(rTimeout, 1000);
            } else {
                mHandler.removeCallbacks(rTimeout);
                mHandler.postDelayed(rTimeout, 10000);
            }

        } else if (message.getType() == 28) {
            // getSceneListByHttp posts this type after rebuilding the maps, so every receiving
            // zone fragment rebuilds from its parent.
            loadLocalData();
        } else if (message.getType() == 9) {
            // A report may list several endpoint commands; an empty or missing list ends handling
            // here.
            MqttResponse mqttResponse = (MqttResponse) message.getContent();
            List<MqttCmd> cmds = mqttResponse.getEps();
            if (cmds == null || cmds.isEmpty()) {
                return;
            }

            for (MqttCmd cmd : cmds) {
                DeviceViewBean item = IndexUtil.getDeviceByEpid(cmd.getEpid());
                // Endpoints unknown to IndexUtil are skipped, as is everything before the adapter
                // exists.
                if (item == null || mAdapter == null) {
                    continue;
                }

                // isEdit is only set after a long press stored currentDeviceIBean, so it is
                // non-null here. Reports with topic "local" do not count; a match on both epid and
                // val means the scene ran, so the fallback is cancelled and the editor opens now.
                if (isEdit && !"local".equals(mqttResponse.getTopic())
                        && cmd.getEpid().equals(currentDeviceIBean.getEpid()) && cmd.getVal().equals(currentDeviceIBean.getVal())) {
                    loadingDismiss();
                    isEdit = false;
                    mHandler.removeCallbacks(rJump);
                    Bundle bundle = new Bundle();
                    // The key is the class name joined to "scene_epid_val"; the value joins epid
                    // and val with an underscore, for example "E1_3".
                    bundle.putString("ModifySceneActivity" + "scene_epid_val", cmd.getEpid() + "_" + cmd.getVal());
                    startActivity(ModifySceneActivity.class, bundle);
                }

                // 只有开关类才处理主动上报
                int etype = Integer.parseInt(item.getEtype(), 16);
                // Endpoints whose etype is not 1 and that are not groups never trigger a redraw.
                if (1 != etype && !item.isGroup()) {
                    continue;
                }
                // A full redraw updates every row, so the scan stops at the first row showing this
                // endpoint; one command causes at most one redraw.
                scan:
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    ScenePageBean pageBean = mAdapter.getItem(i);
                    // Types 1, 2 and 8 hold a DeviceIBean and type 4 a DeviceViewBean; other types
                    // are never matched.
                    switch (pageBean.getSceneType()) {
                        case 1:
                        case 2:
                        case 8:
                            DeviceIBean entity2 = (DeviceIBean) pageBean.getObject();
                            if (cmd.getEpid().equals(entity2.getEpid()) && mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                break scan;
                            }
                            break;
                        case 4:
                            DeviceViewBean item2 = (DeviceViewBean) pageBean.getObject();
                            if (cmd.getEpid().equals(item2.getEpid()) && mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                                break scan;
                            }
                            break;
                    }

                }
            }
        } else if (message.getType() == 57) {
            // Same reload as type 28: the list is taken again from the parent and the adapter
            // rebuilt.
            loadLocalData();
        } else if (message.getType() == 4433) {
            // This fragment posts 4433 together with MainSceneFragment.setEditMode(true); the
            // redraw lets rows be drawn again under the new mode.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (message.getType() == 4435) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

        } else if (message.getType() == 4434) {
            // The order is saved from the adapter's current data before the redraw. Posting 4435
            // makes every receiver, this fragment included, redraw once more.
            saveSortBySingle();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            EventBus.getDefault().post(new MessageEvent(4435, null));
        }
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Index defaults to 0 when absent; the zone bean is stored as a Serializable.
            mPagerIndex = bundle.getInt(KEY_INDEX, 0);
            mZoneBean = (ZoneBean) bundle.getSerializable(KEY_ZONE_BEAN);
        }
    }

    @Override
    public void initView(View view) {
        // Shows load state 1 until loadLocalData switches it to 0 or 2. Swipe-back is turned off
        // so horizontal gestures stay with the grid.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mMyLoadStateView.showLoadStateView(1);
        srl = findView(R.id.srl);
        recyclerView = findView(R.id.recyclerView);
        setSwipeBackEnable(false);
    }

    @Override
    public void viewClickEvent(View view) {

    }

    @Override
    public void initData() {
        // Local data first, so the grid fills without a network call. Load-more is off because the
        // whole list comes in one request.
        loadLocalData();
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh indicator closes after 1000 ms whatever the HTTP result, and the
                // list updates when the response arrives.
                refreshlayout.finishRefresh(1000);
                getSceneListByHttp();
            }
        });
    }

    private void loadLocalData() {
        // When the parent is not a ZoneSceneFragment, mList keeps its previous contents.
        if (getParentFragment() instanceof ZoneSceneFragment) {
            mList = ((ZoneSceneFragment) getParentFragment()).getCommonDataByZone(mZoneBean);
        }

        // The adapter is built in both cases so listeners and the drag helper are attached. An
        // empty list also clears the recycler's child views and shows load state 2.
        if (mList.size() > 0) {
            mMyLoadStateView.showLoadStateView(0);
            initAdapter();
        } else {
            initAdapter();
            recyclerView.removeAllViews();
            mMyLoadStateView.showLoadStateView(2);
        }
    }

    private void initAdapter() {
        List<String> areaDeviceTypeList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            ScenePageBean pageBeanTmp = mList.get(i);
            switch (pageBeanTmp.getSceneType()) {
                case 1:
                case 2:
                case 8:
                    DeviceIBean tItem = (DeviceIBean) pageBeanTmp.getObject();
                    if (!areaDeviceTypeList.contains(tItem.getZoneId())) {
                        areaDeviceTypeList.add(tItem.getZoneId());
                    }
                    break;
                case 4:
                    DeviceViewBean deviceViewItem = (DeviceViewBean) pageBeanTmp.getObject();
                    if (!areaDeviceTypeList.contains(deviceViewItem.getZoneId())) {
                        areaDeviceTypeList.add(deviceViewItem.getZoneId());
                    }
                    break;
            }

        }

        // The adapter receives the zone id and shares this fragment's mList object.
        mAdapter = new CommonSceneAdapter(R.layout.item_scene_common_new, this.mList, mZoneBean.getId());
        recyclerView.setAdapter(mAdapter);
        // Only the group button and the delete badge report child clicks.
        mAdapter.addChildClickViewIds(R.id.iv_group_btn, R.id.civ_delete);

        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ScenePageBean pageBeanItem = (ScenePageBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.civ_delete:
                        // Only types 1 and 2 can be deleted here after a confirmation dialog; type
                        // 8 scenes just show a toast saying they are changed on the platform.
                        if (pageBeanItem.getSceneType() == 1 || pageBeanItem.getSceneType() == 2) {// 自建场景
                            DeviceIBean item = (DeviceIBean) pageBeanItem.getObject();
                            BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    // The loading style follows the BLE state, which also selects
                                    // the deletion path inside delScene.
                                    int type = CommonToolUtils.isBleConnect() ? 1 : 10;
                                    BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", type, false, null, new BdLoadingUtil.MyDialogListener() {
                                                @Override
                                                public void onTimeout() {
                                                }
                                            }
                                    ).show();
                                    delScene(item.getEpid(), item.getVal(), true);
                                }
                            });
                        } else if (pageBeanItem.getSceneType() == 4) {//分组场景

                        } else if (pageBeanItem.getSceneType() == 8) {//LON场景
                            BdToastUtil.show("LON场景，请在平台修改/删除");
                        }
                        break;
                    case R.id.iv_group_btn:
                        // In edit mode the group button only shows a toast and sends nothing.
                        if (MainSceneFragment.isEditMode()) {
                            BdToastUtil.show("请先退出编辑模式");
                            return;
                        }
                        if (pageBeanItem.getSceneType() == 4) {//分组场景
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            DeviceViewBean item = (DeviceViewBean) pageBeanItem.getObject();
                            //敲击组场景按钮控制所属设备，设备开则发0，设备关则发1
                            String devState = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "1");
                            sendMqttControlDevMsg(item.getEpid(), "1", "1".equals(devState) ? "0" : "1");
                        }
                        break;
                }
            }
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                MyApplication.playBtnBeef();
                // Taps in edit mode play the click sound and then only show a toast.
                if (MainSceneFragment.isEditMode()) {
                    BdToastUtil.show("请先退出编辑模式");
                    return;
                }
                ScenePageBean pageBeanItem = (ScenePageBean) adapter.getItem(position);
                // Types 1, 2 and 8 run the scene by sending its epid, oid and val. Type 4 opens
                // the device page through the first matching parent check, and in the
                // ZoneSceneFragment case through that fragment's own parent.
                if (pageBeanItem.getSceneType() == 1 || pageBeanItem.getSceneType() == 2) {// 自建场景
                    DeviceIBean item = (DeviceIBean) pageBeanItem.getObject();
                    sendMqttControlDevMsg(item.getEpid(), item.getOid(), item.getVal());
                    MyApplication.playVibrator();
                } else if (pageBeanItem.getSceneType() == 4) {//分组场景
                    DeviceViewBean item = (DeviceViewBean) pageBeanItem.getObject();
                    Fragment fragmentTab = getParentFragment();
                    if (fragmentTab instanceof BaseSupportBackFragment) {
                        ((BaseSupportBackFragment) fragmentTab).start(RouterUtil.getDeviceFragment(item));
                    } else if (fragmentTab instanceof BaseSupportFragment) {
                        ((BaseSupportFragment) fragmentTab).start(RouterUtil.getDeviceFragment(item));

                    } else if (fragmentTab instanceof ZoneSceneFragment) {
                        ((BaseSupportFragment) fragmentTab.getParentFragment()).start(RouterUtil.getDeviceFragment(item));
                    }

                } else if (pageBeanItem.getSceneType() == 8) {//LON场景
                    DeviceIBean item = (DeviceIBean) pageBeanItem.getObject();
                    sendMqttControlDevMsg(item.getEpid(), item.getOid(), item.getVal());
                    MyApplication.playVibrator();
                }
            }
        });

        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The event is consumed in every case, so a long press never also counts as a
                // click.
                if (MainSceneFragment.isEditMode()) {
                    BdToastUtil.show("已经进入编辑模式");
                    return true;
                }
                // Accounts without edit permission get no menu and no edit mode, silently.
                if (!CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    return true;
                }
                ScenePageBean pageBeanItem = (ScenePageBean) adapter.getItem(position);
                if (pageBeanItem.getSceneType() == 1 || pageBeanItem.getSceneType() == 2) {// 自建场景
                    DeviceIBean item = (DeviceIBean) pageBeanItem.getObject();
                    currentDeviceIBean = item;
                    showMenu(item);

                } else if (pageBeanItem.getSceneType() == 4) {//分组场景
                    // A long press on a group scene enters edit mode, which in turn enables drag
                    // through the callback below.
                    if (!MainSceneFragment.isEditMode()) {
                        EventBus.getDefault().post(new MessageEvent(4433, null));
                        MainSceneFragment.setEditMode(true);
                    }
                } else if (pageBeanItem.getSceneType() == 8) {//LON场景
                    BdToastUtil.show("LON场景，请在平台修改/删除");
                }

                return true;
            }
        });


        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Three columns. The decoration check keeps reloads from stacking extra spacing on a
        // recycler that survives across initAdapter calls.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        if (0 >= recyclerView.getItemDecorationCount()) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(0));
        }
        recyclerView.setLayoutManager(gridLayoutManager);

        // Dragging follows the shared edit-mode flag, read again on each long press, so leaving
        // edit mode elsewhere disables it without rebuilding the helper.
        ItemDragHelperCallback callback = new ItemDragHelperCallback() {

            @Override
            public boolean isLongPressDragEnabled() {
                return MainSceneFragment.isEditMode();
            }

        };
        // A new ItemTouchHelper is attached on each reload; the one attached earlier is
        // detached here.
        if (mItemTouchHelper != null) {
            mItemTouchHelper.attachToRecyclerView(null);
        }
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        mItemTouchHelper = helper;
        // Closes any loading dialog, including the one shown by the modify flow.
        loadingDismiss();
    }

    /**
     * Both scene runs and group toggles go through BusinessHandle with the given epid, oid and
     * val.
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
    }

    /**
     * Builds a gateway delete request with action "del" and hands it to whoever handles event
     * 4609, rather than sending it directly.
     */
    public void sendDelScene(String sceneMac, String oid, String sceneId, String cmdEpid) {
        MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(mActivity).getMqttDelSceneDevice(sceneMac, "del", sceneId, cmdEpid, oid);
        EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
    }

    /**
     * Unlike loadLocalData, this keeps the existing adapter and load-state view and only redraws.
     * It takes the list from the parent's update method.
     */
    public void updateAdapter() {
        if (getParentFragment() instanceof ZoneSceneFragment) {
            mList = ((ZoneSceneFragment) getParentFragment()).getCommonDataUpdate(mZoneBean);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the loading dialog and reports the counts: with 4 waiting and 3 replies it shows 3
     * succeeded and 1 failed. It then asks the server for the configuration of the gateway that
     * owns currentDeviceIBean, or a full update when that scene or its device is unknown.
     */
    Runnable rTimeout = new Runnable() {
        @Override
        public void run() {
            BdLoadingUtil.cancel();
            if (completeCnt >= waitingCnt) {
                BdToastUtil.show("删除成功");
            } else {
                BdToastUtil.show(String.format("成功%s台，失败%s台", completeCnt, waitingCnt - completeCnt));
            }
            if (currentDeviceIBean != null) {
                DeviceViewBean iBean = IndexUtil.getDeviceByEpid(currentDeviceIBean.getEpid());
                if (iBean != null) {
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", iBean.getGwMac(), null);
                } else {
                    AoogeeApi.getInstance().updateXml(mActivity, null);
                }
            } else {
                AoogeeApi.getInstance().updateXml(mActivity, null);
            }
        }
    };

    /**
     * Bottom sheet for one custom scene with cancel, edit mode, modify and delete actions, plus
     * the owning gateway when cascaded.
     */
    private void showMenu(DeviceIBean item) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.pop_scene_menu, null);

        QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(v)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        // Dims the window now, and restores it once the popup is dismissed.
        popOutShadow(menuPw);

        v.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        v.findViewById(R.id.tv_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Only the first entry into edit mode posts 4433, so receivers do not redraw
                // twice.
                if (!MainSceneFragment.isEditMode()) {
                    EventBus.getDefault().post(new MessageEvent(4433, null));
                    MainSceneFragment.setEditMode(true);
                }
            }
        });

        v.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }

                // Modify runs the scene first. With BLE the editor opens at once; without it, the
                // editor waits for the matching type 9 report or the 3000 ms fallback, whichever
                // comes first.
                try {
                    sendMqttControlDevMsg(item.getEpid(), item.getOid(), item.getVal());
                    // Set before branching, so with BLE isEdit is false and later reports do not
                    // reopen the editor.
                    isEdit = !CommonToolUtils.isBleConnect();
                    if (CommonToolUtils.isBleConnect()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ModifySceneActivity" + "scene_epid_val", item.getEpid() + "_" + item.getVal());
                        startActivity(ModifySceneActivity.class, bundle);
                    } else {
                        showLoading("正在执行场景");
                        // Stored in rJump before posting so the report handler can remove it.
                        mHandler.postDelayed(rJump = new Runnable() {
                            @Override
                            public void run() {
                                loadingDismiss();
                                isEdit = false;
                                // After 3 s the fragment may have left its activity. The flags are
                                // reset either way, but the toast and editor need the fragment to
                                // be added.
                                if (CommonSceneZoneFragment.this.isAdded()) {
                                    BdToastUtil.show("场景状态超时");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ModifySceneActivity" + "scene_epid_val", item.getEpid() + "_" + item.getVal());
                                    startActivity(ModifySceneActivity.class, bundle);
                                }
                            }
                        }, 3000);
                    }

                } catch (IllegalStateException e) {
                }

            }
        });

        v.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Same confirmation and deletion as the delete badge in the grid.
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        int type = CommonToolUtils.isBleConnect() ? 1 : 10;
                        BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", type, false, null, new BdLoadingUtil.MyDialogListener() {
                                    @Override
                                    public void onTimeout() {
                                    }
                                }
                        ).show();
                        delScene(item.getEpid(), item.getVal(), true);
                    }
                });
            }
        });
        TextView tv_belong = v.findViewById(R.id.tv_belong);
        // Shows the owning gateway only in cascade setups; a device not found in IndexUtil makes
        // getGwMac throw, and the line then reads "error".
        if (IndexUtil.isCascade()) {
            tv_belong.setVisibility(View.VISIBLE);
            try {
                DeviceViewBean iBean = IndexUtil.getDeviceByEpid(item.getEpid());
                tv_belong.setText(String.format("所属网关：%s", iBean.getGwMac()));
            } catch (NullPointerException e) {
                e.printStackTrace();
                tv_belong.setText("所属网关：error");
            }
        } else {
            tv_belong.setVisibility(View.GONE);
        }
        // Shown at the bottom of the layout's parent view, after the dim has been applied.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    private void delScene(String epid, String val, boolean saveAndApply) {
        // With BLE the cloud deletes the scene directly. On status "0" the scene is also removed
        // through BusinessHandle and the list is reloaded; other statuses and failures do nothing
        // here.
        if (CommonToolUtils.isBleConnect()) {
            //删除场景
            AoogeeApi.getInstance().delScene(mActivity, epid, val, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object response) throws Exception {
                    EntityBase222 object = (EntityBase222) response;
                    if ("0".equals(object.getStatus())) {
                        BdToastUtil.show("删除成功");

                        BusinessHandle.getInstance(mActivity).sceneDel(val);
                        getSceneListByHttp();
                    }
                }

                @Override
                public void onFailure(String code, Object response) {
                }

                @Override
                public void onNetworkError() {
                }
            });
        } else {
            //删除场景
            delSceneReplyEpid.clear();
            AoogeeApi.getInstance().postSceneDelete2GW(mActivity, epid, val, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object response) throws Exception {
                    SaveSceneResBean saveSceneResBean = (SaveSceneResBean) response;
                    if ("0".equals(saveSceneResBean.getStatus())) {
                        // The endpoints are deduplicated, so waitingCnt counts distinct devices.
                        // Replies already in count. If the reply lists none, or all have replied,
                        // the result shows after 1 second.
                        delSceneDeviceEpid.clear();
                        // Example: endpoints A, A, B with B already replied give waitingCnt 2 and
                        // completeCnt 1, so the timer is set for 10 s.
                        for (int i = 0; i < saveSceneResBean.getDelMapList().size(); i++) {
                            if (!delSceneDeviceEpid.contains(saveSceneResBean.getDelMapList().get(i).getEpid())) {
                                delSceneDeviceEpid.add(saveSceneResBean.getDelMapList().get(i).getEpid());
                            }
                        }
                        completeCnt = 0;
                        for (String devEpid : delSceneDeviceEpid) {
                            if (delSceneReplyEpid.contains(devEpid)) {
                                completeCnt++;
                            }
                        }
                        waitingCnt = delSceneDeviceEpid.size();
                        showLoading("删除中", 15);
                        // Any timer left over from an earlier deletion is removed before the new
                        // one is scheduled.
                        mHandler.removeCallbacks(rTimeout);
                        if (completeCnt >= waitingCnt) {
                            mHandler.postDelayed(rTimeout, 1000);
                        } else {
                            mHandler.postDelayed(rTimeout, 10000);
                        }
                    } else {
                        // A non-"0" status shows the server's message, and no timer is started.
                        BdToastUtil.show(saveSceneResBean.getMsg());
                    }
                }

                @Override
                public void onFailure(String code, Object response) {
                    BdToastUtil.show("失败，请联系技术人员处理");
                }

                @Override
                public void onNetworkError() {
                }
            });
        }
    }

    public void getSceneListByHttp() {
        // Offline, the grid redraws from the parent's cached data and an error toast appears.
        if (!MyApplication.isNetworkOnline(mActivity)) {
            updateAdapter();
            BdToastUtil.show(getResources().getString(R.string.loding_error_tip));
            return;
        }
        AoogeeApi.getInstance().getSceneList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) throws Exception {

                SceneListBean sceneListBean = (SceneListBean) response;
                CommonToolUtils.setSceneBean(sceneListBean);
                // Both area maps are emptied before refilling, so scenes missing from the response
                // drop out. Each area key joins floor and area index, for example "1_3".
                IndexUtil.getAreaSceneMap().clear();
                IndexUtil.getAreaDaliSceneMap().clear();
                for (int i = 0; i < sceneListBean.getAreaList().size(); i++) {
                    SceneListBean.AreaListBean areaListBean = sceneListBean.getAreaList().get(i);
                    String floorIndex = areaListBean.getFloorIndex();
                    String areaIndex = areaListBean.getAreaIndex();
                    String areaKey = floorIndex + "_" + areaIndex;
                    for (int j = 0; j < areaListBean.getSceneList().size(); j++) {
                        SceneListBean.AreaListBean.InnerSceneListBean sceneBean = areaListBean.getSceneList().get(j);
                        DeviceIBean deviceIBean = new DeviceIBean();
                        deviceIBean.setName(sceneBean.getName());
                        deviceIBean.setCustomScene(false);
                        deviceIBean.setOid(sceneBean.getOid());
                        deviceIBean.setEpid(sceneBean.getEpid());
                        deviceIBean.setVal(sceneBean.getVal());
                        deviceIBean.setEtype("01");
                        // When the area index is not a known zone, the zone comes from the already
                        // indexed scene with the same epid and val; scenes known by neither are
                        // skipped.
                        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(areaIndex);
                        if (zoneBean == null) {
                            if (IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal()) == null) {
                                continue;
                            }
                            DeviceIBean sceneByEpidVal = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                            deviceIBean.setZoneId(sceneByEpidVal.getZoneId());
                            deviceIBean.setZoneName(sceneByEpidVal.getZoneName());
                        } else {
                            deviceIBean.setZoneId(zoneBean.getId());
                            deviceIBean.setZoneName(zoneBean.getName());
                        }

                        IndexUtil.addSceneByEpidVal(deviceIBean);
                        // Scenes whose parent device has model 0x010C8704 go through
                        // addDaliSceneThroughArea, all others through addSceneThroughArea.
                        DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(sceneBean.getEpid()));
                        if (deviceBean != null && deviceBean.getModel().equals("0x010C8704")) {
                            IndexUtil.addDaliSceneThroughArea(areaKey, deviceIBean);
                        } else {
                            IndexUtil.addSceneThroughArea(areaKey, deviceIBean);
                        }
                    }
                }
                // Other fragments reload through event 28, and this one redraws from the parent's
                // update method.
                EventBus.getDefault().post(new MessageEvent(28, null));
                updateAdapter();
            }


            @Override
            public void onFailure(String code, Object response) {
                // Failures still redraw so the grid reflects whatever the parent currently holds.
                updateAdapter();
            }

            @Override
            public void onNetworkError() {
                updateAdapter();
            }
        });
    }

    /**
     * Collects the adapter's current order as ids: epid_val for types 1, 2 and 8, the bare epid
     * for type 4. For example, scene A with val 2 followed by group G gives ["A_2", "G"].
     */
    private void saveSortBySingle() {
        List<String> generalSceneVisEntityEpidList = new ArrayList<>();
        if (mAdapter == null) {
            return;
        }
        List<ScenePageBean> sceneList = mAdapter.getData();
        for (int i = 0; i < sceneList.size(); i++) {
            ScenePageBean pageBean = sceneList.get(i);
            switch (pageBean.getSceneType()) {
                case 1:
                case 2:
                case 8:
                    DeviceIBean item = (DeviceIBean) pageBean.getObject();
                    String epidVal = item.getEpid() + "_" + item.getVal();
                    generalSceneVisEntityEpidList.add(epidVal);
                    break;
                case 4:
                    DeviceViewBean item2 = (DeviceViewBean) pageBean.getObject();
                    generalSceneVisEntityEpidList.add(item2.getEpid());
                    break;
            }
        }
        saveSortHttp(mZoneBean.getId(), generalSceneVisEntityEpidList);
    }

    private void saveSortHttp(String areaValue, List<String> generalSceneVisEntityEpidList) {
        // The key is both the request's query and the local sort-map key, for example
        // "mean=sort&areaId=Z1&targetType=scene".
        String key = String.format("mean=sort&areaId=%s&targetType=scene", areaValue);
        AoogeeApi.getInstance().postSeqSave(mActivity, key, generalSceneVisEntityEpidList, new RequestCallBack() {

            @Override
            public void onSuccess(String code, Object response) throws Exception {
                EntityBase222 object = (EntityBase222) response;
                // The local sort map is updated only on status "0", so a rejected save leaves the
                // previous order cached.
                if ("0".equals(object.getStatus())) {
                    BdToastUtil.show("保存成功");
                    IndexUtil.addSortMap(key, generalSceneVisEntityEpidList);
                } else {
                    BdToastUtil.show(object.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object response) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private void popOutShadow(PopupWindow popupWindow) {
        //popupWindow隐藏时恢复屏幕正常透明度
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The window becomes half transparent while the popup shows, and the dismiss listener
        // restores full opacity.
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    public void scrollToTop() {
        // Skipped before initView or when the grid is empty, since there is no position 0 to
        // scroll to.
        if (recyclerView != null && mList.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }


}
