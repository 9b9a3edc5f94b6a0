/*
 * Builds a screen listing devices from every zone, lets the user filter them by zone and device
 * type, tick which ones belong to a chosen gateway, and send that selection to the server.
 * initData first flattens the zone device lists into mDataList in handleData, then in handleView
 * fetches the saved per-gateway selections into gwMac_epidsMap, ticks the default gateway's saved
 * devices and fills mFilterList. Selection flags live on the bean objects themselves, so mDataList
 * and mFilterList share them: a tick made in the filtered view is seen by the count and by saving.
 * Counting and saving always walk mDataList, so ticks hidden by the current filter still count and
 * are still sent. The zone, type and gateway popups all reuse the single qpw field.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.HomeBridgeReqBean;
import com.norteren.org.http.response.HomeBridgeResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyActionBar;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeBridgeFragment extends BaseSupportBackFragment {

    /**
     * Gateway devices whose model is one of two fixed codes; filled by initAdapter and shown in
     * the gateway popup, where the first entry becomes the default gateway.
     */
    List<DeviceViewBean> gatewayList = new ArrayList<>();
    /**
     * Zone ids offered in the zone popup, with "0" (all zones) always at index 0.
     */
    List<String> zoneIdList = new ArrayList<>();
    /**
     * Distinct etype strings found in mDataList, in first-seen order, with "0" (all types) placed
     * at index 0.
     */
    List<String> mEtypes = new ArrayList<>();

    /**
     * Every listable item, a mix of whole devices (DeviceViewBean) and sub-entries (DeviceIBean);
     * being typed as Object, every loop over it must branch on instanceof for both kinds.
     */
    List<Object> mDataList = new ArrayList<>();
    /**
     * The list handed to DeviceAdapter as its data; updateFilterList rewrites it in place and then
     * hands it back through setList.
     */
    List<Object> mFilterList = new ArrayList<>();

    DeviceAdapter mAdapter;

    MyActionBar myActionBar;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;

    TextView tvArea, tvEtype, tvGateway, tvCount;
    ImageView ivAreaArrow, ivEtypeArrow, ivGateway, ivSelectedAll;

    /**
     * "0" in currentZoneId or currentEtype means no restriction; currentGwMac stays unset until
     * updateDefault or a gateway pick, and saveHandle refuses to run while it is empty.
     */
    String currentZoneId, currentGwMac, currentEtype, total;  // Current filter, gateway and device total
    boolean selectedAll;  // "Select all" checkbox state
    QuickPopupWindow qpw;  // popupWindow

    /**
     * Gateway MAC to saved accessory ids; a whole device is keyed by its epid and a sub-entry by
     * "epid_val". Filled from the server on load and updated after each successful save.
     */
    Map<String, List<String>> gwMac_epidsMap = new HashMap<>();


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_home_bridge;
    }

    @Override
    public void initView(View rootView) {
        // Binds the action bar, load-state view and device grid, then wires the filter bars;
        // clicks on the bars and on select-all reach viewClickEvent through this fragment as the
        // listener.
        myActionBar = findView(R.id.myActionBar);
        myLoadStateView = findView(R.id.myLoadStateView);
        recyclerView = findView(R.id.recyclerView);

        myActionBar.setTitle("HomeKit配置");
        myActionBar.setRightText("保存");
        myActionBar.showTextRight();
        // The right-hand save text only opens a confirmation dialog; saveHandle runs only after
        // the user confirms, and the dialog is closed first.
        myActionBar.setRightTextClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                BdDialogUtil.textDialogBlack(mActivity, "是否保存?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        saveHandle();
                    }
                });
            }
        });

        findView(R.id.ll_area).setOnClickListener(this);
        tvArea = findView(R.id.tv_area);
        ivAreaArrow = findView(R.id.iv_area_arrow);
        findView(R.id.ll_etype).setOnClickListener(this);
        tvEtype = (TextView) findView(R.id.tv_etype);
        ivEtypeArrow = (ImageView) findView(R.id.iv_etype_arrow);
        findView(R.id.ll_gateway).setOnClickListener(this);
        tvGateway = (TextView) findView(R.id.tv_gateway);
        ivGateway = (ImageView) findView(R.id.iv_arrow_gateway);

        findView(R.id.ll_select_all).setOnClickListener(this);
        ivSelectedAll = (ImageView) findView(R.id.iv_selected_all);
        tvCount = (TextView) findView(R.id.tv_count);
    }

    @Override
    public void initData() {
        handleTimeConsumingOperation(new TimeConsumingOperationListener() {
            @Override
            public void handleData() {
                // Both filters start at "0" (all), matching index 0 of zoneIdList and mEtypes.
                // total is a fixed string used only as the denominator of the count text; it is
                // not computed from mDataList.
                currentEtype = "0";
                currentZoneId = "0";
                total = "149";
                // Walks every zone's device list, keeping only visible devices of the handled
                // types; selections are reset to false so ticks come only from the saved server
                // data.
                List<String> zoneList = IndexUtil.getZoneList();
                for (String id : zoneList) {
                    ZoneBean zoneBean = IndexUtil.getZoneBeanByZoneId(id);
                    List<DeviceViewBean> deviceList = zoneBean.getDeviceList();  // Device set of the current zone/room
                    for (DeviceViewBean b : deviceList) {
                        if ("1".equals(b.getHidden())) continue;  // Hidden device

                        // etype is a hex string, so "0e" parses to 14; an etype that is not valid
                        // hex throws NumberFormatException here and aborts the load.
                        int etype = Integer.parseInt(b.getEtype(), 16);
                        switch (etype) {
                            // Type 1 devices are not listed themselves; their sub-entries are, and
                            // each is saved later under an "epid_val" id.
                            case 1:
                                // Each sub-device is listed on its own
                                List<DeviceIBean> lightList = b.getDeviceCmdBean().getmDeviceIList();
                                for (DeviceIBean lightBean : lightList) {
                                    lightBean.setSelected(false);
                                }
                                mDataList.addAll(b.getDeviceCmdBean().getmDeviceIList());
                                break;
                            case 2:
                                // Four specific model codes of type 2 are left out; every other
                                // type 2 device is listed whole.
                                if ("0x01028605".equals(b.getModel()) || "0x01028604".equals(b.getModel())) {
                                    break;
                                }
                                if ("0x01028705".equals(b.getModel()) || "0x01028704".equals(b.getModel())) {
                                    break;
                                }
                                b.setSelected(false);
                                mDataList.add(b);
                                break;
                            // Types 3, 4 and 14 are listed whole; every other type falls to
                            // default and is not listed.
                            case 3:
                            case 4:
                            case 14:
                                b.setSelected(false);
                                mDataList.add(b);
                                break;
                            default:
                                break;
                        }
                    }
                }

                // Must run after mDataList is filled, because initAdapter builds the type list
                // from it.
                initAdapter();
            }

            @Override
            public void handleView() {
                // Attaches the adapter built in handleData, laid out as a two-column grid.
                recyclerView.setAdapter(mAdapter);
                recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

                // loading Data
                myLoadStateView.showLoadStateView(1);
                // updateDefault is called right after this request is issued, so if the reply
                // arrives later, currentGwMac already holds the first gateway's MAC and onSuccess
                // ticks that gateway's saved devices.
                AoogeeApi.getInstance().homeBridgeList(mActivity, new RequestCallBack() {
                    @Override
                    public void onSuccess(String host, Object t) throws Exception {
                        HomeBridgeResBean b = (HomeBridgeResBean) t;
                        if ("0".equals(b.getStatus())) {
                            List<HomeBridgeResBean.HomeBridgeBean> homeBridge = b.getHomeBridge();
                            for (HomeBridgeResBean.HomeBridgeBean bean : homeBridge) {
                                // Accessories arrive as one comma-separated string, e.g. "a1,b2_3"
                                // becomes ["a1", "b2_3"], the same format saveHandle sends.
                                String[] s = bean.getAccessories().split(",");
                                gwMac_epidsMap.put(bean.getGwMac(), Arrays.asList(s));
                            }

                            // Saved ticks are applied only when status is "0"; otherwise the map
                            // stays empty and the count shows "-".
                            updateSelectedState(currentGwMac);
                        }

                        // The list is shown with both filters at "all" on every path (success with
                        // any status, failure, network error), and updateFilterList also switches
                        // off the loading state set above.
                        updateFilterList();
                    }

                    @Override
                    public void onFailure(String s, Object t) {
                        updateFilterList();
                    }

                    @Override
                    public void onNetworkError() {
                        updateFilterList();
                    }
                });

                updateDefault();
            }
        });
    }

    private void initAdapter() {
        // Clears the derived lists first so that a repeated call does not append duplicates.
        gatewayList.clear();
        zoneIdList.clear();
        mEtypes.clear();
        mFilterList.clear();

        // gateway
        for (String epid : IndexUtil.getGatewayEpidList()) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) continue;
            if ("0x01FD86A1".equals(deviceViewBean.getModel()) || "0x01FD87A1".equals(deviceViewBean.getModel())) {
                gatewayList.add(deviceViewBean);
            }
        }

        // zoneId
        zoneIdList.add("0"); // All area
        zoneIdList.addAll(IndexUtil.getZoneList());

        // etype, distinct
        for (Object o : mDataList) {
            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                if (!mEtypes.contains(bean.getEtype())) {
                    mEtypes.add(bean.getEtype());
                }
            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                if (!mEtypes.contains(bean.getEtype())) {
                    mEtypes.add(bean.getEtype());
                }
            }
        }
        // All Etypes
        if (!mEtypes.contains("0")) {
            mEtypes.add(0, "0");
        }

        // mFilterList is still empty here; it is filled by updateFilterList once the server call
        // returns.
        mAdapter = new DeviceAdapter(mActivity, R.layout.item_home_bridge, mFilterList);
        // Tapping toggles the flag on the bean itself, the same object held in mDataList, so the
        // count and saveHandle see it; only the tapped row is redrawn.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof DeviceViewBean) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) item;
                    deviceViewBean.setSelected(!deviceViewBean.isSelected());

                } else if (item instanceof DeviceIBean) {
                    DeviceIBean deviceIBean = (DeviceIBean) item;
                    deviceIBean.setSelected(!deviceIBean.isSelected());

                }
                adapter.notifyItemChanged(position);
                updateCountUI();
            }
        });

        // Long press opens a detail page for whole devices when RouterUtil has one, otherwise
        // shows a toast; sub-entries always get the toast. Returning true consumes the press.
        mAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                Object item = adapter.getItem(position);
                if (item instanceof DeviceViewBean) {
                    DeviceViewBean deviceViewBean = (DeviceViewBean) item;
                    BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(deviceViewBean);
                    if (fragment != null)
                        start(fragment);
                    else {
                        BdToastUtil.show("暂无此类型设备详情页");
                    }
                } else if (item instanceof DeviceIBean) {
                    BdToastUtil.show("暂无此类型设备详情页");
                }

                return true;
            }
        });
    }

    // Mark the devices saved for the given gateway as selected
    private void updateSelectedState(String gwMac) {
        // With no saved data at all, the count shows "-" as the selected number and existing ticks
        // are left untouched.
        if (gwMac_epidsMap == null || gwMac_epidsMap.isEmpty()) {
            tvCount.setText(String.format("已选择 %s/%s台设备", "-", total));
            return;
        }
        // An empty MAC also leaves the current ticks as they are.
        if (StringUtils.isEmpty(gwMac)) return;

        // Clears every tick first so switching gateways does not carry ticks over from the
        // previous one, including unsaved ones.
        for (Object o : mDataList) {
            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                bean.setSelected(false);
            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                bean.setSelected(false);
            }
        }

        List<String> epids = gwMac_epidsMap.get(gwMac);
        // A gateway with no saved entry ends with nothing ticked; the count text is not refreshed
        // on this path.
        if (epids == null) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            return;
        }

        // For each saved id, the first matching item is ticked and the search stops; e.g. saved
        // "ab12_2" matches a sub-entry with epid "ab12" and val "2". Ids with no matching item are
        // ignored.
        for (String s : epids) {
            for (Object o : mDataList) {
                if (o instanceof DeviceViewBean) {
                    DeviceViewBean bean = (DeviceViewBean) o;
                    if (s.equals(bean.getEpid())) {
                        bean.setSelected(true);
                        break;
                    }
                } else if (o instanceof DeviceIBean) {
                    DeviceIBean bean = (DeviceIBean) o;
                    if (s.equals(String.format("%s_%s", bean.getEpid(), bean.getVal()))) {
                        bean.setSelected(true);
                        break;
                    }
                }
            }
        }

        updateCountUI();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    // Default filter
    private void updateFilterList() {
        updateFilterList("0", "0");
    }

    // Filter the device list by zone and device type ("0" means all), and update the data of the adapter
    private void updateFilterList(String zoneId, String etype) {
        // Clearing this list also empties what the adapter currently holds, because the adapter
        // was built on this list.
        mFilterList.clear();

        // Only the all/all case resets both filter labels; other cases keep the labels set by the
        // popup handlers.
        if ("0".equals(zoneId) && "0".equals(etype)) {
            tvArea.setText("全部区域");
            tvEtype.setText("全部设备");
            mFilterList.addAll(mDataList);
        } else {
            for (Object o : mDataList) {
                if (o instanceof DeviceViewBean) {
                    DeviceViewBean bean = (DeviceViewBean) o;
                    String bZoneId = bean.getZoneId();
                    String bEtype = bean.getEtype();
                    // "0" on either side acts as a wildcard, e.g. zoneId "5" with etype "0" keeps
                    // every item in zone 5 of any type. A bean with a null zone id or etype throws
                    // here.
                    if ((bZoneId.equals(zoneId) || "0".equals(zoneId)) && (bEtype.equals(etype) || "0".equals(etype))) {
                        mFilterList.add(o);
                    }
                } else if (o instanceof DeviceIBean) {
                    DeviceIBean bean = (DeviceIBean) o;
                    if ((bean.getZoneId().equals(zoneId) || "0".equals(zoneId)) && (bean.getEtype().equals(etype) || "0".equals(etype))) {
                        mFilterList.add(o);
                    }
                }
            }

        }

        if (mAdapter != null)
            mAdapter.setList(mFilterList);
        // Leaves the loading state entered in handleView.
        myLoadStateView.showLoadStateView(0);
    }

    @Override
    public void viewClickEvent(View v) {
        // Each filter bar opens its own popup anchored at its arrow icon.
        switch (v.getId()) {
            case R.id.ll_area:
                // area
                showAreaPopupWindow(zoneIdList, ivAreaArrow, 0);
                break;

            case R.id.ll_etype:
                // type
                showEtypePopupWindow(mEtypes, ivEtypeArrow, 0);
                break;

            case R.id.ll_gateway:
                // gateway
                showPopupChooseGateway(gatewayList, ivGateway);
                break;

            case R.id.ll_select_all:
                // Select-all flips the flag and applies it only to the items in the current
                // filter; the count still covers all of mDataList. Changing a filter resets this
                // flag to false.
                selectedAll = !selectedAll;
                updateSelectedAll(selectedAll);
                updateCountUI();
                break;

        }
    }

    private void saveHandle() {
        // A gateway must be chosen, since the selection is saved per gateway MAC.
        if (StringUtils.isEmpty(currentGwMac)) {
            BdToastUtil.show("请选择网关");
            return;
        }
        // Collects ticks from mDataList, not mFilterList, so items hidden by the current filter
        // are saved too; the id format matches the one updateSelectedState reads back.
        final List<String> selectedList = new ArrayList<>();
        for (Object o : mDataList) {
            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                if (bean.isSelected()) {
                    selectedList.add(bean.getEpid());
                }
            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                if (bean.isSelected()) {
                    selectedList.add(String.format("%s_%s", bean.getEpid(), bean.getVal()));
                }
            }
        }

        HomeBridgeReqBean headBeanReq = new HomeBridgeReqBean();
        HomeBridgeReqBean.HomeBridgeBean bean = new HomeBridgeReqBean.HomeBridgeBean();
        bean.setGwMac(currentGwMac);
        // Ids are joined with commas, e.g. ["a1", "b2_3"] becomes "a1,b2_3", and sent as one entry
        // for the current gateway.
        String join = TextUtils.join(",", selectedList);
        bean.setAccessories(join);
        headBeanReq.getHomeBridge().add(bean);

        Log.i(TAG, "saveHandle: "+ JSON.toJSONString(headBeanReq));
        AoogeeApi.getInstance().homeBridgeSave(mActivity, headBeanReq, new RequestCallBack() {
            @Override
            public void onSuccess(String myJuId, Object t) throws Exception {
                EntityBase222 b = (EntityBase222) t;
                if ("0".equals(b.getStatus())) {
                    // The local map is updated only on status "0", so switching to another gateway
                    // and back shows the saved ticks without a new fetch. The failure and
                    // network-error callbacks do nothing.
                    gwMac_epidsMap.put(currentGwMac, selectedList);
                    BdToastUtil.show("保存成功");
                }
            }

            @Override
            public void onFailure(String myJuId, Object t) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void updateSelectedAll(boolean selectedAll) {
        // The checkbox icon follows the flag, then every item in the current filter gets that same
        // selection state.
        if (selectedAll) {
            ivSelectedAll.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {
            ivSelectedAll.setImageResource(R.mipmap.icon_checkbox_unsel);
        }

        for (Object o : mFilterList) {
            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                bean.setSelected(selectedAll);
            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                bean.setSelected(selectedAll);
            }
        }

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    // Refresh count results
    private void updateCountUI() {
        // Counts ticked items across all of mDataList, so the number includes ticks hidden by the
        // current filter, e.g. 3 visible plus 2 hidden ticks shows 5.
        int result = 0;
        for (Object o : mDataList) {
            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                if (bean.isSelected()) result += 1;
            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                if (bean.isSelected()) result += 1;
            }
        }

        tvCount.setText(String.format("已选择 %s/%s台设备", result, total));
    }

    // Default gateway
    private void updateDefault() {
        // The first gateway in gatewayList becomes the default; with none, currentGwMac stays
        // unset and saving only shows the choose-gateway prompt.
        if (gatewayList.size() >= 1) {
            updateGateway(gatewayList.get(0));
        }
    }

    // Update the currently selected gw
    private void updateGateway(DeviceViewBean bean) {
        // The label reads "area - name" for the chosen gateway.
        currentGwMac = bean.getGwMac();
        tvGateway.setText(String.format("%s - %s", CommonToolUtils.getAreaNameByDevice(bean), bean.getName()));
    }

    private void showPopupChooseGateway(List<DeviceViewBean> deviceList, final ImageView ivArrow) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView popRecyclerView = view.findViewById(R.id.recyclerView);
        GatewayAdapter adapter = new GatewayAdapter(R.layout.item_main_page_add, deviceList);
        popRecyclerView.setAdapter(adapter);
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Picking a gateway dismisses the popup, records its MAC and replaces the current ticks
        // with that gateway's saved ones, discarding unsaved ticks.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                qpw.dismiss();
                DeviceViewBean item = (DeviceViewBean) adapter.getItem(position);
                updateGateway(item);
                updateSelectedState(item.getGwMac());
            }
        });
        // qpw is reassigned for each popup shown, so the item click above dismisses the popup
        // created here.
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow points up while the popup is open and goes back down in onDismiss.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(ivArrow, -200, 0, Gravity.CENTER);
    }

    // Regionally selected PopupWindow
    private void showAreaPopupWindow(List<String> zoneIdList, final ImageView ivArrow, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView popRecyclerView = view.findViewById(R.id.recyclerView);
        AreaAdapter adapter = new AreaAdapter(R.layout.item_main_page_add, zoneIdList);
        popRecyclerView.setAdapter(adapter);
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Set the line
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        if (popRecyclerView.getItemDecorationCount() == 0) {
            popRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A zone pick keeps the current type filter and resets select-all to unticked,
                // since the newly visible items may differ.
                String zoneId = (String) adapter.getItem(position);
                tvArea.setText(CommonToolUtils.getAreaNameByAreaId(zoneId));
                currentZoneId = zoneId;
                updateFilterList(zoneId, currentEtype);

                selectedAll = false;
                ivSelectedAll.setImageResource(R.mipmap.icon_checkbox_unsel);
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(ivArrow, -200, 0, Gravity.CENTER);
    }

    // Device type of selected PopupWindow
    private void showEtypePopupWindow(List<String> etypeList, final ImageView ivArrow, int i) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left, null);
        RecyclerView popRecyclerView = view.findViewById(R.id.recyclerView);
        EtypeAdapter adapter = new EtypeAdapter(R.layout.item_main_page_add, etypeList);
        popRecyclerView.setAdapter(adapter);
        popRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Set the line
        RecyclerViewItemLine dividerItemDecoration = new RecyclerViewItemLine(mActivity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_f2);
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        if (popRecyclerView.getItemDecorationCount() == 0) {
            popRecyclerView.addItemDecoration(dividerItemDecoration);
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A type pick keeps the current zone filter and, like the zone pick, resets
                // select-all.
                String etype = (String) adapter.getItem(position);
                tvEtype.setText(CommonToolUtils.getDeviceTypeNameByEtype(etype));
                String zoneId = currentZoneId;
                currentEtype = etype;
                updateFilterList(zoneId, etype);

                selectedAll = false;
                ivSelectedAll.setImageResource(R.mipmap.icon_checkbox_unsel);
                qpw.dismiss();
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.ic_arrow_down);
            }
        });
        ivArrow.setImageResource(R.mipmap.ic_arrow_up);
        qpw.showAsDropDown(ivArrow, -200, 0, Gravity.CENTER);
    }

    /**
     * Shows each gateway with the number of devices attached to it.
     */
    class GatewayAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {
        public GatewayAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, DeviceViewBean item) {
            // The gateway is looked up again by epid; devices are counted only if their etype is
            // not 1, their group flag is "0" and showDevice accepts them. An etype that is not
            // valid hex throws during this count.
            DeviceViewBean gw = IndexUtil.getDeviceByEpid(item.getEpid());
            if (gw != null) {
                List<?> deviceList = IndexUtil.getDeviceListByGwMac(gw.getGwMac());
                // Non gateways and does not contain hidden devices
                int num = 0;
                for (int i = 0; i < deviceList.size(); i++) {
                    DeviceViewBean bean = (DeviceViewBean) deviceList.get(i);
                    if (1 != Integer.parseInt(bean.getEtype(), 16) && "0".equals(bean.getGroupFlag()) && CommonToolUtils.showDevice(mActivity, bean.getEpid())) {
                        num += 1;
                    }
                }
                baseViewHolder.setText(R.id.tv, gw.getName() + String.format(" (%s台设备)", num));
            }
        }

    }

    /**
     * Shows "0" as "all devices" and any other etype by its type name.
     */
    static class EtypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public EtypeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, String item) {
            if ("0".equals(item)) {
                baseViewHolder.setText(R.id.tv, "全部设备");
            } else {
                baseViewHolder.setText(R.id.tv, CommonToolUtils.getDeviceTypeNameByEtype(item));
            }
        }

    }

    /**
     * Shows "0" as all areas, a known zone by its area name, and any id with no ZoneBean as an
     * unknown area.
     */
    static class AreaAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public AreaAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, String item) {
            ZoneBean bean = IndexUtil.getZoneBeanByZoneId(item);
            if ("0".equals(item)) {
                baseViewHolder.setText(R.id.tv, "全部区域");
            } else if (bean != null) {
                String s = CommonToolUtils.getAreaNameByAreaId(item);
                baseViewHolder.setText(R.id.tv, s);
            } else {
                baseViewHolder.setText(R.id.tv, "未知区域");
            }
        }

    }

    /**
     * Draws the mixed device list: the icon depends on the item kind and, for whole devices, on
     * etype; the selection image follows the bean's flag.
     */
    static class DeviceAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        Context mContext;

        public DeviceAdapter(Context context, int layoutResId, @Nullable List<Object> data) {
            super(layoutResId, data);
            mContext = context;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
            // areaName is set on every branch below, so it is always assigned before use.
            String areaName; // area
            String name = ""; // device name or group name
            boolean selected = false;  // selection state

            if (o instanceof DeviceViewBean) {
                DeviceViewBean bean = (DeviceViewBean) o;
                name = bean.getName();
                areaName = CommonToolUtils.getAreaNameByAreaId(bean.getZoneId());
                selected = bean.isSelected();

                // etype is parsed as hex, the same way handleData parsed it to choose which
                // devices to list.
                int etype = Integer.valueOf(bean.getEtype(), 16);
                switch (etype) {
                    case 2:
                        baseViewHolder.setImageResource(R.id.iv_img, CommonToolUtils.getDoIconBeanByDev(bean).getImgPath());
                        break;

                    case 3:
                        // For this one model code no image is set in this method.
                        if (!"0x01038601".equals(bean.getModel())) {
                            baseViewHolder.setImageResource(R.id.iv_img, CommonToolUtils.getCurtainIconBeanByDev(bean).getImgPath());
                        }
                        break;

                    case 4:
                        String iconPath = CommonToolUtils.getIconByEtypeModelWhite(bean.getEtype(), bean.getModel());
                        GlideUtil.loadImageFromAssert(mContext, iconPath, (ImageView) baseViewHolder.getView(R.id.iv_img));
                        break;

                    // The icon key joins etype and ctype, e.g. etype "X" with ctype "Y" looks up
                    // "X_Y".
                    case 14:
                        String ctypeIconPath = CommonToolUtils.getIconByEtypeModelWhite(
                                String.format("%s_%s", bean.getEtype(), bean.getCtype()), bean.getModel());
                        GlideUtil.loadImageFromAssert(mContext, ctypeIconPath, (ImageView) baseViewHolder.getView(R.id.iv_img));
                        break;
                }

            } else if (o instanceof DeviceIBean) {
                DeviceIBean bean = (DeviceIBean) o;
                name = bean.getName();
                areaName = CommonToolUtils.getAreaNameByAreaId(bean.getZoneId());
                selected = bean.isSelected();

                // Sub-entries share one fixed scene icon.
                baseViewHolder.setImageResource(R.id.iv_img, R.mipmap.ic_scene);

            } else {
                areaName = "";
            }

            baseViewHolder.setText(R.id.tv_name, name);
            baseViewHolder.setText(R.id.tv_des, areaName);
            // The switch image is pressed when the item is ticked and normal otherwise.
            baseViewHolder.setImageResource(R.id.iv_sel, selected ? R.mipmap.list_btn_switch_press : R.mipmap.list_btn_switch_normal);
        }

    }

}
