/*
 * Builds a multi-device group in one pass: it lists the eligible devices of one hex type on one
 * gateway, and lets the user pick devices, an area and a name before driving a chain of requests.
 * Tapping done posts a create-group request over the event bus. The reply handled in onMoonEvent
 * gives the new group's epid, modifyDevice renames it and assigns the area over HTTP, and
 * bindMemberDeviceQueue sends one bind request per selected device. Each bind reply removes its
 * epid from waitingList and restarts a five-second timeout. The screen finishes when the list
 * empties or the timeout fires, refreshing the gateway's stored data either way.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDeviceInfo;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.response.MqttBleGroupAddDevResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 一键创建多联CP40群组
 */
public class AddCP40GroupActivity extends BaseSupportActivity {



    /**
     * Bundle key for the gateway MAC; only devices on this gateway are offered, and every request
     * in this class targets it.
     */
    public static final String KEY_GATEWAY = "key_gateway";
    /**
     * Bundle key for the device type as a hex string, parsed elsewhere with radix 16, so "04"
     * gives 4.
     */
    public static final String DEVICE_TYPE = "device_type";



    RecyclerView recyclerView;
    TextView tvAreaName;
    EditText etGroupName;
    ImageView ivArrow;
    TextView tvAll;

    QuickPopupWindow qpw;
    TextView tvTitle;



    DeviceAdapter mAdapter;

    /**
     * mList holds the eligible devices and is the adapter's backing data, so the selection flags
     * set on it are what tv_done reads.
     */
    List<DeviceViewBean> mList = new ArrayList<>();
    List<DeviceViewBean> selectedList = new ArrayList<>();
    /**
     * areaList has one entry per zone of every floor; initList fills it and the area popup shows
     * it.
     */
    List<AreaBean> areaList = new ArrayList<>();
    /**
     * Starts unchecked, so tv_done refuses to proceed until an area is picked; after a pick it is
     * the same object stored in areaList.
     */
    AreaBean mAreaBean = new AreaBean();


    /**
     * The type string from the bundle; both the list filter and the create-group request use it.
     */
    String etype;

    String gw;

    /**
     * Number of bind requests in the current queue, used as the denominator of the progress text.
     */
    int waitingCount=0;

    boolean isSelectedAll = false;

    /**
     * Selected devices in tap order, used only when etype is 4; its first entry fixes which model
     * stays enabled.
     */
    List<DeviceViewBean> _tempList = new ArrayList<>();
    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // A missing type defaults to "02" and a missing gateway to Constant.DEFAULT_MAC.
        etype = bundle.getString(DEVICE_TYPE, "02");
        gw = bundle.getString(KEY_GATEWAY, Constant.DEFAULT_MAC);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_cp40_group;
    }

    @Override
    public void initView() {

        findView(R.id.iv_back).setOnClickListener(this);
        tvTitle = findView(R.id.tv_title);
        findView(R.id.tv_done).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        tvAreaName= findView(R.id.tv_area_name);
        tvAreaName.setOnClickListener(this);
        ivArrow=findView(R.id.iv_area_arrow);
        ivArrow.setOnClickListener(this);
        etGroupName=findView(R.id.et_group_name);
        tvAll=findView(R.id.tv_all);
        tvAll.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // initList fills the lists in handleData before handleView builds the adapter over mList;
        // nothing is sent to the network here.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                initList();
            }

            @Override
            public void handleView() {
                initAdapter();
            }

            @Override
            public void handleNetwork() {

            }
        });
        etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("ContactFragment", "actionId:" + actionId);
                // Next and done on the group-name keyboard only hide the keyboard and consume the
                // action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm =  (InputMethodManager)mActivity.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void initList(){

        // Both lists are cleared first, so a rerun does not duplicate zones or devices; if no home
        // is stored they stay empty.
        areaList.clear();
        mList.clear();


        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        if (homeBean == null) {
            return;
        }

        //楼层
        for (int i = 0; i < homeBean.getFloorBeanList().size(); i++) {
            FloorBean floorBean = homeBean.getFloorBeanList().get(i);

            for (int j = 0; j < floorBean.getmZoneList().size(); j++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(j);

                AreaBean areaBean = new AreaBean();
                areaBean.floorName=floorBean.getName();
                areaBean.areaName=zoneBean.getName();
                areaBean.floorId=floorBean.getId();
                areaBean.areaId=zoneBean.getId();
                areaList.add(areaBean);

                for (int k = 0; k < zoneBean.getDeviceList().size(); k++) {
                    DeviceViewBean deviceViewBean = zoneBean.getDeviceList().get(k);
                    if(!etype.equals(deviceViewBean.getEtype())){
                        continue;
                    }
                    // The zone copy only supplies the epid; the record from IndexUtil is the one
                    // that is filtered, shown and later selected, and a missing record is skipped.
                    deviceViewBean = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());

                    //如果单开的话，可能本身就是群组了，所以排除掉群组设备
                    if(deviceViewBean==null||!"0".equals(deviceViewBean.getGroupFlag())){
                        continue;
                    }

                    String online = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
                    //如果离线了，就不能添加到群组
                    if("1".equals(online)){
                        continue;
                    }

                    //添加的网关不一样也不行
                    if(!gw.equals(deviceViewBean.getGwMac())){
                        continue;
                    }

                    // With etype "04", Integer.parseInt gives 4, and devices of that type with
                    // model 0x01048601 are left out of the list.
                    if( Integer.parseInt(deviceViewBean.getEtype(),16)==4&&"0x01048601".equals(deviceViewBean.getModel())){
                        continue;
                    }

                    // This is the last filter: CommonToolUtils.showDevice decides per epid whether
                    // the device may be displayed at all.
                    if(!CommonToolUtils.showDevice(mActivity,deviceViewBean.getEpid())){
                        continue;
                    }



                    // Selection is cleared so every device starts unselected, whatever state the
                    // shared record was left in.
                    deviceViewBean.setSelected(false);
                    mList.add(deviceViewBean);
                }

            }
        }

    }

    private void initAdapter(){
        mAdapter = new DeviceAdapter(R.layout.item_group_device, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                DeviceViewBean bean = (DeviceViewBean)adapter.getItem(position);
                boolean selected = bean.isSelected();

                // For type 4, only devices of one model may be grouped. Disabled rows are refused,
                // and the tapped bean is added to or removed from _tempList. Every row is then
                // enabled only if its model equals that of _tempList's first entry. For example,
                // picking a model-A device first greys out all model-B rows until every model-A
                // pick is cleared, which re-enables all rows.
                if( Integer.parseInt(etype,16)==4){

                    if(bean.isEnable()==false){
                        BdToastUtil.show("该设备无法一起加入该组");
                        return;
                    }
                    if(selected){
                        _tempList.remove(bean);
                    }else{
                        _tempList.add(bean);
                    }

                    if(_tempList.size()>0){
                        DeviceViewBean tempBean = _tempList.get(0);
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            DeviceViewBean data = (DeviceViewBean)adapter.getItem(i);
                        data.setEnable(tempBean.getModel().equals(data.getModel())?true:false);
                    }

                    }else{
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            DeviceViewBean data = (DeviceViewBean) adapter.getItem(i);
                            data.setEnable(true);
                        }
                    }
                }


                // The flag flips only after the model check, so a refused tap leaves selection
                // unchanged; every row is redrawn because enable flags may have changed on rows
                // other than the tapped one.
                bean.setSelected(!selected);
                adapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public void viewClickEvent(View v) {

        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_all:

                // Select all sets every row to the same toggled state and leaves enable flags and
                // _tempList as they are.
                isSelectedAll=!isSelectedAll;
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    mAdapter.getItem(i).setSelected(isSelectedAll);
                }
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.tv_area_name:
            case R.id.iv_area_arrow:

                showModifyDeviceAreaWindow();
                break;

            case R.id.tv_done:
                //发送进入群组中命令，然后再发送加入群组命令

                if(StringUtils.isEmpty(etGroupName.getText().toString())){
                    BdToastUtil.show("请输入设备名称");
                    return;
                }
                // Checks run in the order name, area, devices, and each failure returns with a
                // toast before anything is sent.
                if(mAreaBean==null||mAreaBean.isChecked==false) {
                    BdToastUtil.show("请选择区域");
                    return;
                }else{
                    // selectedList is rebuilt from the selected rows on every tap.
                    selectedList.clear();
                    for (int i = 0; i < mList.size(); i++) {
                        if(mList.get(i).isSelected()){
                            selectedList.add(mList.get(i));
                        }
                    }
                    if(selectedList.size()<=0){
                        BdToastUtil.show("请选择设备");
                        return;
                    }
                //发送添加群组ID命令
                if(isAddGroup==false) {
                    sendMqttAddGroupId(gw,etype);
                }else{
                    BdToastUtil.show("点击过快");
                }
                // Each tap, whether sent or refused, sets the flag and posts its own two-second
                // reset; none of these is removed here, so the flag clears two seconds after the
                // earliest pending tap. The reset is stored in mRunnable, the same field that
                // holds the bind timeout.
                isAddGroup=true;
                mHandler.postDelayed(mRunnable=new Runnable() {
                    @Override
                    public void run() {
                        isAddGroup=false;
                    }
                },2000);
                }
                break;

        }

    }

    /**
     * The popup is rebuilt on each open over the shared areaList, so the previous choice is still
     * checked and shown orange.
     */
    private void showModifyDeviceAreaWindow() {

        //创建popupwindow的自定义布局
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

            AreaAdapter areaAdapter = new AreaAdapter(R.layout.item_scene_area, areaList);
            recyclerView.setAdapter(areaAdapter);
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
            areaAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

                    List<AreaBean> dataList = (List<AreaBean>) adapter.getData();

                    //上一次选中是其它位置，本次也需要改成不选
                    for (int j = 0; j < dataList.size(); j++) {
                        // At most one area is checked at any time, so clearing the first other
                        // checked entry and breaking is enough.
                        if (dataList.get(j).isChecked == true && j != position) {
                            dataList.get(j).isChecked = false;
                            break;
                        }
                    }

                    // mAreaBean now points at the list entry itself; tapping the already checked
                    // area just keeps it checked.
                    mAreaBean = dataList.get(position);
                    mAreaBean.isChecked = true;
                    tvAreaName.setText(mAreaBean.floorName + " - " + mAreaBean.areaName);

                    qpw.dismiss();

                }
            });

        //创建并显示popWindow
        qpw = new QuickPopupWindow.Builder(mActivity).setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        // The arrow points up while the popup is shown and is reset to down whenever the popup
        // closes, however it is dismissed.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);

        qpw.showAsDropDown(findView(R.id.ll_area));
    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        // The content is cast to MqttResponse before the type is checked, and its param is
        // serialized back to JSON so fastjson can rebind it to the bean class each case expects.
        MqttResponse mqttResponse = (MqttResponse) event.getContent();
        String json = JSON.toJSONString(mqttResponse.getParam());
        switch (event.getType()) {
            case 4371:
                // The epid in this reply is the new group's; the group name and area are read from
                // the current screen state when the reply arrives.
                MqttBleDeviceInfo addDef= JSON.parseObject(json,MqttBleDeviceInfo.class);
                //创建群组ID，然后修改名称和楼层，再添加设备
                modifyDevice(addDef.getEpid(),mAreaBean.floorId,mAreaBean.areaId,etGroupName.getText().toString());
                break;
            case 4401:
                MqttBleGroupAddDevResBean bean=  JSON.parseObject(json, MqttBleGroupAddDevResBean.class);
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(bean.getMemberEpid());
                // States 1, 2 and 3 each show a toast and any other state shows none; whatever the
                // state, the member still counts as answered below.
                switch (bean.getState()){
                    case "1":
                        BdToastUtil.show(deviceViewBean.getName()+" 添加失败！");
                        break;
                    case "2":
                        BdToastUtil.show(deviceViewBean.getName()+"已存在");
                        break;
                    case "3":
                        BdToastUtil.show(deviceViewBean.getName()+" 加入组的数量，已达上限！");
                        break;
                }
                // Removes the answered epid, shows progress and restarts the five-second timeout;
                // with waitingCount 3, the first reply leaves 2 waiting and shows 已完成1/3. The loop
                // breaks right after removing, so the shrinking list is not indexed further.
                for (int i = 0; i < waitingList.size(); i++) {
                    String epid = waitingList.get(i);
                    if(epid.equals(bean.getMemberEpid())){
                        waitingList.remove(epid);
                        Log.i(TAG, "onMoonEvent: "+waitingList.size());
                        showLoading(String.format("已完成%s/%s",waitingCount-waitingList.size(),waitingCount));
                        //为了处理mqtt不稳定状态，一般在指定时间内会进行一次接收，如果指定时间内，没有接收到，
                        // 则处理返回，所以设定了5秒 的倒计时，在一次倒计时后再设置5秒
                            mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable=new Runnable() {
                            @Override
                            public void run() {
                                loadingDismiss();
                                if (waitingList.size()>0){
                                    BdToastUtil.show(String.format("%s台添加失败",waitingList.size()));
                                }
                                AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev",gw,null);
                                finish();
                            }
                        }, 5000);
                        break;
                    }
                }
                // Once every epid has answered, the pending timeout is cancelled and the screen
                // refreshes the gateway data and closes at once.
                if(waitingList.size()<=0){
                    loadingDismiss();
                    //这里必须进行移除，不然前面已经调用了，又被执行一次到
                    mHandler.removeCallbacks(mRunnable);
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev",gw,null);
                    finish();
                }


                break;
        }
    }
    /**
     * One handler and one runnable field are shared by the tap throttle and the bind timeout;
     * removeCallbacks(mRunnable) cancels only the runnable most recently stored there.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable;
    /**
     * Set for two seconds after a done tap; a tap while it is set shows a too-fast toast instead
     * of sending.
     */
    boolean isAddGroup=false;
    /**
     * One selectable zone with its floor; isChecked marks the popup choice and drives its orange
     * colour.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

    }

    /**
     * Shows a loading message and posts the create-group request under event type 4609; the reply
     * is handled as type 4371 in onMoonEvent.
     */
    private void sendMqttAddGroupId(String gw,String etype){
        showLoading("创建群组中，请勿关闭");
        MqttBleRequestBase mqttInfo = MqttTools.getInstance(mActivity).getMqttAddGroupId(gw,etype);
        EventBus.getDefault().post(new MessageEvent(4609, mqttInfo));
    }

    /**
     * Posts one bind request under the same event type 4609; its reply is handled as type 4401,
     * carrying the member epid and a state.
     */
    private void bindMemberDevice(String groupId,String epid) {
       //绑定设备到群组
        MqttBleRequestBase mqttInfo= MqttTools.getInstance(mActivity).getMqttAddDeviceToGroup(
                gw,
                groupId,
                epid
        );
        EventBus.getDefault().post(new MessageEvent(4609, mqttInfo));
    }

    /**
     * Epids still waiting for a bind reply; the list exists only after bindMemberDeviceQueue has
     * run.
     */
    List<String>waitingList;
    AffairManager mAffairManager;
    /**
     * Replaces any previous queue: waitingList is rebuilt from the given devices' epids and
     * waitingCount is fixed at its size before any request is handed to the AffairManager.
     */
    private void bindMemberDeviceQueue(String groupId,List<DeviceViewBean> list) {
        showLoading("正在加组中，请稍等");
        mAffairManager= new AffairManager();
        waitingList=new ArrayList<>();
        for (int i = 0; i <list.size() ; i++) {
            DeviceViewBean bean = list.get(i);
            waitingList.add(bean.getEpid());
        }
        waitingCount=waitingList.size();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object object) {

                // Each bind sent restarts the five-second timeout. If it fires, the remaining
                // epids are reported as failed, the gateway data is refreshed and the screen
                // closes, so the loading dialog still closes when no replies come.
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable=new Runnable() {
                    @Override
                    public void run() {
                        loadingDismiss();
                        if (waitingList.size()>0){
                            BdToastUtil.show(String.format("%s台添加失败",waitingList.size()));
                        }
                        AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev",gw,null);
                        finish();
                    }
                }, 5000);

                DeviceViewBean bean = (DeviceViewBean) object;
                bindMemberDevice(groupId,bean.getEpid());

            }

            @Override
            public void affairDestroy() {

            }
        });
        // Each selected device becomes one affair; AffairManager passes it to doAffair, which
        // sends its bind request.
        for (int i = 0; i <list.size() ; i++) {
            mAffairManager.handleAffair(list.get(i));
        }
    }

    /**
     * 创建群组ID，然后修改名称和楼层，再添加设备
     * @param epid
     * @param floorId
     * @param areaId
     * @param deviceName
     */
    private void modifyDevice(String epid,String floorId,String areaId,String deviceName) {


        // Renames the new group and assigns the chosen area over HTTP, sending epid, areaId, the
        // typed name and an empty string.
        AoogeeApi.getInstance().modifyDeviceInfo(mActivity, epid, areaId, deviceName, "", new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {

                // On success the stored device info is refreshed, and the group's epid serves as
                // the group id for binding every device in selectedList.
                AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                bindMemberDeviceQueue(epid,selectedList);

            }

            @Override
            public void onFailure(String code, Object object) {
                // On failure or network error no device is bound; the loading dialog closes and
                // the screen stays open.
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

        });
    }


    class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutResId, List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceViewBean item) {

            // Types are hex strings, so "0E" gives 14. The branches are tried in order, so type 2
            // always gets the on/off icon, and type 3 gets the curtain icon except for model
            // 0x01038601.
            int etype = Integer.parseInt(item.getEtype(), 16);

            if (etype == 14) {
                // Icons for type 14 come from the white icon map, keyed by etype, the separator
                // and ctype.
                GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.deviceIconMap_white.get(item.getEtype() + AppConfig.SEPARATOR_UNDERLINE + item.getCtype()), (ImageView) helper.getView(R.id.iv_icon));
            } else if (etype == 2) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(item).getImgPath());
            } else if ("0x010A8601".equals (item.getModel())) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());
            } else if (etype == 3&&!"0x01038601".equals (item.getModel())) {
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
            } else {
                GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) helper.getView(R.id.iv_icon));
            }
            helper.setText(R.id.tv_name, item.getName());
            helper.setText(R.id.tv_area, item.getFloorName() + " " + item.getZoneName());
            // Disabled rows, set only by the type 4 model rule, show the forbidden checkbox at
            // half opacity whatever their selected flag.
            if(item.isEnable()) {
                if (item.isSelected()) {
                    helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_selected);
                } else {
                    helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_unsel);
                }
                helper.getView(R.id.iv_icon).setAlpha(1.0f);
                helper.getView(R.id.tv_name).setAlpha(1.0f);
                helper.getView(R.id.tv_area).setAlpha(1.0f);
            }else{
                helper.setImageResource(R.id.iv_check, R.mipmap.icon_checkbox_forbid);
                helper.getView(R.id.iv_icon).setAlpha(0.5f);
                helper.getView(R.id.tv_name).setAlpha(0.5f);
                helper.getView(R.id.tv_area).setAlpha(0.5f);
            }
        }
    }

    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.floorName + " - " + item.areaName);
            // The checked area is shown orange and all others white.
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }


}
