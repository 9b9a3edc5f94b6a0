package com.smarthome.aoogee.app.ui.biz.activity;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.testbean.CheckDevVerListResBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.SLightBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshNetKey;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.util.Arrays;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
	
	MyDialog myDialog;
	GetDevVersionListRes.VersionListBean versionBean;

	List<AreaBean> areaList;

	class AreaBean {

		private String floorId = "";
		private String floorName = "";
		private String areaId = "";
		private String areaName = "";
		private boolean isChecked = false;

		public AreaBean() {
		}
	}
	

	class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {
		public SceneAreaAdapter(int layoutResId, List<AreaBean> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, AreaBean item) {
			// The floor name is prefixed only when more than one floor exists.
			holder.setText(R.id.tv, IndexUtil.getFloorList().size() > 1 ? item.floorName + " - " + item.areaName : item.areaName);
			if (item.isChecked) {
				holder.setTextColorRes(R.id.tv, R.color.orange);
			} else {
				holder.setTextColorRes(R.id.tv, R.color.white);
			}
		}
	}

	QuickPopupWindow qpw;
	boolean isChecked;

	LoginInfo loginInfo;
	private String isOffLine;

	 DeviceViewBean mDeviceViewBean;
	Handler mHandler;
	boolean isStart;
	Runnable rStopAnimation;
	String nodeMac;
	ImageView ivCheckUpdate;
	TextView tvDevNewVersion;
	ImageView ivArrow;
	TextView tvAreaName;
	ImageView ivGatewayUpgrade;
	TextView tvGatewayNewVersion;
	ImageView ivBleUpgrade;
	TextView tvBleNewVersion;
	ImageView ivCheckOtherUpdate;
	TextView tvOtherFirmwareInfo;
	TextView tvOtherNewVersion;
	TextView tvGatewayBleVersion;

	/**
	 * 修改设备名称
	 */
	private void showModifyDeviceNameWindow() {
		myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称", "确定", "取消", "请输入设备名称", mDeviceViewBean.getName(), new BdDialogUtil.EditTextListener() {
			@Override
			public void onConfirm(String text) {
				// The rename is sent with the first checked area. If no area is checked,
				// confirming sends nothing.
				for (int i = 0; i < areaList.size(); i++) {
					AreaBean areaBean = areaList.get(i);
					if (areaBean.isChecked) {
						modifyDeviceInfo(mDeviceViewBean.getEpid(), areaBean.floorId, areaBean.areaId, text);
						break;
					}
				}
			}

			@Override
			public void onTextEmpty() {
				BdToastUtil.show("请输入设备名称");
			}
		});

		if (!myDialog.isShowing()) {
			myDialog.show();
		}

	}

	/**
	 * 修改区域
	 */
	private void showModifyDeviceAreaWindow() {
		// This prevents stacking a second popup while one is open.
		if (qpw != null && qpw.isShowing()) {
			return;
		}

		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);

		RecyclerView mRecyclerView = contentView.findViewById(R.id.recyclerView);

		SceneAreaAdapter areaAdapter = new SceneAreaAdapter(R.layout.item_scene_area, areaList);
		mRecyclerView.setAdapter(areaAdapter);
		mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
		areaAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				List<?> data = adapter.getData();
				// This assumes at most one area is checked. It clears the first other checked item
				// and stops, then checks the tapped one.
				for (int i = 0; i < data.size(); i++) {
					AreaBean item = (AreaBean) data.get(i);
					if (item.isChecked && i != position) {
						item.isChecked = false;
						break;
					}
				}
				((AreaBean) data.get(position)).isChecked = true;
				AreaBean item = (AreaBean) adapter.getItem(position);


				tvAreaName.setText(item.floorName + "-" + item.areaName);
				boolean result = true;
				List<SLightBean> deviceList = IndexUtil.getEpidFindSubLightList(mDeviceViewBean.getEpid());
				if (deviceList.size() > 0) {
					// The flag is true only when the device has sub lights and every sub light
					// found has the same zone id as this device. With no sub lights it is false.
					for (int i = 0; i < deviceList.size(); i++) { // 任一子灯与当前设备区域不同则为 false
						DeviceViewBean fatherLightBean = IndexUtil.getDeviceByEpid(deviceList.get(i).getEpid());
						if (mDeviceViewBean != null && null != fatherLightBean) {
							if (!fatherLightBean.getZoneId().equals(mDeviceViewBean.getZoneId())) {
								result = false;
							}
						}
					}
				} else {
					result = false;
				}
				// The current name is kept; only the floor and area change.
				modifyDeviceInfo(mDeviceViewBean.getEpid(), item.floorId, item.areaId, mDeviceViewBean.getName(), result);
				qpw.dismiss();
			}
		});

		qpw = new QuickPopupWindow.Builder(mActivity).setView(contentView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();

		qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
			}
		});
		// The arrow flips up on show, and the dismiss listener flips it back down.
		ivArrow.setImageResource(R.mipmap.icon_scene_add_up);

		qpw.showAsDropDown(findView(R.id.tv_area_name));
	}



	/**
	 * 蓝牙设备升级
	 *
	 */
	 final void bleOTA(final DeviceViewBean deviceViewBean, final byte[] firmware) throws NullPointerException {
		showLoading("安装中", 100);
		String gwMac = deviceViewBean.getGwMac();
		MeshInfo meshInfo;
		// With BLE connected the mesh info is read by the logged-in home id; otherwise it is read
		// by the device's gateway MAC.
		if (CommonToolUtils.isBleConnect()) {
			LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
			meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
		} else {
			meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
		}
		// The mesh network is set up before firmware is checked, so a null firmware still
		// reconfigures MeshService before returning.
		MeshConfiguration configuration = meshInfo.convertToConfiguration();
		MeshService.getInstance().setupMeshNetwork(configuration);
		if (firmware == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BdToastUtil.show("固件信息为空，请重新选择");
				}
			});
			return;
		}
		boolean isNetworkKeyEmpty = true;
		List<MeshNetKey> netKeyList = meshInfo.meshNetKeyList;
		// An empty meshNetKeyList or appKeyList makes get(0) throw here, after the loading dialog
		// is already showing.
		byte[] key = netKeyList.get(0).key;
		int i = 0;
		int length = key.length;
		// This flag stays true only if every byte of the first net key is zero, or the key has no
		// bytes. It stops at the first non-zero byte.
		while (true) {
			if (i < length) {
				if (key[i] != 0) {
					isNetworkKeyEmpty = false;
					break;
				}
				i++;
			} else {
				break;
			}
		}
		boolean isAppKeyEmpty = true;
		byte[] key2 = meshInfo.appKeyList.get(0).key;
		int i2 = 0;
		int length2 = key2.length;
		while (true) {
			if (i2 < length2) {
				if (key2[i2] != 0) {
					isAppKeyEmpty = false;
					break;
				}
				i2++;
			} else {
				break;
			}
		}
		// The OTA is sent only when the keys are not both all zero and both default keys differ
		// from MeshInfo.netWorkKeyStr and MeshInfo.appKeyStr. A match on either one offers to
		// fetch the mesh info again instead.
		if (!(isNetworkKeyEmpty && isAppKeyEmpty)) {
			if (!MeshInfo.netWorkKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(meshInfo.getDefaultNetKey().getKey()))) {
				if (!MeshInfo.appKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(meshInfo.getDefaultAppKey().getKey()))) {
					if (MeshService.getInstance().hasInitBleService()) {
						// 目标地址，固件数据
						if (StringUtils.isEmpty(nodeMac)) {
							MyApplication.getInstance().bleOtaDevice(Integer.parseInt(deviceViewBean.getDchan()), firmware);
						} else {
							MyApplication.getInstance().bleOtaDevice(nodeMac, firmware);
						}
					} else {
						// When the BLE service is not initialised, the loading dialog is closed
						// and nothing is sent.
						dialogDismiss();
					}
				} else {
					BdDialogUtil.textDialogBlack(mActivity, "当前蓝牙信息不正确，是否重新从平台获取蓝牙信息？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BdDialogUtil.cancel();
							reacquireMeshInfo(firmware);
						}
					});
				}
			} else {
				BdDialogUtil.textDialogBlack(mActivity, "当前蓝牙信息不正确，是否重新从平台获取蓝牙信息？", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BdDialogUtil.cancel();
						reacquireMeshInfo(firmware);
					}
					});
			}
		} else {
			BdToastUtil.show("蓝牙mesh信息格式不正确，请联系技术人员解决");
			dialogDismiss();
		}
	}


	/**
	 * 检查升级
	 */
	private void startCheckUpdate() {
		// Pressing again while spinning schedules a stop instead of starting a second animation.
		if (isStart) {
			stopAnimation(ivCheckUpdate);
		} else {
			startAnimation(ivCheckUpdate);
		}

		// Etype is parsed as hexadecimal, so "FD" gives 253 and matches 0xFD, taking the gateway
		// path. A value that is not hex throws NumberFormatException before any request is sent.
		int ctrlType = Integer.valueOf(mDeviceViewBean.getEtype(), 16);
		if (ctrlType == 0xFD) {
			queryDeviceVersion(mDeviceViewBean.getEpid());
			AoogeeApi.getInstance().getDevVersionList(mActivity, mDeviceViewBean.getGwMac(), new RequestCallBack() {
				@Override
				public void onSuccess(String code, Object obj) throws Exception {
					GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) obj;
					if ("0".equals(getDevVersionListRes.getStatus())) {
						for (int i = 0; i < getDevVersionListRes.getVersionList().size(); i++) {
							versionBean = getDevVersionListRes.getVersionList().get(i);
							if (mDeviceViewBean.getGwMac().equals(versionBean.getSn())) {
								updateVersionUI(versionBean.getVersion());
								// Control type "10" reports the BLE firmware versions and "11"
								// reports the CAN versions; both share the same views.
								if (mDeviceViewBean.getCtrlType().equals("10")) {
									if (StringUtils.isEmpty(versionBean.getBleVersion())) {
										tvGatewayBleVersion.setText("无信息");
									} else {
										tvGatewayBleVersion.setText(versionBean.getBleVersion());
									}
									// compareVersion returning 0 means the current version equals
									// the max, so the plain icon shows. Any other result shows the
									// red upgrade icon.
									if (CommonToolUtils.compareVersion(versionBean.getBleVersion(), versionBean.getMaxBleVersion()) == 0) {
										ivBleUpgrade.setImageResource(R.mipmap.icon_dev_upgrade);
									} else {
										ivBleUpgrade.setImageResource(R.mipmap.icon_dev_upgrade_red);
									}
									tvBleNewVersion.setText(versionBean.getMaxBleVersion());

								} else if (mDeviceViewBean.getCtrlType().equals("11")) {
									if (StringUtils.isEmpty(versionBean.getCanVersion())) {
										tvGatewayBleVersion.setText("无信息");
									} else {
										tvGatewayBleVersion.setText(versionBean.getCanVersion());
									}
									if (CommonToolUtils.compareVersion(versionBean.getCanVersion(), versionBean.getMaxCanVersion()) == 0) {
										ivBleUpgrade.setImageResource(R.mipmap.icon_dev_upgrade);
									} else {
										ivBleUpgrade.setImageResource(R.mipmap.icon_dev_upgrade_red);
									}
									tvBleNewVersion.setText(versionBean.getMaxCanVersion());
								}

								//网关软件升级
								if (CommonToolUtils.compareVersion(versionBean.getVersion(), versionBean.getMaxVersion()) == 0) {
									ivGatewayUpgrade.setImageResource(R.mipmap.icon_dev_upgrade);
								} else {
									ivGatewayUpgrade.setImageResource(R.mipmap.icon_dev_upgrade_red);
								}
								tvGatewayNewVersion.setText(versionBean.getMaxVersion());
							}
						}
					} else {
						BdToastUtil.show(getDevVersionListRes.getMsg());
					}
					// The spinner is stopped only on the success path. onFailure and
					// onNetworkError leave it to the delayed stop.
					stopAnimation(ivCheckUpdate);
				}

				@Override
				public void onFailure(String code, Object obj) {

				}

				@Override
				public void onNetworkError() {

				}
			});
		} else {
			queryDeviceVersion(mDeviceViewBean.getEpid());
			// The check request is sent only when isOffLine is "1" or the control type is "11";
			// other devices get only the local version query.
			boolean deviceState = "1".equals(isOffLine) || "11".equals(mDeviceViewBean.getCtrlType());
			if (deviceState) {
				AoogeeApi.getInstance().checkDevVersion(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
					@Override
					public void onSuccess(String code, Object obj) throws Exception {
						CheckDevVerListResBean checkDevVerListResBean = (CheckDevVerListResBean) obj;
						if ("0".equals(checkDevVerListResBean.getStatus())) {
							if (checkDevVerListResBean.getVersionList().size() > 0) {
								final CheckDevVerListResBean.VersionListBean versionBean = checkDevVerListResBean.getVersionList().get(0);
								String deviceVersion = versionBean.getVersion();
								String current = MyApplication.getInstance().getCurrentDeviceVer(mDeviceViewBean.getEpid());
								// The cached version wins when it is newer. For example, an API
								// value of 1.0.2 and a cached 1.0.5 show 1.0.5.
								if (CommonToolUtils.compareVersion(deviceVersion, current) < 0) {
									//如果获取的版本低于缓存版本使用缓存版本，反之使用接口版本
									deviceVersion = current;
								}
								String maxDeviceVersion = versionBean.getMaxVersion();
								// The max version is stored under the epid from the response, not
								// under mDeviceViewBean's epid.
								MyApplication.getInstance().setMaxDeviceVersion(versionBean.getEpid(), maxDeviceVersion);

								tvDevNewVersion.setText(maxDeviceVersion);
								checkDevSoftwareVersion(mDeviceViewBean.getEpid(), "can", deviceVersion);
								updateVersionUI(deviceVersion);
							}
						} else {
							BdToastUtil.show(checkDevVerListResBean.getMsg());
							queryDeviceVersion(mDeviceViewBean.getEpid());
						}
					}

					@Override
					public void onFailure(String code, Object obj) {

					}

					@Override
					public void onNetworkError() {

					}
				});
			}
		}
	}


	/**
	 * 查询网关版本
	 *
	 * @param gwMac gw mac
	 */
	private void checkGatewayUpdate(String gwMac) {
		startAnimation(ivCheckOtherUpdate);
		// The stop is scheduled at once, so this spinner clears after 2000 ms, independent of the
		// response.
		stopAnimation(ivCheckOtherUpdate);
		AoogeeApi.getInstance().getDevVersionList(mActivity, gwMac, new RequestCallBack() {
			@Override
			public void onSuccess(String code, Object obj) throws Exception {
				GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) obj;
				if ("0".equals(getDevVersionListRes.getStatus())) {
					// Every entry overwrites the same two views and versionBean, so the last entry
					// in the list is what stays shown.
					for (int i = 0; i < getDevVersionListRes.getVersionList().size(); i++) {
						versionBean = getDevVersionListRes.getVersionList().get(i);
						tvOtherFirmwareInfo.setText(versionBean.getVersion());
						tvOtherNewVersion.setText(versionBean.getMaxVersion());
					}
				}
			}

			@Override
			public void onFailure(String code, Object obj) {
				BdToastUtil.show("失败，请联系技术人员处理");
			}

			@Override
			public void onNetworkError() {

			}
		});
	}



	/**
	 * The stop is posted right after starting, so the spin always clears after 2000 ms, whatever
	 * the request does.
	 */
	private void startAnimation(ImageView iv) {
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
		operatingAnim.setRepeatMode(ValueAnimator.INFINITE);
		iv.startAnimation(operatingAnim);
		stopAnimation(iv);
		isStart = true;
	}



	@Override
	protected void stopAnimation(final ImageView iv) {
		// Each call replaces rStopAnimation, so only the latest runnable is kept. Earlier posts
		// still run and clear their views.
		mHandler.postDelayed(rStopAnimation = new Runnable() {
			@Override
			public void run() {
				iv.clearAnimation();
				isStart = false;
			}
		}, 2000);
	}
}
