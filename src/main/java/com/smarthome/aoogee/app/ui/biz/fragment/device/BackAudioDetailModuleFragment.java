/*
 * Shows one background-audio module screen for a device: a music radio, a favourites list or a
 * new-songs list, chosen by the module type passed in the arguments. It talks to the device only
 * through MQTT request objects posted on EventBus, and it reacts to the replies that arrive in
 * onMoonEvent. For the radio type, initData asks for the radio types (oid 110). That reply builds
 * the tabs and requests the first tab's list (oid 111). The list reply fills a three-column grid,
 * and tapping a grid item sends a play command (oid 113). tabAdapterLastPosition records the
 * checked tab and is shared by initRadioPage and setTabCheck.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.BackAudioOid111;
import com.norteren.org.testbean.BackAudioOid113;
import com.norteren.org.testbean.BackAudioRadioItemBean;
import com.norteren.org.testbean.BackAudioRadioTypeBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.ProvinceBean;
import com.norteren.org.testbean.RadioTypeBean;
import com.norteren.org.views.HorizontalListView;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioRadioAdapter;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioTypeTabAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 后台音乐
 */
public class BackAudioDetailModuleFragment extends BaseSupportBackFragment {


    /**
     * Argument key for the module type; its value selects the TYPE_RADIO, TYPE_COLLECTION or
     * TYPE_NEW branch in initData.
     */
    public static final String TYPE = "type";
    public static final int TYPE_RADIO = 1;//音乐电台
    public static final int TYPE_COLLECTION = 2;//我的收藏
    public static final int TYPE_NEW = 3;//新歌速递
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    private TextView tvTitle;
    private HorizontalListView hlvTab;
    private BackAudioTypeTabAdapter mTabAdapter;
    /**
     * Index of the checked tab in both the tab adapter and radioTypeBeanList; -1 means no tab has
     * been selected yet.
     */
    private int tabAdapterLastPosition = -1;
    /**
     * Replaced wholesale by each oid 111 reply; the grid click listener looks items up here by
     * position when the click happens.
     */
    private List<BackAudioRadioItemBean.ListBean> listRadioItemList = new ArrayList<>();
    private GridView myGridView;
    private BackAudioRadioAdapter backAudioRadioAdapter;
    private MyLoadStateView myLoadStateView;
    private DeviceViewBean mDeviceViewBean;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // Without arguments, moduleType stays 0 and matches no case in handleData.
        if (getArguments() != null) {

            moduleType = getArguments().getInt(TYPE);
            mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_detail_back_audio_module;
    }

    @Override
    public void initView(View container) {
        findView(R.id.img_back).setOnClickListener(this);

        hlvTab = findView(R.id.hlv_tab);

        myGridView = findView(R.id.myGridView);
        myLoadStateView = findView(R.id.myLoadStateView);
        tvTitle = findView(R.id.tv_title);

    }

    @Override
    public void initData() {
        // handleView reads title and mTitles, which only handleData assigns, so it depends on
        // handleData having filled them.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                tvTitle.setText(title);
                // Radio tabs come from the oid 110 reply instead, so initTab is not called here
                // for TYPE_RADIO.
                if (moduleType == TYPE_COLLECTION || moduleType == TYPE_NEW) {
                    initTab();
                }
            }

            @Override
            public void handleData() {

                switch (moduleType) {
                    case TYPE_RADIO:
                        title = "音乐电台";
                        //电台类型
                        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_RADIO_TYPE, "1");
                        break;
                    case TYPE_COLLECTION:
                        title = "我的收藏";
                        mTitles = mTitlesCollection;
                        break;
                    case TYPE_NEW:
                        title = "新歌速递";
                        mTitles = mTitlesNew;
                        break;
                }
            }
        });
    }

    /**
     * Moves the tab check mark to the tab whose radio-type id equals the classifyId echoed in a
     * list reply. If no id matches, or the matching tab is already checked, nothing changes. When
     * no tab was checked before (-1), the index is recorded but no check flag is set. Example:
     * last index 0 and a match at index 2 unchecks item 0, checks item 2 and stores 2.
     */
    private void setTabCheck(int classifyId) {
        if (radioTypeBeanList == null) {
            return;
        }
        for (int i = 0; i < radioTypeBeanList.size(); i++) {
            if (radioTypeBeanList.get(i).getId() == classifyId) {
                if (tabAdapterLastPosition == i) {
                    return;
                }

                if (tabAdapterLastPosition != -1) {
                    mTabAdapter.getItem(tabAdapterLastPosition).setChecked(false);
                    mTabAdapter.getItem(i).setChecked(true);
                }
                tabAdapterLastPosition = i;

                break;
            }
        }
    }

    /**
     * Selects a radio tab and requests its list. Returning early when the tab is already checked
     * keeps a repeated click from sending the request again. Load state 1 shown here is replaced
     * with 0 when the oid 111 reply arrives.
     */
    private void initRadioPage(int radioAreaId, int position) {
        if (tabAdapterLastPosition == position) {
            return;
        }
        myLoadStateView.showLoadStateView(1);
        if (tabAdapterLastPosition != -1) {
            mTabAdapter.getItem(tabAdapterLastPosition).setChecked(false);
        }
        if (mTabAdapter.getItem(position) != null) {
            mTabAdapter.getItem(position).setChecked(true);
        }
        tabAdapterLastPosition = position;

        // The oid 111 payload carries the tab's type and id from radioTypeBeanList, the base
        // class's mPageNum as the page number, and a fixed page size of 20.
        BackAudioOid111 oid111 = new BackAudioOid111();
        oid111.setArea(String.valueOf(radioAreaId));
        oid111.setArea("25");
        oid111.setType(radioTypeBeanList.get(position).getType());
        oid111.setClassifyId(radioTypeBeanList.get(position).getId());
        oid111.setPageNum(String.valueOf(mPageNum));
        oid111.setPageSize(String.valueOf(20));
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_RADIO_LIST, oid111);
    }

    /**
     * Builds the tab strip from mTitles. The adapter is created only on the first call that finds
     * titles, so later calls keep the existing adapter and its titles.
     */
    private void initTab() {
        // Runs before the null check, so the load state is reset even when no titles exist.
        myLoadStateView.showLoadStateView(0);
        if (mTitles == null) {
            return;
        }

        if (mTabAdapter == null) {
            mTabAdapter = new BackAudioTypeTabAdapter(mActivity, mTitles);
            hlvTab.setAdapter(mTabAdapter);
            mTabAdapter.setAdapterOnListener(new BackAudioTypeTabAdapter.AdapterOnClickListener() {
                @Override
                public void onClick(int position) {
                    // Only radio tabs react to clicks; favourites and new-song tabs ignore them.
                    if (moduleType == TYPE_RADIO) {
                        initRadioPage(25, position);
                    }
                }
            });
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                pop();
                break;
        }
    }


    /**
     * Sends the oid 113 play command for a grid item, with "netRadio" as the media source plus the
     * item's album name and album id.
     */
    private void playSong(BackAudioRadioItemBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        BackAudioOid113 oid113 = new BackAudioOid113();
        oid113.setMediaSrc("netRadio");
        oid113.setAlbumName(bean.getAlbumName());
        oid113.setAlbumId(bean.getAlbumId());
        oid113.setAlbumMid(bean.getAlbumId());
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_PLAY_SONG, oid113);
    }

    /**
     * Builds a status search request for this device's epid and posts it as event 4611.
     */
    private void sendMqttSearchDevStatusMsg() {
        MqttRequestSearch requestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, requestSearch));
    }

    /**
     * .发送控制命令
     */
    public void sendMqttControlDevMsg(String epid, String or, String val) {
        // A String value uses this overload and is posted as event 4612. Any other object goes to
        // the overload below and is posted as 4613. For example, "1" in handleData comes here,
        // while the oid 111 and oid 113 payloads go below. Note that val is passed before the oid.
        MqttRequestControl info = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, or);
        EventBus.getDefault().post(new MessageEvent(4612, info));
    }

    public void sendMqttControlDevMsg(String epid, String or, Object obj) {
        MqttRequestControlJson info = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, obj, or);
        EventBus.getDefault().post(new MessageEvent(4613, info));
    }


    public static final String RADIO_AREA_ID = "radio_area_id";
    public static final String RADIO_ID = "radio_id";
    public static final String RADIO_TYPE = "radio_type";
    //电台类型
    public static final String OID_RADIO_TYPE = "110";
    //电台列表
    public static final String OID_RADIO_LIST = "111";
    //播放
    public static final String OID_PLAY_SONG = "113";
    /**
     * Replies with this oid are parsed into radioProvinceBeanList.
     */
    public static final String OID_PROVINCE = "109";
    public int moduleType = 0;//音乐电台、我的收藏、新歌速递
    String title = "";
    /**
     * The current tab titles: set from the fixed favourites or new-songs arrays in handleData, or
     * from the radio type names in the oid 110 reply.
     */
    private String[] mTitles;
    /**
     * The oid 110 branch declares a local array with this same name, so radio tabs take their
     * names from the server reply rather than from this array.
     */
    private final String[] mTitlesRadio = {"主题", "语言", "DJ", "风格", "厂牌"};
    /**
     * Replaced by the fixed-size list from Arrays.asList on each oid 110 reply; its positions line
     * up with the tab positions.
     */
    private List<RadioTypeBean> radioTypeBeanList = new ArrayList<>();
    private List<ProvinceBean> radioProvinceBeanList = new ArrayList<>();

    private final String[] mTitlesCollection = {"歌单", "专辑"};
    private final String[] mTitlesNew = {"内地", "港台", "欧美", "韩国", "日本"};

    /**
     * Handles only events of type 9, whose content is cast to MqttResponse. A null or empty
     * command list is ignored. Each command is dispatched by its oid, and unknown oids fall
     * through untouched.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            final List<MqttCmd> cmd = response.getEps();
            if (cmd == null) {
                return;
            }
            if (cmd.isEmpty())
                return;
            for (MqttCmd item : cmd) {
                String oid = item.getOid();
                // A switch on a String throws NullPointerException if getOid returns null.
                switch (oid) {
                    case OID_RADIO_TYPE:
                        BackAudioRadioTypeBean typeBean = JSON.parseObject(item.getVal(), BackAudioRadioTypeBean.class);
                        // The reply's data field is parsed a second time with Gson into
                        // RadioTypeBean entries, one per tab.
                        radioTypeBeanList = Arrays.asList(new Gson().fromJson(typeBean.getData(), RadioTypeBean[].class));
                        String[] mTitlesRadio = new String[radioTypeBeanList.size()];
                        for (int i = 0; i < radioTypeBeanList.size(); i++) {
                            mTitlesRadio[i] = radioTypeBeanList.get(i).getName();
                        }
                        mTitles = mTitlesRadio;
                        // If a tab adapter already exists from an earlier call, initTab leaves it
                        // in place.
                        initTab();

                        if (radioTypeBeanList != null && radioTypeBeanList.size() > 0) {
                            // Selects the first tab automatically. On the first reply the last
                            // position is -1, so initRadioPage(25, 0) goes ahead and sends the
                            // list request.
                            initRadioPage(25, 0);
                        }

                        break;

                    case OID_PROVINCE:
                        BackAudioRadioTypeBean provinceTypeBean = JSON.parseObject(item.getVal(), BackAudioRadioTypeBean.class);
                        radioProvinceBeanList = Arrays.asList(new Gson().fromJson(provinceTypeBean.getData(), ProvinceBean[].class));
                        break;
                    case OID_RADIO_LIST:
                        // Clears the loading state that initRadioPage set.
                        myLoadStateView.showLoadStateView(0);
                        BackAudioRadioItemBean itemBean = JSON.parseObject(item.getVal(), BackAudioRadioItemBean.class);
                        listRadioItemList = itemBean.getList();

                        // Brings the tab check mark in line with the category the device actually
                        // returned, before the grid is rebuilt.
                        setTabCheck(itemBean.getClassifyId());
                        // A new adapter is built for every list reply, and its click listener
                        // plays the tapped entry from listRadioItemList.
                        backAudioRadioAdapter = new BackAudioRadioAdapter(mActivity, listRadioItemList);
                        backAudioRadioAdapter.setAdapterOnListener(new BackAudioRadioAdapter.AdapterOnClickListener() {
                            @Override
                            public void onClick(int position) {
                                playSong(listRadioItemList.get(position));
                            }
                        });
                        myGridView.setAdapter(backAudioRadioAdapter);
                        myGridView.setVisibility(View.VISIBLE);
                        myGridView.setNumColumns(3);
                        break;
                }
            }
        }
    }


}
