/*
 * Fetches a radio programme list for one back-audio device over MQTT, shows it in a list, and asks
 * the device to play the entry the user taps. initParams reads the device bean, title and id from
 * the fragment arguments. initData clears the list and sends an oid 112 request carrying the id.
 * When a type 9 event arrives with an oid 112 command, onMoonEvent parses its JSON value into the
 * list and builds a new adapter. A row click sends an oid 113 request. Requests go out as EventBus
 * messages whose type depends on which sendMqttControlDevMsg overload is chosen.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.BackAudioOid112;
import com.norteren.org.testbean.BackAudioOid113;
import com.norteren.org.testbean.BackAudioRadioListBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioRadioListAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description 音响广播页面
 */
public class BackAudioRadioListFragment extends BaseSupportBackFragment {
    /**
     * Argument keys read in initParams. The device bean must be present, because both requests
     * address the device by its epid.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * The oid strings are compared with MqttCmd.getOid() in the switch in onMoonEvent and are also
     * sent as request oids. A switch over strings needs them to be compile-time constants.
     */
    public static final String OID_PROGRAMME = "112"; //获取电台节目列表
    public static final String OID_PLAY_SONG = "113"; //播放指定歌曲
    public static final String TITLE = "title";
    public static final String ID = "id";

    ListView listView;
    MyActionBar mMyActionBar;
    MyLoadStateView myLoadStateView;
    BackAudioRadioListAdapter mAdapter;
    private DeviceViewBean mDeviceViewBean;
    /**
     * This list is replaced, not appended to, on each programme response. The click listener reads
     * it when the click happens, so positions match the adapter that was built from the same list.
     */
    private List<BackAudioRadioListBean.ListBean> mList = new ArrayList<>();
    private String title;
    private String id;




    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            List<MqttCmd> epList = response.getEps();
            // Any type 9 event whose command list is non-empty switches the load-state view to
            // state 0, whatever oids it contains. The epid is not checked here.
            if (epList != null && !epList.isEmpty()) {
                myLoadStateView.showLoadStateView(0);
                for (MqttCmd cmd : epList) {
                    switch (cmd.getOid()) {
                        case OID_PROGRAMME:
                            // The command's val is parsed as JSON into BackAudioRadioListBean, and
                            // its list becomes mList. A new adapter replaces the old one on every
                            // programme response instead of refreshing it.
                            mList = JSON.parseObject(cmd.getVal(), BackAudioRadioListBean.class).getList();
                            mAdapter = new BackAudioRadioListAdapter(mActivity, mList);
                            listView.setAdapter(mAdapter);
                            mAdapter.setAdapterOnClickListener(new BackAudioRadioListAdapter.AdapterOnClickListener() {
                                @Override
                                public void onClick(int position) {
                                    playSong(mList.get(position));
                                }
                            });
                            break;
                    }
                }
            }

        }


    }

    @Override
    public void initView(View view) {
        listView =findView(R.id.myListView);
        myLoadStateView = findView(R.id.myLoadStateView);
        mMyActionBar=findView(R.id.myActionBar);
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });

    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The values come from getArguments() rather than from the bundle parameter, so the
        // fragment must be created with these arguments set.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
        title = getArguments().getString(TITLE);
        id = getArguments().getString(ID);

    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Clears any earlier list before the programme request goes out. The reply arrives
                // later through onMoonEvent.
                mList = new ArrayList<>();
                getRadioList();

            }

            @Override
            public void handleView() {
                mMyActionBar.setTitle(title);

            }
        });


    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_back_audio_radio_list;
    }

    @Override
    public void viewClickEvent(View v) {

    }




    private void playSong(BackAudioRadioListBean.ListBean bean){


        if (bean==null){
            return;
        }

        // The song id fills both the album id and the album mid, and the song name becomes the
        // album name, under the media source netRadio.
        BackAudioOid113 oid113= new BackAudioOid113();
        oid113.setMediaSrc("netRadio");
        oid113.setAlbumName(bean.getSongName());
        oid113.setAlbumId(String.valueOf(bean.getSongId()));
        oid113.setAlbumMid(String.valueOf(bean.getSongId()));

        // oid113 has a static type other than String, so this call resolves to the Object overload
        // below and is posted as type 4613.
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_PLAY_SONG, oid113);
    }

    public void getRadioList(){
        BackAudioOid112 bean= new BackAudioOid112();
        bean.setId(id);

        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_PROGRAMME, bean);

    }


    /**
     * String values are wrapped in a MqttRequestControl and posted on the default EventBus as type
     * 4612.
     */
    public void sendMqttControlDevMsg(String epid,String oid, String val) {
        MqttRequestControl mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, oid);
        MessageEvent mMessageEvent = new MessageEvent(4612, mMqttRequestControl);
        EventBus.getDefault().post(mMessageEvent);
    }

    /**
     * Non-string values use the MqttTools overload that returns MqttRequestControlJson and are
     * posted as type 4613. Both getRadioList and playSong end up here.
     */
    public void sendMqttControlDevMsg(String epid,String oid, Object val) {
        MqttRequestControlJson mMqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, oid);
        MessageEvent mMessageEvent = new MessageEvent(4613, mMqttRequestControl);
        EventBus.getDefault().post(mMessageEvent);
    }
}
