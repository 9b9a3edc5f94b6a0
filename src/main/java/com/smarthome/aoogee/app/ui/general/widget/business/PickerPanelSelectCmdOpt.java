/*
 * Builds a dialog of wheel pickers for choosing one device attribute from a DeviceViewBean's
 * command list, with an optional two-choice logic wheel, and passes the choice to a
 * PickerListener. The constructor inflates the layout, wires the pickers and buttons, and sets up
 * the logic wheel. It then calls initData, which groups the command beans by oid and fills the
 * left wheel with one entry per oid. initRightData and initExecutionTiemData fill the middle value
 * wheel and the delay wheel from the current left position and the bean being edited. Picker
 * callbacks only update the selection fields. show() must be called to display the dialog, and
 * confirm builds a new DeviceIBean from the left selection, hands it to the listener and closes.
 */
package com.smarthome.aoogee.app.ui.general.widget.business;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteren.org.testbean.DeviceCmdBean;
import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.AppConfig;
import com.smarthome.aoogee.app.ui.general.widget.business.picker.NumberPicker;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.DipUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own pickers and both buttons, so all selection state lives in the fields below
 * and is read back when confirm is clicked.
 */
public class PickerPanelSelectCmdOpt implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private final Context mContext;
    private final AlertDialog mDialog;

    private final View mView_dialog;

    private final LayoutInflater inflater;
    private final LinearLayout llWindow;
    private final NumberPicker mLeftPicker;
    private final NumberPicker mMidPicker;
    private final NumberPicker mRightPicker;
    private final NumberPicker mLogicPicker;
    private final View lineLandScape;
    private final View linePortrait;

    private final TextView tvCancel;
    private final TextView tvConfirm;
    /**
     * left:设备类型列表
     * middle:设备动作列表
     * right:执行时间列表
     */
    private final List<DeviceIBean> mLeftList = new ArrayList<>();
    /**
     * Built by initData: maps each oid to its beans in the order they appear in the command list;
     * the first bean of each group is also the left-wheel entry.
     */
    private Map<String,List<DeviceIBean>> mMapData;// key-oid  val-xx
    /**
     * Reassigned by initRightData to the list held in mMapData for the chosen oid, so both refer
     * to the same list object.
     */
    private List<DeviceIBean> mMidList=new ArrayList<>();
    /**
     * Labels of the middle wheel; initRightData resets this to null at its start and then rebuilds
     * it.
     */
    private String[] mRightArr;
    private boolean mIsRangeSet;// 可设置范围类值 ==>  默认:非可设置范围类值
    /**
     * Parallel to the value list: index i holds the label for a delay of i seconds.
     */
    private final List<String> mExcutionTiemNameList = new ArrayList<String>();
    private final List<Integer> mExcutionTiemValueList = new ArrayList<Integer>();


    /**
     * Index into mLeftList, not an oid.
     */
    private int mSelLeftPosition = 0;// 当前选中设备类型列表
    /**
     * Index into mRightArr.
     */
    private int mSelRightPosition = 0;// 当前选中数据列表
    /**
     * Equals the delay in seconds, because each list index equals its value.
     */
    private int mSelExcutionTimePosition = 0;// 当前选中执行时间列表


    /**
     * Null after the four-argument constructor until setListener is called; onClick calls it
     * without a check, so it must be set before confirm is pressed.
     */
    private PickerListener mListener;
    private final DeviceViewBean mDeviceViewBean;
    private final DeviceCmdBean mDeviceCmdBean;

    /**
     * Controls both the logic wheel's visibility and whether confirm writes a linkage logic value.
     */
    private final boolean isShowLogic;

    public PickerPanelSelectCmdOpt(Context context, boolean isShowDelay, DeviceViewBean deviceViewBean, boolean isShowLogic) {
        mContext = context;

        mDeviceViewBean = deviceViewBean;
        mDeviceCmdBean = deviceViewBean.getDeviceCmdBean();

        this.isShowLogic=isShowLogic;

        inflater = LayoutInflater.from(context);
        mView_dialog = inflater.inflate(R.layout.dialog_device_value_select, null);

        llWindow = mView_dialog.findViewById(R.id.ll_window);
        lineLandScape = mView_dialog.findViewById(R.id.v_line_landscape);
        linePortrait = mView_dialog.findViewById(R.id.v_line_portrait);

        mLogicPicker = mView_dialog.findViewById(R.id.logicPicker);
        mLeftPicker = mView_dialog.findViewById(R.id.leftPicker);
        mMidPicker = mView_dialog.findViewById(R.id.midPicker);
        mRightPicker = mView_dialog.findViewById(R.id.rightPicker);
        mLeftPicker.setOnValueChangedListener(this);
        mMidPicker.setOnValueChangedListener(this);
        mRightPicker.setOnValueChangedListener(this);
        // Etype is parsed as hexadecimal, so an etype of "14" gives 20 and hides this wheel; a
        // non-hex etype throws NumberFormatException out of the constructor. initData later sets
        // this wheel to GONE in every case.
        if (Integer.parseInt(deviceViewBean.getEtype(), 16) != 20
                && isShowDelay) {
            // 非单控 项目安防下的设备
            // 需要隐藏，不是所有的界面都需要
            mRightPicker.setVisibility(View.VISIBLE);
        } else {
            mRightPicker.setVisibility(View.GONE);
        }

        tvCancel = mView_dialog.findViewById(R.id.dialog_cancle_btn);
        tvCancel.setOnClickListener(this);
        tvConfirm = mView_dialog.findViewById(R.id.dialog_confirm_btn);
        tvConfirm.setOnClickListener(this);

        // Cancellable by back press and by touching outside the dialog.
        mDialog = new AlertDialog.Builder(context, R.style.TransDialog).create();
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        //初始化 联动逻辑
        if(isShowLogic){

            int linkageLogic;
            // With no bean being edited the call throws NullPointerException, and the wheel starts
            // at 1, the first label.
            try {
                linkageLogic=deviceViewBean.getCurrentOptDeviceIBean().getLinkageLogic();
            } catch (NullPointerException e) {
                e.printStackTrace();
                linkageLogic=1;
            }

            String[] logicArr={"满足","不满足"};

            mLogicPicker.setVisibility(View.VISIBLE);
            // The range is 1 to 2 so the picker value can be stored directly as linkage logic: 1
            // shows the first label, 2 the second.
            mLogicPicker.setMaxValue(2);
            mLogicPicker.setMinValue(1);
            mLogicPicker.setDisplayedValues(logicArr);
            mLogicPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mLogicPicker.setValue(linkageLogic);

        }else{
            mLogicPicker.setVisibility(View.GONE);
        }


        // Must run after all pickers are looked up, since it writes to the left, middle and right
        // wheels.
        initData();
    }

    public PickerPanelSelectCmdOpt(Context context, boolean isShowDelay, DeviceViewBean deviceViewBean, boolean isShowLogic, PickerListener listener) {
        this(context, isShowDelay, deviceViewBean,isShowLogic);

        mListener = listener;
    }

    /**
     * The argument goes to setBackgroundResource, so it must be a color or drawable resource id,
     * not a color value.
     */
    public PickerPanelSelectCmdOpt setLineColor(int color) {
        lineLandScape.setBackgroundResource(color);
        linePortrait.setBackgroundResource(color);
        return this;
    }

    public PickerPanelSelectCmdOpt setBackgroundDrawableRes(int resid) {
        llWindow.setBackgroundResource(resid);
        return this;
    }

    /**
     * Resolves the resource id to a color and applies it to the left, middle and right wheels; the
     * logic wheel keeps its own color.
     */
    public PickerPanelSelectCmdOpt setTextColor(int resid) {
        int textColor = mContext.getResources().getColor(resid);
        mLeftPicker.setTextColor(textColor);
        mMidPicker.setTextColor(textColor);
        mRightPicker.setTextColor(textColor);
        return this;
    }

    /**
     * Expects a drawable resource id, which is resolved once and shared by the three value wheels.
     */
    public PickerPanelSelectCmdOpt setPickerDriver(int color) {
        Drawable driverColor = mContext.getResources().getDrawable(color);
        mLeftPicker.setDriverColor(driverColor);
        mMidPicker.setDriverColor(driverColor);
        mRightPicker.setDriverColor(driverColor);
        return this;
    }

    public PickerPanelSelectCmdOpt setListener(PickerListener l) {
        mListener = l;
        return this;
    }

    public PickerPanelSelectCmdOpt setCancelText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public PickerPanelSelectCmdOpt setCancelTextColor(int resid) {
        tvCancel.setTextColor(mContext.getResources().getColor(resid));
        return this;
    }

    public PickerPanelSelectCmdOpt setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    public PickerPanelSelectCmdOpt setConfirmTextColor(int resid) {
        tvConfirm.setTextColor(mContext.getResources().getColor(resid));
        return this;
    }

    private void initData() {

        mSelLeftPosition = 0;

        //遍历数据
        mMapData=new HashMap<>();
        // A bean with a new oid starts a group and becomes a left-wheel entry; later beans with
        // that oid only join the group. For oids A, B, A the left wheel shows A and B, and group A
        // holds two beans.
        for (DeviceIBean bean:mDeviceCmdBean.getmDeviceIList()){
            List<DeviceIBean> beansForOid=mMapData.get(bean.getOid());
            if (beansForOid==null){
                mLeftList.add(bean);
                List<DeviceIBean> listDevice=new ArrayList<>();
                listDevice.add(bean);
                mMapData.put(bean.getOid(),listDevice);
            }else{
                beansForOid.add(bean);
                mMapData.put(bean.getOid(),beansForOid);
            }
        }

        //左边数据 设备类型
        int size = mLeftList.size();
        String[] items = new String[size];
        // The last entry whose oid matches the edited bean wins; with no edited bean each pass
        // catches the NullPointerException and falls back to 0.
        for (int i = 0; i < mLeftList.size(); i++) {
            items[i] = mLeftList.get(i).getName();
            try {
                if (mLeftList.get(i).getOid().equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid())) {
                    mSelLeftPosition = i;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                mSelLeftPosition = 0;
            }
        }
        // An empty command list leaves the wheel invisible but still taking space, and confirm
        // then only shows a toast.
        if (size > 0) {
            mLeftPicker.setMaxValue(size - 1);
            mLeftPicker.setMinValue(0);
            mLeftPicker.setDisplayedValues(items);
            mLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mLeftPicker.setValue(mSelLeftPosition);
        } else {
            mLeftPicker.setVisibility(View.INVISIBLE);
        }

        //中间、右边数据 设备状态、可设置范围 / 执行时间
        mMidPicker.setVisibility(View.GONE);
        mRightPicker.setVisibility(View.GONE);
    }

    /**
     * 根据左侧选中的设备类型，刷新中间「设备状态、可设置范围」列表及执行时间列表
     */
    private void initRightData() {

        // Reset so that a failed range parse leaves no labels from an earlier oid.
        mRightArr = null;

        // 根据选中的左侧设备类型，确定刷新「设备状态、可设置范围」 列表
        DeviceIBean deviceIBean = mLeftList.get(mSelLeftPosition);
        mMidList = mMapData.get(deviceIBean.getOid());

        // 列表第一条数据（决定是否为范围数据）
        DeviceIBean tag = mMapData.get(deviceIBean.getOid()).get(0);
        int selPosition;
        // Only the group's first bean decides the mode: dtype "3" means a settable range, anything
        // else a list of named states.
        if (tag.getDtype().equals("3")) {
            // Dtype=3 为可设置范围类值
            mIsRangeSet = true;

            //遍历数据
            List<DeviceIBean> mRangeList;
            // Searches the full command list for the first bean with the tag's oid; because groups
            // keep list order, this finds the group's first bean.
            mRangeList = mDeviceViewBean.getDeviceCmdBean().getmDeviceIList();

            if ((mRangeList != null) && (!mRangeList.isEmpty())) {
                try {
                    // 获取匹配的开始结束值
                    for (int i = 0; i < mRangeList.size(); i++) {
                        DeviceIBean bean = mRangeList.get(i);
                        if (bean.getOid().equals(tag.getOid())) {
                            tag = bean;
                            break;
                        }
                    }

                    //{开始值}{"到" | "-"}{结束值}
                    String val = tag.getVal();
                    // A label before a colon, in the Chinese or ASCII form, is dropped by keeping
                    // the second split piece; the Chinese colon is checked first.
                    int colonIndexCn = val.indexOf(AppConfig.SEPARATOR_COLON_CN);// 冒号
                    int colonIndexEn = val.indexOf(AppConfig.SEPARATOR_COLON_EN);// 冒号
                    if (colonIndexCn >= 0) {
                        val = val.split(AppConfig.SEPARATOR_COLON_CN)[1];
                    } else if (colonIndexEn >= 0) {
                        val = val.split(AppConfig.SEPARATOR_COLON_EN)[1];
                    }

                    // The remainder must be a start and an end joined by the Chinese or ASCII "to"
                    // separator; otherwise this step builds no labels.
                    if (val.contains(AppConfig.SEPARATOR_TO_CN)
                            || val.contains(AppConfig.SEPARATOR_TO_EN)) {
                        String[] split = new String[2];
                        //赋值
                        if (val.contains(AppConfig.SEPARATOR_TO_CN)) {
                            split = val.split(AppConfig.SEPARATOR_TO_CN);
                        } else if (val.contains(AppConfig.SEPARATOR_TO_EN)) {
                            split = val.split(AppConfig.SEPARATOR_TO_EN);
                        }
                        // Both ends are inclusive: a start of 5 and an end of 10 give size 6 and
                        // labels 5 to 10. Non-numeric ends throw NumberFormatException, which is
                        // caught below.
                        int min = Integer.parseInt(split[0]);
                        int max = Integer.parseInt(split[1]);

                        int size = max - min + 1;
                        mRightArr = new String[size];
                        for (int i = 0; i < size; i++) {
                            mRightArr[i] = (min + i) + "";
                        }

                        // ctype 24/30 且 oid 为 3 时，按 100 步进取值
                        if (("24".equals(mDeviceViewBean.getCtype())
                                || "30".equals(mDeviceViewBean.getCtype()))
                                && ("3".equals(deviceIBean.getOid()))) {
                            // Integer division counts the hundreds covered: min 2700 and max 6500
                            // give 65 - 27 + 1 = 39 labels, 2700, 2800 and so on up to 6500.
                            int stepCount = max / 100 - min / 100 + 1;
                            mRightArr = new String[stepCount];
                            for (int i = 0; i < stepCount; i++) {
                                mRightArr[i] = (min + 100 * i) + "";
                            }
                        }
                    }

                    //恒温插座：温度选择范围16-30
                    if ("2".equals(mDeviceViewBean.getCtype())) {
                        int start = 16;
                        int size = 15;
                        mRightArr = new String[size];
                        for (int i = 0; i < mRightArr.length; i++) {
                            mRightArr[i] = (start + i) + "℃";// 16~30
                        }
                    }

                } catch (NumberFormatException e) {
                    // Shows a parse-error toast; labels not built before the failure stay null.
                    BdToastUtil.show("解析错误");
                    e.printStackTrace();
                }
            }
            selPosition = 0;
        } else {
            // 其余设备状态值
            mIsRangeSet = false;

            // Labels are the bean names; the selection is the last bean whose val equals the
            // edited bean's val. A null edited bean resets the selection to 0 on each pass.
            mRightArr = new String[mMidList.size()];
            selPosition = 0;
            for (int i = 0; i < mMidList.size(); i++) {
                mRightArr[i] = mMidList.get(i).getName();
                try {
                    if (mMidList.get(i).getVal().equals(mDeviceViewBean.getCurrentOptDeviceIBean().getVal())) {
                        mSelRightPosition = i;
                        selPosition = i;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mSelRightPosition = 0;
                    selPosition = 0;
                }
            }
        }

        // 定位到当前已选的值
        if (mDeviceViewBean.getCurrentOptDeviceIBean() != null) {
            if (mLeftList.get(mSelLeftPosition).getOid().equals(mDeviceViewBean.getCurrentOptDeviceIBean().getOid())) {
                DeviceIBean currentOptDeviceIBean = mDeviceViewBean.getCurrentOptDeviceIBean();

                if (currentOptDeviceIBean != null) {
                    for (int j = 0; j < mRightArr.length; j++) {
                        if (currentOptDeviceIBean.getVal().equals(mRightArr[j])) {
                            mSelRightPosition = j;
                            selPosition = j;
                        }
                    }
                }
            }
        }

        // 更新「选项列表」
        if (mRightArr != null && mRightArr.length > 0) {
            mMidPicker.setVisibility(View.VISIBLE);
            mMidPicker.setMinValue(0);
            mMidPicker.setMaxValue(mRightArr.length - 1);
            mMidPicker.setDisplayedValues(mRightArr);
            mMidPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mMidPicker.setValue(selPosition);
        } else {
            mMidPicker.setVisibility(View.INVISIBLE);
        }
        // Rebuilt after every value refresh so the delay wheel always holds the full list.
        initExecutionTiemData();
    }

    private void initExecutionTiemData() {
        // Cleared first, so repeated calls such as those from onValueChange do not append a second
        // set of 120 entries.
        mExcutionTiemNameList.clear();
        mExcutionTiemValueList.clear();

        // 计时：设定于立即执行 - 2分钟 (取默认值)
        final int MAX_TIEM = 120;
        int defExecutionTime = 0;
        // Index equals delay in seconds: 0 gets the immediate label and 1 to 119 get seconds
        // labels, so the wheel tops out at 119 seconds.
        for (int i = 0; i < MAX_TIEM; i++) {
            mExcutionTiemValueList.add(i);
            if (i == 0) {
                mExcutionTiemNameList.add("立即");
            } else {
                mExcutionTiemNameList.add(i + "秒");
            }

        }

        int size = mExcutionTiemValueList.size();
        String[] items = new String[size];
        for (int i = 0; i < mExcutionTiemValueList.size(); i++) {
            items[i] = mExcutionTiemNameList.get(i);
        }
        if (mDeviceViewBean.getCurrentOptDeviceIBean() != null) {
            // Delay is held in milliseconds, so 5000 divides to position 5, the 5-second label.
            // Without an edited bean the wheel starts at 0, but mSelExcutionTimePosition keeps its
            // previous value.
            mSelExcutionTimePosition = mDeviceViewBean.getCurrentOptDeviceIBean().getDelay() / 1000;
            defExecutionTime = mSelExcutionTimePosition;
        }
        mRightPicker.setMinValue(0);
        mRightPicker.setMaxValue(size - 1);
        mRightPicker.setDisplayedValues(items);
        mRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mRightPicker.setValue(defExecutionTime);
    }

    public void show() {
        if ((mDialog != null) && (!mDialog.isShowing())) {
            // Shown before its window is sized and filled: AlertDialog creates its own content
            // when first shown, so setting the content view afterwards replaces it with this
            // layout.
            mDialog.show();

            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
            lp.horizontalMargin = 0;
            // Width is the screen width less 20dp, centered, leaving the margin split across both
            // sides.
            lp.width = display.getWidth() - DipUtil.dip2px(mContext, 20);
            mDialog.getWindow().setAttributes(lp);


            Window window = mDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.popMenuAnimation);
            window.setContentView(mView_dialog);
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal, EditText et) {
        // Only stores positions. A left change resets the middle index to 0 but does not rebuild
        // the middle labels. A middle change rebuilds the delay list, which moves the delay wheel
        // back to the edited bean's delay.
        switch (picker.getId()) {
            case R.id.leftPicker:
                mSelLeftPosition = newVal;
                mSelRightPosition=0;
                break;
            case R.id.midPicker:
                mSelRightPosition = newVal;
                initExecutionTiemData();
                break;
            case R.id.rightPicker:
                mSelExcutionTimePosition = newVal;
                break;
            default:
                break;
        }
    }

    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_btn:
                // mLeftList is final and never null, so this is only the empty case, when the
                // command list had no beans; it shows a toast asking the user to pick a device
                // attribute.
                if(mLeftList==null || mLeftList.isEmpty()){
                    Toast.makeText(mContext,"请选择设备属性",Toast.LENGTH_SHORT).show();
                }else{
                    // The result is a new bean copied from the first bean of the chosen oid group.
                    // The middle and delay wheels are not read, and delay is always 0.
                    DeviceIBean bean =new DeviceIBean();

                    DeviceIBean selectedBean =mLeftList.get(mSelLeftPosition);

                    // 设备状态值 则取DeviceIBean数据
                    bean.setVal(selectedBean.getVal());
                    bean.setId(selectedBean.getId());
                    bean.setOname(selectedBean.getOname());
                    bean.setName(selectedBean.getName());
                    bean.setDtype(selectedBean.getDtype());
                    bean.setOid(selectedBean.getOid());
                    bean.setId(selectedBean.getId());
                    bean.setEtype(selectedBean.getEtype());
                    bean.setEpid(selectedBean.getEpid());
                    bean.setDelay(0);

                    if(isShowLogic){
                        // Stores 1 or 2 straight from the logic wheel; when the wheel is hidden
                        // the bean keeps its default.
                        bean.setLinkageLogic(mLogicPicker.getValue());
                    }

                    // The listener must already be set; the dialog closes only after the callback
                    // returns.
                    mListener.select(bean);
                    cancel();
                }
                break;
            case R.id.dialog_cancle_btn:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * Single callback receiving the newly built bean on confirm; cancel gives no callback.
     */
    public interface PickerListener {
        public void select(DeviceIBean deviceIBean);
    }
}
