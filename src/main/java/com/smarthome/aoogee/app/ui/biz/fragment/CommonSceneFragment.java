/*
 * Shows the scenes of one floor in a sectioned three-column grid, where the user can run, pin,
 * edit and delete them, and drag them in edit mode. getSceneListByHttp fetches the scene list,
 * rebuilds the shared IndexUtil scene caches and calls loadLocalData. loadLocalData turns the
 * floor's cached scenes, light groups and Lon scenes into ScenePageBean rows of types 1, 2, 4 and
 * 8 in mList. initAdapter then orders the zone sections, pinned zones first, and builds a new
 * adapter. onMoonEvent reloads on bus events, refreshes rows on status reports and counts the
 * device replies of a gateway delete until rTimeout reports the result.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.norteren.org.http.response.SaveSceneResBean;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.MqttSceneDelBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.CommonScene2Adapter;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.ModifySceneActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;
import com.smarthome.aoogee.app.utils.sectioned.SectionedSpanSizeLookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Each instance is bound to one floor, chosen by the KEY_FLOOR_INDEX argument; every load and
 * every bus event that carries a floor index is filtered against it.
 */
public class CommonSceneFragment extends BaseSupportBackFragment {
    /**
     * Read into mPagerIndex, which defaults to 0 when the argument is absent.
     */
    public static final String KEY_INDEX = "key_index";
    public static final String KEY_FLOOR_INDEX = "key_floor_index";

    private MyLoadStateView mMyLoadStateView;
    private SmartRefreshLayout srl;
    private RecyclerView recyclerView;

    /**
     * Type-1 scenes gathered by loadLocalData from the permitted zones of the floor.
     * sortTopAreaScene reorders this list in place.
     */
    private final List<DeviceIBean> list = new ArrayList<>();
    /**
     * Light groups found by loadLocalData that pass the visibility check; turned into type-4 rows
     * later in the same pass.
     */
    private final List<DeviceViewBean> groupList = new ArrayList<>();
    /**
     * Rows that back the adapter. The adapter is given this same list object, so clearing or
     * refilling it changes what the adapter holds.
     */
    private final List<ScenePageBean> mList = new ArrayList<>();

    /**
     * Zone ids in section order, pinned zones first; rebuilt on every initAdapter call and read by
     * sortTopAreaScene.
     */
    List<String> sortZoneList = new ArrayList<>();
    public CommonScene2Adapter mAdapter;


    private int mPagerIndex = 0;
    /**
     * Stays the empty string when no arguments are given, so it then matches no floor in the
     * events.
     */
    private String mFloorIndex = "";
    private FloorBean mFloorBean;
    /**
     * True only while a scene started from the menu's modify entry waits for a matching status
     * report before the editor opens.
     */
    private boolean isEdit = false;

    /**
     * Schedules the delayed reloads, the editor fallback and the delete timeout. It is bound to
     * the looper of the thread that creates the fragment.
     */
    private final Handler mHandler = new Handler();
    private Runnable mRunnable;
    /**
     * Three-second fallback that opens the scene editor when no matching status report arrives;
     * removed in onMoonEvent when one does.
     */
    private Runnable rJump;
    /**
     * Scene last long-pressed as type 1 or 2; the type-9 branch compares status reports against
     * its epid and val.
     */
    private DeviceIBean currentDeviceIBean;

    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        //region mqtt指令
        if (event.getType() == 4386) {//删除场景设备返回
            // The reply's param is serialised back to JSON and parsed as MqttSceneDelBean to read
            // the device epid.
            MqttResponse bean = (MqttResponse) event.getContent();
            String data = JSON.toJSONString(bean.getParam());
            MqttSceneDelBean delBean = JSON.parseObject(data, MqttSceneDelBean.class);
            // Replies can come before the cloud's answer; they are kept and counted when it comes.
            delSceneReplyEpid.add(delBean.getDevEpid());

            // Only epids in the list returned by the gateway delete request advance the progress.
            // A repeated reply for the same epid counts again, but the clamp keeps completeCnt at
            // most waitingCnt, so the shown fraction never exceeds the total.
            if (delSceneDeviceEpid.contains(delBean.getDevEpid())) {
                if (completeCnt >= waitingCnt) {
                    completeCnt = waitingCnt;
                } else {
                    completeCnt++;
                }

                showLoading(String.format("已完成%s/ %s", completeCnt, waitingCnt), 15);
            }
            // Every reply of this type, listed or not, reschedules the finishing step: one second
            // once all devices have answered, otherwise fifteen seconds from this reply.
            if (completeCnt >= waitingCnt) {
                mHandler.removeCallbacks(rTimeout);
                mHandler.postDelayed(rTimeout, 1000);
            } else {
                mHandler.removeCallbacks(rTimeout);
                mHandler.postDelayed(rTimeout, 15000);
            }


        }
        //endregion

        if (event.getType() == 21) {
            // Scene add and update notices for this floor reload the list after two seconds, with
            // the loading dialog shown meanwhile; notices for other floors are ignored.
            MqttSceneAddBean bean = (MqttSceneAddBean) event.getContent();
            if (mFloorIndex.equals(bean.getFloorIndex())) {
                showLoading("加载中", 3);
                mHandler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getSceneListByHttp();
                    }
                }, 2000);
            }
        } else if (event.getType() == 22) {
            MqttSceneAddBean bean = (MqttSceneAddBean) event.getContent();
            if (mFloorIndex.equals(bean.getFloorIndex())) {
                showLoading("加载中", 3);
                mHandler.postDelayed(mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        getSceneListByHttp();
                    }
                }, 2000);
            }
        } else if (event.getType() == 10) {
            // The floor bean is looked up again before reloading, so a change to the floor index
            // data is picked up.
            mFloorBean = IndexUtil.getFloorBeanByFloorId(mFloorIndex);
            getSceneListByHttp();
        } else if (event.getType() == 28) {//从缓存加载
            loadLocalData();
        } else if (event.getType() == 9) {
            MqttResponse bean = (MqttResponse) event.getContent();

            // Status reports: each command whose epid is a known device is checked against the
            // pending modify request and may refresh the grid.
            List<MqttCmd> eps = bean.getEps();
            if (eps == null) return;
            if (eps.isEmpty()) return;
            for (MqttCmd cmd : eps) {
                DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(cmd.getEpid());
                if (deviceBean == null) continue;
                if (mAdapter == null) continue;

                //region 判断场景是否执行了

                if (isEdit&&!"local".equals(bean.getTopic())) {
                    if (cmd.getEpid().equals(currentDeviceIBean.getEpid()) && cmd.getVal().equals(currentDeviceIBean.getVal())) {
                        loadingDismiss();
                        isEdit = false;
                        mHandler.removeCallbacks(rJump);
                        Bundle bundle = new Bundle();
                        bundle.putString("ModifySceneActivityscene_epid_val", cmd.getEpid() + "_" + cmd.getVal());
                        startActivity(ModifySceneActivity.class, bundle);
                    }
                }
                //endregion

                if (Integer.parseInt(deviceBean.getEtype(), 16) == 1 || deviceBean.isGroup()) {//开关设备,灯组
                    // One full redraw covers every row, so the scan stops at the first row whose
                    // device matches the command's epid.
                    for (int i = 0; i < mAdapter.getList().size(); i++) {
                        ScenePageBean t = mAdapter.getList().get(i);
                        if (t.getSceneType() == 1 || t.getSceneType() == 2) {//普通场景
                            DeviceIBean device = (DeviceIBean) t.getObject();
                            if (cmd.getEpid().equals(device.getEpid())) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else if (t.getSceneType() == 4) {//开关、灯组场景
                            DeviceViewBean device = (DeviceViewBean) t.getObject();
                            if (cmd.getEpid().equals(device.getEpid())) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else if (t.getSceneType() == 8) {//Lon场景
                            DeviceIBean device = (DeviceIBean) t.getObject();
                            if (cmd.getEpid().equals(device.getEpid())) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (event.getType() == 57) {
            // Reloads from the local cache without a network request, like the type-28 branch.
            loadLocalData();
        } else if (event.getType() == 4433) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 4435) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 4434) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // After refreshing, the event is passed on as type 4435 so listeners of that type
            // refresh as well.
            EventBus.getDefault().post(new MessageEvent(4435, null));
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Arguments are optional; without them the page index stays 0 and the floor index stays
        // empty.
        Bundle args = getArguments();
        if (args != null) {
            mPagerIndex = args.getInt(KEY_INDEX, 0);
            mFloorIndex = args.getString(KEY_FLOOR_INDEX);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_common_scene;
    }

    @Override
    public void initView(View _RootView) {
        // Dimming behind the window is enabled here so that the alpha set by popOutShadow darkens
        // the activity while the menu is shown.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mMyLoadStateView = findView(R.id.myLoadStateView);
        // State 1 is shown until the first load picks state 0 or 2 in loadLocalData.
        mMyLoadStateView.showLoadStateView(1);
        srl = findView(R.id.srl);
        // Change animations are turned off right after lookup so the frequent notifyDataSetChanged
        // calls from status reports redraw rows in place instead of cross-fading them.
        recyclerView = findView(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Swipe-back is disabled, so a horizontal gesture on this page does not close it.
        setSwipeBackEnable(false);
    }

    @Override
    public void viewClickEvent(View _View) {

    }

    @Override
    public void initData() {
        // If the floor id matches no floor, nothing is loaded and the pull-to-refresh listener is
        // never installed.
        mFloorBean = IndexUtil.getFloorBeanByFloorId(mFloorIndex);
        if (mFloorBean == null) {
            return;
        }
        // When list is still empty, as on a first load, sortTopAreaScene returns at its emptiness
        // check.
        sortTopAreaScene(mFloorBean.getId());
        getSceneListByHttp();

        srl.setEnableLoadMore(false);
        // Pulling down closes the indicator after one second whatever the request does, and
        // reloads from the server.
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh(1000);
                getSceneListByHttp();
            }
        });
    }

    private void loadLocalData() {
        // All three lists are cleared first, so when the floor bean is missing the page is left
        // with no rows and no adapter update.
        mList.clear();
        list.clear();
        groupList.clear();
        if (mFloorBean == null) return;
        // For each zone of the index: zones without permission are skipped; otherwise its normal
        // and Dali scenes and its visible groups are collected.
        for (int j = 0; j < IndexUtil.getZoneList().size(); j++) {
            ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(j));
            if (!zoneBean.isHasPermission()) continue;

            // Scene caches are keyed "floorId_zoneId", the same key getSceneListByHttp builds when
            // filling them.
            String key = mFloorBean.getId() + "_" + zoneBean.getId();
            List<DeviceIBean> result = IndexUtil.getAreaSceneList(key);
            list.addAll(result);

            // Each group is replaced by the device index entry with the same epid; groups with no
            // entry or hidden by showDevice are left out.
            List<DeviceViewBean> groups = IndexUtil.getGroupByZoneId(zoneBean.getId());
            for (int i = 0; i < groups.size(); i++) {
                DeviceViewBean group = groups.get(i);
                DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(group.getEpid());
                if (deviceBean != null) {
                    if (CommonToolUtils.showDevice(mActivity,deviceBean.getEpid())) {
                        groupList.add(deviceBean);
                    }
                }
            }

            // Dali scenes become type-2 rows right away, so they come before all type-1, type-4
            // and type-8 rows in mList.
            List<DeviceIBean> resultDali = IndexUtil.getAreaDaliSceneList(key);
            for (int i = 0; i < resultDali.size(); i++) {
                DeviceIBean bean = resultDali.get(i);
                if (CommonToolUtils.showDevice(mActivity,bean.getEpid())) {

                    // Rows are kept only when the scene's own zone belongs to this floor; a scene
                    // whose zone is unknown is skipped.
                    ZoneBean z = IndexUtil.getZoneBeanByZoneId(bean.getZoneId());
                    if (z == null) continue;
                    if (mFloorBean.getId().equals(z.getFloorId())) {
                        ScenePageBean scenePageBean = new ScenePageBean();
                        scenePageBean.setSceneType(2);
                        scenePageBean.setObject(bean);
                        mList.add(scenePageBean);
                    }
                }
            }
        }
        // Type-1 rows follow every zone's Dali rows, in the order list has after the loop.
        for (int i = 0; i < list.size(); i++) {
            DeviceIBean bean = list.get(i);
            if (CommonToolUtils.showDevice(mActivity,bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(1);
                scenePageBean.setObject(bean);
                mList.add(scenePageBean);
            }
        }

        // Group rows are taken from the device index again and filtered by their zone's floor,
        // like the Dali and Lon rows.
        for (int i = 0; i < groupList.size(); i++) {
            DeviceViewBean bean = groupList.get(i);
            if (CommonToolUtils.showDevice(mActivity,bean.getEpid())) {
                DeviceViewBean db = IndexUtil.getDeviceByEpid(bean.getEpid());
                //判断楼层
                ZoneBean z = IndexUtil.getZoneBeanByZoneId(db.getZoneId());
                if (z == null) continue;
                if (mFloorBean.getId().equals(z.getFloorId())) {
                    ScenePageBean scenePageBean = new ScenePageBean();
                    scenePageBean.setSceneType(4);
                    scenePageBean.setObject(db);
                    mList.add(scenePageBean);
                }
            }
        }

        // Lon scenes come from one list for all floors and are filtered only by visibility and by
        // their zone's floor, not by zone permission.
        for (int i = 0; i < IndexUtil.getLonSceneList().size(); i++) {
            DeviceIBean deviceIBean = IndexUtil.getLonSceneList().get(i);
            if (CommonToolUtils.showDevice(mActivity,deviceIBean.getEpid())) {
                ZoneBean z = IndexUtil.getZoneBeanByZoneId(deviceIBean.getZoneId());
                if (z == null) continue;
                if (mFloorBean.getId().equals(z.getFloorId())) {
                    ScenePageBean scenePageBean = new ScenePageBean();
                    scenePageBean.setSceneType(8);
                    scenePageBean.setObject(deviceIBean);
                    mList.add(scenePageBean);
                }
            }
        }


        // The adapter is rebuilt even when there are no rows, so the empty list replaces the old
        // adapter before state 2 is shown.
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

        // Distinct zone ids of all rows, in order of first appearance; types 1 and 2 share a
        // branch because both hold a DeviceIBean.
        List<String> zoneIdList = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            ScenePageBean t = mList.get(i);
            if (t.getSceneType() == 1 || t.getSceneType() == 2) {//普通场景
                DeviceIBean device = (DeviceIBean) t.getObject();
                if (!zoneIdList.contains(device.getZoneId())) {
                    zoneIdList.add(device.getZoneId());
                }
            } else if (t.getSceneType() == 4) {//开关、灯组场景
                DeviceViewBean device = (DeviceViewBean) t.getObject();
                if (!zoneIdList.contains(device.getZoneId())) {
                    zoneIdList.add(device.getZoneId());
                }
            } else if (t.getSceneType() == 8) {//Lon场景
                DeviceIBean device = (DeviceIBean) t.getObject();
                if (!zoneIdList.contains(device.getZoneId())) {
                    zoneIdList.add(device.getZoneId());
                }
            }

        }
        // Pinned zones of this floor present in the rows come first, in pinned order, then the
        // rest in appearance order. Example: zones [A, B, C] with pinned [C, X, A] give [C, A, B];
        // X is dropped because it has no rows.
        sortZoneList.clear();
        Map<String, List<String>> topScenes = StoreAppMember.getInstance().getTopSceneFloorMap(mActivity);
        if (topScenes != null) {
            List<String> topZones = topScenes.get(mFloorBean.getId());
            if (topZones != null) {
                for (int i = 0; i < topZones.size(); i++) {
                    if (zoneIdList.contains(topZones.get(i))) {
                        sortZoneList.add(topZones.get(i));
                    }
                }
                for (int i = 0; i < zoneIdList.size(); i++) {
                    if (!sortZoneList.contains(zoneIdList.get(i))) {
                        sortZoneList.add(zoneIdList.get(i));
                    }
                }
            } else {
                sortZoneList.addAll(zoneIdList);
            }
        } else {
            sortZoneList.addAll(zoneIdList);
        }

        // A new adapter is created on each call and the click handlers are attached to it before
        // it is set on the RecyclerView.
        mAdapter = new CommonScene2Adapter(mActivity, sortZoneList, mList);
        mAdapter.setAdapterOnListener(new CommonScene2Adapter.AdapterOnClickListener() {

            @Override
            public void onClick(Object obj) {
                // While the scene tab is in edit mode, taps, long presses and power taps do
                // nothing, leaving the grid to dragging.
                if (MainSceneFragment.isEditMode()) return;
                ScenePageBean scenePageBean = (ScenePageBean) obj;
                if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {//普通场景
                    DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
                    sendMqttControlDevMsg(bean.getEpid(), bean.getOid(), bean.getVal());
                    MyApplication.playVibrator();
                } else if (scenePageBean.getSceneType() == 4) {//开关、灯组场景
                    DeviceViewBean bean = (DeviceViewBean) scenePageBean.getObject();
                    // Device pages open through the parent fragment's start method, so this
                    // fragment's parent must be one of the two base fragment types for the tap to
                    // do anything.
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof BaseSupportBackFragment) {
                        ((BaseSupportBackFragment) fragment).start(RouterUtil.getDeviceFragment(bean));
                    } else if (fragment instanceof BaseSupportFragment) {
                        ((BaseSupportFragment) fragment).start(RouterUtil.getDeviceFragment(bean));
                    }
                } else if (scenePageBean.getSceneType() == 8) {//Lon场景
                    DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
                    sendMqttControlDevMsg(bean.getEpid(), bean.getOid(), bean.getVal());
                    MyApplication.playVibrator();
                }
            }

            @Override
            public void onLongClick(Object obj) {
                if (MainSceneFragment.isEditMode()) return;
                // Long presses act only for accounts with edit permission. A type-1 or type-2
                // scene opens the menu, a group enters edit mode and a Lon scene only shows a
                // toast.
                if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    ScenePageBean scenePageBean = (ScenePageBean) obj;
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {//普通场景
                        DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
                        currentDeviceIBean = bean;
                        showMenu(bean);
                    } else if (scenePageBean.getSceneType() == 4) {//开关、灯组场景
                        // Entering edit mode posts event 4433 first, whose handler refreshes the
                        // grid so the rows redraw for the new mode.
                        if (!MainSceneFragment.isEditMode()) {
                            EventBus.getDefault().post(new MessageEvent(4433, null));
                            MainSceneFragment.setEditMode(true);
                        }
                    } else if (scenePageBean.getSceneType() == 8) {//Lon场景
                        BdToastUtil.show("LON场景，请在平台修改/删除");
                    }
                }

            }

            @Override
            public void onClickToTop(DeviceIBean device) {
                setToTop(device);
            }

            @Override
            public void onPowerClick(Object obj) {
                if (MainSceneFragment.isEditMode()) return;
                ScenePageBean scenePageBean = (ScenePageBean) obj;
                if (scenePageBean.getSceneType() == 4) {//开关、灯组场景
                    DeviceViewBean bean = (DeviceViewBean) scenePageBean.getObject();
                    String oid = "1";
                    // The power tap toggles output 1: a current state of "1" sends "0"; any other
                    // state, including none, sends "1".
                    String state = MyApplication.getInstance().getCurrentDeviceState(bean.getEpid(), oid);
                    sendMqttControlDevMsg(bean.getEpid(), oid, "1".equals(state) ? "0" : "1");
                }
            }

            @Override
            public void onDelete(Object obj) {
                // Only type-1 and type-2 scenes can be deleted from here, after a confirmation
                // dialog; the ten-second loading dialog closes itself and its timeout does nothing
                // more.
                ScenePageBean scenePageBean = (ScenePageBean) obj;
                if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {//普通场景
                    DeviceIBean bean = (DeviceIBean) scenePageBean.getObject();
                    BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();
                            BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", 10, false, null, new BdLoadingUtil.MyDialogListener() {
                                @Override
                                public void onTimeout() {

                                }
                            }).show();
                            // The scene's val is passed as delScene's second argument, which that
                            // method forwards as the scene epid.
                            delScene(bean.getEpid(), bean.getVal(), true);

                        }
                    });

                } else if (scenePageBean.getSceneType() == 4) {//开关、灯组场景

                } else if (scenePageBean.getSceneType() == 8) {//Lon场景
                    BdToastUtil.show("LON场景，请在平台修改/删除");
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The lookup built from the adapter sizes each grid cell against the three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 3);
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);


        // ItemTouchHelper adds itself as an item decoration when attached, so a count of zero
        // means no helper is attached yet; this keeps one helper on the view although initAdapter
        // runs on every reload.
        if (recyclerView.getItemDecorationCount() == 0) {
            ItemTouchHelper.Callback callback = new ItemDragHelperCallback() {
                @Override
                public boolean isLongPressDragEnabled() {
                    // Dragging by long press is enabled only in edit mode, when the click handlers
                    // above ignore long presses.
                    return MainSceneFragment.isEditMode();
                }
            };
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
        }
        // Closes the loading dialog opened by getSceneListByHttp or by the add and update events
        // once the grid is rebuilt.
        loadingDismiss();
    }

    //置顶
    private void setToTop(DeviceIBean device) {
        // A scene whose zone is unknown cannot be pinned and gives no feedback.
        ZoneBean z = IndexUtil.getZoneBeanByZoneId(device.getZoneId());
        if (z != null) {
            String zoneId = z.getId();

            Map<String, List<String>> topScenes = StoreAppMember.getInstance().getTopSceneFloorMap(mActivity);
            // Pins are stored per floor as an ordered list of zone ids, keyed by the zone's own
            // floor id.
            if (topScenes == null) topScenes = new HashMap<>();
            List<String> topZones = topScenes.get(z.getFloorId());
            // The zone moves to the front. Example: pins [A, B] and zone B give [B, A]; a new zone
            // C gives [C, B, A].
            if (topZones == null) {
                topZones = new ArrayList<>();
                topZones.add(zoneId);
            } else {
                topZones.remove(zoneId);
                topZones.add(0, zoneId);
            }

            topScenes.put(z.getFloorId(), topZones);
            StoreAppMember.getInstance().setTopSceneFloorMap(topScenes, mActivity);

            // The saved map is applied at once to the list order and the adapter's sections, then
            // the grid scrolls to the first row.
            sortTopAreaScene(z.getFloorId());

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            BdToastUtil.show("置顶成功");

            scrollToTop();
        }
    }

    /***
     * 根据置顶区域排序*/
    private void sortTopAreaScene(String floorId) {
        // _list is the field list itself, so the reordering below changes list in place.
        List<DeviceIBean> _list = list;
        //是否有置顶
        Map<String, List<String>> topScenes = StoreAppMember.getInstance().getTopSceneFloorMap(mActivity);
        // Without stored pins, an empty list or no pins for this floor, nothing changes.
        if (topScenes == null) return;
        if (_list == null) return;
        if (_list.isEmpty()) return;

        List<String> topZones = topScenes.get(floorId);
        if (topZones == null) {
            return;
        }
        // Scenes of pinned zones are grouped by zone; the rest keep their order in lessons.
        Map<String, List<DeviceIBean>> temp = new HashMap<>();
        List<DeviceIBean> lessons = new ArrayList<>();
        DeviceIBean bean;
        for (int i = 0; i < _list.size(); i++) {
            bean = _list.get(i);
            String zoneId = bean.getZoneId();
            if (topZones.contains(zoneId)) {
                List<DeviceIBean> newList = temp.get(zoneId);
                if (newList == null) newList = new ArrayList<>();
                newList.add(bean);
                temp.put(zoneId, newList);
            } else {
                lessons.add(bean);
            }
        }

        // The list is rebuilt as pinned groups in pinned order followed by the rest. Example:
        // zones [A1, B1, A2, C1] with pins [C, A] give [C1, A1, A2, B1].
        _list.clear();
        for (int i = 0; i < topZones.size(); i++) {
            String s = topZones.get(i);
            List<DeviceIBean> zn = temp.get(s);
            if (zn == null) continue;
            _list.addAll(zn);
        }

        _list.addAll(lessons);

        // Section order is computed the same way as in initAdapter, starting from the current
        // sortZoneList.
        List<String> zl1 = sortZoneList;
        List<String> zl2 = new ArrayList<>();

        for (int i = 0; i < topZones.size(); i++) {
            if (zl1.contains(topZones.get(i))) {
                zl2.add(topZones.get(i));
            }
        }

        for (int i = 0; i < zl1.size(); i++) {
            if (!zl2.contains(zl1.get(i))) {
                zl2.add(zl1.get(i));
            }
        }


        // The adapter gets the new section order together with the unchanged rows in mList.
        if (mAdapter != null) {
            mAdapter.updateZoneList(zl2, mList, true);
        }

    }

    //region 场景控制
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        // Running a scene is a control command on its epid, oid and val.
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
    }

    public void sendDelScene(String gw, String sceneEpid, String sceneId, String devEpid) {
        // Builds the delete request for one device of a scene and hands it over the event bus as
        // type 4609 for sending.
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttDelSceneDevice(gw, "del", sceneId, devEpid, sceneEpid);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }
    //endregion

    public void updateAdapter() {
        // Rebuilds the rows from the local cache only; no network request is made.
        loadLocalData();
    }


    private void showMenu(DeviceIBean bean) {
        // The menu fills the screen width at the bottom and darkens the activity until dismissed.
        View menuView = LayoutInflater.from(mActivity).inflate(R.layout.pop_scene_menu, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity).setView(menuView).setAnimationStyle(R.style.animUp).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        popOutShadow(menuPw);

        TextView tv_scene_name = menuView.findViewById(R.id.tv_scene_name);
        tv_scene_name.setText(bean.getName());

        menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        // Posts event 4433 and sets the tab's edit mode, as a long press on a group does.
        menuView.findViewById(R.id.tv_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                if (!MainSceneFragment.isEditMode()) {
                    EventBus.getDefault().post(new MessageEvent(4433, null));
                    MainSceneFragment.setEditMode(true);
                }

            }
        });

        // Runs the scene first, so the editor opens with the devices in the scene's state.
        menuView.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                try {
                    //执行场景
                    sendMqttControlDevMsg(bean.getEpid(), bean.getOid(), bean.getVal());
                    isEdit = !CommonToolUtils.isBleConnect();
                    // With a Bluetooth connection the editor opens at once, without waiting for a
                    // status report, so isEdit is not set.
                    if (CommonToolUtils.isBleConnect()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ModifySceneActivityscene_epid_val", bean.getEpid() + "_" + bean.getVal());
                        startActivity(ModifySceneActivity.class, bundle);

                    } else {
                        // Without Bluetooth the editor waits for a status report; after three
                        // seconds rJump opens it anyway, with a warning toast.
                        showLoading("正在执行场景");
                        mHandler.postDelayed(rJump = new Runnable() {
                            @Override
                            public void run() {
                                isEdit = false;
                                loadingDismiss();
                                BdToastUtil.show("场景未能执行，请确认设备状态是否正确");
                                Bundle bundle = new Bundle();
                                bundle.putString("ModifySceneActivityscene_epid_val", bean.getEpid() + "_" + bean.getVal());
                                startActivity(ModifySceneActivity.class, bundle);
                            }
                        }, 3000);

                    }

                } catch (IllegalStateException e) {

                }

            }
        });

        // Delete asks for confirmation, then calls delScene with the scene's epid and val, as
        // onDelete does.
        menuView.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", 10, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {

                            }
                        }).show();
                        delScene(bean.getEpid(), bean.getVal(), true);

                    }
                });

            }
        });

        TextView tv_belong = menuView.findViewById(R.id.tv_belong);
        // With a cascade setup the gateway MAC of the scene's device is shown; when that device is
        // not in the index the text reads error.
        if (IndexUtil.isCascade()) {
            tv_belong.setVisibility(View.VISIBLE);

            try {
                DeviceViewBean gw = IndexUtil.getDeviceByEpid(bean.getEpid());
                tv_belong.setText(String.format("所属网关：%s", gw.getGwMac()));
            } catch (NullPointerException e) {
                e.printStackTrace();
                tv_belong.setText("所属网关：error");
            }
        } else {
            tv_belong.setVisibility(View.GONE);
        }


        // The menu is anchored to the view with id parent, which must exist in this fragment's
        // layout.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Device epids that the gateway delete request reports as affected; the progress counts toward
     * these.
     */
    private final List<String> delSceneDeviceEpid = new ArrayList<>();
    /**
     * Every device epid that has replied to a delete since the last request was sent, listed or
     * not.
     */
    private final List<String> delSceneReplyEpid = new ArrayList<>();
    /**
     * Number of listed devices that have replied, never above waitingCnt.
     */
    private int completeCnt;
    /**
     * Number of distinct listed device epids for the current delete.
     */
    private int waitingCnt;
    /**
     * Finishing step of a gateway delete. Example: waitingCnt 5 and completeCnt 3 show three
     * successes and two failures. In every case it then asks the server to update the XML.
     */
    Runnable rTimeout = new Runnable() {
        @Override
        public void run() {
            BdLoadingUtil.cancel();

            if (completeCnt >= waitingCnt) {
                BdToastUtil.show("删除成功");
            } else {
                BdToastUtil.show(String.format("成功%s台，失败%s台", completeCnt, (waitingCnt - completeCnt)));
            }
            AoogeeApi.getInstance().updateXml(mActivity, null);
        }
    };

    //删除场景
    private void delScene(String epid, String sceneEpid, boolean shouldSendCmd) {
        // With Bluetooth connected the scene is deleted through the cloud; otherwise through the
        // gateway, with replies counted per device.
        if (CommonToolUtils.isBleConnect()) {
            AoogeeApi.getInstance().delScene(mActivity, epid, sceneEpid, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object response) throws Exception {
                    EntityBase222 baseBean = (EntityBase222) response;
                    if ("0".equals(baseBean.getStatus())) {
                        BdToastUtil.show("删除成功");

                        // On success the scene is also removed locally under the second argument,
                        // then the list is reloaded; a non-zero status, a failure or a network
                        // error ends with no message.
                        BusinessHandle.getInstance(mActivity).sceneDel(sceneEpid);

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
            // A device status of "1" for any device in the scene stops the delete with a toast,
            // before any request is sent.
            boolean isOnline = true;
            List<MqttCmd> _list = CommonToolUtils.getSceneDevice(epid, sceneEpid);
            for (MqttCmd cmd : _list) {
                String r = MyApplication.getInstance().getCurrentDeviceOnlineOffline(cmd.getEpid());
                if (r.equals("1")) {
                    isOnline = false;
                }
            }

            if (!isOnline) {
                BdToastUtil.show("请将离线设备删除后，再进行删除场景");
                return;
            }
            // Replies from earlier deletes are dropped before the request so they cannot count
            // toward this one.
            delSceneReplyEpid.clear();
            AoogeeApi.getInstance().postSceneDelete2GW(mActivity, epid, sceneEpid, new RequestCallBack() {
                @Override
                public void onSuccess(String code, Object response) throws Exception {
                    SaveSceneResBean bean = (SaveSceneResBean) response;

                    if ("0".equals(bean.getStatus())) {//接口下发成功

                        // Each epid in the reply's delete map is added once, so duplicates do not
                        // raise the total.
                        delSceneDeviceEpid.clear();
                        for (int i = 0; i < bean.getDelMapList().size(); i++) {
                            if (!delSceneDeviceEpid.contains(bean.getDelMapList().get(i).getEpid())) {
                                delSceneDeviceEpid.add(bean.getDelMapList().get(i).getEpid());
                            }
                        }


                        // Progress starts over for each delete, from the replies already in. The
                        // waiting total is the number of distinct device epids in the reply, so
                        // duplicate entries count once. Example: three entries naming two epids
                        // give waitingCnt 2.
                        completeCnt = 0;
                        for (String devEpid : delSceneDeviceEpid) {
                            if (delSceneReplyEpid.contains(devEpid)) {
                                completeCnt++;
                            }
                        }
                        waitingCnt = delSceneDeviceEpid.size();
                        showLoading("删除中", 15);
                        mHandler.removeCallbacks(rTimeout);
                        // An empty device list, or one whose replies are all in, leaves no device
                        // replies to wait for, so the finishing step runs after one second instead
                        // of fifteen.
                        if (completeCnt >= waitingCnt) {
                            //直接删除xml
                            mHandler.postDelayed(rTimeout, 1000);
                        } else {
                            mHandler.postDelayed(rTimeout, 15000);
                        }
                    } else {
                        // A non-zero status shows the server's message and schedules no timeout.
                        BdToastUtil.show(bean.getMsg());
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


    //获取场景列表
    public void getSceneListByHttp() {

        // The three-second loading dialog opens first; when offline the page is drawn from the
        // cache and an error toast is shown.
        showLoading("加载中", 3);
        if (!MyApplication.isNetworkOnline(mActivity)) {
            updateAdapter();
            BdToastUtil.show(getResources().getString(R.string.loding_error_tip));
            return;
        }
        AoogeeApi.getInstance().getSceneList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) throws Exception {
                mList.clear();
                list.clear();
                groupList.clear();
                SceneListBean bean = (SceneListBean) response;
                CommonToolUtils.setSceneBean(bean);

                // Both area caches are emptied before refilling, so scenes missing from the
                // response disappear from them.
                IndexUtil.getAreaSceneMap().clear();
                IndexUtil.getAreaDaliSceneMap().clear();
                for (int i = 0; i < bean.getAreaList().size(); i++) {
                    SceneListBean.AreaListBean areaListBean = bean.getAreaList().get(i);
                    String floorIndex = areaListBean.getFloorIndex();
                    String areaIndex = areaListBean.getAreaIndex();
                    // Key is "floorIndex_areaIndex", the same form loadLocalData uses with floor
                    // and zone ids.
                    String key = floorIndex + "_" + areaIndex;

                    for (int j = 0; j < areaListBean.getSceneList().size(); j++) {
                        SceneListBean.AreaListBean.InnerSceneListBean innerSceneListBean = areaListBean.getSceneList().get(j);

                        DeviceIBean deviceIBean = new DeviceIBean();
                        deviceIBean.setName(innerSceneListBean.getName());
                        deviceIBean.setCustomScene(false);
                        deviceIBean.setOid(innerSceneListBean.getOid());
                        deviceIBean.setEpid(innerSceneListBean.getEpid());
                        deviceIBean.setVal(innerSceneListBean.getVal());
                        deviceIBean.setEtype("01");

                        // When the area is not a known zone, the zone comes from a scene cached
                        // earlier under the same epid and val, and the key is rebuilt with that
                        // zone; without such a scene the entry is skipped.
                        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(areaIndex);
                        if (zoneBean == null) {

                            DeviceIBean s = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());
                            if (s == null) continue;
                            s = IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal());

                            key = floorIndex + "_" + s.getZoneId();
                            deviceIBean.setZoneId(s.getZoneId());
                            deviceIBean.setZoneName(s.getZoneName());

                        } else {
                            deviceIBean.setZoneId(zoneBean.getId());
                            deviceIBean.setZoneName(zoneBean.getName());
                        }

                        // Each scene is also stored in the epid-and-val index, where the fallback
                        // above looks it up on later loads.
                        IndexUtil.addSceneByEpidVal(deviceIBean);

                        //判断是否dali
                        String p_epid = IndexUtil.getEpidFindParentEpid(innerSceneListBean.getEpid());

                        // Scenes whose parent device has model "0x010C8704" go into the Dali map,
                        // which loadLocalData shows as type 2; the others become type 1.
                        DeviceViewBean db = IndexUtil.getDeviceByEpid(p_epid);
                        if (db != null && db.getModel().equals("0x010C8704")) {//dali网关的设备
                            IndexUtil.addDaliSceneThroughArea(key, deviceIBean);
                        } else {
                            IndexUtil.addSceneThroughArea(key, deviceIBean);
                        }
                    }
                }

                // Event 28 tells subscribers the cache was rebuilt; the type-28 branch above
                // handles it by reloading from the cache.
                EventBus.getDefault().post(new MessageEvent(28, null));

                updateAdapter();
            }

            @Override
            public void onFailure(String code, Object response) {
                // On failure or network error the page is drawn from whatever the cache still
                // holds.
                updateAdapter();
            }

            @Override
            public void onNetworkError() {
                updateAdapter();
            }
        });

    }


    //按区域id排序
    private void sortByArea(List<ScenePageBean> _list) {
        // Sorts rows by zone id as an integer. Rows of types other than 1 and 4 count as zone "0",
        // and a non-numeric id throws NumberFormatException.
        Collections.sort(_list, new Comparator<ScenePageBean>() {
            @Override
            public int compare(ScenePageBean o1, ScenePageBean o2) {
                String oneZoneId = "0";
                String twoZoneId = "0";

                if (o1.getSceneType() == 1) {//普通场景
                    oneZoneId = ((DeviceIBean) o1.getObject()).getZoneId();
                } else if (o1.getSceneType() == 4) {//开关、灯组场景
                    oneZoneId = ((DeviceViewBean) o1.getObject()).getZoneId();
                }

                if (o2.getSceneType() == 1) {//普通场景
                    twoZoneId = ((DeviceIBean) o2.getObject()).getZoneId();
                } else if (o2.getSceneType() == 4) {//开关、灯组场景
                    twoZoneId = ((DeviceViewBean) o2.getObject()).getZoneId();
                }

                // Numeric comparison puts zone "3" before "12": 3 - 12 gives -9.
                return Integer.parseInt(oneZoneId) - Integer.parseInt(twoZoneId);

            }
        });

    }

    //region 菜单阴影
    private void popOutShadow(PopupWindow popWnd) {
        // activity 半透明
        final WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        // Half alpha on the activity window gives the shadow; the dismiss listener sets it back to
        // full.
        params.alpha = 0.5f;
        mActivity.getWindow().setAttributes(params);
        // This replaces any dismiss listener set earlier on the popup.
        popWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                params.alpha = 1f;
                mActivity.getWindow().setAttributes(params);
            }
        });
    }
    //endregion

    public void scrollToTop() {
        // Scrolling is skipped when the view is not created yet or there are no rows.
        if (recyclerView != null && mList.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
