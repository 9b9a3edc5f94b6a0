/*
 * Wraps one monitor entry whose DATA_TYPE, AOGE or EZVIZ, is fixed when it is built, alongside
 * slots for a Ys7DeviceBean, an EZDeviceInfo and an epid.
 */
package com.smarthome.aoogee.app.model.bean;

import com.norteren.org.http.response.Ys7DeviceBean;
import com.videogo.openapi.bean.EZDeviceInfo;

public class MonitorBean {
  public enum DATA_TYPE {
    AOGE,
    EZVIZ
  }

  private DATA_TYPE dataType;
  private Ys7DeviceBean deviceBean;
  private EZDeviceInfo deviceInfo;
  private String epid;

  /**
   * Only the type is set here; deviceBean, deviceInfo and epid stay null until their setters run,
   * and nothing ties either device slot to the chosen type.
   */
  public MonitorBean(DATA_TYPE dataType) {
    this.dataType = dataType;
  }

  public DATA_TYPE getDataType() {
    return dataType;
  }

  public void setDataType(DATA_TYPE dataType) {
    this.dataType = dataType;
  }

  public Ys7DeviceBean getDeviceBean() {
    return deviceBean;
  }

  public void setDeviceBean(Ys7DeviceBean deviceBean) {
    this.deviceBean = deviceBean;
  }

  public EZDeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(EZDeviceInfo deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public String getEpid() {
    return epid;
  }

  public void setEpid(String epid) {
    this.epid = epid;
  }
}
