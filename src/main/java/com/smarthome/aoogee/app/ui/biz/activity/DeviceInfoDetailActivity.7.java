package com.smarthome.aoogee.app.ui.biz.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.norteren.org.http.response.GetTempPanelCapResBean;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    //设备信息设置可配置项数据
    CapacityBean capacityBean;


    LinearLayout llFK20SleepTime;
    TextView tvFk20SleepTime, tvFk20Combine;


    DeviceViewBean mDeviceViewBean;

    //fk20的能力集
    CapacityFk20Bean fk20Bean;
    //CE10的能力集
    CapacityCE10Bean ce10Bean;


    //更新fk20的UI
    private void updateFk20UI() {
        // Assumes fk20Bean and its key and sensor parts are already filled; any of them null
        // throws here.
        tvFk20Combine.setText(fk20Bean.getKey().getNum() + "键" + fk20Bean.getKey().getCombine());
        tvFk20SleepTime.setText(fk20Bean.getSensor().getSleeptime() + "秒");

    }

    //CE10initView
    private void initCE10Panel() {
        llFK20SleepTime.setVisibility(View.VISIBLE);
        // A fresh bean is created before the MQTT query and HTTP fetch so updateCE10 can render
        // immediately without a null bean.
        ce10Bean = new CapacityCE10Bean();
        sendMqttQueryCap(mDeviceViewBean.getEpid());
        updateCE10();
        getFK20CapByHttp();
    }

    //更新UI
    private void updateCE10() {
        tvFk20SleepTime.setText(ce10Bean.getSensor().getSleeptime() + "秒");
    }


    //初始化can灯的配置
    private void initCanLight() {
        // Throws NumberFormatException if ctype is null or not a plain integer, so this must run
        // only for devices whose ctype holds a point count.
        int pointCount = Integer.parseInt(mDeviceViewBean.getCtype());


        //can灯的获取配置
        if ("11".equals(mDeviceViewBean.getCtrlType())) {
            //获取配置
            updateCanLightConfig();
            // Only point counts 1, 6, 24, 29 and 30 trigger extra state queries here; any other
            // count falls through with none, though the query below still runs once.
            switch (pointCount) {
                case 1:
                    getDeviceState();
                    break;
                case 6:
                    getDeviceState();
                    getDeviceState();
                    break;
                case 24:
                    getDeviceState();
                    getDeviceState();
                    getDeviceState();
                    break;
                case 29:
                case 30:
                    getDeviceState();
                    break;
                default:
            }


            findView(R.id.ll_delay_on).setVisibility(View.VISIBLE);
            findView(R.id.ll_delay_off).setVisibility(View.VISIBLE);

            getDeviceState();
        }


    }


    //温度面板获取温度配置
    private void getTempPanelCapHttp() {
        //发送http请求
        AoogeeApi.getInstance().getTempPanelCap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object response) throws Exception {
                GetTempPanelCapResBean tempPanelCapResBean = (GetTempPanelCapResBean) response;
                // Compares status via getStatus().equals, so a response with a null status throws
                // inside onSuccess.
                if (tempPanelCapResBean.getStatus().equals("0")) {
                    // A successful response without cap still leaves capacityBean non-null:
                    // ctrlType "11" gets the three-"0" constructor, every other type the empty
                    // one.
                    if (tempPanelCapResBean.getCap() == null) {
                        if ("11".equals(mDeviceViewBean.getCtrlType())) {
                            capacityBean = new CapacityBean("0", "0", "0");
                        } else if ("10".equals(mDeviceViewBean.getCtrlType())) {
                            capacityBean = new CapacityBean();
                        } else {
                            capacityBean = new CapacityBean();
                        }

                    } else {
                        capacityBean = tempPanelCapResBean.getCap();
                    }
                } else {
                    BdToastUtil.show(tempPanelCapResBean.getMsg());
                    if ("11".equals(mDeviceViewBean.getCtrlType())) {
                        capacityBean = new CapacityBean("0", "0", "0");
                    } else if ("10".equals(mDeviceViewBean.getCtrlType())) {
                        capacityBean = new CapacityBean();
                    } else {
                        capacityBean = new CapacityBean();
                    }
                }
            }

            @Override
            public void onFailure(String code, Object response) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }
}
