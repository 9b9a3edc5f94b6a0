/*
 * Lets the user edit an air-conditioner capability record and hand it back to the screen that
 * opened it. initParams reads the CapacityBean from the extras, or makes a new one. initView binds
 * the four number fields and the twelve check icons, and initData fills them, so initData depends
 * on both having run first. Each yes/no row click writes "0" or "1" straight into the bean and
 * redraws every icon. The save button copies the four text fields into the bean and returns it as
 * the activity result.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norteren.org.mqtt.ble.CapacityBean;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;
import com.smarthome.aoogee.app.utils.BdToastUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

public class CapSetActivity extends BaseSupportActivity {

    /**
     * Extras key under which the caller passes the CapacityBean to edit.
     */
    public static final String KEY_CAP_BEAN = "key_cap_bean";
    /**
     * Extras key under which saveCap puts the edited bean into the result intent.
     */
    public static final String KEY_RESULT_BEAN = "key_result_bean";

    /**
     * Edited in place by every row click and by saveCap; this is the object written into the
     * result intent.
     */
    CapacityBean capacityBean;  // 空调综合能力
    EditText etSpeedMax;  // 最大风速档位
    EditText etDirMax;  // 最大风向档位
    EditText etTempMax;  // 空调温度上限
    EditText etTempMin;  // 空调温度下限

    /**
     * The icons come in no/yes pairs, and updateUI always marks exactly one icon of each pair as
     * selected, so each pair works like a two-way choice.
     */
    ImageView ivModeAutoNo;  // 自动模式不可用
    ImageView ivModeAutoYes;  // 自动模式可用
    ImageView ivModeCoolNo;  // 制冷模式不可用
    ImageView ivModeCoolYes;  // 制冷模式可用
    ImageView ivModeHeatNo;  // 制热模式不可用
    ImageView ivModeHeatYes;  // 制热模式可用
    ImageView ivModeDehumiNo;  // 除湿模式不可用
    ImageView ivModeDehumiYes;  // 除湿模式可用
    ImageView ivModeFanNo;  // 送风模式不可用
    ImageView ivModeFanYes;  // 送风模式可用
    ImageView ivSpeedAutoNo;  // 自动风速不可用
    ImageView ivSpeedAutoYes;  // 自动风速可用

    /**
     * 获得传递的数据
     * @param extras  bundle bundle
     */
    @Override
    protected void initParams(Bundle extras) {
        super.initParams(extras);
        // A missing entry falls back to a new CapacityBean, so later methods read and write this
        // field without checking it for null.
        capacityBean = (CapacityBean) extras.getSerializable(KEY_CAP_BEAN);
        if (capacityBean == null ) {
            capacityBean = new CapacityBean();
        }
    }

    /**
     * 定义视图
     */
    @Override
    public void initView() {
        findView(R.id.tv_save).setOnClickListener(this);
        findView(R.id.ll_mode_auto_no).setOnClickListener(this);
        findView(R.id.ll_mode_auto_yes).setOnClickListener(this);
        findView(R.id.ll_mode_cool_no).setOnClickListener(this);
        findView(R.id.ll_mode_cool_yes).setOnClickListener(this);
        findView(R.id.ll_mode_heat_no).setOnClickListener(this);
        findView(R.id.ll_mode_heat_yes).setOnClickListener(this);
        findView(R.id.ll_mode_dehumi_no).setOnClickListener(this);
        findView(R.id.ll_mode_dehumi_yes).setOnClickListener(this);
        findView(R.id.ll_mode_fan_no).setOnClickListener(this);
        findView(R.id.ll_mode_fan_yes).setOnClickListener(this);
        findView(R.id.ll_speed_auto_no).setOnClickListener(this);
        findView(R.id.ll_speed_auto_yes).setOnClickListener(this);
        // 获取输入框
        etSpeedMax = findView(R.id.et_speed_max);
        etDirMax = findView(R.id.et_dir_max);
        etTempMax = findView(R.id.et_temp_max);
        etTempMin = findView(R.id.et_temp_min);
        // 获取空调模式、风速自动图标
        ivModeAutoNo = findView(R.id.iv_mode_auto_no);
        ivModeAutoYes = findView(R.id.iv_mode_auto_yes);
        ivModeCoolNo = findView(R.id.iv_mode_cool_no);
        ivModeCoolYes = findView(R.id.iv_mode_cool_yes);
        ivModeHeatNo = findView(R.id.iv_mode_heat_no);
        ivModeHeatYes = findView(R.id.iv_mode_heat_yes);
        ivModeDehumiNo = findView(R.id.iv_mode_dehumi_no);
        ivModeDehumiYes = findView(R.id.iv_mode_dehumi_yes);
        ivModeFanNo = findView(R.id.iv_mode_fan_no);
        ivModeFanYes = findView(R.id.iv_mode_fan_yes);
        ivSpeedAutoNo = findView(R.id.iv_speed_auto_no);
        ivSpeedAutoYes = findView(R.id.iv_speed_auto_yes);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The icons are drawn from the bean's flags first. The four text fields then show the
        // stored limits unchanged, so if the user edits nothing, saveCap writes the same text
        // back.
        updateUI(capacityBean);  // 更新UI
        etSpeedMax.setText(capacityBean.getAc().getSpeed().getMax());
        etDirMax.setText(capacityBean.getAc().getDir().getMax());
        etTempMax.setText(capacityBean.getAc().getTemp().getMax());
        etTempMin.setText(capacityBean.getAc().getTemp().getMin());
    }

    /**
     * view click event
     * @param v  view view
     */
    @Override
    public void viewClickEvent(View v) {
        // Each row writes "0" (no) or "1" (yes) into one flag and then redraws all six pairs. For
        // example, tapping ll_mode_cool_yes sets coolEn to "1", which turns the cool-yes icon
        // selected and cool-no unselected. These changes stay in the bean even if the user never
        // saves, but only saveCap's result intent returns them to the caller.
        switch (v.getId()) {
            case R.id.ll_mode_auto_no:  // 自动模式不可用
                capacityBean.getAc().getMode().setAutoEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_auto_yes:  // 自动模式可用
                capacityBean.getAc().getMode().setAutoEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_cool_no:  // 制冷模式不可用
                capacityBean.getAc().getMode().setCoolEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_cool_yes:  // 制冷模式可用
                capacityBean.getAc().getMode().setCoolEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_dehumi_no:  // 除湿模式不可用
                capacityBean.getAc().getMode().setDehumiEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_dehumi_yes:  // 除湿模式可用
                capacityBean.getAc().getMode().setDehumiEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_fan_no:  // 送风模式不可用
                capacityBean.getAc().getMode().setFanEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_fan_yes:  // 送风模式可用
                capacityBean.getAc().getMode().setFanEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_heat_no:  // 制热模式不可用
                capacityBean.getAc().getMode().setHeatEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_mode_heat_yes:  // 制热模式可用
                capacityBean.getAc().getMode().setHeatEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_speed_auto_no:  // 自动风速不可用
                capacityBean.getAc().getSpeed().setAutoEn("0");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.ll_speed_auto_yes:  // 自动风速可用
                capacityBean.getAc().getSpeed().setAutoEn("1");
                updateUI(capacityBean);  // 更新UI
                break;
            case R.id.tv_save:  // 保存操作
                saveCap();  // 保存
                break;
        }
    }

    /**
     * 更新UI
     * @param cap  空调能力
     */
    private void updateUI(CapacityBean cap) {
        // Only the exact string "1" counts as available. "0", any other text or a null flag all
        // select the no icon, so a flag that was never set shows as unavailable.
        if ("1".equals(cap.getAc().getMode().getAutoEn())) {  // 自动模式可用
            ivModeAutoNo.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivModeAutoYes.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {  // 自动模式不可用
            ivModeAutoNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeAutoYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        if ("1".equals(cap.getAc().getMode().getCoolEn())) {  // 制冷模式可用
            ivModeCoolYes.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeCoolNo.setImageResource(R.mipmap.icon_checkbox_unsel);
        } else {  // 制冷模式不可用
            ivModeCoolNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeCoolYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        if ("1".equals(cap.getAc().getMode().getHeatEn())) {  // 制热模式可用
            ivModeHeatNo.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivModeHeatYes.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {  // 制热模式不可用
            ivModeHeatNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeHeatYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        if ("1".equals(cap.getAc().getMode().getDehumiEn())) {  // 除湿模式可用
            ivModeDehumiNo.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivModeDehumiYes.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {  // 除湿模式不可用
            ivModeDehumiNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeDehumiYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        if ("1".equals(cap.getAc().getMode().getFanEn())) {  // 送风模式可用
            ivModeFanNo.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivModeFanYes.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {  // 送风模式不可用
            ivModeFanNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivModeFanYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
        if ("1".equals(cap.getAc().getSpeed().getAutoEn())) {  // 自动风速可用
            ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_unsel);
            ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_selected);
        } else {  // 自动风速不可用
            ivSpeedAutoNo.setImageResource(R.mipmap.icon_checkbox_selected);
            ivSpeedAutoYes.setImageResource(R.mipmap.icon_checkbox_unsel);
        }
    }

    /**
     * 保存修改
     */
    private void saveCap() {
        String speedMaxStr = etSpeedMax.getText().toString();
        String dirMaxStr = etDirMax.getText().toString();
        String tempMaxStr = etTempMax.getText().toString();
        String tempMinStr = etTempMin.getText().toString();
        // The fields are checked in this order, and the first empty one stops the save with its
        // own prompt. For example, if speed is filled but direction is blank, only the direction
        // prompt shows and nothing is written. Only StringUtils.isEmpty is applied, so any text
        // that passes it is stored exactly as typed.
        if (StringUtils.isEmpty(speedMaxStr)) {
            BdToastUtil.show("请填写最大风速档位");
            return;
        }
        if (StringUtils.isEmpty(dirMaxStr)) {
            BdToastUtil.show("请填写最大风向档位");
            return;
        }
        if (StringUtils.isEmpty(tempMaxStr)) {
            BdToastUtil.show("请填写空调温度上限");
            return;
        }
        if (StringUtils.isEmpty(tempMinStr)) {
            BdToastUtil.show("请填写空调温度下限");
            return;
        }
        // The bean's limits change only after all four checks pass, so a rejected save leaves them
        // as they were. The type is set to "2" on every successful save, whatever it held before.
        capacityBean.getAc().setType("2");
        capacityBean.getAc().getSpeed().setMax(speedMaxStr);
        capacityBean.getAc().getDir().setMax(dirMaxStr);
        capacityBean.getAc().getTemp().setMax(tempMaxStr);
        capacityBean.getAc().getTemp().setMin(tempMinStr);
        // 保存成功
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_BEAN, capacityBean);
        // This is the only place the activity sets a result. Leaving any other way sets none here,
        // which Android reports to the caller as RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        BdToastUtil.show("保存成功");
        finish();
    }

    /**
     * 获取布局文件
     * @return id 布局文件的id
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cap_set;
    }

}
