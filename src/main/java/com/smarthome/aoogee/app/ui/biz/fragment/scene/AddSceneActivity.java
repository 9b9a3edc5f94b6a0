/*
 * Collects the basics of a new scene (gateway, area, icon, name and a shortcut setting) into a
 * MqttSceneAddBean, then hands it to a device selection screen and an action setup screen.
 * initData fills the gateway list, area grid, icon list and default name in that order, restoring
 * earlier gateway, area and icon positions from MyApplication's memory map. updateGateway and
 * updateConfirmFlag refresh the gateway label and the shortcut switch whenever the selection
 * changes. Clicks on the registered views are routed through viewClickEvent by id, and tv_next
 * checks the bean before starting AddSceneDeviceActivity. onActivityResult forwards the returned
 * selection to SceneDeviceSetActivity and closes this screen once that step reports RESULT_OK.
 */
package com.smarthome.aoogee.app.ui.biz.fragment.scene;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.mqtt.ble.MqttSceneAddBean;
import com.norteren.org.mqtt.ble.ScenePageBean;
import com.norteren.org.testbean.AreaBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ShortcutHttpBean;
import com.norteren.org.testbean.ZoneBean;
import com.norteren.org.views.MyLoadStateView;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.activity.SceneDeviceSetActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.ui.general.widget.round.RoundImageView;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;
import com.smarthome.aoogee.app.utils.GlideUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the scene draft in mqttSceneAddBean and the current gateway in gateway and gw; the launch
 * bundles read all three, so any path that changes the selection must keep them consistent.
 */
public class AddSceneActivity extends BaseSupportActivity {

    LinearLayout llGateway;
    TextView tvGateway;
    ImageView ivArrow;
    ImageView ivSceneArrow;
    TextView tvIconName;
    EditText etName;
    RoundImageView ivSceneThumb;
    RoundImageView rivPreview;
    /**
     * Tracks whether the icon popup is open so the arrow image can flip; the popup's dismiss
     * listener resets it to false.
     */
    boolean isShowScene = false;
    boolean isShowArea = false;
    MyLoadStateView myLoadStateView;
    RecyclerView recyclerView;

    /**
     * Reset to an empty list when the action-setting screen returns without RESULT_OK;
     * onActivityResult reads the returned selection into local variables instead.
     */
    List<ScenePageBean> selectedList = new ArrayList<>();

    QuickPopupWindow qpwGw;

    /**
     * Epids offered in the gateway popup; its positions are what key_scene_gateway_index
     * remembers, and getMaxDevice scans it.
     */
    List<String> gatewayEpidList = new ArrayList<>();
    List<AreaBean> areaList = new ArrayList<>();

    ImageView ivShortcut;
    LinearLayout llShortcutCheck;
    ImageView ivShortcutCheck;
    ImageView ivClear;
    /**
     * Shortcut record for the selected area, replaced by updateConfirmFlag; iv_shortcut_check
     * reads its confirmFlag to decide which value to post.
     */
    ShortcutHttpBean shortcutHttpBean;

    public static final String KEY_GATEWAY = "key_gateway";
    /**
     * Request codes for the two follow-up screens; onActivityResult chains the first into the
     * second.
     */
    public static final int REQUEST_CODE_SELECTED_DEVICE = 101;
    public static final int REQUEST_CODE_SET_ACTION = 102;

    public static final String SCENE_BEAN = "sceneBean";

    /**
     * Scene under construction, filled by the init methods and click handlers, then sent as
     * key_scene_bean to both follow-up screens.
     */
    MqttSceneAddBean mqttSceneAddBean;

    /**
     * gateway is the chosen gateway device and gw its MAC, or Constant.DEFAULT_MAC when no choice
     * is offered; both go into the launch bundles.
     */
    DeviceViewBean gateway;
    DeviceIBean deviceIBean;
    String gw;
    /**
     * One entry per selectable icon, built once by initSceneIcon and shared with the icon popup,
     * which toggles isChecked on these same objects.
     */
    List<SceneIconBean> iconList = new ArrayList<>();
    private QuickPopupWindow iconPw;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_scene;
    }

    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ADJUST_PAN pans the window to keep the focused field, such as the scene name, visible
        // above the keyboard instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.tv_title)).setText("添加场景");
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSceneActivity.this.finish();
            }
        });

        llGateway = findView(R.id.ll_gateway);
        tvGateway = findView(R.id.tv_gateway);
        ivArrow = findView(R.id.iv_arrow);

        // Listeners registered with the activity itself are handled in viewClickEvent, which
        // switches on these same view ids.
        llGateway.setOnClickListener(this);
        rivPreview = findView(R.id.riv_preview);
        ivSceneArrow = findView(R.id.iv_scene_icon_arrow);
        ivSceneArrow.setOnClickListener(this);
        tvIconName = findView(R.id.tv_scene_icon_name);
        tvIconName.setOnClickListener(this);
        etName = findView(R.id.et_name);
        ivSceneThumb = findView(R.id.iv_scene_icon_thumb);
        ivSceneThumb.setOnClickListener(this);
        findView(R.id.tv_next).setOnClickListener(this);

        myLoadStateView = findView(R.id.myLoadStateView);
        myLoadStateView.showLoadStateView(0);
        recyclerView = findView(R.id.recyclerView);
        ivShortcut = findView(R.id.iv_shortcut);
        ivShortcut.setOnClickListener(this);
        llShortcutCheck = findView(R.id.ll_shortcut_check);
        ivShortcutCheck = findView(R.id.iv_shortcut_check);
        ivShortcutCheck.setOnClickListener(this);

        ivClear = findView(R.id.iv_clear);
        ivClear.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Order matters: initGatewayList must fill gatewayEpidList before initAreaData reads it,
        // and initAreaData must set the area before updateConfirmFlag reads it at the end.
        mqttSceneAddBean = new MqttSceneAddBean();

        // 1、初始化注册网关
        initGatewayList();
        // 2、图标
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get("zidingyi"), rivPreview);
        // 初始化区域和楼层
        initAreaData();
        // 4、初始化场景图标
        initSceneIcon();
        // 3、场景名称
        initSceneName();
        // epsdescribe
        mqttSceneAddBean.setEpsDsc("epsDescribe");

        // Loads the shortcut switch for the area that initAreaData restored.
        updateConfirmFlag(mqttSceneAddBean.getAreaIndex());
    }

    /**
     * Candidates are the registered gateway epids plus every etype 0x0C device whose model is
     * "0x010C8704"; the first candidate becomes the default gateway. With zero or one candidate
     * the selector is hidden and gw is set to Constant.DEFAULT_MAC, though with exactly one,
     * initAreaData later calls updateGateway and replaces gw with that gateway's MAC.
     */
    private void initGatewayList() {
        gatewayEpidList.addAll(IndexUtil.getGatewayEpidList());

        List<DeviceViewBean> cp54FitstList = IndexUtil.getDeviceListByEtype(0x0C);
        for (int i = 0; i < cp54FitstList.size(); i++) {
            if ("0x010C8704".equals(cp54FitstList.get(i).getModel())) {
                gatewayEpidList.add(cp54FitstList.get(i).getEpid());
            }
        }
        if (gatewayEpidList.size() > 0) {
            gateway = IndexUtil.getDeviceByEpid(gatewayEpidList.get(0));
        }
        if (gatewayEpidList.size() <= 1) {
            llGateway.setVisibility(View.GONE);
            gw = Constant.DEFAULT_MAC;
        } else {
            // With several candidates the remembered position is restored; a stored index of 2
            // with three candidates selects the third, while a stored 3 leaves the first entry as
            // gateway and refreshes nothing.
            int index = MyApplication.getInstance().getMemoryMap("key_scene_gateway_index");
            llGateway.setVisibility(View.VISIBLE);
            if (gatewayEpidList.size() > index) {
                updateGateway(gatewayEpidList.get(index));
            }

        }
    }

    /**
     * Flattens all floors into one list of zones the user has permission for, shown in a grid
     * where a click selects exactly one area. Names read "Floor - Zone" when there is more than
     * one floor, otherwise just the zone name; floors A and B with a zone Kitchen give "A -
     * Kitchen".
     */
    private void initAreaData() {
        List<String> floorIdList = IndexUtil.getFloorList();
        int floorNum = floorIdList.size();
        for (int i = 0; i < floorNum; i++) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(floorIdList.get(i));
            int zoneNum = floorBean.getmZoneList().size();
            for (int j = 0; j < zoneNum; j++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                if (zoneBean.isHasPermission()) {
                    AreaBean areaBean = new AreaBean();
                    if (floorNum > 1) {
                        areaBean.setCompleteName(floorBean.getName() + " - " + zoneBean.getName());
                    } else {
                        areaBean.setCompleteName(zoneBean.getName());
                    }
                    areaBean.setFloorId(floorBean.getId());
                    areaBean.setAreaId(zoneBean.getId());
                    areaBean.setAreaName(zoneBean.getName());
                    areaBean.setFloorName(floorBean.getName());
                    areaList.add(areaBean);
                }


            }
        }
        // The remembered position is tried first; if it is past the end, for example index 5 with
        // three areas, the memory is reset to 0 and the first area is used. With no areas this
        // method checks nothing and sets no floor or area.
        int index = MyApplication.getInstance().getMemoryMap("key_scene_area_index");
        if (areaList.size() >= 1) {
            try {
                areaList.get(index).setChecked(true);
                mqttSceneAddBean.setFloorIndex(areaList.get(index).getFloorId());
                mqttSceneAddBean.setAreaIndex(areaList.get(index).getAreaId());
            } catch (IndexOutOfBoundsException e) {
                try {
                    MyApplication.getInstance().setMemoryMapData("key_scene_area_index", 0);
                    areaList.get(0).setChecked(true);
                    mqttSceneAddBean.setFloorIndex(areaList.get(0).getFloorId());
                    mqttSceneAddBean.setAreaIndex(areaList.get(0).getAreaId());
                } catch (IndexOutOfBoundsException e1) {

                }

            }

        }

        AreaAdapter adapter = new AreaAdapter(R.layout.item_text, areaList);
        recyclerView.setAdapter(adapter);

        // Two columns leave room for the longer floor-prefixed names; more than ten areas fixes
        // the grid at 200dp so it scrolls instead of growing.
        int num = floorNum > 1 ? 2 : 3;
        if (areaList.size() > 10) {
            recyclerView.getLayoutParams().height = DipUtil.dip2px(this, 200);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, num));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The position is remembered for the next visit; every item is unchecked first so
                // only the clicked area stays highlighted, then the shortcut switch and gateway
                // follow the new area.
                MyApplication.getInstance().setMemoryMapData("key_scene_area_index", position);
                AreaBean clickAreaBean = (AreaBean) adapter.getItem(position);
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ((AreaBean) adapter.getItem(i)).setChecked(false);
                }
                clickAreaBean.setChecked(true);
                mqttSceneAddBean.setFloorIndex(clickAreaBean.getFloorId());
                mqttSceneAddBean.setAreaIndex(clickAreaBean.getAreaId());
                updateConfirmFlag(clickAreaBean.getAreaId());
                // Switches to the gateway with the most devices, replacing any gateway picked
                // earlier in the popup.
                updateGateway(getMaxDevice());
                adapter.notifyDataSetChanged();
            }
        });

        // 如果有多个网关时，不需要默认更新网关信息
        if (gatewayEpidList.size() == 1) {
            // With a single candidate the selector is hidden, so this call is what sets gateway
            // and gw from that candidate.
            updateGateway(gatewayEpidList.get(0));
        }

    }

    /**
     * Creates entries for indexes 1 up to sceneIconMap.size() - 1, each with its index as type; a
     * map of 10 entries gives types "1" to "9". The remembered value is a list position, so
     * position 0 means type "1".
     */
    private void initSceneIcon() {
        for (int i = 1; i < CommonToolUtils.sceneIconMap.size(); i++) {
            SceneIconBean sceneIconBean = new SceneIconBean();
            sceneIconBean.type = String.valueOf(i);
            sceneIconBean.iconPath = "image/scene/" + i + "_scene_bg.png";
            iconList.add(sceneIconBean);
        }
        int index = MyApplication.getInstance().getMemoryMap("key_scene_icon_index");
        // The stored position picks the checked icon and sets the bean's oid to its type; both
        // preview images load from sceneIconMap by that type, and the path text stays hidden.
        iconList.get(index).isChecked = true;

        mqttSceneAddBean.setOid(iconList.get(index).type);
        tvIconName.setText(iconList.get(index).iconPath);


        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(iconList.get(index).type), rivPreview);
        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(iconList.get(index).type), ivSceneThumb);

        tvIconName.setVisibility(View.GONE);
    }

    private void initSceneName() {

        // The default name ends with the last four digits of the current time in milliseconds; a
        // value ending in 8123 gives the suffix 8123.
        String sceneName = String.valueOf(System.currentTimeMillis());
        etName.setText("默认场景" + sceneName.substring(sceneName.length() - 4));

        etName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("ContactFragment", "actionId:" + actionId);
                // 当actionId == XX_NEXT 或者 XX_DONE时收起软键盘
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is hidden whenever an edit leaves the field empty and shown
                // again once it has text.
                if (StringUtils.isEmpty(s.toString())) {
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

    /**
     * 选择网关
     */
    private void showPopupChooseGateway(PopupWindow.OnDismissListener dismissListener, OnItemClickListener itemClickListener) {
        // A new popup and adapter are built on each call over gatewayEpidList; the caller supplies
        // the item and dismiss listeners, and the arrow shows the up image while the popup is
        // open.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        GatewayAdapter adapter = new GatewayAdapter(R.layout.item_gateway_text, gatewayEpidList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(itemClickListener);
        qpwGw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        qpwGw.setOnDismissListener(dismissListener);
        ivArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwGw.showAsDropDown(llGateway);
    }

    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            // Choosing a row remembers its position for the next visit and makes that epid the
            // current gateway; dismissing restores the down arrow.
            case R.id.ll_gateway:
                showPopupChooseGateway(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        ivArrow.setImageResource(R.mipmap.icon_scene_add_down);
                    }
                }, new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                        MyApplication.getInstance().setMemoryMapData("key_scene_gateway_index", position);
                        String clickGwEpid = (String) adapter.getItem(position);
                        updateGateway(clickGwEpid);
                        qpwGw.dismiss();
                    }
                });
                break;
            case R.id.iv_scene_icon_arrow:
            case R.id.iv_scene_icon_thumb:
            case R.id.tv_scene_icon_name:
                // The arrow flips on every tap, but showPopupWindowIcon returns early if the popup
                // is already showing; its dismiss listener sets the down arrow and resets
                // isShowScene.
                if (!isShowScene) {
                    ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_up);
                } else {
                    ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_down);
                }
                isShowScene = !isShowScene;
                showPopupWindowIcon(iconList);
                break;
            case R.id.tv_next:
                // Checks run in the order name, area, icon, so only the first missing item is
                // reported; the name is checked twice, before and after it is copied into the
                // bean.
                if (StringUtils.isEmpty(etName.getText().toString())) {
                    BdToastUtil.show("请输入场景名称");
                    return;
                }
                mqttSceneAddBean.setName(etName.getText().toString());
                if (StringUtils.isEmpty(mqttSceneAddBean.getFloorIndex()) || StringUtils.isEmpty(mqttSceneAddBean.getAreaIndex())) {
                    BdToastUtil.show("请选择区域");
                    return;
                }
                if (StringUtils.isEmpty(mqttSceneAddBean.getOid())) {
                    BdToastUtil.show("请选择图标");
                    return;
                }
                if (StringUtils.isEmpty(mqttSceneAddBean.getName())) {
                    BdToastUtil.show("请填写场景名称");
                    return;
                }
                // The 16-scene limit raises a toast and stops before device selection.
                if (null != gateway && "0x010C8704".equals(gateway.getModel())) {
                    if (IndexUtil.getDaliSceneListByCp40Epid(gateway.getEpid()).size() >= 16) {
                        BdToastUtil.show("该模块的场景已达上限16个");
                        return;
                    }
                }
                // The bundle carries the draft, the gateway MAC under KEY_GATEWAY and, when a
                // gateway is known, its epid under a key prefixed with the next activity's name.
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_scene_bean", mqttSceneAddBean);
                bundle.putString(KEY_GATEWAY, gw);
                if (null != gateway) {
                    bundle.putString("AddSceneDeviceActivitykey_device_bean_epid", gateway.getEpid());
                }
                startActivityForResult(AddSceneDeviceActivity.class, bundle, REQUEST_CODE_SELECTED_DEVICE);
                break;
            case R.id.iv_clear:
                etName.setText("");
                break;
            case R.id.iv_shortcut:
                // Flips shortcutFlag between "1" and "0"; any value other than "1", including an
                // unset one, counts as off, and the check row is shown only while the flag is on.
                if ("1".equals(mqttSceneAddBean.getShortcutFlag())) {
                    ivShortcut.setImageResource(R.mipmap.icon_switch_off);
                    mqttSceneAddBean.setShortcutFlag("0");
                    llShortcutCheck.setVisibility(View.GONE);
                } else {
                    ivShortcut.setImageResource(R.mipmap.icon_switch_on_orange);
                    mqttSceneAddBean.setShortcutFlag("1");
                    llShortcutCheck.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_shortcut_check:
                // Posts the opposite of the stored confirmFlag; the local record changes only
                // after the server accepts it.
                if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
                    postShortcutSave("0");
                } else {
                    postShortcutSave("1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 同步快捷选项
     */
    private void postShortcutSave(final String oldFlag) {
        // oldFlag is the value sent for the current area. On status "0" it becomes the record's
        // confirmFlag, the record is stored in IndexUtil under the area id, and updateConfirmFlag
        // redraws the switch from that store. Other statuses show the server's message, failures
        // show a fixed toast, and network errors do nothing.
        AoogeeApi.getInstance().postConvenientSave(mActivity, mqttSceneAddBean.getAreaIndex(), oldFlag, new RequestCallBack() {

            @Override
            public void onSuccess(String collectTag, Object obj) throws Exception {
                EntityBase222 loginResult = (EntityBase222) obj;
                if ("0".equals(loginResult.getStatus())) {
                    // 当前状态被取反
                    shortcutHttpBean.setConfirmFlag(oldFlag);
                    IndexUtil.addShortcutBeanByZoneId(mqttSceneAddBean.getAreaIndex(), shortcutHttpBean);
                    updateConfirmFlag(mqttSceneAddBean.getAreaIndex());
                } else {
                    BdToastUtil.show(loginResult.getMsg());
                }
            }

            @Override
            public void onFailure(String collectTag, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * 更新设置状态
     */
    private void updateConfirmFlag(String areaId) {
        // Looks up the area's shortcut record, creating a fresh one for the area when none is
        // stored; the switch shows on only when confirmFlag is "1".
        shortcutHttpBean = IndexUtil.getShortcutHttpBeanByZoneId(areaId);
        if (null == shortcutHttpBean) {
            shortcutHttpBean = new ShortcutHttpBean(areaId);
        }

        if ("1".equals(shortcutHttpBean.getConfirmFlag())) {
            ivShortcutCheck.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivShortcutCheck.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    /**
     * 更新网关设备信息
     */
    private void updateGateway(String gatewayEpid) {
        // Sets gateway and gw and labels the selector with a device count. For model "0x010C8704"
        // only the gateway's sub light list is counted; otherwise every device sharing its gateway
        // MAC is. A device counts when its etype read as hex is not 1, its groupFlag is "0" and
        // showDevice allows it, so etype "0C" (12) counts and "01" does not. An epid with no
        // device sets gateway to null and changes nothing else.
        gateway = IndexUtil.getDeviceByEpid(gatewayEpid);
        if (gateway != null) {
            gw = gateway.getGwMac();
            if ("0x010C8704".equals(gateway.getModel())) {
                int sceneNum = 0;
                for (int i = 0; i < gateway.getSub().getsLightBeanList().size(); i++) {
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(gateway.getSub().getsLightBeanList().get(i).getEpid());
                    if (null == deviceViewBean) continue;
                    if (0x01 != Integer.parseInt(deviceViewBean.getEtype(), 16)
                            && "0".equals(deviceViewBean.getGroupFlag())) {
                        if (CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            sceneNum++;
                        }
                    }
                }
                tvGateway.setText(String.format("%s (%s台设备)", gateway.getName(), sceneNum));
            } else {
                int sceneNum = 0;
                List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByGwMac(gateway.getGwMac());
                for (int i = 0; i < deviceList.size(); i++) {
                    DeviceViewBean deviceViewBean = deviceList.get(i);
                    if (null == deviceViewBean) {
                        continue;
                    }
                    if (0x01 != Integer.parseInt(deviceViewBean.getEtype(), 16)
                            && "0".equals(deviceViewBean.getGroupFlag())) {
                        if (CommonToolUtils.showDevice(mActivity, deviceViewBean.getEpid())) {
                            sceneNum++;
                        }
                    }
                }
                tvGateway.setText(String.format("%s (%s台设备)", gateway.getName(), sceneNum));
            }
        }
    }

    /**
     * Labels each popup row with the gateway name and the same device count that updateGateway
     * computes; a row whose epid resolves to no device gets no text set here.
     */
    class GatewayAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public GatewayAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(item);
            if (deviceViewBean != null) {
                if ("0x010C8704".equals(deviceViewBean.getModel())) {
                    int sceneNum = 0;
                    for (int i = 0; i < deviceViewBean.getSub().getsLightBeanList().size(); i++) {
                        DeviceViewBean deviceViewBeanTemp = IndexUtil.getDeviceByEpid(deviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
                        if (null == deviceViewBeanTemp) continue;
                        if (0x01 != Integer.parseInt(deviceViewBeanTemp.getEtype(), 16)
                                && "0".equals(deviceViewBeanTemp.getGroupFlag())) {
                            if (CommonToolUtils.showDevice(mActivity, deviceViewBeanTemp.getEpid())) {
                                sceneNum++;
                            }
                        }
                    }
                    helper.setText(R.id.tv, deviceViewBean.getName() + String.format(" (%s台设备)", sceneNum));
                } else {
                    int sceneNum = 0;
                    List<DeviceViewBean> deviceList = IndexUtil.getDeviceListByGwMac(deviceViewBean.getGwMac());
                    for (int i = 0; i < deviceList.size(); i++) {
                        DeviceViewBean deviceViewBeanTemp = deviceList.get(i);
                        if (0x01 != Integer.parseInt(deviceViewBeanTemp.getEtype(), 16)
                                && "0".equals(deviceViewBeanTemp.getGroupFlag())) {
                            if (CommonToolUtils.showDevice(mActivity, deviceViewBeanTemp.getEpid())) {
                                sceneNum++;
                            }
                        }
                    }
                    helper.setText(R.id.tv, deviceViewBean.getName() + String.format(" (%s台设备)", sceneNum));
                }
            }
        }
    }

    /**
     * 获取设备数量最多的网关 Epid
     */
    private String getMaxDevice() {
        String maxGwEpid = "";
        int maxNum = 0;
        for (int i = 0; i < gatewayEpidList.size(); i++) {
            String gwEpid = gatewayEpidList.get(i);
            DeviceViewBean gatewayDevice = IndexUtil.getDeviceByEpid(gwEpid);
            int deviceNum = IndexUtil.getDeviceListByGwMac(gatewayDevice.getGwMac()).size();
            if (deviceNum > maxNum) {
                maxNum = deviceNum;
                maxGwEpid = gatewayDevice.getEpid();
            }
        }

        return maxGwEpid;
    }

    /**
     * Shows the checked area in orange and the rest in white; checked state lives on the AreaBean
     * objects, so notifyDataSetChanged after a click redraws it.
     */
    class AreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {

        public AreaAdapter(int layoutResId, List<AreaBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AreaBean item) {
            helper.setText(R.id.tv, item.getCompleteName());

            if (item.isChecked()) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }

    // 显示场景图标选择弹窗
    private void showPopupWindowIcon(final List<SceneIconBean> listBean) {
        // Returns early while the popup is showing so repeated taps don't stack popups; otherwise
        // a new popup and adapter are built over the shared icon list.
        if (iconPw != null && iconPw.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_fullwidth_arrow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        SceneIconAdapter adapter = new SceneIconAdapter(R.layout.item_scene_icon, listBean);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));


        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, final int position) {
                // Only the first other checked entry is cleared, which is enough while at most one
                // entry is checked at a time. The bean's val comes from deviceIBean when it is
                // set, or else from an unused serial number, kept only when non-empty.
                MyApplication.getInstance().setMemoryMapData("key_scene_icon_index", position);
                List<SceneIconBean> data = (List<SceneIconBean>) adapter.getData();

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isChecked && i != position) {
                        data.get(i).isChecked = false;
                        break;
                    }
                }
                data.get(position).isChecked = true;
                mqttSceneAddBean.setOid(data.get(position).type);
                if (deviceIBean != null) {
                    mqttSceneAddBean.setVal(deviceIBean.getVal());
                } else {
                    // 获取一个未使用过的val
                    String val = CommonToolUtils.getSceneUnusedSerialNum();
                    if (!StringUtils.isEmpty(val)) {
                        mqttSceneAddBean.setVal(val);
                    }
                }
                adapter.notifyDataSetChanged();
                iconPw.dismiss();
            }
        });
        iconPw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                .create();
        // The preview is refreshed on dismiss rather than on click, from whichever entry is
        // checked, so closing without a choice redraws the current icon.
        iconPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivSceneArrow.setImageResource(R.mipmap.icon_scene_add_down);
                isShowScene = false;
                for (int i = 0; i < listBean.size(); i++) {
                    if (listBean.get(i).isChecked) {
                        tvIconName.setText(listBean.get(i).iconPath);
                        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(listBean.get(i).type), rivPreview);
                        GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(listBean.get(i).type), ivSceneThumb);
                        tvIconName.setVisibility(View.GONE);
                        break;
                    }

                }
            }
        });
        // Shown centred over ll_content rather than dropped down from an anchor like the gateway
        // popup.
        iconPw.showAtLocation((View) findView(R.id.ll_content), Gravity.CENTER, 0, 0);
    }

    /**
     * type is both the key into sceneIconMap and the value stored as the bean's oid; isChecked
     * marks the selected icon.
     */
    class SceneIconBean {
        private String type = "";
        private String iconPath = "";
        private String sceneName;
        private boolean isChecked = false;

    }

    /**
     * Draws each icon from sceneIconMap by type, at full opacity with orange text when checked and
     * at 0.6 alpha with white text otherwise.
     */
    class SceneIconAdapter extends BaseQuickAdapter<SceneIconBean, BaseViewHolder> {

        public SceneIconAdapter(int layoutResId, List<SceneIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SceneIconBean item) {
            helper.setText(R.id.tv, item.iconPath);


            if (item.isChecked) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }

            ImageView iv = helper.getView(R.id.iv);
            GlideUtil.loadImageFromAssert(mActivity, CommonToolUtils.sceneIconMap.get(item.type), iv);
            if (item.isChecked) {
                iv.setAlpha(1f);
            } else {
                iv.setAlpha(0.6f);
            }
        }
    }


    /**
     * Device selection returns either RESULT_OK with the chosen beans or RESULT_DALI with the
     * beans plus a device epid list; both forward the list, the draft and gw to
     * SceneDeviceSetActivity, the second also under key_device_list. Any other result code does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECTED_DEVICE:
                if (resultCode == RESULT_OK) {
                    List<ScenePageBean> selectedList = (List<ScenePageBean>) data.getSerializableExtra("key_selected_bean");

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_selected_bean", (Serializable) selectedList);
                    bundle.putSerializable("key_scene_bean", mqttSceneAddBean);
                    if (null != gateway) {
                        bundle.putString("SceneDeviceSetActivitykey_device_bean_epid", gateway.getEpid());
                    }
                    bundle.putString(KEY_GATEWAY, gw);
                    startActivityForResult(SceneDeviceSetActivity.class, bundle, REQUEST_CODE_SET_ACTION);
                } else if (resultCode == AddSceneDeviceActivity.RESULT_DALI) {
                    List<String> epidList = (List<String>) data.getSerializableExtra("key_device_epid_list");
                    List<ScenePageBean> selectedList = (List<ScenePageBean>) data.getSerializableExtra("key_selected_bean");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_selected_bean", (Serializable) selectedList);
                    bundle.putSerializable("key_device_list", (Serializable) epidList);
                    bundle.putString("SceneDeviceSetActivitykey_device_bean_epid", gateway.getEpid());
                    bundle.putSerializable("key_scene_bean", mqttSceneAddBean);
                    bundle.putString(KEY_GATEWAY, gw);
                    startActivityForResult(SceneDeviceSetActivity.class, bundle, REQUEST_CODE_SET_ACTION);
                }
                break;
            case REQUEST_CODE_SET_ACTION:
                // When action setup succeeds this screen closes too; otherwise the field is
                // cleared and the user stays here and can change the basics.
                if (resultCode == RESULT_OK) {
                    finish();
                } else {
                    selectedList = new ArrayList<>();
                }
        }
    }
}
