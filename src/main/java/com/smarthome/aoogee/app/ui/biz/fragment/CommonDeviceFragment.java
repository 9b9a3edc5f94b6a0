package com.smarthome.aoogee.app.ui.biz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.flyco.dialog.listener.OnBtnClickL;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.DeviceGetResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.SceneEpsBean;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.SceneListBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ShortcutMultiBean;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.HttpUtils;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.activity.UpdateDeviceGroupActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.CameraListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter2;
import com.smarthome.aoogee.app.ui.biz.adapter.DeviceListStickyAreaAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SceneCommonAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.SensorListAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutDeviceAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.ShortcutSceneAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.LinkageAddOrEditFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.scene.ModifySceneActivity;
import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.SelectDeviceActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.CacheUtils;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.DateUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;
import com.smarthome.aoogee.app.utils.sectioned.SectionedSpanSizeLookup;
import com.videogo.openapi.bean.EZDeviceInfo;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Consumer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Members such as mActivity, findView, TAG, showLoading, fastClick and the class-based
 * startActivity and startActivityForResult are used here without being declared, so they come from
 * the BaseFragment hierarchy. One instance serves exactly one data type for its whole life,
 * because mDataType is read once in initParams and every later branch switches on it.
 */
public class CommonDeviceFragment extends BaseFragment {

    /**
     * Argument key for the parent DeviceViewBean. The P40 device, P40 group, P40 scene and
     * controller types build their lists from this device, and the CP40 menu reads its gateway mac
     * and sub-light list.
     */
    public static final String KEY_DEV_BEAN = "key_dev_bean";
    /**
     * Argument key for an etype string. In single-zone mode it is parsed as hex, and a value of 4
     * switches status polling to the queued per-device path with isAll set to true.
     */
    public static final String KEY_DEV_TYPE = "key_dev_type";
    /**
     * Argument key for the TYPE_* value that selects the branch taken in initData, reloadData,
     * initAdapter and most event handlers.
     */
    public static final String KEY_DATA_TYPE = "key_data_type";
    /**
     * Request code passed to the parent's startForResult when the linkage add or edit page opens,
     * both from the add button and from tapping a linkage card.
     */
    public static final int CODE_REQUEST_ADD_LINKAGE = 100;
    /**
     * Request code for the device-info and group-edit activities started from the long-press
     * menu's update entry.
     */
    public static final int REQUEST_CODE_UPDATE_DEVICE = 102;
    /**
     * Request code for the device picker opened by the CP40 swap entry; onActivityResult checks it
     * before asking whether to swap addresses.
     */
    public static final int REQUEST_CODE_SELECTED_DEVICE = 103;
    public static final int CODE_REQUEST_ADD_OR_EDIT_SCENE_LINKAGE = 101;

    public static final String OID_ALARM_OPT = "8";
    public static final String OID_ALARM_STATUS = "9";
    public static final String OID_ALARM_STATUS_BUFANG = "01";
    public static final String OID_ALARM_STATUS_CHEFANG = "02";

    /**
     * Argument key for the pager index. Sticky-area mode passes it to
     * DeviceListFragment.getCommonDeviceData, and the gateway and controller types use it to pick
     * a floor id from IndexUtil.getFloorList().
     */
    public static final String KEY_POSITION = "key_position";
    /**
     * Argument key for the ZoneBean. Its id, and in places its floor id, filters devices, scenes,
     * linkages, shortcuts and saved sort orders.
     */
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    /**
     * Argument key for a gateway mac. When the argument is absent, initParams falls back to
     * Constant.DEFAULT_MAC, and updateGatewayList keeps only devices whose gwMac equals it.
     */
    public static final String KEY_GATEWAY = "key_gateway";
    /**
     * The TYPE_* values below are the only ones the branches test. A value matching none of them
     * leaves every list empty, and initAdapter's final else then marks the page as having data.
     * TYPE_CAMERA_LIST loads nothing by itself and is filled only through updateCameraList.
     */
    public static final int TYPE_STICKY_AREA_DEVICE_BEAN = 1;
    public static final int TYPE_DEVICE_LIST = 3;
    public static final int TYPE_SCENE_LIST = 4;
    public static final int TYPE_SENSOR_LIST = 5;
    public static final int TYPE_CAMERA_LIST = 6;
    public static final int TYPE_LINKAGE_LIST = 7;
    public static final int TYPE_GATEWAY_LIST = 8;
    public static final int TYPE_P40_DEVICE_LIST = 9;
    public static final int TYPE_P40_GROUP_LIST = 10;
    public static final int TYPE_P40_SCENE = 11;
    public static final int TYPE_CONTROLLER_LIST = 12;
    public static final int TYPE_CONVENIENT = 13;
    public static final int TYPE_SINGLE_ZONE_DEVICE_BEAN = 14;

    /**
     * A 21-token space-separated frame. getInfraredVal repeats the same literal inline as its
     * fallback, so a change here has to be made there as well.
     */
    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
    private final int PRE_COUNT = 5;

    /**
     * Copy of the KEY_DATA_TYPE argument, compared against the TYPE_* constants throughout the
     * class.
     */
    int mDataType;
    /**
     * Index from KEY_POSITION. It selects the parent's device page in sticky mode and the floor in
     * the gateway and controller modes; an index past the floor list makes get() throw.
     */
    private int mPagerIndex;
    private CameraListAdapter mAdapter_camera;
    /**
     * 联动的适配器
     */
    LinkageListAdapter mAdapter_linkage;
    ShortcutDeviceAdapter mAdapter_shortcut_device;
    private ShortcutSceneAdapter mAdapter_shortcut_scene;
    /**
     * Created in initAdapter for TYPE_DEVICE_LIST and TYPE_SINGLE_ZONE_DEVICE_BEAN only and null
     * otherwise. Many refresh paths test it for null to find out whether this fragment shows a
     * plain device grid.
     */
    public DeviceListAdapter mAdapter_device;
    /**
     * Created only for TYPE_STICKY_AREA_DEVICE_BEAN. It is backed by sectionList, which mixes
     * header and device MySection entries, so its positions count headers too.
     */
    public DeviceListStickyAreaAdapter mAdapter_sticky_device;
    /**
     * Shared by the gateway, P40 device, P40 group and controller types. It is built from a list
     * of zone ids plus mDeviceViewBeanList and is laid out with SectionedSpanSizeLookup.
     */
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;
    /**
     * Built for TYPE_SCENE_LIST and TYPE_P40_SCENE over mSceneList. delScene and loadSceneData
     * notify it after changing that list.
     */
    public SceneCommonAdapter mAdapter_scene;
    public SceneCommonAdapter mAdapter_scene_rest;
    private SensorListAdapter mAdapter_sensor;
    /**
     * Set in initData from the application-wide device map. That map is keyed as
     * "map_key_viewbean_" plus the epid, the same key that deleteDeviceFromPlatform and
     * modifyDoHidden remove.
     */
    private Map<String, DeviceViewBean> mDeviceViewBeanMap;
    private Map<String, AppExtIBean> iBeanMap;
    /**
     * 暂时隐藏起来的条目，需要时再移回 mDeviceIBeanList
     */
    private final List<DeviceIBean> mDeviceIBeanListRest = new ArrayList<>();
    /**
     * The add-linkage button. initView hides it, and initAdapter shows it again only for
     * TYPE_LINKAGE_LIST.
     */
    private View mTv_btnAdd;

    private DialogCommonView mCommonDialog;

    /**
     * Final list owned here and handed once to CameraListAdapter. updateCameraList clears and
     * refills it in place, so the adapter keeps seeing the same object.
     */
    private final List<EZDeviceInfo> mEzDeviceInfoList = new ArrayList<>();
    private SmartRefreshLayout srl;
    private MyLoadStateView mMyLoadStateView;
    /**
     * Used only by TYPE_SENSOR_LIST. It is the one list in this class shown in a ListView rather
     * than a RecyclerView.
     */
    private ListView mListView;
    /**
     * rvShortcutScene and recyclerView are made visible only in TYPE_CONVENIENT mode; every other
     * type draws into rvDevice.
     */
    private RecyclerView rvShortcutScene;
    private RecyclerView recyclerView;
    private RecyclerView rvDevice;
    /**
     * Time of the last accepted call to updateStickyAreaDeviceAdapter. Together with the epid and
     * oid fields it drops repeats that come within 50 ms.
     */
    long currentTimeMillis;


    /**
     * Gateway mac from KEY_GATEWAY, used to keep only that gateway's devices in gateway mode.
     */
    private String gwMac;

    /**
     * epid and oid hold the last pair seen by updateStickyAreaDeviceAdapter. fromEpid is the
     * device picked in the CP40 swap menu, and toEpid is the device later returned by the picker;
     * sendMqttSwapSubAddr sends both.
     */
    String epid, fromEpid, toEpid;

    /**
     * Epid of the group being dissolved. deleteDeviceRoute sets it before queueing member
     * removals, and the dissolve timer and the 4402 handler use it to delete the group itself at
     * the end.
     */
    private String dissolveGroupEpid;

    /**
     * completeCnt counts member-removal replies (event 4402) and waitingCnt is the member count
     * set by deleteDeviceRoute. When three members are queued, waitingCnt is 3, and the third
     * reply raises completeCnt to 3, which triggers the platform deletion of the group.
     */
    int completeCnt;
    int count;
    int waitingCnt;
    /**
     * Login info read once in initData from the stored member data.
     */
    LoginInfo loginInfo;
    /**
     * Parent device from KEY_DEV_BEAN. The P40 and controller branches dereference it without a
     * null check, so those types need the argument.
     */
    DeviceViewBean mDeviceViewBean;
    /**
     * Hex etype string from KEY_DEV_TYPE. It is parsed in single-zone mode only, and parsing fails
     * when it is absent there.
     */
    String mDeviceType;
    /**
     * Zone from KEY_ZONE_BEAN. Most types read its id without a null check, so every type except
     * the area, gateway, P40 device or group and controller lists needs it.
     */
    ZoneBean mZoneBean;
    String oid;
    /**
     * Created anew each time initData or reloadData reaches its main-thread step. The 4402 handler
     * and the dissolve action call it, so group dissolving needs a finished load first.
     */
    private Handler mHandler;
    /**
     * The pending dissolve timeout. Each queued member removal and each 4402 reply removes and
     * re-posts it, so it fires 5 s after the latest activity.
     */
    private Runnable mRunnable;
    /**
     * Devices for sticky-area mode, kept as one final list that is cleared and refilled.
     * updateStickyAreaDeviceData turns it into sectionList.
     */
    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    /**
     * Device list for most types. Some branches assign a new ArrayList instead of clearing, so an
     * adapter sees the new contents only after initAdapter builds a fresh adapter around it.
     */
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    /**
     * Sensor items in sensor mode. In scene mode loadSceneData replaces it with a deep copy of the
     * parent's scene data, and initDataStep2 moves entries between it and mDeviceIBeanListRest.
     */
    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    /**
     * Scene cards for the scene and P40 scene types, each a ScenePageBean whose sceneType (1, 2, 4
     * or 8) sets the class of its object and how a tap is handled.
     */
    private final List<ScenePageBean> mSceneList = new ArrayList<>();
    /**
     * Linkages of this zone. It is final, so mAdapter_linkage keeps the same list while
     * updateLinkage clears and refills it.
     */
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
    /**
     * Flattened header and device sections for sticky-area mode. updateStickyAreaDeviceData only
     * appends to it, so every rebuild must clear it first, as initData and reloadData do.
     */
    private final List<MySection> sectionList = new ArrayList<>();
    /**
     * The chosen item for oid "1", "2" and "3" in sensor mode. Later sensors of the same oid may
     * replace the chosen one but are never listed a second time.
     */
    DeviceIBean deviceIBean_wendu = null;
    DeviceIBean deviceIBean_shidu = null;
    DeviceIBean deviceIBean_zhaodu = null;
    /**
     * How many usable sensors of each of those oids have been accepted. Zero means the next one of
     * that oid is still treated as the first.
     */
    int wenduSensorCount = 0;
    int shiduSensorCount = 0;
    int zhaoduSensorCount = 0;
    /**
     * Member epids whose removal was sent while a group is being dissolved. Entries leave the list
     * when the matching 4402 reply arrives, and a non-empty list when the timer fires still leads
     * to deleting the group.
     */
    List<String> waitingList = new ArrayList<>();
    /**
     * Epids from the stored unbind list. A successful platform delete removes the epid here and
     * writes the list back to storage.
     */
    private List<String> unbindList = new ArrayList<>();
    /**
     * Current value of the CP40 single-light test, toggled between "0" and "1". It is reset to "0"
     * each time that menu opens.
     */
    String testVal = "0";


    /**
     * Handles event-bus messages by their numeric type. Each case casts getContent() to whatever
     * that sender posts, such as MqttResponse, a zone-id String or an epid String, so a sender
     * must keep to the type the case expects. Types that match no case are ignored.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            // A status report can carry several endpoints; each one goes through updateAllAdapter,
            // where oid "1" refreshes only that device's cell.
            case 9: {
                MqttResponse response = (MqttResponse) messageEvent.getContent();
                for (int i = 0; i < response.getEps().size(); i++) {
                    updateAllAdapter((MqttCmd) response.getEps().get(i));
                }
                break;
            }
            // Reload then refresh. reloadData hands its result to the main-thread scheduler, so
            // updateAllAdapter here still acts on the adapters present before initAdapter replaces
            // them.
            case 10:
                reloadData();
                updateAllAdapter();
                break;
            // Full refresh. Type 17 is also posted by this class when device edit mode starts, and
            // 4433 when scene edit mode starts, so every list redraws its edit controls.
            case 17:
            case 4433:
                updateAllAdapter();
                break;
            // Clears the static delete flags that deleteDeviceFromPlatform sets on
            // DeviceListFragment and AreaDeviceFragment after a successful delete, then redraws.
            // Type 18 is also re-posted below for the 12545 to 12549 types while edit mode is on.
            case 18:
            case 4435:
                DeviceListFragment.isDeleteDevice = false;
                AreaDeviceFragment.isDeleteDevice = false;
                updateAllAdapter();
                break;
            // Re-queries device status. Sticky mode uses mDeviceTypeList and the plain, gateway,
            // controller and single-zone types use mDeviceViewBeanList; the other types ignore
            // this message.
            case 20:
                if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {
                    getAllDeviceStatus(mDeviceTypeList);
                } else if (mDataType == TYPE_DEVICE_LIST || mDataType == TYPE_GATEWAY_LIST
                        || mDataType == TYPE_CONTROLLER_LIST || mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    getAllDeviceStatus(mDeviceViewBeanList);
                }
                break;
            // Rebuilds the sticky device list from the parent page, but only when the parent is a
            // DeviceListFragment.
            case 23:
                handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                    @Override
                    public void handleData() {
                        mDeviceTypeList.clear();
                        Fragment parentFragment = getParentFragment();
                        if (parentFragment instanceof DeviceListFragment) {
                            List<DeviceViewBean> commonDeviceData = ((DeviceListFragment) parentFragment)
                                    .getCommonDeviceData(mPagerIndex);
                            for (int i = 0; i < commonDeviceData.size(); i++) {
                                if (CommonToolUtils.showDevice(mActivity, commonDeviceData.get(i).getEpid())) {
                                    mDeviceTypeList.add(commonDeviceData.get(i));
                                }
                            }
                        }
                    }

                    @Override
                    public void handleView() {
                        // reloadData clears and rebuilds mDeviceTypeList again for the sticky
                        // type, this time keeping only devices whose groupFlag is "0".
                        reloadData();
                    }
                });
                break;
            case 29:
                // The content is a zone id, so only a linkage list for that same zone fetches
                // linkages from the server again.
                if (mDataType == TYPE_LINKAGE_LIST && ((String) messageEvent.getContent()).equals(mZoneBean.getId())) {
                    postGetLinkageList();
                }
                break;
            case 31: {
                // flash the device with the given epid and scroll to it
                String winkEpid = (String) messageEvent.getContent();
                // The wink flag is stored on the bean and drawn by the adapter. Scrolling happens
                // only when rvDevice is currently showing this adapter, and only the first
                // matching epid is marked.
                if (mAdapter_device != null) {
                    List<DeviceViewBean> data = mAdapter_device.getData();
                    for (int i = 0; i < data.size(); i++) {
                        if (winkEpid.equals(data.get(i).getEpid())) {
                            if (rvDevice.getAdapter() == mAdapter_device) {
                                rvDevice.smoothScrollToPosition(i);
                            }
                            data.get(i).setWink(true);
                            mAdapter_device.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                // The same flash for the area-grouped adapter. It searches mDeviceViewBeanList and
                // redraws the whole adapter rather than one item.
                if (mDeviceListStickyAreaAdapter2 != null) {
                    try {
                        for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                            if (winkEpid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                                if (recyclerView.getAdapter() == mDeviceListStickyAreaAdapter2) {
                                    recyclerView.smoothScrollToPosition(i);
                                }
                                mDeviceViewBeanList.get(i).setWink(true);
                                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                                break;
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            // Type 60 persists the current drag order, and only in single-zone mode, where
            // mAdapter_device holds the rows being reordered.
            case 60:
                if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    saveSortBySingle();
                }
                break;
            // Reply to a gateway delete request. The loading dialog is closed first, and the JSON
            // round trip turns whatever object getParam() holds into an MqttBleDelBean so that its
            // state and epid can be read.
            case 4372: {
                BdLoadingUtil.cancel();
                MqttResponse mrDel = (MqttResponse) messageEvent.getContent();
                MqttBleDelBean delBean = JSON.parseObject(JSON.toJSONString(mrDel.getParam()), MqttBleDelBean.class);
                if (!"0".equals(delBean.getState())) {
                    // the gateway failed to delete, offer a forced delete
                    BdDialogUtil.textDialogBlack(mActivity,
                            "\u7f51\u5173\u5220\u9664\u5931\u8d25\uff0c\u662f\u5426\u5f3a\u5236\u5220\u9664\u8be5\u8bbe\u5907\uff1f\n\u5f3a\u5236\u5220\u9664\u8bbe\u5907\uff0c\u53ef\u80fd\u4f1a\u9020\u6210\u8be5\u8bbe\u5907\u6570\u636e\u9519\u8bef",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    // Works on a deep copy so the original reply keeps its failed
                                    // state. The copy, forced to "0", is re-posted as type 4373,
                                    // which the case below treats as a successful gateway delete,
                                    // and the platform record is then removed as well.
                                    MqttResponse response = CommonUtils.deepCopy(mrDel);
                                    MqttBleDelBean forcedBean = JSON.parseObject(JSON.toJSONString(response.getParam()),
                                            MqttBleDelBean.class);
                                    forcedBean.setState("0");
                                    response.setParam(forcedBean);
                                    EventBus.getDefault().post(new MessageEvent(4373, response));
                                    deleteDeviceFromPlatform(delBean.getEpid());
                                }
                            });
                    return;
                }
                // Gateway delete succeeded, so a 10-unit loading dialog waits for the matching
                // 4373 message, which cancels it. When the timeout fires first, the list is still
                // updated locally, in edit mode or P40 mode only, provided the state is "0".
                BdLoadingUtil.createIOSLoading(mActivity, "\u5e73\u53f0\u6b63\u5728\u5220\u9664\u8bbe\u5907", 10,
                        false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                BdToastUtil.show("\u5e73\u53f0\u5220\u9664\u8bbe\u5907\u8d85\u65f6");
                                if (DeviceListFragment.isEditMode() || mDataType == TYPE_P40_DEVICE_LIST) {
                                    MqttBleDelBean timeoutBean = JSON.parseObject(JSON.toJSONString(
                                            ((MqttResponse) messageEvent.getContent()).getParam()), MqttBleDelBean.class);
                                    if ("0".equals(timeoutBean.getState())) {
                                        refreshAfterDeleteDevice(timeoutBean.getEpid());
                                    }
                                }
                            }
                        }).show();
                break;
            }
            // Confirms a delete. Outside edit mode, and when the type is not the P40 device list,
            // only the loading dialog closes; otherwise a state of "0" removes the device from the
            // visible list.
            case 4373: {
                BdLoadingUtil.cancel();
                if (!DeviceListFragment.isEditMode() && mDataType != TYPE_P40_DEVICE_LIST) {
                    break;
                }
                MqttBleDelBean bean = JSON.parseObject(JSON.toJSONString(
                        ((MqttResponse) messageEvent.getContent()).getParam()), MqttBleDelBean.class);
                if ("0".equals(bean.getState())) {
                    refreshAfterDeleteDevice(bean.getEpid());
                }
                break;
            }
            // Posted by getGatewayOnlineState after it updates online flags. Device, sticky and
            // gateway lists redraw fully, and single-zone lists notify their own adapter.
            case 4376:
                if (mDataType == TYPE_DEVICE_LIST || mDataType == TYPE_STICKY_AREA_DEVICE_BEAN
                        || mDataType == TYPE_GATEWAY_LIST) {
                    updateAllAdapter();
                } else if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    updateZoneDeviceAdapter();
                }
                break;
            case 4402: {
                // a member was removed from the group being dissolved
                MqttBleGroupAddDevResBean bean = JSON.parseObject(JSON.toJSONString(
                        ((MqttResponse) messageEvent.getContent()).getParam()), MqttBleGroupAddDevResBean.class);
                // The member device is looked up only to name it in the failure toast, which
                // appears when state is "1"; failed removals still count toward completion.
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(bean.getMemberEpid());
                String state = bean.getState();
                if (state.equals("1")) {
                    BdToastUtil.show(deviceByEpid.getName() + " \u5220\u9664\u5931\u8d25\uff01");
                }
                // The matching member leaves waitingList, progress is shown as completeCnt over
                // waitingCnt, and the dissolve timer is pushed back 5 s so slow replies are not
                // cut off.
                for (int i = 0; i < waitingList.size(); i++) {
                    String memberEpid = waitingList.get(i);
                    if (memberEpid.equals(bean.getMemberEpid())) {
                        waitingList.remove(memberEpid);
                        showLoading(String.format("\u5df2\u5b8c\u6210%s/%s", Integer.valueOf(completeCnt),
                                Integer.valueOf(waitingCnt)));
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 5000L);
                    }
                }
                // Every reply counts, including one whose member is not in waitingList. With
                // waitingCnt 3, the third reply cancels the timer and deletes the group itself
                // from the platform; a waitingCnt of 0 never triggers this.
                int completed = ++completeCnt;
                if (waitingCnt != 0 && completed == waitingCnt) {
                    mHandler.removeCallbacks(mRunnable);
                    deleteDeviceFromPlatform(bean.getGroupEpid());
                }
                break;
            }
            // While device edit mode is on, these types are turned into a type 18 post, which
            // clears the delete flags and redraws every listening list.
            case 12545:
            case 12547:
            case 12548:
            case 12549:
                if (DeviceListFragment.isEditMode()) {
                    EventBus.getDefault().post(new MessageEvent(18, null));
                }
                break;
            // Full refresh with no device filter.
            case 73729:
                updateAllAdapter();
                break;
            // Single-zone mode refreshes only the cell of each reported epid; convenient mode
            // redraws the whole shortcut device grid.
            case 73730:
                if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    MqttResponse response = (MqttResponse) messageEvent.getContent();
                    for (int i = 0; i < response.getEps().size(); i++) {
                        updateOnOffAdapter(((MqttCmd) response.getEps().get(i)).getEpid());
                    }
                } else if (mDataType == TYPE_CONVENIENT) {
                    if (mAdapter_shortcut_device != null) {
                        mAdapter_shortcut_device.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the creation arguments. The zone, parent device and type strings may come back null
     * when not supplied, and later branches that dereference them fail for the types that need
     * them. The unbind list is loaded here so that deleteDeviceFromPlatform can update it.
     */
    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        unbindList = StoreAppMember.getInstance().getUnbindList(mActivity);
        mZoneBean = (ZoneBean) arguments.getSerializable(CommonDeviceFragment.KEY_ZONE_BEAN);
        mDataType = arguments.getInt(CommonDeviceFragment.KEY_DATA_TYPE);
        mPagerIndex = arguments.getInt(CommonDeviceFragment.KEY_POSITION);
        gwMac = arguments.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        mDeviceViewBean = (DeviceViewBean) arguments.getSerializable(KEY_DEV_BEAN);
        mDeviceType = arguments.getString(KEY_DEV_TYPE);
    }

    /**
     * Looks up the views, turns off change animations on the three RecyclerViews so
     * notifyItemChanged redraws a cell in place instead of cross-fading it, and creates the
     * AffairManager. That manager must exist before initData queues any work, since
     * sendSearchStatusByPackage and getAllDeviceStatus call it directly.
     */
    @Override
    public void initView(View view) {
        rvDevice = findView(R.id.rv_device);
        ((SimpleItemAnimator) rvDevice.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView = findView(R.id.listView);
        recyclerView = findView(R.id.recyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        rvShortcutScene = findView(R.id.rv_shortcut_scene);
        ((SimpleItemAnimator) rvShortcutScene.getItemAnimator()).setSupportsChangeAnimations(false);

        mMyLoadStateView = findView(R.id.myLoadStateView);

        mTv_btnAdd = findView(R.id.tv_btnAdd);
        mTv_btnAdd.setVisibility(View.GONE);
        mTv_btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof BaseSupportBackFragment) {//只能接收实现此类的fragment
                    BaseSupportBackFragment backFragment = (BaseSupportBackFragment) parentFragment;
                    LinkageAddOrEditFragment fragment = new LinkageAddOrEditFragment();
                    Bundle args = new Bundle();
                    args.putSerializable(KEY_ZONE_BEAN, CommonDeviceFragment.this.mZoneBean);
                    fragment.setArguments(args);
                    backFragment.startForResult(fragment, CODE_REQUEST_ADD_LINKAGE);
                }
            }
        });

        // Starts with rvDevice visible and the shortcut grid hidden; initAdapter sets the final
        // visibility per type.
        recyclerView.setVisibility(View.GONE);
        rvDevice.setVisibility(View.VISIBLE);
        srl = findView(R.id.srl);

        mAffairManager = new AffairManager();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object obj) {
                // Every job handed to mAffairManager in this class is an AffairManagerBean, so the
                // cast holds for all of them.
                AffairManagerBean affairManagerBean = (AffairManagerBean) obj;
                switch (affairManagerBean.getAction()) {
                    case AMB_ACTION_QUEUE://发送排队
                        DeviceViewBean deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String etype = deviceViewBean.getEtype();
                        // The etype is hex, and only etypes 1, 2, 3, 4, 5, 23 and 32 get a status
                        // query, the same set getAllDeviceStatus accepts. Other queued devices are
                        // skipped silently.
                        int intEtype = Integer.parseInt(etype, 16);
                        String epid = deviceViewBean.getEpid();
                        switch (intEtype) {

                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 23:
                            case 32:
                                CommonDeviceFragment.this.sendMqttSearchDevStatusMsg(epid);
                                break;
                        }


                        break;
                    // Each queued delete goes through deleteDeviceRoute, the same path a single
                    // delete tap takes, so hide, gateway, group and BLE rules all apply.
                    case AMB_ACTION_DELETE://发送删除设备
                        deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String epidToDelete = deviceViewBean.getEpid();
                        deleteDeviceRoute(epidToDelete);
                        break;
                    case AMB_ACTION_DISSOLVE://解散群组
                        // Each member restarts a shared 5000 ms timer. When the timer fires with
                        // members still waiting, the group is deleted from the platform anyway, so
                        // a lost reply does not block the dissolve.
                        CommonDeviceFragment.this.mHandler.removeCallbacks(CommonDeviceFragment.this.mRunnable);
                        CommonDeviceFragment.this.mHandler.postDelayed(CommonDeviceFragment.this.mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (CommonDeviceFragment.this.waitingList.size() > 0) {
                                    deleteDeviceFromPlatform(CommonDeviceFragment.this.dissolveGroupEpid);
                                }
                            }
                        }, 5000);


                        // The member is added to waitingList before its removal is sent, so a fast
                        // 4402 reply can always find and remove it. sendMqttMinusDevice sends
                        // nothing when the group is no longer indexed.
                        deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String memberEpid = deviceViewBean.getEpid();
                        waitingList.add(memberEpid);
                        sendMqttMinusDevice(CommonDeviceFragment.this.dissolveGroupEpid, deviceViewBean.getEpid());
                        break;
                    // Single-device status query used by getAllDeviceStatus for gateways older
                    // than stage 2.
                    case AMB_ACTION_GET1://获取指定一个设备状态
                        deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        sendMqttSearchDevStatusMsg(deviceViewBean.getEpid());
                        break;
                }
            }

            @Override
            public void affairDestroy() {

            }
        });

    }

    /**
     * 事务的bean
     */
    static class AffairManagerBean {
        enum AMB_ACTION {
            AMB_ACTION_QUEUE,
            AMB_ACTION_DELETE,
            AMB_ACTION_DISSOLVE,
            AMB_ACTION_GET1
        }

        private AMB_ACTION action;
        private Object object;

        public AffairManagerBean(AMB_ACTION action, Object object) {
            this.action = action;
            this.object = object;
        }

        public AMB_ACTION getAction() {

            return action;
        }

        public void setAction(AMB_ACTION action) {
            this.action = action;
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }
    }

    /**
     * Receives jobs through handleAffair with one, two or three arguments; the two-argument and
     * three-argument forms pass 100L and, for status queueing, 1002.
     */
    private AffairManager mAffairManager;


    /**
     * Builds the list for mDataType and then the adapter. No subscribe scheduler is set, so the
     * loading body runs on the thread that calls initData, and only the final step goes through
     * the main-thread scheduler, where linkages are fetched, initAdapter runs and mHandler is
     * created. An exception thrown in the body, such as a failed parent cast, reaches the error
     * consumer and is only printed, so no adapter is built.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initData() {

        mDeviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
        // State 1 is shown while loading; initAdapter later switches to 0 when there is data and 2
        // when there is none.
        mMyLoadStateView.showLoadStateView(1);
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);


        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {

                    // The parent's class depends on the type: sticky mode needs
                    // DeviceListFragment, sensor and scene modes need AreaDeviceFragment, and
                    // single-zone mode needs ZoneDeviceFragment.
                    Fragment fragment = getParentFragment();
                    // Keeps only non-group devices that showDevice allows, forces edit mode off,
                    // and starts a status query. Pull-to-refresh closes its spinner after 1000 ms
                    // while the same query runs again.
                    if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {
                        mDeviceTypeList.clear();
                        sectionList.clear();

                        List<DeviceViewBean> mList = ((DeviceListFragment) fragment).getCommonDeviceData(mPagerIndex);

                        for (int i = 0; i < mList.size(); i++) {
                            DeviceViewBean mTempDevice = mList.get(i);
                            if ("0".equals(mTempDevice.getGroupFlag())) {
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())){
                                    mDeviceTypeList.add(mTempDevice);
                                }
                            }
                        }
                        DeviceListFragment.setEditMode(false);
                        getAllDeviceStatus(mDeviceTypeList);
                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceTypeList);
                            }
                        });

                    }else if (mDataType == TYPE_DEVICE_LIST) {


                        // A zone's plain device grid: non-group, visible devices, with etype 0x0B
                        // left out.
                        List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());


                        mDeviceViewBeanList = new ArrayList<>();

                        for (int i = 0; i < deviceList.size(); i++) {

                            DeviceViewBean mTempDevice = deviceList.get(i);

                            if ("0".equals(mTempDevice.getGroupFlag())) {
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())&&Integer.parseInt(mTempDevice.getEtype(),16)!=0x0b) {
                                    mDeviceViewBeanList.add(mTempDevice);
                                }
                            }
                        }

                        // Without isAll, sendSearchStatusByPackage queues work only when HttpUtils
                        // reports no network, so getAllDeviceStatus is the query that normally
                        // runs.
                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }  else if(mDataType==TYPE_SCENE_LIST){

                        loadSceneData();


                    }  else if (mDataType == TYPE_SENSOR_LIST) {

                        // The parent returns a raw list; each element is cast to DeviceIBean
                        // inside handleData.
                        final List deviceIBeanList_scene = ((AreaDeviceFragment) fragment).getCommonDeviceData_sensor();

                        deviceIBean_wendu = null;
                        deviceIBean_shidu = null;
                        deviceIBean_zhaodu = null;
                        wenduSensorCount = 0;
                        shiduSensorCount = 0;
                        zhaoduSensorCount = 0;



                        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                            @Override
                            public void handleData() {
                                DeviceIBean deviceIBean;
                                for (Object object:deviceIBeanList_scene){
                                    deviceIBean = (DeviceIBean) object;

                                    // Only oids 1 to 6 and 17 are listed; other sensor objects are
                                    // skipped.
                                    if (!deviceIBean.getOid().equals("1") && !deviceIBean.getOid().equals("2") && !deviceIBean.getOid().equals("3")
                                            && !deviceIBean.getOid().equals("4")&& !deviceIBean.getOid().equals("6")
                                            && !deviceIBean.getOid().equals("5")&& !deviceIBean.getOid().equals("17")) {
                                        continue;
                                    }

                                    DeviceViewBean mDeviceViewBean =IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                                    // A sensor is usable only when its device is still indexed and
                                    // its model is not "0x01108601". Unusable sensors can still
                                    // become the chosen one for their oid but are never added.
                                    boolean usable = mDeviceViewBean != null && !"0x01108601".equals(mDeviceViewBean.getModel());

                                    // A further sensor of the same kind only replaces the chosen one and is not listed again
                                    if (deviceIBean.getOid().equals("1")) {
                                        // A later sensor replaces the chosen one in three cases:
                                        // the new ctype is 22 and the old is 25, the old is 15 and
                                        // the new is 22, or the old is 15 and the new is 25. A
                                        // first sensor of ctype 15 followed by one of 25 and then
                                        // one of 22 therefore ends with the 22 chosen.
                                        if(wenduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_wendu.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }else if("15".equals(deviceIBean_wendu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }else if("15".equals(deviceIBean_wendu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_wendu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            // The count rises only for a usable sensor. When the
                                            // first oid "1" sensor is unusable, the count stays 0
                                            // and the next oid "1" sensor is taken as the first
                                            // again.
                                            deviceIBean_wendu = deviceIBean;
                                            if (usable) wenduSensorCount++;
                                        }
                                    } else if (deviceIBean.getOid().equals("2")) {
                                        if(shiduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_shidu.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }else if("15".equals(deviceIBean_shidu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }else if("15".equals(deviceIBean_shidu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_shidu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            deviceIBean_shidu = deviceIBean;
                                            if (usable) shiduSensorCount++;
                                        }

                                    } else if (deviceIBean.getOid().equals("3")) {
                                        if(zhaoduSensorCount > 0){
                                            if("22".equals(deviceIBean.getCtype()) && "25".equals(deviceIBean_zhaodu.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }else if("15".equals(deviceIBean_zhaodu.getCtype()) && "22".equals(deviceIBean.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }else if("15".equals(deviceIBean_zhaodu.getCtype()) && "25".equals(deviceIBean.getCtype())){
                                                deviceIBean_zhaodu = deviceIBean;
                                            }
                                            continue;
                                        }else {
                                            deviceIBean_zhaodu = deviceIBean;
                                            if (usable) zhaoduSensorCount++;
                                        }

                                    }

                                    if(!usable)continue;

                                    mDeviceIBeanList.add(deviceIBean);

                                }
                            }

                            @Override
                            public void handleView() {
                                DeviceIBean mDeviceIBean;
                                for (int i = 0; i < mDeviceIBeanList.size(); i++) {

                                    mDeviceIBean = mDeviceIBeanList.get(i);


                                    if (mDeviceIBean.getOid().equals("1")) {
                                        mDeviceIBean = deviceIBean_wendu;
                                    } else if (mDeviceIBean.getOid().equals("2")) {
                                        mDeviceIBean = deviceIBean_shidu;
                                    } else if (mDeviceIBean.getOid().equals("3")) {
                                        mDeviceIBean = deviceIBean_zhaodu;
                                    }

                                    mDeviceIBeanList.set(i, mDeviceIBean);
                                }
                            }
                        });

                    }else if(mDataType==TYPE_CAMERA_LIST){
                    }else if(mDataType==TYPE_LINKAGE_LIST){
                        // Drops etype 0xFE (254) entries. The i-- keeps the index on the element
                        // that slid into the removed slot.
                        for(int i=0;i<mDeviceViewBeanList.size();i++){
                            if(254==Integer.parseInt(mDeviceViewBeanList.get(i).getEtype(),16)){
                                mDeviceViewBeanList.remove(i);
                                i--;
                            }
                        }

                        // Linkages come from local storage for this zone and are kept only when
                        // both floor and area match. postGetLinkageList later replaces them with
                        // the server's list.
                        List<LinkageBean> linkageBeanList = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());

                        for (int i = 0; i < linkageBeanList.size(); i++) {
                            if(linkageBeanList.get(i).getFloorId().equals(mZoneBean.getFloorId())&&
                                    linkageBeanList.get(i).getAreaId().equals(mZoneBean.getId())){
                                mSetLinkageResultBeanList.add(linkageBeanList.get(i));
                            }
                        }
                    }else if(mDataType==TYPE_GATEWAY_LIST) {

                        // Builds this gateway's devices, redraws any existing adapters and starts
                        // both status paths. The refresh listener re-runs only the grouped query.
                        updateGatewayList();

                        updateAllAdapter();
                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }else if(mDataType==TYPE_P40_DEVICE_LIST) {


                        // Children of the parent device: sub-lights that are still indexed, not
                        // etype 1, not groups and visible.
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                        List<SLightBean> slightDaliList = deviceViewBean.getSub().getsLightBeanList();

                        mDeviceViewBeanList.clear();

                        for (int i = 0; i < slightDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(slightDaliList.get(i).getEpid());

                            if(mDeviceViewBean_sub==null)continue;

                            if( Integer.parseInt(mDeviceViewBean_sub.getEtype(),16)==1)continue;

                            if(!"0".equals(mDeviceViewBean_sub.getGroupFlag()))continue;

                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())){
                                mDeviceViewBeanList.add(mDeviceViewBean_sub);
                            }

                        }

                        // Order by zone, then by online/offline status
                        Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
                            @Override
                            public int compare(DeviceViewBean o1, DeviceViewBean o2) {

                                // Sorts by zone id first, then by the online or offline state
                                // parsed as a number. Zone "2" against zone "3" gives -1; equal
                                // zones compare states. Any parse failure makes the pair count as
                                // equal.
                                try {
                                    String statuas_01 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o1.getEpid());
                                    String statuas_02 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o2.getEpid());
                                    int zoneId = Integer.parseInt(o1.getZoneId()) -  Integer.parseInt(o2.getZoneId());

                                    if(zoneId==0){
                                        return Integer.parseInt(statuas_01) -  Integer.parseInt(statuas_02);
                                    }else {
                                        return zoneId;
                                    }

                                }catch (Exception e){
                                    return  0;
                                }
                            }
                        });



                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);
                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });

                    }else if(mDataType==TYPE_P40_GROUP_LIST) {


                        // Group members of the parent device, keeping only entries whose groupFlag
                        // is not "0", that is, nested groups.
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                        List<String> groupDaliList = deviceViewBean.getMemberList();


                        mDeviceViewBeanList.clear();

                        for (int i = 0; i < groupDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(groupDaliList.get(i));

                            if(mDeviceViewBean_sub==null)continue;

                            if("0".equals(mDeviceViewBean_sub.getGroupFlag()))continue;
                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())){
                                mDeviceViewBeanList.add(mDeviceViewBean_sub);
                            }
                        }


                    }else if(mDataType==TYPE_P40_SCENE) {


                        // Scans every zone's area scenes and keeps those whose parent epid equals
                        // this device. They are all added with sceneType 1.
                        mSceneList.clear();


                        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {


                            ZoneBean zoneBean_daliScene = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(i));

                            if(null==zoneBean_daliScene)continue;


                            List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(zoneBean_daliScene.getFloorId() + "_" +zoneBean_daliScene.getId());

                            for (int j = 0; j < areaDaliSceneList.size(); j++) {


                                ScenePageBean scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(1);
                                scenePageBean.setObject(areaDaliSceneList.get(j));


                                String s = IndexUtil.getEpidFindParentEpid(areaDaliSceneList.get(j).getEpid());
                                       if(s.equals(mDeviceViewBean.getEpid())){
                                           mSceneList.add(scenePageBean);
                                       }
                            }
                        }
                    }else if(mDataType==TYPE_CONTROLLER_LIST){


                        // Sub-lights of the parent device that lie on the floor chosen by
                        // mPagerIndex.
                        List<SLightBean> slightDaliList = mDeviceViewBean.getSub().getsLightBeanList();


                        mDeviceViewBeanList.clear();

                        String floorId = IndexUtil.getFloorList().get(mPagerIndex);

                        for (int i = 0; i < slightDaliList.size(); i++) {

                            DeviceViewBean mDeviceViewBean_sub = IndexUtil.getDeviceByEpid(slightDaliList.get(i).getEpid());

                            if(mDeviceViewBean_sub==null)continue;

                            if(CommonToolUtils.showDevice(mActivity,mDeviceViewBean_sub.getEpid())) {
                                if(floorId.equals(mDeviceViewBean_sub.getFloorId())){
                                    mDeviceViewBeanList.add(mDeviceViewBean_sub);
                                }
                            }
                        }


                        sendSearchStatusByPackage(mDeviceViewBeanList);
                        getAllDeviceStatus(mDeviceViewBeanList);

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);
                                getAllDeviceStatus(mDeviceViewBeanList);
                            }
                        });
                    }else if(mDataType==TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                        // Non-group visible devices of one zone. For etype 4 the queued per-device
                        // query runs with isAll set to true, ignoring network state; other etypes
                        // use the grouped query.
                        mDeviceViewBeanList = new ArrayList<>();
                        List<DeviceViewBean> mList = ((ZoneDeviceFragment) fragment).getDeviceDataUpdate(mZoneBean);
                        for (int i=0;i<mList.size();i++){
                            DeviceViewBean mTempDevice=mList.get(i);
                            if("0".equals(mTempDevice.getGroupFlag())){
                                if(CommonToolUtils.showDevice(mActivity,mTempDevice.getEpid())) {
                                    mDeviceViewBeanList.add(mTempDevice);
                                }

                            }
                        }
                        DeviceListFragment.setEditMode(false);
                        if(Integer.parseInt(mDeviceType, 16) == 4){
                            sendSearchStatusByPackage(mDeviceViewBeanList,true);
                        }else{
                            getAllDeviceStatus(mDeviceViewBeanList);
                        }

                        srl.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                                refreshLayout.finishRefresh(1000);

                                if(Integer.parseInt(mDeviceType, 16) == 4){
                                    sendSearchStatusByPackage(mDeviceViewBeanList,true);
                                }else{
                                    getAllDeviceStatus(mDeviceViewBeanList);
                                }
                            }
                        });

                    }
                // Load-more is always off, and the single emission moves on to the main-thread
                // step.
                srl.setEnableLoadMore(false);
                emitter.onNext(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                // Linkage mode fetches the server list here. initAdapter runs next, and the
                // handler is replaced on every load.
                if(mDataType==TYPE_LINKAGE_LIST){
                    postGetLinkageList();
                }
                initAdapter();

                mHandler = new Handler();

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });

    }


    /**
     * Same per-type list building as initData, without installing refresh listeners and with fewer
     * status queries. The results end in the same main-thread step, which rebuilds the adapter
     * through initAdapter.
     */
    public void reloadData() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) throws Exception {
                Fragment parentFragment = getParentFragment();
                if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {//默认终端类型
                    mDeviceTypeList.clear();
                    sectionList.clear();
                    List<DeviceViewBean> commonDeviceData = ((DeviceListFragment) parentFragment).getCommonDeviceData(mPagerIndex);

                    for (int i = 0; i < commonDeviceData.size(); i++) {
                        DeviceViewBean deviceViewBean = commonDeviceData.get(i);
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()))
                            mDeviceTypeList.add(deviceViewBean);
                    }

                    DeviceListFragment.setEditMode(false);
                } else if (mDataType == TYPE_DEVICE_LIST) {
                    List<DeviceViewBean> deviceListByZoneId = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());
                    mDeviceViewBeanList = new ArrayList<>();
                    for (int i = 0; i < deviceListByZoneId.size(); i++) {
                        DeviceViewBean deviceViewBean = deviceListByZoneId.get(i);
                        // Same filter as initData: non-group, visible, and etype not 0x0B.
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()) && Integer.parseInt(deviceViewBean.getEtype(), 16) != 0x0B)
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                    sendSearchStatusByPackage(mDeviceViewBeanList);
                } else if (mDataType == TYPE_SCENE_LIST) {
                    loadSceneData();
                } else if (mDataType == TYPE_SENSOR_LIST) {
                    AreaDeviceFragment fragment = (AreaDeviceFragment) parentFragment;
                    final List commonDeviceData_scene = fragment.getCommonDeviceData_sensor();

                    deviceIBean_wendu = null;
                    deviceIBean_shidu = null;
                    deviceIBean_zhaodu = null;

                    wenduSensorCount = 0;
                    shiduSensorCount = 0;
                    zhaoduSensorCount = 0;
                    handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                        @Override
                        public void handleData() {
                            // Unlike the initData path, this clears the sensor list first, so a
                            // reload does not duplicate entries.
                            mDeviceIBeanList.clear();
                            for (DeviceIBean item : (List<DeviceIBean>) commonDeviceData_scene) {
                                if (item.getOid().equals("1") || item.getOid().equals("2") || item.getOid().equals("3") || item.getOid().equals("4") || item.getOid().equals("6") || item.getOid().equals("5") || item.getOid().equals("17")) {
                                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(item.getEpid());
                                    boolean usable = deviceViewBean != null && !"0x01108601".equals(deviceViewBean.getModel());
                                    if (item.getOid().equals("1")) {
                                        if (wenduSensorCount > 0) {
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_wendu.getCtype())) {
                                                deviceIBean_wendu = item;
                                            } else if ("15".equals(deviceIBean_wendu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_wendu = item;
                                            } else if ("15".equals(deviceIBean_wendu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_wendu = item;
                                            }
                                            // only the first sensor of a kind is added to the list
                                            continue;
                                        } else {
                                            deviceIBean_wendu = item;
                                            if (usable) wenduSensorCount++;
                                        }
                                    } else if (item.getOid().equals("2")) {
                                        if (shiduSensorCount > 0) {
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_shidu.getCtype())) {
                                                deviceIBean_shidu = item;
                                            } else if ("15".equals(deviceIBean_shidu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_shidu = item;
                                            } else if ("15".equals(deviceIBean_shidu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_shidu = item;
                                            }
                                            continue;
                                        } else {
                                            deviceIBean_shidu = item;
                                            if (usable) shiduSensorCount++;
                                        }
                                    } else if (item.getOid().equals("3")) {
                                        if (zhaoduSensorCount > 0) {
                                            if ("22".equals(item.getCtype()) && "25".equals(deviceIBean_zhaodu.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            } else if ("15".equals(deviceIBean_zhaodu.getCtype()) && "22".equals(item.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            } else if ("15".equals(deviceIBean_zhaodu.getCtype()) && "25".equals(item.getCtype())) {
                                                deviceIBean_zhaodu = item;
                                            }
                                            continue;
                                        } else {
                                            deviceIBean_zhaodu = item;
                                            if (usable) zhaoduSensorCount++;
                                        }
                                    }


                                    if (usable) {
                                        mDeviceIBeanList.add(item);
                                    }
                                }
                            }
                        }

                        @Override
                        public void handleView() {
                            // The three checks run one after another on the possibly replaced
                            // item; each chosen sensor keeps its own oid, so at most one
                            // replacement applies.
                            for (int i = 0; i < mDeviceIBeanList.size(); i++) {
                                DeviceIBean item = mDeviceIBeanList.get(i);
                                if (item.getOid().equals("1")) {
                                    item = deviceIBean_wendu;
                                }
                                if (item.getOid().equals("2")) {
                                    item = deviceIBean_shidu;
                                }
                                if (item.getOid().equals("3")) {
                                    item = deviceIBean_zhaodu;
                                }
                                mDeviceIBeanList.set(i, item);
                            }
                        }
                    });
                } else if (mDataType == TYPE_CAMERA_LIST) {

                } else if (mDataType == TYPE_LINKAGE_LIST) {
                    // Drops etype 0xFE entries with the same index step-back as initData.
                    for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                        if (Integer.parseInt(mDeviceViewBeanList.get(i).getEtype(), 16) == 0xFE) {
                            mDeviceViewBeanList.remove(i);
                            i--;
                        }
                    }

                    // Local linkages are appended again, and the later postGetLinkageList call,
                    // through updateLinkage, clears and refills this list from the server
                    // response.
                    List<LinkageBean> linkageList = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());
                    for (int i = 0; i < linkageList.size(); i++) {
                        if (linkageList.get(i).getFloorId().equals(mZoneBean.getFloorId()) && linkageList.get(i).getAreaId().equals(mZoneBean.getId())) {
                            mSetLinkageResultBeanList.add(linkageList.get(i));
                        }
                    }

                } else if (mDataType == TYPE_GATEWAY_LIST) {
                    // Gateway mode rebuilds and redraws but sends no status query on reload.
                    updateGatewayList();
                    updateAllAdapter();
                } else if (mDataType == TYPE_P40_DEVICE_LIST) {
                    // Same child filter as initData, written as one condition: indexed, not etype
                    // 1, non-group, visible.
                    List<SLightBean> list = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid()).getSub().getsLightBeanList();
                    mDeviceViewBeanList.clear();
                    for (int k = 0; k < list.size(); k++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(k).getEpid());
                        if (deviceViewBean != null && Integer.parseInt(deviceViewBean.getEtype(), 16) != 0x01 && "0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            mDeviceViewBeanList.add(deviceViewBean);
                        }
                    }
                    // Same zone-then-state ordering as initData; parse failures count as equal.
                    Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
                        @Override
                        public int compare(DeviceViewBean device1, DeviceViewBean device2) {
                            try {
                                String sts1 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(device1.getEpid());
                                String sts2 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(device2.getEpid());
                                int zoneIdResult = Integer.parseInt(device1.getZoneId()) - Integer.parseInt(device2.getZoneId());
                                return 0 == zoneIdResult ? Integer.parseInt(sts1) - Integer.parseInt(sts2) : zoneIdResult;
                            } catch (Exception e) {
                                return 0;
                            }
                        }
                    });
                } else if (mDataType == TYPE_P40_GROUP_LIST) {
                    // Keeps group members that are themselves groups and visible.
                    List<String> list = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid()).getMemberList();
                    mDeviceViewBeanList.clear();
                    for (int k = 0; k < list.size(); k++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(k));
                        if (deviceViewBean != null && !"0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            mDeviceViewBeanList.add(deviceViewBean);
                        }
                    }
                } else if (mDataType == TYPE_P40_SCENE) {//情景终端页面
                    mSceneList.clear();
                    for (int j = 0; j < IndexUtil.getZoneList().size(); j++) {
                        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(j));
                        if (zoneBean != null) {
                            List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(zoneBean.getFloorId() + "_" + zoneBean.getId());
                            for (int i = 0; i < areaDaliSceneList.size(); i++) {
                                ScenePageBean scenePageBean = new ScenePageBean();
                                scenePageBean.setSceneType(1);
                                scenePageBean.setObject(areaDaliSceneList.get(i));
                                if (IndexUtil.getEpidFindParentEpid(areaDaliSceneList.get(i).getEpid()).equals(mDeviceViewBean.getEpid())) {
                                    mSceneList.add(scenePageBean);
                                }
                            }
                        }
                    }
                } else if (mDataType == TYPE_CONTROLLER_LIST) {//筛选单设备网关的所有灯
                    // Filters the parent's sub-lights to the floor at mPagerIndex.
                    List<SLightBean> list = mDeviceViewBean.getSub().getsLightBeanList();
                    mDeviceViewBeanList.clear();
                    String floorId = IndexUtil.getFloorList().get(mPagerIndex);
                    for (int i = 0; i < list.size(); i++) {
                        DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(list.get(i).getEpid());
                        if (deviceViewBean != null && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()) && floorId.equals(deviceViewBean.getFloorId()))
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                } else if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    // Rebuilds the zone list as a new ArrayList and turns edit mode off; no status
                    // query is sent here.
                    mDeviceViewBeanList = new ArrayList<>();
                    List<DeviceViewBean> commonDeviceData = ((ZoneDeviceFragment) parentFragment).getDeviceDataUpdate(mZoneBean);
                    for (int i = 0; i < commonDeviceData.size(); i++) {
                        DeviceViewBean deviceViewBean = commonDeviceData.get(i);
                        if ("0".equals(deviceViewBean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid()))
                            mDeviceViewBeanList.add(deviceViewBean);
                    }
                    DeviceListFragment.setEditMode(false);
                }
                srl.setEnableLoadMore(false);
                emitter.onNext(true);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (mDataType == TYPE_LINKAGE_LIST)
                    postGetLinkageList();

                initAdapter();
                mHandler = new Handler();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fills mSceneList from four sources in a fixed order: area scenes as sceneType 2, the
     * parent's scene data as 1, groups in the zone as 4, and platform scenes of this zone as 8.
     * The sceneType decides the cast and tap behaviour in initAdapter. The parent must be an
     * AreaDeviceFragment.
     */
    private void loadSceneData() {
        Fragment parentFragment = getParentFragment();
        mSceneList.clear();
        AreaDeviceFragment fragment = (AreaDeviceFragment) parentFragment;
        List<DeviceIBean> areaDaliSceneList = IndexUtil.getAreaDaliSceneList(mZoneBean.getFloorId() + "_" + mZoneBean.getId());
        // A deep copy, so later moves in initDataStep2 or edits here do not change the parent's
        // own list.
        mDeviceIBeanList = CommonUtils.deepCopy(fragment.getCommonDeviceData_scene());
        List<DeviceViewBean> groupByZoneId = IndexUtil.getGroupByZoneId(mZoneBean.getId());
        List<DeviceIBean> lonSceneList = IndexUtil.getLonSceneList();
        for (int i = 0; i < areaDaliSceneList.size(); i++) {
            DeviceIBean bean = areaDaliSceneList.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(2);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < mDeviceIBeanList.size(); i++) {
            DeviceIBean bean = mDeviceIBeanList.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(1);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < groupByZoneId.size(); i++) {
            DeviceViewBean bean = groupByZoneId.get(i);
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(4);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        for (int i = 0; i < lonSceneList.size(); i++) {
            DeviceIBean bean = lonSceneList.get(i);
            // The platform scene list is global, so entries are kept only when their zone id
            // matches this zone.
            if (CommonToolUtils.showDevice(mActivity, bean.getEpid()) && mZoneBean.getId().equals(bean.getZoneId())) {
                ScenePageBean scenePageBean = new ScenePageBean();
                scenePageBean.setSceneType(8);
                scenePageBean.setObject(bean);
                mSceneList.add(scenePageBean);
            }
        }
        // Notifies through runOnUiThread because this method is also reached from the load body,
        // whose thread is the caller's.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter_scene != null)
                    mAdapter_scene.notifyDataSetChanged();
            }
        });
    }


    /**
     * Builds the adapter and layout for the current data type and shows the empty state when there is nothing to list.
     */
    private void initAdapter() {
        // Hides all four containers first; the branch below shows only the ones its type uses.
        rvShortcutScene.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        rvDevice.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        // Remains false unless the branch finds items; the final state view shows empty (2) for
        // false and content (0) for true.
        boolean hadData = false;
        if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {
            rvDevice.setVisibility(View.VISIBLE);
            // hadData is read before the sections are built. updateStickyAreaDeviceData appends to
            // sectionList, which the load step has just cleared.
            hadData = mDeviceTypeList.size() != 0;
            updateStickyAreaDeviceData();
            mAdapter_sticky_device = new DeviceListStickyAreaAdapter(mActivity, R.layout.item_device_header, R.layout.item_device_list_new2, sectionList);
            mAdapter_sticky_device.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Header sections carry a ZoneBean and have no controls, so child clicks on
                    // them are ignored.
                    MySection mySection = (MySection) adapter.getItem(position);
                    if (mySection.isHeader()) {
                        return;
                    }
                    DeviceViewBean deviceViewBean = (DeviceViewBean) mySection.getObject();
                    // The etype is parsed as hex and the ctype as decimal; both must be numeric or
                    // the click throws.
                    int ieee_addetype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    int ieee_addctype = Integer.parseInt(deviceViewBean.getCtype());
                    switch (view.getId()) {
                        case R.id.iv_btn1:
                        case R.id.ib_btn1:
                            MyApplication.playBtnBeef();
                            MyApplication.playVibrator();
                            // For etype 3 with ctype 23 the level under oid "4" decides: below 10
                            // sends oid 1 value 1, otherwise oid 2 value 0. Other etype 3 devices
                            // read oid "2" and send oid 1 with 1 below 10 or 0 at 10 and above.
                            if (3 == ieee_addetype && 23 == ieee_addctype) {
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
                                // For these two models the cached on/off for the device's own oid
                                // is rewritten from the oid "2" level (above 10 means on), and
                                // then sendControlData toggles oid "1". With oid "1" and a level
                                // of 50, the state becomes "1" and the toggle sends "0".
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
                                        List<String> stringList = Arrays.asList(StringUtils.parseHex2BinaryStr(split[15]).split(""));
                                        Collections.reverse(stringList);
                                        isOn = stringList.size() > 0 && "1".equals(stringList.get(0));
                                    }
                                    String val = isOn ? "10,20" : "10,21";
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), val));
                                    break;
                                } else {
                                    // Other devices copy the cached oid "1" state into the bean,
                                    // defaulting to "0", before the toggle.
                                    String state = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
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
                        // Tapping the card body opens the device page except in edit mode, where
                        // taps are left to drag and delete.
                        case R.id.view_grid_content:
                            if (DeviceListFragment.isEditMode()) {
                                break;
                            }
                            goDeviceDetail(deviceViewBean);
                            break;
                        // Etype 253 goes to deleteGateway, which checks for remaining child
                        // devices. Any other device asks for confirmation and then goes through
                        // deleteDeviceRoute.
                        case R.id.civ_delete:
                            int ieeeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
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
            // Long press is consumed in edit mode and on headers. The menu opens when the setup is
            // cascade, the device has a parent, or the account may edit; otherwise a toast is
            // shown.
            mAdapter_sticky_device.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
                @Override
                public boolean onItemChildLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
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
                    boolean hasParentEpid = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !hasParentEpid && !hasEditPer) {
                        BdToastUtil.show("无信息");
                    } else {
                        showDeviceMenu(object);
                    }
                    return true;
                }
            });
            // rvDevice is reused across rebuilds, so decoration and drag support are attached only
            // once, when no decoration exists yet. isLongPressDragEnabled reads edit mode each
            // time a drag might start.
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
            // Two columns; a header spans both, so each zone title takes a full row above its
            // devices.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (sectionList.get(position).isHeader())
                        return gridLayoutManager.getSpanCount();
                    return 1;
                }
            });
            rvDevice.setLayoutManager(gridLayoutManager);
            rvDevice.setAdapter(mAdapter_sticky_device);
            // Keeps up to 20 off-screen cells ready so scrolling back does not rebind them.
            rvDevice.setDrawingCacheEnabled(true);
            rvDevice.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            rvDevice.setItemViewCacheSize(20);
        } else if (mDataType == TYPE_DEVICE_LIST) {
            if (mDeviceViewBeanList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            // Plain two-column grid. The adapter also receives the zone id and data type, and the
            // click ids are registered on the next line.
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
                            // Etype 3 with ctype 23 and a value of "1" sends oid 2 value 0; every
                            // other etype 3 press toggles oid "1".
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
            // Opens details only outside edit mode and only when fastClick() returns true.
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
                    // The long-pressed bean is fetched again by epid from IndexUtil, so the menu
                    // uses the indexed copy rather than the adapter's copy.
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
        } else if (mDataType == TYPE_SCENE_LIST) {
            // Four-column scene grid; hadData comes from mSceneList, which the load step filled.
            hadData = mSceneList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            mAdapter_scene = new SceneCommonAdapter(R.layout.item_scene_common_new, mSceneList, mZoneBean.getId());
            rvDevice.setAdapter(mAdapter_scene);
            rvDevice.setLayoutManager(new GridLayoutManager(mActivity, 4));
            mAdapter_scene.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    // Scene edit mode blocks taps. sceneType 1, 2 and 8 hold a DeviceIBean and run
                    // it through mqttControlDevice; sceneType 4 holds a group DeviceViewBean and
                    // opens its page through the parent fragment.
                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }
                    ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                    if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                        DeviceIBean deviceIBean = (DeviceIBean) scenePageBean.getObject();
                        mqttControlDevice(deviceIBean.getVal(), deviceIBean.getOid(), deviceIBean.getEpid());
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                    } else if (scenePageBean.getSceneType() == 4) {
                        DeviceViewBean deviceViewBean = (DeviceViewBean) scenePageBean.getObject();
                        Fragment parentFragment = getParentFragment();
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
            // Needs edit permission. It then opens the scene menu for types 1 and 2, starts scene
            // edit mode for type 4, or shows a platform-edit toast for type 8. Without permission
            // it returns false, so the press is not consumed.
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
            // The group button toggles the cached oid "1" state of a type 4 card: "1" sends "0",
            // anything else sends "1".
            mAdapter_scene.addChildClickViewIds(R.id.iv_group_btn, R.id.civ_delete);
            mAdapter_scene.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    switch (view.getId()) {
                        case R.id.iv_group_btn:
                            ScenePageBean sceneBean = (ScenePageBean) adapter.getItem(position);
                            DeviceViewBean deviceViewBean = (DeviceViewBean) sceneBean.getObject();
                            String currentOnOffState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
                            currentOnOffState = "1".equals(currentOnOffState) ? "0" : "1";
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", currentOnOffState);
                            break;
                        case R.id.civ_delete:
                            ScenePageBean scenePageBean = (ScenePageBean) adapter.getItem(position);
                            // Deleting a type 1 or 2 scene shows a 10-unit loading dialog with an
                            // empty timeout; delScene cancels it only on a successful reply.
                            if (scenePageBean.getSceneType() == 1 || scenePageBean.getSceneType() == 2) {
                                DeviceIBean sceneIBean = (DeviceIBean) scenePageBean.getObject();
                                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BdDialogUtil.cancel();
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
            // Zero spacing for scene cards; dragging is allowed only in scene edit mode.
            if (rvDevice.getItemDecorationCount() == 0) {
                rvDevice.addItemDecoration(new SpaceItemDecoration(0));
                ItemDragHelperCallback dragCallback = new ItemDragHelperCallback() {
                    @Override
                    public boolean isLongPressDragEnabled() {
                        return MainSceneFragment.isEditMode();
                    }
                };
                ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
                itemTouchHelper.attachToRecyclerView(rvDevice);
            }
        } else if (mDataType == TYPE_SENSOR_LIST) {
            // Sensors use the ListView, so rvDevice is hidden for this type.
            hadData = mDeviceIBeanList.size() != 0;
            mAdapter_sensor = new SensorListAdapter(mActivity, mDeviceIBeanList);
            rvDevice.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(mAdapter_sensor);
        } else if (mDataType == TYPE_CAMERA_LIST) {
            // Camera cards come from mEzDeviceInfoList. Tapping the camera that is currently
            // playing stops it, and tapping any other plays it, both through an AreaDeviceFragment
            // parent.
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
        } else if (mDataType == TYPE_LINKAGE_LIST) {
            // Linkage cards in three columns with the add button shown. The dot toggles enable
            // locally before the request, and modifyLinkageEnable flips it back on failure.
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
                                fragment.startForResult(linkageEdit, CODE_REQUEST_ADD_LINKAGE);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // Long press on a linkage asks for confirmation and deletes it on the server. On
            // status "0" the card is removed and a LinkageList built from this fragment's list is
            // saved.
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
        } else if (mDataType == TYPE_GATEWAY_LIST) {
            hadData = mDeviceViewBeanList.size() != 0;
            rvDevice.setVisibility(View.VISIBLE);
            // Zone ids in order of first appearance; adapter2 receives them with the device list
            // to build its sections.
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
                            // Etype 3 with ctype 23 and a value of "1" sends oid 2 value 0 and
                            // returns; other etype 3 devices and the two dimmer models fall
                            // through to the oid "1" toggle after the state rewrite.
                            if (3 == ieee_addetype) {
                                if (23 == ieee_addctype && "1".equals(deviceViewBean.getVal())) {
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
                    boolean hasParentEpid = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !hasParentEpid && !hasEditPer) {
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
            // Two columns, with SectionedSpanSizeLookup deciding how wide headers and items are.
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            glm.setSpanSizeLookup(new SectionedSpanSizeLookup(mDeviceListStickyAreaAdapter2, glm));
            rvDevice.setLayoutManager(glm);
        } else if (mDataType == TYPE_P40_DEVICE_LIST || mDataType == TYPE_P40_GROUP_LIST) {
            // P40 children and P40 groups share one layout. Here the main button just toggles oid
            // "1", and a long press opens the CP40 menu instead of the general device menu.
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
        } else if (mDataType == TYPE_P40_SCENE) {
            // P40 scene cards: a tap runs the scene object when it is a DeviceIBean, and a long
            // press opens the scene menu without the edit-mode entry.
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
        } else if (mDataType == TYPE_CONTROLLER_LIST) {
            // Controller lights share the gateway layout and click rules, including the curtain
            // case and the infrared air-conditioner toggle.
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
                    boolean hasParentEpid = !StringUtils.isEmpty(epidFindParentEpid);
                    boolean hasEditPer = CommonToolUtils.getAccountHasEditPer(mActivity);
                    if (!cascade && !hasParentEpid && !hasEditPer) {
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
        } else if (mDataType == TYPE_CONVENIENT) {
            rvShortcutScene.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // Shortcut scenes are the entries of this zone's scene list flagged "1", looked up by
            // epid and val joined with "_"; entries not found in the index are dropped.
            SceneListBean sceneBean = CommonToolUtils.getSceneBean();
            List<SceneListBean.AreaListBean> areaLists = sceneBean.getAreaList();
            List<DeviceIBean> scenes = new ArrayList<>();
            for (int i = 0; i < areaLists.size(); i++) {
                SceneListBean.AreaListBean areaListBean = areaLists.get(i);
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
                    // When the zone's shortcut settings have confirmFlag "1", the scene runs only
                    // after confirmation. Afterwards the device shortcuts narrow to that scene's
                    // devices; a null result from updateShortcutList leaves the grid unchanged.
                    ShortcutHttpBean shortcutHttpBean = IndexUtil.getShortcutHttpBeanByZoneId(mZoneBean.getId());
                    if (shortcutHttpBean != null && "1".equals(shortcutHttpBean.getConfirmFlag())) {
                        BdDialogUtil.textDialogBlack(mActivity, "是否执行该场景？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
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

            // Device shortcuts for the whole zone, built by the no-argument overload.
            List<ShortcutMultiBean> shortcutMultiBean = updateShortcutList();
            mAdapter_shortcut_device = new ShortcutDeviceAdapter(shortcutMultiBean);
            mAdapter_shortcut_device.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                    ShortcutMultiBean shortcutMultiBean = (ShortcutMultiBean) adapter.getItem(position);
                    // An entry with an empty epid is a merged etype 2 entry built through
                    // addEpidToList and has no single device to open.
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
                    // The hex etype chooses which button set applies; the menu and power buttons
                    // are handled first for every etype.
                    int ieeAddr = Integer.parseInt(deviceViewBean.getEtype(), 16);
                    switch (view.getId()) {
                        case R.id.iv_menu:
                            goDeviceDetail(deviceViewBean);
                            break;
                        // Power toggles air-conditioner models through the infrared frame and
                        // every other device through oid "1".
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
                    // Each etype branch maps its buttons to fixed oid and value pairs, sent
                    // unchanged; buttons outside the branch's set do nothing.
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
                        // Etype 3 curtains with ctype 23 use oid 1, 3 and 2 with value 0 for open,
                        // pause and close; other curtains send oid 1 with 1, 2 and 0.
                        switch (view.getId()) {
                            case R.id.iv_curtain_open:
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
            // Two columns; view types 1 to 5 span both, and any other type takes one.
            GridLayoutManager glm = new GridLayoutManager(mActivity, 2);
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = mAdapter_shortcut_device.getItemViewType(position);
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
            // The page counts as non-empty when either scene or device shortcuts exist.
            hadData = scenes.size() + shortcutMultiBean.size() != 0;
        } else if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
            if (mDeviceViewBeanList.size() == 0) hadData = false;
            else hadData = true;
            rvDevice.setVisibility(View.VISIBLE);
            // Sorts the zone's devices by the saved order before the adapter is created, so the
            // first frame already shows that order.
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
                    // The device may have been removed from the index since the list was built;
                    // the long press is then consumed without a menu.
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(((DeviceViewBean) object).getEpid());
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

        // State 0 shows the content and 2 the empty view, both decided by hadData.
        int state = 0;
        if (!hadData) state = 2;
        mMyLoadStateView.showLoadStateView(state);
    }


    /**
     * Gives each device section a sort id equal to its epid's position in the saved order for its
     * etype and zone; an epid missing there gets -1 and sorts first. With a saved order [B, A], A
     * gets 1, B gets 0 and C gets -1, giving C, B, A. Collections.sort is stable, so pairs
     * compared as equal, such as headers and other zones, keep their order.
     */
    private void loadListWithCache(List<String> list, List<MySection> deviceViewBeanList) {
        for (MySection mySection : deviceViewBeanList) {
            if (mySection.isHeader()) continue;
            DeviceViewBean deviceViewBean = (DeviceViewBean) mySection.getObject();
            List<String> sortMap = IndexUtil.getSortMap(String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                    deviceViewBean.getEtype(), deviceViewBean.getZoneId()));
            deviceViewBean.setDeviceSortId(sortMap.indexOf(deviceViewBean.getEpid()));
        }
        //同一区域内的设备按排序号排序
        Collections.sort(deviceViewBeanList, new Comparator<MySection>() {
            @Override
            public int compare(MySection lhs, MySection rhs) {
                if (lhs.isHeader() || rhs.isHeader()) {
                    return 0;
                }
                DeviceViewBean o1 = (DeviceViewBean) lhs.getObject();
                DeviceViewBean o2 = (DeviceViewBean) rhs.getObject();
                String zoneId1 = o1.getZoneId();
                String zoneId2 = o2.getZoneId();
                int zoneSortId1 = o1.getDeviceSortId();
                int zoneSortId2 = o2.getDeviceSortId();
                if (zoneId1.equals(zoneId2)) {
                    return zoneSortId1 - zoneSortId2;
                }
                return 0;
            }
        });

    }

    /**
     * 按区域内的排序设置对设备排序
     */
    private void loadListWithCacheSingleZone(String zoneId, List<DeviceViewBean> deviceViewBeanList) {
        if (deviceViewBeanList.size() <= 0) return;
        List<String> sortMap = IndexUtil.getSortMap(String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                deviceViewBeanList.get(0).getEtype(), zoneId));
        for (DeviceViewBean deviceViewBean : deviceViewBeanList) {
            deviceViewBean.setDeviceSortId(sortMap.indexOf(deviceViewBean.getEpid()));
        }
        Collections.sort(deviceViewBeanList, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean lhs, DeviceViewBean rhs) {
                String zoneId1 = lhs.getZoneId();
                String zoneId2 = rhs.getZoneId();
                int zoneSortId1 = lhs.getDeviceSortId();
                int zoneSortId2 = rhs.getDeviceSortId();
                if (zoneId1.equals(zoneId2)) {
                    return zoneSortId1 - zoneSortId2;
                }
                return 0;
            }
        });
    }

    /**
     * Turns mDeviceTypeList into sections: one header holding the ZoneBean for each zone in order
     * of first appearance, followed by that zone's devices. Sections are appended, so the caller
     * must clear sectionList first, and loadListWithCache then orders devices within each zone.
     */
    private void updateStickyAreaDeviceData() {
        //设备分组的分区
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            DeviceViewBean deviceViewBean = mDeviceTypeList.get(i);
            if (!list.contains(deviceViewBean.getZoneId())) {
                list.add(deviceViewBean.getZoneId());
            }
            deviceViewBean.getEtype();
        }


        for (String zoneId : list) {
            MySection mySection = new MySection(true, IndexUtil.getZoneBeanByZoneId(zoneId));
            List<MySection> deviceList = new ArrayList<>();
            for (DeviceViewBean deviceViewBean : mDeviceTypeList) {
                MySection deviceMySection = new MySection(false, deviceViewBean);
                if (deviceViewBean.getZoneId().equals(zoneId)) {
                    deviceList.add(deviceMySection);
                }
            }
            if (deviceList.size() > 0) {
                sectionList.add(mySection);
                sectionList.addAll(deviceList);
            }
        }
        loadListWithCache(list, sectionList);

    }

    /**
     * 显示设备列表设备的弹窗
     */
    private void showDeviceMenu(final DeviceViewBean deviceViewBean) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_device_list, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);
        TextView tv_edit_mode = contentView.findViewById(R.id.tv_edit_mode);
        TextView tv_update = contentView.findViewById(R.id.tv_update);
        TextView tv_device_name = contentView.findViewById(R.id.tv_device_name);
        tv_device_name.setText(deviceViewBean.getName());

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });


        // Starting edit mode posts type 17 so other lists redraw, sets the static flag, and
        // redraws this fragment's adapters; a second start is ignored.
        tv_edit_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }

                if (DeviceListFragment.isEditMode()) {
                    return;
                }
                //启动编辑模式
                EventBus.getDefault().post(new MessageEvent(17, null));

                DeviceListFragment.setEditMode(true);


                if (mDeviceListStickyAreaAdapter2 != null) {
                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                }
                if (mAdapter_device != null) {
                    mAdapter_device.notifyDataSetChanged();
                }

                if (mAdapter_sticky_device != null) {
                    mAdapter_sticky_device.notifyAllWithInterval();
                }


            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }

                // groupFlag 不为 0 的属于分组
                if (!"0".equals(deviceViewBean.getGroupFlag())) {
                    List<DeviceViewBean> groupFindMemberList = IndexUtil.getGroupFindMemberList(deviceViewBean.getEpid());
                    List<String> epidList = new ArrayList<>();
                    for (int i = 0; i < groupFindMemberList.size(); i++) {
                        epidList.add(groupFindMemberList.get(i).getEpid());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("key_device_bean", deviceViewBean.getEpid());
                    // ArrayList is Serializable, so the cast holds for the list built just above.
                    bundle.putSerializable("key_device_list", (Serializable) epidList);
                    startActivityForResult(UpdateDeviceGroupActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
                    startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
                }

            }
        });

        //全部删除
        contentView.findViewById(R.id.tv_del_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
                BdDialogUtil.textDialogBlack(mActivity, "全部删除后，将无法恢复。确定删除该类型全部设备吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Bulk delete exists only for the sticky, plain and gateway types; other
                        // types close the dialog without deleting.
                        switch (mDataType) {
                            case TYPE_STICKY_AREA_DEVICE_BEAN:
                                deleteDeviceAff(mDeviceTypeList);
                                break;
                            case TYPE_DEVICE_LIST:
                            case TYPE_GATEWAY_LIST:
                                deleteDeviceAff(mDeviceViewBeanList);
                                break;
                        }
                        BdDialogUtil.cancel();
                    }
                }).show();
            }
        });

        // Accounts without edit permission lose the edit-mode and update entries; the other
        // entries remain.
        if (!CommonToolUtils.getAccountHasEditPer(mActivity)) {
            tv_edit_mode.setVisibility(View.GONE);
            tv_update.setVisibility(View.GONE);
        }

        //所属设备
        TextView tv_belong_device = contentView.findViewById(R.id.tv_belong_device);
        // The parent device row is shown only when a parent epid exists, and tapping it opens the
        // parent's detail page.
        String parentEpid = IndexUtil.getEpidFindParentEpid(deviceViewBean.getEpid());
        tv_belong_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPw.dismiss();
                goDeviceDetail(IndexUtil.getDeviceByEpid(parentEpid));
            }
        });

        //所属网关
        TextView tv_belong_gateway = contentView.findViewById(R.id.tv_belong_gateway);
        if (IndexUtil.isCascade()) {
            tv_belong_gateway.setVisibility(View.VISIBLE);
            tv_belong_gateway.setText(String.format("所属网关：%s", deviceViewBean.getGwMac()));
        } else {
            tv_belong_gateway.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(parentEpid)) {
            tv_belong_device.setVisibility(View.VISIBLE);
            tv_belong_device.setText(String.format("所属设备：%s", IndexUtil.getDeviceByEpid(parentEpid).getName()));
        } else {
            tv_belong_device.setVisibility(View.GONE);

        }

        // Anchored to the bottom of the root view R.id.parent.
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 显示cp40设备的弹窗
     */
    private void showCP40DeviceMenu(final DeviceViewBean deviceViewBean) {
        testVal = "0";
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_cp40_device_list, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        //单灯测试
        contentView.findViewById(R.id.tv_single_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips testVal, relabels the entry and sends the new value for this light.
                testVal = testVal.equals("1") ? "0" : "1";
                ((TextView) contentView.findViewById(R.id.tv_single_flash)).setText(testVal.equals("1") ? "单灯测试：关" : "单灯测试：开");
                sendMqttTest(mDeviceViewBean.getGwMac(), deviceViewBean.getEpid(), testVal);

            }
        });
        contentView.findViewById(R.id.tv_swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                // Candidates for the swap are the parent's indexed sub-lights of etype 2. The
                // pressed light goes in the forbidden list, and its epid is kept as fromEpid until
                // onActivityResult returns the partner.
                ArrayList<String> etypeList = new ArrayList<>();
                ArrayList<String> forbidEpidList = new ArrayList<>();
                for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
                    String epid = mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid();

                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
                    if (deviceByEpid == null) continue;
                    int etype = Integer.parseInt(deviceByEpid.getEtype(), 16);
                    if (2 == etype) {
                        etypeList.add(epid);
                    }
                }
                //排除自己
                String epid = deviceViewBean.getEpid();

                fromEpid = epid;
                forbidEpidList.add(fromEpid);
                BdToastUtil.show("请选择要和哪个设备交换地址");

                Bundle bundle = new Bundle();
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                bundle.putBoolean("key_show_group", false);
                bundle.putString("key_etype", String.valueOf(2));
                bundle.putStringArrayList("key_epid_list", etypeList);
                bundle.putStringArrayList("key_forbid_epid_list", forbidEpidList);
                startActivityForResult(SelectDeviceActivity.class, bundle, REQUEST_CODE_SELECTED_DEVICE);


            }
        });
        contentView.findViewById(R.id.tv_update_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.createEditTextDialog(mActivity, "请输入设备地址\n请确保不会和现有设备重复", "确定", "取消", "(请填写1~64)", "", true, InputType.TYPE_CLASS_NUMBER,
                        new BdDialogUtil.EditTextListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Accepts 1 to 64 and sends the value plus 63, so an entry of 1 is
                                // sent as "64" and 64 as "127". Non-numeric input shows a toast
                                // and sends nothing.
                                int addr;
                                try {
                                    addr = Integer.parseInt(text.trim());
                                    if (addr < 1 || addr > 64) {
                                        BdToastUtil.show("输入错误！请输入 1~64的数字");
                                        return;
                                    }
                                } catch (NumberFormatException e) {
                                    BdToastUtil.show("请输入数字");
                                    e.printStackTrace();
                                    return;
                                }
                                sendMqttModifySubAddr(deviceViewBean.getEpid(), String.valueOf(addr + 63));
                            }

                            @Override
                            public void onTextEmpty() {
                                BdToastUtil.show("请输入设备的地址");
                            }
                        }).show();

            }
        });
        contentView.findViewById(R.id.tv_del_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.textDialogBlack(mActivity, "确定删除" + deviceViewBean.getName() + "吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();

                                // 发送删除指令
                                sendMqttExitMesh(deviceViewBean.getEpid());
                                //服务器移除
                                deleteDeviceFromPlatform(deviceViewBean.getEpid());
                            }
                        }).show();
            }
        });

        ((TextView) contentView.findViewById(R.id.tv_single_flash)).setText(testVal.equals("1") ? "单灯测试：关" : "单灯测试：开");
        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 场景的弹窗
     */
    private void showSceneMenu(final DeviceIBean deviceIBean, boolean isEdit) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_scene_menu, null);
        final QuickPopupWindow menuPw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setAnimationStyle((R.style.animUp))
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(menuPw);

        TextView tv_edit_mode = contentView.findViewById(R.id.tv_edit_mode);
        if (isEdit) {
            tv_edit_mode.setVisibility(View.VISIBLE);

            tv_edit_mode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuPw != null && menuPw.isShowing()) {
                        menuPw.dismiss();
                    }
                    if (MainSceneFragment.isEditMode()) {
                        return;
                    }
                    //启动编辑模式
                    EventBus.getDefault().post(new MessageEvent(4433, null));
                    MainSceneFragment.setEditMode(true);
                }
            });
        } else {
            tv_edit_mode.setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
            }
        });

        //修改
        contentView.findViewById(R.id.tv_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                sendMqttControlDevMsg(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                Bundle bundle = new Bundle();
                bundle.putString("ModifySceneActivityscene_epid_val", deviceIBean.getEpid() + "_" + deviceIBean.getVal());
                startActivity(ModifySceneActivity.class, bundle);
            }
        });
        //删除
        contentView.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPw != null && menuPw.isShowing()) {
                    menuPw.dismiss();
                }
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否删除该场景", "确定", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        //开启加载框
                        BdLoadingUtil.createIOSLoading(mActivity, "正在删除该场景", 10, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {

                            }
                        }).show();

                        delScene(deviceIBean.getEpid(), deviceIBean.getVal());
                    }
                });
            }
        });

        TextView tv_belong = contentView.findViewById(R.id.tv_belong);

        if (IndexUtil.isCascade()) {
            tv_belong.setVisibility(View.VISIBLE);
            try {
                tv_belong.setText(String.format("所属网关：%s", IndexUtil.getDeviceByEpid(deviceIBean.getEpid()).getGwMac()));
            } catch (NullPointerException e) {
                e.printStackTrace();
                tv_belong.setText("所属网关：error");
            }
        } else {
            tv_belong.setVisibility(View.GONE);
        }

        menuPw.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    /** 遮罩
     */
    private void popOutShadow(PopupWindow popupWindow) {
        final WindowManager.LayoutParams wlBackground = mActivity.getWindow().getAttributes();
        wlBackground.alpha = 0.5f;
        mActivity.getWindow().setAttributes(wlBackground);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wlBackground;
                wlBackground = mActivity.getWindow().getAttributes();
                wlBackground.alpha = 1f;
                mActivity.getWindow().setAttributes(wlBackground);
            }
        });
    }


  /**
   * Inside FullFrameLayoutActivity the device opens as a new activity. Otherwise it opens in the
   * nearest BaseSupportBackFragment, either the parent or, through a ZoneDeviceFragment, the
   * grandparent. A null bean or etype, or a type without a page from RouterUtil, shows a toast
   * instead.
   */
  protected void goDeviceDetail(DeviceViewBean mDeviceViewBean) {
    if (getActivity() instanceof FullFrameLayoutActivity) {
      Bundle bundle = new Bundle();
      bundle.putSerializable("key_device_bean", mDeviceViewBean);
      bundle.putBoolean("is_pop", false);
      bundle.putBoolean("is_preset", false);
      startActivity(FullFrameLayoutActivity.class, bundle);
    } else {
      BaseSupportBackFragment mParentFragment;
      Fragment parentFragment = getParentFragment();
      if (parentFragment instanceof BaseSupportBackFragment) {
        mParentFragment = ((BaseSupportBackFragment) parentFragment);
      } else if (parentFragment instanceof ZoneDeviceFragment) {
        mParentFragment = ((BaseSupportBackFragment) ((ZoneDeviceFragment) parentFragment).getParentFragment());
      } else {
        // 什么都不是，不做处理
        return;
      }

      if (mDeviceViewBean == null || mDeviceViewBean.getEtype() == null) {
        BdToastUtil.show("暂无该设备详情");
        return;
      }

      BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(mDeviceViewBean);
      if (fragment != null) {
        mParentFragment.start(fragment);
      } else {
        BdToastUtil.show("暂无此类型设备详情页");
      }
    }
  }

  /**
   * Refuses to delete while any device of the scene reports online/offline state "1", which counts
   * as offline here. On status "0" it cancels loading, removes the first card with this epid and
   * val, drops the scene from IndexUtil and asks for a data refresh for the scene device's
   * gateway.
   */
  final void delScene(final String epid, final String val) {
    boolean hasOffline = false;
    List<MqttCmd> mqttCmdList = CommonToolUtils.getSceneDevice(epid, val);
    for (MqttCmd mqttCmd : mqttCmdList) {
      String offlineOnline = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mqttCmd.getEpid());
      if (offlineOnline.equals("1")) {
        hasOffline = true;
      }
    }

    if (hasOffline) {
      BdToastUtil.show("请将离线设备删除后，再进行删除场景");
    } else {
      AoogeeApi.getInstance().postSceneDelete2GW(mActivity, epid, val, new RequestCallBack() {
        @Override
        public void onSuccess(String tag, Object response) throws Exception {
          EntityBase222 addOrRemoveDeviceBeanEntityBase222 = (EntityBase222) response;
          if ("0".equals(addOrRemoveDeviceBeanEntityBase222.getStatus())) {
              BdLoadingUtil.cancel();
              BdToastUtil.show("删除成功");
              // Removes only the first scene entry whose epid and val match, then stops; the loop breaks
              // right after remove, so the index shift does not skip entries.
              for (int i = 0; i < mSceneList.size(); i++) {
                DeviceIBean mDeviceIBean = (DeviceIBean) mSceneList.get(i).getObject();
                if (mDeviceIBean.getEpid().equals(epid) && mDeviceIBean.getVal().equals(val)) {
                  mSceneList.remove(i);
                  if (mAdapter_scene != null) {
                    mAdapter_scene.notifyDataSetChanged();
                  }
                  break;
                }
              }

              IndexUtil.delDaliSceneByEpidVal(epid, val);
              DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);

              AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceByEpid.getGwMac(), null);
          } else {
            BdToastUtil.show(addOrRemoveDeviceBeanEntityBase222.getMsg());
          }


        }

        @Override
        public void onFailure(String tag, Object exception) {
          BdToastUtil.show("失败，请联系技术人员处理");
        }

        @Override
        public void onNetworkError() {

        }
      });


    }

  }

  /**
   * These wrappers route single commands through BusinessHandle so every list sends them the same
   * way.
   */
  final void sendMqttSearchDevStatusMsg(String epid) {
    BusinessHandle.getInstance(mActivity).getDevStatusMsg(epid);
  }


  public void sendMqttControlDevMsg(String epid, String oid, String val) {
    BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
  }

  /**
   * Toggles oid "1" from the cached state: "1" sends "0", and anything else, including an empty
   * state, sends "1".
   */
  private void sendControlData(DeviceViewBean deviceViewBean) {
    String currentDeviceState = MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "1");
    String s = currentDeviceState.equals("1") ? "0" : "1";

    BusinessHandle.getInstance(mActivity).controlDevMsg(deviceViewBean.getEpid(), "1", s);
  }

  /**
   * The arguments come in the order val, oid, epid and are passed on as epid, oid, val.
   */
  public void mqttControlDevice(String val, String oid, String epid) {
    BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, val);
  }

  final void sendMqttExitMesh(String deviceEpid) {
    BusinessHandle.getInstance(mActivity).deleteDevice(deviceEpid);
  }

  /**
   * Removes a member from a group using the group's dchan; nothing is sent when the group epid is
   * not indexed.
   */
  private void sendMqttMinusDevice(String groupEpid, String deviceEpid) {
    DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(groupEpid);
    if (mDeviceViewBean != null) {
      BusinessHandle.getInstance(mActivity).groupDelDev(deviceEpid, mDeviceViewBean.getDchan());
    }
  }

  /**
   * These MqttTools requests are not sent here; each is posted on the event bus as type 4609, the
   * type this class uses for every MqttTools request.
   */
  private void sendSearchSubDev(DeviceViewBean deviceViewBean, String type) {
    MqttBleRequestBase airConSubInfo = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(deviceViewBean.getEpid(), type);
    EventBus.getDefault().post(new MessageEvent(4609, airConSubInfo));
  }

  private void sendDelScene(String gw, String sceneEpid, String sceneId, String devEpid) {
    MqttBleRequestBase delSceneDevice = MqttTools.getInstance(mActivity).getMqttDelSceneDevice(gw, "del", sceneId, devEpid, sceneEpid);
    EventBus.getDefault().post(new MessageEvent(4609, delSceneDevice));
  }

  /**
   * The parent device's epid, mDeviceViewBean, goes in the request, so this only works in the CP40
   * menu, where that bean is set.
   */
  final void sendMqttModifySubAddr(String subEpid, String addr) {
    MqttBleRequestBase cp40SubModify = MqttTools.getInstance(mActivity).getCp40SubModify(mDeviceViewBean.getEpid(), subEpid, addr);
    EventBus.getDefault().post(new MessageEvent(4609, cp40SubModify));
  }

  private void sendMqttTest(String gw, String epid, String val) {
    BusinessHandle.getInstance(mActivity).testDevMsg(epid, val);
  }

  /**
   * Uses the pair stored by the swap menu and onActivityResult; both must be set first.
   */
  private void sendMqttSwapSubAddr() {
    MqttBleRequestBase cp40SubSwap = MqttTools.getInstance(mActivity).getCp40SubSwap(mDeviceViewBean.getEpid(), fromEpid, toEpid);
    EventBus.getDefault().post(new MessageEvent(4609, cp40SubSwap));
  }

  private void sendSearchStatusByPackage(List<DeviceViewBean> deviceBeanList) {
    sendSearchStatusByPackage(deviceBeanList, false);
  }

  /**
   * With isAll false nothing is queued while HttpUtils reports a network connection. Otherwise
   * each device becomes one queued status job with the 100L and 1002 arguments.
   */
  final void sendSearchStatusByPackage(List<DeviceViewBean> deviceBeanList, boolean isAll) {

    if (HttpUtils.isNetworkConnected(mActivity) && !isAll) {
      return;
    }

    AppLog.e(TAG, "开始分页查询首页传感器状态");
    for (int m = 0; m < deviceBeanList.size(); m++) {
      AffairManagerBean mMVbean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_QUEUE, deviceBeanList.get(m));
      mAffairManager.handleAffair(mMVbean, 100L, 1002);
    }
  }


  /**
   * Groups the status-capable devices by gateway mac: A and B on gw1 and C on gw2 give {gw1: [A,
   * B], gw2: [C]}. Etype 253 gateways get an HTTP online check instead. Gateways at version stage
   * 2 or above get one batch request; older ones get a queued request per device unless smooth
   * mode is on.
   */
  final void getAllDeviceStatus(List<DeviceViewBean> deviceViewBeanList) {

    final List<String> gatewayMacList = new ArrayList<>();
    final Map<String, List<String>> viewBeanMap = new HashMap<>();

    for (DeviceViewBean bean : deviceViewBeanList) {
      String etype = bean.getEtype();
      int i = Integer.parseInt(etype, 16);
      switch (i) {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 23:
        case 32:
          if (!gatewayMacList.contains(bean.getGwMac())) {
            gatewayMacList.add(bean.getGwMac());
            List<String> epidList = new ArrayList<>();
            epidList.add(bean.getEpid());
            viewBeanMap.put(bean.getGwMac(), epidList);
          } else {
            List<String> epidList = viewBeanMap.get(bean.getGwMac());
            // The map entry exists whenever the mac is already in gatewayMacList; the null
            // fallback only covers a missing entry.
            if (epidList == null) {
              epidList = new ArrayList<>();
            }
            if (!epidList.contains(bean.getEpid())) {
              epidList.add(bean.getEpid());
            }
            viewBeanMap.put(bean.getGwMac(), epidList);
          }
          break;
        case 253://dev 网关
          getGatewayOnlineState(bean.getGwMac());
          break;
      }
    }


    Set<String> keys = viewBeanMap.keySet();
    // More than 16 gateways shows a loading message while the requests go out.
    if (keys.size() > 16) {
      showLoading("同步设备状态中...", 1);
    }
    for (String key : keys) {
      List<String> epids = viewBeanMap.get(key);
      if (epids == null || epids.size() == 0) continue;
      if (CommonToolUtils.getGatewayVersionStage(key) >= 2) {
        // 新版本网关：一次查询该网关下所有设备的状态
        int[] id = new int[epids.size()];
        for (int i = 0; i < epids.size(); i++) {
          // The batch request takes numeric ids, so every epid queried this way must parse as an
          // int.
          id[i] = Integer.parseInt(epids.get(i));
        }
        MqttBleRequestBase allDeviceStatus = MqttTools.getInstance(mActivity).getAllDeviceStatus(key, id);
        EventBus.getDefault().post(new MessageEvent(4609, allDeviceStatus));
      } else {
        boolean isFast = IndexUtil.getAdvanceSetting("key_sp_adv_setting_smooth_mode").isEnable();
        // In smooth mode only this gateway's per-device queries are skipped; the remaining
        // gateways in the key set are still handled.
        if (isFast) continue;
        for (String s : epids) {
          DeviceViewBean mDeviceViewBean = IndexUtil.getDeviceByEpid(s);
          if (mDeviceViewBean == null) continue;
          String etype = mDeviceViewBean.getEtype();
          int i = Integer.parseInt(etype, 16);
          switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 23:
            case 32:
              AffairManagerBean mMVbean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_GET1, mDeviceViewBean);
              mAffairManager.handleAffair(mMVbean, 100L);
              break;
          }
        }
      }
    }
  }

  /**
   * Asks the platform for one gateway. Offline ("0") marks the gateway and every device under its
   * mac offline; any other flag marks only the gateway online. Either result posts type 4376 so
   * the lists redraw.
   */
  private void getGatewayOnlineState(final String gwMac) {
    AoogeeApi.getInstance().postDeviceGet(mActivity, gwMac, new RequestCallBack() {
      @Override
      public void onSuccess(String url, Object object) throws Exception {
        DeviceGetResBean deviceGetResBean = (DeviceGetResBean) object;

        if ("0".equals(deviceGetResBean.getStatus())) {
          DeviceViewBean gatewayDevice = IndexUtil.getGatewayByMac(gwMac);
          String onlineFlag = deviceGetResBean.getDevice().getOnlineFlag();
          List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByGwMac(gwMac);
          if ("0".equals(onlineFlag)) {//离线：网关，子设备
            MyApplication.getInstance().setCurrentDeviceStatusOffline(gatewayDevice.getEpid());

            for (int i = 0; i < deviceList.size(); i++) {
              DeviceViewBean deviceViewBean = deviceList.get(i);
              MyApplication.getInstance().setCurrentDeviceStatusOffline(deviceViewBean.getEpid());
            }
          } else {//在线：网关
            MyApplication.getInstance().setCurrentDeviceStatusOnline(gatewayDevice.getEpid());
          }
          EventBus.getDefault().post(new MessageEvent(4376, null));
        } else {
          BdToastUtil.show(deviceGetResBean.getMsg());
        }
      }

      @Override
      public void onFailure(String tag, Object exception) {
        BdToastUtil.show("失败，请联系技术人员处理");
      }

      @Override
      public void onNetworkError() {

      }
    });
  }


  /**
   * Drops a repeat with the same epid and index that arrives within 50 ms of the last accepted
   * one; a different epid or index always passes. Only the sticky-area adapter is notified.
   */
  public void updateStickyAreaDeviceAdapter(String epid, String index) {
    if (epid.equals(this.epid)
        && index.equals(this.oid)
        && System.currentTimeMillis() - currentTimeMillis < 50L) {
      return;
    }

    this.epid = epid;
    this.oid = index;
    this.currentTimeMillis = System.currentTimeMillis();

    if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {
      if (mAdapter_sticky_device != null) {
        mAdapter_sticky_device.notifyItem(epid);
      }
    }
  }

  /**
   * Rebuilds scenes from the index and parent rather than from the argument, then shows the empty
   * or content state. Other types ignore it.
   */
  public void updateSceneList(List<DeviceIBean> deviceIBeanList) {
    if (mDataType == TYPE_SCENE_LIST) {
      loadSceneData();
      if (mSceneList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }
  }

  /**
   * Keeps the linkages whose area id equals this zone and redraws. mAdapter_linkage must already
   * exist, which initAdapter ensures for this type.
   */
  public void updateLinkage(List<LinkageBean> setLinkageResultBeanList) {
    if (mDataType == TYPE_LINKAGE_LIST) {
      mSetLinkageResultBeanList.clear();

      for (int i = 0; i < setLinkageResultBeanList.size(); i++) {
        if (mZoneBean.getId().equals(setLinkageResultBeanList.get(i).getAreaId())) { //显示当前区域的联动
          mSetLinkageResultBeanList.add(setLinkageResultBeanList.get(i));
        }
      }

      mAdapter_linkage.notifyDataSetChanged();
      if (mSetLinkageResultBeanList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }
  }

  /**
   * Refills the final list the camera adapter holds; the state view changes only once that adapter
   * exists.
   */
  public void updateCameraList(List<EZDeviceInfo> ezDeviceInfoList) {
    mEzDeviceInfoList.clear();
    mEzDeviceInfoList.addAll(ezDeviceInfoList);

    if (mAdapter_camera != null) {
      mAdapter_camera.notifyDataSetChanged();
      if (mEzDeviceInfoList.isEmpty()) {
        mMyLoadStateView.showLoadStateView(2);
      } else {
        mMyLoadStateView.showLoadStateView(0);
      }
    }

  }

  public List<ShortcutMultiBean> updateShortcutList() {
    return updateShortcutList("", "");
  }

  /**
   * With a scene epid and val it returns null when the scene is unknown; otherwise it lists that
   * scene's distinct devices in this zone. Without them it lists every device of the zone. Hidden,
   * group, unpermitted and null devices are skipped. Etype 2 devices join the first entry with an
   * empty epid; etypes 3, 4, 5, 7, 8 and 9 get one entry each; other etypes are left out.
   */
  public List<ShortcutMultiBean> updateShortcutList(String viewEpid, String viewSceneVal) {

    List<ShortcutMultiBean> shortcutList = new ArrayList<>();

    List<DeviceViewBean> deviceViewBeanList;

    if (!StringUtils.isEmpty(viewEpid) && !StringUtils.isEmpty(viewSceneVal)) {
      if (IndexUtil.getSceneByEpidVal(viewEpid, viewSceneVal) == null) return null;
      deviceViewBeanList = new ArrayList<>();
      SceneListBean sceneBean = CommonToolUtils.getSceneBean();
      // The labelled break ends both loops at the first matching scene, so duplicate scenes in
      // other areas are not scanned.
      areaLoop:
      for (int j = 0; j < sceneBean.getAreaList().size(); j++) {
        SceneListBean.AreaListBean AreaListBean = sceneBean.getAreaList().get(j);
        if (AreaListBean.getAreaIndex().equals(mZoneBean.getId())) {
          for (int i = 0; i < AreaListBean.getSceneList().size(); i++) {
            SceneListBean.AreaListBean.InnerSceneListBean SceneBean = AreaListBean.getSceneList().get(i);
            if (SceneBean.getEpid().equals(viewEpid) && SceneBean.getVal().equals(viewSceneVal)) {
              List<String> filterEpidList = new ArrayList<>();
              for (int k = 0; k < SceneBean.getEps().size(); k++) {
                String epid = SceneBean.getEps().get(k).getEpid();
                if (!filterEpidList.contains(epid)) {
                  filterEpidList.add(epid);
                  DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
                  deviceViewBeanList.add(deviceByEpid);
                }
              }
              break areaLoop;
            }
          }
        }
      }
    } else {
      deviceViewBeanList = IndexUtil.getDeviceListByZoneId(mZoneBean.getId());
    }

    //第二步，生成前端 bean 类，并装入 list
    for (int m = 0; m < deviceViewBeanList.size(); m++) {
      DeviceViewBean deviceViewBean = deviceViewBeanList.get(m);
      if (deviceViewBean == null
          || "1".equals(deviceViewBean.getHidden())
          || deviceViewBean.isGroup()
          || !IndexUtil.hasDevicePermission(deviceViewBean.getEpid())) {
        continue;
      }
      int deviceType = Integer.parseInt(deviceViewBean.getEtype(), 16);
      deviceSwitch:
      switch (deviceType) {
        case 2:
          // Every etype 2 device is added to the first entry with an empty epid, and a new merged
          // entry is created only when none exists, so dimmable lights share one card.
          for (int j = 0; j < shortcutList.size(); j++) {
            ShortcutMultiBean multiBean = shortcutList.get(j);
            if (StringUtils.isEmpty(multiBean.getEpid())) {
              multiBean.addEpidToList(deviceViewBean.getEpid());
              break deviceSwitch;
            }
          }

          ShortcutMultiBean multiBean = new ShortcutMultiBean();
          multiBean.addEpidToList(deviceViewBean.getEpid());
          shortcutList.add(multiBean);
          break;
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
          // A device of this model is skipped; devices after it in the list are still added.
          if (deviceViewBean.getModel().equals("0x01048601")) {
            break;
          }

          ShortcutMultiBean singleEpidBean = new ShortcutMultiBean();
          singleEpidBean.setEpid(deviceViewBean.getEpid());
          shortcutList.add(singleEpidBean);
          break;
      }
    }

    return shortcutList;
  }

  /**
   * Tells the camera adapter which serial is playing, so a tap on that card stops playback.
   */
  public void setPlayingDeviceSerial(String deviceSerial) {
    if (mAdapter_camera != null) {
      mAdapter_camera.setPlayingDeviceSerial(deviceSerial);
    }
  }


    //所有的视图都要判断，网关的mac是否和当前网关一致
    private void updateGatewayList() {
        // Takes every device on the floor at mPagerIndex, keeps visible non-group devices of this
        // gateway that are still indexed, leaves out etypes 0x01, 0x0B, 0xFD and 0xFE, and sorts
        // them by online/offline state parsed as a number; unparsable pairs count as equal.
        List<DeviceViewBean> currentList = new ArrayList<>();
        String floorId = IndexUtil.getFloorList().get(mPagerIndex);
        FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorId);
        for (int i = 0; i < floorBean.getmZoneList().size(); i++) {
            currentList.addAll(floorBean.getmZoneList().get(i).getDeviceList());
        }
        mDeviceViewBeanList.clear();
        for (int i = 0; i < currentList.size(); i++) {
            DeviceViewBean deviceViewBean = currentList.get(i);
            int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
            MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            if (etype != 0x01 && etype != 0x0B && etype != 0xFD && etype != 0xFE && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                if (gwMac.equals(deviceViewBean.getGwMac())) {
                    if ("0".equals(deviceViewBean.getGroupFlag()) && IndexUtil.getDeviceByEpid(deviceViewBean.getEpid()) != null)
                        mDeviceViewBeanList.add(deviceViewBean);
                }
            }
        }

        Collections.sort(mDeviceViewBeanList, new Comparator<DeviceViewBean>() {
            @Override
            public int compare(DeviceViewBean o1, DeviceViewBean o2) {
                String state1 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o1.getEpid());
                String state2 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(o2.getEpid());
                int i;
                try {
                    int a = Integer.parseInt(state1);
                    int b = Integer.parseInt(state2);
                    i = a - b;
                } catch (Exception e) {
                    i = 0;
                    e.printStackTrace();
                }
                return i;
            }
        });
    }

    //某个设备状态发生变化，由它更新设备列表状态
    public void updateAllAdapter() {
        // An MqttCmd with an empty epid takes the full-redraw path of the overload below.
        updateAllAdapter(new MqttCmd());
    }

    //某个设备状态发生变化，由它更新设备列表状态
    private void updateAllAdapter(MqttCmd mqttCmd) {
        if (StringUtils.isEmpty(mqttCmd.getEpid())) {
            if (mAdapter_device != null) {
                mAdapter_device.notifyDataSetChanged();
                boolean empty = mDeviceViewBeanList.size() == 0;
                mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
            }
            if (mDeviceListStickyAreaAdapter2 != null) {
                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                boolean empty = mDeviceViewBeanList.size() == 0;
                mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
            }
            if (mAdapter_sticky_device != null)
                mAdapter_sticky_device.notifyAllWithInterval();
        } else {
            final String currentEpid = mqttCmd.getEpid();
            if (mqttCmd.getOid().equals("1")) {
                updateOnOffAdapter(mqttCmd.getEpid());
                return;
            }
            if (mAdapter_sticky_device != null) {
                if (sectionList.size() == 0) {
                    mAdapter_sticky_device.notifyAllWithInterval();
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    DeviceViewBean item = IndexUtil.getDeviceByEpid(currentEpid);
                    if (item == null) return;
                    int etype = Integer.parseInt(item.getEtype(), 16);
                    if (etype == 0x01 || etype == 0x02 || etype == 0x03 || etype == 0x04 || etype == 0x05 || etype == 0x17 || etype == 0x20) {
                        String oid = mqttCmd.getOid();
                        if ("1".equals(oid)) {
                            mAdapter_sticky_device.notifyItem(currentEpid);
                            mMyLoadStateView.showLoadStateView(0);
                        }
                    }
                }
            }
            if (mDeviceListStickyAreaAdapter2 != null) {
                if (mDeviceViewBeanList.size() == 0) {
                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                    mMyLoadStateView.showLoadStateView(2);
                } else {
                    mDeviceListStickyAreaAdapter2.notifyItem(currentEpid);
                    mMyLoadStateView.showLoadStateView(0);
                }
            }
            if (mAdapter_shortcut_device != null) {
                String state = MyApplication.getInstance().getCurrentDeviceState(currentEpid, "0");
                // The device epid and its oid "0" state are treated as a scene epid and val; when
                // no such scene exists the call returns null and the shortcut grid stays as it is.
                List<ShortcutMultiBean> shortcutMultiBeanList = updateShortcutList(currentEpid, state);
                if (shortcutMultiBeanList != null) mAdapter_shortcut_device.setList(shortcutMultiBeanList);
            }
        }

        if (mAdapter_device != null) {
            mAdapter_device.notifyDataSetChanged();
            boolean empty = mDeviceViewBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_scene != null) {
            mAdapter_scene.notifyDataSetChanged();
            boolean empty = mSceneList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_sensor != null) {
            mAdapter_sensor.notifyDataSetChanged();
            boolean empty = mDeviceIBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_camera != null) {
            mAdapter_camera.notifyDataSetChanged();
            boolean empty = mEzDeviceInfoList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_linkage != null) {
            mAdapter_linkage.notifyDataSetChanged();
            boolean empty = mSetLinkageResultBeanList.size() == 0;
            mMyLoadStateView.showLoadStateView(empty ? 2 : 0);
        }
        if (mAdapter_shortcut_scene != null) mAdapter_shortcut_scene.notifyDataSetChanged();
        if (mAdapter_shortcut_device != null) mAdapter_shortcut_device.notifyDataSetChanged();
    }

    //某个设备状态发生变化，组委内该变当前设备状态
    void updateAdapterItem(String epid) {
        if (mAdapter_device != null) {
            if (mDeviceViewBeanList.size() != 0) {
                for (int j = 0; j < mDeviceViewBeanList.size(); j++) {
                    if (epid.equals(mDeviceViewBeanList.get(j).getEpid())) {
                        mAdapter_device.notifyItemChanged(j);
                        break;
                    }
                }
                mMyLoadStateView.showLoadStateView(0);
            } else {
                mAdapter_device.notifyDataSetChanged();
                mMyLoadStateView.showLoadStateView(2);
            }
        }
    }

    //某个设备状态发生变化，组委内该变当前设备状态
    private void updateOnOffAdapter(String epid) {
        if (StringUtils.isEmpty(epid)) return;
        if (mAdapter_device != null) {
            for (int j = 0; j < mAdapter_device.getItemCount(); j++) {
                if (epid.equals(mAdapter_device.getItem(j).getEpid())) {
                    mAdapter_device.notifyItemChanged(j);
                    break;
                }
            }
        }
        if (mAdapter_sticky_device != null) {
            for (int j = 0; j < mAdapter_sticky_device.getItemCount(); j++) {
                MySection mySection = mAdapter_sticky_device.getItem(j);
                if (!mySection.isHeader() && mySection.getObject() instanceof DeviceViewBean) {
                    DeviceViewBean item = (DeviceViewBean) mySection.getObject();
                    if (epid.equals(item.getEpid())) {
                        mAdapter_sticky_device.notifyItemChanged(j);
                        break;
                    }
                }
            }
        }
        if (mDeviceListStickyAreaAdapter2 != null) {
            if (mDeviceViewBeanList.size() == 0) {
                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                mMyLoadStateView.showLoadStateView(2);
            } else {
                mDeviceListStickyAreaAdapter2.notifyItem(epid);
                mMyLoadStateView.showLoadStateView(0);
            }
        }
        if (mAdapter_shortcut_device != null) {
            for (int j = 0; j < mAdapter_shortcut_device.getItemCount(); j++) {
                if (epid.equals(mAdapter_shortcut_device.getItem(j).getEpid())) {
                    mAdapter_shortcut_device.notifyItemChanged(j);
                    break;
                } else {
                    ShortcutMultiBean item = mAdapter_shortcut_device.getItem(j);
                    for (int k = 0; k < item.getEpidList().size(); k++) {
                        if (epid.equals(item.getEpidList().get(k))) {
                            mAdapter_shortcut_device.notifyItemChanged(j);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Single-zone refresh after gateway online changes; only the plain device adapter is notified.
     */
    private void updateZoneDeviceAdapter() {
        if (mAdapter_device != null) mAdapter_device.notifyDataSetChanged();
    }

    /**
     * Builds an infrared frame from the cached air-conditioner frame. It returns "" without a
     * stored code or frame. A cached frame longer than the 62-character template is replaced by
     * it. The 4-digit hex code goes into tokens 4 (high byte) and 3 (low byte), and the pair
     * "start,value" writes the value, padded to two digits, into token 5 plus start. The stored
     * frame is updated to the result.
     */
    private String getInfraredVal(String isnd_id, String oid) {
        String code = MyApplication.getInstance().getInfraredCodeByEpid(isnd_id);
        if (StringUtils.isEmpty(code)) return "";
        String preStr = MyApplication.getInstance().getAirConditionerArg(isnd_id);
        if (StringUtils.isEmpty(preStr)) return "";
        preStr = (preStr.length() > "16 02 10 00 00 01 0A 00 00 00 00 00 00 00 00 00 00 00 00 00 00".length()) ?
                "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08" : preStr;
        String[] keyvalue = preStr.split(AppConfig.SEPARATOR_BLANK);
        String real_key = StringUtils.getDigitHexStr(Integer.parseInt(code), 4);
        keyvalue[3] = real_key.substring(2, 4);
        keyvalue[4] = real_key.substring(0, 2);
        String[] ocida = oid.split(AppConfig.SEPARATOR_DOTE);
        int start = Integer.parseInt(ocida[0]);
        String str = ocida[1];
        if (str.length() != 2) str = "0" + str;
        keyvalue[5 + start] = str;
        int count_check = 0;
        // The checksum covers tokens 0 to 18: when they add up to 500, then 500 % 255 gives 245,
        // written as "F5" into token 19.
        for (int a = 0; a < keyvalue.length; a++) {
            if (a < 19) count_check += Integer.parseInt(keyvalue[a], 16);
        }
        int check = count_check % 255;
        //要转为十六进制
        String checkStr = StringUtils.getDigitHexStr(check, 2);
        keyvalue[19] = checkStr;
        String finalStr = "";
        for (int a = 0; a < keyvalue.length; a++) {
            finalStr += keyvalue[a];
            if (a < keyvalue.length - 1) finalStr += AppConfig.SEPARATOR_BLANK;
        }
        MyApplication.getInstance().setAirConditionerArg(isnd_id, finalStr);
        return finalStr;
    }

    /**
     * Calls stopAffair on the job manager before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mAffairManager != null) mAffairManager.stopAffair();
        super.onDestroy();
    }

    /**
     * Clears the device list, then finds a locally stored linkage of element type "01" whose
     * trigger list names this epid and val. The break leaves only the inner loop, so a later
     * matching linkage replaces an earlier one. initDataStep2 then loads the chosen linkage's
     * devices.
     */
    private void postGetLinkageList(final DeviceIBean event, final int position, final boolean isOriginal) {
        mDeviceViewBeanList.clear();
        if (mAdapter_device != null) {
            mAdapter_device.notifyDataSetChanged();
        }
        List<LinkageBean> linkageBeanList = StoreAppMember.getInstance().getLinkage(mActivity)
                .getLinkageList(mZoneBean.getId());
        LinkageBean haveLinkageBean = null;
        if (linkageBeanList != null && !linkageBeanList.isEmpty()) {
            for (LinkageBean linkageBean : linkageBeanList) {
                if (!StringUtils.isEmpty(linkageBean.getElemType())) {
                    if (linkageBean.getElemType().equals("01")) {
                        String ifCt = linkageBean.getIfCt();
                        if (!StringUtils.isEmpty(ifCt)) {
                            List<LinkageDeviceTempBean> list = JSON.parseArray(ifCt, LinkageDeviceTempBean.class);
                            for (LinkageDeviceTempBean linkageDeviceTempBean : list) {
                                if (linkageDeviceTempBean.getEpid().equals(event.getEpid()) && linkageDeviceTempBean.getVal().equals(event.getVal())) {
                                    AppLog.e("onSuccess()", event.getEpid() + ":" + linkageDeviceTempBean.getEpid() + " " + event.getOid() + ":" + linkageDeviceTempBean.getOid() + " " + event.getVal() + ":" + linkageDeviceTempBean.getVal());
                                    haveLinkageBean = linkageBean;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        initDataStep2(haveLinkageBean, position, isOriginal);
    }

    /**
     * Stores the full server list locally, then updateLinkage keeps this zone's entries.
     */
    private void postGetLinkageList() {
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String result, Object object) throws Exception {
                List<LinkageBean> setLinkageResultBeanList = (List<LinkageBean>) object;
                LinkageList linkageList = new LinkageList();
                linkageList.setLinkageList(setLinkageResultBeanList);
                StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
                updateLinkage(setLinkageResultBeanList);
            }

            @Override
            public void onFailure(String errorCode, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * 加载联动中的设备，并按 position 所在的页（每页4个）在显示/隐藏集合之间移动条目
     *
     * @param position   所在位置
     */
    private void initDataStep2(final LinkageBean linkageBean, final int position, final boolean isOriginal) {
        // Adds the linkage's indexed devices to mDeviceViewBeanList and asks each for its status.
        // When none are found, every hidden entry moves back to mDeviceIBeanList; otherwise
        // entries move by pages of four around position.
        Observable.create(
                new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        try {
                            Map<String, DeviceViewBean> deviceViewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
                            if (linkageBean != null) {
                                String eps = linkageBean.getEps();
                                if (!StringUtils.isEmpty(eps)) {
                                    List<LinkageDeviceTempBean> epBeans = JSON.parseArray(eps, LinkageDeviceTempBean.class);
                                    if (epBeans != null && !epBeans.isEmpty()) {
                                        for (LinkageDeviceTempBean linkageDeviceTempBean : epBeans) {
                                            // Same key format the delete paths remove from the
                                            // device map.
                                            DeviceViewBean viewBean = deviceViewBeanMap.get(String.format("map_key_viewbean_%1$s", linkageDeviceTempBean.getEpid()));
                                            if (viewBean != null) {
                                                sendMqttSearchDevStatusMsg(viewBean.getEpid());
                                                mDeviceViewBeanList.add(viewBean);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        emitter.onNext(0);
                    }
                }
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                int ersize = 0;
                                if (mDeviceViewBeanList.size() == ersize) {
                                    int si = mDeviceIBeanListRest.size();
                                    for (int i = 0; i < si; i++) {
                                        mDeviceIBeanList.add(mDeviceIBeanListRest.get(ersize));
                                        mDeviceIBeanListRest.remove(ersize);
                                    }

                                    if (mAdapter_scene != null) {
                                        mAdapter_scene.notifyDataSetChanged();
                                    }
                                    if (mAdapter_scene_rest != null) {
                                        mAdapter_scene_rest.notifyDataSetChanged();
                                    }
                                    if (mAdapter_device != null) {
                                        mAdapter_device.notifyDataSetChanged();
                                    }
                                    return;
                                }
                                int index = 0;
                                if (isOriginal) { // 把显示的移到隐藏的集合
                                    // Position 5 is on page 1, so index is 8; entries from 8 on
                                    // move, in order, to the front of the hidden list.
                                    index = (position / 4 + 1) * 4;
                                    if (mDeviceIBeanList.size() > index) {
                                        int size = mDeviceIBeanList.size();
                                        DeviceIBean info;
                                        for (int i = index; size > i; i++) {
                                            info = mDeviceIBeanList.get(index);
                                            mDeviceIBeanListRest.add(ersize, info);
                                            mDeviceIBeanList.remove(index);
                                            ersize = ersize + 1;
                                        }
                                    }
                                } else { // 把隐藏的移到显示的集合
                                    int epAreaPageSize = 4;
                                    // Position 5 gives 8, so up to eight hidden entries move back
                                    // from the front of the hidden list.
                                    int size = (position / epAreaPageSize + 1) * epAreaPageSize;
                                    for (int i = 0; i < size; i++) {
                                        if (mDeviceIBeanListRest.size() > 0) {
                                            mDeviceIBeanList.add(mDeviceIBeanListRest.get(ersize));
                                            mDeviceIBeanListRest.remove(ersize);
                                        }
                                    }
                                }

                                if (mAdapter_scene != null) {
                                    mAdapter_scene.notifyDataSetChanged();
                                }
                                if (mAdapter_scene_rest != null) {
                                    mAdapter_scene_rest.notifyDataSetChanged();
                                }
                                if (mAdapter_device != null) {
                                    mAdapter_device.notifyDataSetChanged();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
    }


    /**
     * 跳转到场景详情页，携带联动中的场景数据
     **/
    private void goToSceneDetail(List<LinkageBean> linkageBeanList,
                                 DeviceIBean deviceIBean) {
        if (linkageBeanList == null || linkageBeanList.size() == 0) {
            return;
        }
        ArrayList<LinkageBean> linkageCopy = new ArrayList<>();
        ArrayList<SceneEpsBean> sceneEpsList = new ArrayList<>();   // putParcelableArrayList 需要 ArrayList
        linkageCopy.addAll(linkageBeanList);
        if (linkageCopy.size() == 0) {
            return;
        }
        for (LinkageBean linkageBean : linkageCopy) {
            sceneEpsList.addAll(JSON.parseArray(linkageBean.getEps(), SceneEpsBean.class));
        }
        if (getParentFragment() instanceof BaseSupportBackFragment) {
            BaseSupportBackFragment parentFragment = (BaseSupportBackFragment) getParentFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("keyLinkageList", sceneEpsList);
            bundle.putSerializable("keyDeviceIBean", deviceIBean);
            SceneDetailFragment fragment = new SceneDetailFragment();
            fragment.setArguments(bundle);
            parentFragment.start(fragment);
        }
    }

    /**
     * 解除设备
     */
    final void deleteDeviceFromPlatform(final String epid) {
        for (int j = 0; j < mDeviceViewBeanList.size(); ++j) {
            if (mDeviceViewBeanList.get(j).getEpid().equals(epid)) {
                mDeviceViewBeanList.remove(j);
                break;
            }
        }
        // 解绑了子设备，刷新页面
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        if (deviceByEpid != null) {
            if (deviceByEpid.getSub().getsLightBeanList().size() > 0) {
                for (int i = 0; i < deviceByEpid.getSub().getsLightBeanList().size(); i++) {
                    String subEpid = deviceByEpid.getSub().getsLightBeanList().get(i).getEpid();
                    for (int j = 0; j < mDeviceViewBeanList.size(); ++j) {
                        if (mDeviceViewBeanList.get(j).getEpid().equals(subEpid)) {
                            mDeviceViewBeanList.remove(j);
                            break;
                        }
                    }
                }
            }
        }
        if (mAdapter_device != null) {
            mAdapter_device.setList(mDeviceViewBeanList);
        }
        for (int i = 0; i < mDeviceTypeList.size(); i++) {
            if (mDeviceTypeList.get(i).getEpid().equals(epid)) {
                mDeviceTypeList.remove(i);
                break;
            }
        }
        String key = String.format("map_key_viewbean_%1$s", epid);
        MyApplication.getInstance().getDeviceViewBeanMap().remove(key);
        if (mDeviceListStickyAreaAdapter2 != null) {
            mDeviceListStickyAreaAdapter2.setList(mDeviceViewBeanList);
            mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
        }
        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String tag, Object object) throws Exception {
                OnlyEpidResBean onlyEpidResBean = (OnlyEpidResBean) object;
                if (onlyEpidResBean.getStatus().equals("0")
                        || onlyEpidResBean.getStatus().equals("-5")) {
                    unbindList.remove(onlyEpidResBean.getEpid());
                    StoreAppMember.getInstance().setUnbindList(mActivity, unbindList);

                    DeviceListFragment.isDeleteDevice = true;
                    AreaDeviceFragment.isDeleteDevice = true;
                    BdLoadingUtil.cancel();
                    refreshAfterDeleteDevice(epid);
                } else {
                    BdToastUtil.show(onlyEpidResBean.getMsg());
                }
            }

            @Override
            public void onFailure(String tag, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Removes the first entry with this epid from the given list.
     */
    private void deleteList(List<DeviceViewBean> list, String epid) {
        for (int i = 0; i < list.size(); i++) {
            if (epid.equals(list.get(i).getEpid())) {
                list.remove(i);
                break;
            }
        }
    }

    /**
     * 修改联动是否有效
     */
    private void modifyLinkageEnable(final LinkageBean linkageBean) {
        AoogeeApi.getInstance().postModifyLinkage(
                linkageBean.getEnable(),
                linkageBean.getId(),
                linkageBean.getName(),
                linkageBean.getFloorId(),
                linkageBean.getAreaId(),
                linkageBean.getIfCt(),
                linkageBean.getIfctDsc(),
                linkageBean.getIfCs(),
                linkageBean.getIfcsDsc(),
                linkageBean.getEps(),
                linkageBean.getEpsDsc(),
                linkageBean.getMsgType(),
                linkageBean.getAlarm(),
                linkageBean.getEpids(),
                false,
                linkageBean.getOid(),
                linkageBean.getVal(),
                linkageBean.getCmdEpid(),
                linkageBean.getIfSn(),
                String.valueOf(linkageBean.getAlid()),
                mActivity,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String tag, Object object) throws Exception {
                        LinkageList linkage = StoreAppMember.getInstance().getLinkage(mActivity);
                        List<LinkageBean> linkageList = linkage.getLinkageList(mZoneBean.getId());
                        for (int i = 0; i < linkageList.size(); i++) {
                            if (linkageList.get(i).getId().equals(linkageBean.getId())) {
                                linkageList.set(i, linkageBean);
                                break;
                            }
                        }
                        StoreAppMember.getInstance().setLinkage(linkage, mActivity);
                        mAdapter_linkage.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(String tag, Object object) {
                        linkageBean.setEnable("1".equals(linkageBean.getEnable()) ? "0" : "1");
                        mAdapter_linkage.notifyDataSetChanged();
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {
                        linkageBean.setEnable("1".equals(linkageBean.getEnable()) ? "0" : "1");
                        mAdapter_linkage.notifyDataSetChanged();
                        BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                    }
                });
    }

    /**
     * 删除网关（网关下还有设备时提示先删除设备）
     */
    private void deleteGateway(final DeviceViewBean deviceViewBean) {
        List<DeviceViewBean> deviceListByGwMac = IndexUtil.getDeviceListByGwMac(deviceViewBean.getGwMac());
        List<DeviceViewBean> mCurrentDeviceViewBeanList = new ArrayList<>();
        for (int i = 0; i < deviceListByGwMac.size(); i++) {
            int etypeHEX = Integer.parseInt(deviceListByGwMac.get(i).getEtype(), 16);
            if (deviceViewBean.getEpid().equals(IndexUtil.getEpidFindParentEpid(deviceListByGwMac.get(i).getEpid()))) {
                continue;
            }
            if (etypeHEX == 0x01 || etypeHEX == 0xfd) {
                continue;
            }
            mCurrentDeviceViewBeanList.add(deviceListByGwMac.get(i));
        }


        if (mCurrentDeviceViewBeanList.size() > 0) {
            if (deviceViewBean.getSub().getsLightBeanList().size() == deviceListByGwMac.size()) {

            } else {
                BdDialogUtil.showOneBtnNormalDialog(mActivity, "请先删除该网关下的设备", new String[]{"我知道了"}, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        BdDialogUtil.cancelNormal();
                    }
                });
            }
            return;
        }

        BdDialogUtil.textDialogBlack(mActivity, "确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AoogeeApi.getInstance().deleteGateway(mActivity, deviceViewBean.getGwMac(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String tag, Object object) throws Exception {
                        EntityBase222 e = (EntityBase222) object;
                        if ("0".equals(e.getStatus())) {
                            BdToastUtil.show("删除成功");
                            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceViewBean.getGwMac(), null);
                        } else {
                            BdToastUtil.show(e.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String tag, Object object) {
                        BdToastUtil.show("删除失败，请联系技术人员解决");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
                BdDialogUtil.cancel();
            }
        }).show();
    }

    /**
     * When BLE is connected, the platform record is removed only if BusinessHandle.deleteDevice
     * returns true. Otherwise a plain device with a parent outside the three listed models is
     * hidden instead. Model 0x01148801 is deleted as a gateway. Control types 10 and 11 ask the
     * gateway first and fall back to the platform after 5 units. Groups dissolve their members one
     * by one.
     */
    final void deleteDeviceRoute(String epid) {
        Log.i(TAG, "删除时间: " + System.currentTimeMillis() + "; " + DateUtil.forYYYYMMDDHHMMSS(System.currentTimeMillis()));
        DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
        if (deviceByEpid == null) {
            BdToastUtil.show("设备不存在");
            return;
        }
        if (CommonToolUtils.isBleConnect()) {
            if (BusinessHandle.getInstance(mActivity).deleteDevice(epid)) {
                deleteDeviceFromPlatform(deviceByEpid.getEpid());
            }
        } else {
            boolean b = "0".equals(deviceByEpid.getGroupFlag());
            if (b) {
                String epidFindParentEpid = IndexUtil.getEpidFindParentEpid(epid);
                if (!StringUtils.isEmpty(epidFindParentEpid)) {
                    DeviceViewBean device = IndexUtil.getDeviceByEpid(epidFindParentEpid);
                    if (!"0x010C8603".equals(device.getModel())
                            && !"0x010C8712".equals(device.getModel())
                            && !"0x010C8704".equals(device.getModel())) { // 隐藏
                        modifyDoHidden(epid);
                        return;
                    }
                }
                if (deviceByEpid.getModel().equals("0x01148801")) {
                    // 网关按网关删除
                    AoogeeApi.getInstance().deleteGateway(mActivity, deviceByEpid.getGwMac(), new RequestCallBack() {
                        @Override
                        public void onSuccess(String tag, Object object) throws Exception {
                            EntityBase222 e = (EntityBase222) object;
                            if ("0".equals(e.getStatus())) {
                                BdToastUtil.show("删除成功");
                                AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", deviceByEpid.getGwMac(), null);
                            } else {
                                BdToastUtil.show(e.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(String tag, Object object) {
                            BdToastUtil.show("删除失败，请联系技术人员解决");
                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });
                } else {
                    String ctrlType = deviceByEpid.getCtrlType();
                    if ("10".equals(ctrlType)
                            || "11".equals(ctrlType)) { // 由网关删除，超时后再从平台删除
                        BdLoadingUtil.createIOSLoading(mActivity, "网关正在删除设备", 5, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                BdToastUtil.show("网关响应超时！");
                                deleteDeviceFromPlatform(epid);
                            }
                        }).show();
                        sendMqttExitMesh(epid);
                    } else {
                        deleteDeviceFromPlatform(epid);
                    }
                }
            } else { // 组设备，逐个解散组成员
                List<DeviceViewBean> list = IndexUtil.getGroupFindMemberList(epid);
                // Members are queued through the job manager; the group itself is deleted after
                // the last 4402 reply or when the dissolve timer fires.
                if (list.size() > 0) {
                    waitingCnt = list.size();
                    dissolveGroupEpid = epid;
                    completeCnt = 0;
                    for (DeviceViewBean info :
                            list) {
                        AffairManagerBean bean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_DISSOLVE, info);
                        mAffairManager.handleAffair(bean, 100L);
                    }
                } else { // 组内没有成员，直接删除当前设备
                    deleteDeviceFromPlatform(epid);
                }
            }
        }
    }

    /**
     * Queues one delete job per device, each taking the full deleteDeviceRoute path; the loading
     * message appears only inside MainActivity.
     */
    final void deleteDeviceAff(List<DeviceViewBean> deviceList) {
        // 逐个交给事务管理器删除
        if (getActivity() instanceof MainActivity) {
            showLoading("删除中");
        }
        for (DeviceViewBean info : deviceList) {
            AffairManagerBean bean = new AffairManagerBean(AffairManagerBean.AMB_ACTION.AMB_ACTION_DELETE, info);
            mAffairManager.handleAffair(bean);
        }
    }


    /**
     * Asks the platform to mark the device hidden; on status "0" it sets the flag on the indexed
     * bean and removes the device locally. The device-info refresh is requested whatever the
     * status was.
     */
    private void modifyDoHidden(final String epid) {
        AoogeeApi.getInstance().modifyIsHidden(mActivity,
                epid, "1",
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String statusCode, Object result) throws Exception {

                        EntityBase222 entity = (EntityBase222) result;

                        if ("0".equals(entity.getStatus())) {
                            //设置为隐藏
                            IndexUtil.getDeviceByEpid(epid).setHidden("1");

                            //从当前列表移除
                            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                                if (mDeviceViewBeanList.get(i).getEpid().equals(epid)) {
                                    mDeviceViewBeanList.remove(i);
                                    break;
                                }
                            }

                            if (mAdapter_device != null)
                                mAdapter_device.setList(mDeviceViewBeanList);

                            //从分类列表移除
                            for (int i = 0; i < mDeviceTypeList.size(); i++) {
                                if (mDeviceTypeList.get(i).getEpid().equals(epid)) {
                                    mDeviceTypeList.remove(i);
                                    break;
                                }
                            }

                            //移除缓存
                            String key_map = String.format("map_key_viewbean_%1$s", epid);
                            MyApplication.getInstance().getDeviceViewBeanMap().remove(key_map);

                            if (mDeviceListStickyAreaAdapter2 != null) {
                                mDeviceListStickyAreaAdapter2.setList(mDeviceViewBeanList);
                                mDeviceListStickyAreaAdapter2.notifyDataSetChanged();
                            }
                        }


                        AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                    }

                    @Override
                    public void onFailure(String statusCode, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    //闪动动画
    private void startAnimation(ImageView iv) {
        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.wink_flash);
        anim.setRepeatMode(Animation.RESTART);
        anim.setRepeatCount(14);

        iv.startAnimation(anim);
    }

    //本地删除指定的设备
    private void refreshAfterDeleteDevice(String epid) {

        if (mDataType == TYPE_GATEWAY_LIST) {

            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                if (epid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                    mDeviceViewBeanList.remove(i);

                    IndexUtil.removeDeviceByEpid(epid);

                    mDeviceListStickyAreaAdapter2.notifyDataSetChanged();

                    break;
                }
            }

        } else if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {

            for (int i = 0; i < sectionList.size(); i++) {
                MySection mySection = sectionList.get(i);

                if (!mySection.isHeader() && mySection.getObject() instanceof DeviceViewBean) {
                    if (epid.equals(((DeviceViewBean) mySection.getObject()).getEpid())) {

                        sectionList.remove(i);
                        mAdapter_sticky_device.notifyItemRemoved(i);
                        break;
                    }
                }
            }

        } else if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {

            for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                if (epid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                    mDeviceViewBeanList.remove(i);

                    IndexUtil.removeDeviceByEpid(epid);

                    mAdapter_device.notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

    /**
     * Scrolls the list for this type to the top when it has items; recyclerView is then scrolled
     * again whenever it exists, whatever the type.
     */
    public void scrollToTop() {

        switch (mDataType) {

            case TYPE_STICKY_AREA_DEVICE_BEAN:

                if (recyclerView != null && mDeviceTypeList.size() > 0)
                    recyclerView.smoothScrollToPosition(0);

                break;

            case TYPE_GATEWAY_LIST:
            case TYPE_P40_DEVICE_LIST:
            case TYPE_CONTROLLER_LIST:

                if (recyclerView != null && mDeviceViewBeanList.size() > 0) {

                    recyclerView.smoothScrollToPosition(0);

                }
                break;

            case TYPE_DEVICE_LIST:
            case TYPE_SCENE_LIST:
            case TYPE_SENSOR_LIST:
            case TYPE_SINGLE_ZONE_DEVICE_BEAN:
                if (rvDevice != null && mDeviceViewBeanList.size() > 0)
                    rvDevice.smoothScrollToPosition(0);
                break;

            case TYPE_LINKAGE_LIST:
                if (rvDevice != null && mSetLinkageResultBeanList.size() > 0)
                    rvDevice.smoothScrollToPosition(0);
                break;
        }

        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Takes the adapter's current order after dragging and saves it both on the server and in the
     * local sort cache, keyed by the first item's etype and this zone. An empty adapter saves
     * nothing.
     */
    private void saveSortBySingle() {
        List<String> list = new ArrayList<>();

        for (DeviceViewBean deviceViewBean : mAdapter_device.getData()) {
            list.add(deviceViewBean.getEpid());
        }

        if (mAdapter_device.getItemCount() > 0) {
            String etype = mAdapter_device.getItem(0).getEtype();

            saveSeqHttp(etype, mZoneBean.getId(), list);

            String[] spisSnArray = list.toArray(new String[0]);
            CacheUtils.getDeviceSortInfo(mActivity, etype).put(mZoneBean.getId(), spisSnArray);
        }
    }

    /**
     * The key has the same format loadListWithCache reads, so after a successful save addSortMap
     * makes the next load use this order.
     */
    private void saveSeqHttp(String etype, String areaId, final List<String> list) {

        final String key = String.format("mean=sort&etype=%s&areaId=%s&targetType=device",
                etype, areaId);

        AoogeeApi.getInstance().postSeqSave(mActivity,
                key,
                list,
                new RequestCallBack() {
                    @Override
                    public void onSuccess(String statusCode, Object result) throws Exception {

                        EntityBase222 entity = (EntityBase222) result;

                        if ("0".equals(entity.getStatus())) {
                            BdToastUtil.show("保存成功");
                            IndexUtil.addSortMap(key, list);
                        } else {
                            BdToastUtil.show(entity.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String statusCode, Object result) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {

                    }
                });
    }

    /**
     * Only a confirmed device-picker result is handled: the picked device becomes toEpid, and
     * after confirmation the swap request goes out with fromEpid from the menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_SELECTED_DEVICE) {
            if (data.getSerializableExtra("key_result_bean") instanceof DeviceViewBean) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_result_bean");

                if (deviceViewBean != null) {
                    toEpid = deviceViewBean.getEpid();

                    String msg = "确定要交换 " + IndexUtil.getDeviceByEpid(fromEpid).getName() + " 和 " +
                            deviceViewBean.getName() + " 的地址吗？";

                    BdDialogUtil.textDialogBlack(mActivity, msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendMqttSwapSubAddr();
                            BdDialogUtil.cancel();
                        }
                    });

                    Log.i(TAG, "onActivityResult: 交换" + fromEpid + ";" + toEpid);
                }
            }
        }
    }

    /**
     * All list types share one layout that holds rvDevice, recyclerView, rvShortcutScene, the
     * ListView and the state view.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_device_common;
    }

    @Override
    public void viewClickEvent(View v) {
    }
}
