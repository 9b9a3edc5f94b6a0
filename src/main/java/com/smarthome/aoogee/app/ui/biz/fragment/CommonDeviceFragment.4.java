package com.smarthome.aoogee.app.ui.biz.fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.adapter.CameraListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SensorListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutDeviceAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutSceneAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.LinkageAddOrEditFragment;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;
import com.smarthome.aoogee.app.utils.sectioned.SectionedSpanSizeLookup;
import com.videogo.openapi.bean.EZDeviceInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one kind of list chosen by mDataType (devices, scenes, sensors, cameras, linkages or
 * shortcuts). Every type shares the same RecyclerViews and ListView, and initAdapter rebuilds the
 * adapter for the current type.
 */
public class CommonDeviceFragment extends BaseFragment {
    ZoneBean mZoneBean;
    int mDataType;
    String epid;
    private CameraListAdapter mAdapter_camera;
    public DeviceListAdapter mAdapter_device;
    public SceneCommonAdapter mAdapter_scene;
    private SensorListAdapter mAdapter_sensor;
    private ShortcutSceneAdapter mAdapter_shortcut_scene;
    public DeviceListStickyAreaAdapter mAdapter_sticky_device;
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;
    private final List<ScenePageBean> mSceneList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    private final List<EZDeviceInfo> mEzDeviceInfoList = new ArrayList<>();
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
    LinkageListAdapter mAdapter_linkage;
    private final List<MySection> sectionList = new ArrayList<>();
    ShortcutDeviceAdapter mAdapter_shortcut_device;
    private MyLoadStateView mMyLoadStateView;
    private View mTv_btnAdd;
    private ListView mListView;
    private RecyclerView recyclerView;
    private RecyclerView rvDevice;
    private RecyclerView rvShortcutScene;

    /**
     * Builds the adapter and layout for the current data type and shows the empty state when there is nothing to list.
     */
    private void initAdapter() {
        // Hide every container first, so only the one this type turns on is visible. These views
        // are reused across calls and would otherwise keep the visibility from an earlier type.
        rvShortcutScene.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rvDevice.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        // hadData decides the load state shown at the end. A type that matches no branch falls to
        // the final else and counts as having data.
        boolean hadData = false;
        if (mDataType == 1) {
            rvDevice.setVisibility(View.VISIBLE);
            hadData = mDeviceTypeList.size() != 0;
            // sectionList must be rebuilt before the adapter and span lookup are created, because
            // the span lookup reads sectionList by adapter position.
            updateStickyAreaDeviceData();
            mAdapter_sticky_device = new DeviceListStickyAreaAdapter(mActivity, R.layout.item_device_header, R.layout.item_device_list_new2, sectionList);
            mAdapter_sticky_device.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    MySection mySection = (MySection) adapter.getItem(position);
                    // Header rows hold no device, so return before any etype or ctype parsing.
                    if (mySection.isHeader()) {
                        return;
                    }
                    DeviceViewBean deviceViewBean = (DeviceViewBean) mySection.getObject();
                    // etype is parsed as hex and ctype as decimal. A missing or non-numeric value
                    // throws NumberFormatException.
                    int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                    switch (view.getId()) {
                        case R.id.iv_btn1:
                        case R.id.ib_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            if (3 == ieee_addetype && 23 == ieee_addctype) {
                                // Compares the stored state under key "4" with 10. Below 10 sends
                                // oid "1" val "1"; otherwise sends oid "2" val "0". An empty
                                // stored state would fail to parse.
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "4")) < 10) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                                } else {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                }
                            } else if (3 == ieee_addetype) {
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) < 10) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                                } else {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                                }
                            } else {
                                // These two models take this path only when groupFlag is "0". The
                                // state under key "2" above 10 writes "1" for the device's oid,
                                // otherwise "0", and then sendControlData runs.
                                if (("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) && "0".equals(deviceViewBean.getGroupFlag())) {
                                    if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                        MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                    } else {
                                        MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                    }
                                } else if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                    String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                    boolean isOn = false;
                                    if (!StringUtils.isEmpty(airConditionerArg)) {
                                        String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                        // Needs at least 16 fields, because field 15 is read. The
                                        // binary string is split into single characters and
                                        // reversed, so element 0 is its last digit. For example,
                                        // "0101" becomes 1,0,1,0 and isOn is true.
                                        List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                        Collections.reverse(stringList);
                                        isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                    }
                                    // isOn only picks which pair is handed to getInfraredVal. The
                                    // message always goes out on oid "255".
                                    String val = isOn ? "10,20" : "10,21";
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                                    // This break skips the sendControlData call below, so these
                                    // models send only the infrared message.
                                    break;
                                } else {
                                    String state = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
                                    // An empty stored state is replaced with "0" before
                                    // sendControlData reads the value.
                                    deviceViewBean.setVal(StringUtils.isEmpty(state) ? "0" : state);
                                }
                                sendControlData(deviceViewBean);
                            }
                            break;
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.view_grid_content:
                            // In edit mode a tap does not open the detail page, so dragging items
                            // is not interrupted by navigation.
                            if (DeviceListFragment.isEditMode()) {
                                break;
                            }
                            goDeviceDetail(deviceViewBean);
                            break;
                        case R.id.civ_delete:
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            // etype "FD" (253) goes to deleteGateway with no confirmation dialog
                            // here. Every other device asks before deleteDeviceRoute runs.
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(deviceViewBean.getEpid());
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            mAdapter_sticky_device.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Returning true consumes the long press in edit mode and on headers, so the
                    // menu never opens there.
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    MySection mySection = (MySection) adapter.getItem(position);
                    if (mySection.isHeader()) {
                        return true;
                    }
                    DeviceViewBean object = (DeviceViewBean) mySection.getObject();
                    boolean cascade = IndexUtil.isCascade();
                    String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(object.getEpid());
                    boolean enableLongClick1 = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    // The device menu opens if the index is cascaded, the device has a parent
                    // epid, or the account can edit. It shows a toast only when all three are
                    // false.
                    if (!cascade && !enableLongClick1 && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(object);
                    }
                    return true;
                }
            });
            // The decoration count marks that spacing and the drag helper are already attached.
            // initAdapter can run again on the same RecyclerView, and without this check the
            // spacing would stack and a second touch helper would attach.
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
                ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Read on every gesture, so switching edit mode takes effect without
                        // reattaching the helper.
                        return DeviceListFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span both columns and devices take one, giving one header row above
                    // each two-column block.
                    if (sectionList.get(position).isHeader())
                        return gridLayoutManager.getSpanCount();
                    return 1;
                }
            });
            rvDevice.setLayoutManager(gridLayoutManager);
            rvDevice.setAdapter(mAdapter_sticky_device);
            rvDevice.setDrawingCacheEnabled(true);
            rvDevice.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Keeps up to 20 offscreen item views so scrolling back does not rebind them.
            rvDevice.setItemViewCacheSize(20);
        } else if (mDataType == 3) {
            if (mDeviceViewBeanList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            // mZoneBean must be non-null for this type. Types 4, 7, 11, 13 and 14 also read it.
            mAdapter_device = new DeviceListAdapter(getContext(), R.layout.item_device_list_new, mZoneBean.getId(), mDataType, mDeviceViewBeanList);
            mAdapter_device.addChildClickViewIds(R.id.iv_btn_onoff_off, R.id.iv_btn_onoff_on, R.id.iv_btn1, R.id.civ_delete);
            mAdapter_device.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                    switch (view.getId()) {
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.iv_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                            if (3 == ieee_addetype) {
                                // ctype 23 with val "1" sends oid "2" val "0" directly. Any other
                                // etype-3 device goes through sendControlData.
                                if (23 == ieee_addctype && "1".equals(deviceViewBean.getVal())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                } else {
                                    sendControlData(deviceViewBean);
                                }
                            } else if ("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) {
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                } else {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                }
                                sendControlData(deviceViewBean);
                            } else if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                boolean isOn = false;
                                if (!StringUtils.isEmpty(airConditionerArg)) {
                                    String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                    List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                    Collections.reverse(stringList);
                                    isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                }
                                String val = isOn ? "10,20" : "10,21";
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                            } else {
                                sendControlData(deviceViewBean);
                            }
                            break;
                        case R.id.civ_delete:
                            String epid = deviceViewBean.getEpid();
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(epid);
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                        default:
                            break;
                    }
                }
            });
            mAdapter_device.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    if (DeviceListFragment.isEditMode()) {
                        return;
                    }
                    DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                    // fastClick filters out rapid repeat taps, so only one detail page is opened.
                    if (fastClick()) {
                        goDeviceDetail(deviceViewBean);
                    }
                }
            });
            mAdapter_device.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    Object object = adapter.getItem(position);
                    if (!(object instanceof DeviceViewBean)) {
                        return true;
                    }
                    // Looks the device up again by epid to get the indexed record instead of the
                    // adapter's copy. There is no null check on the result here.
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(((DeviceViewBean) object).getEpid());
                    boolean cascade = IndexUtil.isCascade();
                    String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
                    boolean enableLongClick = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !enableLongClick && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(deviceViewBean);
                    }
                    return true;
                }
            });
            rvDevice.setAdapter(mAdapter_device);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
                ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return DeviceListFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 2));
        } else if (mDataType == 4) {
            hadData = mSceneList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            mAdapter_scene = new SceneCommonAdapter(R.layout.item_scene_common_new, mSceneList, mZoneBean.getId());
            rvDevice.setAdapter(mAdapter_scene);
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 4));
            mAdapter_scene.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }
                    ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                    // Scene types 1, 2 and 8 run the scene over MQTT with sound and vibration.
                    // Type 4 opens the device page instead.
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        mqttControlDevice(deviceIBean.getVal(), deviceIBean.getOid(), deviceIBean.getEpid());
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                    } else if (scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        Fragment parentFragment = getParentFragment();
                        // BaseSupportBackFragment is checked first. A parent of neither type makes
                        // the tap do nothing.
                        if (parentFragment instanceof BaseSupportBackFragment) {
                            BaseSupportBackFragment fragment = (BaseSupportBackFragment) parentFragment;
                            fragment.start(RouterUtil.getDeviceFragment(deviceViewBean));
                        } else if (parentFragment instanceof BaseSupportFragment) {
                            BaseSupportFragment fragment = (BaseSupportFragment) parentFragment;
                            fragment.start(RouterUtil.getDeviceFragment(deviceViewBean));
                        }
                    } else if (scenePageBean.getSceneType() == 8) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        mqttControlDevice(deviceIBean.getVal(), deviceIBean.getOid(), deviceIBean.getEpid());
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                    }
                }
            });
            mAdapter_scene.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    if (MainSceneFragment.isEditMode()) {
                        return true;
                    }
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (hasEditPer) {
                        ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                        if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                            DeviceIBean sceneIBean = (DeviceIBean) scenePageBean.getObject();
                            showSceneMenu(sceneIBean, true);
                        } else if (scenePageBean.getSceneType() == 4) {
                            if (!MainSceneFragment.isEditMode()) {
                                // Posts event 4433 before setting edit mode. Users without edit
                                // permission fall through to return false, leaving the long press
                                // unconsumed.
                                EventBus.getDefault().post(new MessageEvent(4433, null));
                                MainSceneFragment.setEditMode(true);
                            }
                        } else if (scenePageBean.getSceneType() == 8) {
                            BdToastUtil.show("LON场景，请在平台修改/删除");
                        }
                        return true;
                    }
                    return false;
                }
            });
            mAdapter_scene.addChildClickViewIds(R.id.iv_group_btn, R.id.civ_delete);
            mAdapter_scene.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    switch (view.getId()) {
                        case R.id.iv_group_btn:
                            ScenePageBean sceneBean = (ScenePageBean) adapter.getItem(position);
                            DeviceViewBean deviceViewBean = (DeviceViewBean) sceneBean.getObject();
                            // Toggles key "1": "1" sends "0", and anything else, including an
                            // empty state, sends "1".
                            String currentOnOffState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
                            currentOnOffState = "1".equals(currentOnOffState) ? "0" : "1";
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", currentOnOffState);
                            break;
                        case R.id.civ_delete:
                            ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                            if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                                DeviceIBean sceneIBean = (DeviceIBean) scenePageBean.getObject();
                                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BdDialogUtil.cancel();
                                        // Shows a loading dialog with a 10 timeout and an empty
                                        // timeout callback, then sends the delete. The dialog is
                                        // shown before delScene is called.
                                        BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", 10, false, null, new BdLoadingUtil.MyDialogListener() {
                                            @Override
                                            public void onTimeout() {

                                            }
                                        }).show();
                                        delScene(sceneIBean.getEpid(), sceneIBean.getVal());
                                    }
                                });
                            } else if (scenePageBean.getSceneType() == 8) {
                                BdToastUtil.show("LON场景，请在平台修改/删除");
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            if (rvDevice.getItemDecorationCount() == 0) {
                // Scene grids use zero spacing, unlike the device grids, which use 8.
                rvDevice.addItemDecoration(new SpaceItemDecoration(0));
                ItemDragHelperCallback dragCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        // Dragging here follows the scene page's edit mode, not the device list's.
                        return MainSceneFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
        } else if (mDataType == 5) {
            hadData = mDeviceIBeanList.size() != 0;
            mAdapter_sensor = new SensorListAdapter(mActivity, mDeviceIBeanList);
            // Sensors use the ListView. The RecyclerView is hidden again in case an earlier step
            // showed it.
            rvDevice.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mAdapter_sensor);
        } else if (mDataType == 6) {
            hadData = mEzDeviceInfoList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            mAdapter_camera = new CameraListAdapter(R.layout.item_camera_list, mEzDeviceInfoList);
            mAdapter_camera.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    EZDeviceInfo deviceInfo = (EZDeviceInfo) adapter.getItem(position);
                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof AreaDeviceFragment) {
                        AreaDeviceFragment fragment = (AreaDeviceFragment) parentFragment;
                        // Tapping the camera that is already playing stops it, and any other
                        // camera starts playing. This only works when the parent is
                        // AreaDeviceFragment.
                        if (deviceInfo.getDeviceSerial().equals(mAdapter_camera.getPlayingDeviceSerial())) {
                            fragment.stopPlayVideo();
                        } else {
                            fragment.playVideo(deviceInfo);
                        }
                    }
                }
            });
            rvDevice.setAdapter(mAdapter_camera);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
            }
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 3));
        } else if (mDataType == 7) {
            hadData = mSetLinkageResultBeanList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            mTv_btnAdd.setVisibility(View.VISIBLE);
            mAdapter_linkage = new LinkageListAdapter(R.layout.item_linkage_list, mSetLinkageResultBeanList);
            mAdapter_linkage.addChildClickViewIds(R.id.iv_point, R.id.view_grid_content);
            mAdapter_linkage.addChildLongClickViewIds(R.id.view_grid_content);
            mAdapter_linkage.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    LinkageBean linkageBean = (LinkageBean) adapter.getItem(position);
                    switch (view.getId()) {
                        case R.id.iv_point:
                            // Flips the enable flag on the bean before the request, so the list
                            // shows the new value even before modifyLinkageEnable answers.
                            linkageBean.setEnable("1".equals(linkageBean.getEnable()) ? "0" : "1");
                            modifyLinkageEnable(linkageBean);
                            break;
                        case R.id.view_grid_content:
                            Fragment parentFragment = getParentFragment();
                            if (parentFragment instanceof BaseSupportBackFragment) {
                                BaseSupportBackFragment fragment = (BaseSupportBackFragment) parentFragment;
                                LinkageAddOrEditFragment linkageEdit = new LinkageAddOrEditFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("key_zone_bean", mZoneBean);
                                bundle.putSerializable("key_bean_setsceneresultbean", linkageBean);
                                linkageEdit.setArguments(bundle);
                                // The edit page is started for result with request code 100,
                                // carrying the zone and the linkage under these keys.
                                fragment.startForResult(linkageEdit, 100);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            mAdapter_linkage.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    LinkageBean linkageBean = (LinkageBean) adapter.getItem(position);
                    if (view.getId() == R.id.view_grid_content) {
                        BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒", "是否删除该自动", "是", "否", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BdDialogUtil.cancel();
                                BdProgressDialog.show(mActivity);
                                AoogeeApi.getInstance().postDeleteLinkage(linkageBean.getId(), mActivity, new RequestCallBack() {
                                    @Override
                                    public void onSuccess(String tag, Object o) throws Exception {
                                        BdProgressDialog.dismiss();
                                        EntityBase222 entityBaseMqtt = (EntityBase222) o;
                                        // Only status "0" removes the linkage, saves the shortened
                                        // list to StoreAppMember and refreshes. Any other status
                                        // shows the server message and leaves the list unchanged.
                                        if ("0".equals(entityBaseMqtt.getStatus())) {
                                            mSetLinkageResultBeanList.remove(linkageBean);
                                            LinkageList linkageList = new LinkageList(mSetLinkageResultBeanList);
                                            StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
                                            mAdapter_linkage.notifyDataSetChanged();
                                        } else BdToastUtil.show(entityBaseMqtt.getMsg());
                                    }

                                    @Override
                                    public void onFailure(String tag, Object errorMsg) {
                                        BdProgressDialog.dismiss();
                                        BdToastUtil.show("删除失败，请重试");
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        BdProgressDialog.dismiss();
                                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                                    }
                                });
                            }
                        });
                    }
                    return true;
                }
            });
            rvDevice.setAdapter(mAdapter_linkage);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
            }
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 3));
        } else if (mDataType == 8) {
            hadData = mDeviceViewBeanList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            // Collects each zone id once, in first-seen order, which becomes the section order.
            // contains is linear, so this is quadratic in the device count.
            List<String> zoneIds = new ArrayList<>();
            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                DeviceViewBean deviceViewBean = mDeviceViewBeanList.get(i);
                if (!zoneIds.contains(deviceViewBean.getZoneId())) {
                    zoneIds.add(deviceViewBean.getZoneId());
                }
            }
            mDeviceListStickyAreaAdapter2 = new DeviceListStickyAreaAdapter2(mActivity, zoneIds, mDeviceViewBeanList);
            mDeviceListStickyAreaAdapter2.setListener(new DeviceListStickyAreaAdapter2.OnClickListener() {
                @Override
                public void onItemClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return;
                    }
                    goDeviceDetail(deviceViewBean);
                }

                @Override
                public void onItemChildClick(DeviceViewBean deviceViewBean, int resId) {
                    switch (resId) {
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.iv_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                            if (3 == ieee_addetype) {
                                if (23 == ieee_addctype && "1".equals(deviceViewBean.getVal())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                    // Returning here skips sendControlData for the case already
                                    // sent.
                                    return;
                                }
                            } else if ("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) {
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                } else {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                }
                            } else if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                boolean isOn = false;
                                if (!StringUtils.isEmpty(airConditionerArg)) {
                                    String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                    List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                    Collections.reverse(stringList);
                                    isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                }
                                String val = isOn ? "10,20" : "10,21";
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                                break;
                            }
                            sendControlData(deviceViewBean);
                            break;
                        case R.id.civ_delete:
                            String epid = deviceViewBean.getEpid();
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(epid);
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public boolean onItemLongClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    boolean cascade = IndexUtil.isCascade();
                    String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
                    boolean enableLongClick1 = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !enableLongClick1 && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(deviceViewBean);
                    }
                    return true;
                }
            });
            rvDevice.setAdapter(mDeviceListStickyAreaAdapter2);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
                ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return DeviceListFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            // The sectioned lookup takes its span sizes from the adapter's section layout instead
            // of a fixed size.
            glm.setSpanSizeLookup(new SectionedSpanSizeLookup(mDeviceListStickyAreaAdapter2, glm));
            rvDevice.setLayoutManager(glm);
        } else if (mDataType == 9 || mDataType == 10) {
            hadData = mDeviceViewBeanList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            List<String> zoneIds = new ArrayList<>();
            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                DeviceViewBean deviceViewBean = mDeviceViewBeanList.get(i);
                if (!zoneIds.contains(deviceViewBean.getZoneId())) {
                    zoneIds.add(deviceViewBean.getZoneId());
                }
            }
            mDeviceListStickyAreaAdapter2 = new DeviceListStickyAreaAdapter2(mActivity, zoneIds, mDeviceViewBeanList);
            mDeviceListStickyAreaAdapter2.setListener(new DeviceListStickyAreaAdapter2.OnClickListener() {
                @Override
                public void onItemClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return;
                    }
                    if (fastClick()) {
                        goDeviceDetail(deviceViewBean);
                    }
                }

                @Override
                public void onItemChildClick(DeviceViewBean deviceViewBean, int resId) {
                    switch (resId) {
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.iv_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            // Types 9 and 10 send every iv_btn1 tap straight through
                            // sendControlData, with no per-model handling.
                            sendControlData(deviceViewBean);
                            break;
                        case R.id.civ_delete:
                            String epid = deviceViewBean.getEpid();
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(epid);
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public boolean onItemLongClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    // Long press on types 9 and 10 opens the CP40 menu with no cascade or
                    // permission check.
                    showCP40DeviceMenu(deviceViewBean);
                    return true;
                }
            });
            rvDevice.setAdapter(mDeviceListStickyAreaAdapter2);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
            }
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            glm.setSpanSizeLookup(new SectionedSpanSizeLookup(mDeviceListStickyAreaAdapter2, glm));
            rvDevice.setLayoutManager(glm);
        } else if (mDataType == 11) {
            if (mSceneList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            mAdapter_scene = new SceneCommonAdapter(R.layout.item_scene_common_new, mSceneList, mZoneBean.getId());
            rvDevice.setAdapter(mAdapter_scene);
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 4));
            mAdapter_scene.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    MyApplication.playBtnBeef();
                    MyApplication.playVibrator();
                    ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                    // Items are checked with instanceof, so an entry holding anything other than a
                    // DeviceIBean is ignored on tap and leaves the long press unconsumed.
                    if (scenePageBean.getObject() instanceof DeviceIBean) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        mqttControlDevice(deviceIBean.getVal(), deviceIBean.getOid(), deviceIBean.getEpid());
                    }
                }
            });
            mAdapter_scene.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                    if (scenePageBean.getObject() instanceof DeviceIBean) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        showSceneMenu(deviceIBean, false);
                        return true;
                    }
                    return false;
                }
            });
        } else if (mDataType == 12) {
            if (mDeviceViewBeanList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            List<String> zoneIds = new ArrayList<>();
            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                DeviceViewBean deviceViewBean = mDeviceViewBeanList.get(i);
                if (!zoneIds.contains(deviceViewBean.getZoneId())) {
                    zoneIds.add(deviceViewBean.getZoneId());
                }
            }
            mDeviceListStickyAreaAdapter2 = new DeviceListStickyAreaAdapter2(mActivity, zoneIds, mDeviceViewBeanList);
            mDeviceListStickyAreaAdapter2.setListener(new DeviceListStickyAreaAdapter2.OnClickListener() {
                @Override
                public void onItemClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return;
                    }
                    goDeviceDetail(deviceViewBean);
                }

                @Override
                public void onItemChildClick(DeviceViewBean deviceViewBean, int resId) {
                    switch (resId) {
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.iv_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                            if (3 == ieee_addetype) {
                                if (23 == ieee_addctype && "1".equals(deviceViewBean.getVal())) {
                                    //是窗帘
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                    return;
                                }
                            } else if ("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) {
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                } else {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                }
                            } else if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                boolean isOn = false;
                                if (!StringUtils.isEmpty(airConditionerArg)) {
                                    String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                    List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                    Collections.reverse(stringList);
                                    isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                }
                                String val = isOn ? "10,20" : "10,21";
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                                break;
                            }
                            sendControlData(deviceViewBean);
                            break;
                        case R.id.civ_delete:
                            String epid = deviceViewBean.getEpid();
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(epid);
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public boolean onItemLongClick(DeviceViewBean deviceViewBean) {
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    boolean cascade = IndexUtil.isCascade();
                    String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
                    boolean enableLongClick1 = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !enableLongClick1 && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(deviceViewBean);
                    }
                    return true;
                }
            });
            rvDevice.setAdapter(mDeviceListStickyAreaAdapter2);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
            }
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            glm.setSpanSizeLookup(new SectionedSpanSizeLookup(mDeviceListStickyAreaAdapter2, glm));
            rvDevice.setLayoutManager(glm);
        } else if (mDataType == 13) {
            rvShortcutScene.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            SceneListBean sceneBean = CommonToolUtils.getSceneBean();
            List<SceneListBean.AreaListBean> areaLists = sceneBean.getAreaList();
            List<DeviceIBean> scenes = new ArrayList<>();
            for (int i = 0; i < areaLists.size(); i++) {
                SceneListBean.AreaListBean areaListBean = areaLists.get(i);
                // Only the area whose index equals this zone id contributes, and only scenes with
                // shortcutFlag "1". The lookup key is epid and val joined by "_", for example "12"
                // and "3" give "12_3". Scenes not found are skipped.
                if (mZoneBean.getId().equals(areaListBean.getAreaIndex())) {
                    for (int j = 0; j < areaListBean.getSceneList().size(); j++) {
                        SceneListBean.AreaListBean.InnerSceneListBean innerSceneListBean = areaListBean.getSceneList().get(j);
                        if ("1".equals(innerSceneListBean.getShortcutFlag())) {
                            DeviceIBean sceneByEpidVal = IndexUtil.getSceneByEpidVal(innerSceneListBean.getEpid() + "_" + innerSceneListBean.getVal());
                            if (sceneByEpidVal != null) {
                                scenes.add(sceneByEpidVal);
                            }
                        }
                    }
                }
            }
            mAdapter_shortcut_scene = new ShortcutSceneAdapter(R.layout.item_text_underline, scenes);
            mAdapter_shortcut_scene.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    ShortcutHttpBean shortcutHttpBean = IndexUtil.getShortcutHttpBeanByZoneId(mZoneBean.getId());
                    // With confirmFlag "1" the scene runs only after the dialog is confirmed.
                    // Otherwise it runs at once.
                    if (shortcutHttpBean != null && "1".equals(shortcutHttpBean.getConfirmFlag())) {
                        BdDialogUtil.textDialogBlack(mActivity, "是否执行该场景？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                MyApplication.playBtnBeef();
                                MyApplication.playVibrator();
                                DeviceIBean deviceIBean = (DeviceIBean) adapter.getItem(position);
                                sendMqttControlDevMsg(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                                // After a scene runs, the shortcut device list is rebuilt for that
                                // scene, but only if the device adapter exists and the rebuild
                                // returns a list.
                                if (mAdapter_shortcut_device != null) {
                                    List<ShortcutMultiBean> shortcutMultiBean = updateShortcutList(deviceIBean.getEpid(), deviceIBean.getVal());
                                    if (shortcutMultiBean != null) {
                                        mAdapter_shortcut_device.setList(shortcutMultiBean);
                                    }
                                }
                            }
                        });
                    } else {
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        DeviceIBean deviceIBean = (DeviceIBean) adapter.getItem(position);
                        sendMqttControlDevMsg(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                        if (mAdapter_shortcut_device != null) {
                            List<ShortcutMultiBean> shortcutMultiBean = updateShortcutList(deviceIBean.getEpid(), deviceIBean.getVal());
                            if (shortcutMultiBean != null) {
                                mAdapter_shortcut_device.setList(shortcutMultiBean);
                            }
                        }
                    }
                }
            });
            rvShortcutScene.setAdapter(mAdapter_shortcut_scene);
            rvShortcutScene.setLayoutManager(new GridLayoutManager(mActivity, 5));

            // This list must be built before the adapter. Its size is also counted into hadData
            // below, so it is expected to be non-null.
            List<ShortcutMultiBean> shortcutMultiBean = updateShortcutList();
            mAdapter_shortcut_device = new ShortcutDeviceAdapter(shortcutMultiBean);
            mAdapter_shortcut_device.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    ShortcutMultiBean shortcutMultiBean = (ShortcutMultiBean) adapter.getItem(position);
                    // Items with an empty epid have no device behind them, so a tap does nothing.
                    if (StringUtils.isEmpty(shortcutMultiBean.getEpid())) {
                        return;
                    }
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(shortcutMultiBean.getEpid());
                    goDeviceDetail(deviceViewBean);
                }
            });
            mAdapter_shortcut_device.setListener(new ShortcutDeviceAdapter.LightListener() {
                @Override
                public void onLightDetail(DeviceViewBean deviceViewBean) {
                    goDeviceDetail(deviceViewBean);
                }
            });
            mAdapter_shortcut_device.addChildClickViewIds(
                    R.id.iv_base_volume_minus,
                    R.id.iv_base_volume_plus,
                    R.id.iv_base_volume_mute,
                    R.id.iv_power,
                    R.id.iv_menu,
                    R.id.iv_player_previous,
                    R.id.iv_player_start,
                    R.id.iv_player_pause,
                    R.id.iv_player_stop,
                    R.id.iv_player_next,
                    R.id.iv_player_subtitles,
                    R.id.tv_projector_hdmi1,
                    R.id.tv_projector_hdmi2,
                    R.id.tv_projector_vga1,
                    R.id.tv_projector_2d,
                    R.id.tv_projector_3d,
                    R.id.tv_amplifier_hdmi1,
                    R.id.tv_amplifier_hdmi2,
                    R.id.iv_music_previous,
                    R.id.iv_music_play,
                    R.id.iv_music_next,
                    R.id.iv_music_volume_minus,
                    R.id.iv_music_volume_plus,
                    R.id.iv_curtain_close,
                    R.id.iv_curtain_pause,
                    R.id.iv_curtain_open,
                    R.id.iv_air_con_temp_up,
                    R.id.iv_air_con_temp_down,
                    R.id.iv_air_con_power
            );
            mAdapter_shortcut_device.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    MyApplication.playBtnBeef();
                    MyApplication.playVibrator();
                    ShortcutMultiBean shortcutMultiBean = (ShortcutMultiBean) adapter.getItem(position);
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(shortcutMultiBean.getEpid());
                    // Parses etype before the switch, so a device missing from the index or with a
                    // bad etype fails before any button is handled.
                    int ieeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    switch (view.getId()) {
                        case R.id.iv_menu:
                            goDeviceDetail(deviceViewBean);
                            break;
                        case R.id.iv_power:
                            if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                boolean isOn = false;
                                if (!StringUtils.isEmpty(airConditionerArg)) {
                                    String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                    List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                    Collections.reverse(stringList);
                                    isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                }
                                String val = isOn ? "10,20" : "10,21";
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                            } else {
                                sendControlData(deviceViewBean);
                            }
                            break;
                    }
                    // A second dispatch by etype handles the media, projector, amplifier, music,
                    // curtain and air-conditioner buttons. iv_power and iv_menu were already
                    // handled above for every type.
                    if (ieeAddr == 9) {
                        switch (view.getId()) {
                            case R.id.iv_player_previous:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "25", "0");
                                break;
                            case R.id.iv_player_start:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "1");
                                break;
                            case R.id.iv_player_pause:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                break;
                            case R.id.iv_player_stop:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "2");
                                break;
                            case R.id.iv_player_next:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "26", "0");
                                break;
                            case R.id.iv_base_volume_mute:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "3", "0");
                                break;
                            case R.id.iv_base_volume_minus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "5", "0");
                                break;
                            case R.id.iv_base_volume_plus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "4", "0");
                                break;
                            case R.id.iv_player_subtitles:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "6", "0");
                                break;
                            default:
                                break;
                        }
                    } else if (ieeAddr == 8) {
                        switch (view.getId()) {
                            case R.id.tv_projector_hdmi1:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "9", "4");
                                break;
                            case R.id.tv_projector_hdmi2:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "9", "5");
                                break;
                            case R.id.tv_projector_vga1:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "9", "11");
                                break;
                            case R.id.tv_projector_2d:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "18", "1");
                                break;
                            case R.id.tv_projector_3d:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "18", "2");
                                break;
                            default:
                                break;
                        }
                    } else if (ieeAddr == 7) {
                        switch (view.getId()) {
                            case R.id.iv_base_volume_mute:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "9", "1");
                                break;
                            case R.id.iv_base_volume_minus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "12", "0");
                                break;
                            case R.id.iv_base_volume_plus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "11", "0");
                                break;
                            case R.id.tv_amplifier_hdmi1:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "36", "5");
                                break;
                            case R.id.tv_amplifier_hdmi2:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "36", "6");
                                break;
                            default:
                                break;
                        }
                    } else if (ieeAddr == 5) {
                        switch (view.getId()) {
                            case R.id.iv_music_previous:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "6", "0");
                                break;
                            case R.id.iv_music_play:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "10", "1");
                                break;
                            case R.id.iv_music_next:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "7", "0");
                                break;
                            case R.id.iv_music_volume_minus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "12", "0");
                                break;
                            case R.id.iv_music_volume_plus:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "13", "0");
                                break;
                            default:
                                break;
                        }
                    } else if (ieeAddr == 3) {
                        switch (view.getId()) {
                            case R.id.iv_curtain_open:
                                // ctype 23 curtains use separate oids for open, pause and close
                                // (1, 3, 2). Other curtains send oid "1" with val 1, 2 or 0.
                                if (23 == Integer.parseInt(deviceViewBean.getCtype())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                                } else {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                                }
                                break;
                            case R.id.iv_curtain_pause:
                                if (23 == Integer.parseInt(deviceViewBean.getCtype())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "3", "0");
                                } else {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "2");
                                }
                                break;
                            case R.id.iv_curtain_close:
                                if (23 == Integer.parseInt(deviceViewBean.getCtype())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                } else {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (ieeAddr == 4) {
                        switch (view.getId()) {
                            case R.id.iv_air_con_power:
                                sendControlData(deviceViewBean);
                                break;
                            case R.id.iv_air_con_temp_up:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "7", "0");
                                break;
                            case R.id.iv_air_con_temp_down:
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "8", "0");
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            recyclerView.setAdapter(mAdapter_shortcut_device);
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mAdapter_shortcut_device.getItemViewType(position);
                    // View types 1 to 5 span both columns. Every other type takes one column.
                    if (viewType == 1 || viewType == 2 || viewType == 3
                            || viewType == 4 || viewType == 5) {
                        return 2;
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(glm);
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new SpaceItemDecoration(8));
            // Counts as having data when either the shortcut scenes or the shortcut devices are
            // non-empty.
            hadData = scenes.size() + shortcutMultiBean.size() != 0;
        } else if (mDataType == 14) {
            if (mDeviceViewBeanList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            // Fills mDeviceViewBeanList from the cache for this one zone before the adapter is
            // built on that list.
            loadListWithCacheSingleZone(mZoneBean.getId(), mDeviceViewBeanList);
            mAdapter_device = new DeviceListAdapter(R.layout.item_device_list_new, mDeviceViewBeanList);
            mAdapter_device.addChildClickViewIds(R.id.iv_btn_onoff_off, R.id.iv_btn_onoff_on, R.id.iv_btn1, R.id.civ_delete);
            mAdapter_device.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                    switch (view.getId()) {
                        case R.id.iv_btn_onoff_on:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                            break;
                        case R.id.iv_btn_onoff_off:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                            break;
                        case R.id.iv_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                            if (3 == ieee_addetype) {
                                if (23 == ieee_addctype && "1".equals(deviceViewBean.getVal())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                } else {
                                    sendControlData(deviceViewBean);
                                }
                            } else if ("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) {
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                } else {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                }
                                sendControlData(deviceViewBean);
                            } else if ("0x010487EA".equals(deviceViewBean.getModel()) || "0x010486EA".equals(deviceViewBean.getModel())) {
                                String airConditionerArg = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                                boolean isOn = false;
                                if (!StringUtils.isEmpty(airConditionerArg)) {
                                    String[] split = airConditionerArg.split(AppConfig.SEPARATOR_BLANK);
                                    List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                    Collections.reverse(stringList);
                                    isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                }
                                String val = isOn ? "10,20" : "10,21";
                                sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                            } else {
                                sendControlData(deviceViewBean);
                            }
                            break;
                        case R.id.civ_delete:
                            String epid = deviceViewBean.getEpid();
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                            if (253 == ieeeAddr) {
                                deleteGateway(deviceViewBean);
                            } else {
                                BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteDeviceRoute(epid);
                                        BdDialogUtil.cancel();
                                    }
                                }).show();
                            }
                        default:
                            break;
                    }
                }
            });
            mAdapter_device.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    if (DeviceListFragment.isEditMode()) {
                        return;
                    }
                    DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                    if (fastClick()) {
                        goDeviceDetail(deviceViewBean);
                    }
                }
            });
            mAdapter_device.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    if (DeviceListFragment.isEditMode()) {
                        return true;
                    }
                    Object object = adapter.getItem(position);
                    if (!(object instanceof DeviceViewBean)) {
                        return true;
                    }
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(((DeviceViewBean) object).getEpid());
                    // The re-fetched device may be missing from the index, so the long press is
                    // consumed and nothing else happens.
                    if (deviceViewBean == null) {
                        return true;
                    }
                    boolean cascade = IndexUtil.isCascade();
                    String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
                    boolean enableLongClick = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !enableLongClick && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(deviceViewBean);
                    }
                    return true;
                }
            });
            rvDevice.setAdapter(mAdapter_device);
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(8));
                ItemDragHelperCallback itemDragHelperCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return DeviceListFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragHelperCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 2));
        } else hadData = true;

        // State 2 is shown when there is no data and state 0 otherwise.
        int state = 0;
        if (!hadData) state = 2;
        mMyLoadStateView.showLoadStateView(state);
    }
}
