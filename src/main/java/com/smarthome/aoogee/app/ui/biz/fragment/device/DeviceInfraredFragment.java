/*
 * Shows an infrared gateway device as a two-column grid of its bound child devices, ending with an
 * "add" tile, and lets the user add a new infrared device by picking a model type in a bottom
 * popup. initParams takes the gateway bean, initView sets up the action bar and refresh icon, and
 * initData re-reads the offline state, requests the addable model list in the background and
 * rebuilds the grid from the gateway's sub-device epids. Choosing a model and saving runs a chain:
 * getInfraredDeviceDetail, then addInfraredDevice, then saveThirdDevice, then a data refresh for
 * the gateway MAC. Event 10 rebuilds everything from a fresh device lookup, and event 4376 only
 * refreshes the offline mark in the title.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.SaveThirdDeviceReqBean;
import com.norteren.org.http.response.GetInfraredResBean;
import com.norteren.org.http.response.GetThirdDeviceDetailResBean;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 红外设备入口
 *
 */

public class DeviceInfraredFragment extends BaseSupportBackFragment {

    /**
     * Bundle key under which the caller passes the serialized DeviceViewBean that initParams
     * reads.
     */
    public static final String KEY_DEVICE_BEAN = "key_device_bean";
    MyActionBar mMyActionBar;
    /**
     * The gateway being shown; on event 10 it is replaced by a fresh lookup of the same epid.
     */
    DeviceViewBean mDeviceViewBean;
    DeviceAdapter mAdapter;
    RecyclerView recyclerView;

    /**
     * Model types offered in the add popup; stays empty until the getIrListHttp request succeeds,
     * so a popup opened before then lists nothing.
     */
    List<GetInfraredResBean.ModelBaseBean> modelList = new ArrayList<>();
    /**
     * Grid items: one entry per bound child epid, plus an empty-epid placeholder that
     * DeviceAdapter's constructor appends as the add tile.
     */
    List<InfraredDeviceBean> mList = new ArrayList<>();
    TextView tvCount;
    ImageView ivRefreshOffline;//离线刷新
    /**
     * "1" marks the device offline; any other value, including null before initData has run,
     * leaves the title without the offline suffix.
     */
    String isOffLine;
    /**
     * Request code used when opening DeviceInfoDetailActivity from the right action-bar button.
     */
    private static final int REQUEST_CODE_UPDATE_DEVICE = 101;


    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        switch (event.getType()) {
            // Event 10: re-resolve the gateway by epid so its sub-device list is current, then
            // rebuild the grid and re-request the model list.
            case 10:
                mDeviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
                initData();
                break;
            // Event 4376: only the online state and title are refreshed; the grid is left as is.
            case 4376:
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
                break;
        }
    }


    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // Precondition: the bundle must carry the bean, because the rest of the class uses
        // mDeviceViewBean without a null check.
        mDeviceViewBean = (DeviceViewBean) bundle.getSerializable(KEY_DEVICE_BEAN);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_device_infrared;
    }

    @Override
    public void initView(View view) {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        tvCount = findView(R.id.tv_count);

        mMyActionBar = findView(R.id.myActionBar);
        recyclerView = findView(R.id.recyclerView);
        mMyActionBar.setTitle(mDeviceViewBean.getName() + ("1".equals(isOffLine) ? " (离线)" : ""));
        mMyActionBar.setImgBackClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                pop();
            }
        });

        // The "more" button is shown only for accounts with edit permission; it opens the device
        // detail activity with just the epid.
        if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
            mMyActionBar.showImgRight();
        } else {
            mMyActionBar.hideImgRight();//去掉设备详情右上角按钮的显示
        }

        mMyActionBar.setRightImg(R.mipmap.icon_more_white);
        mMyActionBar.setRightImgClickListener(new MyActionBar.MyActionBarListener() {
            @Override
            public void click() {
                Bundle bundle = new Bundle();
                // The key is passed exactly as spelled; only the epid is handed over, not the
                // whole bean.
                bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_UPDATE_DEVICE);
            }
        });

        ivRefreshOffline = findView(R.id.iv_refresh_offline);
        ivRefreshOffline.setOnClickListener(this);
    }

    @Override
    public void initData() {
        isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());//是否是离线

        // The request returns later in its callback, so the grid below is built without waiting
        // for the model list.
        getIrListHttp(mDeviceViewBean);//获取红外列表

        // Cleared because initData runs again on event 10 and the same list instance backs the
        // adapter.
        mList.clear();
        // Walks the gateway's sub-device epids; each is resolved through IndexUtil, and unknown
        // epids are skipped.
        for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
            String epidSub = mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid();
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epidSub);
            if (deviceViewBean != null) {
                // etype is hex text: "09" parses to 9 and is kept, while "0A" parses to 10 and
                // falls to default; a non-hex value throws NumberFormatException.
                int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                //添加红外设备
                if (deviceViewBean != null && CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                    switch (etype) {
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            mList.add(new InfraredDeviceBean(epidSub));
                            break;
                        default:

                            break;
                    }
                }
            }

        }

        // Counts only real devices, because it runs before initAdapter appends the placeholder;
        // three matching sub-devices show 3.
        tvCount.setText(String.format("已绑定%s台设备", mList.size()));

        // A new adapter is created on each call, and it appends the add tile again to the freshly
        // cleared list.
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new DeviceAdapter(R.layout.item_infrared_device, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // Guard so that repeated initAdapter calls don't stack up spacing decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                InfraredDeviceBean bean = (InfraredDeviceBean) adapter.getItem(position);
                // An empty epid identifies the placeholder add tile.
                if (StringUtils.isEmpty(bean.getEpid())) {//添加
                    // Passes whatever model list is held at the moment of the tap.
                    showAddInfraredPopupWindow(modelList);
                } else {//调到对应的设备
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(bean.getEpid());
                    goDeviceDetail(deviceByEpid);
                }
            }
        });
    }


    /**
     * Asks the server which model types this gateway can add; status "0" replaces modelList, and
     * any other status shows the server message.
     */
    private void getIrListHttp(DeviceViewBean mDeviceViewBean) {
        AoogeeApi.getInstance().getInfraredList(mActivity, mDeviceViewBean, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object response) throws Exception {
                GetInfraredResBean bean = (GetInfraredResBean) response;
                if ("0".equals(bean.getStatus())) {
                    // The field is reassigned rather than filled in, so a popup already built
                    // keeps its earlier list.
                    modelList = bean.getModelBase();
                } else {
                    BdToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object response) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            // Network errors are ignored without a message.
            @Override
            public void onNetworkError() {

            }
        });
    }

    //跳转到对应的设备
    protected void goDeviceDetail(DeviceViewBean dvBean) {
        // Opens the fragment RouterUtil maps for the device; a missing bean or etype, or a type
        // with no mapped fragment, ends in a toast instead.
        if (dvBean == null || dvBean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }
        BaseSupportBackFragment fragment = RouterUtil.getDeviceFragment(dvBean);
        if (fragment != null) {
            start(fragment);
        } else {
            BdToastUtil.show("暂无此类型设备详情页");
        }
    }

    /**
     * Held as a field so that a second tap while it is showing is ignored and the button handlers
     * can dismiss it.
     */
    QuickPopupWindow qpwAddDevice;

    //添加红外设备pop
    private void showAddInfraredPopupWindow(List<GetInfraredResBean.ModelBaseBean> etypeList) {
        // pop点击外面pop不消失。所以判断一下
        if (qpwAddDevice != null && qpwAddDevice.isShowing()) return;

        // The adapter uses the same model objects as etypeList, so selection flags set here are
        // read back by the save handler and stay set the next time the popup opens.
        AddInfraredAdapter adapterForSelect = new AddInfraredAdapter(R.layout.item_pop_add_infrared, etypeList);

        View popview = LayoutInflater.from(mActivity).inflate(R.layout.pop_infrared_add, null);

        RecyclerView recyclerView2 = popview.findViewById(R.id.recyclerView);

        adapterForSelect.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Single selection: every item is cleared first, then only the tapped one is
                // marked and the list is redrawn.
                GetInfraredResBean.ModelBaseBean bean = (GetInfraredResBean.ModelBaseBean) adapter.getItem(position);
                // 标记选择状态
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    GetInfraredResBean.ModelBaseBean re = (GetInfraredResBean.ModelBaseBean) adapter.getItem(i);
                    re.setSelected(false);
                }
                bean.setSelected(true);
                adapter.notifyDataSetChanged();
            }
        });

        recyclerView2.setAdapter(adapterForSelect);
        if (recyclerView2.getItemDecorationCount() == 0) {
            recyclerView2.addItemDecoration(new SpaceItemDecoration(8));
        }
        // Columns match the item count when there are 1 or 2 models, otherwise 3; an empty list
        // also gets 3, since a zero span count is not accepted. For example, 2 models give 2
        // columns and 5 give 3.
        int count;
        if (etypeList.size() > 0 && etypeList.size() < 3) {
            count = etypeList.size();
        } else {
            count = 3;
        }
        recyclerView2.setLayoutManager(new GridLayoutManager(mActivity, count));

        //保存
        popview.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before validation, so the "choose a type" and data-error toasts
                // appear with it already dismissed.
                if (qpwAddDevice != null) {
                    qpwAddDevice.dismiss();
                }

                GetInfraredResBean.ModelBaseBean select = null;

                // Takes the first selected model; the click handler above leaves at most one
                // selected.
                for (int i = 0; i < etypeList.size(); i++) {
                    if (etypeList.get(i).isSelected()) {
                        select = etypeList.get(i);
                        break;
                    }
                }

                if (select == null) {
                    BdToastUtil.show("请选择类型");
                    return;
                }

                if (StringUtils.isEmpty(select.getModelUuid())) {
                    BdToastUtil.show("数据错误，请联系技术人员处理");
                    return;
                }

                // Next step of the add chain: fetch the model detail, whose success calls
                // addInfraredDevice.
                getInfraredDeviceDetail(select.getModelUuid());
            }
        });

        //关闭
        popview.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qpwAddDevice.dismiss();
            }
        });

        // A new popup is built each time it is opened, replacing the previous instance.
        qpwAddDevice = new QuickPopupWindow.Builder(mActivity)
                .setView(popview)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        // Dims the window before showing; the dismiss listener set there restores it whether
        // closing or saving.
        popOutShadow(qpwAddDevice);
        // Shown at the bottom, anchored to the fragment's R.id.parent view.
        qpwAddDevice.showAtLocation((View) findView(R.id.parent), Gravity.BOTTOM, 0, 0);
    }

    //添加pop弹出时背影阴影
    private void popOutShadow(PopupWindow popWindow) {
        //popWindow消失屏幕变为不透明
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The activity window stays half transparent while the popup is open and returns to fully
        // opaque in onDismiss.
        lp.alpha = 0.5f;//0.0-1.0
        mActivity.getWindow().setAttributes(lp);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }


    /**
     * Grid item holding only an epid; an empty string marks the add tile.
     */
    class InfraredDeviceBean {
        String epid;

        public InfraredDeviceBean(String epid) {
            this.epid = epid;
        }

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
        }
    }

    /**
     * Renders each grid tile from the device looked up by epid, falling back to the add-tile image
     * and label.
     */
    class DeviceAdapter extends BaseQuickAdapter<InfraredDeviceBean, BaseViewHolder> {
        List<InfraredDeviceBean> infraredDeviceList = new ArrayList<>();

        public DeviceAdapter(int layoutResId, List<InfraredDeviceBean> data) {
            super(layoutResId, data);
            // Appends the add tile to the passed list itself (shared with mList), so it always
            // comes after every real device.
            data.add(new InfraredDeviceBean(""));
            infraredDeviceList = data;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, InfraredDeviceBean item) {
            // The placeholder "" resolves to no device and so is drawn as the add tile; any epid
            // that no longer resolves is drawn the same way.
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(item.getEpid());
            if (deviceByEpid != null) {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getBgByEtypeModel(deviceByEpid.getEtype(), deviceByEpid.getModel()), (ImageView) helper.getView(R.id.iv));
                helper.setText(R.id.tv, deviceByEpid.getName());
            } else {
                GlideUtil.loadImageFromAssert(getContext(), "image/device/add_device_bg.png", (ImageView) helper.getView(R.id.iv));
                helper.setText(R.id.tv, "添加设备");
            }
        }
    }

    /**
     * Renders each model type with its image and type name from elemType; the pressed state stands
     * for the selection.
     */
    class AddInfraredAdapter extends BaseQuickAdapter<GetInfraredResBean.ModelBaseBean, BaseViewHolder> {

        public AddInfraredAdapter(int layoutResId, List<GetInfraredResBean.ModelBaseBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, GetInfraredResBean.ModelBaseBean item) {
            String bgByEtypeModel = CommonToolUtils.getBgByEtypeModel(item.getElemType(), "");//model
            GlideUtil.loadImageFromAssert(getContext(), bgByEtypeModel, (ImageView) helper.getView(R.id.iv));
            helper.setText(R.id.tv, CommonToolUtils.getDeviceTypeNameByEtype(item.getElemType()));
            // setPressed is used as the selected highlight and is reapplied on each
            // notifyDataSetChanged.
            helper.getView(R.id.parent).setPressed(item.isSelected());
        }
    }

    @Override
    public void viewClickEvent(View view) {
        // Only the offline-refresh icon is handled here.
        switch (view.getId()) {
            case R.id.iv_refresh_offline:
                startAnimationOnce(ivRefreshOffline);
                sendMqttSearchDevStatusMsg();
                break;
        }
    }

    private void startAnimationOnce(ImageView imageView) {
        Animation loadAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        loadAnimation.setRepeatMode(Animation.INFINITE);
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(loadAnimation);
    }

    /**
     * 点击离线刷新按钮，发送4611
     */
    private void sendMqttSearchDevStatusMsg() {
        // Builds an MQTT search request for the gateway epid and posts it on EventBus as event
        // 4611; this class only builds and posts the message.
        MqttRequestSearch mqttRequestSearch = MqttTools.getInstance(mActivity).getMqttRequestSearch_scene(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch));
    }


    /**
     * Status "0" passes the returned model on to addInfraredDevice; other statuses show the server
     * message.
     */
    private void getInfraredDeviceDetail(String modeluuid) {
        AoogeeApi.getInstance().getThirdDeviceDetail(mActivity, modeluuid, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object response) throws Exception {
                GetThirdDeviceDetailResBean bean = (GetThirdDeviceDetailResBean) response;
                if ("0".equals(bean.getStatus())) {
                    addInfraredDevice(bean.getModel());//添加
                } else {
                    BdToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object response) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void addInfraredDevice(GetThirdDeviceDetailResBean.ModelBean model) {
        String interType;
        String ctrlType;
        try {
            // Control and interface types come from the first entry of each nested list; if any of
            // those lists is empty, the IndexOutOfBoundsException falls back to "10" and "12".
            ctrlType = model.getSelectData().get(0).getCtrlTypeList().get(0).getValue();
            interType = model.getSelectData().get(0).getCtrlTypeList().get(0).getInterTypeList().get(0).getValue();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            ctrlType = "10";
            interType = "12";
        }

        SaveThirdDeviceReqBean bean = new SaveThirdDeviceReqBean();
        bean.setModelUuid(model.getModelUuid());
        bean.setRealSn(mDeviceViewBean.getGwMac());
        bean.setAreaIndex(mDeviceViewBean.getZoneId());
        // Name is the model name plus the gateway's dchan, so model "TV" with dchan "2" gives
        // "TV2".
        bean.setName(model.getModelName() + mDeviceViewBean.getDchan());
        bean.setCtrlType(ctrlType);
        bean.setInterType(interType);
        // The new device's own dchan is always "0"; the gateway's dchan goes into addr1 or addr2
        // instead.
        bean.setdchan("0");
        // getCtrlType must not be null here, because equals is called on it.
        if (mDeviceViewBean.getCtrlType().equals("11")) {
        bean.setAddr1(mDeviceViewBean.getDchan());//控制类型为11时，父设备的dchan写入addr1
        } else {
        bean.setAddr2(mDeviceViewBean.getDchan());//其余情况父设备的dchan写入addr2
        }
        bean.setParentEpid(mDeviceViewBean.getEpid());//红外网关父设备的epid

        // On status "0" a success toast is shown and the "app,dev" data for the gateway MAC is
        // refreshed; any other status produces no message.
        AoogeeApi.getInstance().saveThirdDevice(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object response) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) response;
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("添加成功");
                    String type = "app,dev";
                    String mac = mDeviceViewBean.getGwMac();
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, type, mac, null);
                }
            }

            @Override
            public void onFailure(String url, Object response) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
