/*
 * Drives the home tab: a card with date, time-of-day greeting and weather; a header with the
 * current home name and logo; and two grids of frequently used scenes and devices. initData builds
 * the scene and device lists in the background, and handleView copies them into listScene and
 * listDevice and renders them through updateAdapter. Incoming MessageEvents in onMoonEvent either
 * re-render the grids or reload the card and lists. Taps on scenes and device buttons become MQTT
 * control requests, posted on EventBus as MessageEvent 4612, with status queries posted as 4611.
 * The lastClick timestamp is set by a successful weather fetch and is shared by the refresh button
 * and event 12549 to suppress reloads within 15 seconds.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.affair.AffairManager;
import com.norteren.org.http.response.GetHomeListResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.mqtt.MqttRequestControl;
import com.norteren.org.mqtt.MqttRequestSearch;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.WeatherBean;
import com.norteren.org.views.MyLoadStateView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.log.AppLog;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.biz.MainActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.EditCommonActivity;
import com.smarthome.aoogee.app.ui.biz.activity.FamilyManagerActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;
import com.smarthome.aoogee.app.ui.general.widget.MyGridLayoutManager;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.GlideEngine;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.RouterUtil;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.ui.biz.others.Etype;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainPageFragment extends BaseSupportFragment {
    RecyclerView rvScene;
    RecyclerView rvDevice;
    SceneAdapter sceneAdapter;
    DeviceAdapter deviceAdapter;
    ImageView ivWeather;
    private final AffairManager mAffairManager = new AffairManager();
    TextView tvCity;
    TextView tvWindPower;
    TextView tvTemp;
    TextView tvHumidity;
    TextView tvTime;
    TextView tvUpdate;
    TextView tvTitle;
    ImageView ivRefresh;
    ImageView ivLogo;
    TextView tvHello;
    /**
     * Each adapter is constructed on these same list objects, so their contents are only ever
     * replaced in place, in handleView, and never by assigning new lists.
     */
    List<DeviceIBean> listScene = new ArrayList<>();
    List<DeviceViewBean> listDevice = new ArrayList<>();
    /**
     * Holds the time in milliseconds of the last successful weather response, set in getWeather,
     * not of a click. It stays 0 until the first success, so the first refresh always passes the
     * 15-second check.
     */
    private long lastClick;
    /**
     * initCard captures the current time once, so the date text and the greeting hour come from
     * the same instant.
     */
    private long timeLong;
    /**
     * Template of 21 space-separated hex bytes, which is 62 characters; getInfraredVal uses it in
     * place of any stored argument string longer than 62 characters.
     */
    private final String CMD_VAL_OPEN = "16 02 10 00 00 01 0B 02 01 00 00 00 00 00 00 20 00 00 "
            + "00 00 08";
    private final int PRE_COUNT = 5;
    private MyLoadStateView mMyLoadStateView;

    /**
     * Passed to startActivityForResult for the edit screen; onActivityResult matches it to rebuild
     * the lists.
     */
    public static final int REQUEST_CODE_EDIT_MY_COMMON = 101;
    public static final int REQUEST_CODE_ADD_THIRD_DEVICE = 10501;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_page;
    }

    public MainPageFragment() {

    }

    /**
     * Dispatches on the event type. Types 9 and 4376 only re-render the grids, so convert reads
     * fresh device state. Types 10 and 12549 reload the card and rebuild the lists, and 12549 is
     * skipped within 15 s of the last successful weather update. Types 26 and 27 refresh the
     * header, 4441 refreshes only the logo, and any other type is ignored.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        if (messageEvent.getType() == 9) {
            MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
            // An MQTT response carrying no endpoints changes no device, so the re-render is
            // skipped.
            if (mqttResponse.getEps() == null || mqttResponse.getEps().isEmpty()) {
                return;
            }
            updateAdapter();
        } else if (messageEvent.getType() == 4376) {
            updateAdapter();
        } else if (messageEvent.getType() == 12549) {
            if (System.currentTimeMillis() - lastClick <= 15000) { //15s内重复触发，不更新温湿度
                return;
            }
            initCard();
            updateCommonListView();
        } else if (messageEvent.getType() == 26) {
            updateHomeInfoUI();
        } else if (messageEvent.getType() == 10) {
            initCard();
            updateCommonListView();
        } else if (messageEvent.getType() == 27) {
            updateHomeInfoUI();
        } else if (messageEvent.getType() == 4441) {
            // An empty logo path clears the image explicitly; otherwise a previously loaded logo
            // would stay on screen.
            String logoImg = StoreAppMember.getInstance().loadLogoImg(mActivity);
            if (StringUtils.isEmpty(logoImg)) {
                ivLogo.setImageDrawable(null);
            } else {
                GlideUtil.loadImage(logoImg, ivLogo);
            }
        }
    }

    @Override
    public void initView(View view) {
        // The drawer opens only when the host activity is MainActivity; under any other host the
        // tap does nothing.
        findView(R.id.view_top_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).getDrawerLayout().openDrawer(Gravity.LEFT);
                }
            }
        });
        findView(R.id.ll_weather).setOnClickListener(this);
        ivRefresh = findView(R.id.iv_refresh);
        ivRefresh.setOnClickListener(this);
        tvUpdate = findView(R.id.tv_update);
        tvCity = findView(R.id.tv_city);
        tvTitle = findView(R.id.tv_title);
        tvTitle.setOnClickListener(this);
        findView(R.id.ll_home).setOnClickListener(this);
        tvTemp = findView(R.id.tv_temp);
        tvHumidity = findView(R.id.tv_humidity);
        tvHello = findView(R.id.tv_hello);
        tvHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvTime = findView(R.id.tv_time);
        rvScene = findView(R.id.rv_scene);
        rvDevice = findView(R.id.rv_device);
        ivWeather = findView(R.id.iv_weather);
        tvWindPower = findView(R.id.tv_wind_power);
        mMyLoadStateView = findView(R.id.myLoadStateView);
        findView(R.id.my_common).setOnClickListener(this);
        ivLogo = findView(R.id.iv_logo);
        ivLogo.setOnClickListener(this);
    }

    @Override
    protected void initParams(Bundle args) {
        super.initParams(args);
    }

    /**
     * updateCommonListView starts first, but its results reach the screen through updateAdapter,
     * which builds a missing adapter itself, so the grids render whether or not initAdapter has
     * already run.
     */
    @Override
    public void initData() {
        updateCommonListView();
        initAdapter();
        updateHomeInfoUI();
        initCard();
    }

    /**
     * Picks the home by its id, or by the login's upSn when the home id is empty. If no home
     * matches, or any call here throws NullPointerException, the title falls back to "我的家".
     */
    private void updateHomeInfoUI() {
        try {
            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
            String currentHomeId = loginInfo.getHomeId();
            if (StringUtils.isEmpty(currentHomeId)) {
                currentHomeId = loginInfo.getUpSn();
            }
            GetHomeListResBean.HomeListBean currentHome = IndexUtil.getHomeBeanByHomeId(currentHomeId);
            if (currentHome != null) {
                tvTitle.setText(currentHome.getHomeName());
            } else {
                tvTitle.setText("我的家");
            }
            String logoImg = StoreAppMember.getInstance().loadLogoImg(mActivity);
            if (StringUtils.isEmpty(logoImg)) {
                ivLogo.setImageDrawable(null);
            } else {
                GlideUtil.loadImage(logoImg, ivLogo);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            tvTitle.setText("我的家");
        }
    }

    /**
     * This builds both lists off the UI thread, then copies them in and refreshes the adapters in
     * handleView.
     * Edited entries come before the defaults, so an edited item wins when duplicates are dropped.
     * At most the first 12 scene and 20 device candidates are examined, so skipped or duplicate
     * entries make the lists shorter rather than pulling later candidates in.
     */
    private void updateCommonListView() {
        handleTimeConsumingOperation(new BaseSupportBackFragment.TimeConsumingOperationListener() {
            // These working lists belong to the listener: handleData fills them and handleView
            // copies them, so the adapters' lists are touched only in handleView.
            private final List<DeviceIBean> newSceneList = new ArrayList<>();
            private final List<DeviceViewBean> newDeviceList = new ArrayList<>();

            @Override
            public void handleData() {
                newSceneList.clear();
                List<DeviceIBean> editCommonSceneList = CommonToolUtils.getEditCommonSceneList(mActivity);
                List<DeviceIBean> commonSceneList = CommonToolUtils.getCommonSceneList(mActivity);
                // Appending the defaults to the returned edit list puts them behind it. For
                // example, with 5 edited and 10 default scenes, only the first 12 of the 15 are
                // examined.
                editCommonSceneList.addAll(commonSceneList);
                int size = Math.min(editCommonSceneList.size(), 12);
                for (int i = 0; i < size; i++) {
                    DeviceIBean deviceIBean = editCommonSceneList.get(i);
                    // Scenes that IndexUtil can no longer resolve by epid and val are dropped.
                    if (IndexUtil.getSceneByEpidVal(deviceIBean.getEpid(), deviceIBean.getVal()) == null) {
                        continue;
                    }
                    boolean shouldAdd = true;
                    // Two scene entries count as duplicates only when both epid and val match; the
                    // same epid with a different val stays as a separate scene.
                    for (int j = 0; j < newSceneList.size(); j++) {
                        String epid = deviceIBean.getEpid();
                        String epid2 = newSceneList.get(j).getEpid();
                        String val = deviceIBean.getVal();
                        String val2 = newSceneList.get(j).getVal();
                        if (epid.equals(epid2) && val.equals(val2)) {
                            shouldAdd = false;
                            break;
                        }
                    }
                    if (shouldAdd) {
                        newSceneList.add(deviceIBean);
                    }
                }
                newDeviceList.clear();
                List<DeviceViewBean> editCommonDeviceList = CommonToolUtils.getEditCommonDeviceList(mActivity);
                List<DeviceViewBean> commonDeviceList = CommonToolUtils.getCommonDeviceList(mActivity);
                editCommonDeviceList.addAll(commonDeviceList);
                DeviceViewBean deviceByUrl;
                size = Math.min(editCommonDeviceList.size(), 20);
                for (int i = 0; i < size; i++) {
                    // The looked-up bean serves only as an existence check; the list entry itself,
                    // not the indexed bean, is what gets added.
                    deviceByUrl = IndexUtil.getDeviceByEpid(editCommonDeviceList.get(i).getEpid());
                    if (deviceByUrl == null) {
                        continue;
                    }
                    boolean shouldAdd = true;
                    for (int j = 0; j < newDeviceList.size(); j++) {
                        // Devices are deduplicated by epid alone, so the first entry for an epid
                        // wins.
                        if (editCommonDeviceList.get(i).getEpid().equals(newDeviceList.get(j).getEpid())) {
                            shouldAdd = false;
                            break;
                        }
                    }
                    if (shouldAdd) {
                        // Entries that CommonToolUtils.showDevice reports as hidden are left out
                        // after passing the duplicate check.
                        boolean isNotHide = CommonToolUtils.showDevice(mActivity, editCommonDeviceList.get(i).getEpid());
                        if (isNotHide) {
                            newDeviceList.add(editCommonDeviceList.get(i));
                        }
                    }
                }
            }

            @Override
            public void handleView() {
                listScene.clear();
                listScene.addAll(newSceneList);
                listDevice.clear();
                listDevice.addAll(newDeviceList);
                updateAdapter();
            }
        });
    }

    private void initAdapter() {
        initSceneAdapter();
        initDeviceAdapter();
    }

    /**
     * Four-column grid. The decoration is added only when none is present, so rebuilding the
     * adapter through updateAdapter does not stack the spacing.
     */
    private void initSceneAdapter() {
        sceneAdapter = new SceneAdapter(R.layout.item_scene_main_page, listScene);
        ((SimpleItemAnimator) rvScene.getItemAnimator()).setSupportsChangeAnimations(false);
        rvScene.setAdapter(sceneAdapter);
        rvScene.setLayoutManager(new MyGridLayoutManager(mActivity, 4));
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(3);
        ((SimpleItemAnimator) rvScene.getItemAnimator()).setSupportsChangeAnimations(false);
        if (rvScene.getItemDecorationCount() == 0) {
            rvScene.addItemDecoration(spaceItemDecoration);
        }
        sceneAdapter.setDiffCallback(new DiffUtil.ItemCallback<DeviceIBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull DeviceIBean oldItem, @NonNull DeviceIBean newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull DeviceIBean oldItem, @NonNull DeviceIBean newItem) {
                return false;
            }
        });
        // A scene tap sends the scene's own epid, oid and val as a control request, then plays the
        // button sound and vibration.
        sceneAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DeviceIBean deviceIBean = (DeviceIBean) adapter.getItem(position);
                sendMqttControlDevMsg(deviceIBean.getEpid(), deviceIBean.getOid(), deviceIBean.getVal());
                MyApplication.playBtnBeef();
                MyApplication.playVibrator();
            }
        });
    }

    /**
     * Two-column grid with 5 left, 5 right, 15 top and 0 bottom spacing. As with scenes, the
     * decoration is added only once.
     */
    private void initDeviceAdapter() {
        deviceAdapter = new DeviceAdapter(R.layout.item_device_list_new, listDevice);
        ((SimpleItemAnimator) rvDevice.getItemAnimator()).setSupportsChangeAnimations(false);
        rvDevice.setAdapter(deviceAdapter);
        rvDevice.setLayoutManager(new MyGridLayoutManager(mActivity, 2));
        ((SimpleItemAnimator) rvDevice.getItemAnimator()).setSupportsChangeAnimations(false);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(1);
        spaceItemDecoration.setSpaceBottom(0);
        spaceItemDecoration.setSpaceLeft(5);
        spaceItemDecoration.setSpaceRight(5);
        spaceItemDecoration.setSpaceTop(15);
        if (rvDevice.getItemDecorationCount() == 0) {
            rvDevice.addItemDecoration(spaceItemDecoration);
        }
        deviceAdapter.setDiffCallback(new DiffUtil.ItemCallback<DeviceViewBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull DeviceViewBean oldItem, @NonNull DeviceViewBean newItem) {
                return false;
            }

            @Override
            public boolean areContentsTheSame(@NonNull DeviceViewBean oldItem, @NonNull DeviceViewBean newItem) {
                return false;
            }
        });
        // The bean is looked up again by epid, so the detail page gets the indexed device and not
        // the list copy. A null lookup ends in the toast in goDeviceDetail.
        deviceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                deviceViewBean = IndexUtil.getDeviceByEpid(deviceViewBean.getEpid());
                goDeviceDetail(deviceViewBean);
            }
        });
        deviceAdapter.addChildClickViewIds(R.id.iv_btn1, R.id.iv_btn_onoff_off, R.id.iv_btn_onoff_on);
        deviceAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) adapter.getItem(position);
                switch (view.getId()) {
                    // Both on/off buttons send oid "1", with val "1" for on and "0" for off.
                    case R.id.iv_btn_onoff_on:
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        MainPageFragment.this.sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                        break;
                    case R.id.iv_btn_onoff_off:
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        MainPageFragment.this.sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                        break;
                    case R.id.iv_btn1:
                        MyApplication.playBtnBeef();
                        MyApplication.playVibrator();
                        // The etype is stored as hex text and parsed in base 16; ctype below is
                        // parsed as decimal.
                        int etype = Integer.parseInt(deviceViewBean.getEtype(), 16);
                        if (Etype.CURTAIN == etype) {
                            // Curtains of ctype 23: when the bean has oid "1" and val "1", oid "2"
                            // is sent with "0"; otherwise sendControlData sends the bean's val,
                            // which convert set from the rendered state.
                            if (23 == Integer.parseInt(deviceViewBean.getCtype())) {
                                if ("1".equals(deviceViewBean.getOid()) && "1".equals(deviceViewBean.getVal())) {
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "2", "0");
                                } else {
                                    sendControlData(deviceViewBean);
                                }
                                break;
                            } else if ("0x01038601".equals(deviceViewBean.getModel()) || "0x01038701".equals(deviceViewBean.getModel())) {
                                // For these two models, the position state of oid "2" is mapped to
                                // "1" when above 10 and to "0" otherwise, and stored under the
                                // bean's oid before the power command is sent. For example, "35"
                                // stores "1" and "10" stores "0".
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) > 10) {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "1");
                                } else {
                                    MyApplication.getInstance().setCurrentDeviceState(deviceViewBean.getEpid(), deviceViewBean.getOid(), "0");
                                }
                                sendControlData(deviceViewBean);
                                break;
                            } else {
                                // Other curtains treat a position of 10 or more as open and send
                                // oid "1" with "0", and send "1" otherwise. A position of exactly
                                // 10 therefore counts as open here, unlike the branch above.
                                if (Integer.parseInt(MyApplication.getInstance().getCurrentDeviceState(deviceViewBean.getEpid(), "2")) >= 10) { // 开
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "0");
                                    break;
                                } else { // 关
                                    sendMqttControlDevMsg(deviceViewBean.getEpid(), "1", "1");
                                    break;
                                }
                            }
                        } else if ("0x010487EA".equals(deviceViewBean.getModel())
                                || "0x010486EA".equals(deviceViewBean.getModel())) {
                            // Infrared air conditioners: byte 15 of the stored argument string is
                            // turned into binary and reversed, so element 0 is its last binary
                            // digit. For example, "21" gives a last digit of 1, which reads as
                            // open, and "20" reads as closed.
                            boolean isOpen = false;
                            String argData = MyApplication.getInstance().getAirConditionerArg(deviceViewBean.getEpid());
                            if (!StringUtils.isEmpty(argData)) {
                                String[] argDataArr = argData.split(AppConfig.SEPARATOR_BLANK);
                                List<String> stateList = Arrays.asList(StringUtils.parseHex2BinaryStr
                                        (argDataArr[15]).split(""));
                                Collections.reverse(stateList);
                                if (stateList.size() > 0) {
                                    isOpen = "1".equals(stateList.get(0));
                                }
                            }
                            String curVal;
                            // The value is written by getInfraredVal at position 10 + 5 = 15, the
                            // same byte read above. Sending "10,21" while closed makes the next
                            // tap read byte "21" as open, so repeated taps toggle.
                            if (isOpen) {
                                curVal = "10,20";
                            } else {
                                curVal = "10,21";
                            }
                            // Sent with oid "255"; getInfraredVal returns an empty command when
                            // the device has no infrared code or no stored argument.
                            sendMqttControlDevMsg(deviceViewBean.getEpid(), "255", getInfraredVal(deviceViewBean.getEpid(), curVal));
                            break;
                        } else {
                            sendControlData(deviceViewBean);
                            break;
                        }
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Re-renders both grids from the current lists and builds any adapter that is still null. Each
     * section title is hidden while its list is empty. The load-state view shows state 2 only when
     * both lists are empty and state 0 otherwise.
     */
    private void updateAdapter() {
        if (sceneAdapter != null) {
            // Item animations are turned off so that frequent state-driven refreshes do not replay
            // the entry animation.
            sceneAdapter.setAnimationEnable(false);
            sceneAdapter.setList(listScene);
        } else {
            initSceneAdapter();
        }
        if (deviceAdapter != null) {
            deviceAdapter.setAnimationEnable(false);
            deviceAdapter.setList(listDevice);
        } else {
            initDeviceAdapter();
        }
        if (listScene.size() == 0) {
            findView(R.id.tv_scene).setVisibility(View.GONE);
        } else {
            findView(R.id.tv_scene).setVisibility(View.VISIBLE);
        }
        if (listDevice.size() == 0) {
            findView(R.id.tv_device).setVisibility(View.GONE);
        } else {
            findView(R.id.tv_device).setVisibility(View.VISIBLE);
        }
        if (listDevice.size() == 0 && listScene.size() == 0) {
            mMyLoadStateView.setVisibility(View.VISIBLE);
            mMyLoadStateView.showLoadStateView(2);
        } else {
            mMyLoadStateView.showLoadStateView(0);
        }
    }

    /**
     * Queues every device with the affair manager at the given timing arguments; when each is
     * handled, a status query is sent only for light, curtain and air-conditioner etypes.
     */
    private void sendSearchStatusByPackage(final List<DeviceViewBean> deviceBeanList) {
        AppLog.e(TAG, "开始分页查询首页传感器状态");
        mAffairManager.stopAffair();
        mAffairManager.setOnAffairListener(new AffairManager.OnAffairListener() {
            @Override
            public void doAffair(Object o) {
                DeviceViewBean deviceViewBean = (DeviceViewBean) o;
                int intType = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (intType == Etype.LIGHT || intType == Etype.CURTAIN || intType == Etype.AIR_CONDITION) {
                    sendMqttSearchDevStatusMsg(deviceViewBean.getEpid());
                }
            }

            @Override
            public void affairDestroy() {

            }
        });
        for (int i = 0; i < deviceBeanList.size(); i++) {
            mAffairManager.handleAffair(deviceBeanList.get(i), 200, 1002);
        }
    }

    /**
     * 首页面卡片布局部分初始化
     */
    private void initCard() {
        // Formats the date as "MM月 dd日 EE" using the device's default locale, then buckets the
        // 24-hour hour into a greeting before fetching the weather. For example, 13:45 gives "13",
        // which falls in the ≤13 bucket, "中午好".
        timeLong = System.currentTimeMillis();
        //时间格式的格式化
        SimpleDateFormat sdf = new SimpleDateFormat("MM月 dd日 EE");
        //将long类型的时间转换为String类型
        String formatMonthDay = sdf.format(timeLong);

        //显示日期
        tvTime.setText(formatMonthDay);

        sdf = new SimpleDateFormat("HH");
        String currentTime = sdf.format(timeLong);
        int time = Integer.parseInt(currentTime);
        String currentTimeInfo;
        if (time <= 5) {
            currentTimeInfo = "嗨，深夜注意休息！";
        } else if (time <= 9) {
            currentTimeInfo = "嗨，早上好！";
        } else if (time <= 11) {
            currentTimeInfo = "嗨，上午好！";
        } else if (time <= 13) {
            currentTimeInfo = "嗨，中午好！";
        } else if (time <= 18) {
            currentTimeInfo = "嗨，下午好！";
        } else if (time <= 23) {
            currentTimeInfo = "嗨，晚上好！";
        } else {
            currentTimeInfo = "嗨，好久不见，欢迎回来！";
        }

        tvHello.setText(currentTimeInfo);
        getWeather();
    }

    /**
     * The refresh icon spins on every tap, but the card reloads only when more than 15 s have
     * passed since the last successful weather update. For example, after a success at t, a tap at
     * t+10 s shows a toast and a tap at t+20 s reloads.
     */
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                startAnimationOnce(ivRefresh);
                if ((System.currentTimeMillis() - lastClick) <= 15000) { //15s内重复点击，不更新温湿度
                    BdToastUtil.show("最近已经更新过了");
                    return;
                }
                initCard();
                break;
            case R.id.tv_title:
            case R.id.ll_home:
                // Without any gateway epid and any home id there is nothing to manage, so the
                // no-gateway prompt is shown instead.
                if (IndexUtil.getGatewayEpidList().size() == 0 && IndexUtil.getHomeIdList().size() == 0) {
                    MyApplication.getInstance().showNoGateway();
                } else {
                    startActivity(FamilyManagerActivity.class);
                }
                break;
            case R.id.my_common:
                // The result comes back through onActivityResult, which rebuilds the lists.
                startActivityForResult(EditCommonActivity.class, REQUEST_CODE_EDIT_MY_COMMON);
                break;
        }
    }

    /**
     * Opens PictureSelector for a single image from the gallery or camera, cropped at a fixed 15:3
     * ratio and saved as uncompressed png. The result goes to the host activity under
     * MainActivity.REQUEST_CODE_FRAGMENT_MODIFY_LOGO.
     */
    private void selectPic() {
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()`
                .theme(R.style.picture_white_style)// 主题样式
                .maxSelectNum(1)// 最大图片选择数量`int`
                .minSelectNum(1)// 最小选择数量`int`
                .imageSpanCount(3)// 每行显示个数`int`
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选`PictureConfig.MULTIPLE or .SINGLE`
                .previewImage(true)// 是否可预览图片`true or false`
                .previewVideo(false)// 是否可预览视频`true or false`
                .enablePreviewAudio(false) //是否可播放音频`true or false`
                .isCamera(true)// 是否显示拍照按钮`true or false`
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat(".png")// 拍照保存图片格式后缀
                .enableCrop(true)// 是否裁剪`true or false`
                .compress(false)// 是否压缩`true or false`
                .synOrAsy(true)//同步`true`或异步`false`压缩
                .imageEngine(new GlideEngine(150, 100))// glide 加载 宽、高`int`
                .withAspectRatio(15, 3)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义`int`
                .hideBottomControls(true)// 是否显示uCrop工具栏`true or false`
                .isGif(true)// 是否显示gif 图片`true or false`
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽`true or false`
                .circleDimmedLayer(false)// 是否圆形裁剪`true or false`
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false `true or false`
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false`true or false`
                .openClickSound(false)// 是否开启点击声音`true or false`
                .isDragFrame(true)// 是否可拖动裁剪框`true or false`
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .rotateEnabled(false) // 裁剪是否可旋转图片`true or false`
                .scaleEnabled(true)// 裁剪是否可放大缩小图片`true or false`
                .forResult(MainActivity.REQUEST_CODE_FRAGMENT_MODIFY_LOGO);
    }

    /**
     * The rotation comes from the animation resource; the view is made visible first so the spin
     * shows even if the icon had been hidden.
     */
    private void startAnimationOnce(ImageView iv) {
        Animation rotateAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate_repeat1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        iv.setVisibility(View.VISIBLE);
        iv.startAnimation(rotateAnimation);
    }

    /**
     * 获取天气信息
     */
    private void getWeather() {
        // The response object is read both as EntityBase222 for its status and as WeatherBean for
        // its data. Only status "0" fills the card; any other status shows the server's message.
        AoogeeApi.getInstance().getWeather(mActivity, new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object o) throws Exception {
                EntityBase222 entityBase = (EntityBase222) o;
                if ("0".equals(entityBase.getStatus())) {
                    // The stamp is set only on success, so a failed fetch does not block the next
                    // refresh for 15 s.
                    lastClick = System.currentTimeMillis();
                    WeatherBean weatherBean = (WeatherBean) o;
                    tvUpdate.setText(weatherBean.getWeatherInfo().getUpdateDate());
                    tvCity.setText(weatherBean.getWeatherInfo().getCity());
                    tvTemp.setText(weatherBean.getWeatherInfo().getTemperature() + "℃");
                    tvHumidity.setText(weatherBean.getWeatherInfo().getHumidity() + "%");
                    tvWindPower.setText(weatherBean.getWeatherInfo().getWindpower());
                    String weatherStr = weatherBean.getWeatherInfo().getWeather();
                    // Keywords are tested in order and the first match wins. "大雨" is checked
                    // before "雨" so heavy rain gets its own icon, and "阴转小雨" shows the cloud icon
                    // because "阴" comes first. Text that matches nothing keeps the previous icon.
                    if (weatherStr.contains("阴")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_cloud);
                    } else if (weatherStr.contains("阳") || weatherStr.contains("晴")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_sun);
                    } else if (weatherStr.contains("大雨")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_heavy_rain);
                    } else if (weatherStr.contains("雨")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_rain);
                    } else if (weatherStr.contains("电")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_lightning);
                    } else if (weatherStr.contains("雪")) {
                        ivWeather.setImageResource(R.mipmap.icon_main_page_weather_snow);
                    }
                } else {
                    BdToastUtil.show(entityBase.getMsg());
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFailure(String requestCode, Object errorMsg) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }
        });
    }

    /**
     * Scene grid adapter; getDefItemCount caps the displayed rows at 12 even if the data holds
     * more.
     */
    class SceneAdapter extends BaseQuickAdapter<DeviceIBean, BaseViewHolder> {

        public SceneAdapter(int layoutResId, @Nullable List<DeviceIBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected int getDefItemCount() {
            if (getData().size() > 12) {
                return 12;
            }
            return super.getDefItemCount();
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceIBean item) {
            // The cell and image are sized before the null check, so even an empty cell has the
            // standard height.
            setItemHeight((RelativeLayout) holder.getView(R.id.view_scene));
            setItemHeight((ImageView) holder.getView(R.id.iv_img));
            if (item == null) {
                return;
            }
            holder.setText(R.id.tv_name, item.getName());
            holder.setText(R.id.tv_area, item.getZoneName());
            holder.setGone(R.id.iv_is_custom, true);
            holder.setVisible(R.id.iv_img, true);
            // The icon asset is looked up by the scene's oid in sceneIconMap.
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(item.getOid()),
                    (ImageView) holder.getView(R.id.iv_img));
            holder.setGone(R.id.view_mask, true);
        }
    }

    /**
     * Device grid adapter, capped at 20 displayed rows in the same way.
     */
    class DeviceAdapter extends BaseQuickAdapter<DeviceViewBean, BaseViewHolder> {

        public DeviceAdapter(int layoutResId, @Nullable List<DeviceViewBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected int getDefItemCount() {
            if (getData().size() > 20) {
                return 20;
            }
            return super.getDefItemCount();
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceViewBean item) {
            // Every optional view is hidden first because holders are recycled. The branches below
            // turn on only what the current device needs.
            holder.setGone(R.id.myGridView, true);
            holder.setGone(R.id.recyclerView, true);
            holder.setGone(R.id.tv_head_name, true);
            holder.setVisible(R.id.view_grid_content, true);
            holder.setGone(R.id.view_weight1, true);
            holder.setGone(R.id.iv_btn1, true);
            holder.setGone(R.id.iv_btn_onoff_off, true);
            holder.setGone(R.id.iv_btn_onoff_on, true);
            holder.setGone(R.id.tv_air_con_state, true);
            if (item == null) {
                return;
            }
            // An online/offline state of "1" takes the offline path: a suffix is added to the name
            // and the row is dimmed to half alpha. The else branch restores full alpha for
            // recycled holders.
            if ("1".equals(MyApplication.getInstance().getCurrentDeviceOnlineOffline(item.getEpid()))) {
                if ("0x01128613".equals(item.getModel())
                        || "0x01108604".equals(item.getModel())
                        || "0x01108605".equals(item.getModel())
                        || "0x01108606".equals(item.getModel())
                        || "0x01108607".equals(item.getModel())
                        || "0x010A8601".equals(item.getModel())) { // 这些型号离线时显示为睡眠
                    holder.setText(R.id.tv_name, item.getName() + " (睡眠)");
                } else {
                    holder.setText(R.id.tv_name, item.getName() + " (离线)");
                }
                holder.getView(R.id.ll_device).setAlpha(0.5f);
            } else {
                holder.setText(R.id.tv_name, item.getName());
                holder.getView(R.id.ll_device).setAlpha(1f);
            }
            holder.setGone(R.id.iv_group_flag, true);
            int etype = Integer.parseInt(item.getEtype(), 16);
            int ctype = Integer.parseInt(item.getCtype());
            // Icon source by priority: heating devices use the white icon map keyed "etype_ctype";
            // then lights; then remote-controller model 0x010A8601; then curtains except model
            // 0x01038601; then model 0x01128620; everything else uses the etype-and-model asset.
            if (Etype.NUANTONG == etype) {
                GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.deviceIconMap_white.get(item.getEtype() + AppConfig.SEPARATOR_UNDERLINE + item.getCtype()), (ImageView) holder.getView(R.id.iv_icon));
            } else {
                if (etype == Etype.LIGHT) {
                    holder.setImageResource(R.id.iv_icon, CommonToolUtils.getDoIconBeanByDev(item).getImgPath());
                } else {
                    if ("0x010A8601".equals(item.getModel())) {
                        holder.setImageResource(R.id.iv_icon,
                                CommonToolUtils.getRemoteControllerIconBeanByDev(item).getImgPath());
                    } else if (etype == Etype.CURTAIN && !"0x01038601".equals(item.getModel())) {
                        holder.setImageResource(R.id.iv_icon, CommonToolUtils.getCurtainIconBeanByDev(item).getImgPath());
                    } else if ("0x01128620".equals(item.getModel())) {
                        holder.setImageResource(R.id.iv_icon,
                                CommonToolUtils.getFk20IconBeanByVal(CommonToolUtils.getDoIconVal(item)).getImgPath());
                    } else {
                        GlideUtil.loadImageFromAssert(getContext(), CommonToolUtils.getIconByEtypeModelWhite(item.getEtype(), item.getModel()), (ImageView) holder.getView(R.id.iv_icon));
                    }
                }
            }
            // Controllable types show iv_btn1 from the state of oid "1". They also write "1" or
            // "0" into the bean's val, and sendControlData and the curtain click branch later read
            // that val.
            switch (etype) {
                case Etype.SCENE:
                case Etype.LIGHT:
                case Etype.MUSIC:
                case Etype.CURTAIN:
                case Etype.AIR_CONDITION:
                case Etype.AIRSWITCH:
                case Etype.DO:
                    holder.setVisible(R.id.view_weight1, true);
                    holder.setVisible(R.id.iv_btn1, true);
                    String val = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "1");
                    if (StringUtils.isEmpty(val) || !"1".equals(val)) { // 关
                        holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                        item.setVal("0");
                    } else { // 开
                        holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                        item.setVal("1");
                    }

                    // Curtains override the button: ctype 23 reads oid "4" and treats 10 or more
                    // as open (for example "50" shows on), while ctype 3 treats any non-empty
                    // value of oid "2" other than "0" as open.
                    if (Etype.CURTAIN == etype) {
                        if (23 == ctype) {
                            String ctlVal = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "4");
                            if (StringUtils.isEmpty(ctlVal)) {
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                                item.setVal("0");
                            } else if (Integer.parseInt(ctlVal) >= 10) { // 开
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                                item.setVal("1");
                            } else { // 关
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                                item.setVal("0");
                            }
                        } else if (3 == ctype) {
                            String ctlVal = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "2");
                            if (StringUtils.isEmpty(ctlVal) || "0".equals(ctlVal)) { // 关
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                                item.setVal("0");
                            } else { // 开
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                                item.setVal("1");
                            }
                        }
                    }
                    // ctype 为 7 的设备不显示按钮
                    if (7 == Integer.parseInt(item.getCtype())) {
                        holder.setGone(R.id.iv_btn1, true);
                        holder.setGone(R.id.view_weight1, true);
                    } else {
                        holder.setVisible(R.id.iv_btn1, true);
                        holder.setVisible(R.id.view_weight1, true);
                    }
                    // When powered on, the temperature comes from oid "6": values above 100 are
                    // divided by 10, so "265" shows "26.5", and an unparsable or null value shows
                    // "0". The mode text comes from oid "3", giving for example "26.5℃/制冷".
                    if (Etype.AIR_CONDITION == etype && !"0x01048601".equals(item.getModel())) {
                        String curVal;
                        if ("1".equals(val)) { // 开
                            String temp = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "6");
                            try {
                                if (Integer.parseInt(temp) > 100) {
                                    temp = String.format("%.1f", Integer.parseInt(temp) / 10.0);
                                }
                            } catch (NumberFormatException | NullPointerException e) {
                                temp = "0";
                            }
                            switch (MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "3")) {
                                case "1":
                                    curVal = "制冷";
                                    break;
                                case "4":
                                    curVal = "制热";
                                    break;
                                case "0":
                                    curVal = "自动";
                                    break;
                                case "3":
                                    curVal = "送风";
                                    break;
                                case "2":
                                    curVal = "除湿";
                                    break;
                                case "5":
                                    curVal = "地暖";
                                    break;
                                case "6":
                                    curVal = "地暖+制热";
                                    break;
                                default:
                                    curVal = "其他模式";
                            }
                            holder.setText(R.id.tv_air_con_state, String.format("%s℃/%s", temp, curVal));
                            holder.setVisible(R.id.tv_air_con_state, true);
                        }
                        if ("0x01048601".equals(item.getModel())) {
                            holder.setGone(R.id.view_weight1, true);
                            holder.setGone(R.id.iv_btn1, true);
                            holder.setGone(R.id.iv_btn_onoff_off, true);
                            holder.setGone(R.id.iv_btn_onoff_on, true);
                        }
                        // Infrared air conditioners show on when the last binary digit of argument
                        // byte 15 is 1 or the power state of oid "1" is "1". Only the icon changes
                        // here; the bean's val is not.
                        if ("0x010487EA".equals(item.getModel())
                                || "0x010486EA".equals(item.getModel())) { // 红外空调
                            boolean isOpen;
                            String argData = MyApplication.getInstance().getAirConditionerArg(item.getEpid());
                            if (StringUtils.isEmpty(argData)) {
                                isOpen = false;
                            } else {
                                String[] argDataArr = argData.split(AppConfig.SEPARATOR_BLANK);
                                List<String> stateList = Arrays.asList(StringUtils.parseHex2BinaryStr
                                        (argDataArr[15]).split(""));
                                Collections.reverse(stateList);
                                if (stateList.size() > 0) {
                                    isOpen = "1".equals(stateList.get(0));
                                } else {
                                    isOpen = false;
                                }
                            }
                            String ctlPwr = MyApplication.getInstance().getCurrentDeviceState(item.getEpid(), "1");
                            isOpen = "1".equals(ctlPwr) && !isOpen ? true : isOpen;
                            if (isOpen) {
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_on);
                            } else {
                                holder.setImageResource(R.id.iv_btn1, R.mipmap.ic_btn_new_off);
                            }
                        }
                    }
                    // Any group flag other than "0", including null, shows the group badge.
                    if (!"0".equals(item.getGroupFlag())) {
                        holder.setVisible(R.id.iv_group_flag, true);
                    } else {
                        holder.setGone(R.id.iv_group_flag, true);
                    }
                    break;
                // Display-only types hide every button. Etypes not listed in either group keep the
                // all-hidden state set at the top.
                case Etype.NUANTONG:
                case Etype.SENSOR:
                case Etype.PANEL:
                case Etype.SEQUENCER:
                case Etype.GATEWAY:
                case Etype.TV:
                case Etype.AMPLIFIER:
                case Etype.PROJECTOR:
                case Etype.PLAYER:
                    holder.setGone(R.id.view_weight1, true);
                    holder.setGone(R.id.iv_btn1, true);
                    holder.setGone(R.id.iv_btn_onoff_off, true);
                    holder.setGone(R.id.iv_btn_onoff_on, true);
                    break;
            }
        }
    }

    /**
     * Builds an infrared command from the device's stored argument bytes. It returns "" when
     * either the infrared code or the argument string is empty. The rebuilt command is stored
     * back, so the next toggle starts from it.
     */
    private String getInfraredVal(String epId, String curVal) {
        String infraredCode = MyApplication.getInstance().getInfraredCodeByEpid(epId);
        if (StringUtils.isEmpty(infraredCode)) {
            return "";
        }
        String argString = MyApplication.getInstance().getAirConditionerArg(epId);
        if (StringUtils.isEmpty(argString)) {
            return "";
        }
        if (argString.length() > 62) {
            argString = CMD_VAL_OPEN;
        }
        String[] commandArr = argString.split(AppConfig.SEPARATOR_BLANK);
        // The decimal infrared code becomes four hex digits written low byte first. For example,
        // 300 gives "012C", so byte 3 is "2C" and byte 4 is "01".
        String indexHex = StringUtils.getDigitHexStr(Integer.parseInt(infraredCode), 4);
        String indexHigh = indexHex.substring(0, 2);
        String indexLow = indexHex.substring(2, 4);
        commandArr[3] = indexLow;
        commandArr[4] = indexHigh;
        // curVal holds a position and a byte value, as in "10,21". The value is padded to two
        // characters and written at position + 5, so position 10 writes byte 15; the array must be
        // long enough for that index and for index 19.
        String[] index = curVal.split(AppConfig.SEPARATOR_DOTE);
        int pos = Integer.parseInt(index[0]);
        String val = index[1];
        if (val.length() != 2) {
            val = "0" + val;
        }
        commandArr[pos + 5] = val;
        // The checksum adds bytes 0 to 18 as hex, takes the sum modulo 255 and writes it into byte
        // 19. For example, a sum of 600 gives 90, written as two hex digits.
        int checksum = 0;
        for (int i = 0; i < commandArr.length; i++) {
            if (i >= 19) {
                break;
            }
            checksum += Integer.parseInt(commandArr[i], 16);
        }
        checksum %= 255;
        commandArr[19] = StringUtils.getDigitHexStr(checksum, 2);
        String cmdHex = "";
        for (int i = 0; i < commandArr.length; i++) {
            cmdHex += commandArr[i];
            if (i < commandArr.length - 1) {
                cmdHex += AppConfig.SEPARATOR_BLANK;
            }
        }
        MyApplication.getInstance().setAirConditionerArg(epId, cmdHex);
        return cmdHex;
    }

    /**
     * The scene cell height scales with CommonToolUtils.getWidth; for example, a width of 1080
     * gives 1080 / 4.68 = 230 px after truncation.
     */
    private void setItemHeight(RelativeLayout view) {
        ViewGroup.LayoutParams linearParams = view.getLayoutParams(); //取控件当前的布局参数
        linearParams.height = (int) (CommonToolUtils.getWidth(mActivity) / 4.68);// 高度按屏幕宽度比例设置
        view.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }

    /**
     * Fresh RelativeLayout params replace any from the layout file. The width is half the measured
     * width, and the initial height is overwritten to width / 4.68, so 1080 gives 540 by 230.
     */
    private void setItemHeight(ImageView sceneIv) {
        // 宽度取屏幕宽度的一半
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(CommonToolUtils.getWidth(mActivity) / 2,
                (int) (CommonToolUtils.getWidth(mActivity) * 0.8 / 2));
        linearParams.height = (int) (CommonToolUtils.getWidth(mActivity) / 4.68);// 高度按屏幕宽度比例设置

        sceneIv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
    }

    /**
     * 发送查询单个设备状态的指令
     */
    private void sendMqttSearchDevStatusMsg(String EPId) {
        MqttRequestSearch mqttRequestSearch_scene = MqttTools.getInstance(mActivity)
                .getMqttRequestSearch_scene(EPId);
        EventBus.getDefault().post(new MessageEvent(4611, mqttRequestSearch_scene));
    }

    /**
     * 控制设备
     */
    public void sendMqttControlDevMsg(String epId, String oid, String val) {
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl(epId, val, oid);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * 发送设备开关控制指令
     */
    private void sendControlData(DeviceViewBean lightSwitchBean) {
        String val = lightSwitchBean.getVal();
        MqttRequestControl mqttRequestControl = MqttTools.getInstance(mActivity)
                .getMqttRequestControl_powerDev(lightSwitchBean.getEpid(), val);
        EventBus.getDefault().post(new MessageEvent(4612, mqttRequestControl));
    }

    /**
     * A missing bean or etype shows one toast. RouterUtil picks the detail fragment by device, and
     * a type without one shows a different toast.
     */
    private void goDeviceDetail(DeviceViewBean bean) {
        BaseSupportBackFragment fragment;
        if (bean == null || bean.getEtype() == null) {
            BdToastUtil.show("暂无该设备详情");
            return;
        }
        fragment = RouterUtil.getDeviceFragment(bean);
        if (fragment != null) {
            start(fragment);
        } else {
            BdToastUtil.show("暂无此类型设备详情页");
        }
    }

    /**
     * The lists are rebuilt whenever the edit screen returns, whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT_MY_COMMON) {
            updateCommonListView();
        }
    }

    /**
     * pop is overridden with an empty body, so calling it on this tab fragment has no effect.
     */
    @Override
    public void pop() {
    }
}
