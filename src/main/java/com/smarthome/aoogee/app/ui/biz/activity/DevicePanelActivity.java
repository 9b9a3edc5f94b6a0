/*
 * Shows one device's panel as a two-column grid with one button per entry in the device's command
 * list. initParams reads the device bean from the launch bundle. initData builds the buttons from
 * the cached panel list, pads the list with default buttons, and then asks the server for the
 * keypad setup, which overwrites names, actions and targets and saves the list back to the cache.
 * A tap publishes an MQTT control message, and a long press opens the button config screen. The
 * results that come back refresh the grid from the cache or update the title. Status events of
 * type 1115 show or hide the offline layout.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.PanelBtnBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 设备面板
 */
public class DevicePanelActivity extends BaseSupportActivity{

    /**
     * Key for the serialized DeviceViewBean, used both in outgoing bundles and in the result
     * Intent read back from DeviceInfoDetailActivity.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * The oid sent with every button-press control message.
     */
    private static final String OID_CONTROL = "1";



    RecyclerView recyclerView;
    /**
     * Backs the adapter; initData fills it, and updatePanelUI replaces it with a new list taken
     * from the cache.
     */
    List<PanelBtnBean> mList= new ArrayList<>();
    PanelAdapter mAdapter;

    private RelativeLayout rlOffline;//离线布局

    DeviceViewBean deviceViewBean;


    /**
     * Status string looked up by epid; when it equals "1", the offline layout is shown, and any
     * other value, including null, hides it.
     */
    private String isOnLine;
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);

        //收到了在线/离线状态改变的信息
        if(messageEvent.getType() == 1115){
            // The status is read again from MyApplication for this device's epid instead of being
            // taken from the event.
            isOnLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            if("1".equals(isOnLine)){
                rlOffline.setVisibility(View.VISIBLE);
            }else {
                rlOffline.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initParams(@Nullable Bundle args) {
        super.initParams(args);

        // args must be non-null and hold a DeviceViewBean under KEY_DEVICE_BEAN, because getEpid
        // is called on it straight away.
        deviceViewBean = (DeviceViewBean) args.getSerializable(KEY_DEVICE_BEAN);
        isOnLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
    }

    @Override
    public void initView() {

        initTitle();

        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        rlOffline = (RelativeLayout) findView(R.id.rl_offline);
    }
    private void initTitle() {


        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //名字
        TextView tvTitle = (TextView) findView(R.id.tv_title);
        // Relies on deviceViewBean having been set in initParams before initView runs.
        tvTitle.setText(deviceViewBean.getName());

        //右侧按钮
        View viewRight = findView(R.id.view_right);
        viewRight.setVisibility(View.VISIBLE);
        ((ImageView)findView(R.id.img_right)).setImageResource(R.mipmap.icon_more_white);
        // The activity itself is the click listener, and viewClickEvent handles view_right.
        viewRight.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // The button count always equals the size of the command list. For example, with 4
        // commands and 2 cached buttons, the grid gets the 2 cached buttons plus "按键 3" and "按键 4"
        // with keyIds "2" and "3". Cached buttons beyond the command count are dropped.
        List<PanelBtnBean> panelList = StoreAppMember.getInstance().getPanelMap(mActivity,deviceViewBean.getEpid());
        if(panelList.size() <= 0){
            mList = new ArrayList<>();
            for(int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++){
                PanelBtnBean bean = new PanelBtnBean("按键 " + (i+1),String.valueOf(i));
                mList.add(bean);
            }
        }else {
            for(int i = 0; i < deviceViewBean.getDeviceCmdBean().getmDeviceIList().size(); i++){
                if(panelList.size() > i){
                    mList.add(panelList.get(i));
                }else {
                    PanelBtnBean bean = new PanelBtnBean("按键 " + (i+1),String.valueOf(i));
                    mList.add(bean);
                }
            }
        }


        // Applies the same visibility rule as onMoonEvent, using the status read in initParams.
        if("1".equals(isOnLine)){
            rlOffline.setVisibility(View.VISIBLE);
        }else {
            rlOffline.setVisibility(View.GONE);
        }

        // The adapter must exist before the request, because the success callback calls
        // mAdapter.setList.
        initAdapter();
        getPanelData();
    }

    private void initAdapter() {
        mAdapter = new PanelAdapter(R.layout.item_panel_btn, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity,2));

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                //发送控制指令
                MyApplication.playBtnBeef();

                // The tapped position is sent as the value, so the third button sends "2", which
                // matches its keyId.
                sendMqttControlDevMsg(deviceViewBean.getEpid(),
                        OID_CONTROL, String.valueOf(position));
            }
        });

        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Returning true consumes the long press, so it does not also trigger the tap
                // handler.
                jumpToPanelConfig(position);
                return true;
            }
        });
    }

    private void getPanelData(){
        AoogeeApi.getInstance().getPanelList(mActivity, deviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                PanelListResBean panelData = (PanelListResBean) data;

                List<PanelUpdateReqBean> keypadList = panelData.getKeypadList();
                for(int i = 0; i < keypadList.size(); i++){
                    PanelUpdateReqBean panelBean = keypadList.get(i);
                    // Each keypad entry picks its button by its parsed index, so an index at or
                    // beyond mList's size throws. Entries not listed by the server keep their
                    // cached or default values.
                    PanelBtnBean panelBtnBean = mList.get(Integer.valueOf(keypadList.get(i).getIndex()));
                    panelBtnBean.setName(panelBean.getName());
                    panelBtnBean.setActionBean(CommonToolUtils.getActionBeanById(Integer.parseInt(panelBean.getAction())));
                    String deviceId = panelBean.getActor();
                    // 动作编号大于10时关联场景，否则关联设备
                    if (Integer.valueOf(panelBean.getAction()) > 10) {
                        for (int k = 0; k < CommonToolUtils.getSceneList().size(); k++) {
                            if(deviceId.equals(((DeviceIBean) CommonToolUtils.getSceneList().get(k)).getVal())){
                                panelBtnBean.setDeviceIBean((DeviceIBean) CommonToolUtils.getSceneList().get(k));
                                break;
                            }
                        }
                    } else {
                        panelBtnBean.setDeviceViewBean(IndexUtil.getDeviceByEpid(deviceId));
                    }

                }
                // The grid refreshes only after every entry is applied, and the cache is rewritten
                // so the next initData starts from the server's values.
                mAdapter.setList(mList);
                StoreAppMember.getInstance().setPanelMap(mActivity,deviceViewBean.getEpid(),mList);
            }

            @Override
            public void onFailure(String code, Object msg) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    @Override
    public void viewClickEvent(View view) {
        if(view.getId() == R.id.view_right){
            Bundle bundle = new Bundle();
            bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
            // The request code sends the result to onActivityResult, which updates the title.
            startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
        }
    }

    private static final int REQUEST_CODE_CONFIG = 101;
    private static final int REQUEST_CODE_UPDATE_DEVICE = 102;

    /**
     * 跳转到按键配置页面
     */
    private void jumpToPanelConfig(int position){


        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DEVICE_BEAN, deviceViewBean);
        // Tells the config screen which button to edit, by the same zero-based position used in
        // mList.
        bundle.putInt("key_position", position);

        startActivityForResult(DevicePanelConfigActivity.class, bundle, REQUEST_CODE_CONFIG);


    }

    private void updatePanelUI(){
        // mList is replaced by the cached list, not merged with it, so the grid shows exactly what
        // the cache holds, even if that is fewer buttons than commands.
        mList = StoreAppMember.getInstance().getPanelMap(mActivity,deviceViewBean.getEpid());
        mAdapter.setList(mList);
    }

    /**
     * 发送消息 搜索设备的状态
     */
    private void sendMqttSearchDevStatusMsg() {
        MyMqttService.sendMqttMessage(MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(deviceViewBean.getEpid()));
    }
    public void sendMqttControlDevMsg(String epid, String oid, String value) {

        // getMqttRequestControl takes the value before the oid, which is the reverse of this
        // method's parameter order.
        MyMqttService.sendMqttMessage(MqttTools.getInstance(mActivity).getMqttRequestControl(epid, value, oid));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_CONFIG:
                if(resultCode == Activity.RESULT_OK){
                    updatePanelUI();
                }
                break;
            case REQUEST_CODE_UPDATE_DEVICE:
                if(resultCode == Activity.RESULT_OK){
                    // With RESULT_OK, data is expected to carry the updated bean. Only the title
                    // changes; the deviceViewBean field keeps the old bean.
                    DeviceViewBean deviceBean = (DeviceViewBean) data.getSerializableExtra(KEY_DEVICE_BEAN);
                    //名字
                    TextView tvTitle = (TextView) findView(R.id.tv_title);
                    tvTitle.setText(deviceBean.getName());

                }

                break;


        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_panel;
    }


    class PanelAdapter extends BaseQuickAdapter<PanelBtnBean, BaseViewHolder> {

        public PanelAdapter(int layoutResId, @Nullable List<PanelBtnBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, PanelBtnBean item) {

            // Each cell shows only the button name; the bound action and target are not displayed.
            helper.setText(R.id.tv_name, item.getName());
        }
    }
}
