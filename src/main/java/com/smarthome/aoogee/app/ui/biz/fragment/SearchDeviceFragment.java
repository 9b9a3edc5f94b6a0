/*
 * Lists every device from every zone by epid and narrows the list as the user searches. initData
 * first gathers all devices into mDeviceList, then builds the adapter over mResult and enables the
 * keyboard search action. A search first puts an exact epid match into mResult, then 1.5 s later
 * adds name or epid substring matches. The adapter and all search steps share the one mResult
 * list, so each step edits it in place and then notifies the adapter. Tapping a row looks the
 * device up by epid again and opens its detail screen either as an activity or as a pushed
 * fragment.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备
 */
public class SearchDeviceFragment extends BaseSupportBackFragment {
    EditText etContent;
    ImageView ivClear;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;
    DeviceAdapter mAdapter;
    /**
     * Every device across all zones, filled once in initData; it is the source for both the
     * empty-query reset and the fuzzy search.
     */
    List<DeviceViewBean> mDeviceList = new ArrayList<>();
    List<DeviceIBean> mSceneList = new ArrayList<>();
    /**
     * Epids currently shown; this same list instance is the adapter's data, so it must be changed
     * in place, never reassigned.
     */
    List<String> mResult = new ArrayList<>();
    /**
     * Created in initData; it delays the fuzzy search, so no search may run before initData.
     */
    Handler mHandler;
    /**
     * Last non-empty query, read by exactSearch now and by vagueSearch when the delayed runnable
     * fires.
     */
    String searchContent; //精确搜索内容

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_search_device;
    }

    @Override
    public void initView(View mRootView) {
        etContent = findView(R.id.et_content);
        // All three click listeners go to viewClickEvent through this fragment.
        etContent.setOnClickListener(this);
        ivClear = findView(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        findView(R.id.tv_search).setOnClickListener(this);
        recyclerView = findView(R.id.recyclerView);
        myLoadStateView = findView(R.id.myLoadStateView);
    }

    @Override
    public void initData() {
        mHandler = new Handler();
        myLoadStateView.showLoadStateView(1);
        // handleData gathers the devices and handleView then builds the list, so the adapter never
        // sees a half-filled mDeviceList.
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Clearing first keeps a repeated load from listing each device twice.
                mDeviceList.clear();
                mSceneList.clear();
                final List<String> zoneList = IndexUtil.getZoneList();
                for (String zoneId : zoneList) {
                    List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByZoneId(zoneId);
                    mDeviceList.addAll(deviceList);
                }
            }

            @Override
            public void handleView() {
                // The adapter is built over the still-empty mResult; filling the shared list
                // afterwards and notifying is what makes rows appear.
                initAdapter();
                for (DeviceViewBean bean : mDeviceList) {
                    mResult.add(bean.getEpid());
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                myLoadStateView.showLoadStateView(0);
                // The search key is wired only here, after the adapter exists, so a keyboard
                // search cannot run against an empty device list.
                etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                        // Only the search action is consumed; returning false leaves any other
                        // editor action to the default handling.
                        switch (i) {
                            case EditorInfo.IME_ACTION_SEARCH:
                                doSearch();
                                hideSoftInput();
                                return true;
                        }
                        return false;
                    }
                });
            }
        });
    }

    private void initAdapter() {
        mAdapter = new DeviceAdapter(mActivity, R.layout.item_search_device, mResult);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The count check stops a second call from stacking another 5-unit spacing decoration.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(5));
        }
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Rows hold only epid strings, so the bean is fetched again from the index; a null
                // result means the epid is no longer indexed and the tap does nothing.
                String epid = (String) adapter.getItem(position);
                DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(epid);
                if (deviceBean != null) {
                    goDeviceDetail(deviceBean);
                }
            }
        });
    }

    /**
     * An empty query restores all epids in mDeviceList order and hides the clear icon; a non-empty
     * query keeps the load state set just above until vagueSearch resets it to 0.
     */
    private void doSearch() {
        String content = etContent.getText().toString();
        myLoadStateView.showLoadStateView(1);
        if (TextUtils.isEmpty(content)) {
            ivClear.setVisibility(View.INVISIBLE);
            mResult.clear();
            for (DeviceViewBean bean : mDeviceList) {
                mResult.add(bean.getEpid());
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            myLoadStateView.showLoadStateView(0);
        } else {
            ivClear.setVisibility(View.VISIBLE);
            searchHandle(content);
        }
    }

    /**
     * 搜索处理：精确搜索优先显示
     */
    private void searchHandle(String content) {
        // Clearing before exactSearch puts an exact match at index 0, and vagueSearch skips epids
        // already listed, so that match stays first.
        mResult.clear();
        searchContent = content;
        exactSearch();
        // Cancelling the pending run leaves one fuzzy pass for the latest query: typing "ab" then
        // "abc" within 1500 ms runs it only for "abc".
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1500);
    }

    /**
     * 精确搜索：当输入完整，精确匹配的epid时
     */
    private void exactSearch() {
        Log.i(TAG, "exactSearch: 精确搜索内容：" + searchContent);
        // Matches only when the whole input equals an indexed epid; partial input finds nothing
        // here.
        DeviceViewBean deviceBean = IndexUtil.getDeviceByEpid(searchContent);
        if (deviceBean != null) {
            mResult.add(deviceBean.getEpid());
        }
        if (mAdapter != null) {
            mAdapter.setSearchContent(searchContent);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One shared instance is needed so removeCallbacks can find and cancel the pending post.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            vagueSearch();
        }
    };

    /**
     * 模糊搜索
     */
    private void vagueSearch() {
        Log.i(TAG, "vagueSearch: 模糊搜索内容：" + searchContent);
        // Matching uses case-sensitive String.contains on name and epid; with query "01", a device
        // named "Lamp01" whose epid also contains "01" is still added once, thanks to the contains
        // check on mResult.
        for (DeviceViewBean bean : mDeviceList) {
            if (bean.getName().contains(searchContent)) {
                if (!mResult.contains(bean.getEpid())) {
                    mResult.add(bean.getEpid());
                }
            }
            if (bean.getEpid().contains(searchContent)) {
                if (!mResult.contains(bean.getEpid())) {
                    mResult.add(bean.getEpid());
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.setSearchContent(searchContent);
            mAdapter.notifyDataSetChanged();
        }
        // Ends the load state that doSearch set to 1 for a non-empty query.
        myLoadStateView.showLoadStateView(0);
    }

    @Override
    public void viewClickEvent(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Emptying the text does not search by itself; the list keeps its last results until
            // the next search.
            case R.id.iv_clear:
                etContent.clearFocus();
                etContent.setText("");
                break;
            case R.id.et_content:
                etContent.clearFocus();
                etContent.requestFocus();
                break;
            case R.id.tv_search:
                doSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 进入设备详情
     */
    protected void goDeviceDetail(DeviceViewBean deviceViewBean) {
        // Inside FullFrameLayoutActivity the detail opens as a new activity with the bean and both
        // flags false; anywhere else a routed fragment is pushed onto this stack.
        if (getActivity() instanceof FullFrameLayoutActivity) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_device_bean", deviceViewBean);
            bundle.putBoolean("is_pop", false);
            bundle.putBoolean("is_preset", false);
            startActivity(FullFrameLayoutActivity.class, bundle);
        } else {
            // The null checks run before RouterUtil, so the router never receives a null bean or
            // etype; a missing route gets the same toast.
            if (deviceViewBean == null || deviceViewBean.getEtype() == null) {
                BdToastUtil.show("暂无此类型设备详情页");
                return;
            }
            BaseSupportBackFragment deviceFragment = RouterUtil.getDeviceFragment(deviceViewBean);
            if (deviceFragment != null) {
                start(deviceFragment);
            } else {
                BdToastUtil.show("暂无此类型设备详情页");
            }
        }
    }

    /**
     * Each item is an epid string; every bind fetches the current bean from the index, so rows
     * show live data.
     */
    static class DeviceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        Context mContext;
        /**
         * An empty value turns highlighting off in convert.
         */
        String searchContent = "";

        public DeviceAdapter(Context context, int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
            mContext = context;
        }

        void setSearchContent(String searchContent) {
            this.searchContent = searchContent;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, final String epid) {
            final DeviceViewBean dev = IndexUtil.getDeviceByEpid(epid);
            if (dev == null) {
                // An unknown epid returns before any view is set, so that row's views are left as
                // they were.
                return;
            }
            //设备类型
            helper.setText(R.id.tv_etype, CommonToolUtils.getDeviceTypeByEtypeModel(dev.getEtype(), ""));
            //设备名称
            String etName = String.format("设备名称：%s;  epid: %s", dev.getName(), dev.getEpid());
            // Every literal occurrence of the query is wrapped in an orange font tag before
            // Html.fromHtml renders it; query "12" turns "epid: A12" into "epid: A<font
            // color=\"#FD6620\">12</font>".
            String et_name = !StringUtils.isEmpty(searchContent) ? etName.replace(searchContent, "<font color=\"#FD6620\">" + searchContent + "</font>") : etName;
            helper.setText(R.id.tv_name, Html.fromHtml(et_name));
            // Fields are joined with <br /> so Html.fromHtml shows one per line; a gateway that
            // cannot be found by MAC is shown as "-".
            String textContent = String.format("epid: %s<br />区域: %s<br />设备型号: %s<br />所属网关: %s<br />所属网关MAC: %s<br />dchan: %s<br />模板: %s",
                    dev.getEpid(), CommonToolUtils.getAreaNameByDevice(dev),
                    CommonToolUtils.getDeviceTypeAndNameByEtypeModel(dev.getEtype(), dev.getModel()),
                    IndexUtil.getGatewayByMac(dev.getGwMac()) == null ? "-" : IndexUtil.getGatewayByMac(dev.getGwMac()).getName(),
                    dev.getGwMac(),
                    dev.getDchan(), dev.getModel());
            String tv_content = !StringUtils.isEmpty(searchContent) ? textContent.replace(searchContent, "<font color=\"#FD6620\">" + searchContent + "</font>") : textContent;
            helper.setText(R.id.tv_content, Html.fromHtml(tv_content));
            //图标
            int etype = dev.getEtype() == null ? -1 : Integer.parseInt(dev.getEtype(), 16);
            // The branches are tried in order, so a device with etype 2 always gets the
            // multi-channel switch icon, whatever its model.
            if (etype == 2) {
                //开关：多通道
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(dev).getImgPath());
            } else if ("0x010A8601".equals(dev.getModel())) {
                //遥控器
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getRemoteControllerIconBeanByDev(dev).getImgPath());
            } else if (etype == 3
                    && !"0x01038601".equals(dev.getModel())) {
                //窗帘
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(dev).getImgPath());
            } else if ("0x01128620".equals(dev.getModel())) {
                // This model's icon is chosen from the device's current value rather than from its
                // type.
                String val = CommonToolUtils.getDoIconVal(dev);
                helper.setImageResource(R.id.iv_icon, CommonToolUtils.getFk20IconBeanByVal(val).getImgPath());
            } else {
                // Every other device falls back to a white icon loaded from assets through Glide.
                String path = CommonToolUtils.getIconByEtypeModelWhite(dev.getEtype(), dev.getModel());
                GlideUtil.loadImageFromAssert(mContext, path, (ImageView) helper.getView(R.id.iv_icon));
            }
        }
    }
}
