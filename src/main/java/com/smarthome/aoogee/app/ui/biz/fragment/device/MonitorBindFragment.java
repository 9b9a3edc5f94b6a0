/*
 * Binds a camera to an area. The user types or scans its serial number and validation code, picks
 * an area from a popup, and confirms, which sends a Ys7DeviceAddReqBean through
 * AoogeeApi.ys7DeviceAdd. initParams takes the epid and optional scan text. initData fills the
 * form from that text and builds areaList from IndexUtil's zones and floors. The popup's item
 * clicks set currentArea, which confirm requires. On status "0" the fragment returns the sent
 * request bean as its result with RESULT_OK and pops itself.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.Ys7DeviceAddReqBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MonitorBindFragment extends BaseSupportBackFragment {
    /**
     * Argument key for the endpoint id; it is copied into the bind request unchanged and defaults
     * to an empty string.
     */
    public static final String MONITOR_EPID = "monitor_epid";
    /**
     * Argument key for the scanned text, expected as '\r'-separated parts with serial at index 1,
     * validation code at 2 and model at 3.
     */
    public static final String SCAN_RESULT = "scan_result";
    /**
     * Result key under which the submitted Ys7DeviceAddReqBean is handed back to the caller.
     */
    public static final String MONITOR_BEAN = "monitor_bean";

    private String epid;
    private String scanResult;

    ImageView ivArrow;
    EditText etSerial;
    EditText etValidate;
    TextView tvArea;
    TextView tvModel;

    LinearLayout llModel;

    /**
     * The popup adapter is built on this same list, so an item's isChecked flag persists between
     * openings of the popup.
     */
    List<AreaBean> areaList = new ArrayList<>();
    /**
     * Null until the user taps an area; confirm refuses to send while it is null.
     */
    AreaBean currentArea;

    /**
     * Replaced each time showAreaWindow runs; the item click dismisses the current one.
     */
    QuickPopupWindow qpw;


    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        epid = bundle.getString(MONITOR_EPID, "");
        scanResult = bundle.getString(SCAN_RESULT, "");
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_monitor_bind;
    }

    @Override
    public void initView(View view) {
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);

        etSerial = findView(R.id.et_serial);
        etValidate = findView(R.id.et_validate);

        tvArea = findView(R.id.tv_area);
        tvArea.setOnClickListener(this);

        tvModel = findView(R.id.tv_model);

        llModel = findView(R.id.ll_model);

        findView(R.id.tv_cancel).setOnClickListener(this);
        findView(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void initData() {
        if (!StringUtils.isEmpty(scanResult)) {
            try {
                // Example: "X\rSER1\rABC\rM2" fills serial SER1, code ABC and model M2 and shows
                // the model row. With only three parts, serial and code are filled, arr[3] throws,
                // and the model row is not made visible.
                String[] arr = scanResult.split("\r");
                etSerial.setText(arr[1]);
                etValidate.setText(arr[2]);
                tvModel.setText(arr[3]);
                llModel.setVisibility(View.VISIBLE);
            } catch (ArrayIndexOutOfBoundsException e) {

            }
        } else {
            llModel.setVisibility(View.GONE);
        }

        initAreaList();
    }

    private void initAreaList() {
        // Cleared first so that a repeated initData does not duplicate entries.
        areaList.clear();
        for (int i = 0; i < IndexUtil.getZoneList().size(); i++) {
            // Zones whose zone bean or floor cannot be found are skipped, so areaList may hold
            // fewer entries than the zone list.
            ZoneBean zb = IndexUtil.getZoneBeanByZoneId(IndexUtil.getZoneList().get(i));
            if (zb != null) {
                FloorBean fb = IndexUtil.getFloorBeanByFloorId(zb.getFloorId());
                if (fb != null) {
                    AreaBean ab = new AreaBean();
                    ab.floorName = fb.getName();
                    ab.areaName = zb.getName();
                    ab.floorId = fb.getId();
                    ab.areaId = zb.getId();

                    areaList.add(ab);
                }
            }
        }
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            // The arrow and the area text both open the same area popup.
            case R.id.iv_arrow:
            case R.id.tv_area:
                showAreaWindow();
                break;

            case R.id.tv_cancel:
                pop();
                break;

            case R.id.tv_confirm:
                // Checks run in order serial, code, area; the first empty field shows its toast
                // and nothing is sent.
                if (StringUtils.isEmpty(etSerial.getText().toString())) {
                    BdToastUtil.show("请输入设备序列号");
                    return;
                }

                if (StringUtils.isEmpty(etValidate.getText().toString())) {
                    BdToastUtil.show("请输入设备验证码");
                    return;
                }

                if (currentArea == null) {
                    BdToastUtil.show("请选择所属区域");
                    return;
                }

                deviceBindMonitor();
                break;
        }
    }

    private void deviceBindMonitor() {
        showLoading(15);
        Ys7DeviceAddReqBean bean = new Ys7DeviceAddReqBean();
        bean.setDeviceSerial(etSerial.getText().toString());
        bean.setValidateCode(etValidate.getText().toString());
        // currentArea is non-null here because viewClickEvent returns before this call when no
        // area is chosen.
        bean.setAreaId(currentArea.areaId);
        bean.setAreaName(currentArea.areaName);
        bean.setEpid(epid);

        AoogeeApi.getInstance().ys7DeviceAdd(mActivity, bean, new RequestCallBack() {
            @Override
            public void onSuccess(String statusCode, Object content) throws Exception {
                EntityBase222 eb = (EntityBase222) content;
                loadingDismiss();
                // Only status "0" counts as success; any other status shows the server's message
                // and leaves the fragment open.
                if ("0".equals(eb.getStatus())) {
                    BdToastUtil.show("绑定成功");
                    AoogeeApi.getInstance().updateXml(mActivity, null);

                    Bundle bd = new Bundle();
                    // The request bean itself is returned, so the caller receives the serial,
                    // code, area and epid that were sent.
                    bd.putSerializable(MONITOR_BEAN, bean);
                    setFragmentResult(RESULT_OK, bd);
                    pop();
                } else {
                    BdToastUtil.show(eb.getMsg());
                }
            }

            @Override
            public void onFailure(String statusCode, Object content) {
                BdToastUtil.show("失败，请联系技术人员处理");

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void showAreaWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter shows areaList directly, so checks made in the popup change the fragment's
        // entries.
        AreaAdapter adapter = new AreaAdapter(R.layout.item_scene_area, areaList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Unchecks the first checked item other than the tapped one, then checks the
                // tapped one. Example: with area 0 checked, tapping 2 leaves only 2 checked and
                // shows its "floor - area" label.
                List<AreaBean> list = (List<AreaBean>) adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isChecked) {
                        if (i != position) {
                            list.get(i).isChecked = false;
                            break;
                        }
                    }
                }
                currentArea = list.get(position);
                currentArea.isChecked = true;
                tvArea.setText(currentArea.floorName + " - " + currentArea.areaName);

                // Dismissing also fires the dismiss listener, which turns the arrow back down.
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow points up while the popup is open and returns down in onDismiss.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.tv_area));
    }

    /**
     * Labels an area with an empty areaId as "全部" and every other one as "floor - area". The
     * checked area is drawn orange and the rest white.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            if (StringUtils.isEmpty(item.areaId)) {
                helper.setText(R.id.tv, "全部");
            } else {
                helper.setText(R.id.tv, item.floorName + " - " + item.areaName);
            }

            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    /**
     * The outer fragment reads and writes these private fields directly, which Java allows because
     * the class is nested.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";

        private String areaId = "";
        private String areaName = "";

        private boolean isChecked = false;
    }
}
