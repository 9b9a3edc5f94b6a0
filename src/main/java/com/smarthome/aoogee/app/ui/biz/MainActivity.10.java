package com.smarthome.aoogee.app.ui.biz;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttLocalConfig;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.UserBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.model.ble.NodeStatusChangedEvent;
import com.smarthome.aoogee.app.model.ble.OnlineState;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.server.mqtt.MyMqttService;
import com.smarthome.aoogee.app.ui.biz.fragment.AreaDeviceFragment;
import com.smarthome.aoogee.app.ui.biz.fragment.DeviceListFragment;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BleHandleUtils;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.core.message.NotificationMessage;
import com.telink.ble.mesh.core.message.config.ConfigStatus;
import com.telink.ble.mesh.core.message.config.ModelSubscriptionStatusMessage;
import com.telink.ble.mesh.core.message.generic.OnOffSetMessage;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;
import com.telink.ble.mesh.util.BleCacheUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Activity
 */
public class MainActivity extends BleBaseActivity implements
		BaseMainFragment.OnBackToFirstListener {
	
	public static final int MAIN = 4;
	
	/** 本地MQTT配置 */
	MqttLocalConfig localConfig;
	
	private final List<DeviceViewBean> mDeviceViewBeanList = new ArrayList<>();
	
	/**
	 * 加载进来后是否已连接数据
	 */
	private boolean isLoadedData;
	
	/**
	 * 海康摄像机回调
	 */
	public interface HikCallback {
		void onSuccess();
		
		void onFailure();
		
		void onNetworkError();
	}
	
	private LoginInfo loginInfo;// 当前帐号
	private UserBean userBean;// 注册服务器的帐号信息
	
	/**
	 * 通过标识从字符串中截取属性值并设置指定值
	 *
	 * @param mCurrentInfraredCMDCode
	 * @param viewTag
	 */
	private String getInfraredVal(String mCurrentInfraredCMDCode, String viewTag) throws NumberFormatException {
		// A code longer than 62 characters is replaced by the fixed 21-field default before
		// editing. This keeps index 19 and the tag offsets inside the array for the layout this
		// method edits.
		if (mCurrentInfraredCMDCode.length() > 62) {
			mCurrentInfraredCMDCode = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 00 00 08";
		}
		String[] strings = mCurrentInfraredCMDCode.split(AppConfig.SEPARATOR_BLANK);
		
		String[] v = viewTag.split(AppConfig.SEPARATOR_DOTE);
		int viewPositionTag = Integer.parseInt(v[0]);
		String tmp = v[1];
		// The tag has the form "index.value", with the index counted from the first field after
		// the five fixed header bytes, so index 0 writes strings[5]. A one-character value gets a
		// leading zero, so "A" becomes "0A"; any other length is written unchanged.
		strings[viewPositionTag + 5] = tmp.length() != 2 ? "0" + tmp : tmp;// viewTag：0 负责对于红外码的0号位， 需要+起始位5
		// The checksum sums fields 0 to 18 as hex and stores the remainder mod 255 in field 19, so
		// a sum of 0x1FE (510) gives "00". Any field that is not valid hex makes parseInt throw a
		// NumberFormatException to the caller.
		int valueAll = 0;
		for (int i = 0; i < strings.length; i++) {
			if(i<19){
				valueAll+=Integer.parseInt(strings[i],16);
			}
		}
		// Field 19 is always overwritten, so the checksum has to be recomputed after the tagged
		// field has been changed.
		strings[19] = StringUtils.getDigitHexStr(valueAll%255, 2);
		
		String realCommond = "";
		for (int i = 0; i < strings.length; i++) {
			realCommond += strings[i];
			if(i<(strings.length-1)){
				realCommond +=AppConfig.SEPARATOR_BLANK;
			}
		}
		
		return realCommond;
	}
	
	// show tip dialog
	
	Dialog mTipDialog;
	
	private View mView_tipDialog;
	
	/**
	 *
	 * @param isShowTipIpc
	 * @param msg
	 * @param listenerConfirm
	 */
	private void showTipDialog(final boolean isShowTipIpc, final String msg, final View.OnClickListener listenerConfirm) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog and its view are built once and reused. Each call only rebinds the
				// text, the visibility and the listeners.
				if (mTipDialog == null) {// 初始化弹窗
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mView_tipDialog = inflater.inflate(R.layout.dialog_alarm_dialog, null);
					mTipDialog = new MyDialog(mActivity, R.style.MyDialog, mView_tipDialog);
					mTipDialog.setCanceledOnTouchOutside(false);// 点击 dialog 外部不消失
					mTipDialog.setCancelable(false);
					mTipDialog.setContentView(mView_tipDialog);
				}
				final TextView tv_msg = mView_tipDialog.findViewById(R.id.tv_msg);
				TextView tv_msgTip = mView_tipDialog.findViewById(R.id.tv_msg_tip);
				TextView tv_cancel1 = mView_tipDialog.findViewById(R.id.tv_cancel1);
				View view_btnGroup = mView_tipDialog.findViewById(R.id.view_btnGroup);
				if (!StringUtils.isEmpty(msg)) {
					tv_msg.setText(msg);
					tv_msg.setVisibility(View.VISIBLE);
				} else {
					tv_msg.setVisibility(View.GONE);
				}
				
				// The IPC tip layout shows the confirm/cancel group. Otherwise only the single
				// cancel button is shown.
				if (isShowTipIpc) {
					tv_msgTip.setVisibility(View.VISIBLE);
					view_btnGroup.setVisibility(View.VISIBLE);
					tv_cancel1.setVisibility(View.GONE);
				} else {
					tv_msgTip.setVisibility(View.GONE);
					view_btnGroup.setVisibility(View.GONE);
					tv_cancel1.setVisibility(View.VISIBLE);
				}
				mView_tipDialog.findViewById(R.id.tv_confirm).setOnClickListener(listenerConfirm);
				mView_tipDialog.findViewById(R.id.tv_cancel1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
					}
				});
				mView_tipDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mTipDialog.dismiss();
					}
				});
				mTipDialog.show();
				AppLog.e("显示警告弹窗", "msg="+msg);
			}
		});
	}
	// end show tip dialog
	
	/**
	 * 登陆
	 */
	public void getLoginInfo() {
		AoogeeApi.getInstance().postGetUserLoginInfo(mActivity, new RequestCallBack() {
			@Override
			public void onSuccess(String hashCode, Object result) throws Exception {
				LoginInfo loginInfo = (LoginInfo) result;
				// Status "0" is success. "-1" is deliberately left without feedback, "-2" means no
				// permission for the home, and any other status shows the server message.
				if ("0".equals(loginInfo.getStatus())) {
					UserBean userBean = StoreAppMember.getInstance().getUserBean(mActivity);
					loginInfo.setUserId(userBean.getId());
					loginInfo.setLoginName(userBean.getLoginName());
					loginInfo.setSessionid(userBean.getSessionid());
					// 赋值noDataScopeList保存下来
					String ndataScope = loginInfo.getNoDataScope();
					// noDataScope must be non-null here. An empty string yields a list with a
					// single empty entry.
					String[] split = ndataScope.split(",");
					loginInfo.setNoDataScopeList(new ArrayList<>(Arrays.asList(split)));
					StoreAppMember.getInstance().setLoginInfo(loginInfo, mActivity);
					
					// 初始化MQTT连接工具和信息
					MqttTools.getInstance(mActivity).setLoginInfo(loginInfo);
					
					// 并刷新devices状态显示
					EventBus.getDefault().post(new MessageEvent(57, null));
					
					// The global default MAC follows the gateway serial number of the logged-in
					// home, and it is set before the gateway ping starts.
					Constant.DEFAULT_MAC = loginInfo.getSn();
					
					// 连接网关
					startPingLocalGateway();
				} else if ("-1".equals(loginInfo.getStatus())) {// 用户名或密码错误

				} else if ("-2".equals(loginInfo.getStatus())) {
					BdToastUtil.show("无该家庭的权限");
				} else {
					BdToastUtil.show(loginInfo.getMsg());
				}
			}
			
			@Override
			public void onFailure(String hashCode, Object result) {
				BdToastUtil.show("失败，请联系技术人员处理");
			}
			
			@Override
			public void onNetworkError() {
			}
		});
	}
	
	/**
	 * 重置设备默认状态
	 */
	private void resetNodeState() {
		MeshInfo mesh = MyApplication.getInstance().getMeshInfo();
		if (mesh != null && mesh.nodes != null) {
			for (NodeInfo node : mesh.nodes) {
				// Every node is marked offline and its brightness and colour temperature are
				// zeroed until fresh status arrives.
				node.setOnlineState(OnlineState.OFFLINE);
				node.lum = 0;// 亮度
				node.temp = 0;// 色温
			}
		}
	}
	
	private void deleteDeviceFromPlatform(final String epid) {
		// list
		for (int i = 0; i < mDeviceViewBeanList.size(); i++) {
			if (mDeviceViewBeanList.get(i).getEpid().equals(epid)) {
				mDeviceViewBeanList.remove(i);
				break;
			}
		}// end
		// 分散面板删除
		DeviceViewBean dvb = IndexUtil.getDeviceByEpid(epid);
		// Sub-light entries are removed through the device looked up by epid. That lookup may
		// still hold the device even though it was just removed from the local list.
		if (dvb != null && dvb.getSub().getsLightBeanList().size() > 0) {
			for (int i = 0; i < dvb.getSub().getsLightBeanList().size(); i++) {
				String sub_epid = ((SLightBean) dvb.getSub().getsLightBeanList().get(i)).getEpid();
				for (int j = 0; j < mDeviceViewBeanList.size(); j++) {
					if (mDeviceViewBeanList.get(j).getEpid().equals(sub_epid)) {
						mDeviceViewBeanList.remove(j);
						break;
					}
				}
			}
		}// end
		// map
		String key = String.format("map_key_viewbean_%1$s", epid);
		// The key must match the "map_key_viewbean_<epid>" format used to store the entry, or it
		// will not be removed.
		MyApplication.getInstance().getDeviceViewBeanMap().remove(key);// end
		
		AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
			@Override
			public void onSuccess(String hashCode, Object result) throws Exception {
				OnlyEpidResBean resBean = (OnlyEpidResBean) result;
				// Status "-5" is treated the same as success, so both set the delete flags that
				// the list fragments read.
				if (resBean.getStatus().equals("0") || resBean.getStatus().equals("-5")) {
					DeviceListFragment.isDeleteDevice = true;
					AreaDeviceFragment.isDeleteDevice = true;
				} else {
					BdToastUtil.show(resBean.getMsg());
				}
			}
			
			@Override
			public void onFailure(String hashCode, Object result) {
				BdToastUtil.show("失败，请联系技术人员处理");
			}
			
			@Override
			public void onNetworkError() {
			
			}
		});
	}
	
	@Override
	public void performed(Event<String> event) {
		super.performed(event);
		
		if ("com.telink.ble.mesh.EVENT_TYPE_NODE_STATUS_CHANGED".equals(event.getType())) {
			//handler the event: node status changed
			NodeInfo nodeInfo = ((NodeStatusChangedEvent) event).getNodeInfo();
			
			String onlineState = nodeInfo.getOnlineState() == OnlineState.ON ? "1" : "0";
			Log.i("MainActivity", "_ble: address: " + nodeInfo.meshAddress + "; onlineState : " + onlineState);
			
		} else if (OnOffSetMessage.class.getName().equals(event.getType())) {
			Log.i("MainActivity", "_ble onOffSetMessage");
			
		} else if ("com.telink.ble.mesh.EVENT_TYPE_NOTIFICATION_MESSAGE_UNKNOWN".equals(event.getType())) {
			NotificationMessage notificationMessage = ((StatusNotificationEvent) event).getNotificationMessage();
			// Only this vendor opcode is forwarded to the status-report handler. All other unknown
			// notifications are ignored.
			if (notificationMessage.getOpcode() == 0x211E1) {
				Log.e("MainActivity", "dst : --- " + notificationMessage.getSrc() + " ---" +
						"\ndata: --- " + MeshUtils.bytesToHex(notificationMessage.getParams()) + " ---");
				BleHandleUtils.getInstance(this).handleStatusReport(notificationMessage.getSrc(), notificationMessage.getParams());
			}
			
		} else if (ModelSubscriptionStatusMessage.class.getName().equals(event.getType())) {
			//handle the event: group address add/delete/retrieve status
			ModelSubscriptionStatusMessage message = (ModelSubscriptionStatusMessage)
					((StatusNotificationEvent) event).getNotificationMessage().getStatusMessage();
			
			// Success and failure both post the same event code with the message, so subscribers
			// have to check the status field themselves.
			if (message.getStatus() == ConfigStatus.SUCCESS.code) {
				//success
				Log.i("MainActivity", "add group: success"
						+ ", address: " + message.getAddress()
						+ "; elemAddr :" + message.getElementAddress());
				EventBus.getDefault().post(new MessageEvent(16401, message));
			} else {
				//failed
				Log.i("MainActivity", "add group: failed"
						+ ", address: " + message.getAddress()
						+ "; elemAddr :" + message.getElementAddress());
				EventBus.getDefault().post(new MessageEvent(16401, message));
			}
			
		} else if ("com.telink.ble.mesh.EVENT_TYPE_AUTO_CONNECT_LOGIN".equals(event.getType())) {
			// Status refresh and key upload run only once the proxy login has completed.
			if (MeshService.getInstance().isProxyLogin()) {
				BdLoadingUtil.cancel();
				
				// 更新状态
				if (CommonToolUtils.isBleConnect()) {
					BdToastUtil.show("蓝牙已连接上设备");
					// 获取所有设备状态
					BusinessHandle.getInstance(mActivity).getAllDevStatusMsg();
					
					hideConnectStatusView();
				}
				
				// 上报当前seq num
				int seqNum = BleCacheUtil.getInt(String.format("key_seq_number_%s", loginInfo.getHomeId()), 0, mActivity);
				
				MeshInfo mesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
				// Nothing is uploaded when no mesh is stored for the current home.
				if (mesh == null)
					return;
				
				UpdateSecKeysReqBean secKeysReqBean = new UpdateSecKeysReqBean();
				secKeysReqBean.getSecKeys().setIvIndex(String.format("%X", mesh.ivIndex));
				// These tests compare array references and not byte contents, so they only return
				// early when the mesh holds the very same array object that the getter returns.
				if (mesh.appKeyList.get(0).key == MeshInfo.getByteAppKey(16)) {
					return;
				} else {
					if (mesh.meshNetKeyList.get(0).key == MeshInfo.getByteNetWorkKey(16)) {
						return;
					}
				}
				String netKey = MeshUtils.bytesToHex(mesh.meshNetKeyList.get(0).key);
				secKeysReqBean.getSecKeys().setNetKey(netKey);
				String appKey = MeshUtils.bytesToHex(mesh.appKeyList.get(0).key);
				secKeysReqBean.getSecKeys().setAppKey(appKey);
				secKeysReqBean.getSecKeys().setExtInfo(mesh.getExtInfo());
				secKeysReqBean.getSecKeys().setSeqNum(String.valueOf(seqNum));
				secKeysReqBean.setSecKeys(secKeysReqBean.getSecKeys());
				// The upload passes a null callback, so its result is never handled here.
				secKeysReqBean.setDevMac(loginInfo.getSn());
				
				AoogeeApi.getInstance().updateSecKeys(mActivity, secKeysReqBean, null);
			}
		}
	}
	
	/**
	 * 获取当前所有设备状态
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	private void getAllDeviceState() {
	}
	
	private class MyServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The same binder is kept under both interfaces. iService drives the connect and
			// disconnect calls, and myBinder is used to register the callback.
			iService = (MyMqttService.IService) service;
			myBinder = (MyMqttService.MyBinder) service;
			//注册回调
			myBinder.getService().setConnectCallback(new MyMqttService.ConnectCallback() {
				@Override
				@Subscribe(threadMode = ThreadMode.MAIN)
				public void onSuccess() {
					// 启动推送监听进程
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Android 8.0 and later require startForegroundService for
						// background-started services, and earlier versions use startService.
						startForegroundService(new Intent(mActivity, MyMqttService.class));
					} else {
						startService(new Intent(mActivity, MyMqttService.class));
					}
					// This binds again through conn, which may be null if it was never assigned.
					// isBind records whether bindService returned true.
					isBind = bindService(new Intent(MainActivity.this, MyMqttService.class), conn, Context.BIND_AUTO_CREATE);
					
					// 标记已加载数据
					if (!isLoadedData) {
						isLoadedData = true;
					}
				}
				
				@Override
				public void onFail() {
					isBind = false;
				}
			});
			// A local MQTT connection is reset only when a local config exists, and the remote one
			// only when the network is online. Each is disconnected first so that it reconnects
			// cleanly.
			if (localConfig != null) {
				iService.disconnectLocalMqtt();
				iService.connectLocalMqtt();
			}
			if (MyApplication.isNetworkOnline(mActivity)) {
				iService.disconnectRemMqtt();
				iService.connectRemMqtt();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e("MainActivity", "==============onServiceDisconnected: mqtt 断连了！！===============");
		}
	}
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_main_menu;
	}
	
	/** 记录Mqtt */
	MyMqttService.IService iService;
	MyMqttService.MyBinder myBinder;
	MyServiceConnection conn;
	boolean isBind;
	
}
