/*
 * Joins a batch of scanned devices to a gateway, then lets the user rename, place and test the
 * ones that joined. Each device moves between three lists, each shown by its own adapter: the
 * joining list from the launch bundle, the success list and the failure list. Join, control and
 * removal requests are built by MqttTools and posted on EventBus, and replies come back through
 * onMoonEvent. One shared runnable moves the head of the joining list to failures after 30 seconds
 * without a reply and starts the next device. Once the joining list is empty, a 5-second runnable
 * and the Done tap together decide when gateway data is refreshed and the screen closes.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.MqttBleDeviceInfo;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttBleSearchInfo;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.HomeBean;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.ZoneBean;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddDeviceSuccessActivity extends BaseSupportActivity {

    /**
     * Bundle keys read in initParams: the serializable joining list, the fast-provision flag, the
     * add-all flag and the gateway DeviceViewBean. The gateway MAC from that bean goes into every
     * request and refresh sent from this screen.
     */
    public static final String KEY_DATA_LIST = "key_data_list";
    public static final String KEY_FAST_PROVISION = "key_fast_provision";
    public static final String KEY_ALL_SELECTED = "key_all_selected";
    public static final String KEY_GATEWAY_BEAN = "key_gateway_bean";

    /**
     * Op values for join requests: OP_ALL goes with a request that carries no MAC, OP_ONE with the
     * MAC of the single device being joined.
     */
    private final String OP_ALL = "all";
    private final String OP_ONE = "one";
    /**
     * Control type sent with every join request; initData sets it from the gateway's ctrl type and
     * keeps ble when nothing matches.
     */
    private String DEV_TYPE = "ble";
    private final String DEV_TYPE_BLE = "ble";
    private final String DEV_TYPE_CAN = "can";

    /**
     * mList holds joined devices, mIngList devices still joining in request order, and mFailList
     * devices whose join timed out; initAdapter hands each list to one adapter.
     */
    List<MqttBleSearchInfo> mList = new ArrayList<>();
    List<MqttBleSearchInfo> mIngList = new ArrayList<>();
    List<MqttBleSearchInfo> mFailList = new ArrayList<>();

    int currentPos = 0;// 加网超时时标记状态的设备索引
    private boolean isFastProvision = false;//是否是一键配网

    /**
     * isDispose is set once joining has ended, so a later Done tap closes at once; isTapFinish
     * records a Done tap made before that, so whichever of the two happens second does the
     * closing.
     */
    private boolean isAllAdd = false;
    private boolean isDispose = false;
    private boolean isTapFinish = false;//是否触发点击完成
    /**
     * Gateway bean from the bundle; its gateway MAC addresses every MQTT request and every refresh
     * made here.
     */
    DeviceViewBean dev;

    ImageView ivRefresh;
    TextView tvDone, tvSuccess, tvIng, tvFail;
    View parent;
    RecyclerView recyclerView, rv_ing, rvFail;
    LinearLayout llFail;
    SuccessAdapter mAdapter;
    IngAdapter mIngAdapter;
    FailAdapter mFailAdapter;
    MyDialog exitDialog;
    QuickPopupWindow areaPw;
    MyDialog myDialog;
    /**
     * Flat list of every zone of every floor, filled once by initAreaData and used as the data of
     * each area popup.
     */
    List<AreaBean> areaList = new ArrayList<>();

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_device_success;
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // A missing list entry becomes an empty list, so later size checks and the back handler
        // see zero devices instead of null.
        mIngList = (List<MqttBleSearchInfo>) bundle.getSerializable(KEY_DATA_LIST);
        if (mIngList == null) {
            mIngList = new ArrayList<>();
        }
        isAllAdd = bundle.getBoolean(KEY_ALL_SELECTED, false);
        dev = (DeviceViewBean) bundle.getSerializable(KEY_GATEWAY_BEAN);

        isFastProvision = bundle.getBoolean(KEY_FAST_PROVISION, false);
    }

    @Override
    public void initView() {
        // Keeps the display on during joining, which can take up to 30 seconds per device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatus(this, Color.BLACK, false);
        parent = findView(R.id.parent);
        recyclerView = findView(R.id.recyclerView);
        rv_ing = findView(R.id.rv_ing);

        findView(R.id.tv_all).setOnClickListener(this);
        tvDone = findView(R.id.tv_done);
        tvDone.setOnClickListener(this);
        tvSuccess = findView(R.id.tv_success);
        tvIng = findView(R.id.tv_ing);
        ivRefresh = findView(R.id.iv_refresh);
        tvIng.setVisibility(View.VISIBLE);

        tvFail = findView(R.id.tv_fail);
        rvFail = findView(R.id.rv_fail);
        llFail = findView(R.id.ll_fail);
    }

    @Override
    public void initData() {
        try {
            // Gateway ctrl type "10" selects ble and "11" selects can; any other value keeps the
            // ble default, and a null gateway bean, caught as NullPointerException, also falls
            // back to ble.
            if ("10".equals(dev.getCtrlType())) {
                DEV_TYPE = DEV_TYPE_BLE;
            } else if ("11".equals(dev.getCtrlType())) {
                DEV_TYPE = DEV_TYPE_CAN;
            }
        } catch (NullPointerException e) {
            DEV_TYPE = DEV_TYPE_BLE;
        }
        // Fast provision sends no join request here and only waits for event 4371 replies.
        // Otherwise add-all with more than one device sends one request for all, while a single
        // device or a non-add-all launch starts one-by-one joining from the head of the list.
        if (isFastProvision) {
            showLoading("正在添加设备，请勿退出");
        } else {
            if (isAllAdd) {
                showLoading("正在添加设备，请勿退出");
                if (mIngList.size() == 1) {
                    addDeviceOneByOne();
                } else {
                    sendMqttAllJoinMesh(OP_ALL, DEV_TYPE);
                }
            } else {
                addDeviceOneByOne();
            }
        }
        // Arms the first 30-second timeout in every mode; each matching reply re-arms it, and
        // checkJoinComplete cancels it once the joining list is empty.
        handler.postDelayed(runnable, 30000);

        startAnimation();
        initAdapter();
        initAreaData();
    }

    /**
     * Requests the join of the list's head. Callers remove the finished device before calling
     * again, so the next entry becomes the head; with an empty list only the Done button is
     * revealed.
     */
    private void addDeviceOneByOne() {
        if (mIngList.size() > 0) {
            MqttBleSearchInfo searchInfo = mIngList.get(0);
            sendMqttOneJoinMesh(OP_ONE, DEV_TYPE, searchInfo.getDevMac());
        } else {
            tvDone.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimation() {
        // Spins the refresh icon while joining runs; stopAnimation hides it when the joining list
        // empties or when fast provision times out.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
        animation.setRepeatMode(Animation.INFINITE);
        ivRefresh.setVisibility(View.VISIBLE);
        ivRefresh.startAnimation(animation);
    }

    private void stopAnimation() {
        ivRefresh.clearAnimation();
        ivRefresh.setVisibility(View.GONE);
    }

    /**
     * Builds areaList with one entry per zone of every floor. With more than one floor the label
     * is floor name, " - ", zone name, e.g. floor "F1" and zone "Kitchen" give "F1 - Kitchen";
     * with one floor only the zone name is shown. homeCount is the floor count.
     */
    private void initAreaData() {
        HomeBean homeBean = StoreAppMember.getInstance().getHomeBean(mActivity);

        int homeCount = homeBean.getFloorBeanList().size();
        for (int j = 0; j < homeCount; j++) {
            int areaCount = homeBean.getFloorBeanList().get(j).getmZoneList().size();

            FloorBean floorBean = homeBean.getFloorBeanList().get(j);
            for (int i = 0; i < areaCount; i++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(i);
                AreaBean bean = new AreaBean();
                if (homeCount > 1) {
                    bean.areaName = floorBean.getName() + " - " + zoneBean.getName();
                } else {
                    bean.areaName = zoneBean.getName();
                }
                bean.floorId = floorBean.getId();
                bean.areaId = zoneBean.getId();
                areaList.add(bean);
            }

        }
    }

    /**
     * Creates the three adapters over the three lists and wires their row buttons: the switch in a
     * joining row sends a test command, and the delete button in a failed row offers removal from
     * the gateway. Success-row clicks are wired later in addSuccess.
     */
    private void initAdapter() {
        mAdapter = new SuccessAdapter(R.layout.item_add_device_success, mList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both callbacks return false, so a diff update treats every row as replaced and rebinds
        // all of them. Select-all keeps the same list instance and rebinds the rows with a full
        // data-set change instead.
        mAdapter.setDiffCallback(new DiffUtil.ItemCallback<MqttBleSearchInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull MqttBleSearchInfo oldItem, @NonNull MqttBleSearchInfo newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull MqttBleSearchInfo oldItem, @NonNull MqttBleSearchInfo newItem) {
                return false;
            }
        });

        mIngAdapter = new IngAdapter(R.layout.item_add_device_ing, mIngList);
        rv_ing.setAdapter(mIngAdapter);
        rv_ing.setLayoutManager(new LinearLayoutManager(this));

        mIngAdapter.addChildClickViewIds(R.id.iv_btn);
        mIngAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                int viewId = view.getId();
                if (viewId == R.id.iv_btn) {
                    List<MqttBleSearchInfo> datas = mIngAdapter.getData();
                    MqttBleSearchInfo bean = datas.get(position);
                    // The command value is the new state: a checked row sends "0" and an unchecked
                    // one "1", then the flag is flipped and the list set again so the row redraws.
                    boolean isChecked = bean.isChecked();
                    sendMqttControl("test", bean.getCtrlType(), bean.getDevId(), isChecked ? "0" : "1");
                    datas.get(position).setChecked(!isChecked);
                    mIngAdapter.setList(datas);
                }
            }
        });

        mFailAdapter = new FailAdapter(R.layout.item_add_device_fail, mFailList);
        rvFail.setAdapter(mFailAdapter);
        rvFail.setLayoutManager(new LinearLayoutManager(mActivity));
        mFailAdapter.addChildClickViewIds(R.id.tv_del);
        mFailAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, final int pos) {
                if (view.getId() == R.id.tv_del) {
                    ((SwipeMenuLayout) adapter.getViewByPosition(pos, R.id.sml)).quickClose();
                    // After the swipe menu is closed, removal waits for confirmation in a dialog;
                    // nothing is sent if the user cancels.
                    BdDialogUtil.textDialogBlack(mActivity, "是否要退网？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BdDialogUtil.cancel();
                            // The item is read by position when the dialog is confirmed. It is
                            // then marked kicked out, so FailAdapter labels it as removed and
                            // turns off swiping on that row.
                            MqttBleSearchInfo bean = mFailAdapter.getItem(pos);
                            sendMqttDelElem(bean);
                            bean.setKickOut(true);
                            adapter.notifyItemChanged(pos);
                        }
                    });
                }
            }
        });


    }

    /**
     * Done shows a loading dialog. It closes the screen at once only in fast provision or after
     * joining has ended (isDispose); before that it only records the tap, and disposeRunnable or
     * timeOut does the closing later.
     */
    @Override
    public void viewClickEvent(View v) {
        int id = v.getId();
        if (id == R.id.tv_done) {
            showLoading("更新中", 15);
            if (isDispose || isFastProvision) {
                AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", dev.getGwMac(), null);
                setResult(RESULT_OK);
                finish();
            } else {
                isTapFinish = true;
            }

        } else if (id == R.id.tv_all) {
            // Select-all only sets each joined device's checked flag, which drives its switch
            // icon; unlike a single switch tap it sends no control command.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setChecked(true);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Moves a joined device into the success list and gives it a default name on the server. The
     * child-click ids and listener are set again on every call; the setter replaces the earlier
     * listener, so there is always one handler for the success rows.
     */
    private void addSuccess(MqttBleSearchInfo info) {
        tvSuccess.setVisibility(View.VISIBLE);
        mList.add(info);
        mAdapter.notifyDataSetChanged();
        mAdapter.addChildClickViewIds(R.id.iv_btn, R.id.tv_name, R.id.ll_area);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Name taps open an edit dialog whose confirm renames the row object and the
                // server; area taps open the zone popup; switch taps send a test command and flip
                // the switch state, as for the joining rows.
                MqttBleSearchInfo searchInfo = (MqttBleSearchInfo) adapter.getItem(position);
                int viewId = view.getId();
                if (viewId == R.id.tv_name) {
                    String devName = searchInfo.getDevName();
                    myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称", "确定", "取消", "请输入设备名称", devName, new BdDialogUtil.EditTextListener() {
                        @Override
                        public void onConfirm(String content) {
                            searchInfo.setDevName(content);
                            modifyDeviceName(searchInfo, content);
                        }

                        @Override
                        public void onTextEmpty() {
                            BdToastUtil.show("请输入设备名称");
                        }
                    });
                    if (!myDialog.isShowing()) {
                        myDialog.show();
                    }
                } else if (viewId == R.id.ll_area) {

                    boolean isLongList = false;
                    // The popup opens upward for rows near the end of a list longer than five.
                    // E.g. with 8 rows, positions 6 and 7 satisfy position + 3 > 8, so they get
                    // the arrow-bottom layout, while position 5 gives 8 and does not.
                    if (adapter.getItemCount() > 5 && position + 3 > adapter.getItemCount()) {
                        isLongList = true;
                    }
                    showModifyDeviceAreaWindow(searchInfo, view, isLongList);
                } else if (viewId == R.id.iv_btn) {
                    List<MqttBleSearchInfo> datas = mAdapter.getData();
                    MqttBleSearchInfo bean = datas.get(position);
                    boolean isChecked = bean.isChecked();
                    sendMqttControl("test", bean.getCtrlType(), bean.getDevId(), isChecked ? "0" : "1");
                    datas.get(position).setChecked(!isChecked);
                    mAdapter.setList(datas);
                }
            }
        });

        // The type label comes from the element type and model; SuccessAdapter uses the same
        // lookup to label a row that has no name.
        String typeModelingByEtypeModel = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(info.getElemType(), info.getModel());
        //默认设备名称：类型名 + 设备ID
        String devName = typeModelingByEtypeModel + " " + info.getDevId();
        modifyDeviceName(info, devName);
    }

    /**
     * Shows the zone picker for one joined device. parent is the tapped ll_area view, which holds
     * the arrow and area label to update, while the popup itself is centred on the activity's root
     * view. A tap while a popup is already showing does nothing.
     */
    private void showModifyDeviceAreaWindow(MqttBleSearchInfo searchInfo, View parent, boolean showUp) {

        ImageView ivArrow = parent.findViewById(R.id.iv_arrow);
        TextView tvArea = parent.findViewById(R.id.tv_area);
        if (areaPw != null && areaPw.isShowing()) {
            return;
        }

        // Checks only the zone whose floor and area ids both match the device, so its current zone
        // is drawn in orange.
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean areaBean = areaList.get(i);
            areaBean.isChecked = areaBean.floorId.equals(searchInfo.getFloorId()) && areaBean.areaId.equals(searchInfo.getAreaId());
        }

        View popView;
        if (showUp) {
            popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth_arrow_bottom, null);
        } else {
            popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth_arrow, null);
        }
        RecyclerView popRecycleView = popView.findViewById(R.id.recyclerView);

        //区域列表适配器
        SceneAreaAdapter areaAdapter = new SceneAreaAdapter(R.layout.item_scene_area, areaList);
        popRecycleView.setAdapter(areaAdapter);
        popRecycleView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        areaAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Clears the first checked entry other than the tapped one, then checks the tapped
                // one.
                List<?> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if (((AreaBean) data.get(i)).isChecked) {
                        if (i != position) {
                            ((AreaBean) data.get(i)).isChecked = false;
                            break;
                        }

                    }
                }
                ((AreaBean) data.get(position)).isChecked = true;

                AreaBean item = (AreaBean) adapter.getItem(position);
                // Updates the row's label and the device's floor and area ids locally, sends the
                // new area to the server by epid, then closes the popup.
                tvArea.setText(item.areaName);
                searchInfo.setFloorId(item.floorId);
                searchInfo.setAreaId(item.areaId);
                String typeModel = CommonToolUtils.getDeviceTypeNameByEtypeModel(searchInfo.getElemType(), searchInfo.getModel());
                typeModel = searchInfo.getDevName();
                modifyDeviceArea(searchInfo.getEpid(), item.areaId);
                areaPw.dismiss();
            }
        });
        // A new popup is built on each open; opening points the arrow up and the dismiss listener
        // points it down again.
        areaPw = new QuickPopupWindow.Builder(mActivity).setView(popView).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).create();
        areaPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);//改为朝上的箭头
        areaPw.showAtLocation(this.parent, Gravity.CENTER, 0, 0);
    }


    /**
     * Sends the area change for one epid. Status "0" counts as success and triggers a device-info
     * refresh, any other status shows the server's message, and a request failure shows a fixed
     * error. The "1" argument is passed through unchanged.
     */
    private void modifyDeviceArea(String epid, String areaId) {
        AoogeeApi.getInstance().modifyDeviceArea(mActivity, epid, areaId, "1", new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {
                EntityBase222 result = (EntityBase222) object;
                if ("0".equals(result.getStatus())) {//操作成功
                    BdToastUtil.show("修改成功");
                    AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String url, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 生成指定位数的随机数字字符串（首位不为0）
     */
    public static String getRandom(int length) {//length表示生成字符串的长度
        // Math.random() * 9 + 1 lies in [1, 10), so scaling by 10^(length - 1) and truncating
        // gives length digits with a non-zero first digit. E.g. length 4 and random 0.5 give 5.5 *
        // 1000 = 5500.
        return String.valueOf((int) ((Math.random() * 9.0 + 1.0) * Math.pow(10.0, length - 1)));
    }

    /**
     * 一次性入网
     */
    private void sendMqttAllJoinMesh(String op, String ctrlType) {
        // Uses the request form with an empty MAC, so no single device is named.
        sendMqttEvent("add", "device", op, ctrlType);
    }

    /**
     * 逐一入网
     *
     * @param devMac   添加设备的MAC地址
     */
    private void sendMqttOneJoinMesh(String op, String ctrlType, String devMac) {
        sendMqttEvent("add", "device", op, ctrlType, devMac);
    }

    /**
     * 退网
     */
    private void sendMqttExitMesh(String opAll, String devTypeBle) {
        // Same request shape as the joins, with type "del" in place of "add".
        sendMqttEvent("del", "device", opAll, devTypeBle);
    }

    /**
     * Builds a test control command for one device on this gateway. Every request from this screen
     * goes out as a MessageEvent of type 4609 on the default EventBus.
     */
    private void sendMqttControl(String op, String ctrlType, String devId, String value) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttJoinTestCtrl(dev.getGwMac(), op, ctrlType, devId, value);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttEvent(String type, String table, String op, String ctrlType) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttRequestCtrlBean(dev.getGwMac(), type, table, op, ctrlType, "");
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttEvent(String type, String table, String op, String ctrlType, String MAC) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttRequestCtrlBean(dev.getGwMac(), type, table, op, ctrlType, MAC);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    /**
     * Removes one element from the gateway using raw fields; the overload below reads element
     * type, model, MAC and UUID from a search info. Both pass the UUID as the id argument.
     */
    private void sendMqttDelElem(String etype, String model, String devMac, String id) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getDelElemByMac(etype, model, devMac, id, dev.getGwMac());
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttDelElem(MqttBleSearchInfo searchInfo) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getDelElemByMac(searchInfo.getElemType(), searchInfo.getModel(), searchInfo.getDevMac(), searchInfo.getUuid(), dev.getGwMac());
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    //Handler延时30秒处理入网超时
    Handler handler = new Handler();
    /**
     * Timeout handling: fast provision only ends the loading and the spinner and leaves the lists
     * unchanged, while normal mode moves the stuck device through timeOut. In both cases Done
     * becomes visible. The handler is created with the activity on the main thread, so this runs
     * on the main looper.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isFastProvision) {
                loadingDismiss();
                stopAnimation();
            } else {
                timeOut();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvDone.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * 加网超时回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    private void timeOut() {
        // currentPos is never advanced here, so the timeout always marks the same index of the
        // joining list, whose head is the stuck device.
        if (mIngList.size() > currentPos) {
            // State "1" is stored before the move; FailAdapter shows the failed icon for every
            // row.
            mIngList.get(currentPos).setState("1");
            BdToastUtil.show(mIngList.get(currentPos).getDevMac() + "加网已超时！");
        }

        // Moves the head device from joining to failed. E.g. joining [A, B] becomes joining [B]
        // and failed [A], and the following addDeviceOneByOne call requests B.
        if (mIngList.size() > 0) {
            mFailList.add(mIngList.get(0));
            mIngList.remove(0);

            // When nothing is left joining, the joining label and the spinner go away; the failure
            // section is shown after every timeout.
            if (mIngList.size() <= 0) {
                tvIng.setVisibility(View.GONE);
                stopAnimation();
            }
            mIngAdapter.notifyDataSetChanged();
            mFailAdapter.notifyDataSetChanged();
        }
        llFail.setVisibility(View.VISIBLE);
        loadingDismiss();

        //继续添加下一个设备
        addDeviceOneByOne();

        //handler继续延时30秒处理入网超时
        if (mIngList.size() > 0) {
            handler.postDelayed(runnable, 30 * 1000);
        }

        // A timeout also ends the wait for Done, even if devices are still joining: if Done was
        // already tapped, data is refreshed and the screen closes; otherwise isDispose makes the
        // next Done tap close at once.
        if (isTapFinish) {
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", dev.getGwMac(), null);
            setResult(RESULT_OK);
            finish();
        } else {
            isDispose = true;
        }
    }

    /**
     * Handles two event types: 4371 carries one device's join reply, and 31 carries the epid of a
     * joined device. A reply that getJoinSuccessDeviceInfo cannot match returns null and is
     * ignored, leaving the timeout running unchanged.
     */
    @Override
    public void onMoonEvent(MessageEvent event) {
        super.onMoonEvent(event);
        int type = event.getType();
        if (type == 4371) {
            MqttResponse response = (MqttResponse) event.getContent();
            // The reply's param is serialized back to JSON and parsed into MqttBleDeviceInfo, so
            // any map or object form of the param becomes a typed bean.
            MqttBleDeviceInfo deviceInfo = JSON.parseObject(JSON.toJSONString(response.getParam()), MqttBleDeviceInfo.class);
            MqttBleSearchInfo info = getJoinSuccessDeviceInfo(deviceInfo);
            if (info == null) {
                return;
            }
            // Each matched reply restarts the 30-second timeout, so the timeout measures silence
            // since the last reply and not time since the first join request.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 30 * 1000);
            String model = "";

            // A device counts as joined for state "0", or for state "1" or "2" when an epid is
            // present. E.g. state "2" with epid "abc" joins, while state "2" with an empty epid
            // fails and the device is removed from the gateway below.
            boolean joined = "0".equals(deviceInfo.getState()) || ("1".equals(deviceInfo.getState()) && !StringUtils.isEmpty(deviceInfo.getEpid())) || ("2".equals(deviceInfo.getState()) && !StringUtils.isEmpty(deviceInfo.getEpid()));
            if (joined) {
                // The device is added to the success list and removed from joining by UUID;
                // checkJoinComplete then either requests the next device or runs the completion
                // steps.
                addSuccess(info);
                int size = mIngList.size();
                for (int i = 0; i < size; i++) {
                    if (mIngList.get(i).getUuid().equals(info.getUuid())) {
                        model = mIngList.get(i).getModel();
                        mIngList.remove(i);

                        checkJoinComplete();
                        mIngAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // Any join sets RESULT_OK, and that result stays set even if the user later leaves
                // through the back confirmation, which sets no result itself.
                setResult(RESULT_OK);
            } else {
                // For a failed join the state is stored on the joining entry, so state "1" shows
                // the failed icon. The entry stays in the joining list until the timeout moves it
                // to failures.
                int size = mIngList.size();
                for (int i = 0; i < size; i++) {
                    if (mIngList.get(i).getUuid().equals(info.getUuid())) {
                        model = mIngList.get(i).getModel();
                        mIngList.get(i).setState(deviceInfo.getState());

                        mIngAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            // A device that did not join shows a toast for states "1", "2" and "3". For the two
            // listed models, state "2" shows a different message. The model comes from the joining
            // entry and stays empty if no entry matched.
            switch (joined ? "0" : deviceInfo.getState()) {
                case "0":
                    break;
                case "1":
                    BdToastUtil.show("添加失败！");
                    break;
                case "2":
                    if ("0x01FD8740".equals(model) || "0x0112874C".equals(model)) {
                        BdToastUtil.show("初始化失败，设备未入库！");
                    } else {
                        BdToastUtil.show("初始化失败！");
                    }
                    break;
                case "3":
                    BdToastUtil.show("Dali组已达最大！");
                    break;
            }

            // A device that did not join is removed from the gateway; one counted as joined above stays.
            if (!joined) {
                sendMqttDelElem(info.getElemType(), info.getModel(), info.getDevMac(), info.getUuid());
            }
        } else if (event.getType() == 31) {
            //设备上线
            String epid = (String) event.getContent();
            if (mAdapter != null) {
                List<MqttBleSearchInfo> datas = mAdapter.getData();
                for (int i = 0; i < datas.size(); i++) {
                    if (epid.equals(datas.get(i).getEpid())) {
                        mAdapter.getRecyclerView().smoothScrollToPosition(i);
                        ImageView iv = (ImageView) mAdapter.getViewByPosition(i, R.id.iv_icon);
                        if (iv != null) {
                            startWinkAnimation(iv);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 根据设备信息，返回加网中列表对应的设备信息，主要是返回加网中UUID对应的设备信息
     */
    private MqttBleSearchInfo getJoinSuccessDeviceInfo(MqttBleDeviceInfo deviceInfo) {
        // Fast provision has no joining list, so a new info is built from the reply; the UUID
        // needs at least 12 characters. Characters 10–11 give the element type and 8–9 the model
        // code, and the model is "0x01" + element type + control code + model code, with "86"
        // unless the ctrl type is can, which gives "87". E.g. characters 8–11 "ABCD" with can give
        // "0x01CD87AB".
        if (isFastProvision) {
            MqttBleSearchInfo searchInfo = new MqttBleSearchInfo();
            searchInfo.setEpid(deviceInfo.getEpid());
            searchInfo.setDevId(deviceInfo.getDevId());
            searchInfo.setUuid(deviceInfo.getUuid());
            String etype = deviceInfo.getUuid().substring(10, 12);
            String modelCode = deviceInfo.getUuid().substring(8, 10);
            String ctrlCode = "86";
            if (!DEV_TYPE_BLE.equals(deviceInfo.getCtrlType())) {
                if (DEV_TYPE_CAN.equals(deviceInfo.getCtrlType())) {
                    ctrlCode = "87";
                }
            }
            searchInfo.setElemType(etype);
            searchInfo.setModel(String.format("0x01%s%s%s", etype, ctrlCode, modelCode));
            return searchInfo;
        }
        // Otherwise the reply is matched by UUID against the joining list, and the entry is
        // updated in place with the epid and device id. The same object then moves to the success
        // list, so later renames and area changes act on it.
        int size = mIngList.size();
        for (int i = 0; i < size; i++) {
            MqttBleSearchInfo searchInfo = mIngList.get(i);
            if (searchInfo.getUuid().equals(deviceInfo.getUuid())) {
                searchInfo.setEpid(deviceInfo.getEpid());
                searchInfo.setDevId(deviceInfo.getDevId());
                searchInfo.setUuid(deviceInfo.getUuid());
                return mIngList.get(i);
            }
        }

        return null;
    }

    /**
     * Asks the server for a device's epid. Status "0" moves the entry with the matching UUID from
     * joining to success; status "-5" also counts as success but removes the head of the joining
     * list. Both store the remaining joining list through StoreAppMember. A request failure or
     * network error sends a del request using the device's own op and ctrl type.
     */
    private void getEpidByHttp(MqttBleSearchInfo info) {
        AoogeeApi.getInstance().getEpidByHttp(mActivity, info, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {
                OnlyEpidResBean result = (OnlyEpidResBean) object;
                //saveEpid
                info.setEpid(result.getEpid());
                if ("0".equals(result.getStatus())) {
                    addSuccess(info);

                    int size = mIngList.size();
                    for (int i = 0; i < size; i++) {
                        if (mIngList.get(i).getUuid().equals(info.getUuid())) {
                            mIngList.remove(i);

                            checkJoinComplete();
                            mIngAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    StoreAppMember.getInstance().setIngDeviceInfoList(mActivity, mIngList);
                    setResult(RESULT_OK);

                } else if ("-5".equals(result.getStatus())) {
                    addSuccess(info);

                    if (mIngList.size() > 0) {
                        mIngList.remove(0);
                    }

                    checkJoinComplete();
                    mIngAdapter.notifyDataSetChanged();
                    StoreAppMember.getInstance().setIngDeviceInfoList(mActivity, mIngList);
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onFailure(String url, Object object) {
                /*请求失败，退网*/
                sendMqttExitMesh(info.getOp(), info.getCtrlType());
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                /*请求失败，退网*/
                sendMqttExitMesh(info.getOp(), info.getCtrlType());
                loadingDismiss();
            }
        });
    }

    /**
     * Runs after each removal from the joining list. When it is empty: shows Done, hides the
     * joining label and spinner, cancels the timeout and schedules disposeRunnable in 5 seconds.
     * Otherwise, outside add-all mode, requests the next device; in add-all mode nothing more is
     * sent.
     */
    private void checkJoinComplete() {
        if (mIngList.size() <= 0) {
            tvDone.setVisibility(View.VISIBLE);
            tvIng.setVisibility(View.GONE);
            stopAnimation();
            loadingDismiss();
            handler.removeCallbacks(runnable);
            handler.postDelayed(disposeRunnable, 5 * 1000);
        } else {
            if (!isAllAdd) {
                addDeviceOneByOne();
            }
        }
    }

    /**
     * 加网全部完成5秒后执行：
     * 如果已点击"完成"，刷新数据并关闭页面，否则标记为可直接关闭
     */
    Runnable disposeRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTapFinish) {
                AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", dev.getGwMac(), null);
                setResult(RESULT_OK);
                finish();
            } else {
                isDispose = true;
            }
        }
    };

    /**
     * Repeat count 14 with restart plays the flash 15 times in all.
     */
    private void startWinkAnimation(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wink_flash);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(14);
        imageView.startAnimation(animation);
    }

    /**
     * Shows loading, then renames on the server by epid; the callback of the overload below
     * dismisses the loading.
     */
    private void modifyDeviceName(MqttBleSearchInfo searchInfo, String devName) {
        //修改设备信息
        showLoading();
        modifyDeviceName(searchInfo.getEpid(), devName);
    }

    private void modifyDeviceName(final String epid, final String devName) {
        // On success, every joined row with that epid takes the new name, the edit dialog closes
        // and device info is refreshed; failure and network error only end the loading.
        AoogeeApi.getInstance().modifyDeviceName(mActivity, epid, devName, new RequestCallBack() {
            @Override
            public void onSuccess(String url, Object object) throws Exception {
                loadingDismiss();
                List<MqttBleSearchInfo> datas = mAdapter.getData();
                for (int i = 0; i < datas.size(); i++) {
                    if (epid.equals(datas.get(i).getEpid())) {
                        datas.get(i).setDevName(devName);
                    }
                }
                mAdapter.notifyDataSetChanged();
                if (myDialog != null && myDialog.isShowing()) {
                    myDialog.dismiss();
                }
                AoogeeApi.getInstance().updateXmlOnlyDeviceInfo(mActivity, null);
            }

            @Override
            public void onFailure(String url, Object object) {
                loadingDismiss();
            }

            @Override
            public void onNetworkError() {
                loadingDismiss();
            }
        });
    }


    /**
     * While devices are still joining, back asks for confirmation; confirming refreshes gateway
     * data, clears the joining list and closes without setting a result itself. With nothing
     * joining, it refreshes, sets RESULT_OK and closes at once.
     */
    @Override
    public void onBackPressedSupport() {
        if (mIngList.size() > 0) {
            showDialog("提示", "还在配网中，现在退出，可能无法再次添加该设备，确定要退出吗？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", dev.getGwMac(), null);
                    mIngList.clear();
                    loadingDismiss();
                    finish();
                }
            });
        } else {
            AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", dev.getGwMac(), null);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Dismisses any open dialogs and removes the pending timeout runnable before the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        if (myDialog != null) {
            myDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * One selectable zone: the floor and zone ids copied onto a device when it is chosen, the
     * label shown, and whether it is the device's current zone.
     */
    class AreaBean {
        private String floorId = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;
    }

    /**
     * One cell of the two-column zone grid; the checked zone is orange and all others white.
     */
    class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public SceneAreaAdapter(int layoutResId, @Nullable List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.areaName);
            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    /**
     * Joined rows: icon and type name from element type and model, the stored name or else type
     * name plus device id, and a switch icon from the checked flag.
     */
    class SuccessAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {

        public SuccessAdapter(int layoutResId, @Nullable List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MqttBleSearchInfo item) {
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getElemType(), item.getModel()), (ImageView) helper.getView(R.id.iv));
            String name = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(item.getElemType(), item.getModel());
            String devName = item.getDevName();
            if (StringUtils.isEmpty(devName)) {
                helper.setText(R.id.tv_name, name + " " + item.getDevId());
            } else {
                helper.setText(R.id.tv_name, devName);
            }

            helper.setImageResource(R.id.iv_btn, item.isChecked() ? R.mipmap.ic_btn_new_on : R.mipmap.ic_btn_new_off);
        }

    }

    /**
     * Joining rows: the name falls back to type name plus MAC. The status icon is success once an
     * epid is known, failed for state "1", and a spinning loading icon otherwise.
     */
    class IngAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {

        public IngAdapter(int layoutResId, @Nullable List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MqttBleSearchInfo item) {
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getElemType(), item.getModel()), (ImageView) helper.getView(R.id.iv));
            String name = CommonToolUtils.getDeviceTypeAndNameByEtypeModel(item.getElemType(), item.getModel());
            String devName = item.getDevName();
            if (StringUtils.isEmpty(devName)) {
                helper.setText(R.id.tv_name, name + " " + item.getDevMac());
            } else {
                helper.setText(R.id.tv_name, devName);
            }

            // Each branch sets the icon; the success and failed branches clear any animation,
            // because a recycled row view may still be spinning from a loading item.
            ImageView mark = helper.getView(R.id.iv_btn);
            if (!StringUtils.isEmpty(item.getEpid())) {
                helper.setVisible(R.id.iv_btn, true);
                stopAnimation(mark);
                helper.setImageResource(R.id.iv_btn, R.mipmap.icon_device_state_success);
            } else if ("1".equals(item.getState())) {
                helper.setVisible(R.id.iv_btn, true);
                stopAnimation(mark);
                helper.setImageResource(R.id.iv_btn, R.mipmap.icon_device_state_failed);
            } else {
                helper.setVisible(R.id.iv_btn, true);
                helper.setImageResource(R.id.iv_btn, R.mipmap.icon_device_state_loading);
                startAnimation(mark);
            }
        }

        private void startAnimation(ImageView imageView) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
            animation.setRepeatMode(Animation.INFINITE);
            imageView.startAnimation(animation);
        }

        private void stopAnimation(ImageView imageView) {
            imageView.clearAnimation();
        }
    }

    /**
     * Failed rows: the name falls back to the MAC. Once the row is kicked out, its label gets a
     * suffix and swiping is turned off, so removal can be requested only once per row.
     */
    class FailAdapter extends BaseQuickAdapter<MqttBleSearchInfo, BaseViewHolder> {

        public FailAdapter(int layoutResId, @Nullable List<MqttBleSearchInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, MqttBleSearchInfo item) {
            GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getElemType(), item.getModel()), (ImageView) helper.getView(R.id.iv));
            String devName = item.getDevName();
            if (StringUtils.isEmpty(devName)) {
                devName = item.getDevMac();
            }
            if (item.isKickOut()) {
                helper.setText(R.id.tv_name, devName + "(已退网)");
                helper.<SwipeMenuLayout>getView(R.id.sml).setSwipeEnable(false);
            } else {
                helper.setText(R.id.tv_name, devName);
                helper.<SwipeMenuLayout>getView(R.id.sml).setSwipeEnable(true);
            }

            helper.setImageResource(R.id.iv_btn, R.mipmap.icon_device_state_failed);
        }
    }

}
