/*
 * Display settings for one sensor property: three named and coloured levels split by value1 and
 * value2, plus a scaling rate and a number of decimal places. All fields are plain bean properties
 * with no validation, so the order of the two boundaries and the range text are not checked here.
 */
package com.smarthome.aoogee.app.model.sensor;

import java.io.Serializable;

/**
 * 传感器单个属性的显示设置（assets/json/sensor_setting.txt）：
 * value1、value2为三个等级的分界值，defaultValue1、defaultValue2为其默认值，
 * 显示值 = 上报值 * rate，保留round位小数
 */
public class SensorSettingChild implements Serializable {

    private String oid;
    private String name;
    private String icon;
    private String unit;
    /**
     * Defaults to 1, so a property without a rate shows its reported value unchanged; e.g. a
     * reported 253 with rate 0.1 and round 1 shows 25.3.
     */
    private double rate = 1;
    /**
     * Defaults to 0, so values are shown as whole numbers unless set.
     */
    private int round;
    /**
     * 分界值的可选范围，如"0至100"
     */
    private String range;
    /**
     * Current boundaries; defaultValue1 and defaultValue2 hold the starting values separately, so
     * these can change without losing the defaults.
     */
    private int value1;
    private int value2;
    private int defaultValue1;
    private int defaultValue2;
    /**
     * Names and colours are kept per level, one to three in order; colours are stored as resource
     * names, not resolved ids.
     */
    private String levelOneName;
    private String levelTwoName;
    private String levelThreeName;
    /**
     * 颜色资源名
     */
    private String levelOneColor;
    private String levelTwoColor;
    private String levelThreeColor;
    /**
     * 是否显示
     */
    private boolean select = true;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public int getDefaultValue1() {
        return defaultValue1;
    }

    public void setDefaultValue1(int defaultValue1) {
        this.defaultValue1 = defaultValue1;
    }

    public int getDefaultValue2() {
        return defaultValue2;
    }

    public void setDefaultValue2(int defaultValue2) {
        this.defaultValue2 = defaultValue2;
    }

    public String getLevelOneName() {
        return levelOneName;
    }

    public void setLevelOneName(String levelOneName) {
        this.levelOneName = levelOneName;
    }

    public String getLevelTwoName() {
        return levelTwoName;
    }

    public void setLevelTwoName(String levelTwoName) {
        this.levelTwoName = levelTwoName;
    }

    public String getLevelThreeName() {
        return levelThreeName;
    }

    public void setLevelThreeName(String levelThreeName) {
        this.levelThreeName = levelThreeName;
    }

    public String getLevelOneColor() {
        return levelOneColor;
    }

    public void setLevelOneColor(String levelOneColor) {
        this.levelOneColor = levelOneColor;
    }

    public String getLevelTwoColor() {
        return levelTwoColor;
    }

    public void setLevelTwoColor(String levelTwoColor) {
        this.levelTwoColor = levelTwoColor;
    }

    public String getLevelThreeColor() {
        return levelThreeColor;
    }

    public void setLevelThreeColor(String levelThreeColor) {
        this.levelThreeColor = levelThreeColor;
    }

    /**
     * Defaults to true, so a property is shown unless set otherwise.
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
