package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    View parent;
    QuickPopupWindow qpw;
    TextView tvDeviceName;
    TextView tvRGBCWName;
    ImageView ivRhythm;
    ImageView ivRGBCWArrow;

    DeviceViewBean mDeviceViewBean;
    DoIconBean currentDoIconBean;
    List<DoIconBean> mDoIconList;
    FS20TypeBean fs20Bean;
    String rhythmType;
    TextView tvTitle;

    TextView tvCondition;
    TextView tvKeepTime;

    List<SensorConditionBean> conditionList;
    ImageView ivConditionArrow;


    /**
     * ctype must not be null, because switching on a null String throws NullPointerException.
     * Unknown codes fall through to the default label.
     */
    private void updateRgbcwType(String ctype) {
        // "24": colour temperature mode, "30": colour temperature + RGB mode
        switch (ctype) {
            case "24":
                tvRGBCWName.setText("色温模式");
                break;
            case "30":
                tvRGBCWName.setText("色温+RGB模式");
                break;
            default:
                tvRGBCWName.setText("默认模式");

        }
    }




    private void updateRhythmType() {
        // Only the exact string "1" counts as on. Null or any other value shows the off icon.
        if ("1".equals(rhythmType)) {
            ivRhythm.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivRhythm.setImageResource(R.mipmap.icon_switch_off);
        }

    }


    /**
     * Each call inflates a fresh list of the two mode codes, "24" and "30". The labels come from
     * RGBCWTypeAdapter.
     */
    private void showRGBCWTypeWindow() {


        List<String> list = new ArrayList<>();

        list.add("24");
        list.add("30");

        // qpw is shared by the RGBCW, FS20 and condition popups. While any of them is showing,
        // this returns without opening another one.
        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        RGBCWTypeAdapter adapter = new RGBCWTypeAdapter(R.layout.item_scene_area, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The chosen mode is not shown locally here. updateRgbcwTypeByHttp is handed the raw code
        // ("24" or "30").
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String data = (String) adapter.getItem(position);
                Log.i("DeviceInfoDetailActivit", "onItemClick: " + data);
                updateRgbcwTypeByHttp(data);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // Every way of closing the popup, whether by picking an item or by dismissing it, puts the
        // arrow back to "down". It mirrors the "up" set just before showing.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivRGBCWArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivRGBCWArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.ll_rgbcw_type));
    }




    private void showFS20TypePopupWindow() {
        List<SensorConditionBean> list = new ArrayList<>();
        // The id and val are kept equal ("0" internal, "1" external). Only val is sent to the
        // device and the server.
        SensorConditionBean cb = new SensorConditionBean("0","内置温度传感器（默认）","0");
        SensorConditionBean cb1 = new SensorConditionBean("1","外置温度传感器","1");
        list.add(cb);
        list.add(cb1);

        // This uses the same shared-popup guard as the other list popups, so only one of them is
        // open at a time.
        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        SensorTypeAdapter adapter = new SensorTypeAdapter(R.layout.item_text, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The decoration is added only if none is present, so spacing does not stack on the list.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                SensorConditionBean bean = (SensorConditionBean) adapter.getItem(position);

                // Only the sensor type changes. Standby power and ec are re-sent from fs20Bean so
                // the device and the server keep their current values. That makes fs20Bean and its
                // breaker required here.
                sendFS20TypeCap(bean.val,fs20Bean.getBreaker().getStandbypower(),fs20Bean.getEc());
                // The same three values go to the device first and then to the server, so both
                // hold the same setting.
                saveFS20CapByHttp(bean.val,fs20Bean.getBreaker().getStandbypower(),fs20Bean.getEc());

                qpw.dismiss();


            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示条件对话框
     */
    private void showConditionPopupWindow() {


        // The popup shares qpw with the other list popups, so it is blocked while any of them is
        // showing.
        if (qpw != null && qpw.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // The items come from conditionList as it stands when the popup opens.
        SensorConditionAdapter adapter = new SensorConditionAdapter(R.layout.item_text, conditionList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                SensorConditionBean bean = (SensorConditionBean) adapter.getItem(position);
                // "11" is the control key for the trigger condition. The chosen bean's val is sent
                // as its value.
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "11", bean.val);
                updateSensorUI();
                // Passing true tells checkModifySensor that a sensor setting has been changed.
                checkModifySensor(true);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // The arrow is reset on every dismissal, whether by selection or by tapping outside.
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivConditionArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivConditionArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(tvCondition);
    }

    /**
     * This popup uses a local qpw that shadows the field. It is not covered by the shared
     * isShowing guard, and it does not block the list popups.
     */
    private void showKeepTimePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_sensor_keep_time, null);


        QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // popOutShadow is applied before the popup is shown, so the shadow is in place when it
        // appears.
        popOutShadow(qpw);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }

            }
        });

        view.findViewById(R.id.time_30s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                // "10" is the control key for the hold time. The value is in seconds, so "30"
                // matches the "有人30S" label set below.
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "30");
                tvKeepTime.setText("有人30S");
                checkModifySensor(true);
            }
        });
        view.findViewById(R.id.time_60s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "60");
                tvKeepTime.setText("有人60S");
                checkModifySensor(true);
            }
        });
        view.findViewById(R.id.time_120s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "120");
                tvKeepTime.setText("有人120S");
                checkModifySensor(true);
            }
        });

        qpw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    /**
     * This also uses a local qpw, so it can open regardless of the field popup's state.
     */
    private void showDoIconPopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);


        QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        popOutShadow(qpw);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        DoIconAdapter adapter = new DoIconAdapter(R.layout.item_do_icon, mDoIconList);
        recyclerView.setAdapter(adapter);
        // The icons are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DoIconBean bean = (DoIconBean) adapter.getItem(position);
                // The chosen icon is applied to the UI before the server answers.
                // modifyDeviceDoIcon sets it again only on success.
                currentDoIconBean = bean;
                updateDoIcon();
                modifyDeviceDoIcon(bean);
                qpw.dismiss();
            }
        });
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * This is a convenience overload for a non-sub device. It sends "" as the sub flag.
     */
    private void modifyDeviceInfo(String eiid, String floorId, String areaId, String name) {
        modifyDeviceInfo(eiid, floorId, areaId, name, false);
    }

    private void modifyDeviceInfo(String eiid, String floorId, String areaId, final String name, boolean isSub) {


        // The sub flag is "1" for sub devices and "" otherwise. floorId is not sent. It is only
        // used below to refresh the local bean.
        AoogeeApi.getInstance().modifyDeviceInfo(mActivity, eiid, areaId, name, "", isSub ? "1" : "", new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                OnlyEpidResBean resBean = (OnlyEpidResBean) result;
                // The server reports success as status "0". Any other status shows the server's
                // message and leaves the local state unchanged.
                if ("0".equals(resBean.getStatus())) {
                    BdToastUtil.show("保存成功");
                    // Passing false clears the pending-modification state now that the change is
                    // saved.
                    checkModify(false);
                    tvDeviceName.setText(name);
                    tvTitle.setText(name);

                    mDeviceViewBean.setName(name);

                    // The floor and zone are looked up again from IndexUtil so the bean carries
                    // both ids and display names. Both lookups must find a match, or the getId
                    // calls fail.
                    FloorBean currentFloorBean = IndexUtil.getFloorBeanByFloorId(floorId);
                    mDeviceViewBean.setFloorId(currentFloorBean.getId());
                    mDeviceViewBean.setFloorName(currentFloorBean.getName());
                    ZoneBean currentZoneBean = IndexUtil.getZoneBeanByZoneId(areaId);
                    mDeviceViewBean.setZoneId(currentZoneBean.getId());
                    mDeviceViewBean.setZoneName(currentZoneBean.getName());


                    // The epid is returned so the calling screen can tell which device changed.
                    Intent intent = new Intent();
                    intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    setResult(RESULT_OK, intent);
                    // Event code 23 carries the updated bean to subscribers. It is also posted
                    // after an icon change.
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));


                    // Only the "app" data is refreshed for a name, floor or zone change. An icon
                    // change also refreshes "dev".
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app", mDeviceViewBean.getGwMac(), null);


                } else {
                    BdToastUtil.show(resBean.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            // Network errors are ignored here, with no toast and no state change.
            @Override
            public void onNetworkError() {

            }
        });

    }

    /**
     * The icon's val is what the server stores. The image and name are only for display.
     */
    private void modifyDeviceDoIcon(final DoIconBean iconBean) {


        AoogeeApi.getInstance().modifyDeviceIcon(mActivity, mDeviceViewBean.getEpid(), iconBean.getVal(), new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) result;
                // As with modifyDeviceInfo, "0" is the only success status.
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    currentDoIconBean = iconBean;
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));

                    // Both "app" and "dev" data are refreshed for this gateway after an icon
                    // change.
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);


                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    /**
     * Each cell shows an icon image and its device name, fed from mDoIconList.
     */
    class DoIconAdapter extends BaseQuickAdapter<DoIconBean, BaseViewHolder> {

        public DoIconAdapter(int layoutResId, @Nullable List<DoIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoIconBean item) {
            helper.setImageResource(R.id.iv, item.getImgPath());
            helper.setText(R.id.tv, item.getDeviceName());
        }
    }


    class SensorTypeAdapter extends BaseQuickAdapter<SensorConditionBean, BaseViewHolder> {

        public SensorTypeAdapter(int layoutResId, @Nullable List<SensorConditionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SensorConditionBean item) {
            helper.setText(R.id.tv, item.name);

        }
    }




    /**
     * This is a plain holder for list choices. name is shown, and val is what gets sent.
     */
    class SensorConditionBean {
        String id;
        String name;
        String val;

        public SensorConditionBean(String id, String name, String val) {
            this.id = id;
            this.name = name;
            this.val = val;
        }
    }

    class RGBCWTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RGBCWTypeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // These labels must stay in step with updateRgbcwType: "24" is 色温模式, "30" is 色温+RGB模式,
            // and anything else is 默认模式.
            helper.setText(R.id.tv, !item.equals("24")
                    ? !item.equals("30") ? "默认模式" : "色温+RGB模式"
                    : "色温模式");

        }
    }


}
