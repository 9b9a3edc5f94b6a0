package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import com.alibaba.fastjson.JSONObject;
import com.norteren.org.mqtt.ble.CanUpdateDevBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DeviceInfoDetailActivity extends BleBaseActivity implements OnLongClickListener {
    GetDevVersionListRes.VersionListBean versionBean;
    DeviceViewBean parentDeviceViewBean;

    boolean otaSameVer;

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ble_upgrade:
                if (otaSameVer) {
                    BdDialogUtil.textDialogBlack(mActivity, "是否强制更新？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();

                            updateMode();
                        }
                    });
                }
                break;


            case R.id.iv_gateway_upgrade:
                if (otaSameVer) {
                    BdDialogUtil.textDialogBlack(mActivity, "是否强制更新？", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BdDialogUtil.cancel();

                            updateLinux(mDeviceViewBean.getGwMac());
                        }
                    });
                }
                break;
        }
        return true;
    }


    QuickPopupWindow qpw;
    View parent;

    private void showIrPopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_irstudy_manager, null);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceViewBean device = mDeviceViewBean;
                if ("0x010C8604".equals(mDeviceViewBean.getModel()) || "0x010C8605".equals(mDeviceViewBean.getModel()) || "0x010C8606".equals(mDeviceViewBean.getModel())) {
                    for (SLightBean bean : mDeviceViewBean.getSub().getsLightBeanList()) {
                        // for: ALL DEVICES
                        DeviceViewBean subDevice = IndexUtil.getDeviceByEpid(bean.getEpid());

                        if (subDevice != null && "0x010486EA".equals(subDevice.getModel())) {
                            // if: an infrared control device
                            device = subDevice;
                            break;
                        }
                    }
                }

                switch (v.getId()) {
                    // copy infrared codes from the project
                    case R.id.tv_copy_from_project:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_device_bean", device);
                        bundle.putString("key_fragment", "IrCopy");
                        bundle.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, bundle);

                        break;


                    // infrared code study
                    case R.id.tv_irstudy:
                        Bundle bundle2 = new Bundle();
                        bundle2.putSerializable("key_device_bean", device);
                        bundle2.putString("key_fragment", "InfraredLearn");
                        bundle2.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, bundle2);

                        break;
                }

                qpw.dismiss();
            }
        };
        popView.findViewById(R.id.tv_copy_from_project).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_irstudy).setOnClickListener(onClickListener);
        popView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        qpw = new QuickPopupWindow.Builder(mActivity).setView(popView).setAnimationStyle(R.style.animUp).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        popOutShadow(qpw);
        qpw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    DeviceViewBean mDeviceViewBean;


    private void updateLinux(String sn) {
        AoogeeApi.getInstance().devUpgrade(mActivity, sn.toLowerCase(), "gw", versionBean.getMaxVersion(), new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                EntityBase222 base = (EntityBase222) obj;
                if ("0".equals(base.getStatus())) {
                    showLoading("更新中", 100);
                } else {
                    BdToastUtil.show(base.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }


    private void updateMode() {
        String imgType;
        String maxVersion;
        if (mDeviceViewBean.getCtrlType().equals("10")) {
            maxVersion = versionBean.getMaxBleVersion();
            imgType = "ble";
        } else if (mDeviceViewBean.getCtrlType().equals("11")) {
            maxVersion = versionBean.getMaxCanVersion();
            imgType = "can";
        } else {
            imgType = "";
            maxVersion = "";
        }
        AoogeeApi.getInstance().devUpgrade(mActivity, mDeviceViewBean.getGwMac(), imgType, maxVersion, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                EntityBase222 base = (EntityBase222) obj;
                if ("0".equals(base.getStatus())) {
                    BdToastUtil.show(base.getMsg());
                } else {
                    BdToastUtil.show(base.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }


    private void reConfirm() {
        BdDialogUtil.textDialogBlack(mActivity, "再次确认", "请再次确认。\n此操作会重新分配地址，会导致已配置的Dali组和Dali场景都失效。确定要重新搜索吗？", new OnClickListener() {
            @Override
            public void onClick(View v) {
                BdDialogUtil.cancel();
                DeviceInfoDetailActivity.this.getCp40SubInfo();
            }
        });
    }


    private void jumpParent() {
        Intent intent = new Intent();
        intent.putExtra("key_parent_bean", parentDeviceViewBean);
        setResult(1, intent);
        super.finish();
    }

    // after delete success
    private void deleteSuccess() {
        setResult(12, new Intent());
        super.finish();
    }


    private void updateCanDevVersion(DeviceViewBean deviceViewBean) {
        CanUpdateDevBean canUpdateDevBean = new CanUpdateDevBean();
        canUpdateDevBean.setSn(deviceViewBean.getGwMac());
        canUpdateDevBean.setImgType("can");
        canUpdateDevBean.setModel(deviceViewBean.getModel());
        canUpdateDevBean.setEpids(new String[]{deviceViewBean.getEpid()});
        canUpdateDevBean.setForceUpdate("1");
        AoogeeApi.getInstance().upgradeCanDev(mActivity, canUpdateDevBean, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object obj) throws Exception {
                EntityBase222 base = (EntityBase222) obj;
                if ("0".equals(base.getStatus())) {
                    showLoading("正在升级中");
                } else {
                    BdToastUtil.show(base.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }


    private void updateDevVersion() {
        final String latestVer = StoreAppMember.getInstance().getLatestVer(mActivity, mDeviceViewBean.getModel());
        String currentDeviceVer = MyApplication.getInstance().getCurrentDeviceVer(mDeviceViewBean.getEpid());

        if (("0".equals(latestVer) || StringUtils.isEmpty(currentDeviceVer)) && !otaSameVer) {
            BdToastUtil.show("暂无更新");
            return;
        } else if (currentDeviceVer.equals(latestVer)) {
            if (otaSameVer) {
                BdDialogUtil.textDialogBlack(mActivity, "当前已是最新，是否重刷该版本？", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BdDialogUtil.cancel();
                        DeviceInfoDetailActivity.this.checkDownload(latestVer);
                    }
                });
            } else {
                BdToastUtil.show("当前已是最新");
            }
            return;
        }

        checkDownload(latestVer);
    }


    private void checkDownload(String latestVer) {
        String binName = mDeviceViewBean.getModel() + latestVer + ".bin";
        String binPath = "/sdcard/FiiRee/Ble/bin/" + binName;
        new File(binPath).exists();


        String __sid = StoreAppMember.getInstance().getUserToken(mActivity);
        if (!StringUtils.isEmpty(__sid)) {
            String httpUrl = AoogeeApi.getInstance().getBaseServer(mActivity) + "/wl/file/getSoftware?__sid=" + __sid;
            downloadFirmware(httpUrl, mDeviceViewBean.getModel(), latestVer);
        } else {
            BdToastUtil.show("下载失败，请重新登录账号后再试");
        }
    }


    private void downloadFirmware(final String httpUrl, final String subType, final String version) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("softwareType", "BLE");
        jsonObject.put("subType", subType);
        jsonObject.put("version", version);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toJSONString());
        final Request request = new Request.Builder().url(httpUrl).post(requestBody).build();
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("DeviceInfoDetailActivit", "onFailure: 下载失败");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // the url carries the session token in its query, so only the path is logged
                Log.e("DeviceInfoDetailActivit", "onResponse: " + call.request().url().encodedPath());

                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    byte[] bytes = new byte[2048];
                    int len;
                    long currentLength = 0;
                    String binName = subType + version + ".bin";

                    File newDir = new File("/sdcard/FiiRee/Ble/bin/");
                    if (!newDir.exists()) {
                        newDir.mkdir();
                    }
                    File file = new File("/sdcard/FiiRee/Ble/bin/" + binName);
                    inputStream = response.body().byteStream();
                    long totalLength = response.body().contentLength();
                    fileOutputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        currentLength += len;
                        final int progress = (int) (currentLength * 100.0 / totalLength);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoading("正在下载：" + progress + "%", 60);
                            }
                        });
                    }

                    fileOutputStream.flush();
                    Log.e("DeviceInfoDetailActivit", "onResponse: 下载完成");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading("下载完成", 60);
                        }
                    });

                    String binPath = "/sdcard/FiiRee/Ble/bin/" + binName;
                    final byte[] firmware = readFirmware(binPath);
                    if (firmware != null && firmware.length != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bleOTA(mDeviceViewBean, firmware);
                            }
                        });
                    } else {
                        BdToastUtil.show("固件信息有误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    final byte[] readFirmware(String binPath) {
        byte[] bytes = null;
        try {
            InputStream in = new FileInputStream(binPath);

            bytes = new byte[in.available()];
            in.read(bytes);
            in.close();

            byte[] pBytes = new byte[2];
            byte[] vBytes = new byte[2];
            System.arraycopy(bytes, 2, pBytes, 0, 2);
            System.arraycopy(bytes, 4, vBytes, 0, 2);

            String version = String.format("bin version: %s", " pid-" + Arrays.bytesToHexString(pBytes, ":") + " vid-" + Arrays.bytesToHexString(vBytes, ":"));
            Log.e("DeviceInfoDetailActivit", "readFirmware: " + version);


            Log.e("DeviceInfoDetailActivit", "readFirmware: " + binPath);
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
            Log.e("DeviceInfoDetailActivit", "readFirmware: " + String.format("bin version: %s", "null"));
            Log.e("DeviceInfoDetailActivit", "readFirmware: file error");
        }

        return bytes;
    }
}
