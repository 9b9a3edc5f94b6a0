package com.smarthome.aoogee.app.ui.biz.activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.norteren.org.http.request.RhythmReqBean;
import com.norteren.org.http.response.LoginInfo;
import com.norteren.org.http.response.Ys7DeviceBean;
import com.norteren.org.mqtt.ble.CapRhythmBean;
import com.norteren.org.mqtt.ble.CapacityBean;
import com.norteren.org.mqtt.ble.CapacityCE10Bean;
import com.norteren.org.mqtt.ble.CapacityFk20Bean;
import com.norteren.org.testbean.DeviceViewBean;
import com.norteren.org.testbean.DoIconBean;
import com.norteren.org.testbean.FS20TypeBean;
import com.norteren.org.testbean.GetDevVersionListRes;
import com.smarthome.aoogee.app.model.bean.PanelBtnBean;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.ui.general.base.BleBaseActivity;
import com.smarthome.aoogee.app.ui.general.widget.dialog.MyDialog;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDetailActivity extends BleBaseActivity implements View.OnLongClickListener {
    /**
     * Android truncates or rejects log tags longer than 23 characters on older releases, so this
     * tag is cut to exactly 23 characters.
     */
    private static final String TAG = "DeviceInfoDetailActivit";

    /**
     * Intent extra keys reuse the 23-character tag as a prefix. The sender and this screen must
     * use the same literal, so changing the text breaks lookups from any caller still using the
     * old value.
     */
    public static final String KEY_DEVICE_BEAN = "DeviceInfoDetailActivitkey_device_bean";
    public static final String KEY_DEVICE_BEAN_EPID = "DeviceInfoDetailActivitkey_device_bean_epid";
    /**
     * Request and result codes are compared as plain ints in result handling. Every request code
     * in this class must stay distinct from the others, or one result would be routed to the wrong
     * branch.
     */
    protected static final int REQUEST_CODE_UPDATE_DEVICE = 101;
    protected static final int RESULT_DELETE_SUCCESS = 12;
    protected static final int RESULT_JUMP_PARENT = 1;
    protected static final String KEY_PARENT_BEAN = "key_parent_bean";

    /**
     * Object ids are kept as decimal strings and matched by text, not as numbers. Spelling such as
     * leading zeros must match the sent or received value exactly.
     */
    private static final String OID_CONDITION = "11";
    private static final String OID_TRIGGER_TIME = "10";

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
    QuickPopupWindow qpw;
    /**
     * The device, scene and action codes come in pairs per slot (0 and 1), and each pair uses
     * different numbers. Swapping them would send a picked result to the other slot.
     */
    private static final int REQUEST_CODE_DEVICE_0 = 1004;
    private static final int REQUEST_CODE_DEVICE_1 = 1003;
    private static final int REQUEST_CODE_SCENE_0 = 1006;
    private static final int REQUEST_CODE_SCENE_1 = 1005;
    private static final int REQUEST_CODE_ACTION_0 = 1002;
    private static final int REQUEST_CODE_ACTION_1 = 1001;
    private static final int REQUEST_CODE_AIR_CONDITIONER = 1011;
    private static final int REQUEST_CODE_FLOOR_HEATING = 1012;
    private static final int REQUEST_CODE_FRESH_AIR = 1013;
    private static final int REQUEST_CODE_CURTAIN = 1015;

    private static final int REQUEST_CODE_CT10_SCENE = 1021;
    private static final int REQUEST_CODE_CT10_LIGHT = 1022;
    private static final int REQUEST_CODE_CT10_CURTAIN = 1023;

    private static final int REQUEST_CODE_MUSIC = 1014;
    /**
     * This code identifies the Bluetooth permission request. It must not collide with any of the
     * activity request codes above.
     */
    private static final int CODE_REQUEST_BLUETOOTH_PERMS = 1024;

    /**
     * Instance constants, not static, so each activity holds its own copy. They are string ids
     * compared by text, like the object ids.
     */
    final String ID_AIR_CONDITIONER = "1";
    final String ID_FLOOR_HEATING = "2";
    final String ID_FRESH_AIR = "3";
    final String ID_SENSOR = "4";
    final String ID_CURTAIN = "5";
    final String ID_CURTAIN2 = "6";
    final String ID_LIGHT = "7";
    final String ID_MUSIC = "8";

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

    TextView tvFirmwareInfo;
    TextView tvOtherFirmwareInfo;
    PanelBtnBean currentBean0;
    TextView tvConfigDevice0;
    TextView tvConfigDevice1;
    PanelBtnBean currentBean1;
    TextView tvConfigAction0;
    TextView tvConfigAction1;
    LoginInfo loginInfo;
    RhythmReqBean rhythmBean;
    String rhythmType;
    boolean afterSameGateway;
    boolean originalSameGateway;
    TextView tvParentDevice;
    LinearLayout llParentDevice;
    DeviceViewBean parentDeviceViewBean;
    ImageView ivRGBCWArrow;
    TextView tvRGBCWName;
    List<PanelDoBean> mDoList = new ArrayList<>();
    TextView tvDoName;
    PanelDoAdapter mDoAdapter;
    RecyclerView rvDo;
    LinearLayout llKeepTime;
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
    TempCtrlAdapter mTempCtrlAdapter;
    RecyclerView rvTempCtrl;

    TextView tvFk20Combine;
    LinearLayout llFK20Combine;
    LinearLayout llFs20;
    FS20TypeBean fs20Bean;
    CapacityFk20Bean fk20Bean;
    CapacityCE10Bean ce10Bean;
    LinearLayout llFK20SleepTime;
    TextView tvFk20SleepTime;
    private String isOffLine;
    LinearLayout llPanelSetting;
    /**
     * Counter starting at zero for each new activity instance, so it is not shared across screens.
     */
    int tipsCnt = 0;

    TextView tvConfigScene0;
    TextView tvConfigScene1;
    LinearLayout llScene0;
    LinearLayout llScene1;

    //Cp40
    LinearLayout llCp40Sub;
    TextView tvCp40SubCnt;
    ImageView ivCp40Sub;
    // 灯光
    LinearLayout llBacklightLow; // 微光
    SeekBar sbLow;
    LinearLayout llBacklightHigh; // 强光
    SeekBar sbHigh;

    /**
     * Default sensor thresholds used until a device value replaces them. They are stored as text,
     * so callers must parse them before doing arithmetic.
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
     * Timer values held as plain ints that default to 0 before any device data arrives. A 0 here
     * cannot be told apart from a real zero setting.
     */
    int delayOn;
    int delayOff;
    int delayAuto;

    TextView tvFading;
    TextView tvStepSize1;
    TextView tvStepSize2;
    TextView tvStandbyPower;
    int fading;
    int stepSize1;
    int stepSize2;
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
    int fs14Block;
    int fs14Delay;
    int fs14IlluminationCompensation;

    LinearLayout llStepSize1;
    LinearLayout llStepSize2;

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
    List<DoIconBean> mDoIconList = new ArrayList<>();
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
     * Starts false for every new screen instance.
     */
    boolean isStart = false;

    TextView tvIlluminanceDifference;
    SeekBar sbIlluminanceDifference;
    TextView tvSensingRange;
    SeekBar sbSensingRange;

    LinearLayout llFQ62Config;
    LinearLayout llFQ11AngleStep;
    TextView tvFQ11AngleStep;

    ImageView ivRhythm;
    LinearLayout llRhythm;
    CapRhythmBean rhythmCapBean;
    LinearLayout llDeviceDoorLock;
    TextView tvAuthType;

    MeshInfo meshInfo;
    ImageView ivFindMyDevice;

    //传感器开关
    LinearLayout llDeviceSensor;
    ImageView ivConditionArrow;
    TextView tvCondition;

    ImageView ivFk20Arrow;
    ImageView ivArrow;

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
    List<PanelDiBean> mDiList = new ArrayList<>();

    List<TempCtrlBean> mTempCtrlList = new ArrayList<>();

    LinearLayout llAirConGateway;
    TextView tvAirConGatewayCount;
    ImageView ivAirConGatewayRefresh;

    TextView tvAreaName;
    TextView tvDChan;
    TextView tvEpid;
    TextView tvGwMac;
    TextView tvModel;
    GetDevVersionListRes.VersionListBean versionBean;
    Ys7DeviceBean ys7DeviceBean;
    Runnable rStopAnimation;
    Runnable runnable;

    /**
     * Activity-level flag. AreaBean has its own isChecked field with the same name, so check which
     * one is meant inside that class.
     */
    boolean isChecked = false;
    List<AreaBean> areaList = new ArrayList<>();
    private boolean isModify = false;
    private boolean isModifySensor = false;
    List<SensorConditionBean> conditionList = new ArrayList<>();
    boolean otaSameVer = false;
    /**
     * Empty string rather than null, so string operations on it cannot throw before a node is
     * known.
     */
    String nodeMac = "";
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Posted work therefore runs on the UI thread.
     */
    Handler mHandler = new Handler();
    // Re-queries the version of the current device
    Runnable rQueryVersion = new Runnable() {
        @Override
        public void run() {
            DeviceInfoDetailActivity activity = DeviceInfoDetailActivity.this;
            activity.queryDeviceVersion(activity.mDeviceViewBean.getEpid());
        }
    };

    /**
     * Non-static inner class, so each instance also holds a reference to the enclosing activity.
     * All three fields are stored exactly as passed, and null is allowed.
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
     * Every string field defaults to an empty string rather than null, so a bean made with the
     * no-argument constructor can be shown or compared without null checks.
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
     * Pairs a display name and id with a device bean. The bean is stored as the same reference
     * that was passed in, so changes made through either reference are seen by both.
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
     * Selection state is kept on the item itself, so every holder of this list sees the same
     * toggles. The isSelected field is declared further down but starts with the constructor
     * argument.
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
     * Only name, id and selection are set by the constructor. The alwaysOpen, delay and bindDev
     * fields stay null until they are assigned elsewhere, so readers must allow for null.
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
}
