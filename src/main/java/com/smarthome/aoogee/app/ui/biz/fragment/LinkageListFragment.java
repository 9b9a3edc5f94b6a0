/*
 * Shows the current home's linkage rules in a three-column grid, fetched from the server through
 * AoogeeApi and mirrored into the LinkageList cached by StoreAppMember. initData wires
 * pull-to-refresh, sets the home name, sends the list request and builds the adapter; the response
 * arrives later through a callback and is pushed into the grid by updateLinkage. Edit permission
 * from CommonToolUtils gates the add button, item taps, enable toggles and long-press deletion.
 * MessageEvent codes and an OK result from LinkageAddOrEditFragment trigger reloads.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONException;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.LinkageBean;
import com.norteren.org.testbean.LinkageList;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.adapter.LinkageListAdapter;
import com.smarthome.aoogee.app.ui.biz.fragment.linkage.LinkageAddOrEditFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdProgressDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 联动的列表界面
 */
public class LinkageListFragment extends BaseSupportFragment {
    /**
     * Pull-to-refresh container; load-more is switched off in initData, so only the refresh
     * gesture is used.
     */
    SmartRefreshLayout srl;

    TextView tvHome;
    ImageView ivLoading;
    TextView tvTitle;
    RelativeLayout rlRight;
    ImageView ivAdd;
    RecyclerView rvLinkage;
    /**
     * Null until initAdapter runs; updateLinkage checks it before handing over a new list.
     */
    LinkageListAdapter mAdapter;
    /**
     * Load state codes as used here: 1 while a request is in flight, 2 for an empty list or a JSON
     * parse failure, 3 after a failed request or network error, 0 when items are shown.
     */
    MyLoadStateView mMyLoadStateView;

    /**
     * Sent with startForResult when opening the add/edit screen; onFragmentResult reloads the list
     * only for this code with RESULT_OK.
     */
    private final int CODE_REQUEST_ADD_LINKAGE = 101;

    /**
     * List given to the adapter when it is built; the refresh handler clears it and a successful
     * delete removes from it before the cache is rewritten.
     */
    List<LinkageBean> linkageBeans = new ArrayList<>();

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_linkage_list;
    }

    /**
     * Codes 10 and 57 rerun the whole initData, which also rebuilds the adapter; 26 only refreshes
     * the home name; 4405 re-checks edit permission for the add button.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        if (event.getType() == 10) {
            initData();
        } else if (event.getType() == 27) {
        } else if (event.getType() == 26) {
            updateHomeInfoUI();
        } else if (event.getType() == 57) {
            initData();
        } else if (event.getType() == 58) {
            boolean localHardwareStatus = (boolean) event.getContent();
        }else if (event.getType() == 4405) {
            // Add button follows the account's edit permission, the same check made at the end of
            // initData.
            if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
                rlRight.setVisibility(View.VISIBLE);
            } else {
                rlRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
    }

    @Override
    public void initView(View view) {
        tvTitle = findView(R.id.tv_title);
        // Takes the fourth entry of home_tab_name, so that array must have at least four items.
        String[] titles = getResources().getStringArray(R.array.home_tab_name);
        tvTitle.setText(titles[3]);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls only when there is something to scroll to.
                if(linkageBeans.size()>0){
                    rvLinkage.smoothScrollToPosition(0);
                }
            }
        });

        rlRight = findView(R.id.view_top_right3);
        // Shown by default here; initData later hides it again if the account lacks edit
        // permission.
        rlRight.setVisibility(View.VISIBLE);
        ivAdd = findView(R.id.iv_top_right3);
        // This fragment is the listener; viewClickEvent switches on the view id to handle it.
        ivAdd.setOnClickListener(this);


        rvLinkage = findView(R.id.recyclerView);
        mMyLoadStateView = findView(R.id.myLoadStateView);

        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity mActivity = getActivity();
                // The drawer opens only when the host is MainActivity; other hosts ignore the tap.
                if (mActivity instanceof MainActivity) {
                    ((MainActivity) mActivity).getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });

        srl = findView(R.id.srl);
        tvHome = findView(R.id.tv_home);
        tvHome.setOnClickListener(this);
        ivLoading = findView(R.id.iv_loading);


    }

    @Override
    public void initData() {
        mMyLoadStateView.showLoadStateView(1);
        // Only pull-to-refresh is used; there is no paging.
        srl.setEnableLoadMore(false);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Ends the refresh spinner after a fixed 1000 ms delay, independent of when the
                // request actually finishes.
                refreshLayout.finishRefresh(1000);

                // Clears and redraws first so stale items vanish while the new request runs.
                linkageBeans.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                postGetLinkageList();
            }
        });


        updateHomeInfoUI();

        // The request is asynchronous, so initAdapter runs before its callback; by then mAdapter
        // is set and updateLinkage can pass the fetched list into it.
        try {
            postGetLinkageList();
            initAdapter();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Users without edit permission get no add button.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            rlRight.setVisibility(View.VISIBLE);
        } else {
            rlRight.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the home id from login info, falling back as the inline note says, and shows its
     * name; an unknown id or a NullPointerException anywhere in the lookup both show the default
     * label "我的家".
     */
    private void updateHomeInfoUI(){
        try {
            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            String currentEffectHomeId = loginInfo.getHomeId();
            //为空，使用网关sn
            if (StringUtils.isEmpty(currentEffectHomeId)) {
                currentEffectHomeId = loginInfo.getUpSn();
            }
            GetHomeListResBean.HomeListBean homeListBean = IndexUtil.getHomeBeanByHomeId(currentEffectHomeId);
            if (homeListBean != null) {
                tvHome.setText(homeListBean.getHomeName());
            }else{
                tvHome.setText("我的家");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            tvHome.setText("我的家");
        }
    }
    /**
     * Builds a fresh adapter over linkageBeans each call; taps are registered on the point icon
     * and the item body, long presses on the body only.
     */
    private void initAdapter() {
        mAdapter = new LinkageListAdapter(R.layout.item_linkage_list, linkageBeans);
        mAdapter.addChildClickViewIds(R.id.iv_point, R.id.view_grid_content);//添加的子listener
        mAdapter.addChildLongClickViewIds(R.id.view_grid_content);
        //Adapter的子view点击事件
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Without edit permission taps do nothing, so neither edit nor toggle happens.
                if (!CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    return;
                }
                LinkageBean mLinkageBean = (LinkageBean) adapter.getItem(position);
                switch (view.getId()) {
                    // Opens the edit screen with the zone for the first zone id and the tapped
                    // bean, keyed as LinkageAddOrEditFragment expects; the result returns through
                    // onFragmentResult.
                    case R.id.view_grid_content:
                        LinkageAddOrEditFragment fragment = new LinkageAddOrEditFragment();
                        ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(0));
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_zone_bean", zoneBean);
                        bundle.putSerializable("key_bean_setsceneresultbean", mLinkageBean);
                        fragment.setArguments(bundle);
                        startForResult(fragment, CODE_REQUEST_ADD_LINKAGE);
                        break;
                    case R.id.iv_point:
                        // Flips the flag: "1" becomes "0", and any other value, null included,
                        // becomes "1"; the bean is changed in place before the request is sent.
                        mLinkageBean.setEnable("1".equals(mLinkageBean.getEnable()) ? "0" : "1");
                        modifyLinkageEnable(mLinkageBean);
                        break;
                }
            }
        });

        mAdapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returns true so the long press is consumed even when the account cannot edit.
                if (!CommonToolUtils.getAccountHasEditPer(mActivity)) {
                    return true;
                }
                LinkageBean linkageBean = (LinkageBean) adapter.getItem(position);
                if (view.getId() == R.id.view_grid_content) {
                    // Deletion runs only after the user confirms with "是" in this dialog.
                    BdDialogUtil.showNormalTextTipDialog(mActivity, "温馨提醒", "是否删除该自动",
                            "是", "否", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BdDialogUtil.cancel();
                                    BdProgressDialog.show(mActivity);
                                    AoogeeApi.getInstance().postDeleteLinkage(linkageBean.getId(), mActivity, new RequestCallBack() {
                                        @Override
                                        public void onSuccess(String msgUri, Object responseResult) throws Exception {
                                            BdProgressDialog.dismiss();
                                            BdProgressDialog.dismiss();
                                            EntityBase222 entityInfo = (EntityBase222) responseResult;
                                            // Status "0" marks success: the item is removed from
                                            // the local list, the cache is rewritten from that
                                            // same list, and the grid redraws; any other status
                                            // shows the server message.
                                            if ("0".equals(entityInfo.getStatus())) {
                                                linkageBeans.remove(linkageBean);
                                                LinkageList linkageList = new LinkageList(linkageBeans);
                                                StoreAppMember.getInstance().setLinkage(linkageList, mActivity);
                                                mAdapter.notifyDataSetChanged();
                                            } else {
                                                BdToastUtil.show(entityInfo.getMsg());
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msgUri, Object responseResult) {
                                            BdProgressDialog.dismiss();
                                            BdToastUtil.show("删除失败，请重试");
                                        }

                                        @Override
                                        public void onNetworkError() {
                                            BdProgressDialog.dismiss();
                                            BdToastUtil.show(AppConfig.LODING_ERROR_TIP);
                                        }
                                    });
                                }
                            });
                }
                return true;
            }
        });
        rvLinkage.setAdapter(mAdapter);
        // initAdapter can run repeatedly (every initData), so the spacing decoration is added only
        // once instead of stacking on each reload.
        if (rvLinkage.getItemDecorationCount() == 0) {
            rvLinkage.addItemDecoration(new SpaceItemDecoration(8));
        }
        // Three items per row.
        rvLinkage.setLayoutManager(new GridLayoutManager(mActivity, 3));
    }

    /**
     * Shows loading, then asks the server for the list; on success the result is cast to a
     * LinkageBean list, saved to the StoreAppMember cache, and shown through updateLinkage.
     */
    private void postGetLinkageList() {
        mMyLoadStateView.showLoadStateView(1);
        AoogeeApi.getInstance().postGetLinkageList(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String msgUri, Object responseResult) {
                try {
                    List<LinkageBean> linkageList = (List<LinkageBean>) responseResult;
                    LinkageList linkage = new LinkageList();
                    linkage.setLinkageList(linkageList);
                    StoreAppMember.getInstance().setLinkage(linkage, mActivity);
                    updateLinkage(linkageList);
                } catch (JSONException e) {
                    mMyLoadStateView.showLoadStateView(2);
                }
            }

            @Override
            public void onFailure(String msgUri, Object responseResult) {
                BdToastUtil.show("失败，请联系技术人员处理");
                mMyLoadStateView.showLoadStateView(3);
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show(getResources().getString(R.string.loding_error_tip));
                mMyLoadStateView.showLoadStateView(3);
            }
        });
    }

    /**
     * The parameter shadows the field, so the fetched list goes to the adapter without touching
     * linkageBeans here; the empty check picks state 2 or 0.
     */
    private void updateLinkage(List<LinkageBean> linkageBeans) {
        if (mAdapter != null) {
            mAdapter.setList(linkageBeans);
        }
        if (linkageBeans.isEmpty()) {
            mMyLoadStateView.showLoadStateView(2);
        } else {
            mMyLoadStateView.showLoadStateView(0);
        }
    }

    /**
     * Sends every field of the bean, with its already-flipped enable flag, to the modify endpoint;
     * on success the cached list is updated to match.
     */
    private void modifyLinkageEnable(LinkageBean mLinkageBean) {
        AoogeeApi.getInstance().postModifyLinkage(mLinkageBean.getEnable(), mLinkageBean.getId(), mLinkageBean.getName(), mLinkageBean.getFloorId(),
                mLinkageBean.getAreaId(), mLinkageBean.getIfCt(), mLinkageBean.getIfctDsc(), mLinkageBean.getIfCs(),
                mLinkageBean.getIfcsDsc(), mLinkageBean.getEps(), mLinkageBean.getEpsDsc(), mLinkageBean.getMsgType(),
                mLinkageBean.getAlarm(), mLinkageBean.getEpids(), false, mLinkageBean.getOid(), mLinkageBean.getVal(), mLinkageBean.getCmdEpid(), mLinkageBean.getIfSn(), String.valueOf(mLinkageBean.getAlid()), mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String msgUri, Object responseResult) throws Exception {
                        // Reloads the cache and takes the list it returns for the first zone id,
                        // then replaces the entry whose id matches the toggled bean.
                        LinkageList linkage = StoreAppMember.getInstance().getLinkage(mActivity);
                        List<String> zoneList = IndexUtil.getZoneList();
                        List<LinkageBean> linkageBeans = linkage.getLinkageList(zoneList.get(0));
                        for(int i = 0; i<linkageBeans.size(); i++){
                            if(linkageBeans.get(i).getId().equals(mLinkageBean.getId())){
                                linkageBeans.set(i, mLinkageBean);
                                // Ids are treated as unique; only the first match is replaced.
                                break;
                            }
                        }
                        // Writes the changed cache back before redrawing the grid.
                        StoreAppMember.getInstance().setLinkage(linkage, mActivity);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msgUri, Object responseResult) {
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
    }

    @Override
    public void viewClickEvent(View view) {
        // Gateway count, read once and used by both buttons below.
        int size = IndexUtil.getGatewayEpidList().size();
        switch (view.getId()) {
            case R.id.tv_home:
                // The home manager opens unless there are both no gateways and no home ids.
                if (size == 0 && IndexUtil.getHomeIdList().size() == 0) {
                    MyApplication.getInstance().showNoGateway();
                    return;
                }
                startActivity(FamilyManagerActivity.class);
                break;
            case R.id.iv_top_right3:
                // A Bluetooth connection blocks adding, even when gateways exist.
                if (CommonToolUtils.isBleConnect()) {
                    BdToastUtil.show("暂不支持该功能，该功能需添加网关使用");
                    return;
                }
                // Adding needs at least one gateway.
                if (size == 0) {
                    MyApplication.getInstance().showNoGateway();
                    return;
                }
                LinkageAddOrEditFragment fragment = new LinkageAddOrEditFragment();
                // With an empty zone list get(0) throws IndexOutOfBoundsException; it is caught
                // and the add screen simply doesn't open.
                try {
                    //判断是否有区域
                    ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(0));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_zone_bean", zoneBean);
                    fragment.setArguments(bundle);

                    startForResult(fragment, CODE_REQUEST_ADD_LINKAGE);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Loads the rotate animation, sets restart repeat mode and makes the image visible before
     * starting it.
     */
    private void startAnimationOnce(ImageView iv) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        animation.setRepeatMode(ValueAnimator.RESTART);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(animation);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_ADD_LINKAGE && resultCode == Activity.RESULT_OK) {
            // Any confirmed add or edit reloads the whole list from the server.
            postGetLinkageList();
        }
    }

    @Override
    public void pop() {

    }

    /**
     * Shows and spins the loading image with round_rotate.
     */
    public void startLoadingAnim() {
        startAnimation(ivLoading, R.anim.round_rotate);
    }

    public void stopLoadingAnim() {
        stopAnimation(ivLoading);
    }

    /**
     * Makes the image visible and starts the loaded animation; stopAnimation undoes both steps.
     */
    public void startAnimation(ImageView imageView, int roundRotate) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, roundRotate);
        animation.setRepeatMode(ValueAnimator.INFINITE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(animation);
    }

    public void stopAnimation(ImageView imageView) {
        // Clears the animation before hiding, so nothing keeps running on the hidden view.
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }

}
