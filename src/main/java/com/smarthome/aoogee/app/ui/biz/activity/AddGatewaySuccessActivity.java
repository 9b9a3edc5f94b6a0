/*
 * Shows the outcome of adding gateways as two lists: gateways already joined on this screen and
 * gateways still waiting to be joined, which arrive as a serialized list in the launch bundle.
 * Tapping a pending row's add button sends a join request. On success the row moves from the
 * pending list to the joined list, the activity result is set, and a device XML update is
 * requested. The action bar's right text starts a chained reload: login info, then home XML
 * settings, then MQTT info. If every step succeeds, the results are stored, MainActivity opens and
 * this screen closes; any failing step dismisses the progress dialog and shows a toast.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.GatewayBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.JoinGatewayBean;
import com.norteren.org.testbean.MqttInfoBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.ModelType;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the two gateway lists and wires each to its own adapter, so list changes reach the screen
 * through updateAdapterUI.
 */
public class AddGatewaySuccessActivity extends BaseSupportActivity {

    RecyclerView recyclerView;
    RecyclerView rvGateway;
    MyActionBar myActionBar;
    TextView tvSuccess;
    TextView tvGateway;

    SuccessAdapter mAdapter;
    GatewayAdapter mGatewayAdapter;

    /**
     * Gateways joined during this visit; starts empty and only grows in joinGateway.
     */
    List<GatewayBean> mList = new ArrayList<>();
    /**
     * Replaced in initParams by the bundle's list, and joinGateway removes entries from it. The
     * adapter is built on whichever list object this field holds when initIngAdapter runs, so
     * removals only show if both refer to the same list.
     */
    List<GatewayBean> mIngList = new ArrayList<>();
    /**
     * Mirrors the value last passed to setResult; becomes RESULT_OK after the first successful
     * join.
     */
    int result = 0;

    /**
     * Bundle key for the Serializable List of GatewayBean that fills the pending list.
     */
    public static final String GATEWAY_LIST_DATA = "gatewayListData";

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);

        // Unchecked cast: the extra under this key must be a serializable List whose elements are
        // GatewayBean.
        mIngList = (List<GatewayBean>) bundle.getSerializable(GATEWAY_LIST_DATA);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_gateaway_success;
    }

    @Override
    public void initView() {
        setStatus(AddGatewaySuccessActivity.this, Color.BLACK, false);
        recyclerView = findView(R.id.recyclerView);
        rvGateway = findView(R.id.rv_gateway);
        myActionBar = findView(R.id.myActionBar);
        tvSuccess = findView(R.id.tv_success);
        tvGateway = findView(R.id.tv_gateway);

        // Starts the login, XML and MQTT chain; the dialog shown here is dismissed by every
        // failure branch of that chain.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                BdProgressDialog.show(mActivity, "加载数据中...");
                postGetUserLoginInfo();
            }
        });
    }

    @Override
    public void initData() {
        initAdapter();
    }

    @Override
    public void viewClickEvent(View v) {

    }

    private void initAdapter(){
        initSuccessAdapter();
        initIngAdapter();
    }

    private void initSuccessAdapter(){
        mAdapter = new SuccessAdapter(R.layout.item_add_gateway_success, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Both checks return false, so any DiffUtil-based update would treat every row as removed
        // and re-added. updateAdapterUI uses notifyDataSetChanged, which does not consult this
        // callback.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<GatewayBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull GatewayBean oldItem, @NonNull GatewayBean newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull GatewayBean oldItem, @NonNull GatewayBean newItem) {
                return false;
            }
        });

        // A joined row keeps its add button, but tapping it only shows a toast saying the gateway
        // is already added.
        mAdapter.addChildClickViewIds(R.id.tv_add);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if(view.getId()==R.id.tv_add){
                    BdToastUtil.show("该网关已添加");
                }
            }
        });

    }

    private void initIngAdapter(){
        mGatewayAdapter = new GatewayAdapter(R.layout.item_add_gateway_ing, mIngList);
        rvGateway.setAdapter(mGatewayAdapter);
        rvGateway.setLayoutManager(new LinearLayoutManager(this));

        mGatewayAdapter.addChildClickViewIds(R.id.tv_add);
        mGatewayAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if(view.getId()==R.id.tv_add){
                    GatewayBean des = (GatewayBean) adapter.getItem(position);
                    // The join key prefers self_mac and falls back to mac when self_mac is empty;
                    // e.g. self_mac "" with mac "aa:bb" sends "aa:bb". The adapters use the same
                    // preference for their labels.
                    JoinGatewayBean joinGatewayBean = new JoinGatewayBean(des.getDeviceType(), StringUtils.isEmpty(des.getSelf_mac())?des.getMac():des.getSelf_mac());
                    joinGateway(joinGatewayBean);
                }
            }
        });

    }

    private void joinGateway(JoinGatewayBean bean){
        showLoading();
        AoogeeApi.getInstance().joinGateway(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) throws Exception {
                loadingDismiss();
                EntityBase222 entityBase222 = (EntityBase222) response;
                // Status "0" is success; any other status shows the server's message and leaves
                // both lists unchanged.
                if("0".equals(entityBase222.getStatus())){
                    String devMac = bean.getDevMac();
                    GatewayBean des;
                    // Matches the sent MAC against both MAC fields of each pending entry and moves
                    // only the first match; the break stops the loop right after the index-based
                    // remove, so the shifted indices are never visited.
                    for (int i = 0; i < mIngList.size(); i++) {
                        if(devMac.equals(mIngList.get(i).getSelf_mac())||devMac.equals(mIngList.get(i).getMac())){
                            des = mIngList.get(i);
                            mList.add(des);
                            mIngList.remove(i);
                            break;
                        }
                    }

                    updateAdapterUI();
                    // Tells the caller that at least one gateway was joined; later joins set the
                    // same value again.
                    setResult(Activity.RESULT_OK);
                    result = Activity.RESULT_OK;

                    // Passed a null callback, so the outcome of the XML update is not reported on
                    // this screen.
                    AoogeeApi.getInstance().updateXmlWithDev(mActivity, null);
                }else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object response) {
                loadingDismiss();
                EntityBase222 entity = (EntityBase222) response;
                BdToastUtil.show(entity.getMsg());
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
                BdToastUtil.show(getString(R.string.http_error));
            }
        });
    }

    /**
     * Each header shows only while its list is non-empty; e.g. joining the last pending gateway
     * drops mIngList to size 0 and hides tvGateway, while mList reaches size 1 and shows
     * tvSuccess.
     */
    private void updateAdapterUI(){
        if(mList.size()>0){
            tvSuccess.setVisibility(View.VISIBLE);
        }else {
            tvSuccess.setVisibility(View.GONE);
        }

        if(mIngList.size()>0){
            tvGateway.setVisibility(View.VISIBLE);
        }else {
            tvGateway.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
        mGatewayAdapter.notifyDataSetChanged();
    }

    /**
     * 获取用户登录的后台信息
     */
    private void postGetUserLoginInfo() {

        // Read before the request because the fresh response gets userId, loginName and sessionid
        // copied from this stored copy.
        LoginInfo loginInfot = StoreAppMember.getInstance().getLoginInfo(mActivity);

        AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) throws Exception {

                LoginInfo loginInfo = (LoginInfo) response;

                loginInfo.setUserId(loginInfot.getUserId());
                loginInfo.setLoginName(loginInfot.getLoginName());
                loginInfo.setSessionid(loginInfot.getSessionid());

                // Splits the comma-separated scope string into a mutable list; e.g. "a,b" gives
                // [a, b], and an empty string gives one empty element.
                String[] noDataScopArry = loginInfo.getNoDataScope().split(",");
                ArrayList<String> noDataScopList = new ArrayList<>(Arrays.asList(noDataScopArry));
                loginInfo.setNoDataScopeList(noDataScopList);

                // The merged info goes to MqttTools and storage, and the event below is posted,
                // before the status is checked, so a non-zero status still overwrites the stored
                // login info.
                MqttTools.getInstance(mActivity).setLoginInfo(loginInfo);

                StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);

                EventBus.getDefault().post(new MessageEvent(57, null));

                // Only status "0" continues the chain and sets the global DEFAULT_MAC to the
                // login's sn. Status "-1" just dismisses the dialog, and any other status also
                // shows the server's message.
                if ("0".equals(loginInfo.getStatus())) {
                    if (loginInfo != null)
                        Constant.DEFAULT_MAC = loginInfo.getSn();

                    postGetXmlSetting();//用户登录成功，获取家庭xml配置信息
                } else {
                    BdProgressDialog.dismiss();
                    if (!"-1".equals(loginInfo.getStatus())) {
                        BdToastUtil.show(loginInfo.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String code, Object response) {
                BdProgressDialog.dismiss();
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * Second step of the chain: the HomeBean is not stored here but handed on to postGetMqttInfo.
     * Server failures show the error tip with a "(-3)" suffix.
     */
    private void postGetXmlSetting() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) {

                HomeBean homeBean = (HomeBean) response;

                postGetMqttInfo(homeBean);
            }

            @Override
            public void onFailure(String code, Object response) {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * 获取服务器的配置信息
     *
     * @param homeBean
     */
    private void postGetMqttInfo(final HomeBean homeBean) {

        // Third step: continues only when a response arrives whose MQTT URL is non-empty.
        AoogeeApi.getInstance().postGetMqttInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) {
                MqttInfoBean mqttInfoBean = (MqttInfoBean) response;

                // A null bean or an empty URL stops the chain with a parameter-error toast.
                if (mqttInfoBean != null && !StringUtils.isEmpty(mqttInfoBean.getMqttUrl())) {
                    loginSuccessToMain(homeBean, mqttInfoBean);
                } else {
                    BdProgressDialog.dismiss();
                    BdToastUtil.show("获取网关参数错误");
                }
            }

            @Override
            public void onFailure(String code, Object response) {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP + "(-3)");
            }

            @Override
            public void onNetworkError() {
                BdProgressDialog.dismiss();
                BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
            }
        });
    }

    /**
     * Final step: stores the home bean and MQTT URL and marks the app as having a device. It sets
     * isReLogin before calling initAoogeeData, then posts event 1. Only after that does it open
     * MainActivity and finish this screen, so a back press does not return here.
     */
    private void loginSuccessToMain(HomeBean homeBean, MqttInfoBean mqttInfoBean) {
        MyApplication.getInstance().setHasDevice(true);
        StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
        StoreAppMember.getInstance().setMqttServerUrl(mqttInfoBean.getMqttUrl(), mActivity);

        MyApplication.isReLogin = true;
        MyApplication.getInstance().initAoogeeData();
        EventBus.getDefault().post(new MessageEvent(1, null));

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Renders joined gateways: an icon chosen by device type and model, plus the label "type:
     * MAC".
     */
    class SuccessAdapter extends BaseQuickAdapter<GatewayBean, BaseViewHolder> {

        public SuccessAdapter(int layoutResId, @Nullable List<GatewayBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, GatewayBean gatewayBean) {
            // The model is looked up under the upper-cased device type, and that model and the
            // type pick the white icon asset that Glide loads.
            String url = CommonToolUtils.getIconByEtypeModelWhite(gatewayBean.getDeviceType(), ModelType.modelMap.get(gatewayBean.getDeviceType().toUpperCase()));
            GlideUtil.loadImageFromAssert(mActivity, url, (ImageView) holder.getView(R.id.iv));

            // The label uses self_mac when it is non-empty, otherwise mac, upper-cased in both
            // cases.
            if(StringUtils.isEmpty(gatewayBean.getSelf_mac())){
                holder.setText(R.id.tv_name, gatewayBean.getDeviceType() + ": " + gatewayBean.getMac().toUpperCase());
            }else {
                holder.setText(R.id.tv_name, gatewayBean.getDeviceType() + ": " + gatewayBean.getSelf_mac().toUpperCase());
            }
        }
    }

    /**
     * Renders pending gateways like SuccessAdapter, but its label puts two spaces after the colon.
     */
    class GatewayAdapter extends BaseQuickAdapter<GatewayBean, BaseViewHolder> {

        public GatewayAdapter(int layoutResId, @Nullable List<GatewayBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, GatewayBean gatewayBean) {
            String url = CommonToolUtils.getIconByEtypeModelWhite(gatewayBean.getDeviceType(), ModelType.modelMap.get(gatewayBean.getDeviceType().toUpperCase()));
            GlideUtil.loadImageFromAssert(mActivity, url, (ImageView) holder.getView(R.id.iv));


            // Same MAC preference as the join request, so the label shows the MAC that joinGateway
            // will send.
            if(StringUtils.isEmpty(gatewayBean.getSelf_mac())){
                holder.setText(R.id.tv_name, gatewayBean.getDeviceType() + ":  " + gatewayBean.getMac().toUpperCase());
            }else {
                holder.setText(R.id.tv_name, gatewayBean.getDeviceType() + ":  " + gatewayBean.getSelf_mac().toUpperCase());
            }
        }
    }
}
