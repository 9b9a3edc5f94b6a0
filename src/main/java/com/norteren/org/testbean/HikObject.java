package com.norteren.org.testbean;

/**
 * 海康门禁设备
 */
public class HikObject {
    public String DEVICE_SERIAL;
    public int DEVICE_CHANNEL_NO;
    public String EPID;
}
