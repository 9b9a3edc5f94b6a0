/*
 * Lets the user create or edit an automation rule for one zone. The rule is held as three
 * LinkageSelectChild lists, each with its own adapter: event conditions, state conditions and
 * results. When a LinkageBean arrives in the arguments, initData decodes its ifCs, ifCt, eps,
 * msgType and alarm JSON into those lists off the main thread. A camera task may then put a
 * monitor row on top of the results. Picker fragments started with a request code return rows that
 * onFragmentResult merges into the matching list. Saving walks the lists in order, turns them back
 * into JSON payloads with readable summaries and gateway info, and sends a create or modify
 * request; success closes the screen.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.linkage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.norteren.org.testbean.AlarmAreaBean;
import com.norteren.org.testbean.AlarmZoneBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.EzCameraBean;
import com.norteren.org.testbean.IPCBean;
import com.norteren.org.testbean.LinkageAlarmBean;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageDeviceTempBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.LinkageTimeTempBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.sensor.EntitySensorSetting;
import com.smarthome.aoogee.app.model.sensor.SensorSettingChild;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.LinkageSelectChild;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.SelectedConditionDeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.adapter.SelectedResultDeviceListAdapter;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.CommonUtils;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加 or 编辑联动
 */
public class LinkageAddOrEditFragment extends BaseSupportBackFragment {

    /**
     * Argument key for the serialized LinkageBean being edited. When the argument is absent,
     * initParams leaves mLinkageBean null, and addOrEditLinkage then calls the create endpoint
     * instead of modify.
     */
    public static final String KEY_LINKAGEBEAN = "key_bean_setsceneresultbean";
    /**
     * Argument key for the ZoneBean. Its floor id and id go with every save, and its id is posted
     * with the success event, so the zone is expected to be present.
     */
    public static final String KEY_ZONE_BEAN = "key_zone_bean";
    /**
     * Default week-day text for a fresh time row: each day number from 1 to 7 framed by pipes. A
     * stored oid-2 value replaces it when one is decoded.
     */
    public static final String DEFAULT_TIME_WEEKDAY = "|1|2|3|4|5|6|7|";
    /**
     * Default range for a fresh time row, and the fallback when a stored minute range fails to
     * parse. addOrEditLinkage splits such text on the strikethrough and colon separators back into
     * minutes.
     */
    public static final String DEFAULT_TIME_RANGE = "00:00-23:59";

    /**
     * Request codes passed to startForResult. onFragmentResult uses them to decide which list a
     * returned row or list belongs to, so each one must stay distinct.
     */
    private static final int CODE_REQUEST_SEL_CONDITION = 100;
    private static final int CODE_REQUEST_SEL_CONDITION_STATE = 101;
    private static final int CODE_REQUEST_SEL_RESULT = 102;
    private static final int CODE_REQUEST_EDIT_TIME = 103;
    private static final int CODE_REQUEST_EDIT_TIME_STATE = 104;
    private static final int CODE_REQUEST_EDIT_MSG = 105;

    private ZoneBean mZoneBean; //房间实例
    private LinkageBean mLinkageBean; //联动实例
    /**
     * IPC taken from the decoded alarm JSON. The camera lookup only adds a monitor row for the
     * cloud device whose serial equals this bean's did.
     */
    private IPCBean mIPCBean;

    private EditText mEt_name;
    private TextView mTv_condition_noData; //条件----- 暂无数据
    private TextView mTv_condition_state_noData;
    private TextView mTv_result_noData;
    /**
     * Position of the time row opened for editing. The edit callbacks of both condition lists set
     * it, and onFragmentResult uses it with the request code to pick the list, so an edit started
     * in one list overwrites the index left by the other.
     */
    private int mTimeOptIndex;
    /**
     * Position in the result list of the row opened in the message editor. It is set on every item
     * or content click before the editor opens, and read when CODE_REQUEST_EDIT_MSG returns.
     */
    private int mMsgOptIndex;
    /**
     * The load-state view and the main container are switched together: state 1 with the main view
     * hidden while decoding, state 0 with it shown once handleView succeeds.
     */
    private MyLoadStateView mMyLoadStateView;
    private View mView_main;

    /**
     * Event bus hook: a message of type 27 closes this screen. Other types only reach the base
     * class.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if(event.getType() == 27){
            pop();
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Both beans come from the arguments under the keys declared above. A missing linkage bean
        // means a new rule is being created.
        mLinkageBean = (LinkageBean) bundle.getSerializable(KEY_LINKAGEBEAN);
        mZoneBean = (ZoneBean) bundle.getSerializable(KEY_ZONE_BEAN);
    }

    /**
     * Binds views and adapters before initData runs, so the adapters already wrap the three final
     * lists that the decode step fills later. The action bar's right text triggers the save. The
     * three add buttons reach viewClickEvent because this fragment is their click listener.
     */
    @Override
    public void initView(View rootView) {
        MyActionBar myActionBar = findView(R.id.myActionBar);
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                addOrEditLinkage();
            }
        });
        mMyLoadStateView = findView(R.id.myLoadStateView);
        mView_main = findView(R.id.view_main);
        mEt_name = findView(R.id.et_name);
        findView(R.id.iv_add_if).setOnClickListener(this);
        findView(R.id.iv_add_if_cs).setOnClickListener(this);
        findView(R.id.iv_add_result).setOnClickListener(this);

        mTv_condition_noData=findView(R.id.tv_condition_noData);
        ListView listView=findView(R.id.myListView_condition);
        listView.setDividerHeight(0);
        // The event-list adapter gets the edited bean and false; the state-list adapter below gets
        // the same bean and true.
        mAdapter_condition = new SelectedConditionDeviceListAdapter(mActivity,mList_condition,mLinkageBean,false);
        listView.setAdapter(mAdapter_condition);
        mAdapter_condition.setSlideClickListener(new SelectedConditionDeviceListAdapter.OnSlideItemClickListener() {
            // A rule whose element type is "01" keeps its event rows: delete only shows a toast.
            // onFragmentResult likewise only swaps the time-point row for such rules.
            @Override
            public void onDelete(int position) {
                //用于编辑时,如果是场景，不执行删除
                if(mLinkageBean!=null&& "01".equals(mLinkageBean.getElemType())){
                    BdToastUtil.show("场景自动不允许修改场景");
                }else{
                    mList_condition.remove(position);
                    adapterNotifyDataSetChanged();
                }
            }

            // Opens the time editor for an event row with time type 1001. The result comes back as
            // CODE_REQUEST_EDIT_TIME and replaces the row at mTimeOptIndex.
            @Override
            public void onClickEditTime(int position) {
                mTimeOptIndex = position;
                LinkageSelectChild child = mList_condition.get(position);
                SupportFragment targetFragment = new LinkageSelectTimeFragment();

                // The editor receives the row under key_linkageselectchild_time, and
                // onFragmentResult reads the edited row back under the same key.
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_linkageselectchild_time", child);
                bundle.putInt("key_time_type", 1001);
                targetFragment.setArguments(bundle);

                LinkageAddOrEditFragment.this.startForResult(targetFragment, CODE_REQUEST_EDIT_TIME);
            }
        });

        mTv_condition_state_noData = findView(R.id.tv_condition_state_noData);
        ListView listView_state=findView(R.id.myListView_condition_state);
        listView_state.setDividerHeight(0);
        mAdapter_condition_state = new SelectedConditionDeviceListAdapter(mActivity,mList_condition_state,mLinkageBean,true);
        listView_state.setAdapter(mAdapter_condition_state);
        mAdapter_condition_state.setSlideClickListener(new SelectedConditionDeviceListAdapter.OnSlideItemClickListener() {
            // State rows can be deleted whatever the rule's element type is.
            @Override
            public void onDelete(int position) {
                mList_condition_state.remove(position);
                adapterNotifyDataSetChanged();
            }

            // Same as the event-list editor, but with time type 1002 and
            // CODE_REQUEST_EDIT_TIME_STATE, so the returned row lands in the state list.
            @Override
            public void onClickEditTime(int position) {
                mTimeOptIndex = position;
                LinkageSelectChild child = mList_condition_state.get(position);
                SupportFragment targetFragment = new LinkageSelectTimeFragment();

                Bundle bundle = new Bundle();
                bundle.putSerializable("key_linkageselectchild_time", child);
                bundle.putInt("key_time_type", 1002);
                targetFragment.setArguments(bundle);

                LinkageAddOrEditFragment.this.startForResult(targetFragment, CODE_REQUEST_EDIT_TIME_STATE);
            }
        });

        mTv_result_noData = findView(R.id.tv_result_noData);
        RecyclerView recyclerView = findView(R.id.rv_result);
        // The result list is a RecyclerView so rows can be reordered by dragging. Row order
        // matters because addOrEditLinkage numbers each result's opid by its position.
        mAdapter_result = new SelectedResultDeviceListAdapter(R.layout.item_linkage_selected_device,mList_result);
        recyclerView.setAdapter(mAdapter_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Tapping a row does one of two things. The message row opens the system-message editor;
        // device and scene rows let the adapter choose a command through its own dialog.
        mAdapter_result.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, final View view, final int position) {
                mMsgOptIndex = position;
                LinkageSelectChild child = (LinkageSelectChild) baseQuickAdapter.getItem(position);
                if (child.getIntType() == LinkageSelectChild.TYPE_MSG_All) {
                    SupportFragment targetFragment = new LinkageEditSystemMsgFragment();

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_linkageselectchild_msg", child);
                    targetFragment.setArguments(bundle);

                    LinkageAddOrEditFragment.this.startForResult(targetFragment, CODE_REQUEST_EDIT_MSG);
                } else {
                    //所有 设备，场景
                    SelectedResultDeviceListAdapter adapter = (SelectedResultDeviceListAdapter)baseQuickAdapter;
                    adapter.showDeviceAttrSelectDialog(position);
                }
            }
        });

        // Child clicks cover the swipe menu's delete button and the row body. The body branch
        // repeats the item-click behaviour.
        mAdapter_result.addChildClickViewIds(R.id.tv_menu_delete, R.id.view_content);
        mAdapter_result.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_menu_delete:
                        // Removes the row through the adapter, then closes the swipe menu found at
                        // the same position.
                        baseQuickAdapter.removeAt(position);
                        ((SwipeMenuLayout) baseQuickAdapter.getViewByPosition(position, R.id.sml)).quickClose();
                        break;
                    case R.id.view_content:
                        mMsgOptIndex = position;
                        LinkageSelectChild child = (LinkageSelectChild) baseQuickAdapter.getItem(position);
                        if (child.getIntType() == LinkageSelectChild.TYPE_MSG_All) {
                            SupportFragment targetFragment = new LinkageEditSystemMsgFragment();

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_linkageselectchild_msg", child);
                            targetFragment.setArguments(bundle);

                            LinkageAddOrEditFragment.this.startForResult(targetFragment, CODE_REQUEST_EDIT_MSG);
                        } else {
                            //所有 设备，场景
                            SelectedResultDeviceListAdapter adapter = (SelectedResultDeviceListAdapter)baseQuickAdapter;
                            adapter.showDeviceAttrSelectDialog(position);
                        }
                        break;
                }
            }
        });

        // Dragging keeps the base callback's long-press setting. The helper attached below moves
        // rows within the result list.
        ItemDragHelperCallback dragCallback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return super.isLongPressDragEnabled(); //长按拖动
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Created in initView. adapterNotifyDataSetChanged checks each one for null before refreshing
     * it.
     */
    private SelectedConditionDeviceListAdapter mAdapter_condition;
    private SelectedConditionDeviceListAdapter mAdapter_condition_state;
    private SelectedResultDeviceListAdapter mAdapter_result;

    /**
     * The three row lists are final and handed to the adapters once, so they are filled, cleared
     * and edited in place and never reassigned. Each is also passed in a Bundle to its picker
     * fragment as the current selection.
     */
    private final ArrayList<LinkageSelectChild> mList_condition = new ArrayList<>();
    private final ArrayList<LinkageSelectChild> mList_condition_state = new ArrayList<>();
    private final ArrayList<LinkageSelectChild> mList_result = new ArrayList<>();

    /**
     * Set by the background decode when an exception escapes it. handleView then shows a toast and
     * pops instead of showing the lists.
     */
    private boolean mLoadFailed;

    /**
     * This rebuilds the three lists from the saved linkage in a background step, then shows them
     * in handleView. Any exception stops the rebuild, and the screen then closes instead of
     * showing partly filled lists.
     */
    @Override
    public void initData() {

        // Shows the loading state and hides the form until handleView runs.
        mMyLoadStateView.showLoadStateView(1);
        mView_main.setVisibility(View.GONE);

        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                try {
                    // Two app-wide lookup maps. View beans are keyed by map_key_viewbean_ plus the
                    // epid and serve the results. Command beans are keyed by map_key_ibean_key_
                    // plus epid, oid and value and serve scene and alarm rows.
                    Map<String, DeviceViewBean> viewBeanMap = MyApplication.getInstance().getDeviceViewBeanMap();
                    Map<String, DeviceIBean> ddeviceIBeanMap = MyApplication.getInstance().getDdeviceIBeanMap();
                    // With no bean this is a new rule. All lists stay empty, and handleView still
                    // runs and shows the empty form.
                    if(mLinkageBean==null){
                        return;
                    }
                    //此时正好
                    String ifCs = mLinkageBean.getIfCs();
                    // One shared time row gathers the time entries from both ifCs and ifCt. It is
                    // placed into a list only at the end of the ifCt pass, when istime is true,
                    // and then as the first event row.
                    LinkageSelectChild timeChild = new LinkageSelectChild();
                    timeChild.setTimeRange(DEFAULT_TIME_RANGE);
                    timeChild.setTimeWeekDay(DEFAULT_TIME_WEEKDAY);
                    timeChild.setType(LinkageSelectChild.TYPE_TIME_RANG);
                    timeChild.setName("时间");
                    // ifCs entries are rebuilt into the state-condition list. Each entry's epid
                    // decides its kind: above 36864 it is a time value; otherwise it names a
                    // device that must still exist in the index.
                    if(!StringUtils.isEmpty(ifCs)){
                        List<LinkageDeviceTempBean> beans = JSON.parseArray(ifCs,LinkageDeviceTempBean.class);
                        if(beans!=null&&!beans.isEmpty()){
                            for (LinkageDeviceTempBean bean : beans) {
                                if (!StringUtils.isEmpty(bean.getEpid())) {
                                    int epid = Integer.parseInt(bean.getEpid());
                                    // Time entry: oid 2 carries the week-day text as stored, and
                                    // oid 1 a bracketed start and end in minutes since midnight.
                                    if (epid > 36864) {
                                        timeChild.setEpid(bean.getEpid());
                                        if(Integer.parseInt(bean.getOid()) ==2){
                                            timeChild.setTimeWeekDay(bean.getVal());
                                        }else if(Integer.parseInt(bean.getOid()) == 1) {
                                            String startTimeToEndTime = bean.getVal();
                                            // Drops the first and last characters, where
                                            // addOrEditLinkage writes the bracket separators, and
                                            // splits the rest on SEPARATOR_DOTE into start and end
                                            // minutes.
                                            startTimeToEndTime = startTimeToEndTime.substring(1,bean.getVal().length()-1);
                                            String[] times = startTimeToEndTime.split(AppConfig.SEPARATOR_DOTE);

                                            try {
                                                // Worked example: 480 and 1050 give 8 h 0 min and 17
                                                // h 30 min, padded to 08, 00, 17 and 30 and joined
                                                // with the colon and strikethrough separators. Any
                                                // parse or index failure falls back to
                                                // DEFAULT_TIME_RANGE.
                                                long beginTime_total = Integer.parseInt(times[0]); //开始时间(分钟为单位)
                                                long beginTime_hour = beginTime_total / 60;
                                                long beginTime_minute = beginTime_total % 60;
                                                long endTime_total = Integer.parseInt(times[1]); //结束时间(分钟为单位)
                                                long endTime_hour = endTime_total / 60;
                                                long endTime_minute = endTime_total % 60;

                                                timeChild.setTimeRange(
                                                        (beginTime_hour < 10 ? "0" + beginTime_hour : beginTime_hour + "") +
                                                                AppConfig.SEPARATOR_COLON_EN +
                                                                (beginTime_minute < 10 ? "0" + beginTime_minute : beginTime_minute + "") +
                                                                AppConfig.SEPARATOR_STRIKETHROUGH +
                                                                (endTime_hour < 10 ? "0" + endTime_hour : endTime_hour + "") +
                                                                AppConfig.SEPARATOR_COLON_EN +
                                                                (endTime_minute < 10 ? "0" + endTime_minute : endTime_minute + "")
                                                );
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                timeChild.setTimeRange(DEFAULT_TIME_RANGE);
                                            }
                                        }
                                    } else {
                                        // Works on a deep copy, so setting the current command
                                        // does not alter the indexed device. The entry is skipped
                                        // when the device is no longer in the index.
                                        DeviceViewBean vb = CommonUtils.deepCopy(IndexUtil.getDeviceByEpid(bean.getEpid()));
                                        if (vb == null || IndexUtil.getDeviceByEpid(bean.getEpid()) == null) {
                                            continue;
                                        }
                                        if(Integer.parseInt(vb.getEtype(),16) == 17){ //报警防区
                                            // Alarm-area rows first look for a shared command bean
                                            // under a fixed key. Failing that, they use the copy's
                                            // first command with oid 3. A leading "!" on the
                                            // stored value marks logic 2; otherwise the logic is
                                            // 1, and the mark is removed before the value is kept.
                                            String key = String.format("map_key_alarm_arealist_%1$s",vb.getEpid());
                                            List<AlarmAreaBean> alarmAreaList = MyApplication.getInstance().getAlarmAreaListBeanMap().get(key);
                                            DeviceIBean deviceIBean = ddeviceIBeanMap.get(String.format("map_key_ibean_key_%1$s_%2$s_%3$s",bean.getEpid(),"3","0xAABB："));
                                            if(deviceIBean == null){
                                                for(int i =0;i<vb.getDeviceCmdBean().getmDeviceIList().size();i++){
                                                    DeviceIBean deviceIBean_temp = vb.getDeviceCmdBean().getmDeviceIList().get(i);
                                                    if(deviceIBean_temp.getOid().equals("3")){
                                                        if(bean.getVal().startsWith("!")){
                                                            bean.setVal(bean.getVal().replaceFirst("!",""));
                                                            deviceIBean_temp.setLinkageLogic(2);
                                                        }else{
                                                            bean.setVal(bean.getVal().replaceFirst("!",""));
                                                            deviceIBean_temp.setLinkageLogic(1);
                                                        }
                                                        deviceIBean_temp.setVal(bean.getVal());
                                                        deviceIBean_temp.setDelay(Integer.parseInt(bean.getDelay()));
                                                        deviceIBean = deviceIBean_temp;
                                                        break;
                                                    }
                                                }
                                            }
                                            // The fixed placeholder value means no area was
                                            // chosen. The first zone of the first area is
                                            // selected, and the value is rebuilt from the
                                            // two-digit hex forms of both ids, read as one hex
                                            // number.
                                            if ("0xAABB：".equals(bean.getVal().trim())) {
                                                if (alarmAreaList != null && !alarmAreaList.isEmpty()) {
                                                    AlarmAreaBean alarmAreaBean = alarmAreaList.get(0);
                                                    ArrayList<AlarmZoneBean> alarmZoneList = alarmAreaBean.getmAlarmZoneList();
                                                    if (alarmZoneList != null && !alarmZoneList.isEmpty()) {
                                                        AlarmZoneBean alarmZoneBean = alarmZoneList.get(0);
                                                        deviceIBean.setVal("" + Integer.parseInt(StringUtils.getDigitHexStr(Integer.parseInt(alarmAreaBean.getId()), 2) + StringUtils.getDigitHexStr(Integer.parseInt(alarmZoneBean.getId()), 2), 16));
                                                        deviceIBean.setAlarmAreaName(alarmAreaBean.getName());
                                                        deviceIBean.setAlarmZoneName(alarmZoneBean.getName());
                                                    }
                                                }
                                            } else {
                                                // Otherwise the stored decimal value becomes a
                                                // four-character hex form: the first two characters
                                                // are matched against area ids and the last two
                                                // against zone ids. For example 0103 reads as area
                                                // 1, zone 3. Only the names are set here; the value
                                                // itself is kept.
                                                String val = bean.getVal();
                                                String str_hex = StringUtils.getDigitHexStr(Integer.parseInt(val), 4);
                                                for (AlarmAreaBean as : alarmAreaList) {
                                                    if (Integer.parseInt(str_hex.substring(0, 2), 16) == Integer.parseInt(as.getId())) {
                                                        ArrayList<AlarmZoneBean> zones = as.getmAlarmZoneList();
                                                        if (zones != null && !zones.isEmpty()) {
                                                            for (AlarmZoneBean zone : zones) {
                                                                if (Integer.parseInt(str_hex.substring(2, 4), 16) == Integer.parseInt(zone.getId())) {
                                                                    deviceIBean.setAlarmAreaName(as.getName());
                                                                    deviceIBean.setAlarmZoneName(zone.getName());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Alarm-area rows go to the state list with the device
                                            // copy as the row object and its chosen command as
                                            // current, then the loop moves to the next entry.
                                            if (vb != null) {
                                                if (deviceIBean != null) {
                                                    deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                                    vb.setCurrentOptDeviceIBean(deviceIBean);
                                                }

                                                LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                                                linkageSelectChild.setObject(vb);
                                                linkageSelectChild.setDes(vb.getFloorName() + " " + vb.getZoneName());
                                                mList_condition_state.add(linkageSelectChild);
                                            }
                                            continue;
                                        }

                                        LinkageSelectChild child = new LinkageSelectChild();
                                        // Etype 1 rows store the command bean itself rather than
                                        // the device. Its lookup key uses the value without the
                                        // negation mark, and a "!" prefix again selects logic 2.
                                        if(Integer.parseInt(vb.getEtype(), 16) == 1){
                                            DeviceIBean deviceIBean = ddeviceIBeanMap.get(String.format("map_key_ibean_key_%1$s_%2$s_%3$s",bean.getEpid(), bean.getOid(), bean.getVal().replaceFirst("!","")));
                                            if (deviceIBean != null) {
                                                deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                                if(bean.getVal().startsWith("!")){
                                                    bean.setVal(bean.getVal().replaceFirst("!",""));
                                                    deviceIBean.setLinkageLogic(2);
                                                }else{
                                                    bean.setVal(bean.getVal().replaceFirst("!",""));
                                                    deviceIBean.setLinkageLogic(1);
                                                }
                                            }
                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            child.setObject(deviceIBean);

                                        }else if (Integer.parseInt(vb.getEtype(), 16) == 16) {
                                            // Etype 16 rows get a freshly built command bean
                                            // rather than one of the device's own commands.
                                            EntitySensorSetting entity = MyApplication.getInstance().getDefaultEntitySensorSetting();
                                            SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(entity, bean.getOid());
                                            // For oid 1 the stored value holds a range in
                                            // hundreds, split on SEPARATOR_TO_CN when present and
                                            // SEPARATOR_TO_EN otherwise. For example 2000 and 3000
                                            // are shown as 20 and 30. The division only runs when
                                            // the end is at least 100, so a small range is left as
                                            // it is.
                                            if (bean.getOid().equals("1")) {
                                                try {
                                                    String ssf = AppConfig.SEPARATOR_TO_EN;
                                                    if(bean.getVal().indexOf(AppConfig.SEPARATOR_TO_CN) >=0){
                                                        ssf = AppConfig.SEPARATOR_TO_CN;
                                                    }
                                                    String[] ss = bean.getVal().split(ssf);
                                                    int startTime = Integer.parseInt(ss[0]);
                                                    int endTime = Integer.parseInt(ss[1]);

                                                    if(endTime >=100){
                                                        bean.setVal(startTime/100 + ssf + endTime/100);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                            DeviceIBean deviceIBean = new DeviceIBean();
                                            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(bean.getEpid());
                                            List<DeviceIBean> deviceIBeen = deviceByEpid.getDeviceCmdBean().getmDeviceIList();
                                            // For these six model strings the display name comes
                                            // from the device's own command with the same oid. For
                                            // other models it comes from the default sensor
                                            // setting for that oid.
                                            if ("0x01108601".equals(deviceByEpid.getModel())
                                                    || "0x01108602".equals(deviceByEpid.getModel())
                                                    || "0x01108604".equals(deviceByEpid.getModel())
                                                    || "0x01108605".equals(deviceByEpid.getModel())
                                                    || "0x01108606".equals(deviceByEpid.getModel())
                                                    || "0x01108607".equals(deviceByEpid.getModel())) {

                                                for (int i = 0; i < deviceIBeen.size(); i++) {
                                                    DeviceIBean deviceIBean_temp = deviceIBeen.get(i);
                                                    if (deviceIBean_temp.getOid().equals(bean.getOid())) {
                                                        deviceIBean.setName(deviceIBean_temp.getName());
                                                        break;
                                                    }
                                                }

                                            } else {
                                                deviceIBean.setName(sensorSettingChild.getName());
                                            }
                                            // The stored opid becomes the command id, the "!"
                                            // prefix sets the logic, and the delay is reset to 0
                                            // for this kind of row.
                                            deviceIBean.setId(bean.getOpid());
                                            deviceIBean.setEpid(bean.getEpid());
                                            deviceIBean.setOid(bean.getOid());
                                            if(bean.getVal().startsWith("!")){
                                                bean.setVal(bean.getVal().replaceFirst("!",""));
                                                deviceIBean.setLinkageLogic(2);
                                            }else{
                                                bean.setVal(bean.getVal().replaceFirst("!",""));
                                                deviceIBean.setLinkageLogic(1);
                                            }
                                            deviceIBean.setVal(bean.getVal());
                                            deviceIBean.setDelay(0);

                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            child.setObject(vb);
                                        }else{
                                            if ("0x01148801".equals(vb.getModel()) && bean.getOid().equals("157") && bean.getVal().length() == 5) {
                                                //去掉开锁方式，保留用户编号
                                                String str = bean.getVal().substring(1);
                                                // Example: 10012 drops its first character to 0012,
                                                // then its leading zeros, leaving 12, so only the
                                                // user number is shown.
                                                while(str.startsWith("0")){
                                                    str = str.substring(1);
                                                }
                                                bean.setVal(str);
                                            }
                                            // Other devices resolve the stored oid and value to
                                            // one of the device's commands through
                                            // CommonToolUtils. When a delay is stored it is
                                            // applied along with the negation logic; otherwise the
                                            // delay becomes 0.
                                            DeviceIBean deviceIBean = CommonToolUtils.getDeviceIBeanByData(bean.getOid(), bean.getVal(), vb);
                                            if (bean.getDelay() == null) {
                                                if (deviceIBean != null) {
                                                    deviceIBean.setDelay(0);
                                                }
                                            } else {
                                                deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                                if (bean.getVal().startsWith("!")) {
                                                    deviceIBean.setVal(bean.getVal().replaceFirst("!", ""));
                                                    deviceIBean.setLinkageLogic(2);
                                                } else {
                                                    deviceIBean.setVal(bean.getVal().replaceFirst("!", ""));
                                                    deviceIBean.setLinkageLogic(1);
                                                }
                                            }
                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            child.setObject(vb);
                                        }
                                        // Every device row's description is its floor name and
                                        // zone name separated by a space.
                                        child.setDes(vb.getFloorName()+" "+vb.getZoneName());
                                        mList_condition_state.add(child);
                                    }

                                }
                            }
                        }
                    }
                    //如果
                    String ifCt = mLinkageBean.getIfCt();
                    // Set when ifCt holds any time entry. Only then is the shared time row added
                    // to the event list.
                    boolean istime = false;
                    if (!StringUtils.isEmpty(ifCt)) {
                        // ifCt entries are rebuilt into the event-condition list. Rows are first
                        // gathered in list_ts and appended in stored order once the loop ends,
                        // except lock unlock-method rows, which go straight to the state list.
                        List<LinkageDeviceTempBean> beans = JSON.parseArray(ifCt,LinkageDeviceTempBean.class);
                        if (beans != null && !beans.isEmpty()) {
                            List<LinkageSelectChild> list_ts= new ArrayList<>();
                            for (LinkageDeviceTempBean bean : beans) {
                                if(!StringUtils.isEmpty(bean.getEpid())){
                                    int epid= Integer.parseInt(bean.getEpid());
                                    // Time entries in ifCt set the shared time row, which joins
                                    // the event conditions as type -5, their time form, whether
                                    // or not start and end are equal.
                                    if(epid>36864){
                                        //时间
                                        if(Integer.parseInt(bean.getOid()) ==2){
                                            timeChild.setTimeWeekDay(bean.getVal());
                                            istime = true;
                                        }else  if (Integer.parseInt(bean.getOid()) ==1){
                                            String startTimeToEndTime = bean.getVal();
                                            startTimeToEndTime = startTimeToEndTime.substring(1,bean.getVal().length()-1);
                                            String[] _temp = startTimeToEndTime.split(AppConfig.SEPARATOR_DOTE);

                                            try {
                                                // In addOrEditLinkage, an event time row whose start
                                                // equals its end sends its range to conditions; any
                                                // other range goes to tts.
                                                if(_temp[0].equals(_temp[1])){
                                                    timeChild.setType(LinkageSelectChild.TYPE_TIME_POINT);
                                                }
                                                long beginTime_total = Integer.parseInt(_temp[0]); //开始时间(分钟为单位)
                                                long beginTime_hour = beginTime_total / 60;
                                                long beginTime_minute = beginTime_total % 60;
                                                long endTime_total = Integer.parseInt(_temp[1]); //结束时间(分钟为单位)
                                                long endTime_hour = endTime_total / 60;
                                                long endTime_minute = endTime_total % 60;

                                                timeChild.setTimeRange(
                                                        (beginTime_hour < 10 ? "0" + beginTime_hour : beginTime_hour + "") +
                                                                AppConfig.SEPARATOR_COLON_EN +
                                                                (beginTime_minute < 10 ? "0" + beginTime_minute : beginTime_minute + "") +
                                                                AppConfig.SEPARATOR_STRIKETHROUGH +
                                                                (endTime_hour < 10 ? "0" + endTime_hour : endTime_hour + "") +
                                                                AppConfig.SEPARATOR_COLON_EN +
                                                                (endTime_minute < 10 ? "0" + endTime_minute : endTime_minute + "")
                                                );
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                timeChild.setTimeRange(DEFAULT_TIME_RANGE);
                                            }
                                            istime = true;
                                        }
                                    }else {
                                        // Same existence check on a deep copy as in the ifCs pass.
                                        DeviceViewBean vb = CommonUtils.deepCopy(IndexUtil.getDeviceByEpid(bean.getEpid()));
                                        if (vb == null || IndexUtil.getDeviceByEpid(bean.getEpid()) == null) {
                                            continue;
                                        } else if (Integer.parseInt(vb.getEtype(), 16) == 17) { //报警防区

                                            // Alarm-area rows here take the stored value and delay
                                            // as they are, without reading a negation mark. A
                                            // missing delay becomes 0.
                                            String key = String.format("map_key_alarm_arealist_%1$s", vb.getEpid());
                                            List<AlarmAreaBean> alarmAreaList = MyApplication.getInstance().getAlarmAreaListBeanMap().get(key);

                                            DeviceIBean deviceIBean = ddeviceIBeanMap.get(String.format("map_key_ibean_key_%1$s_%2$s_%3$s", bean.getEpid(), "3", "0xAABB："));
                                            if (deviceIBean == null) {
                                                for (int i = 0; i < vb.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                                                    DeviceIBean deviceIBean_temp = vb.getDeviceCmdBean().getmDeviceIList().get(i);
                                                    if (deviceIBean_temp.getOid().equals("3")) {
                                                        deviceIBean_temp.setVal(bean.getVal());
                                                        if(bean.getDelay() != null){
                                                            deviceIBean_temp.setDelay(Integer.parseInt(bean.getDelay()));
                                                        }else {
                                                            deviceIBean_temp.setDelay(0);
                                                        }
                                                        deviceIBean = deviceIBean_temp;
                                                        break;
                                                    }
                                                }
                                            }
                                            if ("0xAABB：".equals(bean.getVal().trim())) {
                                                if (alarmAreaList != null && !alarmAreaList.isEmpty()) {
                                                    AlarmAreaBean alarmAreaBean = alarmAreaList.get(0);
                                                    ArrayList<AlarmZoneBean> alarmZoneList = alarmAreaBean.getmAlarmZoneList();
                                                    if(alarmZoneList !=null && !alarmZoneList.isEmpty()){
                                                        AlarmZoneBean alarmZoneBean = alarmZoneList.get(0);
                                                        deviceIBean.setVal("" + Integer.parseInt(StringUtils.getDigitHexStr(Integer.parseInt(alarmAreaBean.getId()), 2) + StringUtils.getDigitHexStr(Integer.parseInt(alarmZoneBean.getId()), 2), 16));
                                                        deviceIBean.setAlarmAreaName(alarmAreaBean.getName());
                                                        deviceIBean.setAlarmZoneName(alarmZoneBean.getName());
                                                    }
                                                }
                                            } else {
                                                String val = bean.getVal();
                                                String str_hex = StringUtils.getDigitHexStr(Integer.parseInt(val), 4);
                                                for (AlarmAreaBean as : alarmAreaList) {
                                                    if (Integer.parseInt(str_hex.substring(0, 2), 16) == Integer.parseInt(as.getId())) {
                                                        ArrayList<AlarmZoneBean> zones = as.getmAlarmZoneList();
                                                        if(zones!=null && !zones.isEmpty()){
                                                            for (AlarmZoneBean zone : zones) {
                                                                if (Integer.parseInt(str_hex.substring(2, 4), 16) == Integer.parseInt(zone.getId())) {
                                                                    deviceIBean.setAlarmAreaName(as.getName());
                                                                    deviceIBean.setAlarmZoneName(zone.getName());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (vb != null) {
                                                if (deviceIBean != null) {
                                                    if(bean.getDelay() != null){
                                                        deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                                    }else {
                                                        deviceIBean.setDelay(0);
                                                    }
                                                    vb.setCurrentOptDeviceIBean(deviceIBean);
                                                }

                                                LinkageSelectChild linkageSelectChild_alarmarea = new LinkageSelectChild();
                                                linkageSelectChild_alarmarea.setObject(vb);
                                                linkageSelectChild_alarmarea.setDes(vb.getFloorName() + " " + vb.getZoneName());
                                                // Alarm-area rows in ifCt join list_ts, so they
                                                // appear among the event conditions.
                                                list_ts.add(linkageSelectChild_alarmarea);
                                            }
                                            continue;
                                        }
                                        LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                                        // Sensor rows follow the ifCs handling, except that the
                                        // value keeps any leading "!" and no logic is set on the
                                        // bean.
                                        if (Integer.parseInt(vb.getEtype(), 16) == 16) {
                                            EntitySensorSetting entity = MyApplication.getInstance().getDefaultEntitySensorSetting();
                                            SensorSettingChild sensorSettingChild = MyApplication.getInstance().getSensorSettingChild(entity, bean.getOid());
                                            if (bean.getOid().equals("1")) {
                                                try {
                                                    String ssf = AppConfig.SEPARATOR_TO_EN;
                                                    if (bean.getVal().indexOf(AppConfig.SEPARATOR_TO_CN) >= 0) {
                                                        ssf = AppConfig.SEPARATOR_TO_CN;
                                                    }
                                                    String[] ss = bean.getVal().split(ssf);
                                                    int startTime = Integer.parseInt(ss[0]);
                                                    int endTime = Integer.parseInt(ss[1]);

                                                    if (endTime >= 100) {
                                                        bean.setVal(startTime / 100 + ssf + endTime / 100);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            DeviceIBean deviceIBean = new DeviceIBean();
                                            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(bean.getEpid());
                                            List<DeviceIBean> deviceIBeen = deviceByEpid.getDeviceCmdBean().getmDeviceIList();
                                            if ("0x01108601".equals(deviceByEpid.getModel())
                                                    || "0x01108602".equals(deviceByEpid.getModel())
                                                    || "0x01108604".equals(deviceByEpid.getModel())
                                                    || "0x01108605".equals(deviceByEpid.getModel())
                                                    || "0x01108606".equals(deviceByEpid.getModel())
                                                    || "0x01108607".equals(deviceByEpid.getModel())) {

                                                for (int i = 0; i < deviceIBeen.size(); i++) {
                                                    DeviceIBean deviceIBean_temp = deviceIBeen.get(i);
                                                    if (deviceIBean_temp.getOid().equals(bean.getOid())) {
                                                        deviceIBean.setName(deviceIBean_temp.getName());
                                                        break;
                                                    }
                                                }

                                            } else {
                                                deviceIBean.setName(sensorSettingChild.getName());
                                            }
                                            deviceIBean.setId(bean.getOpid());
                                            deviceIBean.setEpid(bean.getEpid());
                                            deviceIBean.setOid(bean.getOid());
                                            deviceIBean.setVal(bean.getVal());
                                            deviceIBean.setDelay(0);

                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            linkageSelectChild.setObject(vb);
                                        } else if (Integer.parseInt(vb.getEtype(), 16) == 1) {
                                            // Etype 1 lookups use the raw stored value. When the
                                            // command map has nothing, IndexUtil.getSceneByEpidVal
                                            // is tried with epid and value joined by an
                                            // underscore, for example 12_3.
                                            DeviceIBean deviceIBean = ddeviceIBeanMap.get(String.format("map_key_ibean_key_%1$s_%2$s_%3$s", bean.getEpid(), bean.getOid(), bean.getVal()));
                                            if (deviceIBean != null) {
                                                deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                            } else {
                                                //如果没有查到，按场景查找
                                                deviceIBean = IndexUtil.getSceneByEpidVal(bean.getEpid() + "_" + bean.getVal());
                                            }
                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            linkageSelectChild.setObject(deviceIBean);
                                        } else {
                                            // A lock entry with oid 157 and five characters packs
                                            // two parts: the first character is the unlock method,
                                            // the rest the user number. Example: 10012 gives key 1
                                            // and number 12. The loop keeps at least one
                                            // character, so 10000 gives 0.
                                            if ("0x01148801".equals(vb.getModel())) {
                                                String key = "";
                                                if (bean.getOid().equals("157") && bean.getVal().length() == 5) {
                                                    //有开锁方式与用户编号
                                                    key = bean.getVal().substring(0,1);
                                                    String str = bean.getVal().substring(1);
                                                    while(str.startsWith("0") && str.length() != 1){
                                                        str = str.substring(1);
                                                    }
                                                    bean.setVal(str);
                                                }
                                                // When a method was found, a separate deep copy of
                                                // the lock, with the oid-156 command of that value
                                                // as current, goes straight into the state list. One
                                                // stored entry thus becomes a state row plus the
                                                // event row built below.
                                                if(!StringUtils.isEmpty(key)){
                                                    DeviceViewBean vb_lock = CommonUtils.deepCopy(IndexUtil.getDeviceByEpid(bean.getEpid()));
                                                    for (int i = 0; i < vb_lock.getDeviceCmdBean().getmDeviceIList().size(); i++) {
                                                        DeviceIBean deviceIBean = vb_lock.getDeviceCmdBean().getmDeviceIList().get(i);
                                                        if("156".equals(deviceIBean.getOid()) && key.equals(deviceIBean.getVal())){
                                                            vb_lock.setCurrentOptDeviceIBean(deviceIBean);
                                                            LinkageSelectChild linkageSelectChild_lock = new LinkageSelectChild();
                                                            linkageSelectChild_lock.setObject(vb_lock);
                                                            mList_condition_state.add(linkageSelectChild_lock);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            // The row then resolves its command from the oid and
                                            // the possibly shortened value. With a delay present,
                                            // the "!" prefix sets logic 2 or 1 and is removed from
                                            // the stored value.
                                            DeviceIBean deviceIBean = CommonToolUtils.getDeviceIBeanByData(bean.getOid(), bean.getVal(), vb);
                                            if (bean.getDelay() == null) {
                                                if (deviceIBean != null) {
                                                    deviceIBean.setDelay(0);
                                                }
                                            } else {
                                                deviceIBean.setDelay(Integer.parseInt(bean.getDelay()));
                                                if (bean.getVal().startsWith("!")) {
                                                    bean.setVal(bean.getVal().replaceFirst("!", ""));
                                                    deviceIBean.setLinkageLogic(2);
                                                } else {
                                                    bean.setVal(bean.getVal().replaceFirst("!", ""));
                                                    deviceIBean.setLinkageLogic(1);
                                                }
                                            }
                                            vb.setCurrentOptDeviceIBean(deviceIBean);
                                            linkageSelectChild.setObject(vb);
                                        }
                                        linkageSelectChild.setDes(vb.getFloorName() + " " + vb.getZoneName());
                                        list_ts.add(linkageSelectChild);

                                    }
                                }
                            }
                            // Event rows from ifCt are appended after anything already in the
                            // list.
                            mList_condition.addAll(list_ts);
                        }
                    }

                    // The shared time row goes first in the event list, typed as a time point.
                    // addOrEditLinkage uses time rows to shift the opids that follow.
                    if (istime) {
                         timeChild.setType(LinkageSelectChild.TYPE_TIME_POINT);
                         mList_condition.add(0, timeChild);
                    }

                    //系统消息
                    String msgType = mLinkageBean.getMsgType();
                    // A message row is created only for a non-empty msgType other than "00". Its
                    // alarm settings come from the alarm JSON, or from an empty LinkageAlarmBean
                    // when that JSON is missing or does not parse.
                    LinkageAlarmBean bean = null;
                    String alarm = mLinkageBean.getAlarm();
                    if (!StringUtils.isEmpty(alarm)) {
                        try {
                            bean = JSON.parseObject(alarm, LinkageAlarmBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LinkageSelectChild linkageSelectChild_msg = null;
                    if (!StringUtils.isEmpty(msgType) && !msgType.equals("00")) {
                        linkageSelectChild_msg = new LinkageSelectChild();
                        linkageSelectChild_msg.setType(LinkageSelectChild.TYPE_MSG_All);
                        linkageSelectChild_msg.setName("APP");
                        linkageSelectChild_msg.setDes("报警信息");
                        linkageSelectChild_msg.setSysMsgType(msgType);
                        linkageSelectChild_msg.setSysAlarm(bean == null ? new LinkageAlarmBean() : bean);
                    }
                    // The IPC is kept even without a message row. GetCamersInfoListTask uses it
                    // later to add a monitor row.
                    if (bean != null && bean.getIpc() != null) {
                        mIPCBean = bean.getIpc();
                    }

                    // 结果列表
                    String eps = mLinkageBean.getEps();
                    // eps entries become result rows. Devices that are no longer found, and etype
                    // 253, are left out without a message.
                    List<LinkageSelectChild> list_relust8 = new ArrayList<>();
                    if (!StringUtils.isEmpty(eps)) {
                        List<LinkageDeviceTempBean> beans = JSON.parseArray(eps,LinkageDeviceTempBean.class);
                        if (beans != null && !beans.isEmpty()) {
                            for (LinkageDeviceTempBean bean_r : beans) {
                                LinkageSelectChild linkageSelectChild = null;
                                DeviceViewBean viewBean = viewBeanMap.get(String.format("map_key_viewbean_%1$s", bean_r.getEpid())); //拿到结果中的deviceviewbean
                                viewBean = CommonUtils.deepCopy(viewBean);
                                if (viewBean == null || IndexUtil.getDeviceByEpid(viewBean.getEpid()) == null) {
                                    //如果为null,证明指定的设备被删除了。
                                } else {
                                    if (Integer.valueOf(viewBean.getEtype(), 16) == 253) {
                                        //该类型不显示
                                    } else {
                                        linkageSelectChild = new LinkageSelectChild();
                                        if (Integer.valueOf(viewBean.getEtype(), 16) == 1) {
                                            // For etype 1, a value above 64 is treated as a device
                                            // command; 64 or below as a scene, looked up by
                                            // gateway MAC and value. A row that finds neither is
                                            // skipped.
                                            if (Integer.parseInt(bean_r.getVal()) > 64) {
                                                DeviceIBean deviceIBean = CommonToolUtils.getDeviceIBeanByData(bean_r.getOid(), bean_r.getVal(), viewBean);
                                                if (deviceIBean != null) {
                                                    deviceIBean.setDelay(Integer.parseInt(bean_r.getDelay()));
                                                    //设置当前操作
                                                    viewBean.setCurrentOptDeviceIBean(deviceIBean);
                                                }
                                            } else {
                                                DeviceIBean scene = IndexUtil.getSceneByMacVal(viewBean.getGwMac(), bean_r.getVal());
                                                //设置当前场景
                                                if (scene != null) {
                                                    viewBean.setCurrentOptDeviceIBean(scene);
                                                }
                                            }
                                            if (viewBean.getCurrentOptDeviceIBean() == null) {
                                                continue;
                                            }
                                            linkageSelectChild.setObject(viewBean.getCurrentOptDeviceIBean());
                                        } else {
                                            // Other devices need a matching command. Its delay and
                                            // value are taken from the stored entry, and the
                                            // device copy becomes the row object.
                                            DeviceIBean deviceIBean = CommonToolUtils.getDeviceIBeanByData(bean_r.getOid(), bean_r.getVal(), viewBean);
                                            //如果为null,证明指定的设备被删除了。跳过不处理
                                            if (deviceIBean == null) {
                                                continue;
                                            }else{
                                                deviceIBean.setDelay(Integer.parseInt(bean_r.getDelay()));
                                                deviceIBean.setVal(bean_r.getVal());
                                                viewBean.setCurrentOptDeviceIBean(deviceIBean);
                                            }
                                            linkageSelectChild.setObject(viewBean);
                                        }
                                        linkageSelectChild.setDes(viewBean.getFloorName() + " " + viewBean.getZoneName());
                                        list_relust8.add(linkageSelectChild);
                                    }
                                }
                            }
                        }
                    }

                    if (linkageSelectChild_msg != null) {
                        //APP信息放在列表的最前面
                        mList_result.add(linkageSelectChild_msg);
                    }

                    // Final order: the message row, then the results in stored order. The camera
                    // task may later insert a monitor row before both.
                    mList_result.addAll(list_relust8);
                } catch (Exception e) {
                    // Any exception aborts the whole decode and flags mLoadFailed, for example a
                    // malformed number or a null field in the stored JSON. Rows added so far stay
                    // in the lists, but the screen is closed.
                    e.printStackTrace();
                    mLoadFailed = true;
                }
            }

            // Runs after handleData. On success it shows the form, fills in the name, refreshes
            // all three lists and starts the camera lookup, so a camera row can only appear after
            // the decoded rows.
            @Override
            public void handleView() {
                if (mLoadFailed) {
                    BdToastUtil.show("加载失败，请重试");
                    pop();
                    return;
                }
                mMyLoadStateView.showLoadStateView(0);
                mView_main.setVisibility(View.VISIBLE);
                if (mLinkageBean != null) {
                    mEt_name.setText(mLinkageBean.getName());
                }
                adapterNotifyDataSetChanged();
                new GetCamersInfoListTask().execute();
            }
        });
    }

    /**
     * Each add button opens a picker with the current list in the bundle under
     * key_linkageselectchild. The two condition pickers share one fragment and differ by
     * if_condition_type and request code.
     */
    @Override
    public void viewClickEvent(View v) {

        SupportFragment targetFragment;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_add_if: //添加事件条件
                targetFragment = new LinkageSelectConditionFragment();
                bundle.putSerializable("key_linkageselectchild", mList_condition);
                bundle.putInt("if_condition_type", LinkageSelectConditionFragment.IF_CONDITION_TIME);
                targetFragment.setArguments(bundle);
                startForResult(targetFragment, CODE_REQUEST_SEL_CONDITION);
                break;
            case R.id.iv_add_if_cs: //添加状态条件
                targetFragment = new LinkageSelectConditionFragment();
                bundle.putSerializable("key_linkageselectchild", mList_condition_state);
                bundle.putInt("if_condition_type", LinkageSelectConditionFragment.IF_CONDITION_STATE);
                targetFragment.setArguments(bundle);
                startForResult(targetFragment, CODE_REQUEST_SEL_CONDITION_STATE);
                break;
            case R.id.iv_add_result: //添加结果
                targetFragment = new LinkageSelectResultFragment();
                bundle.putSerializable("key_linkageselectchild", mList_result);
                targetFragment.setArguments(bundle);
                startForResult(targetFragment, CODE_REQUEST_SEL_RESULT);
                break;
        }
    }


    /**
     * Refreshes every adapter that exists, and shows each list's no-data label exactly when that
     * list is empty. Call it after any change to the three lists.
     */
    private void adapterNotifyDataSetChanged() {
        if (mAdapter_result != null) {
            mAdapter_result.notifyDataSetChanged();
        }
        if(mAdapter_condition!=null){
            mAdapter_condition.notifyDataSetChanged();
        }
        if (mAdapter_condition_state != null) {
            mAdapter_condition_state.notifyDataSetChanged();
        }
        mTv_condition_noData.setVisibility(mList_condition.isEmpty() ? View.VISIBLE:View.GONE);
        mTv_condition_state_noData.setVisibility(mList_condition_state.isEmpty() ? View.VISIBLE:View.GONE);
        mTv_result_noData.setVisibility(mList_result.isEmpty() ? View.VISIBLE:View.GONE);
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled picker leaves the lists unchanged.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_SEL_CONDITION) { //如果
            List<LinkageSelectChild> compo_time = new ArrayList<>();

          // For element type "01", only the time point is replaced: the first time-point row is
          // removed and every time-point row from the picker is appended. Other returned rows are
          // ignored and existing device rows stay.
          List<LinkageSelectChild> list_time=(List<LinkageSelectChild>) data.getSerializable("key_linkageselectchild");
            //如果是场景自动,需要在原来的基础之上，累加条件
          if(mLinkageBean!=null&& "01".equals(mLinkageBean.getElemType())){
              for(int i=0;i<mList_condition.size();i++){
                  if(LinkageSelectChild.TYPE_TIME_POINT == mList_condition.get(i).getIntType()){
                      mList_condition.remove(i);
                      break;
                  }
              }

              for (int i = 0; i < list_time.size(); i++) {
                  if(LinkageSelectChild.TYPE_TIME_POINT == list_time.get(i).getIntType()){
                      mList_condition.add(list_time.get(i));
                  }
              }
          }else {

              // Otherwise a returned time point is dropped with a toast while the state list
              // already holds a time range, so the picker cannot add time to both condition lists.
              // The remaining returned rows then replace the event list.
              for (int i = 0; i < list_time.size(); i++) {
                  if (list_time.get(i).getIntType() == LinkageSelectChild.TYPE_TIME_POINT) {
                      boolean hasCondition_State = false;
                      for (LinkageSelectChild child : mList_condition_state) {
                          if (child.getIntType() == LinkageSelectChild.TYPE_TIME_RANG) {
                              hasCondition_State = true;
                              break;
                          }
                      }
                      if (hasCondition_State) {
                          list_time.remove(i);
                          BdToastUtil.show("此时正好的条件中，已包含时间。");
                      }
                  }
              }


              compo_time.addAll(list_time);

              if (list_time != null) {
                  mList_condition.clear();
                  mList_condition.addAll(compo_time);
              }
          }

            adapterNotifyDataSetChanged();

        } else if (requestCode == CODE_REQUEST_SEL_CONDITION_STATE) { //此时正好

            // Mirror of the event case for the state list. The "01" branch replaces only the
            // time-range row. Otherwise a time range is refused while the event list holds a time
            // point, and the returned list then replaces the state list.
            List<LinkageSelectChild> compo_time = new ArrayList<>();
         List<LinkageSelectChild>    list_time= (List<LinkageSelectChild> ) data.getSerializable("key_linkageselectchild");
            //如果是场景自动,需要在原来的基础之上，累加条件
            if(mLinkageBean!=null&& "01".equals(mLinkageBean.getElemType())){
                for(int i=0;i<mList_condition_state.size();i++){
                    if(LinkageSelectChild.TYPE_TIME_RANG == mList_condition_state.get(i).getIntType()){
                        mList_condition_state.remove(i);
                        break;
                    }
                }

                for (int i = 0; i < list_time.size(); i++) {
                    if(LinkageSelectChild.TYPE_TIME_RANG == list_time.get(i).getIntType()){
                        mList_condition_state.add(list_time.get(i));
                    }
                }
            }else {

                for (int i = 0; i < list_time.size(); i++) {
                    if (list_time.get(i).getIntType() == LinkageSelectChild.TYPE_TIME_RANG) {
                        boolean hasCondition_Event = false;
                        for (LinkageSelectChild child : mList_condition) {
                            if (child.getIntType() == LinkageSelectChild.TYPE_TIME_POINT) {
                                hasCondition_Event = true;
                                break;
                            }
                        }
                        if (hasCondition_Event) {
                            list_time.remove(i);
                            BdToastUtil.show("如果的条件中，已包含时间。");
                        }
                    }
                }


                compo_time.addAll(list_time);

                if (list_time != null) {
                    mList_condition_state.clear();
                    mList_condition_state.addAll(compo_time);
                }
            }
            adapterNotifyDataSetChanged();

        } else if (requestCode == CODE_REQUEST_SEL_RESULT) { //结果列表
            // Rows from the result picker are appended to the existing results, not swapped in.
            // Rows with no object go in as they are. A device needs at least one command,
            // otherwise its name is gathered into one toast. Command beans are added directly, and
            // other object kinds are dropped.
            StringBuffer sb = new StringBuffer();
            List<LinkageSelectChild>    list_result= (List<LinkageSelectChild>) data.getSerializable("key_linkageselectchild");
            if (list_result == null) {
                return;
            }
            for (int i = 0; i < list_result.size(); i++) {
                LinkageSelectChild child = list_result.get(i);
                if (child.getObject() == null) {
                    mList_result.add(list_result.get(i));
                } else {
                    if (child.getObject() instanceof DeviceViewBean) {
                        DeviceViewBean viewBean = (DeviceViewBean) child.getObject();
                        if (viewBean != null) {
                            if (viewBean.getDeviceCmdBean().getmDeviceIList().size() > 0) {
                                //确保当前设备的值不为 空
                                mList_result.add(list_result.get(i));
                            } else {
                                //不允许设备值为空的设备进行配置
                                sb.append(viewBean.getName());
                            }
                        }
                    } else if (child.getObject() instanceof DeviceIBean) {
                        mList_result.add(list_result.get(i));
                    }
                }
            }
            if (!StringUtils.isEmpty(sb.toString())) {
                BdToastUtil.show(sb + " 的值为空，无法添加");
            }
            adapterNotifyDataSetChanged();
        } else if (requestCode == CODE_REQUEST_EDIT_TIME) {
            // The edited time row replaces the row at the remembered index. The event and state
            // cases differ only in the list they write to.
            LinkageSelectChild child = (LinkageSelectChild) data.getSerializable("key_linkageselectchild_time");
            mList_condition.set(mTimeOptIndex, child);
            adapterNotifyDataSetChanged();
        } else if (requestCode == CODE_REQUEST_EDIT_TIME_STATE) {
            LinkageSelectChild child = (LinkageSelectChild) data.getSerializable("key_linkageselectchild_time");
            mList_condition_state.set(mTimeOptIndex, child);
            adapterNotifyDataSetChanged();
        } else if (requestCode == CODE_REQUEST_EDIT_MSG) { //编辑结果列表中 系统消息
            // The edited message row replaces the one at mMsgOptIndex.
            LinkageSelectChild child = (LinkageSelectChild) data.getSerializable("key_linkageselectchild_msg");
            mList_result.set(mMsgOptIndex, child);
            adapterNotifyDataSetChanged();
        }
    }

    /**
     * Fetches cloud camera devices off the main thread and hands a non-empty list to
     * initData_getEZCameraList.
     */
    private class GetCamersInfoListTask extends AsyncTask<Void, Void, List<EZDeviceInfo>> {

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... param) {
            // Without network, or on an SDK or runtime error, the task returns null and no camera
            // row is added.
            if (ConnectionDetector.isNetworkAvailable(mActivity)) {
                try {
                    // Asks the SDK for page 0 with up to 100 devices. Serials listed in the login
                    // info's noDataScopeIpc, separated by SEPARATOR_DOTE, are filtered out.
                    List<EZDeviceInfo> resultsFromEz = EZOpenSDK.getInstance().getDeviceList(0,100);
                    String noDataScopeIpc = StoreAppMember.getInstance().getLoginInfo(mActivity).getNoDataScopeIpc();
                    List<String> DataScopeIpcList_serial = new ArrayList<>();
                    if(!StringUtils.isEmpty(noDataScopeIpc)){
                        DataScopeIpcList_serial.addAll(Arrays.asList(noDataScopeIpc.split(AppConfig.SEPARATOR_DOTE)));
                    }
                    List<EZDeviceInfo> temp = new ArrayList<>();
                    if(resultsFromEz!=null){
                        for(EZDeviceInfo n:resultsFromEz){
                            if(!DataScopeIpcList_serial.contains(n.getDeviceSerial())){
                                temp.add(n);
                            }
                        }
                    }
                    return temp;
                } catch (BaseException e) {
                    return null;
                }
                catch (RuntimeException e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<EZDeviceInfo> result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                initData_getEZCameraList(result);
            }
        }

    }

    /**
     * Asks the server for its camera list. For every cloud device whose serial is on that list and
     * equals the stored IPC did, it inserts a monitor row at the top of the results, with the
     * device name and an online description only when the status is 1.
     */
    private void initData_getEZCameraList(final List<EZDeviceInfo> resultsFromEz) {

        RequestCallBack callBack = new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object o) throws Exception {

                List<EzCameraBean> ipcList = (List<EzCameraBean>) o;
                if (resultsFromEz == null || ipcList == null) {
                    return;
                }
                for (EZDeviceInfo result : resultsFromEz) {
                    for (EzCameraBean bean : ipcList) {
                        if (result.getDeviceSerial().equals(bean.getIpcSerial()) &&
                                mIPCBean != null &&
                                mIPCBean.getDid().equals(result.getDeviceSerial())) {
                            LinkageSelectChild linkageSelectChild = new LinkageSelectChild();
                            linkageSelectChild.setType(LinkageSelectChild.TYPE_MONITOR);
                            linkageSelectChild.setObject(result);
                            linkageSelectChild.setName(result.getDeviceName());
                            linkageSelectChild.setDes((result.getStatus() == 1 ? "设备在线" : "设备不在线"));
                            linkageSelectChild.setIpcBean(mIPCBean);
                            mList_result.add(0,linkageSelectChild);
                            adapterNotifyDataSetChanged();
                        }
                    }
                }
            }

            // A failed request only shows a toast. Network errors are ignored, and the results
            // stay as decoded.
            @Override
            public void onFailure(String code, Object o) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        };
        AoogeeApi.getInstance().postGetEZCameraList(mActivity, callBack);
    }


    /**
     * Validates the form, converts the three lists back into the stored JSON form and sends a
     * create or modify request. Event rows are walked first, then state rows, then results. The
     * order matters because the opid shift n, the running number j and the gateway value home
     * carry over between the loops.
     */
    private void addOrEditLinkage() {
        //自动名称
        String totalName = mEt_name.getText().toString().trim();
        // A name, at least one event row and at least one result row are required. The state list
        // may be empty.
        if (StringUtils.isEmpty(totalName)) {
            BdToastUtil.show("请输入自动名称");
            return;
        }
        if (mList_condition.isEmpty()) {
            BdToastUtil.show("请选择“如果”");
            return;
        }
        if (mList_result.isEmpty()) {
            BdToastUtil.show("请选择“就”");
            return;
        }

        //系统消息
        LinkageAlarmBean alarmBean = new LinkageAlarmBean();
        // epids collects every device's ep_ tag in walk order; it is later joined with
        // SEPARATOR_DOTE into sb.
        List<String> epids = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        //条件中的场景面板命令
        DeviceIBean sceneDeviceIBean = null;

        // conditions becomes the ifCs payload and tts the ifCt payload. Each gets a readable
        // summary in sb_conditions or sb_tts.
        List<Object> conditions = new ArrayList<>();
        StringBuffer sb_conditions = new StringBuffer();

        List<Object> tts = new ArrayList<>();
        StringBuffer sb_tts = new StringBuffer();

        // home starts empty and takes the first device's gateway. It becomes Constant.DEFAULT_MAC
        // whenever a time row is met, and turns into MIX when a later device's gateway differs.
        String home = "";
        int deviceCount = 0;
        int sceneCount = 0;
        int n = 0; //如果有时间，下面的动作，Opid应该加1
        // j numbers the lines of the readable summaries across both condition loops.
        int j = 0;

        //如果
        for(int i=0;i<mList_condition.size();i++){
            LinkageSelectChild child = mList_condition.get(i);
            // An event-list time row writes two entries with fixed opids: opid 1 with the minute
            // range and opid 2 with the week days.
            if(child.getIntType() == LinkageSelectChild.TYPE_TIME_POINT){
                String epid_h_m = "";
                String epid_dow = "";
                // When editing, the time epids stored in the old ifCt are reused: opid 1 with an
                // epid above 36864 gives the hour-minute epid, and opid 2 gives the week-day epid.
                // For a new rule both stay empty.
                if(mLinkageBean!=null){
                    List<LinkageTimeTempBean> timeTempBeans = new ArrayList<>();
                    if(!StringUtils.isEmpty(mLinkageBean.getIfCs())){
                        JSONArray.parseArray(mLinkageBean.getIfCs(),LinkageTimeTempBean.class);
                    }
                    if(!StringUtils.isEmpty(mLinkageBean.getIfCt())){
                        timeTempBeans = JSONArray.parseArray(mLinkageBean.getIfCt(),LinkageTimeTempBean.class);
                    }
                    for(int i1=0;i1<timeTempBeans.size();i1++){
                        if("1".equals(timeTempBeans.get(i1).getOpid()) && Integer.parseInt(timeTempBeans.get(i1).getEpid()) >36864){
                            epid_h_m = timeTempBeans.get(i1).getEpid();
                        }
                        if("2".equals(timeTempBeans.get(i1).getOpid())){
                            epid_dow = timeTempBeans.get(i1).getEpid();
                        }
                    }
                }

                // Example: hours 8 and minutes 0 to hours 17 and minutes 30 give 480 and 1050.
                // These are written between the bracket separators and joined by SEPARATOR_DOTE,
                // the form initData reads back.
                String[] times = child.getTimeRange().split(AppConfig.SEPARATOR_STRIKETHROUGH);
                String[] hourMinuteStart = times[0].split(AppConfig.SEPARATOR_COLON_EN);
                String[] hourMinuteEnd = times[1].split(AppConfig.SEPARATOR_COLON_EN);
                long startTime = Long.parseLong(hourMinuteStart[0])*60 + Long.parseLong(hourMinuteStart[1]);
                long endTime = Long.parseLong(hourMinuteEnd[0])*60 +  Long.parseLong(hourMinuteEnd[1]);

                String range = AppConfig.SEPARATOR_MIDDLE_BRACKETS_L +startTime+AppConfig.SEPARATOR_DOTE+endTime+AppConfig.SEPARATOR_MIDDLE_BRACKETS_R;

                LinkageTimeTempBean tempBean = new LinkageTimeTempBean();
                tempBean.setOpid("1");
                tempBean.setEpid(epid_h_m);
                tempBean.setOid("1");
                tempBean.setVal(range);
                // When start equals end the range goes to conditions. Any other range goes to tts,
                // and the week days go to tts in every case.
                if(startTime == endTime){
                    conditions.add(tempBean);
                }else{
                    tts.add(tempBean);
                }

                tempBean = new LinkageTimeTempBean();
                tempBean.setOpid("2");
                tempBean.setEpid(epid_dow);
                tempBean.setOid("2");
                tempBean.setVal(child.getTimeWeekDay());
                tts.add(tempBean);

                // The time lines use j before increasing it, so the first time line is numbered 0.
                sb_tts.append(j + ":时间区间（时，分）：" + child.getTimeRange() + "<br>");
                sb_tts.append(j + ":自动星期：" + child.getTimeWeekDay() + "<br>");
                j++;

                home=Constant.DEFAULT_MAC;

                // Marks that a time row exists, so device opids after it skip past the two time
                // opids.
                n=1;
            }else{
                //设备
                DeviceViewBean viewBean = new DeviceViewBean();
                DeviceIBean deviceIBean = new DeviceIBean();
                // A row holds either a device view bean or a bare command bean. For the latter,
                // the device is looked up by the command's epid and given that command.
                if(child.getObject() instanceof  DeviceViewBean){
                    viewBean = (DeviceViewBean) child.getObject();
                }else if(child.getObject() instanceof DeviceIBean){
                    deviceIBean = (DeviceIBean) child.getObject();
                    viewBean =  IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                    viewBean.setCurrentOptDeviceIBean(deviceIBean);
                }

                // Etype 1 rows count as scenes and remember their command for the scene-only save;
                // other rows count as devices. For the lock model, home uses the login serial
                // number instead of the gateway MAC.
                if(Integer.parseInt(viewBean.getEtype(),16) == 1){
                    sceneCount++;
                    sceneDeviceIBean = viewBean.getCurrentOptDeviceIBean();
                    if(StringUtils.isEmpty(home)){
                        // Example: for event list [time, device on gateway A], home is DEFAULT_MAC
                        // after the time row, then becomes MIX unless A equals it.
                        home = viewBean.getGwMac();
                    }else if(!home.equals(viewBean.getGwMac())){
                        home = "MIX";
                    }
                }else{
                    deviceCount++;
                    String gwMac = viewBean.getGwMac();
                    if("0x01148801".equals(viewBean.getModel())){
                        gwMac = StoreAppMember.getInstance().getLoginInfo(mActivity).getSn();
                    }
                    if(StringUtils.isEmpty(home)){
                        home = gwMac;
                    }else if(!home.equals(gwMac)){
                        home = "MIX";
                    }
                }

                LinkageDeviceTempBean tempBean = new LinkageDeviceTempBean();
                // Example: with rows [time, A, B], A sits at i 1 and gets opid 3 and B gets 4,
                // leaving 1 and 2 to the time entries. Without a time row, A at i 0 gets 1.
                tempBean.setOpid((n==1?(i+2):(i + 1))+""); // 由于执行列表中有个 时间字段，所以序号永远需要不一样
                // A device with no chosen command stops the save with a toast naming it, and
                // nothing is sent.
                if(viewBean.getCurrentOptDeviceIBean() == null){
                    BdToastUtil.show(viewBean.getName() + "还未配置");
                    return;
                }
                tempBean.setEpid(viewBean.getEpid());
                tempBean.setCopid(viewBean.getCurrentOptDeviceIBean().getId());
                tempBean.setOid(viewBean.getCurrentOptDeviceIBean().getOid());
                // Event rows send the command value without a negation mark. Only state rows and
                // results add "!" for logic 2.
                tempBean.setVal(viewBean.getCurrentOptDeviceIBean().getVal());
                tempBean.setDelay(viewBean.getCurrentOptDeviceIBean().getDelay()+"");
                // Etype 18 devices and the lock model are sent with trig_mode retrig.
                if(Integer.parseInt(viewBean.getEtype(), 16) == 18 || viewBean.getModel().equals("0x01148801")){
                    tempBean.setTrig_mode("retrig");
                }

                // A lock user-number condition needs the matching unlock method from the state
                // list. The number is padded to four digits and prefixed with that method's value:
                // method 1 and number 12 give 10012, and a five-character value keeps its last
                // four. Without the method, or with the method itself in the event list, the save
                // stops with a long toast.
                if("0x01148801".equals(viewBean.getModel())){
                    if(tempBean.getOid().equals("157")){
                        //用户编号前拼接开锁方式
                        boolean b = false;
                        for(int k=0;k<mList_condition_state.size();k++){
                            DeviceViewBean deviceViewBean = (DeviceViewBean) mList_condition_state.get(k).getObject();
                            if(viewBean.getEpid().equals(deviceViewBean.getEpid())
                                    && deviceViewBean.getCurrentOptDeviceIBean().getOid().equals("156")){
                                if(tempBean.getVal().length() <=4){
                                    String str = tempBean.getVal();
                                    if(str.length() == 1){
                                        str = "000"+tempBean.getVal();
                                    }else if(str.length() == 2){
                                        str = "00"+tempBean.getVal();
                                    }else if(str.length() == 3){
                                        str = "0"+tempBean.getVal();
                                    }else if(str.length() == 4){
                                        str = tempBean.getVal();
                                    }
                                    tempBean.setVal(deviceViewBean.getCurrentOptDeviceIBean().getVal()+str);
                                }else if(tempBean.getVal().length() == 5){
                                    tempBean.setVal(deviceViewBean.getCurrentOptDeviceIBean().getVal()+tempBean.getVal().substring(1));
                                }
                                b = true;
                                break;
                            }
                        }

                        if(!b){
                            BdToastUtil.showLongTime("如果要配置用户编号，必须要配置开锁方式");
                            return;
                        }
                    }else if(tempBean.getOid().equals("156")){
                        BdToastUtil.showLongTime("请在‘如果’中配置用户编号，在‘此时正好中配置开锁方式’");
                        return;
                    }
                }

                String val = viewBean.getCurrentOptDeviceIBean().getVal();
                // Sensor oid-1 ranges are sent in hundreds, the reverse of the division in
                // initData: 20 and 30 become 2000 and 3000, and the summary shows the scaled text.
                // A value that does not parse is sent unchanged.
                if(16 ==  Integer.parseInt(viewBean.getEtype(), 16) && tempBean.getOid().equals("1")){
                    try {
                        String ssf = AppConfig.SEPARATOR_TO_EN;
                        if(tempBean.getVal().contains(AppConfig.SEPARATOR_TO_CN)){
                            ssf = AppConfig.SEPARATOR_TO_CN;
                        }
                        String[] ss = tempBean.getVal().split(ssf);
                        int startTime = Integer.parseInt(ss[0]);
                        int endTime = Integer.parseInt(ss[1]);
                        tempBean.setVal(startTime*100+ssf+endTime*100);
                        val = startTime*100+ssf+endTime*100;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                conditions.add(tempBean);
                epids.add(String.format("ep_%1$s_id", viewBean.getEpid()));
                j++;
                // Each event summary line shows the number, device name, epid, command name and
                // the value sent.
                sb_conditions.append(j+":" + viewBean.getName() + "("+viewBean.getEpid()+")，执行【" + viewBean.getCurrentOptDeviceIBean().getName() + "】命令,值" + val + ";<br>");
            }
        }

        //此时正好
        for(int i=0;i<mList_condition_state.size();i++){

            LinkageSelectChild child = mList_condition_state.get(i);
            // A state-list time row writes the same two time entries, but both go to tts. Its time
            // epids come from the old ifCs, from entries whose epid is above 36864.
            if(child.getIntType() == LinkageSelectChild.TYPE_TIME_RANG){
                String epid_dow = "";
                String epid_h_m = "";
                if (mLinkageBean != null) {
                    List<LinkageTimeTempBean> timeTempBeans = new ArrayList<>();
                    if (!StringUtils.isEmpty(mLinkageBean.getIfCs())) {
                        timeTempBeans = JSONArray.parseArray(mLinkageBean.getIfCs(), LinkageTimeTempBean.class);
                    }
                    for (int i1 = 0; i1 < timeTempBeans.size(); i1++) {
                        if (Integer.parseInt(timeTempBeans.get(i1).getEpid()) > 36864) {
                            if ("2".equals(timeTempBeans.get(i1).getOpid())) {
                                epid_dow = timeTempBeans.get(i1).getEpid();
                            }
                            if ("1".equals(timeTempBeans.get(i1).getOpid())) {
                                epid_h_m = timeTempBeans.get(i1).getEpid();
                            }
                        }
                    }
                }

                String[] times = child.getTimeRange().split(AppConfig.SEPARATOR_STRIKETHROUGH);
                String[] hourMinuteStart = times[0].split(AppConfig.SEPARATOR_COLON_EN);
                String[] hourMinuteEnd = times[1].split(AppConfig.SEPARATOR_COLON_EN);
                long startTime = Long.parseLong(hourMinuteStart[0])*60 + Long.parseLong(hourMinuteStart[1]);
                long endTime = Long.parseLong(hourMinuteEnd[0])*60 + Long.parseLong(hourMinuteEnd[1]);

                String range = AppConfig.SEPARATOR_MIDDLE_BRACKETS_L +startTime+AppConfig.SEPARATOR_DOTE+endTime+AppConfig.SEPARATOR_MIDDLE_BRACKETS_R;

                LinkageTimeTempBean tempBean = new LinkageTimeTempBean();
                tempBean.setOpid("1");
                tempBean.setEpid(epid_h_m);
                tempBean.setOid("1");

                // The range gets a leading "!" only when the row's object is a command bean with
                // logic 2.
                if((child.getObject() instanceof DeviceIBean) && ((DeviceIBean) child.getObject()).getLinkageLogic() == 2){
                    range = "!"+range;
                }
                tempBean.setVal(range);
                tts.add(tempBean);

                // Here j is increased before each time line, unlike the event loop.
                j++;
                sb_tts.append(j + ":时间区间（时，分）：" + child.getTimeRange() + "<br>");

                tempBean = new LinkageTimeTempBean();
                tempBean.setOpid("2");
                tempBean.setEpid(epid_dow);
                tempBean.setOid("2");
                tempBean.setVal(child.getTimeWeekDay());
                tts.add(tempBean);

                j++;
                sb_tts.append(j + ":自动星期：" + child.getTimeWeekDay() + "<br>");

                // As in the event loop, a time row resets home and turns on the opid shift for the
                // rows after it.
                home=Constant.DEFAULT_MAC;
                n=1;
            }else{

                DeviceViewBean viewBean = new DeviceViewBean();
                DeviceIBean deviceIBean = new DeviceIBean();
                if(child.getObject() instanceof  DeviceViewBean){
                    viewBean = (DeviceViewBean) child.getObject();
                }else if(child.getObject() instanceof DeviceIBean){
                    deviceIBean = (DeviceIBean) child.getObject();
                    viewBean =  IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                    viewBean.setCurrentOptDeviceIBean(deviceIBean);
                }

                // State rows count scenes and devices the same way as event rows, but every row
                // uses its gateway MAC for home.
                if(Integer.parseInt(viewBean.getEtype(),16) != 1){
                    deviceCount++;
                    if(StringUtils.isEmpty(home)){
                        home = viewBean.getGwMac();
                    }else if(!home.equals(viewBean.getGwMac())){
                        home = "MIX";
                    }
                }else{
                    sceneCount++;
                    sceneDeviceIBean = viewBean.getCurrentOptDeviceIBean();
                    if(StringUtils.isEmpty(home)){
                        home = viewBean.getGwMac();
                    }else if(!home.equals(viewBean.getGwMac())){
                        home = "MIX";
                    }
                }

                LinkageDeviceTempBean tempBean = new LinkageDeviceTempBean();
                // n may already be 1 from the event loop. Once any time row has been seen, state
                // opids are i+2: after an event time row, the state row at i 0 gets opid 2.
                tempBean.setOpid((n==1?(i+2):(i + 1))+"");
                if(viewBean.getCurrentOptDeviceIBean() == null){
                    BdToastUtil.show(viewBean.getName() + "还未配置");
                    return;
                }
                tempBean.setEpid(viewBean.getEpid());
                tempBean.setCopid(viewBean.getCurrentOptDeviceIBean().getId());
                tempBean.setOid(viewBean.getCurrentOptDeviceIBean().getOid());
                String val = viewBean.getCurrentOptDeviceIBean().getVal();
                // Logic 2 puts a "!" before the value sent, for example !1.
                if(viewBean!= null && viewBean.getCurrentOptDeviceIBean() != null && viewBean.getCurrentOptDeviceIBean().getLinkageLogic()== 2){
                    val = "!" + val;
                }
                tempBean.setVal(val);
                tempBean.setDelay(viewBean.getCurrentOptDeviceIBean().getDelay()+"");
                if(Integer.parseInt(viewBean.getEtype(), 16) == 18 || viewBean.getModel().equals("0x01148801")){
                    tempBean.setTrig_mode("retrig");
                }

                // Sensor oid-1 ranges are scaled by 100 as in the event loop. The summary value is
                // the scaled text without a negation mark.
                if(16 ==  Integer.parseInt(viewBean.getEtype(), 16) && tempBean.getOid().equals("1")){
                    try {
                        String ssf = AppConfig.SEPARATOR_TO_EN;
                        if (tempBean.getVal().contains(AppConfig.SEPARATOR_TO_CN)) {
                            ssf = AppConfig.SEPARATOR_TO_CN;
                        }
                        String[] ss = tempBean.getVal().split(ssf);
                        int startTime = Integer.parseInt(ss[0]);
                        int endTime = Integer.parseInt(ss[1]);
                        String str = startTime * 100 + ssf + endTime * 100;
                        if(viewBean!=null && viewBean.getCurrentOptDeviceIBean() != null){
                            if(viewBean.getCurrentOptDeviceIBean().getLinkageLogic() == 2){
                                str = "!" + str;
                            }
                        }
                        tempBean.setVal(str);
                        val = startTime * 100 + ssf + endTime * 100;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Lock state rows go into conditions unless conditions already holds an entry with
                // the same epid, as it does when the lock's user number came from the event list.
                // All other state rows go to tts.
                if("0x01148801".equals(viewBean.getModel())){
                    boolean b = false;
                    for(int k=0;k<conditions.size();k++){
                        LinkageTimeTempBean temp = (LinkageTimeTempBean) conditions.get(k);
                        if(temp.getEpid().equals(tempBean.getEpid())){
                            b=true;
                            break;
                        }
                    }
                    if(!b){
                        conditions.add(tempBean);
                    }
                }else{
                    tts.add(tempBean);
                }
                epids.add(String.format("ep_%1$s_id", viewBean.getEpid()));
                j++;
                sb_tts.append(j+":"+viewBean.getName() + "("+viewBean.getEpid()+")，执行【" + viewBean.getCurrentOptDeviceIBean().getName() + "】命令,值" + val + ";<br>");
            }
        }

        //就
        List<LinkageDeviceTempBean> results = new ArrayList<>();
        StringBuffer sb_results = new StringBuffer();
        // sysMsgType stays 00 unless a message or monitor row sets it. alarmBean starts empty and
        // receives either the message row's alarm settings or an IPC from a monitor row.
        String sysMsgType = "00";
        int m = 0;
        for(int i=0;i<mList_result.size();i++){
            LinkageSelectChild child = mList_result.get(i);

            if(child.getIntType() == LinkageSelectChild.TYPE_MSG_All){
                sysMsgType = child.getSysMsgType();
                alarmBean = child.getSysAlarm();
            }else if(child.getIntType() == LinkageSelectChild.TYPE_MONITOR){
                sysMsgType = child.getSysMsgType();
                IPCBean ipcBean = child.getIpcBean();
                if(alarmBean==null){
                    alarmBean = new LinkageAlarmBean();
                }
                alarmBean.setIpc(ipcBean);
            }else{
                DeviceViewBean viewBean = new DeviceViewBean();
                DeviceIBean deviceIBean = new DeviceIBean();
                if (child.getObject() instanceof DeviceViewBean) {
                    viewBean = (DeviceViewBean) child.getObject();
                } else if (child.getObject() instanceof DeviceIBean){
                    deviceIBean = (DeviceIBean) child.getObject();
                    viewBean = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                    viewBean.setCurrentOptDeviceIBean(deviceIBean);
                }

                // Before writing, scene panels get oid 0 and etype 4 values lose the ℃ sign. Both
                // changes are made on the command object the row holds.
                if (Integer.parseInt(viewBean.getEtype(), 16) == 1) {
                    //场景面板
                    viewBean.getCurrentOptDeviceIBean().setOid("0");
                }else if (Integer.parseInt(viewBean.getEtype(), 16) == 4) {
                    viewBean.getCurrentOptDeviceIBean().setVal(viewBean.getCurrentOptDeviceIBean().getVal().replace("℃", ""));
                }


                LinkageDeviceTempBean tempBean = new LinkageDeviceTempBean();
                // Result opids follow list position, counting message and monitor rows too: with
                // [message, A, B], A gets 2 and B gets 3.
                tempBean.setOpid(String.valueOf(i + 1)); //执行列表 时 无时间
                tempBean.setEpid(viewBean.getEpid());
                tempBean.setCopid(viewBean.getCurrentOptDeviceIBean().getId());
                tempBean.setOid(viewBean.getCurrentOptDeviceIBean().getOid());
                String val = viewBean.getCurrentOptDeviceIBean().getVal();

                if(viewBean!= null && viewBean.getCurrentOptDeviceIBean() != null && viewBean.getCurrentOptDeviceIBean().getLinkageLogic()== 2){
                    val = "!" + val;
                }
                tempBean.setVal(val);
                tempBean.setDelay(viewBean.getCurrentOptDeviceIBean().getDelay()+"");

                results.add(tempBean);
                epids.add(String.format("ep_%1$s_id", viewBean.getEpid()));
                m++;
                // Each result summary line shows the delay in ms and the value without the
                // negation mark.
                sb_results.append(m + ":" + viewBean.getName()+"("+viewBean.getEpid()+ ")，延时" + tempBean.getDelay() + "ms,执行【" + viewBean.getCurrentOptDeviceIBean().getName() + "】命令,值" + viewBean.getCurrentOptDeviceIBean().getVal() + ";<br>");
            }
        }

        // Example: epids [ep_5_id, ep_7_id] give ep_5_id, a SEPARATOR_DOTE, then ep_7_id, with no
        // trailing separator.
        for(int i1=0;i1<epids.size();i1++){
            sb.append(epids.get(i1));
            if(i1!=epids.size()-1){
                sb.append(AppConfig.SEPARATOR_DOTE);
            }
        }

        // The four payloads are serialized with fastjson just before sending; an empty list gives
        // an empty JSON array.
        String ifCs = JSON.toJSONString(conditions);
        String ifCt = JSON.toJSONString(tts);
        String eps = JSON.toJSONString(results);
        String alarm = JSON.toJSONString(alarmBean);

        BdProgressDialog.show(mActivity);

        // Every callback closes the progress dialog. Status "0" posts event 29 with the zone id,
        // returns RESULT_OK to the caller and closes the screen. Any other status shows the server
        // message and keeps the form open for another try.
        RequestCallBack callBack = new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object o) throws Exception {
                BdProgressDialog.dismiss();
                EntityBase222 base = (EntityBase222) o;
                if ("0".equals(base.getStatus())) {
                    EventBus.getDefault().post(new MessageEvent(29, mZoneBean.getId()));
                    BdToastUtil.show("保存成功");
                    Bundle b = new Bundle();
                    setFragmentResult(Activity.RESULT_OK, b);
                    pop();
                } else {
                    BdToastUtil.show("保存失败，" +base.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object o) {
                BdProgressDialog.dismiss();
                BdToastUtil.show("保存失败，请重试");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        };


        // When the conditions hold exactly one scene and no device, the scene command's oid, value
        // and epid are sent with a true flag; otherwise nulls and false are sent. A null
        // mLinkageBean selects create; otherwise modify is called with the bean's id.
        if(sceneCount==1 && deviceCount==0 && sceneDeviceIBean!=null){
            //条件只有一个场景面板时，带上场景命令
            if(mLinkageBean==null){
                AoogeeApi.getInstance().postSaveLinkage(totalName, mZoneBean.getFloorId(), mZoneBean.getId(), ifCs, sb_conditions.toString(), ifCt, sb_tts.toString(), eps, sb_results.toString(), sysMsgType,alarm, sb.toString(),true,sceneDeviceIBean.getOid(),sceneDeviceIBean.getVal(),sceneDeviceIBean.getEpid(),home,mActivity,callBack);
            }else{
                // The scene-only modify passes an empty string where the other modify passes the
                // bean's alid.
                AoogeeApi.getInstance().postModifyLinkage(mLinkageBean.getId(),totalName, mZoneBean.getFloorId(), mZoneBean.getId(), ifCs, sb_conditions.toString(), ifCt, sb_tts.toString(), eps, sb_results.toString(), sysMsgType,alarm, sb.toString(),true,sceneDeviceIBean.getOid(),sceneDeviceIBean.getVal(),sceneDeviceIBean.getEpid(),home,"",mActivity,callBack);
            }
        }else{
            if(mLinkageBean==null){
                AoogeeApi.getInstance().postSaveLinkage(totalName, mZoneBean.getFloorId(), mZoneBean.getId(), ifCs, sb_conditions.toString(), ifCt, sb_tts.toString(), eps, sb_results.toString(), sysMsgType,alarm, sb.toString(),false,null,null,null,home,mActivity,callBack);
            }else{
                AoogeeApi.getInstance().postModifyLinkage(mLinkageBean.getId(),totalName, mZoneBean.getFloorId(), mZoneBean.getId(), ifCs, sb_conditions.toString(), ifCt, sb_tts.toString(), eps, sb_results.toString(), sysMsgType,alarm, sb.toString(),false,null,null,null,home,mLinkageBean.getAlid()+"",mActivity,callBack);
            }
        }

    }

    /**
     * Replaces the stored linkage with the same id in the zone's cached list and saves the new
     * list. When no id matches, event 29 is posted with the temp field instead. A null bean does
     * nothing.
     */
    private void updateLinkageBean(LinkageBean bean) {

        if (bean == null) {
            return;
        }

        List<LinkageBean> beanList = StoreAppMember.getInstance().getLinkage(mActivity).getLinkageList(mZoneBean.getId());

        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).getId().equals(bean.getId())) {
                beanList.set(i, bean);
                LinkageList linkageList_new = new LinkageList();
                linkageList_new.setLinkageList(beanList);
                StoreAppMember.getInstance().setLinkage(linkageList_new, mActivity);
                return;
            }
        }
        EventBus.getDefault().post(new MessageEvent(29, temp));

    }

    /**
     * Sent with the event that updateLinkageBean posts when no stored linkage matches.
     */
    LinkageBean temp= null;

    /**
     * The layout holds the action bar, load-state view, name field and the three lists bound in
     * initView.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_add_or_edit;
    }
}
