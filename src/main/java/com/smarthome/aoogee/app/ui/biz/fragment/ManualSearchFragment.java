/*
 * Lets the user pick a Bluetooth gateway and loads the mesh network stored for that gateway into
 * the app and into the Telink MeshService. A gateway is any device whose control type is "10".
 * initData asks for Bluetooth permissions, rebuilds gatewayList from IndexUtil and preselects the
 * first gateway, and the dropdown built by showPopupWindowGateway lets the user replace that
 * choice. Both paths end in loadMeshInfo, which updates the label, reads the MeshInfo by the
 * gateway's MAC and hands it to MyApplication and MeshService. deviceViewBean holds the current
 * choice and stays null when no gateway matched, which the next button checks.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.EventListener;
import com.telink.ble.mesh.foundation.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * 配网 选择蓝牙网关并加载其Mesh网络信息
 */
public class ManualSearchFragment extends BaseSupportFragment implements EventListener<String> {

    private final int CODE_REQUEST_BLUETOOTH_PERMS = 101;
    private final int REQUEST_CODE_AUTO = 1001;
    TextView tvTitle;
    TextView tvNext;

    ImageView ivArrow;
    TextView tvGateway;
    QuickPopupWindow pwGateway;

    /**
     * Gateways kept in the order IndexUtil lists their epids; cleared and refilled on every
     * initData, and used directly as the popup adapter's data.
     */
    List<DeviceViewBean> gatewayList = new ArrayList<>();
    /**
     * Set by initData and by the popup item click; null means no gateway is available or chosen.
     */
    DeviceViewBean deviceViewBean;//已选择的蓝牙网关

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
    }

    @Override
    public void initView(View container) {
        findView(R.id.tv_next).setOnClickListener(this);
        tvTitle = findView(R.id.tv_title);
        tvNext = findView(R.id.tv_next);
        tvNext.setOnClickListener(this);
        findView(R.id.ll_select_gateway).setOnClickListener(this);
        ivArrow = findView(R.id.iv_arrow);
        tvGateway = findView(R.id.tv_gateway);
    }

    @Override
    public void initData() {
        // The PermissionX request runs asynchronously, so the gateway list below is built without
        // waiting for the user's answer.
        requestPermissions();
        gatewayList.clear();
        // Each epid is expected to resolve to a device with a non-null control type, because the
        // result is used without a null check.
        List<String> gatewayEpidList = IndexUtil.getGatewayEpidList();
        for (int i = 0; i < gatewayEpidList.size(); i++) {
            DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(gatewayEpidList.get(i));
            if (deviceByEpid.getCtrlType().equals("10")) {
                gatewayList.add(deviceByEpid);
            }
        }

        // With gateways [A, B], A is selected and its mesh is loaded at once, so the user only
        // opens the popup to switch to B.
        if (gatewayList.size() > 0) {
            deviceViewBean = gatewayList.get(0);
            loadMeshInfo(deviceViewBean);
        } else {
            deviceViewBean = null;
        }
    }

    private void requestPermissions() {
        //蓝牙权限
        String[] PERMISSIONS_BLE = AppConfig.PermissionArr.BLUETOOTH;
        // From Android 12 (API level S) the separate BLUETOOTH_12 permission set is requested
        // instead of the older one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PERMISSIONS_BLE = AppConfig.PermissionArr.BLUETOOTH_12;
        }
        // explainReasonBeforeRequest makes PermissionX show the reason dialog for the denied
        // permissions before the system prompt appears.
        PermissionX.init(this)
                .permissions(PERMISSIONS_BLE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(new ExplainReasonCallback() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList) {
                        scope.showRequestReasonDialog(deniedList, "扫描附近设备，需要开启蓝牙功能、定位功能。\n请允许蓝牙权限、定位权限", "我知道了", "取消");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                    }
                });
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // The next step stays blocked until a gateway has been selected.
                if (deviceViewBean == null) {
                    BdToastUtil.show("请先选择蓝牙网关");
                    return;
                }
                break;
            case R.id.ll_select_gateway:
                // The arrow points up while the popup is open; the dismiss listener set in
                // showPopupWindowGateway turns it back down.
                ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
                showPopupWindowGateway();
                break;
            default:
                break;
        }

    }

    private void showPopupWindowGateway() {
        // The popup and its adapter are built anew on every open, both over the same gatewayList.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        GatewayAdapter adapter = new GatewayAdapter(R.layout.item_search_gateway, gatewayList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // Picking a row replaces the selection and reloads the mesh before closing the
                // popup; dismissing also restores the arrow through the dismiss listener.
                deviceViewBean = (DeviceViewBean) baseQuickAdapter.getItem(position);
                loadMeshInfo(deviceViewBean);
                pwGateway.dismiss();
            }
        });

        // pwGateway is reassigned on each open, so the item click always dismisses the popup that
        // is currently showing.
        pwGateway = new QuickPopupWindow.Builder(mActivity).setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        pwGateway.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        pwGateway.showAsDropDown(ivArrow);
    }

    /**
     * The order is: label, MeshInfo read by gateway MAC, registration with the application, then
     * MeshService setup from the converted configuration. The MeshInfo result is used without a
     * null check.
     */
    private void loadMeshInfo(DeviceViewBean deviceViewBean) {
        tvGateway.setText(deviceViewBean.getName() + ": " + deviceViewBean.getEpid());
        MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, deviceViewBean.getGwMac());
        MyApplication.getInstance().setupMesh(meshInfo);
        MeshService.getInstance().setupMeshNetwork(meshInfo.convertToConfiguration());
    }

    @Override
    public void performed(Event<String> event) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_mamual_search;
    }

    /**
     * Each row shows "name: epid", the same format loadMeshInfo writes to the gateway label.
     */
    class GatewayAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {
        public GatewayAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceViewBean deviceViewBean) {
            holder.setText(R.id.tv, deviceViewBean.getName() + ": " + deviceViewBean.getEpid());
        }
    }
}
