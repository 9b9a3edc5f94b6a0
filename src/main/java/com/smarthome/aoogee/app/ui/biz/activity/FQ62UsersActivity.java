/*
 * Lists the lock users of one device and lets the user open, add or delete them. initData posts a
 * device-status query on the event bus, shows the loading state, builds the adapter over mList,
 * then fetches the users over HTTP. mList is shared by the adapter and every fetch, so each reload
 * clears it first. Tapping a row or the add icon opens FQ62UserConfigActivity for a result, and a
 * RESULT_OK return from either triggers a full reload. Deletion removes the row at once and asks
 * the server afterwards, reloading the list if the server does not confirm.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.FQ62UsersBean;
import com.norteren.org.http.response.FQ62UsersBean.DataBean;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户列表
 */

public class FQ62UsersActivity extends BaseSupportActivity {

    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    /**
     * Also read by FQ62UserConfigActivity; its presence in the bundle switches that screen into
     * edit mode.
     */
    public static final String KEY_FQ62_USER_BEAN = "key_fq62_user_bean";
    //请求码
    public static final int REQUEST_CODE_USER_ADD = 62001;
    public static final int REQUEST_CODE_USER_UPDATE = 62002;
    //布局
    MyActionBar myActionBar;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;
    //接口
    FQ62Adapter mAdapter;
    /**
     * lockUserList edits this list in place and then notifies the adapter built over it.
     */
    List<FQ62UsersBean.DataBean> mList;
    DeviceViewBean mDeviceViewBean;

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // The device bean supplies the epid for the status query and for every user request, and
        // it is passed on to the config screen.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_fq62_users;
    }

    @Override
    public void initView() {
        myActionBar = findView(R.id.myActionBar);
        myActionBar.setRightImg(R.mipmap.icon_area_manager_add);
        myActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                bundle.putSerializable(FQ62UserConfigActivity.KEY_DEVICE_BEAN,mDeviceViewBean);
                // No user bean is put here, which tells the config screen to add rather than
                // update.
                startActivityForResult(FQ62UserConfigActivity.class,bundle,REQUEST_CODE_USER_ADD);
            }
        });
        myLoadStateView = findView(R.id.myLoadStateView);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void viewClickEvent(View view) {

    }

    @Override
    public void initData() {
        //先查询设备状态
        sendMqttSearchDevStatusMsg();
        //界面数据
        myLoadStateView.showLoadStateView(1);
        // initAdapter must run before lockUserList, because lockUserList clears mList, and mList
        // is created here.
        initAdapter();
        lockUserList();
    }

    /**
     * 发送mqtt 指令->查询设备状态
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds the status search request for this device's epid and posts it on the default
        // EventBus with code 4611. Nothing in this screen waits for or reads a reply.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }

    private void initAdapter() {
        mList = new ArrayList<>();
        mAdapter = new FQ62Adapter(R.layout.item_fq62_user, mList);
        // Both the row body and the swipe-revealed delete button report through the single
        // child-click listener below.
        mAdapter.addChildClickViewIds(R.id.ll_content,R.id.tv_del);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The item is read before the switch, so both branches work on the bean at the
                // clicked position.
                DataBean bean = (DataBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.ll_content:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_DEVICE_BEAN,mDeviceViewBean);
                        bundle.putSerializable(KEY_FQ62_USER_BEAN,bean);
                        startActivityForResult(FQ62UserConfigActivity.class, bundle,REQUEST_CODE_USER_UPDATE);
                        break;
                    case R.id.tv_del:
                        // The swipe menu is closed before any other step, including the admin
                        // refusal. getViewByPosition can return null when the row has no bound
                        // view, hence the check.
                        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) adapter.getViewByPosition(position, R.id.sml);
                        if(swipeMenuLayout != null){
                            swipeMenuLayout.quickClose();
                        }
                        // A userType of "1" marks an administrator. Such users are not deleted
                        // from this screen; the toast points the user to the platform instead.
                        if("1".equals(bean.getUserType())){
                            BdToastUtil.show("如需删除管理员，请在平台上操作");
                            return;
                        }
                        //删除用户
                        BdDialogUtil.textDialogBlack(mActivity, String.format("是否删除%s",bean.getAlias()), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BdDialogUtil.cancel();
                                // The row disappears before the server replies. lockUserDelete
                                // reloads the whole list when the server does not confirm, which
                                // brings the row back.
                                adapter.removeAt(position);
                                //服务器删除指令
                                lockUserDelete(bean.getIndex());
                            }
                        });
                        break;
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    //http
    private void lockUserList(){
        // Clearing and notifying first empties the screen before the request, so the fetched rows
        // are appended to an empty list rather than added after the old rows.
        mList.clear();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        AoogeeApi.getInstance().lockUserList(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                // Switches the load state view to state 0 on any success reply. If the status is
                // not "0", the list stays empty. Failures and network errors leave the view in
                // state 1.
                myLoadStateView.showLoadStateView(0);
                FQ62UsersBean bean = (FQ62UsersBean) obj;
                if("0".equals(bean.getStatus())){
                    mList.addAll(bean.getData());
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onFailure(String code, Object obj) {

            }
            @Override
            public void onNetworkError() {

            }
        });
    }

    //http
    private void lockUserDelete(String index){
        // A confirmed delete only shows a toast, since the row was already removed. Every other
        // outcome falls back to lockUserList, so the screen matches the server again.
        AoogeeApi.getInstance().lockUserDelete(mActivity, mDeviceViewBean.getEpid(), index, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object obj) throws Exception {
                EntityBase222 bean = (EntityBase222) obj;
                if("0".equals(bean.getStatus())){
                    BdToastUtil.show("删除成功");
                } else {
                    lockUserList();
                }
            }
            @Override
            public void onFailure(String code, Object obj) {
                lockUserList();
            }
            @Override
            public void onNetworkError() {
                lockUserList();
            }
        });
    }

    /**
     * 测试数据
     */
    private void testData() {
        myLoadStateView.showLoadStateView(0);

        DataBean bean = new DataBean();
        bean.setIndex("1");
        bean.setAuthType("1");
        bean.setUserType("1");//1:admin
        bean.setData("123456");
        bean.setAlias("测试用户1");
        mList.add(bean);

        DataBean other = new DataBean();
        other.setIndex("1");
        other.setAuthType("1");
        other.setUserType("2");
        other.setData("123456");
        other.setAlias("测试用户2");
        mList.add(other);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a reload. Backing out of the config screen sets no
        // result, so the list stays as it is.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_USER_ADD:
                case REQUEST_CODE_USER_UPDATE:
                    lockUserList();
                    break;
            }
        }
    }

    static class FQ62UserBean {
        private String index;          //用户编号
        private String userType;       //用户类型
        private String authType;       //开锁类型
        private String data;           //用户数据
        private String alias;          //用户名字
        private String force;          //是否强制
    }

    /**
     * adapter
     */
    class FQ62Adapter extends BaseQuickAdapter<DataBean, BaseViewHolder> {

        public FQ62Adapter(int layoutResId, List<DataBean> data) {
            super(layoutResId, data);
        }

        /**
         * For example, alias 门厅 with userType "2" and authType "3" gives the title 门厅 (普通用户) and
         * the content 指纹. An unlisted type falls to the default label. Both types must be
         * non-null, because a switch on a null String throws NullPointerException.
         */
        @Override
        protected void convert(BaseViewHolder helper, DataBean item) {
            //1:admin ; 2:common user;3:guest
            String title = "";
            switch (item.getUserType()){
                case "1":
                    title = "管理员";
                    break;
                case "2":
                    title = "普通用户";
                    break;
                case "3":
                    title = "临时用户";
                    break;
                default:
                    title = "用户";
                    break;
            }
            helper.setText(R.id.tv_title, item.getAlias()+String.format(" (%s)",title));
            //1:密码 ; 3:指纹 ;  4:IC卡
            String content = "";
            switch (item.getAuthType()){
                case "1":
                    content = "密码";
                    break;
                case "3":
                    content = "指纹";
                    break;
                case "4":
                    content = "IC卡";
                    break;
                default:
                    content = "开锁";
                    break;
            }
            helper.setText(R.id.tv_content, content);
        }
    }
}
