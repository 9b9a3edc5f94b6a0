/*
 * Shows and edits the settings of one smart-home device. initData picks the sections to show from
 * the device's hex etype, its decimal ctype, its ctrl type and its model strings. Data arrives in
 * three ways: AoogeeApi HTTP callbacks, MessageEvent replies on the EventBus handled in
 * onMoonEvent, and BLE mesh OTA events handled in performed. Most of these end by repainting from
 * the per-epid, per-oid state that MyApplication caches and getCurrentState reads. User actions
 * come in through viewClickEvent, the popup callbacks and onActivityResult; most send a device
 * command (through BusinessHandle or a type 4609 bus event) and also save the value to the cloud.
 * Nearly every method reads mDeviceViewBean, which initParams sets, and firmware is upgraded
 * either through cloud requests or by downloading a BLE image and flashing it over the local mesh
 * in bleOTA.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.http.request.GetBleMeshReqBean;
import com.norteren.org.http.request.PanelUpdateReqBean;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.request.UpdateSecKeysReqBean;
import com.norteren.org.http.request.WiringModeCapBean;
import com.norteren.org.http.response.ElementInfoResBean;
import com.norteren.org.http.response.GetBleMeshInfoResBean;
import com.norteren.org.http.response.GetDeviceStateResBean;
import com.norteren.org.http.response.GetFK20CapResBean;
import com.norteren.org.http.response.GetFS20CapResBean;
import com.norteren.org.http.response.GetPanelWiringCapResBean;
import com.norteren.org.http.response.GetRhythmCapResBean;
import com.norteren.org.http.response.GetSoftwareVerResBean;
import com.norteren.org.http.response.GetTempPanelCapResBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.PanelListResBean;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.mqtt.MqttResponse;
import com.norteren.org.mqtt.ble.CanUpdateDevBean;
import com.norteren.org.mqtt.ble.CapRhythmBean;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.mqtt.ble.MqttBleDelBean;
import com.norteren.org.mqtt.ble.MqttBleOnlyEpidBean;
import com.norteren.org.mqtt.ble.MqttBleRequestBase;
import com.norteren.org.mqtt.ble.MqttFs10ThresholdBean;
import com.norteren.org.mqtt.ble.MqttQueryDeviceVersionBean;
import com.norteren.org.mqtt.ble.PanelTempAirConCapReqBean;
import com.norteren.org.mqtt.response.CanOtaProgressResBean;
import com.norteren.org.mqtt.response.CanOtaResultResBean;
import com.norteren.org.mqtt.response.PanelBindDeviceResBean;
import com.norteren.org.testbean.AppExtIBean;
import com.norteren.org.testbean.CheckDevVerListResBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.EntityBase222;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.FloorBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.norteren.org.testbean.OnlyEpidResBean;
import com.norteren.org.testbean.OnlyTypeBean;
import com.norteren.org.testbean.SLightBean;
import com.norteren.org.testbean.ZoneBean;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.model.bean.ActionBean;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.model.bean.WiringModeBean;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.model.ble.MeshNetKey;
import com.smarthome.aoogee.app.model.ble.MeshStorage;
import com.smarthome.aoogee.app.model.ble.MeshStorageService;
import com.smarthome.aoogee.app.model.ble.NodeInfo;
import com.smarthome.aoogee.app.server.broadcast.eventbus.MessageEvent;
import com.smarthome.aoogee.app.server.http.api.AoogeeApi;
import com.smarthome.aoogee.app.server.http.interfaces.RequestCallBack;
import com.smarthome.aoogee.app.server.mqtt.MqttTools;
import com.smarthome.aoogee.app.ui.FullFrameLayoutActivity;
import com.smarthome.aoogee.app.ui.biz.MyApplication;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindDeviceActivity;
import com.smarthome.aoogee.app.ui.biz.device.PanelBindSceneActivity;
import com.smarthome.aoogee.app.ui.biz.fragment.apconfig.ApHotspotActivity;
import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;
import com.smarthome.aoogee.app.ui.biz.others.DeviceConfigUtils;
import com.smarthome.aoogee.app.ui.biz.others.MeshManagerUtils;
import com.smarthome.aoogee.app.ui.biz.stickydecoration.SpaceItemDecoration;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.business.PickerTimeSelect;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdDialogUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.BdLoadingUtil;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.BusinessHandle;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.telink.ble.mesh.core.MeshUtils;
import com.telink.ble.mesh.foundation.Event;
import com.telink.ble.mesh.foundation.MeshConfiguration;
import com.telink.ble.mesh.foundation.MeshService;
import com.telink.ble.mesh.foundation.event.GattConnectionEvent;
import com.telink.ble.mesh.foundation.event.GattOtaEvent;
import com.telink.ble.mesh.util.Arrays;
import com.telink.ble.mesh.util.BleCacheUtil;
import com.telink.ble.mesh.util.ContextUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for one device: it shows its details and reacts to the MessageEvent types it handles in
 * onMoonEvent, matched by their numeric type code.
 * <p>
 * Detail and settings screen for one device. Every view that reacts to clicks is wired to this
 * activity's shared click handler, which has to tell the views apart. Only the gateway and BLE
 * upgrade icons also get long-click handling, through this class's OnLongClickListener.
 */
public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    private static final String TAG = "DeviceInfoDetailActivit";

    /**
     * Extra key for a serialized DeviceViewBean. initParams falls back to it only when the epid
     * extra is empty, and it reads the same literal string rather than this constant, so the two
     * must stay equal.
     */
    public static final String KEY_DEVICE_BEAN = "DeviceInfoDetailActivitkey_device_bean";
    /**
     * Extra key for the device epid. initParams prefers it over the serialized bean and resolves
     * the device through IndexUtil. modifyDeviceInfo and onBackPressedSupport also put the epid
     * under this same literal in their result intent, so the caller can tell which device changed.
     */
    public static final String KEY_DEVICE_BEAN_EPID = "DeviceInfoDetailActivitkey_device_bean_epid";
    protected static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    /**
     * Result code that deleteSuccess sets, with an empty intent, before closing once the platform
     * accepts the delete.
     */
    protected static final int RESULT_DELETE_SUCCESS = 12;
    /**
     * Result code that jumpParent sets; its intent carries the parent device under KEY_PARENT_BEAN
     * so the caller can open that device next.
     */
    protected static final int RESULT_JUMP_PARENT = 1;
    protected static final String KEY_PARENT_BEAN = "key_parent_bean";

    /**
     * Oid of the light-condition state. updateSensorUI reads it from the state cache, and
     * showConditionPopupWindow sends it with the chosen condition's val; the code uses the literal
     * "11" in both places.
     */
    private static final String OID_CONDITION = "11";
    /**
     * Oid of the sensor keep time. showKeepTimePopupWindow sends it as the literal "10" with 30,
     * 60 or 120, and updateUI reads it back for the keep-time label.
     */
    private static final String OID_TRIGGER_TIME = "10";

    /**
     * Root view that the bottom and centre popups anchor to through showAtLocation.
     */
    View parent;
    TextView tvTitle;
    LinearLayout llDevice0;
    LinearLayout llDevice1;
    LinearLayout llGateway;
    DeviceViewBean mDeviceViewBean;
    TextView tvDeviceName;
    TextView tvDeviceType;
    TextView tvMacAddress;
    TextView tvSave;
    /**
     * Shared popup handle. The area, RGBCW, FS20 type and condition popups return early while it
     * is showing, which stops them stacking. showIrPopupWindow also assigns it. The keep-time,
     * icon, wiring and FK20 popups use their own local windows, which this check does not see.
     */
    QuickPopupWindow qpw;
    /**
     * Request codes for the two sensor keys. The 0 or 1 suffix is the key id; onActivityResult
     * matches them and edits currentBean0 or currentBean1, then rebinds that key.
     */
    private static final int REQUEST_CODE_DEVICE_0 = 1004;
    private static final int REQUEST_CODE_DEVICE_1 = 1003;
    private static final int REQUEST_CODE_SCENE_0 = 1006;
    private static final int REQUEST_CODE_SCENE_1 = 1005;
    private static final int REQUEST_CODE_ACTION_0 = 1002;
    private static final int REQUEST_CODE_ACTION_1 = 1001;
    /**
     * Request codes for the sub-screens opened from the temperature-panel list. onActivityResult
     * takes a returned CapacityBean into capacityBean for the first three; curtain and music
     * results are not handled there.
     */
    private static final int REQUEST_CODE_AIR_CONDITIONER = 1011;
    private static final int REQUEST_CODE_FLOOR_HEATING = 1012;
    private static final int REQUEST_CODE_FRESH_AIR = 1013;
    private static final int REQUEST_CODE_CURTAIN = 1015;

    private static final int REQUEST_CODE_CT10_SCENE = 1021;
    private static final int REQUEST_CODE_CT10_LIGHT = 1022;
    private static final int REQUEST_CODE_CT10_CURTAIN = 1023;

    private static final int REQUEST_CODE_MUSIC = 1014;
    private static final int CODE_REQUEST_BLUETOOTH_PERMS = 1024;

    /**
     * Row ids of TempCtrlBean. initPanelTempCtrl, its click handler and TempCtrlAdapter use the
     * same values as literal strings, so a change here has to be made in all three places.
     */
    final String ID_AIR_CONDITIONER = "1";
    final String ID_FLOOR_HEATING = "2";
    final String ID_FRESH_AIR = "3";
    final String ID_SENSOR = "4";
    final String ID_CURTAIN = "5";
    final String ID_CURTAIN2 = "6";
    final String ID_LIGHT = "7";
    final String ID_MUSIC = "8";

    /**
     * Named oids. The methods below use the same numbers as literals: 216/217 are backlight
     * high/low percent, 209–211 are delays in milliseconds, 201 is fading, 204/205 are step sizes,
     * 28 is the angle step, and 15–24 are the settings that updateFS14UI reads.
     */
    private final String OID_PANEL_HIGH = "216";
    private final String OID_PANEL_LOW = "217";
    private final String OID_DO_DELAY_ON = "209";
    private final String OID_DO_DELAY_OFF = "210";
    private final String OID_DO_DELAY_AUTO = "211";
    private final String OID_LIGHT_FADING = "201";
    private final String OID_LIGHT_STEP_SIZE_1 = "204";
    private final String OID_LIGHT_STEP_SIZE_2 = "205";
    private final String OID_DALI_MAX_POWER = "208";
    private final String OID_FQ11_ANGLE_STEP = "28";
    private final String OID_FS14_SENSING_RANGE = "15";
    private final String OID_FS14_ILLUMINATION_DIFFERENCE = "16";
    private final String OID_FS14_DELAY = "17";
    private final String OID_FS14_BLOCK = "18";
    private final String OID_FS14_ILLUMINATION_COMPENSATION = "19";
    private final String OID_FS14_LED = "20";
    private final String OID_FS14_EXISTENCE = "21";
    private final String OID_FS14_MICRO_MOVEMENT = "22";
    private final String OID_FS14_ILLUMINATION = "23";
    private final String OID_FS14_REPORT = "24";

    /**
     * Firmware version label. updateVersionUI sets it, and both the device-version reply (type
     * 4375) and startCheckUpdate reach it.
     */
    TextView tvFirmwareInfo;
    TextView tvOtherFirmwareInfo;
    /**
     * 传感器绑定设备实体
     */
    PanelBtnBean currentBean0;
    TextView tvConfigDevice0;
    TextView tvConfigDevice1;
    /**
     * Binding of sensor key "1"; currentBean0 holds key "0". getSensorData fills both from the
     * cloud keypad list and updateSensorUI creates a default when one is absent. onActivityResult
     * edits them, then bindSensorDevice pushes the edit.
     */
    PanelBtnBean currentBean1;
    TextView tvConfigAction0;
    TextView tvConfigAction1;
    LoginInfo loginInfo;
    /**
     * Rhythm configuration taken from StoreAppMember when the rhythm row is shown.
     * saveNodeRhythmHttp adds this epid to its light list or removes it, so the stored list
     * follows the switch.
     */
    RhythmReqBean rhythmBean;
    /**
     * Rhythm switch state. "1" means on and any other value, including null, shows off in
     * updateRhythmType. A tap requests the opposite value.
     */
    String rhythmType;
    /**
     * Whether the key's binding target, after the latest edit, sits on the same gateway as this
     * sensor. bindSensorDevice sets it and compares it with originalSameGateway.
     */
    boolean afterSameGateway;
    /**
     * Whether the last saved binding target sits on this sensor's gateway. getSensorData sets it
     * from the cloud and saveSensorBindDevice updates it after a save. bindSensorDevice uses it to
     * choose a local bind, a cloud save, or a cloud delete followed by a local bind.
     */
    boolean originalSameGateway;
    TextView tvParentDevice;
    LinearLayout llParentDevice;
    /**
     * Parent device resolved in initData when IndexUtil knows a parent epid. jumpParent hands it
     * back to the caller.
     */
    DeviceViewBean parentDeviceViewBean;
    ImageView ivRGBCWArrow;
    TextView tvRGBCWName;
    /**
     * One row per switch sub-device (etype 0x02 or 0x20). A row is selected when the device's
     * hidden flag is "0". The wiring-mode popup also walks this list by index, matching position i
     * to wiring type i.
     */
    List<PanelDoBean> mDoList = new ArrayList<>();
    TextView tvDoName;
    /**
     * Created by initAdapter. onMoonEvent checks it for null because events can arrive before
     * initData has built it.
     */
    PanelDoAdapter mDoAdapter;
    RecyclerView rvDo;
    LinearLayout llKeepTime;
    //fs14
    TextView tvKeepTime;
    LinearLayout llRGBCWType;
    LinearLayout llSensorType;
    TextView tvSensorType;
    LinearLayout llCanLight;
    LinearLayout llDoorbell;
    ImageView ivAutoOff;
    TextView tvDoorbell;
    LinearLayout llWiringMode;
    TextView tvWiringMode;
    PanelDiAdapter mDiAdapter;
    RecyclerView rvDi;
    LinearLayout llDevicePanel;
    TextView tvLow;
    TextView tvHigh;
    /**
     * Only created by initPanelTempCtrl, so it stays null for every other device, and onMoonEvent
     * checks it before notifying.
     */
    TempCtrlAdapter mTempCtrlAdapter;
    RecyclerView rvTempCtrl;

    TextView tvFk20Combine;
    /**
     * fk20
     */
    LinearLayout llFK20Combine;
    LinearLayout llFs20;
    //fs20
    FS20TypeBean fs20Bean;
    //fk20的能力集
    CapacityFk20Bean fk20Bean;
    //CE10的能力集
    CapacityCE10Bean ce10Bean;
    /**
     * Sleep-time row shared by two panel kinds. tvFk20SleepTime shows fk20Bean's value for model
     * 0x01128620, or ce10Bean's value for models 0x01128714 and 0x01128715.
     */
    LinearLayout llFK20SleepTime;
    TextView tvFk20SleepTime;
    /**
     * Online flag from MyApplication; "1" means offline. It sets the title suffix, shows the
     * device-replace row, and makes viewClickEvent allow only a small set of actions. It is
     * re-read on event type 4376.
     */
    private String isOffLine;
    LinearLayout llPanelSetting;
    /**
     * Counts taps on an upgrade icon that found no update. First tap: count 1 and a plain "no
     * update" toast. Second tap: count 2, which exceeds 1, so the toast adds the long-press hint
     * and the count resets to 0.
     */
    int tipsCnt = 0;

    TextView tvConfigScene0;
    TextView tvConfigScene1;
    LinearLayout llScene0;
    // 传感器
    LinearLayout llScene1;

    //Cp40
    LinearLayout llCp40Sub;
    TextView tvCp40SubCnt;
    //cp40子设备和空调网关的刷新
    ImageView ivCp40Sub;
    // 灯光
    LinearLayout llBacklightLow; // 微光
    /**
     * Low backlight percent, oid 217. Its listener from initRectProgress sends the value only when
     * the thumb is released.
     */
    SeekBar sbLow;
    LinearLayout llBacklightHigh; // 强光
    /**
     * High backlight percent, oid 216. It works the same way as sbLow.
     */
    SeekBar sbHigh;

    /**
     * Lux thresholds of the light sensor. The defaults of 150 and 50 hold until a type 4432 reply
     * or user input replaces them. SensorConditionAdapter and updateSensorUI format them into the
     * condition labels.
     */
    private String sensorHigh = "150";
    private String sensorLow = "50";
    TextView tvSensorHigh;
    TextView tvSensorLow;

    ImageView ivTempLimit;
    TextView tvTempLimitVal;

    // 定时设置
    LinearLayout llDelete;//删除设备
    TextView tvDelayOn;
    TextView tvDelayOff;
    TextView tvDelayAuto;
    /**
     * Cached delays in milliseconds. Labels and pickers divide by 1000, and picker results are
     * multiplied back by 1000 before sending.
     */
    int delayOn;
    int delayOff;
    int delayAuto;

    TextView tvFading;
    TextView tvStepSize1;
    TextView tvStepSize2;
    TextView tvStandbyPower;
    /**
     * Last known fading and step values. They are the pickers' starting positions; step sizes use
     * 10 when the cached value is "0".
     */
    int fading;
    int stepSize1;
    int stepSize2;
    /**
     * Set only by the angle-step picker's own selection. updateUI writes tvFQ11AngleStep directly
     * and leaves this field alone.
     */
    int angleStep;

    // FS14
    LinearLayout llDeviceFS14;
    LinearLayout llFindDev;
    LinearLayout llInfrared;
    TextView tvFs14Block;
    TextView tvFs14Delay;
    TextView tvFs14IlluminationCompensation;
    ImageView ivFs14Existence;
    ImageView ivFs14Illumination;
    ImageView ivFs14Led;
    ImageView ivFs14MicroMovement;
    ImageView ivFs14Report;
    /**
     * Last values read in updateFS14UI. The block, delay and compensation pickers open at these
     * values.
     */
    int fs14Block;
    int fs14Delay;
    int fs14IlluminationCompensation;

    LinearLayout llStepSize1;
    LinearLayout llStepSize2;

    //设备信息设置可配置项数据
    CapacityBean capacityBean;
    LinearLayout llGatewayBle;
    ImageView ivBleUpgrade;
    TextView tvBleTitle;
    TextView tvBleOtaTitle;
    TextView tvBleNewVersion;
    TextView tvGatewayNewVersion;
    TextView tvGatewayBleVersion;
    ImageView ivGatewayUpgrade;
    LinearLayout llLightDelay;
    LinearLayout llDeviceCurtain;
    LinearLayout llDoIcon;
    ImageView ivDoIcon;
    /**
     * Icon choices that initDoIconData builds once for the device kind. The icon popup and the
     * FK20 combine popup both show this list.
     */
    List<DoIconBean> mDoIconList = new ArrayList<>();
    /**
     * Icon currently shown. updateUI sets it from the device, and the icon popup replaces it on
     * selection.
     */
    DoIconBean currentDoIconBean;

    LinearLayout llMigrate;

    LinearLayout llOtherNewVersion;
    LinearLayout llOtherVersion;
    TextView tvOtherNewVersionTitle;
    TextView tvOtherNewVersion;
    TextView tvOtherVersionTitle;
    ImageView ivCheckOtherUpdate;
    ImageView ivDevOtherUpdate;

    // 设备替换
    LinearLayout llDevReplace;

    LinearLayout llDeviceDoorLockSetting;

    /**
     * Spinner flag. startCheckUpdate stops the spinner when the flag is set and starts it
     * otherwise. startAnimation sets it, and the delayed runnable from stopAnimation clears it
     * about two seconds later.
     */
    boolean isStart = false;

    TextView tvIlluminanceDifference;
    SeekBar sbIlluminanceDifference;
    TextView tvSensingRange;
    SeekBar sbSensingRange;

    LinearLayout llFQ62Config;
    LinearLayout llFQ11AngleStep;
    //FQ11
    //翻转幅度
    TextView tvFQ11AngleStep;

    ImageView ivRhythm;
    LinearLayout llRhythm;
    /**
     * Holds the rhythm type. It is only created for ctrl type "10" with ctype 30 or 24, so both
     * rhythm HTTP callbacks rely on that setup having run.
     */
    CapRhythmBean rhythmCapBean;
    LinearLayout llDeviceDoorLock;
    TextView tvAuthType;

    /**
     * Mesh data loaded in initData, by home id when a BLE link is up and by gateway mac otherwise.
     * It is only used to look up nodeMac for this epid.
     */
    MeshInfo meshInfo;
    ImageView ivFindMyDevice;

    //传感器开关
    LinearLayout llDeviceSensor;
    ImageView ivConditionArrow;
    TextView tvCondition;

    ImageView ivFk20Arrow;
    ImageView ivArrow;

    // 版本信息UI
    ImageView ivCheckUpdate;
    ImageView ivDevUpgrade;
    TextView tvDevNewVersion;
    LinearLayout llDevOta;
    LinearLayout llDevVersion;
    TextView tvDevReplace;
    MyDialog myDialog;

    //面板DO
    LinearLayout llDevicePanelDo;
    ImageView ivDoArrow;

    //温控器
    LinearLayout llDeviceTempCtrl;

    //面板DI
    LinearLayout llDevicePanelDi;
    LinearLayout llStandbyPower;
    /**
     * One row per DI sub-device (etype 0x21). It follows the same hidden-flag rule as mDoList.
     */
    List<PanelDiBean> mDiList = new ArrayList<>();

    /**
     * Rows of the temperature-panel list, in the order that initPanelTempCtrl adds them.
     */
    List<TempCtrlBean> mTempCtrlList = new ArrayList<>();

    LinearLayout llAirConGateway;
    TextView tvAirConGatewayCount;
    ImageView ivAirConGatewayRefresh;

    TextView tvAreaName;
    TextView tvDChan;
    TextView tvEpid;
    TextView tvGwMac;
    TextView tvModel;
    /**
     * Gateway version record from getDevVersionList. The gateway and BLE upgrade clicks need it
     * and updateLinux reads its max version. startCheckUpdate sets it to the entry whose sn
     * matches, while checkGatewayUpdate leaves it at the last entry returned.
     */
    GetDevVersionListRes.VersionListBean versionBean;
    /**
     * Bound-camera record from the intent extra key_ys7_device_bean, read only for etype 24. An
     * empty device serial means nothing is bound.
     */
    Ys7DeviceBean ys7DeviceBean;
    /**
     * Only the most recently posted runnables are kept in these fields, so onDestroy removes those
     * instances from mHandler.
     */
    Runnable rStopAnimation;
    Runnable runnable;

    /**
     * Find-my-device toggle. A tap sends "1" while it is false and "0" while it is true, then
     * flips it and swaps the icon.
     */
    boolean isChecked = false;
    /**
     * Every floor/zone pair in the home. At most one entry is checked, marking the device's area,
     * and the name and save actions read that entry to send the area with their request.
     */
    List<AreaBean> areaList = new ArrayList<>();
    //是否修改了设备信息
    /**
     * 是否有未保存的修改
     */
    private boolean isModify = false;
    /**
     * Set by checkModifySensor. When true for the light-sensor model, both keys are rebound at
     * once.
     */
    private boolean isModifySensor = false;
    /**
     * The three condition choices. id selects how SensorConditionAdapter fills the name template,
     * and val is the value sent for the condition oid.
     */
    List<SensorConditionBean> conditionList = new ArrayList<>();
    /**
     * Allows re-flashing the same version: long-press forced updates, and the reflash prompt in
     * updateDevVersion. It is read from CommonToolUtils in initData and again on event type 4408.
     */
    boolean otaSameVer = false;
    /**
     * Mac of this device's node in the local mesh. When it is empty, OTA addresses the node by its
     * dchan number instead.
     */
    String nodeMac = "";
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The version
     * re-query and the animation stops run through it.
     */
    Handler mHandler = new Handler();
    // Re-queries the version of the current device
    Runnable rQueryVersion = new Runnable() {
        @Override
        public void run() {
            DeviceInfoDetailActivity activity = DeviceInfoDetailActivity.this;
            // Reads mDeviceViewBean at run time. performed posts it one second after OTA_SUCCESS
            // and onDestroy removes it.
            activity.queryDeviceVersion(activity.mDeviceViewBean.getEpid());
        }
    };

    /**
     * Option row shared by two popups: the light conditions (id, name template, value for the
     * condition oid) and the FS20 sensor type, where val is the temp type "0" or "1".
     */
    class SensorConditionBean {
        String id;
        String name;
        String val;

        public SensorConditionBean(String id, String name, String val) {
            this.id = id;
            this.name = name;
            this.val = val;
        }
    }

    /**
     * Floor/zone entry built by initAreaData. The outer class reads its private fields directly,
     * and isChecked marks the device's area.
     */
    class AreaBean {
        private String floorId = "";
        private String floorName = "";
        private String areaId = "";
        private String areaName = "";
        private boolean isChecked = false;

        public AreaBean() {}
    }

    /**
     * Row of the temperature-panel list. id is one of the ID_ values, and the wrapped device's
     * hidden flag drives the row's checkbox.
     */
    class TempCtrlBean {
        String name;
        String id;
        DeviceViewBean deviceViewBean;

        public TempCtrlBean(String name, String id, DeviceViewBean deviceViewBean) {
            this.name = name;
            this.id = id;
            this.deviceViewBean = deviceViewBean;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public DeviceViewBean getDeviceViewBean() {
            return deviceViewBean;
        }

        public void setDeviceViewBean(DeviceViewBean deviceViewBean) {
            this.deviceViewBean = deviceViewBean;
        }
    }


    /**
     * Row of the switch list. isSelected is true when the device is shown (hidden "0"), which is
     * the inverse of what modifyDeviceHidden receives.
     */
    class PanelDoBean {
        String name;
        String id;

        public PanelDoBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        boolean isSelected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Row of the DI list. It uses the same selection rule as PanelDoBean.
     */
    class PanelDiBean {
        String name;
        String id;
        boolean isSelected;
        String alwaysOpen;
        String delay;
        String bindDev;

        public PanelDiBean(String name, String id, boolean isSelected) {
            this.name = name;
            this.id = id;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }


    /**
     * The base class handles each event first. Most device replies carry an MqttResponse whose
     * param is serialized back to JSON and parsed into the bean class the event type expects.
     */
    @Override
    public void onMoonEvent(MessageEvent messageEvent) {
        super.onMoonEvent(messageEvent);
        switch (messageEvent.getType()) {
            // Shows a loading dialog and closes the screen.
            case 8465:
                showLoading();
                this.finish();
                break;
            // Repaints from the state cache, but only for the two sensor models that have such
            // views.
            case 9:

                if("0x01108602".equals(mDeviceViewBean.getModel())){
                    updateFS14UI();
                }
                else if("0x01108601".equals(mDeviceViewBean.getModel())){
                    updateSensorUI();
                }
                break;
            // Redraws the switch rows, whose titles come from the current device data.
            case 23:
                if (mDoAdapter != null) {
                    mDoAdapter.notifyDataSetChanged();
                }
                break;
            case 33://设备隐藏状态变化

                // The hidden flag is read from IndexUtil rather than the event, so every row
                // follows the index. Only the first matching row in each list is redrawn.
                String epid = (String) messageEvent.getContent();
                String hidden = IndexUtil.getDeviceByEpid(epid).getHidden();
                // A switch row is on when the device is not hidden.
                for (int i = 0; i < mDoList.size(); i++) {
                    PanelDoBean bean = mDoList.get(i);
                    if(bean.getId().equals(epid)){
                        bean.setSelected("0".equals(hidden));
                        if (mDoAdapter != null) {
                            mDoAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
                // Temperature rows keep their own DeviceViewBean, so the new hidden flag is copied
                // into it before the row is redrawn.
                for (int i = 0; i < mTempCtrlList.size(); i++) {
                    TempCtrlBean bean = mTempCtrlList.get(i);
                    Log.i("DeviceInfoDetailActivit", "onMoonEvent: "+bean.getName()+"; hidden: " + hidden);
                    if(bean.getDeviceViewBean().getEpid().equals(epid)){
                        bean.getDeviceViewBean().setHidden(hidden);
                        if (mTempCtrlAdapter != null) {
                            mTempCtrlAdapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            // Refreshes the air-conditioner gateway count, the infrared row and both sub-device
            // lists.
            case 10:
                updateAirConGatewayUI();

                if (mDoAdapter != null) {
                    mDoAdapter.notifyDataSetChanged();
                }
                if (mDiAdapter != null) {
                    mDiAdapter.notifyDataSetChanged();
                }
                break;
            case 4376://设备在离线
                // Reading the cached flag again and rebuilding the title also shows or hides the
                // device-replace row.
                isOffLine = MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
                updateTitle();
                break;
            case 4375://获取设备固件版本结果

                MqttQueryDeviceVersionBean bean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), MqttQueryDeviceVersionBean.class);
                // Replies for other epids are ignored, but the loading dialog below is still
                // dismissed. The version is cached in MyApplication for the later upgrade checks.
                // cc "86" checks a "ble" package; cc "87" checks "can" with the epid, so the max
                // version is stored per device.
                if (bean.getEpid().equals(mDeviceViewBean.getEpid())) {
                    MyApplication.getInstance().setCurrentDeviceVer(bean.getEpid(),bean.getVersion());
                    updateVersionUI(bean.getVersion());
                    stopAnimation(ivCheckUpdate);
                    String cc = mDeviceViewBean.getCC();
                    if("86".equals(cc)){
                        checkDevSoftwareVersion("ble",bean.getVersion());
                    }else if("87".equals(cc)){
                        checkDevSoftwareVersion(mDeviceViewBean.getEpid(),"can",bean.getVersion());
                    }
                }
                loadingDismiss();
                break;
            // Result of a key bind. State "0" saves the same binding to the cloud for the key id
            // in the reply. Any other state is shown to the user.
            case 4374:
                PanelBindDeviceResBean resBean = JSONObject.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent()).getParam()),
                        PanelBindDeviceResBean.class);
                loadingDismiss();
                if ("0".equals(resBean.getState())) {
                    if("1".equals(resBean.getKeyId())){
                        saveSensorBindDevice(mDeviceViewBean.getEpid(),"1",currentBean1);
                    }else if("0".equals(resBean.getKeyId())){
                        saveSensorBindDevice(mDeviceViewBean.getEpid(),"0",currentBean0);
                    }
                } else {
                    BdToastUtil.show("绑定失败：" + resBean.getState());
                }
                break;
            case 4432://亮度阈值返回结果
                MqttFs10ThresholdBean beanTh = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), MqttFs10ThresholdBean.class);
                // The light value becomes the high threshold and the dark value the low one,
                // matching the (dark, light) order of sendMqttSensorSet.
                sensorHigh = beanTh.getLightVal();
                sensorLow = beanTh.getDarkVal();
                updateSensorUI();
                break;
            case 39://新的OTA, 升级进度
                String progress = (String) messageEvent.getContent();
                // The content is a percent string. "100" closes the dialog with a done message;
                // any other value shows a loading dialog with the percentage.
                if("100".equals(progress)){
                    BdLoadingUtil.cancel();
                    BdToastUtil.show("更新完成");
                }else{
                    BdLoadingUtil
                            .createIOSLoading(mActivity,
                                    "更新中"+progress+"%", 15)
                            .show();
                }
                break;
            case 52://升级进度
                CanOtaProgressResBean pbean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), CanOtaProgressResBean.class);
                //CE10
                if(mDeviceViewBean.getCC().equals("87")){
                    if("can".equals(pbean.getTarget()) || "gw".equals(pbean.getTarget())){
                        if(StringUtils.isEmpty(pbean.getModel()) || pbean.getModel().equals(mDeviceViewBean.getModel())){
                            showLoading("更新进度"+pbean.getProgress()+"%", 10, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendMqttStopOta();
                                }
                            });
                        }
                    }
                }
                break;
            case 53://升级结果
                dialogDismiss();
                CanOtaResultResBean rbean = JSON.parseObject(JSON.toJSONString(((MqttResponse) messageEvent.getContent())
                        .getParam()), CanOtaResultResBean.class);
                String otaRes = rbean.getResult();
                String result;
                // Maps the result code to a message. Codes not listed fall through to the
                // unknown-error text, as "255" does, and the result dialog has already been
                // dismissed above.
                switch (otaRes){
                    case "0":
                        result = "升级成功";
                        break;
                    case "1":
                        result = "CRC校验失败";
                        break;
                    case "2":
                        result = "Boot失败";
                        break;
                    case "3":
                        result = "传输失败";
                        break;
                    case "251":
                        result = "OTA任务正在进行";
                        break;
                    case "252":
                        result = "已取消";
                        break;
                    case "253":
                        result = "设备已离线";
                        break;
                    case "254":
                        result = "固件包解析错误";
                        break;
                    case "255":
                    default:
                        result = "其他未知错误";
                        break;
                }
                BdToastUtil.show(result);
                break;
            case 32://设备能力数据上报
                PanelTempAirConCapReqBean capBean = JSONObject.parseObject(JSON.toJSONString(((MqttResponse)
                                messageEvent.getContent()).getParam()), PanelTempAirConCapReqBean.class);
                // The report may concern any device, so it is matched by the reported epid's
                // model, not by this screen's device. For models 0x01128714 and 0x01128715 only
                // the sleep time is merged, and only when initCE10Panel has already created
                // ce10Bean.
                if(null != capBean && !StringUtils.isEmpty(capBean.getEpid())){
                    DeviceViewBean deviceByEpid = IndexUtil.getDeviceByEpid(capBean.getEpid());
                    if(null != deviceByEpid){
                        if("0x01128620".equals(deviceByEpid.getModel())){
                            fk20Bean = JSONObject.parseObject(JSON.toJSONString(capBean.getCap()), CapacityFk20Bean.class);
                            updateFk20UI();
                        }
                        else if(("0x01128714".equals(deviceByEpid.getModel())
                                || "0x01128715".equals(deviceByEpid.getModel())) && ce10Bean != null){
                            CapacityCE10Bean capce10Bean = JSONObject.parseObject(JSON.toJSONString(capBean.getCap()), CapacityCE10Bean.class);
                            // A report without a sensor part throws NullPointerException in the
                            // getter chain; the catch then uses a sleep time of "30".
                            try {
                                ce10Bean.getSensor().setSleeptime(capce10Bean.getSensor().getSleeptime());
                            }catch (NullPointerException e){
                                ce10Bean.getSensor().setSleeptime("30");
                            }
                            updateCE10();
                        }
                    }
                }
                break;
            // Ends the spinner that getDeviceSubInfo started.
            case 4370:
                stopAnimation(ivAirConGatewayRefresh);
                break;
            case 4408:
                // Re-reads the same-version flag so long-press forced upgrades follow the current
                // setting.
                otaSameVer = CommonToolUtils.getOtaSameVer(this);
                break;

            case 4373://删除设备结果

                BdLoadingUtil.cancel();
                // Takes the epid from the device's reply and removes the device on the platform.
                refreshAfterDeleteDevice(messageEvent);
                break;
            case 4372://请求服务器删除设备成功

                BdLoadingUtil.cancel();
                // The dialog with a 10 timeout waits for the device-side result (type 4373). If
                // none arrives, the platform delete still runs, using this event's payload.
                BdLoadingUtil.createIOSLoading(mActivity
                        , "平台正在删除设备"
                        , 10
                        , false
                        , null
                        , new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                BdToastUtil.show("平台删除设备超时");
                                refreshAfterDeleteDevice(messageEvent);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // An epid extra wins because the index copy reflects the latest data. Without one, the
        // bean serialized by the caller is used.
        String epid = bundle.getString("DeviceInfoDetailActivitkey_device_bean_epid");
        if (StringUtils.isEmpty(epid)) {
            mDeviceViewBean = (DeviceViewBean) bundle.getSerializable("DeviceInfoDetailActivitkey_device_bean");
        } else {
            mDeviceViewBean = IndexUtil.getDeviceByEpid(epid);
        }
        // A null device reaches this catch and leaves isOffLine null, which every check treats as
        // online; initData then sees the null bean and finishes.
        try {
            isOffLine =  MyApplication.getInstance().getCurrentDeviceOnlineOffline(mDeviceViewBean.getEpid());
        }catch (NullPointerException e){

        }
    }


    @Override
    public void initView() {
        // Sets FLAG_DIM_BEHIND on this activity's window. popOutShadow changes the window alpha on
        // its own while a popup is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        parent = findView(R.id.parent);
        tvTitle = findView(R.id.tv_title);
        tvDeviceName = findView(R.id.tv_device_name);
        tvDeviceName.setOnClickListener(this);
        tvAreaName = findView(R.id.tv_area_name);
        tvAreaName.setOnClickListener(this);
        llDevicePanel = findView(R.id.ll_device_panel);
        llDevicePanelDo = findView(R.id.ll_device_panel_do);
        llDevicePanelDi = findView(R.id.ll_device_panel_di);
        llDeviceTempCtrl = findView(R.id.ll_temp_control);
        llDeviceCurtain = findView(R.id.ll_device_curtain);
        llDeviceSensor = findView(R.id.ll_device_sensor);
        llInfrared = findView(R.id.ll_infrared);
        findView(R.id.tv_infrared).setOnClickListener(this);
        llSensorType = findView(R.id.ll_sensor_type);
        tvSensorType = findView(R.id.tv_sensor_type);
        tvSensorType.setOnClickListener(this);
        llStandbyPower = findView(R.id.ll_standby_power);
        tvStandbyPower = findView(R.id.tv_standby_power);
        tvStandbyPower.setOnClickListener(this);
        llGateway = findView(R.id.ll_gateway);
        llPanelSetting = findView(R.id.ll_panel_setting);
        llPanelSetting.setOnClickListener(this);
        findView(R.id.ll_curtain_setting).setOnClickListener(this);
        llFindDev = findView(R.id.ll_find_dev);
        llFindDev.setOnClickListener(this);
        // Finishes directly, skipping the unsaved-changes prompt and the result intent that
        // onBackPressedSupport sets.
        findView(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivArrow = findView(R.id.iv_arrow);
        ivArrow.setOnClickListener(this);
        ivCheckUpdate = findView(R.id.iv_check_update);
        ivCheckUpdate.setOnClickListener(this);
        tvFirmwareInfo = findView(R.id.tv_firmware_info);
        tvFirmwareInfo.setOnClickListener(this);
        rvDo = findView(R.id.rv_do);
        rvDi = findView(R.id.rv_di);
        rvTempCtrl = findView(R.id.rv_temp_control);
        ivFindMyDevice = findView(R.id.iv_find_my_device);
        // Offline devices only get a toast; the command is still sent. The icon follows the local
        // toggle, not a device reply.
        ivFindMyDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(isOffLine)) {
                    BdToastUtil.show("\u8bbe\u5907\u5df2\u79bb\u7ebf");
                }
                // Sends "1" on the first tap and "0" on the next.
                BusinessHandle.getInstance(mActivity).testDevMsg(
                        mDeviceViewBean.getEpid(), isChecked ? "0" : "1");
                isChecked = !isChecked;
                if (isChecked) {
                    ivFindMyDevice.setImageResource(R.mipmap.ic_btn_new_on);
                } else {
                    ivFindMyDevice.setImageResource(R.mipmap.ic_btn_new_off);
                }
            }
        });
        tvSave = findView(R.id.tv_save);
        tvSave.setOnClickListener(this);

        ivGatewayUpgrade = findView(R.id.iv_gateway_upgrade);
        ivGatewayUpgrade.setOnClickListener(this);
        ivGatewayUpgrade.setOnLongClickListener(this);
        ivBleUpgrade = findView(R.id.iv_ble_upgrade);
        ivBleUpgrade.setOnClickListener(this);
        ivBleUpgrade.setOnLongClickListener(this);
        ivDevUpgrade = findView(R.id.iv_dev_upgrade);
        ivDevUpgrade.setOnClickListener(this);

        tvCondition = findView(R.id.tv_condition);
        tvCondition.setOnClickListener(this);
        ivConditionArrow = findView(R.id.iv_condition_arrow);
        ivConditionArrow.setOnClickListener(this);
        tvKeepTime = findView(R.id.tv_keep_time);
        tvKeepTime.setOnClickListener(this);
        tvConfigAction1 = findView(R.id.tv_config_action_1);
        tvConfigAction1.setOnClickListener(this);
        tvConfigAction0 = findView(R.id.tv_config_action_0);
        tvConfigAction0.setOnClickListener(this);
        tvConfigDevice1 = findView(R.id.tv_config_device_1);
        tvConfigDevice1.setOnClickListener(this);
        tvConfigDevice0 = findView(R.id.tv_config_device_0);
        tvConfigDevice0.setOnClickListener(this);
        tvConfigScene1 = findView(R.id.tv_config_scene_1);
        tvConfigScene1.setOnClickListener(this);
        tvConfigScene0 = findView(R.id.tv_config_scene_0);
        tvConfigScene0.setOnClickListener(this);
        llDevice1 = findView(R.id.ll_device_1);
        llDevice0 = findView(R.id.ll_device_0);
        llScene1 = findView(R.id.ll_scene_1);
        llScene0 = findView(R.id.ll_scene_0);

        llAirConGateway = findView(R.id.ll_air_con_gateway);
        ivAirConGatewayRefresh = findView(R.id.iv_air_con_gateway_refresh);
        ivAirConGatewayRefresh.setOnClickListener(this);
        tvAirConGatewayCount = findView(R.id.tv_air_con_gateway_count);

        tvGatewayNewVersion = findView(R.id.tv_gateway_new_version);
        tvBleNewVersion = findView(R.id.tv_ble_new_version);
        tvDevNewVersion = findView(R.id.tv_dev_new_version);
        llDevOta = findView(R.id.ll_device_ota);
        llGatewayBle = findView(R.id.ll_gateway_ble);
        tvGatewayBleVersion = findView(R.id.tv_gateway_ble_info);

        findView(R.id.tv_migrate).setOnClickListener(this);
        findView(R.id.iv_migrate).setOnClickListener(this);

        llDoIcon = findView(R.id.ll_do_icon);
        tvDoName = findView(R.id.tv_do_name);
        tvDoName.setOnClickListener(this);
        ivDoIcon = findView(R.id.iv_do_icon);
        ivDoIcon.setOnClickListener(this);
        ivDoArrow = findView(R.id.iv_do_arrow);
        ivDoArrow.setOnClickListener(this);

        tvDelayOn = findView(R.id.tv_delay_on);
        tvDelayOn.setOnClickListener(this);
        tvDelayOff = findView(R.id.tv_delay_off);
        tvDelayOff.setOnClickListener(this);
        tvDelayAuto = findView(R.id.tv_delay_auto);
        tvDelayAuto.setOnClickListener(this);
        sbHigh = findView(R.id.sb_high);
        sbLow = findView(R.id.sb_low);
        tvHigh = findView(R.id.tv_high);
        tvLow = findView(R.id.tv_low);
        llBacklightHigh = findView(R.id.ll_high);
        llBacklightLow = findView(R.id.ll_low);

        tvBleTitle = findView(R.id.tv_ble_title);
        tvBleOtaTitle = findView(R.id.tv_ble_ota_title);

        llLightDelay = findView(R.id.ll_light_delay);
        llCanLight = findView(R.id.ll_can_light);
        tvFading = findView(R.id.tv_fading);
        tvFading.setOnClickListener(this);
        llStepSize1 = findView(R.id.ll_step_size_1);
        tvStepSize1 = findView(R.id.tv_step_size_1);
        tvStepSize1.setOnClickListener(this);
        llStepSize2 = findView(R.id.ll_step_size_2);
        tvStepSize2 = findView(R.id.tv_step_size_2);
        tvStepSize2.setOnClickListener(this);

        llWiringMode = findView(R.id.ll_wiring_mode);
        tvWiringMode = findView(R.id.tv_wiring_mode);
        tvWiringMode.setOnClickListener(this);

        llParentDevice = findView(R.id.ll_parent_device_name);
        llDelete = findView(R.id.ll_delete);
        llDelete.setOnClickListener(this);
        tvParentDevice = findView(R.id.tv_parent_device_name);
        tvParentDevice.setOnClickListener(this);

        llDevVersion = findView(R.id.ll_dev_version);
        llCp40Sub = findView(R.id.ll_cp40_sub);
        ivCp40Sub = findView(R.id.iv_cp40_sub_refresh);
        ivCp40Sub.setOnClickListener(this);
        tvCp40SubCnt = findView(R.id.tv_cp40_sub_count);

        llDeviceDoorLock = findView(R.id.ll_device_doorlock);
        llDeviceDoorLockSetting = findView(R.id.ll_doorlock_setting);
        llDeviceDoorLockSetting.setOnClickListener(this);

        llOtherVersion = findView(R.id.ll_other_version);
        llOtherNewVersion = findView(R.id.ll_dev_other_new_version);
        tvOtherVersionTitle = findView(R.id.tv_other_version_title);
        tvOtherFirmwareInfo = findView(R.id.tv_other_firmware_info);
        tvOtherNewVersionTitle = findView(R.id.tv_dev_other_new_version_title);
        tvOtherNewVersion = findView(R.id.tv_dev_other_new_version);
        ivCheckOtherUpdate = findView(R.id.iv_check_other_update);
        ivCheckOtherUpdate.setOnClickListener(this);
        ivDevOtherUpdate = findView(R.id.iv_dev_other_upgrade);
        ivDevOtherUpdate.setOnClickListener(this);

        tvSensorLow = findView(R.id.tv_sensor_low);
        tvSensorLow.setOnClickListener(this);
        tvSensorHigh = findView(R.id.tv_sensor_high);
        tvSensorHigh.setOnClickListener(this);

        llFQ11AngleStep = findView(R.id.ll_angle_step);
        tvFQ11AngleStep = findView(R.id.tv_angle_step_size);
        tvFQ11AngleStep.setOnClickListener(this);
        llDeviceFS14 = findView(R.id.ll_device_fs14);
        sbSensingRange = findView(R.id.sb_sensing_range);
        tvSensingRange = findView(R.id.tv_sensing_range);
        sbIlluminanceDifference = findView(R.id.sb_illuminance_difference);
        tvIlluminanceDifference = findView(R.id.tv_illuminance_difference);
        tvFs14Delay = findView(R.id.tv_fs14_delay);
        tvFs14Delay.setOnClickListener(this);
        tvFs14Block = findView(R.id.tv_fs14_block);
        tvFs14Block.setOnClickListener(this);
        tvFs14IlluminationCompensation = findView(R.id.tv_fs14_illumination_compensation);
        tvFs14IlluminationCompensation.setOnClickListener(this);
        ivFs14Led = findView(R.id.iv_fs14_led);
        ivFs14Led.setOnClickListener(this);
        ivFs14Existence = findView(R.id.iv_fs14_existence);
        ivFs14Existence.setOnClickListener(this);
        ivFs14MicroMovement = findView(R.id.iv_fs14_microMovement);
        ivFs14MicroMovement.setOnClickListener(this);
        ivFs14Illumination = findView(R.id.iv_fs14_illumination);
        ivFs14Illumination.setOnClickListener(this);
        ivFs14Report = findView(R.id.iv_fs14_report);
        ivFs14Report.setOnClickListener(this);

        llMigrate = findView(R.id.ll_migrate);
        llKeepTime = findView(R.id.ll_keep_time);
        tvEpid = findView(R.id.tv_epid);
        tvDeviceType = findView(R.id.tv_device_type);
        tvGwMac = findView(R.id.tv_gw_mac);
        tvDChan = findView(R.id.tv_dchan);
        tvMacAddress = findView(R.id.tv_mac_address);
        tvModel = findView(R.id.tv_model);
        llDoorbell = findView(R.id.ll_doorbell);
        tvDoorbell = findView(R.id.tv_doorbell);
        tvDoorbell.setOnClickListener(this);
        llFK20Combine = findView(R.id.ll_fk20_combine);
        llFK20SleepTime = findView(R.id.ll_fk20_sleep_time);
        tvFk20Combine = findView(R.id.tv_fk20_combine);
        tvFk20Combine.setOnClickListener(this);
        tvFk20SleepTime = findView(R.id.tv_fk20_sleep_time);
        tvFk20SleepTime.setOnClickListener(this);
        ivFk20Arrow = findView(R.id.iv_fk20_arrow);
        ivFk20Arrow.setOnClickListener(this);
        llRGBCWType = findView(R.id.ll_rgbcw_type);
        llRGBCWType.setOnClickListener(this);
        tvRGBCWName = findView(R.id.tv_rgbcw_name);
        ivRGBCWArrow = findView(R.id.iv_rgbcw_arrow);
        llRhythm = findView(R.id.ll_rhythm_type);
        ivRhythm = findView(R.id.iv_rhythm);
        ivRhythm.setOnClickListener(this);
        llDevReplace = findView(R.id.ll_dev_replace);
        tvDevReplace = findView(R.id.tv_dev_replace);
        tvDevReplace.setOnClickListener(this);
        llFs20 = findView(R.id.ll_fs20_config);
        ivAutoOff = findView(R.id.iv_auto_off);
        ivAutoOff.setOnClickListener(this);
        tvTempLimitVal = findView(R.id.tv_temp_limit);
        tvTempLimitVal.setOnClickListener(this);
        ivTempLimit = findView(R.id.iv_temp_limit);
        ivTempLimit.setOnClickListener(this);
        llFQ62Config = findView(R.id.ll_fq62_config);
        tvAuthType = findView(R.id.tv_auth_type);
        tvAuthType.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Everything below reads mDeviceViewBean, so a missing device ends the screen through
        // delayFinish instead.
        if (null == mDeviceViewBean) {
            delayFinish();
            return;
        }
        updateTitle();
        // Starts the no-update tap counter fresh for this device.
        tipsCnt = 0;
        tvDeviceName.setText(mDeviceViewBean.getName());
        tvAreaName.setText(mDeviceViewBean.getFloorName() + " - " + mDeviceViewBean.getZoneName());
        // The etype string is parsed as hex. For example "12" gives 18 and selects the panel
        // branch, and "FD" gives 253, the gateway branch.
        int etype = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        switch (etype) {
            case 2:
                // Children of the two listed parent models get no extra light section; all other
                // etype 2 devices continue below.
                DeviceViewBean parentDevice = IndexUtil.getDeviceByEpid(IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid()));
                if (parentDevice != null && "0x01FD8710".equals(parentDevice.getModel())) {
                    break;
                } else if (parentDevice != null && "0x01FD8711".equals(parentDevice.getModel())) {
                    break;
                } else {
                    // ctype is parsed as decimal and is reused by the RGBCW check below.
                    int ctype = Integer.parseInt(mDeviceViewBean.getCtype());
                    llFindDev.setVisibility(View.VISIBLE);
                    if ("11".equals(mDeviceViewBean.getCtrlType())) {
                        updateCanLightConfig();
                        // ctype chooses the light rows. 1 and 29 show fading and delay, 6 adds
                        // step size 1, and 24 and 30 add both step sizes.
                        switch (ctype) {
                            case 1:
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 30:
                                llStepSize2.setVisibility(View.VISIBLE);
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 24:
                                llStepSize2.setVisibility(View.VISIBLE);
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 29:
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                            case 6:
                                llStepSize1.setVisibility(View.VISIBLE);
                                llCanLight.setVisibility(View.VISIBLE);
                                llLightDelay.setVisibility(View.VISIBLE);
                                break;
                        }
                        initCanLight();
                    } else if ("10".equals(mDeviceViewBean.getCtrlType())) {
                        // For ctrl type "10", ctype 30 and 24 get the rhythm switch instead of the
                        // light rows; its state comes from getRhythmCapByHttp.
                        llCanLight.setVisibility(View.GONE);
                        llStepSize1.setVisibility(View.GONE);
                        llStepSize2.setVisibility(View.GONE);
                        llLightDelay.setVisibility(View.GONE);
                        if (ctype == 30 || ctype == 24) {
                            rhythmCapBean = new CapRhythmBean();
                            rhythmBean = StoreAppMember.getInstance().getRhythmBean();
                            llRhythm.setVisibility(View.VISIBLE);
                            getRhythmCapByHttp(mDeviceViewBean.getEpid());
                        } else {
                            llRhythm.setVisibility(View.GONE);
                        }
                    }

                    // ctype 30 shows the RGBCW mode row. Its value comes from the app-extension
                    // item named "rgbcwType" and defaults to "30" when that item is missing.
                    if (ctype == 30) {
                        llRGBCWType.setVisibility(View.VISIBLE);
                        List<AppExtIBean>iBeans = mDeviceViewBean.getAppExtendBean().getiBeanList();
                        String val = "30";
                        for(int i=0; i<iBeans.size(); i++){
                            AppExtIBean appExtIBean = iBeans.get(i);

                            if("rgbcwType".equals(appExtIBean.getName())){

                                val = appExtIBean.getValue();
                                break;
                            }
                        }
                        updateRgbcwType(val);
                    } else {
                        llRGBCWType.setVisibility(View.GONE);
                    }
                }
                break;
            case 3:
                // Both branches below show the curtain section, so every etype 3 device gets it.
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                if ("0x01038601".equals(mDeviceViewBean.getModel()) || "0x01038701".equals(mDeviceViewBean.getModel())) {
                    llDeviceCurtain.setVisibility(View.VISIBLE);
                } else {
                    llDeviceCurtain.setVisibility(View.VISIBLE);
                }

                // Only this model has the angle-step row; initCurtain loads the state that
                // updateUI paints into it.
                if ("0x01038602".equals(mDeviceViewBean.getModel())) {
                    llFQ11AngleStep.setVisibility(View.VISIBLE);
                    initCurtain();
                }
                break;
            /** 传感器设备*/
            case 16:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llGateway.setVisibility(View.GONE);
                // 0x01108601 gets the sensor section with key bindings. 0x01108602 also gets the
                // initFs14Data section and hides keep time. The four models after that only show
                // find-device.
                if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                    llDeviceSensor.setVisibility(View.VISIBLE);
                    llFindDev.setVisibility(View.VISIBLE);
                    initSensorData();
                } else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
                    llFindDev.setVisibility(View.VISIBLE);
                    llDeviceSensor.setVisibility(View.VISIBLE);
                    llDeviceFS14.setVisibility(View.VISIBLE);
                    llKeepTime.setVisibility(View.GONE);
                    // initFs14Data runs first so its seekbar listeners are in place before state
                    // arrives.
                    initFs14Data();
                    initSensorData();
                } else if ("0x01108604".equals(mDeviceViewBean.getModel())
                        || "0x01108605".equals(mDeviceViewBean.getModel())
                        || "0x01108606".equals(mDeviceViewBean.getModel())
                        || "0x01108607".equals(mDeviceViewBean.getModel())) {
                    llFindDev.setVisibility(View.VISIBLE);
                    llDeviceSensor.setVisibility(View.GONE);
                } else {
                    llFindDev.setVisibility(View.GONE);
                    llDeviceSensor.setVisibility(View.GONE);
                }
                break;
            case 18:
                // Panel branch. The four listed models get the temperature-control list,
                // 0x01128620 gets the FK20 rows, and 0x01128714/0x01128715 get the CE10 rows.
                llDevicePanel.setVisibility(View.VISIBLE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                if ("0x01128631".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128731".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128732".equalsIgnoreCase(mDeviceViewBean.getModel())
                        || "0x01128743".equalsIgnoreCase(mDeviceViewBean.getModel())) {
                    initPanelTempCtrl();
                } else if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                    initFk20Panel();
                } else if ("0x01128714".equals(mDeviceViewBean.getModel())
                        || "0x01128715".equals(mDeviceViewBean.getModel())) {
                    initCE10Panel();
                } else {
                    llDeviceTempCtrl.setVisibility(View.GONE);
                }

                // Backlight sliders appear only for ctrl type "11" and are hidden for the four
                // listed models. 0x0112874C also shows the linux version and upgrade rows, whose
                // data getDeviceInfoFromHttp loads.
                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    if ("0x01128732".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01128733".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01128734".equalsIgnoreCase(mDeviceViewBean.getModel())
                            || "0x01038704".equalsIgnoreCase(mDeviceViewBean.getModel())) {
                        llPanelSetting.setVisibility(View.GONE);
                        llBacklightHigh.setVisibility(View.GONE);
                        llBacklightLow.setVisibility(View.GONE);
                    } else if ("0x0112874C".equals(mDeviceViewBean.getModel())) {
                        llOtherVersion.setVisibility(View.VISIBLE);
                        llOtherNewVersion.setVisibility(View.VISIBLE);
                        tvOtherVersionTitle.setText("linux版本信息");
                        tvOtherNewVersionTitle.setText("linux在线升级");
                        llBacklightHigh.setVisibility(View.VISIBLE);
                        llBacklightLow.setVisibility(View.VISIBLE);
                        initRectProgress();
                    } else {
                        if ("0x01128743".equals(mDeviceViewBean.getModel())) {
                            llPanelSetting.setVisibility(View.GONE);
                        }
                        llBacklightHigh.setVisibility(View.VISIBLE);
                        llBacklightLow.setVisibility(View.VISIBLE);
                        initRectProgress();
                    }
                } else {
                    llBacklightHigh.setVisibility(View.GONE);
                    llBacklightLow.setVisibility(View.GONE);
                }
                break;
            case 20:
                // Only 0x01148601 shows the version row and the user-management row here.
                llDeviceDoorLock.setVisibility(View.GONE);
                if ("0x01148801".equals(mDeviceViewBean.getModel())) {
                    llDevVersion.setVisibility(View.GONE);
                }
                if ("0x01148601".equals(mDeviceViewBean.getModel())) {
                    llDevVersion.setVisibility(View.VISIBLE);
                    llFQ62Config.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                llFindDev.setVisibility(View.GONE);
                updateAirConGatewayUI();
                break;
            case 50:
                llFindDev.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                break;

            /*** 门铃*/
            case 24:
                llFindDev.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                llDoorbell.setVisibility(View.VISIBLE);
                // The camera record comes from the launching intent. An empty serial means not
                // bound, so the button offers binding; otherwise it offers unbinding.
                ys7DeviceBean = (Ys7DeviceBean) getIntent().getSerializableExtra("key_ys7_device_bean");
                if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {
                    tvDoorbell.setText("去绑定");
                } else {
                    tvDoorbell.setText("解绑");
                }
                break;

            case 253:
                // Gateway branch. Sub-lights add the switch list, and the ctrl type labels the
                // module rows as BLE ("10", which also allows migrate) or CAN ("11").
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.GONE);
                llGateway.setVisibility(View.VISIBLE);
                llGatewayBle.setVisibility(View.VISIBLE);
                if (mDeviceViewBean.getSub().getsLightBeanList().size() > 0) {
                    llDevicePanel.setVisibility(View.VISIBLE);
                    llDevicePanelDo.setVisibility(View.VISIBLE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                }

                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    tvBleTitle.setText("蓝牙模块版本信息");
                    tvBleOtaTitle.setText("蓝牙模块在线升级");
                    llMigrate.setVisibility(View.VISIBLE);
                } else if (mDeviceViewBean.getCtrlType().equals("11")) {
                    tvBleTitle.setText("CAN模块版本信息");
                    tvBleOtaTitle.setText("CAN模块在线升级");
                    llMigrate.setVisibility(View.GONE);
                }
                break;

            case 10:
                llFindDev.setVisibility(View.VISIBLE);
                llDevVersion.setVisibility(View.VISIBLE);
                break;

            case 12:
                // Devices with sub-lights show the switch list only; the temperature list and
                // panel settings stay hidden.
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.VISIBLE);
                llGateway.setVisibility(View.GONE);
                llCp40Sub.setVisibility(View.GONE);

                if (mDeviceViewBean.getSub().getsLightBeanList().size() > 0) {
                    llDevicePanel.setVisibility(View.VISIBLE);
                    llDevicePanelDo.setVisibility(View.VISIBLE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                } else {
                    llDevicePanel.setVisibility(View.GONE);
                    llDevicePanelDo.setVisibility(View.GONE);
                    llDeviceTempCtrl.setVisibility(View.GONE);
                    llPanelSetting.setVisibility(View.GONE);
                }

                if ("0x010C8704".equals(mDeviceViewBean.getModel())) {       //CP40智能模块
                    // Counts only indexed sub-devices that are not etype 1 and have group flag
                    // "0". For example, three entries where one is etype "1" and one has group
                    // flag "1" give a count of 1.
                    int cnt = 0;
                    for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
                        DeviceViewBean dev = IndexUtil.getDeviceByEpid(mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid());
                        if (dev != null) {
                            int etype1 = Integer.parseInt(dev.getEtype(), 16);
                            // etype 0x0001 sub-devices and group entries are not counted
                            if (etype1 != 0x0001 && "0".equals(dev.getGroupFlag())) {
                                cnt++;
                            }
                        }
                    }

                    tvCp40SubCnt.setText(cnt + "台");
                    llCp40Sub.setVisibility(View.VISIBLE);
                } else if ("0x010C8604".equals(mDeviceViewBean.getModel())      //FS20
                        || "0x010C8605".equals(mDeviceViewBean.getModel())
                        || "0x010C8606".equals(mDeviceViewBean.getModel())) {
                    // Starts with an empty FS20TypeBean; getFS20CapByHttp fills it and the FS20
                    // click handlers read it.
                    fs20Bean = new FS20TypeBean();
                    llFindDev.setVisibility(View.GONE);
                    llInfrared.setVisibility(View.VISIBLE);
                    llFs20.setVisibility(View.VISIBLE);
                    getFS20CapByHttp();
                }
                break;
            default:
                llDevicePanel.setVisibility(View.GONE);
                llDeviceSensor.setVisibility(View.GONE);
                llDeviceCurtain.setVisibility(View.GONE);
                llFindDev.setVisibility(View.GONE);
                llGateway.setVisibility(View.GONE);
                llCanLight.setVisibility(View.GONE);
                llDevVersion.setVisibility(View.GONE);
                break;
        }

        // Runs for every etype; the mac label and the linux-mac handling depend on it.
        getDeviceInfoFromHttp();

        String ctrlType = mDeviceViewBean.getCtrlType();
        // The OTA row is hidden for etypes 0xFD, 0x20 and 0x21 and for the two listed models.
        // Otherwise it shows only for ctrl types "10" and "11".
        if (etype == 0xFD || etype == 0x20 || etype == 0x21) {
            llDevOta.setVisibility(View.GONE);
        } else if ("0x01028601".equals(mDeviceViewBean.getModel()) || "0x01028701".equals(mDeviceViewBean.getModel())) {
            llDevOta.setVisibility(View.GONE);
        } else if (ctrlType.equals("10") || ctrlType.equals("11")) {
            llDevOta.setVisibility(View.VISIBLE);
        } else {
            llDevOta.setVisibility(View.GONE);
        }

        // Splits the indexed sub-devices into switch rows (etype 0x02/0x20) and DI rows (0x21).
        // Unknown sub-devices and sub-devices without an etype are skipped.
        int subDevice = mDeviceViewBean.getSub().getsLightBeanList().size();
        for (int i =0; i<subDevice; i++) {
            SLightBean bean = mDeviceViewBean.getSub().getsLightBeanList().get(i);
            DeviceViewBean dev = IndexUtil.getDeviceByEpid(bean.getEpid());
            if (null != dev && dev.getEtype() != null) {
                int subTag = Integer.parseInt(dev.getEtype(), 16);
                /** 开关*/
                if (0x0002 == subTag || 0x0020 == subTag) {
                    PanelDoBean item = new PanelDoBean("开关" + bean.getEpid(), bean.getEpid(),
                            "0".equals(IndexUtil.getDeviceByEpid(bean.getEpid()).getHidden()));
                    mDoList.add(item);
                } else if (0x0021 == subTag) {
                    PanelDiBean item = new PanelDiBean("DI" + bean.getEpid(), bean.getEpid(),
                            "0".equals(IndexUtil.getDeviceByEpid(bean.getEpid()).getHidden()));
                    mDiList.add(item);

                }
            }
        }

        String model = mDeviceViewBean.getModel();
        // The icon row shows for the first group without the auto-delay row and for the second
        // group with it. 0x01128620 loads icons without showing the row, because the FK20 combine
        // popup uses that list.
        if ("0x01028601".equals(model) || "0x010A8601".equals(model) || (etype == 0x0003 && !model.equals("0x01038601"))) {
            llDoIcon.setVisibility(View.VISIBLE);
            findView(R.id.ll_delay_auto).setVisibility(View.GONE);
            initDoIconData();
        } else if ("0x01028701".equals(model) || "0x01208701".equals(model) ){
            llDoIcon.setVisibility(View.VISIBLE);
            findView(R.id.ll_delay_auto).setVisibility(View.VISIBLE);
            initDoIconData();
        } else if  ("0x01128620".equals(model)) {
            initDoIconData();
        } else if (etype == 0x0002) {
            llDoIcon.setVisibility(View.VISIBLE);
            initDoIconData();
        } else {
            llDoIcon.setVisibility(View.GONE);
        }

        // A child device shows its parent and hides version, OTA and delete. A top-level device
        // starts the version check and can be deleted, except gateways (0xFD) and model
        // 0x01148801.
        String parentEpid = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        if (!StringUtils.isEmpty(parentEpid)) {
            parentDeviceViewBean = IndexUtil.getDeviceByEpid(parentEpid);
            llParentDevice.setVisibility(View.VISIBLE);
            tvParentDevice.setText(parentDeviceViewBean.getName());
            llDevVersion.setVisibility(View.GONE);
            llDevOta.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);

        } else {
            llParentDevice.setVisibility(View.GONE);
            startCheckUpdate();
            if (etype == 0xFD) {  //取消"删除设备"按钮
                llDelete.setVisibility(View.GONE);
            } else if ("0x01148801".equals(mDeviceViewBean.getModel())) {  //门锁，取消"删除设备"按钮
                llDelete.setVisibility(View.GONE);
            } else {
                llDelete.setVisibility(View.VISIBLE);
            }
        }

        // initAdapter runs after the switch and DI lists are filled, because it hides the sections
        // whose list is empty.
        initWiringModeData();
        initAreaData();
        initAdapter();

        String gwMac = mDeviceViewBean.getGwMac();
        loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
        // The mesh source follows the BLE link state, the same way bleOTA and getBleMeshInfo
        // choose it.
        if (CommonToolUtils.isBleConnect()) {
            meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        } else {
            meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
        }

        // The first node whose epid matches supplies nodeMac; without a match it stays empty.
        for (int i = 0; i < meshInfo.nodes.size(); i++) {
            if (mDeviceViewBean.getEpid().equals(meshInfo.nodes.get(i).getEpid())) {
                nodeMac = meshInfo.nodes.get(i).getDevMac();
                break;
            }
        }

        // A BLE device without a local node mac fetches the gateway's mesh data from the cloud.
        if (StringUtils.isEmpty(nodeMac) && "10".equals(mDeviceViewBean.getCtrlType())) {
            getBleMeshInfo();
        }

        otaSameVer = CommonToolUtils.getOtaSameVer(this);

        tvEpid.setText("epid: " + mDeviceViewBean.getEpid());
        tvDeviceType.setText("设备型号: " + CommonToolUtils.getDeviceTypeAndNameByEtypeModel(mDeviceViewBean.getEtype(), mDeviceViewBean.getModel()));
        tvGwMac.setText("所属网关: " + mDeviceViewBean.getGwMac());
        // Shows dchan in decimal and hex, for example "12" becomes "12(C)". Text that is not a
        // number is shown unchanged.
        try {
            Integer dchan = Integer.parseInt(mDeviceViewBean.getDchan());
            tvDChan.setText("dchan: " + mDeviceViewBean.getDchan() + "(" + Integer.toHexString(dchan).toUpperCase() + ")");
        } catch (NumberFormatException e) {
            tvDChan.setText("dchan: " + mDeviceViewBean.getDchan());
        }
        tvModel.setText("模板: " + mDeviceViewBean.getModel());
    }


    /**
     * Three models label the inactive state with the sleep word; all others use the offline word.
     * The suffix appears only when isOffLine is "1".
     */
    private void updateTitle() {
        String obState = "";
        switch (mDeviceViewBean.getModel()) {
            case "0x01128613":
            case "0x010A8601":
            case "0x01148601":
                obState = " (休眠)";
                break;
            default:
                obState = " (离线)";
        }
        tvTitle.setText(mDeviceViewBean.getName() + (!"1".equals(isOffLine) ? "" : obState));

        String upDev = IndexUtil.getEpidFindParentEpid(mDeviceViewBean.getEpid());
        // The replace row is offered only for offline, top-level devices with ctrl type "10".
        if ("1".equals(isOffLine) &&
                StringUtils.isEmpty(upDev) && "10".equals(mDeviceViewBean.getCtrlType())) {
            llDevReplace.setVisibility(View.VISIBLE);
        } else {
            llDevReplace.setVisibility(View.GONE);
        }
    }


    /**
     * Returns "0" for a missing or empty cached value, so callers that call parseInt get 0 instead
     * of an exception.
     */
    private String getCurrentState(String oid) {
        String result = MyApplication.getInstance().getCurrentDeviceState(mDeviceViewBean.getEpid(), oid);
        return StringUtils.isEmpty(result) ? "0" : result;
    }

    private void initWiringModeData() {
        // Four models show the wiring row. 0x010C8660 skips the visibility change but still
        // requests the cap. Every other model hides the row and returns before any request.
        switch (mDeviceViewBean.getModel()) {
            case "0x01128715":
            case "0x010C8602":
            case "0x01128713":
            case "0x01128741":
                llWiringMode.setVisibility(View.VISIBLE);
                DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel());
                break;
            case "0x010C8660":
                break;
            default:
                llWiringMode.setVisibility(View.GONE);
                return;
        }
        // The cap reply is matched by dim mode against the model's wiring list; the first match
        // names the row.
        AoogeeApi.getInstance().getPanelWiringCap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                GetPanelWiringCapResBean res = (GetPanelWiringCapResBean) obj;
                if ("0".equals(res.getStatus())) {
                    List<WiringModeBean> wiringModeBeans = DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel());
                    for (int i = 0; i < wiringModeBeans.size(); i++) {
                        WiringModeBean bean = wiringModeBeans.get(i);
                        if (bean.getDimMode().equals(res.getCap().getDimMode())) {
                            tvWiringMode.setText(bean.getName());
                            // For 0x01128715, ce10Bean already exists because initData runs
                            // initCE10Panel for that model before this method.
                            if (mDeviceViewBean.getModel().equals("0x01128715")) {
                                ce10Bean.setDimMode(res.getCap().getDimMode());
                                ce10Bean.setDimValue(res.getCap().getDimValue());
                                updateCE10();
                            }
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void initAreaData() {
        // Flattens every floor's zones into areaList. Two floors with 3 and 2 zones give 5
        // entries.
        int floorListSize = IndexUtil.getFloorList().size();
        for (int i = 0; i < floorListSize; i++) {
            FloorBean floorBean = IndexUtil.getFloorBeanByFloorId(IndexUtil.getFloorList().get(i));
            int zoneListSize = floorBean.getmZoneList().size();
            for (int j = 0; j < zoneListSize; j++) {
                ZoneBean zoneBean = floorBean.getmZoneList().get(j);
                AreaBean bean = new AreaBean();
                bean.floorName = floorBean.getName();
                bean.areaName = zoneBean.getName();
                bean.floorId = floorBean.getId();
                bean.areaId = zoneBean.getId();
                areaList.add(bean);
            }
        }
        // Marks the first entry whose floor and zone ids both match the device; if none matches,
        // nothing is checked.
        for (int i = 0; i < areaList.size(); i++) {
            AreaBean bean = areaList.get(i);
            if (bean.floorId.equals(mDeviceViewBean.getFloorId())
                    && bean.areaId.equals(mDeviceViewBean.getZoneId())) {
                bean.isChecked = true;
                break;
            }
        }
    }

    private void initAdapter() {
        // Change animations are turned off on each list so a toggled row repaints at once.
        mDoAdapter = new PanelDoAdapter(R.layout.item_panel_do, mDoList);
        rvDo.setAdapter(mDoAdapter);
        rvDo.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvDo.getItemAnimator()).setSupportsChangeAnimations(false);
        mDoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Tapping a switch row opens that sub-device in FullFrameLayoutActivity.
                PanelDoBean bean = (PanelDoBean) adapter.getItem(position);
                DeviceViewBean viewBean = IndexUtil.getDeviceByEpid(bean.getId());

                Bundle parms = new Bundle();
                parms.putSerializable("key_device_bean", viewBean);
                parms.putBoolean("is_pop", false);
                parms.putBoolean("is_preset", false);
                startActivity(FullFrameLayoutActivity.class, parms);
            }
        });
        mDoAdapter.addChildClickViewIds(R.id.iv_switch);
        mDoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.iv_switch) {
                    PanelDoBean item = (PanelDoBean) adapter.getItem(position);
                    // The row flips locally first, then the hidden flag is saved as the inverse of
                    // selected: a switch turned off hides the device.
                    item.setSelected(!item.isSelected());
                    adapter.notifyItemChanged(position);
                    modifyDeviceHidden(item.getId(), !item.isSelected());
                }
            }
        });
        if (mDoList.size() == 0) { // 如果没有面板集成设备，隐藏该布局
            llDevicePanelDo.setVisibility(View.GONE);
        }

        mDiAdapter = new PanelDiAdapter(R.layout.item_panel_di, mDiList);
        rvDi.setAdapter(mDiAdapter);
        rvDi.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvDi.getItemAnimator()).setSupportsChangeAnimations(false);
        // Content taps open the DI device; the switch area and the icon both toggle visibility
        // like the switch list.
        mDiAdapter.addChildClickViewIds(R.id.ll_content, R.id.ll_switch, R.id.iv_switch);
        mDiAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                PanelDiBean item = (PanelDiBean) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.ll_content:
                        DeviceViewBean viewBean = IndexUtil.getDeviceByEpid(item.getId());
                        Bundle parms = new Bundle();
                        parms.putSerializable("key_device_bean", viewBean);
                        parms.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, parms);
                        break;
                    case R.id.ll_switch:
                    case R.id.iv_switch:
                        item.setSelected(!item.isSelected());
                        adapter.notifyItemChanged(position);
                        modifyDeviceHidden(item.getId(), !item.isSelected());
                        break;
                }
            }
        });
        if (mDiList.size() == 0) { // 如果没有面板集成设备，隐藏该布局
            llDevicePanelDi.setVisibility(View.GONE);
        }
    }

    private void initCurtain() {
        // Loads the state from which updateUI paints the angle step.
        getDeviceState();
    }

    private void initSensorData() {
        // Clears first, so calling it again does not duplicate rows. id "1"/val "0" is bright,
        // "2"/"1" is dim and "3"/"2" is dark, which matches the values updateSensorUI reads for
        // the condition oid.
        conditionList.clear();
        SensorConditionBean bean1 = new SensorConditionBean("1", "明亮(lux > %s)", "0");
        SensorConditionBean bean2 = new SensorConditionBean("2", "昏暗(%s < lux < %s)", "1");
        SensorConditionBean bean3 = new SensorConditionBean("3", "全暗(0 < lux < %s)", "2");
        conditionList.add(bean1);
        conditionList.add(bean2);
        conditionList.add(bean3);
        // Loads the key bindings from the cloud, then the cached state, then asks the device for
        // its thresholds (reply type 4432).
        getSensorData();
        getDeviceState();
        sendMqttSensorQuery();
    }

    private void initFs14Data() {
        // Labels follow the thumb during drags and programmatic setProgress calls; values are sent
        // only on release, range as oid 15 and lux difference as oid 16.
        sbSensingRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvSensingRange.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "15", String.valueOf(seekBar.getProgress()));
            }
        });
        sbIlluminanceDifference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvIlluminanceDifference.setText(progress + "lux");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "16", String.valueOf(seekBar.getProgress()));
            }
        });
        // Requested after the listeners are set, so the repaint also refreshes the labels.
        getDeviceState();
    }

    private void initDoIconData() {
        // Appends to mDoIconList, so it is meant to run once; initData calls it at most once.
        int type = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        String model = mDeviceViewBean.getModel();
        if (type == 0x02) {
            // For the three listed models the choices are 0, 8 and 1–7; other etype 2 devices get
            // 8. Both then add 11 to 24, giving 23 or 15 choices.
            if ("0x01208701".equals(model) || "0x01028601".equals(model) || "0x01028701".equals(model)) {
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("0"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("8"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("1"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("2"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("3"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("4"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("5"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("6"));
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("7"));
            } else { // 其它
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal("8"));
            }
            for (int i = 11; i <= 24; i++) {
                mDoIconList.add(CommonToolUtils.getDoIconBeanByVal(String.valueOf(i)));
            }
        } else if (type == 0x03) {
            mDoIconList.add(CommonToolUtils.getCurtainIconBeanByVal("0"));
            mDoIconList.add(CommonToolUtils.getCurtainIconBeanByVal("1"));
        } else if (type == 0x0A) {
            mDoIconList.add(CommonToolUtils.getRemoteControllerIconBeanByVal("0"));
            mDoIconList.add(CommonToolUtils.getRemoteControllerIconBeanByVal("1"));
        } else if (type == 0x12) {
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("40"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("60"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("61"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("62"));
            mDoIconList.add(CommonToolUtils.getFk20IconBeanByVal("80"));
        }
        // Repaints so the current icon and cached values show at once.
        updateUI();
    }

    private void getDeviceState() {
        AoogeeApi.getInstance().getDeviceState(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                GetDeviceStateResBean res = (GetDeviceStateResBean) obj;
                // Only status "0" changes anything; failures only show a toast.
                if ("0".equals(res.getStatus())) {
                    DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());

                    // The etype is read from the index entry. A panel with no stored attributes
                    // gets default backlight values so its sliders have a value.
                    if (res.getAttrList().size() == 0 &&
                            0x12 == Integer.parseInt(deviceViewBean.getEtype(), 16)) {
                        // 无状态数据时，为 216/217 写入默认值
                        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "216", "70");
                        MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "217", "10");
                        updateUI();
                        return;
                    }

                    // Attributes reported for other epids are skipped; each match overwrites the
                    // cache for its oid.
                    for (int i = 0; i < res.getAttrList().size(); i++) {
                        GetDeviceStateResBean.AttrListBean bean = res.getAttrList().get(i);
                        if (mDeviceViewBean.getEpid().equals(bean.getEpid())) {
                            MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), bean.getOid(), bean.getVal());
                        }
                    }
                    updateUI();
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 获取设备mac
     */
    private void getDeviceInfoFromHttp() {
        AoogeeApi.getInstance().getElementInfo(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String epid, Object obj) throws Exception {
                ElementInfoResBean res = (ElementInfoResBean) obj;
                if ("0".equals(res.getStatus())) {
                    // For 0x0112874C the returned mac is the linux mac. It is stored on the index
                    // entry and this bean, used to check the gateway version, and registered so
                    // the device can be found by mac.
                    if ("0x0112874C".equals(mDeviceViewBean.getModel())) {
                        IndexUtil.getDeviceByEpid(res.getElement().getEpid())
                                .setLinuxMac(res.getElement().getMac());
                        mDeviceViewBean.setLinuxMac(res.getElement().getMac());
                        // 检测当前 网关是否需要升级
                        checkGatewayUpdate(mDeviceViewBean.getLinuxMac());

                        // 对当前设备的 linux mac 进行 设备 二者关联
                        IndexUtil.setSelfMacFindDevice(res.getElement().getMac(), mDeviceViewBean);
                    }
                    // The mac label is hidden when the platform returns none.
                    if (StringUtils.isEmpty(res.getElement().getMac())) {
                        tvMacAddress.setVisibility(View.GONE);
                    } else {
                        tvMacAddress.setVisibility(View.VISIBLE);
                        tvMacAddress.setText(String.format("mac address: %s", res.getElement().getMac()));
                    }
                }
            }

            @Override
            public void onFailure(String epid, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void updateUI() {
        String model = mDeviceViewBean.getModel();

        int etype10 = Integer.parseInt(mDeviceViewBean.getEtype(), 16);
        Integer.parseInt(mDeviceViewBean.getCtype());


        // Picks the icon source for switches, the 0x010A8601 remote and curtains; other devices
        // keep their icon unchanged.
        if (etype10 == 2) {
            currentDoIconBean = CommonToolUtils.getDoIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        } else if ("0x010A8601".equals(model)) {
            //多功能遥控器
            currentDoIconBean = CommonToolUtils.getRemoteControllerIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        } else if (etype10 == 3) {
            currentDoIconBean = CommonToolUtils.getCurtainIconBeanByDev(mDeviceViewBean);
            updateDoIcon();
        }


        String delayOnSec = "209";
        String delayOffSec = "210";
        String delayAutoSec = "211";

        //公共部分，延迟开启，延迟关闭，自动
        delayOn = Integer.parseInt(getCurrentState(delayOnSec));
        delayOff = Integer.parseInt(getCurrentState(delayOffSec));
        delayAuto = Integer.parseInt(getCurrentState(delayAutoSec));
        tvDelayOn.setText(CommonToolUtils.getTimeString(delayOn / 1000));
        tvDelayOff.setText(CommonToolUtils.getTimeString(delayOff / 1000));
        tvDelayAuto.setText(CommonToolUtils.getTimeString(delayAuto / 1000));

        switch (etype10) {
            case 2:
                // Only ctrl type "11" lights read fading and step sizes. A cached "0" step shows
                // as "0", but the picker starts at 10.
                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    String fades = getCurrentState("201");
                    fading = Integer.parseInt(fades);
                    tvFading.setText(fades);


                    String val1 = getCurrentState("204");
                    if ("0".equals(val1)) {
                        stepSize1 = 10;
                    } else {
                        stepSize1 = Integer.parseInt(val1);
                    }

                    tvStepSize1.setText(val1);


                    String val2 = getCurrentState("205");
                    if ("0".equals(val2)) {
                        stepSize2 = 10;
                    } else {
                        stepSize2 = Integer.parseInt(val2);
                    }
                    tvStepSize2.setText(val2);
                }
                break;
            case 3:
                if ("0x01038602".equals(mDeviceViewBean.getModel())) {
                    String angleStep = "28";
                    String cuStepAngle = getCurrentState(angleStep);
                    tvFQ11AngleStep.setText(cuStepAngle);
                }
                break;
            case 16:
                // The sensor reads keep time (oid "10") as "有人<n>S"; the FS14 model repaints its
                // own controls.
                if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                    String lowKeepTime = "10";
                    String keepTime = getCurrentState(lowKeepTime);
                    tvKeepTime.setText(String.format("有人%sS", keepTime));
                    updateSensorUI();
                } else if ("0x01108602".equals(mDeviceViewBean.getModel())) {
                    //FS14
                    updateFS14UI();
                }
                break;
            case 18:
                // Backlight percents are cached as whole numbers and fed straight into the
                // sliders, which also updates their labels through their listeners.
                if ("11".equals(mDeviceViewBean.getCtrlType())) {
                    String highId = "216";
                    String highVal = getCurrentState(highId);
                    sbHigh.setProgress(Integer.parseInt(highVal));
                    tvHigh.setText(highVal + "%");

                    String lowId = "217";
                    String lowVal = getCurrentState(lowId);
                    sbLow.setProgress(Integer.parseInt(lowVal));
                    tvLow.setText(lowVal + "%");
                }
                break;
            default://其他的设备类型只显示公共的部分
                break;
        }
    }


    private void updateFS14UI() {
        // Each value comes from the cache, and getCurrentState turns unknown values into 0. Delay,
        // block and compensation are kept in fields so the pickers open at them.
        String distanceSensingId = "15";
        String distanceVal = getCurrentState(distanceSensingId);
        sbSensingRange.setProgress(Integer.parseInt(distanceVal));

        String illuminanceSensingId = "16";
        String illuminanceVal = getCurrentState(illuminanceSensingId);
        sbIlluminanceDifference.setProgress(Integer.parseInt(illuminanceVal));

        String delaySensingId = "17";
        String delayVal = getCurrentState(delaySensingId);
        fs14Delay = Integer.parseInt(delayVal);
        tvFs14Delay.setText(delayVal + "s");

        String blockSensingId = "18";
        String blockVal = getCurrentState(blockSensingId);
        fs14Block = Integer.parseInt(blockVal);
        tvFs14Block.setText(blockVal + "s");

        String illuminationCompensationId = "19";
        String illCompVal = getCurrentState(illuminationCompensationId);
        fs14IlluminationCompensation = Integer.parseInt(illCompVal);
        tvFs14IlluminationCompensation.setText(illCompVal);


        // Switch oids 20–24 show on for "1" and off for any other value.
        String ledId = "20";
        String ledVal = getCurrentState(ledId);
        if ("1".equals(ledVal)) {
            ivFs14Led.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Led.setImageResource(R.mipmap.icon_switch_off);
        }


        String existenceId = "21";
        String existenceVal = getCurrentState(existenceId);
        if ("1".equals(existenceVal)) {
            ivFs14Existence.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Existence.setImageResource(R.mipmap.icon_switch_off);
        }

        String microId = "22";
        String microVal = getCurrentState(microId);
        if ("1".equals(microVal)) {
            ivFs14MicroMovement.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14MicroMovement.setImageResource(R.mipmap.icon_switch_off);
        }

        String illuminationId = "23";
        String illuminationVal = getCurrentState(illuminationId);
        if ("1".equals(illuminationVal)) {
            ivFs14Illumination.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Illumination.setImageResource(R.mipmap.icon_switch_off);
        }


        String reportId = "24";
        String reportVal = getCurrentState(reportId);
        if ("1".equals(reportVal)) {
            ivFs14Report.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivFs14Report.setImageResource(R.mipmap.icon_switch_off);
        }
    }

    private void updateFs20UI() {
        // Temp type "0" means the built-in sensor label; any other value shows the external one.
        String tempType = fs20Bean.getTemp().getType();
        String standbyPower = fs20Bean.getBreaker().getStandbypower();

        if ("0".equals(tempType)) {
            tvSensorType.setText("内置温度传感器（默认）");
        } else {
            tvSensorType.setText("外置温度传感器");
        }

        // Standby power "2" shows the default label; other values show as watts.
        if ("2".equals(standbyPower)) {
            tvStandbyPower.setText("默认: 2w");
        } else {
            tvStandbyPower.setText(String.format("%s w", standbyPower));
        }

        String autoOffEnable = fs20Bean.getEc().getAutoOff().getEnable();

        fs20Bean.getEc().getAutoOff().setEnable(autoOffEnable);

        String tempEnable = fs20Bean.getEc().getTempLimit().getEnable();
        String tempValues = fs20Bean.getEc().getTempLimit().getVal();

        fs20Bean.getEc().setTempLimit(new FS20TypeBean.EcBean.TempLimitBean(tempEnable, tempValues));

        // Both switches show on only for "1"; the limit value is shown in °C.
        if ("1".equals(autoOffEnable)) {
            ivAutoOff.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivAutoOff.setImageResource(R.mipmap.icon_switch_off);
        }

        if ("1".equals(tempEnable)) {
            ivTempLimit.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivTempLimit.setImageResource(R.mipmap.icon_switch_off);
        }
        tvTempLimitVal.setText(tempValues + " ℃");

    }


    private void updateDoIcon() {
        // Without an icon the name shows a dash, and resource 0 clears the image.
        if (currentDoIconBean != null) {
            tvDoName.setText(currentDoIconBean.getDeviceName());
            ivDoIcon.setImageResource(currentDoIconBean.getImgPath());
        } else {
            tvDoName.setText("-");
            ivDoIcon.setImageResource(0);
        }
    }

    private void initRectProgress() {
        // Labels follow the slider. On release the value is cached first and then sent, so a
        // repaint before any device reply keeps the new percent.
        sbHigh.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvHigh.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "216", String.valueOf(val));
                sendMqttControlDevMsg("216", String.valueOf(val));
            }
        });

        sbLow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLow.setText(seekBar.getProgress() + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int val = seekBar.getProgress();
                MyApplication.getInstance().setCurrentDeviceState(mDeviceViewBean.getEpid(), "217", String.valueOf(val));
                sendMqttControlDevMsg("217", String.valueOf(val));
            }
        });
        // Loads the stored percents after the listeners exist, so the labels match the sliders.
        getDeviceState();
        updateUI();

    }

    private void initPanelTempCtrl() {
        //获取面板下关联的设备
        DeviceViewBean acDvb = new DeviceViewBean();//空调
        DeviceViewBean freshAirDvb = new DeviceViewBean();//新风
        DeviceViewBean floorHeatingDvb = new DeviceViewBean();//地暖
        DeviceViewBean sensorDvb = new DeviceViewBean(); //传感器
        DeviceViewBean curtainDvb = new DeviceViewBean();//窗帘
        DeviceViewBean curtainDvb2 = new DeviceViewBean();//窗帘2
        DeviceViewBean lightDvb = new DeviceViewBean();//灯光
        DeviceViewBean musicDvb = new DeviceViewBean();//背景音乐

        // Sorts sub-devices by etype/ctype or model. Etype 14 is fresh air with ctype 20 and floor
        // heating with ctype 21; 16 is sensor, 4 air conditioner and 5 music. A later match of the
        // same kind replaces an earlier one.
        for (int i = 0; i < mDeviceViewBean.getSub().getsLightBeanList().size(); i++) {
            DeviceViewBean currDevBean = IndexUtil.getDeviceByEpid(mDeviceViewBean.getSub().getsLightBeanList().get(i).getEpid());

            int tempEtype16 = Integer.parseInt(currDevBean.getEtype(), 16);
            int tempCtype10 = Integer.parseInt(currDevBean.getCtype());

            if (tempEtype16 == 14 && tempCtype10 == 20) {
                //新风
                freshAirDvb = currDevBean;
            }

            if (tempEtype16 == 14 && tempCtype10 == 21) {
                //地暖
                floorHeatingDvb = currDevBean;
            }

            if (tempEtype16 == 16) {
                //传感器
                sensorDvb = currDevBean;
            }

            if (tempEtype16 == 4) {
                //空调
                acDvb = currDevBean;
            }

            if (tempEtype16 == 5) {
                //背景音乐
                musicDvb = currDevBean;
            }

            if ("0x01128733".equals(currDevBean.getModel())) {
                //灯光
                lightDvb = currDevBean;
            }

            // The first matching curtain fills the first slot; every later one overwrites the
            // second slot.
            if ("0x01128734".equals(currDevBean.getModel()) || "0x01038704".equals(currDevBean.getModel())) {
                //第一个为窗帘，第二个为窗帘2
                if (StringUtils.isEmpty(curtainDvb.getEpid())) {
                    curtainDvb = currDevBean;
                } else {
                    curtainDvb2 = currDevBean;
                }
            }

        }

        llDeviceTempCtrl.setVisibility(View.VISIBLE);


        try {
            TempCtrlBean lightBean = new TempCtrlBean("灯光", "7", lightDvb);
            TempCtrlBean acBean = new TempCtrlBean("空调", "1", acDvb);
            TempCtrlBean newAirBean = new TempCtrlBean("新风", "3", freshAirDvb);
            TempCtrlBean floorHeatingBean = new TempCtrlBean("地暖", "2", floorHeatingDvb);
            TempCtrlBean sensorBean = new TempCtrlBean("传感器", "4", sensorDvb);
            TempCtrlBean curtainBean = new TempCtrlBean("窗帘", "5", curtainDvb);
            TempCtrlBean curtainBean2 = new TempCtrlBean("窗帘2", "6", curtainDvb2);
            TempCtrlBean musicBean = new TempCtrlBean("背景音乐", "8", musicDvb);
            // The list order is fixed: light, curtain, curtain 2, air conditioner, fresh air,
            // floor heating, sensor, music.
            if (!StringUtils.isEmpty(lightBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(lightBean);
            }
            if (!StringUtils.isEmpty(curtainBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(curtainBean);
            }
            if (!StringUtils.isEmpty(curtainBean2.deviceViewBean.getEpid())) {
                mTempCtrlList.add(curtainBean2);
            }
            if (!StringUtils.isEmpty(acBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(acBean);
            }
            if (!StringUtils.isEmpty(newAirBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(newAirBean);
            }
            if (!StringUtils.isEmpty(floorHeatingBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(floorHeatingBean);
            }
            if (!StringUtils.isEmpty(sensorBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(sensorBean);
            }
            if (!StringUtils.isEmpty(musicBean.deviceViewBean.getEpid())) {
                mTempCtrlList.add(musicBean);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Hides the section when the panel has no known sub-devices.
        if (mTempCtrlList.size() == 0) {
            llDeviceTempCtrl.setVisibility(View.GONE);
        }


        mTempCtrlAdapter = new TempCtrlAdapter(R.layout.item_temp_ctrl, mTempCtrlList);
        mTempCtrlAdapter.addChildClickViewIds(R.id.iv_selected);
        mTempCtrlAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The tap is ignored unless fastClick returns true.
                if (!fastClick()) {
                    return;
                }

                TempCtrlBean tempCtrlBean = (TempCtrlBean) adapter.getItem(position);
                switch (tempCtrlBean.getId()) {
                    // The air conditioner, floor heating and fresh air screens get capacityBean
                    // and may return an updated one through onActivityResult.
                    case "1":
                        //空调
                        Bundle acBundle = new Bundle();
                        acBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        acBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        acBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempAirConditionerActivity.class, acBundle, REQUEST_CODE_AIR_CONDITIONER);
                        break;

                    case "2":
                        //地暖
                        Bundle fhBundle = new Bundle();
                        fhBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        fhBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        fhBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempFloorHeatingActivity.class, fhBundle, REQUEST_CODE_FLOOR_HEATING);
                        break;

                    case "3":
                        //新风
                        Bundle faBundle = new Bundle();
                        faBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        faBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        faBundle.putSerializable("key_cap_bean", capacityBean);
                        startActivityForResult(PanelTempFreshAirActivity.class, faBundle, REQUEST_CODE_FRESH_AIR);
                        break;

                    case "4":
                        //传感器
                        BdToastUtil.show("传感器暂无设置信息");
                        break;

                    // Both curtain rows open the same screen with cmd type "03" and the same
                    // request code; only the name differs.
                    case "5":
                        Bundle curBundle = new Bundle();
                        curBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        curBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        curBundle.putString("key_device_type_name", "窗帘");
                        curBundle.putString("key_cmd_type", "03");
                        curBundle.putString("key_bind_list_type", "03");
                        startActivityForResult(PanelTempOtherActivity.class, curBundle, REQUEST_CODE_CURTAIN);
                        break;

                    case "6":
                        Bundle curBundle2 = new Bundle();
                        curBundle2.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        curBundle2.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        curBundle2.putString("key_device_type_name", "窗帘2");
                        curBundle2.putString("key_cmd_type", "03");
                        curBundle2.putString("key_bind_list_type", "03");
                        startActivityForResult(PanelTempOtherActivity.class, curBundle2, REQUEST_CODE_CURTAIN);
                        break;

                    case "7":
                        BdToastUtil.show("灯光暂无设置信息");
                        break;

                    // Music uses cmd type "04" and no bind-list type.
                    case "8":
                        //背景音乐
                        Bundle bmBundle = new Bundle();
                        bmBundle.putSerializable("key_device_bean", tempCtrlBean.getDeviceViewBean());
                        bmBundle.putString("key_panel_epid", mDeviceViewBean.getEpid());
                        bmBundle.putString("key_device_type_name", "背景音乐");
                        bmBundle.putString("key_cmd_type", "04");
                        startActivityForResult(PanelTempOtherActivity.class, bmBundle, REQUEST_CODE_MUSIC);
                        break;

                    default:
                        break;
                }
            }
        });

        mTempCtrlAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TempCtrlBean tempCtrlBean = (TempCtrlBean) adapter.getItem(position);
                if (view.getId() == R.id.iv_selected) {
                    // Flips hidden between "1" and "0" locally, redraws, and saves the new flag.
                    String statusVal = tempCtrlBean.getDeviceViewBean().getHidden();
                    if ("1".equals(statusVal)) {
                        statusVal = "0";
                    } else {
                        statusVal = "1";
                    }

                    tempCtrlBean.getDeviceViewBean().setHidden(statusVal);
                    adapter.notifyItemChanged(position);
                    modifyDeviceHidden(tempCtrlBean.getDeviceViewBean().getEpid(), "1".equals(tempCtrlBean.getDeviceViewBean().getHidden()));
                }
            }
        });

        rvTempCtrl.setLayoutManager(new LinearLayoutManager(mActivity));
        ((SimpleItemAnimator) rvTempCtrl.getItemAnimator()).setSupportsChangeAnimations(false);
        rvTempCtrl.setAdapter(mTempCtrlAdapter);

        // The capacity loads after the list is built; a tap before it returns passes a null
        // capacityBean.
        getTempPanelCapHttp();
    }


    private void initFk20Panel() {
        llFK20Combine.setVisibility(View.VISIBLE);
        llFK20SleepTime.setVisibility(View.VISIBLE);
        // Starts from an empty bean; the device query (reply type 32) and the HTTP cap fill it,
        // and each repaints.
        fk20Bean = new CapacityFk20Bean();
        sendMqttQueryCap(mDeviceViewBean.getEpid());
        updateFk20UI();
        getFK20CapByHttp();
    }


    //更新fk20的UI
    private void updateFk20UI() {
        // Shows the key count followed by the combine value.
        tvFk20Combine.setText(fk20Bean.getKey().getNum() + "键" + fk20Bean.getKey().getCombine());
        tvFk20SleepTime.setText(fk20Bean.getSensor().getSleeptime() + "秒");

    }

    //CE10initView
    private void initCE10Panel() {
        llFK20SleepTime.setVisibility(View.VISIBLE);
        // Same order as initFk20Panel, but filled through getFK20CapByHttp's CE10 branch.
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
        // ctype is used as a point count. Each getDeviceState call issues its own request and
        // repaint, and how many run depends on that count.
        int pointCount = Integer.parseInt(mDeviceViewBean.getCtype());


        //can灯的获取配置
        if ("11".equals(mDeviceViewBean.getCtrlType())) {
            //获取配置
            updateCanLightConfig();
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


            // Shows the delay-on and delay-off rows for CAN lights.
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
                // A null cap or a non-zero status both fall back to a fresh CapacityBean:
                // ("0","0","0") for ctrl type "11", the default constructor otherwise. An HTTP
                // failure leaves capacityBean unchanged.
                if (tempPanelCapResBean.getStatus().equals("0")) {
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


    @Override
    public void viewClickEvent(View v) {
        // Offline devices allow migrate, rename, area change, parent jump, doorbell and replace.
        // Replace and the default toast end with break, so they continue into the main switch
        // below and run there as well.
        if ("1".equals(isOffLine)) {//设备离线，可以通过点击名称和区域来修改
            switch (v.getId()) {
                case R.id.tv_migrate://设备转移
                case R.id.iv_migrate:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_device_bean", mDeviceViewBean);
                    startActivity(GatewayMigrateActivity.class, bundle);
                    return;
                case R.id.iv_dev_upgrade://离线时仅提示
                    BdToastUtil.show("设备已离线，正在尝试OTA");
                    return;
                case R.id.tv_device_name://修改设备名称
                    showModifyDeviceNameWindow();
                    return;
                case R.id.tv_area_name:
                case R.id.iv_arrow:
                    showModifyDeviceAreaWindow();
                    return;
                case R.id.tv_parent_device_name://跳转父设备
                    jumpParent();
                    return;
                case R.id.tv_doorbell:
                    if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {//没绑定
                        setResult(101);//传递绑定标识
                        super.finish();
                    } else {//已经绑定，询问是否解绑
                        BdDialogUtil.textDialogBlack(mActivity, "是否解绑该设备？", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BdDialogUtil.cancel();
                                ys7deviceUnbindMonitor(mDeviceViewBean.getEpid());
                            }
                        });
                    }
                    return;
                case R.id.tv_dev_replace://设备替换
                    bundle = new Bundle();
                    bundle.putString("key_replace_epid", mDeviceViewBean.getEpid());
                    startActivity(DeviceReplaceActivity.class, bundle);
                    break;
                default:
                    BdToastUtil.show("设备已离线");
                    break;
            }
        }
        switch (v.getId()) {
            case R.id.tv_infrared://选择遥控器
                showIrPopupWindow();
                break;
            case R.id.iv_air_con_gateway_refresh://空调网关子设备刷新
                getDeviceSubInfo();
                break;
            // Works on a copy with auto-off flipped and sends it to the device and the cloud.
            // fs20Bean takes the change only when the cloud save succeeds.
            case R.id.iv_auto_off:  //切换开关状态
                FS20TypeBean bean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), fs20Bean.getEc().getTempLimit().getVal());
                if ("1".equals(bean.getEc().getAutoOff().getEnable())) {//当前已经开启，则关闭
                    bean.getEc().getAutoOff().setEnable("0");
                } else {//当前关闭，则打开
                    bean.getEc().getAutoOff().setEnable("1");
                }
                sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                break;
            case R.id.tv_firmware_info:
            case R.id.iv_check_update:
                startCheckUpdate();//检查设备版本
                break;
            case R.id.iv_check_other_update://检查其他设备版本
                if (!StringUtils.isEmpty(mDeviceViewBean.getLinuxMac())) {
                    checkGatewayUpdate(mDeviceViewBean.getLinuxMac());
                } else {
                    BdToastUtil.show(mDeviceViewBean.getName() + "的Mac为空，无法获取版本");
                }
                break;
            case R.id.iv_ble_upgrade: //蓝牙设备升级
                // Needs a version record first. When current and max versions match for the module
                // type, only the no-update toast shows; otherwise the cloud upgrade starts.
                if (versionBean == null) {
                    BdToastUtil.show("请先检查版本信息");
                    return;
                }
                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    if (CommonToolUtils.compareVersion(versionBean.getBleVersion(), versionBean.getMaxBleVersion()) == 0) {
                        ++tipsCnt;
                        if (tipsCnt > 1) {
                            tipsCnt = 0;
                            BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                        } else {
                            BdToastUtil.show("暂无更新");
                        }
                        return;
                    }
                }
                if (mDeviceViewBean.getCtrlType().equals("11")) {
                    if (CommonToolUtils.compareVersion(versionBean.getCanVersion(), versionBean.getMaxCanVersion()) == 0) {
                        ++tipsCnt;
                        if (tipsCnt > 1) {
                            tipsCnt = 0;
                            BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                        } else {
                            BdToastUtil.show("暂无更新");
                        }
                        return;
                    }
                }
                updateMode();
                break;
            case R.id.iv_dev_other_upgrade://其他设备联网升级
                // The button is disabled before the request so repeated taps are ignored.
                ivDevOtherUpdate.setEnabled(false);
                if (!StringUtils.isEmpty(mDeviceViewBean.getLinuxMac())) {
                    updateLinux(mDeviceViewBean.getLinuxMac());
                } else {
                    BdToastUtil.show(mDeviceViewBean.getName() + "的Mac为空，无法升级");
                }
                break;
            case R.id.iv_dev_upgrade://蓝牙设备直接升级
                if (mDeviceViewBean.getCtrlType().equals("10")) {
                    // API level 30 and above use the STORAGE_11 set. Storage is granted first
                    // because the firmware is written to a file before flashing.
                    String[] storagePermissions = Build.VERSION.SDK_INT >= 30 ? AppConfig.PermissionArr.STORAGE_11 : AppConfig.PermissionArr.STORAGE;
                    PermissionX.init(this).permissions(storagePermissions).explainReasonBeforeRequest()
                            .onExplainRequestReason(new ExplainReasonCallback() {
                                @Override
                                public void onExplainReason(ExplainScope scope, List<String> deniedList) {
                                    scope.showRequestReasonDialog(deniedList, "下载蓝牙固件包，需要开启存储权限", "我知道了", "取消");
                                }
                            })
                            .request((allGranted, grantedList, deniedList) -> {
                                if (allGranted) {
                                    // API level 31 and above use the BLUETOOTH_12 set. With
                                    // Bluetooth off, checkBluetoothState runs, and bleOn later
                                    // calls updateDevVersion.
                                    String[] bluetoothPermissions = Build.VERSION.SDK_INT >= 31 ? AppConfig.PermissionArr.BLUETOOTH_12 : AppConfig.PermissionArr.BLUETOOTH;
                                    PermissionX.init(DeviceInfoDetailActivity.this).permissions(bluetoothPermissions).explainReasonBeforeRequest()
                                            .onExplainRequestReason(new ExplainReasonCallback() {
                                                @Override
                                                public void onExplainReason(ExplainScope explainScope, List<String> deniedPermissions) {
                                                    explainScope.showRequestReasonDialog(deniedPermissions, "升级蓝牙设备，需要开启手机蓝牙和定位权限", "我知道了", "取消");
                                                }
                                            })
                                            .request((allGranted1, grantedList1, deniedList1) -> {
                                                if (allGranted1) {
                                                    if (MeshService.getInstance().isBluetoothEnabled()) {
                                                        updateDevVersion();
                                                    } else {
                                                        MeshService.getInstance().checkBluetoothState();
                                                    }
                                                } else {
                                                    // When permissions were denied, the user is pointed
                                                    // to the first missing prerequisite: Bluetooth, then
                                                    // location, then a generic hint.
                                                    if (!MeshService.getInstance().isBluetoothEnabled()) {
                                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启蓝牙功能", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                BdDialogUtil.cancel();
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                    Intent bluetoothCmd = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                                                    if (ActivityCompat.checkSelfPermission(DeviceInfoDetailActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                                                                        BdToastUtil.show("请开启蓝牙权限");//请先开启权限
                                                                        return;
                                                                    }
                                                                    startActivity(bluetoothCmd);
                                                                } else {
                                                                    MeshService.getInstance().enableBluetooth();
                                                                }
                                                            }
                                                        }).show();
                                                    } else if (!ContextUtil.isLocationEnable(mActivity)) {
                                                        BdDialogUtil.textDialogBlack(mActivity, "请先开启定位功能", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                BdDialogUtil.cancel();
                                                                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                startActivityForResult(locationIntent, 1);
                                                            }
                                                        }).show();
                                                    } else {
                                                        BdToastUtil.show("请检查权限是否开启");
                                                    }
                                                }
                                            });
                                } else {
                                    BdDialogUtil.textDialogBlack(mActivity, "下载固件需要存储权限", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                        }
                                    });
                                }
                            });
                } else if (mDeviceViewBean.getCtrlType().equals("11")) {//CAN桥接
                    // For CAN devices, matching cached current and max versions block the upgrade
                    // unless same-version flashing is enabled; otherwise a forced upgrade is
                    // requested.
                    if (CommonToolUtils.compareVersion(MyApplication.getInstance().getCurrentDeviceVer(mDeviceViewBean.getEpid()), MyApplication.getInstance().getMaxDeviceVer(mDeviceViewBean.getEpid())) == 0 && !otaSameVer) {
                        BdToastUtil.show("暂无更新");
                    } else {//有固件更新
                        updateCanDevVersion(mDeviceViewBean);
                    }
                }
                break;
            case R.id.iv_cp40_sub_refresh://重新分配地址
                // Re-addressing goes through two confirmation dialogs, then getCp40SubInfo.
                BdDialogUtil.textDialogBlack(mActivity, "此操作会重新分配地址，会导致已配置的Dali组和Dali场景都失效。确定要重新搜索吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BdDialogUtil.cancel();
                        reConfirm();
                    }
                });
                break;
            case R.id.iv_fs14_led://状态指示灯
                // Each toggle sends the opposite of the cached value. The icon changes only when
                // updateFS14UI runs again, for example on event type 9.
                sendMqttControlDevMsg("20", "1".equals(getCurrentState("20")) ? "0" : "1");
                break;
            case R.id.iv_fs14_microMovement://微动
                sendMqttControlDevMsg("22", "1".equals(getCurrentState("22")) ? "0" : "1");
                break;
            case R.id.iv_fs14_existence://人体存在
                sendMqttControlDevMsg("21", "1".equals(getCurrentState("21")) ? "0" : "1");
                break;
            case R.id.iv_fs14_illumination://光照
                sendMqttControlDevMsg("23", "1".equals(getCurrentState("23")) ? "0" : "1");
                break;
            case R.id.iv_fs14_report://周期上报开关
                sendMqttControlDevMsg("24", "1".equals(getCurrentState("24")) ? "0" : "1");
                break;
            case R.id.tv_fs14_block://间隔屏蔽
                // Shows and sends the picked value as oid 18 and keeps it as the next starting
                // point.
                PickerTimeSelect picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(4)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14Block)
                        .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14Block = second;
                                tvFs14Block.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "18", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fs14_delay://光照延迟
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(2)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14Delay)
                        .setUnit(PickerTimeSelect.TIME_UNIT.HOUR)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14Delay = second;
                                tvFs14Delay.setText(String.valueOf(second));
                                sendMqttControlDevMsg("17", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fs14_illumination_compensation://光照补偿
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(fs14IlluminationCompensation)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                fs14IlluminationCompensation = second;
                                tvFs14IlluminationCompensation.setText(String.valueOf(second));
                                sendMqttControlDevMsg("19", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.iv_gateway_upgrade:
                // Same no-update counter as the BLE icon, but compares the gateway's own version
                // and upgrades through updateLinux with the gateway mac.
                if (versionBean == null) {
                    BdToastUtil.show("请先检查版本信息");
                    return;
                }
                if (CommonToolUtils.compareVersion(versionBean.getVersion(), versionBean.getMaxVersion()) == 0) {
                    ++tipsCnt;
                    if (tipsCnt > 1) {
                        tipsCnt = 0;
                        BdToastUtil.show("暂无更新, 如需平刷，请长按按钮");
                    } else {
                        BdToastUtil.show("暂无更新");
                    }
                    return;
                }
                updateLinux(mDeviceViewBean.getGwMac());
                break;
            case R.id.tv_migrate://设备转移
            case R.id.iv_migrate:
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(GatewayMigrateActivity.class, bundle);
                break;
            case R.id.tv_do_name://选择点动图标
            case R.id.iv_do_icon:
            case R.id.iv_do_arrow:
                showDoIconPopupWindow();
                break;
            case R.id.tv_keep_time://保持时间设置
                showKeepTimePopupWindow();
                break;
            case R.id.iv_rhythm://节律开关
                saveNodeRhythmHttp("1".equals(rhythmType) ? "0" : "1");
                break;
            case R.id.tv_device_name://修改设备名称
                showModifyDeviceNameWindow();
                break;
            case R.id.tv_area_name://切换区域
            case R.id.iv_arrow:
                showModifyDeviceAreaWindow();
                break;
            case R.id.tv_parent_device_name://跳转父设备
                jumpParent();
                break;
            case R.id.tv_doorbell:
                if (StringUtils.isEmpty(ys7DeviceBean.getDeviceSerial())) {//没绑定
                    setResult(101);//传递绑定标识
                    super.finish();
                } else {//已经绑定，询问是否解绑
                    BdDialogUtil.textDialogBlack(mActivity, "是否解绑该设备？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            BdDialogUtil.cancel();
                            ys7deviceUnbindMonitor(mDeviceViewBean.getEpid());
                        }
                    });
                }
                break;
            case R.id.tv_condition://环境条件
            case R.id.iv_condition_arrow:
                showConditionPopupWindow();
                break;
            case R.id.tv_standby_power://断路器待机功耗(w)
                // Rejects input that is not an integer. An empty field sends and saves the default
                // of 2 and shows the default label at once.
                BdDialogUtil.createEditTextDialog(mActivity, "断路器待机功耗(w)", "确定", "取消", "请输入功率(w)", fs20Bean.getBreaker().getStandbypower(), true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        try {
                            Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            BdToastUtil.show("请输入数字");
                            return;
                        }
                        sendFS20TypeCap(fs20Bean.getTemp().getType(), text, fs20Bean.getEc());
                        saveFS20CapByHttp(fs20Bean.getTemp().getType(), text, fs20Bean.getEc());
                        BdDialogUtil.cancel();
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("默认2w");
                        sendFS20TypeCap(fs20Bean.getTemp().getType(), "2", fs20Bean.getEc());
                        tvStandbyPower.setText("默认: 2w");
                        saveFS20CapByHttp(fs20Bean.getTemp().getType(), "2", fs20Bean.getEc());
                        BdDialogUtil.cancel();
                    }
                }).show();
                break;
            case R.id.iv_temp_limit://切换开关状态
                // Toggles the temperature limit the same way auto-off is toggled.
                bean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), fs20Bean.getEc().getTempLimit().getVal());
                if ("1".equals(bean.getEc().getTempLimit().getEnable())) {//当前已经开启，则关闭
                    bean.getEc().getTempLimit().setEnable("0");
                } else {//当前关闭，则打开
                    bean.getEc().getTempLimit().setEnable("1");
                }
                sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), bean.getEc());
                break;
            case R.id.tv_sensor_type://传感器类型
                showFS20TypePopupWindow();
                break;
            case R.id.tv_temp_limit://温度限制
                // The value can be edited only while the limit is enabled. The picker starts from
                // the stored value, which must be numeric.
                if ("0".equals(fs20Bean.getEc().getTempLimit().getEnable())) {
                    BdToastUtil.show("请先开启温度限制的开关");
                    return;
                }
                int def = Integer.parseInt(fs20Bean.getEc().getTempLimit().getVal());
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(31)
                        .setLowerLimit(16)
                        .setInterval(1)
                        .setTime(def)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String title, int timeVal) {
                                Log.i("DeviceInfoDetailActivit", "select: time: " + title + "; timeVal: " + timeVal);
                                // Values under 27 need a confirmation dialog. For example, 25 asks
                                // first and 28 is sent straight away; both paths send to the
                                // device and save to the cloud.
                                if (timeVal < 27) {
                                    final int fTimeVal = timeVal;
                                    BdDialogUtil.textDialogBlack(mActivity, "提示", String.format("为了更好的节能，我们推荐设置27℃以上。确定坚持设置%s℃吗？", fTimeVal), "确定", "返回修改", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BdDialogUtil.cancel();
                                            FS20TypeBean temp = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), String.valueOf(fTimeVal));
                                            sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), temp.getEc());
                                            saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), temp.getEc());
                                        }
                                    });
                                } else {
                                    FS20TypeBean limitBean = new FS20TypeBean(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), fs20Bean.getEc().getAutoOff().getEnable(), fs20Bean.getEc().getTempLimit().getEnable(), String.valueOf(timeVal));
                                    sendFS20TypeCap(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), limitBean.getEc());
                                    saveFS20CapByHttp(fs20Bean.getTemp().getType(), fs20Bean.getBreaker().getStandbypower(), limitBean.getEc());
                                }
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_wiring_mode: //接线方式
                showWiringModePopupWindow();
                break;
            case R.id.tv_step_size_1: //线性调节步进
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(2)
                        .setInterval(5)
                        .setTime(stepSize1)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                stepSize1 = second;
                                tvStepSize1.setText(String.valueOf(second));
                                // Sends the picked step size as oid 204 and keeps it for the next
                                // picker.
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "204", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_step_size_2: //非线性调节步进
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(5)
                        .setLowerLimit(1)
                        .setInterval(100)
                        .setTime(stepSize2)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                stepSize2 = second;
                                tvStepSize2.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "205", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_angle_step_size: //角度步进
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(11)
                        .setLowerLimit(0)
                        .setInterval(1)
                        .setTime(angleStep)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                angleStep = second;
                                tvFQ11AngleStep.setText(String.valueOf(second));
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "28", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_on: //延时开灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayOn / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                tvDelayOn.setText(timeText);
                                delayOn = second * 1000;
                                sendMqttControlDevMsg("209", String.valueOf(delayOn));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_off://延时关灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayOff / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                tvDelayOff.setText(timeText);
                                delayOff = second * 1000;
                                sendMqttControlDevMsg("210", String.valueOf(delayOff));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_delay_auto://自动关灯
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setTime(delayAuto / 1000)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int time) {
                                tvDelayAuto.setText(timeText);
                                delayAuto = time * 1000;
                                sendMqttControlDevMsg("211", String.valueOf(delayAuto));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.tv_fading://淡进淡出时间
                picker = new PickerTimeSelect.Builder(mActivity)
                        .setUpperLimit(16)
                        .setTime(fading)
                        .setUnit(PickerTimeSelect.TIME_UNIT.SECOND)
                        .setListener(new PickerTimeSelect.PickerListener() {
                            @Override
                            public void select(String timeText, int second) {
                                // Fading is sent as oid 201 and shown with a seconds suffix.
                                fading = second;
                                tvFading.setText(second + "秒");
                                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "201", String.valueOf(second));
                            }
                        }).create();
                picker.show();
                break;
            case R.id.ll_curtain_setting: //窗帘设置
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(CurtainInfoDetailActivity.class, bundle);
                break;
            case R.id.tv_auth_type: //用户管理
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivity(FQ62UsersActivity.class, bundle);
                break;
            case R.id.ll_rgbcw_type: //RGBCW灯条设置
                showRGBCWTypeWindow();
                break;
            case R.id.tv_fk20_combine://更换FK20四路按键切换弹窗
            case R.id.iv_fk20_arrow:
                showFk20CombinePopupWindow();
                break;

            case R.id.tv_sensor_low://传感器低阈值
                BdDialogUtil.createEditTextDialog(mActivity, "请输入低阈值", "确定", "取消", "单位lux", sensorLow, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        // Stores the new low value, sends both thresholds in (dark, light) order
                        // and repaints the labels.
                        sensorLow = text;
                        sendMqttSensorSet(sensorLow, sensorHigh);
                        updateSensorUI();
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入要设置的值");
                    }
                }).show();
                break;
            case R.id.tv_sensor_high://传感器高阈值
                BdDialogUtil.createEditTextDialog(mActivity, "请输入高阈值", "确定", "取消", "单位lux", sensorHigh, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        sensorHigh = text;
                        sendMqttSensorSet(sensorLow, sensorHigh);
                        updateSensorUI();
                    }

                    @Override
                    public void onTextEmpty() {
                        BdToastUtil.show("请输入要设置的值");
                    }
                }).show();
                break;
            case R.id.tv_fk20_sleep_time://休眠时间
                // The dialog starts from fk20Bean or ce10Bean depending on the model, and "30" for
                // other models.
                String sleep = "30";
                if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                    sleep = fk20Bean.getSensor().getSleeptime();
                } else if ("0x01128714".equals(mDeviceViewBean.getModel()) || "0x01128715".equals(mDeviceViewBean.getModel())) {
                    sleep = ce10Bean.getSensor().getSleeptime();
                }
                BdDialogUtil.createEditTextDialog(mActivity, "请输入休眠时间（秒）", "确定", "取消", "最大255秒", sleep, true, EditorInfo.TYPE_CLASS_NUMBER, new BdDialogUtil.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        try {
                            // Values above 255 are rejected, so "300" only shows the maximum
                            // toast. Text that is not a number lands in the catch.
                            if (Integer.parseInt(text) > 255) {
                                BdToastUtil.show("最大值为255");
                                return;
                            }

                            if ("0x01128620".equals(mDeviceViewBean.getModel())) {
                                // FK20 sends through BusinessHandle.fk20Cap and CE10 through
                                // sendMqttSaveCap; both then save the whole bean to the cloud.
                                fk20Bean.getSensor().setSleeptime(text);
                                BusinessHandle.getInstance(mActivity).fk20Cap(mDeviceViewBean.getEpid(), fk20Bean.getKey().getNum(), fk20Bean.getKey().getCombine(), fk20Bean.getSensor().getSleeptime());
                                saveCapByHttp(fk20Bean);
                            } else if ("0x01128714".equals(mDeviceViewBean.getModel()) || "0x01128715".equals(mDeviceViewBean.getModel())) {
                                ce10Bean.getSensor().setSleeptime(text);
                                sendMqttSaveCap(ce10Bean);
                                saveCapByHttp(ce10Bean);
                            }
                        } catch (NumberFormatException e) {
                            BdToastUtil.show("请输入数字");
                        }
                    }

                    @Override
                    public void onTextEmpty() {

                    }
                }).show();
                break;
            case R.id.tv_config_action_0://第一个按键的动作设置
                bundle = new Bundle();
                if (currentBean0 != null) {
                    // Passes the pending action when one was changed, and the comma-separated
                    // action ids the picker may offer.
                    bundle.putSerializable("action_bean", currentBean0.isModifyAction() ? currentBean0.getActionBeanModify() : currentBean0.getActionBean());
                }
                bundle.putString("action_string", "1, 101, 2, 102, 3, 4, 5, 6, 7, 8, 9, 10, 11, 255");
                startActivityForResult(DevicePanelConfigActionActivity.class, bundle, REQUEST_CODE_ACTION_0);
                break;
            case R.id.tv_config_action_1://第二个按键的动作设置
                bundle = new Bundle();
                if (currentBean1 != null) {
                    bundle.putSerializable("action_bean", currentBean1.isModifyAction() ? currentBean1.getActionBeanModify() : currentBean1.getActionBean());
                }
                bundle.putString("action_string", "1, 101, 2, 102, 3, 4, 5, 6, 7, 8, 9, 10, 11, 255");
                startActivityForResult(DevicePanelConfigActionActivity.class, bundle, REQUEST_CODE_ACTION_1);
                break;
            case R.id.tv_config_scene_0://第一个按键的触发器设置
                bundle = new Bundle();
                // currentBean0 is read without a null check; updateSensorUI creates it during
                // sensor setup. Modified values win over the saved ones.
                bundle.putSerializable("key_scene_bean", currentBean0.isModifyDevice() || currentBean0.isModifyAction() ? currentBean0.getDeviceIBeanModify() : currentBean0.getDeviceIBean());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, bundle, REQUEST_CODE_SCENE_0);
                break;
            case R.id.tv_config_scene_1://第二个按键的触发器设置
                bundle = new Bundle();
                bundle.putSerializable("key_scene_bean", currentBean1.isModifyDevice() || currentBean1.isModifyAction() ? currentBean1.getDeviceIBeanModify() : currentBean1.getDeviceIBean());
                bundle.putSerializable("key_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindSceneActivity.class, bundle, REQUEST_CODE_SCENE_1);
                break;
            case R.id.tv_config_device_0://第一个按键的目标设备设置
                bundle = new Bundle();
                // The device picker also gets this sensor's gateway mac and the sensor itself.
                bundle.putSerializable("key_device_bean", currentBean0.isModifyDevice() || currentBean0.isModifyAction() ? currentBean0.getDeviceViewBeanModify() : currentBean0.getDeviceViewBean());
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_parent_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, REQUEST_CODE_DEVICE_0);
                break;
            case R.id.tv_config_device_1://第二个按键的目标设备设置
                bundle = new Bundle();
                bundle.putSerializable("key_device_bean", currentBean1.isModifyDevice() || currentBean1.isModifyAction() ? currentBean1.getDeviceViewBeanModify() : currentBean1.getDeviceViewBean());
                bundle.putString("key_gw_mac", mDeviceViewBean.getGwMac());
                bundle.putSerializable("key_parent_device_bean", mDeviceViewBean);
                startActivityForResult(PanelBindDeviceActivity.class, bundle, REQUEST_CODE_DEVICE_1);
                break;
            case R.id.ll_panel_setting://面板按键配置
                bundle = new Bundle();
                // The FK20 model also passes its key count. This screen closes after starting the
                // panel setup.
                bundle.putString("DevicePanelConfigActivikey_device_bean_epid", mDeviceViewBean.getEpid());
                if (mDeviceViewBean.getModel().equals("0x01128620")) {
                    bundle.putInt("key_fk20_num", Integer.parseInt(fk20Bean.getKey().getNum()));
                }
                startActivity(DevicePanelConfigActivity.class, bundle);
                finish();
                break;
            case R.id.ll_doorlock_setting: //ap配网
                startActivity(ApHotspotActivity.class);
                break;
            case R.id.ll_delete: //移除设备
                BdDialogUtil.textDialogBlack(mActivity, "⚠️确定要移除设备吗？", "设备移除后与其相关的场景将失效。", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The platform delete runs when the dialog's timeout of 5 fires. The
                        // device-side delete is sent right after, and its result events (4373, or
                        // 4372 followed by a timeout) also lead to the platform delete.
                        BdLoadingUtil.createIOSLoading(mActivity, "删除中", 5, false, null, new BdLoadingUtil.MyDialogListener() {
                            @Override
                            public void onTimeout() {
                                deleteDeviceFromPlatform(mDeviceViewBean.getEpid());
                            }
                        }).show();
                        sendMqttExitMesh("one", mDeviceViewBean.getEpid());
                        BdDialogUtil.cancel();
                    }
                }).show();
                break;
            case R.id.tv_save://保存设备修改后的信息
                // Saves only after a pending change, using the checked area and the current name.
                if (isModify) {
                    for (int i = 0; i < areaList.size(); i++) {
                        AreaBean areaBean = areaList.get(i);
                        if (areaBean.isChecked) {
                            modifyDeviceInfo(mDeviceViewBean.getEpid(), areaBean.floorId, areaBean.areaId, mDeviceViewBean.getName());
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        // When same-version flashing is enabled but no version record exists yet, the user has to
        // check versions first.
        if (otaSameVer && versionBean == null) {
            BdToastUtil.show("请先检查版本信息");
            return true;
        }
        switch (v.getId()) {
            case R.id.iv_ble_upgrade:
                // A forced re-flash is offered only when same-version flashing is enabled.
                // Returning true below consumes the long press, so no click follows it.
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

    private void showIrPopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_irstudy_manager, null);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceViewBean device = mDeviceViewBean;
                // For the three listed models the first sub-device with model 0x010486EA receives
                // the infrared work; otherwise the device itself does.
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
                        Bundle copyBundle = new Bundle();
                        copyBundle.putSerializable("key_device_bean", device);
                        copyBundle.putString("key_fragment", "IrCopy");
                        copyBundle.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, copyBundle);

                        break;


                    // infrared code study
                    case R.id.tv_irstudy:
                        Bundle learnBundle = new Bundle();
                        learnBundle.putSerializable("key_device_bean", device);
                        learnBundle.putString("key_fragment", "InfraredLearn");
                        learnBundle.putBoolean("is_pop", false);
                        startActivity(FullFrameLayoutActivity.class, learnBundle);

                        break;
                }

                // Every button, including cancel, closes the popup.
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


    private void updateLinux(String sn) {
        // The serial is lower-cased and the gateway's max version is requested. Success shows a
        // loading dialog with a timeout of 100.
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
        // Ctrl type "10" upgrades the "ble" image and "11" the "can" image. Other types send empty
        // values.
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
                // Sends the re-address request and starts the spinner.
                DeviceInfoDetailActivity.this.getCp40SubInfo();
            }
        });
    }


    private void jumpParent() {
        Intent intent = new Intent();
        // Hands the parent back with RESULT_JUMP_PARENT, then closes.
        intent.putExtra(KEY_PARENT_BEAN, parentDeviceViewBean);
        setResult(RESULT_JUMP_PARENT, intent);
        super.finish();
    }

    // after delete success
    private void deleteSuccess() {
        setResult(RESULT_DELETE_SUCCESS, new Intent());
        super.finish();
    }


    private void updateCanDevVersion(DeviceViewBean deviceViewBean) {
        CanUpdateDevBean canUpdateDevBean = new CanUpdateDevBean();
        // Addresses the gateway, names one epid and forces the upgrade. Progress and result come
        // back as event types 52 and 53.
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
        // The latest version is the one checkDevSoftwareVersion stored for this model; the current
        // one comes from the device reply cache.
        final String latestVer = StoreAppMember.getInstance().getLatestVer(mActivity, mDeviceViewBean.getModel());
        String currentDeviceVer = MyApplication.getInstance().getCurrentDeviceVer(mDeviceViewBean.getEpid());

        // With no latest version ("0") or no current version, nothing happens unless same-version
        // flashing is enabled. Equal versions offer a re-flash only in that mode.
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
        // The image file name is the model followed by the version and ".bin", the same name that
        // downloadFirmware writes.
        String binName = mDeviceViewBean.getModel() + latestVer + ".bin";
        String binPath = "/sdcard/FiiRee/Ble/bin/" + binName;
        new File(binPath).exists();


        // The download needs the stored session token; without it the user is asked to log in
        // again.
        String __sid = StoreAppMember.getInstance().getUserToken(mActivity);
        if (!StringUtils.isEmpty(__sid)) {
            String httpUrl = AoogeeApi.getInstance().getBaseServer(mActivity) + "/wl/file/getSoftware?__sid=" + __sid;
            downloadFirmware(httpUrl, mDeviceViewBean.getModel(), latestVer);
        } else {
            BdToastUtil.show("下载失败，请重新登录账号后再试");
        }
    }


    private void downloadFirmware(final String httpUrl, final String subType, final String version) {
        // Posts the BLE software type, model and version as JSON. OkHttp runs the callbacks off
        // the main thread, so all UI work below goes through runOnUiThread.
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

                    // the server answers an error (e.g. an expired session) as a JSON body with status 200
                    if (!response.isSuccessful() || (response.body().contentType() != null && "json".equals(response.body().contentType().subtype()))) {
                        Log.e("DeviceInfoDetailActivit", "onResponse: 下载失败 " + response.code());
                        response.close();
                        runOnUiThread(() -> BdToastUtil.show("下载失败，请重试"));
                        return;
                    }
                    File newDir = new File("/sdcard/FiiRee/Ble/bin/");
                    if (!newDir.exists()) {
                        newDir.mkdirs();
                    }
                    File file = new File("/sdcard/FiiRee/Ble/bin/" + binName);
                    inputStream = response.body().byteStream();
                    long totalLength = response.body().contentLength();
                    fileOutputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        currentLength += len;
                        // Progress is bytes so far over the declared length; 51200 of 204800 bytes
                        // gives 25.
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
                    // The saved file is read back and, when it is non-empty, flashed on the UI
                    // thread.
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
                    // Both streams are closed on every path, and close errors are only logged.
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

            // Sizes the buffer from in.available() and reads it in one call.
            bytes = new byte[in.available()];
            in.read(bytes);
            in.close();

            byte[] pBytes = new byte[2];
            byte[] vBytes = new byte[2];
            // Bytes 2–3 and 4–5 are only logged as pid and vid hex; the whole file is returned.
            System.arraycopy(bytes, 2, pBytes, 0, 2);
            System.arraycopy(bytes, 4, vBytes, 0, 2);

            String version = String.format("bin version: %s", " pid-" + Arrays.bytesToHexString(pBytes, ":") + " vid-" + Arrays.bytesToHexString(vBytes, ":"));
            Log.e("DeviceInfoDetailActivit", "readFirmware: " + version);


            Log.e("DeviceInfoDetailActivit", "readFirmware: " + binPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Any read error returns null, which downloadFirmware treats as bad firmware.
            bytes = null;
            Log.e("DeviceInfoDetailActivit", "readFirmware: " + String.format("bin version: %s", "null"));
            Log.e("DeviceInfoDetailActivit", "readFirmware: file error");
        }

        return bytes;
    }


	

	class SceneAreaAdapter extends BaseQuickAdapter<AreaBean, BaseViewHolder> {
		public SceneAreaAdapter(int layoutResId, List<AreaBean> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, AreaBean item) {
			// Shows "floor - area" only when the home has more than one floor. The checked entry
			// is orange.
			holder.setText(R.id.tv, IndexUtil.getFloorList().size() > 1 ? item.floorName + " - " + item.areaName : item.areaName);
			if (item.isChecked) {
				holder.setTextColorRes(R.id.tv, R.color.orange);
			} else {
				holder.setTextColorRes(R.id.tv, R.color.white);
			}
		}
	}

	/**
	 * 修改设备名称
	 */
	private void showModifyDeviceNameWindow() {
		myDialog = BdDialogUtil.createEditTextDialog(mActivity, "编辑设备名称", "确定", "取消", "请输入设备名称", mDeviceViewBean.getName(), new BdDialogUtil.EditTextListener() {
			@Override
			public void onConfirm(String text) {
				// The new name is saved with the checked area; when no area is checked, nothing is
				// sent.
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
		// Opens nothing while another shared popup is showing.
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
				// Clears the first other checked entry; only one can be checked, so one pass is
				// enough.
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
				// isSub is true only when the device has sub-lights and every indexed one shares
				// the device's current zone. Two sub-lights in that zone send "1"; a device with
				// none sends an empty value.
				boolean result = true;
				List<SLightBean> deviceList = IndexUtil.getEpidFindSubLightList(mDeviceViewBean.getEpid());
				if (deviceList.size() > 0) {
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
		// The arrow points up while the popup is open; the dismiss listener turns it back.
		ivArrow.setImageResource(R.mipmap.icon_scene_add_up);

		qpw.showAsDropDown(findView(R.id.tv_area_name));
	}



	/**
	 * 蓝牙设备升级
	 *
	 */
	 final void bleOTA(final DeviceViewBean deviceViewBean, final byte[] firmware) throws NullPointerException {
		// Loads mesh data the same way initData does and sets up the mesh network before the
		// firmware is checked.
		showLoading("安装中", 100);
		String gwMac = deviceViewBean.getGwMac();
		MeshInfo meshInfo;
		if (CommonToolUtils.isBleConnect()) {
			LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
			meshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
		} else {
			meshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, gwMac);
		}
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
		// Scans the first network key for any non-zero byte; the app key is checked the same way
		// below.
		boolean isNetworkKeyEmpty = true;
		List<MeshNetKey> netKeyList = meshInfo.meshNetKeyList;
		byte[] netKey = netKeyList.get(0).key;
		int i = 0;
		int netKeyLength = netKey.length;
		while (true) {
			if (i < netKeyLength) {
				if (netKey[i] != 0) {
					isNetworkKeyEmpty = false;
					break;
				}
				i++;
			} else {
				break;
			}
		}
		boolean isAppKeyEmpty = true;
		byte[] appKey = meshInfo.appKeyList.get(0).key;
		int j = 0;
		int appKeyLength = appKey.length;
		while (true) {
			if (j < appKeyLength) {
				if (appKey[j] != 0) {
					isAppKeyEmpty = false;
					break;
				}
				j++;
			} else {
				break;
			}
		}
		// When both keys are all zero, the stored data is reported as malformed and the dialog
		// closes. Otherwise the keys are compared with MeshInfo.netWorkKeyStr and appKeyStr, and a
		// match offers a re-fetch through reacquireMeshInfo.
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
		if (isStart) {
			stopAnimation(ivCheckUpdate);
		} else {
			startAnimation(ivCheckUpdate);
		}

		// The hex etype 0xFD takes the gateway path; everything else takes the device path.
		int ctrlType = Integer.valueOf(mDeviceViewBean.getEtype(), 16);
		if (ctrlType == 0xFD) {
			queryDeviceVersion(mDeviceViewBean.getEpid());
			AoogeeApi.getInstance().getDevVersionList(mActivity, mDeviceViewBean.getGwMac(), new RequestCallBack() {
				@Override
				public void onSuccess(String code, Object obj) throws Exception {
					GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) obj;
					if ("0".equals(getDevVersionListRes.getStatus())) {
						for (int i = 0; i < getDevVersionListRes.getVersionList().size(); i++) {
							GetDevVersionListRes.VersionListBean item = getDevVersionListRes.getVersionList().get(i);
							// Only the entry whose sn equals the gateway mac is used. An icon
							// turns red when the current version differs from the max version.
							if (mDeviceViewBean.getGwMac().equals(item.getSn())) {
								versionBean = item;
								updateVersionUI(versionBean.getVersion());
								if (mDeviceViewBean.getCtrlType().equals("10")) {
									if (StringUtils.isEmpty(versionBean.getBleVersion())) {
										tvGatewayBleVersion.setText("无信息");
									} else {
										tvGatewayBleVersion.setText(versionBean.getBleVersion());
									}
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
			// The HTTP version check runs only for offline devices or ctrl type "11"; online BLE
			// devices rely on the device reply (type 4375).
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
								if (CommonToolUtils.compareVersion(deviceVersion, current) < 0) {
									//如果获取的版本低于缓存版本使用缓存版本，反之使用接口版本
									deviceVersion = current;
								}
								String maxDeviceVersion = versionBean.getMaxVersion();
								// The max version is cached per epid so the CAN upgrade click can
								// compare it.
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
		// Starts the spinner and schedules its stop after about two seconds, independent of the
		// request.
		startAnimation(ivCheckOtherUpdate);
		stopAnimation(ivCheckOtherUpdate);
		AoogeeApi.getInstance().getDevVersionList(mActivity, gwMac, new RequestCallBack() {
			@Override
			public void onSuccess(String code, Object obj) throws Exception {
				GetDevVersionListRes getDevVersionListRes = (GetDevVersionListRes) obj;
				if ("0".equals(getDevVersionListRes.getStatus())) {
					// Each entry overwrites versionBean and the labels, so the last entry wins,
					// and this also replaces the record the gateway upgrade uses.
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



	private void startAnimation(ImageView iv) {
		Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.round_rotate);
		// The spin is stopped about two seconds later by the scheduled stopAnimation below, so a
		// check never spins longer than that.
		operatingAnim.setRepeatMode(ValueAnimator.INFINITE);
		iv.startAnimation(operatingAnim);
		stopAnimation(iv);
		isStart = true;
	}



	@Override
	protected void stopAnimation(final ImageView iv) {
		// Each call replaces rStopAnimation, and the posted runnable also clears isStart.
		mHandler.postDelayed(rStopAnimation = new Runnable() {
			@Override
			public void run() {
				iv.clearAnimation();
				isStart = false;
			}
		}, 2000);
	}


    private void updateRgbcwType(String ctype) {
        // "24": colour temperature mode, "30": colour temperature + RGB mode
        switch (ctype) {
            case "24":
                tvRGBCWName.setText("色温模式");
                break;
            case "30":
                tvRGBCWName.setText("色温+RGB模式");
                break;
            default:
                tvRGBCWName.setText("默认模式");

        }
    }




    private void updateRhythmType() {
        // Only "1" shows the switch on.
        if ("1".equals(rhythmType)) {
            ivRhythm.setImageResource(R.mipmap.icon_switch_on_orange);
        } else {
            ivRhythm.setImageResource(R.mipmap.icon_switch_off);
        }

    }


    private void showRGBCWTypeWindow() {


        List<String> list = new ArrayList<>();

        // Offers ctype "24" and "30"; the label changes only after the cloud accepts the choice.
        list.add("24");
        list.add("30");

        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_orange_border_fullwidth_arrow, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        RGBCWTypeAdapter adapter = new RGBCWTypeAdapter(R.layout.item_scene_area, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String data = (String) adapter.getItem(position);
                Log.i("DeviceInfoDetailActivit", "onItemClick: " + data);
                updateRgbcwTypeByHttp(data);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivRGBCWArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivRGBCWArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(findView(R.id.ll_rgbcw_type));
    }




    private void showFS20TypePopupWindow() {
        List<SensorConditionBean> list = new ArrayList<>();
        // val "0" is the built-in sensor and "1" the external one; the choice is sent with the
        // current power and settings.
        SensorConditionBean cb = new SensorConditionBean("0","内置温度传感器（默认）","0");
        SensorConditionBean cb1 = new SensorConditionBean("1","外置温度传感器","1");
        list.add(cb);
        list.add(cb1);

        if (qpw != null && qpw.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        SensorTypeAdapter adapter = new SensorTypeAdapter(R.layout.item_text, list);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // The decoration is added only to a list that has none yet.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                SensorConditionBean bean = (SensorConditionBean) adapter.getItem(position);

                sendFS20TypeCap(bean.val,fs20Bean.getBreaker().getStandbypower(),fs20Bean.getEc());
                saveFS20CapByHttp(bean.val,fs20Bean.getBreaker().getStandbypower(),fs20Bean.getEc());

                qpw.dismiss();


            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示条件对话框
     */
    private void showConditionPopupWindow() {


        if (qpw != null && qpw.isShowing()) {
            return;
        }

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);


        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        SensorConditionAdapter adapter = new SensorConditionAdapter(R.layout.item_text, conditionList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpaceItemDecoration(8));
        }
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                SensorConditionBean bean = (SensorConditionBean) adapter.getItem(position);
                // Sends the condition's val as the condition oid. The repaint uses the cache, and
                // the modified flag then rebinds both keys.
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "11", bean.val);
                updateSensorUI();
                checkModifySensor(true);
                qpw.dismiss();
            }
        });

        qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        qpw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivConditionArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivConditionArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpw.showAsDropDown(tvCondition);
    }

    private void showKeepTimePopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_sensor_keep_time, null);


        // Uses a local popup, so the shared qpw check does not stop it opening twice.
        QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setAnimationStyle(R.style.animUp)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(qpw);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }

            }
        });

        // Each preset sends its seconds as keep-time oid "10", updates the label, and marks the
        // sensor modified, which rebinds both keys.
        view.findViewById(R.id.time_30s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "30");
                tvKeepTime.setText("有人30S");
                checkModifySensor(true);
            }
        });
        view.findViewById(R.id.time_60s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "60");
                tvKeepTime.setText("有人60S");
                checkModifySensor(true);
            }
        });
        view.findViewById(R.id.time_120s).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qpw.isShowing()) {
                    qpw.dismiss();
                }
                sendMqttControlDevMsg(mDeviceViewBean.getEpid(), "10", "120");
                tvKeepTime.setText("有人120S");
                checkModifySensor(true);
            }
        });

        qpw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }


    private void showDoIconPopupWindow() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);


        QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(view)
                .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .create();
        popOutShadow(qpw);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        DoIconAdapter adapter = new DoIconAdapter(R.layout.item_do_icon, mDoIconList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                DoIconBean bean = (DoIconBean) adapter.getItem(position);
                // The icon changes on screen right away; the cloud save follows.
                currentDoIconBean = bean;
                updateDoIcon();
                modifyDeviceDoIcon(bean);
                qpw.dismiss();
            }
        });
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    private void modifyDeviceInfo(String eiid, String floorId, String areaId, String name) {
        // Saves without the sub-device flag.
        modifyDeviceInfo(eiid, floorId, areaId, name, false);
    }

    private void modifyDeviceInfo(String eiid, String floorId, String areaId, final String name, boolean isSub) {


        // isSub sends "1"; otherwise an empty value is sent.
        AoogeeApi.getInstance().modifyDeviceInfo(mActivity, eiid, areaId, name, "", isSub ? "1" : "", new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                OnlyEpidResBean resBean = (OnlyEpidResBean) result;
                if ("0".equals(resBean.getStatus())) {
                    BdToastUtil.show("保存成功");
                    // On success the pending-change flag clears and the name, floor and zone are
                    // copied into the bean from IndexUtil lookups by id.
                    checkModify(false);
                    tvDeviceName.setText(name);
                    tvTitle.setText(name);

                    mDeviceViewBean.setName(name);

                    FloorBean currentFloorBean = IndexUtil.getFloorBeanByFloorId(floorId);
                    mDeviceViewBean.setFloorId(currentFloorBean.getId());
                    mDeviceViewBean.setFloorName(currentFloorBean.getName());
                    ZoneBean currentZoneBean = IndexUtil.getZoneBeanByZoneId(areaId);
                    mDeviceViewBean.setZoneId(currentZoneBean.getId());
                    mDeviceViewBean.setZoneName(currentZoneBean.getName());


                    // Hands the epid back to the caller, notifies other screens with type 23, and
                    // syncs the "app" XML for the gateway.
                    Intent intent = new Intent();
                    intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                    setResult(RESULT_OK, intent);
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));


                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app", mDeviceViewBean.getGwMac(), null);


                } else {
                    BdToastUtil.show(resBean.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });

    }

    private void modifyDeviceDoIcon(final DoIconBean iconBean) {


        AoogeeApi.getInstance().modifyDeviceIcon(mActivity, mDeviceViewBean.getEpid(), iconBean.getVal(), new RequestCallBack() {
            @Override
            public void onSuccess(String requestCode, Object result) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) result;
                // The saved icon is published with type 23 and the "app,dev" XML is synced.
                if ("0".equals(entityBase222.getStatus())) {
                    BdToastUtil.show("保存成功");
                    currentDoIconBean = iconBean;
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));

                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);


                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String requestCode, Object result) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    class DoIconAdapter extends BaseQuickAdapter<DoIconBean, BaseViewHolder> {

        public DoIconAdapter(int layoutResId, @Nullable List<DoIconBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DoIconBean item) {
            helper.setImageResource(R.id.iv, item.getImgPath());
            helper.setText(R.id.tv, item.getDeviceName());
        }
    }


    class SensorTypeAdapter extends BaseQuickAdapter<SensorConditionBean, BaseViewHolder> {

        public SensorTypeAdapter(int layoutResId, @Nullable List<SensorConditionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SensorConditionBean item) {
            helper.setText(R.id.tv, item.name);

        }
    }

    class RGBCWTypeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public RGBCWTypeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // "24" shows the colour-temperature label, "30" the colour-temperature plus RGB label,
            // and any other value the default label, matching updateRgbcwType.
            helper.setText(R.id.tv, !item.equals("24")
                    ? !item.equals("30") ? "默认模式" : "色温+RGB模式"
                    : "色温模式");

        }
    }


    class WiringModeAdapter extends BaseQuickAdapter<WiringModeBean, BaseViewHolder> {

        public WiringModeAdapter(int layoutResId, List<WiringModeBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, WiringModeBean item) {
            helper.setText(R.id.tv, item.getName());
            // Selected modes are orange, the rest white.
            if (item.isSelected()) {
                helper.setTextColorRes(R.id.tv, R.color.orange);
            } else {
                helper.setTextColorRes(R.id.tv, R.color.white);
            }
        }
    }
    private void showWiringModePopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black, null);

        final QuickPopupWindow qpw = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(qpw);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        final WiringModeAdapter adapter = new WiringModeAdapter(R.layout.item_text, DeviceConfigUtils.getWiringModeByModel(mDeviceViewBean.getModel()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                WiringModeBean wmb = (WiringModeBean) adapter.getItem(position);
                tvWiringMode.setText(wmb.getName());

                // Walks wiring type i together with switch row i and stops at the shorter of the
                // two lists.
                for (int i = 0; i < wmb.getTypes().length; i++) {
                    if (mDoList.size()>0 && i<mDoList.size()) {
                        PanelDoBean bean = mDoList.get(i);
                        DeviceViewBean tempDevice = IndexUtil.getDeviceByEpid(bean.getId());
                        if (tempDevice != null) {
                            int type = wmb.getTypes()[i];

                            // Model 0x010C8602 sends the mode for the panel itself and then sets
                            // visibility for all rows from a table: type 0 hides row 0, types 1
                            // and 2 hide rows 1 and 2, and other types hide all three.
                            if (mDeviceViewBean.getModel().equals("0x010C8602")) {
                                sendLightCap(mDeviceViewBean.getEpid(),mDeviceViewBean.getModel(),String.valueOf(type));
                                boolean hiddens[] = null;
                                switch (type) {
                                    case 0:
                                        hiddens = new boolean[]{true, false, false};
                                        break;
                                    case 1:
                                    case 2:
                                        hiddens = new boolean[]{false, true, true};
                                        break;
                                    case 3:
                                    default:
                                        hiddens = new boolean[]{true, true, true};
                                        break;
                                }

                                for (int j = 0; j < mDoList.size(); j++) {
                                    PanelDoBean b = mDoList.get(j);
                                    modifyDeviceHidden(b.getId(), hiddens[j]);
                                }
                            } else {
                                //如果类型是0，就用另外一套开关的展示逻辑
                                sendLightCap(bean.getId(), tempDevice.getModel(), String.valueOf(type));

                                if (type == 0) {
                                    if ("0".equals(tempDevice.getHidden())){
                                        modifyDeviceHidden(bean.getId(), true);
                                        bean.setSelected(false);
                                    }
                                }else{
                                    //不是0,就是要保存展示状态了
                                    if ("1".equals(tempDevice.getHidden())){
                                        modifyDeviceHidden(bean.getId(), false);
                                        bean.setSelected(true);
                                    }
                                }
                            }

                            //http保存也要发送一个新的类型接着之前的创建一个新的接受类型
                            AoogeeApi.getInstance().saveCapHttp(mActivity,bean.getId(), new OnlyTypeBean(String.valueOf(type)), new RequestCallBack() {
                                @Override
                                public void onSuccess(String uri, Object obj) throws Exception {
                                    EntityBase222 eb = (EntityBase222) obj;
                                    if ("0".equals(eb.getStatus())) {
                                        if (!CommonToolUtils.isBleConnect()){
                                            BdToastUtil.show("保存成功");
                                        }
                                    }else {
                                        BdToastUtil.show("云端保存失败");
                                    }
                                }

                                @Override
                                public void onFailure(String uri, Object obj) {

                                }

                                @Override
                                public void onNetworkError() {

                                }
                            });
                        }
                    }
                }

                // Joins the types into the dim value, so types {1,0,2} give "102".
                int[] types = wmb.getTypes();
                StringBuffer b = new StringBuffer();
                for (int i = 0; i < types.length; i++) {
                    b.append(types[i]);
                }

                // 0x01128715 saves through ce10Bean; other models save dim mode and value as a
                // wiring cap.
                if (mDeviceViewBean.getModel().equals("0x01128715")){
                    ce10Bean.setDimValue(b.toString());
                    ce10Bean.setDimMode(wmb.getDimMode());
                    saveCapByHttp(ce10Bean);
                }else {
                    // 保存调光的配置
                    String dimMode = wmb.getDimMode();
                    String dimValue = b.toString();
                    savePanelWiringByHttp(mDeviceViewBean.getEpid(), dimMode, dimValue);
                }
                qpw.dismiss();
            }
        });
        qpw.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void showFk20CombinePopupWindow() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_left_arrow, null);

        final QuickPopupWindow popupWindow = new QuickPopupWindow.Builder(mActivity)
                .setView(popView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        popOutShadow(popupWindow);
        RecyclerView recyclerView = popView.findViewById(R.id.recyclerView);
        final DoIconAdapter adapter = new DoIconAdapter(R.layout.item_do_icon, mDoIconList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                DoIconBean dib = (DoIconBean) adapter.getItem(position);

                // fk20Bean.setKey takes the chosen value. The key count and combine read back from
                // it are sent, then the bean and the icon are saved to the cloud.
                fk20Bean.setKey(dib.getVal());
                BusinessHandle.getInstance(mActivity).fk20Cap(mDeviceViewBean.getEpid(),
                        fk20Bean.getKey().getNum(),
                        fk20Bean.getKey().getCombine(),
                        fk20Bean.getSensor().getSleeptime());

                //http保存也要发送一个新的类型接着之前的创建一个新的接受类型
                saveCapByHttp(fk20Bean);

                //保存到云端
                saveFK20IconByHttp(dib.getVal());

                popupWindow.dismiss();
            }
        });
        // This listener replaces the one that popOutShadow set, so it restores the window alpha
        // itself.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
                ivFk20Arrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });
        ivFk20Arrow.setImageResource(R.mipmap.icon_scene_add_up);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
    private void queryDeviceVersion(String epid) {
        // The reply arrives as event type 4375.
        BusinessHandle.getInstance(mActivity).queueVersion(epid);
    }

    private void sendMqttControl(String data, String devId, String CMD) {
        // Every request bean in this class goes out as bus event type 4609.
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttDeviceTest(data, devId, CMD);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttControlDevMsg(String oid, String value) {
        // Uses this screen's device as the target.
        sendMqttControlDevMsg(mDeviceViewBean.getEpid(), oid, value);
    }

    private void sendMqttControlDevMsg(String epid, String oid, String value) {
        BusinessHandle.getInstance(mActivity).controlDevMsg(epid, oid, value);
    }
    /**
     * 发送绑定消息
     *
     * @param pid       面板的设备ID
     * @param aid       目标设备ID
     * @param keyId     按钮ID
     * @param lineState 回路状态，默认255保持默认不改变
     */
    public void sendMqttBindDevice(String pid, String aid, String keyId, String lineState) {
        // BusinessHandle takes the key id before the target id, unlike this method's parameter
        // order.
        BusinessHandle.getInstance(mActivity).bindDevMsg(pid, keyId, aid, lineState);
    }


    /**解绑面板按钮
     * @param pbb 面板的按钮
     */
    public void unbindPanelKey(PanelBtnBean pbb) {
        // Sends target "1" with state "255" for the key, the same message that sameGatewaySave
        // sends for action 255.
        if ("0".equals(pbb.getKeyId())){
            sendMqttBindDevice(mDeviceViewBean.getEpid(),"1", "0", "255" );
        }else if ("1".equals(pbb.getKeyId())) {
            sendMqttBindDevice(mDeviceViewBean.getEpid(),"1", "1","255" );
        }
    }

    /**
     * 发送绑定场景消息
     *
     * @param pid       面板的设备ID
     * @param sceneEpid 场景所在的设备ID
     * @param sceneId   场景ID
     * @param keyId     按钮ID
     */
    public void sendMqttBindScene(String pid, String sceneEpid, String sceneId, String keyId) {
        // BusinessHandle takes the key id before the scene fields.
        BusinessHandle.getInstance(mActivity).bindSceneMsg(pid, keyId, sceneEpid, sceneId);
    }

    public void sendLightCap(String epid, String model,String type) {
        BusinessHandle.getInstance(mActivity).fp10Cap(epid, model,type);
    }

    public void sendFS20TypeCap(String type,String power, FS20TypeBean.EcBean ecBean) {
        // Builds a fresh bean but shares the caller's ec object with it.
        FS20TypeBean typeBean = new FS20TypeBean();
        typeBean.getTemp().setType(type);
        typeBean.getBreaker().setStandbypower(power);
        typeBean.setEc(ecBean);
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttFS20Capacity(mDeviceViewBean.getEpid(), mDeviceViewBean.getModel(), typeBean);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }
    /**
     * 发送获取空调网关子设备的信息
     */
    private void getDeviceSubInfo() {
        // The spinner stops on event type 4370.
        startAnimation(ivAirConGatewayRefresh);
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(mDeviceViewBean.getEpid());
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    /**
     * 发送获取cp40子设备的信息
     */
    private void getCp40SubInfo() {
        startAnimation(ivCp40Sub);
        // Uses the same builder as the air-conditioner sub-device query, with the extra "readd"
        // argument.
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttAirConSubInfo(mDeviceViewBean.getEpid(),"readd");
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttStopOta() {
        // Cancels the "can" upgrade on the gateway.
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getCancelOta(mDeviceViewBean.getGwMac(), "can");
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }

    private void sendMqttSensorQuery() {
        // Asks the gateway for the threshold op; the reply arrives as type 4432.
        MqttBleOnlyEpidBean bean = new MqttBleOnlyEpidBean();
        bean.setEpid(mDeviceViewBean.getEpid());
        bean.setOp("threshold");
        bean.setCtrlType("ble");

        MqttBleRequestBase bean1 = MqttTools.getInstance(mActivity).getCustomMqtt(mDeviceViewBean.getGwMac(), "get", "device", bean);
        EventBus.getDefault().post(new MessageEvent(4609, bean1));
    }
    private void sendMqttSensorSet(String dark, String light) {
        // Sends dark as the low threshold and light as the high one.
        MqttFs10ThresholdBean bean = new MqttFs10ThresholdBean();
        bean.setOp("threshold");
        bean.setCtrlType("ble");
        bean.setEpid(mDeviceViewBean.getEpid());
        bean.setDarkVal(dark);
        bean.setLightVal(light);
        MqttBleRequestBase bean1 = MqttTools.getInstance(mActivity).getCustomMqtt(mDeviceViewBean.getGwMac(), "set", "device", bean);
        EventBus.getDefault().post(new MessageEvent(4609, bean1));
    }

    private void sendMqttExitMesh(String gwmac, String epid) {
        // Only the epid is passed on to BusinessHandle.deleteDevice.
        BusinessHandle.getInstance(mActivity).deleteDevice(epid);
    }

    private void sendMqttQueryCap(String epid) {
        // Skips devices missing from the index.
        DeviceViewBean device = IndexUtil.getDeviceByEpid(epid);
        if (device != null) {
            MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttQueryCap(epid,device.getModel() );
            EventBus.getDefault().post(new MessageEvent(4609, bean));
        }
    }

    private void sendMqttSaveCap(Object cb) {
        MqttBleRequestBase bean = MqttTools.getInstance(mActivity).getMqttSaveCap(mDeviceViewBean.getEpid(), mDeviceViewBean.getModel(), cb);
        EventBus.getDefault().post(new MessageEvent(4609, bean));
    }
    /**
     * 保存 CE10,FK20的设置参数
     */
    private void saveCapByHttp(Object cb) {
        AoogeeApi.getInstance().saveCapHttp(mActivity, mDeviceViewBean.getEpid(),cb, new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                EntityBase222 entityBase = (EntityBase222) obj;
                // On success the matching panel repaints, and FK20 also posts event type 4387.
                if ("0".equals(entityBase.getStatus())){
                    BdToastUtil.show("保存成功");
                    String model = mDeviceViewBean.getModel();
                    if ("0x01128620".equals(model)){
                        updateFk20UI();
                        EventBus.getDefault().post(new MessageEvent(4387, null));
                    }else if ("0x01128714".equals(model) || "0x01128715".equals(model)){
                        updateCE10();
                    }
                }else {
                    BdToastUtil.show("保存失败: "+entityBase.getMsg());
                }
            }

            @Override
            public void onFailure(String uri, Object obj) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 获取FK20的设置参数
     */
    private void getFK20CapByHttp() {
        AoogeeApi.getInstance().getFK20Cap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                GetFK20CapResBean entityBase = (GetFK20CapResBean) obj;
                if ("0".equals(entityBase.getStatus())){
                    // fk20Bean or ce10Bean must exist first; initFk20Panel and initCE10Panel
                    // create them before calling this.
                    try{
                        String model = mDeviceViewBean.getModel();
                        if ("0x01128620".equals(model)){
                            fk20Bean.getKey().setNum(entityBase.getCap().getKey().getNum());
                            fk20Bean.getKey().setCombine(entityBase.getCap().getKey().getCombine());
                            fk20Bean.getSensor().setSleeptime(entityBase.getCap().getSensor().getSleeptime());
                            updateFk20UI();
                        }else if ("0x01128714".equals(model) || "0x01128715".equals(model)){
                            ce10Bean.getSensor().setSleeptime(entityBase.getCap().getSensor().getSleeptime());
                            ce10Bean.setDimMode(entityBase.getCap().getDimMode());
                            ce10Bean.setDimValue(entityBase.getCap().getDimValue());
                            updateCE10();
                        }
                    }catch (NullPointerException e){
                        //缺少字段时忽略
                    }



                }
            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 保存fk20 IconId
     */
    private void saveFK20IconByHttp(String iconId) {
        AoogeeApi.getInstance().modifyDeviceIcon(mActivity, mDeviceViewBean.getEpid(), iconId, new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                OnlyEpidResBean bean = (OnlyEpidResBean) obj;
                // On success other screens are told with type 23 and the XML is synced.
                if ("0".equals(bean.getStatus())){
                    //设置后更新本地的device
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));//更新UI
                    //更新成功后本地有新的更改
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity,"app,dev", mDeviceViewBean.getGwMac(),null);
                }

            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void getFS20CapByHttp() {
        AoogeeApi.getInstance().getFS20Cap(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack(){
            @Override
            public void onSuccess(String uri, Object obj) throws Exception {
                GetFS20CapResBean entityBase = (GetFS20CapResBean) obj;
                if ("0".equals(entityBase.getStatus())){
                    // Copies type, power, auto-off and temperature limit into fs20Bean, then
                    // repaints.
                    String type = entityBase.getCap().getTemp().getType();
                    String standbypower = entityBase.getCap().getBreaker().getStandbypower();
                    fs20Bean.getTemp().setType(type);
                    fs20Bean.getBreaker().setStandbypower(standbypower);

                    String autoOffState = entityBase.getCap().getEc().getAutoOff().getEnable();
                    fs20Bean.getEc().getAutoOff().setEnable(autoOffState);

                    String tempLimitEnable = entityBase.getCap().getEc().getTempLimit().getEnable();
                    String tempLimitValue = entityBase.getCap().getEc().getTempLimit().getVal();

                    fs20Bean.getEc().setTempLimit(new FS20TypeBean.EcBean.TempLimitBean(tempLimitEnable, tempLimitValue));

                    updateFs20UI();
                }
            }

            @Override
            public void onFailure(String uri, Object obj) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void saveFS20CapByHttp(String val, String power, FS20TypeBean.EcBean ecBean) {
        // The request uses a copy. fs20Bean takes the values only after the cloud accepts them,
        // while the device command was already sent by the caller.
        FS20TypeBean bean = new FS20TypeBean(val, power, ecBean.getAutoOff().getEnable(), ecBean.getTempLimit().getEnable(), ecBean.getTempLimit().getVal());
        AoogeeApi.getInstance().saveCapHttp(mActivity, mDeviceViewBean.getEpid(), bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                if ("0".equals(bean.getStatus())) {
                    fs20Bean.getTemp().setType(val);
                    fs20Bean.getBreaker().setStandbypower(power);
                    fs20Bean.setEc(ecBean);
                    BdToastUtil.show("保存成功");
                    updateFs20UI();
                } else {
                    BdToastUtil.show("云端保存失败");
                }
            }

            @Override
            public void onFailure(String code, Object object) {

            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    private void getRhythmCapByHttp(String epid) {
        AoogeeApi.getInstance().getRhythmCap(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                GetRhythmCapResBean bean = (GetRhythmCapResBean) object;
                // A non-zero status reads as off and repaints. Failures set off without
                // repainting.
                if ("0".equals(bean.getStatus())) {
                    String type = bean.getCap().getRhythm().getType();
                    rhythmCapBean.getRhythm().setType(type);
                    rhythmType = rhythmCapBean.getRhythm().getType();
                } else {
                    rhythmType = "0";
                }
                updateRhythmType();
            }

            @Override
            public void onFailure(String code, Object object) {
                rhythmType = "0";
            }

            @Override
            public void onNetworkError() {
                rhythmType = "0";
            }
        });
    }

    private void saveNodeRhythmHttp(String type) {
        // The loading dialog closes on every outcome below.
        showLoading();
        AoogeeApi.getInstance().rhythmSaveNode(this, type, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 entityBase = (EntityBase222) object;
                // On success the type is stored on the bean and the device, and this epid is added
                // to the rhythm light list once or removed from it.
                if ("0".equals(entityBase.getStatus())) {
                    rhythmCapBean.getRhythm().setType(type);
                    rhythmType = rhythmCapBean.getRhythm().getType();
                    mDeviceViewBean.setRhythmType(rhythmType);
                    if ("1".equals(type)) {
                        if (!rhythmBean.getLightEpids().contains(mDeviceViewBean.getEpid())) {
                            rhythmBean.getLightEpids().add(mDeviceViewBean.getEpid());
                        }
                    } else {
                        rhythmBean.getLightEpids().remove(mDeviceViewBean.getEpid());
                    }
                    BdToastUtil.show("保存成功");
                } else if ("-5".equals(entityBase.getStatus())) {
                    BdToastUtil.show("未配置节律，请先配置节律");
                } else if ("-6".equals(entityBase.getStatus())) {
                    BdToastUtil.show("节律未开启");
                } else {
                    BdToastUtil.show("云端保存失败");
                }
                updateRhythmType();
                dialogDismiss();
            }

            @Override
            public void onFailure(String code, Object object) {
                dialogDismiss();
                BdToastUtil.show("保存失败");
            }

            @Override
            public void onNetworkError() {
                dialogDismiss();
                BdToastUtil.show("云端保存失败");
            }
        });
    }

    /**
     * rgbcw类型更改时的更新
     */
    private void updateRgbcwTypeByHttp(String ctype) {
        AoogeeApi.getInstance().modifyRgbcwType(mActivity, mDeviceViewBean.getEpid(), ctype, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                // The label changes only on success; the ctype change is then published and the
                // XML synced.
                if ("0".equals(bean.getStatus())) {
                    BdToastUtil.show("保存成功");
                    updateRgbcwType(ctype);
                    //发射设备ctype更改的通知
                    EventBus.getDefault().post(new MessageEvent(23, mDeviceViewBean));
                    // 同步xml
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                }
            }

            @Override
            public void onFailure(String code, Object object) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private void updateVersionUI(String version) {
        // "v0.0", in any letter case, shows the failure label.
        if (version.equalsIgnoreCase("v0.0")) {
            tvFirmwareInfo.setText("获取版本失败");
        } else {
            tvFirmwareInfo.setText(version);
        }
        stopAnimation(ivCheckUpdate);
    }

    private void getSensorData() {
        AoogeeApi.getInstance().getPanelList(mActivity, mDeviceViewBean.getEpid(), new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                PanelListResBean bean = (PanelListResBean) object;
                List<PanelUpdateReqBean> keypadList = bean.getKeypadList();
                // Entry index "1" fills currentBean1 and "0" fills currentBean0. Each entry sets
                // originalSameGateway, so the last entry decides it.
                for (int i = 0; i < keypadList.size(); i++) {
                    PanelUpdateReqBean pb = keypadList.get(i);
                    PanelBtnBean pbb = new PanelBtnBean("传感器", "0");
                    if ("1".equals(keypadList.get(i).getIndex())) {
                        currentBean1 = pbb;
                        pbb.setKeyId("1");
                    }
                    if ("0".equals(keypadList.get(i).getIndex())) {
                        currentBean0 = pbb;
                        pbb.setKeyId("0");
                    }
                    pbb.setName(pb.getName());
                    pbb.setActionBean(CommonToolUtils.getActionBeanById(Integer.parseInt(pb.getAction())));
                    String actor = pb.getActor();
                    // Action 11 binds a scene: without dst it is looked up on this gateway by
                    // actor, otherwise on the dst device. Action 255 has no target. Any other
                    // action uses actor as a device epid.
                    if (Integer.parseInt(pb.getAction()) == 11) {
                        DeviceIBean sceneBean;
                        if (StringUtils.isEmpty(pb.getDst())) {
                            sceneBean = IndexUtil.getSceneByMacVal(mDeviceViewBean.getGwMac(), actor);
                            pbb.setSameGateway(true);
                        } else {
                            sceneBean = IndexUtil.getSceneByEpidVal(pb.getDst(), actor);
                            pbb.setSameGateway(false);
                        }
                        if (sceneBean != null) {
                            pbb.setDeviceIBean(sceneBean);
                            DeviceViewBean dvb = IndexUtil.getDeviceByEpid(sceneBean.getEpid());
                            originalSameGateway = mDeviceViewBean.getGwMac().equals(dvb.getGwMac());
                        }
                    } else if (Integer.parseInt(pb.getAction()) == 255) {
                        originalSameGateway = true;
                    } else {
                        DeviceViewBean dvb = IndexUtil.getDeviceByEpid(actor);
                        if (dvb != null) {
                            pbb.setDeviceViewBean(dvb);
                            pbb.setSameGateway(mDeviceViewBean.getGwMac().equals(dvb.getGwMac()));
                            originalSameGateway = mDeviceViewBean.getGwMac().equals(dvb.getGwMac());
                        }
                    }
                }
                updateSensorUI();
                updateSensorDeviceUI();
                updateSensorSceneUI();
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    private void updateSensorUI() {
        // Creates a default bean when none is loaded. Action 11 shows the scene row, 255 shows
        // neither row, and all others show the device row.
        if (currentBean1 == null) currentBean1 = new PanelBtnBean("传感器", "1");
        // 第一个键
        tvConfigAction1.setText(currentBean1.getActionBean().getActionName());
        if (currentBean1.getActionBean().getActionId() == 11) {
            llScene1.setVisibility(View.VISIBLE);
            llDevice1.setVisibility(View.GONE);
        } else if (currentBean1.getActionBean().getActionId() == 255) {
            llScene1.setVisibility(View.GONE);
            llDevice1.setVisibility(View.GONE);
        } else {
            llDevice1.setVisibility(View.VISIBLE);
            llScene1.setVisibility(View.GONE);
        }
        //第二个键
        if (currentBean0 == null) currentBean0 = new PanelBtnBean("传感器", "0");
        tvConfigAction0.setText(currentBean0.getActionBean().getActionName());
        if (currentBean0.getActionBean().getActionId() == 11) {
            llScene0.setVisibility(View.VISIBLE);
            llDevice0.setVisibility(View.GONE);
        } else if (currentBean0.getActionBean().getActionId() == 255) {
            llScene0.setVisibility(View.GONE);
            llDevice0.setVisibility(View.GONE);
        } else {
            llDevice0.setVisibility(View.VISIBLE);
            llScene0.setVisibility(View.GONE);
        }
        // The labels use the current thresholds; the condition text follows the cached condition
        // oid.
        tvSensorLow.setText(String.format("低阈值：%s", sensorLow));
        tvSensorHigh.setText(String.format("高阈值：%s", sensorHigh));
        String sencenStateStr;
        switch (getCurrentState("11")) {
            case "2":// 传感器值小于低阈值 (全暗)
                sencenStateStr = String.format("全暗(0 < lux < %s)", sensorLow);
                break;
            case "1":// 传感器值在中间范围内 (昏暗)
                sencenStateStr = String.format("昏暗(%s < lux < %s)", sensorLow, sensorHigh);
                break;
            case "0":// 传感器值大于高阈值 (明亮)
                sencenStateStr = String.format("明亮(lux > %s)", sensorHigh);
                break;
            default:
                sencenStateStr = "其他";
                break;
        }
        tvCondition.setText(sencenStateStr);
    }

    // 按键执行的设备
    private void updateSensorDeviceUI() {
        // 第一个键 设备
        if (currentBean1 != null && currentBean1.getDeviceViewBean() != null) {
            tvConfigDevice1.setText(currentBean1.getDeviceViewBean().getName());
        }
        //第二个键
        if (currentBean0 != null && currentBean0.getDeviceViewBean() != null) {
            tvConfigDevice0.setText(currentBean0.getDeviceViewBean().getName());
        }
    }

    // 按键执行的场景
    private void updateSensorSceneUI() {
        // 第一个键 场景
        if (currentBean1 != null && currentBean1.getDeviceIBean() != null) {
            tvConfigScene1.setText(currentBean1.getDeviceIBean().getName());
        }
        //第二个键
        if (currentBean0 != null && currentBean0.getDeviceIBean() != null) {
            tvConfigScene0.setText(currentBean0.getDeviceIBean().getName());
        }
    }

    private void bindSensorDevice(final PanelBtnBean pbb) {
        // A missing bean, a missing action or action id 0 sends nothing.
        if (pbb == null) return;
        if (pbb.getActionBean() == null) return;
        if (pbb.getActionBean().getActionId() == 0) return;
        // 处理行为切换，优先使用切换行为
        if (pbb.isModifyAction()) {
            pbb.setActionBean(pbb.getActionBeanModify());
        }
        // For a scene, afterSameGateway keeps its previous value when either lookup fails.
        if (pbb.getActionBean().getActionId() == 11) {
            DeviceViewBean sensorDevice = IndexUtil.getDeviceByEpid(mDeviceViewBean.getEpid());
            DeviceViewBean devSence = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
            if (devSence != null && sensorDevice != null) {
                afterSameGateway = mDeviceViewBean.getGwMac().equals(devSence.getGwMac());
            }
        } else if (pbb.getActionBean().getActionId() == 255) {
            afterSameGateway = true;
        } else {
            DeviceViewBean devView;
            if (pbb.isModifyDevice()) {
                devView = pbb.getDeviceViewBeanModify();
            } else {
                devView = pbb.getDeviceViewBean();
            }
            pbb.setDeviceViewBean(devView);
            afterSameGateway = mDeviceViewBean.getGwMac().equals(devView.getGwMac());
        }
        // Same gateway before and after binds locally. Moving to another gateway unbinds the key
        // locally and saves to the cloud. Moving back deletes the cloud entry first. Staying on
        // another gateway only saves to the cloud.
        if (originalSameGateway) {
            if (afterSameGateway) {
                sameGatewaySave(pbb);
            } else {
                unbindPanelKey(pbb);
                differentGatewaySave(pbb.getKeyId());
            }
        } else {
            if (afterSameGateway) {
                // sameGatewaySave runs only inside this callback, so the local bind never starts
                // before the cloud entry is deleted. A failure leaves the key unbound and says so.
                AoogeeApi.getInstance().delPanelInfo(mActivity, mDeviceViewBean.getEpid(), pbb.getKeyId(), new RequestCallBack() {
                    @Override
                    public void onSuccess(String code, Object object) throws Exception {
                        EntityBase222 bean = (EntityBase222) object;
                        if ("0".equals(bean.getStatus()) || "-5".equals(bean.getStatus())) {
                            sameGatewaySave(pbb);
                        } else {
                            BdToastUtil.show("失败，请联系技术人员处理");
                        }
                    }

                    @Override
                    public void onFailure(String code, Object object) {
                        BdToastUtil.show("失败，请联系技术人员处理");
                    }

                    @Override
                    public void onNetworkError() {
                    }
                });
            } else {
                differentGatewaySave(pbb.getKeyId());
            }
        }
    }

    private void sameGatewaySave(PanelBtnBean pbb) {
        // A scene is bound by its val. Action 255 binds target "1". A device is bound with the
        // action id as its state; a missing scene or device sends nothing.
        if (11 == pbb.getActionBean().getActionId()) {
            DeviceIBean scene = pbb.getDeviceIBean();
            if (scene == null) return;
            sendMqttBindScene(mDeviceViewBean.getEpid(), scene.getEpid(), scene.getVal(), pbb.getKeyId());
        } else if (255 == pbb.getActionBean().getActionId()) {
            sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", pbb.getKeyId(), String.valueOf(pbb.getActionBean().getActionId()));
        } else {
            DeviceViewBean dvb = pbb.getDeviceViewBean();
            if (dvb == null) return;
            sendMqttBindDevice(mDeviceViewBean.getEpid(), dvb.getEpid(), pbb.getKeyId(), String.valueOf(pbb.getActionBean().getActionId()));
        }
    }

    private void differentGatewaySave(String keyId) {
        // Saves the binding of whichever key id is given.
        if ("1".equals(keyId)) {
            saveSensorBindDevice(mDeviceViewBean.getEpid(), "1", currentBean1);
        }
        if ("0".equals(keyId)) {
            saveSensorBindDevice(mDeviceViewBean.getEpid(), "0", currentBean0);
        }
    }

    /**
     * 保存云端传感器按键绑定
     */
    private void saveSensorBindDevice(String epid, String keyId, PanelBtnBean pbb) {
        if (pbb == null) return;
        if (pbb.getActionBean() == null) return;
        if (pbb.getActionBean().getActionId() == 0) return;
        // Builds the cloud entry: a scene uses its val as actor and adds dst when it lives on
        // another gateway, 255 uses actor "1" with an empty dst, and a device uses its epid.
        final PanelUpdateReqBean _bean = new PanelUpdateReqBean();
        _bean.setEpid(epid);
        _bean.setIndex(keyId);
        _bean.setAction(String.valueOf(pbb.getActionBean().getActionId()));
        _bean.setName("传感器");
        if (11 == pbb.getActionBean().getActionId()) {
            if (pbb.getDeviceIBean() == null) return;
            _bean.setActor(pbb.getDeviceIBean().getVal());
            DeviceViewBean sensorDevice = IndexUtil.getDeviceByEpid(epid);
            DeviceViewBean devSence = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
            if (devSence != null && sensorDevice != null && !sensorDevice.getGwMac().equals(devSence.getGwMac())) {
                _bean.setDst(devSence.getEpid());
            }
        } else if (255 == pbb.getActionBean().getActionId()) {
            _bean.setActor("1");
            _bean.setDst("");
        } else {
            if (pbb.getDeviceViewBean() == null) return;
            _bean.setActor(pbb.getDeviceViewBean().getEpid());
        }
        AoogeeApi.getInstance().updatePanelInfo(mActivity, _bean, new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                // The reply is not inspected. The sensor flag clears and originalSameGateway is
                // recomputed from what was saved.
                checkModifySensor(false);
                BdToastUtil.show("保存成功");
                if ("11".equals(_bean.getAction())) {
                    // For action 11 the actor is a scene val, not an epid, so the scene's epid is
                    // used. If getDeviceByEpid finds no device for it, dev is null and the next
                    // line throws.
                    DeviceViewBean dev = IndexUtil.getDeviceByEpid(pbb.getDeviceIBean().getEpid());
                    originalSameGateway = mDeviceViewBean.getGwMac().equals(dev.getGwMac());
                } else if ("255".equals(_bean.getAction())) {
                    originalSameGateway = true;
                } else {
                    DeviceViewBean dev = IndexUtil.getDeviceByEpid(_bean.getActor());
                    originalSameGateway = mDeviceViewBean.getGwMac().equals(dev.getGwMac());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    /**
     * 设置隐藏/不隐藏
     */
    private void modifyDeviceHidden(final String epid, final boolean isHidden) {
        AoogeeApi.getInstance().modifyIsHidden(mActivity, epid, isHidden ? "1" : "0", new RequestCallBack() {
            @Override
            public void onSuccess(String code, Object object) throws Exception {
                EntityBase222 bean = (EntityBase222) object;
                if (bean.getStatus().equals("0")) {
                    // On success the index entry changes, type 33 is posted (this screen also
                    // receives it and refreshes its rows), and the XML is synced.
                    DeviceViewBean dvb = IndexUtil.getDeviceByEpid(epid);
                    dvb.setHidden(isHidden ? "1" : "0");
                    // 通知其他界面更改
                    EventBus.getDefault().post(new MessageEvent(33, epid));
                    // 同步xml
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                } else {
                    BdToastUtil.show(bean.getMsg());
                }
            }

            @Override
            public void onFailure(String code, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void updateAirConGatewayUI() {
        // Only 0x01048601 shows the gateway's sub-device count.
        if ("0x01048601".equals(mDeviceViewBean.getModel())) {
            llAirConGateway.setVisibility(View.VISIBLE);
            int size = mDeviceViewBean.getSub().getsLightBeanList().size();
            Log.i("DeviceInfoDetailActivit", "updateAirConGatewayUI: " + size);
            tvAirConGatewayCount.setText(String.format("%s台", size));
        }

        // The infrared row follows the device command's rw flag; "1" shows it.
        if ("1".equals(mDeviceViewBean.getDeviceCmdBean().getRw())) {
            llInfrared.setVisibility(View.VISIBLE);
        } else {
            llInfrared.setVisibility(View.GONE);
        }

    }


    private void getBleMeshInfo() {
        final GetBleMeshReqBean getBleMeshBean = new GetBleMeshReqBean();
        getBleMeshBean.setMac(mDeviceViewBean.getGwMac());
        getBleMeshBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshBean, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
                if ("0".equals(result.getStatus())) {
                    for (int i = 0; i < result.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = result.getBleMesh().get(i);

                        MeshInfo localMesh = null;
                        if (CommonToolUtils.isBleConnect()) {
                            LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                            localMesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                        } else {
                            localMesh = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
                        }
                        // The local provision index and unicast range start at the cloud's
                        // addrMax; addrMax 300 gives a range of 300 to 1324.
                        int nextAdd = bleMeshBean.getExtInfo().getAddrMax();
                        localMesh.resetProvisionIndex(nextAdd);
                        if (localMesh.unicastRange.size() > 0) {
                            localMesh.unicastRange.get(0).low = nextAdd;
                            localMesh.unicastRange.get(0).high = nextAdd + 1024;
                        }

                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(localMesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, localMesh);

                        // Entries without both keys keep their addresses but skip the key copy and
                        // the save.
                        if (StringUtils.isEmpty(bleMeshBean.getAppKey()) || StringUtils.isEmpty(bleMeshBean.getNetKey())) {
                            continue;
                        }

                        if (localMesh.appKeyList.size() > 0) {
                            localMesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }

                        if (localMesh.meshNetKeyList.size() > 0) {
                            localMesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }

                        // Exported as the mac without colons, upper-cased, plus "_meshInfo.json",
                        // so "aa:bb" becomes "AABB_meshInfo.json".
                        MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"), bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", localMesh, localMesh.meshNetKeyList);
                        //存表
                        localMesh.setExtInfo(bleMeshBean.getExtInfo());
                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), localMesh);
                    }
                } else if ("-3".equals(result.getStatus())) {
                    MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).requestGatewayKey();

                    MessageEvent messageEvent = new MessageEvent(4609, requestBase);
                    EventBus.getDefault().post(messageEvent);

                    BdToastUtil.show(result.getMsg());
                    delayFinish();
                } else {
                    BdToastUtil.show(result.getMsg());
                    delayFinish();
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    //ota前先获取一遍蓝牙信息
    private void reacquireMeshInfo(final byte[] bytes) {
        GetBleMeshReqBean getBleMeshReqBean = new GetBleMeshReqBean();
        getBleMeshReqBean.setMac(mDeviceViewBean.getGwMac());
        getBleMeshReqBean.setMode("base");
        AoogeeApi.getInstance().getBleMeshInfo(mActivity, getBleMeshReqBean, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetBleMeshInfoResBean result = (GetBleMeshInfoResBean) object;
                if ("0".equals(result.getStatus())) {
                    for (int i = 0; i < result.getBleMesh().size(); i++) {
                        GetBleMeshInfoResBean.BleMeshBean bleMeshBean = result.getBleMesh().get(i);

                        // Starts from a new mesh instead of the stored one, so stale local keys
                        // are not reused.
                        MeshInfo localMesh = MeshInfo.createNewMesh(mActivity);

                        List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> nodes = bleMeshBean.getNodes();
                        // The next address is the higher of addrMax and the nodes' addresses, and
                        // provisioning resumes one past it.
                        int nextAdd = getNodesAddrMax(nodes, bleMeshBean.getExtInfo().getAddrMax());
                        localMesh.resetProvisionIndex(nextAdd + 1);
                        if (localMesh.unicastRange.size() > 0) {
                            localMesh.unicastRange.get(0).low = nextAdd;
                            localMesh.unicastRange.get(0).high = nextAdd + 1024;
                        }

                        MeshStorage meshStorage = MeshStorageService.getInstance().assemblyMeshInfo(localMesh, bleMeshBean);
                        MeshStorageService.getInstance().updateLocalMesh(meshStorage, localMesh);

                        if (localMesh.appKeyList.size() > 0) {
                            localMesh.appKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getAppKey(), 32);
                        }

                        if (localMesh.meshNetKeyList.size() > 0) {
                            localMesh.meshNetKeyList.get(0).key = MeshUtils.stringKeyToByte(bleMeshBean.getNetKey(), 32);
                        }
                        // If the fetched keys still equal MeshInfo.netWorkKeyStr or appKeyStr, the
                        // flash is abandoned with a message.
                        if (MeshInfo.netWorkKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(localMesh.getDefaultNetKey().getKey()))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }
                        if (MeshInfo.appKeyStr.equalsIgnoreCase(Arrays.bytesToHexString(localMesh.getDefaultAppKey().getKey()))) {
                            BdDialogUtil.textDialogBlack(mActivity, "蓝牙信息依旧不正确，请稍后再试", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BdDialogUtil.cancel();
                                }
                            });
                            return;
                        }

                        MeshStorageService.getInstance().exportMeshToJson(new File(mActivity.getFilesDir(), "Ble/MeshInfo/"), bleMeshBean.getMac().replace(":", "").toUpperCase() + "_meshInfo.json", localMesh, localMesh.meshNetKeyList);
                        localMesh.setExtInfo(bleMeshBean.getExtInfo());
                        MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, bleMeshBean.getMac(), localMesh);
                    }
                    // Flashes once every mesh is saved, by node mac or by dchan, as bleOTA does.
                    if (MeshService.getInstance().hasInitBleService()) {
                        if (StringUtils.isEmpty(nodeMac)) {
                            MyApplication.getInstance().bleOtaDevice(Integer.parseInt(mDeviceViewBean.getDchan()), bytes);
                        } else {
                            MyApplication.getInstance().bleOtaDevice(nodeMac, bytes);
                        }
                    } else {
                        dialogDismiss();
                    }
                } else if (result.getStatus().equals("-3")) {
                    MqttBleRequestBase mqttBleRequestBean = MqttTools.getInstance(mActivity).requestGatewayKey();

                    MessageEvent messageEvent = new MessageEvent(4609, mqttBleRequestBean);
                    EventBus.getDefault().post(messageEvent);
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("获取失败");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("连接超时");
            }
        });
    }

    private int getNodesAddrMax(List<GetBleMeshInfoResBean.BleMeshBean.NodesBean> nodes, int addrMax) {
        // Returns the largest of addrMax and each node's getNextAddrMac value; addrMax 10 with
        // nodes at 8 and 15 gives 15.
        for (int i = 0; i < nodes.size(); i++) {
            GetBleMeshInfoResBean.BleMeshBean.NodesBean nodesBean = nodes.get(i);
            int addrMac = CommonToolUtils.getNextAddrMac(nodesBean.getUuid(), Integer.parseInt(nodesBean.getDevId()));
            if (addrMac > addrMax) {
                addrMax = addrMac;
            }
        }
        return addrMax;
    }

    private void checkDevSoftwareVersion(String softwareType, String extVersion) {
        // Without an epid the max version is stored per model only.
        checkDevSoftwareVersion("", softwareType, extVersion);
    }

    private void checkDevSoftwareVersion(final String epid, String softwareType, String extVersion) {
        AoogeeApi.getInstance().getSoftwareVersion(mActivity, softwareType, mDeviceViewBean.getModel(), extVersion, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                GetSoftwareVerResBean result = (GetSoftwareVerResBean) object;
                // Upgrade "1" takes the part before the first vertical-line separator, or else the
                // first dot separator, as the newest version, stores it per model, and per epid
                // when one is given. Upgrade "0" stores the current version as latest.
                if ("1".equals(result.getUpgrade())) {
                    String versions;
                    if (result.getNewVersions().contains(AppConfig.SEPARATOR_VERTICAL_LINE)) {
                        try {
                            versions = result.getNewVersions().split(AppConfig.SEPARATOR_VERTICAL_LINE)[0];
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            versions = result.getNewVersions();
                        }
                    } else if (result.getNewVersions().contains(AppConfig.SEPARATOR_DOTE)) {
                        try {
                            versions = result.getNewVersions().split(AppConfig.SEPARATOR_DOTE)[0];
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            versions = result.getNewVersions();
                        }
                    } else {
                        versions = result.getNewVersions();
                    }
                    /**
                     * 存本地
                     */
                    StoreAppMember.getInstance().setLatestVer(mActivity, mDeviceViewBean.getModel(), versions);
                    if (!StringUtils.isEmpty(epid)) {
                        MyApplication.getInstance().setMaxDeviceVersion(epid, versions);
                    }
                    // The red icon marks an available update, which updateDevVersion later
                    // compares against.
                    ivDevUpgrade.setImageResource(com.smarthome.aoogee.R.mipmap.icon_dev_upgrade_red);
                    tvDevNewVersion.setText(versions);

                } else if ("0".equals(result.getUpgrade())) {
                    //不更新版本
                    /**
                     * 存本地
                     * 当前版本
                     */
                    StoreAppMember.getInstance().setLatestVer(mActivity, mDeviceViewBean.getModel(), extVersion);
                    ivDevUpgrade.setImageResource(com.smarthome.aoogee.R.mipmap.icon_dev_upgrade);
                    tvDevNewVersion.setText("已是最新");
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("下载出错，请重试");
            }

            @Override
            public void onNetworkError() {
                BdToastUtil.show("网络连接错误，请稍后再试");
            }
        });
    }

    public void savePanelWiringByHttp(String epid, String paramsValue, String wiringVal) {
        AoogeeApi.getInstance().saveCapHttp(mActivity, epid, new WiringModeCapBean(paramsValue, wiringVal), new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                // The reply is not inspected; only failures show a toast.
                EntityBase222 entityBase = (EntityBase222) object;
            }

            @Override
            public void onFailure(String actionName, Object object) {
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
        // Success shows a toast, re-queries the version after a second, reports success and
        // returns the mesh to idle. A failure idles with true and shows the reason.
        switch (event.getType()) {
            case "com.telink.sig.mesh.OTA_SUCCESS":
                BdToastUtil.show("安装成功");
                mHandler.postDelayed(rQueryVersion, 1000);
                sendMqttOtaSuccess();
                MeshService.getInstance().idle(false);
                dialogDismiss();
                break;
            case "com.telink.sig.mesh.CONNECT_FAIL":
                BdToastUtil.show("连接失败" + ((GattConnectionEvent) event).getDesc());
                dialogDismiss();
                break;
            case "com.telink.sig.mesh.OTA_PROGRESS":
                int progressOta = ((GattOtaEvent) event).getProgress();
                showLoading("安装中" + progressOta + "%");
                break;
            case "com.telink.sig.mesh.OTA_FAIL":
                String errorMsg = ((GattOtaEvent) event).getDesc();
                MeshService.getInstance().idle(true);
                BdToastUtil.show("安装失败" + errorMsg);
                dialogDismiss();
                break;
        }
    }

    private void sendMqttOtaSuccess() {
        // Uploads the mesh keys first. The success request goes out after 5 seconds, while event
        // type 16402 is posted at once.
        updateSecKey();
        mHandler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                MqttBleRequestBase requestBase = MqttTools.getInstance(mActivity).otaSuccess(mDeviceViewBean.getEpid(), mDeviceViewBean.getGwMac());

                MessageEvent messageEvent = new MessageEvent(4609, requestBase);
                EventBus.getDefault().post(messageEvent);
            }
        }, 5000);
        EventBus.getDefault().post(new MessageEvent(16402, null));
    }


    private void ys7deviceUnbindMonitor(final String result) {
        if (StringUtils.isEmpty(result)) {
            return;
        }
        // The parameter carries the epid. On success the serial is cleared, result 102 is set, and
        // the screen closes only after the XML sync succeeds.
        AoogeeApi.getInstance().ys7DeviceDelete(mActivity, result, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                EntityBase222 entityBase222 = (EntityBase222) object;
                if ("0".equals(entityBase222.getStatus())) {
                    ys7DeviceBean.setDeviceSerial("");
                    setResult(102);
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), new RequestCallBack() {
                        @Override
                        public void onSuccess(String actionName, Object object) throws Exception {
                            BdToastUtil.show("解绑成功");
                            DeviceInfoDetailActivity.super.finish();
                        }

                        @Override
                        public void onFailure(String actionName, Object object) {

                        }

                        @Override
                        public void onNetworkError() {

                        }
                    });
                } else {
                    BdToastUtil.show(entityBase222.getMsg());
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }

    /**
     * 删除设备
     */
    final void deleteDeviceFromPlatform(final String epid) {
        AoogeeApi.getInstance().deleteDevice(mActivity, epid, new RequestCallBack() {
            @Override
            public void onSuccess(String actionName, Object object) throws Exception {
                OnlyEpidResBean result = (OnlyEpidResBean) object;
                // Status "0" or "-5" counts as deleted.
                if (result.getStatus().equals("0") || result.getStatus().equals("-5")) {
                    BdLoadingUtil.cancel();
                    AoogeeApi.getInstance().updateXmlForSingle(mActivity, "app,dev", mDeviceViewBean.getGwMac(), null);
                    try {
                        DeviceViewBean deviceBeanByEpid = IndexUtil.getDeviceByEpid(epid);
                        // For cc "86" the node is also removed from the mesh service and from the
                        // stored mesh, which is then saved and set up again.
                        if ("86".equals(deviceBeanByEpid.getCC())) {
                            String gwMac = deviceBeanByEpid.getGwMac();
                            int dchan = Integer.parseInt(deviceBeanByEpid.getDchan());
                            MeshService.getInstance().removeDevice(dchan);
                            MeshInfo localMesh = null;
                            if (CommonToolUtils.isBleConnect()) {
                                LoginInfo loginInfo = StoreAppMember.getInstance().getLoginInfo(mActivity);
                                localMesh = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
                            } else {
                                localMesh = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
                            }

                            // The removal is followed at once by break, so the loop never advances
                            // after changing the list.
                            for (NodeInfo nodeInfo : localMesh.nodes) {
                                if (nodeInfo.meshAddress == dchan) {
                                    localMesh.nodes.remove(nodeInfo);
                                    break;
                                }
                            }
                            MeshManagerUtils.getInstance().saveMeshInfoByGwMac(mActivity, gwMac, localMesh);
                            MyApplication.getInstance().setupMesh(localMesh);
                            MyApplication.getInstance().getMeshInfo().saveOrUpdate(mActivity);
                        }
                    } catch (NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Lookup or parse errors are only logged; the screen still closes as deleted.
                    deleteSuccess();
                } else {
                    BdToastUtil.show(result.getMsg());
                }
            }

            @Override
            public void onFailure(String actionName, Object object) {
                BdToastUtil.show("删除失败，请联系技术人员处理");
            }

            @Override
            public void onNetworkError() {

            }
        });
    }


    private void updateSecKey() {
        // The sequence number is cached per home, default 0, and the mesh is read by home, then by
        // gateway.
        int seqNumber = BleCacheUtil.getInt(String.format("key_seq_number_%s", loginInfo.getHomeId()), 0, mActivity);
        MeshInfo mMeshInfo = MeshManagerUtils.getInstance().readMeshInfoByHomeId(mActivity, loginInfo.getHomeId());
        if (null == mMeshInfo) {
            mMeshInfo = MeshManagerUtils.getInstance().readMeshInfoByGwMac(mActivity, mDeviceViewBean.getGwMac());
            if (null == mMeshInfo) {
                return;
            }
        }
        UpdateSecKeysReqBean updateSecKeysReqBean = new UpdateSecKeysReqBean();
        // The IV index is sent as upper-case hex, so 18 becomes "12".
        String ivIndex = String.format("%X", mMeshInfo.ivIndex);
        updateSecKeysReqBean.getSecKeys().setIvIndex(ivIndex);
        // Nothing is uploaded when either key equals MeshInfo's generated default of length 16.
        if (java.util.Arrays.equals(mMeshInfo.appKeyList.get(0).key, MeshInfo.getByteAppKey(16))) {
            return;
        }
        if (java.util.Arrays.equals(mMeshInfo.meshNetKeyList.get(0).key, MeshInfo.getByteNetWorkKey(16))) {
            return;
        }
        String netKey = MeshUtils.bytesToHex(mMeshInfo.meshNetKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setNetKey(netKey);
        String appKey = MeshUtils.bytesToHex(mMeshInfo.appKeyList.get(0).key);
        updateSecKeysReqBean.getSecKeys().setAppKey(appKey);
        updateSecKeysReqBean.getSecKeys().setExtInfo(mMeshInfo.getExtInfo());
        updateSecKeysReqBean.getSecKeys().setSeqNum(String.valueOf(seqNumber));
        updateSecKeysReqBean.setSecKeys(updateSecKeysReqBean.getSecKeys());
        updateSecKeysReqBean.setDevMac(loginInfo.getSn());
        AoogeeApi.getInstance().updateSecKeys(mActivity, updateSecKeysReqBean, null);
    }

    @Override
    protected void bleOn() {
        super.bleOn();
        // Turning Bluetooth on resumes the pending device upgrade.
        updateDevVersion();
    }

    public void checkModify() {
        // Re-applies the save button look for the current flag.
        checkModify(isModify);
    }

    public void checkModify(boolean b) {
        // The save button is fully opaque with pending changes and at 0.6 otherwise.
        isModify = b;
        if (isModify) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(0.6f);
        }
    }

    public void checkModifySensor(boolean b) {
        // Shares the save button with checkModify. For the 0x01108601 sensor, a true value rebinds
        // both keys at once.
        isModifySensor = b;
        if (b) {
            tvSave.setAlpha(1f);
        } else {
            tvSave.setAlpha(0.6f);
        }

        if (isModifySensor && Integer.parseInt(mDeviceViewBean.getEtype(), 16) == 0x10) {
            if ("0x01108601".equals(mDeviceViewBean.getModel())) {
                bindSensorDevice(currentBean1);
                bindSensorDevice(currentBean0);
            }
        }
    }

    private void popOutShadow(PopupWindow popupWindow) {
        // Dims the whole window to 0.5 while the popup shows. This replaces any earlier dismiss
        // listener, so a caller that sets its own listener afterwards must restore the alpha
        // itself.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        mActivity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        ActionBean actionBean;
        DeviceViewBean deviceViewBean;
        DeviceIBean deviceIBean;
        switch (requestCode) {
            case REQUEST_CODE_ACTION_1:
                //选择传感器动作
                actionBean = (ActionBean) data.getSerializableExtra("action_bean");

                if (currentBean1 == null) {
                    currentBean1 = new PanelBtnBean("传感器", "1");
                }
                // A changed action clears the old target and repaints. Picking 255 (0xFF) binds
                // target "1" at once, while other actions wait for a target.
                if (actionBean.getActionId() != currentBean1.getActionBean().getActionId()) {
                    currentBean1.setActionBean(actionBean);
                    currentBean1.setDeviceIBean(null);
                    currentBean1.setDeviceViewBean(null);
                    tvConfigDevice1.setText("");
                    tvConfigScene1.setText("");
                    updateSensorUI();
                    if (actionBean.getActionId() == 0xFF) {
                        sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", "1", "255");
                    }
                }

                break;
            case REQUEST_CODE_ACTION_0:
                //选择传感器动作
                actionBean = (ActionBean) data.getSerializableExtra("action_bean");

                if (currentBean0 == null) {
                    currentBean0 = new PanelBtnBean("传感器", "0");
                }
                if (actionBean.getActionId() != currentBean0.getActionBean().getActionId()) {
                    currentBean0.setActionBean(actionBean);
                    currentBean0.setDeviceIBean(null);
                    currentBean0.setDeviceViewBean(null);
                    tvConfigDevice0.setText("");
                    tvConfigScene0.setText("");
                    updateSensorUI();
                    if (actionBean.getActionId() == 0xFF) {
                        sendMqttBindDevice(mDeviceViewBean.getEpid(), "1", "0", "255");
                    }
                }

                break;
            case REQUEST_CODE_DEVICE_1:
                //选中传感器绑定设备
                deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
                // Picking the same device again does nothing. Otherwise the key is rebound and a
                // bind dialog with a timeout of 10 waits for the type 4374 reply.
                if (currentBean1.getDeviceViewBean() != null &&
                        deviceViewBean.getEpid().equals(currentBean1.getDeviceViewBean().getEpid())) {
                    return;
                }
                currentBean1.setDeviceViewBean(deviceViewBean);
                currentBean1.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean.getGwMac()));
                bindSensorDevice(currentBean1);
                updateSensorDeviceUI();
                showLoading("绑定中", 10);
                break;
            case REQUEST_CODE_DEVICE_0:
                //选中传感器绑定设备
                deviceViewBean = (DeviceViewBean) data.getSerializableExtra("key_device_bean");
                if (currentBean0.getDeviceViewBean() != null &&
                        deviceViewBean.getEpid().equals(currentBean0.getDeviceViewBean().getEpid())) {
                    return;
                }
                currentBean0.setDeviceViewBean(deviceViewBean);
                currentBean0.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean.getGwMac()));
                bindSensorDevice(currentBean0);
                updateSensorDeviceUI();
                showLoading("绑定中", 10);
                break;
            case REQUEST_CODE_SCENE_1:
                //选中传感器绑定联动
                deviceIBean = (DeviceIBean) data.getSerializableExtra("key_device_bean");
                // Scenes are compared by val; the gateway check looks up the scene's device in the
                // index.
                if (currentBean1.getDeviceIBean() != null &&
                        deviceIBean.getVal().equals(currentBean1.getDeviceIBean().getVal())) {
                    return;
                }
                currentBean1.setDeviceIBean(deviceIBean);

                DeviceViewBean deviceViewBean1 = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                currentBean1.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean1.getGwMac()));
                bindSensorDevice(currentBean1);

                updateSensorSceneUI();
                showLoading("绑定中", 10);
                break;
            case REQUEST_CODE_SCENE_0:
                //选中传感器绑定联动
                deviceIBean = (DeviceIBean) data.getSerializableExtra("key_device_bean");
                if (currentBean0.getDeviceIBean() != null &&
                        deviceIBean.getVal().equals(currentBean0.getDeviceIBean().getVal())) {
                    return;
                }
                currentBean0.setDeviceIBean(deviceIBean);

                DeviceViewBean deviceViewBean0 = IndexUtil.getDeviceByEpid(deviceIBean.getEpid());
                currentBean0.setSameGateway(mDeviceViewBean.getGwMac().equals(deviceViewBean0.getGwMac()));
                bindSensorDevice(currentBean0);

                updateSensorSceneUI();
                showLoading("绑定中", 10);
                break;
            case REQUEST_CODE_AIR_CONDITIONER:
                //更新设备能力
                CapacityBean capacityBean = (CapacityBean) data.getSerializableExtra("key_cap_bean");
                // Takes the returned capacity; floor heating and fresh air return it under
                // key_result_bean.
                if (capacityBean == null) {
                    return;
                }

                this.capacityBean = capacityBean;

                break;
            case REQUEST_CODE_FLOOR_HEATING:
                //更新设备能力
                CapacityBean cd = (CapacityBean) data.getSerializableExtra("key_result_bean");
                if (cd != null) {
                    this.capacityBean = cd;
                }

                break;
            case REQUEST_CODE_FRESH_AIR:
                CapacityBean cm = (CapacityBean) data.getSerializableExtra("key_result_bean");
                if (cm != null) {
                    this.capacityBean = cm;
                }

                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Unsaved changes need confirmation before closing. Otherwise the epid is returned, and
        // the finally block closes the screen even without a device.
        if (isModify) {
            BdDialogUtil.textDialogBlack(mActivity, "提醒", "尚未保存，是否退出当前页面", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BdDialogUtil.cancel();
                    finish();
                }
            });
        } else {
            try {
                Intent intent = new Intent();
                intent.putExtra("DeviceInfoDetailActivitkey_device_bean_epid", mDeviceViewBean.getEpid());
                setResult(RESULT_OK, intent);
            } catch (NullPointerException e) {
                //防止出现为取到epid的错误
            } finally {
                finish();
            }
        }
    }

    private void refreshAfterDeleteDevice(MessageEvent messageEvent) {
        // Reads the epid from the device reply and deletes it on the platform.
        MqttResponse mqttResponse = (MqttResponse) messageEvent.getContent();
        String json = JSON.toJSONString(mqttResponse.getParam());
        MqttBleDelBean mqttBleDelBean = JSON.parseObject(json, MqttBleDelBean.class);
        deleteDeviceFromPlatform(mqttBleDelBean.getEpid());
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending version query, the animation stop and the OTA success send.
        mHandler.removeCallbacks(rQueryVersion);
        mHandler.removeCallbacks(rStopAnimation);
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_device_info_detail;
    }

    private void updateCanLightConfig() {
    }

    class SensorConditionAdapter extends BaseQuickAdapter<SensorConditionBean, BaseViewHolder> {

        public SensorConditionAdapter(int layoutResId, List<SensorConditionBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, SensorConditionBean item) {
            helper.setText(R.id.tv, item.name);

            // Fills the templates with the thresholds: dark uses low, bright uses high, dim uses
            // both, so low 50 and high 150 show "50 < lux < 150".
            switch (item.id) {
                case "3":
                    helper.setText(R.id.tv, String.format(item.name, sensorLow));
                    break;
                case "1":
                    helper.setText(R.id.tv, String.format(item.name, sensorHigh));
                    break;
                case "2":
                    helper.setText(R.id.tv, String.format(item.name, sensorLow, sensorHigh));
                    break;
            }
        }
    }

    class TempCtrlAdapter extends BaseQuickAdapter<TempCtrlBean, BaseViewHolder> {

        public TempCtrlAdapter(int layoutResId, List<TempCtrlBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, TempCtrlBean item) {
            // Hidden "1" shows an unchecked box. Rows with sub-screens get an arrow; light and
            // sensor rows, which only show a toast, do not.
            if ("1".equals(item.getDeviceViewBean().getHidden())) {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_unsel);
            } else {
                helper.setImageResource(R.id.iv_selected, R.mipmap.icon_checkbox_selected);
            }

            helper.setText(R.id.tv, item.getName());
            switch (item.getId()) {
                case "1":
                case "3":
                case "2":
                case "5":
                case "6":
                case "8":
                    helper.setVisible(R.id.iv_right, true);
                    break;
                case "7":
                case "4":
                    helper.setGone(R.id.iv_right, true);
                    break;
            }
        }
    }

    class PanelDoAdapter extends BaseQuickAdapter<PanelDoBean, BaseViewHolder> {

        public PanelDoAdapter(int layoutResId, List<PanelDoBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PanelDoBean item) {
            // Uses the device's full name and falls back to the stored row name when the device is
            // missing.
            DeviceViewBean device = IndexUtil.getDeviceByEpid(item.getId());
            try {
                helper.setText(R.id.tv_title, CommonToolUtils.getDeviceCompleteName(device));
            } catch (NullPointerException e) {
                e.printStackTrace();
                helper.setText(R.id.tv_title, item.getName());
            }
            if (item.isSelected()) {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_on_orange);
            } else {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_off);
            }
        }
    }

    class PanelDiAdapter extends BaseQuickAdapter<PanelDiBean, BaseViewHolder> {

        public PanelDiAdapter(int layoutResId, List<PanelDiBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, PanelDiBean item) {
            // Same naming fallback as the switch rows.
            DeviceViewBean device = IndexUtil.getDeviceByEpid(item.getId());
            try {
                helper.setText(R.id.tv_title, CommonToolUtils.getDeviceCompleteName(device));
            } catch (NullPointerException e) {
                e.printStackTrace();
                helper.setText(R.id.tv_title, item.getName());
            }
            if (item.isSelected()) {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_on_orange);
            } else {
                helper.setImageResource(R.id.iv_switch, R.mipmap.icon_switch_off);
            }
        }
    }
}
