/*
 * Searches cloud music on a background audio device and plays a chosen song, all through MQTT
 * messages. A search key on the input field calls doSearch, which posts an oid 104 request and
 * shows the loading state. Replies arrive in onMoonEvent as event type 9: an oid 104 reply
 * replaces the result list and adapter, and an oid 114 reply shows its error text. Tapping a
 * result sends an oid 105 play request. Requests with object values go out as JSON requests of
 * type 4613, and requests with string values as type 4612.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norteren.org.mqtt.MqttCmd;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestControlJson;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.BackAudioOid104;
import com.norteren.org.testbean.BackAudioOid105;
import com.norteren.org.testbean.BackAudioOid114;
import com.norteren.org.testbean.BackAudioSearchResultBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.ClearEditText;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.adapter.BackAudioSearchResultAdapter;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 背景音乐的云模块
 */

public class BackAudioCloudFragment extends BaseSupportBackFragment {
    public static final String KEY_DEVICE_BEAN = "key_device_bean";

    /**
     * Each oid is used both when sending and when matching reply commands in onMoonEvent.
     */
    public static final String OID_SEARCH = "104";//搜索
    public static final String OID_PLAY_SONG = "105";//播放歌曲
    public static final String OID_PLAY_ERROR = "114";//异常

    ClearEditText cet;
    ListView listView;
    MyLoadStateView myLoadStateView;

    //动态数据
    private DeviceViewBean mDeviceViewBean;
    BackAudioSearchResultAdapter mAdapter;
    List<BackAudioSearchResultBean.ListBean> mList;

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        switch (messageEvent.getType()) {

            case 9:
                MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
                List<MqttCmd> eps = mqttResponse.getEps();
                // An empty or missing command list ends handling at once, leaving the load state
                // unchanged.
                if (eps == null || eps.isEmpty()) return;

                for (MqttCmd cmd : eps) {
                    String oid = cmd.getOid();
                    switch (oid) {

                        case OID_SEARCH://搜索结果
                            myLoadStateView.showLoadStateView(0);    //开启数据显示面板
                            // Each search reply builds a new adapter, so results replace the
                            // earlier ones rather than adding to them; the click listener reads
                            // mList when tapped, so the position indexes the newest list.
                            BackAudioSearchResultBean mBackAudioSearchResultBean = JSON.parseObject(cmd.getVal(), BackAudioSearchResultBean.class);
                            mList = mBackAudioSearchResultBean.getList();
                            mAdapter = new BackAudioSearchResultAdapter(mActivity, mList);
                            listView.setAdapter(mAdapter);
                            mAdapter.setAdapterOnListener(new BackAudioSearchResultAdapter.AdapterOnClickListener() {
                                @Override
                                public void onClick(int position) {
                                    playSong(mList.get(position));
                                }
                            });
                            break;
                        case OID_PLAY_ERROR:
                            // Error replies are parsed as BackAudioOid114 and only shown as a
                            // toast; a pending loading state is not cleared here.
                            BackAudioOid114 mBackAudioOid114 = JSON.parseObject(cmd.getVal(), BackAudioOid114.class);
                            BdToastUtil.show(mBackAudioOid114.getError());
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment must be opened with a DeviceViewBean under KEY_DEVICE_BEAN, since every
        // request uses its epid.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_back_audio_cloud;
    }

    /*****************************************************************加载布局后数据加载*************************************************************************/
    @Override
    public void initView(View container) {
        // The back image is routed through this fragment's listener to viewClickEvent, which calls
        // pop.
        findView(R.id.img_back).setOnClickListener(this);

        cet = findView(R.id.cet_search);
        listView = findView(R.id.listView);

        myLoadStateView = findView(R.id.myLoadStateView);

    }


    @Override
    public void initData() {
        cet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action of the keyboard starts a search; returning false leaves
                // the event unconsumed, so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(v.getText().toString());
                }
                return false;
            }
        });

        // Starts in state 0 so the empty list is shown before any search.
        myLoadStateView.showLoadStateView(0);    //开启数据显示面板
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                pop();
                break;
        }
    }


    /*****************************************************************内部调用*************************************************************************/

    private void doSearch(String str) {
        // Only an exactly empty string is ignored; text made only of spaces is not trimmed and is
        // still sent.
        if (str.isEmpty()) return;


        // The loading state stays until an oid 104 reply sets it back to 0; if none comes, it
        // stays on.
        myLoadStateView.showLoadStateView(1);
        BackAudioOid104 mBackAudioOid104 = new BackAudioOid104();
        mBackAudioOid104.setSearchText(str);
        // The page number is sent as a decimal string.
        mBackAudioOid104.setPageNo(String.valueOf(mPageNum));
        // The value is a BackAudioOid104 and not a String, so the Object overload below is chosen
        // and the request is sent as a JSON request of type 4613.
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_SEARCH, mBackAudioOid104);
    }

    private void playSong(BackAudioSearchResultBean.ListBean bean) {
        // A null result is ignored, so nothing is sent.
        if (bean == null)
            return;
        BackAudioOid105 oid = new BackAudioOid105();
        // Marks the song as coming from the cloud source, alongside the song name and id from the
        // search result.
        oid.setMediaSrc("cloudMusic");
        oid.setSongName(bean.getSongName());
        oid.setSongId(bean.getSongId());
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), OID_PLAY_SONG, oid);
    }

    /**
     * 发送mqtt控制设备的命令
     */
    public void sendMqttControlDevMsg(String epid, String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * Overload for object values: the tool builds an MqttRequestControlJson from the object, and
     * it is posted as event type 4613 instead of 4612.
     */
    public void sendMqttControlDevMsg(String epid, String oid, Object jsonVal) {
        MqttRequestControlJson mqttRequestControl = MqttTools.getInstance(mActivity).getMqttRequestControl(epid, jsonVal, oid);
        EventBus.getDefault().post(new MessageEvent(4613, mqttRequestControl));
    }

}
