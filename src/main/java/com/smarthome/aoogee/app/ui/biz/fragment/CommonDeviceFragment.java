package com.smarthome.aoogee.app.ui.biz.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.fastjson.JSON;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.section.MySection;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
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
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DialogCommonView;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.videogo.openapi.bean.EZDeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CommonDeviceFragment extends BaseFragment {

    public static final String KEY_DEV_BEAN = "key_dev_bean";
    public static final String KEY_DEV_TYPE = "key_dev_type";
    public static final String KEY_DATA_TYPE = "key_data_type";
    public static final int CODE_REQUEST_ADD_LINKAGE = 100;
    public static final int REQUEST_CODE_UPDATE_DEVICE = 102;
    public static final int REQUEST_CODE_SELECTED_DEVICE = 103;
    public static final int CODE_REQUEST_ADD_OR_EDIT_SCENE_LINKAGE = 101;

    public static final String OID_ALARM_OPT = "8";
    public static final String OID_ALARM_STATUS = "9";
    public static final String OID_ALARM_STATUS_BUFANG = "01";
    public static final String OID_ALARM_STATUS_CHEFANG = "02";

    public static final String KEY_POSITION = "key_position";
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    public static final String KEY_GATEWAY = "key_gateway";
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

    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
    private final int PRE_COUNT = 5;

    int mDataType;
    private int mPagerIndex;
    private CameraListAdapter mAdapter_camera;
    LinkageListAdapter mAdapter_linkage;
    ShortcutDeviceAdapter mAdapter_shortcut_device;
    private ShortcutSceneAdapter mAdapter_shortcut_scene;
    public DeviceListAdapter mAdapter_device;
    public DeviceListStickyAreaAdapter mAdapter_sticky_device;
    public DeviceListStickyAreaAdapter2 mDeviceListStickyAreaAdapter2;
    public SceneCommonAdapter mAdapter_scene;
    public SceneCommonAdapter mAdapter_scene_rest;
    private SensorListAdapter mAdapter_sensor;
    private Map<String, DeviceViewBean> mDeviceViewBeanMap;
    private Map<String, AppExtIBean> iBeanMap;
    private final List<DeviceIBean> mDeviceIBeanListRest = new ArrayList<>();
    private View mTv_btnAdd;

    private DialogCommonView mCommonDialog;

    private final List<EZDeviceInfo> mEzDeviceInfoList = new ArrayList<>();
    private SmartRefreshLayout srl;
    private MyLoadStateView mMyLoadStateView;
    private ListView mListView;
    private RecyclerView rvShortcutScene;
    private RecyclerView recyclerView;
    private RecyclerView rvDevice;
    long currentTimeMillis;


    private String gwMac;

    String epid, fromEpid, toEpid;

    int completeCnt;
    int count;
    int waitingCnt;
    LoginInfo loginInfo;
    DeviceViewBean mDeviceViewBean;
    String mDeviceType;
    ZoneBean mZoneBean;
    String oid;
    private Handler mHandler;
    private Runnable mRunnable;
    final List<DeviceViewBean> mDeviceTypeList = new ArrayList<>();
    List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
    List<DeviceIBean> mDeviceIBeanList = new ArrayList<>();
    private final List<ScenePageBean> mSceneList = new ArrayList<>();
    final List<LinkageBean> mSetLinkageResultBeanList = new ArrayList<>();
    private final List<MySection> sectionList = new ArrayList<>();
    DeviceIBean deviceIBean_wendu = null;
    DeviceIBean deviceIBean_shidu = null;
    DeviceIBean deviceIBean_zhaodu = null;
    int wenduSensorCount = 0;
    int shiduSensorCount = 0;
    int zhaoduSensorCount = 0;
    List<String> waitingList = new ArrayList<>();
    private List<String> unbindList = new ArrayList<>();
    String testVal = "0";


    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {
            case 9: {
                MqttResponse response = (MqttResponse) messageEvent.getContent();
                // Each endpoint in the reply is treated as an MqttCmd and updates the adapters
                // separately.
                for (int i = 0; i < response.getEps().size(); i++) {
                    updateAllAdapter((MqttCmd) response.getEps().get(i));
                }
                break;
            }
            case 10:
                reloadData();
                updateAllAdapter();
                break;
            case 17:
            case 4433:
                updateAllAdapter();
                break;
            case 18:
            case 4435:
                // Both delete flags are reset before refreshing, so the parent lists leave delete
                // mode before the adapters redraw.
                DeviceListFragment.isDeleteDevice = false;
                AreaDeviceFragment.isDeleteDevice = false;
                updateAllAdapter();
                break;
            case 20:
                if (mDataType == TYPE_STICKY_AREA_DEVICE_BEAN) {
                    getAllDeviceStatus(mDeviceTypeList);
                } else if (mDataType == TYPE_DEVICE_LIST || mDataType == TYPE_GATEWAY_LIST
                        || mDataType == TYPE_CONTROLLER_LIST || mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    getAllDeviceStatus(mDeviceViewBeanList);
                }
                break;
            case 23:
                handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
                    @Override
                    public void handleData() {
                        // The list is rebuilt off the view step. Only devices that
                        // CommonToolUtils.showDevice accepts for this page's index are kept, and
                        // the view is reloaded afterwards in handleView.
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
                        reloadData();
                    }
                });
                break;
            case 29:
                // The event content is a zone id. Only the linkage page of that zone refetches its
                // list.
                if (mDataType == TYPE_LINKAGE_LIST && ((String) messageEvent.getContent()).equals(mZoneBean.getId())) {
                    postGetLinkageList();
                }
                break;
            case 31: {
                // flash the device with the given epid and scroll to it
                String winkEpid = (String) messageEvent.getContent();
                // Only the first device with a matching epid is flashed. The list scrolls only
                // when this adapter is the one currently attached, so a hidden list never moves.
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
                if (mDeviceListStickyAreaAdapter2 != null) {
                    try {
                        for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
                            if (winkEpid.equals(mDeviceViewBeanList.get(i).getEpid())) {
                                if (recyclerView.getAdapter() == mDeviceListStickyAreaAdapter2) {
                                    recyclerView.smoothScrollToPosition(i);
                                }
                                mDeviceViewBeanList.get(i).setWink(true);
                                // The whole sticky list is redrawn here, whereas the plain list
                                // above redraws only the changed row.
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
            case 60:
                if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    saveSortBySingle();
                }
                break;
            case 4372: {
                BdLoadingUtil.cancel();
                MqttResponse mrDel = (MqttResponse) messageEvent.getContent();
                MqttBleDelBean delBean = JSON.parseObject(JSON.toJSONString(mrDel.getParam()), MqttBleDelBean.class);
                // Any state other than "0" means the gateway did not delete the device. The user
                // can force the delete: a deep copy of the reply has its state set to "0" and is
                // reposted as 4373, so the same path used for a successful delete refreshes the
                // list. The device is also deleted from the platform. Copying keeps the original
                // reply unchanged.
                if (!"0".equals(delBean.getState())) {
                    // the gateway failed to delete, offer a forced delete
                    BdDialogUtil.textDialogBlack(mActivity,
                            "\u7f51\u5173\u5220\u9664\u5931\u8d25\uff0c\u662f\u5426\u5f3a\u5236\u5220\u9664\u8be5\u8bbe\u5907\uff1f\n\u5f3a\u5236\u5220\u9664\u8bbe\u5907\uff0c\u53ef\u80fd\u4f1a\u9020\u6210\u8be5\u8bbe\u5907\u6570\u636e\u9519\u8bef",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    MqttResponse response = CommonUtils.deepCopy(mrDel);
                                    MqttBleDelBean forcedBean = JSON.parseObject(JSON.toJSONString(response.getParam()),
                                            MqttBleDelBean.class);
                                    forcedBean.setState("0");
                                    response.setParam(forcedBean);
                                    EventBus.getDefault().post(new MessageEvent(4373, response));
                                    deleteDeviceFromPlatform(delBean.getEpid());
                                }
                            });
                    // Returning here skips the platform loading dialog below, because on the
                    // failure path the forced delete is started only from the dialog button.
                    return;
                }
                // The platform deletion waits up to 10 units for a 4373 reply. If it times out,
                // the list is still refreshed when the gateway had reported state "0", so a
                // successful gateway delete is not left on screen.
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
            case 4373: {
                BdLoadingUtil.cancel();
                // Delete results are applied only in edit mode or on the P40 device list. The
                // loading dialog is cancelled in every case, so it never stays open.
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
                DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(bean.getMemberEpid());
                String state = bean.getState();
                // State "1" means this member failed to leave the group. The failure is shown by
                // device name, but the reply still counts as complete.
                if (state.equals("1")) {
                    BdToastUtil.show(deviceByEpid.getName() + " \u5220\u9664\u5931\u8d25\uff01");
                }
                for (int i = 0; i < waitingList.size(); i++) {
                    String memberEpid = waitingList.get(i);
                    if (memberEpid.equals(bean.getMemberEpid())) {
                        waitingList.remove(memberEpid);
                        // The progress text is completeCnt over waitingCnt, read before this
                        // event's own increment below.
                        showLoading(String.format("\u5df2\u5b8c\u6210%s/%s", Integer.valueOf(completeCnt),
                                Integer.valueOf(waitingCnt)));
                        // A matching reply pushes the 5 second dissolve timeout back, so the
                        // deadline measures silence since the last reply.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 5000L);
                    }
                }
                // Every 4402 reply counts toward completion, including failed ones and ones not
                // found in waitingList. When the count reaches waitingCnt, the timeout is
                // cancelled and the group itself is deleted from the platform. A waitingCnt of 0
                // never triggers this.
                int completed = ++completeCnt;
                if (waitingCnt != 0 && completed == waitingCnt) {
                    mHandler.removeCallbacks(mRunnable);
                    deleteDeviceFromPlatform(bean.getGroupEpid());
                }
                break;
            }
            case 12545:
            case 12547:
            case 12548:
            case 12549:
                // These events are forwarded as event 18 only in edit mode, so outside edit mode
                // they change nothing here.
                if (DeviceListFragment.isEditMode()) {
                    EventBus.getDefault().post(new MessageEvent(18, null));
                }
                break;
            case 73729:
                updateAllAdapter();
                break;
            case 73730:
                if (mDataType == TYPE_SINGLE_ZONE_DEVICE_BEAN) {
                    MqttResponse response = (MqttResponse) messageEvent.getContent();
                    // On the single zone page, on/off state is refreshed by epid. On the
                    // convenient page the whole shortcut list is redrawn instead.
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

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // The unbind list is loaded before anything else reads the arguments, so it is ready for
        // the list builders.
        unbindList = StoreAppMember.getInstance().getUnbindList(mActivity);
        mZoneBean = (ZoneBean) arguments.getSerializable(CommonDeviceFragment.KEY_ZONE_BEAN);
        mDataType = arguments.getInt(CommonDeviceFragment.KEY_DATA_TYPE);
        mPagerIndex = arguments.getInt(CommonDeviceFragment.KEY_POSITION);
        // When no gateway is passed, the default MAC from Constant is used, so gwMac is never null
        // from this path.
        gwMac = arguments.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
        mDeviceViewBean = (DeviceViewBean) arguments.getSerializable(KEY_DEV_BEAN);
        mDeviceType = arguments.getString(KEY_DEV_TYPE);
    }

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
                // Only a BaseSupportBackFragment parent can start the linkage editor for a result.
                // Under any other parent the button does nothing.
                if (parentFragment instanceof BaseSupportBackFragment) {//只能接收实现此类的fragment
                    BaseSupportBackFragment backFragment = (BaseSupportBackFragment) parentFragment;
                    LinkageAddOrEditFragment fragment = new LinkageAddOrEditFragment();
                    Bundle args2 = new Bundle();
                    args2.putSerializable(KEY_ZONE_BEAN, CommonDeviceFragment.this.mZoneBean);
                    fragment.setArguments(args2);
                    backFragment.startForResult(fragment, CODE_REQUEST_ADD_LINKAGE);
                }
            }
        });

        recyclerView.setVisibility(View.GONE);
        rvDevice.setVisibility(View.VISIBLE);
        srl = findView(R.id.srl);

        // Each affair carries an AffairManagerBean whose action picks the branch below. Requests
        // go through this manager one at a time instead of being sent directly, so callers enqueue
        // beans rather than sending MQTT messages themselves.
        mAffairManager = new AffairManager();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object obj) {
                AffairManagerBean affairManagerBean = (AffairManagerBean) obj;
                switch (affairManagerBean.getAction()) {
                    case AMB_ACTION_QUEUE://发送排队
                        DeviceViewBean deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String etype = deviceViewBean.getEtype();
                        // The etype is a hexadecimal string, so "17" parses to 23 and "20" parses
                        // to 32. A value that is not valid hex throws NumberFormatException here.
                        int intEtype = Integer.parseInt(etype, 16);
                        String epid = deviceViewBean.getEpid();
                        // Only the etypes listed below get a status query. Any other type is
                        // dequeued without sending anything.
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
                    case AMB_ACTION_DELETE://发送删除设备
                        deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String epid1 = deviceViewBean.getEpid();
                        deleteDeviceRoute(epid1);
                        break;
                    case AMB_ACTION_DISSOLVE://解散群组
                        // Each dissolve affair cancels the pending timeout and schedules a new 5
                        // second one. The deadline therefore always counts from the most recent
                        // member removal request, not from the first.
                        CommonDeviceFragment.this.mHandler.removeCallbacks(CommonDeviceFragment.this.mRunnable);
                        CommonDeviceFragment.this.mHandler.postDelayed(CommonDeviceFragment.this.mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The timeout fires only while members are still waiting for an
                                // answer. In that case it deletes the group from the platform
                                // anyway, so a member that never replies cannot block the
                                // dissolve.
                                if (CommonDeviceFragment.this.waitingList.size() > 0) {
                                    deleteDeviceFromPlatform(CommonDeviceFragment.this.epid);
                                }
                            }
                        }, 5000);


                        deviceViewBean = (DeviceViewBean) affairManagerBean.getObject();
                        String memberEpid = deviceViewBean.getEpid();
                        // The member is recorded before the removal is sent, so the 4402 reply can
                        // always find it in waitingList.
                        waitingList.add(memberEpid);
                        sendMqttMinusDevice(CommonDeviceFragment.this.epid, deviceViewBean.getEpid());
                        break;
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

    private AffairManager mAffairManager;
}
