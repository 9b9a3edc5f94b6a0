/*
 * Lets the user edit one air conditioner's scene preset and returns it to the caller as an
 * activity result. A preset bean arrives in the launch arguments; when it is absent, a default one
 * is built for the given device. initView wires every control to viewClickEvent, and initData
 * fills the controls and the three option lists before drawing the labels. The temperature field,
 * the plus and minus steppers, the power toggle and three drop-down pickers all write straight
 * into the shared bean. The save button returns that bean with the device id, under the same keys
 * used to launch the screen.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norteren.org.testbean.ScenePresetAirConBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.QuickPopupWindow;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode and fan speed are kept as the string codes below and matched by switch statements, both for
 * the field label and for each popup row; direction codes are shown as they are.
 */
public class AirConScenePresetActivity extends BaseSupportActivity {

    //制冷
    private static final String MODEL_CLOD = "1";
    //除湿
    private static final String MODEL_WET = "2";
    //送风
    private static final String MODEL_WIND = "3";
    //制热
    private static final String MODEL_HEATING = "4";
    //自动
    private static final String WIND_AUTO = "0";
    //慢速
    private static final String WIND_SLOW = "1";
    //中速
    private static final String WIND_MID = "2";
    //快速
    private static final String WIND_QUICK = "3";
    //静音
    private static final String WIND_SILENCE = "4";
    //强力
    private static final String WIND_STRONG = "5";

    /**
     * These extra keys serve both the launch bundle read in initParams and the result intent built
     * on save, so a caller reads the result with the same names it used to start the screen.
     */
    public static final String KEY_DEVICE_EPID = "key_device_epid";
    public static final String KEY_PRESET_BEAN = "key_preset_bean";

    ImageView ivOnOff;
    ImageView ivModeArrow;
    ImageView ivWindArrow;
    ImageView ivDirArrow;
    TextView tvMode;
    TextView tvWind;
    TextView tvDir;

    EditText etTemp;

    /**
     * The preset being edited; every control writes into it, and initData makes it non-null before
     * any handler can run.
     */
    ScenePresetAirConBean bean;
    String deviceEpid;

    /**
     * Codes offered by the three pickers, filled in initData; each popup lists its rows in
     * insertion order.
     */
    List<String> modeList = new ArrayList<>();
    List<String> windList = new ArrayList<>();
    List<String> dirList = new ArrayList<>();

    @Override
    protected void initParams(Bundle argument) {
        super.initParams(argument);
        // A missing preset leaves bean null, which initData replaces with a default; a missing
        // device id becomes an empty string.
        bean = (ScenePresetAirConBean) argument.getSerializable(KEY_PRESET_BEAN);
        deviceEpid = argument.getString(KEY_DEVICE_EPID,"");
    }

    @Override
    public void initView() {
        ivOnOff = findView(R.id.iv_onoff);
        ivOnOff.setOnClickListener(this);

        findView(R.id.iv_temp_minus).setOnClickListener(this);
        findView(R.id.iv_temp_plus).setOnClickListener(this);

        etTemp = findView(R.id.et_temp);
        ivModeArrow = findView(R.id.iv_mode_arrow);
        ivModeArrow.setOnClickListener(this);
        ivWindArrow = findView(R.id.iv_wind_arrow);
        ivWindArrow.setOnClickListener(this);
        ivDirArrow = findView(R.id.iv_dir_arrow);
        ivDirArrow.setOnClickListener(this);

        // Both the label and its arrow open the same picker; see viewClickEvent.
        tvMode = findView(R.id.tv_mode);
        tvMode.setOnClickListener(this);
        tvWind = findView(R.id.tv_wind);
        tvWind.setOnClickListener(this);
        tvDir = findView(R.id.tv_dir);
        tvDir.setOnClickListener(this);

        findView(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // New presets get default values and keep the layout's initial switch image and
        // temperature text; only an existing preset pushes its power state and temperature into
        // the views here. This step reads views found in initView, so initData must run after it.
        if (bean == null) {
            bean = new ScenePresetAirConBean("04",
                    deviceEpid, "1", "26", "1", "1", "1");
        }else {
            if ("1".equals(bean.getOnoff()))
                ivOnOff.setImageResource(R.mipmap.icon_switch_on_orange);
            else
                ivOnOff.setImageResource(R.mipmap.icon_switch_off);

            etTemp.setText(bean.getTemp());
        }

        // The watcher is attached after the initial setText, so loading an existing preset does
        // not pass through it.
        etTemp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field, or typing text that is not a whole number (such as "26.5" or
                // "-"), keeps the last whole value in bean, so save never sends an empty temp and
                // the plus/minus buttons still have a number to parse.
                if (StringUtils.isEmpty(s.toString()))
                    return;
                try {
                    // Used only as a check: the parsed value is discarded and the text itself is
                    // stored.
                    Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // Reads the field rather than s; both hold the same text at this point.
                bean.setTemp(etTemp.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        modeList.add(MODEL_CLOD);
        modeList.add(MODEL_WET);
        modeList.add(MODEL_WIND);
        modeList.add(MODEL_HEATING);

        windList.add(WIND_AUTO);
        windList.add(WIND_SLOW);
        windList.add(WIND_MID);
        windList.add(WIND_QUICK);
        windList.add(WIND_SILENCE);
        windList.add(WIND_STRONG);

        dirList.add("1");
        dirList.add("2");
        dirList.add("3");
        dirList.add("4");
        dirList.add("5");
        dirList.add("6");

        // Draws the mode, speed and direction labels from bean, whether it was loaded or
        // defaulted.
        updateUI();
    }

    private void updateUI() {
        updateModeUI(bean.getMode());
        updateWindUI(bean.getSpeed());
        updateDirUI(bean.getDir());
    }

    /**
     * Maps a mode code to its label; any code outside the four known ones shows the fallback
     * label. ModeAdapter repeats this mapping, so adding a mode means updating both.
     */
    private void updateModeUI(String mode) {
        switch (mode) {
            case MODEL_CLOD:
                tvMode.setText("制冷");
                break;
            case MODEL_WET:
                tvMode.setText("除湿");
                break;
            case MODEL_WIND:
                tvMode.setText("送风");
                break;
            case MODEL_HEATING:
                tvMode.setText("制热");
                break;
            default:
                tvMode.setText("其他");
                break;

        }
    }

    /**
     * Same as updateModeUI, for the six fan speed codes; WindAdapter holds the matching mapping.
     */
    private void updateWindUI(String wind){
        switch (wind) {
            case WIND_AUTO:
                tvWind.setText("自动");
                break;
            case WIND_SLOW:
                tvWind.setText("慢速");
                break;
            case WIND_MID:
                tvWind.setText("中速");
                break;
            case WIND_QUICK:
                tvWind.setText("快速");
                break;
            case WIND_SILENCE:
                tvWind.setText("静音");
                break;
            case WIND_STRONG:
                tvWind.setText("强力");
                break;
            default:
                tvWind.setText("其他");
                break;
        }
    }

    /**
     * Direction codes have no label table and are shown as the raw code, e.g. "3".
     */
    private void updateDirUI(String dir) {
        tvDir.setText(dir);
    }

    @Override
    public void viewClickEvent(View view) {
        // Click handler for every control registered in initView; an id not listed here does
        // nothing.
        switch (view.getId()) {
            case R.id.tv_save:
                // Returns whatever bean holds at this moment, including a typed temperature the
                // watcher accepted.
                Intent data = new Intent();
                data.putExtra(KEY_DEVICE_EPID, deviceEpid);
                data.putExtra(KEY_PRESET_BEAN, bean);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.iv_temp_plus:
                // temp is always a whole number: the field's watcher keeps anything else out of bean.
                int temp = Integer.parseInt(bean.getTemp());
                // Steps by one and rejects a stepped value above 30. At 30, plus gives 31, shows
                // the maximum toast and returns before bean or the field change; at 20 both become
                // 21.
                temp += 1;
                if (temp > 30) {
                    BdToastUtil.show("已经是最大温度");
                    return;
                }
                bean.setTemp(String.valueOf(temp));
                // Setting the field fires the watcher, which stores the same whole number in bean
                // again.
                etTemp.setText(String.valueOf(temp));
                break;
            case R.id.iv_temp_minus:
                // Reuses the temp declared in the plus case, since all cases share the switch
                // body's scope. At 16, minus gives 15, which is below 16, so the minimum toast
                // shows and nothing changes.
                temp = Integer.parseInt(bean.getTemp());
                temp -= 1;
                if (temp < 16) {
                    BdToastUtil.show("已经是最小温度");
                    return;
                }
                bean.setTemp(String.valueOf(temp));
                etTemp.setText(String.valueOf(temp));
                break;
            case R.id.iv_onoff:
                // Only "1" counts as on; any other value, including null, is treated as off, so
                // the click stores "1" and shows the on image.
                boolean isOn = "1".equals(bean.getOnoff());
                if (isOn) {
                    ivOnOff.setImageResource(R.mipmap.icon_switch_off);
                }else {
                    ivOnOff.setImageResource(R.mipmap.icon_switch_on_orange);
                }
                bean.setOnoff(isOn ? "0" : "1");
                break;
            // For each of the three settings, the label and the arrow lead to the same picker.
            case R.id.iv_mode_arrow:
            case R.id.tv_mode:
                showModifyModeWindow();
                break;
            case R.id.iv_wind_arrow:
            case R.id.tv_wind:
                showModifyWindWindow();
                break;
            case R.id.iv_dir_arrow:
            case R.id.tv_dir:
                showModifyDirWindow();
                break;
        }
    }

    /**
     * Returns early while this picker is open, so repeated taps don't stack popups; otherwise a
     * new popup and adapter are built on every open.
     */
    private void showModifyModeWindow() {
        if (qpwMode != null && qpwMode.isShowing())
            return;
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        ModeAdapter adapter = new ModeAdapter(R.layout.item_text, modeList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The list holds the raw code, so bean stores e.g. "2", not the label.
                String mode = (String) adapter.getItem(position);
                bean.setMode(mode);

                updateModeUI(bean.getMode());
                // Dismissing runs the dismiss listener below, which turns the arrow back down.
                qpwMode.dismiss();
            }
        });

        // Built after the click listener is set, but that listener reads qpwMode only when a row
        // is tapped, by which time it has been assigned.
        qpwMode = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        qpwMode.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivModeArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        // The arrow points up while the popup is open; the dismiss listener restores it.
        ivModeArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwMode.showAsDropDown(ivModeArrow);
    }

    /**
     * References to the pickers, kept so each show method can check isShowing and each row click
     * can dismiss its own popup.
     */
    QuickPopupWindow qpwMode,qpwWind,qpwDir;

    /**
     * Same flow as showModifyModeWindow, for fan speed codes written to bean's speed.
     */
    private void showModifyWindWindow() {
        if (qpwWind != null && qpwWind.isShowing())
            return;
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        WindAdapter adapter = new WindAdapter(R.layout.item_text, windList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String wind = (String) adapter.getItem(position);
                bean.setSpeed(wind);

                updateWindUI(bean.getSpeed());
                qpwWind.dismiss();
            }
        });

        qpwWind = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        qpwWind.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivWindArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        ivWindArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwWind.showAsDropDown(ivWindArrow);
    }


    /**
     * Same flow for direction, whose rows and label show the raw code.
     */
    private void showModifyDirWindow() {
        if (qpwDir != null && qpwDir.isShowing())
            return;
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_black_arrow, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        DirAdapter adapter = new DirAdapter(R.layout.item_text, dirList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                String dir = (String) adapter.getItem(position);
                bean.setDir(dir);

                updateDirUI(bean.getDir());
                qpwDir.dismiss();
            }
        });

        qpwDir = new QuickPopupWindow.Builder(mActivity)
                .setView(contentView)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        qpwDir.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDirArrow.setImageResource(R.mipmap.icon_scene_add_down);
            }
        });

        ivDirArrow.setImageResource(R.mipmap.icon_scene_add_up);
        qpwDir.showAsDropDown(ivDirArrow);
    }



    /**
     * Layout supplying every view id looked up in initView.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_air_con_scene_preset;
    }

    /**
     * Row binder for the mode picker; keep its mapping in step with updateModeUI.
     */
    class ModeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public ModeAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            switch (item) {
                case MODEL_CLOD:
                    helper.setText(R.id.tv,"制冷");
                    break;
                case MODEL_WET:
                    helper.setText(R.id.tv,"除湿");
                    break;
                case MODEL_WIND:
                    helper.setText(R.id.tv,"送风");
                    break;
                case MODEL_HEATING:
                    helper.setText(R.id.tv,"制热");
                    break;
                default:
                    helper.setText(R.id.tv,"其他");
                    break;

            }
        }
    }

    /**
     * Row binder for fan speeds, matching updateWindUI code for code.
     */
    class WindAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public WindAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            switch (item) {
                case WIND_AUTO:
                    helper.setText(R.id.tv,"自动");
                    break;
                case WIND_SLOW:
                    helper.setText(R.id.tv,"慢速");
                    break;
                case WIND_MID:
                    helper.setText(R.id.tv,"中速");
                    break;
                case WIND_QUICK:
                    helper.setText(R.id.tv,"快速");
                    break;
                case WIND_SILENCE:
                    helper.setText(R.id.tv,"静音");
                    break;
                case WIND_STRONG:
                    helper.setText(R.id.tv,"强力");
                    break;
                default:
                    helper.setText(R.id.tv,"其他");
                    break;
            }
        }
    }

    /**
     * Direction rows show the code itself, as updateDirUI does.
     */
    class DirAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public DirAdapter(int layoutResId, @Nullable List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.tv,item);
        }
    }
}
