package com.smarthome.aoogee.app.ui.biz;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import com.alibaba.fastjson.JSON;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.SeqResBean;
import com.norteren.org.http.response.Ys7UserGetResBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.HikObject;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.JPushHikExtrasBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.SharedPreferenceHelper;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.service.JPushRouterUtil;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.foundation.parameter.AutoConnectParameters;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面
 */
public class MainActivity extends BleBaseActivity implements BaseMainFragment.OnBackToFirstListener {

	KeyguardManager mKeyguardMgr;

	// 用户模块的LinearLayout
	private LinearLayout llArea, llScene, llGroup, llDevice, llOTA, llHomeKit;
	private LoginInfo loginInfo;

	/**
	 * 该用户家庭下的设备列表
	 */
	private final List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
	private final List<DeviceViewBean> mAllDeviceList = new ArrayList<>();

	private void autoConnect() {
		com.telink.ble.mesh.foundation.MeshService.getInstance().disconnect();
		Log.i("MainActivity", "autoConnect: main auto connect");

		if (loginInfo == null) {
			return;
		}
		MeshInfo meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());

		if (meshInfo == null) {
			requestBleInfo();
		}
		bleConnectInit();

		if (meshInfo == null) {
			return;
		}
		if (meshInfo.nodes.size() == 0) {
			//无节点直接idle，免出现监测设备状态，状态超时错误提示
			com.telink.ble.mesh.foundation.MeshService.getInstance().idle(true);
			return;
		}
		NodeInfo node = meshInfo.getDeviceByMeshAddress(com.telink.ble.mesh.foundation.MeshService.getInstance().getDirectConnectedNodeAddress());
		if (node != null && node.compositionData != null && node.compositionData.pid == 0x0301) {//直连节点是Mesh蓝牙网关时先进入idle
			com.telink.ble.mesh.foundation.MeshService.getInstance().idle(true);
		}
		com.telink.ble.mesh.foundation.MeshService.getInstance().autoConnect(new AutoConnectParameters());
	}

	/**
	 * 获取xml首页的布局信息
	 */
	private void loadXmlData(HomeBean xmlHomeBean) {
		if (xmlHomeBean != null) {
			mDeviceViewBeanList.clear();
			mAllDeviceList.clear();
			List<FloorBean> mFloorList = xmlHomeBean.getFloorBeanList();
			if (mFloorList != null && !mFloorList.isEmpty()) {
				for (FloorBean floorBean : mFloorList) {
					List<ZoneBean> mZoneList = floorBean.getmZoneList();
					for (ZoneBean zoneBean : mZoneList) {
						List<DeviceViewBean> mDeviceList = zoneBean.getDeviceList();
						for (DeviceViewBean deviceViewBean : mDeviceList) {
							int tp = Integer.parseInt(deviceViewBean.getEtype(), 16);
							if (tp == 0x10) {
								mDeviceViewBeanList.add(deviceViewBean);
							}
							if (tp == 0x018) {//保存海康设备信息
								List<DeviceIBean> mDeviceIList = deviceViewBean.getDeviceCmdBean().getmDeviceIList();
								for (DeviceIBean deviceIBean : mDeviceIList) {
									HikObject hikObject = new HikObject();
									hikObject.DEVICE_SERIAL = deviceIBean.getVal();
									hikObject.DEVICE_CHANNEL_NO = 1;
									hikObject.EPID = deviceIBean.getEpid();
									StoreAppMember.getInstance().hikMap.put(deviceViewBean.getEpid(), hikObject);
									EventBus.getDefault().post(new MessageEvent(80, null));
								}
							}
							mAllDeviceList.add(deviceViewBean);
						}
					}
				}
			}
		}

	}

	private void testTpns() {
		XGPushConfig.enableOtherPush(getApplicationContext(), true);
		XGPushConfig.enablePullUpOtherApp(getApplicationContext(), true);
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(this, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.i("TPush", "注册成功，设备token为：" + data);

				AoogeeApi.getInstance().registerTPush(mActivity, data.toString(), new RequestCallBack() {
					@Override
					public void onSuccess(String statusCode, Object object) throws Exception {
						EntityBase222 result = (EntityBase222) object;
					}

					@Override
					public void onFailure(String statusCode, Object object) {

					}

					@Override
					public void onNetworkError() {

					}
				});
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.i("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
			}
		});
		jumpTPush(getIntent().getData());
	}

	/**
	 * 根据推送链接跳转到门铃页面
	 */
	private void jumpTPush(Uri uri) {
		if (uri != null) {

			String epid = uri.getQueryParameter("epid");
			String etype = uri.getQueryParameter("etype");

			DeviceViewBean findDevice = IndexUtil.getDeviceByEpid(epid);
			if (findDevice != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_device_bean", findDevice);
				startActivity(DoorRingActivity.class, bundle);
			}

		}
		Log.i("MainActivity", "testTpns: " + Build.BRAND);
	}


	/**
	 * 处理海康对讲推送
	 */
	private void goToHik(Context context, String extra) {
		JPushHikExtrasBean jPushHikExtrasBean = JSON.parseObject(extra, JPushHikExtrasBean.class);
		String control = jPushHikExtrasBean.getControl();
		switch (control) {
			case "request":
				Bundle bundle = new Bundle();
				bundle.putSerializable("extrasBean", jPushHikExtrasBean);
				startActivity(RealPlayActivity.class, bundle);
				EventBus.getDefault().post(new MessageEvent(201, jPushHikExtrasBean));
				break;
			case "cancel":
				EventBus.getDefault().post(new MessageEvent(202, jPushHikExtrasBean));
				break;
			case "hangUp":
				EventBus.getDefault().post(new MessageEvent(203, jPushHikExtrasBean));
				break;
			case "pickUp":
				EventBus.getDefault().post(new MessageEvent(204, jPushHikExtrasBean));
				break;
		}
	}


	private void ys7getUserInfo() {
		try {
			AoogeeApi.getInstance().ys7UserGet(mActivity, new RequestCallBack() {
				@Override
				public void onSuccess(String statusCode, Object object) throws Exception {
					Ys7UserGetResBean result = (Ys7UserGetResBean) object;
					if ("0".equals(result.getStatus())) {
						StoreAppMember.getInstance().setYs7User(result.getUser());
					}
				}

				@Override
				public void onFailure(String statusCode, Object object) {
					httpFailedShowDefaultMsg();
				}

				@Override
				public void onNetworkError() {

				}
			});
		} catch (ConcurrentModificationException e) {

		}

	}


	/**
	 * 获取排序列表
	 */
	private void getSeqList() {
		AoogeeApi.getInstance().postSeqList(mActivity, new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				SeqResBean result = (SeqResBean) object;
				if ("0".equals(result.getStatus())) {
					for (int i = 0; i < result.getData().size(); i++) {
						IndexUtil.addSortMap(result.getData().get(i).getTag(), result.getData().get(i).getSeqList());
					}
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {
				httpFailedShowDefaultMsg();
			}

			@Override
			public void onNetworkError() {

			}
		});

	}


	/**
	 * 根据账户编辑权限显示入口
	 */
	private void updatePerUI() {
		if (CommonToolUtils.getAccountHasEditPer(mActivity)) {
			llArea.setVisibility(View.VISIBLE);
			if (CommonToolUtils.isBleConnect()){//如果是蓝牙设备不显示网络终端设备
				llDevice.setVisibility(View.GONE);
			}else {
				llDevice.setVisibility(View.VISIBLE);
			}
			llScene.setVisibility(View.VISIBLE);
			llGroup.setVisibility(View.VISIBLE);
			llOTA.setVisibility(View.VISIBLE);

			boolean isBleGateway = false;
			if (IndexUtil.getGatewayEpidList().size() > 0) {
				for (String epid : IndexUtil.getGatewayEpidList()) {
					DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
					if (deviceByEpid != null) {
						String model = deviceByEpid.getModel();
						if ("0x01FD86A1".equals(model) || "0x01FD8670".equals(model) || "0x01FD87A1".equals(model)) {
							isBleGateway = true;
							break;
						}
					}
				}
			}

			if (isBleGateway) {
				llHomeKit.setVisibility(View.VISIBLE);
			} else {
				llHomeKit.setVisibility(View.GONE);
			}
		} else {
			llArea.setVisibility(View.GONE);
			llDevice.setVisibility(View.GONE);
			llScene.setVisibility(View.GONE);
			llGroup.setVisibility(View.GONE);
			llOTA.setVisibility(View.GONE);
			llHomeKit.setVisibility(View.GONE);
		}
	}


	private void checkPhonePwd() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mKeyguardMgr = getSystemService(KeyguardManager.class);
		}
		intent = mKeyguardMgr.createConfirmDeviceCredentialIntent(null, null);
		if (intent != null) {
			startActivityForResult(intent, 1103);
		} else {
			Toast.makeText(this, "intent==null", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 查找蓝牙网关是否有蓝牙数据，没有的话需要重新获取进行保存。
	 */
	private void getBleInfoForBleGateway() {
		if (CommonToolUtils.isBleConnect()){
			return;
		}
		List<String> list = IndexUtil.getGatewayEpidList();
		boolean isBleGateway = false;
		for (String epid : list) {
			DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(epid);
			if (deviceByEpid == null) {
				continue;
			}
			if ("10".equals(deviceByEpid.getCtrlType())) {
				getBleInfoByHttp(deviceByEpid);
				isBleGateway = true;
			}
			getGatewayVersion(deviceByEpid);
		}
		if (isBleGateway) {
			bleConnectInit();
		}
	}

	/**
	 * 通过HTTP请求蓝牙网关的信息
	 */
	private void getBleInfoByHttp(DeviceViewBean bleGatewayDeviceView) {
		showLoading();
		GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
		getBleMeshReqBean.setMac(bleGatewayDeviceView.getGwMac());
		getBleMeshReqBean.setMode("base,nodes");
		AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
				if ("0".equals(result.getStatus())) {
					for (int i = 0; i < result.getBleMesh().size(); i++) {
						GetBleMeshInfoResBean.BleMeshBean bleMesh = result.getBleMesh().get(i);
						//保存到本地
						MeshInfo meshInfo = MeshInfo.createNewMesh(mActivity);
						int meshAddrMax = getNodesAddrMax(bleMesh.getNodes(), bleMesh.getExtInfo().getAddrMax());
						meshInfo.resetProvisionIndex(meshAddrMax + 1);
						if (meshInfo.unicastRange.size() > 0) {
							meshInfo.unicastRange.get(0).low = meshAddrMax;
							meshInfo.unicastRange.get(0).high = meshAddrMax + 0x400;
						}
						MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(meshInfo, bleMesh);

						MeshStorageService.getInstance().updateLocalMesh(meshStorage, meshInfo);
						if (meshInfo.appKeyList.size() > 0) {
							meshInfo.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMesh.getAppKey(), 32);
						}
						if (meshInfo.meshNetKeyList.size() > 0) {
							meshInfo.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMesh.getNetKey(), 32);
						}
						MeshStorageService.getInstance().exportMeshToJson(new File("/sdcard/FiiRee/Ble/MeshInfo/"), bleMesh.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", meshInfo, meshInfo.meshNetKeyList);
						//MeshInfo和ExtInfo合成一个类进行内存保存并使用
						meshInfo.setExtInfo(bleMesh.getExtInfo());

						for (GetBleMeshInfoResBean.BleMeshBean.NodesBean node : bleMesh.getNodes()) {
							//通过epid查找设备
							DeviceViewBean findDevice = IndexUtil.getDeviceByEpid(node.getEpid());
							if (findDevice == null) {
								continue;
							}
							if (StringUtils.isEmpty(node.getMac())) {
								continue;
							}
							findDevice.setSelfMac(node.getMac());
							IndexUtil.setSelfMacFindDevice(node.getMac(), findDevice);
						}
						MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMesh.getMac(), meshInfo);
					}
					connectLocalMesh();
				} else {
					if (result.getStatus().equals("-3")) {
						//状态-3：通过MQTT请求网关密钥
						MqttBleRequestBase mqttBleRequestBase = MqttTools.getInstance(mActivity).requestGatewayKey();
						EventBus.getDefault().post(new MessageEvent(4609, mqttBleRequestBase));
					}
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {
				connectLocalMesh();
			}

			@Override
			public void onNetworkError() {
				connectLocalMesh();
			}
		});
	}


	/**
	 * 获取网关的版本号
	 */
	private void getGatewayVersion(final DeviceViewBean mBleGatewayDeviceView) {
		AoogeeApi.getInstance().getDevVersionList(mActivity, mBleGatewayDeviceView.getGwMac(), new RequestCallBack() {
			@Override
			public void onSuccess(String statusCode, Object object) throws Exception {
				GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) object;
				if ("0".equals(getDevVersionListRes.getStatus())) {
					for (int j = 0; j < getDevVersionListRes.getVersionList().size(); j++) {
						GetDevVersionListRes.VersionListBean versionDevice = getDevVersionListRes.getVersionList().get(j);
						CommonToolUtils.setVersionByMac(versionDevice.getSn(), versionDevice.getVersion());
					}
				} else {
					BdToastUtil.show(getDevVersionListRes.getMsg());
				}
			}

			@Override
			public void onFailure(String statusCode, Object object) {

			}

			@Override
			public void onNetworkError() {

			}
		});
	}

	/**
	 * 获取最大的地址
	 */
	private int getNodesAddrMax(List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> list, int AddrMax) {
		int mAddrMax = AddrMax;
		for (int i = 0; i < list.size(); i++) {
			GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean = list.get(i);
			int macAddress = CommonToolUtils.getNextAddrMac(nodesBean.getUuid(), Integer.parseInt(nodesBean.getDevId()));
			if (macAddress > mAddrMax) {
				mAddrMax = macAddress;
			}
		}
		return mAddrMax;
	}

	/**
	 * 获取最大的地址
	 */
	private int getElementListAddrMax(List<DeviceViewBean> elementlist, int AddrMax) {
		int mAddrMax = AddrMax;
		for (int i = 0; i < elementlist.size(); i++) {
			DeviceViewBean nodesBean = elementlist.get(i);
			if (!StringUtils.isEmpty(nodesBean.getDchan()) && "0".equals(nodesBean.getGroupFlag())) {
				if (nodesBean.getCtrlType().equals("10")) {
					String deviceModel = nodesBean.getModel();
					String devicePid = deviceModel.substring(4, 6);
					String deviceVid = deviceModel.substring(8, 10);
					int elementCnt = CommonToolUtils.getElementCnt(devicePid, deviceVid);
					int macAddress = elementCnt + Integer.parseInt(nodesBean.getDchan());
					if (macAddress > mAddrMax) {
						mAddrMax = macAddress;
					}
				}
			}
		}
		return mAddrMax;
	}

	private void connectLocalMesh() {
		bleConnectInit();
		MeshInfo mesh = MeshManagerUtils.getInstance().readDefaultMeshInfo(mActivity);
		if (mesh.appKeyList.isEmpty() || mesh.appKeyList.get(0).key == null || mesh.meshNetKeyList.isEmpty() || mesh.meshNetKeyList.get(0).key == null) {
			return;
		}
		MyApplication.getInstance().setupMesh(mesh);
		com.telink.ble.mesh.foundation.MeshService.getInstance().resetExtendBearerMode(SharedPreferenceHelper.getExtendBearerMode(MyApplication.getInstance()));
	}
	private void initJPush() {
        MyApplication.getInstance().initJPush();
        registerJPush(JPushInterface.getRegistrationID(this));
        if (MyApplication.getInstance().getNotificationMessage() != null){
            JPushRouterUtil.jump(this,MyApplication.getInstance().getNotificationMessage());
        }
	}

	private void releaseJPush(){
		JPushUPSManager.unRegisterToken(MyApplication.getInstance(), null);
	}

	private void releaseTPush(){
		XGPushManager.unregisterPush(MyApplication.getInstance());
	}

}
