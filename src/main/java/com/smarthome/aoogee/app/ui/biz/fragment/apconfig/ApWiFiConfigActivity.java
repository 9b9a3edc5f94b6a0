/*
 * Lets the user pick a 2.4 GHz network from the latest Wi-Fi scan and enter its password, then
 * passes both to ApWiFiConfigResultActivity. onResume refreshes the scan list each time the screen
 * returns, and clicking the name or the arrow opens a popup built from that list. The clear icon
 * follows whether the password field is empty, and the next button checks the name and password
 * before moving on.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.apconfig;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.views.MyActionBar;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApWiFiConfigActivity extends BaseSupportActivity {
    MyActionBar mMyActionBar;
    TextView tvWifiName;
    EditText etWifiPwd;
    ImageView ivArrow;
    ImageView ivClear;
    /**
     * Scan results from the last onResume, read when the popup opens.
     */
    List<ScanResult> list;
    /**
     * The popup currently shown; it is replaced each time showWiFiPopupWindow runs and is
     * dismissed by an item click.
     */
    QuickPopupWindow qpw;


    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        mMyActionBar = findView(R.id.myActionBar);
        tvWifiName = findView(R.id.tv_wifi_name);
        tvWifiName.setOnClickListener(this);
        etWifiPwd = findView(R.id.et_wifi_pwd);
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        ivClear = findView(R.id.iv_clear);
        ivClear.setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
        initEditView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initWifiData();
    }

    // 获取wifi扫描列表
    private void initWifiData() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // 如果 WiFi 处于关闭状态，启用 WiFi
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Log.i(TAG, "initData: " + wifiInfo.getSSID() + "; " + wifiInfo.getBSSID());
        // getScanResults returns the results of the most recent scan; no new scan is started here.
        list = wifiManager.getScanResults();
    }

    private void initEditView() {
        etWifiPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(s.toString())) {
                    // INVISIBLE rather than GONE keeps the icon's space, so the field does not
                    // shift.
                    ivClear.setVisibility(View.INVISIBLE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showWiFiPopupWindow(List<ScanResult> list) {
        // 使用HashMap去除重复的SSID
        Map<String, ScanResult> map = new HashMap<>();
        // Keeps non-empty SSIDs whose frequency in MHz starts with "2", e.g. 2437 is kept and 5180
        // dropped. A later result with the same SSID replaces an earlier one in the map.
        for (int i = 0; i < list.size(); i++) {
            ScanResult scanResult = list.get(i);
            if ((!StringUtils.isEmpty(scanResult.SSID))) {
                //2.4
                if (String.valueOf(scanResult.frequency).startsWith("2")) {
                    map.put(scanResult.SSID, scanResult);
                }
            }
        }
        // 将去重后的SSID取出，并创建新的ArrayList
        List<ScanResult> uniqueResults = new ArrayList<>(map.values());

        //设置contentView
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);

        // HashMap values come in no fixed order, so the list order can differ between openings.
        WiFiInfoAdapter mAdapter = new WiFiInfoAdapter(R.layout.item_text, uniqueResults);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The popup is dismissed before the chosen SSID is copied into the name field.
                qpw.dismiss();
                ScanResult item = (ScanResult) adapter.getItem(position);
                tvWifiName.setText(item.SSID);
            }
        });
        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        // The arrow points up while the popup is open, and the dismiss listener turns it back
        // down.
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAtLocation((View) findView(R.id.parent), Gravity.CENTER, 0, 0);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_ap_wifi_config;
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_wifi_name:
            case R.id.iv_arrow:
                showWiFiPopupWindow(list);
                break;
            case R.id.iv_clear:
                etWifiPwd.setText("");
                break;
            case R.id.tv_next:
                String wifiName = tvWifiName.getText().toString();
                String password = etWifiPwd.getText().toString();
                // Checks run in order: an SSID is chosen, the password is non-empty, and the
                // password has at least 8 characters. E.g. "abc1234" (7 characters) is rejected
                // and "abc12345" passes.
                if (StringUtils.isEmpty(wifiName)) {
                    BdToastUtil.show("请选择WiFi");
                    return;
                }
                if (StringUtils.isEmpty(password)) {
                    BdToastUtil.show("请输入WiFi密码");
                    return;
                }
                if (password.length() < 8) {
                    BdToastUtil.show("请输入正确格式的WiFi密码");
                    return;
                }
                // The SSID and password go to the result screen under key_ssid and key_wifi_pwd.
                Bundle bundle = new Bundle();
                bundle.putString("key_ssid", wifiName);
                bundle.putString("key_wifi_pwd", password);
                startActivity(ApWiFiConfigResultActivity.class, bundle);
                break;
        }
    }

    class WiFiInfoAdapter extends BaseQuickAdapter<ScanResult, BaseViewHolder> {
        public WiFiInfoAdapter(int layoutResId, List<ScanResult> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ScanResult item) {
            // Each row shows only the scan result's SSID.
            holder.setText(R.id.tv, item.SSID);
        }
    }
}
