/*
 * Lists the signed-in user's homes and lets them switch the default home, create or join a home,
 * or open a home's detail screen, where leaving it comes back through onActivityResult. initData
 * reads the stored login record and calls getFamilyList, which fills mList and marks the current
 * home. Picking another home in a popup and confirming it calls changeHome. On success that runs a
 * chain of requests: setDefaultHome, postGetUserLoginInfo, postGetXmlSetting, then
 * postGetMqttInfo. The chain ends in loginSuccessToMain or loginToMainWithoutMac, which start
 * MainActivity and finish this screen. mList backs every popup adapter, and currentHomeBean is the
 * home passed to the detail screen and removed from mList when it is left.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.GetHomeListResBean.HomeListBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.MqttInfoBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FamilyManagerActivity extends BaseSupportActivity {

    /**
     * Request codes sent with startActivityForResult; onActivityResult switches on them to tell
     * the detail, create and join screens apart.
     */
    private static final int REQUEST_CODE_CREATE_HOME = 101;
    private static final int REQUEST_CODE_EXIT = 102;
    private static final int REQUEST_CODE_JOIN_HOME = 103;
    /**
     * A result code from the detail screen, not a request code: onActivityResult drops the current
     * home from mList and opens the centred picker instead of switching to the first remaining
     * home.
     */
    public static final int RESULT_CHANGE_HOME = 104;//不切换为默认家庭代表返回该值
    TextView tvTitle, tvHomeState, tvHomeManager;
    ImageView ivArrow;
    RecyclerView recyclerView;
    /**
     * Shared by both popup pickers, which build a new HomeAdapter over this list each time they
     * open, so additions and removals made here show the next time a picker opens.
     */
    List<HomeListBean> mList = new ArrayList<>();
    /**
     * Holds whichever popup was built last; both picker methods assign it, and the item handlers
     * dismiss it through this field.
     */
    QuickPopupWindow qpwHome;
    HomeAdapter mAdapter;
    /**
     * Set by updateHomeInfo and by the join branch of getFamilyList; stays null until the list
     * loads, and is what tv_manager passes to the detail screen.
     */
    HomeListBean currentHomeBean;

    @Override
    public void onMoonEvent(MessageEvent param) {
        super.onMoonEvent(param);
        // Type 26 carries an updated HomeListBean; the entry with the same homeId is replaced in
        // mList and the header label takes its name. If no id matches, nothing changes.
        if (param.getType() == 26) {
            HomeListBean homeListBean = (HomeListBean) param.getContent();
            for (int i = 0; i < mList.size(); i++) {
                if (homeListBean.getHomeId().equals(mList.get(i).getHomeId())) {
                    mList.set(i, homeListBean);
                    tvHomeState.setText(homeListBean.getHomeName());
                    break;
                }
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_family_manager;
    }

    @Override
    public void initView() {
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findView(R.id.tv_title);
        tvTitle.setText("家庭信息");
        tvHomeState = (TextView) findView(R.id.tv_home_state);
        // The activity itself is the listener for these views; their ids match the cases handled
        // in viewClickEvent.
        tvHomeState.setOnClickListener(this);
        findView(R.id.iv_home_state_arrow).setOnClickListener(this);
        findView(R.id.tv_manager).setOnClickListener(this);
        findView(R.id.tv_create).setOnClickListener(this);
        findView(R.id.tv_join).setOnClickListener(this);
        // The arrow is kept so the dropdown picker can flip it up while open and back down on
        // dismiss.
        ivArrow = findView(R.id.iv_home_state_arrow);
        recyclerView = findView(R.id.recyclerView);
    }

    @Override
    public void initData() {
        LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        String homeId = loginInfo.getHomeId();
        // Falls back to upSn when the stored homeId is empty. If both are empty, getFamilyList
        // takes its empty-id branch and selects the first home returned.
        homeId = StringUtils.isEmpty(homeId) ? loginInfo.getUpSn() : homeId;
        getFamilyList(homeId, false);

    }

    /**
     * Sets the selected flag only on the given bean and never clears it on other entries; callers
     * that need a single selection clear the flags first, as the non-exchange loop in
     * getFamilyList and the dropdown's confirm handler do.
     */
    private void updateHomeInfo(HomeListBean bean) {
        currentHomeBean = bean;
        bean.setSelected(true);
        tvHomeState.setText(bean.getHomeName());
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_home_state_arrow:
            case R.id.tv_home_state:
                showPopupWindowSelectHome();
                break;
            case R.id.tv_join:
                // The join screen's OK result carries "key_home_id", which is used to reload the
                // list and offer the switch.
                startActivityForResult(new Intent(mActivity, FamilyJoinActivity.class), REQUEST_CODE_JOIN_HOME);
                break;
            case R.id.tv_create:
                // The create screen's OK result carries the new home under "key_family_bean".
                startActivityForResult(new Intent(mActivity, FamilyCreateActivity.class), REQUEST_CODE_CREATE_HOME);
                break;
            case R.id.tv_manager:
                Bundle bundle = new Bundle();
                // currentHomeBean may still be null here if the home list has not loaded or held
                // no homes.
                bundle.putSerializable("key_family_bean", currentHomeBean);
                startActivityForResult(FamilyDetailActivity.class, bundle, REQUEST_CODE_EXIT);
                break;
        }
    }

    /**
     * 右上角箭头点击
     */
    private void showPopupWindowSelectHome() {
        // Inflates a new view and adapter on each call, so the list always reflects mList as it is
        // now.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);
        RecyclerView listView = view.findViewById(R.id.recyclerView);
        mAdapter = new HomeAdapter(R.layout.item_main_home_list, mList);
        listView.setAdapter(mAdapter);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine line = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_grey);
        if (drawable != null) line.setDrawable(drawable);
        // The RecyclerView was just inflated, so this guard adds exactly one divider.
        if (listView.getItemDecorationCount() == 0) listView.addItemDecoration(line);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, final int position) {
                final List<HomeListBean> data = (List<HomeListBean>) baseQuickAdapter.getData();
                final HomeListBean bean = data.get(position);
                // Tapping the home that is already selected only closes the popup; no dialog or
                // request follows.
                if (bean.isSelected()) {
                    if (qpwHome != null) qpwHome.dismiss();
                    return;
                }
                // The popup is closed before the confirm dialog opens, so the two are never shown
                // together.
                if (qpwHome != null) qpwHome.dismiss();
                BdDialogUtil.textDialogBlack(mActivity, "切换家庭", "是否切换至" + bean.getHomeName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm every flag is cleared and only the tapped row is marked, so
                        // the list shows one selection before changeHome sends the request.
                        for (int i = 0; i < data.size(); i++) {
                            data.get(i).setSelected(false);
                        }
                        data.get(position).setSelected(true);
                        baseQuickAdapter.notifyDataSetChanged();
                        changeHome(bean);
                        BdDialogUtil.cancel();
                    }
                });
            }
        });
        qpwHome = new QuickPopupWindow.Builder(mActivity)
                .setView(view).setWidthAndHeight(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).create();
        // Restores the down arrow however the popup is closed; the up arrow is set just before it
        // is shown.
        qpwHome.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        // Drops below the home label, aligned to its end edge and lifted 20 pixels.
        qpwHome.showAsDropDown(findView(R.id.tv_home_state), 0, -20, Gravity.END);
    }

    /**
     * 居中弹出家庭选择
     */
    private void showPopupWindowSelectHomeCenter() {
        // The centred variant, opened after the current home has been removed. It has no check for
        // an already-selected row, and outside touches do not close it, so the user has to pick a
        // home.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);
        RecyclerView listView = view.findViewById(R.id.recyclerView);
        HomeAdapter adapter = new HomeAdapter(R.layout.item_main_home_list, mList);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(mActivity));
        RecyclerViewItemLine line = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_grey);
        if (drawable != null) line.setDrawable(drawable);
        if (listView.getItemDecorationCount() == 0) listView.addItemDecoration(line);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                final HomeListBean bean = (HomeListBean) baseQuickAdapter.getData().get(position);
                BdDialogUtil.textDialogBlack(mActivity, "提示", "是否切换至" + bean.getHomeName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        // qpwHome is assigned below before any row can be tapped, so this
                        // dismisses the centred popup built in this call.
                        qpwHome.dismiss();
                        changeHome(bean);
                    }
                });
            }
        });
        qpwHome = new QuickPopupWindow.Builder(mActivity)
                .setView(view).setWidthAndHeight(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).create();
        qpwHome.setOutsideTouchable(false);
        qpwHome.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EXIT:
                if (resultCode == Activity.RESULT_OK) {
                    // Leaving the home succeeded: it is taken out of the list. For example, with
                    // homes [A, B, C] and B left, the list becomes [A, C] and the switch goes to
                    // A.
                    mList.remove(currentHomeBean);
                    if (mList.size() > 0) {
                        changeHome(mList.get(0));
                    } else {
                        // No homes are left: cached area/scene data and home info are cleared, and
                        // the login info reloaded from the server decides where the user goes
                        // next.
                        IndexUtil.getAreaSceneMap().clear();
                        IndexUtil.clearHomeInfo();
                        postGetUserLoginInfo();
                    }
                } else if (resultCode == FamilyManagerActivity.RESULT_CHANGE_HOME) {
                    mList.remove(currentHomeBean);
                    showPopupWindowSelectHomeCenter();
                }
                break;
            case REQUEST_CODE_CREATE_HOME:
                // Only an OK result carries the extra, so any other result returns before data is
                // read.
                if (resultCode != Activity.RESULT_OK) return;
                HomeListBean homeListBean = (HomeListBean) data.getSerializableExtra("key_family_bean");
                // The new home is added to the local list straight away, then the user is asked
                // whether to switch to it.
                mList.add(homeListBean);
                showExchangeWindow(homeListBean);
                break;
            case REQUEST_CODE_JOIN_HOME:
                if (resultCode != Activity.RESULT_OK) return;
                String homeId = data.getStringExtra("key_home_id");
                // isExchange is true, so the reload registers each home and offers a switch to the
                // one with this id.
                getFamilyList(homeId, true);
                break;
        }
    }

    private void showExchangeWindow(final HomeListBean homeBean) {
        BdDialogUtil.textDialogBlack(mActivity, "提示", "是否立即切换至新家庭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming runs the full switch chain in changeHome; declining leaves the
                // current home as it is.
                changeHome(homeBean);
            }
        });
    }


    /**
     * Two modes. With an empty homeId the response is appended and its first home is selected.
     * Otherwise a status of "0" is required, mList is replaced, and the home matching homeId is
     * either offered for a switch (isExchange) or marked as current.
     */
    private void getFamilyList(final String homeId, final boolean isExchange) {
        showLoading();
        AoogeeApi.getInstance().getHomeList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object object) throws Exception {
                loadingDismiss();
                GetHomeListResBean response = (GetHomeListResBean) object;
                if (StringUtils.isEmpty(homeId)) {
                    // This branch appends without clearing the list or checking the status. The
                    // catch below covers a null or empty list, which leaves no current home and a
                    // blank label.
                    mList.addAll(response.getHomeList());
                    try {
                        HomeListBean homeListBean = response.getHomeList().get(0);
                        updateHomeInfo(homeListBean);
                    } catch (NullPointerException | IndexOutOfBoundsException e) {
                    }
                } else {
                    if ("0".equals(response.getStatus())) {
                        mList.clear();
                        mList.addAll(response.getHomeList());
                        if (isExchange) {
                            // Each home is registered in IndexUtil by id. The one whose id equals
                            // the joined homeId becomes current; if none matches, currentHomeBean
                            // keeps its earlier value and that is what the dialog offers.
                            for (int i = 0; i < response.getHomeList().size(); i++) {
                                HomeListBean bean = response.getHomeList().get(i);
                                IndexUtil.setHomeIdFindBean(bean.getHomeId(), bean);
                                IndexUtil.addHomeIdToList(bean.getHomeId());
                                if (homeId.equals(bean.getHomeId())) {
                                    currentHomeBean = bean;
                                }
                            }
                            showExchangeWindow(currentHomeBean);
                            return;
                        } else {
                            // An empty list leaves nothing marked and the label unchanged.
                            if (mList.size() == 0) return;
                            // Clears every flag and marks the match. For example, homeId "h2" with
                            // list [h1, h2] leaves h1 unselected and h2 selected, and the label
                            // shows h2's name.
                            for (int i = 0; i < mList.size(); i++) {
                                mList.get(i).setSelected(false);
                                if (mList.get(i).getHomeId().equals(homeId)) {
                                    updateHomeInfo(mList.get(i));
                                }
                            }
                        }
                    } else {
                        BdToastUtil.show(response.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(String requestCode, Object errorResponse) {
                // Only the fallback text is shown, and a network error is silently ignored.
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    //切换家庭后调用整个程序初始化的方法
    private void changeHome(final HomeListBean homeBean) {
        showLoading("切换中", 5);
        // An empty id is rejected before any request is sent.
        if (StringUtils.isEmpty(homeBean.getHomeId())) {
            BdToastUtil.show("家庭ID为空，请联系技术人员解决");
            return;
        }
        AoogeeApi.getInstance().setDefaultHome(mActivity, homeBean.getHomeId(), new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object object) throws Exception {
                EntityBase222 response = (EntityBase222) object;
                // Status "0" means the server accepted the new default home. The cached area/scene
                // data and home info are then cleared so the login reload below rebuilds them for
                // this home.
                if ("0".equals(response.getStatus())) {
                    updateHomeInfo(homeBean);
                    IndexUtil.getAreaSceneMap().clear();
                    IndexUtil.clearHomeInfo();
                    postGetUserLoginInfo();
                } else {
                    BdToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object errorResponse) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }


    private void postGetUserLoginInfo() {
        // Read before the request because the response does not carry the user id, login name or
        // session id; they are copied over from this stored record.
        final LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object object) throws Exception {
                LoginInfo response = (LoginInfo) object;
                //-1 绑定网关， 成功登陆main页； -2 指定homeId无权限，返回家庭管理页 返回MSG
                if ("0".equals(response.getStatus())) {
                    response.setUserId(loginInfo.getUserId());
                    response.setLoginName(loginInfo.getLoginName());
                    response.setSessionid(loginInfo.getSessionid());
                    String noDataScope = response.getNoDataScope();
                    // noDataScope is a comma-separated list, for example "a,b" becomes ["a", "b"].
                    String[] split = noDataScope.split(",");
                    response.setNoDataScopeList(new ArrayList<>(Arrays.asList(split)));//存要屏蔽的设备类型

                    // MQTT gets the new login info before it is stored. Event 57 is posted, the sn
                    // becomes Constant.DEFAULT_MAC, and then the XML setting is fetched to
                    // continue the chain.
                    MqttTools.getInstance(mActivity).setLoginInfo(response);
                    StoreAppMember.getInstance().setLoginInfo(response, mActivity);
                    EventBus.getDefault().post(new MessageEvent(57, null));
                    Constant.DEFAULT_MAC = response.getSn();
                    postGetXmlSetting();
                } else if ("-1".equals(response.getStatus())) {
                    loadingDismiss();
                    response.setUserId(loginInfo.getUserId());
                    response.setLoginName(loginInfo.getLoginName());
                    response.setSessionid(loginInfo.getSessionid());
                    String noDataScope = response.getNoDataScope();
                    String[] split = noDataScope.split(",");
                    response.setNoDataScopeList(new ArrayList<>(Arrays.asList(split)));//存要屏蔽的设备类型
                    // The record is stored, but MQTT is not given it and no XML or MQTT settings
                    // are fetched on this path.
                    StoreAppMember.getInstance().setLoginInfo(response, mActivity);
                    loginToMainWithoutMac();
                } else if ("-2".equals(response.getStatus())) {
                    loadingDismiss();
                    BdToastUtil.show("无该家庭的权限");
                    // The default home is set back to the stored record's homeId, with no
                    // callback, so no result is handled.
                    AoogeeApi.getInstance().setDefaultHome(mActivity, loginInfo.getHomeId(), null);
                } else {
                    loadingDismiss();
                    BdToastUtil.show(response.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object errorResponse) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * A successful result is handed to postGetMqttInfo; both failure callbacks close the progress
     * dialog and show the loading error text, the server failure one with a "(-3)" suffix.
     */
    private void postGetXmlSetting() {
        AoogeeApi.getInstance().postGetXmlSetting(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object object) {
                HomeBean homeBean = (HomeBean) object;
                postGetMqttInfo(homeBean);
            }

            @Override
            public void onFailure(String requestCode, Object errorResponse) {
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

    private void postGetMqttInfo(final HomeBean homeBean) {
        AoogeeApi.getInstance().postGetMqttInfo(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object object) {
                MqttInfoBean response = (MqttInfoBean) object;
                // A null response or an empty MQTT URL stops the chain with a toast, before
                // anything is stored.
                if (response == null || StringUtils.isEmpty(response.getMqttUrl())) {
                    BdToastUtil.show("获取网关参数错误");
                    return;
                }
                loginSuccessToMain(homeBean, response);
            }

            @Override
            public void onFailure(String requestCode, Object errorResponse) {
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
     * 存完参数，登录成功至mainActivity
     */
    private void loginSuccessToMain(HomeBean homeBean, MqttInfoBean mqttInfoBean) {
        // Marks the app as having a device, saves the home bean and MQTT URL, sets isReLogin, and
        // reinitialises app data before event 27 is posted and MainActivity opens; this screen
        // then finishes.
        MyApplication.getInstance().setHasDevice(true);
        StoreAppMember.getInstance().setHomeBean(homeBean, mActivity);
        StoreAppMember.getInstance().setMqttServerUrl(mqttInfoBean.getMqttUrl(), mActivity);
        MyApplication.isReLogin = true;
        MyApplication.getInstance().initAoogeeData();
        EventBus.getDefault().post(new MessageEvent(27, null));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 存完部分参数，登录成功至mainActivity
     */
    private void loginToMainWithoutMac() {
        // The no-device counterpart: clears the stored home bean and reinitialises app data. Home
        // info is cleared after event 27 is posted, then MainActivity opens and this screen
        // finishes.
        MyApplication.getInstance().setHasDevice(false);
        StoreAppMember.getInstance().setHomeBean(null, mActivity);
        MyApplication.getInstance().initAoogeeData();
        EventBus.getDefault().post(new MessageEvent(27, null));
        IndexUtil.clearHomeInfo();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * An inner class, so it reads mActivity to resolve the check colour.
     */
    class HomeAdapter extends BaseQuickAdapter<HomeListBean, BaseViewHolder> {
        public HomeAdapter(int layoutResId, @Nullable List<HomeListBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeListBean homeBean) {
            helper.setText(R.id.tv, homeBean.getHomeName());
            // The row text's selected state follows the bean's flag.
            setSelected((TextView) helper.getView(R.id.tv), homeBean.isSelected());
            if (homeBean.isSelected()) {
                setColor((ImageView) helper.getView(R.id.iv_check), ContextCompat.getColor(mActivity, R.color.orange));
            } else {
                // A tint of colour 0 is fully transparent, so the check icon disappears on
                // unselected rows.
                setColor((ImageView) helper.getView(R.id.iv_check), 0);
            }
        }

        private void setSelected(TextView tv, boolean b) {
            tv.setSelected(b);
        }

        private void setColor(ImageView view, int id) {
            // The icon's drawable is mutated before tinting, so the tint stays on this view and
            // does not reach other views sharing the same drawable.
            Drawable drawable = view.getDrawable().mutate();
            // Despite its name, id holds a colour int, not a resource id.
            DrawableCompat.setTint(drawable, id);
            view.setImageDrawable(drawable);
        }
    }
}
