/*
 * Lists a background-audio device's local music and plays a tapped song, working through MQTT
 * messages posted on EventBus. initData requests a page of 20 songs starting at the base class's
 * mPageNum (oid 103). onMoonEvent turns the oid 103 reply into a new list adapter, and tapping a
 * row sends a play command (oid 105). The action bar's back button pops the fragment.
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
import com.norteren.org.testbean.BackAudioLocalBean;
import com.norteren.org.testbean.BackAudioOid103;
import com.norteren.org.testbean.BackAudioOid105;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioLocalAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地音乐
 */
public class BackAudioLocalFragment extends BaseSupportBackFragment {


    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    private DeviceViewBean mDeviceViewBean;
    MyActionBar mMyActionBar;
    ListView listView;
    BackAudioLocalAdapter mAdapter;
    private List<BackAudioLocalBean.ListBean> mList = new ArrayList<>();
    MyLoadStateView myLoadStateView;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // The device bean supplies the epid used by every request this fragment sends.
        mDeviceViewBean = (DeviceViewBean) getArguments().getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_back_audio_local;
    }

    @Override
    public void initView(View container) {
        listView = findView(R.id.listView);
        myLoadStateView = findView(R.id.myLoadStateView);
        mMyActionBar = findView(R.id.myActionBar);
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleView() {
                // Requests the first page, using mPageNum from the base class as the begin index.
                getLocalList(mPageNum);
            }

            @Override
            public void handleData() {
                // Resets the song list before any reply arrives.
                mList = new ArrayList<>();
            }
        });
    }

    public static final String OID_LOCAL = "103";
    public static final String OID_PLAY = "105";

    /**
     * Sends oid 103 with the given index as the begin index and a fixed count of 20.
     */
    private void getLocalList(int index) {
        BackAudioOid103 oid103 = new BackAudioOid103();
        oid103.setBeginIndex(index);
        oid103.setNum(20);
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_LOCAL, oid103);
    }


    /**
     * Builds the oid 105 play payload with "localMusic" as the media source plus the song's name,
     * id and mid.
     */
    public void playSong(BackAudioLocalBean.ListBean bean) {

        BackAudioOid105 oid105 = new BackAudioOid105();
        oid105.setMediaSrc("localMusic");
        oid105.setSongName(bean.getSongName());
        oid105.setSongId(bean.getSongId());
        oid105.setSongMid(bean.getSongMid());
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_PLAY, oid105);


    }

    /**
     * .发送控制命令
     */
    public void sendMqttControlDevMsg(String epid, String or, String val) {
        // String values are posted as event 4612. The overload below posts object payloads, such
        // as the oid 103 and oid 105 beans, as event 4613.
        MqttRequestControl info = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, or);
        EventBus.getDefault().post(new MessageEvent(4612, info));
    }

    public void sendMqttControlDevMsg(String epid, String or, Object obj) {
        MqttRequestControlJson info = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, obj, or);
        EventBus.getDefault().post(new MessageEvent(4613, info));
    }


    @Override
    public void onMoonEvent(MessageEvent event) {
        // The base class sees every event first, before this type-9 handling runs.
        super.onMoonEvent(event);
        if (event.getType() == 9) {
            MqttResponse response = (MqttResponse) event.getContent();
            final List<MqttCmd> cmd = response.getEps();
            if (cmd == null) {
                return;
            }
            if (cmd.isEmpty())
                return;


            // The load state is cleared for any non-empty response, even one that carries no oid
            // 103 command.
            myLoadStateView.showLoadStateView(0);
            for (MqttCmd item : cmd) {

                // Putting the constant first means a null oid fails the check instead of throwing.
                if(OID_LOCAL.equals(item.getOid())){
                    BackAudioLocalBean bean = JSON.parseObject(item.getVal(), BackAudioLocalBean.class);
                    mList = bean.getList();
                    // A fresh adapter is built for each reply, bound to the list that just
                    // arrived.
                    mAdapter = new BackAudioLocalAdapter(mActivity, mList);
                    mAdapter.setAdapterOnClickListener(new BackAudioLocalAdapter.AdapterOnClickListener() {
                        @Override
                        public void onClick(int position) {
                            // The bounds check stops a stale position from indexing past the end
                            // of the current list.
                            if (mList != null && mList.size() > position) {
                                BackAudioLocalBean.ListBean item = mList.get(position);
                                playSong(item);
                            }

                        }
                    });
                    listView.setAdapter(mAdapter);

                }


            }

        }
    }

    @Override
    public void viewClickEvent(View v) {
    }
}
