/*
 * Shows the devices of one floor as checkable rows grouped by room under sticky headers, with a
 * popup that filters rows by device type. initParams reads the arguments, then initData fills
 * dataList in handleData and builds the type list and RecyclerView in handleView. Selection lives
 * on each DeviceViewBean through setSelected, and the host reads it back through getDataList.
 * mDeviceFilter is the adapter's backing list, so updateAdapter refills it in place rather than
 * replacing it. Devices that are offline, already added, forbidden or under a running rhythm plan
 * are drawn greyed and cannot be ticked by a row tap.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.gavin.com.library.PowerfulStickyDecoration;
import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.ZoneBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.DeviceInfoDetailActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.RecyclerViewItemLine;
import com.smarthome.aoogee.app.ui.general.SelectDeviceActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.PowerfulStickyDecorationRecyclerView;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 主机断网时，互联互通设备未连接呈现深色（灰色），不允许进行任何操作
 * 
 */
public class DeviceCheckboxFragment extends BaseSupportFragment {

	/**
	 * Argument keys read in initParams; missing string lists become empty lists, so later contains
	 * checks never see null.
	 */
	public static final String KEY_GW_MAC = "key_gw_mac";//网关mac
	public static final String KEY_EPID_LIST = "key_epid_list";//设备epid列表
	public static final String KEY_SELECTED_LIST = "key_selected_list";//已经选择过的设备epid列表
	public static final String KEY_FORBID_EPID_LIST = "key_forbid_epid_list";//禁止选择的设备epid列表
	public static final String KEY_IS_MULTIPLE = "key_is_multiple";
	public static final String KEY_DEVICE_BEAN = "key_device_bean";
	public static final String KEY_SHOW_GROUP = "key_show_group";
	public static final String KEY_ACTION_BEAN = "key_action_bean";
	public static final String KEY_ETYPE = "key_etype";
	public static final String KEY_FLOOR_BEAN = "key_floor_bean";
	/**
	 * Used only to look up the gateway when no gateway bean was passed.
	 */
	String gwMac;
	String etype;
	/**
	 * Its model decides whether every row gets the DALI badge in QuickAdapter.convert.
	 */
	DeviceViewBean gateway;
	boolean showGroup;
	/**
	 * Request code for the device detail screen opened from the rhythm dialog; onActivityResult
	 * repaints the list when it returns.
	 */
	private static final int REQUEST_CODE_RHYTHM = 0x1001;
	PowerfulStickyDecoration decoration;
	QuickPopupWindow qpw;
	/**
	 * When false and the host is SelectDeviceActivity, each row tap clears the host's selections
	 * before toggling, giving single choice.
	 */
	boolean isMultiple = false;
	ImageView ivEtype;
	TextView tvEtype;
	RelativeLayout rlEtype;

	/**
	 * Every device that passed the load filters, sorted by zone; the host reads selections from
	 * these same beans.
	 */
	List<DeviceViewBean> dataList = new ArrayList<>();
	/**
	 * Epids already added elsewhere: drawn as "[已添加]" and skipped by room select-all.
	 */
	List<String> selectedList = new ArrayList<>();
	/**
	 * Backing list handed to QuickAdapter's constructor, and the list the sticky header listener
	 * indexes by position.
	 */
	List<DeviceViewBean> mDeviceFilter = new ArrayList<>();
	List<String> epidList = new ArrayList<>();
	ArrayList<String> forbidEpidList = new ArrayList<>();
	/**
	 * Distinct etype strings found in dataList, with "0" at the front meaning all devices; feeds
	 * the type popup.
	 */
	List<String> mTypes=new ArrayList<>();
	PowerfulStickyDecorationRecyclerView recyclerView;
	QuickAdapter mAdapter;
	RhythmReqBean rhythmBean;
	String currentEtype;
	FloorBean floorBean;

	@Override
	protected void initParams(Bundle arg) {
		super.initParams(arg);
		// Empty defaults keep the later equals and isEmpty checks away from null.
		gwMac = arg.getString(KEY_GW_MAC,"");
		etype =  arg.getString(KEY_ETYPE,"");
		// A gateway bean passed in wins; otherwise it is looked up by MAC, which may still leave
		// it null.
		gateway=(DeviceViewBean) arg.getSerializable(KEY_DEVICE_BEAN);
		if(gateway==null) {
			gateway=IndexUtil.getGatewayByMac(gwMac);
		}
		showGroup = arg.getBoolean(KEY_SHOW_GROUP, false);
		// Kept in the arguments, so a fragment the system recreates has its floor too.
		floorBean = (FloorBean) arg.getSerializable(KEY_FLOOR_BEAN);
		selectedList = arg.getStringArrayList(KEY_SELECTED_LIST);
		isMultiple = arg.getBoolean(KEY_IS_MULTIPLE, false);
		if(selectedList == null){
			selectedList = new ArrayList<>();
		}
		epidList = arg.getStringArrayList(KEY_EPID_LIST);
		if(epidList == null){
			epidList = new ArrayList<>();
		}
		forbidEpidList = arg.getStringArrayList(KEY_FORBID_EPID_LIST);
		if(forbidEpidList == null){
			forbidEpidList = new ArrayList<>();
		}

	}

	@Override
	public void initView(View view) {
		recyclerView = findView(R.id.recyclerView);
		rlEtype = findView(R.id.rl_device_type);
		rlEtype.setVisibility(View.VISIBLE);
		rlEtype.setOnClickListener(this);
		tvEtype = findView(R.id.tv_device_type);
		ivEtype = findView(R.id.iv_device_type);
	}

	@Override
	public void initData() {
		handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {

			@Override
			public void handleData() {
				// Cleared first so a repeated initData does not add every device twice.
				dataList.clear();
				rhythmBean = StoreAppMember.getInstance().getRhythmBean();
				// Builds the list from the passed epids, keeping a device only if it resolves, is
				// not a group (unless showGroup), has no parent of the two excluded models and
				// sits on this floor.
				if (epidList.size()>= 0 ) {
					for (int i = 0; i < epidList.size(); i++) {
						DeviceViewBean dev = IndexUtil.getDeviceByEpid(epidList.get(i));
						if (dev!= null) {
							if (!showGroup && dev.isGroup()) {
								// 组不需要
								continue;
							}
							// The parent device is resolved so that children of the IR models are
							// left out.
							DeviceViewBean device1=IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(dev.getEpid()));

							//IR和IR栅栏
							if ((device1!=null&&"0x01FD8710".equals(device1.getModel()))
									||(device1!=null&&"0x01FD8711".equals(device1.getModel()))

									){
								continue;
							}
							//是否属于此楼层下
							if(StringUtils.isEmpty(floorBean.getId())|| !floorBean.getId().equals(dev.getFloorId())){
								continue;
							}
							// When the rhythm plan type is "1", lights in its epid list get rhythm
							// type "1", which greys the row, blocks taps and excludes it from room
							// select-all.
							if ("1".equals(rhythmBean.getType())) {
								// 正在执行节律计划的灯
								if (rhythmBean.getLightEpids().contains(dev.getEpid())) {
									dev.setRhythmType("1");
								} else {
									dev.setRhythmType("0");
								}
							} else {
								dev.setRhythmType("0");
							}

							// Each load starts unselected, because both the row checkbox and the
							// host's result are read from this flag on the bean.
							dev.setSelected(false);
							dataList.add(dev);
						}

					}

					// Rooms must be contiguous before display, since the sticky header starts a
					// new group whenever the room name changes between rows.
					sortByZoneId();

				} else {
					initFragment(floorBean);
				}

			}

			@Override
			public void handleView() {
				initDeviceList();
				initRecyclerView();
			}
		});
	}

	@Override
	public void viewClickEvent(View v) {
		switch (v.getId()){
			case R.id.rl_device_type:
				showEtypePopupWindow();
				break;
			default:
				break;
		}

	}

	//从楼层各房间加载设备
	private void initFragment(FloorBean floorBean) {

		// Only zones the user has permission for are walked, and each device is re-fetched by epid
		// so the list holds the looked-up bean.
		for (int k = 0, kn = floorBean.getmZoneList().size(); k < kn; k++) {
			ZoneBean item = floorBean.getmZoneList().get(k);
			if (item.isHasPermission()) {
				int kn2 = item.getDeviceList().size();
				for (int l = 0; l < kn2; l++) {

					DeviceViewBean dev = item.getDeviceList().get(l);
					dev= IndexUtil.getDeviceByEpid(dev.getEpid());
					if(dev==null){
						continue;
					}
					dev.setSelected(false);
					if(!CommonToolUtils.showDevice(mActivity,dev.getEpid())){
						continue;
					}
					//IR和IR栅栏
					DeviceViewBean device1=IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(dev.getEpid()));
					if ((device1!=null&&"0x01FD8710".equals(device1.getModel()))
							||(device1!=null&&"0x01FD8711".equals(device1.getModel()))

							){
						continue;
					}
					// etype is hex text without a prefix: "20" parses to 32 and is kept, "0e"
					// parses to 14 and is dropped; a non-hex etype throws here.
					int etype=Integer.parseInt(dev.getEtype(), 16);
					// An empty etype argument means no type restriction.
					if (StringUtils.isEmpty(this.etype)||this.etype.equals(dev.getEtype())) {
						if (showGroup || !dev.isGroup()) {
							if(etype==2||etype==3||etype==32){
								dataList.add(dev);
							}
						}
					}
				}
			}
		}
		sortByZoneId();
	}

	//按照房间排序
	private void sortByZoneId() {
		// Sorts by zone id descending: zones "3" and "1" put "3" first; if either id is not
		// numeric the pair counts as equal.
		Collections.sort(dataList, new Comparator<DeviceViewBean>() {
			@Override
			public int compare(DeviceViewBean o1, DeviceViewBean o2) {
				int i1, i2;
				try {
					i1 = Integer.parseInt(o1.getZoneId());
					i2 = Integer.parseInt(o2.getZoneId());
				} catch (Exception e) {
					return 0;
				}
				return i2 - i1;
			}

		});
	}

    private void initDeviceList(){
		// Rebuilt from scratch so types from an earlier load do not linger in the popup.
		mTypes.clear();
		for (int i = 0; i < dataList.size(); i++) {
			DeviceViewBean deviceViewBean = dataList.get(i);
			if(!mTypes.contains(deviceViewBean.getEtype())){
				mTypes.add(deviceViewBean.getEtype());
			}
			mDeviceFilter.add(dataList.get(i));
		}
		if(!mTypes.contains("0")){
			// "0" is the all-devices entry and is forced to the top of the popup.
			mTypes.add(0,"0");
		}
		// Shows all devices first; mAdapter is still null here, so only the list is filled.
		updateAdapter("0");
	}

	private void initRecyclerView() {
		mLoaded = true;
		PowerGroupListener listener = new PowerGroupListener() {
			@Override
			public String getGroupName(int position) {
				//获取组名，用于判断是否是同一组
				return mDeviceFilter.size() > position ? mDeviceFilter.get(position).getZoneName() : "";
			}

			@Override
			public View getGroupView(int position) {
				//获取自定定义的组View
				if (mDeviceFilter.size() > position) {
					// A fresh header view is inflated on each call; its checkbox mirrors the
					// isSelectAll flag of the bean at that position.
					View view = getLayoutInflater().inflate(R.layout.item_add_scene_device_sticky, null, false);
					DeviceViewBean info = mDeviceFilter.get(position);
					((TextView) view.findViewById(R.id.tv)).setText(info.getZoneName());// 显示房间
					((ImageView) view.findViewById(R.id.iv_all)).setImageResource(info.isSelectAll() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);// 是否全部选中
					return view;
				} else {
					return null;
				}
			}


		};

		//房间分组悬浮头，点击可全选该房间设备
		decoration = PowerfulStickyDecoration.Builder
				.init(listener)
				.setGroupHeight(DipUtil.dip2px(mActivity, 46))
				.setGroupBackground(Color.BLACK)
				.setDivideColor(Color.TRANSPARENT) // 分割线颜色
				.setHeaderCount(0)
				.setOnClickListener(new OnGroupClickListener() {
					@Override
					public void onClick(int position, int id) {
						// Room select-all flips the flag on the header's bean, then applies it to
						// each row of the same zone that is not offline ("1"), not already added
						// and not in rhythm mode. For example, a room with three lights, one
						// offline, ticks two.
						if (id == R.id.iv_all) {
							if (listener != null) {
								DeviceViewBean info = mDeviceFilter.get(position);
								info.setSelectAll(!info.isSelectAll());
								for (int i = 0; i < mDeviceFilter.size(); i++) {
									if (mDeviceFilter.get(i).getZoneId().equals(info.getZoneId())
											&& !"1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceFilter.get(i).getEpid()))
											&& !selectedList.contains(mDeviceFilter.get(i).getEpid()) && !"1".equals(mDeviceFilter.get(i).getRhythmType())) {
										mDeviceFilter.get(i).setSelected(info.isSelectAll());
									}
								}
							}
							mAdapter.notifyDataSetChanged();
							// The sticky header is drawn from a view rather than kept live, so it
							// must be rebuilt and redrawn for the new checkbox state to show.
							decoration.notifyRedraw(recyclerView, listener.getGroupView(position), position);
						}
					}
				})
				.build();


		mAdapter = new QuickAdapter();
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				// Checks run in order: forbidden gives a toast, rhythm mode offers the detail
				// screen, offline ("1") is ignored, and only then is the row toggled.
				DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
				String status = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
				if (forbidEpidList.contains(deviceViewBean.getEpid())) {
					// 无法选中
					BdToastUtil.show("该设备无法选择");
					return;
				}
				if("1".equals(deviceViewBean.getRhythmType())){
					//该设备在节律模式
					BdDialogUtil.textDialogBlack(mActivity , "该设备在节律模式，无法添加。是否去关闭节律模式？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BdDialogUtil.cancel();
							Bundle bundle = new Bundle();
							bundle.putString("DeviceInfoDetailActivitkey_device_bean_epid", deviceViewBean.getEpid());
							startActivityForResult(DeviceInfoDetailActivity.class, bundle, REQUEST_CODE_RHYTHM);
						}
					});
					return;
				}
				if ("1".equals(status)) {
					return;
				}
				if(!isMultiple && getActivity()instanceof SelectDeviceActivity){
					//单选清除引用的所有设备
					((SelectDeviceActivity) getActivity()).clearAllStates();
				}
				deviceViewBean.setSelected(!deviceViewBean.isSelected());

				adapter.notifyDataSetChanged();
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(decoration);

		// Touches go to a gesture detector with the default listener, and the list intercepts only
		// when the detector reports an event as handled.
		final GestureDetector mDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener());
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {


			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				return mDetector.onTouchEvent(e);
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {

			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

			}
		});
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * "0" shows every device; any other value keeps only rows whose etype matches exactly, e.g.
	 * "02" keeps only etype "02" devices; an empty value also keeps all.
	 */
	private void updateAdapter(String currentEtype) {
		mDeviceFilter.clear();
		if("0".equals(currentEtype)){
			mDeviceFilter.addAll(dataList);
		}else{
			for (int i = 0; i < dataList.size(); i++) {
				DeviceViewBean deviceViewBean = dataList.get(i);
				if(StringUtils.isEmpty(currentEtype)||deviceViewBean.getEtype().equals(currentEtype)){
					mDeviceFilter.add(deviceViewBean);
				}
			}
		}

		// Null on the first call from initDeviceList, because the adapter is built afterwards in
		// initRecyclerView.
		if(mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showEtypePopupWindow() {
		// Prevents a second popup from stacking over one already open.
		if (qpw != null && qpw.isShowing()) {
			return;
		}

		View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);
		RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
		EtypeAdapter adapter = new EtypeAdapter(R.layout.item_main_page_add, mTypes);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		RecyclerViewItemLine line = new RecyclerViewItemLine(mActivity, LinearLayoutManager.VERTICAL);
		Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.divider_grey);
		if (drawable != null) {
			line.setDrawable(drawable);
		}
		if (recyclerView.getItemDecorationCount() == 0) {
			recyclerView.addItemDecoration(line);
		}
		// Shifts the popup 100 px to the left of the arrow icon it drops from.
		final int margin = -100;
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
				currentEtype = (String) adapter.getItem(position);
				// Header text uses the same labels as EtypeAdapter: "0" for all devices, "485" for
				// third-party devices, otherwise the looked-up type name.
				if("0".equals(currentEtype)){
					tvEtype.setText("全部设备");
					}else if("485".equals(currentEtype)){
					tvEtype.setText("第三方设备");
				}else{
					tvEtype.setText(CommonToolUtils.getDeviceTypeNameByEtype(currentEtype));
				}
				updateAdapter(currentEtype);
				qpw.dismiss();
			}
		});
		qpw = new QuickPopupWindow.Builder(mActivity).setView(view).setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT).create();
		qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivEtype.setImageResource(R.mipmap.icon_scene_add_down);

			}
		});
		// The arrow points up while the popup is open and back down in the dismiss listener.
		ivEtype.setImageResource(R.mipmap.icon_scene_add_up);
		qpw.showAsDropDown(ivEtype, margin, 0);
	}

	/**
	 * Returns the full sorted list rather than the filtered view, so selections made under another
	 * type filter are still included.
	 */
	public List<DeviceViewBean> getDataList() {
		return dataList;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_RHYTHM:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
		}

	}

	class QuickAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

		public QuickAdapter() {
			super(R.layout.item_add_scene_device, mDeviceFilter);

		}

		@Override
		protected void convert(BaseViewHolder helper, final DeviceViewBean item) {

			// The icon source is picked in order: heating (0x0e) by etype and ctype, etype 2, the
			// one remote model, etype 3 except one model, otherwise by etype and model.
			int etype=Integer.parseInt(item.getEtype(), 16);
			if(etype==0x0e){
				//电加热
				GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(item.getEtype()+AppConfig.SEPARATOR_UNDERLINE+item.getCtype()), (ImageView) helper.getView(R.id.iv));
			}else
				if(etype==2){
				helper.setImageResource(R.id.iv,CommonToolUtils.getDoIconBeanByDev(item).getImgPath());
			}else if("0x010A8601".equals(item.getModel())){
				helper.setImageResource(R.id.iv,CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());
			}else if(etype==3&&!"0x01038601".equals(item.getModel())){
				helper.setImageResource(R.id.iv,CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
			}else{
				//图标，由于需要用到不同的图片地址，所以不用静态变量，手写语句，与设置图片的地址
				GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) helper.getView(R.id.iv));
			}
			//在线状态
			String status = MyApplication.getInstance().getCurrentDeviceOnlineOffline(item.getEpid());
			// Status "0" is online; any other value, null included, is labelled offline. Online
			// rows rank already added first, then rhythm mode, then the normal checkbox.
			if ("0".equals(status)) {
				// 在线
				if (selectedList.contains(item.getEpid())) {
					//已经选择过，无法再次选中
					helper.setText(R.id.tv, item.getName() + " [已添加]");
					helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
					helper.getView(R.id.tv).setAlpha(0.5f);
					helper.getView(R.id.iv).setAlpha(0.5f);
				} else {
					if("1".equals(item.getRhythmType())){
						//该设备在节律模式
						helper.setText(R.id.tv, item.getName() + " [节律模式]");
						helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
						helper.getView(R.id.tv).setAlpha(0.5f);
						helper.getView(R.id.iv).setAlpha(0.5f);
					}else{
						helper.setText(R.id.tv, item.getName());
						helper.setImageResource(R.id.iv_selected, item.isSelected() ? R.mipmap.icon_checkbox_selected : R.mipmap.icon_checkbox_unsel);
						helper.getView(R.id.tv).setAlpha(1.0f);
						helper.getView(R.id.iv).setAlpha(1.0f);
					}
				}
			}else{
				helper.setText(R.id.tv, item.getName() + " [已离线]");
				helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
				helper.getView(R.id.tv).setAlpha(0.5f);
				helper.getView(R.id.iv).setAlpha(0.5f);
			}
			// Forbidden rows keep their label but always get the blocked checkbox and dimmed
			// alpha, overriding the states above.
			if (forbidEpidList.contains(item.getEpid())) {
				//无法选中
				helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_forbid);
				helper.getView(R.id.tv).setAlpha(0.5f);
				helper.getView(R.id.iv).setAlpha(0.5f);
			}

			// ctrlType "10" and "11" choose a badge; the gateway model check comes last, so the
			// DALI badge wins over both.
			if(item.getCtrlType().equals("10")){
				helper.setImageResource(R.id.iv_icon,R.mipmap.icon_scene_ble);
			}else if(item.getCtrlType().equals("11")){
				helper.setImageResource(R.id.iv_icon,R.mipmap.icon_scene_can);
			}
			if(gateway!=null&&"0x010C8704".equals(gateway.getModel())){
				helper.setImageResource(R.id.iv_icon,R.mipmap.icon_scene_dali);
			}
		}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.fragment_checkbox_device;
	}

	/**
	 * Labels each etype entry in the filter popup, using the same wording as the header text set
	 * when an entry is picked.
	 */
	private class EtypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

		public EtypeAdapter(int layoutResId, List<String> data) {
			super(layoutResId, data);

		}

		@Override
		protected void convert(BaseViewHolder helper, String s) {
			if("0".equals(s)){
				helper.setText(R.id.tv, "全部设备");
			}else if("485".equals(s)){
				helper.setText(R.id.tv, "第三方设备");
			}else{
				helper.setText(R.id.tv, CommonToolUtils.getDeviceTypeNameByEtype(s));
			}

		}
	}
}
