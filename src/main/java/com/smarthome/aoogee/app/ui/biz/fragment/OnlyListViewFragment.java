/*
 * Shows the radio list or the collection grid for one device, depending on its arguments.
 * initParams keeps the device bean from the arguments. initData reads the mode fields in
 * handleData, then acts on them in handleView: collection mode attaches its grid right away, while
 * radio mode sends an oid "111" request. Radio replies arrive later through onMoonEvent, which
 * fills the grid from them. firstType is set in handleData and is read by both handleView and
 * onMoonEvent, so it decides how later events are handled.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttCmdJson;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.BackAudioOid111;
import com.norteren.org.testbean.BackAudioRadioItemBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.MusicIconNameBean;
import com.norteren.org.views.MyGridView;
import com.norteren.org.views.MyListView;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioRadioAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.MusicCollectionAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either a three-column radio grid filled from MQTT replies (firstType 1) or a fixed four-column
 * music collection grid (firstType 2), chosen by the FIRST_TYPE argument.
 */
public class OnlyListViewFragment extends BaseFragment {
    /**
     * Argument key for the mode: 1 is radio, 2 is collection, and any other value makes handleView
     * do nothing.
     */
    public final static String FIRST_TYPE = "type";
    /**
     * Argument key whose value is read into secondType.
     */
    public final static String SECOND_TYPE = "secondType";
    MyListView listView;
    MyGridView gridView;
    MyLoadStateView myLoadStateView;
    /**
     * Comes from the "key_device_bean" argument; its epid addresses the radio request, so
     * initParams must run before getRadioList.
     */
    private DeviceViewBean mDeviceViewBean;
    /**
     * The three radio values are read only when firstType is 1 and are copied into the request
     * fields by getRadioList.
     */
    private int firstType, radioType, radioId, radioAreaId;
    private List<MusicIconNameBean> listCollection;
    private int secondType;
    private MusicCollectionAdapter musicCollectionAdapter;
    /**
     * Must stay the same length as collectionNames and in the same order; the loop below indexes both by
     * collectionIcons.length.
     */
    private int[] collectionIcons = {R.mipmap.ic_collection_collection, R.mipmap.ic_collection_normal, R.mipmap.ic_collection_tea,
            R.mipmap.ic_collection_festival, R.mipmap.ic_collection_before, R.mipmap.ic_collection_child,R.mipmap.ic_collection_getup};
    /**
     * Paired by index with collectionIcons to label each grid cell.
     */
    private String[] collectionNames = {"\u6536\u85cf", "\u666e\u901a", "\u54c1\u8317", "\u8282\u65e5", "\u7761\u524d",
            "\u513f\u7ae5\u7761\u524d", "\u8d77\u5e8a"};
    private BackAudioRadioAdapter backAudioRadioAdapter;
    /**
     * Replaced by the list parsed from each oid "111" reply.
     */
    private List<BackAudioRadioItemBean.ListBean> listRadioItemList = new ArrayList<>();
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        // Type 9 events are cast to MqttResponse, so their content must be that type; an empty or
        // null endpoint list ends handling early.
        if(messageEvent.getType()==9){
            MqttResponse mqttResponse= (MqttResponse) messageEvent.getContent();
            List<MqttCmd> Eps = mqttResponse.getEps();
            if(null==Eps||Eps.isEmpty())return;
            // Radio replies are handled only in radio mode (firstType == 1); in collection mode this
            // fragment builds its grid locally.
            if (firstType == 1) {
                // Sets load state 0, the same state collection mode sets once its grid is
                // attached.
                myLoadStateView.showLoadStateView(0);
                for (MqttCmd cmd : Eps) {
                    switch (cmd.getOid()) {
                        // radio list reply
                        case "111":
                            // The reply value is a JSON string that fastjson maps onto
                            // BackAudioRadioItemBean; only its inner list is kept.
                            listRadioItemList = JSON.parseObject(cmd.getVal(), BackAudioRadioItemBean.class).getList();
                            // Only the first reply creates the adapter and turns the grid into
                            // three visible columns.
                            if (backAudioRadioAdapter == null) {
                                backAudioRadioAdapter = new BackAudioRadioAdapter(mActivity, listRadioItemList);
                                gridView.setAdapter(backAudioRadioAdapter);
                                gridView.setVisibility(View.VISIBLE);
                                gridView.setNumColumns(3);
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void initView(View view) {
        listView = findView(R.id.listView);
        gridView = findView(R.id.gridView);
        myLoadStateView = findView(R.id.myLoadStateView);
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // getArguments must be non-null here, or this line throws.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable("key_device_bean");
    }

    @Override
    public void initData() {
        // handleView reads firstType and listCollection, which handleData fills, so the helper has
        // to run handleData first.
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Bundle.getInt returns 0 for a missing key, and 0 matches neither mode.
                firstType = getArguments().getInt(FIRST_TYPE);
                secondType = getArguments().getInt(SECOND_TYPE);
                listCollection = new ArrayList<>();
                switch (firstType) {
                    case 1:
                        radioType = getArguments().getInt("radio_type");
                        radioId = getArguments().getInt("radio_id");
                        radioAreaId = getArguments().getInt("radio_area_id");
                        break;
                    case 2:
                        MusicIconNameBean musicIconNameBean = new MusicIconNameBean();
                        // Builds one bean per icon, giving seven cells for the seven icons, each
                        // labelled by the name at the same index.
                        for (int i = 0; i < collectionIcons.length; i++) {
                            musicIconNameBean = new MusicIconNameBean();
                            musicIconNameBean.setIcon(collectionIcons[i]);
                            musicIconNameBean.setName(collectionNames[i]);
                            listCollection.add(musicIconNameBean);
                        }
                        break;
                }
            }

            @Override
            public void handleView() {
                switch (firstType) {
                    case 1:
                        // In radio mode the grid stays empty until the reply reaches onMoonEvent.
                        getRadioList(page);
                        break;
                    case 2:
                        // Creates the adapter only once, so running initData again keeps the first
                        // adapter and list.
                        if (musicCollectionAdapter == null) {
                            musicCollectionAdapter = new MusicCollectionAdapter(mActivity,
                                    listCollection);
                            gridView.setAdapter(musicCollectionAdapter);
                            gridView.setVisibility(View.VISIBLE);
                            gridView.setNumColumns(4);
                        }
                        myLoadStateView.showLoadStateView(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_listview;
    }

    public void sendMqttControlDevMsg(String epid, String oid, MqttCmdJson val) {
    }

    @Override
    public void viewClickEvent(View view) {
    }


    private int page = 1;
    /**
     * Builds the oid "111" request: area and page number are sent as strings, type and classify id
     * as ints, and the page size is fixed at "20". The page number is taken from mPageNum.
     */
    public void getRadioList(final int page) {
        MqttCmdJson<BackAudioOid111> mqttCmdJson = new MqttCmdJson<>();
        BackAudioOid111 val = new BackAudioOid111();
        val.setArea(String.valueOf(radioAreaId));
        val.setType(radioType);
        val.setClassifyId(radioId);
        val.setPageNum(String.valueOf(mPageNum));
        val.setPageSize(String.valueOf(20));
        mqttCmdJson.setVal(val);
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "111", mqttCmdJson);
    }
}
