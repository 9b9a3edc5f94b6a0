/*
 * Serializable settings holder for one sensor: a string of hidden property ids plus one
 * SensorSettingChild per measured quantity, each read and replaced through plain getters and
 * setters.
 */
package com.smarthome.aoogee.app.model.sensor;

import java.io.Serializable;

/**
 * 传感器属性数据类；
 */
public class EntitySensorSetting implements Serializable {

    /**
     * Starts as an empty string rather than null, so callers get "" until a value is set; the
     * setter stores whatever it receives, null included.
     */
    private String hiddenOids = "";				// 隐藏的属性
    
    public String getHiddenOids() {
		return hiddenOids;
	}

	public void setHiddenOids(String hiddenOids) {
		this.hiddenOids = hiddenOids;
	}

	/**
	 * Each per-quantity entry starts null and stays null until its own setter is called, because
	 * the constructor assigns nothing.
	 */
	private SensorSettingChild wendu;			// 温度
    private SensorSettingChild shidu;			// 湿度
    private SensorSettingChild zhaodu;			// 照度
    private SensorSettingChild pm25;			// PM2.5
    private SensorSettingChild jiaquan;			// 甲醛
    private SensorSettingChild co2;				// CO2
    private SensorSettingChild tvoc;			// TVOC
    private SensorSettingChild noise;			// 噪声

	public EntitySensorSetting(){

	}

	/**
	 * Getters & Setters
	 */
	public SensorSettingChild getWendu() {
		return wendu;
	}

	public void setWendu(SensorSettingChild wendu) {
		this.wendu = wendu;
	}

	public SensorSettingChild getShidu() {
		return shidu;
	}

	public void setShidu(SensorSettingChild shidu) {
		this.shidu = shidu;
	}

	public SensorSettingChild getZhaodu() {
		return zhaodu;
	}

	public void setZhaodu(SensorSettingChild zhaodu) {
		this.zhaodu = zhaodu;
	}

	public SensorSettingChild getPm25() {
		return pm25;
	}

	public void setPm25(SensorSettingChild pm25) {
		this.pm25 = pm25;
	}

	public SensorSettingChild getJiaquan() {
		return jiaquan;
	}

	public void setJiaquan(SensorSettingChild jiaquan) {
		this.jiaquan = jiaquan;
	}

	public SensorSettingChild getCo2() {
		return co2;
	}

	public void setCo2(SensorSettingChild co2) {
		this.co2 = co2;
	}

	public SensorSettingChild getTvoc() {
		return tvoc;
	}

	public void setTvoc(SensorSettingChild tvoc) {
		this.tvoc = tvoc;
	}

	public SensorSettingChild getNoise() {
		return noise;
	}

	public void setNoise(SensorSettingChild noise) {
		this.noise = noise;
	}
	
}
