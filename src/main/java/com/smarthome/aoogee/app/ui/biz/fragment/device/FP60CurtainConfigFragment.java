/*
 * Lets the user view and edit a curtain device's serial link settings (model, address, baud rate,
 * stop bits and parity) and then save them. On start it builds a working settings object for the
 * device, fetches the stored settings over HTTP and shows them in the labels. Tapping a label
 * opens a dropdown list built from fixed values, and picking an entry writes both the label text
 * and the working object. Save checks the address and baud fields, copies them into the working
 * object, then sends it both as an MQTT command posted on the event bus and as an HTTP save
 * request.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.device;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.GetFP60CapResBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FP60CurtainCapBean;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FP60CurtainConfigFragment extends BaseSupportBackFragment {
    MyActionBar myActionBar;
    TextView tvModel, tvBaud, tvStopBit, tvParity;
    EditText etAddress;
    /**
     * Device passed in by the caller; its epid identifies the device in the HTTP calls and the
     * MQTT command.
     */
    DeviceViewBean mDeviceViewBean;
    /**
     * Working settings: filled from the server, changed by the pickers and by save, and sent as-is
     * on save.
     */
    FP60CurtainCapBean capBean;
    /**
     * One list reused by every picker; each picker clears it and refills it before showing the
     * popup, which is given this same list.
     */
    List<InnerBean> mList = new ArrayList<>();
    /**
     * Tags stored in each list entry so the shared click handler knows which label and which
     * setting to update.
     */
    private final int TYPE_ID_MODEL = 1;
    private final int TYPE_ID_BAUD = 2;
    private final int TYPE_ID_STOP_BIT = 3;
    private final int TYPE_ID_PARITY = 4;

    @Override
    protected void initParams(Bundle argument) {
        super.initParams(argument);
        // Reads the device under the "key_device_bean" key of the fragment arguments.
        mDeviceViewBean = (DeviceViewBean) argument.getSerializable("key_device_bean");


    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_config_curtain;
    }

    @Override
    public void initView(View mRootView) {
        myActionBar = findView(R.id.myActionBar);
        findView(R.id.tv_save).setOnClickListener(this);
        tvModel = findView(R.id.tv_model);
        tvModel.setOnClickListener(this);
        tvBaud = findView(R.id.tv_baud);
        tvBaud.setOnClickListener(this);
        tvStopBit = findView(R.id.tv_stop_bit);
        tvStopBit.setOnClickListener(this);
        tvParity = findView(R.id.tv_parity);
        tvParity.setOnClickListener(this);

        etAddress = findView(R.id.et_address);
    }

    @Override
    public void initData() {
        if (mDeviceViewBean != null)
            myActionBar.setTitle(mDeviceViewBean.getName());

        // Gets the device channel before the fetch, so the object already holds it even if the
        // fetch fails or returns nothing.
        capBean = new FP60CurtainCapBean();
        capBean.setDchan(mDeviceViewBean.getDchan());

        getCapByHttp();
    }

    /**
     * Each value goes through its lookup helper, so unknown or lower-case values show the helper's
     * default or normalized label, e.g. parity "e" shows the even-parity text.
     */
    private void updateUI(FP60CurtainCapBean capBean) {
        tvModel.setText(getModel(capBean.getModel()).name);
        tvBaud.setText(capBean.getParams().getBaud());
        tvStopBit.setText(getStopBit(capBean.getParams().getStopBit()).name);
        tvParity.setText(getParity(capBean.getParams().getParity()).name);
        etAddress.setText(capBean.getAddress());
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // Checks run in order and stop at the first failure, each with its own toast:
                // address empty, baud empty, address not hex, baud not decimal. Example: address
                // "1A" parses as 26 and passes, "G1" fails; baud "9600" passes.
                if (StringUtils.isEmpty(etAddress.getText().toString())) {
                    BdToastUtil.show("请填写485地址");
                    return;
                }
                if (StringUtils.isEmpty(tvBaud.getText().toString())) {
                    BdToastUtil.show("请填写波特率");
                    return;
                }
                try {
                    Integer.parseInt(etAddress.getText().toString(), 16);
                } catch (Exception e) {
                    BdToastUtil.show("地址格式不正确");
                    return;
                }
                try {
                    Integer.parseInt(tvBaud.getText().toString());
                } catch (Exception e) {
                    BdToastUtil.show("波特率格式不正确");
                    return;
                }

                // Model, stop bits and parity are already in capBean from the pickers; only the
                // two text fields are copied here.
                capBean.setAddress(etAddress.getText().toString());
                capBean.getParams().setBaud(tvBaud.getText().toString());
                // Both saves are started one after another; neither waits for or depends on the
                // other's result.
                sendMqttSaveCap();
                saveCapByHttp();

                break;
            case R.id.tv_baud:
                // Fixed baud rates; for baud entries the label and the stored value are the same
                // string.
                mList.clear();
                mList.add(getBaud("1200"));
                mList.add(getBaud("2400"));
                mList.add(getBaud("4800"));
                mList.add(getBaud("9600"));
                mList.add(getBaud("19200"));
                mList.add(getBaud("38400"));
                mList.add(getBaud("57600"));
                mList.add(getBaud("115200"));
                showPopupWindow(tvBaud, mList);
                break;
            case R.id.tv_model:
                mList.clear();
                // Picker order here is not the order of the model indexes that getModel assigns.
                mList.add(getModel("0x0A02"));
                mList.add(getModel("0x0803"));
                mList.add(getModel("0x1604"));
                mList.add(getModel("0x2C01"));
                mList.add(getModel("0x0106"));
                mList.add(getModel("0x0301"));
                showPopupWindow(tvModel, mList);
                break;
            case R.id.tv_stop_bit:
                mList.clear();
                mList.add(getStopBit("1"));
                mList.add(getStopBit("1.5"));
                mList.add(getStopBit("2"));
                showPopupWindow(tvStopBit, mList);
                break;
            case R.id.tv_parity:
                mList.clear();
                mList.add(getParity("N"));
                mList.add(getParity("E"));
                mList.add(getParity("O"));
                showPopupWindow(tvParity, mList);
                break;

        }
    }

    private void sendMqttSaveCap(){
        MqttBleRequestBase cmd = MqttTools.getInstance(mActivity).getMqttCurtainCapacity(mDeviceViewBean.getEpid(), mDeviceViewBean.getModel() , this.capBean);
        // The command goes out as an event bus message with code 4609 for whatever subscriber
        // sends it over MQTT.
        EventBus.getDefault().post(new MessageEvent(4609, cmd));
    }

    private void saveCapByHttp() {
        AoogeeApi.getInstance().saveCapHttp(mActivity, mDeviceViewBean.getEpid(), capBean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                EntityBase222 resBean = (EntityBase222) data;
                // A status of "0" means success; any other status shows the server's message after
                // the failure text.
                if ("0".equals(resBean.getStatus())) {
                    BdToastUtil.show("保存成功");
                } else {
                    BdToastUtil.show("保存失败: " + resBean.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object data) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            // Network errors are ignored here, so no toast is shown.
            @Override
            public void onNetworkError() {

            }
        });
    }

    private void getCapByHttp() {
        AoogeeApi.getInstance().getFP60Cap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object data) throws Exception {
                GetFP60CapResBean resBean = (GetFP60CapResBean) data;
                // Fields are copied one at a time; if the response lacks the cap or params object,
                // the copy stops at the first null, earlier fields keep their new values and the
                // rest keep their old ones.
                if ("0".equals(resBean.getStatus())) {

                    try {
                        capBean.setModel(resBean.getCap().getModel());
                        capBean.setModelIndex(resBean.getCap().getModelIndex());
                        capBean.setDchan(resBean.getCap().getDchan());
                        capBean.setAddress(resBean.getCap().getAddress());
                        capBean.getParams().setBaud(resBean.getCap().getParams().getBaud());
                        capBean.getParams().setStopBit(resBean.getCap().getParams().getStopBit());
                        capBean.getParams().setParity(resBean.getCap().getParams().getParity());
                    } catch (NullPointerException ignored) {

                    }
                }
                // Runs whether or not the status was "0", so the labels always show capBean,
                // fetched or not.
                updateUI(capBean);
            }

            @Override
            public void onFailure(String code, Object data) {
                BdToastUtil.show("失败，请联系技术人员处理");
                // On failure the labels still show the local object, which at this point holds
                // only the device channel set in initData.
                updateUI(capBean);
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * Shows the given entries in a dimmed dropdown under the tapped label; the same click handler
     * serves all four pickers and tells them apart by each entry's typeId.
     */
    private void showPopupWindow(View view , List<InnerBean> list) {

        View popupView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);
        final QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(popupView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        // 半透明背景
        popOutShadow(qpw);
        RecyclerView recyclerView = popupView.findViewById(R.id.recyclerView);

        InnerAdapter adapter = new InnerAdapter(R.layout.item_text, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The chosen entry's name goes to the label and its val to capBean; only model
                // entries also carry a model index.
                InnerBean entity = (InnerBean) adapter.getItem(position);
                switch (entity.typeId) {
                    case TYPE_ID_MODEL:
                        tvModel.setText(entity.name);
                        capBean.setModel(entity.val);
                        capBean.setModelIndex(entity.modelIndex);

                        break;
                    case TYPE_ID_BAUD:
                        tvBaud.setText(entity.name);
                        capBean.getParams().setBaud(entity.val);
                        break;
                    case TYPE_ID_STOP_BIT:
                        tvStopBit.setText(entity.name);
                        capBean.getParams().setStopBit(entity.val);
                        break;
                    case TYPE_ID_PARITY:
                        tvParity.setText(entity.name);
                        capBean.getParams().setParity(entity.val);
                        break;
                }
                // Dismissing also runs the listener from popOutShadow, which restores the window
                // brightness.
                qpw.dismiss();
            }
        });
        // Anchored at the end edge of the tapped label, shifted up by 100 pixels.
        qpw.showAsDropDown(view, 0, -100, Gravity.END);
    }

    /**
     * Dims the whole activity window to half opacity while the popup is open and puts it back to
     * full opacity from the dismiss listener.
     */
    private void popOutShadow(PopupWindow qpw) {
        final WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Maps a model code to its display name and model index, e.g. "0x1604" gives index "4". Any
     * code not listed, including null-free unknown strings, falls back to the "0x0A02" entry with
     * index "1".
     */
    private InnerBean getModel(String val) {
        switch (val) {
            case "0x0803":
                return new InnerBean("乐屋Q1梦幻帘", val, "3", TYPE_ID_MODEL);
            case "0x0A02":
                return new InnerBean("创明梦幻帘", val, "1", TYPE_ID_MODEL);
            case "0x1604":
                return new InnerBean("博孚梦幻帘", val, "4", TYPE_ID_MODEL);
            case "0x2A01":
                return new InnerBean("奥特威窗帘", val, "2", TYPE_ID_MODEL);
            case "0x2C01":
                return new InnerBean("威士达梦幻帘电机", val, "5", TYPE_ID_MODEL);
            case "0x0106":
                return new InnerBean("杜亚窗帘", val, "6", TYPE_ID_MODEL);
            case "0x0301":
                return new InnerBean("奥科窗帘", val, "7", TYPE_ID_MODEL);
        }
        return new InnerBean("创明梦幻帘", "0x0A02", "1", TYPE_ID_MODEL);
    }

    /**
     * Uses the value as its own label; the model index is empty and nothing checks the value
     * against the picker list.
     */
    private InnerBean getBaud(String val) {
        return new InnerBean(val, val, TYPE_ID_BAUD, "", false);
    }

    /**
     * Unknown values fall back to one stop bit, e.g. "3" gives label and value for "1".
     */
    private InnerBean getStopBit(String val) {
        switch (val) {
            case "1":
                return new InnerBean("1位", val, TYPE_ID_STOP_BIT, "", false);
            case "1.5":
                return new InnerBean("1.5位", val, TYPE_ID_STOP_BIT, "", false);
            case "2":
                return new InnerBean("2位", val, TYPE_ID_STOP_BIT, "", false);
        }
        return new InnerBean("1位", "1", TYPE_ID_STOP_BIT, "", false);
    }

    /**
     * Accepts either case and always stores the upper-case letter, e.g. "o" stores "O"; any other
     * value falls back to "N".
     */
    private InnerBean getParity(String val) {
        switch (val) {
            case "N":
            case "n":
                return new InnerBean("无校验", "N", TYPE_ID_PARITY, "", false);
            case "O":
            case "o":
                return new InnerBean("奇校验", "O", TYPE_ID_PARITY, "", false);
            case "e":
            case "E":
                return new InnerBean("偶校验", "E", TYPE_ID_PARITY, "", false);
        }
        return new InnerBean("无校验", "N", TYPE_ID_PARITY, "", false);
    }

    /**
     * One row of a picker: name is the text shown, val is what is written to capBean, typeId
     * chooses which setting it changes, and modelIndex is only filled for model entries.
     */
    static class InnerBean {
        private final String name;
        private final String val;
        private final String modelIndex;
        private final boolean selected;
        private final int typeId;

        /**
         * The two constructors take modelIndex and typeId in swapped positions; this one also
         * takes the selected flag.
         */
        public InnerBean(String name, String val, int typeId, String modelIndex, boolean selected) {
            this.name = name;
            this.val = val;
            this.typeId = typeId;
            this.modelIndex = modelIndex;
            this.selected = selected;
        }

        /**
         * Used by getModel; always sets selected to false.
         */
        public InnerBean(String name, String val, String modelIndex, int typeId) {
            this.name = name;
            this.val = val;
            this.typeId = typeId;
            this.modelIndex = modelIndex;
            this.selected = false;
        }
    }

    /**
     * Binds each entry's display name to the single text view of the item layout.
     */
    static class InnerAdapter extends BaseQuickAdapter<InnerBean, BaseViewHolder> {

        public InnerAdapter(int layoutResId, List<InnerBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, InnerBean entity) {
            holder.setText(R.id.tv, entity.name);
        }
    }
}
